/*
 * Registered through @MarkHandler for the e-builder form module, this service supplies the
 * form-specific hooks that MarkSDKServiceImpl calls when it builds, configures and fills numbering
 * codes. Most lookups follow one chain: a mark set is found by target id in EbuilderMarkDao, its
 * objId is turned into a form id by ObjDao, and that form's fields are loaded through
 * FormAPIService and passed through MultiPhysicalTableService. dealMarkSdkFieldValue turns
 * submitted form field values into display text such as abbreviations and department or subcompany
 * codes. The settings methods change the WeaForm or edit-table map they receive in place and
 * return that same object, adding a "customRelateobjvalue" select whose option lists are keyed by
 * browser field id.
 */
package com.zalmevel.ebuilder.form.mark.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.item.WeaFormItemType;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.field.FieldDataType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.common.hrm.remote.HrmDepartmentCodeRemoteService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.standard.HrmDepartmentCode;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.MarkBrowserField;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.MarkDepTypeEnum;
import com.zalmevel.ebuilder.form.mark.entity.MarkHrmTypeEnum;
import com.zalmevel.ebuilder.form.mark.entity.MarkSubTypeEnum;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderFilterMarkFieldUtils;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.mark.utils.ObjHanderUtil;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.rpc.HrmDepartmentCodeRemoteRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteCustomBrowserRPCService;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.constant.ModuleType;
import com.zalmevel.workflow.common.entity.edittable.EditTableColumnEntity;
import com.zalmevel.workflow.common.entity.edittable.EditTableEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFieldOptionEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFormFieldEntity;
import com.zalmevel.workflow.common.entity.org.WeaDepartMent;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.DataTransUtil;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.mark.annotation.MarkHandler;
import com.zalmevel.workflow.mark.constant.AbbrContant;
import com.zalmevel.workflow.mark.constant.MarkFieldTypeShowEnum;
import com.zalmevel.workflow.mark.constant.MarkFormFieldSubComType;
import com.zalmevel.workflow.mark.constant.MarkSetShowEnum;
import com.zalmevel.workflow.mark.constant.YesNoEnum;
import com.zalmevel.workflow.mark.dao.MarkRecordDao;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldOptionEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import com.zalmevel.workflow.mark.entity.MarkSdkFormFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkSeqEntity;
import com.zalmevel.workflow.mark.services.impl.MarkSDKServiceImpl;
import com.zalmevel.workflow.mark.type.MarkFieldTypeEnum;
import com.zalmevel.workflow.mark.util.MarkAbbrUtils;
import com.zalmevel.workflow.mark.util.MarkFieldUtils;
import com.zalmevel.workflow.mark.util.WorkflowSeqAloneUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @Description : 手写码的功能实现的实现类
 */
@Service
@MarkHandler(moduleType = ModuleType.EBUILDERFORM)
public class EbuilderMarkSDKServiceImpl extends MarkSDKServiceImpl {

    /**
     * Declared and injected but not called by any method shown here.
     */
    @Autowired
    private FieldDao fieldDao;

    /**
     * Declared and injected but not called by any method shown here.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Form metadata API used to look up a single field by id and to list a form's fields, either
     * through a search entity or by form id.
     */
    @Autowired
    private FormAPIService formApiService;

    /**
     * Every field list loaded here passes through filterFormFields with the same form id and
     * employee before it is used, so each method works on the same reduced field set.
     */
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

    /**
     * Maps an object id to its form id, and is also used to load an Obj by primary key and its
     * sub-form info.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Declared and injected but not called by any method shown here.
     */
    @Autowired
    private MarkRecordDao markRecordDao;

    /**
     * Turns choice, department and subcompany field values into abbreviation or code strings
     * inside dealMarkSdkFieldValue.
     */
    @Autowired
    private MarkAbbrUtils markAbbrUtils;

    /**
     * Holds the e-builder lookups this class delegates to: field info by id or context id, field
     * options, already-configured mark fields, browser source fields and mark definition packing.
     */
    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    /**
     * Shared by every method, mostly for info-level traces of ids and for errors that are caught
     * and not rethrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(EbuilderMarkSDKServiceImpl.class);

    /**
     * Fills the show values of a mark definition and, for top-level subcompany fields, rewrites a
     * field value entity.
     */
    @Autowired
    private MarkFieldUtils markFieldUtils;

    /**
     * Resolves the current employee from the tenant key and employee id in dealMarkSdkFieldValue.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Source of the e-builder mark set looked up by target id, and of the count of past records
     * for a numbering rule.
     */
    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    /**
     * Pages through a form's layouts when the layout found directly has no usable version id.
     */
    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    /**
     * The qualifier picks the bean named "formLayoutMultipleService"; it supplies the first layout
     * lookup in getLayoutIdByMarkRelateId.
     */
    @Autowired
    @Qualifier("formLayoutMultipleService")
    private FormLayoutMultipleService formlayoutmultipleservice;

    /**
     * Declared and injected but not called by any method shown here.
     */
    @Autowired
    private DataSetService dataSetService;

    /**
     * Batch lookup of department codes for a list of department ids, used by getDepCodesByIdList.
     */
    @Autowired
    private HrmDepartmentCodeRemoteRPCService hrmDepartmentCodeRemoteRPCService;

    /**
     * Returns the description of a custom browser type, read for "treeInfo", "sourceId" and
     * "sourceGroup" when option lists are built for RelateBrowser fields.
     */
    @Autowired
    private RemoteCustomBrowserRPCService remoteCustomBrowserRPCService;

    /**
     * Tells whether an object id is a virtual form and lists that virtual form's fields.
     */
    @Autowired
    private VformUtil vformUtil;

    /**
     * The qualifier selects a specific CustomBrowserService bean by name; no method shown here
     * calls it.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    private CustomBrowserService customBrowserService;

    /**
     * Declared and injected but not called by any method shown here.
     */
    @Autowired
    private WorkflowSeqAloneUtils workflowSeqAloneUtils;

    /**
     * Declared and injected but not called by any method shown here.
     */
    @Autowired
    private ThirdPartyAppService thirdPartyAppService;

    /**
     * RPC proxy in the "hrm" group that getDepCodeById uses to fetch one department code at a
     * time.
     */
    @RpcReference(group = "hrm")
    private HrmDepartmentCodeRemoteService hrmDepartmentCodeRemoteService;
    /**
     * Loads the main-table fields of a form for getFormFieldByFormId.
     */
    @Autowired
    private EbFormSDKGetFields ebFormSDKGetFields;


    @Override
    public ModuleType getModuleType() {
        // Matches the moduleType in the class's @MarkHandler annotation.
        return ModuleType.EBUILDERFORM;
    }

    @Override
    public String getModuleUrl() {
        // Fixed module path returned whatever the request is.
        return "ebuilder/form";
    }

    /**
     * 判断请求的id是否有效
     *
     * @param markObjId
     * @param user
     * @return
     */
    @Override
    public Boolean judgeMarkObjIdRight(Long markObjId, WeaUser user) {
        // Every markObjId is accepted for every user; no lookup is done, so ids with no mark set
        // also pass.
        return true;
    }

    /**
     * 获取字段配置和设置中手写码属性类型
     *
     * @param markObjId
     * @param user
     * @return
     */
    @Override
    public String getMarkFieldModuleType(long markObjId, WeaUser user) {
        // The same module type string is returned whatever markObjId and user are passed.
        return "ebuilderform";
    }

    /**
     * 设置界面需要显示设置项
     *
     * @return
     */
    @Override
    public List<Integer> getShowMarkSetInfo() {

        // Only two setting items are offered for this module, the enable switch and the
        // content-change switch, in that order.
        List<Integer> resultList = new ArrayList<>();

        resultList.add(MarkSetShowEnum.IS_USE.getCode());

        resultList.add(MarkSetShowEnum.IS_CONTANGE.getCode());

        return resultList;
    }

    /**
     * 手写码是否支持拆分字段0-9
     *
     * @return true 支持
     */
    @Override
    public Boolean isSupportSerialNumberZero() {

        //true 支持流水号0-9这种拆分字段
        return true;

    }

    /**
     * 手写码字段设置界面需要显示字段设置项
     *
     * @return
     */
    @Override
    public List<Integer> getShowMarkFieldType() {

        // Only four field kinds can be added to a numbering rule here, in this order: fixed
        // content, form field, mark date and system field.
        List<Integer> resultList = new ArrayList<>();

        resultList.add(MarkFieldTypeShowEnum.FIX_CONTENT.getCode());

        resultList.add(MarkFieldTypeShowEnum.FORM_FIELD.getCode());

        resultList.add(MarkFieldTypeShowEnum.MARK_DATE.getCode());

        resultList.add(MarkFieldTypeShowEnum.SYSTEM_FIELD.getCode());

        return resultList;
    }

    /**
     * 修改界面数据
     *
     * @param weaForm
     * @return
     */
    @Override
    public WeaForm changeWeaForm(WeaForm weaForm) {
        // Every step sits inside one try block; any exception is logged and the form is returned
        // as it stands, so changes made before the failure stay in place.
        try {
            //多语化
            SimpleEmployee user = UserContext.getCurrentUser();
            String tenantKey = user.getTenantKey();
            Long userId = user.getEmployeeId();
            // The language id comes from the current employee and is used for both labels below,
            // so they follow that user's language setting.
            int languageId = I18nLanguageUtil.getLangId(userId);

            List<List<WeaFormLayout>> layout = weaForm.getLayout();
            // The first layout row must exist and be non-empty before its first item is
            // relabelled; otherwise the label is left unchanged.
            if (Objects.nonNull(layout) && layout.size() > 0 && Objects.nonNull(layout.get(0)) && layout.get(0).size() > 0) {
                layout.get(0).get(0).setLabel(SystemEnv.getHtmlLabelName(130048L, languageId, tenantKey, "启用编号"));
            }

            Map<String, Object> data = weaForm.getData();
            // The numbering rule id comes from the form data as a string and is converted to a
            // long before the record count query.
            Long markDefId = Util.getLongValue(Util.null2String(data.get("numberingRules")));
            String contentChange = Util.null2String(data.get("contentChange"));
            logger.info("changeWeaForm>>>markDefId={},contentChange={}", markDefId, contentChange);
            boolean allowContentChange = true;
            // The database is only asked when contentChange is blank or "0"; any other value keeps
            // the option allowed without a lookup.
            if ("".equals(contentChange) || "0".equals(contentChange)) {
                // 查询该流程是否有流水记录
                Long count = ebuilderMarkDao.getWfpMarkRecordHistoryCount(markDefId, tenantKey);
                // Any recorded history blocks the option: a count of 3 gives false and the row is
                // removed below, while a count of 0 gives true.
                allowContentChange = (count > 0L) ? false : true;
            }
            logger.info("changeWeaForm>>>allowContentChange={}", allowContentChange);

            // The second row is relabelled and its help tip cleared before the removal check, so
            // when the option is allowed the row is shown with the new label.
            if (Objects.nonNull(layout) && layout.size() > 0 && Objects.nonNull(layout.get(1)) && layout.get(1).size() > 0) {
                layout.get(1).get(0).setLabel(SystemEnv.getHtmlLabelName(225494L, languageId, tenantKey, "编码支持编号随字段内容变更而变更"));
                layout.get(1).get(0).setHelpTip("");
                if (!allowContentChange) {
                    // Removing index 1 shifts every later layout row up by one position.
                    layout.remove(1);
                }
            }

        } catch (Exception e) {
            logger.error("changeWeaForm异常!!!", e);
        }
        return weaForm;
    }

    /**
     * 获取流水对应业务
     *
     * @param contextId
     * @param user
     * @return
     */
    @Override
    public MarkSdkFormFieldEntity getMarkSdkRelateFieldInfo(long contextId, WeaUser user) {
        // Builds the relate-field entity for one field id, using contextId as the field id in both
        // lookups below.
        logger.info("EbuilderMarkSDKServiceImpl>>>>getMarkSdkRelateFieldInfo>>contextId={}", contextId);
        // A null user is replaced with the current user so that the employee conversion and
        // lookups below have a user.
        if (Objects.isNull(user)) {
            user = OrgUtil.getCurrentUser();
        }
        SimpleEmployee simpleEmployee = OrgUtil.transWeaUser2Employee(user);
        // Field metadata comes from ebuilderMarkUtil; the FormField lookup that follows is only
        // used for its form id.
        WfFormFieldEntity formFieldByFieldId = ebuilderMarkUtil.getFormFieldByFieldId(contextId, simpleEmployee);
        if (logger.isInfoEnabled()) {
            logger.info("EbuilderMarkSDKServiceImpl>>>>getMarkSdkRelateFieldInfo>>formFieldByFieldId={}", JSON.toJSONString(formFieldByFieldId));
        }
        FormField formField = formApiService.getFormFieldById(contextId, simpleEmployee);
        MarkSdkFormFieldEntity markSdkFormFieldEntity = new MarkSdkFormFieldEntity();
        // When no field is found, an entity with no properties set is returned rather than null.
        if (formFieldByFieldId != null) {
            // The id is turned into a string explicitly; BeanUtils.copyProperties then copies
            // every other property whose name and type match between the two classes.
            markSdkFormFieldEntity.setId(Util.null2String(formFieldByFieldId.getId()));
            BeanUtils.copyProperties(formFieldByFieldId, markSdkFormFieldEntity);
            // A field without a label falls back to its name, so the settings list always has some
            // text to show.
            if (StringUtils.isEmpty(markSdkFormFieldEntity.getFieldLabel())) {
                markSdkFormFieldEntity.setFieldLabel(formFieldByFieldId.getName());
            }
            // sFormId records the form that owns the field.
            markSdkFormFieldEntity.setsFormId(Util.null2String(formField.getFormId()));
        }
        if (logger.isInfoEnabled()) {
            logger.info("EbuilderMarkSDKServiceImpl>>>>getMarkSdkRelateFieldInfo>>markSdkFormFieldEntity={}", JSON.toJSONString(markSdkFormFieldEntity));
        }
        return markSdkFormFieldEntity;
    }

    /**
     * 查询markRelateId 所有相关流程字段信息
     *
     * @param markRelateId 相关id
     * @param map          搜索参数
     * @param user         用户
     * @return
     */
    @Override
    public List<MarkSdkFormFieldEntity> getAllRelateFieldById(long markRelateId, Map<String, Object> map, WeaUser user) {
        // Lists the main-table fields of the form behind markRelateId that can still be added to a
        // numbering rule.
        logger.info("EbuilderMarkSDKServiceImpl>>>>>>>markRelateId={}", markRelateId);
        List<MarkSdkFormFieldEntity> markSdkFormFieldEntities = new ArrayList<>();
        // 先通过 markRelateId 查询手写码设置
        EbuilderMarkSet ebuilderMarkSetByTargetId = ebuilderMarkDao.getEbuilderMarkSetByTargetId(markRelateId, user.getTenantKey());
        // Without a mark set for this target and tenant there is no object to resolve, so an empty
        // list is returned.
        if (Objects.isNull(ebuilderMarkSetByTargetId)) {
            return markSdkFormFieldEntities;
        }
        SimpleEmployee employee = OrgUtil.transWeaUser2Employee(user);
        Long objId = ebuilderMarkSetByTargetId.getObjId();
        logger.info("EbuilderMarkSDKServiceImpl>>>>>>>objId={}", objId);
        // 根据 obj 表 查询表单id
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        // An object with no form id is logged with the request details and yields an empty list.
        if (Objects.isNull(formId)) {
            logger.error("EbuilderMarkSDKServiceImpl>>>>>>>markRelateId={},user={},map={}", markRelateId, JSON.toJSONString(user), map);
            return markSdkFormFieldEntities;
        }
        // 获取表单字段
        List<WfFormFieldEntity> res = getFormFieldByFormId(formId, map, user);
        // 只筛选出主字段
        List<WfFormFieldEntity> wfFormFieldEntities1 = EbuilderFilterMarkFieldUtils.filterMainTableFields(res);
        // 需要从主字段中排除已配置手写码属性的字段
        List<Long> markFieldList = ebuilderMarkUtil.getMarkFieldList(objId, employee);
        // A second query with the same parameters is built here; its FormField results supply the
        // form id and type of each listed field.
        FormFieldSearchEntity searchEntity = new FormFieldSearchEntity();
        searchEntity.setFormId(formId);
        searchEntity = buildFieldSearchEntity(searchEntity, map);
        if (logger.isInfoEnabled()) {
            logger.info( "mno=276=listFormFieldBySearchEntity,searchEntity:" + JSON.toJSONString(searchEntity));
        }
        // A null API result is treated as an empty list so the stream below always has a source.
        List<FormField> formFields = Optional.ofNullable(formApiService.listFormFieldBySearchEntity(searchEntity, employee)).orElse(new ArrayList<>());
        // Filtering with the same form id keeps this list consistent with the entity list built by
        // getFormFieldByFormId.
        formFields = multiPhysicalTableService.filterFormFields(formFields, formId, employee);
        // Fields are grouped by id, so a repeated id keeps every entry and only the first one is
        // read below.
        Map<Long, List<FormField>> idToFormField = formFields.stream().collect(Collectors.groupingBy(IdEntity::getId));
        // Fields already used by this object's mark configuration are removed; markFieldList holds
        // field ids compared with each entity id.
        wfFormFieldEntities1.removeIf(entity -> markFieldList.contains(entity.getId()));
        // Each remaining field becomes a MarkSdkFormFieldEntity with its id as a string and
        // matching properties copied.
        wfFormFieldEntities1.forEach(wfFormFieldEntity -> {
            MarkSdkFormFieldEntity markSdkFormFieldEntity = new MarkSdkFormFieldEntity();
            markSdkFormFieldEntity.setId(Util.null2String(wfFormFieldEntity.getId()));
            BeanUtils.copyProperties(wfFormFieldEntity, markSdkFormFieldEntity);
            // A field with no FormField match is still listed, but gets no sFormId and skips the
            // multi-language check.
            List<FormField> formFieldList = Optional.ofNullable(idToFormField.get(wfFormFieldEntity.getId())).orElse(new ArrayList<>());
            if (CollectionUtils.isNotEmpty(formFieldList)) {
                // ebuilder类型关联表单id
                if ("Ebuilder".equalsIgnoreCase(wfFormFieldEntity.getFieldType())) {
                    // For an Ebuilder field, the first grouped FormField supplies the form id
                    // shown as sFormId.
                    FormField formField = formFieldList.get(0);
                    markSdkFormFieldEntity.setsFormId(Util.null2String(formField.getFormId()));
                }
                // 多语言字段不展示到手写码设置中
                if (ComponentType.MultiLanguage.name().equalsIgnoreCase(wfFormFieldEntity.getFieldType())) {
                    // Returning from the lambda skips only this field, so multi-language fields
                    // are left out of the result.
                    return;
                }
            }
            // Fields are added in the order returned by the earlier main-table filter.
            markSdkFormFieldEntities.add(markSdkFormFieldEntity);
        });
        return markSdkFormFieldEntities;
    }


    /**
     * 计算字段值：相关业务字段值 或 生成对应字段内容
     * 字段属性为业务字段，相关业务类型为手写码或时间联动
     *
     * @param markInfoEntity
     * @param markDefEntity
     * @param markSeqEntity
     * @param markSdkFieldValueEntityDtoMap
     * @return markDefEntity
     */
    @Override
    public MarkDefEntity calculateFieldValue(MarkInfoEntity markInfoEntity, MarkDefEntity markDefEntity, MarkSeqEntity markSeqEntity, Map<String, MarkSdkFieldValueEntityDto> markSdkFieldValueEntityDtoMap) {
        // Records without a create time use the current time, so date parts of the code follow the
        // moment of calculation.
        LocalDateTime localDateTime = markInfoEntity.getCreateDateTime();
        if (localDateTime == null) {
            localDateTime = LocalDateTime.now();
        }
        // The start sequence id goes through a string into Integer.parseInt, so it must fit in an
        // int; the same markDefEntity instance is returned after markFieldUtils has been called on
        // it.
        markFieldUtils.setMarkFieldShowValue(markDefEntity, localDateTime, markInfoEntity, Integer.parseInt(markSeqEntity.getStartSequenceId() + ""), markSdkFieldValueEntityDtoMap);
        return markDefEntity;
    }

    @Override
    public Map<String, MarkSdkFieldValueEntity> dealMarkSdkFieldValue(MarkInfoEntity markInfoEntity, MarkDefEntity markDefEntity, Map<String, MarkSdkFieldValueEntityDto> markSdkFieldValueEntityMap) {
        // Tenant and employee come from the request context; when no employee is found there, the
        // user stored on markInfoEntity is converted instead.
        String tenantKey = Util.null2String(UserUtils.getCurrentTenantKey());
        long employeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        logger.info("dealMarkSdkFieldValue>>>>tenantKey={},employeeId={}", tenantKey, employeeId);
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        WeaUser weaUser = markInfoEntity.getUser();
        logger.info("dealMarkSdkFieldValue>>>>weaUser={},employee={}", weaUser, employee);
        if (Util.isEmpty(employee)) {
            employee = OrgUtil.transWeaUser2Employee(weaUser);
        }
        Long markDefId = markDefEntity.getId();
        List<MarkFieldEntity> markFieldList = markDefEntity.getMarkFieldEntityList();
        // Only FORM_FIELD entries are processed; fixed content, dates and system fields get no
        // entry in the returned map.
        List<MarkFieldEntity> formMarkFileList = markFieldList.stream().filter(item -> item.getMarkFieldType() == MarkFieldTypeEnum.FORM_FIELD).collect(Collectors.toList());
        Map<String, MarkSdkFieldValueEntity> resultMap = new HashMap<>();
        // With no form fields in the rule an empty map is returned at once.
        if (formMarkFileList.size() <= 0) {
            return resultMap;
        }
        // Each form field entry is resolved to one display value, written both to its
        // MarkSdkFieldValueEntity and to the MarkFieldEntity itself.
        for (MarkFieldEntity markFieldEntity : formMarkFileList) {
            // relateObjValue holds the field context id; it is the key for the incoming values and
            // for the result map.
            String fieldContextId = markFieldEntity.getRelateObjValue();
            // When a custom relate value is set, department and subcompany fields keep their raw
            // value and the abbreviation lookups below are skipped.
            boolean hasCustomRelateobjvalue = Util.isNotEmpty(markFieldEntity.getCustomRelateobjvalue());
            // A missing submitted value leaves a blank entity, so the lookups below run on an
            // entity without a value.
            MarkSdkFieldValueEntityDto wfFieldValueEntity = markSdkFieldValueEntityMap.get(fieldContextId);
            MarkSdkFieldValueEntity markSdkFieldValueEntity = new MarkSdkFieldValueEntity();
            if (Objects.nonNull(wfFieldValueEntity)) {
                BeanUtils.copyProperties(wfFieldValueEntity, markSdkFieldValueEntity);
            }
            // Fields that cannot be resolved are skipped: they get no result entry and their show
            // value is left unchanged.
            WfFormFieldEntity contextFieldInfo = ebuilderMarkUtil.getFormFieldByContextId(Util.getLongValue(fieldContextId), employee);
            if (contextFieldInfo == null) {
                continue;
            }
            // Branches are tested in order: choice tags first, then department, then subcompany,
            // so a field carrying tags from several groups takes the first matching branch.
            if (contextFieldInfo != null && !Collections.disjoint(contextFieldInfo.getFieldTags().stream().map(item -> item.getTag()).collect(Collectors.toList()), Arrays.asList("wf_single_box", "wf_select_menu", "wf_multiple_box"))) {
                // 选择框，下拉框，多选框类型，取代字
                String abbrByField = markAbbrUtils.parseMutiCheck(markDefId, contextFieldInfo.getId(), markSdkFieldValueEntity, OrgUtil.transSimpleEmployee2WeaUser(employee));
                // An empty abbreviation leaves both show values unset, unlike the department
                // branch, which always writes something.
                if (!StringUtils.isEmpty(abbrByField)) {
                    markSdkFieldValueEntity.setShowValue(abbrByField);
                    markFieldEntity.setShowValue(abbrByField);
                }
            } else if (contextFieldInfo != null && !Collections.disjoint(contextFieldInfo.getFieldTags().stream().map(item -> item.getTag()).collect(Collectors.toList()), Arrays.asList("wf_department"))) {
                // 部门类型，生成部门代字
                String abbrByField = markSdkFieldValueEntity.getValue() == null ? "" : markSdkFieldValueEntity.getValue();
                // markExtend picks the form of the department text: 0 or the name code gives the
                // abbreviation, the code constant gives department codes, the public pronoun
                // constant gives code names, and any other value keeps the raw value.
                if (!hasCustomRelateobjvalue) {
                    try {
                        if (markFieldEntity.getMarkExtend() == AbbrContant.DEP_ABBR_NAME.getCode() || markFieldEntity.getMarkExtend() == 0) {
                            // 部门代字
                            abbrByField = markAbbrUtils.parseMutiDept(markDefId, contextFieldInfo.getId(), markSdkFieldValueEntity, OrgUtil.transSimpleEmployee2WeaUser(employee));
                        } else if (markFieldEntity.getMarkExtend() == AbbrContant.DEP_CODE.getCode()) {
                            // 部门代码
                            if (markSdkFieldValueEntity != null) {
                                // Codes are looked up from the comma-separated id values; an empty
                                // result keeps the raw value as the display text.
                                String deptCodeString = markAbbrUtils.parseDeptCodeByIds(markSdkFieldValueEntity.getIdValues() == null ? "" : markSdkFieldValueEntity.getIdValues());
                                if (!StringUtils.isEmpty(deptCodeString)) {
                                    abbrByField = deptCodeString;
                                }
                            }
                        } else if (markFieldEntity.getMarkExtend() == AbbrContant.PUBLIC_DEP_PRONOUN.getCode()) {
                            // 复用公共字段
                            if (markSdkFieldValueEntity != null) {
                                // The creator's user supplies the tenant for the code lookup; an
                                // empty result keeps the raw value.
                                String codesByIdList = getDepCodesByIdList(markSdkFieldValueEntity.getIdValues() == null ? "" : markSdkFieldValueEntity.getIdValues(),OrgUtil.getUser(markInfoEntity.getCreator()));
                                if (!StringUtils.isEmpty(codesByIdList)) {
                                    abbrByField = codesByIdList;
                                }
                            }
                        } else {
                            // An unrecognised markExtend falls back to the submitted raw value.
                            abbrByField = markSdkFieldValueEntity.getValue();
                        }
                    } catch (Exception e) {
                        // A failure in any lookup is logged and the display text keeps the value
                        // it had before the failing call, usually the raw value.
                        logger.error("代字相关获取异常", e);
                    }

                }
                // The department text is always written, even when empty, because abbrByField
                // starts from the raw value or an empty string.
                markSdkFieldValueEntity.setShowValue(abbrByField);
                markFieldEntity.setShowValue(abbrByField);

            } else if (contextFieldInfo != null && !Collections.disjoint(contextFieldInfo.getFieldTags().stream().map(item -> item.getTag()).collect(Collectors.toList()), Arrays.asList("wf_sub_company"))) {
                // 分部类型，生成分部代字
                int subComType = YesNoEnum.NO.getCode();
                // For the top-subcompany setting the value entity is replaced by markFieldUtils'
                // result and subComType switches to YES, which is passed on to the abbreviation
                // parser.
                if (markFieldEntity.getSubComType() == MarkFormFieldSubComType.TOPSUBCOM.getValue()) {
                    markSdkFieldValueEntity = markFieldUtils.dealMarkFieldToTop(markSdkFieldValueEntity);
                    subComType = YesNoEnum.YES.getCode();
                }
                // The raw value read here is taken after any top-level replacement above.
                String abbrByField = markSdkFieldValueEntity.getValue() == null ? "" : markSdkFieldValueEntity.getValue();
                if (!hasCustomRelateobjvalue) {
                    try {
                        // As in the department branch, markExtend 0 is treated like the subcompany
                        // abbreviation setting.
                        if (markFieldEntity.getMarkExtend() == AbbrContant.SUB_ABBR_NAME.getCode() || markFieldEntity.getMarkExtend() == 0) {
                            // 分部代字
                            abbrByField = markAbbrUtils.parseMutiSubCom(markDefId, subComType, contextFieldInfo.getId(), markSdkFieldValueEntity, OrgUtil.transSimpleEmployee2WeaUser(employee));
                        } else if (markFieldEntity.getMarkExtend() == AbbrContant.SUBCOM_CODE.getCode()) {
                            // 分部代码
                            if (markSdkFieldValueEntity != null) {
                                // Subcompany codes are looked up from the comma-separated ids; an
                                // empty result keeps the raw value.
                                String deptCodeString = markAbbrUtils.parseSubCodeByIds(markSdkFieldValueEntity.getIdValues() == null ? "" : markSdkFieldValueEntity.getIdValues());
                                if (!StringUtils.isEmpty(deptCodeString)) {
                                    abbrByField = deptCodeString;
                                }
                            }
                        } else if (markFieldEntity.getMarkExtend() == AbbrContant.PUBLIC_SUB_PRONOUN.getCode()) {
                            // 复用公共字段
                            if (markSdkFieldValueEntity != null) {
                                // The public pronoun setting resolves the comma-separated ids
                                // through getDepCodesByIdList with the creator's tenant.
                                String codesByIdList = getDepCodesByIdList(markSdkFieldValueEntity.getIdValues() == null ? "" : markSdkFieldValueEntity.getIdValues(),OrgUtil.getUser(markInfoEntity.getCreator()));
                                if (!StringUtils.isEmpty(codesByIdList)) {
                                    abbrByField = codesByIdList;
                                }
                            }
                        } else {
                            abbrByField = markSdkFieldValueEntity.getValue();
                        }
                    } catch (Exception e) {
                        // Errors are logged and the display text falls back to whatever was
                        // assigned before the failure.
                        logger.error("分部代字异常!!", e);
                    }
                }
                markSdkFieldValueEntity.setShowValue(abbrByField);
                markFieldEntity.setShowValue(abbrByField);

            } else if (wfFieldValueEntity != null && !StringUtils.isEmpty(wfFieldValueEntity.getValue())) {
                markSdkFieldValueEntity.setShowValue(wfFieldValueEntity.getValue());
                markFieldEntity.setShowValue(wfFieldValueEntity.getValue());
            } else {
                // Without a usable submitted value the show text is cleared on both objects, so no
                // stale value from an earlier run is kept.
                markSdkFieldValueEntity.setShowValue("");
                markFieldEntity.setShowValue("");
            }
            // The entry is stored even when its show value is empty, so every resolved form field
            // appears in the result.
            resultMap.put(fieldContextId, markSdkFieldValueEntity);
        }
        return resultMap;
    }

    @Override
    public List<MarkSdkFieldOptionEntity> getMarkSdkFieldOption(long markObjId, String fieldId, WeaUser user, int isDelete) {
        // fieldId must parse as a long; options are fetched with a fixed flag of 0 and each one is
        // copied by matching properties into the SDK option type.
        List<WfFieldOptionEntity> fieldOptions = ebuilderMarkUtil.getFieldOptions(Long.parseLong(fieldId), user,0);
        List<MarkSdkFieldOptionEntity> markSdkFieldOptionEntityList = new ArrayList<>();
        // An empty option list gives an empty result.
        if (fieldOptions.size() > 0) {
            for (WfFieldOptionEntity wfFieldOptionEntity : fieldOptions) {
                MarkSdkFieldOptionEntity markSdkFieldOptionEntity = new MarkSdkFieldOptionEntity();
                BeanUtils.copyProperties(wfFieldOptionEntity, markSdkFieldOptionEntity);
                markSdkFieldOptionEntityList.add(markSdkFieldOptionEntity);
            }
        }
        return markSdkFieldOptionEntityList;
    }

    /**
     * 根据formId获取表单的主表字段
     *
     * @param formId      表单id
     * @param otherParams 搜索参数
     * @param user        用户
     * @return
     */
    @Override
    public List<WfFormFieldEntity> getFormFieldByFormId(Long formId, Map<String, Object> otherParams, WeaUser user) {
        // The fields come from getMainFieldsByFormId, which takes only the form id and employee,
        // so otherParams only shape the search entity written to the log.
        if (logger.isInfoEnabled()) {
            logger.info("xyz==getFormFieldByFormId,formId:" + formId +",otherParams:" + JSON.toJSONString(otherParams) + ",user:" + user.getUserId());
        }
        SimpleEmployee employee = OrgUtil.transWeaUser2Employee(user);
        FormFieldSearchEntity searchEntity = new FormFieldSearchEntity();
        searchEntity.setFormId(formId);
        searchEntity = buildFieldSearchEntity(searchEntity, otherParams);
        if (logger.isInfoEnabled()) {
            logger.info( "xyz==getFormFieldByFormId,searchEntity:" + JSON.toJSONString(searchEntity));
        }
        List<FormField> fields = ebFormSDKGetFields.getMainFieldsByFormId(formId,employee);
        // Filtering by form and employee matches what getAllRelateFieldById applies to its own
        // field list.
        fields = multiPhysicalTableService.filterFormFields(fields, formId, employee);
        logger.info("xyz==getFormFieldByFormId,fields:" + fields.size());
        ArrayList<WfFormFieldEntity> res = new ArrayList<>();
        for (FormField field : fields) {
            // Fields that ObjHanderUtil cannot convert come back as null and are dropped.
            WfFormFieldEntity fieldEntity = ObjHanderUtil.encapsulatedFields(field);
            if (fieldEntity != null) {
                res.add(fieldEntity);
            }
        }
        // Deleted fields stay in the list, with a localized deleted suffix appended to both label
        // and name so they stay visible but marked.
        for (WfFormFieldEntity wfFormFieldEntity : res) {
            if (wfFormFieldEntity.isDelete()) {
                wfFormFieldEntity.setFieldLabel(wfFormFieldEntity.getFieldLabel() + SystemEnv.getHtmlLabelName(256529L, "(已删除)"));
                wfFormFieldEntity.setName(wfFormFieldEntity.getName() + SystemEnv.getHtmlLabelName(256529L, "(已删除)"));
            }
        }
        logger.info( "xyz==getFormFieldByFormId,res:" + res.size());
        return res;
    }

    /**
     * A null search entity is replaced by a new one; a parameter is applied only when its key is
     * present, and a present key with a null value sets null. For example {"isDelete": 0} sets
     * isDelete to 0 and leaves the other criteria as they were.
     */
    private FormFieldSearchEntity buildFieldSearchEntity(FormFieldSearchEntity searchEntity, Map<String, Object> params) {
        FormFieldSearchEntity res = searchEntity;
        if (searchEntity == null) {
            res = new FormFieldSearchEntity();
        }
        if (params != null) {
            // The flag is cast directly, so a value that is not a Boolean throws
            // ClassCastException.
            if (params.containsKey("containsComplexAndPanel")) {
                Boolean containsComplexAndPanel = (Boolean) params.get("containsComplexAndPanel");
                res.setContainsComplexAndPanel(containsComplexAndPanel);
            }
            // Cast directly to Integer; a Long or String value throws ClassCastException.
            if (params.containsKey("isDelete")) {
                Integer isDelete = (Integer) params.get("isDelete");
                res.setIsDelete(isDelete);
            }
            // fieldName is cast to String directly, unlike the two browser keys below, which go
            // through null2String.
            if (params.containsKey("fieldName")) {
                String browserModule = (String) params.get("fieldName");
                res.setFieldName(browserModule);
            }
            if (params.containsKey("browserType")) {
                String browserModule = DataTransUtil.null2String(params.get("browserType"));
                res.setBrowserType(browserModule);
            }
            if (params.containsKey("browserModule")) {
                String browserModule = DataTransUtil.null2String(params.get("browserModule"));
                res.setBrowserModule(browserModule);
            }
        }
        return res;
    }

 /**
 * @description: 通过部门ids 获取部门别称或部门名称
 * @param:  idString 部门id
 * @param: user
 * @return: java.lang.String
 */
	public String getDepCodesByIdList(String idString, WeaUser user) {
		// An empty or null id string gives an empty result without any remote call.
		if (StringUtils.isEmpty(idString)) {
			return "";
		}
		// Ids are split on commas and each part is parsed as a long, so spaces or non-numeric
		// parts make Long.parseLong throw; "12,15" becomes [12, 15].
		List<String> idListTemp = Arrays.asList(idString.split(","));
		List<Long> idList = idListTemp.stream().map(item -> Long.parseLong(item)).collect(Collectors.toList());
		List<WeaDepartMent> depList = new ArrayList<>();
		for (long id : idList) {
			// Each department is loaded one by one in input order, so the output order follows the
			// id string.
			WeaDepartMent departMent = OrgUtil.getDepartMent(id);
			depList.add(departMent);
		}
		// A single batch call fetches the codes for all ids in the tenant.
		List<HrmDepartmentCode> deptCodesByDeptIdList = hrmDepartmentCodeRemoteRPCService.getDeptCodesByDeptIdList(user.getTenantKey(), idList);
		List<String> resultList = new ArrayList<>();
		if (depList.size() > 0) {
			for (WeaDepartMent weaDepartMent : depList) {
				long departMentId = weaDepartMent.getDepartMentId();
				// The first code record whose department id matches is used; a department without
				// a code record falls back to its name.
				Optional<HrmDepartmentCode> firstOptional = deptCodesByDeptIdList.stream().filter(item -> item.getDepartmentId() == departMentId).findFirst();
				if (firstOptional.isPresent()) {
					// A blank code name or the literal string "null" counts as missing, and the
					// department name is used instead.
					if (StringUtils.isEmpty(firstOptional.get().getDepartmentCodeName())||"null".equals(firstOptional.get().getDepartmentCodeName())) {
						resultList.add(weaDepartMent.getDepartMentName());
					} else {
						resultList.add(firstOptional.get().getDepartmentCodeName());
					}
				} else {
					resultList.add(weaDepartMent.getDepartMentName());
				}
			}
		}
		// Names and codes are joined with commas in input order; for ids "12,15" where only 12 has
		// the code "HR", the result is "HR," followed by the name of department 15.
		return resultList.stream().collect(Collectors.joining(","));
	}

    /**
     * @description: 构建流水码编辑列表
     * @param: markFieldEditTable 字段信息
     * @param: markFieldEntityList 已设置手写码字段信息
     * @param: markFieldCommonParams 其他参数
     * @param: user
     * @return: java.util.Map<java.lang.String, java.lang.Object>
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getSdkMarkFieldEditTable(Map<String, Object> markFieldEditTable, List<MarkFieldEntity> markFieldEntityList, Map<String, Object> markFieldCommonParams, WeaUser user) {
        // The columns list is read from the table map and changed in place; when the key is
        // absent, a new list is used that is not stored back.
        List<EditTableColumnEntity> columns = (List<EditTableColumnEntity>) markFieldEditTable.getOrDefault("columns", new ArrayList<EditTableColumnEntity>());
        // 第三列插入转换字段列
        if(columns.size()>2){
            columns.add(2,new EditTableColumnEntity("", "customRelateobjvalue", "", "20%"));
        }
        // The workflowId parameter is used as the mark target id for the mark set lookup.
        Long workflowId = Util.getLongValue(Util.null2String(markFieldCommonParams.get("workflowId")));
        // -1 stays the form id when no mark set exists, and the field list is then requested for
        // that id.
        Long formId = -1L;
        EbuilderMarkSet ebuilderMarkSetByTargetId = ebuilderMarkDao.getEbuilderMarkSetByTargetId(workflowId, user.getTenantKey());
        if (Objects.nonNull(ebuilderMarkSetByTargetId)) {
            Long objId = ebuilderMarkSetByTargetId.getObjId();
            logger.info("EbuilderMarkSDKServiceImpl>>>>getSdkMarkFieldAddForm>>>objId={}", objId);
            formId = objDao.getFormIdById(objId, user.getTenantKey());
        }
        // 获取已设置手写码字段信息构建
        Map<Long,String> fielIdAndCusValue = new HashMap<>();
        // Existing FORM_FIELD entries are mapped from their own mark field id to their custom
        // value; rows are matched to them through the row's "id" below.
        markFieldEntityList.forEach(markFieldEntity -> {
            // 业务字段
            if(markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.FORM_FIELD)){
                fielIdAndCusValue.put(Util.getLongValue(Util.null2String(markFieldEntity.getId())),Util.null2String(markFieldEntity.getCustomRelateobjvalue()));
            }
        });
        // 根据表单ID 查询全部字段
        SimpleEmployee simpleEmployee = OrgUtil.transWeaUser2Employee(user);
        // A null field list is treated as empty before filtering.
        List<FormField> formFields = Optional.ofNullable(formApiService.listAllFormFieldByFormId(formId, 0, simpleEmployee)).orElse(new ArrayList<>());
        formFields = multiPhysicalTableService.filterFormFields(formFields, formId, simpleEmployee);
        // 单独明细中的浏览按钮
        List<Long> detailBrowserFields = new ArrayList<>();
        // RelateBrowser fields that point at a sub-form are collected; their option lists are
        // built but never registered below.
        for (FormField field : formFields) {
            if ("RelateBrowser".equalsIgnoreCase(field.getComponentKey()) && isDetailTableBrowser(OrgUtil.transWeaUser2Employee(user), field.getOtherProperties())) {
                detailBrowserFields.add(field.getId());
            }
        }
        // 筛选单选的人员、部门、分部及浏览字段
        List<Long> browserFieldIds = formFields.stream().filter(currentField -> {
            if (Objects.isNull(currentField.getSingle()) || !currentField.getSingle()) {
                return false;
            }
            if (Util.isNotEmpty(currentField.getDataType()) && (currentField.getDataType().equals(FieldDataType.employee) || currentField.getDataType().equals(FieldDataType.department))) {
                return true;
            }
            if (("RelateBrowser".equalsIgnoreCase(currentField.getComponentKey()) || "Ebuilder".equalsIgnoreCase(currentField.getComponentKey())) && Objects.nonNull(currentField.getSingle()) && currentField.getSingle()) {
                return true;
            }
            if ("Subcompany".equalsIgnoreCase(currentField.getComponentKey()) || "department".equalsIgnoreCase(currentField.getComponentKey())|| "employee".equalsIgnoreCase(currentField.getComponentKey())) {
                return true;
            }
            return false;
        }).map(IdEntity::getId).collect(Collectors.toList());
        // On a repeated field id the later component key wins, and grouping keeps every field for
        // the browser lookups.
        Map<Long, String> idAndComponentKey = formFields.stream().collect(Collectors.toMap(IdEntity::getId, FormField::getComponentKey, (key1, key2) -> key2));
        Map<Long, List<FormField>> idToFormField = formFields.stream().collect(Collectors.groupingBy(IdEntity::getId));
        // 处理数据已存储数据
        List<Map<String, Object>> datas = (List<Map<String, Object>>) markFieldEditTable.get("data");
        datas.forEach( data -> {
            if(browserFieldIds.contains(Util.getLongValue(Util.null2String(data.get("relateObjValue")))) && fielIdAndCusValue.containsKey(Util.getLongValue(Util.null2String(data.get("id"))))){
                data.put("customRelateobjvalue",Util.null2String(fielIdAndCusValue.get(Util.getLongValue(Util.null2String(data.get("id")))))) ;
            }
        });
        // A missing formItemProps map is replaced by an empty one so the lookups below find
        // nothing instead of failing.
        Map<String, Map<String, WeaFormItem>> formItemProps = Optional.ofNullable((Map<String, Map<String, WeaFormItem>>) markFieldEditTable.get("formItemProps")).orElse(new HashMap<>());
        // 替换系统字段
        Map<String, WeaFormItem> systemField = Optional.ofNullable(formItemProps.get("SYSTEM_FIELD")).orElse(new HashMap<>());
        if ( Util.isNotEmpty(systemField)) {
            WeaFormItem relateObjValue = systemField.get("relateObjValue");
            if(Util.isNotEmpty(relateObjValue)&& Util.isNotEmpty(relateObjValue.getOptions())){
                updateWorkflowSystemFieldDisplayContent(relateObjValue);
            }
        }
        // 配置转换字段
        Map<String, WeaFormItem> formField = Optional.ofNullable(formItemProps.get("FORM_FIELD")).orElse(new HashMap<>());
        WeaFormItem customRelateobjvalueValueComProp = new WeaFormItem(WeaFormItemType.SELECT);
        customRelateobjvalueValueComProp.setOptions(new ArrayList<>());
        formField.put("customRelateobjvalue", customRelateobjvalueValueComProp);
        Map<String, Object> otherParams = customRelateobjvalueValueComProp.getOtherParams();
        browserFieldIds.forEach(b -> {
            // 表单中存在的浏览框
            if(idAndComponentKey.containsKey(b)){
                String componentKey = Util.null2String(idAndComponentKey.get(b)).toLowerCase();
                List<WeaFormOption> weaFormOption = new ArrayList<>();
                // Every list starts with an empty-id "please select" entry, so a saved empty value
                // maps back to no conversion.
                weaFormOption.add(new WeaFormOption("", SystemEnv.getHtmlLabelName(190497L,"请选择")));
                // The list is registered before it is filled, under the field id as a string;
                // entries added by the switch below still show up in otherParams because the same
                // list object is stored.
                if (!detailBrowserFields.contains(b)) {
                    otherParams.put(Util.null2String(b), weaFormOption);
                }
                // Component keys are lowercased, so "Subcompany" and "RelateBrowser" reach their
                // cases; a field chosen only by data type whose key is none of these gets just the
                // placeholder.
                switch (componentKey) {
                    case "department" :{
                        // Options follow the enum's declaration order, with values as strings and
                        // labels localized from each constant's label id and description.
                        for (MarkDepTypeEnum markDepTypeEnum : MarkDepTypeEnum.values()) {
                            weaFormOption.add(new WeaFormOption(Util.null2String(markDepTypeEnum.getValue()), SystemEnv.getHtmlLabelName(markDepTypeEnum.getLabelid(),markDepTypeEnum.getDesc())));
                        }
                        break;
                    }
                    case "subcompany" :{
                        for (MarkSubTypeEnum markSubTypeEnum : MarkSubTypeEnum.values()) {
                            weaFormOption.add(new WeaFormOption(Util.null2String(markSubTypeEnum.getValue()),SystemEnv.getHtmlLabelName(markSubTypeEnum.getLabelid(),markSubTypeEnum.getDesc())));
                        }
                        break;
                    }
                    case "employee" :{
                        for (MarkHrmTypeEnum markHrmTypeEnum : MarkHrmTypeEnum.values()) {
                            weaFormOption.add(new WeaFormOption(Util.null2String(markHrmTypeEnum.getValue()), SystemEnv.getHtmlLabelName(markHrmTypeEnum.getLabelid(),markHrmTypeEnum.getDesc())));
                        }
                        break;
                    }
                    case "relatebrowser" :{
                        List<FormField> formFieldList = Optional.ofNullable(idToFormField.get(b)).orElse(new ArrayList<>());
                        if (CollectionUtils.isNotEmpty(formFieldList)){
                            FormField formFieldInfo = formFieldList.get(0);
                            formFieldInfo.getOtherProperties();
                            formFieldInfo.getBrowserModule();
                            String browserType = formFieldInfo.getBrowserType();
                            List<MarkBrowserField> fields = new ArrayList<>();
                            try {
                                // A browser whose info has "treeInfo" collects fields from every
                                // node with the tree flag set and then drops repeated ids;
                                // otherwise the browser info itself is passed as one source with
                                // the flag off.
                                Map<String, Object> browserInfo = remoteCustomBrowserRPCService.getBrowserInfo(browserType, user.getTenantKey());
                                if(MapUtils.isNotEmpty(browserInfo)){
                                    if(browserInfo.containsKey("treeInfo")){
                                        List<Map<String, Object>> treeInfo = Optional.ofNullable((List<Map<String, Object>>)browserInfo.get("treeInfo")).orElse(new ArrayList<>());
                                        for (Map<String, Object> map : treeInfo) {
                                            String vformSourceId = Util.null2String(map.get("sourceId"));
                                            String vformGroupId = Util.null2String(map.get("sourceGroup"));
                                            logger.info( "com.zalmevel.ebuilder.form.mark.service.impl.EbuilderMarkSDKServiceImpl.getSdkMarkFieldEditTable==tree=vformSourceId={},sourceType={},vformGroupId={}", vformSourceId,Util.null2String(map.get("sourceType")),vformGroupId);
                                            List<MarkBrowserField> vFields = ebuilderMarkUtil.getFields(map,user, true);
                                            fields.addAll(vFields);
                                        }
                                        // Only the first field per id is kept, so a field shared
                                        // by several tree nodes appears once.
                                        fields = fields.stream().filter(distinctByKey(field1 -> field1.getId())).collect(Collectors.toList());
                                    } else {
                                        String vformSourceId =  Util.null2String(browserInfo.get("sourceId"));
                                        String vformGroupId = Util.null2String(browserInfo.get("sourceGroup"));
                                        logger.info("com.zalmevel.ebuilder.form.mark.service.impl.EbuilderMarkSDKServiceImpl.getSdkMarkFieldEditTable==browser==vformSourceId={},sourceType={},vformGroupId={}", vformSourceId,Util.null2String(browserInfo.get("sourceType")),vformGroupId);
                                        fields = ebuilderMarkUtil.getFields(browserInfo,user, false);
                                    }
                                }


                            } catch (IllegalArgumentException e) {
                                logger.error("获取关联浏览fields异常", e);
                            }
                            // 只保留主表中非主键的文本、数字字段
                            fields = fields.stream().filter(f-> Util.isNotEmpty(f.getMainField()) && f.getMainField() && Util.isNotEmpty(f.getText()) && Objects.nonNull(f.getMainPrimaryKey()) && !f.getMainPrimaryKey() && ("String".equals(f.getType()) || "Number".equals(f.getType()))).collect(Collectors.toList());
                            fields.forEach(field1 -> {
                                weaFormOption.add(new WeaFormOption(Util.null2String(field1.getId()), Util.null2String(field1.getText())));
                            });
                        }
                        break;
                    }
                    case "ebuilder" : {
                        List<FormField> ebuilderFieldList = Optional.ofNullable(idToFormField.get(b)).orElse(new ArrayList<>());
                        if (CollectionUtils.isNotEmpty(ebuilderFieldList)) {
                            FormField formFieldInfo = ebuilderFieldList.get(0);
                            String otherProperties = formFieldInfo.getOtherProperties();
                            if (Util.isNotEmpty(otherProperties)) {
                                JSONObject jsonObject = null;
                                try {
                                    // Invalid JSON is logged and leaves jsonObject null, so this
                                    // field keeps only the placeholder option.
                                    jsonObject = JSONObject.parseObject(otherProperties);
                                } catch (Exception e) {
                                    logger.error("EbuilderMarkSDKServiceImpl>>>ebuilder", e);
                                }
                                if (Util.isNotEmpty(jsonObject)) {
                                    // 获取关联对象ID
                                    Long sObjId = Util.getLongValue(Util.null2String(jsonObject.get("sformId")));
                                    Long sformId = objDao.getFormIdById(sObjId, user.getTenantKey());
                                    if (Objects.nonNull(sformId)) {
                                        // 虚拟表处理
                                        boolean vform = vformUtil.checkVformByObjId(sObjId);
                                        if (vform) {
                                            try {
                                                List<VformField> vformFields = vformUtil.getVformFields(sObjId, user.getTenantKey());
                                                vformFields = vformFields.stream().filter(af -> Util.isEmpty(af.getSubFormId()) && Util.isNotEmpty(af.getComponentKey()) && ComponentKeyAndDesc.isAllSimpleText(af.getComponentKey()))
                                                        .collect(Collectors.toList());
                                                // 排除掉批次号字段
                                                vformFields = vformFields.stream().filter(e -> !Util.equalsIgnoreCase( e.getName(), "add_batch_id") && !Util.equalsIgnoreCase( e.getName(), "update_batch_id"))
                                                        .collect(Collectors.toList());
                                                vformFields.forEach(af -> {
                                                    weaFormOption.add( new WeaFormOption(Util.null2String(af.getId()),Util.null2String(af.getShowName())));
                                                });
                                            } catch (Exception e) {
                                                logger.error("虚拟表获取字段异常：", e);
                                            }
                                            // This break leaves the switch, so the regular form
                                            // lookup below runs only for non-virtual forms.
                                            break;
                                        }
                                        // Regular forms contribute main-table simple-text fields,
                                        // shown by id and title.
                                        List<FormField> allFields = Optional.ofNullable(formApiService.listAllFormFieldByFormId(sformId, 0, simpleEmployee)).orElse(new ArrayList<>());
                                        allFields = multiPhysicalTableService.filterFormFields(allFields, sformId, simpleEmployee);
                                        allFields = allFields.stream().filter(af -> Util.isEmpty(af.getSubForm()) && Util.isNotEmpty(af.getComponentKey()) && ComponentKeyAndDesc.isAllSimpleText(af.getComponentKey()))
                                                .collect(Collectors.toList());
                                        allFields.forEach(af -> {
                                            weaFormOption.add(new WeaFormOption(Util.null2String(af.getId()),Util.null2String(af.getTitle())));
                                        });
                                    }
                                }
                            }
                        }
                    } break;
                    default: break;
                }
            }
        });
        return markFieldEditTable;
    }

    /**
     * 流程中系统字段选项的中文说明
     * @param formItem
     */
    private static void updateWorkflowSystemFieldDisplayContent(WeaFormItem formItem) {
        // Option texts are changed in place; ids "0" to "3" get localized creator, creator
        // department, creator subcompany and creator's superior subcompany texts, and other ids
        // keep their text.
        List<WeaFormOption> sysOption = formItem.getOptions();
        for (WeaFormOption option : sysOption) {
            String id = option.getId();

            if (Util.equals(id, "0")){
                option.setContent(SystemEnv.getHtmlLabelName(53875L,"创建人"));
                continue;
            }

            if (Util.equals(id, "1")){

                option.setContent(SystemEnv.getHtmlLabelName(287848L,"创建人所属部门"));
                continue;
            }
            if (Util.equals(id, "2")){

                option.setContent(SystemEnv.getHtmlLabelName(287849L,"创建人所属分部"));
                continue;
            }
            if (Util.equals(id, "3")){

                option.setContent(SystemEnv.getHtmlLabelName(287850L,"创建人上级分部"));
            }
        }
    }


    /**
     * @description: 获取 markObjId 对应的表单id，取不到时返回 markObjId
     * @param: markObjId
     * @param: user
     * @return: long
     */
    @Override
    public long getFirstMarkRelateId(long markObjId, WeaUser user) {
        // Resolves a target id to the form id behind its object, falling back to the input id
        // whenever a step finds nothing.
        logger.info("EbuilderMarkSDKServiceImpl.getFirstMarkRelateId>markObjId={},tenantKey={}", markObjId, user.getTenantKey());
        EbuilderMarkSet ebuilderMarkSetByTargetId = ebuilderMarkDao.getEbuilderMarkSetByTargetId(markObjId, user.getTenantKey());
        // Without a mark set the input id is returned unchanged.
        if (Util.isEmpty(ebuilderMarkSetByTargetId)) {
            return markObjId;
        }
        Long objId = ebuilderMarkSetByTargetId.getObjId();
        logger.info("EbuilderMarkSDKServiceImpl.getFirstMarkRelateId>objId={}", objId);
        // 根据 obj 表 查询表单id
        Long formIdById = objDao.getFormIdById(objId, user.getTenantKey());
        logger.info("EbuilderMarkSDKServiceImpl.getFirstMarkRelateId>formIdById={}", formIdById);
        // For example a target 100 whose set points to object 7 with form 55 returns 55; if object
        // 7 has no form id, 100 is returned.
        return Util.isEmpty(formIdById) ? markObjId : formIdById;
    }

    /**
     * @description: 通过相关Id（表单Id或流程Id）获取版本号
     * @param: markRelateId      相关Id（表单Id或流程Id）
     * @param: user
     * @return: long
     */
    @Override
    public long getLayoutIdByMarkRelateId(long markRelateId, WeaUser user) {
        // The version id starts empty and is only replaced by the lookups below; the final string
        // is converted to a long on return.
        String versionId = "";
        try {
            // The layout is looked up with a null multiple-layout id, and its version id is used
            // when it is neither empty nor "-1".
            FormLayoutMultiple byFormIdAndMultipleLayoutId = formlayoutmultipleservice.getByFormIdAndMultipleLayoutId(markRelateId, null, OrgUtil.transWeaUser2Employee(user));
            versionId = byFormIdAndMultipleLayoutId.getVersionId();
            // When no version id is found, the first non-deleted layout from a single page of up
            // to 10000 is used instead.
            if (Util.isEmpty(versionId) ||"-1".equals(versionId)) {
                FormLayoutMultipleSearchEntity formLayoutMultipleSearchEntity = new FormLayoutMultipleSearchEntity();
                formLayoutMultipleSearchEntity.setFormId(markRelateId);
                formLayoutMultipleSearchEntity.setIsDelete(0);
                formLayoutMultipleSearchEntity.setEnablePage(false);
                Page<FormLayoutMultiple> formLayoutMultiplePageByEntity = formLayoutMultipleAPIService.getFormLayoutMultiplePageByEntity(formLayoutMultipleSearchEntity, new Page(1, 10000), OrgUtil.transWeaUser2Employee(user));
                List<FormLayoutMultiple> layoutList = formLayoutMultiplePageByEntity.getResult();
                if (CollectionUtils.isNotEmpty(layoutList)) {
                    if (Util.isNotEmpty(layoutList.get(0))) {
                        versionId = Util.null2String(layoutList.get(0).getVersionId());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing layout, is logged and the version id keeps whatever
            // value it had reached.
            logger.error("getLayoutIdByMarkRelateId>>>>e:", e);
        }
        return Util.getLongValue(versionId);
    }

    /**
     * 根据对象的属性进行去重
     * @param keyExtractor
     * @param <T>
     * @return
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // Each call creates its own map, so the predicate should be made once per stream; keys
        // must be non-null because ConcurrentHashMap rejects null keys.
        Map<Object,Boolean> seen = new ConcurrentHashMap<>();
        // putIfAbsent returns null only the first time a key is seen, so the first element per key
        // passes and later duplicates are dropped.
        return t->seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    /**
     *@description: 为已设置转换字段的业务字段列追加转换类型标题
     *@param editTableEntity       手写码流水码编辑列表数据
     *@param markSeqAloneList      手写码字段信息
     *@param user
     *@return: EditTableEntity
     */
    @Override
    public EditTableEntity<Map<String,Object>> getSdkMarkStartSeqList(EditTableEntity<Map<String,Object>> editTableEntity
            , List<MarkFieldEntity> markSeqAloneList, WeaUser user) {
        // Column titles are changed in place on the passed table, which is returned unchanged
        // otherwise.
        List<EditTableColumnEntity> columns = editTableEntity.getColumns();
        // Only form fields with a custom conversion value need a title suffix.
        List<MarkFieldEntity> customRelateMarkSeqAloneList  = markSeqAloneList.stream().filter(markFieldEntity -> markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.FORM_FIELD)
                && Util.isNotEmpty(markFieldEntity.getCustomRelateobjvalue())).collect(Collectors.toList());
        // Both maps are keyed by field id; when two entries share an id, the later one wins.
        Map<String, String> idToCustomRelateobjvalue = customRelateMarkSeqAloneList.stream().collect(Collectors.toMap(MarkFieldEntity::getRelateObjValue, MarkFieldEntity::getCustomRelateobjvalue, (key1, key2) -> key2) );
        Map<String, String> idToSeqAloneFromIndex = customRelateMarkSeqAloneList.stream().collect(Collectors.toMap(MarkFieldEntity::getRelateObjValue, MarkFieldEntity::getSeqAloneFromIndex, (key1, key2) -> key2) );
        // The field ids are made distinct here; the filter repeats the one already applied to the
        // list.
        List<String> fieldIds = customRelateMarkSeqAloneList.stream().filter(markFieldEntity -> markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.FORM_FIELD)
                && Util.isNotEmpty(markFieldEntity.getCustomRelateobjvalue())).map(MarkFieldEntity::getRelateObjValue).collect(Collectors.toList()).stream().distinct().collect(Collectors.toList());
        for (EditTableColumnEntity column : columns) {
            // A column key such as "formField_123" is reduced to "123" and compared with the
            // configured field ids.
            if(CollectionUtils.isNotEmpty(fieldIds) && fieldIds.contains(column.getDataIndex().replace("formField_",""))){
                setColumnTitle(column, idToCustomRelateobjvalue, idToSeqAloneFromIndex);
            }
        }
        return editTableEntity;
    }

    /**
     * @description: 字段新增界面
     * @param: wofkflowId
     * @param: weaForm
     * @param: user
     * @return: com.zalmevel.common.component.form.WeaForm
     */
    @Override
    public WeaForm getSdkMarkFieldAddForm(long wofkflowId, WeaForm weaForm, WeaUser user) {
        // A form without layout gets a new list; the hidden conversion row is appended to this
        // list with a label span of 8.
        List<List<WeaFormLayout>> layout = Optional.ofNullable(weaForm.getLayout()).orElse(new ArrayList<>());
        List<WeaFormLayout> valueItemLayoutList = new ArrayList<>();
        // The row label is looked up in the requesting user's language and tenant.
        String baseType = SystemEnv.getHtmlLabelName(205674L, I18nLanguageUtil.getLangId(user.getUserId()), user.getTenantKey(), "转换字段");
        WeaFormLayout weaFormLayout = new WeaFormLayout("100", baseType, new String[]{"customRelateobjvalue"});
        // The conversion row starts hidden.
        weaFormLayout.setHide(true);
        weaFormLayout.setLabelSpan(8);
        valueItemLayoutList.add(weaFormLayout);
        layout.add(valueItemLayoutList);
        // A null items map is replaced by a new one.
        Map<String, WeaFormItem> items = Optional.ofNullable(weaForm.getItems()).orElse(new HashMap<>());
        // The baseType item must exist in the form, since its options and otherParams are read
        // further down.
        WeaFormItem baseTypeItem = items.get("baseType");
        WeaFormItem systemField = items.get("systemField");
        // System field options are relabelled the same way as in the edit table.
        if(Util.isNotEmpty(systemField)&& Util.isNotEmpty(systemField.getOptions())){
            updateWorkflowSystemFieldDisplayContent(systemField);
        }
        // The conversion select is added without options; the choices per browser field go into
        // the baseType item's otherParams instead.
        WeaFormItem baseFieldsItem = new WeaFormItem(WeaFormItemType.SELECT);
        items.put("customRelateobjvalue",baseFieldsItem);
        List<WeaFormOption> bsTypeOptions = Optional.ofNullable(baseTypeItem.getOptions()).orElse(new ArrayList<WeaFormOption>());
        // The workflow id is used as the mark target id; without a set or object the form returns
        // with just the added row and item.
        EbuilderMarkSet ebuilderMarkSetByTargetId = ebuilderMarkDao.getEbuilderMarkSetByTargetId(wofkflowId, user.getTenantKey());
        if (Objects.nonNull(ebuilderMarkSetByTargetId)) {
            Long objId = ebuilderMarkSetByTargetId.getObjId();
            logger.info("EbuilderMarkSDKServiceImpl>>>>getSdkMarkFieldAddForm>>>objId={}", objId);
            // Unlike the edit-table path, the object is loaded by primary key and its form id read
            // from it.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            if (Objects.nonNull(obj)) {
                Long formId = Util.getLongValue(obj.getFormId());
                SimpleEmployee simpleEmployee = OrgUtil.transWeaUser2Employee(user);
                List<FormField> formFields = Optional.ofNullable(formApiService.listAllFormFieldByFormId(formId, 0, simpleEmployee)).orElse(new ArrayList<>());
                formFields = multiPhysicalTableService.filterFormFields(formFields, formId, simpleEmployee);
                // 单选的 ebuilder 浏览字段
                List<FormField> ebBrowserField  = formFields.stream().filter(formField -> "ebuilder".equalsIgnoreCase(formField.getComponentKey()) && Objects.nonNull(formField.getSingle()) && formField.getSingle()).collect(Collectors.toList());
                // Sub-form RelateBrowser fields get option lists that are not registered, just as
                // in the edit table.
                List<Long> detailBrowserFields = new ArrayList<>();
                for (FormField field : formFields) {
                    if ("RelateBrowser".equalsIgnoreCase(field.getComponentKey()) && isDetailTableBrowser(OrgUtil.transWeaUser2Employee(user), field.getOtherProperties())) {
                        detailBrowserFields.add(field.getId());
                    }
                }
                // 筛选单选的人员、部门、分部及浏览字段
                List<Long> browserFieldIds = formFields.stream().filter(formField -> {
                    if (Objects.isNull(formField.getSingle()) || !formField.getSingle()) {
                        return false;
                    }
                    if (Util.isNotEmpty(formField.getDataType()) && (formField.getDataType().equals(FieldDataType.employee) || formField.getDataType().equals(FieldDataType.department))) {
                        return true;
                    }
                    if (("RelateBrowser".equalsIgnoreCase(formField.getComponentKey()) || "Ebuilder".equalsIgnoreCase(formField.getComponentKey())) && Objects.nonNull(formField.getSingle()) && formField.getSingle()) {
                        return true;
                    }
                    if ("Subcompany".equalsIgnoreCase(formField.getComponentKey()) || "department".equalsIgnoreCase(formField.getComponentKey())|| "employee".equalsIgnoreCase(formField.getComponentKey())) {
                        return true;
                    }
                    return false;
                }).map(IdEntity::getId).collect(Collectors.toList());
                // The later component key wins on repeated ids, and grouping keeps every field for
                // the browser lookups.
                Map<Long, String> idAndComponentKey = formFields.stream().collect(Collectors.toMap(IdEntity::getId, FormField::getComponentKey, (key1, key2) -> key2));
                Map<Long, List<FormField>> idToFormField = formFields.stream().collect(Collectors.groupingBy(IdEntity::getId));
                // Option lists are stored in the baseType item's otherParams, keyed by field id as
                // a string.
                Map<String, Object> otherParams = baseTypeItem.getOtherParams();
                browserFieldIds.forEach(b -> {
                    // 表单中存在的浏览框
                    if(idAndComponentKey.containsKey(b)){
                        String componentKey = Util.null2String(idAndComponentKey.get(b)).toLowerCase();
                        List<WeaFormOption> weaFormOption = new ArrayList<>();
                        // Each list starts with the empty-id placeholder, matching the edit table.
                        weaFormOption.add(new WeaFormOption("", SystemEnv.getHtmlLabelName(190497L,"请选择")));
                        if (!detailBrowserFields.contains(b)) {
                            otherParams.put(Util.null2String(b), weaFormOption);
                        }
                        // The cases below build the same option lists as the edit table, so any
                        // change to one path needs the same change in the other.
                        switch (componentKey) {
                            case "department" :{
                                for (MarkDepTypeEnum markDepTypeEnum : MarkDepTypeEnum.values()) {
                                    weaFormOption.add(new WeaFormOption(Util.null2String(markDepTypeEnum.getValue()), SystemEnv.getHtmlLabelName(markDepTypeEnum.getLabelid(), markDepTypeEnum.getDesc())));
                                }
                                break;
                            }
                            case "subcompany" :{
                                for (MarkSubTypeEnum markSubTypeEnum : MarkSubTypeEnum.values()) {
                                    weaFormOption.add(new WeaFormOption(Util.null2String(markSubTypeEnum.getValue()), SystemEnv.getHtmlLabelName(markSubTypeEnum.getLabelid(),markSubTypeEnum.getDesc())));
                                }
                                break;
                            }
                            case "employee" :{
                                for (MarkHrmTypeEnum markHrmTypeEnum : MarkHrmTypeEnum.values()) {
                                    weaFormOption.add(new WeaFormOption(Util.null2String(markHrmTypeEnum.getValue()), SystemEnv.getHtmlLabelName(markHrmTypeEnum.getLabelid(),markHrmTypeEnum.getDesc())));
                                }
                                break;
                            }
                            case "relatebrowser" :{
                                List<FormField> formFieldList = Optional.ofNullable(idToFormField.get(b)).orElse(new ArrayList<>());
                                if (CollectionUtils.isNotEmpty(formFieldList)){
                                    FormField formFieldInfo = formFieldList.get(0);
                                    formFieldInfo.getOtherProperties();
                                    formFieldInfo.getBrowserModule();
                                    String browserType = formFieldInfo.getBrowserType();
                                    List<MarkBrowserField> fields = new ArrayList<>();
                                    try {
                                        // As in the edit table, a tree browser merges fields from
                                        // every node and drops repeated ids, while a plain browser
                                        // is read as one source.
                                        Map<String, Object> browserInfo = remoteCustomBrowserRPCService.getBrowserInfo(browserType, user.getTenantKey());
                                        if(MapUtils.isNotEmpty(browserInfo)){
                                            if(browserInfo.containsKey("treeInfo")){
                                                List<Map<String, Object>> treeInfo = Optional.ofNullable((List<Map<String, Object>>)browserInfo.get("treeInfo")).orElse(new ArrayList<>());
                                                for (Map<String, Object> map : treeInfo) {
                                                    String vformSourceId = Util.null2String(map.get("sourceId"));
                                                    String vformGroupId = Util.null2String(map.get("sourceGroup"));
                                                    logger.info( "com.zalmevel.ebuilder.form.mark.service.impl.EbuilderMarkSDKServiceImpl.getSdkMarkFieldEditTable==tree=vformSourceId={},sourceType={},vformGroupId={}", vformSourceId,Util.null2String(map.get("sourceType")),vformGroupId);
                                                    List<MarkBrowserField> vFields = ebuilderMarkUtil.getFields(map,user, true);
                                                    fields.addAll(vFields);
                                                }
                                                fields = fields.stream().filter(distinctByKey(field1 -> field1.getId())).collect(Collectors.toList());
                                            } else {
                                                String vformSourceId = Util.null2String(browserInfo.get("sourceId"));
                                                String vformGroupId = Util.null2String(browserInfo.get("sourceGroup"));
                                                logger.info( "com.zalmevel.ebuilder.form.mark.service.impl.EbuilderMarkSDKServiceImpl.getSdkMarkFieldEditTable==browser==vformSourceId={},sourceType={},vformGroupId={}",vformSourceId,Util.null2String(browserInfo.get("sourceType")),vformGroupId);
                                                fields = ebuilderMarkUtil.getFields(browserInfo,user, false);
                                            }
                                        }
                                    } catch (IllegalArgumentException e) {
                                        logger.error("获取关联浏览fields异常", e);
                                    }
                                    // 只保留主表中非主键的文本、数字字段
                                    fields = fields.stream().filter(f-> Util.isNotEmpty(f.getMainField()) && f.getMainField() && Util.isNotEmpty(f.getText()) && Objects.nonNull(f.getMainPrimaryKey()) && !f.getMainPrimaryKey() && ("String".equals(f.getType()) || "Number".equals(f.getType()))).collect(Collectors.toList());
                                    fields.forEach(field1 -> {
                                        weaFormOption.add(new WeaFormOption(Util.null2String(field1.getId()), Util.null2String(field1.getText())));
                                    });
                                }
                                break;
                            }
                            case "ebuilder" : {
                                List<FormField> ebuilderFieldList = Optional.ofNullable(idToFormField.get(b)).orElse(new ArrayList<>());
                                if (CollectionUtils.isNotEmpty(ebuilderFieldList)) {
                                    FormField formFieldInfo = ebuilderFieldList.get(0);
                                    String otherProperties = formFieldInfo.getOtherProperties();
                                    if (Util.isNotEmpty(otherProperties)) {
                                        JSONObject jsonObject = null;
                                        try {
                                            // A parse failure is logged and the field keeps only
                                            // the placeholder option.
                                            jsonObject = JSONObject.parseObject(otherProperties);
                                        } catch (Exception e) {
                                            logger.error("EbuilderMarkSDKServiceImpl>>>ebuilder", e);
                                        }
                                        if (Util.isNotEmpty(jsonObject)) {
                                            // 获取关联对象ID
                                            Long sObjId = Util.getLongValue(Util.null2String(jsonObject.get("sformId")));
                                            Long sformId = objDao.getFormIdById(sObjId, user.getTenantKey());
                                            if (Objects.nonNull(sformId)) {
                                                // 虚拟表处理
                                                boolean vform = vformUtil.checkVformByObjId(sObjId);
                                                if (vform) {
                                                    try {
                                                        List<VformField> vformFields = vformUtil.getVformFields(sObjId, user.getTenantKey());
                                                        vformFields = vformFields.stream().filter(af -> Util.isEmpty(af.getSubFormId()) && Util.isNotEmpty(af.getComponentKey()) && ComponentKeyAndDesc.isAllSimpleText(af.getComponentKey()))
                                                                .collect(Collectors.toList());
                                                        // 排除掉批次号字段
                                                        vformFields = vformFields.stream().filter(e -> !Util.equalsIgnoreCase( e.getName(), "add_batch_id") && !Util.equalsIgnoreCase( e.getName(), "update_batch_id"))
                                                                .collect(Collectors.toList());

                                                        vformFields.forEach(af -> {
                                                            weaFormOption.add(new WeaFormOption(Util.null2String(af.getId()),Util.null2String(af.getShowName())));
                                                        });
                                                    } catch (Exception e) {
                                                        logger.error("虚拟表获取字段异常：", e);
                                                    }
                                                    // This break leaves the switch so the regular form
                                                    // lookup is skipped for virtual forms.
                                                    break;
                                                }
                                                // Regular forms contribute their main-table
                                                // simple-text fields, shown by title.
                                                List<FormField> allFields = Optional.ofNullable(formApiService.listAllFormFieldByFormId(sformId, 0, simpleEmployee)).orElse(new ArrayList<>());
                                                allFields = multiPhysicalTableService.filterFormFields(allFields, sformId, simpleEmployee);
                                                allFields = allFields.stream().filter(af -> Util.isEmpty(af.getSubForm()) && Util.isNotEmpty(af.getComponentKey()) && ComponentKeyAndDesc.isAllSimpleText(af.getComponentKey()))
                                                        .collect(Collectors.toList());
                                                allFields.forEach(af -> {
                                                    weaFormOption.add(new WeaFormOption(Util.null2String(af.getId()),Util.null2String(af.getTitle())));
                                                });
                                            }
                                        }
                                    }
                                }
                            } break;
                            default: break;
                        }
                    }
                });
            }
        }
        return weaForm;
    }

    /**
     * 获取浏览框是否是明细内的浏览框
     * @param simpleEmployee
     * @param otherProperties
     * @return
     */
    private boolean isDetailTableBrowser(SimpleEmployee simpleEmployee,String otherProperties){
        // The browser's otherProperties JSON holds a "browserType" JSON whose "extProperties" is
        // parsed in turn; any parse failure returns false.
        if( Util.isNotEmpty(otherProperties)){
            JSONObject jsonObject ;
            JSONObject extProperties = null;
            try {
                jsonObject = JSONObject.parseObject(otherProperties);
                JSONObject browserType = JSONObject.parseObject(Util.null2String(jsonObject.get("browserType")));
                extProperties = JSONObject.parseObject(Util.null2String(browserType.get("extProperties")));
            }catch (Exception e){
                logger.error("isDetailTableBrowser>>>reeor:{}",e);
                return false;
            }

            // Only e-builder browsers are checked; any other browser, or missing ext properties,
            // returns false.
            if( Util.isNotEmpty(extProperties) && Boolean.parseBoolean(Util.null2String(extProperties.get("isEBuilderBrowser")))){
                Long sObjId = Util.getLongValue(Util.null2String(extProperties.get("sformId")));
                // An id that matches an object counts as a main form and returns false; an id with
                // no object but with sub-form info returns true.
                Obj obj = objDao.selectByPrimaryKey(sObjId, simpleEmployee.getTenantKey());
                EBSubFormInfo ebSubFormInfo = null;
                if (Util.isEmpty(obj)) {
                    ebSubFormInfo = objDao.getEBSubFormInfo(sObjId, simpleEmployee.getTenantKey());
                    if (Util.isNotEmpty(ebSubFormInfo)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The conversion type is the lowercased component key stored as seqAloneFromIndex; the stored
     * value picks the enum constant whose localized label is appended in parentheses, so a title
     * "Dept" becomes "Dept(label)". An unknown type or a value with no enum match leaves the title
     * unchanged.
     */
    private void setColumnTitle(EditTableColumnEntity column, Map<String, String> idToCustomRelateobjvalue,
        Map<String, String> idToSeqAloneFromIndex){
        //一、获取转换类型
        String seqAloneFromIndex = Util.null2String(idToSeqAloneFromIndex.get(Util.null2String(column.getDataIndex().replace("formField_","")))).toLowerCase();
        // 二、获取已配置转换数据
        String value = Util.null2String(idToCustomRelateobjvalue.get(Util.null2String(column.getDataIndex().replace("formField_",""))));
        switch (seqAloneFromIndex){
            case "department":{
                MarkDepTypeEnum markDepTypeEnum = MarkDepTypeEnum.getDataSrc(Util.getIntValue(value));
                if (Objects.nonNull(markDepTypeEnum)){
                    column.setTitle(column.getTitle()+"("+SystemEnv.getHtmlLabelName(markDepTypeEnum.getLabelid(),markDepTypeEnum.getDesc())+")");
                }
                break;
            }
            case "subcompany" :{
                MarkSubTypeEnum markSubTypeEnum = MarkSubTypeEnum.getDataSrc(Util.getIntValue(value));
                if (Objects.nonNull(markSubTypeEnum)){
                    column.setTitle(column.getTitle()+"("+SystemEnv.getHtmlLabelName(markSubTypeEnum.getLabelid(),markSubTypeEnum.getDesc())+")");
                }
                break;
            }
            case "employee" :{
                MarkHrmTypeEnum markHrmTypeEnum  = MarkHrmTypeEnum.getDataSrc(Util.getIntValue(value));
                if (Objects.nonNull(markHrmTypeEnum)){
                    column.setTitle(column.getTitle()+"("+SystemEnv.getHtmlLabelName(markHrmTypeEnum.getLabelid(),markHrmTypeEnum.getDesc())+")");
                }
                break;
            }
            default:break;
        }
    }

    /**
     * @description: 处理注入的内置字段
     * @param: params
     * @param: datas
     * @return: java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    @Override
    public List<Map<String, Object>> dealAddMarkFieldData(Map<String, Object> params, List<Map<String, Object>> datas) {
        // Every row gets the same customRelateobjvalue taken from params, passed through
        // null2String; the list is changed in place and returned.
        for (Map<String, Object> datum : datas) {
            datum.put("customRelateobjvalue",Util.null2String(params.get("customRelateobjvalue")));
        }
        return datas;
    }

    /**
     * @description: 通过业务并填入的数据 解析 并封装成手写码基本格式
     * @param: markInfoEntity
     * @param: user
     * @param: creator
     * @return: com.zalmevel.workflow.mark.entity.MarkDefEntity
     */
    @Override
    public MarkDefEntity doComposeMarkDef(MarkInfoEntity markInfoEntity, WeaUser user, long creator) {
        // Packing the mark definition is left entirely to ebuilderMarkUtil.
        return ebuilderMarkUtil.packMarkDef(markInfoEntity,user,creator);
    }

    /**
     * @description: 通过id获取部门别称或部门名称
     * @param: id 部门id
     * @param: user
     * @return: java.lang.String
     */
    @Override
    public String getDepCodeById(Long id, WeaUser user) {
        // One remote call fetches the code for this department in the user's tenant.
        HrmDepartmentCode departmentCode = hrmDepartmentCodeRemoteService.getDeptCodeByDeptId(user.getTenantKey(), id);
        // Without a code record the name from OrgUtil is returned, or an empty string when no
        // department or name is found.
        if(departmentCode == null){
            WeaDepartMent departMent = OrgUtil.getDepartMent(id);
            if(departMent != null && !StringUtils.isEmpty(departMent.getDepartMentName())){
                return departMent.getDepartMentName();
            }
            return "";
        } else {
            // A blank code name or the literal "null" falls back to the department name carried on
            // the code record itself.
            if(StringUtils.isEmpty(departmentCode.getDepartmentCodeName()) ||"null".equals(departmentCode.getDepartmentCodeName()) ){
                return departmentCode.getDepartmentName();
            } else {
                return departmentCode.getDepartmentCodeName();
            }
        }
    }

}

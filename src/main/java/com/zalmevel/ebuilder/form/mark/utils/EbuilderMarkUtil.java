/*
 * Builds numbering ("mark") values for low-code form records and writes them back, on top of a
 * workflow mark SDK. getMarkFieldInfo walks an object's mark settings and applies on/off overrides
 * read from a config table. It can also check each setting's data condition with a generated SQL
 * query. It then gathers the field-context values the numbering rule needs and calls generateMark,
 * which chooses a generate, replace or generate-or-replace SDK call. updateDataMarkContent saves
 * the numbers through the form data service and, for objects stored in the shared data table, with
 * a direct UPDATE. The other methods turn organisation and browser ids into text for rule
 * segments, report read-only and enabled state, and map multilingual remarks; no state is kept
 * between calls apart from the injected beans.
 */
package com.zalmevel.ebuilder.form.mark.utils;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Maps;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.context.FormContext;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.layout.FieldLayoutService;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.MarkBrowserField;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.thirdparty.ThirdPartyBaseUtil;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.CommonDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataFieldUtil;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderBrowserUtil;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderTpaMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderGenerateMarkBaseInfo;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderGenerateMarkInfo;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderTpaMarkSetConfig;
import com.zalmevel.ebuilder.form.mark.entity.MarkDepTypeEnum;
import com.zalmevel.ebuilder.form.mark.entity.MarkHrmTypeEnum;
import com.zalmevel.ebuilder.form.mark.entity.MarkSetMultilingual;
import com.zalmevel.ebuilder.form.mark.entity.MarkSubTypeEnum;
import com.zalmevel.ebuilder.form.mark.vo.EbuilderCusMarkOpen;
import com.zalmevel.ebuilder.form.mark.vo.EbuilderMarkSetVO;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteCustomBrowserRPCService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.formdef.WfFieldOptionEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFieldValueEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFormFieldEntity;
import com.zalmevel.workflow.common.entity.formdef.WfpContextFieldEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.mark.dao.MarkDefDao;
import com.zalmevel.workflow.mark.dao.MarkRecordDao;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkFieldEntity;
import com.zalmevel.workflow.mark.entity.MarkInfoEntity;
import com.zalmevel.workflow.mark.entity.MarkRecordEntity;
import com.zalmevel.workflow.mark.entity.MarkSdkFieldValueEntityDto;
import com.zalmevel.workflow.mark.type.MarkFieldTypeEnum;
import com.zalmevel.workflow.mark.util.MarkFieldUtils;
import com.zalmevel.workflow.mark.util.MarkSdkUtils;
import com.zalmevel.workflow.mark.util.WorkflowSeqAloneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ebuilder的编号逻辑
 */
@Component
public class EbuilderMarkUtil implements MultilangSetService {

    /**
     * Makes the three SDK numbering calls that generateMark chooses between: generateMark,
     * replaceMark and generateOrRelaceMark.
     */
    @Autowired
    private MarkSdkUtils markSdkUtils;

    @Autowired
    private FormAPIService formApiService;

    /**
     * Reads mark settings, mark definitions and their field segments, keyed by object or target id
     * together with the tenant.
     */
    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormService formService;

    @Autowired
    private FieldLayoutService fieldLayoutService;

    /**
     * Tells whether an object keeps its data in its own physical table. That changes the table and
     * column names in getMarkFieldInfo and the SQL built in validateAndGenerateCode.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private MarkDefDao markDefDao;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private DataFieldUtil dataFieldUtil;

    @Autowired
    private EmployeeUtil employeeUtil;

    /**
     * Only getAssociatedApproval uses this field; getFlowCustomConfig uses the second field of the
     * same type further down.
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    /**
     * Cache of organisation records (departments, subcompanies, employees, positions) that
     * getNewContent looks up by id.
     */
    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private DataSetService dataSetService;

    /**
     * Matches a whole string of digits with an optional leading minus, such as "42" or "-7" but
     * not "4a". getFields uses it to decide whether remote field ids stay as they are or are
     * replaced by their hash code.
     */
    public static final Pattern numberPat = Pattern.compile("^-?[0-9]+$");

    @Autowired
    private VformUtil vformUtil;

    /**
     * Supplies browser settings (source, group, tree nodes) for relatebrowser fields in
     * getNewContent.
     */
    @Autowired
    private RemoteCustomBrowserRPCService remoteCustomBrowserRPCService;
    private static final Logger logger = LoggerFactory.getLogger(EbuilderMarkUtil.class);

    @Autowired
    private DistributeUtil distributeUtil;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private EbuilderBrowserUtil ebuilderBrowserUtil;

    @Autowired
    private FormFieldAPIService formFieldAPIService;

    @Autowired
    private FieldOptionUtils fieldOptionUtils;

    @Autowired
    private WorkflowSeqAloneUtils workflowSeqAloneUtils;

    /**
     * Loads the field segments of the definition that packMarkDef selects.
     */
    @Autowired
    private MarkFieldUtils markFieldUtils;

    /**
     * Rows of config-center switches: getMarkSetConfigMap reads them by object,
     * getCusMarkOpenConfig by target.
     */
    @Autowired
    private EbuilderTpaMarkDao ebuilderTpaMarkDao;

    /**
     * Looks up the context field for workflow-bound numbering in getFlowCustomConfig.
     */
    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;

    @Autowired
    private EbuilderConditionUtil ebuilderConditionUtil;

    /**
     * Builds condition SQL for objects kept in the shared data table; the next field does the same
     * for physical tables.
     */
    @Autowired
    private EbuilderConditionBuilder shareEbuilderConditionBuilder;

    @Autowired
    private com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder physicalEbuilderConditionBuilder;
    /**
     * Provides the object info map that the shared condition builder needs.
     */
    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;

    /**
     * Returns the first mark record of a record and definition; its creation time is reused when a
     * number is replaced.
     */
    @Autowired
    private MarkRecordDao markRecordDao;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private FormDataService formDataService;
    /**
     * Reads the stored record so that the definition's creator can be replaced by the record's
     * original creator.
     */
    @Autowired
    private CommonDataDao commonDataDao;


    /**
     * 生成编号逻辑
     * 在调用markSDK生成编号之前，需要生成标准的入参
     *
     * @param ebuilderGenerateMarkBaseInfo ebuilder生成进行基础信息封装
     * @return
     */
    public String generateMark(EbuilderGenerateMarkBaseInfo ebuilderGenerateMarkBaseInfo) {
        // Three paths decide which SDK call produces the number. If contentChange is false, plain
        // generateMark runs. If it is true and generateOrRelaceMark is true, generateOrRelaceMark
        // runs and its map is read under "mark". Otherwise generateMark runs only when the stored
        // mark field is empty and empty-update is on, else replaceMark runs when trueContentChange
        // is set, else the method returns the empty string.
        logger.info("EbuilderMarkUtil>>>generateMark>>>start>>>ebuilderGenerateMarkBaseInfo={}", ebuilderGenerateMarkBaseInfo);
        //员工
        SimpleEmployee simpleEmployee = ebuilderGenerateMarkBaseInfo.getSimpleEmployee();
        //处理入参的字段上下文数值
        Map<String, MarkSdkFieldValueEntityDto> markSdkFieldContextIdDtoMap = dealMarkFieldValueDto(ebuilderGenerateMarkBaseInfo.getMarkFieldContextIdMap(), ebuilderGenerateMarkBaseInfo.getIdToCustomRelateobjvalue(), simpleEmployee);
        //业务对象
        MarkInfoEntity markInfoEntity = new MarkInfoEntity();
        //表单数据id
        markInfoEntity.setMarkId(Util.getLongValue(Util.null2String(ebuilderGenerateMarkBaseInfo.getFormDataId()), -1L));
        //表单id
        markInfoEntity.setMarkObjId(ebuilderGenerateMarkBaseInfo.getTargetId());
        markInfoEntity.setCreator(ebuilderGenerateMarkBaseInfo.getCreator());
        //员工
        SimpleEmployee employee = ebuilderGenerateMarkBaseInfo.getSimpleEmployee();
        // A null or empty file sequence id is sent to the SDK as -1.
        Integer fileSequenceId = ebuilderGenerateMarkBaseInfo.getFileSequenceId();
        Long formDataId = ebuilderGenerateMarkBaseInfo.getFormDataId();
        Long objId = ebuilderGenerateMarkBaseInfo.getObjId();
        logger.info("EbuilderMarkUtil>>>generateMark>>>fileSequenceId={}", fileSequenceId);
        //文号
        markInfoEntity.setFileSequenceId(Util.isNotEmpty(fileSequenceId) ? fileSequenceId : -1);
        //用户
        WeaUser weaUser = new WeaUser();
        // The converted user replaces the new one. When it has no tenant key, the tenant and user
        // id are copied from the employee so the SDK call carries the employee's tenant.
        weaUser = OrgUtil.transSimpleEmployee2WeaUser(employee);
        if (Util.isEmpty(weaUser.getTenantKey())) {
            weaUser.setTenantKey(employee.getTenantKey());
            weaUser.setUserId(employee.getEmployeeId());
        }
        markInfoEntity.setUser(weaUser);
        markInfoEntity.setCreator(employee.getEmployeeId());
        // Each of the three SDK calls in this method receives this module tag.
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("markModule", "ebuilderform");
        //生成的编号
        String ebMarkStr = "";
        logger.info("EbuilderMarkUtil>>generateMark>>markInfoEntity={},markSdkFieldContextIdDtoMap={}", markInfoEntity, JSONUtil.stringify(markSdkFieldContextIdDtoMap));
        // 1 内容修改
        if (ebuilderGenerateMarkBaseInfo.getContentChange()) {
            // packMarkDef returns null when the target has no definitions or no usable one; the
            // definition id then becomes -1, and -1 is what the mark record lookup below uses.
            MarkDefEntity markDefEntity = packMarkDef(markInfoEntity, OrgUtil.transSimpleEmployee2WeaUser(ebuilderGenerateMarkBaseInfo.getSimpleEmployee()), ebuilderGenerateMarkBaseInfo.getCreator());
            //在多编号规则的情况下，通过多编号规则id生成
            Long markDefId = Util.isEmpty(markDefEntity) ? -1L : Util.getLongValue(Util.null2String(markDefEntity.getId()), -1L);
            markInfoEntity.setMarkDefId(markDefId);
            // 使用数据原始的创建人作为编号规则的创建人
            Data dataByDataId = commonDataDao.getDataByDataId(employee.getTenantKey(), objId, Util.getLongValue(formDataId));
            if (Util.isNotEmpty(dataByDataId) && Util.isNotEmpty(markDefEntity)) {
                markDefEntity.setCreator(dataByDataId.getCreator());
            }
            //参数generateOrRelaceMark意思是当前逻辑为接口调用重新生成编号还是内容更新生成、不填充缓存
            if (ebuilderGenerateMarkBaseInfo.getGenerateOrRelaceMark()) {
                // A null map from the SDK is replaced by an empty one, so the result is the empty
                // string whenever no "mark" key comes back.
                Map<String, Object> map = Optional.ofNullable(markSdkUtils.generateOrRelaceMark(markInfoEntity, markSdkFieldContextIdDtoMap, new HashMap<>(), otherParams)).orElse(new HashMap<>());
                logger.info("generateOrRelaceMark>>>map={}", map);
                ebMarkStr = map.containsKey("mark") ? Util.null2String(map.get("mark")) : "";
            } else {
                // Reads back only this record's mark field, with deleted fields excluded and
                // option text not loaded, to see whether a user cleared the stored number.
                FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
                formDataSearchEntity.setDataIds(Arrays.asList(formDataId));
                formDataSearchEntity.setFieldIsDelete(0);
                formDataSearchEntity.setFormId(ebuilderGenerateMarkBaseInfo.getFormId());
                formDataSearchEntity.setContainsDataDetails(true);
                formDataSearchEntity.setContainsOptionContent(false);
                formDataSearchEntity.setFieldIds(Arrays.asList(ebuilderGenerateMarkBaseInfo.getMarkFieldId()));
                List<FormData> formData = formDataService.listBySearchEntity(formDataSearchEntity, employee);
                boolean emptyContent = false;
                // For example, emptyContent is set when no record is found, when the record has no
                // details, or when any detail's content is empty. A single detail holding
                // "HT-0012" leaves it false, so only the replace branch can run.
                if (Util.isEmpty(formData) || Util.isEmpty(formData.get(0)) || Util.isEmpty(formData.get(0).getDataDetails()) || formData.get(0).getDataDetails().stream().anyMatch(detail -> Util.isEmpty(detail.getContent()))) {
                    //用户编辑删除了编号字段
                    emptyContent = true;
                }
                //编号字段为空的时候并且是空时更新编号
                if (emptyContent && ebuilderGenerateMarkBaseInfo.getCodeEmptyUpdate()) {
                    //发起节点的表单数据被删除并且确认清空编号已打开
                    ebMarkStr = markSdkUtils.generateMark(markInfoEntity, markSdkFieldContextIdDtoMap, otherParams);
                } else if (ebuilderGenerateMarkBaseInfo.getTrueContentChange()) {
                    // 判断内容修改时间是否晚于流程创建时间
                    MarkRecordEntity markRecordEntity = markRecordDao.getMarkRecordFirstByRequestIdAndMarkDefId(markInfoEntity.getMarkId(), markDefId, employee.getTenantKey());
                    // 两者都非空的情况下生成规则使用流程创建时间
                    if (Util.isNotEmpty(markRecordEntity) && Util.isNotEmpty(markRecordEntity.getCreateTime())) {
                        // The lookup uses this record's id (set as the mark id) and the definition
                        // id chosen by packMarkDef. When that record or its time is missing, the
                        // entity keeps the time it already had.
                        markInfoEntity.setCreateDateTime(markRecordEntity.getCreateTime());
                    }
                    logger.info("EbuilderMarkUtil>>generateMark>>>replaceMark>>>markInfoEntity={}", markInfoEntity);
                    //第二个参数：页面传过来的字段上下文
                    ebMarkStr = markSdkUtils.replaceMark(markInfoEntity, markSdkFieldContextIdDtoMap, otherParams);
                }
            }
        } else {
            //默认情况生成编号
            ebMarkStr = markSdkUtils.generateMark(markInfoEntity, markSdkFieldContextIdDtoMap, otherParams);
        }
        // This is the empty string when the content-change path neither regenerates on empty nor
        // replaces, and also when the SDK returns no mark.
        logger.info("EbuilderMarkUtil>>>generateMark>>>end>>ebMarkStr={}", ebMarkStr);
        return ebMarkStr;
    }

    /**
     * 将选择类字段值中的选项valueKey转换为对应的选项id
     *
     * @param wfFieldValueEntity
     */
    private WfFieldValueEntity dealSelectMarkFieldValueDto(WfFieldValueEntity wfFieldValueEntity, SimpleEmployee simpleEmployee) {
        // Changes each value entry's "id" in place from an option valueKey to that option's
        // numeric id; for example, valueKey "a1" matching option 501 becomes "501". Entries with
        // no match or no id stay as they were. A null entity, an empty value list or a field with
        // no options returns the input untouched.
        if (Util.isEmpty(wfFieldValueEntity)) return wfFieldValueEntity;
        List<Map<String, String>> valueObj = wfFieldValueEntity.getValueObj();
        //复合框检查是否为空
        if (CollectionUtils.isEmpty(valueObj)) return wfFieldValueEntity;
        // 获取表单字段上的选项
        List<FieldOption> byFieldId = getFormFieldOptions(wfFieldValueEntity.getId(), simpleEmployee, 0);
        if (CollectionUtils.isEmpty(byFieldId)) return wfFieldValueEntity;
        // 将选项valueKey替换为选项id
        for (Map<String, String> map : valueObj) {
            String valueKey = map.get("id");
            if (Util.isNotEmpty(valueKey)) {
                // When several options share a valueKey, the first one in the returned order is
                // used.
                Optional<FieldOption> first = byFieldId.stream().filter(item -> item.getValueKey().equals(valueKey)).findFirst();
                if (first.isPresent()) {
                    map.put("id", Util.null2String(first.get().getId()));
                }
            }
        }
        return wfFieldValueEntity;
    }


    /**
     * 将字段上下文的值转换为markSdk所需的字段值
     *
     * @param markFieldContextIdMap 字段上下文与字段对应关系的map
     * @param idToCustomRelateobjvalue 字段上下文与字段具体的关系值
     * @param simpleEmployee
     * @return
     */
    public Map<String, MarkSdkFieldValueEntityDto> dealMarkFieldValueDto(Map<String, WfFieldValueEntity> markFieldContextIdMap, Map<String, String> idToCustomRelateobjvalue, SimpleEmployee simpleEmployee) {
        // The input map must not be null. Each context id keeps its key and gets a new DTO after
        // its select values are turned into option ids, so an empty input gives an empty map.
        Map<String, MarkSdkFieldValueEntityDto> markSdkFieldContextIdDtoMap = new HashMap<>();
        if (!markFieldContextIdMap.isEmpty()) {
            for (String item : markFieldContextIdMap.keySet()) {
                WfFieldValueEntity wfFieldValueEntity = markFieldContextIdMap.get(item);
                dealSelectMarkFieldValueDto(wfFieldValueEntity, simpleEmployee);
                MarkSdkFieldValueEntityDto markSdkFieldValueEntityDto = new MarkSdkFieldValueEntityDto();
                setMarkSdkFieldValueEntityDto(markSdkFieldValueEntityDto, wfFieldValueEntity, idToCustomRelateobjvalue);
                markSdkFieldContextIdDtoMap.put(item, markSdkFieldValueEntityDto);
            }
        }
        return markSdkFieldContextIdDtoMap;
    }

    /**
     * 给 markSdkFieldValueEntityDto 实体赋值
     *
     * @param markSdkFieldValueEntityDto markSdk的字段上下文具体值
     * @param wfFieldValueEntity
     * @param idToCustomRelateobjvalue 字段上下文与字段具体的关系值
     */
    public void setMarkSdkFieldValueEntityDto(MarkSdkFieldValueEntityDto markSdkFieldValueEntityDto, WfFieldValueEntity wfFieldValueEntity, Map<String, String> idToCustomRelateobjvalue) {
        // Only the value is rewritten; idValues is copied as given. Resolution runs when idValues
        // is non-empty and a display setting exists for this field id. For example, idValues
        // "11,12" on a department field set to show names becomes the two department names joined
        // by a comma. If no id resolves, the original value is kept.
        String value = wfFieldValueEntity.getValue();
        String idValues = wfFieldValueEntity.getIdValues();
        String fieldId = Util.null2String(wfFieldValueEntity.getId());
        if (Util.isNotEmpty(idValues) && idToCustomRelateobjvalue.containsKey(fieldId)) {
            /**
             * idValues为id，需要根据配置查询具体内容
             */
            FormField formFieldInfo = formApiService.getFormFieldById(Util.getLongValue(fieldId), OrgUtil.getCurrentSimpleEmployee());
            String componentKey = Util.null2String(formFieldInfo.getComponentKey());
            String customRelateobjvalue = Util.null2String(idToCustomRelateobjvalue.get(fieldId));
            // Each comma-separated id is resolved on its own, and ids that give empty content are
            // dropped from the joined value.
            String[] ids = idValues.split(",");
            List<String> idValueList = new ArrayList<>();
            for (String id : ids) {
                setIdValueList(idValueList, id, componentKey, customRelateobjvalue, formFieldInfo);
            }
            if (CollectionUtils.isNotEmpty(idValueList)) {
                // 多个情况用逗号拼接
                value = StringUtils.join(idValueList, ",");
            }
        }
        markSdkFieldValueEntityDto.setValue(value);
        markSdkFieldValueEntityDto.setIdValues(idValues);
    }

    /**
     * setMarkSdkFieldValueEntityDto 的逻辑拆分，设置 idValueList 的内容
     *
     * @param idValueList
     * @param id
     * @param componentKey
     * @param customRelateobjvalue
     * @param formFieldInfo
     */
    private void setIdValueList(List<String> idValueList, String id, String componentKey, String customRelateobjvalue, FormField formFieldInfo) {
        // The component key is lowercased because the cases in getNewContent are lowercase, so
        // "Employee" and "employee" resolve the same way.
        String newComponentKey = componentKey.toLowerCase();
        String content = getNewContent(id, newComponentKey, customRelateobjvalue, formFieldInfo);
        if (Util.isNotEmpty(content)) idValueList.add(content);
    }

    /**
     * 根据id,组件key,客户设置值等条件获取具体值
     *
     * @param id
     * @param componentKey
     * @param customRelateobjvalue
     * @param formFieldInfo
     * @return
     */
    public String getNewContent(String id, String componentKey, String customRelateobjvalue, FormField formFieldInfo) {
        /**
         * 获取的值可能是对应的id,实际上需要的是具体名称
         * 组织架构这些
         * 人员，部门，分部，岗位
         */
        logger.info("EbuilderMarkUtil>>>getNewContent>>id={},componentKey={},customRelateobjvalue={},formFieldInfo={}", id, componentKey, customRelateobjvalue, JSONUtil.stringify(formFieldInfo));
        // Returns the empty string for any component key not listed, for an unknown display
        // setting, and for an id that is missing from the cache or the data source.
        String content = "";
        switch (componentKey) {
            case "department":
                // customRelateobjvalue is the configured display setting as an integer. getDataSrc
                // maps it to the department attribute to output; a null enum leaves the content
                // empty.
                MarkDepTypeEnum markDepTypeEnum = MarkDepTypeEnum.getDataSrc(Util.getIntValue(customRelateobjvalue));
                HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                if (Objects.nonNull(departmentComInfo) && Objects.nonNull(markDepTypeEnum)) {
                    switch (markDepTypeEnum) {
                        case DEPT_CODE:
                            content = Util.null2String(departmentComInfo.getCode());
                            break;
                        case DEPT_NAME:
                            content = Util.null2String(departmentComInfo.getName());
                            break;
                        case DEPT_DESC:
                            content = Util.null2String(departmentComInfo.getDescription());
                            break;
                        // The parent id and parent name are returned only when the parent entry's
                        // type is "department"; a parent of any other type gives empty content. A
                        // missing parent is looked up as -1.
                        case DEPT_SUP_DEP_ID:
                            Long parentId = Util.getLongValue(Util.null2String(departmentComInfo.getParent()), -1L);
                            HrmDepartmentComInfo sup = comInfoCache.getCacheById(HrmDepartmentComInfo.class, parentId);
                            if (Objects.nonNull(sup) && "department".equalsIgnoreCase(Util.null2String(sup.getType()))) {
                                content = Util.null2String(parentId);
                            }
                            break;
                        case DEPT_SUP_DEP:
                            Long parent = Util.getLongValue(Util.null2String(departmentComInfo.getParent()), -1L);
                            HrmDepartmentComInfo supDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, parent);
                            if (Objects.nonNull(supDepartmentComInfo) && "department".equalsIgnoreCase(Util.null2String(supDepartmentComInfo.getType()))) {
                                content = Util.null2String(supDepartmentComInfo.getName());
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case "subcompany":
                MarkSubTypeEnum markSubTypeEnum = MarkSubTypeEnum.getDataSrc(Util.getIntValue(customRelateobjvalue));
                // Subcompanies are read from the same department cache class. Unlike the
                // department case, the parent id and parent name are returned without checking the
                // parent's type.
                HrmDepartmentComInfo subComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, id);
                if (Objects.nonNull(subComInfo) && Objects.nonNull(markSubTypeEnum)) {
                    switch (markSubTypeEnum) {
                        case SUBC_CODE:
                            content = Util.null2String(subComInfo.getCode());
                            break;
                        case SUBC_NAME:
                            content = Util.null2String(subComInfo.getName());
                            break;
                        case SUBC_DESC:
                            content = Util.null2String(subComInfo.getDescription());
                            break;
                        case SUBC_SUP_SUBC_ID:
                            content = Util.null2String(subComInfo.getParent());
                            break;
                        case SUBC_SUP_SUBC:
                            Long parent = Util.getLongValue(Util.null2String(subComInfo.getParent()), -1L);
                            HrmDepartmentComInfo supDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, parent);
                            if (Objects.nonNull(supDepartmentComInfo)) {
                                content = Util.null2String(supDepartmentComInfo.getName());
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case "employee":
                MarkHrmTypeEnum markHrmTypeEnum = MarkHrmTypeEnum.getDataSrc(Util.getIntValue(customRelateobjvalue));
                // Most employee attributes come straight from the cache entry. The department,
                // superior and position name cases need a second cache lookup.
                HrmEmployeeComInfo employee = comInfoCache.getCacheById(HrmEmployeeComInfo.class, id);
                if (Objects.nonNull(employee) && Objects.nonNull(markHrmTypeEnum)) {
                    switch (markHrmTypeEnum) {
                        case HRM_CODE:
                            content = Util.null2String(employee.getJob_num());
                            break;
                        case HRM_MAIL:
                            content = Util.null2String(employee.getEmail());
                            break;
                        case HRM_NAME:
                            content = Util.null2String(employee.getUsername());
                            break;
                        case HRM_PHONE:
                            content = Util.null2String(employee.getMobile());
                            break;
                        case HRM_XINGMING:
                            content = Util.null2String(employee.getPinyin());
                            break;
                        case HRM_SEX:
                            content = Util.null2String(employee.getSex());
                            break;
                        case HRM_TELEPHONE:
                            content = Util.null2String(employee.getTelephone());
                            break;
                        case HRM_SUPERIOR_ID:
                            content = Util.null2String(employee.getSuperior());
                            break;
                        case HRM_DEPARTMENT_ID:
                            content = Util.null2String(employee.getDepartment());
                            break;
                        case HRM_DEPARTMENT_NAME:
                            // A null department is looked up as -1, and content stays empty when
                            // the cache has no such entry. The superior and position lookups below
                            // use the same -1 fallback.
                            Long departmentId = Objects.isNull(employee.getDepartment()) ? -1L : employee.getDepartment().longValue();
                            HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, departmentId);
                            if (Objects.nonNull(hrmDepartmentComInfo)) {
                                content = Util.null2String(hrmDepartmentComInfo.getName());
                            }
                            break;
                        case HRM_SUPERIOR_NAME:
                            Long superiorId = Objects.isNull(employee.getSuperior()) ? -1L : employee.getSuperior().longValue();
                            HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, superiorId);
                            if (Objects.nonNull(hrmEmployeeComInfo)) {
                                content = Util.null2String(hrmEmployeeComInfo.getUsername());
                            }
                            break;
                        case HRM_POSITION_NAME:
                            Long positionId = Objects.isNull(employee.getPosition()) ? -1L : employee.getPosition().longValue();
                            HrmPositionComInfo hrmPositionComInfo = comInfoCache.getCacheById(HrmPositionComInfo.class, positionId);
                            if (Objects.nonNull(hrmPositionComInfo)) {
                                content = Util.null2String(hrmPositionComInfo.getName());
                            }
                            break;
                        case HRM_POSITION_ID:
                            content = Util.null2String(employee.getPosition());
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Resolves the id against a custom browser's remote data source. The browser's fields
            // are listed, the field whose id equals customRelateobjvalue gives the column, and the
            // row whose primary key equals the id supplies the text.
            case "relatebrowser":
                //执行这个逻辑的前提是fieldId对应的数据库字段类型是复合框
                WeaUser currentUser = OrgUtil.getCurrentUser();
                String browserType = formFieldInfo.getBrowserType();
                //返回的fields数据
                Map<String, Object> fieldIdTobrowserInfo = new HashMap<>();
                List<MarkBrowserField> fields = new ArrayList<>();
                try {
                    Map<String, Object> browserInfo = remoteCustomBrowserRPCService.getBrowserInfo(browserType, currentUser.getTenantKey());
                    if (MapUtils.isNotEmpty(browserInfo)) {
                        if (browserInfo.containsKey("treeInfo")) {
                            //远程接口造数据
                            String[] s = id.split("_");
                            int nodeIndex = 0;
                            if (s.length > 1) {
                                nodeIndex = Util.getIntValue(s[0]);
                                id = Util.null2String(s[1]);
                            }
                            if (nodeIndex > 0) {
                                List<Map<String, Object>> treeInfo = (List<Map<String, Object>>) Optional.ofNullable(browserInfo.get("treeInfo")).orElse(new ArrayList<>());
                                Map<String, Object> map = Optional.ofNullable(treeInfo.get(nodeIndex - 1)).orElse(new HashMap<>());
                                String vformSourceId = Util.null2String(map.get("sourceId"));
                                String vformGroupId = Util.null2String(map.get("sourceGroup"));
                                logger.info("com.zalmevel.ebuilder.form.mark.service.impl.EbuilderMarkSDKServiceImpl.getSdkMarkFieldEditTable==tree=vformSourceId={},sourceType={},vformGroupId={}", vformSourceId, Util.null2String(map.get("sourceType")), vformGroupId);

                                // Each field id is mapped to its node's settings so that the
                                // matched field's own source is queried later.
                                List<MarkBrowserField> vFields = getFields(map, currentUser, true);
                                for (MarkBrowserField field : vFields) {
                                    fieldIdTobrowserInfo.put(Util.null2String(field.getId()), map);
                                }
                                fields.addAll(vFields);
                            }
                        } else {
                            //远程接口造数据
                            String vformSourceId = Util.null2String(browserInfo.get("sourceId"));
                            String vformGroupId = Util.null2String(browserInfo.get("sourceGroup"));
                            logger.info("com.zalmevel.ebuilder.form.mark.service.impl.EbuilderMarkSDKServiceImpl.getSdkMarkFieldEditTable==browser==vformSourceId={},sourceType={},vformGroupId={}", vformSourceId, Util.null2String(browserInfo.get("sourceType")), vformGroupId);
                            // A non-tree browser has a single source, so every field maps to the
                            // same browser info.
                            fields = getFields(browserInfo, currentUser, false);
                            for (MarkBrowserField field : fields) {
                                fieldIdTobrowserInfo.put(Util.null2String(field.getId()), browserInfo);
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    logger.error("获取关联浏览fields异常", e);
                }
                String fieldName = "";
                Map<String, Object> bInfo = null;
                // If no field id matches the configured value, fieldName stays empty and bInfo
                // stays null. getBrowserDatas then returns an empty map and content stays empty.
                for (MarkBrowserField field : fields) {
                    Long fieldId = field.getId();
                    if (Objects.nonNull(fieldId) && fieldId.equals(Util.getLongValue(customRelateobjvalue))) {
                        //客户自己配置的对应字段名称
                        fieldName = Util.null2String(field.getName());
                        bInfo = (Map<String, Object>) Optional.ofNullable(fieldIdTobrowserInfo.get(Util.null2String(fieldId))).orElse(new HashMap<>());
                        break;
                    }
                }
                // 2.获取数据内容
                Map<String, Object> browserDatas = getBrowserDatas(fields, id, fieldName, bInfo, customRelateobjvalue);
                //list:[{id:1,name:张三}]
                List<Map<String, Object>> list = (List<Map<String, Object>>) Optional.ofNullable(browserDatas.get("list")).orElse(new ArrayList<>());
                if (CollectionUtils.isNotEmpty(list)) {
                    // Only the first returned row is read, and its value is taken under the
                    // matched column name.
                    Map<String, Object> data = list.get(0);
                    content = Util.null2String(data.get(fieldName));
                }
                break;
            // Resolves the id through an ebuilder browser that points at a sub-form.
            // otherProperties must be JSON holding "sformId", the sub-form object id.
            // customRelateobjvalue is the id of the sub-form field whose column supplies the text.
            case "ebuilder":
                //执行这个逻辑的前提是fieldId对应的数据库字段类型是复合框
                List<BrowserEntity> browserEntities = null;
                String otherProperties = formFieldInfo.getOtherProperties();
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject jsonObject = null;
                    try {
                        // A parse error is logged and leaves jsonObject null, so no browser query
                        // runs and content stays empty.
                        jsonObject = JSONObject.parseObject(otherProperties);
                    } catch (Exception e) {
                        logger.error("EbuilderMarkSDKServiceImpl>>>ebuilder", e);
                    }
                    if (Util.isNotEmpty(jsonObject)) {
                        //当前人的员工信息
                        WeaUser weaUser = OrgUtil.getCurrentUser();
                        SimpleEmployee simpleEmployee = OrgUtil.transWeaUser2Employee(weaUser);
                        //主表单id
                        Long formId = formFieldInfo.getFormId();
                        Long currObjId = objDao.getObjIdByFormId(simpleEmployee.getTenantKey(), formId);
                        //选择的子表单
                        Long sObjId = Util.getLongValue(Util.null2String(jsonObject.get("sformId")));
                        //复合框所在字段id
                        String fieldId = Util.null2String(formFieldInfo.getId());
                        //用来获取区域
                        JSONObject formParam = new JSONObject();
                        // The layout and form ids of this field inside its own object go into
                        // formParam, which the browser call receives as a JSON string.
                        Map<String, Object> otherParams = formUtil.getOtherParams(fieldId + "", currObjId);
                        formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
                        formParam.put("formId", Util.null2String(otherParams.get("formId")));
                        formParam.put("module", "ebuilderform");
                        formParam.put("fieldId", fieldId + "");
                        formParam.put("filterItems", new ArrayList());
                        formParam.put("dataDetails", new ArrayList());
                        Map<String, Object> params = new HashMap<>();
                        params.put("formParam", formParam.toJSONString());
                        params.put("objId", sObjId);
                        params.put("user", simpleEmployee);
                        // A single id is queried, and the fromMark flag is passed along with it.
                        List<String> idList = Arrays.asList(new String[]{id});
                        params.put("ids", idList);
                        params.put("fromMark", true);
                        // customRelateobjvalue值为fieldId
                        logger.info("EbuilderMarkUtil>>>>ebuilder>>配置扩展字段id={}", customRelateobjvalue);
                        List fList = Arrays.asList(Util.getLongValue(customRelateobjvalue));
                        List<FormField> column = formFieldAPIService.listFormFieldAndI18n(fList, simpleEmployee);
                        if (CollectionUtils.isNotEmpty(column)) {
                            FormField formField = column.get(0);
                            String markColumnName = Util.null2String(formField.getDataKey());
                            /**
                             *子表单id、自己造的Id、列名
                             */
                            params.put("markColumnName", markColumnName);
                            params.put("markColumnFieldId", formField.getId());
                            logger.info("EbuilderMarkUtil>>>>ebuilder>>配置扩展字段对应列名={}", markColumnName);
                            // Without a column name no browser query is made and content stays
                            // empty.
                            if (Util.isNotEmpty(markColumnName)) {
                                browserEntities = ebuilderBrowserUtil.getBrowserEntities(params);
                            }
                        }
                    }
                    if (CollectionUtils.isNotEmpty(browserEntities)) {
                        BrowserEntity browserEntity = browserEntities.get(0);
                        // Only the first returned entity's content is used.
                        content = Util.null2String(browserEntity.getContent());
                    }
                }
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * 通过字段id,获取字段信息
     *
     * @param fieldId
     * @param simpleEmployee
     * @return
     */
    public WfFormFieldEntity getFormFieldByFieldId(Long fieldId, SimpleEmployee simpleEmployee) {
        // Reads the form field and converts it with ObjHanderUtil.encapsulatedFields into the
        // workflow field entity.
        FormField formField = formApiService.getFormFieldById(fieldId, simpleEmployee);
        return ObjHanderUtil.encapsulatedFields(formField);
    }

    /**
     * 通过字段上下文id获取字段信息
     *
     * @param fieldId
     * @param simpleEmployee
     * @return
     */
    public WfFormFieldEntity getFormFieldByContextId(Long fieldId, SimpleEmployee simpleEmployee) {
        // The context id is passed straight through as a field id.
        return getFormFieldByFieldId(fieldId, simpleEmployee);
    }

    public List<WfFieldValueEntity> getFieldValueByFields(Long formId, List<Long> fields, Map<String, String> idToCustomRelateobjvalue, WeaUser user, Map<String, Object> params) {
        SimpleEmployee employee = OrgUtil.transWeaUser2Employee(user);
        // params must hold a Long under "formDataId"; any other type fails the cast.
        Long formDataId = (Long) params.get("formDataId");
        List formFieldValues = null;
        logger.info("EbuilderMarkUtil>>>getFieldValueByFields>>>fields:" + fields);
        try {
            //获取表单数据的字段id是否对应名称
            FormContext.get(formId).setNeedNewName(true);
            // A non-empty list reads only those fields' details of the record; an empty list reads
            // every detail of the record.
            if (fields.size() > 0) {
                formFieldValues = formApiService.listFormDataDetailByFormDataIdAndFieldIds(formDataId, fields, employee);
            } else {
                FormData formData = formApiService.getFormDataContainsDataDetailsById(formDataId, employee);
                formFieldValues = formData.getDataDetails();
            }
        } catch (Exception e) {
            // Any read failure is logged, and the method then returns an empty list.
            logger.error("getFieldValueByFields==err:", e);
        }
        if (formFieldValues != null) {
            ArrayList<WfFieldValueEntity> fieldValueEntities = new ArrayList<WfFieldValueEntity>();
            for (Object o : formFieldValues) {
                FormDataDetail formFieldValue = (FormDataDetail) o;
                WfFieldValueEntity valueEntity = ObjHanderUtil.encapsulatedFieldValue(formFieldValue);
                // Details that convert to null are skipped, so the result can be shorter than the
                // field list.
                if (valueEntity != null) {
                    fieldValueEntities.add(valueEntity);
                }
            }
            return fieldValueEntities;
        }
        return new ArrayList<>();
    }

    /**
     * 获取编号规则中字段上下文id与对应字段值的映射关系
     *
     * @param targetId
     * @param formId
     * @param formDataId
     * @param simpleEmployee
     * @return
     */
    public Map<String, Object> getMarkFieldContextIdMap(Long targetId, Long formId, Long formDataId, SimpleEmployee simpleEmployee) {
        // Each context id is read with its own one-element field list, and only its first value is
        // kept; ids without a value are left out of markFieldContextIdMap. getMarkFieldInfo reads
        // both result keys back.
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("formDataId", formDataId);
        //Map:key(字段上下文id)--value(id为这个的字段的内容)
        Map<String, WfFieldValueEntity> markFieldContextIdMap = new HashMap<>();
        Map<String, Object> markFieldContext = getMarkFieldContextIdList(targetId, OrgUtil.transSimpleEmployee2WeaUser(simpleEmployee));
        List<String> markFieldContextIdList = (List<String>) Optional.ofNullable(markFieldContext.get("markFieldContextIdList")).orElse(new ArrayList<>());
        Map<String, String> idToCustomRelateobjvalue = (Map<String, String>) Optional.ofNullable(markFieldContext.get("idToCustomRelateobjvalue")).orElse(new HashMap<>());
        if (markFieldContextIdList.size() > 0) {
            for (Iterator<String> it = markFieldContextIdList.iterator(); it.hasNext(); ) {
                List<Long> fields = new ArrayList<>();
                String contextId = it.next();
                fields.add(Util.getLongValue(contextId));
                List<WfFieldValueEntity> contextValueList = getFieldValueByFields(formId, fields, idToCustomRelateobjvalue, OrgUtil.transSimpleEmployee2WeaUser(simpleEmployee), params);
                if (contextValueList.size() > 0) {
                    markFieldContextIdMap.put(contextId, contextValueList.get(0));
                }
            }
        }
        result.put("markFieldContextIdMap", markFieldContextIdMap);
        result.put("idToCustomRelateobjvalue", idToCustomRelateobjvalue);
        return result;
    }

    /**
     * 通过targetId获取编号规则中的字段上下文
     *
     * @param targetId
     * @param user
     * @return
     */
    public Map<String, Object> getMarkFieldContextIdList(Long targetId, WeaUser user) {
        Map<String, Object> result = new HashMap<>();
        //返回用来存储markFieldContextId的列表
        List<String> markFieldContextIdList = new ArrayList<>();
        List<MarkFieldEntity> markFieldEntityList = new ArrayList<>();
        //存储id和customRelateobjvalue的关系，为了后续通用逻辑
        Map<String, String> idToCustomRelateobjvalue = new HashMap<>();
        // When a target has several definitions, only the first one returned supplies the
        // segments.
        List<MarkDefEntity> markDefByFormIdList = ebuilderMarkDao.getMarkDefByTargetId(targetId, user.getTenantKey());
        if (markDefByFormIdList.size() > 0) {
            //默认查询到第一个
            Long markDefId = markDefByFormIdList.get(0).getId();
            markFieldEntityList = ebuilderMarkDao.getMarkFieldByMarkDefId(markDefId, user.getTenantKey());
        }
        if (!CollectionUtils.isEmpty(markFieldEntityList)) {
            // Keeps form-field segments, plus day, month or year segments whose relateObjValue is
            // not "-2"; their relateObjValue values become the context ids. For example, a
            // DATE_YEAR segment on "-2" is dropped, and one on "305" gives context id "305".
            markFieldContextIdList = markFieldEntityList.stream().filter(markFieldEntity -> markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.FORM_FIELD)||((markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.DATE_DAY))&&!"-2".equals(markFieldEntity.getRelateObjValue()))||((markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.DATE_MONTH))&&!"-2".equals(markFieldEntity.getRelateObjValue()))||((markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.DATE_YEAR))&&!"-2".equals(markFieldEntity.getRelateObjValue()))).map(MarkFieldEntity::getRelateObjValue).collect(Collectors.toList());
            // Uses the same filter, limited further to segments that have a display setting. When
            // two segments share a context id, the later one's setting wins.
            idToCustomRelateobjvalue = markFieldEntityList.stream().filter(markFieldEntity -> Util.isNotEmpty(markFieldEntity.getCustomRelateobjvalue()) && (markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.FORM_FIELD)||((markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.DATE_DAY))&&!"-2".equals(markFieldEntity.getRelateObjValue()))||((markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.DATE_MONTH))&&!"-2".equals(markFieldEntity.getRelateObjValue()))||((markFieldEntity.getMarkFieldType().equals(MarkFieldTypeEnum.DATE_YEAR))&&!"-2".equals(markFieldEntity.getRelateObjValue())))).collect(Collectors.toMap(MarkFieldEntity::getRelateObjValue, MarkFieldEntity::getCustomRelateobjvalue, (key1, key2) -> key2));
        }
        result.put("markFieldContextIdList", markFieldContextIdList);
        result.put("idToCustomRelateobjvalue", idToCustomRelateobjvalue);
        return result;
    }

    /**
     * @description:  通过objId获取第一个编号设置的编号字段id--多编号的情况下只取第一个编号，因此不再使用
     * @return: java.lang.String
     */
    @Deprecated
    public String getMarkField(Long objId, SimpleEmployee simpleEmployee) {
        // Reads only the object's first setting. With no settings, the field id of an empty
        // setting is converted instead.
        EbuilderMarkSet ebuilderMarkSet = new EbuilderMarkSet();
        List<EbuilderMarkSet> ebuilderMarkSetInfo = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, simpleEmployee.getTenantKey());
        if (ebuilderMarkSetInfo.size() > 0) {
            ebuilderMarkSet = ebuilderMarkSetInfo.get(0);
        }
        String markFieldId = Util.null2String(ebuilderMarkSet.getMarkFieldId());
        return markFieldId;
    }

    /**
     * @description:  通过objId获取所有编号设置的编号字段id
     * @return: java.util.List
     */
    public List<Long> getMarkFieldList(Long objId, SimpleEmployee simpleEmployee) {
        // Lists the field ids of all settings, enabled or not, in the order the DAO returns them.
        List<EbuilderMarkSet> ebuilderMarkSetInfoList = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, simpleEmployee.getTenantKey());
        List<Long> markFields = ebuilderMarkSetInfoList.stream().map(EbuilderMarkSet::getMarkFieldId).collect(Collectors.toList());
        return markFields;
    }

    /**
     * @description:  通过objId获取编号设置列表
     * @return: java.util.List
     */
    public List<EbuilderMarkSet> getEbuilderMarkSetList(Long objId, SimpleEmployee simpleEmployee) {
        return getEbuilderMarkSetList(objId,simpleEmployee,false);
    }

    /**
     * 根据配置中心映射进行赋值
     *
     * @param objId          业务对象id
     * @param simpleEmployee 对象
     * @param isUse          是否使用（编号开关打开为使用）
     * @return 返回结果
     */
    public List<EbuilderMarkSet> getEbuilderMarkSetList(Long objId, SimpleEmployee simpleEmployee,boolean isUse) {
        // A null DAO result becomes an empty list. Each setting's use is replaced by the
        // config-center value when one exists for its id. With isUse true, only settings whose
        // resulting use is 1 remain; for example, use 1 on the setting but 0 in the config map is
        // filtered out.
        List<EbuilderMarkSet> ebuilderMarkSetInfoList = Optional.ofNullable(ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, simpleEmployee.getTenantKey())).orElse(new ArrayList<>());
        Map<Long, Integer> markSetConfigMap = getMarkSetConfigMap(objId, simpleEmployee);
        ebuilderMarkSetInfoList.forEach(e -> {
            Long id = e.getId();
            if (markSetConfigMap.containsKey(id)) {
                Integer use = markSetConfigMap.get(id);
                e.setUse(use);
            }
        });
        if (isUse){
            ebuilderMarkSetInfoList = ebuilderMarkSetInfoList.stream().filter(f-> Util.isNotEmpty(f.getUse())&& f.getUse() ==1 ).collect(Collectors.toList());
        }
        return ebuilderMarkSetInfoList;
    }

    /**
     * @description:  获取已开启的编号字段id
     * @return: java.util.List
     */
    public List<Long> getEbuilderMarkFields(Long objId, SimpleEmployee simpleEmployee) {
        // Returns the mark field ids of settings that are enabled after the config override; an
        // object without settings gives an empty list.
        List<Long> fieldIds = new ArrayList<>();
        List<EbuilderMarkSet> markSets = getEbuilderMarkSetList(objId, simpleEmployee);
        if (Util.isNotEmpty(markSets)) {
            // A set with a null use and no config override is treated as not enabled.
            fieldIds = markSets.stream().filter(n -> Objects.nonNull(n.getUse()) && n.getUse() == 1).map(EbuilderMarkSet::getMarkFieldId).collect(Collectors.toList());
        }
        return fieldIds;
    }

    /**
     * 通过targetId获取serialNum的字段对应字段id以及字段名称
     *
     * @param objId
     * @param simpleEmployee
     * @return
     */
    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, SimpleEmployee simpleEmployee) {
        // Each shorter overload fills in defaults and delegates: replaceMark false, markFieldId
        // null, generateOrRelaceMark false, verifyEncodingCondition true and fileSequenceId null.
        return getMarkFieldInfo(objId, formDataId, false, simpleEmployee);
    }

    /**
     * 通过targetId获取serialNum的字段对应字段id以及字段名称
     *
     * @param objId
     * @param formDataId
     * @param replaceMark    true---表示更新代表重新生成、false---没有修改代表生成编号
     * @param simpleEmployee
     * @return
     */
    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, Boolean replaceMark, SimpleEmployee simpleEmployee) {
        return getMarkFieldInfo(objId, formDataId, replaceMark, null, simpleEmployee);
    }

    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, SimpleEmployee simpleEmployee) {
        return getMarkFieldInfo(objId, formDataId, replaceMark, markFieldId, false, simpleEmployee);
    }

    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, Boolean generateOrRelaceMark, SimpleEmployee simpleEmployee) {
        return getMarkFieldInfo(objId, formDataId, replaceMark, markFieldId, generateOrRelaceMark, true, simpleEmployee);
    }

    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, Boolean generateOrRelaceMark, boolean verifyEncodingCondition, SimpleEmployee simpleEmployee) {
        return getMarkFieldInfo(objId, formDataId, replaceMark, markFieldId, generateOrRelaceMark, verifyEncodingCondition, null, simpleEmployee);
    }


    /**
     * This variant takes a file sequence id and keeps condition checking on.
     */
    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, Boolean generateOrRelaceMark, Integer fileSequenceId, SimpleEmployee simpleEmployee) {
        return getMarkFieldInfo(objId, formDataId, replaceMark, markFieldId, generateOrRelaceMark, true, fileSequenceId, simpleEmployee);
    }


    /**
     * 注意：
     * 举例：
     * replaceMark 为 true
     * markFieldId 为空(如果传了对应字段会单独处理对应更新代码字段以及字段名称)
     * generateOrRelaceMark 为 false
     * fileSequenceId 和 simpleEmployee 正常传参
     * 返回结果： 会获取所有开启开关的编号字段
     *
     * @param objId
     * @param formDataId
     * @param replaceMark
     * @param markFieldId
     * @param generateOrRelaceMark
     * @param verifyEncodingCondition
     * @param fileSequenceId
     * @param simpleEmployee
     * @return
     */
    public List<EbuilderGenerateMarkInfo> getMarkFieldInfo(Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, Boolean generateOrRelaceMark, boolean verifyEncodingCondition, Integer fileSequenceId, SimpleEmployee simpleEmployee) {
        // Produces one entry per mark field that passes the checks. Each entry holds the table,
        // column, generated number, field id and storage flag that updateDataMarkContent uses
        // later.
        List<EbuilderGenerateMarkInfo> eBGenerateMarkInfoList = new ArrayList<>();
        logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>start>>>objId:" + objId + " formDataId:" + formDataId);
        // Loads all settings with the config override already applied to use; disabled settings
        // are still in this list.
        List<EbuilderMarkSet> ebuilderMarkSetList = getEbuilderMarkSetList(objId, simpleEmployee);
        List<Long> markFieldList = ebuilderMarkSetList.stream().map(EbuilderMarkSet::getMarkFieldId).collect(Collectors.toList());
        // No settings means no numbers, so an empty list is returned before any storage lookup.
        if (CollectionUtils.isEmpty(markFieldList)) {
            logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>编号字段为空,无法生成编号!!!!!!!:");
            return eBGenerateMarkInfoList;
        }
        // Physical objects use their own table and take column names from fieldsIdToNameMap. Other
        // objects use ebdf_data with a column named after the field's number.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>isPhysical:" + isPhysical + " objId:" + objId);
        // The object row must exist; its form id drives the column lookup and the context-value
        // lookup.
        Obj obj = objDao.selectByPrimaryKey(objId, simpleEmployee.getTenantKey());
        Long formId = Util.getLongValue(obj.getFormId());
        logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>isPhysical:" + isPhysical + " formId:" + formId);
        //数据库存的字段id和字段名映射关系
        Map<String, String> fieldsIdToNameMap = Optional.ofNullable(physicalTableUtil.getFieldsIdToNameMap(formId, simpleEmployee)).orElse(new HashMap<>());
        //查询出来的结果id和列名的映射关系
        Map<Long, Field> fieldInfoMapByIds = Optional.ofNullable(fieldDao.getFieldInfoMapByIds(markFieldList, new ArrayList<>(), simpleEmployee.getTenantKey())).orElse(new HashMap<>());

        /**
         * 中心使用关系：
         * 如果目标配置中心不存在，设置 使用 为空，取字段信息默认值
         * 如果目标配置中心存在，(1) 编号开关为0  直接跳出该字段遍历       (2) 编号开关为 1  需要设置 使用属性 为1
         */
        Map<Long, Integer> markSetConfigMap = getMarkSetConfigMap(objId, simpleEmployee);
        // Records mark fields already handled, so each field gets at most one number per call. A
        // field is claimed only after its setting passes the condition, switch and replace checks,
        // so a setting that was skipped does not block a later one on the same field.
        Set<Long> processedMarkFields = Collections.newSetFromMap(new ConcurrentHashMap<>());

        //生成编号逻辑
        ebuilderMarkSetList.forEach(ebuilderMarkSet -> {
            Long id = ebuilderMarkSet.getId();
            Integer use = ebuilderMarkSet.getUse();
            Long setMarkField = ebuilderMarkSet.getMarkFieldId();

            // 按需验证编号条件
            if (verifyEncodingCondition) {
                // A setting whose condition query finds no matching row is skipped before any
                // switch is read.
                if (!validateAndGenerateCode(objId, formDataId, simpleEmployee, obj, ebuilderMarkSet)) {
                    return;
                }
            }

            if (markSetConfigMap.containsKey(id)) {
                use = markSetConfigMap.get(id);
            }
            // Only an explicit 0 skips the setting; a null use still generates here.
            if (Objects.nonNull(use) && 0 == use) {
                return;
            }
            // In replace mode without a file sequence id, a setting needs content-change or
            // empty-update turned on. If markFieldId is given, it must also be that setting's
            // field. With a file sequence id these checks are bypassed.
            if (replaceMark && Util.isEmpty(fileSequenceId)) {
                if (!"1".equals(Util.null2String(ebuilderMarkSet.getContentChange())) && !Util.equalsIgnoreCase(Util.null2String(ebuilderMarkSet.getCodeEmptyUpdate()), "1")) {
                    return;
                }
                logger.info("getMarkFieldInfo>>>markFieldId={},setMarkField={}", markFieldId, setMarkField);
                if (Util.isNotEmpty(markFieldId) && !Util.equals(setMarkField, markFieldId)) {
                    return;
                }
            }
            // For example, when two settings on field 88 both pass, only the first in list order
            // produces an entry.
            if (!processedMarkFields.add(setMarkField)) {
                logger.info("当前编号字段:{},已经执行过了不会继续重复执行!!!", setMarkField);
                return;
            }

            // 执行逻辑
            EbuilderGenerateMarkInfo ebuilderGenerateMarkInfo = new EbuilderGenerateMarkInfo();
            String mark = "";
            String fieldName = "";
            String tableName = "";
            String markField = Util.null2String(ebuilderMarkSet.getMarkFieldId());
            Long targetId = ebuilderMarkSet.getTargetId();
            logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>markField:" + markField + " targetId:" + targetId);
            // For example, a non-physical field with number 7 gets column field_7 in ebdf_data. A
            // physical field missing from the name map gets an empty column name, which
            // updateDataMarkContent skips.
            if (isPhysical) {
                tableName = obj.getTableName();
                fieldName = Util.null2String(fieldsIdToNameMap.get(markField));
            } else {
                tableName = "ebdf_data";
                Field field = fieldInfoMapByIds.get(ebuilderMarkSet.getMarkFieldId());
                if (Objects.nonNull(field)) {
                    fieldName = "field_" + field.getNumber();
                }
            }
            logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>markField:" + markField + " fieldName:" + fieldName + " tableName:" + tableName);
            EbuilderGenerateMarkBaseInfo ebuilderGenerateMarkBaseInfo = new EbuilderGenerateMarkBaseInfo();
            ebuilderGenerateMarkBaseInfo.setObjId(objId);
            ebuilderGenerateMarkBaseInfo.setTargetId(targetId);
            ebuilderGenerateMarkBaseInfo.setCreator(simpleEmployee.getEmployeeId());
            ebuilderGenerateMarkBaseInfo.setSimpleEmployee(simpleEmployee);
            // Context values are loaded per setting because each setting has its own target id and
            // rule.
            Map<String, Object> markFieldContextMap = getMarkFieldContextIdMap(targetId, formId, formDataId, simpleEmployee);
            Map<String, WfFieldValueEntity> markFieldContextIdMap = (Map<String, WfFieldValueEntity>) Optional.ofNullable(markFieldContextMap.get("markFieldContextIdMap")).orElse(new HashMap<>());
            Map<String, String> idToCustomRelateobjvalue = (Map<String, String>) Optional.ofNullable(markFieldContextMap.get("idToCustomRelateobjvalue")).orElse(new HashMap<>());
            ebuilderGenerateMarkBaseInfo.setMarkFieldContextIdMap(markFieldContextIdMap);
            ebuilderGenerateMarkBaseInfo.setIdToCustomRelateobjvalue(idToCustomRelateobjvalue);
            // contentChange carries the caller's replace mode, while trueContentChange below
            // carries the setting's own content-change switch; generateMark reads both.
            ebuilderGenerateMarkBaseInfo.setContentChange(replaceMark);
            ebuilderGenerateMarkBaseInfo.setFormDataId(formDataId);
            ebuilderGenerateMarkBaseInfo.setGenerateOrRelaceMark(generateOrRelaceMark);
            ebuilderGenerateMarkBaseInfo.setFileSequenceId(fileSequenceId);
            // Empty-update is on when the setting's flag is "1", compared without regard to case.
            ebuilderGenerateMarkBaseInfo.setCodeEmptyUpdate(Util.equalsIgnoreCase(Util.null2String(ebuilderMarkSet.getCodeEmptyUpdate()), "1"));
            ebuilderGenerateMarkBaseInfo.setFormId(Util.getLongValue(obj.getFormId()));
            ebuilderGenerateMarkBaseInfo.setMarkFieldId(setMarkField);
            // 新增标志位--表示是明确更新时更新
            ebuilderGenerateMarkBaseInfo.setTrueContentChange(Util.equals(ebuilderMarkSet.getContentChange(), "1"));
            //生成编号
            mark = generateMark(ebuilderGenerateMarkBaseInfo);
            logger.info("EbuilderMarkUtil>>>getMarkFieldInfo>>>targetId={},markField={},mark={}", targetId, markField, mark);
            ebuilderGenerateMarkInfo.setTableName(tableName);
            ebuilderGenerateMarkInfo.setFieldName(fieldName);
            ebuilderGenerateMarkInfo.setMark(mark);
            ebuilderGenerateMarkInfo.setFieldId(Util.getLongValue(markField));
            ebuilderGenerateMarkInfo.setPhysical(isPhysical);
            // Entries with an empty number are still returned; updateDataMarkContent skips them
            // when saving.
            eBGenerateMarkInfoList.add(ebuilderGenerateMarkInfo);
        });
        return eBGenerateMarkInfoList;
    }

    /**
     * 根据id获取条件sql
     *
     * @param obj
     * @param conditionTreeDto
     * @param employee
     * @return
     */
    public String getConditionSql(Obj obj, ConditionTreeDto conditionTreeDto, SimpleEmployee employee) {
        // Returns the empty string when the object or the condition tree is missing, or when any
        // builder call fails.
        String conditionsSql = "";
        if (Util.isEmpty(obj) || Util.isEmpty(conditionTreeDto)) {
            return conditionsSql;
        }
        Long objId = obj.getId();
        boolean isPhysicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        try {
            String tenantKey = employee.getTenantKey();
            Long employeeId = employee.getEmployeeId();
            // Tenant info is set for the condition builders and cleared afterwards, also when a
            // builder throws.
            UserUtils.buildTenantInfo(tenantKey, employeeId);
            // Physical objects use the physical builder. Other objects use the shared builder with
            // the object's info map from remoteQueryUtil.
            if (isPhysicalTable) {
                conditionsSql = physicalEbuilderConditionBuilder.getConditionSql(employee, objId, conditionTreeDto);
            } else {
                Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", objId);
                conditionsSql = shareEbuilderConditionBuilder.getConditionSql(tenantKey, null, "", objId, objInfosMap, conditionTreeDto);
            }
        } catch (Exception e) {
            logger.error("getConditionSql err:", e);
        } finally {
            UserUtils.remoteTenantInfo(true, true, false);
        }
        return conditionsSql;
    }

    /**
     * 根据控制参验证数据，符合条件生成编号
     *
     * @param objId          业务对象id
     * @param formDataId     表单数据id
     * @param simpleEmployee 员工对象信息
     * @param obj            业务对象，表名相关信息
     * @param ebuilderMarkSet 编号信息
     * @return
     */
    private boolean validateAndGenerateCode(Long objId, Long formDataId, SimpleEmployee simpleEmployee, Obj obj, EbuilderMarkSet ebuilderMarkSet) {
        // Returns true when no condition is set, when the condition JSON is an empty object, or
        // when the built query finds this record; it returns false only when the query returns no
        // rows. Failures inside the try are logged and the setting passes. The JSON parse in the
        // if test runs outside the try, so malformed JSON throws to the caller.
        String conditionStr = ebuilderMarkSet.getConditionData();
        //为空，即全部更新编号、
        if (Util.isNotEmpty(conditionStr) && Util.isNotEmpty(JSONObject.parseObject(conditionStr).getInnerMap())) {
            //根据控制参验证数据，符合条件生成编号
            try {
                Map configMap = JSONUtil.parse(conditionStr, Map.class);
                ConditionTreeDto conditionTreeDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(configMap);
                String conditionSqlStr = getConditionSql(obj, conditionTreeDto, simpleEmployee);
                boolean isPhysicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
                StringBuilder dbSql = new StringBuilder();
                StringBuilder conditionSql = new StringBuilder();
                // The builder's SQL gets an "and " prefix only when it is non-empty; for example,
                // "f_3 = 1" becomes "and f_3 = 1".
                conditionSql.append(Util.isEmpty(conditionSqlStr) ? conditionSqlStr : "and " + conditionSqlStr);
                // Physical tables match their id column against formDataId; ebdf_data matches
                // form_data_id, object id and tenant. Example: "select id, form_data_id from
                // ebdf_data where 1=1 and f_3 = 1 and form_data_id=55 and obj_id=9 and
                // tenant_key='t1'".
                if (isPhysicalTable) {
                    String tableName = Util.null2String(obj.getTableName());
                    dbSql.append("select form_table_data.id, form_table_data.form_data_id ");
                    dbSql.append(" from ").append(tableName);
                    dbSql.append(" form_table_data ");
                    dbSql.append(" where 1=1 ");
                    conditionSql.append(" and form_table_data.id=").append(formDataId);
                    conditionSql.append(" and form_table_data.tenant_key='").append(simpleEmployee.getTenantKey()).append("'");
                } else {
                    dbSql.append("select id, form_data_id from ebdf_data where 1=1 ");
                    conditionSql.append(" and form_data_id=").append(formDataId);
                    conditionSql.append(" and obj_id=").append(objId);
                    conditionSql.append(" and tenant_key='").append(simpleEmployee.getTenantKey()).append("'");
                }
                logger.info("validateAndGenerateCode>>sql={}", dbSql.toString() + conditionSql.toString());
                // A null DAO result counts as no rows, so the setting fails its condition.
                List<Map<String, Object>> datas = Optional.ofNullable(dataDao.executeSelectSql(dbSql.toString() + conditionSql.toString())).orElse(new ArrayList<>());
                if (Util.isEmpty(datas)) {
                    return false;
                }
            } catch (Exception e) {
                logger.error("validateAndGenerateCode>>error:{}", e);
            }
        }
        logger.info("validateAndGenerateCode>>>满足条件");
        return true;
    }

    /**
     * 根据控制参验证数据，符合条件生成编号
     *
     * @param objId          业务对象id
     * @param formDataId     表单数据id
     * @param simpleEmployee 员工对象信息
     * @param obj            业务对象，表名相关信息
     * @param conditionStr   配置的条件
     * @return
     */
    public boolean validateAndGenerateCode(Long objId, Long formDataId, SimpleEmployee simpleEmployee, Obj obj, String conditionStr) {
        // Wraps a raw condition string in a temporary setting so callers without a setting can run
        // the same check.
        EbuilderMarkSet ebuilderMarkSet = new EbuilderMarkSet();
        ebuilderMarkSet.setConditionData(conditionStr);
        return validateAndGenerateCode(objId, formDataId, simpleEmployee, obj, ebuilderMarkSet);
    }

    /**
     * 获取业务对象相关的新配置： 字段未保存，只保存了配置
     *
     * @param objId 业务对象id
     * @return {@link List<JSONObject>}
     */
    public List<JSONObject> getFieldsConfigByObjId(Long objId, SimpleEmployee simpleEmployee) {
        // Each layout's layoutDetail text is parsed as JSON, in the order the layout service
        // returns the layouts.
        List<JSONObject> fieldsConfigList = new ArrayList<>();
        //获取表单字段布局数据
        Long formId = objDao.getFormIdById(objId, simpleEmployee.getTenantKey());
        List<FieldLayout> fieldLayoutList = fieldLayoutService.getFieldLayoutListByFormId(formId);
        Iterator<FieldLayout> fieldLayoutIterator = fieldLayoutList.iterator();
        while (fieldLayoutIterator.hasNext()) {
            FieldLayout fieldLayout = fieldLayoutIterator.next();
            String layoutDetail = fieldLayout.getLayoutDetail();
            fieldsConfigList.add(JSONObject.parseObject(layoutDetail));
        }
        return fieldsConfigList;
    }

    /**
     * 检查编号是否被使用
     *
     * @param objId 业务对象id
     * @return boolean
     */
    public boolean checkMarkIsUseByObjId(Long objId, SimpleEmployee simpleEmployee) {
        // True when at least one setting is enabled after the config override and at least one
        // mark field of any setting still exists as a form field. The two checks are independent,
        // so the enabled setting and the existing field need not be the same one.
        Map<Long, Integer> markSetConfigMap = getMarkSetConfigMap(objId, simpleEmployee);
        List<EbuilderMarkSet> ebuilderMarkSetInfoList = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, simpleEmployee.getTenantKey());
        List<Long> markFieldIds = new ArrayList<>();
        List<Boolean> useList = new ArrayList<>();
        ebuilderMarkSetInfoList.forEach(ebuilderMarkSet -> {
            Long id = ebuilderMarkSet.getId();
            // A missing field id is queried as -1.
            Long markFieldId = Util.getLongValue(Util.null2String(ebuilderMarkSet.getMarkFieldId()), -1L);
            markFieldIds.add(markFieldId);
            Integer use = ebuilderMarkSet.getUse();
            boolean enable = Objects.nonNull(use) && 1 == use;
            if (markSetConfigMap.containsKey(id)) {
                // A config row overrides the setting's own use; a null config value counts as
                // disabled.
                enable = Util.isNotEmpty(markSetConfigMap.get(id)) && 1 == markSetConfigMap.get(id);
            }
            if (enable) {
                useList.add(enable);
            }
        });
        List<FormField> formFields = Optional.ofNullable(formApiService.listFormFieldByIds(markFieldIds, simpleEmployee)).orElse(new ArrayList<>());
        return formFields.size() > 0 && useList.size() > 0;
    }

    /**
     * 检查编号是否被使用并开启了内容变更或空时更新
     *
     * @param objId 业务对象id
     * @return boolean
     */
    public boolean checkMarkIsUseAndOpenContentChange(Long objId, SimpleEmployee simpleEmployee) {
        // True when any setting is enabled after the config override and has content-change or
        // empty-update turned on ("1").
        Map<Long, Integer> markSetConfigMap = getMarkSetConfigMap(objId, simpleEmployee);
        List<EbuilderMarkSet> ebuilderMarkSetInfoList = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, simpleEmployee.getTenantKey());
        List<Boolean> useList = new ArrayList<>();
        ebuilderMarkSetInfoList.forEach(ebuilderMarkSet -> {
            Long id = ebuilderMarkSet.getId();
            Integer use = ebuilderMarkSet.getUse();
            boolean enable = Objects.nonNull(use) && 1 == use;
            if (markSetConfigMap.containsKey(id)) {
                enable = Util.isNotEmpty(markSetConfigMap.get(id)) && 1 == markSetConfigMap.get(id);
            }
            //内容变更更新编号开关
            String contentChange = Util.null2String(ebuilderMarkSet.getContentChange());
            //编号为空时自动更新编号开关
            String codeEmptyUpdate = Util.null2String(ebuilderMarkSet.getCodeEmptyUpdate());
            if (enable && ("1".equals(contentChange) || Util.equals(codeEmptyUpdate, "1"))) {
                useList.add(enable);
            }
        });
        return useList.size() > 0;
    }


    /**
     * 根据参数获取配置中心数据：使用编号定义 id与开关 作为映射关系
     * @param objId 参数
     * @param user 对象
     *
     * */
    public Map<Long,Integer> getMarkSetConfigMap(Long objId, SimpleEmployee user) {
        // Keys are belongId values, which callers match against mark setting ids. opened is parsed
        // as an int, with 0 when it is missing or cannot be parsed. Rows without a belongId are
        // dropped. Collectors.toMap has no merge function here, so two rows with the same belongId
        // for one object and tenant throw IllegalStateException.
        QueryWrapper<EbuilderTpaMarkSetConfig> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(EbuilderTpaMarkSetConfig::getObjId, objId)
                .eq(EbuilderTpaMarkSetConfig::getTenantKey, user.getTenantKey());
        List<EbuilderTpaMarkSetConfig> ebuilderTpaMarkSetConfigs = ebuilderTpaMarkDao.selectList(queryWrapper);
        Map<Long, Integer> markSetConfigMap = ebuilderTpaMarkSetConfigs.stream().filter(e-> com.zalmevel.ebuilder.common.util.Util.isNotEmpty(e.getBelongId())).collect(Collectors.toMap(e->e.getBelongId(), e-> Util.getIntValue(Util.null2String(e.getOpened()), 0)));
        return markSetConfigMap;
    }


    /**
     * 查询配置中心已安装的业务系统管理员自定义开关开启数据
     * @param targetId 参数
     * @param user 对象
     *
     * */
    public Map<Long,Integer> getCusMarkOpenConfig(Long targetId, SimpleEmployee user) {
        // Keyed by row id; packMarkDef uses it to override each definition's use. No rows give an
        // empty map, and duplicate ids make toMap throw IllegalStateException.
        List<EbuilderCusMarkOpen> cusMarkOpenList = ebuilderTpaMarkDao.getCusMarkOpenList(targetId, user.getTenantKey());
        if (CollectionUtils.isEmpty(cusMarkOpenList)) return new HashMap<>();
        Map<Long, Integer> CusMarkOpenMap = cusMarkOpenList.stream().collect(Collectors.toMap(e->e.getId(), e-> Util.getIntValue(Util.null2String(e.getOpened()), 0)));

        return CusMarkOpenMap;
    }

    /**
     * 将生成的编号插入表
     *
     * @param dataId         数据Id
     * @param objId          系统管理id
     * @param formDataId     表单数据Id
     * @param simpleEmployee 员工
     * @return
     */
    public boolean updateDataMark(Long dataId, Long objId, Long formDataId, SimpleEmployee simpleEmployee) {
        // Saves with replaceMark false and no field filter, and computes the numbers here.
        return updateDataMark(dataId, objId, formDataId, false, null, null, simpleEmployee);
    }


    /**
     * 将生成的编号插入表
     *
     * @param dataId            数据Id
     * @param objId             系统管理id
     * @param formDataId        表单数据Id
     * @param markFieldInfoList 编号字段相关信息
     * @param simpleEmployee    员工信息
     * @return
     */
    public boolean updateDataMark(Long dataId, Long objId, Long formDataId, List<EbuilderGenerateMarkInfo> markFieldInfoList, SimpleEmployee simpleEmployee) {
        // Saves a precomputed list; if the list is empty, the numbers are computed here instead.
        return updateDataMark(dataId, objId, formDataId, false, null, markFieldInfoList, simpleEmployee);
    }

    /**
     * Returns true when at least one number was written into the detail data.
     */
    public boolean updateDataMark(Long dataId, Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, List<EbuilderGenerateMarkInfo> markFieldInfoList, SimpleEmployee simpleEmployee) {
        Map<String, String> contents = updateDataMarkContent(dataId, objId, formDataId, replaceMark, markFieldId, markFieldInfoList, simpleEmployee);
        return Util.isNotEmpty(contents);
    }

    /**
     * 返回更新后的FieldId对应值
     *
     * @param dataId            数据Id
     * @param objId             系统管理id
     * @param formDataId        表单数据Id
     * @param markFieldInfoList 编号字段相关信息
     * @param simpleEmployee    员工信息
     * @return
     */
    public Map<String, String> updateDataMarkContent(Long dataId, Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, List<EbuilderGenerateMarkInfo> markFieldInfoList, SimpleEmployee simpleEmployee) {
        // When no precomputed list is passed, numbers are generated now. A generation error gives
        // an empty list, so nothing is written.
        Map<String, String> markContents = Maps.newHashMap();
        if (Util.isEmpty(markFieldInfoList)) {
            markFieldInfoList = getGenerateMarkInfos(objId, formDataId, replaceMark, markFieldId, simpleEmployee);
        }
        FormDataDto formDataDto = new FormDataDto();
        formDataDto.setDataId(formDataId);
        List<FormDataDetailDto> dataDetails = new ArrayList<>();
        StringBuffer updateSql = new StringBuffer();
        Boolean hasAdd = false;
        Boolean isPhysical = false;
        for (EbuilderGenerateMarkInfo markFieldInfo : markFieldInfoList) {
            // Entries missing a number, column, table or field id are skipped and do not appear in
            // the returned map.
            if (Objects.isNull(markFieldInfo) || Util.isEmpty(markFieldInfo.getMark())
                    || Util.isEmpty(markFieldInfo.getFieldName()) || Util.isEmpty(markFieldInfo.getTableName())
                    || Util.isEmpty(markFieldInfo.getFieldId())) {
                continue;
            }
            Long fieldId = markFieldInfo.getFieldId();
            String markContent = markFieldInfo.getMark();
            FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
            formDataDetailDto.setFieldId(fieldId);
            formDataDetailDto.setContent(markContent);
            // 存储和FieldId对应的更新数据
            markContents.put(Util.null2String(fieldId), markContent);
            dataDetails.add(formDataDetailDto);
            logger.info("准备同步ebdf_data!!!!");
            // The flag of the last kept entry decides whether the SQL update runs; lists built by
            // getMarkFieldInfo give every entry the same flag.
            isPhysical = markFieldInfo.getPhysical();
            if (!isPhysical) {
                // The first non-physical entry opens "update <table> set", and each entry then
                // appends "column = 'number',". For example, two numbers give "update ebdf_data
                // set field_3 = 'A-001',field_5 = 'B-7',", and O'Neil is written as 'O''Neil'.
                if (!hasAdd) {
                    updateSql.append("update ").append(markFieldInfo.getTableName()).append(" set ");
                }
                hasAdd = true;
                if (Util.isNotEmpty(markFieldInfo.getFieldName()) && Util.isNotEmpty(markFieldInfo.getMark())) {
                    // 编号中的单引号需转义
                    updateSql.append(markFieldInfo.getFieldName() + " = ").append("'" + markFieldInfo.getMark().replace("'", "''") + "'").append(",");
                }
            }
        }
        formDataDto.setDataDetails(dataDetails);
        // Detail data are saved through the form service for both storage kinds, even when no
        // entry was kept.
        dataFieldUtil.saveFieldData(objId, formDataDto, simpleEmployee, false);
        if (!isPhysical && updateSql.length() > 0) {
            // The trailing comma is removed before the WHERE clause is added.
            updateSql = new StringBuffer(updateSql.substring(0, updateSql.length() - 1));
            if (Util.isNotEmpty(dataId)) {
                updateSql.append(" where id = ").append(dataId);
            } else {
                // Without a data id the clause matches no row, so only the detail save above takes
                // effect.
                updateSql.append(" where 1=2 ");
                logger.info("dataId 为空!!!!,无法更新编号!!!");
            }
            // Example result: "update ebdf_data set field_3 = 'A-001' where id = 77 and tenant_key
            // = 't1'".
            if (Util.isNotEmpty(simpleEmployee.getTenantKey())) {
                updateSql.append(" and tenant_key = ").append("'").append(simpleEmployee.getTenantKey()).append("'");
            }
            logger.info("DataServiceImpl>>>updateSql=" + updateSql.toString());
            dataDao.executeUpdateSql(updateSql.toString());
            logger.info("同步结束ebdf_data!!!!");
        }
        return markContents;
    }

    @NotNull
    public List<EbuilderGenerateMarkInfo> getGenerateMarkInfos(Long objId, Long formDataId, Boolean replaceMark, Long markFieldId, SimpleEmployee simpleEmployee) {
        // Never returns null: any error from getMarkFieldInfo is logged and becomes an empty list.
        List<EbuilderGenerateMarkInfo> markFieldInfoList = null;
        try {
            markFieldInfoList = Optional.ofNullable(getMarkFieldInfo(objId, formDataId, replaceMark, markFieldId, simpleEmployee)).orElse(new ArrayList<>());
        } catch (Exception e) {
            logger.error("获取编号信息异常!!", e);
            markFieldInfoList = new ArrayList<>();
        }
        return markFieldInfoList;
    }


    /**
     * 获取编号字段的相关配置（是否只读）
     *
     * @param objId          系统管理id
     * @param dataId         数据id   type为2的时候，是requestId_nodeId
     * @param param          其他相关信息
     * @param simpleEmployee 员工信息
     * @return {@link Map}<{@link String}, {@link Map}<{@link String}, {@link Object}>>
     */
    public Map<String, Map<String, Object>> getCustomConfig(Long objId, String dataId, Map<String, Object> param, SimpleEmployee simpleEmployee) {
        // For type "2", the part of dataId before the first underscore is the data id used to find
        // a linked flow; for example, "77_3" looks up data 77. A flow counts as linked when its
        // request id is not "0".
        String type = Util.null2String(param.get("type"));
        Boolean relateApproval = false;
        List<String> workflowIdList = new ArrayList<>();
        try {
            if ("2".equals(type)) {
                Map<String, String> flowInfoByDataId = getFlowInfoByDataId(dataId, simpleEmployee);
                if (!"0".equals(Util.null2String(flowInfoByDataId.get("requestId")))) {
                    relateApproval = true;
                    workflowIdList.add(Util.null2String(flowInfoByDataId.get("workflowId")));
                }
            }
        } catch (Exception e) {
            logger.error("ebuilderFlowForFormService.checkRelateApproval >>异常", e);
        }
        Map<String, Map<String, Object>> customConfig = new HashMap<>();
        //增加判断是否是外部分发
        boolean isExtDist = distributeUtil.isExtDist(param);
        logger.info("EbuilderMarkUtil>>getCustomConfig>>relateApproval={},isExtDist={}", relateApproval, isExtDist);
        if (relateApproval && !isExtDist) {
            //关联流程时使用流程的编号配置
            customConfig = getFlowCustomConfig(objId, relateApproval, workflowIdList, customConfig, simpleEmployee);
        } else {
            //多编号逻辑
            List<EbuilderMarkSet> ebuilderMarkSetInfoList = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, simpleEmployee.getTenantKey());
            Map<String, Map<String, Object>> finalCustomConfig = new HashMap<>();
            Map<Long, Integer> markSetConfigMap = getMarkSetConfigMap(objId, simpleEmployee);
            ebuilderMarkSetInfoList.forEach(e1 -> {
                Long id = e1.getId();
                Map<String, Object> map = new HashMap<>();
                // A null use counts as 0, and the config-center value replaces it when present.
                // Only use 1 with forbidEdit "1" marks the field, giving for example {"88":
                // {"isReadOnly": true}}.
                Integer use = Objects.isNull(e1.getUse()) ? 0 : e1.getUse();
                if (markSetConfigMap.containsKey(id)) {
                    use = markSetConfigMap.get(id);
                }
                String markFieldId = Util.null2String(e1.getMarkFieldId());
                logger.info("EbuilderMarkUtil>>getCustomConfig>>markFieldId={},use={}", markFieldId, use);
                boolean isEdit = 1 == use && "1".equals(Util.null2String(e1.getForbidEdit()));
                if (isEdit && Util.isNotEmpty(markFieldId)) {
                    map.put("isReadOnly", isEdit);
                    finalCustomConfig.put(markFieldId, map);
                }
            });
            customConfig.putAll(finalCustomConfig);
        }
        return customConfig;
    }

    /**
     * Changes and returns the map that was passed in. Uses the first definition of the first
     * workflow id; workflowSeqAlone defaults to 1 when the workflow has no definition.
     */
    public Map<String, Map<String, Object>> getFlowCustomConfig(Long objId, Boolean relateApproval, List<String> workflowIdList, Map<String, Map<String, Object>> customConfig, SimpleEmployee simpleEmployee) {
        if (!relateApproval) {
            return customConfig;
        } else {
            if (CollectionUtils.isNotEmpty(workflowIdList)) {
                try {
                    Map<String, Map<String, Object>> fieldmap = new HashMap<>();
                    Long workflowId = Util.getLongValue(workflowIdList.get(0), -1L);
                    List<MarkDefEntity> markDefByWorkflowId = markDefDao.getMarkDefByWorkflowId(workflowId, simpleEmployee.getTenantKey());
                    int workflowSeqAlone = 1;
                    if (markDefByWorkflowId.size() > 0) {
                        final MarkDefEntity markDefEntity = markDefByWorkflowId.get(0);
                        workflowSeqAlone = markDefEntity.getWorkflowSeqAlone();
                    }
                    // With workflowSeqAlone 0, the definitions are read again by the object's
                    // form, and the definition's context id itself becomes the field key.
                    if (workflowSeqAlone == 0) {
                        Long formId = objDao.getFormIdById(objId, simpleEmployee.getTenantKey());
                        markDefByWorkflowId = markDefDao.getMarkDefByFormId(formId, simpleEmployee.getTenantKey());
                    }
                    if (markDefByWorkflowId.size() > 0) {
                        Map<String, Object> map = new HashMap<>();
                        final MarkDefEntity markDefEntity = markDefByWorkflowId.get(0);
                        long contextId = markDefEntity.getContextId();
                        // A negative context id leaves the map unchanged.
                        if (contextId < 0) {
                            return customConfig;
                        }
                        String fieldKey = "";
                        if (workflowSeqAlone == 0) {
                            fieldKey = Util.null2String(contextId);
                        } else {
                            // Otherwise the context id is resolved through the object's app to a
                            // context field, and that field's fieldKey is used; if there is no
                            // such field, the map is left unchanged.
                            Long appId = objDao.getappIdById(simpleEmployee.getTenantKey(), objId);
                            WfpContextFieldEntity contextInfo = flowForFormRPCService.getContextField(appId, contextId, simpleEmployee);
                            if (Objects.isNull(contextInfo)) {
                                return customConfig;
                            }
                            fieldKey = Util.null2String(contextInfo.getFieldKey());
                        }
                        // Only a definition in use (1) adds the read-only flag. Any exception is
                        // logged and the map is returned as it was.
                        if (markDefEntity.getUse() == 1) {
                            map.put("isReadOnly", true);
                            fieldmap.put(fieldKey, map);
                            customConfig.putAll(fieldmap);
                            return customConfig;
                        }
                    }
                } catch (Exception e) {
                    logger.error("布局,获取flow相关编号字段是否只读getFlowCustomConfig异常!!", e);
                }
                return customConfig;
            } else {
                return customConfig;
            }
        }

    }

    /**
     * 获取字段选项（用于值转换）
     *
     * @param fieldId
     * @param user
     * @param isDelete 是否移除开关关闭(0关闭 1打开)
     * @return
     */
    public List<WfFieldOptionEntity> getFieldOptions(long fieldId, WeaUser user, Integer isDelete) {
        // Returns an empty list for non-positive ids. Only each option's id and name are copied.
        // On an exception, it returns whatever was collected before it.
        logger.info("xyz===getFieldOptions入参：fieldId：" + fieldId + ",userId:" + user.getUserId() + ",租户key：" + user.getTenantKey());
        ArrayList<WfFieldOptionEntity> res = new ArrayList<WfFieldOptionEntity>();
        try {
            if (fieldId > 0) {
                FormField field = formApiService.getFormFieldById(fieldId, OrgUtil.transWeaUser2Employee(user));
                Long formId = field.getFormId();
                List<FieldOption> fieldOptions = formApiService.listFieldOptionByFieldIdAndFormId(fieldId, formId, isDelete, OrgUtil.transWeaUser2Employee(user));
                if (fieldOptions != null && fieldOptions.size() > 0) {
                    logger.info("xyz--查询到fieldOptions：" + fieldOptions.size());
                    for (FieldOption fieldOption : fieldOptions) {
                        WfFieldOptionEntity optionEntity = new WfFieldOptionEntity();
                        optionEntity.setId(fieldOption.getId());
                        optionEntity.setName(fieldOption.getName());
                        res.add(optionEntity);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("err", e);
        }
        logger.info("getFieldOptions出参：res" + res.size());
        return res;
    }

    /**
     * Passes the form id and employee straight to the flow RPC service and returns its answer.
     */
    public boolean getAssociatedApproval(SimpleEmployee user, Long formId) {
        return ebuilderFlowForFormService.getAssociatedApproval(user, formId);
    }

    /**
     * For example, "12_3" and "12" both resolve to data id 12; an id that cannot be parsed becomes
     * -1.
     */
    private Map<String, String> getFlowInfoByDataId(String dataId, SimpleEmployee user) {
        // 检查当前数据是否已生成对应的流程
        Long newDataId = -1L;
        if (dataId.contains("_")) {
            newDataId = Util.getLongValue(dataId.split("_")[0], -1L);
        } else {
            newDataId = Util.getLongValue(dataId, -1L);
        }
        // The storage kind of the data id decides which DAO reads the flow id and status.
        boolean isPhysicalTableByDataId = physicalTableUtil.checkIsPhysicalTableByDataId(newDataId);
        Map<String, String> map = null;
        if (isPhysicalTableByDataId) {
            map = physicalTableDataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), newDataId);
        } else {
            map = dataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), newDataId);
        }
        // A missing map or an empty request id becomes requestId and workflowId "0", which
        // getCustomConfig reads as no linked flow.
        if (Objects.isNull(map) || com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(map.get("requestId"))) {
            map = new HashMap<>();
            map.put("requestId", "0");
            map.put("workflowId", "0");
        }
        return map;
    }

    /**
     * Lists a remote data source's fields as MarkBrowserField beans and marks the primary key; an
     * empty browserInfo returns an empty list.
     */
    public List<MarkBrowserField> getFields(final Map<String, Object> browserInfo, WeaUser user, boolean isTree) {
        if (MapUtils.isEmpty(browserInfo)) {
            return new ArrayList<>();
        }
        // 2.获取列表
        String vformSourceId = Util.null2String(browserInfo.get("sourceId"));//浏览按钮关联的表id
        // SourceType.valueOf throws IllegalArgumentException for an unknown or empty type name.
        SourceType sourceType = SourceType.valueOf(Util.null2String(browserInfo.get("sourceType")));//表的类型
        String vformGroupId = Util.null2String(browserInfo.get("sourceGroup"));//关联的分组

        List<MarkBrowserField> fields = new ArrayList<>();
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setSourceId(vformSourceId);
        fieldQuery.setSourceType(sourceType);
        fieldQuery.setGroupId(vformGroupId);
        fieldQuery.setDetailGroup(true);
        fieldQuery.setNeedChild(true);
        fieldQuery.setFilter(false);
        fieldQuery.setCustomParam(ThirdPartyBaseUtil.getEBFrontParams(fieldQuery.getCustomParam()));
        //dtp：动态-目前需要
        DynamicParamDto dynamicParams = fieldQuery.getDynamicParamDto();
        if (Util.isEmpty(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
            fieldQuery.setDynamicParamDto(dynamicParams);
        }
        // The tenant, the user and the eteams id from UserUtils go into the dynamic params of the
        // remote call.
        dynamicParams.setTenantKey(user.getTenantKey());
        dynamicParams.setUserId(user.getUserId());//默认当前人,无实际意义
        dynamicParams.setEteamsId(UserUtils.getEteamsId());
        List<Map<String, Object>> fieldsResponse = new ArrayList<>();

        try {
            // A failing remote call is logged and leaves an empty response, which gives an empty
            // field list.
            fieldsResponse = dataSetService.getFields(fieldQuery);
        } catch (Exception e) {
            logger.error("远程接口获取字段异常", e);
        }
        if (CollectionUtils.isEmpty(fieldsResponse)) {
            logger.info("远程接口获取字段异常");
        }

        for (Map<String, Object> res : fieldsResponse) {
            List<Map<String, Object>> fieldMaps = (List<Map<String, Object>>) res.get("fields");
            fieldMaps.forEach(e -> {
                String config;
                // Each field's config is stored back as a JSON string, taken from "config" or,
                // failing that, from "fieldConfig".
                if (e.containsKey("config")) {
                    config = JSONObject.toJSONString(e.get("config"));
                } else {
                    config = JSONObject.toJSONString(e.get("fieldConfig"));
                }
                e.put("config", config);
                List<Map<String, Object>> subFields = (List<Map<String, Object>>) e.get("fields");
                if (Util.isNotEmpty(subFields)) {
                    for (Map<String, Object> subField : subFields) {
                        if (e.containsKey("config")) {
                            config = JSONObject.toJSONString(Util.emptyOr(subField.get("config"), Collections.emptyMap()));
                        } else {
                            config = JSONObject.toJSONString(Util.emptyOr(subField.get("fieldConfig"), Collections.emptyMap()));
                        }
                        subField.put("config", config);
                        // Sub-field ids that are not whole integers are replaced by the int hash
                        // code of their text; for example, "code" becomes "code".hashCode().
                        if (!numberPat.matcher(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(subField.get("id"))).find()) {
                            String id = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(subField.get("id"));
                            subField.put("id", id.hashCode());
                        }
                    }
                }
            });
            if (Util.isNotEmpty(fieldMaps)) {
                // For top-level fields only the first id is tested. If it is not an integer, every
                // field's id in the list is replaced by its text's hash code, which keeps the ids
                // numeric for the Long id of MarkBrowserField.
                if (!numberPat.matcher(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(fieldMaps.get(0).get("id"))).find()) {
                    fieldMaps.forEach(e -> {
                        String id = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(e.get("id"));
                        e.put("id", id.hashCode());
                    });
                }
            }
            fields.addAll(BaseEntityUtil.batchConvertMapToBean(fieldMaps, MarkBrowserField.class));
        }

        // 3.设置是否主键
        Long pkFieldId = -1L;
        String pkFieldName = "";
        if (isTree) {
            // Tree browsers give the primary key by field id in "primaryField". Other browsers
            // flag it in fieldInfo with isPrimaryKeyBool "true", and the first flagged entry's
            // fieldName is matched without regard to case.
            pkFieldId = Util.getLongValue(Util.null2String(browserInfo.get("primaryField")));
        } else {
            // 获取主键字段的 fieldName
            List<Map<String, Object>> fieldInfo = Optional.ofNullable((List<Map<String, Object>>) browserInfo.get("fieldInfo")).orElse(new ArrayList<>());
            List<Map<String, Object>> primaryKeyList = fieldInfo.stream().filter(f -> Boolean.parseBoolean(Util.null2String(f.get("isPrimaryKeyBool")))).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(primaryKeyList)) {
                Map<String, Object> primaryKeyMap = primaryKeyList.get(0);
                pkFieldName = Util.null2String(primaryKeyMap.get("fieldName"));
            }
        }
        for (MarkBrowserField field : fields) {
            // A missing multi-select flag defaults to false.
            if (field.getMultiSelect() == null) {
                field.setMultiSelect(false);
            }
            if (isTree) {
                field.setMainPrimaryKey(pkFieldId.equals(field.getId()));
            } else {
                field.setMainPrimaryKey(pkFieldName.equalsIgnoreCase(field.getName()));
            }
        }
        return fields;
    }

    /**
     * Fills a missing component key from the field type for String, Date, Select, Employee and
     * Number. An existing key of String, Date or Number is rewritten to the matching ComponentType
     * name, and all other keys stay as they are.
     */
    public void completeFieldComponentKey(List<MarkBrowserField> fields) {
        for (MarkBrowserField field : fields) {
            if (Util.isEmpty(field.getComponentKey())) {
                if ("String".equals(field.getType())) {
                    field.setComponentKey(ComponentType.Text.toString());
                }
                if ("Date".equals(field.getType())) {
                    field.setComponentKey(ComponentType.DateComponent.toString());
                }
                if ("Select".equals(field.getType())) {
                    field.setComponentKey(ComponentType.Select.toString());
                }
                if ("Employee".equals(field.getType())) {
                    field.setComponentKey(ComponentType.Employee.toString());
                }
                if ("Number".equals(field.getType())) {
                    field.setComponentKey(ComponentType.NumberComponent.toString());
                }
            } else {
                if ("String".equals(field.getComponentKey())) {
                    field.setComponentKey(ComponentType.Text.toString());
                }
                if ("Date".equals(field.getComponentKey())) {
                    field.setComponentKey(ComponentType.DateComponent.toString());
                }
                if ("Number".equals(field.getComponentKey())) {
                    field.setComponentKey(ComponentType.NumberComponent.toString());
                }
            }
        }
    }

    /**
     * Queries the source for the row whose primary key equals id, selecting only the fieldName
     * column. Missing browser settings or no primary-key field give an empty map.
     */
    public Map<String, Object> getBrowserDatas(final List<MarkBrowserField> fields, String id, final String fieldName, Map<String, Object> browserInfo, String customRelateobjvalue) {
        if (MapUtils.isEmpty(browserInfo)) {
            return new HashMap<>();
        }
        MarkBrowserField mainPrimaryField = null;
        for (MarkBrowserField field : fields) {
            if (field.isMainPrimaryKey()) {
                mainPrimaryField = field;
                break;
            }
        }
        if (Objects.isNull(mainPrimaryField)) {
            return new HashMap<>();
        }
        String vformSourceId = Util.null2String(browserInfo.get("sourceId"));//浏览按钮关联的表id
        SourceType sourceType = SourceType.valueOf(Util.null2String(browserInfo.get("sourceType")));//表的类型
        String vformGroupId = Util.null2String(browserInfo.get("sourceGroup"));//关联的分组
        String vformAppId = Util.null2String(browserInfo.get("appId"));//appId
        List<QueryFieldDto> queryFields = new ArrayList<>();
        QueryFieldDto queryFieldDto = new QueryFieldDto(vformSourceId, fieldName);
        queryFieldDto.setMainField(true);
        queryFields.add(queryFieldDto);

        // 按主键等于id查询
        com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto parentCondition = new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto();
        // The condition tree is a parent node keyed "-1" holding one eq condition on the primary
        // field with value id; the child's key is the configured field id.
        com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto condition = new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto();
        parentCondition.setKey("-1");
        parentCondition.setRelationship("1");
        parentCondition.setIsParent(true);
        condition.setKey(Util.null2String(customRelateobjvalue));
        condition.setRelationship("1");
        condition.setIsParent(false);
        condition.setObjId(vformSourceId);
        condition.setConditionId(mainPrimaryField.getName());
        condition.setFieldName(mainPrimaryField.getName());
        condition.setConditionType(mainPrimaryField.getType());
        condition.setCompareType("eq");
        condition.setConditionValue(id);
        List<com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto> conditionList = new ArrayList<>();
        conditionList.add(condition);
        parentCondition.setConditionList(conditionList);

        QueryDto queryDto = new QueryDto();
        queryDto.setQueryFields(queryFields);
        //不需要排序
        queryDto.setOrderFields(new ArrayList<>());
        if (Util.isEmpty(parentCondition)) {
            parentCondition = new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto();
        }
        queryDto.setConditionTrees(parentCondition);
        queryDto.setConditions(Collections.emptyList());
        // Requests page 1 with up to 10 rows and no sorting; getNewContent reads only the first
        // row.
        queryDto.setPageNo(1);
        queryDto.setPageSize(10);
        queryDto.setDataList();
        queryDto.setGroupId(vformGroupId);
        queryDto.setTableId(vformSourceId);
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(vformAppId));
        VformUtil.checkDetailTableField(queryDto);
        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        ebuilderDataConfig.put("dataSetup", dataSetup);
        ebuilderDataConfig.put("type", sourceType);
        // Permission ALL is set both in the data config and on the query itself.
        dataSetup.put("dataPermission", "ALL");
        queryDto.setPermissionType("ALL");
        queryDto.setEbuilderDataConfig(ebuilderDataConfig);
        // The tenant and user come from the current request's employee.
        SimpleEmployee user = OrgUtil.getCurrentSimpleEmployee();
        //dtp：动态-目前需要
        DynamicParamDto dynamicParams = queryDto.getDynamicParams();
        if (Util.isEmpty(dynamicParams)) {
            dynamicParams = new DynamicParamDto();
            queryDto.setDynamicParams(dynamicParams);
        }
        dynamicParams.setTenantKey(user.getTenantKey());
        dynamicParams.setUserId(user.getEmployeeId());//默认当前人,无实际意义
        dynamicParams.setEteamsId(UserUtils.getEteamsId());
        Map<String, Object> originDatas = null;
        try {
            // Errors are logged together with the query and give an empty map.
            originDatas = dataSetService.getListDatas(sourceType, queryDto);
        } catch (Exception e) {
            logger.error("数据源查询异常。queryDto={}", JSONObject.toJSONString(queryDto), e);
            originDatas = new HashMap<>();
        }
        if (Util.isEmpty(originDatas) && logger.isInfoEnabled()) {
            logger.info("数据源查询返回空。queryDto={}", JSONObject.toJSONString(queryDto));
        }
        return originDatas;
    }

    /**
     * markObjId is used as the workflow id here; in generateMark it holds the target id. Returns
     * null when there are no definitions, or when none matches the entity's definition id and none
     * is in use.
     */
    public MarkDefEntity packMarkDef(MarkInfoEntity markInfoEntity, WeaUser user, long creator) {
        MarkDefEntity markDefEntity = new MarkDefEntity();
        Long workflowId = markInfoEntity.getMarkObjId();
        List<MarkDefEntity> allMarkDefEntityList = workflowSeqAloneUtils.getAllMultiMarkDefListByWorkflowId(workflowId, user);
        if (allMarkDefEntityList.size() <= 0) {
            markDefEntity = null;
            return markDefEntity;
        }
        // 用自定义开关覆盖编号规则的使用状态
        Map<Long, Integer> markSetConfigMap = getCusMarkOpenConfig(workflowId, OrgUtil.transWeaUser2Employee(user));
        // Switches from the config center replace each definition's use before one is selected.
        allMarkDefEntityList.forEach(e -> {
            Long id = e.getId();
            if (markSetConfigMap.containsKey(id)) {
                e.setUse(markSetConfigMap.get(id));
            }
        });
        // A definition whose id matches the entity's mark definition id comes first; otherwise the
        // first definition in use is taken. The chosen definition gets its field segments loaded
        // before it is returned.
        Optional<MarkDefEntity> firstMarkDefEntity = allMarkDefEntityList.stream().filter(item -> item.getId() == markInfoEntity.getMarkDefId()).findFirst();
        if (firstMarkDefEntity.isPresent()) {
            markDefEntity = firstMarkDefEntity.get();
            List<MarkFieldEntity> markFieldEntityList = markFieldUtils.getMarkFieldEntityList(markDefEntity.getId(), workflowId, user);
            markDefEntity.setMarkFieldEntityList(markFieldEntityList);
            return markDefEntity;
        }
        List<MarkDefEntity> isUseDefList = allMarkDefEntityList.stream().filter(markDefEntity1 -> markDefEntity1.getUse() == 1).collect(Collectors.toList());
        if (isUseDefList.size() > 0) {
            markDefEntity = isUseDefList.get(0);
            List<MarkFieldEntity> markFieldEntityList = markFieldUtils.getMarkFieldEntityList(markDefEntity.getId(), workflowId, user);
            markDefEntity.setMarkFieldEntityList(markFieldEntityList);
            return markDefEntity;
        } else {
            markDefEntity = null;
            return markDefEntity;
        }
    }

    /**
     * 获取编号内容并插入表
     *
     * @param dataId      数据Id
     * @param objId       系统管理id
     * @param formDataId  表单数据Id
     * @param simpleEmployee
     * @return
     */
    public boolean replaceMark(Long dataId, Long objId, Long formDataId, SimpleEmployee simpleEmployee) {
        // Regenerates in replace mode across all eligible settings and saves the results.
        return updateDataMark(dataId, objId, formDataId, true, null, null, simpleEmployee);
    }

    /**
     * 根据字段id生成并插入表
     *
     * @param dataId         数据Id
     * @param objId          系统管理id
     * @param formDataId     表单数据Id
     * @param markFieldId    编号字段Id
     * @param simpleEmployee
     * @return
     */
    public boolean replaceMark(Long dataId, Long objId, Long formDataId, Long markFieldId, SimpleEmployee simpleEmployee) {
        // Does the same, limited to the setting whose mark field is markFieldId.
        return updateDataMark(dataId, objId, formDataId, true, markFieldId, null, simpleEmployee);
    }

    /**
     * 根据字段重新生成编号（不更新表，不一定是唯一的编号）
     *
     * @param dataId
     * @param objId
     * @param formDataId
     * @param markFieldId
     * @param simpleEmployee
     * @return
     */
    public Map<String, Object> generateOrRelaceMark(Long dataId, Long objId, Long formDataId, Long markFieldId, SimpleEmployee simpleEmployee) {
        // Delegates with no file sequence id and with condition checking on.
        return generateOrRelaceMark(dataId, objId, formDataId, markFieldId, null, simpleEmployee);
    }

    /**
     * 根据字段重新生成编号（不更新表，不一定是唯一的编号）
     *
     * @param dataId         dataId
     * @param objId          objId
     * @param formDataId     formDataId
     * @param markFieldId    markFieldId
     * @param fileSequenceId fileSequenceId
     * @param simpleEmployee simpleEmployee
     */
    public Map<String, Object> generateOrRelaceMark(Long dataId, Long objId, Long formDataId, Long markFieldId, Integer fileSequenceId, SimpleEmployee simpleEmployee) {
        return generateOrRelaceMark(dataId, objId, formDataId, markFieldId, fileSequenceId, true, simpleEmployee);
    }

    /**
     * 根据字段重新生成编号（不更新表，不一定是唯一的编号）
     *
     * @param dataId
     * @param objId
     * @param formDataId
     * @param markFieldId
     * @param fileSequenceId                文号id
     * @param verifyEncodingCondition       是否验证编号条件-该字段为true是为生成编号的时候避免不满足条件重新生成编号
     * @param simpleEmployee
     * @return
     */
    public Map<String, Object> generateOrRelaceMark(Long dataId, Long objId, Long formDataId, Long markFieldId, Integer fileSequenceId, boolean verifyEncodingCondition, SimpleEmployee simpleEmployee) {
        // Runs in replace mode with generateOrRelaceMark on, so generateMark takes the SDK
        // generate-or-replace path. Only the first resulting entry is returned as a map, and
        // nothing is saved. dataId is only logged. An error or no eligible setting gives an empty
        // map.
        logger.info("generateOrRelaceMark>>dataId={},formDataId={},markFieldId={}", dataId, formDataId, markFieldId);
        List<EbuilderGenerateMarkInfo> markFieldInfoList = null;
        try {
            markFieldInfoList = Optional.ofNullable(getMarkFieldInfo(objId, formDataId, true, markFieldId, true, verifyEncodingCondition, fileSequenceId, simpleEmployee)).orElse(new ArrayList<>());
        } catch (Exception e) {
            logger.error("generateOrRelaceMark异常!!", e);
            markFieldInfoList = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(markFieldInfoList)) {
            return new HashMap<>();
        }
        EbuilderGenerateMarkInfo ebuilderGenerateMarkInfo = markFieldInfoList.get(0);
        return JSONUtil.convertBeanToMap(ebuilderGenerateMarkInfo);
    }

    /**
     * 根据字段获取编号（不更新表）
     *
     * @param dataId
     * @param objId
     * @param formDataId
     * @param markFieldId
     * @param simpleEmployee
     * @return
     */
    public Map<String, Object> getMarkStr(Long dataId, Long objId, Long formDataId, Long markFieldId, SimpleEmployee simpleEmployee) {
        // Condition checking stays on in this overload.
        return getMarkStr(dataId, objId, formDataId, markFieldId, true, simpleEmployee);
    }

    /**
     * 根据字段获取编号（不更新表）
     *
     * @param dataId
     * @param objId
     * @param formDataId
     * @param markFieldId
     * @param verifyEncodingCondition 是否验证编号条件-该字段为true是为生成编号的时候避免不满足条件重新生成编号
     * @param simpleEmployee
     * @return
     */
    public Map<String, Object> getMarkStr(Long dataId, Long objId, Long formDataId, Long markFieldId, boolean verifyEncodingCondition, SimpleEmployee simpleEmployee) {
        // Runs with replaceMark false, so the plain SDK generate path is used and settings are not
        // narrowed by markFieldId or by the content-change switches. The first entry is returned
        // as a map without saving.
        logger.info("generateOrRelaceMark>>dataId={},formDataId={},markFieldId={}", dataId, formDataId, markFieldId);
        List<EbuilderGenerateMarkInfo> markFieldInfoList = null;
        try {
            markFieldInfoList = Optional.ofNullable(getMarkFieldInfo(objId, formDataId, false, markFieldId, false, verifyEncodingCondition, simpleEmployee)).orElse(new ArrayList<>());
        } catch (Exception e) {
            logger.error("generateOrRelaceMark异常!!", e);
            markFieldInfoList = new ArrayList<>();
        }
        if (CollectionUtils.isEmpty(markFieldInfoList)) {
            return new HashMap<>();
        }
        EbuilderGenerateMarkInfo ebuilderGenerateMarkInfo = markFieldInfoList.get(0);
        return JSONUtil.convertBeanToMap(ebuilderGenerateMarkInfo);
    }

    /**
     * 获取字段选项（用于编号条件）
     *
     * @param fieldId fieldId
     * @param user    user
     * @param isDelete 是否移除开关关闭(0关闭 1打开)
     * @return
     */
    public List<FieldOption> getFormFieldOptions(long fieldId, SimpleEmployee user, Integer isDelete) {
        // Returns null, not an empty list, for non-positive ids or on error;
        // dealSelectMarkFieldValueDto handles that through CollectionUtils.isEmpty.
        List<FieldOption> fieldOptions = null;
        try {
            if (fieldId > 0) {
                FormField field = formApiService.getFormFieldById(fieldId, user);
                Long formId = field.getFormId();
                fieldOptions = formApiService.listFieldOptionByFieldIdAndFormId(fieldId, formId, isDelete, user);
            }
        } catch (Exception e) {
            logger.error("err", e);
        }
        return fieldOptions;
    }


    /**
     * Copies matching properties, then maps remarks. A map supplies "nameAlias" as text and
     * "nameAliasLabelId" as the label id, and is synced through syncMultilangsetValue; any other
     * non-empty value is used as text. For example, {"nameAlias":"Contract
     * No","nameAliasLabelId":"301"} gives remarks "Contract No" and label 301.
     */
    public void convertMrkSetDataFormat(MarkSetMultilingual multilingual, EbuilderMarkSet ebuilderMarkSet) {
        if (Util.isNotEmpty(multilingual)) {
            BeanUtils.copyProperties(multilingual, ebuilderMarkSet);
            if (multilingual.getRemarks() instanceof Map) {
                Map<String, Object> remarks = (Map<String, Object>) multilingual.getRemarks();
                ebuilderMarkSet.setRemarks(Util.null2String(remarks.get("nameAlias")));
                ebuilderMarkSet.setRemarksLabelid(Util.getLongValue(Util.null2String(remarks.get("nameAliasLabelId"))));
                syncMultilangsetValue(remarks);
            } else {
                if (Util.isNotEmpty(multilingual.getRemarks())) {
                    ebuilderMarkSet.setRemarks(Util.null2String(multilingual.getRemarks()));
                }
            }
        }
    }

    /**
     * Copies the setting into the view object, then replaces its remarks with the multilingual
     * form from handleMultilingualProperty.
     */
    public String handleMultiLangSetForMarkSetMultilingual(EbuilderMarkSetVO markSetVO, EbuilderMarkSet ebuilderMarkSet, SimpleEmployee employee) {
        String name = "";
        if (Util.isNotEmpty(ebuilderMarkSet)) {
            BeanUtils.copyProperties(ebuilderMarkSet, markSetVO);
            markSetVO.setRemarks(handleMultilingualProperty(ebuilderMarkSet.getRemarks(), ebuilderMarkSet.getRemarksLabelid(), employee));
        }
        return name;
    }

    /**
     * A label id that is not null, not empty and not -1 returns the packed multilingual map from
     * packingMultilangsetMap; otherwise the plain text is returned. For example, label -1 with
     * "Contract No" returns "Contract No".
     */
    public Object handleMultilingualProperty(String propertyValue, Long labelId, SimpleEmployee employee) {
        if (Util.isNotEmpty(labelId) && labelId != -1) {
            return packingMultilangsetMap(propertyValue, labelId, employee);
        } else {
            return Util.null2String(propertyValue);
        }
    }
}

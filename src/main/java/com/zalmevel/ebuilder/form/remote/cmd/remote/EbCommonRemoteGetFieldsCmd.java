/*
 * Builds the list of field descriptors (ModuleField) for one form object and caches it per object.
 * Public callers enter through a chain of getFields overloads that fill in the current user,
 * tenant and language, pack everything into a QueryFieldDto, and check a per-object cache before
 * falling back to getDBFields. getDBFields resolves the object and branches early for sub-forms,
 * virtual forms and approval objects. Otherwise it loads main-table and optional child-table
 * fields and then enriches each one: labels, config JSON, options, browser parameters, encryption
 * and mark flags, combo-select packaging, and removal of Ebuilder fields that point at vform
 * objects.
 */
package com.zalmevel.ebuilder.form.remote.cmd.remote;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.security.json.JSON;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.field.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.approval.enums.ApprovalField;
import com.zalmevel.ebuilder.form.common.entity.approval.enums.ApprovalType;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.impl.SwitchFieldServiceImpl;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Spring singleton; its only state is the injected collaborators, so one instance serves
 * concurrent callers and keeps no per-call data.
 */
@Component
@AopClass
public class EbCommonRemoteGetFieldsCmd {

    /**
     * 业务日志
     */
    private static final Logger logger = LoggerFactory.getLogger(EbCommonRemoteGetFieldsCmd.class);

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private FieldService fieldService;

    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private ClassficationHelper classficationHelper;

    /**
     * Picks the named filter-default implementation; getDBFields uses it to adjust the raw field
     * rows before they are attached to fields.
     */
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;

    /**
     * Named custom-browser implementation, used only to resolve "bcw" relate-browser types after
     * the main field loop.
     */
    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    @Autowired
    private CustomBrowserService customBrowserService;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    /**
     * Holds the finished field lists, keyed first by object id and then by a per-call index
     * string; see getFields(QueryFieldDto).
     */
    @Autowired
    private EbCache ebCache;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private SwitchFieldServiceImpl switchFieldService;

    @Autowired
    @Qualifier("ebuilderform_FormFieldManageService")
    private FormFieldManageService ebuilderFormFieldManageService;

    /**
     * Shortest entry point: uses formatType "0", no child-table fields and the current user's
     * context, so combo-select packaging (formatType "1") is skipped.
     */
    public List<ModuleField> getFields(String module, Long mainId) {
        return getFields(module, mainId, "0");
    }

    public List<ModuleField> getFields(String module, Long objId, String formatType) {
        return getFields(module, objId, formatType, false);
    }

    public List<ModuleField> getFields(String module, Long objId, String formatType, Boolean needChild) {
        return getFields(module, objId, formatType, needChild, null);
    }

    /**
     * Resolves tenant, employee and language from the current user context, so it must run on a
     * thread where that context is set. When it is set, the employee id is parsed to a Long before
     * the language lookup.
     */
    public List<ModuleField> getFields(String module, Long objId, String formatType, Boolean needChild, PublicFieldDto publicFieldDto) {
        String tenantKey = UserUtils.getCurrentTenantKey();
        Long employeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        int languageid = I18nLanguageUtil.getLangId(employeeId);
        List<ModuleField> fields = getFields(module, objId, formatType, needChild, employeeId, tenantKey, languageid,publicFieldDto);
        return fields;
    }

    /**
     * Copies every argument into a QueryFieldDto so that caching and loading work from one object;
     * extraComponentKeys is left at the DTO's own default.
     */
    public List<ModuleField> getFields(String module, Long objId, String formatType, Boolean needChild, Long employeeId, String tenantKey, int languageid, PublicFieldDto publicFieldDto) {
        QueryFieldDto queryFieldDto = new QueryFieldDto();
        queryFieldDto.setObjId(objId);
        queryFieldDto.setFormatType(formatType);
        queryFieldDto.setNeedChild(needChild);
        queryFieldDto.setEmployeeId(employeeId);
        queryFieldDto.setTenantKey(tenantKey);
        queryFieldDto.setLanguageid(languageid);
        queryFieldDto.setPublicFieldDto(publicFieldDto);
        queryFieldDto.setModule(module);
        return getFields(queryFieldDto);
    }

    /**
     * Cache-aside lookup: the bucket is chosen by objId and the entry by an index string built
     * from formatType, needChild, tenant, language, module, publicFieldDto and extraComponentKeys.
     * Two calls that differ in any of these get separate entries.
     */
    public List<ModuleField> getFields(QueryFieldDto queryFieldDto) {
        Long objId = queryFieldDto.getObjId();
        String formatType = queryFieldDto.getFormatType();
        Boolean needChild = queryFieldDto.getNeedChild();
        Long employeeId = queryFieldDto.getEmployeeId();
        // A missing employee id becomes -1 so that the language lookup below has a value to work
        // with.
        employeeId = Util.emptyOr(employeeId, -1L);
        String tenantKey = queryFieldDto.getTenantKey();
        Integer languageid = queryFieldDto.getLanguageid();
        PublicFieldDto publicFieldDto = queryFieldDto.getPublicFieldDto();
        // A language id passed in explicitly wins; only an empty one is looked up from the
        // employee.
        if (Util.isEmpty(languageid)) {
            languageid = I18nLanguageUtil.getLangId(employeeId);
        }
        String module = queryFieldDto.getModule();
        Set<String> extraComponentKeys = queryFieldDto.getExtraComponentKeys();

        List<ModuleField> fields;
        String cacheIndex = CacheKeyPrefixEnum.getIndex(false, "getFields:", objId, formatType, needChild, tenantKey, languageid,module,publicFieldDto,extraComponentKeys);
        Object o = ebCache.get(CacheKeyPrefixEnum.remoteGetFields.getKey(objId), cacheIndex);
        // A hit returns the cached list object itself, not a copy, so callers share it with later
        // hits.
        if (Util.isNotEmpty(o)) {
            fields = (List<ModuleField>) o;
            return fields;
        }

        fields = getDBFields(queryFieldDto);
        // Stores the freshly built list with a lifetime of 24 * 3600 = 86400 in the cache's time
        // unit; entries for the same objId share one bucket key.
        ebCache.set(CacheKeyPrefixEnum.remoteGetFields.getKey(objId), cacheIndex, fields, 24 * 3600);
        return fields;
    }

    /**
     * 从db中查询字段
     *
     * @return 字段
     */
    private List<ModuleField> getDBFields(QueryFieldDto queryFieldDto) {
        // Re-reads the same DTO values as getFields and applies the same -1 and language defaults,
        // because this method can be reached with a DTO whose defaults have not been applied.
        Long objId = queryFieldDto.getObjId();
        String formatType = queryFieldDto.getFormatType();
        Boolean needChild = queryFieldDto.getNeedChild();
        Long employeeId = queryFieldDto.getEmployeeId();
        employeeId = Util.emptyOr(employeeId, -1L);
        String tenantKey = queryFieldDto.getTenantKey();
        Integer languageid = queryFieldDto.getLanguageid();
        PublicFieldDto publicFieldDto = queryFieldDto.getPublicFieldDto();
        if (Util.isEmpty(languageid)) {
            languageid = I18nLanguageUtil.getLangId(employeeId);
        }
        Set<String> extraComponentKeys = queryFieldDto.getExtraComponentKeys();

        logger.info("remoteGetFields: objId:{}, formatType:{}, needChild:{}, tenantKey:{}, empId:{}, languageid:{}..",objId, formatType, needChild, tenantKey, employeeId, languageid);
        // ========================================================== check obj ===========================================================
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // When no Obj row exists, the id may belong to a sub-form; that path gets a tenant-only
        // employee and returns before any of the enrichment below.
        if (Util.isEmpty(obj)) {
            EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, tenantKey);
            if (Util.isNotEmpty(ebSubFormInfo)) {
                SimpleEmployee simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(tenantKey);
                return getFieldsForSubForm(ebSubFormInfo,simpleEmployee);
            }
        }
        // Reached only when neither an Obj nor a sub-form matched the id.
        if (Util.isEmpty(obj)) {
            throw new ObjNotExistException();
        }
        // 流程的重新组织一下
        boolean isVform = VformUtil.checkVformByObj(obj);
        // Virtual-form objects return only the mapped vform main fields; none of the label, config
        // or browser handling below applies to them.
        if (isVform) {
            return getFieldsForVform(obj);
        }

        // 审批的重新组织一下
        String objIds = "0," + objId;
        boolean isApproval = ApprovalType.isApproval(objId);
        // Approval objects get one ModuleField per ApprovalField constant, built entirely from the
        // enum without any database read.
        if (isApproval) {
            List<ModuleField> approvalFields = new ArrayList<>();
            for (ApprovalField approvalField : ApprovalField.values()) {
                approvalFields.add(new ModuleField(StringUtils.toString(approvalField.getId()), approvalField.getFieldId(), approvalField.getFieldType(), approvalField.getFieldName(), false, approvalField.getId()));
            }
            return approvalFields;
        }

        // ======================================== get fields ===========================================
        // 通过主表objId获取本表字段
        List<ModuleField> fields = fieldPublicDao.getFields(objId, null, tenantKey,publicFieldDto);
        // 批量标签，批量公共标签
        fields.add(FieldsUtil.getSystemModuleField(obj, SystemFieldEnum.batchmytags));
        // The two batch-tag system fields are added before filtering, so they also pass through
        // the classification and flow filters and the main loop.
        fields.add(FieldsUtil.getSystemModuleField(obj, SystemFieldEnum.batchpubtags));


        // When classification is off for this object, any field whose numeric id matches
        // containsClassification is dropped.
        boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
        logger.info("表单 = {}, 密级开启状态: {}", objId, openClassfication);
        // 密级
        if (!openClassfication) {
            fields = fields.stream().filter(moduleField -> !containsClassification(moduleField.getId())).collect(Collectors.toList());
        }
        // 表单名称
        List<IdName> objIdObjShowNames = objDao.getObjShowNames(objIds);
        Map<Long, String> objIdObjShowNameMap = new HashMap<>(objIdObjShowNames.size());
        for (IdName objIdObjShowName : objIdObjShowNames) {
            objIdObjShowNameMap.put(objIdObjShowName.getId(), objIdObjShowName.getName());
        }

        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        user.setId(employeeId);

        // If the object is not linked to a workflow for this user, the four flow fields are
        // removed; "flow_id" is matched ignoring case, the other three exactly.
        if (!rightSqlUtil.associatedFlow(objId, user)) {
            //移除流程相关的字段
            fields = fields.stream().filter(field1 -> !"flow_status".equals(field1.getFieldId()) && !"current_step".equals(field1.getFieldId())
                    && !"flow_system_number".equals(field1.getFieldId()) && !Util.equalsIgnoreCase(field1.getFieldId(), "flow_id"))
                    .collect(Collectors.toList());
        }
        // 通过主表objId获取子表字段
        if (needChild != null && needChild) {
            List<ModuleField> childFields = Util.emptyOr(fieldPublicDao.getChildFields(objId, null, tenantKey,publicFieldDto), new ArrayList<>());

            if (Util.isNotEmpty(childFields)) {

                //移除不存在表单id的字段
                Long formId = Util.getLongValue(obj.getFormId());
                List<FormTableDto> allTable = Util.emptyOr(ebuilderFormFieldManageService.getFormList(formId, user),
                        Collections.emptyList());
                allTable = Util.emptyOr(allTable.stream().filter(e -> !formId.equals(e.getId())).collect(Collectors.toList()),
                        Collections.emptyList());
                List<Long> subFormIds = Util.emptyOr(allTable.stream().map(FormTableDto::getId).collect(Collectors.toList()),
                        Collections.emptyList());
                childFields = childFields.stream().filter(e -> subFormIds.contains(e.getSubFormId())).collect(Collectors.toList());
                if (Util.isNotEmpty(childFields)) {
                    fields.addAll(childFields);
                }
            }
        }

        // Runs before the main loop, so any config it sets from otherProperties is replaced in the
        // loop when the field also carries a non-empty configString.
        handleRelateBrowserField(fields, user);

        // Collected after child fields and browser handling, so these ids cover every field that
        // will be enriched below.
        List<Long> fieldIds = fields.stream().map(ModuleField::getId).collect(Collectors.toList());

        //查询字段值(存储存储中的值)
        Map<Long, Map<String, Object>> tempInfos = new HashMap<>();
        if (Util.isNotEmpty(fieldIds)) {
            // Stored field rows are loaded once for all ids, adjusted for default-value settings,
            // and then indexed by their "fieldId" value. Collectors.toMap throws
            // IllegalStateException if two rows share the same id.
            List<Map<String, Object>> fieldInfos = fieldPublicDao.getAllFieldsByIds(objId, fieldIds, user,publicFieldDto);
            fieldInfos = filterDefaultSetService.getFieldInfoForDefaultSet(user, fieldInfos,false,obj);
            tempInfos = fieldInfos.stream().collect(Collectors.toMap(e -> Util.getLongValue(StringUtils.toString(e.get("fieldId"))), e -> e));
        }

        // 设置字段标签
        Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        Set<String> fieldIdSet = fieldIdToValue.keySet();
        // Collects relate-browser fields whose browser module is "bcw", as fieldId to browser
        // type, for the lookup that follows the loop.
        Map<String, String> fieldIdEbuilderRelaterBrowserTypeMap = Maps.newHashMapWithExpectedSize(fieldIds.size());
        for (ModuleField field : fields) {
            // configString is parsed into config once and then cleared, so config is the only form
            // used from here on.
            if (!StringUtil.isEmpty(field.getConfigString())) {
                field.setConfig(JSONObject.parseObject(field.getConfigString()));
                field.setConfigString(null);
            }
            // 附加字段数据信息
            field.setFieldInfo(tempInfos.get(field.getId()));

            // 没有配置信息时使用新的config
            if (field.getConfig() == null) {
                field.setConfig(new JSONObject());
            }

            String fieldId = Util.null2String(field.getFieldId());

            //构建一个fieldInfo如果为空
            Map<String, Object> fieldInfo = Util.emptyOr(tempInfos.get(field.getId()), Maps.newHashMap());
            // 系统字段设置显示名称
            if (SystemFieldEnum.checkSystemField(fieldId)) {
                SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldId);
                // Only the system id field is marked as the main primary key.
                if (SystemFieldEnum.id == systemField) {
                    field.setMainPrimaryKey(true);
                }
                String fieldName = SystemFieldEnum.getI18Name(fieldId, employeeId, tenantKey);
                field.setFieldName(fieldName);
                fieldInfo.put("showName", fieldName);
                // 时间字段 默认格式
                if (SystemFieldEnum.checkSystemDate(fieldId)) {
                    JSONObject configJson = new JSONObject();
                    configJson.put("format", "yyyy-MM-dd HH:mm:ss");
                    field.setConfig(configJson);
                }
                // A system field without a component key defaults to Text only when the enum also
                // says Text, and never for the classification field.
                if (Util.isEmpty(field.getComponentKey())) {
                    ComponentType componentType = systemField.getComponentType();
                    if (ComponentType.Text == componentType && SystemFieldEnum.classification != systemField) {
                        field.setComponentKey(ComponentType.Text.name());
                    }
                }
                // Batch-tag system fields get browser parameters built from their own browser
                // module and type.
                if (SystemFieldEnum.batchmytags.getFieldName().equalsIgnoreCase(fieldId) || SystemFieldEnum.batchpubtags.getFieldName().equalsIgnoreCase(fieldId)) {
                    String browserModule = field.getBrowserModule();
                    String browserType = field.getBrowserType();
                    Map<String, Object> browserParams = new HashMap<>();
                    browserParams.put("type", browserType);
                    browserParams.put("module", browserModule);
                    field.setBrowserParams(browserParams);
                }
            } else if (Util.isNotEmpty(fieldIdToValue) && fieldIdSet.contains(fieldId)) {
                field.setFieldName(fieldIdToValue.get(fieldId));
            }
            field.setFieldInfo(fieldInfo);
            // 设置是否主表字段
            boolean mainField = Util.isEmpty(field.getSubFormId());
            field.setMainField(mainField);

            //设置字段属性关联的objId
            if (field.getObjId() == null || field.getObjId() == 0) {
                field.setObjId(objId);
                field.setObjShowName(objIdObjShowNameMap.get(objId));
            }
            // 记录富文本编辑器字段
            String componentKey = Util.null2String(field.getComponentKey());
            if (ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
                // Rich-editor status is looked up per TextArea field, one call per field.
                field.setRichEditor(fieldService.richEditor(field.getId()));
            } else if (ComponentKeyAndDesc.TimeComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                JSONObject config = field.getConfig();
                // The format follows isShowSeconds: "true" in any letter case gives "HH:mm:ss",
                // and any other value gives "HH:mm". Without the key, the config is left
                // unchanged.
                if (Util.isNotEmpty(config) && config.containsKey("isShowSeconds")) {
                    String isShowSeconds = Util.null2String(config.get("isShowSeconds"));
                    String format = Boolean.parseBoolean(isShowSeconds) ? "HH:mm:ss" : "HH:mm";
                    config.put("format", format);
                }
            } else if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                // The options come from the loaded field row, and are null when no row was found.
                Object optionsObject = fieldInfo.get("options");
                JSONObject config = field.getConfig();
                if (config != null) {
                    config.put("options", optionsObject);
                }
            } else if ("Switch".equals(componentKey)) {
                JSONObject config = field.getConfig();
                if (config != null) {
                    // Switch options are built from the service using the field id parsed as a
                    // number.
                    config.put("options", switchFieldService.buildOptions(false, Util.getLongValue(fieldId), user));
                }
            } else if ("Cascader".equals(componentKey)) {
                JSONObject config = field.getConfig();
                // Here getFieldInfo returns the map set just above, so it is non-null even when no
                // stored row existed.
                Map<String, Object> cascaderInfo = field.getFieldInfo();
                if (config != null && cascaderInfo != null) {
                    config.put("options", cascaderInfo.get("options"));
                }
            } else if (ComponentKeyAndDesc.SelectMultiple.getComponentKey().equals(componentKey)) {
                // Multi-select fields report their component key as their field type.
                field.setFieldType(componentKey);
            }

            // 部分字段有公共字段额外传值,如联动字段(childBindValue?childs:[],
            // childBindProperty:'field_key', childSelectKey:'key' , parentField:'field_key')
            if (field.getOtherProperties() != null) {
                // Entries from otherProperties are copied only when config lacks the key, so
                // values already in config take priority.
                for (String key : field.getOtherProperties().keySet()) {
                    if (!field.getConfig().containsKey(key)) {
                        field.getConfig().put(key, field.getOtherProperties().get(key));
                    }
                }
            }
            // For relate browsers, browser parameters come from the config's browserType map
            // (type, module, and propertyType when present). They are then replaced by the stored
            // row's browserParams when the row has one.
            if (ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(field.getComponentKey())) {
                JSONObject fieldConfig = Util.emptyOr(field.getConfig(), new JSONObject());
                Object browserTypeObj = fieldConfig.get("browserType");
                if (Util.isNotEmpty(browserTypeObj) && browserTypeObj instanceof Map) {
                    String browserModule = Util.null2String(((Map) browserTypeObj).get("module"));
                    String browserType = Util.null2String(((Map) browserTypeObj).get("type"));
                    String propertyType = Util.null2String(((Map) browserTypeObj).get("propertyType"));
                    Map<String, Object> browserParams = new HashMap<>();
                    browserParams.put("type", browserType);
                    browserParams.put("module", browserModule);
                    if (Util.isNotEmpty(propertyType)) {
                        browserParams.put("propertyType", propertyType);
                    }
                    Map<String, Object> relateFieldInfo = field.getFieldInfo();
                    field.setBrowserParams(browserParams);
                    if (Util.isNotEmpty(relateFieldInfo) && Util.isNotEmpty(relateFieldInfo.get("browserParams"))) {
                        // The stored browserParams are round-tripped through JSON to get a plain
                        // Map, and empty values are removed; for example {"type":"a","module":""}
                        // becomes {"type":"a"}.
                        String relateBrowserParams = JSON.parseObjectToString(relateFieldInfo.get("browserParams"));
                        Map<String, Object> map = (Map<String, Object>) JSON.parseJsonStringToObject(relateBrowserParams, Map.class);
                        // 移除空值
                        map.entrySet().removeIf(entry -> Util.isEmpty(entry.getValue()));
                        field.setBrowserParams(map);
                    }

                    field.setBrowserType("browser");
                    if (Util.isNotEmpty(browserType) && "bcw".equalsIgnoreCase(browserModule) ) {
                        fieldIdEbuilderRelaterBrowserTypeMap.put(field.getFieldId(), browserType);
                    }
                }
            }
            // Any field that ended up with browser parameters, including the batch-tag fields, is
            // typed "browser".
            if (Util.isNotEmpty(field.getBrowserParams())) {
                field.setType("browser");
            }
            // Multi-select fields get serviceModule "ebuilderform" added to their browser
            // parameters, creating the map if it is missing.
            if (Util.isNotEmpty(field.getComponentKey()) && ComponentKeyAndDesc.isMultiSelect(field.getComponentKey())) {
                Map<String, Object> browserParams = Util.emptyOr(field.getBrowserParams(), new HashMap());
                browserParams.put("serviceModule", "ebuilderform");
                field.setBrowserParams(browserParams);
            }
            // 多语言处理
            if (Util.equals(field.getComponentKey(), ComponentType.MultiLanguage.name())) {
                // 设置该字段为只读
                field.setUsage("display");
            }
        }
        // Second pass for "bcw" relate browsers: fields are indexed by fieldId, where toMap throws
        // on duplicate fieldIds. For each custom browser returned, every collected field with the
        // same browser type, compared ignoring case, is flagged ebuilderRelateBrowser. Its
        // browserType map also gets the browser's object id as sformId and its primaryKey.
        if (Util.isNotEmpty(fieldIdEbuilderRelaterBrowserTypeMap)) {
            Map<String, ModuleField> fieldIdModuleFieldMap = fields.stream().collect(Collectors.toMap(ModuleField::getFieldId, e -> e));
            List<String> relateEbuilderBrowserTypeList = fieldIdEbuilderRelaterBrowserTypeMap.values().stream().collect(Collectors.toList());
            List<CustomBrowserEntity> ebuilderCustomBrowsers = customBrowserService.getEBCustomBrowserInfo(relateEbuilderBrowserTypeList, tenantKey);
            for (CustomBrowserEntity ebuilderCustomBrowser : ebuilderCustomBrowsers) {
                String browserType = Util.null2String(ebuilderCustomBrowser.getBrowserType());
                for (Map.Entry<String, String> entry : fieldIdEbuilderRelaterBrowserTypeMap.entrySet()) {
                    String relaterBrowserType = entry.getValue();
                    if (!browserType.equalsIgnoreCase(relaterBrowserType)) {
                        continue;
                    }
                    ModuleField moduleField = fieldIdModuleFieldMap.get(entry.getKey());
                    // config is non-null after the main loop, so these writes land on the field's
                    // own config object.
                    JSONObject fieldConfig = Util.emptyOr(moduleField.getConfig(), new JSONObject());
                    // 需要还原为可用的易搭表单浏览按组件
                    fieldConfig.put("ebuilderRelateBrowser", true);
                    Object browserTypeObj = fieldConfig.get("browserType");
                    if (Util.isNotEmpty(browserTypeObj) && browserTypeObj instanceof Map) {
                        ((Map) browserTypeObj).put("sformId", Util.null2String(ebuilderCustomBrowser.getObjId()));
                        ((Map) browserTypeObj).put("primaryKey", Util.null2String(ebuilderCustomBrowser.getPrimaryKey()));
                    }
                }
            }
        }
        // 获取字段是否加密、是否标记
        if (Util.isNotEmpty(fieldIds)) {
            // 加密字段ids
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, fieldIds);
            // 标记字段(ids)
            List<Long> markSetList = ebuilderMarkUtil.getEbuilderMarkFields(objId, user);

            // Runs only when at least one field is encrypted or marked. Ids are parsed from the
            // fieldId string, and every field then gets both flags merged into fieldConfig.
            // Encrypted fields also become display-only.
            if (Util.isNotEmpty(encryptFieldIds) || Util.isNotEmpty(markSetList)) {
                for (ModuleField field : fields) {
                    Long fieldId = Util.getLongValue(field.getFieldId());
                    boolean isEncryptField = encryptFieldIds.contains(fieldId);
                    if (isEncryptField) {
                        field.setUsage("display");
                    }
                    boolean isMarkField = markSetList.contains(fieldId);
                    Map<String, Object> configMap = MapUtil.constructMap("isMarkField", isMarkField, "isEncryptField", isEncryptField);
                    if (Util.isEmpty(field.getFieldConfig())) {
                        field.setFieldConfig(configMap);
                    } else {
                        field.getFieldConfig().putAll(configMap);
                    }
                }
            }
        }

        // formatType "1" additionally reshapes the list through combo-select packaging, using
        // every field of this object and the combo info gathered from the current list; the result
        // replaces fields.
        if ("1".equals(formatType)) {
            List<Long> allObjIds =  Arrays.asList(objId);
            List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(fields, new HashMap<>(), user.getTenantKey());
            fields = complexFieldHelper.packageComboSelect(fields, objId, allFields, comboFieldInfoMap, user.getTenantKey());
        }
        // 移除关联虚拟表单的易搭字段，module=needVformEbuilder 时保留
        List<String> objIdList = new ArrayList<>();
        for (ModuleField field : fields) {
            if (Util.null2String(field.getComponentKey()).equals(ComponentKeyAndDesc.Ebuilder.name())) {
                JSONObject otherProperties = field.getOtherProperties();
                if (Util.isNotEmpty(otherProperties)) {
                    String sformId = otherProperties.getString("sformId");
                    objIdList.add(sformId);
                }
            }
        }
        String module = queryFieldDto.getModule();
        // Unless the module is "needVformEbuilder", Ebuilder fields whose sformId points at an
        // object with tableType "vform" are removed. Targets not returned by the query default to
        // false and are kept; for example, a field pointing at a vform object is dropped, while
        // one pointing at an unknown id stays.
        if (Util.isNotEmpty(objIdList) && !"needVformEbuilder".equals(module)) {
            List<Obj> objs = Util.emptyOr(objDao.getByIds(objIdList, user.getTenantKey(), TPSearchDto.thirdPartyConfig),
                    Collections.emptyList());
            Map<Long, Boolean> objMap = objs.stream().collect(Collectors.toMap(BaseEntity::getId,
                    e -> "vform".equals(e.getTableType())));
            fields = fields.stream().filter(e -> {
                boolean flag = true;
                if (Util.null2String(e.getComponentKey()).equals(ComponentKeyAndDesc.Ebuilder.name())) {
                    JSONObject otherProperties = e.getOtherProperties();
                    if (Util.isNotEmpty(otherProperties)) {
                        String sformId = otherProperties.getString("sformId");
                        Boolean vform = objMap.getOrDefault(Util.getLongValue(sformId), false);
                        flag = !vform;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
                return flag;
            }).collect(Collectors.toList());
        }
        return fields;
    }

    /**
     * Bean properties with matching names are copied first; the explicit setters then map the
     * vform names, for example name to fieldId and text to fieldName, overriding whatever the copy
     * set.
     */
    private List<ModuleField> getFieldsForVform(Obj obj) {
        List<ModuleField> results = new ArrayList<>();
        List<VformField> vformFields = vformUtil.getVformMainFields(obj);
        for (VformField vformField : vformFields) {
            ModuleField field = new ModuleField();
            BeanUtils.copyProperties(vformField, field);
            field.setId(vformField.getId());
            field.setFieldId(vformField.getName());
            field.setFieldType(vformField.getType());
            field.setFieldName(vformField.getText());
            field.setMultiSelect(field.getMultiSelect());
            field.setComponentKey(vformField.getCompType());
            field.setDbFieldType(vformField.getDbFieldType());
            results.add(field);
        }
        return results;
    }

    /**
     * A sub-form with no fields yields an empty list without system fields. Otherwise the id,
     * create_time and update_time system fields come first, followed by one ModuleField per form
     * field, hence the "+ 3" capacity.
     */
    private List<ModuleField> getFieldsForSubForm(EBSubFormInfo ebSubFormInfo,SimpleEmployee employee) {
        List<FormField> subFormFields = Optional.ofNullable(formFieldService.getBySubFormId(ebSubFormInfo.getId(),employee)).orElse(new ArrayList<>());
        if (Util.isEmpty(subFormFields)) {
            return Collections.emptyList();
        }

        List<ModuleField> subFormFieldList = Lists.newArrayListWithExpectedSize(subFormFields.size() + 3);
        List<SystemFieldEnum> systemFields = Lists.newArrayList(SystemFieldEnum.id, SystemFieldEnum.create_time, SystemFieldEnum.update_time);

        for (SystemFieldEnum systemField : systemFields) {
            ModuleField moduleField = new ModuleField(systemField.getFieldName(), null, systemField.getType(), systemField.getI18ShowName(), false, systemField.getFieldId());
            subFormFieldList.add(moduleField);
        }

        for (FormField subFormField : subFormFields) {
            ModuleField moduleField = new ModuleField();
            Long fieldId = subFormField.getId();
            moduleField.setId(fieldId);
            moduleField.setObjId(subFormField.getFormId());
            // The sub-form field's numeric id doubles as its fieldId string, and its
            // otherProperties are passed along as a raw string.
            moduleField.setFieldId(StringUtils.toString(fieldId));
            moduleField.setFieldType(subFormField.getDataType().name());
            moduleField.setFieldName(subFormField.getTitle());
            moduleField.setMultiSelect(subFormField.getSingle());
            moduleField.setComponentKey(subFormField.getComponentKey());
            moduleField.setDataKey(subFormField.getDataKey());
            moduleField.setOtherPropertiesStr(subFormField.getOtherProperties());
            subFormFieldList.add(moduleField);
        }
        return subFormFieldList;
    }

    /**
     * 处理相关浏览框字段参数
     */
    private void handleRelateBrowserField(List<ModuleField> fields, SimpleEmployee user){
        // Fields whose component key is exactly "RelateBrowser" are collected by numeric fieldId,
        // and their stored form fields are loaded in one call.
        List<Long> relateBrowserFieldIds = new ArrayList<>();
        fields.forEach(item -> {
            Long fid1 = Util.getLongValue(Util.null2String(item.getFieldId()));
            //判断字段类型是否为关联浏览框
            String componentKey = Util.null2String(item.getComponentKey());
            if (ComponentType.RelateBrowser.toString().equals(componentKey)){
                relateBrowserFieldIds.add(fid1);
            }
        });
        if(Util.isNotEmpty(relateBrowserFieldIds)) {
            List<FormField> relateBrowserFieldInfos = Optional.ofNullable(formAPIService.listFormFieldByIds(relateBrowserFieldIds, user)).orElse(new ArrayList<>());
            // Keyed by form field id as a string, so it can be matched against
            // ModuleField.getFieldId below.
            Map<String,String> relateConfigMap =  new HashMap<>();
            for(FormField formField:relateBrowserFieldInfos){
                String fid = Util.null2String(formField.getId());
                String otherProperties = Util.null2String(formField.getOtherProperties()) ;
                relateConfigMap.put(fid,otherProperties);
            }
            if(Util.isNotEmpty(relateConfigMap)){
                // Once any relate-browser info was found, every field in the list has its browser
                // parameters recomputed. Only fields with a matching non-empty otherProperties
                // string get their config replaced by that parsed JSON.
                for (ModuleField field : fields) {
                    String fid = Util.null2String(field.getFieldId());
                    String relateConfig =  Util.null2String(relateConfigMap.get(fid));
                    if(Util.isNotEmpty(relateConfig)){
                        JSONObject jsonObject = JSONObject.parseObject(relateConfig);
                        field.setConfig(jsonObject);
                    }
                    field.setBrowserParams(EbCommonListCommonUtil.getBrowserParam(field));
                }
            }
        }
    }


    /**
     * 是否密级字段
     *
     * @param field id
     */
    private boolean containsClassification(Long field) {
        return 15L == field;
    }
}

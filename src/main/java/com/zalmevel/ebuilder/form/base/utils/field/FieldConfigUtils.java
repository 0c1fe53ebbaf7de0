/*
 * Resolves field configuration JSON for forms, and turns option-template data from a remote
 * data-source service into option lists for select and cascader fields. Config lookups branch on
 * whether the form is multi. Multi forms read each field's otherProperties, merged with per-field
 * layout detail when the whole form is loaded. Other forms read layout detail rows by layout or by
 * form. Option helpers read a field's templateId from its otherProperties, query template details
 * over RPC as a tenant-scoped user, and map each detail into name/value maps. Static helpers
 * resolve module fields and build browser beans, and the last methods expose the system field enum
 * set as fields, DTOs and ids.
 */
package com.zalmevel.ebuilder.form.base.utils.field;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.form.datasource.FormdataTemplateDetails;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.dto.relate.FormViewRelateConfigDto;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.layout.FieldLayoutService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.complex.ComplexFieldService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.enums.SysFormFieldCompEnum;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.rpc.RemoteDataSourcesRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用于获取字段属性配置项的工具类
 */
@Component
@AopClass
public class FieldConfigUtils {
    /**
     * Looked up first by the per-form config methods to choose between the otherProperties source
     * and the layout-detail source.
     */
    @Autowired
    private FormService formService;
    /**
     * Source of FieldLayout rows for non-multi forms, queried either by field ids plus layout id
     * or by form id plus tenant key.
     */
    @Autowired
    private FieldDao fieldDao;
    /**
     * Loads FormField rows whose otherProperties carry the config for multi forms and for
     * single-field lookups.
     */
    @Autowired
    private FormFieldService formFieldService;
    /**
     * Supplies the newest PC layout version of a form and the field-id-to-config-string map built
     * from its page layouts.
     */
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    /**
     * Returns raw config strings per field id for the batch back-colour check.
     */
    @Autowired
    private FormFieldAPIService formFieldAPIService;
    /**
     * Every template option helper in this class fetches its details through these remote
     * data-source calls.
     */
    @Autowired
    private RemoteDataSourcesRPCService remoteDataSourcesRPCService;
    @Autowired
    private ComplexFieldService complexFieldService;
    /**
     * Provides per-field layout rows that are laid over otherProperties for multi forms in
     * getFieldConfigByFormId.
     */
    @Autowired
    private FieldLayoutService fieldLayoutService;
    /**
     * Loads an object's Field rows for the template value and option maps.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Static so the static getModuleFieldById can log as well as the instance methods.
     */
    private static final Logger logger = LoggerFactory.getLogger(FieldConfigUtils.class);


    /**
     * 根据字段列表获取字段的属性配置项
     *
     * @param formId   表单Id
     * @param fieldIds 字段id列表
     * @param layoutId 版本Id
     * @return
     */
    public Map<Long, JSONObject> getFieldConfigByFieldIds(Long formId, List<Long> fieldIds, String layoutId) {
        // Only fields for which a config was found appear as keys; the map is never null.
        Map<Long, JSONObject> fieldConfigMap = new HashMap<>();
        // formId must resolve to a form, because isMulti is read straight off the result.
        Form form = formService.getById(formId);
        if (form.isMulti()) {
            SimpleEmployee user = UserContext.getCurrentUser();
            // A null result from getByIds counts as no fields and gives an empty map; ids with no
            // matching field are simply absent.
            List<FormField> fields = Optional.ofNullable(formFieldService.getByIds(fieldIds, user)).orElse(new ArrayList<>());
            for (FormField field : fields) {
                // Keyed by the field's own id with HashMap.put, so a later row with the same id
                // overwrites an earlier one.
                fieldConfigMap.put(field.getId(),
                        JSONObject.parseObject(Util.null2String(field.getOtherProperties())));
            }
        } else {
            // layoutId is converted with Util.getLongValue before the query; toMap throws
            // IllegalStateException if two rows share a field id.
            Map<Long, FieldLayout> fieldLayoutMap = fieldDao.getFieldLayoutByFieldsAndLayout(fieldIds, Util.getLongValue(layoutId))
                    .stream().collect(Collectors.toMap(e -> e.getFieldId(), e -> e));
            // Only fields that have a layout row in this layout version end up in the result.
            for (Long fieldId : fieldLayoutMap.keySet()) {
                fieldConfigMap.put(fieldId,
                        JSONObject.parseObject(fieldLayoutMap.get(fieldId).getLayoutDetail()));
            }
        }
        return fieldConfigMap;
    }

    /**
     * 获取某个字段的属性配置项
     *
     * @param formId  表单id
     * @param fieldId 字段id
     * @param user    用户
     * @return
     */
    public JSONObject getFieldConfigJsonObject(String formId, String fieldId, SimpleEmployee user) {
        // Delegates with a null fallback, so a form without a PC layout gets a new empty object.
        return getFieldConfigJsonObject(formId, fieldId, user, null);
    }

    /**
     * 获取某个字段的属性配置项
     *
     * @param formId     表单id
     * @param fieldId    字段id
     * @param user       用户
     * @param layoutJson 表单无布局时返回的配置项
     * @return
     */
    public JSONObject getFieldConfigJsonObject(String formId, String fieldId, SimpleEmployee user, JSONObject layoutJson) {
        // Only the newest PC layout version is consulted; the string formId is converted to a long
        // for the lookup.
        FormLayoutVersion formLayoutVersion = formLayoutVersionService.getNewestLayoutByFormId(Util.getLongValue(formId), LayoutType.pc);
        if (formLayoutVersion == null) {
            // The caller's layoutJson is returned only when formId is non-empty and a fallback was
            // given; otherwise a fresh empty object.
            return Util.isNotEmpty(formId) && layoutJson != null ? layoutJson : new JSONObject();
        }

        // Builds the config map for every field in that layout, then picks out the requested field
        // by its string id.
        Map<String, String> fieldConfigMap = formLayoutVersionService.buildNewFieldConfigMapByPageLayouts(formLayoutVersion.getId(), false, user);
        String jsonStr = fieldConfigMap.get(fieldId);
        // A field absent from the layout or with empty config yields an empty object, never null.
        if (!Util.isEmpty(jsonStr)) {
            return JSONObject.parseObject(jsonStr);
        }
        return new JSONObject();
    }

    /**
     * 根据表单获取所有字段的属性配置项
     *
     * @param formId 表单id
     * @param user   用户
     * @return 字段id与属性配置项的map映射
     */
    public Map<Long, JSONObject> getFieldConfigByFormId(Long formId, SimpleEmployee user) {
        Map<Long, JSONObject> fieldConfigMap = new HashMap<>();
        Form form = formService.getById(formId);
        if (form.isMulti()) {
            // Deleted fields are excluded. toMap throws on duplicate ids. A field with empty
            // otherProperties maps to an empty object.
            fieldConfigMap = Optional.ofNullable(formFieldService.selectFormField(formId, 0L, user)).orElse(new ArrayList<>())
                    .stream().filter(e -> !e.isDelete()).collect(Collectors.toMap(IdEntity::getId, e -> getOtherProperties(e)));
            // Layout rows for the whole form are then laid over the otherProperties objects, so a
            // key present in both takes the layout detail's value.
            List<FieldLayout> fieldLayoutList = fieldLayoutService.getFieldLayoutListByFormId(formId);
            for (Iterator<FieldLayout> fieldLayoutIterator = fieldLayoutList.iterator(); fieldLayoutIterator.hasNext(); ) {
                FieldLayout fieldLayout = fieldLayoutIterator.next();
                String layoutDetail = fieldLayout.getLayoutDetail();
                // Rows with an empty layout detail are skipped and leave the otherProperties
                // object unchanged.
                if (Util.isNotEmpty(layoutDetail)) {
                    JSONObject layoutDetailJson = JSONObject.parseObject(layoutDetail);
                    // Layout rows whose field is not in the map, such as those of deleted fields,
                    // are ignored rather than added.
                    if (fieldConfigMap.containsKey(fieldLayout.getFieldId())) {
                        fieldConfigMap.get(fieldLayout.getFieldId()).putAll(layoutDetailJson);
                    }
                }
            }
        } else {
            // This branch reads the tenant key from user, so user must not be null here; duplicate
            // field ids make toMap throw.
            fieldConfigMap = Optional.ofNullable(fieldDao.getFieldLayoutByFormId(formId, user.getTenantKey())).orElse(new ArrayList<>())
                    .stream().collect(Collectors.toMap(FieldLayout::getFieldId, e -> JSONObject.parseObject(e.getLayoutDetail())));
        }
        return fieldConfigMap;
    }

    /**
     * 根据FieldId获取OtherProperties
     *
     * @param fieldId
     * @return
     */
    public JSONObject getOtherPropertiesByFieldId(Long fieldId) {
        // Uncached lookup; a missing field still yields an empty object through
        // getOtherProperties.
        FormField formField = formFieldService.getById(fieldId);
        return getOtherProperties(formField);
    }

    /**
     * 根据FieldId获取OtherProperties
     *
     * @param fieldId
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getOtherPropertiesByFieldId.getKey(#objId)", index = "#fieldId", expireTime = 3600, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段属性")
    public JSONObject getOtherPropertiesByFieldId(Long objId, Long fieldId) {
        // Same lookup as the one-argument overload, but the annotation caches the result under a
        // key built from objId, indexed by fieldId, with expireTime 3600 and tied to the
        // ebdf_field table; objId feeds only the cache key.
        FormField formField = formFieldService.getById(fieldId);
        return getOtherProperties(formField);
    }

    /**
     * A null field or an empty property string is replaced with "{}", so for those cases the
     * result is an empty JSON object rather than null.
     */
    public JSONObject getOtherProperties(FormField formField) {
        String otherProperties = "{}";
        if (Util.isNotEmpty(formField)) {
            otherProperties = formField.getOtherProperties();
        }
        if (Util.isEmpty(otherProperties)) {
            otherProperties = "{}";
        }
        return JSONObject.parseObject(otherProperties);
    }

    /**
     * When the loaded config is empty this overload answers true; otherwise the JSON check below
     * decides.
     */
    public boolean checkNewLayoutSelectFieldHasBackColor(Long fieldId) {
        JSONObject config = getOtherPropertiesByFieldId(fieldId);
        return Util.isEmpty(config) ? true : checkNewLayoutSelectFieldHasBackColor(config, fieldId);
    }

    /**
     * Reads a combo-select parent's config from the caller's map, using "{}" when the parent id is
     * absent; unlike the id-based overload, that empty config gives false.
     */
    public boolean checkNewLayoutComboSelectFieldHasBackColor(Long parentId, Map<Long, String> comBoSelectOtherPropertiesMap) {
        String otherProperties = comBoSelectOtherPropertiesMap.getOrDefault(parentId, "{}");
        JSONObject config = JSONObject.parseObject(otherProperties);
        return checkNewLayoutSelectFieldHasBackColor(config, parentId);
    }

    /**
     * Wraps a single id string in a list; the string may itself hold several comma-separated ids.
     */
    public List<Map<String, Object>> getSelectTemplateValue(JSONObject config, String idsStr) {
        List<String> ids = new ArrayList<>();
        ids.add(idsStr);
        return getSelectTemplateValue(config, ids);
    }

    public List<Map<String, Object>> getSelectTemplateValue(JSONObject config, List<String> ids) {
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        List<String> realIds = new ArrayList<>();
        // Each entry is split on commas with blank pieces dropped, e.g. ["1,,2", "3"] becomes [1,
        // 2, 3]. An entry only splits when a comma sits after its first character, so ",5" is kept
        // whole as one id.
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                if (Util.isEmpty(id)) {
                    continue;
                }
                if (id.indexOf(",") > 0) {
                    for (String s : id.split(",")) {
                        if (!Util.isEmpty(s)) {
                            realIds.add(s);
                        }
                    }
                } else {
                    realIds.add(id);
                }
            }
        }
        // With no usable ids no remote call is made and an empty list comes back.
        if (realIds.size() == 0) {
            return fieldOptions;
        }
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // The template is identified by config.templateId, converted to a long with
        // Util.getLongValue.
        Long templateId = Util.getLongValue(Util.null2String(config.get("templateId")));
        List<FormDataTemplateDetailDto> templateValues = Collections.emptyList();
        try {
            Map<String, Object> customParam = new HashMap<>();
            // Asks the remote side to return multi-language names for the details.
            customParam.put("needMultiLanguage", true);
            templateValues = remoteDataSourcesRPCService.queryDetailsByTemplateIdAndIds(templateId, realIds, user, customParam);
        } catch (Exception e) {
            // A failed remote call is logged and the empty list stays in place, so callers get an
            // empty option list instead of an exception.
            logger.error("getSelectTemplateValue=remoteDataSourcesService#queryDetailsByTemplateIdAndIds err:", e);
        }
        return getFieldTemplateOptions(templateValues);
    }

    /**
     * Builds a label lookup for every templated option field of an object. Each detail is stored
     * twice, under templateId_id and templateId_valueKey, so a saved value resolves by either
     * form; e.g. template 7 with detail id 11 and valueKey a gives keys 7_11 and 7_a.
     */
    public Map<String, String> getSelectTemplateValuesByObjId(Long objId, String tenantKey) {
        // A bare employee carrying only the tenant key is used for both the DAO query and the RPC
        // calls.
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);

        Map<String, String> result = new HashMap<>();

        List<Field> fields = fieldPublicDao.getFieldsByObjId(objId, user);
        for (Field field : fields) {
            if (ComponentKeyAndDesc.isOptionKey(field.getComponentKey())) {
                String otherProperties = field.getOtherProperties();
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                    // A field counts as templated when hasTemplate parses as true or a non-empty
                    // templateId is present.
                    boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                    if (hasTemplate) {
                        Long templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));

                        FormDataTemplateDetailDto detail = new FormDataTemplateDetailDto();
                        detail.setTemplateId(templateId);
                        // Only level 1 details are requested, so deeper levels get no labels here.
                        detail.setDetailsLevel("1");
                        List<FormDataTemplateDetailDto> templateValues = remoteDataSourcesRPCService.queryDataDetailsDtoByDetails(detail, null, user, new HashMap<>());
                        if (templateValues != null && templateValues.size() > 0) {
                            for (FormDataTemplateDetailDto formDataTemplateDetailDto : templateValues) {
                                // Keys are prefixed with the template id, so details of different
                                // templates cannot collide; within one template a later detail
                                // with the same key overwrites the earlier label.
                                result.put(templateId + "_" + formDataTemplateDetailDto.getId(), formDataTemplateDetailDto.getName());
                                result.put(templateId + "_" + formDataTemplateDetailDto.getValueKey(), formDataTemplateDetailDto.getName());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a map from field id, as a string, to that field's option list, covering templated
     * option fields and cascader fields.
     */
    public Map<String, List<Map<String, Object>>> getSelectTemplateOptionsByObjId(Long objId, SimpleEmployee user) {
        List<Field> fields = fieldPublicDao.getFieldsByObjId(objId, user);

        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        for (Field field : fields) {
            if (ComponentKeyAndDesc.isOptionKey(field.getComponentKey())) {
                String otherProperties = field.getOtherProperties();
                // Templated option fields get an entry even when the template returns nothing, in
                // which case the list is empty; untemplated fields get no entry.
                List<Map<String, Object>> fieldOptions = new ArrayList<>();
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                    boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                    if (hasTemplate) {
                        // Like the value map above, only level 1 details are fetched for option
                        // fields.
                        Long templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));

                        FormDataTemplateDetailDto detail = new FormDataTemplateDetailDto();
                        detail.setTemplateId(templateId);
                        detail.setDetailsLevel("1");
                        List<FormDataTemplateDetailDto> templateValues = remoteDataSourcesRPCService.queryDataDetailsDtoByDetails(detail, null, user, new HashMap<>());
                        if (templateValues != null && templateValues.size() > 0) {
                            for (FormDataTemplateDetailDto formDataTemplateDetailDto : templateValues) {
                                // Each option carries name, value taken from the valueKey,
                                // styleConfig, and archive flattened to 1 or 0.
                                fieldOptions.add(MapUtil.constructMap(
                                        "name", formDataTemplateDetailDto.getName(),
                                        "value", formDataTemplateDetailDto.getValueKey(),
                                        "styleConfig", formDataTemplateDetailDto.getStyleConfig(),
                                        "archive", formDataTemplateDetailDto.isArchive() ? 1 : 0
                                ));

                            }
                        }
                        result.put(Util.null2String(field.getId()), fieldOptions);
                    }
                }
            } else if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey())) {
                String otherProperties = field.getOtherProperties();
                List<Map<String, Object>> fieldOptions = new ArrayList<>();
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                    // For cascaders the templateId is used as found, without the hasTemplate
                    // check, and a null level is passed to the fetch.
                    Long templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                    List<FormDataTemplateDetailDto> rawData = getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey(), null);
                    // Archived details are dropped before the cascader options are built; the
                    // fetch result must be non-null for this stream.
                    rawData = rawData.stream().filter(e -> !e.isArchive()).collect(Collectors.toList());
                    List<Map<String, Object>> cascaderOptionsMap = CascaderFieldServiceImpl.getCascaderOptionsMap(rawData);
                    result.put(Util.null2String(field.getId()), cascaderOptionsMap);
                }
            }
        }
        return result;
    }

    /**
     * Defaults the requested detail level to level 1.
     */
    public List<FormDataTemplateDetailDto> getSelectTemplateValuesByTemplateId(Long templateId, String tenantKey) {
        return getSelectTemplateValuesByTemplateId(templateId, tenantKey, "1");
    }

    /**
     * Applies no archive filter or null handling: the RPC result is returned exactly as received.
     */
    public List<FormDataTemplateDetailDto> getSelectTemplateValuesByTemplateId(Long templateId, String tenantKey, String level) {
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);

        FormDataTemplateDetailDto detail = new FormDataTemplateDetailDto();
        detail.setTemplateId(templateId);
        detail.setDetailsLevel(level);
        List<FormDataTemplateDetailDto> templateValues = remoteDataSourcesRPCService.queryDataDetailsDtoByDetails(detail, null, user, new HashMap<>());
        return templateValues;
    }

    /**
     * 该方法会对archive进行过滤,仅支持级联框使用
     *
     * @param templateId
     * @param tenantKey
     * @return
     */
    @Deprecated
    public List<FormDataTemplateDetailDto> getCascaderTemplateValuesByTemplateId(Long templateId, String tenantKey) {
        // Uses the current user when there is one, else a blank employee; in both cases the tenant
        // key is then set to the given one.
        SimpleEmployee user = UserContext.getCurrentUser();
        if (Util.isEmpty(user)) {
            user = new SimpleEmployee();
        }
        user.setTenantKey(tenantKey);
        FormDataTemplateDetailDto detail = new FormDataTemplateDetailDto();
        detail.setTemplateId(templateId);
        // Uses the 4DataSource query with no detail level set, unlike the select helpers above.
        List<FormDataTemplateDetailDto> templateValues = remoteDataSourcesRPCService.queryDataDetailsDtoByDetails4DataSource(detail, null, user, new HashMap<>());
        templateValues = templateValues.stream().filter(e -> !e.isArchive()).collect(Collectors.toList());
        return templateValues;
    }

    /**
     * 该方法会对archive进行过滤,仅支持级联框使用
     *
     * @param templateId
     * @param user
     * @return
     */
    public List<FormDataTemplateDetailDto> getCascaderTemplateValuesByTemplateId(Long templateId, SimpleEmployee user) {
        // Same query and archive filter as the tenant-key overload, but runs as the caller's user
        // unchanged.
        FormDataTemplateDetailDto detail = new FormDataTemplateDetailDto();
        detail.setTemplateId(templateId);
        List<FormDataTemplateDetailDto> templateValues = remoteDataSourcesRPCService.queryDataDetailsDtoByDetails4DataSource(detail, null, user, new HashMap<>());
        templateValues = templateValues.stream().filter(e -> !e.isArchive()).collect(Collectors.toList());
        return templateValues;
    }

    public List<Map<String, Object>> getSelectTemplateValueByTemplateId(Long templateId, String tenantKey) {
        // A null RPC result becomes an empty list so the mapping below always receives a list.
        List<FormDataTemplateDetailDto> templateValues = Optional.ofNullable(getSelectTemplateValuesByTemplateId(templateId, tenantKey)).orElse(new ArrayList<>(1));
        return getFieldTemplateOptions(templateValues);
    }

    /**
     * Both id and valueKey hold the detail's valueKey, and the style goes under style_config,
     * whereas getSelectTemplateOptionsByObjId uses value and styleConfig.
     */
    private List<Map<String, Object>> getFieldTemplateOptions(List<FormDataTemplateDetailDto> templateValues) {
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        for (FormDataTemplateDetailDto formDataTemplateDetailDto : templateValues) {
            Map<String, Object> fieldOption = new HashMap<>();
            fieldOption.put("id", formDataTemplateDetailDto.getValueKey());
            fieldOption.put("valueKey", formDataTemplateDetailDto.getValueKey());
            fieldOption.put("name", formDataTemplateDetailDto.getName());
            fieldOption.put("style_config", formDataTemplateDetailDto.getStyleConfig());
            fieldOptions.add(fieldOption);
        }
        return fieldOptions;
    }

    /**
     * True when either optionBackgroundStyle or OptionBackgroundStyle holds hasbackcolor or
     * clickbackcolor; fieldId is not read.
     */
    public boolean checkNewLayoutSelectFieldHasBackColor(JSONObject config, Long fieldId) {
        return (config.containsKey("optionBackgroundStyle") && ("hasbackcolor".equals(config.getString("optionBackgroundStyle"))
                || "clickbackcolor".equals(config.getString("optionBackgroundStyle"))))
                || (config.containsKey("OptionBackgroundStyle") && ("hasbackcolor".equals(config.getString("OptionBackgroundStyle"))
                || "clickbackcolor".equals(config.getString("OptionBackgroundStyle"))));
    }

    /**
     * Returns true at the first field whose optionBackgroundStyle is exactly hasbackcolor; only
     * that key and value are checked here, and no configs gives false.
     */
    public boolean checkNewLayoutSelectFieldHasBackColor(List<Long> fieldIds, Long formId, SimpleEmployee employee) {
        Map<Long, String> fieldConfigs = formFieldAPIService.listFieldConfigs(formId, fieldIds, employee);
        if (Util.isNotEmpty(fieldConfigs)) {
            for (Iterator<Map.Entry<Long, String>> iterator = fieldConfigs.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Long, String> entry = iterator.next();
                JSONObject config = JSONObject.parseObject(entry.getValue());
                if (config.containsKey("optionBackgroundStyle") && "hasbackcolor".equals(String.valueOf(config.get("optionBackgroundStyle")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Strict lookup that throws AppException when the field is missing.
     */
    public static ModuleField getModuleFieldById(Map<String, ModuleField> moduleFieldsMap, String fieldId) {
        return getModuleFieldById(moduleFieldsMap, fieldId, true);
    }

    public static ModuleField getModuleFieldById(Map<String, ModuleField> moduleFieldsMap, String fieldId, boolean noFieldThr) {
        // An empty or null map throws whatever noFieldThr says.
        if (Util.isEmpty(moduleFieldsMap)) {
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
            throw new AppException("字段不在数据源中");
        }

        // System field ids are swapped for their field names before the map lookup below.
        boolean systemField = SystemFieldEnum.checkSystemField(fieldId);

        if (systemField) {
            // 系统字段：使用字段名查询
            fieldId = SystemFieldEnum.getFieldNameById(fieldId);
        }
        ModuleField moduleField = moduleFieldsMap.get(fieldId);

        // With noFieldThr false a miss is only logged and null is returned to the caller.
        if (Util.isEmpty(moduleField)) {
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
            if (noFieldThr) {
                throw new AppException("字段不在数据源中");
            }
        }
        return moduleField;
    }

    /**
     * Rewrites each option's name in place from a label id found at extra.labelObj.name, passing
     * the current name as fallback; options without extra or labelObj keep their name.
     */
    public void getOptionExtraName(List<Map<String, Object>> resultList, int languageId) {
        for (Map<String, Object> optionMap : resultList) {
            String extraStr = Util.null2String(optionMap.get("extra"));
            String labelId = "";
            if (Util.isNotEmpty(extraStr)) {
                JSONObject extarConfig = JSONObject.parseObject(extraStr);
                JSONObject labelObj = extarConfig.getJSONObject("labelObj");
                if (Objects.nonNull(labelObj)) {
                    labelId = labelObj.getString("name");
                }
            }
            if (Util.isNotEmpty(labelId)) {
                // The label id string is converted to a long, and the label is resolved for the
                // requested languageId.
                optionMap.put("name", SystemEnv.getHtmlLabelName(Util.getLongValue(labelId), languageId, Util.null2String(optionMap.get("name"))));
            }
        }
    }

    /**
     * Copies browserType.params from a config JSON into a map under the key params; a missing or
     * null level at any step leaves the map empty.
     */
    public static Map<String, Object> buildBrowserParams(String config) {
        Map<String, Object> browserParams = new HashMap<>();
        String params = "";
        if (Util.isNotEmpty(config)) {
            JSONObject jsonObject = JSON.parseObject(config);
            if (jsonObject != null && jsonObject.containsKey("browserType")) {
                JSONObject browserTypeJson = jsonObject.getJSONObject("browserType");
                if (browserTypeJson != null && browserTypeJson.containsKey("params") && browserTypeJson.get("params") != null) {
                    params = browserTypeJson.getString("params");
                    browserParams.put("params", params);
                }
            }
        }
        return browserParams;
    }

    /**
     * Builds one map holding otherParam under formParam plus any browser params, and passes that
     * same map to all six parameter setters of the bean.
     */
    public static WeaBrowserBean buildWeaBrowserBean(String config, String module, String type, Boolean multiSelect, String otherParam) {
        Map<String, Object> browserParams = buildBrowserParams(config);
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean(module, type, multiSelect);
        Map<String, Object> formParam = new HashMap<>();
        formParam.put("formParam", otherParam);
        // Browser params are added after formParam, so a params key from config sits beside
        // formParam.
        formParam.putAll(browserParams);
        weaBrowserBean.setPropParams(formParam);
        weaBrowserBean.setDataParams(formParam);
        weaBrowserBean.setCompleteParams(formParam);
        weaBrowserBean.setDestDataParams(formParam);
        weaBrowserBean.setHistoryParams(formParam);
        weaBrowserBean.setConditionDataParams(formParam);
        return weaBrowserBean;
    }

    /**
     * A null or empty id list returns an empty map without calling the remote service.
     */
    public Map<Long, List<FormdataTemplateDetails>> batchGetSetectTemplateValuesByTemplateIds(List<Long> templateIds, SimpleEmployee user) {
        if (Util.isEmpty(templateIds)) {
            return new HashMap<>();
        }
        return remoteDataSourcesRPCService.listDataDetailsByTemplateIds(templateIds, false, true, new FormdataTemplateDetails(), new HashMap<>(), user);
    }

    /**
     * Builds unsaved FormField objects, one per system field enum value; dataKey and componentKey
     * both take the enum's valueKey, and the title comes from getShowName.
     */
    public List<FormField> getSysFormField() {
        List<FormField> fields = new ArrayList<>();
        for (SysFormFieldCompEnum value : SysFormFieldCompEnum.values()) {
            FormField field = new FormField();
            field.setId(value.getFieldId());
            field.setTitle(SysFormFieldCompEnum.getShowName(value.getFieldName()));
            field.setDataKey(value.getValueKey());
            field.setComponentKey(value.getValueKey());
            fields.add(field);
        }
        return fields;
    }


    /**
     * Produces one relate-config DTO per system field enum value, carrying only field id and
     * valueKey.
     */
    public List<FormViewRelateConfigDto> getSysFormFieldFormViewRelateConfigDto() {
        List<FormViewRelateConfigDto> dtos = new ArrayList<>();
        for (SysFormFieldCompEnum value : SysFormFieldCompEnum.values()) {
            FormViewRelateConfigDto dto = new FormViewRelateConfigDto();
            dto.setFieldId(value.getFieldId());
            dto.setValueKey(value.getValueKey());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Fills in missing field ids by matching each DTO's valueKey against the system field enums;
     * DTOs that already have an id, or whose valueKey matches no enum, are left as they are.
     */
    public void setSysFormFieldInfo(List<FormViewRelateConfigDto> dtos) {
        if (Util.isNotEmpty(dtos)) {
            // toMap throws if two enum values share a valueKey.
            Map<String, SysFormFieldCompEnum> systemMap = Arrays.stream(SysFormFieldCompEnum.values()).collect(Collectors.toMap(SysFormFieldCompEnum::getValueKey, e -> e));
            for (FormViewRelateConfigDto dto : dtos) {
                if (Util.isEmpty(dto.getFieldId())) {
                    String valueKey = dto.getValueKey();
                    SysFormFieldCompEnum sysFormFieldCompEnum = systemMap.get(valueKey);
                    if (Util.isNotEmpty(sysFormFieldCompEnum)) {
                        dto.setFieldId(sysFormFieldCompEnum.getFieldId());
                    }
                }
            }
        }
    }

    /**
     * Lists the field ids of all system field enum values in enum order.
     */
    public List<Long> getSysFormFieldIds() {
        return Arrays.stream(SysFormFieldCompEnum.values()).map(SysFormFieldCompEnum::getFieldId).collect(Collectors.toList());
    }
}

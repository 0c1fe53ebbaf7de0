/*
 * Builds the search-condition model that a list view shows for its filters, and turns stored
 * filter ids back into display names. formatData puts advanced filters ahead of quick-only ones
 * and loads field metadata, from the virtual-form field list or from the field DAO. It then calls
 * getWeaSearchConditionItem once per distinct field. That method picks a widget from the component
 * key, the field type and fixed system field ids, and writes an item keyed by field name plus a
 * layout row into the shared WeaSearchCondition. Browser widgets get their bean from
 * getWeaBrowserBean, which embeds form and layout ids taken from getOtherParams and getForm.
 * valueMaps resolves saved ids to id/name maps, and the static publish methods post filter
 * messages to the filter event bus.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.common.component.search.group.WeaSearchConditionGroup;
import com.zalmevel.common.component.search.item.WeaSearchConditionItem;
import com.zalmevel.common.component.search.item.WeaSearchConditionItemType;
import com.zalmevel.common.component.search.item.WeaSearchConditionOption;
import com.zalmevel.common.component.search.layout.WeaSearchConditionLayout;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.datasource.FormdataTemplate;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.util.FreeFormUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.list.EbuilderWeaSearchConditionLayout;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.browser.BaseBrowserUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMulForPersonal;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.FilterEventBusMessage;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldSerivce4Browser;
import com.zalmevel.ebuilder.form.fieldinterface.bean.BrowserBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.SwitchFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.region.AbsAdministrativeAreaField;
import com.zalmevel.ebuilder.form.rpc.RemoteDataSourcesRPCService;
import com.zalmevel.ebuilder.form.rpc.TagRestRPCService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.ListTpaSettingUtil;
import com.zalmevel.my.api.tag.entity.QueryTagDTO;
import com.zalmevel.my.api.tag.entity.TagDTO;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * 公共列表搜索条件配置工具类
 */
@Component
@Service("ebuilderform_EbCommonListSearchConfigServiceUtil")
public class EbCommonListSearchConfigServiceUtil implements IListSearchConfigServiceUtil {

    /**
     * Used only by getWeaBrowserBean, which reads the source module of a DataSource field from it
     * to choose the browser module and type.
     */
    @Autowired
    private FieldDao fieldDao;

    /**
     * Supplies the form id for TreeSelect lookups in valueMaps, the sub-form redirect and object
     * row in getForm, and the object row whose virtual-form group sets the browser module in
     * getWeaBrowserBean.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Form-level lookups: the form by id in getForm, its latest layout in getOtherParams, and the
     * form field whose browser module and type drive RelateBrowser beans.
     */
    @Autowired
    private FormAPIService formAPIService;

    /**
     * Resolves display names inside valueMaps: getEbuilderName for Ebuilder values, and
     * getOtherRelationName for other browser values that arrive without a display span.
     */
    @Autowired
    private BaseBrowserUtil baseBrowserUtil;

    /**
     * Reads the ListFilterSet rows stored for one list filter. These are the preset entries behind
     * date menus, custom date ranges, numeric option lists and employee option sets.
     * getOptionEnableForEmployee also uses it to test whether any preset exists at all.
     */
    @Autowired
    private EbCommonListFilterSetDao ebCommonlistFilterSetDao;

    /**
     * Provides the virtual-form field list for formatData and the archive-aware option naming used
     * by getOptions and getTemplateOptions.
     */
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    /**
     * Builds the child field configuration of a ComboSelect filter, which
     * getWeaSearchConditionItem then expands by calling itself once per child.
     */
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    /**
     * Used only for virtual forms: returns per-field info maps keyed by field id. This class reads
     * the config, otherProperties, options and conditionType entries from those maps.
     */
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;
    /**
     * Queried in valueMaps to load the current employee's personal tags when the component key is
     * "my".
     */
    @Autowired
    private TagRestRPCService tagRest;
    /**
     * Supplies the per-user option list of the fixed system field with id 15.
     */
    @Autowired
    private ClassficationHelper classficationHelper;
    /**
     * Returns field configuration JSON keyed by field id; valueMaps reads a TreeSelect field's
     * templateId from it.
     */
    @Autowired
    private FormFieldAPIService formFieldAPIService;
    /**
     * Looks up template detail rows by template id and value keys so that TreeSelect values can be
     * given names.
     */
    @Autowired
    private RemoteDataSourcesRPCService remoteDataSourcesRPCService;
    /**
     * Gives the field order map used to order layout rows, and the rich-field test that shapes the
     * default condition types.
     */
    @Autowired
    private FieldsUtil fieldsUtil;
    /**
     * Reads a field's otherProperties and its template values, and tells whether a select field's
     * options carry a background colour.
     */
    @Autowired
    private FieldConfigUtils fieldConfigUtils;
    /**
     * Resolves a configured multilingual name JSON to the text shown as the condition label.
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    /**
     * Lists a field's options without the deleted ones, for getOptions on ordinary forms.
     */
    @Autowired
    private FieldOptionUtils fieldOptionUtils;
    /**
     * Maps field ids to localised labels, used as filter display names where no system name
     * applies.
     */
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    /**
     * Backs valueMaps; entries are grouped under one key per object id and indexed by the full
     * argument string.
     */
    @Autowired
    private EbCache cache;

    /**
     * Looks up option names for given value keys in valueMaps, when a select-like field has no
     * template.
     */
    @Autowired
    private FieldOptionService fieldOptionService;
    /**
     * Provides plugin parameters and styled option rows for SelectMultiple filters.
     */
    @Autowired
    private EbCommonListCommonUtil ebCommonlistCommonUtil;

    /**
     * Used by valueMaps to fetch department or subcompany names, and user names for employee-like
     * values.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;

    /**
     * Loads a single field by id in valueMaps, the field metadata for a list's filters in
     * formatData, and module fields for ComboSelect children.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Builds the select options shown for a Switch field.
     */
    @Autowired
    private SwitchFieldServiceImpl switchFieldService;

    /**
     * Same DAO type as ebCommonlistDao; formatData uses this reference only to load the list row
     * by id.
     */
    @Autowired
    private EbCommonListDao listDao;

    /**
     * Holds the set of runtime app ids; an Ebuilder browser whose appId is in that set is pointed
     * at an app-specific module.
     */
    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    /**
     * Applied to the list row in formatData when the row's third-party flag equals 1.
     */
    @Autowired
    private ListTpaSettingUtil listTpaSettingUtil;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListSearchConfigServiceUtil.class);

    /**
     * Turns the raw ids of a stored filter value into maps with "id" and "name" keys, plus "color"
     * for tags, choosing the lookup by component key or fixed field id. A cached non-empty list is
     * returned at once. Employee-like and department-like keys go to DAO name lookups, option and
     * Switch keys go to option or template names, and every other key is resolved value by value.
     * The output order follows the DAO results or the order of values, and dropped values leave no
     * entry.
     */
    public List<Map<String, Object>> valueMaps(String componentKey, String[] values, String[] startValueSpans, Long fieldId, Long objId, SimpleEmployee user) {
        // -1 is the field id that getWeaSearchConditionItem treats as a group-custom filter; like
        // a null id, it has no stored ids to name, so the empty list is returned before any cache
        // or DAO access.
        if (fieldId == null || fieldId == -1) {
            return new ArrayList<>();
        }
        // 获取缓存数据
        String cacheKey = CacheKeyPrefixEnum.fieldDao.getKey(objId);
        // The index joins every argument plus the employee id, so the same ids for another user
        // miss the cache. For example, key "Select", values {"a","b"}, no spans, fieldId 12, objId
        // 7 and employee 3 give "Select[a, b][]1273".
        String cacheIndex = componentKey + Arrays.toString(values) + Arrays.toString(startValueSpans) + fieldId + objId + user.getEmployeeId();
        // The anonymous TypeReference keeps the generic List<Map> type so the cached JSON
        // deserialises back into maps rather than raw objects.
        List<Map<String, Object>> valueMaps = cache.get(cacheKey, cacheIndex, new TypeReference<List<Map<String, Object>>>() {
        }.getType());
        // An empty cached list counts as a miss, so a lookup that once found nothing is repeated
        // on the next call.
        if (!Util.isEmpty(valueMaps)) {
            return valueMaps;
        }
        valueMaps = new ArrayList<>();

        // 获取标签列表
        Map<String, TagDTO> tagMap = new HashMap<>();
        // Tags are fetched once, before the per-value loop, and indexed by tag id string; the "my"
        // case in the loop below then only does a map lookup per value.
        if ("my".equals(componentKey)) {
            QueryTagDTO queryTagDTO = new QueryTagDTO();
            queryTagDTO.setTenantKey(user.getTenantKey());
            queryTagDTO.setEmployeeId((user.getEmployeeId()));
            // 查询个人标签
            queryTagDTO.setType(2);
            queryTagDTO.setModule("ebuilderform");
            List<Long> tagIds = new ArrayList<>();
            for (int j = 0; j < values.length; j++) {
                tagIds.add(Util.getLongValue(values[j]));
            }
            // A null data payload from the tag service is replaced by an empty list, so the tag
            // map simply stays empty.
            List<TagDTO> tagDTOList = Optional.ofNullable(tagRest.queryTags(queryTagDTO).getData()).orElse(new ArrayList<>());
            tagDTOList.stream().forEach(item -> {
                String tagId = Util.null2String(item.getTagId());

                tagMap.put(tagId, item);
            });
        }

        List<FormDataTemplateDetailDto> selectTemplateValuesByTemplateId = new ArrayList<>();
        // Loaded on every call, but read only by the Cascader case below to find the field's
        // template id.
        Field fieldInfoById = fieldPublicDao.getFieldById(fieldId, user.getTenantKey());

        // 人员、部门、分部以及人员类系统字段的特殊处理
        if ("Employee".equals(componentKey) ||
                2L == fieldId ||
                6L == fieldId ||
                "Department".equals(componentKey) ||
                "Subcompany".equals(componentKey)
        ) {

            // Only ids whose long value is above zero are looked up. If none remain, the
            // still-empty list is returned before any DAO call.
            List<String> valueList = Arrays.asList(values);
            List<String> filterValueList = valueList.stream().filter(value -> Util.getLongValue(value) > 0).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(filterValueList)) return valueMaps;

            // Subcompanies share the department name query. The id is rewritten as a string so it
            // matches the string ids the caller sent.
            if ("Department".equals(componentKey) || "Subcompany".equals(componentKey)) {
                // 部门
                valueMaps = ebCommonlistDao.getDepartmentName(filterValueList, user.getTenantKey());
                valueMaps.forEach(valueMap -> {
                    valueMap.put("id", Util.null2String(valueMap.get("id")));
                });
            } else {
                // 人员
                valueMaps = ebCommonlistDao.getUserLastName(filterValueList, user.getTenantKey());
                if (!CollectionUtils.isEmpty(valueMaps)) {

                    valueMaps.forEach(valueMap -> {
                        valueMap.put("name", Util.null2String(valueMap.get("userName")));
                        valueMap.put("id", Util.null2String(valueMap.get("id")));
                    });
                }
            }

        } else if (ComponentKeyAndDesc.isOptionKey(componentKey) || (ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey))) {
            // Select-like and Switch fields: names come either from the field's option template or
            // from the field's own option rows, depending on its otherProperties.
            List<String> valueList = Arrays.asList(values);
            JSONObject otherPropertiesJson = fieldConfigUtils.getOtherPropertiesByFieldId(fieldId);
            // A field counts as templated when hasTemplate is true or a templateId is present, so
            // a stray templateId alone is enough.
            boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate")))|| Util.isNotEmpty(otherPropertiesJson.get("templateId"));
            Map<String, String> optionMap = new HashMap<>();
            if (hasTemplate) {
                List<Map<String, Object>> selectTemplateValues = Optional.ofNullable(fieldConfigUtils.getSelectTemplateValue(otherPropertiesJson, valueList)).orElse(Collections.EMPTY_LIST);
                // The merge function keeps the first name when a valueKey repeats; without it
                // Collectors.toMap throws IllegalStateException on duplicate keys.
                optionMap = selectTemplateValues.stream().collect(Collectors.toMap(option -> Util.null2String(option.get("valueKey")), option -> Util.null2String(option.get("name")), (k1, k2) -> k1));
            } else {
                // A null result from the option service is treated as no options, so every value
                // falls through to the system-field fallback below.
                List<FieldOption> fieldOptions = Optional.ofNullable(fieldOptionService.listByFieldIdAndValueKeys(fieldId, valueList, 0, user)).orElse(Collections.EMPTY_LIST);
                optionMap = fieldOptions.stream().collect(Collectors.toMap(option -> option.getValueKey(), option -> option.getName(), (k1, k2) -> k1));
            }
            // Every input value yields exactly one map, even when no name is found; in that case
            // the map holds only "id".
            for (int i = 0; i < values.length; i++) {
                Map<String, Object> valueMap = new HashMap<>();
                valueMap.put("id", values[i]);
                if (optionMap.get(values[i]) != null) {
                    valueMap.put("name", optionMap.get(values[i]));
                } else {
                    // 处理特殊的选项
                    Map<String, String> optionMapForSysField = EbCommonFilterDefaultSetServiceImpl.getOptionMapForSysField(fieldId);
                    String optionName = optionMapForSysField.get(values[i]);
                    if (Util.isNotEmpty(optionName)) {
                        valueMap.put("name", optionName);
                    }
                }
                valueMaps.add(valueMap);
            }
        } else {
            // formIdById stays 0 unless the key is TreeSelect, which is the only case below that
            // needs the form id.
            Long formIdById = 0l;
            if ("TreeSelect".equalsIgnoreCase(componentKey)) {
                formIdById = objDao.getFormIdById(objId, user.getTenantKey());
            }
            for (int i = 0; i < values.length; i++) {
                Map<String, Object> valueMap = new HashMap<>();
                // Values whose Ebuilder name is empty are dropped, so the result can be shorter
                // than the input array.
                if ("Ebuilder".equals(componentKey)) {
                    // 处理ebuilder字段
                    String ebuilderName = baseBrowserUtil.getEbuilderName(fieldId, values[i], objId, user);

                    if (!Util.isEmpty(ebuilderName)) {
                        valueMap.put("id", values[i]);
                        valueMap.put("name", ebuilderName);
                        valueMaps.add(valueMap);
                    }
                } else if ("my".equals(componentKey)) {
                    // 处理标签我的
                    TagDTO tagDTO = tagMap.get(Util.null2String(values[i]));
                    // Tag ids not among the employee's personal tags are skipped.
                    if (Util.isNotEmpty(tagDTO)) {

                        String color = tagDTO.getColor();
                        String tagName = tagDTO.getName();

                        valueMap.put("color", color);
                        valueMap.put("name", tagName);
                        valueMap.put("id", Util.null2String(tagDTO.getTagId()));
                        valueMaps.add(valueMap);
                    }
                } else if ("TreeSelect".equalsIgnoreCase(componentKey)) {
                    // Each TreeSelect value triggers its own config read and remote template
                    // query. Any exception is logged and swallowed, so a failing value is left out
                    // while the loop goes on.
                    try {
                        // Field configs are keyed by field id; the templateId inside the config
                        // JSON picks the data template to query.
                        Map<Long, String> fieldInfoMap = formFieldAPIService.listFieldConfigs(formIdById, Arrays.asList(fieldId), user);
                        if (Util.isNotEmpty(fieldInfoMap)) {
                            JSONObject config = JSONObject.parseObject(fieldInfoMap.get(fieldId));
                            if (Util.isNotEmpty(config)) {
                                String templateId = Util.null2String(config.get("templateId"));
                                FormdataTemplate formdataTemplate = new FormdataTemplate();
                                formdataTemplate.setId(Util.getLongValue(templateId));
                                FormDataTemplateDto formDataTemplateDto = remoteDataSourcesRPCService.queryDetailsByIdsAndValueKeys(Util.getLongValue(templateId), false, Arrays.asList(values[i]), user, new HashMap<>());
                                // The template query is made with this single value as its only
                                // value key, so each call returns the rows for that one value.
                                List<FormDataTemplateDetailDto> detailsList = formDataTemplateDto.getDetailsList();
                                if (CollectionUtils.isNotEmpty(detailsList)) {
                                    for (FormDataTemplateDetailDto templateDetail : detailsList) {
                                        String id = Util.null2String(templateDetail.getId());
                                        String name = templateDetail.getName();
                                        valueMap.put("id", id);
                                        valueMap.put("name", name);
                                        valueMaps.add(valueMap);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                } else if(ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)){
                    // The template values are loaded once, on the first value, and kept in the
                    // list declared outside the loop for the remaining values.
                    if(i==0){
                        // The Cascader template id is read from the field's otherProperties JSON,
                        // not from its config.
                        JSONObject otherProperties = JSONObject.parseObject(fieldInfoById.getOtherProperties());
                        Long templateId = Util.getLongValue(Util.null2String(otherProperties.get("templateId")));
                        selectTemplateValuesByTemplateId = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey(),null);
                    }
                    valueMap.put("id", values[i]);
                    // A linear scan by template row id; if several rows match, the last one sets
                    // the name, and a value with no match keeps only its id.
                    for (FormDataTemplateDetailDto formDataTemplateDetailDto : selectTemplateValuesByTemplateId) {
                        if(formDataTemplateDetailDto.getId().equals(values[i])){
                            valueMap.put("name", formDataTemplateDetailDto.getName());
                        }
                    }
                    valueMaps.add(valueMap);
                } else {
                    // Generic browser values take their name by position from startValueSpans.
                    // With values {"5","6"} and spans {"North"}, value 5 is named "North" and
                    // value 6 falls back to getOtherRelationName. A value whose fallback name is
                    // empty is still added with only its id.
                    valueMap.put("id", values[i]);
                    // 处理startValueSpans
                    if (startValueSpans.length > i && !StringUtils.isEmpty(startValueSpans[i])) {
                        valueMap.put("name", startValueSpans[i]);
                    } else {
                        // 处理逻辑为startValueSpans为空，
                        String otherRelationName = baseBrowserUtil.getOtherRelationName(fieldId, componentKey, values[i],
                                user);
                        // An empty relation name leaves the map without a "name" key instead of
                        // storing an empty string.
                        if (!StringUtils.isEmpty(otherRelationName)) {
                            valueMap.put("name", otherRelationName);
                        }
                    }
                    valueMaps.add(valueMap);
                }
            }
            // 设置缓存
            cache.set(cacheKey, cacheIndex, valueMaps, 60 * 60 * 4);
        }
        // Only the generic branch writes its result to the cache, with the expiry argument 60 * 60
        // * 4 = 14400. The employee, department and option branches return fresh lookups on every
        // call.
        return valueMaps;
    }

    /**
     * Builds the full condition model for a list. Filters with isAdvance "0" are quick-only and
     * are moved behind the others, field metadata and labels are loaded once, and each distinct
     * field is passed to getWeaSearchConditionItem. The layout rows are then regrouped so rows in
     * "otherGroup" come after the rest. When batchEditValue is "1", the fixed field ids 15 and 16
     * are left out. Filters contained in otherSearchList are placed in "otherGroup" as custom
     * conditions.
     */
    public WeaSearchCondition formatData(List<ListFilter> advanceSearchList, String tenantKey, String isMobile, Obj obj, Long listId, Virtualform virtualform, SimpleEmployee user, List<ListFilter> otherSearchList, boolean isVform, String batchEditValue) {
        // Advanced filters are those with isAdvance "1", and quick filters those with "0". Their
        // id lists later decide isQuickSearch, and whether a field appears only in quick search.
        List<ListFilter> advanceList = Optional.ofNullable(advanceSearchList.stream().filter(filter -> Util.null2String(filter.getIsAdvance()).equals("1")).collect(Collectors.toList())).orElse(new ArrayList<>());
        List<Long> advanceFieldIds = Optional.ofNullable(advanceList.stream().map(ListFilter::getFieldId).collect(Collectors.toList())).orElse(new ArrayList<>());
        List<ListFilter> quickList = Optional.ofNullable(advanceSearchList.stream().filter(filter -> Util.null2String(filter.getIsAdvance()).equals("0")).collect(Collectors.toList())).orElse(new ArrayList<>());
        List<Long> quickFieldIds = Optional.ofNullable(quickList.stream().map(ListFilter::getFieldId).collect(Collectors.toList())).orElse(new ArrayList<>());
        // 保证quicklist的高级搜索条件在高级搜索的下面
        List<ListFilter> tempSearchList = new ArrayList<>();
        // Every filter whose flag is not "0", including a missing flag (null turns into an empty
        // string), goes first, then the quick list. Because the loop keeps the first filter per
        // field, a field present in both lists is built from its advanced entry.
        tempSearchList.addAll(advanceSearchList.stream().filter(filter -> !Util.null2String(filter.getIsAdvance()).equals("0")).collect(Collectors.toList()));
        Long objId = obj.getId();
        tempSearchList.addAll(quickList);
        advanceSearchList = tempSearchList;
        // A null isMobile becomes an empty string, so the later "1".equals test simply reads as
        // desktop.
        isMobile = Util.null2String(isMobile);
        // The list id, as a string, is the condition's id.
        WeaSearchCondition weaSearchCondition = new WeaSearchCondition(Util.null2String(listId));
        List<WeaSearchConditionGroup> groups = weaSearchCondition.getGroups();
        // Whatever groups the constructor created are discarded, so only the two groups added here
        // exist.
        groups.clear();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        // Group titles are resolved for the user's language, with the given text as the default.
        String commonGroupTitle = SystemEnv.getHtmlLabelName(93119, languageId, tenantKey, "常用条件");
        groups.add(new WeaSearchConditionGroup("commonGroup", commonGroupTitle, Boolean.TRUE, -1));
        String otherGroupTitle = SystemEnv.getHtmlLabelName(189961, languageId, tenantKey, "其他条件");
        // The list row supplies the third-party flag and the comma-separated hiddenFieldsForOther
        // used in the loop below.
        com.zalmevel.ebuilder.form.common.entity.list.List list = listDao.selectByPrimaryKey(listId);
        if (Util.equals(list.getThirdPartyFlag(), 1)) {
            listTpaSettingUtil.runtimeListTpaSetting(list,user);
        }
        groups.add(new WeaSearchConditionGroup("otherGroup", otherGroupTitle, Boolean.TRUE, 99, true));
        weaSearchCondition.setGroups(groups);
        // Null ids and -1 (group custom) are excluded, since neither has field metadata or a label
        // to load.
        List<Long> fieldIds = advanceSearchList.stream()
                .map(ListFilter::getFieldId)
                .filter(e -> Util.isNotEmpty(e) && (!e.equals(Long.valueOf("-1"))))
                .collect(Collectors.toList());
        // Empty by default, so filters without loaded metadata get a null field and take the code
        // paths in getWeaSearchConditionItem that need no field.
        Map<Long, IField> fieldMap = Collections.emptyMap();
        //自定义日期的默认设置
        Map<Long, Map<String, Object>> fieldInfoMap = Collections.emptyMap();
        // 查询后台字段
        if (isVform) {
            // For virtual forms, the fields come from the list's own vform field set.
            // Collectors.toMap without a merge function throws IllegalStateException if two fields
            // share an id.
            fieldMap = ebCommonlistUtil.getVformFieldsByList(listId, tenantKey).stream()
                    .collect(Collectors.toMap(IField::getId, e -> e));
            // Only virtual forms use fieldInfoMap; for ordinary forms it stays empty and
            // getWeaSearchConditionItem receives null field info.
            fieldInfoMap = filterDefaultSetService.getFieldInfosForDefaultSetForVform(user, obj);
        } else {
            if (Util.isNotEmpty(fieldIds)) {
                // Ordinary forms query metadata only when there is at least one real field id.
                fieldMap = fieldPublicDao.getFieldInfoByIds(objId, fieldIds, user).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
            }
        }
        // Keyed by field id string; getWeaSearchConditionItem copies the entry onto each layout
        // row, and a missing entry leaves the order null.
        Map<String, Integer> fieldOrderInfo = fieldsUtil.getFieldOrderInfo(objId, user);
        List<Long> searchFieldIds = new ArrayList<>();
        Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        Set<String> fieldIdSet = fieldIdToValue.keySet();
        Set<String> parentId;
        // Collects the ids that some field names as its first cascade parent.
        // getWeaSearchConditionItem marks option fields found in this set as custom widgets, so
        // they can drive linked options.
        if (isVform) {
            parentId = fieldInfoMap.values().stream()
                    .map(EbCommonListSearchConfigServiceUtil::getParentId)
                    .filter(Util::isNotEmpty).collect(Collectors.toSet());
        } else {
            // Ordinary forms read the "parentId" array from each field's otherProperties and keep
            // its first entry. Unreadable JSON or a non-list value yields null, which the filter
            // below drops.
            parentId = Optional.ofNullable(fieldMap).orElse(Collections.emptyMap()).values().stream()
                    // 先解析配置，获得二级联动的父字段集合
                    .map(field -> Optional.ofNullable(field).orElse(new Field()).getOtherProperties())
                    .filter(Util::isNotEmpty)
                    .map(e -> {
                        try {
                            List<String> parentIds = (List<String>) JSONObject.parseObject(e).get("parentId");
                            if (Util.isNotEmpty(parentIds)) {
                                return parentIds.get(0);
                            }
                            return null;
                        } catch (Exception exception) {
                            return null;
                        }
                    })
                    .filter(Util::isNotEmpty)
                    .collect(Collectors.toSet());
        }
        // Walks the reordered filters. searchFieldIds records each field the first time it is
        // seen, so later duplicates are skipped.
        for (ListFilter listSearchCriteria : advanceSearchList) {
            // 获得序号
            String number = StringUtils.toString(listSearchCriteria.getNumber());
            String componentKey = StringUtils.toString(listSearchCriteria.getComponentKey());
            // 如果重复了，不处理
            if (searchFieldIds.contains(listSearchCriteria.getFieldId()) && (!listSearchCriteria.getFieldId().equals(-1L))) {
                // A repeated field id is skipped, except -1, so several group-custom filters can
                // each be built.
                continue;
            }
            boolean isQuickSearch = quickFieldIds.contains(listSearchCriteria.getFieldId());
            // A field only in the quick list is built but hidden in the advanced panel, through a
            // layout class set in getWeaSearchConditionItem.
            boolean isOnlyQuickSearch = isQuickSearch && (!advanceFieldIds.contains(listSearchCriteria.getFieldId()));
            String fieldId = StringUtils.toString(listSearchCriteria.getFieldId());
            // The id is recorded before the batch-edit check, so a skipped 15 or 16 also blocks
            // any later duplicate of itself.
            searchFieldIds.add(listSearchCriteria.getFieldId());
            if ("1".equals(batchEditValue) && ("15".equals(fieldId) || "16".equals(fieldId))) {
                continue;
            }
            // Filters without an object id inherit the list's object; the virtual-form prefix
            // choice in getWeaSearchConditionItem compares against this id.
            if (listSearchCriteria.getObjId() == null) {
                listSearchCriteria.setObjId(objId);
            }
            // Browser-type keys and the fixed ids 2, 6, 8 and 9 (and their 10x forms) may be
            // forced to multi-select; inside, id 14, or any key other than Ebuilder, Select and
            // RadioBox, sets it. For example, id "9" with key "Select" stays unchanged, while key
            // "Employee" becomes multi-select.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)
                    || "9".equals(fieldId) || "109".equals(fieldId)
                    || "8".equals(fieldId) || "108".equals(fieldId)
                    || "2".equals(fieldId) || "102".equals(fieldId)
                    || "6".equals(fieldId) || "106".equals(fieldId)) {
                if (("14".equals(fieldId)) || (!"Ebuilder".equals(componentKey) && !"Select".equals(componentKey) && !"RadioBox".equals(componentKey))) {
                    listSearchCriteria.setMultiSelect(true);
                }
            }
            // The configured name JSON is resolved for this user and written back, so
            // getWeaSearchConditionItem reads it already resolved.
            listSearchCriteria.setConfigNameJson(MutilangSetUtil.getMultilingSetByJson(listSearchCriteria.getConfigNameJson(), user.getEmployeeId(), user.getTenantKey()));
            // System fields take their fixed localised names, except in virtual forms, where
            // labels come from the field label map like any other field.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            // 获得字段名称
            if (!isVform && isSystemField) {
                listSearchCriteria.setShowName(SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
            } else {
                if (Util.isNotEmpty(fieldIdToValue) && fieldIdSet.contains(fieldId)) {
                    listSearchCriteria.setShowName(fieldIdToValue.get(fieldId));
                }
            }
            List<WeaSearchConditionLayout> layouts = new ArrayList<>();
            // Field ids listed in the list's hiddenFieldsForOther are passed on, so their layout
            // rows are marked hidden and not editable as custom conditions.
            String hiddenFieldsForOther = list.getHiddenFieldsForOther();
            List<String> hiddenFields = new ArrayList<>();
            if (Util.isNotEmpty(hiddenFieldsForOther)) {
                hiddenFields.addAll(Arrays.asList(hiddenFieldsForOther.split(",")));
            }
            // Metadata and vform info are fetched by the long field id; a missing entry passes
            // null, which the called method handles per branch.
            getWeaSearchConditionItem(listSearchCriteria, layouts, weaSearchCondition, tenantKey, "1".equals(isMobile),
                    obj, virtualform, user, fieldMap.get(Util.getLongValue(fieldId)), otherSearchList,
                    isVform, fieldInfoMap.get(Util.getLongValue(fieldId)), isQuickSearch, isOnlyQuickSearch,
                    fieldOrderInfo, hiddenFields, parentId);
        }
        // Runs after every item exists, because the condition-type selectors are created inside
        // getWeaSearchConditionItem.
        excludeUnusedField(weaSearchCondition);
        // Each row list built per filter holds one layout; only its first element decides the
        // group. Rows [A(common), B(other), C(common)] become [[A, C], [B]], so the result holds
        // at most two lists, with non-other rows first.
        List<List<WeaSearchConditionLayout>> layouts = weaSearchCondition.getLayout();
        List<List<WeaSearchConditionLayout>> layoutsNew = new ArrayList<>();
        List<WeaSearchConditionLayout> tempCondition = new ArrayList<>();
        List<WeaSearchConditionLayout> tempCondition1 = new ArrayList<>();
        for(int i=0;i<layouts.size();i++){
            WeaSearchConditionLayout weaSearchConditionLayout = layouts.get(i).get(0);
            String groupId = weaSearchConditionLayout.getGroupId();
            if(groupId.equals("otherGroup")){
                tempCondition1.add(weaSearchConditionLayout);
            }else{
                tempCondition.add(weaSearchConditionLayout);
            }
        }
        // Empty groups are not added, so a list without custom "other" conditions yields a single
        // row list.
        if(!CollectionUtils.isEmpty(tempCondition)){
            layoutsNew.add(tempCondition);
        }
        if(!CollectionUtils.isEmpty(tempCondition1)){
            layoutsNew.add(tempCondition1);
        }
        weaSearchCondition.setLayout(layoutsNew);
        return weaSearchCondition;
    }

    /**
     * Returns the first entry of the "parentId" array in a vform field info's "config" JSON,
     * falling back to its "otherProperties" JSON. Null means neither source holds a non-empty
     * list. A parse error, a missing JSON or a non-list value is caught and treated as absent. For
     * example, config "{}" with otherProperties {"parentId":["17"]} returns "17".
     */
    @Nullable
    public static String getParentId(Map<String, Object> value) {
        Object config = value.get("config");
        List<String> parentIds = null;
        boolean needParseFromOtherProperties = false;
        try {
            // Util.null2String turns a missing config into a string before parsing; any exception
            // from parsing or casting sends the lookup to otherProperties.
            JSONObject configObj = JSONObject.parseObject(Util.null2String(config));
            parentIds = (List<String>) configObj.get("parentId");
            needParseFromOtherProperties = Util.isEmpty(parentIds);
        } catch (Exception exception) {
            needParseFromOtherProperties = true;
        }
        // A non-empty list found in config wins, and otherProperties is not read at all.
        if (!needParseFromOtherProperties) {
            return parentIds.get(0);
        }
        try {
            Object otherProperties = value.get("otherProperties");
            JSONObject configObj = JSONObject.parseObject(Util.null2String(otherProperties));
            parentIds = (List<String>) configObj.get("parentId");
            needParseFromOtherProperties = Util.isEmpty(parentIds);
        } catch (Exception exception) {
            needParseFromOtherProperties = true;
        }
        // Tested on the list itself, so a first-stage list that is empty but not null still falls
        // through to null when otherProperties also has nothing.
        if (Util.isNotEmpty(parentIds)) {
            return parentIds.get(0);
        }
        return null;
    }

    /**
     * 将条件类型项设为非必填
     *
     * @param weaSearchCondition 条件集合
     */
    private void excludeUnusedField(WeaSearchCondition weaSearchCondition) {
        // Every entry whose key ends in "_condition_type", which are the operator selectors added
        // by getWeaSearchConditionItem, is set to not required, while the value items keep their
        // flags. The change happens in peek; the terminal forEach is what makes the lazy stream
        // run, and the put writes the same object back under its own key.
        Map<String, WeaSearchConditionItem> conditionItems = weaSearchCondition.getItems();
        conditionItems.entrySet()
                .stream()
                .filter(conditionItem -> {
                    String key = conditionItem.getKey();
                    return Objects.nonNull(key) && key.endsWith("_condition_type");
                }).peek(item -> {
                    WeaSearchConditionItem value = item.getValue();
                    if (Objects.nonNull(value)) {
                        value.setRequired(false);
                    }
                }).forEach(result -> {
                    conditionItems.put(result.getKey(), result.getValue());
                });
        weaSearchCondition.setItems(conditionItems);
    }

    /**
     * 构建单个字段的搜索条件项及其布局
     */
    private void getWeaSearchConditionItem(ListFilter listSearchCriteria,
                                           List<WeaSearchConditionLayout> layouts,
                                           WeaSearchCondition weaSearchCondition,
                                           String tenantKey,
                                           boolean isMobile,
                                           Obj obj,
                                           Virtualform virtualform,
                                           SimpleEmployee user, @Nullable IField field,
                                           List<ListFilter> otherSearchList,
                                           boolean isVform,
                                           Map<String, Object> fieldInfo,
                                           boolean isQuickSearch,
                                           boolean isOnlyQuickSearch,
                                           Map<String, Integer> fieldOrderInfo,
                                           List<String> hiddenFields,
                                           Set<String> parentIdSet) {
        // Stays null when no branch matches, for example a single-select CheckBox. Then neither an
        // item nor a layout row is added, but an operator selector may still be added at the end
        // when field metadata exists.
        WeaSearchConditionItem weaSearchConditionItem = null;
        String fieldId = StringUtils.toString(listSearchCriteria.getFieldId());
        String number = StringUtils.toString(listSearchCriteria.getNumber());
        // With no metadata, "{}" is used so the JSON parsing in the date and select branches sees
        // an empty object.
        String config = Util.isNotEmpty(field) ? field.getConfig() : "{}";
        // A filter without a number falls back to its field id. The number later forms the
        // "field_" name and decides the system-field path ("0").
        if (StringUtils.isEmpty(number)) {
            number = fieldId;
        }
        String componentKey = StringUtils.toString(listSearchCriteria.getComponentKey());
        String oriComponentKey = componentKey;
        // Field id -1 or the GroupCustom key marks a custom grouping filter. It keeps its raw
        // name, takes no virtual-form prefix and gets no operator selector.
        boolean isGroupCustom = "-1".equals(fieldId) || "GroupCustom".equalsIgnoreCase(componentKey);
        boolean isComboSelect = "ComboSelect".equals(componentKey);

        String label = StringUtils.toString(listSearchCriteria.getShowName());
        String configNameJson = listSearchCriteria.getConfigNameJson();
        // 获得配置名称
        if (!StringUtils.isEmpty(configNameJson)) {
            String configName = mutilangSetUtil.getMultilingualByJson(configNameJson, user.getId(), user.getTenantKey());
            label = configName;
        }
        String fieldName = StringUtils.toString(listSearchCriteria.getFieldName());
        String type = StringUtils.toString(listSearchCriteria.getFieldType());
        // The field's own multi-select flag, false when absent, is kept apart from the possibly
        // forced flag below; only this value feeds the default condition types at the end.
        boolean oriMultiSelect = Util.emptyOr(Util.emptyOr(field, new Field()).getMultiSelect(), false);
        // Repeats formatData's forcing rule so that ComboSelect children, which reach this method
        // directly, follow the same multi-select rule.
        if (ComponentKeyUtil.isDoMultiSelect(componentKey)
                || "9".equals(fieldId) || "109".equals(fieldId)
                || "8".equals(fieldId) || "108".equals(fieldId)
                || "2".equals(fieldId) || "102".equals(fieldId)
                || "6".equals(fieldId) || "106".equals(fieldId)) {
            if (("14".equals(fieldId)) || (!"Ebuilder".equals(componentKey) && !"Select".equals(componentKey) && !"RadioBox".equals(componentKey))) {
                listSearchCriteria.setMultiSelect(true);
            }
        }
        // Any value other than the text "true" (in any case) counts as false.
        boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(listSearchCriteria.getMultiSelect()));

        int optionEnable = listSearchCriteria.getOptionEnable();
        int isDateMenu = listSearchCriteria.getIsDateMenu();
        int isCurrentMax = listSearchCriteria.getIsCurrentMax();
        String subFormId = Util.null2String(listSearchCriteria.getSubFormId());
        // Built as "0," followed by the filter's object id, for example "0,42", and passed on to
        // getOptions.
        String objIds = "0,";
        objIds += listSearchCriteria.getObjId();
        List<String> optionFieldIds = new ArrayList<>(1);
        optionFieldIds.add(fieldId);
        // Ordinary form fields get physical column names. Number "7" gives "field_7", while a
        // sub-form field gets "field_" plus its own name. Number "0" system fields, group-custom
        // and ComboSelect filters keep their raw names.
        if (!isVform && !"0".equals(number) && !isGroupCustom && !isComboSelect) {
            if (!Util.isEmpty(subFormId)) {
                fieldName = "field_" + fieldName;
            } else {
                fieldName = "field_" + number;
            }
        }
        Long fieldObjId = obj.getId();
        // In a virtual form joining two objects, filters whose object is 0 or objid1 take prefix
        // "t1" and the rest take "t2", so "field_7" becomes "t1field_7". fieldObjId follows that
        // object for the browser bean.
        if (virtualform != null && !isGroupCustom) {
            String preFix = "";
            if (listSearchCriteria.getObjId().equals(Long.valueOf("0")) || listSearchCriteria.getObjId().equals(virtualform.getObjid1())) {
                fieldObjId = virtualform.getObjid1();
                preFix = "t1";
            } else {
                fieldObjId = virtualform.getObjid2();
                preFix = "t2";
            }
            // 重新设置fieldName
            fieldName = preFix + fieldName;
        }
        // A virtual form built on a form object points browser lookups at the source object id.
        if (isVform && !isGroupCustom) {
            if (VformUtil.checkEbForm(obj)) {
                fieldObjId = Util.getLongValue(obj.getVformSourceId());
            }
        }
        // The layout first lists only the value item; for fields with metadata, the end of this
        // method may widen it to the operator selector plus the value.
        EbuilderWeaSearchConditionLayout weaSearchConditionLayout = new EbuilderWeaSearchConditionLayout(
                fieldName, label, new String[]{fieldName});
        weaSearchConditionLayout.setNeedQuickSearch(isQuickSearch);
        weaSearchConditionLayout.setFieldOrder(fieldOrderInfo.get(fieldId));
        // 快速搜索的条件不在高级搜索界面显示
        if (isOnlyQuickSearch) {
            // Quick-only filters stay in the model, so quick search can use them, but this class
            // hides them in the advanced panel.
            weaSearchConditionLayout.setColClassName("weapp-ebdf-hideLayout");
        }
        // 设置弹框自定义
        if (otherSearchList.contains(listSearchCriteria)) {
            // Membership relies on ListFilter equality with an entry of otherSearchList; matching
            // rows move to "otherGroup" as custom conditions.
            weaSearchConditionLayout.setCustom(true);
            weaSearchConditionLayout.setGroupId("otherGroup");
        }
        // 判断字段类型，设置部分字段不可编辑
        if (isGroupCustom || hiddenFields.contains(fieldId)) {
            // Group-custom filters and fields listed as hidden for "other" can neither be edited
            // as custom conditions nor shown in the "other" dialog.
            weaSearchConditionLayout.setDisableCustomConditions(true);
            weaSearchConditionLayout.setHiddenForOther(true);
        }
        // 判断开启浏览按钮数据过滤的字段不可编辑
        if (Util.getBooleanValue(Util.null2String(listSearchCriteria.getEnableBrowserFilter()))) {
            // Fields with browser data filtering switched on keep their row but cannot be edited
            // as custom conditions.
            weaSearchConditionLayout.setDisableCustomConditions(true);
        }
        // Dispatch in three tiers. A non-blank key with a non-text type picks typed widgets. A
        // non-blank key with type string, location or positioncomponent picks time, browser or
        // number widgets, or INPUT for plain text keys. A blank key falls to the system-field
        // branch, which switches on fixed field ids.
        if (StringUtils.isNotBlank(componentKey)) {
            if (!"string".equals(type.toLowerCase()) && !"location".equals(type.toLowerCase()) && !"positioncomponent".equals(type.toLowerCase())) {
                if (ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey)) {
                    // Switch fields render as a clearable, searchable single select whose options
                    // come from the switch field service.
                    weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                    weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                    List<WeaSearchConditionOption> options = switchFieldService.buildWeaSearchOptions(false, Util.getLongValue(fieldId), user);
                    weaSearchConditionItem.setOptions(options);
                    Map<String, Object> otherParams = Util.emptyOr(weaSearchConditionItem.getOtherParams(), new HashMap());
                    otherParams.put("allowClear", true);
                    otherParams.put("showSearch", true);
                    weaSearchConditionItem.setOtherParams(otherParams);
                    layouts.add(weaSearchConditionLayout);
                    weaSearchCondition.getLayout().add(layouts);
                } else if(ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)){
                    Map<String, Object> otherParams = new HashMap<>();
                    String otherProperties;
                    if(isVform){
                        otherProperties = field==null?"":field.getConfig();
                    }else{
                        otherProperties = field==null?"":field.getOtherProperties();
                    }
                    boolean hasTemplate = false;
                    Long templateId = -1l;
                    if (Util.isNotEmpty(otherProperties)) {
                        JSONObject otherPropertiesJson = new JSONObject();
                        try {
                            // A parse failure is logged and the empty object is used, so
                            // templateId is then read from an empty JSON.
                            otherPropertiesJson = JSONObject.parseObject(otherProperties);
                        } catch (Exception e) {
                            log.error("转换异常",e);
                        }
                        templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                    }
                    otherParams.put("allowCancel", true);
                    otherParams.put("componentKey",componentKey);
                    otherParams.put("showSearch", true);
                    weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                    weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                    weaSearchConditionItem.setOtherParams(otherParams);
                    weaSearchConditionItem.setMultiple(true);
                    weaSearchConditionItem.setTemplateId(templateId + "");
                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                    layouts.add(weaSearchConditionLayout);
                    weaSearchCondition.getLayout().add(layouts);
                } else if (ComponentKeyAndDesc.isAdministrativeAreaField(componentKey)) {
                    boolean required = Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1;
                    // Administrative-area keys delegate the whole item to the shared region
                    // helper; only the required flag is computed here.
                    weaSearchConditionItem = AbsAdministrativeAreaField.buildWeaSearchConditionItem(required, isMobile, componentKey, listSearchCriteria);
                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                    layouts.add(weaSearchConditionLayout);
                    weaSearchCondition.getLayout().add(layouts);
                } else if (("select".equalsIgnoreCase(type) || ComponentKeyAndDesc.isOptionKey(componentKey)) && !isComboSelect) {
                    // Select-like fields collect templateId, parentId and background-colour hints
                    // from otherProperties, then from config, before one of four widgets is chosen
                    // by key and by the multi-select flag.
                    Map<String, Object> otherParams = new HashMap<>();
                    String otherProperties = field == null ? "" : field.getOtherProperties();
                    boolean hasTemplate = false;
                    Long templateId = -1l;
                    boolean hasBackColor;
                    if (Util.isNotEmpty(otherProperties)) {
                        // otherProperties is parsed here without a guard, unlike the config
                        // parsing below, which sits in a try block.
                        JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                        hasBackColor = fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(otherPropertiesJson, Util.getLongValue(fieldId));
                        // A template counts only when both keys are present; a lone templateId is
                        // ignored at this step.
                        if (otherPropertiesJson.containsKey("hasTemplate") && otherPropertiesJson.containsKey("templateId")) {
                            hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate")))|| Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                            templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                            otherParams.put("templateId", templateId + "");
                        }
                        // A non-empty parentId array is forwarded to the widget, along with this
                        // field's id, so the front end can link options to the parent's value.
                        JSONArray parentIdList = otherPropertiesJson.getJSONArray("parentId");
                        if(Util.isNotEmpty(parentIdList)){
                            otherParams.put("parentId", parentIdList);
                            otherParams.put("fieldId", fieldId + "");
                        }
                    } else {
                        hasBackColor = false;
                    }
                    // Config is consulted only when otherProperties produced no template. It can
                    // still add parentId, and parse errors are logged without stopping the build.
                    try {
                        if (!hasTemplate) {
                            JSONObject otherPropertiesJson = JSONObject.parseObject(config);
                            if(otherPropertiesJson.containsKey("hasTemplate") && otherPropertiesJson.containsKey("templateId")){
                                hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate")))|| Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                                templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                                otherParams.put("templateId", templateId + "");
                            }
                            JSONArray parentIdList = otherPropertiesJson.getJSONArray("parentId");
                            if(Util.isNotEmpty(parentIdList)){
                                otherParams.put("parentId", parentIdList);
                                otherParams.put("fieldId", fieldId + "");
                            }
                        }
                    } catch (Exception e) {
                        log.error("config parse:error:", e);
                    }
                    // Only these four option keys can take part in cascading options.
                    boolean canSetParent = ComponentKeyAndDesc.RadioBox.getComponentKey().equals(componentKey)
                            || ComponentKeyAndDesc.CheckBox.getComponentKey().equals(componentKey)
                            || ComponentKeyAndDesc.Select.getComponentKey().equals(componentKey)
                            || ComponentKeyAndDesc.SelectMultiple.getComponentKey().equals(componentKey);
                    // A field is a cascade participant when another field names it as parent or
                    // when it names a parent itself. Such fields become CUSTOM widgets and cannot
                    // be edited as custom conditions.
                    boolean needSetCustom = canSetParent && (parentIdSet.contains(fieldId) || otherParams.containsKey("parentId"));
                    if (needSetCustom) {
                        otherParams.put("componentKey",componentKey);
                        otherParams.put("fieldId",fieldId);
                        weaSearchConditionLayout.setDisableCustomConditions(needSetCustom);
                    }
                    otherParams.put("allowCancel", true);
                    otherParams.put("showSearch", true);
                    // Single-select mode builds widgets only for radiobox and select keys;
                    // CheckBox and SelectMultiple with the flag off produce no item here.
                    if (!multiSelect) {
                        // Options come from the template when one was found, otherwise from the
                        // field's own option rows; for virtual forms they come from fieldInfo.
                        if ("radiobox".equals(componentKey.toLowerCase())) {
                            weaSearchConditionItem = new WeaSearchConditionItem(needSetCustom ? WeaSearchConditionItemType.CUSTOM : WeaSearchConditionItemType.RADIO);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setMultiple(false);
                            weaSearchConditionItem.setOptions(hasTemplate ? getTemplateOptions(templateId, tenantKey) : getOptions(tenantKey, objIds, optionFieldIds, isVform, fieldInfo));
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        } else if ("select".equals(componentKey.toLowerCase())) {
                            weaSearchConditionItem = new WeaSearchConditionItem(needSetCustom ? WeaSearchConditionItemType.CUSTOM : WeaSearchConditionItemType.SELECT);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setMultiple(false);
                            weaSearchConditionItem.setOptions(hasTemplate ? getTemplateOptions(templateId, tenantKey) : getOptions(tenantKey, objIds, optionFieldIds, isVform, fieldInfo));
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        }
                    } else if (multiSelect) {

                        if ("RadioBox".equalsIgnoreCase(componentKey)) {
                            // A multi-select RadioBox is rendered as a checkbox. Only the local
                            // key changes; the original key is still reported in otherParams at
                            // the end.
                            componentKey = "checkbox";
                        }
                        otherParams.put("allowSelectAll", true);
                        otherParams.put("showSearch", true);
                        if (ComponentKeyAndDesc.CheckBox.getComponentKey().equalsIgnoreCase(componentKey)) {
                            // Multi CheckBox is always CUSTOM, even when not a cascade
                            // participant, and it carries the CheckBox component name.
                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                            otherParams.put("allowCancel", true);
                            otherParams.put("componentKey", ComponentType.CheckBox.name());
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setMultiple(multiSelect);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchConditionItem.setOptions(hasTemplate ? getTemplateOptions(templateId, tenantKey) : getOptions(tenantKey, objIds, optionFieldIds, isVform, fieldInfo));
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        } else if (ComponentKeyAndDesc.SelectMultiple.getComponentKey().equalsIgnoreCase(componentKey)) {
                            // SelectMultiple uses a plugin widget, or CUSTOM for cascades; it
                            // carries the search options and, separately, plugin option rows with
                            // their styling.
                            weaSearchConditionItem = new WeaSearchConditionItem(needSetCustom ? WeaSearchConditionItemType.CUSTOM :WeaSearchConditionItemType.PLUGIN);
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setMultiple(multiSelect);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            List<WeaSearchConditionOption> options = hasTemplate ? getTemplateOptions(templateId, tenantKey) : getOptions(tenantKey, objIds, optionFieldIds, isVform, fieldInfo);
                            weaSearchConditionItem.setOptions(options);
                            Map<String, Object> pluginParams = ebCommonlistCommonUtil.getPluginParams(componentKey, "EBSelectMultiple", isMobile);
                            List<FieldOptionItem> selectMutilpleOptions = ebCommonlistCommonUtil.getSelectMutilpleOptions(hasTemplate, templateId, fieldId, user);
                            // Without background colour, the style config of each option is
                            // cleared so the plugin shows plain options.
                            if(!hasBackColor){
                                selectMutilpleOptions.forEach(e -> e.setStyleConfig(null));
                            }
                            pluginParams.put("options", selectMutilpleOptions);
                            pluginParams.put("isOptionTile",listSearchCriteria.getIsOptionTile());
                            weaSearchConditionItem.setPluginParams(pluginParams);
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        } else if (ComponentKeyAndDesc.Select.getComponentKey().equalsIgnoreCase(componentKey)) {
                            // A multi Select keeps the SELECT type unless it takes part in
                            // cascading.
                            weaSearchConditionItem = new WeaSearchConditionItem(needSetCustom ? WeaSearchConditionItemType.CUSTOM : WeaSearchConditionItemType.SELECT);
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setMultiple(multiSelect);
                            weaSearchConditionItem.setOptions(hasTemplate ? getTemplateOptions(templateId, tenantKey) : getOptions(tenantKey, objIds, optionFieldIds, isVform, fieldInfo));
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        }
                    }

                } else if ("date".equals(type.toLowerCase())) {
                    // Only DateComponent builds a date widget here; TimeComponent is delegated,
                    // and other keys with type date produce nothing.
                    if ("datecomponent".equals(componentKey.toLowerCase())) {
                        Map<String, Object> otherParams = new HashMap<>();
                        // A field without config defaults to day precision.
                        if (Util.isEmpty(config)) {
                            config = "{\"format\":\"yyyy-MM-dd\"}";
                        }
                        // An empty or unparsable result also falls back to "yyyy-MM-dd", so
                        // dateFormat below is never taken from a missing map.
                        Map<String, Object> configMap = JSON.parseObject(config, Map.class);
                        if (Util.isEmpty(configMap)) {
                            configMap = new HashMap<>();
                            configMap.put("format", "yyyy-MM-dd");
                        }
                        String dateFormat = Util.null2String(configMap.get("format"));
                        // 判断是否含有日期时间间隔功能（0.不可选；1.可选）
                        int enableTime = Util.getIntValue(Util.null2String(listSearchCriteria.getEnableTime()), 0);
                        if (isMobile) {
                            // Formats with hours and time intervals enabled get a date-time
                            // picker; tokens are changed for that widget. "yyyy-MM-dd HH:mm" gives
                            // "YYYY-MM-DD HH:mm" with timeFormat "HH:mm".
                            if(Util.null2String(configMap.get("format")).startsWith("yyyy-MM-dd HH") && enableTime == 1){
                                // 调整移动端时间条件
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.DATETIMEPICKER);
                                // DateTimePicker组件的时间格式不同
                                String format = Util.null2String(configMap.get("format")).replace("yyyy", "YYYY").replace("dd", "DD");
                                otherParams.put("format", format);
                                String[] split = Util.null2String(configMap.get("format")).split(" ");
                                if (split.length > 1) {
                                    otherParams.put("timeFormat", Util.null2String(split[1]));
                                }
                                otherParams.put("defaultTime", "00:00:00");
                                otherParams.put("defaultEndTime", "23:59:59");
                            }else{
                                // Other mobile dates still use the date-time picker, limited by
                                // "type" to month, year or day precision depending on the format.
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.DATETIMEPICKER);
                                // 按格式设置日期类型
                                if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                    otherParams.put("type", "month");
                                } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                    otherParams.put("type", "year");
                                } else {
                                    otherParams.put("type", "day");
                                }
                            }
                        } else {
                            // Desktop uses the same time rule; the only difference is the plain
                            // date picker in the else branch.
                            if(Util.null2String(configMap.get("format")).startsWith("yyyy-MM-dd HH") && enableTime == 1){
                                // 调整PC时间显示
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.DATETIMEPICKER);
                                // DateTimePicker组件的时间格式不同
                                String format = Util.null2String(configMap.get("format")).replace("yyyy", "YYYY").replace("dd", "DD");
                                otherParams.put("format", format);
                                String[] split = Util.null2String(configMap.get("format")).split(" ");
                                if (split.length > 1) {
                                    otherParams.put("timeFormat", Util.null2String(split[1]));
                                }
                                otherParams.put("defaultTime", "00:00:00");
                                otherParams.put("defaultEndTime", "23:59:59");
                            }else{
                                // Desktop dates without time get the plain date picker with month,
                                // year or day precision.
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.DATEPICKER);
                                if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                    otherParams.put("type", "month");
                                } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                    otherParams.put("type", "year");
                                } else {
                                    otherParams.put("type", "day");
                                }
                            }

                        }
                        // Date conditions are ranges by default; handleVformFiled may later turn
                        // this off for an "equals" virtual-form condition.
                        otherParams.put("isRange", true);

                        // Preset date entries are loaded when custom options or the date menu are
                        // on, or when the format includes time. In the last case, with neither
                        // flag set, the picker built above is kept.
                        if (optionEnable == 1 || isDateMenu == 1 || "yyyy-MM-dd HH:mm".equals(dateFormat) || "yyyy-MM-dd HH:mm:ss".equalsIgnoreCase(dateFormat)) {

                            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                            // 设置自定义日期
                            if (optionEnable == 1) {
                                // Custom options win over the date menu and replace the picker
                                // with a CUSTOM widget listing each preset's id, name and date
                                // scope.
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                                List<Map<String, String>> dateValList = new ArrayList<>();
                                for (ListFilterSet listFilterSet : listFilterSets) {
                                    Map<String, String> dateVal = new HashMap<>();
                                    dateVal.put("id", Util.null2String(listFilterSet.getId()));
                                    dateVal.put("name", listFilterSet.getName());
                                    dateVal.put("dateScope", listFilterSet.getDateScope());
                                    dateValList.add(dateVal);
                                }
                                otherParams.put("dateVal", dateValList);
                                otherParams.put("enableTime", enableTime);
                                otherParams.put("format", dateFormat);
                            } else if (!isMobile && isDateMenu == 1) {
                                // 设置日期组件
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.PLUGIN);
                                // The desktop date menu shows only the presets marked as checked,
                                // in stored order, as the plugin's group.
                                List<String> dateMenuGroup = new ArrayList<>();
                                // 获得选中的日期范围
                                for (ListFilterSet filterSet : listFilterSets) {
                                    String isChecked = Util.null2String(filterSet.getIsChecked());
                                    if (isChecked.equals("1")) {
                                        String dateScope = filterSet.getDateScope();
                                        dateMenuGroup.add(dateScope);
                                    }
                                }
                                Map<String, Object> pluginParams = new HashMap<>();
                                pluginParams.put("group", dateMenuGroup);
                                pluginParams.put("packageName", "@weapp/ebdfpage");
                                pluginParams.put("compName", "EbDateMenu");
                                // 处理显示格式
                                pluginParams.put("format", Util.null2String(configMap.get("format")));
                                weaSearchConditionItem.setPluginParams(pluginParams);
                                //设置日期是否可用
                                if (isCurrentMax == 1) {
                                    // 获得当前的日期
                                    String currentMonth = DateUtil.getCurrentMonth();
                                    // With isCurrentMax on, the menu is capped at the current
                                    // month.
                                    pluginParams.put("maxDate", currentMonth);
                                }
                            }
                            if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                listFilterSets = listFilterSets.stream().filter(e -> (!"yesterday".equals(e.getDateScope())) && (!"today".equals(e.getDateScope())) && (!"tomorrow".equals(e.getDateScope())) && (!"thisWeek".equals(e.getDateScope())) && (!"lastWeek".equals(e.getDateScope())) && (!"nextWeek".equals(e.getDateScope()))).collect(Collectors.toList());
                            } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                listFilterSets = listFilterSets.stream().filter(e -> ("allDate".equals(e.getDateScope()) || "customDate".equals(e.getDateScope()) || "thisYear".equals(e.getDateScope()) || "lastYear".equals(e.getDateScope()) || "nextYear".equals(e.getDateScope()) || Util.null2String(e.getDateScope()).contains("customOpt_"))).collect(Collectors.toList());
                            }
                            // Added for every path through this block, including the
                            // time-format-only case that keeps its picker.
                            otherParams.put("componentKey", componentKey);
                            otherParams.put("showSearch", true);
                        }
                        // Applied after any widget replacement above, so the parameters gathered
                        // earlier end up on whichever widget was chosen last.
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        // Virtual forms may narrow the range to a single value when their only
                        // condition type is "eq".
                        if (isVform) {
                            handleVformFiled(listSearchCriteria, fieldInfo, weaSearchConditionItem, dateFormat);
                        }
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if (ComponentType.TimeComponent.name().equalsIgnoreCase(componentKey)) {
                        // 时间条件
                        weaSearchConditionItem = handleConditionForTimeComponent(listSearchCriteria, layouts, weaSearchCondition, isMobile, field, config, fieldName, weaSearchConditionLayout, isVform, fieldInfo);
                    }

                } else if ("number".equals(type.toLowerCase())) {
                    // Numbers always use the numeric range plugin. Preset numeric options are
                    // added only for NumberComponent and Money with options enabled.
                    weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.PLUGIN);
                    Map<String, Object> otherParams = new HashMap<>();
                    if (("numbercomponent".equals(componentKey.toLowerCase()) || "money".equals(componentKey.toLowerCase())) && optionEnable == 1) {
                        // Each preset becomes an option of id and name, while the raw preset rows
                        // also go to the front end under "options".
                        List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                        otherParams.put("allowCancel", true);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        List<WeaSearchConditionOption> options = new ArrayList<>();
                        for (ListFilterSet listFilterSet : listFilterSets) {
                            WeaSearchConditionOption option = new WeaSearchConditionOption();
                            option.setId(listFilterSet.getId() + "");
                            option.setContent(listFilterSet.getName());
                            options.add(option);
                        }
                        otherParams.put("options", listFilterSets);
                        otherParams.put("showSearch", true);
                        weaSearchConditionItem.setOptions(options);
                    }
                    // Without presets the item had no otherParams; an empty map is set so the
                    // required rule can be written into it.
                    if (Util.isEmpty(weaSearchConditionItem.getOtherParams())) {
                        weaSearchConditionItem.setOtherParams(new HashMap<>());
                    }
                    weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                    // The "rules" entry goes into the item's otherParams; without presets this map
                    // is separate from the plugin params built below.
                    if (weaSearchConditionItem.isRequired()) {
                        weaSearchConditionItem.getOtherParams().put("rules", "required");
                    }
                    otherParams.put("packageName", "@weapp/ebdfpage");
                    otherParams.put("compName", "EbSearchNumInput");
                    otherParams.put("componentKey", componentKey);
                    // A missing or blank operator defaults to "between".
                    String conditionTypeValue = StringUtils.isBlank(listSearchCriteria.getConditionTypeValue()) ? "between" : listSearchCriteria.getConditionTypeValue();
                    otherParams.put("conValue", conditionTypeValue);
                    otherParams.put("isMobile", isMobile);
                    weaSearchConditionItem.setPluginParams(otherParams);
                    if (isVform) {
                        handleVformFiled(listSearchCriteria, fieldInfo, weaSearchConditionItem, "");
                    }
                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                    layouts.add(weaSearchConditionLayout);
                    weaSearchCondition.getLayout().add(layouts);
                } else {
                    if (isGroupCustom) {
                        // Group-custom filters render their ListGroupSet entries through a CUSTOM
                        // widget, with the multi-select flag passed on.
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                        List<ListGroupSet> listGroupSets = listSearchCriteria.getListGroupSets();
                        weaSearchConditionItem.setMultiple(multiSelect);
                        Map<String, Object> otherParams = MapUtil.constructMap("listGroupSets", listGroupSets, "multiSelect", multiSelect);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        otherParams.put("showSearch", true);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else {
                        if (isComboSelect) {
                            // ComboSelect expands each child filter by calling this method on a
                            // throwaway condition and keeps only the child items. Children reuse
                            // the parent's field, field info and quick-search flags.
                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                            List<ModuleField> moduleFields = fieldPublicDao.getFields(listSearchCriteria.getObjId(), tenantKey);
                            List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(listSearchCriteria.getObjId(), tenantKey);
                            // The child definitions come out of the combined field config; the
                            // built child items are added back into it under "childItems".
                            Map<String, Object> fieldConfig = complexFieldHelper.getFieldConfig(listSearchCriteria, listSearchCriteria.getFieldId(), listSearchCriteria.getObjId(), moduleFields, allFields, user.getTenantKey());
                            List<ListFilter> childrenFields = (List<ListFilter>) fieldConfig.get("childrenFields");
                            List<Map<String, WeaSearchConditionItem>> childItems = new ArrayList<>();
                            if (!childrenFields.isEmpty()) {
                                for (ListFilter childListSearchCriteria : childrenFields) {
                                    WeaSearchCondition childWeaSearchCondition = new WeaSearchCondition();
                                    List<WeaSearchConditionLayout> childLayouts = new ArrayList<>();
                                    getWeaSearchConditionItem(childListSearchCriteria, childLayouts, childWeaSearchCondition, tenantKey, isMobile, obj, virtualform, user, field, otherSearchList, isVform, fieldInfo, isQuickSearch, isOnlyQuickSearch, fieldOrderInfo, hiddenFields, parentIdSet);
                                    childItems.add(childWeaSearchCondition.getItems());
                                }
                                fieldConfig.put("childItems", childItems);
                            }
                            weaSearchConditionItem.setMultiple(multiSelect);
                            Map<String, Object> otherParams = MapUtil.constructMap("multiSelect", multiSelect, "componentKey", "ComboSelect", "fieldConfig", fieldConfig);
                            weaSearchConditionItem.setOtherParams(otherParams);
                            otherParams.put("showSearch", true);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);

                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);

                        } else {
                            // An employee option set is honoured only if presets exist; otherwise
                            // optionEnable drops to 0 and a browser is built instead.
                            optionEnable = getOptionEnableForEmployee(listSearchCriteria.getId(), obj.getId(), tenantKey, componentKey, optionEnable);
                            // 人员的选项集处理
                            if ("employee".equalsIgnoreCase(componentKey) && optionEnable == 1) {
                                // Employee presets appear as a CUSTOM list of id, name and scope
                                // entries, under the "dateVal" key.
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                                Map<String, Object> otherParams = new HashMap<>();
                                List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                                List<Map<String, String>> employeeValList = new ArrayList<>(listFilterSets.size());
                                for (ListFilterSet listFilterSet : listFilterSets) {
                                    Map<String, String> employeeVal = new HashMap<>();
                                    employeeVal.put("id", Util.null2String(listFilterSet.getId()));
                                    employeeVal.put("name", listFilterSet.getName());
                                    employeeVal.put("dateScope", listFilterSet.getDateScope());
                                    employeeValList.add(employeeVal);
                                }
                                otherParams.put("dateVal", employeeValList);
                                otherParams.put("componentKey", componentKey);
                                otherParams.put("showSearch", true);
                                weaSearchConditionItem.setOtherParams(otherParams);
                                weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                                weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                                layouts.add(weaSearchConditionLayout);
                                weaSearchCondition.getLayout().add(layouts);

                            } else {
                                // Only keys that isDoMultiSelect accepts get a browser; other keys
                                // leave the item null.
                                if (isDoMultiSelect(componentKey)) {
                                    // HRM multi-select keys use the share browser for
                                    // EmployeeShare and a CUSTOM widget for the rest, each told
                                    // its component key.
                                    if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                        Map<String, Object> otherParams = new HashMap<>();
                                        otherParams.put("componentKey", componentKey);
                                        if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)) {
                                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SHAREBROWSER);
                                        } else {
                                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                                        }
                                        weaSearchConditionItem.setOtherParams(otherParams);
                                    } else {
                                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.BROWSER);
                                    }
                                    String otherProperties = Util.isEmpty(field) ? "" : field.getOtherProperties();
                                    // getWeaBrowserBean reads field.getId() first, so this path
                                    // needs resolved field metadata.
                                    WeaBrowserBean weaBrowserBean = getWeaBrowserBean(componentKey, multiSelect, field, fieldObjId, tenantKey, isVform, otherProperties);
                                    if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)) {
                                        weaSearchConditionItem.setShareBrowserBean(weaBrowserBean);
                                    } else {
                                        weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                                    }
                                    weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                                    weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                                    layouts.add(weaSearchConditionLayout);
                                    weaSearchCondition.getLayout().add(layouts);
                                }

                            }
                        }


                    }

                }
            } else if (!"text".equals(componentKey.toLowerCase()) && !"email".equals(componentKey.toLowerCase())
                    && !"textarea".equals(componentKey.toLowerCase())
                    && !"idcard".equals(componentKey.toLowerCase())
                    && !"mobile".equals(componentKey.toLowerCase())
                    && !"phone".equals(componentKey.toLowerCase())
                    && !"serialnumber".equals(componentKey.toLowerCase())
                    && !"positioncomponent".equals(componentKey.toLowerCase())) {
                // Time fields stored with a text-like type are handled by the same helper as those
                // of type date.
                if ("timecomponent".equals(componentKey.toLowerCase())) {
                    // 时间条件
                    weaSearchConditionItem = handleConditionForTimeComponent(listSearchCriteria, layouts, weaSearchCondition, isMobile, field, config, fieldName, weaSearchConditionLayout, isVform, fieldInfo);
                } else if (!"numbercomponent".equals(componentKey.toLowerCase()) && !"money".equals(componentKey.toLowerCase())) {
                    // Text-typed browser keys go through the employee option-set check, then the
                    // browser bean builder.
                    if (isDoMultiSelect(componentKey)) {
                        optionEnable = getOptionEnableForEmployee(listSearchCriteria.getId(), obj.getId(), tenantKey, componentKey, optionEnable);
                        // 人员的选项集处理
                        if ("employee".equalsIgnoreCase(componentKey) && optionEnable == 1) {
                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                            Map<String, Object> otherParams = new HashMap<>();
                            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                            List<Map<String, String>> employeeValList = new ArrayList<>(listFilterSets.size());
                            for (ListFilterSet listFilterSet : listFilterSets) {
                                Map<String, String> employeeVal = new HashMap<>();
                                employeeVal.put("id", Util.null2String(listFilterSet.getId()));
                                employeeVal.put("name", listFilterSet.getName());
                                employeeVal.put("dateScope", listFilterSet.getDateScope());
                                employeeValList.add(employeeVal);
                            }
                            otherParams.put("dateVal", employeeValList);
                            otherParams.put("componentKey", componentKey);
                            otherParams.put("showSearch", true);
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        } else {
                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.BROWSER);
                            String otherProperties = Util.isEmpty(field) ? "" : field.getOtherProperties();
                            WeaBrowserBean weaBrowserBean = getWeaBrowserBean(componentKey, multiSelect, field, fieldObjId, tenantKey, isVform, otherProperties);
                            weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        }
                    }
                } else {
                    // NumberComponent and Money stored with a text type get the same numeric
                    // plugin, without the "rules" entry and without virtual-form handling.
                    weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.PLUGIN);
                    Map<String, Object> otherParams = new HashMap<>();
                    if (optionEnable == 1) {
                        List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                        otherParams.put("allowCancel", true);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        List<WeaSearchConditionOption> options = new ArrayList<>();
                        for (ListFilterSet listFilterSet : listFilterSets) {
                            WeaSearchConditionOption option = new WeaSearchConditionOption();
                            option.setId(listFilterSet.getId() + "");
                            option.setContent(listFilterSet.getName());
                            options.add(option);
                        }
                        otherParams.put("options", listFilterSets);
                        otherParams.put("showSearch", true);
                        weaSearchConditionItem.setOptions(options);
                    }
                    weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                    otherParams.put("packageName", "@weapp/ebdfpage");
                    otherParams.put("compName", "EbSearchNumInput");
                    otherParams.put("componentKey", componentKey);
                    String conditionTypeValue = StringUtils.isBlank(listSearchCriteria.getConditionTypeValue()) ? "between" : listSearchCriteria.getConditionTypeValue();
                    otherParams.put("conValue", conditionTypeValue);
                    otherParams.put("isMobile", isMobile);
                    weaSearchConditionItem.setPluginParams(otherParams);
                    layouts.add(weaSearchConditionLayout);
                    weaSearchCondition.getLayout().add(layouts);
                }
            } else {
                // Plain text keys (text, email, textarea, id card, mobile, phone, serial number,
                // position) get a simple input.
                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.INPUT);
                weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                layouts.add(weaSearchConditionLayout);
                weaSearchCondition.getLayout().add(layouts);
            }
        } else {
            // A blank component key means a system field. A non-zero number of type string gets a
            // browser or an input; number "0" switches on the fixed field ids below.
            if (!"0".equals(number)) {
                if ("string".equals(type.toLowerCase())) {
                    if (!"text".equals(componentKey.toLowerCase()) && !"email".equals(componentKey.toLowerCase())
                            && !"textarea".equals(componentKey.toLowerCase())
                            && !"idcard".equals(componentKey.toLowerCase())
                            && !"mobile".equals(componentKey.toLowerCase())
                            && !"phone".equals(componentKey.toLowerCase())) {
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.BROWSER);
                        // A single-select browser of the form module's "common" type, tagged with
                        // a fixed business id header.
                        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("ebuilder/form",
                                "common", false);
                        weaBrowserBean.setRequestHeaderParams(MapUtil.constructMap("ebBusinessId", Util.null2String(10000000000000000L)));
                        weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else {
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.INPUT);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    }
                }
            } else {
                // Fixed ids 8 and 108 take the final else branch with two options; all other ids
                // are matched one by one, and ids not listed produce no item.
                if (!"8".equals(fieldId) && !"108".equals(fieldId)) {
                    // Ids 9 and 109 offer a multi-select of seven fixed states with values "0" to
                    // "6", each label localised with the given text as default.
                    if ("9".equals(fieldId) || "109".equals(fieldId)) {
                        Map<String, Object> otherParams = new HashMap<>();
                        otherParams.put("allowCancel", true);
                        otherParams.put("allowSelectAll", true);
                        otherParams.put("showSearch", true);
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchConditionItem.setMultiple(true);
                        List<Map<String, Object>> options = new ArrayList<>();
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(93078, "草稿"), "value", "0"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189945, "审批中"), "value", "1"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189946, "已退回"), "value", "2"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189948, "正常归档"), "value", "3"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189949, "强制归档"), "value", "4"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189950, "已作废"), "value", "5"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189951, "待提交"), "value", "6"));
                        List<WeaSearchConditionOption> weaSearchConditionOptions = new ArrayList<>();
                        if (null != options && options.size() > 0) {
                            WeaSearchConditionOption weaSearchConditionOption;
                            for (Map<String, Object> option : options) {
                                weaSearchConditionOption = new WeaSearchConditionOption(option.get("value") + "", option.get("name") + "");
                                weaSearchConditionOptions.add(weaSearchConditionOption);
                            }

                        }
                        weaSearchConditionItem.setOptions(weaSearchConditionOptions);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("10".equals(fieldId)) {
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.INPUT);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("1".equals(fieldId) || "1010".equals(fieldId) || "101".equals(fieldId) || "16".equals(fieldId)) {
                        // These system ids are searched through free text.
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.INPUT);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("3".equals(fieldId) || "4".equals(fieldId)
                            || "103".equals(fieldId) || "104".equals(fieldId)) {
                        // Ids 3, 4, 103 and 104 are date ranges shown as a CUSTOM widget with a
                        // fixed list of quick range keys.
                        Map<String, Object> otherParams = new HashMap<>();
                        // 设置自定义日期
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                        String[] primaryKey = {"today", "yesterday", "thisWeek", "lastWeek'", "thisMonth", "lastMonth", "thisSeason", "lastSeason", "thisYear", "firstHalfYear", "nextHalfYear", "lastYear"};
                        otherParams.put("primaryKey", primaryKey);
                        // An empty or missing config yields the default format with seconds,
                        // "yyyy-MM-dd HH:mm:ss".
                        Map<String, Object> configMap = JSON.parseObject(config, Map.class);
                        if (Util.isEmpty(configMap)) {
                            configMap = new HashMap<>();
                            configMap.put("format", "yyyy-MM-dd HH:mm:ss");
                        }
                        String dateFormat = Util.null2String(configMap.get("format"));
                        // 判断是否含有日期时间间隔功能（0.不可选；1.可选）
                        int enableTime = Util.getIntValue(Util.null2String(listSearchCriteria.getEnableTime()), 0);
                        // Same preset logic as DateComponent, but a time format alone does not
                        // load presets; without either flag, enableTime and the format are passed
                        // straight through.
                        if (optionEnable == 1 || isDateMenu == 1) {
                            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                            // 设置自定义日期
                            if (optionEnable == 1) {
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                                List<Map<String, String>> dateValList = new ArrayList<>();
                                for (ListFilterSet listFilterSet : listFilterSets) {
                                    Map<String, String> dateVal = new HashMap<>();
                                    dateVal.put("id", Util.null2String(listFilterSet.getId()));
                                    dateVal.put("name", listFilterSet.getName());
                                    dateVal.put("dateScope", listFilterSet.getDateScope());
                                    dateValList.add(dateVal);
                                }
                                otherParams.put("dateVal", dateValList);
                                otherParams.put("enableTime", enableTime);
                                otherParams.put("format", dateFormat);
                            } else if (!isMobile && isDateMenu == 1) {
                                // 设置日期组件
                                weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.PLUGIN);
                                // As for DateComponent, only checked presets go into the desktop
                                // date menu.
                                List<String> dateMenuGroup = new ArrayList<>();
                                // 获得选中的日期范围
                                for (ListFilterSet filterSet : listFilterSets) {
                                    String isChecked = Util.null2String(filterSet.getIsChecked());
                                    if (isChecked.equals("1")) {
                                        String dateScope = filterSet.getDateScope();
                                        dateMenuGroup.add(dateScope);
                                    }
                                }
                                Map<String, Object> pluginParams = new HashMap<>();
                                pluginParams.put("group", dateMenuGroup);
                                pluginParams.put("packageName", "@weapp/ebdfpage");
                                pluginParams.put("compName", "EbDateMenu");
                                // 处理显示格式
                                pluginParams.put("format", Util.null2String(configMap.get("format")));
                                weaSearchConditionItem.setPluginParams(pluginParams);
                                //设置日期是否可用
                                if (isCurrentMax == 1) {
                                    // 获得当前的日期
                                    String currentMonth = DateUtil.getCurrentMonth();
                                    pluginParams.put("maxDate", currentMonth);
                                }
                            }
                            if ("yyyy-MM".equals(Util.null2String(configMap.get("format")))) {
                                listFilterSets = listFilterSets.stream().filter(e -> (!"yesterday".equals(e.getDateScope())) && (!"today".equals(e.getDateScope())) && (!"tomorrow".equals(e.getDateScope())) && (!"thisWeek".equals(e.getDateScope())) && (!"lastWeek".equals(e.getDateScope())) && (!"nextWeek".equals(e.getDateScope()))).collect(Collectors.toList());
                            } else if ("yyyy".equals(Util.null2String(configMap.get("format")))) {
                                listFilterSets = listFilterSets.stream().filter(e -> ("allDate".equals(e.getDateScope()) || "customDate".equals(e.getDateScope()) || "thisYear".equals(e.getDateScope()) || "lastYear".equals(e.getDateScope()) || "nextYear".equals(e.getDateScope()) || Util.null2String(e.getDateScope()).contains("customOpt_"))).collect(Collectors.toList());
                            }
                            otherParams.put("showSearch", true);
                            otherParams.put("componentKey", "DateComponent");
                        } else {

                            // Without presets, the CUSTOM widget still gets the format and
                            // interval switch, so it can show a plain date range.
                            otherParams.put("enableTime", enableTime);
                            otherParams.put("format", dateFormat);
                            otherParams.put("componentKey", "DateComponent");

                        }
                        // The component key is reported as DateComponent in every case, so the
                        // front end treats these system dates as ordinary date fields.
                        otherParams.put("isRange", true);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("5".equals(fieldId) || "105".equals(fieldId)) {
                        // Ids 5 and 105 are searched as free text.
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.INPUT);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("2".equals(fieldId) || "102".equals(fieldId)
                            || "6".equals(fieldId) || "106".equals(fieldId)) {
                        // Ids 2, 6, 102 and 106 behave like an Employee field: the preset check
                        // runs with the "Employee" key regardless of the filter's own key.
                        optionEnable = getOptionEnableForEmployee(listSearchCriteria.getId(), obj.getId(), tenantKey, "Employee", optionEnable);
                        // 人员的选项集处理
                        if (optionEnable == 1) {
                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.CUSTOM);
                            Map<String, Object> otherParams = new HashMap<>();
                            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listSearchCriteria.getId(), user.getTenantKey(), obj.getId());
                            List<Map<String, String>> employeeValList = new ArrayList<>(listFilterSets.size());
                            for (ListFilterSet listFilterSet : listFilterSets) {
                                Map<String, String> employeeVal = new HashMap<>();
                                employeeVal.put("id", Util.null2String(listFilterSet.getId()));
                                employeeVal.put("name", listFilterSet.getName());
                                employeeVal.put("dateScope", listFilterSet.getDateScope());
                                employeeValList.add(employeeVal);
                            }
                            otherParams.put("showSearch", true);
                            otherParams.put("dateVal", employeeValList);
                            otherParams.put("componentKey", "Employee");
                            weaSearchConditionItem.setOtherParams(otherParams);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        } else {
                            // Without presets, a multi-select HRM resource browser from the form
                            // module is used, with the same business id header as above.
                            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.BROWSER);
                            WeaBrowserBean weaBrowserBean = new WeaBrowserBean("ebuilder/form", "resource",
                                    true);
                            weaBrowserBean.setRequestHeaderParams(MapUtil.constructMap("ebBusinessId", Util.null2String(10000000000000000L)));
                            weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                            weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                            weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                            layouts.add(weaSearchConditionLayout);
                            weaSearchCondition.getLayout().add(layouts);
                        }
                    } else if ("11".equals(fieldId)) {
                        // Ids 11 and 12 both use browsers of the "my" module, differing only in
                        // type, with quick search on content, no advanced search and an empty
                        // input suffix.
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.BROWSER);
                        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("my", "common", true);
                        weaBrowserBean.setQuickSearchName("content");
                        weaBrowserBean.setHasAdvanceSearch(false);
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("suffix", "");
                        Map<String, Map<String, String>> map2 = new HashMap<>();
                        map2.put("quickSearchInputProps", map1);
                        weaBrowserBean.setBrowserSearchAdvancedProps(map2);
                        weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("12".equals(fieldId)) {
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.BROWSER);
                        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("my", "my", true);
                        weaBrowserBean.setQuickSearchName("content");
                        weaBrowserBean.setHasAdvanceSearch(false);
                        Map<String, String> map1 = new HashMap<>();
                        map1.put("suffix", "");
                        Map<String, Map<String, String>> map2 = new HashMap<>();
                        map2.put("quickSearchInputProps", map1);
                        weaBrowserBean.setBrowserSearchAdvancedProps(map2);
                        weaSearchConditionItem.setBrowserBean(weaBrowserBean);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("14".equals(fieldId)) {
                        // Id 14 is a single select of three fixed states and can never be edited
                        // as a custom condition.
                        Map<String, Object> otherParams = new HashMap<>();
                        otherParams.put("allowCancel", true);
                        otherParams.put("showSearch", true);
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchConditionItem.setMultiple(false);
                        List<Map<String, Object>> options = new ArrayList<>();
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(151771, "已读"), "value", "0"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(151772, "未读"), "value", "1"));
                        options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(94491, "反馈"), "value", "2"));
                        List<WeaSearchConditionOption> weaSearchConditionOptions = new ArrayList<>();
                        if (null != options && options.size() > 0) {
                            WeaSearchConditionOption weaSearchConditionOption;
                            for (Map<String, Object> option : options) {
                                weaSearchConditionOption = new WeaSearchConditionOption(option.get("value") + "", option.get("name") + "");
                                weaSearchConditionOptions.add(weaSearchConditionOption);
                            }
                        }
                        weaSearchConditionLayout.setDisableCustomConditions(true);
                        weaSearchConditionItem.setOptions(weaSearchConditionOptions);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    } else if ("15".equals(fieldId)) {
                        // Id 15's options depend on the employee, as returned by the
                        // classification helper.
                        Map<String, Object> otherParams = new HashMap<>();
                        otherParams.put("allowCancel", true);
                        otherParams.put("showSearch", true);
                        weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                        weaSearchConditionItem.setOtherParams(otherParams);
                        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                        weaSearchConditionItem.setMultiple(false);
                        List<Map<String, Object>> options = classficationHelper.getUserClassificationOptions(user.getEmployeeId(), user.getTenantKey());
                        List<WeaSearchConditionOption> weaSearchConditionOptions = new ArrayList<>();
                        if (null != options && options.size() > 0) {
                            WeaSearchConditionOption weaSearchConditionOption;
                            for (Map<String, Object> option : options) {
                                weaSearchConditionOption = new WeaSearchConditionOption(option.get("value") + "", option.get("name") + "");
                                weaSearchConditionOptions.add(weaSearchConditionOption);
                            }
                        }
                        weaSearchConditionItem.setOptions(weaSearchConditionOptions);
                        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                        layouts.add(weaSearchConditionLayout);
                        weaSearchCondition.getLayout().add(layouts);
                    }
                } else {
                    // Ids 8 and 108 get a multi-select of two fixed states, "0" and "1".
                    Map<String, Object> otherParams = new HashMap<>();
                    otherParams.put("allowCancel", true);
                    otherParams.put("allowSelectAll", true);
                    otherParams.put("showSearch", true);
                    weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
                    weaSearchConditionItem.setOtherParams(otherParams);
                    weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
                    weaSearchConditionItem.setMultiple(true);
                    List<Map<String, Object>> options = new ArrayList<>();
                    options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(55840, "暂存"), "value", "0"));
                    options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(63700, "提交"), "value", "1"));
                    List<WeaSearchConditionOption> weaSearchConditionOptions = new ArrayList<>();
                    if (null != options && options.size() > 0) {
                        WeaSearchConditionOption weaSearchConditionOption;
                        for (Map<String, Object> option : options) {
                            weaSearchConditionOption = new WeaSearchConditionOption(option.get("value") + "", option.get("name") + "");
                            weaSearchConditionOptions.add(weaSearchConditionOption);
                        }

                    }
                    weaSearchConditionItem.setOptions(weaSearchConditionOptions);
                    weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
                    layouts.add(weaSearchConditionLayout);
                    weaSearchCondition.getLayout().add(layouts);
                }
            }
        }
        // Every built item gets its field id and the original component key in otherParams, plus
        // the browser-filter switch when that is set. The original key is used because branches
        // such as RadioBox-to-checkbox rewrite the local key.
        if (Util.isNotEmpty(weaSearchConditionItem)) {
            Map<String, Object> otherParams = Util.emptyOr(weaSearchConditionItem.getOtherParams(), new HashMap());
            if (Util.isNotEmpty(listSearchCriteria.getEnableBrowserFilter())) {
                if(otherParams == null){
                    otherParams = new HashMap<>();
                    weaSearchConditionItem.setOtherParams(otherParams);
                }
                // 设置开启字段的参数
                otherParams.put("enableBrowserFilter", listSearchCriteria.getEnableBrowserFilter());
            }
            otherParams.put("fieldId",fieldId);
            if(Util.isNotEmpty(oriComponentKey)){
                otherParams.put("componentKey",oriComponentKey);
            }
            weaSearchConditionItem.setOtherParams(otherParams);
        }
        // The early return means filters without field metadata get neither a placeholder nor an
        // operator selector.
        boolean richField = fieldsUtil.isRichField(field);
        if (field == null) return;
        // Condition types configured on the field win. Otherwise defaults come from the resolved
        // component key, the field's own multi-select flag and the field id, with one flag true
        // only for ordinary, non-rich fields.
        List<FilterConditionTypeEnum> filterConditionTypeEnums = Util.emptyOr(VformUtil.getConditionTypeByDto(Util.emptyOr(field, new Field())
                        .getConditionType()),
                FilterConditionTypeEnum.getValues(
                        ListComponentKeyUtil.getComponentKey(Util.getLongValue(fieldId), oriComponentKey),
                        oriMultiSelect,
                        Util.getLongValue(fieldId),
                        (!isVform) && (!richField),
                        new HashMap<>(),
                        isVform));
        List<WeaSearchConditionOption> options = new ArrayList<>(filterConditionTypeEnums.size());
        filterConditionTypeEnums.forEach(e -> options.add(new WeaSearchConditionOption(e.getId(), e.getContent())));
        // The label becomes the input placeholder, so the layout label and the empty input show
        // the same text.
        if (Util.isNotEmpty(weaSearchConditionItem) && Util.isNotEmpty(label)) {
            // 把原来的label作为条件placeholder
            weaSearchConditionItem.setPlaceholder(label);
        }
        // Group-custom filters get no operator selector; all others with at least one condition
        // type get a SELECT stored under the field name plus "_condition_type".
        if (Util.isNotEmpty(options) && (!isGroupCustom)) {
            WeaSearchConditionItem conditionTypeItem = new WeaSearchConditionItem(WeaSearchConditionItemType.SELECT);
            conditionTypeItem.setCondition(Boolean.TRUE);
            conditionTypeItem.setOptions(options);
            weaSearchCondition.getItems().put(fieldName + "_condition_type", conditionTypeItem);
            // The stored operator wins; otherwise the first allowed type is preselected.
            String conditionTypeValue = Util.isEmpty(listSearchCriteria.getConditionTypeValue()) ? options.get(0).getId() : listSearchCriteria.getConditionTypeValue();
            conditionTypeItem.setValue(conditionTypeValue);
            // Text, TextArea and SerialNumber conditions carry a help tip on the space (or) and
            // plus (and) search syntax.
            if (ComponentType.Text.toString().equalsIgnoreCase(componentKey)
                    || ComponentType.TextArea.toString().equalsIgnoreCase(componentKey)
                    || ComponentType.SerialNumber.toString().equalsIgnoreCase(componentKey)) {
                String tip = SystemEnv.getHtmlLabelName(119216, "搜索提示") + "\n"
                        + SystemEnv.getHtmlLabelName(119217, "1、输入'A B'表示查询符合'A'或者'B'的记录;") + "\n"
                        + SystemEnv.getHtmlLabelName(119218, "2、输入'A+B'表示查询符合'A'并且符合'B'的记录;");
                weaSearchConditionLayout.setHelpTip(tip);
            }
            // The layout row now lists the operator selector before the value, except for ids 3
            // and 103, which keep only the value input.
            if (!"3".equals(fieldId) && !"103".equals(fieldId)) {
                weaSearchConditionLayout.setItems(new String[]{fieldName + "_condition_type", fieldName});
            }
        }
    }

    /**
     * Builds a time-of-day range item and registers it and its layout row in the condition. Mobile
     * gets a time-type date-time picker with start and end placeholders; desktop gets a simple
     * time picker. A boolean isShowSeconds in config picks "HH:mm:ss" or "HH:mm", under timeFormat
     * on mobile and format on desktop. Otherwise a format is read from the field's
     * otherProperties, then from config.
     */
    private static WeaSearchConditionItem handleConditionForTimeComponent(ListFilter listSearchCriteria, List<WeaSearchConditionLayout> layouts, WeaSearchCondition weaSearchCondition, boolean isMobile, IField field, String config, String fieldName, EbuilderWeaSearchConditionLayout weaSearchConditionLayout, boolean isVform, Map<String, Object> fieldInfo) {
        WeaSearchConditionItem weaSearchConditionItem;
        Map<String, Object> otherParams = new HashMap<>();
        // An empty config is treated as showing seconds, so such a field ends up with "HH:mm:ss".
        if (Util.isEmpty(config)) {
            config = "{\"isShowSeconds\":true}";
        }
        // Stays empty unless the fallback below finds a format; that value is what virtual-form
        // handling receives.
        String format = "";
        Map<String, Object> configMap = JSON.parseObject(config, Map.class);
        if (isMobile) {
            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.DATETIMEPICKER);
            otherParams.put("type", "time");
            otherParams.put("startPlaceholder", SystemEnv.getHtmlLabelName(190088, "起始时间"));
            otherParams.put("endPlaceholder", SystemEnv.getHtmlLabelName(190089, "结束时间"));
        } else {
            weaSearchConditionItem = new WeaSearchConditionItem(WeaSearchConditionItemType.TIMEPICKER);
            otherParams.put("panelType", "simple");
        }
        // Only a real JSON boolean counts; a string "true" goes down the fallback path.
        if (configMap.get("isShowSeconds") instanceof Boolean) {
            if ((Boolean) configMap.get("isShowSeconds")) {
                if (isMobile) {
                    otherParams.put("timeFormat", "HH:mm:ss");
                } else {
                    otherParams.put("format", "HH:mm:ss");
                }
            } else {
                if (isMobile) {
                    otherParams.put("timeFormat", "HH:mm");
                } else {
                    otherParams.put("format", "HH:mm");
                }
            }
        } else {
            try {
                // An exception here, including a missing field or unreadable JSON, is logged and
                // the item keeps no format.
                format = JSONObject.parseObject(field.getOtherProperties()).getString("format");
                if (Util.isEmpty(format)) {
                    format = JSONObject.parseObject(config).getString("format");
                }
                if (Util.isNotEmpty(format)) {
                    otherParams.put("format", format);
                }
            } catch (Exception e) {
                log.error("时间格式转换异常", e);
            }
        }
        otherParams.put("isRange", true);
        weaSearchConditionItem.setOtherParams(otherParams);
        weaSearchConditionItem.setRequired(Util.getIntValue(Util.null2String(listSearchCriteria.getRequired()), 0) == 1);
        if (isVform) {
            handleVformFiled(listSearchCriteria, fieldInfo, weaSearchConditionItem, format);
        }
        weaSearchCondition.getItems().put(fieldName, weaSearchConditionItem);
        layouts.add(weaSearchConditionLayout);
        weaSearchCondition.getLayout().add(layouts);
        return weaSearchConditionItem;
    }

    /**
     * Convenience overload for ordinary forms with no otherProperties, so the viewDataDetail check
     * below is skipped.
     */
    public WeaBrowserBean getWeaBrowserBean(String componentKey, boolean multiSelect, IField field, Long objId, String tenantKey) {
        return getWeaBrowserBean(componentKey, multiSelect, field, objId, tenantKey, false, null);
    }

    /**
     * Maps a component key to a browser module and type; unknown keys return null. Keys managed by
     * FieldManager are tried first. Form-bound browsers also get a formParam JSON from
     * getOtherParams, together with fromSearch, notFromLayout, controlId and businessId (the
     * formId). The same map is set as every browser parameter slot. field must be non-null because
     * its id is read first.
     */
    public WeaBrowserBean getWeaBrowserBean(String componentKey, boolean multiSelect, IField field, Long objId, String tenantKey, boolean isVform, String otherProperties) {
        BrowserBean bean = new BrowserBean();
        bean.setMultiSelect(multiSelect);
        bean.setObjId(objId);
        bean.setField(field);
        WeaBrowserBean weaBrowserBean = null;
        String fieldId = StringUtils.toString(field.getId());
        Map<String, Object> formParam = new HashMap<>();
        // Component keys registered with FieldManager build their own list bean from the multi
        // flag, object id and field held in the bean.
        if (FieldManager.isManagerField(componentKey)) {
            IFieldSerivce4Browser serivce = FieldManager.buildFieldBrowserService(componentKey);
            weaBrowserBean = serivce.getWeaBrowserBean4list(bean);

        } else if ("department".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("hrm", "department",
                    multiSelect);
        } else if ("employee".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("hrm", "resource",
                    multiSelect);
        } else if ("mainline".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("project",
                    "mainlineBrowser", multiSelect);
        } else if ("task".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("task", "taskBrowser",
                    multiSelect);
            // Task, Workflow, FormComponent, DataSource, Ebuilder, TreeSelect, ODoc, RelateBrowser
            // and Subcompany all follow this pattern; businessId is filled only when
            // getOtherParams returned something.
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
        } else if ("document".equals(componentKey.toLowerCase()) || "filecomponent".equalsIgnoreCase(componentKey) || "imagecomponent".equalsIgnoreCase(componentKey)) {
            // Document, file and image fields all search documents.
            weaBrowserBean = new WeaBrowserBean("doc", "document",
                    multiSelect);
        } else if ("workflow".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("workflow/core","wfcRequest",
                    multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
        } else if ("agendacomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("calendar", "calendarBrowser",
                    multiSelect);
        } else if ("formcomponent".equals(componentKey.toLowerCase())) {
            // 报表组件
            weaBrowserBean = new WeaBrowserBean("formdatareport", "frpt_component",
                    multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
        } else if ("customercomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "customer",
                    multiSelect);
        } else if ("cluecomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "clue",
                    multiSelect);
        } else if ("ordercomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "orderform",
                    multiSelect);
        }else if ("contactcomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "contact",
                    multiSelect);
        } else if ("chancecomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "saleChance",
                    multiSelect);
        } else if ("productioncomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "production",
                    multiSelect);
        } else if ("contractcomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "contract",
                    multiSelect);
        } else if ("activitycomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "marketactivity",
                    multiSelect);
        } else if ("workreportcomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("plan", "planBrowser",
                    multiSelect);
        } else if ("competitorcomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "competitor",
                    multiSelect);
        } else if ("kpiflowcomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("performance", "performanceBrowser",
                    multiSelect);
        } else if ("quotecomponent".equals(componentKey.toLowerCase())) {
            weaBrowserBean = new WeaBrowserBean("crm", "quote",
                    multiSelect);
        } else if ("attendcomponent".equals(componentKey.toLowerCase())) {
            // The attendance browser dialog is titled with the field's show name, or an empty
            // title without metadata.
            weaBrowserBean = new WeaBrowserBean("attend/web", "attendPermissionEmpsBrowser",
                    multiSelect);
            String title = "";
            if (!Util.isEmpty(field)) {
                title = StringUtils.toString(field.getShowName());

            }
            Map<String, Object> cardDetailDialogParams = new HashMap<>();
            cardDetailDialogParams.put("title", title);
            weaBrowserBean.setBrowserDialogProps(cardDetailDialogParams);
        } else if ("datasource".equals(componentKey.toLowerCase())) {
            Long id = field.getId();
            // The source module decides the browser. Unknown modules other than the two special
            // cases below leave the bean null.
            String sourceModule = Util.null2String(fieldDao.getSourceModeleById(id));
            BrowserFieldTypeConfig browserFieldTypeConfig = FreeFormUtil.findBrowserFieldTypeConfig(sourceModule);
            if (browserFieldTypeConfig == null) {
                if ("odocNumber".equals(sourceModule)) {
                    browserFieldTypeConfig = new BrowserFieldTypeConfig("odoc", "odocNumber");
                } else if ("fnaRelateApprove".equals(sourceModule)) {
                    browserFieldTypeConfig = new BrowserFieldTypeConfig("fna", "relateApprove");
                }
            }
            if (browserFieldTypeConfig != null) {
                weaBrowserBean = new WeaBrowserBean(browserFieldTypeConfig.getModule(),
                        browserFieldTypeConfig.getType(), multiSelect);
                String otherParam = getOtherParams(fieldId, objId, field, isVform);
                // The source module is written into the formParam JSON as "type" before it is
                // passed on.
                JSONObject tempjsonObject = JSONObject.parseObject(otherParam);
                tempjsonObject.put("type", sourceModule);
                otherParam = tempjsonObject.toJSONString();
                formParam.put("formParam", otherParam);
                formParam.put("fromSearch", "1");
                formParam.put("notFromLayout", true);
                if (Util.isNotEmpty(otherParam)) {
                    JSONObject jsonObject = JSONObject.parseObject(otherParam);
                    formParam.put("businessId", jsonObject.getString("formId"));
                }
                formParam.put("controlId", fieldId);
                //考勤班次传递source
                if ("attendShift".equals(sourceModule)) {
                    formParam.put("source", "ebuilderform");
                }
                weaBrowserBean.setPropParams(formParam);
                weaBrowserBean.setDataParams(formParam);
                weaBrowserBean.setCompleteParams(formParam);
                weaBrowserBean.setDestDataParams(formParam);
                weaBrowserBean.setHistoryParams(formParam);
                weaBrowserBean.setConditionDataParams(formParam);
            }
        } else if ("ebuilder".equals(componentKey.toLowerCase())) {
            // When the appId in formParam (supplied only for virtual forms) or in the field's
            // otherProperties is a runtime app id, the module becomes "ebuilder" + appId +
            // "/form", so appId 55 gives "ebuilder55/form".
            weaBrowserBean = new WeaBrowserBean("ebuilder/form", "ebuilder",
                    multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                if (jsonObject.containsKey("appId")) {
                    String appId = jsonObject.getString("appId");
                    boolean isRuntimeAppId = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(appId);
                    if (isRuntimeAppId) {
                        weaBrowserBean.setModule("ebuilder" + appId + "/form");
                    }

                }
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
            Map<String, Object> cardDetailDialogParams = new HashMap<>();
            if (field != null) {
                // The referenced form's sformId becomes both the dialog objId and the ebBusinessId
                // request header.
                JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getOtherProperties()));
                if (configJson != null) {
                    cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
                    String ebuilderAppId = Util.null2String(configJson.get("appId"));
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(ebuilderAppId)) {
                        cardDetailDialogParams.put("appId", ebuilderAppId);
                        if (publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(ebuilderAppId)) {
                            weaBrowserBean.setModule("ebuilder" + ebuilderAppId + "/form");
                        }

                    }
                    weaBrowserBean.setRequestHeaderParams(MapUtil.constructMap(
                            "ebBusinessId", Util.null2String(configJson.get("sformId"))));
                }
            }
            // One map serves as both the common params and the card dialog params, holding objId
            // and, when present, appId.
            weaBrowserBean.setCommonParams(cardDetailDialogParams);
            weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
        } else if ("TreeSelect".equalsIgnoreCase(componentKey)) {
            // 树形下拉的处理
            weaBrowserBean = new WeaBrowserBean("form", "treeSelect",
                    multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
            Map<String, Object> cardDetailDialogParams = new HashMap<>();
            if (field != null) {
                // TreeSelect, ODoc and Subcompany beans read sformId from the field config rather
                // than otherProperties for their dialog objId.
                JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
                if (configJson != null) {
                    cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
                }
            }
            weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
        }else if ("ODocReceiveComponent".equalsIgnoreCase(componentKey)) {
            // 收文单位的处理
            weaBrowserBean = new WeaBrowserBean("odoc", "odocReceiveUnit",
                    multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
            Map<String, Object> cardDetailDialogParams = new HashMap<>();
            if (field != null) {
                JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
                if (configJson != null) {
                    cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
                }
            }
            weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
        }else if ("RelateBrowser".equals(componentKey)) {
            // A user holding only the tenant key is built for the form field lookup, since this
            // method receives no employee.
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            FormField formField;
            // 虚拟表单从字段的浏览参数中取'模块'与'类型'
            if (isVform) {
                // Virtual form fields carry module and type in their browser params; the cast
                // assumes the field is a VformField.
                formField = new FormField();
                Map<String, Object> browserParams = ((VformField) field).getBrowserParams();
                if (Util.isNotEmpty(browserParams)) {
                    formField.setBrowserModule(StringUtils.toString(browserParams.get("module")));
                    formField.setBrowserType(StringUtils.toString(browserParams.get("type")));
                }
                formField.setOtherProperties(field.getConfig());
            } else {
                // A missing form field yields an empty one, so module and type become empty
                // strings.
                formField = Optional.ofNullable(formAPIService.getFormFieldById(Util.getLongValue(fieldId), user)).orElse(new FormField());
            }
            String module = Util.null2String(formField.getBrowserModule());
            String type = Util.null2String(formField.getBrowserType());
            Map<String, Object> browserParams = FieldConfigUtils.buildBrowserParams(formField.getOtherProperties());
            weaBrowserBean = new WeaBrowserBean(module, type, multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field, isVform);
            formParam.put("formParam", otherParam);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            // Browser params from the field's otherProperties are merged last and override the
            // common keys set just above.
            formParam.putAll(browserParams);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
            Map<String, Object> cardDetailDialogParams = new HashMap<>();
            if (field != null) {
                JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
                if (configJson != null) {
                    cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
                }
            }
            weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
        }else if("Subcompany".equals(componentKey)){
            weaBrowserBean = new WeaBrowserBean("hrm/common", "subcompany",
                    multiSelect);
            String otherParam = getOtherParams(fieldId, objId, field,isVform);
            formParam.put("fromSearch", "1");
            formParam.put("notFromLayout", true);
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                formParam.put("businessId", jsonObject.getString("formId"));
            }
            formParam.put("controlId", fieldId);
            formParam.put("formParam", otherParam);
            weaBrowserBean.setPropParams(formParam);
            weaBrowserBean.setDataParams(formParam);
            weaBrowserBean.setCompleteParams(formParam);
            weaBrowserBean.setDestDataParams(formParam);
            weaBrowserBean.setHistoryParams(formParam);
            weaBrowserBean.setConditionDataParams(formParam);
            Map<String, Object> cardDetailDialogParams = new HashMap<>();
            if (field != null) {
                JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
                if (configJson != null) {
                    cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
                }
            }
            weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
        } else if (ComponentKeyAndDesc.EinvoiceComponent.getComponentKey().equals(componentKey)) {
            // 发票组件处理
            weaBrowserBean = new WeaBrowserBean("inc/biz", "invoice",
                    multiSelect);
        }
        // For virtual forms, the "module" inside formParam is replaced by one derived from the
        // object's vform group, or from an empty group when the object is missing.
        if (isVform) {
            String otherParam = StringUtils.toString(formParam.get("formParam"));
            if (Util.isNotEmpty(otherParam)) {
                JSONObject jsonObject = JSONObject.parseObject(otherParam);
                Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
                if (obj != null) {
                    jsonObject.put("module", VformUtil.getBrowserModule(obj.getVformGroupId()));
                } else {
                    jsonObject.put("module", VformUtil.getBrowserModule(""));
                }
                otherParam = jsonObject.toJSONString();
                formParam.put("formParam", otherParam);
            }
        }
        if (Util.isNotEmpty(otherProperties)) {
            JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
            // viewDataDetail defaults to true; only an explicit false disables clicking selected
            // entries in associative mode.
            Boolean viewDataDetail = Util.emptyOr(otherPropertiesJson.getBoolean("viewDataDetail"), true);
            if (!viewDataDetail && Util.isNotEmpty(weaBrowserBean)) {
                Map<String, Object> browserAssociativeProps = new HashMap<>();
                browserAssociativeProps.put("disabledAssociativeSelectedClick", true);
                weaBrowserBean.setBrowserAssociativeProps(browserAssociativeProps);
            }
        }
        // Every bean returned by this method has tab caching disabled.
        if (Util.isNotEmpty(weaBrowserBean)) {
            weaBrowserBean.setDisabledTabCache(true);
        }
        return weaBrowserBean;
    }

    /**
     * Ordinary-form overload; the employee is read from UserContext inside the called method.
     */
    public String getOtherParams(String fieldId, Long objId) {
        return getOtherParams(fieldId, objId, null, false);
    }

    /**
     * Returns a JSON string naming the form, its latest layout, the field and the module, plus
     * empty filterItems and dataDetails arrays. Virtual forms copy these ids, and appId when
     * present, from the field config; a config that parses to nothing leaves only the two empty
     * arrays. Ordinary forms resolve the form through getForm. Example result:
     * {"formId":"100","layoutId":"200","fieldId":"7","module":"ebuilderform",...}.
     */
    public String getOtherParams(String fieldId, Long objId, IField field, boolean isVform) {
        SimpleEmployee employee = UserContext.getCurrentUser();
        JSONObject jsonObject = new JSONObject();
        if (isVform) {
            // Virtual forms need a non-null field, since its config is read here.
            JSONObject config = JSONObject.parseObject(field.getConfig());
            if (Util.isNotEmpty(config)) {
                jsonObject.put("formId", config.getString("formId"));
                jsonObject.put("layoutId", config.getString("layoutId"));
                jsonObject.put("fieldId", config.getString("fieldId"));
                if (config.containsKey("appId")) {
                    jsonObject.put("appId", config.getString("appId"));
                }
                jsonObject.put("module", "ebuilderform");
            }
        } else {
            Form form = getForm(employee, objId);
            // A missing form aborts the whole condition build with an AppException carrying its
            // message.
            if (form == null) {
                throw new AppException("表单不存在！");
            }
            FormLayoutVersion formLayout = formAPIService.getLatestFormLayoutByFormId(form.getId(), employee);
            jsonObject.put("formId", form.getId() + "");

            // A form without a layout version simply omits layoutId.
            if (!Util.isEmpty(formLayout)) {
                jsonObject.put("layoutId", formLayout.getId() + "");
                log.info("====formId==" + form.getId() + "====layoutId===" + formLayout.getId());
            }
            jsonObject.put("fieldId", fieldId + "");
            jsonObject.put("module", "ebuilderform");
        }
        jsonObject.put("filterItems", new ArrayList<>());
        jsonObject.put("dataDetails", new ArrayList<>());
        return jsonObject.toJSONString();
    }

    /**
     * True only for exact, case-sensitive component keys that open a browser or multi-select
     * picker, plus HRM multi-select and RelateTag keys. So "employee" in lower case is accepted
     * only if isHrmMultiSelect accepts it.
     */
    public static boolean isDoMultiSelect(String componentKey) {
        if ("Employee".equals(componentKey) || "Department".equals(componentKey)
                || "Select".equals(componentKey) || "CheckBox".equals(componentKey)
                || "RadioBox".equals(componentKey) || "SelectMultiple".equals(componentKey)
                || "FileComponent".equals(componentKey) || "ImageComponent".equals(componentKey)
                || "Mainline".equals(componentKey) || "Task".equals(componentKey)
                || "Document".equals(componentKey) || "Workflow".equals(componentKey)
                || "AgendaComponent".equals(componentKey) || "FormComponent".equals(componentKey)
                || "CustomerComponent".equals(componentKey) || "ClueComponent".equals(componentKey)
                || "OrderComponent".equals(componentKey) || "ContactComponent".equals(componentKey)
                || "ChanceComponent".equals(componentKey) || "ProductionComponent".equals(componentKey)
                || "ContractComponent".equals(componentKey) || "ActivityComponent".equals(componentKey)
                || "WorkreportComponent".equals(componentKey) || "CompetitorComponent".equals(componentKey)
                || "KpiFlowComponent".equals(componentKey) || "QuoteComponent".equals(componentKey)
                || "AttendComponent".equals(componentKey) || "AbnormalAttend".equals(componentKey) || "DataSource".equals(componentKey)
                || "Ebuilder".equals(componentKey) || "TreeSelect".equals(componentKey) || "ODocReceiveComponent".equals(componentKey)
                || "RelateBrowser".equals(componentKey) || "Subcompany".equals(componentKey) || ComponentKeyAndDesc.isHrmMultiSelect(componentKey)
                || "RelateODoc".equals(componentKey) || "CashBook".equals(componentKey) || "EinvoiceComponent".equals(componentKey) || ComponentKeyAndDesc.RelateTag.getComponentKey().equals(componentKey)) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * Ordinary-form overload with no virtual-form field info.
     */
    public List<WeaSearchConditionOption> getOptions(String tenantKey, String objIds, List<String> fieldIds) {
        return getOptions(tenantKey, objIds, fieldIds, false, null);
    }

    /**
     * Builds select options. Virtual forms take "options" from fieldInfo, which must be non-null
     * then. Ordinary forms take the fields' non-deleted options. Archived options keep their
     * place, with the name passed through getArchiveOptionName. Parent option ids, when present,
     * are copied for cascading.
     */
    public List<WeaSearchConditionOption> getOptions(String tenantKey, String objIds, List<String> fieldIds, boolean isVform, Map<String, Object> fieldInfo) {
        List<WeaSearchConditionOption> res = new ArrayList<>();
        if (isVform) {
            List<Map<String, String>> options = Util.emptyOr(((List<Map<String, String>>) fieldInfo.get("options")), Collections.emptyList());
            for (Map<String, String> option : options) {
                String optionName = Util.null2String(option.get("name"));
                String archive = Util.null2String(option.get("archive"));
                optionName = ebCommonlistUtil.getArchiveOptionName(archive, optionName);
                WeaSearchConditionOption value = new WeaSearchConditionOption(option.get("value"), optionName);
                value.setParentOptionIds(option.get("parentOptionIds"));
                res.add(value);
            }
        } else {
            // No field ids means an empty list, without any option query.
            if (Util.isEmpty(fieldIds)) {
                return res;
            }
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setTenantKey(tenantKey);
            List<Long> ids = new ArrayList<>();
            fieldIds.forEach(e -> ids.add(Util.getLongValue(e)));
            List<FieldOption> fieldOptions = fieldOptionUtils.listFieldOptionByFieldIdsExcludeDelete(ids, simpleEmployee);
            if (org.apache.commons.collections.CollectionUtils.isNotEmpty(fieldOptions)) {
                for (FieldOption option : fieldOptions) {
                    // The archive boolean is turned into "1" or "0", the same form the
                    // virtual-form path reads from its maps.
                    String archive = option.getArchive() ? "1" : "0";
                    String optionName = ebCommonlistUtil.getArchiveOptionName(archive, option.getName());
                    WeaSearchConditionOption weaSearchConditionOption = new WeaSearchConditionOption(option.getValueKey(), optionName);
                    String extra = option.getExtra();
                    try {
                        // An extra value that cannot be read is logged, and the option is still
                        // added without parent links.
                        JSONObject extraObj = JSONObject.parseObject(extra);
                        Object parentOptionIds = extraObj.get("parentOptionIds");
                        if (Util.isNotEmpty(parentOptionIds)) {
                            weaSearchConditionOption.setParentOptionIds(parentOptionIds);
                        }
                    } catch (Exception e) {
                        log.error("field extra parse error:", e);
                    }
                    res.add(weaSearchConditionOption);
                }
            }
        }
        return res;
    }

    /**
     * Overload without a component key, which always gives the flat option list.
     */
    public List<WeaSearchConditionOption> getTemplateOptions(Long templateId, String tenantKey) {
        return getTemplateOptions(templateId, tenantKey, null);
    }

    // 级联选择专用的获取级联选项的方法
    public List<WeaSearchConditionOption> getCascaderOptions(Long templateId, SimpleEmployee user) {
        // Returns nothing for an empty template id; otherwise archived template rows are removed
        // before CascaderFieldServiceImpl builds the option tree.
        List<WeaSearchConditionOption> res = new ArrayList<>();
        if (Util.isEmpty(templateId)) {
            return res;
        }
        List<FormDataTemplateDetailDto> options = fieldConfigUtils.getCascaderTemplateValuesByTemplateId(templateId, user);

        // 过滤掉已经归档的选项
        options = options.stream().filter(e -> !e.isArchive()).collect(Collectors.toList());
        res.addAll(CascaderFieldServiceImpl.getCascaderOptions(options));
        return res;
    }

    /**
     * Cascader keys get a tree built after archived rows are dropped. All other keys get a flat
     * list where archived rows stay but are named through getArchiveOptionName.
     */
    public List<WeaSearchConditionOption> getTemplateOptions(Long templateId, String tenantKey, String componentKey) {
        List<WeaSearchConditionOption> res = new ArrayList<>();
        if (Util.isEmpty(templateId)) {
            return res;
        }
        if(ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)){
            List<FormDataTemplateDetailDto> options = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey,null);

            // 过滤掉已经归档的选项
            options = options.stream().filter(e -> !e.isArchive()).collect(Collectors.toList());
            res.addAll(CascaderFieldServiceImpl.getCascaderOptions(options));
        } else{
            // Flat options are keyed by valueKey, the same key that valueMaps looks names up by.
            List<FormDataTemplateDetailDto> options = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
            if (null != options && options.size() > 0) {
                WeaSearchConditionOption weaSearchConditionOption;
                for (FormDataTemplateDetailDto option : options) {
                    String optionName = ebCommonlistUtil.getArchiveOptionName(option.isArchive() ? "1" : "0", option.getName());
                    weaSearchConditionOption = new WeaSearchConditionOption(option.getValueKey(), optionName);
                    res.add(weaSearchConditionOption);
                }

            }
        }
        return res;
    }

    /**
     * Resolves the form behind an object; a sub-form object is first redirected to the object
     * named in its sub-form info. The object row must exist, and its form id string is parsed to a
     * long for the lookup.
     */
    public Form getForm(SimpleEmployee employee, Long objId) {
        EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, employee.getTenantKey());

        if (Objects.nonNull(ebSubFormInfo)) {
            objId = ebSubFormInfo.getObjId();
        }
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        String formId = obj.getFormId();
        Form form = formAPIService.getFormById(Util.getLongValue(formId), employee);
        return form;

    }

    /**
     * Posts a filter change message with the new and original filters and the acting user to the
     * filter-module event bus, where its subscribers receive it.
     */
    public static void publish(SearchFilterEntity searchFilter, SearchFilterEntity originFilter, User user, EventBusMessageType type) {
        EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.filter);
        FilterEventBusMessage message = new FilterEventBusMessage();
        message.setType(type);
        message.setUser(user);
        message.setSearchFilter(searchFilter);
        message.setOriginFilter(originFilter);
        instance.post(message);
    }

    /**
     * Same as the other publish, but the new filter is stored in the personal slot of the message.
     */
    public static void publish(SearchFilterEntityMulForPersonal searchFilter, SearchFilterEntity originFilter, User user, EventBusMessageType type) {
        EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.filter);
        FilterEventBusMessage message = new FilterEventBusMessage();
        message.setType(type);
        message.setUser(user);
        message.setSearchFilterPersonal(searchFilter);
        message.setOriginFilter(originFilter);
        instance.post(message);
    }

    /**
     * Keeps optionEnable unless the key is employee (any case) with options on and no presets
     * stored for this filter, in which case it returns 0. Callers then fall back to a browser
     * widget.
     */
    @Override
    public int getOptionEnableForEmployee(Long filterId, Long objId, String tenantKey, String componentKey, int optionEnable) {
        // 人员的选项集处理
        if ("employee".equalsIgnoreCase(componentKey) && optionEnable == 1) {
            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(filterId, tenantKey, objId);
            if (Util.isEmpty(listFilterSets)) {
                optionEnable = 0;
            }
        }
        return optionEnable;
    }

    /**
     * Adjusts a virtual-form date, time or number item when the field allows exactly one condition
     * type and its id is "eq". Dates become CUSTOM; dates and times become single-value inputs
     * with the given format. The stored start value is split on commas and the first part is
     * blanked when it does not parse with that format. Numbers take the whole start value.
     */
    private static void handleVformFiled(ListFilter listSearchCriteria, Map<String, Object> fieldInfo, WeaSearchConditionItem weaSearchConditionItem, String dateFormat) {
        // 处理时间条件
        String componentKey = StringUtils.toString(listSearchCriteria.getComponentKey());
        int enableTime = Util.getIntValue(Util.null2String(listSearchCriteria.getEnableTime()), 0);
        // 判断当前的自定义条件选择了什么条件
        Object conditionTypeObj = fieldInfo.get("conditionType");
        // A conditionType that is missing or not a list counts as empty, so the item is left
        // unchanged.
        List<Map<String, Object>> conditionTypes = new ArrayList<>();
        if (conditionTypeObj != null && conditionTypeObj instanceof List) {
            conditionTypes = (List<Map<String, Object>>) conditionTypeObj;
        }
        if (Util.isNotEmpty(conditionTypes) && conditionTypes.size() == 1) {
            Map<String, Object> conditionType = conditionTypes.get(0);
            Object idObj = conditionType.get("id");
            // 只有为等于条件的时候，需要调整自定义的输入框
            if ("eq".equalsIgnoreCase(idObj.toString())) {
                String startValue = com.zalmevel.ebuilder.common.util.Util.null2String(listSearchCriteria.getStartValue());
                if ("DateComponent".equalsIgnoreCase(componentKey)) {
                    weaSearchConditionItem.setItemType(WeaSearchConditionItemType.CUSTOM);
                }

                if ("DateComponent".equalsIgnoreCase(componentKey) || "TimeComponent".equalsIgnoreCase(componentKey)) {
                    Map<String, Object> otherParams = weaSearchConditionItem.getOtherParams();
                    otherParams.put("format", dateFormat);
                    otherParams.put("allowCancel", true);
                    otherParams.put("compType", componentKey);
                    // Setting isRange false turns the range widget built earlier into a
                    // single-value input; timeFormat is removed so only format applies.
                    otherParams.put("isRange", false);
                    otherParams.put("enableTime", StringUtils.toString(enableTime));
                    otherParams.remove("timeFormat");
                    String[] values = startValue.split(",");
                    // Values such as "a,b" keep both parts, but only the first part is checked,
                    // and it is blanked when DateUtil cannot parse it.
                    Date date = DateUtil.parseToDate(values[0], dateFormat);
                    if (date == null) {
                        values[0] = "";
                    }
                    weaSearchConditionItem.setValue(values);
                }
                // Numbers receive the raw start value string, commas included.
                if ("NumberComponent".equalsIgnoreCase(componentKey)) {
                    weaSearchConditionItem.setValue(startValue);
                }
            }
        }
    }
}

/*
 * Builds and saves the default-value settings of list filter and list group fields. The batch
 * getters load the stored ListFilter or ListGroup rows and their sets, enrich each field's
 * metadata map (options, condition types, component keys, layout ids), and turn the stored start
 * value into display text (the "span"). The result is one FilterDefaultSetEntity per filter or
 * group id. Enrichment runs in two tiers: a batch method loads options for many fields at once,
 * then a private per-field method edits each map in place. Form-element (vform) fields and EB
 * fields take separate branches throughout. Saving writes the base filter row first, then its
 * filter sets, then reloads those sets.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldTypeUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntity;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.SwitchFieldServiceImpl;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupSetDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterSetRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import groovy.lang.DeprecationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 列表-通用-过滤字段-默认值业务接口实现
 */
@Service("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
public class EbCommonFilterDefaultSetServiceImpl implements FilterDefaultSetService {

    private final static Logger log = LoggerFactory.getLogger(EbCommonFilterDefaultSetServiceImpl.class);

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;
    @Autowired
    private EbCommonListFilterSetDao ebCommonlistFilterSetDao;
    /**
     * Injected by bean name so this specific list-filter-set service is used; saveListFilterSet is
     * the only caller, and it forwards the converted filter sets to it.
     */
    @Qualifier("ebuilderform_EbCommonListFilterSetServiceImpl")
    @Autowired
    private EbCommonListFilterSetService ebCommonlistFilterSetService;
    /**
     * Supplies layoutId and formId via getOtherParams for embedded-form, workflow, task and
     * data-source fields during enrichment.
     */
    @Autowired
    private EbCommonListServiceUtil ebCommonlistServiceUtil;
    /**
     * Resolves the names of stored option, person and department values in the EB branch of
     * getStartValueSpan.
     */
    @Autowired
    private EbCommonListSearchConfigServiceUtil ebCommonlistSearchConfigServiceUtil;
    /**
     * Loads the ListGroupSet rows whose checked option ids form a group's default start value.
     */
    @Autowired
    private EbCommonListGroupSetDao ebCommonlistGroupSetDao;
    /**
     * Looked up by list id; a virtual form on the list sends span lookups to one of its two
     * underlying objects.
     */
    @Autowired
    private VirtualFormDao virtualFormDao;
    @Autowired
    private VformUtil vformUtil;
    /**
     * Provides the select options for system field 15, scoped to the current request user.
     */
    @Autowired
    private ClassficationHelper classficationHelper;
    /**
     * Fallback source of browser type and module for relate-browser fields that carry no
     * browserParams.
     */
    @Autowired
    private FormAPIService formAPIService;
    /**
     * Reads select-template data: template detail rows, per-object template options, and the
     * back-colour check for option styles.
     */
    @Autowired
    private FieldConfigUtils fieldConfigUtils;
    /**
     * Loads Obj records by id and tenant whenever a caller supplies only an object id, or no
     * object at all.
     */
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    /**
     * Decides the rich-field flag of EB fields, which feeds the condition-type choice.
     */
    @Autowired
    private FieldsUtil fieldsUtil;
    /**
     * Source of raw EB field maps, either by a single id or by id list, optionally scoped to an
     * object.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;
    /**
     * Decides which option fields need their option list loaded, and loads those lists in one
     * batch.
     */
    @Autowired
    private FieldOptionUtils fieldOptionUtils;
    /**
     * Builds Switch field options and maps a switch value to its label.
     */
    @Autowired
    private SwitchFieldServiceImpl switchFieldService;

    /**
     * Overload with no field id, so it takes the stored-filter path of the three-argument method.
     */
    @Override
    public FilterDefaultSetEntity getFilterDefaultSet(Long listFilterId, SimpleEmployee user) {
        return getFilterDefaultSet(listFilterId, null, user);
    }

    /**
     * Has two paths. With a field id, only fresh field metadata is returned, with no stored start
     * value, span or sets. Without one, the batch method runs for this single filter id.
     */
    @Override
    public FilterDefaultSetEntity getFilterDefaultSet(Long listFilterId, Long fieldId, SimpleEmployee user) {
        if (Util.isNotEmpty(fieldId)) {
            //根据fieldId获取字段信息
            Map<String, Object> fieldInfo = getFieldInfoForDefaultSet(fieldId,listFilterId, user);
            FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
            filterDefaultSetEntity.setListFilterId(listFilterId);
            filterDefaultSetEntity.setFieldInfo(fieldInfo);
            return filterDefaultSetEntity;
        } else {
            Map<Long, FilterDefaultSetEntity> filterDefaultSet = getFilterDefaultSet(Collections.singletonList(listFilterId), user);
            // The batch method returns an empty map when the list is empty or no ListFilter row
            // exists, so the caller then gets a blank entity.
            return filterDefaultSet.getOrDefault(listFilterId, new FilterDefaultSetEntity());
        }
    }

    @Override
    public Map<Long, FilterDefaultSetEntity> getFilterDefaultSet(List<Long> listFilterIds, SimpleEmployee user) {
        // No object is given, so the physical-table check is false and the filter-set query gets a
        // null object id.
        return getFilterDefaultSet(listFilterIds, user, false, null);
    }

    @Override
    public Map<Long, FilterDefaultSetEntity> getFilterDefaultSet(List<Long> listFilterIds, SimpleEmployee user, boolean isVform, Obj obj) {
        // Passes hasOptions true, so vform fields get their option lists loaded.
        return getFilterDefaultSet(listFilterIds, user, isVform, obj, true);
    }

    /**
     * Works in three passes: load filters, filter sets and field infos; then give each field info
     * its condition types and collect the option fields; then merge each filter's stored defaults
     * into a new entity. The result is keyed by filter id.
     */
    @Override
    public Map<Long, FilterDefaultSetEntity> getFilterDefaultSet(List<Long> listFilterIds, SimpleEmployee user, boolean isVform, Obj obj, boolean hasOptions) {
        List<FilterDefaultSetEntity> filterDefaultSetEntities = new ArrayList<>();
        if (Util.isEmpty(listFilterIds)) {
            return new HashMap<>();
        }
        //筛选字段设置基础信息
        List<ListFilter> listFilters = ebCommonlistFilterDao.getInfoList(listFilterIds, user.getTenantKey());
        if (Util.isEmpty(listFilters)) {
            return new HashMap<>();
        }
        // True only when an object is supplied and PhysicalTableUtil marks it as physical.
        // Together with isVform, it widens the condition types that
        // FilterConditionTypeEnum.getValues offers.
        boolean isPhysical = obj != null && PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        // toMap has no merge function, so a repeated filter id from the DAO would throw
        // IllegalStateException.
        Map<Long, ListFilter> listFilterMap = listFilters.stream().collect(Collectors.toMap(ListFilter::getId, e -> e));
        // Object id for the filter-set query and the field lookup; the fallback argument is null
        // when no object is given.
        Long objId = Util.emptyOr(obj, BaseEntity::getId, null);
        //筛选字段高级配置信息
        Map<Long, List<ListFilterSet>> listFilterSetsMap = ebCommonlistFilterSetDao.getListFilterSetsByFilterIds(listFilterIds, user.getTenantKey(), objId).stream().collect(Collectors.groupingBy(ListFilterSet::getFilterId));
        // Deduplicated only after the DAO calls, so a repeated input id yields one entity rather
        // than two in the final loop.
        listFilterIds = listFilterIds.stream().distinct().collect(Collectors.toList());
        Map<Long, Map<String, Object>> fieldInfos;
        Virtualform virtualform = null;
        boolean isVirtualForm = false;
        // The vform branch enriches every field of the object, not just the filtered ones. The EB
        // branch looks up a virtual form using the first filter's list id, so all ids are expected
        // to come from one list.
        if (isVform) {
            fieldInfos = getFieldInfosForDefaultSetForVform(user, obj, hasOptions);
        } else {
            virtualform = virtualFormDao.getByListId(user.getTenantKey(), listFilters.get(0).getListId());
            isVirtualForm = Util.isNotEmpty(virtualform);
            fieldInfos = getFieldInfosForDefaultSet(
                    objId,
                    listFilters.stream()
                            .filter(e -> e.getFieldId().longValue() != -1L) // 过滤掉 fieldId 为 -1 的记录
                            .collect(Collectors.toMap(
                                    ListFilter::getFieldId,
                                    ListFilter::getId,
                                    (o1, o2) -> o2, // 处理键冲突，保留最后一个值
                                    HashMap::new
                            )),
                    user);
        }
        // Filled inside the forEach lambda below; the matching options are then loaded in one
        // batch call rather than once per field.
        List<Long> optionFieldIds = new ArrayList<>();
        Map<Long, List<FieldOption>> fieldOptionMap = new HashMap<>();
        // First pass over the field infos, keyed by field id. Each map is changed in place, so the
        // conditionType keys added here show up in the fieldInfo of every entity that later uses
        // the map.
        fieldInfos.forEach((key,fieldInfo)->{
             if (Util.isNotEmpty(fieldInfo)) {
                 String componentKey = Util.null2String(fieldInfo.get("componentKey"));
                 boolean multiSelect = Boolean.parseBoolean(Util.null2String(fieldInfo.get("multiSelect")));
                 //设置筛选字段条件值
                 boolean richField = false;
                 Field field = null;
                 try {
                     // If conversion throws, the error is logged, field stays null and richField
                     // stays false, so !richField passes true to getValues.
                     field = JSONUtil.convertMapToBean(fieldInfo, Field.class);
                     // Vform fields always count as rich; only EB fields ask FieldsUtil.
                     if (isVform) {//表单元素
                         richField = true;
                     } else {//EB元素
                         richField = fieldsUtil.isRichField(field);
                     }
                 } catch (Exception e) {
                     log.error("getFilterDefaultSet>>>>convertMapToBean>>error:", e);
                 }
                 // A condition type stored on the field, converted via getConditionTypeByDto,
                 // takes precedence. Otherwise the list comes from the component key (fields 11
                 // and 12 get theirs by id), the multi-select flag, the field id, !richField and
                 // the physical/vform flag.
                 List<FilterConditionTypeEnum> filterConditionTypeEnums = Util.emptyOr(VformUtil.getConditionTypeByDto(Util.emptyOr(field, new Field()).getConditionType()), FilterConditionTypeEnum.getValues(ListComponentKeyUtil.getComponentKey(key, componentKey), multiSelect, key, !richField,new HashMap<>(),isPhysical || isVform));
                 if (Util.isNotEmpty(filterConditionTypeEnums)) {
                     fieldInfo.put("conditionType", filterConditionTypeEnums);
                     // The first allowed condition type becomes the field's default; it is used
                     // below only when the filter row stores no conditionTypeValue.
                     fieldInfo.put("conditionTypeValue", filterConditionTypeEnums.get(0).getId());
                 }
                 // Only option-key fields that isSetFieldMul accepts get their options
                 // batch-loaded. Other fields keep whatever options enrichment put in their map.
                 boolean isSetFieldMul = fieldOptionUtils.isSetFieldMul(fieldInfo);
                 if (ComponentKeyAndDesc.isOptionKey(componentKey) && isSetFieldMul) {
                     optionFieldIds.add(key);
                 }
             }
        });
        if (Util.isNotEmpty(optionFieldIds)){
            // Batch load is skipped when no field qualifies, leaving the empty map, so
            // fieldOptionList below is null for every filter.
            fieldOptionMap = fieldOptionUtils.getFieldOptionMap(optionFieldIds,user);
        }
        // Second pass, in deduplicated input order. Every id yields an entity, even when its
        // filter row or field info is missing.
        for (Long listFilterId : listFilterIds) {
            FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
            ListFilter listFilter = listFilterMap.get(listFilterId);
            if (Util.isNotEmpty(listFilter)) {
                filterDefaultSetEntity.setListFilterId(listFilterId);
                Long fieldId = listFilter.getFieldId();
                // A null or empty default type falls back to "0".
                String defaultType = Util.null2String(Util.null2String(listFilter.getDefaultType()), "0");
                String startValue = Util.null2String(listFilter.getStartValue());
                String startValueSpan = Util.null2String(listFilter.getStartValueSpan());
                String startDefaultLabel = Util.null2String(listFilter.getStartDefaultLabel());
                String conditionTypeValue = Util.null2String(listFilter.getConditionTypeValue());
                // Several filters on the same field get the same map object, so the id/name
                // aliases and option renames below are shared between their entities.
                Map<String, Object> fieldInfo = fieldInfos.get(fieldId);
                List<FieldOption> fieldOptionList = fieldOptionMap.get(fieldId);
                if (Util.isNotEmpty(fieldInfo)) {
                    // Copies fieldId and fieldName under the id and name keys that the entity's
                    // fieldInfo exposes.
                    fieldInfo.put("id", fieldInfo.get("fieldId"));
                    fieldInfo.put("name", fieldInfo.get("fieldName"));
                    String componentKey = Util.null2String(fieldInfo.get("componentKey"));
                    // Field ids 11 and 12 get their component key from ListComponentKeyUtil by id
                    // instead of the stored key.
                    if ("11".equals(Util.null2String(fieldId)) || "12".equals(Util.null2String(fieldId))) { // 部门和分部
                        componentKey = ListComponentKeyUtil.getComponentKey(fieldId, "");
                    }
                    String tempStartValue = startValue;
                    // For Employee fields with options enabled and the sentinel start value
                    // "chooseEmp", the span is resolved from endValue. The stored startValue is
                    // still returned unchanged.
                    if (listFilter.getOptionEnable() == 1 && componentKey.equalsIgnoreCase("Employee") && startValue.equals("chooseEmp")) {
                        tempStartValue = Util.null2String(listFilter.getEndValue());
                    }
                    // Missing or non-numeric enableTime becomes 0.
                    int enableTime = Util.getIntValue(Util.null2String(listFilter.getEnableTime()), 0);
                    filterDefaultSetEntity.setEnableTime(enableTime);
                    // Cascade fields keep their stored span; getStartValueSpan would return it
                    // unchanged anyway.
                    if (!ComponentKeyAndDesc.isCascadeField(componentKey)) {
                        if (isVirtualForm) {
                            //获取虚拟表单主次表映射关系
                            Long virtualObjId = "left".equals(virtualform.getJoinType()) ? virtualform.getObjid1(): virtualform.getObjid2();
                            startValueSpan = getStartValueSpan(user, virtualObjId, fieldId, defaultType, tempStartValue, startValueSpan, componentKey);
                        } else {
                            // Non-virtual lists convert the enriched map to a VformField bean for
                            // both the EB and the vform path.
                            startValueSpan = getStartValueSpan(user, obj, JSONUtil.convertMapToBean(fieldInfo, VformField.class), defaultType, tempStartValue, startValueSpan, componentKey, isVform);
                        }
                    }
                    //单多选回显name，通过选项id和key来比较
                    if (ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(fieldOptionList)) {
                        //获取选项map
                        Map<String, String> optionMap = fieldOptionList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()), option->{
                            String name = option.getName();
                            return name;
                        }));
                        //获取valueKey map
                        Map<String, String> valueKeyMap = fieldOptionList.stream().collect(Collectors.toMap(e -> e.getValueKey(), option->{
                            String name = option.getName();
                            return name;
                        }));
                        //判断startValue是否是选项或者key
                        boolean isOption = optionMap.entrySet().stream().anyMatch(e -> startValue.contains(e.getKey()));
                        boolean isValueKey = valueKeyMap.entrySet().stream().anyMatch(e -> startValue.contains(e.getKey()));
                        //优先按选项替换，其次按key替换
                        startValueSpan = isOption ? handleStartValueSpan(startValue,optionMap) : isValueKey ? handleStartValueSpan(startValue,valueKeyMap) : startValueSpan;
                        // The option names in the field map are rewritten from the same map that
                        // matched the start value. If neither map matched, each option keeps its
                        // current name.
                        List<Map<String,Object>> options = (List<Map<String,Object>>) fieldInfo.get("options");
                        if (Util.isNotEmpty(options)){
                            options.forEach(option->{
                                String value = Util.null2String(option.get("value"));
                                option.put("name",isOption ? optionMap.get(value) : isValueKey ? valueKeyMap.get(value) : option.get("name"));
                            });
                        }
                    }
                    filterDefaultSetEntity.setFieldInfo(fieldInfo);
                    // optionEnable is turned into a string and falls back to "0".
                    String optionEnable = Util.null2String(Util.null2String(listFilter.getOptionEnable()), "0");
                    String endValue = Util.null2String(listFilter.getEndValue());
                    filterDefaultSetEntity.setDefaultType(defaultType);
                    filterDefaultSetEntity.setOptionEnable(optionEnable);
                    filterDefaultSetEntity.setStartValue(startValue);
                    filterDefaultSetEntity.setStartValueSpan(startValueSpan);
                    filterDefaultSetEntity.setStartDefaultLabel(startDefaultLabel);
                    filterDefaultSetEntity.setEndValue(endValue);
                    // A condition type stored on the filter row wins; otherwise the default set in
                    // the first pass is used.
                    filterDefaultSetEntity.setConditionTypeValue(Util.isEmpty(conditionTypeValue) ? Util.null2String(fieldInfo.get("conditionTypeValue")) : conditionTypeValue);
                    List<ListFilterSet> listFilterSets = listFilterSetsMap.getOrDefault(listFilterId, new ArrayList<>());
                    // Rebuilds each set's scope map from the stored numbers, the reverse of
                    // dealMinAndMaxNum. Here the numbers are kept as objects, whereas
                    // saveFilterDefaultSet turns them into strings.
                    for (ListFilterSet listFilterSet : listFilterSets) {
                        Map<String, Object> scope = new HashMap<>();
                        if (listFilterSet.getMinNum() != null) {
                            scope.put("min", listFilterSet.getMinNum());
                        }
                        if (listFilterSet.getMaxNum() != null) {
                            scope.put("max", listFilterSet.getMaxNum());
                        }
                        listFilterSet.setScope(scope);
                    }
                    // Date-menu filters return their sets as dateMenuGroup; all other filters
                    // return them as listFilterSets.
                    if (listFilter.getIsDateMenu() == 1) {
                        filterDefaultSetEntity.setDateMenuGroup(listFilterSets);
                    } else {
                        filterDefaultSetEntity.setListFilterSets(listFilterSets);
                    }
                    filterDefaultSetEntity.setIsDateMenu(Util.null2String(listFilter.getIsDateMenu()));
                    filterDefaultSetEntity.setIsCurrentMax(Util.null2String(listFilter.getIsCurrentMax()));
                }
            }
            filterDefaultSetEntities.add(filterDefaultSetEntity);
        }
        // Keys the result by each entity's listFilterId, which is set only for ids whose filter
        // row was found.
        return filterDefaultSetEntities.stream().collect(Collectors.toMap(FilterDefaultSetEntity::getListFilterId, e->e));
    }


    @Override
    public Map<Long, FilterDefaultSetEntity> getGroupDefaultSet(List<ListGroup> listGroups, SimpleEmployee user, boolean isVform, Obj obj) {
        // Passes hasOptions true, so vform group fields get their option lists loaded.
        return getGroupDefaultSet(listGroups, user, isVform, obj, true);
    }

    /**
     * Builds group defaults. The start value is the comma-joined ids of the checked options, the
     * default type is always "1", and the span is resolved as for filters.
     */
    @Override
    public Map<Long, FilterDefaultSetEntity> getGroupDefaultSet(List<ListGroup> listGroups, SimpleEmployee user, boolean isVform, Obj obj, boolean hasOptions) {
        List<FilterDefaultSetEntity> filterDefaultSetEntities = new ArrayList<>();
        if (Util.isEmpty(listGroups)) {
            return new HashMap<>();
        }
        // The list id is taken from the first group, so all groups are expected to come from one
        // list.
        List<Long> groupIds = listGroups.stream().map(BaseEntity::getId).collect(Collectors.toList());
        Long listId = listGroups.get(0).getListId();
        // Group sets are loaded by list and group ids, then grouped by group id.
        Map<Long, List<ListGroupSet>> listGroupSetsMap = ebCommonlistGroupSetDao.getByGroupIdsAndListId(listId, groupIds, user.getTenantKey()).stream().collect(Collectors.groupingBy(ListGroupSet::getGroupId));
        Map<Long, Map<String, Object>> fieldInfos;
        Virtualform virtualform = null;
        boolean isVirtualForm = false;
        if (isVform) {
            fieldInfos = getFieldInfosForDefaultSetForVform(user, obj, hasOptions);
        } else {
            virtualform = virtualFormDao.getByListId(user.getTenantKey(), listGroups.get(0).getListId());
            isVirtualForm = Util.isNotEmpty(virtualform);
            // This path calls obj.getId(), so a non-vform call must pass an object. Field ids come
            // from groupField, and for a repeated field the last group's id is kept.
            fieldInfos = getFieldInfosForDefaultSet(obj.getId(),listGroups.stream().collect(Collectors.toMap(ListGroup::getGroupField, BaseEntity::getId, (o1, o2) -> o2, HashMap::new)), user);
        }
        for (ListGroup listGroup : listGroups) {
            FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
            // The entity is added before the field-info check, so a group without field info still
            // appears with only its id set.
            filterDefaultSetEntities.add(filterDefaultSetEntity);
            filterDefaultSetEntity.setListFilterId(listGroup.getId());
            List<ListGroupSet> groupSets = listGroupSetsMap.getOrDefault(listGroup.getId(), new ArrayList<>());
            Long fieldId = listGroup.getGroupField();
            // Example: sets with option 3 checked, 5 unchecked and 7 checked give startValue
            // "3,7", in set order.
            String startValue =Util.null2String(groupSets.stream().filter(ListGroupSet::getIsChecked).map(e -> StringUtils.toString(e.getOptionId())).collect(Collectors.joining(",")));
            Map<String, Object> fieldInfo = fieldInfos.get(listGroup.getGroupField());
            if (Util.isEmpty(fieldInfo)) {
                continue;
            }
            String componentKey = StringUtils.toString(fieldInfo.get("componentKey"));
            String startValueSpan = "";
            // A custom group field (-1) skips the span lookup and keeps an empty span.
            if (fieldId.longValue() != -1L) {
                if (isVirtualForm) {
                    //获取虚拟表单主次表映射关系
                    Long virtualObjId = "left".equals(virtualform.getJoinType()) ? virtualform.getObjid1(): virtualform.getObjid2();
                    // defaultType "1" is passed so the EB branch of getStartValueSpan resolves the
                    // names of the stored ids.
                    startValueSpan = getStartValueSpan(user, virtualObjId, fieldId, "1", startValue, "", componentKey);
                } else {
                    // EB fields are rebuilt from the map's name and text keys; vform fields are
                    // converted from the whole map.
                    String fieldName = Util.null2String(fieldInfo.get("name"));
                    String showName = Util.null2String(fieldInfo.get("text"));
                    IField field;
                    if (isVform) {
                        field = JSONUtil.convertMapToBean(fieldInfo, VformField.class);
                    } else {
                        field = new Field(fieldId, fieldName, showName, componentKey);
                    }
                    startValueSpan = getStartValueSpan(user, obj, field, "1", startValue, "", componentKey, isVform);
                }
            }
            // When enableSimpleType is 1, the field's options are replaced by an empty list. The
            // map may be shared with other groups on the same field.
            if (Objects.equals(listGroup.getEnableSimpleType(), 1)) {
                fieldInfo.put("options", new ArrayList<>());
            }
            filterDefaultSetEntity.setFieldInfo(fieldInfo);
            // isShowed is turned into a string and falls back to "0".
            String optionEnable = Util.null2String(Util.null2String(listGroup.isShowed()), "0");
            filterDefaultSetEntity.setEnableFilter(listGroup.getEnableFilter());
            filterDefaultSetEntity.setDefaultType("1");
            filterDefaultSetEntity.setOptionEnable(optionEnable);
            filterDefaultSetEntity.setStartValue(startValue);
            filterDefaultSetEntity.setStartValueSpan(startValueSpan);
        }
        return filterDefaultSetEntities.stream().collect(Collectors.toMap(FilterDefaultSetEntity::getListFilterId, e->e));
    }

    @Override
    public String getStartValueSpan(SimpleEmployee user, Long objId, Long fieldId, String defaultType, String startValue, String startValueSpan, String componentKey) {
        // EB path with no field name; the nine-argument overload builds the field and loads the
        // object.
        return getStartValueSpan(user, objId, fieldId, defaultType, startValue, startValueSpan, componentKey, false, null);
    }

    /**
     * Returns the display text for a start value. Cascade fields and empty results keep the
     * caller's span; vform fields resolve through VformUtil; EB fields go by component key.
     */
    @Override
    public String getStartValueSpan(SimpleEmployee user, Obj obj, IField field, String defaultType, String startValue, String startValueSpan, String componentKey, boolean isVform) {
        String tempStartValueSpan = startValueSpan;
        if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
            return startValueSpan;
        }
        if (isVform) {
            // With no start value or no field, the stored span is returned unchanged.
            if (Util.isEmpty(startValue) || Util.isEmpty(field)) {
                return startValueSpan;
            }
            // Administrative-area fields always keep their stored span.
            if (ComponentKeyAndDesc.isAdministrativeAreaField(componentKey)){
                return startValueSpan;
            }else if (FieldTypeUtil.judgeBrowser(componentKey)){ //浏览按钮类型
                // The comma-split ids are resolved through the browser data source and the names
                // are joined with commas. If nothing resolves, the stored span is used instead.
                List<FieldOptionItem> browserDatas = vformUtil.getBrowserDatas(obj, (VformField) field, Arrays.asList(startValue.split(",")), user);
                String span = browserDatas.stream().map(SimpleItem::getName).collect(Collectors.joining(","));
                if (Util.isEmpty(span) && Util.isNotEmpty(startValueSpan)) {
                    span = startValueSpan;
                }
                return span;
            }else {
                // Option id to name for the vform field; a repeated option id would make toMap
                // throw.
                Map<String, String> fieldOptionMap = vformUtil.getOptions(obj, StringUtils.toString(field.getId()), field.getName()).stream().collect(Collectors.toMap(SimpleItem::getId, SimpleItem::getName));
                String[] values = startValue.split(",");
                // Example: startValue "1,9" with options {1=A} gives ["A",""]. That returns the
                // stored span if one exists, otherwise "A,".
                List<String> spanList = Arrays.stream(values).map(e -> fieldOptionMap.getOrDefault(e, "")).collect(Collectors.toList());
                // 选项如果不在映射表中（如spanList包含""，直接取原先存储的默认值），避免标签被修改，展示的时候发生变化
                if (spanList.contains("") && Util.isNotEmpty(startValueSpan)) {
                    return startValueSpan;
                }
                return String.join(",",spanList);
            }
        } else {
           // Keeps the caller's span, then clears it so that each branch below builds a fresh
           // value.
           String startValueSpanTemp = startValueSpan;
            startValueSpan = "";

            // Only these component keys look up names, and only when the default type is "1". For
            // any other key the raw start value becomes the span.
            if ("Employee".equals(componentKey) || "Department".equals(componentKey) || "Ebuilder".equals(componentKey) || ListComponentKeyUtil.componentKeyList.contains(componentKey) || ComponentKeyUtil.isDoMultiSelect(componentKey)|| "Switch".equals(componentKey)){
                if (Util.isNotEmpty(startValue) && "1".equals(defaultType)) {
                    String[] startValues = startValue.split(",");
                    // The stored span parts are passed to valueMaps alongside the values, in
                    // matching positions.
                    String[] startValueSpanTemps = startValueSpanTemp.split(",");
                    List<Map<String, Object>> valueMaps = ebCommonlistSearchConfigServiceUtil.valueMaps(componentKey, startValues, startValueSpanTemps, field.getId(), Util.emptyOr(obj, BaseEntity::getId, null), user);
                    if (Util.isNotEmpty(valueMaps)) {
                        // Names from the value maps are joined with commas; empty value maps leave
                        // the span empty, so the fallback below applies.
                        startValueSpan = valueMaps.stream().map(e -> StringUtils.toString(e.get("name"))).collect(Collectors.joining(","));
                    }
                }
            }else {
                startValueSpan = startValue;
            }
            // HRM multi-select fields always keep the stored span, whatever the lookup returned.
            if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)){
                startValueSpan = startValueSpanTemp;
            }
            if (ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey)) {
                // Switch values are mapped to their option labels; an unknown value gives "" and
                // falls back to the caller's span.
                Map<String, String> switchOption = switchFieldService.getSwitchOptions(field.getId(), user);
                startValueSpan = switchOption.getOrDefault(startValue, "");
            }
            // Any empty result, including a blank start value or defaultType other than "1",
            // returns the span the caller passed in.
            if(Util.isEmpty(startValueSpan)) {
                startValueSpan = tempStartValueSpan;
            }
            return startValueSpan;
        }
    }

    @Override
    public String getStartValueSpan(SimpleEmployee user, Long objId, Long fieldId, String defaultType, String startValue, String startValueSpan, String componentKey, boolean isVform, String fieldName) {
        // Vform fields take the id as a string. EB fields use the field name as both name and show
        // name, which may be null from the seven-argument overload.
        IField field;
        if (isVform) {//表单元素
            field = new VformField(StringUtils.toString(fieldId), fieldName, componentKey);
        } else {//EB元素
            field = new Field(fieldId, fieldName, fieldName, componentKey);
        }
        // obj is looked up per call and may be null; the overload it delegates to then passes a
        // null object id on the non-vform browser path.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return getStartValueSpan(user, obj, field, defaultType, startValue, startValueSpan, componentKey, isVform);
    }


    @Override
    public Map<String, Object> getFieldInfoForDefaultSet(Long fieldId, SimpleEmployee user) {
        // No filter id, so a custom (-1) field gets no fieldName.
        return getFieldInfoForDefaultSet(fieldId, null, user);
    }

    @Override
    public Map<String, Object> getFieldInfoForDefaultSet(Long fieldId, Long listFilterId, SimpleEmployee user) {
        Map<String, Object> fieldInfo = new HashMap<>();
        // Custom group fields get a synthetic map without a DAO call; for example, filter 42 gets
        // fieldName "GroupCustom_42".
        if (fieldId.longValue() == -1L) {
            fieldInfo.put("componentKey", "GroupCustom");
            fieldInfo.put("fieldId", -1);
            if (Util.isNotEmpty(listFilterId)) {
                fieldInfo.put("fieldName", "GroupCustom_"+StringUtils.toString(listFilterId));
            }
            return fieldInfo;
        }
        fieldInfo = fieldPublicDao.getFieldByIdMap(fieldId, user.getTenantKey());
        if (Util.isEmpty(fieldInfo)) {//获取字段信息为空，直接返回空map
            return new HashMap<>();
        }

        // The stored map is then enriched with options and component-key rewrites by the
        // single-map overload.
        return getFieldInfoForDefaultSet(user, fieldInfo);
    }

    @Override
    @Deprecated
    public Map<Long, Map<String, Object>> getFieldInfosForDefaultSet(Map<Long, Long> fieldIdWithListFilterId, SimpleEmployee user) {
        // Always throws DeprecationException; callers must pass the object id to the
        // three-argument overload.
        throw new DeprecationException("该方法已废弃，请使用getFieldInfosForDefaultSet(Long objId, Map<Long, Long> fieldIdWithListFilterId, SimpleEmployee user)方法");
    }

    @Override
    public Map<Long, Map<String, Object>> getFieldInfosForDefaultSet(Long objId, Map<Long, Long> fieldIdWithListFilterId, SimpleEmployee user) {
        // Only the key set (the field ids) of the map is used below.
        if (Util.isEmpty(fieldIdWithListFilterId)) {//字段集合为空，直接返回空map
            return new HashMap<>();
        }
        List<Map<String, Object>> fieldInfos;
        if (Util.isNotEmpty(objId)) {
            // With an object id the lookup is scoped to that object; otherwise fields are fetched
            // by id alone.
            fieldInfos = fieldPublicDao.getAllFieldsByIds(objId,fieldIdWithListFilterId.keySet().stream().collect(Collectors.toList()), user);
        } else {
            fieldInfos = fieldPublicDao.getAllFieldsByIds(fieldIdWithListFilterId.keySet().stream().collect(Collectors.toList()), user);
        }
        // objId is stored as a string; enrichment later parses it back with Util.getLongValue.
        fieldInfos.forEach(e->e.put("objId", StringUtils.toString(e.get("objId"))));
        fieldInfos = getFieldInfoForDefaultSet(user, fieldInfos);
        // Keyed by fieldId parsed to Long; toMap has no merge function, so repeated field ids
        // would throw.
        return fieldInfos.stream().collect(Collectors.toMap(e -> Util.getLongValue(StringUtils.toString(e.get("fieldId"))), e -> e));
    }

    @Override
    public Map<Long, Map<String, Object>> getFieldInfosForDefaultSetForVform(SimpleEmployee user, Obj obj) {
        return getFieldInfosForDefaultSetForVform(user, obj,true);
    }

    @Override
    public Map<Long, Map<String, Object>> getFieldInfosForDefaultSetForVform(SimpleEmployee user, Obj obj, boolean hasOptions) {
        // Converts every vform field of the object to a map and copies id, name and type into
        // fieldId, fieldName and fieldType, the keys that the shared enrichment reads.
        List<Map<String, Object>> fieldInfos = BaseEntityUtil.batchConvertBeanToMap(vformUtil.getVformFields(obj));
        fieldInfos.forEach(e -> {
            e.put("fieldId", StringUtils.toString(e.get("id")));
            e.put("fieldName", e.get("name"));
            e.put("fieldType", e.get("type"));
        });
        fieldInfos = getFieldInfoForDefaultSet(user, fieldInfos, true, obj, hasOptions);
        // Keyed by the id parsed to Long; when two fields share an id, the later one replaces the
        // earlier.
        return fieldInfos.stream().collect(Collectors.toMap(e -> Util.getLongValue(StringUtils.toString(e.get("id"))), e -> e, (o1, o2) -> o2, HashMap::new));
    }

    @Override
    public Map<String, Object> getFieldInfoForDefaultSet(SimpleEmployee user, Map<String, Object> fieldInfo) {
        Long fieldId = Util.getLongValue(StringUtils.toString(fieldInfo.get("fieldId")));
        // Custom group fields are returned unchanged: no options and no key rewrites.
        if (fieldId.longValue() == -1L) {
            return fieldInfo;
        }
        // Missing objId becomes 0, the id then used to load the Obj.
        Long objId = Util.getLongValue(Util.null2String(fieldInfo.get("objId")), 0L);
        //判断是否有自定值数据源
        boolean hasTemplate = false;
        Long templateId = 0L;
        // otherProperties is read case-insensitively. A field counts as templated when hasTemplate
        // is true or any templateId is present.
        if (Util.isNotEmpty(MapUtil.getObjectIgnoreCase(fieldInfo,"otherProperties"))) {
            JSONObject otherPropertiesJson = JSONObject.parseObject(Util.null2String(MapUtil.getObjectIgnoreCase(fieldInfo,"otherProperties")));
            hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
            templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
        }
        List<Map<String, Object>> options = new ArrayList<>();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (hasTemplate) {
            // Templated Cascader fields build no option list here, only the size flag: more than
            // 200 template rows sets enableSimpleType 1 (201 rows gives 1, 200 gives 0).
            if(ComponentKeyAndDesc.Cascader.getComponentKey().equals(fieldInfo.get("componentKey"))){
                List<FormDataTemplateDetailDto> rawData = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId,user.getTenantKey(),null);
                boolean enableSimpleType = rawData.size()>200;
                fieldInfo.put("enableSimpleType", enableSimpleType?1:0);
            }else{
                // Other templated fields take options straight from the template rows, using
                // valueKey as the option value and keeping parentId.
                List<FormDataTemplateDetailDto> detailDtos = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey());
                for (FormDataTemplateDetailDto dataTemplateDetailDto : detailDtos) {
                    options.add(MapUtil.constructMap("value", dataTemplateDetailDto.getValueKey(),
                            "name", dataTemplateDetailDto.getName(),
                            "parentId", dataTemplateDetailDto.getParentId()));
                }
            }
        } else {
            List<String> fieldIds = new ArrayList<>();
            fieldIds.add(Util.null2String(fieldId));
            // Without a template, options come from the field's stored select options; a non-empty
            // extra JSON adds its parentOptionIds to the option.
            options = ebCommonlistFilterDao.getSelectFieldsOptions(fieldIds, user.getTenantKey());
            for (Map<String, Object> option : options){
                String extra = Util.null2String(option.get("extra"));
                if (Util.isNotEmpty(extra)){
                    JSONObject extraObj = JSONObject.parseObject(extra);
                    option.put("parentOptionIds",extraObj.get("parentOptionIds"));
                }
            }
        }
        // Multi-select settings are loaded for the list named by the map's listId; per-field
        // enrichment uses them to fill filterMultiSelect.
        Map<Long, ListFilter> field2MultiSelectMap = ebCommonlistFilterDao.getListFilterMultiSelectMap(Util.getLongValue(StringUtils.toString(fieldInfo.get("listId"))), user.getTenantKey());
        return getFieldInfoForDefaultSet(fieldInfo, options, user,obj,field2MultiSelectMap);
    }

    /**
     * Changes fieldInfo in place and returns the same map. The options list is attached only for
     * option keys or Cascader, while Switch options are always rebuilt.
     */
    private Map<String, Object> getFieldInfoForDefaultSet(Map<String, Object> fieldInfo, List<Map<String, Object>> options, SimpleEmployee user, Obj obj, Map<Long, ListFilter> field2MultiSelectMap) {
        if (Util.isEmpty(fieldInfo)) {
            return fieldInfo;
        }
        boolean ebVform = !VformUtil.checkVformByObj(obj) || VformUtil.checkEbForm(obj); // 兼容处理obj为空的情况，会当作Eb处理
        // Both flags are computed from the object as passed in, before the reload below, so a null
        // obj still counts as EB even after reloading.
        boolean isVform = VformUtil.checkVformByObj(obj);
        Long fieldId = Util.getLongValue(StringUtils.toString(fieldInfo.get("fieldId")));
        Long objId = Util.getLongValue(Util.null2String(fieldInfo.get("objId")), 0L);
        if (obj == null) {
            obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        }
        String type = Util.null2String(Optional.ofNullable(fieldInfo.get("type")).orElse(fieldInfo.get("fieldType")));
        String componentKey = Util.null2String(fieldInfo.get("componentKey"));
        String number = Util.null2String(fieldInfo.get("number"));
        // EB fields with a non-zero number are renamed "field_<number>"; for example, number 7
        // gives "field_7".
        if (ebVform && Util.isNotEmpty(number) && !"0".equals(number)) {
            fieldInfo.put("fieldName", "field_"+number);
        }
        //是否禁用分组查询  true：禁用  false:启用
        boolean disableGroupSearch = false; // 单选类型、数据源的模版有填写中文或者字母的话，也要禁用
        if ((ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(options)) || ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)){
            disableGroupSearch = options.stream().anyMatch(e-> Util.isNotEmpty(StringUtils.toString(e.get("value"))) && !VformUtil.numberPat.matcher(StringUtils.toString(e.get("value"))).find());

            // When checkNewLayoutSelectFieldHasBackColor reports no back colour, styleConfig is
            // removed from every option.
            if(Util.isNotEmpty(fieldInfo.get("otherProperties"))){
                String otherProperties = Util.null2String(fieldInfo.get("otherProperties"));
                JSONObject otherPropertiesJson = Util.emptyOr(JSONObject.parseObject(otherProperties), new JSONObject());
                boolean hasBackColor = fieldConfigUtils.checkNewLayoutSelectFieldHasBackColor(otherPropertiesJson, Util.getLongValue(fieldId));
                if(!hasBackColor){
                    options.forEach(e->{
                        e.remove("styleConfig");
                    });
                }
            }

            // For Cascader this runs even with an empty option list, so the map's options become
            // that list.
            fieldInfo.put("options", options);
        }
        if (ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey)) {
            // Switch fields always get options built by the switch service, replacing any earlier
            // ones.
            fieldInfo.put("options", switchFieldService.buildOptions(false, fieldId, user));
        }
        fieldInfo.put("disableGroupSearch", false);
        if(ListComponentKeyUtil.componentKeyList.contains(componentKey)){
        }
        boolean isChangeMultiSelect = Boolean.parseBoolean(Util.null2String(fieldInfo.get("isChangeMultiSelect")));
        // 如果有改变多选，并且字段组件是人员类组件， 对于表单元素，需要判断是否是表单元素中的人员id和人员组id，否则的话置为true
        // 对于EB元素，需要判断filterMultiSelect参数
         if (ebVform && isChangeMultiSelect && (ComponentKeyUtil.isDoMultiSelect(componentKey) || 9 == fieldId || 109 == fieldId || 8 == fieldId || 108 == fieldId || 2 == fieldId || 102 == fieldId || 6 == fieldId || 106 == fieldId)) {
             if (fieldId != 14 && ("Ebuilder".equals(componentKey) || "Select".equals(componentKey) || "RadioBox".equals(componentKey) || "EinvoiceComponent".equalsIgnoreCase(componentKey) || "EmployeeScope".equalsIgnoreCase(componentKey) || "EmployeeShare".equalsIgnoreCase(componentKey))) {
                 fieldInfo.put("filterMultiSelect", Util.emptyOr(Util.emptyOr((field2MultiSelectMap.getOrDefault(fieldId, new ListFilter()).getMultiSelect()), "true"), "true"));
            } else {
                fieldInfo.put("multiSelect", "true");
            }
        }
        // 获取嵌入表单、流程、任务组件的layoutId和formId
        switch (componentKey.toLowerCase()) {
            case "ebuilder":
                getFieldLayoutForFieldInfo(fieldId, obj, fieldInfo,isVform);
                break;
            case "formcomponent":
            case "workflow":
            case "task":
                getFieldLayoutForFieldInfo(fieldId, obj, fieldInfo,isVform);
                break;
            case "datasource":
                getFieldLayoutForDataSource(fieldId, objId, fieldInfo);
                break;
            case "relatebrowser":
                getRelateFields(fieldInfo);
                break;
            default:
                break;
        }
        // EB元素
        if (ebVform) {
            //修改下拉和多选框的数据，而不进行修改filterMultiSelect
            switch (StringUtils.toString(fieldId)) {
                // System field ids get fixed component keys: 9/109, 8/108 and 14 become CheckBox
                // with built-in options, 15 becomes Select, the person ids Employee, the date ids
                // DateComponent, and the rest Text.
                case "9":
                case "109":
                    fieldInfo.put("componentKey", "CheckBox");
                    fieldInfo.put("options", getOptionsForSysField(fieldId));
                    break;
                case "8":
                case "108":
                    fieldInfo.put("componentKey", "CheckBox");
                    fieldInfo.put("options", getOptionsForSysField(fieldId));
                    break;
                case "14":
                    fieldInfo.put("componentKey", "CheckBox");
                    fieldInfo.put("options", getOptionsForSysField(fieldId));
                    break;
                case "15":
                    fieldInfo.put("componentKey", "Select");
                    // Classification options are loaded for the current request user from
                    // UserUtils, not for the user parameter.
                    List<Map<String,Object>> classificationOptions = classficationHelper.getUserClassificationOptions(Util.getLongValue(UserUtils.getCurrentEmployeeId()), UserUtils.getCurrentTenantKey());
                    fieldInfo.put("options", classificationOptions);
                    break;
                case "2":
                case "102":
                case "6":
                case "106":
                    fieldInfo.put("componentKey", "Employee");
                    break;
                case "3":
                case "103":
                case "4":
                case "104":
                    fieldInfo.put("componentKey", "DateComponent");
                    break;
                case "10":
                case "1":
                case "101":
                case "5":
                case "105":
                case "1010":
                    fieldInfo.put("componentKey", "Text");
                    break;
                default:
                    break;
            }
        }
        return fieldInfo;
    }

    /**
     * Fills module and type for relate-browser fields. browserParams of any other type than Map or
     * WeaBrowserBean still writes empty module and type.
     */
    private void getRelateFields(Map<String, Object> fieldInfo){
        String browserModule = "";
        String browserType = "";
        if(Util.isNotEmpty(fieldInfo.get("browserParams"))){
            if(fieldInfo.get("browserParams") instanceof Map){
                Map<String, Object> browserParams = (Map<String, Object>) fieldInfo.get("browserParams");
                browserModule = StringUtils.toString(browserParams.get("module"));
                browserType = StringUtils.toString(browserParams.get("type"));
            }else if(fieldInfo.get("browserParams") instanceof WeaBrowserBean){
                WeaBrowserBean browserParams = (WeaBrowserBean) fieldInfo.get("browserParams");
                browserModule = StringUtils.toString(browserParams.getModule());
                browserType = StringUtils.toString(browserParams.getType());
            }
            fieldInfo.put("module", browserModule);
            fieldInfo.put("type", browserType);
        }else{
            //关联浏览框没有浏览参数时，从表单字段获取浏览类型和模块
            String employeeId = Util.null2String(UserUtils.getCurrentEmployeeId());
            String tenantKey = Util.null2String(UserUtils.getCurrentTenantKey());
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            user.setId(Util.getLongValue(employeeId));

            Long fieldId = Util.getLongValue(Util.null2String(fieldInfo.get("fieldId")));

            FormField relateFormFields = Optional.ofNullable(formAPIService.getFormFieldById(fieldId, user)).orElse(new FormField());
            fieldInfo.put("type", Util.null2String(relateFormFields.getBrowserType()));
            fieldInfo.put("module", Util.null2String(relateFormFields.getBrowserModule()));
        }
    }

    private void getFieldLayoutForDataSource(Long fieldId, Long objId, Map<String, Object> fieldInfo) {
        // layoutId and formId come from the list service's other params for this field and object,
        // as strings.
        Map<String, Object> otherParams = ebCommonlistServiceUtil.getOtherParams(StringUtils.toString(fieldId), objId);
        fieldInfo.put("layoutId", Util.null2String(otherParams.get("layoutId")));
        fieldInfo.put("formId", Util.null2String(otherParams.get("formId")));
    }

    @Override
    public List<Map<String, Object>> getFieldInfoForDefaultSet(SimpleEmployee user, List<Map<String, Object>> fieldInfos) {
        // EB enrichment with no object; the object id is then borrowed from the field maps.
        return getFieldInfoForDefaultSet(user, fieldInfos, false, null);
    }

    @Override
    public List<Map<String, Object>> getFieldInfoForDefaultSet(SimpleEmployee user, List<Map<String, Object>> fieldInfos, boolean isVform, Obj obj) {
        // Passes hasOptions true, so vform fields get their option lists loaded.
        return getFieldInfoForDefaultSet(user, fieldInfos, isVform, obj, true);
    }

    @Override
    public List<Map<String, Object>> getFieldInfoForDefaultSet(SimpleEmployee user, List<Map<String, Object>> fieldInfos, boolean isVform, Obj obj, boolean hasOptions) {
        if (Util.isEmpty(fieldInfos)) {
            return fieldInfos;
        }
        // -1 means no object; the EB branch may replace it with the first positive objId found in
        // the field maps.
        Long objId = obj == null ? -1L : obj.getId();
        // Relate-browser form fields are resolved once for the whole list and applied before any
        // option loading.
        Map<Long, FormField> relateFormFields = ebCommonlistUtil.getRelateFields(fieldInfos, user);
        //eb关联浏览框数据源处理
        ebCommonlistUtil.setEbuilderRelateBrowser(fieldInfos, user, relateFormFields);
        Map<String, List<Map<String, Object>>> optionsMap;
        if (isVform) {
            // Vform options are built per field and keyed by fieldId; getOptionsForVform also
            // writes formId, layoutId and the date config into each map.
            optionsMap = new ConcurrentHashMap<>();
            for (Map<String, Object> fieldInfo : fieldInfos) {
                optionsMap.put(StringUtils.toString(fieldInfo.get("fieldId")),getOptionsForVform(user, obj, hasOptions, fieldInfo));
            }
        } else {
            if (objId < 0L) {
                for (Map<String, Object> fieldInfo : fieldInfos) {
                    if (objId < 0L && fieldInfo.containsKey("objId") && Util.getLongValue(Util.null2String(fieldInfo.get("objId")))>0L) {
                        objId = Util.getLongValue(Util.null2String(fieldInfo.get("objId")));
                        break;
                    }
                }
            }
            // Template options are loaded only when an object id is known; without one no template
            // options are added.
            Map<String, List<Map<String, Object>>> templateOptionsMap = objId.longValue() == -1L ? new HashMap<>() : fieldConfigUtils.getSelectTemplateOptionsByObjId(objId, user);
            // Select options for all fields come from one query and are grouped by fieldId. A
            // malformed extra JSON is logged and the option is kept without parentOptionIds.
            optionsMap = ebCommonlistFilterDao.getSelectFieldsOptions(fieldInfos.stream().map(e -> StringUtils.toString(e.get("fieldId"))).collect(Collectors.toList()), user.getTenantKey()).stream().map(option -> {
                    if(Util.isNotEmpty(option.get("extra"))){
                        String extra = Util.null2String(option.get("extra"));
                        try {
                            JSONObject extraObj = JSONObject.parseObject(extra);
                            Object parentOptionIds = extraObj.get("parentOptionIds");
                            if(Util.isNotEmpty(parentOptionIds)){
                                option.put("parentOptionIds",parentOptionIds);
                            }
                        }catch (Exception e) {
                            log.error("field extra parse error:", e);
                        }
                    }
                    return option;
                }).collect(Collectors.groupingBy(e -> StringUtils.toString(e.get("fieldId"))));
                // Template options replace the stored select options of any field id present in
                // both.
                optionsMap.putAll(templateOptionsMap);
        }
        if (obj == null) {
            // Loaded from the discovered object id, which can still be -1 when no field map had a
            // positive one.
            obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        }
        // The listId of the first field map is used for all fields, so the list is expected to
        // come from one list.
        Map<Long, ListFilter> field2MultiSelectMap = ebCommonlistFilterDao.getListFilterMultiSelectMap(Util.getLongValue(StringUtils.toString(fieldInfos.get(0).get("listId"))), user.getTenantKey());
        for (Map<String, Object> fieldInfo : fieldInfos) {
            Long fieldId = Util.getLongValue(StringUtils.toString(fieldInfo.get("fieldId")));
            // Custom group fields are skipped and stay unenriched.
            if(fieldId.longValue() == -1l){
                continue;
            }
            // Fields 3 and 4 get a date-time format config; getOptionsForVform sets the same
            // config on vform fields.
            if(fieldId.equals(3L) || fieldId.equals(4L)){
                Map<String,Object> configMap = new HashMap<>();
                configMap.put("format", "yyyy-MM-dd HH:mm:ss");
                fieldInfo.put("config", JSONObject.toJSONString(configMap));
            }
            // A field without loaded options is enriched with an empty list.
            getFieldInfoForDefaultSet(fieldInfo, optionsMap.getOrDefault(StringUtils.toString(fieldId), Collections.emptyList()), user,obj,field2MultiSelectMap);
        }
        return fieldInfos;
    }

    /**
     * 表单元素选项构造
     * @return options
     */
    private List<Map<String,Object>> getOptionsForVform(SimpleEmployee user,Obj obj, boolean hasOptions, Map<String, Object> fieldInfo) {
        // Returns the option list for one vform field and also writes the date config,
        // enableSimpleType, formId and layoutId into the map. Those map writes happen even when
        // hasOptions is false, except enableSimpleType, which is written only for a Cascader when
        // hasOptions is true.
        List<Map<String,Object>> optionList = new ArrayList<>();
        String componentKey = Util.null2String(fieldInfo.get("componentKey"));
        String fieldId = Util.null2String(fieldInfo.get("fieldId"));
        if(fieldId.equals("3") || fieldId.equals("4")){
            Map<String,Object> configMap = new HashMap<>();
            configMap.put("format", "yyyy-MM-dd HH:mm:ss");
            fieldInfo.put("config", JSONObject.toJSONString(configMap));
        }
        if (hasOptions) {//是否返回选项
            if (ComponentKeyAndDesc.isOptionKey(componentKey)) {//单选、多选
                // Single- and multi-choice options become value/name maps; archive and
                // parentOptionIds are added only when present.
                List<FieldOptionItem> options = vformUtil.getOptions(obj, fieldId, StringUtils.toString(fieldInfo.get("name")));
                for (FieldOptionItem option : options) {
                    Map<String, Object> o = new HashMap<>(3);
                    if (Util.isNotEmpty(option.getArchive())) {
                        o.put("archive", Util.null2String(option.getArchive()));
                    }
                    o.put("value", option.getId());
                    o.put("name", option.getName());
                    if (Util.isNotEmpty(option.getExtra())) {
                        o.put("parentOptionIds", FieldOptionUtils.getParentIdFromExtra(option.getExtra()));
                    }
                    optionList.add(o);
                }
            } else if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)) {//级联
                // A templateId of -1 is replaced by the one in the config JSON. A parse error is
                // logged and the id stays -1.
                Long templateId = Util.getLongValue(Util.null2String(fieldInfo.get("templateId")));
                if(templateId.longValue() == -1l){
                    String config = Util.null2String(fieldInfo.get("config"));
                    JSONObject configObj = new JSONObject();
                    if (Util.isNotEmpty(config)) {
                        try {
                            configObj = JSONObject.parseObject(config);
                        } catch (Exception e) {
                            log.error("config format error:", e);
                        }
                        if (Util.isNotEmpty(configObj)) {
                            templateId = Util.getLongValue(Util.null2String(configObj.get("templateId")));
                        }
                    }
                }
                List<FormDataTemplateDetailDto> rawData = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId,user.getTenantKey(),null);
                // More than 200 template rows sets enableSimpleType to 1, the same rule as in the
                // single-map enrichment.
                boolean enableSimpleType = rawData.size()>200;
                fieldInfo.put("enableSimpleType", enableSimpleType?1:0);
                optionList = CascaderFieldServiceImpl.getCascaderOptionsMap(rawData);
            }
        }
        try {
            // 表单自定义元素需要设置formId和layoutId
            if(fieldInfo.containsKey("formInfo") ){
                // formInfo is serialized and parsed again so that any object type can be read as
                // JSON. Errors are logged and the options are still returned.
                JSONObject formInfo = JSONObject.parseObject(JSONObject.toJSONString(fieldInfo.get("formInfo")));
                if(Util.isNotEmpty(formInfo)){
                    String formId = formInfo.getString("formId");
                    String layoutId = formInfo.getString("layoutId");
                    if(Util.isNotEmpty(formId)){
                        fieldInfo.put("formId", formId);
                    }

                    if(Util.isNotEmpty(layoutId)){
                        fieldInfo.put("layoutId", layoutId);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return optionList;
    }

    /**
     * 获取系统字段的选项
     *
     * @param fieldId 字段id
     * @return
     */
    public static List<Map<String, Object>> getOptionsForSysField(Long fieldId) {
        // Fixed options for system fields. Ids 9/109 get seven values "0" to "6", ids 8/108 get
        // "0" and "1", and id 14 gets "0" to "2". Labels come from SystemEnv.getHtmlLabelName with
        // the given fallback text, and any other id gets an empty list.
        List<Map<String, Object>> options = new ArrayList<>();
        switch (StringUtils.toString(fieldId)) {

            case "9":
            case "109":
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(93078, "草稿"), "value", "0"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189945, "审批中"), "value", "1"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189946, "已退回"), "value", "2"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189948, "正常归档"), "value", "3"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189949, "强制归档"), "value", "4"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189950, "已作废"), "value", "5"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(189951, "待提交"), "value", "6"));
                break;
            case "8":
            case "108":
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(55840, "暂存"), "value", "0"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(63700, "提交"), "value", "1"));
                break;
            case "14":
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(151771, "已读"), "value", "0"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(151772, "未读"), "value", "1"));
                options.add(MapUtil.constructMap("name", SystemEnv.getHtmlLabelName(94491, "反馈"), "value", "2"));
                break;
            default:
                break;
        }
        return options;
    }

    /**
     * 获取系统字段的选项map（value -> name）
     *
     * @param fieldId 字段id
     * @return
     */
    public static Map<String, String> getOptionMapForSysField(Long fieldId) {
        List<Map<String, Object>> options = getOptionsForSysField(fieldId);
        // Reverses the system options into value to name; an unknown field id gives an empty map.
        return options.stream().collect(Collectors.toMap(e -> StringUtils.toString(e.get("value")), e -> StringUtils.toString(e.get("name"))));
    }


    /**
     * 获取字段对应的表单和layout
     *
     * @param fieldId          要查询的字段id
     * @param obj              obj
     * @param fieldInfo        字段信息
     * @param isVform          是否表单元素
     * @return
     */
    private Map<String, Object> getFieldLayoutForFieldInfo(Long fieldId, Obj obj, Map<String, Object> fieldInfo, boolean isVform) {
        // EB fields always fetch layoutId and formId and get module "ebuilderform"; vform fields
        // fetch them only when both are empty. obj must be non-null on either path.
        if (!isVform || (Util.isEmpty(fieldInfo.get("layoutId")) && Util.isEmpty(fieldInfo.get("formId")))) {
            Map<String, Object> otherParams = ebCommonlistServiceUtil.getOtherParams(StringUtils.toString(fieldId), obj.getId());
            fieldInfo.put("layoutId", Util.null2String(otherParams.get("layoutId")));
            fieldInfo.put("formId", Util.null2String(otherParams.get("formId")));
            fieldInfo.put("module", "ebuilderform");
        }
        if (isVform) {
            // Vform fields also get sModule from the object's vform group id. Callers ignore the
            // returned map and rely on the in-place changes.
            fieldInfo.put("sModule", VformUtil.getBrowserModule(obj.getVformGroupId()));
        }
        return fieldInfo;
    }

    @Override
    public FilterDefaultSetEntity saveFilterDefaultSet(FilterDefaultSetEntity filterDefaultSetEntity,SimpleEmployee user) {
        // A null entity is returned as is. An id that is null or not positive skips all writes and
        // returns the entity unchanged.
        if (filterDefaultSetEntity != null) {
            Long listFilterId = filterDefaultSetEntity.getListFilterId();
            String optionEnable = filterDefaultSetEntity.getOptionEnable();
            String defaultType = filterDefaultSetEntity.getDefaultType();
            String startValue = Util.null2String(filterDefaultSetEntity.getStartValue());
            String endValue = Util.null2String(filterDefaultSetEntity.getEndValue());
            String startValueSpan = Util.null2String(filterDefaultSetEntity.getStartValueSpan());
            List<ListFilterSet> listFilterSets = filterDefaultSetEntity.getListFilterSets();
            if (listFilterId != null && listFilterId > 0) {
                //更新筛选字段基础信息
                ebCommonlistFilterDao.saveListFilterDefaultSet(listFilterId, optionEnable, defaultType, startValue, endValue, startValueSpan);
                //更新筛选字段高级配置信息
                saveListFilterSet(user,listFilterId, listFilterSets, null);
                // The sets are read back from storage, so the returned entity reflects what was
                // stored rather than the request; the scope min/max are rebuilt as strings.
                List<ListFilterSet> newListFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listFilterId, user.getTenantKey(),null);
                for (ListFilterSet newListFilterSet : newListFilterSets) {
                    Map<String, Object> scope = new HashMap<>();
                    if (newListFilterSet.getMinNum() != null) {
                        scope.put("min", Util.null2String(newListFilterSet.getMinNum()));
                    }
                    if (newListFilterSet.getMaxNum() != null) {
                        scope.put("max", Util.null2String(newListFilterSet.getMaxNum()));
                    }
                    newListFilterSet.setScope(scope);
                }
                filterDefaultSetEntity.setListFilterSets(newListFilterSets);
            }
        }
        return filterDefaultSetEntity;
    }

    @Override
    public String saveListFilterSet(SimpleEmployee user, Long listFilterId, List<ListFilterSet> listFilterSets, Boolean needUpdateFilterInfo,String checkedTempId) {
        // A null set list skips the save and returns an empty checked id.
        String checkedId="";
        if (listFilterSets != null) {
            for (ListFilterSet listFilterSet : listFilterSets) {
                // 将范围中的min、max转换为最小值和最大值
                dealMinAndMaxNum(listFilterSet);
            }
            EbCommonListFilterSetRequest listFilterSetRequest = new EbCommonListFilterSetRequest();
            listFilterSetRequest.setFilterId(listFilterId);
            listFilterSetRequest.setShowName("");
            listFilterSetRequest.setListFilterSets(listFilterSets);
            // The request carries an empty show name and the filter sets; the service returns the
            // checked id.
            checkedId = ebCommonlistFilterSetService.save(listFilterSetRequest, user, needUpdateFilterInfo,checkedTempId);
        }

        return checkedId;
    }

    @Override
    public String saveListFilterSet(SimpleEmployee user, Long listFilterId, List<ListFilterSet> listFilterSets, String checkTempId) {
        // Always asks the service to update the filter info as well.
        return saveListFilterSet(user, listFilterId, listFilterSets, true, checkTempId);
    }

    private void dealMinAndMaxNum(ListFilterSet listFilterSet) {
        Map<String, Object> scope = listFilterSet.getScope();
        if (scope != null) {
            String maxNumString = Util.null2String(scope.get("max"));
            String minNumString = Util.null2String(scope.get("min"));
            // Missing or unparseable entries fall back to null; for example, scope {min="1.5"}
            // gives minNum 1.5 and maxNum null.
            listFilterSet.setMaxNum(Util.getDoubleValue(maxNumString, null));
            listFilterSet.setMinNum(Util.getDoubleValue(minNumString, null));
        }
    }

    /**
     * 处理startValueSpan
     * @param startValue 起始值
     * @param valueMap 值与名称的映射
     *
     * @return String
     *
     */
    private String handleStartValueSpan(String startValue,Map<String,String> valueMap) {
        // Each comma part is replaced by its mapped name or kept as is; for example, "1,x" with
        // {1=Red} gives "Red,x". split drops trailing empty parts, so "1," gives "Red".
        String[] startValueArray = startValue.split(",");
        StringBuilder startValueSpan = new StringBuilder();
        for (int i = 0; i < startValueArray.length; i++) {
            String valueKey = startValueArray[i];
            if (valueMap.containsKey(valueKey)) {
                startValueSpan.append(valueMap.get(valueKey));
            } else {
                startValueSpan.append(valueKey);
            }
            if (i < startValueArray.length - 1) {
                startValueSpan.append(",");
            }
        }
        return startValueSpan.toString();
    }
}

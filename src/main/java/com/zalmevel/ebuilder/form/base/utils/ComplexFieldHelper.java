/*
 * Groups single-choice "Select" fields that share a positive complex id into one "ComboSelect"
 * entry, and flattens the row values of those grouped children into one combined value. Callers
 * usually first call getComboSelectFieldInfo to load each group's title, then packageComboSelect,
 * which puts a combo entry before the first group member and drops the members. The combo entry's
 * fieldConfig carries the group's fieldLayout and childrenFields. packageColumn or
 * getComboFieldMap produce a map from a target key to its source keys, and packageDisplayData uses
 * that map to write the joined value into each row. Field definitions come from
 * getAllFieldsByObjId; the remaining helpers add missing child fields to filter lists, test lists
 * for groupable fields and rewrite a "rootid" link parameter.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.SerializationUtils;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.layout.FieldLayoutService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParam;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanCardField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListSearchCriteria;
import com.zalmevel.ebuilder.form.common.entity.list.ViewFilter;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are the four injected collaborators below; every method works on
 * its arguments and on what these collaborators return.
 */
@Component
@AopClass
public class ComplexFieldHelper {

    /**
     * Used only by getComboSelectFieldInfo, which loads the rows of all complex fields for a set
     * of ids in one call.
     */
    @Autowired
    private FieldDao fieldDao;
    /**
     * Read by getFieldLayout, which looks up the layout of a complex field by field id with a null
     * layout id.
     */
    @Autowired
    private FieldLayoutService fieldLayoutService;

    /**
     * Supplies getCaseInsensitiveMap, so the Map branches can read keys such as "fieldId" whatever
     * their letter case.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    /**
     * Provides module fields (getFields) and Field definitions (getAllFieldsByObjId) per module
     * id.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * displayData数据打包下拉框组合之后的结果
     *
     * @param displayData       打包之前的数据
     * @param dataIndexMap      下拉框组合之后的字段dataIndex
     * @param dataSource        数据源 本地 remote 远程
     * @return                  最终的displayData
     */
    public List<Map<String,Object>> packageDisplayData(List<Map<String,Object>> displayData,Map<String,List<String>> dataIndexMap,String dataSource){
        // With an empty map the rows are returned untouched; otherwise each row map is changed in
        // place and the same list is returned.
        if(!dataIndexMap.isEmpty()){
            // Every target key is processed for every row, so the cost is rows times targets times
            // sources.
            for (Map<String, Object> data : displayData) {
                for (String targetDataIndex : dataIndexMap.keySet()) {
                    // The order of this source list decides the order of the joined parts;
                    // packageColumn builds it sorted by field id.
                    List<String> sourceDataIndexList = dataIndexMap.get(targetDataIndex);
                    // 值的list
                    List<Object> values = new ArrayList<>();
                    for (String sourceDataIndex : sourceDataIndexList) {
                        Object value = data.get(sourceDataIndex);

                        // Remote rows hold lists per source key; a JSON round trip turns each list
                        // into a plain list whose elements are all appended, e.g. a=[x] and
                        // b=[y,z] give [x,y,z].
                        if("remote".equals(dataSource)){
                            if (Util.isNotEmpty(value) && value instanceof List) {
                                values.addAll(JSONUtil.parse(JSONUtil.stringify(value), List.class));
                            }
                        }else if("kanban".equals(dataSource)){
                            // Kanban rows hold a list of SimpleItem per source key; only the first
                            // item's name is taken from each source.
                            if (Util.isNotEmpty(value)) {
                                // 如果是kanban，先读取每个下拉框值的第一个
                                List<SimpleItem> list = (List) value;
                                String subSelectValue = list.get(0).getName();
                                if (Util.isNotEmpty(subSelectValue)) {
                                    values.add(subSelectValue);
                                }
                            }
                        }else if("occupy".equals(dataSource)){
                            // Only non-empty strings count; each becomes a map whose id is the
                            // source key and whose name is the value, so the receiver can tell
                            // which child supplied it.
                            if(Util.isNotEmpty(value) && value instanceof String && Util.isNotEmpty(Util.null2String(value))){
                                Map<String,String> map = new HashMap<>();
                                map.put("id",sourceDataIndex);
                                map.put("name",Util.null2String(value));
                                values.add(map);
                            }
                        }else{
                            // Any other source value is turned into a string, and empty results
                            // are skipped so they leave no gap between separators.
                            String subSelectValue = Util.null2String(value);
                            if(Util.isNotEmpty(subSelectValue)){
                                values.add(subSelectValue);
                            }
                        }
                    }
                    // Remote and occupy rows store the collected list itself under the target key,
                    // with no joining.
                    if("remote".equalsIgnoreCase(dataSource) || "occupy".equals(dataSource)){
                        data.put(targetDataIndex,values);
                    }else if("kanban".equals(dataSource)){
                        // The joined string is wrapped in a single SimpleItem whose id is the
                        // target key, e.g. "Red" and "Large" give [{id: target, name:
                        // "Red/Large"}].
                        String comboValue = combineComboValues(values.stream().map(Util::null2String).collect(Collectors.toList()));
                        List<SimpleItem> list = new ArrayList<>();
                        SimpleItem simpleItem = new SimpleItem();
                        simpleItem.setId(targetDataIndex);
                        simpleItem.setName(comboValue);
                        list.add(simpleItem);
                        data.put(targetDataIndex, list);
                    } else{
                        // Example: sources holding "A", "" and "C" give "A/C", because the empty
                        // value was skipped when collecting.
                        String comboValue = combineComboValues(values.stream().map(Util::null2String).collect(Collectors.toList()));
                        data.put(targetDataIndex,comboValue);
                    }
                }
            }
        }
        // In packageColumn the target key is the first child's own data key, which is also a
        // source; the values are read before the put, so that child's value is still part of the
        // result.
        return displayData;
    }

    /**
     * 下拉框组合数据结果设置
     *
     * @param values    显示值列表
     * @return          最终组合值
     */
    public String combineComboValues(List<String> values) {
        // An empty list gives an empty string.
        if (values.isEmpty()) {
            return "";
        }
        // Example: ["Beijing", "Haidian"] gives "Beijing/Haidian"; a "/" inside a value is not
        // escaped, so the joined text cannot be split back reliably.
        return String.join("/", values);
    }

    /**
     * 字段 下拉框组合打包
     *
     * @param columns                       字段相关信息
     * @param mainComboSelectFields         主表组合的下拉框组合字段
     * @param detailComboSelectFields       明细表组合的下拉框组合字段
     * @param dataIndexMap                  dataIndexMap
     * @param objId                         模块ID
     * @param tenantKey                     租户key
     * @return                              打包之后的columns
     */
    public List<ListColumn> packageColumn(List<ListColumn> columns, List<ListField> mainComboSelectFields,
                                          List<ListField> detailComboSelectFields, Map<String, List<String>> dataIndexMap,
                                          Long objId, String tenantKey) {
        // Delegates with a one-element id list; the list overload takes its first element as the
        // module id.
        return packageColumn(columns,mainComboSelectFields,detailComboSelectFields,dataIndexMap, Arrays.asList(objId),tenantKey);
    }

    /**
     * 字段 下拉框组合打包
     *
     * @param columns                       字段相关信息
     * @param mainComboSelectFields         主表组合的下拉框组合字段
     * @param detailComboSelectFields       明细表组合的下拉框组合字段
     * @param dataIndexMap                  dataIndexMap
     * @param objIds                        模块ID
     * @param tenantKey                     租户key
     * @return                              打包之后的columns
     */
    public List<ListColumn> packageColumn(List<ListColumn> columns, List<ListField> mainComboSelectFields,
                                          List<ListField> detailComboSelectFields, Map<String, List<String>> dataIndexMap,
                                          List<Long> objIds, String tenantKey) {
        // An empty column list is returned as it is, before any fields are loaded.
        if(columns.isEmpty()){
            return columns;
        }
        // The JSON round trip deep-copies the columns, so retitling and removal below change only
        // the copy; dataIndexMap, in contrast, is the caller's map and is filled in place.
        List<ListColumn> cloneColumns = JSONUtil.parseToList(JSONUtil.stringify(columns), ListColumn.class);

        boolean shouldPackageMainFields = !mainComboSelectFields.isEmpty();

        boolean shouldPackageDetailFields = !detailComboSelectFields.isEmpty();

        // The first id selects the module whose module fields are read; a null or empty id list
        // falls back to 0.
        Long objId = objIds != null && objIds.size() > 0?objIds.get(0):Long.valueOf(0L);

        // Passed on to getFieldConfig, which reads module fields only when the field object is
        // exactly a ModuleField.
        List<ModuleField> moduleFields = fieldPublicDao.getFields(objId, tenantKey);
        // Definitions of every module in objIds; child lookup and removal below both rely on
        // parentId values from this list.
        List<Field> allFields = getAllFieldsByObjId(objIds,tenantKey);
        // 主表下拉框组合字段打包
        if(shouldPackageMainFields){
            // For a combo ListField the fieldId is the complex id itself, as set by
            // packageComboSelect.
            for (ListField field : mainComboSelectFields) {
                Long complexId = field.getFieldId();
                // For a ListField the children are built from allFields whose parentId equals the
                // complex id and that are not multi-select, each as a new ListField carrying the
                // child's id in fieldId.
                Map<String, Object> config = getFieldConfig(field,complexId,field.getObjId(),moduleFields,allFields,tenantKey);
                List<ListField> childrenFields = (List) config.get("childrenFields");

                // With no children the columns stay as they are and no dataIndexMap entry is made.
                // Otherwise removeFieldIds covers every child by parentId, including multi-select
                // ones, and the source keys are the child columns' dataIndex values sorted by
                // field id, with duplicates dropped.
                if(!childrenFields.isEmpty()){
                    // 下拉框字段及其对应子字段将原字段移除
                    List<Long> removeFieldIds = allFields.stream().filter(n -> complexId.equals(n.getParentId())).map(n -> n.getId()).collect(Collectors.toList());
                    // 获取第一个子字段对应的id
                    Long firstFieldId = childrenFields.get(0).getFieldId();
                    // 找到对应子字段id list
                    List<Long> childFieldIds = childrenFields.stream().map(n -> n.getFieldId()).collect(Collectors.toList());
                    // 找到对应子字段的dataIndex作为dataIndexMap的值
                    Set<String> dataIndexList = cloneColumns.stream().filter(n -> childFieldIds.contains(n.getFieldId())).sorted(Comparator.comparing(ListColumn::getFieldId)).map(WeaTableColumn::getDataIndex).collect(Collectors.toCollection(LinkedHashSet::new));

                    // 赋值
                    Optional<ListColumn> optionalListColumn = cloneColumns.stream().filter(n -> firstFieldId.equals(n.getFieldId())).findFirst();
                    // The first child in allFields order must be shown as a column; if it is
                    // absent, the other child columns remain separate and no mapping is added.
                    if (optionalListColumn.isPresent()) {
                        // The first child's column is reused as the combo column and keeps its
                        // dataIndex, so the combined value is later written under that child's
                        // data key.
                        ListColumn targetColumn = optionalListColumn.get();
                        targetColumn.setTitle(field.getShowName());
                        targetColumn.setComponentKey("ComboSelect");
                        // This has to happen before the removal filter below: the column now
                        // carries the complex id, which is not among removeFieldIds, so it
                        // survives while the other child columns are dropped.
                        targetColumn.setFieldId(complexId);
                        // Example: children 101 and 102 with data keys f101 and f102 give the
                        // entry f101 -> [f101, f102].
                        dataIndexMap.put(targetColumn.getDataIndex(), new ArrayList<>(dataIndexList));

                        // A new list is built each time, so removals from earlier combo fields
                        // carry into later iterations.
                        cloneColumns = cloneColumns.stream().filter(n -> !removeFieldIds.contains(n.getFieldId())).collect(Collectors.toList());
                    }
                }
            }
        }
        // 明细表下拉框组合字段打包
        if(shouldPackageDetailFields){
            // Detail-table combos live among the sub-columns of top-level columns, so the same
            // steps run inside each column's children.
            for (ListField field : detailComboSelectFields) {
                Long complexId = field.getFieldId();
                Map<String, Object> config = getFieldConfig(field,complexId,field.getObjId(),moduleFields,allFields,tenantKey);
                List<ListField> childrenFields = (List) config.get("childrenFields");

                if(!childrenFields.isEmpty()){
                    // 下拉框字段及其对应子字段将原字段移除
                    List<Long> removeFieldIds = allFields.stream().filter(n -> complexId.equals(n.getParentId())).map(n -> n.getId()).collect(Collectors.toList());
                    // 获取第一个子字段对应的id
                    Long firstFieldId = childrenFields.get(0).getFieldId();
                    // 找到对应子字段id list
                    List<Long> childFieldIds = childrenFields.stream().map(n -> n.getFieldId()).collect(Collectors.toList());
                    // Every top-level column with children is searched, so a detail combo can
                    // match in more than one group column.
                    for (ListColumn column : cloneColumns) {
                        // getChildren must be non-null for every column, since it is dereferenced
                        // without a check.
                        if(!column.getChildren().isEmpty()){
                            // 找到对应子字段的dataIndex作为dataIndexMap的值
                            Set<String> dataIndexList = column.getChildren().stream().filter(n -> childFieldIds.contains(n.getFieldId())).sorted(Comparator.comparing(ListColumn::getFieldId)).map(WeaTableColumn::getDataIndex).collect(Collectors.toCollection(LinkedHashSet::new));
                            // 赋值
                            Optional<ListColumn> optionalListColumn = column.getChildren().stream().filter(n -> firstFieldId.equals(n.getFieldId())).findFirst();
                            // Only the first child's sub-column becomes the combo column; the
                            // result again depends on that child being shown.
                            if (optionalListColumn.isPresent()) {
                                ListColumn targetColumn = optionalListColumn.get();
                                //给子表下拉框字段赋值
                                targetColumn.setTitle(field.getShowName());
                                targetColumn.setComponentKey("ComboSelect");
                                targetColumn.setFieldId(complexId);
                                // The combined value is keyed by the reused sub-column's
                                // dataIndex, exactly as for main-table combos.
                                dataIndexMap.put(targetColumn.getDataIndex(), new ArrayList<>(dataIndexList));

                                // Retitling comes before this filter so the reused sub-column, now
                                // holding the complex id, is kept while its sibling children are
                                // removed.
                                column.setChildren(column.getChildren().stream().filter(n -> !removeFieldIds.contains(n.getFieldId())).collect(Collectors.toList()));
                            }
                        }

                    }
                }
            }
        }
        // The copied and reshaped columns are returned; the caller's original list is unchanged.
        return cloneColumns;
    }

    /**
     * 字段列表打包组合下拉框字段
     *
     * @param objectList            打包之前字段列表
     * @param objId                 模块ID
     * @param allFields             模块字段列表
     * @param comboFieldInfoMap     下拉框字段信息
     * @param tenantKey             租户
     * @return                      打包之后字段列表
     */
    public List packageComboSelect(List objectList, Long objId, List<Field> allFields,
                                      Map<Long, Map<String, Object>> comboFieldInfoMap, String tenantKey) {
        // An empty extraInfo map makes the Map branch fall back to getComboExtraMap defaults.
        return packageComboSelect(objectList,objId,new HashMap<>(),allFields,comboFieldInfoMap,tenantKey);
    }

    /**
     * 字段列表打包组合下拉框字段
     *
     * @param objectList            打包之前字段列表
     * @param objId                 模块ID
     * @param extraInfo             额外信息
     * @param allFields             模块字段列表
     * @param comboFieldInfoMap     下拉框字段信息
     * @param tenantKey             租户
     * @return                      打包之后字段列表
     */
    public List packageComboSelect(List objectList, Long objId, Map<String,String> extraInfo, List<Field> allFields,
                                            Map<Long, Map<String, Object>> comboFieldInfoMap, String tenantKey) {
        // Wraps the single module id in a one-element list for the list-based overload.
        return packageComboSelect(objectList,Arrays.asList(objId),extraInfo,allFields,comboFieldInfoMap,tenantKey);
    }

    /**
     * 字段列表打包组合下拉框字段
     *
     * @param objectList            打包之前字段列表
     * @param objIds                模块ID
     * @param allFields             模块字段列表
     * @param comboFieldInfoMap     下拉框字段信息
     * @param tenantKey             租户
     * @return                      打包之后字段列表
     */
    public List packageComboSelect(List objectList, List<Long> objIds, List<Field> allFields,
                                            Map<Long, Map<String, Object>> comboFieldInfoMap, String tenantKey) {
        // Uses an empty extraInfo, so list items that are maps are read with the default key
        // names.
        return packageComboSelect(objectList,objIds,new HashMap<>(),allFields,comboFieldInfoMap,tenantKey);
    }

    /**
     * 字段列表打包组合下拉框字段
     *
     * @param objectList            打包之前字段列表
     * @param objIds                模块ID
     * @param extraInfo             额外信息
     * @param allFields             模块字段列表
     * @param comboFieldInfoMap     下拉框字段信息
     * @param tenantKey             租户
     * @return                      打包之后字段列表
     */
    public List packageComboSelect(List objectList, List<Long> objIds, Map<String,String> extraInfo,
                                            List<Field> allFields, Map<Long, Map<String, Object>> comboFieldInfoMap,
                                            String tenantKey) {
        // field转listField
        if (objectList.isEmpty()) {
            // The branch is chosen by the first element's type only, and every element is then
            // cast to that type.
            return objectList;
        } else if (objectList.get(0) instanceof ListField) {
            // Keyed by complex id; as a HashMap, the insertion pass below does not visit groups in
            // list order.
            Map<Long, ListField> comboSelectMap = new HashMap<>();
            List<ListField> fieldList = (List<ListField>) objectList;
            for (ListField field : fieldList) {
                // Entries whose field id is -1 are never grouped.
                if (field.getFieldId() == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(field.getComponentKey());
                // A missing complex id becomes 0, which the positive check below rejects.
                Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                // Only single "Select" components with a positive complex id are grouped; the
                // first such member creates the group.
                if (componentKey.equals("Select") && complexId > 0) {
                    //2. 是下拉框字段，判断是否已经添加过
                    if (!comboSelectMap.containsKey(complexId)) {
                        // comboFieldInfoMap must hold an entry for every complex id grouped here,
                        // as getComboSelectFieldInfo builds it from the same list; a missing entry
                        // makes comboSelect null and the title read throws.
                        Map<String, Object> comboSelect = comboFieldInfoMap.get(complexId);
                        //2.1 如果没有添加过，则添加
                        ListField comboSelectField = SerializationUtils.clone(field);
                        comboSelectField.setId(complexId);
                        // Clearing the complex id keeps the combo entry out of the removal filter
                        // in step 3.3.
                        comboSelectField.setComplexId(null);
                        comboSelectField.setFieldId(complexId);
                        comboSelectField.setComponentKey("ComboSelect");
                        // The title comes from the lower-cased "title" key of the loaded complex
                        // field row.
                        comboSelectField.setShowName(Util.null2String(comboSelect.get("title")));

                        // fieldConfig赋值
                        Map<String,Object> fieldLayout = getFieldLayout(complexId);
                        Map<String,Object> config = new HashMap<>();
                        config.put("fieldLayout",fieldLayout);
                        List<ListField> childrenFields = new ArrayList<>();
                        // Children come from all module fields, not from the list, so members the
                        // user did not select are included too; multi-select children are left
                        // out.
                        for (Field n : allFields) {
                            if (isValidComboChildField(complexId, n)) {
                                childrenFields.add(field2ListField(n));
                            }
                        }
                        config.put("childrenFields",childrenFields);
                        comboSelectField.setFieldConfig(config);

                        // Later members of the same group find this key and are not cloned again.
                        comboSelectMap.put(complexId, comboSelectField);
                    }
                }
            }
            //3. 将组合区域添加到原来的字段列表中
            if (!comboSelectMap.isEmpty()) {
                // For each group the combo entry is inserted in front of the first member still in
                // the list.
                for (Long complexId : comboSelectMap.keySet()) {
                    //3.1 查找有没有被选中字段
                    Optional<ListField> firstOptinal = fieldList.stream().filter(n -> complexId.equals(n.getComplexId())).findFirst();
                    //3.2 有的话就插到最前面
                    if (firstOptinal.isPresent()) {
                        // indexOf uses equals; the list passed in is changed in place here, so it
                        // must support add, which a list from Arrays.asList does not.
                        int insertIndex = fieldList.indexOf(firstOptinal.get());
                        fieldList.add(insertIndex, comboSelectMap.get(complexId));
                    }
                }
                //3.3 去除被组合的字段
                fieldList = fieldList.stream().filter(n -> !comboSelectMap.keySet().contains(n.getComplexId())).collect(Collectors.toList());
            }
            // Example: [A(c=5), B, C(c=5)] becomes [combo5, A, B, C] after insertion, then
            // [combo5, B] after the filter, which builds a new list and drops every entry whose
            // complex id is a grouped key.
            return fieldList;

        } else if (objectList.get(0) instanceof ViewFilter) {
            // Same grouping steps as for ListField, but the children reuse filters already in the
            // list.
            Map<Long, ViewFilter> comboSelectMap = new HashMap<>();
            List<ViewFilter> filterList = (List<ViewFilter>) objectList;
            for (ViewFilter filter : filterList) {
                // Filters on field id -1 are skipped.
                if (filter.getFieldId() == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(filter.getComponentKey());
                Long complexId = Util.getLongValue(filter.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    //2. 是下拉框字段，判断是否已经添加过
                    if (!comboSelectMap.containsKey(complexId)) {
                        //2.1 如果没有添加过，则添加
                        ViewFilter comboSelectField = (ViewFilter) SerializationUtils.clone((Serializable) filter);
                        comboSelectField.setId(complexId);
                        comboSelectField.setComplexId(null);
                        comboSelectField.setFieldId(complexId);
                        comboSelectField.setComponentKey("ComboSelect");
                        // The combo filter keeps the first member's show name; comboFieldInfoMap
                        // is not read in this branch.
                        comboSelectField.setShowName(filter.getShowName());

                        // fieldName is set to the complex id as text, e.g. 5 becomes "5".
                        comboSelectField.setFieldName(Util.null2String(complexId));

                        // fieldConfig赋值
                        Map<String,Object> fieldLayout = getFieldLayout(complexId);
                        Map<String,Object> config = new HashMap<>();
                        config.put("fieldLayout",fieldLayout);
                        List<ViewFilter> childrenFields = new ArrayList<>();
                        // Children are taken from module fields in allFields order, filtered by
                        // parent and not multi-select.
                        for (Field field : allFields) {
                            if (isValidComboChildField(complexId, field)) {
                                // A member already in the list is reused as is, keeping its own
                                // settings; every filter's fieldId must be non-null for equals.
                                Optional<ViewFilter> optionalViewFilter = filterList.stream().filter(n -> n.getFieldId().equals(field.getId())).findFirst();
                                if (optionalViewFilter.isPresent()) {
                                    childrenFields.add(optionalViewFilter.get());
                                } else {
                                    // A child not in the list is built from a clone of the
                                    // triggering member filter.
                                    childrenFields.add(field2ViewFilter(field, filter));
                                }
                            }
                        }
                        config.put("childrenFields",childrenFields);
                        comboSelectField.setFieldConfig(config);
                        comboSelectMap.put(complexId, comboSelectField);
                    }
                }
            }
            //3. 将组合区域添加到原来的字段列表中
            if (!comboSelectMap.isEmpty()) {
                // Same insertion as the ListField branch, using an index loop instead of indexOf.
                for (Long complexId : comboSelectMap.keySet()) {
                    //3.1 查找有没有被选中字段
                    int insertIndex = -1;
                    for (int i = 0; i < filterList.size(); i++) {
                        ViewFilter filter = filterList.get(i);

                        if (complexId.equals(filter.getComplexId())) {
                            insertIndex = i;
                            break;
                        }
                    }
                    //3.2 有的话就插到最前面
                    if (insertIndex > -1) {
                        // The filter list passed in is changed in place here, before the new
                        // filtered list is built.
                        filterList.add(insertIndex, comboSelectMap.get(complexId));
                    }
                }
                //3.3 去除被组合的字段
                filterList = filterList.stream().filter(n -> !comboSelectMap.keySet().contains(n.getComplexId())).collect(Collectors.toList());
            }
            // Returns the new list with each group's members replaced by its combo filter.
            return filterList;

        } else if (objectList.get(0) instanceof ListSearchCriteria) {
            // Search criteria use only the members present in the list as children, unlike the
            // other branches.
            Map<Long, ListSearchCriteria> comboSelectMap = new HashMap<>();
            List<ListSearchCriteria> fieldList = (List<ListSearchCriteria>) objectList;
            for (ListSearchCriteria field : fieldList) {
                if (field.getFieldId() == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(field.getComponentKey());
                Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    //2. 是下拉框字段，判断是否已经添加过
                    if (!comboSelectMap.containsKey(complexId)) {
                        // The title comes from the loaded complex field row; an id missing from
                        // the map makes the title read throw.
                        Map<String, Object> comboSelect = comboFieldInfoMap.get(complexId);
                        //2.1 如果没有添加过，则添加
                        ListSearchCriteria comboSelectField = SerializationUtils.clone(field);
                        comboSelectField.setId(complexId);
                        comboSelectField.setComplexId(null);
                        comboSelectField.setFieldId(complexId);
                        comboSelectField.setComponentKey("ComboSelect");
                        // The title goes into fieldName here rather than showName.
                        comboSelectField.setFieldName(Util.null2String(comboSelect.get("title")));
                        // fieldConfig赋值
                        Map<String,Object> fieldLayout = getFieldLayout(complexId);
                        Map<String,Object> config = new HashMap<>();
                        config.put("fieldLayout",fieldLayout);
                        List<ListSearchCriteria> childrenFields = new ArrayList<>();
                        // The children are the very criteria objects in the list, all of which are
                        // dropped from the top level in step 3.3.
                        for (ListSearchCriteria n : fieldList) {
                            if (complexId.equals(n.getComplexId())) {
                                childrenFields.add(n);
                            }
                        }
                        config.put("childrenFields",childrenFields);
                        comboSelectField.setFieldConfig(config);
                        comboSelectMap.put(complexId, comboSelectField);
                    }
                }
            }
            //3. 将组合区域添加到原来的字段列表中
            if (!comboSelectMap.isEmpty()) {
                // Groups are inserted before their first member, in HashMap key order.
                for (Long complexId : comboSelectMap.keySet()) {
                    //3.1 查找有没有被选中字段
                    Optional<ListSearchCriteria> firstOptinal = fieldList.stream().filter(n -> complexId.equals(n.getComplexId())).findFirst();
                    //3.2 有的话就插到最前面
                    if (firstOptinal.isPresent()) {
                        int insertIndex = fieldList.indexOf(firstOptinal.get());
                        fieldList.add(insertIndex, comboSelectMap.get(complexId));
                    }
                }
                //3.3 去除被组合的字段
                fieldList = fieldList.stream().filter(n -> !comboSelectMap.keySet().contains(n.getComplexId())).collect(Collectors.toList());
            }
            // Returns the new list of criteria with combo entries in place of their members.
            return fieldList;
        } else if(objectList.get(0) instanceof Map){
            // 如果是map
            if(extraInfo.isEmpty()){
                // With no caller settings, the default key names complexId, fieldName and
                // componentKey and the type "default" apply.
                extraInfo = getComboExtraMap();
            }
            // These names say which map keys hold the complex id, the renamed title and the
            // component; a supplied extraInfo must contain all four keys, since type is compared
            // below without a null check.
            String complexFieldName = extraInfo.get("complexFieldName");
            String renameField = extraInfo.get("renameField");
            String componentKeyField = extraInfo.get("componentKeyField");
            String type = extraInfo.get("type");
            Map<Long, Map> comboSelectMap = new HashMap<>();
            List<Map> fieldList = (List<Map>) objectList;
            for (Map field : fieldList) {
                // Only the reads in this loop use the case-insensitive map; the later insertion
                // and removal steps read fieldList's own maps with exact keys.
                field = ebuilderDBUtil.getCaseInsensitiveMap(field);
                // A field id that is missing or not numeric becomes 0 and is not skipped.
                Long fieldId = Util.getLongValue(Util.null2String(field.get("fieldId")), 0L);
                if (fieldId == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = StringUtils.toString(field.get(componentKeyField));
                Long complexId = Util.getLongValue(Util.null2String(field.get(complexFieldName)), 0L);
                // Map entries also accept "CheckBox" members, unlike the typed branches, which
                // take "Select" only.
                if ((componentKey.equals("CheckBox") || componentKey.equals("Select")) && complexId > 0) {
                    //2. 是下拉框字段，判断是否已经添加过
                    if (!comboSelectMap.containsKey(complexId)) {
                        Map<String, Object> comboSelect = comboFieldInfoMap.get(complexId);
                        //2.1 如果没有添加过，则添加
                        Map comboSelectField = JSONUtil.parse(JSONUtil.stringify(field), Map.class);

                        // fieldConfig赋值
                        Map<String,Object> config = new HashMap<>();
                        Map<String,Object> fieldLayout = getFieldLayout(complexId);
                        config.put("fieldLayout",fieldLayout);
                        List<Map> childrenFields = new ArrayList<>();
                        // The children list is placed in the config before it is filled; the loop
                        // below adds to the same list object.
                        config.put("childrenFields",childrenFields);
                        comboSelectField.put("fieldConfig",config);

                        // fieldId的值使用组合字段id
                        comboSelectMap.put(complexId, comboSelectField);
                        // id and fieldId become the complex id as text, and the complex id key is
                        // cleared so the removal in step 3.3 keeps this entry.
                        comboSelectField.put("id",Util.null2String(complexId));
                        comboSelectField.put("fieldId",Util.null2String(complexId));
                        comboSelectField.put(complexFieldName,"");
                        comboSelectField.put(componentKeyField,"ComboSelect");
                        // 存在showName时同步设置showName，renameField始终设置
                        String value = Util.null2String(comboSelect.get("title"));
                        // showName is set only when the member had that key, checked without
                        // regard to case; the renamed key is always set.
                        if(field.containsKey("showName")){
                            comboSelectField.put("showName",value);
                        }
                        comboSelectField.put(renameField,value);
                        // content, and for type "default" also fieldName, get the title only when
                        // more than one module id was given.
                        if(objIds.size() > 1){
                            comboSelectField.put("content",Util.null2String(comboSelect.get("title")));
                            if(type.equals("default")){
                                comboSelectField.put("fieldName",Util.null2String(comboSelect.get("title")));
                            }
                        }

                        //处理组合字段的子字段
                        for (Field item : allFields) {
                            if (isValidComboChildField(complexId, item)) {
                                // For type "filters", a member already in the list is reused after
                                // its complexId and objId are turned into strings in place, which
                                // changes the caller's map; other children are built from this
                                // member by field2Filter.
                                if("filters".equals(type)){
                                    // Ids are compared as strings, so a numeric fieldId in the map
                                    // still matches a Long id.
                                    Optional<Map> childOptional = fieldList.stream().filter(n -> Util.null2String(item.getId()).equals(Util.null2String(n.get("fieldId")))).findFirst();
                                    if (childOptional.isPresent()) {
                                        Map child = childOptional.get();
                                        child.put("complexId",Util.null2String(child.get("complexId")));
                                        child.put("objId",Util.null2String(child.get("objId")));
                                        childrenFields.add(childOptional.get());
                                    } else {
                                        childrenFields.add(field2Filter(item, field));
                                    }
                                }else{
                                    // For other types each child is a fresh description map built
                                    // by field2Map.
                                    childrenFields.add(field2Map(item));
                                }
                            }
                        }

                    }
                }
            }
            //3. 将组合区域添加到原来的字段列表中
            if (!comboSelectMap.isEmpty()) {
                //3.1 查找有没有被选中字段

                for (Long complexId : comboSelectMap.keySet()) {
                    // The complex id is parsed from each raw map with the exact configured key.
                    Optional<Map> firstOptinal = fieldList.stream().filter(n -> Util.getLongValue(Util.null2String(n.get(complexFieldName))).equals(complexId)).findFirst();
                    //3.2 有的话就插到最前面
                    if (firstOptinal.isPresent()) {
                        // Example: members at positions 2 and 4 put the combo map at 2, moving the
                        // members to 3 and 5 before they are filtered out.
                        int insertIndex = fieldList.indexOf(firstOptinal.get());


                        // The caller's list is changed in place, so it must support add.
                        fieldList.add(insertIndex, comboSelectMap.get(complexId));
                    }
                }
                //3.3 去除被组合的字段
                fieldList = fieldList.stream().filter(n -> !comboSelectMap.keySet().contains(Util.getLongValue(Util.null2String(n.get(complexFieldName))))).collect(Collectors.toList());
            }
            // The new list no longer holds any entry whose parsed complex id is a grouped key.
            return fieldList;
        } else if(objectList.get(0) instanceof ModuleField){
            String targetObjIds = objIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            // Module fields are read for the first module id only.
            List<ModuleField> moduleFields = fieldPublicDao.getFields(objIds.get(0),tenantKey);
            Map<Long, ModuleField> comboSelectMap = new HashMap<>();
            List<ModuleField> fieldList = (List<ModuleField>) objectList;
            for (ModuleField field : fieldList) {
                // Module field ids are strings here; an empty one is skipped.
                if (StringUtils.isEmpty(field.getFieldId())) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(field.getComponentKey());
                Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    //2. 是下拉框字段，判断是否已经添加过
                    if (!comboSelectMap.containsKey(complexId)) {
                        Map<String, Object> comboSelect = comboFieldInfoMap.get(complexId);
                        //2.1 如果没有添加过，则添加
                        ModuleField comboSelectField = SerializationUtils.clone(field);
                        // The combo copy gets the complex id as its id, as its text fieldId and
                        // inside its fieldInfo map, which must be non-null.
                        comboSelectField.setId(complexId);
                        comboSelectField.setComplexId(null);
                        comboSelectField.setFieldId(Util.null2String(complexId));
                        comboSelectField.setComponentKey("ComboSelect");
                        // The title from the loaded complex field row goes into fieldName.
                        comboSelectField.setFieldName(Util.null2String(comboSelect.get("title")));
                        comboSelectField.getFieldInfo().put("fieldId",Util.null2String(complexId));
                        // fieldConfig赋值
                        Map<String,Object> fieldLayout = getFieldLayout(complexId);
                        Map<String,Object> config = new HashMap<>();
                        config.put("fieldLayout",fieldLayout);
                        List<ModuleField> childrenFields = new ArrayList<>();
                        // Children are module fields of the first module with this complex id and
                        // not multi-select, whether or not they are in the list.
                        for (ModuleField n : moduleFields) {
                            if (complexId.equals(Util.getLongValue(n.getComplexId())) && !n.getMultiSelect()) {
                                childrenFields.add(n);
                            }
                        }
                        config.put("childrenFields",childrenFields);
                        comboSelectField.setFieldConfig(config);
                        comboSelectMap.put(complexId, comboSelectField);
                    }
                }
            }
            //3. 将组合区域添加到原来的字段列表中
            if (!comboSelectMap.isEmpty()) {
                // Members are matched by parsing their complex id, since ModuleField holds it in a
                // form that is not a Long.
                for (Long complexId : comboSelectMap.keySet()) {
                    //3.1 查找有没有被选中字段
                    Optional<ModuleField> firstOptinal = fieldList.stream().filter(n -> complexId.equals(Util.getLongValue(n.getComplexId()))).findFirst();
                    //3.2 有的话就插到最前面
                    if (firstOptinal.isPresent()) {
                        // The caller's list is changed in place; step 3.3 then builds a new list
                        // without the members.
                        int insertIndex = fieldList.indexOf(firstOptinal.get());
                        fieldList.add(insertIndex, comboSelectMap.get(complexId));
                    }
                }
                //3.3 去除被组合的字段
                fieldList = fieldList.stream().filter(n -> !comboSelectMap.keySet().contains(Util.getLongValue(n.getComplexId()))).collect(Collectors.toList());
            }
            return fieldList;

        } else {
            // Lists of any other element type pass through unchanged.
            return objectList;
        }
    }

    /**
     * 获取下拉框组合字段信息
     *
     * @param objectList            字段列表
     * @param tenantKey             租户
     * @return                      下拉框组合字段信息
     */
    public Map<Long, Map<String, Object>> getComboSelectFieldInfo(List objectList, Map<String,String> extraInfo, String tenantKey) {
        // Keys are complex ids; values are the matching complex field rows with lower-cased keys.
        Map<Long, Map<String, Object>> comboFieldInfoMap = new HashMap<>();

        // An empty list gives an empty map and no query.
        if (objectList.isEmpty()) {
            return comboFieldInfoMap;
        }

        // A set removes repeats, so each complex field is loaded once however many members it has.
        Set<Long> complexIdSet = new HashSet<>();
        // These detection rules match packageComboSelect branch by branch; they must stay alike,
        // because packageComboSelect needs an entry for every complex id it groups.
        if (objectList.get(0) instanceof ListField) {
            List<ListField> fieldList = (List<ListField>) objectList;
            for (ListField field : fieldList) {
                if (field.getFieldId() == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(field.getComponentKey());
                Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    complexIdSet.add(complexId);
                }
            }
        } else if (objectList.get(0) instanceof ViewFilter) {
            List<ViewFilter> filterList = (List<ViewFilter>) objectList;

            for (ViewFilter filter : filterList) {
                if (filter.getFieldId() == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(filter.getComponentKey());
                Long complexId = Util.getLongValue(filter.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    complexIdSet.add(complexId);
                }
            }
        } else if (objectList.get(0) instanceof ListSearchCriteria) {
            List<ListSearchCriteria> fieldList = (List<ListSearchCriteria>) objectList;

            for (ListSearchCriteria field : fieldList) {
                if (field.getFieldId() == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(field.getComponentKey());
                Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    complexIdSet.add(complexId);
                }
            }
        } else if(objectList.get(0) instanceof Map){
            List<Map> fieldList = (List<Map>) objectList;
            // With no caller settings the default key names from getComboExtraMap are used.
            if(extraInfo.isEmpty()){
                extraInfo = getComboExtraMap();
            }
            String complexFieldName = extraInfo.get("complexFieldName");
            String componentKeyField = extraInfo.get("componentKeyField");

            for (Map field : fieldList) {
                // Reads through a case-insensitive view so the configured key names match whatever
                // the key case.
                field = ebuilderDBUtil.getCaseInsensitiveMap(field);
                Long fieldId = Util.getLongValue(Util.null2String(field.get("fieldId")), 0L);
                if (fieldId == -1) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = StringUtils.toString(field.get(componentKeyField));
                Long complexId = Util.getLongValue(Util.null2String(field.get(complexFieldName)), 0L);
                // Maps accept "CheckBox" as well as "Select", as the Map branch of
                // packageComboSelect does.
                if ((componentKey.equals("CheckBox") || componentKey.equals("Select")) && complexId > 0) {
                    complexIdSet.add(complexId);
                }
            }
        } else if (objectList.get(0) instanceof ModuleField) {
            List<ModuleField> fieldList = (List<ModuleField>) objectList;
            for (ModuleField field : fieldList) {
                if (StringUtils.isEmpty(field.getFieldId())) {
                    continue;
                }
                //1. 判断是否是下拉框字段
                String componentKey = Util.null2String(field.getComponentKey());
                Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                if (componentKey.equals("Select") && complexId > 0) {
                    complexIdSet.add(complexId);
                }
            }
        } else {
            // For any other element type no ids are collected and nothing is queried.
            complexIdSet = new HashSet<>();
        }

        if (!complexIdSet.isEmpty()) {
            // A single query covers all complex ids of the list.
            List<Map<String, Object>> comboInfoList = fieldDao.getComplexFieldInfos(complexIdSet, tenantKey);
            for (Map<String, Object> comboInfo : comboInfoList) {
                // Lower-casing lets the reads of "id" and "title" work even when the row keys come
                // back in another case, e.g. "TITLE" becomes "title".
                comboInfo = convertKeyLowerCase(comboInfo);
                // Each row is keyed by its parsed id, so a row whose id repeats replaces the
                // earlier one.
                comboFieldInfoMap.put(Util.getLongValue(Util.null2String(comboInfo.get("id"))), comboInfo);
            }
        }
        return comboFieldInfoMap;
    }

    /**
     * Builds a new map rather than changing the argument; keys that differ only in case, such as
     * "ID" and "id", collapse into one, and the last one seen wins. Keys must be non-null, and
     * toLowerCase uses the default locale.
     */
    public Map<String, Object> convertKeyLowerCase(Map<String, Object> map) {
        Map<String, Object> convertedMap = new HashMap<>();

        for (String key : map.keySet()) {
            convertedMap.put(key.toLowerCase(), map.get(key));
        }
        return convertedMap;
    }

    /**
     * 获取字段列表
     *
     * @param objId     模块ID
     * @param tenantKey 租户
     * @return 字段列表
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)", //cacheKey
            index = "{'ComplexFieldHelperGetAllFieldsByObjId:',#objId,#tenantKey}", //cacheKey前拼接
            expireTime = 14400, //过期时间(s)
            tableNames = {"ebdf_field"},
            cacheModule = "EBUILDER_FORM",
            depict = "获取字段信息"

    )
    public List<Field> getAllFieldsByObjId(Long objId, String tenantKey) {
        // Delegates with a one-element list; the cache annotation on this overload keeps the
        // result for 14400 seconds per module id and tenant key, tied to the ebdf_field table.
        return getAllFieldsByObjId(Collections.singletonList(objId),tenantKey);
    }

    /**
     * 获取字段列表
     *
     * @param objIds     模块ID
     * @param tenantKey 租户
     * @return 字段列表
     */
    public List<Field> getAllFieldsByObjId(Collection<Long> objIds, String tenantKey) {
        // The result starts empty and is also what null or empty ids return.
        List<Field> allFields = new ArrayList<>();
        if(Util.isEmpty(objIds)){
            return allFields;
        }
        String targetObjIds = objIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        if(Util.isNotEmpty(objIds)){
            // The current employee is handed to the DAO; when none is present, a new
            // SimpleEmployee carrying only the tenant key takes its place.
            SimpleEmployee employee = UserUtils.getCurrentEmp();
            if(employee == null){
                employee = new SimpleEmployee();
                employee.setTenantKey(tenantKey);
            }

            // Fields of every positive id in objIds are loaded and merged in order. If no id is
            // positive, 0 is passed. Example: [0, -3, 12, 15] loads fields of modules 12 and 15.
            Long objId = 0L;
            // The LinkedHashSet drops repeated ids while keeping their order, so each module is
            // loaded once.
            for (Long id : new LinkedHashSet<>(objIds)) {
                if(id > 0){
                    objId = id;
                    allFields.addAll(fieldPublicDao.getAllFieldsByObjId(id, employee));
                }
            }
            // When no positive id was seen, the list is replaced by the DAO result for 0.
            if(objId == 0L){
                allFields = fieldPublicDao.getAllFieldsByObjId(objId, employee);
            }
            return allFields;
        }else{
            return allFields;
        }
    }

    /**
     * 将Field转成ListField
     *
     * @param field Field
     * @return ListField
     */
    private ListField field2ListField(Field field) {
        // Each call draws a new id from IdGenerator, so rebuilt child entries get different ids
        // every time.
        ListField listField = new ListField();
        listField.setId(IdGenerator.generate());
        listField.setShowName(field.getShowName());
        listField.setFieldId(field.getId());
        // The type is lower-cased and must be non-null; parentId becomes the complex id of the new
        // entry.
        listField.setFieldType(field.getType().toLowerCase());
        listField.setComponentKey(field.getComponentKey());
        listField.setObjId(field.getObjId());
        listField.setComplexId(field.getParentId());
        return listField;
    }

    /**
     * 将Field转成Map
     *
     * @param field Field
     * @return Map
     */
    private Map field2Map(Field field) {
        // Child description maps carry ids as strings and canNotLink set to true.
        Map<String,Object> map = new HashMap<>();
        map.put("canNotLink",true);
        map.put("fieldName", field.getShowName());
        map.put("objId", Util.null2String(field.getObjId()));
        map.put("complexId", Util.null2String(field.getParentId()));
        map.put("fieldType", field.getType().toLowerCase());
        map.put("componentKey", field.getComponentKey());
        map.put("fieldId", Util.null2String(field.getId()));
        return map;
    }

    /**
     * 将Field转成ViewFilter
     *
     * @param field  Field
     * @param filter ViewFilter
     * @return ViewFilter
     */
    private ViewFilter field2ViewFilter(Field field, ViewFilter filter) {
        // A serialized clone of the template filter, so the child keeps the template's other
        // settings while field-specific values are replaced.
        ViewFilter childFilter = (ViewFilter) SerializationUtils.clone((Serializable) filter);
        childFilter.setId(null);
        childFilter.setFieldId(field.getId());
        // fieldName holds the child's id as text, matching the combo filter's fieldName
        // convention.
        childFilter.setFieldName(Util.null2String(field.getId()));
        childFilter.setShowName(field.getShowName());
        childFilter.setComplexId(field.getParentId());
        childFilter.setFieldType(field.getType());
        childFilter.setComponentKey(field.getComponentKey());
        childFilter.setObjId(field.getObjId());
        // A field with a sub-form id gets a null number; only fields with no sub-form keep theirs.
        if (Util.isEmpty(field.getSubFormId())) {
            childFilter.setNumber(field.getNumber());
        } else {
            childFilter.setNumber(null);
        }
        childFilter.setSubFormId(field.getSubFormId());
        return childFilter;
    }

    /**
     * 将Field转成Filter，Filter为Map
     *
     * @param field  Field
     * @param filter 过滤条件Map
     * @return 过滤条件Map
     */
    private Map<String,Object> field2Filter(Field field, Map<String,Object> filter) {
        // A JSON copy of the template map; fieldName is built from the field's number, e.g. number
        // 7 gives "field_7".
        Map<String,Object> childFilter = JSONUtil.parse(JSONUtil.stringify(filter), Map.class);
        childFilter.put("fieldName","field_" + field.getNumber());
        childFilter.put("showName", field.getShowName());
        childFilter.put("number", Util.null2String(field.getNumber()));
        childFilter.put("fieldId",Util.null2String(field.getId()));
        // complexId and objId come from the template map, not from the field, and are stored as
        // strings.
        childFilter.put("complexId", Util.null2String(filter.get("complexId")));
        childFilter.put("objId", Util.null2String(filter.get("objId")));
        return childFilter;
    }

    /**
     * 判断当前字段是否是组合字段的子字段
     *
     * @param complexId 组合字段ID
     * @param field     当前字段
     * @return true or false
     */
    public boolean isValidComboChildField(Long complexId, Field field) {
        // A child must have this complex id as its parent and must not be multi-select.
        return complexId.equals(field.getParentId()) && !field.getMultiSelect();
    }

    /**
     * 判断当前字段信息map是否是组合字段的子字段
     *
     * @param complexId 组合字段ID
     * @param map       当前字段信息map
     * @return true or false
     */
    public boolean isValidComboChildMap(Long complexId, Map<String, Object> map) {
        // Reads snake_case keys complex_id and multi_select; a missing parent id cannot equal the
        // complex id, so such a map is not a child.
        Long parentId = Util.getLongValue(Util.null2String(map.get("complex_id")));
        Boolean multiSelect = Util.getBooleanValue(Util.null2String(map.get("multi_select")));
        return complexId.equals(parentId) && !multiSelect;
    }


    /**
     * 获取字段布局信息
     *
     * @param fieldId 字段id
     * @return 字段布局信息
     */
    private Map<String, Object> getFieldLayout(Long fieldId) {
        // An empty map is returned when the service finds no layout.
        Map<String, Object> resultMap = new HashMap<>();
        FieldLayout fieldLayout = fieldLayoutService.getByFieldIdAndLayoutId(fieldId, null);
        if (Util.isNotEmpty(fieldLayout)) {
            // After the bean is turned into a map, its id values are written over with string
            // forms, e.g. fieldId 123 becomes "123".
            resultMap = JSONUtil.convertBeanToMap(fieldLayout);
            resultMap.put("fieldId", Util.null2String(fieldLayout.getFieldId()));
            resultMap.put("layoutId", Util.null2String(fieldLayout.getLayoutId()));
            resultMap.put("parentId", Util.null2String(fieldLayout.getParentId()));
        }
        return resultMap;
    }

    /**
     * 获取字段列表中的组合字段Map。
     * 返回值map key为组合字段ID, value为组合子字段列表
     * 若字段为组合字段，则将该字段作为key，其子组合字段ID作为value存入返回值map中。
     *
     * @param fields    字段列表
     * @param objId     模块id，若模块ids为多个，则传第一个模块id
     * @param tenantKey 租户key
     * @return 组合字段Map
     */
    public Map<String, List<String>> getComboFieldMap(List fields, String fieldKey, Long objId, String tenantKey) {
        // Keys are combo field ids as text; values are the child keys to merge, for use as
        // packageDisplayData's dataIndexMap.
        Map<String, List<String>> resultMap = new HashMap<>();
        if (!fields.isEmpty()) {
            List<ModuleField> moduleFields = fieldPublicDao.getFields(objId,tenantKey);
            // Uses the cached single-id overload, so only the given module's fields are
            // considered.
            List<Field> allFields = getAllFieldsByObjId(objId, tenantKey);

            // 将字段列表转为listField
            if (fields.get(0) instanceof KanbanCardField) {
                List<KanbanCardField> convertFields = (List<KanbanCardField>) fields;
                for (KanbanCardField field : convertFields) {
                    if (checkValidComboSelect(field.getFieldConfig())) {
                        // A kanban card's children are built as maps by field2Map, so fieldKey is
                        // read from each child map.
                        Map<String, Object> fieldConfig = getFieldConfig(field,field.getId(),objId,moduleFields,allFields,tenantKey);
                        List<Map<String, Object>> childrenFields = (List) fieldConfig.get("childrenFields");
                        if (!childrenFields.isEmpty()) {
                            // fieldKey selects which child property becomes a source key, e.g.
                            // "fieldId" gives the child ids as text.
                            List<String> sourceFieldIds = childrenFields.stream().map(n -> Util.null2String(n.get(fieldKey))).collect(Collectors.toList());
                            resultMap.put(Util.null2String(field.getId()), sourceFieldIds);
                        }
                    }
                }
            } else if (fields.get(0) instanceof ListField) {
                // ListField children are ListField objects, so their field ids are used whatever
                // fieldKey says.
                List<ListField> convertFields = (List<ListField>) fields;
                for (ListField field : convertFields) {
                    if (checkValidComboSelect(field.getFieldConfig())) {
                        // field.getId() serves as the complex id, which packageComboSelect sets on
                        // combo entries.
                        Map<String, Object> fieldConfig = getFieldConfig(field,field.getId(),objId,moduleFields,allFields,tenantKey);
                        List<ListField> childrenFields = (List) fieldConfig.get("childrenFields");
                        if (!childrenFields.isEmpty()) {
                            List<String> sourceFieldIds = childrenFields.stream().map(n -> Util.null2String(n.getFieldId())).collect(Collectors.toList());
                            resultMap.put(Util.null2String(field.getId()), sourceFieldIds);
                        }
                    }
                }
            } else if (fields.get(0) instanceof Map) {
                List<Map> convertFields = (List<Map>) fields;
                for (Map field : convertFields) {
                    if (checkValidComboSelect(field.get("fieldConfig"))) {
                        // For maps, the complex id is read from the fieldKey entry of the map
                        // itself.
                        Map<String, Object> fieldConfig = getFieldConfig(field,Util.getLongValue(Util.null2String(field.get(fieldKey))),objId,moduleFields,allFields,tenantKey);
                        List<Map<String,Object>> childrenFields = (List) fieldConfig.get("childrenFields");
                        if (!childrenFields.isEmpty()) {
                            List<String> sourceFieldIds = childrenFields.stream().map(n -> Util.null2String(n.get(fieldKey))).collect(Collectors.toList());
                            resultMap.put(Util.null2String(field.get(fieldKey)), sourceFieldIds);
                        }
                    }
                }
            }
        }
        // Fields that are not valid combos, or whose rebuilt children are empty, get no entry.
        return resultMap;
    }

    /**
     * 获取组合字段的字段配置，包含字段布局fieldLayout及子字段列表childrenFields
     *
     * @param fieldObj      字段对象或filter对象
     * @param complexId     组合字段ID
     * @param objId         模块ID
     * @param moduleFields  模块字段
     * @param allFields     所有字段
     * @param tenantKey     租户key
     * @return              字段配置
     */
    public Map<String, Object> getFieldConfig(Object fieldObj,Long complexId,Long objId,List<ModuleField> moduleFields,List<Field> allFields, String tenantKey) {
        // Passes a null target class, so maps and kanban cards get map-shaped children.
        return getFieldConfig(fieldObj,complexId,objId,null,moduleFields,allFields,tenantKey);
    }

    /**
     * 获取组合字段的字段配置，包含字段布局fieldLayout及子字段列表childrenFields
     *
     * @param fieldObj      字段对象或filter对象
     * @param complexId     组合字段ID
     * @param objId         模块ID
     * @param targetClazz   目标类型
     * @param moduleFields  模块字段
     * @param allFields     所有字段
     * @param tenantKey     租户key
     * @return              字段配置
     */
    public Map<String,Object> getFieldConfig(Object fieldObj,Long complexId,Long objId,Class targetClazz,List<ModuleField> moduleFields,List<Field> allFields,String tenantKey){
        Map<String, Object> config = new HashMap<>();

        // Exact class equality is used for ModuleField, ListField, Map, LinkedHashMap,
        // KanbanCardField and ListSearchCriteria, so their subclasses do not match; ViewFilter
        // uses isAssignableFrom, so its subclasses do.
        Class clazz = fieldObj.getClass();
        Map<String, Object> fieldLayout = getFieldLayout(complexId);
        config.put("fieldLayout", fieldLayout);
        List<Object> childrenFields = new ArrayList<>();
        // Module fields are filtered by complex id and not multi-select; every other type is
        // filtered from allFields by isValidComboChildField.
        if (clazz.equals(ModuleField.class)) {
            for (ModuleField n : moduleFields) {
                if (complexId.equals(Util.getLongValue(n.getComplexId())) && !n.getMultiSelect()) {
                    childrenFields.add(n);
                }
            }
        } else {
            for (Field n : allFields) {
                if (isValidComboChildField(complexId, n)) {
                    if(clazz.equals(ListField.class)){
                        childrenFields.add(field2ListField(n));
                    } else if(ViewFilter.class.isAssignableFrom(clazz)){
                        childrenFields.add(field2ViewFilter(n, (ViewFilter)fieldObj));
                    } else if(clazz.equals(Map.class) || clazz.equals(LinkedHashMap.class) || clazz.equals(KanbanCardField.class)){
                        // A target class of ListField lets a map or kanban card receive ListField
                        // children instead of description maps.
                        if(targetClazz == ListField.class){
                            childrenFields.add(field2ListField(n));
                        }else{
                            childrenFields.add(field2Map(n));
                        }
                    }else if(clazz.equals(ListSearchCriteria.class)){
                    }
                }
            }
        }
        // The children list is always present, possibly empty, so callers can read it without a
        // null check.
        config.put("childrenFields", childrenFields);
        return config;
    }

    /**
     * 判断是否是有效的组合字段
     * fieldConfig中childrenFields和fieldLayout不为空，则判定是为有效组合字段
     *
     * @param fieldConfigObj 字段配置
     * @return 布尔值
     */
    public boolean checkValidComboSelect(Object fieldConfigObj) {
        // Values that are empty, or neither a Map nor a JSONObject, give false.
        boolean result = false;
        if (Util.isNotEmpty(fieldConfigObj)) {
            Map<String, Object> fieldConfig =  new HashMap<>();
            if(fieldConfigObj instanceof Map){
                fieldConfig = (Map)fieldConfigObj;
            }else if(fieldConfigObj instanceof JSONObject){
                fieldConfig = ((JSONObject) fieldConfigObj).getInnerMap();
            }
            // Both keys must exist and hold non-empty values; an empty layout map alone makes the
            // config invalid.
            result = fieldConfig.containsKey("fieldLayout") && fieldConfig.containsKey("childrenFields")
                    && Util.isNotEmpty(fieldConfig.get("childrenFields")) && Util.isNotEmpty(fieldConfig.get("fieldLayout"));
        }
        return result;
    }

    /**
     * 获取组合字段默认的额外相关信息
     * @return                      额外信息
     */
    public Map<String,String> getComboExtraMap(){
        // Returns a new mutable map on every call, so callers may change it freely.
        Map<String,String> map = new HashMap<>();
        map.put("complexFieldName","complexId");
        map.put("renameField","fieldName");
        map.put("componentKeyField","componentKey");
        map.put("type","default");
        return map;
    }

    /**
     * 将组合字段需要选中的子字段全部添加，并填充对应的内容
     * @param fields        字段列表
     * @param tenantKey     租户Key
     * @return              填充过后的字段列表
     */
    public List<Map<String,Object>> fillComboChildFields(List<Map<String,Object>> fields, String tenantKey){
        // Returns a new list holding the original maps first, followed by any appended children.
        if(fields.isEmpty()){
            return fields;
        }
        //用来保存已经组合的complexId
        List<Long> handledComplexIds = new ArrayList<>();
        // The copy leaves the caller's list unchanged in size; existFieldIds then holds the ids
        // already present, so no child is added twice.
        List<Map<String,Object>> resultFields = new ArrayList<>(fields);
        //已有的fieldId
        List<Long> existFieldIds = fields.stream().map(n->Util.getLongValue(Util.null2String(n.get("fieldId")))).collect(Collectors.toList());
        //模块id列表
        Set<Long> objIds = fields.stream().map(n->Util.getLongValue(Util.null2String(n.get("objId")))).collect(Collectors.toSet());
        // Module ids are gathered from the entries themselves, and only the positive ones are
        // loaded.
        List<Field> allFields = getAllFieldsByObjId(objIds,tenantKey);
        for (Map<String, Object> fieldMap : fields) {
            Long fieldId = Util.getLongValue(Util.null2String(fieldMap.get("fieldId")));
            // Each entry is looked up linearly in the definitions to find its parent complex id.
            Optional<Field> fieldOptional = allFields.stream().filter(n->fieldId.equals(n.getId())).findFirst();
            if(fieldOptional.isPresent()){
                Long complexId = fieldOptional.get().getParentId();
                // Each complex id is handled once, on the first entry that belongs to it.
                if(Util.isNotEmpty(complexId) && !handledComplexIds.contains(complexId)){
                    handledComplexIds.add(complexId);
                    // 将组合字段对应的子字段添加
                    List<Field> addChildFields = allFields.stream().filter(n -> complexId.equals(n.getParentId()) && !existFieldIds.contains(n.getId())).collect(Collectors.toList());
                    // Every unlisted child is added, including multi-select ones; e.g. with entry
                    // 11 under parent 5 and fields 11, 12 and 13 under 5, entries for 12 and 13
                    // are appended.
                    for (Field addChildField : addChildFields) {
                        // Each new entry is built from the member map, so it inherits that map's
                        // complexId and objId.
                        resultFields.add(field2Filter(addChildField,fieldMap));
                    }
                }
            }
        }
        return resultFields;
    }

    /**
     * 子字段自动填充，ListFilter
     * @param filters        字段列表
     * @param tenantKey     租户Key
     * @return              填充过后的字段列表
     */
    public List fillComboChildListFilters(List<ListFilter> filters, String tenantKey){
        if(filters.isEmpty()){
            return filters;
        }
        //用来保存已经组合的complexId
        List<Long> handledComplexIds = new ArrayList<>();
        // Same steps as fillComboChildFields, but the new children are ViewFilter clones of the
        // member filter.
        List resultFields = new ArrayList<>(filters);
        //已有的fieldId
        List<Long> existFieldIds = filters.stream().map(n->Util.getLongValue(Util.null2String(n.getFieldId()))).collect(Collectors.toList());
        //模块id列表
        Set<Long> objIds = filters.stream().map(n->Util.getLongValue(Util.null2String(n.getObjId()))).collect(Collectors.toSet());
        List<Field> allFields = getAllFieldsByObjId(objIds,tenantKey);
        // Each ListFilter is cast to ViewFilter through a raw list, so every element must be a
        // ViewFilter at runtime, and its fieldId must be non-null.
        for (ViewFilter filter : (List<ViewFilter>) (List) filters) {
            Long fieldId = filter.getFieldId();
            Optional<Field> fieldOptional = allFields.stream().filter(n->fieldId.equals(n.getId())).findFirst();
            if(fieldOptional.isPresent()){
                Long complexId = fieldOptional.get().getParentId();
                if(Util.isNotEmpty(complexId) && !handledComplexIds.contains(complexId)){
                    handledComplexIds.add(complexId);
                    // 将组合字段对应的子字段添加
                    List<Field> addChildFields = allFields.stream().filter(n -> complexId.equals(n.getParentId()) && !existFieldIds.contains(n.getId())).collect(Collectors.toList());
                    for (Field addChildField : addChildFields) {
                        // The child inherits the member filter's settings through
                        // field2ViewFilter.
                        resultFields.add(field2ViewFilter(addChildField,filter));
                    }
                }
            }
        }
        return resultFields;
    }


    /**
     * 子字段自动填充，ListFilterEntity
     * @param filters        字段列表
     * @param tenantKey     租户Key
     * @return              填充过后的字段列表
     */
    public List fillComboChildListFilterEntites(List<ListFilterEntity> filters, String tenantKey){
        if(filters.isEmpty()){
            return filters;
        }
        //用来保存已经组合的complexId
        List<Long> handledComplexIds = new ArrayList<>();
        // Unlike fillComboChildListFilters, an entry here is matched as the combo field itself
        // rather than as one of its children.
        List resultFields = new ArrayList<>(filters);
        //已有的fieldId
        List<Long> existFieldIds = filters.stream().map(n->Util.getLongValue(Util.null2String(n.getFieldId()))).collect(Collectors.toList());
        //模块id列表
        Set<Long> objIds = filters.stream().map(n->Util.getLongValue(Util.null2String(n.getObjId()))).collect(Collectors.toSet());
        List<Field> allFields = getAllFieldsByObjId(objIds,tenantKey);
        for (ViewFilter filter : (List<ViewFilter>) (List) filters) {
            Long fieldId = filter.getFieldId();
            // Finds a definition whose parent is this entry's field, so a filter on combo field 5
            // with children 11 and 12 has 11 and 12 appended unless already present.
            Optional<Field> fieldOptional = allFields.stream().filter(n->fieldId.equals(n.getParentId())).findFirst();
            if(fieldOptional.isPresent()){
                Long complexId = fieldOptional.get().getParentId();
                if(Util.isNotEmpty(complexId) && !handledComplexIds.contains(complexId)){
                    handledComplexIds.add(complexId);
                    // 将组合字段对应的子字段添加
                    List<Field> addChildFields = allFields.stream().filter(n -> complexId.equals(n.getParentId()) && !existFieldIds.contains(n.getId())).collect(Collectors.toList());
                    for (Field addChildField : addChildFields) {
                        // New children are ViewFilter clones of the entry, so each element must be
                        // a ViewFilter at runtime.
                        resultFields.add(field2ViewFilter(addChildField,filter));
                    }
                }
            }
        }
        return resultFields;
    }

    /**
     * 获取objIdStr
     * @param objIds        模块ids
     * @return              objIdStr
     */
    public String getObjIds(Collection<Long> objIds){
        // Null or empty input gives "0".
        if(Util.isEmpty(objIds)){
            return "0";
        }
        // Nulls are dropped and the ids are collected into a set, so repeats vanish and the order
        // is not fixed, e.g. [3, null, 3, 8] gives "3,8" or "8,3".
        return String.join(",", objIds.stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.toSet()));
    }

    /**
     * 判断字段列表是否存在组合字段
     * @param listFields    字段列表
     * @return              存在为 true, 不存在为false
     */
    public boolean checkComboSelectExist(List<ListField> listFields){
        // Uses the same test as the ListField branch of packageComboSelect and stops at the first
        // match; an empty list gives false.
        boolean exist = false;
        for (ListField field : listFields) {
            if (field.getFieldId() == -1) {
                continue;
            }
            //1. 判断是否是下拉框字段
            String componentKey = Util.null2String(field.getComponentKey());
            Long complexId = Util.getLongValue(field.getComplexId(), 0L);
            if ("Select".equals(componentKey) && complexId > 0) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 判断字段列表是否存在组合字段
     * @param listFilters    字段列表
     * @return              存在为 true, 不存在为false
     */
    public static boolean checkComboSelectExistForFilter(List<ListFilter> listFilters){
        // Static form of the same test for ListFilter entries.
        boolean exist = false;
        for (ListFilter field : listFilters) {
            if (field.getFieldId() == -1) {
                continue;
            }
            //1. 判断是否是下拉框字段
            String componentKey = Util.null2String(field.getComponentKey());
            Long complexId = Util.getLongValue(field.getComplexId(), 0L);
            if ("Select".equals(componentKey) && complexId > 0) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 将列表上的rootId替换成主表的rootField
     * @param linkParamsList    关联列表参数
     * @param rootField         主表的关键字段
     * @return                  替换好的参数
     */
    public List<LinkParam> handleRootId(List<LinkParam> linkParamsList, Long rootField){
        // Only the first parameter named exactly "rootid" (case-sensitive) is changed.
        Optional<LinkParam> rootIdLinkParamOptional = linkParamsList.stream().filter(n -> "rootid".equals(n.getName())).findFirst();
        if(rootIdLinkParamOptional.isPresent()){
            LinkParam rootIdLinkParam = rootIdLinkParamOptional.get();
            // The parameter now points at the given root field by its id as text, with the name
            // type set to FORMFIELDS; the list is changed in place and returned.
            rootIdLinkParam.setName(Util.null2String(rootField));
            rootIdLinkParam.setNameType("FORMFIELDS");
        }
        return linkParamsList;
    }

}

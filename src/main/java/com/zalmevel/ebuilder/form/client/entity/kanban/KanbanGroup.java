/*
 * Describes one kanban group: its group type, the field and option it belongs to, an optional
 * detail-row id, and display settings such as color, shown field, ordering, filter and
 * default-expanded groups. KanbanGroupConfig identifies a group by groupType, optionValue and
 * rootDataId, and also by fieldId for type 101. The helper methods all work on the values list of
 * option entries: name-duplication checks, the entry whose type is NO_GROUP, and every other
 * entry.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * NON_NULL keeps unset ids and maps out of the JSON, ignoreUnknown lets input carrying extra keys
 * still load, and the Long ids below are written as strings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KanbanGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    //分组类型
    private int groupType;
    //指定字段ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    //指定字段类型
    private String fieldType;
    //选项ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long optionValue;
    //描述指定字段
    private Map<String,Object> descField;
    //描述值
    private String descText;

    //明细数据ID，如果是主表数据时为空
    @JsonSerialize(using = ToStringSerializer.class)
    private Long rootDataId;
    //启用颜色定制
    private boolean enableColor;
    //展示的字段
    private String showField;
    //排序
    private List<Map<String,Object>> orderField;
    //过滤条件
    private Map<String,Object> filter;
    private String dateRange;
    //默认展开字段
    private List<Map<String,Object>> defaultGroup;
    private Map<String,Object> otherData;

    /**
     * 选项名称是否重复
     */
    public boolean isDuplicateOption(String name){
        // Compares names with equals, so the match is case-sensitive; a null name argument matches
        // nothing, but an entry whose getName returns null throws.
        Optional<KanbanOptionValue> op=values.stream().filter(n->n.getName().equals(name)).findFirst();
        return op.isPresent();
    }

    /**
     * 选项名称是否与其他ID的选项重复
     */
    public boolean isDuplicateOption(String name,Long id){
        // Skips the entry whose id equals id, so keeping an option's own name is not flagged.
        // Example: values {1 'A', 2 'B'}: ('A', 1) gives false and ('A', 2) gives true. A
        // same-named entry with a null id throws.
        Optional<KanbanOptionValue> op=values.stream().filter(n->n.getName().equals(name) && !n.getId().equals(id)).findFirst();
        return op.isPresent();
    }

    /**
     * Derived list, kept out of JSON so it is not written as a validValues property.
     */
    @JsonIgnore
    public List<KanbanOptionValue> getValidValues(){
        // Builds a new list, so removing items from it leaves values unchanged.
        return values.stream().filter(n->n.getType()!=KanbanOptionValue.NO_GROUP).collect(Collectors.toList());
    }


    /**
     * 选项值
     */
    private List<KanbanOptionValue> values =new LinkedList<>();

    /**
     * Primitive, so an absent value reads as 0; getGroupList compares it with ==.
     */
    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public List<KanbanOptionValue> getValues() {
        return values;
    }

    /**
     * Storing null makes every helper above throw, since they stream values directly.
     */
    public void setValues(List<KanbanOptionValue> values) {
        this.values = values;
    }

    @JsonIgnore
    public KanbanOptionValue getNoGroupOptionValue(){
        // Returns the first entry whose type is NO_GROUP, or null when there is none.
        Optional<KanbanOptionValue> op=values.stream().filter(n->n.getType()==KanbanOptionValue.NO_GROUP).findFirst();
        return op.orElse(null);
    }

    /**
     * An empty value marks a group not tied to one option; getGroupList matches it only against an
     * empty key.
     */
    public Long getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(Long optionValue) {
        this.optionValue = optionValue;
    }

    public boolean isEnableColor() {
        return enableColor;
    }

    public void setEnableColor(boolean enableColor) {
        this.enableColor = enableColor;
    }

    /**
     * A non-empty value makes KanbanGroupConfig keep this group in dataOptions instead of options.
     */
    public Long getRootDataId() {
        return rootDataId;
    }

    public void setRootDataId(Long rootDataId) {
        this.rootDataId = rootDataId;
    }

    public Map<String, Object> getDescField() {
        return descField;
    }

    public void setDescField(Map<String, Object> descField) {
        this.descField = descField;
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public String getShowField() {
        return showField;
    }

    public void setShowField(String showField) {
        this.showField = showField;
    }

    public List<Map<String, Object>> getOrderField() {
        return orderField;
    }

    public void setOrderField(List<Map<String, Object>> orderField) {
        this.orderField = orderField;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Map<String, Object> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, Object> filter) {
        this.filter = filter;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public List<Map<String, Object>> getDefaultGroup() {
        return defaultGroup;
    }

    public void setDefaultGroup(List<Map<String, Object>> defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    public Map<String, Object> getOtherData() {
        return otherData;
    }

    public void setOtherData(Map<String, Object> otherData) {
        this.otherData = otherData;
    }
}

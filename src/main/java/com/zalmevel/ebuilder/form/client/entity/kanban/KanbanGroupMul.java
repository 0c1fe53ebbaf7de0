/*
 * Holds one kanban grouping setup as a Jackson-mapped bean: scalar settings, loosely typed maps
 * for order, filter, default group and extra data, and a list of KanbanOptionValueMul entries. The
 * helper methods only read that list, scanning it by name, id or type, so they need values to be
 * non-null. Null fields are left out of the JSON, unknown incoming properties are ignored, and the
 * ToStringSerializer fields are written as JSON strings, so a fieldId of 123 becomes "123". Both
 * derived getters carry JsonIgnore, so neither appears as a JSON property.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KanbanGroupMul implements Serializable {
    private static final long serialVersionUID = 1L;

    private int        groupType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long       fieldId;
    @JsonSerialize(using = ToStringSerializer.class)
    private String     fieldType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long     optionValue;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long       rootDataId;
    private boolean       enableColor;
    private String       showField;

    private List<Map<String, Object>> orderField;
    private Map<String, Object> filter;
    private String dateRange;
    private List<Map<String, Object>> defaultGroup;
    private Map<String, Object> otherData;
    private Map<String, Object> descField;
    private String descText;

    /**
     * Starts as an empty LinkedList so the scans below work on a fresh instance; setValues stores
     * the given reference itself rather than a copy.
     */
    private List<KanbanOptionValueMul> values = new LinkedList<>();

    /**
     * Reports whether any entry's name equals name exactly, case included. Names ["A","B"] give
     * true for "B" and false for "C", and an empty list gives false. An entry whose name is null
     * throws NullPointerException, since equals is called on the entry's name.
     */
    public boolean isDuplicateOption(String name) {
        Optional<KanbanOptionValueMul> op = values.stream()
                .filter(n -> n.getName().equals(name))
                .findFirst();
        return op.isPresent();
    }

    /**
     * Same check, but it skips the entry whose id equals id, so an option keeping its own name is
     * not flagged. Entries {1,"A"} and {2,"B"} give false for ("A",1) and true for ("A",2). A null
     * id matches no entry with a non-null id, so it then behaves like the one-argument form.
     */
    public boolean isDuplicateOption(String name, Long id) {
        Optional<KanbanOptionValueMul> op = values.stream()
                .filter(n -> n.getName().equals(name) && !n.getId().equals(id))
                .findFirst();
        return op.isPresent();
    }


    /**
     * Builds a new list of the entries whose type is not NO_GROUP, in their original order;
     * changing the returned list does not change values.
     */
    @JsonIgnore
    public List<KanbanOptionValueMul> getValidValues() {
        return values.stream().filter(n -> n.getType() != KanbanOptionValueMul.NO_GROUP)
                .collect(Collectors.toList());
    }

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

    /**
     * Returns the live list, so callers that add or remove entries change this group and what the
     * scans see.
     */
    public List<KanbanOptionValueMul> getValues() {
        return values;
    }

    public void setValues(List<KanbanOptionValueMul> values) {
        this.values = values;
    }

    public boolean isEnableColor() {
        return enableColor;
    }

    public void setEnableColor(boolean enableColor) {
        this.enableColor = enableColor;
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

    /**
     * Returns the first entry whose type is NO_GROUP, or null when there is none; JsonIgnore keeps
     * it out of the serialized properties.
     */
    @JsonIgnore
    public KanbanOptionValueMul getNoGroupOptionValue() {
        Optional<KanbanOptionValueMul> op = values.stream()
                .filter(n -> n.getType() == KanbanOptionValueMul.NO_GROUP)
                .findFirst();
        return op.orElse(null);
    }

    public Long getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(Long optionValue) {
        this.optionValue = optionValue;
    }

    public Long getRootDataId() {
        return rootDataId;
    }

    public void setRootDataId(Long rootDataId) {
        this.rootDataId = rootDataId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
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

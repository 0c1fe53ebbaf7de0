/*
 * Describes one filter field in a view's filter panel: the field and form it targets, how it is
 * shown and ordered, its default range values, option lists, date menu and grouping settings, and
 * free-form extension config. It has no logic. Two pairs of accessors are aliases, tileOptionList
 * for tileOptions and filterSets for listFilterSets, so both names read and write one field and
 * both appear in JSON. Long ids are written as strings. Among the reference fields, only
 * isOptionTile, tileOptions and fieldConfig start non-null.
 */
package com.zalmevel.ebuilder.form.base.entity.viewlist;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewFiltersEntity implements Serializable {

    /**
     * filterId, fieldId, objId and subFormId all use ToStringSerializer, so long ids reach clients
     * as exact strings rather than rounded numbers.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long filterId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    private String fieldName;

    /**
     * <p>表单ID</p>
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    private String showName;

    /**
     * 筛选字段类型
     */
    private String type;

    /**
     * 显示序号
     */
    private Integer number;

    /**
     * Held as a String, not a boolean, so nothing here limits or checks the values callers store.
     */
    private String isQuick;

    private Integer showOrder;

    private String componentKey;

    private Integer optionEnable;

    private Integer defaultType;

    /**
     * startValue and endValue are both raw strings; nothing here parses them or checks that start
     * comes before end.
     */
    private String startValue;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;

    private String endValue;

    /**
     * Boxed Boolean, so an unset value is null and stays distinct from false.
     */
    private Boolean multiSelect;
    private String config;
    private String complexId;
    /**
     * Starts false, but the setter accepts null, so getIsOptionTile can still return null.
     */
    private Boolean isOptionTile = false;
    /**
     * Collections.emptyList() is immutable, so add on the default list throws
     * UnsupportedOperationException. Replace the list through setTileOptions or setTileOptionList
     * instead.
     */
    private List<String> tileOptions = Collections.emptyList();
    private Boolean allowSelectAll;
    private List<ListFilterSet> listFilterSets;
    private List<Map<String,Object>> options;
    private Map<String, Object> child;
    private String module;
    private String browserType;
    /**
     * layoutId and formId are plain strings, unlike the Long objId and subFormId, so they skip the
     * string serializer and get no numeric check.
     */
    private String layoutId;
    private String formId;
    private String title;
    private List<ListGroupSetEntity> listGroupSets;
    //extension
    private Map<String,Object> fieldConfig = new HashMap<>();
    /**
     * Holds condition types as enum values, while conditionTypeValue keeps a separate string;
     * nothing here keeps the two in step.
     */
    private List<FilterConditionTypeEnum> conditionType;

    private String sourceModule;
    /**
     * isDateMenu and isCurrentMax are primitive ints, so unset values read 0, never null. Their
     * getIs accessors give the JSON names "isDateMenu" and "isCurrentMax".
     */
    private int isDateMenu;
    private int isCurrentMax;
    /**
     * Shares the ListFilterSet type with listFilterSets but is a separate list; setting one never
     * changes the other.
     */
    private List<ListFilterSet> dateMenuGroup;
    /**
     * fieldOrder, showOrder and number are three independent Integer order values; none is derived
     * from another here.
     */
    private Integer fieldOrder;
    /**
     * groupJson and configNameJson hold JSON as text. This class never parses them, so malformed
     * text passes through unchanged.
     */
    private String groupJson;
    private String configNameJson;
    private String startDefaultLabel;
    private String conditionTypeValue;

    public int getIsDateMenu() {
        return isDateMenu;
    }

    public void setIsDateMenu(int isDateMenu) {
        this.isDateMenu = isDateMenu;
    }

    public int getIsCurrentMax() {
        return isCurrentMax;
    }

    public void setIsCurrentMax(int isCurrentMax) {
        this.isCurrentMax = isCurrentMax;
    }

    public List<ListFilterSet> getDateMenuGroup() {
        return dateMenuGroup;
    }

    public void setDateMenuGroup(List<ListFilterSet> dateMenuGroup) {
        this.dateMenuGroup = dateMenuGroup;
    }


    public Integer getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }



    public String getSourceModule() {
        return sourceModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }




    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getIsQuick() {
        return isQuick;
    }

    public void setIsQuick(String isQuick) {
        this.isQuick = isQuick;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public Integer getOptionEnable() {
        return optionEnable;
    }

    public void setOptionEnable(Integer optionEnable) {
        this.optionEnable = optionEnable;
    }

    public Integer getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(Integer defaultType) {
        this.defaultType = defaultType;
    }

    public String getStartValue() {
        return startValue;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    public String getEndValue() {
        return endValue;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public Boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getComplexId() {
        return complexId;
    }

    public void setComplexId(String complexId) {
        this.complexId = complexId;
    }

    public Boolean getIsOptionTile() {
        return isOptionTile;
    }

    public void setIsOptionTile(Boolean isOptionTile) {
        this.isOptionTile = isOptionTile;
    }

    public List<String> getTileOptions() {
        return tileOptions;
    }

    public void setTileOptions(List<String> tileOptions) {
        this.tileOptions = tileOptions;
    }

    public Boolean getAllowSelectAll() {
        return allowSelectAll;
    }

    public void setAllowSelectAll(Boolean allowSelectAll) {
        this.allowSelectAll = allowSelectAll;
    }

    public List<ListFilterSet> getListFilterSets() {
        return listFilterSets;
    }

    public void setListFilterSets(List<ListFilterSet> listFilterSets) {
        this.listFilterSets = listFilterSets;
    }

    public List<Map<String, Object>> getOptions() {
        return options;
    }

    public void setOptions(List<Map<String, Object>> options) {
        this.options = options;
    }

    public Map<String, Object> getChild() {
        return child;
    }

    public void setChild(Map<String, Object> child) {
        this.child = child;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ListGroupSetEntity> getListGroupSets() {
        return listGroupSets;
    }

    public void setListGroupSets(List<ListGroupSetEntity> listGroupSets) {
        this.listGroupSets = listGroupSets;
    }

    /**
     * Alias of getTileOptions on the same field. Jackson sees both getters, so the list is written
     * twice, as "tileOptions" and as "tileOptionList".
     */
    public List<String> getTileOptionList() {
        return tileOptions;
    }

    /**
     * Input under either "tileOptions" or "tileOptionList" lands in one field. When both are
     * present, the one Jackson reads last wins.
     */
    public void setTileOptionList(List<String> tileOptions) {
        this.tileOptions = tileOptions;
    }

    /**
     * Alias of getListFilterSets, so the same list appears in JSON under both "listFilterSets" and
     * "filterSets".
     */
    public List<ListFilterSet> getFilterSets() {
        return listFilterSets;
    }

    /**
     * Writes the same field as setListFilterSets, so whichever of the two runs last decides the
     * stored list.
     */
    public void setFilterSets(List<ListFilterSet> listFilterSets) {
        this.listFilterSets = listFilterSets;
    }

    public Map<String, Object> getFieldConfig() {
        return fieldConfig;
    }

    /**
     * Replaces the map made by the field initializer with the caller's reference. Passing null
     * makes getFieldConfig return null.
     */
    public void setFieldConfig(Map<String, Object> fieldConfig) {
        this.fieldConfig = fieldConfig;
    }

    public List<FilterConditionTypeEnum> getConditionType() {
        return conditionType;
    }

    public void setConditionType(List<FilterConditionTypeEnum> conditionType) {
        this.conditionType = conditionType;
    }

    public String getConditionTypeValue() {
        return conditionTypeValue;
    }

    public void setConditionTypeValue(String conditionTypeValue) {
        this.conditionTypeValue = conditionTypeValue;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public String getConfigNameJson() {
        return configNameJson;
    }

    public void setConfigNameJson(String configNameJson) {
        this.configNameJson = configNameJson;
    }

    public String getStartDefaultLabel() {
        return startDefaultLabel;
    }

    public void setStartDefaultLabel(String startDefaultLabel) {
        this.startDefaultLabel = startDefaultLabel;
    }
}

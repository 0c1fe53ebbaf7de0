/*
 * Describes one grouping field for a grouped statistic: the field and its object, how it is shown,
 * its date range and limit, and how child records are counted. Most accessors store and return
 * values unchanged, but two carry logic. getFieldName falls back to fieldId when no name is set.
 * setStatChildren normalizes its input and, when the input is true, forces statCurrent on and
 * statDown off. As a result, the order in which the three stat setters are called decides the
 * final flags.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class GroupFieldsDto implements Serializable {
    private String fieldId;
    private String fieldName;
    private String objShowName;
    private String objId;
    private boolean multiSelect;
    /**
     * New instances start with fieldType "String" and showType "y"; calling a setter with null
     * replaces these defaults with null.
     */
    private String fieldType = "String";
    private String showType = "y";
    private String dateRange;
    private boolean statAll;
    private String fieldAlias;
    /**
     * Boxed and left null when unset; no method here applies a default limit.
     */
    private Integer limitCount;
    private Boolean yearGroup;
    private Boolean statChildren;
    private Boolean statCurrent;
    private Boolean statDown;
    /**
     * 地图分组特有
     */
    private String mapGroupFieldId;
    private boolean mainField;

    public GroupFieldsDto() {
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        // Both null and "" count as unset, so an empty name reads back as fieldId, while toString
        // still prints the stored fieldName.
        if (StringUtils.isNotEmpty(this.fieldName)) {
            return this.fieldName;
        }
        return fieldId;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getObjShowName() {
        return objShowName;
    }

    public void setObjShowName(String objShowName) {
        this.objShowName = objShowName;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public boolean isStatAll() {
        return statAll;
    }

    public void setStatAll(boolean statAll) {
        this.statAll = statAll;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Integer getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(Integer limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * Returns the boxed value, which is null until set; unboxing it in a condition throws
     * NullPointerException.
     */
    public Boolean isYearGroup() {
        return yearGroup;
    }

    public void setYearGroup(Boolean yearGroup) {
        this.yearGroup = yearGroup;
    }

    public Boolean getStatChildren() {
        return statChildren;
    }

    public void setStatChildren(Boolean statChildren) {
        // Stores only true or false, turning null into false, so once this setter has run
        // getStatChildren no longer returns null.
        this.statChildren = statChildren != null && statChildren ? true : false;
        // Tests the argument, not the field. setStatChildren(true) followed by setStatDown(true)
        // leaves statDown true, while the reverse order ends with statDown false.
        // setStatChildren(false) or setStatChildren(null) leaves statCurrent and statDown
        // untouched.
        if (Boolean.TRUE.equals(statChildren)) {
            this.statCurrent = true;
            this.statDown = false;
        }
    }

    public Boolean getStatCurrent() {
        return statCurrent;
    }

    public void setStatCurrent(Boolean statCurrent) {
        this.statCurrent = statCurrent;
    }

    public Boolean getStatDown() {
        return statDown;
    }

    public void setStatDown(Boolean statDown) {
        this.statDown = statDown;
    }

    public String getMapGroupFieldId() {
        return mapGroupFieldId;
    }

    public void setMapGroupFieldId(String mapGroupFieldId) {
        this.mapGroupFieldId = mapGroupFieldId;
    }

    public boolean getMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    @Override
    public String toString() {
        return "GroupFieldsDto{" +
                "fieldId='" + fieldId + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", objShowName='" + objShowName + '\'' +
                ", objId='" + objId + '\'' +
                ", multiSelect=" + multiSelect +
                ", fieldType='" + fieldType + '\'' +
                ", showType='" + showType + '\'' +
                ", dateRange='" + dateRange + '\'' +
                ", statAll=" + statAll +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", limitCount=" + limitCount +
                ", yearGroup=" + yearGroup +
                ", statChildren=" + statChildren +
                ", statCurrent=" + statCurrent +
                ", statDown=" + statDown +
                ", mapGroupFieldId='" + mapGroupFieldId + '\'' +
                ", mainField=" + mainField +
                '}';
    }
}

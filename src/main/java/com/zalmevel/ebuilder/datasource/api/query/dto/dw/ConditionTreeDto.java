/*
 * Holds one node of a condition tree: a node can nest child nodes of the same type in
 * conditionList, and each node carries the field, table aliases, comparison and value for one
 * condition, plus flags for SQL-function handling, translation and case-insensitive matching.
 * State is only plain fields. The class keeps no link between isParent, parentNode and
 * conditionList, so callers building a tree must set them consistently. Several Boolean flags
 * start as false, but their setters accept null.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.io.Serializable;
import java.util.List;

/**
 * 条件树dto
 *
 */

public class ConditionTreeDto implements Serializable {


    /**
     * key is set and read through accessors but is left out of toString.
     */
    private String key;
    private String relationship;
    /**
     * isParent starts as false in the no-argument constructor; setIsParent can still store null,
     * which getIsParent then returns unchanged.
     */
    private Boolean isParent;
    private String parentNode;
    /**
     * conditionList holds nested child nodes; the list reference is stored and returned directly,
     * so changes made through either side affect this node.
     */
    private List<ConditionTreeDto> conditionList;
    private String objId;
    private String tableAlias;
    private String conditionId;
    private String fieldName;
    private String fieldAlias;
    private String conditionType;
    private String compareType;
    private String conditionValue;

    /**
     * fieldTableAlias and fieldValueAlias are separate strings beside tableAlias and fieldAlias;
     * the class never derives one from another.
     */
    private String fieldTableAlias;
    private String fieldValue;
    private String fieldValueAlias;
    /**
     * mainField and tableFieldMainField are primitives, so they read false until set and can never
     * be null, unlike the Boolean flags below.
     */
    private boolean mainField;
    private boolean tableFieldMainField;
    private String conditionStr;
    /**
     * 过滤条件类型
     */
    private Integer filterConditionType;

    /**
     * 元数据filterMd获取sql基础配置
     */
    private Boolean sqlFunctionCondition = false;
    /**
     * sqlFunctionCondition and sqlFunctionConditionValue both start false, but passing null to
     * their setters makes their getters return null, since neither getter guards against it.
     */
    private Boolean sqlFunctionConditionValue = false;

    /**
     * 视图中字段值是否需要翻译
     */
    private Boolean needI18nConditionValue = false;
    /**
     * i18nConditionId has plain accessors; like needI18nConditionValue, it is not printed by
     * toString.
     */
    private String i18nConditionId;
    /**
     * 是否需要忽略大小写
     */
    private Boolean ignoreCaseMark;


    public Boolean getSqlFunctionCondition() {
        return sqlFunctionCondition;
    }

    public void setSqlFunctionCondition(Boolean sqlFunctionCondition) {
        this.sqlFunctionCondition = sqlFunctionCondition;
    }

    public Boolean getSqlFunctionConditionValue() {
        return sqlFunctionConditionValue;
    }

    public void setSqlFunctionConditionValue(Boolean sqlFunctionConditionValue) {
        this.sqlFunctionConditionValue = sqlFunctionConditionValue;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public Boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(Boolean isParent) {
        this.isParent = isParent;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public List<ConditionTreeDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionTreeDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public boolean getMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    public boolean getTableFieldMainField() {
        return tableFieldMainField;
    }

    public void setTableFieldMainField(boolean tableFieldMainField) {
        this.tableFieldMainField = tableFieldMainField;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }


    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }


    public String getConditionStr() {
        return conditionStr;
    }

    public void setConditionStr(String conditionStr) {
        this.conditionStr = conditionStr;
    }

    public Integer getFilterConditionType() {
        return filterConditionType;
    }

    public void setFilterConditionType(Integer filterConditionType) {
        this.filterConditionType = filterConditionType;
    }

    public String getFieldValueAlias() {
        return fieldValueAlias;
    }

    public void setFieldValueAlias(String fieldValueAlias) {
        this.fieldValueAlias = fieldValueAlias;
    }

    /**
     * Only isParent is set here. sqlFunctionCondition, sqlFunctionConditionValue and
     * needI18nConditionValue already start as false from their initializers, while ignoreCaseMark
     * and the other reference fields start as null.
     */
    public ConditionTreeDto() {
        isParent = false;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getFieldTableAlias() {
        return fieldTableAlias;
    }

    public void setFieldTableAlias(String fieldTableAlias) {
        this.fieldTableAlias = fieldTableAlias;
    }

    public Boolean getNeedI18nConditionValue() {
        return needI18nConditionValue;
    }

    public void setNeedI18nConditionValue(Boolean needI18nConditionValue) {
        this.needI18nConditionValue = needI18nConditionValue;
    }

    public String getI18nConditionId() {
        return i18nConditionId;
    }

    public void setI18nConditionId(String i18nConditionId) {
        this.i18nConditionId = i18nConditionId;
    }

    public Boolean getIgnoreCaseMark() {
        // Unlike the other Boolean getters, this one maps a stored null to false, so callers can
        // unbox it without a null check; setting null and never setting it both read false.
        return ignoreCaseMark != null && ignoreCaseMark;
    }

    public void setIgnoreCaseMark(Boolean ignoreCaseMark) {
        this.ignoreCaseMark = ignoreCaseMark;
    }

    @Override
    public String toString() {
        // Child nodes are printed through the list's own toString, which calls toString on each
        // child, so a deep tree yields a long nested string. key, the SQL-function flags,
        // needI18nConditionValue, i18nConditionId and ignoreCaseMark are not included.
        return "ConditionTreeDto{" +
                ", relationship='" + relationship + '\'' +
                ", isParent=" + isParent +
                ", conditionList=" + conditionList +
                ", objId='" + objId + '\'' +
                ", tableAlias='" + tableAlias + '\'' +
                ", conditionId='" + conditionId + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", conditionType='" + conditionType + '\'' +
                ", compareType='" + compareType + '\'' +
                ", conditionValue='" + conditionValue + '\'' +
                ", fieldTableAlias='" + fieldTableAlias + '\'' +
                ", fieldValue='" + fieldValue + '\'' +
                ", fieldValueAlias='" + fieldValueAlias + '\'' +
                ", mainField=" + mainField +
                ", tableFieldMainField=" + tableFieldMainField +
                ", conditionStr='" + conditionStr + '\'' +
                ", filterConditionType=" + filterConditionType +
                '}';
    }
}

/*
 * Holds the settings of a single field condition as a mutable bean with no logic of its own. One
 * constructor fills the name, value, quoting and null-handling settings, and another fills the
 * ModuleField pair, the ConditionTreeDto and the tenant key. The remaining fields, including every
 * String whose name ends in Sql, can only be filled through setters. Callers share the object by
 * reference, so a value set by one step is what any later reader sees, and fields nobody has set
 * stay null or false.
 */
package com.zalmevel.ebuilder.form.base.entity.plugin.condition;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;

public class EbConditionModule {
    /**
     * Used by both constructors, but at a different parameter position in each.
     */
    private String fieldName;
    private String compareFieldName;
    private String conditionValue;
    private String conditionType;
    /**
     * Stays false unless the first constructor or setEqCondition sets it, since the other two
     * constructors never touch it; needNull and compareFieldFromPhysicalForm behave the same way.
     */
    private boolean eqCondition;
    private String compareType;
    private String tablePrefix;
    /**
     * Filled from the constructor parameter named quetos or from setQuotes, and read back through
     * getQuotes.
     */
    private String quotes;
    private String componentKey;
    private boolean needNull;
    private boolean compareFieldFromPhysicalForm;
    private String conditionValueSql;
    private String conditionFieldSql;
    /**
     * No constructor sets tableName, unlike compareTableName which the first constructor fills, so
     * it is null until setTableName is called.
     */
    private String tableName;
    private String compareTableName;
    /**
     * Set by the second constructor or setField and stored as the same reference that was passed
     * in, so later changes to that ModuleField show through getField; compareField, conditionDto
     * and obj behave the same way.
     */
    private ModuleField field;
    private String fieldDbType;
    private ModuleField compareField;
    private String compareFieldDbType;
    private String tableFieldSql;
    private ConditionTreeDto conditionDto;
    private String tenantKey;
    private String valueRelatedSql;
    private String tableAlias;
    private Obj obj;
    /**
     * Initialised to false explicitly; since no constructor assigns this or ignoreCast, only their
     * setters change them.
     */
    private boolean selfObjCondition = false;
    private boolean ignoreCast = false;

    /**
     * Leaves every reference field null and every boolean false, so callers using it must fill
     * what they need through setters.
     */
    public EbConditionModule(){

    }
    /**
     * All but three parameters are Strings taken by position, so swapping two of them still
     * compiles and silently puts a value into the wrong field; compareType, field, compareField,
     * conditionDto and tenantKey stay null.
     */
    public EbConditionModule(String fieldName, String compareFieldName, String conditionValue,
                             String conditionType, boolean eqCondition, String tablePrefix,
                             String quetos, boolean needNull, String componentKey,
                             boolean compareFieldFromPhysicalForm, String compareTableName) {
        this.fieldName = fieldName;
        this.compareFieldName = compareFieldName;
        this.conditionValue = conditionValue;
        this.conditionType = conditionType;
        this.eqCondition = eqCondition;
        this.tablePrefix = tablePrefix;
        this.quotes = quetos;
        this.needNull = needNull;
        this.componentKey = componentKey;
        this.compareFieldFromPhysicalForm = compareFieldFromPhysicalForm;
        this.compareTableName = compareTableName;
    }

    /**
     * Takes fieldName sixth and compareFieldName seventh, not first and second as the other
     * constructor does, so argument lists cannot be copied across unchanged; conditionType,
     * quotes, componentKey and compareTableName stay null and every boolean stays false.
     */
    public EbConditionModule(String compareType, ModuleField field, ModuleField compareField,
                             String conditionValue,  String tablePrefix, String fieldName,
                             String compareFieldName, ConditionTreeDto conditionDto, String tenantKey) {
        this.compareType = compareType;
        this.field = field;
        this.compareField = compareField;
        // conditionValue, tablePrefix, fieldName and compareFieldName are the only fields both
        // constructors fill.
        this.conditionValue = conditionValue;
        this.tablePrefix = tablePrefix;
        this.fieldName = fieldName;
        this.compareFieldName = compareFieldName;
        this.conditionDto = conditionDto;
        this.tenantKey = tenantKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareFieldName() {
        return compareFieldName;
    }

    public void setCompareFieldName(String compareFieldName) {
        this.compareFieldName = compareFieldName;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public boolean isEqCondition() {
        return eqCondition;
    }

    public void setEqCondition(boolean eqCondition) {
        this.eqCondition = eqCondition;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quetos) {
        this.quotes = quetos;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public boolean isNeedNull() {
        return needNull;
    }

    public void setNeedNull(boolean needNull) {
        this.needNull = needNull;
    }

    public boolean isCompareFieldFromPhysicalForm() {
        return compareFieldFromPhysicalForm;
    }

    public void setCompareFieldFromPhysicalForm(boolean compareFieldFromPhysicalForm) {
        this.compareFieldFromPhysicalForm = compareFieldFromPhysicalForm;
    }

    /**
     * This field, conditionFieldSql, tableFieldSql and valueRelatedSql have no constructor
     * parameter, so each holds whatever the last setter call put there, or null.
     */
    public String getConditionValueSql() {
        return conditionValueSql;
    }

    public void setConditionValueSql(String conditionValueSql) {
        this.conditionValueSql = conditionValueSql;
    }

    public String getConditionFieldSql() {
        return conditionFieldSql;
    }

    public void setConditionFieldSql(String conditionFieldSql) {
        this.conditionFieldSql = conditionFieldSql;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCompareTableName() {
        return compareTableName;
    }

    public void setCompareTableName(String compareTableName) {
        this.compareTableName = compareTableName;
    }

    public ModuleField getField() {
        return field;
    }

    public void setField(ModuleField field) {
        this.field = field;
    }

    public ModuleField getCompareField() {
        return compareField;
    }

    public void setCompareField(ModuleField compareField) {
        this.compareField = compareField;
    }

    public String getTableFieldSql() {
        return tableFieldSql;
    }

    public void setTableFieldSql(String tableFieldSql) {
        this.tableFieldSql = tableFieldSql;
    }

    public ConditionTreeDto getConditionDto() {
        return conditionDto;
    }

    public void setConditionDto(ConditionTreeDto conditionDto) {
        this.conditionDto = conditionDto;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getValueRelatedSql() {
        return valueRelatedSql;
    }

    public void setValueRelatedSql(String valueRelatedSql) {
        this.valueRelatedSql = valueRelatedSql;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    /**
     * fieldDbType and compareFieldDbType are likewise only reachable through their setters.
     */
    public String getFieldDbType() {
        return fieldDbType;
    }

    public void setFieldDbType(String fieldDbType) {
        this.fieldDbType = fieldDbType;
    }

    public String getCompareFieldDbType() {
        return compareFieldDbType;
    }

    public void setCompareFieldDbType(String compareFieldDbType) {
        this.compareFieldDbType = compareFieldDbType;
    }
    /**
     * Returns the stored Obj reference itself, not a copy.
     */
    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }
    public boolean isSelfObjCondition() {
        return selfObjCondition;
    }

    public void setSelfObjCondition(boolean selfObjCondition) {
        this.selfObjCondition = selfObjCondition;
    }


    /**
     * Reports false until setIgnoreCast(true) is called, whichever constructor built the object.
     */
    public boolean isIgnoreCast() {
        return ignoreCast;
    }

    public void setIgnoreCast(boolean ignoreCast) {
        this.ignoreCast = ignoreCast;
    }

}

/*
 * Mutable description of one filter field and its value. It is built either through setters or
 * through the fluent Builder, which writes the fields directly. splitValue starts true,
 * relationship "0" and matchType "or". getRelationship does not simply return the field: when
 * funcName names the aggregate or unaggregate function type, it recomputes relationship from
 * matchType and stores the result. A relationship set earlier is therefore overwritten on read in
 * those cases.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto;

import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;

public class FilterConvertTreeDto {
    private String value;
    /**
     * Defaults to true, so an instance that never sets it reads as split.
     */
    private boolean splitValue=true;
    private String parentNode;
    private String objId;
    private String fieldType;
    private String compType;
    private String fieldName;
    /**
     * Both flags default to false unless set through the setter or the builder.
     */
    private boolean mainField=false;

    private String fieldAlias;
    private String funcName;
    private String conditionsType;

    private boolean tableFieldMainField=false;

    private String compareFormFieldAlias;

    //fields-左括号 右括号 换行 0 无 1有
    private String relationship = "0";

    /**
     * Default match type; setMatchType and the builder never replace it with a value that
     * Util.isNotEmpty rejects.
     */
    private String matchType = "or";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSplitValue() {
        return splitValue;
    }

    public void setSplitValue(boolean splitValue) {
        this.splitValue = splitValue;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getCompType() {
        return compType;
    }

    public void setCompType(String compType) {
        this.compType = compType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getConditionsType() {
        return conditionsType;
    }

    public void setConditionsType(String conditionsType) {
        this.conditionsType = conditionsType;
    }

    public boolean isTableFieldMainField() {
        return tableFieldMainField;
    }

    public void setTableFieldMainField(boolean tableFieldMainField) {
        this.tableFieldMainField = tableFieldMainField;
    }

    public String getCompareFormFieldAlias() {
        return compareFormFieldAlias;
    }

    public void setCompareFormFieldAlias(String compareFormFieldAlias) {
        this.compareFormFieldAlias = compareFormFieldAlias;
    }

    /**
     * The funcName test ignores case, but the "or" test is case-sensitive, so "OR" counts as
     * not-or. Unaggregate gives "1" for "or" and "0" otherwise; aggregate gives the reverse. For
     * example, aggregate with "and" stores and returns "1". When funcName matches neither,
     * including null, the stored value is returned unchanged.
     */
    public String getRelationship() {
        if(FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)) {
            relationship = "or".equals(getMatchType()) ? "1" : "0";
        } else if (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName)){
            relationship = "or".equals(getMatchType()) ? "0" : "1";
        }
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getMatchType() {
        return matchType;
    }

    /**
     * A value that Util.isNotEmpty rejects leaves the current match type in place instead of
     * clearing it.
     */
    public void setMatchType(String matchType) {
        if(Util.isNotEmpty(matchType)){
            this.matchType = matchType;
        }
    }

    /**
     * Each call creates a fresh instance with the field defaults above and wraps it in a new
     * Builder.
     */
    public static Builder builder(){
        return new Builder(new FilterConvertTreeDto());
    }

    /**
     * Apart from matchType, the builder methods assign fields directly and skip the setters; each
     * returns the same builder for chaining.
     */
    public static class Builder {
        private final FilterConvertTreeDto filterConvertTreeDto;

        private Builder(FilterConvertTreeDto filterConvertTreeDto) {
            this.filterConvertTreeDto = filterConvertTreeDto;
        }

        public Builder value(String value) {
            filterConvertTreeDto.value = value;
            return this;
        }

        public Builder splitValue(boolean splitValue) {
            filterConvertTreeDto.splitValue = splitValue;
            return this;
        }

        public Builder parentNode(String parentNode) {
            filterConvertTreeDto.parentNode = parentNode;
            return this;
        }

        public Builder objId(String objId) {
            filterConvertTreeDto.objId = objId;
            return this;
        }

        public Builder fieldType(String fieldType) {
            filterConvertTreeDto.fieldType = fieldType;
            return this;
        }

        public Builder compType(String compType) {
            filterConvertTreeDto.compType = compType;
            return this;
        }

        public Builder fieldName(String fieldName) {
            filterConvertTreeDto.fieldName = fieldName;
            return this;
        }

        public Builder mainField(boolean mainField) {
            filterConvertTreeDto.mainField = mainField;
            return this;
        }

        public Builder fieldAlias(String fieldAlias) {
            filterConvertTreeDto.fieldAlias = fieldAlias;
            return this;
        }

        public Builder funcName(String funcName) {
            filterConvertTreeDto.funcName = funcName;
            return this;
        }

        public Builder conditionsType(String conditionsType) {
            filterConvertTreeDto.conditionsType = conditionsType;
            return this;
        }

        public Builder tableFieldMainField(boolean tableFieldMainField) {
            filterConvertTreeDto.tableFieldMainField = tableFieldMainField;
            return this;
        }

        public Builder compareFormFieldAlias(String compareFormFieldAlias) {
            filterConvertTreeDto.compareFormFieldAlias = compareFormFieldAlias;
            return this;
        }

        /**
         * The value set here can still be overwritten by getRelationship when funcName names an
         * aggregate type.
         */
        public Builder relationship(String relationship) {
            filterConvertTreeDto.relationship = relationship;
            return this;
        }

        /**
         * Applies the same emptiness check as setMatchType, so an empty argument keeps the "or"
         * default or an earlier value.
         */
        public Builder matchType(String matchType) {
            if(Util.isNotEmpty(matchType)){
                filterConvertTreeDto.matchType = matchType;
            }
            return this;
        }

        /**
         * Returns the wrapped instance itself, so later builder calls still change the object
         * already handed out.
         */
        public FilterConvertTreeDto build(){
            return filterConvertTreeDto;
        }
    }
}

/*
 * Describes one field to select. It records which sub table and field it refers to, plus an
 * optional name, decimal length, alias and aggregator, and two main-table flags. The two-argument
 * and three-argument constructors fill only the ids and, in the longer one, the decimal length.
 * Every other field keeps its Java default of null or false until a setter runs.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;

import java.io.Serializable;

public class QueryFieldDto implements Serializable {
    //子表id
    private String objId;
    //字段id
    private String fieldId;
    //字段名称
    private String fieldName;

    /**
     * Boxed, so null means no length was given. Only the three-argument constructor or
     * setDecimalLength fill it.
     */
    private Integer decimalLength;

    //是否主表的主键
    private boolean mainPrimaryKey;

    //是否是主表字段
    private boolean mainField;


    private String fieldAlisa;
    private AggregatorType aggregatorType;



    public QueryFieldDto() {
    }

    /**
     * decimalLength may be passed as null. fieldName, fieldAlisa and aggregatorType stay null, and
     * both flags stay false.
     */
    public QueryFieldDto(String objId, String fieldId, Integer decimalLength) {
        this.objId = objId;
        this.fieldId = fieldId;
        this.decimalLength = decimalLength;
    }



    /**
     * Leaves decimalLength null as well as the other unset fields.
     */
    public QueryFieldDto(String objId, String fieldId) {
        this.objId = objId;
        this.fieldId = fieldId;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public Integer getDecimalLength() {
        return decimalLength;
    }

    public void setDecimalLength(Integer decimalLength) {
        this.decimalLength = decimalLength;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean getMainPrimaryKey() {
        return mainPrimaryKey;
    }

    public void setMainPrimaryKey(boolean mainPrimaryKey) {
        this.mainPrimaryKey = mainPrimaryKey;
    }

    public boolean getMainField() {
        return mainField;
    }

    public void setMainField(boolean mainField) {
        this.mainField = mainField;
    }

    public String getFieldAlisa() {
        return fieldAlisa;
    }

    public void setFieldAlisa(String fieldAlisa) {
        this.fieldAlisa = fieldAlisa;
    }

    public AggregatorType getAggregatorType() {
        return aggregatorType;
    }

    public void setAggregatorType(AggregatorType aggregatorType) {
        this.aggregatorType = aggregatorType;
    }

    /**
     * The output leaves out fieldAlisa. Two instances that differ only in alias print the same
     * text, including when printed inside QueryDto's toString.
     */
    @Override
    public String toString() {
        return "QueryFieldDto{" +
                "objId='" + objId + '\'' +
                ", fieldId='" + fieldId + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", decimalLength=" + decimalLength +
                ", mainPrimaryKey=" + mainPrimaryKey +
                ", mainField=" + mainField +

                ", aggregatorType=" + aggregatorType +
                '}';
    }

}

/*
 * Adds one string field with plain accessors to ConditionTreeDto and inherits all its fields and
 * defaults, along with the parent toString, which does not print the new field.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

/**
 * 扩展条件
 *
 **/
public class ConditionTreeExtendDto extends ConditionTreeDto {

    /**
     * 字段值类型
     */
    private String conditionValueWriteType;

    public String getConditionValueWriteType() {
        return conditionValueWriteType;
    }

    public void setConditionValueWriteType(String conditionValueWriteType) {
        this.conditionValueWriteType = conditionValueWriteType;
    }
}

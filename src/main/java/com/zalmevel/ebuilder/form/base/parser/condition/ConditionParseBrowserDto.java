/*
 * Serializable carrier for a parsed condition, holding a flag saying whether the field needs a
 * cast plus the condition's input values; either constructor or the setters fill it.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import java.io.Serializable;
import java.util.List;

public class ConditionParseBrowserDto implements Serializable {

    /**
     * 字段是否需要进行cast转换
     */
    boolean fieldNeedCast;

    /**
     * 条件输入的值
     */
    List<String> conditionValue;

    public ConditionParseBrowserDto() {
    }

    public ConditionParseBrowserDto(boolean fieldNeedCast, List<String> conditionValue) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // getConditionValue.
        this.fieldNeedCast = fieldNeedCast;
        this.conditionValue = conditionValue;
    }

    public boolean getFieldNeedCast() {
        return fieldNeedCast;
    }

    public void setFieldNeedCast(boolean fieldNeedCast) {
        this.fieldNeedCast = fieldNeedCast;
    }

    public List<String> getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(List<String> conditionValue) {
        this.conditionValue = conditionValue;
    }
}

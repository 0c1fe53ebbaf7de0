/*
 * Holds display settings for one Gantt field column: alignment, shown name, value translations,
 * backend data type, frozen flag and decimal places. These are plain getters and setters, with no
 * Jackson annotations of the class's own.
 */
package com.zalmevel.ebuilder.form.client.entity.gantt;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 甘特图
 */

public class GanttEbFieldSetting implements Serializable {

    /**对齐方式*/
    private String alignment;
    /**显示名*/
    private String showName;
    /**取值*/
    private List<Map<String,Object>> showTrans;
    /**后台数据类型*/
    private String formulaType;
    /**是否冻结*/
    private Boolean fixed;

    /**小数位数*/
    private String decimalLength;

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public List<Map<String, Object>> getShowTrans() {
        return showTrans;
    }

    public void setShowTrans(List<Map<String, Object>> showTrans) {
        this.showTrans = showTrans;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(String formulaType) {
        this.formulaType = formulaType;
    }

    /**
     * Boolean, so fixed is null when never set, as well as true or false.
     */
    public Boolean getFixed() {
        return fixed;
    }

    public void setFixed(Boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Kept as text, so a value like "2" is returned unchanged and never parsed or range-checked
     * here.
     */
    public String getDecimalLength() {
        return decimalLength;
    }

    public void setDecimalLength(String decimalLength) {
        this.decimalLength = decimalLength;
    }
}

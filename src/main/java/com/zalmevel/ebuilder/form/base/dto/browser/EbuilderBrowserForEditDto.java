/*
 * Serializable bean holding the options for a browse-button search fired while typing in an input.
 * It carries the target object id as a string, the columns to show, the button and dialog titles,
 * and a flag for adding to a relation. No field has a default, so each stays null until set.
 */
package com.zalmevel.ebuilder.form.base.dto.browser;

import java.io.Serializable;
import java.util.List;

/**
 * 输入框抬起搜索条件dto
 */
public class EbuilderBrowserForEditDto implements Serializable {

    /**
     * 对象ObjId
     */
    private String objId;

    /**
     * Null when unset. The accessors are getAddForRelation and setAddForRelation, so bean-based
     * binding uses the property name addForRelation, not isAddForRelation.
     */
    private Boolean isAddForRelation;

    /**
     * 展示字段列表
     */
    private List<String> showColumns;

    /**
     * 浏览按钮标题
     */
    private String showTitle;

    /**
     * 浏览按钮弹框标题
     */
    private String browserTitle;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public Boolean getAddForRelation() {
        return isAddForRelation;
    }

    public void setAddForRelation(Boolean addForRelation) {
        isAddForRelation = addForRelation;
    }

    public List<String> getShowColumns() {
        return showColumns;
    }

    public void setShowColumns(List<String> showColumns) {
        this.showColumns = showColumns;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getBrowserTitle() {
        return browserTitle;
    }

    public void setBrowserTitle(String browserTitle) {
        this.browserTitle = browserTitle;
    }
}

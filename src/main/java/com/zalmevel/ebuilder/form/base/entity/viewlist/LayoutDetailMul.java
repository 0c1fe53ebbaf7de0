/*
 * A layout record that mirrors LayoutDetail, but name and describe are Object, so each can carry a
 * structured value rather than plain text. It adds a default layout type and has no creation time.
 * Ids are written as strings, the terminal type falls back to PC when unset, and the boolean flags
 * start false. LayoutForViewMul groups a list of these under one object id.
 */
package com.zalmevel.ebuilder.form.base.entity.viewlist;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;

import java.io.Serializable;

public class LayoutDetailMul implements Serializable {
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * Because the type is Object, Jackson writes whatever was set: a String becomes a JSON string
     * and a Map a JSON object. Java serialization also needs the runtime value to implement
     * Serializable.
     */
    private Object name;

    private Object describe;

    private boolean isDefault;

    private String versionId;

    private boolean isAdvance;

    private boolean isExcelView;

    private String workflowId;

    private TerminalType terminalType;

    /**
     * 布局类型
     */
    private LayoutTypeEnum layoutType;

    /**
     * 默认布局类型
     */
    private DefaultLayoutType defaultType;

    /**
     * Written as a JSON string like id, so large page ids keep every digit on the client.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getDescribe() {
        return describe;
    }

    public void setDescribe(Object describe) {
        this.describe = describe;
    }

    /**
     * Named as a boolean getter, so the JSON property is "default". getIsAdvance and
     * getIsExcelView produce "isAdvance" and "isExcelView".
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public boolean getIsAdvance() {
        return isAdvance;
    }

    public void setIsAdvance(boolean isAdvance) {
        this.isAdvance = isAdvance;
    }

    public boolean getIsExcelView() {
        return isExcelView;
    }

    public void setIsExcelView(boolean isExcelView) {
        this.isExcelView = isExcelView;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public TerminalType getTerminalType() {
        // Returns PC when no terminal type was stored.
        return terminalType == null ? TerminalType.PC : terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public LayoutTypeEnum getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutTypeEnum layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Unlike getTerminalType, this has no fallback, and this class has no NON_NULL rule, so an
     * unset value is written as null.
     */
    public DefaultLayoutType getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(DefaultLayoutType defaultType) {
        this.defaultType = defaultType;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

}

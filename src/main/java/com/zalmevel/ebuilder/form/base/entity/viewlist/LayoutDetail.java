/*
 * Describes one layout for JSON exchange: its id, name, flags, version, workflow, terminal, layout
 * type and owning page. The Long ids are written through ToStringSerializer, and createTime is
 * kept out of JSON. Getters return fields as stored, except getTerminalType, which falls back to
 * PC.
 */
package com.zalmevel.ebuilder.form.base.entity.viewlist;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;

import java.io.Serializable;
import java.sql.Timestamp;

public class LayoutDetail implements Serializable {
    /**
     * Written as a JSON string, so 1234567890123456789 goes out as "1234567890123456789" and is
     * not rounded by clients that parse numbers as doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    private String name;

    private String describe;

    /**
     * isDefault, isAdvance and isExcelView are primitives, so an unset flag reads false, never
     * null.
     */
    private boolean isDefault;

    private String versionId;

    private boolean isAdvance;

    private boolean isExcelView;

    private String workflowId;

    private TerminalType terminalType;

    @JsonIgnore
    private Timestamp createTime;

    /**
     * 布局类型
     */
    private LayoutTypeEnum layoutType;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * This follows boolean getter naming, so Jackson names the property "default". The getIs
     * methods below produce "isAdvance" and "isExcelView" instead.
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
        // A null terminal type reads as PC, so callers and JSON output see PC even when nothing
        // was set.
        return terminalType == null ? TerminalType.PC : terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public LayoutTypeEnum getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutTypeEnum layoutType) {
        this.layoutType = layoutType;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }
}

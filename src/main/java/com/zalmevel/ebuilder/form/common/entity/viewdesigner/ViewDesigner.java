/*
 * Holds one view-design record: audit columns, tenant key, page, view and sub-table ids, the view
 * name with its label id, and the view configuration as unparsed text. It has no logic of its own;
 * Jackson maps it to and from JSON, leaving out null fields and skipping unknown incoming
 * properties, while Java serialization is pinned by a fixed serialVersionUID.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewDesigner implements Serializable {

    private static final long serialVersionUID = 1636364711611L;

    /**
     * Long ids are written as JSON strings, so values beyond 2^53 keep every digit when read by
     * JavaScript; each Long field in this class carries the same annotation.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private Date createTime;
    private Date updateTime;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;
    private Integer deleteType;
    private String tenantKey;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;//页面id
    private String viewType;//视图类型
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewId;//视图id
    /**
     * Kept as raw text; this class never parses or checks it.
     */
    private String compStr;//视图配置
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;//从表id
    private String viewName;//视图名称
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewNameLabelId;//视图名称标签id

    /**
     * Jackson needs this no-argument constructor to create an instance before filling it through
     * the setters.
     */
    public ViewDesigner() {
    }

    /**
     * Repeats the literal of serialVersionUID instead of reading the field, so both must be
     * changed together.
     */
    public static long getSerialVersionUID() {
        return 1636364711611L;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getCompStr() {
        return compStr;
    }

    public void setCompStr(String compStr) {
        this.compStr = compStr;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public Long getViewNameLabelId() {
        return viewNameLabelId;
    }

    public void setViewNameLabelId(Long viewNameLabelId) {
        this.viewNameLabelId = viewNameLabelId;
    }
}

/*
 * Holds one saved list view: its name, key, owning object, tab id, filter condition text and id,
 * creation time, a count and an advanced-view name id. It is a serializable bean with getters and
 * setters. Each of the five Long id fields carries Jackson's ToStringSerializer, so JSON output
 * writes those ids as strings rather than numbers.
 */
package com.zalmevel.ebuilder.form.base.entity.viewlist;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Date;

public class ViewList implements Serializable {

    /**
     * 视图名
     */
    private String name;

    /**
     * 主键
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 对象标识
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 字段所属页签id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    /**
     * 条件
     */
    private String conditionText;

    /**
     * 条件id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 统计总数
     */
    private int totalNum = 0;

    /**
     * 当前高级视图左侧名称id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long advancedViewNameId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Jackson merges field and getter annotations for one property, so this repeats the field's
     * string serialization of the id rather than adding anything new.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String conditionText) {
        this.conditionText = conditionText;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns 0, not null, when no count was ever set, because the field is a primitive
     * initialised to 0.
     */
    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public Long getAdvancedViewNameId() {
        return advancedViewNameId;
    }

    public void setAdvancedViewNameId(Long advancedViewNameId) {
        this.advancedViewNameId = advancedViewNameId;
    }

    public ViewList() {
    }

    /**
     * Fills only six fields: pageId and advancedViewNameId stay null and totalNum stays 0 until
     * their setters are called.
     */
    public ViewList(String name, Long id, Long objId, String conditionText, Long conditionId, Date createTime) {
        this.name = name;
        this.id = id;
        this.objId = objId;
        this.conditionText = conditionText;
        this.conditionId = conditionId;
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Leaves out pageId, totalNum and advancedViewNameId, and wraps conditionId in quotes like
        // a string, so conditionId 7 prints as conditionId='7'.
        return "ViewList{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", objId=" + objId +
                ", conditionText='" + conditionText + '\'' +
                ", conditionId='" + conditionId + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}

/*
 * Describes one statistics item in a list-facing form: identifiers, display texts for its type,
 * form type and field, an icon, a creation time as text, and a join object and sub-form reference.
 * It is built either empty, for deserialization and setters, or from a ListStatistics by copying
 * matching bean properties and then writing the creation time through DateUtils as a string. Long
 * ids are written as JSON strings by Jackson only, since no fastjson annotations are present.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;

import java.io.Serializable;

import org.springframework.beans.BeanUtils;

/**
 * 列表统计信息
 */
public class ListStatisticsListItemEntity implements Serializable {
    /**
     * Only the Jackson annotation is present, so fastjson would write this id as a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String statisticsName;
    private String statisticsEnable;
    private String statisticsType;
    private String statisticsTypeSpan;
    private String formType;
    private String formTypeSpan;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    private String fieldIdSpan;
    private String icon;
    private String createTime;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long joinObjId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;
    /**
     * 子表名称
     */
    private String subFormName;

    /**
     * Declaring another constructor removes the implicit no-argument one, so it is written out for
     * Jackson and for code that creates an empty instance and fills it through setters.
     */
    public ListStatisticsListItemEntity() {
    }

    /**
     * Spring's BeanUtils.copyProperties copies each readable source property to the writable
     * property of the same name here, skipping any whose source type cannot be assigned to the
     * target type. The creation time is then overwritten from DateUtils.getTimestampString, so its
     * text form always comes from that helper rather than from the copy. A null argument fails
     * before any field is set.
     */
    public ListStatisticsListItemEntity(ListStatistics listStatistics){
        BeanUtils.copyProperties(listStatistics, this);
        this.createTime = DateUtils.getTimestampString(listStatistics.getCreateTime());
    }

    public String getSubFormName() {
        return subFormName;
    }

    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatisticsName() {
        return statisticsName;
    }

    public void setStatisticsName(String statisticsName) {
        this.statisticsName = statisticsName;
    }

    public String getStatisticsEnable() {
        return statisticsEnable;
    }

    public void setStatisticsEnable(String statisticsEnable) {
        this.statisticsEnable = statisticsEnable;
    }

    public String getStatisticsType() {
        return statisticsType;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public String getStatisticsTypeSpan() {
        return statisticsTypeSpan;
    }

    public void setStatisticsTypeSpan(String statisticsTypeSpan) {
        this.statisticsTypeSpan = statisticsTypeSpan;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldIdSpan() {
        return fieldIdSpan;
    }

    public void setFieldIdSpan(String fieldIdSpan) {
        this.fieldIdSpan = fieldIdSpan;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getFormTypeSpan() {
        return formTypeSpan;
    }

    public void setFormTypeSpan(String formTypeSpan) {
        this.formTypeSpan = formTypeSpan;
    }

    public Long getJoinObjId() {
        return joinObjId;
    }

    /**
     * Join object id, also written as a JSON string by Jackson.
     */
    public void setJoinObjId(Long joinObjId) {
        this.joinObjId = joinObjId;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }
}

/*
 * Carries the inputs of a query for extended base info: earlier extra-info results, the form and
 * data ids, the requesting employee, a type and a monitor flag. It is a plain mutable bean, and
 * callers fill it through the constructor or the setters before handing it on.
 */
package com.zalmevel.ebuilder.form.base.dto;

import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * ExtraBaseInfoDto
 * <p>
 * 查询扩展基本信息
 */
public class ExtraBaseInfoDto {
    private List<QueryExtraBaseInfoResult> extraInfoResults;
    /**
     * formId 表单id
     */
    private Long formId;
    private SimpleEmployee user;
    /**
     * type 类型 0默认
     */
    private String type = "0";
    /**
     * dataId 数据id
     */
    private Long dataId = 0L;

    /**
     * Boxed, so it is null until setMonitor is called. Because the accessors are getMonitor and
     * setMonitor, bean-based mapping sees a property named monitor, not isMonitor.
     */
    private Boolean isMonitor;


    public ExtraBaseInfoDto() {
    }

    /**
     * Leaves isMonitor null. Passing null for type or dataId replaces the "0" and 0L defaults
     * instead of keeping them, so callers wanting the defaults must pass them explicitly.
     */
    public ExtraBaseInfoDto(List<QueryExtraBaseInfoResult> extraInfoResults, Long formId, SimpleEmployee user, String type, Long dataId) {
        this.extraInfoResults = extraInfoResults;
        this.formId = formId;
        this.user = user;
        this.type = type;
        this.dataId = dataId;
    }

    public Boolean getMonitor() {
        return isMonitor;
    }

    public void setMonitor(Boolean monitor) {
        isMonitor = monitor;
    }


    public List<QueryExtraBaseInfoResult> getExtraInfoResults() {
        return extraInfoResults;
    }

    public void setExtraInfoResults(List<QueryExtraBaseInfoResult> extraInfoResults) {
        this.extraInfoResults = extraInfoResults;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }
}

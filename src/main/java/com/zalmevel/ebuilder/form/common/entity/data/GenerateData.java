/*
 * Mutable bean for a record produced for a process. It links a global object id to a form data id
 * and carries status, name, classification level and expiry, updater, source and a number string.
 * Jackson drops null properties, so a partly filled instance serializes only the fields that were
 * set. objId, formDataId and updater are written as JSON strings through ToStringSerializer.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 流程生成对象
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class GenerateData extends BaseEntity {
    /**
     * 流程全局id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long  objId;
    /**
     * 表单数据id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formDataId;
    /**
     * 数据状态
     */
    private String dataStatus;
    /**
     * 名称
     */
    private String name;
    /**
     * 密级
     */
    private Integer classification;
    /**
     * 密级过期时间
     */
    private String classificationExpire;
    /**
     * 修改人
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long updater;
    /**
     * 来源
     */
    private String sourceFrom;
    /**
     * 编号
     */
    private String flowSystemNumber;

    /**
     * classification is a nullable Integer and classificationExpire a plain String; this class
     * enforces no range or date format, so callers decide both.
     */
    public Integer getClassification() {
        return classification;
    }

    public void setClassification(Integer classification) {
        this.classification = classification;
    }

    public String getClassificationExpire() {
        return classificationExpire;
    }

    public void setClassificationExpire(String classificationExpire) {
        this.classificationExpire = classificationExpire;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(Long formDataId) {
        this.formDataId = formDataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * dataStatus is held as free text rather than as a DataStatusEnum, so any string is accepted
     * as it stands.
     */
    public String getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    public Long getUpdater() {
        return updater;
    }

    public void setUpdater(Long updater) {
        this.updater = updater;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public String getFlowSystemNumber() {
        return flowSystemNumber;
    }

    public void setFlowSystemNumber(String flowSystemNumber) {
        this.flowSystemNumber = flowSystemNumber;
    }
}

/*
 * Records one employee's do-not-disturb choice for a form record, keyed by form id, data id, form
 * data id and employee id. It is a Serializable getter-and-setter bean whose Long ids go to JSON
 * as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.message;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

/**
 *
 * 免打扰
 *
 */
public class DoNotDisturbMessage extends BaseEntity implements Serializable {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long formId;
    
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;
    
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formDataId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long employeeId;

    /**
     * 1免打扰，0不免打扰
     */
    private Integer disturbStatus;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(Long formDataId) {
        this.formDataId = formDataId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * disturbStatus is a boxed Integer, so besides 1 and 0 it is null when never set; check for
     * null before unboxing it or comparing it with ==.
     */
    public Integer getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(Integer disturbStatus) {
        this.disturbStatus = disturbStatus;
    }
}

/*
 * Serializable bean on top of BaseEntity carrying mark-setting data: four Long ids, two Integer
 * flags and a free-form remarks value, each held by plain accessors that store and return the
 * argument as given.
 */
package com.zalmevel.ebuilder.form.mark.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;

public class MarkSetMultilingual extends BaseEntity implements Serializable {

    /**
     * ToStringSerializer makes Jackson write this id as a JSON string rather than a number, so a
     * 64-bit value reaches JavaScript clients without double rounding above 2^53; the next three
     * ids do the same.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long markFieldId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long targetId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long markDefId;
    private Integer codeEmptyUpdate;
    /**
     * Declared as Object, so callers must check its runtime type before use.
     */
    private Object remarks;

    private Integer use;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getMarkFieldId() {
        return markFieldId;
    }

    public void setMarkFieldId(Long markFieldId) {
        this.markFieldId = markFieldId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Long getMarkDefId() {
        return markDefId;
    }

    public void setMarkDefId(Long markDefId) {
        this.markDefId = markDefId;
    }

    public Integer getCodeEmptyUpdate() {
        return codeEmptyUpdate;
    }

    public void setCodeEmptyUpdate(Integer codeEmptyUpdate) {
        this.codeEmptyUpdate = codeEmptyUpdate;
    }

    public Object getRemarks() {
        return remarks;
    }

    public void setRemarks(Object remarks) {
        this.remarks = remarks;
    }

    public Integer getUse() {
        return use;
    }

    public void setUse(Integer use) {
        this.use = use;
    }
}

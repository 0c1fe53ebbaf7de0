/*
 * Describes one change to a tag: the tag id, the kind of operation taken from OperateType, and the
 * employee involved. It is a serializable bean, filled by the three-argument constructor or by the
 * setters. Nothing is validated, and each accessor simply stores or returns its reference.
 */
package com.zalmevel.ebuilder.form.client.entity.tag;

import com.zalmevel.ebuilder.form.bean.enums.OperateType;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;

import java.io.Serializable;

public class EBTagChangeDto implements Serializable {
    private String tagId;
    private OperateType operateType;
    private EBSimpleEmployee ebSimpleEmployee;
    /**
     * Leaves all three fields null until setters are called.
     */
    public EBTagChangeDto(){

    }

    public EBTagChangeDto(String tagId, OperateType operateType, EBSimpleEmployee ebSimpleEmployee) {
        this.tagId = tagId;
        this.operateType = operateType;
        this.ebSimpleEmployee = ebSimpleEmployee;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public OperateType getOperateType() {
        return operateType;
    }

    public void setOperateType(OperateType operateType) {
        this.operateType = operateType;
    }

    public EBSimpleEmployee getEbSimpleEmployee() {
        return ebSimpleEmployee;
    }

    public void setEbSimpleEmployee(EBSimpleEmployee ebSimpleEmployee) {
        this.ebSimpleEmployee = ebSimpleEmployee;
    }
}

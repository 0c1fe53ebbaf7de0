/*
 * Serializable holder pairing a source field id with a target object id, read and written only
 * through its getters and setters.
 */
package com.zalmevel.ebuilder.form.client.ebform.field.entity;

import java.io.Serializable;

public class CopyFieldParam implements Serializable {
    /**
     * 源字段主键ID
     */
    private Long sourceFieldId;

    /**
     * 目标源设置ID
     */
    private Long targetObjId;

    public Long getSourceFieldId() {
        return sourceFieldId;
    }

    public void setSourceFieldId(Long sourceFieldId) {
        this.sourceFieldId = sourceFieldId;
    }

    public Long getTargetObjId() {
        return targetObjId;
    }

    public void setTargetObjId(Long targetObjId) {
        this.targetObjId = targetObjId;
    }
}

/*
 * Holds a form ID and a sync timestamp on top of BaseEntity, exposing both through plain getters
 * and setters that perform no checks.
 */
package com.zalmevel.ebuilder.form.common.entity.field;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.sql.Timestamp;

public class ChildFieldSyncLog extends BaseEntity {

    /**
     * Jackson writes formId as a JSON string, so 42 is emitted as "42".
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formId;

    private Timestamp syncTime;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Timestamp getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Timestamp syncTime) {
        this.syncTime = syncTime;
    }
}

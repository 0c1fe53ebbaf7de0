/*
 * Identifies a condition to delete, the module it belongs to, and a type string that tells which
 * kind of id moduleId holds, as the annotation on moduleId spells out.
 */
package com.zalmevel.ebuilder.form.base.request.condition;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("条件删除模型")
public class ConditionEditorDelBsRequest {

    /**
     * id
     */
    @ApiModelProperty("条件id")
    @JsonSerialize(using= ToStringSerializer.class)
    private long conditionId;
    /**
     * 业务id
     */
    @ApiModelProperty("moduleId,跟type对应, type为search传listId,为calendarResource传calendarId")
    @JsonSerialize(using= ToStringSerializer.class)
    private long moduleId;

    /**
     * Type string that decides how moduleId is read; unlike the ids, it has no serializer
     * annotation and is written as a plain string.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Primitive long, so an id absent from the input stays 0 rather than null; on output Jackson
     * writes it as a JSON string.
     */
    public long getConditionId() {
        return conditionId;
    }

    public void setConditionId(long conditionId) {
        this.conditionId = conditionId;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }
}

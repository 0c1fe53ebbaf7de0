/*
 * Describes a workflow by its ID, its name and the app ID it belongs to. Lombok generates the
 * accessors, and ToStringSerializer writes both IDs to JSON as strings rather than numbers.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

@Data
public class EbuilderWorkflowInfo implements Serializable {

    // 流程ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long workflowId;
    // 流程名称
    private String workflowName;
    // 应用ID
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
}

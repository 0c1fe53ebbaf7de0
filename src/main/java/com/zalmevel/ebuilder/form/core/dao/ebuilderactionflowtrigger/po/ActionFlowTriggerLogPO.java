/*
 * Maps one action-flow trigger log entry to ebdf_action_flow_trigger_log. It records the action,
 * application and object the trigger ran for, the data id, trigger type, trace id, input and
 * result text, and its timing.
 */
package com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import java.sql.Timestamp;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_action_flow_trigger_log")
public class ActionFlowTriggerLogPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long actionId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long applicationId;
    private String applicationType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long costTime;
    private String dataId;
    /**
     * startTime and endTime use java.sql.Timestamp, which keeps precision down to nanoseconds.
     * costTime is a separate field and is not derived from them here.
     */
    private Timestamp endTime;
    private String executionResult;
    private String inputParam;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Timestamp startTime;
    private String traceId;
    private String triggerType;
}

/*
 * Per-workflow setting record that pairs a workflowId with the allowSetFlow switch. Jackson
 * serializes it with nulls omitted and unknown fields ignored.
 */
package com.zalmevel.ebuilder.form.common.entity.apprun;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * (EBUILDER_TPA_FLOW_SET-流程类型管理-流程设置表)实体类
 **/
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbuilderTpaFlowSet extends BaseEntity {

    /**
     * Written as a JSON string so that large workflow IDs survive JavaScript number parsing.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long workflowId;
    //允许设置
    private Integer allowSetFlow;

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }

    public Integer getAllowSetFlow() {
        return allowSetFlow;
    }

    /**
     * Nullable; a null flag is dropped from the JSON output.
     */
    public void setAllowSetFlow(Integer allowSetFlow) {
        this.allowSetFlow = allowSetFlow;

    }
}

package com.zalmevel.ebuilder.form.common.entity.flow;

import lombok.Data;

@Data
public class CreateTriggerWorkflowResponse {
    // AUTOFILLED
    private Long workflowId;

    private String conditionStr;
}

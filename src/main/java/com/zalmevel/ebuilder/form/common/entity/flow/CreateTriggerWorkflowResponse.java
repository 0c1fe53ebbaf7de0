/*
 * Returns the id of the workflow created for a trigger, together with its condition string.
 */
package com.zalmevel.ebuilder.form.common.entity.flow;

import lombok.Data;

@Data
public class CreateTriggerWorkflowResponse {
    private Long workflowId;

    private String conditionStr;
}

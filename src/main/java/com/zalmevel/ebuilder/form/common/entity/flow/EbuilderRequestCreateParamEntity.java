/*
 * Parameters for creating a workflow request from form data: the data, the old data, the workflow,
 * the form and the event type.
 */
package com.zalmevel.ebuilder.form.common.entity.flow;

import lombok.Data;

@Data
public class EbuilderRequestCreateParamEntity {
    private Long formDataId;

    private Long workflowId;

    private Long oldFormDataId;

    private Integer eventType;

    private Long formId;
}

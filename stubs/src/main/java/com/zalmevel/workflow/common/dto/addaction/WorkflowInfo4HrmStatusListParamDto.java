// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.dto.addaction;

import lombok.Data;

import java.util.List;

@Data
public class WorkflowInfo4HrmStatusListParamDto {
    private List<Long> actionIds;
}

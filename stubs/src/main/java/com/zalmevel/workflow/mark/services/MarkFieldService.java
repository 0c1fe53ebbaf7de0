// Stand-in for MarkFieldService of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.services;

import java.util.Map;

public interface MarkFieldService {
    Map<String, Object> getMarkFieldEditTable(Long markDefId, Long workflowId);
}

// Stand-in for MarkDefDao of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.dao;

import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import java.util.List;

public interface MarkDefDao {
    List<MarkDefEntity> getMarkDefByWorkflowId(Long workflowId, String tenantKey);
    List<MarkDefEntity> getMarkDefByFormId(Long formId, String tenantKey);
}

// Stand-in for MarkDefDao of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.dao;

import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import java.util.List;

public interface MarkDefDao {
    List<MarkDefEntity> getMarkDefByWorkflowId(Long arg0, String arg1);
    List<MarkDefEntity> getMarkDefByFormId(Long arg0, String arg1);
}

// Stand-in for WorkflowSeqAloneUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import java.util.List;

public class WorkflowSeqAloneUtils {
    public List<MarkDefEntity> getAllMultiMarkDefListByWorkflowId(Long arg0, WeaUser arg1) {
        return null;
    }
}

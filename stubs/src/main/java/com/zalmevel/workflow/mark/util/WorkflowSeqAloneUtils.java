// Stand-in for WorkflowSeqAloneUtils of the workflow server (document numbers) (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.mark.dao.MarkDefDao;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import org.springframework.stereotype.Component;

import java.util.List;

@Component
public class WorkflowSeqAloneUtils {
    private final MarkDefDao markDefDao;

    public WorkflowSeqAloneUtils(MarkDefDao markDefDao) {
        this.markDefDao = markDefDao;
    }

    /** All number definitions of the workflow, in the user's tenant. */
    public List<MarkDefEntity> getAllMultiMarkDefListByWorkflowId(Long workflowId, WeaUser user) {
        SimpleEmployee employee = OrgUtil.transWeaUser2Employee(user);
        String tenantKey = employee != null && employee.getTenantKey() != null ? employee.getTenantKey() : UserContext.getCurrentUser().getTenantKey();
        return markDefDao.getMarkDefByWorkflowId(workflowId, tenantKey);
    }
}

// Stand-in for the workflow server's creator rights (not in this repository): who may create requests of a workflow,
// over the table wfp_create_authority; a workflow with no rows there may be started by everyone.
package com.zalmevel.workflow.pathdef.impl;

import com.zalmevel.workflow.pathdef.api.rest.pathnode.OperatorInfoRest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OperatorInfoRestImpl implements OperatorInfoRest {
    private final JdbcTemplate jdbc;

    public OperatorInfoRestImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public Boolean verifyUserCreateAuthority(Long employeeId, Long workflowId) {
        Integer rows = jdbc.queryForObject("select count(*) from wfp_create_authority where workflow_id = ?", Integer.class, workflowId);
        if (rows == null || rows == 0) {
            return Boolean.TRUE;
        }
        Integer mine = jdbc.queryForObject("select count(*) from wfp_create_authority where workflow_id = ? and employee_id = ?",
                Integer.class, workflowId, employeeId);
        return mine != null && mine > 0;
    }
}

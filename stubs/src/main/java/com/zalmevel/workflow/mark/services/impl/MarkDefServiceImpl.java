// Stand-in for MarkDefServiceImpl of the workflow server (not in this repository): number definitions over wfp_mark_def
// and their parts over wfp_mark_field.
package com.zalmevel.workflow.mark.services.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.workflow.mark.services.MarkDefService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service
public class MarkDefServiceImpl implements MarkDefService {
    private final JdbcTemplate jdbc;

    public MarkDefServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** Copies the number definition params.markDefId with its parts; answers newMarkDefId and newWorkflowId. */
    @Override
    @Transactional
    public Map<String, Object> copyMarkInfo(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        Object markDefId = params == null ? null : params.get("markDefId");
        if (markDefId == null) {
            return result;
        }
        List<Map<String, Object>> defs = jdbc.queryForList("select workflow_id from wfp_mark_def where id = ?", markDefId);
        if (defs.isEmpty()) {
            return result;
        }
        long newId = IdGenerator.generate();
        jdbc.update("insert into wfp_mark_def (id, workflow_id, form_id, is_use, workflow_seq_alone, context_id, tenant_key, delete_type) "
                + "select ?, workflow_id, form_id, is_use, workflow_seq_alone, context_id, tenant_key, delete_type from wfp_mark_def where id = ?",
                newId, markDefId);
        for (Map<String, Object> f : jdbc.queryForList("select id from wfp_mark_field where mark_def_id = ?", markDefId)) {
            jdbc.update("insert into wfp_mark_field (id, mark_def_id, field_type, field_value, show_order, tenant_key) "
                    + "select ?, ?, field_type, field_value, show_order, tenant_key from wfp_mark_field where id = ?",
                    IdGenerator.generate(), newId, f.get("id"));
        }
        result.put("newMarkDefId", newId);
        result.put("newWorkflowId", defs.get(0).get("workflow_id"));
        return result;
    }
}

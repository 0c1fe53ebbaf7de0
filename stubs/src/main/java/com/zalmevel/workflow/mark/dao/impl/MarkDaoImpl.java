// Stand-in for the workflow server's mark (document number) DAOs (not in this repository), over the tables wfp_mark_def
// (a number definition of a workflow or form) and wfp_mark_record (numbers given to requests).
package com.zalmevel.workflow.mark.dao.impl;

import com.zalmevel.workflow.mark.dao.MarkDefDao;
import com.zalmevel.workflow.mark.dao.MarkRecordDao;
import com.zalmevel.workflow.mark.entity.MarkDefEntity;
import com.zalmevel.workflow.mark.entity.MarkRecordEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

import java.sql.Timestamp;
import java.util.List;

@Repository
public class MarkDaoImpl implements MarkDefDao, MarkRecordDao {
    private static final String DEF_COLUMNS = "id, is_use, workflow_seq_alone, context_id";
    private static final RowMapper<MarkDefEntity> DEF = (rs, i) -> {
        MarkDefEntity d = new MarkDefEntity();
        d.setId(rs.getLong("id"));
        d.setUse(rs.getInt("is_use"));
        d.setWorkflowSeqAlone(rs.getInt("workflow_seq_alone"));
        d.setContextId(rs.getLong("context_id"));
        return d;
    };
    private final JdbcTemplate jdbc;

    public MarkDaoImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public List<MarkDefEntity> getMarkDefByWorkflowId(Long workflowId, String tenantKey) {
        return jdbc.query("select " + DEF_COLUMNS + " from wfp_mark_def where workflow_id = ? and tenant_key = ? and delete_type = 0 order by id",
                DEF, workflowId, tenantKey);
    }

    @Override
    public List<MarkDefEntity> getMarkDefByFormId(Long formId, String tenantKey) {
        return jdbc.query("select " + DEF_COLUMNS + " from wfp_mark_def where form_id = ? and tenant_key = ? and delete_type = 0 order by id",
                DEF, formId, tenantKey);
    }

    @Override
    public MarkRecordEntity getMarkRecordFirstByRequestIdAndMarkDefId(Long requestId, Long markDefId, String tenantKey) {
        List<Timestamp> times = jdbc.queryForList("select create_time from wfp_mark_record where request_id = ? and mark_def_id = ? "
                + "and tenant_key = ? order by create_time limit 1", Timestamp.class, requestId, markDefId, tenantKey);
        if (times.isEmpty()) {
            return null;
        }
        MarkRecordEntity r = new MarkRecordEntity();
        r.setCreateTime(times.get(0) == null ? null : times.get(0).toLocalDateTime());
        return r;
    }
}

// Stand-in for MarkFieldServiceImpl of the workflow server (not in this repository): the parts of a number definition
// (table wfp_mark_field) as an editable table.
package com.zalmevel.workflow.mark.services.impl;

import com.zalmevel.workflow.common.entity.edittable.EditTableColumnEntity;
import com.zalmevel.workflow.mark.services.MarkFieldService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service
public class MarkFieldServiceImpl implements MarkFieldService {
    private final JdbcTemplate jdbc;

    public MarkFieldServiceImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** columns: the part columns; datas: the parts of the definition in their order. */
    @Override
    public Map<String, Object> getMarkFieldEditTable(Long markDefId, Long workflowId) {
        List<EditTableColumnEntity> columns = Arrays.asList(
                new EditTableColumnEntity("type", "fieldType", "fieldType", "30%"),
                new EditTableColumnEntity("value", "fieldValue", "fieldValue", "50%"),
                new EditTableColumnEntity("order", "showOrder", "showOrder", "20%"));
        List<Map<String, Object>> datas = jdbc.queryForList("select f.id, f.field_type as fieldType, f.field_value as fieldValue, "
                + "f.show_order as showOrder from wfp_mark_field f join wfp_mark_def d on d.id = f.mark_def_id "
                + "where f.mark_def_id = ? and d.workflow_id = ? order by f.show_order, f.id", markDefId, workflowId);
        Map<String, Object> table = new HashMap<>();
        table.put("columns", columns);
        table.put("datas", datas);
        return table;
    }
}

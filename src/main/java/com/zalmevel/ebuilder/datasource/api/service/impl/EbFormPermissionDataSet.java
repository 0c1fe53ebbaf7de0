package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.form.base.utils.right.DataRightUtil;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The data permissions of a form's rows as the data source asks for them (SqlPermissionEntity: the form "tableId", the
 * "operationType" view, update or delete, the rows params.dataIds): the rows the current user has that right on are
 * those the form service's DataRightUtil.hasRightIds answers (the form's permissions and the rows' shares), as the delete of rows
 * checks them.
 */
@Component
public class EbFormPermissionDataSet {

    private final JdbcTemplate jdbcTemplate;

    private final DataRightUtil dataRightUtil;

    private final EbFormKanbanDataSet fields;

    public EbFormPermissionDataSet(JdbcTemplate jdbcTemplate, DataRightUtil dataRightUtil, EbFormKanbanDataSet fields) {
        this.jdbcTemplate = jdbcTemplate;
        this.dataRightUtil = dataRightUtil;
        this.fields = fields;
    }

    private static DataRightEnum right(SqlPermissionEntity entity) {
        // Anything other than update, edit or delete (any case), including an empty operation
        // type, is checked as a view right.
        String operation = EbFormKanbanDataSet.text(entity.getOperationType()).toLowerCase();
        if ("update".equals(operation) || "edit".equals(operation)) {
            return DataRightEnum.UPDATE;
        }
        if ("delete".equals(operation)) {
            return DataRightEnum.DELETE;
        }
        return DataRightEnum.READ;
    }

    private static JSONObject params(SqlPermissionEntity entity) {
        // Params go through JSON so any map or bean reads as a JSONObject; null params give an
        // empty object, so dataIds and values read as absent.
        JSONObject params = entity.getParams() == null ? null : JSON.parseObject(JSON.toJSONString(entity.getParams()));
        return params == null ? new JSONObject() : params;
    }

    private static List<Long> dataIds(SqlPermissionEntity entity) {
        List<Long> dataIds = new ArrayList<>();
        if (params(entity).getJSONArray("dataIds") != null) {
            for (Object id : params(entity).getJSONArray("dataIds")) {
                // Each id is read as text and then as a number, so "12" and 12 both give 12; an id
                // that is not a number throws NumberFormatException.
                dataIds.add(Long.valueOf(EbFormKanbanDataSet.text(id)));
            }
        }
        return dataIds;
    }

    private List<Long> hasRightIds(SqlPermissionEntity entity) {
        String tableId = EbFormKanbanDataSet.text(entity.getTableId());
        // A request without tableId fails before any right is checked.
        if (tableId.isEmpty()) {
            throw new ObjNotExistException();
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        return dataRightUtil.hasRightIds(Long.valueOf(tableId), dataIds(entity), true, right(entity), user);
    }

    /** The rows of params.dataIds the user may operate: checkResult (their ids as text). */
    public Map<String, Object> checkPermissionData(SqlPermissionEntity entity) {
        List<String> checkResult = new ArrayList<>();
        for (Long id : hasRightIds(entity)) {
            checkResult.add(String.valueOf(id));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("checkResult", checkResult);
        return result;
    }

    /** Whether the user may operate every row of params.dataIds. */
    public Boolean sqlPermissionCheck(SqlPermissionEntity entity) {
        List<Long> dataIds = dataIds(entity);
        // No dataIds answers false rather than true, and a single row without the right makes the
        // whole check false.
        return !dataIds.isEmpty() && hasRightIds(entity).containsAll(dataIds);
    }

    /**
     * The rows of params.dataIds the user may operate operated: an update gives them the values of params.values (by field
     * id, into the field's column), a delete marks them deleted; the answer names the rows operated and those without
     * right.
     */
    public Map<String, Object> operateData(SqlPermissionEntity entity) {
        DataRightEnum right = right(entity);
        // Only an update or a delete changes rows; a view request here is rejected.
        if (right == DataRightEnum.READ) {
            throw new IllegalArgumentException("不支持的操作类型");
        }
        String tenantKey = EbFormDataSetServiceImpl.tenantKey();
        Long objId = Long.valueOf(EbFormKanbanDataSet.text(entity.getTableId()));
        List<Long> hasRightIds = hasRightIds(entity);
        // A delete only marks rows (delete_type = 1). An update adds one "column = ?" per field,
        // e.g. two fields give "c1 = ?, c2 = ?".
        StringBuilder set = new StringBuilder(right == DataRightEnum.DELETE ? "delete_type = 1" : "");
        List<Object> values = new ArrayList<>();
        JSONObject fieldValues = params(entity).getJSONObject("values");
        if (right == DataRightEnum.UPDATE && fieldValues != null) {
            for (String fieldId : fieldValues.keySet()) {
                set.append(set.length() == 0 ? "" : ", ").append(fields.field(objId, fieldId, tenantKey).get("column")).append(" = ?");
                values.add(fieldValues.get(fieldId) == null ? null : EbFormKanbanDataSet.text(fieldValues.get(fieldId)));
            }
        }
        List<String> operated = new ArrayList<>();
        for (Long dataId : hasRightIds) {
            // An update without values runs no statement, yet its rows are still reported as
            // operated.
            if (set.length() > 0) {
                // The arguments follow the placeholders: the field values in key order, then id,
                // obj_id and tenant_key.
                List<Object> args = new ArrayList<>(values);
                args.add(dataId);
                args.add(objId);
                args.add(tenantKey);
                jdbcTemplate.update("UPDATE ebdf_data SET " + set + " WHERE id = ? AND obj_id = ? AND tenant_key = ?", args.toArray());
            }
            operated.add(String.valueOf(dataId));
        }
        List<String> noRight = new ArrayList<>();
        // noRightIds keeps the order of params.dataIds.
        for (Long dataId : dataIds(entity)) {
            if (!hasRightIds.contains(dataId)) {
                noRight.add(String.valueOf(dataId));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("operateResult", operated);
        result.put("noRightIds", noRight);
        return result;
    }
}

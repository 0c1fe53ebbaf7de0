// Stand-in for the export-import centre's RPC interface (InstallerRpcService), whose server is not in this repository:
// it keeps the rollback records that the installer's InstallerRollBackHandler stores and reads back (a rollback info a
// task and service, its detail rows of undo SQL) in the tables ei_rollback_info and ei_rollback_detail, and answers the
// update import's id mappings of earlier imports (ei_id_mapping, kept by InstallerCenterStandIn). Members the installer
// does not call here answer as DefaultInstallerRpcService does.
package com.zalmevel.common.ei.center;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfo;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerRollbackInfoDetail;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.DefaultInstallerRpcService;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Component
public class InstallerRpcStandIn extends DefaultInstallerRpcService {

    private static final String DETAIL_COLUMNS = "id, rollback_info_id, tenant_key, creator, task_id, export_id, service_name,"
            + " eid, batch_num, sql_language, category, sql_type, sql_info, execute_sql_service_name, ddl_table_context,"
            + " primary_key, roll_status, rollback_runtime";

    private final JdbcTemplate jdbc;

    public InstallerRpcStandIn(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** The info is saved again when the import refreshes its configs: the same id keeps one row. */
    @Override
    public WeaResult<String> saveRollbackInfo(InstallerRollbackInfo info) {
        jdbc.update("INSERT INTO ei_rollback_info (id, tenant_key, creator, task_id, new_export_id, service_name,"
                        + " publish_group_key, store_mode, rollback_info) VALUES (?,?,?,?,?,?,?,?,?) ON DUPLICATE KEY UPDATE"
                        + " rollback_info = VALUES(rollback_info)", info.getId(), info.getTenantKey(), info.getCreator(),
                info.getTaskId(), info.getNewExportId(), info.getServiceName(), info.getPublishGroupKey(),
                info.getStoreMode(), info.getRollbackInfo());
        return WeaResult.success(String.valueOf(info.getId()));
    }

    @Override
    public WeaResult<String> saveRollbackDetail(InstallerRollbackInfoDetail d) {
        jdbc.update("INSERT INTO ei_rollback_detail (" + DETAIL_COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                d.getId(), d.getRollbackInfoId(), d.getTenantKey(), d.getCreator(), d.getTaskId(), d.getExportId(),
                d.getServiceName(), d.getEid(), d.getBatchNum(), d.getSqlLanguage(), d.getCategory(), d.getSqlType(),
                d.getSqlInfo(), d.getExecuteSqlServiceName(), d.getDdlTableContext(), d.getPrimaryKey(),
                d.getRollStatus(), d.getRollbackRuntime());
        return WeaResult.success(String.valueOf(d.getId()));
    }

    /** The rollback's result, and the status and run time of each detail it ran. */
    @Override
    public WeaResult<String> updateRollbackStatus(InstallerRollbackInfo info) {
        jdbc.update("UPDATE ei_rollback_info SET roll_status = ?, fail_msg = ?, rollback_runtime = ? WHERE id = ?",
                info.getRollStatus(), info.getFailMsg(), info.getRollbackRuntime(), info.getId());
        if (info.getDetailStatusMap() != null) {
            for (Map.Entry<Long, String> e : info.getDetailStatusMap().entrySet()) {
                Long runtime = info.getDetailRunTimeMap() == null ? null : info.getDetailRunTimeMap().get(e.getKey());
                jdbc.update("UPDATE ei_rollback_detail SET roll_status = ?, rollback_runtime = ? WHERE id = ?",
                        e.getValue(), runtime, e.getKey());
            }
        }
        return WeaResult.success(String.valueOf(info.getId()));
    }

    @Override
    public WeaResult<List<InstallerRollbackInfo>> getRollbackBaseInfo(Long taskId, String newExportId, String serviceName) {
        return WeaResult.success(jdbc.query("SELECT * FROM ei_rollback_info WHERE task_id = ? AND new_export_id = ?"
                        + " AND service_name = ? ORDER BY create_time DESC", new BeanPropertyRowMapper<>(InstallerRollbackInfo.class),
                taskId, newExportId, serviceName));
    }

    /**
     * The details of a rollback in the order they were stored: those of one table's data (DML) when eid is given, the
     * schema changes (DDL) when it is null, as the handler runs the data first and the schema after.
     */
    @Override
    public WeaResult<List<InstallerRollbackInfoDetail>> getRollbackDetail(Long rollbackInfoId, String eid) {
        return WeaResult.success(jdbc.query("SELECT * FROM ei_rollback_detail WHERE " + detailWhere(eid) + " ORDER BY batch_num, id",
                new BeanPropertyRowMapper<>(InstallerRollbackInfoDetail.class), detailArgs(rollbackInfoId, eid)));
    }

    @Override
    public WeaResult<List<Long>> getRollbackDetailIds(Long rollbackInfoId, String eid) {
        return WeaResult.success(jdbc.queryForList("SELECT id FROM ei_rollback_detail WHERE " + detailWhere(eid)
                + " ORDER BY batch_num, id", Long.class, detailArgs(rollbackInfoId, eid)));
    }

    @Override
    public WeaResult<InstallerRollbackInfoDetail> getRollbackDetailById(Long id) {
        List<InstallerRollbackInfoDetail> list = jdbc.query("SELECT * FROM ei_rollback_detail WHERE id = ?",
                new BeanPropertyRowMapper<>(InstallerRollbackInfoDetail.class), id);
        return WeaResult.success(list.isEmpty() ? null : list.get(0));
    }

    /** The tables whose data the rollback's details undo. */
    @Override
    public WeaResult<List<String>> getReferEids(Long rollbackInfoId) {
        return WeaResult.success(jdbc.queryForList("SELECT DISTINCT eid FROM ei_rollback_detail WHERE rollback_info_id = ?"
                + " AND sql_language = 'DML'", String.class, rollbackInfoId));
    }

    /** The ids earlier imports gave the rows of the app (exportId) in the tenant, by table (EbInstallUpdateUtils' query). */
    @Override
    public WeaResult<Map<String, List<IdMappingRecordDTO>>> getIdMappingMap(Map<String, Object> queryParams) {
        List<IdMappingRecordDTO> records = jdbc.query("SELECT * FROM ei_id_mapping WHERE tenant_key = ? AND ie_type = ?"
                        + " AND service_name = ? AND import_target_id = ?", new BeanPropertyRowMapper<>(IdMappingRecordDTO.class),
                queryParams.get("tenantKey"), queryParams.get("ieType"), queryParams.get("serviceName"), queryParams.get("exportId"));
        return WeaResult.success(records.stream().collect(Collectors.groupingBy(IdMappingRecordDTO::getTableName)));
    }

    private static String detailWhere(String eid) {
        return eid == null ? "rollback_info_id = ? AND sql_language = 'DDL'" : "rollback_info_id = ? AND sql_language = 'DML' AND eid = ?";
    }

    private static Object[] detailArgs(Long rollbackInfoId, String eid) {
        return eid == null ? new Object[]{rollbackInfoId} : new Object[]{rollbackInfoId, eid};
    }
}

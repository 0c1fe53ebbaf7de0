package com.zalmevel.ebuilder.common.installer;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.ei.bean.binding.table.EiBindingTableConfig;
import com.zalmevel.common.ei.bean.binding.table.column.EiBindingColumnConfig;
import com.zalmevel.common.ei.utils.PurchaseUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportModuleConflict;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ConflictInfoDetail;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ModulePreCheckConflict;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.async.EbuilderInstallerTaskListener;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * App import (installer): a package as the export side (packing) makes it (the rows of each configured table, keyed by
 * the config's eid) imported through the installer's queue and its listener into the program's database.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class InstallerImportTest {

    private static final String SERVICE = "ebuilder";
    private static final String IETYPE = "ebuilder";
    private static final String TENANT = "t_import";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private AsyncClient asyncClient;
    @Autowired
    private PurchaseUtil purchaseUtil;
    @Autowired
    private InstallerPublicService installerPublicService;
    @Autowired
    private com.zalmevel.ebuilder.common.installer.utils.GeneralUtil generalUtil;
    @Autowired
    private com.zalmevel.common.ei.center.InstallerCenterStandIn center;
    @Autowired
    private EbuilderInstallerTaskListener listener;
    @Autowired
    private com.zalmevel.ebuilder.common.installer.service.InstallerCommonService installerCommonService;
    @Autowired
    @org.springframework.beans.factory.annotation.Qualifier("oracle")
    private com.zalmevel.ebuilder.common.installer.common.sql.AbstractSqlMapping oracleSql;
    @Autowired
    @org.springframework.beans.factory.annotation.Qualifier("mysql")
    private com.zalmevel.ebuilder.common.installer.common.sql.AbstractSqlMapping mysqlSql;

    @BeforeEach
    void setUp() {
        jdbc.update("DELETE FROM ebdp_page_group WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ebdp_page WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ei_id_mapping WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ei_rollback_detail WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ei_rollback_info WHERE tenant_key = ?", TENANT);
    }

    @AfterEach
    void unpaid() {
        purchaseUtil.setPaid(false);
    }

    /** The package: one group of the old app 5 and one page in it. */
    private static String packageData() {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", 1001L);
        group.put("appid", 5L);
        group.put("name", "Sales");
        group.put("tenant_key", "t_old");
        group.put("delete_type", 0);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("id", 2001L);
        page.put("appid", 5L);
        page.put("group_id", 1001L);
        page.put("name", "Orders");
        page.put("tenant_key", "t_old");
        page.put("delete_type", 0);
        Map<String, List<Map<String, Object>>> data = new HashMap<>();
        data.put("ebdp_page_group", Collections.singletonList(group));
        data.put("ebdp_page", Collections.singletonList(page));
        return JSON.toJSONString(data);
    }

    /** The package's profile.json, cached for the task as the import centre does when it unpacks a package. */
    private EbuilderInstallerContext unpacked(long taskId) throws java.io.IOException {
        java.io.File dir = java.nio.file.Files.createTempDirectory("import").toFile();
        java.io.File profile = new java.io.File(dir, "profile.json");
        java.nio.file.Files.write(profile.toPath(), "{\"normalAppBaseVersion\":\"10.0.2412.01\",\"ietype\":\"ebuilder\"}".getBytes());
        generalUtil.cachePackageProfileInfo(Collections.singletonList(profile), taskId);
        com.zalmevel.common.ei.utils.EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                "serviceList:" + taskId + ":77", SERVICE, String.valueOf(taskId));
        return context(taskId);
    }

    private static EbuilderInstallerContext context(long taskId) {
        EbuilderInstallerContext ctx = new EbuilderInstallerContext();
        ctx.setTaskId(taskId);
        ctx.setServiceName(SERVICE);
        ctx.setIetype(IETYPE);
        ctx.setImportType("insert");
        ctx.setTenantKey(TENANT);
        ctx.setEmployeeId(1L);
        ctx.setOldAppId(5L);
        ctx.setNewAppId(77L);
        ctx.setOldExportId("5");
        ctx.setNewExportId("77");
        ctx.setTheSameTeam(false);
        ctx.setDataMap(packageData());
        return ctx;
    }

    private List<Map<String, Object>> groups() {
        return jdbc.queryForList("SELECT * FROM ebdp_page_group WHERE tenant_key = ?", TENANT);
    }

    private AsyncBean<EbuilderInstallerContext> queued(long taskId) throws Exception {
        AsyncBean<EbuilderInstallerContext> bean = new AsyncBean<>();
        bean.setQueue("Public-ebuilder-EbuildInstallerQueue0");
        bean.setTenantKey(TENANT);
        bean.setEmployeeId("1");
        bean.setMessage(unpacked(taskId));
        return bean;
    }

    /** The task's own result at the centre. */
    private EbuilderInstallerStatus awaitResult(long taskId) throws InterruptedException {
        for (int i = 0; i < 100 && center.result(taskId) == null; i++) {
            Thread.sleep(200);
        }
        return (EbuilderInstallerStatus) center.result(taskId);
    }

    @Test
    void importFromTheQueueLandsTheRowsWithNewIdsAndKeys() throws Exception {
        purchaseUtil.setPaid(true);
        AsyncBean<EbuilderInstallerContext> bean = queued(700001L);
        assertTrue(asyncClient.send(bean).isStatus());
        awaitResult(700001L);
        List<Map<String, Object>> groups = groups();
        assertEquals(1, groups.size());
        Map<String, Object> group = groups.get(0);
        assertEquals("Sales", group.get("name"));
        assertEquals(77L, ((Number) group.get("appid")).longValue());
        assertNotEquals(1001L, ((Number) group.get("id")).longValue());
        Map<String, Object> page = jdbc.queryForMap("SELECT * FROM ebdp_page WHERE tenant_key = ?", TENANT);
        assertEquals(((Number) group.get("id")).longValue(), ((Number) page.get("group_id")).longValue());
        assertEquals(77L, ((Number) page.get("appid")).longValue());

        // the same task delivered again is taken once (the listener's task mark)
        assertTrue(asyncClient.send(bean).isStatus());
        Thread.sleep(2000);
        assertEquals(1, groups().size());
    }

    @Test
    void anUnpaidTenantImportsNothing() throws Exception {
        installerPublicService.importData(unpacked(700002L));
        assertTrue(groups().isEmpty());
        EbuilderInstallerStatus status = awaitResult(700002L);
        assertEquals("fail", status.getStatus());
        assertTrue(status.getExceptionMessage().contains(SERVICE));
    }

    /**
     * The conflicting-key branch of InstallerPublicServiceImpl.insertData/doInsertOrUpdate: a table whose config says
     * id=$appid$ gets the new app id as its key; when a row with that key already exists and the task is a retry
     * (retryEnable), the existing row is updated instead of a duplicate key inserted.
     */
    @Test
    void aRetriedTaskWhoseKeyExistsUpdatesTheRowInsteadOfInsertingIt() throws Exception {
        purchaseUtil.setPaid(true);
        // the shipped group config made to say so for this test (put back after it)
        String where = jdbc.queryForObject("SELECT where_condition FROM ebuilder_ie_export_config WHERE id = 900000101", String.class);
        jdbc.update("UPDATE ebuilder_ie_export_config SET where_condition = 'id=$appid$' WHERE id = 900000101");
        try {
            // the conflicting row: the key the package's group gets (the new app id 77) is already taken
            jdbc.update("DELETE FROM ebdp_page_group WHERE id = 77");
            jdbc.update("INSERT INTO ebdp_page_group (id, appid, name, tenant_key, delete_type) VALUES (77, 77, 'Old', ?, 0)", TENANT);
            AsyncBean<EbuilderInstallerContext> bean = queued(700101L);
            bean.getMessage().setRetryEnable(true);
            assertTrue(asyncClient.send(bean).isStatus());
            awaitResult(700101L);
            List<Map<String, Object>> groups = groups();
            assertEquals(1, groups.size());
            Map<String, Object> group = groups.get(0);
            assertEquals(77L, ((Number) group.get("id")).longValue());
            assertEquals("Sales", group.get("name"));
            Map<String, Object> page = jdbc.queryForMap("SELECT * FROM ebdp_page WHERE tenant_key = ?", TENANT);
            assertEquals(77L, ((Number) page.get("group_id")).longValue());
            assertEquals("Orders", page.get("name"));
        } finally {
            jdbc.update("UPDATE ebuilder_ie_export_config SET where_condition = ? WHERE id = 900000101", where);
        }
    }

    /**
     * Rollback on failure: the package's page cannot be stored (its name is longer than the column), after its group has
     * landed. The failed result makes the centre send the service its rollback task, and the rollback handler runs the
     * undo statements it stored for the group's insert.
     */
    @Test
    void anImportThatFailsAfterLandingRowsIsRolledBack() throws Exception {
        purchaseUtil.setPaid(true);
        AsyncBean<EbuilderInstallerContext> bean = queued(700201L);
        bean.getMessage().setDataMap(packageData().replace("Orders", "x".repeat(300)));
        assertTrue(asyncClient.send(bean).isStatus());
        String sql = "SELECT roll_status FROM ei_rollback_info WHERE task_id = 700201";
        for (int i = 0; i < 100 && jdbc.queryForList(sql + " AND roll_status IS NOT NULL").isEmpty(); i++) {
            Thread.sleep(200);
        }
        assertEquals("SUCCESS", jdbc.queryForObject(sql, String.class));
        assertEquals("SUCCESS", jdbc.queryForObject("SELECT d.roll_status FROM ei_rollback_detail d JOIN ei_rollback_info i"
                + " ON d.rollback_info_id = i.id WHERE i.task_id = 700201 AND d.eid = 'ebdp_page_group' AND d.category = 'INSERT'", String.class));
        assertTrue(groups().isEmpty());
    }

    /**
     * Update import: a second import of the app finds the rows of the first through the centre's id map and updates them
     * in place (no new rows); a row whose pre-check conflict the user settled as "keep the database's" (solution
     * database) is left out of the update.
     */
    @Test
    void aSecondImportUpdatesTheAppsRowsAndKeepsThoseSettledForTheDatabase() throws Exception {
        purchaseUtil.setPaid(true);
        assertTrue(asyncClient.send(queued(700301L)).isStatus());
        awaitResult(700301L);
        Object groupId = groups().get(0).get("id");
        AsyncBean<EbuilderInstallerContext> again = queued(700302L);
        again.getMessage().setImportType("update");
        again.getMessage().setDataMap(packageData().replace("Sales", "Stock").replace("Orders", "Invoices"));
        ConflictInfoDetail kept = new ConflictInfoDetail();
        kept.setTableName("ebdp_page");
        kept.setId("2001");
        ModulePreCheckConflict conflict = new ModulePreCheckConflict();
        conflict.setConflictSolution("database");
        conflict.setConflictInfoList(Collections.singletonList(kept));
        ImportModuleConflict conflicts = new ImportModuleConflict();
        conflicts.setModuleConflictInfoList(Collections.singletonList(conflict));
        again.getMessage().setModuleConflicts(conflicts);
        assertTrue(asyncClient.send(again).isStatus());
        assertEquals("success", awaitResult(700302L).getStatus());
        List<Map<String, Object>> groups = groups();
        assertEquals(1, groups.size());
        assertEquals(groupId, groups.get(0).get("id"));
        assertEquals("Stock", groups.get(0).get("name"));
        Map<String, Object> page = jdbc.queryForMap("SELECT * FROM ebdp_page WHERE tenant_key = ?", TENANT);
        assertEquals("Orders", page.get("name"));
        assertEquals(groupId, page.get("group_id"));
    }

    /**
     * The centre's older installer queue (InstallerServiceImpl): the package imported into app 7701, then imported again as
     * an update with the ids of the first import (as the centre hands them), which finds the app's rows here through the
     * export configs' conditions and changes them in place.
     */
    @Test
    void theOlderQueueImportsThePackageAndItsUpdateChangesTheRowsInPlace() throws Exception {
        EbuilderInstallerContext first = context(700501L);
        EbuilderInstallerStatus inserted = importedByOlderQueue(first);
        assertEquals("success", inserted.getStatus(), inserted.getExceptionMessage());
        Object groupId = groups().get(0).get("id");
        EbuilderInstallerContext again = context(700502L);
        again.setImportType("update");
        again.setIdMaps(inserted.getIdMap());
        again.setDataMap(packageData().replace("Sales", "Stock"));
        assertEquals("success", importedByOlderQueue(again).getStatus());
        List<Map<String, Object>> groups = groups();
        assertEquals(1, groups.size());
        assertEquals(groupId, groups.get(0).get("id"));
        assertEquals("Stock", groups.get(0).get("name"));
        assertEquals(groupId, jdbc.queryForObject("SELECT group_id FROM ebdp_page WHERE tenant_key = ?", Long.class, TENANT));
    }

    /**
     * The older queue's update without an id map of an earlier import (the app's own export brought back): the rows
     * here keep their ids, so the package's rows with those ids update them instead of landing a second time.
     */
    @Test
    void theOlderQueuesUpdateWithoutAnIdMapChangesTheRowsOfTheSameIds() throws Exception {
        assertEquals("success", importedByOlderQueue(context(700801L)).getStatus());
        Object groupId = groups().get(0).get("id");
        Object pageId = jdbc.queryForObject("SELECT id FROM ebdp_page WHERE tenant_key = ?", Long.class, TENANT);
        EbuilderInstallerContext again = context(700802L);
        again.setImportType("update");
        again.setDataMap(packageData().replace("1001", String.valueOf(groupId)).replace("2001", String.valueOf(pageId))
                .replace("Sales", "Stock"));
        assertEquals("success", importedByOlderQueue(again).getStatus());
        List<Map<String, Object>> groups = groups();
        assertEquals(1, groups.size());
        assertEquals(groupId, groups.get(0).get("id"));
        assertEquals("Stock", groups.get(0).get("name"));
    }

    /** The older queue writes the form service's rows through the logic data source: the package's form lands in the new app. */
    @Test
    void theOlderQueueLandsTheFormServicesRows() throws Exception {
        jdbc.update("DELETE FROM ebdf_obj WHERE tenant_key = ?", TENANT);
        EbuilderInstallerContext ctx = context(700601L);
        ctx.setServiceName("weaver-ebuilder-form-service");
        ctx.setDataMap(JSON.toJSONString(Map.of("ebdf_obj",
                List.of(Map.of("id", 3001L, "app_id", 5L, "name", "Orders form", "tenant_key", "t_old", "delete_type", 0)))));
        assertEquals("success", importedByOlderQueue(ctx).getStatus());
        Map<String, Object> form = jdbc.queryForMap("SELECT * FROM ebdf_obj WHERE tenant_key = ?", TENANT);
        assertEquals("Orders form", form.get("name"));
        assertEquals(7701L, ((Number) form.get("app_id")).longValue());
    }

    /** The older queue lands the rows of the package's form too. */
    @Test
    void theOlderQueueLandsTheRowsOfTheFormServicesForm() throws Exception {
        jdbc.update("DELETE FROM ebdf_obj WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ebdf_data WHERE tenant_key = ?", TENANT);
        EbuilderInstallerContext ctx = context(700701L);
        ctx.setServiceName("weaver-ebuilder-form-service");
        ctx.setDataMap(JSON.toJSONString(Map.of("ebdf_obj", List.of(Map.of("id", 3011L, "app_id", 5L, "name", "Orders form", "tenant_key", "t_old")),
                "ebdf_data", List.of(Map.of("id", 3012L, "obj_id", 3011L, "name", "Order 1", "tenant_key", "t_old")))));
        assertEquals("success", importedByOlderQueue(ctx).getStatus());
        assertEquals("Order 1", jdbc.queryForObject("SELECT name FROM ebdf_data WHERE tenant_key = ?", String.class, TENANT));
    }

    /** The older queue lands a list of the package's form whose batch-add setting names the landed form and field. */
    @Test
    void theOlderQueueMovesAListsBatchAddFieldsToTheLandedFormAndField() throws Exception {
        jdbc.update("DELETE FROM ebdf_obj WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ebdf_field WHERE tenant_key = ?", TENANT);
        jdbc.update("DELETE FROM ebdf_list WHERE tenant_key = ?", TENANT);
        EbuilderInstallerContext ctx = context(700901L);
        ctx.setServiceName("weaver-ebuilder-form-service");
        ctx.setDataMap(JSON.toJSONString(Map.of(
                "ebdf_obj", List.of(Map.of("id", 3021L, "app_id", 5L, "name", "Orders form", "tenant_key", "t_old")),
                "ebdf_field", List.of(Map.of("id", 3022L, "obj_id", 3021L, "field_name", "Amount", "tenant_key", "t_old")),
                "ebdf_list", List.of(Map.of("id", 3023L, "obj_id", 3021L, "name", "All orders", "tenant_key", "t_old",
                        "batch_add_fields", "[{\"objId\":\"3021\",\"fieldId\":\"3022\"}]")))));
        assertEquals("success", importedByOlderQueue(ctx).getStatus());
        Long objId = jdbc.queryForObject("SELECT id FROM ebdf_obj WHERE tenant_key = ?", Long.class, TENANT);
        Long fieldId = jdbc.queryForObject("SELECT id FROM ebdf_field WHERE tenant_key = ?", Long.class, TENANT);
        Map<?, ?> batchAdd = JSON.parseArray(jdbc.queryForObject("SELECT batch_add_fields FROM ebdf_list WHERE tenant_key = ?",
                String.class, TENANT), Map.class).get(0);
        assertEquals(String.valueOf(objId), batchAdd.get("objId"));
        assertEquals(String.valueOf(fieldId), batchAdd.get("fieldId"));
    }

    private EbuilderInstallerStatus importedByOlderQueue(EbuilderInstallerContext ctx) throws InterruptedException {
        ctx.setNewAppId(7701L);
        ctx.setFileIdMap(new HashMap<>());
        AsyncBean<EbuilderInstallerContext> bean = new AsyncBean<>();
        bean.setQueue("ebuilder-mysql-EbuildInstallerQueue");
        bean.setTenantKey(TENANT);
        bean.setMessage(ctx);
        assertTrue(asyncClient.send(bean).isStatus());
        return awaitResult(ctx.getTaskId());
    }

    /**
     * Binding rules: the binding table configs that follow a package are cached for the task by the import centre
     * (EiBindConfigDataUtil reads them under SPECIAL_FOLLOW_EI_BINDING_PACKING_TABLE_CONFIG:task:app). A REPLACE rule
     * without condition (NON) on the page config's name column writes its value (lower-cased) into the listed row;
     * the group, whose config has no binding, lands as packed.
     */
    @Test
    void aBindingReplaceRuleRewritesTheColumnOfTheListedRow() throws Exception {
        purchaseUtil.setPaid(true);
        AsyncBean<EbuilderInstallerContext> bean = queued(700401L);
        EiBindingColumnConfig column = new EiBindingColumnConfig();
        column.setColumnName("name");
        column.setSimpleHandleRule("REPLACE");
        column.setSimpleHandleConstraintsType("1");
        column.setSimpleHandleConstraints("NON");
        column.setSimpleHandleValue("2001=Archive");
        EiBindingTableConfig table = new EiBindingTableConfig();
        table.setId(900000102L);
        table.setEiBindingColumnConfigList(Collections.singletonList(column));
        com.zalmevel.common.ei.utils.EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                "SPECIAL_FOLLOW_EI_BINDING_PACKING_TABLE_CONFIG:700401:77", Collections.singletonList(table), "700401");
        assertTrue(asyncClient.send(bean).isStatus());
        assertEquals("success", awaitResult(700401L).getStatus());
        assertEquals("Sales", groups().get(0).get("name"));
        assertEquals("archive", jdbc.queryForObject("SELECT name FROM ebdp_page WHERE tenant_key = ?", String.class, TENANT));
    }

    /** The post-import step of a server's imported rows, as the centre sends it to the installer's queue. */
    private void postProcess(String application, Map<String, Map<Object, Object>> otherIds) {
        PostProcessContext context = new PostProcessContext();
        context.setTaskId(IdGenerator.generate());
        context.setApplicationName(application);
        context.setTenantKey(TENANT);
        context.setFormIdMap(new HashMap<>(Map.of("ebdf_obj", new HashMap<>(Map.of(7111L, 8800111L)),
                "ebdf_field", new HashMap<>(Map.of(7112L, 8800112L)), "ebdf_button_esb", new HashMap<>(Map.of(7113L, 8800113L)),
                "wfp_base", new HashMap<>(Map.of(7114L, 8800114L)))));
        context.setPageIdMap(new HashMap<>(Map.of("ebda_app", new HashMap<>(Map.of(7115L, 8800115L)))));
        context.setEsbIdMap(otherIds);
        context.setReportIdMap(otherIds);
        AsyncBean<PostProcessContext> bean = new AsyncBean<>();
        bean.setMessage(context);
        listener.receivePostProcess(bean);
    }

    /** Rows that an import landed, each under its new id 8800001, and the id map naming them (old id 9000 + n). */
    private Map<String, Map<Object, Object>> landed(String... inserts) {
        Map<String, Map<Object, Object>> ids = new HashMap<>();
        for (String insert : inserts) {
            String table = insert.split(" ")[2];
            jdbc.execute("DELETE FROM " + table + " WHERE id = 8800001");
            jdbc.execute(insert);
            ids.put(table, new HashMap<>(Map.of(9000L + ids.size(), 8800001L)));
        }
        return ids;
    }

    private Map<String, Object> row(String table) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE id = 8800001");
    }

    /**
     * The post-import step of the ESB server's action flows and the report server's reports of an imported app: their
     * rows get the new ids of the buttons, forms, fields, workflows, app and data sets they name (old 71xx, new 88001xx).
     */
    @Test
    void thePostImportStepMovesTheActionFlowAndReportReferencesToTheNewIds() {
        postProcess("weaver-esb-setting-service", landed(
                "INSERT INTO esb_application_event (id, data_id) VALUES (8800001, 7113)",
                "INSERT INTO esb_ebuilder_action (id, source_id, group_id, filter_text) VALUES (8800001, 7111, 7115, 'f7112')",
                "INSERT INTO esb_ebuilder_action_detail (id, action_id, field_id) VALUES (8800001, 8800001, 7112)",
                "INSERT INTO esb_approve_create (id, workflow_id) VALUES (8800001, 7114)",
                "INSERT INTO esb_formula_detail (id, front_id, data_value) VALUES (8800001, '7111', '[7112]')"));
        Map<String, Map<Object, Object>> reportIds = landed("INSERT INTO edc_dataset_dev (id, source_type, source_id) VALUES (8800001, 'form', 7111)",
                "INSERT INTO edc_reportsheetfield_dev (id, name_index, field_key, style, name, left_filter_field, top_filter_field,"
                        + " custom_filter_field) VALUES (8800001, '7111', '9000.7111.7112', '{\"analysisFieldCellType\":{}}', '7112', '[]', '[]', '[]')");
        postProcess("weaver-edcreportd-service", reportIds);

        assertEquals(8800113L, row("esb_application_event").get("data_id"));
        assertEquals("[8800111, 8800115, f8800112]", List.copyOf(row("esb_ebuilder_action").values()).subList(1, 4).toString());
        assertEquals(8800112L, row("esb_ebuilder_action_detail").get("field_id"));
        assertEquals(8800114L, row("esb_approve_create").get("workflow_id"));
        assertEquals("8800111 [8800112]", row("esb_formula_detail").get("front_id") + " " + row("esb_formula_detail").get("data_value"));
        assertEquals(8800111L, row("edc_dataset_dev").get("source_id"));
        Map<String, Object> field = row("edc_reportsheetfield_dev");
        assertEquals("8800001.8800111.8800112", field.get("field_key"));
        assertEquals("8800001", JSON.parseObject((String) field.get("style")).getJSONObject("analysisFieldCellType").get("dataSetId"));
    }

    /** A report field's key gets the new ids of the ids it names whole; a longer number holding an old id stays. */
    @Test
    void thePostImportStepLeavesNumbersThatOnlyHoldAnOldId() {
        postProcess("weaver-edcreportd-service", landed("INSERT INTO edc_dataset_dev (id, source_type, source_id) VALUES (8800001, 'form', 7111)",
                "INSERT INTO edc_reportsheetfield_dev (id, name_index, field_key, style, name, left_filter_field, top_filter_field,"
                        + " custom_filter_field) VALUES (8800001, '7111', '9000.7111.7112', '{\"analysisFieldCellType\":{}}', '7112 71120', '[]', '[]', '[]')"));

        assertEquals("8800112 71120", row("edc_reportsheetfield_dev").get("name"));
    }

    /** The plain compare of a package's rows with the table finds the row already there by its compare column. */
    @Test
    void theCompareFindsTheTablesRowOfAPackageRow() {
        jdbc.execute("DELETE FROM edc_dataset_dev WHERE id = 8800001");
        jdbc.execute("INSERT INTO edc_dataset_dev (id, source_type, source_id) VALUES (8800001, 'cmp69', 1)");
        com.zalmevel.common.ei.config.ExportConfig config = new com.zalmevel.common.ei.config.ExportConfig();
        config.setEId("edc_dataset_dev");
        config.setTableName("edc_dataset_dev");
        config.setPrimaryKey("id");
        config.setCompareColumns("source_type");
        config.setTenantKeyColumn("no");
        config.setDeleteTypeColumn("no");
        EbuilderInstallerContext context = new EbuilderInstallerContext();
        context.setTaskId(IdGenerator.generate());
        Map<String, Map<Object, Object>> tempIdMap = new HashMap<>();
        Map<String, List<Map<String, Object>>> data = new HashMap<>(Map.of("edc_dataset_dev",
                new java.util.ArrayList<>(List.of(new HashMap<>(Map.of("id", 9100L, "source_type", "cmp69", "source_id", 2L))))));

        installerCommonService.queryCurrentTableCompare(context, List.of(config), tempIdMap, data, Map.of("edc_dataset_dev", List.of("id")));
        assertEquals(8800001L, tempIdMap.get("edc_dataset_dev").get(9100L));
    }

    /** A report field without filters still gets the new ids in its key. */
    @Test
    void thePostImportStepMovesTheKeyOfAReportFieldWithoutFilters() {
        postProcess("weaver-edcreportd-service", landed("INSERT INTO edc_dataset_dev (id, source_type, source_id) VALUES (8800001, 'form', 7111)",
                "INSERT INTO edc_reportsheetfield_dev (id, name_index, field_key, style, name) VALUES (8800001, '7111', '9000.7111.7112',"
                        + " '{\"analysisFieldCellType\":{}}', '7112')"));

        assertEquals("8800001.8800111.8800112", row("edc_reportsheetfield_dev").get("field_key"));
    }

    /**
     * A report field whose key is a variable still gets its new name, and a name index of a form the package does not
     * bring keeps its id.
     */
    @Test
    void thePostImportStepMovesAReportFieldWithAVariableKeyAndKeepsAnUnmappedNameIndex() {
        postProcess("weaver-edcreportd-service", landed("INSERT INTO edc_dataset_dev (id, source_type, source_id) VALUES (8800001, 'form', 7111)",
                "INSERT INTO edc_reportsheetfield_dev (id, name_index, field_key, style, name) VALUES (8800001, '7199', '$user$',"
                        + " '{\"analysisFieldCellType\":{}}', '7112')"));

        Map<String, Object> field = row("edc_reportsheetfield_dev");
        assertEquals("8800112 7199", field.get("name") + " " + field.get("name_index"));
    }

    /** A query condition keeps a data set id that the package does not bring, and the others get their new one. */
    @Test
    void thePostImportStepKeepsAQueryConditionsUnmappedDataSet() {
        Map<String, Map<Object, Object>> ids = landed("INSERT INTO edc_dataset_dev (id, source_type, source_id) VALUES (8800001, 'form', 7111)",
                "INSERT INTO edc_reportsheetfield_dev (id, name_index, field_key, style, name) VALUES (8800001, '7111', '9000.7111.7112',"
                        + " '{\"analysisFieldCellType\":{}}', '7112')");
        jdbc.update("DELETE FROM edc_reportqueryfield_dev WHERE uuid = 'q8800001'");
        jdbc.update("INSERT INTO edc_reportqueryfield_dev (uuid, conditions) VALUES ('q8800001', '[{\"dataSetId\":\"9000\"},{\"dataSetId\":\"4242\"}]')");
        ids.put("edc_reportqueryfield_dev", new HashMap<>(Map.of(9100L, "q8800001")));
        postProcess("weaver-edcreportd-service", ids);

        assertEquals("[{\"dataSetId\":\"8800001\"},{\"dataSetId\":\"4242\"}]",
                jdbc.queryForObject("SELECT conditions FROM edc_reportqueryfield_dev WHERE uuid = 'q8800001'", String.class));
    }

    /** The date values of an import's SQL: a year or an eight-digit date is that date, not a time just after 1970. */
    @Test
    void aYearOrAnEightDigitDateIsWrittenAsThatDate() {
        assertEquals("to_date('2024','yyyy') to_date('20240115','yyyymmdd')",
                oracleSql.handleStringValue("2024", "date") + " " + oracleSql.handleStringValue("20240115", "date"));
        assertEquals("'20240115'", mysqlSql.handleStringValue("20240115", "datetime"));
    }

    /** After a table, a hook that answers without a transfer map leaves the task's transfer map as it was. */
    @Test
    void aTableHookWithoutATransferMapKeepsTheTasksTransferMap() {
        EbuilderInstallerContext ctx = context(IdGenerator.generate());
        ctx.setTransferMap(new HashMap<>(Map.of("k", "v")));
        ctx.setImportType("update");
        com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext table =
                new com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext(ctx, List.of(), List.of(), List.of(),
                        new com.zalmevel.common.ei.config.ExportConfig());
        table.setTransferMap(null);
        table.setResponseMap(Map.of("MESSAGE", "done"));
        com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerDataHandle<?> handle = org.springframework.test.util.ReflectionTestUtils.invokeMethod(
                (Object) org.springframework.test.util.AopTestUtils.getUltimateTargetObject(installerPublicService), "getInstallDataHandle",
                ctx, new EbuilderInstallerStatus(), List.of(), "update");

        handle.postTableHandle(table);
        assertEquals(Map.of("k", "v"), ctx.getTransferMap());
    }
}

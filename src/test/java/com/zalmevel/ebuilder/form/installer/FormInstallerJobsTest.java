/*
 * Exercises the form service's part of an app export and import end to end. appWithTwoForms writes
 * two forms straight into the tables. Packing exports them, exportedFormPart reads the form part
 * back from the zip, and imported sends it through the installer queue into another tenant,
 * polling center for the result. Other tests call the post-import step, the code-block pre-step,
 * the encryption helper and the pre-check directly, each with a hand-built context. Tests that
 * import switch purchaseUtil to paid first and back again in finally, and the export runs with
 * TenantContext set to the source tenant.
 */
package com.zalmevel.ebuilder.form.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.center.InstallerCenterStandIn;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.PurchaseUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.impl.DataSecurityStandIn;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import com.zalmevel.ebuilder.form.installer.dubbo.EbuilderFormInstallerPreChecKRpcServiceImpl;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;
import com.zalmevel.ebuilder.common.packing.interaction.rpc.PackingRpcService;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonEbuilderFormCodeInstallerService;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.TenantContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The form service's part of an app export and import (form/packing and form/installer): an app of two forms
 * exported and imported into another tenant through the installer's queue, the post-import step
 * (EbCommonFormPostHandleServiceImpl) and the import pre-check.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormInstallerJobsTest {

    /**
     * Tests that import use suffixed copies of this key (b, c, e) as their target, so queries by
     * tenant key can tell imported rows from source rows.
     */
    private static final String TENANT = "fin" + System.currentTimeMillis();

    /**
     * The service name under which the packing status row, the cached links, the installer service
     * list and the pre-check data are all looked up.
     */
    private static final String FORM_SERVICE = "weaver-ebuilder-form-service";

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private EbCommonFormPostHandleServiceImpl postHandleService;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private PackingRpcService packingRpcService;
    @Autowired
    private FileDownloadService fileDownloadService;
    @Autowired
    private AsyncClient asyncClient;
    @Autowired
    private PurchaseUtil purchaseUtil;
    @Autowired
    private GeneralUtil generalUtil;
    @Autowired
    private InstallerCenterStandIn center;
    @Autowired
    private FormDataAPIService formDataAPIService;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private EbuilderFormInstallerPreChecKRpcServiceImpl importPreCheck;
    @Autowired
    private EbCommonEbuilderFormCodeInstallerService codeInstaller;
    @Autowired
    private DataSecurityStandIn dataSecurity;

    /** An app of two forms, each with a field, a list, a button, a permission and a row. */
    private long appWithTwoForms() {
        // Both forms share this app id, which later becomes the old app id that the import maps to
        // 77.
        long appId = IdGenerator.generate();
        for (String name : new String[] {"Orders", "Items"}) {
            long objId = Long.parseLong(MadeForms.make(formUtil, jdbc, TENANT, appId, IdGenerator.generate(), name));
            long fieldId = IdGenerator.generate();
            // The field is number 1, so its value sits in ebdf_data.field_1, which is where the
            // import test reads it back.
            jdbc.update("insert into ebdf_field (id, obj_id, field_name, name, number, tenant_key, delete_type) values (?, ?, 'title', 'title', 1, ?, 0)",
                    fieldId, objId, TENANT);
            jdbc.update("insert into ebdf_list (id, obj_id, name, tenant_key, delete_type) values (?, ?, ?, ?, 0)", IdGenerator.generate(), objId, name, TENANT);
            long buttonId = IdGenerator.generate();
            jdbc.update("insert into ebdf_button (id, obj_id, name, tenant_key, delete_type) values (?, ?, 'Save', ?, 0)", buttonId, objId, TENANT);
            // the button opens a page of another app (9)
            long pageId = IdGenerator.generate();
            // The page belongs to app 9, not to appId. Its id is stored as JSON text in the
            // action's url, where the export has to find it to record the link.
            jdbc.update("insert into ebdp_page (id, appid, name, tenant_key, delete_type) values (?, 9, 'Report', ?, 0)", pageId, TENANT);
            jdbc.update("insert into ebdf_button_action (id, button_id, url, tenant_key, delete_type) values (?, ?, ?, ?, 0)",
                    IdGenerator.generate(), buttonId, "{\"pageId\":\"" + pageId + "\"}", TENANT);
            // The permission belongs to the object (belong obj, belong_id objId). The import test
            // expects one such row per form in the target tenant.
            jdbc.update("insert into ebdf_permission (id, belong, belong_id, org_type, tenant_key, delete_type) values (?, 'obj', ?, 'all', ?, 0)",
                    IdGenerator.generate(), objId, TENANT);
            // a row: the form engine's (its field value) and the form service's
            FormDataDetailDto value = new FormDataDetailDto();
            value.setFieldId(fieldId);
            value.setContent(name + " one");
            FormDataDto row = new FormDataDto();
            // The engine row is saved through FormDataAPIService against the engine form behind
            // the object. The data id it returns then links the ebdf_data row to it through
            // form_data_id.
            row.setFormId(jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, objId));
            row.setDataDetails(Collections.singletonList(value));
            Long formDataId = formDataAPIService.saveFormData(row, new SimpleEmployee(TENANT)).getDataId();
            // field_1 repeats the engine value's content, so both copies can be checked after the
            // import.
            jdbc.update("insert into ebdf_data (id, obj_id, form_data_id, name, field_1, tenant_key, delete_type) values (?, ?, ?, ?, ?, ?, 0)",
                    IdGenerator.generate(), objId, formDataId, name + " 1", name + " one", TENANT);
            if (name.equals("Items")) {
                // a form with its own (physical) table: its row (id = the form engine's data id) named in ebdf_physical_data
                String table = "ebt_fin_" + objId;
                // The table's id and form_data_id both take the engine's data id.
                jdbc.execute("create table " + table + " (id bigint primary key, form_data_id bigint, creator bigint, title varchar(100),"
                        + " is_flow int, flow_status int, tenant_key varchar(64), delete_type int default 0)");
                jdbc.update("insert into " + table + " values (?, ?, 1, 'Items one', 0, null, ?, 0)", formDataId, formDataId, TENANT);
                // The object is marked physical and names its table. In ebdf_physical_data, the
                // data id and the table id are the same number here.
                jdbc.update("update ebdf_obj set table_type = 'physical', table_name = ? where id = ?", table, objId);
                jdbc.update("insert into ebdf_physical_data (id, obj_id, form_data_id, form_table_id, tenant_key, delete_type) values (?, ?, ?, ?, ?, 0)",
                        IdGenerator.generate(), objId, formDataId, formDataId, TENANT);
            }
        }
        return appId;
    }

    /** The form service's part of the export, read back from its file as the import centre unpacks a package. */
    private String exportedFormPart(String taskId) throws Exception {
        String sql = "select * from ebuilder_packing_status where task_id = ? and service_name = ?";
        // Packing runs asynchronously. The loop polls up to 150 times at 200 ms, about 30 seconds,
        // for this service's status row. If the row never comes, queryForMap then throws.
        for (int i = 0; i < 150 && jdbc.queryForList(sql, taskId, FORM_SERVICE).isEmpty(); i++) {
            Thread.sleep(200);
        }
        Map<String, Object> status = jdbc.queryForMap(sql, taskId, FORM_SERVICE);
        // The exception message becomes the assertion's message, so a failed export shows its
        // cause.
        assertEquals("success", status.get("status"), String.valueOf(status.get("exception_message")));
        assertNotNull(status.get("byte_file_id"), "the package's byte copy (its .json_byte files)");
        Map<String, List<Object>> data = new HashMap<>();
        // file_id names the zip package. It is downloaded whole into memory and read entry by
        // entry.
        byte[] file = fileDownloadService.downloadFile(Long.valueOf(String.valueOf(status.get("file_id")))).getData();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Only entries named like table-N.json are read. For example, ebdf_field-0.json
                // and ebdf_field-1.json both lose their suffix, and their arrays merge under
                // ebdf_field.
                if (e.getName().matches(".+-\\d+\\.json")) {
                    data.computeIfAbsent(e.getName().replaceAll("-\\d+\\.json$", ""), k -> new ArrayList<>())
                            .addAll(JSON.parseArray(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
        }
        // The map of table name to exported rows goes back as one JSON text, the form that the
        // context's dataMap takes.
        return JSON.toJSONString(data);
    }

    /**
     * The import of the form part into the other tenant's app 77, through the installer's queue; its result at the centre,
     * once the centre's post-import step has run, when the import went well.
     */
    private EbuilderInstallerStatus imported(long taskId, String importType, long oldAppId, String dataMap, String tenant) throws Exception {
        // The profile is written to a temp file and cached under the task id before the message is
        // sent.
        File profile = new File(Files.createTempDirectory("fin").toFile(), "profile.json");
        Files.write(profile.toPath(), "{\"normalAppBaseVersion\":\"10.0.2412.01\",\"ietype\":\"ebuilder\"}".getBytes());
        generalUtil.cachePackageProfileInfo(Collections.singletonList(profile), taskId);
        // Registers the form service in the installer cache's service list for this task and app
        // 77.
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "serviceList:" + taskId + ":77", FORM_SERVICE, String.valueOf(taskId));
        EbuilderInstallerContext ctx = new EbuilderInstallerContext();
        ctx.setTaskId(taskId);
        ctx.setServiceName(FORM_SERVICE);
        ctx.setIetype("ebuilder");
        ctx.setImportType(importType);
        ctx.setTenantKey(tenant);
        ctx.setEmployeeId(1L);
        ctx.setOldAppId(oldAppId);
        // The old ids come from the export, and the new ones are fixed at 77.
        ctx.setNewAppId(77L);
        ctx.setOldExportId(String.valueOf(oldAppId));
        ctx.setNewExportId("77");
        ctx.setTheSameTeam(false);
        ctx.setSendModules(Collections.singletonList(FORM_SERVICE));
        ctx.setDataMap(dataMap);
        AsyncBean<EbuilderInstallerContext> bean = new AsyncBean<>();
        bean.setQueue("Public-ebuilder-EbuildInstallerQueue0");
        bean.setTenantKey(tenant);
        bean.setEmployeeId("1");
        bean.setMessage(ctx);
        // send returns without waiting for the import, which runs on the queue's consumer; hence
        // the polling below.
        asyncClient.send(bean);
        // First waits up to about 30 seconds for any result at the centre.
        for (int i = 0; i < 150 && center.result(taskId) == null; i++) {
            Thread.sleep(200);
        }
        // Then it waits as long again for the post-import step, but only while the result is
        // success. A failed import returns at once. Either way the last result is returned, which
        // may be null.
        for (int i = 0; i < 150 && center.result(taskId) != null && center.postProcessed(taskId, FORM_SERVICE) == null
                && "success".equals(((EbuilderInstallerStatus) center.result(taskId)).getStatus()); i++) {
            Thread.sleep(200);
        }
        return (EbuilderInstallerStatus) center.result(taskId);
    }

    @Test
    void anAppWithTwoFormsExportedAndImportedIntoAnotherTenantHasItsFormsFieldsAndRowsThereAndASecondImportUpdatesThem() throws Exception {
        // Paid mode is set for the whole test and reset in finally, so later tests start with it
        // off.
        purchaseUtil.setPaid(true);
        String other = TENANT + "b";
        try {
            long appId = appWithTwoForms();
            TenantContext.setCurrentTenantKey(TENANT);
            PackingParam param = new PackingParam();
            param.setAppId(String.valueOf(appId));
            // The config limits packing to this app's ebdf_obj ids, given as a JSON array of
            // strings.
            param.setConfig("{\"table\":{\"ebdf_obj\":" + JSON.toJSONString(jdbc.queryForList("select id from ebdf_obj where app_id = ?", String.class, appId)) + "}}");
            String taskId = packingRpcService.packing(param).getData();
            String dataMap = exportedFormPart(taskId);
            // The context is cleared once the export has been read, since the import runs for the
            // other tenant.
            TenantContext.clear();
            // the links the export found: the buttons' actions open pages of app 9 (PageRest), which goes along as their root
            @SuppressWarnings("unchecked")
            List<IeLinkIdDTO> links = (List<IeLinkIdDTO>) baseCache.get("ebuilder-packing", "refIdData:" + taskId + ":" + FORM_SERVICE);
            // Both button actions, one per form, must be among the links with root 9. The whole
            // list is the failure message.
            assertEquals(2, links.stream().filter(link -> "ebdf_button_action".equals(link.getTableName())
                    && "9".equals(link.getIeSpecialLinks().get(0).getRootId())).count(), String.valueOf(links));

            EbuilderInstallerStatus status = imported(IdGenerator.generate(), "insert", appId, dataMap, other);
            assertNotNull(status);
            assertEquals("success", status.getStatus(), status.getExceptionMessage());
            // Ordered by name, Items sorts before Orders, so index 0 is the Items form.
            List<Map<String, Object>> objs = jdbc.queryForList("select * from ebdf_obj where tenant_key = ? order by name", other);
            assertEquals(2, objs.size(), objs.toString());
            assertEquals(77L, ((Number) objs.get(0).get("app_id")).longValue());
            Object itemsId = objs.get(0).get("id");
            // A fresh id shows the form was inserted under a new id instead of keeping the
            // source's.
            assertNotEquals(jdbc.queryForObject("select id from ebdf_obj where tenant_key = ? and name = 'Items'", Long.class, TENANT), itemsId);
            // Exactly one field, one list and one button must follow the form, re-pointed at its
            // new object id.
            for (String table : new String[] {"ebdf_field", "ebdf_list", "ebdf_button"}) {
                assertEquals(1, jdbc.queryForList("select * from " + table + " where tenant_key = ? and obj_id = ?", other, itemsId).size(), table);
            }
            assertEquals(1, jdbc.queryForList("select * from ebdf_permission where tenant_key = ? and belong_id = ?", other, itemsId).size());
            Map<String, Object> row = jdbc.queryForMap("select * from ebdf_data where tenant_key = ? and obj_id = ?", other, itemsId);
            assertEquals("Items one", row.get("field_1"));
            // The engine's detail value must hang off the new ebdf_field row, joined through
            // field_id.
            assertEquals("Items one", jdbc.queryForObject("select d.content from form_data_detail d join ebdf_field f on f.id = d.field_id"
                    + " where d.form_data_id = ? and f.obj_id = ?", String.class, row.get("form_data_id"), itemsId));
            // The engine row itself must now belong to the target tenant.
            assertEquals(other, jdbc.queryForObject("select tenant_key from formdata where id = ?", String.class, row.get("form_data_id")));
            // the physical form's row: in its table under the new data id, named so in ebdf_physical_data
            String table = (String) objs.get(0).get("table_name");
            // The imported physical table is read under the new data id and the target tenant.
            assertEquals("Items one", jdbc.queryForObject("select title from " + table + " where id = ? and tenant_key = ?", String.class, row.get("form_data_id"), other));
            assertEquals(row.get("form_data_id"), jdbc.queryForObject("select form_table_id from ebdf_physical_data where obj_id = ?", Long.class, itemsId));

            // These local edits to the name and the value must be overwritten from the package by
            // an update import. The ids must stay the same and no rows be added, leaving two data
            // rows in all.
            jdbc.update("update ebdf_obj set name = 'changed' where id = ?", itemsId);
            jdbc.update("update ebdf_data set field_1 = 'changed' where id = ?", row.get("id"));
            status = imported(IdGenerator.generate(), "update", appId, dataMap, other);
            assertEquals("success", status.getStatus(), status.getExceptionMessage());
            objs = jdbc.queryForList("select * from ebdf_obj where tenant_key = ? order by name", other);
            assertEquals(2, objs.size(), objs.toString());
            assertEquals(itemsId, objs.get(0).get("id"));
            assertEquals("Items", objs.get(0).get("name"));
            assertEquals("Items one", jdbc.queryForObject("select field_1 from ebdf_data where id = ?", String.class, row.get("id")));
            assertEquals(2, jdbc.queryForList("select * from ebdf_data where tenant_key = ?", other).size());
        } finally {
            // Drops the physical tables appWithTwoForms created, found through the source tenant's
            // physical objects.
            jdbc.queryForList("select table_name from ebdf_obj where tenant_key = ? and table_type = 'physical'", String.class, TENANT)
                    .forEach(table -> jdbc.execute("drop table if exists " + table));
            purchaseUtil.setPaid(false);
        }
    }

    /**
     * The post-import step that the centre sends the form service once it has imported (EbCommonFormPostHandleServiceImpl):
     * the imported list, which has no members, may be viewed by everyone.
     */
    @Test
    void anImportedListWithoutMembersMayBeViewedByEveryoneAfterThePostImportStep() throws Exception {
        purchaseUtil.setPaid(true);
        String tenant = TENANT + "c";
        // The package has one object 11 in app 5 and a list 12 of it, with no ebdf_list_permission
        // rows of its own.
        String data = "{\"ebdf_obj\":[{\"id\":11,\"app_id\":5,\"name\":\"Orders\",\"tenant_key\":\"t\",\"delete_type\":0}],"
                + "\"ebdf_list\":[{\"id\":12,\"obj_id\":11,\"name\":\"All\",\"tenant_key\":\"t\",\"delete_type\":0}]}";
        try {
            EbuilderInstallerStatus status = imported(IdGenerator.generate(), "insert", 5, data, tenant);
            assertEquals("success", status.getStatus(), status.getExceptionMessage());
            // After the post-import step, the target tenant's one live list permission must have
            // org_type all; queryForObject fails on none or several.
            assertEquals("all", jdbc.queryForObject("select p.org_type from ebdf_list_permission p join ebdf_list l on l.id = p.list_id"
                    + " where l.tenant_key = ? and p.delete_type = 0", String.class, tenant));
        } finally {
            purchaseUtil.setPaid(false);
        }
    }

    @Test
    void anImportedListsColumnLinksAndSmartAnalysisTakeTheNewAppAndPage() {
        long list = IdGenerator.generate();
        // grid_show_column links a column to app 5 as a number. smart_analyse_json names app 5 and
        // page 6 as strings.
        jdbc.update("insert into ebdf_list (id, tenant_key, grid_show_column, smart_analyse_json, delete_type) values (?, ?, ?, ?, 0)", list,
                TENANT, "{\"field\":[{\"linkUrl\":{\"page\":{\"appid\":5}}}]}", "{\"appId\":\"5\",\"pageId\":\"6\"}");
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = new HashMap<>();
        // serverIdMap maps service name, then table, then old id to new id. Here list 1 maps to
        // the inserted list, app 5 to 55 and page 6 to 66.
        serverIdMap.put(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName(), new HashMap<>(Map.of("ebdf_list", new HashMap<>(Map.of(1L, list)))));
        serverIdMap.put(EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName(), new HashMap<>(Map.of(
                "ebda_app", new HashMap<>(Map.of(5L, 55L)), "ebdp_page", new HashMap<>(Map.of(6L, 66L)))));
        PostProcessContext context = new PostProcessContext();
        context.setServerIdMap(serverIdMap);
        context.setTenantKey(TENANT);

        postHandleService.postHandle(context);

        Map<String, Object> row = jdbc.queryForMap("select grid_show_column, smart_analyse_json from ebdf_list where id = ?", list);
        // Both texts must come back with the new ids written as strings; for example, appid 5
        // becomes "55".
        assertTrue(String.valueOf(row.get("grid_show_column")).contains("\"appid\":\"55\""), row.toString());
        assertTrue(String.valueOf(row.get("smart_analyse_json")).contains("\"pageId\":\"66\""), row.toString());
        assertTrue(String.valueOf(row.get("smart_analyse_json")).contains("\"appId\":\"55\""), row.toString());
    }

    /** The post-import step gives an imported form's workflow permission the form's one live workflow, past a deleted link. */
    @Test
    void thePostImportStepGivesAFormsWorkflowPermissionItsOneLiveWorkflowPastADeletedLink() {
        long objId = Long.parseLong(MadeForms.make(formUtil, jdbc, TENANT, IdGenerator.generate(), IdGenerator.generate(), "Approvals"));
        Long formId = jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, objId);
        long workflowId = IdGenerator.generate(), deletedId = IdGenerator.generate(), permissionId = IdGenerator.generate();
        // Two workflow links point at the form: one live and one deleted (delete_type 1). Each
        // uses its own id as its workflow id.
        jdbc.update("insert into ebdf_app_ref_workflow (id, workflowid, relatekey, delete_type, tenant_key) values (?, ?, ?, 0, ?), (?, ?, ?, 1, ?)",
                workflowId, workflowId, formId, TENANT, deletedId, deletedId, formId, TENANT);
        // The workflow permission starts with no ref_id.
        jdbc.update("insert into ebdf_permission (id, belong, belong_id, tenant_key, delete_type) values (?, 'workflow', ?, ?, 0)", permissionId, objId, TENANT);
        PostProcessContext context = new PostProcessContext();
        // Only the object's id mapping is given; the step reaches the permission through the
        // object it maps to.
        context.setServerIdMap(new HashMap<>(Map.of(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName(),
                new HashMap<>(Map.of("ebdf_obj", new HashMap<>(Map.of(1L, objId)))))));
        context.setTenantKey(TENANT);

        postHandleService.postHandle(context);

        // ref_id must be the live workflow's id, never the deleted one's.
        assertEquals(workflowId, jdbc.queryForObject("select ref_id from ebdf_permission where id = ?", Long.class, permissionId));
    }

    @Test
    void anImportedCodeBlocksSourceWrittenWithoutSpacesAroundTheEqualsTakesTheNewViewId() {
        Map<String, Object> block = new HashMap<>();
        block.put("view_id", 99L);
        // The view id sits quoted right against == with no spaces around it.
        block.put("view_code", "if ('12'==props.match) { show(); }");
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
        dataMap.put("ebdf_codeblock", new ArrayList<>(Collections.singletonList(block)));
        EbPreMainInstallerServiceContext context = new EbPreMainInstallerServiceContext();
        context.setDataMap(dataMap);
        context.setIdMap(new HashMap<>());
        // The id map is empty, so nothing maps 12 to 99. The rewrite must come from the block's
        // own view_id.
        codeInstaller.preHandleInstallCode(context);
        assertEquals("if ('99'==props.match) { show(); }", block.get("view_code"));
    }

    /** The import encrypts the values of an encrypted field of a form's sub-table too. */
    @Test
    void anImportedSubTablesEncryptedFieldKeepsItsValuesEncrypted() {
        String tenant = TENANT + "e";
        // The encryption config is for item 22 of the EBUILDER module on FORM_DATA_DETAILS, with
        // the same item and data type. It is saved for the target tenant only.
        EncryptFieldConfig config = new EncryptFieldConfig();
        config.setMouldCode("EBUILDER");
        config.setItemCode("22");
        config.setDataType("22");
        config.setIsEncrypt(true);
        config.setTableName("FORM_DATA_DETAILS");
        dataSecurity.saveEncryptFieldConfigs(new ArrayList<>(List.of(config)), tenant);
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
        // The data forms a chain: form 21 of object 11, sub-form 23 of form 21, field 22 in that
        // sub-form, and one detail value 12 of field 22.
        dataMap.put("form", List.of(Map.of("id", 21L, "target_id", 11L)));
        dataMap.put("sub_form", List.of(Map.of("id", 23L, "form_id", 21L)));
        dataMap.put("form_field", List.of(Map.of("id", 22L, "form_id", 21L, "sub_form_id", 23L, "data_key", "amount")));
        dataMap.put("formdata_detail", List.of(Map.of("field_id", 22L, "content", "12")));
        // Only formdata_detail is named for encryption. The id map sends object 1 to 11, the
        // object that form 21 targets.
        EbCommonEbuilderFormPhysicalTableUtils.saveAndEncryptFields(dataMap, List.of("formdata_detail"),
                Map.of("ebdf_obj", Map.of(1L, 11L)), 1L, tenant);
        // The content is changed in place inside dataMap, so an unchanged 12 would mean it was
        // left plain.
        assertNotEquals("12", dataMap.get("formdata_detail").get(0).get("content"));
    }

    /** The import centre's pre-check of a package with forms: past the licensed form count (none here) it is refused. */
    @Test
    void theImportPreCheckRefusesAPackageWithFormsPastTheLicensedFormCount() {
        long taskId = IdGenerator.generate();
        // One ebdf_obj row is enough to pass the count. The pre-check reads this list from the
        // installer cache under a key built from the task and service.
        Map<String, List<Map<String, Object>>> data = new HashMap<>(Map.of("ebdf_obj", List.of(Map.of("id", 1L))));
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "_module_pre_check_dataMapList_" + taskId + "_" + FORM_SERVICE,
                new ArrayList<>(List.of(data)), String.valueOf(taskId));
        ImportPreCheckRpcDto check = new ImportPreCheckRpcDto();
        check.setTaskId(taskId);
        check.setOperatorId(1L);
        check.setTenantKey(TENANT);

        // isIThrow being true marks the refusal, and the message gives its reason.
        ImportPreCheckResultRpcDto result = importPreCheck.importPreModuleCustomBlock(check).getData();
        assertTrue(result.isIThrow());
        assertTrue(result.getMsg().contains("表单数已超过购买的数量"), result.getMsg());
    }
}

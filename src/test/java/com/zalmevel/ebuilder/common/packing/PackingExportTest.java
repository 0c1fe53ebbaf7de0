/*
 * Drives the app export job end to end against a Spring Boot context. Each test seeds a page, a
 * layout and two layout components straight into the database, starts a packing task through
 * PackingRpcService, then polls ebuilder_packing_status until the task's row appears. A successful
 * task is checked by downloading its stored file and unzipping it into a map of entry name to
 * text, and the links that component handlers collected are read back from BaseCache.
 * PurchaseUtil's paid flag decides whether tables are exported, and an after-each hook resets it
 * to unpaid. The last test checks that a packing context is read back as the subtype its JSON flag
 * names.
 */
package com.zalmevel.ebuilder.common.packing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.utils.PurchaseUtil;
import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPackingBaseContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingDaoContext;
import com.zalmevel.ebuilder.common.packing.interaction.rpc.PackingRpcService;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.teams.security.context.TenantContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The app export (packing) job: task through the packing queue, services, designer hook and the component export-import handlers, to a file.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class PackingExportTest {

    @Autowired
    private PackingRpcService packingRpcService;
    @Autowired
    private PurchaseUtil purchaseUtil;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private FileDownloadService fileDownloadService;
    @Autowired
    private ObjectMapper objectMapper;

    @AfterEach
    void unpaid() {
        // Resets the paid flag after each test, so a test that set it true does not leave later
        // tests running as a paying tenant.
        purchaseUtil.setPaid(false);
    }

    /** An app with a page whose layout holds two components, the first opening a page of the other app. */
    private long appWithComponents(long otherApp) {
        // Fresh ids from IdGenerator keep the rows of different tests and runs apart, so an app's
        // export picks up only its own page, layout and components.
        long appId = IdGenerator.generate();
        long pageId = IdGenerator.generate();
        long layoutId = IdGenerator.generate();
        // Every inserted row carries the current tenant key, so the export, reading within that
        // tenant, finds them.
        String tenant = TenantContext.getCurrentTenantKey();
        jdbc.update("INSERT INTO ebdp_page (id, appid, name, tenant_key, delete_type) VALUES (?, ?, 'Home', ?, 0)", pageId, appId, tenant);
        jdbc.update("INSERT INTO ebdd_page_layout (id, page_id, tenant_key, delete_type) VALUES (?, ?, ?, 0)", layoutId, pageId, tenant);
        // The Bar component's config nests an event whose page points at otherApp with pageId "9".
        // Its id is "c" plus the app id, so tests can find it both in the exported file and among
        // the cached links.
        jdbc.update("INSERT INTO ebdd_layout_component (id, type, layout_id, config, tenant_key, delete_type) VALUES (?, 'Bar', ?, ?, ?, 0)",
                "c" + appId, layoutId, "{\"eventGroup\":[[[{\"page\":{\"appid\":\"" + otherApp + "\",\"pageId\":\"9\"}}]]]}", tenant);
        // The Tree component has an empty config and so carries no link, yet it must still appear
        // in the exported table.
        jdbc.update("INSERT INTO ebdd_layout_component (id, type, layout_id, config, tenant_key, delete_type) VALUES (?, 'Tree', ?, '{}', ?, 0)",
                "t" + appId, layoutId, tenant);
        return appId;
    }

    private Map<String, Object> waitForStatus(String taskId) throws InterruptedException {
        // Polls up to 150 times at 200 ms, about 30 seconds in all, because packing runs
        // asynchronously after packing() returns the task id. The first row for the ebuilder
        // service is taken as the result.
        for (int i = 0; i < 150; i++) {
            List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM ebuilder_packing_status WHERE task_id = ? AND service_name = 'ebuilder'", taskId);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(200);
        }
        // fail throws, so the return after it is never reached.
        fail("no packing status for task " + taskId);
        return null;
    }

    private Map<String, String> unzip(Long fileId) throws Exception {
        Map<String, String> entries = new HashMap<>();
        // Downloads the whole file into memory and reads each zip entry in full as UTF-8 text; if
        // two entries share a name, only the last is kept.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fileDownloadService.downloadFile(fileId).getData()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    void exportOfAnAppPacksItsRowsAndTheLinksItsComponentsOpen() throws Exception {
        // The tenant is marked as paying, so the export configs apply and the component table is
        // written.
        purchaseUtil.setPaid(true);
        long appId = appWithComponents(777L);
        PackingParam param = new PackingParam();
        param.setAppId(String.valueOf(appId));
        // The result data is the task id, used both to poll the status and to build the cache key
        // of the collected links.
        WeaResult<String> result = packingRpcService.packing(param);
        Map<String, Object> status = waitForStatus(result.getData());

        assertEquals("success", status.get("status"));
        // file_id comes back as whatever type the driver maps the column to, so it is passed
        // through String to reach a Long.
        Map<String, String> files = unzip(Long.valueOf(String.valueOf(status.get("file_id"))));
        // Table rows land in an entry named after the table plus "-1.json"; if that entry is
        // missing, the failure message lists the entry names that were written.
        String components = files.get("ebdd_layout_component-1.json");
        assertNotNull(components, files.keySet().toString());
        assertTrue(components.contains("c" + appId) && components.contains("t" + appId));
        // the Bar handler found the page of app 777 its event opens
        @SuppressWarnings("unchecked")
        List<IeLinkIdDTO> links = (List<IeLinkIdDTO>) baseCache.get("ebuilder-packing", "refIdData:" + result.getData() + ":ebuilder");
        assertEquals(1, links.size());
        assertEquals("c" + appId, links.get(0).getId());
    }

    @Test
    void unpaidTenantExportsNoTable() throws Exception {
        // No setPaid(true) here, so the tenant runs as unpaid, the state the after-each hook
        // leaves.
        long appId = appWithComponents(778L);
        PackingParam param = new PackingParam();
        param.setAppId(String.valueOf(appId));
        Map<String, Object> status = waitForStatus(packingRpcService.packing(param).getData());

        // with no export config left the task ends early: success, and no file at all
        assertEquals("success", status.get("status"));
        // A file may or may not be written; if one is, the component table must not be in it.
        if (status.get("file_id") != null) {
            Map<String, String> files = unzip(Long.valueOf(String.valueOf(status.get("file_id"))));
            assertFalse(files.containsKey("ebdd_layout_component-1.json"), files.keySet().toString());
        }
    }

    @Test
    void exportWhoseTableQueryFailsEndsFailedWithTheQueryError() throws Exception {
        purchaseUtil.setPaid(true);
        long appId = appWithComponents(779L);
        // the shipped component config made to fail for this test (put back after it)
        String where = jdbc.queryForObject("SELECT where_condition FROM ebuilder_ie_export_config WHERE id = 900000104", String.class);
        // A condition naming a missing column makes the table query fail while keeping the $appid$
        // placeholder.
        jdbc.update("UPDATE ebuilder_ie_export_config SET where_condition = 'no_such_column in ($appid$)' WHERE id = 900000104");
        PackingParam param = new PackingParam();
        param.setAppId(String.valueOf(appId));
        Map<String, Object> status;
        try {
            status = waitForStatus(packingRpcService.packing(param).getData());
        } finally {
            jdbc.update("UPDATE ebuilder_ie_export_config SET where_condition = ? WHERE id = 900000104", where);
        }

        // A failing table query marks the status row "fail" and records the database error text in
        // exception_message.
        assertEquals("fail", status.get("status"));
        assertTrue(String.valueOf(status.get("exception_message")).contains("no_such_column"), String.valueOf(status.get("exception_message")));
    }

    /** A hook's context sent as its base type is read back as the hook's own context, named by its subClassFlag. */
    @Test
    void aPackingContextIsReadAsTheSubtypeItsFlagNames() throws Exception {
        // subClassFlag "pre_dao_handle" selects EbPrePackingDaoContext; the cast below would throw
        // ClassCastException if a plain base context were built instead.
        EbPackingBaseContext context = objectMapper.readValue("{\"subClassFlag\":\"pre_dao_handle\",\"taskId\":5,\"tableName\":\"t1\"}",
                EbPackingBaseContext.class);

        assertEquals("t1", ((EbPrePackingDaoContext) context).getTableName());
        assertEquals(5L, context.getTaskId());
    }
}

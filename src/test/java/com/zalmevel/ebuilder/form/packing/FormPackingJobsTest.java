/*
 * Tests the form service's export (packing) path in three ways: MockMvc requests to the packing
 * routes, direct calls to the pre-check service bean, and a call to the physical-table utility
 * with a hand-built context. Each test makes its forms with MadeForms under a tenant key unique to
 * the run. It then edits ebdf_obj and related tables through JdbcTemplate or FormEngineStore to
 * set up its case. The pre-check test sets the UserContext user before calling the service and
 * clears it at the end.
 */
package com.zalmevel.ebuilder.form.packing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckRequest;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckResult;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.packing.dubbo.EbuilderFormPackingPreCheckServiceImpl;
import com.zalmevel.teams.security.context.UserContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The form service's part of an app export (form/packing): EbuilderPackingController's routes, the packing
 * pre-check's data-integrity rule (EbformPackingDao).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormPackingJobsTest {

    /**
     * The time-based suffix keeps this run's rows apart from earlier runs that share the database;
     * every request and every inserted row carries this key.
     */
    private static final String TENANT = "fpk" + System.currentTimeMillis();

    private static final String PACKING = "/api/ebuilder/form/packing/";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private EbuilderFormPackingPreCheckServiceImpl preCheck;
    @Autowired
    private FormEngineStore store;

    /**
     * Adds what every packing route call here needs: the cid parameter (a form's obj id), the
     * tenant and user headers, and a JSON content type.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request, String cid) {
        return request.param("cid", cid).header("x-tenant-key", TENANT).header("x-user-id", "1")
                .contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Returns the new form's ebdf_obj id as a string; System.nanoTime() gives each call a fresh
     * number.
     */
    private String form(long appId, String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), name);
    }

    @Test
    void theExportScopeOfTwoFormsNamesTheirFormsAndDataAndAnEmptyIdListIsRefused() throws Exception {
        String first = form(2401, "Orders");
        String second = form(2401, "Items");
        // Ordering by id fixes the list order, which the expected condition string below relies
        // on.
        List<Long> formIds = jdbc.queryForList("select form_id from ebdf_obj where id in (?, ?) order by id", Long.class, first, second);
        // With form ids 10 and 11, for example, the formdata condition is "form_id in (10,11)";
        // the ebdf_data condition lists the obj ids and keeps the $formdata.id$ placeholder as
        // literal text.
        mvc.perform(as(post(PACKING + "getWhereCondition"), first).param("appId", "2401").param("objIds", first + "," + second))
                .andExpect(jsonPath("$.data.formdata").value("form_id in (" + formIds.get(0) + "," + formIds.get(1) + ")"))
                .andExpect(jsonPath("$.data.ebdf_data").value("obj_id in (" + first + "," + second + ") and form_data_id in $formdata.id$ "));
        // The ids go in the JSON body as one comma-joined string, not as an array.
        mvc.perform(as(post(PACKING + "getAttachmentSize"), first).content("{\"ids\":\"" + first + "," + second + "\"}"))
                .andExpect(jsonPath("$.data.maxSize").value("209715200"));
        // An empty ids string is refused with a msg text rather than answered with an empty
        // result.
        mvc.perform(as(post(PACKING + "getAttachmentSize"), first).content("{\"ids\":\"\"}"))
                .andExpect(jsonPath("$.msg").value("入参ids不能为空！"));
    }

    @Test
    void aPhysicalFormWithRowsMissingFromEbdfPhysicalDataIsNotExported() {
        long objId = Long.parseLong(form(2402, "Stock"));
        String table = "ebt_pk_" + objId;
        // The physical table holds two rows, ids 1 and 2.
        jdbc.execute("create table " + table + " (id bigint primary key)");
        jdbc.update("insert into " + table + " (id) values (1), (2)");
        jdbc.update("update ebdf_obj set table_type = 'physical', table_name = ? where id = ?", table, objId);
        // Only one ebdf_physical_data row is recorded for a table holding two rows, which is the
        // gap the pre-check must report.
        jdbc.update("insert into ebdf_physical_data (id, obj_id, form_table_id, tenant_key, delete_type) values (?, ?, 1, ?, 0)",
                objId, objId, TENANT);
        // The pre-check reads the current user, so the user is set here with this run's tenant
        // before the call.
        UserContext.setCurrentUser(UserContext.newUser(1L, TENANT, "admin"), true);
        ModulePackingPreCheckRequest request = new ModulePackingPreCheckRequest();
        // otherProperties is keyed by the app id as a string; the config JSON names the form to
        // check under table.ebdf_obj.
        request.setOtherProperties(Collections.singletonMap("2402",
                Map.of("config", "{\"table\":{\"ebdf_obj\":[\"" + objId + "\"]}}")));

        ModulePackingPreCheckResult result = preCheck.packingPreModuleCustomCheck(request).getData();
        // The failing message must name ebdf_physical_data; the assertion's second argument prints
        // the message if it does not.
        assertFalse(result.getCheckResult());
        assertTrue(result.getCheckMessage().contains("ebdf_physical_data"), result.getCheckMessage());

        // The second row uses id objId + 1 so its key differs from the first; with two rows
        // recorded, the same request now passes.
        jdbc.update("insert into ebdf_physical_data (id, obj_id, form_table_id, tenant_key, delete_type) values (?, ?, 2, ?, 0)",
                objId + 1, objId, TENANT);
        assertTrue(preCheck.packingPreModuleCustomCheck(request).getData().getCheckResult());
        // Cleanup runs after the assertions, so it is reached only when all of them pass.
        jdbc.execute("drop table " + table);
        UserContext.clear();
    }

    @Test
    void theExportOfAFormWithSeveralTablesLeavesOutItsDeletedTables() {
        long objId = Long.parseLong(form(2403, "Ledger"));
        long formId = jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, objId);
        // enable_multi_physical_table = 1 marks the form as having several physical tables, the
        // case under test.
        jdbc.update("update ebdf_obj set table_type = 'physical', table_name = ?, enable_multi_physical_table = 1 where id = ?",
                "ebt_pk_" + objId, objId);
        // One table is made with delete type 0 and one with delete type 1; only the _0 table is
        // expected in the export.
        for (int deleteType : new int[] {0, 1}) {
            FormTable table = new FormTable();
            table.setId(System.nanoTime());
            table.setForm(new Form(formId));
            table.setTableName("ebt_pk_" + objId + "_" + deleteType);
            table.setDeleteType(deleteType);
            // The tables are stored through FormEngineStore and tied to the form by its form_id,
            // not its obj id.
            store.put(table);
        }
        // Only the tenant key and employee id are set on the context; its three constructor
        // arguments are null.
        EbPrePackingServiceContext context = new EbPrePackingServiceContext(null, null, null);
        context.setTenantKey(TENANT);
        context.setEmployeeId(1L);
        List<ExportConfig> configs = new ArrayList<>();
        // The call appends ExportConfig entries to configs in place for app 2403 and the one obj
        // id.
        EbCommonEbuilderFormPhysicalTableUtils.addPhysicalTable(configs, 2403L, List.of(String.valueOf(objId)), context);
        List<String> tables = configs.stream().map(ExportConfig::getTableName).collect(java.util.stream.Collectors.toList());
        assertTrue(tables.contains("ebt_pk_" + objId + "_0"), tables.toString());
        assertFalse(tables.contains("ebt_pk_" + objId + "_1"), tables.toString());
    }
}

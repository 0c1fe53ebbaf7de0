/*
 * Integration tests that post form-engine system calls to
 * /api/ebuilder/form/engine/{bean}/{method} and check the JSON answer and the ebdf_obj row. form()
 * makes a form through MadeForms and returns its object id and form id as a pair; call() sends the
 * first as cid and param() puts the second into the argument object together with a customParam.
 * Some tests write rows straight into ebdf_field or ebdf_obj_tpa_dt_config before calling, and the
 * physical-table test must first convert a form and poll until the conversion reports 100.
 */
package com.zalmevel.ebuilder.form.engine;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The form engine's calls of the form service's table reclamation, layout reset and system config overrides, through the
 * engine's stand-in route: the checks before a form's table is reclaimed (at most 100 main fields on the shared table)
 * and the reset after it; the system-field components of a layout rewritten; the release of system permissions and the
 * system types for a back-end and a front-end call. The forms are made as MadeForms makes them (behind the licence).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormEngineSystemJobsTest {

    /**
     * A tenant per run keeps rows that earlier runs left behind out of this run's field counts.
     */
    private static final String TENANT = "fes" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Every request carries this tenant, user id 1 and a JSON content type.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A new form: its object id and its form id. */
    private long[] form(String name) {
        // The pair is {object id, form id}: index 0 is used as cid and index 1 as formId.
        long objId = Long.parseLong(MadeForms.make(formUtil, jdbc, TENANT, 5501, System.nanoTime(), name));
        return new long[] {objId, jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, objId)};
    }

    private ResultActions call(String bean, String method, long[] form, String args) throws Exception {
        return mvc.perform(as(post("/api/ebuilder/form/engine/" + bean + "/" + method)).param("cid", String.valueOf(form[0])).content(args));
    }

    private String param(long[] form, String customParam) {
        // Builds a one-element argument array; customParam is spliced in as raw JSON, so "{}" or
        // an object with terminal must be passed.
        return "[{\"formId\":\"" + form[1] + "\",\"customParam\":" + customParam + "}]";
    }

    @Test
    void aFormsTableIsReclaimedOnlyWithFewerThan100MainFields() throws Exception {
        long[] small = form("Notes");
        long[] big = form("Survey");
        // Writes 100 live fields straight into the big form so it stands at the limit; the small
        // form gets none.
        for (int i = 0; i < 100; i++) {
            jdbc.update("insert into ebdf_field (id, obj_id, form_id, show_name, tenant_key, delete_type) values (?, ?, ?, ?, ?, 0)",
                    System.nanoTime(), big[0], big[1], "Q" + i, TENANT);
        }
        String bean = "ebuilderform_FormRecyclingBaseService";
        // Before reclamation the check must pass for the small form and fail for the big one with
        // the limit message; after reclamation of the small form the check passes and its
        // table_type reads as blank.
        call(bean, "notifyBeforeTableReclamation", small, "[{\"formId\":\"" + small[1] + "\"}]")
                .andExpect(jsonPath("$.data.checkResult").value(true));
        call(bean, "notifyBeforeTableReclamation", big, "[{\"formId\":\"" + big[1] + "\"}]")
                .andExpect(jsonPath("$.data.checkResult").value(false))
                .andExpect(jsonPath("$.data.checkMsg").value("共享表字段不能超过100个"));
        call(bean, "notifyAfterTableReclamation", small, "[{\"formId\":\"" + small[1] + "\"}]")
                .andExpect(jsonPath("$.data.checkResult").value(true));
        Assertions.assertEquals("", jdbc.queryForObject("select table_type from ebdf_obj where id = ?", String.class, small[0]));
    }

    @Test
    void aLayoutsSystemFieldComponentIsRewrittenAndTheOthersKept() throws Exception {
        // Three components: a ModuleField on createTime, a system field, must become
        // SysFieldCreateTime with a date-time format and fieldId createTime, while the ModuleField
        // on Phone and the Text keep their type and values; the answer gives each component's
        // settings under config rather than configMap.
        call("ebuilderformFormEngineExtendService", "resetPageLayout", form("Visits"), "[{\"pageLayout\":{\"comps\":["
                + "{\"id\":\"c1\",\"type\":\"ModuleField\",\"configMap\":{\"valueKey\":\"createTime\"}},"
                + "{\"id\":\"c2\",\"type\":\"ModuleField\",\"configMap\":{\"valueKey\":\"Phone\"}},"
                + "{\"id\":\"c3\",\"type\":\"Text\",\"configMap\":{\"valueKey\":\"name\"}}]}}]")
                .andExpect(jsonPath("$.data.comps[*].type").value(Matchers.contains("SysFieldCreateTime", "ModuleField", "Text")))
                .andExpect(jsonPath("$.data.comps[0].config.format").value("yyyy-MM-dd HH:mm:ss"))
                .andExpect(jsonPath("$.data.comps[0].config.fieldId").value("createTime"))
                .andExpect(jsonPath("$.data.comps[1].config").value(Matchers.is(java.util.Map.of("valueKey", "Phone"))))
                .andExpect(jsonPath("$.data.comps[2].config").value(Matchers.is(java.util.Map.of("valueKey", "name"))));
    }

    @Test
    void aFrontEndCallMayReleaseOnlyTheFieldsAllowedToIt() throws Exception {
        long[] form = form("Tickets");
        // Two rows: function 7001 allowed (allow_set 1) and 7002 not; their ids reuse the object
        // id and that id plus one to stay unique.
        jdbc.update("insert into ebdf_obj_tpa_dt_config (id, obj_id, func_id, menu_type, allow_set, tenant_key, delete_type) values"
                + " (?, ?, 7001, 'form', 1, ?, 0), (?, ?, 7002, 'form', 0, ?, 0)", form[0], form[0], TENANT, form[0] + 1, form[0], TENANT);
        String bean = "ebuilderform_FormSystemConfigManageService";
        // Without a terminal the call is a back-end one and releases system permissions; with
        // terminal front it must not, must list only 7001 as releasable, and must report scene
        // front.
        call(bean, "getFormSystemConfig", form, param(form, "{}"))
                .andExpect(jsonPath("$.data.releaseSystemPermissions").value(true));
        call(bean, "getFormSystemConfig", form, param(form, "{\"terminal\":\"front\"}"))
                .andExpect(jsonPath("$.data.releaseSystemPermissions").value(false))
                .andExpect(jsonPath("$.data.releasePermissionFieldList").value(Matchers.contains(7001)))
                .andExpect(jsonPath("$.data.scene").value("front"));
    }

    @Test
    void systemTypesAreOnlyForABackEndCallOnAPhysicalForm() throws Exception {
        long[] shared = form("Orders");
        long[] physical = form("Parcels");
        String url = "/api/bs/ebuilder/form/physicaltable/";
        // The table name ends with the clock mod 100000, e.g. a clock ending 1234567 gives
        // uf_parcels34567; the start answer is not checked.
        mvc.perform(as(get(url + "convertToPhysicalTable")).param("objId", String.valueOf(physical[0]))
                .param("tableName", "uf_parcels" + System.nanoTime() % 100000));
        String progress = "";
        // Polls at most 50 times every 200 ms, about 10 seconds, until the progress answer holds
        // "100"; a conversion that never ends is caught only by the checks below.
        for (int i = 0; i < 50 && !progress.contains("\"100\""); i++) {
            Thread.sleep(200);
            progress = mvc.perform(as(get(url + "getConvertToPhysicalTableProgress")).param("objId", String.valueOf(physical[0])))
                    .andReturn().getResponse().getContentAsString();
        }
        String bean = "ebuilderform_FormSystemConfigManageService";
        // Only a back-end call on the converted form yields sysField true; a front-end call on it
        // and a back-end call on the shared form yield false.
        call(bean, "getSystemTypeConfig", physical, param(physical, "{}")).andExpect(jsonPath("$.data.sysField").value(true));
        call(bean, "getSystemTypeConfig", physical, param(physical, "{\"terminal\":\"front\"}"))
                .andExpect(jsonPath("$.data.sysField").value(false));
        call(bean, "getSystemTypeConfig", shared, param(shared, "{}")).andExpect(jsonPath("$.data.sysField").value(false));
    }
}

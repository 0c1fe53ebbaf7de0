/*
 * Runs the installer's SetSystemConfig, the row delete and save calls, and the ESB, distribution
 * and slow-log records against one shared Spring context, all as employee 7801 of a tenant fresh
 * to this run. Before each test, form() saves the slow-log and execution-limit settings and then
 * forces them on and to zero. It also makes a form with a Colour field and grants rights to the
 * employee and to row creators. settingsBack puts the settings back after each test, so other
 * tests sharing the context see their old values. Helpers build each request's JSON by hand.
 * awaited polls for records that appear only after the request has answered.
 */
package com.zalmevel.ebuilder.form.installer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderDataConfig;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderSlowLogConfig;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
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
 * The rights that the installer gives an imported special app's rows (ebuilderform_EbFormPackingInstallerDubboService.SetSystemConfig,
 * kept in ebdf_data_extend) and the checks of a special form's rows against them when a row is deleted (form/data/deleteData)
 * or saved (ebuilderform_FormCoreService.saveFormData); and the records that saving rows writes: the ESB trigger of an
 * enabled event (ebdf_action_flow_trigger_log), the monitor of a distribution link's save (ebdf_data_monitor) and the slow
 * log (ebdf_slow_log), here with the slow log on and both thresholds at 0 ms, so that every save counts as slow (set on the
 * shared context's settings and put back after each test). Rows are
 * saved by employee 7801 on a form made behind the licence (MadeForms), whose rows' creator may read, edit and delete them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class SpecialAppRightsJobsTest {

    /**
     * The tenant key differs on each run, so rows of earlier runs don't match this run's queries.
     */
    private static final String TENANT = "sar" + System.currentTimeMillis();

    /**
     * The engine path of the save call, made of the bean and then the member.
     */
    private static final String SAVE = "ebuilderform_FormCoreService/saveFormData";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EbuilderSlowLogConfig slowLog;

    @Autowired
    private EbuilderDataConfig dataConfig;

    /**
     * These fields hold the form under test (its ebdf_obj id), its form id and its Colour field's
     * id. form() sets them afresh before each test, and every helper uses them.
     */
    private String objId;

    private String formId;

    private String colour;

    /** The shared context's settings as they were before the test: enable log, slow time, data exec time limit. */
    private boolean enableLog;

    private int slowTime;

    private int execTimeLimit;

    @AfterEach
    void settingsBack() {
        slowLog.setEnableLog(enableLog);
        slowLog.setSlowTime(slowTime);
        dataConfig.setDataExecTimeLimit(execTimeLimit);
    }

    @BeforeEach
    void form() throws Exception {
        // The current values are read before anything changes them; settingsBack relies on these
        // copies, so this order must hold.
        enableLog = slowLog.getEnableLog();
        slowTime = slowLog.getSlowTime();
        execTimeLimit = dataConfig.getDataExecTimeLimit();
        slowLog.setEnableLog(true);
        // With both thresholds at 0, the slow-log test doesn't depend on how fast the database is.
        slowLog.setSlowTime(0);
        dataConfig.setDataExecTimeLimit(0);
        // The form is made under app 7741 because SetSystemConfig and the ESB action below are
        // called for that app.
        objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Stock");
        formId = jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.valueOf(objId));
        jdbc.update("update ebdf_obj set status = 0 where id = ?", Long.valueOf(objId));
        // replace keeps the fixed employee id 7801 usable in every run, while the tenant changes
        // each time.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name) values (7801, ?, 'e7801', 'e7801')", TENANT);
        colour = JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\""
                        + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Colour\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // The employee gets right 1 on the form, and creators get rights 1,2,3 on their own rows.
        // With these, the ordinary checks let the saves and deletes below go through.
        right("employee", "7801", "obj", "1");
        right("creatorRelated", "0", "obj_data_creator", "1,2,3");
    }

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        // Every request names the form as cid, which the license filter asks for, and goes as
        // employee 7801.
        return request.param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", "7801").contentType(MediaType.APPLICATION_JSON);
    }

    private void right(String orgType, String orgId, String codeType, String rightType) throws Exception {
        // Sends a one-item array of rights on the form itself and expects status true.
        mvc.perform(as(post("/api/bs/ebuilder/form/permission/addRight")).param("objId", objId).content("[{\"belong\":\"obj\",\"belongId\":\""
                        + objId + "\",\"orgType\":\"" + orgType + "\",\"orgId\":\"" + orgId + "\",\"codeType\":\"" + codeType
                        + "\",\"rightType\":\"" + rightType + "\"}]"))
                .andExpect(jsonPath("$.status").value(true));
    }

    /** The call of the bean's member through the form engine stand-in's route, the arguments a JSON array. */
    private ResultActions call(String member, String arguments) throws Exception {
        // member is bean/method, for example SAVE.
        return mvc.perform(as(post("/api/ebuilder/form/engine/" + member)).content(arguments));
    }

    /** Saves the row (its id given, else a new one) with the colour: the row's id. */
    private String save(String id, String value) throws Exception {
        // A new row (id null) is saved with rightType 0 and an existing row with rightType 2. For
        // id 9 and value Red, formData holds "id":"9", the form id, and one Colour detail with
        // content Red.
        String row = "[{\"formData\":{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"form\":{\"id\":\"" + formId
                + "\"},\"dataDetails\":[{\"formField\":{\"id\":\"" + colour + "\"},\"content\":\"" + value + "\"}]},\"customParam\":{\"objId\":\""
                + objId + "\",\"rightType\":\"" + (id == null ? "0" : "2") + "\",\"dataStatus\":\"submit\"}}]";
        // data.id is turned into a string with toString. A failed save has no data.id, and
        // JsonPath then throws.
        return JsonPath.read(call(SAVE, row).andReturn().getResponse().getContentAsString(), "$.data.id").toString();
    }

    private String setSystemConfig(String readonly, String edit) throws Exception {
        // The config is a JSON string inside the JSON argument, which is why the quotes are
        // escaped. For rows 5 and 6 it reads
        // {"ebuilder-form":{"auth":{"readonly":[5],"edit":[6]}}} once unescaped.
        return "[{\"appId\":7741,\"configJsonStr\":\"{\\\"ebuilder-form\\\":{\\\"auth\\\":{\\\"readonly\\\":[" + readonly
                + "],\\\"edit\\\":[" + edit + "]}}}\"}]";
    }

    private ResultActions delete(String id) throws Exception {
        // The row id goes as dataId, and the answer carries isSuccess and msg under data.
        return mvc.perform(as(get("/api/ebuilder/form/data/deleteData")).param("objId", objId).param("dataId", id));
    }

    private int deleteType(String id) {
        // The tests expect 0 for a kept row and 1 for a deleted row.
        return jdbc.queryForObject("select delete_type from ebdf_data where id = ?", Integer.class, Long.valueOf(id));
    }

    /** The rows the query finds, waiting up to five seconds for the records written on pool threads. */
    private List<String> awaited(String sql, Object... args) throws InterruptedException {
        // Queries once, then up to 50 more times at 100 ms intervals. The first non-empty result
        // ends the wait even if more records come later. An empty list means nothing appeared
        // within about five seconds.
        List<String> found = jdbc.queryForList(sql, String.class, args);
        for (int i = 0; i < 50 && found.isEmpty(); i++) {
            Thread.sleep(100);
            found = jdbc.queryForList(sql, String.class, args);
        }
        return found;
    }

    @Test
    void theInstallerGivesTheImportedRowsTheirRights() throws Exception {
        String readonly = save(null, "Blue");
        String edit = save(null, "Red");
        call("ebuilderform_EbFormPackingInstallerDubboService/SetSystemConfig", setSystemConfig(readonly, edit))
                .andExpect(jsonPath("$.status").value(true));
        String rights = "select right_type from ebdf_data_extend where data_id = ? and tenant_key = ? and delete_type = 0";
        // Each row has exactly one live right entry: 1 for the readonly row and 1,2 for the edit
        // row.
        assertEquals(List.of("1"), jdbc.queryForList(rights, String.class, Long.valueOf(readonly), TENANT));
        assertEquals(List.of("1,2"), jdbc.queryForList(rights, String.class, Long.valueOf(edit), TENANT));
        // An empty configJsonStr is refused with status false and this message.
        call("ebuilderform_EbFormPackingInstallerDubboService/SetSystemConfig", "[{\"appId\":7741,\"configJsonStr\":\"\"}]")
                .andExpect(jsonPath("$.status").value(false)).andExpect(jsonPath("$.msg").value("configJsonStr can not be empty!"));
    }

    @Test
    void aSpecialFormsRowsWithRightsAreNotDeletedNorChangedAgainstThem() throws Exception {
        String readonly = save(null, "Blue");
        String edit = save(null, "Red");
        String other = save(null, "Green");
        // The rights are set while the form is still ordinary, and only then is the form marked
        // special; the checks below concern a special form's rows.
        call("ebuilderform_EbFormPackingInstallerDubboService/SetSystemConfig", setSystemConfig(readonly, edit));
        jdbc.update("update ebdf_obj set obj_type = 'special' where id = ?", Long.valueOf(objId));
        // Deleting either row that has installer rights is refused with a message naming that row,
        // and the row keeps delete_type 0.
        for (String id : new String[] {readonly, edit}) {
            delete(id).andExpect(jsonPath("$.data.isSuccess").value(false))
                    .andExpect(jsonPath("$.data.msg").value("数据【" + id + "】为专项默认数据，不允许删除"));
            assertEquals(0, deleteType(id));
        }
        // Saving the readonly row fails inside the request. MockMvc rethrows the failure wrapped,
        // so the message is read from its cause.
        Exception refused = assertThrows(Exception.class, () -> save(readonly, "Black"));
        assertEquals("数据【" + readonly + "】为专项默认数据，不允许修改", refused.getCause().getMessage());
        // The edit row may be changed, and its save answers the same id.
        assertEquals(edit, save(edit, "Pink"));
        // A row that has no installer rights is deleted as usual.
        delete(other).andExpect(jsonPath("$.data.isSuccess").value(true));
        assertEquals(1, deleteType(other));
    }

    @Test
    void aRowSavedOnAFormWithAnEnabledEsbEventLeavesItsTriggerRecord() throws Exception {
        // Creates an async ESB action on afterAdd, enabled, for app 7741. Its id is the action_id
        // that the trigger log is keyed by.
        String event = JsonPath.read(call("ebuilderform_EsbDubboService/saveOrUpdateESBAction", "[{\"applicationId\":555,\"appId\":\"7741\","
                        + "\"objId\":\"" + objId + "\",\"triggeringEvent\":[\"afterAdd\"],\"triggerType\":\"async\",\"enableFlag\":true,"
                        + "\"operator\":{\"tenantKey\":\"" + TENANT + "\",\"employeeId\":7801,\"id\":7801}}]")
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        String row = save(null, "Blue");
        // The trigger record appears only after the save has answered, so it is awaited.
        List<String> inputs = awaited("select input_param from ebdf_action_flow_trigger_log where action_id = ? and obj_id = ?",
                Long.valueOf(event), Long.valueOf(objId));
        assertFalse(inputs.isEmpty());
        // The input parameters name both the saved row and the event.
        assertThat(inputs.get(0)).contains(row, "afterAdd");
        // each record (one a context kept in the run) names its row by the system field id (an ebdf_field row of object 0)
        assertThat(jdbc.queryForList("select cast(data_id as char) from ebdf_action_flow_trigger_log where action_id = ?",
                String.class, Long.valueOf(event))).containsOnly(row);
    }

    @Test
    void aLinksRowSaveLeavesItsMonitorRecord() throws Exception {
        String link = JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/distribute/addDistribute"))
                .content("{\"objId\":\"" + objId + "\",\"collectStatus\":\"open\"}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        // A distribution link with collecting open; its second config names Colour as the field
        // that receives the IP address.
        mvc.perform(as(get("/api/bs/ebuilder/form/distribute/updateDistributeSecondConfig")).param("id", link)
                .param("ipAddressUpdateFieldId", colour)).andExpect(jsonPath("$.data").value("更新成功！"));
        // The row arrives through the link as an external distribution (isExtDist 1), with a fresh
        // form_data_id.
        mvc.perform(as(post("/api/ebuilder/form/data/addData")).content("{\"obj_id\":\"" + objId + "\",\"name\":\"n\",\"form_data_id\":\""
                + System.nanoTime() + "\",\"isExtDist\":\"1\",\"distributeId\":\"" + link + "\"}")).andExpect(jsonPath("$.code").value(200));
        List<String> params = awaited("select form_param from ebdf_data_monitor where obj_id = ? and tenant_key = ?", Long.valueOf(objId), TENANT);
        assertEquals(1, params.size());
        assertThat(params.get(0)).contains("\"fieldId\":" + colour, "127.0.0.1");
    }

    @Test
    void aSlowReadOfTheDraftsLeavesItsSlowLogRecord() throws Exception {
        save(null, "Blue");
        // The save's draft-count read is logged, keyed by the form's obj id, and it is the only
        // entry for this form.
        assertEquals(List.of("getDraftDataCount:" + objId), awaited("select sql_text from ebdf_slow_log where business_id = ? and tenant_key = ?",
                objId, TENANT));
    }
}

/*
 * Integration tests of upgrade scripts run by name through the run controller's GET routes, plus a
 * start-up handler and the event bus. Each script test makes a form with MadeForms, seeds
 * old-shape rows straight through JdbcTemplate, runs the script and then reads back the rows it
 * rewrote. Every seeded row and every request uses the one tenant key, and ids are offsets from a
 * System.nanoTime() value so the rows of one test stay distinct. Listener beans are replaced by
 * spies, so the event bus test can verify which listeners received a posted message while their
 * real code still runs.
 */
package com.zalmevel.ebuilder.form.upgrade;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.config.ResetPermissionConfig;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.utils.MD5Utils;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.eventbus.message.FilterEventBusMessage;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;
import com.zalmevel.ebuilder.form.eventbus.listener.data.DataChangeForThirdListener;
import com.zalmevel.ebuilder.form.eventbus.listener.data.DataChangeListener;
import com.zalmevel.ebuilder.form.eventbus.listener.filter.FilterCacheListener;
import com.zalmevel.ebuilder.form.eventbus.listener.filter.FilterIndexListener;
import com.zalmevel.ebuilder.form.eventbus.listener.obj.EB4ESObjListener;
import com.zalmevel.ebuilder.form.eventbus.listener.obj.ObjCacheListener;
import com.zalmevel.ebuilder.form.eventbus.listener.obj.SyncObjForGroupListener;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The form service's upgrade scripts run by name (RunController exeRun, customRun), its start-up job that ends
 * unfinished permission rebuilds, and its event buses handing a posted message to every listener of the module.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormUpgradeJobsTest {

    /**
     * The tenant key is made unique per class load from the millisecond clock. Scripts then only
     * meet the rows this run seeded.
     */
    private static final String TENANT = "fuj" + System.currentTimeMillis();

    /**
     * The route of exeRun. run() names the script through the runnerClassPath parameter.
     */
    private static final String RUN = "/api/ebuilder/form/run/exeRun";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ResetPermissionConfig resetPermissionConfig;

    @Autowired
    private FormLayoutMultipleService formLayoutMultipleService;

    @SpyBean
    private ObjCacheListener objCacheListener;

    @SpyBean
    private EB4ESObjListener eb4EsObjListener;

    @SpyBean
    private SyncObjForGroupListener syncObjForGroupListener;

    @SpyBean
    private FilterCacheListener filterCacheListener;

    @SpyBean
    private FilterIndexListener filterIndexListener;

    @SpyBean
    private DataChangeListener dataChangeListener;

    @SpyBean
    private DataChangeForThirdListener dataChangeForThirdListener;

    private MockHttpServletRequestBuilder run(String cid, String script) {
        // Builds the request only. Each test performs it, and may perform the same builder more
        // than once.
        return get(RUN).param("cid", cid).param("runnerClassPath", script).header("x-tenant-key", TENANT).header("x-user-id", "1");
    }

    @Test
    void anUpgradeScriptAddsItsButtonsToAMadeFormOnceAMinute() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Orders");
        // The first run answers "success" and adds the follow buttons checked below.
        mvc.perform(run(objId, "Run202201200001")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForList("select button_key from ebdf_button where obj_id = ? and delete_type = 0", String.class,
                Long.valueOf(objId))).contains("follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows");
        // A second run of the same script right away is refused with a wait message, so a script
        // runs at most once a minute.
        mvc.perform(run(objId, "Run202201200001"))
                .andExpect(jsonPath("$.msg").value("Run202201200001 already execute,please wait 60s, try again"));
        // An unknown script name is answered with its name echoed back, not with success.
        mvc.perform(run(objId, "Upgrade1")).andExpect(jsonPath("$.msg").value("params: Upgrade1"));
    }

    private Long formIdOf(String objId) {
        // Layouts and workflow links are keyed by the form id held in ebdf_obj, not by the object
        // id that MadeForms returns.
        return jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, Long.valueOf(objId));
    }

    @Test
    void theLayoutScriptMarksEveryLayoutOfAMadeFormSystem() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Layouts");
        // A layout of the form saved through the service with isSys false. Its getId() is read
        // afterwards to find the row the service wrote.
        FormLayoutMultiple layout = new FormLayoutMultiple();
        layout.setForm(new Form(formIdOf(objId)));
        layout.setIsSys(false);
        formLayoutMultipleService.update(layout);
        // The script must turn is_sys to 1 on that layout.
        mvc.perform(run(objId, "Run202407090002")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForObject("select is_sys from form_layout_multiple where id = ?", Integer.class, layout.getId())).isEqualTo(1);
    }

    @Test
    void theWorkflowScriptRunForAFormGivesItsWorkflowPermissionsItsOneWorkflow() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Approvals");
        long workflowId = System.nanoTime(), permissionId = System.nanoTime() + 1;
        // A live link between the workflow and the form's form id.
        jdbc.update("insert into ebdf_app_ref_workflow (id, workflowid, relatekey, delete_type, tenant_key) values (?, ?, ?, 0, ?)",
                System.nanoTime(), workflowId, formIdOf(objId), TENANT);
        // A workflow permission of the object with no ref_id. The script is expected to fill
        // ref_id with the linked workflow.
        jdbc.update("insert into ebdf_permission (id, tenant_key, belong, belong_id, delete_type) values (?, ?, 'workflow', ?, 0)",
                permissionId, TENANT, Long.valueOf(objId));
        // This script has its own path and takes the object id as a parameter, instead of going
        // through exeRun.
        mvc.perform(get("/api/ebuilder/form/run/202404010001Run").param("cid", objId).param("objId", objId)
                .header("x-tenant-key", TENANT).header("x-user-id", "1")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForObject("select ref_id from ebdf_permission where id = ?", Long.class, permissionId)).isEqualTo(workflowId);
    }

    @Test
    void theWorkflowScriptRunForAFormPassesOverItsDeletedWorkflowLinkAndTheWorkflowOfItsDeletedForm() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Approvals");
        // All ids are offsets from one clock value, so they differ from each other. The deleted
        // form's id is Long.MAX_VALUE minus that value, which keeps it far from the others; for
        // example, base 1000 gives Long.MAX_VALUE - 1000.
        long workflowId = System.nanoTime(), deletedWorkflowId = workflowId + 1, deletedFormWorkflowId = workflowId + 2;
        long permissionId = workflowId + 3, deletedFormId = Long.MAX_VALUE - workflowId;
        // A deleted form (delete_type 1) whose target is the same object.
        jdbc.update("insert into form (id, target_id, tenant_key, delete_type) values (?, ?, ?, 1)", deletedFormId, Long.valueOf(objId), TENANT);
        // Three links: a live one to the form, a deleted one to the form, and a live one to the
        // deleted form. Only the first may count, so ref_id must equal workflowId.
        jdbc.update("insert into ebdf_app_ref_workflow (id, workflowid, relatekey, delete_type, tenant_key) values (?, ?, ?, 0, ?),"
                + " (?, ?, ?, 1, ?), (?, ?, ?, 0, ?)", workflowId, workflowId, formIdOf(objId), TENANT, deletedWorkflowId, deletedWorkflowId,
                formIdOf(objId), TENANT, deletedFormWorkflowId, deletedFormWorkflowId, deletedFormId, TENANT);
        jdbc.update("insert into ebdf_permission (id, tenant_key, belong, belong_id, delete_type) values (?, ?, 'workflow', ?, 0)",
                permissionId, TENANT, Long.valueOf(objId));
        mvc.perform(get("/api/ebuilder/form/run/202404010001Run").param("cid", objId).param("objId", objId)
                .header("x-tenant-key", TENANT).header("x-user-id", "1")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForObject("select ref_id from ebdf_permission where id = ?", Long.class, permissionId)).isEqualTo(workflowId);
    }

    @Test
    void theSceneScriptPlacesAButtonsEsbActionBeforeItsSystemAction() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Scenes");
        long sceneId = System.nanoTime(), buttonId = sceneId + 1;
        // The scene names its button through the button_ids string column.
        jdbc.update("insert into ebdf_esb_scene (id, source_id, button_ids, tenant_key, delete_type) values (?, ?, ?, ?, 0)",
                sceneId, Long.valueOf(objId), String.valueOf(buttonId), TENANT);
        // Two actions on the button: system with show_order 5 and esb with show_order 2. The esb
        // action sorts first.
        jdbc.update("insert into ebdf_button_action (id, button_id, action_type, show_order, tenant_key, delete_type) values"
                + " (?, ?, 'system', 5, ?, 0), (?, ?, 'esb', 2, ?, 0)", sceneId + 2, buttonId, TENANT, sceneId + 3, buttonId, TENANT);
        // Ties the esb action to the scene, so the script can find the scene's position on this
        // button.
        jdbc.update("update ebdf_button_action set scene_ids = ? where id = ?", String.valueOf(sceneId), sceneId + 3);
        mvc.perform(run(objId, "Run202206270001")).andExpect(jsonPath("$.data").value("success"));
        // containsExactly requires one position row only, and it must be "before" because the esb
        // action's order 2 comes ahead of the system action's 5.
        assertThat(jdbc.queryForList("select trigger_position from ebdf_esb_scene_position where esb_scene_id = ? and button_id = ?",
                String.class, sceneId, buttonId)).containsExactly("before");
    }

    @Test
    void theLabelScriptSetsARowsLabelIdColumnAndMarksItsSettingDone() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Labels");
        long buttonId = System.nanoTime(), settingId = buttonId + 1;
        jdbc.update("insert into ebdf_button (id, obj_id, name, tenant_key, delete_type) values (?, ?, 'Go', ?, 0)", buttonId,
                Long.valueOf(objId), TENANT);
        // A multilingual setting for the button's name column, pointing at the button with label
        // id 4242.
        jdbc.update("insert into ebdf_multilingual (id, table_dataid, table_field, lableid, tenant_key, delete_type)"
                + " values (?, ?, 'ebdf_button.name', 4242, ?, 0)", settingId, buttonId, TENANT);
        mvc.perform(run(objId, "Run202307060009")).andExpect(jsonPath("$.data").value("success"));
        // The label id is copied onto the button's name_label_id, and the setting is marked
        // deleted (1).
        assertThat(jdbc.queryForObject("select name_label_id from ebdf_button where id = ?", Long.class, buttonId)).isEqualTo(4242L);
        assertThat(jdbc.queryForObject("select delete_type from ebdf_multilingual where id = ?", Integer.class, settingId)).isEqualTo(1);
    }

    @Test
    void theMessageCentreScriptMovesAnOldRuleToTheMessageCentre() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Rules");
        long ruleId = System.nanoTime();
        // Rule ids and the form id are stored as strings here, and isdelete '0' marks the rule as
        // old and live.
        jdbc.update("insert into ebdf_trigger_base (id, formid, tenant_key, isdelete, delete_type) values (?, ?, ?, '0', 0)",
                String.valueOf(ruleId), objId, TENANT);
        mvc.perform(run(objId, "Run202203230001")).andExpect(jsonPath("$.data").value("success"));
        // isdelete '2' marks a rule that has been moved.
        assertThat(jdbc.queryForObject("select isdelete from ebdf_trigger_base where id = ?", String.class, String.valueOf(ruleId)))
                .isEqualTo("2");
    }

    @Test
    void theRecycleScriptGivesADeletedRowWhoDeletedItAndWhen() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Bin");
        long dataId = System.nanoTime();
        // A deleted row (delete_type 1) with no updater or update time.
        jdbc.update("insert into ebdf_data (id, obj_id, tenant_key, delete_type) values (?, ?, ?, 1)", dataId, Long.valueOf(objId), TENANT);
        // The recycle log of that row: operate_type 3, operator 77, at a set time. The script
        // copies the operator and time onto the row.
        jdbc.update("insert into ebdf_recycle_log (id, obj_id, target_id, operate_type, operator, operate_date, tenant_key)"
                + " values (?, ?, ?, 3, 77, '2023-06-29 10:00:00', ?)", dataId + 1, Long.valueOf(objId), dataId, TENANT);
        mvc.perform(run(objId, "Run202306290001")).andExpect(jsonPath("$.data").value("success"));
        // updater is compared as a Long and update_time as a Timestamp of the same wall-clock
        // time.
        assertThat(jdbc.queryForMap("select updater, update_time from ebdf_data where id = ?", dataId))
                .containsEntry("updater", 77L).containsEntry("update_time", java.sql.Timestamp.valueOf("2023-06-29 10:00:00"));
    }

    @Test
    void theFollowScriptGivesAnOldFollowItsFollower() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Follows");
        long followId = System.nanoTime();
        // An old follow with creator 88 and no user_id. The script fills user_id from the creator.
        jdbc.update("insert into ebdf_follow (id, obj_id, source_id, creator, tenant_key, delete_type) values (?, ?, 1, 88, ?, 0)",
                followId, Long.valueOf(objId), TENANT);
        mvc.perform(run(objId, "Run202305100001")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForObject("select user_id from ebdf_follow where id = ?", Long.class, followId)).isEqualTo(88L);
    }

    @Test
    void theSavedSearchScriptGivesASavedValueItsFieldsConditionType() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Searches");
        long listId = System.nanoTime(), fieldId = listId + 1, snapId = listId + 2;
        // A list with search relations enabled and need_other_custom set, which the saved-search
        // script works on.
        jdbc.update("insert into ebdf_list (id, tenant_key, obj_id, creator, search_relation_enable, need_other_custom, delete_type)"
                + " values (?, ?, ?, 1, 1, 1, 0)", listId, TENANT, Long.valueOf(objId));
        // A number field whose field_id is its own id, so the saved value is keyed field_<id>.
        jdbc.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, component_key, number, tenant_key, delete_type)"
                + " values (?, ?, ?, 'Amount', 'Number', 'NumberComponent', 1, ?, 0)", fieldId, Long.valueOf(objId), String.valueOf(fieldId), TENANT);
        jdbc.update("insert into ebdf_list_filter (id, tenant_key, list_id, field_id, field_name, component_key, show_order, delete_type)"
                + " values (?, ?, ?, ?, ?, 'NumberComponent', 1, 0)", listId + 3, TENANT, listId, fieldId, String.valueOf(fieldId));
        // A saved search tied to the list by condition_id, holding the value "3" for the field but
        // no condition type.
        jdbc.update("insert into common_search_snaps (id, condition_id, content, tenant_key, delete_type) values (?, ?, ?, ?, 0)",
                snapId, String.valueOf(listId), "{\"data\":{\"field_" + fieldId + "\":\"3\"}}", TENANT);
        // a custom group of the list's filters and its set
        jdbc.update("insert into ebdf_list_filter (id, tenant_key, list_id, field_id, show_name, component_key, is_advance, show_order,"
                + " delete_type) values (?, ?, ?, 0, 'Priority', 'GroupCustom', '1', 2, 0)", listId + 4, TENANT, listId);
        // A set named 'Urgent' of the custom group filter, whose id is listId + 4.
        jdbc.update("insert into ebdf_list_group_set (id, tenant_key, list_id, group_id, set_name, show_order, delete_type)"
                + " values (?, ?, ?, ?, 'Urgent', 1, 0)", listId + 5, TENANT, listId, listId + 4);
        mvc.perform(run(objId, "Run202204180001")).andExpect(jsonPath("$.data").value("success"));
        // The rewritten content must name the group set, and must give the number field the
        // condition type "eq".
        assertThat(jdbc.queryForObject("select content from common_search_snaps where id = ?", String.class, snapId)).contains("Urgent");
        assertThat(jdbc.queryForObject("select content from common_search_snaps where id = ?", String.class, snapId))
                .contains("\"field_" + fieldId + "_condition_type\":\"eq\"");
    }

    @Test
    void theDateFilterScriptsMoveTileOptionsToOptionRowsWithOptionKeys() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Dates");
        long filterId = System.nanoTime();
        // A date filter with two tile options and a default range. Its list_id and field_id are
        // fixed values, not rows of this form.
        jdbc.update("insert into ebdf_list_filter (id, tenant_key, list_id, field_id, component_key, tile_options, default_type,"
                + " start_value, end_value, delete_type) values (?, ?, 1, 3, 'DateComponent', 'today,thisWeek', 1, '2023-01-01',"
                + " '2023-01-31', 0)", filterId, TENANT);
        // The first script turns the range into start_value "customDate" with the dates joined by
        // a comma in end_value, and empties tile_options.
        mvc.perform(run(objId, "Run202205260009")).andExpect(jsonPath("$.data").value("success"));
        assertThat(jdbc.queryForMap("select start_value, end_value, tile_options from ebdf_list_filter where id = ?", filterId))
                .containsEntry("start_value", "customDate").containsEntry("end_value", "2023-01-01,2023-01-31").containsEntry("tile_options", "");
        // The second script writes one option row per tile option, plus customDate, in show order.
        mvc.perform(run(objId, "Run202310090001")).andExpect(jsonPath("$.data").value("success"));
        // Only the length of each option key is checked: each must be 5 characters, for example
        // "today:5".
        assertThat(jdbc.queryForList("select concat(date_scope, ':', length(opt_key)) from ebdf_list_filter_set where filter_id = ?"
                + " and delete_type = 0 order by show_order", String.class, filterId)).containsExactly("today:5", "thisWeek:5", "customDate:5");
    }

    @Test
    void theCodeBlockScriptGivesABlockTheAppOfItsListsForm() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Code");
        long listId = System.nanoTime(), blockId = listId + 1;
        jdbc.update("insert into ebdf_list (id, tenant_key, obj_id, delete_type) values (?, ?, ?, 0)", listId, TENANT, Long.valueOf(objId));
        // A code block whose view_id is the form's list, with no app id.
        jdbc.update("insert into ebdf_codeblock (id, tenant_key, creator, view_id, view_code, delete_type) values (?, ?, 1, ?, 'a()', 0)",
                blockId, TENANT, listId);
        mvc.perform(run(objId, "Run202308100009")).andExpect(jsonPath("$.data").value("success"));
        // The app is found through list, then object, then form, so the block gets 7712, the app
        // the form was made in.
        assertThat(jdbc.queryForObject("select app_id from ebdf_codeblock where id = ?", Long.class, blockId)).isEqualTo(7712L);
    }

    @Test
    void theBatchSaveScriptEnablesTheBatchAddSaveButtonsLeftOff() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "BatchSave");
        long buttonId = System.nanoTime();
        // Two system save buttons, both disabled with enable '0'.
        jdbc.update("insert into ebdf_button (id, obj_id, button_key, `system`, enable, tenant_key, delete_type) values"
                + " (?, ?, 'batchAddSave', 1, '0', ?, 0), (?, ?, 'batchEditSave', 1, '0', ?, 0)", buttonId, Long.valueOf(objId), TENANT,
                buttonId + 1, Long.valueOf(objId), TENANT);
        mvc.perform(run(objId, "Run202305100002")).andExpect(jsonPath("$.data").value("success"));
        // Ordered by id: only batchAddSave is enabled, and batchEditSave stays '0'.
        assertThat(jdbc.queryForList("select enable from ebdf_button where id in (?, ?) order by id", String.class, buttonId, buttonId + 1))
                .containsExactly("1", "0");
    }

    @Test
    void thePreviousButtonScriptWhoseActionsAreNotWrittenLeavesTheFormWithoutTheButtonForALaterRun() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7712, System.nanoTime(), "Steps");
        // The trigger name is unique per run, so creating and dropping it cannot clash with
        // another run.
        String script = "Run2023101120001", trigger = "fuj_no_action" + System.nanoTime();
        // customRun takes the script by runName, with key set to the MD5 of that name.
        MockHttpServletRequestBuilder run = get("/api/ebuilder/form/run/customRun").param("cid", objId).param("runName", script)
                .param("key", MD5Utils.getMD5Str(script)).header("x-tenant-key", TENANT).header("x-user-id", "1");
        // Counts the form's prevData buttons whose action existence equals the bound boolean.
        // false counts buttons left without actions, and true counts buttons that have them.
        String buttons = "select count(*) from ebdf_button b where b.obj_id = ? and b.button_key = 'prevData'"
                + " and exists (select 1 from ebdf_button_action a where a.button_id = b.id) = ?";
        // A trigger that raises SQLSTATE 45000 on any action insert for this tenant, so the script
        // fails while writing the button's actions.
        jdbc.execute("create trigger " + trigger + " before insert on ebdf_button_action for each row begin if new.tenant_key = '" + TENANT
                + "' then signal sqlstate '45000'; end if; end");
        try {
            assertThrows(Exception.class, () -> mvc.perform(run));
        } finally {
            // Dropped in finally, so a failed assertion cannot leave the trigger blocking later
            // inserts.
            jdbc.execute("drop trigger " + trigger);
        }
        // The failed run must leave no prevData button without actions.
        assertThat(jdbc.queryForObject(buttons, Integer.class, Long.valueOf(objId), false)).isZero();
        // With the trigger gone, the same run succeeds again and answers the script name followed
        // by " success".
        mvc.perform(run).andExpect(jsonPath("$.data").value(script + " success"));
        // Exactly one prevData button now exists, and it has actions.
        assertThat(jdbc.queryForObject(buttons, Integer.class, Long.valueOf(objId), true)).isEqualTo(1);
    }

    @Test
    void theStartUpJobEndsAnUnfinishedPermissionRebuildAsInterrupted() {
        long id = System.nanoTime();
        // request_status 0 and reset_status 0 mark a rebuild still in progress.
        jdbc.update("insert into ebdf_reset_log (id, tenant_key, reset_key, request_status, reset_status, delete_type)"
                + " values (?, ?, 'k', 0, 0, 0)", id, TENANT);
        // Called directly with a null event, as the start-up hook would be.
        resetPermissionConfig.onApplicationEvent(null);
        // The rebuild is ended with request_status 1 and reset_status 3, the interrupted state.
        assertThat(jdbc.queryForMap("select request_status, reset_status from ebdf_reset_log where id = ?", id))
                .containsEntry("request_status", 1).containsEntry("reset_status", 3);
    }

    @Test
    void aPostedMessageReachesEveryListenerOfItsModule() {
        ObjEventBusMessage obj = new ObjEventBusMessage();
        obj.setType(EventBusMessageType.add);
        // The obj module's bus comes from getInstance. Each of its three listeners must receive
        // the same message.
        EventBusFactory.getInstance(EventBusMessageModule.obj).post(obj);
        verify(objCacheListener).dealWithEvent(obj);
        verify(eb4EsObjListener).dealWithEvent(obj);
        verify(syncObjForGroupListener).dealWithEvent(obj);

        FilterEventBusMessage filter = new FilterEventBusMessage();
        filter.setType(EventBusMessageType.remove);
        // The filter module's bus comes from getCommonInstance, and both filter listeners receive
        // the message.
        EventBusFactory.getCommonInstance(EventBusMessageModule.filter).post(filter);
        verify(filterCacheListener).dealWithEvent(filter);
        verify(filterIndexListener).dealWithEvent(filter);

        DataChangeEventBusMessage data = new DataChangeEventBusMessage();
        EventBusFactory.getCommonInstance(EventBusMessageModule.dataChangeForThird).post(data);
        verify(dataChangeForThirdListener).dealWithEvent(data);
        // The message posted to dataChangeForThird reaches only its own listener.
        // DataChangeListener gets no call at all during this test.
        verify(dataChangeListener, org.mockito.Mockito.never()).dealWithEvent(any());
    }
}

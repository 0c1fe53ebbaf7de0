/*
 * Drives the form-button endpoints through MockMvc inside a full Spring context, then checks the
 * results in the JSON replies and, where the replies don't show them, by querying tables directly
 * with JdbcTemplate. Every request goes through `as`, so all rows made in one run share one tenant
 * and user 1. Each test builds its own form with MadeForms.make, saves buttons through
 * saveOrUpdate and reads new ids back with JsonPath. Some tests insert rows with SQL to reach
 * states the endpoints don't produce. Others call the runtime RPC service, ButtonUtil or
 * ButtonActionUtil beans directly, and tests rely on System.nanoTime for unique ids.
 */
package com.zalmevel.ebuilder.form.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonActionUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A form's buttons (ButtonController, NListButtonController, ButtonFsController, ButtonUsController): saved,
 * listed, edited, reordered, copied and deleted, their permissions read and deleted, the third party's buttons saved and
 * reordered; reordering with a button that is not there answers the code's own error; a button with an action opened and
 * copied with it; the link actions' apps filled in (EbuilderFormAppInfoController); a button's board and gantt positions
 * named for the ESB (EsbDubboService); the missing system buttons of several forms added (ButtonUtil); a link action
 * whose url field is not among the form's fields (ButtonActionUtil).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormButtonJobsTest {

    /**
     * Derived from the current millis so each run writes under a fresh tenant; every request
     * header and every direct insert uses it, so tenant-scoped queries see only this run's rows.
     */
    private static final String TENANT = "fbj" + System.currentTimeMillis();

    /**
     * Endpoint names are appended straight after it, so the trailing slash must stay.
     */
    private static final String BUTTON = "/api/bs/ebuilder/form/button/";

    /**
     * Expected `$.msg` when updateOrder gets a source or target that isn't one of the form's
     * buttons; the back-office and fs reorder tests both compare against this exact text.
     */
    private static final String REORDER_FAILED = "排序失败，获取源按钮和目标按钮失败！";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Called directly, without HTTP, to resolve actions by id and type.
     */
    @Autowired
    private com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService runtime;

    @Autowired
    private ButtonUtil buttonUtil;

    @Autowired
    private ButtonActionUtil buttonActionUtil;

    /**
     * Sets the tenant and user headers and the JSON content type on a request; user id 1 matches
     * the employee row and the data creator seeded in batchButtonRows.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Saves an enabled CUSTOM button with an empty showPosition and no actions, and returns its
     * id. The permissions argument is raw JSON objects placed inside permissionDatas, with ""
     * meaning none. Name and objId are concatenated unescaped, so they must not contain quotes.
     */
    private String save(String path, String objId, String name, String permissions) throws Exception {
        return saveWith(path, "{\"objId\":\"" + objId + "\",\"name\":\"" + name + "\",\"buttonType\":\"CUSTOM\",\"showPosition\":\"{}\","
                + "\"enable\":1}", "", permissions);
    }

    private String saveWith(String path, String button, String actions, String permissions) throws Exception {
        // Builds the envelope saveOrUpdate reads; for example, actions "" gives "actionDatas":[].
        String body = "{\"button\":" + button + ",\"actionDatas\":[" + actions + "],\"permissionDatas\":[" + permissions + "]}";
        // If the reply has no data.id, JsonPath.read throws, so a failed save fails the test here
        // rather than at a later step.
        return JsonPath.read(mvc.perform(as(post(path)).content(body)).andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /**
     * Saves a button with one url action named Open and no buttonType. JSON.toJSONString quotes
     * and escapes the url, so JSON text such as {} is sent as the string value "{}".
     */
    private String linkButton(String objId, String name, String url) throws Exception {
        return saveWith(BUTTON + "saveOrUpdate", "{\"objId\":\"" + objId + "\",\"name\":\"" + name + "\",\"showPosition\":\"{}\",\"enable\":1}",
                "{\"name\":\"Open\",\"actionType\":\"url\",\"url\":" + JSON.toJSONString(url) + "}", "");
    }

    /**
     * Callers save exactly one permission, so index 0 is that one.
     */
    private String firstPermission(String button) throws Exception {
        return JsonPath.read(mvc.perform(as(get(BUTTON + "getActionAndPermission")).param("buttonId", button))
                .andReturn().getResponse().getContentAsString(), "$.data.permissions[0].id");
    }

    /**
     * First page of up to 10 buttons; no test puts more than that on a form.
     */
    private MockHttpServletRequestBuilder list(String objId) {
        return as(get(BUTTON + "getButtonList")).param("objId", objId).param("current", "1").param("pageSize", "10");
    }

    @Test
    void aButtonIsSavedListedEditedReorderedCopiedAndDeleted() throws Exception {
        // Every form here gets 7741 as this argument except the link target form, whose 8852 later
        // shows up as url_app_id.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Orders");
        String approve = save(BUTTON + "saveOrUpdate", objId, "Approve", "");
        String reject = save(BUTTON + "saveOrUpdate", objId, "Reject", "");
        // The reply is the controller's success text, not the updated button.
        mvc.perform(as(post(BUTTON + "updateById")).content("{\"id\":\"" + approve + "\",\"name\":\"Approve it\",\"enable\":0}"))
                .andExpect(jsonPath("$.data").value("保存成功！"));
        // The reply is the reordered page, so contains checks order. Moving Approve onto Reject's
        // place puts Reject first, and "Approve it" shows the rename from updateById was kept.
        mvc.perform(as(post(BUTTON + "updateOrder")).param("sourceId", approve).param("targetId", reject).param("objId", objId)
                        .param("current", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.datas[*].name").value(Matchers.contains("Reject", "Approve it")));
        // The copy takes buttonName rather than the source button's name.
        mvc.perform(as(post(BUTTON + "copyButton")).content("{\"buttonId\":\"" + reject + "\",\"buttonName\":\"Reject again\"}"))
                .andExpect(jsonPath("$.data.name").value("Reject again"));
        // delete is a GET that takes buttonId.
        mvc.perform(as(get(BUTTON + "delete")).param("buttonId", approve)).andExpect(jsonPath("$.data").value("删除成功！"));
        // After the delete, two buttons remain: Reject and its copy. Their relative order is not
        // checked.
        mvc.perform(list(objId))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.datas[*].name").value(Matchers.containsInAnyOrder("Reject", "Reject again")));
        // Returns a flat array rather than a page, holding the same two buttons.
        mvc.perform(as(post(BUTTON + "getEbListViewButtons")).content("{\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.data[*].name").value(Matchers.containsInAnyOrder("Reject", "Reject again")));
        // 42 is not a button of the form, so the reply carries the reorder error in msg; no paging
        // params are sent here.
        mvc.perform(as(post(BUTTON + "updateOrder")).param("sourceId", reject).param("targetId", "42").param("objId", objId))
                .andExpect(jsonPath("$.msg").value(REORDER_FAILED));
    }

    @Test
    void aButtonsPermissionIsReadAndDeleted() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Tickets");
        // One permission with type all, whose id is then read back by firstPermission.
        String button = save(BUTTON + "saveOrUpdate", objId, "Close", "{\"permissionType\":\"all\",\"content\":\"all\"}");
        String permission = firstPermission(button);
        // Permission ids go in permissionDatas as plain strings; afterwards the button's
        // permission list must be empty.
        mvc.perform(as(post(BUTTON + "deleteButtonPerm")).content("{\"buttonId\":\"" + button + "\",\"permissionDatas\":[\"" + permission + "\"]}"))
                .andExpect(jsonPath("$.data").value("删除成功！"));
        mvc.perform(as(get(BUTTON + "getActionAndPermission")).param("buttonId", button))
                .andExpect(jsonPath("$.data.permissions").isEmpty());
        // Front path without /bs, keyed by the form id in cid and by the button id.
        mvc.perform(as(get("/api/ebuilder/form/button/getButtonInfoByButtonId")).param("cid", objId).param("buttonId", button))
                .andExpect(jsonPath("$.data.name").value("Close"));
        // An unknown button id gives empty data instead of an error.
        mvc.perform(as(get("/api/ebuilder/form/button/getButtonInfoByButtonId")).param("cid", objId).param("buttonId", "42"))
                .andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void theThirdPartysButtonsAreSavedListedAndReordered() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Visits");
        // Third-party controller; cid is sent as a query param on every call, including the saves,
        // where it is put into the path string.
        String fs = "/api/ebuilder/form/fs/button/";
        String first = save(fs + "saveOrUpdate?cid=" + objId, objId, "Check in", "");
        String second = save(fs + "saveOrUpdate?cid=" + objId, objId, "Check out", "");
        // sourceId is fixed to the second button and %s takes the target. Formatting with the
        // first button moves Check out ahead of Check in; formatting with 42 triggers the reorder
        // error.
        String order = "{\"objId\":\"" + objId + "\",\"sourceId\":\"" + second + "\",\"targetId\":\"%s\",\"current\":1,\"pageSize\":10}";
        String list = "{\"objId\":\"" + objId + "\",\"current\":1,\"pageSize\":10,\"noThirdParty\":false}";
        // Its reply is not checked.
        mvc.perform(as(post(fs + "getButtonList")).param("cid", objId).content(list));
        // Only status is checked here; the list that follows verifies the new order.
        mvc.perform(as(post(fs + "updateOrder")).param("cid", objId).content(String.format(order, first)))
                .andExpect(jsonPath("$.status").value(true));
        mvc.perform(as(post(fs + "getButtonList")).param("cid", objId).content(list))
                .andExpect(jsonPath("$.data.datas[*].name").value(Matchers.contains("Check out", "Check in")));
        mvc.perform(as(post(fs + "updateOrder")).param("cid", objId).content(String.format(order, "42")))
                .andExpect(jsonPath("$.msg").value(REORDER_FAILED));
    }

    /** A form with a Phone field, a button whose condition compares Phone, and two rows of the user's holding the given values. */
    private String[] batchButtonRows(String name, String compareType, String conditionValue, String firstValue, String secondValue) throws Exception {
        // A fresh form per call, so the two batch tests don't share fields or rows.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), name);
        // Adds a Text field titled Phone; the reply is not read, and the field is found in the
        // table next.
        mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\"" + objId
                + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Phone\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"));
        // queryForMap needs exactly one live field on the new form. Its id goes into the
        // condition, and its number names the data column field_<number>.
        Map<String, Object> field = jdbc.queryForMap("select id, number from ebdf_field where obj_id = ? and delete_type = 0", Long.valueOf(objId));
        // A one-leaf condition tree comparing the field by compareType and conditionValue. It
        // travels as the string rootdata inside the JSON body, so each inner quote is written \\\"
        // in Java, which becomes \" in the JSON.
        String condition = "{\\\"isTreeDto\\\":true,\\\"treeDto\\\":{\\\"isParent\\\":true,\\\"conditionList\\\":[{\\\"isParent\\\":false,"
                + "\\\"conditionId\\\":\\\"" + field.get("id") + "\\\",\\\"compareType\\\":\\\"" + compareType + "\\\",\\\"conditionValue\\\":\\\"" + conditionValue + "\\\"}]}}";
        // The button carries only the condition: no actions and no permissions.
        String button = saveWith(BUTTON + "saveOrUpdate", "{\"objId\":\"" + objId + "\",\"name\":\"" + name + "\",\"showPosition\":\"{}\",\"enable\":1,"
                + "\"condition\":{\"rootdata\":\"" + condition + "\"}}", "", "");
        // With MySQL replace into, an existing employee 1 is replaced rather than causing a key
        // clash, so the row is pointed at this run's tenant.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (1, ?, 'e1', 'e1', 10)", TENANT);
        // the user, the rows' creator, may read them (the form's creator-self permission)
        jdbc.update("insert into ebdf_permission (id, tenant_key, delete_type, belong, belong_id, org_type, org_id, code_type, right_type)"
                + " values (?, ?, 0, 'obj', ?, 'creatorRelated', '0', 'obj_data_creator', '1')", System.nanoTime(), TENANT, Long.valueOf(objId));
        // Two consecutive nanoTime values serve as row ids and also decide which value each row
        // gets.
        long first = System.nanoTime();
        long second = System.nanoTime();
        for (long row : new long[] {first, second}) {
            // The value lands in field_<number>, and creator 1 is the request's user. row == first
            // gives firstValue to the first row and secondValue to the second.
            jdbc.update("insert into ebdf_data (id, obj_id, name, creator, data_status, tenant_key, delete_type, field_" + field.get("number")
                    + ") values (?, ?, 'r', 1, 1, ?, 0, ?)", row, Long.valueOf(objId), TENANT, row == first ? firstValue : secondValue);
        }
        // Returns form id, button id, first row id and second row id, which callers index as
        // made[0] to made[3].
        return new String[] {objId, button, first + "", second + ""};
    }

    @Test
    void aBatchButtonsRowsAreSplitIntoMetNotMetAndWithoutARight() throws Exception {
        // The condition is Phone eq 555. The first row holds 555 and meets it, the second holds
        // 556 and does not, and 42 is no row at all, so it lands in noRightIdList.
        String[] made = batchButtonRows("Archive", "eq", "555", "555", "556");
        mvc.perform(as(post("/api/ebuilder/form/button/checkBatchButtonFilter")).param("cid", made[0]).content("{\"buttonId\":\"" + made[1]
                        + "\",\"objId\":\"" + made[0] + "\",\"listId\":\"0\",\"dataIdList\":[\"" + made[2] + "\",\"" + made[3] + "\",\"42\"]}"))
                .andExpect(jsonPath("$.data.successIdList").value(Matchers.contains(made[2])))
                .andExpect(jsonPath("$.data.notMeetConditionIdList").value(Matchers.contains(made[3])))
                .andExpect(jsonPath("$.data.noRightIdList").value(Matchers.contains("42")));
    }

    @Test
    void aBatchButtonsNotEmptyConditionLeavesOutARowWithAnEmptyValue() throws Exception {
        // Phone is not empty (neq with no value)
        String[] made = batchButtonRows("Send", "neq", "", "555", "");
        // The second row holds an empty Phone, so it fails the not-empty condition. No unknown id
        // is sent, so only two lists are checked.
        mvc.perform(as(post("/api/ebuilder/form/button/checkBatchButtonFilter")).param("cid", made[0]).content("{\"buttonId\":\"" + made[1]
                        + "\",\"objId\":\"" + made[0] + "\",\"listId\":\"0\",\"dataIdList\":[\"" + made[2] + "\",\"" + made[3] + "\"]}"))
                .andExpect(jsonPath("$.data.successIdList").value(Matchers.contains(made[2])))
                .andExpect(jsonPath("$.data.notMeetConditionIdList").value(Matchers.contains(made[3])));
    }

    @Test
    void aButtonWithAnActionIsOpenedAndCopiedWithIt() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Links");
        // The url is the string {}. The save sends no dataSource, so checkData is the value the
        // save assigned.
        String button = linkButton(objId, "Go", "{}");
        mvc.perform(as(get(BUTTON + "getActionAndPermission")).param("buttonId", button))
                .andExpect(jsonPath("$.data.actions[0].name").value("Open"))
                .andExpect(jsonPath("$.data.actions[0].dataSource").value("checkData"));
        // The copy's actions are read by the copy's own id, showing the action was copied with the
        // button.
        String copy = JsonPath.read(mvc.perform(as(post(BUTTON + "copyButton")).content("{\"buttonId\":\"" + button + "\",\"buttonName\":\"Go again\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        mvc.perform(as(get(BUTTON + "getActionAndPermission")).param("buttonId", copy))
                .andExpect(jsonPath("$.data.actions[*].name").value(Matchers.contains("Open")));
    }

    @Test
    void theLinkActionsGetTheAppsOfTheFormsTheyOpen() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Menus");
        // The target form is made with 8852, and its id ends the card pageId in the link's url.
        String target = MadeForms.make(formUtil, jdbc, TENANT, 8852, System.nanoTime(), "Dishes");
        String button = linkButton(objId, "Dishes", "{\"page\":{\"pageType\":\"LINK\",\"pageId\":\"/sp/ebdfpage/card/" + target + "\"}}");
        // Takes no parameters. Afterwards this button's action holds the app value of the form
        // named in its pageId.
        mvc.perform(as(get("/api/bs/ebuilder/form/appinfo/addUrlAppId"))).andExpect(jsonPath("$.status").value(true));
        // queryForObject needs exactly one action row for the button, which linkButton guarantees.
        Assertions.assertEquals(8852L, jdbc.queryForObject("select url_app_id from ebdf_button_action where button_id = ?", Long.class, Long.valueOf(button)));
    }

    @Test
    void aButtonRightsConditionIsSavedOnItAndAButtonsConditionIsListedWithIt() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Claims");
        String button = save(BUTTON + "saveOrUpdate", objId, "Pay", "{\"permissionType\":\"all\",\"content\":\"all\"}");
        String permission = firstPermission(button);
        // Escaped for embedding as the string value of rootdata, as in batchButtonRows.
        String rootdata = "{\\\"type\\\":\\\"condition\\\",\\\"key\\\":\\\"k1\\\",\\\"data\\\":\\\"1\\\",\\\"isParent\\\":true,\\\"datas\\\":[]}";
        // Type usButtonRight with moduleId set to the permission id; the saved condition's id must
        // end up on that permission row.
        String condition = JsonPath.read(mvc.perform(as(post("/api/ebuilder/form/fs/plugin/conditionEditor/saveOrUpdate")).param("cid", objId)
                        .content("{\"type\":\"usButtonRight\",\"moduleId\":\"" + permission + "\",\"rootdata\":\"" + rootdata + "\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        Assertions.assertEquals(condition, jdbc.queryForObject(
                "select condition_id from ebdf_button_permission where id = ?", String.class, Long.valueOf(permission)));
        // Links the condition to the button by SQL, since the list reads a button's condition
        // through condition_id.
        jdbc.update("update ebdf_button set condition_id = ? where id = ?", Long.valueOf(condition), Long.valueOf(button));
        // datas[0] is the form's only button.
        mvc.perform(list(objId)).andExpect(jsonPath("$.data.datas[0].condition.id").value(condition));
    }

    @Test
    void theActionsOfButtonsListsAndAssociationsAndTheirFormsAreFoundThroughTheRuntimeService() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Refunds");
        String button = save(BUTTON + "saveOrUpdate", objId, "Refund", "");
        long action = System.nanoTime();
        // A bare action row with only its ids, enough for the runtime service to reach the button
        // and then its form.
        jdbc.update("insert into ebdf_button_action (id, button_id, tenant_key, delete_type) values (?, ?, ?, 0)", action, Long.valueOf(button), TENANT);
        Assertions.assertEquals(Long.valueOf(objId), runtime.getObjByActionId("button", action, TENANT, null).getId());
        // a list column's and a list line's action, and the form of an association's action
        long id = System.nanoTime();
        jdbc.update("insert into ebdf_list_field_action (id, tenant_key, name, url, delete_type) values (?, ?, 'Open', 'u1', 0)", id, TENANT);
        jdbc.update("insert into ebdf_list_line_action (id, tenant_key, action_name, url, delete_type) values (?, ?, 'Line', 'u2', 0)", id + 1, TENANT);
        jdbc.update("insert into ebdf_data_association (id, tenant_key, obj_id, delete_type) values (?, ?, ?, 0)", id + 2, TENANT, Long.valueOf(objId));
        jdbc.update("insert into ebdf_association_action (id, tenant_key, association_id, delete_type) values (?, ?, ?, 0)", id + 3, TENANT, id + 2);
        Assertions.assertEquals("u1", runtime.getBaseActionByActionId("field", id, TENANT, null).getUrl());
        Assertions.assertEquals("u2", runtime.getBaseActionByActionId("listline", id + 1, TENANT, null).getUrl());
        // The list-line action's id looked up as a field action gives null, so each lookup reads
        // only its own type's table.
        Assertions.assertNull(runtime.getBaseActionByActionId("field", id + 1, TENANT, null));
        // An association action resolves its form through the association row's obj_id.
        Assertions.assertEquals("Refunds", runtime.getObjByActionId("associated", id + 3, TENANT, null).getName());
    }

    @Test
    void aButtonsBoardAndGanttPositionsAreShownWithTheirViewsNames() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Tasks");
        String button = save(BUTTON + "saveOrUpdate", objId, "Move", "");
        // The board gets id view and the gantt chart gets view+1.
        long view = System.nanoTime();
        jdbc.update("insert into ebdf_kanban (id, obj_id, name, tenant_key, delete_type) values (?, ?, 'Board', ?, 0)", view, Long.valueOf(objId), TENANT);
        jdbc.update("insert into ebdf_gantt_chart (id, obj_id, show_name, tenant_key, delete_type) values (?, ?, 'Plan', ?, 0)", view + 1, Long.valueOf(objId), TENANT);
        // Position keys are <viewId>_kanban and <viewId>_gantt, each placed at rightTop.
        jdbc.update("update ebdf_button set show_position = ? where id = ?",
                "{\"" + view + "_kanban\":[\"rightTop\"],\"" + (view + 1) + "_gantt\":[\"rightTop\"]}", Long.valueOf(button));
        // The body is a positional argument array: form id, button name, then two nulls.
        mvc.perform(as(post("/api/ebuilder/form/engine/ebuilderform_EsbDubboService/getButtons")).param("cid", objId)
                        .content("[" + objId + ", \"Move\", null, null]"))
                .andExpect(jsonPath("$.data[0].showPosition").value("看板:Board; 甘特图:Plan"));
    }

    @Test
    void theMissingSystemButtonsOfTwoFormsEachGetTheirOwnListsPosition() throws Exception {
        String first = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Desks");
        String second = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Chairs");
        // The first form's list gets id list and the second form's list gets list+1.
        long list = System.nanoTime();
        jdbc.update("insert into ebdf_list (id, obj_id, name, tenant_key, delete_type) values (?, ?, 'All', ?, 0)", list, Long.valueOf(first), TENANT);
        jdbc.update("insert into ebdf_list (id, obj_id, name, tenant_key, delete_type) values (?, ?, 'All', ?, 0)", list + 1, Long.valueOf(second), TENANT);
        SimpleEmployee user = new SimpleEmployee(1L);
        user.setTenantKey(TENANT);
        // One call handles both forms with the same user and tenant.
        buttonUtil.batchHandleMissButton(List.of(Long.valueOf(first), Long.valueOf(second)), user);
        // The second form's tableAdd must point at its own list, for example
        // {"<list+1>_table":["rightTop"]}, not at the first form's list.
        Assertions.assertEquals("{\"" + (list + 1) + "_table\":[\"rightTop\"]}", jdbc.queryForObject(
                "select show_position from ebdf_button where obj_id = ? and button_key = 'tableAdd'", String.class, Long.valueOf(second)));
    }

    @Test
    void theMissingSystemButtonsAddedToAFormAreInItsListViewsButtonsRightAfter() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Lamps");
        // A custom button, so the view's list holds something before the missing buttons are
        // added.
        save(BUTTON + "saveOrUpdate", objId, "Light", "");
        // Before the call, no button with key edit exists.
        mvc.perform(as(post(BUTTON + "getEbListViewButtons")).content("{\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.data[*].customParams.buttonKey").value(Matchers.not(Matchers.hasItem("edit"))));
        // GET by objId; replies true.
        mvc.perform(as(get(BUTTON + "handleMissButton")).param("objId", objId)).andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(post(BUTTON + "getEbListViewButtons")).content("{\"objId\":\"" + objId + "\"}"))
                .andExpect(jsonPath("$.data[*].customParams.buttonKey").value(Matchers.hasItem("edit")));
    }

    @Test
    void aSyncedListDisablesAButtonOfAnotherTypeThatHasNoPositions() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Audits");
        String button = save(BUTTON + "saveOrUpdate", objId, "Govern", "");
        // Set by SQL because save always sends buttonType CUSTOM.
        jdbc.update("update ebdf_button set button_type = 'GOVERN', show_position = '' where id = ?", Long.valueOf(button));
        // With needSync and listId 1, the form's only button comes back with enable 0.
        mvc.perform(as(post(BUTTON + "getEbListViewButtons")).content("{\"objId\":\"" + objId + "\",\"listId\":\"1\",\"needSync\":true}"))
                .andExpect(jsonPath("$.data[0].enable").value(0));
    }

    @Test
    void aTopButtonsNewPositionAloneIsSavedOnItAndOnItsPair() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Notes");
        long top = System.nanoTime();
        // Inserts a pair of system SETTOP buttons with keys setTop and cancelSetTop, both with
        // empty positions.
        jdbc.update("insert into ebdf_button (id, obj_id, name, button_key, button_type, `system`, enable, show_position, tenant_key, delete_type)"
                + " values (?, ?, 'Top', 'setTop', 'SETTOP', 1, 1, '{}', ?, 0), (?, ?, 'Untop', 'cancelSetTop', 'SETTOP', 1, 1, '{}', ?, 0)",
                top, Long.valueOf(objId), TENANT, top + 1, Long.valueOf(objId), TENANT);
        // Sends only the setTop button's id and a new showPosition.
        mvc.perform(as(post(BUTTON + "saveOrUpdate")).content("{\"button\":{\"id\":\"" + top + "\",\"showPosition\":\"{\\\"show_form\\\":[]}\"},"
                + "\"actionDatas\":[],\"permissionDatas\":[]}"));
        // The cancelSetTop row gets the same position text.
        Assertions.assertEquals("{\"show_form\":[]}", jdbc.queryForObject("select show_position from ebdf_button where id = ?", String.class, top + 1));
    }

    /**
     * fields must start with a comma, since it follows the id inside the button object. A false
     * status raises an AssertionError from the expectation.
     */
    private void update(String button, String fields, String permissions) throws Exception {
        mvc.perform(as(post(BUTTON + "saveOrUpdate")).content("{\"button\":{\"id\":\"" + button + "\"" + fields + "},"
                + "\"actionDatas\":[],\"permissionDatas\":[" + permissions + "]}")).andExpect(jsonPath("$.status").value(true));
    }

    @Test
    void aButtonsNameAloneIsSaved() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Loans");
        String button = save(BUTTON + "saveOrUpdate", objId, "Lend", "");
        // Only objId and name are sent besides the id.
        update(button, ",\"objId\":\"" + objId + "\",\"name\":\"Lend now\"", "");
        Assertions.assertEquals("Lend now", jdbc.queryForObject("select name from ebdf_button where id = ?", String.class, Long.valueOf(button)));
    }

    @Test
    void aButtonSavedWithABrokenConditionFailsAndKeepsItsSavedOne() throws Exception {
        // Reusing the name Loans is fine: make still creates a separate form.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Loans");
        String button = save(BUTTON + "saveOrUpdate", objId, "Lend", "");
        // A valid condition whose editor row id gets stored on the button.
        update(button, ",\"enable\":1,\"condition\":{\"rootdata\":\"{\\\"type\\\":\\\"condition\\\",\\\"key\\\":\\\"k1\\\",\\\"data\\\":\\\"1\\\"}\"}", "");
        Long condition = jdbc.queryForObject("select condition_id from ebdf_button where id = ?", Long.class, Long.valueOf(button));
        // The rootdata string is cut off and is not valid JSON. assertThrows(Exception.class)
        // passes only if an Exception subtype is thrown; an AssertionError is an Error and would
        // not count.
        Assertions.assertThrows(Exception.class, () -> update(button, ",\"enable\":1,\"conditionId\":\"" + condition
                + "\",\"condition\":{\"rootdata\":\"{\\\"type\\\":\\\"condition\\\"\"}", ""));
        // The failed save left the button's condition_id unchanged.
        Assertions.assertEquals(condition, jdbc.queryForObject("select condition_id from ebdf_button where id = ?", Long.class, Long.valueOf(button)));
        // The old condition row is still live, with delete_type 0.
        Assertions.assertEquals(0, jdbc.queryForObject("select delete_type from ebdf_condition_editor where id = ?", Integer.class, condition));
    }

    @Test
    void aButtonsPermissionsReplacedByANewOneLeaveOnlyItAndAnUpdateWithoutPermissionsKeepsThem() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7741, System.nanoTime(), "Leaves");
        String button = save(BUTTON + "saveOrUpdate", objId, "Grant", "{\"permissionType\":\"all\",\"content\":\"all\"}");
        // Replaces the all permission with a single creator one.
        update(button, ",\"enable\":1", "{\"permissionType\":\"creator\",\"content\":\"creator\"}");
        // An empty permissionDatas leaves the existing permissions as they are.
        update(button, ",\"enable\":1", "");
        // contains matches exactly one element, so only the creator permission remains.
        mvc.perform(as(get(BUTTON + "getActionAndPermission")).param("buttonId", button))
                .andExpect(jsonPath("$.data.permissions[*].permissionType").value(Matchers.contains("creator")));
    }

    @Test
    void aLinkActionWhoseUrlFieldIsNotAmongTheFieldsOpensAnEmptyPage() {
        ButtonAction action = new ButtonAction();
        // urlType 1 with a url field id that is absent from the fields map passed below, whose
        // only key is "42".
        action.setUrlType("1");
        action.setUrlFieldId(123456789L);
        action.setUrl("{\"page\":{}}");
        // One row with id 7 is passed; the result holds the processed actions in input order.
        List<ButtonAction> actions = buttonActionUtil.handleButtonAction(List.of(action), 7L, TENANT, 0, List.of(Map.of("id", 7L)),
                Map.of("42", new Field()), false, null);
        // The page object gains a pageId, and it is the empty string.
        Assertions.assertEquals("", JSON.parseObject(actions.get(0).getUrl()).getJSONObject("page").getString("pageId"));
    }
}

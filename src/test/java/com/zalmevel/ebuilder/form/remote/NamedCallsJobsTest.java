/*
 * Integration tests that call form beans by name over HTTP and check the JSON they answer. Each
 * test makes a form through MadeForms and seeds buttons, lists, rows or permission rows straight
 * into the database with JdbcTemplate. It then posts the bean method's arguments as a JSON array
 * through call() and checks fields of the answer with jsonPath. Every row and every request
 * carries one tenant key, so the data of one run is kept apart from other runs. The mind map test
 * calls the runtime bean directly instead of going through HTTP.
 */
package com.zalmevel.ebuilder.form.remote;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.remote.impl.emobile.EbFormRuntimeServiceImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The form service's beans that other servers call by name, through the form engine's stand-in route: the ESB server's
 * scenes on a form's buttons (ebuilderform_EsbDubboService), a form's united rights on its buttons and lists
 * (ebuilderform_EbCommonUnitePermissionServiceImpl), the app server's app of rows (ebuilderform_RemoteEBAppInfoService),
 * the form runtime's export switch, app of an interface and mind map parents (ebuilderform_EbFormRuntimeService) and the third-party app's
 * data right check (ebuilderformThirdPartyAppService). The forms are made behind the licensed form count (MadeForms).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class NamedCallsJobsTest {

    /**
     * The tenant key is fixed once per class load from the millisecond clock, for example "ncall"
     * followed by the epoch millis. Rows seeded under it cannot match rows of another run that
     * shares the database.
     */
    private static final String TENANT = "ncall" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EbFormRuntimeServiceImpl runtimeService;

    /** The user, an employee of the HRM directory (the ESB server's calls find the user there). */
    @BeforeEach
    void employee() {
        // "replace into" lets every test write employee id 1 again without a duplicate-key
        // failure. Id 1 is the user sent in call()'s x-user-id header and in the ESB event test's
        // operator.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (1, ?, 'e1', 'e1', 10)", TENANT);
    }

    private ResultActions call(String objId, String bean, String method, String args) throws Exception {
        // The bean and method name make up the path, and the body is a JSON array of the method's
        // arguments in order. For example "[" + scene + "]" passes one argument. The cid parameter
        // carries the form's object id.
        return mvc.perform(post("/api/ebuilder/form/engine/" + bean + "/" + method).param("cid", objId).header("x-tenant-key", TENANT)
                .header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON).content(args));
    }

    private String form(long app, String name) {
        // Returns the new form's object id as a string, which the row helpers parse back with
        // Long.parseLong.
        return MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), name);
    }

    /** A button of the form, system (1) or its own (0): its id. */
    private long button(String objId, String name, int system) {
        long id = System.nanoTime();
        // button_key is the lower-cased name, so "Open" is stored as "open". delete_type 0 keeps
        // the row live.
        jdbc.update("insert into ebdf_button (id, tenant_key, obj_id, name, button_key, `system`, delete_type) values (?, ?, ?, ?, ?, ?, 0)",
                id, TENANT, Long.parseLong(objId), name, name.toLowerCase(), system);
        return id;
    }

    private long list(String objId, String name) {
        long id = System.nanoTime();
        jdbc.update("insert into ebdf_list (id, tenant_key, obj_id, name, delete_type) values (?, ?, ?, ?, 0)", id, TENANT,
                Long.parseLong(objId), name);
        return id;
    }

    /**
     * Builds one entry of esbScenePositionEntityList with the button id quoted as a JSON string.
     * For example, position(12, "after") gives {"buttonId":"12","triggerPosition":"after"}.
     */
    private static String position(long button, String where) {
        return "{\"buttonId\":\"" + button + "\",\"triggerPosition\":\"" + where + "\"}";
    }

    /** An ESB scene on the form's button, as the ESB server adds it: its id. */
    private String scene(String objId, long button) throws Exception {
        // The scene is tied to the form by sourceId and sourceType "form", under app 7401, the app
        // the ESB tests make their forms in.
        String answer = call(objId, "ebuilderform_EsbDubboService", "addEsbAction", "[{\"appId\":7401,\"sceneName\":\"Notify\",\"sourceId\":"
                + objId + ",\"sourceType\":\"form\",\"applicationId\":5,\"triggerMode\":\"sync\",\"esbScenePositionEntityList\":["
                + position(button, "after") + "]}]").andReturn().getResponse().getContentAsString();
        // toString turns the id read from data.id into text, so it can be spliced unquoted into
        // later argument arrays.
        return JsonPath.read(answer, "$.data.id").toString();
    }

    @Test
    void anEsbSceneIsReadWithItsButtonPositions() throws Exception {
        String objId = form(7401, "Orders");
        long open = button(objId, "Open", 0);
        String scene = scene(objId, open);
        // contains matches the whole list in order, so the scene must hold exactly one position.
        // That position's buttonName must be filled in from the seeded button row.
        call(objId, "ebuilderform_EsbDubboService", "getEsbScene", "[" + scene + "]")
                .andExpect(jsonPath("$.data.sceneName").value("Notify"))
                .andExpect(jsonPath("$.data.esbScenePositionEntityList[*].buttonId").value(contains(String.valueOf(open))))
                .andExpect(jsonPath("$.data.esbScenePositionEntityList[*].buttonName").value(contains("Open")))
                .andExpect(jsonPath("$.data.esbScenePositionEntityList[*].triggerPosition").value(contains("after")));
    }

    @Test
    void anEsbSceneEditedHasItsNewNameAndPositions() throws Exception {
        String objId = form(7401, "Stock");
        long open = button(objId, "Open", 0);
        long close = button(objId, "Close", 0);
        String scene = scene(objId, open);
        // The update sends the full new position list: Open moves from after to before, and Close
        // is added after.
        call(objId, "ebuilderform_EsbDubboService", "updateEsbAction", "[{\"id\":" + scene + ",\"sceneName\":\"Notify all\","
                + "\"esbScenePositionEntityList\":[" + position(open, "before") + "," + position(close, "after") + "]}]")
                .andExpect(jsonPath("$.status").value(true));
        // The filter expression picks Open's entry alone, so only its position is checked,
        // whatever order the two entries come back in.
        call(objId, "ebuilderform_EsbDubboService", "getEsbScene", "[" + scene + "]")
                .andExpect(jsonPath("$.data.sceneName").value("Notify all"))
                .andExpect(jsonPath("$.data.esbScenePositionEntityList[*].buttonName").value(containsInAnyOrder("Open", "Close")))
                .andExpect(jsonPath("$.data.esbScenePositionEntityList[?(@.buttonName == 'Open')].triggerPosition").value(contains("before")));
    }

    @Test
    void anEsbEventUpdatedWithoutItsEnableFlagStaysEnabled() throws Exception {
        String objId = form(7401, "Tasks");
        String operator = "\"operator\":{\"tenantKey\":\"" + TENANT + "\",\"employeeId\":1,\"id\":1}";
        // This first save has no id, so it creates an enabled async event. The returned data.id is
        // then used as the id of the second save.
        String event = JsonPath.read(call(objId, "ebuilderform_EsbDubboService", "saveOrUpdateESBAction", "[{\"appId\":\"7401\",\"objId\":\""
                + objId + "\",\"triggerType\":\"async\",\"enableFlag\":true," + operator + "}]").andReturn().getResponse().getContentAsString(), "$.data.id");
        // The second save changes triggerType and omits enableFlag. The answer must carry the new
        // trigger type with the flag still true.
        call(objId, "ebuilderform_EsbDubboService", "saveOrUpdateESBAction", "[{\"id\":" + event + ",\"appId\":\"7401\",\"triggerType\":\"sync\","
                + operator + "}]").andExpect(jsonPath("$.data.triggerType").value("sync")).andExpect(jsonPath("$.data.enableFlag").value(true));
    }

    @Test
    void aFormsUnitedRightsAreTheFormItsOwnButtonsAndItsLists() throws Exception {
        String objId = form(7402, "Parts");
        long approve = button(objId, "Approve", 0);
        // A system button (1). The expected list below leaves it out, so system buttons must not
        // appear among the united rights.
        button(objId, "Save", 1);
        long all = list(objId, "All parts");
        // Arguments are the object id and an options object. The answer is expected in this order:
        // the form itself, then its own button, then its list.
        call(objId, "ebuilderform_EbCommonUnitePermissionServiceImpl", "getUniteRightListByObjId", "[" + objId + ",{\"thirdPartyFlag\":0}]")
                .andExpect(jsonPath("$.data[*].id").value(contains(objId, String.valueOf(approve), String.valueOf(all))));
    }

    @Test
    void theUnitedRightsOfTwoFormsAreKeptApart() throws Exception {
        String first = form(7402, "Tools");
        String second = form(7402, "Bins");
        long approve = button(first, "Approve", 0);
        long all = list(second, "All bins");
        // Arguments are a list of {id, tableType} objects plus options. The answer is keyed by
        // each form's id, and each key must hold only that form and its own button or list.
        call(first, "ebuilderform_EbCommonUnitePermissionServiceImpl", "getUniteRightListByObjIds", "[[{\"id\":" + first
                + ",\"tableType\":\"common\"},{\"id\":" + second + ",\"tableType\":\"common\"}],{\"thirdPartyFlag\":0}]")
                .andExpect(jsonPath("$.data['" + first + "'][*].id").value(contains(first, String.valueOf(approve))))
                .andExpect(jsonPath("$.data['" + second + "'][*].id").value(contains(second, String.valueOf(all))));
    }

    @Test
    void theAppOfAPhysicalFormsRowsIsItsForms() throws Exception {
        String objId = form(7403, "Assets");
        long row = System.nanoTime();
        // form_data_id is set to the row's own id, so the data id passed below finds this row.
        jdbc.update("insert into ebdf_physical_data (id, obj_id, form_data_id, tenant_key, delete_type) values (?, ?, ?, ?, 0)", row,
                Long.parseLong(objId), row, TENANT);
        // Data id 42 has no row, and contains expects exactly one entry, so unknown ids are
        // dropped from the answer.
        call(objId, "ebuilderform_RemoteEBAppInfoService", "getAppIdByDataIds", "[[" + row + ", 42],\"" + TENANT + "\"]")
                .andExpect(jsonPath("$.data[*].appId").value(contains(7403)))
                .andExpect(jsonPath("$.data[*].businessId").value(contains(row)));
    }

    @Test
    void theRuntimeAnswersTheExportSwitchAndTheAppOfAnInterface() throws Exception {
        String objId = form(7404, "Sales");
        // An enabled export switch for mould 'ebuilder' and item 'sales' of this tenant.
        jdbc.update("insert into ebdf_encrypt_export (id, tenant_key, mould_code, item_code, enabled, delete_type) values (?, ?, 'ebuilder', 'sales', 1, 0)",
                System.nanoTime(), TENANT);
        jdbc.update("insert into ebdf_interface_cfg (id, tenant_key, interface_pk, appid, create_time, delete_type) values (?, ?, 'salesApi', 7404, now(), 0)",
                System.nanoTime(), TENANT);
        String runtime = "ebuilderform_EbFormRuntimeService";
        // Arguments are tenant, mould code and item code, matching the row seeded above.
        call(objId, runtime, "getExportBasicInfo", "[\"" + TENANT + "\",\"ebuilder\",\"sales\"]").andExpect(jsonPath("$.data.enabled").value(true));
        // A known interface key answers its app, 7404. An unknown key at the next call answers
        // with no data field at all.
        call(objId, runtime, "getAppIdByPk", "[0,\"salesApi\",\"" + TENANT + "\"]").andExpect(jsonPath("$.data").value(7404));
        call(objId, runtime, "getAppIdByPk", "[0,\"otherApi\",\"" + TENANT + "\"]").andExpect(jsonPath("$.data").doesNotExist());
    }

    /** The mind map's parent values of rows whose parent field is empty: no parent row ("-1"), as for rows not found. */
    @Test
    void theMindMapFindsNoParentForRowsWithoutOne() {
        String objId = form(7406, "Tree");
        long row = row(objId, 1);
        // The row() helper sets no value for field_1, so this row has no parent.
        assertEquals("-1", runtimeService.getSupFieldValues("field_1", Long.valueOf(objId), String.valueOf(row), TENANT));
    }

    /** A row of the form made by this employee: its id. */
    private long row(String objId, long creator) {
        long id = System.nanoTime();
        // data_status 1 and the given creator. The right check below compares that creator with
        // the calling user, 1.
        jdbc.update("insert into ebdf_data (id, obj_id, name, creator, data_status, tenant_key, delete_type) values (?, ?, 'r', ?, 1, ?, 0)",
                id, Long.parseLong(objId), creator, TENANT);
        return id;
    }

    private ResultActions checkRight(String objId, long list, long row, String type) throws Exception {
        // Arguments are a {dataId, listId} object and the operation type string, for example
        // "data_update".
        return call(objId, "ebuilderformThirdPartyAppService", "checkDataOperateRight", "[{\"dataId\":" + row + ",\"listId\":" + list + "},\""
                + type + "\"]");
    }

    @Test
    void aListsRowMayBeUpdatedByItsCreatorWhenTheFormGivesCreatorsThatRight() throws Exception {
        String objId = form(7405, "Tasks");
        long list = list(objId, "All tasks");
        // A form-level ('obj') permission with the creator-related rule and right_type '2'. The
        // three checks below show it grants update to the row's creator only, and grants no
        // delete.
        jdbc.update("insert into ebdf_permission (id, tenant_key, delete_type, belong, belong_id, org_type, org_id, code_type, right_type)"
                + " values (?, ?, 0, 'obj', ?, 'creatorRelated', '0', 'obj_data_creator', '2')", System.nanoTime(), TENANT, Long.valueOf(objId));
        checkRight(objId, list, row(objId, 1), "data_update").andExpect(jsonPath("$.data").value(true));
        // The row made by employee 2 is refused, because the caller is user 1.
        checkRight(objId, list, row(objId, 2), "data_update").andExpect(jsonPath("$.data").value(false));
        checkRight(objId, list, row(objId, 1), "data_delete").andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void readingIsNoOperationTheRightCheckTakes() throws Exception {
        String objId = form(7405, "Notes");
        long list = list(objId, "All notes");
        // The request fails with an exception whose cause carries the message the service raises
        // for an operation type it does not take.
        Exception refused = assertThrows(Exception.class, () -> checkRight(objId, list, row(objId, 1), "data_read"));
        assertEquals("dataOperateType is error", refused.getCause().getMessage());
    }
}

/*
 * Exercises, over MockMvc under a tenant key made fresh for each run, the form service's mark-set
 * endpoints, the third party's settings of an app's forms, buttons and fields, and a form's
 * multi-physical-table switch. Forms come from MadeForms.make. Tests that read lists by app give
 * their forms a nanoTime app id, so those lists hold only their own forms. Buttons and fields are
 * first created through their endpoints and their ids parsed from the answers with JsonPath; then
 * the third-party settings name those ids. Results are read back through the read endpoints or
 * SQL, and every request goes through as() for the tenant, user 1 and JSON content type.
 */
package com.zalmevel.ebuilder.form.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import java.util.List;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A form's mark sets (EbuilderMarkSetAction), the third party's settings of an app's forms and their
 * buttons (EbuilderAppRunMenuSetAction, EbuilderAppRunMenuSetFSAction) and a form's multi-physical-table switch
 * (ThirdPartyAppController): saved and read back; a form's mark-set list deletes the form's ones it leaves out, and
 * no other form's.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormMarkAndAppRunJobsTest {

    /**
     * Tenant key unique to the run, so rows from earlier runs never reach this run's lists.
     */
    private static final String TENANT = "fma" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Adds the tenant and user headers and the JSON content type every endpoint here reads; all
     * requests run as user 1.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Saves two mark sets as one list and reads both back. Saving a list holding only Year, by its
     * id, leaves Year alone, so Number is deleted. An empty list, which names no form, deletes
     * nothing and Year stays. Last, the form's mark fields for target 1 read as empty.
     */
    @Test
    void aFormsMarkSetsAreSavedAsAListAndTheOnesItLeavesOutAreDeleted() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7751, System.nanoTime(), "Contracts");
        String marks = "/api/bs/ebuilder/form/mark/markSet/";
        // Template for one mark set, filled by String.format with the remarks and then the
        // markFieldId.
        String mark = "{\"objId\":\"" + objId + "\",\"remarks\":\"%s\",\"use\":1,\"markSourceType\":\"back\",\"markFieldId\":\"%s\"}";
        mvc.perform(as(post(marks + "saveEbMarkSetList"))
                .content("{\"ebuilderMarkSetList\":[" + String.format(mark, "Year", "11") + "," + String.format(mark, "Number", "12") + "]}"));
        mvc.perform(as(get(marks + "getEbMarkSetList")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].remarks").value(Matchers.containsInAnyOrder("Year", "Number")));
        // Year's id is read from the table so the next save updates that row instead of inserting
        // a new one.
        Long year = jdbc.queryForObject("select id from ebdf_markset where obj_id = ? and remarks = 'Year'", Long.class, Long.valueOf(objId));
        mvc.perform(as(post(marks + "saveEbMarkSetList")).content("{\"ebuilderMarkSetList\":[{\"id\":\"" + year
                        + "\",\"objId\":\"" + objId + "\",\"remarks\":\"Year\",\"markSourceType\":\"back\",\"markFieldId\":\"11\"}]}"))
                .andExpect(jsonPath("$.status").value(true));
        mvc.perform(as(get(marks + "getEbMarkSetList")).param("objId", objId)).andExpect(jsonPath("$.data[*].remarks").value(Matchers.contains("Year")));
        // With no objId anywhere in the body, the list names no form, so no form's mark sets are
        // in scope for deletion.
        mvc.perform(as(post(marks + "saveEbMarkSetList")).content("{\"ebuilderMarkSetList\":[]}"))
                .andExpect(jsonPath("$.status").value(true));
        mvc.perform(as(get(marks + "getEbMarkSetList")).param("objId", objId)).andExpect(jsonPath("$.data[*].remarks").value(Matchers.contains("Year")));
        mvc.perform(as(get(marks + "getEbMarkFields")).param("objId", objId).param("targetMarkField", "1"))
                .andExpect(jsonPath("$.data").isEmpty());
    }

    /**
     * Two forms each get one mark set through separate list saves; contains requires Contracts to
     * hold exactly Year, so saving the Leases list deleted none of Contracts' marks.
     */
    @Test
    void savingOneFormsMarkSetListLeavesAnotherFormsMarkSets() throws Exception {
        String contracts = MadeForms.make(formUtil, jdbc, TENANT, 7751, System.nanoTime(), "Contracts");
        String leases = MadeForms.make(formUtil, jdbc, TENANT, 7751, System.nanoTime(), "Leases");
        String marks = "/api/bs/ebuilder/form/mark/markSet/";
        // Template for a one-item list, filled with the form id and then the remarks.
        String list = "{\"ebuilderMarkSetList\":[{\"objId\":\"%s\",\"remarks\":\"%s\",\"markSourceType\":\"back\",\"markFieldId\":\"11\"}]}";
        mvc.perform(as(post(marks + "saveEbMarkSetList")).content(String.format(list, contracts, "Year")));
        mvc.perform(as(post(marks + "saveEbMarkSetList")).content(String.format(list, leases, "Month")));
        mvc.perform(as(get(marks + "getEbMarkSetList")).param("objId", contracts))
                .andExpect(jsonPath("$.data[*].remarks").value(Matchers.contains("Year")));
    }

    /**
     * Builds two custom buttons, allows B0 and disallows B1 under a button menu of the app, and
     * checks that the app's list shows the form as allowed and getNotAllowIds answers only B1. For
     * fields, one gets an allow row and the other none; only the latter is reported. Last, the app
     * config answers enableCreateForm 1, and the multi-physical-table switch answers the value
     * just set.
     */
    @Test
    void theThirdPartysSettingsOfAnAppsFormsAndButtonsAreSavedAndRead() throws Exception {
        long appId = System.nanoTime();
        String objId = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Visits");
        // Holds the string ids parsed from each button save's answer: index 0 for B0 and 1 for B1.
        String[] buttons = new String[2];
        for (int i = 0; i < 2; i++) {
            String body = "{\"button\":{\"objId\":\"" + objId + "\",\"name\":\"B" + i + "\",\"buttonType\":\"CUSTOM\",\"showPosition\":\"{}\"},"
                    + "\"actionDatas\":[],\"permissionDatas\":[]}";
            buttons[i] = JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/button/saveOrUpdate")).content(body))
                    .andReturn().getResponse().getContentAsString(), "$.data.id");
        }
        String menu = "/api/bs/ebuilder/form/appRun/MenuSet/";
        // The form is allowed with detailChange true and two details whose id and funcId are the
        // button ids, allowSet 1 for B0 and 0 for B1; the endpoint answers true.
        mvc.perform(as(post(menu + "saveTpaObjAllowList")).content("{\"appId\":\"" + appId + "\",\"menuType\":\"button\",\"menuId\":\"31\","
                        + "\"datas\":[{\"objId\":\"" + objId + "\",\"allowSet\":1,\"detailChange\":true,\"details\":["
                        + "{\"id\":\"" + buttons[0] + "\",\"funcId\":\"" + buttons[0] + "\",\"allowSet\":1},"
                        + "{\"id\":\"" + buttons[1] + "\",\"funcId\":\"" + buttons[1] + "\",\"allowSet\":0}]}]}"))
                .andExpect(jsonPath("$.data").value(true));
        // The form is the app's only one, so it is record 0; objId is compared as a number because
        // the page answers it as one.
        mvc.perform(as(get(menu + "getTpaObjAllowList")).param("appId", String.valueOf(appId)).param("pageNo", "1")
                        .param("pageSize", "10").param("menuType", "button"))
                .andExpect(jsonPath("$.data.records[0].objId").value(Long.parseLong(objId)))
                .andExpect(jsonPath("$.data.records[0].allowSet").value(1));
        // cid and objId both carry the form id; the answer must be exactly the one disallowed
        // button.
        mvc.perform(as(get("/api/ebuilder/form/fs/thirdparty/getNotAllowIds")).param("cid", objId).param("objId", objId)
                        .param("menuType", "button"))
                .andExpect(jsonPath("$.data").value(Matchers.contains(buttons[1])));
        // the form's fields: one allowed to the third party, one without a setting (not allowed)
        long field = System.nanoTime();
        jdbc.update("insert into ebdf_field (id, obj_id, field_name, number, tenant_key, delete_type) values (?, ?, 'Amount', 1, ?, 0),"
                + " (?, ?, 'Note', 2, ?, 0)", field, Long.parseLong(objId), TENANT, field + 1, Long.parseLong(objId), TENANT);
        // Only 'Amount' gets an allow row, with menu_type 'form' and allow_set 1; 'Note' has none,
        // so it must be the one id getNotAllowIds answers.
        jdbc.update("insert into ebdf_obj_tpa_dt_config (id, obj_id, func_id, menu_type, allow_set, tenant_key) values (?, ?, ?, 'form', 1, ?)",
                field + 2, Long.parseLong(objId), field, TENANT);
        mvc.perform(as(get("/api/ebuilder/form/fs/thirdparty/getNotAllowIds")).param("cid", objId).param("objId", objId)
                        .param("menuType", "form"))
                .andExpect(jsonPath("$.data").value(Matchers.contains(String.valueOf(field + 1))));
        mvc.perform(as(get("/api/ebuilder/form/appRun/MenuSet/getTapAppConfig")).param("cid", objId).param("appId", String.valueOf(appId)))
                .andExpect(jsonPath("$.data.enableCreateForm").value(1));
        mvc.perform(as(get("/api/ebuilder/form/fs/thirdparty/enableMultiPhysicalTable")).param("cid", objId).param("objId", objId)
                        .param("enable", "1"))
                .andExpect(jsonPath("$.data.enableMultiPhysicalTable").value(1));
    }

    /**
     * Allows two forms under the "auth" menu type with no appId or menuId in the body. The third
     * party's FormPermission list for the app must then hold both form names under system, in any
     * order.
     */
    @Test
    void theFormsAllowedUnderAMenuWithoutAMenuIdAreTheThirdPartysFormsOfThatType() throws Exception {
        long appId = System.nanoTime();
        String orders = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Orders");
        String invoices = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Invoices");
        // Neither allow entry carries an appId, so the read below finds the forms through the app
        // they were made under.
        mvc.perform(as(post("/api/bs/ebuilder/form/appRun/MenuSet/saveTpaObjAllowList")).content("{\"menuType\":\"auth\",\"datas\":["
                        + "{\"objId\":\"" + orders + "\",\"allowSet\":1},{\"objId\":\"" + invoices + "\",\"allowSet\":1}]}"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(get("/api/ebuilder/form/fs/thirdparty/getThirdPartyObjVOList")).param("cid", orders)
                        .param("appId", String.valueOf(appId)).param("type", "FormPermission"))
                .andExpect(jsonPath("$.data.system[*].name").value(Matchers.containsInAnyOrder("Orders", "Invoices")));
    }

    /**
     * Adds a Phone field, allows it to the third party under the "form" menu type, then adds a
     * Mail field. The form must still list both fields, and Phone's allow setting must still read
     * 1, so neither save undoes the other.
     */
    @Test
    void savingTheThirdPartysFieldSettingsOfAFormLeavesTheFormAndItsFields() throws Exception {
        long appId = System.nanoTime();
        String objId = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Clients");
        // Field template filled with the title; "-1" as dataIndex is sent for each new field, and
        // its id is answered in data.id.
        String field = "{\"objId\":\"" + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"%s\","
                + "\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}";
        String phone = JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList"))
                .content(String.format(field, "Phone"))).andReturn().getResponse().getContentAsString(), "$.data.id");
        String menu = "/api/bs/ebuilder/form/appRun/MenuSet/";
        mvc.perform(as(post(menu + "saveTpaObjAllowList")).content("{\"appId\":\"" + appId + "\",\"menuType\":\"form\",\"datas\":[{\"objId\":\""
                        + objId + "\",\"allowSet\":1,\"detailChange\":true,\"details\":[{\"objId\":\"" + objId + "\",\"funcId\":\"" + phone
                        + "\",\"allowSet\":1}]}]}"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content(String.format(field, "Mail")))
                .andExpect(jsonPath("$.status").value(true));
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getObjFieldEntities/" + objId)))
                .andExpect(jsonPath("$.data[*].fieldShowName").value(Matchers.hasItems("Phone", "Mail")));
        // The filter picks the detail record named Phone; contains(1) means exactly one such
        // record with allowSet 1.
        mvc.perform(as(get(menu + "getTpaObjAllowSetDetailList")).param("objId", objId).param("pageNo", "1").param("pageSize", "10")
                        .param("menuType", "form"))
                .andExpect(jsonPath("$.data.records[?(@.funcName == 'Phone')].allowSet").value(Matchers.contains(1)));
    }

    /**
     * Saves Year and Number one at a time, in that order, so the save order alone would list Year
     * first. Ordering the ids by remarks gives [Number, Year], and updateOrder with those ids must
     * make the list read Number then Year.
     */
    @Test
    void aFormsMarkSetsAreListedInTheOrderGiven() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7751, System.nanoTime(), "Receipts");
        String marks = "/api/bs/ebuilder/form/mark/markSet/";
        for (String remarks : new String[] {"Year", "Number"}) {
            mvc.perform(as(post(marks + "saveOrUpdate")).content("{\"objId\":\"" + objId + "\",\"remarks\":\"" + remarks
                    + "\",\"use\":1,\"markSourceType\":\"back\",\"markFieldId\":\"11\"}"));
        }
        // "order by remarks" puts Number's id first, since "N" sorts before "Y".
        List<Long> ids = jdbc.queryForList("select id from ebdf_markset where obj_id = ? order by remarks", Long.class,
                Long.valueOf(objId));
        mvc.perform(as(post(marks + "updateOrder")).content("{\"orderIds\":[" + ids.get(0) + "," + ids.get(1) + "]}"));
        mvc.perform(as(get(marks + "getEbMarkSetList")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].remarks").value(Matchers.contains("Number", "Year")));
    }

    /**
     * Saves allow settings through saveOrUpdate with the menu type on each item: Orders allowed
     * and Invoices not. The paged read for the app lists Orders first with allowSet 1 and the
     * second record with 0; the order asserted is the order of the records as answered.
     */
    @Test
    void theThirdPartysAllowedFormsOfAMenuAreSavedAndRead() throws Exception {
        long appId = System.nanoTime();
        String orders = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Orders");
        String invoices = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Invoices");
        String menu = "/api/bs/ebuilder/form/appRun/MenuSet/";
        mvc.perform(as(post(menu + "saveOrUpdate")).content("{\"datas\":[{\"objId\":\"" + orders + "\",\"menuType\":\"auth\","
                + "\"allowSet\":1},{\"objId\":\"" + invoices + "\",\"menuType\":\"auth\",\"allowSet\":0}]}"));
        mvc.perform(as(post(menu + "getAuthFlowMessageSet")).content("{\"pageNum\":1,\"pageSize\":10,\"menuType\":\"auth\",\"appId\":\""
                        + appId + "\"}"))
                .andExpect(jsonPath("$.data.records[0].objName").value("Orders"))
                .andExpect(jsonPath("$.data.records[0].allowSet").value(1))
                .andExpect(jsonPath("$.data.records[1].allowSet").value(0));
    }
}

/*
 * Drives the message-rule routes through MockMvc under a per-run tenant. Back-end routes under
 * MESSAGE save, list, read, switch and delete an app's rules; consumer routes select rules for the
 * third party; front routes under /api/ebuilder/form/fs save and switch the third party's own
 * rules for a form. Each test uses a nanoTime app id, so a list holds only that test's rules.
 * save() posts a minimal rule and returns its new id for later calls.
 */
package com.zalmevel.ebuilder.form.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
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
 * The message rules of an app (MessageSetController, MessageBsTpaConfigController,
 * MessageUsTpaConfigController): saved, listed, read, switched and deleted; the back end selects a rule for the third
 * party, the third party saves and switches its own; a rule that is not there reads as empty.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormMessageJobsTest {

    /**
     * Built once per class load, so each run works under its own tenant.
     */
    private static final String TENANT = "fmj" + System.currentTimeMillis();

    private static final String MESSAGE = "/api/bs/ebuilder/form/message/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Name and title are both the given name, the type is add, the form is 1 and isUsed "1"; the
     * path may carry a query string, as the front save does with cid.
     */
    private String save(String path, String appId, String name) throws Exception {
        String body = "{\"triggername\":\"" + name + "\",\"triggertype\":\"add\",\"appid\":\"" + appId + "\",\"formid\":\"1\","
                + "\"title\":\"" + name + "\",\"isUsed\":\"1\"}";
        return JsonPath.read(mvc.perform(as(post(path)).content(body)).andReturn().getResponse().getContentAsString(),
                "$.data.triggerBase.id");
    }

    @Test
    void anAppsMessageRuleIsSavedListedSwitchedAndDeleted() throws Exception {
        // A fresh app id so the list counts only this test's rules.
        String appId = String.valueOf(System.nanoTime());
        String created = save(MESSAGE + "saveTrigger", appId, "New order");
        String closed = save(MESSAGE + "saveTrigger", appId, "Order closed");
        // The app is passed as apid; containsInAnyOrder because the list order is not checked.
        mvc.perform(as(get(MESSAGE + "getTriggerList")).param("apid", appId))
                .andExpect(jsonPath("$.data.count").value(2))
                .andExpect(jsonPath("$.data.data[*].triggername").value(Matchers.containsInAnyOrder("New order", "Order closed")));
        // Switches the rule off (status 0); the answer is not checked, but the read below shows
        // isUsed "0".
        mvc.perform(as(get(MESSAGE + "changeStatus")).param("triggerId", created).param("status", "0").param("apid", appId));
        mvc.perform(as(get(MESSAGE + "getTriggerData")).param("triggerId", created))
                .andExpect(jsonPath("$.data.triggername").value("New order"))
                .andExpect(jsonPath("$.data.isUsed").value("0"));
        mvc.perform(as(post(MESSAGE + "deleteTrigger")).param("triggerId", closed).param("apid", appId));
        mvc.perform(as(get(MESSAGE + "getTriggerList")).param("apid", appId)).andExpect(jsonPath("$.data.count").value(1));
        // A deleted rule reads as empty data rather than as an error.
        mvc.perform(as(get(MESSAGE + "getTriggerData")).param("triggerId", closed)).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void aRulesUserDepartmentGroupAndFieldAreNamed() throws Exception {
        // One id serves the employee, department, group and field rows as well as the app, so each
        // rule detail points at a row in its own table.
        long id = System.nanoTime();
        jdbc.update("insert into hrm_employee (id, tenant_key, username) values (?, ?, 'Ann')", id, TENANT);
        jdbc.update("insert into hrm_department (id, tenant_key, name) values (?, ?, 'Sales')", id, TENANT);
        jdbc.update("insert into hrm_channel (id, tenant_key, name) values (?, ?, 'Buyers')", id, TENANT);
        jdbc.update("insert into form_field (id, form_id, title, tenant_key) values (?, 1, 'Owner', ?)", id, TENANT);
        // JSON.toJSONString of a String makes a quoted, escaped JSON string, so the rules reach
        // the route as a string member, not as an array.
        String rules = JSON.toJSONString("[{\"selectedType\":\"user\",\"ruledetail\":\"" + id + "\"},{\"selectedType\":\"dept\",\"ruledetail\":\""
                + id + "\"},{\"selectedType\":\"group\",\"ruledetail\":\"" + id + "\"},{\"selectedType\":\"fieldCustom\",\"ruledetail\":\"" + id + "\"}]");
        String body = "{\"triggername\":\"Named\",\"triggertype\":\"add\",\"appid\":\"" + id + "\",\"formid\":\"1\",\"rules\":" + rules + "}";
        String rule = JsonPath.read(mvc.perform(as(post(MESSAGE + "saveTrigger")).content(body)).andReturn().getResponse()
                .getContentAsString(), "$.data.triggerBase.id");
        // Each rule's name is looked up in its own table: username Ann, department Sales, group
        // Buyers, field title Owner.
        mvc.perform(as(get(MESSAGE + "getTriggerData")).param("triggerId", rule))
                .andExpect(jsonPath("$.data.rules[*].name").value(Matchers.containsInAnyOrder("Ann", "Sales", "Buyers", "Owner")));
    }

    @Test
    void theFieldsAskedForWithoutAFormAreAnEmptyList() throws Exception {
        // With no form given, the route answers an empty fieldItems list.
        mvc.perform(as(get(MESSAGE + "getFormField"))).andExpect(jsonPath("$.data.fieldItems").isEmpty());
    }

    @Test
    void theThirdPartySeesTheSelectedRulesAndKeepsItsOwn() throws Exception {
        String appId = String.valueOf(System.nanoTime());
        String rule = save(MESSAGE + "saveTrigger", appId, "Reminder");
        // A back-end rule is not seen by the consumer list until it is selected, so the count
        // starts at 0.
        mvc.perform(as(get(MESSAGE + "consumer/getTriggerList")).param("apid", appId)).andExpect(jsonPath("$.data.count").value(0));
        // Selecting under menu 5 answers a map from each rule id to true.
        mvc.perform(as(post(MESSAGE + "consumer/saveSelectedTpaTrigger")).param("apid", appId)
                        .content("{\"menuId\":5,\"rules\":[{\"id\":\"" + rule + "\",\"triggername\":\"Reminder\",\"allowSet\":\"1\",\"isused\":\"1\"}]}"))
                .andExpect(jsonPath("$.data." + rule).value(true));
        mvc.perform(as(get(MESSAGE + "consumer/getTriggerList")).param("apid", appId)).andExpect(jsonPath("$.data.count").value(1));
        String front = "/api/ebuilder/form/fs/message/consumer/";
        // Front routes need a form as cid, made here in the same app.
        String cid = MadeForms.make(formUtil, jdbc, TENANT, Long.parseLong(appId), System.nanoTime(), "Reminders");
        // cid goes in the query string because save() only sets the body.
        String own = save(front + "saveTrigger?cid=" + cid, appId, "Own reminder");
        // The front list shows only the rule saved through it, not the selected Reminder.
        mvc.perform(as(get(front + "getFrontTpaTriggerList")).param("cid", cid).param("apid", appId))
                .andExpect(jsonPath("$.data.count").value(1))
                .andExpect(jsonPath("$.data.frontData[0].triggername").value("Own reminder"));
        // Switching answers the rule's id as belongId and opened 0.
        mvc.perform(as(get(front + "changeStatus")).param("cid", cid).param("triggerId", own).param("status", "0").param("apid", appId))
                .andExpect(jsonPath("$.data.belongId").value(own))
                .andExpect(jsonPath("$.data.opened").value(0));
    }
}

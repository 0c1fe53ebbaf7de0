/*
 * Integration tests drive the form data routes through MockMvc against form object 7301, which
 * form() rewrites before each test, while some tests make their own forms with MadeForms. Requests
 * pass through as, json, monitor or asEmployee, which add the cid parameter and the tenant and
 * user headers; rows come from save, which posts addData and returns the new row's id for the
 * calls and SQL checks that follow. Several tests set up permissions, limits and share settings by
 * writing their tables directly before calling the routes. The tenant key is static and fixed per
 * class load, so every test of one run writes rows under the same tenant.
 */
package com.zalmevel.ebuilder.form.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The form data routes around a saved row: deleting rows from a list or by form and opening a made
 * form's card (DataController), a row's workflow and log, the forms that are matters (MatterController), a form's
 * secret level put on its rows (DataSecurityController), a tenant's data limit (EbFormDataLimitController), a matter
 * card's items and a form's related matters (the MatterControllers), a request for a share of a row, a row's card
 * opened by a monitor, the encrypted forward of a form shared encrypted. A row the
 * user saved and has not submitted (data_status 0) is one its creator may delete.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormDataRunJobsTest {

    /**
     * One value serves as the object's id, its form_id, the cid parameter and the obj_id in each
     * SQL string below.
     */
    private static final String FORM = "7301";
    private static final String TENANT = "frun" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private FormDataService formDataService;

    @BeforeEach
    void form() {
        // replace into deletes and re-inserts by id, so each test starts with this object row
        // under the current tenant, status 0 and delete_type 0, and columns set by an earlier
        // test, such as open_matter, are not carried over from the listed values.
        jdbc.update("replace into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, form_id, table_type, status,"
                + " delete_type) values (" + FORM + ", 73, 'Tickets', 'Tickets', 'Tickets', ?, " + FORM + ", 'normal', 0, 0)", TENANT);
        // List 73011 is the one rowsAreDeletedFromTheirListAndByForm deletes from.
        jdbc.update("replace into ebdf_list (id, tenant_key, obj_id, delete_type) values (73011, ?, " + FORM + ", 0)", TENANT);
        // Employee 7301 is the user as() acts as, and so the creator of every row save() makes.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7301, ?, 'Bo', 'Bo', 10)", TENANT);
    }

    /**
     * No content type is set, so this is used bare for GET routes; json() builds on it for posts
     * with a body.
     */
    private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.param("cid", FORM).header("x-tenant-key", TENANT).header("x-user-id", "7301");
    }

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return as(request).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * Acts as 7303 and sets the JSON type but leaves the body to the caller.
     */
    private static MockHttpServletRequestBuilder monitor(MockHttpServletRequestBuilder request) {
        return request.param("cid", FORM).header("x-tenant-key", TENANT).header("x-user-id", "7303").contentType(MediaType.APPLICATION_JSON);
    }

    /** The employee may monitor (read) the form's rows. */
    private void monitorRead(long employee) {
        // A plain insert with a nanoTime id, so each call adds another permission row rather than
        // replacing one.
        jdbc.update("insert into ebdf_permission (id, tenant_key, delete_type, belong, belong_id, org_type, org_id, code_type,"
                + " right_type, contain_extra, third_party_flag) values (?, ?, 0, 'obj', " + FORM + ", 'employee', ?,"
                + " 'data_monitor', '10', 0, 0)", System.nanoTime(), TENANT, employee);
    }

    private String save(String name) throws Exception {
        return save(name, "");
    }

    /** A row saved with more fields (JSON members, each led by a comma). */
    private String save(String name, String fields) throws Exception {
        String answer = mvc.perform(json(post("/api/ebuilder/form/data/addData"),
                        "{\"obj_id\":\"" + FORM + "\",\"name\":\"" + name + "\"" + fields + "}"))
                .andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(answer).getJSONObject("data").getString("id");
    }

    @Test
    void rowsAreDeletedFromTheirListAndByForm() throws Exception {
        // successIds is matched against this exact string, such as "101,102", so the route must
        // answer the ids in the order given.
        String ids = save("a") + "," + save("b");
        mvc.perform(json(post("/api/ebuilder/form/data/deleteListDatas"), "{\"listId\":\"73011\",\"ids\":\"" + ids + "\"}"))
                .andExpect(jsonPath("$.data.successNum").value(2))
                .andExpect(jsonPath("$.data.successIds").value(ids));
        // find_in_set matches each id in the comma list; delete_type 1 shows the rows are marked
        // deleted, not removed.
        assertEquals(2, jdbc.queryForObject("select count(*) from ebdf_data where find_in_set(id, ?) and delete_type = 1",
                Integer.class, ids));

        String third = save("c");
        // Id 1 stands beside the new row so one call splits its ids: the new row into successIds
        // and 1 into noRightIds.
        mvc.perform(json(post("/api/ebuilder/form/data/deleteDatasByObjId"), "{\"objId\":\"" + FORM + "\",\"ids\":\""
                        + third + ",1\"}"))
                .andExpect(jsonPath("$.data.successIds").value(third))
                .andExpect(jsonPath("$.data.noRightIds").value("1"));
        // 7399 has no object row, so the answer's message ends with the id asked for.
        mvc.perform(json(post("/api/ebuilder/form/data/deleteDatasByObjId"), "{\"objId\":\"7399\",\"ids\":\"1\"}"))
                .andExpect(jsonPath("$.msg").value("表单或表格不存在！:7399"));
    }

    /** As an employee of the tenant (of the HRM directory), on the form. */
    private MockHttpServletRequestBuilder asEmployee(long employee, String objId, MockHttpServletRequestBuilder request, String body) {
        // Rewrites the employee's row on every call, so any id passed in is a known employee of
        // the tenant before the request runs.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (?, ?, 'e', 'e', 10)", employee, TENANT);
        return request.param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", String.valueOf(employee))
                .contentType(MediaType.APPLICATION_JSON).content(body);
    }

    @Test
    void anothersRowsAreDeletedOnlyWithAShareOfTheDeleteRight() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 76, System.nanoTime(), "Orders");
        long list = System.nanoTime();
        jdbc.update("update ebdf_obj set status = 0 where id = " + objId);
        jdbc.update("insert into ebdf_list (id, tenant_key, obj_id, delete_type) values (?, ?, ?, 0)", list, TENANT, objId);
        // The only grant goes to 7304; 7302 receives none and did not create the row.
        mvc.perform(asEmployee(7301, objId, post("/api/bs/ebuilder/form/permission/addRight"), "[{\"belong\":\"obj\",\"belongId\":\""
                + objId + "\",\"orgType\":\"employee\",\"orgId\":\"7304\",\"codeType\":\"obj_data\",\"rightType\":\"3\"}]").param("objId", objId));
        // Saved by 7301 with data_status 1, so 7302 is neither its creator nor a grantee.
        String answer = mvc.perform(asEmployee(7301, objId, post("/api/ebuilder/form/data/addData"), "{\"obj_id\":\"" + objId
                + "\",\"name\":\"o\",\"data_status\":\"1\"}")).andReturn().getResponse().getContentAsString();
        String id = JSONObject.parseObject(answer).getJSONObject("data").getString("id");
        // Both refused routes, by list and by form, must report the id in noRightIds; the
        // delete_type check after them shows neither marked the row.
        mvc.perform(asEmployee(7302, objId, post("/api/ebuilder/form/data/deleteListDatas"), "{\"listId\":\"" + list + "\",\"ids\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data.successNum").value(0))
                .andExpect(jsonPath("$.data.noRightIds").value(id));
        String byForm = "{\"objId\":\"" + objId + "\",\"ids\":\"" + id + "\"}";
        mvc.perform(asEmployee(7302, objId, post("/api/ebuilder/form/data/deleteDatasByObjId"), byForm))
                .andExpect(jsonPath("$.data.noRightIds").value(id));
        assertEquals(0, jdbc.queryForObject("select delete_type from ebdf_data where id = ?", Integer.class, Long.valueOf(id)));
        // the employee the form's permission shares its rows' delete right with
        mvc.perform(asEmployee(7304, objId, post("/api/ebuilder/form/data/deleteDatasByObjId"), byForm))
                .andExpect(jsonPath("$.data.successIds").value(id));
    }

    @Test
    void aRowWithoutWorkflowHasNoneAndItsLogsAreListed() throws Exception {
        String id = save("d");
        // requestId comes back as the string "0" for a row not started in a workflow.
        mvc.perform(as(get("/api/ebuilder/form/data/getFlowIdByDataId")).param("dataId", id))
                .andExpect(jsonPath("$.data.requestId").value("0"));
        // The update, after the insert from save, makes the second log entry, which is why total
        // is 2 with update listed first.
        mvc.perform(json(post("/api/ebuilder/form/data/updateData"),
                "{\"obj_id\":\"" + FORM + "\",\"id\":\"" + id + "\",\"form_data_id\":\"0\",\"name\":\"d2\"}"));
        // the form's data log (form_datalogs, the table its log handler names), newest first, a page at a time
        mvc.perform(as(get("/api/ebuilder/form/datalog/getCardLogs")).param("objId", FORM).param("dataId", id)
                        .param("pageSize", "10").param("currentPage", "1"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.dataLogs[0].operatetype").value("update"))
                .andExpect(jsonPath("$.data.dataLogs[1].operatetype").value("insert"))
                .andExpect(jsonPath("$.data.dataLogs[1].operator").value("7301"));
        // a row not yet submitted: its comment check answers that it is staged
        mvc.perform(as(get("/api/ebuilder/form/data/checkOpenCommentRight")).param("dataId", id).param("isFlow", "false"))
                .andExpect(jsonPath("$.data.temporaryStorage").value(true));
    }

    @Test
    void aConditionalCommentRightIsGrantedOnARowItsConditionSelects() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 76, System.nanoTime(), "Notes");
        // Submitted with data_status 1, so the comment check reads a row its condition can select.
        String answer = mvc.perform(asEmployee(7301, objId, post("/api/ebuilder/form/data/addData"), "{\"obj_id\":\"" + objId
                + "\",\"name\":\"n\",\"data_status\":\"1\"}")).andReturn().getResponse().getContentAsString();
        String id = JSONObject.parseObject(answer).getJSONObject("data").getString("id");
        // the creator reads the row; the employee may comment on the rows of the comment group's condition (any submitted row)
        jdbc.update("insert into ebdf_permission (id, tenant_key, delete_type, belong, belong_id, org_type, org_id, code_type, right_type)"
                + " values (?, ?, 0, 'obj', ?, 'creatorRelated', '0', 'obj_data_creator', '1')", System.nanoTime(), TENANT, Long.valueOf(objId));
        jdbc.update("insert into ebdf_permission (id, tenant_key, delete_type, belong, belong_id, org_type, org_id, code_type, right_type,"
                + " condition_data, opened, third_party_flag) values (?, ?, 0, 'comment', ?, 'employee', '7301', 'obj_data_admin', '12,13', ?, 1, 1)",
                System.nanoTime(), TENANT, Long.valueOf(objId), "{\"isTreeDto\":true,\"treeDto\":{\"isParent\":true,\"conditionList\":[]}}");
        // An empty body is passed because asEmployee always sets content, even for this GET.
        mvc.perform(asEmployee(7301, objId, get("/api/ebuilder/form/data/checkOpenCommentRight"), "").param("dataId", id).param("isFlow", "false"))
                .andExpect(jsonPath("$.data.enableCreateComment").value(true));
    }

    @Test
    void aMattersRightPassIsSetAndListed() throws Exception {
        // open_matter is set first so the form counts as a matter; the name filter "Tick" then
        // finds Tickets as the first entry.
        jdbc.update("update ebdf_obj set open_matter = 1 where id = " + FORM);
        // matterRightPass is sent as the string "1" and expected back as the number 1.
        mvc.perform(json(post("/api/ebuilder/form/matter/updateMatterRightPass"), "{\"id\":\"" + FORM + "\",\"matterRightPass\":\"1\"}"));
        mvc.perform(as(get("/api/ebuilder/form/matter/getMatterSetList")).param("name", "Tick"))
                .andExpect(jsonPath("$.data[0].id").value(FORM))
                .andExpect(jsonPath("$.data[0].matterRightPass").value(1));
    }

    @Test
    void aFormsSecretLevelIsPutOnItsRows() throws Exception {
        String id = save("e");
        // The answer text embeds the object id, and the check below shows the level 2 was written
        // to an existing row.
        mvc.perform(as(get("/api/ebuilder/form/dataSecurity/initClassification")).param("objId", FORM)
                        .param("initUserSecretLevel", "2"))
                .andExpect(jsonPath("$.data").value("objId: " + FORM + ",init success"));
        assertEquals(2, jdbc.queryForObject("select classification from ebdf_data where id = ?", Integer.class, Long.valueOf(id)));
    }

    @Test
    void anotherTenantsUserPutsNoSecretLevelOnTheRows() throws Exception {
        String id = save("e2");
        // Read before the call so the check after compares with whatever the row held, null
        // included.
        Integer before = jdbc.queryForObject("select classification from ebdf_data where id = ?", Integer.class, Long.valueOf(id));
        // The request comes from another tenant's header and is expected to throw out of perform
        // rather than return an answer.
        assertThrows(Exception.class, () -> mvc.perform(get("/api/ebuilder/form/dataSecurity/initClassification")
                .param("cid", FORM).param("tenantKey", TENANT).param("objId", FORM).param("initUserSecretLevel", "3")
                .header("x-tenant-key", "other" + TENANT).header("x-user-id", "7309")));
        assertEquals(before, jdbc.queryForObject("select classification from ebdf_data where id = ?", Integer.class, Long.valueOf(id)));
    }

    @Test
    void aTenantsDataLimitIsCheckedAndRefreshed() throws Exception {
        // Checked before any limit row exists for the tenant, and it passes.
        mvc.perform(as(get("/api/ebuilder/form/datalimit/check")).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data.status").value(true));
        save("f");
        save("g");
        // The limit row starts at a count of 0; only refresh brings current_count up to the
        // tenant's real rows.
        jdbc.update("insert into ebdf_add_data_limit (id, tenant_key, limit_count, current_count, delete_type)"
                + " values (?, ?, 100, 0, 0)", System.nanoTime(), TENANT);
        mvc.perform(as(get("/api/ebuilder/form/datalimit/refresh")).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data").value("success"));
        // the runtime's count of the tenant's rows of this year
        Integer rows = jdbc.queryForObject("select count(*) from ebdf_data where tenant_key = ?", Integer.class, TENANT);
        mvc.perform(as(get("/api/ebuilder/form/datalimit/check")).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data.data.limitCount").value(100))
                .andExpect(jsonPath("$.data.data.currentCount").value(rows));
        // The limit is set equal to the count: with 2 rows, limit 2 and count 2 already fail the
        // check, so reaching the limit counts as full.
        jdbc.update("update ebdf_add_data_limit set limit_count = ? where tenant_key = ?", rows, TENANT);
        mvc.perform(as(get("/api/ebuilder/form/datalimit/refresh")).param("tenantKey", TENANT));
        mvc.perform(as(get("/api/ebuilder/form/datalimit/check")).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data.status").value(false))
                .andExpect(jsonPath("$.data.msg").value("当前租户可创建数据总量已达到最大数量，最大数量为" + rows + "条/年!"));
    }

    @Test
    void aMonitorsRightOnARowIsChecked() throws Exception {
        String id = save("h");
        // 7301 is both the row's creator and a monitor; 7302, added next, is neither, and is
        // refused.
        monitorRead(7301);
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7302, ?, 'Cy', 'Cy', 10)", TENANT);
        mvc.perform(as(get("/api/ebuilder/form/data/checkRight")).param("objId", FORM).param("id", id)
                        .param("rightType", "data_read").param("isMonitor", "1"))
                .andExpect(jsonPath("$.data.hasRight").value(true));
        // Built by hand rather than with as(), because as() always acts as 7301.
        mvc.perform(get("/api/ebuilder/form/data/checkRight").param("cid", FORM).header("x-tenant-key", TENANT)
                        .header("x-user-id", "7302").param("objId", FORM).param("id", id).param("rightType", "data_read").param("isMonitor", "1"))
                .andExpect(jsonPath("$.data.hasRight").value(false));
    }

    @Test
    void aMonitorOpensARowsCard() throws Exception {
        String id = save("h2");
        // The grant goes in before the employee row; the monitor() helper then acts as 7303.
        monitorRead(7303);
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7303, ?, 'Di', 'Di', 10)", TENANT);
        String card = "{\"objId\":\"" + FORM + "\",\"dataId\":\"" + id + "\",\"type\":\"0\",\"fromRecycle\":\"false\",\"isMonitor\":\"1\"}";
        // another's draft: the monitor reads it, and may not edit it (type 2) with a read right only
        mvc.perform(monitor(post("/api/ebuilder/form/data/getDetail")).content(card))
                .andExpect(jsonPath("$.data.hasRight").value(true))
                .andExpect(jsonPath("$.data.title").value("h2"));
        // Only type changes, from 0 to 2, so the refusal comes from the type asked for.
        mvc.perform(monitor(post("/api/ebuilder/form/data/getDetail")).content(card.replace("\"type\":\"0\"", "\"type\":\"2\"")))
                .andExpect(jsonPath("$.data.hasRight").value(false));
    }

    @Test
    void aMadeFormsCardIsOpened() throws Exception {
        // The answer's appId 74 is the one passed to make, showing the card is read from the made
        // object.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 74, System.currentTimeMillis(), "Cards");
        mvc.perform(json(post("/api/ebuilder/form/data/getOrCreateForm"), "{\"objId\":\"" + objId + "\",\"type\":\"0\"}"))
                .andExpect(jsonPath("$.data.name").value("Cards"))
                .andExpect(jsonPath("$.data.appId").value(74));
        // Without objId the route answers a message instead of a form.
        mvc.perform(json(post("/api/ebuilder/form/data/getOrCreateForm"), "{\"type\":\"0\"}"))
                .andExpect(jsonPath("$.msg").value("objId不能为空"));
    }

    @Test
    void aMatterCardHasItsItems() throws Exception {
        // The desktop route takes objId only and answers three entries in the first layout row.
        mvc.perform(as(post("/api/ebuilder/form/matter/getMatterTags")).param("objId", FORM))
                .andExpect(jsonPath("$.data.items.my.browserBean.type").value("my"))
                .andExpect(jsonPath("$.data.items.common.otherParams.showGroupId").value("alwaysShow"))
                .andExpect(jsonPath("$.data.layout[0].length()").value(3));
        // on mobile a row per item; the card of a deleted row is read-only; only the layouts asked for
        mvc.perform(json(post("/api/app/ebuilder/form/matter/getMatterTags"), "{\"includeLayout\":[\"upload\",\"my\"]}")
                        .param("objId", FORM).param("isDelete", "true"))
                .andExpect(jsonPath("$.data.layout.length()").value(2))
                .andExpect(jsonPath("$.data.items.upload.readOnly").value(true));
    }

    @Test
    void aFormsMattersAreListedByModule() throws Exception {
        // Relevance rows are keyed by entity id rather than tenant, so earlier runs' rows are
        // cleared first.
        jdbc.update("delete from relevance where entity_id = " + FORM);
        String first = save("i");
        String second = save("j");
        for (String target : new String[]{first, second}) {
            jdbc.update("insert into relevance (id, entity_id, module, target_id, target_module, tenant_key, delete_type)"
                    + " values (?, " + FORM + ", 'ebuilderform', ?, 'ebuilderform_" + FORM + "', ?, 0)", System.nanoTime(), target, TENANT);
        }
        // A relation to a task module; the answer still holds one member, the ebuilderform_7301
        // group holding i and j.
        jdbc.update("insert into relevance (id, entity_id, module, target_id, target_module, tenant_key, delete_type)"
                + " values (?, " + FORM + ", 'ebuilderform', 5, 'task', ?, 0)", System.nanoTime(), TENANT);
        mvc.perform(json(post("/api/ebuilder/form/" + FORM + "/queryMatters"), "{\"entityId\":\"" + FORM + "\",\"itemKey\":\"ebuilderform\"}"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data.ebuilderform_" + FORM + "[*].targetName").value(org.hamcrest.Matchers.containsInAnyOrder("i", "j")));
    }

    @Test
    void aShareOfARowIsAskedOfItsCreator() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 75, System.nanoTime(), "Shares");
        // The engine row needs the form_id, not the object id, that make returned.
        Long formId = jdbc.queryForObject("select form_id from ebdf_obj where id = " + objId, Long.class);
        // the form engine's row of the form, as the page makes it, by its creator
        Form form = new Form();
        form.setId(formId);
        FormLayoutVersion layout = new FormLayoutVersion();
        layout.setForm(form);
        SimpleEmployee creator = new SimpleEmployee(TENANT);
        creator.setId(7301L);
        // The engine row is made directly through FormDataService with 7301 as creator; addData
        // then links it by form_data_id.
        Long formDataId = formDataService.createFormData(layout, creator, false).getId();
        String answer = mvc.perform(json(post("/api/ebuilder/form/data/addData"),
                "{\"obj_id\":\"" + objId + "\",\"form_data_id\":\"" + formDataId + "\",\"name\":\"k\"}")).andReturn().getResponse().getContentAsString();
        String id = JSONObject.parseObject(answer).getJSONObject("data").getString("id");
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7302, ?, 'Cy', 'Cy', 10)", TENANT);
        // Sent by 7302, who is not the creator, for the ebdf_data id.
        mvc.perform(get("/api/ebuilder/form/matter/sendRightApply").param("cid", FORM).header("x-tenant-key", TENANT)
                        .header("x-user-id", "7302").param("objId", objId).param("id", id))
                .andExpect(jsonPath("$.data").isEmpty());
        // The share request is stored against the engine's form data id, not the ebdf_data id, and
        // addressed to creator 7301.
        assertEquals(7301L, jdbc.queryForObject("select apply_to from ebdf_data_apply_share where apply_from = 7302 and data_id = ?"
                + " and tenant_key = ?", Long.class, formDataId, TENANT));
    }

    @Test
    void aRowsAssociationsAreItsTabs() throws Exception {
        String id = save("l");
        // Saved in this order; contains below checks the tabs come back in the same order.
        for (String name : new String[]{"Lines", "Invoices"}) {
            mvc.perform(json(post("/api/bs/ebuilder/form/association/saveOrUpdate"), "{\"objId\":\"" + FORM + "\",\"pageName\":\"" + name
                    + "\",\"open\":true,\"associationPermissions\":[{\"orgType\":\"all\",\"orgId\":\"0\"}]}"));
        }
        // the card's tabs (type 2: outside the template), for everyone the associations' permissions allow
        mvc.perform(as(get("/api/ebuilder/form/data/getDataAssociationTabs")).param("objId", FORM).param("dataId", id).param("type", "2"))
                .andExpect(jsonPath("$.data[*].pageName").value(org.hamcrest.Matchers.contains("Lines", "Invoices")));
        // Opened as a monitor, the same row's card shows no association tabs.
        mvc.perform(as(get("/api/ebuilder/form/data/getDataAssociationTabs")).param("objId", FORM).param("dataId", id)
                        .param("type", "2").param("isMonitor", "1"))
                .andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void aSubmittedRowsCardHasItsButtons() throws Exception {
        // Only the answer's code and that data is an array are checked.
        String id = save("m", ",\"data_status\":\"1\"");
        // its buttons as the user may use them (follow, likes, shares), read with the row's follow and like state
        mvc.perform(json(post("/api/ebuilder/form/data/getFormButtons"), "{\"objId\":\"" + FORM + "\",\"dataId\":\"" + id
                        + "\",\"type\":\"0\",\"fromRecycle\":\"false\"}"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data").isArray());
    }

    @Test
    void aRowOfAFormSharedEncryptedIsForwardedEncrypted() throws Exception {
        // the tenant turns encrypted sharing on (the data-security setting), for forms, and for this form by choice
        System.setProperty("datasecurity." + TENANT + ".encrypt-share", "true");
        // Encrypted sharing is enabled for the module and item codes; the detail row below chooses
        // this form.
        jdbc.update("insert into ebdf_encrypt_share (id, tenant_key, mould_code, item_code, enabled, delete_type)"
                + " values (?, ?, 'EBUILDER', 'EBUILDERFORM', 1, 0)", System.nanoTime(), TENANT);
        jdbc.update("insert into ebdf_encrypt_share_detail (id, tenant_key, obj_id, share_type, delete_type) values (?, ?, "
                + FORM + ", 'CHOOSE', 0)", System.nanoTime(), TENANT);
        // The forward button is added as a system button shown at the top right, so getFormButtons
        // lists it.
        jdbc.update("insert into ebdf_button (id, tenant_key, obj_id, button_key, name, button_type, `system`, enable, show_position,"
                + " delete_type) values (?, ?, " + FORM + ", 'mattersForward', 'Forward', 'MATTERFORWARD', 1, '1',"
                + " '{\"show_form\":[\"rightTop\"]}', 0)", System.nanoTime(), TENANT);
        String id = save("n", ",\"data_status\":\"1\"");
        // the forward button offers a plain and an encrypted forward
        mvc.perform(json(post("/api/ebuilder/form/data/getFormButtons"), "{\"objId\":\"" + FORM + "\",\"dataId\":\"" + id
                        + "\",\"type\":\"0\",\"fromRecycle\":\"false\"}"))
                .andExpect(jsonPath("$.data[?(@.buttonKey == 'mattersForward')].children[*].buttonKey")
                        .value(org.hamcrest.Matchers.contains("mattersForward", "encryptForward")));
    }
}

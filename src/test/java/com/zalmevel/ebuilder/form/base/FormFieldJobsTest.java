/*
 * Drives the form service's field, right and condition endpoints through MockMvc, seeding with
 * JdbcTemplate the rows no endpoint here makes, and checking results both in JSON answers and by
 * reading tables back. formWithFields makes a form through MadeForms and adds Phone and Note via
 * the field route; dataPermission inserts a permission row for such a form directly. Most tests
 * start from one or both of these helpers. Every request carries the tenant, user 1 and a JSON
 * content type through as(). Ids come from System.nanoTime, so each test writes rows of its own.
 */
package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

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
 * The field jobs of the form service: a form's fields read back through the field routes (FieldController)
 * and its structure as an HTML document; field rights of a target saved and read (FormFieldAuthController); a condition
 * kept on a data permission (ConditionalEditorController), an old-style one saved as its SQL (UsConditionalEditorController),
 * a virtual form's target fields (those of its two forms); SQL right templates (RightSqlTempController); attachment right
 * checks (FileRightController); the custom rights of a physical form's rows analysed (CustomRightController); the back-end
 * field lists of a form moved to a physical table. The form is made as FormDesignJobsTest makes it (behind the licensed form-count check).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormFieldJobsTest {

    /**
     * Static and stamped with the clock, so all tests of one run share one tenant and later runs
     * use a new one; the same key also names the physical table made below.
     */
    private static final String TENANT = "ffj" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Adds the tenant header, user id 1 and a JSON content type; every request in this class goes
     * through it.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A form with the two fields Phone (text) and Note (text area), added through the e-builder field route. */
    private String formWithFields(String name) throws Exception {
        // The same 7721 is sent as apid and appId in later requests, so those requests refer to
        // the same value this form is made with.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7721, System.nanoTime(), name);
        // Each string closes the title value and opens itemType inside the JSON template, so the
        // first entry yields "title":"Phone","itemType":"Text".
        for (String field : new String[] {"Phone\",\"itemType\":\"Text", "Note\",\"itemType\":\"TextArea"}) {
            // Each field is saved with dataIndex -1, and each save must answer status true.
            mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\"" + objId
                    + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + field + "\",\"dataIndex\":\"-1\"}}"))
                    .andExpect(jsonPath("$.status").value(true));
        }
        return objId;
    }

    /** A data permission of the form (its row in ebdf_permission): its id. */
    private long dataPermission(String objId) {
        // The nanoTime value becomes the permission id that later requests send as moduleId; the
        // row belongs to the form (belong obj, belong_id the form id) with code_type obj_data and
        // delete_type 0.
        long permissionId = System.nanoTime();
        jdbc.update("insert into ebdf_permission (id, tenant_key, belong, belong_id, org_type, code_type, delete_type)"
                + " values (?, ?, 'obj', ?, 'employee', 'obj_data', 0)", permissionId, TENANT, Long.parseLong(objId));
        return permissionId;
    }

    @Test
    void theFieldsOfAFormAreReadBack() throws Exception {
        String objId = formWithFields("Contacts");
        // hasItems only needs Phone and Note to be present, so other fields of the form do not
        // fail the check.
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getObjFieldEntities/" + objId)))
                .andExpect(jsonPath("$.data[*].fieldShowName", hasItems("Phone", "Note")));
        // The structure download is HTML, and the exact cell markup for Phone is matched, so any
        // change to that cell's spacing or class breaks the check.
        mvc.perform(as(get("/api/bs/ebuilder/form/field/downloadObjStruct")).param("id", objId).param("apid", "7721"))
                .andExpect(content().string(containsString("<td class=\"fieldNameCol\"> <span>Phone</span></td>")));
    }

    /** A multi-select dropdown of a form is among its multi-select fields, a single one among its single-select fields. */
    @Test
    void aMultiSelectDropdownIsAmongTheFormsMultiSelectFields() throws Exception {
        // This form gets no fields through the route; its two select fields are inserted directly
        // below.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7721, System.nanoTime(), "Tickets");
        long tags = System.nanoTime();
        // Tags has multi_select 1 and Level 0; their ids are tags and tags + 1 so the two rows
        // differ.
        jdbc.update("insert into ebdf_field (id, obj_id, name, show_name, type, component_key, multi_select, tenant_key, delete_type, show_order)"
                + " values (?, ?, 'tags', 'Tags', 'Select', 'Select', 1, ?, 0, 1), (?, ?, 'level', 'Level', 'Select', 'Select', 0, ?, 0, 2)",
                tags, Long.parseLong(objId), TENANT, tags + 1, Long.parseLong(objId), TENANT);
        // Matchers.contains needs exactly one match in each list: Tags alone among the
        // multi-select fields and Level alone among the single-select ones.
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getFields")).param("objId", objId))
                .andExpect(jsonPath("$.data.multiSelectFields[*].fieldShowName").value(Matchers.contains("Tags")))
                .andExpect(jsonPath("$.data.singleSelectFields[*].fieldShowName").value(Matchers.contains("Level")));
    }

    @Test
    void fieldRightsOfATargetAreSavedAndReplaced() throws Exception {
        String objId = formWithFields("Leads");
        // The save request names no form, only targetId 9001; objId is passed only when reading
        // the rights back.
        String url = "/api/bs/ebuilder/form/fieldauth/externalShare/";
        mvc.perform(as(post(url + "saveOrUpdateFieldAuth")).content("{\"targetId\":\"9001\",\"formFieldAuths\":["
                        + "{\"fieldId\":\"11\",\"fieldRead\":\"1\",\"fieldWrite\":\"0\"},{\"fieldId\":\"12\",\"fieldRead\":\"1\",\"fieldWrite\":\"1\"}]}"))
                .andExpect(jsonPath("$.data").value("更新成功！"));
        // hasItems(11, 12) matches numbers, so the field ids sent as strings come back as numbers.
        String answer = mvc.perform(as(get(url + "getFormFieldAuth")).param("objId", objId).param("targetId", "9001"))
                .andExpect(jsonPath("$.data.formFieldAuths[*].fieldId", hasItems(11, 12)))
                .andReturn().getResponse().getContentAsString();
        // The id at index 1 is sent back with fieldId 12 in the second save.
        String kept = JsonPath.read(answer, "$.data.formFieldAuths[1].id");
        // The second save sends only that one entry, now with its id and fieldWrite 0.
        mvc.perform(as(post(url + "saveOrUpdateFieldAuth")).content("{\"targetId\":\"9001\",\"formFieldAuths\":["
                        + "{\"id\":\"" + kept + "\",\"fieldId\":\"12\",\"fieldRead\":\"1\",\"fieldWrite\":\"0\"}]}"))
                .andExpect(jsonPath("$.status").value(true));
        // Exactly one entry must remain, the kept one with fieldWrite 0, so the second save
        // replaced the target's whole set and dropped the entry for field 11.
        mvc.perform(as(get(url + "getFormFieldAuth")).param("objId", objId).param("targetId", "9001"))
                .andExpect(jsonPath("$.data.formFieldAuths[*].id").value(Matchers.contains(kept)))
                .andExpect(jsonPath("$.data.formFieldAuths[0].fieldWrite").value("0"));
    }

    @Test
    void aConditionIsKeptOnADataPermission() throws Exception {
        String objId = formWithFields("Tickets");
        long permissionId = dataPermission(objId);
        // The condition editor lists this form's fields as targets.
        mvc.perform(as(get("/api/bs/ebuilder/form/plugin/conditionEditor/getTargetFields")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].fieldShowName", hasItems("Phone", "Note")));
        // Escaped twice: the Java text \\\" becomes \" in the body, so rootdata arrives as a
        // string that holds the JSON of an sql_where condition.
        String rootdata = "{\\\"type\\\":\\\"sql_where\\\",\\\"data\\\":\\\"field_1 = 'x'\\\"}";
        // The saved condition's id must equal the permission id, so the condition is stored under
        // its permission.
        mvc.perform(as(post("/api/bs/ebuilder/form/plugin/conditionEditor/saveOrUpdate")).content("{\"type\":\"dataRight\",\"moduleId\":\""
                        + permissionId + "\",\"rootdata\":\"" + rootdata + "\"}"))
                .andExpect(jsonPath("$.data.id").value(String.valueOf(permissionId)));
        // Read back by the permission id with type dataRight, the rootdata still holds the SQL
        // text.
        mvc.perform(as(get("/api/bs/ebuilder/form/plugin/conditionEditor/getById")).param("id", String.valueOf(permissionId))
                        .param("type", "dataRight"))
                .andExpect(jsonPath("$.data.rootdata", containsString("field_1 = 'x'")));
        // The delete names the permission both as moduleId and as conditionId, matching the id
        // returned by the save.
        mvc.perform(as(post("/api/bs/ebuilder/form/plugin/conditionEditor/delete")).content("{\"type\":\"dataRight\",\"moduleId\":\""
                        + permissionId + "\",\"conditionId\":\"" + permissionId + "\"}"))
                .andExpect(jsonPath("$.data").value("成功"));
        // After the delete, the same read must answer null data.
        mvc.perform(as(get("/api/bs/ebuilder/form/plugin/conditionEditor/getById")).param("id", String.valueOf(permissionId))
                        .param("type", "dataRight"))
                .andExpect(jsonPath("$.data").value(Matchers.nullValue()));
    }

    @Test
    void anSqlRightTemplateIsSavedReadAndDeleted() throws Exception {
        String url = "/api/bs/ebuilder/form/rightsql/";
        // The template is saved under app 7721 and its new id is read from $.data.id.
        String answer = mvc.perform(as(post(url + "saveOrUpdate")).content(
                        "{\"appId\":\"7721\",\"sqlName\":\"Own rows\",\"sqlContent\":\"select id from ebdf_data where creator = 1\"}"))
                .andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(answer, "$.data.id");
        // canEdit is expected false for the template just saved by user 1.
        mvc.perform(as(get(url + "getById")).param("id", id).param("appId", "7721"))
                .andExpect(jsonPath("$.data.sqlName").value("Own rows"))
                .andExpect(jsonPath("$.data.canEdit").value(false));
        // A total of 0 means no module uses the new template.
        mvc.perform(as(get(url + "getSqlUsedList")).param("id", id)).andExpect(jsonPath("$.data.total").value(0));
        // Deletion goes through a GET and answers true; the next read, without appId, must then
        // answer null data.
        mvc.perform(as(get(url + "deleteById")).param("id", id)).andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(get(url + "getById")).param("id", id)).andExpect(jsonPath("$.data").value(Matchers.nullValue()));
    }

    @Test
    void theRightChecksOfAnAttachmentAreListed() throws Exception {
        // The nanoTime value is used as both the row id and the file id; the check is stored for
        // ref 5 and user 1 with result read.
        long fileId = System.nanoTime();
        jdbc.update("insert into ebdf_file_right_request (id, file_id, ref_id, user_id, right_result, tenant_key, create_time, delete_type)"
                + " values (?, ?, 5, 1, 'read', ?, now(), 0)", fileId, fileId, TENANT);
        // containsString is matched against $.data, so the answer carries the stored checks as one
        // JSON text.
        mvc.perform(as(get("/papi/ebuilder/form/fileRight/queryInfo")).param("fileId", String.valueOf(fileId)))
                .andExpect(jsonPath("$.data", containsString("\"rightResult\":\"read\"")));
    }

    @Test
    void theTargetFieldsOfAVirtualFormAreThoseOfItsTwoForms() throws Exception {
        String a = formWithFields("Orders");
        String b = formWithFields("Clients");
        // A virtual form left-joins the two new forms on field ids 11 and 12; its name carries the
        // first form's id so it differs between tests and runs.
        String id = JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/virtual/saveOrUpdate")).content("{\"appid\":\"7721\","
                + "\"virtualform\":{\"name\":\"OrdersOfClients" + a + "\",\"objid1\":\"" + a + "\",\"objid2\":\"" + b
                + "\",\"joinType\":\"left\"},\"joinfields\":[{\"field1\":\"11\",\"field2\":\"12\"}]}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // With isVirtualForm true, the targets are two groups named Orders then Clients, and every
        // field of the second group carries table alias t2.
        mvc.perform(as(get("/api/bs/ebuilder/form/plugin/conditionEditor/getTargetFields")).param("objId", id).param("isVirtualForm", "true"))
                .andExpect(jsonPath("$.data[*].content").value(Matchers.contains("Orders", "Clients")))
                .andExpect(jsonPath("$.data[1].children[*].tableAlias", Matchers.everyItem(Matchers.is("t2"))))
                .andExpect(jsonPath("$.data[1].children[*].fieldShowName", hasItems("Phone", "Note")));
    }

    @Test
    void anOldStyleConditionIsSavedOnADataPermissionAsItsSql() throws Exception {
        String objId = formWithFields("Visits");
        long permissionId = dataPermission(objId);
        // An old-style condition tree: one parent k1 with one child k2 comparing field_1 (shown as
        // Phone) to 555 with compareOpion 2.
        String rootdata = "{\\\"type\\\":\\\"condition\\\",\\\"key\\\":\\\"k1\\\",\\\"data\\\":\\\"1\\\",\\\"isParent\\\":true,"
                + "\\\"datas\\\":[{\\\"key\\\":\\\"k2\\\",\\\"fieldName\\\":\\\"field_1\\\",\\\"componentKey\\\":\\\"Text\\\","
                + "\\\"fieldType\\\":\\\"Text\\\",\\\"fieldShowName\\\":\\\"Phone\\\",\\\"fieldValue\\\":\\\"555\\\",\\\"compareOpion\\\":\\\"2\\\"}]}";
        // The fs route needs cid; the answer's conditionsql must refer to the column as
        // ebdf_data.field_1.
        String id = JsonPath.read(mvc.perform(as(post("/api/ebuilder/form/fs/plugin/conditionEditor/saveOrUpdate")).param("cid", objId)
                        .content("{\"type\":\"dataRight\",\"moduleId\":\"" + permissionId + "\",\"rootdata\":\"" + rootdata + "\"}"))
                .andExpect(jsonPath("$.data.conditionsql", containsString("ebdf_data.field_1")))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        mvc.perform(as(get("/api/ebuilder/form/fs/plugin/conditionEditor/getById")).param("cid", objId).param("id", id))
                .andExpect(jsonPath("$.data.conditionsql", containsString("ebdf_data.field_1")));
        // The permission row's condition_id must now hold the id of the saved condition.
        org.junit.jupiter.api.Assertions.assertEquals(id, jdbc.queryForObject("select condition_id from ebdf_permission where id = ?",
                String.class, permissionId));
        // the same condition on an association's permission: the association's form is no physical one, so ebdf_data's column
        long association = System.nanoTime();
        jdbc.update("insert into ebdf_data_association (id, tenant_key, obj_id, delete_type) values (?, ?, ?, 0)", association, TENANT,
                Long.parseLong(objId));
        jdbc.update("insert into ebdf_association_permission (id, tenant_key, association_id, delete_type) values (?, ?, ?, 0)",
                association + 1, TENANT, association);
        // Saved with type associatePermission and the association's permission id as moduleId.
        mvc.perform(as(post("/api/ebuilder/form/fs/plugin/conditionEditor/saveOrUpdate")).param("cid", objId)
                        .content("{\"type\":\"associatePermission\",\"moduleId\":\"" + (association + 1) + "\",\"rootdata\":\"" + rootdata + "\"}"))
                .andExpect(jsonPath("$.data.conditionsql", containsString("ebdf_data.field_1")));
    }

    @Test
    void anOldStyleConditionWithAnApostropheKeepsItWithinItsQuotes() throws Exception {
        String objId = formWithFields("Guests");
        long permissionId = dataPermission(objId);
        // The same tree, but comparing field_1 to O'Brien with compareOpion 4.
        String rootdata = "{\\\"type\\\":\\\"condition\\\",\\\"key\\\":\\\"k1\\\",\\\"data\\\":\\\"1\\\",\\\"isParent\\\":true,"
                + "\\\"datas\\\":[{\\\"key\\\":\\\"k2\\\",\\\"fieldName\\\":\\\"field_1\\\",\\\"componentKey\\\":\\\"Text\\\","
                + "\\\"fieldType\\\":\\\"Text\\\",\\\"fieldShowName\\\":\\\"Phone\\\",\\\"fieldValue\\\":\\\"O'Brien\\\",\\\"compareOpion\\\":\\\"4\\\"}]}";
        // The apostrophe must come out doubled, as 'O''Brien', so the value stays inside its SQL
        // quotes.
        mvc.perform(as(post("/api/ebuilder/form/fs/plugin/conditionEditor/saveOrUpdate")).param("cid", objId)
                        .content("{\"type\":\"dataRight\",\"moduleId\":\"" + permissionId + "\",\"rootdata\":\"" + rootdata + "\"}"))
                .andExpect(jsonPath("$.data.conditionsql", containsString("'O''Brien'")));
    }

    @Test
    void theCustomRightsOfAPhysicalFormsRowsAreAnalysed() throws Exception {
        String objId = formWithFields("Tasks");
        // The table is named uf_ plus the tenant key, which changes every run, so creating it does
        // not meet a table from an earlier run.
        jdbc.execute("create table uf_" + TENANT + " (id bigint primary key, form_data_id bigint, phone text)");
        // Marks the form as physical and points it at the new table, which the custom-right
        // analysis then uses.
        jdbc.update("update ebdf_obj set table_type = 'physical', table_name = ? where id = ?", "uf_" + TENANT, Long.parseLong(objId));
        String url = "/api/ebuilder/form/custom/right/";
        // Two edited rows with ids 11 and 12 must give a delete clause over exactly those source
        // ids for this tenant, and no share beans.
        mvc.perform(as(post(url + "analyzeDataRight")).param("cid", objId).content("{\"objId\":\"" + objId
                        + "\",\"edit\":true,\"dataList\":[{\"id\":\"11\",\"phone\":\"1\"},{\"id\":\"12\",\"phone\":\"2\"}]}"))
                .andExpect(jsonPath("$.data.deleteSqlWhere").value(" source_id in (11,12) and tenant_key = '" + TENANT + "'"))
                .andExpect(jsonPath("$.data.permissionShareBeanList").isEmpty());
        // Two fresh nanoTime ids as formDataIds, sent to both test calls below.
        String rows = "{\"objId\":\"" + objId + "\",\"edit\":false,\"formDataIds\":[" + System.nanoTime() + "," + System.nanoTime() + "]}";
        // With the x-user-admin header the test call answers data true; the next call, without it,
        // must answer status false.
        mvc.perform(as(post(url + "test")).header("x-user-admin", "true").param("cid", objId).content(rows))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(post(url + "test")).param("cid", objId).content(rows)).andExpect(jsonPath("$.status").value(false));
        // objId "1" is not this form, so the analysis answers status false.
        mvc.perform(as(post(url + "analyzeDataRight")).param("cid", objId).content("{\"objId\":\"1\",\"dataList\":[{\"id\":\"11\"}]}"))
                .andExpect(jsonPath("$.status").value(false));
    }

    @Test
    void theBackEndFieldListsOfAFormMovedToAPhysicalTableShowItsFields() throws Exception {
        String objId = formWithFields("Parcels");
        String url = "/api/bs/ebuilder/form/physicaltable/";
        // The conversion answer is not checked; nanoTime % 100000 adds up to five digits to the
        // table name, so repeated runs pick different names.
        mvc.perform(as(get(url + "convertToPhysicalTable")).param("objId", objId).param("tableName", "uf_parcels" + System.nanoTime() % 100000));
        String progress = "";
        // Polls up to 50 times, 200 ms apart (about 10 s), until the progress answer holds "100";
        // when the loop ends without it, the checks below decide the outcome.
        for (int i = 0; i < 50 && !progress.contains("\"100\""); i++) {
            Thread.sleep(200);
            progress = mvc.perform(as(get(url + "getConvertToPhysicalTableProgress")).param("objId", objId)).andReturn().getResponse().getContentAsString();
        }
        String fields = "/api/bs/ebuilder/form/field/";
        // After the move, the back-end field list must still include both Phone and Note.
        mvc.perform(as(get(fields + "getFields")).param("objId", objId))
                .andExpect(jsonPath("$.data.allFields[*].fieldShowName", hasItems("Phone", "Note")));
        // The text-field list is read by a path variable and must include Phone.
        mvc.perform(as(get(fields + "getTextFields/" + objId))).andExpect(jsonPath("$.data[*].title", hasItems("Phone")));
        mvc.perform(as(get(fields + "getObjFields")).param("objId", objId))
                .andExpect(jsonPath("$.data.mainFields[*].title", hasItems("Phone", "Note")));
    }

    @Test
    void aFieldTheFormNoLongerHasIsTakenOutOfItsRowsAndListsAndASubFormsFieldIsAdded() throws Exception {
        String objId = formWithFields("Deliveries");
        // Reads Phone's id, its column number in ebdf_data and its form_id, which the steps below
        // use.
        java.util.Map<String, Object> phone = jdbc.queryForMap("select id, number, form_id from ebdf_field where obj_id = ? and show_name = 'Phone'",
                Long.parseLong(objId));
        long dataId = System.nanoTime();
        // Writes 555 into Phone's column, for example field_1 when its number is 1.
        jdbc.update("insert into ebdf_data (id, obj_id, tenant_key, field_" + phone.get("number") + ") values (?, ?, ?, '555')",
                dataId, Long.parseLong(objId), TENANT);
        // A list entry for Phone; the row id dataId is reused as this row's id, and the same id is
        // read back below.
        jdbc.update("insert into ebdf_list_field (id, list_id, field_id, tenant_key, delete_type) values (?, 1, ?, ?, 0)",
                dataId, phone.get("id"), TENANT);
        // The same id as Phone's ebdf_field row is used for its form_field row; marking it deleted
        // is what makes the form no longer have Phone.
        jdbc.update("update form_field set delete_type = 1 where id = ?", phone.get("id"));
        long qty = System.nanoTime();
        // Adds Qty as a field of sub-form 77 under Phone's form_id, present only in form_field.
        jdbc.update("insert into form_field (id, form_id, sub_form_id, title, component_key, tenant_key) values (?, ?, 77, 'Qty', 'Number', ?)",
                qty, phone.get("form_id"), TENANT);
        // Saving another field, Email, must carry both changes over: Phone is taken out and Qty is
        // added.
        mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\"" + objId
                        + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Email\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andExpect(jsonPath("$.status").value(true));
        // Phone's ebdf_field row is now marked deleted.
        org.junit.jupiter.api.Assertions.assertEquals(1, jdbc.queryForObject("select delete_type from ebdf_field where id = ?", Integer.class, phone.get("id")));
        // The value 555 in Phone's column of the row has been cleared to null.
        org.junit.jupiter.api.Assertions.assertNull(jdbc.queryForObject("select field_" + phone.get("number") + " from ebdf_data where id = ?",
                String.class, dataId));
        // Phone's list entry is marked deleted as well.
        org.junit.jupiter.api.Assertions.assertEquals(1, jdbc.queryForObject("select delete_type from ebdf_list_field where id = ?", Integer.class, dataId));
        // Qty now has an ebdf_field row under the same id with sub_form_id 77.
        org.junit.jupiter.api.Assertions.assertEquals("Qty", jdbc.queryForObject("select show_name from ebdf_field where id = ? and sub_form_id = 77",
                String.class, qty));
    }
}

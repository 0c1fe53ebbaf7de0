/*
 * Drives the form data service end to end in a Spring Boot context on a random port. Requests go
 * through MockMvc with the tenant, user and cid added by as and json. Results are checked either
 * in the JSON answer or straight in the database through JdbcTemplate. form() runs before every
 * test, emptying the rows of form 7201 and making sure that form and its employee exist, so tests
 * using save share the form but never each other's rows. Other tests write their own forms (7202,
 * 7203, 7204) with replace into, and several call service beans directly to reach the same data
 * without HTTP.
 */
package com.zalmevel.ebuilder.form.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.ebuilder.form.base.entity.field.FieldDataDetail;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.esb.EsbDubboService;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbFormFieldValueQueryDto;
import com.zalmevel.ebuilder.form.data.utils.DataFieldUtil;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Collections;
import org.hamcrest.Matchers;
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
 * The rows of a form through DataController (/api/ebuilder/form/data): a row saved is read back by its
 * title, updated and deleted (to the recycle bin); the values of a form's fields that the form engine holds for a row go
 * into its columns when it is saved and updated; an unknown form or row answers the code's own message; the rows of a
 * physical form (its own table) saved, repaired when opened, found by their workflow, deleted, and given the form's secret
 * level; the runtime RPC service's answers of a row's form data id and system values; a custom URL filled with a row's
 * own and public tags, which the tag server keeps in the tables tag and tag_link. The form is a row of ebdf_obj (no licence code, so LicenseFilter lets its cid pass).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormDataJobsTest {

    /**
     * Id of the shared form, used at once as the ebdf_obj id, its form_id, the cid parameter and
     * obj_id in request bodies; it is concatenated into SQL and JSON as text.
     */
    private static final String FORM = "7201";

    /**
     * Sends requests through the servlet stack in-process; requests built through as carry the
     * tenant and user the service reads.
     */
    @Autowired
    private MockMvc mvc;
    /**
     * Sets up and checks rows directly in the tables, so assertions see what the service actually
     * stored rather than what it answered.
     */
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private FormDataAPIService formDataAPIService;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private EsbDubboService esbDubboService;
    /**
     * Called in-process with the tenant and an app id passed as arguments rather than taken from
     * request headers.
     */
    @Autowired
    private EbFormRuntimeRPCService runtime;
    @Autowired
    private DataFieldUtil dataFieldUtil;

    /**
     * Runs before every test; the form and employee use insert ignore, so rows kept from an
     * earlier run are neither duplicated nor an error.
     */
    @BeforeEach
    void form() {
        // Only the form's data rows are cleared; checks on other tables, such as the recycle log,
        // key on a newly saved row id, so leftovers from earlier runs do not count.
        jdbc.update("delete from ebdf_data where obj_id = " + FORM);
        // kept between runs: saving a row gives the form its data-permission table once
        jdbc.update("insert ignore into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, form_id, table_type)"
                + " values (" + FORM + ", 72, 'Orders', 'Orders', 'Orders', 'fdata', " + FORM + ", 'normal')");
        // the user, an employee of the HRM directory (a row's field values are read as the employee, its detail by security level)
        jdbc.update("insert ignore into hrm_employee (id, tenant_key, username, name, sec_level) values (7201, 'fdata', 'Ann', 'Ann', 10)");
    }

    /**
     * Adds the caller to a request: cid names form 7201, x-tenant-key the tenant fdata and
     * x-user-id the employee 7201 that form() inserts.
     */
    private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.param("cid", FORM).header("x-tenant-key", "fdata").header("x-user-id", "7201");
    }

    /**
     * Builds a JSON request on top of as, so every body-carrying call keeps the same caller; the
     * body is raw text, so callers must quote each value themselves.
     */
    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return as(request).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * Adds a row with the given name to form 7201 through addData and returns its id as text; the
     * test fails at once unless the answer's code is 200.
     */
    private String save(String name) throws Exception {
        String answer = mvc.perform(json(post("/api/ebuilder/form/data/addData"),
                        "{\"obj_id\":\"" + FORM + "\",\"name\":\"" + name + "\"}"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString();
        // The id comes from data.id of the answer as a string, so callers querying with
        // JdbcTemplate turn it into a Long first.
        return JSONObject.parseObject(answer).getJSONObject("data").getString("id");
    }

    @Test
    void aSavedRowIsReadBack() throws Exception {
        String id = save("first order");
        // Creator 7201 in the answer shows that the row's creator is taken from the x-user-id
        // header sent by as.
        mvc.perform(as(get("/api/ebuilder/form/data/getDataName")).param("objId", FORM).param("id", id)
                        .param("isFlowEnd", "false"))
                .andExpect(jsonPath("$.data.id").value(id))
                .andExpect(jsonPath("$.data.dataInfo.dataName").value("first order"))
                .andExpect(jsonPath("$.data.dataInfo.creator").value("7201"));
    }

    @Test
    void aRowIsUpdatedAndDeleted() throws Exception {
        String id = save("second order");
        // Renames the row saved above, addressed by its id; the name read back next must be the
        // new one.
        mvc.perform(json(post("/api/ebuilder/form/data/updateData"),
                        "{\"obj_id\":\"" + FORM + "\",\"id\":\"" + id + "\",\"form_data_id\":\"0\",\"name\":\"renamed\"}"))
                .andExpect(jsonPath("$.code").value(200));
        mvc.perform(as(get("/api/ebuilder/form/data/getDataName")).param("objId", FORM).param("id", id)
                        .param("isFlowEnd", "false"))
                .andExpect(jsonPath("$.data.dataInfo.dataName").value("renamed"));

        // Deletion is a GET and marks the row rather than removing it: delete_type becomes 1 and
        // exactly one recycle log entry of operate_type 3 is written for the row id.
        mvc.perform(as(get("/api/ebuilder/form/data/deleteData")).param("objId", FORM).param("dataId", id))
                .andExpect(jsonPath("$.data.isSuccess").value(true));
        assertEquals(1, jdbc.queryForObject("select delete_type from ebdf_data where id = ?", Integer.class, Long.valueOf(id)));
        assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_recycle_log where target_id = ? and operate_type = 3",
                Integer.class, Long.valueOf(id)));
    }

    @Test
    void anUnknownFormOrRowAnswersTheCodesMessage() throws Exception {
        // Form 7299 has no ebdf_obj row, so addData answers with a message that ends in the
        // missing id after the colon; the check is on msg, not on code.
        mvc.perform(json(post("/api/ebuilder/form/data/addData"), "{\"obj_id\":\"7299\",\"name\":\"x\"}"))
                .andExpect(jsonPath("$.msg").value("表单或表格不存在！:7299"));
        // An empty id together with a form_data_id that matches no row is answered as a missing
        // row, not treated as a new one.
        mvc.perform(json(post("/api/ebuilder/form/data/updateData"),
                        "{\"obj_id\":\"" + FORM + "\",\"id\":\"\",\"form_data_id\":\"424242\",\"name\":\"x\"}"))
                .andExpect(jsonPath("$.msg").value("数据不存在！"));
    }

    /** The form engine's row of the form (as the page saves it there before addData) with the field's value. */
    private Long formData(Long formId, Long dataId, Long fieldId, String value) {
        // One detail per call, so the engine's row holds just this field's content.
        FormDataDetailDto detail = new FormDataDetailDto();
        detail.setFieldId(fieldId);
        detail.setContent(value);
        FormDataDto formData = new FormDataDto();
        formData.setFormId(formId);
        formData.setDataId(dataId);
        formData.setDataDetails(Collections.singletonList(detail));
        // The engine's data id returned here is what addData and updateData then take as
        // form_data_id; the test passes null to create the row and that id to change it.
        return formDataAPIService.saveFormData(formData, new SimpleEmployee("fdata")).getDataId();
    }

    @Test
    void aRowWithFieldValuesIsSavedAndReadBack() throws Exception {
        // The engine's form is made from an Obj with id 7202; its generated id becomes form_id of
        // the ebdf_obj row written below.
        Obj obj = new Obj();
        obj.setId(7202L);
        obj.setShowName("Deliveries");
        obj.setIsAdvance(false);
        Long formId = formUtil.saveForm(obj, new SimpleEmployee("fdata")).getId();
        // Earlier field rows of 7202 are removed so the single number queried below is
        // unambiguous; replace into then rewrites the form row with status 0 and the new form_id.
        jdbc.update("delete from ebdf_field where obj_id = 7202");
        jdbc.update("replace into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, form_id, table_type, status)"
                + " values (7202, 72, 'Deliveries', 'Deliveries', 'Deliveries', 'fdata', ?, 'normal', 0)", formId);
        // Adds a Text field through the list-field endpoint; its answer is not checked, but the
        // queryForObject calls that follow throw if no field row was made.
        mvc.perform(json(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList"), "{\"objId\":\"7202\","
                + "\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Customer\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"));
        // queryForObject needs exactly one form_field of the form, so the form must hold only this
        // field.
        Long fieldId = jdbc.queryForObject("select id from form_field where form_id = ?", Long.class, formId);

        Long formDataId = formData(formId, null, fieldId, "ACME");
        String answer = mvc.perform(json(post("/api/ebuilder/form/data/addData"),
                        "{\"obj_id\":\"7202\",\"form_data_id\":\"" + formDataId + "\",\"name\":\"delivery 1\"}"))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        String id = JSONObject.parseObject(answer).getJSONObject("data").getString("id");
        // The column is field_ plus the field's number, e.g. number 1 gives field_1; the same
        // select is reused after the update.
        String column = "field_" + jdbc.queryForObject("select number from ebdf_field where obj_id = 7202", Integer.class);
        String value = "select " + column + " from ebdf_data where id = " + id;
        assertEquals("ACME", jdbc.queryForObject(value, String.class));
        mvc.perform(as(get("/api/ebuilder/form/data/getDataName")).param("objId", "7202").param("id", id).param("isFlowEnd", "false"))
                .andExpect(jsonPath("$.data.dataInfo.dataName").value("delivery 1"));
        // isExist is answered as the string true, not a boolean.
        mvc.perform(json(post("/api/ebuilder/form/data/getDetail"), "{\"objId\":\"7202\",\"dataId\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data.isExist").value("true"));

        // The engine's row is changed first; updateData then copies its value into the column,
        // which the next assertion reads.
        formData(formId, formDataId, fieldId, "Globex");
        mvc.perform(json(post("/api/ebuilder/form/data/updateData"), "{\"obj_id\":\"7202\",\"id\":\"" + id
                        + "\",\"form_data_id\":\"" + formDataId + "\",\"name\":\"delivery 1\"}"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals("Globex", jdbc.queryForObject(value, String.class));
        // the ESB reads the row's field values through the form service's RPC
        EsbFormFieldValueQueryDto query = new EsbFormFieldValueQueryDto();
        query.setObjId(7202L);
        query.setDataIds(Collections.singletonList(Long.valueOf(id)));
        query.setTenantKey("fdata");
        query.setEmployeeId(7201L);
        query.setOnlyDeletedDatas(false);
        // The answer maps each row id, as text, to that row's field values; the value is picked
        // out by field id.
        java.util.List<FieldValue> values = esbDubboService.getFormFieldValues(query).get(id);
        assertEquals("Globex", values.stream().filter(v -> fieldId.equals(v.getFieldId())).findFirst().get().getFieldValue());
    }
    /** A physical form (7203) whose own table holds a row (7301) that was added to the table alone (no system record). */
    private String physicalForm() {
        // A new table name on each call, since tables created here are never dropped; the form row
        // points at it through table_name.
        String table = "uf_fdata" + System.nanoTime() % 100000;
        jdbc.update("replace into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, form_id, table_type, table_name, status)"
                + " values (7203, 72, 'Parcels', 'Parcels', 'Parcels', 'fdata', 7203, 'physical', ?, 0)", table);
        // ebdf_physical_data holds the system record of each table row; clearing it for 7203
        // leaves row 7301 with none.
        jdbc.update("delete from ebdf_physical_data where obj_id = 7203");
        jdbc.execute("create table " + table + " (id BIGINT PRIMARY KEY, form_data_id BIGINT, tenant_key VARCHAR(64), name VARCHAR(255),"
                + " data_status INT DEFAULT 0, is_flow INT DEFAULT 0, flow_id BIGINT, flow_status VARCHAR(64), current_step VARCHAR(255),"
                + " creator BIGINT, create_time DATETIME, updater BIGINT, update_time DATETIME, delete_type INT DEFAULT 0)");
        // Row 7301 gets form_data_id 7301 and creator 7201, but no system record.
        jdbc.update("insert into " + table + " (id, form_data_id, tenant_key, data_status, creator) values (7301, 7301, 'fdata', 1, 7201)");
        return table;
    }

    @Test
    void aPhysicalFormsRowIsRepairedFoundByItsWorkflowAndDeleted() throws Exception {
        String table = physicalForm();
        // Opening the row repairs it: afterwards ebdf_physical_data holds a record for table row
        // 7301 carrying its form_data_id.
        mvc.perform(json(post("/api/ebuilder/form/data/getDetail"), "{\"objId\":\"7203\",\"dataId\":\"7301\"}"))
                .andExpect(jsonPath("$.data.isExist").value("true"));
        assertEquals(7301L, jdbc.queryForObject("select form_data_id from ebdf_physical_data where form_table_id = 7301", Long.class));

        // Workflow data is written to the system record directly; the data id is sent as 7301_1,
        // and the answer gives flow 55 and form 7203.
        jdbc.update("update ebdf_physical_data set flow_id = 55, flow_status = '3' where form_table_id = 7301");
        mvc.perform(as(get("/api/ebuilder/form/data/getFlowIdByDataId")).param("dataId", "7301_1"))
                .andExpect(jsonPath("$.data.requestId").value("55"))
                .andExpect(jsonPath("$.data.objId").value("7203"));

        // addData on a physical form writes a system record with the given name, found afterwards
        // by form_data_id 7302.
        mvc.perform(json(post("/api/ebuilder/form/data/addData"), "{\"obj_id\":\"7203\",\"form_data_id\":\"7302\","
                        + "\"name\":\"parcel 2\",\"data_status\":\"1\"}"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals("parcel 2", jdbc.queryForObject("select name from ebdf_physical_data where form_data_id = 7302", String.class));

        // Deleting marks both the system record and the table row with delete_type 1.
        mvc.perform(as(get("/api/ebuilder/form/data/deleteData")).param("objId", "7203").param("dataId", "7301"))
                .andExpect(jsonPath("$.data.isSuccess").value(true));
        assertEquals(1, jdbc.queryForObject("select delete_type from ebdf_physical_data where form_table_id = 7301", Integer.class));
        assertEquals(1, jdbc.queryForObject("select delete_type from " + table + " where id = 7301", Integer.class));
    }

    @Test
    void aRowsTitleNamesOnlyTheLiveValueOfADepartmentField() throws Exception {
        // dn_enable switches on the title template; the data-id in dn_template names field 72041,
        // so the row's name is built from that field's value.
        jdbc.update("replace into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, form_id, table_type, status, dn_enable, dn_template)"
                + " values (7204, 72, 'Visits', 'Visits', 'Visits', 'fdata', 7204, 'normal', 0, '1', '<p><a data-id=\"72041\">Dept</a></p>')");
        jdbc.update("replace into ebdf_field (id, obj_id, name, field_name, component_key, number, tenant_key) values (72041, 7204, 'dept', 'dept', 'Department', 1, 'fdata')");
        jdbc.update("replace into hrm_department (id, tenant_key, name) values (72051, 'fdata', 'Sales'), (72052, 'fdata', 'Legal')");
        // The option rows are deleted first because they go in with plain insert, while the other
        // rows use replace into.
        jdbc.update("delete from formdata_option where data_details in (72061, 72062)");
        // the field's value now (Sales) and its earlier value, deleted (Legal)
        jdbc.update("replace into formdata_detail (id, form_data, field_id, delete_type, tenant_key) values (72061, 7260, 72041, 0, 'fdata'), (72062, 7260, 72041, 1, 'fdata')");
        // Each detail points to one department: live detail 72061 to Sales 72051, deleted detail
        // 72062 to Legal 72052.
        jdbc.update("insert into formdata_option (id, data_details, option_id, tenant_key) values (72061, 72061, 72051, 'fdata'), (72062, 72062, 72052, 'fdata')");
        jdbc.update("replace into ebdf_data (id, obj_id, form_data_id, name, data_status, tenant_key) values (7261, 7204, 7260, 'visit', 1, 'fdata')");
        // updateData rebuilds the name from the template; the name must be exactly Sales, so the
        // deleted detail's Legal must not appear.
        mvc.perform(json(post("/api/ebuilder/form/data/updateData"),
                        "{\"obj_id\":\"7204\",\"id\":\"7261\",\"form_data_id\":\"7260\",\"name\":\"visit\"}"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals("Sales", jdbc.queryForObject("select name from ebdf_data where id = 7261", String.class));
    }

    @Test
    void aPhysicalFormsSecretLevelIsPutOnItsRows() throws Exception {
        physicalForm();
        // Opening the row first creates its system record, which the secret level is then written
        // to; this answer is not checked.
        mvc.perform(json(post("/api/ebuilder/form/data/getDetail"), "{\"objId\":\"7203\",\"dataId\":\"7301\"}"));
        // The level 2 given as initUserSecretLevel is put on the form's rows, read back from the
        // classification column of the system record.
        mvc.perform(as(get("/api/ebuilder/form/dataSecurity/initClassification")).param("objId", "7203")
                        .param("initUserSecretLevel", "2"))
                .andExpect(jsonPath("$.data").value("objId: 7203,init success"));
        assertEquals(2, jdbc.queryForObject("select classification from ebdf_physical_data where form_table_id = 7301", Integer.class));
    }
    @Test
    void theRuntimeServiceAnswersARowsFormDataIdAndSystemValues() throws Exception {
        Long id = Long.valueOf(save("third order"));
        // form_data_id is set by hand so the expected 7250 is known; 72 is the app_id given to
        // form 7201 in form().
        jdbc.update("update ebdf_data set form_data_id = 7250 where id = ?", id);
        // Each call answers a list, and element 0 is read since one id is asked: the form data id
        // by row id, then the row id by form data id, then the name by row id.
        assertEquals(7250L, runtime.getFormDataIdByIds("fdata", Collections.singletonList(id), 72L).get(0).get("formDataId"));
        assertEquals(id, runtime.getSystemFieldValueByFormDataIds(Collections.singletonList(7250L), "fdata", 72L).get(0).getId());
        assertEquals("third order", runtime.getSystemFieldValueByIds(Collections.singletonList(id), "fdata", 72L).get(0).getName());
    }

    @Test
    void aCustomUrlIsFilledWithTheRowsOwnAndPublicTags() throws Exception {
        // One nanoTime value serves as row id, form data id and first tag id; the other two tags
        // take the next two ids.
        long id = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, form_data_id, name, data_status, tenant_key) values (?, " + FORM
                + ", ?, 'tagged', 1, 'fdata')", id, id);
        FormData row = new FormData();
        row.setId(id);
        // The engine is given a form data row with the same id before any tags are linked.
        formAPIService.saveFormData(row, new SimpleEmployee("fdata"));
        // the user's own tag, a public tag and another employee's own tag, all on the row
        jdbc.update("insert into tag (id, privacy, creator, name, color, tenant_key) values (?, 1, 7201, 'urgent', 'red', 'fdata'),"
                + " (?, 0, 7209, 'shared', 'blue', 'fdata'), (?, 1, 7209, 'theirs', 'grey', 'fdata')", id, id + 1, id + 2);
        // Links each of the three tags to the row under module ebuilderform.
        for (long tag = id; tag <= id + 2; tag++) {
            jdbc.update("insert into tag_link (tag, target_id, module, tenant_key) values (?, ?, 'ebuilderform', 'fdata')", tag, id);
        }
        // The pattern wants urgent, the user's own tag with privacy 1, in the first list and
        // shared, the privacy 0 tag, in the second; theirs, another employee's privacy 1 tag, must
        // appear nowhere.
        mvc.perform(json(post("/api/ebuilder/form/customurl/handleUrl"), "{\"customUrl\":\"mine=$batchmytags$ all=$batchpubtags$\","
                        + "\"objId\":\"" + FORM + "\",\"datatId\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data").value(Matchers.allOf(Matchers.matchesPattern("mine=\\[[^ ]*\"name\":\"urgent\"[^ ]*\\]"
                        + " all=\\[[^ ]*\"name\":\"shared\".*\\]"), Matchers.not(Matchers.containsString("theirs")))));
    }

    @Test
    void changingTheFieldValuesOfAnUnknownRowFails() {
        // Form 7299 has no row behind it; assertThrows passes for RuntimeException or any subclass
        // of it.
        FieldDataDetail detail = new FieldDataDetail();
        detail.setFieldId(7201L);
        detail.setValue("x");
        assertThrows(RuntimeException.class, () -> dataFieldUtil.changeFormFieldsValue(7299L,
                Collections.singletonList(detail), new SimpleEmployee("fdata")));
    }
}

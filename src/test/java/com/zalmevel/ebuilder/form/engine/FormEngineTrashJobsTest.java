/*
 * Drives the form service's trash, designer-link, storage-setting and physical-table routes over
 * MockMvc against the shared Spring context and database. Each test makes its own form through
 * MadeForms under a tenant key fresh to this run. The helpers build the requests: as adds the
 * tenant and user headers and the JSON type, and engine posts a JSON argument array to the engine
 * route with the form as cid. Other helpers add fields, send them to the trash, and read
 * delete_type straight from the tables through JdbcTemplate. Tests check both the HTTP answer and
 * the rows it left behind. The physical-table test polls information_schema because the new
 * columns may appear only after the route has answered.
 */
package com.zalmevel.ebuilder.form.engine;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import java.util.List;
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
 * The form engine's calls of the form service's trash, designer link and storage overrides, through the engine route
 * (FormEngineCallStandIn): fields and forms in the trash restored or deleted for good, a layout's designer link, the storage
 * kinds of a new form; and a form moved to its own table, whose system columns are those the module's table extension names.
 * Forms are made as MadeForms makes them (behind the licensed form-count check).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormEngineTrashJobsTest {

    /**
     * The key is built from the start time in milliseconds, so it differs on each run and rows
     * left by earlier runs in the shared database don't match this run's queries.
     */
    private static final String TENANT = "fet" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Every request goes as user 1 of this run's tenant and carries a JSON body.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** The form engine's call of a member of an override, its arguments a JSON array. */
    private ResultActions engine(String bean, String method, String objId, String args) throws Exception {
        // The bean and the method become path segments, and the form's obj id goes as cid. args
        // must be a JSON array holding the method's arguments in order; for two ids and a flag it
        // is [[11,12],true].
        return mvc.perform(as(post("/api/ebuilder/form/engine/" + bean + "/" + method)).param("cid", objId).content(args));
    }

    private String form(String name) {
        // Each call passes app 7901 and a fresh nanoTime. The value returned is the ebdf_obj id,
        // not the form id; formId maps one to the other.
        return MadeForms.make(formUtil, jdbc, TENANT, 7901, System.nanoTime(), name);
    }

    /**
     * The trash routes take and answer form ids, not obj ids, so the tests translate through this
     * lookup. queryForObject throws if no ebdf_obj row has the id.
     */
    private long formId(String objId) {
        return jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, Long.parseLong(objId));
    }

    /** A text field added through the e-builder field route: its id. */
    private String field(String objId, String title) throws Exception {
        // Posts the field to page 1, component c1, with dataIndex -1, and reads $.data.id from the
        // answer. If a save answers without data.id, JsonPath throws and the test fails at this
        // setup step.
        return JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\""
                + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + title
                + "\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}")).andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /** Fields deleted as the form designer deletes them (batchDeleteFormField): marked 1 in the engine and in ebdf_field. */
    private void deleted(String objId, String... fieldIds) throws Exception {
        // The field ids are joined into the first argument's array, and true is the second
        // argument; for ids 11 and 12 the body is [[11,12],true].
        engine("ebuilderform_FormFieldManageService", "batchDeleteFormField", objId, "[[" + String.join(",", fieldIds) + "],true]")
                .andExpect(jsonPath("$.status").value(true));
    }

    private int deleteType(String table, String id) {
        // The table name goes into the SQL text as given, while the id is bound as a long.
        // queryForObject throws if no row has that id.
        return jdbc.queryForObject("select delete_type from " + table + " where id = ?", Integer.class, Long.parseLong(id));
    }

    @Test
    void fieldsInTheTrashAreRestoredOrDeletedForGood() throws Exception {
        String objId = form("Parcels");
        // Both fields go to the trash, and then one is restored and the other purged, so each
        // trash call acts on a field that is really in the trash.
        String kept = field(objId, "Weight");
        String gone = field(objId, "Colour");
        deleted(objId, kept, gone);
        // The delete left the kept field at 1; the restore must bring it back to 0.
        Assertions.assertEquals(1, deleteType("ebdf_field", kept));
        // The restore answers each field it restored, and contains requires exactly this one id.
        engine("ebuilderform_FormFieldTrashService", "batchRestoreFormFields", objId, "[{\"ids\":[" + kept + "]}]")
                .andExpect(jsonPath("$.data[*].field.id").value(Matchers.contains(kept)));
        Assertions.assertEquals(0, deleteType("ebdf_field", kept));
        // The form's field list now shows the restored field and still hides the one left in the
        // trash.
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getObjFieldEntities/" + objId)))
                .andExpect(jsonPath("$.data[*].fieldShowName", hasItem("Weight")))
                .andExpect(jsonPath("$.data[*].fieldShowName", not(hasItem("Colour"))));
        // A purge answers the forms it touched, so the expected id is the form id rather than the
        // obj id.
        engine("ebuilderform_FormFieldTrashService", "batchCompletelyDeleteFormFields", objId, "[{\"ids\":[" + gone + "]}]")
                .andExpect(jsonPath("$.data[*].form.id").value(Matchers.contains(String.valueOf(formId(objId)))));
        // The purged field keeps its row, now with delete_type 3, which is distinct from the 1 it
        // had in the trash.
        Assertions.assertEquals(3, deleteType("ebdf_field", gone));
    }

    @Test
    void aLiveFieldIsNotInTheTrash() throws Exception {
        String objId = form("Crates");
        String live = field(objId, "Size");
        // The field passed to the purge was never deleted. The answer is empty and delete_type
        // stays 0, so the purge skips a field that isn't in the trash.
        engine("ebuilderform_FormFieldTrashService", "batchCompletelyDeleteFormFields", objId, "[{\"ids\":[" + live + "]}]")
                .andExpect(jsonPath("$.data").isEmpty());
        Assertions.assertEquals(0, deleteType("ebdf_field", live));
    }

    @Test
    void formsInTheTrashAreRestoredOrDeletedForGood() throws Exception {
        String kept = form("Invoices");
        String gone = form("Receipts");
        // A list row of the kept form shows that deleting and restoring a form also carries over
        // to its lists.
        long listId = System.nanoTime();
        jdbc.update("insert into ebdf_list (id, obj_id, name, tenant_key, delete_type) values (?, ?, 'All', ?, 0)", listId,
                Long.parseLong(kept), TENANT);
        // Both forms go to the trash through the delete route before either trash call is made.
        for (String objId : List.of(kept, gone)) {
            mvc.perform(as(get("/api/bs/ebuilder/form/obj/delete/" + objId))).andExpect(jsonPath("$.status").value(true));
        }
        // Deleting the form also marked its list with 1.
        Assertions.assertEquals(1, deleteType("ebdf_list", String.valueOf(listId)));
        engine("ebuilderform_FormTrashService", "batchRestoreForms", kept, "[{\"ids\":[" + formId(kept) + "]}]")
                .andExpect(jsonPath("$.data[*].form.id").value(Matchers.contains(String.valueOf(formId(kept)))));
        // delete_type and status are read as one joined string; a restored form is back at 0 and
        // 0, which reads as 0|0.
        Assertions.assertEquals("0|0", jdbc.queryForObject("select concat(delete_type, '|', status) from ebdf_obj where id = ?",
                String.class, Long.parseLong(kept)));
        Assertions.assertEquals(0, deleteType("ebdf_list", String.valueOf(listId)));
        // A purged form ends at delete_type 3 and status 2.
        engine("ebuilderform_FormTrashService", "batchCompletelyDeleteForms", gone, "[{\"ids\":[" + formId(gone) + "]}]")
                .andExpect(jsonPath("$.data[*].form.id").value(Matchers.contains(String.valueOf(formId(gone)))));
        Assertions.assertEquals("3|2", jdbc.queryForObject("select concat(delete_type, '|', status) from ebdf_obj where id = ?",
                String.class, Long.parseLong(gone)));
    }

    @Test
    void aLayoutsDesignerLinkNamesItsFormLayoutAndApp() throws Exception {
        String objId = form("Orders");
        // The layout id and name are sent as given. The link carries the form id, the layout id as
        // layoutMultiId, and app 7901, the app the form was made under. The layout name comes back
        // as content.
        engine("ebuilderform_formLayoutDesignerService", "listFormLayoutDesignerUrl", objId,
                "[{\"formId\":" + formId(objId) + ",\"layoutId\":55,\"layoutName\":\"Main\"}]")
                .andExpect(jsonPath("$.data[0].url").value("/sp/ebdform/formbuilder/" + formId(objId)
                        + "?layoutMultiId=55&apiModule=ebuilder/form&appId=7901"))
                .andExpect(jsonPath("$.data[0].content").value("Main"));
    }

    @Test
    void anEditableViewIsStoredOnlyInAPhysicalTable() throws Exception {
        String objId = form("Notes");
        // With customParam.editableView set to true, only the physical kind is offered. With no
        // customParam, both kinds come back, shared first.
        engine("ebuilderform_FormCompService", "queryFormStorageSetting", objId, "[{\"customParam\":{\"editableView\":true}}]")
                .andExpect(jsonPath("$.data").value(Matchers.contains("physical")));
        engine("ebuilderform_FormCompService", "queryFormStorageSetting", objId, "[{}]")
                .andExpect(jsonPath("$.data").value(Matchers.contains("shared", "physical")));
    }

    @Test
    void aFormMovedToItsTableHasTheModulesSystemColumns() throws Exception {
        String objId = form("Visits");
        field(objId, "Place");
        // The table name ends with the last five digits of nanoTime, for example uf_visit12345.
        String table = "uf_visit" + System.nanoTime() % 100000;
        // The route answers with the table name; its columns are then awaited below.
        mvc.perform(as(get("/api/bs/ebuilder/form/physicaltable/convertToPhysicalTable")).param("objId", objId).param("tableName", table))
                .andExpect(jsonPath("$.data").value(table));
        String columns = "";
        // Polls every 200 ms, up to 50 times (about ten seconds), until update_batch_id shows up.
        // columns then holds the names joined by commas in ordinal order.
        for (int i = 0; i < 50 && !columns.contains("update_batch_id"); i++) {
            Thread.sleep(200);
            columns = String.join(",", jdbc.queryForList("select column_name from information_schema.columns where table_schema = database()"
                    + " and table_name = ? order by ordinal_position", String.class, table));
        }
        // The check is a substring of the comma-joined list, so these system columns must be
        // adjacent and in this order. The failure message shows the columns actually found.
        Assertions.assertTrue(columns.contains("is_top,classification,classification_expire,dn_first,multi_path_id,multi_task_id,"
                + "flow_system_number,eb_workflow_id,add_batch_id,update_batch_id"), columns);
    }
}

/*
 * Drives the form designer's engine calls end to end over MockMvc. Each test makes a form through
 * MadeForms, mostly with a text field Phone added through saveFormFieldNew, then posts a JSON
 * argument array to the engine route for one bean and method. It checks the JSON answer, the
 * service's field-list endpoint, rows read back through JdbcTemplate, or objects held in the
 * FormEngineStore. Every request carries the same tenant and user headers, so all forms of one run
 * live under one tenant. The helpers build nested JSON by hand: a field definition travels as a
 * JSON string inside the argument array, which is why its quotes are escaped twice.
 */
package com.zalmevel.ebuilder.form.engine;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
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
 * The form designer's calls of the form service's overrides of the form engine, through the engine's stand-in route
 * (POST /api/ebuilder/form/engine/{bean}/{method}?cid=): fields added, checked and deleted (ebuilderform_FormFieldManageService),
 * a sub-form deleted, the form's design saved and its fields queried (ebuilderform_FormBuilderService, ebuilderFormFreeFormService).
 * The forms are made behind the licensed form count (MadeForms).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormEngineDesignerJobsTest {

    /**
     * The start time in the key gives each run a tenant of its own, so rows written by one run sit
     * under a different tenant_key from any other run's.
     */
    private static final String TENANT = "fed" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private FormEngineStore store;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        // Wraps any request with the tenant and user headers the service reads to pick its caller,
        // and marks the body as JSON.
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A call of the engine on the override bean's member, the arguments a JSON array. */
    private ResultActions call(String objId, String bean, String method, String args) throws Exception {
        // The bean and method become the two path segments and the object id goes as the cid
        // parameter. The argument array is sent unchanged as the raw body.
        return mvc.perform(as(post("/api/ebuilder/form/engine/" + bean + "/" + method)).param("cid", objId).content(args));
    }

    private String form(String objId) {
        // Each form object row in ebdf_obj points at its engine form through form_id. Casting it
        // to char returns it as text, so it can be spliced straight into the JSON argument
        // strings. queryForObject throws if the object has no row.
        return jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.parseLong(objId));
    }

    /** Adds a field through saveFormFieldNew: its id. */
    private String addField(String objId, String title, String componentKey, String more) throws Exception {
        // The definition is a JSON string inside the argument array, so its quotes appear in Java
        // source as \\\" to reach the body as \". The form id stays unquoted, so it arrives as a
        // number. The more argument must start with a comma and use the same escaping, for example
        // ,\\\"columnName\\\":\\\"phone\\\".
        String json = "{\\\"formId\\\":" + form(objId) + ",\\\"title\\\":\\\"" + title + "\\\",\\\"componentKey\\\":\\\"" + componentKey
                + "\\\"" + more + "}";
        // The arguments are the definition string, false and an options map with isNew set. The
        // answer must carry status true before the new field's id is read from data.formField.id.
        String answer = call(objId, "ebuilderform_FormFieldManageService", "saveFormFieldNew", "[\"" + json + "\",false,{\"isNew\":\"true\"}]")
                .andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString();
        return JsonPath.read(answer, "$.data.formField.id");
    }

    /** A form with the text field Phone (column phone). */
    private String formWithText(String name) throws Exception {
        // 7754 goes in the app id position and the nano time in the object id position, so each
        // call makes a distinct object.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7754, System.nanoTime(), name);
        addField(objId, "Phone", "Text", ",\\\"columnName\\\":\\\"phone\\\"");
        return objId;
    }

    private ResultActions fieldList(String objId) throws Exception {
        // Reads the object's fields through the service's own REST endpoint, so the checks match
        // the names, by fieldShowName, that the designer's list would show.
        return mvc.perform(as(get("/api/bs/ebuilder/form/field/getObjFieldEntities/" + objId)));
    }

    @Test
    void aNumberFieldAddedByTheDesignerIsInTheFormsFieldList() throws Exception {
        String objId = formWithText("Parcels");
        String weight = addField(objId, "Weight", "NumberComponent", "");
        fieldList(objId).andExpect(jsonPath("$.data[*].fieldShowName", hasItems("Phone", "Weight")));
        // The field must also exist as a live ebdf_field row (delete_type 0) with Weight as its
        // show_name; queryForObject fails if there is no such row.
        assertEquals("Weight", jdbc.queryForObject("select show_name from ebdf_field where id = ? and delete_type = 0", String.class,
                Long.parseLong(weight)));
    }

    @Test
    void aSharedFormWithAHundredMainFieldsRefusesTheNext() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7754, System.nanoTime(), "Full");
        // The 100 live rows are written straight into ebdf_field, bypassing the service, so the
        // form is full before the first call. The next field added through saveFormFieldNew is
        // then the one refused.
        for (int i = 0; i < 100; i++) {
            jdbc.update("insert into ebdf_field (id, obj_id, form_id, show_name, tenant_key, delete_type) values (?, ?, ?, ?, ?, 0)",
                    System.nanoTime(), Long.parseLong(objId), Long.parseLong(form(objId)), "F" + i, TENANT);
        }
        String json = "{\\\"formId\\\":" + form(objId) + ",\\\"title\\\":\\\"Extra\\\",\\\"componentKey\\\":\\\"Text\\\"}";
        // The refusal escapes MockMvc as an exception wrapping the service's error. The test
        // therefore checks the cause's message instead of a JSON status.
        Exception refused = assertThrows(Exception.class,
                () -> call(objId, "ebuilderform_FormFieldManageService", "saveFormFieldNew", "[\"" + json + "\",false,{}]"));
        assertEquals("共享表字段不能超过100个", refused.getCause().getMessage());
    }

    @Test
    void aColumnNameIsCheckedAgainstTheSystemPrefixAndTheFormsFields() throws Exception {
        String objId = formWithText("Scales");
        // In order, the arguments are: the form id, null, the data key weight, the column name
        // filled in for %s, the component, the field title, and a text the service puts after the
        // title in its message.
        String args = "[" + form(objId) + ",null,\"weight\",\"%s\",\"NumberComponent\",\"Weight\",\"的字段名\"]";
        String bean = "ebuilderform_FormFieldManageService";
        // Three cases follow. ufd_weight carries the prefix the service reserves and is refused.
        // weight2 is new, so the answer has no msg. phone is the column formWithText gave the
        // Phone field, so it is refused as already taken.
        call(objId, bean, "checkExtDataKey", String.format(args, "ufd_weight"))
                .andExpect(jsonPath("$.data.msg").value("Weight的字段名ufd_为系统标识，非专项系统表字段不能使用"));
        call(objId, bean, "checkExtDataKey", String.format(args, "weight2")).andExpect(jsonPath("$.data.msg").doesNotExist());
        call(objId, bean, "checkExtDataKey", String.format(args, "phone")).andExpect(jsonPath("$.data.msg").value("Weight的字段名已存在"));
    }

    @Test
    void theColumnNamePrefixesAreTheEngines() throws Exception {
        String objId = formWithText("Crates");
        call(objId, "ebuilderform_FormFieldManageService", "getColumnNamePrefix", "[" + form(objId) + ",{}]")
                .andExpect(jsonPath("$.data.tableNamePrefix").value("uf_")).andExpect(jsonPath("$.data.columnNamePrefix").value(""));
    }

    /** A row of the form with the value in the field's column: the column's number. */
    private int rowWithValue(String objId, String fieldId, String value) {
        // Each field owns a numbered column field_N in ebdf_data. Its number is read first because
        // the column name is built from it.
        int number = jdbc.queryForObject("select number from ebdf_field where id = ?", Integer.class, Long.parseLong(fieldId));
        // The row is written directly, live and under the run's tenant, with the value in that one
        // column only.
        jdbc.update("insert into ebdf_data (id, obj_id, tenant_key, delete_type, field_" + number + ") values (?, ?, ?, 0, ?)",
                System.nanoTime(), Long.parseLong(objId), TENANT, value);
        return number;
    }

    /** How many rows of the form have a value in the column. */
    private int valuesIn(String objId, int number) {
        // Counts non-null values across all of the form's rows, deleted or not. A result of zero
        // therefore shows the values were cleared, not merely hidden behind a deleted row.
        return jdbc.queryForObject("select count(*) from ebdf_data where obj_id = ? and field_" + number + " is not null",
                Integer.class, Long.parseLong(objId));
    }

    @Test
    void aDeletedFieldLeavesTheFieldListAndItsValues() throws Exception {
        String objId = formWithText("Boxes");
        String weight = addField(objId, "Weight", "NumberComponent", "");
        int number = rowWithValue(objId, weight, "12.5");
        // The arguments are a list holding the field id, then true. For example, [[123],true]
        // deletes field 123.
        call(objId, "ebuilderform_FormFieldManageService", "batchDeleteFormField", "[[" + weight + "],true]")
                .andExpect(jsonPath("$.status").value(true));
        fieldList(objId).andExpect(jsonPath("$.data[*].fieldShowName", not(hasItem("Weight"))));
        assertEquals(0, valuesIn(objId, number));
        // The engine's own form_field row is kept but marked deleted with delete_type 1.
        assertEquals(1, jdbc.queryForObject("select delete_type from form_field where id = ?", Integer.class, Long.parseLong(weight)));
    }

    @Test
    void aDeletedComplexFieldClearsTheValuesOfItsFields() throws Exception {
        String objId = formWithText("Sites");
        String city = addField(objId, "City", "Text", "");
        int number = rowWithValue(objId, city, "Oslo");
        // Address exists only in the engine store, not in ebdf_field. Setting on City a
        // ComplexField that carries Address's id makes City one of Address's fields.
        FormField address = store.put(new FormField(System.nanoTime(), Long.parseLong(form(objId)), "Address"));
        ComplexField complex = new ComplexField();
        complex.setId(address.getId());
        store.get(FormField.class, Long.parseLong(city)).setComplexField(complex);
        // Only Address is deleted, so City's value can be cleared only by following that link.
        call(objId, "ebuilderform_FormFieldManageService", "batchDeleteFormField", "[[" + address.getId() + "],true]")
                .andExpect(jsonPath("$.status").value(true));
        assertEquals(0, valuesIn(objId, number));
    }

    @Test
    void aDeletedSubFormTakesItsFieldsAlong() throws Exception {
        String objId = formWithText("Orders");
        SubForm lines = new SubForm();
        // The sub-form is put straight into the store under the form. Qty is then added through
        // the service with its subFormId pointing at it.
        lines.setId(System.nanoTime());
        lines.setTitle("Lines");
        lines.setForm(new Form(Long.parseLong(form(objId))));
        store.put(lines);
        String qty = addField(objId, "Qty", "NumberComponent", ",\\\"subFormId\\\":" + lines.getId());
        // delSubForm takes one object whose form.id holds the sub-form's id. Afterwards Qty must
        // be marked deleted and the sub-form gone from the store.
        call(objId, "ebuilderform_FormFieldManageService", "delSubForm", "[{\"form\":{\"id\":" + lines.getId() + "}}]")
                .andExpect(jsonPath("$.status").value(true));
        assertEquals(1, jdbc.queryForObject("select delete_type from form_field where id = ?", Integer.class, Long.parseLong(qty)));
        assertNull(store.get(SubForm.class, lines.getId()));
    }

    /** The layout with one new field in it, as saveFormAndLayout takes it. */
    private static String layout(String title) {
        // The outer layoutDetail is a JSON string that itself holds JSON: a ColumnPanel containing
        // one Text component, with only a title and no id.
        return "{\"layoutDetail\":\"{\\\"layoutDetail\\\":[{\\\"componentKey\\\":\\\"ColumnPanel\\\",\\\"layoutDetail\\\":[{\\\"componentKey\\\":"
                + "\\\"Text\\\",\\\"title\\\":\\\"" + title + "\\\"}]}]}\"}";
    }

    @Test
    void theDesignSavedByTheFormBuilderKeepsTheFieldsInItsLayout() throws Exception {
        String objId = formWithText("Shipments");
        // formId carries the object id while form.id carries the engine form's id. The answer must
        // list both the existing Phone field and the new Carrier field.
        call(objId, "ebuilderform_FormBuilderService", "saveFormAndLayout", "[{\"formId\":" + objId + ",\"form\":{\"id\":" + form(objId)
                        + "},\"formLayout\":" + layout("Carrier") + "}]")
                .andExpect(jsonPath("$.data.form.id").value(form(objId))).andExpect(jsonPath("$.data.formLayout.id").exists())
                .andExpect(jsonPath("$.data.fieldList[*].title", hasItems("Phone", "Carrier")));
        fieldList(objId).andExpect(jsonPath("$.data[*].fieldShowName", hasItem("Carrier")));
    }

    @Test
    void theCompleteFormAndTheFreeFormLayoutAreSavedWithTheirFields() throws Exception {
        String objId = formWithText("Routes");
        // saveCompleteForm takes the form and a layout. The free-form service's saveFormAndLayout
        // also takes a third, empty map. Each save must add its layout's field, so both titles
        // reach the list.
        call(objId, "ebuilderFormFreeFormService", "saveCompleteForm", "[{\"id\":" + form(objId) + "}," + layout("Origin") + "]")
                .andExpect(jsonPath("$.data.id").value(form(objId)));
        call(objId, "ebuilderFormFreeFormService", "saveFormAndLayout", "[{\"id\":" + form(objId) + "}," + layout("Destination") + ",{}]")
                .andExpect(jsonPath("$.data.form.id").value(form(objId)));
        fieldList(objId).andExpect(jsonPath("$.data[*].fieldShowName", hasItems("Origin", "Destination")));
    }

    @Test
    void theDesignersFieldQueriesAnswerTheFormsFieldsWithTheSystemOnes() throws Exception {
        String objId = formWithText("Drivers");
        String params = "[{\"formId\":" + objId + ",\"form\":{\"id\":" + form(objId) + "},\"customParam\":{\"source\":\"dataTitle\"}}]";
        for (String method : new String[] {"queryFormFieldByFormId", "findAllSearchField"}) {
            // Both query methods must put a field with customId name first and the form's own
            // Phone second.
            call(objId, "ebuilderform_FormBuilderService", method, params)
                    .andExpect(jsonPath("$.data.fieldList[0].customId").value("name"))
                    .andExpect(jsonPath("$.data.fieldList[1].title").value("Phone"));
        }
        // queryRelateConfigField is held to less: Phone only has to appear somewhere in its list.
        call(objId, "ebuilderform_FormBuilderService", "queryRelateConfigField", params)
                .andExpect(jsonPath("$.data.fieldList[*].title", hasItem("Phone")));
    }

    @Test
    void theClassificationComponentIsListedOnlyWhenTheFormsClassificationIsOn() throws Exception {
        String objId = formWithText("Secrets");
        // The classification field exists from the start, so the component's absence below depends
        // only on the object's flag.
        addField(objId, "Level", "classification", "");
        String params = "[{\"formField\":{\"formId\":" + form(objId) + "}}]";
        call(objId, "ebuilderform_FormBuilderService", "getFormFieldExist", params)
                .andExpect(jsonPath("$.data[0].comps[*].id", hasItem("Text")))
                .andExpect(jsonPath("$.data[0].comps[*].id", not(hasItem("classification"))));
        // Setting the classification flag straight in ebdf_obj is enough for the next call to list
        // the component.
        jdbc.update("update ebdf_obj set classification = 1 where id = ?", Long.parseLong(objId));
        call(objId, "ebuilderform_FormBuilderService", "getFormFieldExist", params)
                .andExpect(jsonPath("$.data[0].comps[*].id", hasItem("classification")));
    }
}

/*
 * Integration tests that post the form page's engine calls as the engine would, then check the
 * JSON answer and the ebdf_data, formdata_detail and form tables. Before each test, form() makes a
 * form, adds a text field through the field route, reads its data_key and grants two rights, so
 * every test starts with fresh objId, formId, fieldId and dataKey. call() first writes the calling
 * employee into hrm_employee, then posts the wrapped arguments; row() and params() build those
 * arguments. save() stores a new row as employee 7801 and returns its id, which later calls open,
 * re-save or fill into a custom URL.
 */
package com.zalmevel.ebuilder.form.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import org.hamcrest.Matchers;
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
 * The form page's overrides of the form engine (ebuilderform_FormCoreService, ebuilderFormFreeFormService), called as the
 * engine calls them, through the form engine stand-in's route: a form's layout; a new row with a text field's value saved
 * by an employee with the create right on the form (and refused to one without), opened, a field of it saved again and
 * filled into a custom URL with the user's own tag; the free form service's save and reads; a form made from its init dto.
 * The form is made as MadeForms makes it (behind the licensed form count), its field and right through their routes.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormEnginePageJobsTest {

    /**
     * A tenant per run keeps the object-wide row counts below free of rows from earlier runs.
     */
    private static final String TENANT = "fep" + System.currentTimeMillis();

    /**
     * Bean prefixes are joined with a member name to form the route's last two path segments.
     */
    private static final String CORE = "ebuilderform_FormCoreService/";

    private static final String FREE = "ebuilderFormFreeFormService/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Set anew by form() before each test and read by row(), params() and the custom URL test.
     */
    private String objId;

    private Long formId;

    private String fieldId;

    private String dataKey;

    /** A form with a text field, on which employee 7801 has the create right and a row's creator the edit right. */
    @BeforeEach
    void form() throws Exception {
        objId = MadeForms.make(formUtil, jdbc, TENANT, 7811, System.nanoTime(), "Colours");
        formId = jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, Long.valueOf(objId));
        jdbc.update("update ebdf_obj set status = 0 where id = ?", Long.valueOf(objId));
        // The field is added as user 7801 with dataIndex -1; the answer's data.id becomes fieldId.
        fieldId = JsonPath.read(mvc.perform(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList").header("x-tenant-key", TENANT)
                .header("x-user-id", "7801").contentType(MediaType.APPLICATION_JSON).content("{\"objId\":\"" + objId + "\",\"pageId\":\"1\","
                        + "\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Colour\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // The data key is what a custom URL names between dollar signs to pull in the field's
        // value.
        dataKey = jdbc.queryForObject("select data_key from form_field where id = ?", String.class, Long.valueOf(fieldId));
        // Employee 7801 gets right 1 on the object; the creatorRelated entry gives a row's creator
        // rights 1 and 2, which lets 7801 later save a field of their own row with rightType 2.
        right("employee", "7801", "obj", "1");
        right("creatorRelated", "0", "obj_data_creator", "1,2");
    }

    private void right(String orgType, String orgId, String codeType, String rightType) throws Exception {
        // Each right is posted as a one-element array and must answer status true, so a failed
        // grant stops the test in setup.
        mvc.perform(post("/api/bs/ebuilder/form/permission/addRight").header("x-tenant-key", TENANT).header("x-user-id", "7801")
                .param("objId", objId).contentType(MediaType.APPLICATION_JSON).content("[{\"belong\":\"obj\",\"belongId\":\"" + objId
                        + "\",\"orgType\":\"" + orgType + "\",\"orgId\":\"" + orgId + "\",\"codeType\":\"" + codeType
                        + "\",\"rightType\":\"" + rightType + "\"}]"))
                .andExpect(jsonPath("$.status").value(true));
    }

    /** The engine's call of the bean's member, as the given employee of the HRM directory. */
    private ResultActions call(String member, long employeeId, String arguments) throws Exception {
        // replace into keeps repeated calls by the same employee within one test from clashing on
        // the id.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (?, ?, ?, ?, 10)",
                employeeId, TENANT, "e" + employeeId, "e" + employeeId);
        // The brackets added here mean callers pass only the argument elements.
        return mvc.perform(post("/api/ebuilder/form/engine/" + member).param("cid", objId).header("x-tenant-key", TENANT)
                .header("x-user-id", String.valueOf(employeeId)).contentType(MediaType.APPLICATION_JSON).content("[" + arguments + "]"));
    }

    /** A row of the form with the text field's value (its id given, else a new row), with the page's parameters. */
    private String row(String id, String value, String rightType) {
        // With id null no id key is written and the service makes a new row; otherwise the row is
        // updated. For example row(null, "Blue", "0") holds one detail for the text field with
        // content Blue, plus customParam with objId, rightType 0 and dataStatus submit.
        return "{\"formData\":{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"form\":{\"id\":\"" + formId + "\"},\"dataDetails\":[{"
                + "\"formField\":{\"id\":\"" + fieldId + "\"},\"content\":\"" + value + "\"}]},\"customParam\":{\"objId\":\"" + objId
                + "\",\"rightType\":\"" + rightType + "\",\"dataStatus\":\"submit\"}}";
    }

    private String params(String dataId) {
        // dataId is left out when null, so the same builder serves layout reads and row reads.
        return "{\"formId\":\"" + formId + "\"," + (dataId == null ? "" : "\"dataId\":\"" + dataId + "\",") + "\"customParam\":{}}";
    }

    private String save(String value) throws Exception {
        // toString makes the returned id usable whether the answer holds it as a JSON number or a
        // string.
        return JsonPath.read(call(CORE + "saveFormData", 7801, row(null, value, "0")).andExpect(jsonPath("$.data.customDatas.hasRight").value(true))
                .andReturn().getResponse().getContentAsString(), "$.data.id").toString();
    }

    @Test
    void theFormsLayoutIsAnsweredWithAConfigOfItsField() throws Exception {
        // With no dataId the answer must hold a page layout array, no init details, and a view
        // config whose first fieldId equals the added field's id as a number.
        call(CORE + "getFormLayout", 7801, params(null))
                .andExpect(jsonPath("$.data.formLayout.pageLayouts").isArray())
                .andExpect(jsonPath("$.data.initDetails").isEmpty())
                .andExpect(jsonPath("$.data.viewRelateConfig[0].fieldId").value(Long.valueOf(fieldId)));
    }

    @Test
    void aNewRowIsSavedAndOpenedWithItsLayout() throws Exception {
        String id = save("Blue");
        // A saved row must give exactly one ebdf_data record and a detail holding the value.
        assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_data where form_data_id = ?", Integer.class, Long.valueOf(id)));
        assertEquals("Blue", jdbc.queryForObject("select content from formdata_detail where form_data = ?", String.class, Long.valueOf(id)));
        call(CORE + "getFormDataAndLayout", 7801, params(id))
                .andExpect(jsonPath("$.data.formLayout.pageLayouts").isArray())
                .andExpect(jsonPath("$.data.formData.dataDetails[0].content").value("Blue"));
    }

    @Test
    void aFieldOfARowIsSavedAndFillsACustomUrlWithTheUsersOwnTag() throws Exception {
        String id = save("Blue");
        // rightType 2 with the row's id updates that row instead of adding one, and reopening it
        // must show Green.
        call(CORE + "saveFieldData", 7801, row(id, "Green", "2")).andExpect(jsonPath("$.data.customDatas.hasRight").value(true));
        call(CORE + "getFormDataAndLayout", 7801, params(id)).andExpect(jsonPath("$.data.formData.dataDetails[0].content").value("Green"));
        long dataId = jdbc.queryForObject("select id from ebdf_data where form_data_id = ?", Long.class, Long.valueOf(id));
        long tag = System.nanoTime();
        // The tag is private (privacy 1), created by 7801 and linked to the data row in module
        // ebuilderform, so it counts among the user's own tags.
        jdbc.update("insert into tag (id, privacy, creator, name, color, tenant_key) values (?, 1, 7801, 'mine', 'red', ?)", tag, TENANT);
        jdbc.update("insert into tag_link (tag, target_id, module, tenant_key) values (?, ?, 'ebuilderform', ?)", tag, dataId, TENANT);
        // The URL has two placeholders: the field's data key, filled with the saved value Green,
        // and batchmytags, filled with a JSON array of the user's tags, so the answer must match
        // c=Green t=[... "name":"mine" ...]. The key datatId is used as it stands.
        mvc.perform(post("/api/ebuilder/form/customurl/handleUrl").param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", "7801")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"customUrl\":\"c=$" + dataKey + "$ t=$batchmytags$\",\"objId\":\""
                                + objId + "\",\"datatId\":\"" + dataId + "\"}"))
                .andExpect(jsonPath("$.data").value(Matchers.matchesPattern("c=Green t=\\[.*\"name\":\"mine\".*\\]")));
    }

    @Test
    void aUserWithoutTheCreateRightGetsNoRow() throws Exception {
        // Employee 7802 holds no right: the answer must show hasRight false and no id, and no
        // ebdf_data row may exist for the object.
        call(CORE + "saveFormData", 7802, row(null, "Blue", "0"))
                .andExpect(jsonPath("$.data.customDatas.hasRight").value(false))
                .andExpect(jsonPath("$.data.id").doesNotExist());
        assertEquals(0, jdbc.queryForObject("select count(*) from ebdf_data where obj_id = ?", Integer.class, Long.valueOf(objId)));
    }

    @Test
    void aRowSentWithoutThePagesParametersIsAnsweredWithoutTheRight() throws Exception {
        // Without customParam, which holds objId and rightType, the answer must report hasRight
        // false.
        call(CORE + "saveFormData", 7801, "{\"formData\":{\"form\":{\"id\":\"" + formId + "\"},\"dataDetails\":[]}}")
                .andExpect(jsonPath("$.data.customDatas.hasRight").value(false));
    }

    @Test
    void theFreeFormServiceSavesARowAndReadsItAndTheLayout() throws Exception {
        // The free form service takes the same row arguments; its id is read back and opened
        // through getFormDataByParams.
        String id = JsonPath.read(call(FREE + "saveFormData", 7801, row(null, "Blue", "0")).andReturn().getResponse().getContentAsString(),
                "$.data.id").toString();
        call(FREE + "getFormDataByParams", 7801, params(id)).andExpect(jsonPath("$.data.dataDetails[0].content").value("Blue"));
        call(FREE + "getFormLayoutByParams", 7801, params(null)).andExpect(jsonPath("$.data.form.id").value(formId));
    }

    @Test
    void aFormIsMadeFromItsInitDto() throws Exception {
        // Only a name is given; the new form's id must come back as a JSON string and its form row
        // must carry that name.
        String layout = call(FREE + "createFormByInitDto", 7801, "{\"form\":{\"name\":\"Made\"}}").andReturn().getResponse().getContentAsString();
        String made = JsonPath.read(layout, "$.data.form.id");
        assertEquals("Made", jdbc.queryForObject("select name from form where id = ?", String.class, Long.valueOf(made)));
    }
}

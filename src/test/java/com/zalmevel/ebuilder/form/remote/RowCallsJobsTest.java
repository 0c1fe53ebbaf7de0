/*
 * Builds a fresh form with two text fields, grants it rights, and saves two rows as employee 7801.
 * It then calls host beans through the engine route and checks the JSON each call answers. The
 * @BeforeEach method fills the shared fields in a fixed order: the form id first, then the field
 * ids, then the row ids, because each request body is built from the values set before it. Each
 * test gets its own form and rows, but all tests in the class share one tenant key.
 */
package com.zalmevel.ebuilder.form.remote;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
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
 * Other servers' calls on a form's rows, through the form engine stand-in's route as the hosts make them: the matters ask
 * whether the current user may see a row (ebuilderform_PermissionExternal.hasPermission), the ESB reads rows' field values
 * (ebuilderform_EsbDubboService.getFormFieldValues) and runs an event by hand on rows (manualExecESBEvent). The rows are
 * saved by employee 7801 through ebuilderform_FormCoreService.saveFormData on a form made behind the licence (MadeForms),
 * whose rows' creator may read and edit them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class RowCallsJobsTest {

    /**
     * The millisecond suffix gives each run its own tenant key, so rows left by earlier runs under
     * another key never match these queries.
     */
    private static final String TENANT = "rcj" + System.currentTimeMillis();

    /**
     * Prefix joined with a member name to form the route segment passed to call().
     */
    private static final String ESB = "ebuilderform_EsbDubboService/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Id of the form made for the current test; every request sends it as objId or as the cid
     * parameter.
     */
    private String objId;

    /**
     * Id of the Colour field returned by field(); save() uses it as the formField id and the ESB
     * tests use it as a key or filter value.
     */
    private String colour;

    private String size;

    /**
     * Row ids returned by save(): first holds Blue/Large, second holds Red/Small.
     */
    private String first;

    private String second;

    /**
     * The fields must exist before save(), because each row's dataDetails name them by id. The
     * first right() grants employee 7801 type 1 on the form; the second grants the creator-related
     * code with types 1 and 2, which lets a row's creator see it.
     */
    @BeforeEach
    void rows() throws Exception {
        objId = MadeForms.make(formUtil, jdbc, TENANT, 7731, System.nanoTime(), "Shirts");
        jdbc.update("update ebdf_obj set status = 0 where id = ?", Long.valueOf(objId));
        colour = field("Colour");
        size = field("Size");
        right("employee", "7801", "obj", "1");
        right("creatorRelated", "0", "obj_data_creator", "1,2");
        first = save("Blue", "Large");
        second = save("Red", "Small");
    }

    /**
     * Adds a Text field as 7801 and returns the new field's id read from $.data.id. The title is
     * spliced raw into the JSON, so it must not contain a quote.
     */
    private String field(String title) throws Exception {
        return JsonPath.read(mvc.perform(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList").header("x-tenant-key", TENANT)
                .header("x-user-id", "7801").contentType(MediaType.APPLICATION_JSON).content("{\"objId\":\"" + objId + "\",\"pageId\":\"1\","
                        + "\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + title + "\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    /**
     * Posts a one-element right list for this form. Expecting $.status true makes setup fail at
     * once if a grant is refused.
     */
    private void right(String orgType, String orgId, String codeType, String rightType) throws Exception {
        mvc.perform(post("/api/bs/ebuilder/form/permission/addRight").header("x-tenant-key", TENANT).header("x-user-id", "7801")
                .param("objId", objId).contentType(MediaType.APPLICATION_JSON).content("[{\"belong\":\"obj\",\"belongId\":\"" + objId
                        + "\",\"orgType\":\"" + orgType + "\",\"orgId\":\"" + orgId + "\",\"codeType\":\"" + codeType
                        + "\",\"rightType\":\"" + rightType + "\"}]"))
                .andExpect(jsonPath("$.status").value(true));
    }

    /** The host's call of the bean's member as the given employee of the HRM directory, the arguments a JSON array. */
    private ResultActions call(String member, long employeeId, String arguments) throws Exception {
        // Writes the caller into hrm_employee before every call, so the employee named in
        // x-user-id exists for the tenant. Using replace instead of insert lets the same id be
        // written again without a duplicate-key error.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name) values (?, ?, ?, ?)",
                employeeId, TENANT, "e" + employeeId, "e" + employeeId);
        return mvc.perform(post("/api/ebuilder/form/engine/" + member).param("cid", objId).header("x-tenant-key", TENANT)
                .header("x-user-id", String.valueOf(employeeId)).contentType(MediaType.APPLICATION_JSON).content(arguments));
    }

    private String save(String colourValue, String sizeValue) throws Exception {
        // The cast reads form_id as text so it can be spliced into the row JSON as a quoted
        // string.
        String formId = jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.valueOf(objId));
        // One-element argument array: the form id, one content entry per field, and customParam
        // naming the form, with rightType 0 and dataStatus submit.
        String row = "[{\"formData\":{\"form\":{\"id\":\"" + formId + "\"},\"dataDetails\":[{\"formField\":{\"id\":\"" + colour
                + "\"},\"content\":\"" + colourValue + "\"},{\"formField\":{\"id\":\"" + size + "\"},\"content\":\"" + sizeValue
                + "\"}]},\"customParam\":{\"objId\":\"" + objId + "\",\"rightType\":\"0\",\"dataStatus\":\"submit\"}}]";
        // toString() turns the id into a String whether JsonPath reads it as a number or as text.
        return JsonPath.read(call("ebuilderform_FormCoreService/saveFormData", 7801, row).andReturn().getResponse().getContentAsString(),
                "$.data.id").toString();
    }

    @Test
    void theMattersSeeARowOnlyForItsCreator() throws Exception {
        String bean = "ebuilderform_PermissionExternal/hasPermission";
        // 7801 saved the row, so the creator right answers true. 7802 is not its creator and gets
        // false. A nanoTime id that matches no saved row also gets false.
        call(bean, 7801, "[{\"objectId\":\"" + first + "\"}]").andExpect(jsonPath("$.data").value(true));
        call(bean, 7802, "[{\"objectId\":\"" + first + "\"}]").andExpect(jsonPath("$.data").value(false));
        call(bean, 7801, "[{\"objectId\":\"" + System.nanoTime() + "\"}]").andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void anAssociatedAuthorizationCountsOnlyForTheFormsAuthorizationFields() throws Exception {
        String bean = "ebuilderform_PermissionExternal/hasPermission";
        // Asks, as caller employee 1, whether employee 7801 may reach row first through field
        // 4242. The answer changes only once the form lists 4242 among its authorization fields.
        String asked = "[{\"associatedAuthorization\":\"1\",\"modeDataId\":\"" + first + "\",\"tenantKey\":\"" + TENANT
                + "\",\"employeeId\":\"7801\",\"fieldId\":\"4242\"}]";
        // The form starts without an associated authorization, so the same question is refused.
        call(bean, 1, asked).andExpect(jsonPath("$.data").value(false));
        jdbc.update("update ebdf_obj set associated_authorization = 1, authorization_fields = '4241,4242' where id = ?", Long.valueOf(objId));
        call(bean, 1, asked).andExpect(jsonPath("$.data").value(true));
        // With the form set up, swapping in employee 7802, who did not create the row, turns the
        // answer back to false.
        call(bean, 1, asked.replace("7801", "7802")).andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void theEsbReadsTheRowsFieldValues() throws Exception {
        // Arguments are the row ids, the form id and the tenant. The loop sends them once bare and
        // once with 7801 appended, and expects the same values both times.
        String ids = "[[" + first + "," + second + "]," + objId + ",\"" + TENANT + "\"";
        for (String arguments : new String[] {ids + "]", ids + ",7801]"}) {
            call(ESB + "getFormFieldValues", 7801, arguments)
                    .andExpect(jsonPath("$.data['" + first + "'][?(@.fieldId == " + colour + ")].fieldValue").value("Blue"))
                    .andExpect(jsonPath("$.data['" + first + "'][?(@.fieldId == " + size + ")].fieldValue").value("Large"))
                    .andExpect(jsonPath("$.data['" + second + "'][?(@.fieldId == " + colour + ")].fieldValue").value("Red"));
        }
    }

    @Test
    void anEsbEventRunByHandAnswersTheRowsValues() throws Exception {
        String employee = "\"simpleEmployee\":{\"tenantKey\":\"" + TENANT + "\",\"employeeId\":7801,\"id\":7801}";
        // Asking for row first alone gives one result. Its id is the row id, and its values are
        // keyed by field id.
        call(ESB + "manualExecESBEvent", 7801, "[{\"objId\":" + objId + ",\"dataIds\":[" + first + "]," + employee + "}]")
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].id").value(first))
                .andExpect(jsonPath("$.data[0]['" + colour + "']").value("Blue"))
                .andExpect(jsonPath("$.data[0]['" + size + "']").value("Large"));
        // An empty dataIds list gives an empty data answer.
        call(ESB + "manualExecESBEvent", 7801, "[{\"objId\":" + objId + ",\"dataIds\":[]," + employee + "}]")
                .andExpect(jsonPath("$.data").isEmpty());
    }
}

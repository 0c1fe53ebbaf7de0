/*
 * Each test starts from row(), which writes two employees into hrm_employee, makes and activates a
 * form, adds a list, creates a text field, grants rights, and saves as 7951 one row with a main
 * value and two detail rows. The ids it gathers go into fields that the request helpers and
 * queries read, so row() must finish before any helper runs. The tests then delete detail row 1
 * and compare both detail tables and the engine's own read with the values expected.
 */
package com.zalmevel.ebuilder.form.data;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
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
 * Detail (sub form) rows deleted from a list (POST /api/ebuilder/form/data/deleteListDatas, ids written
 * formDataId@subFormId@rowId): after the rights check on the main row, the form engine removes that detail row's values. The
 * row is saved through the form engine stand-in's route (ebuilderform_FormCoreService) with a main value and two detail rows
 * of sub form 555, on a form made behind the licensed form count (MadeForms) whose rows' creator may delete them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DetailRowDeleteJobsTest {

    /**
     * Built once when the class loads, so both tests share this tenant key and each run of the
     * suite gets a new one.
     */
    private static final String TENANT = "ddel" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * row() fills these four before each test; they hold numeric ids as strings, turned back with
     * Long.valueOf wherever JDBC needs a number.
     */
    private String objId;

    private String formId;

    private String list;

    private String row;

    @BeforeEach
    void row() throws Exception {
        // replace into keys on id, so a rerun overwrites employees 7951 and 7952 under the new
        // tenant instead of failing on a duplicate key.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7951, ?, 'e1', 'e1', 10), (7952, ?, 'e2',"
                + " 'e2', 10)", TENANT, TENANT);
        objId = MadeForms.make(formUtil, jdbc, TENANT, 7961, System.nanoTime(), "Invoices");
        // The engine routes and the save body address the form by form_id, while the list, the
        // rights and cid use the object id, so both are kept.
        formId = jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.valueOf(objId));
        jdbc.update("update ebdf_obj set status = 0 where id = ?", Long.valueOf(objId));
        list = String.valueOf(System.nanoTime());
        jdbc.update("insert into ebdf_list (id, tenant_key, obj_id, delete_type) values (?, ?, ?, 0)", Long.valueOf(list), TENANT,
                Long.valueOf(objId));
        // The field must exist before the save, because every value in the save body names this
        // field id.
        String field = JsonPath.read(mvc.perform(as(7951, post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\""
                + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Item\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // Only 7951 gets a right on the object and the next grant goes to the rows' creator, so
        // 7952, neither creator nor grantee, is the refused caller in the second test.
        right("employee", "7951", "obj", "1");
        right("creatorRelated", "0", "obj_data_creator", "1,2,3");
        // This prefix ends in a comma so each detail object appends its own members: the main
        // value has no subForm, d1 and d2 sit in sub form 555 at dataIndex 1 and 2.
        String value = "{\"formField\":{\"id\":\"" + field + "\"},";
        String body = "[{\"formData\":{\"form\":{\"id\":\"" + formId + "\"},\"dataDetails\":[" + value + "\"content\":\"main\"}," + value
                + "\"subForm\":{\"id\":\"555\"},\"dataIndex\":1,\"content\":\"d1\"}," + value + "\"subForm\":{\"id\":\"555\"},\"dataIndex\":2,"
                + "\"content\":\"d2\"}]},\"customParam\":{\"objId\":\"" + objId + "\",\"rightType\":\"0\",\"dataStatus\":\"submit\"}}]";
        // The engine's form data id; the compound delete id, both detail tables and
        // ebdf_data.form_data_id all refer to it.
        row = JsonPath.read(mvc.perform(as(7951, post("/api/ebuilder/form/engine/ebuilderform_FormCoreService/saveFormData")).content(body))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
    }

    private MockHttpServletRequestBuilder as(long employee, MockHttpServletRequestBuilder request) {
        return request.param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", String.valueOf(employee))
                .contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Always sent as 7951, and setup stops unless $.status is true, so a rejected grant fails
     * before any delete is tried.
     */
    private void right(String orgType, String orgId, String codeType, String rightType) throws Exception {
        mvc.perform(as(7951, post("/api/bs/ebuilder/form/permission/addRight")).param("objId", objId).content("[{\"belong\":\"obj\","
                + "\"belongId\":\"" + objId + "\",\"orgType\":\"" + orgType + "\",\"orgId\":\"" + orgId + "\",\"codeType\":\"" + codeType
                + "\",\"rightType\":\"" + rightType + "\"}]")).andExpect(jsonPath("$.status").value(true));
    }

    private ResultActions deleteFirstDetailRow(long employee) throws Exception {
        // row@555@1 picks detail row 1 of sub form 555, the one holding d1.
        return mvc.perform(as(employee, post("/api/ebuilder/form/data/deleteListDatas")).content("{\"listId\":\"" + list + "\",\"ids\":\""
                + row + "@555@1\"}"));
    }

    /** The row's values as the given table keeps them. */
    private List<String> values(String table, String rowColumn) {
        // Ordered by content so results compare with List.of in alphabetical order, d2 before
        // main.
        return jdbc.queryForList("select content from " + table + " where " + rowColumn + " = ? order by content", String.class, Long.valueOf(row));
    }

    /** The row's values as the form engine reads them (the form page opening the row). */
    private ResultActions engineRead() throws Exception {
        return mvc.perform(as(7951, post("/api/ebuilder/form/engine/ebuilderform_FormCoreService/getFormDataAndLayout"))
                .content("[{\"formId\":\"" + formId + "\",\"dataId\":\"" + row + "\",\"customParam\":{}}]"));
    }

    @Test
    void aDetailRowDeletedFromAListLeavesTheRowsOtherValues() throws Exception {
        deleteFirstDetailRow(7951).andExpect(jsonPath("$.data.successNum").value(1));
        // One detail table is keyed by form_data_id, the other by form_data; d1 must be gone from
        // each.
        assertEquals(List.of("d2", "main"), values("form_data_detail", "form_data_id"));
        assertEquals(List.of("d2", "main"), values("formdata_detail", "form_data"));
        engineRead().andExpect(jsonPath("$.data.formData.dataDetails[*].content", containsInAnyOrder("main", "d2")));
        // delete_type still 0 on the main row shows a detail delete does not mark the whole row
        // deleted.
        assertEquals(0, jdbc.queryForObject("select delete_type from ebdf_data where form_data_id = ?", Integer.class, Long.valueOf(row)));
    }

    @Test
    void anEmployeeWithoutTheDeleteRightGetsTheRowBackAndNothingIsRemoved() throws Exception {
        // The refused answer names the main row's id in noRightIds, not the compound id sent.
        deleteFirstDetailRow(7952).andExpect(jsonPath("$.data.successNum").value(0)).andExpect(jsonPath("$.data.noRightIds").value(row));
        assertEquals(List.of("d1", "d2", "main"), values("formdata_detail", "form_data"));
        engineRead().andExpect(jsonPath("$.data.formData.dataDetails[*].content", containsInAnyOrder("main", "d1", "d2")));
    }
}

package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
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
 * The form permission jobs of the form service (006_ebuilder, PermissionController): a permission added to a form (who: org
 * type and id, what: right type) is listed back among the form's data permissions, changed and deleted; a permission that is
 * not there reads as nothing. The form is made as FormDesignJobsTest makes it (behind the licensed form-count check).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormPermissionJobsTest {

    private static final String TENANT = "fpj" + System.currentTimeMillis();

    private static final String RIGHTS = "/api/bs/ebuilder/form/permission/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A form as making it leaves one: its form in the form engine, its row in ebdf_obj. */
    private String form(String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, 7711, System.nanoTime(), name);
    }

    private String add(String objId, String orgType, String orgId, String rightType) throws Exception {
        return add(objId, "obj_data", orgType, orgId, rightType);
    }

    private String add(String objId, String codeType, String orgType, String orgId, String rightType) throws Exception {
        String answer = mvc.perform(as(post(RIGHTS + "addRight")).param("objId", objId).content("[{\"belong\":\"obj\",\"belongId\":\""
                        + objId + "\",\"orgType\":\"" + orgType + "\",\"orgId\":\"" + orgId + "\",\"codeType\":\"" + codeType + "\",\"rightType\":\""
                        + rightType + "\"}]"))
                .andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString();
        return JsonPath.read(answer, "$.data[0].id");
    }

    private MockHttpServletRequestBuilder dataRights(String objId) {
        return as(get(RIGHTS + "getRightList")).param("belongId", objId).param("objId", objId).param("type", "dataRight");
    }

    @Test
    void aPermissionAddedToAFormIsListed() throws Exception {
        String objId = form("Orders");
        String id = add(objId, "employee", "1", "1,2");
        mvc.perform(dataRights(objId))
                .andExpect(jsonPath("$.data.rightList.dataRightList[0].id").value(id))
                .andExpect(jsonPath("$.data.rightList.dataRightList[0].orgType").value("employee"))
                .andExpect(jsonPath("$.data.rightList.dataRightList[0].rightTypeName").value("查看、编辑"));
    }

    @Test
    void aPermissionIsChangedAndDeleted() throws Exception {
        String objId = form("Invoices");
        String id = add(objId, "employee", "1", "1,2");
        mvc.perform(as(post(RIGHTS + "updateRight")).content("{\"id\":\"" + id + "\",\"belong\":\"obj\",\"belongId\":\"" + objId
                        + "\",\"orgType\":\"department\",\"orgId\":\"5\",\"codeType\":\"obj_data\",\"rightType\":\"1\"}"))
                .andExpect(jsonPath("$.data.orgType").value("department"));
        mvc.perform(dataRights(objId))
                .andExpect(jsonPath("$.data.rightList.dataRightList[*].rightTypeName", hasItem("查看")))
                .andExpect(jsonPath("$.data.rightList.dataRightList[*].orgId", hasItem("5")));
        mvc.perform(as(post(RIGHTS + "deleteRight")).param("objId", objId).content("{\"rightIds\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data").value("1"));
        mvc.perform(dataRights(objId)).andExpect(jsonPath("$.data.rightList.dataRightList").isEmpty());
    }

    @Test
    void aPermissionThatIsNotThereReadsAsNothing() throws Exception {
        mvc.perform(as(get(RIGHTS + "getPermissionAndSyncList")).param("id", "12345"))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data").value(Matchers.nullValue()));
    }
    /** Row reads as the given employee of the HRM directory (the share check reads the employee's security level). */
    private MockHttpServletRequestBuilder asEmployee(MockHttpServletRequestBuilder request, String objId, long employeeId) {
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (?, ?, ?, ?, 10)",
                employeeId, TENANT, "e" + employeeId, "e" + employeeId);
        return request.param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", String.valueOf(employeeId))
                .contentType(MediaType.APPLICATION_JSON);
    }

    private MockHttpServletRequestBuilder detail(String objId, String dataId, long employeeId) {
        return asEmployee(post("/api/ebuilder/form/data/getDetail"), objId, employeeId)
                .content("{\"objId\":\"" + objId + "\",\"dataId\":\"" + dataId + "\",\"fromRecycle\":\"false\",\"type\":\"0\"}");
    }

    @Test
    void aRowIsReadByItsCreatorAndNotByAUserWithoutARight() throws Exception {
        String objId = form("Tickets");
        jdbc.update("update ebdf_obj set status = 0 where id = ?", Long.valueOf(objId));
        add(objId, "obj_data_creator", "creatorRelated", "0", "1,2");
        String answer = mvc.perform(asEmployee(post("/api/ebuilder/form/data/addData"), objId, 7731)
                        .content("{\"obj_id\":\"" + objId + "\",\"name\":\"ticket 1\",\"data_status\":\"1\"}"))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        String dataId = JsonPath.read(answer, "$.data.id");
        mvc.perform(detail(objId, dataId, 7731))
                .andExpect(jsonPath("$.data.hasRight").value(true))
                .andExpect(jsonPath("$.data.title").value("ticket 1"));
        mvc.perform(detail(objId, dataId, 7732))
                .andExpect(jsonPath("$.data.hasRight").value(false));
    }
}

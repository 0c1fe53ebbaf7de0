/*
 * Integration tests of form permissions, share rows, permission rebuilds and permission transfers,
 * driven through MockMvc, with JdbcTemplate used to seed and inspect tables. Forms come from
 * MadeForms.make under a per-run TENANT. Directory rows (employees, departments, roles) and data
 * or share rows are written straight to the database, and the effect is read back through
 * getRightList or through the hasRight flag of getDetail. The rebuild, physical-table and transfer
 * jobs finish in the background, so the tests poll them at most 50 times 200 ms, about 10 seconds.
 * The polls do not fail on their own when time runs out; the assertion that follows fails instead.
 */
package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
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
 * The form permission jobs of the form service (PermissionController): a permission added to a form (who: org
 * type and id, what: right type) is listed back among the form's data permissions, changed and deleted; a permission that is
 * not there reads as nothing; a role's rows of a physical form limited to those whose employee is of the user's department. The
 * form is made as FormDesignJobsTest makes it (behind the licensed form-count check).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormPermissionJobsTest {

    /**
     * The suffix makes a new tenant per run, so permission lists and counts filtered by tenant see
     * only this run's rows.
     */
    private static final String TENANT = "fpj" + System.currentTimeMillis();

    private static final String RIGHTS = "/api/bs/ebuilder/form/permission/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private FormDataAPIService formDataAPIService;

    @Autowired
    private EmployeeUtil employeeUtil;

    /**
     * Sends every request as user 1 of TENANT with a JSON body.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A form as making it leaves one: its form in the form engine, its row in ebdf_obj. */
    private String form(String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, 7711, System.nanoTime(), name);
    }

    private String add(String objId, String orgType, String orgId, String rightType) throws Exception {
        // Uses the obj_data code type, the one the dataRight list reads back.
        return add(objId, "obj_data", orgType, orgId, rightType);
    }

    private String add(String objId, String codeType, String orgType, String orgId, String rightType) throws Exception {
        // The body is a one-element array, and status true is asserted before the id of that first
        // element is returned.
        String answer = mvc.perform(as(post(RIGHTS + "addRight")).param("objId", objId).content("[{\"belong\":\"obj\",\"belongId\":\""
                        + objId + "\",\"orgType\":\"" + orgType + "\",\"orgId\":\"" + orgId + "\",\"codeType\":\"" + codeType + "\",\"rightType\":\""
                        + rightType + "\"}]"))
                .andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString();
        return JsonPath.read(answer, "$.data[0].id");
    }

    private MockHttpServletRequestBuilder dataRights(String objId) {
        // belongId and objId are both the form, and type dataRight selects the data permissions
        // answered under rightList.dataRightList.
        return as(get(RIGHTS + "getRightList")).param("belongId", objId).param("objId", objId).param("type", "dataRight");
    }

    @Test
    void aPermissionAddedToAFormIsListed() throws Exception {
        String objId = form("Orders");
        // rightType "1,2" grants two rights at once, and the listed name joins both right names.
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
        // The update moves the permission to department 5 with right 1 only, and the answer echoes
        // the new orgType.
        mvc.perform(as(post(RIGHTS + "updateRight")).content("{\"id\":\"" + id + "\",\"belong\":\"obj\",\"belongId\":\"" + objId
                        + "\",\"orgType\":\"department\",\"orgId\":\"5\",\"codeType\":\"obj_data\",\"rightType\":\"1\"}"))
                .andExpect(jsonPath("$.data.orgType").value("department"));
        mvc.perform(dataRights(objId))
                .andExpect(jsonPath("$.data.rightList.dataRightList[*].rightTypeName", hasItem("查看")))
                .andExpect(jsonPath("$.data.rightList.dataRightList[*].orgId", hasItem("5")));
        // rightIds takes the id as a string in the body, and the call answers "1".
        mvc.perform(as(post(RIGHTS + "deleteRight")).param("objId", objId).content("{\"rightIds\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.data").value("1"));
        mvc.perform(dataRights(objId)).andExpect(jsonPath("$.data.rightList.dataRightList").isEmpty());
    }

    @Test
    void aPermissionThatIsNotThereReadsAsNothing() throws Exception {
        // No permission 12345 was made in this tenant; the call still answers status true, with
        // null data rather than an error.
        mvc.perform(as(get(RIGHTS + "getPermissionAndSyncList")).param("id", "12345"))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data").value(Matchers.nullValue()));
    }
    /** Row reads as the given employee of the HRM directory (the share check reads the employee's security level). */
    private MockHttpServletRequestBuilder asEmployee(MockHttpServletRequestBuilder request, String objId, long employeeId) {
        // replace into lets repeated calls and reruns overwrite the employee row rather than fail
        // on a duplicate key. The row has a security level of 10 and no department.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (?, ?, ?, ?, 10)",
                employeeId, TENANT, "e" + employeeId, "e" + employeeId);
        // The employee id goes in x-user-id, so the endpoint acts as that employee; cid names the
        // form.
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
        // The creator code type with orgType creatorRelated and orgId 0 grants rights 1 and 2 to
        // whoever created a row, not to a fixed member.
        add(objId, "obj_data_creator", "creatorRelated", "0", "1,2");
        // Employee 7731 saves the row and so becomes its creator.
        String answer = mvc.perform(asEmployee(post("/api/ebuilder/form/data/addData"), objId, 7731)
                        .content("{\"obj_id\":\"" + objId + "\",\"name\":\"ticket 1\",\"data_status\":\"1\"}"))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        String dataId = JsonPath.read(answer, "$.data.id");
        mvc.perform(detail(objId, dataId, 7731))
                .andExpect(jsonPath("$.data.hasRight").value(true))
                .andExpect(jsonPath("$.data.title").value("ticket 1"));
        // Employee 7732 neither created the row nor holds a permission, so hasRight is false.
        mvc.perform(detail(objId, dataId, 7732))
                .andExpect(jsonPath("$.data.hasRight").value(false));
    }

    @Test
    void aRoleSeesThePhysicalFormsRowsWhoseEmployeeIsInTheUsersDepartmentOrSubCompanyAsItsRightIsEdited() throws Exception {
        String objId = form("Visits");
        // The engine form id is needed below to save the field values of each row.
        Long formId = jdbc.queryForObject("select form_id from ebdf_obj where id = ?", Long.class, Long.valueOf(objId));
        // Adds an Employee-type field to the form's list; its id later serves as the field the
        // permission's range limit checks.
        String field = JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\""
                + objId + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Visitor\",\"itemType\":\"Employee\",\"dataIndex\":\"-1\"}}"))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // employee 7751 (the user) and 7752 in department 7761, 7753 in 7762, both of sub-company 7771; a row (saved in process)
        // visited by 7752, one by 7753
        long[] rows = new long[2];
        // For i = 0, 1, 2 this writes employees 7751, 7752 and 7753; the first two are in
        // department 7761 and the third in 7762. Departments 7761 to 7763 all belong to
        // sub-company 7771. Rows are made only for i > 0: rows[0] names 7752 and rows[1] names
        // 7753.
        for (int i = 0; i < 3; i++) {
            jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level, department_id, sub_company_id)"
                    + " values (?, ?, 'e', 'e', 10, ?, 7771)", 7751 + i, TENANT, i < 2 ? 7761 : 7762);
            jdbc.update("replace into hrm_department (id, tenant_key, sub_company_id) values (?, ?, 7771)", 7761 + i, TENANT);
            if (i > 0) {
                FormDataDetailDto detail = new FormDataDetailDto();
                detail.setFieldId(Long.parseLong(field));
                detail.setContent(String.valueOf(7751 + i));
                FormDataDto formData = new FormDataDto();
                formData.setFormId(formId);
                formData.setDataDetails(Collections.singletonList(detail));
                rows[i - 1] = System.nanoTime();
                // The data id that saveFormData returns becomes form_data_id, which links the
                // ebdf_data row to its Visitor value.
                jdbc.update("insert into ebdf_data (id, obj_id, form_id, form_data_id, tenant_key, delete_type, creator, data_status, name)"
                        + " values (?, ?, ?, ?, ?, 0, 1, 1, 'r')", rows[i - 1], Long.valueOf(objId), formId,
                        formDataAPIService.saveFormData(formData, new SimpleEmployee(TENANT)).getDataId(), TENANT);
            }
        }
        String url = "/api/bs/ebuilder/form/physicaltable/";
        // The table name ends in the last five digits of nanoTime; for example 123456789 % 100000
        // gives 56789, so the name is uf_visits56789.
        mvc.perform(as(get(url + "convertToPhysicalTable")).param("objId", objId).param("tableName", "uf_visits" + System.nanoTime() % 100000));
        String progress = "";
        // Polls until the progress answer contains "100" in quotes, trying at most 50 times.
        for (int i = 0; i < 50 && !progress.contains("\"100\""); i++) {
            Thread.sleep(200);
            progress = mvc.perform(as(get(url + "getConvertToPhysicalTableProgress")).param("objId", objId)).andReturn().getResponse().getContentAsString();
        }
        long role = System.nanoTime();
        // A new role whose only member is 7751, the user whose reads are checked below.
        jdbc.update("insert into hrm_role (id, tenant_key, name) values (?, ?, 'visits')", role, TENANT);
        jdbc.update("insert into hrm_role_member (role_id, employee_id, tenant_key) values (?, 7751, ?)", role, TENANT);
        // The shared body text ends on an open quote for rangeLimitUserType, so each use appends
        // the limit and a closing quote, as in right + "department\"}".
        String right = "\"belong\":\"obj\",\"belongId\":\"" + objId + "\",\"orgType\":\"role\",\"orgId\":\"" + role
                + "\",\"codeType\":\"obj_data_admin\",\"rightType\":\"1\",\"openRangeLimit\":1,\"rangeLimitType\":\"employee\","
                + "\"rangeLimitFieldId\":\"" + field + "\",\"rangeLimitUserType\":\"";
        mvc.perform(as(post(RIGHTS + "addRight")).param("objId", objId).content("[{" + right + "department\"}]"))
                .andExpect(jsonPath("$.status").value(true));
        // The form has only this one permission, so queryForObject finds exactly one row; it would
        // throw if there were none or more than one.
        String id = jdbc.queryForObject("select id from ebdf_permission where belong_id = ?", String.class, Long.valueOf(objId));
        // the user (not the helper detail(), whose directory row has no department) opens the row of department 7761, not the
        // other; the permission edited to the sub-company, both rows; edited back to the department, the first again
        for (String limit : new String[] {"department", "company", "department"}) {
            // Each edit rewrites the same permission with a new rangeLimitUserType before both
            // rows are read again.
            mvc.perform(as(post(RIGHTS + "updateRight")).content("{\"id\":\"" + id + "\"," + right + limit + "\"}"))
                    .andExpect(jsonPath("$.status").value(true));
            for (int i = 0; i < 2; i++) {
                // Read as 7751. With department, rows[0] (7752, also in 7761) is allowed and
                // rows[1] (7753, in 7762) is not. With company, both are allowed, since all three
                // employees share sub-company 7771.
                mvc.perform(post("/api/ebuilder/form/data/getDetail").param("cid", objId).header("x-tenant-key", TENANT).header("x-user-id", "7751")
                                .contentType(MediaType.APPLICATION_JSON).content("{\"objId\":\"" + objId + "\",\"dataId\":\"" + rows[i]
                                        + "\",\"fromRecycle\":\"false\",\"type\":\"0\"}"))
                        .andExpect(jsonPath("$.data.hasRight").value(i == 0 || limit.equals("company")));
            }
        }
    }
    /** Rebuilds the form's permissions and waits until its log counts the given number of finished rebuilds; answers the log. */
    private String rebuild(String objId, int finished) throws Exception {
        // type all asks for a full rebuild of the form's permissions; the answer echoes objId as a
        // number.
        mvc.perform(as(post(RIGHTS + "resetRight")).content("{\"objId\":\"" + objId + "\",\"type\":\"all\",\"rebulidFlag\":\"1\"}"))
                .andExpect(jsonPath("$.data.objId").value(Long.valueOf(objId)));
        String logs = "{\"belongId\":\"" + objId + "\",\"current\":1,\"pageSize\":10}";
        String answer = "";
        // split with limit -1 gives the count of finished markers plus one: an empty answer gives
        // 1, and one marker gives 2. With finished 1, the loop stops once a single rebuild is
        // logged.
        for (int i = 0; i < 50 && answer.split("重构完成", -1).length <= finished; i++) {
            Thread.sleep(200);
            // The body is decoded explicitly as UTF-8 so that the non-ASCII status text can be
            // matched.
            answer = mvc.perform(as(post(RIGHTS + "getResetLogList")).content(logs)).andReturn().getResponse()
                    .getContentAsString(StandardCharsets.UTF_8);
        }
        return answer;
    }

    private long row(String objId) {
        // A bare data row with no form_id, which gives the rebuild a row to share.
        long id = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, name, creator, data_status, tenant_key, delete_type) values (?, ?, 'r', 1, 1, ?, 0)",
                id, Long.valueOf(objId), TENANT);
        return id;
    }

    @Test
    void aRebuildOfAFormsPermissionsIsLogged() throws Exception {
        String objId = form("Rebuilt");
        // A permission for employee 7732, so the rebuild has a share to write for the row.
        add(objId, "employee", "7732", "1");
        row(objId);
        String logs = "{\"belongId\":\"" + objId + "\",\"current\":1,\"pageSize\":10}";
        String answer = rebuild(objId, 1);
        assertEquals("重构完成", JsonPath.read(answer, "$.data.resetLogList[0].resetStatusMsg"));
        // Setting status 3 on the logged rebuild changes its listed message to the interrupted
        // one.
        mvc.perform(as(get(RIGHTS + "updateResetStatusByIds")).param("ids", (String) JsonPath.read(answer, "$.data.resetLogList[0].id"))
                .param("resetStatus", "3")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(post(RIGHTS + "getResetLogList")).content(logs))
                .andExpect(jsonPath("$.data.resetLogList[0].resetStatusMsg").value("重构中断"));
    }

    @Test
    void anotherTenantsRebuildLogKeepsItsStatus() throws Exception {
        long id = System.nanoTime();
        // The log belongs to tenant TENANT + "x", with reset_status 1.
        jdbc.update("insert into ebdf_reset_log (id, tenant_key, reset_key, request_status, reset_status, delete_type)"
                + " values (?, ?, 'k', 1, 1, 0)", id, TENANT + "x");
        // The update is sent as TENANT, so it leaves the other tenant's log at 1, as the next line
        // checks.
        mvc.perform(as(get(RIGHTS + "updateResetStatusByIds")).param("ids", String.valueOf(id)).param("resetStatus", "3"));
        assertEquals(1, jdbc.queryForObject("select reset_status from ebdf_reset_log where id = ?", Integer.class, id));
    }

    @Test
    void aSecondRebuildReplacesTheSharesOfTheFirst() throws Exception {
        String objId = form("Rebuilt twice");
        add(objId, "employee", "7732", "1");
        long row = row(objId);
        rebuild(objId, 1);
        // The second call waits for two finished rebuilds; afterwards the row still has one share
        // for 7732, not two.
        rebuild(objId, 2);
        assertEquals(1, jdbc.queryForObject("select count(*) from permission_share where source_id = ? and target_id = 7732",
                Integer.class, row));
    }

    @Test
    void aThirdPartyPermissionIsSwitchedOff() throws Exception {
        String objId = form("Shared");
        // The third-party path takes the form as cid, and a permission added through it starts
        // with opened 1.
        String answer = mvc.perform(as(post("/api/ebuilder/form/fs/permission/addRight")).param("cid", objId).content("[{\"belong\":\"obj\","
                + "\"belongId\":\"" + objId + "\",\"orgType\":\"employee\",\"orgId\":\"7732\",\"codeType\":\"obj_data\",\"rightType\":\"1\"}]"))
                .andExpect(jsonPath("$.data[0].opened").value(1)).andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(answer, "$.data[0].id");
        // The same permission is sent again with opened 0 to switch it off.
        mvc.perform(as(post("/api/ebuilder/form/fs/permission/updateRight")).param("cid", objId).content("{\"id\":\"" + id
                        + "\",\"belong\":\"obj\",\"belongId\":\"" + objId + "\",\"orgType\":\"employee\",\"orgId\":\"7732\","
                        + "\"codeType\":\"obj_data\",\"rightType\":\"1\",\"opened\":0}"))
                .andExpect(jsonPath("$.status").value(true));
        // Here belong_id holds the permission id, not the form id.
        assertEquals(0, jdbc.queryForObject("select opened from ebdf_tpa_form_permission where belong_id = ? and tenant_key = ?",
                Integer.class, Long.valueOf(id), TENANT));
        // The deep filter finds the permission anywhere under rightList; contains(0) needs exactly
        // one match, with opened 0.
        mvc.perform(as(get("/api/ebuilder/form/fs/permission/getRightList")).param("cid", objId).param("belongId", objId)
                        .param("type", "obj").param("objId", objId))
                .andExpect(jsonPath("$.data.rightList..[?(@.id == '" + id + "')].opened").value(Matchers.contains(0)));
    }

    @Test
    void aBatchAuthorizationGivesFormAndButtonPermissions() throws Exception {
        String objId = form("Batch");
        // Two employees, 7732 and 7733, get data_read on the form and on a button that has the
        // form's id.
        mvc.perform(as(post(RIGHTS + "batch/batchAuthorization")).content("{\"appId\":\"7711\",\"permission\":{\"tempType\":"
                        + "\"form_common_temp\",\"selectedType\":\"user\",\"dataid\":\"7732,7733\",\"related\":0,\"rightTypeObject\":"
                        + "{\"share\":[\"data_read\"]},\"targetList\":[{\"id\":\"" + objId + "\",\"type\":\"Form\"},"
                        + "{\"id\":\"" + objId + "\",\"type\":\"FormButton\"}]}}"))
                .andExpect(jsonPath("$.data.orgType").value("employee"));
        // One obj_data_admin permission per selected employee, so two in all.
        assertEquals(2, jdbc.queryForObject("select count(*) from ebdf_permission where belong_id = ? and tenant_key = ?"
                + " and code_type = 'obj_data_admin' and org_id in (7732, 7733)", Integer.class, Long.valueOf(objId), TENANT));
        // The button permissions land under button id objId, again one for each employee.
        assertEquals(2, jdbc.queryForObject("select count(*) from ebdf_button_permission where button_id = ? and tenant_key = ?",
                Integer.class, Long.valueOf(objId), TENANT));
        mvc.perform(dataRights(objId)).andExpect(jsonPath("$.data.rightList.dataRightList[*].rightTypeName", hasItem("查看")));
    }

    @Test
    void theRowsSharedWithAMemberAreChosenAndCopiedToAnother() throws Exception {
        // A new app id keeps selectTransferObject to forms of this app only.
        long appId = System.nanoTime();
        String objId = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Shared rows");
        // Two rows, each shared with employee 7732 with right 1.
        for (long row : new long[] {row(objId), row(objId)}) {
            jdbc.update("insert into ebdf_share_data (id, obj_id, data_id, org_type, org_id, right_type, tenant_key, delete_type)"
                    + " values (?, ?, ?, 'employee', 7732, '1', ?, 0)", System.nanoTime(), Long.valueOf(objId), row, TENANT);
        }
        String transfer = RIGHTS + "transfer/";
        String member = "{\"appId\":\"" + appId + "\",\"id\":\"7732\",\"objectType\":\"user\",\"pageType\":\"form\",\"targetId\":\"7733\"}";
        mvc.perform(as(post(transfer + "selectTransferObject")).content(member))
                .andExpect(jsonPath("$.data.datePermission.objectList[0].objId").value(objId));
        // Copies 7732's shares to 7733 and waits until 7733 holds both.
        transferShares(appId, objId, "copy", member, 7733, 2);
        assertEquals(2, jdbc.queryForObject("select count(*) from ebdf_share_data where obj_id = ? and org_id = 7733 and delete_type = 0",
                Integer.class, Long.valueOf(objId)));
    }

    /** The form's shares of a member moved ("transfer") or copied to the member's target, then waited for: the target holds rows of them. */
    private void transferShares(long appId, String objId, String operateType, String member, long target, int rows) throws Exception {
        // Only this form's data permissions are moved; the function permissions list is empty.
        mvc.perform(as(post(RIGHTS + "transfer/permissionTransfer")).content("{\"appId\":\"" + appId + "\",\"operateType\":\"" + operateType
                        + "\",\"transferObject\":" + member + ",\"transferObjects\":{\"datePermission\":{\"checkType\":\"obj\",\"objectList\":"
                        + "[{\"objId\":\"" + objId + "\"}]},\"funPermission\":[]}}"))
                .andExpect(jsonPath("$.status").value(true));
        String held = "select count(*) from ebdf_share_data where obj_id = ? and org_id = ? and delete_type = 0";
        // Waits at most about 10 seconds for the target to hold the expected number of live share
        // rows; the caller's check fails if it never does.
        for (int i = 0; i < 50 && jdbc.queryForObject(held, Integer.class, Long.valueOf(objId), target) < rows; i++) {
            Thread.sleep(200);
        }
    }

    /** An employee's position and company, which a permission on the creator's position or company targets. */
    @Test
    void anEmployeesPositionAndCompanyAreTheirOwnIds() {
        // A nanosecond id gives the test an employee no other test writes.
        long employee = System.nanoTime();
        jdbc.update("insert into hrm_employee (id, tenant_key, name, department_id, sub_company_id, position_id) values (?, ?, 'Ann', 7741, 7742, 7743)",
                employee, TENANT);
        // The position comes from position_id (7743) and the company from sub_company_id (7742).
        assertEquals(7743L, employeeUtil.getPositionIdByEmployeeId(TENANT, employee));
        assertEquals(7742L, employeeUtil.getCompanyIdByEmployeeId(TENANT, employee));
    }

    @Test
    void aWorkflowsPermissionTransferWithoutTheWorkflowServerIsLoggedAsFailed() throws Exception {
        long appId = System.nanoTime();
        String member = "{\"appId\":\"" + appId + "\",\"id\":\"7732\",\"objectType\":\"user\",\"pageType\":\"workflow\",\"targetId\":\"7733\"}";
        mvc.perform(as(post(RIGHTS + "transfer/permissionTransfer")).content("{\"appId\":\"" + appId + "\",\"operateType\":\"copy\","
                + "\"transferObject\":" + member + ",\"transferObjects\":{\"funPermission\":[{\"id\":\"5001\",\"name\":\"Flow A\"}]}}"));
        // coalesce turns "no detail row yet" into 3, so the loop waits while the value is 3 and
        // the final check expects the failed status 2.
        String status = "select coalesce(max(d.operate_status), 3) from ebdf_right_transfer_log_detail d"
                + " join ebdf_right_transfer_log l on l.id = d.log_id where l.app_id = ? and d.object_id = 5001";
        for (int i = 0; i < 50 && jdbc.queryForObject(status, Integer.class, appId) == 3; i++) {
            Thread.sleep(200);
        }
        assertEquals(2, jdbc.queryForObject(status, Integer.class, appId));
    }

    @Test
    void aShareMovedToAMemberIsSeenByHimNoLongerByTheFirstAndACopyWithItsTimeLimitByTheThird() throws Exception {
        long appId = System.nanoTime();
        String objId = MadeForms.make(formUtil, jdbc, TENANT, appId, System.nanoTime(), "Moved share");
        String dataId = String.valueOf(row(objId));
        // The share runs out one day from now, so the copied share can be checked for keeping
        // end_time.
        jdbc.update("insert into ebdf_share_data (id, obj_id, data_id, org_type, org_id, share_org_id, relation, org_virtual_type, right_type,"
                + " tenant_key, delete_type, end_time) values (?, ?, ?, 'employee', 7742, 7742, 0, null, '1', ?, 0, now() + interval 1 day)", System.nanoTime(),
                Long.valueOf(objId), Long.valueOf(dataId), TENANT);
        // First 7742's share is moved to 7743, then 7743's is copied to 7744, and each step waits
        // for its target to hold one row.
        for (String[] step : new String[][] {{"transfer", "7742", "7743"}, {"copy", "7743", "7744"}}) {
            String member = "{\"appId\":\"" + appId + "\",\"id\":\"" + step[1] + "\",\"objectType\":\"user\",\"pageType\":\"form\","
                    + "\"targetId\":\"" + step[2] + "\"}";
            transferShares(appId, objId, step[0], member, Long.parseLong(step[2]), 1);
        }
        // After the move, 7742 no longer sees the row, while 7743 and 7744 do.
        for (long employee = 7742; employee <= 7744; employee++) {
            mvc.perform(detail(objId, dataId, employee)).andExpect(jsonPath("$.data.hasRight").value(employee != 7742));
        }
        // the copy keeps the share's time limit
        assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_share_data where obj_id = ? and org_id = 7744 and end_time is not null",
                Integer.class, Long.valueOf(objId)));
    }

    @Test
    void aShareOverAVirtualDimensionIsSeenByItsMember() throws Exception {
        String objId = form("Virtual share");
        String dataId = String.valueOf(row(objId));
        // org_virtual_type 2 marks the share as held over a virtual dimension; the member is still
        // 7745.
        jdbc.update("insert into ebdf_share_data (id, obj_id, data_id, org_type, org_id, share_org_id, relation, org_virtual_type, right_type,"
                + " tenant_key, delete_type) values (?, ?, ?, 'employee', 7745, 7745, 0, 2, '1', ?, 0)", System.nanoTime(),
                Long.valueOf(objId), Long.valueOf(dataId), TENANT);
        mvc.perform(detail(objId, dataId, 7745)).andExpect(jsonPath("$.data.hasRight").value(true));
    }

    @Test
    void theRightBaseOfAFormListsItsOrgFieldsAndLayouts() throws Exception {
        String objId = form("Base");
        // Reached through the path that takes cid; the answer lists the form's employee fields and
        // a first read layout whose content is the default layout's name.
        mvc.perform(as(get("/api/ebuilder/form/permission/getRightBase")).param("cid", objId).param("belongId", objId))
                .andExpect(jsonPath("$.data.orgFields.field_employee").isArray())
                .andExpect(jsonPath("$.data.layoutInfo.readLayout[0].content").value("默认布局"));
    }
}

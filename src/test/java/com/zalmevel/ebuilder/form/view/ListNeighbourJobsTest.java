/*
 * Exercises the service beans around a form's default list (statistics, grouping, permissions,
 * ordering, search config, virtual-form join fields and field options) by posting JSON to the
 * engine route under a run-specific tenant. Each test makes its own form with form, adds fields
 * with field and gets a list from ObjServiceImpl.createDefaultList. It then saves through call and
 * checks the answers with JsonPath. The five-argument call sends a chosen user id, so one test can
 * ask as someone other than user 1. Failures that MockMvc rethrows are caught with assertThrows
 * and matched on their cause's message.
 */
package com.zalmevel.ebuilder.form.view;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.service.impl.obj.ObjServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The page designer's calls on a form's default list to the list's neighbour beans, through the form engine's stand-in
 * route (POST /api/ebuilder/form/engine/{bean}/{method}?cid=): statistics (ebuilderform_EbCommonListStatisticsServiceImpl),
 * the group setting (_EbCommonListGroupServiceImpl), permissions (_EbCommonListPermissionServiceImpl), the order
 * (_EbCommonListOrderServiceImpl), the search conditions (_EbCommonListSearchConfigServiceImpl) and a virtual form's join
 * fields (_EbCommonListVirtualFormServiceImpl). Forms are made behind the licensed form count (MadeForms), with the default
 * list that making a form gives them (ObjServiceImpl.createDefaultList).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ListNeighbourJobsTest {

    /**
     * The remainder keeps the clock's last seven digits; for example, 123456789 ms gives
     * "lnj3456789". The key is thus at most ten characters long.
     */
    private static final String TENANT = "lnj" + System.currentTimeMillis() % 10000000;

    private static final String STATISTICS = "ebuilderform_EbCommonListStatisticsServiceImpl";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ObjServiceImpl objService;

    /**
     * The same route as the four-argument form, with the x-user-id header taken from userId.
     */
    private ResultActions call(String objId, String bean, String method, String args, String userId) throws Exception {
        return mvc.perform(post("/api/ebuilder/form/engine/" + bean + "/" + method).param("cid", objId)
                .header("x-tenant-key", TENANT).header("x-user-id", userId).contentType(MediaType.APPLICATION_JSON).content(args));
    }

    /**
     * Calls as user 1, which the permission tests rely on.
     */
    private ResultActions call(String objId, String bean, String method, String args) throws Exception {
        return call(objId, bean, method, args, "1");
    }

    private String formId(String objId) {
        return jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.parseLong(objId));
    }

    /** A field added through the form designer (saveFormFieldNew): its id. */
    private String field(String objId, String title, String componentKey, String more) throws Exception {
        // more is spliced just before the closing brace, so it must start with a comma and be
        // escaped the same way as the rest; "" adds nothing.
        String json = "{\\\"formId\\\":" + formId(objId) + ",\\\"title\\\":\\\"" + title + "\\\",\\\"componentKey\\\":\\\"" + componentKey
                + "\\\"" + more + "}";
        // The status must be true, and the field id is expected to come back as a JSON string.
        return JsonPath.read(call(objId, "ebuilderform_FormFieldManageService", "saveFormFieldNew", "[\"" + json + "\",false,{\"isNew\":\"true\"}]")
                .andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString(), "$.data.formField.id");
    }

    /** A made form: its object id. */
    private String form(String name) {
        // A fresh nanoTime value is the form's id, and the form is made under TENANT.
        return MadeForms.make(formUtil, jdbc, TENANT, 7768, System.nanoTime(), name);
    }

    /** The form's default list, as making the form gives it: its id. */
    private String defaultList(String objId) {
        // The list is made for user 1 of TENANT under the name "All", with
        // TPSearchDto.systemConfig passed as it stands. The answer is the new list's id.
        SimpleEmployee user = new SimpleEmployee(1L);
        user.setTenantKey(TENANT);
        return String.valueOf(objService.createDefaultList(Long.parseLong(objId), "All", user, TPSearchDto.systemConfig).getId());
    }

    private void saveStatistic(String objId, String list, String name, String type, String fieldId) throws Exception {
        // Here listId and fieldId go in quoted, and formType is "self". The answer's data must be
        // true.
        call(objId, STATISTICS, "saveOrUpdateStatistics", "[{\"listId\":\"" + list + "\",\"statisticsName\":\"" + name
                + "\",\"formType\":\"self\",\"statisticsType\":\"" + type + "\",\"fieldId\":\"" + fieldId + "\"}]").andExpect(jsonPath("$.data").value(true));
    }

    /**
     * The list id goes in unquoted and the second argument is null. The raw body is returned for
     * JsonPath reads.
     */
    private String statistics(String objId, String list) throws Exception {
        return call(objId, STATISTICS, "getStatisticsList", "[" + list + ",null]").andReturn().getResponse().getContentAsString();
    }

    @Test
    void aStatisticSavedOnTheDefaultListIsReorderedAndDeleted() throws Exception {
        String objId = form("Parcels");
        String weight = field(objId, "Weight", "NumberComponent", "");
        String list = defaultList(objId);
        // contains requires exactly one option, so Weight must be the only field offered.
        call(objId, STATISTICS, "getOptionsForAdd", "[\"" + objId + "\",false]")
                .andExpect(jsonPath("$.data.fieldOptions[*].fieldId", contains(weight)));
        saveStatistic(objId, list, "Total", "sum", weight);
        saveStatistic(objId, list, "Heaviest", "max", weight);
        String saved = statistics(objId, list);
        assertEquals(List.of("Total", "Heaviest"), JsonPath.read(saved, "$.data.statisticsList[*].statisticsName"));
        // The ids are read as strings, in list order: [0] is Total and [1] is Heaviest.
        List<String> ids = JsonPath.read(saved, "$.data.statisticsList[*].id");
        // The second statistic's id goes first and the first's second. The readback expects the
        // two swapped.
        call(objId, STATISTICS, "updateOrder", "[" + ids.get(1) + "," + ids.get(0) + "]").andExpect(jsonPath("$.data").value(true));
        assertEquals(List.of("Heaviest", "Total"), JsonPath.read(statistics(objId, list), "$.data.statisticsList[*].statisticsName"));
        // Deleting ids[0] removes Total and leaves Heaviest.
        call(objId, STATISTICS, "deleteStatistics", "[" + ids.get(0) + "]").andExpect(jsonPath("$.data").value(true));
        assertEquals(List.of("Heaviest"), JsonPath.read(statistics(objId, list), "$.data.statisticsList[*].statisticsName"));
    }

    @Test
    void aStatisticsSwitchPositionAndManualLoadAreKept() throws Exception {
        String objId = form("Scales");
        String weight = field(objId, "Weight", "NumberComponent", "");
        String list = defaultList(objId);
        saveStatistic(objId, list, "Average", "avg", weight);
        String id = JsonPath.read(statistics(objId, list), "$.data.statisticsList[0].id");
        // No expectation is set on the answer; the disabled flag is checked in the readback.
        call(objId, STATISTICS, "updateStatus", "[{\"id\":\"" + id + "\",\"listId\":\"" + list + "\",\"statisticsEnable\":\"0\"}]");
        call(objId, STATISTICS, "updateStatisticsPosition", "[" + list + ",\"topRight\"]").andExpect(jsonPath("$.data").value(true));
        call(objId, STATISTICS, "updateStatisticsManualLoad", "[" + list + ",true]").andExpect(jsonPath("$.data").value(true));
        String answer = statistics(objId, list);
        assertEquals("topRight", JsonPath.read(answer, "$.data.statisticsPosition"));
        assertEquals(true, JsonPath.read(answer, "$.data.statisticsManualLoad"));
        assertEquals("0", JsonPath.read(answer, "$.data.statisticsList[0].statisticsEnable"));
    }

    @Test
    void aReorderWithAStatisticNotOfTheListsIsRefused() throws Exception {
        String objId = form("Crates");
        String weight = field(objId, "Weight", "NumberComponent", "");
        String list = defaultList(objId);
        saveStatistic(objId, list, "Total", "sum", weight);
        String id = JsonPath.read(statistics(objId, list), "$.data.statisticsList[0].id");
        // MockMvc rethrows the exception that the handler left unhandled, wrapped, so the
        // service's own message is on the cause. The pair holds this list's statistic and the id
        // 1.
        Exception refused = assertThrows(Exception.class, () -> call(objId, STATISTICS, "updateOrder", "[" + id + ",1]"));
        // The refusal's message is matched exactly.
        assertEquals("排序失败，获取源配置和目标配置失败！", refused.getCause().getMessage());
    }

    /** A select field with the options Open and Closed: its id. */
    private String statusField(String objId) throws Exception {
        // The option JSON starts with a comma and is escaped twice, as field requires. Open gets
        // valueKey 1 and Closed gets 2.
        return field(objId, "Status", "Select", ",\\\"options\\\":[{\\\"name\\\":\\\"Open\\\",\\\"valueKey\\\":\\\"1\\\"},"
                + "{\\\"name\\\":\\\"Closed\\\",\\\"valueKey\\\":\\\"2\\\"}]");
    }

    private String option(String field, String name) {
        // queryForObject throws when no option, or more than one, has that field and name.
        return jdbc.queryForObject("select cast(id as char) from form_field_option where field_id = ? and name = ?", String.class,
                Long.parseLong(field), name);
    }

    @Test
    void aGroupSettingIsSavedAndItsOptionsReadBackInItsOrder() throws Exception {
        String objId = form("Tickets");
        String status = statusField(objId);
        String list = defaultList(objId);
        String bean = "ebuilderform_EbCommonListGroupServiceImpl";
        // The same read arguments serve before and after the save: the list, the field, "table",
        // true and null.
        String read = "[" + list + "," + status + ",\"table\",true,null]";
        // before a setting: all options and the checked "all"
        call(objId, bean, "getGroupOptionsInfo", read).andExpect(jsonPath("$.data[*].optionName", contains("全部", "Open", "Closed")))
                .andExpect(jsonPath("$.data[0].defaultChecked").value(true));
        // The options go in the order Closed then Open, the reverse of their creation order. The
        // readback can only pass if the saved order is kept.
        call(objId, bean, "saveOrUpdateListGroup", "[0," + status + ",\"table\"," + list + ",[{\"optionId\":" + option(status, "Closed")
                + "},{\"optionId\":" + option(status, "Open") + "}]]").andExpect(jsonPath("$.status").value(true));
        // After the save only the saved options are listed, in saved order, with showOrder 1 and
        // 2.
        call(objId, bean, "getGroupOptionsInfo", read).andExpect(jsonPath("$.data[*].optionName", contains("Closed", "Open")))
                .andExpect(jsonPath("$.data[*].showOrder", contains(1, 2)));
        // The save also records the status field as the list's group_field.
        assertEquals(Long.parseLong(status), jdbc.queryForObject("select group_field from ebdf_list where id = ?", Long.class,
                Long.parseLong(list)));
    }

    @Test
    void aDeletedOptionLeavesTheGroupOptions() throws Exception {
        String objId = form("Issues");
        String status = statusField(objId);
        String list = defaultList(objId);
        String bean = "ebuilderform_EbCommonListGroupServiceImpl";
        call(objId, bean, "saveOrUpdateListGroup", "[0," + status + ",\"table\"," + list + ",[{\"optionId\":" + option(status, "Open")
                + "},{\"optionId\":" + option(status, "Closed") + "}]]");
        // The Closed option is soft-deleted straight in the table, without going through the group
        // service.
        jdbc.update("update form_field_option set delete_type = 1 where id = ?", Long.parseLong(option(status, "Closed")));
        call(objId, bean, "getGroupOptionsInfo", "[" + list + "," + status + ",\"table\",true,null]")
                .andExpect(jsonPath("$.data[*].optionName", contains("Open")));
    }

    private static final String PERMISSION = "ebuilderform_EbCommonListPermissionServiceImpl";

    @Test
    void aListPermissionIsSavedAndReadBackInPlaceOfTheOnesLeftOut() throws Exception {
        String objId = form("Invoices");
        String list = defaultList(objId);
        // Employee 1 is the user that call sends, and naming them Ann lets the readback resolve a
        // name. replace into overwrites any earlier row with that id.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (1, ?, 'Ann', 'Ann', 10)", TENANT);
        // Before any save, the list answers a single "all" permission.
        call(objId, PERMISSION, "getListPermissions", "[" + list + "]").andExpect(jsonPath("$.data[*].selectedType", contains("all")));
        // The answer lists the saved rules, and the earlier "all" rule is gone from it.
        call(objId, PERMISSION, "saveListPermissions", "[{\"listId\":" + list + ",\"listPermissions\":[{\"selectedType\":\"user\","
                + "\"dataid\":\"1\",\"relation\":\"0\",\"containExtra\":\"0\"}]}]")
                .andExpect(jsonPath("$.data[*].selectedType", contains("user")));
        call(objId, PERMISSION, "getListPermissions", "[" + list + "]").andExpect(jsonPath("$.data[*].dataid", contains("1")))
                .andExpect(jsonPath("$.data[0].name").value("Ann"));
    }

    @Test
    void anEditOfASavedListPermissionIsKept() throws Exception {
        String objId = form("Receipts");
        String list = defaultList(objId);
        // The rule prefix stops at the relation key, so each save appends its own relation value.
        String rule = "{\"selectedType\":\"user\",\"dataid\":\"1\",\"containExtra\":\"0\",\"relation\":";
        String answer = call(objId, PERMISSION, "saveListPermissions", "[{\"listId\":" + list + ",\"listPermissions\":[" + rule + "\"0\"}]}]")
                .andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(answer, "$.data[0].id");
        // The replace puts the saved id at the front of the rule, so the second save edits that
        // rule. Its answer must still hold only that id.
        call(objId, PERMISSION, "saveListPermissions", "[{\"listId\":" + list + ",\"listPermissions\":[" + rule.replace("{", "{\"id\":\""
                + id + "\",") + "\"1\"}]}]").andExpect(jsonPath("$.data[*].id", contains(id)));
        call(objId, PERMISSION, "getListPermissions", "[" + list + "]").andExpect(jsonPath("$.data[*].relation", contains("1")));
    }

    @Test
    void aNewRoleRuleKeepsItsLevels() throws Exception {
        String objId = form("Refunds");
        String list = defaultList(objId);
        // A role rule with roleLevel "1" and jobLevel "2"; the answer is not checked.
        call(objId, PERMISSION, "saveListPermissions", "[{\"listId\":" + list + ",\"listPermissions\":[{\"selectedType\":\"role\","
                + "\"dataid\":\"5\",\"relation\":\"0\",\"containExtra\":\"0\",\"roleLevel\":\"1\",\"jobLevel\":\"2\"}]}]");
        call(objId, PERMISSION, "getListPermissions", "[" + list + "]").andExpect(jsonPath("$.data[*].roleLevel", contains("1")))
                .andExpect(jsonPath("$.data[*].jobLevel", contains("2")));
    }

    @Test
    void onlyTheEmployeeAListIsGivenToMayViewIt() throws Exception {
        String objId = form("Payslips");
        String list = defaultList(objId);
        call(objId, PERMISSION, "saveListPermissions", "[{\"listId\":" + list + ",\"listPermissions\":[{\"selectedType\":\"user\","
                + "\"dataid\":\"1\",\"relation\":\"0\",\"containExtra\":\"0\"}]}]");
        // The first call asks as user 1, whom the rule names. The second asks as another user id,
        // which the rule does not name.
        call(objId, PERMISSION, "checkListRight", "[" + list + "]").andExpect(jsonPath("$.data").value(true));
        call(objId, PERMISSION, "checkListRight", "[" + list + "]", "7769").andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void aSavedOrderIsNamedInItsLogDetails() throws Exception {
        String objId = form("Orders");
        String weight = field(objId, "Weight", "NumberComponent", "");
        String list = defaultList(objId);
        String bean = "ebuilderform_EbCommonListOrderServiceImpl";
        // Arguments: the order array (Weight ascending), then the list id.
        call(objId, bean, "save", "[[{\"fieldId\":" + weight + ",\"fieldName\":\"Weight\",\"orderType\":\"asc\"}]," + list + "]")
                .andExpect(jsonPath("$.status").value(true));
        // The answer is keyed by a label, and its value joins the field name with a direction
        // label.
        call(objId, bean, "getListOrders", "[" + list + "]").andExpect(jsonPath("$.data['排序字段']").value("Weight:升序"));
    }

    @Test
    void theMobileSearchConditionsOfTheDefaultListAnswer() throws Exception {
        String objId = form("Routes");
        String list = defaultList(objId);
        // The arguments are the list, "1" and "0". The first group in the answer must be
        // commonGroup.
        call(objId, "ebuilderform_EbCommonListSearchConfigServiceImpl", "getListSearchCriteriasUs", "[" + list + ",\"1\",\"0\"]")
                .andExpect(jsonPath("$.data.groups[0].id").value("commonGroup"));
    }

    @Test
    void aVirtualFormJoinsOnTheSingleValueMainFieldsOfItsTwoForms() throws Exception {
        String first = form("Drivers");
        String second = form("Trucks");
        String weight = field(first, "Weight", "NumberComponent", "");
        String plate = field(second, "Plate", "Text", "");
        // The arguments are the two object ids and "joinField". Each form's first join field must
        // be the field it was given. The second form's fields must also include the field with id
        // "102".
        call(first, "ebuilderform_EbCommonListVirtualFormServiceImpl", "getVirtualFormMainFieldsByObjId",
                "[" + first + "," + second + ",\"joinField\"]")
                .andExpect(jsonPath("$.data.obj1[0].fieldId").value(weight))
                .andExpect(jsonPath("$.data.obj2[0].fieldId").value(plate))
                .andExpect(jsonPath("$.data.obj2[*].fieldId", hasItem("102")));
    }

    @Test
    void aListsFieldOptionsAreItsFormsTextFields() throws Exception {
        String objId = form("Boats");
        String hull = field(objId, "Hull", "Text", "");
        String length = field(objId, "Length", "NumberComponent", "");
        String list = defaultList(objId);
        String bean = "ebuilderform_EbCommonListServiceImpl";
        String answer = call(objId, bean, "getFieldOptions", "[" + list + "]").andReturn().getResponse().getContentAsString();
        // Only the Text field Hull is offered; the number field Length is not.
        assertEquals(List.of(hull), JsonPath.read(answer, "$.data[*].id"));
        assertEquals(List.of("Hull"), JsonPath.read(answer, "$.data[*].content"));
        assertEquals(false, JsonPath.<List<String>>read(answer, "$.data[*].id").contains(length));
        // A list id of 1 names no list here, so the call is refused and its message is on the
        // cause.
        Exception refused = assertThrows(Exception.class, () -> call(objId, bean, "getFieldOptions", "[1]"));
        assertEquals("表格不存在", refused.getCause().getMessage());
    }
}

/*
 * Drives the list designer's bean methods over HTTP with MockMvc and checks what they save, both
 * through the beans' own getters and through direct SQL on the list tables. Every test first makes
 * a form in app 7868 with form(), which also creates the form's default list through
 * ObjServiceImpl and adds a text field Phone, so the tests expect the list to hold a Phone column.
 * answer() wraps call() with a check that $.status is true and returns the body, while call()
 * alone leaves every check, or an expected exception, to the test. The tenant key is fixed per
 * class load and inserted ids come from System.nanoTime.
 */
package com.zalmevel.ebuilder.form.view;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.service.impl.obj.ObjServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The page designer's calls on a form's default list through the form engine's stand-in route
 * (POST /api/ebuilder/form/engine/{bean}/{method}?cid=): its base settings, name, copy and deletion, its columns and
 * actions (ebuilderform_EbCommonListServiceImpl), and a list component's pinned-row rule
 * (ebuilderform_EbDefaultComponentPluginDesigningAdviceRestImpl). The forms are made behind the licensed form count
 * (MadeForms), their default list as making a form makes it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ListDesignerJobsTest {

    /**
     * The class-load time makes this run's tenant key; form(), the calls' headers and the direct
     * inserts all use it.
     */
    private static final String TENANT = "ldj" + System.currentTimeMillis();

    /**
     * Bean name of most calls here; the advice, statistics and field-manage beans are named where
     * they are used.
     */
    private static final String LIST = "ebuilderform_EbCommonListServiceImpl";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used to make the default list directly in form(), not through an HTTP call.
     */
    @Autowired
    private ObjServiceImpl objService;

    /** A call of the designer on a bean's member, the arguments a JSON array. */
    private ResultActions call(String objId, String bean, String method, String args) throws Exception {
        // cid carries the form's object id; nothing about the answer is checked here, so tests
        // chain their own expectations or expect an exception.
        return mvc.perform(post("/api/ebuilder/form/engine/" + bean + "/" + method).param("cid", objId)
                .header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON).content(args));
    }

    /**
     * Fails the test unless $.status is true and returns the raw body, for reading ids such as
     * copyList's $.data.id with JsonPath.
     */
    private String answer(String objId, String bean, String method, String args) throws Exception {
        return call(objId, bean, method, args).andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString();
    }

    /** A form (object id) with the text field Phone and its default list, as making a form leaves it: [objId, listId]. */
    private String[] form(String name) throws Exception {
        // App 7868 is the same appId the list component config built by component() repeats.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7868, System.nanoTime(), name);
        // The list is created for user 1 of this tenant, the same user and tenant the calls'
        // headers name.
        SimpleEmployee user = new SimpleEmployee(1L);
        user.setTenantKey(TENANT);
        // TPSearchDto.systemConfig is passed as createDefaultList's config argument; only the new
        // list's id is kept, as text.
        String listId = String.valueOf(objService.createDefaultList(Long.parseLong(objId), name, user, TPSearchDto.systemConfig).getId());
        // This save's answer isn't checked; if it leaves no Phone column, column() fails later,
        // since queryForObject throws when no row matches.
        mvc.perform(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList").header("x-tenant-key", TENANT)
                .header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON).content("{\"objId\":\"" + objId
                        + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Phone\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"));
        return new String[] {objId, listId};
    }

    /** The id of the list's PC column of the field shown as title. */
    private String column(String listId, String title) {
        // coalesce(is_mobile, 0) = 0 takes the PC column, counting a null flag as PC, and the join
        // to ebdf_field matches the title by show_name. The id is cast to text to splice into
        // JSON, and queryForObject throws unless exactly one live row matches.
        return jdbc.queryForObject("select cast(lf.id as char) from ebdf_list_field lf join ebdf_field f on f.id = lf.field_id"
                + " where lf.list_id = ? and coalesce(lf.is_mobile, 0) = 0 and f.show_name = ? and lf.delete_type = 0", String.class,
                Long.parseLong(listId), title);
    }

    @Test
    void baseSettingsAreAnsweredAndSaved() throws Exception {
        String[] f = form("Base");
        // A new list answers expandNumLimit 50; after saving 20, page size 30 and showTitle 1, the
        // read-back has all three. The save carries the list id as both id and listId.
        call(f[0], LIST, "getBaseInfo", "[" + f[1] + "]").andExpect(jsonPath("$.data.id").value(f[1]))
                .andExpect(jsonPath("$.data.expandNumLimit").value(50));
        answer(f[0], LIST, "saveBaseInfo", "[{\"id\":" + f[1] + ",\"listId\":" + f[1] + ",\"name\":\"Base\",\"pageSize\":30,\"expandNumLimit\":20,"
                + "\"showTitle\":1}]");
        call(f[0], LIST, "getBaseInfo", "[" + f[1] + "]").andExpect(jsonPath("$.data.expandNumLimit").value(20))
                .andExpect(jsonPath("$.data.pageSize").value(30)).andExpect(jsonPath("$.data.showTitle").value(1));
    }

    @Test
    void aListIsRenamedCopiedAndTheCopyDeleted() throws Exception {
        String[] f = form("Named");
        // listRename takes the list id, the new name and the tenant key.
        answer(f[0], LIST, "listRename", "[" + f[1] + ",\"Renamed\",\"" + TENANT + "\"]");
        call(f[0], LIST, "getListName", "[" + f[1] + "]").andExpect(jsonPath("$.data['名称']").value("Renamed"));
        // a statistic of the list as the statistics designer leaves it: the sum of Phone, and its joined field pair
        long phoneField = jdbc.queryForObject("select field_id from ebdf_list_field where id = ?", Long.class, Long.parseLong(column(f[1], "Phone")));
        // statistics_enable is the text '1'; the statistic is a sum over Phone's field, shown
        // first, so copyList has a statistic to carry over.
        jdbc.update("insert into ebdf_list_statistics (id, tenant_key, list_id, field_id, statistics_type, statistics_enable, statistics_name,"
                + " show_order, delete_type) values (?, ?, ?, ?, 'sum', '1', 'Calls', 1, 0)", System.nanoTime(), TENANT, Long.parseLong(f[1]), phoneField);
        // insert ... select finds the statistic just inserted by its list id, so the join row
        // points at it; the list has only that statistic, so exactly one join row is written, with
        // Phone's field on both sides.
        jdbc.update("insert into ebdf_list_statistics_join (id, statistics_id, field1, field2, tenant_key, delete_type) select ?, id, ?, ?, ?, 0"
                + " from ebdf_list_statistics where list_id = ?", System.nanoTime(), phoneField, phoneField, TENANT, Long.parseLong(f[1]));
        // copyList takes the list id, the copy's name and an empty object.
        String copy = JsonPath.read(answer(f[0], LIST, "copyList", "[" + f[1] + ",\"Copied\",{}]"), "$.data.id").toString();
        // For a Phone field id of 123, concat_ws builds Calls:sum:123:123; queried on the copy's
        // list id, it shows the copy got its own live statistic and join row with the same name,
        // type and field ids, and queryForObject demands exactly one such row.
        Assertions.assertEquals("Calls:sum:" + phoneField + ":" + phoneField, jdbc.queryForObject("select concat_ws(':', s.statistics_name,"
                + " s.statistics_type, j.field1, j.field2) from ebdf_list_statistics s join ebdf_list_statistics_join j on j.statistics_id = s.id"
                + " where s.list_id = ? and s.delete_type = 0", String.class, Long.parseLong(copy)));
        // group_concat ordered by show_order, then field_id, gives each list's column field ids as
        // one string, so equal strings mean the same columns in the same order.
        Assertions.assertEquals(jdbc.queryForObject("select group_concat(field_id order by show_order, field_id) from ebdf_list_field"
                + " where list_id = ? and delete_type = 0", String.class, Long.parseLong(f[1])), jdbc.queryForObject("select"
                + " group_concat(field_id order by show_order, field_id) from ebdf_list_field where list_id = ? and delete_type = 0",
                String.class, Long.parseLong(copy)));
        call(f[0], LIST, "getListName", "[" + copy + "]").andExpect(jsonPath("$.data['名称']").value("Copied"));
        // deleteList takes an array of list ids, hence the double brackets.
        answer(f[0], LIST, "deleteList", "[[" + copy + "]]");
        // After deletion the copy's name entry is absent from the answer.
        call(f[0], LIST, "getListName", "[" + copy + "]").andExpect(jsonPath("$.data['名称']").doesNotExist());
    }

    @Test
    void aColumnSavedReadsBackAndAnActionSavedIsListed() throws Exception {
        // One save renames the Phone column to Tel, sets its width to 120 and gives it one url
        // action Dial; the read-back shows all three.
        String[] f = form("Columns");
        String phone = column(f[1], "Phone");
        // fieldId is read from the column's own row, so the save keeps the column on Phone's
        // field.
        answer(f[0], LIST, "saveListFieldInfo", "[{\"id\":" + phone + ",\"listId\":" + f[1] + ",\"fieldId\":" + jdbc.queryForObject(
                "select field_id from ebdf_list_field where id = ?", Long.class, Long.parseLong(phone)) + ",\"showName\":\"Tel\","
                + "\"width\":120,\"remark\":{\"nameAlias\":\"call\"},\"listFieldActions\":[{\"name\":\"Dial\",\"actionType\":\"url\","
                + "\"url\":\"https://example.org\",\"enable\":1}]}]");
        call(f[0], LIST, "getListFieldById", "[" + phone + "]").andExpect(jsonPath("$.data.showName").value("Tel"))
                .andExpect(jsonPath("$.data.width").value(120))
                .andExpect(jsonPath("$.data.listFieldActions[*].name", contains("Dial")));
        // a column wider than 10000 is refused, and the column keeps its width
        Exception refused = assertThrows(Exception.class, () -> call(f[0], LIST, "saveListFieldInfo", "[{\"id\":" + phone
                + ",\"listId\":" + f[1] + ",\"width\":10001,\"remark\":{\"nameAlias\":\"\"}}]"));
        // The refusal's own message is the assertion's failure text, so an unexpected refusal
        // shows what it was.
        Assertions.assertTrue(refused.getCause().getMessage().contains("列宽设置最大不能超过10000"), refused.getCause().getMessage());
        // Width still 120 after the refused save shows the 10001 was not written.
        call(f[0], LIST, "getListFieldById", "[" + phone + "]").andExpect(jsonPath("$.data.width").value(120));
        // Actions of the list itself, as opposed to the column's actions above, go in
        // listActionMulLists.
        answer(f[0], LIST, "saveOrupdateAction", "[{\"listId\":" + f[1] + ",\"listActionMulLists\":[{\"name\":\"Open\","
                + "\"actionType\":\"url\",\"url\":\"https://example.org/open\",\"enable\":1}]}]");
        call(f[0], LIST, "getListActionAndPermission", "[" + f[1] + "]")
                .andExpect(jsonPath("$.data.listActionMulLists[*].url", contains("https://example.org/open")));
    }

    /**
     * A new list has no mobile columns; saving one for Phone adds a column with isMobile 1 and
     * width 90, getListFields then answers it under mobile while pc still holds Phone, and the
     * field keeps exactly one live PC column.
     */
    @Test
    void mobileColumnsSavedAreTheListsMobileColumns() throws Exception {
        String[] f = form("Mobile");
        // Phone's field id as text, because the answers' fieldId values are compared as strings.
        String phoneField = jdbc.queryForObject("select cast(field_id as char) from ebdf_list_field where id = ?", String.class,
                Long.parseLong(column(f[1], "Phone")));
        call(f[0], LIST, "getMobileListField", "[" + f[1] + "]").andExpect(jsonPath("$.data", empty()));
        // Arguments: the array of mobile columns, then the list id.
        answer(f[0], LIST, "saveMobileListField", "[[{\"fieldId\":" + phoneField + ",\"showName\":\"Tel\",\"width\":90}]," + f[1] + "]");
        call(f[0], LIST, "getMobileListField", "[" + f[1] + "]").andExpect(jsonPath("$.data[*].showName", contains("Tel")))
                .andExpect(jsonPath("$.data[0].isMobile").value(1)).andExpect(jsonPath("$.data[0].width").value(90));
        // the designer's columns: the PC ones and now the mobile one
        call(f[0], LIST, "getListFields", "[" + f[1] + ",false,\"pc\"]").andExpect(jsonPath("$.data.pc[*].fieldId",
                hasItem(phoneField))).andExpect(jsonPath("$.data.mobile[*].fieldId", contains(phoneField)));
        // the PC column of the field stays as it was
        Assertions.assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_list_field where list_id = ? and field_id = ?"
                + " and coalesce(is_mobile, 0) = 0 and delete_type = 0", Integer.class, Long.parseLong(f[1]), Long.parseLong(phoneField)));
    }

    @Test
    void theBatchAddFieldsSavedInTheBaseSettingsAreChecked() throws Exception {
        String[] f = form("Batch");
        String phoneField = jdbc.queryForObject("select cast(field_id as char) from ebdf_list_field where id = ?", String.class,
                Long.parseLong(column(f[1], "Phone")));
        // batchAddFields is JSON held inside a JSON string, so its quotes are escaped twice: the
        // body carries \" and the string value parses to [{"fieldId":"<Phone's field id>"}].
        answer(f[0], LIST, "saveBaseInfo", "[{\"id\":" + f[1] + ",\"listId\":" + f[1] + ",\"name\":\"Batch\",\"batchAdd\":1,"
                + "\"batchAddFields\":\"[{\\\"fieldId\\\":\\\"" + phoneField + "\\\"}]\"}]");
        // getAllBatchAddFieldsByObjId takes the object id and the list id; the entry whose
        // lower-case fieldid key is Phone's field must be marked checked.
        call(f[0], LIST, "getAllBatchAddFieldsByObjId", "[" + f[0] + "," + f[1] + "]")
                .andExpect(jsonPath("$.data[?(@.fieldid == '" + phoneField + "')].checked", contains(true)));
    }

    @Test
    void aSmartAnalysisIsSavedAndReadBack() throws Exception {
        String[] f = form("Smart");
        // smartAnalyseJson is a string holding JSON; the update is expected to answer 1 and the
        // read to give back exactly the text {"chart":"bar"}.
        call(f[0], LIST, "updateSmartAnalyse", "[{\"id\":" + f[1] + ",\"smartAnalyseJson\":\"{\\\"chart\\\":\\\"bar\\\"}\"}]")
                .andExpect(jsonPath("$.data").value(1));
        call(f[0], LIST, "getSmartAnalyseById", "[" + f[1] + "]").andExpect(jsonPath("$.data.smartAnalyseJson").value("{\"chart\":\"bar\"}"));
    }

    /**
     * Bean name of the list component's designing advice, which the tests use to save and answer a
     * component's pinned-row settings.
     */
    private static final String ADVICE = "ebuilderform_EbDefaultComponentPluginDesigningAdviceRestImpl";

    /** The designer's call of the list component advice on one list component of a page. */
    private String component(String[] f, String more) {
        // Builds an unfinished argument array: one page with one component whose compId is nl plus
        // the list id, any extra component members from more, then an NList config with the list
        // id and the form as its dataset. Callers finish it with the config's other members and
        // }}]}], which close the config, the component, rawConfigs, the argument object and the
        // array.
        return "[{\"pageId\":1,\"rawConfigs\":[{\"compId\":\"nl" + f[1] + "\"" + more + ",\"config\":{\"type\":\"NList\","
                + "\"ebListId\":\"" + f[1] + "\",\"dataset\":{\"id\":\"" + f[0] + "\",\"appId\":\"7868\"}";
    }

    @Test
    void aPinnedRowRuleSavedOnTheListComponentIsAnsweredAndDeleted() throws Exception {
        String[] f = form("Pinned");
        String rule = "{\"conditions\":[],\"relation\":\"and\"}";
        // The rule is saved with setTop true and type 1, yet onQuery is expected to answer setTop
        // as the number 1.
        answer(f[0], ADVICE, "onSave", component(f, "") + ",\"setTop\":true,\"setTopType\":\"1\",\"setTopRule\":" + rule + "}}]}]");
        call(f[0], ADVICE, "onQuery", component(f, "") + "}}]}]").andExpect(jsonPath("$.data[0].config.setTop").value(1))
                .andExpect(jsonPath("$.data[0].config.setTopType").value("1"))
                .andExpect(jsonPath("$.data[0].config.setTopRule.relation").value("and"));
        // more puts operation DELETE on the component itself, beside compId, not inside its
        // config; afterwards no live ebdf_set_top_rule row may remain for the list.
        answer(f[0], ADVICE, "onSave", component(f, ",\"operation\":\"DELETE\"") + "}}]}]");
        Assertions.assertEquals(0, jdbc.queryForObject("select count(*) from ebdf_set_top_rule where list_id = ? and delete_type = 0",
                Integer.class, Long.parseLong(f[1])));
        // the component deleted takes its list with it: nothing pinned is answered
        call(f[0], ADVICE, "onQuery", component(f, "") + "}}]}]").andExpect(jsonPath("$.data[0].config.setTopRule").doesNotExist());
    }

    /**
     * With setTopType 0 the save writes the form's manual pin buttons; a MySQL trigger makes those
     * inserts fail with sqlstate 45000, and the failure must reach the caller as an exception.
     */
    @Test
    void aFailedSaveOfTheManualPinButtonsReachesTheDesigner() throws Exception {
        String[] f = form("Pinned by hand");
        // the database refuses the form's buttons
        String refuse = "refuse_buttons_" + f[0];
        // The trigger name holds the object id, so it is unique per form, and the trigger fires
        // only for rows with this form's obj_id.
        jdbc.execute("create trigger " + refuse + " before insert on ebdf_button for each row if new.obj_id = " + f[0]
                + " then signal sqlstate '45000' set message_text = 'refused'; end if");
        try {
            assertThrows(Exception.class, () -> call(f[0], ADVICE, "onSave", component(f, "") + ",\"setTop\":true,\"setTopType\":\"0\"}}]}]"));
        } finally {
            // Dropped in finally so the trigger never outlives the test, even when the assertion
            // fails, and later button inserts run normally.
            jdbc.execute("drop trigger " + refuse);
        }
    }

    /**
     * A number field Length is added through the form field service, then two statistics are
     * saved: a count with subFormId -1 and no field, and a sum over Length; they are listed in
     * save order, the sum's fieldIdSpan being Length's title.
     */
    @Test
    void aCountAndASumStatisticSavedAreListed() throws Exception {
        String[] f = form("Boats");
        // The field service works on the form's form_id, read from ebdf_obj, not on the object id.
        String formId = jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.parseLong(f[0]));
        // The first argument is the field as a JSON string, hence the escaped quotes; false and
        // {"isNew":"true"} follow, and the new field's id is read from $.data.formField.id.
        String length = JsonPath.read(answer(f[0], "ebuilderform_FormFieldManageService", "saveFormFieldNew", "[\"{\\\"formId\\\":" + formId
                + ",\\\"title\\\":\\\"Length\\\",\\\"componentKey\\\":\\\"NumberComponent\\\"}\",false,{\"isNew\":\"true\"}]"),
                "$.data.formField.id").toString();
        String stats = "ebuilderform_EbCommonListStatisticsServiceImpl";
        answer(f[0], stats, "saveOrUpdateStatistics", "[{\"listId\":\"" + f[1] + "\",\"statisticsName\":\"Boats\",\"formType\":\"self\","
                + "\"statisticsType\":\"count\",\"subFormId\":-1}]");
        answer(f[0], stats, "saveOrUpdateStatistics", "[{\"listId\":\"" + f[1] + "\",\"statisticsName\":\"Total length\",\"formType\":\"self\","
                + "\"statisticsType\":\"sum\",\"fieldId\":" + length + "}]");
        // the count counts the rows (the system field id), named by its form: the main table
        call(f[0], stats, "getStatisticsList", "[" + f[1] + ",null]")
                .andExpect(jsonPath("$.data.statisticsList[*].statisticsName", contains("Boats", "Total length")))
                .andExpect(jsonPath("$.data.statisticsList[0].fieldId").value("5"))
                .andExpect(jsonPath("$.data.statisticsList[0].fieldIdSpan").value("主表"))
                .andExpect(jsonPath("$.data.statisticsList[1].fieldIdSpan").value("Length"));
    }

    @Test
    void aColumnOfAMultiLevelDropdownsLevelAnswersTheDropdownsName() throws Exception {
        // Route is a ComboSelect and Country a Select; once Country is a level of Route, a list
        // column on Country saved with complexId Route answers Route as its showName and Route's
        // id as complexId.
        String[] f = form("Combo");
        // ids[0] is Route's field id and ids[1] Country's, in the order of fields.
        String[] ids = new String[2];
        String[][] fields = {{"Route", "ComboSelect"}, {"Country", "Select"}};
        for (int i = 0; i < 2; i++) {
            // Each field is saved through the field endpoint, and its id is read from $.data.id of
            // that answer.
            ids[i] = JsonPath.read(mvc.perform(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList").header("x-tenant-key", TENANT)
                    .header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON).content("{\"objId\":\"" + f[0] + "\",\"pageId\":\"1\","
                            + "\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"" + fields[i][0] + "\",\"itemType\":\"" + fields[i][1]
                            + "\",\"dataIndex\":\"-1\"}}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        }
        // Country a level of Route, as the form engine keeps a level (its stand-in keeps no parent of a field)
        jdbc.update("update form_field set parent_id = ? where id = ?", Long.parseLong(ids[0]), Long.parseLong(ids[1]));
        // ebdf_field gets the same parent as form_field, so both tables show Country under Route.
        jdbc.update("update ebdf_field set parent_id = ? where id = ?", Long.parseLong(ids[0]), Long.parseLong(ids[1]));
        // saveListField takes the list with page size 10 and the new columns; Country's column
        // names Route as its complexId.
        answer(f[0], LIST, "saveListField", "[{\"list\":{\"id\":" + f[1] + ",\"objId\":" + f[0] + ",\"pageSize\":10},\"listFields\":"
                + "[{\"fieldId\":" + ids[1] + ",\"componentKey\":\"Select\",\"complexId\":" + ids[0] + "}]}]");
        // queryForObject requires exactly one live column for Country on the list.
        String level = jdbc.queryForObject("select cast(id as char) from ebdf_list_field where list_id = ? and field_id = ? and delete_type = 0",
                String.class, Long.parseLong(f[1]), Long.parseLong(ids[1]));
        call(f[0], LIST, "getListFieldById", "[" + level + "]").andExpect(jsonPath("$.data.showName").value("Route"))
                .andExpect(jsonPath("$.data.complexId").value(ids[0]));
    }
}

/*
 * Exercises the list designer's filter, group, column and statistics service beans end to end
 * under a tenant key unique to the run. Most tests build a form and its default list with
 * formWithList, save through call as JSON posts to the engine route, and read back through
 * getSearchFilters, another call or direct SQL on JdbcTemplate. The array formWithList returns
 * ties the steps together: it holds the object id, then the list id, then the field ids. A few
 * tests call beans directly instead: one inside a transaction that is rolled back, and one with a
 * current user set on UserContext and cleared in a finally block.
 */
package com.zalmevel.ebuilder.form.view;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterListService;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableRightSqlUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterSetRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The page designer's calls on a form's default list through the form engine's stand-in route
 * (POST /api/ebuilder/form/engine/{bean}/{method}?cid=): its search and group filters (ebuilderform_EbCommonListFilterServiceImpl),
 * the search group of its common filters (_EbCommonListFilterGroupServiceImpl), a filter's option sets
 * (_EbCommonListFilterSetServiceImpl) and default values (_EbCommonFilterDefaultSetServiceImpl), its columns
 * (_EbCommonVformListServiceImpl) and statistics (_EbCommonVformListStatisticsServiceImpl).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ListFilterJobsTest {

    /**
     * The key is built from the clock when the class loads, so the rows one run writes carry a
     * tenant key apart from those of an earlier run on the same database.
     */
    private static final String TENANT = "lfj" + System.currentTimeMillis();

    /**
     * The filter service bean that saveSearchFilter, getSearchFilters and the saveGroupFilters
     * calls all post to.
     */
    private static final String FILTERS = "ebuilderform_EbCommonListFilterServiceImpl";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;

    @Autowired
    @Qualifier("ebuilderform_EbCommonListFilterSetServiceImpl")
    private EbCommonListFilterSetService filterSets;

    @Autowired
    private PlatformTransactionManager transactions;

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Autowired
    private ReconbineFilterListService reconbineFilterListService;

    /**
     * The bean and method are path segments and args is the JSON array of the method's positional
     * arguments. The object id goes in cid, and every call sends TENANT and user id 1 as headers.
     * The status is not checked here, so callers chain their own expectations on the returned
     * ResultActions.
     */
    private ResultActions call(String objId, String bean, String method, String args) throws Exception {
        return mvc.perform(post("/api/ebuilder/form/engine/" + bean + "/" + method).param("cid", objId)
                .header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON).content(args));
    }

    private String form(String objId) {
        // The cast to char returns the form id as text, ready to splice into JSON. queryForObject
        // throws if no object row has that id.
        return jdbc.queryForObject("select cast(form_id as char) from ebdf_obj where id = ?", String.class, Long.parseLong(objId));
    }

    /** Adds a field through the form designer's saveFormFieldNew: its id. */
    private String addField(String objId, String title, String componentKey) throws Exception {
        // The field JSON travels as a string inside the outer array, so its quotes are escaped
        // twice: the Java text \\\" puts \" into the body, which the outer JSON turns back into a
        // plain quote. Title and componentKey are spliced as they stand and must hold no quotes.
        String json = "{\\\"formId\\\":" + form(objId) + ",\\\"title\\\":\\\"" + title + "\\\",\\\"componentKey\\\":\\\"" + componentKey + "\\\"}";
        String answer = call(objId, "ebuilderform_FormFieldManageService", "saveFormFieldNew", "[\"" + json + "\",false,{\"isNew\":\"true\"}]")
                .andReturn().getResponse().getContentAsString();
        // Assigning the generic JsonPath result to String needs formField.id to come back as a
        // JSON string; a number would fail with a ClassCastException here.
        return JsonPath.read(answer, "$.data.formField.id");
    }

    /** A form (its object id first) with its default list (second) and the fields named. */
    private String[] formWithList(String name, String... fields) throws Exception {
        // System.nanoTime serves as a fresh id for the made form, and the form is made under
        // TENANT.
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7769, System.nanoTime(), name);
        long listId = System.nanoTime();
        // The default list row is written directly: it is live, marked default with is_default
        // '1', has a page size of 10 and names creator 1.
        jdbc.update("insert into ebdf_list (id, tenant_key, creator, create_time, delete_type, obj_id, name, is_default, is_delete, page_size)"
                + " values (?, ?, 1, now(), 0, ?, ?, '1', '0', 10)", listId, TENANT, Long.parseLong(objId), name);
        // Layout: [0] object id, [1] list id, [2 + i] the id of fields[i]. For example,
        // formWithList("Orders", "Phone", "City", "Street") gives Phone in f[2], City in f[3] and
        // Street in f[4].
        String[] answer = new String[2 + fields.length];
        answer[0] = objId;
        answer[1] = String.valueOf(listId);
        for (int i = 0; i < fields.length; i++) {
            // Every field is a Text component, added in argument order.
            answer[2 + i] = addField(objId, fields[i], "Text");
        }
        return answer;
    }

    /**
     * Parsed to Long so hamcrest's contains compares Long with Long when the ids come back as
     * numbers; an Integer never equals a Long.
     */
    private static Long id(String id) {
        return Long.parseLong(id);
    }

    /**
     * A null id leaves the "id" key out, as a first save does; a given id names a filter saved
     * earlier. fieldId goes in unquoted, as a number, and showName is spliced raw.
     */
    private static String filter(String id, String fieldId, String showName) {
        return "{" + (id == null ? "" : "\"id\":" + id + ",") + "\"fieldId\":" + fieldId + ",\"showName\":\"" + showName
                + "\",\"componentKey\":\"Text\",\"listFilterDefaultSets\":{\"listGroupSets\":[]}}";
    }

    /** Saves the list's common filters: the answer. */
    private String saveSearchFilter(String objId, String listId, String commonFilters) throws Exception {
        // Only commonFilters varies. The search type is "1" and quickFilters and groupFilters are
        // sent empty. The answer's status must be true before the body is returned.
        return call(objId, FILTERS, "saveSearchFilter", "[{\"listId\":" + listId + ",\"commonSearchType\":\"1\",\"quickFilters\":[],"
                + "\"commonFilters\":[" + commonFilters + "],\"groupFilters\":[]}]")
                .andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString();
    }

    private ResultActions getSearchFilters(String objId, String listId) throws Exception {
        // Arguments: the list id, the view type "tableView" and false.
        return call(objId, FILTERS, "getSearchFilters", "[" + listId + ",\"tableView\",false]");
    }

    @Test
    void searchFiltersAreReadBackInTheirOrderAndOneLeftOutOfASecondSaveIsGone() throws Exception {
        String[] f = formWithList("Orders", "Phone", "City", "Street");
        // The save order Street, Phone, City differs from the fields' creation order. The readback
        // on the next line can therefore only pass if the saved order is kept.
        String answer = saveSearchFilter(f[0], f[1], filter(null, f[4], "Street") + "," + filter(null, f[2], "Phone") + ","
                + filter(null, f[3], "City"));
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.commonFilters[*].fieldId", contains(id(f[4]), id(f[2]), id(f[3]))));
        // The answer lists commonFilters in save order, so [0] is Street and [1] is Phone.
        // toString copes with ids that come back as numbers.
        String street = JsonPath.read(answer, "$.data.commonFilters[0].id").toString();
        String phone = JsonPath.read(answer, "$.data.commonFilters[1].id").toString();
        // The second save keeps Phone (renamed Tel) and then Street, and leaves City out. The
        // readback expects City gone and the new order Phone, Street.
        saveSearchFilter(f[0], f[1], filter(phone, f[2], "Tel") + "," + filter(street, f[4], "Street"));
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.commonFilters[*].fieldId", contains(id(f[2]), id(f[4]))))
                .andExpect(jsonPath("$.data.commonFilters[0].showName").value("Tel"));
    }

    /**
     * Unlike filter, the showName here is an object holding nameAlias, and the JSON never carries
     * an id.
     */
    private static String group(String fieldId, String showName) {
        return "{\"fieldId\":" + fieldId + ",\"showName\":{\"nameAlias\":\"" + showName + "\"},\"componentKey\":\"Text\","
                + "\"listFilterDefaultSets\":{\"listGroupSets\":[]}}";
    }

    @Test
    void groupFiltersAreReadBackInTheirOrderAndOneLeftOutOfASecondSaveIsGone() throws Exception {
        String[] f = formWithList("Parcels", "Phone", "City", "Street");
        // Positional arguments: the group array (Street, then City), the list id, true, an empty
        // map and 0.
        String answer = call(f[0], FILTERS, "saveGroupFilters", "[[" + group(f[4], "Street") + "," + group(f[3], "City") + "]," + f[1]
                + ",true,{},0]").andExpect(jsonPath("$.status").value(true)).andReturn().getResponse().getContentAsString();
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.groupFilters[*].fieldId", contains(id(f[4]), id(f[3]))));
        // The City group's id is looked up in ebdf_group by list and grouping field.
        String city = jdbc.queryForObject("select cast(id as char) from ebdf_group where list_id = ? and group_field = ?", String.class,
                Long.parseLong(f[1]), Long.parseLong(f[3]));
        // The replace puts the City row's id in front of fieldId, so this save edits that row and
        // renames it Town. Street is left out and is expected gone on the next readback.
        call(f[0], FILTERS, "saveGroupFilters", "[[" + group(f[3], "Town").replace("{\"fieldId", "{\"id\":" + city + ",\"fieldId") + "],"
                + f[1] + ",true,{},0]").andExpect(jsonPath("$.status").value(true));
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.groupFilters[*].fieldId", contains(id(f[3]))));
    }

    @Test
    void aFilterGroupAndAFiltersOptionSetsAreSavedAndReadBack() throws Exception {
        String[] f = formWithList("Crates", "City");
        String answer = saveSearchFilter(f[0], f[1], filter(null, f[2], "City"));
        String filterId = JsonPath.read(answer, "$.data.commonFilters[0].id").toString();
        String bean = "ebuilderform_EbCommonListFilterGroupServiceImpl";
        // groupsJson is a JSON array carried as a string, so its inner quotes are escaped. The
        // tenant key goes in the body as well as in the header.
        call(f[0], bean, "saveByTarget", "[{\"targetId\":" + f[1] + ",\"tenantKey\":\"" + TENANT + "\",\"groupsJson\":\"[{\\\"id\\\":"
                + "\\\"g1\\\",\\\"content\\\":{\\\"nameAlias\\\":\\\"Main\\\"}}]\"}]").andExpect(jsonPath("$.status").value(true));
        // The group JSON is read back as the exact string that was saved.
        call(f[0], bean, "getBytargetId", "[" + f[1] + ",\"" + TENANT + "\"]")
                .andExpect(jsonPath("$.data.groupsJson").value("[{\"id\":\"g1\",\"content\":{\"nameAlias\":\"Main\"}}]"));
        // This save does two things on the filter saved above: it renames it Town and gives it the
        // options North and South.
        call(f[0], "ebuilderform_EbCommonListFilterSetServiceImpl", "save", "[{\"filterId\":" + filterId + ",\"showName\":\"Town\","
                + "\"listFilterSets\":[{\"name\":\"North\"},{\"name\":\"South\"}]}]").andExpect(jsonPath("$.status").value(true));
        // The readback shows the new name and the options in the order they were given.
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.commonFilters[0].showName").value("Town"))
                .andExpect(jsonPath("$.data.commonFilters[0].listFilterDefaultSets.listFilterSets[*].name", contains("North", "South")));
    }

    /** A filter's option sets are written in the save's transaction: there as it returns, gone when it rolls back. */
    @Test
    void aFiltersOptionSetsAreWrittenInTheSavesTransaction() {
        // A fresh nanoTime value serves as the filter id. No filter row is written; the option
        // sets are counted by this id alone.
        long filterId = System.nanoTime();
        ListFilterSet north = new ListFilterSet();
        north.setName("North");
        EbCommonListFilterSetRequest request = new EbCommonListFilterSetRequest();
        request.setFilterId(filterId);
        request.setShowName("Town");
        request.setListFilterSets(List.of(north));
        String sets = "select count(*) from ebdf_list_filter_set where filter_id = ? and delete_type = 0";
        // a batch write takes its session factory from the entity's table info, which the last started test context holds
        MapperBuilderAssistant assistant = new MapperBuilderAssistant(sqlSessionFactory.getConfiguration(), "");
        assistant.setCurrentNamespace(EbCommonListFilterSetDao.class.getName());
        TableInfoHelper.initTableInfo(assistant, EbCommonListFilterSetPO.class);
        // The count inside the callback expects the unfinished write to be visible, so it has to
        // see the connection of the transaction that the save runs in.
        new TransactionTemplate(transactions).executeWithoutResult(status -> {
            filterSets.save(request, new SimpleEmployee(TENANT));
            assertEquals(1, jdbc.queryForObject(sets, Integer.class, filterId));
            // Marking rollback-only makes the template roll back instead of committing when the
            // callback returns. The count after it therefore expects zero.
            status.setRollbackOnly();
        });
        assertEquals(0, jdbc.queryForObject(sets, Integer.class, filterId));
    }

    @Test
    void aFiltersDefaultValuesAreSavedAndReadBack() throws Exception {
        String[] f = formWithList("Boxes", "City");
        String answer = saveSearchFilter(f[0], f[1], filter(null, f[2], "City"));
        String filterId = JsonPath.read(answer, "$.data.commonFilters[0].id").toString();
        // defaultType "1" and optionEnable "1" are sent as they stand, with Paris as both
        // startValue and startValueSpan. The answer echoes the saved start value.
        call(f[0], "ebuilderform_EbCommonFilterDefaultSetServiceImpl", "saveFilterDefaultSet", "[{\"listFilterId\":" + filterId
                + ",\"optionEnable\":\"1\",\"defaultType\":\"1\",\"startValue\":\"Paris\",\"startValueSpan\":\"Paris\"}]")
                .andExpect(jsonPath("$.data.startValue").value("Paris"));
        // The defaults come back nested in the filter's listFilterDefaultSets.
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.commonFilters[0].listFilterDefaultSets.defaultType").value("1"))
                .andExpect(jsonPath("$.data.commonFilters[0].listFilterDefaultSets.optionEnable").value("1"))
                .andExpect(jsonPath("$.data.commonFilters[0].listFilterDefaultSets.startValue").value("Paris"));
    }

    @Test
    void theThirdPartysFiltersOutliveASaveOfTheListsOwn() throws Exception {
        // Phone is in f[2] and City in f[3].
        String[] f = formWithList("Trays", "Phone", "City");
        saveSearchFilter(f[0], f[1], filter(null, f[2], "Phone"));
        long theirs = System.nanoTime();
        // A live filter on City is written directly with third_party_flag 1, is_advance '1' and
        // show order 0, standing in no save of the list's own.
        jdbc.update("insert into ebdf_list_filter (id, tenant_key, list_id, field_id, show_order, is_advance, third_party_flag, delete_type)"
                + " values (?, ?, ?, ?, 0, '1', 1, 0)", theirs, TENANT, id(f[1]), id(f[3]));
        // The list's own save now names City only, so its Phone filter is left out.
        saveSearchFilter(f[0], f[1], filter(null, f[3], "City"));
        // The flagged row is still live after the save: its delete_type stays 0.
        assertEquals(0, jdbc.queryForObject("select delete_type from ebdf_list_filter where id = ?", Integer.class, theirs));
        // Own filters are those whose flag is 0 or null. Exactly one is live, the City filter
        // saved on the line above.
        assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_list_filter where list_id = ? and delete_type = 0"
                + " and coalesce(third_party_flag, 0) = 0", Integer.class, id(f[1])));
    }

    @Test
    void aVirtualFormsListAnswersItsColumnsAndKeepsASavedColumnAndAStatistic() throws Exception {
        String[] f = formWithList("Stock", "City", "Phone");
        long vform = System.nanoTime();
        // The list id is one above the virtual form's id, so the two nanoTime-based ids never
        // clash.
        long listId = vform + 1;
        // The object row is a 'vform' whose source type is FORM and whose vform_source_id is the
        // made form f[0].
        jdbc.update("insert into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, table_type, vform_source_type, vform_group_id,"
                + " vform_source_id, vform_app_id, delete_type) values (?, 7769, 'StockView', 'StockView', 'StockView', ?, 'vform', 'FORM',"
                + " '7769', ?, '7769', 0)", vform, TENANT, f[0]);
        jdbc.update("insert into ebdf_list (id, tenant_key, creator, create_time, delete_type, obj_id, name, is_default, is_delete, page_size)"
                + " values (?, ?, 1, now(), 0, ?, 'StockView', '1', '0', 10)", listId, TENANT, vform);
        String bean = "ebuilderform_EbCommonVformListServiceImpl";
        // Before any save the PC column list is empty. The source id is matched against the String
        // f[0], so it comes back as text.
        call(f[0], bean, "getListFieldVO", "[" + listId + ",\"PC\",0]").andExpect(jsonPath("$.data.pc").isEmpty())
                .andExpect(jsonPath("$.data.vformInfo.vformSourceId").value(f[0]));
        // One PC column (City, shown as Town) and one mobile column (Phone, shown as Tel) are
        // saved, with the list's page size set to 20.
        call(f[0], bean, "saveListField", "[{\"list\":{\"id\":" + listId + ",\"objId\":" + vform + ",\"pageSize\":20},"
                + "\"listFields\":[{\"fieldId\":" + f[2] + ",\"showName\":\"Town\"}],"
                + "\"mobileListFields\":[{\"fieldId\":" + f[3] + ",\"showName\":\"Tel\"}]}]").andExpect(jsonPath("$.status").value(true));
        call(f[0], bean, "getListFieldVO", "[" + listId + ",\"PC\",0]").andExpect(jsonPath("$.data.pc[*].showName", contains("Town")))
                .andExpect(jsonPath("$.data.mobile[*].showName", contains("Tel")))
                .andExpect(jsonPath("$.data.pc[0].fieldId").value(f[2]));
        String statistics = "ebuilderform_EbCommonVformListStatisticsServiceImpl";
        // A count statistic named Rows; subFormId -1 is passed as it stands.
        call(f[0], statistics, "saveOrUpdateStatistics", "[{\"listId\":" + listId + ",\"statisticsName\":\"Rows\","
                + "\"statisticsType\":\"count\",\"subFormId\":-1}]").andExpect(jsonPath("$.data").value(true));
        call(f[0], statistics, "getStatisticsList", "[" + listId + ",null]")
                .andExpect(jsonPath("$.data.statisticsList[*].statisticsName", contains("Rows")))
                .andExpect(jsonPath("$.data.statisticsList[0].statisticsType").value("count"));
        // Once a statistic exists, the list's checkedTypes include "statistics".
        call(f[0], bean, "getListFieldVO", "[" + listId + ",\"PC\",0]").andExpect(jsonPath("$.data.checkedTypes", hasItem("statistics")));
    }

    @Test
    void aFiltersDefaultsAreReadByItsIdAndAnUnknownIdAnswersNone() throws Exception {
        String[] f = formWithList("Bins", "City");
        String filterId = JsonPath.read(saveSearchFilter(f[0], f[1], filter(null, f[2], "City")), "$.data.commonFilters[0].id").toString();
        String bean = "ebuilderform_EbCommonFilterDefaultSetServiceImpl";
        call(f[0], bean, "saveFilterDefaultSet", "[{\"listFilterId\":" + filterId + ",\"optionEnable\":\"1\",\"defaultType\":\"1\","
                + "\"startValue\":\"Paris\",\"startValueSpan\":\"Paris\"}]").andExpect(jsonPath("$.status").value(true));
        // listFilterId is compared as a Long, while defaultType and startValue are compared as
        // strings.
        call(f[0], bean, "getFilterDefaultSet", "[" + filterId + "]").andExpect(jsonPath("$.data.listFilterId").value(id(filterId)))
                .andExpect(jsonPath("$.data.defaultType").value("1")).andExpect(jsonPath("$.data.startValue").value("Paris"));
        // A fresh nanoTime id matches no saved filter. The call still answers status true, but its
        // data has neither listFilterId nor startValue.
        call(f[0], bean, "getFilterDefaultSet", "[" + System.nanoTime() + "]").andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data.listFilterId").doesNotExist()).andExpect(jsonPath("$.data.startValue").doesNotExist());
    }

    @Test
    void groupFiltersKeepTheirNamesInTheirOrder() throws Exception {
        String[] f = formWithList("Hulls", "Hull", "Yard");
        call(f[0], FILTERS, "saveGroupFilters", "[[" + group(f[2], "By hull") + "," + group(f[3], "By yard") + "]," + f[1]
                + ",true,{},0]").andExpect(jsonPath("$.status").value(true));
        // The names were saved as nameAlias objects but come back as plain strings, in the save's
        // order.
        getSearchFilters(f[0], f[1]).andExpect(jsonPath("$.data.groupFilters[*].showName", contains("By hull", "By yard")));
    }

    /** A virtual form's filter fields: its two forms' creator fields name the form each belongs to. */
    @Test
    void aVirtualFormsCreatorFiltersNameTheirForms() throws Exception {
        String[] first = formWithList("Ships", "Hull");
        String[] second = formWithList("Crews", "Rank");
        long vform = System.nanoTime();
        // The virtual object row takes the table type 'virtual'; the ebdf_virtualform row below
        // uses the same id.
        jdbc.update("insert into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, table_type, delete_type)"
                + " values (?, 7769, 'ShipCrews', 'ShipCrews', 'ShipCrews', ?, 'virtual', 0)", vform, TENANT);
        // objid1 takes the first form and objid2 the second, and the two asserts below rely on
        // this order.
        jdbc.update("insert into ebdf_virtualform (id, tenant_key, delete_type, name, objid1, objid2) values (?, ?, 0, 'ShipCrews', ?, ?)",
                vform, TENANT, id(first[0]), id(second[0]));
        // Arguments: the virtual object id, "filter", an employee of TENANT, true, null,
        // "tableView" and an empty string.
        List<Map<String, Object>> fields = reconbineFilterListService.getMainFieldsByObjId(vform, "filter", new SimpleEmployee(TENANT),
                true, null, "tableView", "");
        // The field with id "2" must name the first form, and the one with "102" the second.
        // findFirst().get() throws if no such field is listed, and objId must be a String to equal
        // first[0].
        assertEquals(first[0], fields.stream().filter(f -> "2".equals(f.get("fieldId"))).findFirst().get().get("objId"));
        assertEquals(second[0], fields.stream().filter(f -> "102".equals(f.get("fieldId"))).findFirst().get().get("objId"));
    }

    /** A multi-select field searched for a value in quotes: the value stays one item of the in-list. */
    @Test
    void aMultiSelectSearchForAQuotedValueRuns() {
        // escapeCondition handles the quotes around Red before the value goes into the
        // multi-select condition, which is prefixed with "ebdf_data.".
        String condition = CommonConditionHandler.getMultiFieldCondition("1", 1L, ConditionBaseParser.escapeCondition("'Red'"),
                true, false, false, TENANT, "ebdf_data.");
        // Under a fresh tenant no row matches, so the count is 0. The test passes only if the
        // built condition is valid SQL.
        assertEquals(0, jdbc.queryForObject("select count(*) from ebdf_data where " + condition, Integer.class));
    }

    /** A physical form's list searched for read and updated rows at once (the read status multi-select): its joins run. */
    @Test
    void aReadStatusSearchForReadAndUpdatedRowsRuns() {
        // The user is set as current for the call below, and the finally block clears it so later
        // tests on the same thread start with no user.
        SimpleEmployee user = UserContext.newUser(1L, TENANT, "admin");
        UserContext.setCurrentUser(user, false);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("objId", 7770L);
            params.put("field_14", Arrays.asList("0", "2"));
            // The returned SQL is placed between the aliased table and the where clause. Under the
            // fresh tenant the count is 0, so the test shows that the joins run.
            String joins = physicalTableRightSqlUtil.getReadLogSql(user, params, "ebdf_data");
            assertEquals(0, jdbc.queryForObject("select count(*) from ebdf_data form_table_data " + joins
                    + " where form_table_data.tenant_key = ?", Integer.class, TENANT));
        } finally {
            UserContext.clear();
        }
    }
}

/*
 * Drives the component routes under the coms prefix through MockMvc, over data sets that are
 * tables of the test database registered as an external source before every test. The before-each
 * hook rebuilds two small tables with fixed rows, registers the source and stores its id, which
 * the dataset helper writes into the configs it builds. The call helper adds the tenant and user
 * headers and turns name/value pairs into request parameters. Tests of saved components first
 * write page, layout and component rows through JdbcTemplate and then save the config through the
 * common config route, so the read routes find it by page and component id. Every test instance
 * gets its own tenant key and page id from the nanosecond clock.
 */
package com.zalmevel.ebuilder.coms.dev.base;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The base data components (list, chart, cross report, digital panel, map, slide, page data set) read through
 * The data-source service's data sets: this MariaDB registered as an external data source through the program, its tables as data sets.
 * The data service reaches the warehouse routes over HTTP on the program's port, so the port is fixed (one of its own:
 * this context is not the one of DataSourceServiceTest).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=18187")
@AutoConfigureMockMvc
class DatasetComponentsTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    /**
     * Schema name from DB_NAME, defaulting to ebuilder; the registered source points at this same
     * schema, so the tables JdbcTemplate fills are the ones the data service reads. LOGIC data
     * sets also use it as their group id.
     */
    @Value("${DB_NAME:ebuilder}")
    String dbName;

    /**
     * Common prefix of the component routes; each helper call appends a route such as
     * list/previewData to it.
     */
    private static final String COMS = "/api/ebuilder/coms/";
    /**
     * JUnit builds a new instance for every test method by default, so each test writes and reads
     * under its own tenant key, and sources, pages and employees of other tests stay out of its
     * answers.
     */
    private final String tenant = "cds" + System.nanoTime();
    /**
     * Keeps the id below one billion: a clock reading of 12345678901234 gives 678901234. The same
     * number serves as page, layout, page data set and employee id, and as a user id in the
     * employee test.
     */
    private final long pageId = System.nanoTime() % 1_000_000_000L;
    /**
     * Id the data-source service gives the source registered in the before-each hook; the dataset
     * helper reads it, so it must be set before any config is built.
     */
    private String source;

    /**
     * Adds the tenant of this instance and user 1; the employee test builds its request by hand
     * because it needs a different user id.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder b) {
        return b.header("x-tenant-key", tenant).header("x-user-id", "1");
    }

    /**
     * Parameters come in name/value pairs: call("x", "a", "1", "b", "2") sets a=1 and b=2. An odd
     * count throws ArrayIndexOutOfBoundsException when the last name has no value.
     */
    private ResultActions call(String path, String... params) throws Exception {
        MockHttpServletRequestBuilder b = as(post(COMS + path));
        for (int i = 0; i < params.length; i += 2) {
            b.param(params[i], params[i + 1]);
        }
        // An exception the controller does not handle escapes from perform, which is why the
        // refusal tests wrap call in assertThrows.
        return mvc.perform(b);
    }

    /**
     * Yields a key/value pair without braces, to be spliced into a config object; the data-set
     * test cuts the key off to store the bare object.
     */
    private String dataset(String table) {
        return "\"dataset\":{\"id\":\"" + table + "\",\"groupId\":\"" + source + "\",\"type\":\"EXTERNAL\"}";
    }

    /**
     * The field name serves both as id and name, and objId ties it to the table, the same way the
     * dataset fragment names the table.
     */
    private static String field(String table, String name, String type) {
        return "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"objId\":\"" + table + "\",\"type\":\"" + type + "\"}";
    }

    @BeforeEach
    void salesAndShops() throws Exception {
        // Created only if absent and then emptied instead of dropped, so a rerun starts from the
        // same five rows whatever an earlier test added.
        jdbc.execute("create table if not exists coms_sales (id bigint primary key, region varchar(50), amount decimal(10,2), sold_on date)");
        jdbc.update("delete from coms_sales");
        // Region sums of these rows: North 10.5+30 = 40.5, South 20+7.5 = 27.5, East 5, all
        // together 73; every row is on a different day.
        jdbc.update("insert into coms_sales values (1,'North',10.5,'2024-01-05'),(2,'South',20,'2024-01-20'),(3,'North',30,'2024-02-10'),"
                + "(4,'East',5,'2024-03-01'),(5,'South',7.5,'2024-03-15')");
        // Shop table for the map test: two shops in one province and one in another, with
        // coordinates and a sales count.
        jdbc.execute("create table if not exists coms_shops (id bigint primary key, shop varchar(50), lng decimal(9,5), lat decimal(9,5), province varchar(50), sales int)");
        jdbc.update("delete from coms_shops");
        jdbc.update("insert into coms_shops values (1,'A',116.4,39.9,'Beijing',3),(2,'B',121.47,31.23,'Shanghai',4),(3,'C',116.3,39.95,'Beijing',5)");
        // Registers this machine's database on port 3306 as a mysql source with the same schema
        // name, under a name unique to the tenant.
        JSONObject ds = new JSONObject();
        ds.put("name", "coms-" + tenant);
        ds.put("dbType", "mysql");
        ds.put("dbTypeVersion", "MySQL");
        ds.put("remoteHost", "127.0.0.1");
        ds.put("remotePort", "3306");
        ds.put("dbName", dbName);
        ds.put("dbUsername", "root");
        ds.put("dbPassword", "");
        ds.put("encoding", "utf8");
        // The source JSON travels URL-encoded in a single form parameter.
        String body = mvc.perform(as(post("/api/datasource/saveDatasources")
                        .param("params", URLEncoder.encode(ds.toJSONString(), StandardCharsets.UTF_8.name()))))
                .andReturn().getResponse().getContentAsString();
        // If the response carries no data object this line fails with an exception and so stops
        // the test before it starts.
        source = JSONObject.parseObject(body).getJSONObject("data").getString("id");
    }

    /**
     * Lists region and amount ordered by amount descending, which gives 30, 20, 10.5, 7.5, 5 over
     * the five rows.
     */
    private String listConfig() {
        return "{\"type\":\"List\"," + dataset("coms_sales") + ",\"field\":[" + field("coms_sales", "region", "varchar") + ","
                + field("coms_sales", "amount", "decimal") + "],\"order\":[{\"name\":\"amount\",\"objId\":\"coms_sales\",\"orderType\":\"DESC\"}]}";
    }

    /** A component of a page, saved through the common config route. */
    private void component(String compId, String type, String config) throws Exception {
        // The page extension and the layout rows both take pageId as their id, so a test can save
        // one component through this helper, and the layout id is what links the component to the
        // page.
        jdbc.update("insert into ebdd_page_extend (id, page_id, belong_module, tenant_key) values (?,?,?,?)", pageId, pageId, "EB_PAGE", tenant);
        jdbc.update("insert into ebdd_page_layout (id, page_id, tenant_key) values (?,?,?)", pageId, pageId, tenant);
        // The component row starts with an empty config; the route call below writes the real one
        // and must answer true, otherwise the test fails here.
        jdbc.update("insert into ebdd_layout_component (id, type, layout_id, config, tenant_key) values (?,?,?,?,?)", compId, type, pageId, "{}", tenant);
        call("common/config", "compId", compId, "config", config).andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void listPagesOrdersAndFiltersTheDataSet() throws Exception {
        // Page size 2 on page 1: count stays the total of 5 while the list holds the two largest
        // amounts, which come back as strings with two decimals.
        call("list/previewData", "pageId", "1", "compId", "l1", "pageSize", "2", "config", listConfig())
                .andExpect(jsonPath("$.data.count").value(5))
                .andExpect(jsonPath("$.data.list[*].amount", contains("30.00", "20.00")));
        // The runtime filter keeps region North, rows 1 and 3, so both the count and the listed
        // regions shrink to two.
        call("list/previewData", "pageId", "1", "compId", "l1", "config", listConfig(), "filter",
                "[{\"value\":\"North\",\"conditionType\":\"and\",\"filterFields\":[{\"objId\":\"coms_sales\",\"fieldName\":\"region\",\"type\":\"varchar\"}]}]")
                .andExpect(jsonPath("$.data.count").value(2))
                .andExpect(jsonPath("$.data.list[*].region", contains("North", "North")));
        // a table the source does not have: the data-set call's own refusal
        Exception refused = assertThrows(Exception.class, () -> call("list/previewData", "pageId", "1", "compId", "l1",
                "config", listConfig().replace("\"coms_sales\",\"groupId\"", "\"no_such_table\",\"groupId\"")));
        // The replace swaps only the data set id, because in the field entries the table name is
        // followed by type and not by groupId. MockMvc surfaces the unhandled refusal as a servlet
        // exception whose cause must be the service's BusinessException.
        assertInstanceOf(BusinessException.class, refused.getCause());
    }

    /** A browser field's configured filter on chosen ids, no custom select: the rows of those ids. */
    @Test
    void aBrowserFilterAnswersTheRowsOfTheChosenIds() throws Exception {
        // One condition under a root node: the id field with function in over the ids 2 and 4; the
        // entries of the value carry an id and a name.
        String filter = "\"filter\":{\"key\":\"root\",\"isParent\":true,\"relationship\":\"1\",\"datas\":[{\"key\":\"k1\",\"isParent\":false,"
                + "\"fieldName\":\"id\",\"objId\":\"coms_sales\",\"fieldType\":\"Employee\",\"compType\":\"Employee\",\"type\":\"condition\","
                + "\"conditions\":{\"func\":\"in\",\"value\":[{\"id\":\"2\",\"name\":\"b\"},{\"id\":\"4\",\"name\":\"d\"}]}}]},";
        // The filter ends with a comma and goes in front of the order key, so the config stays
        // valid JSON; ids 2 and 4 come out in that order because amount 20 sorts before 5.
        call("list/previewData", "pageId", "1", "compId", "l1", "config", listConfig().replace("\"order\":", filter + "\"order\":"))
                .andExpect(jsonPath("$.data.list[*].id", contains(2, 4)));
    }

    @Test
    void aTableFilterOfAComponentNotFoundStillFiltersTheList() throws Exception {
        // The condition names a component id for which no component row exists; the region value
        // still applies, so North's two rows remain.
        call("list/previewData", "pageId", "1", "compId", "l1", "config", listConfig(), "filter",
                "[{\"conditionComId\":\"424242424242_filter\",\"dataType\":\"field\",\"value\":\"North\",\"filterFields\":[{\"objId\":\"coms_sales\",\"fieldName\":\"region\",\"type\":\"varchar\"}]}]")
                .andExpect(jsonPath("$.data.count").value(2));
    }

    @Test
    void aTableFilterIdWithoutItsTypeIsATableFilter() throws Exception {
        // An id ending in an underscore with no type after it still filters as a table filter:
        // North's two rows.
        call("list/previewData", "pageId", "1", "compId", "l1", "config", listConfig(), "filter",
                "[{\"conditionComId\":\"424242424242_\",\"dataType\":\"field\",\"value\":\"North\",\"filterFields\":[{\"objId\":\"coms_sales\",\"fieldName\":\"region\",\"type\":\"varchar\"}]}]")
                .andExpect(jsonPath("$.data.count").value(2));
    }

    @Test
    void anEmployeeTableFilterOnTheSuperiorOfAUserWithoutOneMatchesNoRow() throws Exception {
        // The employee's user id is pageId and its superior id is 0, so the user has no superior
        // to match.
        jdbc.update("insert into hrm_employee (id, user_id, tenant_key, username, name, superior_id, disabled) values (?,?,?,'ann','Ann',0,0)", pageId, pageId, tenant);
        // Saves a list whose common filter on region is an Employee field; the request below
        // points its condition at this component through the id plus the _filter suffix.
        component("emp-" + pageId, "List", "{\"type\":\"List\"," + dataset("coms_sales") + ",\"searchConditions\":{\"commonFilters\":"
                + "[{\"fieldId\":\"region\",\"componentKey\":\"Employee\",\"listFilterDefaultSets\":{\"optionEnable\":1}}]}}");
        // Sent as user pageId so the value superior resolves against the employee above; with no
        // superior the list answers zero rows.
        mvc.perform(post(COMS + "list/previewData").header("x-tenant-key", tenant).header("x-user-id", "" + pageId).param("pageId", "1")
                .param("compId", "l1").param("config", listConfig()).param("filter", "[{\"conditionComId\":\"emp-" + pageId + "_filter\","
                        + "\"dataType\":\"field\",\"value\":\"superior\",\"filterFields\":[{\"id\":\"region\",\"objId\":\"coms_sales\",\"fieldName\":\"region\",\"type\":\"varchar\"}]}]"))
                .andExpect(jsonPath("$.data.count").value(0));
    }

    @Test
    void savedListComponentIsReadPageByPage() throws Exception {
        // Saved with the same config the preview tests pass inline, then read back only by page
        // and component id.
        component("list-" + pageId, "List", listConfig());
        // Page 2 of size 2 in amount-descending order skips 30 and 20 and answers 10.50 and 7.50,
        // while count stays 5.
        call("list/getData", "pageId", "" + pageId, "compId", "list-" + pageId, "pageNo", "2", "pageSize", "2")
                .andExpect(jsonPath("$.data.count").value(5))
                .andExpect(jsonPath("$.data.list[*].amount", contains("10.50", "7.50")));
        // the config of a component the tenant does not have is not saved
        call("common/config", "compId", "none-" + pageId, "config", listConfig()).andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void listConditionOffersTheDataSetFields() throws Exception {
        // One common filter on region with common search type 0; the remaining fields of the data
        // set are what the route places in the second group.
        component("cond-" + pageId, "List", "{\"type\":\"List\"," + dataset("coms_sales") + ",\"searchConditions\":{\"commonSearchType\":\"0\","
                + "\"commonFilters\":[{\"fieldId\":\"region\"}]}}");
        // the configured field in the common group, the data set's other fields in the other group
        call("condition/getTableCondition", "pageId", "" + pageId, "compId", "cond-" + pageId)
                .andExpect(jsonPath("$.data.layout[0][*].id", contains("region")))
                .andExpect(jsonPath("$.data.layout[1][*].id", contains("id", "amount", "sold_on")))
                .andExpect(jsonPath("$.data.items.amount").exists());
        // A component the tenant never saved is refused with an exception instead of an empty
        // layout.
        Exception refused = assertThrows(Exception.class, () -> call("condition/getTableCondition", "pageId", "" + pageId, "compId", "none-" + pageId));
        // The message must match the service's text exactly.
        assertEquals("没有该组件的权限", refused.getCause().getMessage());
    }

    /** Group search of a saved list, counts on (the default): a set per region, each with its rows' count, "all" the total. */
    @Test
    void groupSearchCountsTheRowsOfEachGroup() throws Exception {
        // One group filter on region with three sets, one per region option.
        component("grp-" + pageId, "List", "{\"type\":\"List\"," + dataset("coms_sales") + ",\"searchConditions\":{\"groupFilters\":[{\"id\":\"g1\","
                + "\"fieldId\":\"region\",\"listFilterDefaultSets\":{\"listGroupSets\":[{\"id\":\"s1\",\"optionId\":\"North\"},"
                + "{\"id\":\"s2\",\"optionId\":\"South\"},{\"id\":\"s3\",\"optionId\":\"East\"}]}}]}}");
        // The route surrounds the configured sets with a leading set -1 and a trailing set -2; the
        // counts trace as 5 for -1 (every row), North 2, South 2, East 1 and 0 for -2.
        call("condition/getTableGroupSearch", "pageId", "" + pageId, "compId", "grp-" + pageId)
                .andExpect(jsonPath("$.data[0].listFilterDefaultSets.listGroupSets[*].optionId", contains("-1", "North", "South", "East", "-2")))
                .andExpect(jsonPath("$.data[0].listFilterDefaultSets.listGroupSets[*].count", contains(5, 2, 2, 1, 0)));
    }

    @Test
    void componentConfigCarriesItsCatalogueEntry() throws Exception {
        // A type unique to this test so the catalogue row inserted below is the only one with it.
        String type = "Cat" + pageId;
        // Catalogue entry with a package and category; the config route is expected to merge these
        // into its answer next to the saved config.
        jdbc.update("insert into ebdd_component (id, type, name, comp_package, category, is_sys) values (?,?,?,?,?,1)", pageId, type, type, "pkg-" + type, "data");
        component("cat-" + pageId, type, "{\"title\":\"Sales\"}");
        // getConfig is a GET route, so it is built here with the as helper instead of call, which
        // always posts.
        mvc.perform(as(get(COMS + "common/getConfig")).param("pageId", "" + pageId).param("compId", "cat-" + pageId))
                .andExpect(jsonPath("$.data.package").value("pkg-" + type))
                .andExpect(jsonPath("$.data.category").value("data"))
                .andExpect(jsonPath("$.data.config.title").value("Sales"));
    }

    @Test
    void chartAndCrossReportSumTheMeasurePerDimension() throws Exception {
        // Groups by region ascending and sums amount under the short key total, the key the result
        // rows use.
        String chart = "{\"type\":\"Bar\"," + dataset("coms_sales") + ",\"dimensions\":[{\"objId\":\"coms_sales\",\"name\":\"region\",\"shortKey\":\"region\","
                + "\"type\":\"varchar\",\"orderType\":\"ASC\"}],\"measures\":[{\"objId\":\"coms_sales\",\"name\":\"amount\",\"shortKey\":\"total\","
                + "\"type\":\"decimal\",\"aggregator\":\"SUM\"}]}";
        component("chart-" + pageId, "Bar", chart);
        // Ascending regions give East 5.00, North 10.5+30 = 40.50 and South 20+7.5 = 27.50.
        call("chart/getData", "pageId", "" + pageId, "compId", "chart-" + pageId)
                .andExpect(jsonPath("$.data[*].region", contains("East", "North", "South")))
                .andExpect(jsonPath("$.data[*].total", contains("5.00", "40.50", "27.50")));
        // The cross report reads the same config inline with only its type changed; the word Bar
        // appears nowhere else in it, and it sums to the same totals.
        call("crossreport/previewData", "config", chart.replace("Bar", "CrossReport"))
                .andExpect(jsonPath("$.data[*].total", contains("5.00", "40.50", "27.50")));
    }

    /** A bar chart of a logic data set by region, its sale year a year-over-year dimension (no yoy bar type): a column per year. */
    @Test
    void chartOfALogicDataSetGivesAColumnPerYearOfItsYearOverYearDimension() throws Exception {
        // An extra North row from the year before; the next before-each deletes it again.
        jdbc.update("insert into coms_sales values (6,'North',8,'2023-06-01')");
        // A LOGIC data set: the group id is the schema name instead of a registered source id, and
        // field types are given as String, Date and Number.
        component("yoy-" + pageId, "Bar", "{\"type\":\"Bar\",\"dataset\":{\"id\":\"coms_sales\",\"groupId\":\"" + dbName + "\",\"type\":\"LOGIC\"},"
                + "\"dimensions\":[{\"objId\":\"coms_sales\",\"name\":\"region\",\"shortKey\":\"region\",\"type\":\"String\"}],"
                + "\"yoyDimensions\":[{\"objId\":\"coms_sales\",\"name\":\"sold_on\",\"shortKey\":\"sold_on\",\"type\":\"Date\",\"dateGroupType\":\"year\",\"yearGroup\":true}],"
                + "\"measures\":[{\"objId\":\"coms_sales\",\"name\":\"amount\",\"shortKey\":\"amount\",\"type\":\"Number\",\"aggregator\":\"SUM\"}]}");
        // The order East, South, North matches the rising current-year sums 5, 27.5, 40.5, which
        // come back without trailing zeros. Only North has a value for the earlier year, the 8
        // inserted above.
        call("chart/getData", "pageId", "" + pageId, "compId", "yoy-" + pageId)
                .andExpect(jsonPath("$.data[*].region", contains("East", "South", "North")))
                .andExpect(jsonPath("$.data[*].amount_2024", contains("5", "27.5", "40.5")))
                .andExpect(jsonPath("$.data[2].amount_2023").value("8"));
    }

    @Test
    void chartGroupsADateFieldByDay() throws Exception {
        // the field type as the data set's field list gives it ("date"); by day, since the driver reads no month
        // group ('2024-01-00') of MariaDB as a date
        String chart = "{\"type\":\"Line\"," + dataset("coms_sales") + ",\"dimensions\":[{\"objId\":\"coms_sales\",\"name\":\"sold_on\",\"shortKey\":\"m\","
                + "\"type\":\"date\",\"dateGroupType\":\"day\",\"orderType\":\"ASC\"}],\"measures\":[{\"objId\":\"coms_sales\",\"name\":\"id\","
                + "\"shortKey\":\"n\",\"type\":\"bigint\",\"aggregator\":\"COUNT\"}]}";
        // Each of the five rows falls on its own day, so every day group counts 1; page size 2
        // answers two groups and total stays 5.
        call("chart/previewDataByPage", "pageId", "1", "pageSize", "2", "config", chart)
                .andExpect(jsonPath("$.data.total").value(5))
                .andExpect(jsonPath("$.data.datas[*].n", contains("1", "1")));
    }

    @Test
    void digitalPanelAggregatesEachPanel() throws Exception {
        // Two panels: the sum of amount and the count of ids.
        String panel = "{\"type\":\"DigitalPanel\"," + dataset("coms_sales") + ",\"panels\":[{\"id\":\"p1\",\"objId\":\"coms_sales\",\"name\":\"amount\","
                + "\"type\":\"Number\",\"aggregator\":\"SUM\"},{\"id\":\"p2\",\"objId\":\"coms_sales\",\"name\":\"id\",\"aggregator\":\"COUNT\"}]}";
        // 10.5+20+30+5+7.5 = 73.00 for the sum and 5 for the count, listed in panel order.
        call("digitalpanel/previewData", "pageId", "1", "config", panel)
                .andExpect(jsonPath("$.data.panels[*].main", contains("73.00", "5")));
    }

    @Test
    void mapPointsAndProvinceTotals() throws Exception {
        // Name, longitude and latitude fields place the points; the province field groups them and
        // the statistics field sums sales under the short key total.
        String map = "{\"type\":\"Map\"," + dataset("coms_shops") + ",\"nameField\":" + field("coms_shops", "shop", "varchar")
                + ",\"longField\":" + field("coms_shops", "lng", "decimal") + ",\"latField\":" + field("coms_shops", "lat", "decimal")
                + ",\"provinceField\":{\"objId\":\"coms_shops\",\"name\":\"province\",\"shortKey\":\"prov\",\"type\":\"varchar\"}"
                + ",\"statisticsField\":{\"objId\":\"coms_shops\",\"name\":\"sales\",\"shortKey\":\"total\",\"aggregator\":\"SUM\"}}";
        // The list holds the three shops in the order A, B, C; index 1 is B with latitude 31.23.
        call("map/previewPointData", "compId", "m1", "config", map)
                .andExpect(jsonPath("$.data.count").value(3))
                .andExpect(jsonPath("$.data.list[*].shop", contains("A", "B", "C")))
                .andExpect(jsonPath("$.data.list[1].lat").value("31.23"));
        // Province totals: Beijing 3+5 = 8 from shops A and C, Shanghai 4 from shop B.
        call("map/previewStatData", "dimType", "province", "config", map)
                .andExpect(jsonPath("$.data[*].prov", contains("Beijing", "Shanghai")))
                .andExpect(jsonPath("$.data[*].total", contains("8", "4")));
    }

    @Test
    void slidePagesTheDataSet() throws Exception {
        // No order is configured for the slide, only the region field.
        String slide = "{\"type\":\"Slide\"," + dataset("coms_sales") + ",\"field\":[" + field("coms_sales", "region", "varchar") + "]}";
        // Page 2 of size 2 holds ids 3 and 4, whose regions are North and East; count stays 5.
        call("slide/previewData", "compId", "s1", "pageNo", "2", "pageSize", "2", "config", slide)
                .andExpect(jsonPath("$.data.count").value(5))
                .andExpect(jsonPath("$.data.list[*].region", contains("North", "East")));
    }

    /** A step bar over a registered table: a step a row, keyed by the table's primary key (the warehouse marks it). */
    @Test
    void stepBarStepsAreKeyedByThePrimaryKey() throws Exception {
        // The config has no type key; sourceName and sourceDesc name the fields a step shows, and
        // the ids 1 and 2 of the first page come back as numbers.
        call("stepbar/previewData", "pageId", "1", "compId", "bar-3", "pageSize", "2", "config", "{" + dataset("coms_sales")
                + ",\"field\":[" + field("coms_sales", "region", "varchar") + "," + field("coms_sales", "amount", "decimal")
                + "],\"sourceName\":[\"region\"],\"sourceDesc\":[\"amount\"]}")
                .andExpect(jsonPath("$.data.count").value(5))
                .andExpect(jsonPath("$.data.list[*].id", contains(1, 2)));
    }

    @Test
    void pageDataSetIsReadFromItsSource() throws Exception {
        // The datasource column takes the bare data set object, cut out of the dataset fragment,
        // and the fields column a list with only region; the row's id and page id are both pageId.
        jdbc.update("insert into ebdd_page_dataset (id, page_id, name, datasource, fields, data_type, tenant_key) values (?,?,?,?,?,?,?)",
                pageId, pageId, "sales", dataset("coms_sales").substring("\"dataset\":".length()), "[" + field("coms_sales", "region", "varchar") + "]",
                "origin", tenant);
        // contains matches the whole list, so the read must answer exactly one entry, whose region
        // is North.
        call("dataset/getData", "pageId", "" + pageId, "datasetId", "" + pageId)
                .andExpect(jsonPath("$.data[*].region", contains("North")));
        // The fields route is a GET route and lists the one stored field.
        mvc.perform(as(get(COMS + "dataset/fields")).param("pageId", "" + pageId).param("datasetId", "" + pageId))
                .andExpect(jsonPath("$.data[*].name", contains("region")));
        // pageId + 1 names a data set the page does not have, and the service refuses it with an
        // exception.
        Exception refused = assertThrows(Exception.class, () -> call("dataset/getData", "pageId", "" + pageId, "datasetId", "" + (pageId + 1)));
        // The message must match the service's text exactly.
        assertEquals("页面中不存在指定数据集", refused.getCause().getMessage());
    }

    @Test
    void avatarsOfEmployees() throws Exception {
        // The employee id and user id are derived from pageId so repeated runs insert new rows.
        long id = pageId * 10;
        jdbc.update("insert into hrm_employee (id, user_id, tenant_key, username, name, disabled) values (?,?,?,?,?,0)", id, id, tenant, "Hal Ho", "Hal Ho");
        // Looked up by user id, the avatar answers the name stored above.
        mvc.perform(as(get(COMS + "avatar/getData")).param("uid", "" + id)).andExpect(jsonPath("$.data.name").value("Hal Ho"));
        // The batch takes a JSON array body; id + 1 has no employee row, so its entry carries no
        // name.
        mvc.perform(as(post(COMS + "avatar/getDataBatch")).contentType(MediaType.APPLICATION_JSON).content("[" + id + "," + (id + 1) + "]"))
                .andExpect(jsonPath("$.data[0].id").value("" + id))
                .andExpect(jsonPath("$.data[1].name").doesNotExist());
    }

    @Test
    void buttonPreviewKeepsEnabledComponentButtons() throws Exception {
        // Two custom buttons, b1 enabled with 1 and b2 disabled with 0.
        String config = "{\"type\":\"List\"," + dataset("coms_sales") + ",\"comButton\":[{\"id\":\"b1\",\"buttonType\":\"COMCUSTOM\",\"enable\":\"1\"},"
                + "{\"id\":\"b2\",\"buttonType\":\"COMCUSTOM\",\"enable\":\"0\"}]}";
        // Only b1 is kept, since contains matches the whole list of ids.
        call("button/previewButtonList", "pageId", "1", "config", config).andExpect(jsonPath("$.data[*].id", contains("b1")));
    }
}

/*
 * Integration tests that post JSON strings to the form data-source endpoints under BASE inside a
 * full Spring Boot context, then read the response envelope's code, msg and data through jsonPath.
 * Fixtures are mostly written straight into the tables with JdbcTemplate; the permission cases
 * also go through the form and permission APIs so that rights and shares exist. Each test builds
 * its tenant key from a short prefix plus System.nanoTime(), and ids of seeded rows are small
 * offsets from a nanoTime-based form id, so runs and tests do not share rows. The helpers call,
 * stagedForm, treeForm and searchedByMyTag build the requests and fixtures that several tests
 * reuse.
 */
package com.zalmevel.ebuilder.datasource.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.ebuilder.form.base.MadeForms;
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
 * The data-source service's form data source (/sapi/{module}/ebform/data) over the members of the form service's views: the search history
 * of a user in a form's tree, the occupation view's settings and bottom list. Same context as DataSourceJobsTest.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=${DS_TEST_PORT:18186}")
@AutoConfigureMockMvc
class EbFormViewJobsTest {

    static {
        // Runs before the Spring context starts, so the property is in place when beans read it; a
        // key already given as a system property or environment variable is left as is.
        if (System.getProperty("ebuilder.security.key") == null && System.getenv("EBUILDER_SECURITY_KEY") == null) {
            System.setProperty("ebuilder.security.key", "data-source-jobs-test");
        }
    }

    /**
     * Each endpoint name is appended straight after the trailing slash, e.g. BASE + "getOptions".
     */
    private static final String BASE = "/sapi/ebuilder/form/ebform/data/";

    @Autowired
    private MockMvc mvc;

    /**
     * Seeds and patches tables directly, which lets fixtures set columns such as form_data_id or
     * field_N that the public APIs would not take.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Only handed on to MadeForms.make, which needs it to create forms that the form APIs
     * recognise.
     */
    @Autowired
    private FormUtil formUtil;

    /**
     * The JSON goes in the request parameter "param" and the user is fixed to 1001; endpoints that
     * read another parameter name (params, dsCondition, sqlPermission) or must run as another user
     * build their request inline instead.
     */
    private MockHttpServletRequestBuilder call(String tenant, String route, String param) {
        return post(BASE + route).param("param", param).header("x-tenant-key", tenant).header("x-user-id", "1001");
    }

    @Test
    void treeSearchHistoryIsAddedListedNewestFirstAndDeleted() throws Exception {
        String tenant = "th" + System.nanoTime();
        // Left without its closing brace so that each call can append its own fields and the
        // brace; pageId and compId together name the tree whose history is kept.
        String tree = "{\"pageId\":\"7001\",\"compId\":\"tree-a\"";
        mvc.perform(call(tenant, "addSearchHistory", tree + ",\"search\":\"alpha\"}")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(call(tenant, "addSearchHistory", tree + ",\"search\":\"beta\"}")).andExpect(jsonPath("$.data").value(true));
        // Adding alpha again must not make a third entry: the query below expects two entries with
        // alpha first, so a repeated keyword is moved to the front instead of being duplicated.
        mvc.perform(call(tenant, "addSearchHistory", tree + ",\"search\":\"alpha\"}")).andExpect(jsonPath("$.data").value(true));
        String body = mvc.perform(call(tenant, "querySearchHistoryMap", tree + "}"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].keyword").value("alpha"))
                .andReturn().getResponse().getContentAsString();
        // Index 1 is beta, the older of the two entries, once alpha has been moved to the front.
        String id = JSONObject.parseObject(body).getJSONArray("data").getJSONObject(1).getString("id");
        mvc.perform(call(tenant, "deleteSearchHistory", tree + ",\"dataId\":\"" + id + "\"}")).andExpect(jsonPath("$.data").value(true));
        // Deleting an id that is already gone reports data false rather than an error code.
        mvc.perform(call(tenant, "deleteSearchHistory", tree + ",\"dataId\":\"" + id + "\"}")).andExpect(jsonPath("$.data").value(false));
        // A dataId that is not a number makes the endpoint answer with code 500.
        mvc.perform(call(tenant, "deleteSearchHistory", tree + ",\"dataId\":\"x\"}")).andExpect(jsonPath("$.code").value(500));
        // Without a dataId the whole history of this tree is cleared, which the next query
        // confirms with zero entries.
        mvc.perform(call(tenant, "deleteSearchHistory", tree + "}")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(call(tenant, "querySearchHistoryMap", tree + "}")).andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void occupationBottomListShowsTheChosenFieldsAndTheBookingsAndAViewNotThereIsRefused() throws Exception {
        String tenant = "to" + System.nanoTime();
        long objId = System.nanoTime();
        // A bare form row; nothing else in this test touches app 930200.
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (?, 930200, 'Bookings', ?)", objId, tenant);
        // The number column decides the data column: Room (number 1) is field_1 and Start (number
        // 2) is field_2, which is why columns[1].dataIndex is expected to be field_2.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key) values"
                + " (?, ?, 'r', 'Room', 'Text', 1, ?), (?, ?, 's', 'Start', 'Date', 2, ?)", objId + 1, objId, tenant, objId + 2, objId, tenant);
        JSONObject config = new JSONObject();
        config.put("objId", String.valueOf(objId));
        // With isSeting "1" the endpoint returns only the column layout, built from listShowFields
        // in the given order, so no data rows are needed yet.
        config.put("isSeting", "1");
        config.put("listShowFields", "[{\"id\":\"" + (objId + 1) + "\"},{\"id\":\"" + (objId + 2) + "\"}]");
        mvc.perform(call(tenant, "getOccupyBottomList", "{\"config\":" + config.toJSONString() + "}"))
                .andExpect(jsonPath("$.data.columns[0].title").value("Room"))
                .andExpect(jsonPath("$.data.columns[1].dataIndex").value("field_2"));
        // a booking of room option 77 in March: the form engine keeps the room chosen in its option tables
        // with a note (a text area: its value is the id of its long text)
        long text = objId % 100000000;
        // Note has number 3, so its value lives in field_3 of ebdf_data.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, component_key, number, tenant_key) values"
                + " (?, ?, 'n', 'Note', 'TextArea', 'TextArea', 3, ?)", objId + 7, objId, tenant);
        jdbcTemplate.update("insert into formdata_text (id, content, tenant_key) values (?, 'Bring the keys', ?)", text, tenant);
        // Row objId+3 belongs to form data objId+4 and carries the start day in field_2 and the
        // text id in field_3; data_status 1 is set on every booking row seeded here.
        jdbcTemplate.update("insert into ebdf_data (id, obj_id, form_data_id, field_2, field_3, data_status, tenant_key) values (?, ?, ?, '2026-03-05', ?, 1, ?)",
                objId + 3, objId, objId + 4, String.valueOf(text), tenant);
        // Detail objId+5 ties form data objId+4 to the Room field (objId+1), and the option row
        // below records option 77 for it, matching resourceDataIds in extParam.
        jdbcTemplate.update("insert into formdata_detail (id, form_data, field_id, tenant_key) values (?, ?, ?, ?)", objId + 5, objId + 4, objId + 1, tenant);
        jdbcTemplate.update("insert into formdata_option (id, data_details, option_id, tenant_key) values (?, ?, 77, ?)", objId + 6, objId + 5, tenant);
        // Back to data mode; the Note field is now added to the shown fields so its display value
        // can be checked.
        config.put("isSeting", "0");
        config.put("listShowFields", "[{\"id\":\"" + (objId + 1) + "\"},{\"id\":\"" + (objId + 2) + "\"},{\"id\":\"" + (objId + 7) + "\"}]");
        config.put("resourceField", String.valueOf(objId + 1));
        config.put("startDateTimeField", String.valueOf(objId + 2));
        // Start and end point at the same Date field, so each booking covers a single day.
        config.put("endDateTimeField", String.valueOf(objId + 2));
        // extParam is itself a JSON string nested in config; its time range contains the booking
        // day and resourceDataIds selects room option 77.
        config.put("extParam", "{\"startTime\":\"2026-03-01\",\"endTime\":\"2026-03-31\",\"resourceDataIds\":\"77\",\"defaultView\":\"2\"}");
        // data keeps the raw stored value, while displayData resolves field_3 from the text id to
        // the long text's content.
        mvc.perform(call(tenant, "getOccupyBottomList", "{\"config\":" + config.toJSONString() + "}"))
                .andExpect(jsonPath("$.data.data[0].field_2").value("2026-03-05"))
                .andExpect(jsonPath("$.data.displayData[0].field_3Span").value("Bring the keys"));
        // No occupation view with id 424242 exists, so the endpoint answers with code 500 and the
        // expected message.
        mvc.perform(call(tenant, "getResourceUsageView", "{\"config\":{\"objId\":\"" + objId + "\",\"occupyId\":\"424242\"}}"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("视图页面不存在！"));
    }

    @Test
    void occupationBookingsOfRowsSavedThroughTheFormAreThoseTheUserMayRead() throws Exception {
        String tenant = "tb" + System.nanoTime();
        // Creates the form through the form utilities, so that permission and addData calls below
        // find it.
        String objId = MadeForms.make(formUtil, jdbcTemplate, tenant, 7712, System.nanoTime(), "Rooms");
        long obj = Long.parseLong(objId);
        jdbcTemplate.update("update ebdf_obj set status = 0 where id = ?", obj);
        // Adds Room (field_1) and Start (field_2) to the made form, the same layout as the
        // previous test.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key) values"
                + " (?, ?, 'r', 'Room', 'Text', 1, ?), (?, ?, 's', 'Start', 'Date', 2, ?)", obj + 1, obj, tenant, obj + 2, obj, tenant);
        // the user may read the rows (a share of each row saved), and saves one; another user may not
        mvc.perform(post("/api/bs/ebuilder/form/permission/addRight").param("objId", objId).header("x-tenant-key", tenant).header("x-user-id", "1")
                .contentType(MediaType.APPLICATION_JSON).content("[{\"belong\":\"obj\",\"belongId\":\"" + objId + "\",\"orgType\":"
                        + "\"employee\",\"orgId\":\"1001\",\"codeType\":\"obj_data\",\"rightType\":\"1\"}]"));
        // Both users get employee rows with the same security level; replace overwrites a row left
        // with the same key by an earlier run instead of failing on it.
        jdbcTemplate.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (1001, ?, 'a', 'a', 10),"
                + " (1002, ?, 'b', 'b', 10)", tenant, tenant);
        // The row is saved as user 1001 through the form API so that it gets the share that the
        // right added above grants.
        String answer = mvc.perform(post("/api/ebuilder/form/data/addData").param("cid", objId).header("x-tenant-key", tenant)
                        .header("x-user-id", "1001").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"obj_id\":\"" + objId + "\",\"name\":\"booking\",\"data_status\":\"1\"}"))
                .andReturn().getResponse().getContentAsString();
        // The saved row's id is read from the response and checked later against the bottom list.
        long dataId = Long.parseLong(JSONObject.parseObject(answer).getJSONObject("data").getString("id"));
        // its start, and room option 77 chosen in the form engine's option tables
        jdbcTemplate.update("update ebdf_data set form_data_id = ?, field_2 = '2026-03-05' where id = ?", obj + 3, dataId);
        // Detail obj+4 ties form data obj+3 to the Room field, and option 77 is stored for it in
        // the next statement.
        jdbcTemplate.update("insert into formdata_detail (id, form_data, field_id, tenant_key) values (?, ?, ?, ?)", obj + 4, obj + 3, obj + 1, tenant);
        jdbcTemplate.update("insert into formdata_option (id, data_details, option_id, tenant_key) values (?, ?, 77, ?)", obj + 5, obj + 4, tenant);
        JSONObject config = new JSONObject();
        config.put("objId", objId);
        config.put("isSeting", "0");
        config.put("resourceField", String.valueOf(obj + 1));
        config.put("startDateTimeField", String.valueOf(obj + 2));
        config.put("endDateTimeField", String.valueOf(obj + 2));
        config.put("extParam", "{\"startTime\":\"2026-03-01\",\"endTime\":\"2026-03-31\",\"resourceDataIds\":\"77\",\"defaultView\":\"2\"}");
        // The same param is sent as two users, so any difference in the answers comes from the
        // users' rights.
        String param = "{\"config\":" + config.toJSONString() + "}";
        // User 1001, who holds the right and saved the row, sees it as the first booking.
        mvc.perform(call(tenant, "getOccupyBottomList", param))
                .andExpect(jsonPath("$.data.data[0].id").value(String.valueOf(dataId)));
        // Built inline because call always sends user 1001; user 1002 has no right and gets an
        // empty list.
        mvc.perform(post(BASE + "getOccupyBottomList").param("param", param).header("x-tenant-key", tenant).header("x-user-id", "1002"))
                .andExpect(jsonPath("$.data.data").isEmpty());
    }

    @Test
    void occupationBottomListSearchedByMyTagShowsTheRowsWithThatTag() throws Exception {
        // The backslashes are needed because the text is spliced into extParam, a JSON string
        // inside the config JSON: the Java literal yields ,\"searchType\":\"1\" in the request.
        searchedByMyTag(",\\\"searchType\\\":\\\"1\\\"");
    }

    @Test
    void occupationBottomListsAdvancedSearchAndHeaderFilterByMyTagShowTheRowsWithThatTag() throws Exception {
        searchedByMyTag(",\\\"searchType\\\":\\\"2\\\"");
        // The empty string leaves searchType out of extParam altogether; each run builds its own
        // tenant and form and must still return only the tagged row.
        searchedByMyTag("");
    }

    /** The bottom list of two March bookings, one with a tag of the user, searched (extParam's searchType part) by "my tags in" that tag. */
    private void searchedByMyTag(String searchType) throws Exception {
        String tenant = "tg" + System.nanoTime();
        long obj = Long.parseLong(MadeForms.make(formUtil, jdbcTemplate, tenant, 7712, System.nanoTime(), "Rooms"));
        // Unlike the other fixtures, field_id here is the field's own numeric id as text.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key) values"
                + " (?, ?, ?, 'Room', 'Text', 1, ?), (?, ?, ?, 'Start', 'Date', 2, ?)", obj + 1, obj, obj + 1, tenant, obj + 2, obj, obj + 2, tenant);
        // two bookings of room option 77 in March; the tag server keeps one of the user's own tags on the first
        for (long row = obj + 10; row <= obj + 11; row++) {
            jdbcTemplate.update("insert into ebdf_data (id, obj_id, form_data_id, field_2, data_status, tenant_key)"
                    + " values (?, ?, ?, '2026-03-05', 1, ?)", row, obj, row + 10, tenant);
            jdbcTemplate.update("insert into formdata_detail (id, form_data, field_id, tenant_key) values (?, ?, ?, ?)", row + 20, row + 10, obj + 1, tenant);
            jdbcTemplate.update("insert into formdata_option (id, data_details, option_id, tenant_key) values (?, ?, 77, ?)", row + 30, row + 20, tenant);
        }
        // The tag's creator is 1001, the same user that call sends, so it counts among that user's
        // own tags.
        jdbcTemplate.update("insert into tag (id, privacy, creator) values (?, 1, 1001)", obj + 5);
        // Only the first booking (obj+10) carries the tag; delete_type 0 is stored on the link.
        jdbcTemplate.update("insert into tag_link (tag, target_id, module, delete_type, tenant_key) values (?, ?, 'ebuilderform', 0, ?)",
                obj + 5, obj + 10, tenant);
        // a search (no words) of the bookings in March, with the condition "my tags in" that tag
        String config = "{\"objId\":\"" + obj + "\",\"isSeting\":\"0\",\"resourceField\":\"" + (obj + 1) + "\",\"startDateTimeField\":\""
                + (obj + 2) + "\",\"endDateTimeField\":\"" + (obj + 2) + "\",\"extParam\":\"{\\\"startTime\\\":\\\"2026-03-01\\\","
                + "\\\"endTime\\\":\\\"2026-03-31\\\",\\\"resourceDataIds\\\":\\\"77\\\",\\\"defaultView\\\":\\\"2\\\"" + searchType + "}\","
                + "\"condition\":{\"isTreeDto\":true,\"treeDto\":{\"isParent\":true,\"conditionList\":[{\"isParent\":false,"
                + "\"conditionId\":\"batchmytags\",\"compareType\":\"in\",\"conditionValue\":\"" + (obj + 5) + "\"}]}}}";
        // Matchers.contains needs exactly this one id, so the untagged booking obj+11 must be
        // filtered out while both lie in range and on room 77.
        mvc.perform(call(tenant, "getOccupyBottomList", "{\"config\":" + config + "}"))
                .andExpect(jsonPath("$.data.data[*].id").value(Matchers.contains(String.valueOf(obj + 10))));
    }

    /** A form "Tasks" of the tenant with a select field "Stage" (options To do = 1, Done = 2) and the rows ids. */
    private long stagedForm(String tenant, String... rows) {
        // Stage is field_1 with option ids objId+3 (value 1) and objId+4 (value 2); every row
        // starts with field_1 '1' and its text in field_2 (Title).
        long objId = System.nanoTime();
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (?, 930300, 'Tasks', ?)", objId, tenant);
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key) values"
                + " (?, ?, 'stage', 'Stage', 'Select', 1, ?), (?, ?, 'title', 'Title', 'Text', 2, ?)", objId + 1, objId, tenant, objId + 2, objId, tenant);
        jdbcTemplate.update("insert into form_field_option (id, field_id, name, value_key, show_order, tenant_key) values"
                + " (?, ?, 'To do', '1', 0, ?), (?, ?, 'Done', '2', 1, ?)", objId + 3, objId + 1, tenant, objId + 4, objId + 1, tenant);
        // Row i gets id objId+10+i, so with ("Write", "Test") Write is objId+10 and Test is
        // objId+11; with no rows only the fields and options are made.
        for (int i = 0; i < rows.length; i++) {
            jdbcTemplate.update("insert into ebdf_data (id, obj_id, field_1, field_2, tenant_key) values (?, ?, '1', ?, ?)",
                    objId + 10 + i, objId, rows[i], tenant);
        }
        return objId;
    }

    @Test
    void kanbanColumnsAreTheGroupFieldsOptionsAndCardsAreMovedAndOrdered() throws Exception {
        String tenant = "tk" + System.nanoTime();
        long objId = stagedForm(tenant, "Write", "Test");
        // Open prefix that each kanban call closes; fieldId objId+1 makes Stage the grouping
        // field.
        String kanban = "{\"objId\":\"" + objId + "\",\"fieldId\":\"" + (objId + 1) + "\",\"compId\":\"k1\"";
        // The two defined options plus a third, extra entry at index 2 carrying the expected name.
        mvc.perform(call(tenant, "getOptions", kanban + "}"))
                .andExpect(jsonPath("$.data.options.length()").value(3))
                .andExpect(jsonPath("$.data.options[2].name").value("未分组"));
        // Moves Test (objId+11) into the Done option (objId+4); moved counts the rows changed.
        mvc.perform(call(tenant, "dragCard", kanban + ",\"dataId\":\"" + (objId + 11) + "\",\"currentOptionId\":\"" + (objId + 4) + "\"}"))
                .andExpect(jsonPath("$.data.moved").value(1));
        // Puts Write (objId+10) into Done as well.
        mvc.perform(call(tenant, "addCard", kanban + ",\"dataId\":\"" + (objId + 10) + "\",\"optionId\":\"" + (objId + 4) + "\"}"))
                .andExpect(jsonPath("$.data.res").value(true));
        // getKanbanData is sent its param encrypted with symmetric SM4 through the same manager
        // class the server side imports.
        String encrypted = EncryptionAlgorithmManager.getInstance("symmetric", "SM4").encrypt(kanban + "}");
        // With both cards moved, To do holds none and Done lists Test, the first moved, before
        // Write.
        mvc.perform(call(tenant, "getKanbanData", encrypted))
                .andExpect(jsonPath("$.data.groups[0].count").value(0))
                .andExpect(jsonPath("$.data.groups[1].datas[0].title").value("Test"))
                .andExpect(jsonPath("$.data.groups[1].datas[1].title").value("Write"));
        // Done is already an option of the Stage field, so adding a group by that name is refused
        // with the expected message.
        mvc.perform(call(tenant, "addGroup", kanban + ",\"name\":\"Done\"}")).andExpect(jsonPath("$.msg").value("分组名称已存在"));
    }

    @Test
    void calendarShowsTheRowsOfTheDaysAskedForAndTheViewsFilters() throws Exception {
        String tenant = "tc" + System.nanoTime();
        // The titles are dates here so that Title can serve as the calendar's start field.
        long objId = stagedForm(tenant, "2026-03-02", "2026-04-10");
        // Ends inside the startTimeField value; each call appends the field name and closes the
        // three braces.
        String calendar = "{\"config\":{\"startDate\":\"2026-03-01\",\"endDate\":\"2026-03-31\",\"baseInfo\":{\"id\":\"" + objId
                + "\",\"objId\":\"" + objId + "\",\"titlefieldid\":\"title\",\"startTimeField\":\"";
        // Only the first row's day falls in the asked range, so count is 1 and its start is the
        // stored title text.
        mvc.perform(call(tenant, "getCalendarData", calendar + "title\"}}}"))
                .andExpect(jsonPath("$.data.count").value(1))
                .andExpect(jsonPath("$.data.datas[0].start").value("2026-03-02"));
        // No field has field_id "when", so the expected message comes back instead of data.
        mvc.perform(call(tenant, "getCalendarData", calendar + "when\"}}}")).andExpect(jsonPath("$.msg").value("字段不存在"));
        // Filters hang on calendar_id objId, the baseInfo id; Mine (objId+20) has show_order 1 and
        // All (objId+21) show_order 0.
        jdbcTemplate.update("insert into ebdf_calendar_filter (id, calendar_id, show_name, show_order, tenant_key) values"
                + " (?, ?, 'Mine', 1, ?), (?, ?, 'All', 0, ?)", objId + 20, objId, tenant, objId + 21, objId, tenant);
        // Mine gets one filter set, so once the filters are ordered by show_order it is second
        // with one set.
        jdbcTemplate.update("insert into ebdf_calendar_filter_set (id, filter_id, show_order, tenant_key) values (?, ?, 0, ?)", objId + 22, objId + 20, tenant);
        mvc.perform(call(tenant, "getCalendarFilters", calendar + "title\"}}}"))
                .andExpect(jsonPath("$.data.filters[0].showName").value("All"))
                .andExpect(jsonPath("$.data.filters[1].filterSets.length()").value(1));
    }

    /** A form of rows Root, Branch (under Root) and Leaf (under Branch): the field "stage" holds the parent row's id. */
    private long treeForm(String tenant) {
        // Overwrites field_1 from stagedForm: Branch (objId+11) points to Root (objId+10), Leaf
        // (objId+12) to Branch, and every other row, Root here, gets null, making Root the only
        // top row.
        long objId = stagedForm(tenant, "Root", "Branch", "Leaf");
        jdbcTemplate.update("update ebdf_data set field_1 = case id when ? then ? when ? then ? else null end where obj_id = ?",
                objId + 11, String.valueOf(objId + 10), objId + 12, String.valueOf(objId + 11), objId);
        return objId;
    }

    @Test
    void treeNodesAreTheRowsUnderTheirParentRows() throws Exception {
        String tenant = "tt" + System.nanoTime();
        long objId = treeForm(tenant);
        // prevPointer names the field that holds the parent row's id, and showField gives the node
        // name.
        String tree = "{\"treeConfig\":{\"nodes\":[{\"dataset\":{\"id\":\"" + objId + "\"},\"showField\":\"title\",\"prevPointer\":\"stage\"}]}";
        // Only rows without a parent are initial nodes, so Root alone comes back.
        mvc.perform(call(tenant, "getInitTreeDatas", tree + "}"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].name").value("Root"));
        // Asking for the children of Root (objId+10) gives Branch.
        mvc.perform(call(tenant, "getTreeData", tree + ",\"pid\":\"" + (objId + 10) + "\"}")).andExpect(jsonPath("$.data[0].name").value("Branch"));
        // The upper-case search still finds Leaf, and the answer holds three nodes with Leaf last,
        // its pid being Branch's id.
        mvc.perform(call(tenant, "quickSearchTree", tree + ",\"search\":\"LEAF\"}"))
                .andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[2].pid").value(String.valueOf(objId + 11)));
        // getTreeData without pid is refused with the expected message.
        mvc.perform(call(tenant, "getTreeData", tree + "}")).andExpect(jsonPath("$.msg").value("上级节点不能为空"));
    }

    @Test
    void mindMapHangsTheRootRowsUnderTheFormAndOpensABranch() throws Exception {
        String tenant = "tm" + System.nanoTime();
        long objId = treeForm(tenant);
        String mindMap = "{\"dataset\":{\"id\":\"" + objId + "\"},\"showField\":\"title\",\"prevPointer\":\"stage\"";
        // Sent under "params", not "param"; the first node is the form itself (Tasks) and Root
        // follows with hasChildren true because Branch points to it.
        mvc.perform(post(BASE + "getInitMindMapData").param("params", mindMap + "}").header("x-tenant-key", tenant).header("x-user-id", "1001"))
                .andExpect(jsonPath("$.data[0].name").value("Tasks"))
                .andExpect(jsonPath("$.data[1].name").value("Root"))
                .andExpect(jsonPath("$.data[1].hasChildren").value(true));
        // Opening Branch (objId+11) gives Leaf, which has no rows under it.
        mvc.perform(post(BASE + "getNextMindMapData").param("params", mindMap + ",\"dataId\":\"" + (objId + 11) + "\"}")
                        .header("x-tenant-key", tenant).header("x-user-id", "1001"))
                .andExpect(jsonPath("$.data[0].name").value("Leaf"))
                .andExpect(jsonPath("$.data[0].hasChildren").value(false));
        // Without dataId the endpoint answers with the expected message.
        mvc.perform(post(BASE + "getNextMindMapData").param("params", mindMap + "}").header("x-tenant-key", tenant).header("x-user-id", "1001"))
                .andExpect(jsonPath("$.msg").value("节点数据id不能为空"));
    }

    @Test
    void listAndApprovalDataArePagesOfTheFormsRows() throws Exception {
        String tenant = "tl" + System.nanoTime();
        long objId = stagedForm(tenant, "Write", "Test");
        // Page 2 of size 1 over the two rows Write and Test.
        String list = "{\"mainId\":\"" + objId + "\",\"pageNo\":\"2\",\"pageSize\":\"1\"}";
        // count is the total of both rows while the page holds only the second row, Test.
        mvc.perform(call(tenant, "getListDataMap", list))
                .andExpect(jsonPath("$.data.count").value(2))
                .andExpect(jsonPath("$.data.list[0].title").value("Test"));
        // The approval list takes the same param SM4-encrypted and returns the single row of that
        // page.
        mvc.perform(call(tenant, "getApprovalListData", EncryptionAlgorithmManager.getInstance("symmetric", "SM4").encrypt(list)))
                .andExpect(jsonPath("$.data.list.length()").value(1));
        // No form with id 930999 exists, so the expected message is returned.
        mvc.perform(call(tenant, "getListDataMap", "{\"mainId\":\"930999\"}")).andExpect(jsonPath("$.msg").value("表单不存在或已被删除"));
    }

    @Test
    void aConditionIsCheckedOnTheFormsRows() throws Exception {
        String tenant = "tq" + System.nanoTime();
        long objId = stagedForm(tenant, "Write", "Test");
        // Open prefix closed by each call; the condition text is appended after conditionStr.
        String check = "{\"datasourceId\":\"" + objId + "\",\"conditionStr\":\"";
        // t1 stands for the form's data table here, and one row matches the condition; this
        // endpoint is sent no user header.
        mvc.perform(post(BASE + "conditionCheck").param("dsCondition", check + "t1.field_2 = 'Test'\"}").header("x-tenant-key", tenant))
                .andExpect(jsonPath("$.data.status").value(true))
                .andExpect(jsonPath("$.data.count").value(1));
        // A missing column gives status false in data rather than an error code.
        mvc.perform(post(BASE + "conditionCheck").param("dsCondition", check + "t1.no_column = 1\"}").header("x-tenant-key", tenant))
                .andExpect(jsonPath("$.data.status").value(false));
        mvc.perform(post(BASE + "conditionCheck").param("dsCondition", check + "t1.field_2 = 'Test' -- the test rows\"}").header("x-tenant-key", tenant))
                .andExpect(jsonPath("$.data.count").value(1));
    }

    @Test
    void viewDesignerFiltersAreTheFormsFieldsWithTheOptionsOfItsSelectFields() throws Exception {
        String tenant = "tv" + System.nanoTime();
        // No rows are needed, only the fields and the Stage options.
        long objId = stagedForm(tenant);
        // Copies field_type into type and field_name into show_name, the columns the filter list
        // is expected to show.
        jdbcTemplate.update("update ebdf_field set type = field_type, show_name = field_name where obj_id = ?", objId);
        // Stage comes first with Done as its second option, following show_order.
        mvc.perform(call(tenant, "getViewDesignerFilters", "{\"config\":{\"dataset\":{\"id\":\"" + objId + "\"}}}"))
                .andExpect(jsonPath("$.data.fields[0].fieldShowName").value("Stage"))
                .andExpect(jsonPath("$.data.fields[0].options[1].name").value("Done"));
        // A config without a dataset id is answered with the expected message.
        mvc.perform(call(tenant, "getViewDesignerFilters", "{\"config\":{}}")).andExpect(jsonPath("$.msg").value("表单不存在或已被删除"));
    }

    @Test
    void theRowsAUserMayOperateAreThoseOfItsRights() throws Exception {
        String tenant = "tp" + System.nanoTime();
        // Made through the form utilities so that permission rights and addData apply to it.
        String objId = MadeForms.make(formUtil, jdbcTemplate, tenant, 7711, System.nanoTime(), "Tickets");
        // User 1 grants the creator-related right with right types 1 and 2 on the form's data.
        mvc.perform(post("/api/bs/ebuilder/form/permission/addRight").param("objId", objId).header("x-tenant-key", tenant).header("x-user-id", "1")
                        .contentType(MediaType.APPLICATION_JSON).content("[{\"belong\":\"obj\",\"belongId\":\"" + objId + "\",\"orgType\":"
                        + "\"creatorRelated\",\"orgId\":\"0\",\"codeType\":\"obj_data_creator\",\"rightType\":\"1,2\"}]"))
                .andExpect(jsonPath("$.status").value(true));
        // Employee 7741 exists in this tenant before saving, so the saved row is created by that
        // user.
        jdbcTemplate.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7741, ?, 'e7741', 'e7741', 10)", tenant);
        String answer = mvc.perform(post("/api/ebuilder/form/data/addData").param("cid", objId).header("x-tenant-key", tenant)
                        .header("x-user-id", "7741").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"obj_id\":\"" + objId + "\",\"name\":\"ticket 1\",\"data_status\":\"1\"}"))
                .andReturn().getResponse().getContentAsString();
        String dataId = JSONObject.parseObject(answer).getJSONObject("data").getString("id");
        // Asks which of the given rows the user may update; dataIds holds the one saved row.
        String check = "{\"tableId\":\"" + objId + "\",\"operationType\":\"update\",\"params\":{\"dataIds\":[\"" + dataId + "\"]}}";
        // 7741 created the row, so the creator right lets its id through.
        mvc.perform(post(BASE + "checkPermissionData").param("sqlPermission", check).header("x-tenant-key", tenant).header("x-user-id", "7741"))
                .andExpect(jsonPath("$.data.checkResult[0]").value(dataId));
        jdbcTemplate.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7742, ?, 'e7742', 'e7742', 10)", tenant);
        // 7742 did not create the row and gets an empty result.
        mvc.perform(post(BASE + "checkPermissionData").param("sqlPermission", check).header("x-tenant-key", tenant).header("x-user-id", "7742"))
                .andExpect(jsonPath("$.data.checkResult").isEmpty());
        // The same check as a single verdict is false for 7742.
        mvc.perform(post(BASE + "sqlPermissionCheck").param("sqlPermission", check).header("x-tenant-key", tenant).header("x-user-id", "7742"))
                .andExpect(jsonPath("$.data").value(false));
        // The replace changes only the operationType value, so operateData meets an operation type
        // it refuses with the expected message.
        mvc.perform(post(BASE + "operateData").param("sqlPermission", check.replace("update", "view")).header("x-tenant-key", tenant))
                .andExpect(jsonPath("$.msg").value("不支持的操作类型"));
    }
}

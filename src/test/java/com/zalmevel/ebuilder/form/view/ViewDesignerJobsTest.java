/*
 * Drives the view designer from end to end with MockMvc against a Spring Boot context on a random
 * port. Each test makes its own form with form(), adds views through createView, and then calls
 * the view list bean's members through call(). It checks the JSON answers, or rows read back with
 * JdbcTemplate. Every request goes through as(), so all rows share one tenant key taken from the
 * clock, and row ids come from System.nanoTime() so that tests in one run stay apart. The last two
 * tests call the transform beans directly, not over HTTP.
 */
package com.zalmevel.ebuilder.form.view;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.MadeForms;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableBaseTransMethod;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListTransMethod;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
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
 * The page designer's calls on a form's views, through the form engine's stand-in route
 * (POST /api/ebuilder/form/engine/{bean}/{method}?cid=) on the view list bean (ebuilderform_EbCommonViewListServiceImpl) and
 * the third-party view settings bean: views of each kind made, listed, named, renamed, copied and deleted; a field's related
 * view recorded from the queue and listed as the view's reference; a view's third-party menu setting saved and listed.
 * The forms are made behind the licensed form count (MadeForms).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class ViewDesignerJobsTest {

    /**
     * A fresh millisecond suffix gives each JVM start its own tenant, and every SQL check here
     * filters by tenant_key, so rows left by earlier runs in the same database are not counted.
     */
    private static final String TENANT = "vdj" + System.currentTimeMillis();

    /**
     * This is the {bean} path segment for every view-list call; the third-party settings bean is
     * named as a literal in its own test.
     */
    private static final String VIEWS = "ebuilderform_EbCommonViewListServiceImpl";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Sends the queue message in relateView; the reference row appears only when that message is
     * consumed.
     */
    @Autowired
    private AsyncClient asyncClient;

    @Autowired
    private BaseTransMethod baseTransMethod;

    @Autowired
    private EbCommonListTransMethod listTransMethod;

    @Autowired
    private PhysicalTableBaseTransMethod physicalTransMethod;

    /**
     * Reads back the page layout that the form view's creation built, so the submit button's
     * config can be checked.
     */
    @Autowired
    private FormPageLayoutRestRPCService pageLayouts;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        // Every request carries the same tenant and user 1 headers and a JSON content type,
        // because the engine reads the member's arguments from the body.
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /** A call of the engine on the bean's member, the arguments a JSON array. */
    private ResultActions call(String objId, String bean, String method, String args) throws Exception {
        // cid carries the form's object id as a query parameter, and args is the raw body, for
        // example "[123]" for getViewlist.
        return mvc.perform(as(post("/api/ebuilder/form/engine/" + bean + "/" + method)).param("cid", objId).content(args));
    }

    private String form(String name) {
        // Returns the new form's object id as a string, which the tests send as cid and parse with
        // Long.parseLong for SQL.
        return MadeForms.make(formUtil, jdbc, TENANT, 7767, System.nanoTime(), name);
    }

    /** Makes a view of the kind through createView: its id. */
    private String createView(String objId, String viewType, String name) throws Exception {
        // Checks that the echoed name matches before reading the id, so a failed create stops at
        // this check rather than at a later list check.
        String answer = call(objId, VIEWS, "createView", "[{\"name\":\"" + name + "\",\"viewType\":\"" + viewType + "\",\"objId\":\""
                + objId + "\"}]").andExpect(jsonPath("$.data.name").value(name)).andReturn().getResponse().getContentAsString();
        // JsonPath.read takes its type from the target, here a String, so the id is returned as
        // text.
        return JsonPath.read(answer, "$.data.id");
    }

    private ResultActions viewList(String objId) throws Exception {
        // The argument array holds the object id as a bare number, not a quoted string.
        return call(objId, VIEWS, "getViewlist", "[" + objId + "]");
    }

    private ResultActions buttonEvent(String objId, String type, String viewType, String id) throws Exception {
        // type picks the action, and these tests use 3 to copy, 4 to delete and 6 to list
        // references. ids holds one id as a string.
        return call(objId, VIEWS, "buttonEvent", "[{\"type\":\"" + type + "\",\"viewType\":\"" + viewType + "\",\"ids\":\"" + id
                + "\",\"thirdPartyFlag\":0}]");
    }

    @Test
    void aViewOfEachKindIsMadeAndListedUnderItsKind() throws Exception {
        String objId = form("Orders");
        createView(objId, "tableView", "All orders");
        createView(objId, "kanbanView", "Order board");
        createView(objId, "calendarView", "Order dates");
        createView(objId, "mindMapView", "Order map");
        createView(objId, "occupyView", "Order rooms");
        createView(objId, "ganttView", "Order plan");
        // Table views sit under data.tableView, and the other kinds are grouped under
        // data.advancedView. viewCount is expected to be 5, one for each non-table view made
        // above.
        viewList(objId).andExpect(jsonPath("$.data.tableView.detail[*].name", hasItem("All orders")))
                .andExpect(jsonPath("$.data.advancedView.kanban.detail[*].name", hasItem("Order board")))
                .andExpect(jsonPath("$.data.advancedView.calendar.detail[*].name", hasItem("Order dates")))
                .andExpect(jsonPath("$.data.advancedView.mindMap.detail[*].name", hasItem("Order map")))
                .andExpect(jsonPath("$.data.advancedView.occupy.detail[*].name", hasItem("Order rooms")))
                .andExpect(jsonPath("$.data.advancedView.gantt.detail[*].name", hasItem("Order plan")))
                .andExpect(jsonPath("$.data.advancedView.viewCount").value(5));
    }

    /**
     * A page-layout form view of a form with fields, two on its main table and two on a detail table: its submit button's action
     * flow takes them all.
     */
    @Test
    void aPageLayoutFormViewsSubmitFlowTakesTheFormsMainAndDetailFields() throws Exception {
        String objId = form("Vans");
        long plate = System.nanoTime();
        // Inserts four field rows. With plate=1000, fields 1000 and 1001 have a null sub_form_id
        // and belong to the main table, while 1002 and 1003 carry sub_form_id 1000 and belong to
        // the detail table.
        for (long id = plate; id < plate + 4; id++) {
            jdbc.update("insert into ebdf_field (id, obj_id, field_id, field_name, show_name, type, field_type, component_key, number, show_order,"
                    + " sub_form_id, tenant_key, delete_type) values (?, ?, ?, ?, ?, 'Text', 'Text', 'Text', 1, 1, ?, ?, 0)", id,
                    Long.parseLong(objId), String.valueOf(id), "Van" + id, "Van" + id, id < plate + 2 ? null : plate, TENANT);
        }
        // Adds a Form component row to ebdd_component, the table that the component catalogue
        // lists for the layout builder.
        jdbc.update("insert into ebdd_component (id, type, name, comp_package, category, is_sys) values (?, 'Form', 'Form', 'pkg-form', 'form', 1)",
                plate);
        // The pageLayout layout type and the PC terminal make a page-layout form view rather than
        // a plain one.
        call(objId, VIEWS, "createView", "[{\"name\":\"Van page\",\"viewType\":\"formView\",\"layoutType\":\"pageLayout\",\"objId\":\""
                + objId + "\",\"terminalType\":[\"PC\"]}]").andExpect(jsonPath("$.data.objId").value(objId));
        // queryForObject expects exactly one page layout row for this form and tenant, and fails
        // on zero or on several.
        Long pageId = jdbc.queryForObject("select page_id from ebdf_page_layout where obj_id = ? and tenant_key = ?", Long.class,
                Long.parseLong(objId), TENANT);
        // Serialises the first FormButton component's config map with fastjson so that JsonPath
        // can query it; get() throws if the layout has no such button.
        String button = JSON.toJSONString(pageLayouts.getLayoutByPageId(pageId, TerminalType.PC).getData().getComps().stream()
                .filter(c -> "FormButton".equals(c.getType())).findFirst().get().getConfigMap());
        // inParamData comes back as JSON text, so each field id is searched for as a quoted
        // string.
        String inParams = JsonPath.read(button, "$.buttons[0].actionFlows[0].action.inParamData");
        for (long id = plate; id < plate + 4; id++) {
            assertTrue(inParams.contains("\"" + id + "\""), inParams);
        }
    }

    @Test
    void aNewViewsNameIsOneNoViewOfItsKindHas() throws Exception {
        String objId = form("Parcels");
        // getNewViewName takes the object id and the kind. The answer is decoded as UTF-8 because
        // the name carries non-ASCII text.
        String first = JsonPath.read(call(objId, VIEWS, "getNewViewName", "[" + objId + ",\"kanbanView\"]").andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8), "$.data.name");
        // The first suggestion is the form name joined by a hyphen to the kind's label.
        assertEquals("Parcels-看板", first);
        createView(objId, "kanbanView", first);
        // Once a view already holds that name, the next suggestion appends 1.
        call(objId, VIEWS, "getNewViewName", "[" + objId + ",\"kanbanView\"]").andExpect(jsonPath("$.data.name").value("Parcels-看板1"));
    }

    @Test
    void aRenamedViewIsListedUnderItsNewName() throws Exception {
        String objId = form("Trucks");
        String board = createView(objId, "kanbanView", "Trucks board");
        // The engine answers flag as the string "true", not as a boolean.
        call(objId, VIEWS, "updateViewName", "[{\"id\":" + board + ",\"viewName\":\"Fleet board\",\"viewType\":\"kanbanView\"}]")
                .andExpect(jsonPath("$.data.flag").value("true"));
        viewList(objId).andExpect(jsonPath("$.data.advancedView.kanban.detail[*].name", hasItem("Fleet board")))
                .andExpect(jsonPath("$.data.advancedView.kanban.detail[*].name", not(hasItem("Trucks board"))));
    }

    @Test
    void aViewIsRenamedOnlyWithItsIdNameAndKind() throws Exception {
        String objId = form("Drivers");
        String board = createView(objId, "kanbanView", "Drivers board");
        // Without viewType the request fails inside the engine, and MockMvc rethrows the failure.
        // The thrown exception's cause carries the engine's message.
        Exception refused = assertThrows(Exception.class,
                () -> call(objId, VIEWS, "updateViewName", "[{\"id\":" + board + ",\"viewName\":\"Crew board\"}]"));
        assertEquals("参数错误，请联系系统管理员!", refused.getCause().getMessage());
    }

    @Test
    void aCopiedListViewHasItsColumnsAndADeletedViewLeavesTheList() throws Exception {
        String objId = form("Routes");
        String list = createView(objId, "tableView", "All routes");
        // Gives the list one live column (field 5, shown as Creator) so that the copy has a column
        // to carry over.
        jdbc.update("insert into ebdf_list_field (id, tenant_key, list_id, obj_id, field_id, show_name, show_order, delete_type)"
                + " values (?, ?, ?, ?, 5, 'Creator', 1, 0)", System.nanoTime(), TENANT, Long.parseLong(list), Long.parseLong(objId));
        // Type 3 copies the view, and the answer holds the copy's new id.
        buttonEvent(objId, "3", "tableView", list).andExpect(jsonPath("$.data.id").exists());
        viewList(objId).andExpect(jsonPath("$.data.tableView.detail[*].name", hasItems("All routes", "All routes-复制")));
        // Only the copy passes l.id <> list, so exactly one live column row is expected and it
        // must keep its show name.
        assertEquals("Creator", jdbc.queryForObject("select f.show_name from ebdf_list_field f join ebdf_list l on l.id = f.list_id"
                + " where l.obj_id = ? and l.id <> ? and l.delete_type = 0 and f.delete_type = 0", String.class, Long.parseLong(objId),
                Long.parseLong(list)));
        String board = createView(objId, "kanbanView", "Routes board");
        // Type 4 deletes the view, and res true means the delete went through.
        buttonEvent(objId, "4", "kanbanView", board).andExpect(jsonPath("$.data.res").value(true));
        viewList(objId).andExpect(jsonPath("$.data.advancedView.kanban.detail[*].name", not(hasItem("Routes board"))));
    }

    /** The form engine's queue message: the field's related view (its relation view open or not) is the browser list. */
    private void relateView(long fieldId, boolean open, String browser) {
        // Builds the queue message. Employee 7670 matches the hrm_employee row the test inserts,
        // and openRelateView is sent as the string "true" or "false".
        AsyncBean<String> message = new AsyncBean<>();
        message.setQueue("EBuilderBrowserListQuoteSyncQueue");
        message.setTenantKey(TENANT);
        message.setEmployeeId("7670");
        message.setMessage("[{\"module\":\"ebuilder\",\"fieldId\":" + fieldId + ",\"formId\":1,\"fieldConfig\":{\"openRelateView\":\""
                + open + "\",\"relateViewData\":[{\"id\":\"" + browser + "\"}]}}]");
        asyncClient.send(message);
    }

    @Test
    void aFieldsRelatedViewFromTheQueueIsTheViewsReferenceAndKeepsItFromDeletion() throws Exception {
        String objId = form("Stores");
        String browser = createView(objId, "ebBrowserList", "Store picker");
        long fieldId = System.nanoTime();
        // replace into overwrites an existing row with id 7670, so a rerun against the same
        // database does not fail on a duplicate key.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7670, ?, 'Ann', 'Ann', 10)", TENANT);
        relateView(fieldId, true, browser);
        // The queue is consumed on its own thread, so this polls up to 50 times at 100 ms (about 5
        // s) until the reference appears. The assertion below reports a timeout.
        for (int i = 0; i < 50 && references(browser) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, references(browser));
        // Type 6 lists the view's references, and exactly one is expected, from the field.
        buttonEvent(objId, "6", "ebBrowserList", browser).andExpect(jsonPath("$.data.data.length()").value(1));
        // Deleting is refused while the view is referenced: res is false and the message is the
        // engine's.
        buttonEvent(objId, "4", "ebBrowserList", browser).andExpect(jsonPath("$.data.res").value(false))
                .andExpect(jsonPath("$.data.message").value("当前关联视图已被引用，请调整后再试！"));
        // The same field sent with openRelateView false removes the reference, which is polled for
        // below in the same way.
        relateView(fieldId, false, browser);
        for (int i = 0; i < 50 && references(browser) == 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, references(browser));
        buttonEvent(objId, "4", "ebBrowserList", browser).andExpect(jsonPath("$.data.res").value(true));
    }

    private int references(String listId) {
        // Counts only live references (delete_type 0) to this list within the test tenant.
        return jdbc.queryForObject("select count(*) from ebdf_relate_view_references where list_id = ? and tenant_key = ?"
                + " and delete_type = 0", Integer.class, Long.parseLong(listId), TENANT);
    }

    @Test
    void aViewsThirdPartyMenuSettingIsSavedAndListed() throws Exception {
        String objId = form("Rooms");
        String board = createView(objId, "kanbanView", "Rooms board");
        // The settings are saved on a separate route whose body wraps the request object. Menu 77
        // allows the board through allowSet 1.
        mvc.perform(as(post("/api/bs/ebuilder/form/appRun/MenuSet/saveOrUpdateTpaMenuSet")).content("{\"viewTpaMenuSetRequest\":{"
                + "\"menuId\":77,\"viewTpaMenuSetVOList\":[{\"viewId\":\"" + board + "\",\"viewType\":\"kanbanView\",\"allowSet\":1}]}}"))
                .andExpect(jsonPath("$.status").value(true));
        // The arguments are the object id, an empty string and null. The saved view is expected
        // under kanbanView, with the first entry's type as sys.
        call(objId, "ebuilderform_EbCommonViewTpaMenuSetServiceImpl", "getAllowTpaViewList", "[" + objId + ",\"\",null]")
                .andExpect(jsonPath("$.data.kanbanView[*].name", hasItems("Rooms board")))
                .andExpect(jsonPath("$.data.kanbanView[0].type").value("sys"));
    }

    /** A hyperlinked text column of a view or list shows the value as text, its markup escaped. */
    @Test
    void aHyperlinkedTextValueIsShownEscaped() {
        // hrefLink is passed Base64-encoded, and the $dataid$ placeholder is left in the path as
        // it is.
        String link = Base64.getEncoder().encodeToString("/page/form?dataid=$dataid$".getBytes(StandardCharsets.UTF_8));
        List<String> params = List.of("{\"hrefType\":\"2\",\"openType\":\"0\",\"hrefLink\":\""
                + link + "\",\"id\":\"1\",\"form_data_id\":\"1\"}");
        // Both the base and list transforms must end with the escaped text inside the anchor, so
        // <b>Tom</b> becomes &lt;b&gt;Tom&lt;/b&gt; followed by </a>.
        List<String> shown = baseTransMethod.getText(List.of("<b>Tom</b>"), params);
        assertTrue(shown.get(0).endsWith(">&lt;b&gt;Tom&lt;/b&gt;</a>"), shown.get(0));
        String listShown = listTransMethod.getLinkField(List.of("<b>Tom</b>"), params).get(0);
        assertTrue(listShown.endsWith(">&lt;b&gt;Tom&lt;/b&gt;</a>"), listShown);
    }

    /** A mobile request converting on another thread leaves this request's text column linked. */
    @Test
    void aMobileRequestElsewhereLeavesThisRequestsLinks() throws Exception {
        // Sets the mobile flag on a separate thread that is joined before the checks. This
        // thread's own calls must still produce an anchor starting "<a ".
        Thread mobile = new Thread(() -> {
            baseTransMethod.setIsMobile("1");
            physicalTransMethod.setIsMobile("1");
        });
        mobile.start();
        mobile.join();
        // The parameters have an empty hrefLink and a flowid of 5, and the base and physical-table
        // transforms are each expected to link the value.
        List<String> params = List.of("{\"hrefLink\":\"\",\"openType\":\"0\",\"flowid\":\"5\",\"id\":\"1\"}");
        assertTrue(baseTransMethod.getLinkField(List.of("Tom"), params).get(0).startsWith("<a "));
        assertTrue(physicalTransMethod.getLinkField(List.of("Tom"), params).get(0).startsWith("<a "));
    }
}

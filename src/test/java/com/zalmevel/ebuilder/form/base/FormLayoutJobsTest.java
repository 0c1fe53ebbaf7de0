/*
 * Exercises the form service's default layouts, full-text search settings, search sync and layout
 * references, mostly over MockMvc and for the search sync through its RPC bean and service
 * directly, all under a tenant key made fresh for each run. Each test makes its own form through
 * form(), then either calls endpoints or seeds rows with JdbcTemplate. It reads the outcome back
 * through the endpoints, the search RPC or SQL. Every MockMvc request passes through as(), which
 * adds the tenant and user headers and the JSON content type. The tests share only the tenant and
 * the application context, so they need no order among themselves.
 */
package com.zalmevel.ebuilder.form.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.service.fullsearch.FullSearchInfoService;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.service.esearch.RemoteEBFormESearchDataRest;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchFileIndexDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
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
 * A form's default layouts (MultipleLayoutController) and its full-text search setting
 * (FullSearchSettingController): saved and read back; the search server's sync of a form with full search on (its RPC
 * service RemoteEBFormESearchDataRest); the permissions that show a layout are its references.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormLayoutJobsTest {

    /**
     * The class-load time in milliseconds is appended so rows left by earlier runs against the
     * same database fall under another tenant and never match this run's queries or counts.
     */
    private static final String TENANT = "fly" + System.currentTimeMillis();

    /**
     * Prefix of the form controllers' paths; each test appends the layout or fullsearch endpoint
     * to it.
     */
    private static final String FORM = "/api/bs/ebuilder/form/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RemoteEBFormESearchDataRest searchRest;

    @Autowired
    private FullSearchInfoService fullSearch;

    /**
     * Wraps any request builder with the headers the service reads the tenant and current user
     * from, with user 1 for every request here; without the tenant header the forms and rows
     * seeded under TENANT would not be found.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Makes a form under app id 7751 with a nanoTime-based id, so forms of separate tests never
     * share an id; answers the form id as a string, which the tests splice into JSON bodies and
     * turn back with Long.valueOf for SQL parameters.
     */
    private String form(String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, 7751, System.nanoTime(), name);
    }

    /**
     * Saves an "add" default layout for PC (3001) and for MOBILE (3002), then another for PC
     * (3004); the read back then holds 3004 and 3002, so a later save for the same layout type and
     * client type replaces the earlier one. A save naming neither type answers with no data.
     */
    @Test
    void aFormsDefaultLayoutsAreSavedAndReadBack() throws Exception {
        String objId = form("Orders");
        mvc.perform(as(post(FORM + "layout/saveDefaultLayout"))
                        .content("{\"objId\":\"" + objId + "\",\"layoutId\":\"3001\",\"layoutType\":\"add\",\"clientType\":\"PC\"}"))
                .andExpect(jsonPath("$.data.layoutId").value(3001));
        mvc.perform(as(post(FORM + "layout/saveDefaultLayout"))
                        .content("{\"objId\":\"" + objId + "\",\"layoutId\":\"3002\",\"layoutType\":\"add\",\"clientType\":\"MOBILE\"}"))
                .andExpect(jsonPath("$.data.layoutId").value(3002));
        // containsInAnyOrder because the order in which the read lists the client types is not
        // part of what is checked.
        mvc.perform(as(get(FORM + "layout/getDefaultLayout")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].layoutId").value(Matchers.containsInAnyOrder(3001, 3002)));
        mvc.perform(as(post(FORM + "layout/saveDefaultLayout"))
                .content("{\"objId\":\"" + objId + "\",\"layoutId\":\"3004\",\"layoutType\":\"add\",\"clientType\":\"PC\"}"));
        mvc.perform(as(get(FORM + "layout/getDefaultLayout")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].layoutId").value(Matchers.containsInAnyOrder(3004, 3002)));
        // Body lacks layoutType and clientType; the assertion is only that the answer carries no
        // data.
        mvc.perform(as(post(FORM + "layout/saveDefaultLayout")).content("{\"objId\":\"" + objId + "\",\"layoutId\":\"3003\"}"))
                .andExpect(jsonPath("$.data").doesNotExist());
    }

    /**
     * A setting saved with enableRight and a group name answers a new id, and getFullSearch by the
     * form id answers that form id and the same group name.
     */
    @Test
    void aFormsFullSearchSettingIsSavedAndReadBack() throws Exception {
        String objId = form("Invoices");
        mvc.perform(as(post(FORM + "fullsearch/saveOrUpdateFullSearch"))
                        .content("{\"objId\":\"" + objId + "\",\"enableRight\":1,\"groupName\":\"Sales\"}"))
                .andExpect(jsonPath("$.data.id").isNotEmpty());
        mvc.perform(as(get(FORM + "fullsearch/getFullSearch")).param("objId", objId))
                .andExpect(jsonPath("$.data.objId").value(objId))
                .andExpect(jsonPath("$.data.groupName").value("Sales"));
    }

    /**
     * The second save carries no setting id, yet its file index must land under the setting stored
     * by the first save; the join counts live (delete_type 0) file index rows whose setting
     * belongs to this form, and exactly one is expected.
     */
    @Test
    void aFormsFullSearchSettingSavedAgainWithoutItsIdKeepsItsFileIndexUnderTheStoredSetting() throws Exception {
        String objId = form("Receipts");
        mvc.perform(as(post(FORM + "fullsearch/saveOrUpdateFullSearch")).content("{\"objId\":\"" + objId + "\",\"enableRight\":1}"));
        mvc.perform(as(post(FORM + "fullsearch/saveOrUpdateFullSearch")).content("{\"objId\":\"" + objId
                + "\",\"enableRight\":1,\"fileIndexDTOList\":[{\"fileField\":\"7\",\"enableIndex\":1}]}"));
        assertEquals(1, jdbc.queryForObject("select count(*) from ebdf_fullsearch_fileindex f join ebdf_fullsearch_info i"
                + " on i.id = f.full_search_id where i.obj_id = ? and f.delete_type = 0", Integer.class, Long.valueOf(objId)));
    }

    @Test
    void aFullSearchSettingWhoseFileIndexCannotBeStoredAnswersTheFailure() {
        String objId = form("Vouchers");
        // a file field id longer than its column holds
        String field = "7".repeat(65);
        // assertThrows wraps mvc.perform itself, so the storage failure has to propagate out of
        // the request instead of coming back as an ordinary JSON answer.
        assertThrows(Exception.class, () -> mvc.perform(as(post(FORM + "fullsearch/saveOrUpdateFullSearch")).content("{\"objId\":\""
                + objId + "\",\"enableRight\":1,\"fileIndexDTOList\":[{\"fileField\":\"" + field + "\",\"enableIndex\":1}]}")));
    }

    /**
     * Same over-long file field sent through FullSearchInfoService directly; the employee carries
     * TENANT so the service works under this run's tenant, and the call must throw rather than
     * return.
     */
    @Test
    void aFileIndexThatCannotBeStoredIsNotAnsweredAsSaved() {
        String objId = form("Bills");
        FullSearchFileIndexDTO index = new FullSearchFileIndexDTO();
        index.setFileField("7".repeat(65));
        SimpleEmployee user = new SimpleEmployee(1L);
        user.setTenantKey(TENANT);
        assertThrows(Exception.class, () -> fullSearch.saveOrUpdateFileIndex(List.of(index), Long.valueOf(objId), user));
    }

    /**
     * Turns full search on with 'name' as the searched column, then seeds one live row and one
     * deleted row (delete_type 1). The "ebdata" sync counts only the live row, and its page's
     * hashMap is keyed by row id. The "ebright" sync counts the form itself, keyed by form id,
     * with the form's name.
     */
    @Test
    void theSearchServerSyncsTheRowsOfAFormWithFullSearchOn() {
        String objId = form("Contracts");
        jdbc.update("update ebdf_obj set enable_full_search = 1, full_search = 'name', create_time = now(), update_time = now()"
                + " where id = ?", Long.valueOf(objId));
        // nanoTime gives the live row's id and row + 1 the deleted one's; each is reused as its
        // own form_data_id.
        long row = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, form_data_id, name, creator, tenant_key, delete_type, create_time, update_time)"
                + " values (?, ?, ?, 'Lease', 1, ?, 0, now(), now()), (?, ?, ?, 'Gone', 1, ?, 1, now(), now())",
                row, Long.valueOf(objId), row, TENANT, row + 1, Long.valueOf(objId), row + 1, TENANT);
        assertEquals(1, searchRest.getSynsDataTotal("ebdata", TENANT, objId, null, null, null, null));
        Map<?, ?> rows = (Map<?, ?>) searchRest.getSynsData("ebdata", TENANT, objId, null, null, null, 0, null, null).get("hashMap");
        assertEquals("Lease", ((Map<?, ?>) rows.get(row)).get("name"));
        assertEquals(1, searchRest.getSynsDataTotal("ebright", TENANT, objId, null, null, null, null));
        Map<?, ?> forms = (Map<?, ?>) searchRest.getSynsData("ebright", TENANT, objId, null, null, null, 0, null, null).get("hashMap");
        assertEquals("Contracts", ((Map<?, ?>) forms.get(Long.valueOf(objId))).get("name"));
    }

    /**
     * Seeds the same live and deleted pair, then collects the tenant's rows created between one
     * day before and one day after now. The filter keeps only this form's rows, since other tests'
     * rows of the tenant fall in that window too. Only 'Lease' may remain, so the deleted 'Gone'
     * row is left out.
     */
    @Test
    void theSearchServerCollectsTheLiveRowsOfAFormCreatedInARange() {
        String objId = form("Leases");
        jdbc.update("update ebdf_obj set enable_full_search = 1, full_search = 'name' where id = ?", Long.valueOf(objId));
        long row = System.nanoTime();
        jdbc.update("insert into ebdf_data (id, obj_id, form_data_id, name, creator, tenant_key, delete_type, create_time, update_time)"
                + " values (?, ?, ?, 'Lease', 1, ?, 0, now(), now()), (?, ?, ?, 'Gone', 1, ?, 1, now(), now())",
                row, Long.valueOf(objId), row, TENANT, row + 1, Long.valueOf(objId), row + 1, TENANT);
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        List<Map<String, Object>> rows = searchRest.collectByDate(TENANT, new Date(System.currentTimeMillis() - day),
                new Date(System.currentTimeMillis() + day), 0, 100);
        assertEquals(List.of("Lease"), rows.stream().filter(r -> objId.equals(r.get("objId"))).map(r -> r.get("name")).collect(Collectors.toList()));
    }

    /**
     * Three permissions of the form: one showing the layout through layout_id, one through
     * mobile_edit_layout_id, and one naming layout + 9. Only the first two are references, and
     * contains also fixes their order: layout + 1 before layout + 2, with org types "all" then
     * "employee".
     */
    @Test
    void theRulesShowingALayoutAreListedAsItsReferences() throws Exception {
        String objId = form("Stock");
        long layout = System.nanoTime();
        // Parameters in order are id, tenant, belong_id, org_type, org_id, layout_id and
        // mobile_edit_layout_id; a 0 in a layout column means that column names no layout.
        String insert = "insert into ebdf_permission (id, tenant_key, belong, belong_id, org_type, org_id, code_type, right_type,"
                + " layout_id, mobile_edit_layout_id, delete_type) values (?, ?, 'obj', ?, ?, ?, 'obj_data', '1', ?, ?, 0)";
        jdbc.update(insert, layout + 1, TENANT, objId, "all", 0, layout, 0);
        jdbc.update(insert, layout + 2, TENANT, objId, "employee", 1, 0, layout);
        jdbc.update(insert, layout + 3, TENANT, objId, "all", 0, layout + 9, 0);
        mvc.perform(as(get(FORM + "layout/getReferencePermission/" + layout)).param("objId", objId))
                .andExpect(jsonPath("$.data[*].id").value(Matchers.contains(String.valueOf(layout + 1), String.valueOf(layout + 2))))
                .andExpect(jsonPath("$.data[*].orgType").value(Matchers.contains("all", "employee")));
    }

    /**
     * Seeds a name label for layout `layout`: a multilingual row pointing it at label id layout +
     * 1, and a language 7 value 'Main' for that label. After the copy, exactly one name-label row
     * of the tenant must belong to another layout with a label id that is neither 0 nor the
     * source's, so the copy got a label of its own.
     */
    @Test
    void aCopiedLayoutGetsACopyOfItsNamesLabel() throws Exception {
        long layout = System.nanoTime();
        long label = layout + 1;
        jdbc.update("insert into ebdf_multilingual (id, table_dataid, table_field, lableid, tenant_key, delete_type)"
                + " values (?, ?, 'form_layout_version.name', ?, ?, 0)", layout, layout, label, TENANT);
        jdbc.update("insert into ebdf_multilangset (id, target_id, language_id, tablefield, fieldvalue, tenant_key, delete_type)"
                + " values (?, ?, 7, 'form_layout_version.name', 'Main', ?, 0)", label, label, TENANT);
        // The expected data is the copy endpoint's fixed success message.
        mvc.perform(as(post(FORM + "layout/copy/" + layout)).content("{\"name\":\"Main copy\"}"))
                .andExpect(jsonPath("$.data").value("复制成功！"));
        // queryForList over a count yields a one-element list, hence the comparison with
        // List.of(1L).
        assertEquals(List.of(1L), jdbc.queryForList("select count(*) from ebdf_multilingual where tenant_key = ?"
                + " and table_field = 'form_layout_version.name' and table_dataid <> ? and lableid not in (0, ?)", Long.class, TENANT, layout, label));
    }
}

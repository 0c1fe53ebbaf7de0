/*
 * Drives the form association endpoints over MockMvc in a random-port Spring Boot context, sending
 * tenant and user headers through as() on most calls. Each test makes its own form by inserting a
 * live ebdf_obj row with a nanoTime id, under a tenant key fixed for the class. It then saves
 * associations, reads them back with JsonPath, and checks their order, open state and deletion.
 * Some tests write tables directly with JdbcTemplate to reach states the endpoints do not set. One
 * test polls the database for a change that may land after its request returns.
 */
package com.zalmevel.ebuilder.form.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import java.util.List;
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
 * A form's associations (DataAssociationConfigController): saved, listed in their order, reordered, turned
 * off and deleted; their groups; the form's association setting and who may use associations on its pages; a row's own
 * setting of them (UsDataAssociationConfigController: turned off and reordered for that row only).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormAssociationJobsTest {

    /**
     * One tenant key per class load, "fass" plus the current milliseconds, keeps these rows apart
     * from other runs.
     */
    private static final String TENANT = "fass" + System.currentTimeMillis();

    /**
     * Base path of the management association routes; the fs path and the row path used further
     * down are separate routes.
     */
    private static final String ASSOCIATION = "/api/bs/ebuilder/form/association/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        // Adds the tenant header, user id 1 and a JSON content type. Callers that need form
        // encoding set their own content type after this, which replaces the JSON one.
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    private String form() {
        // The nanoTime string serves as both the row id and its form_id, with app id 75 and
        // delete_type 0, so the row counts as a live form.
        String id = String.valueOf(System.nanoTime());
        jdbc.update("insert into ebdf_obj (id, app_id, name, obj_name, tenant_key, form_id, table_type, delete_type)"
                + " values (?, 75, 'Orders', 'Orders', ?, ?, 'normal', 0)", id, TENANT, id);
        return id;
    }

    private List<String> list(String objId, String path) throws Exception {
        // Runs the list request and pulls the values at a JsonPath out of the raw body;
        // "$.data.datas[*].id" gives the ids in list order.
        return JsonPath.read(mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId)).andReturn()
                .getResponse().getContentAsString(), path);
    }

    @Test
    void associationsAreListedReorderedAndDeleted() throws Exception {
        String objId = form();
        // Saved in this order, the two must list as Lines then Invoices, so a new association is
        // placed after the existing ones.
        for (String name : new String[] {"Lines", "Invoices"}) {
            mvc.perform(as(post(ASSOCIATION + "saveOrUpdate")).content("{\"objId\":\"" + objId + "\",\"pageName\":\"" + name + "\",\"open\":true}"))
                    .andExpect(jsonPath("$.code").value(200));
        }
        mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.datas[*].pageName").value(Matchers.contains("Lines", "Invoices")));
        List<String> ids = list(objId, "$.data.datas[*].id");
        // Moving the second one (Invoices) onto the first one's place swaps them: the answer is a
        // fixed success text and the next list shows Invoices first.
        mvc.perform(as(get(ASSOCIATION + "updateOrder")).param("sourceId", ids.get(1)).param("targetId", ids.get(0)))
                .andExpect(jsonPath("$.data").value("保存排序成功！"));
        mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId))
                .andExpect(jsonPath("$.data.datas[*].pageName").value(Matchers.contains("Invoices", "Lines")));
        // The ids were read before the swap, so ids.get(0) is still Lines; its closed state is
        // found by filtering on its name, not on its position.
        mvc.perform(as(post(ASSOCIATION + "updateIsOpenById")).param("id", ids.get(0)).param("open", "false"));
        mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId))
                .andExpect(jsonPath("$.data.datas[?(@.pageName == 'Lines')].open").value(Matchers.contains(false)));
        // ids.get(1) is Invoices, so only Lines is left after this delete.
        mvc.perform(as(post(ASSOCIATION + "deleteById")).param("id", ids.get(1))).andExpect(jsonPath("$.code").value(200));
        mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId))
                .andExpect(jsonPath("$.data.datas[*].pageName").value(Matchers.contains("Lines")));
    }

    @Test
    void groupsAndTheSettingAreSaved() throws Exception {
        String objId = form();
        // The groups are sent as a JSON array inside one form-encoded parameter, and the group
        // list returns them in the order sent.
        mvc.perform(as(post(ASSOCIATION + "save")).contentType(MediaType.APPLICATION_FORM_URLENCODED).param("objId", objId)
                .param("groups", "[{\"groupName\":\"Sales\"},{\"groupName\":\"Stock\"}]"));
        mvc.perform(as(get(ASSOCIATION + "getAssociationGroupList/" + objId)))
                .andExpect(jsonPath("$.data[*].groupName").value(Matchers.contains("Sales", "Stock")));
        // A groups value that is not a JSON array is refused with a fixed parse-error message.
        mvc.perform(as(post(ASSOCIATION + "save")).contentType(MediaType.APPLICATION_FORM_URLENCODED).param("objId", objId)
                        .param("groups", "Sales"))
                .andExpect(jsonPath("$.msg").value("groups无法正常解析"));
        // The base setting holds a numeric flag and a nested style object, and getBaseConfig
        // returns both unchanged.
        mvc.perform(as(post(ASSOCIATION + "saveOrUpdateBaseConfig"))
                .content("{\"objId\":\"" + objId + "\",\"showAssociationSetting\":1,\"associationSettingStyle\":{\"style\":\"tab\"}}"));
        mvc.perform(as(get(ASSOCIATION + "getBaseConfig")).param("objId", objId))
                .andExpect(jsonPath("$.data.showAssociationSetting").value(1))
                .andExpect(jsonPath("$.data.associationSettingStyle.style").value("tab"));
        // The two permission entries, one user and one for all, come back in the order they were
        // saved.
        mvc.perform(as(post(ASSOCIATION + "saveFrontAssPermission")).content("{\"objId\":\"" + objId + "\",\"permissions\":["
                + "{\"selectedType\":\"user\",\"dataid\":\"1\"},{\"selectedType\":\"all\",\"dataid\":\"0\"}]}"));
        mvc.perform(as(get(ASSOCIATION + "getFrontAssPermission")).param("objId", objId))
                .andExpect(jsonPath("$.data[*].selectedType").value(Matchers.contains("user", "all")));
    }

    @Test
    void theThirdPartysOrderOfAssociationsOutlastsASwitch() throws Exception {
        String objId = form();
        // Every call on this third-party route carries a cid parameter; here it is the form's own
        // id.
        String fs = "/api/ebuilder/form/fs/association/";
        for (String name : new String[] {"Lines", "Invoices"}) {
            mvc.perform(as(post(fs + "saveOrUpdate")).param("cid", objId).content("{\"objId\":\"" + objId + "\",\"pageName\":\""
                    + name + "\",\"open\":true}"));
        }
        // Built once so that the same list request runs before and after the changes.
        MockHttpServletRequestBuilder list = get(fs + "getListByObjId").param("cid", objId).param("objId", objId).param("terminal", "front");
        List<String> ids = JsonPath.read(mvc.perform(as(list)).andReturn().getResponse().getContentAsString(), "$.data.datas[*].id");
        // Every association is opened first, so the order check below starts with all of them
        // open.
        for (String id : ids) {
            mvc.perform(as(post(fs + "updateIsOpenById")).param("cid", objId).param("id", id).param("open", "true"));
        }
        // updateOrderV2 takes the whole new order as a list of ids, here Invoices before Lines.
        mvc.perform(as(post(fs + "updateOrderV2")).param("cid", objId).content("{\"orderIds\":[\"" + ids.get(1) + "\",\"" + ids.get(0) + "\"]}"));
        // Closing Lines after the reorder must keep the new order: the last list still shows
        // Invoices first.
        mvc.perform(as(post(fs + "updateIsOpenById")).param("cid", objId).param("id", ids.get(0)).param("open", "false"));
        mvc.perform(as(list)).andExpect(jsonPath("$.data.datas[*].pageName").value(Matchers.contains("Invoices", "Lines")));
    }

    @Test
    void aRowsOwnSettingsOfTheFormsAssociationsAreKeptForThatRow() throws Exception {
        String objId = form();
        // Employee 7501 of this tenant is the user whose row views are read below; MySQL's replace
        // into lets the insert run again without a key clash.
        jdbc.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (7501, ?, 'Ann', 'Ann', 10)", TENANT);
        for (String name : new String[] {"Lines", "Invoices"}) {
            // Each association carries an "all" permission, so user 7501 may see both.
            mvc.perform(as(post(ASSOCIATION + "saveOrUpdate")).content("{\"objId\":\"" + objId + "\",\"pageName\":\"" + name
                    + "\",\"open\":true,\"associationPermissions\":[{\"selectedType\":\"all\",\"dataid\":\"0\"}]}"));
        }
        List<String> ids = list(objId, "$.data.datas[*].id");
        String row = "/api/ebuilder/form/association/";
        // With dataId 501, the close and the reorder below apply to that row only.
        mvc.perform(as(post(row + "updateIsOpenById")).param("cid", objId).param("id", ids.get(0)).param("open", "false")
                .param("dataId", "501"));
        mvc.perform(as(post(row + "updateOrderV2")).param("cid", objId)
                .content("{\"orderIds\":[\"" + ids.get(1) + "\",\"" + ids.get(0) + "\"],\"dataId\":501}"));
        // Row 501 sees its own order with Lines closed. Row 502 has no settings of its own, so it
        // sees the form's order with Lines open, which is what the negated equals check gives for
        // each row.
        for (String[] rowAndOrder : new String[][] {{"501", "Invoices", "Lines"}, {"502", "Lines", "Invoices"}}) {
            // These calls skip as(): they send the headers by hand as user 7501 and set no JSON
            // content type.
            mvc.perform(get(row + "getListByDataId").header("x-tenant-key", TENANT).header("x-user-id", "7501").param("cid", objId)
                            .param("objId", objId).param("dataId", rowAndOrder[0]))
                    .andExpect(jsonPath("$.data.datas[*].pageName").value(Matchers.contains(rowAndOrder[1], rowAndOrder[2])))
                    .andExpect(jsonPath("$.data.datas[?(@.pageName == 'Lines')].open").value(Matchers.contains(!"501".equals(rowAndOrder[0]))));
        }
        // The form-wide list is not touched by the row settings: both are open and Lines is first.
        mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId))
                .andExpect(jsonPath("$.data.datas[*].open").value(Matchers.contains(true, true)))
                .andExpect(jsonPath("$.data.datas[*].pageName").value(Matchers.contains("Lines", "Invoices")));
    }

    @Test
    void anAssociationShowingAVirtualFormsListNamesItsParametersFieldsWithTheirForm() throws Exception {
        // Two forms, the second renamed Clients, are joined by a virtual form row whose id is
        // reused for its list row and for a field of Clients.
        String orders = form();
        String clients = form();
        jdbc.update("update ebdf_obj set name = 'Clients', obj_name = 'Clients' where id = ?", clients);
        long virtual = System.nanoTime();
        jdbc.update("insert into ebdf_virtualform (id, tenant_key, name, objid1, objid2, delete_type) values (?, ?, 'OrdersOfClients', ?, ?, 0)",
                virtual, TENANT, orders, clients);
        jdbc.update("insert into ebdf_list (id, obj_id, tenant_key, delete_type) values (?, ?, ?, 0)", virtual, virtual, TENANT);
        // The field City belongs to Clients through obj_id, and its id equals the virtual id,
        // which the parameter below uses as its name.
        jdbc.update("insert into ebdf_field (id, obj_id, name, field_id, show_name, field_name, type, component_key, number, tenant_key, delete_type)"
                + " values (?, ?, ?, ?, 'City', 'City', 'Text', 'Text', 1, ?, 0)", virtual, clients, virtual, virtual, TENANT);
        mvc.perform(as(post(ASSOCIATION + "saveOrUpdate")).content("{\"objId\":\"" + orders + "\",\"pageName\":\"Clients\",\"open\":true}"));
        String id = list(orders, "$.data.datas[*].id").get(0);
        // The association is pointed at the virtual form's list straight in the table, as page
        // type SEARCH with the virtual id as the page.
        jdbc.update("update ebdf_data_association set page_type = 'SEARCH', page_id = ? where id = ?", String.valueOf(virtual), Long.valueOf(id));
        // A FORMFIELDS parameter is named by the field id. The read must render that name as the
        // field's name followed by its owning form in brackets, City[Clients].
        jdbc.update("insert into ebdf_association_params (id, association_id, name_type, name, value_type, value, tenant_key, delete_type)"
                + " values (?, ?, 'FORMFIELDS', ?, 'fixed', 'x', ?, 0)", virtual, Long.valueOf(id), String.valueOf(virtual), TENANT);
        mvc.perform(as(get("/api/ebuilder/form/fs/association/getDataAssociationById/" + id)).param("cid", orders))
                .andExpect(jsonPath("$.data.dataSource.params[0].name.content").value("City[Clients]"));
    }

    @Test
    void anAssociationsCustomTipIsSavedThenChangedAndItsHistoryIsMigratedOnTheNextList() throws Exception {
        String objId = form();
        String body = "{\"objId\":\"" + objId + "\",\"pageName\":\"Claims\",\"open\":true,\"customTips\":{\"tipsEnable\":true,"
                + "\"tipsAction\":\"warn\",\"tipsSql\":\"\"}}";
        mvc.perform(as(post(ASSOCIATION + "saveOrUpdate")).content(body)).andExpect(jsonPath("$.code").value(200));
        // The association id and the tip id are read from the tables, because the save answer is
        // checked only for its code.
        String id = jdbc.queryForObject("select cast(id as char) from ebdf_data_association where obj_id = ?", String.class, Long.parseLong(objId));
        Long tip = jdbc.queryForObject("select id from ebdf_custom_tips where target_id = ?", Long.class, Long.parseLong(id));
        // Resending the body with both ids, through the fs route, updates the same association and
        // tip rather than making new ones; the tip becomes disabled with action stop.
        mvc.perform(as(post("/api/ebuilder/form/fs/association/saveOrUpdate")).param("cid", objId).content(body.replace("\"objId\"",
                        "\"id\":\"" + id + "\",\"objId\"").replace("\"tipsEnable\":true,\"tipsAction\":\"warn\"",
                        "\"id\":\"" + tip + "\",\"tipsEnable\":false,\"tipsAction\":\"stop\"")))
                .andExpect(jsonPath("$.code").value(200));
        org.junit.jupiter.api.Assertions.assertEquals("stop", jdbc.queryForObject("select tips_action from ebdf_custom_tips where id = ?",
                String.class, tip));
        // listing the form's associations migrates those of its app not yet migrated (one made before: history_migrate null;
        // then 2 done, 3 failed)
        jdbc.update("update ebdf_data_association set history_migrate = null where id = ?", Long.parseLong(id));
        // The test does not expect the migration to be done when the list call returns, so it
        // polls the column up to 50 times, 100 ms apart, for about 5 seconds at most.
        mvc.perform(as(get(ASSOCIATION + "getListByObjId")).param("objId", objId));
        Integer migrated = null;
        for (int i = 0; i < 50 && migrated == null; i++) {
            Thread.sleep(100);
            migrated = jdbc.queryForObject("select history_migrate from ebdf_data_association where id = ?", Integer.class, Long.parseLong(id));
        }
        // Any non-null value passes, since done and failed outcomes alike show that the migration
        // ran.
        org.junit.jupiter.api.Assertions.assertNotNull(migrated);
    }
}

package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The design-time jobs of an app's forms (006_ebuilder ObjController, EbuilderGroupController, VirtualFormController,
 * EbuilderMoveObjController, CacheOperateController): ordering an app's forms, its approval pick list and data counts,
 * a form's data title, its menu group and its extended-permission group; a virtual form joining two forms, made, read
 * and deleted (a second one of the same name refused); a form moved to another app; the cache keys of an app's forms.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormAppJobsTest {

    private static final String TENANT = "faj" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    private String form(long app, String name) {
        return MadeForms.make(formUtil, jdbc, TENANT, app, System.nanoTime(), name);
    }

    @Test
    void formsOfAnAppAreOrderedForApprovalAndCounted() throws Exception {
        String a = form(7801, "Alpha");
        String b = form(7801, "Beta");
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/orderForms")).content("[\"" + b + "\",\"" + a + "\"]"));
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/getFormForApproval")).content("{\"appId\":\"7801\"}"))
                .andExpect(jsonPath("$.data[*].id", contains(b, a)));
        jdbc.update("insert into ebdf_data (id, obj_id, form_id, tenant_key, delete_type) values (?, ?, 1, ?, 0)",
                System.nanoTime(), Long.parseLong(a), TENANT);
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getObjDataCount/7801")))
                .andExpect(jsonPath("$.data[*].id", contains(Long.parseLong(a))))
                .andExpect(jsonPath("$.data[0].canExport").value(true));
    }

    @Test
    void aFormsDataTitleGroupAndExtendedPermissionAreSaved() throws Exception {
        String id = form(7803, "Gamma");
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveDataName")).param("objId", id).param("dnEnable", "1")
                .param("dnTemplate", "$title$").param("dnEdit", "1"));
        mvc.perform(as(post("/api/bs/ebuilder/form/group/move")).param("id", id).param("groupId", "55").param("type", "obj"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/openExtendPermission")).param("objId", id))
                .andExpect(jsonPath("$.data").value(true));
        Assertions.assertEquals("1|$title$|55|ebuilderform", jdbc.queryForObject("select concat_ws('|', dn_enable, dn_template,"
                + " group_id, permission_extend_group) from ebdf_obj where id = ?", String.class, Long.parseLong(id)));
    }

    @Test
    void aVirtualFormJoinsTwoFormsAndItsNameIsTakenOnce() throws Exception {
        String a = form(7804, "Orders");
        String b = form(7804, "Clients");
        String body = "{\"appid\":\"7804\",\"virtualform\":{\"name\":\"OrdersOfClients\",\"objid1\":\"" + a
                + "\",\"objid2\":\"" + b + "\",\"joinType\":\"left\"},\"joinfields\":[{\"field1\":\"11\",\"field2\":\"12\"}]}";
        String id = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/virtual/saveOrUpdate"))
                .content(body)).andReturn().getResponse().getContentAsString(), "$.data.id");
        mvc.perform(as(get("/api/bs/ebuilder/form/virtual/getById")).param("id", id))
                .andExpect(jsonPath("$.data.virtualform.objid2.content").value("Clients"))
                .andExpect(jsonPath("$.data.joinfields[0].field2").value("12"));
        mvc.perform(as(post("/api/bs/ebuilder/form/virtual/saveOrUpdate")).content(body))
                .andExpect(jsonPath("$.msg").value("已存在相同名称的表"));
        mvc.perform(as(post("/api/bs/ebuilder/form/virtual/delete")).param("id", id));
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7804"))).andExpect(jsonPath("$.data[*].id", hasItem(a)))
                .andExpect(jsonPath("$.data[*].id", not(hasItem(id))));
    }

    @Test
    void aFormMovedToAnotherAppIsListedThere() throws Exception {
        String id = form(7805, "Epsilon");
        String key = com.jayway.jsonpath.JsonPath.read(mvc.perform(as(post("/api/bs/ebuilder/form/obj/moveobj/move"))
                .content("{\"objId\":\"" + id + "\",\"oldAppId\":\"7805\",\"newAppId\":\"7806\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data.cacheKey");
        String status = "";
        for (int i = 0; i < 50 && !status.contains("\"isFinish\":1"); i++) {
            Thread.sleep(200);
            status = mvc.perform(as(get("/api/bs/ebuilder/form/obj/moveobj/getMoveStatus")).param("cacheKey", key))
                    .andReturn().getResponse().getContentAsString();
        }
        Assertions.assertTrue(status.contains("\"isFinish\":1"), status);
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7806"))).andExpect(jsonPath("$.data[*].id", hasItem(id)));
    }

    @Test
    void theCacheKeysOfAnAppsFormsAreListed() throws Exception {
        String id = form(7807, "Delta");
        mvc.perform(as(get("/api/bs/ebuilder/form/cache/removeByApp")).param("appId", "7807").param("module", "objDao"))
                .andExpect(jsonPath("$.data", hasItem(org.hamcrest.Matchers.containsString(id))));
    }
}

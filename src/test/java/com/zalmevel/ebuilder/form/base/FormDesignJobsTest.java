package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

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
 * The form design jobs of the form service: making a form is refused by the licensed form count (no
 * licence here); behind that check, a form of an app (its form in the form engine, its row in ebdf_obj) is listed and
 * read (ObjController), a field added to it (the e-builder field route) is listed back; retitling a form that is not
 * there answers the code's own error.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormDesignJobsTest {

    /**
     * The tenant key is new each run, so forms and rows left in a shared database by earlier runs
     * are never seen here.
     */
    private static final String TENANT = "fdj" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    /**
     * Every request in these tests goes out as user 1 of this run's tenant, with a JSON body.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    /** A form as making it leaves one: its form in the form engine, its row in ebdf_obj. */
    private String form(long objId, String name) {
        // App 7701 holds every form made here, while app 7702 is kept empty so the refusal test
        // can check that nothing reached it.
        return MadeForms.make(formUtil, jdbc, TENANT, 7701, objId, name);
    }

    @Test
    void makingAFormIsRefusedByTheLicensedFormCount() throws Exception {
        // Both the bs route and the fs route are checked against the same licensed count.
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveOrUpdate")).content(
                        "{\"appId\":\"7702\",\"name\":\"Orders\",\"showName\":\"Orders\",\"tableType\":\"common\",\"objType\":\"editview\"}"))
                .andExpect(jsonPath("$.msg", Matchers.containsString("表单数已超过购买的数量")));
        // The fs route needs the cid of an existing form, so one is made first under its own
        // nanoTime id.
        mvc.perform(as(post("/api/ebuilder/form/fs/obj/saveOrUpdate")).param("cid", form(System.nanoTime(), "Shared")).content(
                        "{\"appId\":\"7702\",\"name\":\"Orders\",\"showName\":\"Orders\",\"tableType\":\"common\",\"objType\":\"editview\"}"))
                .andExpect(jsonPath("$.msg", Matchers.containsString("表单数已超过购买的数量")));
        // After both refusals app 7702 must still list nothing, so the count check comes before
        // any row is written.
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7702"))).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void aFormOfAnAppIsListedAndRead() throws Exception {
        String objId = form(System.nanoTime(), "Orders");
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7701")))
                .andExpect(jsonPath("$.data[*].id", hasItem(objId)));
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getInfoById/" + objId)))
                .andExpect(jsonPath("$.data.name").value("Orders"))
                .andExpect(jsonPath("$.data.appId").value("7701"));
    }

    @Test
    void aFieldAddedToAFormIsAmongItsFields() throws Exception {
        String objId = form(System.nanoTime(), "Customers");
        // The new field's title comes back as text, and getFields below shows it as fieldShowName.
        mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\"" + objId
                        + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Phone\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andExpect(jsonPath("$.data.text").value("Phone"));
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getFields")).param("objId", objId))
                .andExpect(jsonPath("$.data.allFields[*].fieldShowName", hasItem("Phone")));
    }

    @Test
    void retitlingAFormThatIsNotThereIsRefused() throws Exception {
        // Form id 1 is not there for this run's fresh tenant, so the retitle meets the code's own
        // not-found message.
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveOrUpdateTitle")).content("{\"id\":\"1\",\"appId\":\"7701\",\"showName\":\"X\"}"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg").value("表单不存在或已被删除"));
    }
}

package com.zalmevel.ebuilder.form.base;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The form design jobs of the form service (006_ebuilder): a form made in an app (ObjController) and a field added to it
 * (the e-builder field route), each listed back; retitling a form that is not there answers the code's own error.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormDesignJobsTest {

    private static final String TENANT = "fdj" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    private String createForm(String name) throws Exception {
        String body = mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveOrUpdate")).content(
                        "{\"appId\":\"7701\",\"name\":\"" + name + "\",\"showName\":\"" + name + "\",\"tableType\":\"common\",\"objType\":\"editview\"}"))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(body).getJSONObject("data").getString("id");
    }

    @Test
    void aFormMadeInAnAppIsListedAndRead() throws Exception {
        String objId = createForm("Orders");
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getList/7701")))
                .andExpect(jsonPath("$.data[*].id", hasItem(objId)));
        mvc.perform(as(get("/api/bs/ebuilder/form/obj/getInfoById/" + objId)))
                .andExpect(jsonPath("$.data.name").value("Orders"))
                .andExpect(jsonPath("$.data.appId").value("7701"));
    }

    @Test
    void aFieldAddedToAFormIsAmongItsFields() throws Exception {
        String objId = createForm("Customers");
        mvc.perform(as(post("/api/bs/ebuilder/form/ebfield/saveOrUpdateFieldForNewList")).content("{\"objId\":\"" + objId
                        + "\",\"pageId\":\"1\",\"compId\":\"c1\",\"fieldInfo\":{\"title\":\"Phone\",\"itemType\":\"Text\",\"dataIndex\":\"-1\"}}"))
                .andExpect(jsonPath("$.data.text").value("Phone"));
        mvc.perform(as(get("/api/bs/ebuilder/form/field/getFields")).param("objId", objId))
                .andExpect(jsonPath("$.data.allFields[*].fieldShowName", hasItem("Phone")));
    }

    @Test
    void retitlingAFormThatIsNotThereIsRefused() throws Exception {
        mvc.perform(as(post("/api/bs/ebuilder/form/obj/saveOrUpdateTitle")).content("{\"id\":\"1\",\"appId\":\"7701\",\"showName\":\"X\"}"))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg").value("表单不存在或已被删除"));
    }
}

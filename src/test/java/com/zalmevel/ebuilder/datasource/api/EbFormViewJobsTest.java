package com.zalmevel.ebuilder.datasource.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 001's form data source (/sapi/{module}/ebform/data) over the members of the form service's views: the search history
 * of a user in a form's tree, the occupation view's settings and bottom list. Same context as DataSourceJobsTest.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=${DS_TEST_PORT:18186}")
@AutoConfigureMockMvc
class EbFormViewJobsTest {

    static {
        if (System.getProperty("ebuilder.security.key") == null && System.getenv("EBUILDER_SECURITY_KEY") == null) {
            System.setProperty("ebuilder.security.key", "data-source-jobs-test");
        }
    }

    private static final String BASE = "/sapi/ebuilder/form/ebform/data/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private MockHttpServletRequestBuilder call(String tenant, String route, String param) {
        return post(BASE + route).param("param", param).header("x-tenant-key", tenant).header("x-user-id", "1001");
    }

    @Test
    void treeSearchHistoryIsAddedListedNewestFirstAndDeleted() throws Exception {
        String tenant = "th" + System.nanoTime();
        String tree = "{\"pageId\":\"7001\",\"compId\":\"tree-a\"";
        mvc.perform(call(tenant, "addSearchHistory", tree + ",\"search\":\"alpha\"}")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(call(tenant, "addSearchHistory", tree + ",\"search\":\"beta\"}")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(call(tenant, "addSearchHistory", tree + ",\"search\":\"alpha\"}")).andExpect(jsonPath("$.data").value(true));
        String body = mvc.perform(call(tenant, "querySearchHistoryMap", tree + "}"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].keyword").value("alpha"))
                .andReturn().getResponse().getContentAsString();
        String id = JSONObject.parseObject(body).getJSONArray("data").getJSONObject(1).getString("id");
        mvc.perform(call(tenant, "deleteSearchHistory", tree + ",\"dataId\":\"" + id + "\"}")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(call(tenant, "deleteSearchHistory", tree + ",\"dataId\":\"" + id + "\"}")).andExpect(jsonPath("$.data").value(false));
        mvc.perform(call(tenant, "deleteSearchHistory", tree + ",\"dataId\":\"x\"}")).andExpect(jsonPath("$.code").value(500));
        mvc.perform(call(tenant, "deleteSearchHistory", tree + "}")).andExpect(jsonPath("$.data").value(true));
        mvc.perform(call(tenant, "querySearchHistoryMap", tree + "}")).andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void occupationBottomListShowsTheChosenFieldsAndAViewNotThereIsRefused() throws Exception {
        String tenant = "to" + System.nanoTime();
        long objId = System.nanoTime();
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (?, 930200, 'Bookings', ?)", objId, tenant);
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key) values"
                + " (?, ?, 'r', 'Room', 'Text', 1, ?), (?, ?, 's', 'Start', 'Date', 2, ?)", objId + 1, objId, tenant, objId + 2, objId, tenant);
        JSONObject config = new JSONObject();
        config.put("objId", String.valueOf(objId));
        config.put("isSeting", "1");
        config.put("listShowFields", "[{\"id\":\"" + (objId + 1) + "\"},{\"id\":\"" + (objId + 2) + "\"}]");
        mvc.perform(call(tenant, "getOccupyBottomList", "{\"config\":" + config.toJSONString() + "}"))
                .andExpect(jsonPath("$.data.columns[0].title").value("Room"))
                .andExpect(jsonPath("$.data.columns[1].dataIndex").value("field_2"));
        mvc.perform(call(tenant, "getResourceUsageView", "{\"config\":{\"objId\":\"" + objId + "\",\"occupyId\":\"424242\"}}"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("视图页面不存在！"));
    }
}

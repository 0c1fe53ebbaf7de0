package com.zalmevel.ebuilder.form.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Sharing a row outside (006_ebuilder ExternalShareController, ExternalSharePapiController): a row's share links are
 * made on first request, and a link opened by its id names the shared row; an unknown link is refused.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FormExternalShareJobsTest {

    private static final String TENANT = "fxs" + System.currentTimeMillis();

    @Autowired
    private MockMvc mvc;

    @Autowired
    private FormUtil formUtil;

    @Autowired
    private JdbcTemplate jdbc;

    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", TENANT).header("x-user-id", "1").contentType(MediaType.APPLICATION_JSON);
    }

    @Test
    void aSharedLinkOpensTheSharedRow() throws Exception {
        String objId = MadeForms.make(formUtil, jdbc, TENANT, 7761, System.nanoTime(), "Orders");
        String share = "/api/ebuilder/form/externalShare/";
        String row = JsonPath.read(mvc.perform(as(post("/api/ebuilder/form/data/addData")).param("cid", objId)
                .content("{\"obj_id\":\"" + objId + "\",\"name\":\"first order\"}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        String answer = mvc.perform(as(get(share + "getAllExternalShare")).param("cid", objId).param("objId", objId)
                .param("dataId", row)).andReturn().getResponse().getContentAsString();
        List<String> links = JsonPath.read(answer, "$.data[*].id");
        String link = links.get(0);
        assertEquals(links, JsonPath.read(mvc.perform(as(get(share + "getAllExternalShare")).param("cid", objId)
                .param("objId", objId).param("dataId", row)).andReturn().getResponse().getContentAsString(), "$.data[*].id"));
        mvc.perform(as(get("/papi/ebuilder/form/externalShare/getExternalShare")).param("id", link).param("tenantKey", TENANT))
                .andExpect(jsonPath("$.data.info.dataId").value(row))
                .andExpect(jsonPath("$.data.info.objId").value(objId))
                .andExpect(jsonPath("$.data.dataName").value("first order"));
        mvc.perform(as(post("/papi/ebuilder/form/externalShare/checkExternalShareRight"))
                        .content("{\"externalShareId\":\"1\",\"terminalType\":\"PC\"}"))
                .andExpect(jsonPath("$.msg").value("参数错误！"));
    }
}

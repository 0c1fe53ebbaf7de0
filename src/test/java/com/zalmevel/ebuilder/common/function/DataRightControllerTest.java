/*
 * Drives the permission endpoints for the share table of the page submodule. Rights are saved
 * through MockMvc under tenant "tr" and read back through the list endpoint, the permission_share
 * table and DataRightService. The error cases go over real HTTP with TestRestTemplate, so the
 * asserted bodies and statuses are the ones the running server writes. Each test takes
 * System.nanoTime() as its source id so that rows from earlier runs do not match its queries.
 */
package com.zalmevel.ebuilder.common.function;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.ebuilder.common.function.right.DataRightService;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** DataRightController: /api/bs/{module}/{submodule}/{table}/permission/ save and list over permission_share. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class DataRightControllerTest {

    private static final String RIGHTS = "/api/bs/ebuilder/page/share/permission/";
    /**
     * JSON fragment appended to each right: a security level range of 0 to 50, with both bounds
     * sent as strings.
     */
    private static final String SEC = ",\"secLevel\":{\"min\":\"0\",\"max\":\"50\"}";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private DataRightService dataRightService;

    /**
     * Posts one VIEW save for sourceId, where rights is the inner text of the JSON array. It
     * returns the ResultActions so that callers can chain their own expectations.
     */
    private ResultActions save(long sourceId, String rights) throws Exception {
        return mvc.perform(post(RIGHTS + "save").header("x-tenant-key", "tr").contentType(MediaType.APPLICATION_JSON)
                .content("{\"sourceId\":" + sourceId + ",\"rightType\":\"VIEW\",\"rights\":[" + rights + "]}"));
    }

    @Test
    void savedRightsAreListedAndStoredInTheShareTable() throws Exception {
        long sourceId = System.nanoTime();
        save(sourceId, "{\"targetType\":\"USER\",\"targetId\":5" + SEC + "},"
                + "{\"targetType\":\"DEPT\",\"permissionTargetType\":\"2\",\"targetId\":9,\"departmentAttribute\":[\"subordinate\"]" + SEC + "}")
                .andExpect(status().isOk()).andExpect(jsonPath("$.data[*].targetId", contains(5, 9)));
        // The department right was sent with permissionTargetType "2" but is listed as "3", and
        // the user right is listed as "1", so the listed type is not the one that was sent.
        mvc.perform(get(RIGHTS + "list/" + sourceId).header("x-tenant-key", "tr").param("rightType", "VIEW"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[*].permissionTargetType", contains("1", "3")))
                .andExpect(jsonPath("$.data[*].secLevel.max", contains("50", "50")));
        // The path segment share is stored as table name ebdp_share, and the VIEW type as
        // permission id ebuilder_view with permission type 1, with one row per saved right.
        assertEquals(2, jdbc.queryForObject("select count(1) from permission_share where table_name = 'ebdp_share'"
                + " and permission_id = 'ebuilder_view' and permission_type = 1 and source_id = ? and tenant_key = 'tr'", Integer.class, sourceId));
    }

    @Test
    void saveKeepsRightsNamedByShareKeyAndDropsTheOthers() throws Exception {
        long sourceId = System.nanoTime();
        String first = save(sourceId, "{\"targetType\":\"USER\",\"targetId\":5" + SEC + "},{\"targetType\":\"ALL\",\"targetId\":3" + SEC + "}")
                .andReturn().getResponse().getContentAsString();
        Number allId = JsonPath.read(first, "$.data[1].id");
        // This save names the ALL right by its id as shareKey, raises its maximum to 80 and leaves
        // out the user 5 right. The kept right comes back first with its old id and target 0, user
        // 6 follows, and user 5 is no longer listed.
        save(sourceId, "{\"shareKey\":\"" + allId + "\",\"targetType\":\"ALL\",\"secLevel\":{\"min\":\"0\",\"max\":\"80\"}},"
                + "{\"targetType\":\"USER\",\"targetId\":6" + SEC + "}")
                .andExpect(jsonPath("$.data[*].targetId", contains(0, 6)))
                .andExpect(jsonPath("$.data[0].id").value(allId.longValue()))
                .andExpect(jsonPath("$.data[0].secLevel.max").value("80"));
        // Employee 42 was never named, so the VIEW answer comes from the ALL right. Nothing was
        // saved under DISABLE_VIEW.
        assertTrue(dataRightService.hasPermission(sourceId, "ebdp_share", DataRightType.VIEW, 42L, "tr"));
        assertFalse(dataRightService.hasPermission(sourceId, "ebdp_share", DataRightType.DISABLE_VIEW, 42L, "tr"));
    }

    @Test
    void mistakesAnswerTheirErrors() {
        HttpHeaders user = new HttpHeaders();
        user.set("x-user-id", "8");
        user.setContentType(MediaType.APPLICATION_JSON);
        String body = "{\"sourceId\":1,\"rightType\":\"VIEW\",\"rights\":[]}";
        ResponseEntity<String> notAdmin = rest.postForEntity(RIGHTS + "save", new HttpEntity<>(body, user), String.class);
        // Header x-user-id 8 is not an administrator, so the body must carry the
        // no-administrator-permission message. Only the body is checked here, not the status.
        assertTrue(notAdmin.getBody().contains("没有管理员权限"), notAdmin.getBody());

        HttpHeaders admin = new HttpHeaders();
        admin.setContentType(MediaType.APPLICATION_JSON);
        // Without x-user-id the request gets past the admin check, so source id 0 reaches the id
        // check and fails with 500 and the bad-data-id message.
        ResponseEntity<String> badId = rest.postForEntity(RIGHTS + "save", new HttpEntity<>(body.replace(":1,", ":0,"), admin), String.class);
        assertEquals(500, badId.getStatusCodeValue());
        assertTrue(badId.getBody().contains("请传入正确的数据id"), badId.getBody());
        ResponseEntity<String> unsupported = rest.getForEntity("/api/bs/ebuilder/nothing/share/permission/list/1?rightType=VIEW", String.class);
        assertTrue(unsupported.getBody().contains("不支持的类型"), unsupported.getBody());
    }
}

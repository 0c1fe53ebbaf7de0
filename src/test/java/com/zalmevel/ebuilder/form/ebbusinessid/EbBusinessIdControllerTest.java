/*
 * Integration tests for the business-id routes, run on fixed port 18084 so TestRestTemplate
 * reaches the same server as MockMvc. Before each test, rows() writes three path rows for a fresh
 * service name; the tests read them back paged and counted, post a node's paths over HTTP, read
 * paths through the HTTP-backed route and force its failure, and set an error count in the cache
 * for the alarm to read and clear. The service name differs per test, so each test's rows stay
 * apart from the others' in the shared table.
 */
package com.zalmevel.ebuilder.form.ebbusinessid;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.ebbusinessid.entity.EbServiceInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.HashMap;
import java.util.Map;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The business-id controller: the paths recorded for a service (table ebdf_ebbusinessid_path), read directly and over
 * the program's own HTTP port, the count, the table check and the alarm kept in the cache.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=18084")
@AutoConfigureMockMvc
class EbBusinessIdControllerTest {

    /**
     * Every route below is this prefix plus a method name.
     */
    private static final String BASE = "/api/ebuilder/form/ebBusinessId/";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private BaseCache cache;

    /**
     * JUnit makes a new instance per test, so each test gets a new service name.
     */
    private final String service = "svc-" + System.nanoTime();

    @BeforeEach
    void rows() {
        // Three rows m1() to m3() share interface, address and reason, so paging and counting see
        // exactly three.
        for (int i = 1; i <= 3; i++) {
            jdbc.update("insert into ebdf_ebbusinessid_path (service_name, interface_path, method_name, ip_address, reason)"
                    + " values (?, 'com.zalmevel.x.DemoRest', ?, '10.0.0.1', 'PARSING_METHOD_NOT_FOUND')", service, "m" + i + "()");
        }
    }

    @Test
    void innerPathsArePagedAndCarryReasonAndSuggestion() throws Exception {
        // Page 1 of size 2 gives m1() and m2(); the stored reason code comes back as display text
        // with a suggestion.
        mvc.perform(post(BASE + "getInnerEbBusinessIdPath").param("serviceName", service).param("current", "1").param("pageSize", "2"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$", hasSize(2)))
                .andExpect(jsonPath("$[0].methodName").value("m1()"))
                .andExpect(jsonPath("$[0].reason").value("方法不存在"))
                .andExpect(jsonPath("$[0].suggest").value("补充业务ID解析方法"));
        // Page 2 holds the one row left, m3().
        mvc.perform(post(BASE + "getInnerEbBusinessIdPath").param("serviceName", service).param("current", "2").param("pageSize", "2"))
                .andExpect(jsonPath("$", hasSize(1)))
                .andExpect(jsonPath("$[0].methodName").value("m3()"));
        mvc.perform(post(BASE + "getEbBusinessIdPathCount").param("serviceName", service)).andExpect(jsonPath("$.data").value(3));
        mvc.perform(post(BASE + "ebBusinessIdPathDBTableExist")).andExpect(jsonPath("$.data").value(true));
    }

    /** A node's list of paths is stored under its service and address; sending it again replaces it. */
    @Test
    void addedPathsAreCountedAndListed() throws Exception {
        // A separate service name, so the count below sees only the posted paths and not the three
        // from rows().
        String node = service + "-node";
        String paths = "[{\"interfacePath\":\"com.zalmevel.x.DemoRest\",\"methodName\":\"a()\",\"reason\":\"PARSING_METHOD_NOT_FOUND\"},"
                + "{\"interfacePath\":\"com.zalmevel.x.DemoRest\",\"methodName\":\"b()\",\"reason\":\"PARSING_METHOD_NOT_FOUND\"}]";
        // Sent form-encoded; pathList carries the list as one JSON string.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("pathList", paths);
        form.add("ipAddress", "10.0.0.9");
        form.add("serviceName", node);
        // over the port, as the nodes call it (the route answers in the content type it sets itself)
        for (int i = 0; i < 2; i++) {
            assertEquals("success", rest.postForObject(BASE + "addInnerEbBusinessIdPath", form, Map.class).get("data"));
        }
        mvc.perform(post(BASE + "getEbBusinessIdPathCount").param("serviceName", node)).andExpect(jsonPath("$.data").value(2));
        // Paths come back in the order sent, carrying the address from the post.
        mvc.perform(post(BASE + "getInnerEbBusinessIdPath").param("serviceName", node))
                .andExpect(jsonPath("$[*].methodName", contains("a()", "b()")))
                .andExpect(jsonPath("$[0].ipAddress").value("10.0.0.9"));
    }

    @Test
    void pathsOverHttpAndTheFailureWhenTheNodeCannotAnswer() throws Exception {
        // The route answers the three rows under a status wrapper, unlike
        // getInnerEbBusinessIdPath's bare array.
        mvc.perform(get(BASE + "getEbBusinessIdPath").param("serviceName", service))
                .andExpect(jsonPath("$.status").value(true))
                .andExpect(jsonPath("$.data", hasSize(3)));
        // a row whose reason is no known reason makes the node's answer fail: the caller is told to retry
        jdbc.update("insert into ebdf_ebbusinessid_path (service_name, reason) values (?, 'NO_SUCH_REASON')", service);
        mvc.perform(get(BASE + "getEbBusinessIdPath").param("serviceName", service))
                .andExpect(jsonPath("$.status").value(false))
                .andExpect(jsonPath("$.msg").value("服务启动中，请稍后重试"));
    }

    @Test
    void alarmAddsTheCachedErrorsAndClearingResetsAService() throws Exception {
        EbServiceInfo info = new EbServiceInfo();
        info.setServiceName(service);
        info.setErrorCount(4);
        Map<String, EbServiceInfo> map = new HashMap<>();
        map.put(service, info);
        // The error count is put under the same two keys the service class names, so the alarm
        // route reads this map.
        cache.set(EbBusinessIdServiceImpl.EBUILDER_FORM, EbBusinessIdServiceImpl.EBBUSINESSID_PATH, map);
        mvc.perform(get(BASE + "getEbBusinessIdAlarm").header("x-tenant-key", "t1").header("x-user-id", "7"))
                .andExpect(jsonPath("$.data.errorCount").value(4))
                .andExpect(jsonPath("$.data.alarmLevel").value("bell"))
                // no publish servers: the alarm is not shown, and no listed server means an empty service list
                .andExpect(jsonPath("$.data.show").value(false));
        mvc.perform(get(BASE + "getServiceList")).andExpect(jsonPath("$.data", hasSize(0)));
        // Clearing resets the count for this service to 0, read next without headers.
        mvc.perform(post(BASE + "clearCacheError").param("serviceName", service)).andExpect(jsonPath("$.data").value("success"));
        mvc.perform(get(BASE + "getEbBusinessIdAlarm")).andExpect(jsonPath("$.data.errorCount").value(0));
    }
}

/*
 * Runs the data-source routes through MockMvc against the program, which listens on a fixed port
 * so the service can reach itself over HTTP. Every request goes through as, so all of them carry
 * the same tenant and user. register saves a MySQL source that points at this machine's own
 * database and returns the id the save answers with. The listing, table, field and SQL checks then
 * pass that id as groupId, with sourceType EXTERNAL. The last test swaps the bean's
 * commonRestService for an in-test stub and puts the real one back in a finally block, because the
 * bean is shared by the whole Spring context.
 */
package com.zalmevel.ebuilder.datasource.api;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.core.codec.Base64;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.service.impl.InnerApiDataService;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * External data sources registered through the program (MariaDB of this machine) and read through
 * the data-source service's routes. The service reaches the warehouse and its own external routes over HTTP on the
 * program's port, so the program listens on a fixed port here.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=${DS_TEST_PORT:18186}")
@AutoConfigureMockMvc
class DataSourceServiceTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private InnerApiDataService innerApiDataService;

    @Value("${DB_NAME:ebuilder}")
    private String dbName;

    /**
     * Adds tenant key t001 and user 1001 to the request; every request in this class goes through
     * it, so each source registered here belongs to that tenant.
     */
    private MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", "t001").header("x-user-id", "1001");
    }

    /**
     * Builds the source as JSON and sends it URL-encoded in the params parameter; the code 200
     * expectation fails the test before data.id is parsed if the save is refused.
     */
    private String register(String port) throws Exception {
        JSONObject ds = new JSONObject();
        ds.put("name", "local-" + port);
        ds.put("dbType", "mysql");
        ds.put("dbTypeVersion", "MySQL");
        ds.put("remoteHost", "127.0.0.1");
        ds.put("remotePort", port);
        ds.put("dbName", dbName);
        ds.put("dbUsername", "root");
        ds.put("dbPassword", "");
        ds.put("encoding", "utf8");
        String body = mvc.perform(as(post("/api/datasource/saveDatasources")
                        .param("params", URLEncoder.encode(ds.toJSONString(), StandardCharsets.UTF_8.name()))))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(body).getJSONObject("data").getString("id");
    }

    @Test
    void dbTypesComeFromTheWarehouse() throws Exception {
        mvc.perform(as(get("/api/datasource/dbtype")))
                .andExpect(jsonPath("$.data[*].id", hasItem("mysql")));
    }

    @Test
    void registeredSourceIsListedAndItsTablesFieldsAndRowsAreRead() throws Exception {
        String id = register("3306");
        // Listing by dbType mysql must include the source just saved.
        mvc.perform(as(get("/api/datasource/getDatasources").param("dbType", "mysql")))
                .andExpect(jsonPath("$.data[*].dataSourceId", hasItem(id)));
        // The source points at the program's own database, so its tables include
        // dw_datasource_conn; the name filter narrows the page to tables matching dw_datasource.
        mvc.perform(as(get("/api/ebuilder/ds/listByPage").param("sourceType", "EXTERNAL").param("groupId", id)
                        .param("name", "dw_datasource").param("pageSize", "50")))
                .andExpect(jsonPath("$.data.records[*].table_name", hasItem("dw_datasource_conn")));
        mvc.perform(as(get("/api/ebuilder/ds/fields").param("sourceType", "EXTERNAL").param("groupId", id)
                        .param("sourceId", "dw_datasource_conn")))
                .andExpect(jsonPath("$.data[*].fields[*].name", hasItem("db_host")));
        // The SQL is sent Base64-encoded and reads back the row register just wrote, whose name is
        // local-3306, so it shows the query ran on the registered database.
        String sql = Base64.encode("select name from dw_datasource_conn where id = " + id);
        mvc.perform(as(post("/sapi/ebuilder/ds/executeSql").param("sourceType", "EXTERNAL").param("groupId", id).param("sql", sql)))
                .andExpect(jsonPath("$.data.records[0].name").value("local-3306"));
    }

    @Test
    void unknownTableAndUnreachableSourceAreRefused() throws Exception {
        String id = register("3306");
        // A table the source does not have is answered with code 500 rather than with an empty
        // field list.
        mvc.perform(as(get("/api/ebuilder/ds/fields").param("sourceType", "EXTERNAL").param("groupId", id)
                        .param("sourceId", "no_such_table")))
                .andExpect(jsonPath("$.code").value(500));
        // Port 1 on this machine has nothing listening, so testConnect answers data 0; this source
        // is only tested and never saved.
        JSONObject ds = new JSONObject();
        ds.put("dbType", "mysql");
        ds.put("remoteHost", "127.0.0.1");
        ds.put("remotePort", "1");
        ds.put("dbName", dbName);
        ds.put("dbUsername", "root");
        mvc.perform(as(post("/api/datasource/testConnect")
                        .param("params", URLEncoder.encode(ds.toJSONString(), StandardCharsets.UTF_8.name()))))
                .andExpect(jsonPath("$.data").value(0));
        // Filtering by oracle must leave out the mysql source registered above.
        mvc.perform(as(get("/api/datasource/getDatasources").param("dbType", "oracle")))
                .andExpect(jsonPath("$.data[*].dataSourceId", not(hasItem(id))));
    }

    @Test
    void innerApiFieldsAreReadFromTheFieldInterface() {
        // the inner API registry is another server: it answers here with an interface flagged as a field interface
        CommonRestService registry = new CommonRestService() {
            @Override
            public <T> T postForForm(String serviceName, String path, Class<T> clazz, Map<String, Object> params) {
                return clazz.cast(WeaResult.success(Map.of("field_interface", true, "callUrl", "/fields")));
            }

            @Override
            public <T> T postForForm(String path, Class<T> clazz, Map<String, Object> params) {
                return clazz.cast(Map.of("list", List.of(Map.of("name", "amount"))));
            }
        };
        // Keeps the real client so the finally block can put it back; without that, later tests in
        // the same context would talk to the stub.
        Object rest = ReflectionTestUtils.getField(innerApiDataService, "commonRestService");
        ReflectionTestUtils.setField(innerApiDataService, "commonRestService", registry);
        try {
            FieldQuery query = new FieldQuery();
            query.setSourceId("7");
            assertEquals(List.of(Map.of("name", "amount")), innerApiDataService.getFields(query));
        } finally {
            ReflectionTestUtils.setField(innerApiDataService, "commonRestService", rest);
        }
    }
}

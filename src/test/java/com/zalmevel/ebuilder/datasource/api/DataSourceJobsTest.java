/*
 * Exercises the data-source and data-warehouse routes through MockMvc, against this machine's
 * database registered as an external source and against the program's own schema read as logic
 * tables. The register helper posts a source for a tenant and returns its id, and most tests then
 * query or change that source's own row in dw_datasource_conn, which keeps the expected values
 * tied to data the test just wrote. The as helpers set the tenant and user headers, with t001 and
 * user 1001 unless a tenant is given. Form data-set tests write their form, field and data rows
 * with fixed ids after deleting those ids, so a rerun starts from the same rows. Routes differ in
 * how they take SQL and queries: Base64, SM4 through the encrypt helper, or plain JSON.
 */
package com.zalmevel.ebuilder.datasource.api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.core.codec.Base64;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.util.OracleSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.PostgreSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.SqlserverSqlBuilder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The jobs of the data-source controllers on a source registered through the program (this machine's
 * MariaDB) and on the logic tables (the program's own tables). Same context as DataSourceServiceTest.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = "server.port=${DS_TEST_PORT:18186}")
@AutoConfigureMockMvc
class DataSourceJobsTest {

    static {
        // Sets a security key property when neither the system property nor the environment
        // variable provides one; being in the static initializer, it runs once before any test
        // method of this class.
        if (System.getProperty("ebuilder.security.key") == null && System.getenv("EBUILDER_SECURITY_KEY") == null) {
            System.setProperty("ebuilder.security.key", "data-source-jobs-test");
        }
    }

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private OracleSqlBuilder oracleSqlBuilder;

    @Autowired
    private SqlserverSqlBuilder sqlserverSqlBuilder;

    @Autowired
    private PostgreSqlBuilder postgreSqlBuilder;

    @Value("${DB_NAME:ebuilder}")
    private String dbName;

    /**
     * Every request goes out as user 1001 of the given tenant; the row-rights test sets its own
     * user id instead.
     */
    private static MockHttpServletRequestBuilder as(String tenant, MockHttpServletRequestBuilder request) {
        return request.header("x-tenant-key", tenant).header("x-user-id", "1001");
    }

    private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return as("t001", request);
    }

    private static String encrypt(String text) {
        // SM4 from the shared symmetric encryption manager; the routes below that take an
        // encrypted sql, queryDto or entity are given its output.
        return EncryptionAlgorithmManager.getInstance("symmetric", "SM4").encrypt(text);
    }

    private String register(String name) throws Exception {
        return register("t001", name);
    }

    /**
     * Registers the same database at port 3306 as a mysql source under the given name and tenant.
     */
    private String register(String tenant, String name) throws Exception {
        JSONObject ds = new JSONObject();
        ds.put("name", name);
        ds.put("dbType", "mysql");
        ds.put("dbTypeVersion", "MySQL");
        ds.put("remoteHost", "127.0.0.1");
        ds.put("remotePort", "3306");
        ds.put("dbName", dbName);
        ds.put("dbUsername", "root");
        ds.put("dbPassword", "");
        ds.put("encoding", "utf8");
        // The source JSON travels URL-encoded in a single form parameter, and the new id is read
        // from data.id of the answer.
        String body = mvc.perform(as(tenant, post("/api/datasource/saveDatasources")
                        .param("params", URLEncoder.encode(ds.toJSONString(), StandardCharsets.UTF_8.name()))))
                .andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(body).getJSONObject("data").getString("id");
    }

    @Test
    void registeredSourceConnectsThroughThePool() throws Exception {
        // The freshly registered source connects, which the route reports as 1.
        String id = register("pool-source");
        mvc.perform(as(get("/api/datasource/connect").param("id", id))).andExpect(jsonPath("$.data").value(1));
        // An id that names no source answers 0 instead of an error, while the detail route answers
        // code 500 for it.
        mvc.perform(as(get("/api/datasource/connect").param("id", "987654321"))).andExpect(jsonPath("$.data").value(0));
        mvc.perform(as(get("/api/datasource/detail").param("id", "987654321"))).andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void externalSqlRunsWithItsValuesOnlyForTheSourcesTenant() throws Exception {
        String id = register("sql-source");
        // The statement goes Base64-encoded, and its placeholder is filled from the typed values
        // list.
        String sql = Base64.encode("select name from dw_datasource_conn where id = ?");
        String values = "[{\"type\":\"INTEGER\",\"value\":\"" + id + "\"}]";
        // For the source's own tenant the statement runs and finds the source's row by id.
        mvc.perform(as(post("/sapi/datasource/executeSql").param("datasourceId", id).param("sql", sql).param("values", values)))
                .andExpect(jsonPath("$.data.records[0].name").value("sql-source"));
        // Another tenant gets the refusal inside data, with its own code and message, not as a
        // top-level error.
        mvc.perform(as("t002", post("/sapi/datasource/executeSql").param("datasourceId", id).param("sql", sql).param("values", values)))
                .andExpect(jsonPath("$.data.code").value(500))
                .andExpect(jsonPath("$.data.message").value("当前租户无数据库权限"));
        // The table name filter matches part of a name: dw_datasource_con finds
        // dw_datasource_conn.
        mvc.perform(as(get("/sapi/datasource/getTables").param("datasourceId", id).param("name", "dw_datasource_con")))
                .andExpect(jsonPath("$.data[*].id", hasItem("dw_datasource_conn")));
        // An unknown table answers code 500.
        mvc.perform(as(get("/sapi/datasource/getFieldsByTable").param("datasourceId", id).param("tableName", "no_such_table")))
                .andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void externalLogicCallRunsTheEntitysSql() throws Exception {
        String id = register("entity-source");
        JSONObject entity = new JSONObject();
        entity.put("groupId", id);
        entity.put("sourceType", "EXTERNAL");
        // The id is concatenated into the Base64 statement instead of bound, and the answer is the
        // schema name the source was registered with.
        entity.put("sql", Base64.encode("select db_name from dw_datasource_conn where id = " + id));
        mvc.perform(as(post("/sapi/ebuilder/external/data/executeSql").param("params", entity.toJSONString())))
                .andExpect(jsonPath("$.data.records[0].db_name").value(dbName));
    }

    @Test
    void logicTablesFieldsAndSqlOfTheProgramsDatabase() throws Exception {
        String id = register("logic-source");
        // For a logic table the group id is the schema name, not a source id.
        mvc.perform(as(get("/api/ebuilder/logic/verify/getAllField").param("groupId", dbName)
                        .param("tableId", "dw_datasource_conn").param("appId", "1")))
                .andExpect(jsonPath("$.data[*].fieldId", hasItem("db_host")));
        mvc.perform(as(get("/sapi/ebuilder/logic/data/getTableById").param("groupId", dbName).param("tableId", "dw_datasource_conn")))
                .andExpect(jsonPath("$.data.name").value("dw_datasource_conn"));
        // This route takes the statement SM4-encrypted and the typed parameters as JSON.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/executeSql").param("groupId", dbName)
                        .param("sql", encrypt("select name from dw_datasource_conn where id = ?"))
                        .param("sqlParams", "[{\"type\":\"INTEGER\",\"value\":\"" + id + "\"}]")))
                .andExpect(jsonPath("$.data.records[0].name").value("logic-source"));
        // A failing statement answers code 500 with a message that names the missing table.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/executeSql").param("groupId", dbName)
                        .param("sql", encrypt("select name from no_such_table"))))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg", containsString("no_such_table")));
    }

    @Test
    void logicListDataIsAPageOfTheQueriedFields() throws Exception {
        String id = register("list-source");
        // Page size 1000 is large enough that the new row appears beside the other sources' rows;
        // the JSONPath filter then picks it by id.
        JSONObject query = JSONObject.parseObject("{\"groupId\":\"" + dbName + "\",\"tableId\":\"dw_datasource_conn\","
                + "\"pageNo\":1,\"pageSize\":1000,\"queryFields\":[{\"fieldId\":\"id\"},{\"fieldId\":\"name\"}]}");
        // The whole query DTO goes SM4-encrypted in one parameter.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/getListData").param("queryDto", encrypt(query.toJSONString()))))
                .andExpect(jsonPath("$.data.list[?(@.id == " + id + ")].name", hasItem("list-source")));
    }

    @Test
    void logicEmployeeInfoIsTheEmployeeOfTheDirectory() throws Exception {
        // replace into lets reruns reuse the fixed employee id without a duplicate-key failure.
        jdbcTemplate.update("replace into hrm_employee (id, user_id, tenant_key, username, name) values (937001, 937001, 't001', 'ann', 'Ann')");
        // The data is a JSON text, so the check looks for the name pair inside the string.
        mvc.perform(as(get("/sapi/ebuilder/logic/data/getEmployeeInfo").param("employeeId", "937001")))
                .andExpect(jsonPath("$.data", containsString("\"name\":\"Ann\"")));
        // An id with no employee row answers code 500 with a message that names the id.
        mvc.perform(as(get("/sapi/ebuilder/logic/data/getEmployeeInfo").param("employeeId", "937999")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("employee not found: 937999"));
    }

    @Test
    void logicCheckFunctionTriesOneFunctionOnTheTable() throws Exception {
        String base = "/sapi/ebuilder/logic/data/checkFunction";
        // A known function over a column of the table passes with the route's success text.
        mvc.perform(as(post(base).param("groupId", dbName).param("tableId", "dw_datasource_conn").param("functionSql", "CONCAT(name, '-')")))
                .andExpect(jsonPath("$.data").value("校验成功"));
        // An unknown function fails with the database's message naming it.
        mvc.perform(as(post(base).param("groupId", dbName).param("tableId", "dw_datasource_conn").param("functionSql", "CONCATX(name)")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg", containsString("CONCATX does not exist")));
        // A function text that carries a second statement is refused, and the message quotes the
        // whole text.
        mvc.perform(as(post(base).param("groupId", dbName).param("tableId", "dw_datasource_conn").param("functionSql", "1; delete from dw_datasource_conn")))
                .andExpect(jsonPath("$.msg").value("not one SQL expression: 1; delete from dw_datasource_conn"));
    }

    @Test
    void logicColumnTypesAndConditionsAreThoseOfTheTable() throws Exception {
        // The route takes a JSON body and answers the database type of each column.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/queryForFieldByDataType").contentType("application/json")
                        .content("{\"groupId\":\"" + dbName + "\",\"table\":\"dw_datasource_conn\"}")))
                .andExpect(jsonPath("$.data.fields[?(@.columnname == 'db_host')].datatype", hasItem("varchar")));
        // Left open after the condition's opening quote; each call appends a condition and the
        // closing quote and brace.
        String check = "{\"groupId\":\"" + dbName + "\",\"datasourceId\":\"dw_datasource_conn\",\"conditionStr\":\"";
        // The condition refers to the table through the alias t1.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/conditionCheck").param("dsConditionCheckDto", check + "t1.id > 0\"}")))
                .andExpect(jsonPath("$.data.isSuccess").value(true));
        // A column the table lacks fails the check, with a message naming it.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/conditionCheck").param("dsConditionCheckDto", check + "t1.no_column > 0\"}")))
                .andExpect(jsonPath("$.data.isSuccess").value(false))
                .andExpect(jsonPath("$.data.message", containsString("no_column")));
        // Extra text after the table name makes the table invalid, and the message repeats the
        // name as given.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/conditionCheck").param("dsConditionCheckDto",
                        check.replace("dw_datasource_conn", "dw_datasource_conn t1; --") + "1 = 1\"}")))
                .andExpect(jsonPath("$.data.message").value("invalid table: dw_datasource_conn t1; --"));
    }

    @Test
    void logicRowRightsAreThoseOfTheFormsRows() throws Exception {
        // A user of tenant t001 with a security level of 10; the form row below belongs to the
        // same tenant.
        jdbcTemplate.update("replace into hrm_employee (id, tenant_key, username, name, sec_level) values (937002, 't001', 'bo', 'Bo', 10)");
        // The form id is deleted before the insert, whereas the data row uses replace into, so
        // both can be rerun.
        jdbcTemplate.update("delete from ebdf_obj where id = 937100");
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (937100, 937000, 'Notes', 't001')");
        jdbcTemplate.update("replace into ebdf_data (id, obj_id, name, tenant_key) values (937101, 937100, 'Note', 't001')");
        // Sent as user 937002, not the default user, and the user is expected to have rights on
        // the form's row.
        mvc.perform(post("/sapi/ebuilder/logic/data/dataPermissionCheck").header("x-tenant-key", "t001").header("x-user-id", "937002")
                        .param("dataPermission", "{\"tableId\":\"937100\",\"dataId\":\"937101\"}"))
                .andExpect(jsonPath("$.data.checkResult").value(true));
        // For a table that is not a form the route answers a message saying no row rights are kept
        // for it.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/checkPermissionData")
                        .param("sqlPermission", "{\"tableId\":\"dw_datasource_conn\",\"params\":{\"dataIds\":[\"1\"]}}")))
                .andExpect(jsonPath("$.msg").value("no row rights are kept for table dw_datasource_conn"));
    }

    @Test
    void logicPhysicalTablesAndConfigurationAreThoseOfTheProgramsDatabase() throws Exception {
        // The same SM4-encrypted entity serves both routes; its name filter dw_datasource matches
        // dw_datasource_conn.
        String entity = encrypt("{\"groupId\":\"" + dbName + "\",\"name\":\"dw_datasource\",\"pageNo\":1,\"pageSize\":5}");
        mvc.perform(as(post("/sapi/ebuilder/logic/data/getPhysicalTables").param("entity", entity)))
                .andExpect(jsonPath("$.data.records[*].name", hasItem("dw_datasource_conn")));
        // The configuration route answers the schema name of the group.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/getDataSourceConfiguration").param("entity", entity)))
                .andExpect(jsonPath("$.data.dbName").value(dbName));
    }

    @Test
    void dataSearchAndCommonRoutesListTheProgramsTables() throws Exception {
        // The search route takes the table query as plain JSON and answers tables with an id key.
        mvc.perform(as(post("/sapi/ebuilder/data/search/getAllTables")
                        .param("tableQuery", "{\"groupId\":\"" + dbName + "\",\"name\":\"dw_datasource\",\"pageNo\":1,\"pageSize\":5}")))
                .andExpect(jsonPath("$.data.records[*].id", hasItem("dw_datasource_conn")));
        // The common route answers the same tables under a table key instead of id.
        mvc.perform(as(get("/api/ebuilder/datasource/data/getTablesByPage").param("groupId", dbName).param("name", "dw_datasource")))
                .andExpect(jsonPath("$.data.records[*].table", hasItem("dw_datasource_conn")));
    }

    @Test
    void integrationTablesAndFieldsComeFromTheServiceOfItsRelation() throws Exception {
        // the group's relation row comes with the schema
        String group = "weaver-ebuilder-component-manager-service";
        // The answers carry the service group id instead of the schema name.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/integration/getAllTables")
                        .param("tableQuery", "{\"groupId\":\"" + group + "\",\"name\":\"dw_datasource\",\"pageNo\":1,\"pageSize\":5}")))
                .andExpect(jsonPath("$.data.records[*].id", hasItem("dw_datasource_conn")))
                .andExpect(jsonPath("$.data.records[0].groupId").value(group));
        // Fields of a table reached through the service group include db_host.
        mvc.perform(as(post("/sapi/ebuilder/logic/data/integration/getAllField")
                        .param("fieldQuery", "{\"groupId\":\"" + group + "\",\"sourceId\":\"dw_datasource_conn\"}")))
                .andExpect(jsonPath("$.data[*].fieldId", hasItem("db_host")));
    }

    @Test
    void integrationStatementsRunOnTheServiceOfItsRelation() throws Exception {
        String id = register("integration-source");
        String group = "weaver-ebuilder-component-manager-service";
        String base = "/sapi/ebuilder/logic/data/integration/";
        // Typed STRING and INTEGER parameters fill the two placeholders in order, and the update
        // touches exactly the registered row.
        mvc.perform(as(post(base + "executeSql").param("groupId", group)
                        .param("sql", encrypt("update dw_datasource_conn set name = ? where id = ?"))
                        .param("sqlParams", "[{\"type\":\"STRING\",\"value\":\"renamed\"},{\"type\":\"INTEGER\",\"value\":\"" + id + "\"}]")))
                .andExpect(jsonPath("$.data.count").value(1));
        // This route takes plain SQL, unlike executeSql above, and sees the new name.
        mvc.perform(as(post(base + "executeLargeSql").param("groupId", group)
                        .param("sql", "select name from dw_datasource_conn where id = " + id)))
                .andExpect(jsonPath("$.data.records[0].name").value("renamed"));
        // A failing statement comes back as a FAIL status inside data, not as code 500.
        mvc.perform(as(post(base + "executeLargeSql").param("groupId", group).param("sql", "select name from no_such_table")))
                .andExpect(jsonPath("$.data.status").value("FAIL"));
        // The final SQL of a count query is built for the table without running it.
        mvc.perform(as(post(base + "getFinalSql").param("queryDto", "{\"groupId\":\"" + group + "\",\"tableId\":\"dw_datasource_conn\","
                        + "\"queryType\":\"getCountData\"}")))
                .andExpect(jsonPath("$.data", containsString("select count(1) as count from dw_datasource_conn")));
    }

    @Test
    void logicStatementListRunsEachStatement() throws Exception {
        // Two sources so the statement list has two distinct rows to update.
        String a = register("list-a");
        String b = register("list-b");
        JSONObject entity = new JSONObject();
        entity.put("sourceType", "LOGIC");
        entity.put("groupId", "weaver-ebuilder-form-service");
        // Each statement updates one row by id, so the counts add up to 2.
        entity.put("sqlList", java.util.Arrays.asList("update dw_datasource_conn set name = 'listed' where id = " + a,
                "update dw_datasource_conn set name = 'listed' where id = " + b));
        mvc.perform(as(post("/sapi/ebuilder/ds/executeSqlAll").param("entity", entity.toJSONString())))
                .andExpect(jsonPath("$.data.count").value(2));
        // The database itself is checked as well, with the ids bound as the strings the register
        // helper returns.
        org.junit.jupiter.api.Assertions.assertEquals(2, jdbcTemplate.queryForObject(
                "select count(*) from dw_datasource_conn where name = 'listed' and id in (?, ?)", Integer.class, a, b));
    }

    @Test
    void dataSearchStatementsRunOnTheProgramsTables() throws Exception {
        String id = register("eteams-source");
        // The update statement goes Base64-encoded as a GET parameter, and one row changes.
        mvc.perform(as(get("/sapi/ebuilder/ds/executeForUpdate").param("sourceType", "ETEAMS").param("groupId", dbName)
                        .param("sql", Base64.encode("update dw_datasource_conn set name = 'eteams-renamed' where id = " + id))))
                .andExpect(jsonPath("$.data.count").value(1));
        // The POST route binds typed parameters and reads back the new name.
        mvc.perform(as(post("/sapi/ebuilder/ds/executeSql").param("sourceType", "ETEAMS").param("groupId", dbName)
                        .param("sql", Base64.encode("select name from dw_datasource_conn where id = ?"))
                        .param("params", "[{\"type\":\"INTEGER\",\"value\":\"" + id + "\"}]")))
                .andExpect(jsonPath("$.data.records[0].name").value("eteams-renamed"));
        // The query route takes its SQL with the id concatenated, with no parameters.
        mvc.perform(as(get("/sapi/ebuilder/ds/executeForQuery").param("sourceType", "ETEAMS").param("groupId", dbName)
                        .param("sql", Base64.encode("select name from dw_datasource_conn where id = " + id))))
                .andExpect(jsonPath("$.data.records[0].name").value("eteams-renamed"));
    }

    @Test
    void tablePermissionsAreAddedAndListedAndAListNeedsItsPermissionId() throws Exception {
        // A share of table dw_datasource_conn to target 1001 under permission id ds-jobs-test,
        // with a security level range of 0 to 100.
        String share = "[{\"sourceId\":\"7\",\"permissionId\":\"ds-jobs-test\",\"tableName\":\"dw_datasource_conn\","
                + "\"targetType\":1,\"targetId\":1001,\"targetMinSecLevel\":0,\"targetMaxSecLevel\":100}]";
        mvc.perform(as(post("/sapi/ebuilder/ds/pr/table/add").param("groupId", "1").param("sourceType", "EXTERNAL")
                        .param("permissionParams", share)))
                .andExpect(jsonPath("$.code").value(200));
        // The list route finds the share by permission id; the target shows up as obj_id.
        mvc.perform(as(post("/sapi/ebuilder/ds/pr/table/list/new").param("groupId", "1").param("sourceType", "EXTERNAL")
                        .param("permissionFormListParam", "{\"permissionId\":\"ds-jobs-test\",\"current\":1,\"pageSize\":10}")))
                .andExpect(jsonPath("$.data.data[*].obj_id", hasItem(1001)));
        // An empty permission id is refused; the message must match exactly, spaces included.
        mvc.perform(as(post("/sapi/ebuilder/ds/pr/table/list/new").param("groupId", "1").param("sourceType", "EXTERNAL")
                        .param("permissionFormListParam", "{\"permissionId\":\"\",\"current\":1,\"pageSize\":10}")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value(" the params is incomplete "));
    }

    @Test
    void datasetOfARegisteredSourceAnswersItsRowsAndAnEmptyGroupIsRefused() throws Exception {
        String id = register("dataset-source");
        // The EXTERNAL groups of the tenant include the source just registered.
        mvc.perform(as(get("/api/ebuilder/ds/group").param("sourceType", "EXTERNAL")))
                .andExpect(jsonPath("$.data[*].id", hasItem(id)));
        // The LOGIC groups include the schema name itself.
        mvc.perform(as(get("/api/ebuilder/ds/group").param("sourceType", "LOGIC")))
                .andExpect(jsonPath("$.data[*].id", hasItem(dbName)));
        String query = "{\"groupId\":\"" + id + "\",\"tableId\":\"dw_datasource_conn\",\"pageNo\":1,\"pageSize\":1000,"
                + "\"queryFields\":[{\"fieldId\":\"id\"},{\"fieldId\":\"name\"}]}";
        // On this route the query DTO is plain JSON, unlike the encrypted one of the logic list
        // route.
        mvc.perform(as(post("/api/ebuilder/ds/getListData").param("sourceType", "EXTERNAL").param("queryDto", query)))
                .andExpect(jsonPath("$.data.list[?(@.id == " + id + ")].name", hasItem("dataset-source")));
        // An empty group id is refused with code 500 and a message containing the service's text.
        mvc.perform(as(get("/api/ebuilder/ds/listByPage").param("sourceType", "EXTERNAL").param("groupId", "")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg", containsString("调用数仓接口获取数据失败")));
    }

    @Test
    void datasetConditionOnTheLiteralFieldOneTakesItsQuotedValueAsAValue() throws Exception {
        String id = register("literal-source");
        // The condition compares the field named 1 with a value ending in a quote.
        String query = "{\"groupId\":\"" + id + "\",\"tableId\":\"dw_datasource_conn\",\"pageNo\":1,\"pageSize\":1000,"
                + "\"queryFields\":[{\"fieldId\":\"id\"},{\"fieldId\":\"name\"}],"
                + "\"conditions\":[{\"fieldName\":\"1\",\"compareType\":\"eq\",\"conditionValue\":\"1'\",\"conditionType\":\"String\"}]}";
        // The quote is kept inside the value instead of ending the query, so the query still runs
        // and the registered row is among the answers.
        mvc.perform(as(post("/api/ebuilder/ds/getListData").param("sourceType", "EXTERNAL").param("queryDto", query)))
                .andExpect(jsonPath("$.data.list[?(@.id == " + id + ")].name", hasItem("literal-source")));
    }

    @Test
    void logicGroupListsNamesAndDescribesItsTables() throws Exception {
        // Listing a logic group answers its tables with their names.
        mvc.perform(as(get("/api/ebuilder/ds/list").param("sourceType", "LOGIC").param("groupId", dbName)))
                .andExpect(jsonPath("$.data[?(@.id == 'dw_datasource_conn')].name", hasItem("dw_datasource_conn")));
        // A logic table resolves to the schema name as its data-source name.
        mvc.perform(as(get("/api/ebuilder/ds/getDataSourceName").param("sourceType", "LOGIC").param("sourceId", "dw_datasource_conn")))
                .andExpect(jsonPath("$.data.name").value(dbName));
        mvc.perform(as(get("/api/ebuilder/ds/queryForField").param("sourceType", "LOGIC").param("groupId", dbName)
                        .param("table", "dw_datasource_conn")))
                .andExpect(jsonPath("$.data.fields[*].fieldId", hasItem("db_host")));
        mvc.perform(as(get("/api/ebuilder/ds/groupLogic").param("sourceType", "LOGIC")))
                .andExpect(jsonPath("$.data[0].id").value(dbName))
                .andExpect(jsonPath("$.data[0].tables[*].id", hasItem("dw_datasource_conn")));
        // A table missing from the group gives code 500 with a message naming it exactly.
        mvc.perform(as(get("/api/ebuilder/ds/queryForField").param("sourceType", "LOGIC").param("groupId", dbName)
                        .param("table", "no_such_table")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("数据表不存在:no_such_table"));
    }

    @Test
    void registeredSourceListsNamesAndDescribesItsTables() throws Exception {
        // Clearing tenant t037's sources first leaves the new source as the tenant's only one,
        // which is what makes the data[0] checks and the lookup by table name below point at it.
        jdbcTemplate.update("delete from dw_datasource_conn where tenant_key = 't037'");
        String id = register("t037", "named-source");
        // The tables of the registered source include dw_datasource_conn.
        mvc.perform(as("t037", get("/api/ebuilder/ds/list").param("sourceType", "EXTERNAL").param("groupId", id)))
                .andExpect(jsonPath("$.data[*].id", hasItem("dw_datasource_conn")));
        // Looked up by table name, the table resolves to the source registered above.
        mvc.perform(as("t037", get("/api/ebuilder/ds/getDataSourceName").param("sourceType", "EXTERNAL").param("sourceId", "dw_datasource_conn")))
                .andExpect(jsonPath("$.data.name").value("named-source"));
        mvc.perform(as("t037", get("/api/ebuilder/ds/queryForField").param("sourceType", "EXTERNAL").param("groupId", id)
                        .param("table", "dw_datasource_conn")))
                .andExpect(jsonPath("$.data.fields[*].fieldId", hasItem("db_host")));
        // The tenant's first group in the grouped listing is this source, with its tables.
        mvc.perform(as("t037", get("/api/ebuilder/ds/groupLogic").param("sourceType", "EXTERNAL")))
                .andExpect(jsonPath("$.data[0].name").value("named-source"))
                .andExpect(jsonPath("$.data[0].tables[*].id", hasItem("dw_datasource_conn")));
        // A table no source of the tenant has is refused with a message naming it.
        mvc.perform(as("t037", get("/api/ebuilder/ds/getDataSourceName").param("sourceType", "EXTERNAL").param("sourceId", "no_such_table")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("数据集不存在:no_such_table"));
    }

    @Test
    void dataSetPermissionIsTheTenantsSharesOfItsPermissionRecord() throws Exception {
        // Removing the relation row first keeps the select below down to the single row the insert
        // creates.
        jdbcTemplate.update("delete from ds_table_permission_relation where table_id = 'ds_jobs_permission_set'");
        jdbcTemplate.update("insert into ds_table_permission_relation (table_id, group_id, source_type)"
                + " values ('ds_jobs_permission_set', ?, 'LOGIC')", dbName);
        // The generated id of the relation row serves as both source id and permission id of the
        // share.
        Long record = jdbcTemplate.queryForObject("select id from ds_table_permission_relation"
                + " where table_id = 'ds_jobs_permission_set'", Long.class);
        String share = "[{\"sourceId\":\"" + record + "\",\"permissionId\":\"" + record + "\",\"tableName\":\"ds_jobs_permission_set\","
                + "\"targetType\":1,\"targetId\":1001}]";
        mvc.perform(as(post("/sapi/ebuilder/ds/pr/table/add").param("groupId", dbName).param("sourceType", "LOGIC")
                        .param("permissionParams", share)))
                .andExpect(jsonPath("$.code").value(200));
        // For tenant t001 the permission is exactly the one share with target 1001.
        mvc.perform(as(get("/api/ebuilder/ds/permission").param("sourceId", "ds_jobs_permission_set")))
                .andExpect(jsonPath("$.data[*].targetId", contains(1001)));
        // Tenant t002 sees no shares of the same table.
        mvc.perform(as("t002", get("/api/ebuilder/ds/permission").param("sourceId", "ds_jobs_permission_set")))
                .andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void statementOfAnUnsupportedKindIsRefused() throws Exception {
        String id = register("refused-source");
        // A drop statement is refused inside data with its own code and message, before anything
        // runs.
        mvc.perform(as(post("/sapi/ebuilder/ds/executeSql").param("sourceType", "EXTERNAL").param("groupId", id)
                        .param("sql", Base64.encode("drop table ds_jobs_test_absent"))))
                .andExpect(jsonPath("$.data.code").value(500))
                .andExpect(jsonPath("$.data.message").value("不支持的sql类型"));
    }

    @Test
    void formDataSetListsTheFormsOfAnAppTheirFieldsAndRows() throws Exception {
        // Fixed ids are deleted before being inserted, so reruns start from the same form, fields
        // and row.
        jdbcTemplate.update("delete from ebdf_obj where id = 930001");
        jdbcTemplate.update("delete from ebdf_field where id in (930011, 930012)");
        jdbcTemplate.update("delete from ebdf_data where id = 930021");
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (930001, 930000, 'Orders', 't001')");
        // Field name has field id name and number 0; field 930012 has number 1, and its value is
        // stored in the data column field_1.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, number, tenant_key) values"
                + " (930011, 930001, 'name', 'Title', 0, 't001'), (930012, 930001, '930012', 'Amount', 1, 't001')");
        jdbcTemplate.update("insert into ebdf_data (id, obj_id, name, field_1, tenant_key) values (930021, 930001, 'Order A', '120.5', 't001')");
        String base = "/sapi/ebuilder/form/ebform/data/";
        // Forms are listed per app id: 930000 holds the form 930001.
        mvc.perform(as(get(base + "getAllTables").param("groupId", "930000").param("name", "").param("pageNo", "1").param("pageSize", "10")))
                .andExpect(jsonPath("$.data.records[0].id").value("930001"));
        mvc.perform(as(get(base + "getFields").param("groupId", "930000").param("sourceId", "930001")))
                .andExpect(jsonPath("$.data[*].fieldName", hasItem("Amount")));
        // The row's field_1 value comes back under the field id 930012, and the name column under
        // name.
        mvc.perform(as(post(base + "getDatas").param("queryDto", encrypt("{\"tableId\":\"930001\",\"pageNo\":1,\"pageSize\":10}"))))
                .andExpect(jsonPath("$.data.list[0]['930012']").value("120.5"))
                .andExpect(jsonPath("$.data.list[0].name").value("Order A"))
                .andExpect(jsonPath("$.data.count").value(1));
    }

    @Test
    void formDataSetAnswersTheRowsOfTheQuerysConditionsInItsOrder() throws Exception {
        jdbcTemplate.update("delete from ebdf_obj where id = 930201");
        jdbcTemplate.update("delete from ebdf_field where id = 930211");
        jdbcTemplate.update("delete from ebdf_data where obj_id = 930201");
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (930201, 930200, 'Notes', 't001')");
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, number, tenant_key) values (930211, 930201, 'name', 'Title', 0, 't001')");
        // Two of the three rows start with Test, inserted in the order B before A.
        jdbcTemplate.update("insert into ebdf_data (id, obj_id, name, tenant_key) values"
                + " (930221, 930201, 'Test B', 't001'), (930222, 930201, 'Other', 't001'), (930223, 930201, 'Test A', 't001')");
        // The startWith condition drops Other, and ascending order on name puts Test A before Test
        // B whatever the insert order.
        mvc.perform(as(post("/sapi/ebuilder/form/ebform/data/getDatas").param("queryDto", encrypt("{\"tableId\":\"930201\",\"conditions\":"
                        + "[{\"conditionId\":\"name\",\"compareType\":\"startWith\",\"conditionValue\":\"Test\"}],"
                        + "\"orderFields\":[{\"fieldId\":\"name\",\"isAsc\":true}]}"))))
                .andExpect(jsonPath("$.data.list[*].name").value(contains("Test A", "Test B")))
                .andExpect(jsonPath("$.data.count").value(2));
    }

    @Test
    void formDataSetStatisticsCountOnlyTheRowsOfTheQuerysConditions() throws Exception {
        jdbcTemplate.update("delete from ebdf_obj where id = 930301");
        jdbcTemplate.update("delete from ebdf_field where id = 930311");
        jdbcTemplate.update("delete from ebdf_data where obj_id = 930301");
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (930301, 930300, 'Notes', 't001')");
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, number, tenant_key) values (930311, 930301, 'name', 'Title', 0, 't001')");
        // Only Test B starts with Test, so the statistics count 1 and not 2.
        jdbcTemplate.update("insert into ebdf_data (id, obj_id, name, tenant_key) values (930321, 930301, 'Test B', 't001'), (930322, 930301, 'Other', 't001')");
        mvc.perform(as(post("/sapi/ebuilder/form/ebform/data/getDatasStat").param("queryDto", encrypt("{\"tableId\":\"930301\",\"conditions\":"
                        + "[{\"conditionId\":\"name\",\"compareType\":\"startWith\",\"conditionValue\":\"Test\"}]}"))))
                .andExpect(jsonPath("$.data.count").value(1));
    }

    @Test
    void aDateRangeInAConditionTreeKeepsTheRowsBetweenItsBounds() throws Exception {
        jdbcTemplate.update("delete from ebdf_obj where id = 930401");
        jdbcTemplate.update("delete from ebdf_field where id = 930411");
        jdbcTemplate.update("delete from ebdf_data where obj_id = 930401");
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (930401, 930400, 'Dues', 't001')");
        // The date field has number 1, so its values live in the data column field_1.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key) values (930411, 930401, 'due', 'Due', 'Date', 1, 't001')");
        // One row falls inside the range and one outside it.
        jdbcTemplate.update("insert into ebdf_data (id, obj_id, field_1, tenant_key) values (930421, 930401, '2024-03-15', 't001'), (930422, 930401, '2024-06-01', 't001')");
        // A range condition takes its two bounds from one value with a tilde between them.
        String tree = "{\"isParent\":true,\"conditionList\":[{\"isParent\":false,\"conditionId\":\"due\",\"conditionType\":\"Date\",\"compareType\":\"range\","
                + "\"conditionValue\":\"2024-03-01~2024-03-31\"}]}";
        // The count 1 is the single row within the bounds.
        mvc.perform(as(post("/sapi/ebuilder/form/ebform/data/getDatasStat").param("queryDto", encrypt("{\"tableId\":\"930401\",\"conditionTrees\":" + tree + "}"))))
                .andExpect(jsonPath("$.data.count").value(1));
        // The same condition tree parsed into a QueryDto feeds the three SQL builders directly.
        QueryDto query = JSONObject.parseObject("{\"conditionTrees\":" + tree + "}", QueryDto.class);
        // The Oracle, SQL Server and PostgreSQL where clauses each carry the upper bound.
        assertTrue(oracleSqlBuilder.generateWhereOracleSql(query).toString().contains("2024-03-31"));
        assertTrue(sqlserverSqlBuilder.generateWhereSql(query).toString().contains("2024-03-31"));
        assertTrue(postgreSqlBuilder.generateWhereSql(query).toString().contains("2024-03-31"));
        // A value with only a lower bound before the comma.
        query.getConditionTrees().getConditionList().get(0).setConditionValue("2024-03-01,");
        // The PostgreSQL clause then holds just a greater-or-equal test on the lower bound, with
        // nothing after the bound's date part inside the quotes checked.
        assertTrue(postgreSqlBuilder.generateWhereSql(query).toString().matches("where \\(due >= '2024-03-01[^']*'\\)"));
    }

    @Test
    void formDataSetAnswersTheOptionsOfASelectFieldAndCountsTheRowsByItsValues() throws Exception {
        jdbcTemplate.update("delete from ebdf_obj where id = 930101");
        jdbcTemplate.update("delete from ebdf_field where id = 930111");
        jdbcTemplate.update("delete from form_field_option where field_id = 930111");
        jdbcTemplate.update("delete from ebdf_data where obj_id = 930101");
        jdbcTemplate.update("insert into ebdf_obj (id, app_id, name, tenant_key) values (930101, 930100, 'Tickets', 't001')");
        // A Select field whose field id is its own id; with number 1 its values sit in field_1.
        jdbcTemplate.update("insert into ebdf_field (id, obj_id, field_id, field_name, field_type, number, tenant_key)"
                + " values (930111, 930101, '930111', 'Status', 'Select', 1, 't001')");
        // Two options with value keys 1 and 2 and show orders 0 and 1.
        jdbcTemplate.update("insert into form_field_option (id, field_id, name, value_key, show_order, tenant_key) values"
                + " (930131, 930111, 'Open', '1', 0, 't001'), (930132, 930111, 'Closed', '2', 1, 't001')");
        // Rows A and B take option 1 and row C option 2.
        jdbcTemplate.update("insert into ebdf_data (id, obj_id, name, field_1, tenant_key) values"
                + " (930121, 930101, 'A', '1', 't001'), (930122, 930101, 'B', '1', 't001'), (930123, 930101, 'C', '2', 't001')");
        String base = "/sapi/ebuilder/form/ebform/data/";
        // Options follow show order, and their id is the value key, so entry 1 is Closed with id
        // 2.
        mvc.perform(as(get(base + "getFieldOptions").param("objId", "930101").param("fieldId", "930111")))
                .andExpect(jsonPath("$.data[1].id").value("2"))
                .andExpect(jsonPath("$.data[1].name").value("Closed"));
        // The list route answers the options keyed by field id.
        mvc.perform(as(post(base + "getFieldOptionsList")
                        .param("fieldOptionQueryList", "{\"fieldOptionList\":[{\"tableId\":\"930101\",\"fieldId\":\"930111\"}]}")))
                .andExpect(jsonPath("$.data['930111'][0].name").value("Open"));
        // Grouped by the select field: value 1 counts rows A and B, and count 3 is every row of
        // the form.
        mvc.perform(as(post(base + "getCharDatasWithCount").param("queryDto", encrypt("{\"tableId\":\"930101\","
                        + "\"groupFields\":[{\"fieldId\":\"930111\"}]}"))))
                .andExpect(jsonPath("$.data.data[0]['930111']").value("1"))
                .andExpect(jsonPath("$.data.data[0].count").value(2))
                .andExpect(jsonPath("$.data.count").value(3));
    }

    @Test
    void formDataSetRefusesAFormThatIsNotThere() throws Exception {
        // A form id with no form row is refused with an exact message.
        mvc.perform(as(get("/sapi/ebuilder/form/ebform/data/getFields").param("groupId", "930000").param("sourceId", "930999")))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("表单不存在或已被删除"));
    }
}

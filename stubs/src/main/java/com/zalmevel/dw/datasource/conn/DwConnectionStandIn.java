/*
 * Stand-in for the data warehouse server's connection registry (/sapi/dw/datasource/conn/*, /sapi/dw/connSetting/*),
 * which is not in this repository: the data-source service registers, lists, tests and reads external database
 * connections there. Connections are rows of dw_datasource_conn; a test opens a real JDBC connection (MySQL
 * protocol, which is what this program has a driver for).
 */
package com.zalmevel.dw.datasource.conn;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.security.context.UserContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RestController
public class DwConnectionStandIn {

    private static final String SELECT = "select id, tenant_key tenantKey, name, db_type dbType, db_name dbName, db_host dbHost, "
            + "db_port dbPort, db_username dbUsername, db_password dbPassword, db_encode dbEncode, db_driver dbDriver, "
            + "current_schema currentSchema, creator, delete_type deleteType, create_time createTime, update_time updateTime "
            + "from dw_datasource_conn where delete_type = 0";

    private final JdbcTemplate jdbcTemplate;

    public DwConnectionStandIn(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @RequestMapping("/sapi/dw/datasource/conn/getConnType")
    public WeaResult<List<Map<String, Object>>> getConnType() {
        return WeaResult.success(Collections.singletonList(Collections.singletonMap("code", "MySQL")));
    }

    @RequestMapping("/sapi/dw/datasource/conn/getConnList")
    public WeaResult<List<Map<String, Object>>> getConnList() {
        return WeaResult.success(jdbcTemplate.queryForList(SELECT + " order by id"));
    }

    @RequestMapping("/sapi/dw/connSetting/getConnById")
    public WeaResult<List<Map<String, Object>>> getConnById(@RequestBody Collection<Object> ids) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : ids) {
            rows.addAll(jdbcTemplate.queryForList(SELECT + " and id = ?", String.valueOf(id)));
        }
        return WeaResult.success(rows);
    }

    @RequestMapping("/sapi/dw/datasource/conn/testConn")
    public WeaResult<Map<String, Object>> testConn(@RequestBody Map<String, Object> conn) {
        DriverManager.setLoginTimeout(5);
        try (Connection ignored = DriverManager.getConnection(url(conn), text(conn.get("dbUsername")), text(conn.get("dbPassword")))) {
            return WeaResult.success(new LinkedHashMap<>());
        } catch (Exception e) {
            return new WeaResult<>(500, e.getMessage(), null, false, true);
        }
    }

    @RequestMapping("/sapi/dw/datasource/conn/saveConn")
    public WeaResult<Map<String, Object>> saveConn(@RequestBody Map<String, Object> conn) {
        String tenantKey = conn.get("tenantKey") != null ? text(conn.get("tenantKey")) : UserContext.getCurrentUser().getTenantKey();
        String creator = String.valueOf(UserContext.getCurrentUser().getEmployeeId());
        KeyHolder keys = new GeneratedKeyHolder();
        jdbcTemplate.update(c -> {
            PreparedStatement ps = c.prepareStatement("insert into dw_datasource_conn (tenant_key, name, db_type, db_name, db_host, db_port, "
                    + "db_username, db_password, db_encode, creator, delete_type, create_time, update_time) "
                    + "values (?,?,?,?,?,?,?,?,?,?,0,now(),now())", Statement.RETURN_GENERATED_KEYS);
            Object[] values = {tenantKey, conn.get("name"), conn.get("dbType"), conn.get("dbName"), conn.get("dbHost"), conn.get("dbPort"),
                    conn.get("dbUsername"), conn.get("dbPassword"), conn.get("dbEncode"), creator};
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, text(values[i]));
            }
            return ps;
        }, keys);
        return WeaResult.success(Collections.singletonMap("id", keys.getKey().longValue()));
    }

    @RequestMapping("/sapi/dw/datasource/conn/updateConn")
    public WeaResult<Map<String, Object>> updateConn(@RequestBody Map<String, Object> conn) {
        int n = jdbcTemplate.update("update dw_datasource_conn set name = ?, db_type = ?, db_name = ?, db_host = ?, db_port = ?, "
                        + "db_username = ?, db_password = ?, db_encode = ?, update_time = now() where id = ? and delete_type = 0",
                text(conn.get("name")), text(conn.get("dbType")), text(conn.get("dbName")), text(conn.get("dbHost")), text(conn.get("dbPort")),
                text(conn.get("dbUsername")), text(conn.get("dbPassword")), text(conn.get("dbEncode")), text(conn.get("id")));
        return n == 0 ? new WeaResult<>(404, "no connection " + conn.get("id"), null, false, true)
                : WeaResult.success(Collections.singletonMap("id", conn.get("id")));
    }

    @RequestMapping("/sapi/dw/datasource/conn/delConn")
    public WeaResult<Object> delConn(@RequestParam("id") Long id) {
        int n = jdbcTemplate.update("update dw_datasource_conn set delete_type = 1, update_time = now() where id = ? and delete_type = 0", id);
        return n == 0 ? new WeaResult<>(404, "no connection " + id, null, false, true) : WeaResult.success(id);
    }

    /** Tables of a connection: keyString "connId&table", title the table name; keywords filters by name. */
    @RequestMapping("/sapi/dw/datasource/conn/getObjListByPage")
    public WeaResult<Map<String, Object>> getObjListByPage(@RequestBody Map<String, Object> query) throws SQLException {
        String connId = text(query.get("dataSetConnId"));
        String keywords = text(query.get("keywords"));
        List<Map<String, Object>> all = new ArrayList<>();
        try (Connection c = open(connId); ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[]{"TABLE", "VIEW"})) {
            while (rs.next()) {
                String table = rs.getString("TABLE_NAME");
                if (keywords == null || keywords.isEmpty() || table.toLowerCase().contains(keywords.toLowerCase())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("keyString", connId + "&" + table);
                    row.put("title", table);
                    row.put("disable", false);
                    all.add(row);
                }
            }
        }
        int pageNo = Math.max(1, Integer.parseInt(String.valueOf(query.getOrDefault("pageNo", 1))));
        int pageSize = Math.max(1, Integer.parseInt(String.valueOf(query.getOrDefault("pageSize", 10))));
        int from = (int) Math.min(all.size(), (long) (pageNo - 1) * pageSize);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("records", new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + pageSize))));
        page.put("total", all.size());
        return WeaResult.success(page);
    }

    /**
     * Columns of a table (key): keyString "connId&table&column", nodeType the column type, title "column(column,type)",
     * mainPrimaryKey whether the column is in the table's primary key.
     */
    @RequestMapping("/sapi/dw/datasource/conn/getFiledList")
    public WeaResult<Map<String, Object>> getFiledList(@RequestBody Map<String, Object> query) throws SQLException {
        String connId = text(query.get("dataSetConnId"));
        String table = text(query.get("key"));
        List<Map<String, Object>> records = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        try (Connection c = open(connId); ResultSet pk = c.getMetaData().getPrimaryKeys(c.getCatalog(), null, table);
             ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, table, "%")) {
            while (pk.next()) {
                keys.add(pk.getString("COLUMN_NAME"));
            }
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                String type = rs.getString("TYPE_NAME").toLowerCase();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("keyString", connId + "&" + table + "&" + column);
                row.put("nodeType", type);
                row.put("title", column + "(" + column + "," + type + ")");
                row.put("mainPrimaryKey", keys.contains(column));
                records.add(row);
            }
        }
        if (records.isEmpty()) {
            return new WeaResult<>(404, "no table " + table + " in connection " + connId, null, false, true);
        }
        return WeaResult.success(Collections.singletonMap("records", records));
    }

    /** A connection that is not registered or cannot be opened is answered as a failed result, as the warehouse does. */
    @ExceptionHandler(SQLException.class)
    public WeaResult<Object> failed(SQLException e) {
        return new WeaResult<>(500, e.getMessage(), null, false, true);
    }

    private Connection open(String connId) throws SQLException {
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(SELECT + " and id = ?", connId);
        if (rows.isEmpty()) {
            throw new SQLException("no connection " + connId);
        }
        Map<String, Object> conn = rows.get(0);
        DriverManager.setLoginTimeout(5);
        return DriverManager.getConnection(url(conn), text(conn.get("dbUsername")), text(conn.get("dbPassword")));
    }

    private static String url(Map<String, Object> conn) {
        return "jdbc:mysql://" + text(conn.get("dbHost")) + ":" + text(conn.get("dbPort")) + "/" + text(conn.get("dbName"));
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}

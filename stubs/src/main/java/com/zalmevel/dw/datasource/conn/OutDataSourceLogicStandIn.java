/*
 * Stand-in for the data-search service's "outDataSourceLogicService" bean, which is not in this repository: in the
 * all-in-one program ExternalDataService.executeSqlByDS runs a statement of an external source through it. Here
 * executeSql opens the registered connection (dw_datasource_conn row = the entity's groupId) and answers "dataList",
 * the list of result sets; the other LogicCommonService calls go to the default logic service.
 */
package com.zalmevel.dw.datasource.conn;

import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.impl.DefaultLogicCommonServiceImpl;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Configuration
public class OutDataSourceLogicStandIn {

    @Bean("outDataSourceLogicService")
    public LogicCommonService outDataSourceLogicService(JdbcTemplate jdbcTemplate, DefaultLogicCommonServiceImpl defaults) {
        return (LogicCommonService) Proxy.newProxyInstance(LogicCommonService.class.getClassLoader(), new Class<?>[]{LogicCommonService.class},
                (proxy, method, args) -> {
                    if ("executeSql".equals(method.getName()) && args != null && args.length == 1 && args[0] instanceof ExecuteSqlEntity) {
                        return executeSql(jdbcTemplate, (ExecuteSqlEntity) args[0]);
                    }
                    try {
                        return method.invoke(defaults, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static Map<String, Object> executeSql(JdbcTemplate jdbcTemplate, ExecuteSqlEntity entity) throws SQLException {
        List<Map<String, Object>> conns = jdbcTemplate.queryForList("select db_host, db_port, db_name, db_username, db_password "
                + "from dw_datasource_conn where id = ? and delete_type = 0", entity.getGroupId());
        if (conns.isEmpty()) {
            throw new SQLException("no connection " + entity.getGroupId());
        }
        Map<String, Object> conn = conns.get(0);
        String url = "jdbc:mysql://" + conn.get("db_host") + ":" + conn.get("db_port") + "/" + conn.get("db_name");
        List<List<Map<String, Object>>> dataList = new ArrayList<>();
        DriverManager.setLoginTimeout(5);
        try (Connection c = DriverManager.getConnection(url, text(conn.get("db_username")), text(conn.get("db_password")));
             PreparedStatement ps = c.prepareStatement(entity.getSql())) {
            if (entity.getParams() != null) {
                int i = 1;
                for (SqlParamEntity p : entity.getParams()) {
                    ps.setObject(i++, p.getObjValue() != null ? p.getObjValue() : p.getValue());
                }
            }
            boolean isResultSet = ps.execute();
            while (true) {
                if (isResultSet) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    try (ResultSet rs = ps.getResultSet()) {
                        ResultSetMetaData md = rs.getMetaData();
                        while (rs.next()) {
                            Map<String, Object> row = new LinkedHashMap<>();
                            for (int col = 1; col <= md.getColumnCount(); col++) {
                                row.put(md.getColumnLabel(col), value(rs, col));
                            }
                            rows.add(row);
                        }
                    }
                    dataList.add(rows);
                } else if (ps.getUpdateCount() == -1) {
                    break;
                }
                isResultSet = ps.getMoreResults();
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("dataList", dataList);
        return result;
    }

    /** A column's value; a date the driver cannot make a java.sql.Date of (MariaDB's '2024-01-00' of a month group) as its text. */
    private static Object value(ResultSet rs, int col) throws SQLException {
        try {
            return rs.getObject(col);
        } catch (SQLException e) {
            return rs.getString(col);
        }
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}

// Stand-in for PlaceholderInterceptor2 of the platform MyBatis library (common.mybatis: database placeholders in SQL) (not in
// this repository). The parts name another database of the platform in their SQL as {$name} ("{$publicdb}.employee"):
// each is replaced by the database that the setting database.placeholder names for it (entries name/DATABASE, comma
// separated, as DBUtil reads them), and a name without an entry by the program's own database, where the stand-ins keep
// the public tables. Registered with MyBatis, it does so on every statement before it is prepared.
package com.zalmevel.common.mybatis.placeholder.interceptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.DataSource;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}))
public class PlaceholderInterceptor2 implements Interceptor {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\$([A-Za-z0-9_]+)}");
    private static volatile Map<String, String> databases = new HashMap<>();
    private static volatile String ownDatabase = "";

    public PlaceholderInterceptor2(@Value("${database.placeholder:}") String placeholder, DataSource dataSource) throws SQLException {
        Map<String, String> named = new HashMap<>();
        for (String entry : placeholder.split(",")) {
            String[] databaseMatch = entry.split("/");
            if (databaseMatch.length == 2) {
                named.put(databaseMatch[0].trim(), databaseMatch[1].trim());
            }
        }
        try (Connection connection = dataSource.getConnection()) {
            ownDatabase = connection.getCatalog();
        }
        databases = named;
    }

    public static String sqlRepalce(String sql) {
        if (sql == null || !sql.contains("{$")) {
            return sql;
        }
        Matcher m = PLACEHOLDER.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(databases.getOrDefault(m.group(1), ownDatabase)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        BoundSql boundSql = ((StatementHandler) invocation.getTarget()).getBoundSql();
        String sql = sqlRepalce(boundSql.getSql());
        if (!sql.equals(boundSql.getSql())) {
            SystemMetaObject.forObject(boundSql).setValue("sql", sql);
        }
        return invocation.proceed();
    }
}

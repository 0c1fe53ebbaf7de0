// Stand-in for the platform's data-permission library: wraps a query with the row filter of the data permissions.
// The filter is the rows that have a share in permission_share (kept by PermissionShareService) for the annotation
// values' permission id, table (mainDataTable), permission types (with their operator), to the current user or to
// everyone (no target, target 0), in the tenant; the main table's alias and key column name the rows. The creator's own
// rows are the callers' part. The filter is joined to the query's WHERE as "AND <filter>", after what the query holds
// (callers cut the query at a marker in it, or where their dummy query ends); the values in it are quoted and escaped.
package com.zalmevel.common.mybatis.permission.impl;

import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class BaseDataPermissionServicePerformance {

    /** The query with its parameters (values for its ? placeholders, in order) put in as quoted values, and its row filter. */
    public String getSqlExecuteStr(String sql, List<Map<String, Object>> params, Map<String, String> annotationValues) {
        StringBuilder executable = new StringBuilder();
        int next = 0;
        boolean quoted = false;
        for (char c : sql.toCharArray()) {
            quoted ^= c == '\'';
            if (c == '?' && !quoted && params != null && next < params.size()) {
                Map<String, Object> param = params.get(next++);
                executable.append(literal(param.isEmpty() ? null : param.values().iterator().next()));
            } else {
                executable.append(c);
            }
        }
        return withFilter(executable.toString(), annotationValues, null);
    }

    /** The query with its row filter and the parameters it then takes: {sql, params} (the filter adds none). */
    public Object[] getSql(String sql, List<? extends Object> params, Map<String, String> annotationValues) {
        return getSqlStr(sql, params, annotationValues, null, null);
    }

    /**
     * getSql whose filter also lets through the rows of the dynamic-permission condition (an SQL condition on the main
     * table that the caller built). The extension SQL restricts shares to the form's permissions, whose shares go when
     * they are deleted: the share rows alone decide here, as in PermissionShareService's single-record checks.
     */
    public Object[] getSqlStr(String sql, List<? extends Object> params, Map<String, String> annotationValues, String conditionSql,
                              String extendSql) {
        return new Object[]{withFilter(sql, annotationValues, conditionSql), new ArrayList<Object>(params == null ? new ArrayList<>() : params)};
    }

    private static String withFilter(String sql, Map<String, String> values, String conditionSql) {
        String filter = filter(values);
        if (conditionSql != null && !conditionSql.trim().isEmpty()) {
            filter = "(" + filter + " OR (" + conditionSql + "))";
        }
        // the parser reads no other database's placeholder ({$publicdb}) and takes minutes to refuse one deep in a filter:
        // both are given the databases that the placeholder step puts there
        sql = PlaceholderInterceptor2.sqlRepalce(sql);
        filter = PlaceholderInterceptor2.sqlRepalce(filter);
        try {
            Statement statement = CCJSqlParserUtil.parse(sql);
            if (statement instanceof Select) {
                Expression condition = CCJSqlParserUtil.parseCondExpression(filter);
                addWhere(((Select) statement).getSelectBody(), condition);
                return statement.toString();
            }
        } catch (JSQLParserException | RuntimeException e) {
            // a query the parser does not read: the filter is joined to its end
        }
        return sql + (sql.toLowerCase().matches("(?s).*\\swhere\\s.*") ? " AND " : " WHERE ") + filter;
    }

    private static void addWhere(SelectBody body, Expression condition) {
        if (body instanceof SetOperationList) {
            ((SetOperationList) body).getSelects().forEach(select -> addWhere(select, condition));
        } else if (body instanceof PlainSelect) {
            PlainSelect select = (PlainSelect) body;
            Expression where = select.getWhere();
            select.setWhere(where == null ? condition
                    : new AndExpression(where instanceof OrExpression ? new Parenthesis(where) : where, condition));
        }
    }

    /** The main table's key is that of a row with a share that grants the types to the user or to everyone. */
    private static String filter(Map<String, String> values) {
        String table = values.get("mainDataTable");
        String alias = first(values.get("mainDataTableAlias"), table);
        String key = first(values.get("primaryKey"), values.get("permissionKey"), "id");
        StringBuilder shares = new StringBuilder("SELECT ps.source_id FROM permission_share ps WHERE ps.permission_id = ")
                .append(literal(values.get("permissionId"))).append(" AND ps.table_name = ").append(literal(table))
                .append(" AND ps.tenant_key = ").append(literal(first(values.get("tenantKey"), TenantContext.getCurrentTenantKey())));
        String types = values.get("permissionType");
        if (types != null && !types.trim().isEmpty()) {
            StringJoiner list = new StringJoiner(", ", "(", ")");
            for (String type : types.split(",")) {
                if (!type.trim().isEmpty()) {
                    list.add(String.valueOf(Integer.valueOf(type.trim())));
                }
            }
            String operator = first(values.get("permissionTypeCompare"), "in").trim().toLowerCase();
            boolean negate = operator.startsWith("not") || operator.equals("!=") || operator.equals("<>");
            shares.append(" AND ps.permission_type ").append(negate ? "NOT IN " : "IN ").append(list);
        }
        shares.append(" AND (ps.target_id IS NULL OR ps.target_id = 0 OR ps.target_id = ").append(currentUser(values)).append(")");
        return "(" + (alias == null ? "" : alias + ".") + key + " IN (" + shares + "))";
    }

    /** The annotation's user, else the one the RPC context targets, else the current user (0: none). */
    private static long currentUser(Map<String, String> values) {
        String user = values.get("currentUserId");
        if (user != null && user.trim().matches("\\d+")) {
            return Long.parseLong(user.trim());
        }
        Long employee = TenantRpcContext.getEmployeeIdLong();
        if (employee == null) {
            employee = UserContext.getUserId();
        }
        return employee == null ? 0L : employee;
    }

    private static String first(String... candidates) {
        for (String candidate : candidates) {
            if (candidate != null && !candidate.trim().isEmpty()) {
                return candidate;
            }
        }
        return null;
    }

    /** A number as it is, anything else as a quoted string (quotes doubled, backslashes escaped), null as NULL. */
    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return String.valueOf(value);
        }
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }
}

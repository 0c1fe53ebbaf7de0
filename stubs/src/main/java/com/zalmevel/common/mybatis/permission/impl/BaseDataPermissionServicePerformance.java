// Stand-in for the platform's data-permission library: wraps a query with the row filter of the data permissions.
// The shares are not in the database here, so no row filter can be joined: the query is returned as given
// (every row visible); PermissionShareService.hasPermission checks single records.
package com.zalmevel.common.mybatis.permission.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseDataPermissionServicePerformance {

    public String getSqlExecuteStr(String sql, List<Map<String, Object>> params, Map<String, String> annotationValues) {
        return sql;
    }

    /** The query with its row filter and the parameters it then takes: {sql, params} (here the query and parameters as given). */
    public Object[] getSql(String sql, List<? extends Object> params, Map<String, String> annotationValues) {
        return new Object[]{getSqlExecuteStr(sql, null, annotationValues), new ArrayList<Object>(params == null ? new ArrayList<>() : params)};
    }

    /**
     * getSql with the dynamic-permission condition and the extension SQL that the platform adds to the row filter;
     * as no row filter is joined here, they add nothing either.
     */
    public Object[] getSqlStr(String sql, List<? extends Object> params, Map<String, String> annotationValues, String conditionSql,
                              String extendSql) {
        return getSql(sql, params, annotationValues);
    }
}

// Stand-in for the platform's data-permission library: wraps a query with the row filter of the data permissions.
// The shares are not in the database here, so no row filter can be joined: the query is returned as given
// (every row visible); PermissionShareService.hasPermission checks single records.
package com.zalmevel.common.mybatis.permission.impl;

import java.util.List;
import java.util.Map;

public class BaseDataPermissionServicePerformance {

    public String getSqlExecuteStr(String sql, List<Map<String, Object>> params, Map<String, String> annotationValues) {
        return sql;
    }
}

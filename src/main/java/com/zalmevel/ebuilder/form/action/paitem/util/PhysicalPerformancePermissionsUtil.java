package com.zalmevel.ebuilder.form.action.paitem.util;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The view permission condition of a physical table list in performance mode. A condition prepared for
 * the list (params "viewPermissionSql") is added to the where clause; without one the clause stays as is.
 */
@Component
public class PhysicalPerformancePermissionsUtil {

    /**
     * obj and user are not read.
     */
    public String getViewWhereSql(Obj obj, SimpleEmployee user, Map<String, Object> params, String sqlWhere) {
        Object viewSql = params == null ? null : params.get("viewPermissionSql");
        // A missing or blank condition returns sqlWhere as given, even null.
        if (viewSql == null || viewSql.toString().trim().isEmpty()) {
            return sqlWhere;
        }
        // The parentheses keep an "or" in the condition from binding to earlier terms. For
        // example, "a=1" with "b=2 or c=3" gives "a=1 and (b=2 or c=3)".
        return (sqlWhere == null ? "" : sqlWhere) + " and (" + viewSql + ")";
    }
}

/*
 * Stand-in for the HRM server (employee/department/position directory): HrmDepartLinkSqlBuilderUtil, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.util.sql;

import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationQueryType;
import com.zalmevel.common.hrm.domain.sqlcondition.HrmComDeptRelCondition;
import com.zalmevel.common.hrm.service.impl.HrmCommonDepartmentServiceImpl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Builds the sub-select of the departments / subcompanies related (parents / children) to the given ones. The
 * relation is resolved here over hrm_department / hrm_subcompany; the SQL holds only the resulting numeric ids.
 */
public final class HrmDepartLinkSqlBuilderUtil {

    private HrmDepartLinkSqlBuilderUtil() {
    }

    public static String buildOrgRelationSql(HrmComDeptRelCondition condition, String tenantKey) {
        HrmCommonDepartmentServiceImpl service = SpringUtil.getBean(HrmCommonDepartmentServiceImpl.class);
        HrmOrgRelationQueryType type = condition.getQueryType() == null
                ? HrmOrgRelationQueryType.org_all_child_department : condition.getQueryType();
        String table = type.isSubcompany() ? HrmCommonDepartmentServiceImpl.SUBCOMPANY : HrmCommonDepartmentServiceImpl.DEPARTMENT;
        Set<Long> ids = new LinkedHashSet<>();
        for (Long id : condition.getIds() == null ? new LinkedHashSet<Long>() : condition.getIds()) {
            if (Boolean.TRUE.equals(condition.getContainSelf())) {
                ids.add(id);
            }
            ids.addAll(type.isChild() ? service.descendantIds(tenantKey, table, id, type.isAll())
                    : service.ancestorIds(tenantKey, table, id, type.isAll()));
        }
        return idSelect(table, ids, condition.isNeedSelectFieldCast() ? condition.getFieldCastFunction() : null);
    }

    /** "select id from table where id in (1,2)" (the id cast when asked); one that selects nothing for no ids. */
    static String idSelect(String table, Collection<Long> ids, Function<String, String> cast) {
        String field = cast == null ? "id" : cast.apply("id");
        if (ids.isEmpty()) {
            return "select " + field + " from " + table + " where 1 = 0";
        }
        return "select " + field + " from " + table + " where id in ("
                + ids.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
    }
}

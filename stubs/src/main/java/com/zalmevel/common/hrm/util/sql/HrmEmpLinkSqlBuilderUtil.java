/*
 * Stand-in for the HRM server (employee/department/position directory): HrmEmpLinkSqlBuilderUtil, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.util.sql;

import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.domain.sqlcondition.HrmComEmpRelCondition;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the sub-select of the employees related (superior / subordinates) to the given ones. The relation is
 * resolved here over hrm_employee; the SQL holds only the resulting numeric ids.
 */
public final class HrmEmpLinkSqlBuilderUtil {

    private HrmEmpLinkSqlBuilderUtil() {
    }

    public static String buildOrgRelationSql(HrmComEmpRelCondition condition, String tenantKey) {
        HrmCommonEmployeeService service = SpringUtil.getBean(HrmCommonEmployeeService.class);
        Set<Long> ids = new LinkedHashSet<>();
        HrmEmpRelationType type = condition.getQueryType() == null ? HrmEmpRelationType.all_subordinates : condition.getQueryType();
        for (Long id : condition.getIds() == null ? new LinkedHashSet<Long>() : condition.getIds()) {
            switch (type) {
                case direct_superior:
                    Long manager = service.getManager(tenantKey, id);
                    if (manager != null) {
                        ids.add(manager);
                    }
                    break;
                case all_superiors:
                    ids.addAll(service.getAllManager(tenantKey, id));
                    break;
                case direct_subordinates:
                    ids.addAll(service.queryUnderlingIds(tenantKey, id, false));
                    break;
                default:
                    ids.addAll(service.getUnderling(tenantKey, id));
            }
        }
        return HrmDepartLinkSqlBuilderUtil.idSelect("hrm_employee", ids, condition.isNeedSelectFieldCast() ? condition.getFieldCastFunction() : null);
    }
}

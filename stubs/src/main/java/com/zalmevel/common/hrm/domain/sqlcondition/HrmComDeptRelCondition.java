/*
 * Stand-in for the HRM server (employee/department/position directory): HrmComDeptRelCondition, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.domain.sqlcondition;

import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationQueryType;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

/**
 * Input of the SQL that selects the departments / subcompanies related to the given ones.
 */
@Data
public class HrmComDeptRelCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> ids;
    private boolean needSelectFieldCast;
    private HrmOrgRelationQueryType queryType;
    private Boolean containSelf;
    private transient Function<String, String> fieldCastFunction;
}

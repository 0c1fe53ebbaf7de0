/*
 * Stand-in for the HRM server (employee/department/position directory): HrmOrgCondition, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.domain.organization;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * Query of departments.
 */
@Data
@Accessors(chain = true)
public class HrmOrgCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> ids;
    private String tenantKey;
    private boolean containDisableOrg;
    /** Parts of the name that each org found must contain. */
    private List<String> nameLikeList;
    /** Only the departments of these virtual organisations. */
    private List<Long> virtualIdList;
}

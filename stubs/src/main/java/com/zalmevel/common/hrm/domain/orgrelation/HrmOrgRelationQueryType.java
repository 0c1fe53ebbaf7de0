/*
 * Stand-in for the HRM server (employee/department/position directory): HrmOrgRelationQueryType, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.domain.orgrelation;

/**
 * Relations between departments / subcompanies through their parent.
 */
public enum HrmOrgRelationQueryType {
    org_all_child_department(true, true),
    org_direct_child_department(true, false),
    org_allSuper_department(false, true),
    org_direct_department(false, false),
    org_all_child_subcompany(true, true),
    org_direct_child_sucompany(true, false),
    org_allSuper_subcompany(false, true),
    org_direct_subcompany(false, false),
    /** Every org above (departments and subcompanies). */
    org_allSuper_org(false, true);

    private final boolean child;
    private final boolean all;

    HrmOrgRelationQueryType(boolean child, boolean all) {
        this.child = child;
        this.all = all;
    }

    /** true: towards children; false: towards parents. */
    public boolean isChild() {
        return child;
    }

    /** true: every level; false: one level. */
    public boolean isAll() {
        return all;
    }

    public boolean isSubcompany() {
        return name().contains("sub");
    }
}

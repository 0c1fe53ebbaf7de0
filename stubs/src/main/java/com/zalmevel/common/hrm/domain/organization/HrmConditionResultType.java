/*
 * Stand-in for the HRM server (employee/department/position directory): HrmConditionResultType, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.domain.organization;

/**
 * Form of the answer of an org query: whole beans or ids only.
 */
public enum HrmConditionResultType {
    BEAN, ID
}

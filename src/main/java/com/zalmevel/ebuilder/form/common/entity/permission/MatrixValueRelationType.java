package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * How a matrix value relates to the current user (self, department, superiors, ...).
 */
public enum MatrixValueRelationType {
    SELF, DEPARTMENT, DEPARTMENT_ALLSUPER, DEPARTMENT_ALLSUBORDINTE, ALLSUPERDEPARTMENT, ALLSUBORDINTEDEPARTMENT,
    IMMEDIATE_SUPERIOR, IMMEDIATE_SUBORDINATE, HRM_FIELD, HRM_ORG_MUTI, HRM_RANGE_SELECT
}

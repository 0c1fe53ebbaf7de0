package com.zalmevel.ebuilder.form.common.utils;

public enum OrgType {
    all, company, data_update_permission, department, employee, external, externalAll, grade, group, partTime, post, role;
}

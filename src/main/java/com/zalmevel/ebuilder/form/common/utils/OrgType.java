package com.zalmevel.ebuilder.form.common.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Who a permission is granted to: a fixed org unit (employee, department, role ...), the people a
 * field of the data names (field_*), the creator's relations, or a rule evaluated when checked
 * (matrix, custom SQL, governance unit).
 */
public enum OrgType {
    all("所有人"),
    company("分部"),
    data_update_permission("数据更新权限"),
    department("部门"),
    employee("人员"),
    external("外部人员"),
    externalAll("所有外部人员"),
    grade("职级"),
    group("群组"),
    partTime("兼职"),
    post("岗位"),
    role("角色"),
    matrix("矩阵"),
    ebuilder_form("表单数据"),
    field_employee("人员字段"),
    field_department("部门字段"),
    field_company("分部字段"),
    field_post("岗位字段"),
    field_ebuilder("关联表单字段"),
    field_employee_condition("人员字段条件"),
    field_employee_share_condition("人员字段共享条件"),
    field_employee_organization("人员字段所属组织"),
    creatorRelated("创建人相关"),
    custom_sql("自定义SQL"),
    govern("治理单元"),
    associateModuleField("关联模块字段"),
    currentEmployee("当前人员");

    /**
     * The types whose grants are not stored per data row: they are evaluated when a permission is
     * checked, by their own handler.
     */
    public static final List<OrgType> dynamicOrgTypes = Collections.unmodifiableList(Arrays.asList(matrix, custom_sql, govern));

    private final String description;

    OrgType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

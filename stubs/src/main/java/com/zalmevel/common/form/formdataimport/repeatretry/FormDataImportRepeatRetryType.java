// Stand-in for FormDataImportRepeatRetryType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formdataimport.repeatretry;

import com.zalmevel.common.form.component.base.ComponentType;

/**
 * How an imported value of an organisation field is matched (by id, name, both, full path, work or
 * department code...), per component type.
 */
public enum FormDataImportRepeatRetryType {
    employeeId(ComponentType.Employee, "id"),
    employeeName(ComponentType.Employee, "name"),
    departmentId(ComponentType.Department, "id"),
    departmentName(ComponentType.Department, "name"),
    subCompanyId(ComponentType.Subcompany, "id"),
    subCompanyName(ComponentType.Subcompany, "name"),
    employeeNameAndId(ComponentType.Employee, "name##id"),
    departmentIdAndName(ComponentType.Department, "name##id"),
    subCompanyNameAndId(ComponentType.Subcompany, "name##id"),
    allPathEmployee(ComponentType.Employee, "full path"),
    allPathDepartment(ComponentType.Department, "full path"),
    allPathSubCompany(ComponentType.Subcompany, "full path"),
    jobNumEmployee(ComponentType.Employee, "workcode"),
    nameAndJobNumEmployee(ComponentType.Employee, "name workcode"),
    nameDepartmentAndState(ComponentType.Employee, "name|department|state"),
    departmentNum(ComponentType.Department, "deptcode"),
    NameDepartmentNum(ComponentType.Department, "name deptcode"),
    organization(ComponentType.EmployeeOrganization, "organization");

    private final ComponentType type;
    private final String description;

    FormDataImportRepeatRetryType(ComponentType type, String description) {
        this.type = type;
        this.description = description;
    }

    public ComponentType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Lists five display modes for an organization field, each with a key string and a localized
 * description.
 */
package com.zalmevel.ebuilder.form.common.entity.data;

import com.zalmevel.common.i18n.label.SystemEnv;

public enum OrganizationFieldDisplayType {

	/**
	 * Each description is resolved through SystemEnv once, when the enum class initializes, and
	 * getDescription returns that same string on every later call.
	 */
	CURRENT_DEPARTMENT("currentDepartment",SystemEnv.getHtmlLabelName(212363,"本部门")),

	ALL_DEPARTMENT_PATH("allDepartmentPath",SystemEnv.getHtmlLabelName(235533,"部门全路径")),

	ALL_ORGANIZATION_PATH("allorganizationPath",SystemEnv.getHtmlLabelName(235537,"组织全路径")),

	CURRENT_SUB_COMPANY("currentSubCompany",SystemEnv.getHtmlLabelName(212365,"本分部")),

	ALL_SUB_COMPANY_PATH("allSubCompanyPath",SystemEnv.getHtmlLabelName(240342,"分部全路径"));

	private String name;

	private String description;

	OrganizationFieldDisplayType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}

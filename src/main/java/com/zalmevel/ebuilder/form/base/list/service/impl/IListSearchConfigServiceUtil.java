/*
 * Declares one method that maps an employee, list id, type, list type and incoming optionEnable
 * value to an int.
 */
package com.zalmevel.ebuilder.form.base.list.service.impl;

public interface IListSearchConfigServiceUtil {

	int getOptionEnableForEmployee(Long employeeId, Long listId, String type, String listType, int optionEnable);
}

/*
 * MyBatis mapper for personal search settings. Each call runs the statement mapped to its method
 * name, with the @Param names as the placeholders.
 */
package com.zalmevel.ebuilder.form.view.list.dao.personalization;

import com.zalmevel.ebuilder.form.common.entity.personal.PersonalSearchColumn;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonPersonalSearchColumnDao {
	
	/**
	 * Looks up one page's search column settings for one employee within a tenant.
	 */
	public PersonalSearchColumn getPersonalSearchColumn(@Param("pageId") Long pageId, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey);

	public List<Map<String, Object>> getMainFieldsByListIdForOrder(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);
}

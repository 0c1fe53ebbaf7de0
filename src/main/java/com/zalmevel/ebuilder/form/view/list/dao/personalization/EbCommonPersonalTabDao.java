/*
 * MyBatis mapper that deletes every personal tab setting of one list in one tenant and returns the
 * affected row count.
 */
package com.zalmevel.ebuilder.form.view.list.dao.personalization;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonPersonalTabDao {
	
	public int deleteAllPersonalTabSetting(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);
}

/*
 * MyBatis mapper whose one statement removes the personalization rows for a list and tenant and
 * returns the affected row count.
 */
package com.zalmevel.ebuilder.form.view.list.dao.personalization;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonPersonalizationDao {

	public int deletaPersonalization(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);
}

/*
 * MyBatis mapper with one parameterless update that returns its affected row count.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbCommonFollowDao {
	
	int updateHisFollowForEmployeeId();
}

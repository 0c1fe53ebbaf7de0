/*
 * MyBatis mapper for ListAction rows scoped by list id and tenant key: read them, insert a batch,
 * update one, and delete rows not in a given id list.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonListActionDao {
	
	/**
	 * The ids are bound as "list" and are combined with listId and tenantKey in the statement.
	 */
	void batchDeleteNotIn(@Param("list")List<Long> ids, @Param("listId")Long listId, @Param("tenantKey")String tenantKey);

	void addList(@Param("list")List<com.zalmevel.ebuilder.form.common.entity.list.ListAction> list);
	
	void batchUpdate(com.zalmevel.ebuilder.form.common.entity.list.ListAction listAction);

	List<com.zalmevel.ebuilder.form.common.entity.list.ListAction> getList(@Param("listId")Long listId, @Param("tenantKey")String tenantKey);
	
	List<com.zalmevel.ebuilder.form.common.entity.list.ListAction> getAllByListId(@Param("listId")Long listId, @Param("tenantKey")String tenantKey);
	
}

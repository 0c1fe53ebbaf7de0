/*
 * MyBatis mapper for ListFieldAction rows scoped by list field id and tenant: read one field's
 * rows or several fields' rows at once, insert a batch, update one, and delete a field's rows
 * whose ids are not in a given list.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonListFieldActionDao {

	void batchDeleteNotIn(@Param("list")List<Long> ids, @Param("listFieldId")Long listFieldId,@Param("tenantKey") String tenantKey);

	void addList(@Param("list")List<com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction> list);

	void batchUpdate(com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction listFieldAction);

	List<com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction> getList(@Param("listFieldId")Long listFieldId, @Param("tenantKey")String tenantKey);
	
	/**
	 * Takes a list of field ids, bound as listFieldIds, so one call covers several fields.
	 */
	List<com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction> getAllByListFieldId(@Param("listFieldIds")List<Long> listFieldIds,@Param("tenantKey") String tenantKey);

}

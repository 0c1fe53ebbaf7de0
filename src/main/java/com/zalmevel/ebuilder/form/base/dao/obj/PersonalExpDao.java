/*
 * MyBatis mapper for a user's personal import/export configuration, scoped by object, data operate
 * type, employee and tenant.
 */
package com.zalmevel.ebuilder.form.base.dao.obj;

import com.zalmevel.ebuilder.form.base.dao.obj.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 个人导入导出配置
 *
 */
@Mapper
public interface PersonalExpDao {

	/**
	 * The PO is bound as personalExp, so the statement addresses its properties through that name.
	 */
	void savePersonalExp(@Param("personalExp") PersonalExpPO PersonalExp);

	void updatePersonalExp(@Param("personalExp") PersonalExpPO PersonalExp);

	/**
	 * Deletes without a listId, while getPersonalExp also matches on listId.
	 */
	void deletePersonalExpByObjId(@Param("objId") Long objId, @Param("dataOperateType") DataOperateType dataOperateType, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey);

	PersonalExpPO getPersonalExp(@Param("objId") Long objId, @Param("listId") Long listId, @Param("dataOperateType") DataOperateType dataOperateType, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey);
}

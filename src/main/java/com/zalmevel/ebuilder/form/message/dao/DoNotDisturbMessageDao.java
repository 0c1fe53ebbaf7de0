/*
 * MyBatis mapper for do-not-disturb records: it inserts one, finds one by form, data item,
 * employee and tenant, and changes the status of one by id within a tenant.
 */
package com.zalmevel.ebuilder.form.message.dao;

import com.zalmevel.ebuilder.form.common.entity.message.DoNotDisturbMessage;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DoNotDisturbMessageDao {


    int insertSelective(DoNotDisturbMessage record);

    DoNotDisturbMessage selectByParams(@Param("formId") String formId,@Param("dataId")String dataId,@Param("employeeId")Long employeeId,@Param("tenantKey") String tenantKey);

    int changeDisturbMsgStatus(@Param("id")Long id,@Param("tenantKey") String tenantKey,Integer status);
}

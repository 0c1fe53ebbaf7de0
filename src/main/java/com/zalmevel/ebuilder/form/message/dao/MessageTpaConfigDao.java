/*
 * MyBatis mapper for MessageTpaConfig records: full and selective insert, selective update, delete
 * by trigger id within a tenant, and lookups.
 */
package com.zalmevel.ebuilder.form.message.dao;

import com.zalmevel.ebuilder.form.common.entity.message.MessageTpaConfig;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MessageTpaConfigDao {

    int insert(MessageTpaConfig record);


    int insertSelective(MessageTpaConfig record);

    int deleteMessageTpaConfig(@Param("triggerId") String triggerId,@Param("tenantKey")String tenantKey);

    int updateByPrimaryKeySelective(MessageTpaConfig record);

    /**
     * The id argument is bound as belongId, so the SQL refers to it by that name.
     */
    MessageTpaConfig selectByPrimaryKey(@Param("belongId") String id,@Param("tenantKey") String tenantKey);

    /**
     * The whole record is bound as record, so the SQL reads its fields as record.property, and the
     * query can return several rows.
     */
    List<MessageTpaConfig> selectByPrimaryKeySelective(@Param("record") MessageTpaConfig messageTpaConfig);


}

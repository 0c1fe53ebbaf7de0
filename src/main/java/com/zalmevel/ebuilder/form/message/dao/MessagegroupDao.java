/*
 * MyBatis mapper for Messagegroup rows: insert, full or selective update, lookup by id or by app
 * id, and bulk deletes over a list of Long ids within a tenant.
 */
package com.zalmevel.ebuilder.form.message.dao;

import com.zalmevel.ebuilder.form.client.entity.message.Messagegroup;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MessagegroupDao {

    int insert(Messagegroup record);


    int insertSelective(Messagegroup record);

    /**
     * Takes the same id list as deleteAppMessagegroupRecord plus an int bound as deleteType, which
     * the SQL receives together with the tenant.
     */
    int deleteAppMessagegroupByType(@Param("idList") List<Long> idList, @Param("deleteType") int type,@Param("tenantKey") String tenantKey);

    int deleteAppMessagegroupRecord(@Param("idList") List<Long> idList,@Param("tenantKey") String tenantKey);

    int updateByPrimaryKeySelective(Messagegroup record);

    int updateByPrimaryKey(Messagegroup record);

    Messagegroup selectByPrimaryKey(@Param("id") Long id,@Param("tenantKey") String tenantKey);

    /**
     * appid is bound in lower case, and the query can return several groups.
     */
    List<Messagegroup> selectByAppId(@Param("appid") Long appid,@Param("tenantKey") String tenantKey);

}

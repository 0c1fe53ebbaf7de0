/*
 * MyBatis mapper for TriggerRule rows keyed by string ids: insert, update, lookup by id or by
 * trigger id, and deletes either by trigger id or by a list of ids with a delete type.
 */
package com.zalmevel.ebuilder.form.message.dao;

import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TriggerRuleDao {

    int insert(TriggerRule record);


    int insertSelective(TriggerRule record);

    /**
     * Ids here are strings, unlike the Long id lists in MessagegroupDao. deleteType is passed as
     * an int alongside the tenant.
     */
    int deleteTriggerRuleByType(@Param("idList")List<String> idList, @Param("deleteType") int deleteType,@Param("tenantKey") String tenantKey);

    int updateByPrimaryKeySelective(TriggerRule record);

    int updateByPrimaryKey(TriggerRule record);

    TriggerRule selectByPrimaryKey(@Param("id")String id,@Param("tenantKey") String tenantKey);

    List<TriggerRule> selectByTriggerId(@Param("triggerid")String triggerid,@Param("tenantKey") String tenantKey);

    /**
     * Returns the number of rows the delete affected for one trigger within a tenant, so zero
     * means nothing matched.
     */
    int deleteRuleByTriggerId(@Param("triggerid")String triggerid,@Param("tenantKey") String tenantKey);
}

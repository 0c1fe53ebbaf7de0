/*
 * Maps custom tip records through MyBatis, using BaseMapper's generic operations on CustomTipsPo
 * plus named statements that take the CustomTips entity. Every lookup pairs an id or id list with
 * a tenant key.
 */
package com.zalmevel.ebuilder.form.sdk.tips.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.sdk.tips.po.CustomTipsPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

@Mapper
public interface CustomTipsDao extends BaseMapper<CustomTipsPo> {

	void create(CustomTips customTips);

	int updateById(CustomTips customTips);
	
	CustomTips getTipsById(@Param("tipsId")Long tipsId, @Param("tenantKey")String tenantKey);
	
	CustomTips getTipsBytargetId(@Param("targetId")Long targetId, @Param("tenantKey")String tenantKey);
	
	/**
	 * The statement text comes from EbuilderSqlProvider.executeSelectSql, which receives the raw
	 * SQL and its positional parameter list.
	 */
	@Deprecated
	@SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
	Object executeSelectSql(@Param("sql") String sql, @Param("params") List<Object> params);
	
	Object executeCustomerSql(@Param("sql") String sql, @Param("params") List<Object> params);
	
	/**
	 * This is the batch form of getTipsBytargetId, taking a list of target ids under one tenant.
	 */
	List<CustomTips> getTipsBytargetIds(@Param("targetIds")List<Long> targerIds, @Param("tenantKey")String tenantKey);
}

package com.zalmevel.ebuilder.form.base.dao.obj;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 * 平台基础表获取物理表数据 dao
 * 
 */
@Mapper
public interface PhysicalTableObjDao {


	/**
	 * 根据应用ID，获取是物理表的应用
	 * @param appId
	 * @param tenantKey
	 * @return
	 */
	List<Obj> getPhysicalTableObjByAppId(Long appId, String tenantKey);

	/**
	 * 根据应用id集合，获取是物理表的应用
	 * @param objIds
	 * @param tenantKey
	 * @return
	 */
	List<Obj> getPhysicalTableObjByObjIds( List<Long> objIds, String tenantKey);


	List<Map<String, String>> getPhysicalDetailTableNamesByAppId(Long appId, String tenantKey);

	/**
	 * Takes ids instead of one appId and returns one map per detail table found.
	 */
	List<Map<String, String>> getPhysicalDetailTableNamesByObjIds(List<Long> objIds, String tenantKey);

	/**
	 * Looks up one physical table name for a form within the tenant.
	 */
	String getPhysicalTableNameByFormId(Long formId, String tenantKey);

	/**
	 * 根据明细表名和明细表数据id，查询主表名和主表数据id map
	 * @param detailTableName
	 * @param detailDataIds 明细数据id
	 * @param tenantKey
	 * @return
	 */
	List<Map<String , Long>> getMainDataIdsByDetailDataIds(String detailTableName, List<Long> detailDataIds, String tenantKey);
}

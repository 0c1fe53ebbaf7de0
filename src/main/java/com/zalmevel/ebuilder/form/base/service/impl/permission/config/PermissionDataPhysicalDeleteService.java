/*
 * Builds raw SQL DELETE statements for per-permission tables and hands them to the injected
 * DataPhysicalDeleteService. Each public method gets a base statement from initDeleteSql, which
 * picks the table from the prefix plus the permission id and limits rows to one tenant with
 * delete_type 0. The method then appends its own id conditions and runs the finished string. Most
 * methods return without running anything when the permission id is blank or their key ids are
 * missing.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.zalmevel.common.mybatis.service.DataPhysicalDeleteService;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class PermissionDataPhysicalDeleteService {

	/**
	 * The target table name is this prefix followed by the permission id, so permission id "12"
	 * gives ebdf_data_ph_12.
	 */
	public static final String permissionTablePrefix = "ebdf_data_ph_";

	@Autowired
	private DataPhysicalDeleteService dataPhysicalDeleteService;

	/**
	 * 根据权限管控配置id 删除权限数据
	 * @param permissionConfigId
	 */
	public void deletePermissionByConfigId(String permissionId, Long permissionConfigId, String tenantKey){
		// Nothing runs without a permission id, since the table name needs it, or without a config
		// id, since the config condition is the only filter beyond tenant and delete_type.
		if(Util.isEmpty(permissionId) || permissionConfigId == null){

			return;
		}
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		// A config id of 5 yields "... and delete_type = 0 and permission_config_id = 5".
		deleteSql.append(" and permission_config_id = ").append(permissionConfigId);
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}
	
	/**
	 * 根据权限数据来源 删除权限
	 * @param sourceIds
	 */
	public void deletePermissionBySourceIds(String permissionId, List<Long> sourceIds, String tenantKey){
		// Returning here keeps an empty list from producing the clause "in ()".
		if(Util.isEmpty(permissionId) || CollectionUtils.isEmpty(sourceIds)){
			return;
		}
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		// Ids are turned into text with Util.null2String and joined by commas, so [3, 7] becomes
		// "source_id in (3,7)".
		deleteSql.append(" and source_id in (")
				.append(sourceIds.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}

	/**
	 * 根据权限管控配置id、权限数据来源 删除权限数据
	 * @param permissionId
	 * @param permissionConfigId
	 * @param sourceId
	 * @param tenantKey
	 */
	public void deletePermissionByConfigIdAndSourceId(String permissionId, Long permissionConfigId, Long sourceId, String tenantKey){
		// All three keys are required because both conditions are joined with "and": a row must
		// match the config id and the source id.
		if(Util.isEmpty(permissionId) || permissionConfigId == null || sourceId == null){
			return ;
		}
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		deleteSql.append(" and permission_config_id = ").append(permissionConfigId).append(" and source_id = ").append(sourceId);
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}

	/**
	 * 根据权限管控配置ID 批量删除权限
	 * @param permissionId
	 * @param permissionConfigIds
	 * @param tenantKey
	 */
	public void batchPermissionByConfigIds(String permissionId, List<Long> permissionConfigIds, String tenantKey){
		if(Util.isEmpty(permissionId) || CollectionUtils.isEmpty(permissionConfigIds)){
			return ;
		}
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		deleteSql.append(" and permission_config_id in (")
				.append(permissionConfigIds.stream().map(Util::null2String).collect(Collectors.joining(",")))
				.append(")");
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}

	/**
	 * Returns a mutable builder so callers can append further "and" conditions after the tenant
	 * and delete_type filters. A null tenantKey is appended as the text null inside the quotes,
	 * giving tenant_key = 'null'.
	 */
	private StringBuilder initDeleteSql(String permissionId, String tenantKey){
		String permissionTableName = permissionTablePrefix + permissionId;
		// 转义单引号，防止租户标识破坏SQL字符串
		String safeTenantKey = tenantKey == null ? null : tenantKey.replace("'", "''");
		StringBuilder deleteSql = new StringBuilder("delete from ");
		deleteSql.append(permissionTableName).append(" where tenant_key = '").append(safeTenantKey).append("'");
		deleteSql.append(" and delete_type = 0");  // 只处理未删除的数据
		return deleteSql;
	}

	/**
	 * 根据权限数据来源 删除负权限
	 * @param sourceIds
	 */
	@Deprecated
	public void deleteNegativePermissionBySourceIds(String permissionId, List<Long> sourceIds, String tenantKey){
		if(Util.isEmpty(permissionId) || CollectionUtils.isEmpty(sourceIds)){
			return;
		}
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		deleteSql.append(" and source_id in (")
				.append(sourceIds.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
		// Narrows the source-id match to rows whose id is negative.
		deleteSql.append(" and id < 0");  // 负权限
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}

	/**
	 * 根据权限数据来源、权限管控配置id 删除负权限
	 * @param sourceIds
	 * @param configIds
	 */
	@Deprecated
	public void deleteNegativePermissionBySourceIdsAndConfigId(String permissionId, List<Long> sourceIds, List<Long> configIds, String tenantKey){
		if(Util.isEmpty(permissionId) || CollectionUtils.isEmpty(sourceIds)){
			return;
		}
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		deleteSql.append(" and source_id in (")
				.append(sourceIds.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
		// A row must match one of the source ids and also one of the config ids.
		deleteSql.append(" and permission_config_id in (")
				.append(configIds.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
		deleteSql.append(" and id < 0");  // 负权限
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}

	/**
	 * 根据数据id删除
	 * @param ids
	 * @param tenantKey
	 */
	public void deleteById(List<Long> ids, String permissionId, String tenantKey) {
		// Builds the same tenant and delete_type filter, then limits it to the listed row ids,
		// joined by commas as in the other methods.
		StringBuilder deleteSql = initDeleteSql(permissionId, tenantKey);
		deleteSql.append(" and id in (")
				.append(ids.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
		dataPhysicalDeleteService.physicalDelete(deleteSql.toString());
	}
}

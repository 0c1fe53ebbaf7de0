/*
 * Creates a permission-share table named tableName + "_ph_" + permissionShare when the database
 * reports it missing, then hands the pair to the runtime helper. The table is created through
 * databaseService, and only when that returns true are the permission type initialised and four
 * indexes added through permissionShareService. Exceptions during creation are logged and
 * swallowed.
 */
package com.zalmevel.ebuilder.form.base.thread.permission;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.common.mybatis.database.service.DatabaseService;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CreatePermissionTableThread{

	private final static Logger log = LoggerFactory.getLogger(CreatePermissionTableThread.class);

	@Autowired
	private PermissionShareService permissionShareService;
	@Autowired
	private DatabaseService databaseService;
	@Autowired
	private PermissionUtils permissionUtils;
	@Autowired
	private DatabaseMapper databaseMapper;
	@Autowired
	private EbRuntimeHelper ebRuntimeHelper;

	/**
	 * For tableName "orders" and permissionShare "dept" the checked name is "orders_ph_dept".
	 */
	public void createPermissionTable(String tableName, String permissionShare) {
		// 判断数据表是否存在
		String tableShareName = tableName + "_ph_" + permissionShare;
		// table did not exists.
		if(databaseMapper.exists(tableShareName) == 0) {
			createPermissionTableNotExists(tableName, permissionShare);
		}
		// Runs whether the table already existed, was just created, or creation failed.
		ebRuntimeHelper.createRuntimePermissionTable(tableName, permissionShare);
	}

	/**
	 * Performs no existence check itself, so a caller invoking it directly must ensure the table
	 * is absent.
	 */
	public void createPermissionTableNotExists(String tableName, String permissionShare) {
		try {
				//建权限表
				if (databaseService.createPermissionTable(tableName, permissionShare)){
					permissionUtils.initPermissionType(permissionShare);
					//创建权限表索引
					String permissionTable = tableName + "_ph_" + permissionShare;
					createIndex(permissionTable, permissionShare);
				}
		} catch (Exception e) {
			// The caller is not told of the failure.
			log.error("error", e);
		}
	}

	
	/**
	 * 创建权限表索引
	 */
	private void createIndex(String tableName, String permissionShare) {
		// One generated key suffixes all four index names, keeping them distinct across tables.
		String indexKey = String.valueOf(IdGenerator.generate16());
		String permissionConfigIndexSql = "create index idx_pcd" + indexKey + " on " + tableName + " (permission_config_id)";
		String sourceTypeIndexSql = "create index idx_st" + indexKey + " on " + tableName + " (source_type)";
		String targetTypeIndexSql = "create index idx_tt" + indexKey + " on " + tableName + " (target_type)";
		String targetIndexSql = "create index idx_tit" + indexKey + " on " + tableName + " (target_id,target_type)";
		List<String> indexSqls = new ArrayList<>();
		indexSqls.add(permissionConfigIndexSql);
		indexSqls.add(sourceTypeIndexSql);
		indexSqls.add(targetTypeIndexSql);
		indexSqls.add(targetIndexSql);
		// An exception here reaches the caller's catch, leaving earlier indexes in place.
		for(String indexSql : indexSqls){
			permissionShareService.createPermissionIndex(indexSql);
		}
	}
	
	
	
	
}

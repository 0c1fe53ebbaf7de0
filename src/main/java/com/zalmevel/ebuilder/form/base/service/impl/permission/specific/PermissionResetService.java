/*
 * Rebuilds row-level share records for a batch of form data after its permission rules change.
 * resetAllPermission first passes the data ids and permission ids, under a random cache key, to
 * needDeleteId, which returns a page count. For each permission it then narrows the rows by
 * workflow state and by the permission's SQL condition. getPermissionShareBeansForReset builds
 * PermissionShareBean rows from the remaining rows, and these are batch-inserted. Only after every
 * insert does pageDeteleById run with that key and page count, and it is skipped if a non-empty
 * insert failed. Physical tables are queried under the alias form_table_data, built by
 * getPhysicalTableAlias.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.specific;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.permission.EbuilderFieldPermissionResetParam;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PermissionResetService {

	private static final Logger log = LoggerFactory.getLogger(PermissionResetService.class);

	@Autowired
	private ObjDao objDao;

	@Autowired
	private PermissSpecificService permissSpecificService;

	@Autowired
	private FieldPublicDao fieldPublicDao;
	@Autowired
	private DataSqlUtil dataSqlUtil;

	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	@Autowired
	private PermissionMergeService permissionMergeService;

	@Autowired
	private PermissionUtils permissionUtils;

	@Autowired
	private DataUtil dataUtil;

	@Autowired
	private EbuilderFieldPermissionReset ebuilderFieldPermissionReset;

	/**
	 * 重构授权
	 *
	 * @param tenantKey
	 * @param objId
	 * @param dataList
	 * @param ebuilderFieldValues
	 * @param permissions
	 */
	public void resetAllPermission(String tenantKey, Long objId,
								   List<Map<String, Object>> dataList, Map<String, Map<String, String>> ebuilderFieldValues, List<Permission> permissions, String permissionId,
								   String tableName, Map<String, String> physicalTableFieldsDbNameMap, List<Long> permissionDetailFieldIds) {
		// With no data or no permissions the method returns early, so existing share rows stay
		// untouched.
		if (CollectionUtils.isEmpty(dataList) || CollectionUtils.isEmpty(permissions)) {
			return;
		}
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		// When the caller gives no permission table id, it is looked up for the object.
		if (Util.isEmpty(permissionId)) {
			permissionId = permissSpecificService.checkPermissionTable(obj.getId(),tenantKey);
		}

		// This employee carries only the tenant key and serves as the context for every downstream
		// query in the reset.
		SimpleEmployee user = new SimpleEmployee();
		user.setTenantKey(tenantKey);

		log.info(" === permissionId=== {}", permissionId);

		//过滤掉数据授权管理员权限
		permissions = PermissSpecificServiceImpl.filterDataAdminPermission(permissions);

		// For field-based org types the org id is used as a field id. These ids are collected here
		// so the field definitions can be loaded in one query before the loop.
		List<Long> permissionFieldIds = permissions.stream().filter(p -> {
			OrgType orgType = p.getOrgType();
			return p.getOrgId() != null &&
					(orgType == OrgType.field_employee || orgType == OrgType.field_department || orgType == OrgType.field_company || orgType == OrgType.field_post || orgType == OrgType.field_employee_condition || orgType == OrgType.field_ebuilder || orgType == OrgType.field_employee_share_condition);
		}).map(SimplePermission::getOrgId).collect(Collectors.toList());
		// The list stays empty when no permission is field-based, which avoids a query with an
		// empty id list.
		List<Field> permissionFieldInfos = new ArrayList<>(permissionFieldIds.size());
		if (CollectionUtils.isNotEmpty(permissionFieldIds)) {
			permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(objId, permissionFieldIds, user);
		}

		List<Long> sourceIds = dataList.stream().map(data -> Util.getLongValue(data.get("id"))).collect(Collectors.toList());
		List<Long> permissionIds = permissions.stream().map(Permission::getId).collect(Collectors.toList());
		// A fresh UUID makes the key unique per call, so concurrent resets never share a cached
		// delete list.
		String cacheKey = "resetAllPermission_needDeleteId_" + UUID.randomUUID();
		int pageCount = permissSpecificService.needDeleteId(sourceIds, permissionIds, permissionId, tenantKey,cacheKey);
		// This flag is set only when a batch with at least one bean fails to insert; a failed
		// empty batch does not block the delete.
		boolean insertFailed = false;
		for (Permission permission : permissions) {
			String rightType = permission.getRightType();
			// Workflow permissions replace this with a filtered copy, so later permissions still
			// start from the full dataList.
			List<Map<String, Object>> permissionDataList = dataList;
			//无权限类型及角色、表单、矩阵授权不重新构造授权信息
			if (StringUtils.isEmpty(rightType) || permission.getOrgType() == OrgType.role || permission.getOrgType() == OrgType.ebuilder_form || permission.getOrgType() == OrgType.matrix) {
				continue;
			}
			//查找关联流程且协同结束的数据id
			if (Util.null2String(permission.getBelong()).equals("workflow")) {
				// A missing or unparsable flowId becomes 0 and a missing flowStatus becomes -1, so
				// such rows are dropped here.
				List<Long> flowIds = permissionDataList.stream().filter(data -> {
					Long flowId = Util.getLongValue(Util.null2String(data.get("flowId")), 0L);
					int flowStatus = Util.getIntValue(Util.null2String(data.get("flowStatus")), -1);
					return flowId > 0L && (flowStatus == 3 || flowStatus == 4);
				}).map(data -> Util.getLongValue(Util.null2String(data.get("flowId")), 0L)).collect(Collectors.toList());

				if (CollectionUtils.isEmpty(flowIds)) {
					continue;
				}

				//过滤不在工作流的授权
				Map<Long, Long> workflowIdMap = dataSqlUtil.workflowIdMap(null, objId, flowIds, user);
				flowIds = flowIds.stream().filter(flowId -> {
					Long workflowId = workflowIdMap.get(flowId);
					return permission.getRefId() != null && workflowId != null && Util.equals(permission.getRefId(), workflowId);
				}).collect(Collectors.toList());
				if (CollectionUtils.isEmpty(flowIds)) {
					continue;
				}

				// The lambda below needs an effectively final copy of the reassigned list.
				List<Long> finalFlowIds = flowIds;
				permissionDataList = permissionDataList.stream().filter(data -> {
					Long flowId = Util.getLongValue(Util.null2String(data.get("flowId")), 0L);
					return finalFlowIds.contains(flowId);
				}).collect(Collectors.toList());
			}
			List<Long> ids = new ArrayList<>();
			// This flag separates "no condition", where every row passes, from "condition matched
			// nothing", where no row passes.
			boolean hadCondition = false;
			if (!Util.isEmpty(permission.getConditionId()) || !Util.isEmpty(permission.getConditionData())) {
				String tableNameAndAlias = tableName;
				boolean isPhysical = false;
				String backId = " id ";
				String idAlias = " id ";
				// Any table other than ebdf_data is treated as a physical table, and its id column
				// is qualified with the form_table_data alias.
				if (!"ebdf_data".equals(tableName)) {
					tableNameAndAlias = getPhysicalTableAlias(tableName);
					backId = " form_table_data.id ";
					isPhysical = true;
					idAlias = " form_table_data.id ";
				}
				String conditionSql = permissSpecificService.getConditionsql(permission, isPhysical, objId, user);
				List<Long> dataIds = permissionDataList.stream().map(data -> Util.getLongValue(data.get("id"))).collect(Collectors.toList());
				if (!Util.isEmpty(conditionSql)) {
					hadCondition = true;
					ids = permissionMergeService.permissionConditionDatasV1(obj, backId, dataIds, idAlias, tableNameAndAlias, conditionSql, user);
				}
			}
			// A null result from the merge service is treated as no matching ids.
			ids = ids == null ? new ArrayList<>() : ids;
			List<Map<String, Object>> resetDatas = new ArrayList<>();
			for (Map<String, Object> data : permissionDataList) {
				// With condition SQL matching ids [5], only row 5 passes. With no condition SQL,
				// ids is empty and hadCondition is false, so every row passes. Workflow
				// permissions then keep rows whose flow has status 3 or 4; all others keep only
				// rows with flowId ≤ 0.
				if ((ids.size() == 0 && !hadCondition) || ids.contains(Util.getLongValue(Util.null2String(data.get("id")), 0L))) {
					//查找关联流程且协同结束的数据id
					if (Util.null2String(permission.getBelong()).equals("workflow")) {
						Long flowId = Util.getLongValue(Util.null2String(data.get("flowId")), 0L);
						int flowStatus = Util.getIntValue(Util.null2String(data.get("flowStatus")), -1);
						if (flowId > 0L && (flowStatus == 3 || flowStatus == 4)) {
							resetDatas.add(data);
						}
					} else {
						//非流程授权只处理未关联流程的数据
						Long flowId = Util.getLongValue(Util.null2String(data.get("flowId")), 0L);
						if (flowId <= 0L) {
							resetDatas.add(data);
						}
					}
				}
			}
			List<PermissionShareBean> resetPermissionShareBeans = getPermissionShareBeansForReset(permissionFieldInfos, permissionId, resetDatas, ebuilderFieldValues, permission, tableName, physicalTableFieldsDbNameMap, permissionDetailFieldIds, user);
			if (permissSpecificService.batchAddPermissions(resetPermissionShareBeans)) {
				log.info("插入权限成功" + permission.getId() + "==数量==" + resetPermissionShareBeans.size());
			} else {
				log.info("插入权限失败" + permission.getId() + "==数量==" + resetPermissionShareBeans.size());
				if (!resetPermissionShareBeans.isEmpty()) {
					insertFailed = true;
				}
			}
			// The target types come from the built beans whether or not the insert succeeded.
			List<Integer> addTargetTypes = resetPermissionShareBeans.stream().map(PermissionShareBean::getTargetType).distinct().collect(Collectors.toList());
			permissSpecificService.dealWithTargetType(permissionId, user.getTenantKey(), addTargetTypes);
		}
		// Deletion runs last so that there is never a moment with no rows for the data; new rows
		// exist before old ones are removed. Old rows are kept when an insert did not succeed.
		if (!insertFailed) {
			permissSpecificService.pageDeteleById(tenantKey, pageCount, cacheKey, permissionId);
		}
	}

	/**
	 * 构建重构用的授权共享数据
	 *
	 * @param permission
	 * @param permissionId
	 * @param dataList
	 * @param ebuilderFieldValues
	 * @return
	 */
	private List<PermissionShareBean> getPermissionShareBeansForReset(List<Field> permissionFieldInfos,
																	  String permissionId, List<Map<String, Object>> dataList,
																	  Map<String, Map<String, String>> ebuilderFieldValues,
																	  Permission permission, String tableName,
																	  Map<String, String> physicalTableFieldsDbNameMap,
																	  List<Long> permissionDetailFieldIds, SimpleEmployee user) {
		List<PermissionShareBean> permissionShareBeans = new ArrayList<>();
		// Without a permission table id, nothing is built and an empty list is returned.
		if (!StringUtils.isEmpty(permissionId)) {
			// Permissions for which creatorPermissionContinue is true produce no beans.
			if (PermissSpecificServiceImpl.creatorPermissionContinue(permission)) {
				return permissionShareBeans;
			}
			// The field name is resolved once per permission and shared by every row.
			String fieldName = permissSpecificService.getPermissionFieldName(permissionFieldInfos, permission, tableName, physicalTableFieldsDbNameMap);
			// field_ebuilder permissions are built for the whole row list in one call; all other
			// types are built row by row.
			if (permission.getOrgType() == OrgType.field_ebuilder) {
				//构建单据明细
				for (Map<String, Object> data : dataList) {
					if (CollectionUtils.isNotEmpty(permissionDetailFieldIds)) {
						Long dataId = Util.getLongValue(Util.null2String(data.get("id")));
						Long formDataId = Util.getLongValue(Util.null2String(data.get("form_data_id")));
						// The JSON round trip yields a new map for getDetailFieldValue to fill.
						// putAll then merges the detail values into the row itself, so the
						// caller's row maps change.
						Map<String, String> tempData = JSON.parseObject(JSON.toJSONString(data), Map.class);
						dataUtil.getDetailFieldValue(dataId, formDataId, permissionDetailFieldIds, tempData, user);
						data.putAll(tempData);
					}
				}
				EbuilderFieldPermissionResetParam ebuilderFieldPermissionResetParam = new EbuilderFieldPermissionResetParam(permission.getBelongId(), permission, dataList,
						permissionId, 1, tableName, physicalTableFieldsDbNameMap, fieldName, user);
				return ebuilderFieldPermissionReset.getEbuilderFieldPermissionBeansForReset(ebuilderFieldPermissionResetParam);
			} else {
				//构建单据明细
				for (Map<String, Object> data : dataList) {
					if (CollectionUtils.isNotEmpty(permissionDetailFieldIds)) {
						Long dataId = Util.getLongValue(Util.null2String(data.get("id")));
						Long formDataId = Util.getLongValue(Util.null2String(data.get("form_data_id")));
						Map<String, String> tempData = JSON.parseObject(JSON.toJSONString(data), Map.class);
						dataUtil.getDetailFieldValue(dataId, formDataId, permissionDetailFieldIds, tempData, user);
						// Here only the local variable is replaced, so the row held in dataList
						// keeps its original values.
						data = JSON.parseObject(JSON.toJSONString(tempData), Map.class);
					}
					List<PermissionShareBean> permissionShareBeanList = new ArrayList<>();
					// An exception for one row is logged and that row contributes no beans; the
					// remaining rows are still processed.
					try {
						permissionShareBeanList = permissSpecificService.getPermissionShareBeans(permission, permissionId, data, ebuilderFieldValues, Util.getLongValue(Util.null2String(data.get("id"))), 1, tableName, physicalTableFieldsDbNameMap, fieldName);
					} catch (Exception e) {
						log.error("===数据id:{}，重构报错===", data.get("id"), e);
					}
					if (CollectionUtils.isNotEmpty(permissionShareBeanList)) {
						permissionShareBeans.addAll(permissionShareBeanList);
					}
				}
			}
		}
		return permissionShareBeans;
	}

	/**
	 * 获取物理表引用格式名
	 *
	 * @param tableName
	 * @return
	 */
	private String getPhysicalTableAlias(String tableName) {
		// Oracle does not accept AS before a table alias, so only whitespace separates the table
		// name from the alias there.
		if (ebuilderDBUtil.isOracle()) {
			return tableName + "  form_table_data";
		} else {
			return tableName + " as form_table_data";
		}
	}

}

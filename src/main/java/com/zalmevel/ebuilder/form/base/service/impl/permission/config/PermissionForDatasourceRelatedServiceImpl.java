/*
 * Builds SQL condition fragments that grant access to form data through ebuilder-form permission
 * rules, and uses them to test access to single records. For each rule, a probe query checks
 * whether the user's matrix value relations match any live row of the referenced form. Only when a
 * row matches does the rule yield a parenthesised fragment carrying its condition SQL and, where
 * needed, a field-return condition. Fragments are or-joined across rules, across workflow groups
 * and across the accounts returned by BaseRightUtil, so any one grant suffices. The public entry
 * points overwrite the passed DTO's employee and permission while they iterate.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.config;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic.DynamicPermissionBaseHandler;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionForDatasourceRelatedUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.MatrixValueRelation;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PermissionForDatasourceRelatedServiceImpl implements PermissionForDatasourceRelatedService {
	private static final Logger logger = LoggerFactory.getLogger(PermissionForDatasourceRelatedServiceImpl.class);
	/**
	 * Joins appended WHERE terms; the spaces on both sides let it follow any earlier term
	 * directly.
	 */
	private static final String CONNECTOR = " and ";
	@Autowired
	private PermissionForDatasourceRelatedUtils permissionForDatasourceRelatedUtils;
	@Autowired
	private PermissionDao permissionDao;
	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private ConditionBaseParser conditionBaseParser;
	@Autowired
	private PermissionMergeService permissionMergeService;
	@Autowired
	private BaseRightUtil baseRightUtil;
	/**
	 * Picks the handler bean registered under this name; it decides whether rules are grouped by
	 * enabled workflow.
	 */
	@Autowired
	@Qualifier(value = "DynamicPermissionFatherHandler")
	private DynamicPermissionBaseHandler dynamicPermissionBaseHandler;
	@Autowired
	private EbBaseSelectService ebBaseSelectService;
	@Autowired
	protected MultiPhysicalTableService multiPhysicalTableService;


	@Override
	public String singleBuildEbFormPermissionSql(PermissionForDatasourceDto dto) {
		StringBuilder permissionSql = new StringBuilder();
		// Expands the employee into the accounts it acts for. With exactly one account the DTO is
		// used as is; otherwise each account's fragment is or-joined, so a grant to any account
		// suffices.
		List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(dto.getEmployee());
		if (Util.equals(1, users.size())){
			return singleUserBuildEbFormPermissionSql(dto);
		}

		for (int index = 0; index < users.size(); index++) {
			// Overwrites the DTO's employee, so after the loop the caller's DTO holds the last
			// account, not the one passed in.
			dto.setEmployee(users.get(index));
			String singleUserSql = singleUserBuildEbFormPermissionSql(dto);
			conditionBaseParser.jointSql(index, users.size(), singleUserSql, "or", permissionSql);
		}
		return permissionSql.toString();
	}

	public String singleUserBuildEbFormPermissionSql(PermissionForDatasourceDto permissionForDatasourceDto) {
		Long objId = permissionForDatasourceDto.getObjId();
		SimpleEmployee employee = permissionForDatasourceDto.getEmployee();
		Permission permission = permissionForDatasourceDto.getPermission();
		StringBuilder permissionSql = new StringBuilder();
		try {
			// obj is the form the rule refers to (orgId) and orgObj the form it belongs to
			// (belongId); both are handed to the condition modules below.
			Obj obj = objDao.selectByPrimaryKey(permission.getOrgId(), employee.getTenantKey());
			Obj orgObj = objDao.selectByPrimaryKey(permission.getBelongId(), employee.getTenantKey());
			//判断所有权限
			if (Util.isNotEmpty(permission) && Util.isNotEmpty(permission.getMatrixValueRelation())) {
				List<MatrixValueRelation> matrixValueRelations = JSONUtil.parseToList(permission.getMatrixValueRelation(), MatrixValueRelation.class);
				boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(permission.getOrgId());
				// The probe query's result is only tested for emptiness, to learn whether at least
				// one undeleted row of this tenant matches the user's value relations and matrix
				// conditions.
				StringBuilder sql = new StringBuilder(" select 1 ");
				StringBuilder fromSql = new StringBuilder(" from ");
				String tablePrifix = "";
				StringBuilder sqlWhere = new StringBuilder(" where 1=1 ");
				String tableName = "";
				String tableAlias = "";
				// A physical form has its own table, so only the delete flag is filtered; the
				// shared ebdf_data table also needs the obj_id filter. Example: with no alias on
				// the DTO the probe reads "from ebdf_data ebdf_data" and adds "and
				// ebdf_data.obj_id = '<orgId>'".
				if (isPhysicalTable) {
					tableName = obj.getTableName();
					tableAlias = Util.isEmpty(permissionForDatasourceDto.getTableAlias()) ? "form_table_data" : permissionForDatasourceDto.getTableAlias();
					fromSql.append(tableName).append(" ").append(tableAlias).append(" ");
					tablePrifix = tableAlias + ".";
					sqlWhere.append(CONNECTOR).append(tablePrifix).append("delete_type = 0 ");
				} else {
					tableName = "ebdf_data";
					tableAlias = Util.isEmpty(permissionForDatasourceDto.getTableAlias()) ? "ebdf_data" : permissionForDatasourceDto.getTableAlias();
					fromSql.append(tableName).append(" ").append(tableAlias).append(" ");
					tablePrifix = tableAlias + ".";
					sqlWhere.append(CONNECTOR).append(tablePrifix).append("delete_type = 0 ");
					sqlWhere.append(CONNECTOR).append(tablePrifix).append("obj_id = '").append(permission.getOrgId()).append("' ");
				}
				sqlWhere.append(CONNECTOR).append(tablePrifix).append("tenant_key = '").append(employee.getTenantKey()).append("' ");

				// Built with the defaulted alias; getTableFieldReturnSql later rewrites that alias
				// to t.
				String valueRelatedSql = permissionForDatasourceRelatedUtils.getValueRelatedByMatrixType(matrixValueRelations, employee, permission.getOrgId(), isPhysicalTable, tableAlias);

				PermissionForDatasourceModule permissionForDatasourceModule = new PermissionForDatasourceModule(permission, isPhysicalTable,
						permission.getOrgId(), permission.getBelongId(), employee, permission.getMatrixConditionData(),
						tableName, obj, orgObj);
				permissionForDatasourceModule.setValueRelatedSql(valueRelatedSql);
				permissionForDatasourceModule.setExternal(false);
				// The module receives the DTO's raw alias, possibly empty, not the defaulted one
				// used in the probe.
				permissionForDatasourceModule.setTableAlias(permissionForDatasourceDto.getTableAlias());
				permissionForDatasourceModule.setTablePrefix(permissionForDatasourceDto.getTableAlias());
				// Called before the empty check; the module's table-field return SQL and same-form
				// flag are read from it further down.
				String matrixConditionSql = permissionForDatasourceRelatedUtils.getConditionsql(permissionForDatasourceModule);
				// An empty value-related part ends the rule with an empty string before any query
				// runs.
				if (Util.isEmpty(valueRelatedSql)) {
					return "";
				}
				//sql连接
				sqlWhere.append(valueRelatedSql).append(matrixConditionSql);
				sql.append(fromSql).append(sqlWhere);
				logger.info("EBFormPermission Sql ===" + sql.toString());
				//执行sql语句
				List<Map<String, Object>> result = ebBaseSelectService.executeSelectSql(sql.toString(), new ArrayList<>(), obj, employee);
				// A second module over the rule's plain condition data, flagged external, supplies
				// the condition SQL placed inside the returned fragment.
				PermissionForDatasourceModule permissionForDatasourceModuleForExternal = new PermissionForDatasourceModule(permission, isPhysicalTable,
						permission.getOrgId(), permission.getBelongId(), employee, permission.getConditionData(),
						tableName, obj, orgObj);

				// 获取 非矩阵类型的 获取条件sql
				permissionForDatasourceModuleForExternal.setTableAlias(permissionForDatasourceDto.getTableAlias());
				permissionForDatasourceModuleForExternal.setTablePrefix(permissionForDatasourceDto.getTableAlias());
				permissionForDatasourceModuleForExternal.setExternal(true);
				String conditionSql = permissionForDatasourceRelatedUtils.getOutConditionsql(permissionForDatasourceModuleForExternal);

				if (Util.isNotEmpty(result)) {
					// The always-true comparison opens the group with a term that the condition
					// and field-return SQL are appended after; with both empty the group still
					// evaluates to true.
					permissionSql.append(" ( 'hasEBFormPermission' = 'hasEBFormPermission' ").append(conditionSql);
					// The field-return condition is added only when matrix condition SQL exists
					// and the module reports a different form; otherwise the group is closed at
					// once.
					if (!Util.isNotEmpty(matrixConditionSql) || permissionForDatasourceModule.isSameForm()){
						permissionSql.append(" ) ");
					}else{
						String tableFieldReturnSql = getTableFieldReturnSql(permissionForDatasourceModule, isPhysicalTable, tableName, valueRelatedSql, obj);
						permissionSql.append(tableFieldReturnSql).append(" ) ");
					}
					logger.info("EBFormPermission TableFieldReturnSql ===" + permissionForDatasourceModule.getTableFieldReturnSql());
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown; the caller gets whatever was appended before the
			// failure.
			logger.error("==singleBuildEBFormPermissionSql exception: {}", e);
		}
		return permissionSql.toString();
	}


	/**
	 * Returns the module's field-return condition ready to append, prefixed with " and " unless it
	 * already starts with "and".
	 */
	private String getTableFieldReturnSql(PermissionForDatasourceModule permissionForDatasourceModule, boolean isPhysicalTable, String tableName, String valueRelatedSql, Obj obj){
		String tableFieldReturnSql = permissionForDatasourceModule.getTableFieldReturnSql();
		// 若引用表是物理表，需通过 exists 子查询关联出数据
		if (isPhysicalTable && Util.isNotEmpty(tableFieldReturnSql)) {
			StringBuilder conditionValueSql = new StringBuilder();
			conditionValueSql.append(" exists (");
			StringBuilder existsFromSql = new StringBuilder();
			existsFromSql.append("select 1 from ");
			existsFromSql.append(tableName);
			existsFromSql.append(" t ");
			existsFromSql.append(" where t.delete_type = 0 ");
			// Avoids a doubled connector when the condition already begins with "and".
			if (!tableFieldReturnSql.trim().startsWith("and")){
				existsFromSql.append(" and ");
			}
			existsFromSql.append(tableFieldReturnSql);

			// Falls back to the same default the probe used, so the replacement below finds the
			// alias that valueRelatedSql was built with.
			String tableAlias = permissionForDatasourceModule.getTableAlias();
			if (Util.isEmpty(tableAlias)) {
				tableAlias = "form_table_data";
			}
			if (Util.isNotEmpty(valueRelatedSql)) {
			   // Plain text replacement of every occurrence: with the default alias, "and
			   // form_table_data.f = 1" becomes "and t.f = 1", applying the user's value relations
			   // to the subquery rows.
			   existsFromSql.append(valueRelatedSql.replace(tableAlias, "t"));
			}
			String multiTableSql = existsFromSql.toString();
			// The assembled subquery is passed through the multi-table service with alias t before
			// it is closed.
			multiTableSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(multiTableSql, "t", obj, permissionForDatasourceModule.getUser());
			conditionValueSql.append(multiTableSql);
			conditionValueSql.append(" ) ");
			tableFieldReturnSql = conditionValueSql.toString();
		}
		// Example: " exists ( select 1 ... ) " does not start with "and", so it becomes " and
		// exists ( select 1 ... ) ".
		if (!tableFieldReturnSql.trim().startsWith("and") && Util.isNotEmpty(tableFieldReturnSql)){
			tableFieldReturnSql = CONNECTOR + tableFieldReturnSql;
		}
		return tableFieldReturnSql;
	}

	/**
	 * 安全模型与权限模型 关联的所有EB表单权限的 列表数据语句
	 */
	@Override
	public String buildAllEbFormPermissionSql(PermissionForDatasourceDto dto) {
		StringBuilder permissionSql = new StringBuilder();
		// Same account fan-out as singleBuildEbFormPermissionSql, here over the whole rule set of
		// the form.
		List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(dto.getEmployee());
		if (Util.equals(1, users.size())){
			return buildSingleAllEbFormPermissionSql(dto);
		}

		for (int index = 0; index < users.size(); index++) {
			dto.setEmployee(users.get(index));
			String singleUserSql = buildSingleAllEbFormPermissionSql(dto);
			conditionBaseParser.jointSql(index, users.size(), singleUserSql, "or", permissionSql);
		}
		return permissionSql.toString();
	}
	public String buildSingleAllEbFormPermissionSql(PermissionForDatasourceDto permissionForDatasourceDto) {
		Long objId = permissionForDatasourceDto.getObjId();
		SimpleEmployee employee = permissionForDatasourceDto.getEmployee();
		DataPermissionTypeEnum dataPermissionTypeEnum = permissionForDatasourceDto.getDataPermissionTypeEnum();
		FilePermissionType filePermissionType = permissionForDatasourceDto.getFilePermissionType();
		StringBuilder permissionSql = new StringBuilder();
		// 收集每条权限生成的sql
		List<String> permissionSqlList = new ArrayList<>();
		try {
			//判断所有权限
			List<Permission> permissionList = permissionMergeService.getPermissionByBelongId(employee.getTenantKey(), objId);
			// Rules are loaded by the listed form; the stream keeps ebuilder-form rules that are
			// enabled, a null opened flag counting as enabled.
			if (Util.isNotEmpty(permissionList)) {
				//过滤出EbildForm类型且已启用的权限
				List<Permission> ebFormPermissioList = permissionList.stream().
						filter(permission -> permission.getOrgType() == OrgType.ebuilder_form && (permission.getOpened()==null|| permission.getOpened()==1)).collect(Collectors.toList());
				if (Util.isNotEmpty(ebFormPermissioList)) {
					//根据查询权限类型过滤出需要的权限类型
					List<Permission> newEbFormPermissionList = permissionForDatasourceRelatedUtils.filterPermissionByPermissionType(ebFormPermissioList,
							dataPermissionTypeEnum, filePermissionType);
					// When the handler asks for workflow filtering, only rules whose refId is an
					// enabled workflow id survive; rules with a null refId are dropped, and the
					// rest are grouped per workflow.
					if (dynamicPermissionBaseHandler.worlfowIdFilter(dataPermissionTypeEnum, objId, employee)) {
						// 按启用的流程过滤权限并分组
						List<Long> enableWorkflowIds = dynamicPermissionBaseHandler.enableWorkflowIds(objId, employee);
						newEbFormPermissionList.stream().filter(p -> p.getRefId() != null && enableWorkflowIds.contains(p.getRefId())).collect(Collectors.groupingBy(e -> e.getRefId())).forEach((workflowId, pList) -> {
							// Each workflow group collects its own fragments before they are
							// or-joined and tied to that workflow.
							List<String> workflowPermissionSqlList = new ArrayList<>();
							StringBuilder workflowSql = new StringBuilder();
							for (Permission permission : pList) {
								PermissionForDatasourceDto permissionDto = new PermissionForDatasourceDto(objId, null, permission, employee, null, null);
								permissionDto.setTableAlias(permissionForDatasourceDto.getTableAlias());
								// singleBuildEbFormPermissionSql expands the account again through
								// getSubAndMainUsersV2 before building the rule's fragment.
								String buildEbFormPermissionSql = singleBuildEbFormPermissionSql(permissionDto);
								if (Util.isNotEmpty(buildEbFormPermissionSql)) {
									workflowPermissionSqlList.add(buildEbFormPermissionSql);
								}
							}
							if (Util.isNotEmpty(workflowPermissionSqlList)) {
								for (int index = 0; index < workflowPermissionSqlList.size(); index++) {
									String sql = workflowPermissionSqlList.get(index);
									conditionBaseParser.jointSql(index, workflowPermissionSqlList.size(), sql, "or", workflowSql);
								}
							}
							if (Util.isNotEmpty(workflowSql)) {
								// The prefix follows the listed form's table type and defaults,
								// matching the aliases chosen for the outer rows elsewhere in this
								// class.
								Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
								String tablePrifix = "";
								if (Util.equals(obj.getTableType(), "physical")) {
									tablePrifix = Util.isEmpty(permissionForDatasourceDto.getTableAlias()) ? "form_table_data" : permissionForDatasourceDto.getTableAlias();
								} else {
									tablePrifix = Util.isEmpty(permissionForDatasourceDto.getTableAlias()) ? "ebdf_data" : permissionForDatasourceDto.getTableAlias();
								}

								// Example: rules A and B of workflow 7 on a physical form with no
								// alias give the or-join of A and B followed by " and
								// form_table_data.eb_workflow_id=7".
								workflowSql.append(CONNECTOR).append(tablePrifix).append(".").append("eb_workflow_id").append("=").append(workflowId);
								permissionSqlList.add(workflowSql.toString());
							}
						});
					} else {
						// Without workflow filtering every type-filtered rule contributes its own
						// fragment.
						for (Permission permission : newEbFormPermissionList) {
							PermissionForDatasourceDto permissionDto = new PermissionForDatasourceDto(objId, null, permission, employee, null, null);
							permissionDto.setTableAlias(permissionForDatasourceDto.getTableAlias());
							//通过singleBuildEBFormPermissionSql方法得到物理表/非物理表的sql后面可以跟的语句
							String buildEbFormPermissionSql = singleBuildEbFormPermissionSql(permissionDto);
							if (Util.isNotEmpty(buildEbFormPermissionSql)) {
								permissionSqlList.add(buildEbFormPermissionSql);
							}
						}
					}
				}
			}
			// Rule or workflow fragments are or-joined; with none, the result stays an empty
			// string.
			if (Util.isNotEmpty(permissionSqlList)) {
				for (int index = 0; index < permissionSqlList.size(); index++) {
					String sql = permissionSqlList.get(index);
					conditionBaseParser.jointSql(index, permissionSqlList.size(), sql, "or", permissionSql);
				}
			}
		} catch (Exception e) {
			logger.error("==singleBuildEBFormPermissionSql exception: {}", e);
		}
		return permissionSql.toString();
	}

	@Override
	public boolean checkEbFormPermission(PermissionForDatasourceDto dto) {
		// Returns true at the first account that can see the record, leaving the DTO's employee at
		// that account; false only when no account can.
		List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(dto.getEmployee());
		if (Util.equals(1, users.size())){
			return checkSingleEbFormPermission(dto);
		}

		for (SimpleEmployee user : users) {
			dto.setEmployee(user);
			boolean haveRight = checkSingleEbFormPermission(dto);
			if(haveRight){
				return true;
			}
		}
		return false;
	}

	public boolean checkSingleEbFormPermission(PermissionForDatasourceDto permissionForDatasourceDto) {
		//检查权限是合法的
		Long objId = permissionForDatasourceDto.getObjId();
		Long dataId = permissionForDatasourceDto.getDataId();
		SimpleEmployee employee = permissionForDatasourceDto.getEmployee();

		// Builds the full or-joined grant across every applicable rule, which fans out over
		// accounts again, then lets the utility test whether the record with dataId satisfies it,
		// passing a new, empty Permission.
		String  permissionSql = buildAllEbFormPermissionSql(permissionForDatasourceDto);

		return permissionForDatasourceRelatedUtils.checkPermisionByDataId(new Permission(), dataId, objId, employee, permissionSql);
	}

	@Override
	public List<Permission> getEbFormPermissionByDataId(PermissionForDatasourceDto permissionForDatasourceDto) {
		Long objId = permissionForDatasourceDto.getObjId();
		Long dataId = permissionForDatasourceDto.getDataId();
		SimpleEmployee employee = permissionForDatasourceDto.getEmployee();
		DataPermissionTypeEnum dataPermissionTypeEnum = permissionForDatasourceDto.getDataPermissionTypeEnum();
		FilePermissionType filePermissionType = permissionForDatasourceDto.getFilePermissionType();
		List<Permission> result = new ArrayList<>();

		// Rules are fetched by code and org type through the utility, then narrowed to the
		// requested data and file permission types.
		List<Permission> ebFormPermissionList = permissionForDatasourceRelatedUtils.getPermissionByType(employee, objId,
				CodeType.ebuilder_form, OrgType.ebuilder_form);
		if (Util.isNotEmpty(ebFormPermissionList)) {
			//根据查询权限类型过滤出需要的权限类型
			List<Permission> newEbFormPermissionList = permissionForDatasourceRelatedUtils.filterPermissionByPermissionType(ebFormPermissionList,
					dataPermissionTypeEnum, filePermissionType);

			for (Permission permission : newEbFormPermissionList) {
				// The DTO is reused for each rule; the employee is reset each time because
				// singleBuildEbFormPermissionSql may have overwritten it with the last of several
				// accounts.
				permissionForDatasourceDto.setPermission(permission);
				permissionForDatasourceDto.setEmployee(employee);
				//通过singleBuildEBFormPermissionSql方法得到物理表/非物理表的sql后面可以跟的语句
				String ebFormPermissionSql = singleBuildEbFormPermissionSql(permissionForDatasourceDto);
				// Each rule is checked on its own, so the result lists exactly the rules that
				// grant access to this record, and is empty when none do.
				boolean hasRight = permissionForDatasourceRelatedUtils.checkPermisionByDataId(permission, dataId, objId, employee, ebFormPermissionSql);
				if (hasRight) {
					result.add(permission);
				}
			}
		}
		return result;
	}
}

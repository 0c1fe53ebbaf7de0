/*
 * Builds SQL condition fragments and runs queries that decide which form data rows a user may
 * reach through permission groups. The main path starts from a permission's matrix value
 * relations, which pair a form field with a relation type such as self, department or an HRM
 * field. These relations are grouped by field id and resolved against the current employee's
 * manager, underlings, departments and HRM relation ids. The result is OR-joined WHERE fragments,
 * aimed either at a physical table under the alias form_table_data or at the shared ebdf_data
 * storage with its formdata_detail/formdata_option rows. Other helpers filter permission groups by
 * right type, build the base select, check a single row against a permission SQL, and resolve
 * creator department or company values into employee ids. Every instance field is an injected
 * collaborator or a constant, so calls share no per-request state.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.entity.permission.HrmResourceFieldRelation;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.entity.permission.ValueRelatedSqlDTO;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.OptionFieldDTO;
import com.zalmevel.ebuilder.form.base.parser.condition.PermissionForDataSourceRelatedConditonHandler;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.MatrixValueRelation;
import com.zalmevel.ebuilder.form.common.entity.permission.MatrixValueRelationType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean; no method assigns a field, so one shared instance holds nothing between calls.
 */
@Component
public class PermissionForDatasourceRelatedUtils {
    private final static Logger logger = LoggerFactory.getLogger(PermissionForDatasourceRelatedUtils.class);
    @Autowired
    private  ObjDao objDao;
    @Autowired
    private  PhysicalTableConditionUtil physicalTableConditionUtil;
    @Autowired
    private  ConditionUtil conditionUtil;
	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	@Autowired
	private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    protected  EbuilderHrmUtil ebuilderHrmUtil;
    @Autowired
    protected EbuilderDBUtil ebuilderDBUtil;
	@Autowired
	private EmployeeUtil employeeUtil;
	@Autowired
	private PermissionMergeService permissionMergeService;
	@Autowired
	private PermissionDao permissionDao;
	@Autowired
	private PermissionForDataSourceRelatedConditonHandler permissionForDataSourceRelatedConditonHandler;
	@Autowired
	private ConditionBaseParser conditionBaseParser;
	@Autowired
	private FieldPublicDao fieldPublicDao;
	@Autowired
	private PermissionUtils permissionUtils;
	@Autowired
	private EbBaseSelectService ebBaseSelectService;
	// 当前人员定义 所有人
    private static final String allUser = "all";
    // 当前人员定义 所有外部人员
    private static final String allExternalUser = "allExternal";
    // 当前人员定义 所有外部人员和内部人员
    private static final String all = "allUserAndAllExternalUser";
    
    /**
     * Department ids are placed into in-lists of at most this many values; 250 ids become chunks
     * of 100, 100 and 50, each its own OR-joined fragment.
     */
    private static final int SIZE = 100;//分组每组数量
    
	/**
	 * 获取表单类型权限对应的外层表单表名
	 * @param permissionList 权限组数据
	 * @param employee 当前用户
	 * @return 权限id与表名的映射
	 */
	public Map<Long,String> buildOrgNameForEbuilderFormPermission(List<Permission> permissionList,SimpleEmployee employee) {
		// Only permissions whose org type is ebuilder_form are considered. The map is keyed by
		// permission id, and its value is the table name looked up by that permission's orgId, so
		// two permissions sharing an orgId both get the same name. Null or empty input, no
		// matching permission, or any exception gives an empty map.
		if (Util.isNotEmpty(permissionList)) {
			List<Permission> ebFormPermissioList = permissionList.stream().filter(permission->permission.getOrgType() == OrgType.ebuilder_form).collect(Collectors.toList());
			if (Util.isNotEmpty(ebFormPermissioList)) {
				try {
					// 获取外层表单的表名称
					List<Long> orgIdList = ebFormPermissioList.stream().map(SimplePermission::getOrgId).collect(Collectors.toList());
					// All orgIds are resolved in one batched lookup rather than one lookup per
					// permission; an orgId with no entry yields a null table name.
					Map<Long, String> id2ObjNameMap = permissionUtils.getEbuilderFormPermissionTableName(orgIdList, employee);
					Map<Long, String> resultMap = new HashMap<>(ebFormPermissioList.size());
					for (Permission permission : ebFormPermissioList) {
						Long orgId = permission.getOrgId();
						String tableName = id2ObjNameMap.get(orgId);
						resultMap.put(permission.getId(), tableName);
					}
					return resultMap;
				} catch (Exception e) {
					logger.error("==> buildOrgNameForEbuilderFormPermission exception: {}", e);
				}
			}
		}
		return new HashMap<>();
	}
    /**
     * 拼接权限公式条件的sql
     * 这里只专注于公式条件
     * 不掺杂基础条件
     * @param permissionForDatasourceModule
     * @return
     */
    public String getConditionsql(PermissionForDatasourceModule permissionForDatasourceModule) {
        // Inline condition JSON takes precedence and is parsed by the handler; otherwise the
        // condition SQL already stored on the permission is used when a condition id is set; with
        // neither, the result is the empty string.
        String conditionSql = "";
        String conditionData = permissionForDatasourceModule.getConditionData(); // 条件json
        Permission permission = permissionForDatasourceModule.getPermission();// 权限组的权限数据
        if (!Util.isEmpty(conditionData)) {
        	conditionSql = permissionForDataSourceRelatedConditonHandler.getEBFormCondition(permissionForDatasourceModule);
        } else if (!Util.isEmpty(permission.getConditionId())) {
            conditionSql = permission.getConditionSql();
        }
        return conditionSql;
    }

    /**
     * 仅拼接公式里的条件
     * 公式包括自定义条件，跟随表单，其他模块自带
     * 不掺杂基础条件
     * @param permissionForDatasourceModule
     * @return
     */
    public String getOutConditionsql(PermissionForDatasourceModule permissionForDatasourceModule) {
        // Without condition JSON there is nothing to translate, so the empty string is returned
        // before any parsing or lookups.
        String conditionSql = "";
        String conditionData = permissionForDatasourceModule.getConditionData(); // 条件json
        if (Util.isEmpty(conditionData)) {
        	return conditionSql;
		}
        boolean isPhysical = permissionForDatasourceModule.isPhysical(); // 是否是物理表
        Long objId = permissionForDatasourceModule.getOrgObjId(); // 所属表的id
        SimpleEmployee user = permissionForDatasourceModule.getUser(); // 人员
        String tableAlias = permissionForDatasourceModule.getTablePrefix(); //表别名前缀字符串，如t., t1.

        // The JSON is parsed into a fresh Map<String,Object> on each call. Physical tables get the
        // whole user object, shared storage gets only the tenant key; both receive an empty
        // temp-data map and the caller's alias prefix, e.g. t1.
        if(isPhysical) {
            conditionSql = physicalTableConditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
                    new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
                    }.getType()), user, new HashMap(), tableAlias);
        }else {
            conditionSql = conditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
                    new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>(){}.getType()),
                    user.getTenantKey(),tableAlias, new HashMap<>());
        }
        return conditionSql;
    }

    /**
     * 1 当前人员
     * 5 关联用户矩阵
     */
	public String getValueRelatedByMatrixType(
			List<MatrixValueRelation> matrixValueRelations,
			SimpleEmployee employee, Long objId, boolean isPhysicalTable) {
		// Passes an empty alias, so spliceValueRelatedSql falls back to the default table names
		// form_table_data or ebdf_data.
		return getValueRelatedByMatrixType(matrixValueRelations, employee, objId, isPhysicalTable, "");
	}
	/**
	 * 1 当前人员
	 * 5 关联用户矩阵
	 * where t1. and t2.
	 */
	public String getValueRelatedByMatrixType(List<MatrixValueRelation> matrixValueRelations,SimpleEmployee employee,
			Long objId, boolean isPhysicalTable, String tableAlias) {
		// Empty or null relations give the empty string. Otherwise the result is the " and (...) "
		// clause built by getRelationFieldValueSql.
		StringBuilder valueRelatedSql = new StringBuilder();

		//关联用户矩阵                        		            
		if(Util.isNotEmpty(matrixValueRelations)){                        		            	
			// Value ids are turned into strings so they compare directly with Util.null2String of
			// each field id in the filter below.
			List<String> fieldList = matrixValueRelations.stream().map(MatrixValueRelation::getValueId).map(String::valueOf).collect(Collectors.toList());
			List<ModuleField> fields = fieldPublicDao.getFields(objId, employee.getTenantKey());
			// Only fields named by a relation are kept. A relation whose field is absent from the
			// object has no ModuleField entry in the map built next.
			fields = fields.stream().filter(f-> fieldList.contains(Util.null2String(f.getId()))).collect(Collectors.toList());
			Map<Long, ModuleField> moduleFieldMap = fields.stream().collect(Collectors.toMap(ModuleField::getId, moduleField -> moduleField));
			ValueRelatedSqlDTO valueRelatedSqlDTO = new ValueRelatedSqlDTO();
			valueRelatedSqlDTO.setEmployee(employee);
			valueRelatedSqlDTO.setTableAlias(tableAlias);
			valueRelatedSqlDTO.setPhysicalTable(isPhysicalTable);
			valueRelatedSqlDTO.setObjId(objId);
			valueRelatedSql.append(hanldeValueRelatedSql(moduleFieldMap, matrixValueRelations, valueRelatedSqlDTO));
		}
		return valueRelatedSql.toString();
	}
	/**
	 * 5 关联用户矩阵  为列表使用的方法
	 */
	public String hanldeValueRelatedSql(Map<Long, ModuleField> moduleFieldMap,
			List<MatrixValueRelation> matrixValueRelations, SimpleEmployee employee, boolean isPhysicalTable) {
		// List-page variant: no alias and no object id. The null objId also reaches getBaseSql
		// when HRM "all users" rows are looked up.
		ValueRelatedSqlDTO dto = new ValueRelatedSqlDTO();
		dto.setPhysicalTable(isPhysicalTable);
		dto.setTableAlias("");
		dto.setObjId(null);
		dto.setEmployee(employee);
		return hanldeValueRelatedSql(moduleFieldMap, matrixValueRelations, dto);
	}

	/**
	 * 5 关联用户矩阵
	 */
	public String hanldeValueRelatedSql(Map<Long, ModuleField> moduleFieldMap, List<MatrixValueRelation> matrixValueRelations, ValueRelatedSqlDTO valueRelatedSqlDTO) {
		 // Groups relations by field id. For example, (10,SELF), (10,DEPARTMENT) and
		 // (11,HRM_FIELD) become {10:[SELF,DEPARTMENT], 11:[HRM_FIELD]}, and the type-only map
		 // below mirrors it.
		 Map<Long,List<MatrixValueRelation>> matrixValueRelationTypeListMap = matrixValueRelations.stream().collect(Collectors.groupingBy(MatrixValueRelation::getValueId));
		Map<Long,List<MatrixValueRelationType>> matrixValueRelationTypeMap = new HashMap<>(matrixValueRelations.size());
		matrixValueRelationTypeListMap.forEach((key,value)->{
			List<MatrixValueRelationType> matrixValueRelationTypes = value.stream().map(MatrixValueRelation::getType).collect(Collectors.toList());
			matrixValueRelationTypeMap.put(key,matrixValueRelationTypes);
		});
		// No relations means the empty string here, not the " and ( ) " wrapper that
		// getRelationFieldValueSql returns.
		if (Util.isNotEmpty(matrixValueRelationTypeListMap)) {
			return getRelationFieldValueSql(matrixValueRelationTypeMap,
					moduleFieldMap,matrixValueRelationTypeListMap, valueRelatedSqlDTO);
		}
		return "";
	}
	/**
	 * 获取表的字段关联的值
	 * @param matrixValueRelationTypeMap 字段关联的值类型{field_id : value/type}
	 * @param moduleFieldMap 字段关系
	 * @param isPhysicalTable 是否为物理表
	 * @return
	 */
	public String getRelationFieldValueSql(
			Map<Long, List<MatrixValueRelationType>> matrixValueRelationTypeMap,Map<Long,ModuleField> moduleFieldMap,
			Map<Long,List<MatrixValueRelation>> matrixValueRelationTypeListMap,
			boolean isPhysicalTable, SimpleEmployee employee) {
		// Same defaults as the list variant above: empty alias and null objId, with only the table
		// kind and employee given by the caller.
		ValueRelatedSqlDTO dto = new ValueRelatedSqlDTO();
		dto.setPhysicalTable(isPhysicalTable);
		dto.setTableAlias("");
		dto.setObjId(null);
		dto.setEmployee(employee);
		return getRelationFieldValueSql(matrixValueRelationTypeMap, moduleFieldMap, matrixValueRelationTypeListMap, dto);
	}
	/**
	 * 获取表的字段关联的值
	 * @param matrixValueRelationTypeMap 字段关联的值类型{field_id : value/type}
	 * @param moduleFieldMap 字段关系
	 * @param dto 是否为物理表、表别名、表id及用户
	 * @return
	 */
	public String getRelationFieldValueSql(
			Map<Long, List<MatrixValueRelationType>> matrixValueRelationTypeMap,Map<Long,ModuleField> moduleFieldMap,
			Map<Long,List<MatrixValueRelation>> matrixValueRelationTypeListMap,
			ValueRelatedSqlDTO dto) {
		// Works in two passes. The first records which relation types occur anywhere and runs each
		// needed org or HRM lookup once. The second walks every field and type, fills per-kind
		// value maps, and appends SQL into five builders. Those builders are then joined into one
		// condition.
		StringBuilder relationFieldValueSql = new StringBuilder();
		boolean isPhysicalTable = dto.isPhysicalTable();
		SimpleEmployee employee = dto.getEmployee();
		String tableAlias = dto.getTableAlias();
		try{
			if (Util.isNotEmpty(matrixValueRelationTypeMap)) {
				// -1 is the sentinel for "no manager found"; it is turned into an empty value
				// later so that no fragment is produced.
				List<Long> underLings = new ArrayList<>();
				Long managerId = -1L;
				// These lists act only as presence flags: any matching type adds a 1, and only
				// emptiness is checked afterwards.
				List<Integer> immediateSubordinate  = Lists.newArrayListWithExpectedSize(5);
				List<Integer> immediateSuperior  = Lists.newArrayListWithExpectedSize(5);
				List<Long> allSuperDepartMentList = new ArrayList<>();
				List<Long> allSubordinateDepartMentList = new ArrayList<>();
				List<Integer> allSuperDepartMent = Lists.newArrayListWithExpectedSize(5);
				List<Integer> allSubordinateDepartMent = Lists.newArrayListWithExpectedSize(5);
				List<Integer> humanResourceField =  Lists.newArrayListWithExpectedSize(5);
				List<Integer> hrmOrgMultiField = Lists.newArrayListWithExpectedSize(5);
				List<Integer> hrmRangeSelectField = Lists.newArrayListWithExpectedSize(5);
				// The current department comes from the employee's departmentId, then from its
				// department object, and only then from a lookup by employee id.
				Long currentDepartmentId = employee.getDepartmentId();
				if (currentDepartmentId == null && employee.getDepartment() != null) {
					currentDepartmentId = employee.getDepartment().getId();
				} else if (currentDepartmentId == null) {
					currentDepartmentId = employeeUtil.getDepartmentIdByEmployeeId(employee.getTenantKey(),employee.getEmployeeId());
				}
				// First pass: mark which relation types are present across all fields, so an org
				// lookup is not repeated per field.
				matrixValueRelationTypeMap.forEach((key1,value1)->{
					value1.forEach(matrixValueRelationType1->{
						if (matrixValueRelationType1 == MatrixValueRelationType.IMMEDIATE_SUBORDINATE) {
							immediateSubordinate.add(1);
						}
						if (matrixValueRelationType1 == MatrixValueRelationType.IMMEDIATE_SUPERIOR) {
							immediateSuperior.add(1);
						}
						if (matrixValueRelationType1 == MatrixValueRelationType.DEPARTMENT_ALLSUPER || matrixValueRelationType1 == MatrixValueRelationType.ALLSUPERDEPARTMENT) {
							allSuperDepartMent.add(1);
						}
						if (matrixValueRelationType1 == MatrixValueRelationType.DEPARTMENT_ALLSUBORDINTE  || matrixValueRelationType1 == MatrixValueRelationType.ALLSUBORDINTEDEPARTMENT) {
							allSubordinateDepartMent.add(1);
						}
						if (matrixValueRelationType1 == MatrixValueRelationType.HRM_FIELD) {
							humanResourceField.add(1);
						}
						if (matrixValueRelationType1 == MatrixValueRelationType.HRM_RANGE_SELECT) {
							hrmRangeSelectField.add(1);
						}
						if (matrixValueRelationType1 == MatrixValueRelationType.HRM_ORG_MUTI) {
							hrmOrgMultiField.add(1);
						}
					});
				});
				boolean isContainsImmediateSubordinate = checkCollectionIsNotEmpty(immediateSubordinate);
				boolean isContainsImmediateSuperior = checkCollectionIsNotEmpty(immediateSuperior);
				boolean isContainsallSuperDepartMent = checkCollectionIsNotEmpty(allSuperDepartMent);
				boolean isContainsallSubordinateDepartMent = checkCollectionIsNotEmpty(allSubordinateDepartMent);
				boolean isContainsHumanResourceField = checkCollectionIsNotEmpty(humanResourceField);
				boolean isContainsHrmOrgMultiField = checkCollectionIsNotEmpty(hrmOrgMultiField);
				boolean isContainsHrmRangeSelectField = checkCollectionIsNotEmpty(hrmRangeSelectField);
				// When IMMEDIATE_SUBORDINATE is present, the id returned by
				// employeeUtil.getManager becomes that type's value; an empty result falls back to
				// the -1 sentinel.
				if (isContainsImmediateSubordinate) {// 我的下级
					managerId = employeeUtil.getManager(employee.getEmployeeId(), false, employee.getTenantKey());
					if (Util.isEmpty(managerId)) {
						managerId = -1L;
					}
				}
				// When IMMEDIATE_SUPERIOR is present, the list from employeeUtil.getUnderling
				// becomes that type's comma-joined value.
				if (isContainsImmediateSuperior) {// 我的上级
					underLings = employeeUtil.getUnderling(employee.getEmployeeId(), false, employee.getTenantKey());
				}
				// Both DEPARTMENT_ALLSUPER and ALLSUPERDEPARTMENT read the list from getAllChild
				// of the current department; the subordinate pair below reads getAllParent.
				if (isContainsallSuperDepartMent) {// 我的所有上级部门
					allSuperDepartMentList=   hrmCommonDepartmentService.getAllChild(employee.getTenantKey(), currentDepartmentId);
				}
				if (isContainsallSubordinateDepartMent) {// 我的所有下级部门
					allSubordinateDepartMentList = hrmCommonDepartmentService.getAllParent(employee.getTenantKey(), currentDepartmentId);
				}
				List<Long> allHrmFieldRelationIds = new ArrayList<>();
				List<Long> allHrmRangeSelectIds = new ArrayList<>();
				List<Long> allHrmOrgMultiIds = new ArrayList<>();
				// Starts as an empty relation, so the getters used later return nothing when no
				// HRM type is present.
				HrmResourceFieldRelation hrmResourceFieldRelation = new HrmResourceFieldRelation();
				if (isContainsHumanResourceField) {// 人力资源字段 通讯字段
					// Besides the current user's relation ids, this records the row ids whose HRM
					// field is set to everyone (or everyone external, for external users). Those
					// rows are OR-ed in later.
					hrmResourceFieldRelation = ebuilderHrmUtil.getHrmResourceFieldRelation(employee);
					 List<String>  allUserOrAllExternalUserMatchDataIds = getHrmFieldAllUserOrAllExternalUserMatchDataIds(matrixValueRelationTypeListMap, moduleFieldMap, dto);
					 hrmResourceFieldRelation.setAllUserOrAllExternalUserMatchDataIds(allUserOrAllExternalUserMatchDataIds);
				}
				if (isContainsHrmRangeSelectField) {//人力资源多字段
					// Passes the relation built so far, so range-select ids are merged into the
					// same object used by the HRM_FIELD and HRM_ORG_MUTI steps.
					hrmResourceFieldRelation = ebuilderHrmUtil.getHrmRangeSelectRelation(employee, hrmResourceFieldRelation);
					List<String>  hrmRangeSelectAllUserMatchDataIds = getHrmRangeSelectAllUserMatchDataIds(matrixValueRelationTypeListMap, moduleFieldMap, dto);
					hrmResourceFieldRelation.setAllUserMatchDataIds(hrmRangeSelectAllUserMatchDataIds);
				}
				if (isContainsHrmOrgMultiField) {// 人力资源组织字段
					hrmResourceFieldRelation = ebuilderHrmUtil.getHrmOrgMultiRelation(employee, hrmResourceFieldRelation);
				}
				StringBuilder employeeSql = new StringBuilder();
				StringBuilder departmentSql = new StringBuilder();
				StringBuilder hrmFieldSql = new StringBuilder();
				StringBuilder hrmRangeSelectSql = new StringBuilder();
				StringBuilder hrmOrgMultiSql = new StringBuilder();
				// Value maps keyed by field id. spliceValueRelatedSql reads only the ids belonging
				// to the field currently passed in, so entries left from other fields do not enter
				// its output.
				Map<Long,String> fieldValueMap = new HashMap();
				Map<Long,String> hrmFieldValueMap = new HashMap();
				Map<Long,String> hrmRangeSelectValueMap = new HashMap();
				Map<Long, String> hrmOrgMultiValueMap = new HashMap();
				Iterator<Map.Entry<Long, List<MatrixValueRelationType>>> iterator = matrixValueRelationTypeMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Long, List<MatrixValueRelationType>> entry = iterator.next();
					Long key = entry.getKey();
					List<MatrixValueRelationType> matrixValueRelationTypeList = entry.getValue();
					// Second pass: one iteration per field and relation type, each possibly
					// appending to the builders.
					for (MatrixValueRelationType matrixValueRelationType : matrixValueRelationTypeList) {
						// Created anew for each type so a department fragment holds only the ids
						// of the type being handled.
						List<Long> departmentList = new ArrayList<>();
						// SELF resolves to the employee's own id, e.g. field 10 → "1001".
						if (matrixValueRelationType == MatrixValueRelationType.SELF) {// 包含当前人员 处理成 "人员id in (当前人员id)"
							fieldValueMap.put(key,StringUtils.toString(employee.getEmployeeId()));
						} else if (matrixValueRelationType == MatrixValueRelationType.IMMEDIATE_SUBORDINATE) {// 我的下级
							// 处理成 "人员id in (managerId)"
							if (managerId == -1L) {
								// An empty value makes spliceValueRelatedSql skip this field, so a
								// missing manager adds no condition.
								fieldValueMap.put(key,"");
							} else {
								fieldValueMap.put(key,StringUtils.toString(managerId));
							}
						} else if (matrixValueRelationType == MatrixValueRelationType.IMMEDIATE_SUPERIOR) {// 我的上级
							// Underling ids are comma-joined, e.g. [5,6] → "5,6"; with no
							// underlings the value is empty and the field is skipped.
							if (Util.isNotEmpty(underLings)) {
								List<String> underLing = underLings.stream().map(String::valueOf).collect(Collectors.toList());
								fieldValueMap.put(key,String.join(",", underLing));
							}else{
								fieldValueMap.put(key,"");
							}
						}  else if (matrixValueRelationType == MatrixValueRelationType.DEPARTMENT) {// 我的部门
							// DEPARTMENT uses only the current department.
							departmentList.add(currentDepartmentId);
						} else if (matrixValueRelationType == MatrixValueRelationType.DEPARTMENT_ALLSUPER) {// 我的所有上级部门
							// The "with my department" variants add the current department after
							// the fetched list; fetched [7,8] with current 5 gives [7,8,5]. A null
							// list is replaced first so that addAll succeeds.
							if (Util.isEmpty(allSuperDepartMentList)) {
								allSuperDepartMentList = new ArrayList<>();
							}
							departmentList.addAll(allSuperDepartMentList);
							departmentList.add(currentDepartmentId);
						} else if (matrixValueRelationType == MatrixValueRelationType.DEPARTMENT_ALLSUBORDINTE) {// 我的所有下级部门
							if (Util.isEmpty(allSubordinateDepartMentList)) {
								allSubordinateDepartMentList = new ArrayList<>();
							}
							departmentList.addAll(allSubordinateDepartMentList);
							departmentList.add(currentDepartmentId);
						} else if (matrixValueRelationType == MatrixValueRelationType.ALLSUPERDEPARTMENT) {// 我的所有上级部门<不包含我的部门>
							// These variants exclude the current department and rely on the list
							// fetched in the first pass.
							departmentList.addAll(allSuperDepartMentList);
						} else if (matrixValueRelationType == MatrixValueRelationType.ALLSUBORDINTEDEPARTMENT) {// 我的所有下级部门<不包含我的部门>
							departmentList.addAll(allSubordinateDepartMentList);
						} else if (matrixValueRelationType == MatrixValueRelationType.HRM_FIELD) {// 通讯字段
							// 当前用户/当前部门/当前分部/当前角色/当前岗位/当前群组
							if(Util.isNotEmpty(hrmResourceFieldRelation.getCurrentUserId())){
								// Merges current user, department, subcompany, role, post and
								// group ids into one list. After dropping empty entries they are
								// comma-joined, e.g. user 101 and department 20 → "101,20".
								allHrmFieldRelationIds.add(hrmResourceFieldRelation.getCurrentUserId());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentDepartmentIds())) {
								allHrmFieldRelationIds.addAll(hrmResourceFieldRelation.getCurrentDepartmentIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentSubCompanyIds())) {
								allHrmFieldRelationIds.addAll(hrmResourceFieldRelation.getCurrentSubCompanyIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentRoleIds())) {
								allHrmFieldRelationIds.addAll(hrmResourceFieldRelation.getCurrentRoleIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentPostIds())) {
								allHrmFieldRelationIds.addAll(hrmResourceFieldRelation.getCurrentPostIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentHrmGroupIds())) {
								allHrmFieldRelationIds.addAll(hrmResourceFieldRelation.getCurrentHrmGroupIds());
							}
							hrmFieldValueMap.put(key,allHrmFieldRelationIds.stream().filter(Util::isNotEmpty).map(Util::null2String).collect(Collectors.joining(",")));
						} else if (matrixValueRelationType == MatrixValueRelationType.HRM_RANGE_SELECT) {// 人力资源多字段
							// 当前用户/当前部门/当前分部/当前角色/当前岗位/当前群组/当前组织/特权管理员
							if(Util.isNotEmpty(hrmResourceFieldRelation.getCurrentUserId())){
								// Range-select fields also accept the current org ids and
								// privileged administrator ids, on top of the HRM_FIELD set.
								allHrmRangeSelectIds.add(hrmResourceFieldRelation.getCurrentUserId());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentDepartmentIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentDepartmentIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentSubCompanyIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentSubCompanyIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentRoleIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentRoleIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentPostIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentPostIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentHrmGroupIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentHrmGroupIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentOrgIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentOrgIds());
							}
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentPrivilegedAdministratorIds())) {
								allHrmRangeSelectIds.addAll(hrmResourceFieldRelation.getCurrentPrivilegedAdministratorIds());
							}

							hrmRangeSelectValueMap.put(key,allHrmRangeSelectIds.stream().filter(Util::isNotEmpty).map(Util::null2String).collect(Collectors.joining(",")));
						} else if (matrixValueRelationType == MatrixValueRelationType.HRM_ORG_MUTI) {// 人力资源组织字段
							// 当前用户/当前群组/当前组织
							if (Util.isNotEmpty(hrmResourceFieldRelation.getCurrentUserId())) {
								// Org multi fields match only the current user, group and org ids.
								allHrmOrgMultiIds.add(hrmResourceFieldRelation.getCurrentUserId());
							}
							if(Util.isNotEmpty(hrmResourceFieldRelation.getCurrentHrmGroupIds())){
								allHrmOrgMultiIds.addAll(hrmResourceFieldRelation.getCurrentHrmGroupIds());
							}
							if(Util.isNotEmpty(hrmResourceFieldRelation.getCurrentOrgIds())){
								allHrmOrgMultiIds.addAll(hrmResourceFieldRelation.getCurrentOrgIds());
							}
							hrmOrgMultiValueMap.put(key,allHrmOrgMultiIds.stream().filter(Util::isNotEmpty).map(Util::null2String).collect(Collectors.joining(",")));
						}
						// Appends the employee fragment; the first one goes in bare, and later
						// ones only with " or " and only when non-empty.
						if (Util.isNotEmpty(fieldValueMap)) {
							if (Util.isNotEmpty(employeeSql.toString())) {
								String tempEmployeeSql = spliceValueRelatedSql(moduleFieldMap,  matrixValueRelationTypeListMap.get(key), fieldValueMap, isPhysicalTable, employee, tableAlias);
								if (Util.isNotEmpty(tempEmployeeSql)) {
									employeeSql.append(" or ").append(tempEmployeeSql);
								}
							}else{
								employeeSql.append(spliceValueRelatedSql(moduleFieldMap,  matrixValueRelationTypeListMap.get(key), fieldValueMap, isPhysicalTable, employee, tableAlias));
							}
						}
						//其他部门类型直接拼在一起即可
						if(CollectionUtils.isNotEmpty(departmentList)){
							// Worked chunking: 200 ids give i = 0..2, producing sublists [0,100),
							// [100,200) and an empty [200,200).
							List<String> tmpDepartmentList = departmentList.stream().map(String::valueOf).collect(Collectors.toList());
							Map<Long,String> departmentFieldValue = new HashMap();
							for(int i=0;i<tmpDepartmentList.size()/SIZE+1;i++){
								List<String> subList = tmpDepartmentList.subList(i*SIZE,Math.min(i*SIZE+SIZE,tmpDepartmentList.size()));
								// The empty trailing sublist, produced when the size is an exact
								// multiple of SIZE, is skipped here.
								if(CollectionUtils.isNotEmpty(subList)) {
									String value = String.join(",", subList);
									// The single-entry map is overwritten for each chunk, so every
									// fragment carries only that chunk's ids.
									departmentFieldValue.put(key,value);
									if(Util.isNotEmpty(departmentSql.toString())){
										departmentSql.append(" or ").append(spliceValueRelatedSql(moduleFieldMap,  matrixValueRelationTypeListMap.get(key), departmentFieldValue, isPhysicalTable, employee, tableAlias));
									}else{
										departmentSql.append(spliceValueRelatedSql(moduleFieldMap,  matrixValueRelationTypeListMap.get(key), departmentFieldValue, isPhysicalTable, employee, tableAlias));
									}
								}
							}
						}
						//人力资源字段拼接
						if (Util.isNotEmpty(allHrmFieldRelationIds)) {
							// HRM fragments are built only after at least one relation id has been
							// collected for the kind.
							appendSpliceValueRelatedSql(hrmFieldSql, moduleFieldMap, matrixValueRelationTypeListMap.get(key),
									hrmFieldValueMap, isPhysicalTable, employee, tableAlias, hrmResourceFieldRelation);
						}
						//人力资源组织字段拼接
						if (Util.isNotEmpty(allHrmOrgMultiIds)) {
							appendSpliceValueRelatedSql(hrmOrgMultiSql, moduleFieldMap, matrixValueRelationTypeListMap.get(key),
									hrmOrgMultiValueMap, isPhysicalTable, employee, tableAlias, hrmResourceFieldRelation);
						}
						//人力资源多字段拼接
						if (Util.isNotEmpty(allHrmRangeSelectIds)) {
							appendSpliceValueRelatedSql(hrmRangeSelectSql, moduleFieldMap,
									matrixValueRelationTypeListMap.get(key), hrmRangeSelectValueMap, isPhysicalTable, employee, tableAlias,
									hrmResourceFieldRelation);
						}
					}
				}
				// Employee, department, HRM field, HRM org multi and range-select fragments, in
				// that order, are joined into one condition by the parser.
				List<StringBuilder> subSqlList = Arrays.asList(employeeSql, departmentSql, hrmFieldSql, hrmOrgMultiSql, hrmRangeSelectSql);
				// 利用or连接
				relationFieldValueSql = conditionBaseParser.getJointSqlV2(subSqlList);
			}
		}catch (Exception e){
			// Failures are logged, and the wrapper below is still returned around whatever the
			// builder holds.
			logger.error("== getRelationFieldValueForEmployee exception : {}",e);
		}
		// The result is always wrapped for direct appending after a WHERE clause: "a or b" → " and
		// (a or b ) ".
		return " and ("+relationFieldValueSql.toString()+" ) ";
	}

	/**
	 * 拼接复杂的sql
	 * @param resultSql
	 * @param moduleFieldMap
	 * @param matrixValueRelations
	 * @param fieldId2ValueMap
	 * @param isPhysicalTable
	 * @param employee
	 * @param tableAlias
	 * @param hrmResourceFieldRelation
	 */
	private void appendSpliceValueRelatedSql(StringBuilder resultSql, Map<Long, ModuleField> moduleFieldMap,
			List<MatrixValueRelation> matrixValueRelations, Map<Long, String> fieldId2ValueMap, boolean isPhysicalTable,
			SimpleEmployee employee, String tableAlias, HrmResourceFieldRelation hrmResourceFieldRelation) {
		// The first fragment goes in bare. Later fragments get " or " only when they are
		// non-empty, so an empty result never leaves a dangling operator.
		if (Util.isNotEmpty(resultSql.toString())) {
			String tempHrmFieldSql = spliceValueRelatedSql(moduleFieldMap, matrixValueRelations, fieldId2ValueMap,
					isPhysicalTable, employee, tableAlias);
			if (Util.isNotEmpty(resultSql) && Util.isNotEmpty(tempHrmFieldSql)) {
				resultSql.append(" or ").append(tempHrmFieldSql);
			}
		} else {
			resultSql.append(spliceValueRelatedSql(moduleFieldMap, matrixValueRelations, fieldId2ValueMap,
					isPhysicalTable, employee, tableAlias));
		}
		// Rows whose HRM field is set to everyone are OR-ed in by id, e.g. " or  ebdf_data.id in
		// (...) ". This happens on each call whenever the list is non-empty.
		if (Util.isNotEmpty(hrmResourceFieldRelation.getAllUserOrAllExternalUserMatchDataIds())){
			String tableAlias1 = getTableAlias(isPhysicalTable, tableAlias);
			String getAllUserOrAllExternalUserMatchDataIdsSql = getIdInSql("or", tableAlias1, hrmResourceFieldRelation.getAllUserOrAllExternalUserMatchDataIds());
			resultSql.append(getAllUserOrAllExternalUserMatchDataIdsSql);
		}
		// The range-select "all users" row ids are added the same way, through getIdInSql.
		if (Util.isNotEmpty(hrmResourceFieldRelation.getAllUserMatchDataIds())){
			String tableAlias1 = getTableAlias(isPhysicalTable, tableAlias);
			String getAllUserOrAllExternalUserMatchDataIdsSql = getIdInSql("or", tableAlias1, hrmResourceFieldRelation.getAllUserMatchDataIds());
			resultSql.append(getAllUserOrAllExternalUserMatchDataIdsSql);
		}
	}
	/**
	 * 拼接为数据id in (动态人员id，动态人部门id)
	 * @param moduleFieldMap
	 * @param matrixValueRelations
	 * @param fieldId2ValueMap
	 * @param isPhysicalTable
	 * @param employee
	 * @return
	 */
	public String spliceValueRelatedSql(Map<Long, ModuleField> moduleFieldMap, List<MatrixValueRelation> matrixValueRelations, Map<Long, String> fieldId2ValueMap, boolean isPhysicalTable, SimpleEmployee employee) {
		// Overload with an empty alias, which selects the default table name below.
		return spliceValueRelatedSql(moduleFieldMap, matrixValueRelations, fieldId2ValueMap, isPhysicalTable, employee, "");
	}
	private String getTableAlias(boolean isPhysicalTable, String tableAlias) {
		// Empty alias → " form_table_data." or " ebdf_data."; a supplied alias gets a trailing dot
		// if it has none, so "t1" → "t1." and "t1." stays "t1.".
		if(isPhysicalTable) {
			tableAlias  = Util.isEmpty(tableAlias) ? " form_table_data." : tableAlias;
		}else {
			tableAlias  = Util.isEmpty(tableAlias) ? " ebdf_data." : tableAlias;
		}
		if (!tableAlias.endsWith(".")) {
			tableAlias = tableAlias + ".";
		}
		return tableAlias;
	}
	/**
	 * 拼接为 字段 like 动态值 或者 字段  in（动态值）
	 * @param moduleFieldMap
	 * @param matrixValueRelations
	 * @param fieldId2ValueMap
	 * @param isPhysicalTable
	 * @param employee
	 * @param tableAlias
	 * @return
	 */
	public String spliceValueRelatedSql(Map<Long, ModuleField> moduleFieldMap, List<MatrixValueRelation> matrixValueRelations, Map<Long, String> fieldId2ValueMap, boolean isPhysicalTable, SimpleEmployee employee, String tableAlias) {
		StringBuilder valueRelatedSql = new StringBuilder();
		// Nothing is produced unless both the value map and the relations are non-empty.
		if (Util.isNotEmpty(fieldId2ValueMap) && Util.isNotEmpty(matrixValueRelations)) {
			if(isPhysicalTable) {
				// A non-empty alias always gets "." appended, so callers pass it without a dot:
				// "t1" → "t1.".
				tableAlias  = Util.isEmpty(tableAlias) ? " form_table_data." : tableAlias + ".";
			}else {
				tableAlias  = Util.isEmpty(tableAlias) ? " ebdf_data." : tableAlias + ".";
			}
			for (int i = 0; i < matrixValueRelations.size(); i++) {
				MatrixValueRelation matrixValueRelation = matrixValueRelations.get(i);
				Long valueId = matrixValueRelation.getValueId();
				// The field definition and its resolved value are both looked up by the relation's
				// valueId.
				ModuleField moduleField = moduleFieldMap.get(valueId);
				String fieldValue = fieldId2ValueMap.get(valueId);

				// Relations whose field has no resolved value add nothing.
				if (!Util.isEmpty(fieldValue)) {
					if(isPhysicalTable) {
						//将逗号分隔的字符串进行处理
						 String conditionType = FilterConditionTypeEnum.in.getSqlKey();
						 // On physical tables a multi-select column stores comma-separated ids, so
						 // each value becomes its own find-in-set test. For "5,6" that gives two
						 // tests joined by or.
						 if(moduleField.getMultiSelect()) {
						 	conditionType = FilterConditionTypeEnum.like.getSqlKey();
								List<String> valueList = Arrays.asList(fieldValue.split(","));
						 	   StringBuilder permissionSql = new StringBuilder();
								   for (int index = 0; index < valueList.size(); index++) {
									   String ele = tableAlias + moduleField.getColumnName();
									   String sql = ebuilderDBUtil.getFindInSet(valueList.get(index), ele, true, false);

									   conditionBaseParser.jointSql(index,valueList.size(),sql,"or",permissionSql);
								   }
							   valueRelatedSql.append(permissionSql);
						 } else {
							 // A single-select column is matched with "in" over the whole value
							 // list.
							 valueRelatedSql.append(packgeValueRelation(tableAlias,moduleField.getColumnName(),fieldValue,conditionType,moduleField.getMultiSelect()));
						 }
					}else {
						// In shared storage, field id 2 is the creator field; it is matched
						// directly on the creator column rather than through option rows.
						if (valueId != null && valueId.equals(2L)) { // 创建人字段 特殊处理
							valueRelatedSql.append(" ").append(tableAlias).append("creator").append(" in (").append(fieldValue).append(") ");
						} else {
							// Other shared-storage fields are matched through an exists subquery
							// over detail and option rows for this form data and field id, scoped
							// to the tenant on both tables.
							valueRelatedSql.append(" (exists(select 1 from formdata_option o right join formdata_detail d on d.id=o.data_details where d.form_data=").append(tableAlias).append("form_data_id");
							valueRelatedSql.append(" and d.tenant_key='").append(employee.getTenantKey()).append("'");
							valueRelatedSql.append(" and o.tenant_key='").append(employee.getTenantKey()).append("' ");
							valueRelatedSql.append(" and o.option_id in (").append(Util.converString(fieldValue)).append(")");
							valueRelatedSql.append(" and d.field_id=").append(moduleField.getFieldId());
							valueRelatedSql.append(")) ");
						}
					}
					// " or " is appended after a matched fragment unless it comes from the last
					// relation in the list.
					if(matrixValueRelations.size() > i+1){
						valueRelatedSql.append(" or ");
					}
				}
			}
		}
		return valueRelatedSql.toString();
	}

	/**
	 * 生成筛选的语句
	 * @param tablePrefix
	 * @param fieldName
	 * @param fieldValue
	 * @param conditionType 默认为“in”
	 * @return
	 */
	public String packgeValueRelation(String tablePrefix,String fieldName,String fieldValue,String conditionType,boolean isMutiSelect){
		// Multi-select wraps the raw value in '%...%', e.g. "like ('%5%')"; otherwise the value
		// passes through Util.converString inside the parentheses.
		if(isMutiSelect) {
			// '%value%'
			return tablePrefix + fieldName + " " + conditionType + " ('%" + fieldValue + "%') ";
		}
		return tablePrefix + fieldName + " " + conditionType +" ("+Util.converString(fieldValue)+") ";

}

	/**
	 * 校验集合是否为非空
	 * @param object
	 * @return
	 */
	public boolean checkCollectionIsNotEmpty(Object object) {
		// Thin boolean wrapper around Util.isNotEmpty, used for the presence flags above.
		boolean status = false;
		if (Util.isNotEmpty(object)) {
			status = true;
		}
		return status;
	}

	/**
	 * 筛选权限组
	 * @param ebFormPermissioList 传过来的权限组
	 * @param dataPermissionTypeEnum 查询权限数据类型
	 * @param filePermissionType 查询文件权限类型
	 * @return
	 */
	public List<Permission> filterPermissionByPermissionType(List<Permission> ebFormPermissioList, DataPermissionTypeEnum dataPermissionTypeEnum, FilePermissionType filePermissionType) {
	    try {
			// Permissions with no right type are skipped. A permission is kept when it is opened
			// (opened == 1) and its right list contains the requested data type, or its file-right
			// list contains the requested file type. A permission is added at most once.
			List<Permission> newEbFormPermissioList = new ArrayList<>(ebFormPermissioList.size());
			for (Permission permission : ebFormPermissioList) {
				String permissionRightType = permission.getRightType();
				String fileRightType = permission.getFileRight();
				boolean isEnable = permission.getOpened() != null && permission.getOpened() == 1;
				if(Util.isEmpty(permissionRightType)){
					continue;
				}
				if (Util.isNotEmpty(dataPermissionTypeEnum)) {
					String dataPermissionType = dataPermissionTypeEnum.getValue();
					// Workflow permissions checked for an archived type use shifted codes: 1→5,
					// 2→6, 3→7, so a value of "2" is looked up as "6".
					if("workflow".equals(permission.getBelong()) && isFlowPermission(dataPermissionTypeEnum)){
							dataPermissionType = dataPermissionType.replace("1","5").replace("2","6").replace("3","7");
					}
					// Matching is by exact comma-separated token, so "1,12" contains "1" but "12"
					// alone does not.
					List<String> permissionRightTypeList = Arrays.asList(permissionRightType.split(","));
					boolean hasAdd = permissionRightTypeList.contains(dataPermissionType)&&isEnable;
					if (hasAdd) {
						newEbFormPermissioList.add(permission);
					}
				}
				if (Util.isNotEmpty(filePermissionType)) {
					String fileRight = Util.null2String(filePermissionType.getValue());
					List<String> fileRightTypeList = Util.isEmpty(fileRightType) ? new ArrayList<>() : Arrays.asList(fileRightType.split(","));
					// Skips a permission already added by the data-type branch.
					boolean hasAdd = fileRightTypeList.contains(fileRight) && !newEbFormPermissioList.contains(permission)&&isEnable;
					if(hasAdd){
						newEbFormPermissioList.add(permission);
					}
				}
			}
			return newEbFormPermissioList;
		}catch (Exception e){
	    	// On any exception the input list is returned unfiltered.
	    	logger.error("== filterPermissionByPermissionType exception : {}",e);
	    	return ebFormPermissioList;
		}

	}
	/**
	 * 校验sql是否有结果
	 * @param sql
	 * @return
	 */
	public boolean isExistData(String sql) {
		// A failed query (null) and an empty result both give false.
		List<Map<String,Object>> maps= excutePermissionSql(sql);
		return Util.isNotEmpty(maps);
	}

	/**
	 * 获取sql查询的id数组
	 * @param sql
	 * @return
	 */
	public List<String> getExistDataIds(String sql) {
		List<Map<String,Object>> maps= excutePermissionSql(sql);
		List<String> result = new ArrayList<>();
		if(Util.isNotEmpty(maps)){
			for (Map<String, Object> map : maps) {
				// Each row's "id" column is read; a missing value becomes whatever
				// Util.null2String returns for null.
				result.add(Util.null2String(map.get("id")));
			}
		}
		return result;
	}

	/**
	 * 执行sql
	 * @param sql
	 * @return
	 */
	public List<Map<String, Object>> excutePermissionSql(String sql) {
		try {
			// Exceptions are logged and null is returned instead of rethrown.
			List<Map<String, Object>> result = permissionDao.executeSql(sql.toString());
			return result;
		} catch (Exception e) {
			logger.error("==>excutePermissionSql exception :{}",e);
		}
		return null;

	}

	/**
	 * 获取权限组数据
	 * @param user
	 * @param objId
	 * @param codeType
	 * @return
	 */
	public List<Permission> getPermissionByType(SimpleEmployee user, Long objId, CodeType codeType,OrgType orgType) {
		// Search is scoped by tenant, owning object id and org type; the merge service then picks
		// the groups that hold the given code type.
		Permission permissionSearchParam = new Permission();
		permissionSearchParam.setTenantKey(user.getTenantKey());
		permissionSearchParam.setBelongId(objId);
		permissionSearchParam.setOrgType(orgType);
		//查询具备该数据权限的 权限组
		return permissionMergeService.getPermissionsByTypes(permissionSearchParam, codeType);
	}

	/**
	 * 获取基础sql语句
	 * select 1 from $tablename $tablePrefix where 1=1 and $tablePrefix.delete_type=0
	 *
	 * @param objId
	 * @param employee
	 * @return
	 */
	public String getBaseSql(Long objId,SimpleEmployee employee) {
		// Selects the constant 1 for existence checks.
		return getBaseSql(objId,"1",employee);
	}

	/**
	 * 获取基础sql语句
	 * select $columes from $tablename $tablePrefix where 1=1 and $tablePrefix.delete_type=0
	 *
	 * @param objId
	 * @param employee
	 * @return
	 */
	public String getBaseSql(Long objId,String columes, SimpleEmployee employee) {
		// Example for a shared object 42: " select id from  ebdf_data  where 1=1  and
		// ebdf_data.delete_type = 0  and  ebdf_data.obj_id = '42' ".
		StringBuilder baseSql = new StringBuilder(" select ").append(columes);
		Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
		StringBuilder fromSql = new StringBuilder(" from ");
		String tablePrifix = "";
		StringBuilder sqlWhere = new StringBuilder(" where 1=1 ");
		// ebdf_data holds rows of many objects, so only that branch adds an obj_id filter; a
		// physical table is selected under the alias form_table_data.
		boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
		if (isPhysicalTable) {
			fromSql.append(obj.getTableName()).append(" form_table_data ");
			tablePrifix = " form_table_data.";
			sqlWhere.append(" and ").append(tablePrifix).append("delete_type = 0 ");
		} else {
			fromSql.append(" ebdf_data ");
			tablePrifix = " ebdf_data.";
			sqlWhere.append(" and ").append(tablePrifix).append("delete_type = 0 ");
			sqlWhere.append(" and ").append(tablePrifix).append("obj_id = '").append(objId).append("' ");
		}
		baseSql.append(fromSql).append(sqlWhere);
		return baseSql.toString();
	}

	/**
	 * 查询用户在权限组下对单条数据是否有权限
	 * @param permission 权限组的权限数据
	 * @param dataId 单条数据id
	 * @param objId 表id
	 * @param employee 用户
	 * @param ebFormPermissionSql 权限组的权限sql
	 * @return
	 */
	public boolean checkPermisionByDataId(Permission permission, Long dataId, Long objId, SimpleEmployee employee,String ebFormPermissionSql) {
		StringBuilder dataSql = new StringBuilder();
		boolean hasRight = false;
		dataSql.append(getBaseSql(objId, employee));
		Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
		// An empty data id or empty permission SQL means no right; the base SQL and object are
		// already loaded by then.
		if (Util.isEmpty(dataId) || Util.isEmpty(ebFormPermissionSql)) {
			return false;
		}
		boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
		String tablePrifix = "";
		if (isPhysicalTable) {
			tablePrifix = " form_table_data.";
		} else {
			tablePrifix = " ebdf_data.";
		}
		// The data id is compared as a quoted literal.
		dataSql.append(" and ").append(tablePrifix).append("id = '").append(dataId).append("' ");
		// The permission SQL is added after " and ", so it must be a bare condition without its
		// own leading operator.
		dataSql.append(" and ").append(ebFormPermissionSql);
		List<Map<String, Object>> result = ebBaseSelectService.executeSelectSql(dataSql.toString(), new ArrayList(), obj, employee);
		// Any returned row means the user holds the right on that data id.
		if (Util.isNotEmpty(result)) {
			hasRight = true;
		} else {
			hasRight = false;
		}
		return hasRight;
	}
	/**
	 * 获取提交人相关的值
	 * @param permissionForDatasourceModule
	 * @return
	 */
	public List<String> getCreatorRelatedValue(PermissionForDatasourceModule permissionForDatasourceModule) {
		// Reads the creator-related column for rows matching the value-related SQL, splits the
		// stored ids, and expands them into employee ids for "creatorDepartment" or
		// "creatorCompany".
		ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
		String tenantKey = permissionForDatasourceModule.getTenantKey();
		Obj obj = permissionForDatasourceModule.getObj();
		String fieldId = Util.null2String(conditionDto.getConditionId());
		String fieldName = "";
		StringBuilder conditionSB = new StringBuilder();
		String conditionValue = "";
		// The field value is preferred; the condition value is used only when the field value is
		// empty.
		if (Util.isEmpty(conditionDto.getFieldValue())) {
			conditionValue = conditionDto.getConditionValue();
		} else {
			conditionValue = conditionDto.getFieldValue();
		}
		// The column name comes from the physical or shared field map that matches the table type.
		boolean isPhysical = "physical".equalsIgnoreCase(obj.getTableType());
		if(isPhysical) {
			Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
			ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
			fieldName = field.getFieldColumn();
			conditionSB.append(getCreatorRelatedSqlForPhysical(permissionForDatasourceModule));
		}else {
			Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> fieldIdFieldMap =permissionForDatasourceModule.getFieldIdFieldMapForShare();
			com.zalmevel.ebuilder.teams.etform.base.query.ModuleField field = fieldIdFieldMap.get(fieldId);
			fieldName = field.getFieldColumn();
			conditionSB.append(getCreatorRelatedSqlFoShare(permissionForDatasourceModule));
		}
		List<Map<String, Object>> result = permissionDao.executeSql(conditionSB.toString());
		List<Long> departmentOrCompanyList = new ArrayList<>();
		String finalFielname = fieldName;
		// Empty values are dropped. The key is the column name; the shared query aliases option
		// ids to that same name.
		List<String> resultList = result.stream().filter(re->Util.isNotEmpty(re.get(finalFielname))).map(re->{
			return Util.null2String(re.get(finalFielname));
		}).collect(Collectors.toList());
		// Comma-joined values are flattened, so "3,4" and "5" give [3,4,5]; a non-numeric piece
		// makes Long.parseLong throw.
		departmentOrCompanyList = resultList.stream().flatMap(str->Arrays.stream(str.split(","))).map(Long::parseLong).collect(Collectors.toList());
		List<String> creatorRelatedIdList = new ArrayList<>();
		// With no ids, the HRM service is not called.
		if (Util.isEmpty(departmentOrCompanyList)) {
			return creatorRelatedIdList;
		}
		// Department and company look-ups both exclude sub-units (containSubordinates false); any
		// other condition value gives an empty list.
		switch (conditionValue) {
			case "creatorDepartment":
				List<Long> ids = hrmCommonEmployeeService.queryEmpsByCondidtion(
						new HrmOrgEmpCondition()
						.setTenantKey(tenantKey)
						.setContainSubordinates(false)
						.setDepartmentIds(departmentOrCompanyList), null);
				creatorRelatedIdList.addAll(ids.stream().map(Util::null2String).collect(Collectors.toList()));
				break;
			case "creatorCompany":
				ids = hrmCommonEmployeeService.queryEmpsByCondidtion(
						new HrmOrgEmpCondition()
								.setTenantKey(tenantKey)
								.setContainSubordinates(false)
								.setSubcompanyIds(departmentOrCompanyList), null);
				creatorRelatedIdList.addAll(ids.stream().map(Util::null2String).collect(Collectors.toList()));
				break;
			default:
				break;
		}
		return creatorRelatedIdList;
	}


	protected String getTablePrefix(Obj obj){
		// Unlike getBaseSql, these prefixes have no leading space.
		String tablePrefix = "ebdf_data.";
		if("physical".equalsIgnoreCase(obj.getTableType())){
			tablePrefix = "form_table_data.";
		}

		return tablePrefix;
	}
	protected String getCreatorRelatedSqlForPhysical(PermissionForDatasourceModule permissionForDatasourceModule) {
		// Selects the field column from the physical table for the tenant's undeleted rows,
		// keeping only rows where it is not null or its cast form is not blank.
		ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
		Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
		String tenantKey = permissionForDatasourceModule.getTenantKey();
		Obj obj = permissionForDatasourceModule.getObj();
		String fieldId = Util.null2String(conditionDto.getConditionId());
		ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
		String fieldName = field.getFieldColumn();
		String tablePrefix  = getTablePrefix(obj);
		// The char-cast form of the column, used for the non-empty test below.
		String castFieldName = ConditionBaseParser.getJoinCharName(tablePrefix,fieldName,true);
		String valueRelatedSql = Util.null2String(permissionForDatasourceModule.getValueRelatedSql());
		StringBuilder conditionSB = new StringBuilder(" select ");
		conditionSB.append(tablePrefix).append(fieldName).append(" from ");
		conditionSB.append(obj.getTableName()).append(" form_table_data where ")
				.append(tablePrefix).append("delete_type = 0 ")
				.append(" and tenant_key = '").append(tenantKey).append("' ");
		// Appended as-is, so it is expected to start with its own " and "; a null value becomes an
		// empty string.
		conditionSB.append(valueRelatedSql);
		conditionSB.append(" and (").append(tablePrefix).append(fieldName)
				.append(" is not null ").append(" or ").append(castFieldName).append(" !='' )");
		return conditionSB.toString();
	}
	protected String getCreatorRelatedSqlFoShare(PermissionForDatasourceModule permissionForDatasourceModule){
		// Shared-storage version: reads the field's option ids through formdata_detail and
		// formdata_option, restricted to this object's rows.
		ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
		Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> fieldIdFieldMap =permissionForDatasourceModule.getFieldIdFieldMapForShare();
		String tenantKey = permissionForDatasourceModule.getTenantKey();
		Obj obj = permissionForDatasourceModule.getObj();
		String fieldId = Util.null2String(conditionDto.getConditionId());
		com.zalmevel.ebuilder.teams.etform.base.query.ModuleField field = fieldIdFieldMap.get(fieldId);
		String fieldName = field.getFieldColumn();
		String valueRelatedSql = Util.null2String(permissionForDatasourceModule.getValueRelatedSql());
		StringBuilder conditionSB = new StringBuilder();
		// Option ids are aliased to the field column name so the caller reads both query kinds
		// with the same key.
		conditionSB.append(" SELECT formdata_option.OPTION_ID as ").append(fieldName);
		conditionSB.append(" FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details  ")
				.append(" LEFT JOIN ebdf_data on ebdf_data.form_data_id = formdata_detail.FORM_DATA ");
		// Field id and object id are inserted unquoted as numbers; the tenant key is quoted on
		// both joined tables.
		conditionSB.append(" WHERE FORMDATA_DETAIL.FIELD_ID = ")
				.append(fieldId)
				.append(" AND formdata_option.TENANT_KEY = '") .append(tenantKey).append("' ")
				.append(" AND formdata_detail.TENANT_KEY = '") .append(tenantKey).append("' ")
				.append(" AND ebdf_data.obj_id = ")
				.append(obj.getId())
				.append(valueRelatedSql);
		return conditionSB.toString();


	}

	private String getIdInSql(String relation, String tablePrefix, List<String> dataIds){
		// Example: ("or", " ebdf_data.", [1,2]) → " or  ebdf_data.id in (...) ", with the list
		// rendered by listToSql; null parts become empty.
		if(Util.isEmpty(tablePrefix)){
			tablePrefix = "";
		}
		if (Util.isEmpty(relation)){
			relation = "";
		}
		return String.format(" %s %sid in (%s) ",relation,tablePrefix,conditionBaseParser.listToSql(dataIds));
	}



	/**
	 * 特权管理员可以看到所有用户（内部用户与外部用户）
	 * @param matrixValueRelationTypeListMap
	 * @param moduleFieldMap
	 * @param dto
	 * @return
	 */
	private List<String> getHrmRangeSelectAllUserMatchDataIds(Map<Long, List<MatrixValueRelation>> matrixValueRelationTypeListMap, Map<Long, ModuleField> moduleFieldMap, ValueRelatedSqlDTO dto) {
		//特权管理员 或者外部用户返回空的结果
			if (ebuilderHrmUtil.isExternalUser(dto.getEmployee()) || ebuilderHrmUtil.isPrivilegedAdministrator(dto.getEmployee())) {
				// External users and privileged administrators get no extra row ids from this
				// step.
				return new ArrayList<>();
			}
			//内部用户与外部用户
			List<ModuleField> hrmFields = getHrmFields(matrixValueRelationTypeListMap,moduleFieldMap, MatrixValueRelationType.HRM_RANGE_SELECT);
			// Type "all" adds no type filter and no id limit, so any row with the everyone marker
			// in a range-select field matches.
			String allHrmFieldExistSql = getHrmFieldExistSql(hrmFields, dto,all,null);
			return getExistDataIds(allHrmFieldExistSql);
	}

	/**
	 * 先查询human_resource字段有所有人的数据id,
	 * 再在其中按用户类型筛选：外部用户限定为所有外部人员，内部用户限定为所有人
	 *  @param matrixValueRelationTypeListMap
	 * @param moduleFieldMap
	 * @param dto
	 */
	private List<String> getHrmFieldAllUserOrAllExternalUserMatchDataIds(Map<Long, List<MatrixValueRelation>> matrixValueRelationTypeListMap, Map<Long, ModuleField> moduleFieldMap, ValueRelatedSqlDTO dto) {
		//特权管理员
		if(ebuilderHrmUtil.isPrivilegedAdministrator(dto.getEmployee())){
			// Privileged administrators get no extra row ids here.
			return new ArrayList<>();
		}
		//所有人
		List<ModuleField> hrmFields = getHrmFields(matrixValueRelationTypeListMap, moduleFieldMap, MatrixValueRelationType.HRM_FIELD);
		// Step one: ids of rows whose HRM field holds the everyone marker, whatever its type.
		String allHrmFieldExistSql = getHrmFieldExistSql(hrmFields, dto, all, null);
		List<String> allAndAllExternalIds = getExistDataIds(allHrmFieldExistSql);
		//外部用户
		boolean isExternalUser = ebuilderHrmUtil.isExternalUser(dto.getEmployee());
		// Step two narrows those ids: external users keep rows typed "allExternal", internal users
		// keep rows typed "all".
		if(isExternalUser){
			//所有外部人员
			String allUserSql = getHrmFieldExistSql(hrmFields,dto,allExternalUser,allAndAllExternalIds);
			return getExistDataIds(allUserSql);
		//内部用户
		}else{
			//所有人
			String allExternalUserSql = getHrmFieldExistSql(hrmFields,dto,allUser,allAndAllExternalIds);
			return getExistDataIds(allExternalUserSql);
		}

	}

	private List<ModuleField> getHrmFields(Map<Long, List<MatrixValueRelation>> matrixValueRelationTypeListMap, Map<Long, ModuleField> moduleFieldMap, MatrixValueRelationType matrixValueRelationType) {
		// Collects the field of every relation with the given type; a field missing from the map
		// is added as null, and a field can appear once per matching relation.
		List<ModuleField> hrmFields = new ArrayList<>();
		for (List<MatrixValueRelation> value : matrixValueRelationTypeListMap.values()) {
			for (MatrixValueRelation matrixValueRelation : value) {
				if(Util.equals(matrixValueRelation.getType(), matrixValueRelationType)){
					ModuleField moduleField = moduleFieldMap.get(matrixValueRelation.getValueId());
					hrmFields.add(moduleField);
				}
			}
		}
		return hrmFields;
	}

	private String getHrmFieldExistSql(List<ModuleField> hrmFields, ValueRelatedSqlDTO dto, String type,List<String> dataIds) {
		// "0" is the marker for everyone or everyone external. One fragment per field is
		// OR-joined, then appended to a base "select id" query so getExistDataIds can read the
		// "id" column.
		StringBuilder sqlWhere = new StringBuilder();
		//0为所有人或所有外部人员
		String allOrAllExternalId = "0";
		//使用in逻辑
		for(int i =0;i<hrmFields.size();i++) {
			ModuleField hrmField = hrmFields.get(i);
			String sql = "";
			//物理表
			if (dto.isPhysicalTable()) {
				//多选
				if(hrmField.getMultiSelect()){
					// Multi-select column: find-in-set of the "0" marker.
					sql = ebuilderDBUtil.getFindInSet(allOrAllExternalId, hrmField.getColumnName());
				//单选
				}else{
					// Single-select column: equality with 0, with no table prefix.
					sql = hrmField.getColumnName() + " = " + allOrAllExternalId;
				}
				//限定data_id范围
				if(Util.isNotEmpty(dataIds)){
					// When earlier ids are given, the match is limited to them.
					sql = sql + getIdInSql("and",null, dataIds);
				}
				//sql添加检测父表单设置的本条数据权限类型
				if(Util.equals(all,type) || Util.isEmpty(type)){
					// 内部与外部人员均可，不限定类型
				}else{
					// {\"type\":\"allUser\"}
					String conditionSql = " and %s_obj like '%%\"type\":\"%s\"%%' ";
					// Type filter on the companion "_obj" column, e.g. column hr with type
					// "allExternal" → " and hr_obj like '%"type":"allExternal"%' ".
					sql = sql + String.format(conditionSql,hrmField.getColumnName(),type);
				}
				//非物理表
			}else{
				String targetType = null;
				//若不是内部与外部人员均可，则限定类型
				if(Util.equals(all,type) || Util.isEmpty(type)){
					// 不限定类型
				}else{
					// For shared storage the type is passed to the option-field builder; null
					// means no type limit.
					targetType = type;
				}
				//选框值：{"emp":["0"]}  类型： ["all"]
				OptionFieldDTO optionFieldDTO = new OptionFieldDTO(dto.getTableAlias()+".",ConditionTypeEnum.IN.value(),hrmField.getFieldId(),allOrAllExternalId,targetType,dto.getEmployee().getTenantKey());
				// The DTO carries the alias plus ".", an "in" condition, the field id, the marker,
				// the type and the tenant key.
				sql = conditionBaseParser.getOptionFieldSql(optionFieldDTO);
				//限定data_id范围
				if(Util.isNotEmpty(dataIds)){
					sql = sql + getIdInSql("and",null,dataIds);
				}
			}
			// Joins the per-field fragments with "or" into the WHERE part.
			conditionBaseParser.jointSql(i, hrmFields.size(), sql, "or", sqlWhere);
		}
		String baseSql = getBaseSql(dto.getObjId(), "id", dto.getEmployee());
		return baseSql + " and " + sqlWhere;
	}

	public boolean isFlowPermission(DataPermissionTypeEnum dataPermissionTypeEnum){
		// True only for the three archived data types, compared by name ignoring case.
		return DataPermissionTypeEnum.data_archived_read.name().equalsIgnoreCase(dataPermissionTypeEnum.name()) || DataPermissionTypeEnum.data_archived_update.name().equalsIgnoreCase(dataPermissionTypeEnum.name()) || DataPermissionTypeEnum.data_archived_delete.name().equalsIgnoreCase(dataPermissionTypeEnum.name());
	}



}

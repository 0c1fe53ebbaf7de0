/*
 * Turns role-based data permissions into SQL condition fragments that decide which form rows a
 * user may reach. Each entry point first narrows the permissions with permissionsFilter by
 * permission type, file right, role org type and the user's security level. It then hands them to
 * getRolePermissionSql, which ORs one fragment per permission, each itself an OR over the accounts
 * returned by getSubAndMainUsersV2. For one account, a permission yields SQL only if
 * getRightRoleId finds the configured role at an allowed member level. It then becomes either an
 * always-true marker or a range-limit condition on a field, followed by the shared conditions from
 * getConditionsql, and an empty string means no condition was produced.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.authority.service.AuthorityService;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 角色权限动态权限处理类
 */
@Component
public class RolePermissionHandler extends DynamicPermissionBaseHandler implements DynamicPermissionHandler {

    /**
     * Resolves a user's subcompany id from the user id and tenant key, for company-scoped range
     * limits.
     */
    @Autowired
    protected HrmCommonEmployeePlusService hrmCommonEmployeePlusService;

    /**
     * Supplies the cached role list of a user, which getRightRoleId searches for the configured
     * role.
     */
    @Autowired
    protected AuthorityCacheService authorityCacheService;

    @Autowired
    private AuthorityService authorityService;

    /**
     * Queries employee ids by department or subcompany and loads employees by id in
     * getEmployeeIds.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Cache from which getTargetConditionValue reads the subcompany record, through the
     * HrmDepartmentComInfo type, to get its name or confirm it exists.
     */
    @Autowired
    private ComInfoCache comInfoCache;

    /**
     * Detects the database dialect for CONCAT syntax and builds the find-in-set condition in
     * getConditionSql.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Range-limit field ids that isSystemField treats as system fields (creator, creator
     * department, creator subcompany per the doc of getSystemFieldConditionSql). All three lead to
     * a condition on the creator column, and the range is carried by the employee ids computed in
     * getTargetConditionValue.
     */
    private static String creator = "1";

    private static String creator_department = "2";

    private static String creator_sub_company = "3";


    /**
     * 根据动态权限得到权限sql
     *
     * @param objId
     * @param permissions
     * @return
     */
    @Override
    public String getPermissionConditionSql(Long objId, List<Permission> permissions, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Filtering first keeps only role permissions of the requested type and file right that
        // the user's security level admits; the result goes straight to the OR builder.
        List<Permission> realRolePermissions = permissionsFilter(permissions, permissionType, filePermissionType, OrgType.role, user.getSecLevel());
        return getRolePermissionSql(realRolePermissions, objId, user, tableName);
    }

    /**
     * 根据当前用户的角色权限得到权限sql
     *
     * @param objId
     * @param permissionType
     * @return
     */
    @Override
    public String getPermissionConditionSql(Long objId, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Here the permissions are not passed in but loaded for the user and object under the
        // obj_data_admin code type and the role org type.
        List<Permission> rolePermissions = getPermissionByType(user, objId, CodeType.obj_data_admin, OrgType.role);
        List<Permission> realRolePermissions = permissionsFilter(rolePermissions, permissionType, filePermissionType, OrgType.role, user.getSecLevel());
        // The prefix qualifies the eb_workflow_id column in the per-workflow clauses below.
        String tablePrefix = getTablePrefix(objId, user, tableName);
        //判断是否需要针对流程过滤
        if (worlfowIdFilter(permissionType, objId, user)) {
            //启用的流程id
            List<Long> enableWorkflowIds = enableWorkflowIds(objId, user);
            // With workflow filtering on but no enabled workflow, no role permission can apply, so
            // the empty condition is returned.
            if (CollectionUtils.isEmpty(enableWorkflowIds)) {
                return "";
            }
            //角色权限列表按照流程进行分组
            Map<Long, List<Permission>> workflowPermissionMap = realRolePermissions.stream().filter(p -> p.getRefId() != null &&
                    enableWorkflowIds.contains(p.getRefId())).collect(Collectors.groupingBy(Permission::getRefId));
            StringBuilder pCondSql = new StringBuilder();
            //流程维度的权限sql
            workflowPermissionMap.forEach((workflowId, permissionList) -> {
                // Each workflow's permissions are built separately so their grant only covers rows
                // of that workflow. For groups 10 and 20 giving A and B, the result is ((A and
                // p.eb_workflow_id=10) or (B and p.eb_workflow_id=20)), with p the prefix; group
                // order follows the map's iteration.
                String workflowSql = getRolePermissionSql(permissionList, objId, user, tableName);
                if (Util.isNotEmpty(workflowSql)) {
                    workflowSql = "(" + workflowSql + " and " + tablePrefix + "eb_workflow_id" + "=" + workflowId + ")";
                    if (Util.isNotEmpty(pCondSql))
                        pCondSql.append(" or ");
                    pCondSql.append(workflowSql);
                }
            });
            // Every group produced an empty fragment, so there is no condition.
            if (Util.isEmpty(pCondSql))
                return "";
            return "(" + pCondSql + ")";
        }
        // Without workflow filtering the permissions are combined directly, with no workflow
        // column involved.
        return getRolePermissionSql(realRolePermissions, objId, user, tableName);
    }

    /**
     * Returns the subset of the user's role permissions that cover the given row. Each permission
     * gets its own SQL, and judgeDataExist checks whether the row with dataId matches it, so there
     * is one check per permission.
     */
    @Override
    public List<Permission> getMeetPermissionByDataId(Long objId, Long dataId, DataPermissionTypeEnum permissionType, FilePermissionType fileRight, SimpleEmployee user, String tableName) {
        List<Permission> permissions = new ArrayList<>();
        List<Permission> rolePermission = getPermissionByType(user, objId, CodeType.obj_data_admin, OrgType.role);
        List<Permission> permissionsByRightType = permissionsFilter(rolePermission, permissionType, fileRight, OrgType.role, user.getSecLevel());
        for (Permission permission : permissionsByRightType) {
            List<Permission> singlePermission = Arrays.asList(permission);
            String rolePermissionSql = getRolePermissionSql(singlePermission, objId, user, tableName);
            Boolean dataExist = judgeDataExist(objId, dataId, rolePermissionSql, user);
            if (dataExist) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * 共享数据角色权限sql
     *
     * @param objId
     * @param shareDataList
     * @param permissionType
     * @param user
     * @param tableName
     * @return
     */
    @Override
    public String getPermissionConditionSqlFormShareData(Long objId, List<ShareData> shareDataList, DataPermissionTypeEnum permissionType, FilePermissionType filePermissionType, SimpleEmployee user, String tableName) {
        // Share records are turned into Permission objects and then handled exactly like stored
        // role permissions.
        List<Permission> rolePermissions = getRolePermissions(shareDataList);
        List<Permission> realRolePermissions = permissionsFilter(rolePermissions, permissionType, filePermissionType, OrgType.role, user.getSecLevel());
        return getRolePermissionSql(realRolePermissions, objId, user, tableName);
    }

    /**
     * 列表模块角色权限
     *
     * @param permissions
     * @param objId
     * @param user
     * @param tableName
     * @return
     */
    public String getRolePermissionSql(List<Permission> permissions, Long objId, SimpleEmployee user, String tableName) {
        // An empty list gives an empty condition before any lookup is made.
        if (Util.isEmpty(permissions)) {
            return "";
        }
        String tablePrefix = getTablePrefix(objId, user, tableName);
        // Whether the object lives in a physical table decides, further down, between column SQL
        // on the form's own table and the generic logical-table SQL.
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        StringBuilder allRolePermissionSql = new StringBuilder("");
        if (Util.isNotEmpty(permissions) && permissions.size() > 0) {
            // A permission grants access if it holds for any account in this list, which comes
            // from getSubAndMainUsersV2 for the user.
            List<SimpleEmployee> users = baseRightUtil.getSubAndMainUsersV2(user);
            for (int index = 0; index < permissions.size(); index++) {
                Permission permission = permissions.get(index);
                String singleRolePermissionSql = getSingleRolePermissionSql(permission, objId, isPhysicalTable, users, tablePrefix);
                // jointSql receives the fragment's position and the total count and appends it to
                // the builder, connecting fragments with or.
                conditionBaseParser.jointSql(index, permissions.size(), singleRolePermissionSql, "or", allRolePermissionSql);
            }
        }
        return allRolePermissionSql.toString();
    }

    /**
     * 角色权限sql
     *
     * @param permission
     * @param objId
     * @param isPhysicalTable
     * @param user
     * @param tablePrefix
     * @return
     */
    @Deprecated
    public String getSingleRolePermissionSql(Permission permission, Long objId, boolean isPhysicalTable, SimpleEmployee user, String tablePrefix) {
        // This single-user overload always returns an empty string; getRolePermissionSql calls the
        // list overload instead.
        return "";
    }


    /**
     * 角色权限sql
     *
     * @param permission
     * @param objId
     * @param isPhysicalTable
     * @param users
     * @param tablePrefix
     * @return
     */
    public String getSingleRolePermissionSql(Permission permission, Long objId, boolean isPhysicalTable, List<SimpleEmployee> users, String tablePrefix) {
        // One fragment per account, joined with or, so the role held by any listed account is
        // enough; an empty account list gives an empty string.
        StringBuilder allUserPermissionSql = new StringBuilder();
        for (int index = 0; index < users.size(); index++) {
            String singleRolePermissionSql = getUserSingleRolePermissionSql(permission, objId, isPhysicalTable, users.get(index), tablePrefix);
            conditionBaseParser.jointSql(index, users.size(), singleRolePermissionSql, "or", allUserPermissionSql);
        }
        return allUserPermissionSql.toString();
    }


    /**
     * Builds the condition for one permission and one account; an empty result means this account
     * does not satisfy the permission.
     */
    public String getUserSingleRolePermissionSql(Permission permission, Long objId, boolean isPhysicalTable, SimpleEmployee user, String tablePrefix) {
        StringBuilder result = new StringBuilder("");
        if (Util.isNotEmpty(permission)) {
            // getRightRoleId returns null when the account lacks the configured role at an allowed
            // level, and then no SQL is produced.
            Long rightRoleId = getRightRoleId(user, permission);
            //判断角色权限是否存在
            if (Util.isEmpty(rightRoleId)) {
                return result.toString();
            }
            // Range limiting applies only when openRangeLimit equals 1; null or any other value
            // means the role alone grants access.
            boolean openRangeLimit = Util.isNotEmpty(permission.getOpenRangeLimit()) && permission.getOpenRangeLimit() == 1;
            if (openRangeLimit) {
                String configFieldId = Util.null2String(permission.getRangeLimitFieldId());
                boolean isGetTextValue = isGetTextValue(permission, objId, isPhysicalTable, user);
                boolean isSystemField = isSystemField(configFieldId);
                // The values come from the account's own employee, department or subcompany,
                // chosen by the permission's range-limit type and range-limit user type.
                String conditionIdListStr = getTargetConditionValue(user, permission.getRangeLimitType(), permission.getRangeLimitUserType(), isGetTextValue, isSystemField, isPhysicalTable);
                // With no value to compare against, the permission cannot match any row for this
                // account.
                if (Util.isEmpty(conditionIdListStr)) {
                    log.info("rolePermission：conditionIdListStr is null");
                    return "";
                }
                // System fields filter on the creator column; the object is loaded for its table
                // name in the physical-table case.
                if (isSystemField) {
                    Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                    String conditionSql = getSystemFieldConditionSql(tablePrefix, conditionIdListStr, isPhysicalTable, obj, user);
                    result.append(conditionSql);
                } else {
                    String conditionSql = getConditionSql(permission, objId, configFieldId, conditionIdListStr, isPhysicalTable, tablePrefix, user);
                    result.append(conditionSql);
                }
            } else {
                // A tautology: the role holder reaches all rows, and the literal keeps the
                // fragment non-empty so the shared conditions can follow it.
                result.append(" 'haveRoleRight' = 'haveRoleRight' ");
            }
        }
        // Returning early keeps a permission that produced nothing empty, instead of consisting
        // only of the shared conditions.
        if (Util.isEmpty(result.toString())) {
            return result.toString();
        }
        //加上通用条件
        String roleOuterConditionSql = getConditionsql(permission, isPhysicalTable, objId, tablePrefix, user);
        if (Util.isNotEmpty(roleOuterConditionSql)) {
            result.append(roleOuterConditionSql);
        }

        return result.toString();
    }


    /**
     * Lists the employees in the user's own scope for an org type: the user alone, everyone
     * directly in the user's department, or everyone directly in the user's subcompany. Values are
     * usernames when isGetTextValue is set, otherwise employee ids as strings; a null org type
     * gives an empty list.
     */
    public List<String> getEmployeeIds(SimpleEmployee user, OrgType orgType, boolean isGetTextValue) {
        List<String> result = new ArrayList<>();
        if (Util.isNotEmpty(orgType)) {
            switch (orgType) {
                case employee:
                    String value = isGetTextValue ? user.getUsername() : Util.null2String(user.getEmployeeId());
                    result.add(value);
                    break;
                case department:
                    Long departmentId = user.getDepartment().getId();
                    // setContainSubordinates(false) limits the query to the unit itself, without
                    // units below it.
                    List<Long> ids = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition()
                            .setTenantKey(user.getTenantKey())
                            .setContainSubordinates(false)
                            .setDepartmentIds(Arrays.asList(departmentId)), null);
                    if (isGetTextValue) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.getEmployeeByIds(ids, user.getTenantKey());
                        List<String> collect = employees.stream().map(SimpleEmployee::getUsername).collect(Collectors.toList());
                        result.addAll(collect);
                    } else {
                        List<String> collect = ids.stream().map(Util::null2String).collect(Collectors.toList());
                        result.addAll(collect);
                    }
                    break;
                case company:
                    // The subcompany is resolved from the user id first, then its employees are
                    // queried the same way as for a department.
                    Long subCompanyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                    List<Long> ids1 = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition()
                            .setTenantKey(user.getTenantKey())
                            .setContainSubordinates(false)
                            .setSubcompanyIds(Arrays.asList(subCompanyId)), null);
                    if (isGetTextValue) {
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.getEmployeeByIds(ids1, user.getTenantKey());
                        List<String> collect = employees.stream().map(SimpleEmployee::getUsername).collect(Collectors.toList());
                        result.addAll(collect);
                    } else {
                        List<String> collect = ids1.stream().map(Util::null2String).collect(Collectors.toList());
                        result.addAll(collect);
                    }
                    break;
                // Any other org type adds nothing to the list.
                default:
                    log.info("");
            }
        }
        return result;
    }


    /**
     * 所有用户本人的用户字段id or 部门id or 所有用户部门的子部门id or 公司id or 所有用户公司的子部门id
     *
     * @param user
     * @param rangeLimitType
     * @param rangeLimitUserType
     * @param isGetTextValue
     * @param isSystemField
     * @param isPhysicalTable
     * @return
     */
    public String getTargetConditionValue(SimpleEmployee user, OrgType rangeLimitType, OrgType rangeLimitUserType, boolean isGetTextValue, boolean isSystemField, boolean isPhysicalTable) {
        // Collected values end up as one list text from listToSql, except in the physical-table
        // employee-field branch, which returns a single raw id.
        List<String> result = new ArrayList<>();
        if (Util.isNotEmpty(rangeLimitType)) {
            switch (rangeLimitType) {
                case employee:
                    // On logical tables, or for system fields compared with creator, an employee
                    // field must be matched against employee ids. The user's scope is therefore
                    // expanded into its members; for example, user type department gives the ids
                    // of every employee in the user's department.
                    if (!isPhysicalTable || isSystemField) {
                        List<String> employeeValues = getEmployeeIds(user, rangeLimitUserType, isGetTextValue);
                        result.addAll(employeeValues);
                        break;
                    }
                    // For a physical table's own employee field, a single unformatted id is
                    // returned: the employee id, department id or subcompany id. getConditionSql
                    // then matches department and subcompany ids through an employee subquery
                    // rather than a member list.
                    switch (rangeLimitUserType) {
                        case employee:
                            return Util.null2String(user.getEmployeeId());
                        case department:
                            return Util.null2String(user.getDepartment().getId());
                        case company:
                            return Util.null2String(hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey()));
                        default:
                            break;
                    }
                    break;
                case department:
                    // The creator column holds employees, so a department range on a system field
                    // becomes the department's employee ids.
                    if (isSystemField) {
                        List<String> employeeValues = getEmployeeIds(user, OrgType.department, isGetTextValue);
                        result.addAll(employeeValues);
                        break;
                    }
                    // Otherwise the field holds departments, so the user's department id, or its
                    // name when text is wanted, is the only value.
                    String value = isGetTextValue ?
                            user.getDepartment().getName() : Util.null2String(user.getDepartment().getId());
                    result.add(value);
                    break;
                case company:
                    if (isSystemField) {
                        List<String> employeeValues = getEmployeeIds(user, OrgType.company, isGetTextValue);
                        result.addAll(employeeValues);
                        break;
                    }
                    Long subCompanyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                    // The subcompany record is read from the cache; if it is missing, no value is
                    // added.
                    HrmDepartmentComInfo info = comInfoCache.getCacheById(HrmDepartmentComInfo.class, subCompanyId);
                    if (Util.isNotEmpty(info)) {
                        String value1 = isGetTextValue ? info.getName() : Util.null2String(subCompanyId);
                        result.add(value1);
                    }
                    break;
                default:
                    log.info("");
            }
        }
        // listToSql renders the values as the list text that the callers place inside IN or
        // find-in-set conditions.
        return conditionBaseParser.listToSql(result);
    }


    /**
     * 获取角色权限的角色id
     *
     * @param user
     * @param permission
     * @return
     */
    public Long getRightRoleId(SimpleEmployee user, Permission permission) {
        // Takes the user's cached roles and keeps those whose id equals the permission's orgId and
        // whose current member level is at most roleLevel, which defaults to 3 when null. For
        // example, with orgId 7 and roleLevel 2, membership of role 7 at level 1 yields 7, while
        // level 3 yields null. Every candidate already carries the configured id, so the result is
        // that id or null.
        UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(user.getTenantKey(), user.getEmployeeId());
        if (Util.isNotEmpty(userRoleCache) && Util.isNotEmpty(permission)) {
            List<AuthRole> roleList = userRoleCache.getRoleList();
            long configRole = permission.getOrgId();
            int configRoleLevel = Util.isEmpty(permission.getRoleLevel()) ? 3 : permission.getRoleLevel();
            Stream<AuthRole> authRoleStream = roleList.stream().filter(authRole -> Util.equals(authRole.getId(), configRole));
            Stream<AuthRole> authRoleStream1 = authRoleStream.filter(authRole -> authRole.getCurrentMemberLevel() <= configRoleLevel);
            List<AuthRole> collect = authRoleStream1.sorted(Comparator.comparing(AuthRole::getCurrentMemberLevel)).collect(Collectors.toList());
            if (Util.isNotEmpty(collect)) {
                AuthRole authRole = collect.get(0);
                return authRole.getId();
            }
        }
        return null;
    }

    /**
     * 判断是否获取文本值
     *
     * @param permission
     * @param objId
     * @param isPhysicalTable
     * @param user
     * @return
     */
    private boolean isGetTextValue(Permission permission, Long objId, boolean isPhysicalTable, SimpleEmployee user) {
        // As written, every path returns false, so range values are always ids rather than
        // usernames or names; the multi-select lookup on physical tables does not change that.
        if (isPhysicalTable) {
            Map<String, ModuleField> fieldIdFieldMap = physicalTableFieldsUtil.getModuleFieldByObjId(objId, user);
            String configFieldId = Util.null2String(permission.getRangeLimitFieldId());
            ModuleField moduleField = fieldIdFieldMap.get(configFieldId);
            if (Util.isNotEmpty(moduleField) && moduleField.getMultiSelect()) {
                return false;
            }
        }
        return false;
    }


    /**
     * 是否是系统字段
     *
     * @param configFieldId
     * @return
     */
    private boolean isSystemField(String configFieldId) {
        // Plain string comparison against the three system field ids; null or any other id counts
        // as a custom field.
        return Util.equals(configFieldId, creator) ||
                Util.equals(configFieldId, creator_department) ||
                Util.equals(configFieldId, creator_sub_company);
    }

    /**
     * 共享权限转换为权限类
     *
     * @param shareDataList
     * @return
     */
    private List<Permission> getRolePermissions(List<ShareData> shareDataList) {
        // copyProperties copies properties with matching names and types from each ShareData; a
        // null or empty list gives an empty list.
        List<Permission> permissions = new ArrayList<>();
        if (Util.isNotEmpty(shareDataList)) {
            for (ShareData shareData : shareDataList) {
                Permission permission = new Permission();
                BeanUtils.copyProperties(shareData, permission);
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * 系统字段（创建人、创建人部门、创建人分部）的条件sql
     *
     * @param tablePrefix
     * @param targetValue
     * @param isPhysicalTable
     * @param obj
     * @param user
     * @return
     */
    public String getSystemFieldConditionSql(String tablePrefix, String targetValue, boolean isPhysicalTable, Obj obj, SimpleEmployee user) {
        StringBuilder result = new StringBuilder();
        // Without values there is nothing to compare creator with, so no condition is built.
        if (Util.isEmpty(targetValue)) return "";

        // A missing prefix defaults to the ebdf_data alias.
        if (Util.isEmpty(tablePrefix)) {
            tablePrefix = "ebdf_data.";
        }
        if (isPhysicalTable) {
            StringBuilder innerSql = new StringBuilder("");
            // On a physical table, rows are selected by id through a subquery on the form's own
            // table that keeps rows with delete_type 0 whose creator is in the value list.
            innerSql.append("select form_table_data.form_data_id from ")
                    .append(obj.getTableName()).append(" form_table_data ")
                    .append(" where form_table_data.delete_type = 0")
                    .append(" and form_table_data.creator in (")
                    .append(targetValue).append(")");
            result.append(tablePrefix).append("id in ( ").append(innerSql).append(") ");

        } else {
            // 逻辑表
            result.append(tablePrefix).append("creator in ")
                    .append(" (").append(targetValue).append(") ");
            result.append(" and ").append(tablePrefix).append("TENANT_KEY  = ").append("'").append(user.getTenantKey()).append("'");
        }
        return result.toString();
    }

    /**
     * 范围限制字段的条件sql
     *
     * @param permission
     * @param objId
     * @param configFieldId
     * @param conditionIdListStr
     * @param isPhysicalTable
     * @param tablePrefix
     * @param user
     * @return
     */
    public String getConditionSql(Permission permission, Long objId, String configFieldId, String conditionIdListStr, boolean isPhysicalTable, String tablePrefix, SimpleEmployee user) {
        StringBuilder result = new StringBuilder("");
        if (isPhysicalTable) {
            // 物理表
            Map<String, ModuleField> fieldIdFieldMap = physicalTableFieldsUtil.getModuleFieldByObjId(objId, user);
            ModuleField moduleField = fieldIdFieldMap.get(configFieldId);
            String fieldColumn = moduleField.getFieldColumn();
            //部门，公司：的查询
            OrgType rangeLimitUserType = permission.getRangeLimitUserType();
            OrgType rangeLimitType = permission.getRangeLimitType();
            String innerSql = "";
            // An employee field with a department or subcompany range cannot use a plain value
            // list, since the value is one unit id. The CONCAT/LIKE test treats the field as a
            // comma-separated id list, and EXISTS finds any employee of that unit whose id appears
            // in it.
            if (Util.equals(OrgType.employee, rangeLimitType) && !Util.equals(OrgType.employee, rangeLimitUserType)) {
                String concatSql = "where CONCAT(',',%s,',') like CONCAT('%%,',emp.id,',%%') ";
                // Oracle, DM and Oscar get nested two-argument CONCAT calls; %% stands for a
                // literal percent once String.format runs.
                if (ebuilderDBUtil.isOracle() || ebuilderDBUtil.isDM() || ebuilderDBUtil.isOscar()) {
                    concatSql = "where CONCAT(CONCAT(',',%s),',') like CONCAT(CONCAT('%%,',emp.id),',%%') ";
                }
                StringBuilder innerSqlBuilder = new StringBuilder();
                if (Util.equals(OrgType.department, rangeLimitUserType)) {
                    innerSqlBuilder.append("exists( select 1 from  {$publicdb}.employee emp ")
                            .append(concatSql)
                            .append("and emp.DEPARTMENT='%s'  and emp.TENANT_KEY = '%s')");
                } else if (Util.equals(OrgType.company, rangeLimitUserType)) {
                    // For a subcompany, employees are joined to their department so that its
                    // subcompanyid can be compared.
                    innerSqlBuilder.append("exists( select 1 from  {$publicdb}.employee emp left join {$publicdb}.department dep on emp.DEPARTMENT = dep.id ")
                            .append(concatSql)
                            .append("and dep.subcompanyid='%s'  and emp.TENANT_KEY = '%s')");
                } else {
                    // This branch only handles department or subcompany user types.
                    throw new IllegalArgumentException();
                }
                innerSql = innerSqlBuilder.toString();
                // The three %s slots take the prefixed column, the single unit id and the tenant
                // key. For example, prefix t., column f1, department 35 and tenant k give where
                // CONCAT(',',t.f1,',') like CONCAT('%,',emp.id,',%') and emp.DEPARTMENT='35' and
                // emp.TENANT_KEY = 'k'.
                innerSql = String.format(innerSql, tablePrefix + fieldColumn, conditionIdListStr, user.getTenantKey());

            } else {
                // Otherwise the field must contain one of the listed values, expressed in the
                // dialect's find-in-set form.
                innerSql = ebuilderDBUtil.getFindInSet(conditionIdListStr, tablePrefix + fieldColumn);
            }

            result.append(innerSql);
        } else {
            // 逻辑表 无需判断枚举值
            String optionFieldSql = conditionBaseParser.getOptionFieldSql(tablePrefix, ConditionTypeEnum.IN.value(), configFieldId, conditionIdListStr, user.getTenantKey());
            result.append(optionFieldSql);
        }
        return result.toString();
    }
}

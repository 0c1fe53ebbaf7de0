/*
 * Turns e-builder module permission settings into maps from grantee type to id strings for a
 * full-text search index, and builds one index entry per module. buildGeneralRight resolves
 * module-wide permissions, and buildDataRight resolves per-record permissions by reading the
 * needed columns of each record. Both expand organisation relations such as managers, departments,
 * companies and posts through the HRM services, and both merge their results through
 * buildPermission. buildObjInfoList builds the module entries and fills in app names through a
 * remote call made under a tenant context that it sets just for that call. Each call works on the
 * map it is given or creates, so the methods share no state beyond the injected services.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.fullsearch.FullSearchUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean; writeLog, used in buildObjInfoList, is inherited from the parent command class.
 */
@Component
public class EbCommonEB4ESCommonRightCmd extends EbCommonEB4ESCommonCmd {
    /**
     * Module metadata, field definitions and raw SQL execution, used by buildDataRight and
     * buildObjInfoList.
     */
    @Autowired
    private ObjDao objDao;
    @Autowired
    private AppRestRPCService appRest;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    /**
     * Supplies the general and data permission lists for a module, each in a plain and a workflow
     * flavour.
     */
    @Autowired
    private PermissionMergeService permissionMergeService;

    /**
     * HRM lookups that expand one organisation id into related users, departments, posts or
     * companies.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    private HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;

    /**
     * Full-search settings per module, their file index entities and extend info, read only by
     * buildObjInfoList.
     */
    @Autowired
    private FullSearchUtil fullSearchUtil;

    /**
     * 构建模块通用权限
     *
     * @param objId     模块id
     * @param tenantKey 租户标识
     * @return 权限类型到权限列表的映射
     */
    protected Map<String, List<String>> buildGeneralRight(Long objId, String tenantKey) {
        // getGeneralRight fills this map in place for each permission; its keys are grantee types
        // such as USER or DEPARTMENT.
        Map<String, List<String>> currentPermissionMap = new HashMap<>();
        // Module-level ("1", "obj") and workflow-level ("5", "workflow") general permissions are
        // fetched separately and merged into one list, and a null result counts as empty.
        List<Permission> generalPermissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, tenantKey, "1", "obj")).orElse(new ArrayList<>());

        List<Permission> generalWorkflowPermissions = Optional.ofNullable(permissionMergeService.getGeneralPermissions(objId, tenantKey, "5", "workflow")).orElse(new ArrayList<>());
        generalPermissions.addAll(generalWorkflowPermissions);

        // Later permissions merge their ids into entries that earlier ones created under the same
        // grantee type.
        generalPermissions.forEach(e -> getGeneralRight(tenantKey, e, currentPermissionMap));
        // EB_OBJID is added only when some grant created an entry; because buildPermission creates
        // an entry even for an empty id list, any permission that reaches a buildPermission call
        // makes the map non-empty.
        if (Util.isNotEmpty(currentPermissionMap)) {
            currentPermissionMap.put("EB_OBJID", Collections.singletonList(StringUtils.toString(objId)));
        }
        return currentPermissionMap;
    }

    /**
     * 根据objId和dataId获取数据权限
     *
     * @param objId            模块id
     * @param dataIdList       数据Id列表
     * @param rightResultMap   数据权限map
     * @return key为数据Id, value为权限类型到权限列表的映射
     */
    protected Map<String, Map<String, List<String>>> buildDataRight(Long objId, Collection<String> dataIdList, String tenantKey, Map<String, Map<String, List<String>>> rightResultMap) {
        // With no ids there is nothing to query, so the caller's map comes back unchanged; the
        // same holds for every early return below.
        if (Util.isEmpty(dataIdList)) {
            return rightResultMap;
        }
        // The module decides which table is read: its own physical table, or the shared ebdf_data
        // table filtered by obj_id.
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return rightResultMap;
        }
        boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        // Plain and workflow data permissions are merged; the workflow ones only take effect
        // later, for rows whose flow_status is 3 or 4 (see getDataRight).
        List<Permission> dataPermissions = Optional.ofNullable(permissionMergeService.getDataPermissions(tenantKey, objId, false)).orElse(new ArrayList<>());
        List<Permission> flowDataPermissions = Optional.ofNullable(permissionMergeService.getDataPermissions(tenantKey, objId, true)).orElse(new ArrayList<>());
        dataPermissions.addAll(flowDataPermissions);
        List<ModuleField> fields = Util.emptyOr(fieldPublicDao.getFields(objId, tenantKey), Collections.emptyList());
        // Maps a field id string to its field definition, used to find the column behind a
        // field-based permission.
        Map<String, ModuleField> fieldMap = Util.toMap(fields, e -> Util.null2String(e.getFieldId()), Function.identity());
        // Ordered, duplicate-free select list; id keys the result map and flow_status gates the
        // workflow permissions.
        Set<String> querFieldIds = Sets.newLinkedHashSet();
        querFieldIds.add("id");
        querFieldIds.add("flow_status");
        dataPermissions.forEach(e -> {
            // Module admin permissions depend on no record column, so they add nothing to the
            // select list.
            if (CodeType.obj_admin.equals(e.getCodeType())) {
                return;
            }
            OrgType orgType = e.getOrgType();
            // Creator-related grants read the creator column; for the other org types, orgId is
            // the id of the field whose value names the employees or the department.
            if (OrgType.creatorRelated.equals(orgType)) {
                querFieldIds.add("creator");
            } else {
                String fieldId = StringUtils.toString(e.getOrgId());
                ModuleField moduleField = fieldMap.get(fieldId);
                // A permission whose orgId matches none of the module's fields adds no column.
                if (Objects.isNull(moduleField)) {
                    return;
                }
                if (isPhysical) {
                    String columnName = Util.null2String(moduleField.getColumnName());
                    // On a physical table the field's column is selected and aliased to the field
                    // id, e.g. column c for field 901 becomes c "901", so getDataRight can look
                    // the value up by field id.
                    querFieldIds.add(columnName + " \"" + fieldId + "\" ");
                } else {
                    // 如果是共享表 则获取该字段下的多明细
                    if (ComponentKeyAndDesc.isMultiSelect(Util.null2String(moduleField.getComponentKey()))) {
                        // On the shared table only multi-select fields get a column: a subquery
                        // concatenates that field's OPTION_ID values and is aliased to the field
                        // id.
                        querFieldIds.add(getMultSelectGroupSql(fieldId, "OPTION_ID", false) + " \"" + fieldId + "\" ");
                    }
                }
            }
        });
        if (Util.isEmpty(querFieldIds)) {
            return rightResultMap;
        }
        // Comma-joined select list; with only the two fixed columns this is id,flow_status.
        String querFieldStr = querFieldIds.stream().collect(Collectors.joining(","));
        // Only numeric ids survive, so each value placed in the IN clause below is digits with an
        // optional minus sign; if none pass, no query is run.
        String dataIdStr = joinNumericIds(dataIdList);
        if (Util.isEmpty(dataIdStr)) {
            return rightResultMap;
        }

        // Sized to the requested id count; rows that are deleted (delete_type not 0) or absent are
        // not returned and get no entry in the result.
        List<Map<String, Object>> allData = Lists.newArrayListWithExpectedSize(dataIdList.size());
        // Shared storage holds rows of many modules in ebdf_data, hence the extra obj_id
        // condition.
        if (!isPhysical) {
            StringBuilder querySB = new StringBuilder();
            querySB.append("select ").append(querFieldStr)
                    .append(" from ").append(" ebdf_data where obj_id =  ").append(objId).append(" and delete_type = 0")
                    .append(" and id in (").append(dataIdStr).append(" ) ");
            List<Map<String, Object>> allShareData = Util.emptyOr(dataDao.executeSelectSql(querySB.toString()), new ArrayList<>());
            if (Util.isNotEmpty(allShareData)) {
                allData.addAll(allShareData);
            }
        } else {
            // Physical storage uses the module's own table name from its Obj record, so no obj_id
            // filter is used.
            StringBuilder queryPhySB = new StringBuilder();
            queryPhySB.append("select ").append(querFieldStr)
                    .append(" from ").append(obj.getTableName()).append(" where delete_type = 0")
                    .append(" and id in (").append(dataIdStr).append(" ) ");
            List<Map<String, Object>> allPhyData = Util.emptyOr(dataDao.executeSelectSql(queryPhySB.toString()), new ArrayList<>());
            if (Util.isNotEmpty(allPhyData)) {
                allData.addAll(allPhyData);
            }
        }

        for (Map<String, Object> alldatum : allData) {
            Map<String, List<String>> currentPermissionMap = new HashMap<>();
            // Case-insensitive keys let id, flow_status, creator and the field-id aliases be found
            // whatever case the database uses for column labels.
            Map<String, Object> dataMap = EbuilderDBUtil.getCaseInsensitiveMap(alldatum);
            // Every merged data permission writes into the same per-row map, so grants from
            // different permissions merge under the same grantee type.
            for (Permission dataPermission : dataPermissions) {
                getDataRight(tenantKey, dataMap, dataPermission, currentPermissionMap);
            }
            // Unlike buildGeneralRight, every returned row gets EB_OBJID even when no permission
            // produced a grant.
            currentPermissionMap.put("EB_OBJID", Collections.singletonList(StringUtils.toString(objId)));
            // Rows are keyed by their id as a string; an id already present in the passed map is
            // replaced.
            rightResultMap.put(Util.null2String(dataMap.get("id")), currentPermissionMap);
        }

        return rightResultMap;
    }

    /**
     * 拼接数字形式的数据id
     *
     * @param ids 数据id列表
     * @return 逗号分隔的数据id
     */
    private static String joinNumericIds(Collection<String> ids) {
        // Nulls are dropped, spaces trimmed, and anything other than an optional minus followed by
        // digits is rejected, e.g. [" 12", "abc", null, "-3", "4.5"] becomes "12,-3".
        return ids.stream()
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(id -> id.matches("-?\\d+"))
                .collect(Collectors.joining(","));
    }

    /**
     * 获取模块多选明细sql
     *
     * @param fieldId       字段id
     * @param fieldName     选项字段名
     * @param isPhysical    是否物理表
     * @return java.lang.String
     */
    private String getMultSelectGroupSql(String fieldId, String fieldName, boolean isPhysical) {
        // Wraps the database-specific Group_Concat expression from EbuilderDBUtil in parentheses
        // so that it can stand as a scalar subquery in a select list, and the caller appends the
        // alias; in this file isPhysical is always passed as false.
        StringBuffer sql = new StringBuffer();
        sql.append("(select ").append(ebuilderDBUtil.Group_Concat(fieldName, "formdata_option", fieldName, fieldId, isPhysical)).append(" ) ");
        return sql.toString();
    }

    /**
     * 填充通用权限
     *
     * @param tenantKey            租户标识
     * @param permission           权限配置
     * @param currentPermissionMap 当前权限map
     */
    private Map<String, List<String>> getGeneralRight(String tenantKey, Permission permission, Map<String, List<String>> currentPermissionMap) {
        OrgType orgType = permission.getOrgType();
        Long orgId = permission.getOrgId();
        // creatorRelated picks which relation of orgId is granted; null is treated as 0.
        int reatorRelated = Objects.isNull(permission.getCreatorRelated()) ? 0 : permission.getCreatorRelated();
        String maxSecLevel = Util.null2String(permission.getMaxShowlevel());
        // Missing level bounds default to 0 and 999, so min 10 with no max gives the suffix
        // #10~999, and no bounds at all give #0~999.
        maxSecLevel = "".equals(maxSecLevel) ? "999" : maxSecLevel;
        String minSecLevel = Util.null2String(permission.getMinShowlevel());
        minSecLevel = "".equals(minSecLevel) ? "0" : minSecLevel;
        String secLevel = "#" + minSecLevel + "~" + maxSecLevel;
        // Everyone gets a single EVERYONE entry holding only the level range, so it needs no
        // orgId.
        if (orgType == OrgType.all) {
            buildPermission(currentPermissionMap, "EVERYONE", Collections.singletonList(secLevel));
            return currentPermissionMap;
        }
        // Every other org type needs an org id; without one the permission adds nothing.
        if (orgId == null) {
            return currentPermissionMap;
        }
        if (orgType == OrgType.employee) {
            // The employee's own id (code 0) and the direct manager (code 1) are added without a
            // level suffix, while the department, post and list relations below carry it.
            if (reatorRelated == 0) {
                buildPermission(currentPermissionMap, "USER", Arrays.asList(StringUtils.toString(orgId)));
                return currentPermissionMap;
            } else if (reatorRelated == 1) {
                //直接上级
                Long managerId = hrmCommonEmployeeService.getManager(tenantKey, orgId);
                buildPermission(currentPermissionMap, "USER", Arrays.asList(StringUtils.toString(managerId)));
                return currentPermissionMap;
            } else {
                // 直接下级(2)不处理
                if (reatorRelated == 3) {
                    //本部门
                    Long orgDepartmentId = hrmCommonEmployeeService.getDepartment(tenantKey, orgId);
                    // Department of the employee, e.g. department 42 with #0~999 gives 42#0~999.
                    buildPermission(currentPermissionMap, "DEPARTMENT", Arrays.asList(StringUtils.toString(orgDepartmentId) + secLevel));
                    return currentPermissionMap;
                } else if (reatorRelated == 4) {
                    //所有上级
                    List<String> ids = Optional.ofNullable(hrmCommonEmployeeService.getAllManager(tenantKey, orgId)).orElse(new ArrayList<>())
                            .stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                    // Each manager id, with the level range appended, becomes its own USER entry.
                    buildPermission(currentPermissionMap, "USER", ids);
                    return currentPermissionMap;
                } else if (reatorRelated == 5) {
                    //本岗位
                    Long orgPosition = hrmCommonEmployeeService.getPosition(tenantKey, orgId);
                    // Post of the employee, suffixed in the same way as departments.
                    buildPermission(currentPermissionMap, "POST", Arrays.asList(StringUtils.toString(orgPosition) + secLevel));
                    return currentPermissionMap;
                } else if (reatorRelated == 6) {
                    //所有下级
                    List<String> underLings = Optional.ofNullable(hrmCommonEmployeeService.getUnderling(tenantKey, orgId)).orElse(new ArrayList<>())
                            .stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                    // All subordinates, each suffixed; an empty list still creates the USER entry
                    // through buildPermission.
                    buildPermission(currentPermissionMap, "USER", underLings);
                    return currentPermissionMap;
                } else if (reatorRelated == 7) {
                    //所有上级部门
                    Long orgDepartmentId = hrmCommonEmployeeService.getDepartment(tenantKey, orgId);
                    // Parents of the employee's department, without that department itself; code 2
                    // and codes above 7 reach the final return and add nothing.
                    List<String> parentDepIds = Optional.ofNullable(hrmCommonDepartmentService.getAllParent(tenantKey, orgDepartmentId))
                            .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                    buildPermission(currentPermissionMap, "DEPARTMENT", parentDepIds);
                    return currentPermissionMap;
                }
            }
        } else if (orgType == OrgType.department) {
            // Department grants: code 0 is the department alone; codes 1 and 3 use all children,
            // with 1 also adding the department; codes 2 and 4 use all parents, with 2 also adding
            // it; other codes add nothing.
            if (reatorRelated == 0) {
                buildPermission(currentPermissionMap, "DEPARTMENT", Arrays.asList(StringUtils.toString(orgId) + secLevel));
                return currentPermissionMap;
            } else if (reatorRelated == 1 || reatorRelated == 3) {
                //下级部门(1 含本部门)
                List<String> allChildDep = Optional.ofNullable(hrmCommonDepartmentService.getAllChild(tenantKey, orgId))
                        .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                // The own department is appended last, e.g. children 7 and 8 of department 5 give
                // 7#0~999, 8#0~999, 5#0~999.
                if (reatorRelated == 1) {
                    allChildDep.add(StringUtils.toString(orgId) + secLevel);
                }
                buildPermission(currentPermissionMap, "DEPARTMENT", allChildDep);
                return currentPermissionMap;
            } else if (reatorRelated == 2 || reatorRelated == 4) {
                //上级部门(2 含本部门)
                List<String> allParentDep = Optional.ofNullable(hrmCommonDepartmentService.getAllParent(tenantKey, orgId))
                        .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                if (reatorRelated == 2) {
                    allParentDep.add(StringUtils.toString(orgId) + secLevel);
                }
                buildPermission(currentPermissionMap, "DEPARTMENT", allParentDep);
                return currentPermissionMap;
            }
        } else if (orgType == OrgType.company) {
            // Company grants follow the same 0/1/3/2/4 scheme as departments, under SUBCOMPANY.
            if (reatorRelated == 0) {
                buildPermission(currentPermissionMap, "SUBCOMPANY", Arrays.asList(StringUtils.toString(orgId) + secLevel));
                return currentPermissionMap;
            } else if (reatorRelated == 1 || reatorRelated == 3) {
                //下级公司(1 含本公司)
                List<String> allChildComs = Optional.ofNullable(hrmCommonDepartmentPlusService.findChildsBySubcompanyId(orgId, true, tenantKey))
                        .orElse(new ArrayList<>()).stream().map(HrmDepartment::getId)
                        .map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                // Code 1 includes the company itself, while code 3 keeps only the companies
                // returned by findChildsBySubcompanyId, using their HrmDepartment ids.
                if (reatorRelated == 1) {
                    allChildComs.add(StringUtils.toString(orgId) + secLevel);
                }
                buildPermission(currentPermissionMap, "SUBCOMPANY", allChildComs);
                return currentPermissionMap;
            } else if (reatorRelated == 2 || reatorRelated == 4) {
                //上级公司(2 含本公司)
                List<String> allSupComs = Optional.ofNullable(hrmCommonDepartmentPlusService.findSupersBySubcompanyId(orgId, tenantKey))
                        .orElse(new ArrayList<>()).stream().map(HrmDepartment::getId)
                        .map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                if (reatorRelated == 2) {
                    allSupComs.add(StringUtils.toString(orgId) + secLevel);
                }
                buildPermission(currentPermissionMap, "SUBCOMPANY", allSupComs);
                return currentPermissionMap;
            }
        } else if (orgType == OrgType.group) {
            //直接返回分组的ids
            buildPermission(currentPermissionMap, "GROUP", Arrays.asList(StringUtils.toString(orgId) + secLevel));
            return currentPermissionMap;
        } else if (orgType == OrgType.post) {
            //岗位相关
            int jobLevel = Objects.isNull(permission.getJobLevel()) ? 0 : permission.getJobLevel();
            // Post grants: job level 0 is the post alone; levels 1 and 2 insert #S or #D plus the
            // numeric job level text before the range, e.g. post 88, level text 3 and job level 1
            // give 88#S3#0~999.
            if (jobLevel == 0) {
                buildPermission(currentPermissionMap, "POST", Arrays.asList(StringUtils.toString(orgId) + secLevel));
                return currentPermissionMap;
            } else if (jobLevel == 1) {
                Long jobLevelText = Util.getLongValue(permission.getJobLevelText());
                buildPermission(currentPermissionMap, "POST", Arrays.asList(StringUtils.toString(orgId) + "#S" + StringUtils.toString(jobLevelText) + secLevel));
                return currentPermissionMap;
            } else if (jobLevel == 2) {
                Long jobLevelText = Util.getLongValue(permission.getJobLevelText());
                buildPermission(currentPermissionMap, "POST", Arrays.asList(StringUtils.toString(orgId) + "#D" + StringUtils.toString(jobLevelText) + secLevel));
                return currentPermissionMap;
            }
        } else if (orgType == OrgType.partTime) {
            // Part-time posts and grades carry the level suffix like the other org ids.
            buildPermission(currentPermissionMap, "POST_JZ", Arrays.asList(StringUtils.toString(orgId) + secLevel));
            return currentPermissionMap;
        } else if (orgType == OrgType.grade) {
            buildPermission(currentPermissionMap, "POST_LEVEL", Arrays.asList(StringUtils.toString(orgId) + secLevel));
            return currentPermissionMap;
        } else if (orgType == OrgType.external) {
            // A single external user is added without a level suffix.
            buildPermission(currentPermissionMap, "USER_WB", Arrays.asList(StringUtils.toString(orgId)));
            return currentPermissionMap;
        } else if (orgType == OrgType.externalAll) {
            // All external users of the tenant are listed one by one under EVERYONE_WB, without
            // level suffixes.
            List<String> extEmpIds = Optional.ofNullable(hrmCommonExternalEmployeeService.queryByTenantKey(tenantKey))
                    .orElse(new ArrayList<>()).stream().map(IdEntity::getId).map(StringUtils::toString).collect(Collectors.toList());
            buildPermission(currentPermissionMap, "EVERYONE_WB", extEmpIds);
            return currentPermissionMap;
        } else if (orgType == OrgType.role) {
            //对应角色
            buildPermission(currentPermissionMap, "ROLE", Arrays.asList(StringUtils.toString(orgId) + secLevel));
            return currentPermissionMap;
        }
        // Reached for org types not listed above and for relation codes that no branch handles;
        // the map comes back unchanged.
        return currentPermissionMap;
    }

    /**
     * 填充数据权限
     *
     * @param tenantKey            租户标识
     * @param dataMap              数据行数据
     * @param permission           权限配置
     * @param currentPermissionMap 当前权限map
     */
    private Map<String, List<String>> getDataRight(String tenantKey, Map<String, Object> dataMap, Permission permission, Map<String, List<String>> currentPermissionMap) {
        // Workflow permissions apply only to records whose flow_status is 3 or 4; for any other
        // value, a missing one included, this permission adds nothing.
        if ("workflow".equals(permission.getBelong())) {
            String flowStatus = Util.null2String(dataMap.get("flow_status"));
            if (!"3".equals(flowStatus) && !"4".equals(flowStatus)) {
                return currentPermissionMap;
            }
        }

        OrgType orgType = permission.getOrgType();
        Long orgId = permission.getOrgId();
        // Relation code, with null treated as 0; what it means is decided by buildRelUserRight or
        // buildRelDepRight.
        int reatorRelated = Objects.isNull(permission.getCreatorRelated()) ? 0 : permission.getCreatorRelated();
        String maxSecLevel = Util.null2String(permission.getMaxShowlevel());
        // Data permissions default the max level to 255, not 999, and drop the suffix when the
        // range is the full 0~255: no bounds give an empty suffix, and min 10 with no max gives
        // #10~255.
        maxSecLevel = "".equals(maxSecLevel) ? "255" : maxSecLevel;
        String minSecLevel = Util.null2String(permission.getMinShowlevel());
        minSecLevel = "".equals(minSecLevel) ? "0" : minSecLevel;
        String secLevel = "255".equals(maxSecLevel) && "0".equals(minSecLevel) ? "" : "#" + minSecLevel + "~" + maxSecLevel;
        if (orgType.equals(OrgType.creatorRelated)) {
            // 创建人相关
            Long creatorId = Util.getLongValue(Util.null2String(dataMap.get("creator")));
            List<Long> creatorList = Arrays.asList(creatorId);
            // The bounds are passed both as the suffix and as ints, because the manager and
            // subordinate cases filter employees by security level instead of adding a suffix.
            buildRelUserRight(creatorList, reatorRelated, tenantKey, secLevel, Util.getIntValue(maxSecLevel), Util.getIntValue(minSecLevel), currentPermissionMap);
        } else if(orgType.equals(OrgType.field_employee)) {
            // For field-based types, orgId is the field id, which is also the alias that the
            // select list gave that column.
            Long fieldId  = permission.getOrgId();
            String employeeStr = Util.null2String(dataMap.get(StringUtils.toString(fieldId)));
            // Employee fields hold comma-separated ids, e.g. "3,7" gives [3, 7]; empty parts are
            // filtered out by Util.isNotEmpty before conversion.
            List<Long> empList = Lists.newArrayList(employeeStr.split(",")).stream().filter(Util::isNotEmpty).collect(Collectors.toList())
                    .stream().map(Util::getLongValue).collect(Collectors.toList());
            buildRelUserRight(empList, reatorRelated, tenantKey, secLevel, Util.getIntValue(maxSecLevel), Util.getIntValue(minSecLevel), currentPermissionMap);
        } else if(orgType.equals(OrgType.field_department)) {
            Long fieldId  = permission.getOrgId();
            // A department field is read as a single id, unlike the employee field.
            Long departmentId = Util.getLongValue(Util.null2String(dataMap.get(StringUtils.toString(fieldId))));
            buildRelDepRight(departmentId, reatorRelated, tenantKey, secLevel, currentPermissionMap);
        }
        // Other org types add nothing here.
        return currentPermissionMap;
    }

    /**
     * 关联人员
     * @param userId 人员id
     * @param creatorRelated 关联类型
     * @param tenantKey 租户标识
     */
    private void buildRelUserRight(List<Long> userId, Integer creatorRelated, String tenantKey, String secLevel, int maxSecLevel, int minSecLevel, Map<String, List<String>> currentPermissionMap) {
        // Expands the given users by relation code; code 2 and codes above 7 have no case and add
        // nothing, and the sets below collapse duplicates when several users share a manager,
        // department or post.
        switch (creatorRelated) {
            case 0:

                // Code 0: the users themselves, without a level suffix.
                buildPermission(currentPermissionMap, "USER", userId.stream().map(Util::null2String).collect(Collectors.toList()));
                break;
            case 1:
                Set<String> managerIdSet = Sets.newHashSet();
                userId.forEach(e -> {
                    // Code 1: each user's direct manager, also without a suffix.
                    managerIdSet.add(Util.null2String(hrmCommonEmployeeService.getManager(tenantKey, e)));
                });
                buildPermission(currentPermissionMap, "USER", managerIdSet);
                break;
            case 3:
                // 本部门
                Set<String> depIdSet = Sets.newHashSet();
                userId.forEach(e -> {
                    // Code 3: the suffix is concatenated to the Long before null2String, so the
                    // department id and range form one string such as 42#10~255.
                    depIdSet.add(Util.null2String(hrmCommonEmployeeService.getDepartment(tenantKey, e) + secLevel));
                });
                buildPermission(currentPermissionMap, "DEPARTMENT", depIdSet);
                break;
            case 4:
                // 所有上级人员
                Set<Long> ids = Sets.newHashSet();
                userId.forEach(e -> {
                    // Code 4: the managers of all users are pooled, then loaded as employees so
                    // that each one's security level can be checked; the kept ids carry no suffix.
                    ids.addAll(hrmCommonEmployeeService.getAllManager(tenantKey, e));
                });
                List<SimpleEmployee> employeeByIds1 = hrmCommonEmployeeService.getEmployeeByIds(new ArrayList<>(ids), tenantKey);
                // The int bounds fall back to 0 and 255 when unset, e.g. with min 10 a manager at
                // level 5 is dropped and one at level 20 is kept.
                List<String> allIds = employeeByIds1.stream().filter(e -> e.getSecLevel() >= minSecLevel && e.getSecLevel() <= maxSecLevel)
                        .map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
                buildPermission(currentPermissionMap, "USER", allIds);
                break;
            case 5:
                //本岗位
                Set<String> orgPositionIdSet = Sets.newHashSet();
                userId.forEach(e -> {
                    // Code 5: the post of each user, with the level suffix.
                    orgPositionIdSet.add(Util.null2String(hrmCommonEmployeeService.getPosition(tenantKey, e)) + secLevel);
                });
                buildPermission(currentPermissionMap, "POST", orgPositionIdSet);
                break;
            case 6:
                //所有下级
                Set<Long> underLings = Sets.newHashSet();
                userId.forEach(e -> {
                    // Code 6: the subordinates of all users, with null lists treated as empty,
                    // then filtered by security level as in code 4.
                    underLings.addAll(Util.emptyOr(hrmCommonEmployeeService.getUnderling(tenantKey, e), new ArrayList<Long>()));
                });
                List<SimpleEmployee> employeeByIds = hrmCommonEmployeeService.getEmployeeByIds(new ArrayList<>(underLings), tenantKey);
                List<String> underlingList = employeeByIds.stream().filter(e -> e.getSecLevel() >= minSecLevel && e.getSecLevel() <= maxSecLevel)
                        .map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
                buildPermission(currentPermissionMap, "USER", underlingList);
                break;
            case 7:
                //所有上级部门
                Set<Long> departmentIdSet = Sets.newHashSet();
                userId.forEach(e -> {
                    // Code 7: the distinct departments of the users are collected first, then
                    // every parent of each is added with the suffix; the departments themselves
                    // are left out.
                    departmentIdSet.add(hrmCommonEmployeeService.getDepartment(tenantKey, e));
                });
                Set<String> parentDepIds = new HashSet<>();
                departmentIdSet.forEach(e -> {
                    parentDepIds.addAll(Util.emptyOr(hrmCommonDepartmentService.getAllParent(tenantKey, e), new ArrayList<Long>())
                            .stream().map(dep -> StringUtils.toString(dep) + secLevel).collect(Collectors.toList()));
                });

                buildPermission(currentPermissionMap, "DEPARTMENT", parentDepIds);
                break;

        }
    }

    /**
     * 关联部门
     * @param depId 部门id
     * @param creatorRelated 关联类型
     * @param tenantKey 租户编号
     */
    private void buildRelDepRight(Long depId, Integer creatorRelated, String tenantKey, String secLevel, Map<String, List<String>> currentPermissionMap) {
        // Uses the same code scheme as department general grants: 1 is children plus self, 2
        // parents plus self, 3 children only, 4 parents only; other codes add nothing.
        switch (creatorRelated) {
            case 0:
                // Every code, 0 included, adds the level suffix to each department id.
                buildPermission(currentPermissionMap, "DEPARTMENT", Arrays.asList(StringUtils.toString(depId) + secLevel));
                break;
            case 1:
                //下级部门及本部门
                List<String> allChildDep = Optional.ofNullable(hrmCommonDepartmentService.getAllChild(tenantKey, depId))
                        .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                allChildDep.add(StringUtils.toString(depId) + secLevel);
                buildPermission(currentPermissionMap, "DEPARTMENT", allChildDep);
                break;
            case 2:
                //上级部门及本部门
                List<String> allParentDep = Optional.ofNullable(hrmCommonDepartmentService.getAllParent(tenantKey, depId))
                        .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                allParentDep.add(StringUtils.toString(depId) + secLevel);
                buildPermission(currentPermissionMap, "DEPARTMENT", allParentDep);
                break;
            case 3:
                //仅下级部门
                List<String> allChildDepId = Optional.ofNullable(hrmCommonDepartmentService.getAllChild(tenantKey, depId))
                        .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                buildPermission(currentPermissionMap, "DEPARTMENT", allChildDepId);
                break;
            case 4:
                //仅上级部门
                List<String> allParentDepId = Optional.ofNullable(hrmCommonDepartmentService.getAllParent(tenantKey, depId))
                        .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e) + secLevel).collect(Collectors.toList());
                buildPermission(currentPermissionMap, "DEPARTMENT", allParentDepId);
                break;

        }
    }

    /**
     * 构建模块信息entries
     *
     * @param objIds          模块id列表
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    protected List<Map<String, Object>> buildObjInfoList(Collection<String> objIds, String tenantKey) {
        // Null or empty input gives an empty list without any lookup.
        if (CollectionUtils.isEmpty(objIds)) {
            return new ArrayList<>(1);
        }
        // Modules are loaded with TPSearchDto.thirdPartyConfig; only the modules returned here
        // produce entries, so unknown ids are dropped.
        List<Obj> allEnableFullSearchObjList = Util.emptyOr(objDao.getByIds(new ArrayList<>(objIds), tenantKey, TPSearchDto.thirdPartyConfig), new ArrayList<>());

        // Full-search settings keyed by the module id string, which the lookup inside the loop
        // relies on.
        Map<String, FullSearchInfoEntity> entityMap = fullSearchUtil.getFullSearchInfosByObjIds(new ArrayList<>(objIds), tenantKey);

        List<String> fullSearchIds = new ArrayList<>();
        // The settings' own ids, not the module ids, key the file index entities.
        for (String key : entityMap.keySet()) {
            FullSearchInfoEntity entity = entityMap.get(key);
            fullSearchIds.add(Util.null2String(entity.getId()));
        }

        Map<String, List<Map<String, Object>>> fileIndexEntities = fullSearchUtil.getFileIndexEntities(fullSearchIds, tenantKey);

        // Distinct app ids, used for one batched app-name call after the loop.
        List<Long> appIdList = allEnableFullSearchObjList.stream().map(Obj::getAppId).collect(Collectors.toList()).stream().distinct().collect(Collectors.toList());

        List<Map<String, Object>> objInfoList = Lists.newArrayListWithExpectedSize(allEnableFullSearchObjList.size());

        for (Obj e : allEnableFullSearchObjList) {
            // One index document per module; id and objId both hold the module id, and deleted is
            // always "0".
            Map<String, Object> objInfo = new HashMap<>();
            objInfo.put("id", Util.null2String(e.getId()));
            objInfo.put("deleted", "0");
            objInfo.put("tenantKey", tenantKey);
            objInfo.put("indexModule", "ebright");
            objInfo.put("objId", Util.null2String(e.getId()));

            FullSearchInfoEntity entity = entityMap.get(Util.null2String(e.getId()));
            String objName = Util.null2String(e.getName());
            // With full-search settings, a non-empty group name replaces the module name, and the
            // file index config and extend fields are added when present.
            if (Util.isNotEmpty(entity)) {
                objName = Util.isNotEmpty(entity.getGroupName()) ? entity.getGroupName() : objName;
                if (Util.isNotEmpty(fileIndexEntities.get(Util.null2String(entity.getId())))) {
                    objInfo.put("fileIndexConfig", fileIndexEntities.get(Util.null2String(entity.getId())));
                }
                if (Util.isNotEmpty(entity.getExtendGroup())) {
                    // The extend info is read with an employee built from the tenant key alone.
                    EBESearchExtendDto fullSearchExtend = fullSearchUtil.getFullSearchExtend(e.getId(), new SimpleEmployee(tenantKey));
                    if (Util.isNotEmpty(fullSearchExtend)) {
                        objInfo.put("moduleFlag", Util.null2String(fullSearchExtend.getModuleFlag()));
                        objInfo.put("indexTemplate", Util.null2String(fullSearchExtend.getIndexTemplate()));
                    }
                }
            }
            String createTime = DataTransUtils.getFormatDateStr(e.getCreateTime());
            // Times longer than 19 characters are cut to their first 19, e.g. a 23-character
            // string ending in .123 loses that ending.
            if (createTime.length() > 19) {
                createTime = createTime.substring(0, 19);
            }
            String updateTime = DataTransUtils.getFormatDateStr(e.getUpdateTime());
            if (updateTime.length() > 19) {
                updateTime = updateTime.substring(0, 19);
            }
            objInfo.put("createTime", createTime);
            objInfo.put("updateTime", updateTime);
            objInfo.put("objName", objName);
            // objName and name carry the same display name.
            objInfo.put("name", objName);
            objInfo.put("appId", Util.null2String(e.getAppId()));
            objInfo.put("status", true);
            objInfo.put("tag", Util.null2String(e.getTag()));
            objInfoList.add(objInfo);
        }
        try {
            // Tenant info is set before the app RPC and always removed afterwards. If the call
            // throws, a log line is written. Every entry then lacks appName,
            // because all names are filled only after the whole lookup succeeds.
            UserUtils.buildTenantInfo(tenantKey, null);
            WeaResult<List<AppEntity>> listWeaResult = appRest.listByIds(appIdList);
            // Maps app id string to app name; Collectors.toMap throws on a repeated id or a null
            // name, which lands in the catch below.
            Map<String, String> appIdNameMap = listWeaResult.getData().stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()), AppEntity::getName));
            objInfoList.forEach(e -> {
                // An entry whose app is not in the result falls back to the module's display name,
                // so appName then equals objName.
                String appName = Util.null2String(appIdNameMap.get(e.get("appId")));
                appName = Util.isEmpty(appName) ? Util.null2String(e.get("objName")) : appName;
                e.put("appName", appName);
            });
        } catch (Exception e) {
            writeLog(() -> "buildObjInfoList getAppName ex:" + e);
        } finally {
            UserUtils.remoteTenantInfo(true, false, false);
        }
        return objInfoList;
    }

    /**
     * Merges ids into the entry for one grantee type. A new entry gets a copy of the ids plus a
     * trailing "1", while an existing entry is merged through a HashSet, so duplicates vanish and
     * list order is not kept. Example: USER [5] first gives [5, 1], then [5, 7] gives the set {5,
     * 1, 7}. An empty id list still creates an entry holding just "1".
     */
    private void buildPermission(Map<String, List<String>> permissionMap, String permissionType, Collection<String> permissionList) {
        if (permissionMap.containsKey(permissionType)) {
            List<String> existPermissionList = permissionMap.get(permissionType);
            Set<String> existPermissionSet = new HashSet<>(existPermissionList);
            existPermissionSet.addAll(permissionList);
            permissionMap.put(permissionType, new ArrayList<>(existPermissionSet));
        } else {
            List<String> permissions = new ArrayList<>(permissionList);
            permissions.add("1");
            permissionMap.put(permissionType, permissions);
        }
    }

}

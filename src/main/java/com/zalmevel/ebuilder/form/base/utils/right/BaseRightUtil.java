/*
 * Decides whether an employee matches a sharing rule (everyone, a person and their relation to the
 * user, department, subcompany, group, position, part-time position, grade, external users, role,
 * or edit rights on one data row), and builds workflow-data SQL fragments for the form and
 * physical-table lists. checkSimpleBaseRightWithCache memoises results in a per-thread map keyed
 * by getCacheKey. checkSimpleBaseRight expands the user into the main identity plus any
 * subordinate identities from getSubAndMainUsersV2 and asks checkUserSimpleBaseRight for each one
 * in turn. Most branches AND their match with the security-level test from checkSeclevel. The two
 * SQL builders pick a right type, fetch archive SQL from a helper, and wrap or union it with a
 * join against the workflow operator table.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmConfigSetCache;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkType;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonGroupService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.hrm.service.hrmconfigset.HrmCommonBsetService;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableRightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.EmployeeType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring creates one shared instance of this component by default, so per-call memo state is kept
 * in the ThreadLocal below rather than in plain fields.
 */
@Component
@AopClass
public class BaseRightUtil {
    @Autowired
    private  HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Lazy
    @Autowired
    private HrmCommonGroupService hrmCommonGroupService;
    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private AuthorityCacheService authorityCacheService;
    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;
    /**
     * Used only by getWFSql; getWFSqlForPhysicalTable uses physicalTableRightSqlUtil for the same
     * two calls against physical tables.
     */
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;
    @Autowired
    private HrmConfigSetCache hrmConfigSetCache;
    @Autowired
    private HrmCommonBsetService hrmCommonBsetService;

    @Autowired
    private EbCache cache;

    @Autowired
    private EmployeeUtil employeeUtil;



    //用ThreaLocal,每次批量计算，记得要remove
    private final ThreadLocal<Map<String,Boolean>> baseRightCache = new ThreadLocal<>();


    /**
     * Binds a caller-supplied memo map to the current thread so that a batch of
     * checkSimpleBaseRightWithCache calls shares one map; pair each batch with
     * clearBaseRightCache.
     */
    public void setBaseRightCache(Map<String, Boolean> baseRightCache) {
        this.baseRightCache.set(baseRightCache);
    }
    /**
     * Drops the thread's memo map; without this, a pooled thread would keep answering later
     * requests from stale results.
     */
    public void clearBaseRightCache(){
        this.baseRightCache.remove();
    }



    private static final Logger logger = LoggerFactory.getLogger(BaseRightUtil.class);

    /**
     *
     * 校验下安全密级
     * @param maxShowLevel 当前用户在目标数据最大的权限密级
     * @param minShowLevel 当前用户在目标数据最小的权限密级
     * @param userLevel 当前用户的安全密级
     * @return true 满足安全密级 fasle 不满足安全密级
     */
    public  boolean checkSeclevel(Integer maxShowLevel, Integer minShowLevel, int userLevel) {
        // Both bounds absent means no security-level restriction, so any user level passes.
        if (Objects.isNull(maxShowLevel) && Objects.isNull(minShowLevel)){
            return true;
        }else if (Objects.nonNull(maxShowLevel) && Objects.nonNull(minShowLevel)) {
            return userLevel <= maxShowLevel && userLevel >= minShowLevel;
        } else if (Objects.nonNull(maxShowLevel)) {
            return userLevel <= maxShowLevel;
        } else {
            return userLevel >= minShowLevel;
        }
    }


    /**
     *
     * @param user 当前用户
     * @param roleRightLevel 设置的角色权限等级
     * @param  orgId 组织id
     *
     */
    public boolean checkRoleShareLevel(SimpleEmployee user,Integer roleRightLevel,Long orgId){
        // Role membership comes from the authority cache for this tenant and user id; a missing
        // cache entry is treated as no rights rather than as an error.
        UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(user.getTenantKey(), user.getId());
        // 没有角色信息
        if(userRoleCache == null){
            logger.warn("获取角色信息失败:::userRoleCache==null");
            return false;
        }
        List<AuthRole> roles = userRoleCache.getRoleList();
        // An empty configured level falls back to 3, so roles whose current member level is 1 to 3
        // count by default.
        int configRoleLevel = Util.isEmpty(roleRightLevel) ? 3 : roleRightLevel;
        // Keeps only roles where the user's member level is at or below the configured level; for
        // example, with level 2, a role held at level 3 is ignored.
        roles = roles.stream().filter(authRole -> authRole.getCurrentMemberLevel() <= configRoleLevel).collect(Collectors.toList());
        List<Long> roleIds = roles.stream().map(AuthRole::getId).collect(Collectors.toList());
        roleIds = Objects.isNull(roleIds) ? new ArrayList<>() : roleIds;
        // orgId holds a role id here, so the check passes when one of the remaining role ids
        // equals it; unlike checkRoleRight, the security level is not applied.
        return roleIds.contains(orgId);
    }


     public  boolean checkSimpleBaseRightWithCache(SimpleBaseRight simpleBaseRight) {

        // The key is built before checkSimpleBaseRight runs, because that method replaces the user
        // on the object while it tries each identity.
        String cacheKey = getCacheKey(simpleBaseRight);
        // With no map bound yet, a new one is created and later bound at the set call below, so it
        // stays on the thread until clearBaseRightCache.
        Map<String, Boolean> cacheMap = Optional.ofNullable(baseRightCache.get()).orElse(new HashMap<>());
        // Only stored results short-circuit; a key that is absent from the map falls through to a
        // real check.
        if (cacheMap.get(cacheKey)!= null){
            return (cacheMap.get(cacheKey) == null)  ? false:cacheMap.get(cacheKey) ;
        }
        // Both true and false results are stored, so a repeated denial also skips the remote
        // lookups.
        boolean rightResult = checkSimpleBaseRight(simpleBaseRight);
        cacheMap.put(cacheKey, rightResult);
        // Rebinding is needed when the map was created locally above; when a map was already
        // bound, this rebinds the same map.
        setBaseRightCache(cacheMap);
        return rightResult;
     }

    /**
     * Joins, with commas and in fixed order, every input that checkUserSimpleBaseRight reads: user
     * id, org type name, org id, relation, part-time flag, virtual type, max and min level, job
     * level, job level text, role level, and data id.
     */
    public  static String  getCacheKey(SimpleBaseRight simpleBaseRight) {
        List<String> cacheKeys = new ArrayList<>();
        cacheKeys.add(Util.null2String(simpleBaseRight.getUser().getId()));
        String orgType = (simpleBaseRight.getOrgType() == null ) ? "":simpleBaseRight.getOrgType().name();
        cacheKeys.add(orgType);
        String orgId = Util.null2String(simpleBaseRight.getOrgId());
        cacheKeys.add(orgId);
        // Negative relations are clamped to 0 exactly as checkUserSimpleBaseRight does, so -1 and
        // 0 share a key and a cached result.
        String reatorRelated = Util.null2String((simpleBaseRight.getRelation() < 0 ) ? 0:simpleBaseRight.getRelation() );
        cacheKeys.add(reatorRelated);
        String containExtra = Util.null2String(simpleBaseRight.getContainExtra());
        cacheKeys.add(containExtra);
        // A null virtual type and the value "1" both mean no virtual dimension, so both map to an
        // empty segment, as in the check itself.
        boolean isExistVirtualType = Objects.isNull( simpleBaseRight.getOrgVirtualType()) || simpleBaseRight.getOrgVirtualType().equalsIgnoreCase("1");
        String virtualType = (isExistVirtualType) ? "" : simpleBaseRight.getOrgVirtualType();
        cacheKeys.add(virtualType);
        String maxShowlevel = Util.null2String(simpleBaseRight.getMaxShowlevel());
        cacheKeys.add(maxShowlevel);
        String minShowlevel = Util.null2String(simpleBaseRight.getMinShowlevel());
        cacheKeys.add(minShowlevel);

        // A null job level is written as 0, matching the post branch, where null also means
        // "position only".
        String jobLevel = Util.null2String((Objects.isNull(simpleBaseRight.getJobLevel()) ? 0 : simpleBaseRight.getJobLevel()));
        cacheKeys.add(jobLevel);

        // The key holds the numeric form that the post branch compares, not the raw text, so texts
        // that convert to the same number share an entry.
        String jobLevelText = Util.null2String(Util.getLongValue(simpleBaseRight.getJobLevelText()));
        cacheKeys.add(jobLevelText);

        String roleLevel = Util.null2String(simpleBaseRight.getRoleLevel());
        cacheKeys.add(roleLevel);

        String dataId = Util.null2String(simpleBaseRight.getDataId());
        cacheKeys.add(dataId);
       // Every segment is present even when empty, so field positions never shift between keys;
       // for example, a null org type still leaves an empty segment between the user id and the
       // org id.
       return cacheKeys.stream().collect(Collectors.joining(","));
    };
















    /**
     * @Description : 判断权限的方法，依次校验主身份及次级身份
     * @params:
     */
    public  boolean checkSimpleBaseRight(SimpleBaseRight simpleBaseRight) {
        // A missing user becomes an empty SimpleEmployee, so the checks below see null ids instead
        // of failing on the rule object.
        SimpleEmployee user = Optional.ofNullable(simpleBaseRight.getUser()).orElse(new SimpleEmployee());
        // The main identity comes first, so subordinate identities are consulted only when the
        // main one fails.
        List<SimpleEmployee> users = getSubAndMainUsersV2(user);
        for (SimpleEmployee subUser : users) {
            // This writes each identity into the shared rule object; after the loop the object
            // holds the last identity tried, not the caller's original user.
            simpleBaseRight.setUser(subUser);
            boolean haveRight = checkUserSimpleBaseRight(simpleBaseRight);
            // Any single identity that matches is enough, which gives OR semantics across
            // identities.
            if (haveRight) {
                return true;
            }
        }
        return false;
    }


    /**
     * Evaluates one rule for one identity; each org type branch returns directly, and any
     * unhandled type or relation value falls through to false at the end.
     */
    public  boolean checkUserSimpleBaseRight(SimpleBaseRight simpleBaseRight) {
        OrgType orgType = simpleBaseRight.getOrgType();
        Long orgId = simpleBaseRight.getOrgId();
        // Negative relation values are treated as 0 ("no relation").
        int reatorRelated = (simpleBaseRight.getRelation() < 0 ) ? 0:simpleBaseRight.getRelation();
        int containExtra = simpleBaseRight.getContainExtra();
        SimpleEmployee user = Optional.ofNullable(simpleBaseRight.getUser()).orElse(new SimpleEmployee());
        List<QueryExtraBaseInfoResult> baseInfoResult = new ArrayList<>();
        // A null virtual type or "1" becomes an empty string, which the virtual-dimension helpers
        // receive as "no virtual dimension".
        boolean isExistVirtualType = Objects.isNull( simpleBaseRight.getOrgVirtualType()) || simpleBaseRight.getOrgVirtualType().equalsIgnoreCase("1");
        String virtualType = (isExistVirtualType) ? "" : simpleBaseRight.getOrgVirtualType();
        // Part-time assignments are loaded only when the rule asks for them (flag 1); they feed
        // the department and post branches below.
        if (containExtra == 1) {
            // 获取兼职信息
            try {
                logger.info("读取人力资源的入参: employeeId: {} , tenantKey: {}",user.getId(),user.getTenantKey());
                baseInfoResult = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getId(), user.getTenantKey());
                logger.info("读取到人力资源兼职岗位信息: {} 条",baseInfoResult.size());
            } catch (Exception e) {
                // A failing HR call is logged and swallowed, leaving the list empty, so the check
                // continues using only the user's main assignments.
                logger.error("HrmRemotingService 暂时不可用 原因 : {}",e.getMessage());
            }
        }
        Integer maxShowlevel = simpleBaseRight.getMaxShowlevel();
        Integer minShowlevel = simpleBaseRight.getMinShowlevel();
        // Computed once here and reused; note that the employee relations 0 and 1, external,
        // externalAll and data_update_permission return without it.
        boolean checkSeclevel = checkSeclevel(maxShowlevel, minShowlevel, user.getSecLevel());
        // 首先判断是否全体
        if (orgType == OrgType.all) {
            // 共享权限设置为全体时 判断一下是否有外部人员在当前租户
            if(hrmCommonExternalEmployeeService.ifExternalEmpInThisTenant(user.getEmployeeId(),user.getTenantKey())){
                return false;
            }
            return checkSeclevel;
        }
        // 除全部外部人员外，未指定组织id时无权限
        if (orgType!= OrgType.externalAll && orgId == null) {
            return false;
        }

        // 从当前用户信息中获取部门，获取不到时再查询
        Long currentDepartmentId = user.getDepartmentId();
        // Department lookup order: the id field, then the embedded department object, then a
        // remote query; the remote query runs only when both are null.
        if (currentDepartmentId == null && user.getDepartment() != null) {
            currentDepartmentId = user.getDepartment().getId();
        }else if (currentDepartmentId == null) {
            // The remote result goes through Util.getLongValue, so the department-based branches
            // compare against that converted value.
            currentDepartmentId = Util.getLongValue( hrmCommonEmployeeService.getDepartment(user.getTenantKey(),user.getEmployeeId()));

        }
        // 1 指定人情况
        if (orgType == OrgType.employee) {
            // 无关系
            if (reatorRelated == 0) {
                // Relation 0 matches only the named employee, compared with the user's employee id
                // rather than the user id.
                return orgId.equals(user.getEmployeeId());
            }
            // 直接上级
            if (reatorRelated == 1) {
                // orgId is the person named in the rule (the applicant); the user qualifies when
                // they are that person's direct manager.
                Long managerId = employeeUtil.getManager(orgId,false,user.getTenantKey());
                List<Long> userIdList = new ArrayList<>();
                userIdList.add(orgId);
                // The virtual-dimension helper decides separately whether the user is the direct
                // superior under virtualType; virtualChekRight then picks between that answer and
                // the plain manager comparison.
                boolean virtualTypeHasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualType(virtualType, userIdList, user, HrmEmpVirtualLinkType.direct_superior);
                return ebuilderVirtualDimensionsUtils.virtualChekRight(virtualType, user.getEmployeeId().equals(managerId),virtualTypeHasRight);

            }
            // 相同分部（安全密级）
            if (reatorRelated == 2) {
                // Relation 2 compares subcompanies: user.getId() for the current user and orgId
                // for the named person; both must resolve to non-null, equal ids.
                Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                Long orgCompanyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(orgId, user.getTenantKey());
                return Objects.nonNull(companyId) && Objects.nonNull(orgCompanyId) && companyId.equals(orgCompanyId  ) && checkSeclevel;
            }
            // 相同部门（安全密级）
            if (reatorRelated == 3) {
                // Relation 3 resolves the named person's department and compares it with the
                // current user's department resolved above.
                Long orgDepartmentId = employeeUtil.getDepIdByEmpId(orgId,user);
                boolean virtualTypeHasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualTypeForDepartMent(virtualType, orgId, user, false);
                // The final flag passed to the department helper is false here and true for
                // relation 7, which handles child departments.
                return  ebuilderVirtualDimensionsUtils.virtualChekRight(virtualType, Util.equals(currentDepartmentId, orgDepartmentId),virtualTypeHasRight) && checkSeclevel;

            }
            // 所有上级（申请人的任一层级上级是当前用户）
            if (reatorRelated == 4) {
                // All managers up the chain of the named person; a null result is treated as an
                // empty chain, so the plain check fails.
                List<Long> ids = employeeUtil.getAllManager(orgId,false,user.getTenantKey());
                if (Objects.isNull(ids)){
                    ids = new ArrayList<>();
                }
                List<Long> userIdList = new ArrayList<>();
                userIdList.add(orgId);

                boolean virtualTypeHasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualType(virtualType, userIdList, user, HrmEmpVirtualLinkType.all_super);
                return   ebuilderVirtualDimensionsUtils.virtualChekRight(virtualType,ids.contains(user.getEmployeeId()) ,virtualTypeHasRight) && checkSeclevel;
            }
            // 相同岗位（安全密级）
            if (reatorRelated == 5) {
                // Relation 5 matches on identical main positions; if either position is null, the
                // rule is denied.
                Long orgPosition = hrmCommonEmployeeService.getPosition(user.getTenantKey(),orgId);
                Long currentUserPosition = hrmCommonEmployeeService.getPosition(user.getTenantKey(),user.getEmployeeId());
                return Objects.nonNull(orgPosition) && Objects.nonNull(currentUserPosition) &&  orgPosition.equals(currentUserPosition) && checkSeclevel;
            }
            // 直接下级
            if (reatorRelated == 6) {
                // The user qualifies when they appear among the named person's direct
                // subordinates.
                List<Long> underLings = employeeUtil.getUnderling(orgId,false,user.getTenantKey());
                underLings = Objects.isNull(underLings) ? new ArrayList<>() : underLings;
                List<Long> userIdList = new ArrayList<>();
                userIdList.add(orgId);
                boolean virtualTypeHasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualType(virtualType, userIdList, user, HrmEmpVirtualLinkType.direct_subordinates);
                return  ebuilderVirtualDimensionsUtils.virtualChekRight(virtualType,underLings.contains(user.getEmployeeId()),virtualTypeHasRight) && checkSeclevel;
            }
            // 当前部门下级（安全密级）
            if (reatorRelated == 7) {
                // Relation 7 passes when the named person's department is a direct or indirect
                // child of the user's department (children fetched with false, as returned by the
                // service), not the same department itself.
                Long orgDepartmentId = employeeUtil.getDepIdByEmpId(orgId,user);
                List<SimpleDepartment> currentChildDeps = hrmCommonDepartmentService.getChildDepartment(user.getTenantKey(),currentDepartmentId,false);
                List<Long> childDeps = Objects.isNull(currentChildDeps) ? new ArrayList<>() : currentChildDeps.stream().map(IdEntity::getId).collect(Collectors.toList());
                boolean virtualTypeHasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualTypeForDepartMent(virtualType, orgId, user, true);
                return  ebuilderVirtualDimensionsUtils.virtualChekRight(virtualType,childDeps.contains(orgDepartmentId),virtualTypeHasRight) && checkSeclevel;
            }
        }
        // 2 部门情况
        else if (orgType == OrgType.department) {
            // The main department goes first; part-time departments are appended only when
            // containExtra was 1 and the HR call succeeded.
            List<Long> depIds  = new ArrayList<>();
            depIds.add(currentDepartmentId);
            // 需要添加所有兼职部门
            if (!CollectionUtils.isEmpty(baseInfoResult)) {
                baseInfoResult.forEach(extraBaseInfo -> {
                    if (Objects.nonNull(extraBaseInfo.getDepartmentId())) {
                        depIds.add(extraBaseInfo.getDepartmentId());
                    }
                });
            };
            // 无相关,包含兼职
            if (reatorRelated == 0) {
                // Relation 0 needs an exact match between orgId and any of the user's departments.
                for (Long depId : depIds) {
                    if (orgId.equals(depId)){
                        return checkSeclevel;
                    }
                }
                return false;
            }
            // 包含下级部门 - 包含兼职
            if (reatorRelated == 1 || reatorRelated == 3) {
                // Relation 1 and 3 both look below orgId; relation 1 also counts orgId itself,
                // while 3 counts only descendants. For example, with orgId 10, child 11 and the
                // user in 10, relation 1 passes and relation 3 fails.
                List<Long>  allChildDep = hrmCommonDepartmentService.getAllChild(user.getTenantKey(),orgId);
                if (Objects.isNull(allChildDep)) {
                    allChildDep = new ArrayList<>();
                }
                // 当前部门特殊处理
                if (reatorRelated == 1) {
                    // This appends to the list returned by the service.
                    allChildDep.add(orgId);
                }
                for (Long depId : depIds) {
                    if (allChildDep.contains(depId)) {
                        return checkSeclevel;
                    }
                }
                return false;
            }
            // 包含上级部门 - 包含兼职
            if (reatorRelated == 2 || reatorRelated == 4) {
                // Relation 2 and 4 mirror the child case upward: relation 2 includes orgId itself,
                // relation 4 only its ancestors.
                List<Long> allParentDep = hrmCommonDepartmentService.getAllParent(user.getTenantKey(),orgId);
                if (Objects.isNull(allParentDep)) {
                    allParentDep = new ArrayList<>();
                }
                // 当前部门特殊处理
                if (reatorRelated == 2) {
                    allParentDep.add(orgId);
                }
                for (Long depId : depIds) {
                    if (allParentDep.contains(depId)) return checkSeclevel;
                }
                return false;
            }
        }
        // 3 分部情况
        else if (orgType == OrgType.company) {
            // 只需要添加本职分部id:reason 兼职的分部包含总部 所以添加进去没用
            Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
            // 无相关
            if (reatorRelated == 0) {
                // A user whose subcompany cannot be resolved is never matched.
                return Objects.nonNull(companyId) && companyId.equals(orgId) && checkSeclevel;
            }
            // 包含下级
            if (reatorRelated == 1 || reatorRelated == 3) {
                List<Long> allChildComs = new ArrayList<>();
                // The ids of the returned HrmDepartment records are collected and compared with
                // the user's subcompany id, so they act as subcompany ids here.
                List<HrmDepartment> childCom = hrmCommonDepartmentPlusService.findChildsBySubcompanyId(orgId, true,user.getTenantKey());
                if (!CollectionUtils.isEmpty(childCom)) {
                    allChildComs.addAll( childCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
                }
                if (Objects.isNull(allChildComs)) {
                    allChildComs = new ArrayList<>();
                }
                // 当前分部特殊情况
                if (reatorRelated == 1) {
                    // As with departments, relation 1 includes the named subcompany itself and
                    // relation 3 does not.
                    allChildComs.add(orgId);
                }
                return  allChildComs.contains(companyId) && checkSeclevel;
            }
            // 包含上级
            if (reatorRelated == 2 || reatorRelated == 4) {
                List<Long> allSupComs =  new ArrayList<>();
                // Relation 2 includes orgId itself; relation 4 uses only the ancestors returned by
                // the service.
                List<HrmDepartment> supCom = hrmCommonDepartmentPlusService.findSupersBySubcompanyId(orgId,user.getTenantKey());
                if (!CollectionUtils.isEmpty(supCom)) {
                    allSupComs.addAll(supCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
                }
                if (Objects.isNull(allSupComs)) {
                    allSupComs = new ArrayList<>();
                }
                // 特殊情况，当前分部包含
                if (reatorRelated == 2) {
                    allSupComs.add(orgId);
                }

                return allSupComs.contains(companyId) && checkSeclevel;
            }

        }
        // 4 人力资源组情况
        else if (orgType == OrgType.group) {
            // 找出当前所在的分部下的所有人力资源组-所有人力资源组下的人力资源组，然后判断orgId在不在；
            Boolean ifExistsInGroup = hrmCommonGroupService.ifExistsInGroup(user.getId(),orgId,user.getTenantKey());
            // A null answer from the group service counts as not in the group.
            return ifExistsInGroup != null && ifExistsInGroup && checkSeclevel;
        }
        // 5 岗位情况
        else if (orgType == OrgType.post) {
            // 添加当前岗位
            int jobLevel =Objects.isNull(simpleBaseRight.getJobLevel()) ? 0: simpleBaseRight.getJobLevel();
            List<Long> postIds = new ArrayList<>();
            Long positionId = 0l;
            // 从缓存里直接获取 成员的岗位
            HrmEmployeeComInfo hrmEmployeeComInfo =comInfoCache.getCacheById(HrmEmployeeComInfo.class, user.getEmployeeId());
            if (Objects.nonNull(hrmEmployeeComInfo)) {
                positionId = hrmEmployeeComInfo.getPosition();
            }
            // Part-time positions are appended after the main one, so any held position can
            // satisfy the rule.
            postIds.add(positionId);
            // 添加兼职岗位
            if (!CollectionUtils.isEmpty(baseInfoResult)) {
                baseInfoResult.forEach(extraBaseInfo -> {
                    if (Objects.nonNull(extraBaseInfo.getPositionId())) {
                        postIds.add(extraBaseInfo.getPositionId());
                    }
                });
            };
            if (jobLevel == 0) {
                return postIds.contains(orgId) && checkSeclevel;
            } else if (jobLevel == 1) {
                // For example, with jobLevelText "42" the user passes only when their main
                // subcompany id is 42 and one of their positions equals orgId.
                Long jobLevelText = Util.getLongValue(simpleBaseRight.getJobLevelText());
                Long comId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                return postIds.contains(orgId) && jobLevelText.equals(comId) && checkSeclevel;
            } else if (jobLevel == 2) {
                Long jobLevelText = Util.getLongValue(simpleBaseRight.getJobLevelText());
                // Compared with the department resolved above, so a part-time department does not
                // satisfy the level 2 scope.
                return postIds.contains(orgId) && jobLevelText.equals(currentDepartmentId) && checkSeclevel;
            } else {
                // Any other job level value denies.
                return false;
            }

        }
        // 6 兼职岗位  只会是兼职岗位 不会有 岗位或者分部的兼职
        else if (orgType == OrgType.partTime ) {
            // Uses the HR service's concurrent positions directly, independent of containExtra.
            List<Long> partTimePositions = hrmCommonEmployeeService.getConcurrentPosition(user.getTenantKey(), user.getEmployeeId());
            if (Objects.isNull(partTimePositions)) {
                partTimePositions = new ArrayList<>();
            }
            return partTimePositions.contains(orgId) && checkSeclevel;
        }
        // 7 职级
        else if (orgType == OrgType.grade) {
            // The grade lookup keys the cache by user.getId(), whereas the post branch uses
            // getEmployeeId(); a missing entry or grade denies.
            HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, user.getId());
            if (hrmEmployeeComInfo == null || Objects.isNull(hrmEmployeeComInfo.getGrade())) {
                return false;
            } else {
                return  orgId.equals(hrmEmployeeComInfo.getGrade())  && checkSeclevel;
            }
        }

        // 8 外部人员
        else if (orgType == OrgType.external){
            // A single external person rule matches only that employee id, with no security-level
            // test.
            return orgId.equals(user.getEmployeeId());
        }
        // 9 全部外部人员
        else if (orgType == OrgType.externalAll){
            // A user typed as external passes immediately; otherwise the tenant's external roster
            // decides.
            if(user.getType() != null && user.getType()== EmployeeType.external){
                return true;
            }else{
                return hrmCommonExternalEmployeeService.ifExternalEmpInThisTenant(user.getEmployeeId(),user.getTenantKey());
            }
        }
        // 10 角色
        else if (orgType == OrgType.role) {
            // Role rules reuse checkRoleRight with the rule's role level, which adds the
            // security-level test.
            return checkRoleRight(simpleBaseRight.getRoleLevel(), user, orgId, checkSeclevel);
        }
        // 11 数据编辑权限
        else if (orgType == OrgType.data_update_permission) {
            // A data id that cannot be read as a positive number denies without touching the
            // database; the fallback is -1.
            Long dataId = Util.getLongValue(simpleBaseRight.getDataId(),-1L);
            if (dataId <= 0) {
                return false;
            }
            List<Long> dataIds = new ArrayList<>();
            dataIds.add(dataId);
            // Only the first row is used, and its obj_id and is_flow columns decide which object
            // and right type apply.
            List<Map<String,Object>> simpleDatas = dataDao.getDatasByDataIds(dataIds,user.getTenantKey());
            if (Objects.isNull(simpleDatas) || simpleDatas.isEmpty()) {
                return false;
            }
            Map<String,Object> simpleData = simpleDatas.get(0);
            Long objId = Util.getLongValue(Util.null2String(simpleData.get("obj_id")));
            boolean isFlow = Util.null2String(simpleData.get("is_flow")).equals("1");
            // Flow rows are checked with right type "6" and other rows with "2" through
            // PermissionUtils.
            String rightType = isFlow ? "6" : "2";
            return permissionUtils.checkDataRight(user, objId, dataId, rightType);
        }

        // Reached for unknown org types and for employee, department or company rules whose
        // relation value has no branch.
        return false;
    }


    /**
     * @Description : 校验角色权限
     * @params:
     */
    public boolean checkRoleRight(Integer roleLevel, SimpleEmployee user, Long orgId,boolean checkSeclevel) {
        // Same lookup as checkRoleShareLevel; a missing role cache denies.
        UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(user.getTenantKey(), user.getId());
        // 没有角色信息
        if(userRoleCache == null){
            logger.warn("获取角色信息失败:::userRoleCache==null");
            return false;
        }
        List<AuthRole> roles = userRoleCache.getRoleList();
        // Empty role level defaults to 3; for example, with level 3 a role held at member level 2
        // counts and one held at 4 does not.
        int configRoleLevel = Util.isEmpty(roleLevel) ? 3 : roleLevel;
        roles = roles.stream().filter(authRole -> authRole.getCurrentMemberLevel() <= configRoleLevel).collect(Collectors.toList());
        List<Long> roleIds = roles.stream().map(AuthRole::getId).collect(Collectors.toList());
        roleIds = Objects.isNull(roleIds) ? new ArrayList<>() : roleIds;
        // Passes only when the user holds the role given by orgId at an allowed level and the
        // precomputed security-level test also passed.
        return roleIds.contains(orgId) && checkSeclevel;
    }

    /**
     * 获取流程数据权限sql
     *
     * @param user
     * @param obj
     * @param tableName
     * @param permissionId
     * @param batchDelete
     * @param batchEditValue
     * @param batchShare
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getWFSql.getKey(#obj.id)",
            index = "{#tableName,#obj.id,#user.id,#permissionId,#batchDelete,#batchEditValue,#customBatch,#batchShare,#isBrowser}",
            expireTime = 300, cacheModule = "EBUILDER_FORM", depict = "表格流程权限sql缓存")
    public String getWFSql(SimpleEmployee user, Obj obj, String tableName, String permissionId, String batchDelete, boolean batchEditValue, boolean customBatch, boolean batchShare,boolean isBrowser) {
        // Right type is "5" for viewing, "7" for batch delete and "6" for batch edit; batch delete
        // wins when both are set. batchDelete must be non-null because equals is called on it.
        String rightType = "5";
        if (batchDelete.equals("1")) {
            rightType = "7";
        } else if (batchEditValue) {
            rightType = "6";
        }

        // The identity list feeds the workflow operator subquery, so subordinate identities'
        // pending items are included when multi-identity viewing is enabled.
        List<SimpleEmployee> users = getSubAndMainUsersV2(user);
        // Fetched from the right-SQL helper and passed straight into getArchiveWFSql.
        int wfRightFlag = rightSqlUtil.getWfRightFlag(obj.getId(), user, rightType);
        logger.info("getWFSql wfRightFlag:{}", wfRightFlag);
        String archiveWFSql = rightSqlUtil.getArchiveWFSql(tableName, permissionId, batchDelete, batchEditValue, user, obj, wfRightFlag, isBrowser);
        logger.info("getWFSql archiveWFSql:{}", archiveWFSql);
        String wfSql = "";
        // Batch delete, batch edit and custom batch modes use only the archive SQL; if it is
        // empty, the result stays an empty string.
        if (batchDelete.equals("1") || batchEditValue || customBatch) {
            if (!Util.isEmpty(archiveWFSql)) {
                if (isBrowser) {
                    wfSql = archiveWFSql;
                }else{
                    // Outside the browser, the fragment is wrapped as a derived table aliased
                    // ebdf_data so callers can select from it directly.
                    wfSql = "(" + archiveWFSql + ") ebdf_data";
                }
            }
        } else {
            if (isBrowser) {
                // The browser form opens "select distinct temp.* from (" without an outer alias;
                // the closing ") temp " added below completes it. It always excludes flow_status
                // 0.
                wfSql = " select distinct temp.* from (select a.* from  ebdf_data a," + DataSqlUtil.getWfOperateTableSql(users) + " b where a.FLOW_ID  = b.requestid and a.obj_id =" + obj.getId() + " and a.data_status = 1 and a.delete_type = 0 and a.flow_status not in (0) and a.tenant_key ='" + user.getTenantKey() + "' and a.is_flow = 1 ";
            }else{
                wfSql = "(select distinct temp.* from (select a.* from  ebdf_data a," + DataSqlUtil.getWfOperateTableSql(users) + " b where a.FLOW_ID  = b.requestid and a.obj_id =" + obj.getId() + " and a.data_status = 1 and a.delete_type = 0  and a.tenant_key ='" + user.getTenantKey() + "' and a.is_flow = 1 ";
                //共享不需要过滤掉未提交的数据
                if (batchShare) {
                    // With batchShare, only rows whose flow_status is 3 or 4 are kept; otherwise
                    // only status 0 is excluded.
                    wfSql += " and a.flow_status in (3,4) ";
                }else{
                    wfSql += " and a.flow_status not in (0) ";
                }
            }
            // Archive rows are appended with union all, so the operator join and the archive SQL
            // must yield compatible columns.
            if (!Util.isEmpty(archiveWFSql)) {
                wfSql = wfSql + " union all " + archiveWFSql;
            }
            // The closing text must match the opening: the list form adds ") temp ) ebdf_data" to
            // close both parentheses and alias the result.
            if (!isBrowser) {
                wfSql = wfSql + ") temp ) ebdf_data";
            }else{
                wfSql = wfSql + ") temp ";
            }
        }
        return wfSql;
    }





    /**
     * 获取流程数据权限sql
     *
     * @param user
     * @param obj
     * @param tableName
     * @param permissionId
     * @param batchDelete
     * @param batchEditValue
     * @param batchShare
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getWFSql.getKey(#obj.id)",
            index = "{#tableName,#obj.id,#user.id,#permissionId,#batchDelete,#batchEditValue,#batchShare,#isBrowser,#batchReadState,#inWFCondition}",
            expireTime = 300, cacheModule = "EBUILDER_FORM", depict = "表格流程权限sql缓存")
    public String getWFSqlForPhysicalTable(SimpleEmployee user, Obj obj, String tableName, String permissionId, String batchDelete, boolean batchEditValue, boolean batchShare, boolean isBrowser,boolean batchReadState,boolean inWFCondition) {
        // Same right-type choice as getWFSql; there is no customBatch flag here, so only batch
        // delete or batch edit take the archive-only path.
        String rightType = "5";
        if (batchDelete.equals("1")) {
            rightType = "7";
        } else if (batchEditValue) {
            rightType = "6";
        }

        List<SimpleEmployee> users = getSubAndMainUsersV2(user);
        int wfRightFlag = physicalTableRightSqlUtil.getWfRightFlag(obj.getId(), user, rightType);
        logger.info("getWFSql wfRightFlag:{}", wfRightFlag);
        String archiveWFSql = physicalTableRightSqlUtil.getArchiveWFSql(tableName, permissionId, batchDelete, batchEditValue, user, obj, wfRightFlag, isBrowser);
        logger.info("getWFSql archiveWFSql:{}", archiveWFSql);
        String wfSql = "";
        // Archive-only path: the browser gets the raw SQL, inWFCondition gets a distinct-id
        // subquery for use in a condition, and other callers get a derived table aliased
        // form_table_data.
        if (batchDelete.equals("1") || batchEditValue) {
            if (!Util.isEmpty(archiveWFSql)) {
                if (isBrowser) {
                    wfSql = archiveWFSql;
                }else if(inWFCondition){
                    wfSql = " (select distinct temp.id from (" + archiveWFSql + ") temp) ";
                }else{
                    wfSql = "(" + archiveWFSql + ") form_table_data";
                }
            }
        } else {
            // The object's own physical table replaces ebdf_data, so no obj_id filter is added in
            // this method.
            String physicalTableName = obj.getTableName();
            if (isBrowser) {
                // The browser variant selects distinct ids only, joins with an explicit inner
                // join, and always excludes flow_status 0.
                wfSql = " select distinct temp.id from (select a.* from " +physicalTableName+ " a inner join " + DataSqlUtil.getWfOperateTableSql(users) + " b on a.FLOW_ID  = b.requestid where    a.data_status = 1 and a.delete_type=0 and a.flow_status not in (0) and a.tenant_key ='" + user.getTenantKey() + "' and a.is_flow = 1 ";
            }else{
                // inWFCondition selects distinct ids for use inside a condition; otherwise all
                // columns are kept for use as a table.
                if (inWFCondition) {
                    wfSql = "(select distinct temp.id from (select  a.* from " +physicalTableName + " a," + DataSqlUtil.getWfOperateTableSql(users) + " b where a.FLOW_ID  = b.requestid  and a.data_status = 1  and a.tenant_key ='" + user.getTenantKey() + "' and a.is_flow = 1 and  a.delete_type = 0 ";
                }else{
                    wfSql = "(select  temp.* from (select  a.* from  " +physicalTableName + " a," + DataSqlUtil.getWfOperateTableSql(users) + " b where a.FLOW_ID  = b.requestid  and a.data_status = 1  and a.tenant_key ='" + user.getTenantKey() + "' and a.is_flow = 1 and a.delete_type = 0 ";
                }
                //共享不需要过滤掉未提交的数据
                if (batchShare) {
                    wfSql += " and a.flow_status in (3,4) ";
                }else if (batchReadState) {
                    wfSql += " AND a.is_flow = 0 ";
                }else{
                    wfSql += " and a.flow_status not in (0) ";
                }
            }
            if (!Util.isEmpty(archiveWFSql)) {
                wfSql = wfSql + " union all " + archiveWFSql;
            }
            // inWFCondition closes both parentheses without an alias; other list callers get the
            // form_table_data alias that matches the archive-only path.
            if (!isBrowser) {
                if (inWFCondition) {
                    wfSql = wfSql + ") temp ) ";
                }else{
                    wfSql = wfSql + ") temp ) form_table_data";
                }
            }else{
                wfSql = wfSql + ") temp ";
            }
        }
        return wfSql;
    }



    /**
     * @Description : 查看权限时，主身份不需要包含次身份全部数据
     */
    public  List<SimpleEmployee> getSubAndMainUsers(SimpleEmployee user) {
        // Always returns just the given user, for callers where the main identity must not pick up
        // subordinate identities' data.
        List<SimpleEmployee> users = new ArrayList<>();
        users.add(user);
        return users;
    }


    /**
     * Returns the main identity first, followed by subordinate identities when the tenant has
     * multiple identities enabled and this employee's setting lets the main identity see
     * subordinate data.
     */
    public  List<SimpleEmployee> getSubAndMainUsersV2(SimpleEmployee user) {
        List<SimpleEmployee> users = new ArrayList<>();
        users.add(user);
        try {
            //判断是否开启了多身份
            boolean enableMultiIdentity = hrmConfigSetCache.masterSlaveAccount(user.getTenantKey());
            if (enableMultiIdentity) {
                // 主身份可查看次级身份数据时，添加次级身份
                Boolean allDataShowInMainIdentity = hrmCommonBsetService.slaveInMasterData(user.getTenantKey(), user.getEmployeeId());
                if (allDataShowInMainIdentity) {//若是可查看所有数据
                    // Each subordinate account is copied into a new SimpleEmployee; the properties
                    // are copied by matching names, so only fields shared by the two types carry
                    // over.
                    List<HrmEmployee> employees = hrmCommonEmployeeService.getBelongtoEmployeesByEmpId(user.getEmployeeId(), user.getTenantKey());
                    for (HrmEmployee employee : employees) {
                        SimpleEmployee subUser = new SimpleEmployee();
                        BeanUtils.copyProperties(employee, subUser);
                        users.add(subUser);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("获取次级身份信息失败：",e);
        }
        return users;
    }



}

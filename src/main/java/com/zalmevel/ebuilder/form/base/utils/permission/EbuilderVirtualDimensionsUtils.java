/*
 * Resolves a person's relations inside HR virtual organization dimensions for form permission
 * checks: superiors, all superiors, reporting subordinates and related departments. A dimension
 * list arrives as a comma-separated string of virtual ids, which is parsed into Longs and sent
 * with employee ids to the injected HR services. Employee overloads take a tenant key and return
 * id lists; overloads taking a SimpleEmployee also load the current user's own records, so they
 * can decide whether that user has a right. Results come back as ID lists or a map holding
 * "hasRight" and "superDepartmentId". Other helpers turn virtual ids into display names and build
 * share beans.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.cache.HrmCompanyVirtualComInfo;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLink;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkCondition;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkType;
import com.zalmevel.common.hrm.domain.virtual.HrmEmployeeVirtualCondition;
import com.zalmevel.common.hrm.entity.employee.HrmEmployeeVirtual;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.virtual.HrmCommonCompanyVirtualPlusService;
import com.zalmevel.common.hrm.service.virtual.HrmCommonEmployeeVirtualPlusService;
import com.zalmevel.common.hrm.service.virtual.HrmEmpVirtualLinkService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 虚拟组织维度工具类
 */

@Component
public class EbuilderVirtualDimensionsUtils {
    private final static Logger log = LoggerFactory.getLogger(EbuilderVirtualDimensionsUtils.class);
    /**
     * Supplies the per-employee virtual records (superior field, orgid, employeeid) that every
     * relation lookup in this class starts from.
     */
    @Autowired
    private HrmCommonEmployeeVirtualPlusService hrmCommonEmployeeVirtualPlusService;
    /**
     * Queries link rows between employees in a virtual dimension, where pid is read as the upper
     * side and cid as the lower side of a link.
     */
    @Autowired
    private HrmEmpVirtualLinkService hrmEmpVirtualLinkService;
    @Autowired
    private HrmCommonCompanyVirtualPlusService hrmCommonCompanyVirtualPlusService;
    /**
     * Used only for the default dimension (virtual id 1), where manager, all-manager and underling
     * lookups come from the regular employee data instead of virtual links.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    /**
     * One cache serves two lookups by id: virtual company info for dimension names, and department
     * info for the department behind a virtual record's orgid.
     */
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;
    /**
     * Gives child departments for the all-superior department check in the SimpleEmployee overload
     * of processDepartmentRelatedBusiness.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    /**
     * Gives the ordered chain of superior departments, which includes the starting department
     * itself, so callers filter that one out.
     */
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    private EmployeeUtil employeeUtil;


    private static final Logger logger = LoggerFactory.getLogger(EbuilderVirtualDimensionsUtils.class);


    /**
     * 查询人员所属的虚拟组织维度关系的对应关系
     *
     * @param orgVirtualType
     * @param orgId
     * @param tenantKey
     * @param hrmEmpVirtualLinkType
     * @return
     */
    public List<Long> getPersonRelated(String orgVirtualType,
                                       Long orgId,
                                       String tenantKey,
                                       HrmEmpVirtualLinkType hrmEmpVirtualLinkType) {
        // Wraps the single id in a list so the list-based tenant overload of
        // processPersonRelatedBusiness can be reused; the orgId is the person whose relations are
        // wanted.
        List<Long> superiorList;
        List<Long> permissionEmployeeList = new ArrayList<>();
        permissionEmployeeList.add(orgId);
        /**
         * 虚拟组织人员维度（按关系类型获取人员的相关人员）
         */
        superiorList = processPersonRelatedBusiness(orgVirtualType, permissionEmployeeList, tenantKey, hrmEmpVirtualLinkType);
        // An empty or null result is normalised to a fresh empty list, so callers can iterate
        // without a null check.
        if (Util.isEmpty(superiorList)) {
            superiorList = new ArrayList<>();
        }
        return superiorList;
    }

    /**
     * 查询人员所属的虚拟组织维度关系的对应关系
     *
     * @return
     */
    public List<Long> getDepartmentRelated(String orgVirtualType,
                                           Long orgId,
                                           String tenantKey,
                                           boolean isALLSuperDepartment) {
        // Delegates to the tenant overload of processDepartmentRelatedBusiness, which throws
        // AppException on failure, and then makes sure the result is never null.
        List<Long> superDepartmentList;

        /**
         * 虚拟组织部门维度（获取人员的相关部门）
         */
        superDepartmentList = processDepartmentRelatedBusiness(orgVirtualType, orgId, tenantKey, isALLSuperDepartment);
        if (Util.isEmpty(superDepartmentList)) {
            superDepartmentList = new ArrayList<>();
        }
        return superDepartmentList;

    }

    /**
     * 获取虚拟组织维度人员信息(包含直属上级，所有上级，汇报下级员工信息)
     *
     * @param virtualId
     * @param employeeId
     * @param tenantKey
     * @return
     */
    public HrmEmployeeVirtual getVirtualDimensionsEmployeeInfo(Long virtualId, Long employeeId, String tenantKey) {
        // Reads one employee's record in one virtual dimension through the service cache instead
        // of a condition query.
        return hrmCommonEmployeeVirtualPlusService.getByCache(virtualId, employeeId, tenantKey);
    }

    /**
     * 查询人员关系
     *
     * @param condition 条件
     * @param tenantKey
     * @return
     */
    public List<HrmEmpVirtualLink> queryLinkByCondition(HrmEmpVirtualLinkCondition condition, String tenantKey) {
        return hrmEmpVirtualLinkService.queryLinkByCondition(condition, tenantKey);

    }

    /**
     * 获取虚拟组织维度列表
     *
     * @param tenantKey
     * @return
     */
    public List<Map<String, String>> getVirtualInfoList(String tenantKey) {
        return hrmCommonCompanyVirtualPlusService.loadVirtualList(tenantKey);
    }

    /**
     * 获取虚拟组织维度列表（是否包含“本组织”协同默认创建的虚拟组织维度）
     *
     * @param tenantKey 租户
     * @param isVirtual 是否包含默认
     * @return
     */
    public List<Map<String, String>> getVirtualContainsDefaultInfoList(String tenantKey, boolean isVirtual) {
        return hrmCommonCompanyVirtualPlusService.viewVirtualList(tenantKey, isVirtual);
    }

    /**
     * 获取虚拟组织维度(获取缓存)
     *
     * @param virtualId
     * @return
     */
    public Map<String, String> getVirtualInfoByCache(Long virtualId) {
        // Returns a map with keys "content" (name) and "id", the same shape getVirtualTypeName
        // matches against; on any failure it logs and returns whatever was filled, usually an
        // empty map.
        Map<String, String> virtualInfo = new HashMap<>();
        try {
            // If the cache has no entry, the following getName call throws NullPointerException,
            // which the catch turns into an empty result.
            HrmCompanyVirtualComInfo info = comInfoCache.getCacheById(HrmCompanyVirtualComInfo.class, virtualId);
            virtualInfo.put("content", info.getName());
            virtualInfo.put("id", Util.null2String(info.getId()));
        } catch (Exception e) {
            logger.error("EbuilderVirtualDimensionsUtils.getVirtualInfoByCacha exception:{}", e);
        }
        return virtualInfo;
    }

    /**
     * 获取虚拟组织维度的部门信息(获取缓存)
     *
     * @param virtualId
     * @return
     */
    public Map<String, String> getVirtualInfoByCacheOther(Long virtualId) {
        // Same shape as getVirtualInfoByCache, but the id is looked up as a department, so the map
        // carries the department name under "content".
        Map<String, String> virtualInfo = new HashMap<>();
        try {
            HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, virtualId);
            virtualInfo.put("content", orgInfo.getName());
            virtualInfo.put("id", Util.null2String(orgInfo.getId()));
        } catch (Exception e) {
            logger.error("EbuilderVirtualDimensionsUtils.getVirtualInfoByCacheOther exception:{}", e);
        }
        return virtualInfo;
    }


    /**
     * 根据虚拟组织和员工查询员工组织信息
     *
     * @return List<HrmEmployeeVirtual>
     */
    public List<HrmEmployeeVirtual> getVirtualEmployeeByCondition(List<Long> virtualIdList,
                                                                  List<Long> employeeIdList,
                                                                  String tenantKey) {
        // Both id lists go into one condition, so the result holds every record whose dimension is
        // in virtualIdList and whose employee is in employeeIdList, possibly several per employee.
        HrmEmployeeVirtualCondition hrmEmployeeVirtualCondition = new HrmEmployeeVirtualCondition();
        hrmEmployeeVirtualCondition.setTenantKey(tenantKey);
        hrmEmployeeVirtualCondition.setVirtualIdList(virtualIdList);
        hrmEmployeeVirtualCondition.setEmployeeIdList(employeeIdList);
        return hrmCommonEmployeeVirtualPlusService.queryByCondition(hrmEmployeeVirtualCondition);
    }

    /**
     * 是否需要设置虚拟组织的名称
     *
     * @param orgType
     */
    public boolean isNeedSetVirtualName(OrgType orgType) {
        // 创建者相关人时，为虚拟组织维度，记录双方角色的名称所在的id
        return orgType == OrgType.creatorRelated ||
                orgType == OrgType.field_employee || orgType == OrgType.employee ||
                orgType == OrgType.department || orgType == OrgType.field_department || orgType == OrgType.company;
    }

    /**
     * 根据虚拟组织维度Id设置虚拟的名称
     *
     * @param permission
     * @return
     */
    public Permission setVirtualNameByVirtualIds(Permission permission, List<Map<String, String>> virtualInfos) {
        // 虚拟组织对应的ids
        String orgVirtualType = permission.getOrgVirtualType();
        // Passing virtualInfos lets a caller that handles many permissions load the dimension list
        // once; an empty list makes getVirtualTypeName load it from the tenant.
        String orgVirtualName = getVirtualTypeName(orgVirtualType, permission.getTenantKey(), virtualInfos);
        permission.setOrgVirtualName(Util.null2String(orgVirtualName));
        return permission;
    }

    /**
     * 解析协同组织维度（适用：分享来源）
     *
     * @param orgVirtualType
     * @return
     */
    public String getVirtualTypeName(String orgVirtualType, String tenantKey) {
        // An empty list is passed on purpose so the three-argument overload fetches the dimension
        // list for the tenant.
        return getVirtualTypeName(orgVirtualType, tenantKey, new ArrayList<>());
    }

    /**
     * 解析协同组织维度（适用：分享来源）
     *
     * @return
     */
    public String getVirtualTypeName(String orgVirtualType, String tenantKey, List<Map<String, String>> virtualInfos) {
        try {
            // The list is loaded before orgVirtualType is checked, so an empty type still costs
            // one service call when no list was supplied.
            if (Util.isEmpty(virtualInfos)) {
                virtualInfos = getVirtualInfoList(tenantKey);
            }

            // A null or empty type yields "" instead of a name, so callers can store the result
            // directly.
            if (!Util.isNotEmpty(orgVirtualType)) {
                return "";
            }
            // Ids are compared as strings and case-insensitively, so "5" matches an entry whose
            // "id" is "5"; an id with spaces, such as " 5", matches nothing.
            List<String> orgVirtualTypeList = Arrays.asList(orgVirtualType.split(","));
            StringBuilder orgVirtualNameBuilder = new StringBuilder();
            // 虚拟组织的Id
            for (String virtualId : orgVirtualTypeList) {
                for (Map<String, String> virtualInfo : virtualInfos) {
                    String id = Util.null2String(virtualInfo.get("id"));
                    String virtualName = Util.null2String(virtualInfo.get("content"));
                    // Entries with an empty name are skipped, and an id listed twice in
                    // orgVirtualType is appended twice.
                    if (virtualId.equalsIgnoreCase(id) && Util.isNotEmpty(virtualName)) {
                        orgVirtualNameBuilder.append(virtualName);
                        orgVirtualNameBuilder.append("、");
                    }
                }
            }
            // Drops the trailing "、" separator: for type "3,5" with entries 3 "A" and 5 "B" the
            // builder holds "A、B、" and the result is "A、B".
            String orgVirtualName = Util.isNotEmpty(orgVirtualNameBuilder.toString()) ? orgVirtualNameBuilder.toString().substring(0, orgVirtualNameBuilder.toString().length() - 1) : "";
            return orgVirtualName;
        } catch (Exception e) {
            // Any failure, including the list service failing, becomes an AppException, so callers
            // get no partial name.
            logger.error("获取组织维度异常==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            throw new AppException("获取组织维度异常");
        }
    }

    /**
     * 参数：人员维度
     *
     * @param virtualType          前端传入的虚拟组织维度
     * @param userIdList           正常选择在多选框选择的数据
     * @param currentUser          当前用户
     * @param hrmEmpVirtualLinkType 虚拟维度之间的关系（直接上级、汇报下级）
     * @return
     */
    public boolean checkGeneralRightByVitualType(String virtualType, List<Long> userIdList, SimpleEmployee currentUser, HrmEmpVirtualLinkType hrmEmpVirtualLinkType) {
        // Relations are computed for the selected users plus the current user; an empty list,
        // whether from no dimension, no selection or no records, means no right.
        List<Long> personSuperiorList = processPersonRelatedBusiness(virtualType, userIdList, currentUser, hrmEmpVirtualLinkType);
        boolean hasRight = false;
        // For direct_superior the right holds when the current user is among the collected
        // superiors; for direct_subordinates when any returned id is one of the selected users;
        // for all_super when the current user is among the selected users' superiors; for any
        // other link type it stays false.
        if (Util.isNotEmpty(personSuperiorList)) {
            // 人员( 如果包含上级 )
            if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_superior) {
                hasRight = personSuperiorList.stream().anyMatch(personSuperior -> personSuperiorList.contains(currentUser.getEmployeeId()));
            } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_subordinates) {
                // 汇报下级
                hasRight = personSuperiorList.stream().anyMatch(personSuperior -> userIdList.contains(personSuperior));
            } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.all_super) {
                // 所有上级
                hasRight = personSuperiorList.stream().anyMatch(personSuperior -> personSuperior.equals(currentUser.getEmployeeId()));
            }
        }
        return hasRight;
    }

    /**
     * 参数：部门维度
     *
     * @param virtualType          前端传入的虚拟组织维度
     * @param orgId                要比较的人员
     * @param currentUser          当前用户
     * @return
     */
    public boolean checkGeneralRightByVitualTypeForDepartMent(String virtualType, Long orgId, SimpleEmployee currentUser, boolean isALLSuperDepartment) {
        // 重复代码
        List<Long> orgIds = new ArrayList<>();
        // A single person id is wrapped so the list-based SimpleEmployee overload can be reused.
        orgIds.add(orgId);
        Map<String, Object> result = processDepartmentRelatedBusiness(virtualType, orgIds, currentUser, isALLSuperDepartment);
        // An empty map means the early exits in processDepartmentRelatedBusiness fired (no
        // dimension, no ids or no virtual records), so the cast below never runs on a missing key.
        if (Util.isEmpty(result)) {
            return false;
        }
        return (boolean) result.get("hasRight");
    }

    /**
     * 参数：部门维度
     *
     * @param virtualType          前端传入的虚拟组织维度
     * @param orgId                要比较的人员
     * @param currentUser          当前用户
     * @return
     */
    public List<Long> getDepartmentRelated(String virtualType, List<Long> orgId, SimpleEmployee currentUser, boolean isALLSuperDepartment) {
        // An empty dimension string returns at once and skips the query; the empty list means no
        // virtual departments apply.
        if (Util.isEmpty(virtualType)) {
            /**
             * 如果为空，则不显示虚拟维度
             */
            return new ArrayList<>();
        }
        // 重复代码
        Map<String, Object> relatedBusiness = processDepartmentRelatedBusiness(virtualType, orgId, currentUser, isALLSuperDepartment);
        // Checking for an empty map first is needed because the early exits return a map without
        // the "superDepartmentId" key.
        if (Util.isEmpty(relatedBusiness)) {
            return new ArrayList<>();
        }

        // With isALLSuperDepartment true this list holds the current user's child departments;
        // otherwise it holds the current user's virtual departments.
        List<Long> superDepartmentList = (List<Long>) relatedBusiness.get("superDepartmentId");
        if (Util.isEmpty(superDepartmentList)) {
            superDepartmentList = new ArrayList<>();
        }
        return superDepartmentList;
    }

    /**
     * 人员处理上级人员维度与各个人员的关系
     *
     * @param virtualType
     * @param userIdList  下级上级人员的人员Ids
     * @param tenantKey
     * @return
     */
    public List<Long> processPersonRelatedBusiness(String virtualType, List<Long> userIdList, String tenantKey, HrmEmpVirtualLinkType hrmEmpVirtualLinkType) {
        // Everything, including parsing, runs inside the try, so a bad dimension string reaches
        // the caller as AppException instead of NumberFormatException.
        try {
            // 逗号分隔虚拟组织
            if (Util.isEmpty(virtualType)) {
                return new ArrayList<>();
            }
            // A dimension string such as "2,7" becomes [2, 7]; any non-numeric part throws and
            // ends in the catch below.
            List<Long> virtualTypeIdList = Arrays.asList(virtualType.split(",")).stream().map(Long::valueOf).collect(Collectors.toList());

            // Checked after parsing, so a malformed dimension still fails even when no users are
            // given.
            if (Util.isEmpty(userIdList)) {
                return new ArrayList<>();
            }
            // With no virtual records the users are outside every requested dimension, and no
            // relation type can yield ids.
            List<HrmEmployeeVirtual> hrmEmployeeVirtualList = getVirtualEmployeeByCondition(virtualTypeIdList, userIdList, tenantKey);
            if (Util.isEmpty(hrmEmployeeVirtualList)) {
                return new ArrayList<>();
            }
            // 查询出来的结果（可能重复）
            List<Long> orgPersonSuperiorList = new ArrayList<>();
            List<Long> orgPersonAllSuperiorList = new ArrayList<>();
            List<Long> orgPersonSubordinatesList = new ArrayList<>();
            // Only direct_superior reads the records themselves: each record's superior field is
            // collected, duplicates kept, and records without a superior are skipped.
            for (HrmEmployeeVirtual hrmEmployeeVirtual : hrmEmployeeVirtualList) {
                // 代表直接上级
                if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_superior) {
                    Long orgSuperior = hrmEmployeeVirtual.getSuperior();
                    if (Util.isEmpty(orgSuperior)) {
                        continue;
                    }
                    orgPersonSuperiorList.add(orgSuperior);
                }
            }
            // all_super and direct_subordinates ignore the record loop and ask the link service
            // instead; the record query above then acts only as a gate that needs at least one
            // record.
            if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.all_super) {
                /**
                 * type:
                 *  direct_superior：直接上级么，需要查询直接上级;
                 *  all_super: 所有上级
                 */
                List<HrmEmpVirtualLink> hrmEmpVirtualLinkList = getSuperiorSndSubordinate(userIdList, hrmEmpVirtualLinkType, virtualTypeIdList, tenantKey);
                if (Util.isNotEmpty(hrmEmpVirtualLinkList)) {
                    // pid is taken as the superior side of each link, so the list can hold the
                    // same superior once for each selected user.
                    orgPersonAllSuperiorList.addAll(hrmEmpVirtualLinkList.stream().map(HrmEmpVirtualLink::getPid).collect(Collectors.toList()));
                }
                return orgPersonAllSuperiorList;
            } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_subordinates) {
                /**
                 * type:
                 *  direct_subordinates：汇报下级
                 */
                List<HrmEmpVirtualLink> hrmEmpVirtualLinkList = getSuperiorSndSubordinate(userIdList, hrmEmpVirtualLinkType, virtualTypeIdList, tenantKey);
                if (Util.isNotEmpty(hrmEmpVirtualLinkList)) {
                    // cid is taken as the subordinate side of each link returned for the selected
                    // users.
                    orgPersonSubordinatesList.addAll(hrmEmpVirtualLinkList.stream().map(HrmEmpVirtualLink::getCid).collect(Collectors.toList()));
                }
                return orgPersonSubordinatesList;
            } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_superior) {
                return orgPersonSuperiorList;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            // Failures are logged and wrapped, so this overload never returns null and never lets
            // a service exception through as it is.
            logger.error("processPersonRelatedBusiness exception==>{}", e);
            throw new AppException("人员组织维度查询解析异常，请联系管理员处理!");
        }
    }

    /**
     * 人员处理上级人员维度与各个人员的关系（虚拟组织表：hrm_employee_virtual查询）
     *
     * @param virtualType       虚拟组织的Id(logid)
     * @param orgUserIdList     上级人员Id（界面选择数据）
     * @param hrmEmpVirtualLinkType 关系（直接上级或所有上级）
     * @return
     */
    public List<Long> processPersonRelatedBusiness(String virtualType, List<Long> orgUserIdList, SimpleEmployee user, HrmEmpVirtualLinkType hrmEmpVirtualLinkType) {
        // Unlike the tenant overload, nothing here is wrapped in try, so a non-numeric dimension
        // id throws NumberFormatException to the caller.
        String tenantKey = Util.null2String(user.getTenantKey());
        // 逗号分隔虚拟组织
        if (Util.isEmpty(virtualType)) {
            return new ArrayList<>();
        }
        // Parsing happens before the empty-selection check, so "a,b" fails even with no users
        // selected.
        List<Long> virtualTypeIdList = Arrays.asList(virtualType.split(",")).stream().map(Long::valueOf).collect(Collectors.toList());

        if (Util.isEmpty(orgUserIdList)) {
            return new ArrayList<>();
        }
        // The current user is queried together with the selection because the subordinate case
        // below reads the current user's own records.
        List<Long> userIdList = new ArrayList<>();
        /**
         * 关于包含上级和汇报下级当前用户在虚拟组织中的岗位须是一个
         */
        userIdList.add(user.getEmployeeId());
        userIdList.addAll(orgUserIdList);
        // A user with several records in the requested dimensions appears several times in this
        // list.
        List<HrmEmployeeVirtual> hrmEmployeeVirtualList = getVirtualEmployeeByCondition(virtualTypeIdList, userIdList, tenantKey);
        if (Util.isEmpty(hrmEmployeeVirtualList)) {
            return new ArrayList<>();
        }
        // 查询出来的结果（可能重复）
        List<Long> orgPersonSuperiorList = new ArrayList<>();
        List<Long> orgPersonAllSuperiorList = new ArrayList<>();
        List<Long> orgPersonSubordinatesList = new ArrayList<>();

        // Only the two direct types use the records: direct_superior takes superiors from the
        // selected users' records but skips the current user's own, and direct_subordinates takes
        // the superior field from the current user's own records only.
        for (HrmEmployeeVirtual hrmEmployeeVirtual : hrmEmployeeVirtualList) {
            // 代表直接上级
            if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_superior) {
                // 过滤当前用户（如果当前用户包含在数据组织人员中，则为分享者）
                if (!hrmEmployeeVirtual.getEmployeeid().equals(user.getEmployeeId())) {
                    Long orgSuperior = hrmEmployeeVirtual.getSuperior();
                    if (Util.isEmpty(orgSuperior)) {
                        continue;
                    }
                    orgPersonSuperiorList.add(orgSuperior);
                }
            } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_subordinates) {
                if (hrmEmployeeVirtual.getEmployeeid().equals(user.getEmployeeId())) {
                    Long orgSuperior = hrmEmployeeVirtual.getSuperior();
                    if (Util.isEmpty(orgSuperior)) {
                        continue;
                    }
                    orgPersonSubordinatesList.add(orgSuperior);
                }
            }
        }
        // For all_super only the selected ids are sent to the link service, so the current user's
        // own superiors are not included; the id-returning query is used here instead of full link
        // rows.
        if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.all_super) {
            /**
             * type:
             *  direct_superior：直接上级么，需要查询直接上级;
             *  all_super: 所有上级
             */
            List<Long> hrmEmpVirtualLinkList = getSuperiorSndSubordinateIds(orgUserIdList, hrmEmpVirtualLinkType, virtualTypeIdList, tenantKey);
            if (Util.isNotEmpty(hrmEmpVirtualLinkList)) {
                orgPersonAllSuperiorList.addAll(hrmEmpVirtualLinkList);
            }
            return orgPersonAllSuperiorList;
        } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_subordinates) {
            return orgPersonSubordinatesList;
        } else if (hrmEmpVirtualLinkType == HrmEmpVirtualLinkType.direct_superior) {
            return orgPersonSuperiorList;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * 部门处理上级部门维度与各个部门的关系
     *
     * @param virtualType           逗号分割
     * @param orgId                 人员Id
     * @param tenantKey             租户
     * @param isALLSuperDepartment
     * @return
     */
    public List<Long> processDepartmentRelatedBusiness(String virtualType, Long orgId, String tenantKey, boolean isALLSuperDepartment) {
        // Every failure, including parsing and a missing cache entry, is logged and rethrown as
        // AppException.
        try {
            // Both an empty dimension string and a null person id give an empty list without any
            // query.
            if (Util.isEmpty(virtualType) || Util.isEmpty(orgId)) {
                return new ArrayList<>();
            }
            List<String> virtualTypes = Arrays.asList(virtualType.split(","));
            List<Long> virtualTypeList = virtualTypes.stream().map(Long::valueOf).collect(Collectors.toList());
            List<Long> userIdList = new ArrayList<>();
            userIdList.add(orgId);
            // The person is looked up alone, so every record found belongs to orgId.
            List<HrmEmployeeVirtual> hrmEmployeeVirtuals = getVirtualEmployeeByCondition(virtualTypeList, userIdList, tenantKey);
            /**
             * 如果是所有上级，需要获取所有的关系
             *
             */

            // 未匹配都上级的情况，直接返回虚拟组织数据组织
            if (Util.isEmpty(hrmEmployeeVirtuals)) {
                // An empty list means the person has no record in the requested dimensions, so no
                // departments are returned.
                return new ArrayList<>();
            }
            // With isALLSuperDepartment the result is the superior departments of each of the
            // person's virtual departments; otherwise it is those departments themselves.
            if (isALLSuperDepartment) {
                // 部门维度(如果需要所有部门维度权限，则需要根据虚拟组织关系来取值)
                List<Long> parentDepIdList = new ArrayList<>();
                // 登录人存在于虚拟组织中
                for (HrmEmployeeVirtual hrmEmployeeVirtual : hrmEmployeeVirtuals) {
                    // Records whose orgid is a subcompany are skipped, so only real departments
                    // feed the superior chain.
                    HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
                    // 排除部门维度为分部的数据
                    if (orgInfo.getType().equalsIgnoreCase("subcompany")) {
                        continue;
                    }
                    Long currentDepartmentId = orgInfo.getId();
                    if (Objects.isNull(currentDepartmentId)) {
                        continue;
                    }
                    List<Long> parentDepIds = null;
                    // The ordered chain includes the starting department, which is filtered out;
                    // for chain [30, 20, 10] from department 30 this adds [20, 10]. Chains of
                    // several records are added one after another, so duplicates can occur.
                    List<HrmDepartmentComInfo> superDepartments = hrmCommonDepartmentPlusService.findOrderedSuperDepartmentsBydeptId(currentDepartmentId, tenantKey);
                    if (Objects.nonNull(superDepartments)) {
                        // 上级部门（不包含当前部门）
                        parentDepIds = superDepartments.stream().map(sp -> sp.getId()).filter(depId -> !depId.equals(currentDepartmentId)).collect(Collectors.toList());
                    }
                    if (Util.isNotEmpty(parentDepIds)) {
                        parentDepIdList.addAll(parentDepIds);
                    }
                }
                return parentDepIdList;
            }
            // 虚拟组织维度上匹配到相同的数据（某条虚拟维度数据两个人都存在）
            // 上级下级关系
            List<Long> orgVirtualDepartmentIdList = new ArrayList<>();
            // 登录人存在于虚拟组织中
            for (HrmEmployeeVirtual hrmEmployeeVirtual : hrmEmployeeVirtuals) {
                // 虚拟组织部门维度（查询虚拟组织的部门维度）
                HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
                // Records with no cached department or no department id are skipped instead of
                // failing.
                if (Util.isNotEmpty(orgInfo) && Util.isNotEmpty(orgInfo.getId())) {
                    // 登录人（判断相同虚拟组织上用户对应关系是否匹配）
                    if (hrmEmployeeVirtual.getEmployeeid().equals(orgId)) {
                        orgVirtualDepartmentIdList.add(orgInfo.getId());
                    }
                }
            }
            // The list follows record order and may repeat a department when the person has
            // several records pointing to it.
            return orgVirtualDepartmentIdList;
        } catch (Exception e) {
            logger.error("processDepartmentRelatedBusiness exception==>{}", e);
            throw new AppException("人员部门组织维度查询解析异常，请联系管理员处理!");
        }
    }

    /**
     * 部门虚拟组织公式之间的关系
     *
     * @param virtualType          虚拟组织
     * @param orgId                选择的人员
     * @param currentUser          当前用户
     * @param isALLSuperDepartment 是否所有上级
     * @return Map<String, Object>
     */
    public Map<String, Object> processDepartmentRelatedBusiness(String virtualType, List<Long> orgId, SimpleEmployee currentUser, boolean isALLSuperDepartment) {
        // The defaults put here are only returned when records exist; the early exits below return
        // a new empty map, which callers read as "no right".
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("hasRight", false);
        resultMap.put("superDepartmentId", new ArrayList<>());
        // Nothing is queried for an empty dimension string or an empty selection.
        if (Util.isEmpty(virtualType) || Util.isEmpty(orgId)) {
            return new HashMap<>();
        }
        List<String> virtualTypes = Arrays.asList(virtualType.split(","));
        // No try here, so a non-numeric dimension id throws NumberFormatException to the caller.
        List<Long> virtualTypeList = virtualTypes.stream().map(Long::valueOf).collect(Collectors.toList());
        List<Long> userIdList = new ArrayList<>();
        // The current user is added first so their records can be told apart from the selected
        // people's records in the loops below.
        userIdList.add(currentUser.getEmployeeId());
        userIdList.addAll(orgId);
        List<HrmEmployeeVirtual> hrmEmployeeVirtuals = getVirtualEmployeeByCondition(virtualTypeList, userIdList, currentUser.getTenantKey());
        // 登录人存在于虚拟组织中
        if (Util.isEmpty(hrmEmployeeVirtuals)) {
            return new HashMap<>();
        }
        // 参数方便梳理
        boolean hasRight;
        if (isALLSuperDepartment) {
            List<SimpleDepartment> currentChildDeps = new ArrayList<>();
            List<Long> orgChildDeps = new ArrayList<>();
            // Records of the selected people fill orgChildDeps with their own departments; all
            // other records, which belong to the current user, add every child department of the
            // current user's department. If the current user is also in the selection, their
            // records count as selected.
            for (HrmEmployeeVirtual hrmEmployeeVirtual : hrmEmployeeVirtuals) {
                HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
                // 排除部门维度为分部的数据
                if (orgInfo.getType().equalsIgnoreCase("subcompany")) {
                    continue;
                }
                Long currentDepartmentId = orgInfo.getId();
                if (Objects.isNull(currentDepartmentId)) {
                    continue;
                }
                // 参考人员说明：参数（用户当前组织、创建者组织） && 找到创建者组织的所有下级部门
                if (orgId.contains(hrmEmployeeVirtual.getEmployeeid())) {
                    orgChildDeps.add(currentDepartmentId);
                } else {
                    // 下级部门（不包含当前部门）
                    currentChildDeps.addAll(hrmCommonDepartmentService.getChildDepartment(currentUser.getTenantKey(), currentDepartmentId, false));
                }

            }
            // Example: the current user sits in department 10 with children 11 and 12, and a
            // selected person sits in 12, so childDeps is [11, 12], orgChildDeps is [12] and
            // hasRight is true.
            List<Long> childDeps = Util.isEmpty(currentChildDeps) ? new ArrayList<>() : currentChildDeps.stream().map(SimpleDepartment::getId).collect(Collectors.toList());
            // 参数：创建者下级部门、当前用户所属部门
            hasRight = orgChildDeps.stream().anyMatch(orgChildDep -> childDeps.contains(orgChildDep));
            // "superDepartmentId" receives the child department ids here, which
            // getDepartmentRelated returns as its list.
            resultMap.put("hasRight", hasRight);
            resultMap.put("superDepartmentId", childDeps);
        } else {
            // 虚拟组织维度上匹配到相同的数据（某条虚拟维度数据两个人都存在）
            List<Long> virtualDepartmentIdList = new ArrayList<>();  // 用户组织（参数）
            // virtualDepartmentIdList collects the current user's departments and
            // orgVirtualDepartmentIdList the selected people's; the right holds when the two share
            // a department.
            List<Long> orgVirtualDepartmentIdList = new ArrayList<>(); // 创建者组织

            // 登录人存在于虚拟组织中
            for (HrmEmployeeVirtual hrmEmployeeVirtual : hrmEmployeeVirtuals) {
                // 虚拟组织部门维度（查询虚拟组织的部门维度）
                HrmDepartmentComInfo orgInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, hrmEmployeeVirtual.getOrgid());
                // Records without a cached department or id are skipped, so missing cache data
                // narrows the result instead of failing.
                if (Util.isNotEmpty(orgInfo) && Util.isNotEmpty(orgInfo.getId())) {
                    // 条件（人员所在的虚拟组织相同）
                    if (orgId.contains(hrmEmployeeVirtual.getEmployeeid())) {
                        // 被分享人虚拟组织
                        orgVirtualDepartmentIdList.add(orgInfo.getId());
                        // 防止非自身被分享到选择自己（部门）
                        if (orgId.contains(currentUser.getEmployeeId())) {
                            // When the current user is part of the selection, their records land
                            // in the branch above, so selected departments are also copied to the
                            // user side; otherwise that side would stay empty and no right could
                            // match.
                            virtualDepartmentIdList.add(orgInfo.getId());
                        }
                    } else {
                        virtualDepartmentIdList.add(orgInfo.getId());
                    }
                }
            }
            // Example: the current user is in virtual department 20 and a selected person is in 20
            // and 21, so the lists are [20] and [20, 21] and hasRight is true.
            hasRight = virtualDepartmentIdList.stream()
                    .anyMatch(virtualDepartmentId -> orgVirtualDepartmentIdList.contains(virtualDepartmentId));

            // 判断创建者组织和被分享人的组织是否存在交集
            resultMap.put("hasRight", hasRight);
            resultMap.put("superDepartmentId", virtualDepartmentIdList);
        }
        return resultMap;
    }

    /**
     * 查询上级下级(参数分别人员的上下级映射关系)
     *
     * @param userIds               用户Ids
     * @param hrmEmpVirtualLinkType 上下级关系
     * @param tenantKey
     * @return
     */
    public List<HrmEmpVirtualLink> getSuperiorSndSubordinate(List<Long> userIds,
                                                             HrmEmpVirtualLinkType hrmEmpVirtualLinkType,
                                                             List<Long> virtualTypeIds,
                                                             String tenantKey) {
        // The condition starts empty from the builder and then gets the employees, relation type,
        // dimensions and tenant, so every filter is given on each call.
        HrmEmpVirtualLinkCondition condition = HrmEmpVirtualLinkCondition.builder().build();
        condition.setIds(userIds);
        condition.setLinkType(hrmEmpVirtualLinkType);
        condition.setVirtualIds(virtualTypeIds);
        condition.setTenantKey(tenantKey);
        return hrmEmpVirtualLinkService.queryLinkByCondition(condition, tenantKey);
    }

    /**
     * 查询上级下级(参数分别人员的上下级映射关系)
     * <p>
     * 参数分别返回不同的数据
     *
     * @param userIds               用户Ids
     * @param hrmEmpVirtualLinkType 上下级关系
     * @param tenantKey
     * @return
     */
    public List<Long> getSuperiorSndSubordinateIds(List<Long> userIds,
                                                   HrmEmpVirtualLinkType hrmEmpVirtualLinkType,
                                                   List<Long> virtualTypeIds,
                                                   String tenantKey) {
        // Same condition as getSuperiorSndSubordinate, but the service returns ids only, as used
        // in the all_super path and in getVirtualSuperiorSndSubordinate.
        HrmEmpVirtualLinkCondition condition = HrmEmpVirtualLinkCondition.builder().build();
        condition.setIds(userIds);
        condition.setLinkType(hrmEmpVirtualLinkType);
        condition.setVirtualIds(virtualTypeIds);
        condition.setTenantKey(tenantKey);
        return hrmEmpVirtualLinkService.queryIdsByCondition(condition, tenantKey);
    }

    /**
     * @param defaultCondition 虚拟组织为1的时候会启用
     * @param virtualCondition 虚拟组织包含其他虚拟组织会启用
     */
    public boolean virtualChekRight(String virtualType, boolean defaultCondition, boolean virtualCondition) {
        // 表示虚拟组织空或者虚拟组织数据为1，表示默认数据
        boolean isExistVirtualType = Util.isEmpty(virtualType) || virtualType.equalsIgnoreCase("1");
        // 表示多个虚拟组织中包含默认数据(1)
        boolean isExistDefaultVirtualType = false;
        List<String> virtualTypeList = new ArrayList<>();
        // Dimension "1" is the default one: null, "" or "1" gives defaultCondition, "5,7" gives
        // virtualCondition, and "1,5" gives defaultCondition OR virtualCondition. Matching is
        // exact, so " 1" does not count as the default.
        if (!isExistVirtualType) {
            virtualTypeList = Arrays.asList(virtualType.split(","));
            if (virtualTypeList.contains("1")) {
                isExistDefaultVirtualType = true;
            }
        }
        // defaultCondition 虚拟组织为1的时候会启用
        if (isExistVirtualType) {
            return defaultCondition;
        }
        // virtualCondition 虚拟组织包含其他虚拟组织
        if (!isExistDefaultVirtualType) {
            return virtualCondition;
        }
        // virtualCondition || defaultCondition
        return defaultCondition || virtualCondition;
    }

    /**
     * 在分享时存在一个人员对应都虚拟组织多个人员都情况
     *
     * @param orgVitualTypeList
     * @param sourceTypeInt
     * @param sourceId
     * @param targetTypeInt
     * @param targetId
     * @param permissionType
     * @param permissionConfigId
     * @return
     */
    public List<PermissionShareBean> getPermissionShareBeanList(List<Long> orgVitualTypeList, int sourceTypeInt, Long sourceId, int targetTypeInt, String[] targetId, String permissionType, Long permissionConfigId, String tableName, String id, Integer maxShowLevel, Integer minShowLevel, Integer containsSup, Integer containsLow, Integer roleLevel, Integer jobLevel, String jobLevelText, String tenantKey) {
        // Builds one bean for every combination of dimension, target id and permission type: 2
        // dimensions, 3 targets and permission type "1,2" give 12 beans.
        List<PermissionShareBean> permissionShareBeanList = new ArrayList<>();
        for (Long orgVitualTypeId : orgVitualTypeList) {
            // 管理人员targetId
            for (String targetIdString : targetId) {
                // 分享权限
                if (targetTypeInt > 0) {
                    // When targetTypeInt is zero or negative, no beans are made for that target,
                    // so the result can be empty even with targets given.
                    String[] permissionTypeArray = permissionType.split(",");
                    for (String permissionTypeIndex : permissionTypeArray) {
                        // A permission type that can't be parsed falls back to 1, and the bean's
                        // table name is the fixed "ebdf_data".
                        PermissionShareBean permissionShareBean = getPermissionShareBean(sourceTypeInt, sourceId, targetTypeInt, Util.getLongValue(targetIdString), Util.getIntValue(permissionTypeIndex, 1), permissionConfigId, "ebdf_data", id, maxShowLevel, minShowLevel, containsSup, containsLow, roleLevel, jobLevel, jobLevelText, tenantKey, orgVitualTypeId);
                        permissionShareBeanList.add(permissionShareBean);
                    }
                }
            }
        }
        return permissionShareBeanList;
    }

    private PermissionShareBean getPermissionShareBean(int sourceTypeInt, Long sourceId, int targetTypeInt, Long targetId, int shareType, Long permissionConfigId, String tableName, String id, Integer maxShowLevel, Integer minShowLevel, Integer containsSup, Integer containsLow, Integer roleLevel, Integer jobLevel, String jobLevelText, String tenantKey, Long targetOrganizationId) {
        String yunDataTableName = "ebdf_data";
        PermissionShareBean permissionShareBean = new PermissionShareBean();
        // Each bean gets a new generated id, so calling twice with the same input gives distinct
        // beans.
        permissionShareBean.setId(IdGenerator.generate());
        permissionShareBean.setModuleId("0");
        permissionShareBean.setSourceType(sourceTypeInt);
        permissionShareBean.setSourceId(sourceId);
        permissionShareBean.setTargetType(targetTypeInt);
        permissionShareBean.setTenantKey(tenantKey);
        // A null target is stored as 0 so the bean always carries a numeric target id.
        if (targetId == null) {
            targetId = 0l;
        }
        permissionShareBean.setTargetId(targetId);
        permissionShareBean.setPermissionId(id);
        permissionShareBean.setTableName(yunDataTableName);
        permissionShareBean.setPermissionType(shareType);
        permissionShareBean.setPermissionConfigId(permissionConfigId);
        // Null or unparsable levels fall back to 9999 for the maximum and -9999 for the minimum
        // security level.
        permissionShareBean.setTargetMaxSecLevel(com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(StringUtils.toString(maxShowLevel), 9999));
        permissionShareBean.setTargetMinSecLevel(com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(StringUtils.toString(minShowLevel), -9999));
        // The two include flags are true only when the value converts to exactly 1; null and any
        // other number give false.
        permissionShareBean.setTargetSupBordinateInclude(com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(StringUtils.toString(containsSup), 0) == 1);
        permissionShareBean.setTargetSubBordinateInclude(com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(StringUtils.toString(containsLow), 0) == 1);
        permissionShareBean.setTargetRoleLevel(com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(StringUtils.toString(roleLevel), 0));
        permissionShareBean.setTargetStationLevel(com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(StringUtils.toString(jobLevel), 0));
        permissionShareBean.setTargetStationBsId(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(jobLevelText, 0l));
        return permissionShareBean;
    }

    /**
     * 获取虚拟组织（部分特殊维度满足包含上下级）
     *
     * @param orgIdList
     * @param virtualIdList
     * @param permission
     * @param tenantKey
     * @param targetIdString
     * @return
     */
    public List<Long> getVirtualSuperiorSndSubordinate(List<Long> orgIdList, List<Long> virtualIdList, Permission permission, String tenantKey,String targetIdString) {
        // The relation type starts as direct_superior and is changed only for creatorRelated 1, 4
        // or 6, so other values still run the virtual query below with direct_superior.
        HrmEmpVirtualLinkType hrmEmpVirtualLinkType = HrmEmpVirtualLinkType.direct_superior;
        // A null creatorRelated is treated as 0, which matches none of the branches.
        Integer creatorRelated = permission.getCreatorRelated() == null ? 0 : permission.getCreatorRelated();
        // 处理：直接上级(1)、所有上级(4)、汇报下属(6)的权限数据
        List<Long> hrmEmpVirtualLinkList = new ArrayList<>();

        // A non-empty targetIdString replaces the permission's orgId, but only for the
        // default-dimension lookups; the virtual query below uses orgIdList.
        Long orgId = permission.getOrgId();
        if(Util.isNotEmpty(targetIdString)){
            orgId = Util.getLongValue(targetIdString);
        }
        // Within each branch, dimension 1 adds people from the regular employee data: the manager
        // for 1, all managers for 4, underlings for 6.
        if (creatorRelated == 1) {
            // 直接上级
            hrmEmpVirtualLinkType = HrmEmpVirtualLinkType.direct_superior;
            // 默认维度数据
            // TODO 虚拟组织不存在多人，如果是虚实结合维度。需要考虑虚拟维度和默认维度同时对应
            if (virtualIdList.contains(1l)) {
                // 该人对应的直接上级
                Long managerId = hrmCommonEmployeeService.getManager(tenantKey, orgId);
                // A person without a manager adds nothing instead of a null id.
                if (Util.isNotEmpty(managerId)) {
                    hrmEmpVirtualLinkList.add(managerId);
                }
            }


        } else if (creatorRelated == 4) {
            // 所有上级
            hrmEmpVirtualLinkType = HrmEmpVirtualLinkType.all_super;
            if (virtualIdList.contains(1l)) {
                // 查询用户的所有上级
                List<Long> ids = hrmCommonEmployeeService.getAllManager(tenantKey, orgId);
                if (Util.isNotEmpty(ids)) {
                    hrmEmpVirtualLinkList.addAll(ids);
                }
            }
        } else if (creatorRelated == 6) {
            // 直接下级
            hrmEmpVirtualLinkType = HrmEmpVirtualLinkType.direct_subordinates;
            if (virtualIdList.contains(1l)) {
                // 查询用户的下属
                List<Long> underLings = hrmCommonEmployeeService.getUnderling(tenantKey, orgId);
                // A null underling list is turned into an empty one before it is added.
                underLings = Objects.isNull(underLings) ? new ArrayList<>() : underLings;
                hrmEmpVirtualLinkList.addAll(underLings);
            }
        }
        // 获取虚拟组织维度中对应关系的人员
        hrmEmpVirtualLinkList.addAll(getSuperiorSndSubordinateIds(orgIdList, hrmEmpVirtualLinkType, virtualIdList, tenantKey));
        // The virtual link ids are always appended after the default-dimension ids, so the result
        // can hold one person twice when both sources name them.
        if (Util.isEmpty(hrmEmpVirtualLinkList)) {
            return new ArrayList<>();
        }
        return hrmEmpVirtualLinkList;
    }

    /**
     * 1, 4 and 6 are the employee relation codes used in getVirtualSuperiorSndSubordinate; a null
     * argument throws NullPointerException when unboxed.
     */
    public boolean checkPermissionIsEmployee(Integer creatorRelated) {
        return (creatorRelated == 1 || creatorRelated == 4 || creatorRelated == 6);
    }

    /**
     * 3 and 7 mark department relations; like checkPermissionIsEmployee, a null argument throws
     * NullPointerException when unboxed.
     */
    public boolean checkPermissionIsDepartment(Integer creatorRelated) {
        return (creatorRelated == 3 || creatorRelated == 7);
    }

}

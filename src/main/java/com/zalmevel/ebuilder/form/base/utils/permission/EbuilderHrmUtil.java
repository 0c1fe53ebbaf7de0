/*
 * Gathers the current user's HR identity from the authority cache, a mapper and several HR
 * services: roles, main department and its ancestors, sub-company, main position, groups,
 * privileged-administrator record and external status. It packs these into
 * HrmResourceFieldRelation for permission checks. getHrmResourceFieldRelation builds a new
 * relation from scratch. getHrmRangeSelectRelation and getHrmOrgMultiRelation fill only the
 * missing fields of a relation the caller may pass, and stop early for privileged administrators.
 * Nothing is memoized here, so repeated calls repeat the lookups.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.authority.api.entity.EmployeeManager;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.common.authority.mapper.AuthorityEmployeeMapper;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.HrmChannel;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonGroupService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.ebuilder.form.base.entity.permission.HrmResourceFieldRelation;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbuilderHrmUtil {

    @Autowired
    protected AuthorityCacheService authorityCacheService;

    @Autowired
    protected HrmCommonEmployeePlusService hrmCommonEmployeePlusService;

    @Autowired
    protected HrmCommonGroupService hrmCommonGroupService;

    @Autowired
    protected HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private AuthorityEmployeeMapper authorityEmployeeMapper;

    @Autowired
    protected HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    protected HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    @Autowired
    private HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;

    /**
     * 根据用户id获取角色列表
     *
     * @param user
     * @return
     */
    public List<Long> getRoleIds(SimpleEmployee user) {
        // Roles come from the authority cache keyed by tenant key and employee id. An empty role
        // list yields a new mutable empty list, never null.
        UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(user.getTenantKey(), user.getEmployeeId());

        List<AuthRole> roleList = userRoleCache.getRoleList();
        if (Util.isEmpty(roleList)) {
            return new ArrayList<>();
        }

        return roleList.stream().map(AuthRole::getId).collect(Collectors.toList());
    }

    /**
     * 获取当前用户的主岗部门id
     *
     * @param user
     * @return
     */
    public Long getCurrentDepartmentId(SimpleEmployee user) {

        // Fallback order is the department id on the user, then the id of the attached department
        // object, then a lookup by tenant and employee id. For example, a null departmentId with a
        // department of id 7 gives 7 with no service call. The result can still be null if the
        // lookup finds nothing.
        Long currentDepartmentId = user.getDepartmentId();
        if (currentDepartmentId == null && user.getDepartment() != null) {
            currentDepartmentId = user.getDepartment().getId();
        } else if (currentDepartmentId == null) {
            currentDepartmentId = hrmCommonEmployeeService.getDepartment(user.getTenantKey(), user.getEmployeeId());
        }

        return currentDepartmentId;
    }

    /**
     * 获取当前人的主岗分部id：
     *
     * @param user
     * @return
     */
    public Long getCurrentSubCompanyId(SimpleEmployee user) {

        // The lookup passes user.getId() with the tenant key.
        return hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
    }

    /**
     * 获取当前人的岗位 ids
     *
     * @param user
     * @param partTimeInfoList hrm 提供的兼职列表信息
     */
    public List<Long> getCurrentPostIds(SimpleEmployee user, List<QueryExtraBaseInfoResult> partTimeInfoList) {

        // Only the main position is looked up, so the list holds at most one id, and none when the
        // id is empty.
        List<Long> result = new ArrayList<>();
        Long currentUserPositionId = hrmCommonEmployeeService.getPosition(user.getTenantKey(), user.getEmployeeId());
        if (Util.isNotEmpty(currentUserPositionId)) {
            result.add(currentUserPositionId);
        }

        return result;
    }

    /**
     * 当前用户所拥有的hrmGroupIds:
     *
     * @param user
     * @return
     */
    public List<Long> getCurrentHrmGroupIds(SimpleEmployee user) {
        // Group ids are the ids of the channels the service lists for the employee. No channels
        // gives a new empty list.
        List<HrmChannel> hrmChannels = hrmCommonGroupService.getChannelByEmployeeId(user.getEmployeeId(), user.getTenantKey());
        if (Util.isEmpty(hrmChannels)) {
            return new ArrayList<>();
        }
        return hrmChannels.stream().map(IdEntity::getId).collect(Collectors.toList());

    }

    /**
     * 当前用户所拥有的 hrm 组织ids: 所在部门及上级部门ids
     *
     * @param user
     * @return
     */
    public List<Long> getCurrentHrmGrgIds(SimpleEmployee user) {
        // The user's own department comes first, followed by the ancestors the service returns, in
        // its order. For example, department 30 with parents returned as 20 and 10 gives [30, 20,
        // 10]. If no department resolves, the parent lookup is skipped and the list is empty.
        List<Long> result = new ArrayList<>();
        Long departmentId = getCurrentDepartmentId(user);
        if (departmentId != null) {
            List<Long> allSupDepartmentIds = hrmCommonDepartmentService.getAllParent(user.getTenantKey(), departmentId);
            result.add(departmentId);
            if (!CollectionUtils.isEmpty(allSupDepartmentIds)) {
                result.addAll(allSupDepartmentIds);
            }
        }

        return result;
    }

    /**
     * 获取当前用户的特权管理员信息， 若为特权管理员 返回特权管理员id，否则返回空数组。
     *
     * @param user
     * @return
     */
    public List<Long> getCurrentPrivilegedAdministratorIds(SimpleEmployee user) {

        // A manager record for this employee and tenant marks a privileged administrator. The
        // record's id, not the employee id, is returned in an immutable single-element list. No
        // record gives a new empty list.
        EmployeeManager employeeManager = authorityEmployeeMapper.selectByPrimaryKey(user.getEmployeeId(),
                user.getTenantKey());
        if (Util.isEmpty(employeeManager)) {
            return new ArrayList<>();
        }
        return Collections.singletonList(employeeManager.getId());
    }


    /**
     * 当前用户是否为外部用户
     * @param user
     * @return
     */
    public boolean isExternalUser(SimpleEmployee user) {
        return hrmCommonExternalEmployeeService.ifExternalEmpInThisTenant(user.getEmployeeId(), user.getTenantKey());
    }

    /**
     * 当前用户是否为特权管理员
     */
    public boolean isPrivilegedAdministrator(SimpleEmployee user) {
        // Each call queries the mapper again, so getHrmRangeSelectRelation, which also fetches the
        // ids, runs the query twice.
        List<Long> currentPrivilegedAdministratorIds = getCurrentPrivilegedAdministratorIds(user);
        return Util.isNotEmpty(currentPrivilegedAdministratorIds);
    }

    /**
     * 构建 hrm 相关Single系列字段， 用于人力字段 相关权限接口参数。
     * <p>
     * 注意： 此接口构造的是人员、部门、岗位、角色、分部、群组属性，其他的属性需要接口调用方自行处理。
     *
     * @param user
     * @return
     */
    public HrmResourceFieldRelation getHrmResourceFieldRelation(SimpleEmployee user) {
        // Org ids and privileged-administrator ids stay unset here. Department and sub-company are
        // wrapped in immutable single-element lists, so a null id becomes a list holding null, not
        // an empty list.
        HrmResourceFieldRelation hrmResourceFieldRelation = new HrmResourceFieldRelation();
        hrmResourceFieldRelation.setCurrentUserId(user.getEmployeeId());
        hrmResourceFieldRelation.setCurrentDepartmentIds(Collections.singletonList(getCurrentDepartmentId(user)));
        hrmResourceFieldRelation.setCurrentSubCompanyIds(Collections.singletonList(getCurrentSubCompanyId(user)));
        hrmResourceFieldRelation.setCurrentRoleIds(getRoleIds(user));
        hrmResourceFieldRelation.setCurrentPostIds(getCurrentPostIds(user, null));
        hrmResourceFieldRelation.setCurrentHrmGroupIds(getCurrentHrmGroupIds(user));

        return hrmResourceFieldRelation;
    }


    /**
     * Fills a relation for range-select checks while keeping what the caller set. A relation that
     * Util.isEmpty reports as empty is replaced by a new one. For a privileged administrator, only
     * the administrator ids are added. Otherwise the user id is always overwritten, and the other
     * lists are computed only when empty. For example, a caller passing role ids [5] keeps [5] and
     * gets the rest looked up.
     */
    public HrmResourceFieldRelation getHrmRangeSelectRelation(SimpleEmployee user, HrmResourceFieldRelation relation) {

        if (Util.isEmpty(relation)) {
            relation = new HrmResourceFieldRelation();
        }

        // 1 判断当前用户是否为特权管理员，若是特权管理员，则直接返回（仅设置当前用户所拥有的特权管理员id）。
        if (isPrivilegedAdministrator(user)) {
            relation.setCurrentPrivilegedAdministratorIds(getCurrentPrivilegedAdministratorIds(user));
            return relation;
        }

        relation.setCurrentUserId(user.getEmployeeId());

        if (Util.isEmpty(relation.getCurrentDepartmentIds())) {
            relation.setCurrentDepartmentIds(Collections.singletonList(getCurrentDepartmentId(user)));
        }
        if (Util.isEmpty(relation.getCurrentSubCompanyIds())) {
            relation.setCurrentSubCompanyIds(Collections.singletonList(getCurrentSubCompanyId(user)));
        }
        if (Util.isEmpty(relation.getCurrentRoleIds())) {
            relation.setCurrentRoleIds(getRoleIds(user));
        }
        if (Util.isEmpty(relation.getCurrentPostIds())) {
            relation.setCurrentPostIds(getCurrentPostIds(user, null));
        }
        if (Util.isEmpty(relation.getCurrentHrmGroupIds())) {
            relation.setCurrentHrmGroupIds(getCurrentHrmGroupIds(user));
        }
        if (Util.isEmpty(relation.getCurrentOrgIds())) {
            relation.setCurrentOrgIds(getCurrentHrmGrgIds(user));
        }

        return relation;
    }


    /**
     * 获取hrm中通过组织圈确定及选择的属性
     *
     * @param user
     * @return
     */
    public HrmResourceFieldRelation getHrmOrgMultiRelation(SimpleEmployee user, HrmResourceFieldRelation relation) {

        // An empty relation is replaced the same way as in getHrmRangeSelectRelation.
        if (Util.isEmpty(relation)) {
            relation = new HrmResourceFieldRelation();
        }
        // Unlike getHrmRangeSelectRelation, a privileged administrator gets the relation back with
        // nothing added, not even administrator ids.
        if (isPrivilegedAdministrator(user)) {
            return relation;
        }
        // Only the user id, group ids and org ids are handled here. The user id is overwritten,
        // while the other two are filled only when empty.
        relation.setCurrentUserId(user.getEmployeeId());
        if (Util.isEmpty(relation.getCurrentHrmGroupIds())) {
            relation.setCurrentHrmGroupIds(getCurrentHrmGroupIds(user));
        }
        if (Util.isEmpty(relation.getCurrentOrgIds())) {
            relation.setCurrentOrgIds(getCurrentHrmGrgIds(user));
        }

        return relation;
    }
}

/*
 * Wraps HR and authority lookups that resolve an employee's department, position, company,
 * profile, avatar and reporting line within a tenant. Most methods delegate to
 * HrmCommonEmployeeService. getSimpleEmployeeById falls back to the authority employee table when
 * the HR service finds no one, and getDepIdByEmpId tries HrmCommonUtil before the service. The
 * manager and subordinate helpers all build one HrmEmpRelationCondition through
 * getHrmEmpRelationCondition. They differ only in the relation type requested and in whether each
 * returned link's pid or cid is kept.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.google.common.collect.Lists;
import com.zalmevel.authority.api.entity.EmployeeManager;
import com.zalmevel.common.authority.mapper.AuthorityEmployeeMapper;
import com.zalmevel.common.hrm.domain.organization.HrmEmpRelationCondition;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.entity.employee.HrmEmpLink;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.common.hrm.util.HrmStreamsUtil;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.Avatar;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 人员工具类
 */
@Component
public class EmployeeUtil {

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private AuthorityEmployeeMapper authorityEmployeeMapper;

    @Autowired
    private HrmCommonUtil hrmCommonUtil;

    private static final Logger log = LoggerFactory.getLogger(EmployeeUtil.class);

    /**
     * 根据人员id获取部门id
     *
     * @param tenantKey
     * @param employeeId
     * @return
     */
    public Long getDepartmentIdByEmployeeId(String tenantKey, Long employeeId) {
        Long depId = hrmCommonEmployeeService.getDepartment(tenantKey, employeeId);
        return depId;
    }

    /**
     *  根据人员id获取人员信息
     * @param tenantKey
     * @param employeeId
     * @return
     */
    public SimpleEmployee getSimpleEmployeeById(String tenantKey, Long employeeId) {
        // The HR service takes a list, so the single id is wrapped, and only the first result is
        // returned.
        List<Long> employeeIdList = new ArrayList<>();
        employeeIdList.add(employeeId);
        List<SimpleEmployee> list = hrmCommonEmployeeService.getEmployeeByIds(employeeIdList, tenantKey);
        if (Util.isNotEmpty(list)) {
            return list.get(0);
        }
        // When HR returns nothing, the id is looked up in the authority mapper. The object built
        // from that record carries the same value in id and userId plus only the username. Null is
        // returned if neither source knows the id.
        SimpleEmployee simpleEmployee = null;
        log.info("查询分权管理员信息start>>>employeeId={},tenantKey={}", employeeId, tenantKey);
        EmployeeManager employeeManager = authorityEmployeeMapper.selectByPrimaryKey(employeeId, tenantKey);
        if (Util.isNotEmpty(employeeManager)) {
            simpleEmployee = new SimpleEmployee();
            simpleEmployee.setId(employeeId);
            simpleEmployee.setUserId(employeeId);
            simpleEmployee.setUsername(employeeManager.getUsername());
        }
        return simpleEmployee;
    }

    /**
     * 根据人员id获取岗位id
     *
     * @param tenantKey
     * @param employeeId
     * @return
     */
    public Long getPositionIdByEmployeeId(String tenantKey, Long employeeId) {
        Long positionId = hrmCommonEmployeeService.getPosition(tenantKey, employeeId);
        return positionId;
    }

    /**
     * 根据人员id获取公司id
     *
     * @param tenantKey
     * @param employeeId
     * @return
     */
    public Long getCompanyIdByEmployeeId(String tenantKey, Long employeeId) {
        // Returns null instead of throwing when the employee is not found.
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        return employee == null ? null : employee.getSubCompanyId();
    }

    /**
     * 简化返回值，控制关键数据
     *
     * @return
     */
    public SimpleEmployee getCurrentUser(SimpleEmployee se) {
        // Copies only id, user id, username, pinyin, the two IM ids, tenant key and department
        // into a fresh object, so the source's other fields are left out of the result; null input
        // gives null.
        if (se != null) {
            SimpleEmployee simple = new SimpleEmployee();
            simple.setId(se.getId());
            simple.setUserId(se.getUserId());
            simple.setUsername(se.getUsername());
            simple.setPinyin(se.getPinyin());
            simple.setImUid(se.getImUid());
            simple.setImCid(se.getImCid());
            simple.setTenantKey(se.getTenantKey());
            simple.setDepartment(se.getDepartment());
            return simple;
        }
        return null;
    }

    /**
     * 简化返回值，控制关键数据
     *
     * @return
     */
    public SimpleEmployee getCurrentUser() {
        // Reads the logged-in user from UserContext and trims it through the overload above.
        SimpleEmployee se = UserContext.getCurrentUser();
        return getCurrentUser(se);
    }

    /**
     * 返回头像信息
     * @param userId
     * @return
     */
    public String getAvatarUrl(Long userId){
        String url="";
        try{
            // The bean is fetched from the Spring context here rather than from the injected
            // field; if it is absent, the empty string is returned.
            HrmCommonUtil hrmCommonUtil = EbuilderSpringUtils.getBean(HrmCommonUtil.class);
            if(hrmCommonUtil==null){
                return url;
            }
            SimpleEmployee simpleEmployee = hrmCommonUtil.getSimpleEmployee(userId);
            // Any exception, including one from a null employee, is logged and yields the empty
            // string, whereas an employee without an avatar falls through to return null.
            Avatar avatar = simpleEmployee.getAvatar();
            if(avatar!=null){
                url=avatar.getDownloadUrl();
                return url;
            }
        }catch (Exception e){
            log.error("error",e);
            return url;
        }
        return null;
    }
    /**
     * 根据ids, 获取用户头像信息
     *
     * @param tenantKey
     * @return
     */
    public List<Map<String, Object>> getAvatarList(List<Long> ids, String tenantKey) {
        // A null or empty id list short-circuits to an empty list without calling the service.
        if (Util.isEmpty(ids)) {
            return new ArrayList<>();
        }
        List<SimpleEmployee> employees = hrmCommonEmployeeService.getEmployeeByIds(ids, tenantKey);

        List<Map<String, Object>> avatarList = new ArrayList<>();
        for (SimpleEmployee employee : employees) {
            // Each entry has "id" (the employee id as a string) and "name"; "url" is added only
            // when the employee has an avatar.
            Map<String, Object> avatar = new HashMap<>();
            avatar.put("id", Util.null2String(employee.getEmployeeId()));
            avatar.put("name", employee.getName());

            Avatar ava = employee.getAvatar();
            if (ava != null) {
                avatar.put("url", ava.getDownloadUrl());
            }
            avatarList.add(avatar);
        }
        return avatarList;
    }

    public List<Long> getUserManager(Long userId, boolean normalEmp, HrmEmpRelationType hrmEmpRelationType, String tenantKey) {
        // The incoming id is first converted by HrmCommonUtil.convertEmployeeId and becomes the
        // condition's only id.
        Long id = hrmCommonUtil.convertEmployeeId(userId);
        HrmEmpRelationCondition hrmEmpRelationCondition = getHrmEmpRelationCondition(normalEmp, hrmEmpRelationType,
                tenantKey, id);
        // Each returned link is reduced to its pid through HrmStreamsUtil.listToNonAndDictinct;
        // the relation type passed in decides which links the service returns.
        List<Long> list = HrmStreamsUtil.listToNonAndDictinct(hrmCommonEmployeeService.queryEmpRelationIdsByCondition(hrmEmpRelationCondition),
                HrmEmpLink::getPid);
        return list;
    }

    public List<Long> getUserUnderling(Long userId, boolean normalEmp, HrmEmpRelationType hrmEmpRelationType, String tenantKey) {
        Long id = hrmCommonUtil.convertEmployeeId(userId);
        HrmEmpRelationCondition hrmEmpRelationCondition = getHrmEmpRelationCondition(normalEmp, hrmEmpRelationType,
                tenantKey, id);
        // Same query as getUserManager, but each link is reduced to its cid instead of its pid.
        List<Long> list = HrmStreamsUtil.listToNonAndDictinct(hrmCommonEmployeeService.queryEmpRelationIdsByCondition(hrmEmpRelationCondition),
                HrmEmpLink::getCid);
        return list;
    }

    public Long getManager(Long userId, boolean normalEmp, String tenantKey) {
        // Asks for direct_superior relations and returns the first id, or null when the list is
        // empty.
        List<Long> userManager = getUserManager(userId, normalEmp, HrmEmpRelationType.direct_superior, tenantKey);
        if (Util.isEmpty(userManager)) {
            return null;
        }
        return userManager.get(0);
    }


    public List<Long> getAllManager(Long userId, boolean normalEmp, String tenantKey) {
        // Uses the all_superior relation type, returning the whole list rather than one id.
        return getUserManager(userId, normalEmp, HrmEmpRelationType.all_superior, tenantKey);
    }

    public List<Long> getUnderling(Long userId, boolean normalEmp, String tenantKey) {
        // Uses direct_subordinates; getAllUnderling below differs only by asking for
        // all_subordinates.
        return getUserUnderling(userId, normalEmp, HrmEmpRelationType.direct_subordinates, tenantKey);
    }

    public List<Long> getAllUnderling(Long userId, boolean normalEmp, String tenantKey) {
        return getUserUnderling(userId, normalEmp, HrmEmpRelationType.all_subordinates, tenantKey);
    }


    private static HrmEmpRelationCondition getHrmEmpRelationCondition(boolean normalEmp, HrmEmpRelationType hrmEmpRelationType, String tenantKey, Long id) {
        // The condition always holds exactly one id.
        HrmEmpRelationCondition hrmEmpRelationCondition = HrmEmpRelationCondition.builder()
                .ids(Lists.newArrayList(id)).tenantKey(tenantKey)
                .relationType(hrmEmpRelationType).build();
        // normalEmp is set only when true; false leaves the builder's default untouched.
        if (normalEmp) {
            hrmEmpRelationCondition.setNormalEmp(true);
        }
        return hrmEmpRelationCondition;
    }

    /**
     *  根据人员id获取人员所在部门
     * @param empId 人员id
     * @param user 用户信息
     * @return
     */
    public Long getDepIdByEmpId(Long empId, SimpleEmployee user) {

        // HrmCommonUtil is asked first: a missing department gives -1, otherwise the department id
        // is converted with -1 as the fallback. Only when HrmCommonUtil returns null is
        // HrmCommonEmployeeService called with the caller's tenant key, so user must be non-null
        // in that branch.
        SimpleEmployee orgEmployee = hrmCommonUtil.getSimpleEmployee(empId);
        Long depId = orgEmployee != null ?
                        Objects.isNull(orgEmployee.getDepartment()) ? -1L : Util.getLongValue(orgEmployee.getDepartment().getId(),-1L)
                : hrmCommonEmployeeService.getDepartment(user.getTenantKey(), empId);
        return depId;
    }
}

/*
 * Builds display text for organization field values from a DTO that carries department ids,
 * sub-company ids, a form id, a module and an employee. getSubOrDepartmentAllPath loads the form's
 * base setting and stores it on the DTO. It then picks a path mode from the department and
 * sub-company levels, asks the HRM department service for superior organizations, and formats a
 * path list for each option id. getOrganizationFieldContentMap calls it first, because it reads
 * the stored setting afterwards. It then joins each path's names, from root to leaf, with the
 * setting's level separator.
 */
package com.zalmevel.ebuilder.form.data.service.impl.data.organiztiontype;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.form.base.FormUser;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.common.form.dto.setting.FormBaseSettingDto;
import com.zalmevel.common.form.formmanage.basesetting.FormBaseSettingService;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationCodition;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationQueryType;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.util.HrmDepartmentUtil;
import com.zalmevel.ebuilder.form.common.entity.data.OrganizationFieldDisplayType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.OrganizationFieldDto;
import com.zalmevel.ebuilder.form.data.service.data.organiztiontype.OrganizationFieldDisplayService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 组织字段显示值
 */
@Service(value = "OrganizationFieldDisplayService")
public class OrganizationFieldDisplayServiceImpl implements OrganizationFieldDisplayService {
    private static final Logger log = LoggerFactory.getLogger(OrganizationFieldDisplayServiceImpl.class);
    @Autowired
    private FormBaseSettingService formBaseSettingService;
    @Autowired
    private FormDataDetailService formDataDetailService;
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    /**
     * Initial capacity of the throwaway params map passed to the base-setting lookup on each call.
     */
    private final static int INITIALCAPACITY = 16;

    /**
     * 获取组织字段显示值
     * 通过字段设置获取正确的部门、分部数据
     */
    @Override
    public Map<Long, String> getOrganizationFieldContentMap(OrganizationFieldDto dto) {
        // Must run first: besides building the path map, this call sets the DTO's formBaseSetting,
        // which the next lines read.
        Map<Long, List<HrmDepartmentComInfo>> subOrDepartmentAllPathMap = getSubOrDepartmentAllPath(dto);
        // An empty map comes back when neither option list is filled or no level matches a path
        // mode, for example when both levels are null.
        if (Util.isEmpty(subOrDepartmentAllPathMap)) {
            return Collections.emptyMap();
        }
        FormBaseSettingDto formBaseSetting = dto.getFormBaseSetting();
        // Sized to the number of resolved ids, since there is one display string per id.
        Map<Long, String> idToContentMap = new HashMap<>(subOrDepartmentAllPathMap.size());
        subOrDepartmentAllPathMap.forEach((id, hrmDepartmentComInfos) -> {
            // The helper reverses each path list in place, so the lists inside
            // subOrDepartmentAllPathMap are reordered after this loop.
            String content = getSubOrDepartmentNames(hrmDepartmentComInfos, formBaseSetting.getLevelSeparator());
            idToContentMap.put(id, content);
        });
        // The result is stored on the DTO and read back through its getter, so callers holding the
        // DTO see the same map.
        dto.setIdToContentMap(idToContentMap);

        return dto.getIdToContentMap();
    }

    /**
     * 根据id和员工获取全路径信息
     */
    public Map<Long, List<HrmDepartmentComInfo>> getSubOrDepartmentAllPath(OrganizationFieldDto dto) {
        Long formId = dto.getFormId();
        String module = dto.getModule();
        SimpleEmployee employee = dto.getEmployee();
        // The employee supplies both the form user and the tenant key for every HRM query, so it
        // must be non-null.
        FormUser formUser = buildFormUser(employee);
        List<Long> subCompanyOptionIds = dto.getSubCompanyOptionIds();
        List<Long> departmentOptionIds = dto.getDepartmentOptionIds();
        // A new params map is built on every call.
        FormBaseSettingDto formBaseSetting = getFormBaseSetting(formId, module, formUser, new HashMap<>(INITIALCAPACITY));
        dto.setFormBaseSetting(formBaseSetting);

        // Maps each option id to its path list; the blocks below add with putAll, so when an id
        // appears in more than one block, the later block's entry replaces the earlier one.
        Map<Long, List<HrmDepartmentComInfo>> subOrDepartmentAllPathMap = new HashMap<>();
        // 部门信息获取
        if (CollectionUtils.isNotEmpty(departmentOptionIds)
                && Util.isNotEmpty(formBaseSetting.getDepartmentLevel())
                && OrganizationFieldDisplayType.ALL_DEPARTMENT_PATH.getName().equalsIgnoreCase(formBaseSetting.getDepartmentLevel().name())) {

            // Runs when the department level matches the all-department-path type; the request
            // covers all the selected department ids in the current tenant.
            HrmOrgRelationCodition hrmOrgRelationCodition = new HrmOrgRelationCodition();
            hrmOrgRelationCodition.setIds(departmentOptionIds);
            hrmOrgRelationCodition.setTenantKey(employee.getTenantKey());
            hrmOrgRelationCodition.setQueryType(HrmOrgRelationQueryType.org_allSuper_department);
            // The flag is set to true so that disabled organizations are also part of the relation
            // lookup.
            hrmOrgRelationCodition.setConstainDisableOrg(true);

            List<HrmDepartmentComInfo> orgRelationByCondtion = hrmCommonDepartmentService.findOrgRelationByCondtion(
                    hrmOrgRelationCodition
            );

            if (CollectionUtils.isNotEmpty(orgRelationByCondtion)) {
                // Collects the ids of all returned relation records; the set drops duplicates
                // shared by several selected departments.
                HashSet<Long> superDepartments = new HashSet<>();
                HashSet<Long> finalSuperDepartments = superDepartments;
                orgRelationByCondtion.forEach((m) -> {
                    finalSuperDepartments.add(m.getId());
                });
                superDepartments.addAll(finalSuperDepartments);
                // The formatter pairs the superior ids with the selected ids and returns the path
                // lists keyed by id, which are merged into the result.
                subOrDepartmentAllPathMap.putAll(
                        HrmDepartmentUtil.formartDepartmentAllPath(new ArrayList<>(superDepartments), departmentOptionIds)
                );
            }

        } else if (CollectionUtils.isNotEmpty(departmentOptionIds)
                && Util.isNotEmpty(formBaseSetting.getDepartmentLevel())
                && OrganizationFieldDisplayType.ALL_ORGANIZATION_PATH.getName().equalsIgnoreCase(formBaseSetting.getDepartmentLevel().name())) {
            // Same flow as the branch above; only the query type differs, asking for all superior
            // organizations rather than only superior departments.
            HrmOrgRelationCodition hrmOrgRelationCodition = new HrmOrgRelationCodition();
            hrmOrgRelationCodition.setIds(departmentOptionIds);
            hrmOrgRelationCodition.setTenantKey(employee.getTenantKey());
            hrmOrgRelationCodition.setQueryType(HrmOrgRelationQueryType.org_allSuper_org);
            hrmOrgRelationCodition.setConstainDisableOrg(true);

            List<HrmDepartmentComInfo> orgRelationByCondtion = hrmCommonDepartmentService.findOrgRelationByCondtion(
                    hrmOrgRelationCodition
            );

            if (CollectionUtils.isNotEmpty(orgRelationByCondtion)) {
                HashSet<Long> superDepartments = new HashSet<>();
                HashSet<Long> finalSuperDepartments = superDepartments;
                orgRelationByCondtion.forEach((m) -> {
                    finalSuperDepartments.add(m.getId());
                });
                superDepartments.addAll(finalSuperDepartments);
                subOrDepartmentAllPathMap.putAll(
                        HrmDepartmentUtil.formartDepartmentAllPath(new ArrayList<>(superDepartments), departmentOptionIds)
                );
            }
        }

        // 分部信息获取
        if (CollectionUtils.isNotEmpty(subCompanyOptionIds)
                && Util.isNotEmpty(formBaseSetting.getSubCompanyLevel())
                && OrganizationFieldDisplayType.ALL_SUB_COMPANY_PATH.getName().equalsIgnoreCase(formBaseSetting.getSubCompanyLevel().name())) {
            // Sub-company path mode: it reads subCompanyLevel instead of departmentLevel and
            // formats against subCompanyOptionIds; otherwise the steps match the department
            // branch.
            HrmOrgRelationCodition hrmOrgRelationCodition = new HrmOrgRelationCodition();
            hrmOrgRelationCodition.setIds(subCompanyOptionIds);
            hrmOrgRelationCodition.setTenantKey(employee.getTenantKey());
            hrmOrgRelationCodition.setQueryType(HrmOrgRelationQueryType.org_allSuper_subcompany);
            hrmOrgRelationCodition.setConstainDisableOrg(true);

            List<HrmDepartmentComInfo> orgRelationByCondtion = hrmCommonDepartmentService.findOrgRelationByCondtion(
                    hrmOrgRelationCodition
            );

            if (CollectionUtils.isNotEmpty(orgRelationByCondtion)) {
                HashSet<Long> superDepartments = new HashSet<>();
                HashSet<Long> finalSuperDepartments = superDepartments;
                orgRelationByCondtion.forEach((m) -> {
                    finalSuperDepartments.add(m.getId());
                });
                superDepartments.addAll(finalSuperDepartments);
                subOrDepartmentAllPathMap.putAll(
                        HrmDepartmentUtil.formartDepartmentAllPath(new ArrayList<>(superDepartments), subCompanyOptionIds)
                );
            }
        }

        // 当前部门处理
        if (CollectionUtils.isNotEmpty(departmentOptionIds)
                && Util.isNotEmpty(formBaseSetting.getDepartmentLevel())
                && OrganizationFieldDisplayType.CURRENT_DEPARTMENT.getName().equalsIgnoreCase(formBaseSetting.getDepartmentLevel().name())) {

            // Current-department mode passes no superior ids, so each path is built from the
            // selected ids alone and no HRM relation query is made.
            subOrDepartmentAllPathMap.putAll(HrmDepartmentUtil.formartDepartmentAllPath(new ArrayList<>(), departmentOptionIds));
        }

        // 当前分部处理
        if (CollectionUtils.isNotEmpty(subCompanyOptionIds)
                && Util.isNotEmpty(formBaseSetting.getSubCompanyLevel())
                && OrganizationFieldDisplayType.CURRENT_SUB_COMPANY.getName().equalsIgnoreCase(formBaseSetting.getSubCompanyLevel().name())) {

            // Same as current-department mode, but for the selected sub-company ids.
            subOrDepartmentAllPathMap.putAll(HrmDepartmentUtil.formartDepartmentAllPath(new ArrayList<>(), subCompanyOptionIds));
        }
        return subOrDepartmentAllPathMap;
    }

    /**
     * 获取设置
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum)" +
                    ".formBaseSetting.getKey(#formId)",
            index = "{#formId,#formUser?.tenantKey?:'',#module}",
            expireTime = 600,
            cacheModule = "EBUILDER_FORM",
            depict = "获取组织字段显示设置"
    )
    private FormBaseSettingDto getFormBaseSetting(Long formId, String module, FormUser formUser, Map<String, Object> params) {
        // Delegates to the base-setting service; the cache annotation keys the entry by form id,
        // tenant (empty when absent) and module, with a 600 second expiry.
        return formBaseSettingService.getBaseSettingSimple(formId, module, formUser, params);
    }

    /**
     * 按层级拼接分部/部门名称
     */
    private String getSubOrDepartmentNames(List<HrmDepartmentComInfo> hrmDepartmentComInfos, String connector) {
        // Reverses the caller's list in place, then appends each name, with the connector only
        // between neighbours; for [C, B, A] and "/" the result is "A/B/C", and an empty list gives
        // "".
        StringBuilder stringBuilder = new StringBuilder();
        // 数据倒序
        Collections.reverse(hrmDepartmentComInfos);

        for (int i = 0; i < hrmDepartmentComInfos.size(); i++) {
            HrmDepartmentComInfo hrmDepartmentComInfo = hrmDepartmentComInfos.get(i);
            stringBuilder.append(hrmDepartmentComInfo.getName());

            // The separator is skipped after the last element: with size 3 it follows i=0 and i=1
            // but not i=2.
            if ((hrmDepartmentComInfos.size() - 1) > i) {
                stringBuilder.append(connector);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 获取基础服务user
     */
    private FormUser buildFormUser(SimpleEmployee employee) {
        // Copies only id, tenant key and username from the employee; a null employee fails here.
        FormUser formUser = new FormUser();
        formUser.setId(employee.getId());
        formUser.setTenantKey(employee.getTenantKey());
        formUser.setUsername(employee.getUsername());
        return formUser;
    }
}

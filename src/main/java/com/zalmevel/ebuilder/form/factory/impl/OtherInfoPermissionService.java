/*
 * Builds permission cards for an employee: the main account, its sub accounts and the employee's
 * extra organization records, tagged MAIN, SUB or OTHER. The public entry points read extra
 * organization records from the HR service. They pass these through a shared ExtraBaseInfoDto to
 * the PermissionService to get the ids that have rights, then hand those ids to
 * buildExtraPermissions. That method turns each id into a card and sorts the result MAIN, SUB,
 * OTHER. The DTO's user and records are changed along the way, and monitor mode or any exception
 * falls back to a single MAIN card for the caller.
 */
package com.zalmevel.ebuilder.form.factory.impl;

import com.zalmevel.common.hrm.domain.browsercondition.HrmOrgBrowserLevelConfig;
import com.zalmevel.common.hrm.domain.browsercondition.type.HrmOrgBrowserLevelType;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.hrm.util.browsercondition.HrmBrowserUtil;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.factory.OtherCardPermissionService;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("otherInfoPermissionService")
public class OtherInfoPermissionService implements OtherCardPermissionService {

    private static final Logger logger = LoggerFactory.getLogger(OtherInfoPermissionService.class);
    /**
     * Source of the employee's extra organization records, which become OTHER cards.
     */
    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
    /**
     * Decides which ids have rights, reading the user and records held in the DTO.
     */
    @Autowired
    @Qualifier(value = "PermissionServiceImpl")
    private PermissionService permissionService;
    /**
     * Supplies the main account together with its sub accounts.
     */
    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * @useStatement 获取所有的
     */
    @Override
    public List<? extends OtherPermissionInfo> getOtherCardPermissions(
            ExtraBaseInfoDto baseInfo) {
        // Captured before the sub-account loop replaces the DTO's user, so the catch block still
        // builds the card for the original caller.
        SimpleEmployee employee = baseInfo.getUser();
        Long employeeId = employee.getEmployeeId();
        String tenantKey = employee.getTenantKey();
        // 监控逻辑
        if (baseInfo.getMonitor()){
            // Monitor requests skip every remote call and return only the caller's own card.
            return buildDefaultInfo(employee);
        }
        try {
            // 1. 获取基本信息
            logger.info("读取人力资源的入参: employeeId: {} , tenantKey: {}" ,employeeId,tenantKey);
            List<QueryExtraBaseInfoResult> baseInfoResult = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(employeeId,tenantKey);
            logger.info("读取到人力资源兼职岗位信息: {} 条" ,baseInfoResult.size());
            // The first element is treated as the main account: buildExtraPermissions takes index
            // 0 as mainUser and the loop below starts at 1.
            List<SimpleEmployee> allUsers = baseRightUtil.getSubAndMainUsersV2(employee);
            // 2. 如果为空则返回默认消息
            if (CollectionUtils.isEmpty(baseInfoResult) && Util.equals(1,allUsers.size())) {
                // With no extra records and no sub accounts, an empty id list makes
                // buildExtraPermissions return just the main account card, so the permission
                // service is never called.
                return buildExtraPermissions(Collections.emptyList(),baseInfoResult,allUsers);
            }
            // The permission service reads the records from the DTO, so they must be set before
            // this first call, which runs as the main account.
            baseInfo.setExtraInfoResults(baseInfoResult);
            // 3. 获取主账号的
            List<Long> mainAndOtherRightExtras = permissionService.getHasRightExtras(baseInfo);

            // 4. 获取子账号的
            List<Long> allRightExtras = new ArrayList<>(mainAndOtherRightExtras);
            // Each sub account is checked with an empty record list and the DTO's user swapped to
            // it; after the loop the DTO still holds the last sub account. Ids are appended
            // without removing duplicates, e.g. main [5, 900] plus one sub [7] gives [5, 900, 7].
            for (int i = 1; i < allUsers.size(); i++) {
                baseInfo.setExtraInfoResults(new ArrayList<>());
                baseInfo.setUser(allUsers.get(i));
                List<Long> subRightExtras = permissionService.getHasRightExtras(baseInfo);
                allRightExtras.addAll(subRightExtras);
            }

            // 5. 将主账号的和子账号的进行合并 returnResult.
            return buildExtraPermissions(allRightExtras,baseInfoResult,allUsers);

        }catch (Exception e) {
            // 任何暂时不可用都走此逻辑
            logger.error("HrmRemotingService 暂时不可用 原因 : {}",e.getMessage());
            // Any exception from the remote calls, the permission service or card building gives
            // the caller's own MAIN card instead of propagating.
            return buildDefaultInfo(employee);
        }
    }


    /**
     * @useStatement 获取所有卡片中 第一个有权限的
     */
    @Override
    public List<? extends OtherPermissionInfo> getFirstOtherCardPermissions(ExtraBaseInfoDto baseInfo) {
        SimpleEmployee employee = baseInfo.getUser();
        Long employeeId = employee.getEmployeeId();
        String tenantKey = employee.getTenantKey();
        // 监控逻辑
        if (baseInfo.getMonitor()){
            return buildDefaultInfo(employee);
        }
        try {
            // 1. 获取基本信息
            logger.info("读取人力资源的入参: employeeId: {} , tenantKey: {}" ,employeeId,tenantKey);
            List<QueryExtraBaseInfoResult> baseInfoResult = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(employeeId,tenantKey);
            logger.info("读取到人力资源兼职岗位信息: {} 条" ,baseInfoResult.size());
            // 2. 如果为空则返回默认消息
            baseInfo.setExtraInfoResults(baseInfoResult);
            // Only the calling employee is considered here; sub accounts are never looked up, as
            // the single-element user list below shows.
            if (CollectionUtils.isEmpty(baseInfoResult)) {
                return buildExtraPermissions(Collections.emptyList(),baseInfoResult, Collections.singletonList(employee));
            }
            // 3. 获取第一个有权限的人力资源
            Long rightExtra = permissionService.getHasRightFirstExtras(baseInfo);
            // One id is taken, so at most one card results.
            return buildExtraPermissions(Arrays.asList(rightExtra),baseInfoResult, Collections.singletonList(employee));

        }catch (Exception e) {
            // 任何暂时不可用都走此逻辑
            logger.error("HrmRemotingService 暂时不可用 原因 : {}",e.getMessage());
            return buildDefaultInfo(employee);
        }
    }

    /**
     * @useStatement 组成卡片信息并排序
     */
    private List<OtherPermissionInfo> buildExtraPermissions(List<Long> rightExtras,
        List<QueryExtraBaseInfoResult> baseInfoResult, List<SimpleEmployee> allUsers) {
        // Both callers put the main account at index 0.
        SimpleEmployee mainUser = allUsers.get(0);
        if (CollectionUtils.isEmpty(rightExtras)) {
            // No rights gives a single MAIN card with no organization full name.
            return buildDefaultInfo(mainUser);
        }
        // 查询所有用户的详细信息
        List<Long> userIds = allUsers.stream().map(SimpleEmployee::getEmployeeId).collect(Collectors.toList());
        Map<Long, SimpleEmployee> allUserDetailsMap = new HashMap<>();
        Map<Long,String> orgAllFullMap = new HashMap<>();
        // One remote lookup fetches details for all accounts; the map is keyed by each detail's
        // getId, and department full names are resolved in one batch.
        if (allUsers.size() > 0){
            // 远程获取账号详情
            List<SimpleEmployee> allUserDetails = hrmCommonEmployeeService.getEmployeeByIds(userIds,mainUser.getTenantKey());
            allUserDetailsMap = Util.toMap(allUserDetails, SimpleEmployee::getId, user -> user);
            orgAllFullMap = getOrgFullNameMap(allUserDetails);
        }
        List<OtherPermissionInfo> permissionInfos = new ArrayList<>();
        // Ids are resolved in order: the main employee id, then any other account id, else an
        // extra record whose extraInfoId matches. An id matching none produces no card, and a
        // repeated id produces repeated cards.
        for (Long userId : rightExtras) {
            // 拿到当前帐号则不是人力数据，是主账号直接构造
            if (userId.equals(mainUser.getEmployeeId())){
                SimpleEmployee mainUserDetail = allUserDetailsMap.get(userId);
                permissionInfos.addAll(buildDefaultInfo(mainUserDetail, "MAIN",orgAllFullMap));
            }else if (userIds.contains(userId)){
                SimpleEmployee subUser = allUserDetailsMap.get(userId);
                permissionInfos.addAll(buildDefaultInfo(subUser, "SUB",orgAllFullMap));
            }else {
                // 取真正的人力数据
                baseInfoResult.stream().filter(info -> Objects.equals(userId, info.getExtraInfoId()))
                    .findFirst()
                    .ifPresent(res -> {
                        OtherPermissionInfo permissionInfo = new OtherPermissionInfo();
                        // Copies the same-named readable properties of the HR record into the
                        // card.
                        BeanUtils.copyProperties(res,permissionInfo);
                        permissionInfo.setFlag("OTHER");
                        permissionInfos.add(permissionInfo);
                    });
            }
        }
        // 按照 主账号->子账号->人力的顺序
        if (Util.isNotEmpty(permissionInfos)){
            // The sort keeps the order of rightExtras within each flag.
            sortOtherPermissionInfoByFlag(permissionInfos);
        }
        return permissionInfos;
    }

    /**
     * @useStatement 按 主账号 -> 子账号 ->人力 排序
     */
    public static void sortOtherPermissionInfoByFlag(List<OtherPermissionInfo> users) {
        // Ranks MAIN as 1, SUB as 2 and OTHER as 3; any other flag, including null, ranks as MAIN.
        // The difference stays between -2 and 2, so it cannot overflow. List.sort is stable, so
        // [OTHER a, MAIN, SUB, OTHER b] becomes [MAIN, SUB, OTHER a, OTHER b].
        users.sort((u1, u2) -> {
            // 排序按 1,2,3
            int order = 1; // 默认按主账号
            if (Objects.equals(u1.getFlag(),  "MAIN")) {
                order = 1;
            } else if (Objects.equals(u1.getFlag(), "SUB")) {
                order = 2;
            } else if (Objects.equals(u1.getFlag(), "OTHER")) {
                order = 3;
            }
            int order2 = 1; // 默认按主账号
            if (Objects.equals(u2.getFlag(),  "MAIN")) {
                order2 = 1;
            } else if (Objects.equals(u2.getFlag(), "SUB")) {
                order2 = 2;
            } else if (Objects.equals(u2.getFlag(), "OTHER")) {
                order2 = 3;
            }
            return order - order2;
        });
    }

    @Override
    public ExtraBaseInfoDto buildExtraBaseInfo(SimpleEmployee employee,
                                               List<QueryExtraBaseInfoResult> infoResults, Long formId)  {
        // The returned DTO has no monitor flag set.
        return buildExtraParams(employee, infoResults,formId);
    }



    /**
     * 提取有权限的id
     */
    private List<Long> extractRightIds(List<OtherPermissionInfo> extraParams) {
        if (!CollectionUtils.isEmpty(extraParams)) {
            // A card whose extraPermissions is {view: true, edit: false} passes and contributes
            // its positionId; null or empty input gives an empty list.
            return extraParams.stream()
                    .filter(this::hasPermission)
                    .map(OtherPermissionInfo::getPositionId)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * 是否有权限
     */
    private boolean hasPermission(OtherPermissionInfo permission){
        Map<String, Object> permissions = permission.getExtraPermissions();
        if (!CollectionUtils.isEmpty(permissions)){
            // A map whose values are all false or non-Boolean gives false.
            return permissions.entrySet().stream().anyMatch(perm -> perm.getValue().equals(Boolean.TRUE));
        }
        return false;
    }


    private List<OtherPermissionInfo> buildMatchPermission(List<Long> hasRightId,List<QueryExtraBaseInfoResult> baseInfoResult){
        if (!CollectionUtils.isEmpty(baseInfoResult)) {
            // Matches on positionId rather than the extraInfoId used by buildExtraPermissions.
            return baseInfoResult.stream()
                    .filter(position -> hasRightId.contains(position.getPositionId()))
                    .map(info -> {
                        OtherPermissionInfo otherPermissionInfo = new OtherPermissionInfo();
                        BeanUtils.copyProperties(info, otherPermissionInfo);
                        return otherPermissionInfo;
                    })
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }


    /**
     * @useStatement 返回基本的
     */
    private List<QueryExtraBaseInfoResult> getPositionIds(List<QueryExtraBaseInfoResult> baseInfoResult) {
        if (!CollectionUtils.isEmpty(baseInfoResult)) {
            // Returns the same list instance, not a copy; null or empty gives an immutable empty
            // list.
            return baseInfoResult;
        }
        return Collections.emptyList();
    }



    /**
     * @useStatement 模拟数据
     */
    private List<Long> mockData(ExtraBaseInfoDto extraParams) {
        // Two or more results give the larger fixed id, otherwise 0L; either way the list has
        // exactly one element.
        if (extraParams.getExtraInfoResults().size() > 1) {
            return Collections.singletonList(100000000L);
        }
        return Collections.singletonList(0L);
    }



    /**
     * @useStatement 返回主账号信息
     */
    @Override
    public List<OtherPermissionInfo> buildDefaultInfo(SimpleEmployee user){
       // With no flag and no map the card is flagged MAIN and orgFullName stays unset.
       return buildDefaultInfo(user,null,null);
    }

    public List<OtherPermissionInfo>  buildDefaultInfo(SimpleEmployee user,String flag,Map<Long,String> OrgFullNameMap) {
        OtherPermissionInfo permissionInfo = new OtherPermissionInfo();
        // extraInfoId holds the employee id, which buildExtraPermissions compares against main and
        // sub account ids.
        permissionInfo.setExtraInfoId(user.getEmployeeId());
        permissionInfo.setPositionId(user.getPositionId());
        permissionInfo.setPositionName(Objects.isNull(user.getPosition())? null : user.getPosition().getName());
        permissionInfo.setDepartmentId(user.getDepartmentId());
        // subUser is true only when the account type equals 1.
        permissionInfo.setSubUser(Util.equals(user.getAccounttype(),1));
        permissionInfo.setDepartmentName(Objects.isNull(user.getDepartment())? null : user.getDepartment().getName());
        if(Util.isEmpty(flag)){
            permissionInfo.setFlag("MAIN");
        }else{
            permissionInfo.setFlag(flag);
        }

        if(Util.isNotEmpty(user)){
            // The avatar is widened to Object so the instanceof check compiles whatever its
            // declared type; it is set only when it really is HrmAvatarInfos.
            if(Util.isNotEmpty(user.getAvatar()) && (Object) user.getAvatar() instanceof HrmAvatarInfos){
                permissionInfo.setHrmAvatarInfos((HrmAvatarInfos) (Object) user.getAvatar());
            }
            // A department missing from the map gives a null orgFullName.
            if(Util.isNotEmpty(OrgFullNameMap) && Util.isNotEmpty(user.getDepartment()) && Util.isNotEmpty( user.getDepartment().getId())){
                permissionInfo.setOrgFullName(OrgFullNameMap.get(user.getDepartment().getId()));
            }
            permissionInfo.setName(user.getName());
        }
        // Callers add this one-element immutable list into their own list with addAll.
        return Collections.singletonList(permissionInfo);
    }




    /**
     * @useStatement 获取部门全路径名称
     */
    private Map<Long,String> getOrgFullNameMap(List<SimpleEmployee> users){
        // Users without a department or department id are skipped.
        List<Long> departmentIds = users.stream().filter(user -> Util.isNotEmpty(user.getDepartment()) && Util.isNotEmpty( user.getDepartment().getId()))
            .map(SimpleEmployee::getDepartment).map(IdEntity::getId).collect(Collectors.toList());

        if(!Util.isEmpty(departmentIds)){
            HrmOrgBrowserLevelConfig config = new HrmOrgBrowserLevelConfig();
            config.setLevelType(HrmOrgBrowserLevelType.allorganizationPath);
            config.setLevelSeparator("/");
            // The first user's tenant is used for all departments; each name spans the whole
            // organization path, joined by "/".
            Map<Long, String> map = HrmBrowserUtil.buildOrgPathName(departmentIds,users.get(0).getTenantKey(), config);
            if(Util.isNotEmpty(map)){
                return map;
            }
        }
        // Callers always receive a mutable map, even when nothing was resolved.
        return new HashMap<>();
    }




    private ExtraBaseInfoDto buildExtraParams(SimpleEmployee employee,
                                              List<QueryExtraBaseInfoResult> infoResults, Long formId) {
        ExtraBaseInfoDto extraBaseInfoDto = new ExtraBaseInfoDto();
        extraBaseInfoDto.setUser(employee);
        extraBaseInfoDto.setExtraInfoResults(infoResults);
        extraBaseInfoDto.setFormId(formId);
        return extraBaseInfoDto;
    }
}

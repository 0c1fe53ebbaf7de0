/*
 * Decides whether a user holds monitor-list rights on an object or on one data row, and builds the
 * read, update and delete flags plus button ids for a row. Monitor permissions come from
 * PermissionMergeService. Those with empty condition data are tested against the user's creator,
 * organisation and level rules through BaseRightUtil. Those with condition data are tested per row
 * by PermissSpecificService against the "ebdf_data" table. Matched ids from both paths are unioned
 * and mapped back onto the loaded permission list, and parallel work goes through
 * CompletableFutureUtil, calling addSupplyFuture, then doAll, then get.
 */
package com.zalmevel.ebuilder.form.base.cmd.monitorlist;

import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.monitorlist.MonitorRightEntity;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 监控列表权限校验
 */
@Component
public class CheckMonitorRightCmd {

    /**
     * Supplies an object's monitor permission configs, filtered by right type and tenant key.
     */
    @Autowired
    private PermissionMergeService permissionMergeService;

    /**
     * Tests one permission's rules against one employee and expands a user into the user's sub and
     * main accounts.
     */
    @Autowired
    private BaseRightUtil baseRightUtil;

    /**
     * Resolves which permission table applies to an object and runs condition-based checks against
     * data rows.
     */
    @Autowired
    private PermissSpecificService permissSpecificService;

    /**
     * Loads an object by id within the user's tenant.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * 当前操作用户，是否有对象级别的监控权限
     */
    public boolean get(Long objId, String rightType, SimpleEmployee user) {
        // Only condition-free permissions count here, and only the user, not any sub account, is
        // tested. A user covered solely by a conditional permission gets false.
        List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(objId, rightType, user.getTenantKey());
        // 程序生成【条件】数据为空
        monitorPermissions = monitorPermissions.stream()
                .filter(p -> Util.isEmpty(p.getConditionData()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(monitorPermissions)) {
            for (Permission monitorPermission : monitorPermissions) {
                // A null creator-related value is treated as 0 before the rule is built.
                int relation = Objects.isNull(monitorPermission.getCreatorRelated()) ? 0 : monitorPermission.getCreatorRelated();
                SimpleBaseRight simpleBaseRight = new SimpleBaseRight(
                        relation, monitorPermission.getOrgType(), monitorPermission.getOrgId(), user, monitorPermission.getContainExtra(), -1L,
                        monitorPermission.getMaxShowlevel(), monitorPermission.getMinShowlevel(), monitorPermission.getJobLevel(), monitorPermission.getJobLevelText(),
                        monitorPermission.getOrgVirtualType(), monitorPermission.getOrgTypeName()
                );
                // Returns on the first permission whose rules the user satisfies; an empty or
                // unmatched list falls through to false.
                if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 当前操作用户，是否有数据级别的监控权限
     *
     * @param dataId         数据id
     * @param permissionType 权限类型
     * @param objId          objId
     * @param user           当前操作人
     */
    public boolean checkDataMonitorRight(Long dataId, String permissionType, Long objId, SimpleEmployee user) {
        //获取 对象
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // 判断是哪种权限
        String permissionId = permissSpecificService.checkPermissionTable(obj, user);

        // A missing object, a missing data id or an empty permission table id each yields false
        // without running the row check.
        if (obj == null || dataId == null || Util.isEmpty(permissionId)) {
            return false;
        }

        return checkDataMonitorRight(permissionId, dataId, permissionType, obj, user);
    }

    /**
     * 当前操作用户，是否有数据级别的监控权限
     *
     * @param dataId         数据id
     * @param permissionType 权限类型
     * @param objId          objId
     * @param user           当前操作人
     */
    public boolean checkDataMonitorRight(String permissionId, Long dataId, String permissionType, Long objId, SimpleEmployee user) {
        //获取 对象
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Here the caller supplies the permission table id, so only the object and the data id are
        // checked before delegating.
        if (obj == null || dataId == null) {
            return false;
        }
        return checkDataMonitorRight(permissionId, dataId, permissionType, obj, user);
    }

    /**
     * Both overloads above end here, and the table name passed on is always the fixed "ebdf_data".
     */
    public boolean checkDataMonitorRight(String permissionId, Long dataId, String permissionType, Obj obj, SimpleEmployee user) {
        return permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", permissionType, user, obj);
    }

    public MonitorRightEntity getMonitorRightResult(Long dataId, Obj obj, String cardType, SimpleEmployee user) {
        MonitorRightEntity rightEntity = new MonitorRightEntity();

        // A null right type fetches monitor permissions of every type, so one call can fill all
        // three flags.
        List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(obj.getId(), null, user.getTenantKey());
        if (CollectionUtils.isEmpty(monitorPermissions)) {
            // With no permissions, the entity is returned without any setter being called.
            return rightEntity;
        }

        //所有符合条件的权限ids
        List<Long> matchIds = new ArrayList<>(monitorPermissions.size());
        // 生成条件数据为空
        List<Permission> generateMonitorRights = monitorPermissions.stream()
                .filter(p -> Util.isEmpty(p.getConditionData()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(generateMonitorRights)) {
            // Condition-free permissions are matched against the user and each of the user's sub
            // and main accounts.
            List<Long> generateRightIds = checkGenerateMonitorRight(generateMonitorRights, user);
            matchIds.addAll(generateRightIds);
        }

        //生成条件数据非空
        List<Permission> condMonitorRights = monitorPermissions.stream()
                .filter(p -> !Util.isEmpty(p.getConditionData()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(condMonitorRights)) {
            // Conditional permissions get one row check per monitor right type, run as parallel
            // futures. Each check returns the config ids that granted that type on this row.
            String permissionId = permissSpecificService.checkPermissionTable(obj, user);
            List<String> rightTypeList = new ArrayList<>();
            rightTypeList.add(DataPermissionTypeEnum.monitor_read.getValue());
            rightTypeList.add(DataPermissionTypeEnum.monitor_update.getValue());
            rightTypeList.add(DataPermissionTypeEnum.monitor_delete.getValue());
            CompletableFutureUtil<List<Long>> completableFutureUtil = new CompletableFutureUtil<>("getMonitorRightResult");
            rightTypeList.forEach(rightType -> {
            	completableFutureUtil.addSupplyFuture(()->{
                    List<PermissionShareBean> permissionShareBeanList = permissSpecificService.hasPermissionList(permissionId, dataId, "ebdf_data", rightType, user, obj);
                    return permissionShareBeanList.stream().map(PermissionShareBean::getPermissionConfigId).collect(Collectors.toList());
                });
            });
            // doAll is called before get, the same order used in checkGenerateMonitorRight. The
            // result holds one id list per right type, and empty lists are skipped.
            completableFutureUtil.doAll();
            List<List<Long>> lists = completableFutureUtil.get();
            lists.forEach(ids ->{
                if (!CollectionUtils.isEmpty(ids)) {
                	matchIds.addAll(ids);
                }
            });
        }

        // matchIds may repeat an id, but filtering the original list keeps each permission at most
        // once and in its loaded order.
        List<Permission> matchPermissions = monitorPermissions.stream()
                .filter(p -> matchIds.contains(p.getId()))
                .collect(Collectors.toList());

        // A permission's rightType is a comma-separated list, and a null value is treated as
        // empty. For example, "10,11" (monitor_read, monitor_update) sets both dataRead and dataUpdate when
        // that permission matched.
        boolean dataRead = matchPermissions.stream()
                .anyMatch(p -> Arrays.stream(Util.null2String(p.getRightType()).split(",")).collect(Collectors.toList()).contains(DataPermissionTypeEnum.monitor_read.getValue()));
        boolean dataUpdate = matchPermissions.stream()
                .anyMatch(p -> Arrays.stream(Util.null2String(p.getRightType()).split(",")).collect(Collectors.toList()).contains(DataPermissionTypeEnum.monitor_update.getValue()));
        boolean dataDelete = matchPermissions.stream()
                .anyMatch(p -> Arrays.stream(Util.null2String(p.getRightType()).split(",")).collect(Collectors.toList()).contains(DataPermissionTypeEnum.monitor_delete.getValue()));

        //cardType为2时剔除无修改权限的拓展按钮
        if (Util.equals("2", cardType)) {
            // This runs after the three flags are computed, so the flags still reflect every match
            // and only the button ids shrink. For example, a permission whose rightType holds only
            // monitor_read adds no buttons when cardType is "2".
            matchPermissions = matchPermissions.stream()
                    .filter(p -> Arrays.stream(Util.null2String(p.getRightType()).split(",")).collect(Collectors.toList()).contains(DataPermissionTypeEnum.monitor_update.getValue()))
                    .collect(Collectors.toList());
        }

        List<Long> buttonIds = new ArrayList<>();
        for (Permission matchPermission : matchPermissions) {
            // associatedButton is a comma-separated id list, and null or empty values contribute
            // nothing. For example, "5,7" on one permission and "7,9" on another collect as
            // [5,7,7,9].
            String associatedButton = Util.null2String(matchPermission.getAssociatedButton());
            if (Util.isEmpty(associatedButton)) {
                continue;
            }
            buttonIds.addAll(Arrays.stream(associatedButton.split(","))
                    .map(Util::getLongValue)
                    .collect(Collectors.toList()));
        }

        rightEntity.setDataRead(dataRead);
        rightEntity.setDataUpdate(dataUpdate);
        rightEntity.setDataDelete(dataDelete);
        // distinct keeps the first-seen order, so the example above becomes [5,7,9].
        rightEntity.setButtonIds(buttonIds.stream().distinct().collect(Collectors.toList()));

        return rightEntity;
    }

    /**
     * 获取监控列表权限列表（各种权限（条件、非条件））
     */
    public List<Permission> getMatchRightList(Long dataId, Obj obj, String monitorRightType, SimpleEmployee user) {
        // Unlike getMonitorRightResult, one right type is used both to fetch the permissions and
        // to check conditions on the row. The conditional check therefore runs once, without
        // futures.
        List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(obj.getId(), monitorRightType, user.getTenantKey());
        if (CollectionUtils.isEmpty(monitorPermissions)) {
            return Collections.emptyList();
        }

        //所有符合条件的权限ids
        List<Long> matchIds = new ArrayList<>(monitorPermissions.size());
        // 生成条件数据为空
        List<Permission> generateMonitorRights = monitorPermissions.stream()
                .filter(p -> Util.isEmpty(p.getConditionData()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(generateMonitorRights)) {
            List<Long> generateRightIds = checkGenerateMonitorRight(generateMonitorRights, user);
            matchIds.addAll(generateRightIds);
        }

        //生成条件数据非空
        List<Permission> condMonitorRights = monitorPermissions.stream()
                .filter(p -> !Util.isEmpty(p.getConditionData()))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(condMonitorRights)) {
            String permissionId = permissSpecificService.checkPermissionTable(obj, user);
            // The permission table is resolved only when at least one conditional permission
            // exists, which avoids the lookup otherwise.
            List<PermissionShareBean> permissionShareBeanList = permissSpecificService.hasPermissionList(permissionId, dataId, "ebdf_data", monitorRightType, user, obj);
            if (!CollectionUtils.isEmpty(permissionShareBeanList)) {
                matchIds.addAll(permissionShareBeanList.stream().map(PermissionShareBean::getPermissionConfigId).collect(Collectors.toList()));
            }
        }

        // With no matched id, the empty list is returned without scanning the permissions.
        if (CollectionUtils.isEmpty(matchIds)) {
            return Collections.emptyList();
        }
        // Returned permissions keep the order from the merge service, each at most once.
        return monitorPermissions.stream()
                .filter(p -> matchIds.contains(p.getId()))
                .collect(Collectors.toList());
    }

    /**
     * 程序生成监控权限校验
     *
     * @param generateMonitorRights 程序生成监控权限列表
     * @param user                  操作用户
     */
    private List<Long> checkGenerateMonitorRight(List<Permission> generateMonitorRights, SimpleEmployee user) {
        // Adds one future for each account in the sub-and-main list, and each future tests every
        // condition-free permission against that account. A permission counts as matched if any
        // one account satisfies it.
        List<SimpleEmployee> subUsers = baseRightUtil.getSubAndMainUsers(user);
        CompletableFutureUtil<List<Long>> completableFutureUtil = new CompletableFutureUtil<>("checkGenerateMonitorRight");
        for (SimpleEmployee subUser : subUsers) {
            completableFutureUtil.addSupplyFuture(() -> generateMonitorRights.stream()
                    .filter(monitorPermission -> {
                        // The same null-to-0 rule for the creator-related value as in get.
                        int relation = Objects.isNull(monitorPermission.getCreatorRelated()) ? 0 : monitorPermission.getCreatorRelated();
                        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(
                                relation, monitorPermission.getOrgType(), monitorPermission.getOrgId(), subUser, monitorPermission.getContainExtra(), -1L,
                                monitorPermission.getMaxShowlevel(), monitorPermission.getMinShowlevel(), monitorPermission.getJobLevel(), monitorPermission.getJobLevelText(),
                                monitorPermission.getOrgVirtualType(), monitorPermission.getOrgTypeName()
                        );
                        return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
                    })
                    .map(Permission::getId)
                    .collect(Collectors.toList()));
        }
        
        // The futures are started and then collected. Each inner list holds the ids matched for
        // one account, and null or empty lists are ignored.
        completableFutureUtil.doAll();
        List<List<Long>> lists = completableFutureUtil.get();
        List<Long> resultIds = new ArrayList<>();
        lists.forEach(ids -> {
            if (!CollectionUtils.isEmpty(ids)) {
            	resultIds.addAll(ids);
            }
        });
        // The same permission can match several accounts, so ids are deduplicated. For example,
        // permission 3 matched by both the main and a sub account appears once.
        return resultIds.stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Maps a data right type, live or archived, to its monitor counterpart: read to monitor_read,
     * update to monitor_update, delete to monitor_delete. Any other value falls back to
     * monitor_read.
     */
    public static String tranMonitorRightType(String rightType){
        if(Util.equals(DataPermissionTypeEnum.data_read.getValue(), rightType) || Util.equals(DataPermissionTypeEnum.data_archived_read.getValue(), rightType)){
            return DataPermissionTypeEnum.monitor_read.getValue();
        }else if(Util.equals(DataPermissionTypeEnum.data_update.getValue(), rightType) || Util.equals(DataPermissionTypeEnum.data_archived_update.getValue(), rightType)){
            return DataPermissionTypeEnum.monitor_update.getValue(); //修改权限
        }else if(Util.equals(DataPermissionTypeEnum.data_delete.getValue(), rightType) || Util.equals(DataPermissionTypeEnum.data_archived_delete.getValue(), rightType)){
            return DataPermissionTypeEnum.monitor_delete.getValue(); // 删除权限
        }
        return DataPermissionTypeEnum.monitor_read.getValue();
    }



}

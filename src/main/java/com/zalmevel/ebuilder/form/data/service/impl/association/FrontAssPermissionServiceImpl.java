/*
 * Stores, loads and evaluates the front-end permission rows attached to one object id, always
 * scoped to the caller's tenant. savePermission replaces the whole set for an object in one
 * transaction: rows that carry an id are updated, rows without one are inserted, and every other
 * live row of the object is soft-deleted. Reads go through getAssPermissionList, which turns
 * persistence objects into AssociationPermission. getPermissionList then has their condition data
 * converted and maps them back to request objects, while checkRight hands the list to
 * DataAssociationService with placeholder request parameters set around the check.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.FrontAssPermissionRequest;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.core.dao.association.po.FrontAssPermissionPO;
import com.zalmevel.ebuilder.form.core.service.association.FrontAssPermissionBaseService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.FrontAssPermissionService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 前台授权权限的接口实现
 */
@Service
public class FrontAssPermissionServiceImpl implements FrontAssPermissionService {

    private static final Logger log = LoggerFactory.getLogger(FrontAssPermissionServiceImpl.class);

    @Autowired
    private DataAssociationService dataAssociationService;

    @Autowired
    private FrontAssPermissionBaseService frontAssPermissionBaseService;

    /**
     * The qualifier pins injection to the bean registered under this name, so this implementation
     * is used even if other AssociationPermissionService beans exist.
     */
    @Autowired
    @Qualifier("AssociationPermissionServiceImpl")
    private AssociationPermissionService associationPermissionService;

    /**
     * Any exception, checked or not, rolls back the inserts, id updates and soft deletes together,
     * so a failure midway does not leave a half-applied permission set.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<AssociationPermissionRequest> savePermission(FrontAssPermissionRequest permissionRequest, SimpleEmployee user) {
        List<AssociationPermissionRequest> permissionRequestList = permissionRequest.getPermissions();
        Long objId = permissionRequest.getObjId();
        // Sized to the request list, with a null list giving capacity zero so the constructor does
        // not throw before the empty case below is handled.
        List<FrontAssPermissionPO> frontAssPermissionList = new ArrayList<>(permissionRequestList == null ? 0 : permissionRequestList.size());

        // 将未删除的数据标记为删除(deleteType 0 -> 3)
        UpdateWrapper<FrontAssPermissionPO> updateWrapper = new UpdateWrapper<>();
        // Built once and used twice: applied as it stands it soft-deletes every live row of the
        // object, and further down a notIn on the kept ids narrows it to the rows dropped from the
        // request.
        updateWrapper.lambda().
                set(BaseEntity::getDeleteType, 3).
                set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp()).
                eq(BaseEntity::getDeleteType, 0).
                eq(BaseEntity::getTenantKey, user.getTenantKey()).
                eq(FrontAssPermissionPO::getObjId, objId);

        // 如果传的是空则代表删除所有权限
        if (CollectionUtils.isEmpty(permissionRequestList)) {
            // A null or empty permission list means remove everything, so only the broad soft
            // delete runs and nothing is converted or inserted.
            frontAssPermissionBaseService.update(updateWrapper);
            return Collections.emptyList();
        }
        // 入参授权权限对象转前台授权权限对象
        permissionRequestList.forEach((associationPermissionRequest) -> {
            AssociationPermission associationPermission = new AssociationPermission();
            dataAssociationService.reqPermission2Permission(associationPermissionRequest, associationPermission);
            // A missing condition is stored as an empty string rather than null; otherwise the
            // condition's root data passes through Util.null2String.
            String conditionData = associationPermissionRequest.getCondition() == null ? "" : Util.null2String(associationPermissionRequest.getCondition().getRootdata());
            associationPermission.setConditionData(conditionData);
            FrontAssPermissionPO frontAssPermissionPO = EBBaseEntity.convert(associationPermission, FrontAssPermissionPO.class);
            // The object id from the outer request overrides whatever the conversion copied, so
            // every saved row belongs to the object being edited.
            frontAssPermissionPO.setObjId(objId);
            frontAssPermissionList.add(frontAssPermissionPO);
        });
        // 将修改或者新增的分离
        List<FrontAssPermissionPO> addPermissionList = new ArrayList<>();
        for (FrontAssPermissionPO assPermissionPO : frontAssPermissionList) {
            Long id = assPermissionPO.getId();
            // Example: ids null, 0 or -5 count as new rows and are inserted; id 42 is updated in
            // place.
            if (id == null || id <= 0) {
                // New rows get their base attributes from the current user before the batch
                // insert.
                BaseEntityUtil.initBaseAttr(assPermissionPO, user);
                addPermissionList.add(assPermissionPO);
            } else {
                assPermissionPO.setUpdateTime(DateUtils.getCurrentTimestamp());
                assPermissionPO.setTenantKey(user.getTenantKey());
                UpdateWrapper<FrontAssPermissionPO> idUpdateWrapper = new UpdateWrapper<>();
                // Matching on id, tenant and object id together means an id belonging to another
                // object or tenant updates nothing.
                idUpdateWrapper.lambda().
                        eq(BaseEntity::getId, id).
                        eq(BaseEntity::getTenantKey, user.getTenantKey()).
                        eq(FrontAssPermissionPO::getObjId, objId);
                frontAssPermissionBaseService.update(assPermissionPO, idUpdateWrapper);
            }
        }
        // 将新增的数据保存
        if (!CollectionUtils.isEmpty(addPermissionList)) {
            // The batch insert runs only when there is at least one new row.
            frontAssPermissionBaseService.saveBatch(addPermissionList);
        }
        // 将不是保存的数据删除
        List<Long> permissionIds = frontAssPermissionList.stream().map(FrontAssPermissionPO::getId).collect(Collectors.toList());
        // Appending notIn to the earlier wrapper keeps its deleteType, tenant and object filters,
        // so only live rows of this object outside the submitted ids are soft-deleted.
        updateWrapper.lambda().notIn(BaseEntity::getId, permissionIds);
        frontAssPermissionBaseService.update(updateWrapper);

        List<AssociationPermission> associationPermissionList = new ArrayList<>(frontAssPermissionList.size());
        frontAssPermissionList.forEach((permission)->{
            AssociationPermission associationPermission = EBBaseEntity.convert(permission, AssociationPermission.class);
            associationPermissionList.add(associationPermission);
        });
        // 处理权限的条件进行转换
        associationPermissionService.handleAssPermission(null, user, associationPermissionList);

        // The result is built from the objects just saved rather than re-read from the table.
        List<AssociationPermissionRequest> associationPermissionRequests = dataAssociationService.permission2ReqPermission(associationPermissionList, user);
        return associationPermissionRequests;
    }

    @Override
    public List<AssociationPermissionRequest> getPermissionList(Long objId, SimpleEmployee user) {
        // Rows come from the same tenant- and object-filtered query that checkRight uses.
        List<AssociationPermission> associationPermissionList = getAssPermissionList(objId, user);
        // 将权限的条件参数转换为显示的值
        associationPermissionService.handleAssPermission(null, user, associationPermissionList);
        List<AssociationPermissionRequest> associationPermissionRequests = dataAssociationService.permission2ReqPermission(associationPermissionList, user);

        return associationPermissionRequests;
    }

    @Override
    public boolean ckeckRight(Long objId, SimpleEmployee user) {
        // Delegates with a null data id, so only the object id, user and stored permissions take
        // part in the check.
        return checkRight(objId, null, user);
    }

    @Override
    public boolean checkRight(Long objId, Long dataId, SimpleEmployee user) {
        List<AssociationPermission> associationPermissionList = getAssPermissionList(objId, user);
        // An object with no permission rows is denied outright, without calling the association
        // service.
        if (CollectionUtils.isEmpty(associationPermissionList)) {
            return false;
        }
        // The placeholder map is set before the check and cleared in the finally block on every
        // path, so it is in place only while checkDataAssPermision runs.
        Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
        try {
            // 设置占位参数
            RequestParamsHolder.setRequestParams(paramWrapperMap);
            boolean checkRight = dataAssociationService.checkDataAssPermision(objId, user, dataId, associationPermissionList);
            return checkRight;
        } catch (Exception e) {
            // A failing check is logged and reported as denied instead of propagating the
            // exception to the caller.
            log.error("checkDataAssPermision error:", e);
            return false;
        } finally {
            // 清除占位参数
            RequestParamsHolder.clearRequestParams();
        }

    }

    private List<AssociationPermission> getAssPermissionList(Long objId, SimpleEmployee user) {
        QueryWrapper<FrontAssPermissionPO> queryWrapper = new QueryWrapper<>();
        // Base query conditions for the user are applied first, then the object id filter is
        // added.
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda().eq(FrontAssPermissionPO::getObjId, objId);
        List<FrontAssPermissionPO> permissionList = frontAssPermissionBaseService.list(queryWrapper);
        if (CollectionUtils.isEmpty(permissionList)) {
            // An empty result yields an empty list, which checkRight treats as no access.
            return Collections.emptyList();
        }
        List<AssociationPermission> associationPermissionList = new ArrayList<>(permissionList.size());
        permissionList.forEach((permission) -> {
            AssociationPermission associationPermission = EBBaseEntity.convert(permission, AssociationPermission.class);
            associationPermissionList.add(associationPermission);
        });
        return associationPermissionList;
    }
}

/*
 * Moves, removes or duplicates the list-permission rows that grant one organisation entity access
 * to form views (lists). getFormViewPermissionByOrg finds which views of the given objects hold a
 * permission row for that entity. formViewPermissionTransfer walks a caller-supplied list of views
 * and picks one action from request.getOperateType(). Transfer and copy select the source rows
 * through getListIdToPermission, while delete marks them with a single update and reads nothing
 * first. Each view gets its own log detail, closed with status 1 on success or with status 2 and a
 * stack trace on failure.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPermissionPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListPermissionBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class FormViewPermissionTransferCmd {

    private static final Logger log = LoggerFactory.getLogger(FormViewPermissionTransferCmd.class);

    @Autowired
    private ListBaseService                 listBaseService;
    @Autowired
    private ListPermissionBaseService       listPermissionBaseService;
    @Autowired
    private PermissionTransferLogService    permissionTransferLogService;

    /**
     * Returns the views of the given objects that have a permission row for orgId. The org type is
     * mapped first, and a type without an entry returns an empty list before any query. The views
     * of objIds are then read through getListByObjIds with 0 as the second argument. Only the
     * views whose id the permission service reports for that org are kept, in the order of the
     * first read.
     */
    public List<ListPO> getFormViewPermissionByOrg(List<Long> objIds, TransferOrgType objectType, Long orgId, SimpleEmployee user) {
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        if (orgType == null) {
            return Collections.emptyList();
        }
        List<ListPO> listByObjIds = listBaseService.getListByObjIds(objIds, 0, user);
        if (CollectionUtils.isEmpty(listByObjIds)){
            return Collections.emptyList();
        }
        List<Long> listIds = listByObjIds.stream().map(ListPO::getId).collect(Collectors.toList());
        List<Long> distinctListIdFilterByOrg = listPermissionBaseService.getDistinctListIdFilterByOrg(listIds, orgType, orgId, user);
        return listByObjIds.stream().filter(listPO -> distinctListIdFilterByOrg.contains(listPO.getId())).collect(Collectors.toList());
    }

    /**
     * For each view in formViewList, creates a log detail under logId, runs transfer, delete or
     * copy against the request's transfer object, and records the outcome. Exceptions are caught
     * per view: a failing view is logged with status 2 and its stack trace, and the remaining
     * views are still processed. A null or empty list returns without writing any log.
     */
    public void formViewPermissionTransfer(PermissionTransferRequest request,
                                           String operateKey,
                                           Long logId,
                                           Obj obj,
                                           List<PermissionTransferVO.PermissionTransferBeanVO> formViewList,
                                           SimpleEmployee user) {
        if (CollectionUtils.isEmpty(formViewList)) {
            return;
        }
        Long objId = obj.getId();
        TransferOperateType operateType = request.getOperateType();
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        // 执行操作
        for (PermissionTransferVO.PermissionTransferBeanVO formView : formViewList) {
            // The detail is created before the action so that the catch branch can also update it
            // by id.
            RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId, TransferObjectType.formView, formView.getId(), formView.getName(),
                    objId, null, 3, null, "data_read", user);
            try {
                // Any other operate type runs no action but is still marked with status 1 below.
                if (operateType == TransferOperateType.transfer) {
                    formViewPermissionTrans(transferObject, formView, user);
                } else if (operateType == TransferOperateType.delete) {
                    formViewPermissionDelete(transferObject, formView, user);
                } else if (operateType == TransferOperateType.copy) {
                    formViewPermissionCopy(transferObject, formView, user);
                }
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 1, null, user);
            } catch (Exception e) {
                log.error("formPermissionTransfer error:{}", e);
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 2, ExceptionUtils.getStackTrace(e), user);
            }
        }
    }

    /**
     * Issues one UPDATE without loading rows. It sets deleteType to 3 and refreshes updateTime on
     * the rows of this view for the source org type and id in the user's tenant. The final
     * deleteType = 0 condition limits the update to rows not yet marked, so a repeated call
     * changes nothing. The tenant is filtered explicitly because initBaseQueryWrapper is not used
     * here. The and(...) group keeps the third-party OR in parentheses, so rows with any flag
     * other than 0 or null are never touched.
     */
    private void formViewPermissionDelete(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formView, SimpleEmployee user) {
        TransferOrgType objectType = transferObject.getObjectType();
        Long orgId = transferObject.getId();
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        UpdateWrapper<ListPermissionPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.lambda()
                .set(BaseEntity::getDeleteType, 3)
                .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp())
                .eq(ListPermissionPO::getListId, formView.getId())
                .eq(ListPermissionPO::getOrgType, orgType)
                .eq(ListPermissionPO::getOrgId, orgId)
                .eq(BaseEntity::getTenantKey, user.getTenantKey())
                .and(orQw -> orQw
                        .eq(ListPermissionPO::getThirdPartyFlag, 0)
                        .or()
                        .isNull(ListPermissionPO::getThirdPartyFlag)
                )
                .eq(BaseEntity::getDeleteType, 0);
        listPermissionBaseService.update(updateWrapper);
    }

    /**
     * Duplicates each matching source row for the target id and leaves the source rows in place.
     * Only orgId is set explicitly; the rest comes from EBBaseEntity.convert and from initBaseAttr
     * for the user. The copies are stored together through batchSave.
     */
    private void formViewPermissionCopy(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formView, SimpleEmployee user) {
        Long targetId = transferObject.getTargetId();
        List<ListPermissionPO> listIdToPermission = getListIdToPermission(transferObject, formView.getId(), user);
        if (CollectionUtils.isEmpty(listIdToPermission)) {
            return;
        }
        List<ListPermissionPO> newPermissions = new ArrayList<>(listIdToPermission.size());
        for (ListPermissionPO po : listIdToPermission) {
            ListPermissionPO newPermission = EBBaseEntity.convert(po, ListPermissionPO.class);
            BaseEntityUtil.initBaseAttr(newPermission, user);
            newPermission.setOrgId(targetId);
            newPermissions.add(newPermission);
        }
        listPermissionBaseService.batchSave(newPermissions, user);
    }

    /**
     * Re-points the matching rows to the target. With source id 5 and target 9, the rows of this
     * view held by org 5 get orgId 9 and a new update time. Each row is written by its own
     * updateById call.
     */
    private void formViewPermissionTrans(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formView, SimpleEmployee user) {
        Long targetId = transferObject.getTargetId();
        List<ListPermissionPO> listIdToPermission = getListIdToPermission(transferObject, formView.getId(), user);
        if (CollectionUtils.isEmpty(listIdToPermission)) {
            return;
        }
        for (ListPermissionPO po : listIdToPermission) {
            po.setOrgId(targetId);
            po.setUpdateTime(DateUtils.getCurrentTimestamp());
            listPermissionBaseService.updateById(po);
        }
    }

    @NotNull
    private List<ListPermissionPO> getListIdToPermission(PermissionTransferSelectRequest transferObject, Long listId, SimpleEmployee user) {
        TransferOrgType objectType = transferObject.getObjectType();
        Long orgId = transferObject.getId();
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        QueryWrapper<ListPermissionPO> queryWrapper = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda()
                .eq(ListPermissionPO::getListId, listId)
                .eq(ListPermissionPO::getOrgType, orgType)
                .eq(ListPermissionPO::getOrgId, orgId)
                .and(orQw -> orQw
                        .eq(ListPermissionPO::getThirdPartyFlag, 0)
                        .or()
                        .isNull(ListPermissionPO::getThirdPartyFlag)
                )
        ;
        return listPermissionBaseService.list(queryWrapper);
    }


}

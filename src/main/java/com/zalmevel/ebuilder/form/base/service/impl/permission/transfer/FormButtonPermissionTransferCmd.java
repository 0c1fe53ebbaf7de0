/*
 * Moves, deletes or copies the button permissions one organization holds on form buttons, and
 * lists the buttons on which that organization has rights. getFormButtonPermissionByOrg finds
 * candidate buttons for a set of forms. formButtonPermissionTransfer then walks the chosen
 * buttons, opens a log detail row for each, dispatches on the request's operate type and records
 * the outcome on that row. Transfer and copy both read the affected rows through
 * getButtonIdToPermission, while delete issues one conditional update built from the same filters.
 * Third-party buttons and third-party permission rows are left out at every step.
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
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPermissionPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import com.zalmevel.ebuilder.form.core.service.button.ButtonPermissionBaseService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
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

/**
 * <p>表单按钮权限转移Cmd</p>
 */
@Component
public class FormButtonPermissionTransferCmd {
    /**
     * Used only to log the exception of a failed button before its log detail is marked.
     */
    private static final Logger log = LoggerFactory.getLogger(FormButtonPermissionTransferCmd.class);

    @Autowired
    private ButtonBaseService buttonBaseService;

    /**
     * Answers which buttons carry a permission row for a given organization.
     */
    @Autowired
    private ButtonPermissionDao buttonPermissionDao;
    
    /**
     * Creates and updates the per-button log detail rows of a run.
     */
    @Autowired
    private PermissionTransferLogService permissionTransferLogService;

    @Autowired
    private ButtonPermissionBaseService buttonPermissionBaseService;

    /**
     * Returns the non-third-party buttons of the given forms on which orgId holds a permission of
     * the type mapped from objectType, in the order buttonBaseService returned them. Example:
     * buttons 10, 11 and 12, with 12 flagged third-party and the DAO answering [11], give [button
     * 11].
     */
    public List<ButtonPO> getFormButtonPermissionByOrg(List<Long> objIds, TransferOrgType objectType, Long orgId, SimpleEmployee user) {
        // An unmapped org type has no button permission type, so nothing could match.
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        if (orgType == null) {
            return Collections.emptyList();
        }
        List<ButtonPO> buttonList = buttonBaseService.getButtonListByObjIdList(objIds, user.getTenantKey());
        // 排除第三方的按钮
        buttonList = buttonList.stream().filter(button -> Util.getIntValue(button.getThirdPartyFlag(), 0) == 0).collect(Collectors.toList());
        // A null third-party flag becomes 0 through the default of getIntValue, so such buttons
        // are kept. This check also catches forms that have only third-party buttons.
        if (CollectionUtils.isEmpty(buttonList)) {
            return Collections.emptyList();
        }
        List<Long> buttonIds = buttonList.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // The org id is matched as a string against the permission content column.
        List<Long> distinctAssIdFilterByOrg = buttonPermissionDao.distinctButtonIdFilterByOrg(buttonIds, ButtonUtils.getPermissionTypeByOrgType(orgType), Util.null2String(orgId), user.getTenantKey());

        return buttonList.stream().filter(buttonPO -> distinctAssIdFilterByOrg.contains(buttonPO.getId())).collect(Collectors.toList());
    }

    /**
     * Applies the request's operate type to every button in formButtonList for form obj, with one
     * log detail per button. A failure on one button is caught, logged and written to that
     * button's detail, and the loop goes on, so buttons handled earlier stay changed. operateKey
     * is not read here.
     */
    public void formButtonPermissionTransfer(PermissionTransferRequest request,
                                             String operateKey, Long logId, Obj obj, List<PermissionTransferVO.PermissionTransferBeanVO> formButtonList, SimpleEmployee user) {
        if (CollectionUtils.isEmpty(formButtonList)) {
            return;
        }
        Long objId = obj.getId();
        TransferOperateType operateType = request.getOperateType();
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        for (PermissionTransferVO.PermissionTransferBeanVO formButton : formButtonList) {
            // The detail row is created before the work so that its id is available to both the
            // success branch and the failure branch.
            RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId, TransferObjectType.formButton, formButton.getId(), formButton.getName(), objId, null, 3, null, "data_read", user);
            try {
                if (operateType == TransferOperateType.transfer) {
                    formButtonPermissionTrans(transferObject, formButton, user);
                } else if (operateType == TransferOperateType.delete) {
                    formButtonPermissionDelete(transferObject, formButton, user);
                } else if (operateType == TransferOperateType.copy) {
                    formButtonPermissionCopy(transferObject, formButton, user);
                }
                // Also reached when the operate type is none of the three handled here; nothing
                // changed in that case, but the detail still gets status 1.
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 1, null, user);
            } catch (Exception e) {
                log.error("formPermissionTransfer error:{}", e);
                // The full stack trace is stored as the detail's error message, with status 2.
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 2, ExceptionUtils.getStackTrace(e), user);
            }
        }
    }

    /**
     * Moves rows in place: each matching row keeps its id and has its content rewritten from the
     * source org id to targetId, with one updateById per row.
     */
    private void formButtonPermissionTrans(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formButton, SimpleEmployee user) {
        String targetId = Util.null2String(transferObject.getTargetId());
        // 获取按钮的权限列表
        List<ButtonPermissionPO> buttonIdToPermission = getButtonIdToPermission(transferObject, formButton.getId(), user);
        if (CollectionUtils.isEmpty(buttonIdToPermission)) {
            return;
        }
        for (ButtonPermissionPO po : buttonIdToPermission) {
            po.setContent(targetId);
            po.setUpdateTime(DateUtils.getCurrentTimestamp());
            buttonPermissionBaseService.updateById(po);
        }
    }

    /**
     * Deletes without reading first: one update sets delete type 3 on each live row (delete type
     * 0) of this button, permission type, org content and tenant whose third-party flag is 0 or
     * null.
     */
    private void formButtonPermissionDelete(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formButton, SimpleEmployee user) {
        TransferOrgType objectType = transferObject.getObjectType();
        Long orgId = transferObject.getId();
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        // 逻辑删除该组织在此按钮上的非第三方权限
        UpdateWrapper<ButtonPermissionPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.lambda()
                .set(BaseEntity::getDeleteType, 3)
                .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp())
                .eq(ButtonPermissionPO::getButtonId, formButton.getId())
                .eq(ButtonPermissionPO::getPermissionType, ButtonUtils.getPermissionTypeByOrgType(orgType))
                .eq(ButtonPermissionPO::getContent, Util.null2String(orgId))
                .eq(BaseEntity::getTenantKey, user.getTenantKey())
                .eq(BaseEntity::getDeleteType, 0)
                .and(orWrapper -> {
                    // Wrapped in and() so that the OR stays grouped in parentheses; without the
                    // grouping, the null test would bypass the other conditions.
                    orWrapper.eq(ButtonPermissionPO::getThirdPartyFlag, 0).or().isNull(ButtonPermissionPO::getThirdPartyFlag);
                });
        buttonPermissionBaseService.update(updateWrapper);
    }

    /**
     * Unlike transfer, this leaves the source org's rows untouched and inserts one new row per
     * source row, with content set to targetId.
     */
    private void formButtonPermissionCopy(PermissionTransferSelectRequest transferObject, PermissionTransferVO.PermissionTransferBeanVO formButton, SimpleEmployee user) {
        Long targetId = transferObject.getTargetId();
        // 获取按钮的权限列表
        List<ButtonPermissionPO> buttonIdToPermission = getButtonIdToPermission(transferObject, formButton.getId(), user);
        if (CollectionUtils.isEmpty(buttonIdToPermission)) {
            return;
        }
        List<ButtonPermissionPO> newPermissions = new ArrayList<>(buttonIdToPermission.size());
        for (ButtonPermissionPO po : buttonIdToPermission) {
            // convert builds a separate ButtonPermissionPO from the source row. initBaseAttr is
            // applied to it with user before its content is replaced.
            ButtonPermissionPO newPermission = EBBaseEntity.convert(po, ButtonPermissionPO.class);
            BaseEntityUtil.initBaseAttr(newPermission, user);
            newPermission.setContent(Util.null2String(targetId));
            newPermissions.add(newPermission);
        }
        // All copies go in one batch; an empty source list has already returned above.
        buttonPermissionBaseService.saveBatch(newPermissions);
    }

    /**
     * Reads the rows that transfer and copy act on, with listId being the button id. A row matches
     * when its type is the one mapped from the source org type, its content is the source org id
     * as a string, and its third-party flag is 0 or null, on top of the base conditions
     * initBaseQueryWrapper adds for user.
     */
    @NotNull
    private List<ButtonPermissionPO> getButtonIdToPermission(PermissionTransferSelectRequest transferObject, Long listId, SimpleEmployee user) {
        TransferOrgType objectType = transferObject.getObjectType();
        Long orgId = transferObject.getId();
        OrgType orgType = PermissionTransferServiceImpl.TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        QueryWrapper<ButtonPermissionPO> queryWrapper = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda().eq(ButtonPermissionPO::getButtonId, listId)
                .eq(ButtonPermissionPO::getPermissionType, ButtonUtils.getPermissionTypeByOrgType(orgType))
                .eq(ButtonPermissionPO::getContent, Util.null2String(orgId))
                .and(orWrapper -> {
                    orWrapper.eq(ButtonPermissionPO::getThirdPartyFlag, 0).or().isNull(ButtonPermissionPO::getThirdPartyFlag);
                });
        return buttonPermissionBaseService.list(queryWrapper);
    }


}

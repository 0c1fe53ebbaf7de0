package com.zalmevel.ebuilder.form.base.service.permission.transfer;

import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferResponse;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 权限移交服务类
 */
public interface PermissionTransferService {

    /**
     * 获取来源组织和可迁移对象数据
     *
     * @param transferSelectRequest 请求信息
     * @param currentEmployee 用户
     * @return
     */
    PermissionTransferVO selectTransferObject(PermissionTransferSelectRequest transferSelectRequest, SimpleEmployee currentEmployee);

    /**
     * 检查当前来源组织和要移交的对象是否在移交中
     *
     * @param permissionTransferId  权限移交ID
     * @param sourceType 来源组织类型
     * @param sourceId 来源组织ID
     * @param currentEmployee 当前用户
     * @return
     */
    boolean checkInTransfer(Long permissionTransferId, TransferOrgType sourceType, Long sourceId, SimpleEmployee currentEmployee);

    /**
     * 权限移交
     *
     * @param transferRequest 请求信息
     * @param currentEmployee 当前用户
     * @return
     */
    PermissionTransferResponse permissionTransfer(PermissionTransferRequest transferRequest, SimpleEmployee currentEmployee);
}

/*
 * Selects what to transfer: an app, an id, a target id and the caller's IP address, with the org,
 * operation and page types.
 */
package com.zalmevel.ebuilder.form.base.request.permission.transfer;

import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;

import lombok.Data;

@Data
public class PermissionTransferSelectRequest {

    private Long appId;
    private Long id;
    private String ipAddress;
    private TransferOrgType objectType;
    private TransferOperateType operateType;
    private TransferObjectType pageType;
    /**
     * This is a primitive boolean, so it stays false whenever it is not set.
     */
    private boolean query;
    private Long targetId;
    /**
     * The field has this class's own type, so one request can nest another as its transfer object.
     */
    private PermissionTransferSelectRequest transferObject;
    private PermissionTransferVO transferObjects;
}

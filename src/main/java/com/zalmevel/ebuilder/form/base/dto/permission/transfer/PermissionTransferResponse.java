/*
 * Reports whether a permission handover is running, plus a key some follow-up steps need.
 */
package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import lombok.Data;

@Data
public class PermissionTransferResponse {
    /**
     * 授权移交执行中标识
     * 如果为true，表示有权限移交正在进行中
     */
    private boolean inTransfer;
    /**
     * 操作key
     * 某些情况下需要使用该key执行下一步操作
     */
    private String operateKey;
}

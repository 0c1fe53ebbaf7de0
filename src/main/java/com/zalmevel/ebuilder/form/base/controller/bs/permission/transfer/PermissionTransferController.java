/*
 * Handles data-permission transfer over HTTP: a client selects transfer targets, can check whether
 * an object is already in the transfer list, submits the transfer, polls progress by an operate
 * key, and browses transfer logs, reset logs and single log details. Selection and submission go
 * to PermissionTransferService, progress to PermissionTransferRateUtil, and logs to
 * PermissionTransferLogService. Every handler except the progress poll reads the current user from
 * UserContext first, and each wraps the collaborator's result in WeaResult.success.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.permission.transfer;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferResponse;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferLogRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferResetLogRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferService;
import com.zalmevel.ebuilder.form.base.utils.permission.transfer.PermissionTransferRateUtil;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据权限转移
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/bs/ebuilder/form/permission/transfer"})
public class PermissionTransferController {
    @Autowired
    private PermissionTransferService permissionTransferService;
    @Autowired
    private PermissionTransferRateUtil permissionTransferRateUtil;
    @Autowired
    private PermissionTransferLogService permissionTransferLogService;

    /**
     * 选择转移者列表信息
     */
    @PostMapping("/selectTransferObject")
    public WeaResult<PermissionTransferVO> selectTransferObject(@RequestBody PermissionTransferSelectRequest request) {
        // The selection result is typed as PermissionTransferVO, so this endpoint's response shape
        // is fixed at compile time, unlike the untyped log endpoints.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(this.permissionTransferService.selectTransferObject(request, user));
    }

    /**
     * 判断是否已在转移列表中
     */
    @GetMapping("/checkInTransfer")
    public WeaResult<Boolean> checkInTransfer(TransferOrgType objectType, Long id, Long appId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Arguments are passed in a different order than they are received: appId first, then the
        // object type and id.
        return WeaResult.success(this.permissionTransferService.checkInTransfer(appId, objectType, id, user));
    }

    /**
     * 保存方法
     */
    @PostMapping("/permissionTransfer")
    public WeaResult<PermissionTransferResponse> selectTransferObject(@RequestBody PermissionTransferRequest request) {
        // This handler shares the Java name selectTransferObject with the selection handler but
        // takes a different body type, so the two are told apart by parameter type and by their
        // separate POST paths.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(this.permissionTransferService.permissionTransfer(request, user));
    }

    /**
     * 获取当前转移进度情况
     */
    @GetMapping("/getTransferRate")
    public WeaResult getTransferRate(String operateKey) {
        // No user is read here, so progress is looked up by operateKey alone.
        return WeaResult.success(permissionTransferRateUtil.getRate(operateKey));
    }


    /**
     * 获取数据转移日志列表
     */
    @PostMapping("/getTransferLogs")
    public WeaResult getLogList(@RequestBody PermissionTransferLogRequest request) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The request body and user go to getLogListTable, and the table it builds is returned as
        // is.
        return WeaResult.success(permissionTransferLogService.getLogListTable(request, user));
    }

    /**
     * 获取数据转移中的重置日志列表
     */
    @PostMapping("/getTransferResetLogs")
    public WeaResult getResetLogTable(@RequestBody PermissionTransferResetLogRequest request) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Reset logs form a table separate from the general transfer logs and are fetched with
        // their own request type.
        return WeaResult.success(permissionTransferLogService.getResetLogTable(request, user));
    }


    /**
     * 获取指定的日志详情
     */
    @GetMapping("/getLogDetail")
    public WeaResult getLogDetail(Long logId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(permissionTransferLogService.getLogDetail(logId, user));
    }
}

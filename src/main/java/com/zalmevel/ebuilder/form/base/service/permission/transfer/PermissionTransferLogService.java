package com.zalmevel.ebuilder.form.base.service.permission.transfer;

import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferLogDetailVO;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferLogTable;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferLogVO;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferResetLogTable;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferLogRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferResetLogRequest;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Contract for recording permission transfers: one log row per transfer run, detail rows per moved
 * object, and status or error updates on both levels. Every method takes the acting user.
 */
public interface PermissionTransferLogService {

    /**
     * 检查当前移交组织和对象是否存在移交中的记录
     * @param transferLogId 移交记录ID
     * @param sourceType 移交来源组织类型
     * @param sourceId 移交来源组织ID
     * @param employee 用户
     * @return true-验证通过，false-验证不通过
     */
    boolean checkInTransfer(Long transferLogId, OrgType sourceType, Long sourceId, SimpleEmployee employee);

    /**
     * 初始化权限移交日志
     * @param permissionTransferId 权限移交配置ID
     * @param transferModule 移交模块
     * @param operateType 移交操作类型
     * @param objectType 移交对象类型
     * @param sourceType 移交来源组织类型
     * @param sourceOrg 移交来源组织
     * @param targetOrg 移交目标组织
     * @param errorMessage 错误信息
     * @param employee 用户
     */
    RightTransferLogPO initTransferLog(Long permissionTransferId, String transferModule, TransferOperateType operateType, TransferObjectType objectType, OrgType sourceType
            , Long sourceOrg, Long targetOrg, String errorMessage, SimpleEmployee employee);

    /**
     * 更新移交记录状态和错误信息
     * @param logId 移交记录ID
     * @param status 移交状态
     * @param errMsg 错误信息
     * @param employee 用户
     */
    void updateLogStatusAndErrMsg(Long logId, int status, String errMsg, SimpleEmployee employee);

    /**
     * 更新移交重置记录状态
     * @param logId 移交记录ID
     * @param status 移交状态
     * @param employee 用户
     */
    void updateLogResetStatus(Long logId, int status, SimpleEmployee employee);

    /**
     * 初始化日志明细
     * @param logId 日志ID
     * @param transferType 对象类型
     * @param sourceObjectId 对象ID
     * @param sourceObjectName 对象名称
     * @param nextObjectId 移交目标对象ID
     * @param nextObjectName 移交目标对象名称
     * @param status 状态
     * @param errMsg 错误信息
     * @param errCode 错误码
     * @param employee 用户
     */
    RightTransferLogDetailPO initLogDetail(Long logId, TransferObjectType transferType, Long sourceObjectId, String sourceObjectName
            , Long nextObjectId, String nextObjectName, Integer status, String errMsg, String errCode, SimpleEmployee employee);

    /**
     * 初始化日志明细
     * @param logId 日志ID
     * @param objectType 对象类型
     * @param objectId 对象ID
     * @param objectName 对象名称
     * @param nextObjectId 移交目标对象ID
     * @param nextObjectName 移交目标对象名称
     * @param status 状态
     * @param errMsg 错误信息
     * @param employee 用户
     */
    @Deprecated
    RightTransferLogDetailPO initLogDetail(Long logId, TransferObjectType objectType, Long objectId, String objectName, Long nextObjectId, String nextObjectName, Integer status, String errMsg, SimpleEmployee employee);

    /**
     * 更新日志明细状态和错误信息
     * @param logDetailId 日志详情ID
     * @param status 移交状态
     * @param errMsg 错误信息
     * @param employee 用户
     */
    void updateLogDetailStatusAndErrMsg(Long logDetailId, int status, String errMsg, SimpleEmployee employee);

    /**
     * 批量更新日志明细的状态和错误信息
     * @param logDetailIdList 待更新明细ID
     * @param status 移交操作状态
     * @param errMsg 错误信息
     * @param employee 用户
     */
    void batchUpdateLogDetailStatusAndErrMsg(List<Long> logDetailIdList, int status, String errMsg, SimpleEmployee employee);

    /**
     * Superseded by getLogListTable, which returns the table-component shape. New callers should
     * use that method. This one stays only so existing callers keep compiling.
     */
    @Deprecated
    List<PermissionTransferLogVO> getLogList(PermissionTransferLogRequest logRequest, SimpleEmployee employee);

    /**
     * 获取权限移交日志列表(表格组件)
     * @param logRequest 请求结果
     * @param employee 用户
     */
    PermissionTransferLogTable getLogListTable(PermissionTransferLogRequest logRequest, SimpleEmployee employee);

    /**
     * 获取权限移交重置日志列表(表格组件)
     * @param logRequest 请求结果
     * @param employee 用户
     */
    PermissionTransferResetLogTable getResetLogTable(PermissionTransferResetLogRequest logRequest, SimpleEmployee employee);

    /**
     * 获取日志明细
     * @param logId 日志ID
     * @param employee 用户
     */
    List<PermissionTransferLogDetailVO> getLogDetail(Long logId, SimpleEmployee employee);
}

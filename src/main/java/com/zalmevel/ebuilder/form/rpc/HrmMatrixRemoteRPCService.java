/*
 * Gateway to the remote HrmMatrixRemoteService for matrix data. It lists matrices and their
 * condition and value configurations, and evaluates condition values for several matrices in one
 * batch. Each method forwards tenantKey and its filter object unchanged and returns the remote
 * list without checks or exception handling.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionConfigDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixValueConfigDto;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixConditionConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixRemoteConditionByValLineSplitParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixValueConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixRemoteConditionByValLineSplitResult;
import com.zalmevel.common.hrm.remote.matrix.HrmMatrixRemoteService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * hrm组织(岗位/矩阵)相关操作都走这个service
 *
 */
@Service
public class HrmMatrixRemoteRPCService {
    /**
     * Uses the default RPC group, unlike HrmDepartmentCodeRemoteRPCService, which pins group hrm.
     */
    @RpcReference
    private HrmMatrixRemoteService hrmMatrixRemoteService;

    /**
     * 获取矩阵列表
     *
     * @param tenantKey  租户
     * @param listParams 筛选条件
     * @return
     */
    public List<HrmMatrixListResult> getMatrixList(String tenantKey, HrmMatrixListParam listParams) {
        return hrmMatrixRemoteService.getMatrixList(tenantKey, listParams);
    }

    /**
     * 获取矩阵的分配设置列表
     *
     * @param tenantKey  租户
     * @param matrixId   矩阵id
     * @param listParams 筛选条件
     * @return
     */
    public List<HrmMatrixConditionConfigDto> getMatrixConditionConfigList(String tenantKey, Long matrixId,
                                                                          HrmMatrixConditionConfigListParam listParams) {
        // Scoped by both tenant and matrix id. No employee is sent for this lookup.
        return hrmMatrixRemoteService.getMatrixConditionConfigList(tenantKey, matrixId, listParams);
    }

    /**
     * 获取矩阵的设置列表
     *
     * @param tenantKey  租户
     * @param matrixId   矩阵id
     * @param listParams 筛选条件
     * @return
     */
    public List<HrmMatrixValueConfigDto> getMatrixValueConfigList(String tenantKey, Long employeeId, Long matrixId,
                                                                  HrmMatrixValueConfigListParam listParams) {
        // Unlike the condition-config call, this one also sends employeeId, placed between
        // tenantKey and matrixId as the remote signature expects.
        return hrmMatrixRemoteService.getMatrixValueConfigList(tenantKey, employeeId, matrixId, listParams);
    }

    /**
     * 获取多个矩阵的值
     */
    public List<HrmMatrixRemoteConditionByValLineSplitResult> getConditionValByValueLineSplitBatch(String tenantKey, Long employeeId,
                                                                                                   List<HrmMatrixRemoteConditionByValLineSplitParam> params) {
        // Sends all params in one remote call instead of one call per matrix, so a long list
        // becomes one large request.
        return hrmMatrixRemoteService.getConditionValByValueLineSplitBatch(tenantKey, employeeId, params);
    }
}

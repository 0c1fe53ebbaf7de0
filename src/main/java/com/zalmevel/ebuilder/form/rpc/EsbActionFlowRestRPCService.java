/*
 * Forwards ESB action-flow operations to an injected EsbActionFlowRest reference and returns its
 * WeaResult unchanged. It covers the condition-map id lookup, data cleaning for ebuilder forms,
 * saving by JSON or by DTO, deleting and status changes. No validation or conversion happens in
 * this class.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.esb.api.dto.EsbDeleteActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowDTO;
import com.zalmevel.esb.api.dto.EsbSaveActionFlowResultDTO;
import com.zalmevel.esb.api.dto.EsbUpdateStatusDTO;
import com.zalmevel.esb.api.rest.EsbActionFlowRest;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.springframework.stereotype.Service;

/**
 * esb动作流rpc调用服务类
 *
 */
@Service
public class EsbActionFlowRestRPCService {
    /**
     * The single remote reference every method uses.
     */
    @RpcReference
    private EsbActionFlowRest esbActionFlowRest;

    /**
     * 根据租户获取记录id
     *
     * @return
     */
    public WeaResult getConditionMapBaseId(String tenantKey) {
        return esbActionFlowRest.getConditionMapBaseId(tenantKey);
    }

    /**
     * 对ebuilder表单进行数据清洗
     *
     * @param appTypeOld  ebuilder类型
     * @param tableType   表单类型
     * @param AppTypeNew  Esb类型
     * @param tenantKey   租户key
     * @return
     */
    public WeaResult<Boolean> DataCleanForEB(Long appTypeOld, Long tableType, Long AppTypeNew, String tenantKey) {
        // The arguments keep the order the remote method takes: old type, table type, new type,
        // tenant.
        return esbActionFlowRest.DataCleanForEB(appTypeOld, tableType, AppTypeNew, tenantKey);
    }

    /**
     * 以json串传参的方式发布ebuilder工作流节点动作信息
     *
     * @param actionFlowData
     * @return
     */
    public WeaResult saveActionFlowByJson(JSONObject actionFlowData) {
        // Raw JSON alternative to saveActionFlow below; the result is an untyped WeaResult.
        return esbActionFlowRest.saveActionFlowByJson(actionFlowData);
    }

    /**
     * 发布ebuilder工作流节点动作信息
     *
     * @param saveActionFlowDTO
     * @return
     */
    public WeaResult<EsbSaveActionFlowResultDTO> saveActionFlow(EsbSaveActionFlowDTO saveActionFlowDTO) {
        // Typed counterpart of saveActionFlowByJson, with a typed result DTO.
        return esbActionFlowRest.saveActionFlow(saveActionFlowDTO);
    }

    /**
     * 删除工作流节点动作
     *
     * @param deleteActionFlowDTO
     * @return
     */
    public WeaResult deleteActionFlow(EsbDeleteActionFlowDTO deleteActionFlowDTO) {
        return esbActionFlowRest.deleteActionFlow(deleteActionFlowDTO);
    }

    /**
     * 停用/启用工作流节点动作
     *
     * @param updateStetaDTO
     * @return
     */
    public WeaResult updateActionFlowStatus(EsbUpdateStatusDTO updateStetaDTO) {
        // One method serves both enabling and disabling; the DTO carries which one.
        return esbActionFlowRest.updateActionFlowStatus(updateStetaDTO);
    }
}

package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.statistics.service.AnalysisSettingRemoteService;

import org.springframework.stereotype.Service;

/**
 * @description: 统计分析配置相关RPC接口
 */
@Service
public class AnalysisSettingRemoteRPCService {
    /**
     * The proxy is injected by the RPC framework with no group set, so calls go to the provider's
     * default group.
     */
    @RpcReference
    private AnalysisSettingRemoteService analysisSettingRemoteService;

    /**
     * 复制统计分析配置
     * @param oldId 复制对象id
     * @param newId 新生成对象id
     * @param tenantKey 租户key
     * @param employeeId 当前用户id
     * @param analyzeModule 统计分析模块
     * @return
     */
    public WeaResult<String> copyAnalysisSetting(Long oldId, Long newId,String tenantKey, Long employeeId, String analyzeModule){
        // Passes every argument through unchanged and returns the remote result without checking
        // it, so a failure comes back inside the WeaResult.
        return analysisSettingRemoteService.copyAnalysisSetting(oldId,newId,tenantKey,employeeId,analyzeModule);
    }
}

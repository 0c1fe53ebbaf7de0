/*
 * Passes the tenant's resource classification query through to the injected data-security remote
 * service and returns its list as is.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.remote.DSClassifiedProtectionRemotingService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @description: 分类分级服务
 */
@Service
public class DSClassifiedProtectionRemotingRPCService {

    @RpcReference
    private DSClassifiedProtectionRemotingService dsClassifiedProtectionRemotingService;


    /**
     * 获取所有资源分类信息
     *
     * @param tenantkey 租户key
     * @param isOption
     * @return 分级信息
     */
    public List<DSClassification> getAllResourceClassification(String tenantkey, Boolean isOption) {
        // isOption is a boxed Boolean handed on unchanged, so any null is left for the remote side
        // to interpret.
        return dsClassifiedProtectionRemotingService.getAllResourceClassification(tenantkey, isOption);
    }
}

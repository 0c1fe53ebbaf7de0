/*
 * Forwards the manager-tenant lookup to the remote tenant service and shields callers from its
 * failures.
 */
package com.zalmevel.ebuilder.common.remote;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.api.remote.RemoteTenantService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 租户相关
 */
@Component
public class TenantService {
    public static Logger logger = LoggerFactory.getLogger(TenantService.class);

    @RpcReference
    private RemoteTenantService remoteTenantService;

    /**
     * 获取管理员所属租户key
     * @return
     */
    public String getManagerTenant(){
        try{
            return remoteTenantService.getManagerTenant();
        }catch (Exception  e){
            // Any exception is logged and swallowed. Callers therefore receive null both on
            // failure and when the remote side itself returns null.
            logger.error("err",e);
        }
        return null;
    }
}

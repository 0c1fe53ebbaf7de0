/*
 * Thin Spring wrapper that forwards an app group-chat creation request to the injected
 * WxCpApiServiceRest reference and returns its WeaResult unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.eb.thirdapi.api.rest.WxCpApiServiceRest;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 企业微信rest调用
 *
 */
@Service
public class EbuilderWxCpApiServiceRest {
    @RpcReference
    private WxCpApiServiceRest wxCpApiServiceRest;

    public WeaResult<String> createAppChat(String tenantKey, Long agentKey, String name
            , String owner, List<String> users, String chatId) throws Exception {
        // Arguments pass straight through, and exceptions from the remote call propagate to the
        // caller.
        return wxCpApiServiceRest.createAppChat(tenantKey, agentKey, name, owner, users, chatId);
    }

}

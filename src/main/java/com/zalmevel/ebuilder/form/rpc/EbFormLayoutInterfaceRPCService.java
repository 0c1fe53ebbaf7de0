/*
 * Asks a remote layout interface whether a user may access a form layout and returns its answer
 * unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.ebform.layout.toconsume.CheckLayoutRightParam;
import com.zalmevel.ebuilder.form.client.ebform.layout.toconsume.EbFormLayoutInterface;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.stereotype.Service;

/**
 * 布局权限判断
 */
@Service
public class EbFormLayoutInterfaceRPCService {

    /**
     * Bound to the "customerservice" provider group instead of the default.
     */
    @RpcReference(group = "customerservice")
    private EbFormLayoutInterface ebFormLayoutInterface;


    public Boolean checkRight(CheckLayoutRightParam param, SimpleEmployee user) {
        return ebFormLayoutInterface.checkRight(param, user);

    }
}

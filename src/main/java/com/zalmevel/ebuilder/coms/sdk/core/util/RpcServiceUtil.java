package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.zalmevel.common.component.browser.remote.RemoteCustomBrowserService;
import com.zalmevel.ebuilder.common.api.rest.EBCommonCustomDataSetRest;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import org.springframework.stereotype.Component;

/** The remote services the component SDK calls by name. */
@Component
public class RpcServiceUtil {

    /**
     * Filled by the RPC framework's reference injection, not looked up per call like the dataset
     * service below.
     */
    @RpcReference
    private RemoteCustomBrowserService remoteCustomBrowserService;

    /**
     * The custom dataset service of a group of services (for example "workflow"); in this program
     * one implementation serves every group.
     */
    public EBCommonCustomDataSetRest getEbCommonCustomDataSetRest(String rpcGroup) {
        // Looked up in the Spring context on each call rather than held in a field.
        return EbuilderSpringUtils.getBean(EBCommonCustomDataSetRest.class);
    }

    public RemoteCustomBrowserService getRemoteCustomBrowserService() {
        return remoteCustomBrowserService;
    }
}

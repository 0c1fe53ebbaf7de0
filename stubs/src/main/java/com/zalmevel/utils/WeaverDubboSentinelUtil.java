// Stand-in for the platform's RPC (dubbo) error helper (not in this repository); members as the parts use them.
package com.zalmevel.utils;

import org.apache.dubbo.rpc.RpcException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class WeaverDubboSentinelUtil {

    /** Whether the error (or one of its causes) says that no provider serves the called service. */
    public static boolean isRpcNoProviderException(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // @RpcReference wiring of this program: no bean implements the called interface
            if (t instanceof NoSuchBeanDefinitionException || (t instanceof IllegalStateException
                    && String.valueOf(t.getMessage()).startsWith("@RpcReference") && String.valueOf(t.getMessage()).contains(": no bean of type"))) {
                return true;
            }
            if (t instanceof RpcException && (((RpcException) t).isForbidden()
                    || ((RpcException) t).getCode() == RpcException.NO_INVOKER_AVAILABLE_AFTER_FILTER
                    || String.valueOf(t.getMessage()).contains("No provider available"))) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for RestRpcClient of the platform framework (not in this repository); members as the parts use them.
package com.zalmevel.framework.remote.client.rest;

import com.zalmevel.framework.remote.client.entity.RestRpcEntity;

public class RestRpcClient {
    public Object invoke(RestRpcEntity arg0, Method arg1, Object[] arg2) {
        return null;
    }
    public String doInvoke(String arg0) {
        return null;
    }
}

/*
 * Passes an IM request straight to the remote OaRest service and returns its Response, with no
 * error handling or transformation added.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.em.msg.api.entity.Request;
import com.zalmevel.em.msg.api.entity.Response;
import com.zalmevel.em.msg.api.rest.OaRest;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.springframework.stereotype.Service;

@Service
public class OaRestRpcService {


    @RpcReference
    private OaRest oaRest;

    public Response executeIm(Request request) {
        Response response = oaRest.executeIm(request);
        return response;
    }
}

// Stand-in for OaRest of the EM messaging server (not in this repository); members as the parts use them.
package com.zalmevel.em.msg.api.rest;

import com.zalmevel.em.msg.api.entity.Request;
import com.zalmevel.em.msg.api.entity.Response;

public interface OaRest {
    Response executeIm(Request request);
}

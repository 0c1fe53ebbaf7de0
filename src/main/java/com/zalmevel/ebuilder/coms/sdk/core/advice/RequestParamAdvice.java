package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.HttpRequest;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;

/** Fills the request params of a component query from the http request. */
public interface RequestParamAdvice<R extends RequestParams> extends Advice {

    /**
     * Fills requestParams in place and returns nothing.
     */
    void advice(HttpRequest httpRequest, R requestParams);
}

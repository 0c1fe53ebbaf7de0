// Stand-in for the platform's HTTP utility: one request to build and execute.
package com.zalmevel.common.util.http;

import cn.hutool.http.HttpRequest;

import java.util.Map;

public class WeaHttpRequest {

    private final HttpRequest request;

    WeaHttpRequest(HttpRequest request) {
        this.request = request;
    }

    public WeaHttpRequest header(String name, String value) {
        request.header(name, value);
        return this;
    }

    public WeaHttpRequest cookie(String cookie) {
        request.cookie(cookie);
        return this;
    }

    /** milliseconds, for connecting and for reading */
    public WeaHttpRequest timeOut(int milliseconds) {
        request.timeout(milliseconds);
        return this;
    }

    public WeaHttpRequest body(String body) {
        request.body(body);
        return this;
    }

    public WeaHttpRequest form(Map<String, Object> form) {
        request.form(form);
        return this;
    }

    public WeaHttpResponse execute() {
        return new WeaHttpResponse(request.execute());
    }
}

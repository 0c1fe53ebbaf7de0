// Stand-in for the platform's HTTP utility: the answer of a request.
package com.zalmevel.common.util.http;

import cn.hutool.http.HttpResponse;

public class WeaHttpResponse {

    private final int status;
    private final String body;

    WeaHttpResponse(HttpResponse response) {
        try {
            this.status = response.getStatus();
            this.body = response.body();
        } finally {
            response.close();
        }
    }

    public int getStatus() {
        return status;
    }

    public String body() {
        return body;
    }
}

// Stand-in for the platform's HTTP utility: requests to other servers (over hutool's HTTP client).
package com.zalmevel.common.util.http;

public class WeaHttpUtil {

    private WeaHttpUtil() {
    }

    public static WeaHttpRequest createGet(String url) {
        return new WeaHttpRequest(cn.hutool.http.HttpUtil.createGet(url));
    }

    public static WeaHttpRequest createPost(String url) {
        return new WeaHttpRequest(cn.hutool.http.HttpUtil.createPost(url));
    }
}

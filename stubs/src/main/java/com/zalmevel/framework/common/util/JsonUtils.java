// Stand-in for JsonUtils of the platform framework (not in this repository); members as the parts use them.
package com.zalmevel.framework.common.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtils {
    public static <T> List<T> parseList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}

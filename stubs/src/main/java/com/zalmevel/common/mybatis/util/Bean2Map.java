// Stand-in for Bean2Map of the platform MyBatis library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class Bean2Map {
    public static Map<String, Object> bean2Map(Object bean) {
        if (bean == null) {
            return null;
        }
        return (JSONObject) JSON.toJSON(bean);
    }
}

/*
 * Keeps one parameter map per thread; getParamData returns null until set, and remove clears it so
 * a reused thread does not keep it.
 */
package com.zalmevel.ebuilder.form.base.utils;

import java.util.Map;

public class DescribeThreadLocalUtil {
    private static final ThreadLocal<Map<String, Object>> paramData = new ThreadLocal<>();

    public static void setParamData(Map<String, Object> data){
        paramData.set(data);
    }

    public static Map<String, Object> getParamData(){
        return paramData.get();
    }

    public static void remove(){
        paramData.remove();
    }
}

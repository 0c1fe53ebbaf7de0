// Stand-in for PlaceholderInterceptor2 of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.placeholder.interceptor;

public class PlaceholderInterceptor2 {
    public static String sqlRepalce(String arg0) {
        return null;
    }
}

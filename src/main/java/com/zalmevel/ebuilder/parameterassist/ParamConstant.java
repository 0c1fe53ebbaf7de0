package com.zalmevel.ebuilder.parameterassist;

/**
 * @Description: 字段数值设置最大id值
 */
public interface ParamConstant {
    /***
     * @description 返回给前端的值，代表最大值
     */
    public static final long maxId = 10000000000000000L;
}

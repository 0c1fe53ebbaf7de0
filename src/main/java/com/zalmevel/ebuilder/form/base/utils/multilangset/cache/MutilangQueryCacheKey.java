/*
 * Cache group names used with BaseCache for label ids, single multilingual sets and lists of sets.
 */
package com.zalmevel.ebuilder.form.base.utils.multilangset.cache;

/**
 * @description: 多语言设置查询缓存KEY
 */
public class MutilangQueryCacheKey {

    public static final String LABELID = "MUTILANG_QUERY_LABELID";

    public static final String EB_MUTILANG_SET = "MUTILANG_QUERY_MUTILANG_SET";

    public static final String EB_MUTILANG_SET_LIST = "MUTILANG_QUERY_MUTILANG_SET_LIST";
}

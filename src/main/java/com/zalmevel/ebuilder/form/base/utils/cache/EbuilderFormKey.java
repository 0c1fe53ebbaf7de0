/*
 * Holds the string names of ebuilder-form cache entries, along with the module name EBUILDER_FORM,
 * and registers this class with BaseCache under that module name once Spring has injected it.
 */
package com.zalmevel.ebuilder.form.base.utils.cache;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.base.ModuleCacheInterface;
import com.zalmevel.common.cache.base.exception.IllegalCacheAccessException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 用来存放ebuilder-form模块中缓存的key
 * 方便集中管理
 */
@Deprecated
@Component
public class EbuilderFormKey implements ModuleCacheInterface {


    @Autowired
    private BaseCache baseCache;

    /**
     * Passed to BaseCache.register as the module name; the other constants are plain key names
     * that this class itself never reads.
     */
    public static final String Ebuilder_MODULE="EBUILDER_FORM";

    // 重置数据权限
    public static final String RESET_RIGHT_KEY = "RESET_RIGHT";

    // 拆分
    public static final String SPLIT_TABLE_KEY="SPLIT_TABLE_KEY";

    //看板缓存
    public static final String KANBAN_QUERY_KEY = "KANBAN_QUERY_KEY";

    //列表删除缓存
    public static final String LIST_DELETE_KEY = "LIST_DELETE_KEY";

    //列表权限补充缓存
    public static final String BUTTON_RIGHT_FOR_LIST_KEY = "BUTTON_RIGHT_FOR_LIST";

    //视图数据数量
    public static final String VIEW_DATA_COUNT = "VIEW_DATA_COUNT";

    //列表自定义按钮操作缓存
    public static final String LIST_OPERATE_KEY = "LIST_OPERATE_KEY";

    //表单导入成功数量
    public static final String IMPORT_SUCCESS_COUNT = "IMPORT_SUCCESS_COUNT";
    //表单导入失败数量
    public static final String IMPORT_ERROR_COUNT = "IMPORT_ERROR_COUNT";
    // 获取刷新缓存信息的队列
    public static final String FLUSH_CACHE_QUEUE_KEY = "FLUSH_CACHE_QUEUE";

    @PostConstruct
    public void register()throws IllegalCacheAccessException, IllegalAccessException {
        // Runs once after baseCache is injected, because of @PostConstruct; an exception declared
        // by register propagates out and fails the bean's initialization.
        baseCache.register(Ebuilder_MODULE, this.getClass());
    }


}

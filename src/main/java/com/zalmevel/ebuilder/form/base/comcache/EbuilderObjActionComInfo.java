/*
 * Maps rows of the ebdf_obj_action table into a table cache and exposes the class path, object id,
 * action type, group name and method type of each row through getters, filed under the jianmo
 * module.
 */
package com.zalmevel.ebuilder.form.base.comcache;

import com.zalmevel.common.cache.tablecache.anno.CacheColumn;
import com.zalmevel.common.cache.tablecache.anno.PKColumn;
import com.zalmevel.common.cache.tablecache.anno.TableCache;
import com.zalmevel.common.cache.tablecache.cominfo.AbtractComInfo;
import com.zalmevel.common.cache.tablecache.enums.MoudleCache;

/**
 * <p>表 ebdf_obj_action 的配置信息实体类</p>
 */
@TableCache(name = "ebdf_obj_action")
public class EbuilderObjActionComInfo extends AbtractComInfo{

    /**
     * The cache key is form_id rather than an id column, so lookups go by form id.
     */
    @PKColumn(name = "form_id")
    private Long formId;

    @CacheColumn(name = "class_path")
    private String classPath;

    @CacheColumn(name = "obj_id")
    private Long objId;

    @CacheColumn(name = "action_type")
    private String actionType;

    @CacheColumn(name = "group_name")
    private String groupName;

    /**
     * Boxed Integer, so callers must handle a null value before unboxing.
     */
    @CacheColumn(name = "method_type")
    private Integer methodType;

    public Long getFormId() {
        return formId;
    }

    public String getClassPath() {
        return classPath;
    }

    public Long getObjId() {
        return objId;
    }

    public String getActionType() {
        return actionType;
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getMethodType() {
        return methodType;
    }

    @Override
    public MoudleCache getModCache() {
        return MoudleCache.jianmo;
    }
}

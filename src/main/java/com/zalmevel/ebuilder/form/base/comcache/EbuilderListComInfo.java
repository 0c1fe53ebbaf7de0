/*
 * Maps rows of the ebdf_list table into a table cache keyed by the id column, giving read access
 * to id and obj_id.
 */
package com.zalmevel.ebuilder.form.base.comcache;

import com.zalmevel.common.cache.tablecache.anno.CacheColumn;
import com.zalmevel.common.cache.tablecache.anno.PKColumn;
import com.zalmevel.common.cache.tablecache.anno.TableCache;
import com.zalmevel.common.cache.tablecache.cominfo.AbtractComInfo;
import com.zalmevel.common.cache.tablecache.enums.MoudleCache;

/**
 * <p>表 ebdf_list 的配置信息实体类</p>
 *
 */
@TableCache(name = "ebdf_list")
public class EbuilderListComInfo extends AbtractComInfo{
    @PKColumn(name = "id")
    private Long id;

    @CacheColumn(name = "obj_id")
    private Long objId;

    public Long getId() {
        return id;
    }

    public Long getObjId() {
        return objId;
    }

    @Override
    public MoudleCache getModCache() {
        // Files this cache under the jianmo module group, the same group the ebdf_obj_action cache
        // uses.
        return MoudleCache.jianmo;
    }
}

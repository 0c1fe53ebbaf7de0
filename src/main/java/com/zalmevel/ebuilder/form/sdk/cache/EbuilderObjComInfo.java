/*
 * Maps one ebdf_obj row into the shared table cache: the id is the key and the annotated columns
 * are the cached values. Lombok setters fill the fields, and the hand-written getters read them.
 */
package com.zalmevel.ebuilder.form.sdk.cache;

import lombok.Setter;
import com.zalmevel.common.cache.tablecache.anno.CacheColumn;
import com.zalmevel.common.cache.tablecache.anno.PKColumn;
import com.zalmevel.common.cache.tablecache.anno.TableCache;
import com.zalmevel.common.cache.tablecache.cominfo.AbtractComInfo;
import com.zalmevel.common.cache.tablecache.enums.MoudleCache;

/**
 * The cached row of a form object (ebdf_obj): its form, table type, object type and module flag.
 */
@Setter
@TableCache(name = "ebdf_obj")
public class EbuilderObjComInfo extends AbtractComInfo {

    /**
     * The primary key the table cache stores and looks rows up by.
     */
    @PKColumn(name = "id")
    private Long id;

    @CacheColumn(name = "form_id")
    private Long formId;

    @CacheColumn(name = "table_type")
    private String tableType;

    @CacheColumn(name = "obj_type")
    private String objType;

    /**
     * Cached as a String like table_type and obj_type, unlike the numeric id and form id.
     */
    @CacheColumn(name = "cid")
    private String cid;

    public Long getId() {
        return id;
    }

    public Long getFormId() {
        return formId;
    }

    public String getTableType() {
        return tableType;
    }

    public String getObjType() {
        return objType;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Tells the table cache which module's cache holds these rows.
     */
    @Override
    public MoudleCache getModCache() {
        return MoudleCache.jianmo;
    }
}

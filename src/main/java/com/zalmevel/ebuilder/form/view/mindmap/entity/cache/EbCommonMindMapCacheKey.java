/*
 * Holds string constants for the mind-map view: a table name and the names of its caches for node
 * configuration, node data, linkage data, form permissions, module fields, parent fields, object
 * info and object display.
 */
package com.zalmevel.ebuilder.form.view.mindmap.entity.cache;

public class EbCommonMindMapCacheKey {

    /**
     * A table name rather than a cache key, and the only constant without the MINDMAP_ prefix.
     */
    public static final String MIND_MAP_TABLE = "ebdf_mindmap";

    //思维导图节点配置
    public static final String NODE_CONFIG = "MINDMAP_NODECONFIG";
    //思维导图节点基础数据
    public static final String NODE_INFO = "MINDMAP_NODE_INFO";
    //思维导图节点联动数据
    public static final String NODE_LINKINFO = "MINDMAP_NODE_LINKINFO";
    //流程的缓存
    public static final String OBJ_PERMISSION_FORM = "MINDMAP_OBJ_PERMISSION_FORM";
    //模块字段的缓存
    public static final String MODULE_FIELDS = "MINDMAP_MODULE_FIELD";
    //根据子字段获取父字段
    public static final String COMPLEX_FIELD = "MINDMAP_COMPLEX_FIELD";
    //获取关联字段关联的模块字段，及关联的按钮
    public static final String OBJ_INFOS = "MINDMAP_OBJ_INFOS";
    //objs的显示格式
    public static final String OBJ = "MINDMAP_OBJ";

}

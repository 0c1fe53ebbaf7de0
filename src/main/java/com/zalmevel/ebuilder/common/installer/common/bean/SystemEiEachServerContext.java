/*
 * Bundles the maps for one server's context: an id map, a dynamic table name mapping, a custom
 * map, a temporary primary-key map per distribution server and string mappings. Only the implicit
 * no-args constructor exists, so every map is null until its setter runs. Each getter returns the
 * stored map itself, so changes a caller makes to it show up in this object.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * description 一个服务器上的上下文信息
 */
public class SystemEiEachServerContext implements Serializable {
    /**
     * Serialization succeeds only if each assigned map and its keys and values are Serializable;
     * otherwise writing throws NotSerializableException.
     */
    private static final long serialVersionUID = -8620595673433278313L;

    /**
     * ID集合 用来放非自增主键，在导入执行中，存放导入前主键和导入后主键关系的容器
     */
    private Map<String, Map<Object, Object>> idMap;
    /**
     * 动态表名称映射关系
     */
    private Map<String, String> dynamicTableNameMapping;
    /**
     * 自定义集合容器，存放自定义集合（此集合生命周期和此类所在容器生命周期相同，为一次导入过程或一次导出过程）
     */
    private Map<String, Object> customCrossServerMap;
    /**
     * 当前正在静默导入的分发服务器映射的主键集合
     * 分发服务器ID： key，分发服务器导出的主键：v1，value为顶替数据的id
     */
    private Map<String, Map<Object, Object>> nowCrossServerTmpPkMap;
    /**
     * 字符串映射关系
     */
    private Map<String, String> strMappingMap;

    public Map<String, Map<Object, Object>> getIdMap() {
        return idMap;
    }

    public void setIdMap(Map<String, Map<Object, Object>> idMap) {
        this.idMap = idMap;
    }

    public Map<String, String> getDynamicTableNameMapping() {
        return dynamicTableNameMapping;
    }

    public void setDynamicTableNameMapping(Map<String, String> dynamicTableNameMapping) {
        this.dynamicTableNameMapping = dynamicTableNameMapping;
    }

    public Map<String, Object> getCustomCrossServerMap() {
        return customCrossServerMap;
    }

    public void setCustomCrossServerMap(Map<String, Object> customCrossServerMap) {
        this.customCrossServerMap = customCrossServerMap;
    }

    public Map<String, Map<Object, Object>> getNowCrossServerTmpPkMap() {
        return nowCrossServerTmpPkMap;
    }

    public void setNowCrossServerTmpPkMap(Map<String, Map<Object, Object>> nowCrossServerTmpPkMap) {
        this.nowCrossServerTmpPkMap = nowCrossServerTmpPkMap;
    }

    /**
     * Unlike SystemEiCrossContext, this returns null when unset, so callers must check for null
     * before reading.
     */
    public Map<String, String> getStrMappingMap() {
        return strMappingMap;
    }

    public void setStrMappingMap(Map<String, String> strMappingMap) {
        this.strMappingMap = strMappingMap;
    }
}

/*
 * Bundles the maps shared across servers: id mappings, a dynamic table name mapping, a custom
 * object map, per-server id maps and string mappings. It stores each map by reference. Unlike
 * SystemEiEachServerContext, it is not Serializable.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * description 跨服务器上下文资源
 */
public class SystemEiCrossContext {
    /**
     * 跨服务器集合容器 结构根据业务而定
     */
    private Map<String, Map<Object, Object>> allServerIdMap;
    /**
     * 动态表名称的映射
     */
    private Map<String, String> dynamicTableNameMapping;
    /**
     * 自定义容器
     */
    private Map<String, Object> customCrossServerMap;
    /**
     * 按服务器分组的ID映射
     */
    private Map<String, Map<String, Map<Object, Object>>> serverIdMap;

    /**
     * 字符串映射关系
     */
    private Map<String, String> strMappingMap;
    
    public SystemEiCrossContext() {
    }

    /**
     * Sets only the first three maps; serverIdMap and strMappingMap stay null until their setters
     * run, and the no-args constructor leaves all five null.
     */
    public SystemEiCrossContext(Map<String, Map<Object, Object>> allServerIdMap, Map<String, String> dynamicTableNameMapping, Map<String, Object> customCrossServerMap) {
        this.allServerIdMap = allServerIdMap;
        this.dynamicTableNameMapping = dynamicTableNameMapping;
        this.customCrossServerMap = customCrossServerMap;
    }

    public Map<String, Map<Object, Object>> getAllServerIdMap() {
        return allServerIdMap;
    }

    public void setAllServerIdMap(Map<String, Map<Object, Object>> allServerIdMap) {
        this.allServerIdMap = allServerIdMap;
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

    /**
     * The map is three levels deep: an outer String key leads to an inner String key, which leads
     * to an Object-to-Object map; it is null when unset.
     */
    public Map<String, Map<String, Map<Object, Object>>> getServerIdMap() {
        return serverIdMap;
    }

    public void setServerIdMap(Map<String, Map<String, Map<Object, Object>>> serverIdMap) {
        this.serverIdMap = serverIdMap;
    }

    public Map<String, String> getStrMappingMap() {
        // When unset, this returns a new empty HashMap that is not stored, so entries put into it
        // are lost; call setStrMappingMap first if writes must persist.
        if(strMappingMap == null) {
            return new HashMap<>();
        }
        return strMappingMap;
    }

    public void setStrMappingMap(Map<String, String> strMappingMap) {
        this.strMappingMap = strMappingMap;
    }
}

/*
 * Names the tables whose fields are to be queried: the data source by group id, group key and
 * source type, a schema, and either a single table name or a list of names, plus an app id and a
 * cache flag. Two constructors fill group id and table, one of them also group key, and everything
 * else goes through setters. Nothing here ties table to tables, so both may be set at once.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.util.List;

/**
 * @description: sql查询字段对象
 */
public class FieldQueryEntity {

    /**
     * 数据源ID
     */
    private String groupId;

    /**
     * 表
     */
    private String table;

    /**
     * 数据源Key
     */
    private String groupKey;

    /**
     * 数据源类型
     */
    private SourceType sourceType;

    /**
     * mysql 库名
     */
    private String schema;

    /**
     * 表名列表
     */
    private List<String> tables;

    /**
     * 是否查询缓存 默认false
     */
    private Boolean queryCache = false;

    private String appId;

    /**
     * Leaves queryCache at false and every other field null.
     */
    public FieldQueryEntity() {
    }

    public FieldQueryEntity(String groupId, String table) {
        this.groupId = groupId;
        this.table = table;
    }

    /**
     * Same as the two-argument form plus groupKey; sourceType, schema, tables and appId stay null
     * and queryCache stays false.
     */
    public FieldQueryEntity(String groupId, String table, String groupKey) {
        this.groupId = groupId;
        this.table = table;
        this.groupKey = groupKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public List<String> getTables() {
        return tables;
    }

    public void setTables(List<String> tables) {
        this.tables = tables;
    }

    public Boolean getQueryCache() {
        return queryCache;
    }

    /**
     * Accepts null, which replaces the false default, so getQueryCache then returns null.
     */
    public void setQueryCache(Boolean queryCache) {
        this.queryCache = queryCache;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}

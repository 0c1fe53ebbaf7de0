/*
 * Describes a logical source table as a serializable bean: the table name or SQL fragment, its
 * type and names, and flags and settings for parsing, datasource assembly, the tenant key and
 * caching. Fields are read and written through plain accessors, and a few start with non-trivial
 * defaults: needParse and needDatasourceAssemble are true, cacheTime is 3600 and removerScheme is
 * false. getOtherParams never returns null and substitutes a fresh empty map instead. copy builds
 * a new instance by passing every field through its getter and setter, and gives the copy its own
 * otherParams map.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Setters store values unchecked, null included. Apart from getOtherParams, the getters return the
 * stored value, so Boolean properties such as isDetailTable and removerScheme can come back null
 * if they were set that way.
 */
@ApiModel("数据来源表")
public class LogicTable implements Serializable {
    @ApiModelProperty("逻辑表id")
    private String id;
    @ApiModelProperty("表名/sql片段")
    private String table;
    /**
     * The codes listed in the annotation are not enforced; any Integer, or null, is stored.
     */
    @ApiModelProperty("表类型0:表名形式 1:sql片段形式 2:动态sql")
    private Integer tableType;
    @ApiModelProperty("逻辑表别名")
    private String tableAlias;
    @ApiModelProperty("逻辑表业务名称")
    private String tableText;
    /**
     * Kept as an Integer flag rather than a boolean, so it can also be null; no values are checked
     * here.
     */
    @ApiModelProperty("是否可修改")
    private Integer update;

    //指定数据源标识
    private String targetDataSourceId;

    //不需要租户key
    private boolean unnecessaryTenantKey;

    //控制sql编辑区域显示
    private boolean showSqlFilter;

    //eteams标准sql类型
    private String eteamsSqlType;

    //是否需要解析表定义
    private boolean needParse = true;

    //是否需要由数建装配数据源配置并设置到表中
    private boolean needDatasourceAssemble = true;

    //是否自行处理guid
    private boolean gdBySelf = false;

    //条件位置
    private String conditionPosition;

    private Long lableId;

    private String usage;

    //是否明细子表
    private Boolean isDetailTable;

    //移除scheme
    private Boolean removerScheme = false;

    //原始sql
    private String originsSql;

    //来源类型
    private SourceType sourceType;

    //分组标识
    private String groupId;

    private String permissionId;

    //是否需要缓存
    private boolean needCache;

    //缓存时间
    private int cacheTime = 3600;

    //表格信息
    private String tableInfo;

    private String appId;

    /**
     * May hold null, but callers reading through getOtherParams never see null: a null or empty
     * map is replaced by a new empty one on each call.
     */
    private Map<String,Object> otherParams;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTableText() {
        return tableText;
    }

    public void setTableText(String tableText) {
        this.tableText = tableText;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public Integer getTableType() {
        return tableType;
    }

    public void setTableType(Integer tableType) {
        this.tableType = tableType;
    }

    public Integer getUpdate() {
        return update;
    }

    public void setUpdate(Integer update) {
        this.update = update;
    }

    public boolean getUnnecessaryTenantKey() {
        return unnecessaryTenantKey;
    }

    public void setUnnecessaryTenantKey(boolean unnecessaryTenantKey) {
        this.unnecessaryTenantKey = unnecessaryTenantKey;
    }

    public String getTargetDataSourceId() {
        return targetDataSourceId;
    }

    public void setTargetDataSourceId(String targetDataSourceId) {
        this.targetDataSourceId = targetDataSourceId;
    }

    public String getEteamsSqlType() {
        return eteamsSqlType;
    }

    public void setEteamsSqlType(String eteamsSqlType) {
        this.eteamsSqlType = eteamsSqlType;
    }

    public boolean getShowSqlFilter() {
        return showSqlFilter;
    }

    public void setShowSqlFilter(boolean showSqlFilter) {
        this.showSqlFilter = showSqlFilter;
    }

    public boolean getNeedParse() {
        return needParse;
    }

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    public boolean getNeedDatasourceAssemble() {
        return needDatasourceAssemble;
    }

    public void setNeedDatasourceAssemble(boolean needDatasourceAssemble) {
        this.needDatasourceAssemble = needDatasourceAssemble;
    }

    public boolean getGdBySelf() {
        return gdBySelf;
    }

    public void setGdBySelf(boolean gdBySelf) {
        this.gdBySelf = gdBySelf;
    }

    public String getConditionPosition() {
        return conditionPosition;
    }

    public void setConditionPosition(String conditionPosition) {
        this.conditionPosition = conditionPosition;
    }

    public Long getLableId() {
        return lableId;
    }

    public void setLableId(Long lableId) {
        this.lableId = lableId;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public Boolean getRemoverScheme() {
        return removerScheme;
    }

    public void setRemoverScheme(Boolean removerScheme) {
        this.removerScheme = removerScheme;
    }

    public String getOriginsSql() {
        return originsSql;
    }

    public void setOriginsSql(String originsSql) {
        this.originsSql = originsSql;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    /**
     * Uses the is prefix where the other boolean getters use get; copy reads the flag through this
     * name.
     */
    public boolean isNeedCache() {
        return needCache;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    /**
     * Defaults to 3600 when never set. No unit or range is enforced, and zero or negative values
     * are stored as given.
     */
    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(String tableInfo) {
        this.tableInfo = tableInfo;
    }

    /**
     * Returns the Boolean as stored, so null means the flag was never set; copy passes that null
     * on unchanged.
     */
    public Boolean getDetailTable() {
        return isDetailTable;
    }

    public void setDetailTable(Boolean detailTable) {
        isDetailTable = detailTable;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * When the stored map is null or empty, this returns a new HashMap that is not kept, so
     * entries put into it have no lasting effect. For example, with otherParams null,
     * getOtherParams().put("k", 1) is lost and the next call again returns an empty map. Only a
     * non-empty stored map is returned itself, and changes made through it do stick. Use
     * setOtherParams to start a map.
     */
    public Map<String, Object> getOtherParams() {
        return MapUtils.isEmpty(otherParams)?new HashMap<String, Object>():otherParams;
    }

    public void setOtherParams(Map<String, Object> otherParams) {
        this.otherParams = otherParams;
    }

    /**
     * Builds a field-by-field copy through the getters and setters. Strings, boxed numbers and the
     * enum are shared as they are; only otherParams gets a new map, and its values are still
     * shared with the source. A field added to this class must also be set here, or the copy keeps
     * that field's default.
     */
    public LogicTable copy(){
        LogicTable copyTable=new LogicTable();
        copyTable.setId(this.getId());
        copyTable.setTable(this.getTable());
        copyTable.setTableText(this.getTableText());
        copyTable.setTableAlias(this.getTableAlias());
        copyTable.setTableType(this.getTableType());
        copyTable.setUpdate(this.getUpdate());
        copyTable.setUnnecessaryTenantKey(this.getUnnecessaryTenantKey());
        copyTable.setTargetDataSourceId(this.getTargetDataSourceId());
        copyTable.setEteamsSqlType(this.getEteamsSqlType());
        copyTable.setShowSqlFilter(this.getShowSqlFilter());
        copyTable.setNeedParse(this.getNeedParse());
        copyTable.setNeedDatasourceAssemble(this.getNeedDatasourceAssemble());
        copyTable.setGdBySelf(this.getGdBySelf());
        copyTable.setConditionPosition(this.getConditionPosition());
        copyTable.setLableId(this.getLableId());
        copyTable.setUsage(this.getUsage());
        copyTable.setRemoverScheme(this.getRemoverScheme());
        copyTable.setOriginsSql(this.getOriginsSql());
        copyTable.setSourceType(this.getSourceType());
        copyTable.setGroupId(this.getGroupId());
        copyTable.setPermissionId(this.getPermissionId());
        copyTable.setNeedCache(this.isNeedCache());
        copyTable.setCacheTime(this.getCacheTime());
        copyTable.setTableInfo(this.getTableInfo());
        copyTable.setDetailTable(this.getDetailTable());
        copyTable.setAppId(this.getAppId());
        // Because getOtherParams never returns null, the HashMap constructor always receives a
        // map. A null or empty source map gives the copy an empty HashMap instead of null. A
        // non-empty one gives a separate map with the same entries, so adding keys to the copy
        // leaves the source unchanged.
        Map<String, Object> otherParams=new HashMap<>(this.getOtherParams());
        copyTable.setOtherParams(otherParams);
        return copyTable;
    }
}

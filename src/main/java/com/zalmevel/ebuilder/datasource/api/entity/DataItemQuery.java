/*
 * Carries one permission check on a single data item: the data source table, SourceType and group,
 * the item's id, the LogicPermissionType being checked, an optional map of the item's values, an
 * app id and a slot for the check result. It is a plain Serializable bean with accessors and no
 * validation, so every field is null until set.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.LogicPermissionType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description: 查询实体
 */
public class DataItemQuery implements Serializable {

    @ApiModelProperty("数据源表ID")
    private String tableId;
    @ApiModelProperty("数据源类型")
    private SourceType sourceType;
    @ApiModelProperty("数据源分组")
    private String groupId;
    @ApiModelProperty("数据ID")
    private String dataId;
    @ApiModelProperty("操作类型")
    private LogicPermissionType logicPermissionType;
    /**
     * Keys and values are not constrained here; Java serialization of this object also needs every
     * value in the map to be serializable.
     */
    private Map<String, Object> dataInfo;
    @ApiModelProperty("鉴权结果")
    private Boolean checkResult;

    private String appId;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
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

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public LogicPermissionType getLogicPermissionType() {
        return logicPermissionType;
    }

    public void setLogicPermissionType(LogicPermissionType logicPermissionType) {
        this.logicPermissionType = logicPermissionType;
    }

    public Boolean getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(Boolean checkResult) {
        this.checkResult = checkResult;
    }

    public Map<String, Object> getDataInfo() {
        return dataInfo;
    }

    /**
     * Keeps the caller's map itself, not a copy.
     */
    public void setDataInfo(Map<String, Object> dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}

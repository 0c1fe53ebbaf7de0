/*
 * Holds one log entry of a data source operation as flat values: the source type, query
 * description and SQL, the result and table details, error text, tenant key, creator, trace id,
 * method name, group id, and create and update times. Every field is a String, Long or Date, so
 * structured queries and results have to be turned into text to be kept here. Nothing is
 * validated, and the one-argument constructor presets only the source type.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.Date;

/**
 * @description: 操作数据源信息记录类
 */
public class DataSourceRecord {

    /**
     * Named Id with a capital I, while its accessors getId and setId expose it as the bean
     * property id.
     */
    private Long Id;

    /**
     * A String, so a query object has to be rendered as text before it is stored here.
     */
    private String queryDto;

    /**
     * A plain String rather than the SourceType enum used by the other request entities, so no set
     * of allowed values is enforced.
     */
    private String sourceType;

    private String querySql;

    private String queryResult;

    private String tableInfo;

    private Date createTime;

    private Long creator;

    private String tenantKey;

    private String errorMessage;

    private String traceId;

    private String methodName;

    private String groupId;

    private Date updateTime;

    /**
     * Presets only the source type; the id, times and every other field start null.
     */
    public DataSourceRecord(String sourceType){
        this.sourceType = sourceType;
    }

    /**
     * Leaves every field null, for filling the record through setters.
     */
    public DataSourceRecord(){

    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public String getQueryDto() {
        return queryDto;
    }

    public void setQueryDto(String queryDto) {
        this.queryDto = queryDto;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getQuerySql() {
        return querySql;
    }

    public void setQuerySql(String querySql) {
        this.querySql = querySql;
    }

    public String getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(String queryResult) {
        this.queryResult = queryResult;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the given Date instance itself; Date is mutable, so changing that instance afterwards
     * changes this record's time too.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(String tableInfo) {
        this.tableInfo = tableInfo;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Bundles the inputs of one SQL execution request: where to run it (source type, group id, table
 * id, tenant key, app id, connection type), what to run (a single SQL string, a list of SQL
 * strings or a QueryDto, with SqlParamEntity parameters), paging numbers, and flags for
 * transactions, compression, master data source use, ignore-case and interception. It has no
 * behaviour beyond constructors and accessors, and nothing here checks that the fields agree with
 * each other. Three getters turn a null Boolean into a default, masterDsMark and allDs to false
 * and unnecessaryTenantKey to true, while the other Boolean getters return null when unset.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

import java.io.Serializable;
import java.util.List;

/**
 * @description: 执行SQL实体类
 */
public class ExecuteSqlEntity implements Serializable {
    /**
     * 数据源类别
     */
    private SourceType sourceType;
    /**
     * 数据源ID
     */
    private String groupId;
    /**
     * sql语句
     */
    private String sql;
    /**
     * 主键字段
     */
    private String groupKey;
    /**
     * 格式化
     */
    private Boolean format;
    /**
     * 服务名称
     */
    private String serviceName;
    /**
     * sql参数
     */
    private List<SqlParamEntity> params;
    /**
     * 表ID
     */
    private String tableId;

    /**
     * 跳页页数
     */
    private int pageNo;

    /**
     * 每页显示条数
     */
    private int pageSize;

    /**
     * 是否需要返回sql语句
     */
    private Boolean sqlReturnMark;
    /**
     * 连接方式
     */
    private String connectionType;

    /**
     * 压缩模式
     */
    private boolean needCompress;

    /**
     * sql列表
     */
    private List<String> sqlList;
    /**
     * 查询条件类
     */
    private QueryDto queryDto;

    /**
     * 根据数据源创建连接吗
     */
    private boolean createConnByDs = true;

    /**
     * 租户key
     */
    private String tenantKey;

    /**
     * 是否强制使用主库
     */
    private Boolean masterDsMark;

    /**
     * 事务id
     */
    private String transactionId;

    /**
     * 是否开启事务
     */
    private Boolean startTransaction;

    /**
     * 是否提交事务
     */
    private Boolean commitTransaction;

    /**
     * 是否回滚事务
     */
    private Boolean rollbackTransaction;
    /**
     * 是否需要主动在sql语句中添加租户关键字 默认为true
     */
    private Boolean unnecessaryTenantKey;

    /**
     * 是否刷新所有数据源 默认为false
     */
    private Boolean allDs;

    /**
     * 需要刷新的app下的数据源
     */
    private String appId;

    /**
     * Primitive with no initializer, so it is false until set and can never be null.
     */
    private boolean ignoreCase;

    /**
     * 调用方的微服务名
     */
    private String callerServiceName;
    /**
     * sql执行过程是否要拦截
     */
    private boolean interceptMark = false;

    public List<String> getSqlList() {
        return sqlList;
    }

    public void setSqlList(List<String> sqlList) {
        this.sqlList = sqlList;
    }

    /**
     * Leaves every field at its default: createConnByDs starts true and interceptMark false,
     * pageNo and pageSize are 0, and all object fields are null.
     */
    public ExecuteSqlEntity() {
    }

    /**
     * Fills groupId, sql and groupKey; sourceType and format stay null.
     */
    public ExecuteSqlEntity(String groupId, String sql, String groupKey) {
        this.groupId = groupId;
        this.sql = sql;
        this.groupKey = groupKey;
    }

    public ExecuteSqlEntity(SourceType sourceType, String groupId, String sql) {
        this.sourceType = sourceType;
        this.groupId = groupId;
        this.sql = sql;
    }

    /**
     * Differs from the SourceType constructor only in the first parameter type, so a call with a
     * bare null first argument is ambiguous and will not compile without a cast.
     */
    public ExecuteSqlEntity(Boolean format, String groupId, String sql) {
        this.groupId = groupId;
        this.sql = sql;
        this.format = format;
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

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    /**
     * Returns the raw field, so null when never set.
     */
    public Boolean getFormat() {
        return format;
    }

    public void setFormat(Boolean format) {
        this.format = format;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<SqlParamEntity> getParams() {
        return params;
    }

    /**
     * Stores the caller's list itself, so later additions to it show up in this request.
     */
    public void setParams(List<SqlParamEntity> params) {
        this.params = params;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Primitive int, so 0 when never set; no range check is done here, so zero or negative values
     * pass through unchanged, as with pageSize.
     */
    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Raw Boolean: null when unset, which callers have to tell apart from false.
     */
    public Boolean getSqlReturnMark() {
        return sqlReturnMark;
    }

    public void setSqlReturnMark(Boolean sqlReturnMark) {
        this.sqlReturnMark = sqlReturnMark;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public boolean getNeedCompress() {
        return needCompress;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public QueryDto getQueryDto() {
        return queryDto;
    }

    public void setQueryDto(QueryDto queryDto) {
        this.queryDto = queryDto;
    }

    /**
     * True unless setCreateConnByDs(false) has been called, because of the field initializer.
     */
    public boolean getCreateConnByDs() {
        return createConnByDs;
    }

    public void setCreateConnByDs(boolean createConnByDs) {
        this.createConnByDs = createConnByDs;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    /**
     * Null counts as false: both unset and null give false, and only Boolean.TRUE gives true.
     */
    public Boolean getMasterDsMark() {
        return masterDsMark != null && masterDsMark;
    }

    public void setMasterDsMark(Boolean masterDsMark) {
        this.masterDsMark = masterDsMark;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Returns the raw field like the commit and rollback getters, so any of the three can be null
     * and an if on it then throws NullPointerException, unlike the masterDsMark and allDs getters
     * that fold null into false.
     */
    public Boolean getStartTransaction() {
        return startTransaction;
    }

    public void setStartTransaction(Boolean startTransaction) {
        this.startTransaction = startTransaction;
    }

    public Boolean getCommitTransaction() {
        return commitTransaction;
    }

    public void setCommitTransaction(Boolean commitTransaction) {
        this.commitTransaction = commitTransaction;
    }

    public Boolean getRollbackTransaction() {
        return rollbackTransaction;
    }

    public void setRollbackTransaction(Boolean rollbackTransaction) {
        this.rollbackTransaction = rollbackTransaction;
    }

    /**
     * Null counts as true here, the opposite of getMasterDsMark: only an explicit
     * setUnnecessaryTenantKey(false) makes it return false.
     */
    public Boolean getUnnecessaryTenantKey() {
        return unnecessaryTenantKey == null || unnecessaryTenantKey;
    }

    public void setUnnecessaryTenantKey(Boolean unnecessaryTenantKey) {
        this.unnecessaryTenantKey = unnecessaryTenantKey;
    }

    /**
     * Null or unset gives false; only Boolean.TRUE gives true.
     */
    public Boolean getAllDs() {
        return allDs != null && allDs;
    }

    public void setAllDs(Boolean allDs) {
        this.allDs = allDs;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public String getCallerServiceName() {
        return callerServiceName;
    }

    public void setCallerServiceName(String callerServiceName) {
        this.callerServiceName = callerServiceName;
    }

    /**
     * False unless set, from the field initializer.
     */
    public boolean getInterceptMark() {
        return interceptMark;
    }

    public void setInterceptMark(boolean interceptMark) {
        this.interceptMark = interceptMark;
    }
}

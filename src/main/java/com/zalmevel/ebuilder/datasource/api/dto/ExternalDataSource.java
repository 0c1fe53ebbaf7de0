/*
 * Holds the settings of one external database connection as a Jackson-serializable bean, with a
 * plain getter and setter for each field. The settings cover host, port, credentials, pool sizing,
 * driver details and record metadata. An instance is built either empty, for Jackson or the
 * setters to fill, or through the long constructor, which fills only the connection and driver
 * fields. In JSON output a null field is left out, so a reader must treat a missing key as unset.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Jackson drops null fields. syncMark is a primitive boolean and is never null, so it is always
 * written, as false when it was never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalDataSource implements Serializable {
    /**
     * The long constructor does not take this, so only setId assigns it; an object built that way
     * serializes with no id key.
     */
    private String id;
    private String remoteHost;
    /**
     * The port is kept as text and is not range-checked or parsed here, so a value such as "3306"
     * stays a JSON string.
     */
    private String remotePort;
    private String dbName;
    private String dbUsername;
    private String dbPassword;
    /**
     * Not a constructor argument, so it stays null unless setInstance is called.
     */
    private String instance;
    private String dbType;
    /**
     * minConnection and maxConnection are not checked against each other here, so any rule that
     * one must not exceed the other lies with the code that reads them.
     */
    private Integer minConnection;
    private Integer maxConnection;
    /**
     * Flag-like values are held as Integer rather than int, so an unset value (null) differs from
     * 0 and is dropped from JSON.
     */
    private Integer usePool;
    private Integer connectionMode;
    private String connectionUrl;
    private String dataSourceId;
    private String poolType;
    private Integer isCluster;
    private String externalDBName;
    /**
     * No unit is fixed by this class; the value is stored and returned as given.
     */
    private Integer timeout;
    private String externalDBType;
    private String classPath;
    private String driverUrl;
    private String dbTypeVersion;
    private String driverFilename;
    private String encoding;
    private String tenantKey;
    /**
     * Both timestamps are plain strings with no parsing or format check here, and neither
     * constructor sets them.
     */
    private String createTime;
    private String updateTime;
    private String creator;
    private String module;
    private String name;
    private String connectionParams;
    private Integer canConnect;
    private Integer deleteType;

    /**
     * Not part of the constructor; it stays null, and so absent from JSON, until setHasRole is
     * called.
     */
    private Integer hasRole;

    /**
     * Primitive, so it starts as false and, unlike the wrapper fields, is always serialized.
     */
    private boolean syncMark;

    /**
     * Boxed Boolean, unlike syncMark, so it has three states: null (absent from JSON), true and
     * false.
     */
    private Boolean encodeMark;

    private String dbSchema;

    /**
     * Lets Jackson create the object before filling it through the setters; every field starts
     * null except syncMark, which starts false.
     */
    public ExternalDataSource() {
    }

    /**
     * Fills 22 fields. The other 15 (id, instance, encoding, tenantKey, createTime, updateTime,
     * creator, name, connectionParams, canConnect, deleteType, hasRole, syncMark, encodeMark and
     * dbSchema) keep their defaults. dbType is the third argument, before dbName, unlike the field
     * order. Many neighbouring parameters are Strings, so swapped arguments still compile.
     */
    public ExternalDataSource(String remoteHost, String remotePort, String dbType, String dbName, String dbUsername, String dbPassword,
                              Integer minConnection, Integer maxConnection, Integer usePool, Integer connectionMode, String connectionUrl,
                              String dataSourceId, String poolType, Integer isCluster, String externalDBName,
                              Integer timeout, String externalDBType, String classPath, String driverUrl, String dbTypeVersion,
                              String driverFilename, String module) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        // dbType is assigned from the third argument, ahead of dbName, matching the parameter
        // order rather than the field order.
        this.dbType = dbType;
        this.dbName = dbName;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.minConnection = minConnection;
        this.maxConnection = maxConnection;
        this.usePool = usePool;
        this.connectionMode = connectionMode;
        this.connectionUrl = connectionUrl;
        this.dataSourceId = dataSourceId;
        this.poolType = poolType;
        this.isCluster = isCluster;
        this.externalDBName = externalDBName;
        this.timeout = timeout;
        this.externalDBType = externalDBType;
        this.classPath = classPath;
        this.driverUrl = driverUrl;
        this.dbTypeVersion = dbTypeVersion;
        this.driverFilename = driverFilename;
        this.module = module;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(String remotePort) {
        this.remotePort = remotePort;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public void setDbUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    public Integer getMinConnection() {
        return minConnection;
    }

    public void setMinConnection(Integer minConnection) {
        this.minConnection = minConnection;
    }

    public Integer getMaxConnection() {
        return maxConnection;
    }

    public void setMaxConnection(Integer maxConnection) {
        this.maxConnection = maxConnection;
    }

    public Integer getUsePool() {
        return usePool;
    }

    public void setUsePool(Integer usePool) {
        this.usePool = usePool;
    }

    public Integer getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(Integer connectionMode) {
        this.connectionMode = connectionMode;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPoolType() {
        return poolType;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    /**
     * Jackson strips the get prefix, so this getter maps to the JSON property isCluster.
     */
    public Integer getIsCluster() {
        return isCluster;
    }

    public void setIsCluster(Integer isCluster) {
        this.isCluster = isCluster;
    }

    public String getExternalDBName() {
        return externalDBName;
    }

    public void setExternalDBName(String externalDBName) {
        this.externalDBName = externalDBName;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public String getExternalDBType() {
        return externalDBType;
    }

    public void setExternalDBType(String externalDBType) {
        this.externalDBType = externalDBType;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getDriverUrl() {
        return driverUrl;
    }

    public void setDriverUrl(String driverUrl) {
        this.driverUrl = driverUrl;
    }

    public String getDbTypeVersion() {
        return dbTypeVersion;
    }

    public void setDbTypeVersion(String dbTypeVersion) {
        this.dbTypeVersion = dbTypeVersion;
    }

    public String getDriverFilename() {
        return driverFilename;
    }

    public void setDriverFilename(String driverFilename) {
        this.driverFilename = driverFilename;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConnectionParams() {
        return connectionParams;
    }

    public void setConnectionParams(String connectionParams) {
        this.connectionParams = connectionParams;
    }

    public Integer getCanConnect() {
        return canConnect;
    }

    public void setCanConnect(Integer canConnect) {
        this.canConnect = canConnect;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    public Integer getHasRole() {
        return hasRole;
    }

    public void setHasRole(Integer hasRole) {
        this.hasRole = hasRole;
    }

    /**
     * Named getSyncMark rather than isSyncMark; Jackson still reads it as the property syncMark,
     * because a get-prefixed getter works for any type.
     */
    public boolean getSyncMark() {
        return syncMark;
    }

    public void setSyncMark(boolean syncMark) {
        this.syncMark = syncMark;
    }

    /**
     * Can return null, so unboxing the result into a boolean without a check would throw
     * NullPointerException.
     */
    public Boolean getEncodeMark() {
        return encodeMark;
    }

    public void setEncodeMark(Boolean encodeMark) {
        this.encodeMark = encodeMark;
    }

    /**
     * This setter comes before its getter, unlike the rest of the class; Jackson pairs them by
     * name, not by position.
     */
    public void setDbSchema(String dbSchema) {
        this.dbSchema = dbSchema;
    }

    public String getDbSchema() {
        return dbSchema;
    }

    /**
     * Prints every field, but dbUsername and dbPassword are shown masked when set, so logging this
     * object does not write them out.
     */
    @Override
    public String toString() {
        // Worked example: with dbPassword set to "x" the output reads dbPassword='******', and
        // with it null it reads dbPassword='null'. Numeric and boolean fields are printed without
        // quotes.
        return "ExternalDataSource{" +
                "id='" + id + '\'' +
                ", remoteHost='" + remoteHost + '\'' +
                ", remotePort='" + remotePort + '\'' +
                ", dbName='" + dbName + '\'' +
                ", dbUsername='" + (dbUsername == null ? null : "******") + '\'' +
                ", dbPassword='" + (dbPassword == null ? null : "******") + '\'' +
                ", instance='" + instance + '\'' +
                ", dbType='" + dbType + '\'' +
                ", minConnection=" + minConnection +
                ", maxConnection=" + maxConnection +
                ", usePool=" + usePool +
                ", connectionMode=" + connectionMode +
                ", connectionUrl='" + connectionUrl + '\'' +
                ", dataSourceId='" + dataSourceId + '\'' +
                ", poolType='" + poolType + '\'' +
                ", isCluster=" + isCluster +
                ", externalDBName='" + externalDBName + '\'' +
                ", timeout=" + timeout +
                ", externalDBType='" + externalDBType + '\'' +
                ", classPath='" + classPath + '\'' +
                ", driverUrl='" + driverUrl + '\'' +
                ", dbTypeVersion='" + dbTypeVersion + '\'' +
                ", driverFilename='" + driverFilename + '\'' +
                ", encoding='" + encoding + '\'' +
                ", tenantKey='" + tenantKey + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", creator='" + creator + '\'' +
                ", module='" + module + '\'' +
                ", name='" + name + '\'' +
                ", connectionParams='" + connectionParams + '\'' +
                ", canConnect=" + canConnect +
                ", deleteType=" + deleteType +
                ", hasRole=" + hasRole +
                ", syncMark=" + syncMark +
                ", encodeMark=" + encodeMark +
                ", dbSchema=" + dbSchema +
                '}';
    }
}

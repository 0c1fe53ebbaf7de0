/*
 * Carries the state of one installer import run as a serializable, mutable bean. It holds the
 * caller's identity and request-log details, tenant and task ids, old and new export and app ids,
 * the package payload as a file, file id or byte array, string-encoded id and rollback maps, and
 * many option flags and lookup maps. Values arrive through the all-field constructor or through
 * setters, and getters hand back the stored references rather than copies. Only a few members
 * compute anything: getOnlyNewExportId and getOnlyOldExportId prefer an app id over an export id,
 * getIeFuncSwitch reads an unset switch as false, setBigCacheParseSupportValue creates its map on
 * first use, and getStrMappingMap substitutes an empty map for null.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportModuleConflict;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;

/**
 * Implements Serializable, so every object actually stored in its fields, including map, list,
 * ImportDetail and ImportModuleConflict values, must itself be serializable, or writing the
 * context throws NotSerializableException.
 */
public class EbuilderInstallerContext implements Serializable {
    /**
     * Fixed stream version id: keeping this value lets serialized contexts be read back after
     * compatible field changes, while changing it makes those reads fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1188582982700194821L;

    //对应sys_b_group表中的ekey
    private String publishkitGroupKey;

    //目标类型：team(不使用到)，app
    private String targetType;

    //导入参数
    private String param;

    /**
     * Held only for callers to read; toString does not print it, and nothing here derives it from
     * appName or newTargetName.
     */
    private String newAppName;

    //权限处理方式(不使用到)
    private String authOptType;

    //各个目标应用的编码 key-exportid, value:导出包中对应的targetName
    private Map<String,String> queryTargetMap;

    /**
     * Echoed by toString, so a logged context shows its trace; nothing here generates one, so it
     * stays null unless a caller supplies it.
     */
    private String traceId;

    //选项算法的数据替换
    private Map<String,Map<Object,Object>> associateKeyMap;

    //是否创建新的表单，否的话就扔掉最早版本的表单
    private Boolean createNewForm;

    /**
     * Plain identifier string; this class keeps no link between it and updateExportFormId, so any
     * consistency between the two is up to the callers.
     */
    private String exportFormId;

    private String updateExportFormId;

    //应用配置信息
    private String config;

    /**
     * getSqlList returns this list itself, so records a caller adds to the returned list become
     * part of the context; the field stays null until it is set.
     */
    private List<EbuilderInstallerUpdateRecord> sqlList;

    //构件根据同源标记字段映射过滤
    private String homologyMarkerField;

    //版本管理 子表根据同源标记字段映射
    private Map<String,Map<String,String>> subHomologyMarkerFieldMap;

    /**
     * Boxed Boolean that stays null unless set, so testing it directly as a condition throws
     * NullPointerException on unboxing; comparing with Boolean.TRUE avoids that.
     */
    private Boolean doGitFilter;

    /**
     * Starts as FALSE only for the no-argument constructor; the full constructor and setAllTeams
     * store whatever they are given.
     */
    private Boolean allTeams = Boolean.FALSE;

    //大表单的数据是否需要转换
    private String dataTranserType;

    /**
     * Two-level map keyed by strings; its shape and keys are not checked here, and the getter
     * returns the same nested maps, so edits made through it change the context.
     */
    private Map<String, Map<String,String>> moduleEcodeMap;

    private Long dataMapFileId;

    /**
     * Open-ended extra parameters with Object values; for the context to serialize, each value put
     * here must be serializable as well.
     */
    private Map<String, Object> customParams;

    private String appType;
    // 是否支持重试
    private boolean retryEnable;
    // 新任务重试时使用(老的taskId)
    private Long retryTaskId;

    // 记录最新导入的应用名称
    private String newTargetName;
    /**
     * Kept as a raw string; no allowed values are checked here.
     */
    private String updateRange;

    // key: 功能名; Value:是否超过大缓存
    private Map<String, Boolean> bigCacheParseSupport;

    //需要对ig和流思别是否走大缓存
    Map<String, Map<String, Boolean>> otherCheck;

    /**
     * Untyped Object-to-Object map; readers must cast both keys and values themselves.
     */
    private Map<Object,Object> transferMap;

    // 分段导出分段类型
    private String segmentType;

    // 是否轮询导入
    private boolean pollImport;
    // 导入的服务名称 大包可以导入多个构件
    private List<String> serviceList;
    /**
     * Read by getIeFuncSwitch, which turns a null or empty map, and any absent key, into false, so
     * a switch needs an entry only when it is on.
     */
    private Map<String,Boolean> ieFuncSwitchMap;
    /**
     * Set from outside and never created or copied here, so the getter returns the same instance
     * and callers can update it in place.
     */
    private ImportModuleConflict moduleConflicts;

    // 是否强制覆盖
    private boolean forceUpdate;

    /**
     * Handled like moduleConflicts: stored and returned by reference, and null until the
     * constructor or setImportDetail assigns it.
     */
    private ImportDetail importDetail;

    // 是否忽略授权
    private boolean authUpdateIgnore;

    //特殊包标识字段
    private boolean spPackage;

    /**
     * Keyed by Long ids with string values; it sits alongside spPackage and specialFlag, but
     * nothing here ties the three together.
     */
    private Map<Long,String> spInfo;

    /**
     * Primitive, so it defaults to false; its accessor uses the get prefix, getSpecialFlag, rather
     * than is.
     */
    private boolean specialFlag;

    //大包中真实的导入类型
    private String trueImportType;

    //组织权限字段
    private Map<String, String> orgCheckFieldMap;


    // 发布效果app; 发布效果时不显示 待发布列表请求接口的任务状态
    private boolean publishApp;
    // 异步下载文件信息
    private Long asyncFileId;

    /**
     * Not a parameter of the full constructor, so it is set only through setImportPackageType, and
     * toString leaves it out.
     */
    private String importPackageType;
    /**
     * Also outside the full constructor; its accessors are named getAppBindDtos and
     * setAppBindDtos, so bean-style mappers see the property as appBindDtos rather than
     * ecodeAppBindDtos.
     */
    private List<EcodeAppBindDto> ecodeAppBindDtos;
    /**
     * Maps a string key to a list of string ids; set only through setEcodeAppIds and returned
     * without copying.
     */
    private Map<String,List<String>> ecodeAppIds;

    //用户在配置中选择的i18n导出的多语言分组类型
    private List<Integer> userChooseI18nType;

    /**
     * Read through getStrMappingMap, which never returns null; the field itself stays null until
     * setStrMappingMap is called.
     */
    private Map<String,String> strMappingMap;

    //导出包中exportId对应的ietype
    private Map<String, String> exportIdIetypeMap;
    //共享组织无法处理时的执行类型(failed,skip,error)
    private String orgHandleType;


    /**
     * These accessors sit above the field they serve; sendModules is set only by setSendModules,
     * because neither constructor takes it, and toString omits it.
     */
    public List<String> getSendModules() {
        return sendModules;
    }
    public void setSendModules(List<String> sendModules) {
        this.sendModules = sendModules;
    }
    //需要发送到新一代的模块 用于区分新一代还是老的ecode配置导入
    private List<String> sendModules;

    /**
     * Leaves every reference field null except allTeams, which starts as FALSE, and every
     * primitive flag false; the caller then fills the context through setters.
     */
    public EbuilderInstallerContext() {
    }

    /**
     * Assigns each argument straight to its field with no validation or copying, so lists, maps,
     * the byte array and the File stay shared with the caller. Many neighbouring parameters share
     * the type String or Long, so swapping two positions still compiles and fills the wrong
     * fields. The import package type, app binds, ecode app ids, i18n types, string mappings and
     * send modules are not covered here and need their setters.
     */
    public EbuilderInstallerContext(Long employeeId, String tenantKey, String serviceName, Date date, String ietype, List<String> exportIds, String oldExportId, String newExportId, String exportName, Long newAppId, Long oldAppId, Long taskId, Long fileId, String dataMap, File dataFile, Long dataFileId, Boolean dataConverted, byte[] byteData, String rollBackMap, String importType, String idMaps, Long folderId, Map fileIdMap, String appName, String eteamsId, String ip, String device, String requestUri, String requestUrl, Long userId, String userName, Boolean isTheSameTeam, String origin, String orgId, String source, String publishkitGroupKey, String targetType, String param, String newAppName, String authOptType, Map<String, String> queryTargetMap, String traceId, Map<String, Map<Object, Object>> associateKeyMap, Boolean createNewForm, String exportFormId, String updateExportFormId, String config, List<EbuilderInstallerUpdateRecord> sqlList, String homologyMarkerField, Map<String, Map<String, String>> subHomologyMarkerFieldMap, Boolean doGitFilter, Boolean allTeams, String dataTranserType, Map<String, Map<String, String>> moduleEcodeMap, Long dataMapFileId, Map<String, Object> customParams, String appType, boolean retryEnable, Long retryTaskId, String newTargetName, String updateRange, Map<String, Boolean> bigCacheParseSupport, Map<String, Map<String, Boolean>> otherCheck, Map<Object, Object> transferMap, String segmentType, boolean pollImport, String idChange, List<String> serviceList, Map<String, Boolean> ieFuncSwitchMap, ImportModuleConflict moduleConflicts, boolean forceUpdate, ImportDetail importDetail, boolean authUpdateIgnore, boolean spPackage, Map<Long, String> spInfo, boolean specialFlag, String trueImportType, Map<String, String> orgCheckFieldMap, boolean publishApp, Long asyncFileId, Map<String, String> exportIdIetypeMap, String orgHandleType) {
        this.employeeId = employeeId;
        this.tenantKey = tenantKey;
        this.serviceName = serviceName;
        this.date = date;
        this.ietype = ietype;
        this.exportIds = exportIds;
        this.oldExportId = oldExportId;
        this.newExportId = newExportId;
        this.exportName = exportName;
        this.newAppId = newAppId;
        this.oldAppId = oldAppId;
        this.taskId = taskId;
        this.fileId = fileId;
        this.dataMap = dataMap;
        this.dataFile = dataFile;
        this.dataFileId = dataFileId;
        this.dataConverted = dataConverted;
        this.byteData = byteData;
        this.rollBackMap = rollBackMap;
        this.importType = importType;
        this.idMaps = idMaps;
        this.folderId = folderId;
        this.fileIdMap = fileIdMap;
        this.appName = appName;
        this.eteamsId = eteamsId;
        this.ip = ip;
        this.device = device;
        this.requestUri = requestUri;
        this.requestUrl = requestUrl;
        this.userId = userId;
        this.userName = userName;
        this.isTheSameTeam = isTheSameTeam;
        this.origin = origin;
        this.orgId = orgId;
        this.source = source;
        this.publishkitGroupKey = publishkitGroupKey;
        this.targetType = targetType;
        this.param = param;
        this.newAppName = newAppName;
        this.authOptType = authOptType;
        this.queryTargetMap = queryTargetMap;
        this.traceId = traceId;
        this.associateKeyMap = associateKeyMap;
        this.createNewForm = createNewForm;
        this.exportFormId = exportFormId;
        this.updateExportFormId = updateExportFormId;
        this.config = config;
        this.sqlList = sqlList;
        this.homologyMarkerField = homologyMarkerField;
        this.subHomologyMarkerFieldMap = subHomologyMarkerFieldMap;
        this.doGitFilter = doGitFilter;
        // Overrides the FALSE field default even when the argument is null, so getAllTeams can
        // return null for contexts built this way.
        this.allTeams = allTeams;
        this.dataTranserType = dataTranserType;
        this.moduleEcodeMap = moduleEcodeMap;
        this.dataMapFileId = dataMapFileId;
        this.customParams = customParams;
        this.appType = appType;
        this.retryEnable = retryEnable;
        this.retryTaskId = retryTaskId;
        this.newTargetName = newTargetName;
        this.updateRange = updateRange;
        this.bigCacheParseSupport = bigCacheParseSupport;
        this.otherCheck = otherCheck;
        this.transferMap = transferMap;
        this.segmentType = segmentType;
        this.pollImport = pollImport;
        this.idChange = idChange;
        this.serviceList = serviceList;
        this.ieFuncSwitchMap = ieFuncSwitchMap;
        this.moduleConflicts = moduleConflicts;
        this.forceUpdate = forceUpdate;
        this.importDetail = importDetail;
        this.authUpdateIgnore = authUpdateIgnore;
        this.spPackage = spPackage;
        this.spInfo = spInfo;
        this.specialFlag = specialFlag;
        this.trueImportType = trueImportType;
        this.orgCheckFieldMap = orgCheckFieldMap;
        this.publishApp = publishApp;
        this.asyncFileId = asyncFileId;
        this.exportIdIetypeMap = exportIdIetypeMap;
        this.orgHandleType=orgHandleType;
    }

    public Long getAsyncFileId() {
        return asyncFileId;
    }

    public void setAsyncFileId(Long asyncFileId) {
        this.asyncFileId = asyncFileId;
    }
    // 是否允许获取所有组织

    public Boolean getAllTeams() {
        // Returns the wrapper, so callers that unbox it need a null check.
        return allTeams;
    }

    public void setAllTeams(Boolean allTeams) {
        this.allTeams = allTeams;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public Long getDataMapFileId() {
        return dataMapFileId;
    }

    public void setDataMapFileId(Long dataMapFileId) {
        this.dataMapFileId = dataMapFileId;
    }

    /**
     * Stored independently of userId and userName; nothing here derives one from another, so
     * callers set each one they need.
     */
    private Long employeeId;
    private String tenantKey;
    private String serviceName;
    private Date date;
    /**
     * A single type string for the whole run; per-export types live in exportIdIetypeMap, and
     * nothing here keeps the two in agreement.
     */
    private String ietype;
    /**
     * Shared by reference with whoever passed it in, and null until it is set.
     */
    private List<String> exportIds;
    private String oldExportId;
    private String newExportId;
    private String exportName;
    /**
     * When non-null, this id takes precedence over newExportId in getOnlyNewExportId.
     */
    private Long newAppId;
    /**
     * When non-null, this id takes precedence over oldExportId in getOnlyOldExportId.
     */
    private Long oldAppId;
    private Long taskId;
    private Long fileId;

    //导出放入映射
    private String dataMap;

    //数据文件
    private File dataFile;

    /**
     * Kept apart from dataFile and byteData; nothing here records which of the three carries the
     * payload, so readers must test each one for null.
     */
    private Long dataFileId;

    //数据转换标记
    private Boolean dataConverted;

    //导入数据
    private byte[] byteData;

    // 回滚关系映射
    private String rollBackMap;

    // 导出范围
    private String importType;

    // idMap
    private String idMaps;

    // 目录id
    private Long folderId;

    //新旧文件id映射
    private Map fileIdMap;

    //appName
    private String appName;

    //token
    private String eteamsId;

    //日志记录属性ip
    private String ip;

    //日志记录属性设备类型
    private String device;

    //日志记录属性请求uri
    private String requestUri;

    //日志记录属性请求url
    private String requestUrl;

    private Long userId;

    private String userName;

    /**
     * Its accessors are getTheSameTeam and setTheSameTeam, so bean introspection reports the
     * property as theSameTeam, while toString labels it isTheSameTeam.
     */
    private Boolean isTheSameTeam;

    // 做跨租户拉取时授权
    private String origin;

    private String orgId;

    private String source;

    /**
     * 作为跨租户导入单个流程是否需要根据父子关系重置ID，
     *  doNotRegenIds表示跨租户导入单个流程时，不需要根据流程的父子关系重置ID，而是自动识别ID，
     *  doRegenIds表示跨租户导入单个流程时，需要根据流程的父子关系重置ID
     */
    private String idChange;

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getNewAppId() {
        return newAppId;
    }

    public void setNewAppId(Long newAppId) {
        this.newAppId = newAppId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getDataMap() {
        return dataMap;
    }

    public void setDataMap(String dataMap) {
        this.dataMap = dataMap;
    }

    public Long getOldAppId() {
        return oldAppId;
    }

    public void setOldAppId(Long oldAppId) {
        this.oldAppId = oldAppId;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getIdMaps() {
        return idMaps;
    }

    public void setIdMaps(String idMaps) {
        this.idMaps = idMaps;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    /**
     * Raw Map without type parameters, so callers get unchecked keys and values and must cast
     * them.
     */
    public Map getFileIdMap() {
        return fileIdMap;
    }

    public void setFileIdMap(Map fileIdMap) {
        this.fileIdMap = fileIdMap;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getEteamsId() {
        return eteamsId;
    }

    public void setEteamsId(String eteamsId) {
        this.eteamsId = eteamsId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Boolean getTheSameTeam() {
        return isTheSameTeam;
    }

    public void setTheSameTeam(Boolean theSameTeam) {
        isTheSameTeam = theSameTeam;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public List<String> getExportIds() {
        return exportIds;
    }

    public void setExportIds(List<String> exportIds) {
        this.exportIds = exportIds;
    }

    public String getOldExportId() {
        return oldExportId;
    }

    public void setOldExportId(String oldExportId) {
        this.oldExportId = oldExportId;
    }

    public String getNewExportId() {
        return newExportId;
    }

    public void setNewExportId(String newExportId) {
        this.newExportId = newExportId;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    public List<EbuilderInstallerUpdateRecord> getSqlList() {
        return sqlList;
    }

    public void setSqlList(List<EbuilderInstallerUpdateRecord> sqlList) {
        this.sqlList = sqlList;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public Map<String, String> getQueryTargetMap() {
        return queryTargetMap;
    }

    public void setQueryTargetMap(Map<String, String> queryTargetMap) {
        this.queryTargetMap = queryTargetMap;
    }

    public String getRollBackMap() {
        return rollBackMap;
    }

    public void setRollBackMap(String rollBackMap) {
        this.rollBackMap = rollBackMap;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Map<String, Map<Object, Object>> getAssociateKeyMap() {
        return associateKeyMap;
    }

    public void setAssociateKeyMap(Map<String, Map<Object, Object>> associateKeyMap) {
        this.associateKeyMap = associateKeyMap;
    }

    public Boolean getCreateNewForm() {
        return createNewForm;
    }

    public void setCreateNewForm(Boolean createNewForm) {
        this.createNewForm = createNewForm;
    }

    public String getExportFormId() {
        return exportFormId;
    }

    public void setExportFormId(String exportFormId) {
        this.exportFormId = exportFormId;
    }

    public String getUpdateExportFormId() {
        return updateExportFormId;
    }

    public void setUpdateExportFormId(String updateExportFormId) {
        this.updateExportFormId = updateExportFormId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Returns the stored array itself, so writing into it changes the payload held by the context.
     */
    public byte[] getByteData() {
        return byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    /**
     * A File holds only a path, so serializing the context carries that path, not the file's
     * bytes; the file resolves only where that path is reachable.
     */
    public File getDataFile() {
        return dataFile;
    }

    public void setDataFile(File dataFile) {
        this.dataFile = dataFile;
    }

    public Long getDataFileId() {
        return dataFileId;
    }

    public void setDataFileId(Long dataFileId) {
        this.dataFileId = dataFileId;
    }

    public Boolean getDataConverted() {
        return dataConverted;
    }

    public void setDataConverted(Boolean dataConverted) {
        this.dataConverted = dataConverted;
    }

    public String getHomologyMarkerField() {
        return homologyMarkerField;
    }

    public void setHomologyMarkerField(String homologyMarkerField) {
        this.homologyMarkerField = homologyMarkerField;
    }

    public Map<String, Map<String, String>> getSubHomologyMarkerFieldMap() {
        return subHomologyMarkerFieldMap;
    }

    public void setSubHomologyMarkerFieldMap(Map<String, Map<String, String>> subHomologyMarkerFieldMap) {
        this.subHomologyMarkerFieldMap = subHomologyMarkerFieldMap;
    }

    public Boolean getDoGitFilter() {
        return doGitFilter;
    }

    public void setDoGitFilter(Boolean doGitFilter) {
        this.doGitFilter = doGitFilter;
    }

    public String getDataTranserType() {
        return dataTranserType;
    }

    public void setDataTranserType(String dataTranserType) {
        this.dataTranserType = dataTranserType;
    }

    public String getNewAppName() {
        return newAppName;
    }

    public void setNewAppName(String newAppName) {
        this.newAppName = newAppName;
    }
    /**
     * Primitive flag defaulting to false; retryTaskId is stored whatever this flag is, so readers
     * decide how the two combine.
     */
    public boolean isRetryEnable() {
        return retryEnable;
    }

    public void setRetryEnable(boolean retryEnable) {
        this.retryEnable = retryEnable;
    }

    public boolean isPollImport() {
        return pollImport;
    }

    public void setPollImport(boolean pollImport) {
        this.pollImport = pollImport;
    }

    public String getIdChange() {
        return idChange;
    }

    public void setIdChange(String idChange) {
        this.idChange = idChange;
    }

    @Override
    public String toString() {
        // Prints only a subset of fields; date, retryEnable, serviceList, spInfo, orgHandleType,
        // sendModules and the fields set only through setters are left out. byteData goes through
        // Arrays.toString, which lists every byte, so the text grows with the payload and reads
        // null when no array is set.
        return "EbuilderInstallerContext{" +
                "employeeId=" + employeeId +
                ", tenantKey='" + tenantKey + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", ietype='" + ietype + '\'' +
                ", exportIds=" + exportIds +
                ", oldExportId='" + oldExportId + '\'' +
                ", newExportId='" + newExportId + '\'' +
                ", exportName='" + exportName + '\'' +
                ", newAppId=" + newAppId +
                ", oldAppId=" + oldAppId +
                ", taskId=" + taskId +
                ", fileId=" + fileId +
                ", dataMap='" + dataMap + '\'' +
                ", dataFile=" + dataFile +
                ", dataFileId=" + dataFileId +
                ", dataConverted=" + dataConverted +
                ", byteData=" + Arrays.toString(byteData) +
                ", rollBackMap='" + rollBackMap + '\'' +
                ", importType='" + importType + '\'' +
                ", idMaps='" + idMaps + '\'' +
                ", folderId=" + folderId +
                ", fileIdMap=" + fileIdMap +
                ", appName='" + appName + '\'' +
                ", eteamsId='" + eteamsId + '\'' +
                ", ip='" + ip + '\'' +
                ", device='" + device + '\'' +
                ", requestUri='" + requestUri + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", isTheSameTeam=" + isTheSameTeam +
                ", origin='" + origin + '\'' +
                ", orgId='" + orgId + '\'' +
                ", source='" + source + '\'' +
                ", publishkitGroupKey='" + publishkitGroupKey + '\'' +
                ", targetType='" + targetType + '\'' +
                ", param='" + param + '\'' +
                ", queryTargetMap=" + queryTargetMap +
                ", traceId='" + traceId + '\'' +
                ", associateKeyMap=" + associateKeyMap +
                ", createNewForm=" + createNewForm +
                ", exportFormId='" + exportFormId + '\'' +
                ", updateExportFormId='" + updateExportFormId + '\'' +
                ", config='" + config + '\'' +
                ", sqlList=" + sqlList +
                ", homologyMarkerField='" + homologyMarkerField + '\'' +
                ", doGitFilter=" + doGitFilter +
                ", dataTranserType='" + dataTranserType + '\'' +
                ", moduleEcodeMap=" + moduleEcodeMap +
                ", dataMapFileId=" + dataMapFileId +
                ", customParams=" + customParams +
                ", pollImport=" + pollImport +
                ", exportIdIetypeMap=" + exportIdIetypeMap +
                ", forceUpdate=" + forceUpdate +
                '}';
    }

    public Map<String, Map<String, String>> getModuleEcodeMap() {
        return moduleEcodeMap;
    }

    public void setModuleEcodeMap(Map<String, Map<String, String>> moduleEcodeMap) {
        this.moduleEcodeMap = moduleEcodeMap;
    }

    public Map<String, String> getExportIdIetypeMap() {
        return exportIdIetypeMap;
    }

    public void setExportIdIetypeMap(Map<String, String> exportIdIetypeMap) {
        this.exportIdIetypeMap = exportIdIetypeMap;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Map<String, Boolean> getBigCacheParseSupport() {
        return bigCacheParseSupport;
    }

    public void setBigCacheParseSupport(Map<String, Boolean> bigCacheParseSupport) {
        this.bigCacheParseSupport = bigCacheParseSupport;
    }

    /**
     * Stores true under key. When the map is null it first installs a new HashMap, so a context
     * from the no-argument constructor can be marked without setup. An existing map is reused and
     * changed in place, so a map the caller handed in also gains the entry, and an unmodifiable
     * map throws UnsupportedOperationException. Example: with a null map, key "a" leaves {a=true};
     * calling again with "a" just rewrites true. orElse builds the spare HashMap on every call and
     * drops it when a map already exists.
     */
    public void setBigCacheParseSupportValue(String key) {
        this.bigCacheParseSupport = Optional.ofNullable(bigCacheParseSupport).orElse(new HashMap<>());
        this.bigCacheParseSupport.put(key, true);
    }

    public Map<String, Map<String, Boolean>> getOtherCheck() {
        return otherCheck;
    }

    public void setOtherCheck(Map<String, Map<String, Boolean>> otherCheck) {
        this.otherCheck = otherCheck;
    }

    public Long getRetryTaskId() {
        return retryTaskId;
    }

    public void setRetryTaskId(Long retryTaskId) {
        this.retryTaskId = retryTaskId;
    }

    /**
     * The matching setter sits further down the class; the value is a plain string and is not
     * checked against any set of modes here.
     */
    public String getOrgHandleType() {
        return orgHandleType;
    }

    public String getAuthOptType() {
        return authOptType;
    }

    public void setAuthOptType(String authOptType) {
        this.authOptType = authOptType;
    }

    public Map<Object, Object> getTransferMap() {
        return transferMap;
    }

    public void setTransferMap(Map<Object, Object> transferMap) {
        this.transferMap = transferMap;
    }
    public List<String> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<String> serviceList) {
        this.serviceList = serviceList;
    }

    public String getNewTargetName() {
        return newTargetName;
    }

    public void setNewTargetName(String newTargetName) {
        this.newTargetName = newTargetName;
    }

    public String getUpdateRange() {
        return updateRange;
    }
    public void setUpdateRange(String updateRange) {
        this.updateRange = updateRange;
    }

    public Map<String, Boolean> getIeFuncSwitchMap() {
        return ieFuncSwitchMap;
    }

    public void setIeFuncSwitchMap(Map<String, Boolean> ieFuncSwitchMap) {
        this.ieFuncSwitchMap = ieFuncSwitchMap;
    }
    public boolean getIeFuncSwitch(String key) {
        // MapUtils.isEmpty is true for both a null and an empty map, so either case returns false
        // before any lookup runs.
        if (MapUtils.isEmpty(this.ieFuncSwitchMap)) {
            // 开关未配置返回false
            return false;
        }
        // Example: with {a=true}, key "a" gives true, while key "b" falls back to the default
        // false.
        return ieFuncSwitchMap.getOrDefault(key, false);
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public ImportDetail getImportDetail() {
        return importDetail;
    }

    public void setImportDetail(ImportDetail importDetail) {
        this.importDetail = importDetail;
    }

    public ImportModuleConflict getModuleConflicts() {
        return moduleConflicts;
    }

    public void setModuleConflicts(ImportModuleConflict moduleConflicts) {
        this.moduleConflicts = moduleConflicts;
    }

    /**
     * Prefers the new app id, turned into a string, over newExportId. Example: newAppId=42 and
     * newExportId="x" gives "42"; with newAppId null it gives "x", and null when both are null.
     */
    public String getOnlyNewExportId() {
        return newAppId == null ? newExportId : newAppId.toString();
    }

    /**
     * Same rule on the old side: oldAppId as a string when present, otherwise oldExportId, which
     * may itself be null.
     */
    public String getOnlyOldExportId() {
        return oldAppId == null ? oldExportId : oldAppId.toString();
    }

    /**
     * Primitive boolean exposed with a get prefix; it is false when never set.
     */
    public boolean getAuthUpdateIgnore() {
        return authUpdateIgnore;
    }

    public void setAuthUpdateIgnore(boolean authUpdateIgnore) {
        this.authUpdateIgnore = authUpdateIgnore;
    }

    public boolean isSpPackage() {
        return spPackage;
    }

    public void setSpPackage(boolean spPackage) {
        this.spPackage = spPackage;
    }

    public Map<Long, String> getSpInfo() {
        return spInfo;
    }

    public void setSpInfo(Map<Long, String> spInfo) {
        this.spInfo = spInfo;
    }

    public boolean getSpecialFlag() {
        return specialFlag;
    }

    public void setSpecialFlag(boolean specialFlag) {
        this.specialFlag = specialFlag;
    }

    public String getTrueImportType() {
        return trueImportType;
    }

    public void setTrueImportType(String trueImportType) {
        this.trueImportType = trueImportType;
    }

    /**
     * Paired with getOrgHandleType further up; the full constructor also sets this field, through
     * its last parameter.
     */
    public void setOrgHandleType(String orgHandleType) {
        this.orgHandleType = orgHandleType;
    }

    public Map<String, String> getOrgCheckFieldMap() {
        return orgCheckFieldMap;
    }

    public void setOrgCheckFieldMap(Map<String, String> orgCheckFieldMap) {
        this.orgCheckFieldMap = orgCheckFieldMap;
    }

    public boolean isPublishApp() {
        return publishApp;
    }

    public void setPublishApp(boolean publishApp) {
        this.publishApp = publishApp;
    }

    public String getImportPackageType() {
        return importPackageType;
    }


    public void setImportPackageType(String importPackageType) {
        this.importPackageType = importPackageType;
    }
    public List<EcodeAppBindDto> getAppBindDtos() {
        return ecodeAppBindDtos;
    }

    public void setAppBindDtos(List<EcodeAppBindDto> ecodeAppBindDtos) {
        this.ecodeAppBindDtos = ecodeAppBindDtos;
    }

    public Map<String,List<String>> getEcodeAppIds() {
        return ecodeAppIds;
    }

    public void setEcodeAppIds(Map<String, List<String>> ecodeAppIds) {
        this.ecodeAppIds = ecodeAppIds;
    }
    /**
     * Not set by either constructor and not printed by toString, so it stays null unless
     * setUserChooseI18nType runs.
     */
    public List<Integer> getUserChooseI18nType() {
        return userChooseI18nType;
    }

    public void setUserChooseI18nType(List<Integer> userChooseI18nType) {
        this.userChooseI18nType = userChooseI18nType;
    }
    public Map<String, String> getStrMappingMap() {
        // While the field is null, each call returns a fresh empty HashMap that is not stored, so
        // entries put into it are lost. Callers that want to add mappings must call
        // setStrMappingMap first; once it is set, the stored map itself is returned and edits
        // persist.
        if(strMappingMap == null){
            return new HashMap<>();
        }
        return strMappingMap;
    }

    /**
     * Passing null puts the getter back on its empty-map fallback.
     */
    public void setStrMappingMap(Map<String, String> strMappingMap) {
        this.strMappingMap = strMappingMap;
    }
}

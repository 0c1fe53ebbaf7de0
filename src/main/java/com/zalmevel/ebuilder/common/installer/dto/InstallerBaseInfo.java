/*
 * Holds the settings and working state of one import as a mutable, serializable bean, going by the
 * fields' own comments. These cover the import kind and file and task ids, package and version
 * ids, maps for replacing ids and strings, the target app and form, i18n data, the requesting user
 * and request details, and progress records. No method computes anything. Fields are filled either
 * one at a time through setters or all at once by the all-arguments constructor, and read back
 * through getters. Collections are stored and returned by reference, so every holder of an
 * instance, or of a map passed into it, sees the others' changes.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportDetail;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends nothing and overrides neither equals nor hashCode, so two instances are equal only when
 * they are the same object. No setter or constructor checks its input, so any reference field may
 * be null, and each primitive boolean field starts as false.
 */
public class InstallerBaseInfo implements Serializable {

    /**
     * The fixed serialVersionUID lets Java serialization read bytes written by this class after
     * fields are added or removed, provided the types of kept fields stay compatible. Changing the
     * number makes earlier serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7933596471754448403L;

    /**
     * Held as plain text rather than an enum, so nothing here rejects a value outside the listed
     * codes. A reader must compare with string equality, for example "1".equals(importType), not
     * against the number 1.
     */
    private String importType; // 0（zip）/ 1online / 2pm
    /**
     * Boxed Long, like the other id fields, so an unset id reads as null rather than 0.
     */
    private Long fileId; // 文件id
    private Long taskId; // 任务id
    private String oldTenantKey; // old_tenant_key
    /**
     * Boxed Boolean with three states: true, false, and null when never set. Unboxing null into
     * boolean throws NullPointerException, so a reader must check for null first;
     * Boolean.TRUE.equals(value) gives false for both false and null.
     */
    private Boolean theSameTenantKey; // 是否本空间导入
    /**
     * 高级发布目标导入类型
     * pm_packet:普通发布包、transportPackage:eteams.transport型、application:新型高级发布包
     */
    private String targetType;

    // 导入的文件
    private String config; // 配置文件版本
    private String origin; //包来源
    private String ietype; // 模块类型 -- online 导入时，导入的类型
    private String exportIds; // exportId & 应用id -- online 导入时，应用包的id
    private String oldExportId; // 旧exportId -- online 导入时，目标类型的旧包id
    private String newExportId; // 新exportId -- online 导入时，粘贴生成的新id
    private String updateExportId; // -- online 导入时，待更新目标类型的id
    private String oldVersionId; // 旧versionId -- online 导入时，旧包版本号
    private String newVersionId; // 新versionId -- online 导入时，新版本号
    private String callBackTag; // 橙单回调标记

    private Map<String, String> exportIdMap;// 表单应用包exportid--临时处理用
    // 替换字符串的map
    private Map<String, String> homologyMarkerFieldMap;
    // 替换ID的map
    private Map<String, Map<String, Map<String, String>>> subHomologyMarkerFieldMap;
    private Map<String, String> exportNameMap;
    private Map<String, String> configMap;
    private Map<String, String> exportIdIetypeMap;
    private Map<String, List<String>> exportIdModuleMap;
    /**
     * Not a parameter of the all-arguments constructor and not printed by toString, so only
     * setEcodeAppIds fills it, and a logged instance never shows it.
     */
    private Map<String, List<String>> ecodeAppIds;

    private Map<String, String> callBackTagMap;

    /**
     * Declared as a Set, so a service added twice is kept once, and iteration order follows
     * whichever Set implementation the setter or constructor receives.
     */
    private Set<String> serviceList;

    /**
     * Like ecodeAppIds, it is missing from both the all-arguments constructor and toString, so
     * only its setter fills it.
     */
    private Map<String, String> strMappingMap;

    // 数据库字段
    private String appType; // appType
    private String publishkitGroupKey; // publishkit的groupKey和online的appId
    private Long folderId;
    private String orgId;
    private String source;
    private Long updateAppId; // 待更新应用的Id
    private Long  oldAppId;
    private Long  newAppId;
    private String appName; // 应用名称
    private String newAppName;  // 新应用名
    /**
     * Boxed like theSameTenantKey, so null here means never set, which is distinct from false.
     */
    private Boolean createNewForm;  // 是否创建新的表单
    private String exportFormId;    //主表单的包id
    private String updateExportFormId;    // 待更新主表单的包id
    private String moduleFlag; //moduleflag

    // 这里只放service用到的部分国际化关键数据
    @Deprecated
    private Map<String, String> ecodeMap;
    private List<String> ecodeFileList;
    private Map<String, Map<String, String>> moduleEcodeMap;
    //国际化 模块-(key-value)
    private Map<String, Map<String, String>> ecodeMapParams;


    /**
     * The Set values drop a repeated Integer under the same key. toString leaves this map out.
     */
    private Map<String, Set<Integer>> multilingualismTypeMap;

    //用户请求 新增的导入参数
    private List<Integer> userChooseI18nType;
    // 用户信息
    private Long userId;
    private String userName;
    private Long employeeId;
    private String tenantKey;
    private String eteamsId; // 项目id
    /**
     * Java serialization writes this object together with the rest of the instance, so User,
     * ImportDetail, IeUpdateDTO and every value placed in customParams or in the innermost lists
     * of ietypeModuleDetailMap must be Serializable. Otherwise writing the instance throws
     * NotSerializableException.
     */
    private User user;

    // 请求参数
    private String ip;
    private String device;
    private String url;
    private String uri;
    private String param;
    /**
     * Printed by toString together with ip, device, url, uri and param, so any log line that
     * renders an instance carries this id alongside the request values.
     */
    private String traceId;
    // 导入过程详情信息
    private Map<String, ImportDetail> detailMap;
    // 其他参数
    private Map<String, Object> customParams;
    // ie version other info
    private Map<String, String> ieVersionOtherInfoMap;
    // 映射更新时，是否忽略权限更新
    private boolean authUpdateIgnore;
    // 组织唯一性处理类型
    private String orgHandleType;
    // 组织源id - 唯一标识字段
    private Map<String, Map<String, String>> sourceIdMap;

    @Deprecated
    private Map<String, List<IeUpdateDTO>> updateIeRecordMap;

    @Deprecated
    private Map<String, List<String>> commonTableMap;
    @Deprecated
    private Map<String, List<String>> commonTableExportIdMap;

    // 自定义表单唯一关键字段
    @Deprecated
    private Map<String, String> cusOnlyCheckKeyMap;

    // 授权更新配置
    private String authOptType;

    // 工作流可视化模式
    private Boolean workflowMode;
    // 导入包的类型信息
    private String segmentType;
    // 包类型详情 ie类型下 具体模块 具体轮询执行的多个folder 判断是否具有同名的数据
    private Map<String,Map<String,Map<String,List<Object>>>> ietypeModuleDetailMap;

    /**
     * Both annotations rename the JSON key to _appType for fastjson and Jackson alike. A payload
     * with "_appType" therefore fills this field, while "appType" fills the appType field, and the
     * two values stay separate in both directions.
     */
    @JSONField(name = "_appType")
    @JsonProperty(value = "_appType")
    private String appTypeBak;

    // 另加校验内容
    private Map<String, Map<String, Boolean>> otherCheck;

    /**
     * Starts as Boolean.FALSE only for instances made by the no-arguments constructor. The
     * all-arguments constructor and setAllTeams overwrite it with whatever they receive, null
     * included.
     */
    private Boolean allTeams = Boolean.FALSE; //allTeams
    //是否轮询导入
    private boolean pollImport;
    //导入更新覆盖方式
    private String idChange;
    //导入名字改变
    private String newTargetName;
    //导入更新范围
    private String updateRange;
    //统计导出时间的开关
    private boolean exportReport;
    // 是否是政务的综合大包
    private boolean spPackage;
    //政务异构导入 注入的异构信息
    private Map<Long, String> spInfo;

    //高版本基线
    private String highBaseVersion;

    /**
     * With the getter isPaidApp and setter setPaidApp, the JavaBeans property name works out to
     * paidApp, not isPaidApp. Jackson and fastjson name it that way unless configured otherwise.
     */
    private boolean isPaidApp;

    // 节点校验配置
    private Map<String, String> orgCheckFieldMap;

    /**
     * The last parameter of the all-arguments constructor; toString does not print it.
     */
    private Long asyncFileId;

    /**
     * Neither the all-arguments constructor nor toString touches this field, so it stays null
     * until setImportPackageType is called.
     */
    private String importPackageType;

    public Long getAsyncFileId() {
        return asyncFileId;
    }

    public void setAsyncFileId(Long asyncFileId) {
        this.asyncFileId = asyncFileId;
    }

    /**
     * Can return null despite the FALSE default, once null has been passed to the setter or the
     * all-arguments constructor.
     */
    public Boolean getAllTeams() {
        return allTeams;
    }

    /**
     * Accepts null with no check and replaces the FALSE default.
     */
    public void setAllTeams(Boolean allTeams) {
        this.allTeams = allTeams;
    }

    /**
     * Although the Java property is appTypeBak, JSON written or read through fastjson or Jackson
     * uses the key _appType for this value, because of the field annotations.
     */
    public String getAppTypeBak() {
        return appTypeBak;
    }

    public void setAppTypeBak(String appTypeBak) {
        this.appTypeBak = appTypeBak;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getOldTenantKey() {
        return oldTenantKey;
    }

    public void setOldTenantKey(String oldTenantKey) {
        this.oldTenantKey = oldTenantKey;
    }

    public Boolean getTheSameTenantKey() {
        return theSameTenantKey;
    }

    public void setTheSameTenantKey(Boolean theSameTenantKey) {
        this.theSameTenantKey = theSameTenantKey;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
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

    public Long getOldAppId() {
        return oldAppId;
    }

    public void setOldAppId(Long oldAppId) {
        this.oldAppId = oldAppId;
    }

    public Long getNewAppId() {
        return newAppId;
    }

    public void setNewAppId(Long newAppId) {
        this.newAppId = newAppId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public Long getUpdateAppId() {
        return updateAppId;
    }

    public void setUpdateAppId(Long updateAppId) {
        this.updateAppId = updateAppId;
    }

    public String getExportIds() {
        return exportIds;
    }

    public void setExportIds(String exportIds) {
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

    public String getUpdateExportId() {
        return updateExportId;
    }

    public void setUpdateExportId(String updateExportId) {
        this.updateExportId = updateExportId;
    }

    /**
     * Returns the stored map itself, as every collection getter here does, so a put or remove by
     * the caller changes this instance's state. The result is null until a map has been supplied.
     */
    public Map<String, String> getExportIdMap() {
        return exportIdMap;
    }

    public void setExportIdMap(Map<String, String> exportIdMap) {
        this.exportIdMap = exportIdMap;
    }

    public Map<String, String> getExportNameMap() {
        return exportNameMap;
    }

    public void setExportNameMap(Map<String, String> exportNameMap) {
        this.exportNameMap = exportNameMap;
    }

    /**
     * The returned User is also rendered by toString, through its own toString method.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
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

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, String> configMap) {
        this.configMap = configMap;
    }

    public String getOldVersionId() {
        return oldVersionId;
    }

    public void setOldVersionId(String oldVersionId) {
        this.oldVersionId = oldVersionId;
    }

    public String getNewVersionId() {
        return newVersionId;
    }

    public void setNewVersionId(String newVersionId) {
        this.newVersionId = newVersionId;
    }

    public Map<String, String> getHomologyMarkerFieldMap() {
        return homologyMarkerFieldMap;
    }

    public void setHomologyMarkerFieldMap(Map<String, String> homologyMarkerFieldMap) {
        this.homologyMarkerFieldMap = homologyMarkerFieldMap;
    }

    /**
     * The live map is shared with every holder of this instance, so an ImportDetail added through
     * the returned reference is visible to all of them.
     */
    public Map<String, ImportDetail> getDetailMap() {
        return detailMap;
    }

    public void setDetailMap(Map<String, ImportDetail> detailMap) {
        this.detailMap = detailMap;
    }

    public Map<String, String> getEcodeMap() {
        return ecodeMap;
    }

    public void setEcodeMap(Map<String, String> ecodeMap) {
        this.ecodeMap = ecodeMap;
    }

    public List<String> getEcodeFileList() {
        return ecodeFileList;
    }

    public void setEcodeFileList(List<String> ecodeFileList) {
        this.ecodeFileList = ecodeFileList;
    }

    public Map<String, String> getExportIdIetypeMap() {
        return exportIdIetypeMap;
    }

    public void setExportIdIetypeMap(Map<String, String> exportIdIetypeMap) {
        this.exportIdIetypeMap = exportIdIetypeMap;
    }

    public Map<String, List<String>> getExportIdModuleMap() {
        return exportIdModuleMap;
    }

    public void setExportIdModuleMap(Map<String, List<String>> exportIdModuleMap) {
        this.exportIdModuleMap = exportIdModuleMap;
    }

    public Map<String, Map<String, String>> getModuleEcodeMap() {
        return moduleEcodeMap;
    }

    public void setModuleEcodeMap(Map<String, Map<String, String>> moduleEcodeMap) {
        this.moduleEcodeMap = moduleEcodeMap;
    }

    /**
     * Values are typed only as Object, so a reader must cast to the type it expects. A value of a
     * different type throws ClassCastException at that cast.
     */
    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Map<String, String> getIeVersionOtherInfoMap() {
        return ieVersionOtherInfoMap;
    }

    public void setIeVersionOtherInfoMap(Map<String, String> ieVersionOtherInfoMap) {
        this.ieVersionOtherInfoMap = ieVersionOtherInfoMap;
    }

    public String getNewAppName() {
        return newAppName;
    }

    public void setNewAppName(String newAppName) {
        this.newAppName = newAppName;
    }

    public Map<String, List<IeUpdateDTO>> getUpdateIeRecordMap() {
        return updateIeRecordMap;
    }

    public void setUpdateIeRecordMap(Map<String, List<IeUpdateDTO>> updateIeRecordMap) {
        this.updateIeRecordMap = updateIeRecordMap;
    }

    public Map<String, List<String>> getCommonTableMap() {
        return commonTableMap;
    }

    public void setCommonTableMap(Map<String, List<String>> commonTableMap) {
        this.commonTableMap = commonTableMap;
    }

    public Map<String, List<String>> getCommonTableExportIdMap() {
        return commonTableExportIdMap;
    }

    public void setCommonTableExportIdMap(Map<String, List<String>> commonTableExportIdMap) {
        this.commonTableExportIdMap = commonTableExportIdMap;
    }

    public Map<String, String> getCusOnlyCheckKeyMap() {
        return cusOnlyCheckKeyMap;
    }

    public void setCusOnlyCheckKeyMap(Map<String, String> cusOnlyCheckKeyMap) {
        this.cusOnlyCheckKeyMap = cusOnlyCheckKeyMap;
    }

    public String getModuleFlag() {
        return moduleFlag;
    }

    public void setModuleFlag(String moduleFlag) {
        this.moduleFlag = moduleFlag;
    }

    public Set<String> getServiceList() {
        return serviceList;
    }

    public void setServiceList(Set<String> serviceList) {
        this.serviceList = serviceList;
    }

    public Map<String, Map<String, Boolean>> getOtherCheck() {
        return otherCheck;
    }

    public void setOtherCheck(Map<String, Map<String, Boolean>> otherCheck) {
        this.otherCheck = otherCheck;
    }

    public String getCallBackTag() {
        return callBackTag;
    }

    public void setCallBackTag(String callBackTag) {
        this.callBackTag = callBackTag;
    }

    public String getAuthOptType() {
        return authOptType;
    }

    public void setAuthOptType(String authOptType) {
        this.authOptType = authOptType;
    }

    public Boolean getWorkflowMode() {
        return workflowMode;
    }

    public void setWorkflowMode(Boolean workflowMode) {
        this.workflowMode = workflowMode;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    /**
     * Four levels deep, with List<Object> innermost. Map.get returns null for an absent key at any
     * level, so a caller walking down to a list must check each level for null.
     */
    public Map<String, Map<String, Map<String, List<Object>>>> getIetypeModuleDetailMap() {
        return ietypeModuleDetailMap;
    }

    public void setIetypeModuleDetailMap(Map<String, Map<String, Map<String, List<Object>>>> ietypeModuleDetailMap) {
        this.ietypeModuleDetailMap = ietypeModuleDetailMap;
    }

    public Map<String, String> getCallBackTagMap() {
        return callBackTagMap;
    }

    public void setCallBackTagMap(Map<String, String> callBackTagMap) {
        this.callBackTagMap = callBackTagMap;
    }

    /**
     * Primitive, so it reads false when never set, or when a JSON payload omits the key and the
     * parser leaves the default.
     */
    public boolean isPollImport() {
        return pollImport;
    }

    public void setPollImport(boolean pollImport) {
        this.pollImport = pollImport;
    }

    public String getNewTargetName() {
        return newTargetName;
    }

    public void setNewTargetName(String newTargetName) {
        this.newTargetName = newTargetName;
    }

    public String getIdChange() {
        return idChange;
    }

    public void setIdChange(String idChange) {
        this.idChange = idChange;
    }

    public Map<String, Map<String, Map<String, String>>> getSubHomologyMarkerFieldMap() {
        return subHomologyMarkerFieldMap;
    }

    public void setSubHomologyMarkerFieldMap(Map<String, Map<String, Map<String, String>>> subHomologyMarkerFieldMap) {
        this.subHomologyMarkerFieldMap = subHomologyMarkerFieldMap;
    }

    public String getUpdateRange() {
        return updateRange;
    }

    public void setUpdateRange(String updateRange) {
        this.updateRange = updateRange;
    }

    public boolean isExportReport() {
        return exportReport;
    }

    public void setExportReport(boolean exportReport) {
        this.exportReport = exportReport;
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

    /**
     * Uses the get prefix on a primitive boolean. JavaBeans introspection and Jackson accept get
     * as well as is, so the property is named authUpdateIgnore.
     */
    public boolean getAuthUpdateIgnore() {
        return authUpdateIgnore;
    }

    public void setAuthUpdateIgnore(boolean authUpdateIgnore) {
        this.authUpdateIgnore = authUpdateIgnore;
    }

    public String getOrgHandleType() {
        return orgHandleType;
    }

    public void setOrgHandleType(String orgHandleType) {
        this.orgHandleType = orgHandleType;
    }

    public Map<String, Map<String, String>> getSourceIdMap() {
        return sourceIdMap;
    }

    public void setSourceIdMap(Map<String, Map<String, String>> sourceIdMap) {
        this.sourceIdMap = sourceIdMap;
    }

    public Map<String, String> getOrgCheckFieldMap() {
        return orgCheckFieldMap;
    }

    public void setOrgCheckFieldMap(Map<String, String> orgCheckFieldMap) {
        this.orgCheckFieldMap = orgCheckFieldMap;
    }

    /**
     * Prints only part of the state. It leaves out subHomologyMarkerFieldMap,
     * multilingualismTypeMap, userChooseI18nType, detailMap, customParams, ieVersionOtherInfoMap,
     * orgHandleType, sourceIdMap, the deprecated maps after ecodeMap, idChange, newTargetName,
     * updateRange, exportReport, spPackage, spInfo, highBaseVersion, isPaidApp, orgCheckFieldMap,
     * asyncFileId, importPackageType, ecodeAppIds, strMappingMap and ecodeMapParams.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and maps and lists print through their own
        // toString, so the output grows with their contents. For example, importType "1" prints as
        // importType='1', while a null importType prints as importType='null', which cannot be
        // told apart from the text "null".
        return "InstallerBaseInfo{" +
                "importType='" + importType + '\'' +
                ", fileId=" + fileId +
                ", taskId=" + taskId +
                ", oldTenantKey='" + oldTenantKey + '\'' +
                ", theSameTenantKey=" + theSameTenantKey +
                ", targetType='" + targetType + '\'' +
                ", config='" + config + '\'' +
                ", origin='" + origin + '\'' +
                ", ietype='" + ietype + '\'' +
                ", exportIds='" + exportIds + '\'' +
                ", oldExportId='" + oldExportId + '\'' +
                ", newExportId='" + newExportId + '\'' +
                ", updateExportId='" + updateExportId + '\'' +
                ", oldVersionId='" + oldVersionId + '\'' +
                ", newVersionId='" + newVersionId + '\'' +
                ", callBackTag='" + callBackTag + '\'' +
                ", exportIdMap=" + exportIdMap +
                ", homologyMarkerFieldMap=" + homologyMarkerFieldMap +
                ", exportNameMap=" + exportNameMap +
                ", configMap=" + configMap +
                ", appType='" + appType + '\'' +
                ", publishkitGroupKey='" + publishkitGroupKey + '\'' +
                ", folderId=" + folderId +
                ", orgId='" + orgId + '\'' +
                ", source='" + source + '\'' +
                ", updateAppId=" + updateAppId +
                ", oldAppId=" + oldAppId +
                ", newAppId=" + newAppId +
                ", appName='" + appName + '\'' +
                ", newAppName='" + newAppName + '\'' +
                ", createNewForm=" + createNewForm +
                ", exportFormId='" + exportFormId + '\'' +
                ", updateExportFormId='" + updateExportFormId + '\'' +
                ", moduleFlag='" + moduleFlag + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", employeeId=" + employeeId +
                ", tenantKey='" + tenantKey + '\'' +
                ", eteamsId='" + eteamsId + '\'' +
                ", user=" + user +
                ", ip='" + ip + '\'' +
                ", device='" + device + '\'' +
                ", url='" + url + '\'' +
                ", uri='" + uri + '\'' +
                ", param='" + param + '\'' +
                ", traceId='" + traceId + '\'' +
                ", ecodeMap=" + ecodeMap +
                ", ecodeFileList=" + ecodeFileList +
                ", exportIdIetypeMap=" + exportIdIetypeMap +
                ", exportIdModuleMap=" + exportIdModuleMap +
                ", moduleEcodeMap=" + moduleEcodeMap +
                ", serviceList=" + serviceList +
                ", authOptType='" + authOptType + '\'' +
                ", workflowMode=" + workflowMode +
                ", segmentType='" + segmentType + '\'' +
                ", ietypeModuleDetailMap=" + ietypeModuleDetailMap +
                ", appTypeBak='" + appTypeBak + '\'' +
                ", otherCheck=" + otherCheck +
                ", allTeams=" + allTeams +
                ", pollImport=" + pollImport +
                ", authUpdateIgnore=" + authUpdateIgnore +
                ", callBackTagMap=" + callBackTagMap +
                '}';
    }

    public String getHighBaseVersion() {
        return highBaseVersion;
    }

    public void setHighBaseVersion(String highBaseVersion) {
        this.highBaseVersion = highBaseVersion;
    }

    /**
     * Reads the isPaidApp field. The accessor pair exposes it under the bean name paidApp.
     */
    public boolean isPaidApp() {
        return isPaidApp;
    }

    /**
     * Named setPaidApp, not setIsPaidApp, so it pairs with isPaidApp() under the bean property
     * paidApp.
     */
    public void setPaidApp(boolean paidApp) {
        isPaidApp = paidApp;
    }

    public Map<String, Set<Integer>> getMultilingualismTypeMap() {
        return multilingualismTypeMap;
    }

    public void setMultilingualismTypeMap(Map<String, Set<Integer>> multilingualismTypeMap) {
        this.multilingualismTypeMap = multilingualismTypeMap;
    }

    /**
     * Needed because declaring the all-arguments constructor removes Java's implicit default
     * constructor. Without it, tools that create beans reflectively before calling setters, such
     * as Jackson and fastjson by default, could not build an instance.
     */
    public InstallerBaseInfo() {
        super();
    }

    /**
     * Takes every argument by position. Many neighbours share a type, such as runs of String or
     * Map<String, String>, so swapping two of them still compiles and silently fills the wrong
     * fields. Collections are stored by reference, not copied. importPackageType,
     * userChooseI18nType, ecodeAppIds, strMappingMap and ecodeMapParams have no parameter and stay
     * null.
     */
    public InstallerBaseInfo(String importType, Long fileId, Long taskId, String oldTenantKey, Boolean theSameTenantKey, String targetType, String config, String origin, String ietype, String exportIds, String oldExportId, String newExportId, String updateExportId, String oldVersionId, String newVersionId, String callBackTag, Map<String, String> exportIdMap, Map<String, String> homologyMarkerFieldMap, Map<String, Map<String, Map<String, String>>> subHomologyMarkerFieldMap, Map<String, String> exportNameMap, Map<String, String> configMap, Map<String, String> exportIdIetypeMap, Map<String, List<String>> exportIdModuleMap, Map<String, String> callBackTagMap, Set<String> serviceList, String appType, String publishkitGroupKey, Long folderId, String orgId, String source, Long updateAppId, Long oldAppId, Long newAppId, String appName, String newAppName, Boolean createNewForm, String exportFormId, String updateExportFormId, String moduleFlag, Map<String, String> ecodeMap, List<String> ecodeFileList, Map<String, Map<String, String>> moduleEcodeMap, Long userId, String userName, Long employeeId, String tenantKey, String eteamsId, User user, String ip, String device, String url, String uri, String param, String traceId, Map<String, ImportDetail> detailMap, Map<String, Object> customParams, Map<String, String> ieVersionOtherInfoMap, boolean authUpdateIgnore, String orgHandleType, Map<String, Map<String, String>> sourceIdMap, Map<String, List<IeUpdateDTO>> updateIeRecordMap, Map<String, List<String>> commonTableMap, Map<String, List<String>> commonTableExportIdMap, Map<String, String> cusOnlyCheckKeyMap, String authOptType, Boolean workflowMode, String segmentType, Map<String, Map<String, Map<String, List<Object>>>> ietypeModuleDetailMap, String appTypeBak, Map<String, Map<String, Boolean>> otherCheck, Boolean allTeams, boolean pollImport, String idChange, String newTargetName, String updateRange, boolean exportReport, boolean spPackage, Map<Long, String> spInfo, String highBaseVersion, boolean isPaidApp, Map<String, String> orgCheckFieldMap, Long asyncFileId) {
        this.importType = importType;
        this.fileId = fileId;
        this.taskId = taskId;
        this.oldTenantKey = oldTenantKey;
        this.theSameTenantKey = theSameTenantKey;
        this.targetType = targetType;
        this.config = config;
        this.origin = origin;
        this.ietype = ietype;
        this.exportIds = exportIds;
        this.oldExportId = oldExportId;
        this.newExportId = newExportId;
        this.updateExportId = updateExportId;
        this.oldVersionId = oldVersionId;
        this.newVersionId = newVersionId;
        this.callBackTag = callBackTag;
        this.exportIdMap = exportIdMap;
        this.homologyMarkerFieldMap = homologyMarkerFieldMap;
        this.subHomologyMarkerFieldMap = subHomologyMarkerFieldMap;
        this.exportNameMap = exportNameMap;
        this.configMap = configMap;
        this.exportIdIetypeMap = exportIdIetypeMap;
        this.exportIdModuleMap = exportIdModuleMap;
        this.callBackTagMap = callBackTagMap;
        this.serviceList = serviceList;
        this.appType = appType;
        this.publishkitGroupKey = publishkitGroupKey;
        this.folderId = folderId;
        this.orgId = orgId;
        this.source = source;
        this.updateAppId = updateAppId;
        this.oldAppId = oldAppId;
        this.newAppId = newAppId;
        this.appName = appName;
        this.newAppName = newAppName;
        this.createNewForm = createNewForm;
        this.exportFormId = exportFormId;
        this.updateExportFormId = updateExportFormId;
        this.moduleFlag = moduleFlag;
        this.ecodeMap = ecodeMap;
        this.ecodeFileList = ecodeFileList;
        this.moduleEcodeMap = moduleEcodeMap;
        this.multilingualismTypeMap = multilingualismTypeMap;
        this.userId = userId;
        this.userName = userName;
        this.employeeId = employeeId;
        this.tenantKey = tenantKey;
        this.eteamsId = eteamsId;
        this.user = user;
        this.ip = ip;
        this.device = device;
        this.url = url;
        this.uri = uri;
        this.param = param;
        this.traceId = traceId;
        this.detailMap = detailMap;
        this.customParams = customParams;
        this.ieVersionOtherInfoMap = ieVersionOtherInfoMap;
        this.authUpdateIgnore = authUpdateIgnore;
        this.orgHandleType = orgHandleType;
        this.sourceIdMap = sourceIdMap;
        this.updateIeRecordMap = updateIeRecordMap;
        this.commonTableMap = commonTableMap;
        this.commonTableExportIdMap = commonTableExportIdMap;
        this.cusOnlyCheckKeyMap = cusOnlyCheckKeyMap;
        this.authOptType = authOptType;
        this.workflowMode = workflowMode;
        this.segmentType = segmentType;
        this.ietypeModuleDetailMap = ietypeModuleDetailMap;
        this.appTypeBak = appTypeBak;
        this.otherCheck = otherCheck;
        // Replaces the FALSE default with the argument as given, so passing null here leaves
        // getAllTeams returning null.
        this.allTeams = allTeams;
        this.pollImport = pollImport;
        this.idChange = idChange;
        this.newTargetName = newTargetName;
        this.updateRange = updateRange;
        this.exportReport = exportReport;
        this.spPackage = spPackage;
        this.spInfo = spInfo;
        this.highBaseVersion = highBaseVersion;
        this.isPaidApp = isPaidApp;
        this.orgCheckFieldMap = orgCheckFieldMap;
        // Assigned from the final parameter, so callers must pass the async file id last, after
        // orgCheckFieldMap.
        this.asyncFileId = asyncFileId;
    }

    /**
     * Not set by either constructor, so it returns null until the setter is called.
     */
    public String getImportPackageType() {
        return importPackageType;
    }

    public void setImportPackageType(String importPackageType) {
        this.importPackageType = importPackageType;
    }

    /**
     * A List, so, unlike the Set values of multilingualismTypeMap, it keeps repeated numbers and
     * the caller's order. It is not set by the all-arguments constructor.
     */
    public List<Integer> getUserChooseI18nType() {
        return userChooseI18nType;
    }

    public void setUserChooseI18nType(List<Integer> userChooseI18nType) {
        this.userChooseI18nType = userChooseI18nType;
    }

    /**
     * Returns the live map. Each key maps to a list that keeps duplicates, in the order they were
     * added.
     */
    public Map<String, List<String>> getEcodeAppIds() {
        return ecodeAppIds;
    }

    public void setEcodeAppIds(Map<String, List<String>> ecodeAppIds) {
        this.ecodeAppIds = ecodeAppIds;
    }

    /**
     * Returns null until setStrMappingMap is called, because neither constructor assigns it.
     */
    public Map<String, String> getStrMappingMap() {
        return strMappingMap;
    }

    public void setStrMappingMap(Map<String, String> strMappingMap) {
        this.strMappingMap = strMappingMap;
    }

    /**
     * Two-level map; a reader must check the inner map for null, since Map.get returns null for a
     * missing outer key.
     */
    public Map<String, Map<String, String>> getEcodeMapParams() {
        return ecodeMapParams;
    }

    public void setEcodeMapParams(Map<String, Map<String, String>> ecodeMapParams) {
        this.ecodeMapParams = ecodeMapParams;
    }
}

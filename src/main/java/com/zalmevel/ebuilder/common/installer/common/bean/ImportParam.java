/*
 * Carries the parameters of one import request as a serializable bean: each field is read and
 * written through a plain getter and setter with no validation or derived values, and toString
 * renders most of them as text. No method depends on another or on call order. The only explicit
 * default is allTeams, set to false; the primitive booleans start false and every other reference
 * field starts null. appTypeBak is bound to the JSON key "_appType" for both fastjson and Jackson.
 * The two paid flags use different accessor naming, which decides the property names those
 * libraries see.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalmevel.ebuilder.common.installer.dto.integration.IntegrationSpecialRefImportDto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Because the class implements Serializable, every object placed in importDetails, the two
 * matching-data maps, strMappingMap, roleLinkEmpMap, importLanguagesSet and
 * integrationSpecialRefImportDto must itself be serializable, or Java serialization throws
 * NotSerializableException.
 */
public class ImportParam implements Serializable {

    /**
     * Pinned so that instances serialized earlier still deserialize after compatible class
     * changes; changing the value makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8620595673473278313L;

    private Long fileId;

    /**
     * Null until set; the getter hands back the very list the setter received, so edits made by
     * callers show up here.
     */
    private List<ImportDetail> importDetails;

    private String importType;

    private String targetType;

    private String localPackageNumber;

    private String origin;

    private String source;

    private Long randomId;

    /**
     * Stored as raw text, as customParams is; nothing in this class parses or checks these
     * strings, so their format is up to whoever reads them.
     */
    private String config;

    private Long employeeId;

    private String tenantKey;
    private Long taskId;

    private String customParams;

    /**
     * Primitive, so it can never be null and stays false when a payload omits it, unlike the boxed
     * allTeams.
     */
    private boolean retryEnable;
    /**
     * 是否引用部门为全部
     */
    private Boolean allTeams = false;


    private String authOptType;

    private String segmentType;

    //不匹配对象
    private Map<String, Map<String, List<ToResolveDataDto>>> misMatchingData;

    /**
     * Has the same two-level shape as misMatchingData: an outer key, then an inner key, then a
     * list of ToResolveDataDto. The getter returns the stored map itself, so callers that change
     * it change this object.
     */
    private Map<String, Map<String, List<ToResolveDataDto>>> disMatchingData;
    /**
     *是否生成导入报告
     */
    private boolean exportReport;
    /** 字符串ID映射 */
    private Map<String, String> strMappingMap;
    /**
     * 应用ID
     * 用来指定需要更新应用的ID
     */
    @Deprecated
    private Long updateAppId;

    /**
     * 组织ID
     */
    private String orgId;

    private String appType;

    private Long folderId;

    private String appId;

    private String newAppName;

    private String appMark;

    /**
     * Both annotations bind this field to the key "_appType", so fastjson and Jackson read and
     * write it under that name rather than appTypeBak. This keeps it apart from the "appType" key
     * used by the appType field.
     */
    @JSONField(name = "_appType")
    @com.fasterxml.jackson.annotation.JsonProperty("_appType")
    private String appTypeBak;

    private String publishkitGroupKey;

    private String initType;

    private String moduleFlag;

    private String fetchInitApp;

    private String idChange;

    private boolean pollImport;

    /**
     * Declared without an access modifier, so classes in the same package can reach it directly as
     * well as through its accessors.
     */
    Map<String, List<String>> roleLinkEmpMap;

    private String highBaseVersion;
    /**
     * The accessors are isPaidApp and setPaidApp, so bean-based mappers see this field as the
     * property paidApp. isPaid below, with getIsPaid and setIsPaid, is seen as isPaid. Renaming
     * either accessor changes the key used in serialized payloads.
     */
    @Deprecated
    private boolean isPaidApp;

    private boolean isPaid;

    /**
     * Declared as a List, so order and duplicate entries are kept exactly as given.
     */
    private List<Integer> importLanguagesSet;
    /**
     * 数据池是否不完整
     */
    private boolean poolUnComplete;

    private IntegrationSpecialRefImportDto integrationSpecialRefImportDto;

    /**
     * Returns the boxed flag, which starts as false but becomes null if setAllTeams(null) is
     * called or a payload supplies null; code that unboxes the result has to allow for that.
     */
    public Boolean getAllTeams() {
        return allTeams;
    }

    public void setAllTeams(Boolean allTeams) {
        this.allTeams = allTeams;
    }

    public String getAppTypeBak() {
        return appTypeBak;
    }

    public void setAppTypeBak(String appTypeBak) {
        this.appTypeBak = appTypeBak;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public boolean isExportReport() {
        return exportReport;
    }

    public void setExportReport(boolean exportReport) {
        this.exportReport = exportReport;
    }


    public Long getUpdateAppId() {
        return updateAppId;
    }

    public void setUpdateAppId(Long updateAppId) {
        this.updateAppId = updateAppId;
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

    public List<ImportDetail> getImportDetails() {
        return importDetails;
    }

    public void setImportDetails(List<ImportDetail> importDetails) {
        this.importDetails = importDetails;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public Long getRandomId() {
        return randomId;
    }

    public void setRandomId(Long randomId) {
        this.randomId = randomId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getLocalPackageNumber() {
        return localPackageNumber;
    }

    public void setLocalPackageNumber(String localPackageNumber) {
        this.localPackageNumber = localPackageNumber;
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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getAppMark() {
        return appMark;
    }

    public void setAppMark(String appMark) {
        this.appMark = appMark;
    }


    public String getCustomParams() {
        return customParams;
    }

    public void setCustomParams(String customParams) {
        this.customParams = customParams;
    }

    public String getNewAppName() {
        return newAppName;
    }

    public void setNewAppName(String newAppName) {
        this.newAppName = newAppName;
    }

    public String getInitType() {
        return initType;
    }

    public String getModuleFlag() {
        return moduleFlag;
    }

    public void setModuleFlag(String moduleFlag) {
        this.moduleFlag = moduleFlag;
    }

    public void setInitType(String initType) {
        this.initType = initType;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }

    public void setRetryEnable(boolean retryEnable) {
        this.retryEnable = retryEnable;
    }

    public Map<String, Map<String, List<ToResolveDataDto>>> getMisMatchingData() {
        return misMatchingData;
    }

    public void setMisMatchingData(Map<String, Map<String, List<ToResolveDataDto>>> misMatchingData) {
        this.misMatchingData = misMatchingData;
    }

    public Map<String, Map<String, List<ToResolveDataDto>>> getDisMatchingData() {
        return disMatchingData;
    }

    public void setDisMatchingData(Map<String, Map<String, List<ToResolveDataDto>>> disMatchingData) {
        this.disMatchingData = disMatchingData;
    }

    public String getAuthOptType() {
        return authOptType;
    }

    public void setAuthOptType(String authOptType) {
        this.authOptType = authOptType;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public String getFetchInitApp() {
        return fetchInitApp;
    }

    public void setFetchInitApp(String fetchInitApp) {
        this.fetchInitApp = fetchInitApp;
    }

    public String getIdChange() {
        return idChange;
    }

    public void setIdChange(String idChange) {
        this.idChange = idChange;
    }

    public boolean isPollImport() {
        return pollImport;
    }

    public void setPollImport(boolean pollImport) {
        this.pollImport = pollImport;
    }

    public Map<String, List<String>> getRoleLinkEmpMap() {
        return roleLinkEmpMap;
    }

    public void setRoleLinkEmpMap(Map<String, List<String>> roleLinkEmpMap) {
        this.roleLinkEmpMap = roleLinkEmpMap;
    }

    public String getHighBaseVersion() {
        return highBaseVersion;
    }

    public void setHighBaseVersion(String highBaseVersion) {
        this.highBaseVersion = highBaseVersion;
    }

    public boolean isPaidApp() {
        return isPaidApp;
    }

    public void setPaidApp(boolean paidApp) {
        isPaidApp = paidApp;
    }

    public boolean getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(boolean paid) {
        isPaid = paid;
    }

    public boolean isPoolUnComplete() {
        return poolUnComplete;
    }

    public void setPoolUnComplete(boolean poolUnComplete) {
        this.poolUnComplete = poolUnComplete;
    }

    public List<Integer> getImportLanguagesSet() {
        return importLanguagesSet;
    }

    public void setImportLanguagesSet(List<Integer> importLanguagesSet) {
        this.importLanguagesSet = importLanguagesSet;
    }

    public IntegrationSpecialRefImportDto getIntegrationSpecialRefImportDto() {
        return integrationSpecialRefImportDto;
    }

    public void setIntegrationSpecialRefImportDto(IntegrationSpecialRefImportDto integrationSpecialRefImportDto) {
        this.integrationSpecialRefImportDto = integrationSpecialRefImportDto;
    }

    public Map<String, String> getStrMappingMap() {
        return strMappingMap;
    }

    public void setStrMappingMap(Map<String, String> strMappingMap) {
        this.strMappingMap = strMappingMap;
    }

    @Override
    public String toString() {
        // Concatenates the fields directly, so null values print as null, with a null string shown
        // as importType='null', and collections print through their own toString. strMappingMap
        // and integrationSpecialRefImportDto do not appear in the text.
        return "ImportParam{" +
                "fileId=" + fileId +
                ", importDetails=" + importDetails +
                ", importType='" + importType + '\'' +
                ", targetType='" + targetType + '\'' +
                ", localPackageNumber='" + localPackageNumber + '\'' +
                ", origin='" + origin + '\'' +
                ", source='" + source + '\'' +
                ", randomId=" + randomId +
                ", config='" + config + '\'' +
                ", employeeId=" + employeeId +
                ", tenantKey='" + tenantKey + '\'' +
                ", taskId=" + taskId +
                ", customParams='" + customParams + '\'' +
                ", retryEnable=" + retryEnable +
                ", authOptType='" + authOptType + '\'' +
                ", segmentType='" + segmentType + '\'' +
                ", allTeams=" + allTeams +
                ", misMatchingData=" + misMatchingData +
                ", disMatchingData=" + disMatchingData +
                ", exportReport=" + exportReport +
                ", updateAppId=" + updateAppId +
                ", orgId='" + orgId + '\'' +
                ", appType='" + appType + '\'' +
                ", folderId=" + folderId +
                ", appId='" + appId + '\'' +
                ", newAppName='" + newAppName + '\'' +
                ", appMark='" + appMark + '\'' +
                ", appTypeBak='" + appTypeBak + '\'' +
                ", publishkitGroupKey='" + publishkitGroupKey + '\'' +
                ", initType='" + initType + '\'' +
                ", moduleFlag='" + moduleFlag + '\'' +
                ", fetchInitApp='" + fetchInitApp + '\'' +
                ", idChange='" + idChange + '\'' +
                ", pollImport=" + pollImport +
                ", roleLinkEmpMap=" + roleLinkEmpMap +
                ", highBaseVersion='" + highBaseVersion + '\'' +
                ", isPaidApp=" + isPaidApp +
                ", isPaid=" + isPaid +
                ", importLanguagesSet=" + importLanguagesSet +
                ", poolUnComplete=" + poolUnComplete +
                '}';
    }
}

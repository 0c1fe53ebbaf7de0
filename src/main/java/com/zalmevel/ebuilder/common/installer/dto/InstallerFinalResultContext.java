/*
 * Gathers the outcome of one finished install or import into a serializable bundle of ids, names,
 * caller and tenant data and a success flag. The three-argument constructor fills it from an
 * installer result, which gives the task id and status, and an installer status record, which
 * gives almost everything else. The plain getters and setters then let callers read or override
 * any value afterwards. Whether the status record carries an old app id decides which id fields
 * are filled.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.InstallerResult;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class InstallerFinalResultContext implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2138749905161988914L;
    /**
     * 异步任务表Id
     */
    private Long taskId;
    /**
     * 导入数据类型
     */
    private String importType;
    /**
     * 结果消息key
     */
    private String serviceName;
    /**
     * 发布类型
     */
    private String ietype;
    /**
     * 导入导出表的源id
     */
    private String oldExportId;
    /**
     * 导入导出表的当前id
     */
    private String newExportId;
    /**
     * 导入导出名称
     */
    private String exportName;
    /**
     * 旧应用Id
     */
    private Long oldAppId;
    /**
     * 新应用Id
     */
    private Long newAppId;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 导入后业务结果是否成功
     */
    private Boolean resultSuccess;
    /**
     * 导入组名
     */
    private String publishkitGroupKey;
    /**
     * 接口调用者id
     */
    private Long employeeId;
    /**
     * 租户key
     */
    private String tenantKey;
    /**
     * eteams工作区Id
     */
    private String eteamsId;
    /**
     * 用户id
     */
    private Long userId;
    /**
     * Display name of the user, copied from the status record alongside userId.
     */
    private String userName;
    /**
     * 文件id
     */
    private Long asyncFileId;

    /**
     * 其他自定义参数
     */
    private Map<String, Object> customParams;

    /**
     * Leaves every field null; values then come only through the setters.
     */
    public InstallerFinalResultContext() {

    }

    /**
     * Maps both sources field by field, and asyncFileId is the one field it never sets. Both
     * arguments must be non-null, since each is dereferenced before any check.
     */
    public InstallerFinalResultContext(InstallerResult installerResult, EbuilderInstallerStatus installerStatus, String serviceName) {
        this.taskId = installerResult.getTaskId();
        this.importType = installerStatus.getImportType();
        this.serviceName = serviceName;
        this.ietype = installerStatus.getIetype();
        // A null old app id marks a non-application import: export ids and name are copied as
        // given, while oldAppId, newAppId and appName stay null.
        if (Objects.isNull(installerStatus.getOldAppId())) {
            // 非应用
            this.oldExportId = installerStatus.getOldExportId();
            this.newExportId = installerStatus.getNewExportId();
            this.exportName = installerStatus.getExportName();
        } else {
            // 应用
            this.oldAppId = Long.parseLong(installerStatus.getOldAppId());
            this.newAppId = Long.parseLong(installerStatus.getNewAppId());
            this.appName = installerStatus.getAppName();
            // The export ids are rebuilt from the parsed app ids, so code that reads the export
            // fields sees filled values in either branch; for example an old app id of "0042"
            // parses to 42 and is stored here as "42".
            this.oldExportId = this.oldAppId.toString();
            this.newExportId = this.newAppId.toString();
            this.exportName = this.appName;
        }
        // The comparison ignores case, so "SUCCESS" and "Success" both give true, while a null or
        // any other status gives false; this constructor therefore never leaves resultSuccess
        // null.
        this.resultSuccess = "success".equalsIgnoreCase(installerResult.getStatus());
        this.publishkitGroupKey = installerStatus.getPublishkitGroupKey();
        // A null employee id stays null, while "1001" becomes 1001L; a non-numeric value makes
        // parseLong throw NumberFormatException.
        this.employeeId = Optional.ofNullable(installerStatus.getEmployeeId()).map(Long::parseLong).orElse(null);
        this.tenantKey = installerStatus.getTenantKey();
        this.eteamsId = installerStatus.getEteamsId();
        this.userId = installerStatus.getUserId();
        this.userName = installerStatus.getUserName();
        this.customParams = installerStatus.getCustomParams();
    }

    /**
     * Only this setter fills asyncFileId, so it stays null after the mapping constructor until it
     * is set here.
     */
    public Long getAsyncFileId() {
        return asyncFileId;
    }

    public void setAsyncFileId(Long asyncFileId) {
        this.asyncFileId = asyncFileId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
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

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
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

    public Boolean getResultSuccess() {
        return resultSuccess;
    }

    public void setResultSuccess(Boolean resultSuccess) {
        this.resultSuccess = resultSuccess;
    }

    public String getPublishkitGroupKey() {
        return publishkitGroupKey;
    }

    public void setPublishkitGroupKey(String publishkitGroupKey) {
        this.publishkitGroupKey = publishkitGroupKey;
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

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}

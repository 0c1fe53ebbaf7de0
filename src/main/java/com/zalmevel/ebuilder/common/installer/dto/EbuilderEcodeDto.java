/*
 * Carries the parameters for an app-bundle import or publish run: ids for the tenant, task, export
 * and employee; app and package mode; publish flags; value maps for template binding,
 * configuration values and app-id conversion; a single app-bind record; the list of imported bind
 * records; and the ids handed to the next lifecycle step. It is Serializable and has only plain
 * accessors. The single bind record is exposed under the property name appBindDto.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 特殊参数实体类
 */
public class EbuilderEcodeDto implements Serializable {

    /**
     * Fixed serialVersionUID so serialized copies stay readable across compatible class changes.
     */
    private static final long serialVersionUID = 2513998005651254856L;

    private Long id;

    private String name;

    private String fieldid;

    private String tenantKey;

    private String taskId;

    private String exportId;

    /**
     * Stored as a String here, while other classes in this package keep employeeId as a Long.
     */
    private String employeeId;

    private String appMode;

    /**
     * Integer wrapper, so an unset mode is null, not 0.
     */
    private Integer pkgMode;

    /**
     * Boolean wrapper with three states: true, false, or null when never set.
     */
    private Boolean spPackage;

    /**
     * 是否强制发布
     */
    private String forceNewFlag;

    /**
     * 是否使用工具包的池租户
     */
    private Boolean ebPoolTenantKey;

    /**
     * 文档配置参数（基础数据用）
     */
    private Map<String, String> rplValueMap;

    /**
     * 模板绑定扩展
     */
    private Map<String, String> tplValueMap;

    /**
     * 多应用id 转换map
     */
    private Map<String, String> appIdMap;

    /**
     * 应用绑定数据
     */
    private EcodeAppBindDto ecodeAppBindDto;

    /**
     * 导入带入的ecode表数据集合
     */
    private List<EcodeAppBindDto> importEcodeDtos;

    /**
     * 生命周期下个节点需要带入的ecodeid 集合
     */
    private List<String> ecodeIds;

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    /**
     * The getter is named getAppBindDto rather than after the field, so JavaBean-based tools see
     * the property as appBindDto, not ecodeAppBindDto.
     */
    public EcodeAppBindDto getAppBindDto() {
        return ecodeAppBindDto;
    }

    /**
     * Pairs with getAppBindDto, and both must keep the same name for the property to bind in both
     * directions.
     */
    public void setAppBindDto(EcodeAppBindDto ecodeAppBindDto) {
        this.ecodeAppBindDto = ecodeAppBindDto;
    }

    public List<String> getEcodeIds() {
        return ecodeIds;
    }

    public void setEcodeIds(List<String> ecodeIds) {
        this.ecodeIds = ecodeIds;
    }

    public String getFieldid() {
        return fieldid;
    }

    public void setFieldid(String fieldid) {
        this.fieldid = fieldid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so changes made through it are visible in this object.
     */
    public List<EcodeAppBindDto> getImportEcodeDtos() {
        return importEcodeDtos;
    }

    public void setImportEcodeDtos(List<EcodeAppBindDto> importEcodeDtos) {
        this.importEcodeDtos = importEcodeDtos;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getForceNewFlag() {
        return forceNewFlag;
    }

    public void setForceNewFlag(String forceNewFlag) {
        this.forceNewFlag = forceNewFlag;
    }

    /**
     * Returns the map as stored, with no copy or null guard, so a caller may get null.
     */
    public Map<String, String> getTplValueMap() {
        return tplValueMap;
    }

    public void setTplValueMap(Map<String, String> tplValueMap) {
        this.tplValueMap = tplValueMap;
    }

    public Map<String, String> getRplValueMap() {
        return rplValueMap;
    }

    public void setRplValueMap(Map<String, String> rplValueMap) {
        this.rplValueMap = rplValueMap;
    }

    public Integer getPkgMode() {
        return pkgMode;
    }

    public void setPkgMode(Integer pkgMode) {
        this.pkgMode = pkgMode;
    }

    /**
     * A Boolean wrapper read through get rather than is, so it can return null and must be checked
     * before unboxing.
     */
    public Boolean getEbPoolTenantKey() {
        return ebPoolTenantKey;
    }

    public void setEbPoolTenantKey(Boolean ebPoolTenantKey) {
        this.ebPoolTenantKey = ebPoolTenantKey;
    }

    /**
     * Returns the stored map, so edits made through it change this object's state.
     */
    public Map<String, String> getAppIdMap() {
        return appIdMap;
    }

    public void setAppIdMap(Map<String, String> appIdMap) {
        this.appIdMap = appIdMap;
    }

    public Boolean getSpPackage() {
        return spPackage;
    }

    public void setSpPackage(Boolean spPackage) {
        this.spPackage = spPackage;
    }
}

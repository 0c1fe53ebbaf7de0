/*
 * Holds the settings for importing one export as a serializable bean. These cover source and
 * update-target export ids, names and form ids, the chosen targets, sub-module details, conflict
 * and mismatch data, custom mappings, and organisation and permission options. There is no logic
 * beyond accessors: each getter returns its field as stored, not a copy, and each setter replaces
 * it. Collections obtained from a getter are therefore shared with this object, and any edit shows
 * up here. Boxed and collection fields are null until set, while primitive flags start false.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.common.ei.bean.CustomMappingInfo;
import com.zalmevel.common.ei.bean.submodule.SubModuleDetail;
import com.zalmevel.ebuilder.common.installer.dto.Conflict.ModulePreCheckConflict;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ImportDetail implements Serializable {
    /**
     * Fixed serialization id; keep it unchanged so that serialized import details still
     * deserialize after fields are added.
     */
    private static final long serialVersionUID = -8709664557067940198L;
    private String exportId;
    private String exportName;
    private String importType;

    private String updateExportId;
    private String updateExportName;
    /**
     * Boxed, so it stays null until set. getCreateNewForm returns that null, and unboxing it into
     * a boolean throws NullPointerException.
     */
    private Boolean createNewForm;

    private String exportFormId;
    private String updateExportFormId;
    /**
     * targetList and importTarget are stored independently; setting one neither fills nor changes
     * the other.
     */
    private List<ImportTarget> targetList;
    private ImportTarget importTarget;
    private String title;
    private String ietype;

    /**
     * Free-form parameters keyed by name. Values are untyped Objects, so readers must cast them to
     * the type they expect.
     */
    private Map<String, Object> customParams;

    private Map<String, String> wfpBaseIdMap;

    /**
     * Two-level map: each outer key leads to its own inner map of untyped values. A lookup needs
     * both keys and a null check on the outer result.
     */
    private Map<String, Map<String, Object>> tableStructureData;

    /**
     * Nested by two string keys before reaching a list of ToResolveDataDto. A missing outer key
     * yields null from Map.get, not an empty map.
     */
    private Map<String, Map<String, List<ToResolveDataDto>>> disMatchingData;

    private Map<String, List<CustomMappingInfo>> customMappingInfoMap;

    private String segmentType;
    private String authOptType;

    private String newTargetName;
    private String updateRange;
    /**
     * newTargetName and newTagetName are separate fields with separate accessors. A value set
     * through one is never visible through the other, so writers and readers must use the same
     * one.
     */
    private String newTagetName;

    /**
     * Primitive flag, false unless set; unlike createNewForm it can never be null, and esbUpdate
     * behaves the same way.
     */
    private boolean global;

    /**
     * Lists of targets grouped under string keys, kept apart from targetList and importTarget.
     */
    private Map<String, List<ImportTarget>> subTargetMap;

    private Map<String, SubModuleDetail> subModuleDetail;

    /**
     * subImportDetail is a plain list while subModuleDetail is keyed by string; the two are set
     * independently.
     */
    private List<SubImportDetail> subImportDetail;

    private boolean esbUpdate;

    private List<String> relationOtherExportId;
    /**
     * existButNoUpdate holds plain strings, while existsButNoUpdateTargetDetail holds detail
     * objects. They are set independently, and nothing here keeps them in step.
     */
    private List<String> existButNoUpdate;
    /**
     * Groups ModulePreCheckConflict lists under string keys, whereas ImportModuleConflict holds a
     * single such list without a key.
     */
    private Map<String, List<ModulePreCheckConflict>> moduleConflictMap;

    /**
     * Primitive boolean, so it starts false, matching the unchecked-by-default checkbox noted
     * beside it.
     */
    private boolean authUpdateIgnore;//术语8-权限命中忽略复选框：默认不选中
    private String orgHandleType;
    /**
     * Also primitive, so the switch reads as off until setOrgUpdateIgnoreSwitch(true) is called.
     */
    private boolean orgUpdateIgnoreSwitch;//组织模板覆盖按钮是否打开

    /**
     * Each outer key leads to an inner map from original ID to new ID. A missing outer key or ID
     * gives null from Map.get, so callers must check before using the mapped value.
     */
    private Map<String, Map<String, String>> sourceIdMap;//人员组织，原始ID映射为新ID

    private List<ExistsButNoUpdateTargetDetail> existsButNoUpdateTargetDetail;

    /**
     * Two-level map with untyped values, read the same way as tableStructureData.
     */
    private Map<String, Map<String, Object>> roleMap;

    // 记录部分配置需要从组织表根据id获取配置数据的字段，组织模板安装生成的权限时需要更新这些字段
    private Map<String, String> orgCheckFieldMap;

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getUpdateExportId() {
        return updateExportId;
    }

    public void setUpdateExportId(String updateExportId) {
        this.updateExportId = updateExportId;
    }

    public String getUpdateExportName() {
        return updateExportName;
    }

    public void setUpdateExportName(String updateExportName) {
        this.updateExportName = updateExportName;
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

    public List<ImportTarget> getTargetList() {
        return targetList;
    }

    public void setTargetList(List<ImportTarget> targetList) {
        this.targetList = targetList;
    }

    public ImportTarget getImportTarget() {
        return importTarget;
    }

    public void setImportTarget(ImportTarget importTarget) {
        this.importTarget = importTarget;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIetype() {
        return ietype;
    }

    public void setIetype(String ietype) {
        this.ietype = ietype;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Map<String, String> getWfpBaseIdMap() {
        return wfpBaseIdMap;
    }

    public void setWfpBaseIdMap(Map<String, String> wfpBaseIdMap) {
        this.wfpBaseIdMap = wfpBaseIdMap;
    }

    public Map<String, Map<String, Object>> getTableStructureData() {
        return tableStructureData;
    }

    public void setTableStructureData(Map<String, Map<String, Object>> tableStructureData) {
        this.tableStructureData = tableStructureData;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public Map<String, Map<String, List<ToResolveDataDto>>> getDisMatchingData() {
        return disMatchingData;
    }

    public void setDisMatchingData(Map<String, Map<String, List<ToResolveDataDto>>> disMatchingData) {
        this.disMatchingData = disMatchingData;
    }

    public Map<String, List<CustomMappingInfo>> getCustomMappingInfoMap() {
        return customMappingInfoMap;
    }

    public void setCustomMappingInfoMap(Map<String, List<CustomMappingInfo>> customMappingInfoMap) {
        this.customMappingInfoMap = customMappingInfoMap;
    }

    public String getAuthOptType() {
        return authOptType;
    }

    public void setAuthOptType(String authOptType) {
        this.authOptType = authOptType;
    }

    public String getNewTargetName() {
        return newTargetName;
    }

    public void setNewTargetName(String newTargetName) {
        this.newTargetName = newTargetName;
    }

    public String getNewTagetName() {
        return newTagetName;
    }

    public void setNewTagetName(String newTagetName) {
        this.newTagetName = newTagetName;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public Map<String, List<ImportTarget>> getSubTargetMap() {
        return subTargetMap;
    }

    public void setSubTargetMap(Map<String, List<ImportTarget>> subTargetMap) {
        this.subTargetMap = subTargetMap;
    }

    public Map<String, SubModuleDetail> getSubModuleDetail() {
        return subModuleDetail;
    }

    public void setSubModuleDetail(Map<String, SubModuleDetail> subModuleDetail) {
        this.subModuleDetail = subModuleDetail;
    }

    public List<SubImportDetail> getSubImportDetail() {
        return subImportDetail;
    }

    public void setSubImportDetail(List<SubImportDetail> subImportDetail) {
        this.subImportDetail = subImportDetail;
    }

    public String getUpdateRange() {
        return updateRange;
    }

    public void setUpdateRange(String updateRange) {
        this.updateRange = updateRange;
    }

    public boolean isEsbUpdate() {
        return esbUpdate;
    }

    public void setEsbUpdate(boolean esbUpdate) {
        this.esbUpdate = esbUpdate;
    }

    public List<String> getRelationOtherExportId() {
        return relationOtherExportId;
    }

    public void setRelationOtherExportId(List<String> relationOtherExportId) {
        this.relationOtherExportId = relationOtherExportId;
    }

    public List<String> getExistButNoUpdate() {
        return existButNoUpdate;
    }

    public void setExistButNoUpdate(List<String> existButNoUpdate) {
        this.existButNoUpdate = existButNoUpdate;
    }

    public Map<String, List<ModulePreCheckConflict>> getModuleConflictMap() { return moduleConflictMap;
    }

    public void setModuleConflictMap(Map<String, List<ModulePreCheckConflict>> moduleConflictMap) {
        this.moduleConflictMap = moduleConflictMap;
    }

    public boolean getAuthUpdateIgnore() { return authUpdateIgnore; }
    public void setAuthUpdateIgnore(boolean authUpdateIgnore) {
        this.authUpdateIgnore = authUpdateIgnore;
    }

    public String getOrgHandleType() { return orgHandleType; }
    public void setOrgHandleType(String orgHandleType) {
        this.orgHandleType = orgHandleType;
    }

    public boolean getOrgUpdateIgnoreSwitch() { return orgUpdateIgnoreSwitch; }
    public void setOrgUpdateIgnoreSwitch(boolean orgUpdateIgnoreSwitch) {
        this.orgUpdateIgnoreSwitch = orgUpdateIgnoreSwitch;
    }

    public Map<String, Map<String, String>> getSourceIdMap() { return sourceIdMap; }
    public void setSourceIdMap(Map<String, Map<String, String>> sourceIdMap) {
        this.sourceIdMap = sourceIdMap;
    }

    public List<ExistsButNoUpdateTargetDetail> getExistsButNoUpdateTargetDetail() { return existsButNoUpdateTargetDetail; }
    public void setExistsButNoUpdateTargetDetail(List<ExistsButNoUpdateTargetDetail> existsButNoUpdateTargetDetail) {
        this.existsButNoUpdateTargetDetail = existsButNoUpdateTargetDetail;
    }

    public Map<String, Map<String, Object>> getRoleMap() { return roleMap; }
    public void setRoleMap(Map<String, Map<String, Object>> roleMap) {
        this.roleMap = roleMap;
    }

    /**
     * Null until setOrgCheckFieldMap is called. The map is never created lazily, so entries cannot
     * be added through this getter before a setter call.
     */
    public Map<String, String> getOrgCheckFieldMap() {
        return orgCheckFieldMap;
    }

    public void setOrgCheckFieldMap(Map<String, String> orgCheckFieldMap) {
        this.orgCheckFieldMap = orgCheckFieldMap;
    }
}

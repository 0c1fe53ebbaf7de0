/*
 * Describes the import templates for a form: the file ids for new-record and update templates in
 * both regular and CSV form, the fields an update may change, and flags for which operations are
 * allowed. It is a plain bean with hand-written accessors, so its bean and JSON property names
 * come from the accessor names rather than the field names. There is no equals or hashCode, so two
 * instances compare by identity.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.form.component.base.EditableComponent;

import java.util.List;

public class ImpTemp {
    /**
     * fileId
     */
    private String fileId;

    /**
     * 更新模板fileId
     */
    private String updateFileId;

    /**
     * 更新字段
     */
    private List<EditableComponent> updateFields;

    /**
     * 是否可更新
     */
    private boolean canUpdate;

    /**
     * 是否可新增
     */
    private boolean canInsert;


    /**
     * 是否可以新建
     */
    private boolean canCreate;

    /**
     * 是否需要合并表头
     */
    private boolean needMergeHead = false;

    /**
     * 更新模板是否需要合并表头
     */
    private boolean updateNeedMergeHead = false;

    /**
     * 是否启用导入模板
     */
    private boolean isEnableImpTemplate = false;

    /**
     * Unlike isEnableImpTemplate, this field has no is prefix. It is read through
     * getEnableImportCsv, which uses get rather than is.
     */
    private boolean enableImportCsv = false;

    /**
     * 导入模板fileId
     */
    private String csvFileId;

    /**
     * 更新模板fileId
     */
    private String updateCsvFileId;

    /**
     * bizId
     */
    private String bizId;

    /**
     * 应用ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;

    /**
     * csv导入是否不限数量
     */
    private boolean csvImportNolimit;

    /**
     * 更新条件
     */
    private String[] updateConditions;

    /**
     * 新增 autoAdd
     */
    private boolean autoAdd;

    /**
     * 记住上次导入-csv
     */
    private boolean remember;

    /**
     * The field keeps its is prefix, and getIsRuntime/setIsRuntime keep it too, so the bean
     * property and JSON key are isRuntime, not runtime.
     */
    private boolean isRuntime;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public boolean isCanInsert() {
        return canInsert;
    }

    public void setCanInsert(boolean canInsert) {
        this.canInsert = canInsert;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUpdateFileId() {
        return updateFileId;
    }

    public void setUpdateFileId(String updateFileId) {
        this.updateFileId = updateFileId;
    }

    public List<EditableComponent> getUpdateFields() {
        return updateFields;
    }

    public void setUpdateFields(List<EditableComponent> updateFields) {
        this.updateFields = updateFields;
    }

    /**
     * A get prefix on a boolean still yields the bean property needMergeHead, and the same holds
     * for updateNeedMergeHead, remember and autoAdd.
     */
    public boolean getNeedMergeHead() {
        return needMergeHead;
    }

    public void setNeedMergeHead(boolean needMergeHead) {
        this.needMergeHead = needMergeHead;
    }

    public boolean getUpdateNeedMergeHead() {
        return updateNeedMergeHead;
    }

    public void setUpdateNeedMergeHead(boolean updateNeedMergeHead) {
        this.updateNeedMergeHead = updateNeedMergeHead;
    }

    public boolean isCanCreate() {
        return canCreate;
    }

    public void setCanCreate(boolean canCreate) {
        this.canCreate = canCreate;
    }

    public boolean getRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public boolean getAutoAdd() {
        return autoAdd;
    }

    public void setAutoAdd(boolean autoAdd) {
        this.autoAdd = autoAdd;
    }

    /**
     * Returns the stored array itself rather than a copy, so element changes by the caller alter
     * this object. It is null if never set.
     */
    public String[] getUpdateConditions() {
        return updateConditions;
    }

    /**
     * Keeps the caller's array reference as given.
     */
    public void setUpdateConditions(String[] updateConditions) {
        this.updateConditions = updateConditions;
    }

    /**
     * The field isEnableImpTemplate is exposed as the property enableImpTemplate through this
     * is-getter and setEnableImpTemplate, so renaming either method changes the JSON key.
     */
    public boolean isEnableImpTemplate() {
        return isEnableImpTemplate;
    }

    public void setEnableImpTemplate(boolean enableImpTemplate) {
        isEnableImpTemplate = enableImpTemplate;
    }

    public boolean getEnableImportCsv() {
        return enableImportCsv;
    }

    public void setEnableImportCsv(boolean enableImportCsv) {
        this.enableImportCsv = enableImportCsv;
    }

    public String getCsvFileId() {
        return csvFileId;
    }

    public void setCsvFileId(String csvFileId) {
        this.csvFileId = csvFileId;
    }

    public String getUpdateCsvFileId() {
        return updateCsvFileId;
    }

    public void setUpdateCsvFileId(String updateCsvFileId) {
        this.updateCsvFileId = updateCsvFileId;
    }

    /**
     * Get-prefixed boolean getter. Its matching setter sits below getAppId and setAppId rather
     * than next to it.
     */
    public boolean getCsvImportNolimit() {
        return csvImportNolimit;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setCsvImportNolimit(boolean csvImportNolimit) {
        this.csvImportNolimit = csvImportNolimit;
    }

    /**
     * Exposes the property isRuntime, as described on the field.
     */
    public boolean getIsRuntime() {
        return isRuntime;
    }

    public void setIsRuntime(boolean runtime) {
        isRuntime = runtime;
    }
}

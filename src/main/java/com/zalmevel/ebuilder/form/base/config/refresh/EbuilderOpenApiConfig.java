/*
 * Holds open-API settings that Spring Boot binds from properties under the
 * "weaver.ebuilder.form.openapi" prefix. Because of ignoreInvalidFields, a value that cannot be
 * converted is skipped and the field keeps its default. Every member is a plain getter and setter
 * pair, except that getIsTransId replaces a null with 1.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import com.zalmevel.ebuilder.form.client.entity.data.enums.EBDataOperationRuleEnum;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "weaver.ebuilder.form.openapi", ignoreInvalidFields = true)
public class EbuilderOpenApiConfig {
    private Long pageNo = 1L;
    private Long pageSize = 20L;
    private Integer isTransId = 1;
    /**
     * These three Boolean flags have no default and stay null until their property is bound, so
     * unboxing one that was never set throws NullPointerException.
     */
    private Boolean asyncPostProcess;
    private Boolean asyncMark;
    private Boolean enableFileBase64;
    /**
     * Both not-found rules start as the ignore constant of EBDataOperationRuleEnum.
     */
    private EBDataOperationRuleEnum fieldNoFindRule = EBDataOperationRuleEnum.ignore;
    private EBDataOperationRuleEnum subFormNoFindRule = EBDataOperationRuleEnum.ignore;

    public Long getPageNo() {
        return pageNo;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public Long getPageSize() {
        return pageSize;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getIsTransId() {
        // A null passed to setIsTransId reads back as 1, the same as the field default, so this
        // getter never returns null. Any other value, such as 0, is returned as stored.
        return isTransId == null ? 1 : isTransId;
    }

    public void setIsTransId(Integer isTransId) {
        this.isTransId = isTransId;
    }

    public Boolean getAsyncPostProcess() {
        return asyncPostProcess;
    }

    public void setAsyncPostProcess(Boolean asyncPostProcess) {
        this.asyncPostProcess = asyncPostProcess;
    }

    public Boolean getAsyncMark() {
        return asyncMark;
    }

    public void setAsyncMark(Boolean asyncMark) {
        this.asyncMark = asyncMark;
    }

    public Boolean getEnableFileBase64() {
        return enableFileBase64;
    }

    public void setEnableFileBase64(Boolean enableFileBase64) {
        this.enableFileBase64 = enableFileBase64;
    }

    public EBDataOperationRuleEnum getFieldNoFindRule() {
        return fieldNoFindRule;
    }

    public void setFieldNoFindRule(EBDataOperationRuleEnum fieldNoFindRule) {
        this.fieldNoFindRule = fieldNoFindRule;
    }

    public EBDataOperationRuleEnum getSubFormNoFindRule() {
        return subFormNoFindRule;
    }

    public void setSubFormNoFindRule(EBDataOperationRuleEnum subFormNoFindRule) {
        this.subFormNoFindRule = subFormNoFindRule;
    }
}

/*
 * Holds the filters and paging for a query over permission transfer log records: an application
 * id, an operator id, start and end times kept as plain strings, a transfer operation type, a
 * transfer object type, and source and target org ids. The class only stores values through
 * getters and setters and checks none of them, so any object field may stay null. Paging starts at
 * page 1 with 10 rows when the caller sets nothing. Equality, hashing and the text form all cover
 * the same ten fields, so two requests with the same filters and page compare equal and hash
 * alike.
 */
package com.zalmevel.ebuilder.form.base.request.permission.transfer;

import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;

public class PermissionTransferLogRequest {

    /**
     * 应用id
     */
    private Long appId;

    /**
     * 操作人
     */
    private Long operator;

    /**
     * 操作开始时间
     */
    private String operateStartTime;

    /**
     * 操作结束时间
     */
    private String operateEndTime;

    /**
     * 交接类型
     */
    private TransferOperateType operateType;

    /**
     * 交接对象类型
     */
    private TransferOrgType objectType;

    /**
     * 原单位id
     */
    private Long sourceOrgId;

    /**
     * 更改后单位id
     */
    private Long targetOrgId;

    /**
     *
     * 页面大小
     *
     */
    private int pageSize = 10;

    /**
     *
     * 当前页
     *
     */
    private int pageNum = 1;

    public Long getAppId() {
        return appId;
    }

    public Long getOperator() {
        return operator;
    }

    /**
     * The start time is a raw string with no parsing or format check here, so whatever text the
     * caller sets is passed on unchanged.
     */
    public String getOperateStartTime() {
        return operateStartTime;
    }

    public String getOperateEndTime() {
        return operateEndTime;
    }

    public TransferOperateType getOperateType() {
        return operateType;
    }

    public TransferOrgType getObjectType() {
        return objectType;
    }

    public Long getSourceOrgId() {
        return sourceOrgId;
    }

    public Long getTargetOrgId() {
        return targetOrgId;
    }

    /**
     * Starts at 10 unless set. Being a primitive int it can never be null, and no bound is
     * checked, so zero or negative values are kept as given.
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Starts at 1, so a request that never sets it asks for the first page. Like the page size, it
     * is not range checked here.
     */
    public int getPageNum() {
        return pageNum;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public void setOperator(final Long operator) {
        this.operator = operator;
    }

    public void setOperateStartTime(final String operateStartTime) {
        this.operateStartTime = operateStartTime;
    }

    public void setOperateEndTime(final String operateEndTime) {
        this.operateEndTime = operateEndTime;
    }

    public void setOperateType(final TransferOperateType operateType) {
        this.operateType = operateType;
    }

    public void setObjectType(final TransferOrgType objectType) {
        this.objectType = objectType;
    }

    public void setSourceOrgId(final Long sourceOrgId) {
        this.sourceOrgId = sourceOrgId;
    }

    public void setTargetOrgId(final Long targetOrgId) {
        this.targetOrgId = targetOrgId;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNum(final int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public boolean equals(final Object o) {
        // Checking for the same instance first means an object always equals itself without
        // comparing any fields.
        if (o == this) return true;
        if (!(o instanceof PermissionTransferLogRequest)) return false;
        PermissionTransferLogRequest other = (PermissionTransferLogRequest) o;
        // canEqual is asked of the other object, not this one, so a subclass that overrides
        // canEqual to refuse this class also makes this class refuse it, and equality stays
        // symmetric.
        if (!other.canEqual(this)) return false;
        // The two primitive paging fields are compared first with ==. Each object field after them
        // uses a null-safe test in which two nulls match but a null and a non-null value do not.
        if (this.getPageSize() != other.getPageSize()) return false;
        if (this.getPageNum() != other.getPageNum()) return false;
        Object this$appId = this.getAppId();
        Object other$appId = other.getAppId();
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        Object this$operator = this.getOperator();
        Object other$operator = other.getOperator();
        if (this$operator == null ? other$operator != null : !this$operator.equals(other$operator)) return false;
        Object this$sourceOrgId = this.getSourceOrgId();
        Object other$sourceOrgId = other.getSourceOrgId();
        if (this$sourceOrgId == null ? other$sourceOrgId != null : !this$sourceOrgId.equals(other$sourceOrgId))
            return false;
        Object this$targetOrgId = this.getTargetOrgId();
        Object other$targetOrgId = other.getTargetOrgId();
        if (this$targetOrgId == null ? other$targetOrgId != null : !this$targetOrgId.equals(other$targetOrgId))
            return false;
        Object this$operateStartTime = this.getOperateStartTime();
        Object other$operateStartTime = other.getOperateStartTime();
        if (this$operateStartTime == null ? other$operateStartTime != null : !this$operateStartTime.equals(other$operateStartTime))
            return false;
        Object this$operateEndTime = this.getOperateEndTime();
        Object other$operateEndTime = other.getOperateEndTime();
        if (this$operateEndTime == null ? other$operateEndTime != null : !this$operateEndTime.equals(other$operateEndTime))
            return false;
        Object this$operateType = this.getOperateType();
        Object other$operateType = other.getOperateType();
        // The two type fields are compared through their own equals, so whether two requests match
        // on them depends on how those types define equality.
        if (this$operateType == null ? other$operateType != null : !this$operateType.equals(other$operateType))
            return false;
        Object this$objectType = this.getObjectType();
        Object other$objectType = other.getObjectType();
        if (this$objectType == null ? other$objectType != null : !this$objectType.equals(other$objectType)) return false;
        return true;
    }

    /**
     * Returns true for any instance of this class or a subclass. A subclass that adds fields can
     * override it so that it and a plain instance never compare equal.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PermissionTransferLogRequest;
    }

    @Override
    public int hashCode() {
        // Folds each field into result as result * 59 + field hash, in the same field set that
        // equals uses, and adds 43 for a null field. With default paging and every other field
        // null, the first steps are 1*59+10 = 69 and 69*59+1 = 4072. Each of the eight nulls then
        // multiplies by 59 and adds 43, and int overflow just wraps around.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPageSize();
        result = result * PRIME + this.getPageNum();
        Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        Object $operator = this.getOperator();
        result = result * PRIME + ($operator == null ? 43 : $operator.hashCode());
        Object $sourceOrgId = this.getSourceOrgId();
        result = result * PRIME + ($sourceOrgId == null ? 43 : $sourceOrgId.hashCode());
        Object $targetOrgId = this.getTargetOrgId();
        result = result * PRIME + ($targetOrgId == null ? 43 : $targetOrgId.hashCode());
        Object $operateStartTime = this.getOperateStartTime();
        result = result * PRIME + ($operateStartTime == null ? 43 : $operateStartTime.hashCode());
        Object $operateEndTime = this.getOperateEndTime();
        result = result * PRIME + ($operateEndTime == null ? 43 : $operateEndTime.hashCode());
        Object $operateType = this.getOperateType();
        result = result * PRIME + ($operateType == null ? 43 : $operateType.hashCode());
        Object $objectType = this.getObjectType();
        result = result * PRIME + ($objectType == null ? 43 : $objectType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, with null fields shown as "null" and the two type fields shown
        // through their own toString.
        return "PermissionTransferLogRequest(appId=" + this.getAppId() + ", operator=" + this.getOperator() + ", operateStartTime=" + this.getOperateStartTime() + ", operateEndTime=" + this.getOperateEndTime() + ", operateType=" + this.getOperateType() + ", objectType=" + this.getObjectType() + ", sourceOrgId=" + this.getSourceOrgId() + ", targetOrgId=" + this.getTargetOrgId() + ", pageSize=" + this.getPageSize() + ", pageNum=" + this.getPageNum() + ")";
    }
}

/*
 * Holds the filters and paging for a query tied to one transfer log id: the log id, an operator id
 * and a list of time strings, with a page size of 10 and current page 1 by default. It only stores
 * values and checks none of them. Equality, hashing and the text form cover all five fields.
 */
package com.zalmevel.ebuilder.form.base.request.permission.transfer;

import java.util.List;

public class PermissionTransferResetLogRequest {

    /**
     * 交接日志id
     */
    private Long logId;

    /**
     * 页面大小
     */
    private int pageSize = 10;

    /**
     * 当前页
     */
    private int current = 1;

    /**
     * 操作人id
     */
    private Long operator;

    /**
     * 操作时间
     */
    private List<String> resetTime;

    public Long getLogId() {
        return logId;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * The page counter here is named current, not pageNum as in the log query request. It defaults
     * to 1 and is not range checked.
     */
    public int getCurrent() {
        return current;
    }

    public Long getOperator() {
        return operator;
    }

    /**
     * Returns the same list reference that was set, not a copy, so later changes to that list by
     * the caller show through here. The list is also null until set.
     */
    public List<String> getResetTime() {
        return resetTime;
    }

    public void setLogId(final Long logId) {
        this.logId = logId;
    }

    public void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrent(final int current) {
        this.current = current;
    }

    public void setOperator(final Long operator) {
        this.operator = operator;
    }

    /**
     * Keeps the caller's list as is, with no check on how many entries it has or what format they
     * use.
     */
    public void setResetTime(final List<String> resetTime) {
        this.resetTime = resetTime;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PermissionTransferResetLogRequest)) return false;
        PermissionTransferResetLogRequest other = (PermissionTransferResetLogRequest) o;
        // canEqual is asked of the other object so that a subclass overriding it keeps equality
        // symmetric. The primitive paging values are compared before the object fields.
        if (!other.canEqual(this)) return false;
        if (this.getPageSize() != other.getPageSize()) return false;
        if (this.getCurrent() != other.getCurrent()) return false;
        Object this$logId = this.getLogId();
        Object other$logId = other.getLogId();
        if (this$logId == null ? other$logId != null : !this$logId.equals(other$logId)) return false;
        Object this$operator = this.getOperator();
        Object other$operator = other.getOperator();
        if (this$operator == null ? other$operator != null : !this$operator.equals(other$operator)) return false;
        Object this$resetTime = this.getResetTime();
        Object other$resetTime = other.getResetTime();
        // List equality compares elements in order, so the same times given in a different order
        // make two requests unequal.
        if (this$resetTime == null ? other$resetTime != null : !this$resetTime.equals(other$resetTime)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PermissionTransferResetLogRequest;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, each as result * 59 + field hash, with 43 for a
        // null. With defaults and all else null, the steps are 1*59+10 = 69, 69*59+1 = 4072, then
        // three null steps, each multiplying by 59 and adding 43.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getPageSize();
        result = result * PRIME + this.getCurrent();
        Object $logId = this.getLogId();
        result = result * PRIME + ($logId == null ? 43 : $logId.hashCode());
        Object $operator = this.getOperator();
        result = result * PRIME + ($operator == null ? 43 : $operator.hashCode());
        Object $resetTime = this.getResetTime();
        result = result * PRIME + ($resetTime == null ? 43 : $resetTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PermissionTransferResetLogRequest(logId=" + this.getLogId() + ", pageSize=" + this.getPageSize() + ", current=" + this.getCurrent() + ", operator=" + this.getOperator() + ", resetTime=" + this.getResetTime() + ")";
    }
}

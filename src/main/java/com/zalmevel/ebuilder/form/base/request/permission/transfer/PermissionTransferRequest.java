/*
 * Holds one permission transfer command: an application id, a transfer operation type, the
 * selected transfer object as a PermissionTransferSelectRequest, the transfer scope as a
 * PermissionTransferVO, and an ip address string. It only stores these values through getters and
 * setters and checks none of them, so any field may be null. Equality, hashing and the text form
 * cover all five fields and hand the nested objects to their own equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.base.request.permission.transfer;

import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;

public class PermissionTransferRequest {

    /**
     * 应用id
     */
    private Long appId;

    /**
     * 交接类型
     */
    private TransferOperateType operateType;

    /**
     * 交接对象
     */
    private PermissionTransferSelectRequest transferObject;

    /**
     * 交接范围
     */
    private PermissionTransferVO transferObjects;

    /**
     * Stored as given, with no parsing or format check, so any text or null is accepted.
     */
    private String ipAddress;

    public Long getAppId() {
        return appId;
    }

    public TransferOperateType getOperateType() {
        return operateType;
    }

    /**
     * The singular transferObject returns the selection request, while the plural transferObjects
     * returns the scope object. They are two separate fields, and one is never derived from the
     * other.
     */
    public PermissionTransferSelectRequest getTransferObject() {
        return transferObject;
    }

    public PermissionTransferVO getTransferObjects() {
        return transferObjects;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public void setOperateType(final TransferOperateType operateType) {
        this.operateType = operateType;
    }

    public void setTransferObject(final PermissionTransferSelectRequest transferObject) {
        this.transferObject = transferObject;
    }

    public void setTransferObjects(final PermissionTransferVO transferObjects) {
        this.transferObjects = transferObjects;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PermissionTransferRequest)) return false;
        PermissionTransferRequest other = (PermissionTransferRequest) o;
        // canEqual is asked of the other object so that a subclass overriding it keeps equality
        // symmetric. After that, each field is compared null-safely: two nulls match, but a null
        // and a non-null value do not.
        if (!other.canEqual(this)) return false;
        Object this$appId = this.getAppId();
        Object other$appId = other.getAppId();
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        Object this$operateType = this.getOperateType();
        Object other$operateType = other.getOperateType();
        if (this$operateType == null ? other$operateType != null : !this$operateType.equals(other$operateType))
            return false;
        Object this$transferObject = this.getTransferObject();
        Object other$transferObject = other.getTransferObject();
        // Nested objects are compared through their own equals, so two requests match on these
        // fields only as far as those types define equality.
        if (this$transferObject == null ? other$transferObject != null : !this$transferObject.equals(other$transferObject))
            return false;
        Object this$transferObjects = this.getTransferObjects();
        Object other$transferObjects = other.getTransferObjects();
        if (this$transferObjects == null ? other$transferObjects != null : !this$transferObjects.equals(other$transferObjects))
            return false;
        Object this$ipAddress = this.getIpAddress();
        Object other$ipAddress = other.getIpAddress();
        if (this$ipAddress == null ? other$ipAddress != null : !this$ipAddress.equals(other$ipAddress)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PermissionTransferRequest;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, each as result * 59 + field hash, with 43 for a
        // null. With every field null, the result is 1*59+43 = 102, then 102*59+43 = 6061, and so
        // on, with int overflow wrapping silently.
        final int PRIME = 59;
        int result = 1;
        Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        Object $operateType = this.getOperateType();
        result = result * PRIME + ($operateType == null ? 43 : $operateType.hashCode());
        Object $transferObject = this.getTransferObject();
        result = result * PRIME + ($transferObject == null ? 43 : $transferObject.hashCode());
        Object $transferObjects = this.getTransferObjects();
        result = result * PRIME + ($transferObjects == null ? 43 : $transferObjects.hashCode());
        Object $ipAddress = this.getIpAddress();
        result = result * PRIME + ($ipAddress == null ? 43 : $ipAddress.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, so the output is only as detailed as
        // those types make it.
        return "PermissionTransferRequest(appId=" + this.getAppId() + ", operateType=" + this.getOperateType() + ", transferObject=" + this.getTransferObject() + ", transferObjects=" + this.getTransferObjects() + ", ipAddress=" + this.getIpAddress() + ")";
    }
}

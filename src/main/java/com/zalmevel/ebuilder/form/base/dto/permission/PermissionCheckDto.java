/*
 * Carries one permission check: the object and data ids to check, the right types to test in the
 * share and flow cases, and flags for batch edit and read-only. hasRight starts false and stays
 * false until the checking code calls setHasRight. The two right-type getters never return null,
 * because they fall back to enum values when nothing was set.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;

/**
 * 权限检查dto
 */
public class PermissionCheckDto {

    /**
     * 需要检查权限的对象
     */
    private Long objId;

    /**
     * 需要检查权限的数据
     */
    private Long dataId;

    /**
     * 是否存在权限
     */
    private boolean hasRight = false;

    /**
     * 是否流程
     */
    private String isFlow;

    /**
     * 数据权限类型
     */
    private String shareRightType;

    /**
     * 流程权限类型
     */
    private String flowRightType;

    /**
     * 是否是批量编辑检查
     */
    private boolean isBatchEdit = false;

    /**
     * 是否只读权限
     */
    private boolean dataRead = true;

    /**
     * isFlow is a String, not a boolean, so this returns null until setFlow is called.
     */
    public String isFlow() {
        return isFlow;
    }

    public void setFlow(String flow) {
        isFlow = flow;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public boolean getHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    /**
     * Only null triggers the fallback to the value of DataPermissionTypeEnum.data_read; an empty
     * string that was set is returned unchanged.
     */
    public String getShareRightType() {
        return this.shareRightType == null ? DataPermissionTypeEnum.data_read.getValue() : this.shareRightType;
    }

    public void setShareRightType(String shareRightType) {
        this.shareRightType = shareRightType;
    }

    /**
     * Same rule as getShareRightType, but the fallback is the value of data_archived_read.
     */
    public String getFlowRightType() {
        return this.flowRightType == null ? DataPermissionTypeEnum.data_archived_read.getValue() : this.flowRightType;
    }

    public void setFlowRightType(String flowRightType) {
        this.flowRightType = flowRightType;
    }

    public boolean isBatchEdit() {
        return isBatchEdit;
    }

    public void setBatchEdit(boolean batchEdit) {
        isBatchEdit = batchEdit;
    }

    /**
     * Starts true, so a check counts as read-only unless setDataRead(false) is called.
     */
    public boolean getDataRead() {
        return dataRead;
    }

    public void setDataRead(boolean dataRead) {
        this.dataRead = dataRead;
    }

}

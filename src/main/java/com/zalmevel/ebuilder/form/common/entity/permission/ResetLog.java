/*
 * Records one permission reset as a plain Jackson bean: who started it and how they relate to it,
 * which permission and object it concerns, the organization and level range involved, when it ran,
 * and the status codes, messages and error text of the request and of the reset. Every setter
 * stores its argument as is, with no checks or derived values, so each getter returns what was
 * last set. Null fields are left out of JSON output.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.sql.Timestamp;
import java.util.Date;

/**
 * NON_NULL drops only null references; isSingle, permissionId, requestStatus, resetStatus and
 * objId are primitives, so an unset one is still written as 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResetLog extends BaseEntity {
    /**
     * 创建人名称
     */
    private String creatorName;

    private String resetKey;

    /**
     * Through getIsSingle and setIsSingle, Jackson exposes this field as the JSON property
     * isSingle.
     */
    private int isSingle;

    /**
     * 权限id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private long permissionId;

    /**
     * 创建人关系名称
     */
    private String creatorRelatedName;

    /**
     * 创建人关系
     */
    private Integer creatorRelated;

    /**
     * 虚拟组织名称
     */
    private String orgVirtualName;

    /**
     * 组织名称
     */
    private String orgName;

    /**
     * 组织类型
     * @see OrgType
     */
    private OrgType orgType;

    /**
     * 组织id
     */
    private Long orgId;

    /**
     * 最小安全级别
     */
    private Integer minShowlevel;

    /**
     * 最大安全级别
     */
    private Integer maxShowlevel;

    /**
     * 权限类型
     */
    private String rightType;

    /**
     * 重置时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date resetTime;

    /**
     * 重置请求状态
     */
    private int requestStatus;

    /**
     * Stored independently of requestStatus; neither setter touches the other field, so a caller
     * changing one must set the other itself.
     */
    private String requestStatusMsg;

    /**
     * 重置状态
     */
    private int resetStatus;

    /**
     * Like requestStatusMsg, this is kept apart from resetStatus and is never filled in from it.
     */
    private String resetStatusMsg;

    /**
     * 重置错误信息
     */
    private String errMessage;

    /**
     * 对象类型
     */
    private CodeType codeType;

    /**
     * 对象id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private long objId;

    /**
     * 对象名称
     */
    private String objName;

    public String getResetKey() {
        return resetKey;
    }

    public void setResetKey(String resetKey) {
        this.resetKey = resetKey;
    }

    public int getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(int isSingle) {
        this.isSingle = isSingle;
    }

    /**
     * Returned here as a long, but the field's ToStringSerializer writes it to JSON as a string,
     * e.g. 9007199254740993 becomes "9007199254740993", so JavaScript clients that hold numbers as
     * doubles do not round it.
     */
    public long getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(long permissionId) {
        this.permissionId = permissionId;
    }

    /**
     * Written to JSON with the field's pattern yyyy-MM-dd HH:mm:ss, so output has seconds but no
     * milliseconds or zone; Jackson formats it in the mapper's time zone, UTC by default.
     */
    public Date getResetTime() {
        return resetTime;
    }

    /**
     * Timestamp is a Date subclass and lands in the same Date field; its sub-second part does not
     * appear in the JSON pattern. A bare null argument selects this overload, because it is the
     * more specific one.
     */
    public void setResetTime(Timestamp resetTime) {
        this.resetTime = resetTime;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public int getResetStatus() {
        return resetStatus;
    }

    public void setResetStatus(int resetStatus) {
        this.resetStatus = resetStatus;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    /**
     * Like permissionId, this is written to JSON as a string by the field's ToStringSerializer.
     */
    public long getObjId() {
        return objId;
    }

    public void setObjId(long objId) {
        this.objId = objId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getRequestStatusMsg() {
        return requestStatusMsg;
    }

    public void setRequestStatusMsg(String requestStatusMsg) {
        this.requestStatusMsg = requestStatusMsg;
    }

    public String getResetStatusMsg() {
        return resetStatusMsg;
    }

    public void setResetStatusMsg(String resetStatusMsg) {
        this.resetStatusMsg = resetStatusMsg;
    }

    public String getCreatorRelatedName() {
        return creatorRelatedName;
    }

    public void setCreatorRelatedName(String creatorRelatedName) {
        this.creatorRelatedName = creatorRelatedName;
    }

    public String getOrgVirtualName() {
        return orgVirtualName;
    }

    public void setOrgVirtualName(String orgVirtualName) {
        this.orgVirtualName = orgVirtualName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Integer getMinShowlevel() {
        return minShowlevel;
    }

    public void setMinShowlevel(Integer minShowlevel) {
        this.minShowlevel = minShowlevel;
    }

    public Integer getMaxShowlevel() {
        return maxShowlevel;
    }

    public void setMaxShowlevel(Integer maxShowlevel) {
        this.maxShowlevel = maxShowlevel;
    }

    /**
     * Date overload writing the same field as the Timestamp one; the getter returns whichever
     * value was set last.
     */
    public void setResetTime(Date resetTime) {
        this.resetTime = resetTime;
    }

    public String getRightType() {
        return rightType;
    }

    public void setRightType(String rightType) {
        this.rightType = rightType;
    }

    public OrgType getOrgType() {
        return orgType;
    }

    public void setOrgType(OrgType orgType) {
        this.orgType = orgType;
    }

    public Integer getCreatorRelated() {
        return creatorRelated;
    }

    public void setCreatorRelated(Integer creatorRelated) {
        this.creatorRelated = creatorRelated;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public CodeType getCodeType() {
        return codeType;
    }

    public void setCodeType(CodeType codeType) {
        this.codeType = codeType;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }
}

/*
 * Holds one detail record of a second-verification setting, with fields for tenant, mould code,
 * item code, app, object and view, plus audit fields for creation, update and creator. It carries
 * no behaviour. Frameworks build it through the no-argument constructor and setters, while
 * creating code can use the eight-argument constructor for the identifying fields. Every Long
 * identifier is written to JSON as a string.
 */
package com.zalmevel.ebuilder.form.common.entity.datasecurity.secondauth;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable, so instances can be written as Java object streams, which works because Long,
 * String, int and Timestamp are all serializable.
 */
public class EbSecondAuthDetailEntity implements Serializable {
    /**
     * The string form keeps 64-bit ids exact for JavaScript clients, which lose precision past
     * 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String mouldCode;
    private String itemCode;
    /*是否启用二次验证**/
    private int isEnable;
    /*二次验证方式**/
    private int doubleAuth;
    /*审批人**/
    private String verifier;
    /*安全删除*/
    private int deleteType;
    private String tenantKey;
    /*目标类型**/
    private int targetType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long secauthMainId;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long appId;

    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;

    private String viewType;


    @JsonSerialize(using= ToStringSerializer.class)
    private Long viewId;
    /**
     * The timestamps are set only through setters; no constructor or method here fills them
     * automatically.
     */
    private Timestamp createTime;
    private Timestamp updateTime;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public int getDoubleAuth() {
        return doubleAuth;
    }

    public void setDoubleAuth(int doubleAuth) {
        this.doubleAuth = doubleAuth;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getSecauthMainId() {
        return secauthMainId;
    }

    public void setSecauthMainId(Long secauthMainId) {
        this.secauthMainId = secauthMainId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMouldCode() {
        return mouldCode;
    }

    public void setMouldCode(String mouldCode) {
        this.mouldCode = mouldCode;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getVerifier() {
        return verifier;
    }

    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * The public no-argument constructor lets frameworks such as Jackson create the entity before
     * filling it through setters.
     */
    public EbSecondAuthDetailEntity() {
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * Sets only the eight identifying fields. isEnable and doubleAuth stay 0, and verifier,
     * secauthMainId, viewType, viewId, the timestamps and creator stay null until set. Argument
     * order matters: appId and objId are both Long and adjacent, so swapping them compiles and
     * silently stores each value in the other's field.
     */
    public EbSecondAuthDetailEntity(Long id, String mouldCode, String itemCode, int deleteType, String tenantKey,
                                    int targetType,Long appId,Long objId) {
        this.id = id;
        this.mouldCode = mouldCode;
        this.itemCode = itemCode;
        this.deleteType = deleteType;
        this.tenantKey = tenantKey;
        this.targetType = targetType;
        this.appId=appId;
        this.objId=objId;

    }
}

/*
 * Holds one stored code block for a list view: identity and audit fields, the owning tenant, view
 * type and id, PC and mobile code text, their ecode text and ids, app ids and versions. Jackson
 * writes each Long annotated with ToStringSerializer as a JSON string, so large ids reach
 * JavaScript clients without losing precision. appEcodeId and appId lack that annotation and are
 * written as numbers. The service in this document loads instances from the DAO by view, clones
 * them with BeanUtils.copyProperties, and treats a non-empty viewCode or mobileCode as a sign that
 * PC or mobile code exists.
 */
package com.zalmevel.ebuilder.form.view.codeblock.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * <p>描述： 列表代码块实体类</p>
 */
public class EbCommonCodeBlock {

    /**
     * 主键id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 最后更新时间
     */
    private Date updateTime;

    /**
     * 创建者
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    /**
     * 是否删除
     */
    private int deleteType;

    /**
     * 租户id
     */
    private String tenantKey;

    /**
     * 列表类型
     */
    private int viewType;
    /**
     * 列表id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewId;
    /**
     * pc端代码块
     */
    private String viewCode;

    /**
     * pc端ecode代码
     */
    private String viewEcode;

    /**
     * ecodeId
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long ecodeId;

    /**
     * 移动端代码块
     */
    @ApiModelProperty("mobile端代码块")
    private String mobileCode;

    /**
     * 移动端ecode代码
     */
    @ApiModelProperty("mobile端ecode代码")
    private String mobileEcode;

    /**
     * Swagger documents this id through ApiModelProperty, and like ecodeId it is written to JSON
     * as a string.
     */
    @ApiModelProperty("mobile端ecodeid")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long mobileEcodeId;

    /**
     * ecode所属applicaion的id
     */

    private Long appEcodeId;

    /**
     * 所属app
     */
    private Long appId;

    /**
     * 代码块版本
     */
    private int codeVersion;

    /**
     * Unlike the primitive codeVersion, which defaults to 0, this Integer can be null.
     */
    private Integer ecodeVersion;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    /**
     * Being a primitive int, a new instance starts at 0 until the DAO or a caller assigns it.
     */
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

    /**
     * copyCodeBlock looks blocks up by this int, which it gets by passing its String view type
     * through checkTableType.
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    /**
     * moveAppEcode treats a non-empty value here as the presence of PC code and then deletes that
     * view's PC .js and .css from the old app.
     */
    public String getViewCode() {
        return viewCode;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public String getViewEcode() {
        return viewEcode;
    }

    public void setViewEcode(String viewEcode) {
        this.viewEcode = viewEcode;
    }

    public Long getEcodeId() {
        return ecodeId;
    }

    public void setEcodeId(Long ecodeId) {
        this.ecodeId = ecodeId;
    }

    /**
     * A non-empty value makes moveAppEcode delete the mobile .js and .css for this view.
     */
    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getMobileEcode() {
        return mobileEcode;
    }

    public void setMobileEcode(String mobileEcode) {
        this.mobileEcode = mobileEcode;
    }

    public Long getMobileEcodeId() {
        return mobileEcodeId;
    }

    public void setMobileEcodeId(Long mobileEcodeId) {
        this.mobileEcodeId = mobileEcodeId;
    }

    /**
     * This field has no ToStringSerializer, so it is written to JSON as a plain number, unlike the
     * other id fields.
     */
    public Long getAppEcodeId() {
        return appEcodeId;
    }

    public void setAppEcodeId(Long appEcodeId) {
        this.appEcodeId = appEcodeId;
    }

    /**
     * batchUpdateCodeAppId rewrites this value for every view that is moved to another app.
     */
    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public int getCodeVersion() {
        return codeVersion;
    }

    public void setCodeVersion(int codeVersion) {
        this.codeVersion = codeVersion;
    }

    public Integer getEcodeVersion() {
        return ecodeVersion;
    }

    public void setEcodeVersion(Integer ecodeVersion) {
        this.ecodeVersion = ecodeVersion;
    }
}

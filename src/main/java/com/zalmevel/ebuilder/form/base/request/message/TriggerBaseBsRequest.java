/*
 * Holds the message-trigger settings sent from the back-end configuration screen as a mutable
 * JavaBean. Each field has a public getter and setter, so a binder such as Jackson can fill it by
 * property name. Swagger annotations list every field in the API docs, though each description is
 * left empty. No setter checks or converts its input, so nulls, blank flags and unformatted dates
 * pass through unchanged to whatever reads the object.
 */
package com.zalmevel.ebuilder.form.base.request.message;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * The model value and description are the same label, so the generated docs show one caption for
 * this entity.
 */
@ApiModel(value = "消息配置信息后台配置参数实体", description = "消息配置信息后台配置参数实体")
public class TriggerBaseBsRequest {
    /**
     * The identifier is kept as a String, unlike formid and appid, and a null id reaches the
     * caller as is.
     */
    @ApiModelProperty(name = "id",value = "")
    private String id;
    @ApiModelProperty(name = "triggername",value = "")
    private String triggername;
    /**
     * BigDecimal holds the number exactly, but equals also compares scale, so 5 and 5.0 are not
     * equal; use compareTo when matching ids.
     */
    @ApiModelProperty(name = "formid",value = "")
    private BigDecimal formid;
    /**
     * This has the same type as formid, so the same compareTo rule applies when matching values.
     */
    @ApiModelProperty(name = "appid",value = "")
    private BigDecimal appid;
    @ApiModelProperty(name = "triggertype",value = "")
    private String triggertype;
    /**
     * This flag is kept as free text; getIsEteamsMsg maps to the JSON property isEteamsMsg, which
     * matches the field name.
     */
    @ApiModelProperty(name = "isEteamsMsg",value = "")
    private String isEteamsMsg;
    /**
     * Like isUsed, this is a textual flag with no fixed set of values enforced, so callers must
     * agree on the encoding.
     */
    @ApiModelProperty(name = "isdelete",value = "")
    private String isdelete;
    @ApiModelProperty(name = "triggerText",value = "")
    private String triggerText;
    @ApiModelProperty(name = "isUsed",value = "")
    private String isUsed;
    /**
     * Date and time arrive as separate strings with no format checked, so a caller that needs a
     * timestamp must join and parse both.
     */
    @ApiModelProperty(name = "createDate",value = "")
    private String createDate;
    @ApiModelProperty(name = "createTime",value = "")
    private String createTime;
    @ApiModelProperty(name = "updateDate",value = "")
    private String updateDate;
    @ApiModelProperty(name = "updateTime",value = "")
    private String updateTime;
    /**
     * The desktop and mobile links are independent fields, and setting one leaves the other
     * untouched.
     */
    @ApiModelProperty(name = "linkUrl",value = "")
    private String linkUrl;
    @ApiModelProperty(name = "title",value = "")
    private String title;
    @ApiModelProperty(name = "agentid",value = "")
    private String agentid;
    @ApiModelProperty(name = "mobilelinkurl",value = "")
    private String mobilelinkurl;
    @ApiModelProperty(name = "cpCorpId",value = "")
    private String cpCorpId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTriggername() {
        return triggername;
    }

    public void setTriggername(String triggername) {
        this.triggername = triggername;
    }

    public BigDecimal getFormid() {
        return formid;
    }

    public void setFormid(BigDecimal formid) {
        this.formid = formid;
    }

    public BigDecimal getAppid() {
        return appid;
    }

    public void setAppid(BigDecimal appid) {
        this.appid = appid;
    }

    public String getTriggertype() {
        return triggertype;
    }

    public void setTriggertype(String triggertype) {
        this.triggertype = triggertype;
    }

    public String getIsEteamsMsg() {
        return isEteamsMsg;
    }

    public void setIsEteamsMsg(String isEteamsMsg) {
        this.isEteamsMsg = isEteamsMsg;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }

    public String getTriggerText() {
        return triggerText;
    }

    public void setTriggerText(String triggerText) {
        this.triggerText = triggerText;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getMobilelinkurl() {
        return mobilelinkurl;
    }

    public void setMobilelinkurl(String mobilelinkurl) {
        this.mobilelinkurl = mobilelinkurl;
    }

    public String getCpCorpId() {
        return cpCorpId;
    }

    /**
     * Like every other setter here, this stores the given reference with no check.
     */
    public void setCpCorpId(String cpCorpId) {
        this.cpCorpId = cpCorpId;
    }
}

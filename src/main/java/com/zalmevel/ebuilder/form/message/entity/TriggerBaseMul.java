/*
 * Jackson-mapped entity for one trigger base record, adding trigger, form, app, tenant,
 * message-link and third-party-message settings to the fields inherited from TriggerBaseBean.
 * Fields that are null are left out of the JSON, and unknown JSON properties are skipped when
 * reading. The only behaviour beyond plain getters and setters is how creator is written: as a
 * JSON string rather than a number.
 */
package com.zalmevel.ebuilder.form.message.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBaseBean;

import java.io.Serializable;
import java.util.Date;

/**
 * 触发器基础表(trigger_base_mul)表实体
 **/
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggerBaseMul extends TriggerBaseBean implements Serializable {
    /**
     * Java serialization checks this value when reading instances back, so changing it makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1621216187677L;

    //id
    private String id;

    //触发器名称
    private Object triggername;

    //formid
    private String formid;

    //appid
    private String appid;

    //触发类型
    private String triggertype;

    /**
     * eteams消息通知
     */
    private String isEteamsMsg;

    /**
     * 相对于trigger_rule表的isdeleted,是有区别的
     */
    private String isdelete;

    private String triggerText;

    private String tenantKey;

    /**
     * 是否启动定时任务（0：不启用、1：启用）
     */
    private String isUsed;

    /**
     * The String createDate and updateDate are kept apart from the Date fields createTime and
     * updateTime. Nothing in this class converts between them, so a caller that sets one must set
     * the other itself.
     */
    private String createDate;

    private String updateDate;

    private String linkUrl;

    private String title;

    private String agentid;

    private String mobilelinkurl;

    /**
     * 企业号主体id，第三方默认未tp
     */
    private String cpCorpId;

    private Date createTime;

    /**
     * ToStringSerializer writes the Long as a JSON string, so 123 becomes "123". Clients that
     * parse JSON numbers as doubles still keep every digit of large ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    private Date updateTime;

    /**
     * deleteType is an Integer held apart from the String isdelete, and no code here keeps the two
     * in step.
     */
    private Integer deleteType;
    /**
     * 第三方消息配置 0 关闭 1 开启
     */
    private Integer tpaConfig;

    /**
     * 第三方消息类型配置 0 关闭 1 开启
     */
    private Integer tpaSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Typed as Object, so Jackson writes whatever value was stored, such as a string or a map, and
     * callers must check its type before using it.
     */
    public Object getTriggername() {
        return triggername;
    }

    public void setTriggername(Object triggername) {
        this.triggername = triggername;
    }

    public String getFormid() {
        return formid;
    }

    public void setFormid(String formid) {
        this.formid = formid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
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

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    /**
     * The 0/1 flag is stored as a String, so callers must compare it with "1" rather than with the
     * number 1.
     */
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

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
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

    public void setCpCorpId(String cpCorpId) {
        this.cpCorpId = cpCorpId;
    }

    /**
     * Returns the stored Date reference itself, so changing the returned object changes this
     * entity as well.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(Integer deleteType) {
        this.deleteType = deleteType;
    }

    public Integer getTpaConfig() {
        return tpaConfig;
    }

    /**
     * There is no range check: any Integer, including null or 2, is stored as given, even though
     * the field documents only 0 and 1.
     */
    public void setTpaConfig(Integer tpaConfig) {
        this.tpaConfig = tpaConfig;
    }

    public Integer getTpaSelect() {
        return tpaSelect;
    }

    public void setTpaSelect(Integer tpaSelect) {
        this.tpaSelect = tpaSelect;
    }
}

/*
 * Describes one action configured on a list view: its type, data rule and condition text, an
 * enabled flag and display order, a target URL and how it opens, an interface path with
 * parameters, confirmation dialog texts, a card name and JSON, and the list it belongs to.
 * Identity comes from BaseEntity, whose id getIdStr returns as text. In JSON, null properties are
 * left out and listId and urlFieldId are written as strings.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

/**
 * With NON_NULL, Jackson drops properties whose value is null. The int and float fields can never
 * be null, so enable, showOrder and windowSize are always written, as 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EbCommonListActionMul extends BaseEntity {
    private String idStr;
    /**
     * name and desc are typed Object, so any value can be stored, and their JSON shape follows
     * whatever the caller put in.
     */
    private Object name;
    private String actionType;
    private String dataruleId;
    private String datarule;
    private String conditionTxt;
    private int enable;
    private int showOrder;
    private String url;
    private String urlType;
    private String openType;
    /**
     * Written as a JSON string, for example "1234567890123456789". A JavaScript number holds
     * integers exactly only up to 9007199254740992 (2^53), so a larger id sent as a number would
     * be rounded on the client.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    /**
     * Serialized as a string for the same precision reason as listId.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlFieldId;
    private float windowSize;
    private String interfacePath;
    private Object desc;
    private String params;
    /**
     * Integer, unlike the int fields, so it can be null and is then omitted from JSON.
     */
    private Integer showReplyNum;

    private String littlecardName;

    /**
     * Held as a raw string; this class neither parses nor checks the JSON text.
     */
    private String littlecardJson;

    /**
     * The four confirm fields are Object like name, so each takes any value, and each is left out
     * of JSON when null.
     */
    private Object confirmTitle;
    private Object confirmContent;
    private Object confirmTrue;
    private Object confirmFalse;

    private String ecode;

    /**
     * Nullable like showReplyNum, so null and 0 are distinct, and null is dropped from JSON.
     */
    private Integer enableLog;

    public Integer getEnableLog() {
        return enableLog;
    }

    public void setEnableLog(Integer enableLog) {
        this.enableLog = enableLog;
    }


    /**
     * Computed on each call from the inherited getId() through the project's StringUtils.toString
     * rather than read from the idStr field, so it follows the current id. Jackson writes it as
     * the property idStr.
     */
    public String getIdStr() {
        return StringUtils.toString(getId());
    }

    public Object getName() {
        return name;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getDataruleId() {
        return dataruleId;
    }

    public void setDataruleId(String dataruleId) {
        this.dataruleId = dataruleId;
    }

    public String getDatarule() {
        return datarule;
    }

    public void setDatarule(String datarule) {
        this.datarule = datarule;
    }

    public String getConditionTxt() {
        return conditionTxt;
    }

    public void setConditionTxt(String conditionTxt) {
        this.conditionTxt = conditionTxt;
    }


    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(Long urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public float getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(float windowSize) {
        this.windowSize = windowSize;
    }

    public String getInterfacePath() {
        return interfacePath;
    }

    public void setInterfacePath(String interfacePath) {
        this.interfacePath = interfacePath;
    }

    public Object getDesc() {
        return desc;
    }

    public void setDesc(Object desc) {
        this.desc = desc;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Integer getShowReplyNum() {
        return showReplyNum;
    }

    public void setShowReplyNum(Integer showReplyNum) {
        this.showReplyNum = showReplyNum;
    }

    public Object getConfirmTitle() {
        return confirmTitle;
    }

    public void setConfirmTitle(Object confirmTitle) {
        this.confirmTitle = confirmTitle;
    }

    public Object getConfirmContent() {
        return confirmContent;
    }

    public void setConfirmContent(Object confirmContent) {
        this.confirmContent = confirmContent;
    }

    public Object getConfirmTrue() {
        return confirmTrue;
    }

    public void setConfirmTrue(Object confirmTrue) {
        this.confirmTrue = confirmTrue;
    }

    public Object getConfirmFalse() {
        return confirmFalse;
    }

    public void setConfirmFalse(Object confirmFalse) {
        this.confirmFalse = confirmFalse;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getLittlecardName() {
        return littlecardName;
    }


    public void setLittlecardName(String littlecardName) {
        this.littlecardName = littlecardName;
    }

    public String getLittlecardJson() {
        return littlecardJson;
    }

    public void setLittlecardJson(String littlecardJson) {
        this.littlecardJson = littlecardJson;
    }
}

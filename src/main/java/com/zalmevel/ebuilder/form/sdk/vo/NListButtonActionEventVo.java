/*
 * Serializable node describing one event set up on a list button, with an id, a type string and
 * settings for particular event kinds. Events nest through a list of the same type, so a button's
 * events form a tree of any depth. Getters and setters hand out and store the same objects passed
 * in, without copying.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class NListButtonActionEventVo implements Serializable {
    private String id;
    private String type;
    private NListButtonCustomParamsVo customParams;
    private NListButtonActionLinkInfo linkInfo;
    /**
     * These four fields are untyped fastjson JSONObject maps, so their keys are not checked at
     * compile time, and any of them may be null.
     */
    private JSONObject scanUploadInfo;
    private JSONObject openWeComSession;
    private JSONObject shareToWeComSession;
    private JSONObject execLogicFlow;

    /**
     * Child events of the same type build the tree structure, and this list may be null.
     */
    private List<NListButtonActionEventVo> events;
    /**
     * Typed condition object, kept apart from the JSON fields above.
     */
    private NListButtonConfirmConditionData conditionData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NListButtonCustomParamsVo getCustomParams() {
        return customParams;
    }

    public void setCustomParams(NListButtonCustomParamsVo customParams) {
        this.customParams = customParams;
    }

    public NListButtonActionLinkInfo getLinkInfo() {
        return linkInfo;
    }

    public void setLinkInfo(NListButtonActionLinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public JSONObject getScanUploadInfo() {
        return scanUploadInfo;
    }

    public void setScanUploadInfo(JSONObject scanUploadInfo) {
        this.scanUploadInfo = scanUploadInfo;
    }

    public JSONObject getOpenWeComSession() {
        return openWeComSession;
    }

    public void setOpenWeComSession(JSONObject openWeComSession) {
        this.openWeComSession = openWeComSession;
    }

    public JSONObject getShareToWeComSession() {
        return shareToWeComSession;
    }

    public void setShareToWeComSession(JSONObject shareToWeComSession) {
        this.shareToWeComSession = shareToWeComSession;
    }

    public JSONObject getExecLogicFlow() {
        return execLogicFlow;
    }

    public void setExecLogicFlow(JSONObject execLogicFlow) {
        this.execLogicFlow = execLogicFlow;
    }

    public List<NListButtonActionEventVo> getEvents() {
        return events;
    }

    public void setEvents(List<NListButtonActionEventVo> events) {
        this.events = events;
    }

    public NListButtonConfirmConditionData getConditionData() {
        return conditionData;
    }

    public void setConditionData(NListButtonConfirmConditionData conditionData) {
        this.conditionData = conditionData;
    }
}

/*
 * Holds one batch of settings to be applied to several objects: the target object ids, plus base,
 * auth, button, comment and import/export settings and an app id. Every method only stores or
 * returns its field, with no checks or defaults, so each field stays null until set.
 */
package com.zalmevel.ebuilder.form.base.entity.batchsetting;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonBatchSetting;
import com.zalmevel.ebuilder.form.base.entity.impExp.BatchImpExpSetting;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.comment.entity.request.CommentConfigRequest;

import java.util.List;

public class BatchSettingVo {

    /**
     * Setters keep the caller's list itself rather than a copy, so later changes to that list show
     * through here; duplicate ids are not removed.
     */
    private List<Long> objIds;

    private ObjMultilingual batchBase;

    /**
     * Untyped fastjson object, so its keys are not checked when it is set.
     */
    private JSONObject batchAuth;

    private List<ButtonBatchSetting> batchButton;

    /**
     * Still readable and writable next to batchCommentSetting; the two are set independently and
     * nothing here keeps them in step.
     */
    @Deprecated
    private JSONObject batchComment;

    private CommentConfigRequest batchCommentSetting;

    private BatchImpExpSetting batchImpExp;

    public List<Long> getObjIds() {
        return objIds;
    }

    public void setObjIds(List<Long> objIds) {
        this.objIds = objIds;
    }

    public ObjMultilingual getBatchBase() {
        return batchBase;
    }

    public void setBatchBase(ObjMultilingual batchBase) {
        this.batchBase = batchBase;
    }

    public JSONObject getBatchAuth() {
        return batchAuth;
    }

    public void setBatchAuth(JSONObject batchAuth) {
        this.batchAuth = batchAuth;
    }

    public List<ButtonBatchSetting> getBatchButton() {
        return batchButton;
    }

    public void setBatchButton(List<ButtonBatchSetting> batchButton) {
        this.batchButton = batchButton;
    }

    public JSONObject getBatchComment() {
        return batchComment;
    }

    public void setBatchComment(JSONObject batchComment) {
        this.batchComment = batchComment;
    }

    public BatchImpExpSetting getBatchImpExp() {
        return batchImpExp;
    }

    public void setBatchImpExp(BatchImpExpSetting batchImpExp) {
        this.batchImpExp = batchImpExp;
    }

    public CommentConfigRequest getBatchCommentSetting() {
        return batchCommentSetting;
    }

    public void setBatchCommentSetting(CommentConfigRequest batchCommentSetting) {
        this.batchCommentSetting = batchCommentSetting;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * Declared after its accessors; field order in the class has no effect on behaviour.
     */
    private Long appId;
}

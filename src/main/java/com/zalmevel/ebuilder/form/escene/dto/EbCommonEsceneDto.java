/*
 * Serializable transfer object for one operation scene: its name and category, the direct rule and
 * corpus rule lists, the remote interface to call with its success and failure answers and mobile
 * and PC addresses, the form flags, the ordered scene fields and the source scene and intention
 * ids. Nested rules and fields are carried as EbCommonEsceneRuleDto and EbCommonEsceneFieldDto
 * lists. The class holds data only: plain getters and setters, with no checks or copying.
 */
package com.zalmevel.ebuilder.form.escene.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Size;

/**
 * The Boolean and Integer members are wrapper types, so each can be null, meaning "not given".
 * That is kept apart from false or 0 when the object is filled from JSON or a partial update.
 */
public class EbCommonEsceneDto implements Serializable {

    /**
     * 操作场景id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 操作场景名称
     */
    @Size(max = 30)
    private String esceneName;

    /**
     * 操作场景所属的分类
     */
    private EbCommonEsceneClassifyDto ebCommonesceneClassify;

    /**
     * 直接规则
     */
    private List<EbCommonEsceneRuleDto> directRuleRules = Collections.emptyList();

    /**
     * 直接语料
     */
    private List<EbCommonEsceneRuleDto> directCorpusRules = Collections.emptyList();

    /**
     * 接口方法名称
     */
    private String functionName;

    /**
     * 接口执行成功回答语
     */
    private String funcFinishAnswer;

    /**
     * 接口执行失败回答语
     */
    private String funcCancelAnswer;

    /**
     * 是否需要确认
     */
    private Boolean needConfirm;

    /**
     * 接口地址（移动端）
     */
    private String funcActionMobile;

    /**
     * 接口地址（PC端）
     */
    private String funcActionPc;

    /**
     * 是否需要打开前端表单进行填单
     */
    private Boolean showFormButton;

    /**
     * 是否启用原有的表单字段捕捉功能
     */
    private Boolean enableForm;

    /**
     * 场景字段信息列表
     */
    private List<EbCommonEsceneFieldDto> esceneFields = Collections.emptyList();

    /**
     * 排序值
     */
    private Integer showOrder;

    /**
     * 源操作场景id
     */
    private Long srcSceneId;

    /**
     * 源意图id
     */
    private Long srcIntentionId;

    /**
     * The serial version is fixed at 1, so Java serialization treats changed class layouts as
     * compatible. Field changes must stay readable by both sides.
     */
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEsceneName() {
        return esceneName;
    }

    public void setEsceneName(String esceneName) {
        this.esceneName = esceneName;
    }

    public EbCommonEsceneClassifyDto getEsceneClassify() {
        return ebCommonesceneClassify;
    }

    public void setEsceneClassify(EbCommonEsceneClassifyDto esceneClassify) {
        this.ebCommonesceneClassify = esceneClassify;
    }

    public List<EbCommonEsceneRuleDto> getDirectRuleRules() {
        return directRuleRules;
    }

    /**
     * Passing null replaces the empty default, and getDirectRuleRules then returns null. The
     * setter stores the caller's list as it is, without copying it.
     */
    public void setDirectRuleRules(List<EbCommonEsceneRuleDto> directRuleRules) {
        this.directRuleRules = directRuleRules;
    }

    public List<EbCommonEsceneRuleDto> getDirectCorpusRules() {
        return directCorpusRules;
    }

    public void setDirectCorpusRules(List<EbCommonEsceneRuleDto> directCorpusRules) {
        this.directCorpusRules = directCorpusRules;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFuncFinishAnswer() {
        return funcFinishAnswer;
    }

    public void setFuncFinishAnswer(String funcFinishAnswer) {
        this.funcFinishAnswer = funcFinishAnswer;
    }

    public String getFuncCancelAnswer() {
        return funcCancelAnswer;
    }

    public void setFuncCancelAnswer(String funcCancelAnswer) {
        this.funcCancelAnswer = funcCancelAnswer;
    }

    public Boolean getNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(Boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getFuncActionMobile() {
        return funcActionMobile;
    }

    public void setFuncActionMobile(String funcActionMobile) {
        this.funcActionMobile = funcActionMobile;
    }

    public String getFuncActionPc() {
        return funcActionPc;
    }

    public void setFuncActionPc(String funcActionPc) {
        this.funcActionPc = funcActionPc;
    }

    public Boolean getShowFormButton() {
        return showFormButton;
    }

    public void setShowFormButton(Boolean showFormButton) {
        this.showFormButton = showFormButton;
    }

    public Boolean getEnableForm() {
        return enableForm;
    }

    public void setEnableForm(Boolean enableForm) {
        this.enableForm = enableForm;
    }

    public List<EbCommonEsceneFieldDto> getEsceneFields() {
        return esceneFields;
    }

    public void setEsceneFields(List<EbCommonEsceneFieldDto> esceneFields) {
        this.esceneFields = esceneFields;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Long getSrcSceneId() {
        return srcSceneId;
    }

    public void setSrcSceneId(Long srcSceneId) {
        this.srcSceneId = srcSceneId;
    }

    public Long getSrcIntentionId() {
        return srcIntentionId;
    }

    public void setSrcIntentionId(Long srcIntentionId) {
        this.srcIntentionId = srcIntentionId;
    }
}

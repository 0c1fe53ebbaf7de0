/*
 * Serializable transfer object for one rule of an operation scene. It holds the mode and type
 * enums, the rule text, a display order and a source corpus id. EbCommonEsceneDto keeps two lists
 * of these, one for direct rules and one for direct corpus rules.
 */
package com.zalmevel.ebuilder.form.escene.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.entity.escene.enums.EsceneRuleModeEnum;
import com.zalmevel.ebuilder.form.entity.escene.enums.EsceneRuleTypeEnum;

import java.io.Serializable;

/**
 * @desc 操作场景的规则
 */
public class EbCommonEsceneRuleDto implements Serializable {

    /**
     * 操作场景规则id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 规则方式
     */
    private EsceneRuleModeEnum ruleMode;

    /**
     * 规则内容
     */
    private String ruleContent;

    /**
     * 规则类型（语料/规则）
     */
    private EsceneRuleTypeEnum ruleType;

    /**
     * 排序值
     */
    private Integer showOrder;

    /**
     * 源语料id
     */
    private Integer srcCorpusId;

    /**
     * The serial version is fixed at 1, so field changes need both serializing sides kept
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EsceneRuleModeEnum getRuleMode() {
        return ruleMode;
    }

    public void setRuleMode(EsceneRuleModeEnum ruleMode) {
        this.ruleMode = ruleMode;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public EsceneRuleTypeEnum getRuleType() {
        return ruleType;
    }

    public void setRuleType(EsceneRuleTypeEnum ruleType) {
        this.ruleType = ruleType;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public Integer getSrcCorpusId() {
        return srcCorpusId;
    }

    public void setSrcCorpusId(Integer srcCorpusId) {
        this.srcCorpusId = srcCorpusId;
    }
}

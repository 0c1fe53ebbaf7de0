/*
 * Holds one recipient rule for a message trigger as a mutable bean. The triggerid field is a
 * String, the same type as TriggerBaseBsRequest.id, and the remaining fields describe the rule; no
 * setter checks its input.
 */
package com.zalmevel.ebuilder.form.base.request.message;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "消息提醒对象规则信息后台配置参数实体", description = "消息提醒对象规则信息后台配置参数实体")
public class TriggerRuleBsRequest {
    @ApiModelProperty(name = "id",value = "")
    private String id;
    @ApiModelProperty(name = "triggerid",value = "")
    private String triggerid;
    /**
     * This is a boxed Integer, so an omitted value stays null rather than becoming 0, and unboxing
     * it without a null check throws NullPointerException.
     */
    @ApiModelProperty(name = "ruletype",value = "")
    private Integer ruletype;
    /**
     * This is free-form text that is not parsed here.
     */
    @ApiModelProperty(name = "ruledetail",value = "")
    private String ruledetail;
    @ApiModelProperty(name = "fieldtype",value = "")
    private String fieldtype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTriggerid() {
        return triggerid;
    }

    public void setTriggerid(String triggerid) {
        this.triggerid = triggerid;
    }

    public Integer getRuletype() {
        return ruletype;
    }

    public void setRuletype(Integer ruletype) {
        this.ruletype = ruletype;
    }

    public String getRuledetail() {
        return ruledetail;
    }

    public void setRuledetail(String ruledetail) {
        this.ruledetail = ruledetail;
    }

    public String getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
    }
}

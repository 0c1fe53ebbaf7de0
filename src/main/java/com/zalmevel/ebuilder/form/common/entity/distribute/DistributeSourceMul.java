/*
 * Carries only the source-display part of a distribution: the default flag, a multilingual source
 * title typed Object, the source URL and the third-party flag. Null fields are omitted when it is
 * written as JSON.
 */
package com.zalmevel.ebuilder.form.common.entity.distribute;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.base.entity.base.BaseEntity;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DistributeSourceMul extends BaseEntity {

    /**
     * 是否默认收集
     */
    private String isDefault;

    /**
     * 来源标题 多语言字段，存成json
     */
    private Object sourceTitle;

    /**
     * 来源链接
     */
    private String sourceUrl;
    
    /**
     * 第三方平台
     */
    private Integer thirdPartyFlag;

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Typed Object as in DistributeMul. A JSON object read into it becomes a LinkedHashMap and a
     * JSON string becomes a String, so check the type before casting.
     */
    public Object getSourceTitle() {
        return sourceTitle;
    }

    public void setSourceTitle(Object sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

	/**
	 * thirdPartyFlag is an Integer, so null means not set and is left out of the JSON, which
	 * differs from an explicit 0.
	 */
	public Integer getThirdPartyFlag() {
		return thirdPartyFlag;
	}

	public void setThirdPartyFlag(Integer thirdPartyFlag) {
		this.thirdPartyFlag = thirdPartyFlag;
	}
    
}

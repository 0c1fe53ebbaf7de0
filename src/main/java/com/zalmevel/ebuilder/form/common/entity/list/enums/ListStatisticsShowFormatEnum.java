/*
 * Lists the four display formats for a statistic value, each with a string id, a label id and
 * fallback text. Jackson writes each constant as an object of id and content, with labelId hidden.
 * getContent passes the label id and the stored text to SystemEnv.getHtmlLabelName. No id lookup
 * is declared here.
 */
package com.zalmevel.ebuilder.form.common.entity.list.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * @Description: 字段统计展示格式枚举
 */
@JsonFormat(shape= JsonFormat.Shape.OBJECT)
public enum ListStatisticsShowFormatEnum {
	none("none", 55443L,  "无"),
	thousandths("thousandths", 55467L, "千分位"),
	percentage("percentage", 55497L, "百分比"),
	amount("amount", 133148L, "金额大写");
	
	private String id;
	
	private Long labelId;
	
	private String content;
	
	ListStatisticsShowFormatEnum(String id, Long labelId, String content) {
		this.id = id;
		this.labelId = labelId;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	/**
	 * Setters change the single shared constant for the whole JVM.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {   
		// The stored content is only the text handed to the label lookup alongside the label id.
		return SystemEnv.getHtmlLabelName((labelId), content);
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	@JsonIgnore
	public Long getLabelId() {
		return labelId;
	}

	public void setLabelId(Long labelId) {
		this.labelId = labelId;
	}

}

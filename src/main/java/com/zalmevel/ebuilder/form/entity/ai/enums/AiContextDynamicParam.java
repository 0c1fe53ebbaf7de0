/*
 * Lists the names of dynamic parameters for AI context, kept as strings in JSON, with a
 * case-insensitive lookup by name.
 */
package com.zalmevel.ebuilder.form.entity.ai.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 *
 * 动态参数
 *
 */

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum AiContextDynamicParam {
	time,
	listName,
	fields,
	systemFields,
	subFieldInfo,
	listFields,
	searchFields,
	orderFields,
	statisticsFields,
	form,
	charts,
	conditionInfo,
    formList,
    prompt,//提示词
	listBasicConfigInfo;

	/**
	 * Matches names case-insensitively, so "ListName" finds listName; returns null when nothing
	 * matches, and also for null input.
	 */
	public static AiContextDynamicParam fromString(String value) {
		for (AiContextDynamicParam param : AiContextDynamicParam.values()) {
			if (param.name().equalsIgnoreCase(value)) {
				return param;
			}
		}
		return null;
	}
}

/*
 * Contract for list-component config handlers: the designer advice calls onSave and later replace
 * when saving, and merges the maps returned by onQuery, skipping null or empty ones.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;

import java.util.Map;

/**
 * eb列表组件插件设计增强器
 *
 * @see com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto
 *
 * @see NListConfigDto
 *
 * @see com.zalmevel.ebuilder.designer.api.rest.ComponentPluginDesigningAdviceRest
 *
 */
public interface INListConfigAdvice {

	void onSave(final NListConfigDto rawConfig);

	Map<String, Object> onQuery(final NListConfigDto rawConfig);

	void replace(final NListConfigDto rawConfig);

}

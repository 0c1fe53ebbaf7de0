/*
 * Handles change logging, copying and export previews for the SimpleText component, reading its
 * title and content from the config map. handleLog copies both values from the old and new
 * entities into a pair of SimpleTextComponentEntity objects. handleCopy flags the config as
 * copied, and handleExport builds a two-line labeled HTML summary.
 */
package com.zalmevel.ebuilder.coms.handler.simpletext;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.handler.EBComponentHandler;
import com.zalmevel.ebuilder.common.handler.export.ResourceEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 
 * 简单文本数据处理器
 * 
 */
@Component
public class SimpleTextComponentHandler implements EBComponentHandler {
	
	@Override
	public String getComponentType() {
		return "SimpleText";
	}
	
	@Override
	public Object[] handleLog(LayoutComponentEntity oldLayoutComponent, LayoutComponentEntity newLayoutComponent) {
		// The returned array holds the old snapshot at index 0 and the new one at index 1. Each
		// value passes through Util.null2String before it is stored.
		SimpleTextComponentEntity oldTargetValue = new SimpleTextComponentEntity();
		SimpleTextComponentEntity newTargetValue = new SimpleTextComponentEntity();
		oldTargetValue.setTitle(Util.null2String(oldLayoutComponent.getConfigMap().get("title")));
		newTargetValue.setTitle(Util.null2String(newLayoutComponent.getConfigMap().get("title")));
		oldTargetValue.setContent(Util.null2String(oldLayoutComponent.getConfigMap().get("content")));
		newTargetValue.setContent(Util.null2String(newLayoutComponent.getConfigMap().get("content")));
		return new Object[] { oldTargetValue, newTargetValue };
	}
	
	@Override
	public void handleCopy(LayoutComponentEntity layoutComponent, Map<String, Object> params) {
		// Adds isCopy true to the component's config map and sets that map back on the entity.
		Map<String,Object> config=layoutComponent.getConfigMap();
		config.put("isCopy", true);
		layoutComponent.setConfigMap(config);
	}
	@Override
	public ResourceEntity handleExport(LayoutComponentEntity layoutComponent, Map<String, Object> params) {
		ResourceEntity resourceEntity=new ResourceEntity();
		// Each line is a label from SystemEnv.getHtmlLabelName, a full-width colon, then the
		// value. Only the title passes through escapeHtml, and a null content appears as the text
		// null through string concatenation.
		String html="<div>"+SystemEnv.getHtmlLabelName(56053L,"标题")+"："+escapeHtml(layoutComponent.getConfigMap().get("title"))+"</div>";
		html+="<div>"+SystemEnv.getHtmlLabelName(97215L,"内容")+"："+layoutComponent.getConfigMap().get("content")+"</div>";
		resourceEntity.setHtml(html);
		return resourceEntity;
	}

	/**
	 * Uses the same entity mapping as the exporter's escapeHtml: & < > " and ' become entities,
	 * and null becomes the text null.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

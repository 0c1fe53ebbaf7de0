/*
 * Maps form page-layout calls to a string key, mostly the page id passed through String.valueOf,
 * so calls touching the same page share a key. The single-argument getComponentById and
 * transferFormToOtherApp(TransferDto) fall back to the default business id. The two-argument
 * transfer returns the id it is given.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

import java.util.List;

public class FormPageLayoutRest {

	/**
	 * A null pageId gives the text "null" rather than an exception, since the Long goes to
	 * String.valueOf(Object).
	 */
	public static String getLayoutByPageId(Long pageId) {
		return String.valueOf(pageId);
	}

	public static String getLayoutByPageId(Long pageId, TerminalType terminalType) {
		return String.valueOf(pageId);
	}

	public static String getComponentById(String instanceId) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String getComponentById(Long pageId, String instanceId) {
		return String.valueOf(pageId);
	}

	public static String initByPage(PageLayoutEntity pageLayout) {
		return String.valueOf(pageLayout.getPageId());
	}

	/**
	 * Uses the first entity's page id, so a list of layouts is keyed as one page. An empty list
	 * throws IndexOutOfBoundsException.
	 */
	public static String initByPage(List<PageLayoutEntity> list) {
		return String.valueOf(list.get(0).getPageId());
	}

	public static String updateConfig(Long pageId, String componentId, String config) {
		return String.valueOf(pageId);
	}

	public static String updateConfigByKey(Long pageId, String componentId, String key, String value) {
		return String.valueOf(pageId);
	}

	public static String updateConfigByKey(Long pageId, String componentId, String key, String value,
			Long employeeId, String tenantKey) {
		return String.valueOf(pageId);
	}

	public static String copyByPage(Long pageId, Long targetId) {
		return String.valueOf(pageId);
	}

	public static String deleteByPageId(Long pageId) {
		return String.valueOf(pageId);
	}

	public static String transferFormToOtherApp(TransferDto formTransferDto) {return EBBusinessUtil.getDefaultBusinessId();}

	/**
	 * Passes ebBusinessId through unchanged, so a null argument yields null rather than the
	 * default id.
	 */
	public static String transferFormToOtherApp(TransferDto formTransferDto, String ebBusinessId) {
		return ebBusinessId;
	}

}

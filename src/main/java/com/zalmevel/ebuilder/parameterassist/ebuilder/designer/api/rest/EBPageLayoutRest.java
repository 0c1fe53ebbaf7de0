/*
 * Maps page-layout calls to static methods that each return a string key built from their
 * arguments. All but one return EBBusinessUtil.getDefaultBusinessId() whatever they are passed, so
 * the overloads here never differ in result. listEnableCodePageVersion instead keys on the first
 * id in its list.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

import java.util.List;

public class EBPageLayoutRest {

	/**
	 * None of the arguments, including tenentKey and belongModule, change the result, so every
	 * call gets the same default id.
	 */
	public static String listLayoutByPageId(Long pageId, String tenentKey, String belongModule) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String listLayoutWithListCompsByPageIds(List<Long> pageIdLongList, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String getLayoutByPageId(Long pageId, TerminalType terminalType,
			String tenentKey, String belongModule) {
		return EBBusinessUtil.getDefaultBusinessId();
	}

	public static String getLayoutByPageId(Long pageId, TerminalType terminalType, String tenentKey, String belongModule, Integer languageId) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String initByPage(PageEntity pageEntity, String belongModule) {
		return EBBusinessUtil.getDefaultBusinessId();
	}

	public static String initByPage(PageLayoutEntity pageLayoutEntity) {
		return EBBusinessUtil.getDefaultBusinessId();
	}

	public static String initByPage(PageLayoutEntity pageLayoutEntity, boolean processId) {
		return EBBusinessUtil.getDefaultBusinessId();
	}

	public static String copyByPage(Long pageId, Long targetId, Long employeeId, String tenentKey, String belongModule) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String deleteByPageId(Long pageId, String tenentKey, String belongModule) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String getComponentById(String compId, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String listThumbnailByPageId(List<Long> pageIds) {return EBBusinessUtil.getDefaultBusinessId();}

	/**
	 * Keys on the first element only: for ids [7, 9] it returns "7". An empty list throws
	 * IndexOutOfBoundsException, and a null first element yields the text "null", because
	 * String.valueOf(Object) is chosen for a Long.
	 */
	public static String listEnableCodePageVersion(List<Long> ids) {
		 return String.valueOf(ids.get(0));
	}
 }

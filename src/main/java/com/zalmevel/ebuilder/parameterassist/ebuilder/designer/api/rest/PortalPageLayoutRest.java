/*
 * Maps portal page-layout calls to a single key. Every method returns
 * EBBusinessUtil.getDefaultBusinessId() and reads none of its arguments, so page ids, terminal
 * types, lock flags and tenant keys never change the result. Unlike the page and form classes, no
 * method here throws on empty lists, arrays or maps, because none of them are touched.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;

import java.util.List;
import java.util.Map;

public class PortalPageLayoutRest {

	public static String initByPage(Long pageId, TerminalType terminalType, Long employeeId, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String initByPage(PageLayoutEntity pageLayoutEntity) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String batchInitByPage(List<PageLayoutEntity> entities) {return EBBusinessUtil.getDefaultBusinessId();}

	/**
	 * The array is not read, so a null or empty array returns the same default id.
	 */
	public static String deleteByPageId(Long[] pageIds) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String listLayoutByPageId(Long pageId) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String copyByPage(Map<String, String> copyIdMaps) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String listLayoutByPageId(Long pageId, boolean isNoTenantPage) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String getComponentById(String instanceId, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String portalView(Long pageId, String versionId, String languageId, boolean isNoTenantPage) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String ExportByPortal(List<Long> pageIds) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String ImportByPortal(Map<String, Object> datas, Map<Long, Long> pageIdMap, Map<String, String> tempFileIdMap) {return EBBusinessUtil.getDefaultBusinessId();}

	/**
	 * Locking and unlocking map to the same key; isLock does not affect it.
	 */
	public static String lockOrUnlockPage(boolean isLock, Long pageId, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

	public static String getLockStatusByPageIds(List<Long> pageIds, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

	/**
	 * Neither tenant key is read, so a move between tenants yields the default id.
	 */
	public static String updateTenantKeyByPageIds(List<Long> pageIds, String targetTenantKey, String originTenantKey) {return EBBusinessUtil.getDefaultBusinessId();}

}

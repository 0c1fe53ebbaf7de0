/*
 * Maps master-template calls to a key supplied by the caller. Every method takes ebBusinessId as
 * its first argument and returns it unchanged, without reading ids, component maps or tenant
 * flags.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;

import java.util.List;
import java.util.Map;

public class MasterTemplateRest {

	public static String listByIds(String ebBusinessId, List<Long> ids, String tenantKey) {
		return ebBusinessId;
	}
	
	public static String listByIds(String ebBusinessId, List<Long> ids, BelongModule belongModule, String tenantKey) {
		return ebBusinessId;
	}
	
	public static String getMasterComponentByPageId(String ebBusinessId, Long pageId, String compId, String tenantKey,
			boolean isNoTenantPage) {
		return ebBusinessId;
	}
	
	public static String getMasterComponentByCompId(String ebBusinessId, String compId, String tenantKey,
			boolean isNoTenantPage) {
		return ebBusinessId;
	}

	/**
	 * The nested map of components by page id is not inspected, so its size or any nulls in it
	 * never change the returned key.
	 */
	public static String updateMasterTemplate(String ebBusinessId, Map<Long, Map<String,List<LayoutComponentEntity>>> masterComponentMap, String tenantKey) {
		return ebBusinessId;
	}

}

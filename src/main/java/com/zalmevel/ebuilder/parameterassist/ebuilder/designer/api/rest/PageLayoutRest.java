/*
 * Maps page-layout calls to a string key derived from one argument of each method. Most key on a
 * page id, passed directly, read from a DTO or entity, or taken from the first element of a list.
 * Methods that receive ebBusinessId return it as given, transferSourceCode keys on the target app
 * id, and checkLoginPageImgPermission and fillLayoutComponentProperty return the default business
 * id. Null page ids become the text "null", while empty or null lists and null DTOs or entities
 * throw.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.designer.api.rest;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.common.util.EBBusinessUtil;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutCopyDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutQueryDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.PageLayoutUpdateWithAIDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageLayoutRest {
	public static String getLayoutByPageId(Long pageId, TerminalType terminalType) {return String.valueOf(pageId);}

	public static String getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage) {return String.valueOf(pageId);}

	public static String getLayoutByPageId(Long pageId, TerminalType terminalType, boolean isNoTenantPage, Long employeeId, String tenantKey) {return String.valueOf(pageId);}

	/**
	 * Reads the page id from the query DTO, so a DTO without a page id gives "null" and a null DTO
	 * throws NullPointerException.
	 */
	public static String getLayoutByPageId(PageLayoutQueryDto pageLayoutQueryDto) {return String.valueOf(pageLayoutQueryDto.getPageId());}

	/**
	 * groupId is already a String, so String.valueOf only turns a null into the text "null".
	 */
	public static String logListByGroupId(String groupId) {return String.valueOf(groupId);}

	/**
	 * Keys on the page entity's own id; a null entity throws NullPointerException.
	 */
	public static String initByPage(PageEntity pageEntity) {
		return String.valueOf(pageEntity.getId());
	}

	/**
	 * Keys on the explicit pageId, not on the entities, so an empty or null list still returns a
	 * key.
	 */
	public static String initByPage(List<PageLayoutEntity> pageLayoutEntitys, Long pageId, String tenantKey) {
		return String.valueOf(pageId);
	}

	public static String getPageExtendByPageId(Long pageId) {
		return String.valueOf(pageId);
	}
	
	public static String revertPage(Long pageId, String layouts) {
		return String.valueOf(pageId);
	}

	public static String listLayoutByPageId(Long pageId) {return String.valueOf(pageId);}

	public static String listByMasterTemplate(String ebBusinessId,Long masterId, String tenantKey) {return ebBusinessId;}

	/**
	 * Keys on the first page id only: for [12, 30] the result is "12", and an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public static String listThumbnailByPageId(List<Long> pageIds) {return String.valueOf(pageIds.get(0));}

	public static String getUserCustomSetting(Long pageId, TerminalType terminalType, boolean isNoTenantPage) {return String.valueOf(pageId);}

	public static String getUserCustomSetting(Long pageId, TerminalType terminalType, boolean isNoTenantPage, String tenantKey, Long userId) {return String.valueOf(pageId);}

	public static String exportSystemPage(List<Long> pageIds) {return String.valueOf(pageIds.get(0));}

	public static String listPageIdsByModule(List<Long> pageIds, BelongModule belongModule) {return String.valueOf(pageIds.get(0));}

	public static String getPageIdListByRefThemeId(String ebBusinessId, Long themeId, String tenantKey) {return ebBusinessId;}

	public static String create(PageLayoutEntity pageLayoutEntity) {return String.valueOf(pageLayoutEntity.getPageId());}

	public static String updateLayouts(Long pageId, List<PageLayoutEntity> entities) {return String.valueOf(pageId);}

	/**
	 * Returns the business id carried in the DTO, which may be null; no default is substituted.
	 */
	public static String updateWithAI(PageLayoutUpdateWithAIDto dto) {return dto.getEbBusinessId();}

	/**
	 * deleteType does not affect the key; only the first id is used.
	 */
	public static String changeDeleteTypeByPageIds(List<Long> ids, int deleteType) {return String.valueOf(ids.get(0));}

	public static String copyByPage(Long pageId, Long targetId) {return String.valueOf(pageId);}

	public static String copyByPage(Long pageId, Long targetId, boolean isNoTenantPage) {return String.valueOf(pageId);}

	public static String copyByPage(PageLayoutCopyDto copyDto) {return String.valueOf(copyDto.getPageId());}

	public static String updatePageVersion(List<Long> idList, String tenantKey) {return String.valueOf(idList.get(0));}

	public static String updatePageVersionByMasterIds(String ebBusinessId, Set<Long> masterIds, String tenantKey) {return ebBusinessId;}

	public static String updatePageVersionByThemeId(String ebBusinessId, Long themeId, String tenantKey) {return ebBusinessId;}

	public static String findPageVersion(Long pageId, String tenantKey, boolean isNoTenantPage) {return String.valueOf(pageId);}

	/**
	 * The type argument selects nothing, so different types with the same id share a key.
	 */
	public static String getEntityState(Long id, String type) {return String.valueOf(id);}

	public static String getSnapInfo(List<Long> pageIds, Long userId, String tenantKey) {return String.valueOf(pageIds.get(0));}

	public static String getPageTerminalType(Long pageId, String tenantKey) {return String.valueOf(pageId);}

	public static String exportByPage(List<Long> pageIds) {return String.valueOf(pageIds.get(0));}

	/**
	 * Returns the supplied ebBusinessId without reading the data or id-mapping maps.
	 */
	public static String importByPage(Map<String, Object> datas, Map<Long, Long> pageIdMap, Map<String,String> tempFileIdMap, String ebBusinessId) {return ebBusinessId;}

	public static String getPageInfo(List<Long> idList) {return String.valueOf(idList.get(0));}

	/**
	 * Keys on the target app rather than on the pages or source, so transfers into one app share a
	 * key.
	 */
	public static String transferSourceCode(List<Long> pageIdList, Long sourceId, Long targetAppId, String tenantKey, Long employeeId) {return String.valueOf(targetAppId);}

	public static String getLayoutByPageIdAndCompId(Long pageId, String instanceId, String tenantKey, Long employeeId, Integer languageId) {return String.valueOf(pageId);}

	/**
	 * Returns the default business id whatever fileId is given.
	 */
	public static String checkLoginPageImgPermission(String fileId){return EBBusinessUtil.getDefaultBusinessId();}

	/**
	 * 填充组件属性
	 * @param layoutComponentList
	 * @param belongModule
	 * @param employeeId
	 * @param tenantKey
	 */
	public static String fillLayoutComponentProperty(List<LayoutComponentEntity> layoutComponentList, BelongModule belongModule, Long employeeId, String tenantKey) {return EBBusinessUtil.getDefaultBusinessId();}
}

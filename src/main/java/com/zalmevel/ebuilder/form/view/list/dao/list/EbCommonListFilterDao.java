/*
 * MyBatis mapper for a list's search filters: bulk insert and selective update, reads by id, by
 * list and by advance flag, option lookups for select fields, and per-filter default settings.
 * Three reads are cached under the listFilterDao key of listId, each with its own index label
 * followed by listId, tenantKey and isAdvance. Count, field and object-id helpers round it out.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface EbCommonListFilterDao {
	
	/**
	 * The int result is the row count of the batch insert.
	 */
	int insertListFilters(@Param("listFilters")java.util.List<ListFilter> listFilters);
	
	ListFilter getInfo(@Param("id")Long id, @Param("tenantKey")String tenantKey);
	
	List<ListFilter> getInfoList(@Param("ids")List<Long> ids, @Param("tenantKey")String tenantKey);
	
	@Deprecated
	void deleteListFilterNotIn(@Param("ids")List<String> ids,@Param("listId")Long listId,@Param("tenantKey")String tenantKey);
	
	/**
	 * Live overload; adds thirdPartyFlag to the deprecated form.
	 */
	void deleteListFilterNotIn(@Param("ids")List<String> ids,@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	/**
	 * The caller supplies updateTime with the new showName.
	 */
	void updateShowName(@Param("showName")String showName, @Param("id")Long id, @Param("tenantKey")String tenantKey, @Param("updateTime")Date updateTime);
	
	/**
	 * The single form takes objId and one field id string; the plural form below takes only field
	 * ids and the tenant.
	 */
	List<Map<String, Object>> getSelectFieldOptions(@Param("objId")Long objId, @Param("fieldId")String fieldId, @Param("tenantKey")String tenantKey);
	
	List<Map<String, Object>> getSelectFieldsOptions(@Param("fieldIds")List<String> fieldIds, @Param("tenantKey")String tenantKey);
	
	@Deprecated
	List<ListFilter> getSearchFilters(@Param("listId")Long listId, @Param("tenantKey")String tenantKey);
	
	List<ListFilter> getSearchFilters(@Param("listId")Long listId, @Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	/**
	 * The index is {'getListQuickOrCommonFilter:', listId, tenantKey, isAdvance}; isAdvance is a
	 * String, so each distinct string value gets its own entry.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list_filter"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)",index="{'getListQuickOrCommonFilter:',#p0,#p1,#p2}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取搜索配置")
	List<ListFilter> getListQuickOrCommonFilter(@Param("listId")Long listId, @Param("tenantKey")String tenantKey,@Param("isAdvance")String isAdvance);
	
	/**
	 * Same key as getListQuickOrCommonFilter with its own index label, so both readings of one
	 * list share a key.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list_filter"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)",index="{'getListQuickOrCommonFilterBeans:',#p0,#p1,#p2}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取搜索配置")
	List<ListFilter> getListQuickOrCommonFilterBeans(@Param("listId")Long listId, @Param("tenantKey")String tenantKey,@Param("isAdvance")String isAdvance);

	/**
	 * Boxed Long, so a missing list gives null.
	 */
	Long getObjId(@Param("listId")Long listId);
	
	/**
	 * Targets the filter by its id alone, without tenantKey; true when at least one row was
	 * affected.
	 */
	boolean saveListFilterDefaultSet(@Param("listFilterId")Long listFilterId, @Param("optionEnable")String optionEnable, @Param("defaultType")String defaultType, 
			@Param("startValue")String startValue, @Param("endValue")String endValue, @Param("startValueSpan")String startValueSpan);

	/**
	 * The int result is the affected row count.
	 */
	int updateBatchSelective(@Param("list")List<ListFilter> listFilters);
	
	/**
	 * Cached like the other filter reads, under the same key with its own label.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list_filter"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFilterDao.getKey(#p0)",index="{'getAdvanceFilterForGroupCustom:',#p0,#p1,#p2}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取搜索配置")
	List<ListFilter> getAdvanceFilterForGroupCustom(@Param("listId")Long listId, @Param("tenantKey")String tenantKey,@Param("isAdvance")String isAdvance);
	
	int getFilterAndGroupCountByListId(@Param("listId")Long listId, @Param("tenantKey")String tenantKey);
	
	/**
	 * Takes no parameters, so it is not scoped by tenant or list.
	 */
	List<ListFilter> getDatelistFilters();
	
	@MapKey("fieldId")
	Map<Long, ListFilter> getListFilterMultiSelectMap(@Param("listId")Long listId, @Param("tanentKey")String tanentKey);

	/**
	 * The Java parameter id is bound as objId for the statement.
	 */
	List<Long> getFieldForFilterByObjId(@Param("objId")Long id, @Param("tenantKey")String tenantKey);
}

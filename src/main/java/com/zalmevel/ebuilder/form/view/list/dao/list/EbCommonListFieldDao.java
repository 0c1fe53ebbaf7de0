/*
 * MyBatis mapper for single list columns: reads by id, a cached bean read per list and device
 * type, bulk reads across several lists, field-name and id lookups, and updates to column state.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface EbCommonListFieldDao {
	
	com.zalmevel.ebuilder.form.common.entity.list.ListField getListFieldById(@Param("id")Long id,@Param("tenantKey")String tenantKey);
	
	com.zalmevel.ebuilder.form.common.entity.list.ListField getListFieldBeanById(@Param("id")Long id,@Param("tenantKey")String tenantKey);
	
	/**
	 * True when at least one row was affected.
	 */
	boolean updateOtherFixed(@Param("listId")Long listId, @Param("id")Long id, @Param("tenantKey")String tenantKey);

	List<Map<String, Object>> getListFieldForHistoryData();

	/**
	 * Cached under the listFieldDao key of listId, the same prefix used by the column reads of
	 * EbCommonListDao, with isMobile in the index; {'getListFieldBeans:', 5, 't1', true} keeps
	 * mobile beans apart from desktop ones.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list_field"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#p0)",index="{'getListFieldBeans:',#p0,#p1,#p2}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取表格信息显示列")
	List<com.zalmevel.ebuilder.form.common.entity.list.ListField> getListFieldBeans(@Param("listId")Long listId, @Param("tenantKey")String tenantKey,@Param("isMobile")boolean isMobile);

	void deleteOperateListFields(@Param("listIds")List<String> listIds, @Param("tenantKey")String tenantKey);

	/**
	 * Looked up by id alone, with no tenantKey.
	 */
	String getComboSelectFieldNameById(@Param("id")Long id);

	List<String> getExclusionFieldIds(@Param("ids")List<String> ids,@Param("tenantKey") String tenantKey, @Param("listId")Long listId);

	/**
	 * conversionSetNotNull is passed to the statement as a plain boolean.
	 */
	List<ListField> getListFieldBeanByListIds(@Param("listIds")List<Long> listIds, @Param("tenantKey")String tenantKey, @Param("conversionSetNotNull")boolean conversionSetNotNull);
}

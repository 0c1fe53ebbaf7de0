/*
 * MyBatis mapper for list configuration: the list record, its desktop and mobile display columns,
 * field metadata for filter and order pickers, id-to-name lookups and field-value reads with
 * paging. Several reads carry @WeaverCacheComInfo, whose cacheKey is a SpEL expression on the
 * first argument and whose index adds further arguments, so entries for one list id share a key
 * but stay apart per index. Many methods come as a deprecated pair; the live overload adds
 * thirdPartyFlag, which for cached reads also enters the index. Many statements also take
 * tenantKey, which scopes the query to one tenant.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.type.StringTypeHandler;

@Mapper
@AopClass
public interface EbCommonListDao{

	/**
	 * The int result is the row count MyBatis reports for the insert.
	 */
	int insertSelective(com.zalmevel.ebuilder.form.common.entity.list.List list);
	
	/**
	 * Cached for 3600 * 4 = 14400 units under the listDao key of id, tied to table ebdf_list; the
	 * index {'selectByPrimaryKey:', id} keeps this entry apart from selectById's, so for id 7 both
	 * methods hold separate entries under one key.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#p0)",index="{'selectByPrimaryKey:',#p0}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取表格信息")
	com.zalmevel.ebuilder.form.common.entity.list.List selectByPrimaryKey(@Param("id")Long id);
	
	@WeaverCacheComInfo(tableNames={"ebdf_list"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#p0)",index="{'selectById:',#p0}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取表格信息")
	com.zalmevel.ebuilder.form.common.entity.list.List selectById(Long id);
	
	com.zalmevel.ebuilder.form.common.entity.list.List getById(Long id,String tenantKey);
	
	void update(com.zalmevel.ebuilder.form.common.entity.list.List list);
	
	void batchDelete(@Param("ids")java.util.List<Long> ids, @Param("tenantKey")String tenantKey, @Param("updateTime")Date updateTime);
	
	/**
	 * Deprecated form; the overload below adds thirdPartyFlag and is the cached one.
	 */
	@Deprecated
	java.util.List<ListField> getListFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey);
	
	/**
	 * The key depends only on listId (#p0), while the index holds all three arguments; listId 5,
	 * tenant "t1", flag 0 gives {'getListFields:', 5, 't1', 0}, so each flag value is cached
	 * separately under the same key.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list_field"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#p0)",index="{'getListFields:',#p0,#p1,#p2}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取表格显示列")
	java.util.List<ListField> getListFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	@Deprecated
	java.util.List<ListField> getListDetailFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey);
	
	/**
	 * Shares the listFieldDao key of listId with getListFields but has its own index label, so
	 * both column sets of one list sit under one key.
	 */
	@WeaverCacheComInfo(tableNames={"ebdf_list_field"},cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listFieldDao.getKey(#p0)",index="{'getListDetailFields:',#p0,#p1,#p2}",expireTime = 3600 * 4,cacheModule = "EBUILDER_FORM",depict = "获取表格信息显示列")
	java.util.List<ListField> getListDetailFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	@Deprecated
	java.util.List<ListField> getMobileListDetailFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey);
	
	/**
	 * Unlike the desktop detail columns this mobile overload has no cache annotation, so each call
	 * reaches the database.
	 */
	java.util.List<ListField> getMobileListDetailFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	/**
	 * thirdPartyFlag is a boxed Integer here and can be null, unlike the primitive int of the
	 * column methods, which always carries a value.
	 */
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getListList(@Param("objId")Long objId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") Integer thirdPartyFlag);
	
	@Deprecated
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getListList(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);

	Integer getListCount(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);
	
	/**
	 * Batch form of getListList over a collection of object ids bound as objIds.
	 */
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getListListByObjIds(@Param("objIds")Collection<Long> objIds,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") Integer thirdPartyFlag);
	
	@Deprecated
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getListListByObjIds(@Param("objIds")Collection<Long> objIds,@Param("tenantKey")String tenantKey);

	void addListField(@Param("listField")ListField listField);

	void addListFields(@Param("listFields")java.util.List<ListField> listFields);
	
	void updateListField(ListField listField);
	
	/**
	 * The list is bound as "list" for a batch statement.
	 */
	void updateListFieldBatchSelective(@Param("list")java.util.List<ListField> listFields);
	
	@Deprecated
	void deleteListFieldNotIn(@Param("ids")java.util.List<String> ids,@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("isVform")boolean isVform);

	void deleteListFieldNotIn(@Param("ids")java.util.List<String> ids, @Param("listId")Long listId, @Param("tenantKey")String tenantKey, @Param("isVform")boolean isVform,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	java.util.List<Map<String,Object>> selectSubFieldNameList(@Param("formId")Long formId, @Param("tenantKey")String tenantKey);
	
	/**
	 * Main fields are looked up by objId, detail fields by formId plus subFormId; results come
	 * back as raw column maps.
	 */
	java.util.List<Map<String,Object>> getMainFieldsByObjIdForFilter(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);
	
	java.util.List<Map<String,Object>> getDetailFieldsByFormIdForFilterWithoutUnInputable(@Param("formId")Long formId,@Param("tenantKey")String tenantKey,@Param("subFormId")Long subFormId);
	
	java.util.List<Map<String,Object>> getMainFieldsByObjIdForOrder(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);
	
	java.util.List<Map<String,Object>> getDetailFieldsByObjIdForOrder(@Param("formId")Long formId,@Param("tenantKey")String tenantKey,@Param("subFormId")Long subFormId);
	
	/**
	 * objIds is one String rather than a collection, so the caller passes the ids already joined.
	 */
	java.util.List<Map<String,Object>> getMainFieldsByObjIdForVirtualNew(@Param("objIds")String objIds,@Param("tenantKey")String tenantKey);
	
	java.util.List<Map<String,Object>> getMainFieldsByObjId(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);
	
	java.util.List<Map<String,Object>> getDetailFieldsByFormId(@Param("formId")Long formId,@Param("tenantKey")String tenantKey,@Param("subFormId")Long subFormId);
	
	java.util.List<Map<String,Object>> getDetailFormByFormId(@Param("formId")Long formId,@Param("tenantKey")String tenantKey);
	
	java.util.List<Long> getMainTableFieldsByObjId(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);
	
	@Deprecated
	java.util.List<ListField> getMobileListFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey);
	
	/**
	 * Mobile columns are not cached, unlike getListFields.
	 */
	java.util.List<ListField> getMobileListFields(@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	@Deprecated
	void deleteMobileListFieldNotIn(@Param("ids")java.util.List<String> ids,@Param("listId")Long listId,@Param("tenantKey")String tenantKey);
	
	void deleteMobileListFieldNotIn(@Param("ids")java.util.List<String> ids,@Param("listId")Long listId,@Param("tenantKey")String tenantKey,@Param("thirdPartyFlag") int thirdPartyFlag);
	
	/**
	 * Takes string ids and one fieldId, with no tenantKey.
	 */
	java.util.List<Map<String,Object>> dataIdToDataDetailIdResult(@Param("ids")java.util.List<String> ids,@Param("fieldId")Long fieldId);
	
	java.util.List<Map<String,Object>> idToFormDataText(@Param("ids")java.util.List<String> ids,@Param("tenantKey")String tenantKey);
	
	java.util.List<Map<String,Object>> idToFormDataTextSpan(@Param("ids")java.util.List<String> ids,@Param("tenantKey")String tenantKey);
	
	/**
	 * StringTypeHandler makes the id in each result map a String, the same type as the ids passed
	 * in, so callers can match names by that key.
	 */
	@Results({
	        @Result(property = "id", column = "id", typeHandler = StringTypeHandler.class)
	    })
	java.util.List<Map<String,Object>> getUserLastName(@Param("ids")java.util.List<String> ids,@Param("tenantKey") String tenantKey);
	
	/**
	 * Same String id mapping as getUserLastName.
	 */
	@Results({
	        @Result(property = "id", column = "id", typeHandler = StringTypeHandler.class)
	    })
	java.util.List<Map<String,Object>> getDepartmentName(@Param("ids")java.util.List<String> ids,@Param("tenantKey") String tenantKey);
	
	/**
	 * The caller supplies updateTime; listRenameAndDescribe below also takes describe.
	 */
	void listRename(@Param("listId")Long listId,@Param("name")String name,@Param("tenantKey")String tenantKey,@Param("updateTime")Date updateTime);
	
	void listRenameAndDescribe(@Param("listId")Long listId,@Param("name")String name,@Param("describe")String describe,@Param("tenantKey")String tenantKey,@Param("updateTime")Date updateTime);
	
	void updateListInfoById(com.zalmevel.ebuilder.form.common.entity.list.List list);
	
	java.util.List<Field> getEbuilderFields(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);
	
	/**
	 * listIds is one String, and the tenant is bound as lowercase "tenantkey", so the statement
	 * must use that exact name.
	 */
	java.util.List<String> getListNamesByIds(@Param("listIds")String listIds, @Param("tenantkey")String tenantkey);
	
	/**
	 * excludeFieldIds is passed as a list alongside listId; getFilterCount and
	 * getFilterCountForMobile take the same shape.
	 */
	int getOrderCount(@Param("listId")Long listId, @Param("excludeFieldIds")java.util.List<Long> excludeFieldIds, @Param("tenantKey")String tenantKey);
	
	int getFilterCount(@Param("listId")Long listId, @Param("excludeFieldIds")java.util.List<Long> excludeFieldIds, @Param("tenantKey")String tenantKey);
	
	int getConditionCount(@Param("conditionId")Long conditionId, @Param("tenantKey")String tenantKey);

	/**
	 * Reads the setting as Integer, while updateCommonSearchType below receives it as a String.
	 */
	Integer getCommonSearchType(@Param("id")Long id, @Param("tenantKey")String tenantKey);
	
	/**
	 * A boolean update result is true when MyBatis reports at least one affected row.
	 */
	boolean updateCommonSearchType(@Param("id")Long id, @Param("commonSearchType")String commonSearchType, @Param("tenantKey")String tenantKey);
	
	/**
	 * Declared as ArrayList, so MyBatis builds that concrete collection for the rows.
	 */
	ArrayList<String> getcheckedBatchAddFieldsByListId(@Param("listId")Long listId,@Param("tenantKey")String tenantKey);

	java.util.List<Map<String,Object>> getMainFieldsByObjIdForFilterWithoutUnInputable(@Param("objId")Long objId,@Param("tenantKey")String tenantKey);

	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.ListField> getAllMainListFieldsByListId(@Param("listId")Long listId,
			@Param("tenantKey")String tenantKey);

	/**
	 * The where and order fragments arrive as strings built by the caller, next to flat lists of
	 * form data and field ids.
	 */
	java.util.List<FormFieldValue> getFormFieldValues(@Param("formDataIds")java.util.List<Long> formDataIds,
			@Param("formFieldIds")java.util.List<Long> formFieldIds, @Param("whereSql")String whereSql, @Param("orderSql")String orderSql,
			@Param("tenantKey")String tenantKey);
	
	/**
	 * rowKey and id are read through StringTypeHandler so both reach FormFieldValue as strings;
	 * the Page argument travels with the query, and formDataIds is a list of id lists rather than
	 * the flat list of getFormFieldValues.
	 */
	@Results({
        @Result(property = "rowKey", column = "rowKey", typeHandler = StringTypeHandler.class),
        @Result(property = "id", column = "id", typeHandler = StringTypeHandler.class)
    })
	Page<FormFieldValue> getFormFieldValuesForPage(@Param("page") Page<FormFieldValue> page, @Param("formDataIds")java.util.List<java.util.List<Long>> formDataIds,
			@Param("formFieldIds")java.util.List<Long> formFieldIds, @Param("whereSql")String whereSql, @Param("orderSql")String orderSql,
			@Param("tenantKey")String tenantKey);

	/**
	 * The int result is the affected row count.
	 */
	int updateStatisticsPosition(@Param("listId")Long listId, @Param("position")String position, @Param("tenantKey")String tenantKey);
	
	int getFilterCountForMobile(@Param("listId")Long listId, @Param("excludeFieldIds")java.util.List<Long> excludeFieldIds, @Param("tenantKey")String tenantKey);
	
	java.util.List<Map<String,Object>> getChildListField(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);
	int updateBaseInfoById(com.zalmevel.ebuilder.form.common.entity.list.List list);
	
	/**
	 * Takes object ids only, with no tenantKey; the share variant below has the same shape.
	 */
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getIdByObjIds(
			@Param("objIds")java.util.List<Long> objIds);
	
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getIdByObjIdsForShare(
			@Param("objIds")java.util.List<Long> objIds);

	/**
	 * Takes no parameters, so it is not scoped by tenant or list.
	 */
	java.util.List<ListField> getListNoOperate();

	int updateSmartAnalyse(com.zalmevel.ebuilder.form.common.entity.list.List list);
	/**
	 * Boxed Long, so a missing row gives null.
	 */
	Long getObjIdByListId(@Param("id")Long id, @Param("tenantKey")String tenantKey);

	/**
	 * Single unannotated parameter, reached through MyBatis's single-parameter binding.
	 */
	int upDateHistoryData(String value);

	void batchUpdateDisplayColumn(@Param("list")java.util.List<ListField> listFields);

	/**
	 * manualLoad is a boxed Boolean and can be null.
	 */
	int updateStatisticsManualLoad(@Param("listId")Long listId, @Param("manualLoad")Boolean manualLoad, @Param("tenantKey")String tenantKey);

	/**
	 * An update declared as Long returns the affected row count as a Long.
	 */
	Long updateListShowFollowByObj(@Param("objId")Long objId, @Param("isShowFollow")String isShowFollow, @Param("tenantKey")String tenantKey);
	
	/**
	 * True when at least one row was affected; fixedColCount is a boxed Integer and can be null.
	 */
	boolean updateCommonSearchConfig(@Param("id")Long id, @Param("hideFilterField")String hideFilterField, @Param("noneOfShow")String noneOfShow, @Param("fixedCol")String fixedCol, @Param("fixedColCount")Integer fixedColCount, @Param("tenantKey")String tenantKey);
	
	java.util.List<com.zalmevel.ebuilder.form.common.entity.list.List> getListByIds(@Param("ids")java.util.List<Long> ids,@Param("tenantKey")String tenantKey);
	
	@Deprecated
	java.util.List<String> getViewNamesForCreate(@Param("name")String name,@Param("tableName")String tableName,@Param("fieldName")String fieldName,
			@Param("deleteFieldName")String deleteFieldName, @Param("tenantKey")String tenantKey);
	
	com.zalmevel.ebuilder.form.common.entity.list.List getSmartAnalyseById(@Param("id")Long id,@Param("tenantKey")String tenantKey);
	
	/**
	 * V1 adds objFieldName and objFieldValue to the name, table and field parameters of the
	 * deprecated form.
	 */
	java.util.List<String> getViewNamesForCreateV1(@Param("name")String name,@Param("tableName")String tableName,
			@Param("fieldName")String fieldName, @Param("deleteFieldName")String deleteFieldName, @Param("tenantKey")String tenantKey,
			@Param("objFieldName")String objFieldName, @Param("objFieldValue")Long objFieldValue);
}

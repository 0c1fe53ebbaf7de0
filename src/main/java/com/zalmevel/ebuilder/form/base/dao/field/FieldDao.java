/*
 * Declares the MyBatis operations for form fields and the records tied to them: field definitions
 * of an object (objId) or form (formId), child-form fields, select options, list fields and their
 * actions, layouts and stored field values. Each method is bound by name to a mapped statement,
 * and each @Param value is the name that statement uses, so renaming a Java parameter changes
 * nothing but renaming an @Param value breaks the binding. Many methods take tenantKey to scope
 * rows to one tenant. The objId reads marked @WeaverCacheComInfo may be served from a cache in
 * module EBUILDER_FORM, grouped by CacheKeyPrefixEnum.fieldDao.
 */
package com.zalmevel.ebuilder.form.base.dao.field;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsFieldEntity;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleOption;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.ChildFieldSyncLog;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.entity.CustomBrowserMoudle;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 字段数据库操作dao
 */
@Mapper
@AopClass
public interface FieldDao {
    /**
     * 批量添加字段
     *
     * @param fields
     */
    void addFields(@Param("fields") List<Field> fields);

    /**
     * 批量删除字段
     *
     * @param objId
     * @param ids
     * @param tenantKey
     */
    void deleteFields(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("ids") List<String> ids, @Param("deleteType") Integer deleteType);

    /**
     * 批量更新字段Name
     *
     * @param objId
     * @param names
     * @param tenantKey
     */
    void updateFieldNames(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("names") List<String> names);

    /**
     * Same parameters as updateFieldNames, applied to child-form fields; names is bound as one
     * list, so the whole batch reaches the statement in one call.
     */
    void updateChildFormFieldNames(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("names") List<String> names);

    /**
     * Updates one field row by id. The Java parameter mulitSelect is bound as multiSelect, so the
     * statement must use that spelling; it is a boxed Boolean and can arrive as null, unlike the
     * primitive boolean of the child-form variant, which also lacks updateTime and type.
     */
    void updateMultiSelectsAndConfigOne(@Param("id") Long id, @Param("multiSelect") Boolean mulitSelect, @Param("config") String config, @Param("updateTime") Timestamp updateTime, @Param("type") String type);

    /**
     * 获取所有已经添加的字段
     */
    List<Field> getSyncedFields(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * 获取所有已经添加的字段
     */
    List<Field> getSyncedFieldsWithOutDelete(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * 获取表单模块所有系统字段信息
     */
    List<Field> getSyncFields(@Param("formId") Long formId);

    /**
     * 表单移动到回收站的字段
     *
     * @param formId 表单id
     * @return
     */
    List<String> getRecycledFieldIds(@Param("formId") Long formId);

    /**
     * Takes a formId rather than an objId; the boxed Integer result throws NullPointerException if
     * a null is unboxed.
     */
    Integer getCount(@Param("tenantKey") String tenantKey, @Param("formId") Long formId);

    /**
     * Receives only tenantKey and objId and no option data, so any rows it writes come from the
     * statement working on those two keys; getEbdfOptions and deleteOptions take the same pair.
     */
    void addOptions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    void addOption(EbdfOption ebdfOption);

    List<EbdfOption> getEbdfOptions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    void deleteOptions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * Returns only Long ids for a form and takes no tenantKey; such a list fits the fieldIds
     * argument of getFormTextAreaFieldIds.
     */
    List<Long> getFormFieldIds(@Param("formId") Long formId);

    List<Long> getFormTextAreaFieldIds(@Param("fieldIds") List<Long> fieldIds);

    /**
     * Same result type as getOrgFields, but formId is passed alongside objId.
     */
    List<ModuleField> getOrgFieldsNoSystem(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("formId") Long formId);

    /**
     * 获取系统字段
     */
    List<ModuleField> getOrgFields(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * 获取系统字段 包含自定义浏览按钮
     */
    List<CustomBrowserMoudle> getOrgFieldsContainsCustomBroser(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * 获取系统字段 包含自定义浏览按钮
     */
    List<CustomBrowserMoudle> getOrgCustomBrowserFields(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * 获取系统字段信息
     */
    List<CustomBrowserMoudle> getOrgFieldsBrowserInfo(@Param("tenantKey") String tenantKey, @Param("fieldId") Long fieldId);

    /**
     * 获取objid下所有字段
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#p0)", index = "{'getFieldsByObjId:',#p0,#p1}", expireTime = 60 * 60 * 8, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    List<Field> getFieldsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Returns a plain list; getFieldInfoMapByIds takes the same ids plus objIds and returns the
     * fields keyed by id instead.
     */
    List<Field> getFieldInfoByIds(@Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * 根据字段ids，批量获取fieldId与Field对象的Map
     * Field第一层属性可以满足业务需要
     *
     * @param fieldIds
     * @param tenantKey
     * @return
     */
    @MapKey("id")
    Map<Long, Field> getFieldInfoMapByIds(@Param("fieldIds") List<Long> fieldIds, @Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    /**
     * The id arrives as a String, though several other methods take field ids as Long. With a
     * single Field return, MyBatis returns null when no row matches and throws
     * TooManyResultsException when more than one does.
     */
    Field getFieldInfoById(@Param("id") String id, @Param("tenantKey") String tenantKey);

    /**
     * One String serves as either id or name, so the statement decides how to match it; the
     * single-row rules of getFieldInfoById apply here too.
     */
    Field getFieldInfoByIdOrName(@Param("idOrName") String idOrName, @Param("tenantKey") String tenantKey);


    /**
     * objIds is passed as one String rather than a list, while fieldIds is a list of Strings and
     * name is a separate value.
     */
    List<SimpleOption> getFieldOptions(@Param("tenantKey") String tenantKey, @Param("objIds") String objIds, @Param("fieldIds") List<String> fieldIds, @Param("name") String name);

    /**
     * Rows come back as column-name maps rather than Field objects; getTargetFieldsByFieldId
     * returns the same shape selected by field ids.
     */
    List<Map<String, Object>> getTargetFields(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getTargetFieldsByFieldId(@Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * Selects by component keys alone and takes no tenantKey.
     */
    List<Field> getMainFieldsByComponentKeys(@Param("componentKeys") List<String> componentKeys);

    /**
     * 获取所有字段
     */
    List<ModuleField> getFields(@Param("tenantKey") String tenantKey, @Param("objIds") String objIds, @Param("fieldIds") List<String> fieldIds,
                                @Param("containSource") boolean containSource);

    /**
     * 获取objid下所有字段
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#p1)", index = "{'getFieldsByObjId:',#p0,#p1,#p2}", expireTime = 60 * 60 * 4, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    List<ModuleField> getModuleFieldsByObjId(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("fieldIds") List<String> fieldIds);

    /**
     * 获取单个字段
     */
    ModuleField getModuleField(@Param("tenantKey") String tenantKey, @Param("fieldId") String fieldId);

    /**
     * 获取字段
     */
    List<ModuleField> getModuleFields(@Param("tenantKey") String tenantKey, @Param("fieldIds") List<String> fieldIds);


    /**
     * 获取所有明细字段
     */
    List<ModuleField> getDetailFields(@Param("tenantKey") String tenantKey, @Param("objIds") String objIds, @Param("fieldIds") List<String> fieldIds);

    /**
     * 获取objid下所有字段
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#p1)", index = "{'getDetailFieldsByObjId:',#p0,#p1,#p2}", expireTime = 60 * 60 * 4, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    List<ModuleField> getDetailFieldsByObjId(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("fieldIds") List<String> fieldIds);

    /**
     * 获取所有子表字段
     */
    List<ModuleField> getChildFields(@Param("tenantKey") String tenantKey, @Param("objIds") String objIds, @Param("fieldIds") List<String> fieldIds);

    /**
     * Multi-object form taking objIds as one String; getObjFieldsForSingleObj is the cached
     * single-objId version with the same tenantKey and showField arguments.
     */
    List<Map<String, Object>> getObjFields(@Param("objIds") String objIds, @Param("tenantKey") String tenantKey, @Param("showField") String showField);

    /**
     * The cache key group comes from CacheKeyPrefixEnum.fieldDao.getKey on the first argument,
     * objId, and the index lists objId, tenantKey and showField, so each combination of the three
     * is its own entry. The expiry value is 60*60*4 = 14400, as in getModuleFieldsByObjId and
     * getDetailFieldsByObjId and half the 28800 of getFieldsByObjId. Those two use #p1 for the
     * group because there objId follows tenantKey.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#p0)", index = "{'getObjFieldsForSingleObj:',#p0,#p1,#p2}", expireTime = 60 * 60 * 4, tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    List<Map<String, Object>> getObjFieldsForSingleObj(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("showField") String showField);

    /**
     * 获取所有字段
     */
    List<Map<String, Object>> getFieldsByIds(@Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);


    /**
     * 获取所有字段
     */
    List<Map<String, Object>> getAllFieldsByIds(@Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    //获取新表单对应旧表单字段信息

    List<Map<String, Object>> getNewObjFieldsToOldObjFields(@Param("oldFormId") Long oldFormId, @Param("newFormId") Long newFormId, @Param("fieldIds") List<String> fieldIds
            , @Param("tenantKey") String tenantKey);

    /**
     * Returns one row as a column-name map, or null when no row matches; more than one matching
     * row makes MyBatis throw rather than pick one.
     */
    Map<String, Object> getFieldById(@Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    /**
     * 根据fieldId获取ObjId
     */
    Long getObjIdByFieldId(@Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);


    /**
     * 功能说明：根据字段名查找Object对应表中特定的数据行
     * <p>
     * 参数说明：inputFieldName:字段名字；objId:模块id； tenantKey：租户id
     */
    List<Map<String, Object>> getEbuilderValueByName(@Param("inputFieldName") String inputFiledName, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("name") String name);

    /**
     * 建模
     */
    List<Map<String, Object>> getEbuilderValueByNames(@Param("inputFieldName") String inputFieldName, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("names") Set<String> names);

    /**
     * 功能说明：根据物理表名称,表名称，授权租户key，数据行名称 获取数据库表中的数据
     * <p>
     * 参数说明：数据表名称 objId 表名称 tenantKey 授权租户key，
     *
     * @param name 数据行名称
     */
    @Deprecated
    List<Map<String, Object>> getEbuilderValueByNamePhysical(@Param("inputFieldName") String inputFieldName, @Param("objId") Long objId,
                                                             @Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("name") String name);

    /**
     * 根据物理表名称获取物理信息 批量建模
     */

    @Deprecated
    List<Map<String, Object>> getEbuilderValueByNamesPhysical(@Param("inputFieldName") String inputFieldName, @Param("objId") Long objId,
                                                              @Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("names") Set<String> names);


    /**
     * Returns one String column for the field id and takes no tenantKey, like getSourceModeleById.
     */
    String getShowNameById(@Param("fieldId") Long fieldId);


    String getSourceModeleById(@Param("fieldId") Long fieldId);

    /**
     * 根据fieldId获取名称和字段信息
     */
    List<Map<String, Object>> getFieldInfo(@Param("fieldId") String fieldId);


    /**
     * Both statistics lookups return ListStatisticsFieldEntity rows; this one keys on formId,
     * getListForStatisticsByObjId on objId.
     */
    List<ListStatisticsFieldEntity> getListForStatisticsByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    List<ListStatisticsFieldEntity> getListForStatisticsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 通过fieldID查询字段配置
     */
    List<Map<String, Object>> getFieldConfigByIds(@Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * 查询系统字段
     */
    Field getSystemFieldByName(@Param("name") String name);

    /**
     * 查询所有系统字段
     */
    List<Field> getAllSystemField();

    /**
     * Takes a list of field ids together with one objId and tenant, and returns each row as a
     * column-name map.
     */
    List<Map<String, Object>> getFieldOptionByIds(@Param("fieldIds") List<Long> fieldIds, @Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取已经同步到数据库的子表字段
     */
    List<Field> getSyncedChildFormFields(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    /**
     * 获取同步到数据库子表字段
     */
    List<Field> getSyncChildFormFields(@Param("formId") Long formId);

    /**
     * Child-form counterpart of deleteFields, but without a deleteType argument.
     */
    void deleteChildFormFields(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("ids") List<String> ids);

    /**
     * Batch insert of child-form fields; the list is bound as fields, the same name addFields
     * uses.
     */
    void addChildFormFields(@Param("fields") List<Field> fields);

    /**
     * Child-form counterpart of updateMultiSelectsAndConfigOne; multiSelect is a primitive boolean
     * here, so a null Boolean from a caller fails on unboxing before the call.
     */
    void updateMultiSelectsAndConfigForChildOne(@Param("id") Long id, @Param("multiSelect") boolean multiSelect, @Param("config") String config);

    /**
     * 子表字段同步日志
     */
    void writeChildFieldLog(ChildFieldSyncLog syncLog);

    /**
     * 获取子表字段同步日志
     */
    int getChildFieldLogByTime(@Param("formId") Long formId, @Param("updateTime") Timestamp updateTime);

    List<Map<String, Object>> getComboSelectChilds(@Param("complexId") Long complexId, @Param("tenantKey") String tenantKey);

    /**
     * The objId is a Long but the fieldId is a String; rows come back as column-name maps.
     */
    List<Map<String, Object>> getSelectFieldOptions(@Param("objId") Long objId, @Param("fieldId") String fieldId, @Param("tenantKey") String tenantKey);


    /**
     * Option lookup across several String field ids, mapped to SimpleOption, the same type
     * getFieldOptions returns.
     */
    List<SimpleOption> getSelectFieldOptionsByFieldIds(@Param("fieldIds") List<String> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * 根据id 删除字段关联表
     */
    void deleteFieldsByIds(@Param("ids") String ids, @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);

    /**
     * The filter, order and statistics deletions share one shape: a list of String field ids, the
     * tenant and a deleteType, whereas deleteFieldsByIds takes its ids as one String.
     */
    void deleteFilterByFieldIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);

    void deleteOrderByFieldIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);

    void deleteStatisticsByFieldIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);

    /**
     * 删除表字段
     */
    void deleteFieldValue(@Param("fieldName") String fieldName, @Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Takes the same fieldName and objId pair as deleteFieldValue and also passes the fieldId.
     */
    void syncFieldValue(@Param("fieldName") String fieldName, @Param("objId") Long objId, @Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    /**
     * objIds arrives as one String; getFieldDbNameByObjIds and getAllFieldsByObjIds take the same
     * two arguments.
     */
    List<Field> getObjFieldsByIds(@Param("objIds") String objIds, @Param("tenantKey") String tenantKey);

    List<Field> getFieldDbNameByObjIds(@Param("objIds") String objIds, @Param("tenantKey") String tenantKey);

    @Deprecated
    List<Field> getAllFieldsByObjIds(@Param("objIds") String objIds, @Param("tenantKey") String tenantKey);

    /**
     * The key group comes from objId (#p0) and the index is getAllFieldsByObjId plus objId and
     * tenantKey. No expireTime is set, so the annotation's default applies instead of the 14400 or
     * 28800 used by the other cached reads.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#p0)", index = "{'getAllFieldsByObjId:',#p0,#p1}", tableNames = "ebdf_field", cacheModule = "EBUILDER_FORM", depict = "获取字段信息")
    List<Field> getAllFieldsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getFieldOptionStyle(@Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> executeSelectSql(@Param("sql") String sql);

    /**
     * Same arguments and return type as getEbdfFieldsByObjId; the two differ only in the statement
     * each is bound to.
     */
    List<Field> getEbuilderFields(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Takes a list of field ids under one layoutId and no tenantKey; getFieldLayout covers one
     * field and getFieldLayoutByFormId a whole form.
     */
    List<FieldLayout> getFieldLayoutByFieldsAndLayout(@Param("fieldIds") List<Long> fieldIds, @Param("layoutId") Long layoutId);

    List<FieldLayout> getFieldLayoutByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    /**
     * Returns FieldOptionItem entries for a whole form in one call rather than per field.
     */
    List<FieldOptionItem> getFieldOptionByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    List<Field> getEbdfFieldsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Long> getLineEndListId(@Param("objId") Long objId);

    /**
     * The ListField is bound as listField, so the statement reads its values as
     * listField.property; addListField uses the same binding.
     */
    void addDefaultListField(@Param("listField") ListField listField);

    List<Long> getListFieldsByObjId(@Param("objId") Long objId);

    List<Long> getListIdByObjId(@Param("objId") Long objId);

    List<FieldLayout> getFieldLayout(@Param("fieldId") Long fieldId);

    /**
     * Unlike the filter, order and statistics deletions, this takes an updateTime instead of a
     * deleteType, and its id list is bound as deletedFieldIds.
     */
    void deleteListGroupByFieldIds(@Param("deletedFieldIds") List<String> deletedFieldIds, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
     * Reads actions for many list field ids at once; addListFieldActionList inserts a list bound
     * under the name list.
     */
    List<ListFieldAction> getAllByListFieldId(@Param("listFieldIds") List<Long> listFieldIds, @Param("tenantKey") String tenantKey);

    void addListFieldActionList(@Param("list") List<ListFieldAction> list);

    /**
     * getOperateListField and getAllMainListFieldsByListId take the same listId and tenantKey and
     * also return ListField rows.
     */
    List<ListField> getListFields(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * Single-row lookup: null when nothing matches, and MyBatis throws when more than one row
     * does; getListLineActionById behaves the same way.
     */
    ListFieldAction getListFieldActionById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    ListAction getListLineActionById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * Accepts any Collection of complex ids, while getComplexFieldInfoList takes a List; both
     * return column-name maps.
     */
    List<Map<String, Object>> getComplexFieldInfos(@Param("complexIds") Collection<Long> complexIds, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getComplexFieldInfoList(@Param("complexIds") List<Long> complexIds, @Param("tenantKey") String tenantKey);

    /**
     * Takes a list of object ids, whereas getDetailObjFields takes one objId.
     */
    List<Field> getMainObjFields(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    List<Field> getDetailObjFields(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取各种视图下数据编辑页面显示列的最大值
     */
    Map<String, Object> getGirdShowColumn(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * Returns full Field objects for one objId and takes no tenantKey.
     */
    List<Field> getFieldIdByObjId(@Param("objId") Long objId);

    /**
     * The boxed Long is null when the statement finds no row, so callers must check for null
     * before unboxing.
     */
    Long existByCondition(@Param("listId") Long listId, @Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    /**
     * The four objId lookups here return main-table fields as column-name maps; they share objId
     * and tenantKey and differ only in their bound statements.
     */
    List<Map<String, Object>> getMainFieldsByObjIdForFilter(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getMainFieldsByObjIdForFilterWithoutUnInputable(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getMainFieldsByObjIdForOrder(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getMainFieldsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Detail-table lookup keyed by formId plus subFormId; getDetailFieldsByObjIdForOrder and
     * getDetailFieldsByFormId take the same three arguments, so the former also receives a formId,
     * not an objId.
     */
    List<Map<String, Object>> getDetailFieldsByFormIdForFilterWithoutUnInputable(@Param("formId") Long formId, @Param("tenantKey") String tenantKey, @Param("subFormId") Long subFormId);

    /**
     * 查找列表下所有主表字段
     *
     * @param listId
     * @param tenantKey
     * @return
     */
    List<ListField> getAllMainListFieldsByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getDetailFieldsByObjIdForOrder(@Param("formId") Long formId, @Param("tenantKey") String tenantKey, @Param("subFormId") Long subFormId);

    List<Map<String, Object>> getDetailFieldsByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey, @Param("subFormId") Long subFormId);

    /**
     * Takes formId and tenantKey only, without subFormId.
     */
    List<Map<String, Object>> getDetailFormByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    /**
     * 判断是否行尾操作设置。
     *
     * @param objId         表单id
     * @param showPosition  展示位置
     * @param tenantKey
     * @return {@link List<Button>}
     */
    List<Button> isButtonAtLineEnd(@Param("objId") Long objId,
                                   @Param("showPosition") String showPosition,
                                   @Param("tenantKey") String tenantKey);

    /**
     * ids arrives as one String rather than a list, fieldId is also a String, and no tenantKey is
     * passed; getMutiOptions has the same signature.
     */
    List<Map<String, Object>> getOptionDetailAndStyle(@Param("ids") String ids,
                                                      @Param("fieldId") String fieldId);

    /**
     * 查找单个字段信息
     *
     * @param fieldId   字段Id
     * @param tenantKey 租户
     * @return
     */
    Field getEbdfFieldByFieldId(@Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    /**
     * 获取数据中心明细区域动态字段的值
     *
     * @param formDataIds
     * @param formFieldIds
     * @return
     */
    List<FormFieldValue> getAllFormFieldValues(@Param("formDataIds") List<Long> formDataIds,
                                               @Param("formFieldIds") List<Long> formFieldIds, @Param("whereSql") String whereSql,
                                               @Param("orderSql") String orderSql, @Param("tenantKey") String tenantKey);

    /**
     * 获取formDataId与对应数据id的关联关系
     *
     * @param dataIds
     * @return
     */
    List<Map<String, String>> getFormDataIds(@Param("dataIds") List<String> dataIds, @Param("tenantKey") String tenantKey);

    /**
     * 批量获取formId
     *
     * @param formDataIds
     * @return
     */
    List<Long> getFormIds(@Param("dataIds") List<String> formDataIds, @Param("tenantKey") String tenantKey);

    /**
     * 获取数据中心主表区域字段的值
     *
     * @param formDataIds
     * @return
     */
    List<Map<Object, Object>> getSysFieldValues(@Param("formDataIds") List<String> formDataIds, @Param("tenantKey") String tenantKey);

    List<ListField> getOperateListField(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    void addListField(@Param("listField") ListField listField);

    /**
     * Form-level lookup by one formId and tenant; getFormFieldInfoByIds takes many form ids and no
     * tenantKey.
     */
    List<Map<String, Object>> getFormFieldInfos(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getFormFieldInfoByIds(@Param("formIds") List<Long> formIds);

    /**
     * Boxed Integer result; unboxing a null would throw NullPointerException.
     */
    Integer getMainTableFieldCount(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    /**
     * Takes String data ids and one Long fieldId; dataIdToDataDetailIdResult takes the same pair.
     */
    List<Map<String, Object>> dataDetailIdToValue(@Param("ids") List<String> ids, @Param("fieldId") Long fieldId);

    /**
     * 获取formdataid与formDataDetailId的关系
     *
     * @param ids
     * @param fieldId
     * @return
     */

    List<Map<String, Object>> dataIdToDataDetailIdResult(@Param("ids") List<String> ids, @Param("fieldId") Long fieldId);


    @MapKey("id")
    Map<Long, ModuleField> getShowOrderByIds(@Param("ids") List<Long> ids);

    List<Map<String, Object>> getContentByOptionId(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    /**
     * Takes both objIds and ids as Long lists plus the tenant.
     */
    List<Field> getListByIdsAndObjIds(@Param("objIds") List<Long> objIds, @Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * Same parameters as getAllFormFieldValues; whereSql and orderSql reach the statement as plain
     * strings next to the two Long id lists.
     */
    List<FormFieldValue> getFormFieldValues(@Param("formDataIds") List<Long> formDataIds,
                                            @Param("formFieldIds") List<Long> formFieldIds, @Param("whereSql") String whereSql,
                                            @Param("orderSql") String orderSql, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getUserLastName(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    /**
     * The Java parameter workflowField is bound as fieldId, so the statement refers to fieldId.
     */
    List<Map<String, Object>> getOptionByFieldId(@Param("fieldId") String workflowField, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getOptionByFieldIds(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    /**
     * These three lookups resolve an Obj from an action id. In the two that follow, the Java
     * parameter is still called fieldActionId but is bound as actionId, so their statements must
     * use actionId.
     */
    Obj getObjByListFieldActionId(@Param("fieldActionId") Long fieldActionId, @Param("tenantKey") String tenantKey);

    Obj getObjByListLineActionId(@Param("actionId") Long fieldActionId, @Param("tenantKey") String tenantKey);

    Obj getObjByButtonActionId(@Param("actionId") Long fieldActionId, @Param("tenantKey") String tenantKey);


    /**
     * 查询下拉框名称信息
     *
     * @param formDataIds
     * @param fieldIds
     * @param tenantKey
     * @return
     */
    List<Map<String, Object>> getOptionValuesMapBatch(@Param("formDataIds") List<Long> formDataIds,
                                                      @Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * Same shape as getOptionValuesMapBatch, but the first list is bound as ebIds instead of
     * formDataIds.
     */
    List<Map<String, Object>> getOptionValuesMapBatchById(@Param("ebIds") List<Long> formDataIds,
                                                          @Param("fieldIds") List<Long> fieldIds, @Param("tenantKey") String tenantKey);

    void syncFieldType(@Param("fieldIds") List<String> fieldIds, @Param("tenantKey") String tenantKey);

    /**
     * 多值下拉框赋值
     **/
    List<Map<String, Object>> getMutiOptions(@Param("ids") String ids,
                                             @Param("fieldId") String fieldId);

    /**
     * Takes no arguments and returns Long ids.
     */
    List<Long> getHasAreaForm();

    /**
     * The entity class named List is written fully qualified because java.util.List is imported
     * here and would otherwise be the type meant.
     */
    List<com.zalmevel.ebuilder.form.common.entity.list.List> getListByDeleteFields(@Param("ids") String ids, @Param("tenantKey") String tenantKey);

    /**
     * 根据formIds列表批量获取字段列表
     *
     * @param formIds   表单ID列表
     * @param tenantKey 租户密钥
     * @return 字段列表
     */
    List<Field> getFieldsByFormIds(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey);

    /**
     * 删除字段过滤分组信息
     *
     * @param deletedFieldIds 已删除的字段ID列表
     */
    void deleteFilterGroupFieldIds(@Param("deletedFieldIds") List<String> deletedFieldIds,
                                   @Param("tenantKey") String tenantKey, @Param("deleteType") Integer deleteType);


    /**
     * 根据systemField值获取关联的集合
     *
     * @param fieldId
     * @param tenantKey
     * @param systemField
     * @return
     */
    List<Long> getFieldIdsBySystemField(@Param("fieldIds") List<Long> fieldId, @Param("tenantKey") String tenantKey, @Param("systemField") Integer systemField);

}

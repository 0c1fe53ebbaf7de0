/*
 * Declares the MyBatis mapper for form objects (Obj rows, tied by the cache annotations to the
 * ebdf_obj table) together with many related lookups and updates: lists, fields, options, form
 * data, permission keys, buttons, tags, sharing, following and recycle logs. Each abstract method
 * is bound by MyBatis, through interface and method name, to a mapped statement, and
 * BaseMapper<ObjPO> adds generic CRUD on ObjPO. Arguments reach the SQL under their @Param names,
 * so renaming one here needs the same change in the statement. A few reads are wrapped by
 * @WeaverCacheComInfo, whose SpEL expressions read arguments by position (#p0, #p1), so reordering
 * their parameters silently changes the cache key. Paged queries take a page object as their first
 * argument.
 */
package com.zalmevel.ebuilder.form.base.dao.obj;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.entity.search.SnapsEntity;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.entity.PageQuery;
import com.zalmevel.ebuilder.form.base.entity.app.AppAndFormInfo;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.EbuilderWorkflowInfo;
import com.zalmevel.ebuilder.form.base.entity.obj.GetHadDataObjsResp;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.EBObjInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionKey;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.entity.SubForm;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

@Mapper
@AopClass
public interface ObjDao extends BaseMapper<ObjPO> {
    /**
     * A lone unannotated parameter is bound by MyBatis directly, so the statement can name it
     * freely; the int result is the affected row count, 0 when no row has this id.
     */
    int deleteByPrimaryKey(Long id);

    /**
     * Both insert methods take the client Obj entity rather than the ObjPO type of BaseMapper, and
     * each returns the number of rows inserted.
     */
    int insert(Obj record);

    int insertSelective(Obj record);

    /**
     * Cached read: the cacheKey SpEL calls objDao.getKey on CacheKeyPrefixEnum with the id (#p0),
     * and the index joins the literal 'selectByPrimaryKey:' with id and tenantKey, so the same id
     * read under two tenants gives two entries. Because the expressions read arguments by
     * position, id must stay first. If the statement returns more than one row, MyBatis throws
     * TooManyResultsException instead of choosing one.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).objDao.getKey(#p0)",tableNames = "ebdf_obj",
            index = "{'selectByPrimaryKey:',#p0,#p1}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u5355\u4fe1\u606f")
    Obj selectByPrimaryKey(@Param("id") Long id,@Param("tenantKey") String tenantKey);

    /**
     * The wrapper Integer is null when the statement yields no row, so callers must null-check
     * before unboxing or comparing with an int.
     */
    Integer existObj(@Param("id") Long id,@Param("tenantKey") String tenantKey);

    /**
     * Shares the objDao.getKey(id) cache key with selectByPrimaryKey, but its index holds only the
     * id, so one entry serves every tenant; the distinct 'selectObjByPrimaryKey:' prefix keeps the
     * two methods' entries apart.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).objDao.getKey(#p0)",tableNames = "ebdf_obj",
            index = "{'selectObjByPrimaryKey:',#p0}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u5355\u4fe1\u606f")
    Obj selectObjByPrimaryKey(@Param("id") Long id);

    /**
     * Unlike the two reads above this one has no cache annotation, so each call reaches the
     * database.
     */
    Obj selectByPrimaryKeyByNotDelete(@Param("id") Long id,@Param("tenantKey") String tenantKey);

    int convertTableToPhysical(Obj record);

    int updateByPrimaryKeySelective(Obj record);

    int updateByPrimaryKey(Obj record);

    /**
     * In these four data-moving calls the ids arrive as one String rather than a collection, so
     * whatever list format the statement expects has to be built by the caller; all four are void
     * and report no row count.
     */
    void transferDatas(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("ids") String ids);

    void deleteDatas(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("ids") String ids);

    void transferDatasFromDel(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("ids") String ids);

    void deleteDatasFromDel(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("ids") String ids);

    void updateFormTargetIdById(@Param("id") Long id, @Param("targetId") Long targetId);

    Integer getObjCountByTenantKey(@Param("tenantKey") String tenantKey);

    /**
     * The Long result is null when no row matches objId under the tenant.
     */
    Long getappIdById(@Param("tenantKey") String tenantKey,@Param("objId") Long objId);

    /**
     * Returns one row as a map from column label to value, or null when nothing matches; more than
     * one row raises TooManyResultsException.
     */
    Map<String, String> getobjMapById(@Param("tenantKey") String tenantKey,@Param("objId") Long objId);

    /**
     * With a primitive boolean return, if the statement is a select that finds no row MyBatis
     * throws a BindingException rather than returning false; the same holds for isPublicForm and
     * permissionIdIsHad below.
     */
    boolean exists(@Param("tenantKey") String tenantKey,@Param("filterId") Long filterId, @Param("name") String name);

    boolean isPublicForm(@Param("id") Long id);

    void updateField(@Param("id") Long id, @Param("fieldId") String fieldId, @Param("fieldValue") String fieldValue);

    /**
     * The Integer is null when no matching row exists, which callers must handle before doing
     * arithmetic on it.
     */
    Integer getMaxNumByObjName(@Param("tenantKey") String tenantKey,@Param("objName") String objName);

    @Deprecated
    List<Obj> getPrivateObjs(@Param("tenantKey") String tenantKey,@Param("appId") Long appId, @Param("pageQuery") PageQuery pageQuery, @Param("groupId") String groupId, @Param("name") String name, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * Same parameters as the deprecated getPrivateObjs plus the filterVform flag, bound under that
     * name for the statement to test.
     */
    List<Obj> getPrivateObjsV2(@Param("tenantKey") String tenantKey, @Param("appId") Long appId, @Param("pageQuery") PageQuery pageQuery, @Param("groupId") String groupId, @Param("name") String name, @Param("filterVform") boolean filterVform, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Obj> getRealObjs(@Param("tenantKey") String tenantKey,@Param("appId") Long appId, @Param("pageQuery") PageQuery pageQuery, @Param("groupId") String groupId, @Param("name") String name, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Map<String, Object>> getObjsGroupName(@Param("tenantKey") String tenantKey,@Param("from") String from, @Param("groupIds")List<Long> groupIds);

    List<Obj> getObjsListWithOutVirtual(@Param("tenantKey") String tenantKey, @Param("appIds")List<Long> appIds, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Obj> getAllGroupObjsPageWithOutVirtual(Page<Obj> objPage, @Param("appIds")List<Long> appIds,@Param("tenantKey") String tenantKey, @Param("keywords") String keywords, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    @Deprecated
    List<Obj> getObjsPageWithOutVirtual(@Param("tenantKey") String tenantKey,@Param("keywords") String keywords, @Param("pageQuery") PageQuery pageQuery);

    @Deprecated
    List<Obj> getSingleMatterObjs(@Param("tenantKey") String tenantKey);

    List<Obj> getPrivateObjsList(@Param("tenantKey") String tenantKey,@Param("appIds") List<Long> appIds, @Param("pageQuery") PageQuery pageQuery, @Param("groupId") String groupId, @Param("name") String name);

    void orderForms(@Param("formIds") List<Long> formIds);

    String  getObjShowName(@Param("id") Long id);

    String getObjName(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    String getTableName(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    List<Obj> getFormForApproval(@Param("tenantKey") String tenantKey,@Param("keywords") String keywords,@Param("appId") Long appId, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Obj> getFormForApprovalContainsVirtual(@Param("tenantKey") String tenantKey,@Param("keywords") String keywords, @Param("appId") Long appId);

    void delete(@Param("id") Long id);

    boolean permissionIdIsHad(@Param("permissionId") String permissionId);

    void updatePermissionId(@Param("permissionId") String permissionId, @Param("objId") Long objId);

    List<Obj> getFormForApprovalByIds(@Param("tenantKey") String tenantKey,@Param("keywords") String keywords,@Param("appId") Long appId, @Param("ids") String ids, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Obj> getObjsByIds(@Param("tenantKey") String tenantKey,@Param("appIds") List<Long> appIds, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * Takes and returns the component Page; the first, unannotated argument follows the same
     * positional binding rule as other page arguments.
     */
    Page<Obj> getObjPageByAppIds(Page<Obj> objPage, @Param("tenantKey") String tenantKey, @Param("appIds") List<Long> appIds);

    /**
     * objIds is a single String, not a list, so its format is set by the caller and the statement
     * that parses it.
     */
    List<IdName> getObjShowNames(@Param("objIds") String objIds);

    /**
     * The Integer is null when the table has no rows to take a maximum from.
     */
    Integer getMaxPermissionKey();

    List<Map<String,Object>> getMaxPermissionKeyObj();

    List<Map<String,Object>> getMaxPermissionKeyByTenantKey(@Param("tenantKey") String tenantKey);

    /**
     * Whether the boolean reflects rows changed or a selected value depends on the statement kind:
     * for an insert, MyBatis turns the affected-row count into true when it is above zero.
     */
    boolean insertPermissionKey(@Param("id") Long id, @Param("key") int key,@Param("tenantKey") String tenantKey);

    boolean addPermissionKey(PermissionKey pojo);

    boolean updatePermissionTableNum(@Param("id") Long id, @Param("tableNum") int tableNum);

    List<Map<String,Object>> getPermissionKey(@Param("permissionKeyId") String permissionKeyId);

    List<Map<String,Object>> getPermissionKeys(@Param("permissionKeyIds") List<String> permissionKeyIds);

    /**
     * Cached under objDao.getKey(objId) with an index of the literal prefix, objId and tenantKey;
     * objId must stay the first parameter for both expressions to read it.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).objDao.getKey(#p0)",tableNames = "ebdf_obj",
            index = "{'getFormIdById:',#p0,#p1}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u8868\u5355\u4fe1\u606f")
    Long getFormIdById(@Param("objId") Long objId,@Param("tenantKey") String tenantKey);

    List<Obj> getFormIdByIds(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    /**
     * Here tenantKey is first, so the cacheKey uses #p1, the formId, and calls formDao.getKey
     * rather than objDao.getKey. Example: getObjIdByFormId("t1", 42L) is keyed by
     * formDao.getKey(42) with index 'getObjIdByFormId:', "t1", 42. Swapping the parameters would
     * key the cache on the tenant instead.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).formDao.getKey(#p1)",tableNames = "ebdf_obj",
            index = "{'getObjIdByFormId:',#p0,#p1}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u5355\u4fe1\u606f")
    Long getObjIdByFormId(@Param("tenantKey") String tenantKey,@Param("formId") Long formId);

    /**
     * Two forms of one lookup: this one returns raw rows as maps, while getObjIdByFormIdsV2 maps
     * the same arguments onto DBIdEntity objects.
     */
    List<Map<String, String>> getObjIdByFormIds(@Param("tenantKey") String tenantKey,@Param("formIds") List<Long> formIds);

    List<DBIdEntity> getObjIdByFormIdsV2(@Param("tenantKey") String tenantKey,@Param("formIds") List<Long> formIds);

    List<Obj> getFormForApprovalForBrowser(@Param("tenantKey") String tenantKey,@Param("keywords") String keywords,@Param("appId") Long appId, @Param("sqlLimit") String sqlLimit,@Param("from") String from, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    @MapKey("id")
    Map<Long, Obj> getFormIdMapByObjs(@Param("objs") List<Obj> objs);

    List<Obj> getFormForApprovalContainsVForBrowser(@Param("tenantKey") String tenantKey,@Param("keywords") String keywords,@Param("appId") Long appId, @Param("sqlLimit") String sqlLimit,@Param("from") String from);

    /**
     * Each returned map is one result row, keyed by column label.
     */
    List<Map<String,Object>> getObjCountByAppIds(@Param("appIds") List<Long> appIds, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    void updateFormNameById(@Param("formId") Long formId, @Param("name") String name,@Param("tenantKey") String tenantKey);

    void updateObjNameById(@Param("id") Long id, @Param("name") String name,@Param("tenantKey") String tenantKey);

    /**
     * For these soft-remove, delete and restore calls, if the statement is an update or delete,
     * MyBatis returns true when at least one row changed and false when none did.
     */
    boolean removeByAppId(@Param("appId") Long appId, @Param("updateTime") Timestamp updateTime,@Param("tenantKey") String tenantKey);

    boolean removeById(@Param("objId") Long objId, @Param("updateTime") Timestamp updateTime,@Param("tenantKey") String tenantKey);

    boolean deleteByAppId(@Param("appId") Long appId, @Param("updateTime") Timestamp updateTime,@Param("tenantKey") String tenantKey);

    boolean restoreByAppId(@Param("appId") Long appId, @Param("updateTime") Timestamp updateTime,@Param("tenantKey") String tenantKey);

    List<Obj> getOldObjs();

    void insertFailObj(@Param("objId") Long objId, @Param("errMsg") String errMsg);

    /**
     * The tenant is bound as "tenantkey" in lower case here and in the next three methods, so
     * their statements must refer to that exact name; MyBatis parameter names are case-sensitive.
     */
    List<String> getObjNamesByIds(@Param("objIds")String objIds,@Param("tenantkey")String tenantKey);

    List<Map<String, Object>> getObjIdToNameByIds(@Param("objIds")String objIds,@Param("tenantkey")String tenantKey);

    /**
     * ids is a Long array rather than a List; backFields is a plain String passed through to the
     * statement.
     */
    List<Map<String, Object>> getDatasByIDs(@Param("backFields")String backFields,@Param("tenantkey")String tenantKey,@Param("ids")Long[] ids);

    List<String> getPermissionIds();

    /**
     * dnEdit is a primitive int, so callers cannot pass null for it, unlike the String flags
     * beside it.
     */
    void saveDataName(@Param("objId")Long objId, @Param("dnEnable")String dnEnable, @Param("dnTemplate")String dnTemplate,@Param("tenantkey") String tenantKey,@Param("dnEdit") int dnEdit);

    /**
     * Uses a raw Page type, so the compiler does not check the element type of the page the caller
     * supplies.
     */
    Page<Obj> getMatterObjsPage(Page objPage, @Param("tenantKey") String tenantKey,@Param("objName") String objName, @Param("singleMatter") boolean singleMatter);
    List<Obj> getMatterObjs(@Param("tenantKey") String tenantKey,@Param("objName") String objName, @Param("isAutoComplete") boolean isAutoComplete, @Param("singleMatter") boolean singleMatter, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    void updateMatterRightPass(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("matterRightPass") int matterRightPass);

    List<Obj> getTitleObjs();

    /**
     * excludeObjIds lists the objects the statement is asked to leave out; results map onto
     * GetHadDataObjsResp.
     */
    List<GetHadDataObjsResp> getObjDataCount(@Param("appId")Long appId,@Param("tenantKey")String tenantKey, @Param("excludeObjIds") List<Long> excludeObjIds, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Long> getFormIds();
    @Deprecated
    String getObjTableTypeByListId(Long listId);
    @Deprecated
    Obj getObjByListId(@Param("listId") Long listId);

    /**
     * The tenant-scoped counterpart of the deprecated getObjByListId, taking the same listId plus
     * tenantKey.
     */
    Obj getObjByListIdAndTenantKey(@Param("listId") Long listId,@Param("tenantKey")String tenantKey);
    /**
     * Cached under objDao.getKey(objId), with an index of the literal prefix and objId only, so
     * entries are not split by tenant; the single unannotated parameter is #p0.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).objDao.getKey(#p0)",tableNames = "ebdf_obj",
            index = "{'getObjTableTypeByObjId:',#p0}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u5355\u4fe1\u606f")
    String getObjTableTypeByObjId(Long objId);

    /**
     * The three main-field reads share the objId and tenantKey arguments and return raw column
     * maps; they differ only in the statement each name binds to.
     */
    List<Map<String, Object>> getMainFieldsByObjIdForFilter(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getMainFieldsByObjIdForOrder(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getMainFieldsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * The form's List entity is written fully qualified because the simple name List already
     * refers to the imported java.util.List.
     */
    int createDefaultList(com.zalmevel.ebuilder.form.common.entity.list.List defaultList);

    List<Map<String, Object>> getDefaultList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Map<String,Object>> getDefaultListId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<ListPO> getDefaultListByObjIds(@Param("objIds") List<Long> objIds, @Param("tenantKey")String tenantKey);

    /**
     * listId is passed as a String here, although other list lookups take a Long id.
     */
    List<Map<String, Object>> getMaxShowOrder(@Param("listId") String listId, @Param("tenantKey") String tenantKey);

    /**
     * Sends the whole list to one statement under the name listFields, so any per-item work
     * happens inside that statement.
     */
    void addListFields(@Param("listFields") List<ListField> listFields);

    /**
     * Cached under listDao.getKey(id) against the ebdf_list table; the 'objDaoGetListById:' prefix
     * in the index keeps these entries apart from other reads keyed by the same listDao key.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#p0)",tableNames = "ebdf_list",
        index = "{'objDaoGetListById:',#p0}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u683c\u4fe1\u606f")
    com.zalmevel.ebuilder.form.common.entity.list.List getListById(@Param("id") Long id);

    /**
     * Unlike getListById, this read has no cache annotation and so always reaches the database.
     */
    com.zalmevel.ebuilder.form.common.entity.list.List getSimpleListById(@Param("id") Long id);

    List<Map<String,Object>> getDetailFormByFormId(@Param("formId") Long formId,@Param("tenantKey") String tenantKey);

    /**
     * The detail lookups below each take string ids plus one field id and return raw rows as maps;
     * they differ only in the statement bound to each name.
     */
    List<Map<String,Object>> dataIdToDataDetailIdResult(@Param("ids") List<String> ids , @Param("fieldId")Long fieldId);

    List<Map<String,Object>> dataDetailIdToValue(@Param("ids") List<String> ids , @Param("fieldId")Long fieldId);

    List<Map<String,Object>> dataDetailIdToValueContent(@Param("ids") List<String> ids , @Param("fieldId")Long fieldId);

    List<Map<String,Object>> dataDetailIdToValueOptionId(@Param("ids") List<String> ids , @Param("fieldId")Long fieldId);

    List<Map<String,Object>> getEinvoiceDatas(@Param("ids") List<String> ids , @Param("fieldId")Long fieldId);

    List<Map<String,Object>> getEinvoiceDatasByIds(@Param("ids") List<Long> ids , @Param("fieldIds")List<Long> fieldId);

    /**
     * updateTime is a java.util.Date here, while most other update methods in this mapper take a
     * Timestamp.
     */
    void deleteListByObjId(@Param("objId")Long objId, @Param("tenantKey")String tenantKey , @Param("updateTime") Date updateTime);

    List<Long> getWorkflowIdsByAppId(@Param("appId")Long appId, @Param("tenantKey")String tenantKey);

    List<Field> getObjFields(@Param("objIds")String objIds, @Param("tenantKey")String tenantKey);

    List<Field> getDetailObjFields(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    List<Map<String,Object>> executeSql(@Param("sql")String sql);

    @SelectProvider(type = EbuilderSqlProvider.class,method = "executeSelectSql")
    @Deprecated
    Map<String,Object> getEbuilderName(@Param("sql") String sql, @Param("params") List<Object> params);

    List<Map<String,Object>> idToFormDataText(@Param("ids") List<String> ids , @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getUserLastName(@Param("ids") List<String> ids, @Param("tenantKey") String tenantKey);

    List<Map<String,Object>> getOptionDetailAndStyle(@Param("ids") String ids , @Param("fieldId") String fieldId);

    List<Map<String,Object>> getOptionStyle(@Param("ids") String ids , @Param("tenantKey") String tenantKey);

    /**
     * The page is bound under the name "page", so unlike the positional page arguments elsewhere
     * the provider and statement can refer to it by that name.
     */
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executePageSelectSql")
    @Deprecated
    Page<Map<String,Object>> executePageSelectSql(@Param("page") Page objectPage, @Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Uses the same provider method as executePageSelectSql, but types the page rows as Obj
     * instead of raw maps.
     */
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executePageSelectSql")
    Page<Obj> queryPageObj(@Param("page") Page<Obj> objectPage, @Param("sql") String sql, @Param("params") List<Object> params);


    /**
     * Also built by executeSelectSql; the Integer is mapped from the single returned value and is
     * null when the query returns no row.
     */
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executeSelectSql")
    @Deprecated
    Integer executeCountSql(@Param("sql") String sql, @Param("params") List<Object> params);

    @Deprecated
    List<Field> getObjFieldsForBrowser(Page page, @Param("objIds") String objIds, @Param("tenantKey") String tenantKey, @Param("fieldParam") Field fieldParam, @Param("sqlLimit") String sqlLimit, @Param("hrmType") String hrmType);

    /**
     * The page-returning browser field queries share fieldParam, sqlLimit and hrmType arguments;
     * only the id they filter by changes: objIds as a String, a single objId, or a formId.
     */
    Page<Field> getObjFieldsForBrowserByPage(Page<Field> page, @Param("objIds") String objIds, @Param("tenantKey") String tenantKey, @Param("fieldParam") Field fieldParam, @Param("sqlLimit") String sqlLimit, @Param("hrmType") String hrmType);

    Page<Field> getObjFieldsForBrowserPhysical(Page<Field> page, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("fieldParam") Field fieldParam, @Param("sqlLimit") String sqlLimit, @Param("hrmType") String hrmType);

    Page<Field> getObjFieldsContainDetailsForBrowser(Page<Field> page, @Param("formId") String formId, @Param("tenantKey") String tenantKey, @Param("fieldParam") Field fieldParam, @Param("sqlLimit") String sqlLimit, @Param("hrmType") String hrmType);

    /**
     * ew is the name MyBatis-Plus uses for a wrapper parameter, which its SQL fragments such as
     * ew.customSqlSegment refer to, so renaming it breaks any statement that relies on that
     * convention.
     */
    Page<Field> getAllFieldsForBrowserCanFilter(Page<Field> page, @Param("ew")QueryWrapper<String> ew, @Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    List<Field> getObjFieldsByIds(@Param("objIds") String objIds, @Param("tenantKey") String tenantKey, @Param("ids") String ids);

    List<Map<String,Object>> dataIdToDataDetailLocationResult(@Param("ids") List<String> ids , @Param("fieldId")Long fieldId);

    List<Map<String,Object>> getDepartmentNames(@Param("ids") List<String> ids , @Param("tenantKey")String tenantKey);

    /**
     * appIds arrives as a list of Strings here, while most other app-id filters in this mapper
     * take Longs.
     */
    List<Obj> getObjsForFollow(@Param("tenantKey") String tenantKey,@Param("objName") String objName, @Param("isAutoComplete") boolean isAutoComplete,@Param("appIds") List<String> appIds);

    /**
     * The paged form of getObjsForFollow, without the isAutoComplete flag.
     */
    Page<Obj> getObjsForFollowPage(Page objPage, @Param("tenantKey") String tenantKey,@Param("objName") String objName, @Param("appIds") List<String> appIds);

    Map<String, Object> getSimpleDataByDataId(@Param("dataId")Long dataId, @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> getSimpleDatasByDataIds(@Param("dataIds")List<Long> dataIds, @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> getStagingDatasByIds(@Param("dataIds") String dataIds, @Param("tenantKey")String tenantKey);

    Map<String, Object> getSimpleDataByFormDataId(@Param("formDataId")Long formDataId, @Param("tenantKey")String tenantKey);

    /**
     * The Integer is null if the statement returns no row, so callers should not unbox it blindly.
     */
    Integer getFormDataCountByObjId(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    /**
     * Returns a page of form-data ids only, fetched page by page through the raw Page argument.
     */
    Page<Long> getFormDataIdByObjIdPage(Page pages, @Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    String getUserName(@Param("id")Long id, @Param("tenantKey")String tenantKey);

    Map<String, Object> getDataByDataId(@Param("tenantKey") String tenantKey, @Param("dataId") Long dataId);

    void updateDataName(@Param("id") Long id, @Param("name") String name, @Param("tenantKey") String tenantKey);

    void updateDataNameByObjId(@Param("objId") Long objId, @Param("name") String name, @Param("tenantKey") String tenantKey);

    Long getFormDataId(@Param("tenantKey") String tenantKey, @Param("id") Long id);

    /**
     * Long result that is null when no data row matches the id under the tenant.
     */
    Long getObjIdByDataId(@Param("tenantKey") String tenantKey, @Param("id") Long id);

    List<Map<String,Object>> getObjIdByDataIds(@Param("tenantKey") String tenantKey, @Param("ids") List<Long> ids);

    List<Map<String,Object>> getMultiSelectValues(@Param("formDataId") Long formDataId, @Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    /**
     * Returns only the values as Strings, where getMultiSelectValues returns whole rows for a
     * single field.
     */
    List<String> getMultiSelectValuesByfields(@Param("formDataId")Long formDataId, @Param("fieldIdList")List<Long> fieldIdList, @Param("tenantKey")String tenantKey);

    /**
     * Both button inserts bind the list under the name "list" and send it to one statement.
     */
    void addList(@Param("list") List<Button> list);

    void addActionList(@Param("list") List<ButtonAction> list);

    Map<String, Object> getSelectValueById(@Param("fieldId") Long fieldId, @Param("tenantKey")String tenantKey, @Param("optionId")String optionId);

    /**
     * The two option lookups differ in the key they match: the option's numeric id or its valueKey
     * string.
     */
    Map<String,Object> getFieldOptionById(@Param("fieldId") Long fieldId, @Param("tenantKey")String tenantKey, @Param("id")Long id);

    Map<String,Object> getFieldOptionByValueKey(@Param("fieldId") Long fieldId, @Param("tenantKey")String tenantKey, @Param("valueKey")String valueKey);

    String getDepartmentName(@Param("id")Long id, @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> executeSelectSql(@Param("sql") String sql);

    /**
     * The data id comes back as a String, not a Long, and is null when the form data id is
     * unknown.
     */
    String getDataIdByFormDataId(@Param("tenantKey") String tenantKey, @Param("formDataId") Long formDataId);

    void updateFollowEnable(@Param("objId") Long objId, @Param("enable")Integer enable, @Param("tenantKey") String tenantKey);

    String getFormDataTextById(@Param("id")Long id, @Param("tenantKey")String tenantKey);

    Map<String, Object> getMapInfoById(@Param("formDataId") Long formDataId, @Param("fieldId") Long fieldId, @Param("tenantKey") String tenantKey);

    /**
     * The Java argument is named asList, but the statement sees it as ids.
     */
    List<Obj> getByIds(@Param("ids")List<String> asList, @Param("tenantKey")String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Map<String, Object>> getNoFollowButtonObj();

    List<Map<String, Object>> getNoShareToMeButtonObj();

    /**
     * Cached under objDao.getKey(objId) with an index of objId, tenantKey and thirdPartyFlag, so
     * each flag value, null included, gets its own entry.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).objDao.getKey(#p0)",tableNames = "ebdf_obj",
            index = "{'getAllListByObjId:',#p0,#p1,#p2}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u5355\u4e0b\u8868\u683c")
    List<com.zalmevel.ebuilder.form.common.entity.list.List> getAllListByObjId(@Param("objId")Long objId, @Param("tenantKey")String tenantKey, @Param("thirdPartyFlag") Integer thirdPartyFlag);


    List<com.zalmevel.ebuilder.form.common.entity.list.List> getAllNeedSetTopListByObjId(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    /**
     * objIds is a list of Strings here, unlike the Long lists used by most other multi-object
     * reads.
     */
    List<com.zalmevel.ebuilder.form.common.entity.list.List> getAllListByObjIds(@Param("objIds") List<String> objIds, @Param("tenantKey") String tenantKey, @Param("thirdPartyFlag") Integer thirdPartyFlag);

    /**
     * operateDate is passed as a String, so its format is fixed by the caller rather than by a
     * date type.
     */
    void saveRecycleLog(@Param("id") Long id, @Param("objId")Long objId, @Param("objName")String objName, @Param("targetId")Long targetId,
                        @Param("name")String name, @Param("operateType")int operateType, @Param("operator")Long operator,
                        @Param("operateDate")String operateDate, @Param("tenantKey")String tenantKey);

    /**
     * The batch form of saveRecycleLog: each map is one log row, bound under the capitalized name
     * RecycleLogList.
     */
    void saveRecycleLogList(@Param("RecycleLogList")List<Map<String, Object>> RecycleLogList);

    List<Map<String, Object>> getNoTagsButtonObj();

    List<Map<String, Object>> getNoLikeButtonObj();

    List<Map<String, Object>> getNoTodoButtonObj();

    /**
     * Pages through objects filtered by buttonType; the unannotated page is bound by position.
     */
    Page<Map<String, Object>> getObjIdByButtonType(Page page, @Param("buttonType")String buttonType);

    Integer getViewCountByName(@Param("name")String name, @Param("tenantKey")String tenantKey);

    void addListPermission(@Param("listPermission") ListPermission listPermission);

    List<String> tagsDataFilter(@Param("tenantKey") String tenantKey,@Param("tagIds") List<String> tagIds);

    List<Map<String, Object>> getTagInfoByTargetId(@Param("targetIds") List<String> targetIds, @Param("tenantKey")String tenantKey, @Param("privacy")int privacy);

    /**
     * Same as getTagInfoByTargetId plus a userId, which lets the statement narrow results to one
     * user.
     */
    List<Map<String, Object>> getMyTagInfo(@Param("targetIds") List<String> targetIds, @Param("tenantKey")String tenantKey, @Param("privacy")int privacy, @Param("userId") Long userId);

    List<SnapsEntity> getContentById(@Param("idList") List<String> idList);

    /**
     * Returns the affected row count; the enable and first-like flags are primitive ints.
     */
    int enableLike(@Param("objId")Long objId, @Param("enableLike")int enableLike, @Param("tenantKey")String tenantKey,@Param("firstLike") int firstLike);

    /**
     * A primitive int return makes MyBatis throw a BindingException when no row matches, rather
     * than returning 0; getFirstList below behaves the same way.
     */
    int getEnableLike(@Param("id")Long id, @Param("tenantKey")String tenantKey);

    List<Map<String, Object>> getSaveAndCopyButtonObj();

    List<Map<String, Object>> getNoExternalShareObj();

    List<Map<String, Object>> getNoExportPDFObj();

    /**
     * A single unannotated String, bound directly whatever name the statement uses.
     */
    List<Map<String, Object>> getObjByMissingButtonKey(String button);

    List<Map<String, Object>> getNoShareButtonObj();

    List<Map<String, Object>> getNoBatchPrintButtonObj();

    List<Map<String, Object>> getMatterForwardButtonObj();

    List<Map<String, Object>> getNoPersonalizationButtonObj();

    List<SnapsEntity> getHisCommonSearchSnaps();

    void updateHisCommonSearchSnapsContent(@Param("id")Long id, @Param("content")String content);

    int getFirstList(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    @Deprecated
    List<ShareData> getObjShareObj(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);
    /**
     * MyBatis identifies statements by interface and method name, so both getObjShareObj overloads
     * resolve to the same statement, which must cope with virtualType being absent in the
     * two-argument call.
     */
    List<ShareData> getObjShareObj(@Param("objId")Long objId, @Param("tenantKey")String tenantKey, @Param("virtualType")int virtualType);

    List<ShareData> getShareVirtualType(@Param("objId") Long objId, @Param("tenantKey")String tenantKey);

    /**
     * If more than one form shares the name within the app, MyBatis throws
     * TooManyResultsException; no match gives null.
     */
    Long getObjIdByName(@Param("tenantKey") String tenantKey, @Param("name") String name, @Param("appId") Long appId);

    List<Obj> getAllGroupSingleMatterObjs(@Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Map<String,Object>> getDataByDataIds(@Param("tenantKey") String tenantKey, @Param("dataIds") List<Long> dataIds);

    List<Map<String, Object>> getAdvanceFormByObjIds(@Param("objIds") List<Long> objIds, @Param("tenantKey")String tenantKey);

    Long getObjIdByListId(@Param("listId") Long listId, @Param("tenantKey")String tenantKey);

    /**
     * These permission-copy calls take table names as arguments; checkFinish compares the old and
     * new tables, and insertCopyLog records the outcome with its counts and dealStatus.
     */
    int getOldPermissionTableCount(@Param("tableName") String tableName);

    void copyPermissionData(@Param("oldTableName") String oldTableName,@Param("newTableName") String newTableName);

    int checkFinish(@Param("oldTableName") String oldTableName, @Param("newTableName") String newTableName);

    void insertCopyLog(@Param("id") Long id, @Param("createTime") Timestamp createTime, @Param("creator") Long creator,
                       @Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("oldPermissionId") Long oldPermissionId,
                       @Param("oldPermissionTable") String oldPermissionTable, @Param("oldPermissionCount") int oldPermissionCount,
                       @Param("newPermissionId") Long newPermissionId, @Param("newPermissionTable") String newPermissionTable,
                       @Param("dealStatus") String dealStatus);

    /**
     * Applies one value and permission id to every object in objIds with a single statement.
     */
    void updatePublicRight(@Param("objIds") List<Long> objIds, @Param("value") int value, @Param("permissionId") Long permissionId);

    /**
     * Cached under listDao.getKey(listId) against ebdf_obj, with index listId and tenantKey, so
     * this object read is keyed by the list rather than by the object id.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#p0)",tableNames = "ebdf_list",
            index = "{'getObjInfoByListId:',#p0,#p1}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u683c\u4fe1\u606f\u663e\u793a\u5217")
    Obj getObjInfoByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    int getCopyFinishCount();

    int getNoDealCount();

    void saveExpStyle(@Param("objId") Long objId, @Param("expStyle") String expStyle, @Param("tenantKey") String tenantKey);

    String getExpStyle(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    Long getDefaultListIdForExpImp(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * objId is a String here and the Boolean wrapper is null when no row matches, so callers must
     * not unbox it directly.
     */
    Boolean checkEnableFullSearchByObjId(@Param("objId")  String objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getDetailObjsByIds(@Param("tenantKey")String tenantKey, @Param("appIds") List<Long> appIds);

    List<com.zalmevel.ebuilder.form.common.entity.list.List> getAllReadStateListByObjId(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    /**
     * getLikeLimit reads the settings as one LikeInfoEntity; updateLikeLimit writes them as
     * separate arguments, and updateLikeInfo takes the whole entity.
     */
    LikeInfoEntity getLikeLimit(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    void updateLikeLimit(@Param("likeLimit") int likeLimit, @Param("limitAnno") String limitAnno, @Param("objId") Long objId,
                         @Param("tenantKey") String tenantKey, @Param("enableLikeLimit") int enableLikeLimit);

    void updateLikeInfo(LikeInfoEntity likeInfo);

    List<Map<String, Object>> getMessageReceiveSetButtonObj();

    List<Map<String, Object>> getPhyDetailFormName(@Param("subFormIds") List<Long> subFormIds);

    /**
     * The Java parameter tableName is bound as detailTableName, which is the name the statement
     * must use.
     */
    List<Map<String, Object>> getPhyDetailDatasByFormDataId(@Param("detailTableName") String tableName, @Param("formDataId")Long formDataId);

    Obj getObjById(@Param("id") Long objId);

    /**
     * Same signature as getObjById but a distinct method name, so the two bind to separate
     * statements.
     */
    Obj getObjById2(@Param("id") Long objId);

    List<Obj> getObjByIds(@Param("ids") List<Long> ids);

    /**
     * Paged scans over permission keys and objects take only a raw page, with no tenant filter;
     * getObjAllTenantKey returns a plain list even though it receives a page.
     */
    Page<Map<String, Object>> getPermissionKeyPage(Page page);

    int getPermissionKeyCount();

    int getObjCount();

    Page<String> getObjPermissionId(Page objPage);

    Page<String> getObjTenantKey(Page objPage);

    List<String> getObjAllTenantKey(Page objPage);

    Integer getObjAllTenantKeyCount();

    Page<Obj> getOldObjsByTenantKey(Page objs, @Param("tenantKey") String tenantKey);

    /**
     * The per-object forms of copyPermissionData and getOldPermissionTableCount, narrowed by
     * objId.
     */
    void copyPermissionDataByObjId(@Param("oldTableName") String oldTableName,@Param("newTableName") String newTableName,
                                   @Param("objId") Long objId);

    int getOldPermissionTableCountByObjId(@Param("tableName") String tableName,@Param("objId") Long objId);

    List<Obj> getNoPersonalizationButtonVformObj();

    List<Map<String, Object>> dataOptionValue(@Param("ids") List<String> ids, @Param("fieldIds") List<Long> fieldIds);

    List<EBAppInfo> getAppIdsByObjIds(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    /**
     * The Java argument asList is bound as objIds.
     */
    void updateFormIdByObjIds(@Param("objIds") List<Long> asList);

    /**
     * MyBatis-Plus's own Page is written fully qualified because the simple name Page refers to
     * the imported component Page; the pagination interceptor of MyBatis-Plus, where registered,
     * pages on an IPage first argument like this one.
     */
    com.baomidou.mybatisplus.extension.plugins.pagination.Page<EbuilderWorkflowInfo> getWorkflowInfosByIds(com.baomidou.mybatisplus.extension.plugins.pagination.Page<EbuilderWorkflowInfo> page, @Param("tenantKey") String tenantKey, @Param("appIds") List<Long> appIds, @Param("ids") List<Long> objIds);

    Obj getExpFilenameSetup(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    void saveExpFilename(@Param("objId") Long objId, @Param("expFilename") String expFilename,
                         @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    void saveExpFilenameEnable(@Param("objId") Long objId, @Param("expFilenameEnable") boolean expFilenameEnable,
                               @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
     * isNumber is a String and numberKey a Long, both passed to the statement alongside the
     * keyword filter.
     */
    com.baomidou.mybatisplus.extension.plugins.pagination.Page<Map<String, Object>> getWorkflowInfos(com.baomidou.mybatisplus.extension.plugins.pagination.Page<Map<String, Object>> page, @Param("keyword") String keyword, @Param("tenantKey") String tenantKey,
                                               @Param("appIds") List<Long> appIds, @Param("isNumber") String isNumber, @Param("numberKey") Long numberKey);

    /**
     * Combines a MyBatis-Plus wrapper under the name ew with explicit tenant, name and appIds
     * filters.
     */
    Page<EBObjInfo> getEBObjAndSubInfo(Page page, @Param("ew")QueryWrapper<String> ew,  @Param("tenantKey") String tenantKey, @Param("name") String name, @Param("appIds") List<Long> appIds);

    EBSubFormInfo getEBSubFormInfo(@Param("subFormId") Long subFormId, @Param("tenantKey") String tenantKey);

    /**
     * Cached under formDao.getKey(formId), with formId first here as #p0, so getObjIdByFormId and
     * this read both key on the form id even though their parameter order differs.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).formDao.getKey(#p0)",tableNames = "ebdf_obj",
            index = "{'getObjByFormId:',#p0,#p1}", expireTime = 14400, cacheModule = "EBUILDER_FORM", depict = "\u83b7\u53d6\u8868\u5355\u4fe1\u606f")
    Obj getObjByFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    List<Long> getFormIdsByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    List<AppAndFormInfo> getAppIdsByFormIds(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey);

    Page<Obj> getObjByTenantKey(Page page, @Param("tenantKey") String tenantKey);

    List<Long> getObjIdByTenantKey(@Param("tenantKey") String tenantKey);

    Integer getCountByTenantKey(@Param("tenantKey") String tenantKey);

    List<Long> getVformListIdByVFormSourceIds(@Param("objIds") List<String> objIds, @Param("tenantKey") String tenantKey);

    List<String> getPKByObj();

    /**
     * appId is a String here, while other app filters take a Long; a name shared by more than one
     * matching row raises TooManyResultsException.
     */
    Obj getObjByNameAndAppId(@Param("appId") String appId, @Param("tenantKey") String tenantKey, @Param("objName") String objName);

    List<Obj> getFollowObjByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * The follow and share ordering calls take the form ids in the caller's order, scoped by
     * tenant.
     */
    void orderFollow(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey);

    void updateFollowHidden(@Param("objId") Long objId, @Param("isHidden") Integer isHidden, @Param("tenantKey") String tenantKey);

    /**
     * A Long return on a write statement holds the affected row count if the statement is an
     * update.
     */
    Long updateFollowSetinfo(@Param("objId") Long objId, @Param("followSetinfo") String followSetinfo, @Param("tenantKey") String tenantKey);

    /**
     * Looks up ids by vform source and group; updateVformGroupIdByIds then rewrites the group for
     * such a list of ids.
     */
    List<String> getIdByVformSourceId(@Param("vformSourceId") String vformSourceId, @Param("vformGroupId") String vformGroupId, @Param("tenantKey") String tenantKey);

    void updateVformGroupIdByIds(@Param("ids") List<String> ids, @Param("vformGroupId") String vformGroupId, @Param("tenantKey") String tenantKey);

    List<Obj> getShareObjByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    void orderShare(@Param("formIds") List<Long> formIds, @Param("tenantKey") String tenantKey);

    void updateShareHidden(@Param("objId") Long objId, @Param("isHidden") Integer isHidden, @Param("tenantKey") String tenantKey);

    Long updateShareSetinfo(@Param("objId") Long objId, @Param("shareSetinfo") String shareSetinfo, @Param("tenantKey") String tenantKey);

    /**
     * The keyword is bound under the name keywor, as written, so the statement must use that exact
     * name.
     */
    List<Obj> getObjByVformFoloowinfo(@Param("keywor") String keywor, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Long> getWfpRelateObjsByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    @Deprecated
    Page<ObjPO> getObjForBrowser(@Param("page")Page<ObjPO> page,
                              @Param("objName")String objName,
                              @Param("showNameNot")String showNameNot,
                              @Param("showName")String showName,
                              @Param("appIds")List<Long> appIds,
                              @Param("tableType")String tableType,
                              @Param("groupKey")String groupKey,
                              @Param("filterObjIds") List<Long> filterObjIds,
                              @Param("tenantKey")String tenantKey,
                              @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * Adds the includeVform flag to the deprecated getObjForBrowser parameters.
     */
    Page<ObjPO> getObjForBrowserV2(@Param("page")Page<ObjPO> page,
                           @Param("includeVform")boolean includeVform,
                           @Param("objName")String objName,
                           @Param("showNameNot")String showNameNot,
                           @Param("showName")String showName,
                           @Param("appIds")List<Long> appIds,
                           @Param("tableType")String tableType,
                           @Param("groupKey")String groupKey,
                           @Param("filterObjIds") List<Long> filterObjIds,
                           @Param("tenantKey")String tenantKey,
                           @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * The two getObjForBrowserV3 overloads share one statement id; the newer adds
     * permissionSqlFrom, which the deprecated call leaves unbound, so the statement must handle
     * its absence.
     */
    @Deprecated
    Page<Obj> getObjForBrowserV3(@Param("page")Page<Obj> page,
                                 @Param("includeVform")boolean includeVform,
                                 @Param("objName")String objName,
                                 @Param("showNameNot")String showNameNot,
                                 @Param("showName")String showName,
                                 @Param("appIds")List<Long> appIds,
                                 @Param("isExistTableType") boolean isExistTableType,
                                 @Param("tableType")String tableType,
                                 @Param("groupKey")String groupKey,
                                 @Param("filterObjIds") List<Long> filterObjIds,
                                 @Param("tenantKey")String tenantKey,
                                 @Param("tpSearchDto") TPSearchDto tpSearchDto);

    Page<ObjPO> getObjForBrowserV3(@Param("page")Page<ObjPO> page,
                                   @Param("includeVform")boolean includeVform,
                                   @Param("objName")String objName,
                                   @Param("showNameNot")String showNameNot,
                                   @Param("showName")String showName,
                                   @Param("appIds")List<Long> appIds,
                                   @Param("isExistTableType") boolean isExistTableType,
                                   @Param("tableType")String tableType,
                                   @Param("groupKey")String groupKey,
                                   @Param("filterObjIds") List<Long> filterObjIds,
                                   @Param("tenantKey")String tenantKey,
                                   @Param("tpSearchDto") TPSearchDto tpSearchDto,
                                   @Param("permissionSqlFrom") String permissionSqlFrom);

    /**
     * Filters by app ids and tpSearchDto only, with no tenantKey argument.
     */
    List<Long> getObjIdsByAppIds(@Param("appIds") List<Long> appIds, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<Obj> getBaseInfoByAppIds(@Param("appIds") List<String> appIds, @Param("tenantKey") String tenantKey);

    List<com.zalmevel.ebuilder.form.common.entity.list.List> getListBaseInfoByObjIds(@Param("objIds") List<String> objIds, @Param("tenantKey") String tenantKey);

    List<ShareData> getVirtualShareObj(@Param("objId")Long objId, @Param("tenantKey")String tenantKey);

    void saveCustomFieldStateChange(@Param("objId") Long objId, @Param("customFieldStateChange") Integer customFieldStateChange,
                                    @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    Page<Obj> getObjInfoByPageNoVform(Page objPage);

    List<Obj> getObjsByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<SubForm> getSubFormByFormIds(@Param("formIds") List<Long> formId, @Param("tenantKey") String tenantKey);

    Integer getDataCountBySubFormId(@Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    /**
     * If the statement is a delete, the boolean is true when at least one row was removed.
     */
    boolean deleteStorageData(@Param("tableName") String tableName, @Param("tenantKey") String tenantKey, @Param("objId") Long objId);

    void updateFullSearch(@Param("objId") Long objId, @Param("fullSearch") String fullSearch,
                          @Param("updateTime") Timestamp updateTime, @Param("tenantKey") String tenantKey);

    /**
     * The CSV import and export-file switches use Integer flags, so null can be passed; their
     * getters return null when no row matches.
     */
    void enableImportCsv(@Param("objId") Long objId, @Param("enable") Integer enable, @Param("tenantKey") String tenantKey);

    Integer getImportCsv(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    void enableExportFileOfData(@Param("objId") Long objId, @Param("enable") Integer enable, @Param("tenantKey") String tenantKey);

    Integer getExportFileOfData(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    Page<Obj> getRefWorkflowObjs(Page objPage);

    List<Obj> getObjsByTableName(@Param("tableName") Collection<String> tableName, String tenantKey);

    /**
     * checkVformAppId returns the ids the statement selects for these objects and app id, while
     * updateVformAppId sets the app id on them.
     */
    void updateVformAppId(@Param("objIds") List<String> objIds, @Param("vformAppId") Long vformAppId, @Param("tenantKey") String tenantKey);

    List<Long> checkVformAppId(@Param("objIds") List<String> objIds, @Param("vformAppId") Long vformAppId, @Param("tenantKey") String tenantKey);

    Page<Obj> getNoBtnTypeObj(Page objPage, @Param("buttonType") String buttonType, @Param("tenantKey") String tenantKey);

    List<Obj> getAllHisPhysicalObj();

    int batchUpdateEnableComment(Integer enableComment, List<Long> objIds, String tenantKey);
}

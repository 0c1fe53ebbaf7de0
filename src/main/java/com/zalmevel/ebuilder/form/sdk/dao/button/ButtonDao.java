/*
 * Declares the MyBatis mapper for buttons. It extends MyBatis-Plus BaseMapper<ButtonPO>, so
 * generic single-table CRUD on ButtonPO comes with it, while the declared methods read and write
 * the Button entity, maps or id lists. Most methods are scoped by objId and tenantKey, but
 * maintenance queries such as selectEnableIsNull, getRepeatButtonObjIds and getNeedHandleButtonsBy
 * take no tenant. Four reads carry @WeaverCacheComInfo, and all four build their cacheKey from the
 * same getButtons prefix applied to #p0, the objId, differing only in their index expression.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoDTO;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanban;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 按钮
 */
@Mapper
@AopClass
public interface ButtonDao extends BaseMapper<ButtonPO> {
    /**
     * Paged overload. MyBatis resolves a mapped statement by interface and method name, so this
     * form and the cached three-argument form below share the getButtonList statement, and its SQL
     * has to serve both argument sets.
     */
    List<Button> getButtonList(@Param("page") Page page, @Param("objId") Long objId, @Param("name") String name,
                               @Param("tenantKey") String tenantKey, @Param("start") Integer start,
                               @Param("end") Integer end);

    /**
     * The index joins the literal 'getButtonList:' with objId, name and tenantKey, so calls that
     * differ only in name get separate entries under the same objId group. The entry has
     * expireTime 14400 and lists ebdf_button as its table.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#p0)", index = "{'getButtonList:',#p0,#p1,#p2}", expireTime = 14400, tableNames = {
            "ebdf_button"}, cacheModule = "EBUILDER_FORM", depict = "获取按钮")List<Button> getButtonList(@Param("objId") Long objId, @Param("name") String name,
                                    @Param("tenantKey") String tenantKey);

    List<Button> getButtonListForEsb(@Param("objId") Long objId, @Param("name") String name, @Param("tenantKey") String tenantKey, @Param("start") Integer start, @Param("end") Integer end);

    /**
     * The ButtonType enum array binds under "types" for the statement to iterate;
     * getAllButtonsByType takes the same three arguments.
     */
    List<Button> getButtonsByType(@Param("objId") Long objId, @Param("types") ButtonType[] types, @Param("tenantKey") String tenantKey);

    List<Button> getAllButtonsByType(@Param("objId") Long objId, @Param("types") ButtonType[] types, @Param("tenantKey") String tenantKey);

    /**
     * Same cache group as getButtonList. Here the index covers all five arguments, including the
     * types array, showKey and position.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#p0)", index = "{'getButtonsDropDown:',#p0,#p1,#p2,#p3,#p4}", expireTime = 14400, tableNames = {
            "ebdf_button"}, cacheModule = "EBUILDER_FORM", depict = "获取按钮")List<Button> getButtonsDropDown(@Param("objId") Long objId, @Param("types") ButtonType[] types,
            @Param("tenantKey") String tenantKey, @Param("showKey") String showKey, @Param("position") String position);

    List<Button> getButtonsByIds(@Param("idList") List<Long> buttonIds, @Param("tenantKey") String tenantKey);

    Integer getTotal(@Param("objId") Long objId, @Param("name") String name, @Param("tenantKey") String tenantKey);

    /**
     * Takes the Button entity, not the ButtonPO that the inherited BaseMapper methods work on.
     */
    int updateById(Button btn);

    void add(Button btn);

    void addList(@Param("list") List<Button> list);

    /**
     * The return type is primitive int, so a null result from the statement makes MyBatis throw a
     * BindingException rather than return zero; getNewShowOrder2 is declared the same way.
     */
    int getNewShowOrder(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    int getNewShowOrder2(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    void delete(@Param("id") Long id);

    void deleteByIds(@Param("ids") List<Long> ids);

    /**
     * updateShowOrderDown and updateShowOrderUp take the same objId, tenantKey, sourceOrder and
     * targetOrder, so the caller chooses which one to run from the direction of the move.
     */
    void updateShowOrderDown(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder);

    void updateShowOrderUp(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder);

    /**
     * The ids come in as one String rather than a list. The tenant binds under lowercase
     * "tenantkey", and getButtonById, selectButtonById and getButtonListHasRule bind it the same
     * way, so their statements must use that spelling.
     */
    List<String> getButtonNamesByIds(@Param("buttonIds") String buttonIds, @Param("tenantkey") String tenantKey);

    /**
     * 根据ID查询按钮
     *
     * @param buttonId
     * @param tenantKey
     * @return
     */
    Map<String,Object> getButtonById(@Param("buttonId") String buttonId, @Param("tenantkey") String tenantKey);

    /**
     * 根据button批量ID 查询所有的按钮
     *
     * @param buttonIds
     * @param tenantKey
     * @return
     */
    List<Button> getButtonByIds(@Param("buttonIds") List<String> buttonIds, @Param("tenantKey") String tenantKey);

    /**
     * 根据button ID, 租户 获取一条按钮对象
     *
     * @param buttonId
     * @param tenantKey
     * @return
     */
    Button selectButtonById(@Param("buttonId") String buttonId, @Param("tenantkey") String tenantKey);

    /**
     * 根据引入系统模块ID+KEY获取系统按钮
     *
     * @param objId
     * @param buttonKey
     * @param tenantKey
     * @return
     */
    Button getSysButtonById(@Param("objId") Long objId, @Param("buttonKey") String buttonKey, @Param("tenantKey") String tenantKey);

    List<Button> getButtonListHasRule(@Param("objId") Long objId, @Param("tenantkey") String tenantKey);

    /**
     * 查询所有系统按钮KEY，NAME不在已有系统按钮管理关系表里的按钮
     *
     * @return
     */
    List<Button> getNotExsitSysButtonInfoByKey(@Param("buttonKey") String buttonKey);

    /**
     * 查询所有系统按钮KEY，NAME不在已有系统按钮操作管理关系表里的按钮
     *
     * @return
     */
    List<Button> getNotExsitActionSysButtonByKeyAndName(@Param("buttonKey") String buttonKey, @Param("buttonName") String buttonName);

    List<Map<String, Object>> SelectPermissionConditionCheck(
            @Param("dataId") String dataId,
            @Param("sqlWhere") String sqlwhere);

    /**
     * @param dataId
     * @param sqlwhere
     * @param tableName E9源表权限判断
     * @return
     * @deprecated
     */
    @Deprecated
    List<Map<String, Object>> SelectPhysicalTablePermissionConditionCheck(
            @Param("dataId") String dataId,
            @Param("sqlWhere") String sqlwhere,
            @Param("tableName") String tableName);

    /**
     * dataIds is one String rather than a list, paired with the same kind of sqlWhere condition.
     */
    List<Map<String, Object>> SelectPageButtonIsShowCheck(
            @Param("dataIds") String dataIds,
            @Param("sqlWhere") String sqlwhere);

    /**
     * @param dataIds
     * @param sqlwhere
     * @param tableName E9源表权限判断
     * @return
     * @deprecated
     */
    @Deprecated
    List<Map<String, Object>> SelectPhysicalTablePageButtonIsShowCheck(
            @Param("dataIds") String dataIds,
            @Param("sqlWhere") String sqlwhere,
            @Param("tableName") String tableName);

    /**
     * Cached like getButtonList; the buttonKeys array joins objId and tenantKey in the index.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#p0)", index = "{'getButtonsByButtonKey:',#p0,#p1,#p2}", expireTime = 14400, tableNames = {
            "ebdf_button"}, cacheModule = "EBUILDER_FORM", depict = "获取按钮")List<Button> getButtonsByButtonKey(@Param("objId") Long objId, @Param("buttonKeys") String[] buttonKeys, @Param("tenantKey") String tenantKey);

    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#p0)", index = "{'getButtonsByButtonType:',#p0,#p1,#p2}", expireTime = 14400, tableNames = {
            "ebdf_button"}, cacheModule = "EBUILDER_FORM", depict = "获取按钮")List<Button> getButtonsByButtonType(@Param("objId") Long objId, @Param("buttonType") String buttonType, @Param("tenantKey") String tenantKey);

    /**
     * Takes the same objId and buttonType as getButtonsByButtonType, but no tenantKey and no cache
     * annotation.
     */
    List<Button> getButtonsByButtonType1(@Param("objId") Long objId, @Param("buttonType") String buttonType);

    /**
     * The caller supplies both the enable value and the updateTime stamp for the whole ids array;
     * no tenantKey is taken.
     */
    void updateEnableByIds(@Param("ids") Long[] ids, @Param("enable") Integer enable, @Param("updateTime") Timestamp updateTime);

    void updateShowPositionByIds(@Param("ids") Long[] ids, @Param("showPosition") String showPosition);

    /**
     * 根据OBJID查询对应的看板集合
     *
     * @param objId
     * @param tenantKey
     */
    List<EbdfKanban> getAllKanbanByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Counts within objId and tenantKey with an excludeIds list. Because the return is primitive
     * int, the statement must yield a non-null value.
     */
    int getFollowButtonEnableCount(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("excludeIds") List<Long> excludeIds);

    /**
     * 根据条件获取按钮列表
     *
     * @param objId
     */
    List<Button> getButtonListByCondition(@Param("objId") Long objId);

    /**
     * 我的关注按钮
     *
     * @return
     */
    List<Button> getMyFollowsButtonList();

    /**
     * 分页获取需要处理的按钮
     */
    List<Button> getNeedHandleButtonsBy(@Param("index") Long index, @Param("pageSize") Long pageSize);

    /**
     * Takes no arguments, so unlike most counts here it is not scoped by tenant or module.
     */
    Long countNeedHandleButtons();

    /**
     * Returns the matching buttons as a list rather than a flag, so a caller tests whether the
     * list is empty.
     */
    List<Button> isButtonAtLineEnd(@Param("objId") Long objId, @Param("showPosition") String showPosition, @Param("tenantKey") String tenantKey);

    /**
     * A single showOrder value goes with the whole ids list under one objId and tenant, and the
     * int result is the update's affected-row count.
     */
    int updateShowOrderByIds(@Param("objId") Long objId, @Param("ids") List<Long> ids, @Param("showOrder") Integer showOrder, @Param("tenantKey") String tenantKey);

    List<Button> getButtonsBy( @Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<Button> getLikeBtnByObjId(@Param("objId") Long objId,@Param("tenantKey") String tenantKey);

    void updateBtnOrderById(@Param("showOrder")Integer showOrder, @Param("tenantKey") String tenantKey,@Param("id")Long id);

    List<Button> getCustomButtonsByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    @Deprecated
    List<Button> getCustomButtonsByObjIds(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    /**
     * Adds a TPSearchDto bound as "tpSearchDto". It shares the getCustomButtonsByObjIds statement
     * id with the deprecated two-argument form, since MyBatis keys statements by method name.
     */
    List<Button> getCustomButtonsByObjIds(@Param("objIds") List<Long> objIds,@Param("tenantKey") String tenantKey, @Param("tpSearchDto")TPSearchDto tpSearchDto);

    List<Button> getButtonListForConfig(@Param("page") Page<Map<String,Object>> page, @Param("objId") Long objId, @Param("name") String name,
                               @Param("tenantKey") String tenantKey, @Param("buttonKey") List<String> buttonKey,
                               @Param("start") Integer start, @Param("end") Integer end, @Param("allowSet") Integer allowSet);

    /**
     * Takes the same arguments as getButtonListForConfig, plus buttonListShowType and a boxed
     * onlySystem flag that may be passed as null.
     */
    List<Button> getButtonListNoThirdParty(@Param("page") Page<Map<String,Object>> page, @Param("objId") Long objId, @Param("name") String name,
                               @Param("tenantKey") String tenantKey, @Param("buttonKey") List<String> buttonKey,
                               @Param("start") Integer start, @Param("end") Integer end, @Param("allowSet") Integer allowSet,
                               @Param("buttonListShowType") String buttonListShowType, @Param("onlySystem") Boolean onlySystem);

    Page<com.zalmevel.ebuilder.form.client.entity.obj.Obj> getObjIdsNotHasButtonKeyByPage(Page<com.zalmevel.ebuilder.form.client.entity.obj.Obj> page, @Param("buttonKey") String buttonKey);

    List<Long> selectPREVORNEXT(@Param("buttonKey") String buttonKey);

    /**
     * Paged overload of selectPREVORNEXT; the two share one statement name, so they run the same
     * SQL.
     */
    Page<Long> selectPREVORNEXT(Page<Long> page, @Param("buttonKey") String buttonKey);

    Integer getObjIdsNotHasButtonKeyCount(@Param("buttonKey") String buttonKey);

    /**
     *
     *  获取多个重复的系统按钮（相同buttonKey）
     */
    List<Long> getRepeatButtonObjIds(@Param("buttonKey") String buttonKey);

    Integer updatePREVOREXT(String buttonKey,List<Long> ids);

    void batchUpdateButtons(List<Button> btns);

    List<Map<String,Object>> selectBatchSaveAdd();

    Integer updateBatchSaveAdd(List<Long> ids);

    /**
     * 查询出没有配置ENABLE字段的系统按钮组件
     * 此sql不带租户key查询 全量
     * @return
     */
    List<Long> selectEnableIsNull(@Param("buttonKey") String buttonKey);

    /**
     * 批量更新按钮的启用状态
     * @param enable
     * @param ids
     * @return
     */
    Integer updateButtonEnable(Integer enable,List<Long> ids);

    List<Button> getSystemButtonByIds(@Param("ids") List<Long> buttonIds,@Param("tenantKey") String tenantKey);

    /**
     * 按按钮类型过滤模块id
     * @param buttonType ButtonType
     * @param objIds 模块id
     * @return 过滤的objId
     */
    List<Long> filterObjIdByButtonType(@Param("buttonType")String buttonType,@Param("objIds")List<Long> objIds);

    /**
     * Returns ButtonPO, the BaseMapper type, rather than the Button entity returned by most reads
     * here.
     */
    List<ButtonPO> filterNoActionSysButtonByObjIds(@Param("objIds")List<Long> objIds, @Param("buttonType")String buttonType, @Param("tenantKey") String tenantKey);

    /**
     * objId is passed as a String and is the only argument, so a single-parameter statement can
     * name it freely; each row comes back as a map with Long values.
     */
    List<Map<String,Long>> getObjAllTenantKey(String objId);

    Page<Map<String,Object>> getNeedInitButtonInfo(Page page, @Param("buttonKey") String buttonKey,@Param("tenantKey") String tenantKey,@Param("ignoreVForm")Integer ignoreVForm,
                                                   @Param("objId")Long objId,@Param("filterObjIds")List<String> filterObjIds, @Param("filterObjId")Long filterObjId);

    List<String> getRepeatButtonInfoTenantKey(@Param("buttonKey") String buttonKey);

    List<String> getAbsentSystemButtonActionsTenantKey(@Param("buttonKey") String buttonKey);

    Page<Map<String,Object>> getRepeatButtonInfo(Page page,@Param("buttonKey") String buttonKey,@Param("tenantKey") String tenantKey);

    Page<Long> getAbsentSystemButtonActions(Page page,@Param("buttonKey") String buttonKey,@Param("tenantKey") String tenantKey);

    void removeRepeatButtons(@Param("buttonKey") String buttonKey,@Param("tenantKey") String tenantKey,List<String> ids,List<String> otherIds);

    void removeRepeatButtonActions(@Param("buttonName") String buttonName,@Param("tenantKey") String tenantKey,List<String> ids,List<String> otherIds);

    List<Long> getLikeEmpIdByDataId(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

    /**
     * The result is a boxed Integer, so a null from the statement reaches the caller as null.
     */
    Integer getTpaShowLikeUser(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    Page<LikeInfoDTO> getPageLikeInfoById(Page page, @Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);

    /**
     * 按查询条件分页获取模块下的按钮
     * @param objId
     * @param tenantKey
     * @return
     */
    Page<Button> getButtonForBrowser(Page<Button> page, @Param("ew") QueryWrapper<String> wrapper, @Param("objId")Long objId,@Param("tenantKey") String tenantKey);

    /**
     * 根据按钮ID获取到模块ID和TENANTKEY取到模块数据信息
     * @param buttonId
     * @param newTenantKey
     * @return
     */
    Obj getObjByButtonId(@Param("buttonId") Long buttonId,@Param("tenantKey") String newTenantKey);

    /**
     * 根据模块ids和按钮key获取按钮集合
     * @param objIds
     * @param tenantKey
     */
    List<Button> getButtonByObjIdsAndKey(@Param("objIds") List<Long> objIds,@Param("buttonKey") String buttonKey,@Param("tenantKey") String tenantKey);

}

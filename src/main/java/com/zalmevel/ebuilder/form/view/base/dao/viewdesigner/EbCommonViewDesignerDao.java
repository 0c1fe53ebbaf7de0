/*
 * MyBatis mapper declaring the reads and writes on view-designer records, with each @Param name
 * bound into its mapped statement. Most calls take a tenant key beside the ids, so a record is
 * addressed by both its id and its tenant; insertSelective and getDateViewFilter take none.
 */
package com.zalmevel.ebuilder.form.view.base.dao.viewdesigner;

import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonViewDesignerDao{

    /**
     * Takes no separate tenant key, so any tenant scoping for the new row must come from the
     * record itself; the int is the affected-row count.
     */
    int insertSelective(ViewDesigner record);

    /**
     * Unlike deleteViewDesignerRecord, this variant also passes a delete type and an update time
     * that the statement can write onto the matched rows.
     */
    int deleteViewDesignerByType(@Param("idList") List<Long> idList, @Param("deleteType") int deleteType, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
	 * 删除视图设计器数据
	 *
	 * @param idList
	 * @return
	 */
    int deleteViewDesignerRecord(@Param("idList") List<Long> idList, @Param("tenantKey") String tenantKey);

    /**
     * A single-object MyBatis result comes back null when no row matches the id and tenant, so
     * callers must check for null.
     */
    ViewDesigner selectByPrimaryKey(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * Returns a flat list of page ids, so the caller cannot tell which view each page id came
     * from.
     */
    List<Long> selectPageIdByViewId(@Param("viewIdList") List<Long> viewIdList,@Param("tenantKey") String tenantKey);


    /**
     * The boxed Integer return can be null if the statement yields no row, so callers that unbox
     * it should guard for that.
     */
    Integer getViewCountByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);


    /**
	 * 修改名称
	 * @param viewId
	 * @param viewName
	 * @param tenantKey
	 */
    void renameViewNameByViewId(@Param("viewId") Long viewId, @Param("viewName") String viewName,
                                @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);


    /**
     * 根据页面id获取视图ID
     * @param pageId
     * @param tenantKey
     * @return
     */
    Map<String, Object> getViewTypeByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey);

    /**
     * 根据页面ID获取相关信息
     * @param pageId
     * @param tenantKey
     * @return
     */
    Map<String, Object> getViewBaseInfoByPageId(@Param("pageId") Long pageId, @Param("tenantKey") String tenantKey);

    /**
     * 根据应用id获取相关页面ID
     *
     * @param appId
     * @param tenantKey
     * @return
     */
    List<Long> getPageIdsByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);


    /**
     * 根据页面ID获取应用ID
     * @param pageIds
     * @param tenantKey
     * @return
     */
    List<EBAppInfo> getAppIdByPageIds(@Param("pageIds") List<Long> pageIds, @Param("tenantKey") String tenantKey);

    /**
     * 根据pageId获取视图配置信息
     * @param pageId
     * @param tenantKey
     * @return
     */
    ViewDesigner selectByPageId(@Param("pageId") Long pageId,@Param("tenantKey") String tenantKey);

    /**
     * 获取周期性日期过滤数据
     *
     * @return
     */
    List<ViewDesigner> getDateViewFilter();
}

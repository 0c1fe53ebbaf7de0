package com.zalmevel.ebuilder.form.view.calendar.dao;

import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilter;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilterSet;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarResource;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 日历资源视图Mapper
 */
@Mapper
public interface EbCommonCalendarResourceDao {

    /**
     * 获取日历视图数据
     * @param calendarId
     * @return
     */
    CalendarResource getResourceInfo(@Param("calendarId") Long calendarId,@Param("tenantKey") String tenantKey);

    /**
     * 获取日历筛选数据
     * @param calendarId
     * @return
     */
    List<CalendarFilter> getCalendarFilters(@Param("calendarId") Long calendarId,@Param("tenantKey") String tenantKey);

    /**
     * 筛选组数据
     * @param filterId
     * @return
     */
    List<CalendarFilterSet> getCalendarFilterSet(@Param("filterId") Long filterId,@Param("tenantKey") String tenantKey);

    /**
     * 获取筛选信息
     * @param filterId
     * @return
     */
    CalendarFilter getCalendarFilterInfo(@Param("filterId") Long filterId,@Param("tenantKey") String tenantKey);

    /**
     * 保存日历视图数据
     */
    int saveCalendarResource(CalendarResource calendarResource);

    /**
     * 保存日历视图筛选数据
     */
    int insertFilters(CalendarFilter calendarFilter);

    /**
     * 更新日历视图筛选数据
     */
    int updateFiltersByPrimaryKey(CalendarFilter calendarFilter);

    /**
     * 删除不在ids中的日历视图筛选数据
     */
    void deleteCalendarFilterNotIn(@Param("ids") List<String> ids,@Param("calendarId") Long calendarId,@Param("tenantKey") String tenantKey);

    /**
     * 更新日历视图数据
     */
    int updateCalendarResource(CalendarResource calendarResource);

    /**
     * 保存日历视图筛选组数据
     */
    int insertFilterSet(CalendarFilterSet calendarFilterSet);

    /**
     * 更新日历视图筛选组数据
     */
    int updateFilterSet(CalendarFilterSet calendarFilterSet);

    /**
     * 删除不在ids中的日历视图筛选组数据
     */
    void deleteCalendarFilterSetNotIn(@Param("ids") List<String> ids,@Param("filterId") Long filterId,@Param("tenantKey") String tenantKey);

    /**
     * 更新视图名称
     * @param title 标题
     * @param id 视图Id
     */
    void updateShowName(@Param("showName") String title,@Param("id") Long id,
                        @Param("tenantKey") String tenantKey, @Param("updateTime") Date update);

    /**
     * 更新视图资源名称
     * @param calendarId 视图资源Id
     * @param name 资源名称
     */
    void updateResourceName(@Param("calendarId") Long calendarId,@Param("resourceName") String name,
                            @Param("tenantKey") String tenantKey, @Param("updateTime") Date update);

    /**
     * 更新视图资源名称
     * @param resourceId 视图资源Id
     * @param name 资源名称
     * @param addresourceId 资源名称id
     */
    void updateResourceNameMul(@Param("calendarId") Long resourceId,@Param("resourceName") String name,
                               @Param("nameLabelId") Long addresourceId, @Param("tenantKey") String tenantKey,
                               @Param("updateTime") Date updateTime);

    /**
     * 删除视图资源名称
     * @param resourceId 视图资源Id
     */
    void deletsResourceName(@Param("calendarId") Long resourceId, @Param("tenantKey") String tenantKey,
                            @Param("updateTime") Date update);

    /**
     * 获取视图列表
     * @param tenantKey
     * @param formId
     * @return
     */
    List<ViewList> getViewList(@Param("tenantKey") String tenantKey,@Param("objId") Long formId,
                               @Param("thirdPartyFlag") Integer thirdPartyFlag);

    /**
     * 获取名称数据
     * @param string
     * @param tenantKey
     * @return
     */
    List<String> getCalendarNamesByIds(@Param("calendarIds") String string,@Param("tenantkey") String tenantKey);

    /**
     * 按id获取视图列表
     */
    List<ViewList> getViewListByIds(@Param("tenantKey") String tenantKey,@Param("ids") List<Long> ids);

}

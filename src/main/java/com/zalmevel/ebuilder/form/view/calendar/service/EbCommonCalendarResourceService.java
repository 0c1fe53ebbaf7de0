/*
 * Declares the calendar resource operations of a view. They read resource info, filters and filter
 * selections, and save resources, filters and filter sets. They also rename, copy and delete
 * calendars and look up date fields for a list of view ids. Every method takes the acting
 * SimpleEmployee. Several come as overload pairs that add a TPSearchDto or a third-party flag, and
 * the caller picks the variant by whether it has those inputs.
 */
package com.zalmevel.ebuilder.form.view.calendar.service;

import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilter;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterSetRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarResourceRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface EbCommonCalendarResourceService {
/**
* 获取资源接口
* @param viewId
* @param resourceId
* @param employee
* @return
*/
    Map<String,Object> getResourceInfo(Long viewId, Long resourceId,SimpleEmployee employee);

    /**
     * Same lookup as the overload above, with an extra TPSearchDto passed in as sqlInfo.
     */
    Map<String, Object> getResourceInfo(Long viewId, Long resourceId, SimpleEmployee employee,TPSearchDto sqlInfo);

    List<CalendarFilter> getCalendarFilters(Long viewId,SimpleEmployee employee);

    /**
     * 获取表单项勾选情况
     * @param viewId
     * @param employee
     * @return
     */
    Map<String,Object> getCalendarFilterSet(Long viewId,SimpleEmployee employee);

    /**
     * isCopy is a Long rather than a boolean, so its accepted values are set by the
     * implementation, not by this signature.
     */
    Map<String, Object> saveOrUpdateCalendarResource(EbCommonCalendarResourceRequest calendarResourceRequest,SimpleEmployee employee,Long isCopy);

    List<CalendarFilter>  saveCalendarFilter(EbCommonCalendarFilterRequest calendarFilterRequest,SimpleEmployee employee);

    Map<String,Object> saveCalendarFilterSet(EbCommonCalendarFilterSetRequest calendarFilterSetRequest,SimpleEmployee employee);
    void renameCalendar(Long ecodeId,String calendarName,SimpleEmployee employee);

    /**
     * The third-party flag is the last argument here. In the deleteCalendar overload it comes
     * before the employee.
     */
    void renameCalendar(Long ecodeId,String calendarName,SimpleEmployee employee,Integer thirdPartyFlag);
/**
* 重命名日历视图
* @param ecodeId
* @param calendarName
* @param nameLabelId
* @param simpleEmployee
* @param thirdPartyFlag
**/
    void renameCalendar(Long ecodeId, String calendarName, Long nameLabelId, SimpleEmployee simpleEmployee,Integer thirdPartyFlag);

    Map<String, Object> copyCalendar(Long ecodeId,SimpleEmployee employee,String  calendarName);

    /**
     * thirdPartyFlag is a primitive int here, so it cannot be null. The button service converts
     * its Integer flag with 0 as the fallback before calling this.
     */
    Map<String, Object> copyCalendar(Long ecodeId,SimpleEmployee employee,String  calendarName,int thirdPartyFlag);
    void deleteCalendar(Long ecodeId,SimpleEmployee employee);

    /**
     * Argument order differs from renameCalendar: thirdPartyFlag comes before the employee.
     */
    void deleteCalendar(Long ecodeId, Integer thirdPartyFlag,SimpleEmployee employee);

    Map<String, Object> getCalendarDateField(List<Long> viewIdList, SimpleEmployee employee);

    Map<String, Object> getCalendarDateField(List<Long> viewIdList, SimpleEmployee employee,TPSearchDto tpSearchDto);
}

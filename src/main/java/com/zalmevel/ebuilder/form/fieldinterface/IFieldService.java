/*
 * Contract each custom field type implements to turn stored values into list display text, export
 * text, resource-usage data, mind-map data, list-component data and calendar entries. Most
 * operations come as a generic, a physical-table and a vform variant that take the same parameter
 * bean.
 */
package com.zalmevel.ebuilder.form.fieldinterface;

import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;

import java.util.List;
import java.util.Map;

/**
 * 自定义字段服务类
 */
public interface IFieldService {

    /**
     * 获取组件类型标识
     */
    public String getComponentKey();

    public List<String> getListDisplayDatas(ListDisplayDataBean param);

    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean param);

    public List<String> getVformListDisplayDatas(ListDisplayDataBean param);

    public List<String> getExpDatas(ListDisplayDataBean param);

    public List<String> getPhysicalExpDatas(ListDisplayDataBean param);

    public List<String> getVformExpDatas(ListDisplayDataBean param);

    /**
     * Returns lists keyed by string rather than plain strings, unlike the display and export
     * methods.
     */
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean param);

    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean param);

    public Map<String, List<?>> getVformResourceUsageData(ListDisplayDataBean param);

    public Object getMindDatas(MindBean param);

    public Object getPhysicalMindDatas(MindBean param);

    public Object getVFormMindDatas(MindBean param);

    public Object getListComponentData(ListComponentBean param);

    public Map<String, ?> getListComponentData4Detail(ListComponentBean param);

    public Object getPhysicalListComponentData(ListComponentBean param);

    public Object getPhysicalKanbanData(ListComponentBean param);

    /**
     * Returns nothing, so any result can only be written into the passed bean or other state.
     */
    public void getPhysicalListComponentData4Detail(ListComponentBean param);

    public List<String> getCalendarData(CalendarBean param);

    public List<String> getPhysicalCalendarData(CalendarBean param);

    /**
     * Only a physical variant of browser display data exists in this interface.
     */
    public List<String> getPhysicalBrowserDisplayDatas(ListDisplayDataBean param);
}

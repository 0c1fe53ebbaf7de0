/*
 * Spring bean for the province field. It reports the province component key and delegates every
 * other listed call to the shared administrative-area base without change. Stored values are
 * therefore read as ';'-separated paths with ','-separated levels, as in the city and district
 * beans.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.region;

import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 省份组件
 */
@Component("fieldServiceImpl4Province")
public class ProvinceFieldServiceImpl extends AbsAdministrativeAreaField {


    /**
     * The province key from ComponentKeyAndDesc is what binds this bean to province fields.
     */
    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.Province.getComponentKey();
    }

    /**
     * Display, export and resource-usage calls below all return the superclass result as is.
     */
    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getExpDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getPhysicalExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getPhysicalExpDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getVformExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformExpDatas(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getPhysicalResourceUsageData(listDisplayDataBean);
    }

    /**
     * Province detail data comes from the inherited logic, unlike the country bean, which builds
     * its own detail items.
     */
    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean bean) {
        super.getPhysicalListComponentData4Detail(bean);
    }

    @Override
    public Map<String, ?> getListComponentData4Detail(ListComponentBean bean) {
        return super.getListComponentData4Detail(bean);
    }

    @Override
    public Map<String, List<?>> getVformResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Object getPhysicalMindDatas(MindBean bean) {
        return super.getPhysicalMindDatas(bean);
    }

    @Override
    public Object getVFormMindDatas(MindBean bean) {
        return super.getVFormMindDatas(bean);
    }

    @Override
    public String getMindDatas(MindBean bean) {
        return super.getMindDatas(bean);
    }

    @Override
    public List<String> getCalendarData(CalendarBean bean) {
        return super.getCalendarData(bean);
    }

    @Override
    public List<String> getPhysicalCalendarData(CalendarBean bean) {
        return super.getPhysicalCalendarData(bean);
    }

    /**
     * Kanban display uses the base path parsing and falls back to raw multi-select data when the
     * stored value is empty.
     */
    @Override
    public Object getPhysicalKanbanData(ListComponentBean bean) {
        return super.getPhysicalKanbanData(bean);
    }

    /**
     * Multi-select result replacement is left to the superclass.
     */
    @Override
    protected String replaceResult(String result, String multiSelect) {
        return super.replaceResult(result, multiSelect);
    }

}

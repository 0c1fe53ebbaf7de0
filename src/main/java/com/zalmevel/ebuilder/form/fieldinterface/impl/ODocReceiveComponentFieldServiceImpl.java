/*
 * Field service for receiving-unit selector fields. The browser configuration uses module "odoc"
 * and type "odocReceiveUnit" and depends only on the multi-select flag. The physical variant
 * reuses it, and the virtual-form variant uses the default body from IFieldSerivce4Browser.
 * getListComponentData reshapes raw rows into id/name/type items. Every other override passes its
 * argument to the same-named AbsMultiSelectFieldService method and returns the result unchanged,
 * so their behaviour is defined in that superclass.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldSerivce4Browser;
import com.zalmevel.ebuilder.form.fieldinterface.bean.BrowserBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * oDoc收文单位
 *
 */
@Component("fieldServiceImpl4ODocReceiveComponent")
public class ODocReceiveComponentFieldServiceImpl extends AbsMultiSelectFieldService implements IFieldSerivce4Browser {
    /**
     * Type tag stamped on every item that getListComponentData returns.
     */
    private static final String COMPONENT_TYPE = "odocreceive";

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.ODocReceiveComponent.getComponentKey();
    }

    @Override
    public WeaBrowserBean getWeaBrowserBean4list(BrowserBean bean) {
        // Only the multi-select flag is read from the bean; field, object and tenant ids play no
        // part.
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("odoc", "odocReceiveUnit", bean.isMultiSelect());
        return weaBrowserBean;
    }

    @Override
    public WeaBrowserBean getPhysicalWeaBrowserBean4list(BrowserBean bean) {
        // Physical tables get exactly the same selector as forms.
        return getWeaBrowserBean4list(bean);
    }

    @Override
    public WeaBrowserBean getVFormWeaBrowserBean4list(BrowserBean bean) {
        // Selects the default method body declared in IFieldSerivce4Browser.
        return IFieldSerivce4Browser.super.getVFormWeaBrowserBean4list(bean);
    }

    /**
     * Each raw row gives one item with id, name and the fixed type;
     * empty or null raw data gives an empty list.
     */
    @Override
    public Object getListComponentData(ListComponentBean bean) {
        List<Map<String, Object>> rawData = bean.getRawData();
        List<Map<String, Object>> resultData = new ArrayList<>();
        // The null or empty check means a missing raw list gives an empty result rather than an
        // error.
        if (Util.isNotEmpty(rawData)) {
            for (Map<String, Object> map : rawData) {
                Map<String, Object> resultMap = new HashMap<>();
                // All other keys of a raw row are dropped. A row without id or name gets a null
                // value under that key.
                resultMap.put("id", map.get("id"));
                resultMap.put("name", map.get("name"));
                resultMap.put("type", COMPONENT_TYPE);
                resultData.add(resultMap);
            }
        }
        return resultData;
    }

    /**
     * This and each override below add no logic of their own. To change their output, change
     * AbsMultiSelectFieldService, because an edit there also reaches every other subclass.
     */
    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean bean) {
        return super.getPhysicalListDisplayDatas(bean);
    }

    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public Map<String, ?> getListComponentData4Detail(ListComponentBean bean) {
        return super.getListComponentData4Detail(bean);
    }

    /**
     * Returns nothing; whatever the superclass does with the bean is the only effect.
     */
    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean listComponentBean) {
        super.getPhysicalListComponentData4Detail(listComponentBean);
    }

    @Override
    public Object getPhysicalListComponentData(ListComponentBean listDisplayDataBean) {
        return super.getPhysicalListComponentData(listDisplayDataBean);
    }

    @Override
    public Object getMindDatas(MindBean bean) {
        return super.getMindDatas(bean);
    }

    @Override
    public Object getPhysicalMindDatas(MindBean bean) {
        return super.getPhysicalMindDatas(bean);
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

    @Override
    public Map<String, List<?>> getVformResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return super.getVformResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Object getVFormMindDatas(MindBean bean) {
        return super.getVFormMindDatas(bean);
    }

    /**
     * Kanban data for physical tables also comes straight from the superclass, so board items do
     * not get the odocreceive type tag.
     */
    @Override
    public Object getPhysicalKanbanData(ListComponentBean bean) {
        return super.getPhysicalKanbanData(bean);
    }

    /**
     * Calendar display text is likewise left to the superclass, for both form and physical tables.
     */
    @Override
    public List<String> getCalendarData(CalendarBean bean) {
        return super.getCalendarData(bean);
    }

    @Override
    public List<String> getPhysicalCalendarData(CalendarBean bean) {
        return super.getPhysicalCalendarData(bean);
    }
}

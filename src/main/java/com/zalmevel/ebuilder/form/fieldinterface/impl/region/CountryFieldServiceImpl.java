/*
 * Spring bean for the country field, whose values have a single level. getListData is overridden
 * to treat each comma-separated id as its own item, and the inherited getPhysicalKanbanData calls
 * this override after resolving names. getPhysicalListComponentData4Detail is replaced rather than
 * delegated: it pairs comma-separated ids with comma-separated names and stores the items in the
 * row's detail map. The remaining calls pass straight to the base class.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.region;

import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 国家组件统一在此接口实现
 */
@Component("fieldServiceImpl4Country")
public class CountryFieldServiceImpl extends AbsAdministrativeAreaField {


    /**
     * The country key from ComponentKeyAndDesc selects this bean among the region field services.
     */
    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.Country.getComponentKey();
    }

    /**
     * Display, export and resource-usage output use the superclass logic unchanged.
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
     * Builds detail items without any name lookup, because the names arrive in bean.getNameStr()
     * alongside the ids.
     */
    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean bean) {
        Map<String, Object> detailDataMap = bean.getOneData();
        Map<String, Object> data = bean.getData();
        Long fieldId = bean.getFieldId();
        String fieldColumnName = bean.getFieldColumn();
        String nameStr = bean.getNameStr();
        Object o = data.get(fieldColumnName);
        //接收过来的值是字符串，id和name都有
        if (o instanceof String) {
            List<SimpleItem> list = new ArrayList<>();
            String idStr = (String) o;
            String[] ids = idStr.split(",");
            String[] names = nameStr.split(",");
            // Ids and names are paired by position, so the map is written only when the counts
            // agree. For example, "7,8" with "A,B" stores [(7, A), (8, B)], while "7,8" with "A"
            // stores nothing.
            if (ids.length == names.length) {
                for (int i = 0; i < ids.length; i++) {
                    SimpleItem item = new SimpleItem();
                    item.setId(ids[i]);
                    item.setName(names[i]);
                    list.add(item);
                }
                // The items are stored in the map from getOneData under the field id as a string,
                // while the source value came from getData.
                detailDataMap.put(Util.null2String(fieldId), list);
            }
        }

    }

    /**
     * The non-physical detail path still uses the superclass.
     */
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

    /**
     * Calendar and mind-map data are inherited without change.
     */
    @Override
    public List<String> getCalendarData(CalendarBean bean) {
        return super.getCalendarData(bean);
    }

    @Override
    public List<String> getPhysicalCalendarData(CalendarBean bean) {
        return super.getPhysicalCalendarData(bean);
    }

    @Override
    protected String replaceResult(String result, String multiSelect) {
        return super.replaceResult(result, multiSelect);
    }

    //国家只有一级，按逗号拆分id，每个id单独成项
    @Override
    protected List<SimpleItem> getListData(Map<String, String> idtoValueMap, String idStr) {
        // A ';' is not a separator here, so "1;2" stays a single id; "5,6" gives two items whose
        // names come from idtoValueMap, or null where an id has no entry.
        List<String> idStrList = Arrays.stream(idStr.split(",")).collect(Collectors.toList());
        List<SimpleItem> list = new ArrayList<>();
        for (String id : idStrList) {
            String name = idtoValueMap.get(id);
            SimpleItem item = new SimpleItem();
            item.setId(id);
            item.setName(name);
            list.add(item);
        }
        return list;
    }

}

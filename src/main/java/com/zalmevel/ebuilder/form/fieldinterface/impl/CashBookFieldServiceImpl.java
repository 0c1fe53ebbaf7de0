/*
 * Spring bean that supplies the browser descriptor and list cell data for cashbook fields. Every
 * other call goes to the multi-select base class, except the physical and VForm browser
 * descriptors, which go to the interface defaults. The browser descriptor and the list data carry
 * the same component type string, so a picked record and its rendered value are tagged alike. No
 * state is kept between calls.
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

@Component("fieldServiceImpl4CashBook")
public class CashBookFieldServiceImpl extends AbsMultiSelectFieldService implements IFieldSerivce4Browser {

	/**
	 * Shared by the browser descriptor and by the type entry of each list cell, so changing it
	 * changes both.
	 */
	private static final String COMPONENT_TYPE = "cashbook"; // 账本

	@Override
	public String getComponentKey() {
		return ComponentKeyAndDesc.CashBook.getComponentKey();
	}

	@Override
	public WeaBrowserBean getWeaBrowserBean4list(BrowserBean bean) {
		// Opens the inc/book browser with the single or multi choice taken from the bean, and
		// attaches no extra parameter maps.
		WeaBrowserBean weaBrowserBean = new WeaBrowserBean("inc/book", COMPONENT_TYPE, bean.isMultiSelect());
		return weaBrowserBean;
	}

	@Override
	public WeaBrowserBean getPhysicalWeaBrowserBean4list(BrowserBean bean) {
		// Calls the interface default explicitly, so any version of this method inherited from the
		// base class is bypassed; the VForm variant below does the same.
		return IFieldSerivce4Browser.super.getPhysicalWeaBrowserBean4list(bean);
	}

	@Override
	public WeaBrowserBean getVFormWeaBrowserBean4list(BrowserBean bean) {
		return IFieldSerivce4Browser.super.getVFormWeaBrowserBean4list(bean);
	}

	@Override
	public Object getListComponentData(ListComponentBean bean) {
		// Only the first raw row is read. With rows [{id:7,name:"Cash"},{id:8,...}] the result is
		// [{id:7,name:"Cash",type:"cashbook"}]. When Util.isNotEmpty rejects the raw data, the
		// result is an empty list rather than null.
		List<Map<String, Object>> rawData = bean.getRawData();
		List<Map<String, Object>> resultData = new ArrayList<Map<String, Object>>();
		if (Util.isNotEmpty(rawData)) {
			Map<String, Object> map = rawData.get(0);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// A row without id or name leaves a null value under that key instead of failing.
			resultMap.put("id", map.get("id"));
			resultMap.put("name", map.get("name"));
			resultMap.put("type", COMPONENT_TYPE);
			resultData.add(resultMap);
		}
		return resultData;
	}

	@Override
	public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
		// This and every override below forward to the base class unchanged, so the cashbook field
		// uses the shared multi-select behaviour for display, detail, mind, export, resource usage
		// and calendar data.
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

	@Override
	public void getPhysicalListComponentData4Detail(ListComponentBean listComponentBean) {
		super.getPhysicalListComponentData4Detail(listComponentBean);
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

	@Override
	public List<String> getCalendarData(CalendarBean bean) {
		return super.getCalendarData(bean);
	}
}

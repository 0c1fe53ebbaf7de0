/*
 * Default implementation of IFieldService that field-type services extend. List display, export,
 * resource usage, mind, list component, kanban and calendar data are passed through mostly
 * unchanged. Many physical and vform variants delegate to the generic method, so a subclass that
 * overrides the generic method also changes those variants; some vform methods return the raw
 * values directly and are not affected. The injected DAOs and utilities are protected fields for
 * subclasses to use. Two helpers work out a field's browser type and associated data type from its
 * configuration map.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts;

import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.EBFieldExtendService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.fieldinterface.util.BrowserConfigUtils;
import com.zalmevel.ebuilder.form.fieldinterface.util.TransMethosUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbsFieldSerivice implements IFieldService {
    /**
     * These injected collaborators are shared with subclasses. Among the default methods here,
     * only getAssociatedType uses any of them, through ebFieldExtendService.
     */
    @Autowired
    protected PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    protected FieldDao fieldDao;
    @Autowired
    protected ObjDao objDao;
    @Autowired
    protected TransMethosUtils transMethodsUtil;
    @Autowired
    protected BrowserConfigUtils browserConfigUtils;
    @Autowired
    protected DataService dataService;
    @Autowired
    protected EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    protected EmployeeUtil employeeUtil;
    @Autowired
    protected DataDao dataDao;
    @Autowired
    protected RightSqlUtil rightSqlUtil;
    @Autowired
    protected FieldConfigUtils fieldConfigUtils;
    @Autowired
    private EBFieldExtendService ebFieldExtendService;

    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return listDisplayDataBean.getFieldValues();
    }

    @Override
    public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return getListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        // This returns the values directly rather than through getListDisplayDatas, so a subclass
        // override of that method does not change vform display.
        return listDisplayDataBean.getFieldValues();
    }


    @Override
    public List<String> getExpDatas(ListDisplayDataBean listDisplayDataBean) {
        // Export defaults to display, so overriding getListDisplayDatas also changes what is
        // exported unless getExpDatas is overridden too.
        return getListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getPhysicalExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return getPhysicalListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public List<String> getVformExpDatas(ListDisplayDataBean listDisplayDataBean) {
        return listDisplayDataBean.getFieldValues();
    }

    @Override
    public List<String> getPhysicalBrowserDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        return getPhysicalListDisplayDatas(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        // Returns a one-entry map from the column's dataIndex to the list of field values.
        resultMap.put(listDisplayDataBean.getColumn().getDataIndex(), listDisplayDataBean.getFieldValues());
        return resultMap;
    }

    @Override
    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return getResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Map<String, List<?>> getVformResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        return getResourceUsageData(listDisplayDataBean);
    }

    @Override
    public Object getMindDatas(MindBean bean) {
        String tempFieldId = bean.getTempFieldId();
        Map<String, Object> data = bean.getData();
        // Reads the value stored in the bean's data under the temporary field id.
        return data.get(tempFieldId);
    }

    @Override
    public Object getPhysicalMindDatas(MindBean bean) {
        return getMindDatas(bean);
    }

    @Override
    public Object getVFormMindDatas(MindBean bean) {
        return getMindDatas(bean);
    }

    @Override
    public Object getListComponentData(ListComponentBean bean) {
        return bean.getEntryValues();
    }

    @Override
    public Map<String, ?> getListComponentData4Detail(ListComponentBean bean) {
        Map<String,String> resultMap = new HashMap<>();
        List<FormFieldValue> devalues = bean.getDevalues();
        Map<String, Object> data = bean.getData();
        // The "fieldId" entry in data is cast to String, so any other type there fails with a
        // ClassCastException.
        Long fieldId = Util.getLongValue((String) data.get("fieldId"));
        for (FormFieldValue formFieldValue : devalues) {
            Long dataIndex = formFieldValue.getDataIndex();
            // The key joins the field id and the row index. For example, fieldId 12 and dataIndex
            // 3 give "12_3"; if two rows share a dataIndex, the later value overwrites the earlier
            // one.
            String key = fieldId + "_" + dataIndex ;
            resultMap.put(key,formFieldValue.getFieldValue());
        }
        return resultMap;
    }

    @Override
    public Object getPhysicalListComponentData(ListComponentBean bean) {
        Map<String, Object> oneData = bean.getOneData();
        String fieldColumn = bean.getFieldColumn();
        // The value is read and then removed from the caller's row map, so a column can be taken
        // from the map only once.
        Object tmp = oneData.get(fieldColumn);
        oneData.remove(fieldColumn);
        // A null fieldColumn returns null no matter what was stored.
        return fieldColumn == null ? null : tmp;
    }

    @Override
    public Object getPhysicalKanbanData(ListComponentBean bean) {
        Map<String, Object> oneData = bean.getOneData();
        String fieldColumn = bean.getFieldColumn();
        // Same read-then-remove steps as getPhysicalListComponentData.
        Object tmp = oneData.get(fieldColumn);
        oneData.remove(fieldColumn);
        return fieldColumn == null ? null : tmp;
    }

    @Override
    public void getPhysicalListComponentData4Detail(ListComponentBean bean) {
        Map<String, Object> detailDataMap = bean.getOneData();
        Map<String, Object> data = bean.getData();
        Long fieldId = bean.getFieldId();
        String fieldColumnName = bean.getFieldColumn();
        // Copies the value from data under the column name into the detail map, keyed by the field
        // id as a string.
        detailDataMap.put(Util.null2String(fieldId),data.get(fieldColumnName));
    }

    @Override
    public List<String> getCalendarData(CalendarBean bean) {
        List<String> fieldValues = bean.getFieldValues();
        // A null list becomes a new empty list, so callers always get a list back.
        return fieldValues == null ? new ArrayList<>() : fieldValues;
    }

    @Override
    public List<String> getPhysicalCalendarData(CalendarBean bean) {
        return getCalendarData(bean);
    }

    /**
     * 从字段配置中获取浏览按钮的浏览类型。(无需判断是否为浏览按钮)
     */
    public static String getRelateBrowserType(Map<String,Object> fieldConfig) {
        // The default is an empty string. It is returned for an empty config or for any
        // componentKey other than the relate-browser key.
        String relateBrowserType = "";
        // 判断字段是否为浏览按钮
        if (Util.isNotEmpty(fieldConfig) &&
                (ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(fieldConfig.get("componentKey")))) {
            relateBrowserType = Util.null2String(fieldConfig.get("type"));
        }
        return relateBrowserType;
    }
    /**
     * 根据字段类型（componentKey）和浏览按钮的浏览框类型（type）来获取字段关联的数据类型
     *
     * @param fieldConfig 字段配置信息
     */
    public String getAssociatedType(Map<String, Object> fieldConfig) {
        String fieldAssociatedType = "";
        // An empty config returns an empty string without calling ebFieldExtendService.
        if (Util.isEmpty(fieldConfig)) {
            return fieldAssociatedType;
        }
        String componentKey = Util.null2String(fieldConfig.get("componentKey"));
        String relateBrowserType = getRelateBrowserType(fieldConfig);
        // Passes the componentKey and browser type to ebFieldExtendService; the browser type is
        // empty for fields that are not browser fields.
        fieldAssociatedType = ebFieldExtendService.getAssociatedType(componentKey, relateBrowserType);
        return fieldAssociatedType;
    }
}

/*
 * Turns raw list rows into display rows. getDisplayDatas makes two passes. The first pass goes
 * column by column. For each column with a known Field it reads the raw values of every row
 * (getFieldValues) and one JSON parameter string per row (getOtherParams). It then picks a
 * BaseTransMethod conversion by component key, field type or field name. The result is cached per
 * data index, sometimes with a list of "Span" strings. The second pass builds one map per row by
 * copying the raw row and overlaying the cached entry at that row's index, so every cached list
 * must line up with resultDatas.
 */
package com.zalmevel.ebuilder.form.view.occupy.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.common.FieldType;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonIListTransMethod;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListTransMethod;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonVformListTransMethod;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 功能描述: 列表数据方法
 */

@Component
public class EbCommonResourceUsageDataUtil {

    /**
     * Static, so it is shared by every instance. getListTransMethod fills it on its first call
     * with the "shared" and "vform" implementations.
     */
    private static final Map<String, EbCommonIListTransMethod> listTransMethodMap = new HashMap<>();
    public static ThreadLocal<Boolean> isPhysical = new ThreadLocal<>();

    @Autowired
    private ListableBeanFactory beanFactory;

    @Autowired
    private BaseTransMethod baseTransMethod;
    @Autowired
    private EbCommonEbdfKanbanDao ebCommonkanbanDao;

    @Autowired
    private ClassficationHelper classficationHelper;

    /*
     * 获取某列 值集
     * */
    public List<String> getFieldValues(String fieldName, List<Map<String, Object>> resultDatas) {
        // One entry per row, in row order, so index i here matches index i of resultDatas and of
        // the getOtherParams result.
        List<String> fieldValues = new ArrayList<>();
        for (Map<String, Object> resultData : resultDatas) {
            fieldValues.add(StringUtils.toString(resultData.get(fieldName)));
        }
        return fieldValues;
    }


    public List<String> getOtherParams(Field fieldObj, List<Map<String, Object>> resultDatas, boolean noNeedStyle,
                                       String tenantKey, Obj obj) {

        List<String> otherParams = new ArrayList<>();
        // For "Ebuilder" fields this may be replaced by the config's sformId. The new value
        // carries over to later rows, which gives the same result because the field is the same on
        // every row.
        Long objId = fieldObj.getObjId();
        for (Map<String, Object> resultData : resultDatas) {
            // Each row gets its own JSON object holding the shared keys. It is turned into a
            // string at the end of the loop body, so otherParams keeps row order.
            JSONObject json = new JSONObject();
            json.put("tenantKey", tenantKey);
            json.put("form_data_id", resultData.get("form_data_id"));
            json.put("id", resultData.get("id"));
            json.put("componentKey", fieldObj.getComponentKey());
            json.put("formId", obj.getFormId());
            json.put("objId", objId);
            json.put("noNeedStyle", noNeedStyle);
            json.put("fieldId", fieldObj.getId());
            json.put("config", fieldObj.getConfig());
            // Uses the row's "id" and falls back to an empty string only when that key is absent.
            json.put("form_table_id", resultData.getOrDefault("id", ""));
            // Branches are tried in order and the first match wins. Only some branches add
            // multiSelect: Text, TextArea and the data_status and create_time names add nothing.
            // For example, a Select field named "data_status" that is not an Employee field stops
            // at the data_status branch and gets no multiSelect.
            if ("Ebuilder".equals(fieldObj.getComponentKey())) {
                // 构建明细行关联链接
                JSONObject fieldConfig = JSON.parseObject(fieldObj.getConfig());
                json.put("multiSelect", fieldObj.getMultiSelect());

                if (fieldConfig != null && fieldConfig.containsKey("sformId")) {
                    objId = fieldConfig.getLong("sformId");
                }
                // The $objid$ and $browserdataid$ placeholders are kept as they are and stored
                // Base64-encoded under hrefLink.
                String hrefLink = "/sp/ebdfpage/card/0/$objid$/$browserdataid$";

                json.put("hrefType", "1");
                json.put("openType", "0");
                // Overwrites the objId written above with the sformId-based value, when config
                // provides one.
                json.put("objId", objId);
                json.put("hrefLink", Base64Util.encode(hrefLink));
                // Without styling, only the name is requested, not the value.
                if (noNeedStyle) {
                    json.put("onlyName", true);
                    json.put("onlyValue", false);
                }
            } else if ("Text".equals(fieldObj.getComponentKey()) || "TextArea".equals(fieldObj.getComponentKey())) {

            } else if (FieldType.Employee.toString().equals(fieldObj.getType())) {
                // 人员字段增加MultiSelect
                json.put("multiSelect", fieldObj.getMultiSelect());
            } else if ("data_status".equals(fieldObj.getName())) {

            } else if ("RadioBox".equals(fieldObj.getComponentKey()) || "CheckBox".equals(fieldObj.getComponentKey()) || "Select".equals(fieldObj.getComponentKey())
                    || ComponentKeyAndDesc.ImageCheckBox.getComponentKey().equals(fieldObj.getComponentKey())  || ComponentKeyAndDesc.ImageRadioBox.getComponentKey().equals(fieldObj.getComponentKey())) {
                // 单选框
                json.put("multiSelect", fieldObj.getMultiSelect());
            } else if ("create_time".equals(fieldObj.getName())) {

            } else if (ComponentKeyUtil.isDoMultiSelect(fieldObj.getComponentKey())) {
                // 枚举变multiselect功能下,这里判断下组件是不是单多选要处理的组件
                json.put("multiSelect", fieldObj.getMultiSelect());
            }
            otherParams.add(json.toString());
        }
        return otherParams;
    }

    public List<Map<String, Object>> getDisplayDatas(List<ListColumn> columns, List<Map<String, Object>> resultDatas,
                                                     Map<String, Field> nameField, String tipsInfo, String tenantKey,
                                                     String isMobile, boolean noNeedStyle, boolean isList, SimpleEmployee user, Obj obj) {

        // 密级使用的集合
        Map<String, Object> classfications = this.generateClassfications(user);

        List<Map<String, Object>> displayDatas = new ArrayList<>();
        // The classification map is built before this early return. A null or empty row list
        // yields an empty result.
        if (CollectionUtils.isEmpty(resultDatas)) {
            return displayDatas;
        }

        // The mobile flag is stored on the injected BaseTransMethod before any conversion runs.
        // Throughout this method, "1" is the value tested for mobile.
        baseTransMethod.setIsMobile(isMobile);

        // isVform is always false here, so the "shared" implementation is looked up.
        boolean isVform = false;
        EbCommonIListTransMethod listTransMethod = this.getListTransMethod(isVform ? "vform" : "shared");
        // 缓存各列的显示值
        Map<String, List<?>> columnDisplayValues = new HashMap<>();
        // Per column, one span string per row. The second pass writes it under "<dataIndex>Span".
        Map<String, List<String>> associatedColumnSpan = new HashMap<>();
        for (ListColumn column : columns) {
            List<String> displayValues = new ArrayList<>();
            String fieldName = column.getDataIndex();
            Field field = nameField.get(fieldName);
            // Columns with no Field are skipped here. The second pass copies their raw values
            // through unchanged.
            if (field == null) {
                continue;
            }
            String componentKey = field.getComponentKey();
            List<String> fieldValues = getFieldValues(fieldName, resultDatas);
            List<String> otherParams = getOtherParams(field, resultDatas, noNeedStyle, tenantKey, obj);

            List<List<Map<String, Object>>> multiSelectDisplayValues = new ArrayList<>();

            ListDisplayDataBean listDisplayDataBean = new ListDisplayDataBean();
            listDisplayDataBean.setOtherParams(otherParams);
            listDisplayDataBean.setFieldValues(fieldValues);
            listDisplayDataBean.setColumn(column);
            listDisplayDataBean.setList(isList);
            listDisplayDataBean.setUser(user);
            listDisplayDataBean.setFormId(Util.getLongValue(obj.getFormId()));

            // Component-key and field-name tests are mixed, and the first match wins. For example,
            // a column named "name" whose component key is "Text" goes to getText, not
            // getNameText.
            if("Text".equals(componentKey)||"TextArea".equals(componentKey)){
                if ("Text".equals(componentKey)) {
                    displayValues = baseTransMethod.getText(fieldValues, otherParams);
                } else {
                    displayValues = baseTransMethod.getTextArea(fieldValues, otherParams);
                }
            }else if ("NumberComponent".equals(componentKey) || "Money".equals(componentKey)) {
                displayValues = baseTransMethod.getNumberText(fieldValues, otherParams);
            } else if ("PositionComponent".equals(componentKey) && !"1".equals(isMobile)) {
                List<List<Map<String, Object>>> displayValueMaps = baseTransMethod.getLocationField(fieldValues,
                        otherParams);
                columnDisplayValues.put(column.getDataIndex(), displayValueMaps);
                continue;
            } else if (FieldType.Employee.toString().equals(field.getType())) {
                column.setIsCustomTitle(true);
                column.setCustomStopPropagation(true);
                // Detail views get structured maps per row. List views get plain strings.
                if (!isList) {
                    List<List<Map<String, Object>>> displayValueMaps = baseTransMethod.getUserLastNameMap(fieldValues,
                            otherParams, isMobile);
                    columnDisplayValues.put(column.getDataIndex(), displayValueMaps);
                    continue;
                } else {
                    displayValues = baseTransMethod.getUserLastName(fieldValues, otherParams, isMobile);
                }
            } else if (FieldType.Department.toString().equals(field.getType()) || "Subcompany".equals(componentKey)) {
                column.setIsCustomTitle(true);
                column.setCustomStopPropagation(true);
                List<List<Map<String, Object>>> displayValueMaps = baseTransMethod.getDepartmentName(fieldValues,
                        otherParams, isMobile, componentKey);
                columnDisplayValues.put(column.getDataIndex(), displayValueMaps);
                continue;
            } else if ("data_status".equals(fieldName)) {
                displayValues = baseTransMethod.getDataStatusText(fieldValues, otherParams);
            } else if ("name".equals(fieldName)) {
                displayValues = baseTransMethod.getNameText(fieldValues, otherParams);
            } else if ("flow_status".equals(fieldName)) {
                displayValues = baseTransMethod.getFlowStatusText(fieldValues, otherParams);
            } else if ("RadioBox".equals(componentKey) || "CheckBox".equals(componentKey) || "Select".equals(componentKey)) {
                // 单选框、复选框、选择框
                if (!isList && !Util.isNotEmpty(field.getParentId())) {
                    List<List<?>> displayValueMaps = baseTransMethod.getSelectValueMap(fieldValues, otherParams,
                            noNeedStyle, user);
                    columnDisplayValues.put(column.getDataIndex(), displayValueMaps);
                    continue;
                } else {
                    displayValues = baseTransMethod.getSelectValue(fieldValues, otherParams, noNeedStyle);
                }
            } else if ("create_time".equals(fieldName)) {
                displayValues = baseTransMethod.formatCreateTime(fieldValues, otherParams);
            } else if ("update_time".equals(fieldName)) {
                // update_time is formatted with the same method as create_time.
                displayValues = baseTransMethod.formatCreateTime(fieldValues, otherParams);
            } else if (ComponentKeyUtil.isDoMultiSelect(componentKey) || ComponentKeyAndDesc.isPicField(componentKey)) {
                column.setCustomStopPropagation(true);
                if ("Ebuilder".equals(componentKey)) {
                    if ("1".equals(isMobile)) {
                        displayValues = baseTransMethod.getBrowserLinkField(fieldValues, otherParams);
                        column.setCustomStopPropagation(true);
                    } else {
                        // displayValues stays empty on this path, so only the structured link data
                        // is cached for the column.
                        List<List<Map<String, Object>>> datas = baseTransMethod.getBrowserLinkFieldMap(fieldValues,
                                otherParams);
                        columnDisplayValues.put(column.getDataIndex(), datas);
                    }
                } else if (ComponentKeyAndDesc.isPicField(componentKey) || ComponentKeyAndDesc.isFileField(componentKey)) {
                    // In detail view, each row's stored file or picture options are fetched
                    // through getImageDatas. In list view, strings and spans are cached together
                    // under dataIndex and "<dataIndex>Span". The continue then skips the
                    // associated-span handling below.
                    if (!isList) {
                        List<List<Map<String, Object>>> images = getImageDatas(otherParams);
                        columnDisplayValues.put(column.getDataIndex(), images);
                    } else {
                        displayValues = baseTransMethod.doMultiSelect(fieldValues, otherParams, componentKey, user);
                        // The authorization flag passed is true only when
                        // getAssociatedAuthorization() equals 1; null or any other value gives
                        // false.
                        List<String> columnSpans = listTransMethod.getAssociatedColumnSpans(componentKey, fieldValues,
                                otherParams, resultDatas, field, null, obj.getAssociatedAuthorization() == null ? false : obj.getAssociatedAuthorization() != 1 ? false : true, obj.getAppId());
                        columnDisplayValues.put(column.getDataIndex(), displayValues);
                        columnDisplayValues.put(column.getDataIndex() + "Span", columnSpans);
                        continue;
                    }

                } else if ("EinvoiceComponent".equals(componentKey)) {
                    displayValues = baseTransMethod.getEinvoiceDatas(fieldValues, otherParams);
                } else {
                    displayValues = baseTransMethod.doMultiSelect(fieldValues, otherParams, componentKey, user);
                    // Outside list view, each row gets a one-element list holding {id: raw value,
                    // name: converted text}. This relies on displayValues having at least as many
                    // entries as fieldValues.
                    if (Util.isNotEmpty(fieldValues) && !isList) {
                        for (int i = 0; i < fieldValues.size(); i++) {
                            Map<String, Object> mutiSelectMap = new HashMap<>();
                            mutiSelectMap.put("id", fieldValues.get(i));
                            mutiSelectMap.put("name", displayValues.get(i));
                            multiSelectDisplayValues.add(Collections.singletonList(mutiSelectMap));
                        }
                    }
                }
            } else if ("DateComponent".equals(componentKey)) {
                displayValues = baseTransMethod.formatDateField(fieldValues, otherParams);
            } else {
                displayValues = baseTransMethod.otherData(fieldValues, otherParams);
            }
            // Any value containing an anchor title or an inline javascript onclick makes the
            // column stop click propagation.
            for (String o : displayValues) {
                if (Util.isNotEmpty(o) && (o.contains("<a title=") || o.contains("onclick='javascript"))) {
                    column.setCustomStopPropagation(true);
                }
            }

            if (displayValues.size() > 0) {
                columnDisplayValues.put(column.getDataIndex(), displayValues);
            }
            // This runs after the plain-string put, so for the same column the per-row id/name
            // lists replace the strings.
            if (multiSelectDisplayValues.size() > 0) {
                columnDisplayValues.put(column.getDataIndex(), multiSelectDisplayValues);
            }

            // Associated components get per-row span strings. For EinvoiceComponent, the display
            // values are replaced by those spans. When that list was cached above, the cache
            // changes with it, because it is the same list object.
            if (EbCommonListCommonUtil.isAssociated(componentKey)) {

                String relateBrowserType = EbCommonListCommonUtil.getRelateBrowserType(field);
                String associatedType = EbCommonListCommonUtil.getAssociatedType(field.getComponentKey(), relateBrowserType);
                String relateBrowserModule = EbCommonListCommonUtil.getRelateBrowserModule(field);
                // 获取关联组件的数据
                List<String> columnSpans = new ArrayList<>();


                columnSpans = listTransMethod.getAssociatedColumnSpans(associatedType, fieldValues, otherParams, resultDatas,
                        field, relateBrowserModule, obj.getAssociatedAuthorization() == null ? false : obj.getAssociatedAuthorization() != 1 ? false : true, obj.getAppId());
                if ("EinvoiceComponent".equals(componentKey)) {
                    displayValues.clear();
                    displayValues.addAll(columnSpans);
                }

                associatedColumnSpan.put(column.getDataIndex(), columnSpans);

            } else if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
                List<String> columnSpans = new ArrayList<>();
                columnSpans = listTransMethod.getAssociatedColumnSpans(componentKey, fieldValues, otherParams, resultDatas,
                        field, null, obj.getAssociatedAuthorization() == null ? false : obj.getAssociatedAuthorization() != 1 ? false : true, obj.getAppId());
                associatedColumnSpan.put(column.getDataIndex(), columnSpans);
            } else if ("TextArea".equalsIgnoreCase(componentKey)) {
                // TextArea spans are built from a fresh copy of the raw values by
                // listTransMethod.getTextArea, called with the flag true.
                List<String> columnSpans = new ArrayList<>();
                List<String> tempFieldValues = new ArrayList<String>();
                for (Map<String, Object> resultData : resultDatas) {
                    tempFieldValues.add(StringUtils.toString(resultData.get(fieldName)));
                }

                columnSpans = listTransMethod.getTextArea(tempFieldValues, otherParams, true, null);
                associatedColumnSpan.put(column.getDataIndex(), columnSpans);
            }
        }

        // Second pass: one output map per row, built from the column caches by the row index i.
        for (int i = 0; i < resultDatas.size(); i++) {
            Map<String, Object> displayData = new HashMap<>();
            displayData.putAll(resultDatas.get(i));
            // The row copy is made case-insensitive before the column values are written into it.
            displayData = EbuilderDBUtil.getCaseInsensitiveMap(displayData);
            //mainData 主表id
            long mainData = Util.getLongValue(Util.null2String(displayData.get("id")));
            for (ListColumn column : columns) {
                String fieldName = column.getDataIndex();
                Field field = nameField.get(fieldName);
                if (field == null) {
                    // Columns without a Field keep the raw row value.
                    displayData.put(fieldName, resultDatas.get(i).get(fieldName));
                    continue;
                }
                String componentKey = field.getComponentKey();

                // An empty list stands in for a missing cache entry, so the size checks below work
                // without a null check.
                List<?> displayValueMaps = Optional.ofNullable(columnDisplayValues.get(fieldName)).orElse(new ArrayList<>());
                if (associatedColumnSpan.get(fieldName) != null && associatedColumnSpan.get(fieldName).size() > 0) {
                    displayData.put(fieldName + "Span", associatedColumnSpan.get(fieldName).get(i));
                }
                // Multi-select columns use the cached per-row entry only when the cache covers
                // every row. Otherwise they fall through to the generic handling below.
                if (ComponentKeyAndDesc.isMultiSelect(componentKey) && displayValueMaps.size() >= resultDatas.size()) {
                    displayData.put(fieldName, displayValueMaps.get(i));
                    continue;
                }
                // File and picture columns use the cached per-row entry when one exists. Otherwise
                // they fall through to the generic handling below.
                if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
                    // 附件、图片
                    if (columnDisplayValues.get(fieldName) != null) {
                        Object list = columnDisplayValues.get(fieldName).get(i);
                        displayData.put(fieldName, list);
                        continue;
                    }
                } else if ("PositionComponent".equals(componentKey) && !"1".equals(isMobile)) {
                    displayData.put(fieldName, displayValueMaps.get(i));
                    continue;
                }
                if (ComponentKeyAndDesc.isMultiSelect(field.getComponentKey())
                        && displayValueMaps.size() >= resultDatas.size()) {
                    displayData.put(fieldName, displayValueMaps.get(i));
                } else {
                    // The cached value at this row index is used when the column was cached.
                    // Otherwise the raw row value is kept.
                    if (columnDisplayValues.get(fieldName) != null) {
                        displayData.put(fieldName, columnDisplayValues.get(fieldName).get(i));
                    } else {
                        displayData.put(fieldName, resultDatas.get(i).get(fieldName));
                    }
                }

                // Set only where the first pass cached spans under "<dataIndex>Span", that is,
                // file and picture columns in list view.
                if (columnDisplayValues.get(fieldName + "Span") != null) {
                    displayData.put(fieldName + "Span", columnDisplayValues.get(fieldName + "Span").get(i));
                }

            }


            // Combines the user-level classification map, built once at the start, with this row's
            // data.
            displayData.put("classification", classficationHelper.getSecLevelFullNameAndExpire(classfications, displayData, tenantKey));

            displayDatas.add(displayData);
        }
        return displayDatas;
    }

    /**
     * 生成generateClassfications
     *
     * @param user
     * @return
     */
    private Map<String, Object> generateClassfications(SimpleEmployee user) {
        return classficationHelper.buildClassificationShowName(user);
    }

    /**
     * Runs one DAO query per row, using the fieldId and form_data_id taken from that row's
     * parameter JSON. The results stay in row order.
     */
    private List<List<Map<String, Object>>> getImageDatas(List<String> otherParams) {
        List<List<Map<String, Object>>> results = new ArrayList<>();
        String fieldId;
        String formDataId;
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            fieldId = StringUtils.toString(currentParamsObj.get("fieldId"));
            formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            List<Map<String, Object>> option_values = ebCommonkanbanDao.getOptionValuesMap(formDataId, fieldId);
            results.add(option_values);
        }
        return results;
    }

    /*
     * --兼容外部表单获取 不同的列表实现 -- vform为外部表单
     * */
    private EbCommonIListTransMethod getListTransMethod(String tableType) {
        // Filled once, on the first call. Each bean is fetched by its implementation's simple
        // class name used as the bean name; if no bean has that name, the entry holds null. A
        // table type with no entry falls back to "shared".
        if (Util.isEmpty(listTransMethodMap)) {
            // 兼容不同表单类型
            Map<String, EbCommonIListTransMethod> beans = beanFactory.getBeansOfType(EbCommonIListTransMethod.class);
            listTransMethodMap.put("shared", beans.get(EbCommonListTransMethod.class.getSimpleName()));
            // 外部表单
            listTransMethodMap.put("vform", beans.get(EbCommonVformListTransMethod.class.getSimpleName()));
        }
        if (listTransMethodMap.containsKey(tableType)) {
            return listTransMethodMap.get(tableType);
        } else {
            return listTransMethodMap.get("shared");
        }
    }

}

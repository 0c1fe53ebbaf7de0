/*
 * Builds resource-usage display data for the signature field, whose values live in detail records
 * rather than in a physical table column. getResourceUsageData collects distinct form data ids
 * from the request parameters and maps each main-table or detail-table row to its detail id. It
 * then loads the files stored under those detail ids. A second walk over the parameters gives one
 * span array or id/name list per parameter entry, and the two maps built along the way link each
 * entry to its files through the detail id.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 签名控件服务
 *
 */
@Component("fieldServiceImpl4SignatureComponent")
public class SignatureComponentFieldServiceImpl extends AbsFileField {
    private static final String FILE_PREFIX = "png";
    private static final String COMPONENT = "SignatureComponent";

    @Override
    public String getComponentKey() {
        return ComponentKeyAndDesc.SignatureComponent.getComponentKey();
    }


    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        ListColumn column = listDisplayDataBean.getColumn();
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        boolean isList = listDisplayDataBean.isList();
        List<Object> results = new ArrayList<>();
        // With no field values the column gets an empty list, and otherParams is not read at all.
        if (fieldValues.size() == 0) {
            resultMap.put(column.getDataIndex(), new ArrayList<>());
            return resultMap;
        }
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String isMultiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            // Ids are collected as a comma string; the search for ",id," skips repeats already
            // added.
            if (("," + ids).indexOf("," + formDataId + ",") == -1 && !StringUtils.isEmpty(formDataId)) {
                ids.append(formDataId).append(",");
            }
        }
        // Strips the trailing comma, so "8,9," becomes "8,9".
        if (ids.toString().endsWith(",")) {
            ids = new StringBuilder(ids.substring(0, ids.length() - 1));
        }
        // If no parameter carried a form_data_id, the output holds one empty list for each entry
        // of fieldValues.
        if (StringUtils.isEmpty(ids.toString())) {
            for (int i = 0; i < fieldValues.size(); i++) {
                results.add(new ArrayList<>());
            }
            resultMap.put(column.getDataIndex(), results);
            return resultMap;
        }
        List<String> ids_temp = Arrays.asList(ids.toString().split(","));
        // Each returned row links a form_data id, plus sub_form_id, row_id and data_index for
        // detail tables, to a detail id.
        List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));

        Map<String, String> dataIdToDataDetailId = new HashMap<>();
        for (Map<String, Object> map : dataIdToDataDetailIdResult) {
            String subFormId = StringUtils.toString(map.get("sub_form_id"));
            String formData = StringUtils.toString(map.get("form_data"));
            //主表数据直接匹配id
            if (Util.isEmpty(subFormId)) {
                dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
            } else {
                //明细表数据，匹配formDataId@dataIndex
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));

                // The detail-table key joins the form data id with row_id, or with data_index when
                // row_id is empty; form data 8 with row_id 3 gives "8@3".
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
            }
        }

        // Rows carry a file id, a name and the owning detailId; rows that share a detailId are
        // grouped into one list, so a detail with two files yields a two-entry list.
        List<Map<String, Object>> resultList = objDao.dataDetailIdToValueContent(ids_temp, Util.getLongValue(fieldId));

        Map<String, Object> idToVlaue = new HashMap<>();
        for (Map<String, Object> map : resultList) {
            String detailId = StringUtils.toString(map.get("detailId"));
            String id = StringUtils.toString(map.get("id"));
            String name = StringUtils.toString(map.get("name"));
            Map<String, String> single = new HashMap<>();
            single.put("id", id);
            single.put("name", name);
            List<Map<String, String>> list = new ArrayList<>();
            if (idToVlaue.containsKey(detailId)) {
                list = (List<Map<String, String>>) idToVlaue.get(detailId);
            }
            list.add(single);
            idToVlaue.put(detailId, list);
        }


        // This second pass gives one result per parameter entry, so results follows otherParams
        // rather than fieldValues.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String fieldValue;
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
            } else {
                // Detail-table entries rebuild the formDataId@dataIndex key, here from the
                // parameter's dataIndex.
                fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex")));

            }

            // Entries with no detail id or no stored files get an empty list.
            List<Map<String, String>> valueList = idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List<Map<String, String>>) idToVlaue.get(fieldValue);


            JSONArray array = new JSONArray();
            List<Map<String, String>> list = new ArrayList<>();
            for (Map<String, String> map : valueList) {
                Map<String, String> item = new HashMap<>();
                String id = Util.null2String(map.get("id"));
                String name = Util.null2String(map.get("name"));
                // Spans here get an empty data id and the bean's appId.
                array.add(this.buildSpan("", id, name, fieldId, listDisplayDataBean.getAppId()));
                item.put("name", name);
                item.put("id", id);
                list.add(item);
            }
            if (isList) {
                results.add(array.toJSONString());
            } else {
                results.add(list);
            }
        }

        // The key follows the same rule as the other services: the data index, with "Span"
        // appended for list views.
        resultMap.put(
                isList == true ? listDisplayDataBean.getColumn().getDataIndex() + "Span" : listDisplayDataBean.getColumn().getDataIndex(),
                results
        );
        return resultMap;
    }

}

/*
 * Serves the audio-record field and builds its resource-usage display data. getResourceUsageData
 * follows the same steps as the inherited physical method: it collects row ids from the request
 * parameters, reads each row's file ids from the form table, and resolves names in one batched
 * browser query. It then treats a row's whole stored file value as a single file. The result is
 * one span per row, or one id/name map in non-list views. The video-record service delegates here
 * and so shares this output.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 录音控件服务
 *
 */
@Component("fieldServiceImpl4AudioRecord")
public class AudioRecordFieldServiceImpl extends AbsFileField {
    private static final String FILE_PREFIX = "mp3";
    /**
     * Returned by getComponentKey, which buildSpan stamps on every span this service builds.
     */
    private static final String COMPONENTKEY = "AudioRecord";

    @Override
    public String getComponentKey() {
        return COMPONENTKEY;
    }



    /**
     * Returns a list aligned with resultDatas, stored under the column's data index plus "Span"
     * for list views and under the bare data index otherwise; the first otherParams entry must
     * exist because it supplies fieldId.
     */
    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        Map<String, List<?>> resultMap = new HashMap<>();
        List<Object> results = new ArrayList<>();
        ListColumn column = listDisplayDataBean.getColumn();
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String fieldName = listDisplayDataBean.getFieldName();
        boolean isList = listDisplayDataBean.isList();
        List<Map<String, Object>> resultDatas = listDisplayDataBean.getResultDatas();
        // 存储需要查询的源数据ID
        List<String> ids = new ArrayList<>();
        // Only non-empty "id" values from the parameter objects are kept for the table lookup.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formTableId = StringUtils.toString(currentParamsObj.get("id"));
            if (!ids.contains(formTableId + ",") && !StringUtils.isEmpty(formTableId)) {
                ids.add(formTableId);
            }
        }
        SimpleEmployee user = listDisplayDataBean.getUser();
        Long formId = listDisplayDataBean.getFormId();
        // The Obj's table name is read at the lookup below without a null check, while appId stays
        // null when isNotEmpty rejects the Obj.
        Obj obj  = objDao.getObjByFormId(formId, user.getTenantKey());
        Long appId = null;
        if(Util.isNotEmpty(obj)){
            appId = obj.getAppId();
        }
        Map<String, List<FdBrowserDataDto>> dataParams = new HashMap<>();
        List<Map<String, Object>> optionIdByIds = physicalTableDataDao.getOptionIdByIds(obj.getTableName(), fieldName, ids, user.getTenantKey());

        // One query request per row that has file ids, keyed by row id; optionId "21,22" on row
        // "7" asks for ids 21 and 22.
        for (Map<String, Object> optionIdById : optionIdByIds) {
            String formTableId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(optionIdById.get("id"));
            String optionId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(optionIdById.get("optionId"));
            if (StringUtils.isNotBlank(optionId)){
                List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldId));
                fdBrowserDataDto.setComponentKey(listDisplayDataBean.getComponentKey());
                fdBrowserDataDto.setBrowserDataIds(Arrays.asList(optionId.split(",")));
                fdBrowserDataDto.setFormId(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()));
                fdBrowserDataDto.setRowId(formTableId);
                fdBrowserDataDtoList.add(fdBrowserDataDto);
                dataParams.put(formTableId, fdBrowserDataDtoList);
            }
        }
        Map<String, Map<String, List<FormBrowserEntityDto>>> resultList = ebFormBrowserApiService.queryBrowserDataByList(dataParams, user);
        Map<String, String> idToNameMap = new HashMap<>();
        resultList.forEach(
                (k,v) -> {
                    // A row's names are comma-joined in the order the query returns them; each
                    // returned row must carry an entry under fieldId.
                    idToNameMap.put(k, String.join(",", v.get(fieldId).stream().map(e -> e.getContent()).collect(Collectors.toList())));
                });
        for (Map<String, Object> resultData : resultDatas) {
            String fileId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(resultData.get(fieldName));
            String dataId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(resultData.get("id"));

            // Rows with no stored file add an empty string, which keeps the output in step with
            // resultDatas.
            if (fileId.isEmpty()) {
                results.add("");
                continue;
            }
            // Rows that were left out of the query get null here, and that null goes into both the
            // map and the span.
            String name = idToNameMap.get(dataId + "");
            List<Map<String, String>> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            // The whole stored value is used as one file id rather than split on commas, and it is
            // paired with the row's full joined name.
            map.put("id", fileId);
            list.add(map);
            JSONObject span = buildSpan(dataId, fileId, name, fieldId,appId);
            JSONArray array = new JSONArray();
            array.add(span);
            // List views receive the one-element span array as JSON text; other views get the
            // single id/name map wrapped in a list.
            results.add(isList ? array.toJSONString() : list);
        }
        resultMap.put(isList ? column.getDataIndex() + "Span" : column.getDataIndex(), results);
        return resultMap;
    }

}

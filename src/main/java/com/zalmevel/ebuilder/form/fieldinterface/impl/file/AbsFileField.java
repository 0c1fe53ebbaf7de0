/*
 * Turns file-type field values, stored as comma-separated file ids, into display data for list and
 * kanban views. getPhysicalResourceUsageData collects row ids from the request parameters, reads
 * each row's file ids from the form's physical table, and resolves them to file names with one
 * batched browser-data query. It then gives each row either a JSON array of span objects or a
 * comma-joined name string. The component methods build the same span objects for rows that are
 * already loaded. Every span goes through buildSpan, which stamps it with the concrete subclass's
 * component key.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FileFieldParam;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.util.FileFieldUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 附件抽象类
 *
 */
public abstract class AbsFileField extends AbsMultiSelectFieldService {
    /**
     * Injected helper that turns a FileFieldParam into span JSON; buildSpan is its caller here.
     */
    @Autowired
    protected FileFieldUtil fileFieldUtil;

    /**
     * Builds one entry per row of resultDatas, in order, and stores the list under the column's
     * data index, with "Span" appended when isList is true; fieldId comes from the first
     * otherParams entry, so otherParams must hold at least one JSON string.
     */
    @Override
    public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean listDisplayDataBean) {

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
        // Each otherParams entry is a JSON object whose "id" names a source row; blank ids are
        // dropped before the table lookup.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formTableId = StringUtils.toString(currentParamsObj.get("id"));
            if (!ids.contains(formTableId + ",") && !StringUtils.isEmpty(formTableId)) {
                ids.add(formTableId);
            }
        }

        SimpleEmployee user = listDisplayDataBean.getUser();
        Long formId = listDisplayDataBean.getFormId();
        // obj supplies the physical table name and the app id; its table name is read below
        // without a null check, so the form must resolve to an Obj.
        Obj obj  = objDao.getObjByFormId(formId, user.getTenantKey());
        Map<String, List<FdBrowserDataDto>> dataParams = new HashMap<>();
        // Each returned row carries "id" and "optionId", where optionId holds that row's file ids
        // as a comma string.
        List<Map<String, Object>> optionIdByIds = physicalTableDataDao.getOptionIdByIds(obj.getTableName(), fieldName, ids, user.getTenantKey());

        // Builds one query request per row that has files, keyed by row id; for example optionId
        // "11,12" on row "5" gives dataParams {"5": [request for ids 11 and 12]}, while rows with
        // a blank optionId get no request and so no name entry later.
        for (Map<String, Object> optionIdById : optionIdByIds) {
            String formTableId = Util.null2String(optionIdById.get("id"));
            String optionId = Util.null2String(optionIdById.get("optionId"));
            if (StringUtils.isNotBlank(optionId)){
                List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
                fdBrowserDataDto.setComponentKey(listDisplayDataBean.getComponentKey());
                fdBrowserDataDto.setBrowserDataIds(Arrays.asList(optionId.split(",")));
                fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
                fdBrowserDataDto.setRowId(formTableId);
                fdBrowserDataDtoList.add(fdBrowserDataDto);
                dataParams.put(formTableId, fdBrowserDataDtoList);
            }
        }
        Map<String, Map<String, List<FormBrowserEntityDto>>> resultList = ebFormBrowserApiService.queryBrowserDataByList(dataParams, user);
        Map<String, String> idToNameMap = new HashMap<>();
        resultList.forEach(
                (k,v) -> {
                    // Each returned row maps field ids to resolved entities; this field's contents
                    // are joined with commas in the order returned, so names a.png and b.pdf give
                    // "a.png,b.pdf"; every returned row must carry an entry under fieldId.
                    idToNameMap.put(k, String.join(",", v.get(fieldId).stream().map(e -> e.getContent()).collect(Collectors.toList())));
                });

        for (Map<String, Object> resultData : resultDatas) {
            String optionIdStr = Util.null2String(resultData.get(fieldName));
            String id = Util.null2String(resultData.get("id"));

            // Rows with no file value add an empty string, which keeps results aligned with
            // resultDatas.
            if (Util.isEmpty(optionIdStr)) {
                results.add("");
                continue;
            }
            // A row that has file ids but no resolved names gives an empty string here, so every
            // slot below falls back to the helper's default.
            String optionValueStr = Util.null2String(idToNameMap.get(id));

            JSONArray array = new JSONArray();
            String[] options = optionIdStr.split(",");
            String[] optionValues = optionValueStr.split(",");
            StringBuilder sb = new StringBuilder();
            // Ids and names are paired by position: id i takes name i, and getOrDefault supplies
            // the fallback once the names run out, so ids "11,12" with names "a.png" give a.png
            // for 11 and the default for 12.
            for (int i = 0; i < options.length; i++) {
                String name = AbsHrmComboSelectFieldService.getOrDefault(optionValues, i);
                sb.append(name).append(",");
                Long appId = null;
                if(Util.isNotEmpty(obj)){
                    appId = obj.getAppId();
                }
                JSONObject span = buildSpan(id, options[i],name, fieldId, appId);
                array.add(span);
            }
            // Drops the trailing comma, so "a.png,b.pdf," becomes "a.png,b.pdf".
            if (sb.length() > 0) {
                sb = new StringBuilder(sb.substring(0, sb.length() - 1));
            }

            // List views get the span array as JSON text; other views get the StringBuilder of
            // joined names itself.
            results.add(isList ? array.toJSONString() : sb);
        }
        resultMap.put(isList ? column.getDataIndex() + "Span" : column.getDataIndex(), results);
        return resultMap;
    }

    /**
     * Adds a "src" span to each loaded row map in place and returns the same list; each span takes
     * the bean's data id and the row's own id and name.
     */
    @Override
    public Object getListComponentData(ListComponentBean bean) {
        Long fieldId = bean.getFieldId();
        List<Map<String,Object>> rawData = bean.getRawData();
        for(int i = 0;i < rawData.size(); i++){
            Map<String,Object> map = rawData.get(i);
            String id = Util.null2String(map.get("id"));
            String name = Util.null2String(map.get("name"));
            JSONObject span = buildSpan(Util.null2String(bean.getDataId()),id,name, fieldId + "", bean.getAppId());
            map.put("src", span.toJSONString());
        }
        return rawData;
    }

    /**
     * Maps the bean's resolved entities by id, splits the record's column value into file ids, and
     * returns one map per id holding id, name and span; it returns null when the column is empty,
     * and an id with no matching entity gets a null name.
     */
    @Override
    public Object getPhysicalListComponentData(ListComponentBean bean) {
        List<FormBrowserEntityDto> browserEntitys = bean.getBrowserEntitys();
        String fieldColumn = bean.getFieldColumn();
        Long fieldId = bean.getFieldId();
        Map<String, Object> oneData = bean.getOneData();
        Map<String, String> idToNameMap = new HashMap<>();
        for (FormBrowserEntityDto browserEntityDto : browserEntitys) {
            idToNameMap.put(Util.null2String(browserEntityDto.getId()), Util.null2String(browserEntityDto.getContent()));
        }
        String fieldIdsStr = Util.null2String(oneData.get(fieldColumn));
        if (fieldIdsStr.length() == 0) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        String[] ids = fieldIdsStr.split(",");
        for (String id : ids) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("name", idToNameMap.get(id));
            JSONObject span = buildSpan(Util.null2String(bean.getDataId()), id, idToNameMap.get(id), fieldId + "", bean.getAppId());
            map.put("src", span.toJSONString());
            result.add(map);
        }
        return result;
    }

    @Override
    public Object getPhysicalKanbanData(ListComponentBean bean) {
        // Kanban cards reuse the per-file list built for the list component.
        return getPhysicalListComponentData(bean);
    }

    /**
     * 构建附件的spanJSON
     *
     * @param dataId  数据ID
     * @param option  附件ID
     * @param name 文件名称
     * @param fieldId 字段ID
     * @param appId   appId
     * @return JSONObject
     */
    protected JSONObject buildSpan(String dataId, String option,String name, String fieldId, Long appId) {
        // The component key comes from the concrete subclass; the one unnamed parameter slot is
        // passed as null.
        return fileFieldUtil.buildFileFieldSpanJSON(new FileFieldParam(this.getComponentKey(), dataId, option, name, fieldId, null, appId));
    }

}

/*
 * Converts the stored values of multi-select fields into what list, detail, calendar, kanban,
 * resource-usage and mind-map views show, as comma-joined names, JSON option lists or id/name
 * items. Throughout, otherParams and fieldValues are parallel lists: entry i of each describes the
 * same row, and the first otherParams entry carries the field-wide settings (fieldId,
 * componentKey, formId, multiSelect). Virtual and migrated forms resolve names through two objDao
 * queries (form data to detail id, then detail id to option rows). Entity-table ("physical") forms
 * send one FdBrowserDataDto per row to ebFormBrowserApiService and map the returned ids to
 * content. Subclasses can change behaviour through the resetResult and replaceResult hooks.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.security.json.JSON;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableBaseTransMethod;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.CalendarBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base for multi-select field services; the concrete subclasses decide field-specific details
 * through the protected hooks resetResult and replaceResult.
 */
public abstract class AbsMultiSelectFieldService extends AbsFieldSerivice {
    private static final Logger log = LoggerFactory.getLogger(AbsMultiSelectFieldService.class);
	/**
	 * Browser-data service used by the entity-form paths, and by getMultiSelectList, to turn
	 * option ids into display content.
	 */
	@Autowired
    protected EBFormBrowserApiService ebFormBrowserApiService;

    /**
     * Multi-select rows need no conversion for the list component, so the raw rows are returned as
     * they are.
     */
    @Override
    public Object getListComponentData(ListComponentBean bean) {
        List<Map<String, Object>> rawData = bean.getRawData();
        return rawData;
    }

	/**
	 * Delegates the whole bean rather than separate arguments, so otherProperties, isMobile,
	 * separator, user and the mapResult flag all reach getMultiSelectList.
	 */
	@Override
	public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
		Virtualform virtualform = listDisplayDataBean.getVirtualform();
		List<String> fieldValues = listDisplayDataBean.getFieldValues();
		List<String> otherParams = listDisplayDataBean.getOtherParams();
		String otherProperties = listDisplayDataBean.getOtherProperties();
		String isMobile = listDisplayDataBean.getIsMobile();
		return this.getMultiSelectList(listDisplayDataBean);
	}
	/**
	 * 实体表单处理多选数据格式
	 * @param bean
	 * @return
	 */
	@Override
	public List<String> getPhysicalListDisplayDatas(ListDisplayDataBean bean) {
		List<String> fieldValues = bean.getFieldValues();
		List<String> otherParams = bean.getOtherParams();
		// An empty value list is returned as the same instance, so callers get no new list in that
		// case.
		if (fieldValues.size() == 0) {
			return fieldValues;
		}
		// isLink is passed as false, so no link wrapping is applied here; mapResult chooses
		// between a JSON id/name list and a comma-joined name string for each row.
		List<String> results = this.getPysicalSelectList(otherParams, fieldValues, false, bean.isMapResult(), bean.getUser());
		return results;
	}

	/**
	 * 系统迁移表单处理多选数据格式
	 * @param listDisplayDataBean
	 * @return
	 */
	@Override
	public List<String> getVformListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
		List<String> fieldValues = listDisplayDataBean.getFieldValues();
		List<String> otherParams = listDisplayDataBean.getOtherParams();
		SimpleEmployee employee = listDisplayDataBean.getUser();
		String otherProperties = listDisplayDataBean.getOtherProperties();
		String isMobile = listDisplayDataBean.getIsMobile();
		// 获取浏览框获取信息获取relateBrowserLinkUrl
		if (Util.isNotEmpty(otherParams)) {
			// Only the first entry is parsed for componentKey and fieldId, so every row is treated
			// with the first row's component settings.
			JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
			String componentKey = Util.null2String(paramsObj.get("componentKey"));
			String fieldId = paramsObj.getString("fieldId");
			for (int i = 0; i < fieldValues.size(); i++) {
				// 实体表单单独处理数据结果
				if (ComponentType.Ebuilder.name().equalsIgnoreCase(componentKey)) {
					// The link URL is built from field-level inputs only (no row data), so each
					// iteration obtains it from the same arguments.
					String linkUrl = PhysicalTableBaseTransMethod.getRelateBrowserLinkUrl(componentKey, null, isMobile,
							otherProperties, fieldId, employee);
					if (Util.isNotEmpty(linkUrl)) {
						// The row's params are re-serialized and written back even when its value
						// is empty; the relateBrowserLinkUrl key is added only when the row has a
						// value.
						JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
						if (Util.isNotEmpty(fieldValues.get(i))) {
							currentParamsObj.put("relateBrowserLinkUrl", linkUrl);
						}
						// otherParams is changed in place, so the caller's list carries the link
						// URL after this method returns.
						otherParams.set(i, currentParamsObj.toJSONString());
					}
				}
			}
		}
		// 需要MAP结果时直接返回原值，否则拼接name
		if (listDisplayDataBean.isMapResult()) {
			// In map mode the stored JSON arrays are passed through unchanged for the caller to
			// render.
			return fieldValues;
		} else {
			// Each stored value is expected to be a JSON array of objects with a name, e.g.
			// [{"id":"1","name":"A"},{"id":"2","name":"B"}] becomes "A,B".
			List<String> results = new ArrayList<>();
			for (String fieldValue : fieldValues) {
				try {
					JSONArray fieldValueArr = new JSONArray();
					try {
						// A value that is not a JSON array, such as plain "A,B", raises
						// JSONException and is added unchanged; an empty array yields an empty
						// string for that row.
						fieldValueArr = JSONObject.parseArray(fieldValue);
						//判断为空时直接添加空字符串
						if(Util.isEmpty(fieldValueArr)){
							results.add("");
							continue;
						}
					} catch (JSONException e) {
						results.add(fieldValue);
						continue;
					}
					List<String> itemList = new ArrayList<>();
					// 遍历数据获取name
					for (int i = 0; i < fieldValueArr.size(); i++) {
						JSONObject fieldValueObj = fieldValueArr.getJSONObject(i);
						// Empty elements are skipped, but an object without a name still keeps an
						// empty slot, so A, unnamed, B gives "A,,B".
						if (Util.isNotEmpty(fieldValueObj)) {
							itemList.add(Util.emptyOr(fieldValueObj.getString("name"), ""));
						}
					}
					// 数据拼接
					results.add(String.join(",", itemList));
				} catch (Exception e) {
					// Any other failure while reading an element logs the input and falls back to
					// the raw value, so the result always keeps one entry per input value.
					log.error("虚拟表MultiSelect字段显示数据转换错误，输入值为：{}", fieldValue);
					log.error("虚拟表MultiSelect字段显示数据转换错误", e);
					results.add(fieldValue);
				}
			}
			return results;
		}
	}

	/**
	 * 流程详情明细控件获取数据
	 * @param bean
	 * @return
	 */
	@Override
	public Map<String, ?> getListComponentData4Detail(ListComponentBean bean) {
		// Groups detail values by "fieldId_dataIndex"; with fieldId 10, two values at dataIndex 3
		// both land in the list under key "10_3".
		Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
		List<FormFieldValue> devalues = bean.getDevalues();
		Map<String, Object> data = bean.getData();
		Long fieldId = Util.getLongValue(Util.null2String(data.get("fieldId")));
		// The associated type comes from the parent service and is added to each item only when it
		// is non-empty.
		String type = this.getAssociatedType(data);
        for (FormFieldValue formFieldValue : devalues) {
            Long dataIndex = formFieldValue.getDataIndex();
            String key = fieldId + "_" + dataIndex;
			HashMap<String, String> itemMap = new HashMap<>();
			itemMap.put("id", formFieldValue.getFieldOptionId());
			itemMap.put("name", formFieldValue.getFieldOptionName());
			if(Util.isNotEmpty(type)) {
				itemMap.put("type", type);
			}
			List<Map<String, String>> itemMaps;
            // Reuses the list already stored for this key so values of the same row accumulate in
            // input order.
            if (resultMap.get(key) != null) {
                itemMaps = resultMap.get(key);
            } else {
                itemMaps = new ArrayList<>();
            }
            itemMaps.add(itemMap);
            resultMap.put(key, itemMaps);
        }
		return resultMap;
	}
	
	/**
	 * 流程详情明细控件获取数据 --- 实体表单（新）
	 * @param listComponentBean
	 */
	@Override
	public void getPhysicalListComponentData4Detail(ListComponentBean listComponentBean) {
		// Writes the result into the bean's oneData map under the field id as a string; nothing is
		// returned.
		Map<String, Object> detailDataMap = listComponentBean.getOneData();
		Map<String, Object> data = listComponentBean.getData();
		Long fieldId = listComponentBean.getFieldId();
		String fieldColumnName = listComponentBean.getFieldColumn();
		// Ids come from the row's column value and names from nameStr; buildMap pairs them by
		// position.
		String idStr = StringUtils.toString(data.get(fieldColumnName));
		String nameStr = listComponentBean.getNameStr();
		List<Map<String, Object>> result = buildMap(idStr, nameStr);
		detailDataMap.put(Util.null2String(fieldId), result);
	}
	/**
	 * 实体表单列表组件数据
	 */
	@Override
	public Object getPhysicalListComponentData(ListComponentBean listDisplayDataBean) {
		List<FormBrowserEntityDto> browserEntitys = listDisplayDataBean.getBrowserEntitys();
		String fieldColumn = listDisplayDataBean.getFieldColumn();
		Map<String, Object> oneData = listDisplayDataBean.getOneData();
		String fromEdc = listDisplayDataBean.getFromEdc();
		// 多选浏览框过滤条件回显时的ID和content的映射
		Map<String, String> idToNameMap = new HashMap<>();
		for(FormBrowserEntityDto browserEntityDto : browserEntitys) {
			idToNameMap.put(Util.null2String(browserEntityDto.getId()), Util.null2String(browserEntityDto.getContent()));
		}
		
		List<SimpleItem> options = new ArrayList<>();
		String fieldIdsStr = Util.null2String(oneData.get(fieldColumn));
		// An empty column value returns null rather than an empty list.
		if (fieldIdsStr.length() == 0) {
			return null;
		}
		String[] ids = fieldIdsStr.split(",");
		for (String id : ids) {
			// An id that the browser entities do not know gets a null name, not an error.
			options.add(new SimpleItem(id, idToNameMap.get(id)));
		}
		// When fromEdc is "1" the items are returned as plain id/name maps instead of SimpleItem
		// objects.
		if ("1".equals(fromEdc)) {
			List<Map<String, String>> result = new ArrayList<>();
			for (SimpleItem option : options) {
				HashMap<String, String> map = new HashMap<>();
				map.put("id", option.getId());
				map.put("name", option.getName());
				result.add(map);
			}
			return result;
		}
		return options;
	}

	@Override
	public List<String> getCalendarData(CalendarBean bean) {
		List<String> result = new ArrayList<>();
		Long fieldId = bean.getFieldId();
		List<Map<String,Object>> resultDatas = bean.getResultDatas();
		List<Map<String, Object>> multiSelectValues = bean.getMultiSelectValues();
		for (Map<String, Object> resultData : resultDatas) {
			String formDataId = StringUtils.toString(resultData.get("form_data_id"));
			// Matches values whose dataId equals the row's form_data_id as a Long and whose
			// fieldId equals this field; Long.equals only matches Long values, so both map entries
			// must be stored as Long. Names are joined with commas, and a row with no match gets
			// "".
			String name = multiSelectValues.stream()
					.filter(s -> Util.getLongValue(formDataId).equals(s.get("dataId")) && fieldId.equals(s.get("fieldId")))
					.map(s -> StringUtils.toString(s.get("name")))
					.collect(Collectors.joining(","));
			result.add(name);
		}
		return result;
	}

	@Override
	public List<String> getPhysicalCalendarData(CalendarBean bean) {
		List<String> result = new ArrayList<>();
		Long fieldId = bean.getFieldId();
		List<Map<String,Object>> resultDatas = bean.getResultDatas();
		List<Map<String, Object>> multiSelectValues = bean.getMultiSelectValues();
		// Keeps only this field's values and keys them by their id as a string; Collectors.toMap
		// throws IllegalStateException if an id occurs twice.
		Map<String, String> eligibleData = multiSelectValues.stream()
				.filter(s -> {
					String fid = Util.null2String(s.get("fieldId"));
					return fieldId.equals(Util.getLongValue(fid));
				})
				.collect(Collectors.toMap(s -> s.get("id") + "", v -> Util.null2String(v.get("name"))));
		for (Map<String, Object> resultData : resultDatas) {
			String formDataId = StringUtils.toString(resultData.get("form_data_id"));
			// A row without an entry gets an empty name; one trailing comma is removed, e.g.
			// "A,B," becomes "A,B".
			String name = Util.null2String(eligibleData.get(formDataId));
			name = name.endsWith(",") ? name.substring(0, name.length() -1) : name;
			result.add(name);
		}
		return result;
	}

	@Override
	public Object getPhysicalKanbanData(ListComponentBean bean) {
		String fieldId = Util.null2String(bean.getFieldId());
		// The returned field map is not used.
		bean.getField_map();
		List<Map<String, Object>> rawData = bean.getRawData();
		String fieldColumn = bean.getFieldColumn();
		Map<String, Object> oneData = bean.getOneData();
		String idStr = Util.null2String(oneData.get(fieldColumn));

		List<SimpleItem> options = new ArrayList<>();
		// Ids from the row's column are paired by position with the comma-separated names of the
		// first raw row, e.g. "1,2" and "A,B" give (1,A),(2,B).
		if (Util.isNotEmpty(rawData)) {
			String[] ids = idStr.split(",");
			String[] names = Util.null2String(rawData.get(0).get("name")).split(",");
			// When the counts differ, the mismatch is logged and an empty list is returned instead
			// of a partial pairing.
			if (ids.length == names.length) {
				for (int i = 0; i <ids.length; i++) {
					options.add(new SimpleItem(ids[i], names[i]));
				}
			} else {
				log.error("data error:fieldId:{} dataid:{}",fieldId, Util.null2String(rawData.get(0).get("id")));
			}
		}

		return options;
	}
	/**
	 * 获取资源占用率数据
	 */
	@Override
	public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
		Map<String, List<?>> resultMap = new HashMap<>();
		ListColumn column = listDisplayDataBean.getColumn();
		List<String> fieldValues = listDisplayDataBean.getFieldValues();
		List<String> otherParams = listDisplayDataBean.getOtherParams();
		boolean isLst = listDisplayDataBean.isList();

		List<Object> results = new ArrayList<>();

        // With no values, the column's data index maps to an empty list so callers still find the
        // key.
        if (fieldValues.size() == 0) {
			resultMap.put(column.getDataIndex(), new ArrayList<>());
			return resultMap;
		}

        // Field-wide settings are read from the first row's params only.
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < otherParams.size(); i++) {
            // Collects the distinct non-empty form_data_ids as a comma-joined string for the DAO
            // queries. It searches for ",id," in a comma-delimited buffer, so only whole ids match.
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (("," + ids).indexOf(String.format(",%s,", formDataId)) == -1 && !StringUtils.isEmpty(formDataId)) {
                ids.append(formDataId).append(",");
            }
        }
        // Removes the trailing separator, e.g. "5,7," becomes "5,7", before the ids are split for
        // the queries.
        if(ids.toString().endsWith(",")) {
        	ids = new StringBuilder(ids.substring(0, ids.length() - 1));
		}
        // No usable form_data_id means nothing to query; each value gets an empty list so the row
        // count still matches.
        if(StringUtils.isEmpty(ids.toString())){
			for (int i = 0; i < fieldValues.size(); i++) {
				results.add(new ArrayList<>());
			}
			resultMap.put(column.getDataIndex(), results);
			return resultMap;
		}
		List<String> ids_temp = Arrays.asList(ids.toString().split(","));

		// First query: links form data to detail ids. Main-form rows are keyed by form_data,
		// sub-form rows by form_data@row_id (or data_index when row_id is empty), e.g. "5@2".
		List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));
		Map<String,String> dataIdToDataDetailId = new HashMap<>();
		for(Map<String,Object> map : dataIdToDataDetailIdResult){
			String subFormId = StringUtils.toString(map.get("sub_form_id"));
			String formData = StringUtils.toString(map.get("form_data"));
			if(Util.isEmpty(subFormId)){
				dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
			}else{
				// row_id为空时取data_index的值
				String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
				dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
			}
		}

		// Second query: option rows (detailId, id, name), gathered into one list per detailId in
		// query order.
		List<Map<String, Object>> resultList = objDao.dataDetailIdToValueContent(ids_temp,Util.getLongValue(fieldId));
		Map<String,Object> idToVlaue = new HashMap<>();
		for(Map<String,Object> map : resultList){
			String detailId = StringUtils.toString(map.get("detailId"));
			String id = StringUtils.toString(map.get("id"));
			String name = StringUtils.toString(map.get("name"));
			Map<String,String> single = new HashMap<>();
			single.put("id",id);
			single.put("name",name);
			List<Map<String,String>> list = new ArrayList<>();
			if(idToVlaue.containsKey(detailId)){
				list = (List)idToVlaue.get(detailId);
			}
			list.add(single);
			idToVlaue.put(detailId,list);
		}

        // Builds each row's key the same way the first map was keyed, then follows key to detail
        // id to option list.
        for (int i = 0; i < otherParams.size(); i++) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
            String fieldValue;
			// Rows without sub_form_id use form_data_id alone; sub-form rows add "@" and their
			// dataIndex so they match the "@" keys built above.
			if(Util.isEmpty(currentParamsObj.getString("sub_form_id"))){
				fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id")));
			} else{
				fieldValue = StringUtils.toString(dataIdToDataDetailId.get(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex")));
			}
			List<Map<String, String>> valueList  = (idToVlaue.get(fieldValue) == null ? new ArrayList<>() : (List)idToVlaue.get(fieldValue));
			StringBuilder hrefValue = new StringBuilder();
			for(int index = 0; index < valueList.size(); index ++){
				Map<String,String> tempValue = valueList.get(index);
				String id = StringUtils.toString(tempValue.get("id"));
				String name = StringUtils.toString(tempValue.get("name"));
				// Names are joined with commas, no leading separator, e.g. options A and B give
				// "A,B"; a row without options gives an empty builder.
				if ( index == 0) {
					hrefValue.append(name);
				} else {
					hrefValue.append(",").append(name);
				}
			}

            // The builder itself is stored as the row's entry, one per otherParams entry, in input
            // order.
            results.add(hrefValue);
        }
        resultMap.put(column.getDataIndex(), results);
        return resultMap;

	}

	/**
	 * 获取资源占用率数据
	 */
	@Override
	public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
		Map<String, List<?>> resultMap = new HashMap<>();
		ListColumn column = listDisplayDataBean.getColumn();
		List<String> fieldValues = listDisplayDataBean.getFieldValues();
		List<String> otherParams = listDisplayDataBean.getOtherParams();
		String fieldName = listDisplayDataBean.getFieldName();
		boolean isLst = listDisplayDataBean.isList();
		// The column flag is set before any early return, so it also applies when no values are
		// present.
		column.setCustomStopPropagation(true);
		List<Map<String, Object>> resultDatas = listDisplayDataBean.getResultDatas();
		List<Object> results = new ArrayList<>();
		// 当前值为空时直接返回空数组
		if (fieldValues.size() == 0) {
			resultMap.put(column.getDataIndex(), new ArrayList<>());
			return resultMap;
		}
		// formId, fieldId and componentKey for every request come from the first row's params.
		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		String tenantKey = StringUtils.toString(paramsObj.get("tenantKey"));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String hrefType = StringUtils.toString(paramsObj.get("hrefType"));
		List<String> ids = new ArrayList<>();
		// Collects each non-empty row id from the params in row order; these become the rowId of
		// the browser requests.
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
			String formTableId = StringUtils.toString(currentParamsObj.get("id"));
			if (ids.indexOf(String.format("%s,", formTableId)) == -1 && !StringUtils.isEmpty(formTableId)) {
				ids.add(formTableId);
			}
		}
		// With no row ids, one empty list per value keeps the output aligned with the input rows.
		if(Util.isEmpty(ids)){
			for (int i = 0; i < fieldValues.size(); i++) {
				results.add(new ArrayList<>());
			}
			resultMap.put(column.getDataIndex(), results);
			return resultMap;
		}

		List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
		String componentKey = paramsObj.getString("componentKey");
		// Pairs the i-th row id with the i-th stored value; ids beyond the number of values get no
		// request.
		for(int i=0;i<ids.size();i++){
			if(fieldValues.size() >= i+1){
				String rowId = ids.get(i);
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(fieldId);
				fdBrowserDataDto.setComponentKey(componentKey);
				// The stored value is split on commas, so "3,4" asks the browser service for ids 3
				// and 4.
				fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
				fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
				fdBrowserDataDto.setRowId(rowId);
				fdBrowserDataDtoList.add(fdBrowserDataDto);
			}
		}
		// Uses the current employee from UserUtils, not the user carried by the bean.
		SimpleEmployee user = UserUtils.getCurrentEmp();
		Map<String, List<FormBrowserEntityDto>> resultList = ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
		Map<String,String> idToNameMap = new HashMap<>();
		// All returned lists are merged into one id-to-content map regardless of which row key
		// they came under.
		resultList.forEach((fieldKey, fieldValue) -> {
			if(CollectionUtils.isNotEmpty(fieldValue)){
				idToNameMap.putAll(Util.toMap(fieldValue,FormBrowserEntityDto::getId, FormBrowserEntityDto::getContent));
			}
		});
		List<JSONObject> fieldValuestmp = new ArrayList<>();
		// Names are rebuilt from resultDatas (found by the case-insensitive column name), so the
		// output follows resultDatas, not fieldValues.
		for (Map<String, Object> resultData : resultDatas) {
			JSONObject object  = new JSONObject();
			object.put("content",Util.null2String(MapUtil.getObjectIgnoreCase(resultData, fieldName)));
			object.put("id",Util.null2String(MapUtil.getObjectIgnoreCase(resultData, "id")));
			// Each id in the stored column value is looked up on its own, and the names are
			// joined with commas, e.g. "1,2" gives "A,B".
			StringJoiner nameSJ = new StringJoiner(",");
			for (String contentId : Util.null2String(MapUtil.getObjectIgnoreCase(resultData, fieldName)).split(",")) {
				nameSJ.add(Util.null2String(idToNameMap.get(contentId)));
			}
			object.put("name",nameSJ.toString());
			fieldValuestmp.add(object);
		}
		// Drops one trailing comma left by an empty last name, e.g. "A," becomes "A".
		for(JSONObject jsonObject : fieldValuestmp) {
			String allName = Util.null2String(jsonObject.getString("name"));
			if(allName.endsWith(",")) {
				allName = allName.substring(0, allName.length() - 1);
			}
			results.add(allName);
		}
		resultMap.put(column.getDataIndex(), results);
		return resultMap;
	}

	@Override
	public Object getMindDatas(MindBean bean) {
		// Always returns a one-element list: the id comes from the tempFieldId column and the name
		// from tempFieldId + "_CONTENT", both looked up ignoring case.
		Map<String, Object> data = bean.getData();
		String tempFieldId = bean.getTempFieldId();
		List<Map<String, String>> optionList = new ArrayList<>();
		String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
		String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
        Map<String, String> optionMap = new HashMap<>(3);
        optionMap.put("id", optionId);
        optionMap.put("name", optionContent);
        optionList.add(optionMap);
		return optionList;
	}

	@Override
	public Object getPhysicalMindDatas(MindBean bean) {
		Map<String, Object> data = bean.getData();
		String tempFieldId = bean.getTempFieldId();
		// Unlike getMindDatas, these lookups are case-sensitive and the value is split into one
		// item per id.
		String optionStr = StringUtils.toString(data.get(tempFieldId));
		String optionValueStr = StringUtils.toString(data.get(tempFieldId + "_CONTENT"));
		// An empty id string returns null instead of an empty list.
		if (Util.isEmpty(optionStr)) {
			return null;
		}
		String[] options = optionStr.split(",");
		String[] optionValues = optionValueStr.split(",");
		List<Map<String, String>> list = new ArrayList<>();
		for (int i=0;i<options.length;i++) {
			Map<String, String> map = new HashMap<>();
			map.put("id",options[i]);
			// Names pair with ids by position; when there are fewer names than ids, getOrDefault
			// supplies the value for the missing index.
			map.put("name",AbsHrmComboSelectFieldService.getOrDefault(optionValues, i));
			list.add(map);
		}
		return list;
	}

    /**
     * Convenience overload: wraps the arguments in a bean with the current employee; mapResult,
     * otherProperties and isMobile stay at the bean's defaults.
     */
    protected List<String> getMultiSelectList(List<String> otherParams, List<String> fieldValues, Virtualform virtualform, String separator) {
        ListDisplayDataBean listDisplayDataBean = new ListDisplayDataBean();
        listDisplayDataBean.setOtherParams(otherParams);
        listDisplayDataBean.setFieldValues(fieldValues);
        listDisplayDataBean.setVirtualform(virtualform);
        listDisplayDataBean.setSeparator(separator);
        listDisplayDataBean.setUser(UserUtils.getCurrentEmp());
        return getMultiSelectList(listDisplayDataBean);
    }

    /**
     * Core display conversion for virtual forms: resolves each row to its detail id, gathers that
     * detail's option names (filling gaps from the browser service), then emits one string per
     * otherParams entry.
     */
    protected List<String> getMultiSelectList(ListDisplayDataBean listDisplayDataBean) {
        Virtualform virtualform = listDisplayDataBean.getVirtualform();
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        String separator = listDisplayDataBean.getSeparator();
        SimpleEmployee employee = listDisplayDataBean.getUser();
        String otherProperties = listDisplayDataBean.getOtherProperties();
		String isMobile = listDisplayDataBean.getIsMobile();
		if (fieldValues.size() == 0) {
			return fieldValues;
		}

        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
		String componentKey = Util.null2String(paramsObj.get("componentKey"));
		Long formId = Util.getLongValue(Util.null2String(paramsObj.get("formId")));

		List<String> results = new ArrayList<>();
		// Every params entry contributes its form_data_id, de-duplicated; since the mapping keeps
		// one element per entry, this list is empty only when otherParams is empty.
		List<String> ids_temp = otherParams.stream()
                .map(s -> StringUtils.toString(JSONObject.parseObject(s).get("form_data_id")))
                .distinct()
                .collect(Collectors.toList());
        if(ids_temp.size()==0){
            // Keeps one empty string per value so the result length matches the input rows.
            for (int i = 0; i < fieldValues.size(); i++) {
				results.add("");
			}
            return results;
        }
		// Same keying as getResourceUsageData: form_data for main rows, form_data@row_id (or
		// data_index) for sub-form rows, each mapped to its detail id.
		List<Map<String, Object>> dataIdToDataDetailIdResult = objDao.dataIdToDataDetailIdResult(ids_temp, Util.getLongValue(fieldId));
		Map<String,String> dataIdToDataDetailId = new HashMap<>();
		for(Map<String,Object> map : dataIdToDataDetailIdResult){
			String subFormId = StringUtils.toString(map.get("sub_form_id"));
			String formData = StringUtils.toString(map.get("form_data"));
			if(Util.isEmpty(subFormId)){
				dataIdToDataDetailId.put(formData, StringUtils.toString(map.get("id")));
			}else{
				// row_id为空时取data_index的值
                String dataIndex = Util.isEmpty(StringUtils.toString(map.get("row_id"))) ? StringUtils.toString(map.get("data_index")) : StringUtils.toString(map.get("row_id"));
                dataIdToDataDetailId.put(formData + "@" + dataIndex, StringUtils.toString(map.get("id")));
			}
		}

		List<Map<String, Object>> resultList = objDao.dataDetailIdToValueContent(ids_temp, Util.getLongValue(fieldId));
		// Subclasses can adjust the option rows here, before they are grouped and before the
		// browser lookup.
		resultList = this.resetResult(resultList, listDisplayDataBean.getField());
		// key: detailId
		Map<String, List<Map<String, Object>>> resultListMap = resultList.stream()
				.collect(Collectors.groupingBy(e -> StringUtils.toString(e.get("detailId"))));
		Map<String, String> browserMap = Maps.newHashMap();
		// Builds one browser request per form data id, each carrying every option id found, so
		// that names missing from the stored rows can be filled in.
		if (Util.isNotEmpty(resultList) && Util.isNotEmpty(ids_temp)) {
			List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
			List<String> optionIds = resultList.stream()
					.filter(e -> Util.isNotEmpty(e.get("id")))
					.map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
			for (String formDataId : ids_temp) {
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
				fdBrowserDataDto.setComponentKey(componentKey);
				fdBrowserDataDto.setBrowserDataIds(optionIds);
				fdBrowserDataDto.setFormId(formId);
				fdBrowserDataDto.setRowId(formDataId);
				fdBrowserDataDto.setUnExistName(true);
				fdBrowserDataDtoList.add(fdBrowserDataDto);
			}
			// A null answer from the browser service is treated as an empty map.
			Map<String, List<FormBrowserEntityDto>> browserDataMap = Util.emptyOr(ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList,employee), Collections.emptyMap());
			for (Map.Entry<String, List<FormBrowserEntityDto>> stringListEntry : browserDataMap.entrySet()) {
				List<FormBrowserEntityDto> browserDataList = stringListEntry.getValue();
				for (FormBrowserEntityDto formBrowserEntityDto : browserDataList) {
					String id = Util.null2String(formBrowserEntityDto.getId());
					String content = Util.null2String(formBrowserEntityDto.getContent());
					browserMap.put(id, content);
				}
			}
		}
		// resultList is emptied and refilled with one summary entry (detailId, name) per detail
		// id.
		resultList.clear();
		// 按detailId汇总，处理后放入resultList
		for (Map.Entry<String, List<Map<String, Object>>> detailIdFieldValueEntry : resultListMap.entrySet()) {
			String detailId = Util.null2String(detailIdFieldValueEntry.getKey());
			List<Map<String, Object>> fieldValueList = Util.emptyOr(detailIdFieldValueEntry.getValue(), Collections.emptyList());
			StringJoiner optionNameSJ = new StringJoiner(",");
			List<Map<String, String>> optionList = new ArrayList<>();
			for (Map<String, Object> fieldValue : fieldValueList) {
				String id = Util.null2String(fieldValue.get("id"));
				String name = Util.null2String(fieldValue.get("name"));
				// The stored name wins; the browser content is used only when the stored name is
				// empty.
				name = Util.isNotEmpty(name) ? name : Util.null2String(browserMap.get(id));
				optionNameSJ.add(name);
				Map<String, String> optionMap = new HashMap<>();
				optionMap.put("id", id);
				optionMap.put("name", name);
				optionList.add(optionMap);
			}
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("detailId", detailId);
			String name = optionNameSJ.toString();
			// In map mode the name becomes the JSON of the option list, e.g.
			// [{"id":"1","name":"A"}]; otherwise it is the joined names, e.g. "A,B".
			if (listDisplayDataBean.isMapResult()) {
				name = JSON.parseObjectToString(optionList);
			}
			dataMap.put("name", name);
			resultList.add(dataMap);
		}
		Map<String,String> idToVlaue = new HashMap<>();
		for(Map<String,Object> map : resultList){
			idToVlaue.put(StringUtils.toString(map.get("detailId")), StringUtils.toString(map.get("name")));
		}
		// Loops over the values but reads otherParams by the same index, so otherParams must be at
		// least as long as fieldValues.
		for (int i = 0; i < fieldValues.size(); i++) {
			// 实体表单单独处理数据结果
			if (ComponentType.Ebuilder.name().equalsIgnoreCase(componentKey)) {
				String linkUrl = PhysicalTableBaseTransMethod.getRelateBrowserLinkUrl(componentKey,null,isMobile, otherProperties, fieldId, employee);
				if(Util.isNotEmpty(linkUrl)){
					JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
					currentParamsObj.put("relateBrowserLinkUrl", linkUrl);
					// Rewrites the params in place before the loop below reads them, so the link
					// URL is present when hasLink runs.
					otherParams.set(i, currentParamsObj.toJSONString());
				}
			}
		}

		// Two lookups per row: key to detail id, then detail id to name. With form_data_id 5,
		// dataIndex 2 and a sub form, "5@2" leads to its detail and then to e.g. "A,B".
		for (String otherParam : otherParams) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
			String fieldValue;
			if(Util.isEmpty(currentParamsObj.getString("sub_form_id"))){
				fieldValue = StringUtils.toString(currentParamsObj.get("form_data_id"));
			} else{
				fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex"));
			}

			results.add(StringUtils.toString(idToVlaue.get(dataIdToDataDetailId.get(fieldValue))));
		}
		// Link wrapping applies only to virtual forms whose multiSelect flag is not "true".
		if (virtualform != null && !"true".equals(multiSelect)) {
			results = transMethodsUtil.hasLink(results, otherParams);
		}

		return results;
	}

    /**
     * Hook for subclasses; the default returns the option rows unchanged.
     */
    protected List<Map<String, Object>> resetResult(List<Map<String, Object>> resultList, IField field) {
        return resultList;
    }


	/**
	 * Defaults isLink and mapResult to false, giving comma-joined names without links.
	 */
	protected List<String> getPysicalSelectList(List<String> otherParams, List<String> fieldValues, SimpleEmployee user) {
		return this.getPysicalSelectList( otherParams, fieldValues, false, user);
	}

	/**
	 * Defaults mapResult to false, so the result is joined names rather than JSON.
	 */
	protected List<String> getPysicalSelectList(List<String> otherParams, List<String> fieldValues, boolean isLink, SimpleEmployee user) {
		return this.getPysicalSelectList( otherParams, fieldValues, isLink, false,user);
	}

	/**
	 * Entity-form conversion: derives a row id per entry, asks the browser service for the
	 * contents of each row's ids, and rebuilds each row as names or as a JSON option list.
	 */
	protected List<String> getPysicalSelectList(List<String> otherParams, List<String> fieldValues, boolean isLink,
			boolean mapResult, SimpleEmployee user) {
		List<String> results = new ArrayList<>();
		if (fieldValues.size() == 0) {
			return fieldValues;
		}

		JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
		String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
		String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < otherParams.size(); i++) {
			JSONObject currentParamsObj = JSONObject.parseObject(otherParams.get(i));
			// The row id comes from form_table_id, else form_data_id; sub-form rows always use
			// their own id instead.
			String id = StringUtils.toString(currentParamsObj.get("form_table_id"));
			if (Util.isEmpty(id)) {
				id = Util.null2String(currentParamsObj.get("form_data_id"));
			}
			if(Util.isNotEmpty(currentParamsObj.get("sub_form_id"))) {
				id = StringUtils.toString(currentParamsObj.get("id"));
			}
			// Dedup check on a comma-delimited buffer. Searching ",id," matches whole ids only,
			// so "2" is not found inside "12,".
			if (("," + ids).indexOf(String.format(",%s,", id)) == -1 && !StringUtils.isEmpty(id)) {
				ids.append(id).append(",");
			}
		}
		// Removes the trailing separator before the ids are split into the row list.
		if (ids.toString().endsWith(",")) {
			ids = new StringBuilder(ids.substring(0, ids.length() - 1));
		}
		List<String> ids_temp = new ArrayList<>();
		for (String fieldValue : fieldValues) {
			if (Util.isNotEmpty(fieldValue)) {
				ids_temp.addAll(Arrays.asList(fieldValue.split(",")));
			}
		}

		List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
		// The i-th row id is paired with the i-th stored value; an id with no matching value gets
		// no request.
		String[] idList = ids.toString().split(",");
		for(int i=0;i<idList.length; i++){
			if(fieldValues.size() >= i+1){
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(fieldId);
				fdBrowserDataDto.setComponentKey(paramsObj.getString("componentKey"));
				fdBrowserDataDto.setBrowserDataIds(Arrays.asList(fieldValues.get(i).split(",")));
				fdBrowserDataDto.setFormId(paramsObj.getLongValue("formId"));
				fdBrowserDataDto.setRowId(idList[i]);
				fdBrowserDataDtoList.add(fdBrowserDataDto);
			}
		}
		// Contents from all returned lists are merged into one id-to-content map.
		Map<String, List<FormBrowserEntityDto>> resultList = ebFormBrowserApiService.queryBrowserDataByList(fdBrowserDataDtoList, user);
		Map<String,String> idToVlaue = new HashMap<>();
		resultList.forEach((fieldKey, fieldValue) -> {
			if(CollectionUtils.isNotEmpty(fieldValue)){
				for (FormBrowserEntityDto map : fieldValue) {
					idToVlaue.put(StringUtils.toString(map.getId()),StringUtils.toString(map.getContent()));
				}
			}
		});

		// Reads fieldValues by the params index, so fieldValues must be at least as long as
		// otherParams.
		for (int i = 0; i < otherParams.size(); i++) {
			String valueStr = fieldValues.get(i);
			String[] values = valueStr.split(",");
			List<String> contents = new ArrayList<>();
			List<Map<String, String>> optionList = new ArrayList<>();
			for (String value : values) {
				// Each stored id maps to its content; the id is kept in the option map even when
				// no content was found.
				String name = StringUtils.toString(idToVlaue.get(value));
				contents.add(name);
				Map<String, String> optionMap = new HashMap<>();
				optionMap.put("id",value);
				optionMap.put("name",name);
				optionList.add(optionMap);
			}
			String result = "";
			if(mapResult) {
				result = JSON.parseObjectToString(optionList);
			} else {
				result = String.join(",", contents);
				// The subclass hook is applied only to a non-empty joined string; map-mode JSON is
				// never changed by it.
				if (result.length() > 0) {
					result = this.replaceResult(result, multiSelect);
				}
			}

			results.add(result);
		}

		// Links are added only when requested and multiSelect is not "true".
		if (isLink && !"true".equals(multiSelect)) {
			results = transMethodsUtil.hasLink(results, otherParams);
		}
		
		return results;
	}

    protected String replaceResult(String result, String multiSelect) {
        // Only for multiSelect "true" with a trailing comma: drops that comma and turns each
        // "$|$，$|$" sequence into ",", e.g. "A$|$，$|$B," becomes "A,B".
        if ("true".equals(multiSelect) && result.endsWith(",")) {
            result = result.substring(0, result.length() - 1).replaceAll("\\$\\|\\$，\\$\\|\\$", ",");
        }
        return result;
    }

	/**
	 * Builds one map per name, taking the id at the same position; since "".split(",") yields one
	 * empty element, an empty nameStr still gives one entry with an empty name.
	 */
	private List<Map<String, Object>> buildMap(String idStr, String nameStr) {
		String[] ids = idStr.split(",");
		String[] names = nameStr.split(",");
		List<Map<String, Object>> result = new ArrayList<>();
		for (int i = 0;i < names.length;i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("name", names[i]);
			map.put("id", AbsHrmComboSelectFieldService.getOrDefault(ids, i));
			result.add(map);
		}
		return result;
	}
}

/*
 * Reshapes custom form field metadata and browser-button request parameters into the maps, strings
 * and query DTO used by the form browser search. The two field-list methods turn main-table fields
 * into JSON maps with extra snake_case keys, and the search-param methods reshape advanced and
 * quick search input. getEbuilderBrowserCustomSearchDto fills paging, search key, query field and
 * primary key, then hands off to buildOrderAndFilter. That method sets sort, may rewrite the
 * filter JSON from customTreeDto, and can wrap it with a notIn group for ids already selected. The
 * primary key name must therefore be on the DTO before buildOrderAndFilter runs.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataParam;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.field.FieldOptionUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.IVformConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class EbCommonVformForBrowserUtil {
	
	@Autowired
	private VformUtil vformUtil;
	
	@Autowired
	private FieldPublicDao fieldPublicDao;
	
	@Autowired
	private ObjDao objdao;
	
	@Autowired
	private EbCommonBrowserUtil ebCommonBrowserUtil;
	
	/**
	 * The qualifier picks a specific IVformConditionUtil bean; here it is used only to build the
	 * notIn condition on the primary key.
	 */
	@Autowired
	@Qualifier("ebuilderform_EbCommonVformConditionUtil")
	private IVformConditionUtil vformConditionUtil;


	/**
	 * @功能描述: 自定义表单流程类型的字段
	 * 
	 * @param vformFields
	 * @return
	 */
	public List<Map<String, Object>> transFieldsForVformBrowser(List<VformField> vformFields) {
		// Null or empty input returns an immutable empty list, so callers must not add to the
		// result.
		if (Util.isEmpty(vformFields)) {
			return Collections.emptyList();
		}
		// Keeps only fields without a subFormId, so subform columns never reach the browser.
		vformFields = vformFields.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
		List<Map<String, Object>> fields = new ArrayList<>();
		Map<String, Object> field;
		// 对common通用自定义表单流程类型做适配
		for (VformField vformField : vformFields) {
			// The JSON round trip copies every serialized property into a fresh map; the puts then
			// override "name" with the display name and move the real name to "fieldName", e.g.
			// name "f1", show name "Title" gives name "Title", fieldName "f1".
			field = JSONObject.parseObject(JSONObject.toJSONString(vformField));
			field.put("obj_id", vformField.getObjId());
			field.put("show_name", vformField.getShowName());
			field.put("name", vformField.getShowName());
			field.put("fieldName", vformField.getName());
			field.put("multi_select", vformField.getMultiSelect());
			field.put("component_key", vformField.getComponentKey());
			fields.add(field);
		}
		return fields;
	}
	
	/**
	 * @功能描述: 自定义表单获取跟表单相关的字段
	 * 
	 * @param objId
	 * @param user
	 * @return
	 */
	public List<Map<String, Object>> getFieldsForVformBrowser(
			Long objId, SimpleEmployee user) {
		// Same mapping as transFieldsForVformBrowser, but fields are loaded by objId and the
		// user's tenant key, so user must not be null.
		List<VformField> vformFields = vformUtil.getVformFields(objId, user.getTenantKey());
		vformFields = vformFields.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
		List<Map<String, Object>> fields = new ArrayList<>();
		Map<String, Object> field;
		// 对common通用自定义表单流程类型做适配
		for (VformField vformField : vformFields) {
			field = JSONObject.parseObject(JSONObject.toJSONString(vformField));
			field.put("obj_id", vformField.getObjId());
			field.put("show_name", vformField.getShowName());
			field.put("name", vformField.getShowName());
			field.put("fieldName", vformField.getName());
			field.put("multi_select", vformField.getMultiSelect());
			field.put("component_key", vformField.getComponentKey());
			fields.add(field);
		}
		return fields;
	}
	

	/**
	 * @功能描述: 从通用自定义表单流程类型到自定义表单浏览按钮的高级搜索筛选参数转换
	 * 
	 * @param params
	 * @param vformFieldsMap
	 * @return
	 */
	public Map<String, Object> getVformBrowserSearchParam(Map<String, Object> params, Map<String, VformField> vformFieldsMap) {
		Map<String, Object> searchData = new HashMap<>();
		@SuppressWarnings("unchecked")
		Map<String, Object> formDatas = JSONObject.parseObject(JSONObject.toJSONString(params.get("formDatas")), Map.class);
		// Missing or empty formDatas yields an immutable empty map with no "formDatas" key at all.
		if (Util.isEmpty(formDatas)) return Collections.emptyMap();
		for (Map.Entry<String, Object> formData : formDatas.entrySet()) {
			List<Map<String, Object>> value = (List<Map<String, Object>>) formData.getValue();
			String key = formData.getKey();
			// "like" is also the result when the key has no entry in vformFieldsMap.
			String conditionType = "like";
			VformField vformField = vformFieldsMap.get(key);
			if (Util.isNotEmpty(vformField)) {
				String componentKey = vformField.getComponentKey();
				if (ComponentKeyAndDesc.Text.getComponentKey().equals(componentKey)) {
					conditionType = "like";
				}else if (ComponentKeyAndDesc.isOptionKey(componentKey) || ComponentKeyAndDesc.isMultiSelect(componentKey)) {
					conditionType = "include";
					if (Util.isNotEmpty(value)) {
						// Only the first row is rewritten: its option list under the same key
						// becomes comma-joined ids, e.g. [{id:1},{id:2}] becomes "1,2".
						List<Map<String, Object>> o = (List<Map<String, Object>>) value.get(0).get(key);
						if (Util.isNotEmpty(o)) {
							List<String> id = o.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
							value.get(0).put(key, String.join(",", id));
						}
					}
				}else if (ComponentKeyAndDesc.isDateTimeKey(componentKey) || ComponentKeyAndDesc.isNumberField(componentKey)) {
					// Date/time and number fields search a range, so they get "between".
					conditionType = "between";
				}
			}
			// Every row for the key gets a sibling entry, e.g. key "f1" with an option field adds
			// "f1_condition_type" = "include".
			for (Map<String, Object> search : value) {
				search.put(key + "_condition_type", conditionType);
			}
		}
		searchData.put("formDatas", formDatas);
		return searchData;
	}
	

	/**
	 * @功能描述: 从通用自定义表单流程类型到自定义表单浏览按钮的快速搜索框参数转换
	 * 
	 * @param params
	 * @return
	 */
	public String getVformBrowserQuickSearchValue(Map<String, Object> params) {
		@SuppressWarnings("unchecked")
		Map<String, Object> quickSearchDatas = JSONObject.parseObject(JSONObject.toJSONString(params.get("quickSearchDatas")), Map.class);
		// Returns null when there are no quick search data, otherwise the first entry's value as a
		// string.
		if (Util.isEmpty(quickSearchDatas)) return null;
		String quickSearchValue = "";
		// 只取第一个快速搜索值
		Iterator iterator = quickSearchDatas.entrySet().iterator();
		// Which entry counts as first follows the parsed map's iteration order.
		if (iterator.hasNext()) {
			Map.Entry<String, Object> quickSearchData = (Map.Entry<String, Object>) iterator.next();
			quickSearchValue = Util.null2String(quickSearchData.getValue());
		}
		return quickSearchValue;
	}
	
	
	/**
	 * @功能描述: 构建排序及筛选条件
	 * 
	 * @param ebCustomSearchDto
	 * @param params
	 * @param orderContent
	 * @return
	 */
	public EbuilderBrowserCustomSearchDto buildOrderAndFilter(
			EbuilderBrowserCustomSearchDto ebCustomSearchDto, Map<String, Object> params,
			String orderContent) {
		// With an empty field map the order field is never resolved, so only the sort direction is
		// set.
		return buildOrderAndFilter(ebCustomSearchDto, params, orderContent, new HashMap<>());
	}

	/**
	 * @功能描述: 构建排序及筛选条件
	 * 
	 * @param ebCustomSearchDto
	 * @param params
	 * @param orderContent
	 * @param vformFieldsMap
	 * @return
	 */
	public EbuilderBrowserCustomSearchDto buildOrderAndFilter(
			EbuilderBrowserCustomSearchDto ebCustomSearchDto, Map<String, Object> params,
			String orderContent, Map<String, VformField> vformFieldsMap) {
		if (Util.isNotEmpty(orderContent)) {
			String fieldId = "";
			String orderType = "";
			// Strips a "C_"/"c_" prefix, e.g. "C_123 desc" becomes "123 desc", giving fieldId
			// "123" and descending order.
			if (orderContent.startsWith("C_") || orderContent.startsWith("c_")) {
				orderContent = orderContent.substring(2);
			}
			String[] orders = orderContent.split(" ");
			// Any string that does not split into exactly two space-separated parts leaves fieldId
			// and orderType empty, so no order field is set and asc is false.
			if (orders.length == 2) {
				orderType = orders[1];
				fieldId = orders[0];
			}
			// The map is keyed by the id from the order string; the field's column name, not the
			// id, becomes the order field.
			VformField vformField = vformFieldsMap.get(fieldId);
			if (Util.isNotEmpty(vformField)) {
				ebCustomSearchDto.setOrderFiled(vformField.getName());
			}
			// Anything other than "asc" (case-insensitive) means descending.
			boolean asc = orderType != null && "asc".equalsIgnoreCase(orderType);
			ebCustomSearchDto.setAsc(asc);
		}
		// customTreeDto is read as the teams ConditionTreeDto so its condition list can be pruned.
		if (Util.isNotEmpty(params.get("customTreeDto"))) {
			String customTreeDtoStr=JSON.toJSONString(params.get("customTreeDto"));
			ConditionTreeDto conditionTreeDto = JSONObject.parseObject(customTreeDtoStr, ConditionTreeDto.class);
			List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
			// Conditions are pruned only when fromSearch is "1" and the list is non-empty;
			// otherwise the serialized tree is stored as it came.
			boolean fromSearch = Util.null2String(params.get("fromSearch")).equals("1");
			if (fromSearch && Util.isNotEmpty(conditionList)) {
				SimpleEmployee user = new SimpleEmployee();
				user.setTenantKey(ebCustomSearchDto.getTenantKey());
				user.setId(ebCustomSearchDto.getEmployeeId());
				String formId = Util.null2String(params.get("businessId"));
				// businessId is treated as the form id and mapped to its object id, with a user
				// built from the DTO's tenant and employee.
				Long objId = objdao.getObjIdByFormId(user.getTenantKey(), Util.getLongValue(formId));
				List<Field> allFields = fieldPublicDao.getAllFieldsByObjId(Util.getLongValue(objId), user);
				allFields = allFields.stream().filter(e->!SystemFieldEnum.checkSystemField(Util.null2String(e.getId()))).collect(Collectors.toList()); 
				// Collectors.toMap throws IllegalStateException if two remaining fields share an
				// id.
				Map<Long, Field> fieldMap = allFields.stream().collect(Collectors.toMap(BaseEntity::getId,
						e -> e));
				// The filtered list replaces the tree's conditions and the tree is serialized
				// again before being stored.
				conditionList = ebCommonBrowserUtil.filterCondition(conditionList,fieldMap);
				conditionTreeDto.setConditionList(conditionList);
				customTreeDtoStr=JSON.toJSONString(conditionTreeDto);
			}
			ebCustomSearchDto.setFilterParams(customTreeDtoStr);
		}
		// 处理已选数据过滤条件
		if (Util.isNotEmpty(params.get("formParam"))) {
			// formParam is parsed as a JSON string; filterItems are joined with commas, e.g. [5,7]
			// becomes "5,7".
			String formParam = Util.null2String(params.get("formParam"));
			JSONObject formParamJson = JSONObject.parseObject(formParam);
			// 没有条件不处理
			if (Util.isNotEmpty(formParamJson.getJSONArray("filterItems"))) {
				JSONArray filterItems = formParamJson.getJSONArray("filterItems");
				String filerIds = filterItems.stream().map(Util::null2String).collect(Collectors.joining(","));
				VformField vformField = new VformField();
				// Finds the field whose name equals the DTO's primary key name; if none matches, a
				// blank VformField is passed on.
				for (Map.Entry<String, VformField> vformFieldEntry : vformFieldsMap.entrySet()) {
					VformField value = vformFieldEntry.getValue();
					if (Util.equals(ebCustomSearchDto.getPrimarykeyFiled(), value.getName())) {
						vformField = value;
						break;
					}
				}
				// 外层主条件组
				com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto condition = new com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto();
				// Outer group (isParent true, relationship "1") that holds the existing filter, if
				// any, plus the notIn condition.
				condition.setConditionList(new ArrayList<>());
				condition.setIsParent(true);
				condition.setRelationship("1");
				com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto conditionTreeDto = null;
				// Filter params, possibly just set from customTreeDto above, are reparsed as the
				// datasource ConditionTreeDto.
				if (Util.isNotEmpty(ebCustomSearchDto.getFilterParams())) {
					String filterParams = ebCustomSearchDto.getFilterParams();
					conditionTreeDto = JSONObject.parseObject(filterParams, com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto.class);
				}
				// 若不为空则添加进去
				if (!Util.isEmpty(conditionTreeDto)) {
					// 如果是高级组并且组内条件为空则不处理
					if (!(Util.isNotEmpty(conditionTreeDto) && Util.emptyOr(conditionTreeDto.getIsParent(), true) && Util.isEmpty(conditionTreeDto.getConditionStr())  && Util.isEmpty(conditionTreeDto.getConditionList()))){
						// A parent group with no conditionStr and no conditionList is skipped, so
						// an empty group is not nested.
						condition.getConditionList().add(conditionTreeDto);
					}
				}
				// notIn
				com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto idCondition = this.vformConditionUtil.getCondition(StringUtils.toString(ebCustomSearchDto.getObjId()), FilterConditionTypeEnum.notIn, vformField, filerIds, ebCustomSearchDto.getTenantKey());
				// The notIn condition on the primary key field uses the joined ids; the whole
				// group is serialized back into filterParams.
				condition.getConditionList().add(idCondition);
				ebCustomSearchDto.setFilterParams(JSON.toJSONString(condition));
				// Returns early; the final return covers the case with no selected items.
				return ebCustomSearchDto;
			}
		}
		return ebCustomSearchDto;
	}
	
	
	/**
	 * @功能描述: 获取表单浏览按钮查询SDK的参数dto
	 * 
	 * @param page
	 * @param searchValue
	 * @param user
	 * @param adviceBeanName
	 * @param sFormId
	 * @param dubboGroup
	 * @param dataTitleField
	 * @param customPrimaryKeyField
	 * @param filterFormDataSearchParam
	 * @param params
	 * @return
	 */
	public EbuilderBrowserCustomSearchDto getEbuilderBrowserCustomSearchDto(
			Page<Map<String, Object>> page, String searchValue, SimpleEmployee user,
			String adviceBeanName, Long sFormId,
			String dubboGroup, VformField dataTitleField, VformField customPrimaryKeyField,
			FilterFormDataSearchParam filterFormDataSearchParam,
			Map<String, Object> params) {
		return getEbuilderBrowserCustomSearchDto(page, searchValue, user, adviceBeanName, sFormId, dubboGroup, dataTitleField, customPrimaryKeyField, filterFormDataSearchParam, params, new HashMap<>());
	}
	
	
	/**
	 * @功能描述: 获取表单浏览按钮查询SDK的参数dto
	 * 
	 * @param page
	 * @param searchValue
	 * @param user
	 * @param adviceBeanName
	 * @param sFormId
	 * @param dubboGroup
	 * @param dataTitleField
	 * @param customPrimaryKeyField
	 * @param filterFormDataSearchParam
	 * @param params
	 * @param vformFieldsMap
	 * @return
	 */
	public EbuilderBrowserCustomSearchDto getEbuilderBrowserCustomSearchDto(
			Page<Map<String, Object>> page, String searchValue, SimpleEmployee user,
			String adviceBeanName, Long sFormId,
			String dubboGroup, VformField dataTitleField, VformField customPrimaryKeyField,
			FilterFormDataSearchParam filterFormDataSearchParam, Map<String, Object> params,
			Map<String, VformField> vformFieldsMap) {
		// 组装查询信息
		EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto = new EbuilderBrowserCustomSearchDto(
			user.getTenantKey(), user.getEmployeeId(), adviceBeanName, BrowserActionType.browserAutoComplete
		);
		// 设置查询表单
		ebuilderBrowserCustomSearchDto.setObjId(sFormId);
		// 设置dubbo服务分组
		ebuilderBrowserCustomSearchDto.setDubboGroup(dubboGroup);
		// 分页参数
		ebuilderBrowserCustomSearchDto.setPageNum(Util.emptyOr(Util.null2String(page.getCurrent()), "1"));
		// Page number and size default to "1" and "10" when they come out empty.
		ebuilderBrowserCustomSearchDto.setPageSize(Util.emptyOr(Util.null2String(page.getSize()), "10"));
		// 设置查询值
		ebuilderBrowserCustomSearchDto.setSearchKey(searchValue);
		// 设置查询字段
		ebuilderBrowserCustomSearchDto.setQueryField(dataTitleField.getName());
		// dataTitleField and customPrimaryKeyField must be non-null, and the primary key name must
		// be set here because buildOrderAndFilter matches selected ids against it.
		ebuilderBrowserCustomSearchDto.setPrimarykeyFiled(customPrimaryKeyField.getName());
		// 设置排序 获取排序字段，若有格式为 排序字段 asc|desc
		String orderContent = null;
		// Only the first order entry is used; its content has the form "fieldId asc|desc", with an
		// optional C_ prefix.
		if (Util.isNotEmpty(filterFormDataSearchParam.getOrderFormDataList())) {
			FilterFormDataParam filterFormDataParam = filterFormDataSearchParam.getOrderFormDataList().get(0);
			orderContent = filterFormDataParam.getContent();
		}
		// Sort and filter settings are applied to the same DTO, which is returned.
		ebuilderBrowserCustomSearchDto = buildOrderAndFilter(ebuilderBrowserCustomSearchDto, params, orderContent, vformFieldsMap);
		return ebuilderBrowserCustomSearchDto;
	}


	/**
	 * @功能描述: 判断返回的字段是否是可用字段
	 * 
	 * @param vformFieldsMap
	 * @param objId
	 * @return
	 */
	public List<QueryFieldDto> getVformBrowserQueryField(Map<String, ? extends IField> vformFieldsMap, String objId) {
		List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
		for (Map.Entry<String, ? extends IField> vformFieldEntry : vformFieldsMap.entrySet()) {
			IField vformField = vformFieldEntry.getValue();
			// Only main-table fields are returned, with both field id and field name set to the
			// column name.
			if (Util.isEmpty(vformField.getSubFormId())) {
				QueryFieldDto queryFieldDto = new QueryFieldDto();
				queryFieldDto.setFieldId(vformField.getName());
				queryFieldDto.setFieldName(vformField.getName());
				queryFieldDto.setMainField(true);
				// query类型的字段不返回
				if(vformFieldEntry.getValue() instanceof VformField && Util.equals("query", ((VformField)vformFieldEntry.getValue()).getUsage())){continue;}
				queryFieldDtoList.add(queryFieldDto);
			}
		}
		return queryFieldDtoList;
	}
	
	/**
	 * @功能描述: 将查询到的下拉选项信息进行转换
	 * 
	 * @param fieldInfo
	 * @param obj
	 * @param fieldId
	 */
	public void getVformBrowserOptions(Map<String, Object> fieldInfo, Obj obj, String fieldId) {
		List<Map<String, String>> optionList = new ArrayList<>();
		// Options are looked up by obj, fieldId and the "name" entry of fieldInfo.
		List<FieldOptionItem> options = vformUtil.getOptions(obj, fieldId, StringUtils.toString(fieldInfo.get("name")));
		for (FieldOptionItem option : options) {
			Map<String, String> o = new HashMap<>(3);
			// "archive" is added only when the option has an archive value.
			if (Util.isNotEmpty(option.getArchive())) {
				o.put("archive", Util.null2String(option.getArchive()));
			}
			o.put("value", option.getId());
			o.put("name", option.getName());
			if (Util.isNotEmpty(option.getExtra())) {
				// Parent option ids are taken from the option's extra data, for options that
				// depend on a parent.
				o.put("parentOptionIds", Util.null2String(FieldOptionUtils.getParentIdFromExtra(option.getExtra())));
			}
			optionList.add(o);
		}
		// Result goes back through fieldInfo, replacing any existing "options" entry; nothing is
		// returned.
		fieldInfo.put("options", optionList);
	}
}

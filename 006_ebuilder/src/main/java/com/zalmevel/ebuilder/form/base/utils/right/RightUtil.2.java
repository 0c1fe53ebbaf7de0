package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.classfication.ClassificationItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RightUtil {

	/** 表单服务 */
	@Autowired
	private VirtualFormUtil virtualFormUtil;
	@Autowired
	private RightSqlDao rightSqlDao;
	/** 高级查询条件sql拼接服务 */
	@Autowired
	private ConditionUtil conditionUtil;

	@Autowired
	private GroupDao groupDao;

	@Autowired
	private ConditionBaseParser conditionBaseParser;

	/**
	 * 构造自定义分组条联查询sql
	 * @param objId objid
	 * @param tenantKey tenantKey
	 * @param groupCustomSets 联查设置
	 * @param groupCustomParams 联查选择值
	 * @param advanceSearch 是否是高级查询
	 * @param tablePrefix 表前缀
	 * @param params 主要用于公式
	 * @return sql
	 */
	public String getCustomConditionsSql(Long objId, String tenantKey, List<? extends ViewGroupSet> groupCustomSets,
								  Map<String, Object> groupCustomParams,
								  boolean advanceSearch, String tablePrefix,
								  Map<String, Object> params) {
		return getCustomConditionsSql(objId, tenantKey, groupCustomSets, groupCustomParams,
				advanceSearch, tablePrefix, params, false, "and", null);
	}

	/**
	 * 构造自定义分组条联查询sql
	 * @param objId objid
	 * @param tenantKey tenantKey
	 * @param groupCustomSets 联查设置
	 * @param groupCustomParams 联查选择值
	 * @param advanceSearch 是否是高级查询
	 * @param tablePrefix 表前缀
	 * @param params 主要用于公式
	 * @param conditionType 不同联查组的关系
	 * @param isPhysicalTable 是否物理表
	 * @return sql
	 */
	public String getCustomConditionsSql(Long objId, String tenantKey, List<? extends ViewGroupSet> groupCustomSets,
								  Map<String, Object> groupCustomParams,
								  boolean advanceSearch, String tablePrefix,
								  Map<String, Object> params,boolean isPhysicalTable, String conditionType) {
		return getCustomConditionsSql(objId, tenantKey, groupCustomSets, groupCustomParams,
				advanceSearch, tablePrefix, params, isPhysicalTable, conditionType, null);
	}

	public String getCustomConditionsSql(Long objId, String tenantKey, List<? extends ViewGroupSet> groupCustomSets,
								  Map<String, Object> groupCustomParams,
								  boolean advanceSearch, String tablePrefix,
								  Map<String, Object> params,boolean isPhysicalTable, String conditionType, Long listId) {



		List<String> groupCustomConditions = new ArrayList<>();

		if (Util.isEmpty(listId) && params.containsKey("listId")) {
			listId = Util.getLongValue(params.get("listId"));
		}

		Set<Long> groupIds = new HashSet<>();
		if (Util.isNotEmpty(listId) && listId > 0) {
			// 获取这个视图所有的分组
			List<ListGroup> groups = groupDao.getByListId(listId, tenantKey, 1, 1);
			groupIds.addAll(groups.stream().map(BaseEntity::getId).collect(Collectors.toSet()));
		}


		if (Util.isEmpty(tablePrefix)) {
			tablePrefix = "ebdf_data.";
		}
		List<String> customConditions = new ArrayList<>();
		Map<Long,List<ViewGroupSet>> groupCustomSetsMap  =groupCustomSets.stream()
				.collect(Collectors.groupingBy(ViewGroupSet::getGroupId));
		for (Map.Entry<Long, List<ViewGroupSet>> entry : groupCustomSetsMap.entrySet()) {
			Object value = groupCustomParams.get(StringUtils.toString(entry.getKey()));
			if (Util.isEmpty(value)) {
				continue;
			}
			boolean isGroupCondition = groupIds.contains(entry.getKey());
			List<String> setIds = new ArrayList<>();

			List<String> oneCustomConditions = new ArrayList<>();

			if (value instanceof List ) {
				List valueList = (List)value;

				for (int idx=0;idx<valueList.size();idx++) {
					Object setsObj;
					if (valueList.get(idx) instanceof Map) {
						Map<String, Object> valueMap = (Map<String, Object>) valueList.get(idx);
						setsObj = valueMap.get("GroupCustom_" + StringUtils.toString(entry.getKey()));
					} else {
						setsObj = StringUtils.toString(valueList.get(idx));
					}

					if (setsObj instanceof List) {
						setIds = (List<String>) setsObj;
					} else if (setsObj instanceof String || setsObj instanceof Long) {
						setIds.add(StringUtils.toString(setsObj));
					}

					if (Util.isEmpty(setIds)) {
						continue;
					}

					List<String> setConditions = new ArrayList<>();
					for (ViewGroupSet set : entry.getValue()) {
						if (!setIds.contains(StringUtils.toString(set.getId()))) {
							continue;
						}
						String conditionData = set.getConditionData();
						if (Util.isEmpty(conditionData)) {
							continue;
						}
						String conditionSql = conditionUtil.getConditionSqlNew(StringUtils.toString(objId),
								new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
								}.getType()), tenantKey, tablePrefix, params);
							conditionSql = " (" + tablePrefix +"obj_id="+objId+ conditionSql + ")";
						setConditions.add(conditionSql);
					}
					if (Util.isNotEmpty(setConditions)) {
						String setConditionsSql = "(" + String.join(" or ", setConditions) + ")";
						oneCustomConditions.add(setConditionsSql);
					}

				}
				if (Util.isNotEmpty(oneCustomConditions)) {
					String setConditionsSql = "(" + String.join(" or ", oneCustomConditions) + ")";
					if (isGroupCondition) {
						groupCustomConditions.add(setConditionsSql);
					} else {
						customConditions.add(setConditionsSql);
					}
				}
			}else {
				Object setsObj;
				if (advanceSearch) {
					Map<String, Object> valueMap = (Map<String, Object>) value;
					setsObj = valueMap.get("GroupCustom_" + StringUtils.toString(entry.getKey()));
				} else {
					setsObj = value;
				}

				if (setsObj instanceof List) {
					setIds = (List<String>) setsObj;
				} else if (setsObj instanceof String || setsObj instanceof Long) {
					setIds.add(StringUtils.toString(setsObj));
				}

				if (Util.isEmpty(setIds)) {
					continue;
				}

				List<String> setConditions = new ArrayList<>();
				for (ViewGroupSet set : entry.getValue()) {
					if (!setIds.contains(StringUtils.toString(set.getId()))) {
						continue;
					}
					String conditionData = set.getConditionData();
					if (Util.isEmpty(conditionData)) {
						continue;
					}
					String conditionSql = conditionUtil.getConditionSqlNew(StringUtils.toString(objId),
							new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
							}.getType()), tenantKey, tablePrefix, params);
					conditionSql = " (" + tablePrefix +"obj_id="+objId+ conditionSql + ")";
					setConditions.add(conditionSql);
				}
				if (Util.isNotEmpty(setConditions)) {
					String setConditionsSql = "(" + String.join(" or ", setConditions) + ")";
					if (isGroupCondition) {
						groupCustomConditions.add(setConditionsSql);
					} else {
						customConditions.add(setConditionsSql);
					}
				}
			}
		}

		String customConditionsSql="";
		String groupCustomConditionsSql="";
		if (Util.isNotEmpty(customConditions)) {
			customConditionsSql="("+String.join(" "+conditionType+" ", customConditions)+")";
		}
		if (Util.isNotEmpty(groupCustomConditions)) {
			groupCustomConditionsSql="("+String.join(" and ", groupCustomConditions)+")";
		}
		if (Util.isNotEmpty(customConditionsSql) && Util.isNotEmpty(groupCustomConditionsSql)) {
			return "("+customConditionsSql+") and ("+groupCustomConditionsSql+")";
		} else {
			return customConditionsSql+groupCustomConditionsSql;
		}
	}

	/**
	 * 新增关联查询条件
	 *
	 * @param params 链接参数
	 * @param advanceSearchList 高级查询条件
	 * @param user 当前用户
	 * @param listTemp 列表
	 * @param list 列表（新）
	 * @return 关联查询条件
	 */
	private List<ListFilter> addAssociatedParams(Map<String,Object> params, List<ListFilter> advanceSearchList,
                                                 SimpleEmployee user, Virtualform listTemp,
                                                 com.zalmevel.ebuilder.form.common.entity.list.List list){
		Long.valueOf(StringUtils.toString(params.get("listId")));
		Long objId = list.getObjId();
		Map<Long, ListFilter> target = new HashMap<>(16);
		Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
		List<ListFilter> listQuickOrCommonFilterAll = rightSqlDao.getListQuickOrCommonFilterAll(objId, user.getTenantKey());
		for (ListFilter listFilter : listQuickOrCommonFilterAll) {
			long fieldId = listFilter.getFieldId();
			String number = Util.null2String(listFilter.getNumber());
			String fieldName = Util.null2String(listFilter.getFieldName());
			if (!"0".equals(number)) {
				fieldName = "field_" + number;
			}
			String isContainsStr = fieldName;
			if (listTemp != null) {
				isContainsStr = virtualFormUtil.getPreFixByFieldId(Util.null2String(fieldId), listTemp, user.getTenantKey()) + isContainsStr;
			}
			if(commonSearchFields.containsKey(isContainsStr)){
                target.put(fieldId,listFilter);
			}
		}
		if(CollectionUtils.isNotEmpty(listQuickOrCommonFilterAll)
                &&CollectionUtils.isNotEmpty(advanceSearchList)){
		    for (ListFilter listFilter : advanceSearchList){
		        if("GroupCustom".equalsIgnoreCase(listFilter.getComponentKey())){
		            target.put(listFilter.getId(),listFilter);
                }else {
                    long fieldId = listFilter.getFieldId();
                    target.put(fieldId,listFilter);
                }
            }
        }
		List<ListFilter> listFilters = new ArrayList<>(target.values());
		return listFilters;
	}

	/**
	 * 处理快速检索的参数
	 * @param params 前端传过来的参数
	 * @param listId	视图id
	 * @param employee	用户
	 * @param paramsMap	prepareStatement的参数集
	 * @return	返回值
	 */
	public String getQuickConditionSql(Map<String, Object> params, Long listId, SimpleEmployee employee, List<Map<String, Object>> paramsMap,Virtualform virtualform, Boolean includeDetailField) {
		List<ListFilter> quickSearchList = rightSqlDao.getListQuickOrCommonFilter(listId, employee.getTenantKey(), "0");

		StringBuilder quickSearchSql = getQuickConditionSql(params, quickSearchList, paramsMap, virtualform,
			includeDetailField);

		dealClassificationParams(quickSearchSql, params);

		return quickSearchSql.toString();
	}

	/**
	 * 处理快速检索的参数
	 * @param params 前端传过来的参数
	 * @param quickSearchList 快速检索条件
	 * @param paramsMap	prepareStatement的参数集
	 * @return	返回值
	 */
	public StringBuilder getQuickConditionSql(Map<String, Object> params, List<ListFilter> quickSearchList,  List<Map<String, Object>> paramsMap,Virtualform list, Boolean includeDetailField) {
		if (quickSearchList == null) {
			return new StringBuilder();
		}
		List<String> singleSqlList = new ArrayList<>();

		Map<String, Object> commonSearchFields = SearchParamUtil.getQuickSearchFields(params);
		for (int index = 0; index < quickSearchList.size(); index++) {
			ListFilter quickSearch = quickSearchList.get(index);

			String fieldId = Util.null2String(quickSearch.getFieldId());
			String number = Util.null2String(quickSearch.getNumber());
			final String componentKey = Util.null2String(quickSearch.getComponentKey());
			String fieldName = Util.null2String(quickSearch.getFieldName());
			final String subFormId = StringUtils.toString(quickSearch.getSubFormId());
			boolean isTextArea = Util.equalsIgnoreCase("TextArea", componentKey);
			boolean isDetailField = StringUtils.isNotBlank(subFormId);

			if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
				// 不需要明细字段的过滤条件
				continue;
			}

			if(StringUtils.isEmpty(number)) {
				number = fieldId;
			}

			if (!"0".equals(number)) {
				fieldName = "field_" + number;
			}
			String isContainsStr = fieldName;

			String columnName;
			if (isDetailField) {
				columnName = "FORMDATA_DETAIL.CONTENT";
			} else {
				columnName = "ebdf_data." + fieldName;
			}
			if (list != null){
				String preFix = "";
				if(quickSearch.getObjId().equals(Long.valueOf("0"))) {
					preFix = "t1";
				}else if(quickSearch.getObjId().equals(Long.valueOf("100"))) {
					preFix = "t2";
				}else{
					preFix = quickSearch.getObjId().equals(list.getObjid1()) ? "t1" : "t2";
				}
				isContainsStr = preFix + isContainsStr;
				columnName = preFix+"."+ fieldName;
			}
			if (commonSearchFields.containsKey(isContainsStr)) {
				String fieldValue = Util.null2String(commonSearchFields.get(isContainsStr));
				boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValue);
				if (!"".equals(fieldValue)) {
					fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue, Util.null2String(quickSearch.getObjId()));
					// 明细与实际数据，使用不同的sql
					StringBuilder singleSql = buildQuickSearchSingleSql(isDetailField, isTextArea, fieldId, columnName, "ebdf_data.", containsSpecialChar);
					if (containsSpecialChar) {
						fieldValue = SqlEscapeUtil.likeEscape(fieldValue, '/');
					}
					// 占位符 ? 绑定的参数值
					dealParamsMap(paramsMap, fieldValue);
					singleSqlList.add(singleSql.toString());
				}
			}
		}

		return getJoinSql(singleSqlList);
	}

	/**
	 * 构造快速检索的单个条件sql
	 * @param isDetailField
	 * @param isTextArea
	 * @param fieldId
	 * @return
	 */
	@Deprecated
    public StringBuilder buildQuickSearchSingleSql(boolean isDetailField, boolean isTextArea, String fieldId, String columnName, String tablePrefix) {
		return buildQuickSearchSingleSql(isDetailField, isTextArea, fieldId, columnName, tablePrefix, false);
	}

	/**
	 * 构造快速检索的单个条件sql
	 * @param isDetailField
	 * @param isTextArea
	 * @param fieldId
	 * @return
	 */
	public StringBuilder buildQuickSearchSingleSql(boolean isDetailField, boolean isTextArea, String fieldId, String columnName, String tablePrefix, boolean containsSpecialChar) {
		StringBuilder singleSql = new StringBuilder();
		if (isDetailField) {
			singleSql.append(" exists (");
			if (isTextArea) {
				// TEXT
				singleSql.append(" select 1 from formdata_text where ");
				singleSql.append(" DATA_DETAILS in ( select id from formdata_detail where field_id = ").append(fieldId);
				singleSql.append(" and form_data = ").append(tablePrefix).append("form_data_id) ");
				singleSql.append(" and CONTENT like ").append(getLikeStr(containsSpecialChar));
			} else {
				// DETAIL
				singleSql.append(" select 1 from formdata_detail where FIELD_ID = ").append(fieldId);
				singleSql.append(" and form_data = ").append(tablePrefix).append("form_data_id ");
				singleSql.append(" and ").append(columnName).append(" like ").append(getLikeStr(containsSpecialChar));
			}
			singleSql.append(" )");
		} else {
			if (isTextArea) {
				// TEXT
				singleSql.append(" exists (");
				singleSql.append(" select 1 from formdata_text where ");
				singleSql.append(" DATA_DETAILS in ( select id from formdata_detail where field_id = ").append(fieldId);
				singleSql.append(" and form_data = ").append(tablePrefix).append("form_data_id) ");
				singleSql.append(" and CONTENT like ").append(getLikeStr(containsSpecialChar));
				singleSql.append(" )");
			} else {
				singleSql.append(columnName).append(" like ").append(getLikeStr(containsSpecialChar));
			}
		}
		return singleSql;
	}

	public StringBuilder getJoinSql(List<String> sqlList) {
		return conditionBaseParser.getJointSql(sqlList);
	}

	/**
	 * 处理分类字段相关参数params里面的值送到sql中
	 * @param stringBuilder
	 * @param params
	 */
	private void dealClassificationParams(StringBuilder stringBuilder, Map<String, Object> params) {
		boolean hasExtraCondition = stringBuilder.length() > 0;
		boolean containsKey = params.containsKey("classification");
		if (containsKey) {
			Object classification = params.get("classification");
			String jsonString = JSON.toJSONString(classification);
			List<ClassificationItem> items = JSON.parseArray(jsonString, ClassificationItem.class);
			if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
				String searchClassifications = items.stream().map(ClassificationItem::getClassification)
						.collect(Collectors.joining(","));
				if (StringUtils.isNotBlank(searchClassifications)) {
					stringBuilder
							.append(" AND ").append("ebdf_data.classification in (")
							.append(searchClassifications)
							.append(") ");
				}
			}
		}
	}

	/**
	 * 处理快速检索的参数
	 * @param params	前端传过来的参数
	 * @param listId	视图id
	 * @param employee	用户
	 * @return	返回值
	 */
	public String getQuickConditionSql(Map<String, Object> params, Long listId, SimpleEmployee employee, List<Map<String, Object>> paramsMap,Virtualform virtualform) {
		return getQuickConditionSql(params, listId, employee, paramsMap, virtualform, false);
	}

	public void dealParamsMap(List<Map<String, Object>> paramsMap, Object fieldValue) {
		int paramsSize = paramsMap.size();
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("param_" + paramsSize, fieldValue);
		paramsMap.add(paramMap);
	}

	public void dealParamsMapForDetail(List<Map<String, Object>> paramsMap, String fieldValue, FilterConditionTypeEnum fieldConditionType) {
		dealParamsMapForDetail(paramsMap, fieldValue, fieldConditionType, false);
	}

}

/*
 * Translates page filter configurations, held as nested maps parsed from JSON, into the shapes the
 * query layer consumes: flat condition lists, trees of leaf and parent nodes linked by generated
 * keys, named SQL parameters and SQL where strings. The main path runs from analysisConfigFilter
 * or getFilterTreeFromCondition through func remapping and value normalisation (handleValue,
 * handleDateValue) to generateNodeByCondition and convertFilterToTreeNode; mergeTrees then joins
 * subtrees under a fresh key. Many methods rewrite the filter maps they receive and return those
 * same objects, so callers share state with the result. A separate group turns sql_where and http
 * filters into where strings, either by loading stored SQL or by calling an HTTP endpoint, and
 * writes them onto a QueryDto.
 */
package com.zalmevel.ebuilder.coms.sdk.biz;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.common.util.http.WeaHttpRequest;
import com.zalmevel.common.util.http.WeaHttpResponse;
import com.zalmevel.common.util.http.WeaHttpUtil;
import com.zalmevel.ebuilder.common.enums.VariableEnum;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.FieldUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.ReplaceUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.vo.UserWrapper;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.dto.FilterConvertTreeDto;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.FilterValueUtil;
import com.zalmevel.ebuilder.coms.sdk.core.constants.HrmCompareTypeOptimizedMapping;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.service.ComponentConditionService;
import com.zalmevel.ebuilder.coms.sdk.service.impl.ComponentConditionServiceImpl;
import com.zalmevel.ebuilder.coms.sdk.util.ComponentUtil;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @description: 页面筛选条件解析 按照解析路径排列
 * 数据查询到data、实体转换
 */
public class QueryFilterBiz {

	/**
	 * Several public converters catch exceptions per item and log them here instead of rethrowing,
	 * so one malformed filter item is lost while the others still convert.
	 */
	private static final Logger log = LoggerFactory.getLogger(QueryFilterBiz.class);

	/**
	 *
	 * @description:转换成数据库层面的数据筛选项
	 * @param filterList
	 * @returns: java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
	 */
	public static List<Map<String, Object>> getConfigFilterFields(List<Map<String, Object>> filterList) {

		//最终筛选的结果
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// A null list yields an empty result list, never null.
		if (filterList == null) {
			return result;
		}
		// Each filter item can add zero or more flat condition maps. The try block wraps one item,
		// so an exception (for example a missing "conditions" list) keeps the conditions that item
		// already added, drops the rest of that item, and moves on to the next item.
		for (Map<String, Object> filterItem : filterList) {

			try {

				String fieldType = Util.null2String(filterItem.get("fieldType"));
				String objId = Util.null2String(filterItem.get("objId"));
				String fieldName = Util.null2String(filterItem.get("fieldName"));
				String compType = Util.null2String(filterItem.get("compType"));
				String formatType = Util.null2String(filterItem.get("formatType"));

				// isBrowser uses the shared FieldUtil check with the component type, while
				// isSelect here looks only at the raw field type SELECT or BUSINESSDATA.
				boolean isBrowser = judgeBrowser(fieldType, compType);

				boolean isSelect = EtFieldType.SELECT.value().equalsIgnoreCase(fieldType) || EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType);

				List<Map<String, Object>> conditions = (List<Map<String, Object>>) filterItem.get("conditions");

				for (Map<String, Object> condition : conditions) {
					String funcName = Util.null2String(condition.get("func"));
					String groupId = Util.null2String(condition.get("groupId"));
					String type = Util.null2String(condition.get("type"));
					//value在枚举中的替换
					String value = Util.null2String(condition.get("value"));
					String customSelect = Util.null2String(condition.get("customSelect"));
					String compareFormFieldAlias = "";
					// The subordinate placeholders and a non-empty customSelect stand for a set of
					// ids, so eq becomes aggregate and neq becomes unaggregate; other funcs are
					// kept. The test runs on the raw text before variable parsing.
					if ("{subordinate}".equals(value) || "{allsubordinate}".equals(value) || !"".equals(Util.null2String(customSelect))) {
						//包含改为在...中aggregate
						if (FuncType.EQ.value().equalsIgnoreCase(funcName)) {
							funcName = FuncType.AGGREGATE.value();
						} else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
							funcName = FuncType.UNAGGREGATE.value();
						}
					}
					// Variables are resolved before handleValue runs, so handleValue sees the
					// parsed text; for browser fields with a list value it rebuilds the value from
					// the raw condition anyway.
					value = handleValue(condition, VariableParserBiz.parse(value, funcName), fieldType, compType, isBrowser, formatType, funcName, customSelect);

					//TODO 对动态参数转换后为空处理 -->是浏览/下拉框情况
					if (Util.isEmpty(value) && ("custombyhander".equalsIgnoreCase(type) && isBrowser || "custom".equalsIgnoreCase(type) && isSelect)) {
						funcName = FuncType.EMPTY.value();
					}
					// Empty and not-empty tests produce a null-type item that carries no value,
					// only the isNull flag.
					if (FuncType.EMPTY.value().equalsIgnoreCase(funcName) || FuncType.NEMPTY.value().equalsIgnoreCase(funcName)) {
						result.add(convertFieldNullCondition(objId, fieldName, fieldType, funcName, groupId));
					} else {

						// A date neq with a "start,end" value becomes two conditions in one group,
						// lte start and gte end, which matches dates outside the range. For
						// example, "2024-01-01,2024-12-31" gives lte 2024-01-01 and gte
						// 2024-12-31. The value must contain a comma, otherwise reading the second
						// element throws and the item's catch logs it.
						if (!"formField".equals(type) && EtFieldType.DATE.value().equalsIgnoreCase(fieldType)
								&& FuncType.NEQ.value().equalsIgnoreCase(funcName)) { // 日期类型:不等于
							String[] valueArr = value.split(",");
							if (Util.isEmpty(groupId)) {
								// A groupId is generated when none was configured, so the two
								// halves still share one group.
								groupId = IdGenerator.generate() + "";
							}
							result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[0], groupId, type, compareFormFieldAlias));
							result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[1], groupId, type, compareFormFieldAlias));
						} else {

							//处理字段类型（大于？小于？）
							if ("formField".equals(type)) {

								// For formField conditions the raw value is a map, not a string.
								// Its compareFormField entry holds either one field map or a list
								// of them, and both forms are normalised to a list below.
								Map<String, Object> conditionValues = (Map<String, Object>) condition.get("value");
								List<Map<String, Object>> compareFormFields = new ArrayList<Map<String, Object>>();
								if (conditionValues != null) {

									Object conditionValuesObj = conditionValues.get("compareFormField");
									if (conditionValuesObj instanceof List) {
										compareFormFields = (List<Map<String, Object>>) conditionValuesObj;
									} else if (conditionValuesObj instanceof Map) {
										//为单字段类型
										compareFormFields = Arrays.asList((Map<String, Object>) conditionValuesObj);
									}

									int count = 0;

									for (Map<String, Object> compareFormField : compareFormFields) {
										// With exactly two compared fields, the first becomes gte
										// and the second lte, which forms a between-two-fields
										// range. With one field, or three or more, every field
										// keeps the configured func. count only advances in the
										// two-field case.
										if (compareFormFields.size() == 2) {
											//根据小于号、大于号来区分
											int index = count++;
											funcName = (index == 0) ? FuncType.GTE.value()  : (index == 1 ? FuncType.LTE.value() : funcName);
										}

										//若对比的值为字段，那么值为字段的ID
										value = Util.null2String(compareFormField.get("id"));
										compareFormFieldAlias = Util.null2String(compareFormField.get("shortKey"));
										result.add(convertFieldValueCondition(objId, fieldName, fieldType,
												funcName, value, groupId, type, compareFormFieldAlias));
									}
								}
							} else {
								// For multi-valued select or browser fields, each comma-separated
								// id becomes its own condition. Aggregate gives one eq per id in a
								// shared, possibly generated group. Unaggregate gives one neq per
								// id under the configured groupId, which may be empty. For
								// example, "3,7" with aggregate gives eq 3 and eq 7.
								if ((isSelect || isBrowser) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {
									//select类型的处理
									String[] valueArr = value.split(",");
									if (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName)) {
										//在列表之中--> 转化成eq
										if (Util.isEmpty(groupId)) {
											groupId = IdGenerator.generate() + "";
										}
										for (String arrItem : valueArr) {
											result.add(convertFieldValueCondition(objId, fieldName, fieldType,
													FuncType.EQ.value(), arrItem, groupId, type, compareFormFieldAlias));
										}
									} else {
										//不在列表之中 -->转化成neq
										for (String arrItem : valueArr) {
											result.add(convertFieldValueCondition(objId, fieldName, fieldType,
													FuncType.NEQ.value(), arrItem, groupId, type, compareFormFieldAlias));
										}
									}
								} else {
									// Every other combination passes through as a single condition
									// with the func and value unchanged.
									result.add(convertFieldValueCondition(objId, fieldName, fieldType,
											funcName, value, groupId, type, compareFormFieldAlias));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("err", e);
			}
		}
		return result;
	}

	/**
	 * Legacy entry point: unresolved variables drop the item (filterIsNull true), there is no
	 * source type or dataset group, and the option cache is empty.
	 */
	@Deprecated
	public static Map<String, Object> analysisConfigFilter(Map<String, Object> filter, String parentNode) {
		return analysisConfigFilter(filter, parentNode, true, null, null, new HashMap<>());
	}

    /**
     * @param filter            筛选条件数据
     * @param parentNode        父级的key
     * @param filterIsNull      遇到未知参数，是否过滤掉当前筛选项 -- 移动端大屏
     * @return
     */
    public static Map<String, Object> analysisConfigFilter(Map<String, Object> filter, String parentNode, boolean filterIsNull) {
        // Same defaults as above except that the caller chooses filterIsNull; with no source type,
        // hrmFieldOptimized and the option-cache lookup are skipped.
        return analysisConfigFilter(filter, parentNode, filterIsNull, null, null, new HashMap<>());
    }

	/**
	 *
	 * @Description: 配置的json转数据库条件筛选
	 * @param filter         筛选条件数据
	 * @param parentNode     父级的key
	 * @param sourceType     数据集类型
	 * @param filterIsNull   遇到未知参数，是否过滤掉当前筛选项 -- 移动端大屏
	 * @param datasourceGroupId 数据集组id，上层级(菜单组件)传入
	 * @param optionMap 下拉框缓存
	 */
	public static Map<String, Object> analysisConfigFilter(Map<String, Object> filter, String parentNode, boolean filterIsNull,
														   SourceType sourceType, String datasourceGroupId, Map<String, Object> optionMap) {
		// A null filter yields a new empty map. Callers treat an empty result as "drop this node".
		if (filter == null) {
			return new HashMap<String, Object>();
		}
		// A node with neither datas nor conditions counts as empty, unless it is flagged as a
		// parent with the string "true".
		if (Util.isEmpty(filter.get("datas")) && Util.isEmpty(filter.get("conditions"))) {
			if (!"true".equals(Util.null2String(filter.get("isParent")))) {
				return new HashMap<String, Object>();
			}
		}
		try {

			// Parent node: each child is converted recursively with this node's key as its
			// parentNode. Only non-empty results are kept, and they replace datas in place. If
			// every child drops out the parent returns an empty map, so it disappears from its own
			// parent in turn.
			if(filter.containsKey("datas") || "true".equals(Util.null2String(filter.get("isParent")))) {

				String key = Util.null2String(filter.get("key"));

				List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas")).orElse(new ArrayList<>());

				List<Map<String, Object>> nodeDatas = new ArrayList<>();
				//TODO 子节点需要校验 并过滤
				for (Map<String, Object> data : datas) {

					// The recursive call returns null when filterIsNull is true and a variable
					// cannot be resolved; both null and empty results are left out.
					Map<String, Object> item = analysisConfigFilter(data , key, filterIsNull, sourceType, datasourceGroupId, optionMap);

					if(item != null && !item.isEmpty()){
						nodeDatas.add(item);
					}
				}
				if(nodeDatas.size() == 0){
					return new HashMap<>();
				}
				filter.put("datas", nodeDatas);

			} else {

				// A leaf without conditions is returned unchanged. Its "conditions" entry is a
				// single map here, not the list used by getConfigFilterFields.
				if(Util.isEmpty(filter.get("conditions"))) {
					return filter;
				}
				Map<String, Object> condition = (Map<String, Object>)filter.get("conditions");
                // This runs before type, func and value are read, so when it rewrites them for
                // single-select employee, department or subcompany fields, every later step works
                // on the rewritten values.
                if (sourceType == SourceType.FORM || sourceType == SourceType.LOGIC) {
                    //当出现直属上下级/部门/分部字段多选的条件，转化为查看范围的条件
                    //将含义对应的字段值id放入filter的原始值 条件备注的func改为人力枚举
                    hrmFieldOptimized(filter);
                }
				String type = Util.null2String(condition.get("type"));

				String funcName = Util.null2String(condition.get("func"));


				//groupId分组id
				String groupId = Util.null2String(condition.get("groupId"));
				// 处理可管理的组织字段
				if (isManageAbleOrganize(type)) {
					// Manageable-organisation placeholders in the type are finished here:
					// convertByManageAbleOrganize rewrites func and value in the conditions map,
					// and the leaf is returned without the remaining handling.
					convertByManageAbleOrganize(condition);
					return filter;
				}

				String fieldType = Util.null2String(filter.get("fieldType"));
				String objId = Util.null2String(filter.get("objId"));
				String fieldName = Util.null2String(filter.get("fieldName"));
				String compType = Util.null2String(filter.get("compType"));
				String formatType = Util.null2String(filter.get("formatType"));
				// 字段别名 查询阶段解析
				String fieldAlias = Util.null2String(filter.get("shortKey"));
				// The alias comes from shortKey and is also written back onto the filter so the
				// query stage can resolve it.
				filter.put("fieldAlias", fieldAlias);

				List<String> childrenFields = (List<String>) Optional.ofNullable(filter.get("childrenFields")).orElse(new ArrayList<String>());

				boolean isBrowser = judgeBrowser(fieldType, compType);
				boolean isSelect = judgeSelect(fieldType, compType);
				boolean isDate = judgeDate(fieldType, compType);
				boolean isCascade = judgeCascade(fieldType, compType);
				boolean isVarField = false;
				// mainField默认true，主表字段
				boolean mainField = !"false".equals(Util.null2String(filter.get("mainField")));
				// tableFieldMainField默认true，动态参数中的明细表字段
				boolean tableFieldMainField = true;
				filter.put("mainField", mainField);

				boolean formFieldType = "formField".equals(type);

				boolean containFunction = FuncType.CONTAINS.value().equalsIgnoreCase(funcName);

				// Only string values are eligible for variable parsing. List values such as
				// browser selections skip it, except varField conditions, which force parsing
				// below.
				boolean needParse = condition.get("value") instanceof String;
				//value在枚举中的替换
				String value = Util.null2String(condition.get("value"));
				//级联的情况，将数组转换为字符串
				if(isCascade){
					List<String> values = new ArrayList<String>();
					handleCascaderValue(values,condition.get("value"));
					if(Util.isNotEmpty(values)){
						value = values.stream().collect(Collectors.joining(","));
					}
				}
				String customSelect = Util.null2String(condition.get("customSelect"));
				String compareFormFieldAlias = "";
				if ("{subordinate}".equals(value) || "{allsubordinate}".equals(value) || !"".equals(Util.null2String(customSelect))) {
					//包含改为在...中aggregate
					if (FuncType.EQ.value().equalsIgnoreCase(funcName)) {
						funcName = FuncType.AGGREGATE.value();
					} else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
						funcName = FuncType.UNAGGREGATE.value();
					}
				}
				// Select, browser and cascade fields store ids, so contains becomes aggregate and
				// uncontains becomes unaggregate. For text components the reverse mapping applies:
				// aggregate becomes in and unaggregate becomes notin. For example, a Text
				// component with aggregate ends up with func in.
				if ((isSelect || isBrowser || isCascade) && (containFunction || FuncType.UNCONTAINS.value().equalsIgnoreCase(funcName))) {
					funcName = containFunction ? FuncType.AGGREGATE.value() : FuncType.UNAGGREGATE.value();
				} else if (judgeText(fieldType, compType) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName)
						|| FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {
					funcName = FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) ? FuncType.IN.value() : FuncType.NOTIN.value();
				}
				boolean splitValue = true;
				// For LOGIC sources with multiSelect "false", the whole value stays a single item
				// instead of being split on commas. This flag only reaches the select/browser tree
				// path through the builder below.
				if (sourceType == SourceType.LOGIC && "false".equals(Util.null2String(filter.get("multiSelect")))) {
					splitValue = false;
				}

				// A varField value is a map whose compareVarField holds one field map or a list of
				// them. Each id is wrapped in braces to form a variable placeholder, so ids a and
				// b give "{a},{b}"; an empty id contributes an empty segment.
				if ("varField".equals(type)) {
					//动态参数字段的value解析
					needParse = true;
					isVarField = true;
					List<String> varFieldValues = new ArrayList<String>();
					Object compareVarFieldsObjs = (((Map) condition.get("value")).get("compareVarField"));
					if(compareVarFieldsObjs instanceof Map){
						varFieldValues.add(Util.null2String(((Map) compareVarFieldsObjs).get("id")));
					} else if(compareVarFieldsObjs instanceof List){
						for(Map<String,Object> compareVarFieldsObj : (List<Map<String,Object>>)compareVarFieldsObjs){
							varFieldValues.add(Util.null2String(compareVarFieldsObj.get("id")));
						}
					}
					value = varFieldValues.stream().map(e -> {
						if (Util.isNotEmpty(e)) {
							return "{" + e + "}";
						}
						return "";
					}).collect(Collectors.joining(","));
				}

				// rawValue keeps the text before parsing. Comparing against it shows whether a
				// variable actually resolved, and it lets judgeOrganization recognise organisation
				// variables later.
				String rawValue = value;

                // Parsing only happens when the value is flagged as parseable and the parser
                // reports placeholders in it.
                if(needParse && VariableParserBiz.needParse(value)) {

                    value = VariableParserBiz.parse(value, funcName);
                    //参数解析后如果为空/原值为组织字段，做特殊处理(-1)
					if(!Util.isEmpty(value) && !value.equals(rawValue)){
						if(isVarField && judgeCascade(fieldType, compType)){
							//级联 去掉路径
							int index = value.lastIndexOf(",");
							if(index != -1){
								value = value.substring(index + 1);
							}
						} else if (isVarField && isSelect && sourceType != null) {
							// 参数解析后不同数据源查询的字段值不同，针对浏览按钮被下拉框映射的字段进行处理 需要对下拉框字段查看范围进行参数解析，拿到配置的值
							if ("ComboSelect".equalsIgnoreCase(compType)) {
								// For a ComboSelect varField, the child field and the innermost
								// value are chosen first. The value is then looked up in optionMap
								// under sourceType_datasourceGroupId_objId_fieldName_value, for
								// example "FORM_g1_o1_f1_5", and the option value stored there
								// replaces it.
								Map<String, String> map = getComboSelectFieldAndValueByFilter(childrenFields, value);
								value = map.get("value");
								fieldName = map.get("fieldName");
							}
							value = Util.null2String(optionMap.get(sourceType.name() + "_" + datasourceGroupId + "_" + objId + "_" + fieldName + "_" + value));
						}
					} else {

						// With filterIsNull set, a variable that fails to resolve drops the whole
						// leaf: null is returned and the parent's recursion skips it.
						if(filterIsNull){
							//未知参数，是否过滤掉当前筛选项
							return null;
						}
						//TODO 对查看范围组织字段处理（-1） 对动态参数转换后为空处理->变量小于查询项时(无变量情况不处理)
						if(judgeOrganization(rawValue) && "".equals(value)){
							value = "-1";
						} else {
							//FuncType.valueOf 遇到未知的func会报错，所以需要进行try-catch
							try {
								// Otherwise the comparison becomes a null test. A func whose enum
								// constant reports notType false becomes nempty, and one reporting
								// true becomes empty. A blank func also becomes empty, and so does
								// an unknown name, because FuncType.valueOf throws
								// IllegalArgumentException for it.
								if(!Util.isEmpty(funcName) && !FuncType.valueOf(funcName.toUpperCase()).notType()){
									funcName = FuncType.NEMPTY.value();
								} else {
									funcName = FuncType.EMPTY.value();
								}
							} catch (IllegalArgumentException e){
								funcName = FuncType.EMPTY.value();
							}
						}

					}
				}
				// handleValue normalises the value for the field kind: browser ids, select ids,
				// date completion and number checks. Any range switch it makes is local to it, so
				// funcName here is unchanged.
				value = handleValue(condition, value, fieldType, compType, isBrowser, formatType, funcName, customSelect);
				// For a ComboSelect that is not a varField, the last comma-separated part picks
				// both the value and the child field at the same position. For example,
				// childrenFields [a,b,c] and value "1,4" give field b and value "4", and the
				// filter's fieldName is overwritten.
				if ("ComboSelect".equalsIgnoreCase(compType) && !isVarField) {

					//ComboSelect 特殊处理
					Map<String, String> map = getComboSelectFieldAndValueByFilter(childrenFields, value);
					fieldName = map.get("fieldName");
					value = map.get("value");
					filter.put("fieldName", fieldName);
				}

				// 字段参数解析后为空时，凑成空格式（filter可能有：= ,like ,in, between），原始值为字段且筛选项func为对比的，忽略map赋值
				List<String> emptyList = Arrays.asList(FuncType.EQ.value(), FuncType.AGGREGATE.value(), FuncType.CONTAINS.value(), FuncType.IN.value());
				List<String> unEmptyList = Arrays.asList(FuncType.NEQ.value(), FuncType.UNAGGREGATE.value(), FuncType.UNCONTAINS.value(), FuncType.NOTIN.value());
				// Outside formField comparisons, an empty value turns eq, aggregate, contains or
				// in into an empty test, and neq, unaggregate, uncontains or notin into a
				// not-empty test. Funcs such as gt or lte keep the empty value. These list lookups
				// match case exactly.
				if (!formFieldType && Util.isEmpty(value)) {
					if (emptyList.contains(funcName)) {
						funcName = FuncType.EMPTY.value();
					} else if (unEmptyList.contains(funcName)) {
						funcName = FuncType.NEMPTY.value();
					}
				}

				// A null-test leaf is marked with type "null" and an isNull string, "true" for
				// empty and "false" for not-empty. Its conditions map is left as it is.
				if(FuncType.EMPTY.value().equalsIgnoreCase(funcName) || FuncType.NEMPTY.value().equalsIgnoreCase(funcName)){
					//null条件
					filter.put("type", "null");
					filter.put("isNull", String.valueOf(FuncType.EMPTY.value().equalsIgnoreCase(funcName)));
					return filter;
				}   else {

					//没有正常的条件数据转化掉
					if (formFieldType) {

						//字段类型（大于？小于？）
						Map<String, Object> conditionValues = (Map<String, Object>) condition.get("value");
                        // Each compared field becomes a leaf whose value is the field name, unlike
                        // the id used in getConfigFilterFields. The leaves are merged with
                        // relationship 1 (and). With a single field, mergeTrees returns that leaf
                        // itself.
                        Map<String, Object> filterMarge = new HashMap<String, Object>();
                        List<Map<String, Object>> compareFormFields = new ArrayList<Map<String, Object>>();
                        if (conditionValues != null) {
                            Object conditionValuesObj = conditionValues.get("compareFormField");
                            if (conditionValuesObj instanceof List) {
                                //为单字段类型的字段比较
                                compareFormFields = (List<Map<String, Object>>) conditionValuesObj;
                            } else if (conditionValuesObj instanceof Map) {
                                //为明细表字段比较
                                compareFormFields = Arrays.asList((Map<String, Object>) conditionValuesObj);
                            }

                            int count = 0;

                            for (Map<String, Object> compareFormField : compareFormFields) {
                                if (compareFormFields.size() == 2) {
                                    //根据小于号、大于号来区分
                                    int index = count++;
                                    funcName = (index == 0) ? FuncType.GTE.value() : (index == 1 ? FuncType.LTE.value() : funcName);
                                }
                                // Empty entries are skipped after the counter has already
                                // advanced, so the gte/lte assignment still follows each entry's
                                // position.
                                if (Util.isEmpty(compareFormField)) {
                                    continue;
                                }
                                //若对比的值为字段，那么值为字段名
                                value = Util.null2String(compareFormField.get("name"));
                                compareFormFieldAlias = Util.null2String(compareFormField.get("shortKey"));
                                tableFieldMainField = !"false".equals(Util.null2String(compareFormField.get("mainField")));
                                filter.put("tableFieldMainField", tableFieldMainField);
                                filter = generateNodeByCondition(objId, fieldName, fieldType,
                                        funcName, value, groupId, type, mainField, tableFieldMainField,
                                        fieldAlias, compareFormFieldAlias);
                                filterMarge = mergeTrees(1, filterMarge, filter);
                            }
                            // The merged result replaces the filter; if no entry produced a leaf
                            // it is an empty map, which the parent then drops. When
                            // conditionValues is null, the original filter is returned.
                            filter = filterMarge;
                        }
					} else {
						// Date neq, or a comma value with eq or range, becomes a parent of range
						// leaves. convertFilterToTreeNode rewrites the filter map in place, which
						// is why its result is not assigned. A single-value date becomes one leaf
						// that replaces the filter.
						if(isDate){
							//日期类型
							if(FuncType.NEQ.value().equalsIgnoreCase(funcName) || (value.indexOf(",") > -1 && (FuncType.EQ.value().equalsIgnoreCase(funcName) || FuncType.RANGE.value().equalsIgnoreCase(funcName)))){
								//处理范围和不等于 -->拆分成节点
								convertFilterToTreeNode(filter, value, parentNode, objId, fieldType,
										fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
							} else {

								filter = generateNodeByCondition(objId, fieldName, fieldType,
										funcName, value, groupId, type, mainField, tableFieldMainField,
										fieldAlias, compareFormFieldAlias);
							}
						} else if(EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)){
							//数字类型
							if (value.indexOf(",") > -1) {
								//多值的情况
								convertFilterToTreeNode(filter, value, parentNode, objId, fieldType,
										fieldName, funcName, type, mainField, tableFieldMainField, fieldAlias, compareFormFieldAlias);
							} else {

								filter = generateNodeByCondition(objId, fieldName, fieldType,
										funcName, value, groupId, type, mainField, tableFieldMainField,
										fieldAlias, compareFormFieldAlias);
							}
						} else if ((isSelect || isBrowser) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {

							//select类型的处理
							FilterConvertTreeDto dto = FilterConvertTreeDto.builder()
									.value(value)
									.splitValue(splitValue)
									.parentNode(parentNode)
									.objId(objId)
									.fieldType(fieldType)
									.fieldName(fieldName)
									.funcName(funcName)
									.conditionsType(type)
									.mainField(mainField)
									.tableFieldMainField(tableFieldMainField)
									.fieldAlias(fieldAlias)
									.compareFormFieldAlias(compareFormFieldAlias)
									.matchType(Util.null2String(condition.get("matchType")))
									.build();
							// The filter map is cleared and refilled as a parent node, so the
							// object returned below is the same instance the caller passed in.
							convertFilterToTreeNode(filter, dto);

						} else {

							filter = generateNodeByCondition(objId, fieldName, fieldType,
									funcName, value, groupId, type, mainField, tableFieldMainField,
									fieldAlias, compareFormFieldAlias);

						}
					}
				}
			}
		} catch (Exception e) {
			// On an exception the filter is returned in whatever state it had reached, which may
			// be partly rewritten.
			log.error("解析树形筛选条件异常",e);
		}

		return filter;
	}

    /**
     * 当出现可选人员的字段多选的条件
     * eq in/eq eq/notEq nin/notEq notEq
     */
    private static void hrmFieldOptimized(Map<String, Object> filter) {
        //保留原来查看范围 多选字段
        if (!"false".equals(MapUtils.getString(filter, "multiSelect"))) {
            // Only single-select fields (multiSelect exactly "false") of the Employee, Department
            // and Subcompany components are rewritten; multi-select fields keep their original
            // scope filter.
            return;
        }
        String compType = MapUtils.getString(filter, "compType");
        if (!"Employee".equals(compType) && !"Department".equals(compType) && !"Subcompany".equals(compType)) {
            return;
        }
        Map<String, Object> conditions = MapUtils.getMapObject(filter, "conditions");
        // 静态情况
        String value = "";
        // The static value is either a trimmed string or a list of maps whose ids are joined; for
        // example, [{id:1},{id:2}] gives "1,2".
        if (MapUtils.getObject(conditions, "value") instanceof String) {
            value = Util.null2String(MapUtils.getString(conditions, "value")).trim();
        } else if (MapUtils.getObject(conditions, "value") instanceof List) {
            List<Map<String, Object>> conditionList = Optional.ofNullable((List<Map<String, Object>>) MapUtils.getObject(conditions, "value")).orElse(new ArrayList<>());
            value = conditionList.stream().map(map -> map.get("id")).filter(Objects::nonNull).map(Object::toString).collect(Collectors.joining(","));
        }
        String type = Util.null2String(MapUtils.getString(conditions, "type"));
        // For custom and hand-entered types, the variable is identified from customSelect rather
        // than from the value.
        boolean isCustom = "custom".equals(type) || "custombyhander".equals(type);
        String mappingValue = value;
        if (isCustom) {
            mappingValue = MapUtils.getString(conditions, "customSelect");
        }
        // Only values that VariableEnum recognises continue. The mapping table then picks a new
        // func from the old func and the variable, and a null mapping leaves the conditions
        // untouched.
        VariableEnum variableEnum = VariableEnum.fromValue(mappingValue);
        if (variableEnum == null) {
            return;
        }
        // 设置字段对应的func
        String newFunc = HrmCompareTypeOptimizedMapping.getMapping(MapUtils.getString(conditions, "func"), variableEnum);
        if (newFunc != null) {
            conditions.put("func", newFunc);
            //设置原值task -> user
            UserWrapper user = UserContext.getUser();
            // 解析自定义的动态参数
            if (isCustom && VariableParserBiz.needParse(value)) {
                value = VariableParserBiz.parse(value, MapUtils.getString(conditions, "func"));
            }
            // Employee gets the current user's id and keeps its type. Department and Subcompany
            // get the parsed custom value or the user's own department or subcompany id, and
            // customSelect and type are cleared so later steps treat the value as static.
            switch (compType) {
                case "Employee":
                    conditions.put("value", Util.null2String(user.getId()));
                    break;
                case "Department":
                    conditions.put("value", isCustom ? value : Util.null2String(user.getDepartmentId()));
                    conditions.put("customSelect", "");
                    conditions.put("type", "");
                    break;
                case "Subcompany":
                    conditions.put("value", isCustom ? value : Util.null2String(user.getSubCompanyId()));
                    conditions.put("customSelect", "");
                    conditions.put("type", "");
                    break;
                default:
                    break;
            }
        }
    }

	//***树形条件转换****************************************************************
	//***树形条件转换****************************************************************
	//***树形条件转换****************************************************************
	//***树形条件转换****************************************************************
	//*************************************************************
	public static List<Map<String, Object>> getFilterFields(String filterList){

		// Each search entry with a non-empty value is applied to every listed field as a flat
		// condition. The default func is contains for text fields and eq for number, date and
		// select fields, and a configured funcType overrides it.
		List<Map<String, Object>> filterFieldsParam = new ArrayList<Map<String, Object>>();
		if (Util.isNotEmpty(filterList)) {
			try {
				List<Map> filterMapList = JSONUtil.parseToList(filterList, Map.class);

				for (Map<String, Object> filterMap : filterMapList) {
					String value = Util.null2String(filterMap.get("value"));
					String function = Util.null2String(filterMap.get("funcType"));
					if (Util.isNotEmpty(value)) {
						List<Map<String, Object>> filterFields = (List<Map<String, Object>>) filterMap.get("filterFields");
						if (filterFields != null && filterFields.size() > 0) {
							for (Map<String, Object> filterField : filterFields) {
								String fieldType = Util.null2String(filterField.get("type"));
								String objId = Util.null2String(filterField.get("objId"));
								String fieldName = Util.null2String(filterField.get("fieldName"));
								String groupId = Util.null2String(filterField.get("groupId"));
								String formatType = Util.null2String(filterField.get("formatType"));

								boolean isDate = EtFieldType.DATE.value().equalsIgnoreCase(fieldType);
								boolean isNumber = EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType);
								boolean isSelect = EtFieldType.SELECT.value().equalsIgnoreCase(fieldType) || EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType);

								String funcType = !isNumber && !isDate && !isSelect ? FuncType.CONTAINS.value() : FuncType.EQ.value();

								if (Util.isNotEmpty(function)) {
									funcType = function;
								}
								// The date value is completed to the field's formatType before the
								// condition is built.
								value = handleDateValue(value, fieldType, formatType, funcType);
								filterFieldsParam.add(convertFieldValueCondition(objId, fieldName, fieldType, funcType,value,groupId, null, ""));
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("err", e);
			}
		}
		return filterFieldsParam;
	}

	//打开图表编辑界面，查询所有的筛选条件
	@Deprecated
	public static Map<String, Object> getFiltersByCondition(String datasetId, String filterList,
															Map<String, Object> classificationFilter) {
		// Legacy overload with no dataset type and no group id.
		return getFiltersByCondition(datasetId, "", "", filterList, classificationFilter);
	}

	@Deprecated
	public static Map<String, Object> getFiltersByCondition(String datasetId, String datasetType, String groupId, String filterList,
															Map<String, Object> classificationFilter) {
		// A non-empty datasetType must be an exact SourceType constant name, because Enum.valueOf
		// throws IllegalArgumentException otherwise; that exception is not caught here.
		SourceType sourceType = Util.isEmpty(datasetType) ? null : SourceType.valueOf(datasetType);
		return getFiltersByCondition(new Dataset(datasetId, sourceType, groupId), filterList, classificationFilter);
	}

    /**
     * A blank string, an empty JSON array or a parse failure all yield an empty map; parse
     * failures are also logged.
     */
    public static Map<String, Object> getFiltersByCondition(Dataset dataset, String filterList, Map<String, Object> classificationFilter) {
        Map<String, Object> filterTree = new HashMap<String, Object>();
        if (Util.isNotEmpty(filterList)) {
            try {

                List<Map> filterMapList = JSONUtil.parseToList(filterList, Map.class);

                if (filterMapList == null || filterMapList.size() == 0) {
                    return filterTree;
                }
                filterTree = getFilterTreeFromCondition(dataset, filterMapList, classificationFilter);
            } catch (Exception e) {
                log.error("err", e);
            }
        }
        return filterTree;
    }

    @Deprecated
    public static Map<String, Object> getFilterTreeFromCondition(String datasetId, List<Map> filterMapList, Map<String, Object> classificationFilter) {
        return getFilterTreeFromCondition(datasetId, "", "", filterMapList, classificationFilter);
    }

    @Deprecated
    public static Map<String, Object> getFilterTreeFromCondition(String datasetId, String datasetType, String groupId,
                                                                 List<Map> filterMapList, Map<String, Object> classificationFilter) {
        // Same Enum.valueOf rule for datasetType as in getFiltersByCondition above.
        SourceType sourceType = Util.isEmpty(datasetType) ? null : SourceType.valueOf(datasetType);
        return getFilterTreeFromCondition(new Dataset(datasetId, sourceType, groupId), filterMapList, classificationFilter);
    }

	public static Map<String, Object> getFilterTreeFromCondition(Dataset dataset, List<Map> filterMapList,
																 Map<String, Object> classificationFilter) {
		String datasetId = dataset.getId();
		String datasetType = dataset.getType() != null ? dataset.getType().name() : "";
		String groupId = dataset.getGroupId();
		String dataGroupMemoTime = dataset.getDataGroupMemoTime();
		// Conditions are sorted into an and bucket and an or bucket whose keys are generated up
		// front, so leaves can name their bucket as parentNode before the bucket nodes are built
		// at the end.
		List<Map<String, Object>> andDatas = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> orDatas = new ArrayList<Map<String, Object>>();
		String andKey = Util.null2String(IdGenerator.generate());
		String orKey = Util.null2String(IdGenerator.generate());
		for (Map<String, Object> filterMap : filterMapList) {
			String oriValue = Util.null2String(filterMap.get("value"));

			//conditionType 0 OR 1 AND
			boolean satisfyAllFilterMap = "and".equalsIgnoreCase(Util.null2String(filterMap.get("conditionType")));

			//fieldRelation 0 OR 1 AND
			boolean satisfyAllFilterField = "and".equalsIgnoreCase(Util.null2String(filterMap.get("fieldRelation")));
			String dataType = Util.null2String(filterMap.get("dataType"));
			String funcType = Util.null2String(filterMap.get("funcType"));


			boolean dataTypeIsField = false;
			boolean dataTypeIsCustom = false;
			boolean dataTypeIsClassify = false;

			if ("field".equalsIgnoreCase(dataType)) {
				dataTypeIsField = true;
			} else if ("classification".equalsIgnoreCase(dataType)) {
				dataTypeIsClassify = true;
			} else if ("custom".equalsIgnoreCase(dataType)) {
				dataTypeIsCustom = true;
			}
			// Entries with an empty value are skipped, unless funcType is isNull or isNotNull,
			// which need no value.
			if (Util.isEmpty(oriValue) && !"isNull".equals(funcType) && !"isNotNull".equals(funcType)) {
				continue;
			}
			if (dataTypeIsField || dataTypeIsCustom) {
				List<Map<String, Object>> filterFields = MapUtils.getListMapObject(filterMap, "filterFields", Collections.emptyList());
				// 至少要有两个自定义字段，而且要与条件间的关系(and/or)不同
				List<Map<String, Object>> filterChildren = (!dataTypeIsCustom || filterFields.size() <= 1 || satisfyAllFilterField == satisfyAllFilterMap) ? null : new ArrayList<>();
				// SQL-configured entries produce one sql_where node per field from
				// classificationFilter, added directly to the bucket whatever filterChildren
				// holds.
				if ("sql".equals(Util.null2String(filterMap.get("configType")))) {
					for (Map<String, Object> filterField : filterFields) {
						Map<String, Object> filter = buildCustomSqlFilter(oriValue, filterField, classificationFilter);
						if (satisfyAllFilterMap) {
							andDatas.add(filter);
						} else {
							orDatas.add(filter);
						}
					}
				} else {
					for (Map<String, Object> filterField : filterFields) {
						String fieldType = Util.null2String(filterField.get("type"));
						String objId = Util.null2String(filterField.get("objId"));
						// fieldName falls back to the "name" key when it is missing.
						String fieldName = Util.isEmpty(filterField.get("fieldName")) ? Util.null2String(filterField.get("name")) : Util.null2String(filterField.get("fieldName"));
						String formatType = Util.null2String(filterField.get("formatType"));
						String compType = Util.null2String(filterField.get("compType"));
						String fieldAlias = Util.null2String(filterField.get("shortKey"));

						boolean isDate = judgeDate(fieldType, compType);
						boolean isNumber = judgeNumber(fieldType, compType);
						boolean isSelect = judgeSelect(fieldType, compType);
						boolean isBrowser = judgeBrowser(fieldType, compType);
						boolean isText = judgeText(fieldType, compType);
						// Custom entries carry a func per field, while field entries share the
						// entry's func. convertFuncType then maps UI names such as like, notEq or
						// between onto FuncType values.
						funcType = dataTypeIsCustom ? Util.null2String(filterField.get("funcType")) : funcType;
						funcType = convertFuncType(funcType, fieldType, compType);

						// 选择/签名/密码组件 储存的是id 不作 范围判断
						boolean isPlaceholder = "Placeholder".equalsIgnoreCase(fieldType);

						String parentNode = satisfyAllFilterMap ? andKey : orKey;
						String value = handleDateValue(oriValue, fieldType, formatType, funcType);
						// Area fields take the "value" of the last map in each inner list; other
						// cascaders take the last element of each innermost list. Image and file
						// fields get their value from FilterValueUtil, except in null tests.
						if(judgeCascade(fieldType, compType)){
							Object conditionValue = filterMap.get("value");
							ArrayList<String> values = new ArrayList<String>();
							if(judgeArea(fieldType, compType)){
								handleAreaValue(values, conditionValue);
							} else {
								handleCascaderValue(values, conditionValue);
							}
							value = values.stream().collect(Collectors.joining(","));
						} else if((ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(compType) || ComponentKeyAndDesc.FileComponent.getComponentKey().equals(compType)) && !FuncType.EMPTY.value().equalsIgnoreCase(funcType) && !FuncType.NEMPTY.value().equalsIgnoreCase(funcType)){
							value = FilterValueUtil.handleFileValue(filterMap.get("value"));
						}
						// When no func is configured, the default is aggregate for select and
						// browser fields, eq for number and date fields, and contains for
						// everything else.
						if (Util.isEmpty(funcType)) {
							if (isSelect || isBrowser) {
								funcType = FuncType.AGGREGATE.value();
							} else if (isNumber || isDate) {
								funcType = FuncType.EQ.value();
							} else {
								funcType = FuncType.CONTAINS.value();
							}
						}

						// A non-numeric value on a number field (outside range) is passed through
						// Util.getLongValue with Long.MAX_VALUE as the default, so the comparison
						// still receives a number.
						if (isNumber && !"range".equalsIgnoreCase(funcType) && !NumberUtil.isNumber(value)) {
							// 错误表达式处理
							value = Util.null2String(Util.getLongValue(value, Long.MAX_VALUE));
						}

						Map<String, Object> filterCondition;
						// Three node shapes are possible. Null tests give a null leaf. A parent
						// node is built for multi-valued select or browser ids, comma-separated
						// number or date values, and text contains/uncontains with spaces or "+";
						// Placeholder fields never take this path. Everything else is a single
						// leaf.
						if (FuncType.EMPTY.value().equalsIgnoreCase(funcType) || FuncType.NEMPTY.value().equalsIgnoreCase(funcType)) {
							filterCondition = getNullTreeCondition(objId, fieldName, fieldType, funcType, fieldAlias);
						} else if (!isPlaceholder && (
								((isSelect || isBrowser) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcType) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcType))) ||
										((isNumber || isDate) && value.contains(",")) ||
										(isText && (FuncType.CONTAINS.value().equals(funcType) || FuncType.UNCONTAINS.value().equals(funcType)) && (value.contains(" ") || value.contains("+")))
						)) {
							// The filterField configuration map itself is cleared and rewritten
							// into the parent node, so the caller's list entry is changed.
							convertFilterToTreeNode(filterField, value, parentNode, objId, fieldType,
									fieldName, funcType, null, true, true, fieldAlias, "");
							filterCondition = filterField;
						} else {
							filterCondition = generateNodeByCondition(objId, fieldName, fieldType,
									funcType, value, parentNode, null, true, true, fieldAlias, "");
						}

						if (filterChildren != null) {
							filterChildren.add(filterCondition);
						} else if (satisfyAllFilterMap) {
							andDatas.add(filterCondition);
						} else {
							orDatas.add(filterCondition);
						}
					}
				}
				// A non-empty child group becomes a parent with relationship "1" (and) or "0" (or)
				// from fieldRelation, and it is added to the bucket chosen by conditionType.
				if (Util.isNotEmpty(filterChildren)) {
					Map<String, Object> filter = new HashMap<String, Object>();
					filter.put("isParent", true);
					filter.put("relationship", satisfyAllFilterField ? "1" : "0");
					filter.put("datas", filterChildren);
					if (satisfyAllFilterMap) {
						andDatas.add(filter);
					} else {
						orDatas.add(filter);
					}
				}

			}
			else if (dataTypeIsClassify) {

				// 拿到筛选项配置 筛选项和筛选值相对应 可能有多个筛选值
				String[] values = oriValue.split(",");
				if (values.length == 0) {
					continue;
				}
				Map<String, Object> filterMarge = new HashMap<String, Object>();
				for (int i = 0; i < values.length; i++) {
					Map<String, Object> filter = MapUtils.getMapObject(classificationFilter, values[i]);
					if (filter == null) {
						continue;
					}
					//新版本的取数据方式
					String datasetKey = getUniqueDatasetKey(datasetId, datasetType, groupId, dataGroupMemoTime);
					Map<String, Object> aFilter = MapUtils.getMapObject(filter, datasetKey);
					// Subtrees are merged with relationship 0 (or); missing or empty ones are
					// skipped. mergeTrees sets parentNode on the stored subtree maps themselves.
					filterMarge = mergeTrees(0, filterMarge, aFilter);
				}
				if (satisfyAllFilterMap) {
					andDatas.add(filterMarge);
				} else {
					orDatas.add(filterMarge);
				}
			}
		}
		// Each bucket becomes a parent node only when it has entries. mergeTrees then joins the
		// two with and: one bucket is returned as it is, and none gives an empty map.
		Map<String, Object> andFilter = new HashMap<String, Object>();
		Map<String, Object> orFilter = new HashMap<String, Object>();
		if (andDatas.size() > 0) {
			andFilter.put("key", andKey);
			andFilter.put("isParent", true);
			andFilter.put("relationship", "1");
			andFilter.put("parentNode", "");
			andFilter.put("datas", andDatas);
		}
		if (orDatas.size() > 0) {
			orFilter.put("key", orKey);
			orFilter.put("isParent", true);
			orFilter.put("relationship", "0");
			orFilter.put("parentNode", "");
			orFilter.put("datas", orDatas);
		}
		return mergeTrees(andFilter, orFilter);
	}

	/**
	 * classificationFilter holds each custom filter's SQL text under its id, plus id_type and
	 * id_compType entries written by getClassificationFilterByConditions.
	 */
	public static Map<String, Object> buildCustomSqlFilter(String value, Map<String, Object> filterField, Map<String, Object> classificationFilter) {
		String filterId = Util.null2String(filterField.get("id"));
		String fieldType = Util.null2String(classificationFilter.get(filterId + "_type"));
		String compType = Util.null2String(classificationFilter.get(filterId + "_compType"));

		Map<String, Object> filter = new HashMap<String, Object>();
		String sqlWhere = Util.null2String(classificationFilter.get(filterId));
		// Variables are parsed before the placeholders are filled in.
		sqlWhere = VariableParserBiz.parse(sqlWhere);
		String[] values = value.split(",");
		// A date or number field with two values fills {value1} and {value2} separately; for
		// example, "10,20" puts 10 and 20 in them. Otherwise the whole value replaces {value}.
		// Every inserted value goes through SecurityUtil.ecodeForSql.
		if ((FieldUtil.judgeDate(fieldType, compType) || FieldUtil.judgeNumber(fieldType, compType)) && values.length > 1) {
			sqlWhere = sqlWhere.replace("{value1}", SecurityUtil.ecodeForSql(values[0]));
			sqlWhere = sqlWhere.replace("{value2}", SecurityUtil.ecodeForSql(values[1]));
		} else {
			sqlWhere = sqlWhere.replace("{value}", SecurityUtil.ecodeForSql(value));
		}
		// The result is a sql_where leaf with a fresh key; its SQL text sits under data.condition,
		// which getSqlConditionSqlWhere later reads.
		filter.put("key", Util.null2String(IdGenerator.generate()));
		filter.put("isParent", false);
		filter.put("type", DataConditionFilterType.sql_where);

        Map<String, Object> data = new HashMap<String, Object>();
		data.put("condition", sqlWhere);
		filter.put("data", data);
		return filter;
	}

	//打开数字面板编辑界面，查询筛选条件
	@Deprecated
	public static Map<String, Object> getDigitalPanelFilter(String datasetId, String panelId, String filterList,
															Map<String, Object> classificationFilter) {
		// Legacy overload with no dataset type and no group id.
		return getDigitalPanelFilter(datasetId, "", "", panelId, filterList, classificationFilter);
	}

	public static Map<String, Object> getDigitalPanelFilter(String datasetId, String datasetType, String groupId, String panelId,
															String filterList, Map<String, Object> classificationFilter) {
		Map<String, Object> filterTree = new HashMap<String, Object>();
		if (Util.isEmpty(filterList)) {
			return filterTree;
		}
		try {
			List<Map> filterMapList = JSONUtil.parseToList(filterList, Map.class);
			if (filterMapList == null || filterMapList.size() == 0) {
				return filterTree;
			}
			// Field and custom entries keep only the fields whose refPanelId equals panelId.
			// Entries without fields are left as they are, and the narrowed list is then built
			// into a tree like any other filter list.
			for (Map<String, Object> filterMap : filterMapList) {
				List<Map> list = new ArrayList<Map>();
				List<Map<String, Object>> filterFields = (List<Map<String, Object>>) filterMap.get("filterFields");
				String dataType = Util.null2String(filterMap.get("dataType"));
				if (("field".equalsIgnoreCase(dataType) || "custom".equalsIgnoreCase(dataType))) {
					if (filterFields == null || filterFields.size() == 0) {
						continue;
					}
					for (Map<String, Object> filterField : filterFields) {
						String refPanelId = Util.null2String(filterField.get("refPanelId"));
						if (panelId.equals(refPanelId)) {
							list.add(filterField);
						}
					}
					filterMap.put("filterFields", list);
				}
			}
			return getFilterTreeFromCondition(datasetId, datasetType, groupId, filterMapList, classificationFilter);
		} catch (Exception e) {
			log.error("err", e);
		}
		return filterTree;
	}

	public static Map<String, Object> getClassificationFilterByCondition(Map<String, Object> config) {
		// Wraps a single FilterCondition config so it follows the same path as a list.
		return getClassificationFilterByConditions(Collections.singletonList(config));
	}

	//打开组件时，查询sql中用于动态参数的筛选值
	public static Map<String, Object> getClassificationFilterByComponents(List<LayoutComponentEntity> components) {
		// Chart components contribute their GroupCustom presets, and FilterCondition components
		// contribute classification and custom-SQL entries. putAll means a later component
		// overwrites an earlier one that uses the same key.
		Map<String, Object> result = new HashMap<String, Object>();
		if (components == null || components.size() == 0) {
			return result;
		}
		for (LayoutComponentEntity component : components) {
			if (ComponentUtil.isChartComponent(component.getType())) {
				result.putAll(getClassificationFilterByChart(component.getConfigMap()));
			} else if ("FilterCondition".equals(component.getType())) {
				result.putAll(getClassificationFilterByCondition(component.getConfigMap()));
			}
		}
		return result;
	}

	/**
	 * filterType "group" reads groupFilters; any other value reads commonFilters. Each GroupCustom
	 * set's conditionData JSON receives the component's dataset and goes through datasetToFilter,
	 * stored under the set id; a repeated id overwrites the earlier entry.
	 */
	public static Map<String, Object> getGroupCustomFilterByComponents(List<LayoutComponentEntity> components, String filterType) {
		Map<String, Object> result = new HashMap<>();
		if (components == null) {
			return result;
		}
		for (LayoutComponentEntity component : components) {
			Map<String, Object> config = Optional.ofNullable(component.getConfigMap()).orElse(new HashMap<>());
			Map<String, Object> dataset = config.containsKey("dataset") ? (Map<String, Object>) config.get("dataset") : null;
			Map<String, Object> conditionFilter = config.containsKey("searchConditions") ? (Map<String, Object>) config.get("searchConditions") : new HashMap<>();
			List<Map<String, Object>> commonFilters;
			if ("group".equals(filterType)) {
				commonFilters = conditionFilter.containsKey("groupFilters") ? (List<Map<String, Object>>) conditionFilter.get("groupFilters") : new ArrayList<>();
			} else {
				commonFilters = conditionFilter.containsKey("commonFilters") ? (List<Map<String, Object>>) conditionFilter.get("commonFilters") : new ArrayList<>();
			}
			for (Map<String, Object> commonFilter : commonFilters) {
				String componentKey = Util.null2String(commonFilter.get("componentKey"));
				if (componentKey.equals("GroupCustom")) {
					Map<String, Object> listFilterDefaultSets = commonFilter.containsKey("listFilterDefaultSets") ? (Map<String, Object>) commonFilter.get("listFilterDefaultSets") : new HashMap<>();
					List<Map<String, Object>> listGroupSets = Objects.isNull(listFilterDefaultSets.get("listGroupSets")) ? new ArrayList<>() : (List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets");
					if (CollectionUtils.isNotEmpty(listGroupSets)) {
						for (Map<String, Object> listGroupSet : listGroupSets) {
							String id = Util.null2String(listGroupSet.get("id"));
							String conditionDataString = Util.null2String(listGroupSet.get("conditionData"));
							if (Util.isNotEmpty(conditionDataString)) {
								Map<String, Object> conditionData = (Map<String, Object>) JSONUtil.parse(conditionDataString, Map.class);
								conditionData.put("dataset", dataset);
								Map<String, Object> datasetToFilter = datasetToFilter(new ArrayList<>(Arrays.asList(conditionData)));
								result.put(id, datasetToFilter);
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Each condition that has a dataset is analysed into a tree. Conditions without a dataset are
	 * skipped.
	 */
	public static Map<String, Object> datasetToFilter(List<Map<String, Object>> conditionData) {
		Map<String, Object> datasetToFilter = new HashMap<>();
		for (Map<String, Object> condition : conditionData) {
			Map<String, Object> dataset = (Map<String, Object>) condition.get("dataset");
			if (dataset == null) {
				continue;
			}
			String objId = Util.null2String(dataset.get("id"));
			String type = Util.null2String(dataset.get("type"));
			String groupId = Util.null2String(dataset.get("groupId"));
			String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
			// Unresolved variables drop the condition unless filterIsNull is exactly the string
			// "false".
			Boolean filterIsNull = !"false".equals(Util.null2String(condition.get("filterIsNull")));
			Map<String, Object> filters = QueryFilterBiz.analysisConfigFilter(condition, "", filterIsNull);
			// When analysis yields nothing and the type is not condition (for example sql_where),
			// the raw condition is stored so its SQL is used as it is.
			if (MapUtils.isEmpty(filters) && !(DataConditionFilterType.resolve(condition.get("type")) == DataConditionFilterType.condition)) {
				// 保存时 不需要处理筛选 将sql内容直接放到查询条件
				filters = condition;
			}
			// Each result is stored twice, under the composite key and under the bare dataset id,
			// so readers using either form find it.
			if (filters != null && !filters.isEmpty()) {
				//新版本的取数据方式 表sourceType_datasourceGroupId
				datasetToFilter.put(getUniqueDatasetKey(objId, type, groupId, dataGroupMemoTime), filters);
				//conditionDataMap中的key是字段的id，不会重复，保持原有逻辑，不会找不到数据
				//旧版本的取数据方式
				datasetToFilter.put(objId, filters);
			}
		}
		return datasetToFilter;
	}

    /**
     * Composite key as type_groupId_objId, with _dataGroupMemoTime appended when present. For
     * example, FORM, g1 and 42 give "FORM_g1_42", and adding memo time t gives "FORM_g1_42_t".
     * Readers such as getFilterTreeFromCondition must build the key the same way.
     */
    private static String getUniqueDatasetKey(String objId, String type, String groupId, String dataGroupMemoTime) {
        if (Util.isEmpty(dataGroupMemoTime)) {
            return String.format("%s_%s_%s", type, groupId, objId);
        }
        return String.format("%s_%s_%s_%s", type, groupId, objId, dataGroupMemoTime);
    }

	public static Map<String, Object> getClassificationFilterByConditions(List<Map<String, Object>> configs) {
		Map<String, Object> result = new HashMap<>();
		if (Util.isEmpty(configs)) {
			return result;
		}
		for (Map<String, Object> config : configs) {
			// Two action types are handled: classification options, each holding per-dataset
			// trees, and custom SQL filters stored as plain strings.
			List<Map<String, Object>> filterFields = MapUtils.getListMapObject(config, "filterField", Collections.emptyList());
			for (Map<String, Object> filterField : filterFields) {
				String actionType = Util.null2String(filterField.get("actionType"));
				Map<String, Object> fieldData = MapUtils.getMap(filterField, "fieldData", Collections.emptyMap());
				// 数据集分类
				if ("classification".equals(actionType)) {
					//获取最外面的key
					List<Map<String, Object>> filterOpts = MapUtils.getListMapObject(fieldData, "filterOpts", Collections.emptyList());
					for (Map<String, Object> filterOpt : filterOpts) {
						String id = Util.null2String(filterOpt.get("id"));
						//获取里面的filters
						Map<String, Object> datasetToFilter = new HashMap<>();
						List<Map<String, Object>> conditionData = (List<Map<String, Object>>) filterOpt.get("conditionData");
						for (Map<String, Object> condition : conditionData) {
							Map<String, Object> dataset = (Map<String, Object>) condition.get("dataset");
							if (dataset == null) {
								continue;
							}
							String objId = Util.null2String(dataset.get("id"));
							String datasourceType = Util.null2String(dataset.get("type"));
							String groupId = Util.null2String(dataset.get("groupId"));
							String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
							Boolean filterIsNull = !"false".equals(Util.null2String(condition.get("filterIsNull")));
							Map<String, Object> filters =(Map<String, Object>)condition.get("filters");
							// Stored filters are analysed when they are empty or of type
							// condition; SQL-type filters are kept as stored.
							if (MapUtils.isEmpty(filters) || DataConditionFilterType.resolve(filters.get("type")) == DataConditionFilterType.condition) {
								// 针对sql分类保存的情况做特殊处理
								filters = QueryFilterBiz.analysisConfigFilter((Map<String, Object>)condition.get("filters"), "", filterIsNull);
							}

							if (filters != null && !filters.isEmpty()) {
								//旧版本的取数据方式
								datasetToFilter.put(objId, filters);
								//新版本的取数据方式
								datasetToFilter.put(getUniqueDatasetKey(objId, datasourceType, groupId, dataGroupMemoTime), filters);
							}
						}
						// Each option id is stored even when no dataset produced a filter, in
						// which case its map is empty.
						result.put(id, datasetToFilter);
					}
				}
				// sql语句/自定义组件 场景 查询条件是sql语句
				else if ("custom".equalsIgnoreCase(actionType)) {
					Map<String, Object> customFields = MapUtils.getMapObject(fieldData, "customFields", Collections.emptyMap());
					// For custom SQL, each filterInfo entry with conditionSql stores the SQL under
					// its id, and the field's type and compType under id_type and id_compType;
					// buildCustomSqlFilter reads these keys back.
					if ("sql".equals(Util.null2String(customFields.get("configType")))) {
						List<Map<String, Object>> filterInfo = MapUtils.getListMapObject(customFields, "filterInfo", Collections.emptyList());
						for (Map<String, Object> filter : filterInfo) {
							if (Util.isEmpty(filter.get("conditionSql"))) {
								continue;
							}
							String filterId = Util.null2String(filter.get("id"));
							result.put(filterId, Util.null2String(filter.get("conditionSql")));
							result.put(filterId + "_type", filterField.get("type"));
							result.put(filterId + "_compType", filterField.get("compType"));
						}
					}
				}
			}
		}
		return result;
	}
	
	public static Map<String, Object> getClassificationFilterByChart(Map<String, Object> config) {
		Map<String, Object> result = new HashMap<>();
		// Only configs with searchConditions are read, and a dataset map is then expected
		// alongside them.
		if (config == null || config.isEmpty() || !config.containsKey("searchConditions")) {
			return result;
		}
		Map<String, Object> searchConditions = (Map<String, Object>) config.get("searchConditions");
		Map<String, Object> dataset = (Map<String, Object>)config.get("dataset");
		String datasetId = Util.null2String(dataset.get("id"));
		//新版本的取数据方式 补充数据集类型和groupId
		String datasourceType = Util.null2String(dataset.get("type"));
		String groupId = Util.null2String(dataset.get("groupId"));
		String dataGroupMemoTime = Util.null2String(dataset.get("dataGroupMemoTime"));
		List<Map<String, Object>> commonFilters = Optional.ofNullable((List<Map<String, Object>>) searchConditions.get("commonFilters")).orElse(new ArrayList<>(1));
		for (Map<String, Object> commonFilter : commonFilters) {
			String componentKey = Util.null2String(commonFilter.get("componentKey"));
			if ("GroupCustom".equals(componentKey)) {
				Map<String, Object> listFilterDefaultSets = Optional.ofNullable((Map<String, Object>) commonFilter.get("listFilterDefaultSets")).orElse(new HashMap<>());
				List<Map<String, Object>> listGroupSets = Optional.ofNullable((List<Map<String, Object>>) listFilterDefaultSets.get("listGroupSets")).orElse(new ArrayList<>());
				for (Map<String, Object> listGroupSet : listGroupSets) {
					String id = Util.null2String(listGroupSet.get("id"));
					Map<String, Object> datasetToFilter = new HashMap<>();
					String conditionData = Util.null2String(listGroupSet.get("conditionData"));
                    Boolean filterIsNull = !"false".equals(Util.null2String(listGroupSet.get("filterIsNull")));
					if (Util.isNotEmpty(conditionData)) {
						Map<String, Object> filters = QueryFilterBiz.analysisConfigFilter((Map<String, Object>) JSONUtil.parse(conditionData, Map.class), "", filterIsNull);
						// Unlike getClassificationFilterByConditions, a set id is stored only when
						// its filter tree is non-empty.
						if (filters != null && !filters.isEmpty()) {
							//旧版本的取数据方式
							datasetToFilter.put(datasetId, filters);
							//新版本的取数据方式
							datasetToFilter.put(getUniqueDatasetKey(datasetId, datasourceType, groupId, dataGroupMemoTime), filters);
							result.put(id, datasetToFilter);
						}
					}
				}
			}
		}
		return result;
	}

	//正常的组件/菜单查询筛选项
	public static Map<String, Object> getConfigFilterParam4Sql(List<Map<String, Object>> filterList) {

		// Builds named SQL parameters from flat filter items. Each condition's value is
		// variable-parsed and stored under the field name, so a later condition on the same field
		// overwrites an earlier one.
		Map<String, Object> filterParam = new HashMap<String, Object>();
		if (filterList == null || filterList.size() == 0) {
			return filterParam;
		}
		for (Map<String, Object> filterItem : filterList) {

			try {

				String fieldType = Util.null2String(filterItem.get("fieldType"));
				String fieldName = Util.null2String(filterItem.get("fieldName"));

				List<Map<String, Object>> conditions = (List<Map<String, Object>>) filterItem.get("conditions");

				for (Map<String, Object> condition : conditions) {

					String value = VariableParserBiz.parse(Util.null2String(condition.get("value")));

					convertFilterParam4SqlDataSet(filterParam,fieldName,fieldType,value);
				}
			} catch (Exception e) {
				log.error("err", e);
			}
		}
		return filterParam;
	}

	//大屏筛选条件的查询筛选项
	public static Map<String, Object> getFilterParam4SqlFromPageFilter(Map<String, Object> filterMap) {

		Map<String, Object> filterParam = new HashMap<String, Object>();
		if (filterMap == null || filterMap.size() == 0) {
			return filterParam;
		}
		try {
			// The page filter keeps its flat item list under "filter".
			return getConfigFilterParam4Sql((List<Map<String, Object>>) filterMap.get("filter"));

		} catch (Exception e) {
			log.error("err", e);
		}

		return filterParam;
	}

	//单独的「自定义筛选」组件
	public static Map<String, Object> getFilterParam4Sql(String filterList) {

		// Every field of an entry receives the same trimmed value.
		Map<String, Object> filterParam = new HashMap<String, Object>();
		if (Util.isNotEmpty(filterList)) {
			try {
				List<Map> filterMapList = JSONUtil.parseToList(filterList, Map.class);
				for (Map<String, Object> filterMap : filterMapList) {
					String value = Util.null2String(filterMap.get("value")).trim();
					if (Util.isNotEmpty(value)) {
						List<Map<String, Object>> filterFields = (List<Map<String, Object>>) filterMap.get("filterFields");
						if (filterFields != null && filterFields.size() > 0) {
							for (Map<String, Object> filterField : filterFields) {
								String fieldType = Util.null2String(filterField.get("type"));
								String fieldName = Util.null2String(filterField.get("fieldName"));

								convertFilterParam4SqlDataSet(filterParam,fieldName,fieldType,value);
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("err", e);
			}

		}
		return filterParam;
	}
	//根据conditionType传回的数据
	public static Map<String, Object> getFilterParam4SqlByFilterCondition(String filterList) {
		Map<String, Object> filterParam = new HashMap<String, Object>();
		if (Util.isNotEmpty(filterList)) {
			try {

				// Only "field" entries with a non-empty value produce parameters.
				List<Map> filterMapList = JSONUtil.parseToList(filterList, Map.class);

				if (filterMapList == null || filterMapList.size() == 0) {
					return filterParam;
				}
				for (Map<String, Object> filterMap : filterMapList) {
					String value = Util.null2String(filterMap.get("value"));
					String dataType = Util.null2String(filterMap.get("dataType"));
					if (Util.isEmpty(value) || !"field".equalsIgnoreCase(dataType)) {
						continue;
					}
					List<Map<String, Object>> filterFields = (List<Map<String, Object>>) filterMap.get("filterFields");
					if (filterFields != null && filterFields.size() > 0) {
						for (Map<String, Object> filterField : filterFields) {
							String fieldType = Util.null2String(filterField.get("type"));
							String fieldName = Util.null2String(filterField.get("fieldName"));
							convertFilterParam4SqlDataSet(filterParam,fieldName,fieldType,value);
						}
					}

				}

			} catch (Exception e) {
				log.error("err", e);
			}
		}
		return filterParam;
	}

	//合并树
	@SafeVarargs
	public static Map<String, Object> mergeTrees(Map<String, Object>... trees) {
		// Default relationship 1, meaning and.
		return  mergeTrees(1, trees);
	}

	@SafeVarargs
	public static Map<String, Object> mergeTrees(Integer relationship, Map<String, Object>... trees) {
		// A fresh key becomes the parentNode of each non-empty tree, and this is written onto the
		// input maps. Null or empty trees are ignored.
		Map<String, Object> filterParam = new HashMap<String, Object>();
		String key =  Util.null2String(IdGenerator.generate());
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> tree : trees) {
			if(tree == null || tree.isEmpty()){
				continue;
			}
			tree.put("parentNode", key);
			nodes.add(tree);
		}
		// No trees gives an empty map. A single tree is returned itself and keeps the parentNode
		// key, even though no parent with that key is created.
		if (nodes.size() == 0) {
			return filterParam;
		}
		if (nodes.size() == 1) {
			return nodes.get(0);
		}
		filterParam.put("key", key);
		filterParam.put("isParent", true);
		// The relationship is stored as a string, "1" for and or "0" for or.
		filterParam.put("relationship", Util.null2String(relationship));
		filterParam.put("parentNode", "");
		filterParam.put("datas", nodes);
		return filterParam;
	}

	// *************************************private方法*****************************************************

	/**
	 * 数据库字段sql赋值
	 * @param filterParam
	 * @param fieldName
	 * @param fieldType
	 * @param value
	 */
	private static void convertFilterParam4SqlDataSet(Map<String, Object> filterParam,String fieldName, String fieldType, String value){
		// date类型慎用 to_number()
		boolean isDate = EtFieldType.DATE.value().equalsIgnoreCase(fieldType);
		// Date values are reduced to a start and an end. Brackets are stripped, a single date is
		// doubled to "d,d", and both sides are completed with format "6". When fieldType is
		// "Date", "2024-03" becomes "2024-03-01 00:00:00,2024-03-31 23:59:59". The start goes
		// under fieldName_0 and fieldName, the end under fieldName_1.
		if (isDate) {
			String startDate = "";
			String endDate = "";
			String date = "";

			if (value.startsWith("[") && value.endsWith("]")) {
				value = value.substring(1, value.length() - 1);
			}
			if (!value.contains(",")) {
				value = value + "," + value;
			}
			// 日期类型：补齐年-月-日 时:分:秒
			value = handleDateValue(value, fieldType, "6");

			String[] valueArr = value.split(",");
			startDate = valueArr[0].trim();
			endDate = valueArr[1].trim();
			date = valueArr[0].trim();

			filterParam.put(fieldName + "_0", startDate);
			filterParam.put(fieldName + "_1", endDate);
			filterParam.put(fieldName, date);
		} else if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) {
			// 数字类型，慎用to_date
			long maxNumber = Long.MAX_VALUE;
			// A number parameter is the first value of a range or the single value, parsed as a
			// long; a blank value stays Long.MAX_VALUE. Non-numeric text makes Long.parseLong
			// throw, and the caller's catch logs it.
			if (value.contains(",")) {
				if (value.startsWith("[") && value.endsWith("]") ) {
					value = value.substring(1, value.length() - 1);
				}

				String[] valueArr = value.split(",");
				if(StringUtils.isNotBlank(valueArr[0].trim())){
					maxNumber = Long.parseLong(valueArr[0].trim());
				}
			}else{
				if(StringUtils.isNotBlank(value.trim())){
					maxNumber = Long.parseLong(value.trim());
				}
			}
			filterParam.put(fieldName, maxNumber);
		} else {

			// Any other type is stored as the raw string.
			filterParam.put(fieldName, value);
		}
	}

	/**
	 *
	 * @description: 空值处理
	 * @param objId
	 * @param fieldName
	 * @param fieldType
	 * @param funcType isNull isNotNull
	 * @returns: java.util.Map<java.lang.String,java.lang.Object>
	 */
	private static Map<String, Object> convertFieldNullCondition(String objId, String fieldName,
																 String fieldType, String funcType,
																 String groupId) {

		// Flat null item: isNull is "true" for empty and "false" for not-empty. objId and groupId
		// are added only when non-empty.
		Map<String, Object> convertedItem = new HashMap<String, Object>();

		if (Util.isNotEmpty(objId)) {
			convertedItem.put("objId", objId);
		}
		convertedItem.put("fieldName", fieldName);
		convertedItem.put("fieldType", fieldType);
		convertedItem.put("type", "null");
		convertedItem.put("isNull", String.valueOf(FuncType.EMPTY.value().equalsIgnoreCase(funcType)));
		if (Util.isNotEmpty(groupId)) {
			convertedItem.put("groupId", groupId);
		}
		return convertedItem;
	}

	private static Map<String, Object> getNullTreeCondition(String objId, String fieldName, String fieldType,
														 String funcType, String fieldAlias) {

		// Tree version of the null item. It gets a fresh key and an empty conditions map but no
		// parentNode, which the caller or mergeTrees sets.
		Map<String, Object> convertedItem = new HashMap<String, Object>();

		if (Util.isNotEmpty(objId)) {
			convertedItem.put("objId", objId);
		}
		convertedItem.put("isParent", false);
		convertedItem.put("fieldType", fieldType);
		convertedItem.put("fieldAlias", fieldAlias);
		convertedItem.put("type", "null");
		convertedItem.put("isNull", String.valueOf(FuncType.EMPTY.value().equalsIgnoreCase(funcType)));
		convertedItem.put("fieldName", fieldName);
		convertedItem.put("key", Util.null2String(IdGenerator.generate()));
		convertedItem.put("conditions", new HashMap<>());
		return convertedItem;
	}

	/**
	 *
	 * @description: 正常的筛选项对应
	 * @param objId
	 * @param fieldName
	 * @param fieldType
	 * @param funcType
	 * @param value
	 * @returns: java.util.Map<java.lang.String,java.lang.Object>
	 */
	private static Map<String, Object> convertFieldValueCondition(String objId, String fieldName,
																  String fieldType, String funcType, String value, String groupId, String type, String compareFormFieldAlias) {

		// Flat item whose conditions is a list of func/value maps, in the shape
		// getConfigFilterFields returns.
		Map<String, Object> convertedItem = new HashMap<String, Object>();
		List<Map<String, String>> conditions = new ArrayList<Map<String, String>>();

		// date类型慎用to_number()
		if (!"formField".equals(type) && EtFieldType.DATE.value().equalsIgnoreCase(fieldType)) {

			//date -> 参数解析
			if (FuncType.EQ.value().equalsIgnoreCase(funcType)
					|| FuncType.NEQ.value().equalsIgnoreCase(funcType)
					|| FuncType.GT.value().equalsIgnoreCase(funcType)
					|| FuncType.GTE.value().equalsIgnoreCase(funcType)
					|| FuncType.LT.value().equalsIgnoreCase(funcType)
					|| FuncType.LTE.value().equalsIgnoreCase(funcType)
					|| FuncType.RANGE.value().equalsIgnoreCase(funcType)) {

				String[] valueArr = value.split(",");
				if(valueArr.length > 1){
					if(FuncType.EQ.value().equalsIgnoreCase(funcType) || FuncType.RANGE.value().equalsIgnoreCase(funcType)){
						if(!"".equals(valueArr[0].trim())){
							conditions.add(getCondition(FuncType.GTE.value(), valueArr[0].trim(),
									type,compareFormFieldAlias));
						}
						if(!"".equals(valueArr[1].trim())){
							conditions.add(getCondition(FuncType.LTE.value(), valueArr[1].trim(),
									type,compareFormFieldAlias));
						}
					} else {
						conditions.add(getCondition(funcType, value,
								type,compareFormFieldAlias));
					}
				} else {
					conditions.add(getCondition(funcType, value,
							type, compareFormFieldAlias));
				}
			} else {
				conditions.add(getCondition(funcType, value,
						type, compareFormFieldAlias));
			}
		} else {

			// Number values: the first and last characters are stripped when the value contains
			// brackets. eq or range over two values gives gte and lte. neq over two values gives
			// lt first and gt second under a newly generated groupId. Other multi-value funcs add
			// no condition.
			if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) {

				if(value.contains("[") && value.contains("]")){
					value = value.substring(1, value.length() - 1);
				}
				String[] valueArr = value.split(",");
				if(valueArr.length > 1){
					if(FuncType.EQ.value().equalsIgnoreCase(funcType) || FuncType.RANGE.value().equalsIgnoreCase(funcType)){
						if(!"".equals(valueArr[0].trim())){
							conditions.add(getCondition(FuncType.GTE.value(), valueArr[0].trim(),
									type,compareFormFieldAlias));
						}
						if(!"".equals(valueArr[1].trim())){
							conditions.add(getCondition(FuncType.LTE.value(), valueArr[1].trim(),
									type,compareFormFieldAlias));
						}
					} else {
						if(FuncType.NEQ.value().equalsIgnoreCase(funcType) ){
							groupId = IdGenerator.generate() + "";
							conditions.add(getCondition(FuncType.LT.value(), valueArr[0],
									type,compareFormFieldAlias));
							conditions.add(getCondition(FuncType.GT.value(), valueArr[1],
									type,compareFormFieldAlias));
						}
					}
				} else {
					conditions.add(getCondition(funcType, value,
							type,compareFormFieldAlias));
				}
			} else if(EtFieldType.SELECT.value().equalsIgnoreCase(fieldType)){

				// A select field compared with anything other than eq or neq is relabelled as a
				// string field, so the comparison runs as text.
				if(!FuncType.EQ.value().equalsIgnoreCase(funcType) && !FuncType.NEQ.value().equalsIgnoreCase(funcType)){
					fieldType = EtFieldType.STRING.value();
				}
				conditions.add(getCondition(funcType, value,
						type,compareFormFieldAlias));

			}else {
				conditions.add(getCondition(funcType, value,
						type,compareFormFieldAlias));
			}
		}

		if (Util.isNotEmpty(objId)) {
			convertedItem.put("objId", objId);
		}
		if (Util.isNotEmpty(groupId)) {
			convertedItem.put("groupId", groupId);
		}
		convertedItem.put("fieldName", fieldName);
		convertedItem.put("fieldType", fieldType);
		convertedItem.put("type", "condition");
		convertedItem.put("conditions", conditions);
		return convertedItem;
	}

	/**
	 * 原子节点
	 * @param objId
	 * @param fieldName
	 * @param fieldType
	 * @param funcName
	 * @param value
	 * @param parentNode
	 * @param type
	 * @param mainField
	 * @param tableFieldMainField
	 * @param compareFormFieldAlias
	 * @return
	 */
	private static Map<String, Object> generateNodeByCondition( String objId, String fieldName,
												 String fieldType, String funcName, String value,
												 String parentNode, String type, boolean mainField, boolean tableFieldMainField,
																String fieldAlias, String compareFormFieldAlias){
		// Builds one tree leaf: its conditions is a single map (not a list), and its key is
		// freshly generated.
		Map<String, Object> convertedItem = new HashMap<String, Object>();
		Map<String, String> conditions = new HashMap<>();
		conditions = getCondition(funcName, value, type, compareFormFieldAlias);

		if (Util.isNotEmpty(objId)) {
			convertedItem.put("objId", objId);
		}
		// parentNode is set only when given; otherwise mergeTrees or the caller fills it in.
		if (Util.isNotEmpty(parentNode)) {
			convertedItem.put("parentNode", parentNode);
		}
		convertedItem.put("isParent", false);
		convertedItem.put("key", Util.null2String(IdGenerator.generate()));
		convertedItem.put("fieldName", fieldName);
		convertedItem.put("fieldType", fieldType);
		convertedItem.put("type", "condition");
		convertedItem.put("conditions", conditions);
		convertedItem.put("mainField", mainField);
		convertedItem.put("fieldAlias", fieldAlias);
		// tableFieldMainField is recorded only for formField comparisons, where the compared field
		// may belong to a detail table.
		if("formField".equals(type)){
			convertedItem.put("tableFieldMainField", tableFieldMainField);
		}
		return convertedItem;
	}


	/**
	 * 普通字段筛选项 转换树形筛选结构
	 * @description:
	 * @param filter filter条件
	 * @param value 筛选条件值
	 * @param parentNode 上级路由的key
	 * @param objId
	 * @param fieldType
	 * @param fieldName
	 * @param funcName
	 * @param type
	 * @param mainField
	 * @param tableFieldMainField
	 * @param fieldAlias
	 * @param compareFormFieldAlias
	 */
	private static void convertFilterToTreeNode(Map<String, Object> filter, String value, String parentNode,
												String objId, String fieldType, String fieldName,
												String funcName, String type, boolean mainField,
												boolean tableFieldMainField, String fieldAlias, String compareFormFieldAlias) {
		// Adapter for callers without a builder. splitValue, relationship and matchType are left
		// at the builder's defaults.
		FilterConvertTreeDto dto = FilterConvertTreeDto.builder()
				.value(value)
				.parentNode(parentNode)
				.objId(objId)
				.fieldType(fieldType)
				.fieldName(fieldName)
				.funcName(funcName)
				.conditionsType(type)
				.mainField(mainField)
				.tableFieldMainField(tableFieldMainField)
				.fieldAlias(fieldAlias)
				.compareFormFieldAlias(compareFormFieldAlias).build();
		convertFilterToTreeNode(filter, dto);
	}

	private static void convertFilterToTreeNode(Map<String, Object> filter, FilterConvertTreeDto dto) {

		boolean splitValue = dto.isSplitValue();
		String value = dto.getValue();
		String fieldType = dto.getFieldType();
		String fieldName = dto.getFieldName();
		String objId = dto.getObjId();
		String type = dto.getConditionsType();
		boolean mainField = dto.isMainField();
		boolean tableFieldMainField = dto.isTableFieldMainField();
		String fieldAlias = dto.getFieldAlias();
		String compareFormFieldAlias = dto.getCompareFormFieldAlias();
		String funcName = dto.getFuncName();
		String parentNode = dto.getParentNode();
		String relationship = dto.getRelationship();

		// A null filter has nothing to rewrite, so the call does nothing.
		if (filter == null) {
			return;
		}

		String compType = Util.null2String(filter.get("compType"));

		// With splitValue off, the whole value, commas included, is treated as one item.
		String[] valueArr = splitValue ? value.split(",") : new String[]{value};

		// The new parent key is also each leaf's parentNode, which ties the leaves to the
		// rewritten filter.
		String key = Util.null2String(IdGenerator.generate());
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		// 生成节点
		if ("Placeholder".equals(fieldType)) {
			// 默认为并且
			relationship = "1";
			// 签名/选择/密码组件 储存的是id 不作 范围判断
			nodes.add(generateNodeByCondition(objId, fieldName,
					fieldType, FuncType.EQ.value(), value, key, type, mainField, tableFieldMainField,
					fieldAlias, compareFormFieldAlias));
		} else if(!"formField".equals(type) && judgeDate(fieldType, compType)) {

			// Date neq: a single value gives a neq leaf. Two values give lte first and gte second,
			// which matches dates outside the range, under the builder's relationship. Three or
			// more values add no leaves.
			if(FuncType.NEQ.value().equalsIgnoreCase(funcName)){

				if(valueArr.length == 1){
					//不等于一个日期
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.NEQ.value(), valueArr[0], key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				} else if (valueArr.length == 2) {
					if(!"".equals(valueArr[0].trim())){
						nodes.add(generateNodeByCondition(objId, fieldName,
								fieldType, FuncType.LTE.value(), valueArr[0], key, type, mainField, tableFieldMainField,
								fieldAlias, compareFormFieldAlias));
					}
					if(!"".equals(valueArr[1].trim())){
						nodes.add(generateNodeByCondition(objId, fieldName,
								fieldType, FuncType.GTE.value(), valueArr[1], key, type, mainField, tableFieldMainField,
								fieldAlias, compareFormFieldAlias));
					}
				}
			} else {

				//默认并且
				relationship = "1";
				if(valueArr.length > 0 && !"".equals(valueArr[0].trim())){
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.GTE.value(), valueArr[0].trim(), key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}
				if(valueArr.length > 1 && !"".equals(valueArr[1].trim())){
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.LTE.value(), valueArr[1].trim(), key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}
			}
		} else if (judgeNumber(fieldType, compType)) {

			// Number eq or range gives gte/lte leaves joined with and. Through convertFuncType,
			// "in" on a number becomes eq, so "1,5" means between 1 and 5.
			if (FuncType.EQ.value().equalsIgnoreCase(funcName) || FuncType.RANGE.value().equalsIgnoreCase(funcName)) {

				//默认并且
				relationship = "1";
				if(valueArr.length > 0 && !"".equals(valueArr[0].trim())){
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.GTE.value(), valueArr[0].trim(), key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}
				if(valueArr.length > 1 && !"".equals(valueArr[1].trim())){
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.LTE.value(), valueArr[1].trim(), key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}

			} else if (FuncType.NEQ.value().equalsIgnoreCase(funcName)) {

				if(valueArr.length > 0 && !"".equals(valueArr[0].trim())){
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.LT.value(), valueArr[0], key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}
				if(valueArr.length > 1 && !"".equals(valueArr[1].trim())){

					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, FuncType.GT.value(), valueArr[1], key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}
			} else if (FuncType.IN.value().equalsIgnoreCase(funcName)
					|| FuncType.NOTIN.value().equalsIgnoreCase(funcName)
					|| FuncType.AGGREGATE.value().equalsIgnoreCase(funcName)
					|| FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)		) {
				nodes.add(generateNodeByCondition(objId, fieldName,
						fieldType, funcName, value, key, type, mainField, tableFieldMainField,
						fieldAlias, compareFormFieldAlias));
			}

		} else if(judgeText(fieldType, compType)){

			// Text splits on spaces first and keeps the builder's relationship. Only when there is
			// no space does "+" split with and; for example, "ab+cd" gives two leaves joined with
			// and, while "a b+c" splits only on the space.
			String[] values = {value};
			if(value.contains(" ")){
				values = value.split(" ");
			} else if(value.contains("+")){
				relationship = "1";
				values = value.split("\\+");
			}
			for(String s : values){
				if(Util.isNotEmpty(s)) {
					nodes.add(generateNodeByCondition(objId, fieldName,
							fieldType, funcName, s, key, type, mainField, tableFieldMainField,
							fieldAlias, compareFormFieldAlias));
				}
			}

		} else if (FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName)) {

			//多值的不等于处理
			for (String arrItem : valueArr) {
				nodes.add(generateNodeByCondition(objId, fieldName,
						fieldType, FuncType.UNAGGREGATE.value(), arrItem, key, type, mainField, tableFieldMainField,
						fieldAlias, compareFormFieldAlias));
			}
		} else {

			//多值的在其中c aggregate的处理
			for (String arrItem : valueArr) {
				nodes.add(generateNodeByCondition(objId, fieldName,
						fieldType, FuncType.AGGREGATE.value(), arrItem, key, type, mainField, tableFieldMainField,
						fieldAlias, compareFormFieldAlias));
			}
		}
		//节点生成完成
		filter.clear();
		filter.put("key", key);
		filter.put("isParent", true);
		filter.put("relationship", relationship);
		filter.put("parentNode", parentNode);
		filter.put("datas", nodes);
	}

	private static Map<String, String> getCondition(String funcName, String value, String type, String compareFormFieldAlias){
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("func", funcName);
		condition.put("value", value);
		// For a field-to-field comparison, the compared field moves into fieldValue and value is
		// blanked, so the query layer reads a field reference instead of a literal.
		if("formField".equals(type)){

			condition.put("fieldValue", value);
			condition.put("type", "formField");
			condition.put("value", "");
		}
		if(Util.isNotEmpty(compareFormFieldAlias)){

			condition.put("fieldValueAlias", compareFormFieldAlias);
		}
		return condition;
	}


	// *************************************处理value值*********************************************************

	private static String handleValue(Map<String, Object> condition, String value, String fieldType,
									   String compType, boolean isBrowser, String formatType,
									   String funcName) {
		return handleValue(condition, value, fieldType, compType, isBrowser, formatType, funcName, "");
	}
		private static String handleValue(Map<String, Object> condition, String value, String fieldType,
									   String compType, boolean isBrowser, String formatType,
									   String funcName, String customSelect) {
		// formField conditions hold a map, not a literal, so no normalisation applies to them.
		String conditionType = Util.null2String(condition.get("type"));

		// 表单字段类型过滤
		if("formField".equals(conditionType)){
			return value;
		}

		String selectId = Util.null2String(condition.get("selectId"));

		boolean isCustom = "custom".equalsIgnoreCase(conditionType);

		boolean isDate = judgeDate(fieldType, compType);
		boolean isNumber = EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType);

		// Browser fields that are not hand-entered and have a list value are rebuilt from the item
		// ids. Each id passes through getSubValues with customSelect, and duplicates are removed
		// in first-seen order, so mapped ids 5,5,9 give "5,9". A hand-entered value passes through
		// getSubValues as one string. Errors are logged and the value reached so far is kept.
		if (isBrowser) {
			try {
			    if (!"custombyhander".equals(conditionType)) {
			        if (condition.get("value") instanceof List) {
                        List<Map<String, Object>> array = (List<Map<String, Object>>) condition.get("value");
                        value = "";
                        for (Map<String, Object> item : array) {
                            String id = Util.null2String(item.get("id"));
                            id = getSubValues(customSelect, id);
                            value += id + ",";
                        }
                        if (value.length() > 0) {
                            value = value.substring(0, value.length() - 1);
                            List<String> valueList = Arrays.stream(value.split(",")).distinct().collect(Collectors.toList());
                            value = valueList.stream().collect(Collectors.joining(","));
                        }
                    }
                } else {
                    value = getSubValues(customSelect,value);
                }
			}catch (Exception e) {
				log.error("处理浏览按钮字段value异常 err", e);
			}
		}

		// Custom select or business-data conditions that name a selectId use that id as the value.
		if ((EtFieldType.SELECT.value().equalsIgnoreCase(fieldType)
				|| EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType)) && (isCustom)
				&& Util.isNotEmpty(selectId)) {
			value = selectId;
		}

		// A bracketed value on a custom date or on any number switches the func to range, but only
		// inside this method; the caller's funcName is unchanged.
		if((isDate && isCustom || isNumber)
				&& value.contains("[")
				&& value.contains("]")) {

			// 解析value
			funcName = "range";
		}
		// A 13-character value on a custom date is read as a millisecond timestamp and formatted,
		// unless getLongValue returns -1.
		if (isDate && isCustom && value.length() == 13) {
			// 时间/日期类型,13位的值视为时间戳
			long timestamp = Util.getLongValue(value);
			if (timestamp != -1) {
				value = DateUtil.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
			}
		}

		if((ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(compType) || ComponentKeyAndDesc.FileComponent.getComponentKey().equals(compType)) && !FuncType.EMPTY.value().equalsIgnoreCase(funcName) && !FuncType.NEMPTY.value().equalsIgnoreCase(funcName)){
			value = FilterValueUtil.handleFileValue(condition.get("value"));
		}

		// When the value contains "[", the first and last characters are removed, wherever the
		// bracket actually is.
		if ("range".equalsIgnoreCase(funcName)) {
			// 过滤值范围方括号，即[2024-1-1,2025-1-1] -> 2024-1-1,2025-1-1
			if (Util.isNotEmpty(value) && value.contains("[")) {
				value = value.substring(1, value.length() - 1);
			}
		}


		if(isDate
				&& Util.isNotEmpty(value)
				&& ("eq".equalsIgnoreCase(funcName)
				|| "neq".equalsIgnoreCase(funcName)
				|| "range".equalsIgnoreCase(funcName)
				|| "lt".equalsIgnoreCase(funcName)
				|| "gt".equalsIgnoreCase(funcName)
				|| "lte".equalsIgnoreCase(funcName)
				|| "gte".equalsIgnoreCase(funcName))
			) {

			// Custom eq with {year}: "2024" becomes "2024-01-01 00:00:00, 2024-12-31 23:59:59".
			// With {year}-{month}, "2024-02" becomes the first to the last day of February, where
			// substring(8) takes the day part of DateUtil's last date. A {date:±n} offset covers
			// that whole day.
			if ("custom".equalsIgnoreCase(conditionType) && "eq".equalsIgnoreCase(funcName)) {
				// 自定义的选择框：前台选择了年
				if ("{year}".equalsIgnoreCase(String.valueOf(condition.get("value")))) {
					value = value + "-01-01 00:00:00, " + value + "-12-31 23:59:59";
				} else if ("{year}-{month}".equalsIgnoreCase(String.valueOf(condition.get("value")))) {
					// 自定义的选择框：前台选择了年-月
					value = value + "-01 00:00:00," + value + "-" + DateUtil.getLastDayOfMonth(value + "-01").substring(8) + " 23:59:59";
				} else if (String.valueOf(condition.get("value")).matches("\\{date:(\\+|-)([0-9]*)\\}")) {
					// 自定义的日期偏移 接口返回的数据 YYYY-MM-DD
					value = value + " 00:00:00," + value + " 23:59:59";
				}
			} else if ("custom".equalsIgnoreCase(conditionType) && "neq".equalsIgnoreCase(funcName)) {
				// Custom neq expands to the bounds just outside the year or month:
				// DateUtil.addDate moves one step before the first day and one step after the last
				// day, with times 23:59:59 and 00:00:00.
				if ("{year}".equalsIgnoreCase(String.valueOf(condition.get("value")))) {
					value = DateUtil.addDate(value+"-01-01", -1) + " 23:59:59,"+ DateUtil.addDate(value+"-12-31", 1) + " 00:00:00";
				} else if ("{year}-{month}".equalsIgnoreCase(String.valueOf(condition.get("value")))) {
					value = DateUtil.addDate(value + "-01", -1) + " 23:59:59," + DateUtil.addDate(value + "-" + DateUtil.getLastDayOfMonth(value + "-01").substring(8), 1) + " 00:00:00";
				}
			}
			// The expanded value is then completed to the field's formatType.
			value = handleDateValue(value, fieldType, formatType, funcName);
		}

		// For number fields, each comma part that is not numeric (outside range) goes through
		// Util.getLongValue with Long.MAX_VALUE as the default; other parts stay as they are.
		if (Util.isNotEmpty(value)) {
            String finalFuncName = funcName;
            List<String> values = Arrays.stream(value.split(",")).collect(Collectors.toList());
			values.replaceAll(e -> {
                if (isNumber && !"range".equalsIgnoreCase(finalFuncName) && !NumberUtil.isNumber(e)) {
                    // 错误表达式处理
                    e = Util.null2String(Util.getLongValue(e, Long.MAX_VALUE));
                }
                return e;
            });
            value = StringUtils.join(values, ",");
		}

		return value;
	}

	//移动端列表查询的却分value来源
	public static String handleBrowserValue(Object conditionValue, String value, String customSelect, String conditionType) {
		try {
			if (!"custombyhander".equals(conditionType)) {
				if (conditionValue instanceof List) {
					List<Map<String, Object>> array = (List<Map<String, Object>>) conditionValue;
					value = "";
					for (Map<String, Object> item : array) {
						String id = Util.null2String(item.get("id"));
						id = getSubValues(customSelect, id);
						value += id + ",";
					}
					if (value.length() > 0) {
						value = value.substring(0, value.length() - 1);
						List<String> valueList = Arrays.stream(value.split(",")).distinct().collect(Collectors.toList());
						value = valueList.stream().collect(Collectors.joining(","));
					}
				}
			} else {
				List<String> values = new ArrayList<>();
				if (Util.isNotEmpty(value)) {
					List<String> valueList = Arrays.stream(value.split(",")).collect(Collectors.toList());
					valueList.forEach(e -> {
						values.add(getSubValues(customSelect, e));
					});
					value = values.stream().filter(Util::isNotEmpty).collect(Collectors.joining(","));
				}
			}
		} catch (Exception e) {
			log.error("处理浏览按钮字段value异常 err", e);
		}
		return value;
	}

	public static String  getSubValues(String customSelect,String id) {
		// Delegates to SystemVariableUtil, which maps an id through the customSelect variable.
		return SystemVariableUtil.replaceByTargetId(customSelect, id);
	}
	
	//日期处理
	public static String handleDateValue(String value, String fieldType, String formatType){
		// Overload without a func, so a single value is completed as a start of period.
		return handleDateValue(value, fieldType, formatType, null);
	}

	public static String handleDateValue(String value, String fieldType, String formatType, String funcType) {

		// The value must not be null, because trim is called on it before any check.
		value = value.trim();
		// Completion applies only to fieldType "Date" with a formatType and a real value; the
		// isNull and isNotNull markers pass through unchanged.
		if ("Date".equalsIgnoreCase(fieldType)
				&& Util.isNotEmpty(value)
				&& !"isNull".equals(value)
				&& !"isNotNull".equals(value)) {
			if (StringUtil.isNotNull(formatType)) {
				boolean containSeparation = value.contains(",");
				// [2021,2022]
				String[] dates = value.split(",");
				// A single value is completed to the end of its period for lte and gt, and to the
				// start otherwise. For example, formatType "3" with lte "2024-05" gives
				// "2024-05-31", and gt "2024" gives "2024-12-31". A trailing comma, as in "2024,",
				// is kept after completion.
				if (dates.length == 1) {
					String[] dateTimes = splitDate(dates[0], FuncType.LTE.value().equalsIgnoreCase(funcType) || FuncType.GT.value().equalsIgnoreCase(funcType));
					value = joinDate(dateTimes[0], dateTimes[1], dateTimes[2], dateTimes[3], dateTimes[4], dateTimes[5], formatType);
					if (containSeparation) {
						value = value + ",";
					}
				} else if (dates.length == 2) {

					String begin = "";
					String end = "";
					if (Util.isNotEmpty(dates[0])) {
						String[] beginDateTimes = splitDate(dates[0], false);
						begin = joinDate(beginDateTimes[0], beginDateTimes[1], beginDateTimes[2], beginDateTimes[3], beginDateTimes[4], beginDateTimes[5], formatType);
					}
					if (Util.isNotEmpty(dates[1])) {
						String[] endDateTimes = splitDate(dates[1].trim(), true);
						end = joinDate(endDateTimes[0], endDateTimes[1], endDateTimes[2], endDateTimes[3], endDateTimes[4], endDateTimes[5], formatType);
					}
					value = begin + "," + end;
				}
			}
		}

		return value;
	}

	/**
	 * Splits a date-time text into six parts, filling the missing parts with period-start or
	 * period-end defaults. endOfYear picks the end defaults, so "2024-02" gives day lastDay, which
	 * DateUtil then resolves to the month's real last day.
	 */
	public static String[] splitDate(String value, boolean endOfYear) {
		String[] arrays = value.split(" ");
		String year = "0001";
		String month;
		String day;
		String hour;
		String minute;
		String seconds;
		if (endOfYear) {
			month = "12";
			day = "lastDay";
			hour = "23";
			minute = "59";
			seconds = "59";
		} else {
			month = "01";
			day = "01";
			hour = "00";
			minute = "00";
			seconds = "00";
		}
		// A single token is a date with "-", a time with ":", a 4-character year, or otherwise an
		// hour. Two tokens are a date and a time. With more tokens, only the defaults are used.
		if (arrays.length == 1) {
			String dateTime = arrays[0];
			if (dateTime.contains("-")) {
				String[] dateArray = dateTime.split("-");
				int length = dateArray.length;
				year = dateArray[0];
				month = length > 1 ? dateArray[1] : month;
				day = length > 2 ? dateArray[2] : day;
			} else if (dateTime.contains(":")) {
				String[] timeArray = dateTime.split(":");
				int length = timeArray.length;
				hour = timeArray[0];
				minute = length > 1 ? timeArray[1] : minute;
				seconds = length > 2 ? timeArray[2] : seconds;
			} else if (dateTime.length() == 4) {
				year = dateTime;
			} else {
				hour = dateTime;
			}
		} else if (arrays.length == 2) {
			String date = arrays[0];
			String[] dateArray = date.split("-");
			int dateLength = dateArray.length;
			year = dateArray[0];
			month = dateLength > 1 ? dateArray[1] : month;
			day = dateLength > 2 ? dateArray[2] : day;

			String time = arrays[1];
			String[] timeArray = time.split(":");
			int timeLength = timeArray.length;
			hour = timeArray[0];
			minute = timeLength > 1 ? timeArray[1] : minute;
			seconds = timeLength > 2 ? timeArray[2] : seconds;
		}
		if (day.equals("lastDay")) {
			int daysInMonth = DateUtil.countDayOfMonth(DateUtil.parseToDateTime(year + "-" + month));
			day = daysInMonth < 10 ? "0" + daysInMonth : String.valueOf(daysInMonth);
		}
		return new String[]{year, month, day, hour, minute, seconds};
	}

	public static String joinDate(String year, String month, String day, String hour, String minute, String seconds, String formatType) {

		// An unrecognised formatType gives an empty string, so handleDateValue then produces an
		// empty value or just a comma.
		switch (formatType) {
			//年
			case "1":
				return year;
			//年月
			case "2":
				return year + "-" + month;
			//年月日
			case "3":
			case "4":
				return year + "-" + month + "-" + day;
			//年月日时分
			case "5":
				return year + "-" + month + "-" + day + " " + hour + ":" + minute;
			//年月日时分秒
			case "6":
				return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds;
			//时分
			case "7":
				return hour + ":" + minute;
			//时分秒
			case "8":
				return hour + ":" + minute + ":" + seconds;
			//年月日时
			case "9":
				return year + "-" + month + "-" + day + " " + hour;
			default:
				return "";
		}
	}

	/**
	 * These four checks delegate to FieldUtil so field kinds are classified the same way as by
	 * buildCustomSqlFilter and other FieldUtil callers.
	 */
	public static boolean judgeBrowser(String fieldType, String compType) {
		return FieldUtil.judgeBrowser(fieldType, compType);
	}

	public static boolean judgeSelect(String fieldType, String compType) {
		return FieldUtil.judgeSelect(fieldType, compType);
	}
	
	public static boolean judgeNumber(String fieldType, String compType) {
		return FieldUtil.judgeNumber(fieldType, compType);
	}

	public static boolean judgeDate(String fieldType, String compType) {
		return FieldUtil.judgeDate(fieldType, compType);
	}

	public static boolean judgeArea(String fieldType, String compType) {
		// Either the component type or the field type may name the area level; both are compared
		// ignoring case.
		return "Country".equalsIgnoreCase(compType) || "Province".equalsIgnoreCase(compType)
				|| "District".equalsIgnoreCase(compType) || "City".equalsIgnoreCase(compType)

				|| "Country".equalsIgnoreCase(fieldType) || "Province".equalsIgnoreCase(fieldType)
				|| "District".equalsIgnoreCase(fieldType) || "City".equalsIgnoreCase(fieldType);
	}

	public static boolean judgeCascade(String fieldType, String comType) {
		// Area fields count as cascades too, so every cascade check also covers area fields.
		return judgeArea(fieldType, comType) || "Cascader".equalsIgnoreCase(fieldType) || "Cascader".equalsIgnoreCase(comType);
	}

	public static boolean judgeText(String fieldType, String compType) {
		// Text is decided only by the component type; fieldType is not consulted.
		return "TextArea".equalsIgnoreCase(compType)
				|| "Text".equalsIgnoreCase(compType)
				|| "Phone".equalsIgnoreCase(compType)
				|| "Mobile".equalsIgnoreCase(compType)
				|| "IDCard".equalsIgnoreCase(compType)
				|| "SerialNumber".equalsIgnoreCase(compType)
				|| "Email".equalsIgnoreCase(compType)
				|| "PositionComponent".equalsIgnoreCase(compType)
				|| "String".equalsIgnoreCase(compType);
	}

	public static boolean judgeHrmComSelect(String fieldType) {
		return "EmployeeScope".equalsIgnoreCase(fieldType)
				|| "EmployeeOrganization".equalsIgnoreCase(fieldType)
				|| "EmployeeShare".equalsIgnoreCase(fieldType);
	}

	/**
	 * 对应到转为Component的类型
	 */
	public static String convertComponentKey(String compType) {
		// 假数字类型处理
		if("LocationLongitude".equals(compType) || "LocationLatitude".equalsIgnoreCase(compType)) {
			compType = "NumberComponent";
		}
		if("String".equalsIgnoreCase(compType)) {
			compType = "Text";
		}
		if ("Date".equalsIgnoreCase(compType)) {
			compType = "DateComponent";
		}
		return compType;
	}

	public static String convertFuncType(String funcType, boolean isNumber) {
		// When isNumber is set, the field type passed on is "Number", and no component type is
		// given.
		return convertFuncType(funcType, isNumber ? "Number" : "", "");
	}

	/**
	 * 对应到转为FuncType的类型
	 * 对应{@link com.zalmevel.ebuilder.coms.sdk.enums.FuncType}
	 */
	public static String convertFuncType(String funcType, String fieldType, String compType){

		// funcType must not be null, because a switch on a null String throws
		// NullPointerException. Names not listed below pass through unchanged.
		boolean isNumber = judgeNumber(fieldType, compType);
		boolean isSelect = judgeSelect(fieldType, compType);
		boolean isBrowser = judgeBrowser(fieldType, compType);
		boolean isCascade = judgeCascade(fieldType, compType);

		switch (funcType) {
			case "like":
				funcType = FuncType.CONTAINS.value();
				break;
			case "notLike":
				funcType = FuncType.UNCONTAINS.value();
				break;
			case "notEq":
				funcType = FuncType.NEQ.value();
				break;
			case "inC":
			case "in":

				// For numbers, in maps to eq and notIn to neq, so a comma value is later read as a
				// range; other field kinds map to aggregate and unaggregate.
				if (isNumber) {
					funcType = FuncType.EQ.value();
				} else {
					funcType = FuncType.AGGREGATE.value();
				}
				break;
			case "notInC":
			case "notIn":
				if (isNumber) {
					funcType = FuncType.NEQ.value();
				} else {
					funcType = FuncType.UNAGGREGATE.value();
				}
				break;
			case "between":
				funcType = FuncType.EQ.value();
				break;
			case "isNull":
				funcType = FuncType.EMPTY.value();
				break;
			case "isNotNull":
				funcType = FuncType.NEMPTY.value();
				break;
			case "contains":
				// 选择框/地址/级联选择-》修改功能类型不可包含
				funcType = !isSelect && !isBrowser && !isCascade ? FuncType.CONTAINS.value() : FuncType.AGGREGATE.value();
				break;
			case "uncontains":
				funcType = !isSelect && !isBrowser && !isCascade ? FuncType.UNCONTAINS.value() : FuncType.UNAGGREGATE.value();
				break;
			default:
				break;
		}
		return funcType;
	}

	/**
	 * analysisConfigFilter
	 * 处理filters关于ComboSelect字段部分
	 * 针对饭里的ComboSelect 前置已经解析，无需处理FuncType
	 * @param childrenFields 联合字段在ebuilder的fieldNames
	 * @param value
	 */
	public static Map<String, String> getComboSelectFieldAndValueByFilter(List<String> childrenFields, String value) {
		Map<String, String> map = new HashMap<>();
		String fieldName = "";
		// 针对ComboSelect 只匹配最里面的（现有机制）
		if (value.contains(",")) {
			String[] array = value.split(",");
			int index = array.length - 1;
			value = array[index];
			fieldName = childrenFields.get(index);
		} else if (childrenFields != null && childrenFields.size() > 0) {
			fieldName = childrenFields.get(0);
		}
		map.put("fieldName", fieldName);
		map.put("value", value);
		return map;
	}
	
	/********************************** sqlWhere sql_where类型数据集单独筛选方法 BEGIN **********************************/

	/********************************** sqlWhere sql_where类型数据集单独筛选方法 BEGIN **********************************/
	/********************************** sqlWhere sql_where类型数据集单独筛选方法 BEGIN **********************************/
	/********************************** sqlWhere sql_where类型数据集单独筛选方法 BEGIN **********************************/
	/**
	 *
	 * @Description: 构建queryDto
	 * @return: void
	 * @param filterObj 原始筛选条件
	 * @param queryDto 查询参数
	 */
	public static void buildSqlWhereParamsWithQueryDto(Object filterObj, QueryDto queryDto) {
		// Filters of type condition go through the tree path instead; every other type is turned
		// into a where string and written onto the query.
		if (filterObj instanceof Map) {
			// 将当前筛选条件的所有筛选项转成一个字符串，依次拼接
			DataConditionFilterType filterType = filterType((Map<String, Object>) filterObj);
			if (filterType == DataConditionFilterType.condition) {
				return ;
			}
			String sqlWhere = buildSqlWhereParams(filterObj);
			sqlWhereWithQueryDTO(sqlWhere, queryDto);
		}
	}

	/**
	 *
	 * @Description: 条件关系合并时构建queryDto, 如：第一层and-》 第二层and拼接或者or拼接)
	 * @return: void
	 * @param queryDto 查询参数
	 * @param isAnd 是否是and条件
	 * @param filterObjs 原始筛选条件
	 */
	public static void buildSqlWhereParamsWithQueryDto(QueryDto queryDto, boolean isAnd, Object... filterObjs) {
		try {
			// Empty nodes are pruned from the query's tree first, and a failure while pruning is
			// only logged.
			removeEmpty(queryDto.getConditionTrees());
		} catch (Exception e) {
			log.error("清除空条件异常", e);
		}
		// The non-empty where strings of all filters are joined with and or or depending on isAnd.
		StringJoiner stringJoiner = new StringJoiner(isAnd ? " and " : " or ");
		for (Object filterObj : filterObjs) {
			if (filterObj instanceof Map) {
				String sqlWhereParams = buildSqlWhereParams(filterObj);
				if (StringUtils.isNotEmpty(sqlWhereParams)) {
					stringJoiner.add(sqlWhereParams);
				}
			}
		}
		sqlWhereWithQueryDTO(stringJoiner.toString(), queryDto);
	}


	/**
	 *
	 * @Description: 清除树空条件
	 * @return: void
	 * @param conditionTrees 条件树
	 */
	private static void removeEmpty(ConditionTreeDto conditionTrees) {
		// Depth-first cleanup. A leaf is removed when fieldName, key, conditionValue and
		// conditionId are all null, and a parent is removed when its list is empty after cleaning.
		// The node passed in is never removed itself.
		if (conditionTrees == null) {
			return;
		}
		if (BooleanUtils.isTrue(conditionTrees.getIsParent())) {
			List<ConditionTreeDto> conditionList = conditionTrees.getConditionList();
			if (CollectionUtils.isNotEmpty(conditionList)) {
				Iterator<ConditionTreeDto> iterator = conditionList.iterator();
				while (iterator.hasNext()) {
					ConditionTreeDto next = iterator.next();
					boolean removed = false;
					if (BooleanUtils.isNotTrue(next.getIsParent())) {
						// 非父节点 无任何字段数据 直接移除
						if (next.getFieldName() == null && next.getKey() == null && next.getConditionValue() == null && next.getConditionId() == null) {
							iterator.remove();
							removed = true;
						}
					} else {
						removeEmpty(next);
					}
					if (!removed && BooleanUtils.isTrue(next.getIsParent()) && CollectionUtils.isEmpty(next.getConditionList())) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 *
	 * @Description: 将sqlWhere直接塞入
	 * @return: void
	 * @param sqlWhere 原始条件
	 * @param queryDto 查询参数
	 */
	public static void sqlWhereWithQueryDTO(String sqlWhere, QueryDto queryDto) {
		// Empty strings are ignored. Otherwise variables are parsed, and the string is set as the
		// tree's conditionStr with the filter condition type all.
		if (StringUtils.isNotEmpty(sqlWhere)) {
			ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
			sqlWhere = VariableParserBiz.parse(sqlWhere);
			if (conditionTrees == null) {
				conditionTrees = new ConditionTreeDto();
			}
			conditionTrees.setConditionStr(sqlWhere);
			conditionTrees.setFilterConditionType(DataConditionFilterType.all.getType());
		}
	}

	/**
	 *
	 * @Description: 构建sqlWhere条件 传入的是sql条件中的一项 不含最外层条件关系
	 * @return: java.lang.String
	 * @param filterObj 原始筛选条件
	 */
	public static String buildSqlWhereParams(Object filterObj) {
		// The string is built by type: sql_where reads stored or inline SQL, http calls the
		// endpoint, and condition recurses into datas, joining the children's non-empty strings
		// with and (relationship "1") or or. A condition leaf without datas yields an empty
		// string, and input that is not a map yields null.
		if (filterObj instanceof Map) {
			Map<String, Object> filter = (Map<String, Object>) filterObj;
			String sqlWhere = "";
			DataConditionFilterType filterType = filterType(filter);
			if (DataConditionFilterType.sql_where == filterType) {
				sqlWhere = getSqlConditionSqlWhere(filter);
			} else if (DataConditionFilterType.http == filterType) {
				sqlWhere = getHttpSqlWhere(filter);
			}
			if (DataConditionFilterType.condition == filterType) {
				boolean isAnd = "1".equals(MapUtils.getString(filter, "relationship"));
				if (MapUtils.getObject(filter, "datas") instanceof List) {
					StringJoiner stringJoiner = new StringJoiner(isAnd ? " and " : " or ");
					for (Map<String, Object> aFilter : (List<Map<String, Object>>) MapUtils.getObject(filter, "datas")) {
						DataConditionFilterType aFilterType = filterType(aFilter);
						if (DataConditionFilterType.sql_where == aFilterType) {
							String tempSqlWhere = getSqlConditionSqlWhere(aFilter);
							if (StringUtil.isNotEmpty(tempSqlWhere)) {
								stringJoiner.add(tempSqlWhere);
							}
						} else if (DataConditionFilterType.http == aFilterType) {
							String tempSqlWhere = getHttpSqlWhere(aFilter);
							if (StringUtil.isNotEmpty(tempSqlWhere)) {
								stringJoiner.add(tempSqlWhere);
							}
						} else {
							String tempSqlWhere = buildSqlWhereParams(aFilter);
							if (StringUtil.isNotEmpty(tempSqlWhere)) {
								stringJoiner.add(tempSqlWhere);
							}
						}
					}
					String tempSqlWhere = stringJoiner.toString();
					if (StringUtil.isNotEmpty(sqlWhere) && StringUtil.isNotEmpty(tempSqlWhere)) {
						sqlWhere += " and " + tempSqlWhere;
					}
					else if (StringUtil.isEmpty(sqlWhere) && StringUtil.isNotEmpty(tempSqlWhere))
					{
						sqlWhere = tempSqlWhere;
					}
					else
					{
						sqlWhere = tempSqlWhere;
					}
				}
			}
			// Variables are parsed once more on the combined string before it is returned.
			sqlWhere = VariableParserBiz.parse(sqlWhere);
			return sqlWhere;
		}
		return null;
	}


	/**
	 *
	 * @Description: 转化条件类型
	 * @return: DataConditionFilterType
	 * @param filter 筛选条件
	 */
	public static DataConditionFilterType filterType(Map<String, Object> filter) {
		// A null or empty filter counts as type condition.
		if (MapUtils.isNotEmpty(filter)) {
			return DataConditionFilterType.resolve(MapUtils.getString(filter, "type"));
		}
		return DataConditionFilterType.condition;
	}

	/**
	 *
	 * @Description: 获取sqlCondition的条件
	 * @return: java.lang.String
	 * @param filter sqlCondition条件
	 */
	public static String getSqlConditionSqlWhere(Map<String, Object> filter) {
		// A snowflake-id condition loads its SQL through ComponentConditionService: a missing
		// record gives an empty string and is logged, and an exception gives null. Any other
		// condition is formatted through ReplaceUtil.formatSql. Each key of
		// conditionExternalParams is then replaced literally by its value.
		if (MapUtils.isNotEmpty(filter) && filter.get("data") instanceof Map) {
            String decodeSql;
            // condition为雪花id时从筛选条件表中取sql，否则直接格式化condition
            Map<String, Object> data = MapUtils.getMapObject(filter, "data");
            String condition = MapUtils.getString(data, "condition");
            if (NumberUtil.isSnowflakeId(condition)) {
                try {
                    ComponentConditionService componentConditionService = ComponentConditionServiceImpl.getInstance();
                    ComponentConditionEntity componentConditionEntity = componentConditionService.get(Util.getLongValue(condition));
                    if (componentConditionEntity != null) {
                        decodeSql = Util.null2String(componentConditionEntity.getConditionValue());
                    } else {
                        decodeSql = "";
                        log.error("QueryFilterBiz.getSqlConditionSqlWhere: 筛选条件id对应的数据为空 -> {}", condition);
                    }
                } catch (Exception e) {
                    log.error("QueryFilterBiz.getSqlConditionSqlWhere exception", e);
                    return null;
                }
            } else {
                decodeSql = Util.null2String(ReplaceUtil.formatSql(false, condition));
            }
            // 对sql语句里的占位符进行替换操作
            if (data.get("conditionExternalParams") instanceof Map) {
                Map<String, String> searchParamsMap = MapUtils.getMapObject(data, "conditionExternalParams");
                Set<Map.Entry<String, String>> entries = searchParamsMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    decodeSql = decodeSql.replace(entry.getKey(), entry.getValue());
                }
            }
			return decodeSql;
		}
		return null;
	}

	public static String getHttpSqlWhere(Map<String, Object> filter) {
		Map<String, Object> data = (Map<String, Object>) filter.get("data");
		if (log.isDebugEnabled()) {
			log.debug("http条件配置：{}", JSONUtil.stringify(data));
		}

		// The data map must be present; a blank url makes the method return null without a
		// request.
		String method = MapUtils.getString(data, "method");

		String url = MapUtils.getString(data, "url");

		if (StringUtil.isEmpty(url)) {
			return null;
		}
		url = VariableParserBiz.parse(url).trim();
		String payload = MapUtils.getString(data, "payload");

		String contentType = MapUtils.getString(data, "contentType");
		List<Map<String, Object>> headers = (List<Map<String, Object>>) data.get("headers");
		List<Map<String, Object>> formData = (List<Map<String, Object>>) data.get("formData");
		List<Map<String, Object>> urlParams = (List<Map<String, Object>>) data.get("urlParams");
		String urlParamsString = getUrlParams(urlParams);
		String domain = com.zalmevel.ebuilder.common.util.EbuilderCommonUtil.getDomain() + EbuilderCommonUtil.getBackUrl();
		// A relative url is prefixed with the platform domain and back URL. The url parameters are
		// appended after "?" or "&" even when they are empty.
		if (!url.startsWith("http")) {
			// 拼接ip，端口和地址端口
			url = domain + (url.startsWith("/") ? url : "/" + url);
		}
		if (url.contains("?")) {
			url = url + "&" + urlParamsString;
		} else {
			url = url + "?" + urlParamsString;
		}
		// The caller's cookie is forwarded only when the final url is on the platform's own
		// domain.
		boolean needCurrentDomainCookie = url.startsWith(domain);
		WeaHttpRequest weaHttpRequest = null;
		try {
			// Only GET and POST build a request; any other method reaches the RuntimeException
			// below, which the catch turns into a BusinessException.
			if ("GET".equalsIgnoreCase(method)) {
				weaHttpRequest = WeaHttpUtil.createGet(url);
				setCookieAndHeader(needCurrentDomainCookie, headers, weaHttpRequest);

			} else if ("POST".equalsIgnoreCase(method)) {
				weaHttpRequest = WeaHttpUtil.createPost(url);
				setCookieAndHeader(needCurrentDomainCookie, headers, weaHttpRequest);
				weaHttpRequest.body(SystemVariableUtil.replace(payload));
				// For multipart requests, each form entry's value is variable-parsed; name and
				// value must be non-null.
				if ("multipart/form-data".equalsIgnoreCase(contentType)) {
					HashMap<String, Object> stringStringHashMap = new HashMap<>();
					if (formData != null) {
						for (Map<String, Object> formDatum : formData) {
							String name = formDatum.get("name").toString();
							Object value = formDatum.get("value");
							value = VariableParserBiz.parse(value.toString());
							stringStringHashMap.put(name, value);
						}
					}
					weaHttpRequest.form(stringStringHashMap);
				}
			}
			if (weaHttpRequest == null) {
				throw new RuntimeException();
			}
			weaHttpRequest.header("Content-Type", contentType);
			weaHttpRequest.timeOut(5000);
			if (log.isInfoEnabled()) {
				log.info("执行http筛选请求url：{}", url);
			}
			WeaHttpResponse execute = weaHttpRequest.execute();
			String body = execute.body();
			log.info("http请求结果：{}", body);
			if (!StringUtils.isNotEmpty(body)) {
				return null;
			}
			// The response must be JSON with code 200 and status "true", and its data field is
			// returned as the where string. An empty body gives null. Every failure, including the
			// BusinessException thrown here, is rethrown wrapped in a BusinessException.
			Map parse = JSONUtil.parse(body, Map.class);
			int code = Util.getIntValue(parse.get("code"));
			if (code != 200 || !"true".equalsIgnoreCase(String.valueOf(parse.get("status")))) {
				throw new BusinessException(SystemEnv.getHtmlLabelName(231381L, "自定义接口异常"));
			}
			return String.valueOf(parse.get("data"));
		} catch (Exception e) {
			log.info("ebuilder http异常", e);
			throw new BusinessException(SystemEnv.getHtmlLabelName(231381L, "自定义接口异常"), e);
		}
	}

	// 设置cookei
	public static void setCookieAndHeader(List<Map<String, Object>> headers, WeaHttpRequest weaHttpRequest) {
		// Public overload that always forwards the current cookie.
		setCookieAndHeader(true, headers, weaHttpRequest);
	}
	// 设置cookei
	private static void setCookieAndHeader(boolean needCurrentDomainCookie, List<Map<String, Object>> headers, WeaHttpRequest weaHttpRequest) {
		String cookie = "";
		// The cookie comes from the current servlet request, or from RequestParamsHolder when no
		// request is bound to the thread.
		HttpServletRequest request = RequestHolder.getRequest();
		if (request == null) {
			try {
				Map<String, String> requestParams = RequestParamsHolder.getRequestParams();
				if (requestParams != null) {
					cookie = requestParams.get("cookie");
				}
			} catch (Exception e) {
				log.error("获取cookie失败", e);
			}
		} else {
			cookie = request.getHeader("cookie");
		}
		if (needCurrentDomainCookie && Util.isNotEmpty(cookie)) {
			weaHttpRequest.cookie(cookie);
		}
		if (headers == null) {
			return;
		}
		// Each configured header's value is variable-parsed; its name and value must be non-null.
		for (Map<String, Object> header : headers) {
			weaHttpRequest.header(header.get("name").toString(), VariableParserBiz.parse(header.get("value").toString()));
		}
		return ;
	}

	/**
	 * 判断字段值是否与组织相关
	 * @param value
	 * @return
	 */
	public static boolean judgeOrganization(String value){
		// Matches the raw value against VariableEnum constant names; a value that is not a
		// constant name gives false.
		try {
			return VariableEnum.valueOf(value).isOrganization();
		}catch (IllegalArgumentException e){
			return false;
		}
	}
	
	/**
	 * Sub-trees' condition lists are appended to main's list, and their condition strings are
	 * joined with and when both are non-empty. dataset must contain an "id" entry. Nothing changes
	 * when no sub-tree is given.
	 */
	public static void mergeConditionTree(Map<String, Object> dataset, ConditionTreeDto main, ConditionTreeDto... subConditionTreeDtos) {
		if (subConditionTreeDtos == null || subConditionTreeDtos.length == 0) {
			return;
		}
		String objId = dataset.get("id").toString();

		String conditionStr = main.getConditionStr();
		main.setFilterConditionType(DataConditionFilterType.all.getType());
		List<ConditionTreeDto> mainConditionList = main.getConditionList();
		if (CollectionUtils.isEmpty(mainConditionList)) {
			main.setConditionList(new ArrayList<>());
			mainConditionList = main.getConditionList();
		}
		boolean modified = false;
		for (ConditionTreeDto subCondition : subConditionTreeDtos) {
			if (subCondition != null) {
				modified = true;
				if (StringUtil.isNotEmpty(conditionStr) && StringUtil.isNotEmpty(subCondition.getConditionStr())) {
					conditionStr = conditionStr + " and " + subCondition.getConditionStr();
				}
				List<ConditionTreeDto> conditionList = subCondition.getConditionList();
				if (CollectionUtils.isNotEmpty(conditionList)) {
					mainConditionList.addAll(conditionList);
				}
			}
		}
		if (modified) {
			main.setConditionStr(conditionStr);
			// A non-empty merged list makes main a parent, with relationship 1 (and) and the
			// dataset id as objId unless these are already set.
			if (mainConditionList.size() > 0) {
				main.setIsParent(true);
				if (StringUtil.isEmpty(main.getRelationship())) {
					main.setRelationship("1");
				}
				if (StringUtil.isEmpty(main.getObjId())) {
					main.setObjId(objId);
				}
			}
		}
	}

	/**
	 * Builds "name=value" pairs joined with "&" after parsing each value for variables. Null input
	 * gives an empty string, and each value must be non-null.
	 */
	public static String getUrlParams(List<Map<String, Object>> urlParams) {
		if (urlParams == null) {
			return "";
		}
		return urlParams.stream().map(data ->
				data.get("name") + "=" +
						VariableParserBiz.parse(data.get("value").toString())).collect(Collectors.joining("&"));
	}

	/**
	 * Recurses into nested lists, and from each list takes only its last scalar element, skipping
	 * duplicates. For example, [[1,4,9],[1,4,7]] gives ["9","7"]. Scalars before the last one are
	 * ignored, while nested lists anywhere are still visited.
	 */
	public static void handleCascaderValue(List<String> values, Object conditionValue) {
		if(conditionValue instanceof List){
			List list = (List)conditionValue;
			for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
				Object next =  iterator.next();
				if(next instanceof List){
					handleCascaderValue(values, next);
				} else {
					if(iterator.hasNext()){
						continue;
					}
					if(!values.contains(Util.null2String(next))){
						values.add(Util.null2String(next));
					}
				}
			}
		}

	}
	/**
	 * From each inner list, the "value" of its last map is taken; for example,
	 * [[{value:p1},{value:c2}]] gives ["c2"]. Entries that are not lists, and last elements that
	 * are not maps, are skipped.
	 */
	public static void handleAreaValue(List<String> values, Object conditionValue) {
		if(conditionValue instanceof List){
			List conList = (List)conditionValue;
			for (Object o : conList) {
				if (o instanceof List) {
					List itemList = (List) o;
					if (itemList.size() > 0) {
						Object mapObj = (itemList.get(itemList.size() - 1));
						if (mapObj instanceof Map) {
							Map map = (Map) mapObj;
							values.add(Util.null2String(map.get("value")));
						}
					}
				}
			}
		}
	}

	/**
	 * Walks the tree iteratively with a stack. Children are pushed in reverse so they are visited
	 * in their original order. String condition values are replaced in place with their variables
	 * resolved, and each formField comparison's compareFormField map is collected.
	 */
	public static List<Map<String, Object>> getFieldsInFilter(Map<String, Object> filter) {
    	List<Map<String, Object>> result = new ArrayList<>();
    	if (filter == null || filter.isEmpty()) {
			return result;
		}
		Stack<Map<String, Object>> stack = new Stack<Map<String, Object>>();
		stack.push(filter);
		while (!stack.isEmpty()) {
			Map<String, Object> children = stack.pop();
			if (children.containsKey("conditions")) {
				Map<String, Object> conditions = MapUtils.getMapObject(children, "conditions");
				if (MapUtils.getObject(conditions, "value") instanceof String) {
					String replace = SystemVariableUtil.replace(MapUtils.getString(conditions, "value"));
					conditions.put("value",replace);
				}
				if ("formField".equals(MapUtils.getObject(conditions, "type"))) {
					Map<String, Object> value = MapUtils.getMapObject(conditions,"value");
					Map<String, Object> varField = MapUtils.getMapObject(value,"compareFormField");
					if (varField != null && !varField.isEmpty()) {
						result.add(varField);
					}
				}
			}
			if (children.get("datas") != null) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) children.get("datas");
				for (int i = list.size() - 1; i >= 0; i--) {
					stack.push(list.get(i));
				}
			}
		}
		return result;
	}
	
	private static boolean isManageAbleOrganize(String type) {
		// In these conditions the type field holds one of the manageable-organisation
		// placeholders.
		return "{manageableorganize}".equals(type)
				|| "{departmentmanageableorganize}".equals(type)
				|| "{supcompanymanageableorganize}".equals(type);
	}
	
	/**
	 * Only map values are converted. The role or organisation permission type turns aggregate into
	 * its positive permission func and any other func into the negated one, while other permission
	 * types keep the func. The value becomes the joined permission ids, for example "3,8".
	 */
	private static void convertByManageAbleOrganize(Map<String, Object> conditions) {
		if (conditions.get("value") instanceof Map) {
			Map<String, Object> valueMap = MapUtils.getMapObject(conditions, "value");
			String func = Util.null2String(conditions.get("func"));
			String permissionType = Util.null2String(valueMap.get("permissionType"));
			if ("specifyRolePermissions".equals(permissionType)) {
				func = "aggregate".equals(func) ? "roleorgper" : "notroleorgper";
			} else if ("specifyOrgPermissions".equals(permissionType)) {
				func = "aggregate".equals(func) ? "authorgper" : "notauthorgper";
			}
			conditions.put("func", func);
			List<Map<String, Object>> permissionDatas = MapUtils.getListMapObject(valueMap, "permissionDatas", new ArrayList<>());
			conditions.put("value", String.join(
					",", permissionDatas.stream().map(data -> Util.null2String(data.get("id")))
							.collect(Collectors.toList())));
		}
		return;
	}
}

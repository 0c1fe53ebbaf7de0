/*
 * Resolves default and filter values for date-type condition fields into start/end ranges, option
 * keys or date-menu spans. matchType selects the fields this parser handles. parseFieldFilter
 * rewrites the listFilterDefaultSets map taken from commonFilter in place. parse reads that same
 * map, so its result reflects any rewrite done earlier. conditionParameters, intrinsicValue and
 * dynamicParameters each turn a differently shaped stored value into a range list through
 * ConditionParserUtil. Start bounds are normalised with GTE and end bounds with LTE through
 * handleDateValue. The private helpers at the end expand grouped year, half-year, quarter and
 * month menu values.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.AbstractConditionParser;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util.ConditionParserUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.dto.conditions.DefaultValueParseDto;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 日期类型
 */
@Service
public class DateParser extends AbstractConditionParser {

	/**
	 * Used only by the JSON helpers below, which log and swallow their own exceptions instead of
	 * propagating them.
	 */
	private static final Logger log = LoggerFactory.getLogger(DateParser.class);
	

	@Override
	public boolean matchType(String type, String compType) {
		// Decides from the field type and component type whether this parser handles the field at
		// all.
		return QueryFilterBiz.judgeDate(type, compType);
	}

	@Override
	public Object filterListFilterValueProcessor(DefaultValueParseDto params, Object value) {
		// A List value becomes a comma-joined string of at most its first two elements, because a
		// date range has only a start and an end; [a, b, c] becomes "a,b" and an empty list
		// becomes "". Any value that is not a List is returned unchanged.
		if(value instanceof List) {
			Stream<?> stream = ((List) value).stream();
			// The limit is applied only when there are more than two elements; one or two elements
			// are joined as they are.
			if(((List) value).size() > 2) {
				stream = stream.limit(2);
			}
			value = stream.map(Object::toString)
					.collect(Collectors.joining(","));// 时间范围值只能两个，数组转字符串
		}
		return value;
	}

	/**
	 * 前端值转显示值
	 * @param params
	 */
	@Override
	public void parseFieldFilter(DefaultValueParseDto params) {
		// Writes its results back into listFilterDefaultSets in place and returns nothing:
		// startValue, endValue and defaultType "1" (static) are set there for parse to read later.
		String fieldFilterValue = params.getFieldFilterValue();//前端值
		Map<String, Object> commonFilter = params.getCommonFilter();//条件
		Map<String, Object> currentField = params.getCurrentField();//字段信息
		String dateFormatType = Util.null2String(currentField.get("formatType"));
		String type = Util.null2String(MapUtils.getString(currentField, "type"));
		Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets");//条件设置
		int isDateMenu = Util.getIntValue(Util.null2String(listFilterDefaultSets.get("isDateMenu")));
		int optionEnable = Util.getIntValue(listFilterDefaultSets.get("optionEnable"));//是否启用选项
		//处理前端值
		if(Util.isNotEmpty(fieldFilterValue)) {
			//选项启用标识
			if(optionEnable == 1) {
				// A missing listFilterSets entry falls back to an empty list, so no option matches
				// and the custom-date search below also finds nothing.
				List<Map<String, Object>> listFilterSets = MapUtils.getListMapObject(listFilterDefaultSets, "listFilterSets", Collections.emptyList());
				Map<String, Object> matchedOption = listFilterSets.stream()
						.filter(listFilterSet -> fieldFilterValue.equals(Util.null2String(listFilterSet.get("optKey")))).findAny().orElse(null);
				// An option whose optKey equals the front-end value becomes a static default: its
				// dateScope goes to startValue and endValue is cleared.
				if(matchedOption != null) {//option
					listFilterDefaultSets.put("startValue", MapUtils.getString(matchedOption, "dateScope"));
					listFilterDefaultSets.put("endValue", "");
					listFilterDefaultSets.put("defaultType", "1");
				}else{
					// This is a substring test on the text "customDate", not an equality test, so
					// an option is accepted whenever its optKey is contained in that text.
					Map<String, Object> customOption = listFilterSets.stream()
							.filter(listFilterSet -> "customDate".contains(Util.null2String(listFilterSet.get("optKey"))))
							.findAny()
							.orElse(null);
					if(customOption != null){
						String customOptKey = Util.null2String(customOption.get("optKey"));
						listFilterDefaultSets.put("startValue", customOptKey);
						String dateStart = "", dateEnd = "";
						// Three shapes are handled: a leading comma means only an end bound; "a,b"
						// with no trailing comma gives both bounds; anything else, including "a,"
						// or a single date, is treated as a start bound. In the last case the
						// whole string, trailing comma included, goes to handleDateValue.
						if(fieldFilterValue.startsWith(",")) {//,2023-12-13
							dateEnd = handleDateValue(fieldFilterValue, type, dateFormatType, FuncType.LTE.value());
						} else if(!fieldFilterValue.endsWith(",") && fieldFilterValue.contains(",")) {//2023-12-12,2023-12-13
							dateStart = handleDateValue(fieldFilterValue.split(",")[0], type, dateFormatType, FuncType.GTE.value());
							dateEnd = handleDateValue(fieldFilterValue.split(",")[1], type, dateFormatType, FuncType.LTE.value());
						} else {//2023-12-12,
							dateStart = handleDateValue(fieldFilterValue, type, dateFormatType, FuncType.GTE.value());
						}
						// The range goes into endValue while startValue keeps the custom option
						// key; for ",<end>" this gives endValue ",<normalised end>", because
						// dateStart stays "".
						String endValue = dateStart + "," + dateEnd;
						listFilterDefaultSets.put("endValue", endValue);
						listFilterDefaultSets.put("defaultType", "1");
					}
				}
			}else{//input
				// Plain input applies only when the field is not a date menu; date-menu values are
				// left for parse to resolve.
				if(isDateMenu != 1) {
					listFilterDefaultSets.put("defaultType", "1");
					//处理前端值
					String temp = SystemVariableUtil.replace(fieldFilterValue).replace(",", "");
					char[] chars = temp.toCharArray();
					if (chars.length > 1 && Character.isDigit(chars[0])) {
						listFilterDefaultSets.put("startValue", fieldFilterValue);
						listFilterDefaultSets.put("endValue", "");
					}
				}
			}
		}
		
	}
	/**
	 * 执行解析器
	 * 日期默认值类型 1：静态值、2：系统变量值
	 * @param params
	 * @return
	 */
	@Override
	public Object parse(DefaultValueParseDto params) {
		// Takes the defaults from listFilterDefaultSets. It then fixes up date-menu defaults and
		// resolves dynamic (defaultType "2") or variable (any other non-"1") values. It returns
		// null when both bounds end up empty. Otherwise it builds the value through the option
		// path, the date-menu path or the plain range list.
		Map<String, Object> commonFilter = params.getCommonFilter();
		Dataset dataset = params.getDataset();
		Map<String, Object> currentField = params.getCurrentField();
		Map<String, Object> listFilterDefaultSets = MapUtils.getMapObject(commonFilter, "listFilterDefaultSets");
		int isDateMenu = Util.getIntValue(Util.null2String(listFilterDefaultSets.get("isDateMenu")));
		List<Map<String, Object>> dateMenuGroup = MapUtils.getListMapObject(listFilterDefaultSets, "dateMenuGroup", Collections.emptyList());
		List<Map<String, Object>> listFilterSets = MapUtils.getListMapObject(listFilterDefaultSets, "listFilterSets");//日期选项
		String defaultType = MapUtils.getString(listFilterDefaultSets, "defaultType");//日期默认值类型
		String startValue = MapUtils.getString(listFilterDefaultSets, "startValue");// 日期开始值;注意字段类型：文本的话日期默认值开始值是dateMenu内配置的选中的枚举值，选中多个默认取第一个
		String endValue = MapUtils.getString(listFilterDefaultSets, "endValue");// 日期结束值
		int optionEnable = Util.getIntValue(listFilterDefaultSets.get("optionEnable"));//是否启用选项
		String startValueSpan = Util.null2String(listFilterDefaultSets.get("startValueSpan"));//自定义持续时间值

		String format = ConditionParserUtil.getFilterFieldFormat(currentField);
		String fieldId = Util.null2String(commonFilter.get("fieldId"));
		String dateFormatType = Util.null2String(currentField.get("formatType"));
		String type = Util.null2String(currentField.get("type"));
		
		// For a date menu, a missing or unusable default falls back to the first checked menu
		// option. This covers a static JSON value without a start date, which includes text that
		// getDateMenuVal cannot parse. It also covers an empty static value. An empty dynamic
		// value falls back the same way and is switched to static, so the dynamic block below is
		// skipped.
		if(isDateMenu == 1) {
			if(Util.isNotEmpty(startValue) && "1".equals(defaultType)) {
				Map<String, Object> dateMenuVal = getDateMenuVal(startValue);
				String startVal = Util.null2String(dateMenuVal.get("startValue"));
				if(Util.isEmpty(startVal)) {
					startValue = getFirstOption(dateMenuGroup);
				}
			}else if(Util.isEmpty(startValue) && "1".equals(defaultType)) {
				startValue = getFirstOption(dateMenuGroup);
			}else if("2".equals(defaultType) && Util.isEmpty(startValue)){
				defaultType = "1";
				startValue = getFirstOption(dateMenuGroup);
			}
		}
		//动态值获取替换后的值
		if("2".equals(defaultType)) {
			if(isDateMenu == 1) {//对于日期组的动态值，需要转成对应的单据日期值
				// Only the text up to and including the first "}" is kept; "{year:-1}abc" becomes
				// "{year:-1}". A "}" at index 0 leaves the value untouched, because the test is
				// firstIndex > 0.
				int firstIndex = startValue.indexOf("}");
				if(firstIndex > 0) {
					startValue = startValue.substring(0,firstIndex+1);
				}
				// The unparsed placeholder is kept because getDynamicFirstOption and
				// getDynamicDateScope match on the placeholder form, while startValue is replaced
				// by the resolved value.
				String dynamicParm = startValue;//动态值参数
				startValue = VariableParserBiz.parse(startValue);
				//文本的话日期默认值开始值是dateMenu内配置的选中的枚举值，选中多个默认取第一个
				String dateScope = getDynamicFirstOption(dynamicParm, dateMenuGroup);
				// The resolved value is expanded only when a checked menu entry fits the
				// placeholder type. It becomes a JSON {group, value} string that
				// getDateMenuGroupDefault later reads back through getDateMenuVal. An empty
				// expansion or no fitting entry falls back to the first checked option.
				if(Util.isNotEmpty(dateScope)) {
					Map<String,Object> parms = getDynamicDateScope(dynamicParm,startValue);
					if(Util.isNotEmpty(parms)) {
						startValue = JSONObject.toJSONString(parms);
					}else {
						startValue = getFirstOption(dateMenuGroup);
					}
				}else {
					startValue = getFirstOption(dateMenuGroup);
				}
			}else {//解析为动态值
				startValue = VariableParserBiz.parse(startValue);
			}
			// paramValue holds the resolved text because startValue is overwritten before endValue
			// is computed from the same text.
			String paramValue = startValue;
			
			// 默认值含逗号时按区间处理
			if(ConditionParserUtil.isValueInterval(startValue)
					|| ConditionParserUtil.isDateValueInterval(startValue, format)) {
				startValue = handleDateValue(paramValue.split(",")[0], type, dateFormatType, FuncType.GTE.value());
				endValue = handleDateValue(paramValue.split(",")[1], type, dateFormatType, FuncType.LTE.value());
			} else {
				startValue = handleDateValue(paramValue, type, dateFormatType, FuncType.GTE.value());
				endValue = handleDateValue(paramValue, type, dateFormatType, FuncType.LTE.value());
			}
			
		}else if(!"1".equals(defaultType)){//变量处理
			if(Util.isNotEmpty(startValue)) {
				boolean isParamRange = startValue.startsWith("[") && startValue.endsWith("]") && Util.isEmpty(endValue); //仅入参时格式[并且endValue为空]范围处理
				String startValParse = startValue;
				startValue = VariableParserBiz.parse(startValue);
				if(startValParse.equalsIgnoreCase(startValue) && !isParamRange) {
					startValue = "";
				}
			}
			if(Util.isNotEmpty(endValue)) {
				String endValParse = endValue;
				endValue = VariableParserBiz.parse(endValue);
				if(endValue.equalsIgnoreCase(endValParse)) {
					endValue = "";
				}
			}
		}
		// Nothing to default when both bounds are empty after resolution.
		if(Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
			return null;
		}
		
		// Checked on the resolved start value, which may now hold "start,end" in a single string.
		boolean isInterval = ConditionParserUtil.isValueInterval(startValue);

		Object defaultValue = null;
		// 固定选项/持续时间
		if(1 == optionEnable) {
			// With options enabled the result comes entirely from the inherited
			// dynamicValueParser, and the bounds computed above are not used.
			defaultValue = dynamicValueParser(params);
		} else {
			if(isDateMenu == 1) {//如果配置了时间组范围值则取时间组范围值
				// When isCurrentMax is "1" and the start date of the JSON menu value lies after
				// today, the default falls back to the first checked option.
				String isCurrentMax = Util.null2String(listFilterDefaultSets.get("isCurrentMax"));
				if(isCurrentMax.equals("1")) {
					Map<String, Object> defaultVal = getDateMenuVal(startValue);
					if(Util.isNotEmpty(defaultVal)) {
						String startVal = Util.null2String(defaultVal.get("startValue"));
						Date startDate = DateUtil.parseToDate(startVal);
						Date currentDate = DateUtil.getToday();
						if(currentDate.before(startDate)) {
							startValue = getFirstOption(dateMenuGroup);
						}
					}
				}
				// Date menus return early with the three-entry list [start, end, scope];
				// removeUnRangeList is not applied to them.
				return getDateMenuGroupDefault(startValue, endValue, new HashMap<>());
			}
			if(isInterval) {//区间
				String paramValue = startValue;
				// An interval held in startValue is split into separate start and end values using
				// the field id and display format.
				startValue = ConditionParserUtil.getIntervalStartValue(paramValue, fieldId, format);
				endValue = ConditionParserUtil.getIntervalEndValue(paramValue, fieldId, format);
			}
			
			List<String> list = (List<String>)ConditionParserUtil.getDefaultValue(startValue, endValue, startValueSpan, "date", "", null, params.isUsageToShow());
			// Trims the list for SQL-style datasets; other datasets keep it as returned.
			list = removeUnRangeList(list, dataset.getGroupId(), dataset.getDatasetType(), type, currentField);
			defaultValue = list;
		}
		
		return defaultValue;
	}
	
	/**
	 * 转换日期变量
	 * @param value
	 * @return
	 */
	public static String handleDateValue(String value,String fieldType,String formatType,String funcType) {
		//处理日期或时间变量
		if(Util.null2String(value).length()>3)
			return QueryFilterBiz.handleDateValue(value,fieldType,formatType,funcType);
		else
			return null;
	}
	
	//根据当前控件类型去检查对于filter
	@Override
	protected Object conditionParameters(DefaultValueParseDto params) {
		// Builds a range list from the start and end values stored in the defaults. A bracketed
		// parameter range, a plain or interval date and a fixed option key are each handled on
		// their own path. Null means no usable value; an empty list is returned when a bracketed
		// range fails its checks.
		Object defaultValue = null;
		Map<String, Object> listFilterDefaultSets = params.getListFilterDefaultSets();
		List<Map<String, Object>> listFilterSets = params.getListFilterSets();
		Long fieldId = Util.getLongValue(listFilterDefaultSets.get("fieldId"));
		Map<String, Object> field = params.getCurrentField();
		String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));
		String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));
		// Only a bracketed start value with an empty end counts as a parameter range; a value such
		// as "date,[now]" does not and takes the other path.
		boolean isParamRange = startValue.startsWith("[") && startValue.endsWith("]") && Util.isEmpty(endValue); //格式[并且endValue为空]范围处理,仅入参时的正确范围格式，复杂sql展示的格式为2022-08-10,[now]
		
		String format = ConditionParserUtil.getFilterFieldFormat(field);
		String dateFormatType = Util.null2String(field.get("formatType"));
		String type = Util.null2String(field.get("type"));
		// The customDate option must be present before any free date or date interval is accepted
		// as a range.
		boolean hasDateCustomOption = listFilterSets.stream().anyMatch(e -> "customDate".equals(Util.null2String(e.get("dateScope"))));
		List<?> rangeValue = new ArrayList<>();
		// rangeValue starts as an empty list, so a bracketed range whose parts are not both valid
		// date limits, or that has no custom option, returns an empty list rather than null.
		if(isParamRange) {
			Pair<String, String> dto = ConditionParserUtil.paramRangeValueAnalysis(startValue, endValue, hasDateCustomOption);
			startValue = dto.getLeft();
			endValue = dto.getRight();
			boolean isValidDateLimit1 = ConditionParserUtil.isValidDateLimit(startValue);
			boolean isValidDateLimit2 = ConditionParserUtil.isValidDateLimit(endValue);
			if(isValidDateLimit1 && isValidDateLimit2 && hasDateCustomOption){
				startValue = handleDateValue(startValue, type, dateFormatType, FuncType.GTE.value());
				endValue = handleDateValue(endValue, type, dateFormatType, FuncType.LTE.value());
				rangeValue = ConditionParserUtil.packageDataRangeValue(startValue, endValue, "customDate");
			}
		}else {
			// Both bounds are resolved for variables before validation; the bracketed case above
			// skips this step.
			startValue = VariableParserBiz.parse(startValue);
			endValue = VariableParserBiz.parse(endValue);
			if(Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
				return null;
			}
	
			// All three checks look at startValue only, which may hold "start,end" in one string.
			boolean isValidDate = ConditionParserUtil.isValidDate(startValue, format);
			boolean isValidDateLimit = ConditionParserUtil.isValidDateLimit(startValue);
			boolean isDateValueInterval = ConditionParserUtil.isDateValueInterval(startValue, format);
			// 时间单值
			if(isValidDateLimit){
				// 自定义
				if(isValidDate){
					if(hasDateCustomOption) {
						// 区间判断
						if(isDateValueInterval){
							// An interval is split on its first comma; a reversed pair, as judged
							// by dateIntervalComparison, yields null instead of a range.
							String param1 = startValue.split(",")[0], param2 = startValue.split(",")[1];
							boolean normalRange = ConditionParserUtil.dateIntervalComparison(param1, param2, format);
							if(normalRange){
								rangeValue = ConditionParserUtil.packageDataRangeValue(param1, param2, "customDate");
							} else {
								rangeValue = null;
							}
						} else {// 处理非固定值的00:00:00日期范围处理
							// A single date is packaged with the stored endValue as the other
							// bound.
							rangeValue = ConditionParserUtil.packageDataRangeValue(startValue, endValue, "customDate");
						}
					}
				}else{
					// A valid date limit that does not fit the field format yields an empty
					// customDate range. A valid date without a custom option leaves the initial
					// empty list.
					rangeValue = ConditionParserUtil.packageDataRangeValue("", "", "customDate");
				}
			// 时间范围区间
			}else {
				if(isDateValueInterval){// 区间处理
					// Here the parts of the interval are normalised to start-of-range and
					// end-of-range before comparison. The pair must be in order and the custom
					// option must exist; otherwise the result is null.
					String param1 = handleDateValue(startValue.split(",")[0], type, dateFormatType, FuncType.GTE.value());
					String param2 = handleDateValue(startValue.split(",")[1], type, dateFormatType, FuncType.LTE.value());
					boolean normalRange = ConditionParserUtil.dateIntervalComparison(param1, param2, format);
					if(normalRange && hasDateCustomOption) {
						rangeValue = ConditionParserUtil.packageDataRangeValue(param1, param2, "customDate");
					} else {
						rangeValue = null;
					}
				} else {//固定值处理
					// A fixed value is matched against option keys (optKey). A dateScope
					// containing "customOpt_" is a custom rule, and brackets in it mark that rule
					// as a range. Other scopes are resolved with an empty format.
					String paramValue = startValue;
					Map<String, Object> filterSet = listFilterSets.stream().filter(e -> Util.isNotEmpty(e.get("optKey")) && Util.null2String(e.get("optKey")).equals(paramValue)).findFirst().orElse(null);
					if(Util.isNotEmpty(filterSet)) {
						boolean isCustomDataRule = Util.null2String(filterSet.get("dateScope")).contains("customOpt_");
						boolean isCustomDateRange = isCustomDataRule && Util.null2String(filterSet.get("dateScope")).contains("[") && Util.null2String(filterSet.get("dateScope")).contains("]");
						if(isCustomDataRule) {
							rangeValue = ConditionParserUtil.customDataRuleAnalysis(filterSet, startValue, endValue, hasDateCustomOption, isCustomDateRange, fieldId, format);
						}else {
							rangeValue = ConditionParserUtil.getDateSelectValue(Util.null2String(filterSet.get("dateScope")), startValue, "");
						}
					}else {
						// An unknown key gives null.
						rangeValue = null;
					}
				}
			}
		} 
		defaultValue = rangeValue;
		return defaultValue;
	}
	
	// 返回值针对的类型为日期组
	// startValue -> dateScope 选项键；
	// endValue 2023-08-08,2023-08-10 -> 显示值
	@Override
	protected Object intrinsicValue(DefaultValueParseDto params) {
		// Unlike conditionParameters, the stored startValue is matched against each option's
		// dateScope rather than its optKey. Null is returned when no option matches.
		List<Map<String, Object>> listFilterSets = params.getListFilterSets();
		Map<String, Object> listFilterDefaultSets = params.getListFilterDefaultSets();
		Map<String, Object> field = params.getCurrentField();
		Long fieldId = Util.getLongValue(listFilterDefaultSets.get("fieldId"));
		String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) : Util.null2String(field.get("compType"));//控件Key
		String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));
		String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));
		
		String format = ConditionParserUtil.getFilterFieldFormat(field);
		boolean hasDateCustomOption = listFilterSets.stream().anyMatch(e -> "customDate".equals(Util.null2String(e.get("dateScope"))));
		List rangeValue = null;
		
		String paramValue = startValue;
		// Only options with a non-empty dateScope equal to startValue are considered, and the
		// first one found wins.
		Map<String, Object> filterSet = listFilterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope")) && Util.null2String(e.get("dateScope")).equals(paramValue)).findFirst().orElse(null);
		if(Util.isNotEmpty(filterSet)) {
			boolean isCustomDataRule = Util.null2String(filterSet.get("dateScope")).contains("customOpt_");
			boolean isCustomDateRange = isCustomDataRule && Util.null2String(filterSet.get("dateScope")).contains("[") && Util.null2String(filterSet.get("dateScope")).contains("]");
			boolean isCustomOption = "customDate".equals(Util.null2String(filterSet.get("dateScope")));
			if(isCustomDataRule) {
				rangeValue = ConditionParserUtil.customDataRuleAnalysis(filterSet, startValue, endValue, hasDateCustomOption, isCustomDateRange, fieldId, format);
			}else if(isCustomOption) {//自定义类型 选中时直接传了范围值，接口返回给前端后相当于是了个type，需要重新识别是什么类型的控件
				// For the custom option, the display range sits in endValue, for example "a,b". It
				// is moved into startValue and endValue is cleared, so getDateRangeAnalysis
				// receives the range as its start argument.
				startValue = endValue;
				endValue = "";
				rangeValue = ConditionParserUtil.getDateRangeAnalysis(filterSet, startValue, endValue, hasDateCustomOption, fieldId, format);
			}else {
				// Other scopes are resolved with the field's display format, whereas
				// conditionParameters passes an empty format for the same call.
				rangeValue = ConditionParserUtil.getDateSelectValue(Util.null2String(filterSet.get("dateScope")), startValue, format);
			}
		}else {
			rangeValue = null;
		}
		return rangeValue;
	}
	
	//根据当前控件类型去检查对于filter
	@Override
	protected Object dynamicParameters(DefaultValueParseDto params) {
		// Produces a range only for date components or three fixed field ids, and only when the
		// customDate option exists; every other case returns null.
		Map<String, Object> listFilterDefaultSets = params.getListFilterDefaultSets();
		List<Map<String, Object>> listFilterSets = params.getListFilterSets();
		Map<String, Object> field = params.getCurrentField();
		Object defaultValue = null;
		Long fieldId = Util.getLongValue(listFilterDefaultSets.get("fieldId"));
		String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) : Util.null2String(field.get("compType"));//控件Key
		String startValue = Util.null2String(listFilterDefaultSets.get("startValue"));
		String endValue = Util.null2String(listFilterDefaultSets.get("endValue"));
		String dateFormatType = Util.null2String(field.get("formatType"));
		String type = Util.null2String(field.get("type"));
		//日期控件和系统字段走动态值
		if(QueryFilterBiz.judgeDate(Util.null2String(field.get("compType")), componentKey) || "3".equals(Util.null2String(fieldId)) || "103".equals(Util.null2String(fieldId)) || "4".equals(Util.null2String(fieldId))) {
			String format = ConditionParserUtil.getFilterFieldFormat(field);
			boolean hasCustomOption = listFilterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope"))).anyMatch(e -> "customDate".equals(Util.null2String(e.get("dateScope"))));
			List rangeValue = null;// 最终返回值
			if(hasCustomOption) {//动态值时间组需取范围值用作显示
				
				// The start value is resolved once and the result is reused for the split and the
				// bounds below.
				String paramValue = VariableParserBiz.parse(startValue);
				// 只进行一次动态值解析，同时如果存在只输入参数的情况，则自动置入统一的开始值和结束值{}:{}
				if(startValue.startsWith("{") && startValue.endsWith("}") && !paramValue.contains(",")) {
					paramValue = paramValue + "," + paramValue;
				}
				boolean customFlag = listFilterSets.stream()
						.filter(e -> Util.isNotEmpty(e.get("dateScope")))
						.anyMatch(e -> "customDate".equals(Util.null2String(e.get("dateScope"))));
				if(customFlag) {
					if(paramValue.contains(",")) {
						// The result goes into endValue as "normalised start,normalised end",
						// which getDateSelectValue reads for the customDate scope.
						endValue = handleDateValue(paramValue.split(",")[0], type, dateFormatType, FuncType.GTE.value()) + "," + handleDateValue(paramValue.split(",")[1], type, dateFormatType, FuncType.LTE.value());
					} else {
						// 只有开始值
						endValue = handleDateValue(paramValue, type, dateFormatType, FuncType.GTE.value());
					}
					rangeValue = ConditionParserUtil.getDateSelectValue("customDate", endValue, format);
				} else {
					rangeValue = null;
				}
			}
			defaultValue = rangeValue;
		}
		return defaultValue;
	}
	
	/**
	 * 对sql类数据集的默认值去除空项，非范围占位符时去掉最后一项
	 * @param groupId 数据集的类型，sql代表自定义Sql
	 * @return
	 */
	public List<String> removeUnRangeList(List<String> list,String groupId,String type,Map<String, Object> fieldBasic){
		// Same as the five-argument form with no dataset type.
		return removeUnRangeList(list,groupId,null,type,fieldBasic);
	}
	
	public List<String> removeUnRangeList(List<String> list,String groupId,String datasetType,String type,Map<String, Object> fieldBasic){
		// A null list is returned as it is.
		if(list ==null)
			return  list;
		// Applies to the "sql" group, to "sqlNew" or "sql" dataset types with a Placeholder field,
		// and to one further group id compared case-insensitively. Every other list is returned
		// untouched.
		if("sql".equals(groupId) || ("sqlNew".equals(groupId) && "Placeholder".equalsIgnoreCase(type)) || ("sql".equals(datasetType) && "Placeholder".equalsIgnoreCase(type)) || "weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId))
		{   
			// Empty entries are dropped first, so the size check below counts real values only.
			list = list.stream().filter(Util::isNotEmpty).collect(Collectors.toList());
			// Without a config map the filtered list is kept whole.
			if(fieldBasic.get("config") instanceof Map) {
				Map<String, Object> configMap = MapUtils.getMapObject(fieldBasic, "config");
				String placeholderType = Util.null2String(configMap.get("placeholderType"));
				//范围文本保留多个参数
				if(!placeholderType.endsWith("range")) {
					if(list.size()>1) {
						list.remove(list.size()-1);
					}
				}
			}
		}
		return list;
	}
	//文本的话日期默认值开始值是dateMenu内配置的选中的枚举值，选中多个默认取第一个，选中年时优先取年
	public String getFirstOption(List<Map<String, Object>> dateMenuGroup) {
		// Returns the dateScope of the first checked entry, but a checked "year" entry wins
		// wherever it appears. Checked [month, quarter] gives "month"; checked [month, year] gives
		// "year". With nothing checked, or an empty list, the result is "".
		String dateScope = "";
		int i = 0;
		for(Map<String, Object> listFilterSet : dateMenuGroup) {
			String dateMenuScope = Util.null2String(listFilterSet.get("dateScope"));
			String isChecked = Util.null2String(listFilterSet.get("isChecked"));
			if(!"1".equals(isChecked)) { continue; }
			if(i == 0) {
				dateScope = dateMenuScope;
			}
			if("year".equalsIgnoreCase(dateMenuScope)) {//年默认返回
				dateScope = dateMenuScope;
				break;
			}
			i++;
		}
		return dateScope;
	}
	
	/**
	 * Reads a JSON string of the form {"group": ..., "value": "start,end"}. startValue and
	 * endValue are set only when value has at least two comma parts, and dateScope gets the group
	 * text. On a parse failure the error is logged and the map holds only what was put before it,
	 * often nothing.
	 */
	private Map<String,Object> getDateMenuVal(String startValue) {
		Map<String,Object> result = new HashMap<>();
		try {
			JSONObject startValObj = JSONObject.parseObject(startValue);
			String value = Util.null2String(startValObj.get("value"));
			String[] valueArr = value.split(",");
			if(valueArr.length >= 2) {
				result.put("startValue", valueArr[0]);
				result.put("endValue", valueArr[1]);
			}
			String group = Util.null2String(startValObj.get("group"));
			//框框枚举值
			result.put("dateScope", group);
		} catch (Exception e) {
			log.error("Error:",e);
		}
		return result;
	}
	
	//日期时间组多层级简单参数支持，按动态值参数类型取已选中的对应时间组
	private String getDynamicFirstOption(String dynamicParm,List<Map<String, Object>> dateMenuGroup) {
		// Takes the type from the placeholder: the word in "{word:+n}" or "{word:-n}", or else the
		// text between the first "{" and the first "}". "{yearmonth:-1}" gives type yearmonth and
		// "{half}" gives half. Text without both braces returns "".
		dynamicParm = dynamicParm.trim();
		int startIndex = dynamicParm.indexOf("{");
		int endIndex = dynamicParm.indexOf("}");
		String result = "";
		if(startIndex >= 0 && endIndex >= 0) {
			String reg = "\\{([a-zA-Z]*):(\\+|-)([0-9]*)\\}";//{year:-1} {halfYear:-1} {quarter:-1} {month:-1}
			List<String> matchList = Util.matchAll(dynamicParm , reg, 0, -1);
			String type = "";
			if(Util.isNotEmpty(matchList)) {
				for(String match : matchList) {
					// Only the first regex match is used to pick the type.
					type = match.substring(1,match.indexOf(":"));
					break;
				}
			}else {
				type = dynamicParm.substring(startIndex + 1, endIndex);
			}
			// The first checked entry whose scope fits the type wins. "half" and "yearhalf" map to
			// halfYear, "quarter" and "yearquarter" to quarter, and "month" and "yearmonth" to
			// month, all compared ignoring case.
			for(Map<String, Object> filterSet : dateMenuGroup) {
				String isChecked = Util.null2String(filterSet.get("isChecked"));
				if(!"1".equals(isChecked)) { continue; }
				String dateScope = Util.null2String(filterSet.get("dateScope"));
				if(dateScope.equalsIgnoreCase("year") && type.equalsIgnoreCase("year")) {
					result = dateScope;
					break;
				}else if(dateScope.equalsIgnoreCase("halfYear") && (type.equalsIgnoreCase("half") || type.equalsIgnoreCase("yearhalf"))) {
					result = dateScope;
					break;
				}else if(dateScope.equalsIgnoreCase("quarter") && (type.equalsIgnoreCase("quarter") || type.equalsIgnoreCase("yearquarter"))) {
					result = dateScope;
					break;
				}else if(dateScope.equalsIgnoreCase("month") && (type.equalsIgnoreCase("yearmonth") || type.equalsIgnoreCase("month"))) {
					result = dateScope;
					break;
				}
			}
		}
		return result;
	}

	
	/**
	 * Turns a resolved placeholder value into {group, value} for the date menu, with value as
	 * "start,end". An empty map tells parse to fall back to the first checked option.
	 */
	public Map<String,Object> getDynamicDateScope(String dynamicParm,String value){//日期时间组多层级简单参数支持
		Map<String,Object> result = new HashMap<>();
		try {
			dynamicParm = dynamicParm.trim();
			value = value.trim();
			// Here value is a year: "<year>" becomes "<year>-01-01,<year>-12-31".
			if("{year}".equalsIgnoreCase(dynamicParm.trim())) {
				String val = value + "-01-01";//开始
				val += "," + value + "-12-31";//结束
				result.put("group", "year");
				result.put("value", val);
			}else if("{half}".equalsIgnoreCase(dynamicParm)) {
				// Each comma part of value is prefixed with the current year and the parts are
				// rejoined; "01-01,06-30" becomes "<year>-01-01,<year>-06-30".
				String[] valArr = value.split(",");
				String currYear = DateUtil.getCurrentYear();
				String val = "";
				for(int i=0;i<valArr.length;i++) {
					val += currYear + "-" + valArr[i] + ",";
				}
				result.put("group", "halfYear");
				result.put("value", val.substring(0, val.length()-1));
			}else if("{quarter}".equalsIgnoreCase(dynamicParm)) {
				String[] valArr = value.split(",");
				String currYear = DateUtil.getCurrentYear();
				String val = "";
				for(int i=0;i<valArr.length;i++) {
					val += currYear + "-" + valArr[i] + ",";
				}
				result.put("group", "quarter");
				result.put("value", val.substring(0, val.length()-1));
			}else if("{month}".equalsIgnoreCase(dynamicParm)) {
				// value is a month number that is inserted into the text verbatim, so "2" gives
				// "<year>-2-01". The last day comes from Calendar, for example 29 for month 2 in a
				// leap year. The first day is the minimum day prefixed with "0", giving "01".
				String currYear = DateUtil.getCurrentYear();
				Calendar calendar = Calendar.getInstance();
		        calendar.set(Calendar.YEAR, Util.getIntValue(currYear));
		        calendar.set(Calendar.MONTH, Util.getIntValue(value)-1);
		        String firstDay = "0" + Util.null2String(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		        int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		        String val = currYear + "-" + value + "-" + firstDay;//开始
				val += "," + currYear + "-" + value + "-" + endDay;//结束
				result.put("group", "month");
				result.put("value", val);
			}else if("{yearhalf}".equalsIgnoreCase(dynamicParm)) {
				result.put("group", "halfYear");
				result.put("value", value);
			}else if("{yearquarter}".equalsIgnoreCase(dynamicParm)) {
				result.put("group", "quarter");
				result.put("value", value);
			}else{
				// Offset placeholders such as "{year:-1}" are expanded by type, and a later match
				// overwrites an earlier one. Types other than the four handled here, such as
				// quarter or month with an offset, add nothing and leave the map empty.
				String reg = "\\{([a-zA-Z]*):(\\+|-)([0-9]*)\\}";//{year:-1} {halfYear:-1} {quarter:-1} {month:-1}
				List<String> matchList = Util.matchAll(dynamicParm , reg, 0, -1);
				if(matchList.size() > 0) {
					for(String match : matchList) {
						String type = match.substring(1,match.indexOf(":"));
						if(type.equals("yearquarter")) {
							result.put("group", "quarter");
							result.put("value", value);
						}else if(type.equals("yearhalf")) {
							result.put("group", "halfYear");
							result.put("value", value);
						}else if(type.equals("year")) {
							result.put("group", "year");
							String startVal = value + "-01-01";//开始
							String endVal = value + "-12-31";//结束
							result.put("value", startVal + "," + endVal);
						}else if(type.equals("yearmonth")) {
							// The year is read from characters 0-4 and the month from characters
							// 5-7, so a value of "<year>-07..." gives month "07".
							String year = Util.null2String(value.substring(0, 4));
							String month = Util.null2String(value.substring(5, 7));
							Calendar calendar = Calendar.getInstance();
					        calendar.set(Calendar.YEAR, Util.getIntValue(year));
					        calendar.set(Calendar.MONTH, Util.getIntValue(month)-1);
					        String firstDay = "0" + Util.null2String(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
					        int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					        String val = year + "-" + month + "-" + firstDay;//开始
							val += "," + year + "-" + month + "-" + endDay;//结束
							result.put("group", "month");
							result.put("value", val);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a short value in substring, is logged and the map is returned
			// with whatever was put before the failure.
			log.error("getDynamicDateScope Error:",e);
		}
		return result;
	}
	
	 /**
	  * Returns [start, end, scope], or an empty list when startValue is empty. The bare keys year,
	  * halfYear, quarter and month map to the current year's full year, first half, first quarter
	  * and January. Any other value is read as menu JSON; if nothing can be read from it, both
	  * bounds are "" and the original text is kept as the scope.
	  */
	 private  List<String> getDateMenuGroupDefault(String startValue,String endValue,Map<String,Object> extParm) {
	 	List<String> result = new ArrayList<>();
	 	if(Util.isNotEmpty(startValue)) {
	 		String startVal = "";
	 		String endVal = "";
	 		if("year".equals(startValue)) {//框框类型年
				String year = DateUtil.getCurrentYear();
				startVal = year + "-01-01";
				endVal = year + "-12-31";
			}else if("halfYear".equals(startValue)) {//框框类型半年
				String halfYear = DateUtil.getCurrentYear();
				startVal = halfYear + "-01-01";
				endVal = halfYear + "-06-30";
			}else if("quarter".equals(startValue)) {//框框类型季
				String year = DateUtil.getCurrentYear();
				startVal = year + "-01-01";
				endVal = year + "-03-31";
			}else if("month".equals(startValue)) {//框框类型月
				String year = DateUtil.getCurrentYear();
				startVal = year + "-01-01";
				endVal = year + "-01-31";
			}else{
				Map<String,Object> defaultVal = getDateMenuVal(startValue);
				if(Util.isNotEmpty(defaultVal)){
					startVal = Util.null2String(defaultVal.get("startValue"));
					endVal = Util.null2String(defaultVal.get("endValue"));
					startValue = Util.null2String(defaultVal.get("dateScope"));//框框枚举值
				}
			}
	 		result.add(startVal);
	 		result.add(endVal);
	 		result.add(startValue);
	 	}
		return result;
	 }
	
}

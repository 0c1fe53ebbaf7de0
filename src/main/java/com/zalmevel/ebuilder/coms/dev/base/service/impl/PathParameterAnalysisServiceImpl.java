/*
 * Resolves the default value of a list filter from its saved settings, its option sets
 * (filterSets) and the field it targets. defaulteValueAnalysis reads defaultType and routes to
 * conditionParameters, intrinsicValue or dynamicParameters. Each of these picks a branch by
 * component key or field id (date, numeric or employee-like) and matches the incoming value
 * against the option sets. Date results built here are lists of start, end and a scope label;
 * numeric results are a plain string or a map of id, min and max; employee results come from
 * getDefaultValue or from option scopes. Variable text is expanded by VariableParserBiz before
 * matching, and no per-call state is kept in fields.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.zalmevel.ebuilder.coms.dev.base.dto.PathParameterDto;
import com.zalmevel.ebuilder.coms.dev.base.service.PathParameterAnalysisService;
import com.zalmevel.ebuilder.coms.dev.base.utils.PathParameterAnalysisUtil;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; getDateSelectValue and getDefaultValue are inherited from BaseServiceImpl
 * and supply the final date option value and employee selection value.
 */
@Service
public class PathParameterAnalysisServiceImpl extends BaseServiceImpl implements PathParameterAnalysisService {

    private static final Logger log = LoggerFactory.getLogger(PathParameterAnalysisServiceImpl.class);
    /**
     * 自定义时间
     */
    private static final String CUSTOM_DATE = "customDate";
    /**
     * 自定义数字
     */
    private static final String CUSTOM_NUMBER = "customNumber";
    /**
     * 选择人员。。。
     */
    private static final String CHOOSER_EMP = "chooseEmp";

    /**
     * Dispatches on listFilter's defaultType: 0 for condition parameters, 1 for a fixed value, 2
     * for dynamic parameters.
     */
    @Override
    public Object defaulteValueAnalysis(Map<String, Object> listFilter,List<Map<String,Object>> filterSets,Map<String,Object> field) {
        // A missing defaultType counts as 0. A present but non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int defaultType = listFilter.get("defaultType") == null ? 0 : Integer.parseInt(Util.null2String(listFilter.get("defaultType")));
        switch (defaultType) {
            case 0:
                // 条件参数
                return conditionParameters(listFilter,filterSets,field);
            case 1:
                // 固定值
                return intrinsicValue(listFilter,filterSets,field);
            case 2:
                //动态参数
                return dynamicParameters(listFilter,filterSets,field);
        }
        // Any other defaultType, such as 3, gives no default.
        return null;
    }

    /**
     * 描述: 条件参数
     *
     * @param listFilter
     * @param field
     * @return java.lang.Object
     */
    public Object conditionParameters(Map<String, Object> listFilter,List<Map<String,Object>> filterSets,Map<String,Object> field) {
        // Stays null when the field matches none of the date, numeric or employee branches below.
        Object defaultValue=null;
        Long fieldId = Util.getLongValue(listFilter.get("fieldId"));
        String type = Util.null2String(field.get("type"));
        // Field maps may carry the component under componentKey or, failing that, compType.
        String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) :Util.null2String(field.get("compType"));
        String startValue = Util.null2String(listFilter.get("startValue"));
        String endValue = Util.null2String(listFilter.get("endValue"));
        String startValueSpan = Util.null2String(listFilter.get("startValueSpan"));
        //判断是否是形如"[start,end]"的范围参数
        boolean isParamRange = startValue.startsWith("[") && startValue.endsWith("]") && Util.isEmpty(endValue);

        if (QueryFilterBiz.judgeDate(type,componentKey)) {
            //时间
            String format = PathParameterAnalysisUtil.getFilterFieldFormat(field);
            // 自定义范围选项是否设置
            boolean hasDateCustomOption = filterSets.stream().anyMatch(e -> CUSTOM_DATE.equals(Util.null2String(e.get("dateScope"))));
            // Starts as an empty list, so paths that assign nothing return an empty list rather
            // than null.
            List rangeValue = new ArrayList<>();
            if (isParamRange){
                //如果起始时间参数值为范围参数
                PathParameterDto dto = paramRangeValueAnalysis(startValue, endValue,hasDateCustomOption);
                startValue=dto.getParam1();
                endValue=dto.getParam2();
                boolean isValidDateLimit1 = PathParameterAnalysisUtil.isValidDateLimit(startValue);
                boolean isValidDateLimit2 = PathParameterAnalysisUtil.isValidDateLimit(endValue);
                // Both bounds must pass isValidDateLimit; otherwise, or without a custom option,
                // rangeValue stays the empty list.
                if (isValidDateLimit1 && isValidDateLimit2){
                    //自定义范围
                    if (hasDateCustomOption){
                        // Pads the start and end bounds to full start and end times for the
                        // field's format before packing them with the customDate label.
                        startValue=PathParameterAnalysisUtil.packageDateStartTime(startValue,fieldId,format);
                        endValue=PathParameterAnalysisUtil.packageDateEndTime(endValue,fieldId,format);
                        rangeValue=packageDataRangeValue(startValue,endValue,CUSTOM_DATE);
                    }
                }
            }else {
                // Variables in both values are expanded first, so the checks below see resolved
                // text.
                startValue = VariableParserBiz.parse(startValue);
                endValue = VariableParserBiz.parse(endValue);
                if (Util.isEmpty(startValue) && Util.isEmpty(endValue)) {
                    //开始结束为空
                    return null;
                }
                boolean isValidDate = PathParameterAnalysisUtil.isValidDate(startValue,format);
                boolean isValidDateLimit = PathParameterAnalysisUtil.isValidDateLimit(startValue);
                boolean isDateValueInterval = PathParameterAnalysisUtil.isDateValueInterval(startValue,format);
                // isValidDateLimit is tested first, then isValidDate decides between a usable date
                // and the blank customDate triple below.
                if (isValidDateLimit) {
                    //格式为[yyyy-MM-dd HH:mm,yyyy-MM-dd HH:mm]
                    if (isValidDate) {
                        //格式为yyyy-MM-dd 或 yyyy-MM-dd HH:mm
                        if (hasDateCustomOption){
                            // An interval value is split on its comma and kept only if its first
                            // date is strictly before the second.
                            if (isDateValueInterval){
                                //格式为[yyyy-MM-dd HH:mm,yyyy-MM-dd HH:mm]
                                String param1 = startValue.split(",")[0];
                                String param2 = startValue.split(",")[1];
                                boolean normalRange = dateIntervalComparison(param1, param2, format);
                                // hasDateCustomOption is already true here, so normalRange alone
                                // decides between the triple and null.
                                if (normalRange && hasDateCustomOption) {
                                    //自定义范围
                                    rangeValue = packageDataRangeValue(param1, param2, CUSTOM_DATE);
                                }else {
                                    //非正常时间区间 置空
                                    rangeValue=null;
                                }
                            }else {
                                //格式为yyyy-MM-dd 或 yyyy-MM-dd HH:mm
                                //自定义范围 从startValue中取 时间，分钟，秒为0
                                rangeValue=packageDataRangeValue(startValue,endValue,CUSTOM_DATE);
                            }
                        }
                    } else {
                        //非正常时间区间 置空
                        rangeValue=packageDataRangeValue("","",CUSTOM_DATE);
                    }
                } else if (isDateValueInterval) {
                    //格式为[yyyy-MM-dd HH:mm,yyyy-MM-dd HH:mm] 处理 yyyy-MM-dd XX:XX:XX
                    String param1 = PathParameterAnalysisUtil.packageDateStartTime(startValue.split(",")[0], fieldId, format);
                    String param2 = PathParameterAnalysisUtil.packageDateEndTime(startValue.split(",")[1], fieldId, format);
                    boolean normalRange = dateIntervalComparison(param1, param2, format);
                    // A reversed or equal interval, or one without a custom date option, gives
                    // null.
                    if (normalRange && hasDateCustomOption) {
                        rangeValue = packageDataRangeValue(param1, param2, CUSTOM_DATE);
                    }else {
                        //非正常时间区间 置空
                        rangeValue=null;
                    }

                } else {
                    // Copied into an effectively final local so the lambda below can use it.
                    String paramValue = startValue;
                    // Otherwise the value is taken as an option key; the first option set whose
                    // optKey equals it is used.
                    Map<String, Object> filterSet = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("optKey")) && Util.null2String(e.get("optKey")).equals(paramValue)).findFirst().orElse(null);
                    if (Util.isNotEmpty(filterSet)) {
                        // A dateScope containing "customOpt_" holds a custom data rule; with
                        // brackets as well it describes an explicit range.
                        boolean isCustomDataRule = Util.null2String(filterSet.get("dateScope")).contains("customOpt_");
                        boolean isCustomDateRange = isCustomDataRule && Util.null2String(filterSet.get("dateScope")).contains("[") && Util.null2String(filterSet.get("dateScope")).contains("]");
                        if (isCustomDataRule) {
                            rangeValue = customDataRuleAnalysis(filterSet, startValue, endValue, hasDateCustomOption, isCustomDateRange, fieldId, format);
                        } else {
                            // A plain option passes its dateScope and the value on to
                            // getDateSelectValue.
                            rangeValue = getDateSelectValue(Util.null2String(filterSet.get("dateScope")),startValue);
                        }
                    }else {
                        //非正常时间区间 置空
                        rangeValue= null;
                    }
                }
            }
            // Date branches end here; the numeric and employee branches set defaultValue
            // themselves.
            defaultValue=rangeValue;
        }else if (ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Money.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ProgressBar.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Monitor.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Raty.getComponentKey().equals(componentKey)) {
            //数值
            String[] conditions = {"eq", "notEq", "gt", "lt"};
            boolean containsCondition = Arrays.stream(conditions).anyMatch(e -> e.equals(Util.null2String(listFilter.get("conditionTypeValue"))));
            //自定义数字数据范围选项是否设置
            boolean hasCustomNumber = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope"))).anyMatch(e -> CUSTOM_NUMBER.equals(Util.null2String(e.get("dateScope"))));
            //自定义数字数据范围id
            String customNumberId = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope")) && Util.null2String(e.get("dateScope")).equals(CUSTOM_NUMBER)).map(e -> Util.null2String(e.get("id"))).findFirst().orElse("");
            if (isParamRange){
                //普通组件参数是范围参数如："[20,30]"
                PathParameterDto dto = paramRangeValueAnalysis(startValue, endValue,hasCustomNumber);
                startValue=dto.getParam1();
                endValue=dto.getParam2();
                //解析到的范围参数1、2是否为数值
                boolean isNumber1 = PathParameterAnalysisUtil.isNumber(startValue);
                boolean isNumber2 = PathParameterAnalysisUtil.isNumber(endValue);
                //起始参数小于结束参数
                boolean isCorrectInterval = Util.getDoubleValue(startValue)<Util.getDoubleValue(endValue);
                // Both parts must be numbers; if so but no custom number option exists,
                // defaultValue stays null.
                if (isNumber1 && isNumber2){
                    //存在自定义数字范围选项
                    if (hasCustomNumber){
                        //自定义范围
                        Map<String, String> scope = new HashMap<>(3);
                        scope.put("id",customNumberId);
                        //正常时间区间
                        if (isCorrectInterval){
                            scope.put("min",startValue);
                            scope.put("max",endValue);
                        }
                        defaultValue=scope;
                    }
                }else {
                    //非正常时间区间 置空
                    defaultValue= null;
                }
            }else {
                // Only startValue is used outside the range form; endValue is ignored.
                String paramValue = VariableParserBiz.parse(startValue);
                boolean isNumber = PathParameterAnalysisUtil.isNumber(paramValue);
                boolean isNumberOptKey = PathParameterAnalysisUtil.isNumberOptKey(paramValue);
                boolean isNumberInterval = PathParameterAnalysisUtil.isNumberInterval(paramValue);
                // True when the resolved value equals some option set's optKey.
                boolean isOption = filterSets.stream().filter(e->Util.isNotEmpty(e.get("optKey"))).anyMatch(e->Util.null2String(paramValue).equals(e.get("optKey")));
                if (isNumber){
                    // A lone number like "15" under a custom option and a non-comparison condition
                    // becomes {id, min: 15, max: 15}; otherwise it is returned as the string "15".
                    if (hasCustomNumber&& !containsCondition){
                        Map<String, String> scope = new HashMap<>(3);
                        scope.put("id",customNumberId);
                        scope.put("min",paramValue);
                        scope.put("max",paramValue);
                        defaultValue=scope;
                    }else {
                        defaultValue=paramValue;
                    }
                }else if (isNumberInterval){
                    //number格式为"[start,end]" ，数值区间
                    String param1 = paramValue.split(",")[0];
                    String param2 = paramValue.split(",")[1];
                    Map<String, Object> scope = new HashMap<>(3);
                    // The id is added only when a custom number option exists; both cases carry
                    // min and max.
                    if (hasCustomNumber){
                        scope.put("id",customNumberId);
                        scope.put("min",param1);
                        scope.put("max",param2);
                    }else {
                        scope.put("min",param1);
                        scope.put("max",param2);
                    }
                    defaultValue=scope;
                }else if (isNumberOptKey || isOption){
                    //Number格式为"option_{xxx}" ，当optKey设置了才可能为true
                    for (Map<String, Object> filterSet : filterSets) {
                        if (paramValue.equals(Util.null2String(filterSet.get("optKey")))) {
                            // The option's configured scope map is used directly, so the id put
                            // below is written into that option set's own map.
                            Map<String,Object> scope = (Map<String,Object>) filterSet.get("scope");
                            // An option without a scope gets empty min and max so the result
                            // always carries both keys.
                            if (Util.isEmpty(scope)) {
                                scope = new HashMap<>(3);
                                scope.put("min", "");
                                scope.put("max", "");
                            }
                            scope.put("id",Util.null2String(filterSet.get("id")));
                            defaultValue=scope;
                        }
                    }
                }
            }
        }else if (ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey)||ComponentKeyAndDesc.Department.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey) || "2".equals(Util.null2String(fieldId))||ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)) {
            //人员
            boolean hasCustomOption= filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope"))).anyMatch(e -> EmployeeRelation.chooseEmp.toString().equals(Util.null2String(e.get("dateScope"))));
            // Checked on the raw startValue, before variables are expanded on the next line.
            boolean isSystemParam=PathParameterAnalysisUtil.checkParamSystem(startValue);
            String paramValue=VariableParserBiz.parse(startValue);
            boolean isOptKey=PathParameterAnalysisUtil.isOptKey(paramValue);
            boolean isOption=filterSets.stream().filter(e -> Util.isNotEmpty(e.get("optKey"))).anyMatch(e->Util.null2String(paramValue).equals(e.get("optKey")));
            List rangeValue=new ArrayList<>();
            // A system parameter yields [matching option's dateScope or "", getDefaultValue
            // result] only when the chooseEmp option exists; otherwise null.
            if (isSystemParam){
                if (hasCustomOption) {
                    String tempParamValue= filterSets.stream().filter(e -> Util.isNotEmpty(e.get("optKey")) && Util.null2String(e.get("optKey")).equals(paramValue)).map(e -> Util.null2String(e.get("dateScope"))).findFirst().orElse("");
                    rangeValue.add(tempParamValue);
                    // getDefaultValue receives the unexpanded startValue, not paramValue.
                    Object defaultEndValue = getDefaultValue(startValue, endValue, startValueSpan, "employeeSelect", componentKey, field);
                    rangeValue.add(defaultEndValue);
                } else {
                    rangeValue= null;
                }
            }else if (isOptKey || isOption){
                // Repeats the isOption test, so an optKey-shaped value that no option set uses
                // gives null.
                boolean isMatchOptKey = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("optKey"))).anyMatch(e -> Util.null2String(e.get("optKey")).equals(paramValue));
                if (isMatchOptKey) {
                    String tempParamValue = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("optKey")) && Util.null2String(e.get("optKey")).equals(paramValue)).map(e -> Util.null2String(e.get("dateScope"))).findFirst().orElse("");
                    rangeValue.add(tempParamValue);
                }else {
                    rangeValue=null;
                }
            } else {
                //hasCustomOption=true表示有设置自定义范围，反之没有
                if (hasCustomOption) {
                    // The resolved value becomes the end value and chooseEmp the start, so
                    // getDefaultValue builds a choose-employee selection for it.
                    endValue=paramValue;
                    startValue = EmployeeRelation.chooseEmp.toString();
                    Object defaultEndValue = getDefaultValue(startValue, endValue, startValueSpan, "employeeSelect", componentKey, field);
                    // getDefaultValue's result is cast to List here; a non-list result would throw
                    // ClassCastException.
                    rangeValue = (List)defaultEndValue;
                } else {
                    rangeValue= null;
                }
            }
            defaultValue=rangeValue;
        }
        return defaultValue;
    }

    /**
     * 描述: 固定值
     *
     * @param listFilter
     * @param field
     * @return java.lang.Object
     */
    public Object intrinsicValue(Map<String, Object>listFilter,List<Map<String,Object>> filterSets,Map<String,Object>field){
        // Stays null for fields outside the date, numeric and employee branches.
        Object defaultValue=null;
        Long fieldId = Util.getLongValue(listFilter.get("fieldId"));
        //获取组件类型
        String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) :Util.null2String(field.get("compType"));
        String startValue = Util.null2String(listFilter.get("startValue"));
        String endValue = Util.null2String(listFilter.get("endValue"));
        String startValueSpan = Util.null2String(listFilter.get("startValueSpan"));

        // Date fields are recognised by the date component's key or type, or by field id 3, 103 or
        // 4.
        if (componentKey.equals(ComponentKeyAndDesc.DateComponent.getComponentKey())||componentKey.equals(ComponentKeyAndDesc.DateComponent.getType())
                ||"3".equals(Util.null2String(fieldId))||"103".equals(Util.null2String(fieldId))||"4".equals(Util.null2String(fieldId))){
            //时间组件
            //获取字段格式
            String format = PathParameterAnalysisUtil.getFilterFieldFormat(field);
            // 自定义范围选项是否设置
            boolean hasDateCustomOption = filterSets.stream().anyMatch(e -> CUSTOM_DATE.equals(Util.null2String(e.get("dateScope"))));
            //用于添加范围、时间套件、自定义范围
            List rangeValue=null;
            // Copied into an effectively final local so the lambda below can use it.
            String paramValue = startValue;
            // For a fixed value, startValue is matched against option sets by dateScope, not by
            // optKey as in conditionParameters.
            Map<String, Object> filterSet = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope")) && Util.null2String(e.get("dateScope")).equals(paramValue)).findFirst().orElse(null);
            // No matching option leaves rangeValue null.
            if (Util.isNotEmpty(filterSet)) {
                boolean isCustomDataRule = Util.null2String(filterSet.get("dateScope")).contains("customOpt_");
                boolean isCustomDateRange = isCustomDataRule && Util.null2String(filterSet.get("dateScope")).contains("[") && Util.null2String(filterSet.get("dateScope")).contains("]");
                boolean isCustomOption = CUSTOM_DATE.equals(Util.null2String(filterSet.get("dateScope")));
                if (isCustomDataRule) {
                    rangeValue = customDataRuleAnalysis(filterSet, startValue, endValue, hasDateCustomOption, isCustomDateRange, fieldId, format);
                } else if (isCustomOption) {
                    startValue = endValue;
                    endValue = "";
                    rangeValue = getDateRangeAnalysis(filterSet, startValue,endValue, hasDateCustomOption, fieldId, format);
                } else {
                    // Other options pass their dateScope and the value to getDateSelectValue.
                    rangeValue = getDateSelectValue(Util.null2String(filterSet.get("dateScope")), startValue);
                }
            }
            defaultValue=rangeValue;
        }else if (ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Money.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ProgressBar.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Monitor.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Raty.getComponentKey().equals(componentKey)){
            // For numeric fields startValue holds an option set id, and the condition type decides
            // the result's shape.
            String conditionTypeValue = Util.null2String(listFilter.get("conditionTypeValue"));
            String paramValue =startValue;
            //其一：filterSet为null
            //其二：filterSet不为null，
            Map<String, Object> filterSet = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("id")) && Util.null2String(e.get("id")).equals(paramValue)).findFirst().orElse(null);
            //dateScope="customNumber"表示设置了自定义数据范围
            boolean isCustomOption = filterSet != null && CUSTOM_NUMBER.equals(Util.null2String(filterSet.get("dateScope")));
            //数值组件分为包含介于范围时取scope配置的范围 否则取startValue
            if (FilterConditionTypeEnum.between.name().equals(conditionTypeValue)) {
                //自定义数字数据范围，其一：取scope配置的范围，其二：取startValue中的范围参数
                Map<String,String> scope = filterSet == null ? null : (Map<String,String>) filterSet.get("scope");
                // For a customNumber option, the bounds come from endValue rather than from the
                // option's stored scope.
                if (isCustomOption){
                    scope = new HashMap<>();
                    String min = "";
                    String max = "";
                    // endValue "10,20" gives min "10" and max "20"; "10" gives min "10" and max
                    // "".
                    if (Util.isNotEmpty(endValue)){
                        String[] val = endValue.split(",");
                        min = val[0];
                        if (val.length>1){
                            max = val[1];
                        }
                    }
                    // With no bounds at all the result is just the option id string instead of a
                    // map.
                    if(Util.isEmpty(min) && Util.isEmpty(max)) {
                        defaultValue = startValue;
                    }else {
                        scope.put("id", startValue);
                        // Parts that fail isNumber are blanked, so "a,20" gives min "" and max
                        // "20".
                        scope.put("min", PathParameterAnalysisUtil.isNumber(min) ? min : "");
                        scope.put("max", PathParameterAnalysisUtil.isNumber(max) ? max : "");
                        defaultValue=scope;
                    }
                }else {
                    // A non-custom option uses its configured scope; when there is none, an
                    // id-only scope with empty bounds is built.
                    if (Util.isEmpty(scope)){
                        scope = new HashMap<>(3);
                        scope.put("id", startValue);
                        scope.put("min", "");
                        scope.put("max", "");
                    }else {
                        // The configured scope map itself receives the id, so the option set's
                        // stored map is changed.
                        scope.put("id",startValue);
                    }
                    defaultValue=scope;
                }
            }else {
                // Conditions other than between return the raw startValue from listFilter.
                defaultValue=Util.null2String(listFilter.get("startValue"));
            }
        }else if (ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey)||ComponentKeyAndDesc.Department.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey) || "2".equals(Util.null2String(fieldId))||ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)){
            //人员
            defaultValue = getDefaultValue(startValue, endValue, startValueSpan, "employeeSelect", componentKey, field);
        }
        return defaultValue;
    }

    public Object dynamicParameters(Map<String, Object>listFilter,List<Map<String,Object>> filterSets,Map<String,Object>field){
        Object defaultValue=null;
        Long fieldId = Util.getLongValue(listFilter.get("fieldId"));
        //获取组件类型
        String componentKey = field.containsKey("componentKey") ? Util.null2String(field.get("componentKey")) :Util.null2String(field.get("compType"));
        String startValue = Util.null2String(listFilter.get("startValue"));
        String endValue = Util.null2String(listFilter.get("endValue"));
        String startValueSpan = Util.null2String(listFilter.get("startValueSpan"));
        // Unlike intrinsicValue, only the date component key (not its type) or field id 3, 103 or
        // 4 marks a date field here.
        if (componentKey.equals(ComponentKeyAndDesc.DateComponent.getComponentKey())||"3".equals(Util.null2String(fieldId))
                ||"103".equals(Util.null2String(fieldId))||"4".equals(Util.null2String(fieldId))){
            //时间组件
            //获取字段格式
            String format = PathParameterAnalysisUtil.getFilterFieldFormat(field);
            // 自定义范围选项是否设置
            boolean hasCustomOption = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope"))).anyMatch(e -> CUSTOM_DATE.equals(Util.null2String(e.get("dateScope"))));
            //用于添加范围、时间套件、自定义范围
            List rangeValue=null;
            // Without a customDate option the result stays null.
            if (hasCustomOption) {
                String paramValue = VariableParserBiz.parse(startValue);
                // Same predicate as hasCustomOption, so this test passes whenever the outer one
                // did.
                boolean customFlag = filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope"))).anyMatch(e -> CUSTOM_DATE.equals(Util.null2String(e.get("dateScope"))));
                if (customFlag) {
                    // The expanded parameter is turned into a date value for the field's id and
                    // format, then handed to getDateSelectValue under the customDate label.
                    endValue = PathParameterAnalysisUtil.getDateValue(paramValue, fieldId, format);
                    rangeValue = getDateSelectValue(CUSTOM_DATE, endValue);
                }
            }
            defaultValue=rangeValue;
        }else if (ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey)||ComponentKeyAndDesc.Department.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey) || "2".equals(Util.null2String(fieldId))||ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)){
            //人员
            boolean hasCustomOption= filterSets.stream().filter(e -> Util.isNotEmpty(e.get("dateScope"))).anyMatch(e -> EmployeeRelation.chooseEmp.toString().equals(Util.null2String(e.get("dateScope"))));
            // Without a chooseEmp option no default is produced.
            if (hasCustomOption) {
                // The parameter moves into endValue and is expanded there, while startValue
                // becomes chooseEmp, matching the choose-employee form getDefaultValue expects.
                endValue=startValue;
                startValue = EmployeeRelation.chooseEmp.toString();
                endValue = VariableParserBiz.parse(endValue);
                defaultValue = getDefaultValue(startValue, endValue, startValueSpan, "employeeSelect", componentKey, field);
            }else {
                defaultValue = null;
            }
        }
        return defaultValue;
    }

    //用于变更组件的默认值
    /**
     * 描述: 获取参数值
     *
     * @param paramName
     * @param params
     * @return java.lang.String
     */
    public static String getParamValue(String paramName, Map<String, Object> params) {
        // Plain lookup of the named entry in params, passed through Util.null2String.
        return Util.null2String(params.get(paramName));
    }


    //用于查询筛选条件组件、浮动条件组件的分析参数字符串
    /**
     * @param paramValue
     * @param params
     * @return
     */
    public static String paramValueAnalysis(String paramValue, Map<String, Object> params) {
        // Set when VariableParserBiz.parse changes the text, meaning it held a variable that was
        // resolved.
        boolean sysVarForParamValue = false;
        if (Util.isNotEmpty(paramValue)) {
            String paramValueTemp = paramValue;
            paramValue = VariableParserBiz.parse(paramValue);
            if (!Util.equals(paramValueTemp, paramValue)) {
                sysVarForParamValue = true;
            }
            // Braces are stripped after parsing, so an unresolved "{deptId}" becomes the bare name
            // "deptId".
            paramValue = paramValue.replace("{","");
            paramValue = paramValue.replace("}","");
        }

        // Only unresolved text is taken as a key: "{deptId}" ends up as params.get("deptId"),
        // while a resolved variable is returned as its expanded value. Empty input is returned
        // unchanged.
        if (!sysVarForParamValue && !Util.isEmpty(paramValue)) {
            paramValue = getParamValue(paramValue, params);
        }
        return paramValue;
    }

    //用于查询筛选条件组件、浮动条件组件的分析参数字符串
    /**
     * @param paramValue1
     * @param paramValue2
     * @return
     */
    public static PathParameterDto paramRangeValueAnalysis(String paramValue1, String paramValue2 ,boolean hasCustomOption) {
        // Each side is parsed and compared with its raw text through compareStr; the flags gate
        // the re-wrapping below.
        String startValueTemp = paramValue1;
        paramValue1 = VariableParserBiz.parse(paramValue1);
        boolean sysVarForStartValue = PathParameterAnalysisUtil.compareStr(startValueTemp,paramValue1);
        String endValueTemp = paramValue2;
        paramValue2 = VariableParserBiz.parse(paramValue2);
        boolean sysVarForEndValue = PathParameterAnalysisUtil.compareStr(endValueTemp,paramValue2);
        // Brackets are removed before splitting, so "[20,30]" becomes "20,30".
        paramValue1 = paramValue1.replace("[","");
        paramValue1 = paramValue1.replace("]","");
        // For "[a,b]", a split on "," takes elements 0 and 1. A value like "[a,]" keeps its
        // trailing empty part, so it gives "a" and an empty end. A value with more commas keeps
        // only the first two parts.
        if (Util.isNotEmpty(paramValue1) && paramValue1.contains(",")) {
            //时间格式为[start,end]
            String param1 = paramValue1.split(",", -1)[0];
            String param2 = paramValue1.split(",", -1)[1];
            // True only when both parts pass isValidDateLimit; such parts are never re-wrapped.
            boolean isValidDateLimit = PathParameterAnalysisUtil.isValidDateLimit(param1) && PathParameterAnalysisUtil.isValidDateLimit(param2);
            // A part is wrapped in braces and parsed again only when its side's flag is set, it is
            // non-empty and a custom option exists; otherwise the raw part is kept.
            if (sysVarForStartValue && !Util.isEmpty(param1) && hasCustomOption && !isValidDateLimit) {
                boolean isParamFormat = param1.startsWith("{") && param1.endsWith("}");
                if (!isParamFormat) {
                    param1 = packageDataRangeParam(param1);
                }
                paramValue1 = VariableParserBiz.parse(param1);
            }else {
                paramValue1=param1;
            }
            // The second part uses the flag computed from paramValue2, although the part itself
            // came from paramValue1.
            if (sysVarForEndValue && !Util.isEmpty(param2) && hasCustomOption && !isValidDateLimit) {
                boolean isParamFormat = param2.startsWith("{") && param2.endsWith("}");
                if (!isParamFormat) {
                    param2 = packageDataRangeParam(param2);
                }
                paramValue2 = VariableParserBiz.parse(param2);
            }else {
                // When a comma was found, the original paramValue2 is replaced by the second part,
                // so the passed end value is discarded.
                paramValue2=param2;
            }
        }
        // Without a comma the result is the parsed, bracket-stripped first value and the parsed
        // second value.
        PathParameterDto dto = new PathParameterDto(paramValue1, paramValue2);
        return dto;
    }

    /**
     * 描述: 提取优化
     *获取解析到的固定时间值
     * @param filterSet
     * @param startValue
     * @param endValue
     * @param hasDateCustomOption
     * @param fieldId
     * @param format
     * @return java.lang.Object
     */
    public  List getDateRangeAnalysis(Map<String,Object>filterSet,String startValue,String endValue,boolean hasDateCustomOption,Long fieldId,String format){
        //用于添加范围、时间套件、自定义范围
        List rangeValue=new ArrayList<>();
        // startValue is expected in "[start,end]" form; the split gives the two bounds checked
        // below.
        PathParameterDto dto = paramRangeValueAnalysis(startValue, endValue,hasDateCustomOption);
        startValue=dto.getParam1();
        endValue=dto.getParam2();
        boolean isValidDateLimit1 = PathParameterAnalysisUtil.isValidDateLimit(startValue);
        boolean isValidDateLimit2 = PathParameterAnalysisUtil.isValidDateLimit(endValue);
        // The triple is produced only when both bounds pass isValidDateLimit and a custom date
        // option exists; otherwise an empty list is returned.
        if (isValidDateLimit1 && isValidDateLimit2){
            //自定义范围
            if (hasDateCustomOption){
                rangeValue.add(startValue);
                rangeValue.add(endValue);
                // The option's own dateScope is the third element, so callers know which option
                // produced the range.
                rangeValue.add(Util.null2String(filterSet.get("dateScope")));
            }
        }
        return rangeValue;
    }


    /**
     * 描述: 自定义数据规则设置时,对字符串去除自定义数据规则的key和英文逗号 ","
     *
     * @param filterSet
     * @param startValue
     * @param endValue
     * @param hasDateCustomOption
     * @param isCustomDateRange
     * @param fieldId
     * @param format
     * @return java.util.List
     */
    public List customDataRuleAnalysis(Map<String,Object>filterSet,String startValue,String endValue,boolean hasDateCustomOption,boolean isCustomDateRange,Long fieldId,String format) {
        // "customOpt_[a,b]" splits into "" and "[a,b]", so element 1 holds the rule text.
        String[] dateScopes = Util.null2String(filterSet.get("dateScope")).split("customOpt_");
        List rangeValue;
        if (isCustomDateRange) {
            //自定义数据规则设置范围
            startValue = dateScopes[1];
            rangeValue = getDateRangeAnalysis(filterSet, startValue, endValue, hasDateCustomOption, fieldId, format);
        }else {
            //自定义数据规则设置 确定某些时间范围
            endValue = startValue;
            String dataScope="";
            // Without text after the prefix, dataScope stays empty.
            if (Util.isNotEmpty(dateScopes) && dateScopes.length > 1) {
                dataScope = VariableParserBiz.parse(dateScopes[1]);
            }
            // A comma means the rule expands to a start and end pair, handled as a range.
            if (dataScope.contains(",")) {
                rangeValue = getDateRangeAnalysis(filterSet, dataScope, endValue, hasDateCustomOption, fieldId, format);
            }else {
                // A single value is widened to the start and end of its period for the field, then
                // packed with the full dateScope label.
                startValue = PathParameterAnalysisUtil.packageTimeStart(dataScope, fieldId, format);
                endValue = PathParameterAnalysisUtil.packageTimeEnd(dataScope, fieldId, format);
                rangeValue = packageDataRangeValue(startValue, endValue, Util.null2String(filterSet.get("dateScope")));
            }
        }
        return rangeValue;
    }



    /**
     * 描述: 格式为[yyyy-MM-dd XX:mm:ss,yyyy-MM-dd XX:mm:ss] 处理
     *
     * @param paramValue1
     * @param paramValue2
     * @param format
     * @return boolean
     */
    public boolean dateIntervalComparison(String paramValue1,String paramValue2,String format){
        // A new formatter is built per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // parse reads from the start of the string and can ignore trailing text.
            Date date1 = sdf.parse(paramValue1);
            Date date2 = sdf.parse(paramValue2);
            // Strictly before: equal dates give false, which callers treat as an invalid interval.
            return date1.before(date2);
        } catch (ParseException e) {
            // A parse failure is logged and the method returns false, just as for a reversed
            // interval.
            log.error("dateIntervalComparison exception:{}", e);
        }
        return false;
    }

    /**
     * 描述: 封装值
     *
     * @param startValue
     * @param endValue
     * @param dateScope
     * @return java.util.List
     */
    public  List packageDataRangeValue(String startValue,String endValue,String dateScope){
        // Always a three-element list: start, end, then the scope label identifying the option.
        List rangeValue=new ArrayList<>();
        rangeValue.add(startValue);
        rangeValue.add(endValue);
        rangeValue.add(dateScope);

        return rangeValue;
    }

    /**
     * 描述: 封装数据范围的参数值
     *
     * @param param
     * @return java.lang.String
     */
    public static String packageDataRangeParam(String param){
          // "abc" becomes "{abc}", the braced form that paramRangeValueAnalysis checks for before
          // calling VariableParserBiz.parse.
          StringBuilder stringBuilder=new StringBuilder();
          stringBuilder.append("{").append(param).append("}");
          return stringBuilder.toString();
    }

}

package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {
    public static final ThreadLocal<List<ListFilter>> advanceFilterListForListGroup = new ThreadLocal<>();

    @Autowired
    private RightSqlDao rightSqlDao;

    @Autowired
    private RightUtil rightUtil;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;

    @Autowired
    private ReconbineFilter reconbineFilter;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    @Qualifier("ebuilderform_EbCommonListSearchConfigServiceUtil")
    private IListSearchConfigServiceUtil listSearchConfigServiceUtil;

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

    public String getAdvanceConditionSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params, com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj, SimpleEmployee employee, String type, List<Map<String, Object>> paramsMap, Boolean includeDetailField, boolean isSubFormMain) {
        StringBuilder advanceConditionSql = new StringBuilder();
        Util.null2String(params.get("openSource"));
        String isMobile = Util.null2String(params.get("isMobile"));
        obj.getTableName();
        Long listId = list.getId();
        if (Util.isEmpty(list)) {
            throw new NoSuchFormOrListException();
        }

        String conditionType = " and ";
        if ("or".equals(type)) {
            conditionType = " or ";
        }

        String tenantKey = employee.getTenantKey();
        String isAdvance = "0";
        List<ListFilter> quickSearchList = this.getListQuickOrCommonFilter(listId, tenantKey, isAdvance);
        isAdvance = "1";
        List<ListFilter> advanceSearchList = new ArrayList<>();
        if(Util.isNotEmpty(advanceFilterListForListGroup.get())){
            advanceSearchList = new ArrayList<>(advanceFilterListForListGroup.get());
        }else{
            advanceSearchList = this.getListQuickOrCommonFilter(listId, tenantKey, isAdvance);
            List<ListFilter> advanceSearchListForOther = Collections.emptyList();
            if(Util.isNotEmpty(advanceSearchList)){
                //递归处理关联字段自定义选项，取出parentId为当前字段的选项添加在后面
                advanceSearchListForOther= reconbineFilter.recombineFilterList(obj, advanceSearchList, list, employee, isMobile,false,true);
                advanceSearchList.addAll(advanceSearchListForOther);
            }
            //增加关联字段参数
            advanceSearchList = addAssociatedParams(params,advanceSearchList,employee,list);
            advanceFilterListForListGroup.set(new ArrayList<>(advanceSearchList));
        }

        Map<String, Object> groupCustomParams = rightUtil.getGroupCustomParams(params, tenantKey, listId);
        List<ListGroupSet> groupCustomSets = rightUtil.getGroupCustomSets(listId, tenantKey);
        if (null != quickSearchList && quickSearchList.size() > 0) {
            for(ListFilter quickSearch : quickSearchList){
                boolean flag = true;
                for (ListFilter advanceSearch : advanceSearchList) {
                    if (quickSearch.getFieldId().equals(advanceSearch.getFieldId())) {
                        advanceSearch.setIsAdvance("0");
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    advanceSearchList.add(quickSearch);
                }
            }
        }

        List<Long> fieldIdList = advanceSearchList.stream().map(field -> field.getFieldId()).collect(Collectors.toList());
        Map<Long, Map<String, String>> fieldSchemaMap = new HashMap<>();
        Map<Long, String> subFormSchemaMap = new HashMap<>();
        Map<Long, Map<Long, List<String>>> detailFieldSql = new HashMap<>();
        Map<Long, String> detailFieldInfo = new HashMap<>();
        //存放明细条件的列表
        Map<String,FilterConditionTypeEnum> detailConditionType=new HashMap<>();
        Map<String, List<FilterConditionTypeEnum>> detailConditionTypes = new HashMap<>();
        List<Map<String, String>> physicalFieldInfoList = fieldIdList.size() > 0 ? this.physicalTableDataDao.getDetailTableNameAndColumnNameByFieldIds(fieldIdList) : new ArrayList<>();
        for (Map<String, String> map : physicalFieldInfoList) {
            fieldSchemaMap.put(Long.valueOf(String.valueOf(map.get("fieldId"))), map);
            String subFormId = String.valueOf(map.get("subFormId"));
            if (subFormId != null && !"".equals(subFormId)) {
                subFormSchemaMap.put(Util.getLongValue(subFormId), map.get("tableName"));
            }
        }
        Map<String, Object> detailFieldParams = new HashMap<>();
        Map<String, List<String>> detailFieldParamsMap = new HashMap<>();
        Map<String, Boolean> detailStringValue = new HashMap<>();
        List<String> detailFieldValueList = new ArrayList<>();
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        advanceSearchList = multiPhysicalTableService.filterSearchFields(advanceSearchList, obj, employee);
        List<ListFilter> advanceSearchListSorted = advanceSearchList.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.getSubFormId()) ? 0L : e.getSubFormId().longValue())).collect(Collectors.toList());
        if (Util.isNotEmpty(advanceSearchListSorted) || Util.isNotEmpty(groupCustomSets)) {
            String vPreFix = "form_table_data.";
            for (ListFilter quickSearch : advanceSearchListSorted) {
                String fieldId = Util.null2String(quickSearch.getFieldId());
                String fieldColumnName = fieldColumnNameMap.get(fieldId);
                String number = Util.null2String(quickSearch.getNumber());
                if (StringUtils.isEmpty(number)) {
                    number = fieldId;
                }
                String fieldType = StringUtils.toString(quickSearch.getFieldType());
                if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
                    fieldType = "String";
                }
                String componentKey = Util.null2String(quickSearch.getComponentKey());
                if (Util.equals("1", fieldId)) {
                    componentKey = "Text";
                }
                String fieldName = Util.null2String(quickSearch.getFieldName());
                String config = Util.null2String(quickSearch.getConfig());
                boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(quickSearch.getMultiSelect()));
                String subFormId = StringUtils.toString(quickSearch.getSubFormId());
                Long filterId = quickSearch.getId();
                if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
                    continue;
                }

                int optionEnable = quickSearch.getOptionEnable();
                String preFix = "form_table_data";
                if (!"0".equals(number)) {
                    fieldName = fieldColumnName;
                    preFix = "form_table_data";
                }

                String isContainsStr = "field_" + fieldId;
                if (commonSearchFields.containsKey(isContainsStr)) {
                    String valueString = StringUtils.toString(commonSearchFields.get(isContainsStr));
                    if (!valueString.contains("{")) {
                        continue;
                    }
                    String fieldValue = "";
                    if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106")) && Util.isNotEmpty(filterId)) {
                        //个性化增加权限
                        optionEnable  = this.listSearchConfigServiceUtil.getOptionEnableForEmployee(filterId,obj.getId(), tenantKey, "Employee",optionEnable);
                    }
                    if (commonSearchFields.get(isContainsStr) instanceof List) {
                        List dataValues = (List) commonSearchFields.get(isContainsStr);
                        detailFieldValueList = new ArrayList<>();
                        List<FilterConditionTypeEnum> filterConditionTypeEnums = new ArrayList<>();
                        for (int index = 0; index < dataValues.size(); ++index) {
                            StringBuilder advanceConditionSqlForField = new StringBuilder();
                            Map datavalue = (Map) dataValues.get(index);
                            fieldValue = "";
                            if (datavalue.get(isContainsStr) instanceof List) {//拿到查询参数值，根据不同的字段类型需要做不同的处理
                                List idDataValues = (List) datavalue.get(isContainsStr);
                                if (optionEnable == 1 && (Util.equalsIgnoreCase("Date", componentKey) || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
                                    idDataValues = this.rightUtil.handleDateCondValue(idDataValues);
                                }

                                if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
                                    if (CollectionUtils.isNotEmpty(idDataValues)) {
                                        fieldValue = this.rightUtil.handleEmployeeCondValue(idDataValues, employee);
                                    }
                                } else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                                    CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
                                    fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue, idDataValues);
                                } else {
                                    String idValue;
                                    for (int idx = 0; idx < idDataValues.size(); ++idx) {
                                        if (idDataValues.get(idx) instanceof Map) {
                                            Map idDatavalue = (Map) idDataValues.get(idx);
                                            idValue = this.fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDatavalue.get("id")), componentKey);
                                        } else {
                                            idValue = this.fieldsUtil.hanleSearchRawId2RealId(StringUtils.toString(idDataValues.get(idx)), componentKey);
                                        }

                                        if (idx == idDataValues.size() - 1) {
                                            fieldValue = fieldValue + idValue;
                                        } else {
                                            fieldValue = fieldValue + idValue + ",";
                                        }
                                    }
                                }
                            } else if (datavalue.get(isContainsStr) instanceof Map) {
                                Map<String, Object> map = (Map) datavalue.get(isContainsStr);
                                if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                                    continue;
                                }

                                if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List) {
                                    List idDataValues = (List) map.get("value");

                                    String idValue;
                                    for (int idx = 0; idx < idDataValues.size(); ++idx) {
                                        if (idDataValues.get(idx) instanceof Map) {
                                            Map idDatavalue = (Map) idDataValues.get(idx);
                                            idValue = StringUtils.toString(idDatavalue.get("id"));
                                        } else {
                                            idValue = StringUtils.toString(idDataValues.get(idx));
                                        }

                                        if (idx == idDataValues.size() - 1) {
                                            fieldValue = fieldValue + idValue;
                                        } else {
                                            fieldValue = fieldValue + idValue + ",";
                                        }
                                    }
                                } else {
                                    fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
                                }
                            } else {
                                fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
                            }

                            FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContainsStr + "_condition_type")));
                            if (!"".equals(fieldValue) || fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                fieldValue = cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
                                if (fieldName.contains(preFix + ".")) {
                                    fieldName = fieldName.replace(preFix + ".", "");
                                }

                                boolean isDetailField = false;
                                if (StringUtils.isNotBlank(subFormId)) {
                                    isDetailField = true;
                                    if (!detailFieldSql.containsKey(Util.getLongValue(subFormId))) {
                                        detailFieldSql.put(Util.getLongValue(subFormId), new HashMap<>());
                                    }

                                    if (!detailFieldSql.get(Util.getLongValue(subFormId)).containsKey(Util.getLongValue(fieldId))) {
                                        detailFieldSql.get(Util.getLongValue(subFormId)).put(Util.getLongValue(fieldId), new ArrayList<>());
                                    }

                                    fieldName = fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
                                    preFix = subFormSchemaMap.get(Util.getLongValue(subFormId));
                                    if(isSubFormMain){
                                        preFix = "detail_table";
                                    }
                                    detailFieldInfo.put(Util.getLongValue(subFormId), fieldName);
                                }

                                if (!multiSelect && !ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                                    if ("Number".equals(fieldType)) {
                                        fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                                        if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {

                                            if (fieldConditionType != FilterConditionTypeEnum.eq && fieldConditionType != FilterConditionTypeEnum.notEq && fieldConditionType != FilterConditionTypeEnum.gt && fieldConditionType != FilterConditionTypeEnum.lt) {
                                                if (fieldValue.contains("{") || optionEnable == 1) {//类型一是 普通 字数值 大小区间
                                                    String minValue = "";
                                                    String maxValue = "";
                                                    if (fieldValue.contains("{")) {
                                                        Map numberValueMap = (Map) JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContainsStr)), Map.class);
                                                        minValue = Util.null2String(numberValueMap.get("min"));
                                                        maxValue = Util.null2String(numberValueMap.get("max"));
                                                    } else if (optionEnable == 1) {
                                                        //个性化类型，去查出对应条件
                                                        ListFilterSet listFilterSet = this.rightSqlDao.getListFilterSet(Util.getLongValue(fieldValue, 0L), tenantKey);
                                                        if (listFilterSet != null) {
                                                            minValue = Util.null2String(listFilterSet.getMinNum());
                                                            maxValue = Util.null2String(listFilterSet.getMaxNum());
                                                        }
                                                    }

                                                    if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                                        advanceConditionSqlForField.append(conditionType).append("(");
                                                    }

                                                    if (!Util.isEmpty(minValue)) {
                                                        String fieldCondition = preFix + "." + fieldName + ">=" + minValue;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(maxValue)) {
                                                        String tempString = " and ";
                                                        if (Util.isEmpty(minValue)) {
                                                            tempString = "";
                                                        }

                                                        String fieldCondition = tempString + preFix + "." + fieldName + "<=" + maxValue;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                                        advanceConditionSqlForField.append(")");
                                                    }
                                                } else if (!SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName) || fieldConditionType != FilterConditionTypeEnum.like && fieldConditionType != FilterConditionTypeEnum.notLike) {
                                                    if ("id".equals(fieldName)) {
                                                        fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
                                                        preFix = "form_table_data";
                                                    }

                                                    String fieldCondition = preFix + "." + fieldName + "=" + fieldValue;
                                                    if (isDetailField) {
                                                        detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                    } else {
                                                        advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                    }
                                                } else {
                                                    if(isSubFormMain){
                                                        preFix = "detail_table";
                                                    }
                                                    advanceConditionSqlForField.append(this.rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, paramsMap, fieldConditionType));
                                                }
                                            } else {
                                                String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + fieldValue;
                                                if (isDetailField) {
                                                    detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                } else {
                                                    advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                }
                                            }
                                        } else {
                                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (isDetailField) {
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                            }
                                        }
                                    } else if ("Date".equals(fieldType)) {
                                        fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                                        if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                            if (fieldConditionType == FilterConditionTypeEnum.between) {
                                                String quotationMark = "'";
                                                if (fieldValue.contains(",")) {
                                                    String[] fieldValues = fieldValue.split(",");
                                                    String leftValue = "";
                                                    String rightValue = "";
                                                    if (fieldValues.length > 0) {
                                                        leftValue = fieldValues[0];
                                                    }

                                                    if (fieldValues.length > 1) {
                                                        rightValue = fieldValues[1];
                                                    }

                                                    boolean allDate = false;
                                                    if (fieldValues.length == 3) {
                                                        //增加个性化格式支持
                                                        if(Util.isNotEmpty(config) && Util.isNotEmpty(leftValue) && Util.isNotEmpty(rightValue)){
                                                            Map<String,Object> configMap = (Map) JSON.parseObject(config, Map.class);
                                                            if("yyyy-MM".equals(Util.null2String(configMap.get("format")))){
                                                                leftValue=leftValue.substring(0,7);
                                                                rightValue=rightValue.substring(0,7);
                                                            }else if("yyyy".equals(Util.null2String(configMap.get("format")))){
                                                                leftValue=leftValue.substring(0,4);
                                                                rightValue=rightValue.substring(0,4);
                                                            }
                                                        }
                                                        //是否选择全部也查询
                                                        if ("allDate".equalsIgnoreCase(Util.null2String(fieldValues[2]))) {
                                                            allDate = true;
                                                        }
                                                    }

                                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                        advanceConditionSqlForField.append(conditionType).append("(");
                                                    }

                                                    if (!Util.isEmpty(leftValue)) {
                                                        String fieldCol = preFix + "." + fieldName;
                                                        if (SystemFieldEnum.checkSystemDate(fieldName)) {
                                                            fieldCol = getFieldNameForSysDateField(fieldCol, leftValue);
                                                        }

                                                        String fieldCondition = fieldCol + ">=" + quotationMark + leftValue + quotationMark;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(rightValue)) {
                                                        String fieldCol = preFix + "." + fieldName;
                                                        if (SystemFieldEnum.checkSystemDate(fieldName)) {
                                                            fieldCol = getFieldNameForSysDateField(fieldCol, rightValue);
                                                        }

                                                        String tempString = " and ";
                                                        if (Util.isEmpty(leftValue)) {
                                                            tempString = "";
                                                        }
                                                        boolean isFormatDate = DateUtils.isFormatDate(rightValue, "yyyy-MM-dd");
                                                        if (isFormatDate) {
                                                            rightValue = RightUtil.getEndDate(rightValue);
                                                        }
                                                        String fieldCondition = tempString + fieldCol + "<=" + quotationMark + rightValue + quotationMark;
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }
                                                    if(Util.isEmpty(leftValue) && Util.isEmpty(rightValue)){
                                                        if (allDate) {
                                                            advanceConditionSqlForField.append(conditionType).append(" (1=1) ");
                                                        }
                                                    }else{
                                                        advanceConditionSqlForField.append(")");
                                                    }

                                                } else if (!Util.isEmpty(fieldValue)) {
                                                    String fieldCol = preFix + "." + fieldName;
                                                    if (SystemFieldEnum.checkSystemDate(fieldName)) {
                                                        fieldCol = getFieldNameForSysDateField(fieldCol, fieldValue);
                                                        if (this.ebuilderDBUtil.isOracle()) {
                                                            quotationMark = "";
                                                        }
                                                    }

                                                    String fieldCondition = fieldCol + "=" + quotationMark + fieldValue + quotationMark;
                                                    if (isDetailField) {
                                                        detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                    } else {
                                                        advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                    }
                                                }
                                            }
                                        } else {
                                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (isDetailField) {
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                            }
                                        }
                                    } else if ("TimeComponent".equals(componentKey)) {
                                        fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
                                        if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                            if (fieldConditionType == FilterConditionTypeEnum.between) {
                                                if (fieldValue.contains(",")) {
                                                    String[] fieldValues = fieldValue.split(",");
                                                    String leftValue = "";
                                                    String rightValue = "";
                                                    String dateFormat = "";
                                                    String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                                                    if (dataBaseId.equalsIgnoreCase("mysql")) {
                                                        dateFormat = "%H:%i:%s";
                                                    } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                                                        dateFormat = "108";
                                                    } else {
                                                        dateFormat = "hh24:mi:ss";
                                                    }

                                                    if (fieldValues.length > 0) {
                                                        leftValue = fieldValues[0];
                                                    }

                                                    if (fieldValues.length > 1) {
                                                        rightValue = fieldValues[1];
                                                    }

                                                    if (!RightUtil.isTimeFormat(leftValue) || !RightUtil.isTimeFormat(rightValue)) {
                                                        continue;
                                                    }

                                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                        advanceConditionSqlForField.append(conditionType).append("(");
                                                    }

                                                    if (!Util.isEmpty(leftValue)) {
                                                        String fieldCondition = ConditionBaseParser.getJoinCharName(preFix + ".", fieldName) + " >= '" + leftValue + "'";
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(rightValue)) {
                                                        String tempString = " and ";
                                                        if (Util.isEmpty(leftValue)) {
                                                            tempString = "";
                                                        }
                                                        String fieldCondition = tempString + ConditionBaseParser.getJoinCharName(preFix + ".", fieldName) + " <= '" + rightValue + "'";
                                                        if (isDetailField) {
                                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                        } else {
                                                            advanceConditionSqlForField.append(fieldCondition);
                                                        }
                                                    }

                                                    if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                        advanceConditionSqlForField.append(")");
                                                    }
                                                } else {
                                                    String fieldCondition = preFix + "." + fieldName + "='" + fieldValue + "'";
                                                    if (isDetailField) {
                                                        detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                                    } else {
                                                        advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                    }
                                                }
                                            }
                                        } else {
                                            String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (isDetailField) {
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                            }
                                        }
                                    } else if (!"String".equals(fieldType) && !"Location".equals(fieldType)) {
                                        if ("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId) || "2".equals(fieldId) || "102".equals(fieldId) || "6".equals(fieldId) || "106".equals(fieldId) || "15".equals(fieldId)) {
                                            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                                            String fieldCondition = " (" + preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            if (RightUtil.isInFieldConditionType(fieldConditionType)) {
                                                fieldCondition = fieldCondition + " (" + fieldValue + ") ";
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                fieldCondition = fieldCondition + fieldValue;
                                            }
                                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                                fieldCondition = fieldCondition + " or " + preFix + "." + fieldName + " is null ";
                                            }
                                            fieldCondition = fieldCondition + ")";
                                            advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                        } else if ("14".equals(fieldId)) {
                                            String fieldCondition = getReadLogByType(preFix, fieldValue, employee);
                                            advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                        } else {
                                            fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.eq);
                                            String fieldCondition = "";
                                            if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
                                                if (fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                                    fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + "?";
                                                    if ("Switch".equalsIgnoreCase(componentKey)) {
                                                        fieldCondition = getSwitchCondition(preFix + "." + fieldName, fieldValue, fieldConditionType, fieldCondition);
                                                    }
                                                }
                                            } else {
                                                fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
                                            }

                                            if (isDetailField) {
                                                detailFieldParams.put("field_" + fieldId, fieldValue);
                                                detailFieldValueList.add(fieldValue);
                                                detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
                                                detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(fieldCondition);
                                            } else {
                                                advanceConditionSqlForField.append(conditionType).append(fieldCondition);
                                                this.rightUtil.dealParamsMap(paramsMap, fieldValue);
                                            }
                                        }

                                    } else {
                                        if (Util.isEmpty(fieldConditionType)) {
                                            if (!"11".equals(fieldId) && !"12".equals(fieldId)) {
                                                fieldConditionType = FilterConditionTypeEnum.like;
                                            } else {
                                                fieldConditionType = FilterConditionTypeEnum.in;
                                            }
                                        }

                                        if ("Location".equals(fieldType)) {
                                            fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
                                        }

                                        if (isDetailField) {
                                            detailFieldParams.put("field_" + fieldId, fieldValue.replace("'", ""));
                                            detailFieldValueList.add(fieldValue.replace("'", ""));
                                            detailFieldParamsMap.put("field_" + fieldId, detailFieldValueList);
                                            detailStringValue.put("field_" + fieldId, true);
                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(this.rightUtil.getStringSqlWhere("", preFix + "." + fieldName, fieldValue, componentKey, null, fieldConditionType,!isSubFormMain));
                                        } else if ("11".equals(fieldId) || "12".equals(fieldId)) {
                                            if (fieldConditionType != FilterConditionTypeEnum.in && fieldConditionType != FilterConditionTypeEnum.include) {
                                                String publicDb = "{$publicdb}.";
                                                publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                                                advanceConditionSqlForField.append(conditionType);
                                                if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                                                    advanceConditionSqlForField.append(" not ");
                                                }

                                                int privacyTag = 0;
                                                if ("12".equals(fieldId)) {
                                                    privacyTag = 1;
                                                }

                                                advanceConditionSqlForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,").append(publicDb).append("tag tag2").append(" where form_table_data.id = o.target_id and tag2.id=o.tag and tag2.privacy=").append(privacyTag).append(" and form_table_data.tenant_key='").append(tenantKey).append("' and o.module = 'ebuilderform' and o.tenant_key='").append(tenantKey).append("'");
                                                if (isInFieldConditionType(fieldConditionType)) {
                                                    advanceConditionSqlForField.append(" and o.tag in (").append(fieldValue).append(")");
                                                }

                                                advanceConditionSqlForField.append(")) ");
                                            } else {
                                                String idVal = fieldValue.replaceAll("'", "");
                                                String publicDb = "{$publicdb}.";
                                                advanceConditionSqlForField.append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ").append(publicDb).append("tag_link ").append("where tenant_key = '").append(tenantKey).append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ").append(" and tag in (").append(idVal).append(")) ");
                                            }
                                        } else {
                                            if (isSubFormMain) {
                                                if (Util.null2String(SystemFieldEnum.id.getFieldName()).equals(fieldName)) {
                                                    preFix = "detail_table";
                                                }
                                            }
                                            Boolean isWordSegmentationSearch = this.checkIsWordSegmentationSearch(fieldId);
                                            advanceConditionSqlForField.append(this.rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, componentKey, paramsMap, fieldConditionType, false, isWordSegmentationSearch));
                                        }
                                    }
                                } else {
                                    fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
                                    fieldValue = Util.converString(fieldValue);
                                    if ("11".equals(fieldId) || "12".equals(fieldId)) {
                                        if (fieldConditionType != FilterConditionTypeEnum.in && fieldConditionType != FilterConditionTypeEnum.include) {
                                            String publicDb = "{$publicdb}.";
                                            publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
                                            advanceConditionSqlForField.append(conditionType);
                                            if (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notInclude) {
                                                advanceConditionSqlForField.append(" not ");
                                            }

                                            int privacyTag = 0;
                                            if ("12".equals(fieldId)) {
                                                privacyTag = 1;
                                            }

                                            advanceConditionSqlForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,").append(publicDb).append("tag tag2 ").append(" where form_table_data.id = o.target_id and tag2.id=o.tag and tag2.privacy=").append(privacyTag).append(" and form_table_data.tenant_key='").append(tenantKey).append("' and o.module = 'ebuilderform' and o.tenant_key='").append(tenantKey).append("'");
                                            if (isInFieldConditionType(fieldConditionType)) {
                                                advanceConditionSqlForField.append(" and o.tag in (").append(fieldValue).append(")");
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                advanceConditionSqlForField.append(" and o.tag ").append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                                            }
                                            advanceConditionSqlForField.append(")) ");
                                        } else {
                                            String idVal = fieldValue.replaceAll("'", "");
                                            String publicDb = "{$publicdb}.";
                                            advanceConditionSqlForField.append(conditionType).append(" form_table_data.id in (").append("select distinct target_id from ").append(publicDb).append("tag_link ").append("where tenant_key = '").append(tenantKey).append("' and module = 'ebuilderform' ").append(" and delete_type = 0 ").append(" and tag in (").append(idVal).append(")) ");
                                        }
                                    } else {
                                        String dsql;
                                        String multiFieldCondition;
                                        if (isDetailField) {
                                            dsql = "";
                                            boolean containValue = true;
                                            if (isSubFormMain && (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.notEq)) {
                                                containValue = false;
                                            }

                                            if (isInFieldConditionType(fieldConditionType)) {
                                                multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldName, fieldValue, containValue, preFix + ".", !containValue, componentKey);
                                                dsql = multiFieldCondition;
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                                                dsql = "  " + preFix + "." + fieldName + " is null";
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                                dsql = "  " + preFix + "." + fieldName + " is not null";
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                dsql = " (" + this.ebuilderDBUtil.clob2char(preFix, fieldName) + fieldConditionType.getSqlKey() + EbuilderDBUtil.getCharWhenSplit(fieldValue);
                                                if (!containValue) {
                                                    dsql = dsql + " or " + preFix + "." + fieldName + " is null ";
                                                }

                                                dsql = dsql + ")";
                                            }

                                            detailFieldSql.get(Util.getLongValue(subFormId)).get(Util.getLongValue(fieldId)).add(dsql);
                                        } else {
                                            boolean containValue = true;
                                            if (fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType == FilterConditionTypeEnum.notEq) {
                                                containValue = false;
                                            }
                                            if (isInFieldConditionType(fieldConditionType)) {
                                                multiFieldCondition = CommonConditionHandler.getMultiFieldCondition(fieldColumnName, fieldValue, containValue, preFix + ".", !containValue, componentKey);
                                                advanceConditionSqlForField.append(conditionType);
                                                advanceConditionSqlForField.append(multiFieldCondition);
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNull) {
                                                advanceConditionSqlForField.append(conditionType + preFix + "." + fieldColumnName + " is null");
                                            } else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                                advanceConditionSqlForField.append(conditionType + preFix + "." + fieldColumnName + " is not null");
                                            } else if (RightUtil.isEqFieldConditionType(fieldConditionType)) {
                                                advanceConditionSqlForField.append(conditionType).append("(").append(this.ebuilderDBUtil.clob2char(preFix, fieldColumnName)).append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
                                                if (!containValue) {
                                                    advanceConditionSqlForField.append(" or ").append(preFix).append(".").append(fieldName).append(" is null ");
                                                }

                                                advanceConditionSqlForField.append(")");
                                            }
                                        }
                                    }
                                }

                                if (!isDetailField) {
                                    advanceConditionSql.append(advanceConditionSqlForField);
                                }else{
                                    //检测明细字段的查询条件是否是排除型的
                                    detailConditionType.put(subFormId+""+fieldId,fieldConditionType);
                                    filterConditionTypeEnums.add(fieldConditionType);
                                    detailConditionTypes.put(subFormId + "" + fieldId, filterConditionTypeEnums);
                                }
                            }
                        }
                    }
                }
            }

            if (detailFieldSql.size() > 0) {
                String allSubFormSql = "";
                for (Long subFormId : detailFieldSql.keySet()) {
                    String subFormSql = "";
                    if (detailFieldSql.get(subFormId).size() > 0) {
                        String tableName = subFormSchemaMap.get(subFormId);
                        String detailFieldName = "";
                        String detailConditionSql = "";
                        if (Util.isNotEmpty(detailFieldInfo) && detailFieldInfo.containsKey(subFormId)) {
                            detailFieldName = Util.null2String(detailFieldInfo.get(subFormId));
                        }
                        for (Long fieldId : detailFieldSql.get(subFormId).keySet()) {
                            List<FilterConditionTypeEnum> fieldConditionTypes = detailConditionTypes.get(subFormId + "" + fieldId);
                            if (Util.isNotEmpty(fieldConditionTypes)) {
                                for (int k = 0; k < fieldConditionTypes.size(); k++) {
                                    FilterConditionTypeEnum fieldConditionType = fieldConditionTypes.get(k);
                                    if (isSubFormMain) {
                                        List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                                        if (sqlList.size() > 0) {
                                            subFormSql = getSubFormSqlBySqlList(sqlList, conditionType, k);
                                            if (detailFieldParams.containsKey("field_" + fieldId)) {
                                                boolean detailString = detailStringValue.get("field_" + fieldId) != null && detailStringValue.get("field_" + fieldId);
                                                if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                                                    List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                                                    if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                                                        this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)), fieldConditionType, detailString);
                                                    }
                                                } else {
                                                    this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                                                }
                                            }
                                        }
                                        allSubFormSql += conditionType + subFormSql;
                                    } else {
                                        if (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType || FilterConditionTypeEnum.notLike == fieldConditionType) {
                                            subFormSql = " not exists (select 1 from " + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                                        } else {
                                            subFormSql = " exists (select 1 from " + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID  " + subFormDataDeleteSql(tableName);
                                        }
                                        List<String> sqlList = detailFieldSql.get(subFormId).get(fieldId);
                                        if (sqlList.size() > 0) {
                                            subFormSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                                            detailConditionSql += " and ( " + getSubFormSqlBySqlList(sqlList, conditionType, k) + " ) ";
                                            if (detailFieldParams.containsKey("field_" + fieldId)) {
                                                boolean detailString = detailStringValue.get("field_" + fieldId) != null && detailStringValue.get("field_" + fieldId);
                                                if (Util.isNotEmpty(detailFieldParamsMap.get("field_" + fieldId))) {
                                                    List<String> detailFieldParamsList = detailFieldParamsMap.get("field_" + fieldId);
                                                    if (Util.isNotEmpty(detailFieldParamsList) && detailFieldParamsList.size() == sqlList.size()) {
                                                        this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParamsList.get(k)), fieldConditionType, detailString);
                                                    }
                                                } else {
                                                    this.rightUtil.dealParamsMapForDetail(paramsMap, Util.null2String(detailFieldParams.get("field_" + fieldId)), fieldConditionType, detailString);
                                                }
                                            }
                                        }
                                        if (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType) {
                                            subFormSql = detailFieldConditionSql(fieldConditionType, tableName, detailFieldName, detailConditionSql);
                                        } else {
                                            subFormSql += ")";
                                        }
                                        allSubFormSql += conditionType + subFormSql;
                                    }
                                }
                            }

                        }
                    }
                }
                if (!"".equals(allSubFormSql)) {
                    advanceConditionSql.append(allSubFormSql);
                }

            }

            String customConditionsSql = physicalTableRightSqlUtil.getCustomConditionsSql(list.getObjId(), employee, groupCustomSets, groupCustomParams, true, params, conditionType);
            if (Util.isNotEmpty(customConditionsSql)) {
                advanceConditionSql.append(conditionType).append(customConditionsSql);
            }

            if (advanceConditionSql.toString().startsWith(conditionType)) {
                advanceConditionSql = new StringBuilder(advanceConditionSql.substring(conditionType.length()));
            }

            if (Util.isNotEmpty(advanceConditionSql.toString())) {
                advanceConditionSql = new StringBuilder(" (" + advanceConditionSql + ")");
            }
        }

        return advanceConditionSql.toString();
    }

}

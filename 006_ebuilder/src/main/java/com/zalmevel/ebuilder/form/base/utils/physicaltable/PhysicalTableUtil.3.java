package com.zalmevel.ebuilder.form.base.utils.physicaltable;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {

    /**
     * Holds the filter field list per thread so getFilterSql can reuse it across calls; it is
     * filled only on the "list" path and is never cleared here, so a pooled thread keeps the last
     * value until something else removes it.
     */
    public static final ThreadLocal<List<Map<String, Object>>> filterListForListGroup = new ThreadLocal<>();

    @Autowired
    private RightSqlDao rightSqlDao;


    @Autowired
    private RightUtil rightUtil;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * the output of this pass is not code; it is a series of "line: words" annotations whose text
     * arrives above the numbered line it names, and those annotations are aimed at a reader who
     * will come back later to modify the class without knowing its conventions.
     */
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private ReconbineFilter reconbineFilter;

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;


    /**
     * Returns fieldCondition unchanged for any other condition type or value.
     */
    public static String getSwitchCondition(String fieldName, String fieldValue, FilterConditionTypeEnum fieldConditionType, String fieldCondition){
        // Treats null as the switch's "off" value: eq 0 and notEq 1 both also match null rows,
        // while notEq 0 excludes nulls, because an SQL comparison against null is never true.
        if (fieldConditionType == FilterConditionTypeEnum.eq && Util.equals(fieldValue, "0") || fieldConditionType == FilterConditionTypeEnum.notEq && Util.equals(fieldValue, "1")) {
            fieldCondition = "(" + fieldCondition + " or " + fieldName + " is null )";
        } else if (fieldConditionType == FilterConditionTypeEnum.notEq && Util.equals(fieldValue, "0")) {
            fieldCondition = "(" + fieldCondition + " and " + fieldName + " is not null )";
        }
        return fieldCondition;
    }


    /**
     * 根据日期长度，获取dateformat对应的模式
     *
     * @param fieldName 字段名
     * @param leftValue 左值
     * @return
     */
    public static String getFieldNameForSysDateField(String fieldName, String leftValue) {
        String format = DateformatEnum.ymdhms.getFormat();

        // Picks the pattern from the length of the supplied value, e.g. "2024" (4) gives year only
        // and "2024-05-01" (10) gives year-month-day; any other length keeps the full date-time
        // pattern.
        if (Util.null2String(leftValue).length() == 4) {
            format = DateformatEnum.y.getFormat();
        } else if (Util.null2String(leftValue).length() == 7) {
            format = DateformatEnum.ym.getFormat();
        } else if (Util.null2String(leftValue).length() == 10) {
            format = DateformatEnum.ymd.getFormat();
        } else if (Util.null2String(leftValue).length() == 16) {
            format = DateformatEnum.ymdhm.getFormat();
        } else if (Util.null2String(leftValue).length() == 19) {
            format = DateformatEnum.ymdhms.getFormat();
        }
        return ConditionBaseParser.fitDateFormatFun(fieldName, format);
    }

    /**
     * 快速搜索
     *
     * @param fieldColumnNameMap 字段对应的column map
     * @param params             参数
     * @param list               列表对象
     * @param obj                表单对象
     * @param user               当前人
     * @param paramsMap          sql对应的参数
     * @return
     */
    public String getQuickConditionSql(Map<String, String> fieldColumnNameMap, Map<String, Object> params,
                                       com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj, SimpleEmployee user, List<Map<String, Object>> paramsMap, Boolean includeDetailField, boolean isSubFormMain) {
        StringBuilder quickConditionSql = new StringBuilder();
        Long listId = list.getId();
        // Type "0" selects the quick-search filters of the list; a null result yields an empty
        // condition string.
        List<ListFilter> quickSearchList = getListQuickOrCommonFilter(listId, user.getTenantKey(), "0");

        if (quickSearchList == null) {
            return quickConditionSql.toString();
        }

        // Only the first main-table condition opens the "(" group; each later one is joined with
        // "or", and the group is closed after the loop.
        boolean fisrt = true;

        List<Long> fieldIdList = quickSearchList.stream().map(ListFilter::getFieldId).collect(Collectors.toList());
        Map<Long, Map<String, String>> fieldSchemaMap = new HashMap<>();
        Map<Long, String> subFormSchemaMap = new HashMap<>();

        //存放明细表字段对应的sql
        Map<Long, Map<Long, String>> detailFieldSql = new HashMap<>();

        // The lookup is skipped when there are no field ids, so the dao is never called with an
        // empty list.
        List<Map<String, String>> physicalFieldInfoList = fieldIdList.size() > 0 ? physicalTableDataDao.getDetailTableNameAndColumnNameByFieldIds(fieldIdList) : new ArrayList<>();
        for (Map<String, String> map : physicalFieldInfoList) {
            fieldSchemaMap.put(Long.valueOf(String.valueOf(map.get("fieldId"))), map);
            // String.valueOf turns a missing subFormId into the text "null", which passes this
            // check and is stored under the key from getLongValue.
            String subFormId = String.valueOf(map.get("subFormId"));
            if (subFormId != null && !"".equals(subFormId)) {
                subFormSchemaMap.put(Util.getLongValue(subFormId), map.get("tableName"));
            }
        }

        Map<String, Object> detailFieldParams = new HashMap<>();

        Map<String, Object> commonSearchFields = SearchParamUtil.getQuickSearchFields(params);

        for (ListFilter quickSearch : quickSearchList) {
            String fieldId = Util.null2String(quickSearch.getFieldId());

            String number = Util.null2String(quickSearch.getNumber());
            String fieldName = Util.null2String(quickSearch.getFieldName());
            String subFormId = StringUtils.toString(quickSearch.getSubFormId());
            String fieldType = StringUtils.toString(quickSearch.getFieldType());
            String componentKey = StringUtils.toString(quickSearch.getComponentKey());
            // Field id 1 is always searched as text whatever its configured component.
            if (Util.equals("1", fieldId)) {
                componentKey = "Text";
            }
            boolean isTextField = Util.equals(componentKey, "Text") || Util.equalsIgnoreCase(componentKey, "TextArea");
            //若明细不需要做检索时，直接跳过
            if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
                continue;
            }
            //编号为空时取字段id(编号是0表示这是系统字段,否则取字段对应的列名)
            if (StringUtils.isEmpty(number)) {
                number = fieldId;
            }
            String isContainsStr = "field_" + fieldId;
            String columnName = "form_table_data." + fieldName;
            if (!"0".equals(number)) {
                fieldName = fieldColumnNameMap.get(fieldId);
                columnName = "form_table_data." + fieldName;
            }
            boolean isDetailField = false;
            if (StringUtils.isNotBlank(subFormId)) {
                isDetailField = true;
            }

            // Only fields present in the request's quick-search values with a non-empty value add
            // a condition.
            if (commonSearchFields.containsKey(isContainsStr)) {
                if ("Location".equals(fieldType)){
                    columnName = "form_table_data." + PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
                }
                String fieldValue = Util.null2String(commonSearchFields.get(isContainsStr));
                if ("".equals(fieldValue)) {
                    continue;
                }
                fieldValue = cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
                if (isDetailField) {
                    String detailPrefix = subFormSchemaMap.get(Util.getLongValue(subFormId));
                    // When the sub-form is the main query table its rows are already joined as
                    // detail_table, so no subquery prefix by table name is used.
                    if (isSubFormMain) {
                        detailPrefix = "detail_table";
                    }
                    if (!detailFieldSql.containsKey(Util.getLongValue(subFormId))){
                        detailFieldSql.put(Util.getLongValue(subFormId), new HashMap<>());
                    }
                    if ("Location".equals(fieldType)){
                        // Assumes the field id was returned by the dao lookup; a missing entry
                        // throws here.
                        columnName = detailPrefix + "." + PositionComponentFieldServiceImpl.buildAddrFieldName(fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName")) ;
                    }else {
                        columnName = detailPrefix + "." + fieldSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
                    }
                }

                if (Util.equals("5", fieldId) && isSubFormMain) {
                    columnName = "detail_table." + fieldName;
                }
                //在参数前后加上百分号做模糊匹配
                List<String> characters = new ArrayList<>();
                characters.add("'%'");
                // On PostgreSQL both the column and the bound value are cast to text so LIKE also
                // works on non-text columns.
                if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
                    columnName += "::text";
                    characters.add("?::text");
                } else {
                    characters.add("?");
                }
                characters.add("'%'");
                // When the value has LIKE wildcard characters they are escaped with '/' and an
                // escape clause is appended, so they match literally.
                boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValue);

                // Detail conditions are collected per sub-form and their parameters held back,
                // because they are emitted later inside an exists subquery and parameters must be
                // bound in SQL text order.
                if (isDetailField && !isSubFormMain) {
                    detailFieldParams.put("field_" + fieldId, containsSpecialChar?SqlEscapeUtil.likeEscape(fieldValue, '/'):fieldValue);
                    String tempDetailsql = columnName + " like " + ebuilderDBUtil.likeCharactersJoin(characters);
                    if(containsSpecialChar){
                        tempDetailsql += " escape '/' ";
                    }
                    detailFieldSql.get(Util.getLongValue(subFormId)).put(Util.getLongValue(fieldId), tempDetailsql);
                } else {
                    Boolean isWordSegmentationSearch = checkIsWordSegmentationSearch(fieldId);
                    List<Object> paramList = new ArrayList<>();
                    // Word segmentation may add more placeholders to characters and one parameter
                    // per segment into paramList.
                    if (isWordSegmentationSearch) {
                        buildSearchCharacterAndParams(fieldValue, characters, paramList);
                    }
                    if (fisrt) {
                        quickConditionSql.append(" (").append(columnName).append(" like ").append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if(containsSpecialChar){
                            quickConditionSql.append(" escape '/' ");
                        }
                        fisrt = false;
                    } else {
                        quickConditionSql.append(" or ").append(columnName).append(" like ").append(ebuilderDBUtil.likeCharactersJoin(characters));
                        if(containsSpecialChar){
                            quickConditionSql.append(" escape '/' ");
                        }
                    }
                    if (isWordSegmentationSearch) {
                        // One parameter is bound per segment; when special characters are present
                        // every one of those gets the escaped whole value instead of the segment.
                        for (Object param : paramList) {
                            rightUtil.dealParamsMap(paramsMap, containsSpecialChar?SqlEscapeUtil.likeEscape(fieldValue, '/'):Util.null2String(param));
                        }
                    } else {
                        rightUtil.dealParamsMap(paramsMap, containsSpecialChar?SqlEscapeUtil.likeEscape(fieldValue, '/'):fieldValue);
                    }
                }
            }
        }

        String allSubFormSql = "";
        if (detailFieldSql.size() > 0) {
            // With no main-table conditions there is no open "(" yet, so the sub-form block opens
            // its own group with " and (".
            if(Util.isEmpty(quickConditionSql.toString())){
                allSubFormSql = " and (";
            }

            int j = 0;
            for (Long subFormId : detailFieldSql.keySet()) {
                String subFormSql = "";
                if (detailFieldSql.get(subFormId).size() > 0) {
                    String tableName = subFormSchemaMap.get(subFormId);
                    if (j > 0) {
                        subFormSql += " or ";
                    }
                    // Each sub-form becomes an exists subquery tied to the main row by
                    // FORM_DATA_ID, and sub-forms are joined with "or".
                    subFormSql += " exists (select 1 from " + tableName + " where " + tableName + ".FORM_DATA_ID =form_table_data.FORM_DATA_ID and ( ";
                    int i = 0;
                    for (Long fieldId : detailFieldSql.get(subFormId).keySet()) {
                        String sqlStr = detailFieldSql.get(subFormId).get(fieldId);
                        if (!StringUtils.isEmpty(sqlStr)) {
                            subFormSql += sqlStr ;
                            // Parameters are bound here in the same order the subquery text is
                            // built, keeping placeholders and values aligned.
                            if (detailFieldParams.containsKey("field_" + fieldId)) {
                                rightUtil.dealParamsMap(paramsMap, detailFieldParams.get("field_" + fieldId));
                            }
                            // The closing ")" is only added after the last key; if the last
                            // entry's SQL were empty the inner group would stay open.
                            if (i < detailFieldSql.get(subFormId).keySet().size() - 1) {
                                subFormSql += " or ";
                            } else {
                                subFormSql += ")";
                            }
                        }
                        i++;
                    }
                    // Adds the deleted-row condition for the detail table before closing the
                    // exists.
                    subFormSql += subFormDataDeleteSql(tableName) + ")";
                    allSubFormSql += subFormSql;
                }
                j++;
            }
        }
        // Closes whichever group was opened: main conditions with sub-forms appended, main only,
        // or sub-forms only; with neither an empty string is returned.
        if (!Util.isEmpty(quickConditionSql.toString()) && !Util.isEmpty(allSubFormSql)) {
            quickConditionSql.append(" or " + allSubFormSql);
            quickConditionSql.append(")");
        }else if (!Util.isEmpty(quickConditionSql.toString()) && Util.isEmpty(allSubFormSql)){
            quickConditionSql.append(")");
        }else if (Util.isEmpty(quickConditionSql.toString()) && !Util.isEmpty(allSubFormSql)){
            allSubFormSql += ")";
            quickConditionSql.append(allSubFormSql);
        }
        return quickConditionSql.toString();
    }

    public String getFilterSql(Map<String, String> fieldColumnNameMap, com.zalmevel.ebuilder.form.common.entity.list.List list, Obj obj, Map<String, Object> params, SimpleEmployee user, String conditionFrom, List<Map<String, Object>> paramsMap, Boolean includeDetailField, boolean isSubFormMain) {
        String sqlWhere = " ";
        String isMobile = Util.null2String(params.get("isMobile"));
        List<Map<String, Object>> fields = new ArrayList<>();
        // Filter fields are built only for conditionFrom "list"; any other source passes an empty
        // list to getSql.
        if ("list".equalsIgnoreCase(conditionFrom)) {
            if (filterListForListGroup.get() != null) {
                // Reads back another JSON copy rather than the cached object itself, so this call
                // cannot alter what the next call on the thread will see.
                fields = JSONObject.parseObject(JSONObject.toJSONString(filterListForListGroup.get()), List.class);
            } else {
                fields = getFilterFieldsForSearch(list.getId(), user.getTenantKey(), includeDetailField);
                if (Util.isNotEmpty(fields)) {//字段不为空
                    //加载其他字段用于生成检索条件
                    List<Map<String, Object>> otherFields = reconbineFilter.getOtherFieldsForFilter(obj, fields, user, list, isMobile, false);
                    fields.addAll(otherFields);
                }
                // Adds the associated-parameter filters from the request as maps with the same
                // keys as the stored filter fields.
                List<ListFilter> searchFieldsList = addAssociatedParams(params, new ArrayList<>(), user, list);
                for (ListFilter listFilter : searchFieldsList) {
                    fields.add(MapUtil.constructMap(new Object[]{"number", listFilter.getNumber(), "multiSelect", listFilter.getMultiSelect(), "type", listFilter.getFieldType(), "fieldId", listFilter.getFieldId(), "fieldName", listFilter.getFieldName(), "componentKey", listFilter.getComponentKey(), "optionEnable", listFilter.getOptionEnable(), "showOrder",
                            listFilter.getShowOrder(), "subFormId", listFilter.getSubFormId(), "startValue", listFilter.getStartValue(), "endValue", listFilter.getEndValue(), "config", listFilter.getConfig(), "defaultType", listFilter.getDefaultType()}));
                }
                // Stores a deep copy made by a JSON round trip, so later changes to fields by
                // filterMapFields or getSql do not leak into the cached list.
                filterListForListGroup.set(JSONObject.parseObject(JSONObject.toJSONString(fields), List.class));
            }
        }
        // Narrows the fields by the form and user before SQL is built, on every call including
        // cached ones.
        fields = multiPhysicalTableService.filterMapFields(fields, Util.getLongValue(obj.getFormId()), user, "fieldId");
        sqlWhere = getSql(fieldColumnNameMap, fields, params, user, sqlWhere, paramsMap, isSubFormMain, obj, list);
        return sqlWhere;
    }


    /**
     * 查询检索的已设置字段
     *
     * @param tenantKey
     * @param includeDetail
     * @return
     */
    public List<Map<String, Object>> getFilterFieldsForSearch(Long listId, String tenantKey, Boolean includeDetail) {
        final List<Map<String, Object>> fields = rightSqlDao.getFilterFieldsForSearchPhysical(listId, tenantKey, includeDetail);
        for (Map<String, Object> map : fields) {
            Boolean isSystem = FieldsUtil.isSystemField(Util.getLongValue(map.get("fieldId")));
            String componentKey = Util.null2String(map.get("componentKey"));
            Boolean single = Util.getBooleanValue(Util.null2String(map.get("single")));
            String type = Util.null2String(map.get("type"));

            // Fills a missing type from the component key so later code can rely on it.
            if (Util.isEmpty(map.get("type"))) {
                type = ComponentKeyAndDesc.getType(componentKey);
                map.put("type", type);
            }
            // System fields get number 0 and are never multi-select; other fields get number 1 and
            // take multi-select from their component, type and single flag.
            if (isSystem) {
                map.put("number", 0);
                map.put("multiSelect", false);
            } else {
                map.put("number", 1);
                map.put("multiSelect", FieldStaticUtils.getEbdfMultiSelect(componentKey, type, single));
            }
        }
        return fields;
    }

}

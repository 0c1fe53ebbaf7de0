/*
 * Builds SQL WHERE fragments for form data lists from filter settings and request values.
 * getFilterSql reads the designer's common filters, adds each field's number and multiSelect flag
 * from FieldDao, and hands the field maps to getSql. getSql turns every field that has a value in
 * params into a condition. Main-table conditions are joined directly, while sub-form conditions
 * become separate FORMDATA_DETAIL selects that are merged into one form_data_id in (...) clause.
 * Date, time and other bound values go into the caller's paramsMap at the point their ? is
 * written. The getCondition* methods instead turn stored condition trees into SQL through the
 * injected builders, each starting with a data_status clause.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.utils.EbCommonListGroupUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeUtil;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetEnum;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetSqlDto;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 过滤工具类
 */
@Component
public class ConditionUtil {
    /**
     * Records exceptions caught by getConditionSql and getBaseConditionStr, which log them and
     * still return a string.
     */
    private static final Logger log = LoggerFactory.getLogger(ConditionUtil.class);

    /**
     * Supplies object metadata and condition SQL for getConditionSql and for the tree branch of
     * getBaseConditionStr.
     */
    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;

    /**
     * Queried once per getFilterSql call, and only when there is at least one common filter.
     */
    @Autowired
    private FieldDao fieldDao;

    /**
     * Adds association fields for top search, builds string matches, adjusts range end dates, and
     * takes each bound value through dealParamsMap right where its ? is written.
     */
    @Autowired
    private RightUtil rightUtil;

    /**
     * Wraps a column or a ? in a database-specific time conversion for TimeComponent ranges.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Builds the condition-tree SQL in getBaseConditionStr.
     */
    @Autowired
    private EbuilderConditionBuilder ebuilderConditionBuilder;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Used by getOuterDataSourceCondition and getEbFormCondition.
     */
    @Autowired
    private EbuilderConditionBuilder conditionBuilder;

    /**
     * Is handed objInfosMap in getBaseConditionStr; its return value is ignored, so any effect is
     * on the passed map.
     */
    @Autowired
    private BatchTagUtil tagUtil;

    /**
     * Produces SQL for built-in search-group options detected by ListSearchGroupCustomSetEnum.
     */
    @Autowired
    private EbCommonListGroupUtil listGroupUtil;


    /**
     * 
     * @param configMap 设计器中的配置信息
     * @param params
     * @param tenantKey
     * @param paramsMap
     * @return 过滤条件sql
     */
    public String getFilterSql(Map<String, Object> configMap, Map<String, Object> params, String tenantKey,
                               List<Map<String, Object>> paramsMap, Virtualform virtualform) {
        // A single space is returned when no filter applies, so callers can append it as-is.
        String filterSql = " ";
        Map<String, Object> filterMap = new HashMap<>();
        // Occupy configs keep their filters under listFilter and all other types keep them under
        // filter. A missing entry yields an empty map and the early return.
        if ("Occupy".equals(configMap.get("type"))) {
            filterMap = StringUtils.isEmpty(configMap.get("listFilter")) ? new HashMap<>() : (Map<String, Object>) configMap.get("listFilter");
        } else {
            filterMap = StringUtils.isEmpty(configMap.get("filter")) ? new HashMap<>() : (Map<String, Object>) configMap.get("filter");
        }

        if (StringUtils.isEmpty(filterMap)) {
            return " ";
        }
        // Only commonFilters entries become conditions, and each one is copied into a field map
        // with the keys getSql reads.
        List<Map<String, Object>> commonFilters = StringUtils.isEmpty(filterMap.get("commonFilters")) ? new ArrayList<>() : (List<Map<String, Object>>) filterMap.get("commonFilters");

        List<Map<String, Object>> fields = new ArrayList<>();
        List<Long> filedIds = new ArrayList<>();
        for (Map<String, Object> commonFilter : commonFilters) {
            Map<String, Object> field = new HashMap<>();

            String fieldId = StringUtils.toString(commonFilter.get("fieldId"));
            // The id is kept as text in the field map and as a long for the batch DAO lookup.
            filedIds.add(Util.getLongValue(fieldId));

            String fieldName = StringUtils.toString(commonFilter.get("fieldName"));
            String type = StringUtils.toString(commonFilter.get("fieldType"));
            String componentKey = StringUtils.toString(commonFilter.get("componentKey"));
            // For fieldId 2 the componentKey is cleared, so getSql's component-key checks see an
            // empty key for it.
            if ("2".equals(fieldId)) {
                componentKey = "";
            }
            String objId = StringUtils.toString(commonFilter.get("objId"));
            //常用筛选器展示类型,0-选项，1-区间
            Map<String, Object> defaultMap = Optional.ofNullable((Map<String, Object>) commonFilter.get("defaultData")).orElse(new HashMap<>());
            // Defaults to 0 when the entry is missing. When it is 1, getSql treats a Number value
            // as the id of a preset range in defaultMap's listFilterSets.
            int optionEnable = Util.getIntValue(Util.null2String(defaultMap.get("optionEnable")), 0);

            field.put("fieldId", fieldId);
            field.put("fieldName", fieldName);
            field.put("type", type);
            field.put("componentKey", componentKey);
            field.put("objId", objId);
            field.put("optionEnable", optionEnable);
            field.put("defaultMap", defaultMap);
            fields.add(field);
        }
        List<Map<String, Object>> fieldsInfo = new ArrayList<>();
        // With no filters the DAO is not called, and fieldsInfo stays empty, so no field gets
        // number or multiSelect.
        if (filedIds.size() > 0) {
            fieldsInfo = fieldDao.getFieldsByIds(filedIds, tenantKey);
        }

        // Merges DAO rows into the field maps by fieldId with a nested scan. multiSelect is set to
        // boolean true only when the row's value is "1" and to false otherwise.
        for (Map<String, Object> field : fields) {
            for (Map<String, Object> fieldInfo : fieldsInfo) {
                if (field.get("fieldId").equals(fieldInfo.get("fieldId"))) {
                    String number = StringUtils.toString(fieldInfo.get("number"));
                    String multiSelect = StringUtils.toString(fieldInfo.get("multiSelect"));
                    field.put("number", number);
                    if ("1".equals(multiSelect)) {
                        field.put("multiSelect", true);
                    } else {
                        field.put("multiSelect", false);
                    }
                }

            }
        }
        // This flag is what lets getSql read preset Number ranges from defaultMap. It is written
        // into the caller's params map itself.
        params.put("from", "viewDesigner");
        filterSql = getSql(fields, params, tenantKey, filterSql, paramsMap, virtualform);

        return filterSql;
    }

    /**
     * Appends one condition for each field that has a usable value in params to sqlWhere and
     * returns the result. Sub-form fields build standalone FORMDATA_DETAIL selects, which are
     * combined after the loop. Each ? written here gets its value through rightUtil.dealParamsMap
     * in the same order, so the caller must bind paramsMap against exactly this returned SQL. A
     * field is skipped with continue when its value is empty or is not numeric where a number is
     * required.
     */
    public String getSql(List<Map<String, Object>> fields, Map<String, Object> params, String tenantKey, String sqlWhere,
                         List<Map<String, Object>> paramsMap, Virtualform virtualform) {
        String openSource = Util.null2String(params.get("openSource"));
        if (!"".equals(openSource)) {
            // A non-empty openSource lets rightUtil replace the field list with one that carries
            // association parameters before any condition is built.
            fields = rightUtil.addAssParamsForTopSearch(fields, params, tenantKey, virtualform);
        }
        String from = Util.null2String(params.get("from"));
        // A type of "or" joins conditions with or, and any other value, missing included, joins
        // with and. The detail merge below checks for exactly "and", so a missing type still
        // combines detail selects with union all.
        String advanceType = Util.null2String(params.get("type"));
        String conditionType = " and ";
        if (advanceType.equals("or")) {
            conditionType = " or ";
        }
        StringBuilder filterSqlWhere = new StringBuilder();

        List<Map<String, String>> detailConditionSqlList = new ArrayList<>();
        // Sorts by subFormId, with main fields counted as 0, so that selects for the same sub-form
        // sit next to each other for the join step. For example, subFormIds null, 30, 20, 30
        // become null, 20, 30, 30, since the stream sort is stable.
        List<Map<String, Object>> fieldsSorted = fields.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.get("subFormId")) ? 0L : Util.getLongValue(StringUtils.toString(e.get("subFormId"))))).collect(Collectors.toList());
        for (Map<String, Object> field : fieldsSorted) {

            StringBuilder filterSqlWhereForField = new StringBuilder();

            String fieldId = StringUtils.toString(field.get("fieldId"));

            // Default detail select, which each type branch completes with its condition and a
            // closing parenthesis. A Number range with no usable bound leaves it ending in "()",
            // and such selects are dropped after the loop.
            StringBuilder detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, " +
                    "FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and (");

            String number = StringUtils.toString(field.get("number"));
            String fieldName = StringUtils.toString(field.get("fieldName"));
            String type = StringUtils.toString(field.get("type"));
            String componentKey = StringUtils.toString(field.get("componentKey"));
            String objId = StringUtils.toString(field.get("objId"));
            boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(field.get("multiSelect")));

            String subFormId = StringUtils.toString(field.get("subFormId"));
            boolean isDetailField = StringUtils.isNotBlank(subFormId);
            int optionEnable = Util.getIntValue(Util.null2String(field.get("optionEnable")), 0);
            Map<String, Object> defaultMap = Optional.ofNullable((Map<String, Object>) field.get("defaultMap")).orElse(new HashMap<>());

            // A number of "0" means the column name comes from SystemFieldEnum by fieldId. Any
            // other number maps to field_<number>, so number 12 gives field_12.
            if (!"0".equals(number)) {
                fieldName = "field_" + number;
            } else {
                fieldName = SystemFieldEnum.getFieldNameById(fieldId);
            }
            String isContrinsStr = fieldName;
            String columnName = fieldName;

            // The table alias is ebdf_data for a plain form. With a virtual form, objId 0 gives
            // t1, 100 gives t2, and otherwise t1 is used only when objId equals the first object
            // id. The params key then gains the alias with no dot, for example t2field_12.
            String preFix = "ebdf_data";
            if (virtualform != null) {
                if (objId.equals("0")) {
                    preFix = "t1";
                } else if (objId.equals("100")) {
                    preFix = "t2";
                } else {
                    preFix = objId.equals(virtualform.getObjid1() + "") ? "t1" : "t2";
                }
                isContrinsStr = preFix + isContrinsStr;
            }

            // Fields without an entry in params add no condition.
            if (params.containsKey(isContrinsStr)) {
                String fieldValue = "";
                // A list becomes a comma-joined id string, with map items contributing their id
                // entry. For example, [{id:1},{id:2},3] gives "1,2,3".
                if (params.get(isContrinsStr) instanceof List) {
                    List<Object> dataValues = (List<Object>) params.get(isContrinsStr);
                    for (int index = 0; index < dataValues.size(); index++) {
                        String idValue = "";
                        if (dataValues.get(index) instanceof Map) {
                            Map<String, Object> datavalue = (Map<String, Object>) dataValues.get(index);
                            idValue = StringUtils.toString(datavalue.get("id"));
                        } else {
                            idValue = StringUtils.toString(dataValues.get(index));
                        }
                        if (index == dataValues.size() - 1) {
                            fieldValue = fieldValue + idValue;
                        } else {
                            fieldValue = fieldValue + idValue + ",";
                        }
                    }
                } else {
                    if (params.get(isContrinsStr) instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) params.get(isContrinsStr);
                        // A map whose only entry is an empty id counts as no value.
                        if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
                            continue;
                        }
                    }
                    // Any other value, larger maps included, is converted as a whole. A min/max
                    // map therefore reaches the Number branch as text containing "{".
                    fieldValue = StringUtils.toString(params.get(isContrinsStr));
                }

                //空值，以及字段8、9取值为-1时不加条件
                if ("".equals(fieldValue) || (fieldId.equals("8") && fieldValue.equals("-1")) || (fieldId.equals("9") && fieldValue.equals("-1"))) {
                    continue;
                }

                // Detail fields compare FORMDATA_DETAIL.CONTENT. preFix and fieldName are
                // recomputed on every iteration, so this reassignment affects only the current
                // field.
                if (isDetailField) {
                    preFix = "FORMDATA_DETAIL";
                    fieldName = "CONTENT";
                }


                // Multi-select values are matched through formdata_option rows. A Select value of
                // -1 adds nothing, and after Util.converString any item that fails isNumber drops
                // the field. Only numeric ids therefore reach the IN list or the = comparison.
                if (multiSelect || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    if ("Select".equals(componentKey) && fieldValue.equals("-1")) {
                        continue;
                    }
                    fieldValue = Util.converString(fieldValue);
                    if (!isNumberList(fieldValue)) {
                        continue;
                    }
                    // The detail select is rebuilt with a formdata_option join and opens no "(",
                    // so nothing needs closing here.
                    if (isDetailField) {
                        detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, " +
                                "FORMDATA_DETAIL.sub_form_id from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details where " +
                                "FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and FORMDATA_OPTION.OPTION_ID");
                        if (fieldValue.contains(",")) {
                            detailSql.append(" in (").append(fieldValue).append(")");
                        } else {
                            detailSql.append(" =").append(fieldValue);
                        }
                    } else {
                        // The exists subquery ties option rows to the current row through
                        // preFix.form_data_id and limits both tables to tenantKey. A comma picks
                        // IN and a single id picks =, so value "3,5" for field 101 gives
                        // o.option_id in (3,5) and d.field_id=101.
                        if (fieldValue.contains(",")) {
                            filterSqlWhereForField.append(conditionType).append(" ( exists(" +
                                    "select 1 from formdata_option o " +
                                    "left join formdata_detail d on d.id=o.data_details " +
                                    "where d.form_data=").append(preFix).append(".form_data_id and d.tenant_key='").append(tenantKey)
                                    .append("' and o.tenant_key='").append(tenantKey).append("' and o.option_id in (").append(fieldValue).append(")")
                                    .append(" and d.field_id=").append(fieldId).append(")) ");
                        } else {
                            filterSqlWhereForField.append(conditionType).append(" ( exists(" +
                                    "select 1 from formdata_option o left join " +
                                    "formdata_detail d on d.id=o.data_details where d.form_data=")
                                    .append(preFix).append(".form_data_id and d.tenant_key='").append(tenantKey)
                                    .append("' and o.tenant_key='").append(tenantKey).append("' and o.option_id=")
                                    .append(fieldValue).append(" and d.field_id=").append(fieldId).append(")) ");
                        }
                    }

                } else {
                    // Number is an exact match unless the value contains "{" (a min/max map) or
                    // optionEnable is 1 (a preset range id).
                    if ("Number".equalsIgnoreCase(type)) {
                        if (!fieldValue.contains("{") && optionEnable != 1) {
                            // For fieldId 5 the value is run through Util.getLongValue with
                            // default 0 and converted back to text before the numeric check.
                            if (fieldId.equals("5")) {
                                fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
                            }
                            // isNumber ignores one surrounding pair of single quotes. A value that
                            // still fails drops the whole field, including any detail select.
                            if (!isNumber(fieldValue)) {
                                continue;
                            }
                            String fieldCondition = " (" + preFix + "." + fieldName + "=" + fieldValue + ") ";
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(conditionType).append(fieldCondition);
                        } else {
                            String minValue = "";
                            String maxValue = "";
                            if (fieldValue.contains("{")) {
                                // The range is read again from the raw params value through a JSON
                                // round trip. A missing min or max becomes an empty string.
                                Map<String, String> valueMap = JSONObject.parseObject(JSONObject.toJSONString(params.get(isContrinsStr)), Map.class);
                                minValue = Util.null2String(valueMap.get("min"));
                                maxValue = Util.null2String(valueMap.get("max"));
                            } else if (optionEnable == 1) {
                                ListFilterSet listFilterSet = null;
                                // Presets are looked up only for view-designer calls. Otherwise
                                // listFilterSet stays null and no bound is applied.
                                if ("viewDesigner".equals(from)) {
                                    List<Map<String, Object>> filterSetList = (List<Map<String, Object>>) defaultMap.get("listFilterSets");
                                    for (Map<String, Object> map : filterSetList) {
                                        String idStr = Util.null2String(map.get("id"));
                                        Long id = Util.getLongValue(idStr, -1L);
                                        // Preset ids may be stored as temp_<n>, and the
                                        // five-character prefix is cut off so that temp_7 matches
                                        // a value of 7. Other ids that do not parse fall back to
                                        // -1.
                                        if (StringUtils.isNotBlank(idStr) && idStr.contains("temp_")) {
                                            id = Util.getLongValue(idStr.substring(5));
                                        }
                                        if (Util.getLongValue(fieldValue).longValue() == id.longValue()) {
                                            listFilterSet = new ListFilterSet();
                                            listFilterSet.setId(id);
                                            listFilterSet.setName(Util.null2String(map.get("name")));
                                            // scope may hold only one of min and max, and only the
                                            // non-empty ones are set on the ListFilterSet.
                                            Map<String, String> scopeMap = (Map<String, String>) map.get("scope");
                                            if (!"".equals(Util.null2String(scopeMap.get("max")))) {
                                                listFilterSet.setMaxNum(Util.getDoubleValue(Util.null2String(scopeMap.get("max"))));
                                            }
                                            if (!"".equals(Util.null2String(scopeMap.get("min")))) {
                                                listFilterSet.setMinNum(Util.getDoubleValue(Util.null2String(scopeMap.get("min"))));
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (listFilterSet != null) {
                                    minValue = Util.null2String(listFilterSet.getMinNum());
                                    maxValue = Util.null2String(listFilterSet.getMaxNum());
                                }
                            }
                            // A bound that does not parse as BigDecimal is dropped on its own,
                            // while the other bound may still apply.
                            if (!Util.isEmpty(minValue) && !isNumber(minValue)) {
                                minValue = "";
                            }
                            if (!Util.isEmpty(maxValue) && !isNumber(maxValue)) {
                                maxValue = "";
                            }

                            // The pair is wrapped in parentheses only when at least one bound
                            // exists. For example, min 10 and max 20 give and
                            // (ebdf_data.field_12>=10 and ebdf_data.field_12<=20), and max alone
                            // gives and (ebdf_data.field_12<=20).
                            if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                filterSqlWhereForField.append(conditionType).append("(");
                            }
                            if (!Util.isEmpty(minValue)) {
                                String fieldCondition = preFix + "." + fieldName + ">=" + minValue;
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(fieldCondition);
                            }
                            if (!Util.isEmpty(maxValue)) {
                                // The inner and is left out when there is no lower bound, so the
                                // fragment never starts with a dangling and.
                                String tempString = " and ";
                                if (Util.isEmpty(minValue)) {
                                    tempString = "";
                                }
                                String fieldCondition = tempString + preFix + "." + fieldName + "<=" + maxValue;
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(fieldCondition);
                            }
                            if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
                                filterSqlWhereForField.append(") ");
                            }
                        }
                        // Closes the "(" of the default detail select. With no bound this leaves
                        // "()", which the filter after the loop removes.
                        detailSql.append(")");

                    } else if ("Date".equalsIgnoreCase(type)) {
                        // A value with a comma is an inclusive range whose end goes through
                        // RightUtil.getEndDate, and a value without one is an equality. Both
                        // bounds are bound through paramsMap rather than written into the SQL.
                        // Because split drops trailing empty items, ",b" gives only an upper bound
                        // and "a," only a lower bound.
                        if (fieldValue.contains(",")) {
                            String[] fieldValues = fieldValue.split(",");
                            String leftValue = "";
                            String rightValue = "";
                            if (fieldValues.length > 0) {
                                leftValue = fieldValues[0];
                            }
                            if (fieldValues.length > 1) {
                                rightValue = fieldValues[1];
                                rightValue = RightUtil.getEndDate(rightValue);
                            }

                            if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                filterSqlWhereForField.append(conditionType).append("(");
                            }
                            if (!Util.isEmpty(leftValue)) {
                                String fieldCondition = preFix + "." + fieldName + ">=?";
                                rightUtil.dealParamsMap(paramsMap, leftValue);
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(fieldCondition);
                            }
                            if (!Util.isEmpty(rightValue)) {
                                String tempString = " and ";
                                if (Util.isEmpty(leftValue)) {
                                    tempString = "";
                                }
                                String fieldCondition = tempString + preFix + "." + fieldName + "<=?";
                                rightUtil.dealParamsMap(paramsMap, rightValue);
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(fieldCondition);
                            }
                            if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                filterSqlWhereForField.append(") ");
                            }
                        } else {
                            String fieldCondition = " (" + preFix + "." + fieldName + "=?) ";
                            rightUtil.dealParamsMap(paramsMap, fieldValue);
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(conditionType).append(fieldCondition);
                        }
                        detailSql.append(")");

                    } else if ("TimeComponent".equalsIgnoreCase(componentKey)) {
                        if (fieldValue.contains(",")) {
                            String[] fieldValues = fieldValue.split(",");
                            String leftValue = "";
                            String rightValue = "";
                            String dateFormat = "";
                            // The format string follows the database id from DatabaseUtil. mysql
                            // and sqlserver have their own formats, and every other id uses the
                            // hh24 pattern.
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
                            if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                filterSqlWhereForField.append(conditionType).append("(");
                            }
                            if (!Util.isEmpty(leftValue)) {
                                // The column and the ? placeholder are wrapped with the same
                                // format before they are compared.
                                String fieldCondition = ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate("?", dateFormat);
                                rightUtil.dealParamsMap(paramsMap, leftValue);
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(fieldCondition);
                            }
                            if (!Util.isEmpty(rightValue)) {
                                String tempString = " and ";
                                if (Util.isEmpty(leftValue)) {
                                    tempString = "";
                                }
                                String fieldCondition = tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate("?", dateFormat);
                                rightUtil.dealParamsMap(paramsMap, rightValue);
                                detailSql.append(fieldCondition);
                                filterSqlWhereForField.append(fieldCondition);
                            }
                            if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                filterSqlWhereForField.append(")");
                            }
                        } else {
                            String fieldCondition = " (" + preFix + "." + fieldName + "=?) ";
                            rightUtil.dealParamsMap(paramsMap, fieldValue);
                            detailSql.append(fieldCondition);
                            filterSqlWhereForField.append(conditionType).append(fieldCondition);
                        }
                        detailSql.append(")");

                    } else if ("String".equalsIgnoreCase(type) || "Location".equalsIgnoreCase(type)) {

                        if (isDetailField) {
                            if ("TextArea".equals(componentKey)) {
                                // TextArea content is read from FORMDATA_TEXT through a join. The
                                // select is rebuilt without "(", so no closing parenthesis is
                                // appended, unlike the CONTENT case below.
                                detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, " +
                                        "FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL left join FORMDATA_TEXT on formdata_detail.id = FORMDATA_TEXT.data_details where " +
                                        "FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and ");
                                detailSql.append(rightUtil.getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue, paramsMap, 1));

                            } else {

                                detailSql.append(rightUtil.getStringSqlWhere("", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, 1)).append(")");
                            }
                        } else {
                            filterSqlWhereForField.append(rightUtil.getStringSqlWhere(conditionType, preFix + "." + fieldName, fieldValue, paramsMap, 1));
                        }
                    } else {
                        // Every other type is an equality against a bound value.
                        String fieldCondition = " (" + preFix + "." + fieldName + "=?) ";
                        rightUtil.dealParamsMap(paramsMap, fieldValue);

                        detailSql.append(fieldCondition).append(")");
                        filterSqlWhereForField.append(conditionType).append(fieldCondition);
                    }
                }
                // Detail selects are kept with their sub-form id for the merge step, while
                // main-table conditions are appended right away.
                if (isDetailField) {
                    Map<String, String> detailConditionSqlMap = new HashMap<>();
                    detailConditionSqlMap.put("sql", detailSql.toString());
                    detailConditionSqlMap.put("fieldId", fieldId);
                    detailConditionSqlMap.put("subFormId", subFormId);
                    detailConditionSqlList.add(detailConditionSqlMap);
                } else {
                    filterSqlWhere.append(filterSqlWhereForField);
                }
            }
        }

        // 以()结尾的明细条件sql忽略
        detailConditionSqlList = Optional.ofNullable(detailConditionSqlList).orElse(Collections.emptyList())
                .stream().filter(e -> !e.get("sql").endsWith("()")).collect(Collectors.toList());

        // With type "and", each select becomes alias d<i> and is inner-joined to the previous one
        // on FORM_DATA. When both come from the same sub-form the join also uses DATA_INDEX and
        // sub_form_id, so those conditions must hold on the same detail row. For any other type
        // the selects are joined by union all, so a match in any one of them is enough.
        if (Util.isNotEmpty(detailConditionSqlList)) {
            StringBuilder detailConditionSqlStr = new StringBuilder();
            for (int i = 0; i < detailConditionSqlList.size(); i++) {
                String detailSql = detailConditionSqlList.get(i).get("sql");
                String subFormId = detailConditionSqlList.get(i).get("subFormId");
                // For i = 0, preAlias is d-1, but it is only used from i = 1 onwards.
                String preAlias = "d" + (i - 1);
                String alias = "d" + i;
                if ("and".equals(advanceType)) {
                    detailSql = "(" + detailSql + ") " + alias;
                    if (i != 0) {
                        detailSql += String.format(" on %s.FORM_DATA=%s.FORM_DATA ", preAlias, alias);
                        // For example, subFormIds 20, 20, 30 give d1 joined to d0 on FORM_DATA,
                        // DATA_INDEX and sub_form_id, and d2 joined to d1 on FORM_DATA alone.
                        if (subFormId.equals(detailConditionSqlList.get(i - 1).get("subFormId"))) {
                            detailSql += String.format(" and %s.DATA_INDEX=%s.DATA_INDEX and %s.sub_form_id=%s.sub_form_id ",
                                    preAlias, alias, preAlias, alias);
                        }
                    }
                    if ((i + 1) != detailConditionSqlList.size()) {
                        detailSql += " inner join ";
                    }
                } else {
                    if ((i + 1) != detailConditionSqlList.size()) {
                        detailSql += " union all ";
                    }
                }
                detailConditionSqlStr.append(detailSql);
            }
            // The and form takes FORM_DATA from d0, which after the inner joins holds only forms
            // that meet every detail condition. The union form takes distinct FORM_DATA from the
            // derived table dt.
            if ("and".equals(advanceType)) {
                filterSqlWhere.append(conditionType).append(" ebdf_data.form_data_id in (select distinct d0.FORM_DATA from ").append(detailConditionSqlStr).append(")");
            } else {
                filterSqlWhere.append(conditionType).append(" ebdf_data.form_data_id in (select distinct FORM_DATA from (").append(detailConditionSqlStr).append(") dt )");
            }
        }

        // For or, the leading joiner is cut off and the block is wrapped in and, so " or A or B"
        // becomes " and (A or B)" and still combines with sqlWhere by and.
        if ("or".equals(advanceType) && filterSqlWhere.toString().startsWith(conditionType)) {
            filterSqlWhere = new StringBuilder(filterSqlWhere.substring(conditionType.length()));
            filterSqlWhere = new StringBuilder(" and (" + filterSqlWhere + ")");
        }
        // Whatever sqlWhere the caller passed stays in front; on the designer path it is a single
        // space.
        sqlWhere += filterSqlWhere;

        return sqlWhere;
    }

    /**
     * Returns true when the trimmed value, minus one surrounding pair of single quotes, parses as
     * BigDecimal. "'12'" and "1e3" pass, while null, "", "''" and "abc" fail.
     */
    private static boolean isNumber(String value) {
        String token = value == null ? "" : value.trim();
        if (token.length() > 1 && token.startsWith("'") && token.endsWith("'")) {
            token = token.substring(1, token.length() - 1);
        }
        try {
            new BigDecimal(token);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Every comma-separated item must pass isNumber, so "3,5" passes while "3,x" and "3,,5" fail.
     * "3," passes, because split drops trailing empty items.
     */
    private static boolean isNumberList(String value) {
        for (String item : value.split(",")) {
            if (!isNumber(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always starts with the data_status = 1 clause. TreeUtil picks the filter fields out of
     * condition, a JSON round trip turns them into Condition objects, and remoteQueryUtil builds
     * SQL for obj_data as the current employee. A NumberFormatException from the employee id or
     * objId is logged and leaves only the status clause, while other exceptions propagate.
     */
    public String getConditionSql(String objId, List<Map<String, Object>> condition, String tenantKey) {
        String conditionsSql = " and EBDF_DATA.data_status =1 ";
        try {
            if (condition != null && condition.size() > 0) {
                Long employeeId = Long.parseLong(TenantRpcContext.getEmployeeId());
                List<Map<String, Object>> filterFields = new ArrayList<>(TreeUtil.getConfigFilterFields(condition));

                Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", Long.parseLong(objId));
                List<Condition> conditions = TreeUtil.conditions(JSONArray.parseArray(JSON.toJSONString(filterFields)));
                conditionsSql += remoteQueryUtil.generateConditionsSql(tenantKey, employeeId, "obj_data", Long.parseLong(objId), objInfosMap, null, conditions, false);
            }
        } catch (NumberFormatException e) {
            log.error("error", e);
        }
        return conditionsSql;
    }

    /**
     * Passes an empty prefix, so the ebdf_data. alias is used.
     */
    public String getConditionSqlNew(String objId, Map<String, Object> configMap, String tenantKey, Map<String, Object> params) {
        return getConditionSqlNew(objId, configMap, tenantKey, "", params);
    }

    /**
     * 处理新的过滤条件结构
     *
     * @param objId
     * @param configMap
     * @param tenantKey
     * @return
     */
    public String getConditionSqlNew(String objId, Map<String, Object> configMap, String tenantKey, String tablePrefix, Map<String, Object> params) {
        // Only rows with data_status 1 pass before the configured conditions are added.
        String conditionsSql = " and " + (Util.isNotEmpty(tablePrefix) ? tablePrefix : "ebdf_data.") + "data_status =1 ";
        return getBaseConditionStr(conditionsSql, objId, configMap, tenantKey, tablePrefix, params);
    }

    /**
     * 处理新的过滤条件结构
     *
     * @param objId
     * @param configMap
     * @param tenantKey
     * @return
     */
    public String getConditionSqlWithTempData(String objId, Map<String, Object> configMap, String tenantKey, String tablePrefix, Map<String, Object> params) {
        // Works like getConditionSqlNew, except that it excludes statuses 100 and 101 instead of
        // requiring 1, so rows with other statuses are kept.
        String conditionsSql = " and " + (Util.isNotEmpty(tablePrefix) ? tablePrefix : "ebdf_data.") + "data_status not in (100,101) ";
        return getBaseConditionStr(conditionsSql, objId, configMap, tenantKey, tablePrefix, params);
    }

    /**
     * Appends " and <condition>" to conditionsSql, or leaves it unchanged when no condition SQL
     * results. Built-in search-group options get their SQL from listGroupUtil. Otherwise configMap
     * is parsed into a condition tree with string-valued params and built against the object's
     * metadata. Any exception is logged and turns the result into conditionsSql plus and 1=2,
     * which matches no rows.
     */
    public String getBaseConditionStr(String conditionsSql, String objId, Map<String, Object> configMap, String tenantKey, String tablePrefix, Map<String, Object> params) {
        conditionsSql = Util.isEmpty(conditionsSql) ? "" : conditionsSql;
        String tempSql = "";
        try {
            if (ListSearchGroupCustomSetEnum.checkSysOption(configMap)) {
                ListSearchGroupCustomSetEnum sysOption = ListSearchGroupCustomSetEnum.getEnumByConditionData(configMap);
                if (Util.isNotEmpty(sysOption)) {
                    ListSearchGroupCustomSetSqlDto searchGroupCustomSetSql = listGroupUtil.getSearchGroupCustomSetSql(sysOption, UserUtils.getCurrentEmp(), objId, tablePrefix);
                    if (Util.isNotEmpty(searchGroupCustomSetSql) && Util.isNotEmpty(searchGroupCustomSetSql.getSql())) {
                        tempSql = searchGroupCustomSetSql.getSql();
                    }
                }
            } else {
                //参数值统一转为字符串
                params = Util.isEmpty(params) ? Collections.emptyMap() : params;
                // The parser gets a string copy of params, while the placeholder replacement below
                // reads the original values.
                Map<String, String> customParams = Maps.newHashMapWithExpectedSize(params.size());
                params.forEach((k, v) -> customParams.put(k, Util.null2String(v)));
                ConditionTreeDto conditionDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(configMap, customParams);
                Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", Long.parseLong(objId));
                tagUtil.getTagModuleField(objInfosMap, Util.getLongValue(objId), tenantKey);
                tempSql = ebuilderConditionBuilder
                        .getConditionSql(tenantKey, null, "", Util.getLongValue(objId), objInfosMap, conditionDto, tablePrefix);
            }
            if (!Util.isEmpty(tempSql)) {
                if (params != null) {
                    Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        String key = entry.getKey();
                        // Each {key} in the SQL is replaced by the matching params value converted
                        // with Util.null2String, with single quotes doubled, so a'b becomes a''b.
                        // This also applies to SQL from the search-group branch, where params may
                        // be null and is skipped by the check above.
                        if (tempSql.indexOf("{" + key + "}") > -1) {
                            tempSql = tempSql.replace("{" + key + "}", Util.null2String(entry.getValue()).replace("'", "''"));
                        }
                    }
                }
                conditionsSql += " and " + tempSql;
            }
        } catch (Exception e) {
            log.error("error", e);
            conditionsSql += " and 1=2 ";
        }
        return conditionsSql;
    }

    /**
     * Delegates directly to conditionBuilder.
     */
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap,
                                              String tablePrefix, String tenantKey) {
        return conditionBuilder.getOuterDataSourceCondition(conditionDto, idAndValueMap, tablePrefix, tenantKey);
    }

    /**
     * 获取数据源条件sql
     *
     * @param permissionForDatasourceModule
     * @return
     */
    public String getEbFormCondition(PermissionForDatasourceModule permissionForDatasourceModule) {
        // The parsed condition tree is serialized and parsed back into a ConditionTreeDto, then
        // stored on the module before conditionBuilder reads it from there.
        ConditionTreeDto conditionDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(permissionForDatasourceModule.getConfigMap());
        conditionDto = JSONUtil.parse(JSONUtil.stringify(conditionDto), ConditionTreeDto.class);
        permissionForDatasourceModule.setConditionDto(conditionDto);
        return conditionBuilder.getEBFormCondition(permissionForDatasourceModule);
    }
}

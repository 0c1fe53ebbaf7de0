/*
 * Builds raw SQL WHERE fragments for form data searches, one builder per kind of field: date
 * ranges, multi-line text, and multi-select option fields. Every builder is static and returns a
 * string that the caller splices into a larger query over ebdf_data. The text and option builders
 * do this with IN or NOT IN subqueries on form_data_id, or with EXISTS. All of them filter by
 * tenant key in each joined table. The single Spring-managed instance passes its EbuilderDBUtil
 * into a static field through a setter, so the static find_in_set builder can use it.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.datetrans.DateTransConverter;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 各种字段类型条件生成处理器
 */
@Component
public class CommonConditionHandler {

    @Autowired
    private ObjDao objDao;

    /**
     * Static so static builders can reach it; it stays null until Spring calls the setter below on
     * the component instance.
     */
    private static EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    public void setEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil) {
        CommonConditionHandler.ebuilderDBUtil = ebuilderDBUtil;
    }

    @Autowired
    protected ConditionBaseParser conditionBaseParser;

    private static final Logger logger = LoggerFactory.getLogger(CommonConditionHandler.class);

    /** A list of values already quoted, none holding a quote or a backslash: 'a','b'. */
    public static final Pattern QUOTED_VALUES = Pattern.compile("'[^'\\\\]*'(?:,?'[^'\\\\]*')*+");

    /**
     * 获取字段名
     * @param fieldId 字段id
     * @param fieldIdFieldMap 字段信息
     * @return 字段名
     */
    public static String getFieldName(String fieldId, Map<String, ModuleField> fieldIdFieldMap){
        // Returns the field's column name; when the map is null or lacks fieldId, the method logs
        // and throws AppException instead of returning.
        String fieldName = fieldId;
        ModuleField field = null;
        if (Objects.nonNull(fieldIdFieldMap)){
            field = fieldIdFieldMap.get(fieldId);
            if(field != null){
                fieldName = field.getFieldColumn();
            }else{
                logger.info("getFullFieldColumn："+"未获取到ModuleField fieldId:" + fieldId);
                throw new AppException("字段不在数据源中");
            }
        } else {
            logger.info("getFullFieldColumn："+"未获取到ModuleField fieldId:" + fieldId);
            throw new AppException("字段不在数据源中");
        }
        return fieldName;
    }

    public static String generateDateConditon(String fieldName, String compareType, String conditionValue){
        // A value holding this empty date payload yields an empty condition, so the caller adds no
        // date filter.
        if(conditionValue.contains("%{type=, date=[, ]")){
            return "";
        }else{
            StringBuilder conditonSB = new StringBuilder();

            // The column may be wrapped in a date format chosen from the condition value, and that
            // wrapped expression is reused for the end bound and the null check.
            fieldName = DateTransConverter.convert2formatDate(fieldName,conditionValue);

            conditonSB.append(fieldName);
            // dates[0] is the lower bound and dates[1], if present, the upper; either may be null,
            // so a one-sided comparison emits only one half.
            String[] dates = DateUtils.getDateRange(compareType , conditionValue, 0);
            ConditionTypeEnum conditionTypeEnum =  ConditionTypeEnum.getEnumByStr(compareType);
            String beginDate = dates[0];
            boolean hasBegin = false;

            if(beginDate != null){
                hasBegin = true;
                // For RANGE with bounds B and E the result is col>='B' AND col<='E'; an
                // unrecognised type falls back to >=.
                switch (conditionTypeEnum){
                    case GTE:
                    case RANGE: conditonSB.append(">='"); break;
                    case GT:
                        conditonSB.append(">'");
                        if(DateUtils.isFormatDate(beginDate,"yyyy-MM-dd"))
                            beginDate += " 23:59:59";
                        break;
                    case UNLIKE: conditonSB.append(" not like '%"); break;
                    case LIKE:
                    case ENDWITH:
                        conditonSB.append(" like '%"); break;
                    case STARTWITH: conditonSB.append(" like '"); break;
                    case NULL: conditonSB.append(" is null "); break;
                    case NOTNULL: conditonSB.append(" is not null "); break;
                    default: conditonSB.append(">='"); break;
                }

                conditonSB.append(beginDate);
                // Wildcards are decided on the raw compareType string: like gives '%B%', startWith
                // 'B%', notLike '%B%' after not like, while endWith keeps '%B'.
                if("like".equals(compareType) || "notLike".equals(compareType) || "startWith".equals(compareType)) conditonSB.append("%");
                if(!"isNull".equals(compareType) && !"isNotNull".equals(compareType)) conditonSB.append("'");

                // For NEQ the begin part is wrapped as (… or col is null ), so rows without a date
                // also match; the wrap happens before any end bound is appended.
                if(ConditionTypeEnum.NEQ == conditionTypeEnum){
                    conditonSB = new StringBuilder("(").append(conditonSB)
                            .append(" or ").append(fieldName).append(" is null ").append(" ) ");

                }
            }

            String endDate = null;
            if(dates.length > 1) {
                endDate = dates[1];
            }

            if(endDate != null){
                // The column is repeated only when a begin part exists, because the builder
                // already starts with it otherwise.
                if(hasBegin){
                    conditonSB.append(" AND ");
                    conditonSB.append(fieldName);
                }
                switch (conditionTypeEnum){
                    case RANGE:
                    case LTE:
                        conditonSB.append("<='"); break;
                    case LT:
                        conditonSB.append("<'");
                        // Dropping the end-of-day time turns lt into strictly before the start of
                        // that day, mirroring the gt adjustment.
                        endDate = endDate.replace(" 23:59:59", "");
                        break;
                    default: conditonSB.append("<='"); break;
                }
                conditonSB.append(endDate);
                conditonSB.append("'");
            }
            return conditonSB.toString();
        }
    }

    /**
     * 多行文本框搜索条件
     * @param containValue 是否包含
     */
    public static String getTextFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, String tenantKey, String tablePrefix)
    {
        return getTextFieldConditionStr(fieldId,objId,conditionValue,containValue,false, tenantKey, tablePrefix);
    }

    /**
     * 多行文本框搜索条件
     * @param containValue 是否包含
     * @param multiCondition 是否多条件
     */
    public static String getTextFieldConditionStr(String fieldId, Long objId, String conditionValue, boolean containValue, boolean multiCondition, String tenantKey, String tablePrefix) {
        if(Util.isEmpty(tablePrefix)){
            // An empty prefix falls back to the ebdf_data table qualifier, so the outer query must
            // expose that table or alias.
            tablePrefix = "ebdf_data.";
        }
        // containValue false produces "form_data_id not in (…)", matching rows whose text field
        // never equals the value.
        String notSql = containValue ? " " : " not ";
        StringBuilder insideCondition = new StringBuilder();
        insideCondition.append(" ").append(tablePrefix).append("form_data_id ").append(notSql)
                .append(" in (select formdata_detail.FORM_DATA from ebdf_data, formdata_detail, formdata_text ");
        insideCondition.append(" where formdata_detail.id = formdata_text.data_details ");
        insideCondition.append(" and ebdf_data.form_data_id = formdata_detail.FORM_DATA ").append(" and ebdf_data.obj_id = ").append(objId);
        insideCondition.append(" and formdata_detail.FIELD_ID = ").append(fieldId);
        insideCondition.append(" and ebdf_data.TENANT_KEY = ").append("'").append(tenantKey).append("'");
        insideCondition.append(" and formdata_text.TENANT_KEY = ").append("'").append(tenantKey).append("'");
        insideCondition.append(" and formdata_detail.TENANT_KEY = ").append("'").append(tenantKey).append("'");
        if(multiCondition) {
            // Several values become an IN list built by converString; the appended "))" closes
            // both that list and the subquery.
            String tempCondition = Util.converString(conditionValue);
            insideCondition.append(" and formdata_text.CONTENT in (").append(tempCondition).append("))");
        } else {
            // A single value is compared exactly, with embedded single quotes doubled, so O'Neil
            // becomes 'O''Neil'.
            insideCondition.append(" and formdata_text.CONTENT = ").append("'").append(String.valueOf(conditionValue).replace("'", "''")).append("' )")
            ;

        }
        return insideCondition.toString();
    }

    /**
     * 获取多选类型的查询条件组
     * @param fieldId 当前进行查询的字段id
     * @param objId 表单id
     * @param conditionValue 查询值
     * @param containValue 是否包含
     * @param queryOptionId 是否要查询获取option表的id
     * @param needEmptyValue 未输入值的时候按不包含处理
     */
    public static String getMultiFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, boolean queryOptionId, boolean needEmptyValue, String tenantKey, String tablePrefix, ComponentKeyAndDesc componentKeyAndDesc) {
        // An empty JSON array means nothing was selected, so no condition is produced.
        if("[]".equals(conditionValue)){
            return "";
        }
        if(Util.isEmpty(tablePrefix)){
            tablePrefix = "ebdf_data.";
        }
        String notSql = containValue ? " " : " not ";
        // With needEmptyValue, an empty value forces NOT IN; with no option filter added, this
        // matches rows that have no option rows for the field.
        if(Util.isEmpty(conditionValue) && needEmptyValue)
        {
            notSql = " not ";
        }
        StringBuilder insideCondition = new StringBuilder();

        // t0 holds the tenant's rows for the form object; t1 holds the detail rows of this field,
        // joined to their option rows, and the join keeps forms that have at least one such option
        // row.
        insideCondition.append(" ").append(tablePrefix).append("form_data_id ").append(notSql)
                .append(" in (select form_data_id from (select form_data_id from ebdf_data where TENANT_KEY = ")
                .append("'").append(tenantKey).append("'")
                .append(" and obj_id = ").append(objId).append(") t0");
        insideCondition.append(" inner join ( select formdata_detail.FORM_DATA, formdata_detail.data_index, formdata_detail.sub_form_id from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
        insideCondition.append(" where formdata_detail.FIELD_ID =  ").append(fieldId);
        insideCondition.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        insideCondition.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        // Values not already in quoted-list form are converted by converString, so raw input and a
        // preformatted 'a','b' list end up in the same shape.
        if(Util.isNotEmpty(conditionValue) && !QUOTED_VALUES.matcher(conditionValue).matches()){
            conditionValue = Util.converString(conditionValue);
        }
        if(Util.isNotEmpty(conditionValue)) {
            if (ComponentKeyAndDesc.isCascadeField(componentKeyAndDesc.getComponentKey())) {
                // Cascade values are matched by substring: quotes are stripped and each id becomes
                // a LIKE '%id%' test joined by OR, so a,b gives (col like '%a%' or col like
                // '%b%').
                conditionValue = conditionValue.replaceAll("'", "");
                String[] ids = conditionValue.split(",");
                insideCondition.append(" and ( ");
                for (String id : ids) {
                    insideCondition.append(" formdata_option.").append(queryOptionId ? "OPTION_ID" : "CONTENT").append(" like '%").append(id).append("%'");
                    insideCondition.append(" or ");
                }
                if (ids.length > 0) {
                    // Cutting three characters removes the trailing "or " left by the loop and
                    // keeps its leading space before the closing parenthesis.
                    insideCondition = new StringBuilder(insideCondition.substring(0, insideCondition.length() - 3));
                }
                insideCondition.append(")");
            } else {
                // queryOptionId selects matching on OPTION_ID; otherwise the visible CONTENT is
                // compared against the IN list.
                insideCondition.append(" and formdata_option.").append(queryOptionId ? "OPTION_ID" : "CONTENT").append(" in (").append(conditionValue).append(")");
            }
        }
        insideCondition.append(") t1 on t0.form_data_id = t1.FORM_DATA ");
        insideCondition.append(") ");
        return insideCondition.toString();
    }

    /**
     * 获取多选类型的查询条件组
     * @param needEmptyValue 未输入值的时候按不包含处理
     */
    public static String getMultiFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, boolean queryOptionId, boolean needEmptyValue, String tenantKey, String tablePrefix){
        // Uses ComponentKeyAndDesc.Text as the component key.
        return getMultiFieldCondition(fieldId,objId,conditionValue,containValue,queryOptionId,needEmptyValue,tenantKey,tablePrefix,ComponentKeyAndDesc.Text);
    }
    /**
     * 获取多选类型的查询条件组 未输入值的时候继续转sql
     */
    public static String getMultiFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, String tenantKey, String tablePrefix, ComponentKeyAndDesc componentKeyAndDesc){
        // Matches on option ids and never forces NOT IN for an empty value.
        return getMultiFieldCondition(fieldId,objId,conditionValue,containValue,true,false,tenantKey,tablePrefix,componentKeyAndDesc);
    }

    /**
     * 获取多选类型的查询条件组 未输入值的时候继续转sql
     */
    public static String getMultiFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, String tenantKey, String tablePrefix){
        return getMultiFieldCondition(fieldId,objId,conditionValue,containValue,true,false,tenantKey,tablePrefix,ComponentKeyAndDesc.Text);
    }

    /**
     * 获取多选类型的查询条件组 未输入值的时候继续转sql
     */
    public static String getMultiFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, String tenantKey, ComponentKeyAndDesc componentKeyAndDesc){
        // The empty prefix makes the main builder use its ebdf_data qualifier.
        return getMultiFieldCondition(fieldId,objId,conditionValue,containValue,true,false,tenantKey,"",componentKeyAndDesc);
    }

    /**
     * 获取多选类型的查询条件组 未输入值的时候继续转sql
     */
    public static String getMultiFieldCondition(String fieldId, Long objId, String conditionValue, boolean containValue, String tenantKey){
        return getMultiFieldCondition(fieldId,objId,conditionValue,containValue,true,false,tenantKey,"",ComponentKeyAndDesc.Text);
    }

    /**
     * 通过EXISTS的方式获取多选类型的查询语句
     * @param fieldId 字段id
     * @param conditionValue 查询值
     * @param containValue 是否包含
     * @param tenantKey tenantKey
     * @return 拼接后的查询条件
     */
    public static String getMultiFieldConditionExists(String fieldId, String conditionValue, boolean containValue, String tenantKey){
        String sqlWhere = "";
        // An empty value becomes the single id -1 before conversion, so the IN list is never
        // empty.
        if(StringUtil.isEmpty(conditionValue)){
            conditionValue = "-1";
        }
        conditionValue = Util.converString(conditionValue);
        if(containValue)
        {
            // The subquery is correlated on ebdf_data.form_data_id, so the outer query must expose
            // that name; containValue picks exists or not exists for the same option test.
            sqlWhere = "  exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details"+
                    " where d.form_data=ebdf_data.form_data_id and d.tenant_key='" + tenantKey + "'" +
                    " and o.tenant_key='" + tenantKey + "' and o.option_id in (" + conditionValue+ ")" +
                    " and d.field_id=" + fieldId + ") ";
        }
        else
        {
            sqlWhere = " not exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details"+
                    " where d.form_data=ebdf_data.form_data_id and d.tenant_key='" + tenantKey + "' and o.tenant_key='" + tenantKey + "' and o.option_id in ("+conditionValue+")" +
                    " and d.field_id=" + fieldId + ") ";
        }
        return sqlWhere;
    }

    /**
     * 通过find_in_set的方式获取多选类型的查询语句
     * @return 拼接后的查询条件
     */
    public static String getMultiFieldConditionForEbForm(String fieldName, String compareFieldName, String conditionValue, boolean containValue, String tablePrefix, boolean orNull){
        String sqlWhere = "";
        sqlWhere += " (";
        String type = containValue ? " or " : " and ";
        // With orNull and an empty value, the fragment becomes ( col is null ) and never calls the
        // find_in_set helper.
        if(orNull && StringUtil.isEmpty(conditionValue)){
            sqlWhere += ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false) + " is null ";
        }else{
            // The joiner holds a single find_in_set expression, so it only adds parentheses around
            // it.
            StringJoiner stringJoiner = new StringJoiner(type, "(", ")");
            stringJoiner.add(ebuilderDBUtil.getFindInSet(ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true), compareFieldName, containValue, true));
            sqlWhere += stringJoiner.toString();
            // When testing for absence, rows whose field is null also count as not containing the
            // value.
            if(!containValue) {
                sqlWhere += " or " + tablePrefix + fieldName + " is null ";
            }
        }
        sqlWhere += ") ";
        return sqlWhere;
    }

    /**
     * 获取日期类型的查询条件
     */
    public static String getConditionsDateCondition(String fieldcolumn, Condition condition) {
        StringBuilder dateCondition = new StringBuilder();

        String compareType = condition.getCompareType();
        String conditionValue = condition.getConditionValue();

        // The column format is chosen from the raw condition value, before the time-zone
        // conversion below.
        fieldcolumn = DateTransConverter.convert2formatDate(fieldcolumn,conditionValue);

        dateCondition.append(fieldcolumn);

        Integer conditionDiffValue = condition.getConditionDiffValue();

        // The range is computed from the time-zone-adjusted value, shifted by the condition's diff
        // value, unlike generateDateConditon, which passes 0.
        conditionValue = DateTransConverter.transTimeZoneDateRange(conditionValue);
        String[] dates = DateUtils.getDateRange(compareType , conditionValue, conditionDiffValue);
        String beginDate = dates[0];
        boolean hasBegin = false;
        if(beginDate != null){
            // Switches on the raw string: an empty compare type acts like range (>= and <=), and
            // eq adds an exact ='B' test that generateDateConditon lacks.
            switch (compareType){
                case "gtAndEq":
                case "range":
                case "": dateCondition.append(">='"); break;
                case "gt":
                    dateCondition.append(">'");
                    if(DateUtils.isFormatDate(beginDate,"yyyy-MM-dd"))
                        beginDate += " 23:59:59";
                    break;
                case "notLike": dateCondition.append(" not like '%"); break;
                case "like":
                case "endWith":
                    dateCondition.append(" like '%"); break;
                case "startWith": dateCondition.append(" like '"); break;
                case "isNull": dateCondition.append(" is null "); break;
                case "isNotNull": dateCondition.append(" is not null "); break;
                case "eq": dateCondition.append("='"); break;
                default: dateCondition.append(">='"); break;
            }

            dateCondition.append(beginDate);
            if("like".equals(compareType) || "notLike".equals(compareType) || "startWith".equals(compareType)) dateCondition.append("%");
            if(!"isNull".equals(compareType) && !"isNotNull".equals(compareType)) dateCondition.append("'");

            // As in generateDateConditon, neq rows with a null date also match, and the wrap is
            // done before the end bound.
            if("neq".equals(compareType)){
                dateCondition = new StringBuilder("(").append(dateCondition)
                        .append(" or ").append(fieldcolumn).append(" is null ").append(" ) ");

            }
            hasBegin = true;
        }

        String endDate = null;
        if(dates.length > 1) {
            endDate = dates[1];
        }
        if(endDate != null){
            if(hasBegin){
                dateCondition.append(" AND ");
                dateCondition.append(fieldcolumn);
            }
            switch (compareType){
                case "ltAndEq":
                case "range":
                case "": dateCondition.append("<='"); break;
                // The end-of-day suffix is stripped so lt excludes the whole end day, as in
                // generateDateConditon.
                case "lt":
                    dateCondition.append("<'");
                    endDate = endDate.replace(" 23:59:59", "");
                    break;
                default: dateCondition.append("<='"); break;
            }
            dateCondition.append(endDate);
            dateCondition.append("'");
        }
        return dateCondition.toString();
    }

}

/*
 * Builds SQL WHERE fragments as strings for form-data queries: date ranges, single value
 * comparisons, multi-select membership tests, equality tests, exists subqueries on option and
 * redundancy tables, and field-to-field comparisons. Most helpers are static but use
 * ebuilderDBUtil and ebuilderConfiguration, which Spring fills through the instance setters, so
 * those helpers work only after this bean has been created. The instance methods read nested
 * properties of a condition value through the injected conditionBaseParser. Short overloads fill
 * in defaults and delegate to the fullest variant, and getTablePrefix picks the table alias that
 * ConditionBaseParser.getJoinCharName puts in front of a column.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.datetrans.DateTransConverter;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表达式查询，公用代码
 */
@Component
public class CommonConditionHandler {


    /**
     * Static, but written by the instance setter below, so one value is shared by every caller; it
     * stays null until Spring injects it, and the multi-select and equality helpers dereference
     * it.
     */
    private static EbuilderDBUtil ebuilderDBUtil;
    /**
     * Read only by getFieldEQCondition, to decide whether columns are cast on MySQL.
     */
    private static EbuilderConfiguration ebuilderConfiguration;
    /**
     * Used by the instance methods that read compareFormField, config, columnName, dataKey and
     * multiSelect out of a condition value.
     */
    @Autowired
    protected ConditionBaseParser conditionBaseParser;

    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;

    /**
     * Setter injection is what lets the static methods reach a Spring-managed bean.
     */
    @Autowired
    public void setEbuilderDBUtil(EbuilderDBUtil ebuilderDBUtil) {
        CommonConditionHandler.ebuilderDBUtil = ebuilderDBUtil;
    }

    @Autowired
    public void setEbuilderConfiguration(EbuilderConfiguration ebuilderConfiguration) {
        CommonConditionHandler.ebuilderConfiguration = ebuilderConfiguration;
    }

    private static final Logger logger = LoggerFactory.getLogger(CommonConditionHandler.class);


    /**
     * Passes isField=false, so the value is wrapped in single quotes as a literal.
     */
    public static String generateDateConditon(String fieldName, String compareType, String conditionValue, DateformatEnum dateformatEnum) {
        return generateDateConditon(fieldName, compareType, conditionValue, dateformatEnum, false);
    }

    /**
     * 生成日期控件的查询条件 日期、日期时间都可以用
     *
     * @param fieldName  日期字段名称
     * @param type       比较符
     * @param value      日期值
     * @param dateformat 日期格式化
     * @return 日期字段查询sql
     */
    public static String generateDateConditon(String fieldName, String type, String value, DateformatEnum dateformat, boolean isField) {
        // An empty field name yields an empty string, so the caller can skip the condition.
        if (Util.isEmpty(fieldName)) {
            return "";
        }
        StringBuilder conditonSB = new StringBuilder();
        // The field expression may be rewritten to suit the value's format; the rewritten name is
        // reused for the NEQ null check and for the end bound, so every part of the fragment tests
        // the same expression.
        fieldName = DateTransConverter.convert2formatDate(fieldName, value);
        conditonSB.append(fieldName);

        // dates[0] is the lower bound or null, and an optional dates[1] is the upper bound; each
        // bound that is present adds one comparison below.
        String[] dates = DateUtils.getDateRange(type, value, 0);

        ConditionTypeEnum conditionTypeEnum = ConditionTypeEnum.getEnumByStr(type);

        String beginDate = dates[0];
        // Records whether a first comparison was written, so the end bound knows it must add " AND
        // " and repeat the field name.
        boolean hasBegin = false;
        if (beginDate != null) {
            hasBegin = true;
            // With isField set, the operand is another column expression, so the opening quote is
            // left out for the comparison operators.
            switch (conditionTypeEnum) {
                case EQ:
                    if (!isField) {
                        conditonSB.append(" = '");
                    } else {
                        conditonSB.append(" = ");
                    }
                    break;
                case NEQ:
                    if (!isField) {
                        conditonSB.append(" != '");
                    } else {
                        conditonSB.append(" != ");
                    }
                    break;
                case GT:
                    // Strictly after a day means after its last second: a date-only begin value D
                    // becomes "D 23:59:59", giving field >'D 23:59:59', which leaves out every
                    // time on day D.
                    conditonSB.append(isField ? ">" : ">'");
                    if (DateUtils.isFormatDate(beginDate, "yyyy-MM-dd")) {
                        beginDate = beginDate + " 23:59:59";
                    }
                    break;
                case GTE:
                case RANGE:
                    conditonSB.append(isField ? ">=" : ">='");
                    break;
                case LT:
                    conditonSB.append(isField ? "<" : "<'");
                    // Removing the end-of-day suffix makes field <'D' leave out all of day D
                    // instead of almost all of it.
                    beginDate = beginDate.replace(" 23:59:59", "");
                    break;
                case LTE:
                    conditonSB.append(isField ? "<=" : "<='");
                    break;
                // LIKE and ENDWITH share the leading %; only LIKE (with UNLIKE and STARTWITH) gets
                // the trailing % below, so ENDWITH becomes '%value', STARTWITH 'value%' and LIKE
                // '%value%'.
                case LIKE:
                case ENDWITH:
                    conditonSB.append(" like '%");
                    break;
                case STARTWITH:
                    conditonSB.append(" like '");
                    break;
                case NULL:
                    conditonSB.append(" is null ");
                    break;
                case NOTNULL:
                    conditonSB.append(" is not null ");
                    break;
                case UNLIKE:
                    conditonSB.append(" not like '%");
                    break;
                // Comparison types not listed here fall back to >=, the same as GTE and RANGE.
                default:
                    conditonSB.append(isField ? ">=" : ">='");
                    break;
            }
            conditonSB.append(beginDate);
            if (ConditionTypeEnum.LIKE.value().equals(type) || ConditionTypeEnum.UNLIKE.value().equals(type) || ConditionTypeEnum.STARTWITH.value().equals(type)) {
                conditonSB.append("%");
            }
            // The closing quote follows the opening one: it is left out for null checks and for
            // column operands.
            if (!ConditionTypeEnum.NULL.value().equals(type) && !ConditionTypeEnum.NOTNULL.value().equals(type) && !isField) {
                conditonSB.append("'");
            }
            // In SQL, NULL != x is never true, so NEQ is wrapped as "(field != 'x' or field is
            // null )" to let rows with no date count as different.
            if (ConditionTypeEnum.NEQ == conditionTypeEnum) {
                conditonSB = new StringBuilder("(").append(conditonSB).append(" or ").append(fieldName).append(" is null ").append(" ) ");
            }
        }
        String endDate = null;
        //存在结束日期
        if (dates.length > 1) {
            endDate = dates[1];
        }
        if (endDate != null) {
            // With no begin bound, the field name appended at the start is still the left operand;
            // with one, it must be repeated after AND.
            if (hasBegin) {
                conditonSB.append(" AND ");
                conditonSB.append(fieldName);
            }
            // The end bound is always quoted and, for most types, uses <=. Example: RANGE with
            // dates [A, B] gives "f>='A' AND f<='B'".
            switch (conditionTypeEnum) {
                case RANGE:
                case LTE:
                    conditonSB.append("<='");
                    break;
                case LT:
                    // For LT, the end-of-day suffix is stripped unless the format includes
                    // seconds, so a date-only format compares against the start of that day.
                    if (!DateformatEnum.ymdhms.equals(dateformat)) {
                        endDate = endDate.replace(" 23:59:59", "");
                    }
                    conditonSB.append("<'");
                    break;
                default:
                    conditonSB.append("<='");
                    break;
            }
            conditonSB.append(endDate);
            conditonSB.append("'");
        }
        return conditonSB.toString();


    }


    /**
     * 获取系统时间字段的筛选条件
     *
     * @param fieldName
     * @param type        比较符
     * @param value       日期值
     * @param dateformat  日期格式化
     * @return
     */
    public static String getTimeFieldCondition(String tablePrefix, String fieldName, String type, String value, DateformatEnum dateformat) {
        // Same two-bound approach as generateDateConditon, but each bound is built by
        // buildCompareConditionStr against a prefixed column instead of a converted expression.
        StringBuilder conditionSb = new StringBuilder();
        String[] dates = DateUtils.getDateRange(type, value, 0);

        ConditionTypeEnum conditionTypeEnum = ConditionTypeEnum.getEnumByStr(type);

        String beginDate = dates[0];
        boolean hasBegin = false;

        // false means the column is joined to its prefix without a cast.
        String fieldColumn = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);

        if (beginDate != null) {
            hasBegin = true;
            // first=true makes RANGE use >= for the lower bound.
            conditionSb.append(buildCompareConditionStr(conditionTypeEnum, fieldColumn, beginDate, true));
        }
        if (dates.length > 1 && Objects.nonNull(dates[1])) {
            String endDate = dates[1];
            // Unlike generateDateConditon, LT always strips the end-of-day suffix here, whatever
            // the date format.
            if (ConditionTypeEnum.LT == conditionTypeEnum) {
                endDate = endDate.replace(" 23:59:59", "");
            }
            if (hasBegin) {
                conditionSb.append(" AND ");
            }
            // first=false makes RANGE use <= here. Example: RANGE with [A, B] gives "col >= 'A'
            // AND col <= 'B'".
            conditionSb.append(buildCompareConditionStr(conditionTypeEnum, fieldColumn, endDate, false));
        }
        return conditionSb.toString();
    }


    /**
     * 构造值比较的SQL
     *
     * @param conditionTypeEnum
     * @param fieldName
     * @param conditionValue
     * @param first             范围比较时，true用>=，false用<=
     * @return
     */
    private static String buildCompareConditionStr(ConditionTypeEnum conditionTypeEnum, String fieldName, String conditionValue, boolean first) {
        // Keeps the quotes, so the value is compared as a literal.
        return buildCompareConditionStr(conditionTypeEnum, fieldName, conditionValue, first, false);
    }


    /**
     * 构造值比较的SQL
     *
     * @param conditionTypeEnum
     * @param fieldName
     * @param conditionValue
     * @param first             范围比较时，true用>=，false用<=
     * @param filedValue        是否是字段值（是则去掉引号）
     * @return
     */
    public static String buildCompareConditionStr(ConditionTypeEnum conditionTypeEnum, String fieldName, String conditionValue, boolean first, boolean filedValue) {
        // A missing type or value gives an empty string, which callers such as
        // getTimeFieldCondition then append as nothing.
        if (Objects.isNull(conditionTypeEnum) || Objects.isNull(conditionValue)) {
            return "";
        }
        StringBuilder conditionSb = new StringBuilder();
        conditionSb.append(fieldName);
        switch (conditionTypeEnum) {
            case EQ:
                conditionSb.append(" = '");
                break;
            case NEQ:
                conditionSb.append(" != '");
                break;
            case GT:
                conditionSb.append(" > '");
                break;
            case GTE:
                conditionSb.append(" >= '");
                break;
            case RANGE:
                // RANGE is the only type whose operator depends on which bound is being written.
                conditionSb.append(first ? " >= '" : " <= '");
                break;
            case LT:
                conditionSb.append(" < '");
                break;
            case LTE:
                conditionSb.append(" <= '");
                break;
            case LIKE:
            case ENDWITH:
                conditionSb.append(" like '%");
                break;
            case STARTWITH:
                conditionSb.append(" like '");
                break;
            case NULL:
                conditionSb.append(" is null ");
                break;
            case NOTNULL:
                conditionSb.append(" is not null ");
                break;
            case UNLIKE:
                conditionSb.append(" not like '%");
                break;
            // Unknown types compare with equality here, whereas generateDateConditon falls back to
            // >=.
            default:
                conditionSb.append(" = '");
                break;
        }
        conditionSb.append(conditionValue);
        if (ConditionTypeEnum.LIKE.equals(conditionTypeEnum) || ConditionTypeEnum.UNLIKE.equals(conditionTypeEnum)
                || ConditionTypeEnum.STARTWITH.equals(conditionTypeEnum)) {
            conditionSb.append("%");
        }
        if (!ConditionTypeEnum.NULL.equals(conditionTypeEnum) && !ConditionTypeEnum.NOTNULL.equals(conditionTypeEnum)) {
            conditionSb.append("'");
        }
        // Same NEQ null handling as for dates: the wrapped form also matches rows where the column
        // is null.
        if (ConditionTypeEnum.NEQ == conditionTypeEnum) {
            conditionSb = new StringBuilder("(").append(conditionSb).append(" or ").append(fieldName).append(" is null ").append(" ) ");
        }

        // Removes every single quote in the whole fragment, including any inside the value, so
        // that the value can be a column reference: "a.x = 'b.y'" becomes "a.x = b.y".
        if (filedValue) {
            return conditionSb.toString().replace("'", "");
        } else {
            return conditionSb.toString();
        }
    }


    /**
     * Defaults orNull to true, so an empty value becomes an "is null" test.
     */
    public String getMultiFieldCondition(String fieldName, String fieldValue, boolean containValue, String tablePrefix) {

        return getMultiFieldCondition(fieldName, fieldValue, containValue, tablePrefix, true);
    }


    public String getMultiFieldCondition(String fieldName, String fieldValue, boolean containValue, String tablePrefix, String componentKey) {

        return getMultiFieldCondition(fieldName, fieldValue, containValue, tablePrefix, true, componentKey);
    }


    /**
     * Static entry point with no component key, so the value is never treated as a cascade field.
     */
    public static String getMultiFieldCondition(String fieldName, String fieldValue, boolean containValue, String tablePrefix, boolean orNull) {

        return getMultiFieldCondition(fieldName, fieldValue, containValue, tablePrefix, orNull, null);
    }

    /**
     * 获取多选字段查询条件
     *
     * @param fieldName
     * @param fieldValue
     * @param containValue
     * @param tablePrefix
     * @param orNull
     * @param componentKey
     * @return
     */
    public static String getMultiFieldCondition(String fieldName, String fieldValue, boolean containValue, String tablePrefix, boolean orNull, String componentKey) {
        // Defaults isTrans to true, keeping or/and chosen by containValue and the null handling
        // for exclusion.
        return getMultiFieldCondition(fieldName, fieldValue, containValue, tablePrefix, orNull, componentKey, true);
    }

    /**
     * 获取多选字段查询条件
     *
     * @param fieldName
     * @param fieldValue
     * @param containValue
     * @param tablePrefix
     * @param orNull
     * @param componentKey
     * @param isTrans         否时各值一律用and连接，且不包含时不追加空值条件
     * @return
     */
    public static String getMultiFieldCondition(String fieldName, String fieldValue, boolean containValue, String tablePrefix, boolean orNull, String componentKey, boolean isTrans) {

        // Builds " (" + joined tests + optional null test + ") ". Example: containValue true,
        // values "3,5" give " ((F3 or F5)) ", where Fn is the find-in-set test for n; with
        // containValue false the result is " ((F3 and F5) or prefixfield is null ) ".
        String sqlWhere = " (";
        //包含则用or、不包含则用and
        String type = containValue ? " or " : " and ";
        if (!isTrans) {
            type = " and ";
        }
        String[] fieldValues;

        // Values are split on commas without trimming; a value with no comma becomes one element,
        // including the empty string.
        if (fieldValue.contains(",")) {
            fieldValues = fieldValue.split(",");
        } else {
            fieldValues = new String[]{fieldValue};
        }

        //空值查询时
        if (orNull && StringUtil.isEmpty(fieldValue)) {
            sqlWhere += ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false) + " is null ";
        } else {
            StringJoiner stringJoiner = new StringJoiner(type, "(", ")");
            for (int i = 0; i < fieldValues.length; i++) {

                boolean numberValue = NumberUtil.isNumber(fieldValues[i]);
                // Cascade fields get their own per-value SQL from the cascader service; all other
                // fields use the database-specific find-in-set expression.
                if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                    stringJoiner.add((CascaderFieldServiceImpl.getCascaderWhereSql(fieldValues[i], ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false), containValue)));
                } else {
                    // Non-numeric values need the column cast to text, and on PostgreSQL the
                    // column is always cast.
                    boolean needCast = !numberValue;
                    if (ebuilderDBUtil.isPostgre()) {
                        needCast = true;
                    }
                    stringJoiner.add(ebuilderDBUtil.getFindInSet(fieldValues[i], ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, needCast), containValue));
                }
            }
            sqlWhere += stringJoiner.toString();
            //不包含的情况要考虑null字段的处理
            if (!containValue && isTrans) {
                sqlWhere += " or " + tablePrefix + fieldName + " is null ";
            }
        }
        sqlWhere += ") ";

        return sqlWhere;
    }

    /**
     * 验证的字段fieldName的值是否包含compareFieldName字段的值（多选字段）
     *
     * @param fieldName
     * @param containValue
     * @param orNull
     * @return
     */
    public static String getContainCompareFieldCondition(String fieldName, String compareFieldname, boolean containValue, boolean orNull) {

        // Tests whether compareFieldname's value appears in fieldName's value, comparing two
        // columns instead of a column and a literal.
        String sqlWhere = " ( ";
        sqlWhere += ebuilderDBUtil.getFindInSet(compareFieldname, fieldName, containValue, true);
        //不包含的情况要考虑null字段的处理
        if (!containValue) {
            sqlWhere += " or " + fieldName + " is null ";
            sqlWhere += " or " + compareFieldname + " is null ";
        }
        sqlWhere += " ) ";

        return sqlWhere;
    }


    /**
     * 获取多选字段查询条件 条件字段的内容是compareFieldName，比较字段是fieldName
     *
     * @param fieldName
     * @param fieldValue
     * @param containValue
     * @param tablePrefix
     * @param orNull
     * @return
     */
    public static String getMultiFieldConditionForEbForm(String fieldName, String compareFieldName, String fieldValue, boolean containValue, String tablePrefix, boolean orNull) {
        // The joiner always holds a single getLikeSet expression, so its separator never shows up;
        // it only adds the inner parentheses.
        StringBuilder sqlWhere = new StringBuilder(" (");
        //包含则用or、不包含则用and
        String type = containValue ? " or " : " and ";

        //空值查询时
        if (orNull && StringUtil.isEmpty(fieldValue)) {
            sqlWhere.append(fieldName).append(" is null ");
        } else {
            StringJoiner stringJoiner = new StringJoiner(type, "(", ")");
            stringJoiner.add(ebuilderDBUtil.getLikeSet(fieldName, compareFieldName, containValue, true));
            sqlWhere.append(stringJoiner.toString());

            //不包含的情况要考虑null字段的处理
            if (!containValue) {
                sqlWhere.append(" or " + "(").append(compareFieldName).append(" is not null and ").append(fieldName).append(" is null ) ");
                sqlWhere.append(" or " + "(").append(fieldName).append(" is not null and ").append(compareFieldName).append(" is null ) ");
            }
        }
        sqlWhere.append(") ");

        return sqlWhere.toString();
    }


    /**
     * 获取多选字段查询条件
     *
     * @param tablePrefix
     * @param fieldId
     * @param fieldName
     * @param fieldValue
     * @param containValue
     * @return
     */
    public static String getMultiFieldContentCondition(String tablePrefix, String fieldId, String fieldName, String fieldValue, boolean containValue) {

        // Wraps the value tests in an exists subquery on the redundancy table, joined to the outer
        // row by tablePrefix + "id" and limited to rows of the given field_id.
        StringBuilder conditionBuilder = new StringBuilder();
        conditionBuilder.append(" exists(select 1 from form_table_data_redundancy where ").append(tablePrefix).append("id = form_table_data_redundancy.form_table_id ")
                .append(" and form_table_data_redundancy.field_id = '").append(fieldId).append("' ")
                .append(" and ");
        String sqlWhere = " (";
        //包含则用or、不包含则用and
        String type = containValue ? " or " : " and ";

        String[] fieldValues;
        if (fieldValue.contains(",")) {
            fieldValues = fieldValue.split(",");
        } else {
            fieldValues = new String[]{fieldValue};
        }

        //空值查询时,直接使用查询表的字段
        if (StringUtil.isEmpty(fieldValue)) {
            tablePrefix = "form_table_data.";
            return ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false) + " is null ";
        }

        StringJoiner stringJoiner = new StringJoiner(type, "(", ")");
        for (int i = 0; i < fieldValues.length; i++) {
            // Each value is tested against the redundancy table's CONTENT column instead of the
            // form column itself.
            stringJoiner.add(ebuilderDBUtil.getFindInSet(fieldValues[i], "form_table_data_redundancy.CONTENT", containValue));
        }

        sqlWhere += stringJoiner.toString();
        //不包含的情况要考虑null字段的处理
        if (!containValue) {
            sqlWhere += " or " + tablePrefix + fieldName + " is null or " + tablePrefix + fieldName + " = '' ";
        }

        sqlWhere += ") ";
        // The extra ")" closes the "exists(" opened at the start.
        conditionBuilder.append(sqlWhere).append(")");
        return conditionBuilder.toString();
    }


    /**
     * 直接用等于或者不等于
     *
     * @param tablePrefix
     * @param fieldName
     * @param fieldValue
     * @param eqCondition
     * @return
     */
    public static String getFieldEQCondition(String fieldName, String fieldValue, boolean eqCondition, String tablePrefix, String quotes, boolean needNull, ComponentKeyAndDesc componentKeyAndDesc) {
        StringBuilder sqlWhere = new StringBuilder(" ( ");

        // On MySQL, a configuration flag decides whether the column is cast; on every other
        // database it is always cast.
        boolean needCast = ebuilderDBUtil.isMysql() ? ebuilderConfiguration.getCondition().getNeedCast() : true;
        String joinCharName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, needCast);
        sqlWhere.append(joinCharName);
        String matching = "";
        String eqType = " = ";
        String notEqType = " != ";
        // 级联字段用模糊匹配
        if (ComponentKeyAndDesc.isCascadeField(componentKeyAndDesc.getComponentKey())) {
            matching = "%";
            eqType = " like ";
            notEqType = " not like ";
        }
        // With needNull set, an empty value matches both NULL and the empty string.
        if (needNull && Util.isEmpty(fieldValue)) {
            sqlWhere.append(" is null or ").append(joinCharName).append(" = ''");
        } else {
            if (eqCondition) {
                sqlWhere.append(eqType).append(quotes).append(matching).append(fieldValue).append(matching).append(quotes);
            } else {
                // Not-equal also matches NULL and empty columns. Example: value 7, quotes "'", not
                // a cascade field gives " ( J != '7' or J is null or J = ''  ) ", where J is the
                // joined column name.
                sqlWhere.append(notEqType).append(quotes).append(matching).append(fieldValue).append(matching).append(quotes).append(" or ").append(joinCharName).append(" is null or ").append(joinCharName).append(" = '' ");
            }
        }
        sqlWhere.append(" ) ");
        return sqlWhere.toString();
    }


    /**
     * 获取多选字段查询条件
     *
     * @param fieldId
     * @param fieldValue
     * @param containValue
     * @param tenantKey
     * @return exists子查询
     */
    public static String getMultiFieldConditionExists(String fieldId, String fieldValue, boolean containValue, String tenantKey) {

        // Include maps to exists and exclude to not exists over the same option/detail join; the
        // subquery refers to ebdf_data.form_data_id, so the outer query must expose that alias.
        String sqlWhere = "";
        if (StringUtil.isEmpty(fieldValue)) {
            //用于空值查询
            fieldValue = "-1";
        }
        fieldValue = Util.converString(fieldValue);
        if (containValue) {
            //包含
            sqlWhere = "  exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details" +
                    " where d.form_data=ebdf_data.form_data_id and d.tenant_key='" + tenantKey + "' and o.tenant_key='" + tenantKey + "' and o.option_id in (" + fieldValue + ") and d.field_id=" + fieldId + ") ";
        } else {
            //不包含
            sqlWhere = " not exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details" +
                    " where d.form_data=ebdf_data.form_data_id and d.tenant_key='" + tenantKey + "' and o.tenant_key='" + tenantKey + "' and o.option_id in (" + fieldValue + ") and d.field_id=" + fieldId + ") ";
        }
        return sqlWhere;
    }


    public static String getTablePrefix(ModuleField moduleField) {

        // Only the client-side ModuleField subclass can name a sub-form; when it does, the field
        // lives in the detail table. Every other field, including a null one, uses the main data
        // table alias.
        if (moduleField instanceof com.zalmevel.ebuilder.form.client.entity.field.ModuleField) {
            //明细
            return Util.isNotEmpty(moduleField) && Util.isNotEmpty(((com.zalmevel.ebuilder.form.client.entity.field.ModuleField) moduleField).getSubFormId()) ? "detail_table." : "form_table_data.";
        } else {
            //数据表
            return "form_table_data.";
        }
    }


    /**
     * 需要判断精简的表
     *
     * @param moduleField
     * @param tablePrefix
     * @return
     */
    public static String getTablePrefix(ModuleField moduleField, String tablePrefix) {
        // A non-empty caller prefix wins over the one worked out from the field; either way the
        // result goes through the physical-table prefix mapping.
        String tablePrefixTemp = Util.isEmpty(tablePrefix) ? getTablePrefix(moduleField) : tablePrefix;
        return PhysicalTableConditionUtil.getPhyConditionTablePrefix(tablePrefixTemp);
    }

    /**
     * 获取关联引用字段的，被引用字段名称
     *
     * @param conditionDto
     * @return
     */
    public String getTableFieldNameFormCondition(ConditionTreeDto conditionDto) {

        // Walks conditionValue → compareFormField → config and reads columnName, falling back to
        // dataKey when columnName is empty.
        String compareFormField = Util.null2String(conditionBaseParser.getConditionValueProperty(conditionDto.getConditionValue(), "compareFormField"));
        String config = Util.null2String(conditionBaseParser.getConditionValueProperty(compareFormField, "config"));
        String columnName = Util.null2String(conditionBaseParser.getConditionValueProperty(config, "columnName"));

        if (Util.isEmpty(columnName)) {
            columnName = Util.null2String(conditionBaseParser.getConditionValueProperty(config, "dataKey"));
        }
        return columnName;
    }

    /**
     * 获取关联引用字段的，被引用字段是否是多选
     *
     * @param conditionDto
     * @return
     */
    public boolean isMultiSelectField(ConditionTreeDto conditionDto, String tenantKey) {

        String compareFormField = Util.null2String(conditionBaseParser.getConditionValueProperty(conditionDto.getConditionValue(), "compareFormField"));
        // A missing multiSelect flag counts as false.
        boolean multiSelect = Util.getBooleanValue(Util.null2String(conditionBaseParser.getConditionValueProperty(compareFormField, "multiSelect")), false);

        return multiSelect;
    }

    /**
     * 创建人、修改人系统字段，sql连接
     *
     * @param tablePrefix
     * @param targetValue
     * @param obj
     * @return
     */
    public String getCreatorSystemFieldConditionSql(String tablePrefix, String targetValue, Obj obj, boolean haveNot) {
        StringBuilder result = new StringBuilder();

        // An empty target list gives an empty string, so no creator filter is applied.
        if (Util.isEmpty(targetValue)) {
            return "";
        }

        if (Util.isEmpty(tablePrefix)) {
            // Without a prefix, the outer column defaults to the ebdf_data alias.
            tablePrefix = "ebdf_data.";
        }

        String notStr = haveNot ? " not " : "";

        StringBuilder innerSql = new StringBuilder();

        // Selects the form_data_id of rows in the object's table that are not deleted (delete_type
        // 0) and whose creator is, or with haveNot is not, in the comma list. Example: prefix
        // empty and target "1,2" give "ebdf_data.id in ( select form_table_data.form_data_id from
        // T form_table_data  where form_table_data.delete_type = 0 and form_table_data.creator in
        // (1,2)) ".
        innerSql.append("select form_table_data.form_data_id from ").append(obj.getTableName()).append(" form_table_data ")
                .append(" where form_table_data.delete_type = 0").append(" and ").append("form_table_data.").append("creator").append(notStr).append(" in (").append(targetValue).append(")");

        result.append(tablePrefix).append("id in ( ").append(innerSql).append(") ");

        return result.toString();

    }

    /**
     * 根据条件构造字段与字段比较的条件
     *
     * @param tablePrefix     表前缀
     * @param conditionDto    查询条件（条件字段、比较字段、比较类型）
     * @param fieldIdFieldMap 字段集合
     * @return
     */
    public static String getFieldCompareCondition(String tablePrefix, ConditionTreeDto conditionDto, Map<String, ? extends ModuleField> fieldIdFieldMap) {

        if (Util.isEmpty(conditionDto) || Util.isEmpty(fieldIdFieldMap)) {
            return "";
        }
        // For a field-to-field condition, fieldValue holds the id of the field compared against,
        // and conditionId holds the id of the field being tested.
        String compareFieldId = Util.null2String(conditionDto.getFieldValue());

        boolean compareFieldValue = Util.isNotEmpty(compareFieldId);

        if (!compareFieldValue) {
            return "";
        }
        String fieldId = Util.null2String(conditionDto.getConditionId());
        //组建字段条件
        String fieldColName = getColumnName(fieldId, fieldIdFieldMap);
        String fieldTablePrefix = getTablePrefix(fieldIdFieldMap.get(fieldId), tablePrefix);
        fieldColName = ConditionBaseParser.getJoinCharName(fieldTablePrefix, fieldColName);
        // System date columns are formatted to second precision so that the two sides compare at
        // the same granularity.
        if (SystemFieldEnum.checkSystemDate(fieldId)) {
            // 日期格式化保证精度
            fieldColName = ConditionBaseParser.fitDateFormatFun(fieldColName, DateformatEnum.ymdhms.getFormat());
        }
        //组建比较字段条件
        String compareFieldColName = getColumnName(compareFieldId, fieldIdFieldMap);
        String compareTablePrefix = getTablePrefix(fieldIdFieldMap.get(compareFieldId), tablePrefix);
        compareFieldColName = ConditionBaseParser.getJoinCharName(compareTablePrefix, compareFieldColName);
        if (SystemFieldEnum.checkSystemDate(compareFieldId)) {
            // 日期格式化保证精度
            compareFieldColName = ConditionBaseParser.fitDateFormatFun(compareFieldColName, DateformatEnum.ymdhms.getFormat());
        }

        String compareType = Util.null2String(conditionDto.getCompareType());
        //获取比较条件
        StringBuilder fieldCondition = new StringBuilder();
        fieldCondition.append(fieldColName);
        ConditionTypeEnum conditionTypeEnum = ConditionTypeEnum.getEnumByStr(compareType);
        // Only NEQ, GT, GTE, LT and LTE get their own operator; every other type, including LIKE,
        // compares with equality.
        switch (conditionTypeEnum) {
            case NEQ:
                fieldCondition.append(ConditionTypeEnum.NEQ.getCompareType());
                break;
            case GT:
                fieldCondition.append(ConditionTypeEnum.GT.getCompareType());
                break;
            case GTE:
                fieldCondition.append(ConditionTypeEnum.GTE.getCompareType());
                break;
            case LT:
                fieldCondition.append(ConditionTypeEnum.LT.getCompareType());
                break;
            case LTE:
                fieldCondition.append(ConditionTypeEnum.LTE.getCompareType());
                break;
            default:
                fieldCondition.append(ConditionTypeEnum.EQ.getCompareType());
                break;
        }
        fieldCondition.append(compareFieldColName);

        boolean nConditoin = ConditionTypeEnum.NEQ.equals(conditionTypeEnum);
        if (nConditoin) {
            // NEQ is rebuilt so that a non-null left side against a null right side also counts as
            // different: "(a != b or (a is not null and b is null ))".
            fieldCondition = new StringBuilder("(").append(fieldColName).append(ConditionTypeEnum.NEQ.getCompareType()).append(compareFieldColName).append(" or (").append(fieldColName).append(" is not null and ").append(compareFieldColName).append(" is null ))");
        }

        return fieldCondition.toString();
    }


    /**
     * Returns the mapped field's column; a null map or an unknown id is logged and ends in
     * AppException, so the id itself is never returned as a column name.
     */
    public static String getColumnName(String fieldId, Map<String, ? extends ModuleField> fieldIdFieldMap) {
        String columnName = fieldId;
        ModuleField field = null;
        if (Objects.nonNull(fieldIdFieldMap)) {

            field = fieldIdFieldMap.get(fieldId);
            if (field != null){
                columnName = field.getFieldColumn();
                return columnName;
            }
        }
        logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
        throw new AppException("字段不在数据源中");
    }
}

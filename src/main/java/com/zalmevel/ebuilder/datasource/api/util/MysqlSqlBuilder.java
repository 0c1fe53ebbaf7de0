/*
 * Turns a QueryDto into MySQL query text. It produces a row query and a matching count query,
 * stored in a map under the keys "sql" and "count". The source is either a table named by the
 * DTO's table id or a data-set query wrapped as a derived table, and both are aliased t1. Each
 * entry method chooses a select builder from queryType, then adds from, where, group by, order by
 * and limit, and calls the inherited storeQueryDto before building and clear() in a finally block.
 * Where text comes from a condition tree and a flat condition list, both rendered by
 * switchCondition or switchField. Names pass checkIdentifier, numeric values pass checkNumber, and
 * other values go through SecurityUtil.ecodeForSql.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 构建sql语句工具类
 *
 */
@Component
public class MysqlSqlBuilder extends SqlBuilder {
    private static final Logger logger = LoggerFactory.getLogger(MysqlSqlBuilder.class);
    /**
     * Maps each compareType key to a String.format template for the part of a predicate that
     * follows the column. Templates with one %s take the value, the null checks take the column
     * twice, and range takes four arguments. The '%' wildcards that switchCondition adds arrive as
     * format arguments, so String.format does not read them as format specifiers.
     */
    private static final Map<String, String> CONDITIONTYPE_MAP = new HashMap<String, String>();

    static {
        CONDITIONTYPE_MAP.put("gtAndEq", " >= %s ");
        CONDITIONTYPE_MAP.put("ltAndEq", " <= %s ");
        CONDITIONTYPE_MAP.put("eq", " = %s ");
        CONDITIONTYPE_MAP.put("neq", " != %s ");
        CONDITIONTYPE_MAP.put("gt", " > %s ");
        CONDITIONTYPE_MAP.put("lt", " < %s ");
        // The like, notLike, startWith and endWith templates supply their own single quotes, so
        // switchCondition passes the value to them unquoted, with its wildcards already added.
        CONDITIONTYPE_MAP.put("like", " like '%s' ");
        CONDITIONTYPE_MAP.put("notLike", " not like '%s' ");
        CONDITIONTYPE_MAP.put("in", " in (%s) ");
        CONDITIONTYPE_MAP.put("startWith", " like '%s' ");
        CONDITIONTYPE_MAP.put("endWith", " like '%s'");
        CONDITIONTYPE_MAP.put("range", " %s >= %s and %s <= %s ");
        CONDITIONTYPE_MAP.put("isNotNullForString", " %s is not null and %s != '' ");
        CONDITIONTYPE_MAP.put("isNullForString", "(%s is null or %s = '') ");
        CONDITIONTYPE_MAP.put("isNotNull", " %s is not null ");
        CONDITIONTYPE_MAP.put("isNull", " %s is null  ");
    }

    /**
     * 根据请求体构建sql
     *
     * @param queryDto 构建sql所需要的数据
     * @param queryType 前端请求类型，有三种：getListData（二维明细）、getStatData（无纬度）、getChartData（其他纬度统计图）
     */
    public Map<String, String> generateSqlByExternalMysqlData(QueryDto queryDto, String queryType) {
        // Builds the statements for a query against a table. Pieces are joined in a fixed order:
        // select, from, where, group by, order by, limit. Any IllegalArgumentException from an
        // identifier or number check passes out to the caller after clear() has run.
        try {
            // storeQueryDto here and clear() in the finally block bracket the whole build, so the
            // stored DTO is released even when a check throws partway through.
            storeQueryDto(queryDto);
            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder fromBuilder = new StringBuilder();
            StringBuilder groupFieldBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            
            List<QueryFieldDto> queryFieldList = queryDto.getQueryFields(); // 明细
            List<StatFieldDto> statFieldDtoList = queryDto.getStatFields(); // 无维度
            List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
            List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
            List<OrderFieldDto> orderFields = queryDto.getOrderFields();
            
            // 是否统计分组大小
            boolean statGroupCount = queryDto.isStatGroupCount();
            // 是否统计分组大小占比
            boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();

            // select max(id) from a t1
            // select * from a t1
            if (StringUtils.equals(queryType, "getListData")) {
                // If queryType matches none of the three names, selectBuilder stays empty and
                // later appends land at the start of the statement.
                selectBuilder = generateQueryField(queryFieldList);// select的拼接
            } else if (StringUtils.equals(queryType, "getStatData")) {
                selectBuilder = generateStatField(statFieldDtoList);// 查询无维度
            } else if (StringUtils.equals(queryType, "getChartData")) {
                selectBuilder = generateGroupStatFields(groupStatFields, groupFields);// select有维度统计的组装
            }
            
            // 返回分组下的数量
            if (statGroupCount) {
                // The alias count added here is the name that the chart form of generateOrderBy
                // emits when an order field's id is "count".
                selectBuilder.append(", count(1) as count ");
            }

            // fromSql的拼接
            checkIdentifier(String.valueOf(queryDto.getTableId()));
            // The table id has just been checked as an identifier. The from text is "from
            // <tableId> t1 ", and the trailing space keeps the where text that follows separated
            // from it.
            fromBuilder.append("from").append(" ").append(queryDto.getTableId()).append(" t1").append(" ");

            // whereSql的拼接
            StringBuilder whereBuilder = generateWhereSql(queryDto);

            // groupBy的拼接
            if (CollectionUtils.isNotEmpty(groupFields)) {
                // generateGroupBy expects a non-empty list, which this guard provides. The same
                // group fields also shape the select in generateGroupStatFields, so both clauses
                // group on identical expressions.
                groupFieldBuilder = generateGroupBy(groupFields);
            }

            // orderBy的拼接
            if (CollectionUtils.isNotEmpty(orderFields)) {
                // Only the list and chart query types get an order by. The list form sorts on raw
                // t1 columns. The chart form must sort on the g_ and s_ aliases built in
                // generateGroupStatFields, so it needs those lists as well.
                if (StringUtils.equals(queryType, "getListData")) {
                    orderBuilder = generateOrderBy(orderFields);
                }
                if (StringUtils.equals(queryType, "getChartData")) {
                    orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
                }
            }
            
            // 统计分组数量并返回每个分组的占比
            if (statGroupCountPercent) {
                // This step reads fromBuilder and whereBuilder, so it has to stay after both are
                // built. Example: a group of 3 rows, where the subquery counts 12 rows under the
                // same where clause, gives 3 * 1.0 / 12 * 100.0 = 25.0, which is rounded to 2
                // places, cast to text and suffixed to read "25.00%".
                selectBuilder.append(", CONCAT(CAST(ROUND( (count(1) * 1.0 / (")
                                        .append("select count(1) ")
                                        .append(fromBuilder)
                                        .append(whereBuilder)
                                        .append(") * 100.0), 2) AS CHAR),'%') as countPercent ");
            }
            
            // 查询sql
            StringBuilder sqlBuilder = new StringBuilder();
            // The order matters, because each builder starts with its own keyword and leading
            // space, and none of them adds separators for its neighbours.
            sqlBuilder.append(selectBuilder)
                        .append(fromBuilder)
                        .append(whereBuilder)
                        .append(groupFieldBuilder)
                        .append(orderBuilder);
            
            Map<String, String> sqlMap = new HashMap<String, String>();

            // 是否分页查询
            if (queryDto.getPageSize() != 0) {
                // A pageSize of 0 means no paging. Otherwise the offset is (pageNo - 1) *
                // pageSize. Example: pageNo 3 with pageSize 20 appends " limit 40,20". A pageNo of
                // 1 gives offset 0.
                sqlBuilder.append(" limit").append(" ").append((queryDto.getPageNo() - 1) * queryDto.getPageSize())
                        .append(",").append(queryDto.getPageSize());
            }
            sqlMap.put("sql", sqlBuilder.toString());
            
            // 查询总数sql
            StringBuilder countBuilder = new StringBuilder();
            // The count query reuses the same where and group by text but not the order by or
            // limit. When group fields are present, it returns one count row per group rather than
            // a single total.
            countBuilder.append("select count(1) count from ").append(queryDto.getTableId()).append(" t1").append(" ")
                    .append(whereBuilder).append(groupFieldBuilder);
            sqlMap.put("count", countBuilder.toString());
            return sqlMap;
        } finally {
            clear();
        }
    }

    /**
     * 基于数据集数据构建sql查询
     * 
     * @param queryDto 引用数据需要的参数
     * @param queryType 前端请求类型，有三种：getListData（二维明细）、getStatData（无纬度）、getChartData（其他纬度统计图）
     * @param dataSetSql 数据集查询出的sql
     */
    public Map<String, String> generateSqlByExternalDataSetMysqlData(QueryDto queryDto, String queryType,
            String dataSetSql) {
        // Same build as the table version, except that the from source is dataSetSql wrapped in
        // parentheses and aliased t1. Every t1.-qualified column in the select, where, group and
        // order text therefore refers to that derived table's output columns. The table id is not
        // checked on this path.
        try {
            storeQueryDto(queryDto);
            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder fromBuilder = new StringBuilder();
            StringBuilder groupFieldBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            List<QueryFieldDto> queryFieldList = queryDto.getQueryFields(); // 明细
            List<StatFieldDto> statFieldDtoList = queryDto.getStatFields(); // 无维度
            List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
            List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
            List<OrderFieldDto> orderFields = queryDto.getOrderFields();
            // 是否统计分组大小
            boolean statGroupCount = queryDto.isStatGroupCount();
            // 是否统计分组大小占比
            boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();

            // select max(id) from a t1
            // select * from a t1
            if (StringUtils.equals(queryType, "getListData")) {
                selectBuilder = generateQueryField(queryFieldList);// select的拼接
            } else if (StringUtils.equals(queryType, "getStatData")) {
                selectBuilder = generateStatField(statFieldDtoList);// 查询无维度
            } else if (StringUtils.equals(queryType, "getChartData")) {
                selectBuilder = generateGroupStatFields(groupStatFields, groupFields);// select有维度统计的组装
            }

            // 返回分组下的数量
            if (statGroupCount) {
                // Appended after the select columns, so the chart order by can refer to it as
                // count.
                selectBuilder.append(", count(1) as count ");
            }

            // fromSql的拼接
            fromBuilder.append("from").append(" (").append(dataSetSql).append(") t1").append(" ");

            // whereSql的拼接
            StringBuilder whereBuilder = generateWhereSql(queryDto);

            // groupBy的拼接
            if (CollectionUtils.isNotEmpty(groupFields)) {
                groupFieldBuilder = generateGroupBy(groupFields);
            }

            // orderBy的拼接
            if (CollectionUtils.isNotEmpty(orderFields)) {
                if (StringUtils.equals(queryType, "getListData")) {
                    orderBuilder = generateOrderBy(orderFields);
                }
                if (StringUtils.equals(queryType, "getChartData")) {
                    orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
                }
            }

            // 统计分组数量并返回每个分组的占比
            if (statGroupCountPercent) {
                // The percent subquery embeds the whole derived table a second time, together with
                // the same where text.
                selectBuilder.append(", CONCAT(CAST(ROUND( (count(1) * 1.0 / (select count(1) ").append(fromBuilder)
                        .append(whereBuilder).append(") * 100.0), 2) AS CHAR),'%') as countPercent ");
            }

            // 查询sql
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder)
                    .append(orderBuilder);
            Map<String, String> sqlMap = new HashMap<String, String>();

            // 是否分页查询
            if (queryDto.getPageSize() != 0) {
                sqlBuilder.append(" limit").append(" ").append((queryDto.getPageNo() - 1) * queryDto.getPageSize())
                        .append(",").append(queryDto.getPageSize());
            }
            sqlMap.put("sql", sqlBuilder.toString());

            // 查询总数sql
            StringBuilder countBuilder = new StringBuilder();
            // This count text wraps dataSetSql the same way, and it also carries the order by
            // clause, which the table version leaves out.
            countBuilder.append("select count(1) count from (").append(dataSetSql).append(") t1").append(" ")
                    .append(whereBuilder).append(groupFieldBuilder).append(orderBuilder);
            sqlMap.put("count", countBuilder.toString());
            return sqlMap;
        } finally {
            clear();
        }
    }

    /**
     * 构建select sql
     */
    public StringBuilder generateQueryField(List<QueryFieldDto> list) {
        // Renders the column list for detail rows. Each field becomes t1.<name>, where the name is
        // fieldName if present and otherwise fieldId, checked as an identifier.
        logger.info("DataSourceLog => 开始构建select条件");

        StringBuilder selectBuilder = new StringBuilder(" select ");

        if (CollectionUtils.isNotEmpty(list)) {
            for (QueryFieldDto fieldDto : list) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(" ")
                        .append("t1.")
                        .append(getFieldText(fieldId, fieldName))
                        .append(" ")
                        .append(",");
            }

            // Every field ends in ",", so removing the last character drops the final comma.
            // Example: fields a and b give " select  t1.a , t1.b ".
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            // With no fields requested, all t1 columns are selected.
            selectBuilder.append(" ").append("t1.* ");
        }

        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);

        return selectBuilder;
    }

    /**
     * 构建select sql
     */
    public StringBuilder generateStatField(List<StatFieldDto> statFieldDtos) {
        // Renders one aggregate per stat field, as <agg>(t1.<name>). Every one of them is aliased
        // agg, so several stat fields produce columns with the same alias.
        logger.info("DataSourceLog => 开始构建select条件");

        StringBuilder selectBuilder = new StringBuilder(" select ");

        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                // select sum(id) as agg from a t1
                selectBuilder.append(statType)
                        .append("(")
                        .append("t1")
                        .append(".")
                        .append(getFieldText(fieldId, fieldName))
                        .append(") ")
                        .append(" as ")
                        .append("agg")
                        .append(" ,");
            }

            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            // With no stat fields, the statement counts rows instead, under the alias count.
            selectBuilder.append("count(1) as count ");
        }

        logger.info("DataSourceLog => statField :{}", selectBuilder);

        return selectBuilder;
    }

    /**
     * 构建groupBy sql
     */
    public StringBuilder generateGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        // Expects a non-empty list. Date fields are grouped by the expression from
        // buildDateGroupBy, and other fields by t1.<name>. The trailing comma is then removed, as
        // in the select builders.
        logger.info("DataSourceLog => 开始构建GroupBy字段");

        StringBuilder groupBySb = new StringBuilder();

        groupBySb.append(" group by ");

        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {

            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = getFieldText(fieldId, fieldName); // 字段

            // The Date check ignores case. The dateRange is passed on as given, and a null
            // dateRange fails inside buildDateGroupBy.
            if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                String dateRange = groupFieldDto.getDateRange();
                String dateGroupField = buildDateGroupBy(groupField, dateRange);
                groupBySb.append(dateGroupField).append(" ").append(" ,");
            } else {
                groupBySb.append("t1").append(".").append(groupField).append(" ").append(" ,");
            }
        }

        groupBySb.deleteCharAt(groupBySb.length() - 1);

        logger.info("DataSourceLog => groupBy:{}", groupBySb);

        return groupBySb;
    }

    /**
     * 构建select sql
     */
    public StringBuilder generateGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto,
            List<GroupFieldsDto> groupFields) {
        // Builds the chart select. Each group field is aliased g_<name>. Each stat field is
        // rendered as <agg>(t1.<name>) and aliased s_<agg>_<alias or name>. The chart
        // generateOrderBy rebuilds these exact aliases, so any change to the naming must be made
        // in both places.
        logger.info("DataSourceLog => 开始构建select条件");

        StringBuilder selectBuilder = new StringBuilder(" select ");

        // 构建分组字段
        if (groupFields != null && !groupFields.isEmpty()) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldText = getFieldText(fieldId, fieldName);
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateGroupBy(fieldText, dateRange);
                    // The alias uses the plain field name even when the selected expression is a
                    // date bucket. Example: a created field bucketed by year gives
                    // "YEAR(t1.created) as g_created ".
                    selectBuilder.append(dateGroupField)
                            .append(" as ")
                            .append("g_")
                            .append(getFieldText(fieldId, fieldName))
                            .append(" ")
                            .append(", ");
                } else {
                    selectBuilder.append("t1")
                            .append(".")
                            .append(fieldText)
                            .append(" as ")
                            .append("g_")
                            .append(getFieldText(fieldId, fieldName))
                            .append(" ")
                            .append(", ");
                }
            }

        }

        // 构建统计字段
        if (groupStatFieldDto != null && !groupStatFieldDto.isEmpty()) {
            for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldName = fieldDto.getFieldName();
                String fieldId = fieldDto.getFieldId();
                String fieldAlias = fieldDto.getFieldAlias();
                // Example: a SUM stat on amount with alias total, following group field dept,
                // gives " select t1.dept as g_dept , sum(t1.amount) as s_sum_total ".
                selectBuilder.append(statType)
                        .append("(")
                        .append("t1")
                        .append(".")
                        .append(getFieldText(fieldId, fieldName))
                        .append(")")
                        .append(" as ")
                        .append("s_")
                        .append(statType)
                        .append("_")
                        .append(getResultFieldText(fieldId, fieldName, fieldAlias))
                        .append(" ")
                        .append(",");
            }

            // The final comma is removed only in this branch, after the stat fields.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }

        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);

        return selectBuilder;
    }

    /**
     * 构建orderBy sql
     */
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFieldDtos) {
        // Used for detail rows. Each order field becomes t1.<name> followed by asc or desc, with
        // the trailing comma removed. getIsAsc is unboxed into a boolean here.
        logger.info("DataSourceLog => 开始构建orderBy字段");

        StringBuilder orderbySb = new StringBuilder();

        orderbySb.append(" order by ");

        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            orderbySb.append("t1")
                    .append(".")
                    .append(getFieldText(fieldId, fieldName))
                    .append(" ")
                    .append(orderFieldDto.getIsAsc() ? "asc" : "desc")
                    .append(" ,");
        }

        orderbySb.deleteCharAt(orderbySb.length() - 1);

        logger.info("DataSourceLog => orderby条件:{}", orderbySb);

        return orderbySb;
    }

    /**
     * 构建orderBy sql
     */
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFields,
            List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        // Chart ordering resolves an order field to an alias from the chart select. Unlike the
        // list form, it emits at most one sort key: the first order field that matches ends the
        // method.
        logger.info("DataSourceLog => 开始构建orderBy");

        StringBuilder orderbySb = new StringBuilder();

        // Returns an empty builder when either list is empty, so the caller appends nothing.
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            // 分组字段或统计字段为空时直接返回
            return orderbySb;
        }
        orderbySb.append(" order by ");

        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();

            // The id "count" sorts by the count column that statGroupCount adds, and it is matched
            // ignoring case.
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderbySb.append("count")
                        .append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                return orderbySb;
            }

            // A group field matches by exact fieldId. Example: an order on id dept, descending,
            // gives " order by g_dept desc".
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    orderbySb.append("g_")
                            .append(getFieldText(gFieldId, gFieldName))
                            .append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
            }

            // Group fields are searched before stat fields, so an id present in both lists sorts
            // by the g_ alias. The s_ alias is rebuilt with the same aggFlag and
            // getResultFieldText rules used in generateGroupStatFields.
            for (GroupStatFieldDto groupStatField : groupStatFields) {
                String gsFieldId = groupStatField.getFieldId();
                if (StringUtils.equals(fieldId, gsFieldId)) {
                    String gsFieldName = groupStatField.getFieldName();
                    String gsFieldAlias = groupStatField.getFieldAlias();
                    orderbySb.append("s_")
                            .append(aggFlag(groupStatField.getAggregator()))
                            .append("_")
                            .append(getResultFieldText(gsFieldId, gsFieldName, gsFieldAlias))
                            .append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
            }
        }

        orderbySb.deleteCharAt(orderbySb.length() - 1);

        logger.info("DataSourceLog => orderby条件:{}", orderbySb);

        return orderbySb;
    }

    /**
     * 构建时间类型的groupBy字段
     */
    private String buildDateGroupBy(String groupField, String dateRange) {
        // Wraps t1.<field> in a MySQL date expression chosen by dateRange. Example: "year" gives
        // YEAR(t1.created), and "singleSeason" gives QUARTER(t1.created).
        String groupFieldStr = "t1." + groupField;
        String dateFormatgroupBy = groupFieldStr;
        // A switch on a null String throws NullPointerException, so dateRange must not be null.
        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "STR_TO_DATE(DATE_FORMAT (" + groupFieldStr + ", '%Y-%m-%d'),'%Y-%m-%d')";
                break;
            case "month":
                dateFormatgroupBy = "STR_TO_DATE(DATE_FORMAT (" + groupFieldStr + ", '%Y-%m'),'%Y-%m')";
                break;
            case "year":
                dateFormatgroupBy = "YEAR(" + groupFieldStr + ")";
                break;
            case "singleSeason":
                dateFormatgroupBy = "QUARTER(" + groupFieldStr + ")";
                break;
            case "singleMonth":
                dateFormatgroupBy = "STR_TO_DATE(DATE_FORMAT (" + groupFieldStr + ", '%m'),'%m')";
                break;
            case "singleWeeks":
                dateFormatgroupBy = "STR_TO_DATE(DATE_FORMAT (" + groupFieldStr + ", '%v'), '%v')";
                break;
            case "singleWeek":
                dateFormatgroupBy = "STR_TO_DATE(DATE_FORMAT (" + groupFieldStr + ", '%w'),'%w')";
                break;
            case "monthDay":
            case "singleDay":
                dateFormatgroupBy = "STR_TO_DATE(DATE_FORMAT (" + groupFieldStr + ", '%m-%d'),'%m-%d')";
                break;
            // An unrecognised dateRange leaves the plain column t1.<field>, so the rows are
            // grouped by its exact value.
            default:
                break;
        }
        return dateFormatgroupBy;
    }

    /**
     * 获取字段text
     */
    private String getFieldText(String fieldId, String fieldName) {
        // Prefers fieldName and falls back to fieldId. Whichever is chosen is passed through
        // checkIdentifier before it reaches the SQL text.
        return checkIdentifier(fieldName != null ? fieldName : fieldId);
    }

    /**
     * 获取结果字段text
     */
    private String getResultFieldText(String fieldId, String fieldName, String fieldAlias) {
        // Used for the s_ result aliases. A non-null alias wins over the field name, and each
        // candidate is checked as an identifier.
        return fieldAlias != null ? checkIdentifier(fieldAlias) : getFieldText(fieldId, fieldName);
    }

    /**
     * 校验字段名、表名
     */
    static String checkIdentifier(String name) {
        // A null name passes through unchanged. Any other name is returned as given once the check
        // accepts it.
        if (name == null) {
            return null;
        }
        try {
            SecurityUtil.sqlCheckAllowCn(name);
        } catch (Exception e) {
            // Any exception from the check is rethrown as IllegalArgumentException with the same
            // message and cause, so callers see a single unchecked type.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return name;
    }

    /**
     * 校验数字类型的值（可为逗号分隔的多个值）
     */
    private static String checkNumber(String value) {
        // Each comma-separated part, after trimming, must be accepted by NumberUtils.isCreatable.
        // Null becomes "", which fails. Example: "1, 2.5,3" passes, while "1,,2" and "1,abc"
        // throw. A trailing comma, as in "1,2,", passes, because String.split drops trailing empty
        // parts.
        for (String part : StringUtils.defaultString(value).split(",")) {
            if (!NumberUtils.isCreatable(StringUtils.trim(part))) {
                throw new IllegalArgumentException("Invalid number value");
            }
        }
        // The value comes back untrimmed, exactly as passed in, so callers place the original text
        // in the SQL.
        return value;
    }

    /**
     * 获取统计函数名
     */
    public String aggFlag(AggregatorType aggregator) {
        // Maps the aggregator to a MySQL function name. A null aggregator makes the enum switch
        // throw NullPointerException.
        String agg;
        switch (aggregator) {
            case SUM:
                agg = "sum";
                break;
            case MIN:
                agg = "min";
                break;
            case AVG:
                agg = "avg";
                break;
            case MAX:
                agg = "max";
                break;
            // Every other AggregatorType constant becomes count.
            default:
                agg = "count";
                break;
        }
        return agg;
    }

    /**
     * 生成查询条件sql
     */
    public StringBuilder generateWhereSql(QueryDto queryDto) {
        // The tree condition comes first, and the flat list is joined to it with "and". The
        // returned text either starts with "where " or is empty, which lets callers append it
        // directly after the from text.
        logger.info("DataSourceLog => 开始构建where条件");

        StringBuilder whereSql = new StringBuilder();

        ConditionTreeDto conditionTrees = queryDto.getConditionTrees(); // 高级查询
        List<QueryConditionDto> conditions = queryDto.getConditions(); // 简单查询

        // 条件树sql
        if (conditionTrees != null && validateConditionTree(conditionTrees)) {
            // A tree that fails validateConditionTree, or that renders to empty text, adds
            // nothing, and the list then starts the where clause itself.
            StringBuilder treeCondition = parseConditionTree(conditionTrees);
            if (StringUtils.isNotEmpty(treeCondition)) {
                whereSql.append("where ").append(treeCondition);
            }
        }

        // 普通传入参数sql
        if (CollectionUtils.isNotEmpty(conditions)) {
            // Decides between "where" and "and" by checking whether the tree already wrote text.
            if (StringUtils.isEmpty(whereSql.toString())) {
                whereSql.append("where ");
            } else {
                whereSql.append("and ");
            }
            whereSql.append(parseConditionList(conditions));
        }

        logger.info("DataSourceLog => where条件:{}", whereSql);

        return whereSql;
    }

    /**
     * 校验高级搜索语句
     */
    private Boolean validateConditionTree(ConditionTreeDto conditionTree) {

        // A null isParent is invalid. A leaf is valid when it has a non-empty conditionId.
        Boolean isParent = conditionTree.getIsParent();

        if (isParent == null) {
            return false;
        } else if (!isParent) {
            String conditionId = conditionTree.getConditionId();
            return StringUtils.isNotEmpty(conditionId);
        } else {
            // For a parent, the result comes from the first child only, because the loop returns
            // on its first pass. A null or empty child list gives false.
            List<ConditionTreeDto> childList = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childList)) {
                for (ConditionTreeDto childDto : childList) {
                    return validateConditionTree(childDto);
                }
            }
        }

        return false;
    }

    /**
     * 解析树形结构的高级搜索语句
     */
    private StringBuilder parseConditionTree(ConditionTreeDto conditionTree) {
        // Renders a condition node recursively. A parent joins its children with "and" when
        // relationship is "1", and with "or" for any other value, including null. A leaf becomes a
        // single predicate.
        StringBuilder whereSql = new StringBuilder();

        if (conditionTree.getIsParent()) {
            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            List<ConditionTreeDto> childNodes = conditionTree.getConditionList();

            if (CollectionUtils.isNotEmpty(childNodes)) {
                for (int i = 0; i < childNodes.size(); i++) {
                    ConditionTreeDto childNode = childNodes.get(i);
                    StringBuilder partSql = parseConditionTree(childNode);
                    // 添加圆括号
                    if (i == 0 && childNodes.size() > 1) {
                        // Parentheses are added only when there is more than one child. Example:
                        // children A and B under relationship "1" give "(A and B)", while a lone
                        // child A stays as A.
                        whereSql.append("(").append(partSql);
                    } else {
                        whereSql.append(partSql);
                    }

                    // 添加链接符
                    if (i != childNodes.size() - 1) {
                        // The connector is written only if the next sibling validates. That
                        // sibling is still rendered on the next pass whether or not it does.
                        if (validateConditionTree(childNodes.get(i + 1))) {
                            whereSql.append(" ").append(opt).append(" ");
                        }
                    }

                    // 添加圆括号
                    if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                        // Closes the parenthesis opened at the first child once the last child has
                        // been written.
                        whereSql.append(")");
                    }
                }
            }

        } else {
            // 无fieldName时使用conditionId
            String fieldName = ((conditionTree.getFieldName() == null) ? conditionTree.getConditionId()
                    : conditionTree.getFieldName());
            // For a leaf, fieldName is used if present and conditionId otherwise. The chosen text
            // becomes the column expression passed to the switch methods.
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            // Date leaves other than ranges drop their '~' and '*' markers before comparison; a range splits on them.
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(conditionTree.getCompareType(), "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String compareType = conditionTree.getCompareType();
            String fieldValue = conditionTree.getFieldValue();
            // A non-empty fieldValue takes the template-only path in switchField. Otherwise the
            // typed rules of switchCondition apply, using conditionValue and conditionType.
            if (StringUtils.isNotEmpty(fieldValue)) {
                whereSql.append(switchField(fieldName, compareType, fieldValue));
            } else {
                whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
            }
        }

        return whereSql;
    }

    /**
     * 解析线性结构的普通搜索语句
     */
    private StringBuilder parseConditionList(List<QueryConditionDto> conditions) {

        // Conditions sharing a groupId are joined with "or" inside parentheses, and the groups are
        // joined with "and". Example: A and B in group g1, with C alone, give "(A or B) and (C)",
        // though the order of the groups may differ.
        StringBuilder whereSql = new StringBuilder();

        if (CollectionUtils.isNotEmpty(conditions)) {
            // 字段分组为空时生成一个分组id
            for (QueryConditionDto condition : conditions) {
                // A condition without a group gets a fresh generated id, which makes it a group of
                // its own. This writes the id back into the caller's DTO.
                if (condition.getGroupId() == null) {
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }

            // Within each list the input order is kept, but groupingBy does not guarantee that the
            // map iterates groups in input order.
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream()
                    .collect(Collectors.groupingBy(QueryConditionDto::getGroupId));

            int count = groupBy.size();
            int current = 0;

            // current counts the groups already followed by " and ", so every group except the
            // last is followed by it.
            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");
                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    // 无fieldName时使用conditionId
                    String fieldName = ((condition.getFieldName() == null) ? condition.getConditionId()
                            : condition.getFieldName());

                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                        conditionValue = StringUtils.replace(conditionValue, "~", "");
                        conditionValue = StringUtils.replace(conditionValue, "*", "");
                    }
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
                    // " or " goes between the conditions of one group, and not after the last.
                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                // count is the number of groups. Once current reaches count - 1, the last group is
                // written and no trailing " and " follows.
                if (current < count - 1) {
                    whereSql.append(" and ");
                    current++;
                }
            }

        }
        
        return whereSql;
    }

    /**
     * 拼接查询条件（字段值）
     */
    public static StringBuilder switchField(String conditionId, String compareType, String conditionValue) {
        StringBuilder wheresql = new StringBuilder();
        try {
            // Same rule as switchCondition: id "1" skips the identifier check; the value is
            // always encoded. Errors are logged and null is returned. The value goes into the template
            // without added quotes, except in the like forms.
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
            // compareType picks the template. A key missing from the map, or a template that needs
            // more than one argument, makes String.format throw, and the exception is handled by
            // the catch below.
            String conditionModel = CONDITIONTYPE_MAP.get(compareType);
            wheresql.append("(").append(conditionId).append(String.format(conditionModel, conditionValue)).append(")");
            return wheresql;
        } catch (Exception e) {
            logger.error("DataSourceError => " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 拼接查询条件
     */
    public static StringBuilder switchCondition(String conditionId, String compareType, String conditionValue,
            String conditionType) {

        // Builds one predicate from a column, a compare type, a value and a value type. Range and
        // the Date comparisons assemble their own text and return early. Every other branch
        // adjusts the value and then fills the CONDITIONTYPE_MAP template.
        StringBuilder wheresql = new StringBuilder();

        // The template is looked up before any branch runs. The isNull branch may replace it with
        // the ForString variant.
        String conditionModel = CONDITIONTYPE_MAP.get(compareType);

        try {
            // The conditionId "1" skips the identifier check; any other id must pass
            // SecurityUtil.sqlCheckAllowCn. The value is always encoded. On failure the error is logged and
            // null is returned instead of throwing.
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
        } catch (Exception e) {
            logger.error("DataSourceError => " + e.getMessage(), e);
            return null;
        }

        // One transformer is created per call. The Date comparison branches below use it.
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();

        // 范围搜索参数格式：开始值 + "~" + 结束值，无边界的一端为"*"
        // 1、数字类型：range,0~100
        // 2、时间类型：range,2022-03-10~2022-04-10
        // 3、开始/结束无边界：range,*~2022-04-10
        // 4、只有开始值（大于等于）：range,2022-03-10,
        // 5、只有开始值（大于等于）：range,1,
        if ("range".equalsIgnoreCase(compareType)) {
            // Range values skip the template and are parsed by buildRangeCondition.
            return buildRangeCondition(conditionId, conditionValue, conditionType);
        }

        if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            // 如果是字符串类型请判断是否为空字符串
            if (StringUtils.equalsIgnoreCase("string", conditionType)) {
                // For a string column, emptiness also counts as null. Example: isNull on name
                // gives "(name is null or name = '') ". Any other type gives " name is null  ".
                conditionModel = CONDITIONTYPE_MAP.get(compareType + "ForString");
            }
            wheresql.append(String.format(conditionModel, conditionId, conditionId));
            return wheresql;
        }

        if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
            // When checkNeedIgnoreCase allows it, both the column and the value are upper-cased so
            // that the match ignores case. Example: like abc on name gives "UPPER(name) like
            // '%ABC%' ".
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // like and notLike wrap the value in wildcards on both sides. startWith adds one only
            // at the end, and endWith only at the start.
            conditionValue = "%" + conditionValue + "%";
        } else if ("startWith".equalsIgnoreCase(compareType)) {
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = conditionValue + "%";
        } else if ("endWith".equalsIgnoreCase(compareType)) {
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = "%" + conditionValue;
        } else if ("in".equalsIgnoreCase(compareType)) {
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                // For a non-number in, each comma part is quoted. Example: "a,b" gives " in
                // ('a','b') ". Parts are not trimmed, so spaces after the commas stay inside the
                // quotes.
                String[] ins = conditionValue.split(",");
                StringBuilder inBuilder = new StringBuilder();
                for (String in : ins) {
                    inBuilder.append("'").append(in).append("'").append(",");
                }
                inBuilder.deleteCharAt(inBuilder.length() - 1);
                conditionValue = inBuilder.toString();
            } else {
                // Numeric in values are checked part by part and then inserted unquoted. Example:
                // "1,2" gives " in (1,2) ".
                checkNumber(conditionValue);
            }
        } else if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            // The trailing '*', '~' and '-' markers are removed first. A length of 10 means a bare
            // yyyy-MM-dd value, which goes through DateRangeTransformer before str_to_date. Longer
            // values are passed to str_to_date unchanged.
            conditionValue = formatDateValue(conditionValue);
            if (conditionValue.length() == 10) {
                // lt and gtAndEq use getDateRangeAfter on a bare date, while ltAndEq and gt use
                // getDateRangeBefore.
                conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                wheresql.append(conditionId).append(" < ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            } else {
                wheresql.append(conditionId).append(" < ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            }
            return wheresql;
        } else if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            conditionValue = formatDateValue(conditionValue);
            if (conditionValue.length() == 10) {
                conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                wheresql.append(conditionId).append(" <= ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            } else {
                wheresql.append(conditionId).append(" <= ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            }
            return wheresql;
        } else if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            conditionValue = formatDateValue(conditionValue);
            if (conditionValue.length() == 10) {
                conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                wheresql.append(conditionId).append(" > ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            } else {
                wheresql.append(conditionId).append(" > ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            }
            return wheresql;
        } else if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            conditionValue = formatDateValue(conditionValue);
            if (conditionValue.length() == 10) {
                conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                wheresql.append(conditionId).append(" >= ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            } else {
                wheresql.append(conditionId).append(" >= ").append("str_to_date('").append(conditionValue)
                        .append("','%Y-%m-%d %H:%i:%s')");
            }
            return wheresql;
        } else if ("eq".equalsIgnoreCase(compareType) || "neq".equalsIgnoreCase(compareType)) {
            // eq and neq get the same optional upper-casing as the like forms. Then Number values
            // are checked and left bare, and everything else is quoted.
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                conditionValue = "'" + conditionValue + "'";
            } else {
                checkNumber(conditionValue);
            }
        } else {
            // 其他类型
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                // Covers every other compareType, including gt, lt, gtAndEq and ltAndEq on
                // non-Date types. Example: gt with Number 5 on age gives "age > 5 ".
                conditionValue = "'" + conditionValue + "'";
            } else {
                checkNumber(conditionValue);
            }
        }

        // At this point conditionValue is already quoted, wildcarded or checked, as its branch
        // required.
        wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        return wheresql;
    }

    /**
     * 拼接range条件
     * 
     * @param conditionId 列名
     * @param conditionValue 条件值 如1~100 2022-03-10~2022-04-23 *~2022-04-23
     */
    private static StringBuilder buildRangeCondition(String conditionId, String conditionValue, String conditionType) {
        // Empty input yields "1 = 1", which is always true, so the surrounding and/or text stays
        // valid.
        StringBuilder wheresql = new StringBuilder();
        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }

        wheresql.append("(");

        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();

        // 只有开始值 range,1,
        if (conditionValue.endsWith(",")) {
            // 去掉最后一个,
            conditionValue = conditionValue.substring(0, conditionValue.length() - 1);
            // A trailing comma means there is only a lower bound. Example: "1," with Number on
            // price gives "(price >= 1)".
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = checkNumber(conditionValue);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeLeft = "'" + dateRangeTransformer.getDateRangeAfter(conditionValue) + "'";
            } else {
                rangeLeft = "'" + conditionValue + "'";
            }
            wheresql.append(conditionId)
                    .append(" >= ")
                    .append(rangeLeft);
            wheresql.append(")");
            return wheresql;
        }

        // 范围 range,1~2
        String[] split = conditionValue.split("~");
        // The value must contain "~". Without it, and without a trailing comma, split returns one
        // element and split[1] throws ArrayIndexOutOfBoundsException. A "*" on either side means
        // that bound is open.
        boolean left = StringUtils.equals(split[0], "*");
        boolean right = StringUtils.equals(split[1], "*");

        // A lower bound renders as ">=". Number bounds pass checkNumber unquoted, and Date bounds
        // are quoted after getDateRangeAfter. Example: "0~100" with Number on price gives "(price
        // >= 0 and price <= 100)".
        if (!left) {
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = checkNumber(split[0]);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeLeft = "'" + dateRangeTransformer.getDateRangeAfter(split[0]) + "'";
            } else {
                rangeLeft = "'" + split[0] + "'";
            }
            wheresql.append(conditionId)
                    .append(" >= ")
                    .append(rangeLeft);
        }

        // "and" is added only when both bounds are present.
        if (!left && !right) {
            wheresql.append(" and ");
        }

        if (!right) {
            String rangeRight;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeRight = checkNumber(split[1]);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                // A Date upper bound goes through getDateRangeBefore, while the lower bound above
                // uses getDateRangeAfter.
                rangeRight = "'" + dateRangeTransformer.getDateRangeBefore(split[1]) + "'";
            } else {
                rangeRight = "'" + split[1] + "'";
            }
            wheresql.append(conditionId)
                    .append(" <= ")
                    .append(rangeRight);
        }

        wheresql.append(")");

        return wheresql;
    }

    /**
     * 去掉时间值末尾的'*'、'~'、'-'，如'1970-04-12*'
     * 
     * @param dateValue 时间值
     */
    private static String formatDateValue(String dateValue) {
        // Repeats until none of the three markers ends the value. Example: "2022-03-10~*" loses
        // "*" and then "~", leaving a 10-character date. A null value throws NullPointerException,
        // and an empty string is returned as is.
        if (dateValue.endsWith("*") || dateValue.endsWith("~") || dateValue.endsWith("-")) {
            dateValue = dateValue.substring(0, dateValue.length() - 1);
            return formatDateValue(dateValue);
        }
        return dateValue;
    }

}

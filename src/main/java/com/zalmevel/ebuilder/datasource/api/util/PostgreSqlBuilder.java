/*
 * Builds PostgreSQL select text plus a matching count query from a QueryDto, reading either a
 * table named by the DTO's table id or a caller-supplied SQL wrapped as a subquery, with the
 * source always aliased t1. Both entry methods store the DTO through the inherited storeQueryDto,
 * choose a select builder from the queryType string, then append from, where, group by, order by
 * and limit/offset in that order, and clear the stored state in a finally block. Where text merges
 * a condition tree and a flat condition list, and switchCondition or switchField turns each leaf
 * into a predicate using the static template map.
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

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @ClassName PostgreSqlBuilder
 * @Description PostgreSql数据库sql构建类
 */
@Component
public class PostgreSqlBuilder extends SqlBuilder {
    private static final Logger logger = LoggerFactory.getLogger(MysqlSqlBuilder.class);
    /**
     * Maps a compareType key to a String.format template whose %s slots receive the column or the
     * literal. It is filled once in the static block and only read afterwards, so the static
     * methods below all see the same fixed set of keys.
     */
    private static Map<String, String> CONDITIONTYPE_MAP = new HashMap<>();

    static {
        CONDITIONTYPE_MAP.put("gtAndEq", " >= %s ");
        CONDITIONTYPE_MAP.put("ltAndEq", " <= %s ");
        CONDITIONTYPE_MAP.put("eq", " = %s ");
        CONDITIONTYPE_MAP.put("neq", " != %s ");
        CONDITIONTYPE_MAP.put("gt", " > %s ");
        CONDITIONTYPE_MAP.put("lt", " < %s ");
        // The like-family templates already wrap the slot in single quotes, so switchCondition
        // adds only the % wildcards to the bare value, e.g. value ab under like becomes like
        // '%ab%'.
        CONDITIONTYPE_MAP.put("like", " like '%s' ");
        CONDITIONTYPE_MAP.put("notLike", " not like '%s' ");
        CONDITIONTYPE_MAP.put("in", " in (%s) ");
        CONDITIONTYPE_MAP.put("startWith", " like '%s' ");
        CONDITIONTYPE_MAP.put("endWith", " like '%s'");
        CONDITIONTYPE_MAP.put("range", " %s >= %s and %s <= %s ");
        CONDITIONTYPE_MAP.put("isNotNull", "%s is not null  ");
        CONDITIONTYPE_MAP.put("isNull", " %s is null   ");
        // The null-check templates take the column itself in their slots, and the ForString pair
        // repeats it. Callers therefore pass the column twice, and String.format ignores the
        // unused extra argument for the single-slot forms.
        CONDITIONTYPE_MAP.put("isNotNullForString", " %s is not null and %s != '' ");
        CONDITIONTYPE_MAP.put("isNullForString", "(%s is null or %s = '') ");
    }

    /**
     * Returns a paged query under key sql and a count query under key count, both against the
     * table named by getTableId. queryType selects the select list: getListData gives plain
     * columns, getStatData gives aggregates, and getChartData gives grouped columns plus
     * aggregates. Any other value leaves the select builder empty. The where and group by text is
     * shared by both queries, so the count follows the same filter and grouping.
     */
    public Map<String,String> generateSqlByExternalPostgreSqlData(QueryDto queryDto, String queryType) {
        try {
            // Runs before any builder below and is paired with clear() in the finally block, which
            // executes whether building returns normally or throws.
            storeQueryDto(queryDto);
            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder fromBuilder = new StringBuilder();
            StringBuilder whereBuilder = new StringBuilder();
            StringBuilder groupFieldBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
            List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
            List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
            List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
            List<OrderFieldDto> orderFields = queryDto.getOrderFields();
            queryDto.isQueryCount();
            queryDto.isStatCount();
            // statGroupCount adds a count(1) column for each group, and statGroupCountPercent adds
            // each group's share of the filtered total.
            boolean statGroupCount = queryDto.isStatGroupCount();
            boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();
            if (StringUtils.equals(queryType, "getListData")) {
                //构建查询数据的字段
                selectBuilder = generateQueryField(queryFieldList);
            } else if (StringUtils.equals(queryType, "getStatData")) {
                //构建统计数据的字段
                selectBuilder = generateStatField(statFieldDtoList);
            } else if (StringUtils.equals(queryType, "getChartData")) {
                //构建统计图数据的字段
                selectBuilder = generateGroupStatFields(groupStatFields, groupFields);
            }
            //判断其是否统计分组统计（图和表格）之后的总数
            if (statGroupCount) {
                //统计图,表格分组统计之后, 统计各个分组之后的总数
                selectBuilder.append(", count(1) as count ");
            }
            //构建表名
            MysqlSqlBuilder.checkIdentifier(String.valueOf(queryDto.getTableId()));
            // The table id is passed through checkIdentifier just above. The source is aliased t1
            // because every column builder qualifies fields as t1.<name>.
            fromBuilder.append("from").append(" ").append(queryDto.getTableId()).append(" t1").append(" ");
            //构建where部分的字段
            whereBuilder = generateWhereSql(queryDto);
            //构建分组统计的字段
            if (CollectionUtils.isNotEmpty(groupFields)) {
                // Group by is emitted only when group fields exist, because generateGroupBy always
                // deletes one trailing character and needs at least one field.
                groupFieldBuilder = generateGroupBy(groupFields);
            }
            if (CollectionUtils.isNotEmpty(orderFields)) {
                // List queries order by raw t1 columns, while chart queries order by the g_ or s_
                // aliases produced by generateGroupStatFields. getStatData gets no order by even
                // when order fields are given.
                if (StringUtils.equals(queryType, "getListData")) {
                    orderBuilder = generateOrderBy(orderFields);
                }
                if (StringUtils.equals(queryType, "getChartData")) {
                    orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
                }
            }
            //判断分组之后 是否要统计 他的组% 例如:性别：男，50%
            if (statGroupCountPercent) {
                //（num / (select num from table)）
                selectBuilder.append(", CONCAT(CAST(ROUND( (count(1) * 1.0 / (select count(1) " + fromBuilder + whereBuilder + ") * 100.0), 2) AS CHAR),'%') as countPercent ");
            }
            //最底层的sql拼接
            StringBuilder sqlBuilder = new StringBuilder();
            // Clauses are joined in SQL order without added separators, because each builder
            // starts its fragment with a space or keyword. The percent column was appended after
            // whereBuilder existed because its inner select count(1) reuses the same from and
            // where text, which makes the denominator the filtered row total.
            sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder).append(orderBuilder);
            Map<String,String> sqlMap=new HashMap<>();
            // A pageSize of 0 turns paging off. Otherwise pageNo is taken as 1-based and offset is
            // (pageNo - 1) * pageSize, e.g. pageSize 20 and pageNo 3 give limit 20 offset 40.
            if (queryDto.getPageSize() != 0) {
                sqlBuilder.append(" limit").append(" ").append(queryDto.getPageSize()).append(" offset ").append((queryDto.getPageNo() - 1) * queryDto.getPageSize());

            }
            sqlMap.put("sql",sqlBuilder.toString());
            // The count query reuses the where and group by text, so with group fields present it
            // returns one count row per group rather than a single total.
            StringBuilder countBuilder=new StringBuilder().append("select count(1) count from ").append(queryDto.getTableId()).append(" t1").append(" ").append(whereBuilder).append(groupFieldBuilder);
            sqlMap.put("count",countBuilder.toString());
            return sqlMap;
        } finally {
            clear();
        }
    }


    /**
     * Follows the same pipeline as the table form, but the source is the caller's dataSetSql
     * wrapped in parentheses and aliased t1. The t1.<name> columns therefore refer to that
     * subquery's output columns, and the dataSetSql text is spliced in verbatim.
     */
    public Map<String,String> generateSqlByExternalDataSetPostgreSqlData(QueryDto queryDto, String queryType,String dataSetSql) {
        try {
            storeQueryDto(queryDto);
            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder fromBuilder = new StringBuilder();
            StringBuilder groupFieldBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
            List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
            List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
            List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
            List<OrderFieldDto> orderFields = queryDto.getOrderFields();
            boolean statGroupCount = queryDto.isStatGroupCount();
            boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();
            if (StringUtils.equals(queryType, "getListData")) {
                //构建查询数据的字段
                selectBuilder = generateQueryField(queryFieldList);
            } else if (StringUtils.equals(queryType, "getStatData")) {
                //构建统计数据的字段
                selectBuilder = generateStatField(statFieldDtoList);
            } else if (StringUtils.equals(queryType, "getChartData")) {
                //构建统计图数据的字段
                selectBuilder = generateGroupStatFields(groupStatFields, groupFields);
            }
            //判断其是否统计分组统计（图和表格）之后的总数
            if (statGroupCount) {
                //统计图,表格分组统计之后, 统计各个分组之后的总数
                selectBuilder.append(", count(1) as count ");
            }
            //构建表名
            fromBuilder.append("from").append(" ").append("(").append(dataSetSql).append(")").append(" t1").append(" ");
            //构建where部分的字段
            StringBuilder whereBuilder = generateWhereSql(queryDto);
            //构建分组统计的字段
            if (CollectionUtils.isNotEmpty(groupFields)) {
                groupFieldBuilder = generateGroupBy(groupFields);
            }
            if (CollectionUtils.isNotEmpty(orderFields)) {
                if (StringUtils.equals(queryType, "getListData")) {
                    orderBuilder = generateOrderBy(orderFields);
                }
                if (StringUtils.equals(queryType, "getChartData")) {
                    orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
                }
            }
            //判断分组之后 是否要统计 他的组% 例如:性别：男，50%
            if (statGroupCountPercent) {
                //（num / (select num from table)）
                selectBuilder.append(", CONCAT(CAST(ROUND( (count(1) * 1.0 / (select count(1) ").append(fromBuilder).append(whereBuilder).append(") * 100.0), 2) AS CHAR),'%') as countPercent ");
            }
            //最底层的sql拼接
            StringBuilder sqlBuilder = new StringBuilder();
            // Here the percent column's inner count also runs over the same wrapped subquery and
            // where text, so the denominator matches the filtered rows of the data set.
            sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder).append(orderBuilder);
            Map<String,String> sqlMap=new HashMap<>();
            if (queryDto.getPageSize() != 0) {
                sqlBuilder.append(" limit").append(" ").append(queryDto.getPageSize()).append(" offset ").append((queryDto.getPageNo() - 1) * queryDto.getPageSize());

            }
            sqlMap.put("sql",sqlBuilder.toString());
            // Unlike the table form, this count query also carries the order by text after the
            // group by.
            StringBuilder countBuilder=new StringBuilder().append("select count(1) count from (").append(dataSetSql).append(")").append(" t1").append(" ").append(whereBuilder).append(groupFieldBuilder).append(orderBuilder);
            sqlMap.put("count",countBuilder.toString());
            return sqlMap;
        } finally {
            clear();
        }
    }
    /**
     * @description: 生成select条件，支持多个字段生成  <br/>
     * return：返回 " select t1.field1,t1.field2..."
     * @param: [list]
     **/
    public StringBuilder generateQueryField(List<QueryFieldDto> list) {
        logger.info("DataSourceLog => 开始构建select条件");
        // Each column is appended as " t1.<name> ," and the final comma is then deleted, so fields
        // a and b give " select  t1.a , t1.b ". An empty or null list selects t1.* instead.
        StringBuilder selectBuilder = new StringBuilder(" select ");

        if (CollectionUtils.isNotEmpty(list)) {
            for (QueryFieldDto fieldDto : list) {
                // getFieldText prefers fieldName over fieldId and returns the value produced by
                // MysqlSqlBuilder.checkIdentifier for it.
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(" ").append("t1.").append(getFieldText(fieldId, fieldName)).append(" ").append(",");
            }
            //去掉最后一个逗号
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {//查询所有字段
            selectBuilder.append(" ").append("t1.").append("* ");
        }
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * @description: 构建统计字段  <br/>
     * return：返回 " select sum(t1.field1) as agg,avg(t1.field2) as agg..."
     * @param: [statFieldDtos]
     **/
    public StringBuilder generateStatField(List<StatFieldDto> statFieldDtos) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        // Every aggregate is aliased agg, so a SUM over amount yields " select sum(t1.amount)  as
        // agg ". With no stat fields, the select falls back to a plain row count aliased count.
        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                // aggFlag maps the enum to a SQL function name and defaults to count.
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(statType).append("(").append("t1").append(".").append(getFieldText(fieldId, fieldName)).append(") ").append(" as ").append("agg").append(" ,");
            }
            //去掉最后一个逗号
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append("count(1) as count ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * @description: 构建分组字段  <br/>
     * return：返回groupby条件：" group by t1.field1,t1.field2..."
     * @param: [groupFieldDtos]
     **/
    public StringBuilder generateGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        logger.info("DataSourceLog => 开始构建GroupBy字段");
        StringBuilder groupBySb = new StringBuilder();
        groupBySb.append(" group by ");
        // Requires a non-empty list: callers check CollectionUtils.isNotEmpty first, and the
        // trailing-comma deletion below assumes at least one field was appended.
        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {
            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = getFieldText(fieldId, fieldName);
            // Date fields group by the same expression that buildDateGroupBy produces for the
            // select list, e.g. month on created gives to_char (t1.created, 'YYYY-MM'). This keeps
            // the grouped and selected expressions textually identical, as PostgreSQL requires for
            // non-aggregated select columns.
            if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                String dateRange = groupFieldDto.getDateRange();
                String dateGroupField = buildDateGroupBy(groupField, dateRange);
                groupBySb.append(dateGroupField).append(" ").append(" ,");
                continue;
            } else {
                //添加字段
                groupBySb.append("t1").append(".").append(groupField).append(" ").append(" ,");
            }
        }
        //去掉最后一个逗号
        groupBySb.deleteCharAt(groupBySb.length() - 1);
        logger.info("DataSourceLog => groupBy:{}", groupBySb);
        return groupBySb;
    }

    /**
     * @description: 构建GroupStatField  <br/>
     * return：返回 " select t1.field as g_field,sum(t1.field1) as s_sum_field1..."
     * @param: [groupStatFieldDto, groupFields]
     **/
    public StringBuilder generateGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto, List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");

        // Group columns come first, aliased g_<name>. Date fields use the buildDateGroupBy
        // expression so that they match generateGroupBy exactly.
        if (groupFields != null && groupFields.size() != 0) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldText = getFieldText(fieldId, fieldName);
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateGroupBy(fieldText, dateRange);
                    selectBuilder.append(dateGroupField).append(" as ").append("g_").append(getFieldText(fieldId, fieldName)).append(" ").append(", ");
                } else {
                    selectBuilder.append("t1").append(".").append(fieldText).append(" as ").append("g_").append(getFieldText(fieldId, fieldName)).append(" ").append(", ");
                }
            }
        }
        // Aggregate columns are aliased s_<function>_<result name>, where the result name is
        // fieldAlias if set, else fieldName, else fieldId. For example, group gender plus a SUM of
        // amount aliased total gives " select t1.gender as g_gender , sum(t1.amount) as
        // s_sum_total ". The chart generateOrderBy rebuilds these same aliases, so the two methods
        // must stay in step.
        if (groupStatFieldDto != null && groupStatFieldDto.size() != 0) {
            for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldName = fieldDto.getFieldName();
                String fieldId = fieldDto.getFieldId();
                String fieldAlias = fieldDto.getFieldAlias();
                selectBuilder.append(statType).append("(").append("t1").append(".").append(getFieldText(fieldId, fieldName)).append(")").append(" as ").append("s_").append(statType).append("_").append(getResultFieldText(fieldId, fieldName, fieldAlias)).append(" ").append(",");
            }
            //去掉最后一个逗号
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * @description: 构建orderby的字段   return：返回orderby条件：" order by t1.field1 asc,t1.field2 desc..."
     * @param: [orderFieldDtos]
     **/
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFieldDtos) {
        logger.info("DataSourceLog => 开始构建orderBy字段");
        StringBuilder orderbySb = new StringBuilder();

        orderbySb.append(" order by ");
        // Requires a non-empty list, as the caller checks first. For example, fields a ascending
        // and b descending give " order by t1.a asc ,t1.b desc ".
        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            //添加字段
            orderbySb.append("t1").append(".").append(getFieldText(fieldId, fieldName)).append(" ").append(orderFieldDto.getIsAsc() ? "asc" : "desc").append(" ,");
        }
        //去掉最后一个逗号
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }


    /**
     * @description:构建分组统计的 orderby，只取第一个匹配的排序字段
     * return:返回orderby条件 " order by g_field1 asc" 或 " order by s_sum_field2 desc"
     * @param: [orderFields, groupFields, groupStatFields]
     **/
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        // Ordering is emitted only when both group and stat fields exist, since it sorts by their
        // select aliases; otherwise an empty builder is returned and nothing is appended.
        if (!CollectionUtils.isEmpty(groupFields) && !CollectionUtils.isEmpty(groupStatFields)) {
            orderbySb.append(" order by ");
            // Order fields are tried in list order, and the first one that matches wins. A fieldId
            // of count in any case sorts by the count column; next, an exact fieldId match among
            // group fields yields g_<name>, then among stat fields yields s_<function>_<result
            // name>. Every later order field is ignored.
            for (OrderFieldDto orderFieldDto : orderFields) {
                String fieldId = orderFieldDto.getFieldId();
                //排序条件中包含count
                if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                    // The count alias exists in the select only when statGroupCount added it.
                    orderbySb.append("count").append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
                for (GroupFieldsDto groupField : groupFields) {
                    String gFieldId = groupField.getFieldId();
                    //注意：该处是 “equals” ，而不是“equalsIgnoreCase”
                    if (StringUtils.equals(fieldId, gFieldId)) {
                        String gFieldName = groupField.getFieldName();
                        orderbySb.append("g_").append(getFieldText(gFieldId, gFieldName)).append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                        return orderbySb;
                    }
                }
                for (GroupStatFieldDto groupStatField : groupStatFields) {
                    String gsFieldId = groupStatField.getFieldId();
                    //注意：该处是 “equals” ，而不是“equalsIgnoreCase”
                    if (StringUtils.equals(fieldId, gsFieldId)) {
                        String gsFieldName = groupStatField.getFieldName();
                        String gsFieldAlias = groupStatField.getFieldAlias();
                        orderbySb.append("s_").append(aggFlag(groupStatField.getAggregator())).append("_").append(getResultFieldText(gsFieldId, gsFieldName, gsFieldAlias)).append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                        return orderbySb;
                    }
                }
            }
            //没有匹配的排序字段，去掉最后一个空格
            orderbySb.deleteCharAt(orderbySb.length() - 1);
            logger.info("DataSourceLog => orderby条件:{}", orderbySb);
            return orderbySb;
        } else {
            return orderbySb;
        }
    }

    /**
     * @description: 构建时间分组统计  <br/>
     * return：按dateRange格式化后的分组字段
     * @param: [groupField, dateRange]
     **/
    private String buildDateGroupBy(String groupField, String dateRange) {
        String groupFieldStr = "t1." + groupField;
        String dateFormatgroupBy = groupFieldStr;
        // dateRange must be non-null, because switching on a null String throws
        // NullPointerException. An unrecognised value leaves the bare t1 column, so grouping falls
        // back to the raw stored value.
        switch (dateRange) {
            case "day":
                // to_char produces text keys, so day, month and year group all rows of one
                // calendar day, month or year under the same formatted string.
                dateFormatgroupBy = "to_char (" + groupFieldStr + ", 'YYYY-MM-DD')";
                break;
            case "month":
                dateFormatgroupBy = "to_char (" + groupFieldStr + ", 'YYYY-MM')";
                break;
            case "year":
                dateFormatgroupBy = "to_char (" + groupFieldStr + ", 'YYYY')";
                break;
            case "singleSeason":
                dateFormatgroupBy = "FLOOR((to_char(" + groupFieldStr + ", 'MM')+2)/3)";
                break;
            case "singleMonth":
                dateFormatgroupBy = "to_char (" + groupFieldStr + ", 'MM')";
                break;
            // singleWeeks and singleWeek both truncate to the start of the week with date_trunc,
            // which keeps a timestamp rather than text.
            case "singleWeeks":
                dateFormatgroupBy = "date_trunc('WEEK', " + groupFieldStr + ")";
                break;
            case "singleWeek":
                dateFormatgroupBy = "date_trunc('WEEK', " + groupFieldStr + ")";
                break;
            // monthDay and singleDay share the MM-DD form, which merges the same calendar day
            // across different years.
            case "monthDay":
                dateFormatgroupBy = "to_char (" + groupFieldStr + ", 'MM-DD')";
                break;
            case "singleDay":
                dateFormatgroupBy = "to_char (" + groupFieldStr + ", 'MM-DD')";
                break;
            default:
                break;
        }
        return dateFormatgroupBy;
    }

    /**
     * Prefers fieldName and falls back to fieldId, returning what MysqlSqlBuilder.checkIdentifier
     * gives back. Select, group and order columns all take their text from here.
     */
    private String getFieldText(String fieldId, String fieldName) {
        return MysqlSqlBuilder.checkIdentifier(fieldName != null ? fieldName : fieldId);
    }

    /**
     * Result names take fieldAlias first, then fall back to the same choice as getFieldText.
     */
    private String getResultFieldText(String fieldId, String fieldName, String fieldAlias) {
        return fieldAlias != null ? MysqlSqlBuilder.checkIdentifier(fieldAlias) : getFieldText(fieldId, fieldName);
    }

    /**
     * SUM, MIN, AVG and MAX map to their SQL names, and any other constant maps to count. A null
     * aggregator throws NullPointerException from the enum switch.
     */
    public String aggFlag(AggregatorType aggregator) {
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
            default:
                agg = "count";
                break;
        }
        return agg;
    }

    /**
     * @Description: 构建where部分的条件 <br/>
     * return：返回where条件，例如 " where (t1.a = '1' or t1.a = '2') and (t1.b > 10) "
     * @Param: [queryDto]
     * @return: java.lang.StringBuilder
     **/
    public StringBuilder generateWhereSql(QueryDto queryDto) {
        logger.info("DataSourceLog => 开始构建where条件");
        //定义一个StringBuilder对象，用来拼接最终的where构建
        StringBuilder whereSql = new StringBuilder();

        //1拼装一棵树
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        List<QueryConditionDto> conditions = queryDto.getConditions();
        // The tree contributes only when validateConditionTree accepts it and its parsed text is
        // non-empty, and in that case it opens the clause with where.
        if (conditionTrees != null && validateConditionTree(conditionTrees)) {
            StringBuilder treeCondition = parseConditionTree(conditionTrees);
            if (StringUtils.isNotEmpty(treeCondition)) {
                whereSql.append("where ").append(treeCondition);
            }
        }
        //2拼装一列，多组查询条件，先按照id分组然后将相同的or，不同id之间用and
        if (CollectionUtils.isNotEmpty(conditions)) {
            //先判断是否有已经拼接
            if (StringUtils.isEmpty(whereSql.toString())) {
                // The flat list either opens the clause itself or is joined to the tree text with
                // and. With neither source present, an empty builder is returned and callers
                // append nothing.
                whereSql.append("where ");
            } else {
                //已有条件则用and连接
                whereSql.append("and ");
            }
            whereSql.append(parseConditionList(conditions));
        }
        logger.info("DataSourceLog => where条件:{}", whereSql);
        return whereSql;
    }

    // 只检查第一个子节点
    private Boolean validateConditionTree(ConditionTreeDto conditionTree) {
        Boolean isParent = conditionTree.getIsParent();
        // A null isParent rejects the node, a leaf passes only with a non-empty conditionId, and a
        // parent without children fails.
        if (isParent == null) {
            return false;
        }
        if (!isParent) {
            String conditionId = conditionTree.getConditionId();
            if (StringUtils.isNotEmpty(conditionId)) {
                return true;
            }
        } else {
            List<ConditionTreeDto> childList = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childList)) {
                for (ConditionTreeDto childDto : childList) {
                    return validateConditionTree(childDto);
                }
            }
        }
        return false;
    }


    private StringBuilder parseConditionTree(ConditionTreeDto conditionTree) {
        StringBuilder whereSql = new StringBuilder();
        // getIsParent is unboxed here, so every node reached, including children that were never
        // validated, must have it set.
        if (conditionTree.getIsParent()) {
            //父节点
            //1多节点直接合并
            String relationship = conditionTree.getRelationship();
            // A relationship of "1" joins children with and; any other value, including null,
            // joins them with or.
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childNodes)) {
                // A parent with more than one child is wrapped in parentheses, and the operator is
                // written before child i+1 only if that child validates. For example, two leaf
                // children A and B under relationship 1 give (A and B), while a single child is
                // emitted bare.
                for (int i = 0; i < childNodes.size(); i++) {
                    ConditionTreeDto childNode = childNodes.get(i);
                    StringBuilder partSql = parseConditionTree(childNode);
                    if (i == 0 && childNodes.size() > 1) {
                        whereSql.append("(").append(partSql);
                    } else {
                        whereSql.append(partSql);
                    }
                    if (i != childNodes.size() - 1 && validateConditionTree(childNodes.get(i + 1))) {
                        whereSql.append(" ").append(opt).append(" ");
                    }
                    if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                        whereSql.append(")");
                    }
                }
            }
        } else {
            //子节点
            String fieldName = conditionTree.getFieldName() == null ? conditionTree.getConditionId() : conditionTree.getFieldName();
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            // For Date leaves outside a range comparison, the ~ and * range markers are stripped
            // so that a single date value remains. Range values keep them for buildRangeCondition.
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(conditionTree.getCompareType(), "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String compareType = conditionTree.getCompareType();
            String fieldValue = conditionTree.getFieldValue();
            // A leaf with fieldValue set and no conditionValue goes to switchField, which formats
            // the value into the template without adding quotes. Otherwise switchCondition handles
            // typing and quoting.
            if (StringUtils.isNotEmpty(fieldValue) && StringUtils.isEmpty(conditionValue)) {
                whereSql.append(switchField(fieldName, compareType, fieldValue));
            } else {
                whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
            }
        }
        return whereSql;
    }

    private StringBuilder parseConditionList(List<QueryConditionDto> conditions) {
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            //如果id为null，创建并重新赋值
            for (QueryConditionDto condition : conditions) {
                // Each condition without a groupId receives a fresh generated id, so it forms a
                // group of its own that is and-ed with the rest. The id is written back into the
                // caller's DTOs.
                if (condition.getGroupId() == null) {
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            //如果分组ID不同，之间用and拼接
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream().collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            //map的大小
            Integer count = groupBy.size();
            // current counts the separators written, so and follows every group except the last.
            // Groups follow the map's iteration order, which groupingBy does not tie to input
            // order, while conditions inside one group keep their input order.
            Integer current = 0;

            // For example, conditions x and y in group g1 plus z in group g2 give (x or y) and
            // (z), with the two groups in whichever order the map iterates them.
            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                //每个分组用括号包起来
                whereSql.append("(");
                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    String fieldName = condition.getFieldName() == null ? condition.getConditionId() : condition.getFieldName();
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                        conditionValue = StringUtils.replace(conditionValue, "~", "");
                        conditionValue = StringUtils.replace(conditionValue, "*", "");
                    }
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));

                    //如果有多项，中间用or拼接
                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                //判断是否需要添加and
                if (current < count - 1) {
                    whereSql.append(" and ");
                    current++;
                }
            }
        }
        return whereSql;

    }





    /**
     * @description: 仪表板用的接口
     * @param: [conditionId, compareType, conditionValue]
     **/
    public static StringBuilder switchField(String conditionId, String compareType, String conditionValue) {
        StringBuilder wheresql = new StringBuilder();
        try {
            //不进行字段校验的地方
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            // 转码
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
            // The value goes into the template after ecodeForSql, with no quotes beyond those in
            // the like templates. Any exception here, including String.format failing because
            // compareType has no template, is logged and null is returned.
            String conditionModel = CONDITIONTYPE_MAP.get(compareType);
            wheresql.append("(").append(conditionId).append(String.format(conditionModel, conditionValue)).append(")");
            return wheresql;
        } catch (Exception e) {
            logger.error("DataSourceError => " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * @Description: <br/>
     * return：将不同的condition类型及不同的compareType类型对比转换成对应的sql
     * @Param: [conditionId, compareType, conditionValue, conditionType]
     * @return: java.lang.StringBuilder
     **/
    public static StringBuilder switchCondition(String conditionId, String compareType, String conditionValue, String conditionType) {
        StringBuilder wheresql = new StringBuilder();
        // The template is fetched before any branch. Ranges build their own text, the null checks
        // may swap in the ForString template, and the remaining branches fill this template with
        // the prepared value at the end.
        String conditionModel = CONDITIONTYPE_MAP.get(compareType);
        try {
            //不进行字段校验的地方
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            // 转码
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
        } catch (Exception e) {
            logger.error("DataSourceError => " + e.getMessage(), e);
            // A rejected identifier or a failed encoding yields null instead of a predicate.
            return null;
        }
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        if ("range".equalsIgnoreCase(compareType)) {
            // Ranges are delegated whole to buildRangeCondition, using the already encoded value.
            return buildRangeCondition(conditionId, conditionValue, conditionType);
        } else if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {

            // For string columns the ForString templates also treat the empty string as null, e.g.
            // isNull on name gives (name is null or name = '') .
            if (StringUtils.equalsIgnoreCase("string", conditionType)) {
                conditionModel = CONDITIONTYPE_MAP.get(compareType + "ForString");
            }
            wheresql.append(String.format(conditionModel, conditionId,conditionId));
            return wheresql;
        } else {
            if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
                // checkNeedIgnoreCase decides whether the comparison is case-insensitive, done by
                // upper-casing both sides. The wildcards are added afterwards, e.g. ab under like
                // becomes %ab%, or %AB% when case is ignored.
                if (checkNeedIgnoreCase(conditionId, conditionType)) {
                    conditionId = "UPPER(" + conditionId + ")";
                    conditionValue = conditionValue.toUpperCase();
                }
                conditionValue = "%" + conditionValue + "%";
            } else if ("startWith".equalsIgnoreCase(compareType)) {
                if (checkNeedIgnoreCase(conditionId, conditionType)) {
                    conditionId = "UPPER(" + conditionId + ")";
                    conditionValue = conditionValue.toUpperCase();
                }
                // startWith anchors the value at the start with a trailing %, and endWith anchors
                // it at the end with a leading %.
                conditionValue = conditionValue + "%";
            } else if ("endWith".equalsIgnoreCase(compareType)) {
                if (checkNeedIgnoreCase(conditionId, conditionType)) {
                    conditionId = "UPPER(" + conditionId + ")";
                    conditionValue = conditionValue.toUpperCase();
                }
                conditionValue = "%" + conditionValue;
            } else {
                String[] ins;
                if ("in".equalsIgnoreCase(compareType)) {
                    //数字类型不增加引号
                    if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                        // In non-numeric in lists, each comma-separated item is quoted, e.g. a,b
                        // becomes 'a','b'. Items are not trimmed, so a space after a comma stays
                        // inside the quotes.
                        ins = conditionValue.split(",");
                        StringBuilder inBuilder = new StringBuilder();
                        for (String in : ins) {
                            inBuilder.append("'").append(in).append("'").append(",");
                        }
                        inBuilder.deleteCharAt(inBuilder.length() - 1);
                        conditionValue = inBuilder.toString();
                    } else {
                        // In numeric in lists, each item is validated and trimmed through
                        // numericValue, e.g. "1, 2" becomes 1,2. A non-numeric item throws
                        // NumberFormatException out of this method.
                        ins = conditionValue.split(",");
                        StringBuilder inBuilder = new StringBuilder();
                        for (String in : ins) {
                            inBuilder.append(numericValue(in)).append(",");
                        }
                        inBuilder.deleteCharAt(inBuilder.length() - 1);
                        conditionValue = inBuilder.toString();
                    }
                } else if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    //1小于：日期精确到年-月-日时，补全时间后再比较
                    if(conditionValue.length()==10){
                        conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                        wheresql.append(conditionId).append(" < ").append("'"+conditionValue+"'");
                    }else{
                        wheresql.append(conditionId).append(" < ").append("'"+conditionValue+"'");
                    }
                    return wheresql;
                } else if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    //2小于等于：日期精确到年-月-日时，补全时间后再比较
                    if(conditionValue.length()==10){//日期类型精确到:年-月-日，需要添加时间
                        // In this branch and in gt, a ten-character value goes through
                        // getDateRangeBefore instead.
                        conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                        wheresql.append(conditionId).append(" <= ").append("'").append(conditionValue).append("'");
                    }else{
                        wheresql.append(conditionId).append(" <= ").append("'").append(conditionValue).append("'");
                    }
                    return wheresql;
                }
                else if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    //3大于：日期精确到年-月-日时，补全时间后再比较
                    if(conditionValue.length()==10){//日期类型精确到:年-月-日，需要添加时间
                        conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                        wheresql.append(conditionId).append(" > ").append("'").append(conditionValue).append("'");
                    }else{
                        wheresql.append(conditionId).append(" > ").append("'").append(conditionValue).append("'");
                    }
                    return wheresql;
                }
                else if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    //4大于等于：日期精确到年-月-日时，补全时间后再比较
                    if(conditionValue.length()==10){//日期类型精确到:年-月-日，需要添加时间
                        conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                        wheresql.append(conditionId).append(" >= ").append("'").append(conditionValue).append("'");
                    }else{
                        wheresql.append(conditionId).append(" >= ").append("'").append(conditionValue).append("'");
                    }
                    return wheresql;
                } else if ("eq".equalsIgnoreCase(compareType) || "neq".equalsIgnoreCase(compareType)) {
                    // Among the plain comparisons, only eq and neq apply case-insensitive
                    // matching. Number values are checked by numericValue and left unquoted, and
                    // all other values are single-quoted.
                    if (checkNeedIgnoreCase(conditionId, conditionType)) {
                        conditionId = "UPPER(" + conditionId + ")";
                        conditionValue = conditionValue.toUpperCase();
                    }
                    if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                        conditionValue = "'" + conditionValue + "'";
                    } else {
                        conditionValue = numericValue(conditionValue);
                    }
                } else {
                    // Handles gt, lt and their or-equal forms on non-date types. Text is quoted
                    // and numbers are validated and left unquoted, e.g. gt with 10 on a Number
                    // field fills the template as " > 10 ".
                    if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                        conditionValue = "'" + conditionValue + "'";
                    } else {
                        conditionValue = numericValue(conditionValue);
                    }

                }
            }
            // Every branch that did not return earlier ends here and fills the template's single
            // slot. For example, column name with eq and value bob gives "name = 'bob' " when no
            // case folding applies.
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
            return wheresql;
        }
    }

    private static StringBuilder buildRangeCondition(String conditionId, String conditionValue, String conditionType) {
        StringBuilder wheresql = new StringBuilder();
        // An empty value yields the always-true 1 = 1, so any surrounding and/or text stays well
        // formed.
        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }
        // A trailing comma marks a lower bound only, e.g. "1," reads as "1~*"
        if (conditionValue.endsWith(",")) {
            conditionValue = conditionValue.substring(0, conditionValue.length() - 1) + "~*";
        }
        // Values take the form low~high, with * marking an open end. On a Number field, 5~10 gives
        // (col >= 5 and col <= 10), *~10 gives (col <= 10), and 1, is rewritten to 1~* and gives
        // (col >= 1). A value with no ~ leaves no split[1] and throws
        // ArrayIndexOutOfBoundsException.
        String[] split = conditionValue.split("~");
        wheresql.append("(");

        boolean left = StringUtils.equals(split[0], "*");
        boolean right = StringUtils.equals(split[1], "*");
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        // Date lower bounds go through getDateRangeAfter and upper bounds through
        // getDateRangeBefore. Text bounds are quoted, and numeric bounds are validated and left
        // unquoted.
        if (!left) {
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = numericValue(split[0]);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeLeft = "'" + dateRangeTransformer.getDateRangeAfter(split[0]) + "'";
            } else {
                rangeLeft = "'" + split[0] + "'";
            }
            wheresql.append(conditionId).append(" >= ").append(rangeLeft);
        }
        // and is written only when both ends are bounded.
        if (!left && !right) {
            wheresql.append(" and ");
        }
        if (!right) {
            String rangeRight;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeRight = numericValue(split[1]);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeRight = "'" + dateRangeTransformer.getDateRangeBefore(split[1]) + "'";
            } else {
                rangeRight = "'" + split[1] + "'";
            }
            wheresql.append(conditionId).append(" <= ").append(rangeRight);
        }
        wheresql.append(")");
        return wheresql;
    }

    private static String numericValue(String value) {
        String trimmed = StringUtils.trim(value);
        // The BigDecimal is built only so that non-numeric text is rejected with
        // NumberFormatException, and the trimmed original string is returned, e.g. " 12.5 " gives
        // 12.5. A null value makes trim return null, and the constructor then throws
        // NullPointerException.
        new BigDecimal(trimmed);
        return trimmed;
    }
}

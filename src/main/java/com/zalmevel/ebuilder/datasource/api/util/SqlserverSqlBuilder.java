/*
 * Builds SQL Server query text from a QueryDto and returns it in a map, with the data query under
 * "sql" and a matching row-count query under "count". One entry point reads from a table named by
 * the DTO's table id. The other wraps a configured data-set SQL as the derived table t1 and looks
 * up real column names through a field list. Each entry point joins select, from, where, group by
 * and order by fragments in that fixed order, and most fragments come back from helper methods as
 * StringBuilders. Where clauses combine a nested and/or condition tree with a flat condition list
 * that is grouped by group id. Each leaf condition is turned into SQL by switchCondition,
 * switchDataSetCondition or switchField, using the format templates in CONDITIONTYPE_MAP.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.csp.sentinel.util.StringUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * A Spring-managed bean with no instance fields. Its only shared state is the static template map,
 * which the static block fills once and every other method only reads.
 */
@Component
public class SqlserverSqlBuilder {
    private static final Logger logger = LoggerFactory.getLogger(SqlserverSqlBuilder.class);

    /**
     * Maps a compare type to a String.format template. Templates with one %s are appended right
     * after the column name and receive the value. The null-check templates take the column
     * itself, and the "range" entry holds four placeholders. The like-style templates already
     * supply the surrounding single quotes, so callers add only the % wildcards.
     */
    private static Map<String, String> CONDITIONTYPE_MAP;

    static {
        // Runs once when the class is loaded, before any builder method can read the map.
        CONDITIONTYPE_MAP = new HashMap<>();
        CONDITIONTYPE_MAP.put("gtAndEq", " >= %s ");
        CONDITIONTYPE_MAP.put("ltAndEq", " <= %s ");
        CONDITIONTYPE_MAP.put("eq", " = %s ");
        CONDITIONTYPE_MAP.put("neq", " != %s ");
        CONDITIONTYPE_MAP.put("gt", " > %s ");
        CONDITIONTYPE_MAP.put("lt", " < %s ");
        // The value is placed inside quotes by the template, so the like branch of switchCondition
        // passes "%v%" unquoted, giving " like '%v%' ".
        CONDITIONTYPE_MAP.put("like", " like '%s' ");
        CONDITIONTYPE_MAP.put("notLike", " not like '%s' ");
        // The value goes into the parentheses as given, so callers pre-quote non-numeric items,
        // for example "'a','b'" becomes " in ('a','b') ".
        CONDITIONTYPE_MAP.put("in", " in (%s) ");
        // startWith and endWith share the plain like template; switchCondition adds the % to only
        // one side of the value.
        CONDITIONTYPE_MAP.put("startWith", " like '%s' ");
        CONDITIONTYPE_MAP.put("endWith", " like '%s'");
        // switchCondition and switchDataSetCondition both send "range" to buildRangeCondition
        // before this entry would be formatted.
        CONDITIONTYPE_MAP.put("range", " %s >= %s and %s <= %s ");
        CONDITIONTYPE_MAP.put("isNotNull", "%s is not null  ");
        CONDITIONTYPE_MAP.put("isNull", " %s is null   ");
        // The ForString variants are chosen for string-typed null checks and use the column twice,
        // so an empty string counts the same as null. For example, isNullForString on name gives
        // "(name is null or name = '') ".
        CONDITIONTYPE_MAP.put("isNotNullForString", " %s is not null and %s != '' ");
        CONDITIONTYPE_MAP.put("isNullForString", "(%s is null or %s = '') ");
    }

    /**
     * 拼接实体数据请求sql
     * 第一种是表单建模数据源(表名不会变化)
     * 第二种是外部数据库(表名会变化,即和mysql表名执行单引号，字段无单引号)
     *
     * @param queryDto
     */
    public Map<String, String> generateSqlByExternalSqlServerData(QueryDto queryDto, String queryType) {
        // Assembles the data and count SQL for a table whose name is the DTO's table id, aliased
        // t1. The five builders start empty and are replaced by helper results, so any clause that
        // does not apply contributes nothing to the final string.
        StringBuilder selectBuilder = new StringBuilder();
        StringBuilder fromBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        StringBuilder groupFieldBuilder = new StringBuilder();
        StringBuilder orderBuilder = new StringBuilder();

        List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
        List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        boolean statGroupCount = queryDto.isStatGroupCount();
        // For list data the first non-empty source wins: query fields, then stat fields, then
        // group fields together with group-stat fields, then group fields alone, then group-stat
        // fields alone, and finally t1.* when nothing is configured.
        if (StringUtils.equals(queryType, "getListData")) {
            if (CollectionUtils.isNotEmpty(queryFieldList)) {
                selectBuilder = generateQueryField(queryFieldList);
            } else if (CollectionUtils.isNotEmpty(statFieldDtoList)) {
                selectBuilder = generateStatField(statFieldDtoList);
            } else if (CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields)) {
                selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
            } else if (CollectionUtils.isNotEmpty(groupFields)) {
                selectBuilder = generateGroupFields(groupFields);
            } else if (CollectionUtils.isNotEmpty(groupStatFields)) {
                // Reaching this branch means groupFields is null or empty, so
                // generateGroupStatFields emits only the aggregate columns.
                selectBuilder = generateGroupStatFields(groupStatFields, groupFields);
                //获取字段不指定,默认返回所有
            } else {
                selectBuilder.append("select t1.* ");
            }

        } else if (StringUtils.equals(queryType, "getStatData")) {
            // Stat data ignores query and group fields. With no stat fields, generateStatField
            // falls back to "count(1) as count".
            selectBuilder = generateStatField(statFieldDtoList);
        } else if (StringUtils.equals(queryType, "getChartData")) {
            // Chart data always uses the group-plus-aggregate select. Its g_ and s_ aliases are
            // what the three-argument generateOrderBy refers to. Any other queryType leaves
            // selectBuilder empty.
            selectBuilder = generateGroupStatFields(groupStatFields, groupFields);
        }
        //是否需要统计分组内数据数量
        if (statGroupCount) {
            // Adds a row count per group under the alias count. The chart order by can sort on it
            // when an order field has the id "count".
            selectBuilder.append(", count(1) as count ");
        }

        //表id, 外部数据库为表名,建模表单为表id即可
        MysqlSqlBuilder.checkIdentifier(String.valueOf(queryDto.getTableId()));
        fromBuilder.append("from").append(" ").append(queryDto.getTableId()).append(" t1").append(" ");
        //拼接where条件
        whereBuilder = generateWhereSql(queryDto);
        //查询数据获取分组
        if (CollectionUtils.isNotEmpty(groupFields)) {
            // Group by repeats the select's date expressions through the same buildDateGroupBy
            // call, so the grouped expressions and the selected expressions are the same text.
            groupFieldBuilder = generateGroupBy(groupFields);
            if (CollectionUtils.isNotEmpty(orderFields)) {
                // Order columns are added to the group by. SQL Server only allows ORDER BY on
                // grouped queries to use columns that are grouped or aggregated, and the list
                // order by sorts on raw t1 columns.
                groupFieldBuilder = generateGroupFieldsByorderFeileds(orderFields, groupFieldBuilder);
            }
        }

        // List data sorts on t1 columns, while chart data sorts on the select aliases. Stat data
        // gets no order by at all.
        if (CollectionUtils.isNotEmpty(orderFields)) {
            if (StringUtils.equals(queryType, "getListData")) {
                orderBuilder = generateOrderBy(orderFields);
            }
            if (StringUtils.equals(queryType, "getChartData")) {
                orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
            }
        }
        //最终sql
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectBuilder).append(fromBuilder);
        // Paging keeps rows whose id is in the next TOP pageSize ids, after skipping the first
        // (pageNo-1)*pageSize ids. For example, pageNo 3 with pageSize 20 skips the top 40 ids and
        // takes the top 20 of the rest; pageNo 1 produces "select top 0", which skips nothing.
        // This form needs an id column on the table. A pageSize of 0 turns paging off.
        if (queryDto.getPageSize() != 0 && StringUtil.isEmpty(whereBuilder.toString())){
            sqlBuilder.append(" where ").append(" id").append(" ").append("in ").append("(").append("select top ").append(queryDto.getPageSize()).append(" id from ").append(queryDto.getTableId()).append(" " + whereBuilder).append(" where id not in (select top " + (queryDto.getPageNo() - 1) * queryDto.getPageSize() + " id from " + queryDto.getTableId() + ")").append(")");
        }

        // With a where clause, the filter is applied both to the skipped-id subquery and to the
        // page subquery. substring(5) drops the leading "where" keyword so the conditions can
        // follow " and ". Because the plain where is not appended in this branch, the outer query
        // filters only through the id subquery.
        if (queryDto.getPageSize() != 0 && StringUtil.isNotEmpty(whereBuilder.toString())){
            sqlBuilder.append(" where ").append(" id").append(" ").append("in ").append("(").append("select top ").append(queryDto.getPageSize()).append(" id from ").append(queryDto.getTableId()).append(" ").append(" where id not in (select top " + (queryDto.getPageNo() - 1) * queryDto.getPageSize() + " id from " + queryDto.getTableId() + " " + whereBuilder + ")").append(" and ").append(whereBuilder.substring(5)).append(" )");
        }else {
            // Reached when paging is off, or when the where clause is empty. In the second case it
            // appends nothing, because the empty-where paging branch above has already run.
            sqlBuilder.append(whereBuilder);
        }
        sqlBuilder.append(groupFieldBuilder).append(orderBuilder);
        Map<String, String> sqlMap = new HashMap<>();
        //查询数据sql
        sqlMap.put("sql", sqlBuilder.toString());
        StringBuilder countBuilder = new StringBuilder();
        // The count query reuses the same where and group by but has no paging and no order by.
        // With grouping it returns one count row per group, not a single total.
        countBuilder.append("select count(1) count ").append("from").append(" ").append(queryDto.getTableId()).append(" t1").append(" ").append(whereBuilder).append(groupFieldBuilder);
        //列表/堆叠表数据返回识别数据总条数sql
        sqlMap.put("count", countBuilder.toString());
        return sqlMap;
    }

    /**
     * Extends an existing group by list with each order column. The leading comma joins onto the
     * list and the final trailing comma is removed. For example, " group by t1.a  " with order
     * field b becomes " group by t1.a  ,t1.b".
     */
    private StringBuilder generateGroupFieldsByorderFeileds(List<OrderFieldDto> orderFields, StringBuilder groupBuilder) {
        groupBuilder.append(",");
        for (OrderFieldDto orderField : orderFields) {
            groupBuilder.append("t1").append(".").append(MysqlSqlBuilder.checkIdentifier(orderField.getFieldId())).append(",");
        }
        groupBuilder.deleteCharAt(groupBuilder.length() - 1);
        return groupBuilder;
    }

    /**
     * Builds select items for group columns only. Date columns are wrapped by buildDateGroupBy,
     * and other columns are used as t1.<col>. Each item is aliased by its fieldAlias when that is
     * non-empty, otherwise by g_ plus the column name. Every item ends with ", " and the last
     * separator is left in place, which lets generateGroupAndGroupStatFields append the aggregate
     * items directly after it.
     */
    private StringBuilder generateGroupFields(List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建SqlServer select中的分组条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (groupFields != null && groupFields.size() != 0) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldAlias = MysqlSqlBuilder.checkIdentifier(fieldDto.getFieldAlias());
                String fieldText = getFieldText(fieldId, fieldName);
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateGroupBy(fieldText,dateRange);
                    selectBuilder.append(dateGroupField).append(" as ");
                    if(StringUtils.isNotEmpty(fieldAlias)){
                        selectBuilder.append(fieldAlias);
                    } else{
                        selectBuilder.append("g_").append(getFieldText(fieldId,fieldName));
                    }
                    selectBuilder.append(" ").append(", ");
                } else {
                    selectBuilder.append("t1").append(".").append(fieldText).append(" as ");
                    if(StringUtils.isNotEmpty(fieldAlias)){
                        selectBuilder.append(fieldAlias);
                    } else{
                        selectBuilder.append("g_").append(getFieldText(fieldId,fieldName));
                    }
                    selectBuilder.append(" ").append(", ");
                }
            }
        }
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 合并分组字段与分组统计字段的select
     *
     * @param groupStatFields 统计字段
     * @param groupFields     分组字段
     */
    private StringBuilder generateGroupAndGroupStatFields(List<GroupStatFieldDto> groupStatFields, List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建SqlServer select条件");
        StringBuilder groupFieldsSelect = generateGroupFields(groupFields);
        StringBuilder groupStateFieldsSelect = generateGroupStatFields(groupStatFields, groupFields);
        String replaceFirst = "";
        if (StringUtils.isNotEmpty(groupFieldsSelect) && StringUtils.isNotEmpty(groupStateFieldsSelect)) {
            // 去掉第二段的select关键字后拼接到第一段
            replaceFirst = groupStateFieldsSelect.toString().replaceFirst("select", " ");
        }
        groupFieldsSelect.append(replaceFirst);
        logger.info("DataSourceLog => GroupStatField:{}", groupFieldsSelect);
        return groupFieldsSelect;
    }

    /**
     * 拼接实体数据请求sql
     * 第一种是表单建模数据源(表名不会变化)
     * 第二种是外部数据库(表名会变化,即和mysql表名执行单引号，字段无单引号)
     *
     * @param queryDto
     * @param dataSetSql 本身配置
     */
    public Map<String, String> generateSqlByExternalDataSetSqlServerData(QueryDto queryDto, String queryType, String dataSetSql, List<Map<String, Object>> fieldList) {
        // The data-set counterpart of generateSqlByExternalSqlServerData. The select comes
        // straight from queryType with no fallbacks, conditions are resolved against fieldList,
        // and no paging is applied. Group by is not extended with order columns, and the count
        // query also carries the order by fragment.
        StringBuilder selectBuilder = new StringBuilder();
        StringBuilder fromBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        StringBuilder groupFieldBuilder = new StringBuilder();
        StringBuilder orderBuilder = new StringBuilder();
        List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
        List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        boolean statGroupCount = queryDto.isStatGroupCount();
        if (StringUtils.equals(queryType, "getListData")) {
            selectBuilder = generateQueryField(queryFieldList);
        } else if (StringUtils.equals(queryType, "getStatData")) {
            selectBuilder = generateStatField(statFieldDtoList);
        } else if (StringUtils.equals(queryType, "getChartData")) {
            selectBuilder = generateGroupStatFields(groupStatFields, groupFields);
        }
        //是否需要统计分组内数据数量
        if (statGroupCount) {
            selectBuilder.append(", count(1) as count ");
        }

        //数据集sql作为子查询
        fromBuilder.append("from").append(" ").append("(").append(dataSetSql).append(")").append(" t1").append(" ");

        //拼接where条件
        whereBuilder = generateDataSetWhereSql(queryDto, fieldList);
        //查询数据获取分组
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
        //最终sql
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectBuilder).append(fromBuilder);
        sqlBuilder.append(whereBuilder);
        sqlBuilder.append(groupFieldBuilder).append(orderBuilder);
        Map<String, String> sqlMap = new HashMap<>();
        //查询数据sql
        sqlMap.put("sql", sqlBuilder.toString());
        StringBuilder countBuilder = new StringBuilder();
        // Counts over the same derived table, filter and grouping as the data query.
        countBuilder.append("select count(1) count ").append("from").append(" ").append("(").append(dataSetSql).append(")").append(" t1").append(" ").append(whereBuilder).append(groupFieldBuilder).append(orderBuilder);
        //列表/堆叠表数据返回识别数据总条数sql
        sqlMap.put("count", countBuilder.toString());
        return sqlMap;
    }


    /**
     * select [queryField1,queryField2...]
     * 无分组状态
     */
    public StringBuilder generateQueryField(List<QueryFieldDto> list) {
        // Emits " t1.<col> ," for each field and then removes the last comma. For example, fields
        // a and b give " select  t1.a , t1.b ". An empty or null list selects t1.*.
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (CollectionUtils.isNotEmpty(list)) {
            for (QueryFieldDto fieldDto : list) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(" ").append("t1.").append(getFieldText(fieldId, fieldName)).append(" ").append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append(" ").append("t1.* ");
        }
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * select [agg(field1),agg(field2)...]
     * 两种情况
     * 1.有分组状态下，统计分组中的每个子分组
     * 2.无分组状态下，统计所有数据
     */
    public StringBuilder generateStatField(List<StatFieldDto> statFieldDtos) {
        // Wraps each field in its aggregate function and aliases every item as agg. For example,
        // SUM on price gives "sum(t1.price)  as agg ". The final comma is trimmed. With no stat
        // fields it returns a single "count(1) as count".
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");

        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(statType).append("(").append("t1").append(".").append(getFieldText(fieldId, fieldName)).append(") ").append(" as ").append("agg").append(" ,");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append("count(1) as count ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 拼接分组字段(维度字段)
     * 数据分组和时间分组
     *
     * @param groupFieldDtos
     */
    public StringBuilder generateGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        // Callers only invoke this with a non-empty list, because the final deleteCharAt assumes
        // at least one " ," separator was appended. Date fields go through buildDateGroupBy so
        // each group key matches the expression produced for the select.
        logger.info("DataSourceLog => 开始构建GroupBy字段");

        StringBuilder groupBySb = new StringBuilder();
        groupBySb.append(" group by ");
        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {
            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = getFieldText(fieldId, fieldName);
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
     * select group1,group2, agg(field1),agg(field2)...
     * 无分组状态统计全部数据 [agg(field1),agg(field2)...]
     * 有分组状态下：统计分组字段，[agg(field1)...] [group1,group2]
     *
     * @param groupStatFieldDto 统计字段
     * @param groupFields       分组字段
     */
    public StringBuilder generateGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto, List<GroupFieldsDto> groupFields) {
        // Group columns come first as <expr> as g_<col>, followed by the aggregates as
        // <agg>(t1.<col>) as s_<agg>_<alias or col>. For example, group dept with SUM amount
        // aliased total gives " select t1.dept as g_dept , sum(t1.amount) as s_sum_total ". Only
        // the last aggregate's comma is trimmed, so with no aggregates the group items keep their
        // trailing ", ".
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (groupFields != null && groupFields.size() != 0) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldText = getFieldText(fieldId, fieldName);
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateGroupBy(fieldText,dateRange);
                    selectBuilder.append(dateGroupField).append(" as ").append("g_").append(getFieldText(fieldId,fieldName)).append(" ").append(", ");
                } else{
                    selectBuilder.append("t1").append(".").append(fieldText).append(" as ").append("g_").append(getFieldText(fieldId,fieldName)).append(" ").append(", ");
                }
            }
        }

        if (groupStatFieldDto != null && groupStatFieldDto.size() != 0) {
            for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldName = fieldDto.getFieldName();
                String fieldId = fieldDto.getFieldId();
                String fieldAlias = fieldDto.getFieldAlias();
                // Multiplying by 1.0 makes SQL Server average in decimal, because AVG over
                // integers returns an integer, and CONVERT to DECIMAL(20,2) keeps two decimal
                // places. For example, values 1 and 2 average to 1.50 instead of 1.
                if ("avg".equalsIgnoreCase(statType)){
                    // 乘以1.0按小数求平均值，结果保留两位小数
                    selectBuilder.append("CONVERT(DECIMAL(20,2),").append(statType).append("(").append("t1").append(".")
                            .append(getFieldText(fieldId, fieldName)).append("*1.0 ").
                            append(")").append(")").append(" as ").append("s_").append(statType).append("_").
                            append(getResultFieldText(fieldId,fieldName,fieldAlias)).append(" ").append(",");
                }else {
                    selectBuilder.append(statType).append("(").append("t1").append(".").append(getFieldText(fieldId, fieldName)).append(")").
                            append(" as ").append("s_").append(statType).append("_").append(getResultFieldText(fieldId,fieldName,fieldAlias)).append(" ").append(",");
                }

            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }

        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 拼接排序字段
     *
     * @param orderFieldDtos
     */
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFieldDtos) {
        // Emits "t1.<col> asc ," or "t1.<col> desc ," for each field, then removes the final
        // comma. Callers pass only a non-empty list.
        logger.info("DataSourceLog => 开始构建orderBy字段");

        StringBuilder orderbySb = new StringBuilder();
        orderbySb.append(" order by ");

        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            orderbySb.append("t1").append(".")
                    .append(getFieldText(fieldId, fieldName)).append(" ")
                    .append(orderFieldDto.getIsAsc() ? "asc" : "desc").append(" ,");
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * 报表使用
     * @param orderFields
     * @param groupFields
     * @param groupStatFields
     * @return
     */
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        // Sort for chart queries, which orders by select aliases rather than table columns. It is
        // empty unless both group fields and group-stat fields exist. At most one sort key is
        // produced: the first order field that matches "count", a group field id or a group-stat
        // field id ends the method.
        logger.info("DataSourceLog => 开始构建orderBy");

        StringBuilder orderbySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        orderbySb.append(" order by ");
        for (OrderFieldDto orderFieldDto : orderFields) {

            String fieldId = orderFieldDto.getFieldId();
            // Matches the count alias added when statGroupCount is set.
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderbySb.append("count").append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                return orderbySb;
            }
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    // Rebuilds the g_ alias exactly as generateGroupStatFields names group
                    // columns.
                    orderbySb.append("g_").append(getFieldText(gFieldId, gFieldName)).append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
            }

            for (GroupStatFieldDto groupStatField : groupStatFields) {
                String gsFieldId = groupStatField.getFieldId();
                if (StringUtils.equals(fieldId, gsFieldId)) {
                    String gsFieldName = groupStatField.getFieldName();
                    String gsFieldAlias = groupStatField.getFieldAlias();
                    // Rebuilds the s_<agg>_<alias or col> alias using the same aggFlag and
                    // getResultFieldText calls as the select, so the sort key matches the output
                    // column name.
                    orderbySb.append("s_").append(aggFlag(groupStatField.getAggregator())).append("_").append(getResultFieldText(gsFieldId,gsFieldName,gsFieldAlias)).append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
            }
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * 日期字段分组(数据维度)
     * day:日期  month:日期 year:日期
     * singleSeason:季度 singleMonth:月份 singleWeeks:第几周 singleWeek:周几
     *
     */
    private String buildDateGroupBy(String groupField, String dateRange) {
        //原本分组字段
        String groupFieldStr = "t1." + groupField;
        // An unrecognised dateRange leaves the plain t1 column as the group key. Style 120 renders
        // as yyyy-mm-dd hh:mi:ss, so varchar(10), varchar(7) and varchar(4) keep the day, month
        // and year prefixes. Style 110 renders as mm-dd-yyyy, so varchar(5) keeps mm-dd for both
        // monthDay and singleDay. The datepart week and weekday values depend on the server's
        // DATEFIRST setting.
        String dateFormatgroupBy = groupFieldStr;
        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "CONVERT(varchar(10), " + groupFieldStr + ", 120)";
                break;
            case "month":
                dateFormatgroupBy = "CONVERT(varchar(7), " + groupFieldStr + ", 120)";
                break;
            case "year":
                dateFormatgroupBy = "CONVERT(varchar(4), " + groupFieldStr + ", 120)";
                break;
            case "singleSeason":
                dateFormatgroupBy = "datepart(quarter," + groupFieldStr + ")";
                break;
            case "singleMonth":
                dateFormatgroupBy = "datepart(month," + groupFieldStr + ")";
                break;
            case "singleWeeks":
                dateFormatgroupBy = "datepart(week," + groupFieldStr + ")";
                break;
            case "singleWeek":
                dateFormatgroupBy = "datepart(weekday," + groupFieldStr + ")";
                break;
            case "monthDay":
                dateFormatgroupBy = "CONVERT(varchar(5), " + groupFieldStr + ", 110)";
                break;
            case "singleDay":
                dateFormatgroupBy = "CONVERT(varchar(5), " + groupFieldStr + ", 110)";
                break;
        }
        return dateFormatgroupBy;
    }

    /**
     * 获取真实字段名
     *
     * @param fieldId
     * @param fieldName
     * @return
     */
    private String getFieldText(String fieldId, String fieldName) {
        // Prefers fieldName and falls back to fieldId. The result is passed through
        // checkIdentifier and is then used without quotes as a column name everywhere in this
        // class.
        return MysqlSqlBuilder.checkIdentifier(fieldName != null ? fieldName : fieldId);
    }
    /**获取真实返回的字段名
     * @param fieldId
     * @param fieldName
     * @param fieldAlia
     * @return
     */
    private String getResultFieldText(String fieldId,String fieldName, String fieldAlia){
        // Used for aggregate aliases in both the select and the chart order by, so the two stay
        // identical. A non-null alias wins, even an empty one.
        return fieldAlia != null ? MysqlSqlBuilder.checkIdentifier(fieldAlia) : getFieldText(fieldId,fieldName);
    }
    /**
     * 获取统计方式标识
     */
    public String aggFlag(AggregatorType aggregator) {
        // Maps the aggregator to a SQL Server function name. Every value not listed, including any
        // other enum constant, becomes count.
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
        }
        return agg;
    }

    /**
     * 拼接where条件
     *
     * @param queryDto
     */
    public StringBuilder generateWhereSql(QueryDto queryDto) {
        // The condition tree is added first, behind "where ", and the flat list follows, joined by
        // "and ". The result is either empty or starts with "where", which the paging code relies
        // on when it strips five characters.
        logger.info("DataSourceLog => 开始构建where条件");

        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        List<QueryConditionDto> conditions = queryDto.getConditions();
        if (conditionTrees != null && validateConditionTree(conditionTrees)) {
            StringBuilder treeCondition = parseConditionTree(conditionTrees);
            if (StringUtils.isNotEmpty(treeCondition)) {
                whereSql.append("where ").append(treeCondition);
            }
        }
        if (CollectionUtils.isNotEmpty(conditions)) {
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
     * 拼接where条件
     *
     * @param queryDto
     */
    public StringBuilder generateDataSetWhereSql(QueryDto queryDto, List<Map<String, Object>> fieldList) {
        // Same assembly as generateWhereSql, but leaves are resolved against fieldList so date
        // detection can also use each field's real name.
        logger.info("DataSourceLog => 开始构建where条件");

        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        List<QueryConditionDto> conditions = queryDto.getConditions();
        if (conditionTrees != null && validateConditionTree(conditionTrees)) {
            StringBuilder treeCondition = parseDataSetConditionTree(conditionTrees, fieldList);
            if (StringUtils.isNotEmpty(treeCondition)) {
                whereSql.append("where ").append(treeCondition);
            }
        }
        if (CollectionUtils.isNotEmpty(conditions)) {
            if (StringUtils.isEmpty(whereSql.toString())) {
                whereSql.append("where ");
            } else {
                whereSql.append("and ");
            }
            whereSql.append(parseDataSetConditionList(conditions, fieldList));
        }
        logger.info("DataSourceLog => where条件:{}", whereSql);
        return whereSql;
    }

    /**
     * 解析树形where条件
     *
     * @param conditionTree
     */
    private StringBuilder parseConditionTree(ConditionTreeDto conditionTree) {
        // A branch node joins its children with "and" when relationship is "1", and with "or"
        // otherwise. Children are wrapped in parentheses only when there are two or more. A
        // separator is written before the next sibling only if that sibling passes
        // validateConditionTree.
        StringBuilder whereSql = new StringBuilder();
        if (conditionTree.getIsParent()) {
            // 枝干节点
            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";

            List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childNodes)) {
                for (int i = 0; i < childNodes.size(); i++) {
                    ConditionTreeDto childNode = childNodes.get(i);
                    StringBuilder partSql = parseConditionTree(childNode);
                    if (i == 0 && childNodes.size() > 1) {
                        whereSql.append("(").append(partSql);
                    } else {
                        whereSql.append(partSql);
                    }
                    //兄弟节点分割
                    if (i != childNodes.size() - 1 && validateConditionTree(childNodes.get(i + 1))) {
                        whereSql.append(" ").append(opt).append(" ");
                    }
                    if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                        whereSql.append(")");
                    }
                }
            }
        } else {
            // 页签字段-条件配置
            String fieldName = conditionTree.getFieldName() == null ? conditionTree.getConditionId() : conditionTree.getFieldName();
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(conditionTree.getCompareType(), "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String compareType = conditionTree.getCompareType();

            // 页签字段-字段配置
            String fieldValue = conditionTree.getFieldValue();
            // A leaf with a fieldValue and no conditionValue compares against that text through
            // switchField, which adds no quotes. For eq this reads as <col> = <fieldValue>.
            if (StringUtils.isNotEmpty(fieldValue) && StringUtils.isEmpty(conditionValue)) {
                whereSql.append(switchField(fieldName, compareType, fieldValue));
            } else {
                whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
            }
        }
        return whereSql;
    }

    /**
     * 解析树形where条件
     *
     * @param conditionTree
     */
    private StringBuilder parseDataSetConditionTree(ConditionTreeDto conditionTree, List<Map<String, Object>> fieldList) {
        // Unlike parseConditionTree, sibling conditions here are concatenated with the operator
        // but without surrounding parentheses.
        StringBuilder whereSql = new StringBuilder();
        if (conditionTree.getIsParent()) {
            // 枝干节点
            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";

            List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childNodes)) {
                for (int i = 0; i < childNodes.size(); i++) {
                    ConditionTreeDto childNode = childNodes.get(i);
                    StringBuilder partSql = parseDataSetConditionTree(childNode, fieldList);
                    whereSql.append(partSql);
                    // 兄弟节点分割
                    if (i != childNodes.size() - 1 && validateConditionTree(childNodes.get(i + 1))) {
                        whereSql.append(" " + opt + " ");
                    }
                }
            }
        } else {
            // 页签字段-条件配置
            String fieldName = conditionTree.getFieldName() == null ? conditionTree.getConditionId() : conditionTree.getFieldName();
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(conditionTree.getCompareType(), "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String compareType = conditionTree.getCompareType();

            // 页签字段-字段配置
            String fieldValue = conditionTree.getFieldValue();
            if (StringUtils.isNotEmpty(fieldValue) && StringUtils.isEmpty(conditionValue)) {
                whereSql.append(switchField(fieldName, compareType, fieldValue));
            } else {
                // Every leaf's field name must match some fieldList entry's fieldAlia, ignoring
                // case, or Optional.get throws NoSuchElementException. The realName found is used
                // only to detect date-like columns; the SQL itself uses fieldName.
                String realName = fieldList.stream().filter(f -> f.get("fieldAlia").toString().equalsIgnoreCase(fieldName)).findAny().get().get("realName").toString();
                whereSql.append(switchDataSetCondition(fieldName, compareType, conditionValue, conditionType, realName));
            }
        }

        return whereSql;
    }


    /**
     * 解析扁平化条件列表
     *
     * @param conditions
     */
    private StringBuilder parseConditionList(List<QueryConditionDto> conditions) {
        // Conditions in the same group are joined with "or" inside parentheses, and groups are
        // joined with "and". For example, A and B sharing a group plus C without one give "(A or
        // B) and (C)". Group order follows the map's iteration order, not the input order.
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            //没有groupId的条件各自生成groupId，单独成组
            for (QueryConditionDto condition : conditions) {
                // Writes a freshly generated id back onto the caller's DTO, so each ungrouped
                // condition becomes its own group. The same DTO keeps that id if it is parsed
                // again.
                if (condition.getGroupId() == null) {
                    //生成全局随机groupid
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            //根据groupId分组，并获取组内数量和对应所有条件
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream().collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            // count and current ensure that " and " is written after every group except the last.
            Integer count = groupBy.size();
            Integer current = 0;

            for (Iterator<Map.Entry<String, List<QueryConditionDto>>> iterator = groupBy.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, List<QueryConditionDto>> entry = iterator.next();
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");
                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    String fieldName = condition.getFieldName() == null ? condition.getConditionId() : condition.getFieldName();
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    // For non-range Date conditions all three branches produce the same
                    // CONVERT(datetime, '<value>', 102) text, and style 102 is yyyy.mm.dd. That
                    // wrapped text, not the raw date, is what switchCondition then receives.
                    if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                        conditionValue = StringUtils.replace(conditionValue, "~", "");
                        conditionValue = StringUtils.replace(conditionValue, "*", "");
                        if (StringUtils.equalsIgnoreCase(compareType, "lt") || StringUtils.equalsIgnoreCase(compareType, "ltAndEq")) {
                            conditionValue = "CONVERT(datetime ," + "'" + conditionValue + "'" + ",102)";
                        } else if (StringUtils.equalsIgnoreCase(compareType, "gt") || StringUtils.equalsIgnoreCase(compareType, "gtAndEq")) {
                            conditionValue = "CONVERT(datetime ," + "'" + conditionValue + "'" + ",102)";
                        } else {
                            conditionValue = "CONVERT(datetime ," + "'" + conditionValue + "'" + ",102)";
                        }
                    }
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                if (current < count - 1) {
                    whereSql.append(" and ");
                    current++;
                }
            }
        }
        return whereSql;
    }

    /**
     * 解析扁平化条件列表
     *
     * @param conditions
     */
    private StringBuilder parseDataSetConditionList(List<QueryConditionDto> conditions, List<Map<String, Object>> fieldList) {
        // The same grouping rules as parseConditionList, but date values only lose their ~ and *
        // placeholders and are not wrapped in CONVERT here.
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            //没有groupId的条件各自生成groupId，单独成组
            for (QueryConditionDto condition : conditions) {
                if (condition.getGroupId() == null) {
                    //生成全局随机groupid
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            //根据groupId分组，并获取组内数量和对应所有条件
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream().collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            Integer count = groupBy.size();
            Integer current = 0;

            for (Iterator<Map.Entry<String, List<QueryConditionDto>>> iterator = groupBy.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, List<QueryConditionDto>> entry = iterator.next();
                List<QueryConditionDto> cdts = entry.getValue();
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
                    // The same fieldList precondition as in parseDataSetConditionTree: an
                    // unmatched field name makes Optional.get throw NoSuchElementException.
                    String realName = fieldList.stream().filter(f -> f.get("fieldAlia").toString().equalsIgnoreCase(fieldName)).findAny().get().get("realName").toString();

                    whereSql.append(switchDataSetCondition(fieldName, compareType, conditionValue, conditionType, realName));
                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                if (current < count - 1) {
                    whereSql.append(" and ");
                    current++;
                }
            }
        }
        return whereSql;
    }

    /**
     * Turns one condition into SQL. The column name is checked and the value encoded first; any
     * exception from that step is logged and null is returned. Range and null checks return early.
     * Like-style and date comparisons build their own text. Every other case appends the map
     * template to the column.
     */
    public static StringBuilder switchCondition(String conditionId, String compareType, String conditionValue, String conditionType) {
        StringBuilder wheresql = new StringBuilder();
        String conditionModel = CONDITIONTYPE_MAP.get(compareType);
        try {
            // A conditionId equal to "1" skips the column check.
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            if (conditionValue != null) {
                conditionValue = SecurityUtil.ecodeForSql(conditionValue);
            }
        } catch (Exception e) {
            logger.error("DataSourceError => ", e);
            return null;
        }
        //日期时间
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        if ("range".equalsIgnoreCase(compareType)) {
            return buildRangeCondition(conditionId, conditionValue, conditionType);
        } else if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            // Only the string type switches to the ForString templates, which also match empty
            // strings.
            if (StringUtils.equalsIgnoreCase("string", conditionType)) {
                conditionModel = CONDITIONTYPE_MAP.get(compareType + "ForString");
            }
            // Two arguments are always passed. The single-placeholder isNull and isNotNull
            // templates ignore the extra one, as String.format does with surplus arguments.
            wheresql.append(String.format(conditionModel, conditionId, conditionId));
            return wheresql;
        } else {
            if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
                // A column counts as date-like when conditionType is Date or its name contains
                // "Date" or "Time", ignoring case. Such columns are rendered with CONVERT(varchar,
                // col, 120) and matched as text.
                if ("like".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time"))) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " like " + "'%" + conditionValue + "%'");
                    return wheresql;
                } else if ("notLike".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time"))) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " not like " + "'%" + conditionValue + "%'");
                    return wheresql;
                } else {
                    // Wildcards go on both sides and the template adds the quotes. For example,
                    // name like "ab" becomes "name like '%ab%' ".
                    conditionValue = "%" + conditionValue + "%";
                }
            } else if ("startWith".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120) like " + "'" + conditionValue + "%'");
                    return wheresql;
                }
                // Only a trailing wildcard is added, so "ab" matches values starting with ab.
                conditionValue = conditionValue + "%";
            } else if ("endWith".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120) like '%" + conditionValue + "'");
                    return wheresql;
                }
                // Only a leading wildcard is added, so "ab" matches values ending with ab.
                conditionValue = "%" + conditionValue;
            } else if ("in".equalsIgnoreCase(compareType)) {
                if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                    // Non-numeric lists are split on commas and each item is quoted. For example,
                    // "a,b" becomes "'a','b'" and then " in ('a','b') ". Number lists pass through
                    // as written, such as "1,2".
                    String[] ins = conditionValue.split(",");
                    StringBuilder inBuilder = new StringBuilder();
                    for (String in : ins) {
                        inBuilder.append("'").append(in).append("'").append(",");
                    }
                    inBuilder.deleteCharAt(inBuilder.length() - 1);
                    conditionValue = inBuilder.toString();
                }
            } else if ("contains".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " like " + "'%" + conditionValue + "%'");
                    return wheresql;
                }
            } else if ("uncontains".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " not like " + "'%" + conditionValue + "%'");
                    return wheresql;
                }
            } else {
                // 日期比较
                if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    // Trailing *, ~ and - are stripped first. A value that is exactly 10
                    // characters long, a bare yyyy-MM-dd, is replaced by getDateRangeAfter for lt
                    // and gtAndEq, or by getDateRangeBefore for ltAndEq and gt. Longer values are
                    // used as given, and both are wrapped in CONVERT(datetime, ..., 120).
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                        wheresql.append(conditionId).append(" < ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" < ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;
                } else if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                        wheresql.append(conditionId).append(" <= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" <= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;

                } else if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                        wheresql.append(conditionId).append(" > ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" > ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;
                } else if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                        wheresql.append(conditionId).append(" >= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" >= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;
                } else {
                    // Everything except Number is quoted. For example, eq on status with value
                    // open gives "status = 'open' ".
                    if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                        conditionValue = "'" + conditionValue + "'";
                    }
                }
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        }
        return wheresql;
    }
    //针对导入到sqlserver库内字段realname做的条件处理
    public static StringBuilder switchDataSetCondition(String conditionId, String compareType, String conditionValue, String conditionType, String realName) {
        StringBuilder wheresql = new StringBuilder();
        String conditionModel = CONDITIONTYPE_MAP.get(compareType);
        try {
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            if (conditionValue != null) {
                conditionValue = SecurityUtil.ecodeForSql(conditionValue);
            }
        } catch (Exception e) {
            logger.error("DataSourceError => ", e);
            return null;
        }
        //日期时间
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        if ("range".equalsIgnoreCase(compareType)) {
            return buildRangeCondition(conditionId, conditionValue, conditionType);
        } else if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            wheresql.append(String.format(conditionModel, conditionId, conditionId));
            return wheresql;
        } else {
            if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
                if ("like".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date"))) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " like " + "'%" + conditionValue + "%'");
                    return wheresql;
                } else if ("notLike".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date"))) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " not like " + "'%" + conditionValue + "%'");
                    return wheresql;
                } else {
                    conditionValue = "%" + conditionValue + "%";
                }
            } else if ("startWith".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120) like " + "'" + conditionValue + "%'");
                    return wheresql;
                }
                conditionValue = conditionValue + "%";
            } else if ("endWith".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                    if (org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionValue, "-")) {
                        wheresql.append("CONVERT(varchar(10)," + conditionId + ",120) like '%" + conditionValue + "'");
                    } else {
                        if (org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionValue, ":")) {
                            wheresql.append("CONVERT(varchar," + conditionId + ",120) like '%" + conditionValue + "'");
                        } else {
                            wheresql.append("CONVERT(varchar," + conditionId + ",120) like '%" + conditionValue + "'");
                        }
                    }
                    return wheresql;
                }
                conditionValue = "%" + conditionValue;
            } else if ("in".equalsIgnoreCase(compareType)) {
                if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                    String[] ins = conditionValue.split(",");
                    StringBuilder inBuilder = new StringBuilder();
                    for (String in : ins) {
                        inBuilder.append("'").append(in).append("'").append(",");
                    }
                    inBuilder.deleteCharAt(inBuilder.length() - 1);
                    conditionValue = inBuilder.toString();
                }
            } else if ("contains".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " like " + "'%" + conditionValue + "%'");
                    return wheresql;
                }
            } else if ("uncontains".equalsIgnoreCase(compareType)) {
                if (StringUtils.equalsIgnoreCase("Date", conditionType) || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date") || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time") || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                    wheresql.append("CONVERT(varchar," + conditionId + ",120)" + " not like " + "'%" + conditionValue + "%'");
                    return wheresql;
                }
            } else {
                // 日期比较
                if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                        wheresql.append(conditionId).append(" < ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" < ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;
                } else if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                        wheresql.append(conditionId).append(" <= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" <= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;

                } else if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                        wheresql.append(conditionId).append(" > ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" > ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;
                } else if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                    conditionValue = formatDateValue(conditionValue);
                    if (conditionValue.length() == 10) {
                        conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                        wheresql.append(conditionId).append(" >= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    } else {
                        wheresql.append(conditionId).append(" >= ").append("CONVERT(datetime ," + "'" + conditionValue + "'" + ",120)");
                    }
                    return wheresql;
                } else {
                    if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                        conditionValue = "'" + conditionValue + "'";
                    }
                }
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        }
        return wheresql;
    }

    /**
     * An empty value yields "1 = 1", which matches every row. A value ending in a comma sets only
     * a lower bound. Any other value must be "low~high", with "*" marking an open side.
     */
    private static StringBuilder buildRangeCondition(String conditionId, String conditionValue, String conditionType) {
        StringBuilder wheresql = new StringBuilder();
        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }
        wheresql.append("(");

        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        //以逗号结尾时只有下限
        if (conditionValue.endsWith(",")) {
            // For example, Number value "5," gives "(col >= 5)". Dates use getDateRangeAfter with
            // style 102, and other types are quoted.
            conditionValue = conditionValue.substring(0, conditionValue.length() - 1);
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = conditionValue;
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeLeft = "CONVERT(datetime ," + "'" + dateRangeTransformer.getDateRangeAfter(conditionValue) + "'" + ",102)";
            } else {
                rangeLeft = "'" + conditionValue + "'";
            }
            wheresql.append(conditionId).append(" >= ").append(rangeLeft);
            wheresql.append(")");
            return wheresql;
        }
        // Both sides of ~ must be non-empty, using * for an open side. split drops trailing empty
        // strings, so "10~" yields one element and split[1] throws.
        String[] split = conditionValue.split("~");
        boolean left = StringUtils.equals(split[0], "*");
        boolean right = StringUtils.equals(split[1], "*");
        if (!left) {
            // Number bounds go in unquoted. For example, qty "10~20" gives "(qty >= 10 and qty <=
            // 20)", "10~*" gives "(qty >= 10)" and "*~20" gives "(qty <= 20)".
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                String rangeLeft = split[0];
                wheresql.append(conditionId).append(" >= ").append(rangeLeft);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                // A closed Date range uses BETWEEN. The lower bound comes from getDateRangeAfter
                // with style 102 and the upper bound from getDateRangeBefore with style 120.
                String rangeLeft = "CONVERT(datetime ," + "'" + dateRangeTransformer.getDateRangeAfter(split[0]) + "'" + ",102)";

                if (!right) {
                    wheresql.append(conditionId).append(" BETWEEN ").append(rangeLeft);
                } else {
                    wheresql.append(conditionId).append(" >= ").append(rangeLeft);
                }
            } else {
                String rangeLeft = "'" + split[0] + "'";
                wheresql.append(conditionId).append(" >= ").append(rangeLeft);
            }
        }

        if (!left && !right) {
            wheresql.append(" and ");
        }

        if (!right) {
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                String rangeRight = split[1];
                wheresql.append(conditionId).append(" <= ").append(rangeRight);
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                String rangeRight = "CONVERT(datetime ," + "'" + dateRangeTransformer.getDateRangeBefore(split[1]) + "'" + ",120)";
                // When a lower bound was written, the column was already emitted before BETWEEN,
                // so only the upper value follows " and ". The result reads "col BETWEEN low and
                // high".
                if (!left) {
                    wheresql.append(rangeRight);
                } else {
                    wheresql.append(conditionId).append(" <= ").append(rangeRight);
                }


            } else {
                String rangeRight = "'" + split[1] + "'";
                wheresql.append(conditionId).append(" <= ").append(rangeRight);
            }
        }

        wheresql.append(")");
        return wheresql;
    }

    /**
     * Puts the encoded value into the compare type's template without adding quotes and wraps the
     * whole condition in parentheses. Any exception, including from the check or the encoding, is
     * logged and null is returned.
     */
    public static StringBuilder switchField(String conditionId, String compareType, String conditionValue) {
        StringBuilder wheresql = new StringBuilder();
        try {
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
            String conditionModel = CONDITIONTYPE_MAP.get(compareType);
            wheresql.append("(").append(conditionId).append(String.format(conditionModel, conditionValue)).append(")");
        } catch (Exception e) {
            logger.error("DataSourceError => ", e);
            return null;
        }
        return wheresql;
    }

    /**
     * Returns false when isParent is null. A leaf is valid when its conditionId is non-empty. A
     * branch takes the result of its first child alone, because the loop returns on the first
     * iteration. A branch with no children is invalid.
     */
    private Boolean validateConditionTree(ConditionTreeDto conditionTree) {
        Boolean isParent = conditionTree.getIsParent();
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
                for (Iterator iterator = childList.iterator(); iterator.hasNext(); ) {
                    ConditionTreeDto childDto = (ConditionTreeDto) iterator.next();
                    return validateConditionTree(childDto);
                }
            }
        }
        return false;
    }

    /**
     * 去掉日期值末尾的占位符 * ~ -
     *
     * @param dateValue
     */
    private static String formatDateValue(String dateValue) {
        // Removes trailing *, ~ or - characters one at a time, recursing until none remain. For
        // example, "value~*" becomes "value", and "value-" also loses its final hyphen.
        if (dateValue.endsWith("*") || dateValue.endsWith("~") || dateValue.endsWith("-")) {
            dateValue = dateValue.substring(0, dateValue.length() - 1);
            return formatDateValue(dateValue);
        }
        return dateValue;
    }

}

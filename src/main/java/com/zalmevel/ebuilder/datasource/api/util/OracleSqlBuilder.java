/*
 * Turns a QueryDto into Oracle SQL: a paged row query under key "sql" and a count query under key
 * "count", built over either the table named by the table id or a caller-supplied dataset SQL used
 * as subquery t1. Each entry point stores the query, picks a SELECT builder by query type, appends
 * FROM, a WHERE merged from a condition tree and a flat condition list, GROUP BY and ORDER BY,
 * then adds ROWNUM paging and calls clear() in finally. Table-path builders quote upper-cased
 * names, while dataset-path builders emit names bare. Single conditions are rendered by static
 * methods that fill templates from CONDITIONTYPE_MAP.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.csp.sentinel.util.StringUtil;
import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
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
 * Spring bean adding the Oracle dialect on top of SqlBuilder; storeQueryDto, clear and
 * checkNeedIgnoreCase are not defined here and come from that base type.
 */
@Component
public class OracleSqlBuilder extends SqlBuilder {

    private static final Logger logger = LoggerFactory.getLogger(OracleSqlBuilder.class);

    /**
     * Operator templates keyed by the exact compareType string. Each %s is filled by
     * String.format, so a value must already be escaped, quoted or wrapped the way its template
     * expects. The map is written only in the static block below and only read afterwards.
     */
    private static final Map<String, String> CONDITIONTYPE_MAP = new HashMap();

    static {
        CONDITIONTYPE_MAP.put("gtAndEq", " >= %s ");
        CONDITIONTYPE_MAP.put("ltAndEq", " <= %s ");
        CONDITIONTYPE_MAP.put("eq", " = %s ");
        CONDITIONTYPE_MAP.put("neq", " != %s ");
        CONDITIONTYPE_MAP.put("gt", " > %s ");
        CONDITIONTYPE_MAP.put("lt", " < %s ");
        // The like and notLike templates add the single quotes themselves, so renderers pass the
        // value with its % wildcards but without quotes.
        CONDITIONTYPE_MAP.put("like", " like '%s' ");
        CONDITIONTYPE_MAP.put("notLike", " not like '%s' ");
        CONDITIONTYPE_MAP.put("in", " in (%s) ");
        // startWith and endWith reuse the like template; the renderer decides where the % goes,
        // giving value% for startWith and %value for endWith.
        CONDITIONTYPE_MAP.put("startWith", " like '%s' ");
        CONDITIONTYPE_MAP.put("endWith", " like '%s'");
        // This template has four placeholders; the two switch...Condition renderers send range
        // comparisons to buildRangeConditionByOracle instead of formatting it.
        CONDITIONTYPE_MAP.put("range", " %s >= %s and %s <= %s ");
        CONDITIONTYPE_MAP.put("isNotNull", "%s is not null  ");
        CONDITIONTYPE_MAP.put("isNull", " %s is null   ");
        CONDITIONTYPE_MAP.put("isNotNullForString", " %s is not null and %s != '' ");
        CONDITIONTYPE_MAP.put("isNullForString", "(%s is null or %s = '') ");
    }

    /**
     * Builds the table-path SQL. queryType selects the select list: "getListData" for plain
     * columns, "getStatData" for aggregates and "getChartData" for grouped aggregates. Returns the
     * paged query under "sql" and the count query under "count". Example, for names that
     * checkIdentifier passes through unchanged: table T, a list query on id and name, page 1 of
     * size 20 gives select * from ( SELECT  t1."ID" , t1."NAME" FROM T t1 ) where rownum <= 20.
     */
    public Map<String, String> generateSqlByExternalOracleData(QueryDto queryDto, String queryType) {
        try {
            // storeQueryDto opens the per-call work and clear() in the finally block closes it, so
            // clear runs even when a builder throws; any new early return must stay inside the
            // try.
            storeQueryDto(queryDto);

            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder fromBuilder = new StringBuilder();
            StringBuilder groupFieldBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
            List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
            List<OrderFieldDto> orderFields = queryDto.getOrderFields();
            List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
            List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
            boolean statGroupCount = queryDto.isStatGroupCount();
            // Any other query type leaves selectBuilder empty, so the statement would begin with
            // FROM.
            if (StringUtils.equals(queryType, "getListData")) {
                selectBuilder = generateQueryOracleField(queryFieldList);
            } else if (StringUtils.equals(queryType, "getStatData")) {
                selectBuilder = generateOracleStatField(statFieldDtoList);
            } else if (StringUtils.equals(queryType, "getChartData")) {
                selectBuilder = generateOracleGroupStatFields(groupStatFields, groupFields);
            }
            // Adds a row-count column aliased COUNT, which the chart ORDER BY can target with the
            // field id "count". The leading comma assumes the select list already ends with a
            // complete column.
            if (statGroupCount) {
                selectBuilder.append(", COUNT(1) AS COUNT ");
            }
            // The table id is spliced unquoted into FROM and into the count query, so it goes
            // through MysqlSqlBuilder.checkIdentifier first. The return value is discarded here,
            // so only the call's side effects or exceptions count.
            MysqlSqlBuilder.checkIdentifier(String.valueOf(queryDto.getTableId()));
            // Every column reference built below is prefixed with the alias t1, so this alias
            // cannot be renamed on its own.
            fromBuilder.append("FROM").append(" ").append(queryDto.getTableId()).append(" t1").append(" ");
            // The same WHERE fragment is reused in the count query, which is why it is built once
            // and kept.
            StringBuilder whereBuilder = generateWhereOracleSql(queryDto);
            if (CollectionUtils.isNotEmpty(groupFields)) {
                groupFieldBuilder = generateOracleGroupBy(groupFields);
            }
            // Only list and chart queries get an ORDER BY; stat queries ignore order fields. The
            // chart form sorts by the g_ and s_ aliases of the select list rather than by table
            // columns.
            if (CollectionUtils.isNotEmpty(orderFields)) {
                if (StringUtils.equals(queryType, "getListData")) {
                    orderBuilder = generateOracleOrderBy(orderFields);
                }
                if (StringUtils.equals(queryType, "getChartData")) {
                    orderBuilder = generateOracleOrderBy(orderFields, groupFields, groupStatFields);
                }
            }
            StringBuilder sqlBuilder = new StringBuilder();
            // Fragment order is fixed: select list, FROM, WHERE, GROUP BY, ORDER BY. Each fragment
            // carries its own leading keyword and spacing.
            sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder)
                    .append(orderBuilder);
            int pageNo = queryDto.getPageNo();
            int pageSize = queryDto.getPageSize();
            // The first page needs only an upper ROWNUM bound: page 1 of size 20 yields select *
            // from (<query>) where rownum <= 20. ROWNUM is filtered outside the inner query, so
            // rows are numbered after the inner ORDER BY has been applied.
            if (pageNo == 1) {
                sqlBuilder.insert(0, "select * from (");
                sqlBuilder.append(String.format(") where rownum <= %s", new Object[] {Integer.valueOf(pageSize)}));
            } else {
                // Later pages number rows as rnum in a middle layer and filter both ends. Example:
                // page 3 of size 20 gives an inner rownum <= 60 and an outer rnum > 40, returning
                // rows 41 to 60. The lower bound is applied to rnum in the outer layer because a
                // direct ROWNUM > n filter returns no rows in Oracle.
                sqlBuilder.insert(0, "select * from (select rownum as rnum, temp.* from (");
                sqlBuilder.append(
                        String.format(") temp where rownum <= %s) where rnum > %s", new Object[] {
                                Integer.valueOf(pageNo * pageSize), Integer.valueOf((pageNo - 1) * pageSize)}));
            }
            Map<String, String> sqlMap = new HashMap<>();

            sqlMap.put("sql", sqlBuilder.toString());
            // The count query keeps WHERE and GROUP BY but drops ORDER BY and paging; with
            // grouping it returns one count row per group rather than a single total.
            String countBuilder = (new StringBuilder()).append("SELECT COUNT(1) COUNT FROM ")
                    .append(queryDto.getTableId()).append(" t1")
                    .append(" ").append(whereBuilder).append(groupFieldBuilder)
                    .toString();
            sqlMap.put("count", countBuilder);
            return sqlMap;
        } finally {
            clear();
        }
    }

    /**
     * Dataset-path counterpart of generateSqlByExternalOracleData. dataSetSql becomes subquery t1,
     * and fieldList, a list of maps read through the keys "fieldAlia" and "realName", resolves
     * condition field aliases. Paging is written into the WHERE as a ROWNUM BETWEEN range instead
     * of wrapping the statement, and the count query keeps ORDER BY.
     */
    public Map<String, String> generateSqlByExternalDataSetOracleData(QueryDto queryDto, String queryType,
            String dataSetSql, List<Map<String, Object>> fieldList) {
        try {
            storeQueryDto(queryDto);

            StringBuilder selectBuilder = new StringBuilder();
            StringBuilder fromBuilder = new StringBuilder();
            StringBuilder groupFieldBuilder = new StringBuilder();
            StringBuilder orderBuilder = new StringBuilder();
            List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
            List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
            List<OrderFieldDto> orderFields = queryDto.getOrderFields();
            List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
            List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
            boolean statGroupCount = queryDto.isStatGroupCount();
            if (StringUtils.equals(queryType, "getListData")) {
                // The dataset select builders follow the same query types but write column names
                // bare after t1.
                selectBuilder = generateDataSetQueryOracleField(queryFieldList);
            } else if (StringUtils.equals(queryType, "getStatData")) {
                selectBuilder = generateDataSetOracleStatField(statFieldDtoList);
            } else if (StringUtils.equals(queryType, "getChartData")) {
                selectBuilder = generateDataSetOracleGroupStatFields(groupStatFields, groupFields);
            }
            if (statGroupCount) {
                selectBuilder.append(", COUNT(1) AS COUNT ");
            }
            // dataSetSql is inserted verbatim inside parentheses, so it must be a complete SELECT
            // usable as an inline view.
            fromBuilder.append("FROM").append(" (").append(dataSetSql).append(") t1").append(" ");
            StringBuilder whereBuilder = generateDataSetWhereOracleSql(queryDto, fieldList);
            if (CollectionUtils.isNotEmpty(groupFields)) {
                groupFieldBuilder = generateDataSetOracleGroupBy(groupFields);
            }
            if (CollectionUtils.isNotEmpty(orderFields)) {
                if (StringUtils.equals(queryType, "getListData")) {
                    orderBuilder = generateDataSetOracleOrderBy(orderFields);
                }
                if (StringUtils.equals(queryType, "getChartData")) {
                    // Chart ordering reuses the table-path builder because it refers only to
                    // select-list aliases, not to column names.
                    orderBuilder = generateOracleOrderBy(orderFields, groupFields, groupStatFields);
                }
            }
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder);
            // With a nonzero page size, the ROWNUM range is joined to an existing WHERE with AND
            // or starts a new WHERE; a page size of 0 means no row limit. The bounds are (pageNo -
            // 1) * pageSize and pageSize, e.g. page 1 of size 20 gives ROWNUM BETWEEN 0 AND 20.
            // Because it sits in the WHERE, it limits rows before the GROUP BY and ORDER BY
            // appended next.
            if (queryDto.getPageSize() != 0 && StringUtil.isNotEmpty(whereBuilder.toString())) {
                sqlBuilder.append(" AND ")
                        .append(" ROWNUM").append(" ").append("BETWEEN").append(" ")
                        .append((queryDto.getPageNo() - 1) * queryDto.getPageSize()).append(" AND ")
                        .append(queryDto.getPageSize()).append(" ");
            } else if (queryDto.getPageSize() != 0) {
                sqlBuilder.append(" WHERE ")
                        .append(" ROWNUM").append(" ").append("BETWEEN").append(" ")
                        .append((queryDto.getPageNo() - 1) * queryDto.getPageSize()).append(" AND ")
                        .append(queryDto.getPageSize()).append(" ");
            }
            // Grouping and ordering are appended after the paging filter because they must follow
            // the WHERE in the statement.
            sqlBuilder.append(groupFieldBuilder).append(orderBuilder);

            Map<String, String> sqlMap = new HashMap<>();

            sqlMap.put("sql", sqlBuilder.toString());
            // The count query repeats WHERE, GROUP BY and ORDER BY but not the ROWNUM range, so it
            // counts all matching rows or groups.
            String countBuilder = (new StringBuilder()).append("SELECT COUNT(1) COUNT FROM (").append(dataSetSql)

                    .append(") t1").append(" ").append(whereBuilder).append(groupFieldBuilder)
                    .append(orderBuilder)
                    .toString();
            sqlMap.put("count", countBuilder);
            return sqlMap;
        } finally {
            clear();
        }
    }

    /**
     * Builds the chart select list. Each group field becomes t1."NAME" or a date bucket expression
     * aliased g_<name>, then each aggregate becomes agg(t1."NAME") aliased s_<agg>_<alias or
     * name>. Example, for names checkIdentifier passes through: group field region and SUM on
     * amount give SELECT t1."REGION" as g_region , sum(t1."AMOUNT") as s_sum_amount . The chart
     * generateOracleOrderBy rebuilds these aliases by the same rules, so both must change
     * together.
     */
    public StringBuilder generateOracleGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto,
            List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" SELECT ");
        // Group columns each end with ", " and nothing trims it, so the list is well-formed only
        // when at least one stat field follows.
        if (groupFields != null && !groupFields.isEmpty()) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldText = getFieldText(fieldId, fieldName);
                // Date fields are bucketed with the same buildOracleDateGroupBy call that
                // generateOracleGroupBy makes, keeping the select expression identical to the
                // GROUP BY expression, as Oracle requires for non-aggregated columns.
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildOracleDateGroupBy(fieldText, dateRange);
                    selectBuilder.append(dateGroupField).append(" as ").append("g_").append(fieldText).append(" ")
                            .append(", ");
                    // continue skips the plain-column form, so a date field appears only once in
                    // the select list.
                    continue;
                }
                selectBuilder
                        .append("t1")
                        .append(".").append("\"" + StringUtils.upperCase(fieldText) + "\"")
                        .append(" as ").append("g_")
                        .append(getFieldText(fieldId, fieldName)).append(" ").append(", ");
            }
        }
        if (groupStatFieldDto != null && groupStatFieldDto.size() != 0) {
            for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
                // aggFlag gives the lower-case function name, which is used both as the SQL
                // function and inside the s_ alias.
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldName = fieldDto.getFieldName();
                String fieldId = fieldDto.getFieldId();
                String fieldAlias = fieldDto.getFieldAlias();
                selectBuilder
                        .append(statType).append("(")
                        .append("t1").append(".").append("\"" + StringUtils.upperCase(getFieldText(fieldId, fieldName)) + "\"").append(")")
                        .append(" as ").append("s_").append(statType).append("_")
                        .append(getResultFieldText(fieldId, fieldName, fieldAlias)).append(" ").append(",");
            }
            // Removes the trailing comma of the last aggregate, leaving its trailing space.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Same shape as generateOracleGroupStatFields, but column names are written bare after t1. and
     * date buckets come from buildDataSetOracleDateGroupBy, matching the dataset GROUP BY builder.
     */
    public StringBuilder generateDataSetOracleGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto,
            List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" SELECT ");
        // As in the table variant, group columns keep their ", " separator, so at least one stat
        // field must follow for valid SQL.
        if (groupFields != null && groupFields.size() != 0) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldText = getFieldText(fieldId, fieldName);
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDataSetOracleDateGroupBy(fieldText, dateRange);
                    selectBuilder.append(dateGroupField).append(" as ").append("g_").append(fieldText).append(" ")
                            .append(", ");
                    continue;
                }
                selectBuilder
                        .append("t1")
                        .append(".").append(fieldText)
                        .append(" as ").append("g_")
                        .append(getFieldText(fieldId, fieldName)).append(" ").append(", ");
            }
        }
        if (groupStatFieldDto != null && groupStatFieldDto.size() != 0) {
            for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldName = fieldDto.getFieldName();
                String fieldId = fieldDto.getFieldId();
                String fieldAlias = fieldDto.getFieldAlias();
                selectBuilder
                        .append(statType).append("(").append("t1").append(".")
                        .append(getFieldText(fieldId, fieldName)).append(")")
                        .append(" as ").append("s_").append(statType).append("_")
                        .append(getResultFieldText(fieldId, fieldName, fieldAlias)).append(" ").append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Builds a plain select list of t1."NAME" columns, or t1.* when the list is null or empty.
     * Example: fields id and name give SELECT  t1."ID" , t1."NAME" once the final comma is
     * removed.
     */
    public StringBuilder generateQueryOracleField(List<QueryFieldDto> list) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" SELECT ");
        if (CollectionUtils.isNotEmpty(list)) {
            for (QueryFieldDto fieldDto : list) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                // The name comes from fieldName, else fieldId, via getFieldText. Quoted Oracle
                // identifiers are case-sensitive, so this form matches only a column whose stored
                // name is the upper-cased field text.
                selectBuilder.append(" ").append("t1.").append("\"").append(StringUtils.upperCase(getFieldText(fieldId, fieldName))).append("\"").append(" ").append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append(" ").append("t1.* ");
        }
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Dataset variant: names are written bare after t1., so Oracle resolves them as ordinary
     * unquoted identifiers; empty input still selects t1.*.
     */
    public StringBuilder generateDataSetQueryOracleField(List<QueryFieldDto> list) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" SELECT ");
        if (CollectionUtils.isNotEmpty(list)) {
            for (QueryFieldDto fieldDto : list) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder
                        .append(" ").append("t1.")
                        .append(getFieldText(fieldId, fieldName)).append(" ").append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append(" ").append("t1.* ");
        }
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Builds an aggregate select list. Each aggregate gets the alias agg, so several stat fields
     * return several columns of the same name. Empty input selects count(1) as count. Example: SUM
     * on amount gives SELECT sum(t1."AMOUNT")  as agg .
     */
    public StringBuilder generateOracleStatField(List<StatFieldDto> statFieldDtos) {
        logger.info("DataSourceLog => 开始构建select条件");

        StringBuilder selectBuilder = new StringBuilder(" SELECT ");
        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder
                        .append(statType).append("(")
                        .append("t1").append(".").append("\"" + StringUtils.upperCase(getFieldText(fieldId, fieldName)) + "\"")
                        .append(") ").append(" as ").append("agg").append(" ").append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append("count(1) as count ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Dataset variant with bare column names; it uses the same agg alias and the same count(1)
     * fallback.
     */
    public StringBuilder generateDataSetOracleStatField(List<StatFieldDto> statFieldDtos) {
        logger.info("DataSourceLog => 开始构建select条件");

        StringBuilder selectBuilder = new StringBuilder(" SELECT ");
        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = aggFlag(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder
                        .append(statType).append("(")
                        .append("t1").append(".").append(getFieldText(fieldId, fieldName))
                        .append(") ").append(" as ").append("agg").append(" ").append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append("count(1) as count ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Builds GROUP BY from the group fields in list order, using either the quoted column or the
     * date bucket from buildOracleDateGroupBy. Null or empty input returns an empty builder.
     * Example: region, then a Date field created with range month, gives GROUP BY t1."REGION"
     * ,TO_CHAR (t1."CREATED", 'yyyy-mm')  once the last comma is trimmed.
     */
    public StringBuilder generateOracleGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        logger.info("DataSourceLog => 开始构建GroupBy字段");
        StringBuilder groupBySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFieldDtos)) {
            return groupBySb;
        }
        groupBySb.append(" GROUP BY ");
        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {
            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = getFieldText(fieldId, fieldName);
            if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                String dateRange = groupFieldDto.getDateRange();
                String dateGroupField = buildOracleDateGroupBy(groupField, dateRange);
                groupBySb.append(dateGroupField)
                        .append(" ").append(" ,");
                continue;
            }
            groupBySb
                    .append("t1")
                    .append(".").append("\"").append(StringUtils.upperCase(groupField)).append("\"")
                    .append(" ").append(" ,");
        }

        // Each entry ends with "  ,", so deleting one character removes only the final comma and
        // leaves its spaces.
        groupBySb.deleteCharAt(groupBySb.length() - 1);
        logger.info("DataSourceLog => groupBy:{}", groupBySb);
        return groupBySb;
    }

    /**
     * Dataset GROUP BY with bare names and buildDataSetOracleDateGroupBy. There is no empty check
     * here, so callers must pass a non-null, non-empty list; its caller in this class checks that
     * first.
     */
    public StringBuilder generateDataSetOracleGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        logger.info("DataSourceLog => 开始构建GroupBy字段");
        StringBuilder groupBySb = new StringBuilder();
        groupBySb.append(" GROUP BY ");
        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {
            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = getFieldText(fieldId, fieldName);
            if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                String dateRange = groupFieldDto.getDateRange();
                String dateGroupField = buildDataSetOracleDateGroupBy(groupField, dateRange);
                groupBySb.append(dateGroupField)
                        .append(" ").append(" ,");
                continue;
            }
            groupBySb
                    .append("t1")
                    .append(".").append(groupField)
                    .append(" ").append(" ,");
        }

        groupBySb.deleteCharAt(groupBySb.length() - 1);
        logger.info("DataSourceLog => groupBy:{}", groupBySb);
        return groupBySb;
    }

    /**
     * Builds ORDER BY over quoted columns with ASC or DESC per field, in list order; its callers
     * pass only non-empty lists. Example: name ascending, then id descending, gives ORDER BY
     * t1."NAME" ASC ,t1."ID" DESC .
     */
    public StringBuilder generateOracleOrderBy(List<OrderFieldDto> orderFieldDtos) {
        logger.info("DataSourceLog => 开始构建orderBy字段");
        StringBuilder orderbySb = new StringBuilder();
        orderbySb.append(" ORDER BY ");
        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            orderbySb
                    .append("t1").append(".").append("\"" + StringUtils.upperCase(getFieldText(fieldId, fieldName)) + "\"").append(" ")
                    .append((orderFieldDto.getIsAsc()) ? "ASC" : "DESC").append(" ")
                    .append(",");
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Dataset variant with bare column names; its caller also passes only non-empty lists.
     */
    public StringBuilder generateDataSetOracleOrderBy(List<OrderFieldDto> orderFieldDtos) {
        logger.info("DataSourceLog => 开始构建orderBy字段");
        StringBuilder orderbySb = new StringBuilder();
        orderbySb.append(" ORDER BY ");
        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            orderbySb
                    .append("t1")
                    .append(".").append(getFieldText(fieldId, fieldName))
                    .append(" ").append((orderFieldDto.getIsAsc()) ? "ASC" : "DESC")
                    .append(" ").append(",");
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Chart ORDER BY on a single select-list alias. It returns empty unless both group fields and
     * group stat fields exist. For each order field in turn, id "count" selects the COUNT column,
     * a group-field id match selects g_<name> and a stat-field id match selects s_<agg>_<alias or
     * name>. The first match returns at once, so later order fields are ignored. Example: a
     * descending order on a group field named region gives ORDER BY g_region DESC.
     */
    public StringBuilder generateOracleOrderBy(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields,
            List<GroupStatFieldDto> groupStatFields) {
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        orderbySb.append(" ORDER BY ");
        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();
            // "count" is matched ignoring case and before the group lookups, so an order field
            // with that id always sorts by the COUNT column, even if a group or stat field has the
            // same id.
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderbySb
                        .append("COUNT").append((orderFieldDto.getIsAsc()) ? " ASC" : " DESC");
                return orderbySb;
            }
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                // Field ids here are compared case-sensitively, unlike the "count" check above.
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    orderbySb
                            .append("g_").append(getFieldText(gFieldId, gFieldName))
                            .append((orderFieldDto.getIsAsc()) ? " ASC" : " DESC");
                    return orderbySb;
                }
            }
            for (GroupStatFieldDto groupStatField : groupStatFields) {
                String gsFieldId = groupStatField.getFieldId();
                if (StringUtils.equals(fieldId, gsFieldId)) {
                    String gsFieldName = groupStatField.getFieldName();
                    String gsFieldAlias = groupStatField.getFieldAlias();
                    // The alias is built exactly as generateOracleGroupStatFields builds it,
                    // aggFlag followed by getResultFieldText, so the two must stay in step.
                    orderbySb
                            .append("s_").append(aggFlag(groupStatField.getAggregator())).append("_")
                            .append(getResultFieldText(gsFieldId, gsFieldName, gsFieldAlias))
                            .append((orderFieldDto.getIsAsc()) ? " ASC" : " DESC");
                    return orderbySb;
                }
            }
        }
        // Reached only when no order field matched "count", a group field or a stat field.
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Maps a date granularity to an Oracle expression on the quoted column; an unrecognised
     * dateRange leaves the bare quoted column, and a null dateRange throws NullPointerException
     * from the string switch. The select builder and the GROUP BY builder call this with the same
     * arguments for a field, so their expressions match.
     */
    private String buildOracleDateGroupBy(String groupField, String dateRange) {
        String groupFieldStr = "t1" + "." + "\"" + StringUtils.upperCase(groupField) + "\"";
        String dateFormatgroupBy = groupFieldStr;
        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'yyyy-mm-dd')";
                break;
            case "month":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'yyyy-mm')";
                break;
            case "year":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'yyyy')";
                break;
            case "singleSeason":
                // Quarter number from the month: TO_CHAR gives the two-digit month, Oracle
                // converts it for the addition, and FLOOR((m+2)/3) maps months 1-3 to 1 and 4-6 to
                // 2. For example, month 5 gives FLOOR(7/3) = 2 and month 12 gives FLOOR(14/3) = 4.
                dateFormatgroupBy = "FLOOR((TO_CHAR(" + groupFieldStr + ", 'mm')+2)/3)";
                break;
            case "singleMonth":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'mm')";
                break;
            // 'ww' numbers the week within the year and 'd' gives the day of the week, so these
            // buckets merge the same position across different years or weeks.
            case "singleWeeks":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'ww')";
                break;
            case "singleWeek":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'd')";
                break;
            // monthDay and singleDay produce the same mm-dd text, grouping one calendar day across
            // all years.
            case "monthDay":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'mm-dd')";
                break;
            case "singleDay":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'mm-dd')";
                break;
        }
        return dateFormatgroupBy;
    }

    /**
     * Dataset counterpart of buildOracleDateGroupBy, with identical formats but the column written
     * bare after t1.
     */
    private String buildDataSetOracleDateGroupBy(String groupField, String dateRange) {
        String groupFieldStr = "t1" + "." + groupField;
        String dateFormatgroupBy = groupFieldStr;
        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'yyyy-mm-dd')";
                break;
            case "month":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'yyyy-mm')";
                break;
            case "year":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'yyyy')";
                break;
            case "singleSeason":
                dateFormatgroupBy = "FLOOR((TO_CHAR(" + groupFieldStr + ", 'mm')+2)/3)";
                break;
            case "singleMonth":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'mm')";
                break;
            case "singleWeeks":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'ww')";
                break;
            case "singleWeek":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'd')";
                break;
            case "monthDay":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'mm-dd')";
                break;
            case "singleDay":
                dateFormatgroupBy = "TO_CHAR (" + groupFieldStr + ", 'mm-dd')";
                break;
        }
        return dateFormatgroupBy;
    }


    /**
     * Uses fieldName when it is non-null, else fieldId, and returns what
     * MysqlSqlBuilder.checkIdentifier returns for it. Select-list, GROUP BY and ORDER BY names
     * come through here; condition field names do not.
     */
    private String getFieldText(String fieldId, String fieldName) {
        return MysqlSqlBuilder.checkIdentifier((fieldName != null) ? fieldName : fieldId);
    }

    /**
     * A non-null alias takes priority and is also passed through checkIdentifier; otherwise the
     * field text is used. It names the s_ aggregate aliases in both the select list and the chart
     * ORDER BY.
     */
    private String getResultFieldText(String fieldId, String fieldName, String fieldAlias) {
        return (fieldAlias != null) ? MysqlSqlBuilder.checkIdentifier(fieldAlias) : getFieldText(fieldId, fieldName);
    }

    /**
     * Maps SUM, MIN, AVG and MAX to lower-case SQL function names; every other constant falls back
     * to count, and a null aggregator throws NullPointerException from the enum switch.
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
     * Builds the table-path WHERE. The condition tree comes first, when it validates and renders
     * non-empty; the flat condition list follows, joined with "and" or starting the clause itself.
     * With neither, the builder is returned empty and the statement has no WHERE. Example: tree
     * text X and list text (Y) give where X and (Y), spacing aside.
     */
    public StringBuilder generateWhereOracleSql(QueryDto queryDto) {
        logger.info("DataSourceLog => 开始构建where条件");
        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();

        List<QueryConditionDto> conditions = queryDto.getConditions();

        // validateConditionTree is checked before parsing, so an empty tree or one without a
        // condition id does not produce a bare "where".
        if (conditionTrees != null && validateConditionTree(conditionTrees).booleanValue()) {
            StringBuilder treeCondition = parseConditionTreeByOracle(conditionTrees);
            if (StringUtils.isNotEmpty(treeCondition)) {
                whereSql.append("where ").append(treeCondition);
            }
        }
        // The list is added even when the tree produced nothing, so the keyword is chosen by
        // checking what has already been written.
        if (CollectionUtils.isNotEmpty(conditions)) {
            if (StringUtils.isEmpty(whereSql.toString())) {
                whereSql.append("where ");
            } else {
                whereSql.append("and ");
            }
            whereSql.append(parseConditionListByOracle(conditions));
        }
        logger.info("DataSourceLog => where条件:{}", whereSql);
        return whereSql;
    }

    /**
     * Dataset counterpart with the same merging rules; both of its parsers resolve field aliases
     * to real column names through fieldList.
     */
    public StringBuilder generateDataSetWhereOracleSql(QueryDto queryDto, List<Map<String, Object>> fieldList) {
        logger.info("DataSourceLog => 开始构建where条件");
        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();

        List<QueryConditionDto> conditions = queryDto.getConditions();

        if (conditionTrees != null && validateConditionTree(conditionTrees).booleanValue()) {
            StringBuilder treeCondition = parseDataSetConditionTreeByOracle(conditionTrees, fieldList);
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
            whereSql.append(parseDataSetConditionListByOracle(conditions, fieldList));
        }
        logger.info("DataSourceLog => where条件:{}", whereSql);
        return whereSql;
    }

    /**
     * Recursively renders a dataset condition tree. Parent nodes join their children with and when
     * relationship is "1", otherwise with or, and add the operator only when the next child
     * validates; unlike the table variant, no parentheses are added around groups. Leaves compare
     * against another field through switchFieldByOracle when fieldValue is set and conditionValue
     * is empty, and otherwise render through switchDataSetConditionByOracle.
     */
    private StringBuilder parseDataSetConditionTreeByOracle(ConditionTreeDto conditionTree,
            List<Map<String, Object>> fieldList) {
        StringBuilder whereSql = new StringBuilder();
        if (conditionTree.getIsParent().booleanValue()) {
            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childNodes))
                for (int i = 0; i < childNodes.size(); i++) {
                    ConditionTreeDto childNode = childNodes.get(i);
                    StringBuilder partSql = parseDataSetConditionTreeByOracle(childNode, fieldList);
                    whereSql.append(partSql);
                    if (i != childNodes.size() - 1 && validateConditionTree(childNodes.get(i + 1)).booleanValue()) {
                        whereSql.append(" ").append(opt).append(" ");
                    }
                }
        } else {
            String fieldName = (conditionTree.getFieldName() == null) ? conditionTree.getConditionId()
                    : conditionTree.getFieldName();
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            // Date values other than ranges lose their "~" and "*" markers here. Range values keep
            // them because buildRangeConditionByOracle splits on "~" and reads "*" as an open end.
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(conditionTree.getCompareType(), "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String compareType = conditionTree.getCompareType();
            String fieldValue = conditionTree.getFieldValue();
            if (StringUtils.isNotEmpty(fieldValue) && StringUtils.isEmpty(conditionValue)) {
                whereSql.append(switchFieldByOracle(fieldName, compareType, fieldValue));
            } else {
                // Finds the fieldList entry whose "fieldAlia" equals the field name ignoring case
                // and takes its "realName". Optional.get throws NoSuchElementException when no
                // entry matches, and an entry without "fieldAlia" throws NullPointerException, so
                // every condition field must be listed. realName only helps detect date-like
                // columns; the SQL itself uses fieldName.
                String realName = fieldList.stream()
                        .filter(f -> f.get("fieldAlia").toString().equalsIgnoreCase(fieldName))
                        .findAny().get().get("realName").toString();
                whereSql.append(switchDataSetConditionByOracle(fieldName, compareType, conditionValue, conditionType,
                        realName));
            }
        }
        return whereSql;
    }

    /**
     * Recursively renders the table-path tree. A parent with more than one child opens "(" before
     * the first child and closes ")" after the last, while a single child is emitted without
     * parentheses. Children are joined by and when relationship is "1", else by or, and the
     * operator is written only when the next child validates. Example: two valid leaves A and B
     * under relationship "1" give (A and B).
     */
    private StringBuilder parseConditionTreeByOracle(ConditionTreeDto conditionTree) {
        StringBuilder whereSql = new StringBuilder();
        if (conditionTree.getIsParent().booleanValue()) {
            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childNodes))
                for (int i = 0; i < childNodes.size(); i++) {
                    ConditionTreeDto childNode = childNodes.get(i);
                    StringBuilder partSql = parseConditionTreeByOracle(childNode);
                    if (i == 0 && childNodes.size() > 1) {
                        whereSql.append("(").append(partSql);
                    } else {
                        whereSql.append(partSql);
                    }

                    if (i != childNodes.size() - 1 && validateConditionTree(childNodes.get(i + 1)).booleanValue()) {
                        whereSql.append(" ").append(opt).append(" ");
                    }
                    if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                        whereSql.append(")");
                    }
                }
        } else {
            String fieldName = (conditionTree.getFieldName() == null) ? conditionTree.getConditionId()
                    : conditionTree.getFieldName();
            // Leaf column names are upper-cased and double-quoted with no t1. prefix; only the
            // to_char date branches of switchConditionByOracle prepend t1.
            fieldName = "\"" + StringUtils.upperCase(fieldName) + "\"";
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(conditionTree.getCompareType(), "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String compareType = conditionTree.getCompareType();
            String fieldValue = conditionTree.getFieldValue();
            // Compares against another field's value; that renderer returns null instead of a
            // fragment on any exception.
            if (StringUtils.isNotEmpty(fieldValue) && StringUtils.isEmpty(conditionValue)) {
                whereSql.append(switchFieldByOracle(fieldName, compareType, fieldValue));
            } else {
                whereSql.append(
                        switchConditionByOracle(fieldName, compareType, conditionValue, conditionType));
            }
        }
        return whereSql;
    }

    /**
     * Renders the flat condition list: conditions sharing a groupId are OR-ed inside parentheses,
     * and the groups are AND-ed. Collectors.groupingBy collects into a HashMap, so groups come out
     * in hash order rather than input order, while order within a group is kept. Example: A and B
     * in group g1 plus C without a group give (A or B) and (C), with the two groups in either
     * order.
     */
    private StringBuilder parseConditionListByOracle(List<QueryConditionDto> conditions) {
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            for (QueryConditionDto condition : conditions) {
                if (condition.getGroupId() == null) {
                    // This mutates the caller's DTOs: a condition without a groupId is given a
                    // generated id, which places it in a group of its own unless that id is
                    // shared.
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream()
                    .collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            // count and current place " and " between groups but not after the last one.
            int count = groupBy.size();
            int current = 0;
            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");

                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    String fieldName = (condition
                            .getFieldName() == null) ? condition.getConditionId()
                                    : condition.getFieldName();
                    fieldName = "\"" + StringUtils.upperCase(fieldName) + "\"";
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    // For non-range Date values, the "~" and "*" markers are stripped and the
                    // value is wrapped as TO_DATE('<value>','yyyy-mm-dd'). Checked case by case,
                    // the first branch covers every compare type other than lt and ltAndEq, and
                    // the second then covers lt and ltAndEq, so each such value is wrapped.
                    if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                        conditionValue = StringUtils.replace(conditionValue, "~", "");
                        conditionValue = StringUtils.replace(conditionValue, "*", "");
                        if (!StringUtils.equalsIgnoreCase(compareType, "lt") && !StringUtils.equalsIgnoreCase(compareType, "ltAndEq")) {
                            conditionValue =
                                    "TO_DATE('" + conditionValue + "','yyyy-mm-dd')";
                        } else if (!StringUtils.equalsIgnoreCase(compareType, "gt") && !StringUtils.equalsIgnoreCase(compareType, "gtAndEq")) {
                            conditionValue =
                                    "TO_DATE('" + conditionValue + "','yyyy-mm-dd')";
                        }
                    }
                    whereSql.append(switchConditionByOracle(fieldName, compareType, conditionValue, conditionType));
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
     * Dataset counterpart of parseConditionListByOracle, with the same grouping, HashMap ordering
     * and DTO mutation. Names stay unquoted, Date values are only stripped of "~" and "*" with no
     * TO_DATE wrap, and each field is resolved through fieldList, which throws
     * NoSuchElementException for an unlisted field.
     */
    private StringBuilder parseDataSetConditionListByOracle(List<QueryConditionDto> conditions,
            List<Map<String, Object>> fieldList) {
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            for (QueryConditionDto condition : conditions) {
                if (condition.getGroupId() == null) {
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream()
                    .collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            int count = groupBy.size();
            int current = 0;
            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");

                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    String fieldName = (condition
                            .getFieldName() == null) ? condition.getConditionId()
                                    : condition.getFieldName();
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                        conditionValue = StringUtils.replace(conditionValue, "~", "");
                        conditionValue = StringUtils.replace(conditionValue, "*", "");
                    }
                    String realName = fieldList.stream()
                            .filter(f -> f.get("fieldAlia").toString().equalsIgnoreCase(fieldName))
                            .findAny().get().get("realName").toString();
                    whereSql.append(switchDataSetConditionByOracle(fieldName, compareType, conditionValue, conditionType,
                            realName));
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
     * Renders one table-path condition from a column expression, compare type, raw value and value
     * type. Range goes to buildRangeConditionByOracle and isNull/isNotNull are written directly.
     * Otherwise the value is quote-escaped (except for in) and shaped per compare type; date-like
     * columns and Date comparisons return early with their own to_char or TO_DATE form. Everything
     * else fills the CONDITIONTYPE_MAP template. Example: "AGE" gt 5 of type Number gives "AGE" >
     * 5 .
     */
    public static StringBuilder switchConditionByOracle(String conditionId, String compareType, String conditionValue,
            String conditionType) {
        StringBuilder wheresql = new StringBuilder();
        // The template is looked up by exact spelling, while the branches below match compareType
        // ignoring case, so paths that end at the final String.format need the map's exact
        // spelling.
        String conditionModel = CONDITIONTYPE_MAP.get(compareType);
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        if ("range".equalsIgnoreCase(compareType))
            return buildRangeConditionByOracle(conditionId, conditionValue, conditionType);
        if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            if ("isNull".equalsIgnoreCase(compareType)) {
                wheresql.append("")
                        .append(conditionId)
                        .append(" is null ");
            } else {
                wheresql.append("")
                        .append(conditionId)
                        .append(" is not null ");
            }
            return wheresql;
        }
        // Doubles single quotes, e.g. it's becomes it''s. in values are skipped here because the
        // in branch escapes each element after splitting.
        if (!"in".equalsIgnoreCase(compareType)) {
            conditionValue = escapeSqlLiteral(conditionValue);
        }
        if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
            // A column counts as date-like when conditionType is Date or its name contains "date"
            // or "time" in any case. Such columns are compared as to_char text in the full
            // timestamp format, so a partial value such as a year or a time fragment matches by
            // substring.
            if (("like".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "time")))) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("%'");
                return wheresql;
            } else if (("notLike".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "time")))) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') not like '%").append(conditionValue).append("%'");
                return wheresql;
            }
            // When checkNeedIgnoreCase is true, both sides are upper-cased for a case-insensitive
            // match. The value then gets % on both sides and the like template adds the quotes.
            // Example: name like ab gives "NAME" like '%ab%' , or UPPER("NAME") like '%AB%' when
            // case is ignored.
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = "%" + conditionValue + "%";
        } else if ("startWith".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "time")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId).append(",'yyyy-MM-dd HH24:mi:ss') like '").append(conditionValue)
                        .append("%'");
                return wheresql;
            }
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue += "%";
        } else if ("endWith".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "time")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("'");
                return wheresql;
            }
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = "%" + conditionValue;
        } else if ("in".equalsIgnoreCase(compareType)) {
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {

                List<Object> ins = Lists.newArrayList(conditionValue.split(","));

                if (ins.size() >= 1000) {
                    wheresql.append(SqlGenerateUtil.generateInCondition(conditionId, ins, null, true));
                    return wheresql;
                }
                StringBuilder inBuilder = new StringBuilder();
                for (Object in : ins) {
                    inBuilder.append("'").append(escapeSqlLiteral(String.valueOf(in))).append("'").append(",");
                }
                inBuilder.deleteCharAt(inBuilder.length() - 1);
                conditionValue = inBuilder.toString();
            } else {
                List<Object> ins = Lists.newArrayList(conditionValue.split(","));

                if (ins.size() >= 1000) {
                    wheresql.append(SqlGenerateUtil.generateInCondition(conditionId, ins, FieldType.NUMBER,
                            true));

                    return wheresql;
                }
            }
        } else if ("contains".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "time")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("%'");
                return wheresql;
            }
        } else if ("uncontains".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "time")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') not like '%").append(conditionValue).append("%'");
                return wheresql;
            }
        } else {
            // For Date comparisons, formatDateValue strips trailing "*", "~" and "-". A
            // 10-character day value is then expanded by DateRangeTransformer, using
            // getDateRangeAfter for lt and gtAndEq and getDateRangeBefore for ltAndEq and gt;
            // other lengths are used as given. Each branch returns its own TO_DATE comparison in
            // the yyyy-mm-dd hh24:mi:ss format.
            if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" < ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" < ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                }
                return wheresql;
            }
            if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" <= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" <= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");

                }
                return wheresql;
            }
            if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" > ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" > ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                }
                return wheresql;
            }
            if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" >= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" >= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");

                }
                return wheresql;
            }
            // Date equality skips formatDateValue. A 10-character value uses the timestamp format
            // and an 8-character value uses the time-only format hh24:mi:ss, both after
            // getDateRangeAfter; any other length is used as given.
            if ("eq".equalsIgnoreCase(compareType) && StringUtils.equalsIgnoreCase("Date", conditionType)) {
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                    wheresql
                            .append(conditionId).append("=")
                            .append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");

                } else if (conditionValue.length() == 8) {
                    conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                    wheresql
                            .append(conditionId).append("=")
                            .append("TO_DATE('" + conditionValue + "','hh24:mi:ss')");

                } else {
                    wheresql
                            .append(conditionId).append("=")
                            .append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                }
                return wheresql;
            }
            // eq and neq may upper-case both sides for a case-insensitive match; after that, every
            // non-Number value is single-quoted, as the branch below also does for the remaining
            // compare types.
            if ("eq".equalsIgnoreCase(compareType) || "neq".equalsIgnoreCase(compareType)) {
                if (checkNeedIgnoreCase(conditionId, conditionType)) {
                    conditionId = "UPPER(" + conditionId + ")";
                    conditionValue = conditionValue.toUpperCase();
                }
                if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                    conditionValue = "'" + conditionValue + "'";
                }
            } else if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                conditionValue = "'" + conditionValue + "'";
            }

        }
        // Fills the template's single %s; like-style templates quote the value themselves, while
        // the others rely on the quoting done above.
        wheresql.append(conditionId)
                .append(String.format(conditionModel, new Object[] {conditionValue}));
        return wheresql;
    }

    /**
     * Dataset counterpart of switchConditionByOracle, where realName, the real column behind the
     * alias, also marks a column as date-like when it contains "Date" or "Time". The differences
     * are these: isNull and isNotNull use the templates, endWith on date-like columns picks the
     * day format when the value contains "-", in lists are never split at 1000, and Date values
     * for eq and neq are left unquoted, like Number.
     */
    public static StringBuilder switchDataSetConditionByOracle(String conditionId, String compareType,
            String conditionValue, String conditionType, String realName) {
        StringBuilder wheresql = new StringBuilder();
        String conditionModel = CONDITIONTYPE_MAP.get(compareType);
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        if ("range".equalsIgnoreCase(compareType))
            return buildRangeConditionByOracle(conditionId, conditionValue, conditionType);
        if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            // Both null templates contain one %s, so String.format uses only the first argument
            // and ignores the second, giving "<name> is null" or "<name> is not null".
            wheresql.append(String.format(conditionModel,
                    new Object[] {conditionId, conditionId}));
            return wheresql;
        }
        if (!"in".equalsIgnoreCase(compareType)) {
            conditionValue = escapeSqlLiteral(conditionValue);
        }
        if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
            if (("like".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")))) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("%'");
                return wheresql;
            } else if (("notLike".equalsIgnoreCase(compareType) && (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")))) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') not like '%").append(conditionValue).append("%'");
                return wheresql;
            }
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = "%" + conditionValue + "%";
        } else if ("startWith".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId).append(",'yyyy-MM-dd HH24:mi:ss') like '").append(conditionValue)
                        .append("%'");
                return wheresql;
            }
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue += "%";
        } else if ("endWith".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                // A value containing "-" is matched against the yyyy-MM-dd text of the column; any
                // other value is matched against the full timestamp text.
                if (org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionValue, "-")) {
                    wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd') like '%").append(conditionValue).append("'");
                }
                else if (org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionValue, ":")) {
                    wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("'");
                }
                else {
                    wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("'");
                }
                return wheresql;
            }
            if (checkNeedIgnoreCase(conditionId, conditionType)) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = "%" + conditionValue;
        } else if ("in".equalsIgnoreCase(compareType)) {
            // Non-Number lists become quoted, escaped items, while Number lists pass through as
            // raw text; this path has no 1000-item split.
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                String[] ins = conditionValue.split(",");
                StringBuilder inBuilder = new StringBuilder();
                for (String in : ins) {
                    inBuilder.append("'").append(escapeSqlLiteral(in)).append("'").append(",");
                }
                inBuilder.deleteCharAt(inBuilder.length() - 1);
                conditionValue = inBuilder.toString();
            }
        } else if ("contains".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') like '%").append(conditionValue).append("%'");
                return wheresql;
            }
        } else if ("uncontains".equalsIgnoreCase(compareType)) {
            if (StringUtils.equalsIgnoreCase("Date", conditionType)
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Date")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(conditionId, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Time")
                    || org.apache.commons.lang.StringUtils.containsIgnoreCase(realName, "Date")) {
                wheresql.append("to_char(t1.")
                        .append(conditionId)
                        .append(",'yyyy-MM-dd HH24:mi:ss') not like '%").append(conditionValue).append("%'");
                return wheresql;
            }
        } else {
            // Same Date comparison rules as the table-path renderer: trailing markers are
            // stripped, 10-character values are expanded, and TO_DATE uses the timestamp format.
            if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" < ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" < ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                }
                return wheresql;
            }
            if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" <= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" <= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");

                }
                return wheresql;
            }
            if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" > ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" > ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");

                }
                return wheresql;
            }
            if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                conditionValue = formatDateValue(conditionValue);
                if (conditionValue.length() == 10) {
                    conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
                    wheresql
                            .append(conditionId)
                            .append(" >= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                } else {
                    wheresql
                            .append(conditionId)
                            .append(" >= ").append("TO_DATE('" + conditionValue + "','yyyy-mm-dd hh24:mi:ss')");
                }
                return wheresql;
            }
            // Unlike the table path, Date values stay unquoted here along with Number values.
            if ("eq".equalsIgnoreCase(compareType) || "neq".equalsIgnoreCase(compareType)) {
                if (checkNeedIgnoreCase(conditionId, conditionType)) {
                    conditionId = "UPPER(" + conditionId + ")";
                    conditionValue = conditionValue.toUpperCase();
                }
                if (!StringUtils.equalsIgnoreCase("Number", conditionType) && !StringUtils.equalsIgnoreCase("Date", conditionType)) {
                    conditionValue = "'" + conditionValue + "'";
                }
            } else if (!StringUtils.equalsIgnoreCase("Number", conditionType)
                    && !StringUtils.equalsIgnoreCase("Date", conditionType)) {
                conditionValue = "'" + conditionValue + "'";
            }
        }
        wheresql.append(conditionId).append(String
                .format(conditionModel, new Object[] {
                        conditionValue}));
        return wheresql;
    }

    /**
     * Renders a range value, either low~high with "*" marking an open end, or low with a trailing
     * comma for a lower bound only. Number bounds are used raw, Date bounds become TO_DATE of the
     * DateRangeTransformer result (getDateRangeAfter for the low end, getDateRangeBefore for the
     * high end), and other bounds are quoted. For "AGE" as Number, 10~20 gives ("AGE" >= 10 and
     * "AGE" <= 20), *~20 gives ("AGE" <= 20) and 10, gives ("AGE" >= 10).
     */
    private static StringBuilder buildRangeConditionByOracle(String conditionId, String conditionValue,
            String conditionType) {
        StringBuilder wheresql = new StringBuilder();
        // An empty range renders as 1 = 1, a true predicate that keeps the surrounding and/or
        // joins well-formed.
        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }
        // Quotes are escaped before splitting, so both bounds come out escaped.
        conditionValue = escapeSqlLiteral(conditionValue);
        wheresql.append("(");
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        // A trailing comma means a lower bound only; the comma is removed before the bound is
        // formatted.
        if (conditionValue.endsWith(",")) {
            conditionValue = conditionValue.substring(0, conditionValue.length() - 1);
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = conditionValue;
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeLeft = "TO_DATE('" + dateRangeTransformer.getDateRangeAfter(conditionValue)
                        + "','yyyy-mm-dd hh24:mi:ss')";
            } else {
                rangeLeft = "'" + conditionValue + "'";
            }
            wheresql.append(conditionId).append(" >= ").append(rangeLeft);
            wheresql.append(")");
            return wheresql;
        }
        // Without a trailing comma, the value must contain "~" with something after it.
        // String.split drops trailing empty strings, so 10~ or a bare 10 leaves no split[1] and
        // throws ArrayIndexOutOfBoundsException.
        String[] split = conditionValue.split("~");

        boolean left = StringUtils.equals(split[0], "*");
        boolean right = StringUtils.equals(split[1], "*");
        if (!left) {
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = split[0];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeLeft = "TO_DATE('" + dateRangeTransformer.getDateRangeAfter(split[0])
                        + "','yyyy-mm-dd hh24:mi:ss')";
            } else {
                rangeLeft = "'" + split[0] + "'";
            }
            wheresql.append(conditionId).append(" >= ").append(rangeLeft);
        }
        // " and " is written only when both bounds are present, so a one-sided range is a single
        // comparison inside the parentheses.
        if (!left && !right) {
            wheresql.append(" and ");
        }
        if (!right) {
            String rangeRight;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeRight = split[1];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType)) {
                rangeRight = "TO_DATE('" + dateRangeTransformer.getDateRangeBefore(split[1])
                        + "','yyyy-mm-dd hh24:mi:ss')";
            } else {
                rangeRight = "'" + split[1] + "'";
            }
            wheresql.append(conditionId).append(" <= ").append(rangeRight);
        }
        wheresql.append(")");
        return wheresql;
    }

    /**
     * Renders a comparison against another field's value. conditionId is checked with
     * SecurityUtil.sqlCheckAllowCn unless it is "1", the value goes through
     * SecurityUtil.ecodeForSql, and the result is the filled template in parentheses. Any
     * exception is logged and null is returned instead of a fragment.
     */
    public static StringBuilder switchFieldByOracle(String conditionId, String compareType, String conditionValue) {
        StringBuilder wheresql = new StringBuilder();
        try {
            if (!conditionId.equals("1")) {
                com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            conditionValue = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionValue);
            String conditionModel = CONDITIONTYPE_MAP.get(compareType);
            wheresql
                    .append("(").append(conditionId)
                    .append(String.format(conditionModel, new Object[] {conditionValue}))
                    .append(")");
        } catch (Exception e) {
            logger.error("DataSourceError => " + e.getMessage(), e);
            return null;
        }
        return wheresql;
    }

    /**
     * A tree is valid when isParent is non-null and, for a leaf, conditionId is non-empty. For a
     * parent, the loop returns on its first pass, so only the first child decides, recursively; a
     * parent with no children is invalid. The parsers use this both to gate the whole tree and to
     * decide whether to write the join operator before the next sibling.
     */
    private Boolean validateConditionTree(ConditionTreeDto conditionTree) {
        Boolean isParent = conditionTree.getIsParent();
        if (isParent == null) {
            return Boolean.valueOf(false);
        }
        if (!isParent.booleanValue()) {
            String conditionId = conditionTree.getConditionId();
            if (StringUtils.isNotEmpty(conditionId)) {
                return Boolean.valueOf(true);
            }
        } else {
            List<ConditionTreeDto> childList = conditionTree.getConditionList();
            if (CollectionUtils.isNotEmpty(childList)) {
                for (Iterator<ConditionTreeDto> iterator = childList.iterator(); iterator.hasNext(); ) {
                    ConditionTreeDto childDto = iterator.next();
                    return validateConditionTree(childDto);
                }
            }
        }
        return Boolean.valueOf(false);
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' literal; StringUtils.replace
     * returns null for a null value.
     */
    private static String escapeSqlLiteral(String value) {
        return StringUtils.replace(value, "'", "''");
    }

    /**
     * Strips trailing "*", "~" and "-" one at a time until none remain, so abc~* becomes abc. A
     * null value throws NullPointerException, and a value made only of these markers becomes
     * empty.
     */
    private static String formatDateValue(String dateValue) {
        if (dateValue.endsWith("*") || dateValue.endsWith("~") || dateValue.endsWith("-")) {
            dateValue = dateValue.substring(0, dateValue.length() - 1);
            return formatDateValue(dateValue);
        }
        return dateValue;
    }
}

/*
 * Turns a QueryDto into one SQL string for a logic table. generateSql resolves the table through a
 * LogicCommonService bean, may rewrite the table's SQL, and then fills separate select, from,
 * where, group by and order by builders from the helpers in this class and in SqlGenerateUtil
 * before joining them. Where text comes from condition trees (parseConditionTree, recursing per
 * node) and flat condition lists (parseConditionList), and their value leaves end in
 * switchCondition or buildRangeCondition. The joined text carries the marker
 * placeholder_table_name, which is swapped for the resolved table SQL after the optional parseSql
 * dialect conversion, and replacePlaceHolder runs last on the complete string.
 */
package com.zalmevel.ebuilder.datasource.api.util.logicUtil;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.consts.DataSourceConstant;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTableQuery;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.LogicSqlSegmentService;
import com.zalmevel.ebuilder.datasource.api.util.DBUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.FieldTypeUtil;
import com.zalmevel.ebuilder.datasource.api.util.SqlGenerateUtil;
import com.zalmevel.ebuilder.datasource.api.util.SqlSegmentUtil;
import com.zalmevel.framework.utils.WeaverConfigUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 此方法是logic中eteams逻辑中使用sql语句,针对于oracle的拼装语法
 */
@Service("eteamsSqlGenerateOracleUtil")
public class EteamsSqlGenerateOracleUtil extends SqlGenerateUtil {
    /**
     * Several fragment builders log the text they return at info level, so one generated query
     * writes a number of log lines.
     */
    private static final Logger logger = LoggerFactory.getLogger(EteamsSqlGenerateOracleUtil.class);


    /**
     * Read only at the end of generateSql: when isAllinone() is true and the resolved table asks
     * for it, schema names are stripped from the final SQL.
     */
    @Autowired
    private WeaverConfigUtils weaverConfigUtils;


    /**
     * Entry point. The queryType string picks how the select list is built (getListData,
     * getStatData, getChartData, getCountData, getPrimaryData), and any other value leaves the
     * select builder empty. The table is resolved before any fragment is built because the final
     * table substitution depends on it. The where text must be complete before the countPercent
     * subquery copies it.
     */
    @Override
    public String generateSql(QueryDto queryDto, String queryType) {
        // The guard skips the fastjson serialisation of the whole DTO when info logging is off;
        // the query type on the next line is a plain string and needs no guard.
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => eteams => querDto:{}", JSONObject.toJSONString(queryDto));
        }
        logger.info("DataSourceLog => eteams => queryType:{}", queryType);
        // Written onto the DTO before collectFieldInUse and LogicTableQuery receive it, so
        // everything that later takes queryDto sees the requested type.
        queryDto.setQueryType(queryType);
        //构建sql
        StringBuilder selectBuilder = new StringBuilder();
        // Each clause has its own builder; groupFieldBuilder and orderBuilder stay empty unless
        // their conditions below hold, so appending them adds nothing for plain list or count
        // queries.
        StringBuilder whereBuilder = new StringBuilder();
        StringBuilder groupFieldBuilder = new StringBuilder();
        StringBuilder orderBuilder = new StringBuilder();
        DynamicParamDto dynamicParam = queryDto.getDynamicParams();
        List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
        List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        String groupId = queryDto.getGroupId();
        String tableId = queryDto.getTableId();
        // Fetched by bean name from the application context on each call instead of being
        // injected; a null result is turned into a WeaException that names the group id.
        LogicCommonService logicCommonService = DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService", LogicCommonService.class);
        if (Objects.isNull(logicCommonService)) {
            throw new WeaException("DataSourceErrorLog-------根据" + groupId + "没有获取到相关的实现类----");
        }
        //过滤queryDto中的无效字段，查找有效字段
        Map<String, Boolean> filedMap = collectFieldInUse(queryDto);
        LogicTableQuery logicTableQuery = new LogicTableQuery(tableId, filedMap, queryDto);
        // The returned LogicTable supplies the table SQL, the target datasource id, the table type
        // that selects a rewrite branch below and the remover-scheme flag; the setTable calls
        // below change this same object.
        LogicTable logicTable = logicCommonService.getTableById(logicTableQuery);
        //无须数据源组装sql时直接返回
        if (!logicTable.getNeedDatasourceAssemble()) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog-->无须数据源进行组装sql-->{}", JSONObject.toJSONString(logicTable));
            }
            return logicTable.getTable();
        }
        // Captured before any rewrite; only the type-1 branch reads it, while the type-2 branch
        // starts from freshly generated segment SQL.
        String originsSql = logicTable.getTable();
        //获取目标库
        String targetDataSourceId = logicTable.getTargetDataSourceId();
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => logic => logicTable:{}", JSONObject.toJSONString(logicTable));
        }
        //配置sql中含有系统变量处理
        if (logicTable.getTableType() == 1) {
            //参数替换操作,提前链接sql
            String parseSql = super.parseSystemParam(originsSql, dynamicParam);
            // The rewritten text replaces the table object's SQL, and that text is what later
            // replaces placeholder_table_name in the final query.
            logicTable.setTable(parseSql);
        }
        //构建通用模型数据集,sql拼接以及系统变量替换
        if (logicTable.getTableType() == 2) {
            //通过传递 分组 字段ids和 队列字段拼接sql语句(通用模型的sql查询)
            LogicSqlSegmentService logicSqlSegmentService = DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicSqlSegmentService", LogicSqlSegmentService.class);
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            // For type-2 tables the table SQL is generated from segments for exactly the fields in
            // filedMap, then system parameters are substituted the same way as for type 1.
            String tableSegment = logicSqlSegmentService.generateLogicSql(tableId, filedMap.keySet(), dynamicParams);
            //参数替换操作,提前链接sql
            String parseSql = super.parseSystemParam(tableSegment, dynamicParam);
            logicTable.setTable(parseSql);
        }
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        //是否统计分组数
        boolean statGroupCount = queryDto.isStatGroupCount();
        //是否统计分组数据所占百分比
        boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();
        //拼接select字段
        if (StringUtils.equals(queryType, "getListData")) {//列表数据查询
            // List queries use the first non-empty source in this order: query fields, stat
            // fields, group stat fields together with group fields, and otherwise every column of
            // t1.
            if (CollectionUtils.isNotEmpty(queryFieldList)) {//有列表字段信息
                selectBuilder = generateQueryField(queryFieldList);
                if (CollectionUtils.isNotEmpty(orderFields)) {
                    // Order fields that are not already selected are added as extra select
                    // columns, so the order by later refers to columns that are in the select
                    // list.
                    selectBuilder = generateQueryFieldAndOrderField(queryFieldList, orderFields, selectBuilder);
                }
            } else if (CollectionUtils.isNotEmpty(statFieldDtoList)) {//有聚合字段信息
                selectBuilder = generateStatField(statFieldDtoList);
            } else if (CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isNotEmpty(groupFields)) {//有分组聚合和分组字段信息
                selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
            } else {
                selectBuilder.append("select t1.* ");
            }
        } else if (StringUtils.equals(queryType, "getStatData")) {
            // Stat queries always go through generateStatField, which falls back to count(1) as
            // "agg" when the stat list is empty or null.
            selectBuilder = generateStatField(statFieldDtoList);
        } else if (StringUtils.equals(queryType, "getChartData")) {
            // Chart queries select the group columns and the group aggregates together in one
            // list.
            selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
        } else if (StringUtils.equals(queryType, "getCountData")) {
            // Without group fields the count is a single row; with group fields the group columns
            // are selected here and the whole ordered query is wrapped in an outer count further
            // down, which gives the number of groups.
            if (CollectionUtils.isEmpty(groupFields)) {
                selectBuilder.append("select count(1) as \"count\" ");
            } else {
                selectBuilder = generateGroupFields(groupFields);
            }
        } else if (StringUtils.equals(queryType, "getPrimaryData")) {
            // Primary-key queries return each distinct "id" value once; no other select logic
            // applies to them.
            selectBuilder.append("select distinct " + "\"id\" ");
        }
        // The extra column is aliased "count" so the grouped order by can sort on it when an order
        // field id is count. Example: grouping 200 rows by a field with 3 values yields 3 rows,
        // each carrying its own row count.
        if (statGroupCount
                && CollectionUtils.isNotEmpty(groupFields)
                && CollectionUtils.isNotEmpty(groupStatFields)
                && CollectionUtils.isEmpty(queryFieldList)
        ) {
            //有分组、有分组聚合信息、需要统计分组数量
            selectBuilder.append(", count(1) as \"count\" ");
        }
        //拼接from字段
        StringBuilder fromBuilder = generateFromSqlFroEteams(logicTable);
        //拼接where字段
        whereBuilder.append(generateWhereSql(queryDto));
        // The superclass returns the builder to use from here on, so later steps, including the
        // countPercent subquery, read the reassigned whereBuilder.
        whereBuilder = super.parseConditionStr(whereBuilder, queryDto);
        //拼接group后wheresql
        StringBuilder groupConditionWhereSql = new StringBuilder();
        // The post-group condition is built only when it exists and passes validateConditionTree;
        // otherwise groupConditionWhereSql stays empty and no subquery wrapping happens.
        if (!Objects.isNull(queryDto.getGroupConditionDtoPost()) && validateConditionTree(queryDto.getGroupConditionDtoPost())) {
            groupConditionWhereSql = generateWhereSqlGroupPost(queryDto);
        }
        //group by部分
        if (CollectionUtils.isNotEmpty(groupFields)
                && CollectionUtils.isNotEmpty(groupStatFields)
                && CollectionUtils.isEmpty(queryFieldList)
        ) {
            //有分组、有分组聚合信息
            groupFieldBuilder = generateGroupBy(groupFields);
        }
        //拼接排序
        if (CollectionUtils.isNotEmpty(orderFields)) {
            // Grouped ordering applies only to aggregate queries with no list fields and with stat
            // fields present; the next test covers plain list queries without group aggregates.
            // When neither holds, orderBuilder stays empty even though order fields were given.
            if (CollectionUtils.isNotEmpty(groupStatFields)
                    && CollectionUtils.isNotEmpty(groupFields)
                    && CollectionUtils.isEmpty(queryFieldList)
                    && CollectionUtils.isNotEmpty(statFieldDtoList)
            ) {
                orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
            }
            if (CollectionUtils.isNotEmpty(queryFieldList)
                    && CollectionUtils.isEmpty(groupStatFields)) {
                // Plain list ordering prefixes each column with t1 and may multiply it by 1 so
                // non-numeric columns configured as numbers sort numerically.
                orderBuilder = generateOrderBy(orderFields);
            }
        }
        //拼接分组字段占比countPercent
        if (statGroupCountPercent
                && CollectionUtils.isNotEmpty(groupFields)
                && CollectionUtils.isNotEmpty(groupStatFields)
                && CollectionUtils.isEmpty(queryFieldList)
        ) {
            // The denominator repeats the same from and where text, so the share is taken over all
            // rows that pass the filter. Example: a group of 40 rows out of 200 matching rows
            // gives 40*100.0/200 = 20.0, formatted to two decimals and followed by a percent sign.
            // This step must come after the where text is final.
            selectBuilder.append(", CONCAT(FORMAT(count(*) * 100.0 / (")
                    .append("select count(*) ")
                    .append(fromBuilder)
                    .append(whereBuilder);
            selectBuilder.append("), 2) ,'%') as \"countPercent\" ");
        }
        //拼接
        StringBuilder sqlBuilder = new StringBuilder();
        // Two results are kept: sqlBuilder without order by and sqlBuilderWithOrder with it; the
        // final SQL is taken from the ordered one.
        StringBuilder sqlBuilderWithOrder = new StringBuilder();
        // Fragment order is fixed as select, from, where, group by, and each fragment builder
        // supplies its own keyword.
        sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder);
        sqlBuilderWithOrder.append(sqlBuilder).append(orderBuilder);
        // Wraps the unordered query as a subquery aliased gp and appends the post-group condition
        // after it, so the condition can filter on the grouped result; this is skipped when the
        // DTO asks for ranking.
        if (StringUtils.isNotEmpty(groupConditionWhereSql.toString()) && !queryDto.isNeedRank()) {
            sqlBuilder.insert(0, "select * from (")
                    .append(") gp ")
                    .append(groupConditionWhereSql);
        }
        if (StringUtils.equals(queryType, "getCountData")
                && CollectionUtils.isNotEmpty(groupFields)) {
            // Example: an ordered query grouped by department that produces 5 rows becomes select
            // count(1) as count from (...) c, which returns 5.
            sqlBuilderWithOrder.insert(0, "select count(1) as count from (")
                    .append(") c ");
        }
        // Defaults to the ordered text; each branch below replaces placeholder_table_name with the
        // table SQL followed by a line separator.
        String finalSql = sqlBuilderWithOrder.toString();
        // The id oscar is handed on as st and all other ids pass unchanged; the id must not be
        // null because equals is called on it here.
        targetDataSourceId = targetDataSourceId.equals("oscar") ? "st" : targetDataSourceId;
        // Every target other than mysql goes through parseSql. The table SQL is inserted only
        // after conversion, so parseSql never rewrites it. If conversion throws, the unconverted
        // text is used with the table still substituted and the error is only logged, so
        // generateSql does not fail at this step.
        if (!"mysql".equals(targetDataSourceId)) {
            try {
                //非mysql目标库统一做数仓sql语法适配
                finalSql = super.parseSql(sqlBuilderWithOrder.toString(), targetDataSourceId, groupId)
                        .replace("placeholder_table_name"
                                , logicTable.getTable() + System.lineSeparator());
            } catch (Exception e) {
                finalSql = finalSql.replace("placeholder_table_name"
                        , logicTable.getTable() + System.lineSeparator());
                logger.error("DataSourceLog-->sql转换异常信息(数仓sql数据集):", e);
            }
        } else {
            finalSql = sqlBuilderWithOrder.toString().replace("placeholder_table_name"
                    , logicTable.getTable() + System.lineSeparator());
        }
        // Schema stripping runs after the table text is inlined, so it applies to the table SQL as
        // well as to the generated clauses.
        if (weaverConfigUtils.isAllinone() && logicTable.getRemoverScheme()) {
            finalSql = super.removerSchemeName(finalSql);
        }
        // Runs on the complete string, table SQL included, so placeholders inside the table text
        // are handled too.
        finalSql = replacePlaceHolder(finalSql, queryDto);
        logger.info("DataSourceLog ---> finalSql : {}", finalSql);
        return finalSql;
    }

    /**
     * 构建groupStat字段查询信息条件
     * 将分组id拼接上g_,聚合拼接上s_
     */
    public StringBuilder generateGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto, List<GroupFieldsDto> groupFields) {
        // Builds the chart-style select list: group columns aliased g_<name>, then one aggregate
        // per stat field aliased s_<short>_<result name>, where <short> comes from
        // SqlSegmentUtil.aggNameShort for the aggregator. Each item is followed by a comma, and
        // the last comma is deleted after the stat loop.
        logger.info("DataSourceLog => 开始构建select条件");

        StringBuilder selectBuilder = new StringBuilder(" select ");
        //分组字段
        if (groupFields != null && groupFields.size() != 0) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                // getFieldText resolves the column from the id and name; any double quotes are
                // stripped before sqlCheckAllowCn so the check sees the bare name.
                String fieldText = getFieldText(fieldId, fieldName);
                //增加校验
                SecurityUtil.sqlCheckAllowCn(fieldText.replace("\"", ""));
                // Date group fields go through buildDateGroupBy with the field's dateRange, and
                // generateGroupBy calls it with the same quoted name, so the select and group by
                // expressions match.
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateGroupBy("\"" + fieldText + "\"", dateRange);
                    // The g_ alias is written without quotes, unlike the quoted source column it
                    // stands for.
                    selectBuilder.append(dateGroupField)
                            .append(" as ")
                            .append("g_")
                            .append(fieldText)
                            .append(" ")
                            .append(", ");
                } else {
                    //增加g_标识，表示分组字段
                    selectBuilder.append("t1")
                            .append(".")
                            .append("\"")
                            .append(fieldText)
                            .append("\"")
                            .append(" as ")
                            .append("g_")
                            .append(fieldText)
                            .append(" ")
                            .append(", ");
                }
            }
        }

        //统计字段
        if (groupStatFieldDto != null && groupStatFieldDto.size() != 0) {
            for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
                // statType is the SQL aggregate function to emit and statShowName the short label
                // used in the alias; both come from the same aggregator.
                String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
                String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());
                String fieldName = fieldDto.getFieldName();
                String fieldId = fieldDto.getFieldId();
                String fieldAlias = fieldDto.getFieldAlias();
                // Quoted once here, so both the conditional and the plain form below use the
                // quoted name.
                String fieldText = "\"" + getFieldText(fieldId, fieldName) + "\"";
                //增加校验
                SecurityUtil.sqlCheckAllowCn(fieldText.replace("\"", ""));
                // The alias is checked as well because it is passed to getResultFieldText when the
                // output alias is built.
                SecurityUtil.sqlCheckAllowCn(fieldAlias);
                ConditionTreeDto conditionTrees = fieldDto.getConditionTrees();
                StringBuilder treeCondition = new StringBuilder();
                // A stat field may carry its own condition tree: it is parsed with raw field names
                // (no alias support), and any free-text conditionStr is added with and in
                // parentheses, or used alone when the tree yields no text.
                if (validateConditionTree(conditionTrees)) {
                    treeCondition = parseConditionTree(conditionTrees, false);
                    if (StringUtils.isNotEmpty(conditionTrees.getConditionStr())) {
                        if (StringUtils.isNotEmpty(treeCondition)) {
                            treeCondition.append(" and ")
                                    .append("(")
                                    .append(conditionTrees.getConditionStr())
                                    .append(")");
                        } else {
                            treeCondition.append(conditionTrees.getConditionStr());
                        }
                    }
                }
                //带条件的聚合
                if (StringUtils.isNotEmpty(treeCondition)) {
                    // Conditional aggregate: rows that fail the condition yield null, which
                    // aggregate functions ignore. Example: a SUM over amount with condition c
                    // becomes <fn>(case when c then "amount"*1 else null end), where <fn> is what
                    // aggFlag returns.
                    selectBuilder.append(statType).append("(");
                    //处理唯一计数(distinct去重)
                    if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                        // For DISTINCTCOUNT the distinct keyword sits before case, so duplicates
                        // are removed only among values that passed the condition.
                        selectBuilder.append("distinct ");
                    }
                    selectBuilder.append("case when ").append(treeCondition);
                    selectBuilder.append(" then ").append(fieldText);
                    //数字类型聚合增加隐式转换
                    if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())
                    ) {
                        selectBuilder.append("*1");
                    }
                    selectBuilder.append(" else")
                            .append(" null")
                            .append(" end")
                            .append(")");
                } else {
                    // Plain aggregate over the t1 column, used when the stat field has no
                    // condition text.
                    selectBuilder.append(statType).append("(");
                    //处理唯一计数(distinct去重)
                    if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                        selectBuilder.append("distinct ");
                    }
                    if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.COUNT.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())
                    ) {
                        //增加t1表名前缀
                        selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",'')");
                    } else {
                        //增加t1表名前缀
                        selectBuilder.append("t1").append(".").append(fieldText);
                    }
                    //数字类型聚合增加隐式转换
                    if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                            || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())
                    ) {
                        selectBuilder.append("*1");
                    }
                    selectBuilder.append(")");
                }
                //增加s_标识，表示聚合运算
                selectBuilder.append(" as ").append("s_").append(statShowName)
                        .append("_").append(getResultFieldText(fieldId, fieldName, fieldAlias))
                        .append(" ").append(",");
            }

            // Removes the comma after the last aggregate. Example: a stat field with short label
            // <short> and result text amount ends as <fn>(t1."amount"...) as s_<short>_amount.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }


    /**
     * 解析和聚合字段关联的条件树
     */
    @Override
    public void parseConditionTreeDto(ConditionTreeDto conditionTree, Map<String, AggregatorType> groupStatFieldIds, List<String> groupFieldIds) {
        // Walks the tree depth-first and rewrites each leaf in place, so the caller's tree is
        // changed: a leaf naming a group field gets conditionId g_<name>, a leaf naming a stat
        // field gets s_<short>_<name>. Parent nodes produce no text here; their relationship
        // matters only when the tree is later turned into SQL.
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            String relationship = conditionTree.getRelationship();//1--and;2---or
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            for (ConditionTreeDto childNode : childNodes) {
                parseConditionTreeDto(childNode, groupStatFieldIds, groupFieldIds);
            }
        } else {
            // The field name wins over the condition id when present, and the chosen value is
            // looked up in both the group id list and the stat id map.
            String fieldName = conditionTree.getFieldName() == null ? conditionTree.getConditionId() : conditionTree.getFieldName();
            if (groupFieldIds.contains(fieldName)) {
                conditionTree.setConditionId("g_" + fieldName);
            }
            // Checked after the group test, so a name found in both ends with the s_ id.
            // Aggregates other than MIN and MAX are retyped Number, since MIN and MAX return
            // values of the source column's type.
            if (groupStatFieldIds.containsKey(fieldName)) {
                AggregatorType aggregatorType = groupStatFieldIds.get(fieldName);
                if (!aggregatorType.equals(AggregatorType.MIN) && !aggregatorType.equals(AggregatorType.MAX)) {
                    conditionTree.setConditionType("Number");
                }
                conditionTree.setConditionId("s_" + SqlSegmentUtil.aggNameShort(aggregatorType) + "_" + fieldName);
            }
        }
    }

    /**
     * 构建where条件
     */
    @Override
    public StringBuilder generateWhereSql(QueryDto queryDto) {
        // Where text has two parts: the condition tree, parsed without field-alias support, and
        // the flat condition list, joined to it with and. Either part may be absent; with neither
        // the result is empty and no where keyword is written.
        logger.info("DataSourceLog => 开始构建where条件");
        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        List<QueryConditionDto> conditions = queryDto.getConditions();
        //条件树逻辑
        if (conditionTrees != null
                && validateConditionTree(conditionTrees)) {
            StringBuilder treeCondition = parseConditionTree(conditionTrees, false);
            // A tree that validates but produces no text adds nothing, and the flat list then
            // opens the clause with where itself.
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
     * 解析conditionTree
     * 用于正常的where条件解析
     */
    @Override
    public StringBuilder parseConditionTree(ConditionTreeDto conditionTree) {
        // The one-argument form resolves leaf names with alias support, the same as calling the
        // two-argument form with true.
        return parseConditionTree(conditionTree, true);
    }

    /**
     * Recursive: a parent with children joins their fragments with and (relationship "1") or with
     * or (any other value, including null), wrapping them in parentheses only when there are two
     * or more children. A leaf becomes a field-to-field comparison, a free-text conditionStr or a
     * value condition from switchCondition. A null tree yields an empty builder.
     */
    public StringBuilder parseConditionTree(ConditionTreeDto conditionTree, boolean supportFieldAlias) {
        StringBuilder whereSql = new StringBuilder();
        if (Objects.isNull(conditionTree)) {
            return whereSql;
        }
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            String relationship = conditionTree.getRelationship();//1--and;2---or
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            for (int i = 0; i < childNodes.size(); i++) {
                ConditionTreeDto childNode = childNodes.get(i);
                StringBuilder partSql = parseConditionTree(childNode);
                //多个条件时在首个条件前增加(
                if (i == 0 && childNodes.size() > 1) {
                    // Example: three valid children a, b, c under relationship "2" give (a or b or
                    // c); a single child gives its fragment with no parentheses.
                    whereSql.append("(").append(partSql);
                } else {
                    whereSql.append(partSql);
                }

                // The connector is written only when the next child passes validateConditionTree,
                // so no and/or is placed in front of a child that fails validation.
                if ((i != (childNodes.size() - 1))
                        && validateConditionTree(childNodes.get(i + 1))) {
                    whereSql.append(" ").append(opt).append(" ");
                }
                //在最后一个条件插入")"
                if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                    whereSql.append(")");
                }
            }
        } else {
            // supportFieldAlias picks getResultFieldText, which also receives the field alias,
            // over getFieldText, which uses only the id and name.
            String fieldName = supportFieldAlias
                    ? getResultFieldText(conditionTree.getConditionId(), conditionTree.getFieldName(), conditionTree.getFieldAlias())
                    : getFieldText(conditionTree.getConditionId(), conditionTree.getFieldName());
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            String compareType = conditionTree.getCompareType();
            // For Date conditions other than range, the ~ and * range markers are stripped so the
            // value reaches switchCondition as a single date string.
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String fieldValue = conditionTree.getFieldValue();
            //字段与字段比较
            if (StringUtils.isNotEmpty(fieldValue)) {
                // A non-empty fieldValue names a second column, so both sides are quoted as
                // identifiers and passed to switchField instead of treating the value as a
                // literal.
                fieldName = "\"" + fieldName + "\"";
                fieldValue = "\"" + fieldValue + "\"";
                whereSql.append(switchField(fieldName, compareType, fieldValue));
            } else {
                String conditionStr = conditionTree.getConditionStr();
                //针对字符串类型条件做过滤
                String filterConditionType = Util.null2String(conditionTree.getFilterConditionType());
                // Free-text conditions are used only when filterConditionType is "2"; otherwise
                // the leaf returns an empty fragment and adds nothing to the tree text.
                if (StringUtils.isNotEmpty(conditionStr)) {
                    if (!"2".equals(filterConditionType)) {
                        return whereSql.append("");
                    }
                    // The text is passed through ecodeForSql, doubled single quotes in its output
                    // are turned back into single ones, and the result is wrapped in parentheses.
                    String encodeConditionStr = SecurityUtil.ecodeForSql(conditionStr);
                    String safeConditionStr = encodeConditionStr.replace("''", "'");
                    whereSql.append("(").append(safeConditionStr).append(")");
                } else {
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
                }
            }
        }
        return whereSql;
    }

    /**
     * 解析多条件
     */
    private StringBuilder parseConditionList(List<QueryConditionDto> conditions) {
        // Conditions sharing a group id are joined with or inside parentheses, and the groups are
        // joined with and. Example: A and B in group g1 plus C with no group id give (A or B) and
        // (C); the order of the groups follows the HashMap built by groupingBy, not the input
        // order.
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            //处理没有传递group_id的操作(默认不属于一组)
            for (QueryConditionDto condition : conditions) {
                // A missing group id is filled with a freshly generated id, so that condition
                // forms a group of its own; this writes into the caller's QueryConditionDto
                // objects.
                if (condition.getGroupId() == null) {
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            //针对group_id进行分组操作
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream().collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            //查看分组总数和当前下标
            int count = groupBy.size();
            // current counts the groups already closed, so and is written after every group except
            // the last.
            int current = 0;
            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");
                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    // As with tree leaves, the field name wins over the condition id, and each
                    // value condition is produced by switchCondition.
                    String fieldName = condition.getFieldName() == null ? condition.getConditionId() : condition.getFieldName();
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    //一组条件之间用or连接
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                //处理多组之间逻辑
                if (current < (count - 1)) {
                    whereSql.append(" and ");
                    current = current + 1;
                }

            }
        }
        return whereSql;
    }

    /**
     * 构建orderby字段
     */
    @Override
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFieldDtos) {
        // Plain list ordering: each order field that has a field type becomes t1.<column> asc or
        // desc followed by a comma, and the trailing comma is deleted at the end. Order fields
        // with a null field type are skipped entirely.
        logger.info("DataSourceLog => 开始构建orderBy字段");
        StringBuilder orderbySb = new StringBuilder();
        orderbySb.append(" order by ");
        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            String fieldAlias = orderFieldDto.getFieldAlias();
            String fieldText = getFieldText(fieldId, fieldName, fieldAlias);
            //增加校验
            SecurityUtil.sqlCheckAllowCn(fieldText.replace("\"", ""));
            FieldType fieldType = orderFieldDto.getFieldType();
            if (fieldType != null) {
                String type = FieldTypeUtil.convertFieldType(fieldType.value());
                LogicField fieldInfo = getFieldInfo(fieldText);
                // The stored column type from getFieldInfo is compared with the configured type to
                // decide on numeric sorting. Example: text values 9 and 10 sort as 10, 9 as
                // strings but as 9, 10 after the *1 suffix.
                String dbFieldType = fieldInfo.getDbFieldType();
                //字段的类型和配置字段类型不符，进行强制转换
                if (StringUtils.equals(type, "Number")
                        && !DBUtil.isNumber(dbFieldType)) {
                    //增加t1表名前缀
                    orderbySb.append("t1").append(".")
                            .append(fieldText).append(" *1 ")
                            .append(orderFieldDto.getIsAsc() ? " asc" : " desc").append(" ,");
                } else {
                    //增加t1表名前缀
                    orderbySb.append("t1")
                            .append(".")
                            .append(fieldText)
                            .append(orderFieldDto.getIsAsc() ? " asc" : " desc")
                            .append(" ,");
                }
            }
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Turns one leaf condition into SQL: compareType selects both a format template from
     * CONDITIONTYPE_MAP and one of the branches below, while conditionType and the column's stored
     * type from getFieldInfo decide quoting and date handling. The column name is checked with
     * sqlCheckAllowCn and the value escaped with ecodeForSql before any branch uses them.
     * conditionId must not be null, since it is dereferenced first.
     */
    public static StringBuilder switchCondition(String conditionId, String compareType, String conditionValue, String conditionType) {
        // The current database id is consulted only by the like branch.
        String databaseId = DatabaseUtil.getDatabaseId();
        StringBuilder wheresql = new StringBuilder();
        String conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType);
        //$...$ 形式的占位条件直接恒真
        if (conditionId.startsWith("$") && conditionId.endsWith("$")) {
            wheresql.append(" 1=1 ");
            return wheresql;
        }
        try {
            // The id "1" short-circuits to 1 = 1 before the name check and escaping.
            if (conditionId.equals("1")) {
                return wheresql.append(" 1 = 1 ");
            }
            //校验字段名并转义条件值
            SecurityUtil.sqlCheckAllowCn(conditionId);
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
        } catch (Exception e) {
            //抛出异常的情况，做处理
            logger.error("DataSourceError => ", e);
            // When the check or the escaping throws, the error is logged and null is returned
            // instead of a fragment.
            return null;
        }
        //获取字段信息
        LogicField fieldInfo = getFieldInfo(conditionId);
        // The field info fetched just above is shared by the branches that depend on the stored
        // type (date, numeric and String checks), and this transformer is passed to every
        // timeInterval call.
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        //范围条件
        if ("range".equalsIgnoreCase(compareType)) {
            // Range values are handled entirely in buildRangeCondition, which reads its own field
            // info and transformer.
            return buildRangeCondition(conditionId, conditionValue, conditionType);
        }
        //oracle中表示 '' 是null，针对isnull和isnotnull不区分dbFieldType
        if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            // isNull and isNotNull use a separate template whose key is the compare type followed
            // by oracle, and the quoted column is passed to it twice.
            conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            conditionId = "\"" + conditionId + "\"";
            wheresql.append("(").append(String.format(conditionModel, conditionId, conditionId)).append(")");
        } else if ("neq".equalsIgnoreCase(compareType) || "eq".equalsIgnoreCase(compareType)) {
            //oracle兼容时间类型
            if (FieldType.DATE.equals(fieldInfo.getFieldType())
                    && "eq".equalsIgnoreCase(compareType)
                    && StringUtils.equalsIgnoreCase("Date", fieldInfo.getDbFieldType())) {
                // eq on a field configured as DATE and stored as Date is built by timeInterval
                // with = instead of a plain string comparison.
                timeInterval("=", conditionValue, "\"" + conditionId + "\"", wheresql, dateRangeTransformer);
            } else {
                //不等于时查不出null值，需要补充is null条件
                String originalConditionId = "\"" + conditionId + "\"";
                if (FieldType.DATE.equals(fieldInfo.getFieldType())
                        && "neq".equalsIgnoreCase(compareType)
                        && StringUtils.equalsIgnoreCase("Date", fieldInfo.getDbFieldType())) {
                    // neq on such a date field also keeps null rows: the timeInterval text is
                    // wrapped as (<text> or "<column>" is null ).
                    timeInterval("!=", conditionValue, "\"" + conditionId + "\"", wheresql, dateRangeTransformer);
                    StringBuilder finalWhere = new StringBuilder();
                    finalWhere.append("(").append(wheresql).append(" or ").append(originalConditionId).append(" is null ) ");
                    return finalWhere;
                } else {
                    // Other eq and neq values are formatted into the template; for numeric stored
                    // types every single quote is removed so the value is compared as a number.
                    // Example: if the template quotes its value, 5 becomes '5' and the stripping
                    // leaves 5.
                    String format = String.format(conditionModel, conditionValue);
                    //如果这个字段是数字的话
                    if (DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                        format = format.replace("'", "");
                    }
                    wheresql.append("\"" + conditionId + "\"").append(format);
                    // neq discards the plain text and rebuilds it with or "<column>" is null,
                    // because a not-equal comparison is never true for null values.
                    if ("neq".equalsIgnoreCase(compareType)) {
                        wheresql = new StringBuilder();
                        wheresql.append("(").append("\"" + conditionId + "\"").append(format).append(" ")
                                .append(" or ").append("\"" + conditionId + "\"").append(" is null ) ");
                    }
                }
            }
        } else if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
            // Both like and notLike wrap the value in % on each side; the template decides which
            // operator is used.
            conditionValue = "%" + conditionValue + "%";
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append("\"" + conditionId + "\"")
                        .append(",'%Y-%m-%d %H:%i:%s') ").append(String.format(conditionModel, conditionValue));
            } else {
                //oracle的null值没有办法like，需要做兼容
                if ("oracle".equalsIgnoreCase(databaseId) || "postgresql".equalsIgnoreCase(databaseId)) {
                    // On oracle and postgresql the column is cast to VARCHAR(4000) before IFNULL,
                    // and other databases apply IFNULL to the column directly; either way a null
                    // becomes an empty string that the pattern can be tested against.
                    wheresql.append("IFNULL(CAST(").append("\"").append(conditionId).append("\"").append(" AS VARCHAR(4000)),'')").append(String.format(conditionModel, conditionValue));
                } else {
                    wheresql.append("IFNULL(").append("\"").append(conditionId).append("\"").append(",'')").append(String.format(conditionModel, conditionValue));
                }
            }
        } else if ("containedWith".equalsIgnoreCase(compareType) || "notContainedWith".equalsIgnoreCase(compareType)) {
            // Contained-with reverses the sides: the quoted value is the literal on the left and
            // the column goes into the template.
            wheresql.append("'").append(conditionValue).append("'").append(String.format(conditionModel, "\"" + conditionId + "\""));
            // For String stored types, containedWith also requires the column to be non-null;
            // notContainedWith adds no such test.
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType())) {
                if ("containedWith".equalsIgnoreCase(compareType)) {
                    wheresql.append(" and ").append("\"").append(conditionId).append("\"").append(" is not null ");
                }
            }
            //like开头结尾
        } else if ("startWith".equalsIgnoreCase(compareType)) {
            // startWith appends % so the value acts as a prefix pattern.
            conditionValue = conditionValue + "%";
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append("\"" + conditionId + "\"")
                        .append(",'%Y-%m-%d %H:%i:%s')").append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("\"" + conditionId + "\"").
                        append(String.format(conditionModel, conditionValue));
            }
        } else if ("unStartWith".equalsIgnoreCase(compareType)) {//兼容null情况
            // unStartWith keeps null rows by adding or "<column>" is null inside the parentheses.
            conditionValue = conditionValue + "%";
            wheresql.append("(");
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append("\"" + conditionId + "\"")
                        .append(",'%Y-%m-%d %H:%i:%s')").append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("\"" + conditionId + "\"")
                        .append(String.format(conditionModel, conditionValue));
            }
            wheresql.append(" or ").append("\"" + conditionId + "\"").append(" is  null ").append(")");
        } else if ("endWith".equalsIgnoreCase(compareType)) {
            // endWith prepends % so the value acts as a suffix pattern.
            conditionValue = "%" + conditionValue;
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append("\"" + conditionId + "\"")
                        .append(",'%Y-%m-%d %H:%i:%s'").append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("\"" + conditionId + "\"")
                        .append(String.format(conditionModel, conditionValue));
            }
            //兼容null情况
        } else if ("unEndWith".equalsIgnoreCase(compareType)) {
            wheresql.append("(");
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append("\"" + conditionId + "\"")
                        .append(",'%Y-%m-%d %H:%i:%s'").append(String.format(conditionModel, conditionValue)).append("' or ")
                        .append("\"" + conditionId + "\"").append(" is null ");
            } else {
                wheresql.append("\"" + conditionId + "\"").append(" not  like '%").append(conditionValue).append("' or ").append("\"" + conditionId + "\"").append(" is null ").append(")");
            }
        } else if (("in".equalsIgnoreCase(compareType)) || "notIn".equals(compareType)) {
            //oracle最多1000个,字符串，或者number类型
            String dbFieldType = fieldInfo.getDbFieldType();
            // A numeric stored type with an empty or numeric conditionType keeps the values
            // unquoted; every other combination quotes each value.
            if (DBUtil.isNumber(dbFieldType)
                    && (!StringUtils.isNotEmpty(conditionType) || DBUtil.isNumber(conditionType))) {
                // Values are split on commas, so a single value cannot itself contain a comma.
                List<Object> ins = Lists.newArrayList(conditionValue.split(","));
                //参数达到1000个时分批生成in条件
                if (ins.size() >= 1000) {
                    // At 1000 or more values the whole condition comes from generateInCondition,
                    // with NUMBER marking unquoted values, and is returned at once; the last
                    // argument is true for in and false for notIn.
                    wheresql.append(generateInCondition("\"" + conditionId + "\"", ins, FieldType.NUMBER, "in".equalsIgnoreCase(compareType)));
                    return wheresql;
                }
            } else {
                // Non-numeric path: with fewer than 1000 values each one is wrapped in single
                // quotes. Example: a,b becomes 'a','b' before it is formatted into the template.
                List<Object> ins = Lists.newArrayList(conditionValue.split(","));
                if (ins.size() >= 1000) {
                    //由于不是数字的in需要加''
                    wheresql.append(generateInCondition("\"" + conditionId + "\"", ins, null, "in".equalsIgnoreCase(compareType)));
                    return wheresql;
                }
                StringBuilder inBuilder = new StringBuilder();
                for (Object in : ins) {
                    inBuilder.append("'").append(in).append("'").append(",");
                }
                inBuilder.deleteCharAt(inBuilder.length() - 1);
                conditionValue = inBuilder.toString();
            }
            wheresql.append("\"" + conditionId + "\"").
                    append(String.format(conditionModel, conditionValue));
        } else if ("lt".equalsIgnoreCase(compareType)
                && "Date".equalsIgnoreCase(conditionType)) {
            // Date ordering comparisons go through timeInterval; lt, ltAndEq, gt and gtAndEq with
            // a non-Date condition type fall through to the final branch instead.
            timeInterval(" < ", conditionValue, "\"" + conditionId + "\"", wheresql, dateRangeTransformer);
        } else if ("ltAndEq".equalsIgnoreCase(compareType)
                && "Date".equalsIgnoreCase(conditionType)) {
            timeInterval(" <= ", conditionValue, "\"" + conditionId + "\"", wheresql, dateRangeTransformer);
        } else if ("gt".equalsIgnoreCase(compareType)
                && "Date".equalsIgnoreCase(conditionType)) {
            timeInterval(" > ", conditionValue, "\"" + conditionId + "\"", wheresql, dateRangeTransformer);
        } else if ("gtAndEq".equalsIgnoreCase(compareType)
                && "Date".equalsIgnoreCase(conditionType)) {
            timeInterval(" >= ", conditionValue, "\"" + conditionId + "\"", wheresql, dateRangeTransformer);
        } else if ("aggregate".equalsIgnoreCase(compareType) || "unaggregate".equalsIgnoreCase(compareType)) {//在或者不在
            // aggregate and unaggregate delegate to getFindInSet, with the boolean choosing the
            // positive form for aggregate.
            wheresql.append(getFindInSet(conditionValue, "\"" + conditionId + "\"", "aggregate".equalsIgnoreCase(compareType), false));

            // 组织id 属于 能查出的分部ids
        } else if (DataSourceConstant.EM_DEPART_SPECIAL_CONDITION.contains(compareType.toLowerCase())
                && DataSourceConstant.FIELD_TYPES.contains(conditionType.toLowerCase())) {
            // Department-style comparisons are chosen by the lowercased compare type and condition
            // type and built against table alias t1; both strings must be non-null to reach this
            // test without an exception.
            wheresql.append(buildEmDepartCondition(conditionId, conditionValue, compareType, conditionType, "t1"));
        } else {
            //非数字类型的值加引号
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                conditionValue = "'" + conditionValue + "'";
            }
            // Fallback for every other compare type: the quoted column followed by the template.
            // Example: conditionType Number with value 5 stays 5, while text abc becomes 'abc'.
            wheresql.append("\"" + conditionId + "\"").append(String.format(conditionModel, conditionValue));
        }
        return wheresql;
    }

    /**
     * 处理between and的情况
     */
    private static StringBuilder buildRangeCondition(String conditionId, String conditionValue, String conditionType) {
        // Expects low~high, with * on either side meaning no bound, and returns the bounds joined
        // by and inside parentheses; an empty value returns 1 = 1 instead.
        StringBuilder wheresql = new StringBuilder();
        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }
        LogicField fieldInfo = getFieldInfo(conditionId);
        String dbFieldType = fieldInfo.getDbFieldType();
        //*代表不限制上限或下限
        wheresql.append("(");
        // Example: Number 5~20 on column f gives ("f" >= 5 and "f" <= 20), and 5~* gives ("f" >=
        // 5).
        String[] split = conditionValue.split("~");
        boolean left = StringUtils.equals(split[0], "*");
        boolean right = StringUtils.equals(split[1], "*");
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        //处理开始
        if (!left) {
            String rangeLeft;
            //如果是数字直接获取左边的范围,不是数字则需要一定的转换
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                // Number bounds are used as written; Date bounds on a Date-stored column go
                // through getDateRangeAfter for the lower end and getDateRangeBefore for the upper
                // end; anything else is quoted.
                rangeLeft = split[0];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && StringUtils.equalsIgnoreCase(dbFieldType, "Date")) {//字段是时间类型
                rangeLeft = "'" + dateRangeTransformer.getDateRangeAfter(split[0]) + "'";
            } else {
                rangeLeft = "'" + split[0] + "'";
            }
            wheresql.append("\"" + conditionId + "\"")
                    .append(" >= ").append(rangeLeft);
        }
        //上下限都有时用and连接
        if (!left && !right) {
            wheresql.append(" and ");
        }
        if (!right) {
            String rangeRight;
            //如果是数字直接获取右边的范围,不是数字则需要一定的转换
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeRight = split[1];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && StringUtils.equalsIgnoreCase(dbFieldType, "Date")) {
                rangeRight = "'" + dateRangeTransformer.getDateRangeBefore(split[1]) + "'";
            } else {
                rangeRight = "'" + split[1] + "'";
            }
            wheresql.append("\"" + conditionId + "\"")
                    .append(" <= ").append(rangeRight);
        }
        wheresql.append(")");
        return wheresql;
    }


    /**
     * 增加表名区分字段
     * 构建select字段
     */
    @Override
    public StringBuilder generateQueryField(List<QueryFieldDto> list) {
        // Builds a list of t1."<name>" as "<name>" entries, writing the DISTINCT keyword once, in
        // front of the first entry marked DISTINCT.
        logger.info("DataSourceLog => 开始构建select条件");
        //将DISTINCT字段交换到首位
        int j = 0;
        AtomicInteger aggregatorTypeTime = new AtomicInteger();
        for (int i = 0; i < list.size(); i++) {
            if (AggregatorType.DISTINCT.equals(list.get(i).getAggregatorType())) {
                j = i;
                break;
            }
        }
        //交换元素
        if (j > 0) {
            // Moves the first DISTINCT field to index 0 of the caller's list; j stays 0 when there
            // is no DISTINCT field or the first one already is, and no swap happens.
            Collections.swap(list, j, 0);
        }
        // Keyed by resolved name ignoring case: the select list comes out sorted alphabetically,
        // names differing only in case collapse into one column, and the later aggregator type
        // wins for a repeated name.
        Map<String, AggregatorType> queryFieldsMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (QueryFieldDto field : list) {
            String fieldText = getFieldText(field.getFieldId(), field.getFieldName());
            queryFieldsMap.put(fieldText, field.getAggregatorType());
        }
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (MapUtils.isNotEmpty(queryFieldsMap)) {
            queryFieldsMap.forEach((field, v) -> {
                selectBuilder.append(" ");
                // The counter keeps DISTINCT to a single occurrence; an AtomicInteger is used
                // because the lambda can only capture effectively final variables.
                if (AggregatorType.DISTINCT.equals(v) && aggregatorTypeTime.get() == 0) {
                    selectBuilder.append(AggregatorType.DISTINCT).append("");
                    aggregatorTypeTime.getAndIncrement();
                }
                selectBuilder.append(" ")
                        .append("t1.")
                        .append("\"")
                        .append(field)
                        .append("\"")
                        .append(" ")
                        .append("as")
                        .append(" ")
                        .append("\"")
                        .append(field)
                        .append("\"")
                        .append(" ").append(",");
            });
            // Removes the comma after the last column.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 增加表名区分字段
     * 构建统计字段信息条件
     */
    @Override
    public StringBuilder generateStatField(List<StatFieldDto> statFieldDtos) {
        // Builds one aggregate per stat field as <fn>(t1."<name>") aliased "s_<short>_<name>",
        // adding distinct for DISTINCTCOUNT and *1 for AVG, SUM, MAX and MIN. Example: an AVG on
        // score becomes <fn>(t1."score"*1) as "s_<short>_score", where <fn> and <short> come from
        // SqlSegmentUtil.
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
                String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(statType).append("(");
                //处理唯一计数(distinct去重)
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                selectBuilder.append("t1").append(".").append("\"").append(getFieldText(fieldId, fieldName)).append("\"");
                //数字类型聚合增加隐式转换
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())
                ) {
                    selectBuilder.append("*1");
                }
                selectBuilder.append(")")
                        .append(" ").append(" as ")
                        .append("\"")
                        .append("s_").append(statShowName).append("_").append(getFieldText(fieldId, fieldName))
                        .append("\"").append(" ")
                        .append(",");
            }
            // Removes the comma after the last aggregate.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            //没有统计字段时默认count(1)
            selectBuilder.append("count(1)").append(" as ").append("\"").append("agg").append("\"").append(" ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }
    /**
     * 增加表名区分字段
     * 构建统计字段信息条件
     */
    public StringBuilder generateStatFieldOracle(List<StatFieldDto> statFieldDtos) {
        // Produces the same text as generateStatField for the same input: per-field aggregates
        // aliased s_<short>_<name>, or count(1) as "agg" when the list is empty.
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
                String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                selectBuilder.append(statType).append("(");
                //处理唯一计数(distinct去重)
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                selectBuilder.append("t1").append(".").append("\"").append(getFieldText(fieldId, fieldName)).append("\"");
                //数字类型聚合增加隐式转换
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())
                ) {
                    selectBuilder.append("*1");
                }
                selectBuilder.append(")")
                        .append(" ").append(" as ")
                        .append("\"")
                        .append("s_").append(statShowName).append("_").append(getFieldText(fieldId, fieldName))
                        .append("\"").append(" ")
                        .append(",");
            }
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            //没有统计字段时默认count(1)
            selectBuilder.append("count(1)").append(" as ").append("\"").append("agg").append("\"").append(" ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 构建groupby字段
     */
    @Override
    public StringBuilder generateGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        // Lists each group field as t1.<quoted column>, or as the buildDateGroupBy expression for
        // Date fields, matching the expressions generateGroupStatFields selects, since grouped
        // expressions in the select must be repeated in group by. The final comma is deleted.
        logger.info("DataSourceLog => 开始构建GroupBy字段");
        StringBuilder groupBySb = new StringBuilder();
        groupBySb.append(" group by ");
        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {
            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = "\"" + getFieldText(fieldId, fieldName) + "\"";
            if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                String dateRange = groupFieldDto.getDateRange();
                String dateGroupField = buildDateGroupBy(groupField, dateRange);
                groupBySb.append(dateGroupField)
                        .append(" ").append(" ,");
            } else {
                groupBySb.append("t1").append(".").append(groupField).append(" ").append(" ,");
            }
        }
        groupBySb.deleteCharAt(groupBySb.length() - 1);
        logger.info("DataSourceLog => groupBy:{}", groupBySb);
        return groupBySb;
    }

    /**
     * 拼接统计分析条件下(order by)
     */
    @Override
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        // Orders grouped results by output aliases rather than source columns: count sorts on
        // "count", a group field on "g_<name>", and a stat field on its alias or on
        // "s_<short>_<result name>". Order fields matching nothing are ignored. Returns an empty
        // builder when group or stat fields are missing.
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        orderbySb.append(" order by ");
        //保持排序字段顺序
        Map<String, String> orderFieldsMap = new LinkedHashMap<>();
        // A field matching both a group field and a stat field adds two keys, and a repeated key
        // keeps its first position but takes the later direction.
        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();
            //按照count排序
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderFieldsMap.put("\"count\"", orderFieldDto.getIsAsc() ? " asc" : " desc");
                continue;
            }
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    String fieldText = getFieldText(gFieldId, gFieldName);
                    //增加校验
                    SecurityUtil.sqlCheckAllowCn(fieldText.replace("\"", ""));
                    //增加g_标识
                    orderFieldsMap.put("\"g_" + fieldText
                            + "\"", orderFieldDto.getIsAsc() ? " asc" : " desc");
                }
            }
            for (GroupStatFieldDto groupStatField : groupStatFields) {
                String gsFieldId = groupStatField.getFieldId();
                if (StringUtils.equals(fieldId, gsFieldId)) {
                    String gsFieldName = groupStatField.getFieldName();
                    String gsFieldAlias = groupStatField.getFieldAlias();
                    if (StringUtils.isNotEmpty(gsFieldAlias)) {
                        //增加校验
                        SecurityUtil.sqlCheckAllowCn(gsFieldAlias);
                        orderFieldsMap.put("\"" + gsFieldAlias + "\"", orderFieldDto.getIsAsc() ? " asc" : " desc");
                    } else {
                        String resultFieldText = getResultFieldText(gsFieldId, gsFieldName, gsFieldAlias);
                        //增加校验
                        SecurityUtil.sqlCheckAllowCn(resultFieldText);
                        orderFieldsMap.put("\"s_" + SqlSegmentUtil.aggNameShort(groupStatField.getAggregator()) + "_" + resultFieldText
                                + "\"", orderFieldDto.getIsAsc() ? " asc" : " desc");
                    }
                }
            }
        }
        // Each entry is written as key, a space, then the direction (which itself starts with a
        // space), followed by a comma that the next line removes for the last entry.
        orderFieldsMap.forEach((fieldNam, ascOrDesc) -> orderbySb.append(fieldNam).append(" ").append(ascOrDesc).append(","));
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderBy for group:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Emits a single sort key: it returns as soon as the first order field resolves to count, a
     * group field or a stat field, so later order fields are never used. Stat fields are sorted on
     * "s_<short>_<result name>" even when an alias is set.
     */
    public StringBuilder generateOrderByOracle(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        orderbySb.append(" order by ");
        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();
            //按照count排序
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderbySb.append("\"").append("count").append("\"").append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                return orderbySb;
            }
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    String fieldText = getFieldText(gFieldId, gFieldName);
                    //增加校验
                    SecurityUtil.sqlCheckAllowCn(fieldText.replace("\"", ""));
                    //增加g_标识
                    orderbySb.append("\"").append("g_").append(fieldText).append("\"").append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
            }
            for (GroupStatFieldDto groupStatField : groupStatFields) {
                String gsFieldId = groupStatField.getFieldId();
                if (StringUtils.equals(fieldId, gsFieldId)) {
                    String gsFieldName = groupStatField.getFieldName();
                    String gsFieldAlias = groupStatField.getFieldAlias();
                    String resultFieldText = getResultFieldText(gsFieldId, gsFieldName, gsFieldAlias);
                    //增加校验
                    SecurityUtil.sqlCheckAllowCn(resultFieldText.replace("\"", ""));
                    //增加s_标识
                    orderbySb.append("\"").append("s_").append(SqlSegmentUtil.aggNameShort(groupStatField.getAggregator())).append("_").append(resultFieldText).append("\"").append(orderFieldDto.getIsAsc() ? " asc" : " desc");
                    return orderbySb;
                }
            }

        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;

    }

    /**
     * 处理queryField中的字段，字段去重
     */
    private static StringBuilder generateQueryFieldAndOrderField(List<QueryFieldDto> queryFieldDtos, List<OrderFieldDto> orderFields, StringBuilder selectBuilder) {
        // Field ids are lowercased on both sides, so an order field is skipped when any query
        // field has the same id in another case. Example: query field Name with order fields name
        // and age adds only t1."age" as "age". Field ids must not be null.
        List<String> queryFields = queryFieldDtos.stream()
                .map(e -> e.getFieldId().toLowerCase())
                .collect(Collectors.toList());
        List<OrderFieldDto> orderFieldDtoList = orderFields.stream()
                .filter(item -> !queryFields.contains(item.getFieldId().toLowerCase()))
                .collect(Collectors.toList());
        // A comma is written first to continue the existing select list; when no order field
        // remains it is the character deleted at the end, leaving the list as it was.
        selectBuilder.append(",");
        for (OrderFieldDto orderField : orderFieldDtoList) {
            String fieldId = orderField.getFieldId();
            // Order field ids go into the SQL as written, so each one is checked before use.
            SecurityUtil.sqlCheckAllowCn(fieldId);
            selectBuilder.append(" ")
                    .append("t1.")
                    .append("\"")
                    .append(fieldId)
                    .append("\"")
                    .append(" ")
                    .append("as")
                    .append(" ")
                    .append("\"")
                    .append(fieldId)
                    .append("\"")
                    .append(" ").append(",");
        }
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info(" generateQueryFieldAndOrderField  sql:", selectBuilder.toString());
        return selectBuilder;
    }


}

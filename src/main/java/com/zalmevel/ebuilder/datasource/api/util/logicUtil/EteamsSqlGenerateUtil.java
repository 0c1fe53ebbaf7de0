/*
 * Builds a dialect-specific SQL query string from a QueryDto for an eteams data source.
 * generateSql is the entry point. Join queries go to the superclass join builder. Otherwise
 * generateSql resolves the logic table through a Spring-looked-up service and records the data
 * source id, group id and eteams SQL type in LogicBaseCache.datasourceThreadLocal. It then either
 * delegates to the Oracle variant or assembles select, from, where, group by and order by
 * fragments from the builders overridden here. switchCondition and buildRangeCondition read that
 * thread-local map, so generateSql must populate it in the same thread before any where clause is
 * built.
 */
package com.zalmevel.ebuilder.datasource.api.util.logicUtil;

import com.alibaba.fastjson.JSONObject;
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
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.SqlFunctionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.LogicSqlSegmentService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.util.DBUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.FieldTypeUtil;
import com.zalmevel.ebuilder.datasource.api.util.SqlGenerateUtil;
import com.zalmevel.ebuilder.datasource.api.util.SqlSegmentUtil;
import com.zalmevel.framework.utils.WeaverConfigUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring bean named eteamsSqlGenerateUtil that subclasses SqlGenerateUtil and overrides its
 * select, where, group-by and order-by builders. The inherited join, parse, placeholder and
 * scheme-removal helpers are combined with the eteams-specific fragments produced here.
 */
@Service("eteamsSqlGenerateUtil")
public class EteamsSqlGenerateUtil extends SqlGenerateUtil {

    /**
     * Separate generator that receives the whole request when the target is oracle with
     * eteamsSqlType modelSql, or when the target is hana; generateSql returns its result
     * unchanged.
     */
    @Qualifier("eteamsSqlGenerateOracleUtil")
    @Autowired
    private EteamsSqlGenerateOracleUtil eteamsSqlGenerateOracleUtil;

    private static final Logger logger = LoggerFactory.getLogger(EteamsSqlGenerateUtil.class);

    /**
     * Consulted only when deciding whether schema names are stripped from the finished SQL;
     * isAllinone must be true together with the logic table's remover flag.
     */
    @Autowired
    private WeaverConfigUtils weaverConfigUtils;

    /**
     * Chooses the select clause by queryType: getListData, getStatData, getChartData, getCountData
     * or getPrimaryData. Any other value leaves the select builder empty, so the result then
     * starts with the from clause. The fragments are concatenated in the fixed order select, from,
     * where, group by, order by, then optionally wrapped, dialect-converted and
     * placeholder-substituted.
     */
    @Override
    public String generateSql(QueryDto queryDto, String queryType) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => eteams => querDto:{}", JSONObject.toJSONString(queryDto));
        }
        logger.info("DataSourceLog => eteams => queryType:{}", queryType);

        // Stored on the DTO so the superclass helpers that later receive queryDto (join
        // generation, condition-string parsing, placeholder replacement) can see which query type
        // is being built.
        queryDto.setQueryType(queryType);

        // Each clause lives in its own builder; several branches below replace a builder with a
        // fresh one returned by a helper rather than appending to it.
        StringBuilder selectBuilder = new StringBuilder();
        StringBuilder whereBuilder = new StringBuilder();
        StringBuilder groupFieldBuilder = new StringBuilder();
        StringBuilder orderBuilder = new StringBuilder();

        DynamicParamDto dynamicParam = queryDto.getDynamicParams();
        //查询字段  分组后的字段名称  !!!!!注意虚拟字段的取值
        List<QueryFieldDto> queryFieldList = queryDto.getQueryFields();
        //统计字段的字段信息
        List<StatFieldDto> statFieldDtoList = queryDto.getStatFields();
        //分组字段对应 统计字段的信息  !!!!!注意虚拟字段的取值
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();

        List<OrderFieldDto> orderFields = queryDto.getOrderFields();

        // The group id is forwarded to every parseSql conversion call and stored in the
        // thread-local map for later lookups.
        String groupId = queryDto.getGroupId();

        //表ID 可以是物理表 或者逻辑表
        String tableId = queryDto.getTableId();
        // 跨表关联的情况   1、跨相同数据库内的表关联   2、检索低代码中的表
        if (CollectionUtils.isNotEmpty(queryDto.getJoinDtos())) {
            // With joins present, the superclass generateJoinSql produces the whole statement and
            // none of the single-table logic below runs. For a non-mysql database the join SQL is
            // converted with parseSql. If that conversion throws, the exception is logged and the
            // empty string initialised just below is returned.
            Map<String, Object> map = LogicBaseCache.datasourceThreadLocal.get();
            boolean existTeantKey = false;
            if (Objects.nonNull(map) && Objects.nonNull(map.get("existTenantKey"))) {
                existTeantKey = (Boolean) map.get("existTenantKey");
            }
            String joinSql = super.generateJoinSql(queryDto, queryType, false);
            String finalSql = "";
            // 不是通过datasource建立连接的，需要传递DataSearch的sql到不同数据库个性区；
            if (!"mysql".equals(DatabaseUtil.getDatabaseId())) {
                try {
                    finalSql = super.parseSql(joinSql.toString(), DatabaseUtil.getDatabaseId(), groupId);
                } catch (Exception e) {
                    logger.error("DataSourceLog-->sql转换异常信息: ", e);
                }
                return finalSql;
            }

            return joinSql;
        }

        //获取对应建模的表名
        LogicCommonService logicCommonService = DataSourceSpringContext.getApplicationContext().getBean(
                "dataSearchLogicCommonService", LogicCommonService.class);
        // Guard on the looked-up LogicCommonService bean; when it is null a WeaException naming
        // the groupId is thrown before any table lookup.
        if (Objects.isNull(logicCommonService)) {
            throw new WeaException("DataSourceErrorLog-------根据" + groupId + "没有获取到相关的实现类----");
        }
        //获取当前的数据源
        Map<String, Object> dataSourceIdMap = LogicBaseCache.datasourceThreadLocal.get();
        // If the thread already holds a map, the puts below mutate it in place. A newly created
        // map only becomes visible to other methods once it is set back into the thread-local
        // further down.
        if (MapUtils.isEmpty(dataSourceIdMap)) {
            dataSourceIdMap = new HashMap<>();
        }
        dataSourceIdMap.put("sourceType", SourceType.ETEAMS.getFace());
        // 构造fileMap
        Map<String, Boolean> filedMap = collectFieldInUse(queryDto);
        LogicTableQuery logicTableQuery = new LogicTableQuery(tableId, filedMap, queryDto);
        //获取逻辑表的信息
        LogicTable logicTable = logicCommonService.getTableById(logicTableQuery);
        //建模动态SQL，直接返回
        if (!logicTable.getNeedDatasourceAssemble()) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog-->无须数据源进行组装sql-->{}", JSONObject.toJSONString(logicTable));
            }
            return logicTable.getTable();
        }
        //获取表的信息
        String originsSql = logicTable.getTable();
        // Falls back to the current database id from DatabaseUtil when the logic table names no
        // target data source. The resulting id drives delegation, dialect conversion, null
        // handling in switchCondition and the sqlServer top clause.
        String targetDataSourceId = StringUtils.isEmpty(logicTable.getTargetDataSourceId()) ? DatabaseUtil.getDatabaseId() : logicTable.getTargetDataSourceId();
        //eteams相关配置
        String eteamsSqlType = logicTable.getEteamsSqlType();

        dataSourceIdMap.put("dataSourceId", targetDataSourceId);
        dataSourceIdMap.put("groupId", groupId);
        dataSourceIdMap.put("eteamsSqlType", eteamsSqlType);
        // Must run before the Oracle handoff and before generateWhereSql. switchCondition and
        // buildRangeCondition read dataSourceId from this map to pick null, like and containment
        // forms.
        LogicBaseCache.datasourceThreadLocal.set(dataSourceIdMap);

        // Example: target oracle with eteamsSqlType modelSql delegates; oracle with any other type
        // is built here; hana delegates whatever the type is. Comparisons ignore case.
        if (("oracle".equalsIgnoreCase(targetDataSourceId) && "modelSql".equalsIgnoreCase(eteamsSqlType)) || "hana".equalsIgnoreCase(targetDataSourceId)) {
            return eteamsSqlGenerateOracleUtil.generateSql(queryDto, queryType);
        }
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => logic => logicTable:{}", JSONObject.toJSONString(logicTable));
        }
        //建模表 获取参数
        if (logicTable.getTableType() == 1) {
            String parseSql = super.parseSystemParam(originsSql, dynamicParam);
            logicTable.setTable(parseSql);
        }
        //自定义sql语句
        if (logicTable.getTableType() == 2) {
            LogicSqlSegmentService logicSqlSegmentService = DataSourceSpringContext.getApplicationContext().getBean(
                    "dataSearchLogicSqlSegmentService", LogicSqlSegmentService.class);
            //获取参数
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            String tableSegment = logicSqlSegmentService.generateLogicSql(tableId, filedMap.keySet(), dynamicParams);
            String parseSql = super.parseSystemParam(tableSegment, dynamicParam);
            logicTable.setTable(parseSql);
        }

        //分组字段
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        //统计字段中有计数字段
        boolean statGroupCount = queryDto.isStatGroupCount();
        //统计字段中有计数字段中有百分比
        boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();

        //根据不同查询类型-> 构造sql
        if (StringUtils.equals(queryType, "getListData")) {
            //有查询字段的情况
            if (CollectionUtils.isNotEmpty(queryFieldList)) {
                //构造select语句
                selectBuilder = generateQueryField(queryFieldList);
                //排序字段不包含在查询字段内的特殊处理
                if (CollectionUtils.isNotEmpty(orderFields)) {
                    // Order fields that are not also query fields are added as extra select
                    // columns. This lets the ORDER BY built later reference them by the same
                    // t1.<id> names.
                    selectBuilder = generateQueryFieldAndOrderField(queryFieldList, orderFields, selectBuilder);
                }
            }
            //有统计字段情况  没有查询字段的情况  !!!!!!注意虚拟字段的取值
            else if (CollectionUtils.isNotEmpty(statFieldDtoList)) {
                // In getListData the branches take precedence in this order: query fields, then
                // stat fields, then group fields with group stats, and finally select t1.* when
                // none of these are present.
                selectBuilder = generateStatField(statFieldDtoList);
            }
            //有分组字段的情况  分组统计字段的情况
            else if (CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isNotEmpty(groupFields)) {
                selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
            }
            //以上的情况都不存在  构造select * 语句
            else {
                selectBuilder.append("select t1.* ");
            }
        } else if (StringUtils.equals(queryType, "getStatData")) {
            selectBuilder = generateStatField(statFieldDtoList);
        } else if (StringUtils.equals(queryType, "getChartData")) {
            selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
        } else if (StringUtils.equals(queryType, "getCountData")) {
            if (CollectionUtils.isEmpty(groupFields)) {
                // Without grouping a single count row is selected. With grouping only the group
                // columns are selected here, and the whole query is wrapped later so the outer
                // count returns the number of groups.
                selectBuilder.append("select count(1) as count ");
            } else {
                selectBuilder = generateGroupFields(groupFields);
            }
        } else if (StringUtils.equals(queryType, "getPrimaryData")) {
            selectBuilder.append("select distinct id ");
        }

        //期望计数 start
        if (statGroupCount) {
            // The extra count column is added only in the pure grouping shape: group fields and
            // group stat fields present and no query fields. This is the same condition under
            // which GROUP BY is emitted below, so count(1) is per group.
            if (CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isEmpty(queryFieldList)) {
                selectBuilder.append(", count(1) as count ");
            }
        }

        // 处理sqlFunction
        if (CollectionUtils.isNotEmpty(queryDto.getSqlFunctionList()) && CollectionUtils.isEmpty(queryDto.getJoinDtos())) {
            // Appends each SQL function as an aliased column after the existing select columns.
            // The trailing space keeps the from clause from running into the last alias.
            selectBuilder = generateFunctionSql(selectBuilder, queryDto.getSqlFunctionList()).append(" ");
        }

        //构造from语句
        StringBuilder fromBuilder = generateFromSqlFroEteams(logicTable);
        //构造where语句
        whereBuilder.append(generateWhereSql(queryDto));
        // The superclass post-processes the where text with the DTO, after both the tree
        // conditions and the legacy condition list have been rendered.
        whereBuilder = super.parseConditionStr(whereBuilder, queryDto);

        StringBuilder groupConditionWhereSql = new StringBuilder();
        //后置分组条件
        if (!Objects.isNull(queryDto.getGroupConditionDtoPost()) && validateConditionTree(queryDto.getGroupConditionDtoPost())) {
            // Conditions that apply after grouping are rendered separately. They are applied
            // outside the grouped query by wrapping it, because they reference grouped column
            // names such as g_ and s_ aliases.
            groupConditionWhereSql = generateWhereSqlGroupPost(queryDto);
        }

        //构造分组语句
        //判断是否包含分组字段
        if (CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isEmpty(queryFieldList)) {
            // GROUP BY is emitted only with both group fields and group stat fields and no query
            // fields, matching the select shape produced for chart data and the grouped list case.
            groupFieldBuilder = generateGroupBy(groupFields);
        }
        //判断是否包含排序字段  如果排序字段非查询字段 那么查询字段对应分组后的字段名称
        if (CollectionUtils.isNotEmpty(orderFields)) {
            //如果同时存在分组字段，分组统计字段，orderby需要从分组字段，分组统计字段里面匹配，这里orderfields里面存放的fieldId就是分组表id+分组字段id，分组统计字段存放的是统计字段的fieldId
            if (CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isEmpty(queryFieldList) && CollectionUtils.isEmpty(statFieldDtoList)
                    && CollectionUtils.isEmpty(queryDto.getSqlFunctionList())) {
                // Three order-by variants are possible. Grouped without functions uses the
                // group-aware builder; grouped with SQL functions uses the function-aware builder;
                // plain query fields without group stats use t1 columns. Any other combination,
                // for example query fields together with group stats, leaves ORDER BY empty.
                orderBuilder = generateOrderBy(orderFields, groupFields, groupStatFields);
            }

            //如果有sqlFunction
            if (CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isEmpty(queryFieldList) && CollectionUtils.isEmpty(statFieldDtoList)
                    && CollectionUtils.isNotEmpty(queryDto.getSqlFunctionList())) {
                orderBuilder = generateOrderBySqlFunction(orderFields, groupFields, groupStatFields, queryDto.getSqlFunctionList());
            }

            //否则那么查询字段对应分组后的字段名称
            if (CollectionUtils.isNotEmpty(queryFieldList) && CollectionUtils.isEmpty(groupStatFields)) {
                orderBuilder = generateOrderBy(orderFields);
            }
        }

        //期望计数百分比 start
        if (statGroupCountPercent) {
            if (CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isEmpty(queryFieldList)) {
                // Adds a percentage column: the group count times 100.0, divided by a subquery
                // counting all rows under the same from and where, formatted to two decimals with
                // a % suffix. Example: a group of 25 rows out of 200 gives 12.5, rendered as
                // 12.50%.
                selectBuilder.append(", CONCAT(FORMAT(count(*) * 100.0 / (")
                        .append("select count(*) ")
                        .append(fromBuilder)
                        .append(whereBuilder);
                selectBuilder.append("), 2) ,'%') as countPercent ");
            }
        }
        //期望计数百分比 end
        StringBuilder sqlBuilder = new StringBuilder();
        // Two builders are kept: one without and one with ORDER BY. Only the ordered variant
        // becomes finalSql.
        StringBuilder sqlBuilderWithOrder = new StringBuilder();
        //将select  from where  groupby  orderby拼接为一个完整的sql
        sqlBuilder.append(selectBuilder)
                .append(fromBuilder)
                .append(whereBuilder)
                .append(groupFieldBuilder);
        sqlBuilderWithOrder.append(sqlBuilder)
                .append(orderBuilder);
        // A post-group condition wraps the query as select * from (...) gp followed by that
        // condition. When ranking is requested, the wrap is skipped.
        if (StringUtils.isNotEmpty(groupConditionWhereSql.toString()) && !queryDto.isNeedRank()) {
            sqlBuilder.insert(0, "select * from (").append(") gp ").append(groupConditionWhereSql);
            sqlBuilderWithOrder.insert(0, "select * from (").append(") gp ").append(groupConditionWhereSql);
        }

        //获取个数 (group by情况下包裹外层sql)
        if (StringUtils.equals(queryType, "getCountData")) {
            if (CollectionUtils.isNotEmpty(groupFields)) {
                // For grouped counts the grouped query becomes a derived table, so the result is
                // the number of groups. Example: three distinct group-value combinations yield
                // count 3.
                sqlBuilderWithOrder.insert(0, "select count(1) as count from (").append(") c ");
            }
        }
        String finalSql = sqlBuilderWithOrder.toString();

        //兼容数仓中oscar的sql数据集
        targetDataSourceId = targetDataSourceId.equals("oscar") ? "st" : targetDataSourceId;
        //sql转换
        if ("mysql".equals(targetDataSourceId) || StringUtils.equalsIgnoreCase("clickhouse", targetDataSourceId)) {
            // mysql and clickhouse skip conversion and only substitute the table placeholder. The
            // appended line separator keeps the table SQL apart from the text that follows it.
            finalSql = sqlBuilderWithOrder.toString().replace("placeholder_table_name", logicTable.getTable() + System.lineSeparator());
        } else {
            try {
                // Other dialects are converted first and substituted afterwards. If conversion
                // throws, the unconverted SQL is still returned with the placeholder replaced, and
                // the error is logged.
                finalSql = super.parseSql(finalSql, targetDataSourceId, groupId).replace("placeholder_table_name", logicTable.getTable()  + System.lineSeparator());
            } catch (Exception e) {
                finalSql = finalSql.replace("placeholder_table_name", logicTable.getTable()  + System.lineSeparator());
                logger.error("DataSourceLog-->sql转换异常信息(数仓sql数据集)", e);
            }


        }

        //删除schemeName
        if (weaverConfigUtils.isAllinone() && logicTable.getRemoverScheme()) {
            // Schema names are stripped only in an all-in-one deployment when the logic table also
            // asks for removal.
            finalSql = super.removerSchemeName(finalSql);
        }
        //sqlserver 支持orderby
        if (targetDataSourceId.equalsIgnoreCase("sqlServer") && orderBuilder.length() > 0) {
            // For sqlServer with a non-empty ORDER BY, top 100 percent is inserted after the first
            // select in the text. When the query was wrapped, this lands in the outer wrapper's
            // select.
            finalSql = finalSql.replaceFirst("select", "select top 100 percent ");
        }
        //替换占位符
        finalSql = replacePlaceHolder(finalSql, queryDto);
        logger.info("DataSourceLog ---> finalSql : {}", finalSql);
        return finalSql;
    }

    public static String getDateConditionIdTemp(
            String conditionId, String formatType) {
        // Only formatType 2 yields an expression; every other format returns null. A value exactly
        // 7 characters long gets -01 appended, so a year-month string parses with %Y-%m-%d as the
        // first day of that month.
        switch (formatType) {
            case "2": //orcale不支持yyyy-MM格式，先转成yyyy-mm-dd
                return "str_to_date(CASE WHEN CHAR_LENGTH(" + conditionId + ") =7 THEN concat(" + conditionId + ",'-01') ELSE  " + conditionId + " END , '%Y-%m-%d' )";
            default:
        }
        return null;
    }


    /**
     * Rewrites leaf condition ids in place so they match the column aliases of a grouped query. A
     * group field becomes g_<name>, and a group stat field becomes s_<short aggregator>_<name>.
     * Parent nodes are only recursed into; nothing is rendered here.
     */
    @Override
    public void parseConditionTreeDto(ConditionTreeDto conditionTree, Map<String, AggregatorType> groupStatFieldIds, List<String> groupFieldIds) {
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {

            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";

            for (ConditionTreeDto childNode : childNodes) {
                parseConditionTreeDto(childNode, groupStatFieldIds, groupFieldIds);
            }

        } else {
            // The field name is preferred as the lookup key; the condition id is used when the
            // name is null.
            String fieldName = conditionTree.getFieldName() == null ? conditionTree.getConditionId() : conditionTree.getFieldName();

            if (groupFieldIds.contains(fieldName)) {
                conditionTree.setConditionId("g_" + fieldName);
            }

            if (groupStatFieldIds.containsKey(fieldName)) {
                AggregatorType aggregatorType = groupStatFieldIds.get(fieldName);
                // Aggregates other than MIN and MAX produce numbers, so their conditions are
                // retyped to Number. MIN and MAX keep the source type, for example a date.
                if (!aggregatorType.equals(AggregatorType.MIN) && !aggregatorType.equals(AggregatorType.MAX)) {
                    conditionTree.setConditionType("Number");
                }
                conditionTree.setConditionId("s_" + SqlSegmentUtil.aggNameShort(aggregatorType) + "_" + fieldName);
            }

        }
    }

    /**
     * 构造where字段
     *
     * @param queryDto
     * @return
     */
    @Override
    public StringBuilder generateWhereSql(QueryDto queryDto) {
        logger.info("DataSourceLog => 开始构建where条件");
        StringBuilder whereSql = new StringBuilder();
        //新版的where语句构造
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        //待废弃的where语句构造
        List<QueryConditionDto> conditions = queryDto.getConditions();

        // Trees are rendered only when the superclass validation accepts them; otherwise only the
        // legacy list can contribute.
        if (conditionTrees != null && validateConditionTree(conditionTrees)) {
            StringBuilder treeCondition = parseConditionTree(conditionTrees, false);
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
     * 解析ConditionTreeDto  conditionStr    重写where
     */
    @Override
    public StringBuilder parseConditionTree(ConditionTreeDto conditionTree) {
        // The single-argument override uses field aliases, unlike generateWhereSql, which passes
        // false and renders raw field text.
        return parseConditionTree(conditionTree, true);
    }

    /**
     * A parent node joins its rendered children with and when relationship is 1 and with or for
     * any other value, wrapping them in parentheses only when there are at least two children.
     * Example: children A, B and C under relationship 1 give (A and B and C). A single child is
     * returned without parentheses, and a null node yields an empty builder.
     */
    public StringBuilder parseConditionTree(ConditionTreeDto conditionTree, boolean supportFieldAlias) {

        StringBuilder whereSql = new StringBuilder();

        if (Objects.isNull(conditionTree)) {
            return whereSql;
        }

        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        //遍历子树
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {

            String relationship = conditionTree.getRelationship();
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";

            for (int i = 0; i < childNodes.size(); i++) {
                ConditionTreeDto childNode = childNodes.get(i);
                //处理子
                StringBuilder partSql = parseConditionTree(childNode, supportFieldAlias);
                if (i == 0 && childNodes.size() > 1) {
                    whereSql.append("(").append(partSql);
                } else {
                    whereSql.append(partSql);
                }


                if (i != childNodes.size() - 1) {
                    // The connector before the next child is written only if that next child
                    // passes validation, so invalid siblings contribute no dangling and or or.
                    if (validateConditionTree(childNodes.get(i + 1))) {
                        whereSql.append(" ").append(opt).append(" ");
                    }
                }

                if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                    whereSql.append(")");
                }
            }
        }
        else {
            //逐次向下
            String fieldName = supportFieldAlias ? getResultFieldText(conditionTree.getConditionId(), conditionTree.getFieldName(), conditionTree.getFieldAlias()) : getFieldText(conditionTree.getConditionId(), conditionTree.getFieldName());
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            String compareType = conditionTree.getCompareType();

            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                // For a non-range date comparison, the range markers are removed: ~ separates
                // bounds and * marks an open bound in buildRangeCondition. Only a single value
                // then reaches timeInterval or the templates.
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }

            String fieldValue = conditionTree.getFieldValue();
            if (StringUtils.isNotEmpty(fieldValue)) {
                // A non-empty fieldValue compares one field against another through switchField,
                // bypassing the value-based templates.
                whereSql.append(switchField(fieldName, compareType, fieldValue));
            } else {
                String conditionStr = conditionTree.getConditionStr();
                //过滤条件
                String filterConditionType = Util.null2String(conditionTree.getFilterConditionType());
                if (StringUtils.isNotEmpty(conditionStr)) {
                    // A raw condition string is used only for filter type 2. It is run through
                    // ecodeForSql, then doubled quotes are collapsed back to single quotes and the
                    // result is wrapped in parentheses. For any other filter type an empty
                    // fragment is returned, so that leaf adds nothing.
                    if("2".equals(filterConditionType)) {
                        String encodeConditionStr = SecurityUtil.ecodeForSql(conditionStr);
                        String safeConditionStr = encodeConditionStr.replace("''", "'");
                        whereSql.append("(").append(safeConditionStr).append(")");
                    }else{
                        return whereSql.append("");
                    }
                } else {
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));
                }
            }
        }
        return whereSql;
    }

    /**
     * group by 对应的 where字段， 待废弃。
     */
    private StringBuilder parseConditionList(List<QueryConditionDto> conditions) {

        StringBuilder whereSql = new StringBuilder();

        if (CollectionUtils.isNotEmpty(conditions)) {

            for (QueryConditionDto condition : conditions) {
                if (condition.getGroupId() == null) {
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            Map<String, List<QueryConditionDto>> groupBy = conditions.stream().collect(Collectors.groupingBy(QueryConditionDto::getGroupId));

            int count = groupBy.size();
            int current = 0;

            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");
                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    String fieldName = condition.getFieldName() == null ? condition.getConditionId() : condition.getFieldName();
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();

                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType));

                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                // The counter advances only when a separator is written, so n groups get exactly
                // n-1 and separators.
                if (current < count - 1) {
                    whereSql.append(" and ");
                    current++;
                }
            }

        }

        return whereSql;
    }

    /**
     * Maps each order field onto a column name produced by the grouped select. The special id
     * count orders by the count column. A group field uses its alias, or g_ plus its field text. A
     * group stat field uses its alias, or s_<short aggregator>_ plus its result text. The
     * LinkedHashMap keeps orderFields order; a repeated name keeps its first position but takes
     * the last direction.
     */
    @Override
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        //拼接orderby字段
        orderbySb.append(" order by ");

        Map<String, String> orderFieldsMap = new LinkedHashMap<>();

        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();
            //判断是否为默认分组计数
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderFieldsMap.put("count", orderFieldDto.getIsAsc() ? " asc" : " desc");
                continue;
            }
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    String fieldAlias = groupField.getFieldAlias();
                    //如果起别名去别名
                    if (StringUtils.isNotEmpty(fieldAlias)) {
                        orderFieldsMap.put(fieldAlias, orderFieldDto.getIsAsc() ? " asc" : " desc");
                        continue;
                    } else {
                        String fieldText = getFieldText(gFieldId, gFieldName);
                        //sql字符检查
                        SecurityUtil.sqlCheckAllowCn(fieldText);

                        orderFieldsMap.put("g_" + fieldText, orderFieldDto.getIsAsc() ? " asc" : " desc");
                    }
                }
            }
            for (GroupStatFieldDto groupStatField : groupStatFields) {
                String gsFieldId = groupStatField.getFieldId();
                String fieldAlias = groupStatField.getFieldAlias();
                if (StringUtils.equals(fieldId, gsFieldId)) {
                    //如果起别名去别名
                    if (StringUtils.isNotEmpty(fieldAlias)) {
                        orderFieldsMap.put(fieldAlias, orderFieldDto.getIsAsc() ? " asc" : " desc");
                        continue;
                    } else {
                        String gsFieldName = groupStatField.getFieldName();
                        String resultFieldText = getResultFieldText(gsFieldId, gsFieldName, fieldAlias);
                        //sql字符检查
                        SecurityUtil.sqlCheckAllowCn(resultFieldText);

                        orderFieldsMap.put("s_" + SqlSegmentUtil.aggNameShort(groupStatField.getAggregator()) + "_" + resultFieldText, orderFieldDto.getIsAsc() ? " asc" : " desc");
                    }
                }

            }
        }
        // Each entry is written as name, space, direction (the direction already has a leading
        // space), then a comma; the final comma is removed afterwards.
        orderFieldsMap.forEach((fieldNam, ascOrDesc) -> orderbySb.append(fieldNam).append(" ").append(ascOrDesc).append(","));
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderBy for group:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Variant used when SQL functions are present. Group stat fields always use the s_ prefixed
     * result text, even when aliased. Order fields are also matched against function field names
     * and ordered by getFieldText of the function's name and alias. Entries are held in a HashMap,
     * so ORDER BY columns follow hash iteration order rather than orderFields order.
     */
    private StringBuilder generateOrderBySqlFunction(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields, List<SqlFunctionDto> sqlFunctionList) {
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        //拼接orderby字段
        orderbySb.append(" order by ");

        Map<String, String> orderFieldsMap = new HashMap<>();

        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();
            //判断是否为默认分组计数
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                // The count entry is not skipped afterwards; the id count can still be matched
                // against function field names in the loop below.
                orderFieldsMap.put("count", orderFieldDto.getIsAsc() ? " asc" : " desc");
            } else {
                for (GroupFieldsDto groupField : groupFields) {
                    String gFieldId = groupField.getFieldId();
                    if (StringUtils.equals(fieldId, gFieldId)) {
                        String gFieldName = groupField.getFieldName();
                        String fieldAlias = groupField.getFieldAlias();
                        //如果起别名去别名
                        if (StringUtils.isNotEmpty(fieldAlias)) {
                            orderFieldsMap.put(fieldAlias, orderFieldDto.getIsAsc() ? " asc" : " desc");
                            continue;
                        } else {
                            String fieldText = getFieldText(gFieldId, gFieldName);
                            //sql字符检查
                            SecurityUtil.sqlCheckAllowCn(fieldText);

                            orderFieldsMap.put("g_" + fieldText, orderFieldDto.getIsAsc() ? " asc" : " desc");
                        }
                    }
                }
                for (GroupStatFieldDto groupStatField : groupStatFields) {
                    String gsFieldId = groupStatField.getFieldId();
                    String fieldAlias = groupStatField.getFieldAlias();
                    if (StringUtils.equals(fieldId, gsFieldId)) {
                        String gsFieldName = groupStatField.getFieldName();
                        String resultFieldText = getResultFieldText(gsFieldId, gsFieldName, fieldAlias);
                        //sql字符检查
                        SecurityUtil.sqlCheckAllowCn(resultFieldText);

                        orderFieldsMap.put("s_" + SqlSegmentUtil.aggNameShort(groupStatField.getAggregator()) + "_" + resultFieldText, orderFieldDto.getIsAsc() ? " asc" : " desc");

                    }
                }

            }
            for (SqlFunctionDto sqlFunctionDto : sqlFunctionList) {
                String fieldName = sqlFunctionDto.getFieldName();
                String fieldAlias = sqlFunctionDto.getFieldAlias();
                if (StringUtils.equals(fieldId, fieldName)) {
                    String resultFieldText = getFieldText(fieldName, fieldAlias);
                    //sql字符检查
                    SecurityUtil.sqlCheckAllowCn(resultFieldText);
                    orderFieldsMap.put(resultFieldText, orderFieldDto.getIsAsc() ? " asc" : " desc");
                }
            }

        }
        for (String fieldName : orderFieldsMap.keySet()) {
            orderbySb.append(fieldName).append(" ").append(orderFieldsMap.get(fieldName)).append(",");
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderBy for group:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Orders plain query results by t1 columns. When the DTO type maps to Number and the stored
     * database type is numeric, " *1 " is added so the database compares numerically. Example:
     * amount ascending then name descending renders as order by t1.amount *1  asc ,t1.name desc,
     * with the last comma removed.
     */
    @Override
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFieldDtos) {
        logger.info("DataSourceLog => 开始构建orderBy字段");
        StringBuilder orderbySb = new StringBuilder();
        //拼接orderby字段
        orderbySb.append(" order by ");
        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            String fieldAlias = orderFieldDto.getFieldAlias();
            String fieldText = getFieldText(fieldId, fieldName, fieldAlias);
            //sql字符检查
            SecurityUtil.sqlCheckAllowCn(fieldText);

            FieldType fieldType = orderFieldDto.getFieldType();
            //解决数字类型字段乱序
            if (fieldType != null) {
                String type = FieldTypeUtil.convertFieldType(fieldType.value());
                // Field metadata is looked up by the rendered field text; the numeric check uses
                // its database type, not just the DTO's declared type.
                LogicField fieldInfo = getFieldInfo(fieldText);
                if (StringUtils.equals(type, "Number") && DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                    orderbySb.append("t1").append(".").append(fieldText).append(" *1 ").append(orderFieldDto.getIsAsc() ? " asc" : " desc").append(" ,");
                } else {
                    orderbySb.append("t1").append(".").append(fieldText).append(orderFieldDto.getIsAsc() ? " asc" : " desc").append(" ,");
                }
            } else {
                orderbySb.append("t1").append(".").append(fieldText).append(orderFieldDto.getIsAsc() ? " asc" : " desc").append(" ,");
            }
        }
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * 构造where判断
     */

    public static StringBuilder switchCondition(String conditionId, String compareType, String conditionValue, String conditionType) {

        // Renders one condition from a compare type. DataSourceConstant.CONDITIONTYPE_MAP supplies
        // a template that String.format fills with the value or the column. Dialect choices rely
        // on dataSourceId from the thread-local map, which is empty when no map was set.
        StringBuilder wheresql = new StringBuilder();
        // Ids wrapped in $ on both ends render as 1=1, so that condition never filters rows.
        if (conditionId.startsWith("$") && conditionId.endsWith("$")) {
            wheresql.append(" 1=1 ");
            return wheresql;
        }
        String dataSourceId = "";
        Map<String, Object> dataSourceIdMap = LogicBaseCache.datasourceThreadLocal.get();
        LogicField fieldInfo = getFieldInfo(conditionId);
        if (MapUtils.isNotEmpty(dataSourceIdMap)) {
            dataSourceId = Util.null2String(dataSourceIdMap.get("dataSourceId"));
        }
        String conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType);
        try {
            //sql注入处理
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
        } catch (Exception e) {
            logger.error("DataSourceError EtemasSqlGenerateUtil SwitchCondition =>:", e);
            return null;
        }
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        if ("range".equalsIgnoreCase(compareType)) {
            // Range values are handled entirely by buildRangeCondition, which returns its own
            // parenthesised fragment.
            return buildRangeCondition(conditionId, conditionValue, conditionType);
        } else if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            // The oracle variant of the null template is chosen for non-String types, for String
            // when the data source is empty, oracle, st or dm, and for numeric database columns.
            // Otherwise the base template is used. The column id is passed to the template twice.
            if (!"String".equals(conditionType)) {
                conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            }
            if ("String".equals(conditionType) && (StringUtils.isEmpty(dataSourceId) || "oracle".equalsIgnoreCase(dataSourceId) || "st".equalsIgnoreCase(dataSourceId) || "dm".equalsIgnoreCase(dataSourceId))) {
                conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            }
            if (DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            }
            wheresql.append("(").append(String.format(conditionModel, conditionId, conditionId)).append(")");
        } else if ("neq".equalsIgnoreCase(compareType) || "eq".equalsIgnoreCase(compareType)) {
            // Date equality on a Date database column is delegated to timeInterval with =. Date
            // inequality uses != and is wrapped as (...) or <column> is null, so rows with no date
            // also match.
            if (FieldType.DATE.equals(fieldInfo.getFieldType()) && "eq".equalsIgnoreCase(compareType) && StringUtils.equalsIgnoreCase("Date", fieldInfo.getDbFieldType())) {
                timeInterval("=", conditionValue, conditionId, wheresql, dateRangeTransformer);
                return wheresql;
            }
            String originalConditionId = conditionId;
            if (FieldType.DATE.equals(fieldInfo.getFieldType()) && "neq".equalsIgnoreCase(compareType) && StringUtils.equalsIgnoreCase("Date", fieldInfo.getDbFieldType())) {
                timeInterval("!=", conditionValue, conditionId, wheresql, dateRangeTransformer);
                StringBuilder finalWhere = new StringBuilder();
                finalWhere.append("(").append(wheresql).append(" or ").append(originalConditionId).append(" is null ) ");
                return finalWhere;
            }
            // Case-insensitive matching applies only when the database type and condition type are
            // both String and checkNeedIgnoreCase allows it: the column is wrapped in UPPER and
            // the value is uppercased.
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                //字段不忽略大小写
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            String format = String.format(conditionModel, conditionValue);
            if (DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                // For numeric database columns every single quote is removed from the formatted
                // template, so the column is compared against an unquoted literal.
                format = format.replace("'", "");
            }
            wheresql.append(conditionId).append(format);
            if ("neq".equalsIgnoreCase(compareType)) {
                //脏数据的处理
                wheresql = new StringBuilder();
                // Not-equal is rebuilt as (<column><template>  or <column> is null ) so that rows
                // holding null in the column are included.
                wheresql.append("(").append(conditionId).append(format).append(" ").append(" or ").append(conditionId).append(" is null ) ");
            }

        } else if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
            // like and notLike wrap the value in % on both sides. Date conditions compare the
            // date_format text of the column. oracle and postgresql cast the column to
            // VARCHAR(4000) inside IFNULL; other sources use IFNULL(column,'') so that nulls
            // compare as the empty string.
            conditionValue = "%" + conditionValue + "%";
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append(conditionId).append(",'%Y-%m-%d %H:%i:%s') ").append(String.format(conditionModel, conditionValue));
                return wheresql;
            }
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            if ("oracle".equalsIgnoreCase(dataSourceId) || "postgresql".equalsIgnoreCase(dataSourceId)) {
                wheresql.append("IFNULL(CAST(").append(conditionId).append(" AS VARCHAR(4000)),'')").append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("IFNULL(").append(conditionId).append(",'')").append(String.format(conditionModel, conditionValue));
            }
        } else if ("containedWith".equalsIgnoreCase(compareType) || "notContainedWith".equalsIgnoreCase(compareType)) {
            // The quoted value comes first and the template receives the column. For String
            // columns with containedWith only, a non-empty check is added: is not null for oracle,
            // st and dm, and != '' for other sources.
            wheresql.append("'").append(conditionValue).append("'").append(String.format(conditionModel, conditionId));
            String condition = "";
            if (StringUtils.equalsIgnoreCase("oracle", dataSourceId) || StringUtils.equalsIgnoreCase("st", dataSourceId) || StringUtils.equalsIgnoreCase("dm", dataSourceId)) {
                condition = " is not null ";
            } else {
                condition = " != '' ";
            }
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && "containedWith".equalsIgnoreCase(compareType)) {
                wheresql.append("  and ").append(conditionId).append(condition);
            }
        } else if ("startWith".equalsIgnoreCase(compareType)) {
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // startWith appends % after the value. Date conditions match against the date_format
            // text of the column.
            conditionValue = conditionValue + "%";
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append(conditionId).append(",'%Y-%m-%d %H:%i:%s')").append(String.format(conditionModel, conditionValue));
                return wheresql;
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        } else if ("unStartWith".equalsIgnoreCase(compareType)) {
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            conditionValue = conditionValue + "%";
            // unStartWith is parenthesised with or <column> is  null so that null columns also
            // pass the negated prefix test.
            wheresql.append("(");
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append(conditionId).append(",'%Y-%m-%d %H:%i:%s')").append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
            }
            wheresql.append(" or ").append(conditionId).append(" is  null ").append(")");
        } else if ("endWith".equalsIgnoreCase(compareType)) {
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // endWith prefixes the value with %. Uppercasing happens before the wildcard is added.
            conditionValue = "%" + conditionValue;
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append(conditionId).append(",'%Y-%m-%d %H:%i:%s')").append(String.format(conditionModel, conditionValue));
                return wheresql;
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        } else if ("unEndWith".equalsIgnoreCase(compareType)) {
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            wheresql.append("(");
            if ("Date".equals(conditionType)) {
                wheresql.append("date_format(").append(conditionId).append(",'%Y-%m-%d %H:%i:%s'").append(String.format(conditionModel, conditionValue)).append("' or ").append(conditionId).append(" is null ");
                return wheresql;
            }
            // Non-date unEndWith is written inline as not  like '%value', ORed with a null check,
            // instead of going through the template.
            wheresql.append(conditionId).append(" not  like '%").append(conditionValue).append("' or ").append(conditionId).append(" is null ").append(")");
        } else if ("in".equalsIgnoreCase(compareType) || "notIn".equals(compareType)) {

            // Each comma-separated value is quoted unless the database column is numeric and the
            // condition type is empty or numeric. Example: a,b on a text column becomes 'a','b',
            // while 1,2 on a numeric column with no condition type stays 1,2.
            String dbFieldType = fieldInfo.getDbFieldType();
            if (!DBUtil.isNumber(dbFieldType) || (StringUtils.isNotEmpty(conditionType) && !DBUtil.isNumber(conditionType))) {
                String[] ins = conditionValue.split(",");
                StringBuilder inBuilder = new StringBuilder();
                for (String in : ins) {
                    inBuilder.append("'").append(in).append("'").append(",");
                }
                inBuilder.deleteCharAt(inBuilder.length() - 1);
                conditionValue = inBuilder.toString();
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        } else if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            // lt, ltAndEq, gt and gtAndEq with Date type go through timeInterval. For other types
            // these compare types fall through to the generic template branch at the end.
            timeInterval(" < ", conditionValue, conditionId, wheresql, dateRangeTransformer);

        } else if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {

            timeInterval(" <= ", conditionValue, conditionId, wheresql, dateRangeTransformer);

        } else if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {

            timeInterval(" > ", conditionValue, conditionId, wheresql, dateRangeTransformer);

        } else if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {

            timeInterval(" >= ", conditionValue, conditionId, wheresql, dateRangeTransformer);

        } else if ("aggregate".equalsIgnoreCase(compareType) || "unaggregate".equalsIgnoreCase(compareType)) {

            // On clickhouse, aggregate and unaggregate are rewritten recursively as in and notIn.
            // Other sources use the superclass find-in-set fragment, with the flag set for
            // aggregate.
            if (StringUtils.equalsIgnoreCase(dataSourceId, "clickhouse")) {
                return switchCondition(conditionId, "aggregate".equalsIgnoreCase(compareType) ? "in" : "notIn", conditionValue, conditionType);
            }
            wheresql.append(getFindInSet(conditionValue, conditionId, "aggregate".equalsIgnoreCase(compareType), false));

        } else if (DataSourceConstant.EM_DEPART_SPECIAL_CONDITION.contains(compareType.toLowerCase())
                && DataSourceConstant.FIELD_TYPES.contains(conditionType.toLowerCase())) {
            //电子组织特殊处理
            wheresql.append(buildEmDepartCondition(conditionId, conditionValue, compareType, conditionType, "t1"));
        } else {
            //非数值类型的条件值加引号
            if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
                // Fallback: every condition type except Number gets its value quoted before being
                // formatted into the template. Example: Number 5 stays 5, while String 5 becomes
                // '5'.
                conditionValue = "'" + conditionValue + "'";
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        }

        return wheresql;
    }

    /**
     * Expects low~high, with * marking an open bound; an empty value renders 1 = 1. Number bounds
     * stay unquoted. A Date condition on a Date database column turns the lower bound through
     * getDateRangeAfter and the upper through getDateRangeBefore. Other bounds are quoted.
     * Example: 10~* with Number renders (<column> >= 10).
     */
    private static StringBuilder buildRangeCondition(String conditionId, String conditionValue, String conditionType) {
        StringBuilder wheresql = new StringBuilder();

        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }

        LogicField fieldInfo = getFieldInfo(conditionId);
        String dbFieldType = fieldInfo.getDbFieldType();

        wheresql.append("(");
        String[] split = conditionValue.split("~");
        boolean left = StringUtils.equals(split[0], "*");
        boolean right = StringUtils.equals(split[1], "*");
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();

        if (!left) {
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = split[0];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && StringUtils.equalsIgnoreCase("Date", dbFieldType)) {
                rangeLeft = "'" + dateRangeTransformer.getDateRangeAfter(split[0]) + "'";
            } else {
                rangeLeft = "'" + split[0] + "'";
            }
            wheresql.append(conditionId).append(" >= ").append(rangeLeft);
        }

        // The and between bounds is written only when both sides are closed.
        if (!left && !right) {
            wheresql.append(" and ");
        }

        if (!right) {
            String rangeRight;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeRight = split[1];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && StringUtils.equalsIgnoreCase("Date", dbFieldType)) {
                rangeRight = "'" + dateRangeTransformer.getDateRangeBefore(split[1]) + "'";
            } else {
                rangeRight = "'" + split[1] + "'";
            }
            wheresql.append(conditionId).append(" <= ").append(rangeRight);
        }

        wheresql.append(")");
        return wheresql;
    }


    /**
     * 生成查询字段SQL
     *
     * @param list
     * @return
     */
    @Override
    public StringBuilder generateQueryField(List<QueryFieldDto> list) {
        logger.info("DataSourceLog => 开始构建select条件");

        int j = 0;
        AtomicInteger aggregatorTypeTime = new AtomicInteger();


        for (int i = 0; i < list.size(); i++) {
            // Finds the first DISTINCT field and swaps it to index 0 of the caller's list. The
            // list is mutated, and j stays 0 when the first field is already DISTINCT or when no
            // field is.
            if (AggregatorType.DISTINCT.equals(list.get(i).getAggregatorType())) {
                j = i;
                break;
            }
        }
        if (j > 0) {
            Collections.swap(list, j, 0);
        }

        Map<String, AggregatorType> queryFieldsMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (QueryFieldDto field : list) {
            String fieldText = getFieldText(field.getFieldId(), field.getFieldName());
            queryFieldsMap.put(fieldText, field.getAggregatorType());
        }
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (MapUtils.isNotEmpty(queryFieldsMap)) {

            queryFieldsMap.forEach((field, v) -> {

                selectBuilder.append(" ");
                if (AggregatorType.DISTINCT.equals(v) && aggregatorTypeTime.get() == 0) {
                    selectBuilder.append(AggregatorType.DISTINCT).append("");  //DISTINCT  在使用时会带着每一个的字段
                    aggregatorTypeTime.getAndIncrement();   //让distinct 只能使用一次
                }

                selectBuilder.append(" ").append("t1.").append(field).append(" ").append("as").append(" ").append(field).append(" ").append(",");
            });
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }

        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }


    @Override
    public StringBuilder generateStatField(List<StatFieldDto> statFieldDtos) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");

        if (CollectionUtils.isNotEmpty(statFieldDtos)) {

            for (StatFieldDto fieldDto : statFieldDtos) {

                String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
                String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());

                String fieldId = fieldDto.getFieldId();//fieldId
                String fieldName = fieldDto.getFieldName();//真实名称

                String fieldText = getFieldText(fieldId, fieldName);
                selectBuilder.append(statType).append("(");
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }

                Boolean needConvert = needConvertStat(fieldDto);
                if (needConvert) {
                    //需要时先转为float64
                    selectBuilder.append("toFloat64(").append("t1").append(".").append(fieldText).append(")");
                } else {
                    selectBuilder.append("t1").append(".").append(fieldText);
                }

                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())) {
                    selectBuilder.append("*1");
                }

                selectBuilder.append(")")
                        .append(" ")
                        .append(" as ")
                        .append("s_").append(statShowName).append("_")
                        .append(fieldText)
                        .append(" ")
                        .append(",");
            }
            // Each stat ends with a comma; only the last one is removed, so the trailing space
            // before it stays.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append("count(1) as agg ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }


    @Override
    public StringBuilder generateGroupBy(List<GroupFieldsDto> groupFieldDtos) {

        logger.info("DataSourceLog => 开始构建GroupBy字段");
        StringBuilder groupBySb = new StringBuilder();
        //group by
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
     * 生成查询的sqlFunction语句
     *
     * @param selectBuilder
     * @param sqlFunctionList
     */
    private StringBuilder generateFunctionSql(StringBuilder selectBuilder, List<SqlFunctionDto> sqlFunctionList) {
        // An empty select starts with "select ", otherwise a comma is appended. Either way the
        // loop's trailing comma, or that separator when the list is empty, is cut by the substring
        // at the end. Example: " select t1.a as a " plus one function with name x gives " select
        // t1.a as a ,<function> as x".
        if (StringUtils.isEmpty(selectBuilder)) {
            selectBuilder = new StringBuilder("select ");
        } else {
            selectBuilder.append(",");
        }
        if (CollectionUtils.isNotEmpty(sqlFunctionList)) {
            //生成select-字段
            for (SqlFunctionDto sqlFunctionDto : sqlFunctionList) {
                String sqlFunction;
                if (BooleanUtils.isTrue(sqlFunctionDto.getNeedParse())) {
                    //解析sqlFunction中的参数
                    sqlFunction = DwQueryBuilder.parseSqlFunction(sqlFunctionDto.getSqlFunction());
                } else {
                    sqlFunction = sqlFunctionDto.getSqlFunction();
                }

                //前端传的fieldAlias  用对别名
                String fieldAlias = sqlFunctionDto.getFieldName();
                // 进行sql注入检查
                sqlFunction = SecurityUtil.ecodeForSql(sqlFunction);
                SecurityUtil.sqlCheckAllowCn(fieldAlias);
                selectBuilder.append(sqlFunction).append(" as ").append(fieldAlias).append(",");
            }
        }
        String finalSelectSql = selectBuilder.substring(0, selectBuilder.length() - 1);
        logger.info("DataSourceLog--finalSelectSql:{}", finalSelectSql);
        return new StringBuilder(finalSelectSql);
    }

    /**
     * Appends order fields whose id is not among the query field ids, each as t1.<id> as <id>,
     * using the raw id rather than the rendered field text. When every order field is already
     * selected, the comma added first is removed again and the select is unchanged.
     */
    private static StringBuilder generateQueryFieldAndOrderField(List<QueryFieldDto> queryFieldDtos, List<OrderFieldDto> orderFields, StringBuilder selectBuilder) {

        // Matching is by exact fieldId equality; an order field that differs from a query field
        // only by case is added as a second column.
        List<String> queryFields = queryFieldDtos.stream().map(QueryFieldDto::getFieldId).collect(Collectors.toList());

        //排序字段 且不是查询字段
        List<OrderFieldDto> orderFieldDtoList = orderFields.stream().filter(item -> !queryFields.contains(item.getFieldId())
        ).collect(Collectors.toList());

        selectBuilder.append(",");
        for (OrderFieldDto orderField : orderFieldDtoList) {
            String fieldId = orderField.getFieldId();
            //sql注入处理
            SecurityUtil.sqlCheckAllowCn(fieldId);

            selectBuilder.append(" ").append("t1.").append(fieldId).append(" ").append("as").append(" ").append(fieldId).append(" ").append(",");
        }
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info(" generateQueryFieldAndOrderField  sql:", selectBuilder.toString());
        return selectBuilder;
    }

}

/*
 * Builds MySQL-dialect SELECT text for a logic-table query described by a QueryDto, and for other
 * database ids passes it through the parent's parseSql. generateSql is the entry point. Join
 * queries go straight to the parent's generateJoinSql. Single-table queries get a select list
 * chosen by query type and by which field lists are filled, a from clause and a tenant-filtered
 * where clause from the parent's logic table, then group by, order by, an optional post-grouping
 * wrapper and, for detail tables, a paged main/detail join. Condition trees and flat condition
 * lists become predicates through parseConditionTree, parseConditionList and switchCondition,
 * which takes a template from DataSourceConstant.CONDITIONTYPE_MAP for each compare type. The
 * instance fields subSqlList and termination belong to the bean and are shared by every call to
 * generateSubSql and generateSubFinalSql.
 */
package com.zalmevel.ebuilder.datasource.api.util.logicUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.common.i18n.tool.config.date.format.DateTransformer;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.consts.DataSourceConstant;
import com.zalmevel.ebuilder.datasource.api.entity.DsLinkInfo;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldUsageEnum;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.JoinCondition;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.JoinDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.SqlFunctionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.util.DBUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldTypeUtil;
import com.zalmevel.ebuilder.datasource.api.util.SqlGenerateUtil;
import com.zalmevel.ebuilder.datasource.api.util.SqlSegmentUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered under this name that overrides the select, where and order builders of
 * SqlGenerateUtil; helpers such as getFieldText, getFieldInfo, validateConditionTree, switchField
 * and timeInterval come from that parent.
 */
@Service("logicMySqlSqlGenerateUtil")
public class LogicMySqlSqlGenerateUtil extends SqlGenerateUtil {
    private static final Logger logger = LoggerFactory.getLogger(LogicMySqlSqlGenerateUtil.class);

    /**
     * Used only in parseConditionList, to fetch the LogicCommonService whose field configs give
     * the date format for date range conditions.
     */
    @Autowired
    private DataSourceBeanUtil dataSourceBeanUtil;

    /**
     * Records monitoring link info for each stage of generateSql; its static datasourceThreadLocal
     * carries per-thread flags such as existTenantKey.
     */
    @Qualifier("logicBaseCache")
    @Autowired
    private LogicBaseCache logicBaseCache;

    /**
     * 子查询多id的sql
     */
    private List<String> subSqlList  = new ArrayList<>() ;
    /**
     * Set to true by generateSubSql after every joined sub-query is built, and reset to false by
     * generateSubFinalSql when building the final join fails.
     */
    private boolean termination=false;



    /**
     * Produces the finished SQL string for one query; queryType selects which select list is built
     * (getListData, getStatData, getChartData, getCountData, getPrimaryData).
     */
    @Override
    public String generateSql(QueryDto queryDto, String queryType) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => logic => querDto:{}", JSONObject.toJSONString(queryDto));
        }
        logger.info("DataSourceLog => logic => queryType:{}", queryType);
        // Stores the query type on the dto before any builder runs, so the dto passed on to the
        // parent's join and logic-table generators carries it.
        queryDto.setQueryType(queryType);
        StringBuilder selectBuilder = new StringBuilder();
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

        //表关联
        if (CollectionUtils.isNotEmpty(queryDto.getJoinDtos())) {
            // The thread-local map may be missing or lack the key; in both cases the join SQL is
            // built as if no tenant key column exists.
            Map<String, Object> map = LogicBaseCache.datasourceThreadLocal.get();
            boolean existTeantKey = false;
            if (Objects.nonNull(map) && Objects.nonNull(map.get("existTenantKey"))) {
                existTeantKey = (Boolean) map.get("existTenantKey");
            }
            // Join queries return from here, so none of the single-table steps below (tenant
            // filter, grouping, paging) apply to them.
            String joinSql = super.generateJoinSql(queryDto, queryType, existTeantKey);
            String finalSql = "";
            // For non-MySQL database ids the join text is converted; if conversion throws, the
            // error is logged and the empty initial value of finalSql is returned.
            if (!"mysql".equals(DatabaseUtil.getDatabaseId())) {
                try {
                    finalSql = super.parseSql(joinSql.toString(), DatabaseUtil.getDatabaseId(), groupId);
                } catch (Exception e) {
                    logger.error("DataSourceLog-->sql转换异常信息: ",e);
                }
                return finalSql;
            }
            return joinSql;
        }

        //单表查询
        String tenantKey = "'" + SecurityUtil.ecodeForSql(dynamicParam.getTenantKey()) + "' ";

        //获取logic相关方法
        LogicCommonService logicCommonService =
                (LogicCommonService) getBean(groupId, tableId, "LogicCommonService");
        // The bean lookup acts as a guard: a group/table pair with no LogicCommonService
        // implementation stops generation with a WeaException.
        if (Objects.isNull(logicCommonService)) {
            throw new WeaException("DataSourceErrorLog-------根据"+groupId+"没有获取到相关的实现类----");
        }

        //监控
        logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("获取基础sql", "", "", "", queryDto.getCallerServiceName(), queryDto.getCompId(), queryDto.getCompName()));
        // The logic table supplies the from-clause text, its type, the original SQL and the flags
        // (needDatasourceAssemble, needParse, showSqlFilter, unnecessaryTenantKey) that steer the
        // rest of this method.
        LogicTable logicTable = super.generateLogicTable(queryDto, queryType);
        // When the table says no assembly is needed, its table text is already the whole query;
        // only placeholders are replaced and no select, where, group or order is added.
        if (!logicTable.getNeedDatasourceAssemble()) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog-->无须数据源进行组装sql-->{}", JSONObject.toJSONString(logicTable));
            }
            return replacePlaceHolder(logicTable.getTable(), queryDto);
        }
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        //是否统计分组个数
        boolean statGroupCount = queryDto.isStatGroupCount();
        //是否统计各分组个数占总个数的百分比
        boolean statGroupCountPercent = queryDto.isStatGroupCountPercent();
        //监控
        logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(), DsLinkInfo.buildInstance("封装sql", "", "", "", queryDto.getCallerServiceName(), queryDto.getCompId(), queryDto.getCompName()));

        // For getListData the first filled list wins, in this order: query fields, stat fields,
        // group plus group-stat fields, group fields, group-stat fields, sql functions only,
        // otherwise "select t1.* ". In the sql-functions-only case the builder stays empty so
        // generateFunctionSql starts it with "select ". Any other queryType leaves the select list
        // empty.
        if (StringUtils.equals(queryType, "getListData")) {
            if (CollectionUtils.isNotEmpty(queryFieldList)) {
                selectBuilder = generateQueryField(queryFieldList);
                // Order fields are copied into a new list so that removeOrderSqlFunction, which
                // removes entries in place, leaves the dto's own order field list untouched.
                List<OrderFieldDto> orderFieldDtos = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(orderFields)) {
                    orderFieldDtos.addAll(orderFields);
                }
                // Order fields whose alias names a sql function are dropped here, because those
                // columns come from generateFunctionSql, not from t1.
                orderFieldDtos = removeOrderSqlFunction(orderFieldDtos, queryDto.getSqlFunctionList());
                if (CollectionUtils.isNotEmpty(orderFieldDtos)) {
                    // Remaining order columns not already among the query fields are added to the
                    // select list as t1.x as x.
                    selectBuilder = generateQueryFieldAndOrderField(queryFieldList, orderFieldDtos, selectBuilder);
                }
            } else if (CollectionUtils.isNotEmpty(statFieldDtoList)) {
                selectBuilder = generateStatField(statFieldDtoList);
            } else if (CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields)) {
                selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
            } else if (CollectionUtils.isNotEmpty(groupFields)) {
                selectBuilder = generateGroupFields(groupFields);
            } else if (CollectionUtils.isNotEmpty(groupStatFields)) {
                selectBuilder = generateGroupStatFields(groupStatFields);
            } else if (CollectionUtils.isNotEmpty(queryDto.getSqlFunctionList())) {
                //仅存在sqlFunction字段分组聚合条件参数
                selectBuilder.append("");
            } else {
                selectBuilder.append("select t1.* ");
            }
        } else if (StringUtils.equals(queryType, "getStatData")) {
            selectBuilder = generateStatField(statFieldDtoList);
        } else if (StringUtils.equals(queryType, "getChartData")) {
            selectBuilder = generateGroupAndGroupStatFields(groupStatFields, groupFields);
        } else if (StringUtils.equals(queryType, "getCountData")) {
            // Ungrouped counts are a plain count(1); grouped counts select the group columns here
            // and are wrapped later in "select count(1) as count from (...) c", giving the number
            // of groups.
            if (CollectionUtils.isEmpty(groupFields)) {
                selectBuilder.append("select count(1) as count ");
            } else {
                selectBuilder = generateGroupFields(groupFields);
            }
        } else if (StringUtils.equals(queryType, "getPrimaryData")) {
            // Primary-key queries ignore every field list and return only distinct ids.
            selectBuilder.append("select distinct id ");
        }
        // The per-group row count column is added only for grouped statistics without query
        // fields.
        if (statGroupCount && CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isEmpty(queryFieldList)) {
            selectBuilder.append(", count(1) as count ");
        }
        //sqlFunction字段，仅限单表查询
        if (CollectionUtils.isNotEmpty(queryDto.getSqlFunctionList())
               && CollectionUtils.isEmpty(queryDto.getJoinDtos()) && !"getCountData".equals(queryType)) {
            // The existTenantKey flag is copied onto every sql function before they are parsed, so
            // extended-field functions can be built with the tenant key condition.
            Map<String, Object> map = LogicBaseCache.datasourceThreadLocal.get();
            if (Objects.nonNull(map) && Objects.nonNull(map.get("existTenantKey")) && (Boolean) map.get("existTenantKey")) {
                queryDto.getSqlFunctionList().forEach(ietm -> ietm.setExistTeantKey(true));
            }
            // Sql-function columns are added only for single-table, non-count queries; the
            // trailing space keeps the following from clause separate.
            selectBuilder = generateFunctionSql(selectBuilder, queryDto.getSqlFunctionList()).append(" ");
        }
        selectBuilder = super.generateGroupConcatField(selectBuilder, queryDto.getGroupConcatFields());
        //是否支持内部过滤
        StringBuilder whereSql = delInnerCondition(logicTable, queryDto);
        //并入from sql
        StringBuilder fromBuilder = generateFromSql(logicTable);
        // The caller-supplied where text is used as is when the table type is non-zero and its
        // original SQL contains the $tenant_key$ placeholder, or when the table is flagged as not
        // needing a tenant key. Otherwise a tenant_key filter is put first.
        if ((logicTable.getTableType() != 0 && (StringUtils.containsIgnoreCase(logicTable.getOriginsSql(), "$tenant_key$"))) || logicTable.getUnnecessaryTenantKey()) {
            whereBuilder.append(whereSql);
        } else {
            boolean existSqlFunction = checkExistSqlFunctionCondition(queryDto.getConditionTrees(), queryDto.getSqlFunctionList());
            // Without sql-function conditions the inner where is merged by turning its first
            // "where" into " and ", e.g. "where a = 1" becomes "where tenant_key = 'x'  and  a =
            // 1". With such conditions only the tenant filter stays here, and the inner where is
            // applied outside the subQuery wrapper further down, where the function aliases exist.
            if (!existSqlFunction) {
                //并入分组聚合查询条件
                whereBuilder.append("where tenant_key = ").append(tenantKey).append(StringUtils.replaceOnce(whereSql.toString(), "where", " and "));
            } else {
                whereBuilder.append("where tenant_key = ").append(tenantKey);
            }
        }
        //扩展过滤处理
        if (logicTable.getShowSqlFilter()) {
            // Extended SQL filters are merged into the where text only when the logic table
            // enables them.
            whereBuilder = parseConditionStr(whereBuilder, queryDto);
        }

        //非数据库字段分组聚合查询条件
        StringBuilder groupConditionWhereSql = new StringBuilder();
        // Post-grouping conditions refer to select aliases rather than table columns, so they are
        // built separately and applied to the grouped result wrapped as gp.
        if (!Objects.isNull(queryDto.getGroupConditionDtoPost()) && validateConditionTree(queryDto.getGroupConditionDtoPost())) {
            groupConditionWhereSql = generateWhereSqlGroupPost(queryDto);
        }
        if (CollectionUtils.isNotEmpty(groupFields)) {
            groupFieldBuilder = generateGroupBy(groupFields);
        }

        if (CollectionUtils.isNotEmpty(orderFields)) {
            orderBuilder = generateOrderBy(orderFields);
        }

        // Adds each group's share of all rows as text, computed against a count(*) over the same
        // from and where. Example: a group of 25 rows out of 200 gives 25 * 100.0 / 200 = 12.5,
        // formatted to 2 decimals as "12.50%".
        if (statGroupCountPercent && CollectionUtils.isNotEmpty(groupFields) && CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isEmpty(queryFieldList)) {
            selectBuilder.append(", CONCAT(FORMAT(count(*) * 100.0 / (")
                    .append("select count(*) ")
                    .append(fromBuilder)
                    .append(whereBuilder);
            selectBuilder.append("), 2) ,'%') as countPercent ");
        }

        //是否包含明细表
        Boolean containDetailTable = queryDto.getContainDetailTable();
        String mainId = "";
        // Detail-table list queries need DATA_INDEX for the sub-page window below; it is added
        // only if the select text does not already mention it in any letter case.
        if (!Objects.isNull(containDetailTable) && containDetailTable && !StringUtils.containsIgnoreCase(selectBuilder.toString(), "DATA_INDEX") && "getListData".equals(queryType)) {
            selectBuilder.append(",t1.DATA_INDEX ");
        }
        StringBuilder sqlBuilder = new StringBuilder();
        StringBuilder sqlBuilderWithOrder = new StringBuilder();
        // sqlBuilder stays without order by, because it is reused as the inner sub-query of the
        // detail paging query, while sqlBuilderWithOrder is the ordered form for the plain path.
        sqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder);

        //存在sqlFunction字段，则不处理排序分组条件
        if (!checkExistSqlFunctionCondition(queryDto.getConditionTrees(), queryDto.getSqlFunctionList())) {
            // When sql-function conditions exist both builders are left as they are here; group by
            // and order by are then applied outside the subQuery wrapper below.
            sqlBuilder.append(groupFieldBuilder);
            sqlBuilderWithOrder.append(sqlBuilder).append(orderBuilder);
        }

        // Wrapping as "select * from (...) gp" lets the post-grouping conditions filter on the
        // aliases of the grouped columns; it is skipped when the dto asks for ranking.
        if (StringUtils.isNotEmpty(groupConditionWhereSql.toString()) && !queryDto.isNeedRank()) {
            sqlBuilder.insert(0, "select * from (").append(") gp ").append(groupConditionWhereSql);
            sqlBuilderWithOrder.insert(0, "select * from (").append(") gp ").append(groupConditionWhereSql);
        }

        if (StringUtils.equals(queryType, "getCountData") && CollectionUtils.isNotEmpty(groupFields)) {
            // Example: three distinct groups in the inner grouped query give a single row with
            // count = 3.
            sqlBuilderWithOrder.insert(0, "select count(1) as count from (").append(") c ");
        }
        //存在sqlFunction分组聚合查询
        if (checkExistSqlFunctionCondition(queryDto.getConditionTrees(), queryDto.getSqlFunctionList())) {
            // Builds "select * from (<select with tenant filter>) subQuery <inner where> <group
            // by> <order by>", so conditions, grouping and ordering can use the sql-function
            // aliases.
            sqlBuilderWithOrder.insert(0, "select * from (").append(sqlBuilder).append(") subQuery ").append(whereSql).append(" ").append(groupFieldBuilder).append(orderBuilder);
        }
        StringBuilder sqlBuilderOne = new StringBuilder();
        // Detail-table list queries page over main records, not over joined rows: one page of
        // distinct main ids is joined back to the detail rows, and only one sub-page of detail
        // rows is kept per main record.
        if (!Objects.isNull(containDetailTable) && containDetailTable && "getListData".equals(queryType)) {
            //需要去有数据的主表数据（分页）
            for (QueryFieldDto queryFieldDto : queryFieldList) {
                // The first query field flagged as main primary key names the main id column; if
                // none is flagged, mainId stays empty.
                if (queryFieldDto.getMainPrimaryKey()) {
                    mainId = queryFieldDto.getFieldId();
                    break;
                }
            }
            // Example of the window arithmetic used below: pageNo 3 and pageSize 20 give "limit
            // 40,20"; subPageNo 2 and subPageSize 5 keep rows with 5 < DATA_INDEX <= 10.
            int pageNo = queryDto.getPageNo();
            int pageSize = queryDto.getPageSize();
            // 明细表的分页参数
            int subPageNo = queryDto.getSubPageNo();
            int subPageSize = queryDto.getSubPageSize();
            // getOrderFields gives the order columns as one comma-separated string; an empty
            // result means no ordering columns need adding.
            String orderFieldString = getOrderFields(orderFields);
            if (StringUtils.isNotEmpty(orderFieldString)) {
                StringBuilder selectBuilderWithOrder = new StringBuilder();
                selectBuilderWithOrder.append(selectBuilder);
                String[] split = orderFieldString.split(",");
                for (String s : split) {
                    // A column is added only if its text does not already appear anywhere in the
                    // select text and it is not id; the check is a plain substring test.
                    if (!selectBuilder.toString().contains(s) && StringUtils.isNotEmpty(s) && StringUtils.isNotBlank(s) && !StringUtils.equalsIgnoreCase(s, "id")) {
                        selectBuilderWithOrder.append(",").append(s);
                    }
                }
                // A trailing comma, if present, is cut off before the builder is refilled with the
                // trimmed text.
                String substring = selectBuilderWithOrder.toString().endsWith(",") ? selectBuilderWithOrder.substring(0, selectBuilderWithOrder.length() - 1) : selectBuilderWithOrder.toString();
                selectBuilderWithOrder.delete(0, selectBuilderWithOrder.length());
                selectBuilder = selectBuilderWithOrder.append(substring);
            }
            // subCountNum is a correlated count of rows in the unordered base query that share
            // this row's id, grouped by the main id column.
            selectBuilder.append(",(select count(1) from (").append(sqlBuilder).append(") e where e.id =t1.id group by e.").append(mainId).append(") as subCountNum ");
            StringBuilder sqlBuilderTwo = new StringBuilder();
            // sqlBuilderTwo is the detail-row query (select, from, where, group) that becomes
            // alias B in the join below.
            sqlBuilderTwo.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder);
            if (logger.isInfoEnabled()) {
                logger.info("DataSource--MainSubSql:{}", JSON.toJSONString(sqlBuilderTwo));
            }
            StringBuilder selectOrderBuilder = new StringBuilder();
            // For ordered pages the inner id list also selects its order columns, so the outer
            // "order by" inside A can refer to them.
            if (StringUtils.isNotEmpty(orderFieldString)) {
                List<QueryFieldDto> queryFieldDtos = new ArrayList<>();
                QueryFieldDto queryFieldDto = new QueryFieldDto();
                queryFieldDto.setFieldId("id");
                queryFieldDtos.add(queryFieldDto);
                selectOrderBuilder = generateQueryFieldAndOrderField(queryFieldDtos, orderFields, selectOrderBuilder);
            }
            //库不同的id名称不一样
            sqlBuilderOne.append("select * from (select distinct T1.").append(mainId);
            // The alias of the main id column is id on sqlServer and main_id on every other
            // database.
            String main_id = "main_id";
            if (DatabaseUtil.getDatabaseId().equalsIgnoreCase("sqlServer")) {
                main_id = "id";
            }
            // maincountnum is the number of distinct main ids across the whole unpaged result, so
            // each row carries the total for the pager.
            sqlBuilderOne
                    .append(" as  ")
                    .append(main_id)
                    //主表总数
                    .append(",(select count(distinct C.").append(mainId).append(") from (").append(sqlBuilder).append(") c) as maincountnum ");
            if (StringUtils.isNotEmpty(selectOrderBuilder)) {
                sqlBuilderOne.append(selectOrderBuilder);
            }
            // Joins A, one page of distinct main ids ordered when order fields exist, to B, the
            // detail rows, on A.main_id = B.id. Rows are kept when their DATA_INDEX lies in the
            // sub-page window or when there is no detail row. The "limit offset,count" form is
            // MySQL syntax, and other databases depend on the parseSql step below.
            sqlBuilderOne.append(" from (").append(sqlBuilder).append(") T1 ").append(StringUtils.isNotEmpty(orderFieldString) ? orderBuilder.toString() : "").append("  limit ").append((pageNo - 1) * pageSize).append(",").append(pageSize).append(")").append("A left join (").append(sqlBuilderTwo).append(") B ON A.").append(main_id).append(" = B.id where b.DATA_INDEX > ")
                    .append((subPageNo - 1) * subPageSize).append(" and b.DATA_INDEX <= ").append(subPageNo * subPageSize).append(" or b.DATA_INDEX is null ");
            if (StringUtils.isNotEmpty(orderFieldString)) {
                // The same order by is reused for the outer query with every "t1." rewritten to
                // "B." so it sorts on the joined detail columns.
                String aOrderFields = orderBuilder.toString().replaceAll("t1.", "B.");
                sqlBuilderOne.append(aOrderFields);
            }
        } else {
            sqlBuilderOne = sqlBuilderWithOrder;
        }
        String finalSql = "";
        // Conversion to another dialect is attempted only for non-MySQL ids; a failure is logged
        // and the empty result falls back to the unconverted text just below.
        if (!"mysql".equals(DatabaseUtil.getDatabaseId())) {
            try {
                finalSql = super.parseSql(sqlBuilderOne.toString(), DatabaseUtil.getDatabaseId(), groupId);
            } catch (Exception e) {
                //转换失败时直接走原始sql
                logger.error("DataSourceLog-->sql转换异常信息:{}", e.getMessage());
            }
        }
        if (StringUtils.isEmpty(finalSql)) {
            finalSql = sqlBuilderOne.toString();
        }
        //原值替换
        if (!logicTable.getNeedParse()) {
            // When the logic table does not need parsing, the literal placeholder_table_name in
            // the text is replaced by the table text.
            finalSql = finalSql.replace("placeholder_table_name", logicTable.getTable());
        }
        // Placeholder replacement runs last, on every returned statement, so it also covers text
        // added by the dialect conversion.
        finalSql = replacePlaceHolder(finalSql, queryDto);
        logger.info("DataSourceLog => finalSql : {}", StringUtils.isNotEmpty(finalSql) ? finalSql : sqlBuilderOne);
        return finalSql;
    }

    /**
     * 校验是否存在聚合sqlFunction分组、聚合条件
     *
     * @param conditionTree
     * @param sqlFunctionDtos
     * @return
     */
    public static boolean checkExistSqlFunctionCondition(ConditionTreeDto conditionTree, List<SqlFunctionDto> sqlFunctionDtos) {
        // A missing tree or an empty function list means there is nothing to match, so the result
        // is false.
        if (Objects.isNull(conditionTree)) {
            return false;
        }
        if (CollectionUtils.isEmpty(sqlFunctionDtos)) {
            return false;
        }
        boolean existSqlFunctionCondition = false;
        //获取条件组列表
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();

        //有子节点就继续遍历
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            // Recursion is depth-first and stops at the first child subtree that contains a
            // matching leaf.
            for (int i = 0; i < childNodes.size(); i++) {
                ConditionTreeDto childNode = childNodes.get(i);
                if (checkExistSqlFunctionCondition(childNode, sqlFunctionDtos)) {
                    existSqlFunctionCondition = true;
                    break;
                }
            }
        } else {
            // A leaf matches when its conditionId equals some function's fieldName ignoring case,
            // e.g. conditionId "TOTAL" matches a function named "total".
            existSqlFunctionCondition = sqlFunctionDtos.stream().anyMatch(sqlFunctionDto -> sqlFunctionDto.getFieldName().equalsIgnoreCase(conditionTree.getConditionId()));
        }
        return existSqlFunctionCondition;
    }

    /**
     * 校验是否存在sqlFunction扩展字段
     *
     * @param sqlFunctionDtos
     * @return
     */
    public static boolean checkExistSqlFunctionExtendField(List<SqlFunctionDto> sqlFunctionDtos, QueryDto queryDto) {
        // Any join at all counts as extended, whatever the function list holds.
        if (CollectionUtils.isNotEmpty(queryDto.getJoinDtos())) {
            return true;
        }
        if (CollectionUtils.isEmpty(sqlFunctionDtos)) {
            return false;
        }
        boolean existSqlFunctionExtendField = false;
        // Returns true at the first function flagged as an extended field; false when none is
        // flagged.
        for (SqlFunctionDto sqlFunctionDto : sqlFunctionDtos) {
            if (sqlFunctionDto.getExtendField()) {
                existSqlFunctionExtendField = true;
                return true;
            }
        }
        return existSqlFunctionExtendField;
    }

    /**
     * 合并获取QueryDto、JoinDtos QueryDto 下所有sqlFunction
     *
     * @param queryDto
     * @return
     */
    public static List<SqlFunctionDto> getAllQueryDtoSqlFunction(QueryDto queryDto) {
        // With no joins the main dto's list is returned as it stands, neither merged nor
        // de-duplicated.
        List<SqlFunctionDto> sqlFunctionList = queryDto.getSqlFunctionList();
        if (CollectionUtils.isEmpty(queryDto.getJoinDtos())) {
            return sqlFunctionList;
        }
        for (JoinDto joinDto : queryDto.getJoinDtos()) {
            if (Objects.nonNull(joinDto.getQueryDto()) && CollectionUtils.isNotEmpty(joinDto.getQueryDto().getSqlFunctionList())) {
                // Functions from joined dtos are appended into the list object taken from the main
                // dto, not into a new list.
                sqlFunctionList.addAll(joinDto.getQueryDto().getSqlFunctionList());
            }
        }
        // De-duplicates by fieldName, keeping the first occurrence, e.g. main "amt" and joined
        // "amt" leave only the main one; the result's order follows the collected map, not the
        // input.
        sqlFunctionList = new ArrayList<>(sqlFunctionList.stream().collect(Collectors.toMap(SqlFunctionDto::getFieldName, Function.identity(), (existing, replacement) -> existing)).values());
        return sqlFunctionList;
    }

    /**
     * Adds one "expr as alias" per sql function to an existing select list, or starts a new one
     * when the list is empty.
     */
    private StringBuilder generateFunctionSql(StringBuilder selectBuilder, List<SqlFunctionDto> sqlFunctionList) {
        // An empty builder becomes "select "; otherwise a comma is added so the functions follow
        // the existing columns.
        if (StringUtils.isEmpty(selectBuilder)) {
            selectBuilder = new StringBuilder("select ");
        } else {
            selectBuilder.append(",");
        }
        //拼接函数sql
        if (CollectionUtils.isNotEmpty(sqlFunctionList)) {
            for (SqlFunctionDto sqlFunctionDto : sqlFunctionList) {
                String sqlFunction;
                //需要解析且非扩展字段
                if (BooleanUtils.isTrue(sqlFunctionDto.getNeedParse()) && !sqlFunctionDto.getExtendField()) {
                    sqlFunction = DwQueryBuilder.parseSqlFunction(sqlFunctionDto.getSqlFunction());
                } else if (BooleanUtils.isTrue(sqlFunctionDto.getNeedParse()) && sqlFunctionDto.getExtendField()) {
                    //扩展字段处理
                    sqlFunction = DwQueryBuilder.parseSqlFunction(sqlFunctionDto.getSqlFunction(), sqlFunctionDto.getExistTeantKey());
                } else {
                    sqlFunction = sqlFunctionDto.getSqlFunction();
                }
                String fieldAlias = sqlFunctionDto.getFieldName();
                // The function text is run through ecodeForSql and the alias through
                // sqlCheckAllowCn before both are written.
                sqlFunction = SecurityUtil.ecodeForSql(sqlFunction);
                SecurityUtil.sqlCheckAllowCn(fieldAlias);
                selectBuilder.append(sqlFunction).append(" as ").append(fieldAlias).append(",");
            }
        }
        // Dropping the last character removes the comma after the final function. Example: "select
        // t1.a" plus one function f gives "select t1.a,<f> as f". With an empty list it removes
        // the comma added above, or the space of "select ".
        String finalSelectSql = selectBuilder.substring(0, selectBuilder.length() - 1);
        logger.info("DataSourceLog--finalSelectSql:{}", finalSelectSql);
        return new StringBuilder(finalSelectSql);
    }


    @Override
    public StringBuilder generateGroupFields(List<GroupFieldsDto> groupFields) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => 开始构建select中的分组条件:{}", JSONObject.toJSONString(groupFields));
        }
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (CollectionUtils.isNotEmpty(groupFields)) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldAlias = fieldDto.getFieldAlias();
                String fieldText = getFieldText(fieldId, fieldName);
                SecurityUtil.sqlCheckAllowCn(fieldText);
                SecurityUtil.sqlCheckAllowCn(fieldAlias);
                // Date fields group by the expression from buildDateGroupBy for their date range,
                // MS fields by buildDateMSGroup, and every other field by the raw t1 column.
                if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateGroupBy(fieldText, dateRange);
                    selectBuilder.append(dateGroupField).append(" as ");
                    if (StringUtils.isNotEmpty(fieldAlias)) {
                        selectBuilder.append(fieldAlias);
                    } else {
                        selectBuilder.append("g_").append(fieldText);
                    }
                    selectBuilder.append(" ").append(",");
                } else if (StringUtils.equalsIgnoreCase(fieldType, "MS")) {
                    String dateRange = fieldDto.getDateRange();
                    String dateGroupField = buildDateMSGroup(fieldText, dateRange);
                    selectBuilder.append(dateGroupField).append(" as ");
                    if (StringUtils.isNotEmpty(fieldAlias)) {
                        selectBuilder.append(fieldAlias);
                    } else {
                        selectBuilder.append("g_").append(fieldText);
                    }
                    selectBuilder.append(" ").append(", ");
                } else {
                    selectBuilder.append("t1").append(".").append(fieldText).append(" as ");
                    if (StringUtils.isNotEmpty(fieldAlias)) {
                        selectBuilder.append(fieldAlias);
                    } else {
                        selectBuilder.append("g_").append(fieldText);
                    }
                    selectBuilder.append(" ").append(",");
                }
            }
        }
        // Drops the last character appended; with an empty list that is the trailing space,
        // leaving " select", which generateGroupAndGroupStatFields recognises after trimming.
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    @Override
    public StringBuilder generateGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto) {
        logger.info("DataSourceLog => 开始构建select中的分组聚合条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        // An empty or null list returns " select " untouched, so callers can still detect a select
        // with no columns.
        if (groupStatFieldDto == null || groupStatFieldDto.size() == 0) {
            logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
            return selectBuilder;
        }

        for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
            // statType is the aggregate function text for the aggregator, and statShowName is its
            // short form, used only in default aliases.
            String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
            //缩写
            String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());
            String fieldName = fieldDto.getFieldName();
            String fieldId = fieldDto.getFieldId();
            String fieldAlias = fieldDto.getFieldAlias();
            String fieldText = getFieldText(fieldId, fieldName);
            // The field metadata is used for its field type, which decides whether the *1 numeric
            // coercion below is applied.
            LogicField fieldInfo = getFieldInfo(fieldText);
            FieldType fieldType = fieldInfo.getFieldType();
            SecurityUtil.sqlCheckAllowCn(fieldText);
            SecurityUtil.sqlCheckAllowCn(fieldAlias);

            /**
             * 开始计算指定条件下的数量
             */
            ConditionTreeDto conditionTrees = fieldDto.getConditionTrees();
            StringBuilder treeCondition = new StringBuilder();
            // A field's own condition tree, plus its conditionStr joined with "and", becomes a
            // CASE filter inside the aggregate, so several differently filtered aggregates can
            // share one grouped query.
            if (validateConditionTree(conditionTrees)) {
                treeCondition = parseConditionTree(conditionTrees);
                if (StringUtils.isNotEmpty(conditionTrees.getConditionStr())) {
                    if (StringUtils.isNotEmpty(treeCondition)) {
                        treeCondition.append(" and ").append("(").append(conditionTrees.getConditionStr()).append(")");
                    } else {
                        treeCondition.append(conditionTrees.getConditionStr());
                    }
                }
            }
            if (StringUtils.isNotEmpty(treeCondition)) {
                selectBuilder.append(statType).append("(");
                //是否需要去重
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                // Gives "<agg>([distinct ]case when <cond> then <field>[*1] else null end)"; rows
                // failing the condition yield null, which the aggregate ignores.
                selectBuilder.append("case when ").append(treeCondition).append(" then ").append(getFieldText(fieldId, fieldName));
                // Multiplying by 1 forces numeric evaluation for AVG, SUM, MAX and MIN on any
                // non-date field.
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())) {
                    if (!FieldType.DATE.equals(fieldType)) {
                        selectBuilder.append("*1");
                    }
                }

                selectBuilder.append(" else").append(" null").
                        append(" end").append(")");
            } else {
                //不需要条件获取对应的数据
                String databaseId = DatabaseUtil.getDatabaseId();
                // pointSize is the field's number of decimal places; it drives a decimal(38, n)
                // cast only on sqlServer and postgresql, and only when checkFielIdType accepts the
                // field.
                String pointSize = getPointSize(fieldId);
                selectBuilder.append(statType).append("(");
                // 是否去重计算数量
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                // count数量特殊处理 count只会统计非null的数据
                if (!StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.COUNT.name()) &&
                        !StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    // AVG wraps the column in ifnull(...,0), so null rows count as zero: values 10
                    // and null average to 5, not 10.
                    if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())) {
                        if (checkFielIdType(fieldId) && StringUtils.isNotEmpty(pointSize) && (StringUtils.equalsIgnoreCase("sqlServer", databaseId) || StringUtils.equalsIgnoreCase("postgresql", databaseId))) {
                            //avg结果小数点
                            selectBuilder.append("ifnull(cast(").append("t1").append(".").append(fieldText).append(" as decimal(38,").append(Integer.parseInt(pointSize)).append(")),0)");
                        } else {
                            selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",0)");
                        }
                    } else {
                        if (checkFielIdType(fieldId) && StringUtils.isNotEmpty(pointSize) && (StringUtils.equalsIgnoreCase("sqlServer", databaseId) || StringUtils.equalsIgnoreCase("postgresql", databaseId))) {
                            // 按字段小数位数转换
                            selectBuilder.append("cast(").append("t1").append(".").append(fieldText).append(" as decimal(38,").append(Integer.parseInt(pointSize)).append("))");
                        } else {
                            selectBuilder.append("t1").append(".").append(fieldText);
                        }
                    }
                } else {
                    // COUNT and DISTINCTCOUNT wrap the column in ifnull so null values are
                    // replaced and still counted (three rows with one null count as 3); non-MySQL
                    // databases cast to varchar first so the replacement has a matching type.
                    if (!"mysql".equalsIgnoreCase(databaseId)) {
                        selectBuilder.append("ifnull(").append("CAST(").append("t1").append(".").append(fieldText).append(" as varchar(4000))").append(",' ')");
                    } else {
                        selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",'')");
                    }
                }
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())) {
                    if (!FieldType.DATE.equals(fieldType)) {
                        selectBuilder.append("*1");
                    }
                }
                selectBuilder.append(")");
            }
            // Without an alias the column is named s_<short name>_<result field text>, the same
            // form parseConditionTreeDto writes into conditions.
            if (StringUtils.isNotEmpty(fieldAlias)) {
                selectBuilder.append(" as ").append(fieldAlias).append(" ").append(",");
            } else {
                selectBuilder.append(" as ").append("s_").append(statShowName).append("_").append(getResultFieldText(fieldId, fieldName, fieldAlias)).append(" ").append(",");
            }
        }
        // Removes the comma after the last aggregate column.
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    @Override
    public StringBuilder generateGroupAndGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto, List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder groupFieldsSelect = generateGroupFields(groupFields);
        StringBuilder groupStateFieldsSelect = generateGroupStatFields(groupStatFieldDto);
        String replaceFirst = "";
        // If the group select has no columns, the stat select's leading "select" becomes a blank;
        // otherwise it becomes a comma. Example: " select t1.a as g_a" and " select <agg> as s_x"
        // give " select t1.a as g_a , <agg> as s_x".
        if ("select".equalsIgnoreCase(groupFieldsSelect.toString().trim())) {
            replaceFirst = groupStateFieldsSelect.toString().replaceFirst("select", " ");
        } else {
            replaceFirst = groupStateFieldsSelect.toString().replaceFirst("select", ",");
        }
        groupFieldsSelect.append(replaceFirst);
        logger.info("DataSourceLog => GroupStatField:{}", groupFieldsSelect);
        return groupFieldsSelect;
    }

    @Override
    public void parseConditionTreeDto(ConditionTreeDto conditionTree, Map<String, AggregatorType> groupStatFieldIds,
                                      List<String> groupFieldIds) {
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        //有子节点就继续遍历
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            for (ConditionTreeDto childNode : childNodes) {
                parseConditionTreeDto(childNode, groupStatFieldIds, groupFieldIds);
            }
        } else {
            // The leaf's field name falls back to its conditionId when fieldName is null.
            String fieldName = conditionTree.getFieldName() == null ? conditionTree.getConditionId() : conditionTree.getFieldName();
            if (groupFieldIds.contains(fieldName)) {
                conditionTree.setConditionId("g_" + fieldName);
            }
            // The stat rewrite runs after the group rewrite, so a name found in both lists ends
            // with the s_ alias.
            if (groupStatFieldIds.containsKey(fieldName)) {
                AggregatorType aggregatorType = groupStatFieldIds.get(fieldName);
                // Aggregates other than MIN and MAX produce numbers, so the condition is switched
                // to Number comparison; MIN and MAX keep the field's own type.
                if (!aggregatorType.equals(AggregatorType.MIN) && !aggregatorType.equals(AggregatorType.MAX)) {
                    conditionTree.setConditionType("Number");
                }
                conditionTree.setConditionId("s_" + SqlSegmentUtil.aggNameShort(aggregatorType) + "_" + fieldName);
            }
        }
    }

    @Override
    public StringBuilder generateWhereSql(QueryDto queryDto) {
        logger.info("DataSourceLog => 开始构建where条件");
        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        List<QueryConditionDto> conditions = queryDto.getConditions();
        // A tree that gives empty text adds no "where", so the flat conditions then open the
        // clause themselves.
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
            // Example: tree "(a or b)" and one flat group "(c)" give "where (a or b)and (c)".
            whereSql.append(parseConditionList(conditions, queryDto));
        }
        logger.info("DataSourceLog => where条件:{}", whereSql);
        return whereSql;
    }

    @Override
    public StringBuilder parseConditionTree(ConditionTreeDto conditionTree) {
        StringBuilder whereSql = new StringBuilder();
        // A null tree gives empty text.
        if (Objects.isNull(conditionTree)) {
            return whereSql;
        }
        //获取条件组列表
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();

        //有子节点就继续遍历
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            String relationship = conditionTree.getRelationship();
            // Relationship "1" means AND; any other value, including null, means OR.
            String opt = StringUtils.equals(relationship, "1") ? "and" : "or";
            for (int i = 0; i < childNodes.size(); i++) {
                ConditionTreeDto childNode = childNodes.get(i);
                StringBuilder partSql = parseConditionTree(childNode);
                if (Objects.isNull(partSql) || StringUtils.isEmpty(partSql)) {
                    // An empty child becomes the neutral element of the group's operator: 1 = 1
                    // under AND, 1 != 1 under OR.
                    partSql.append(StringUtils.equals(relationship, "1") ? " 1 = 1" : " 1 != 1 ");
                }
                //多个子节点时加括号
                if (i == 0 && childNodes.size() > 1) {
                    // Parentheses are added only when the group has more than one child; a single
                    // child is written bare.
                    whereSql.append("(");
                }
                //拼接条件组之间的拼接条件
                whereSql.append(partSql);
                // The operator is written only when the next sibling passes validateConditionTree.
                if (i != childNodes.size() - 1 && validateConditionTree(childNodes.get(i + 1))) {
                    whereSql.append(" ").append(opt).append(" ");
                }
                if (childNodes.size() > 1 && i == childNodes.size() - 1) {
                    whereSql.append(")");
                }
            }
        } else {
            // 参见QueryConditionDto
            String fieldName = conditionTree.getFieldName();
            String conditionId = conditionTree.getConditionId();
            String tableAlias = conditionTree.getTableAlias();
            String fieldAlias = conditionTree.getFieldAlias();
            // The column name is resolved from conditionId, fieldName and fieldAlias, with the
            // table alias put in front when one is set.
            String realFieldName = getResultFieldText(conditionId, fieldName, fieldAlias);
            if (StringUtils.isNotEmpty(tableAlias)) {
                realFieldName = tableAlias + "." + realFieldName;
            }
            String conditionValue = conditionTree.getConditionValue();
            String conditionType = conditionTree.getConditionType();
            String compareType = conditionTree.getCompareType();
            // Outside range comparisons, date values lose their range markers "~" and "*", e.g.
            // "2020-01-01~" becomes "2020-01-01".
            if (StringUtils.equals(conditionType, "Date") && !StringUtils.equalsIgnoreCase(compareType, "range")) {
                conditionValue = StringUtils.replace(conditionValue, "~", "");
                conditionValue = StringUtils.replace(conditionValue, "*", "");
            }
            String fieldValue = conditionTree.getFieldValue();
            String fieldValueAlias = conditionTree.getFieldValueAlias();
            String fieldTableAlias = conditionTree.getFieldTableAlias();
            String realFieldValue = getFieldText(fieldValue, fieldValueAlias);
            if (StringUtils.isNotEmpty(fieldTableAlias)) {
                realFieldValue = fieldTableAlias + "." + realFieldValue;
            }

            // A set fieldValue means a column-to-column comparison built by switchField, with the
            // value column optionally prefixed by its own table alias.
            if (StringUtils.isNotEmpty(fieldValue)) {
                whereSql.append(switchField(realFieldName, compareType, realFieldValue));
            } else {
                /**
                 * 条件中存储的是sql串时，直接使用原始sql作为附加条件
                 */
                String conditionStr = conditionTree.getConditionStr();
                String filterConditionType = Util.null2String(conditionTree.getFilterConditionType());
                // A leaf carrying raw SQL in conditionStr contributes text only when
                // filterConditionType is "2"; any other type with such text gives an empty leaf.
                if (StringUtils.isNotEmpty(conditionStr)) {
                    //sql扩展过滤
                    if ("2".equals(filterConditionType)) {
                        //附加sql做安全校验
                        String encodeConditionStr = SecurityUtil.ecodeForSql(conditionStr);
                        // The fragment passes through ecodeForSql and then has each pair of single
                        // quotes reduced to one before it is wrapped in parentheses.
                        String safeConditionStr = encodeConditionStr.replace("''", "'");
                        whereSql.append("(").append(safeConditionStr).append(")");
                    }
                    return whereSql.append("");
                }
                String format = "";
                // Ordinary leaves are built by switchCondition with an empty date format.
                whereSql.append(switchCondition(realFieldName, compareType, conditionValue, conditionType, format));
            }
        }
        return whereSql;
    }

    /**
     * Builds "and"-joined groups of "or"-joined conditions from the flat list, grouping by
     * groupId.
     */
    private StringBuilder parseConditionList(List<QueryConditionDto> conditions, QueryDto queryDto) {
        StringBuilder whereSql = new StringBuilder();
        if (CollectionUtils.isNotEmpty(conditions)) {
            for (QueryConditionDto condition : conditions) {
                // A condition without a groupId gets a fresh generated id, so it forms a group of
                // its own; the id is written back onto the condition object.
                if (condition.getGroupId() == null) {
                    condition.setGroupId(String.valueOf(IdGenerator.generate()));
                }
            }
            // Example: a and b in group g1 plus c without a group give "(a or b) and (c)"; group
            // order follows the map from groupingBy, not the input order.
            Map<String, List<QueryConditionDto>> groupBy = conditions
                    .stream()
                    .collect(Collectors.groupingBy(QueryConditionDto::getGroupId));
            int count = groupBy.size();
            int current = 0;
            for (Map.Entry<String, List<QueryConditionDto>> entry : groupBy.entrySet()) {
                List<QueryConditionDto> cdts = entry.getValue();
                whereSql.append("(");
                for (int i = 0; i < cdts.size(); i++) {
                    QueryConditionDto condition = cdts.get(i);
                    // 保证新旧版本数据一致，cdt 前端使用conditionId 封装数据库字段，应该直接使用 fieldName这个参数
                    String fieldName = condition.getFieldName() == null ? condition.getConditionId() : condition.getFieldName();
                    String conditionValue = condition.getConditionValue();
                    String conditionType = condition.getConditionType();
                    String compareType = condition.getCompareType();
                    String format = "";
                    // Only date range conditions need the field's configured format; it is read
                    // from the "format" key of the field's fieldConfig JSON and left empty when no
                    // field matches the name ignoring case.
                    if ("range".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
                        LogicCommonService logicCommonService =
                                (LogicCommonService) dataSourceBeanUtil.getBean(queryDto.getGroupId(), queryDto.getTableId(), "LogicCommonService");
                        List<LogicField> fields = logicCommonService.getFields(queryDto.getTableId());
                        LogicField logicField = fields.stream()
                                .filter(item -> item.getField().equalsIgnoreCase(fieldName))
                                .findFirst().orElse(null);
                        if (logger.isInfoEnabled()) {
                            logger.info("getFeilId:{}", JSONObject.toJSON(logicField));
                        }
                        if (null != logicField) {
                            String fieldConfig = logicField.getFieldConfig();
                            JSONObject jsonObject = JSONObject.parseObject(fieldConfig);
                            format = jsonObject.getString("format");
                        }
                    }
                    // The format decides how buildRangeCondition converts the date bounds.
                    whereSql.append(switchCondition(fieldName, compareType, conditionValue, conditionType, format));
                    if (i != cdts.size() - 1) {
                        whereSql.append(" or ");
                    }
                }
                whereSql.append(")");
                // "and" is written after every group except the last.
                if (current < count - 1) {
                    whereSql.append(" and ");
                    current++;
                }

            }
        }
        return whereSql;
    }

    @Override
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFieldDtos) {
        logger.info("DataSourceLog => 开始构建orderBy字段");
        StringBuilder orderbySb = new StringBuilder();
        // No order fields give an empty builder, so callers append nothing.
        if (CollectionUtils.isEmpty(orderFieldDtos)) {
            return orderbySb;
        }
        orderbySb.append(" order by ");
        for (OrderFieldDto orderFieldDto : orderFieldDtos) {
            String fieldId = orderFieldDto.getFieldId();
            String fieldName = orderFieldDto.getFieldName();
            String fieldAlias = orderFieldDto.getFieldAlias();
            String fieldText = getFieldText(fieldId, fieldName);
            SecurityUtil.sqlCheckAllowCn(fieldText);
            FieldType fieldType = orderFieldDto.getFieldType();
            if (fieldType != null) {
                String type = FieldTypeUtil.convertFieldType(fieldType.value());
                LogicField fieldInfo = getFieldInfo(fieldText);
                // An aliased field sorts by its alias, which must then be one of the select
                // aliases.
                if (StringUtils.isNotEmpty(fieldAlias)) {
                    orderbySb.append(fieldAlias).append(orderFieldDto.getIsAsc() ? " asc" : " desc").append(" ,");
                } else {
                    //数字类型但库中非数值字段时乘1后排序
                    if (StringUtils.equals(type, "Number") && !DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                        // A field typed Number but stored in a non-numeric column is sorted as
                        // "t1.x *1", so '10' sorts after '9' instead of before it.
                        orderbySb.append("t1").append(".").append(fieldText).append(" *1 ").append(orderFieldDto.getIsAsc() ? "asc" : "desc").append(" ,");
                    } else {
                        orderbySb.append("t1").append(".").append(fieldText).append(orderFieldDto.getIsAsc() ? " asc" : " desc").append(" ,");
                    }
                }
            }
        }
        // Removes the final comma, leaving one trailing space.
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderby条件:{}", orderbySb);
        return orderbySb;
    }

    /**
     * Turns one comparison into predicate text: the compare type picks a template from
     * CONDITIONTYPE_MAP, and the field metadata adjusts quoting, casts, case folding and null
     * handling for each database.
     */
    public static StringBuilder switchCondition(String conditionId, String compareType, String conditionValue, String conditionType, String dateFormat) {
        String databaseId = DatabaseUtil.getDatabaseId();
        //可以获取到字段的database type
        LogicField fieldInfo = getFieldInfo(conditionId);
        // Each compare-type branch below builds into this builder and returns; only the final
        // fallback runs when no branch matched.
        StringBuilder wheresql = new StringBuilder();
        /**
         * 字段不允许条件解析时使用自定义条件
         */
        List<FieldUsageEnum> disAllowedUsage = fieldInfo.getDisAllowedUsage();
        // A field that disallows condition parsing uses generateCustomWhereSql instead, wrapped in
        // parentheses, or yields an empty builder when that gives nothing.
        if (CollectionUtils.isNotEmpty(disAllowedUsage) && disAllowedUsage.contains(FieldUsageEnum.CONDITION_PARSE)) {
            StringBuilder whereSqlBuilder = new StringBuilder();
            StringBuilder customWhereSql = generateCustomWhereSql(conditionId, conditionValue, compareType);
            if (StringUtils.isEmpty(customWhereSql)) {
                return whereSqlBuilder;
            }
            whereSqlBuilder.append("(").append(customWhereSql).append(")");
            return whereSqlBuilder;
        }
        /**
         * 扩展字段不拼接条件
         */
        if (fieldInfo.getExtendedMark() != null && fieldInfo.getExtendedMark()) {
            // Extended fields never filter; the always-true text keeps the surrounding and/or
            // chain well formed.
            return wheresql.append(" 1 = 1 ");
        }
        String conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType);
        try {
            // The identifier "1" skips the name check; the value is always escaped. If either step
            // throws, the error is logged and null is returned.
            if (!conditionId.equals("1")) {
                SecurityUtil.sqlCheckAllowCn(conditionId);
            }
            conditionValue = SecurityUtil.ecodeForSql(conditionValue);
        } catch (Exception e) {
            logger.error("DataSourceError =>switchCondition ", e);
            return null;
        }

        //针对时间区间做处理
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        //有内部逻辑处理替换成内部名称
        if (getInnerConditionMark()) {
            // When inner-condition handling is on, the field's inner name replaces the identifier
            // for every branch below.
            conditionId = fieldInfo.getInnerName();
        }
        // 区间 b <= x <= e
        if ("range".equalsIgnoreCase(compareType)) {
            // Range values such as "10~20" are handled by buildRangeCondition.
            return buildRangeCondition(conditionId, conditionValue, conditionType, dateFormat);
        }
        // Null checks switch to the template stored under the compare type plus "oracle" for
        // non-String condition types, for String types on oracle or postgresql, and for numeric
        // columns; the identifier fills both of the template's placeholders.
        if ("isNull".equalsIgnoreCase(compareType) || "isNotNull".equalsIgnoreCase(compareType)) {
            if (!"String".equals(conditionType)) {
                conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            }
            if ("String".equals(conditionType) && ("oracle".equals(DatabaseUtil.getDatabaseId()) || "postgresql".equalsIgnoreCase(databaseId))) {
                conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            }
            // 数字类型空字段查询
            if (DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                conditionModel = DataSourceConstant.CONDITIONTYPE_MAP.get(compareType + "oracle");
            }
            wheresql.append("(").append(String.format(conditionModel, conditionId, conditionId)).append(")");
            return wheresql;
        }
        //如果notequals eq 非数值类型 尝试转换为字符串处理
        if (("neq".equalsIgnoreCase(compareType) || "eq".equalsIgnoreCase(compareType))) {
            // For reportSource with several comma-separated values, eq and neq become FIND_IN_SET
            // tests, non-zero for eq and zero for neq.
            if (conditionId.equalsIgnoreCase("reportSource") && conditionValue.contains(",")) {
                if ("eq".equalsIgnoreCase(compareType)) {
                    wheresql.append("FIND_IN_SET (").append(conditionId).append(",").append("'").append(conditionValue).append("') !=0");
                } else {
                    wheresql.append("FIND_IN_SET (").append(conditionId).append(",").append("'").append(conditionValue).append("') =0");
                }
                return wheresql;
            }
            // The unwrapped identifier is kept for the "is null" clauses, since conditionId may be
            // wrapped by UPPER or CAST below.
            String originalConditionId = conditionId;
            //针对时间类型处理
            if (FieldType.DATE.equals(fieldInfo.getFieldType()) && "eq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(fieldInfo.getDbFieldType())) {
                // Date columns compared for equality are handed to timeInterval with "=", and for
                // inequality with "!=" plus an "or <field> is null" clause.
                timeInterval("=", conditionValue, conditionId, wheresql, dateRangeTransformer);
                return wheresql;
            }
            //针对时间类型处理
            if (FieldType.DATE.equals(fieldInfo.getFieldType()) && "neq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(fieldInfo.getDbFieldType())) {
                timeInterval("!=", conditionValue, conditionId, wheresql, dateRangeTransformer);
                StringBuilder finalWhere = new StringBuilder();
                finalWhere.append("(").append(wheresql).append(" or ").append(originalConditionId).append(" is null ) ");
                return finalWhere;
            }
            // 字符串字段需忽略大小写时，字段和条件值都转换成大写
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                // Case-insensitive string fields compare UPPER(column) with the upper-cased value.
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            //非数值
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && "oracle".equalsIgnoreCase(databaseId)) {
                // On oracle, string columns are cast to VARCHAR(4000) before comparison.
                conditionId = "CAST(" + conditionId + " AS  VARCHAR(4000))";
            }
            String format = String.format(conditionModel, conditionValue);
            // Numeric columns have the quotes of the formatted template removed, so the value is
            // compared as a number.
            if (DBUtil.isNumber(fieldInfo.getDbFieldType())) {
                format = format.replace("'", "");
            }
            wheresql.append(conditionId).append(format);
            // For neq the whole condition is rebuilt as "(<cmp> or <field> is null )", so rows
            // with a null column also count as not equal.
            if ("neq".equalsIgnoreCase(compareType)) {
                wheresql = new StringBuilder();
                wheresql.append("(").append(conditionId).append(format).append(" ").append(" or ").append(originalConditionId).append(" is null ) ");
            }

            return wheresql;
        }
        if ("like".equalsIgnoreCase(compareType) || "notLike".equalsIgnoreCase(compareType)) {
            // like and notLike always match anywhere in the text: value ab becomes %ab%.
            conditionValue = "%" + conditionValue + "%";
            //时间特殊处理 date类型的数据 转换成时分秒拼接字段查询对应的表数据
            if ("Date".equalsIgnoreCase(conditionType) && StringUtils.equalsIgnoreCase("Date", fieldInfo.getDbFieldType())) {
                // Date columns are turned into text with date_format before the like test, so
                // partial dates or times can match.
                conditionId = "date_format(" + conditionId + ", '%Y-%m-%d %H:%i:%s')";
                wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
                return wheresql;
            }

            //多选字段判断
            Boolean multiSelect = fieldInfo.getMultiSelect();
            if (multiSelect != null && multiSelect) {
                // Multi-select fields build their like text in getMultiSelectLikeConditionStr.
                return getMultiSelectLikeConditionStr(conditionId, conditionValue, "like".equalsIgnoreCase(compareType));
            }
            // 字符串字段需忽略大小写时，字段和条件值都转换成大写
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // 非mysql时转换为字符串
            if (!StringUtils.equalsIgnoreCase("mysql", databaseId)) {
                // The column goes through IFNULL(...,'') so nulls compare as empty text (and
                // therefore satisfy notLike); non-MySQL databases cast to VARCHAR(4000) first.
                wheresql.append("IFNULL(CAST(").append(conditionId).append(" AS VARCHAR(4000)),'')")
                        .append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("IFNULL(").append(conditionId).append(",'')")
                        .append(String.format(conditionModel, conditionValue));
            }
            return wheresql;
        }
        if ("containedWith".equalsIgnoreCase(compareType) || "notContainedWith".equalsIgnoreCase(compareType)) {
            // Here the value is on the left and the column fills the template, testing whether the
            // column's text is contained in the value.
            wheresql.append("'").append(conditionValue).append("'").append(String.format(conditionModel, conditionId));
            //字符串字段被包含时排除空值
            String condition;
            if (StringUtils.equalsIgnoreCase("oracle", databaseId)) {
                condition = " is not null ";
            } else {
                condition = " != '' ";
            }
            // For containedWith on string columns, empty values are excluded: oracle uses "is not
            // null", other databases use "!= ''".
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && "containedWith".equalsIgnoreCase(compareType)) {
                wheresql.append("  and ").append(conditionId).append(condition);
            }
            return wheresql;
        }
        if ("startWith".equalsIgnoreCase(compareType)) {
            // 字符串字段需忽略大小写时，字段和条件值都转换成大写
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // startWith adds a trailing wildcard: value ab becomes ab%.
            conditionValue = conditionValue + "%";
            // String columns, or any column on MySQL, are compared directly; otherwise the column
            // is cast to varchar and null becomes empty text.
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) || StringUtils.equalsIgnoreCase("mysql", databaseId)) {
                wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("IFNULL(CAST(").append(conditionId).append(" AS VARCHAR(4000)),'')")
                        .append(String.format(conditionModel, conditionValue));
            }
            return wheresql;
        }
        //后台特殊处理oracle mysql
        if ("unStartWith".equalsIgnoreCase(compareType)) {
            // 字符串字段需忽略大小写时，字段和条件值都转换成大写
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // unStartWith uses the same prefix pattern and adds "or <field> is  null", so rows
            // with no value also pass the negative test.
            conditionValue = conditionValue + "%";
            wheresql.append("(");
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) || StringUtils.equalsIgnoreCase("mysql", databaseId)) {
                wheresql.append(conditionId).append(String.format(conditionModel, conditionValue)).append(" or ").append(conditionId).append(" is  null ").append(")");
            } else {
                wheresql.append("IFNULL(CAST(").append(conditionId).append(" AS VARCHAR(4000)),'')")
                        .append(String.format(conditionModel, conditionValue)).append(" or ").append(conditionId).append(" is  null ").append(")");
            }
            return wheresql;
        }
        if ("endWith".equalsIgnoreCase(compareType)) {
            // 字符串字段需忽略大小写时，字段和条件值都转换成大写
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // endWith adds a leading wildcard: value ab becomes %ab.
            conditionValue = "%" + conditionValue;
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) || StringUtils.equalsIgnoreCase("mysql", databaseId)) {
                wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
            } else {
                wheresql.append("IFNULL(CAST(").append(conditionId).append(" AS VARCHAR(4000)),'')")
                        .append(String.format(conditionModel, conditionValue));
            }
            return wheresql;
        }
        //后台特殊处理oracle mysql
        if ("unEndWith".equalsIgnoreCase(compareType)) {
            // 字符串字段需忽略大小写时，字段和条件值都转换成大写
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) && checkNeedIgnoreCase(conditionId) && conditionType.equalsIgnoreCase("String")) {
                conditionId = "UPPER(" + conditionId + ")";
                conditionValue = conditionValue.toUpperCase();
            }
            // unEndWith writes its own "not  like '%value'" rather than using the map template,
            // and also lets null rows pass.
            wheresql.append("(");
            if ("String".equalsIgnoreCase(fieldInfo.getDbFieldType()) || StringUtils.equalsIgnoreCase("mysql", databaseId)) {
                wheresql.append(conditionId);
            } else {
                wheresql.append("IFNULL(CAST(").append(conditionId).append(" AS VARCHAR(4000)),'')");
            }
            wheresql.append(" not  like '%").append(conditionValue).append("' or ").append(conditionId).append(" is null ").append(")");
            return wheresql;
        }
        // in / not in，oracle 超过1000个值时特殊处理
        if ("in".equalsIgnoreCase(compareType) || "notIn".equals(compareType)) {
            // For in/notIn the column type decides quoting: numeric columns with an empty or
            // numeric condition type keep the comma list unquoted.
            String dbFieldType = fieldInfo.getDbFieldType();
            if (DBUtil.isNumber(dbFieldType) && (!StringUtils.isNotEmpty(conditionType) || DBUtil.isNumber(conditionType))) {
                //数值类型处理 去掉else中的单引号 ' '
                List<Object> ins = Lists.newArrayList(conditionValue.split(","));
                // Lists of 1000 or more values on oracle are built by the parent's
                // generateInCondition instead, since oracle limits one IN list to 1000 entries.
                if (ins.size() >= 1000 && "oracle".equalsIgnoreCase(databaseId)) {
                    wheresql.append(generateInCondition(conditionId, ins,
                            FieldType.NUMBER, "in".equalsIgnoreCase(conditionType)));
                    return wheresql;
                }
            } else {
                List<Object> ins = Lists.newArrayList(conditionValue.split(","));
                StringBuilder inBuilder = new StringBuilder();
                // Only a value made of nothing but commas, such as ",,", splits into an empty
                // list; the result is then an empty builder.
                if (ins.isEmpty()) {
                    return inBuilder;
                }
                if (ins.size() >= 1000 && "oracle".equalsIgnoreCase(databaseId)) {
                    wheresql.append(generateInCondition(conditionId, ins, null,
                            "in".equalsIgnoreCase(conditionType)));
                    return wheresql;
                }
                // Each value is quoted, e.g. "a,b" becomes "'a','b'", before it fills the
                // template.
                for (Object in : ins) {
                    inBuilder.append("'").append(in).append("'").append(",");
                }
                inBuilder.deleteCharAt(inBuilder.length() - 1);
                conditionValue = inBuilder.toString();
            }
            wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
            return wheresql;
        }
        //针对时间类型处理
        if ("lt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            // Date bounds for the ordering compare types go through timeInterval with the matching
            // operator; non-date values fall through to the generic template at the end.
            timeInterval(" < ", conditionValue, conditionId, wheresql, dateRangeTransformer);
            return wheresql;
        }
        //针对时间类型处理
        if ("ltAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            timeInterval(" <= ", conditionValue, conditionId, wheresql, dateRangeTransformer);
            return wheresql;
        }
        //针对时间类型处理
        if ("gt".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            timeInterval(" > ", conditionValue, conditionId, wheresql, dateRangeTransformer);
            return wheresql;
        }
        //针对时间类型处理
        if ("gtAndEq".equalsIgnoreCase(compareType) && "Date".equalsIgnoreCase(conditionType)) {
            timeInterval(" >= ", conditionValue, conditionId, wheresql, dateRangeTransformer);
            return wheresql;
        }
        //合并字段过滤，使用 findinset解决 conditionType 和数据库字段类型不一致问题
        //eg : 数据库字段是Varchar 前台组件类型是citySelect  或者 db是int，组件是ManageNo
        if ("aggregate".equalsIgnoreCase(compareType) || "unaggregate".equalsIgnoreCase(compareType)) {
            // Region and cascader condition types are matched with getlikeInSet; every other type
            // uses getFindInSet, so a stored list and a condition type of different kinds can
            // still be compared.
            if (Arrays.asList(FieldType.COUNTRY.value(), FieldType.PROVINCE.value(), FieldType.CITY.value(), FieldType.DISTRICT.value(), FieldType.CASCADER.value()).contains(conditionType)) {
                wheresql.append(getlikeInSet(conditionValue, conditionId, "aggregate".equalsIgnoreCase(compareType)));
                return wheresql;
            }
            wheresql.append(getFindInSet(conditionValue, conditionId, "aggregate".equalsIgnoreCase(compareType), false));
            return wheresql;

        }
        //人员范围/机构范围查询需要额外处理
        if (DataSourceConstant.EM_DEPART_SPECIAL_CONDITION.contains(compareType.toLowerCase())) {
            // Staff and department scope comparisons apply only when both the lower-cased compare
            // type and the lower-cased condition type are in the configured sets; otherwise the
            // generic template is used.
            if (DataSourceConstant.FIELD_TYPES.contains(conditionType.toLowerCase())) {
                wheresql.append(buildEmDepartCondition(conditionId, conditionValue, compareType, conditionType, "t1"));
                return wheresql;
            }
        }

        //数字类型不增加引号
        if (!StringUtils.equalsIgnoreCase("Number", conditionType)) {
            // Fallback: Number values stay unquoted and all others are wrapped in single quotes,
            // e.g. gt with 5 on a Number field gives "<field><gt template with 5>".
            conditionValue = "'" + conditionValue + "'";
        }
        wheresql.append(conditionId).append(String.format(conditionModel, conditionValue));
        return wheresql;
    }

    /**
     * Builds an inclusive range from a "left~right" value where "*" marks an open end: Number
     * "10~20" gives "(x >= 10 and x <= 20)", "*~20" gives "(x <= 20)".
     */
    private static StringBuilder buildRangeCondition(String conditionId, String conditionValue, String conditionType, String dateFormat) {
        LogicField fieldInfo = getFieldInfo(conditionId);
        String dbFieldType = fieldInfo.getDbFieldType();
        // Date conversion is applied only when the column has no recorded type or is a Date
        // column; other columns get the raw bounds in quotes.
        boolean parseMark = StringUtils.isEmpty(dbFieldType) || (StringUtils.isNotEmpty(dbFieldType) && StringUtils.equalsIgnoreCase("Date", dbFieldType));
        StringBuilder wheresql = new StringBuilder();
        // An empty value puts no limit on the range.
        if (StringUtils.isEmpty(conditionValue)) {
            wheresql.append("1 = 1");
            return wheresql;
        }
        wheresql.append("(");
        String[] split = conditionValue.split("~");
        //是否是*～
        boolean left = StringUtils.equals(split[0], "*");
        //是否是～*
        boolean right = StringUtils.equals(split[1], "*");
        //先取大于左区
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        // A date left bound uses getDateStringByLocaleZone when a format is given and
        // getDateRangeAfter otherwise; the right bound uses getDateStringByLocaleZone in both date
        // cases.
        if (!left) {
            String rangeLeft;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeLeft = split[0];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && StringUtils.isNotBlank(dateFormat) && parseMark) {
                //转日期
                rangeLeft = "'" + DateTransformer.getDateStringByLocaleZone(split[0]) + "'";
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && parseMark) {
                //时间日期
                rangeLeft = "'" + dateRangeTransformer.getDateRangeAfter(split[0]) + "'";
            } else {
                rangeLeft = "'" + split[0] + "'";
            }
            wheresql.append(conditionId).append(" >= ").append(rangeLeft);
        }
        //两端都有值
        if (!left && !right) {
            // "and" is written only when both ends are closed; with one side open only one
            // comparison appears inside the parentheses.
            wheresql.append(" and ");
        }
        if (!right) {
            String rangeRight;
            if (StringUtils.equalsIgnoreCase("Number", conditionType)) {
                rangeRight = split[1];
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && StringUtils.isNotBlank(dateFormat) && parseMark) {
                rangeRight = "'" + DateTransformer.getDateStringByLocaleZone(split[1]) + "'";
            } else if (StringUtils.equalsIgnoreCase("Date", conditionType) && parseMark) {
                rangeRight = "'" + DateTransformer.getDateStringByLocaleZone(split[1]) + "'";
            } else {
                rangeRight = "'" + split[1] + "'";
            }
            wheresql.append(conditionId).append(" <= ").append(rangeRight);
        }
        wheresql.append(")");
        return wheresql;
    }

    private static StringBuilder generateQueryFieldAndOrderField(List<QueryFieldDto> queryFieldDtos, List<OrderFieldDto> orderFields, StringBuilder selectBuilder) {
        // Field ids are compared in lower case, so an order field already selected under any
        // letter case is not added again.
        List<String> queryFields = queryFieldDtos.stream().map(e -> e.getFieldId().toLowerCase()).collect(Collectors.toList());
        List<OrderFieldDto> orderFieldDtoList = orderFields.stream().filter(item -> !queryFields.contains(item.getFieldId().toLowerCase())).collect(Collectors.toList());
        // A comma is added first and the last character removed at the end; with nothing to add
        // the select text comes back unchanged. Example: query field a and order fields a, b
        // append " t1.b as b ".
        selectBuilder.append(",");
        for (OrderFieldDto orderField : orderFieldDtoList) {
            String fieldId = orderField.getFieldId();
            SecurityUtil.sqlCheckAllowCn(fieldId);
            selectBuilder.append(" ").append("t1.").append(fieldId)
                    .append(" ").append("as").append(" ")
                    .append(fieldId).append(" ").append(",");
        }
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info(" generateQueryFieldAndOrderField 排序字段拼接 sql:{}", selectBuilder.toString());
        return selectBuilder;
    }

    /**
     * Same extension of the select list with order columns as the inline block in generateSql, but
     * each added column is written as ",x," and one trailing comma is trimmed.
     */
    public StringBuilder spliceOrderBy(List<OrderFieldDto> orderFields, StringBuilder selectBuilder) {
        String orderFieldString = getOrderFields(orderFields);
        if (StringUtils.isNotEmpty(orderFieldString)) {
            StringBuilder selectBuilderWithOrder = new StringBuilder();
            selectBuilderWithOrder.append(selectBuilder);
            String[] split = orderFieldString.split(",");
            for (String s : split) {
                // As inline, a column is skipped if its text already occurs anywhere in the select
                // text, is blank, or is id.
                if (!selectBuilder.toString().contains(s) && StringUtils.isNotEmpty(s) && StringUtils.isNotBlank(s) && !StringUtils.equalsIgnoreCase(s, "id")) {
                    selectBuilderWithOrder.append(",").append(s).append(",");
                }
            }
            String substring = selectBuilderWithOrder.toString().endsWith(",") ? selectBuilderWithOrder.substring(0, selectBuilderWithOrder.length() - 1) : selectBuilderWithOrder.toString();
            selectBuilderWithOrder.delete(0, selectBuilderWithOrder.length());
            selectBuilder = selectBuilderWithOrder.append(substring);
        }
        return selectBuilder;
    }

    //子查询sql生成
    private List<String> generateSubSql(List<JoinDto> joinDtos, String queryType, List<String> subSqlList) {
        // Each join's dto is built by a recursive generateSql call and wrapped in parentheses; the
        // results are added to the caller's list in join order, which geneateDetailSql later reads
        // by position.
        for (JoinDto joinDto : joinDtos) {
            StringBuilder stringBuilder = new StringBuilder();
            String subSql = generateSql(joinDto.getQueryDto(), queryType);
            stringBuilder.append("(").append(" ").append(subSql).append(" ").append(")");
            subSql = stringBuilder.toString();
            subSqlList.add(subSql);
        }
        //子查询结束标识
        termination = true;
        return subSqlList;
    }

    /**
     * Builds "select <all query fields> from <joined sub-queries>", first merging the joined dtos'
     * query fields into the main dto's query field list.
     */
    public StringBuilder generateSubFinalSql(QueryDto queryDto, List<String> subSqlList, StringBuilder sqlBuilder) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            List<QueryFieldDto> queryFields = queryDto.getQueryFields();
            List<QueryDto> queryDtoList = queryDto.getJoinDtos().stream().map(JoinDto::getQueryDto).collect(Collectors.toList());
            List<QueryFieldDto> subQueryList = queryDtoList.stream().filter(item -> CollectionUtils.isNotEmpty(item.getQueryFields())).map(QueryDto::getQueryFields).flatMap(Collection::stream).collect(Collectors.toList());
            // Adds to the list object returned by getQueryFields, so the main dto's query fields
            // now include the joined ones.
            queryFields.addAll(subQueryList);
            StringBuilder generateDetailSql = geneateDetailSql(queryDto.getJoinDtos(), subSqlList, sqlBuilder);
            //主生成查询字段
            stringBuilder = generateSubQueryField(queryFields);
            logger.info("generateDetailSql :{}", generateDetailSql);
            stringBuilder.append("from").append(" ").append(generateDetailSql);
            return stringBuilder;

        } catch (Exception e) {
            // On any failure the shared state is cleared (termination false, the given sub-query
            // list emptied) before the error is rethrown as a RuntimeException.
            termination = false;
            subSqlList.clear();
            throw new RuntimeException(e);
        }
    }

    /**
     * Chains the base query and the sub-queries into "( base )mainAlias <join> (sub0) alias0 on
     * ...", requiring at least as many sub-queries as joins.
     */
    private static StringBuilder geneateDetailSql(List<JoinDto> joinDtos, List<String> subSqlList, StringBuilder subSqlBuilder) {
        //判断是否多表关联
        if (CollectionUtils.isEmpty(joinDtos) || CollectionUtils.isEmpty(subSqlList)) {
            // With no joins or no sub-queries the base SQL is returned as is; otherwise every join
            // must name a join type.
            return subSqlBuilder;
        } else {
            if (Objects.nonNull(joinDtos.stream().filter(item -> Objects.isNull(item.getJoinType())).findAny().orElse(null))) {
                throw new RuntimeException("join 条件 有误");
            }
        }
        // The main-table alias comes from one of the joins, defaulting to maintable when blank.
        String mainTableNameAlias = joinDtos.stream().findAny().orElse(null).getMainTableNameAlias();
        mainTableNameAlias = StringUtils.isNotBlank(mainTableNameAlias) ? mainTableNameAlias : "maintable";

        StringBuilder mainSqlBuilder = new StringBuilder().append("(").append(" ").append(subSqlBuilder).append(" ").append(")").append(mainTableNameAlias).append(" ");
        for (int i = 0; i < joinDtos.size(); i++) {
            /*为空时使用默认表别名*/
            JoinDto joinDto = joinDtos.get(i);
            String sunTableNameAlias = joinDto.getSunTableNameAlias();
            // Joins without an alias get subTable plus their index, e.g. subTable0 and subTable1
            // for two unnamed joins.
            sunTableNameAlias = StringUtils.isBlank(sunTableNameAlias) ? "subTable" + i : sunTableNameAlias;

            // The join type's value is written directly before the sub-query, so it must carry its
            // own spacing.
            String value = joinDto.getJoinType().getValue();
            mainSqlBuilder.append(value);
            mainSqlBuilder.append(subSqlList.get(i)).append(" ").append(sunTableNameAlias).append(" ");
            mainSqlBuilder.append(generateJoinCondition(joinDto.getJoinCondition(), sunTableNameAlias, mainTableNameAlias));
        }
        return mainSqlBuilder;
    }


    /**
     * 获取Join关系条件
     *
     * @param joinConditionList 关联条件集合 主表字段和子表字段关系
     * @param subTablename      副表名称
     * @param mainTableNameAlias 主表别名
     * @return join条件
     */
    public static StringBuilder generateJoinCondition(List<JoinCondition> joinConditionList, String subTablename, String mainTableNameAlias) {
        // Builds "on m.a= s.b and m.c= s.d " from the field pairs, using the main alias for the
        // left field and the sub-table alias for the right.
        StringBuilder joinConBuilder = new StringBuilder();
        // An empty list gives empty text, so the join is written with no on clause.
        if (CollectionUtils.isEmpty(joinConditionList)) {
            return joinConBuilder;
        }
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition joinCondition = joinConditionList.get(i);
            if (i == 0) {
                joinConBuilder.append("on").append(" ");
            } else {
                joinConBuilder.append("and").append(" ");
            }
            joinConBuilder
                    .append(mainTableNameAlias).append(".").append(joinCondition.getMainField())
                    .append("=").append(" ").append(subTablename).append(".").append(joinCondition.getSubField())
                    .append(" ");
        }
        return joinConBuilder;
    }


    /**
     * Builds the select list of the final join query: each field becomes "fieldId as alias", with
     * the alias falling back to the field id when blank.
     */
    public StringBuilder generateSubQueryField(List<QueryFieldDto> list) {
        StringBuilder selectBuilder = new StringBuilder("select");

        // An empty list selects "*".
        if (CollectionUtils.isEmpty(list)) {
            selectBuilder.append(" ").append("*").append(" ");
        }
        if (CollectionUtils.isNotEmpty(list)) {
            for (QueryFieldDto queryFieldDto : list) {
                selectBuilder.append(" ").append(queryFieldDto.getFieldId()).append(" ").append("as")
                        .append(" ").append(StringUtils.isNotBlank(queryFieldDto.getFieldAlisa()) ? queryFieldDto.getFieldAlisa() : queryFieldDto.getFieldId())
                        .append(" ").append(",");
            }
            // Example: id with no alias and name with alias n give "select id as id , name as n ",
            // the last comma removed; the caller appends "from".
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        }
        logger.info("DataSourceLog => select-generateSubQueryField:{}", selectBuilder);
        return selectBuilder;
    }


    /**
     * Removes, in place through the iterator, every order field whose alias equals a sql
     * function's fieldName ignoring case, and returns the same list.
     */
    public static List<OrderFieldDto> removeOrderSqlFunction(List<OrderFieldDto> orderFields, List<SqlFunctionDto> sqlFunctionList) {
        // Empty function or order lists are returned untouched.
        if (CollectionUtils.isEmpty(sqlFunctionList)) {
            return orderFields;
        }
        if (CollectionUtils.isEmpty(orderFields)) {
            return orderFields;
        }
        Iterator<OrderFieldDto> iterator = orderFields.iterator();
        while (iterator.hasNext()) {
            OrderFieldDto orderFieldDto = iterator.next();
            // An order field without an alias never matches, so only aliased order fields can be
            // removed.
            boolean existOrderSqlFunction = sqlFunctionList.stream().anyMatch(sqlFunctionDto -> sqlFunctionDto.getFieldName().equalsIgnoreCase(orderFieldDto.getFieldAlias()));
            if (existOrderSqlFunction) {
                iterator.remove();
            }
        }
        return orderFields;
    }


}

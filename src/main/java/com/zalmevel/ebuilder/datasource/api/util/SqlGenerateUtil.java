package com.zalmevel.ebuilder.datasource.api.util;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.google.common.collect.Lists;
import com.zalmevel.common.authority.condition.detach.AuthDetachByRoleCondition;
import com.zalmevel.common.authority.service.AuthDetachManager;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import com.zalmevel.common.hrm.domain.organization.style.HrmEmpRelationType;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationQueryType;
import com.zalmevel.common.hrm.domain.sqlcondition.HrmComDeptRelCondition;
import com.zalmevel.common.hrm.domain.sqlcondition.HrmComEmpRelCondition;
import com.zalmevel.common.hrm.util.sql.HrmDepartLinkSqlBuilderUtil;
import com.zalmevel.common.hrm.util.sql.HrmEmpLinkSqlBuilderUtil;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsDateUtil;
import com.zalmevel.datasource.utils.consts.SymbolConstant;
import com.zalmevel.ebuilder.datasource.api.dao.DatasourceDaoMapper;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTableQuery;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldUsageEnum;
import com.zalmevel.ebuilder.datasource.api.enums.LogicCompareTypeEnum;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;
import com.zalmevel.ebuilder.datasource.api.ex.DsBaseException;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupConcatDto;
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
import com.zalmevel.ebuilder.datasource.api.service.LogicSqlSegmentService;
import com.zalmevel.ebuilder.datasource.api.service.impl.DefaultLogicCommonServiceImpl;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.EteamsSqlGenerateUtil;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.LogicMySqlSqlGenerateUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.sqlparser.application.service.impl.ParserService;
import com.zalmevel.teams.security.context.UserContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean "sqlGenerateUtil". The static helpers generateCustomWhereSql and
 * buildEmDepartCondition fetch the bean by that name from DataSourceSpringContext so that static
 * code can reach the injected services.
 */
@Service(value = "sqlGenerateUtil")
public abstract class SqlGenerateUtil {

    /**
     * Cache used for group-to-service relations, logical field lists and a key/value store.
     * getFieldType keeps inferred column types in it under the "DATASOURCE" area, with keys of the
     * form "FIELDSTYPE:<groupId>:<tableId>".
     */
    @Autowired
    @Qualifier("logicBaseCache")
    private LogicBaseCache baseCache;

    /**
     * Token written into FROM clauses in place of the real table text. generateFromSql uses it
     * when the logical table does not need parsing, and generateFromSqlFroEteams uses it in every
     * case.
     */
    public static final String PLACEHOLDER_TABLE_NAME = "placeholder_table_name";

    private static final Logger logger = LoggerFactory.getLogger(SqlGenerateUtil.class);

    /**
     * storeWeekGroupSql uses it to rewrite a probe statement for a non-MySQL database id. parseSql
     * and removerSchemeName pass their calls straight to it.
     */
    @Autowired
    private ParserService parserService;

    /**
     * getFieldTypeBySql uses it to read the column names and types a SQL statement returns and to
     * turn them into a name-to-type map.
     */
    @Autowired
    private DBUtil dbUtil;

    /**
     * getAuthRolePermissionWhereSql uses it to produce the role or permission-set where clause.
     */
    @Autowired
    private AuthDetachManager authDetachManager;

    /**
     * Only isMysqlAndLt8 uses it, to read the server version string.
     */
    @Autowired
    private DatasourceDaoMapper dataSourceDaoMapper;


    /**
     * Resolves the logical table for a query and fills in its final table SQL. It first stores
     * queryType on the dto, so every later reader of the dto sees that type. It then fetches the
     * table through the group's LogicCommonService and works on a copy, so the setTable calls
     * below never touch the object the service returned.
     */
    public LogicTable generateLogicTable(QueryDto queryDto, String queryType) {
        queryDto.setQueryType(queryType);
        String tableId = queryDto.getTableId();
        DynamicParamDto dynamicParam = queryDto.getDynamicParams();
        String groupId = queryDto.getGroupId();
        // getBean throws when it finds no LogicCommonService, so this null check only covers a
        // bean lookup that itself returns null.
        LogicCommonService logicCommonService = (LogicCommonService) this.getBean(groupId, tableId, "LogicCommonService");
        if(Objects.isNull(logicCommonService)){
            throw new WeaException("DataSourceErrorLog-------根据"+groupId+"没有获取到相关的实现类----");
        }
        // Keys are the field names the query touches and values are their mainField flags. A list
        // query with no query, group or group-stat fields gets an empty map.
        Map<String, Boolean> filedMap = this.collectFieldInUse(queryDto, queryType);
        LogicTableQuery logicTableQuery = new LogicTableQuery(tableId,filedMap,queryDto);
        LogicTable primLogicTable = logicCommonService.getTableById(logicTableQuery);
        LogicTable logicTable = primLogicTable.copy();
        // Tables flagged gdBySelf, or ones that do not need data-source assembly, are returned as
        // fetched, with no placeholder substitution and no originsSql set.
        if (logicTable.getGdBySelf()) {
            return logicTable;
        }
        if (!logicTable.getNeedDatasourceAssemble()) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog-->无须数据源进行组装sql-->{}", JSONObject.toJSONString(logicTable));
            }
            return logicTable;
        }

        // The untouched table text is saved as both originsSql and tableAlias before any
        // placeholder is substituted, so later code can still see the raw definition.
        String originsSql = logicTable.getTable();
        logicTable.setOriginsSql(originsSql);
        logicTable.setTableAlias(originsSql);
        // Table type 1 only gets its $...$ system placeholders replaced.
        if (logicTable.getTableType()==1) {
            originsSql = this.parseSystemParam(originsSql, dynamicParam);
            logicTable.setTable(originsSql);
        }
        //自定义sql类逻辑表
        if (logicTable.getTableType()==2) {
            // For table type 2 the SQL comes from the group's LogicSqlSegmentService, which
            // receives the used field names and the where text chosen below. Placeholder
            // substitution runs on the generated segment afterwards, so tokens inside that segment
            // are replaced too.
            LogicSqlSegmentService logicSqlSegmentService = (LogicSqlSegmentService) this.getBean(groupId, tableId, "LogicSqlSegmentService");
            ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
            String conditionStr = "";
            if (!Objects.isNull(conditionTrees)) {
                conditionStr = conditionTrees.getConditionStr();
            }
            ConditionTreeDto innerConditionTrees = queryDto.getInnerConditionTrees();
            String innerWhereCondition = "";
            // The subclass parseConditionTree renders the inner condition tree only when
            // validateConditionTree accepts it; otherwise the inner where text stays empty.
            if (!Objects.isNull(innerConditionTrees)&&this.validateConditionTree(innerConditionTrees)) {
                innerWhereCondition = this.parseConditionTree(innerConditionTrees).toString();
            }
            DynamicParamDto dynamicParams = queryDto.getDynamicParams();
            // A custom condition string on the outer tree wins over the rendered inner tree. With
            // conditionStr "amount > 5", sqlWhere becomes "amount > 5"; with an empty conditionStr
            // it becomes the rendered inner condition, which may be "".
            dynamicParams.setSqlWhere(StringUtils.isEmpty(conditionStr) ? innerWhereCondition : conditionStr);
            String tableSegment = logicSqlSegmentService.generateLogicSql(tableId, filedMap.keySet(), dynamicParams);
            tableSegment = this.parseSystemParam(tableSegment, dynamicParam);
            logicTable.setTable(tableSegment);
        }
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => logic => logicTable:{}", JSONObject.toJSONString(logicTable));
        }
        Map<String,Object> map = LogicBaseCache.datasourceThreadLocal.get();
        // The flag is true when the final table text still holds a "{SQLWHERE" placeholder in any
        // letter case, which covers numbered forms such as {SQLWHERE2}. It is written to the
        // thread map only for LOGIC sources, and getInnerConditionMark reads it later for
        // delInnerCondition.
        boolean innerConditionMark = StringUtils.containsIgnoreCase(logicTable.getTable(),"{SQLWHERE");
        if (!Objects.isNull(map)&& SourceType.LOGIC.getFace().equals(map.get("sourceType"))){
            map.put("innerConditionMark",innerConditionMark);
        }
        return logicTable;
    }

    /**
     * Builds a join query as nested subqueries. The subclass generateSql produces the main table
     * SQL and each joined table's SQL; they are aliased, joined with on clauses, and wrapped as
     * "select * from(...)t1" plus the order by. Returns "" when there are no joins. The dto is
     * changed along the way: join keys and function fields are added to field lists, join sub
     * fields may be renamed, and sqlFunctionList ends up null.
     */
    public String generateJoinSql(QueryDto queryDto, String queryType, Boolean existTenantKey) {
        if (CollectionUtils.isEmpty(queryDto.getJoinDtos())) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<SqlFunctionDto> sqlFunctionDtos = new ArrayList<>();
        // Functions are gathered from the whole query before anything is cleared.
        // DwQueryBuilder.generateFunctionSql then groups their SQL by table alias, plus a
        // "function" entry that feeds the outer select list.
        sqlFunctionDtos = LogicMySqlSqlGenerateUtil.getAllQueryDtoSqlFunction(queryDto);

        //函数字段转换
        Map<String, List<String>> functionMap = DwQueryBuilder.generateFunctionSql(sqlFunctionDtos, existTenantKey,true);

        // join表支持函数，收集主表join条件或排序字段
        for (JoinDto joinDto : queryDto.getJoinDtos()) {
            String mainTableNameAlias = joinDto.getMainTableNameAlias();
            List<String> mainQueryFields = functionMap.get(mainTableNameAlias);
            // Each call appends the missing fields to the dto's own list. The next iteration
            // therefore sees them and does not add the same join key twice.
            collectMainQueryFields(queryDto, mainQueryFields);
        }

        // 先取出join、排序
        List<JoinDto> joinDtos = queryDto.getJoinDtos();
        queryDto.getConditionTrees();
        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        // Clearing joins, ordering and functions makes the generateSql call below produce the bare
        // main-table query. Joins and ordering are restored right after; sqlFunctionList is not.
        queryDto.setJoinDtos(null);
        queryDto.setOrderFields(null);
        queryDto.setSqlFunctionList(null);

        // 先取主表
        String mainSql = generateSql(queryDto, queryType);

        // 主表取完，还原
        queryDto.setJoinDtos(joinDtos);
        queryDto.setOrderFields(orderFields);
        logger.info("main table mainSql:{}", mainSql);
        // The first join's main alias names the main subquery in the outer select and from. Each
        // on clause below uses its own join's main alias.
        String mainTableNameAlias = queryDto.getJoinDtos().get(0).getMainTableNameAlias();
        // With explicit fields, the outer list is "alias.field as field" for the main fields, then
        // the function SQL, then each joined table's fields. Without fields it is "select * ,"
        // followed by the function SQL. Both paths read the "function" entry of functionMap.
        if (CollectionUtils.isNotEmpty(queryDto.getQueryFields())) {
            StringBuilder queryFieldStringBuilder = generateJoinQueryField(queryDto.getQueryFields(),
                    mainTableNameAlias, functionMap.get("function").stream().collect(Collectors.joining(",")));
            // Detail-table queries also expose the main subquery's maincountnum and subCountNum
            // columns.
            if (queryDto.getContainDetailTable()) {
                // 将明细表下数量放入返回结果中
                queryFieldStringBuilder.append(",").append(mainTableNameAlias).append(".").append("maincountnum").append(" ").append("as maincountnum").append(",");
                queryFieldStringBuilder.append(mainTableNameAlias).append(".").append("subCountNum").append(" ").append("as subCountNum");
            }
            // select 拼接
            // 遍历 JoinDto List
            stringBuilder.append(queryFieldStringBuilder);
            // Runs before collectJoinQueryField, so the list shows only the fields the caller
            // asked for on each joined table, not the join keys added later.
            setJoinTableQueryField(queryDto, stringBuilder);
            stringBuilder.append(" from ").append("(");
        } else {
            stringBuilder.append("select ").append(" * ").append(",").append(functionMap.get("function").stream().collect(Collectors.joining(","))).append("").append(" from ").append("(");
        }
        // The main query is aliased with no separator, giving e.g. "(select ... )m" when the alias
        // is "m".
        stringBuilder.append(mainSql).append("").append(")").append(mainTableNameAlias);

        // join字段拼接
        for (JoinDto joinDto : queryDto.getJoinDtos()) {
            // The join type's value is appended as is, so any spacing around the join keyword must
            // come from that value.
            stringBuilder.append(joinDto.getJoinType().getValue()).append("").append("(").append("");

            //收集join子表的查询字段
            collectJoinQueryField(queryDto, joinDto, functionMap);

            // collectJoinQueryField must run first so this subquery selects the join key. That key
            // may carry a random alias, which is also written back into the join condition used
            // below.
            String joinSql = generateSql(joinDto.getQueryDto(), queryType);
            logger.info("join table name:{},joinSql:{}", joinDto.getSunTableNameAlias(), joinSql);
            stringBuilder.append(joinSql).append("").append(")").append("").append(joinDto.getSunTableNameAlias()).append("");
            // The first condition opens with " on " and the rest with " and ", e.g. "on m.id=s.pid
            // and m.org=s.org".
            for (int i = 0; i < joinDto.getJoinCondition().size(); i++) {
                JoinCondition joinCondition = joinDto.getJoinCondition().get(i);
                if (i == 0) {
                    stringBuilder.append(" on ");
                } else {
                    stringBuilder.append(" and ");
                }
                stringBuilder.append(joinDto.getMainTableNameAlias()).append(".").append(joinCondition.getMainField()).append("=").append(joinDto.getSunTableNameAlias()).append(".").append(joinCondition.getSubField());
            }
        }

        StringBuilder finalStringBuilder = new StringBuilder();

        generateWhereSql(queryDto);
        // This ordering applies to the outer t1 wrapper, not to the subqueries.
        StringBuilder orderSql = generateOrderBy(queryDto.getOrderFields());
        finalStringBuilder.append(" select ").append(" * ").append(" from").append("(").append(stringBuilder).append(")").append("t1 ").append("").append(orderSql);

        logger.info(" finalJoinSql:{}", finalStringBuilder);
        return finalStringBuilder.toString();
    }

    /**
     * Appends each joined table's requested fields to an existing select list, each group preceded
     * by a comma and qualified with that table's alias. The " select " keyword that
     * generateJoinQueryField produces is removed with a plain text replace before appending. A
     * join whose query has no fields adds nothing.
     */
    public void setJoinTableQueryField(QueryDto queryDto, StringBuilder stringBuilder) {
        if(CollectionUtils.isEmpty(queryDto.getJoinDtos())){
            return;
        }
        for (int i = 0; i < queryDto.getJoinDtos().size(); i++) {
            JoinDto joinDto = queryDto.getJoinDtos().get(i);
            if (!CollectionUtils.isEmpty(joinDto.getQueryDto().getQueryFields())) {
                stringBuilder.append(",");
                StringBuilder joinQueryFieldBuilder = this.generateJoinQueryField(joinDto.getQueryDto().getQueryFields(), joinDto.getSunTableNameAlias(), null);
                String joinQueryField = joinQueryFieldBuilder.toString().replace("select", "");
                stringBuilder.append(joinQueryField);
            }
        }
    }

    /**
     * Subclass hook that renders a plain ORDER BY; generateJoinSql applies it to the outer join
     * wrapper.
     */
    public abstract StringBuilder generateOrderBy(List<OrderFieldDto> orderFields);

    /**
     * 收集join子表的查询字段，关联字段与子表查询字段重名时重命名
     *
     * @param queryDto
     * @param joinDto
     */
    private void collectJoinQueryField(QueryDto queryDto, JoinDto joinDto, Map<String, List<String>> functionMap) {
        // Rebuilds the joined table's field list in this order: function fields for its alias,
        // then one entry per join key, then the caller's own fields. It clears the joined query's
        // sqlFunctionList so generateSql does not render the functions again. The function fields
        // are added inside the loop over join conditions, once per condition.
        List<QueryFieldDto> subQueryFieldList = new ArrayList<>();
        for (JoinCondition joinCondition : joinDto.getJoinCondition()) {
            // 查询字段join函数转换
            String sunTableNameAlias = joinDto.getSunTableNameAlias();
            if (CollectionUtils.isNotEmpty(functionMap.get(sunTableNameAlias))) {
                // 函数
                for (String queryField : functionMap.get(sunTableNameAlias)) {
                    QueryFieldDto queryFieldDto = new QueryFieldDto();
                    queryFieldDto.setFieldId(queryField);
                    queryFieldDto.setFieldName(queryField);
                    subQueryFieldList.add(queryFieldDto);
                }
            }
            // join关联字段加入子表查询字段
            String subField = joinCondition.getSubField();
            QueryFieldDto queryFieldDto = new QueryFieldDto();
            queryFieldDto.setFieldId(subField);
            queryFieldDto.setFieldName(subField);
            // When the key's name clashes with a field the joined table already selects, a random
            // alias is used and written into the join condition, so the on clause refers to that
            // alias.
            String fieldAlisa = checkJoinDuplicateField(subField, joinDto.getQueryDto());
            queryFieldDto.setFieldAlisa(fieldAlisa);
            joinCondition.setSubField(fieldAlisa);
            subQueryFieldList.add(queryFieldDto);
        }
        joinDto.getQueryDto().setSqlFunctionList(null);
        if (CollectionUtils.isNotEmpty(joinDto.getQueryDto().getQueryFields())) {
            subQueryFieldList.addAll(joinDto.getQueryDto().getQueryFields());
        }
        joinDto.getQueryDto().setQueryFields(subQueryFieldList);
    }

    /**
     * 对可能在join表中出现同名字段的字段关联条件进行重命名.保证关联字段不会再在join表中出现.
     *
     * @param subField
     * @return
     */
    private String checkJoinDuplicateField(String subField, QueryDto queryDto) {
        // Returns subField unless the joined query already selects a field whose shown text
        // (alias, else name, else id) equals it, ignoring case. In that case it returns a fresh
        // name of one random letter followed by five random characters, e.g. "Kq3x7p", so the name
        // always starts with a letter. A query with no fields cannot clash.
        if (CollectionUtils.isEmpty(queryDto.getQueryFields())) {
            return subField;
        }

        // 查找已经在子表中存在的同名字段（包括重命名的字段）
        QueryFieldDto queryFieldDto = queryDto.getQueryFields().stream().filter(item -> getFieldText(item.getFieldId(), item.getFieldName(), item.getFieldAlisa()).equalsIgnoreCase(subField)).findFirst().orElse(null);
        if (Objects.isNull(queryFieldDto)) {
            return subField;
        }
        return (RandomUtil.randomString("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", 1) + RandomUtil.randomString(5));
    }

    /**
     * 收集join表查询query字段进主表
     *
     * @param queryDto
     * @param mainFunctionQueryFields 主表引用的函数字段
     */
    private static void collectMainQueryFields(QueryDto queryDto, List<String> mainFunctionQueryFields) {
        // Appends to the main query's fields the function-referenced fields and every join's main
        // key that are not already present. Presence is checked by fieldId, case-sensitively. When
        // the main query lists no fields, nothing is added and its list is left alone.
        List<QueryFieldDto> mainQueryFields = new ArrayList<>();
        // 函数字段替换
        if (CollectionUtils.isNotEmpty(queryDto.getQueryFields()) && CollectionUtils.isNotEmpty(mainFunctionQueryFields)) {
            List<String> noExitsList = mainFunctionQueryFields.stream().filter(item -> !queryDto.getQueryFields().stream().map(QueryFieldDto::getFieldId).collect(Collectors.toList()).contains(item)).collect(Collectors.toList());
            // 函数
            for (String queryField : noExitsList) {
                QueryFieldDto mainQueryFieldDto = new QueryFieldDto();
                mainQueryFieldDto.setFieldId(queryField);
                mainQueryFieldDto.setFieldName(queryField);
                mainQueryFields.add(mainQueryFieldDto);
            }
        }

        for (JoinDto joinDto : queryDto.getJoinDtos()) {
            for (JoinCondition joinCondition : joinDto.getJoinCondition()) {
                if (CollectionUtils.isNotEmpty(queryDto.getQueryFields()) && !queryDto.getQueryFields().stream().map(QueryFieldDto::getFieldId).collect(Collectors.toList()).contains(joinCondition.getMainField())) {
                    QueryFieldDto mainQueryFieldDto = new QueryFieldDto();
                    mainQueryFieldDto.setFieldId(joinCondition.getMainField());
                    mainQueryFieldDto.setFieldName(joinCondition.getMainField());
                    mainQueryFields.add(mainQueryFieldDto);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(queryDto.getQueryFields())) {
            List<QueryFieldDto> queryFields = queryDto.getQueryFields();
            queryFields.addAll(mainQueryFields);
            queryDto.setQueryFields(queryFields);
        }
    }

    public static boolean checkFunction(String sqlFunction) {
        if (StringUtils.isBlank(sqlFunction)) {
            return false;
        }
        return false;
    }

    /**
     * 获取所有字段类型信息,返回<字段名,字段类型>
     *
     * @param queryDto
     * @return
     */
    public Map<String, String> getFieldType(QueryDto queryDto, SourceType sourceType) {
        // Returns column types only for LOGIC sources whose real group passes checkTargetService;
        // otherwise the map is empty. Cached types are reused unless the logical field list,
        // compared in lower case, now has a field the cache lacks. Example: fields [name, email]
        // against cached keys {name, age} fail on "email", so the entry is dropped and the types
        // are read again by running the table SQL. Cached keys {name, email, age} are kept.
        Map<String, String> fieldTypeMap = new HashMap<>();
        if (!SourceType.LOGIC.equals(sourceType)) {
            return fieldTypeMap;
        }
        // The group is first resolved to its real application, and the target-service check runs
        // on that value.
        DsMarkServiceRelation serviceRelation = this.baseCache.getRealGroupId(queryDto.getGroupId());
        String realGroupId = serviceRelation.getApplication();
        if (!baseCache.checkTargetService(realGroupId)) {
            return fieldTypeMap;
        }
        String groupId = queryDto.getGroupId();
        String tableId = queryDto.getTableId();

        String fieldsType = Util.null2String(baseCache.getBaseCache("DATASOURCE", "FIELDSTYPE:" + groupId + ":" + tableId));
        List<LogicField> fields = this.baseCache.getFields(tableId, groupId);
        Map<String, String> cacheTypeMap = JSONObject.parseObject(fieldsType, Map.class);
        // An empty or absent cache entry gives an empty map here, which triggers the SQL-based
        // read.
        if (MapUtils.isEmpty(cacheTypeMap)) {
            cacheTypeMap = this.getFieldTypeBySql(queryDto);
        }
        if (MapUtils.isNotEmpty(cacheTypeMap) && CollectionUtils.isNotEmpty(fields)) {
            List<String> lowcaseFieldsList = fields.stream().map(e -> e.getField().toLowerCase()).collect(Collectors.toList());
            Set<String> lowcaseFieldSet = cacheTypeMap.keySet().stream().map(StringUtils::lowerCase).collect(Collectors.toSet());
            for (String fieldName : lowcaseFieldsList) {
                if (!lowcaseFieldSet.contains(fieldName)) {
                    //如果说存在字段变更，则把变化后的字段类型清除
                    baseCache.deleteBaseCache("DATASOURCE", "FIELDSTYPE:" + groupId + ":" + tableId);
                    cacheTypeMap.clear();
                    break;
                }
            }
            if (MapUtils.isEmpty(cacheTypeMap)) {
                cacheTypeMap = this.getFieldTypeBySql(queryDto);
            }
            // The map is written back to the cache on every return through this branch, even when
            // nothing changed.
            baseCache.setBaseCache("DATASOURCE", "FIELDSTYPE:" + groupId + ":" + tableId, JSONObject.toJSONString(cacheTypeMap), -1);
            return cacheTypeMap;
        }
        // Reached when either the types or the logical fields are empty; nothing is cached then.
        return fieldTypeMap;
    }

    /**
     * Reads column types by running the logical table's SQL through dbUtil. It calls
     * generateLogicTable with "getListData", which also overwrites the dto's queryType.
     * Self-handled tables, or ones that do not need assembly, give an empty map. Any failure while
     * reading metadata is logged and also yields an empty map.
     */
    private Map<String, String> getFieldTypeBySql(QueryDto queryDto) {
        Map<String, String> fieldTypeMap = new HashMap<>();
        LogicTable logicTable = this.generateLogicTable(queryDto, "getListData");
        if (StringUtils.isEmpty(logicTable.getTable())) {
            return fieldTypeMap;
        }
        if (logicTable.getGdBySelf()) {
            return fieldTypeMap;
        }
        if (!logicTable.getNeedDatasourceAssemble()) {
            return fieldTypeMap;
        }
        Integer tableType = logicTable.getTableType();
        String sql = logicTable.getTable();
        // Table type 0 holds bare table text, so it is wrapped in "select * from" before its
        // metadata can be read; other types already hold a query.
        if (tableType==0) {
            sql = "select * from " + sql;
        }
        try {
            Map<String, Object> columnNameType = this.dbUtil.getColumnNameType(null, sql);
            fieldTypeMap = dbUtil.parseTypes(columnNameType);
        } catch (Exception e) {
            logger.error("there is error occured parse field type:", e);
        }
        return fieldTypeMap;
    }
    /**
     * Picks the service bean for a group. If baseCache.judgmentEteams() is true, the bean is
     * "dataSearch" plus the service name. For "LogicCommonService", the steps are tried in order:
     * "defaultLogicCommonService" when tableDataMark is set and it returns a table (its errors are
     * only logged); then the servicePrefix bean when interfaceDataMark is set and it returns a
     * table (its errors are rethrown); otherwise a DSException. Any other service name resolves to
     * servicePrefix plus the name, falling back to "default" plus the name when no such bean
     * exists.
     */
    public Object getBean(String groupId, String tableId, String logicService) {
        if (baseCache.judgmentEteams()){
            return DataSourceSpringContext.getApplicationContext().getBean("dataSearch"+logicService);
        }
        //当是数据服务
        if (StringUtils.equals(logicService, "LogicCommonService")) {
            logger.info("getBean groupId:{};tableId:{};logicService:{};baseCache:{}", groupId,tableId,logicService,baseCache);
            DsMarkServiceRelation relation = baseCache.getMarkServiceRelation(groupId);
            Boolean interfaceDataMark = relation.getInterfaceDataMark();
            Boolean tableDataMark = relation.getTableDataMark();
            if(tableDataMark){
                String defaultBeanName = "default" + logicService;
                logger.info("DataSourceLog => logicBeanName:{}", defaultBeanName);
                DefaultLogicCommonServiceImpl defaultLogicCommonService = (DefaultLogicCommonServiceImpl) DataSourceSpringContext.getApplicationContext().getBean(defaultBeanName);
                try {
                    if(Objects.nonNull(defaultLogicCommonService.getTableById(tableId))) {
                        return defaultLogicCommonService;
                    }
                }catch (Exception e){
                    logger.info("DatasourceBeanLogError-->{there is not fund data by the tableId{"+tableId+"} where is implementation by the table ");
                }
            }
            String servicePrefix = relation.getServicePrefix();
            if(interfaceDataMark){
                // With prefix "crm" the bean name is "crmLogicCommonService".
                String beanName = servicePrefix + logicService;
                logger.info("DataSourceLog => logicBeanName:{}", beanName);
                try {
                    LogicCommonService costomLogicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean(beanName);
                    LogicTableQuery logicTableQuery = new LogicTableQuery(tableId,null,null);
                    LogicTable tableById = costomLogicCommonService.getTableById(logicTableQuery);
                    if(!Objects.isNull(tableById)) {
                        return costomLogicCommonService;
                    }
                }catch (Exception e){
                    throw e;
                }
            }
            throw new DSException("NoSuchBeanDefinitionException----there is not fund data by the tableId{"+tableId+"},or " +
                    "the table logic_data_table_"+servicePrefix +" not exist or" +
                    " there is not fund bean {"+servicePrefix+logicService+"}");
        } else {
            //当是自定义sql
            try {
                // 根据serviceID拿到类名
                DsMarkServiceRelation relation = baseCache.getMarkServiceRelation(groupId);
                String servicePrefix = relation.getServicePrefix();
                // With prefix "crm", "LogicSqlSegmentService" resolves to
                // "crmLogicSqlSegmentService", or to "defaultLogicSqlSegmentService" when that
                // bean is missing.
                String beanName = servicePrefix + logicService;
                logger.info("DataSourceLog => logicBeanName:{}", beanName);
                return DataSourceSpringContext.getApplicationContext().getBean(beanName);
            } catch (NoSuchBeanDefinitionException e) {
                //返回默认的service的类
                String defaultBeanName = "default" + logicService;
                logger.info("DataSourceLog => logicBeanName:{}", defaultBeanName);
                return DataSourceSpringContext.getApplicationContext().getBean(defaultBeanName);
            }
        }
    }


    /**
     * A non-empty name wins over the id: ("f1", "amount") gives "amount", and ("f1", "") gives
     * "f1".
     */
    public String getFieldText(String fieldId, String fieldName) {
        return StringUtils.isNotEmpty(fieldName) ? fieldName : fieldId;
    }

    /**
     * Alias wins over name, and name over id: ("f1", "amount", "total") gives "total", and ("f1",
     * null, null) gives "f1".
     */
    public String getFieldText(String fieldId, String fieldName, String fieldAlisa) {
        return StringUtils.isNotEmpty(fieldAlisa) ? fieldAlisa : (StringUtils.isNotEmpty(fieldName) ? fieldName : fieldId);
    }

    /**
     * Same precedence as the three-argument getFieldText: a non-empty alias first, then name, then
     * id.
     */
    public String getResultFieldText(String fieldId, String fieldName, String fieldAlias) {
        return StringUtils.isNotEmpty(fieldAlias) ? fieldAlias : getFieldText(fieldId, fieldName);
    }

    /**
     * Decides whether a condition node can produce SQL. A node with no isParent flag is invalid. A
     * leaf with a custom conditionStr is valid. Otherwise a leaf needs a conditionId, and its
     * value, if present, must not split into zero parts: "," splits into none because Java drops
     * trailing empty strings, so it is invalid, while "" splits into one empty part and passes. A
     * parent delegates to its children and is invalid when it has none.
     */
    public Boolean validateConditionTree(ConditionTreeDto conditionTree) {
        if (conditionTree == null) {
            return false;
        }
        Boolean isParent = conditionTree.getIsParent();
        if (isParent == null) {
            return false;
        }
        if (!isParent) {
            // 如果自定义条件存在，不用判断其余参数，条件有效
            String conditionStr = conditionTree.getConditionStr();
            if (StringUtils.isNotEmpty(conditionStr)) {
                return true;
            }
            // 如果值存在但是长度为空，条件无效
            if (Objects.nonNull(conditionTree.getConditionValue()) && conditionTree.getConditionValue().split(",").length == 0) {
                return false;
            }
            String conditionId = conditionTree.getConditionId();
            return StringUtils.isNotEmpty(conditionId);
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

    /**
     * 收集查询中使用到的字段
     *
     * @param queryDto
     * @return
     */
    public Map<String, Boolean> collectFieldInUse(QueryDto queryDto, String queryType) {
        // 如果是查询列表，但是未设置字段，使用字段的全部
        List<QueryFieldDto> queryFields = queryDto.getQueryFields();
        // For a list query with nothing to select, group or aggregate, an empty map is returned at
        // once, without looking at conditions, ordering or functions.
        if (StringUtils.equalsIgnoreCase("getListData", queryType) && CollectionUtils.isEmpty(queryFields) && CollectionUtils.isEmpty(queryDto.getGroupFields()) && CollectionUtils.isEmpty(queryDto.getGroupStatFields())) {
            return new HashMap<>();
        }
        return this.collectFieldInUse(queryDto);

    }

    /**
     * 收集查询中使用到的字段
     *
     * @param queryDto
     * @return
     */
    public Map<String, Boolean> collectFieldInUse(QueryDto queryDto) {
        // Collects every field the query mentions, mapped to its mainField flag. Sources: query
        // fields, the condition tree, flat conditions, group and group-stat fields with their own
        // conditions, order fields, stat fields, SQL function text and group-concat fields. Later
        // sources overwrite earlier ones for the same name, so an order field's flag replaces a
        // query field's flag for that field.
        Map<String, Boolean> fieldMap = new HashMap<>();
        List<QueryFieldDto> queryFields = queryDto.getQueryFields();
        if (CollectionUtils.isNotEmpty(queryFields)) {
            for (QueryFieldDto queryField : queryFields) {
                // Query fields are keyed by name, falling back to id, while the sources below use
                // fieldId.
                fieldMap.put(getFieldText(queryField.getFieldId(), queryField.getFieldName()), queryField.getMainField());
            }
        }
        ConditionTreeDto conditionTreeDto = queryDto.getConditionTrees();
        if (Objects.nonNull(conditionTreeDto)) {
            fieldMap = this.parseConditionTree(conditionTreeDto, fieldMap);
        }
        List<QueryConditionDto> conditions = queryDto.getConditions();
        if (CollectionUtils.isNotEmpty(conditions)) {
            for (QueryConditionDto condition : conditions) {
                fieldMap.put(condition.getConditionId(), condition.getMainField());
            }
        }
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        if (CollectionUtils.isNotEmpty(groupFields)) {
            for (GroupFieldsDto groupField : groupFields) {
                fieldMap.put(groupField.getFieldId(), groupField.getMainField());
            }
        }
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        if (CollectionUtils.isNotEmpty(groupStatFields)) {
            for (GroupStatFieldDto groupStatField : groupStatFields) {
                fieldMap.put(groupStatField.getFieldId(), groupStatField.getMainField());
                // 处理在groupStatField中存在的条件字段内容
                if (CollectionUtils.isNotEmpty(groupStatField.getConditions())) {
                    for (QueryConditionDto condition : groupStatField.getConditions()) {
                        fieldMap.put(condition.getConditionId(), condition.getMainField());
                    }
                }
                // 处理更加精细的条件字段内容
                if (Objects.nonNull(groupStatField.getConditionTrees())) {
                    fieldMap = this.parseConditionTree(groupStatField.getConditionTrees(), fieldMap);
                }
            }
        }

        List<OrderFieldDto> orderFields = queryDto.getOrderFields();
        if (CollectionUtils.isNotEmpty(orderFields)) {
            for (OrderFieldDto orderField : orderFields) {
                fieldMap.put(orderField.getFieldId(), orderField.getMainField());

            }
        }
        // 解析获取统计字段
        List<StatFieldDto> statFields = queryDto.getStatFields();
        if (CollectionUtils.isNotEmpty(statFields)) {
            for (StatFieldDto statField : statFields) {
                fieldMap.put(statField.getFieldId(), statField.getMainField());

            }
        }
        // 解析所有sql函数的相关字段
        List<SqlFunctionDto> sqlFunctionList = queryDto.getSqlFunctionList();
        if (CollectionUtils.isNotEmpty(sqlFunctionList)) {
            // Function fields are matched by substring, so extra names can appear; see
            // collectSqlFunctionListFields.
            fieldMap.putAll(this.collectSqlFunctionListFields(sqlFunctionList, queryDto));
        }

        List<GroupConcatDto> groupConcatFields = queryDto.getGroupConcatFields();
        if (CollectionUtils.isNotEmpty(groupConcatFields)) {
            for (GroupConcatDto groupConcatField : groupConcatFields) {
                fieldMap.put(groupConcatField.getGroupConcatField(), groupConcatField.getConcatMainField());
                fieldMap.put(groupConcatField.getOrderField(), groupConcatField.getOrderMainField());
            }
        }

        // A null key can appear, e.g. from a group-concat entry without an order field; it is
        // removed before the map is returned.
        fieldMap.remove(null);
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog---the fields for baseSql is:{}", JSON.toJSONString(fieldMap));
        }
        return fieldMap;
    }

    /**
     * 解析SqlFunction中用到的字段
     *
     * @param sqlFunctionList
     * @param queryDto
     * @return
     */
    private Map<String, Boolean> collectSqlFunctionListFields(List<SqlFunctionDto> sqlFunctionList, QueryDto queryDto) {
        // Finds the logical fields whose names occur anywhere in a function's text, ignoring case.
        // Because matching is by substring, fields "id" and "paid" both match the function
        // "upper(paid)". The fields come from baseCache for the table's LogicCommonService, so the
        // group must resolve to a service.
        HashMap<String, Boolean> resultMap = new HashMap<>();
        String groupId = queryDto.getGroupId();
        String tableId = queryDto.getTableId();
        LogicCommonService logicCommonService = (LogicCommonService) this.getBean(groupId, tableId, "LogicCommonService");
        List<LogicField> fields = this.baseCache.getFields(tableId, logicCommonService);
        Map<String, Boolean> allField = new HashMap<>();
        for (LogicField field : fields) {
            allField.put(field.getField(), field.getMainField());
        }
        for (SqlFunctionDto sqlFunctionDto : sqlFunctionList) {
            String sqlFunction = sqlFunctionDto.getSqlFunction();
            if (StringUtils.isNotEmpty(sqlFunction)) {
                for (Map.Entry<String, Boolean> entry : allField.entrySet()) {
                    String key = entry.getKey();
                    if (StringUtils.containsIgnoreCase(sqlFunction, key)) {
                        resultMap.put(key, allField.get(key));
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Walks a condition tree and adds each leaf's field, keyed by fieldName or else conditionId,
     * with its mainField flag. A table-field comparison also adds its fieldValue with
     * tableFieldMainField. A custom conditionStr is parsed for columns. A node counts as a parent
     * only when isParent is true and it has children.
     */
    private Map<String, Boolean> parseConditionTree(ConditionTreeDto conditionTreeDto, Map<String, Boolean> conditionMap) {
        List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
        if (CollectionUtils.isNotEmpty(conditionList) && conditionTreeDto.getIsParent()) {
            if (CollectionUtils.isNotEmpty(conditionList)) {
                for (ConditionTreeDto condition : conditionList) {
                    if(StringUtils.isNotEmpty(condition.getConditionStr())) {
                        this.parseConditionStr(condition.getConditionStr(), conditionMap);
                    }
                    conditionMap = this.parseConditionTree(condition, conditionMap);
                }
            }
        } else {
            String fieldName = conditionTreeDto.getFieldName() == null ? conditionTreeDto.getConditionId() : conditionTreeDto.getFieldName();
            // A leaf named "1" returns at once, so its fieldValue and conditionStr are not read
            // either.
            if("1".equals(fieldName)){
                return conditionMap;
            }
            if (StringUtils.isNotEmpty(fieldName)) {
                conditionMap.put(fieldName, conditionTreeDto.getMainField());
            }
            // 处理tableField的问题
            if (StringUtils.isNotEmpty(conditionTreeDto.getFieldValue())) {
                conditionMap.put(conditionTreeDto.getFieldValue(), conditionTreeDto.getTableFieldMainField());
            }
            if(StringUtils.isNotEmpty(conditionTreeDto.getConditionStr())) {
                this.parseConditionStr(conditionTreeDto.getConditionStr(),conditionMap);
            }
        }
        return conditionMap;
    }

    /**
     * 解析自定义条件字符串中的字段，只收集当前逻辑表中存在的字段，以t1开头的视为主表字段
     * @param conditionStr
     * @param conditionMap
     * @return
     */
    private Map<String, Boolean> parseConditionStr(String conditionStr, Map<String, Boolean> conditionMap) {
        // Finds the columns a custom condition uses. It parses "select * from testTable where
        // <condition>" with JSqlParser and visits every column in the where expression. Only
        // columns matching a field in the thread's "fieldObjectInfo" list are kept. Example:
        // "t1.amount > 5 and d1.qty < 3", with both fields known, adds amount=true and qty=false.
        // A parse error, or no known fields, leaves the map as it was.
        if (StringUtils.isEmpty(conditionStr)) {
            return conditionMap;
        }
        String sql = "select * from testTable where " + conditionStr;
        Set<String> fields = new HashSet<>();
        try {
            Select select = (Select) CCJSqlParserUtil.parse(sql);
            PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
            Expression where = plainSelect.getWhere();
            where.accept(new ExpressionVisitorAdapter() {
                @Override
                public void visit(Column column) {
                    fields.add(column.getFullyQualifiedName());
                }
            });
        } catch (JSQLParserException e) {
            logger.error("parse exception：", e);
            return conditionMap;
        }
        if(CollectionUtils.isEmpty(fields)){
            return conditionMap;
        }
        Map<String,Object> datasourceThreadMap = LogicBaseCache.datasourceThreadLocal.get();
        Map<String, LogicField> logicFieldsMap = new HashMap<>();
        if(MapUtils.isNotEmpty(datasourceThreadMap)){
            Object fieldObjectInfo = datasourceThreadMap.get("fieldObjectInfo");
            if (fieldObjectInfo != null) {
                List<LogicField> logicFields = (List<LogicField>)fieldObjectInfo;
                // Keys are lower-cased field names; Collectors.toMap throws IllegalStateException
                // when two fields differ only in case.
                logicFieldsMap = logicFields.stream().collect(Collectors.toMap(e1->e1.getField().toLowerCase(), Function.identity()));
            }
        }
        for (String field:fields){
            if(!this.checkConditionStr(field,logicFieldsMap)){
                continue;
            }
            // A name starting with "t1" marks a main-table field; the stored key has its prefix
            // removed by cleanConditionStr.
            Boolean mainField = field.startsWith("t1");
            conditionMap.put(this.cleanConditionStr(field),mainField);
        }
        return conditionMap;
    }

    /**
     * Removes every "t1.", and "d1." through "d4.", prefix wherever it occurs: "d2.qty" gives
     * "qty". Null or empty input is returned as is.
     */
    public String cleanConditionStr(String conditionStr) {
        if(StringUtils.isEmpty(conditionStr)){
            return conditionStr;
        }
        return conditionStr.replace("t1.", "").replace("d1.", "").replace("d2.", "").replace("d3.", "").replace("d4.", "");
    }

    /**
     * True only when the cleaned name is a key of the map, whose keys are lower-cased names, and
     * that field has a name. An empty map rejects every name.
     */
    private Boolean checkConditionStr(String conditionStr,Map<String, LogicField> logicFieldsMap) {
        if(StringUtils.isEmpty(conditionStr)){
            return false;
        }
        if(MapUtils.isNotEmpty(logicFieldsMap)) {
            LogicField logicField = logicFieldsMap.get(this.cleanConditionStr(conditionStr));
            return logicField != null && StringUtils.isNotEmpty(logicField.getField());
        }
        return false;
    }

    /**
     * Flattens a condition tree into a map from leaf name (fieldName, else conditionId) to
     * conditionValue. A later leaf with the same name overwrites an earlier one.
     * resetConditionTree writes such a map back.
     */
    public Map<String, String> parseConditionTreeForCustomer(ConditionTreeDto conditionTreeDto, Map<String, String> conditionMap) {

        List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
        if (CollectionUtils.isNotEmpty(conditionList) && conditionTreeDto.getIsParent()) {
            if (CollectionUtils.isNotEmpty(conditionList)) {
                for (ConditionTreeDto condition : conditionList) {
                    conditionMap = this.parseConditionTreeForCustomer(condition, conditionMap);
                }
            }
        } else {
            String fieldName = conditionTreeDto.getFieldName() == null ? conditionTreeDto.getConditionId() : conditionTreeDto.getFieldName();
            if (StringUtils.isNotEmpty(fieldName)) {
                conditionMap.put(fieldName, conditionTreeDto.getConditionValue());
            }
        }
        return conditionMap;
    }

    /**
     * Writes values from a name-to-value map back into each leaf, matching by fieldName or else
     * conditionId. A leaf whose name is missing from the map gets a null value. An empty map
     * leaves the tree untouched. The tree is changed in place and also returned.
     */
    public ConditionTreeDto resetConditionTree(ConditionTreeDto conditionTreeDto, Map<String, String> conditionMap) {
        if(MapUtils.isNotEmpty(conditionMap)){
            List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
            if (CollectionUtils.isNotEmpty(conditionList) && conditionTreeDto.getIsParent()) {
                if (CollectionUtils.isNotEmpty(conditionList)) {
                    for (ConditionTreeDto condition : conditionList) {
                        resetConditionTree(condition, conditionMap);
                    }
                }
            } else {
                String fieldName = conditionTreeDto.getFieldName() == null ? conditionTreeDto.getConditionId() : conditionTreeDto.getFieldName();
                if (StringUtils.isNotEmpty(fieldName)) {
                    conditionTreeDto.setConditionValue(conditionMap.get(fieldName));
                }
            }
        }
        return conditionTreeDto;
    }

    /**
     * Replaces $...$ system placeholders in SQL text with values from dynamicParam and the clock;
     * dynamicParam must be non-null. The tenant key passes through SecurityUtil.ecodeForSql and is
     * inserted unquoted for $table_tenant_key$ and single-quoted for $tenant_key$, so tenant "t01"
     * gives t01 and 't01'. $date$ becomes today's date, quoted, in yyyy-MM-dd form. $formatDate$
     * becomes the dto's formatDate as given. $year$, $month$ and $day$ come from DsDateUtil.
     */
    public String parseSystemParam(String originsSql, DynamicParamDto dynamicParam) {
        String targetSql = originsSql;
        String tenantKey = "'" + com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(dynamicParam.getTenantKey()) +  "'";
        String tableTenantKey = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(dynamicParam.getTenantKey());
        Long userId = dynamicParam.getUserId();
        Long departmentId = dynamicParam.getDepartmentId();
        Integer langId = dynamicParam.getLangId();
        Date date = new Date();

        if (StringUtils.containsIgnoreCase(targetSql, "$table_tenant_key$")) {
            targetSql = StringUtils.replace(targetSql, "$table_tenant_key$", tableTenantKey);
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$tenant_key$")) {
            targetSql = StringUtils.replace(targetSql, "$tenant_key$", tenantKey);
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$userId$")) {
            targetSql = StringUtils.replace(targetSql, "$userId$", Util.null2String(userId));
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$departmentId$")) {
            targetSql = StringUtils.replace(targetSql, "$departmentId$", Util.null2String(departmentId));
        }

        if (StringUtils.containsIgnoreCase(targetSql, "$langId$")) {
            targetSql = StringUtils.replace(targetSql, "$langId$", Util.null2String(langId));
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$date$")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = "'" + sdf.format(date) + "'";
            targetSql = StringUtils.replace(targetSql, "$date$", dateStr);
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$formatDate$")) {
            targetSql = StringUtils.replace(targetSql, "$formatDate$", dynamicParam.getFormatDate());
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$year$")) {
            String year = DsDateUtil.getYear();
            targetSql = StringUtils.replace(targetSql, "$year$", year);
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$month$")) {
            String month = DsDateUtil.getMonth();
            targetSql = StringUtils.replace(targetSql, "$month$", month);
        }
        if (StringUtils.containsIgnoreCase(targetSql, "$day$")) {
            String day = DsDateUtil.getDate();
            targetSql = StringUtils.replace(targetSql, "$day$", day);
        }
        return targetSql;
    }

    /**
     * 构建from表
     *
     * @param logicTable
     * @return
     */
    public StringBuilder generateFromSql(LogicTable logicTable) {
        // Builds "from <table> t1 ". Without parsing, table type 0 gives "from
        // placeholder_table_name t1 " and other types give "from (placeholder_table_name)  t1 ".
        // With parsing, the real table text takes the placeholder's place, and type 0 first passes
        // SecurityUtil.sqlCheckAllowCn. Every shape ends with the alias t1, which the column
        // references built elsewhere here rely on.
        StringBuilder fromBuilder = new StringBuilder();
        if (!logicTable.getNeedParse()) {
            if (logicTable.getTableType()==0) {
                // 如果table本身是单表
                fromBuilder.append("from").append(" ").append(PLACEHOLDER_TABLE_NAME);
            } else {
                // 如果table本身已经是sql了
                fromBuilder.append("from").append(" (").append(PLACEHOLDER_TABLE_NAME).append(") ");
            }
        } else {
            if (logicTable.getTableType()==0) {
                // 如果table本身是单表
                com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(logicTable.getTable());
                fromBuilder.append("from").append(" ").append(logicTable.getTable());
            } else {
                // 如果table本身已经是sql了
                fromBuilder.append("from").append(" (").append(logicTable.getTable()).append(") ");
            }
        }
        fromBuilder.append(" t1").append(" ");
        return fromBuilder;
    }

    /**
     * Same shapes as generateFromSql, except the placeholder is used for every table and
     * SymbolConstant.ENTER is appended after it.
     */
    public StringBuilder generateFromSqlFroEteams(LogicTable logicTable) {
        StringBuilder fromBuilder = new StringBuilder();
        if (logicTable.getTableType()==0) {
            // 如果table本身是单表
            fromBuilder.append("from").append(" ").append(PLACEHOLDER_TABLE_NAME).append(SymbolConstant.ENTER);
        } else {
            // 如果table本身已经是sql了
            fromBuilder.append("from").append(" (").append(PLACEHOLDER_TABLE_NAME).append(SymbolConstant.ENTER).append(") ");
        }
        fromBuilder.append(" t1").append(" ");
        return fromBuilder;
    }

    /**
     * 构建统计字段
     *
     * @param statFieldDtos
     * @return
     */
    public StringBuilder generateStatField(List<StatFieldDto> statFieldDtos) {
        // Builds the aggregate select for stat fields as "<flag>(<expr>) as s_<short>_<field>",
        // with flag and short name taken from SqlSegmentUtil for the aggregator. Count and
        // distinct count cast the column to varchar(4000) on every database id except mysql. Sum
        // and avg on numeric fields wrap the column in ifnull(...,0); max and min on numeric
        // fields get "*1". An empty list gives " select count(1) as agg ".
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (CollectionUtils.isNotEmpty(statFieldDtos)) {
            for (StatFieldDto fieldDto : statFieldDtos) {
                String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
                String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldText = getFieldText(fieldId, fieldName);
                com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldText);
                selectBuilder.append(statType).append("(");
                // 计算distinct count
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.COUNT.name())) {
                    if (!"mysql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
                        selectBuilder.append("CAST(").append("t1").append(".").append(fieldText).append(" as varchar(4000))");
                    } else {
                        selectBuilder.append("t1").append(".").append(fieldText);
                    }
                }
                // avg 计算
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())) {
                    if (checkFielIdType(fieldId)) {
                        String pointSize = getPointSize(fieldId);
                        if (("sqlServer".equalsIgnoreCase(DatabaseUtil.getDatabaseId()) || "postgresql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) && StringUtils.isNotEmpty(pointSize)) {
                            // On sqlServer and postgresql, a configured point size p adds a
                            // decimal(38,p) cast. Example: SUM over numeric "amount" with
                            // pointSize "2" on postgresql gives "<flag>(ifnull(cast(t1.amount as
                            // decimal(38,2)),0)) as s_<short>_amount".
                            selectBuilder.append("ifnull(cast(").append("t1").append(".").append(fieldText).append(" as decimal(38,").append(Integer.parseInt(pointSize)).append(")),0)");

                        } else {
                            selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",0)");
                        }
                    } else {
                        selectBuilder.append("t1").append(".").append(fieldText);
                    }
                }
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())) {

                    if (checkFielIdType(fieldId)) {
                        String pointSize = getPointSize(fieldId);
                        if (("sqlServer".equalsIgnoreCase(DatabaseUtil.getDatabaseId()) || "postgresql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) && StringUtils.isNotEmpty(pointSize)) {
                            selectBuilder.append(" cast( ").append("t1").append(".").append(fieldText).append(" as DECIMAL(38,").append(Integer.parseInt(pointSize)).append("))");
                        } else {
                            selectBuilder.append("t1").append(".").append(fieldText);
                        }
                        selectBuilder.append("*1");
                    } else {
                        selectBuilder.append("t1").append(".").append(fieldText);
                    }
                }
                selectBuilder.append(")").append(" ").append(" as ").append("s_").append(statShowName).append("_").append(fieldText).append(" ").append(",");
            }
            // Drops the trailing comma after the last field.
            selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        } else {
            selectBuilder.append("count(1) as agg ");
        }
        logger.info("DataSourceLog => statField :{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 获取字段精度
     *
     * @param fieldId
     * @return
     */
    public String getPointSize(String fieldId) {
        // Reads the "pointSize" key from the field's JSON config. "sel" is mapped to "15", and a
        // field without config gives "". Callers parse a non-empty result with Integer.parseInt,
        // so the configured value must be an integer string.
        LogicField fieldInfo = getFieldInfo(fieldId);
        String fieldConfig = fieldInfo.getFieldConfig();
        String pointSize = "";
        if (StringUtils.isNotEmpty(fieldConfig)) {
            Map map = JSONObject.parseObject(fieldConfig, Map.class);
            pointSize = Util.null2String(map.get("pointSize")).equalsIgnoreCase("sel") ? "15" : Util.null2String(map.get("pointSize"));
        }
        return pointSize;
    }

    /**
     * 构建查询字段
     *
     * @param list
     * @return
     */
    public StringBuilder generateQueryField(List<QueryFieldDto> list) {
        // Builds " select" followed by "t1.<column> as <label>" for each field the query may show.
        // The first DISTINCT field is swapped to the front of the caller's list, and only that
        // field emits the DISTINCT token, so the keyword sits right after select. Fields whose
        // metadata forbids QUERY usage are dropped, and identical fragments are emitted once.
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        int j = 0;
        // Counts how many DISTINCT tokens have been written; the stream runs sequentially, so the
        // first DISTINCT field in list order is the one that writes it.
        AtomicInteger aggregatorTypeTime = new AtomicInteger();
        for (int i = 0; i < list.size(); i++) {
            if (AggregatorType.DISTINCT.equals(list.get(i).getAggregatorType())) {
                j = i;
                break;
            }
        }
        // Index 0 needs no swap, and 0 also stands for "no DISTINCT field found".
        if (j > 0) {
            Collections.swap(list, j, 0);
        }

        // 生成queryfileds
        String fieldAlias = list.stream().filter(field -> {
            // Usage rules are looked up by name or id, while the label below also honours the
            // alias.
            String realName = getFieldText(field.getFieldId(), field.getFieldName());
            LogicField fieldInfo = getFieldInfo(realName);
            if (CollectionUtils.isNotEmpty(fieldInfo.getDisAllowedUsage()) && fieldInfo.getDisAllowedUsage().contains(FieldUsageEnum.QUERY)) {
                return false;
            }
            return true;
        }).map(field -> {
            String fieldText = getFieldText(field.getFieldId(), field.getFieldName(), field.getFieldAlisa());
            if (StringUtils.equalsIgnoreCase(fieldText, "id")) {
                fieldText = fieldText.toLowerCase();
                com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldText);
            }
            StringBuilder sb = new StringBuilder();
            // 去重聚合函数
            AggregatorType aggregatorType = field.getAggregatorType();
            sb.append(" ");
            // Only the first DISTINCT field writes the keyword, since a select carries it once, at
            // its start.
            if (AggregatorType.DISTINCT.equals(aggregatorType) && aggregatorTypeTime.get() == 0) {
                sb.append(AggregatorType.DISTINCT);
                aggregatorTypeTime.getAndIncrement();
            }
            // The column uses name or id and the label uses the alias: id "f1", name "amount",
            // alias "total" renders "t1.amount as total ,".
            sb.append(" ").append("t1.").append(getFieldText(field.getFieldId(), field.getFieldName())).append(" ").append("as").append(" ").append(fieldText).append(" ").append(",");
            return sb;

        }).map(StringBuilder::toString).distinct().collect(Collectors.joining());
        selectBuilder.append(fieldAlias);
        // Removes the comma after the last fragment.
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 构建排序
     *
     * @param orderFields
     * @return
     */
    public StringBuilder generateOrderBy(List<OrderFieldDto> orderFields, List<GroupFieldsDto> groupFields, List<GroupStatFieldDto> groupStatFields) {
        // Renders ORDER BY for grouped queries using the labels that generateGroupFields and
        // generateGroupStatFields put in the select. An order on "count" sorts by the name count.
        // A group field sorts by its alias or g_<field>, and a stat field by s_<short>_<alias or
        // field>. Order fields that match no group or stat field add nothing.
        logger.info("DataSourceLog => 开始构建orderBy");
        StringBuilder orderbySb = new StringBuilder();
        // Returns an empty builder unless both group and group-stat fields are present; past this
        // check orderFields must be non-null.
        if (CollectionUtils.isEmpty(groupFields) || CollectionUtils.isEmpty(groupStatFields)) {
            return orderbySb;
        }
        orderbySb.append(" order by ");
        // 收集分组以及统计列表中字段的信息
        Map<String, String> orderFieldsMap = new LinkedHashMap<>();
        for (OrderFieldDto orderFieldDto : orderFields) {
            String fieldId = orderFieldDto.getFieldId();
            if (StringUtils.equalsIgnoreCase("count", fieldId)) {
                orderFieldsMap.put("count", orderFieldDto.getIsAsc() ? " asc" : " desc");
                continue;
            }
            for (GroupFieldsDto groupField : groupFields) {
                String gFieldId = groupField.getFieldId();
                if (StringUtils.equals(fieldId, gFieldId)) {
                    String gFieldName = groupField.getFieldName();
                    String fieldAlias = groupField.getFieldAlias();
                    if (StringUtils.isNotEmpty(fieldAlias)) {
                        orderFieldsMap.put(fieldAlias, orderFieldDto.getIsAsc() ? " asc" : " desc");
                    } else {
                        String fieldText = getFieldText(gFieldId, gFieldName);
                        com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldText);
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
                    com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(resultFieldText);
                    orderFieldsMap.put("s_" + SqlSegmentUtil.aggNameShort(groupStatField.getAggregator()) + "_" + resultFieldText, orderFieldDto.getIsAsc() ? " asc" : " desc");
                }
            }
        }
        // The LinkedHashMap keeps the order fields' sequence; a repeated key keeps its first
        // position but takes the last direction.
        orderFieldsMap.forEach((fieldNam, ascOrDesc) -> {
            orderbySb.append(fieldNam).append(" ").append(ascOrDesc).append(",");
        });
        // Drops the comma after the last entry.
        orderbySb.deleteCharAt(orderbySb.length() - 1);
        logger.info("DataSourceLog => orderBy for group:{}", orderbySb);

        return orderbySb;
    }

    /**
     * Builds " group by" followed by each field: date-typed fields go through buildDateGroupBy,
     * others become t1.<field>. groupFieldDtos must be non-null. Example: a plain "dept" and a
     * date "created" grouped by month, with created left unchanged by getDateConditionId, give "
     * group by t1.dept  ,DATE_FORMAT (t1.created, '%Y-%m')  " once the last comma is removed.
     */
    public StringBuilder generateGroupBy(List<GroupFieldsDto> groupFieldDtos) {
        logger.info("DataSourceLog => 开始构建GroupBy字段");
        StringBuilder groupBySb = new StringBuilder();
        groupBySb.append(" group by ");
        for (GroupFieldsDto groupFieldDto : groupFieldDtos) {
            String fieldType = groupFieldDto.getFieldType();
            String fieldId = groupFieldDto.getFieldId();
            String fieldName = groupFieldDto.getFieldName();
            String groupField = getFieldText(fieldId, fieldName);
            com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(groupField);
            if (StringUtils.equalsIgnoreCase(fieldType, "Date")) {
                String dateRange = groupFieldDto.getDateRange();
                String dateGroupField = buildDateGroupBy(groupField, dateRange);
                groupBySb.append(dateGroupField).append(" ").append(" ,");
            }else {
                groupBySb.append("t1").append(".").append(groupField).append(" ").append(" ,");
            }
        }
        groupBySb.deleteCharAt(groupBySb.length() - 1);
        logger.info("DataSourceLog => groupBy:{}", groupBySb);
        return groupBySb;
    }

    /**
     * Returns the group expression for a date field at the chosen granularity. A blank or "none"
     * range gives the plain t1 column. The clickhouse data source id goes to setClickHouceDate.
     * Other ranges wrap the column, after getDateConditionId has converted it, in MySQL-style
     * DATE_FORMAT, YEAR or QUARTER. Unknown ranges return the converted column.
     */
    public String buildDateGroupBy(String groupField, String dateRange) {
        // getDateConditionId reads the thread map directly, so the map must be set even when the
        // range is blank.
        String groupFieldStr = getDateConditionId("t1." + groupField, getFieldInfo(groupField));
        String dateFormatgroupBy = "";
        if (StringUtils.isBlank(dateRange) || StringUtils.equalsIgnoreCase("none", dateRange)) {
            return "t1." + groupField;
        }
        // The thread map must be present here; its dataSourceId entry decides the clickhouse path.
        if ("clickhouse".equalsIgnoreCase(String.valueOf(LogicBaseCache.datasourceThreadLocal.get().get("dataSourceId")))) {
            dateFormatgroupBy = setClickHouceDate(dateRange, groupFieldStr, groupField);
            return dateFormatgroupBy;
        }

        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%Y-%m-%d')";
                break;
            case "month":
                // Example: month on an unconverted column gives "DATE_FORMAT (t1.created,
                // '%Y-%m')".
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%Y-%m')";
                break;
            case "year":
                dateFormatgroupBy = "YEAR(" + groupFieldStr + ")";
                break;
            case "singleSeason":
                dateFormatgroupBy = "QUARTER(" + groupFieldStr + ")";
                // On sqlServer the quarter number is cast to VARCHAR.
                if ("sqlServer".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
                    dateFormatgroupBy = "cast( " + dateFormatgroupBy + "   as VARCHAR)";
                }
                break;
            case "season":
                if ("sqlServer".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
                    dateFormatgroupBy = "concat(" + "DATE_FORMAT ( " + groupFieldStr + ", '%Y')" + ",  concat('-',cast(QUARTER(" + groupFieldStr + ")as varchar)))";
                } else {
                    dateFormatgroupBy = "concat(" + "DATE_FORMAT ( " + groupFieldStr + ", '%Y')" + ",  concat('-',QUARTER(" + groupFieldStr + ")))";
                }
                break;
            case "singleMonth":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%m')";
                break;
            case "singleWeeks":
                // "singleWeeks" and "week" return a lookup key, not SQL; replacePlaceHolder later
                // swaps the key for the stored expression.
                dateFormatgroupBy = storeWeekGroupSql("singleWeeks",groupFieldStr,groupField);
                break;
            case "week":
                dateFormatgroupBy = storeWeekGroupSql("week",groupFieldStr,groupField);
                break;
            case "singleWeek":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%w')";
                break;
            case "monthDay":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%m-%d')";
                break;
            case "singleDay":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%d')";
                break;
            case "time":
                dateFormatgroupBy = "DATE_FORMAT(" + groupFieldStr + ", '%H:%i:%s')";
                break;
            case "daySecond":
                dateFormatgroupBy = "DATE_FORMAT(" + groupFieldStr + ", '%Y-%m-%d %H:%i:%s')";
                break;
            case "dayMinute":
                dateFormatgroupBy = "DATE_FORMAT(" + groupFieldStr + ", '%Y-%m-%d %H:%i')";
                break;
            case "dayHour":
                dateFormatgroupBy = "DATE_FORMAT(" + groupFieldStr + ", '%Y-%m-%d %H')";
                break;
            default:
                dateFormatgroupBy = groupFieldStr;
                break;
        }
        return dateFormatgroupBy;
    }

    /**
     * Stores the week-grouping SQL for the target database in the thread map and returns its key.
     * The third parameter holds the field text, so the key is field + range + database id, e.g.
     * "createdweekmysql". The database id is the thread's dataSourceId when set, else
     * DatabaseUtil's.
     */
    private String storeWeekGroupSql(String dataRange,String groupFieldStr,String groupId) {
        String key = "";
        String dataSearchDataBaseId = Util.null2String(LogicBaseCache.datasourceThreadLocal.get().get("dataSourceId"));
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        String databaseId = StringUtils.isEmpty(dataSearchDataBaseId) ? DatabaseUtil.getDatabaseId() : dataSearchDataBaseId;
        key = groupId + dataRange+ databaseId;
        // For non-mysql ids the expression is placed in this probe statement and run through
        // parserService. The text after the first "=" becomes the column expression; a parse error
        // keeps the expression unchanged.
        String sql = "select * from tablea where placeholder = " + groupFieldStr;
        try {
            if(!"mysql".equalsIgnoreCase(databaseId)){
                String parse = parserService.parse(sql, databaseId);
                // 取转换后等号右侧的表达式
                groupFieldStr = parse.substring(parse.indexOf("=") + 1);
            }
        } catch (Exception e) {
            logger.error("parse groupFieldssql Error:", e);
        }
        // For "singleWeeks", an unknown database id gives an empty key and nothing is stored.
        if(dataRange.equalsIgnoreCase("singleWeeks")){
            if (databaseId.equalsIgnoreCase("mysql")) {
                String weekSql = "DATE_FORMAT(" + groupFieldStr + ",'%v')";
                threadMap.put(key, weekSql);
                LogicBaseCache.datasourceThreadLocal.set(threadMap);
                return key;
            }
            if (databaseId.equalsIgnoreCase("sqlServer")) {
                String weekSql = "datepart(ww, " + groupFieldStr + ")";
                threadMap.put(key, weekSql);
                LogicBaseCache.datasourceThreadLocal.set(threadMap);
                return key;
            }
            if (databaseId.equalsIgnoreCase("oracle")) {
                String weekSql = "TO_CHAR(" + groupFieldStr + ",'ww')";
                threadMap.put(key, weekSql);
                LogicBaseCache.datasourceThreadLocal.set(threadMap);
                return key;
            }
            if (databaseId.equalsIgnoreCase("postgresql")) {
                String weekSql = "TO_CHAR(" + groupFieldStr + ",'ww')";
                threadMap.put(key, weekSql);
                LogicBaseCache.datasourceThreadLocal.set(threadMap);
                return key;
            }
            key = "";
            return key;
        }
       // For "week", an unknown database id gets an inline expression returned instead of a key.
       if(dataRange.equalsIgnoreCase("week")){
           if (databaseId.equalsIgnoreCase("mysql")) {
               String weekSql = "concat(DATE_FORMAT ( " + groupFieldStr + ", '%Y')" + ",  concat('-',DATE_FORMAT(" + groupFieldStr + ",'%v')))";
               threadMap.put(key, weekSql);
               LogicBaseCache.datasourceThreadLocal.set(threadMap);
               return key;
           }
           if (databaseId.equalsIgnoreCase("sqlServer")) {
               // The sqlServer form joins the four-character year with the week number, which is
               // reduced by one and left-padded to two digits with RIGHT('0' + ...).
               String weekSql = "concat(concat(convert(nvarchar(4)," + groupFieldStr + ",120),'-'),RIGHT('0' + CAST( datepart(ww, " + groupFieldStr + ")-1 AS VARCHAR(2)), 2))";
               threadMap.put(key, weekSql);
               LogicBaseCache.datasourceThreadLocal.set(threadMap);
               return key;
           }
           if (databaseId.equalsIgnoreCase("oracle")) {
               // On the "dm" sub id the week number is left-padded to two digits with LPAD.
               if("dm".equalsIgnoreCase(DatabaseUtil.getDatabaseSubId())){
                   String weekSql = " to_char(" + groupFieldStr + ", 'YYYY') || '-' || LPAD(TO_CHAR(" + groupFieldStr + ",'ww'), 2, '0')";
                   threadMap.put(key, weekSql);
                   LogicBaseCache.datasourceThreadLocal.set(threadMap);
                   return key;
               }
               String weekSql = " to_char(" + groupFieldStr + ", 'YYYY') || '-' || TO_CHAR(" + groupFieldStr + ",'ww')";
               threadMap.put(key, weekSql);
               LogicBaseCache.datasourceThreadLocal.set(threadMap);
               return key;
           }
           if (databaseId.equalsIgnoreCase("postgresql")) {
               String weekSql = "concat(to_char(" + groupFieldStr + ", 'YYYY'), concat('-',TO_CHAR(" + groupFieldStr + ",'ww')))";
               threadMap.put(key, weekSql);
               LogicBaseCache.datasourceThreadLocal.set(threadMap);
               return key;
           }
           return "concat(" + "DATE_FORMAT ( " + groupFieldStr + ", '%Y')" + ",  concat('-',week(" + groupFieldStr + ")))";
       }
       // Other ranges store nothing and return the key.
       LogicBaseCache.datasourceThreadLocal.set(threadMap);
       return key;
    }

    /**
     * ClickHouse-style expressions for day, month and year; other ranges keep the converted
     * column. The year case uses the raw field name, not the converted column.
     */
    private String setClickHouceDate(String dateRange, String groupFieldStr, String groupField) {
        String dateFormatgroupBy = groupFieldStr;
        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%Y-%m-%d')";
                break;
            case "month":
                dateFormatgroupBy = "DATE_FORMAT (" + groupFieldStr + ", '%Y-%m')";
                break;
            case "year":
                dateFormatgroupBy = "toYear(" + groupField + ")";
        }
        return dateFormatgroupBy;
    }

    /**
     * 获取排序字段
     *
     * @param orderFields
     * @return
     */

    public String getOrderFields(List<OrderFieldDto> orderFields) {
        // Returns each order field id with a leading comma, e.g. ",a,b" for [a, b], so the result
        // can be appended directly to an existing list. Null or empty input gives "".
        StringBuilder orderFieldString = new StringBuilder();
        if (!CollectionUtils.isEmpty(orderFields)) {
            for (OrderFieldDto orderField : orderFields) {
                orderFieldString.append(",").append(orderField.getFieldId());
            }
        }
        return orderFieldString.toString();
    }

    /**
     * Subclass hook that renders the complete SQL for one query. generateJoinSql calls it once for
     * the main table and once per joined table.
     */
    public abstract String generateSql(QueryDto queryDto, String queryType);

    /**
     * Subclass hook that renders a condition tree as condition text. Callers here either prefix it
     * with "where " or place it inside a case when.
     */
    public abstract StringBuilder parseConditionTree(ConditionTreeDto conditionTreeDto);

    /**
     * Subclass hook for the query's where clause; delInnerCondition uses its result as returned.
     */
    public abstract StringBuilder generateWhereSql(QueryDto queryDto);

    /**
     * Maps a database id, ignoring case, to a new generator made with new. "mysql", "sqlserver",
     * "st", "dm", "oracle" and "postgresql" all give a LogicMySqlSqlGenerateUtil; a null or other
     * id gives null.
     */
    public SqlGenerateUtil getBeanByDBType(String dbType) {
        SqlGenerateUtil sqlGenerateUtil = null;
        if (Objects.isNull(dbType)) {
            return null;
        }
        if ("mysql".equalsIgnoreCase(dbType)) {
            sqlGenerateUtil = new LogicMySqlSqlGenerateUtil();
        } else if ("sqlserver".equalsIgnoreCase(dbType)) {
            sqlGenerateUtil = new LogicMySqlSqlGenerateUtil();
        } else if ("st".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oracle".equalsIgnoreCase(dbType)) {
            sqlGenerateUtil = new LogicMySqlSqlGenerateUtil();
        } else if ("postgresql".equalsIgnoreCase(dbType)) {
            sqlGenerateUtil = new LogicMySqlSqlGenerateUtil();
        }

        return sqlGenerateUtil;
    }

    /**
     * Delegates to parserService.parseAndRecord with "" as its third argument.
     */
    public String parseSql(String sql, String datasourceId,String groupId) throws Exception {
        return parserService.parseAndRecord(sql, datasourceId, "", groupId);
    }

    public String removerSchemeName(String sql) {
        return parserService.removeSchemaName(sql);
    }


    /**
     * 列表筛选数据字符串包含属性
     *
     * @param conditionValue 条件值
     * @param columnName     表列字段
     * @param containsValue  包含不包含
     * @return
     */
    public static String getFindInSet(String conditionValue, String columnName, boolean containsValue, boolean fieldContactMark) {
        // Renders a "contains" or "does not contain" filter for one column, choosing the SQL shape
        // from the field's metadata in the thread map. Types that need no parsing match by reverse
        // LIKE. Single-select fields compare with =, != or IN. Everything else becomes one
        // find_in_set test per comma-separated value, joined by or for contains and by and for not
        // contains. This includes every column-to-column case, where fieldContactMark is set.
        logger.info("getFindInSet:conditionValue:{} ;columnName:{} ;fieldContactMark:{}", conditionValue, columnName, fieldContactMark);
        StringBuilder stringBuilder = new StringBuilder("(");
        LogicField fieldInfo = getFieldInfo(columnName);
        FieldType fieldType = fieldInfo.getFieldType();
        Map<String, Object> cacheMap = LogicBaseCache.datasourceThreadLocal.get();
        if(MapUtils.isEmpty(cacheMap)){
            cacheMap = new HashMap<>();
        }
        // The thread's dataSourceId, when present, wins over DatabaseUtil's id for the cast syntax
        // below.
        String datasourceId = cacheMap.get("dataSourceId") != null ? Util.null2String(cacheMap.get("dataSourceId")) : DatabaseUtil.getDatabaseId();
        // Cascade field types go to getCascadeWhereSql unless this is a column-to-column
        // comparison.
        if(checkCascadeType(fieldType) && !fieldContactMark){
            return getCascadeWhereSql(conditionValue,columnName,containsValue);
        }
        if (fieldType == null) {
            fieldType = FieldType.STRING;
        }

        // 如果是字符串类型,直接就是like processMark
        if (!FieldTypeUtil.checkTypeNeedParse(fieldType.value()) && !fieldContactMark) {
            // 判断字段merge
            if (!"String".equalsIgnoreCase(fieldInfo.getDbFieldType())) {
                // A column not stored as String is cast to text first: "as char" on mysql and "as
                // varchar(4000)" elsewhere.
                if ("mysql".equalsIgnoreCase(datasourceId)) {
                    columnName = "cast(" + columnName + " as char)";
                } else {
                    columnName = "cast(" + columnName + " as varchar(4000))";
                }
            }
            String compareSymbol = containsValue ? " like " : " not like ";
            String likeValue = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionValue);
            // The column text must occur inside the given value. Example: value "abc,def" on
            // column name gives "(('abc,def' like  concat('%',name,'%')))".
            stringBuilder.append("(").append("'").append(likeValue).append("'").append(compareSymbol).append(" concat('%',").append(columnName).append(",'%')").append(")");
            stringBuilder.append(")");
            return stringBuilder.toString();
        }

        //处理单值和多值情况
        boolean singleSelect = (Objects.isNull(fieldInfo.getMultiSelect()) || fieldInfo.getMultiSelect() == false);
        // A single value on a single-select field is quoted unless its database type is numeric.
        // "Does not contain" also keeps nulls, e.g. "(status != 'A' or status is null )".
        if (singleSelect && !StringUtils.contains(conditionValue, ",") && !fieldContactMark) {
            boolean numberMark = DBUtil.isNumber(fieldInfo.getDbFieldType());
            if (!numberMark) {
                conditionValue = "'" + com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionValue) + "'";
            }

            if (containsValue) {
                stringBuilder.append(columnName).append(" = ").append(conditionValue);
            } else {
                stringBuilder.append(columnName).append(" != ").append(conditionValue).append(" or ").append(columnName).append(" is null ");
            }
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
        // Several values with "contains" on a single-select field become IN, e.g. "(status in
        // ('A','B'))".
        if (singleSelect && StringUtils.contains(conditionValue, ",") && containsValue && !fieldContactMark) {
            boolean numberMark = DBUtil.isNumber(fieldInfo.getDbFieldType());
            String[] conditionValues = conditionValue.split(",");
            String finalValue = "";
            for (int i = 0; i < conditionValues.length; i++) {
                String value = conditionValues[i];
                if (!numberMark) {
                    value = "'" + com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(value) + "'";
                }
                finalValue += value;
                if (i != conditionValues.length - 1) {
                    finalValue += ",";
                }
            }
            stringBuilder.append(columnName).append(" in (").append(finalValue).append(")");
            stringBuilder.append(")");
            return stringBuilder.toString();
        }

        String condition = containsValue ? "or" : "and";
        String symbol = "'";
        LogicField conditionField = new LogicField();
        // In column-to-column mode, conditionValue names the other field. The two names are
        // swapped, so find_in_set looks for this column's value inside the other field, and no
        // quotes are added. conditionField holds the other field's metadata.
        if (fieldContactMark) {
            // 查询fieldId,fieldName,关联字段
            conditionField = getFieldInfo(conditionValue);
            symbol = "";
            String tempValue = conditionValue;
            conditionValue = columnName;
            columnName = tempValue;
        }
        Map<String, Object> dataBaseIdMap = LogicBaseCache.datasourceThreadLocal.get();
        String dataBaseId = MapUtils.isNotEmpty(dataBaseIdMap) ? Util.null2String(dataBaseIdMap.get("dataSourceId")) : "";
        logger.info("getFindInSet, dataBaseId:{}", dataBaseId);
        // On postgresql and oracle, or a "kingbase" data source, the searched column is cast to
        // varchar(4000).
        if ("postgresql".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) || "oracle".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) || "kingbase".equalsIgnoreCase(dataBaseId)) {
            columnName = "cast(" + columnName + " as varchar(4000))";
        }
        String[] conditions = conditionValue.split(",");
        for (int i = 0; i < conditions.length; i++) {
            String value = fieldContactMark ? conditions[i] : com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditions[i]);
            if (containsValue) {
                // Plain find_in_set is used except for column-to-column tests on postgresql,
                // oracle, sqlserver or a "kingbase" source; there the searched value is cast to
                // varchar first.
                if (!"postgresql".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) && !"oracle".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) && !"sqlserver".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId)&& !"kingbase".equalsIgnoreCase(dataBaseId) || !fieldContactMark) { // 存数字字段fieldText，取 fieldText数字
                    // Example: values "a,b" on tags with contains give "( find_in_set('a',tags)
                    // !=0  or  find_in_set('b',tags) !=0 )".
                    stringBuilder.append(" find_in_set(").append(symbol).append(value).append(symbol).append(",").append(columnName).append(") !=0 ");
                } else {  //关联字段取数字类型，存 fieldText
                    stringBuilder.append(" find_in_set(").append(symbol).append("cast(").append(value).append(" as varchar(4000))").append(symbol).append(",").append(columnName).append(") != 0 ");
                }
                // A column-to-column contains also counts equal values, and both sides null, as a
                // match. It also treats '' on a String-stored side as matching null on the other,
                // depending on which sides are String-stored.
                if (fieldContactMark) {
                    if ("postgresql".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) || "oracle".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) || "kingbase".equalsIgnoreCase(dataBaseId)) {
                        value = "cast(" + value + " as varchar(4000))";
                    }
                    //都为空 相等
                    stringBuilder.append(" or ").append(value).append(" = ").append(columnName).append(" or (").append(value).append(" is null and ").append(columnName).append(" is null )");
                    if (StringUtils.equalsIgnoreCase("string", fieldInfo.getDbFieldType()) && !StringUtils.equalsIgnoreCase("string", conditionField.getDbFieldType())) { //关联字段是数值类型
                        stringBuilder.append(" or (").append(value).append(" is null and ").append(columnName).append(" =''  )");
                    } else if (!StringUtils.equalsIgnoreCase("string", fieldInfo.getDbFieldType()) && StringUtils.equalsIgnoreCase("string", conditionField.getDbFieldType())) { //字段是数值类型
                        stringBuilder.append(" or (").append(value).append(" ='' and ").append(columnName).append(" is null )");
                    } else if (StringUtils.equalsIgnoreCase("string", fieldInfo.getDbFieldType()) && StringUtils.equalsIgnoreCase("string", conditionField.getDbFieldType())) {
                        stringBuilder.append(" or (").append(value).append(" ='' and ").append(columnName).append(" ='' ) or (").append(value).append(" is null and ").append(columnName).append(" ='' ) or (").append(value).append(" ='' and ").append(columnName).append(" is null )");
                    }
                }
            } else {

                if (!"postgresql".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) && !"oracle".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) && !"sqlserver".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId)&& !"kingbase".equalsIgnoreCase(dataBaseId)
                        || !fieldContactMark) {
                    // Not-contains example: value "a" on tags gives "(( find_in_set('a',tags) = 0
                    // or tags is null ))", so rows with no tags are kept.
                    stringBuilder.append("(").append(" find_in_set(").append(symbol).append(value).append(symbol).append(",").append(columnName).append(") = 0 ");
                } else {
                    stringBuilder.append("(").append(" find_in_set(").append(symbol).append("cast(").append(value).append(" as varchar(4000))").append(symbol).append(",").append(columnName).append(") = 0 ");
                }
                // A column-to-column not-contains also requires the two values to differ, or
                // exactly one side to be null.
                if (fieldContactMark) {

                    //值不等
                    stringBuilder.append(" and ").append(value).append(" != ").
                            append(columnName).append(" or( ").append(value).append(" is null ").
                            append(" and ").append(columnName).append(" is not null)")
                            .append(" or (").append(value).append(" is not null ")
                            .append(" and ").append(columnName).append(" is null ))");
                } else {
                    stringBuilder.append(" or ").append(columnName).append(" is null )");
                }
            }
            if (i != conditions.length - 1) {
                stringBuilder.append(" ").append(condition).append(" ");
            }
        }
        stringBuilder.append(")");

        return stringBuilder.toString();
    }

    /**
     * 获取原始的抽象条件字符串.
     *
     * @param whereBuilder
     * @param queryDto
     * @return
     */
    public StringBuilder parseConditionStr(StringBuilder whereBuilder, QueryDto queryDto) {
        // 是否要加上自定义条件
        if (!Objects.isNull(queryDto.getConditionTrees())
                && StringUtils.isNotEmpty(queryDto.getConditionTrees().getConditionStr())
                && !Objects.isNull(queryDto.getConditionTrees().getFilterConditionType())
                && !queryDto.getConditionTrees().getFilterConditionType().equals(0)
        ) {
            // The top tree's custom conditionStr is added only when filterConditionType is set and
            // not 0. An existing where gets " and (<condition>)", an empty builder gets " where
            // <condition>", and the same builder is returned.
            if (StringUtils.isNotEmpty(whereBuilder)) {
                whereBuilder.append(" and ").append("(").append(queryDto.getConditionTrees().getConditionStr()).append(")");
            } else {
                whereBuilder.append(" where ").append(queryDto.getConditionTrees().getConditionStr());
            }
        }
        return whereBuilder;
    }

    /**
     * Date grouping for columns that hold epoch milliseconds: the value is divided by 1000 and
     * formatted with FROM_UNIXTIME, e.g. "month" gives "FROM_UNIXTIME (t1.created/1000, '%Y-%m')".
     * Unknown ranges return the bare t1 column. dateRange must be non-null, since a switch on a
     * null String throws NullPointerException.
     */
    public String buildDateMSGroup(String groupField, String dateRange) {
        String groupFieldStr = "t1." + groupField;
        String dateFormatgroupBy = "";

        dateFormatgroupBy = groupFieldStr;
        switch (dateRange) {
            case "day":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%Y-%m-%d')";
                break;
            case "month":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%Y-%m')";
                break;
            case "year":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%Y')";
                break;
            case "singleSeason":
                dateFormatgroupBy = "FROM_UNIXTIME((FROM_UNIXTIME(" + groupFieldStr + "/1000, '%m')+2)/3)";
                break;
            case "singleMonth":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%m')";
                break;
            case "singleWeeks":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%v')";
                break;
            case "singleWeek":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%w')";
                break;
            case "monthDay":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%m-%d')";
                break;
            case "singleDay":
                dateFormatgroupBy = "FROM_UNIXTIME (" + groupFieldStr + "/1000, '%m-%d')";
                break;
            case "time":
                dateFormatgroupBy = "FROM_UNIXTIME(" + groupFieldStr + "/1000, '%H:%i:%s')";
                break;
            default:
                break;
        }
        return dateFormatgroupBy;
    }

    /**
     * 拼装groupconcat子句
     *
     * @param groupConcatFields
     */
    protected StringBuilder generateGroupConcatField(StringBuilder selectBuilder, List<GroupConcatDto> groupConcatFields) {
        // Appends "group_concat(...) as <alias>" items to a select, starting "select " when the
        // builder is empty. Each item may add distinct, an inner order by and a separator.
        // Example: field name, ordered by id ascending, separator ";", 3 rows, alias names, gives
        // "SUBSTRING_INDEX( group_concat( name order by id asc separator ';'),';',3) as names".
        if (CollectionUtils.isEmpty(groupConcatFields)) {
            return selectBuilder;
        }
        if (StringUtils.isEmpty(selectBuilder)) {
            selectBuilder = new StringBuilder("select ");
        } else {
            selectBuilder.append(",");
        }
        // 遍历提取concat字段信息并组装
        for (GroupConcatDto groupConcatField : groupConcatFields) {
            String concatField = groupConcatField.getGroupConcatField();
            String orderField = groupConcatField.getOrderField();
            String fieldAlias = groupConcatField.getFieldAlias();
            String orderType = groupConcatField.getAsc() ? "asc" : "desc";
            Integer rowNumber = groupConcatField.getRowNumber();
            boolean distinctMark = groupConcatField.getDistinctMark();
            String separatorSymbol = groupConcatField.getSeparatorSymbol();
            orderField = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(orderField);
            separatorSymbol = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(separatorSymbol);
            com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldAlias);
            // 限制拼接结果只取前rowNumber项
            if (!Objects.isNull(rowNumber)) {
                // A rowNumber n wraps the concat in SUBSTRING_INDEX with the separator and n,
                // which keeps the first n items.
                selectBuilder.append("SUBSTRING_INDEX(");
            }
            selectBuilder.append(" group_concat( ");
            if (distinctMark) {
                selectBuilder.append(" distinct ");
            }
            selectBuilder.append(concatField);
            if (StringUtils.isNotEmpty(orderField)) {
                selectBuilder.append(" order by ").append(orderField).append(" ").append(orderType);
            }
            if (StringUtils.isNotEmpty(separatorSymbol)) {
                selectBuilder.append(" separator '").append(separatorSymbol).append("'");
            }
            if (!Objects.isNull(rowNumber)) {
                selectBuilder.append(")").append(",").append("'").append(separatorSymbol).append("'").append(",").append(rowNumber);
            }
            selectBuilder.append(")").append(" as ").append(fieldAlias);
            selectBuilder.append(",");
        }
        // The trailing comma is cut by copying into a new builder; the builder passed in keeps the
        // comma, so callers must use the returned value.
        selectBuilder = new StringBuilder(selectBuilder.substring(0, selectBuilder.length() - 1));
        logger.info("DataSourceLog--拼接好的groupConcat语句为:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Prepares the post-group condition tree for the subclass, only when both group and group-stat
     * fields exist. It maps each group-stat fieldId, and each non-empty alias, to its aggregator,
     * collects the group fieldIds, and hands both to parseConditionTreeDto, which changes the tree
     * in place. Duplicate fieldIds keep the last aggregator.
     */
    public void rebuildConditionTreeDto(QueryDto queryDto) {
        ConditionTreeDto conditions = queryDto.getGroupConditionDtoPost();
        List<GroupStatFieldDto> groupStatFields = queryDto.getGroupStatFields();
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        if (CollectionUtils.isNotEmpty(groupStatFields) && CollectionUtils.isNotEmpty(groupFields)) {
            Map<String, AggregatorType> groupStatFieldIds = groupStatFields.stream().collect(Collectors.toMap(GroupStatFieldDto::getFieldId, GroupStatFieldDto::getAggregator, (oldValue, newValue) -> newValue));
            // Collectors.toMap here has no merge function, so two stat fields with the same alias
            // throw IllegalStateException.
            Map<String, AggregatorType> groupStatFieldAliasIds = groupStatFields.stream().filter(e -> StringUtils.isNotEmpty(e.getFieldAlias())).collect(Collectors.toMap(GroupStatFieldDto::getFieldAlias, GroupStatFieldDto::getAggregator));
            groupStatFieldIds.putAll(groupStatFieldAliasIds);
            List<String> groupFieldIds = groupFields.stream().map(GroupFieldsDto::getFieldId).collect(Collectors.toList());
            parseConditionTreeDto(conditions, groupStatFieldIds, groupFieldIds);
            logger.info("DataSourceLog-->解析完成的分组后的条件为:{}", conditions);
            queryDto.setGroupConditionDtoPost(conditions);
        }
    }

    /**
     * Subclass hook that adjusts post-group conditions using the stat-field aggregators and the
     * group field ids.
     */
    public abstract void parseConditionTreeDto(ConditionTreeDto conditionTrees, Map<String, AggregatorType> groupStatFieldIds, List<String> groupFieldIds);

    /**
     * Copies the table's field metadata into new LogicField objects and stores them under the
     * thread map's "fieldInfo" key. Only db type, name, type, table id and config are copied.
     * getFieldsFromThread reads "fieldObjectInfo", not this key. A null service logs and stores
     * nothing.
     */
    @Deprecated
    public void cacheFieldsInfo(LogicCommonService logicCommonService, String tableId) {
        if (Objects.isNull(logicCommonService)) {
            logger.info("DataSourceLog-->实现类为空,无法进行字段的缓存,LogicCommonService:{}", logicCommonService);
            return;
        }
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isEmpty(threadMap)) {
            threadMap = new HashMap<>();
        }
        List<LogicField> fields = this.baseCache.getFields(tableId, logicCommonService);
        List<LogicField> logicFields = new ArrayList<>();
        for (LogicField field : fields) {
            LogicField logicField = new LogicField();
            logicField.setDbFieldType(field.getDbFieldType());
            logicField.setField(field.getField());
            logicField.setFieldType(field.getFieldType());
            logicField.setTableId(field.getTableId());
            logicField.setFieldConfig(field.getFieldConfig());
            logicFields.add(logicField);
        }
        threadMap.put("fieldInfo", logicFields);
        LogicBaseCache.datasourceThreadLocal.set(threadMap);
    }

    /**
     * Same as the service variant, except the fields are looked up by group id.
     */
    @Deprecated
    public void cacheFieldsInfo(String groupId, String tableId) {
        if (Objects.isNull(groupId)) {
            logger.info("DataSourceLog-->实现类为空,无法进行字段的缓存,groupId:{}", groupId);
            return;
        }
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isEmpty(threadMap)) {
            threadMap = new HashMap<>();
        }
        List<LogicField> fields = this.baseCache.getFields(tableId, groupId);
        List<LogicField> logicFields = new ArrayList<>();
        for (LogicField field : fields) {
            LogicField logicField = new LogicField();
            logicField.setDbFieldType(field.getDbFieldType());
            logicField.setField(field.getField());
            logicField.setFieldType(field.getFieldType());
            logicField.setTableId(field.getTableId());
            logicField.setFieldConfig(field.getFieldConfig());
            logicFields.add(logicField);
        }
        threadMap.put("fieldInfo", logicFields);
        LogicBaseCache.datasourceThreadLocal.set(threadMap);
    }

    /**
     * Finds a field's metadata in the thread's "fieldObjectInfo" list by name, ignoring case. It
     * never returns null: an empty name or a miss yields a new empty LogicField whose getters give
     * nulls, so callers read it without null checks.
     */
    public static  LogicField getFieldInfo(String fieldId) {
        if(StringUtils.isEmpty(fieldId)){
            return new LogicField();
        }
        List<LogicField> logicFields = getFieldsFromThread();
        if (CollectionUtils.isNotEmpty(logicFields)) {
            for (LogicField logicField : logicFields) {
                if (logicField.getField().equalsIgnoreCase(fieldId)) {
                    return logicField;
                }
            }
        }
        logger.info("DataSourceLog--getFieldInfo-- there no fields found by the field :{}", fieldId);
        return new LogicField();
    }

    /**
     * Returns the list stored under "fieldObjectInfo" itself, not a copy; a missing map or entry
     * gives a new empty list.
     */
    public static List<LogicField> getFieldsFromThread() {
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isEmpty(threadMap)) {
            logger.info("DataSourceLog--getFieldInfo-- there no fields found in the ThreadLocal");
            return new ArrayList<>();
        }
        Object fieldObjectInfo = threadMap.get("fieldObjectInfo");
        if (fieldObjectInfo != null) {
            return (List<LogicField>) fieldObjectInfo;
        }
        return new ArrayList<>();
    }

    /**
     * 时间转化工具
     *
     * @param comparison
     * @param conditionValue
     * @param conditionId
     * @param whereSql
     */
    public static void timeInterval(String comparison, String conditionValue, String conditionId, StringBuilder whereSql, DateRangeTransformer dateRangeTransformer) {
        // Appends "<column><comparison><value>" for a date condition. String-stored fields compare
        // as quoted text. Otherwise the value's shape picks the parse pattern, and releaplecFeilId
        // wraps the column with the same pattern.
        String realConditonId = conditionId;
        // Metadata is looked up without surrounding double quotes, but the quoted name is kept in
        // the SQL.
        if (conditionId.startsWith("\"") && conditionId.endsWith("\"")) {
            realConditonId = conditionId.replace("\"", "");
        }
        LogicField logicField = getFieldInfo(realConditonId);
        // string 类型的字段直接按字符串比较
        if (Objects.nonNull(logicField) && "String".equalsIgnoreCase(logicField.getDbFieldType())) {
            whereSql.append(conditionId).append(comparison).append("'").append(com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionValue)).append("'");
            return;
        }

        // With a format config, the column goes through getDateConditionId first, so text dates
        // are parsed before the comparison.
        if (StringUtils.isNotEmpty(logicField.getFieldConfig())) { //字段有格式配置时转换日期字段
            conditionId = getDateConditionId(conditionId, logicField);
        }

        conditionValue = conditionValue.replace("\"", "");
        // A 10-character yyyy-MM-dd value is widened by dateRangeTransformer before the
        // comparison. Lengths 7, 4 and 8 use '%Y-%m', '%Y' and '%H:%i:%s'.
        if (conditionValue.length() == 10) {
            conditionId = releaplecFeilId(conditionId, logicField, "'%Y-%m-%d %H:%i:%s'");
            // Only the exact strings " < " and " <= " use getDateRangeBefore; every other
            // comparison uses getDateRangeAfter.
            if (StringUtils.isNotEmpty(comparison) && (" < ".equalsIgnoreCase(comparison) || " <= ".equalsIgnoreCase(comparison))) {
                conditionValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
            } else {
                conditionValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
            }
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%Y-%m-%d %H:%i:%s')");
        } else if (conditionValue.length() == 7) {
            conditionId = releaplecFeilId(conditionId, logicField, "'%Y-%m'");
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%Y-%m')");
        } else if (conditionValue.length() == 4) {
            conditionId = releaplecFeilId(conditionId, logicField, "'%Y'");
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%Y')");
        } else if (conditionValue.length() == 8) {
            conditionId = releaplecFeilId(conditionId, logicField, "'%H:%i:%s'");
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%H:%i:%s')");
        } else if (Util.countChars(conditionValue, ':') == 1 && !conditionValue.contains("-")) {
            conditionId = releaplecFeilId(conditionId, logicField, "'%H:%i'");
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%H:%i')");
        } else if (Util.countChars(conditionValue, ':') == 1 && Util.countChars(conditionValue, '-') == 1) {
            conditionId = releaplecFeilId(conditionId, logicField, "'%m-%d %H:%i'");
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%m-%d %H:%i')");
        } else {
            conditionId = releaplecFeilId(conditionId, logicField, "'%Y-%m-%d %H:%i:%s'");
            whereSql.append(conditionId).append(comparison).append("str_to_date('").append(conditionValue).append("','%Y-%m-%d %H:%i:%s')");
        }
    }

    /**
     * 日期类型字段，gerenate sql格式化
     * @param conditionId
     * @param formatType
     * @return
     */
    public static String getDateConditionIdTemp(String conditionId, String formatType) {
        // Uses EteamsSqlGenerateUtil's conversion when the thread's sourceType equals the ETEAMS
        // face, or when the database id is sqlServer. Otherwise it returns "", which callers take
        // as "use the default str_to_date form".
        Map<String, Object> dataSourceIdMap = LogicBaseCache.datasourceThreadLocal.get();
        String sourceType = "";
        if (MapUtils.isNotEmpty(dataSourceIdMap)) {
            sourceType = Util.null2String(dataSourceIdMap.get("sourceType"));
        }
        if (StringUtils.equalsIgnoreCase(SourceType.ETEAMS.getFace(), sourceType)) {
            return EteamsSqlGenerateUtil.getDateConditionIdTemp(conditionId, formatType);
        } else if ("sqlServer".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            return EteamsSqlGenerateUtil.getDateConditionIdTemp(conditionId, formatType);
        } else {
            return "";
        }
    }

    /**
     * Converts a date column to a comparable expression; the thread map must be present. A
     * clickhouse source goes to setClickHouceDateQueryField. A String-stored column is parsed with
     * str_to_date using the pattern for the format type FieldUtils.handleDate derives: "1" '%Y',
     * "2" '%Y-%m' unless getDateConditionIdTemp gives one, "4" '%Y-%m-%d', "5" '%Y-%m-%d %H:%i',
     * "7" '%H:%i', "8" '%H:%i:%s', "9" '%Y-%m-%d %H', else full datetime. Other columns are
     * returned unchanged.
     */
    private static String getDateConditionId(String conditionId, LogicField logicField) {
        if (logger.isInfoEnabled()) {
            logger.info("getDateConditionId ,conditionId :{} ; logicField:{}", conditionId, JSONObject.toJSONString(logicField));
        }
        String dataSourceId = Util.null2String(LogicBaseCache.datasourceThreadLocal.get().get("dataSourceId"));
        if ("clickhouse".equalsIgnoreCase(dataSourceId)) {
            return setClickHouceDateQueryField(conditionId, logicField);
        }
        String formatConditionId = conditionId;
        String dbFieldType = logicField.getDbFieldType();
        String databaseId = DatabaseUtil.getDatabaseId();
        if ("String".equalsIgnoreCase(dbFieldType)) {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("config", JSONObject.parseObject(logicField.getFieldConfig(), Map.class));
            String formatType = FieldUtils.handleDate(fieldMap);
            String dateConditionIdTemp = getDateConditionIdTemp(conditionId, formatType);
            switch (formatType) {
                case "1":
                    // On SqlServer the year form is also cast to varchar(255).
                    if (StringUtils.equalsIgnoreCase(databaseId, "SqlServer")) {
                        formatConditionId = "cast( " + "str_to_date(" + conditionId + ",'%Y') as  varchar(255))";
                    } else {
                        formatConditionId = "str_to_date(" + conditionId + ",'%Y')";
                    }

                    break;
                case "2":
                    if (StringUtils.isNotEmpty(dateConditionIdTemp)) {
                        formatConditionId = dateConditionIdTemp;
                    } else {
                        formatConditionId = "str_to_date(" + conditionId + ",'%Y-%m')";
                    }
                    break;
                case "4":
                    formatConditionId = "str_to_date(" + conditionId + ",'%Y-%m-%d')";
                    break;
                case "5":
                    formatConditionId = "str_to_date(" + conditionId + ",'%Y-%m-%d %H:%i')";
                    break;
                case "7":
                    formatConditionId = "str_to_date(" + conditionId + ",'%H:%i')";
                    break;
                case "8":
                    formatConditionId = "str_to_date(" + conditionId + ",'%H:%i:%s')";
                    break;
                case "9":
                    // With no data source id on sqlServer, ':00:00' is appended to the value
                    // before parsing with the '%Y-%m-%d %H' pattern.
                    if ("sqlServer".equalsIgnoreCase(databaseId) && StringUtils.isEmpty(dataSourceId)) {
                        formatConditionId = "str_to_date( CONCAT(" + conditionId + ",':00:00'),'%Y-%m-%d %H')";
                    } else {
                        formatConditionId = "str_to_date(" + conditionId + ",'%Y-%m-%d %H')";
                    }
                    break;
                default:
                    formatConditionId = "str_to_date(" + conditionId + ",'%Y-%m-%d %H:%i:%s')";
                    break;
            }
        }
        // A Number-stored column is treated as epoch milliseconds: it is divided by 1000,
        // truncated and passed to from_unixtime.
        if ("Number".equalsIgnoreCase(dbFieldType)) {
            formatConditionId = "from_unixtime(TRUNCATE(" + conditionId + "/1000,0))";
        }
        return formatConditionId;
    }

    /**
     * ClickHouse counterpart of getDateConditionId for String-stored columns, using toDateTime
     * with the same pattern per format type. Columns of other storage types are returned
     * unchanged.
     */
    private static String setClickHouceDateQueryField(String conditionId, LogicField logicField) {
        String formatConditionId = conditionId;
        String dbFieldType = logicField.getDbFieldType();
        String databaseId = DatabaseUtil.getDatabaseId();
        if ("String".equalsIgnoreCase(dbFieldType)) {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("config", JSONObject.parseObject(logicField.getFieldConfig(), Map.class));
            String formatType = FieldUtils.handleDate(fieldMap);
            switch (formatType) {
                case "1":
                    if (StringUtils.equalsIgnoreCase(databaseId, "SqlServer")) {
                        formatConditionId = "cast( " + "toDateTime(" + conditionId + ",'%Y') as  varchar(255))";
                    } else {
                        formatConditionId = "toDateTime(" + conditionId + ",'%Y')";
                    }

                    break;
                case "2":
                    String dateConditionIdTemp = getDateConditionIdTemp(conditionId, "2");
                    if (StringUtils.isNotEmpty(dateConditionIdTemp)) {
                        formatConditionId = dateConditionIdTemp;
                    } else {
                        formatConditionId = "toDateTime(" + conditionId + ",'%Y-%m')";
                    }
                    break;

                case "4":
                    formatConditionId = "toDateTime(" + conditionId + ",'%Y-%m-%d')";
                    break;
                case "5":
                    formatConditionId = "toDateTime(" + conditionId + ",'%Y-%m-%d %H:%i')";
                    break;
                case "7":
                    formatConditionId = "toDateTime(" + conditionId + ",'%H:%i')";
                    break;
                case "8":
                    formatConditionId = "toDateTime(" + conditionId + ",'%H:%i:%s')";
                    break;
                case "9":
                    formatConditionId = "toDateTime(" + conditionId + ",'%Y-%m-%d %H')";
                    break;
                default:
                    formatConditionId = "toDateTime(" + conditionId + ",'%Y-%m-%d %H:%i:%s')";
                    break;
            }
        }
        return formatConditionId;
    }

    /**
     * Widens a date value for " >= " or " <= " and cuts it to the field's display format, then
     * quotes it. Any other comparison, or an empty widened value, returns "" without quotes.
     */
    public static String getDateConditionValue(String conditionValue, LogicField fieldInfo, String compareType) {
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();
        String formatType;
        // Without a config the format is "3", which falls to the default case and keeps the whole
        // widened value.
        if (Objects.isNull(fieldInfo) || Objects.isNull(fieldInfo.getFieldConfig())) {
            formatType = "3";
        } else {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("config", JSONObject.parseObject(fieldInfo.getFieldConfig(), Map.class));
            formatType = FieldUtils.handleDate(fieldMap);
        }
        String dateRangeValue = "";
        if (" >= ".equals(compareType)) {
            dateRangeValue = dateRangeTransformer.getDateRangeAfter(conditionValue);
        }
        if (" <= ".equals(compareType)) {
            dateRangeValue = dateRangeTransformer.getDateRangeBefore(conditionValue);
        }
        if (StringUtils.isEmpty(dateRangeValue)) {
            return dateRangeValue;
        }
        String dateValue;
        // Cuts by format: "1" keeps the first 4 characters, "2" 7, "4" 10, "5" 16, "9" 13, "7"
        // characters 11 to 15, and "8" everything from 11 on. Example: a widened "yyyy-MM-dd
        // HH:mm:ss" value with type "7" gives 'HH:mm'. A value shorter than the cut makes
        // substring throw.
        switch (formatType) {
            case "1":
                dateValue = dateRangeValue.substring(0, 4);
                break;
            case "2":
                dateValue = dateRangeValue.substring(0, 7);
                break;
            case "4":
                dateValue = dateRangeValue.substring(0, 10);
                break;
            case "5":
                dateValue = dateRangeValue.substring(0, 16);
                break;
            case "7":
                dateValue = dateRangeValue.substring(11, 16);
                break;
            case "8":
                dateValue = dateRangeValue.substring(11);
                break;
            case "9":
                dateValue = dateRangeValue.substring(0, 13);
                break;
            default:
                dateValue = dateRangeValue;
                break;
        }
        return "'" + dateValue + "'";
    }

    /**
     * True only for the NUMBER, NUMBERCOMPONENT and MONEY field types. An unknown field has no
     * type and gives false.
     */
    public static Boolean checkFielIdType(String fieldId) {
        LogicField fieldInfo = getFieldInfo(fieldId);
        return (FieldType.NUMBER.equals(fieldInfo.getFieldType())
                || FieldType.NUMBERCOMPONENT.equals(fieldInfo.getFieldType())
                || FieldType.MONEY.equals(fieldInfo.getFieldType()));
    }

    /**
     * True only when the field is stored as Number and the database id is postgresql.
     */
    public static Boolean checkFileIdDbType(String fielId) {
        LogicField fieldInfo = getFieldInfo(fielId);
        if (null != fieldInfo.getDbFieldType() && "Number".equalsIgnoreCase(fieldInfo.getDbFieldType())) {
            if ("postgresql".equalsIgnoreCase(WeaDatabaseIdProvider.databaseId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 列表筛选数据字符串包含属性，以like方式实现
     *
     * @param conditionValue 条件值
     * @param columnName     表列字段
     * @param containsValue  包含不包含
     * @return
     */
    public static String getlikeInSet(String conditionValue, String columnName, boolean containsValue) {
        // Renders one LIKE per comma-separated value, joined by or for contains and by and for not
        // contains; each value passes through SecurityUtil.ecodeForSql. Example: "a,b" on name
        // gives "(name like '%a%' or name like '%b%')". Not contains gives "((name not like '%a%'
        // or name is null ) and (name not like '%b%' or name is null ))".
        logger.info("getlikeInSet:conditionValue:{} ;columnName:{} ;", conditionValue, columnName);
        StringBuilder stringBuilder = new StringBuilder("(");
        String condition = containsValue ? "or" : "and";
        String symbol = "'";
        String[] conditions = conditionValue.split(",");
        for (int i = 0; i < conditions.length; i++) {
            String value = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditions[i]);
            if (containsValue) {
                stringBuilder.append(columnName).append(" like ").append("'").append("%").append(value).append("%").append("'");
            } else {
                stringBuilder.append("(").append(columnName).append(" not like ").append("'").append("%").append(value).append("%").append("'").append(" or ").append(columnName).append(" is null ").append(")");
            }
            if (i != conditions.length - 1) {
                stringBuilder.append(" ").append(condition).append(" ");
            }
        }
        stringBuilder.append(")");

        return stringBuilder.toString();
    }


    /**
     * Wraps a date column in str_to_date so it compares at the precision of config. A failure to
     * read the thread-cached query is logged and treated as having no post-group fields.
     */
    public static String releaplecFeilId(String conditionId, LogicField logicField, String config) {
        String realConditonId = conditionId;
        if (conditionId.startsWith("\"") && conditionId.endsWith("\"")) {
            realConditonId = conditionId.replace("\"", "");
        }
        String dbFieldType = logicField.getDbFieldType();
        List<GroupFieldsDto> groupFields = new ArrayList<>();
        Map<String, String> conditionPostFieldsMap = new HashMap<>();
        try {
            QueryDto queryDtoFromThreadCache = getQueryDtoFromThreadCache();
            groupFields = queryDtoFromThreadCache.getGroupFields();
            conditionPostFieldsMap = getConditionPostFieldsMap(queryDtoFromThreadCache.getGroupConditionDtoPost(), new HashMap<>());
        } catch (Exception e) {
            logger.error("parse conditionPostFields fail :", e);
        }
        // The name is an alias in the post-group conditions. With group fields, it is wrapped when
        // its group field has a date range or the column is String-stored; without group fields,
        // only when it is String-stored.
        if (conditionPostFieldsMap.containsKey(realConditonId)) {
            String fieldId = conditionPostFieldsMap.get(realConditonId);
            if (CollectionUtils.isNotEmpty(groupFields)) {
                Map<String, String> groupFieldMap = groupFields.stream().filter(e -> e.getDateRange() != null).collect(Collectors.toMap(GroupFieldsDto::getFieldId, GroupFieldsDto::getDateRange));
                String range = groupFieldMap.get(fieldId);
                if (StringUtils.isNotEmpty(range) || dbFieldType.equalsIgnoreCase("String")) {
                    conditionId = " str_to_date (" + conditionId + "," + config + ")";
                }
            } else {
                if (dbFieldType.equalsIgnoreCase("String")) {
                    conditionId = "str_to_date( " + conditionId + "," + config + ")";
                }
            }
        } else {
            // Other names are wrapped only on postgresql and sqlserver for non-String columns, as
            // str_to_date(DATE_FORMAT(col,cfg),cfg), which rounds the value down to the pattern's
            // precision; e.g. '%Y-%m' drops the day.
            if (("postgresql".equalsIgnoreCase(DatabaseUtil.getDatabaseId()) || "sqlserver".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) && !"String".equals(logicField.getDbFieldType())) {
                conditionId = "str_to_date( DATE_FORMAT (" + conditionId + "," + config + ")," + config + ")";
            }
        }
        return conditionId;
    }

    /**
     * 两个字段之间的比较条件
     *
     * @param conditionId   字段1
     * @param compareType
     * @param conditionValue
     * @return
     */
    public static StringBuilder switchField(String conditionId, String compareType, String conditionValue) {
        // Renders a comparison between two columns as "(<left><operator><right> ...)". EQ and NEQ
        // also handle nulls, and AGGREGATE and UNAGGREGATE delegate to getFindInSet in column
        // mode. An unknown compareType raises an exception that is caught and logged, and null is
        // returned, so callers must handle null.
        StringBuilder wheresql = new StringBuilder();
        try {
            //如果是双引号，判断左右是否都存在双引号，都存在则取除双引号值sql，否则取原来的值
            boolean sqlOracleField = conditionValue.startsWith("\"") && conditionValue.endsWith("\"") &&
                    conditionId.startsWith("\"") && conditionId.endsWith("\"");
            com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionId.replace("\"", ""));
            LogicField fieldInfo = getFieldInfo(conditionId.replace("\"", ""));
            String dbFieldType = fieldInfo.getDbFieldType();
            LogicField conditionInfo = getFieldInfo(conditionValue.replace("\"", ""));
            String cdbFieldType = conditionInfo.getDbFieldType();
            conditionValue = com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionValue.replace("\"", ""));
            // The right-hand side keeps its double quotes only when both names were double-quoted;
            // otherwise the quotes are removed.
            if (sqlOracleField) {
                conditionValue = "\"" + conditionValue + "\"";
            }

            LogicCompareTypeEnum logicCompareEnumByKey = LogicCompareTypeEnum.getLogicCompareTypeEnumByKey(compareType);
            if (logicCompareEnumByKey == null) {
                throw new Exception("DataSourceLog--ConditionType is error");
            }
            //第一个的值
            wheresql.append("(").append(conditionId);
            switch (logicCompareEnumByKey) {
                // Example: non-String columns a and b give "(a<EQ value>b or(a is null and b is
                // null))". When both sides are String-stored, or only the right side is, '' on one
                // side also matches null on the other.
                case EQ:
                    //判断
                    wheresql.append(LogicCompareTypeEnum.EQ.getValue()).append(conditionValue)
                            .append(" or(").append(conditionId).append(" is null and ").
                            append(conditionValue).append(" is null)");
                    //判断字段是否是字符串类型
                    if (StringUtils.equalsIgnoreCase("string", dbFieldType) && StringUtils.equalsIgnoreCase("string", cdbFieldType)) {
                        wheresql.append("or(").append(conditionId).append(" ='' and ").append(conditionValue).append(" is null )");
                    }
                    if (!StringUtils.equalsIgnoreCase("string", dbFieldType) && StringUtils.equalsIgnoreCase("string", cdbFieldType)) {
                        wheresql.append("or(").append(conditionId).append(" is null and ").append(conditionValue).append(" ='' )");
                    }

                    break;
                case GTANDEQ:
                    wheresql.append(LogicCompareTypeEnum.GTANDEQ.getValue()).append(conditionValue);
                    break;
                case LTANDEQ:
                    wheresql.append(LogicCompareTypeEnum.LTANDEQ.getValue()).append(conditionValue);
                    break;
                case NEQ:
                    wheresql.append(LogicCompareTypeEnum.NEQ.getValue()).append(conditionValue).append(" or (").append(conditionId).append(" is not null and ")
                            .append(conditionValue).append(" is null)").append("or(").append(conditionId).append(" is null and ").append(conditionValue).append(" is not  null)");
                    break;
                case GT:
                    wheresql.append(LogicCompareTypeEnum.GT.getValue()).append(conditionValue);
                    break;
                case LT:
                    wheresql.append(LogicCompareTypeEnum.LT.getValue()).append(conditionValue);
                    break;
                case LIKE:
                    // The LIKE forms clear the builder and write the opening again, followed by
                    // the operator and a CONCAT pattern around the other column.
                    wheresql.delete(0, wheresql.length()).append("(").append(conditionId).append(LogicCompareTypeEnum.LIKE.getValue()).append("CONCAT('%',").append(conditionValue)
                            .append(",'%')").append("or( ").append(conditionId).append(" is null and ").append(conditionValue).append(" is null)");
                    break;
                case NOTLIKE:
                    wheresql.delete(0, wheresql.length()).append("(").append(conditionId).append(LogicCompareTypeEnum.NOTLIKE.getValue()).append("CONCAT('%',").append(conditionValue).append(",'%')");
                    break;
                case STARTWITH:
                    wheresql.delete(0, wheresql.length()).append("(").append(conditionId).append(LogicCompareTypeEnum.STARTWITH.getValue()).append("CONCAT('%',").append(conditionValue)
                            .append(")").append("or( ").append(conditionId).append(" is null and ").append(conditionValue).append(" is null)");
                    break;
                case ENDWITH:
                    wheresql.delete(0, wheresql.length()).append("(").append(conditionId).append(LogicCompareTypeEnum.ENDWITH.getValue()).append("CONCAT(").append(conditionValue)
                            .append(",'%')").append("or( ").append(conditionId).append(" is null and ").append(conditionValue).append(" is null)");
                    break;
                case ISNOTNULL:
                    //字段是否为空
                    wheresql.append(LogicCompareTypeEnum.ISNOTNULL.getValue());
                    break;
                case ISNULL:
                    wheresql.append(LogicCompareTypeEnum.ISNULL.getValue());
                    break;
                case IN:
                    //是否在范围内
                    wheresql.append(" in (").append(conditionValue).append(" )");
                    break;
                // The aggregate forms replace the builder; the final ")" below closes the extra
                // "(" written here.
                case AGGREGATE:
                    wheresql = new StringBuilder();
                    wheresql.append("(").append(getFindInSet(conditionValue, conditionId, true, true));
                    break;
                case UNAGGREGATE:
                    wheresql = new StringBuilder();
                    wheresql.append("(").append(getFindInSet(conditionValue, conditionId, false, true));
                    break;
                default:
            }
            // Closes the "(" opened before the switch.
            wheresql.append(")");
            return wheresql;
        } catch (Exception e) {
            logger.error("DataSourceError => " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 构建统计字段或者分组字段
     *
     * @param groupStatFieldDto
     * @return
     */
    public StringBuilder generateGroupAndGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto, List<GroupFieldsDto> groupFields) {
        // Joins the group select and the stat select into one list. Example: " select t1.dept as
        // g_dept " plus " select <flag>(...) as s_<short>_amount " gives " select t1.dept as
        // g_dept  , <flag>(...) as s_<short>_amount ".
        logger.debug("DataSourceLog => 开始构建select条件");
        StringBuilder groupFieldsSelect = this.generateGroupFields(groupFields);
        StringBuilder groupStateFieldsSelect = this.generateGroupStatFields(groupStatFieldDto);
        String replaceFirst = "";
        // generateGroupFields returns just " select" when there are no group fields. In that case
        // the stat part's first "select" becomes a space; otherwise it becomes a comma.
        if ("select".equalsIgnoreCase(groupFieldsSelect.toString().trim())) {
            replaceFirst = groupStateFieldsSelect.toString().replaceFirst("select", " ");
        } else {
            replaceFirst = groupStateFieldsSelect.toString().replaceFirst("select", ",");
        }
        groupFieldsSelect.append(replaceFirst);
        logger.info("DataSourceLog => GroupStatField:{}", groupFieldsSelect);
        return groupFieldsSelect;
    }

    /**
     * Builds the aggregate select for grouped queries. A field with a valid condition tree becomes
     * conditional aggregation using the bare field, without t1. Without a condition, the column is
     * t1-qualified and shaped per aggregator and database, as below. The label is the alias when
     * set, else s_<short>_<field>. An empty list returns " select " alone.
     */
    public StringBuilder generateGroupStatFields(List<GroupStatFieldDto> groupStatFieldDto) {
        logger.info("DataSourceLog => 开始构建select中的分组聚合条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        String dataBaseId = "";
        String eteamsSqlType = "";
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isNotEmpty(threadMap)) {
            dataBaseId = Util.null2String(threadMap.get("dataSourceId"));
            eteamsSqlType = Util.null2String(threadMap.get("eteamsSqlType"));
        }
        if (groupStatFieldDto == null || groupStatFieldDto.size() == 0) {
            logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
            return selectBuilder;
        }
        for (GroupStatFieldDto fieldDto : groupStatFieldDto) {
            String statType = SqlSegmentUtil.aggFlag(fieldDto.getAggregator());
            String statShowName = SqlSegmentUtil.aggNameShort(fieldDto.getAggregator());
            String fieldName = fieldDto.getFieldName();
            String fieldId = fieldDto.getFieldId();
            String fieldAlias = fieldDto.getFieldAlias();
            String fieldText = getFieldText(fieldId, fieldName);
            com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldText);
            // On an oracle source of "modelSql" type, or on a "hana" source, the field name is
            // wrapped in double quotes.
            if (StringUtils.equalsIgnoreCase(dataBaseId, "oracle") && StringUtils.equalsIgnoreCase(eteamsSqlType, "modelSql") || "hana".equalsIgnoreCase(dataBaseId)) {
                fieldText = "\"" + fieldText + "\"";
            }
            com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldAlias);
            ConditionTreeDto conditionTrees = fieldDto.getConditionTrees();
            StringBuilder treeCondition = new StringBuilder();

            // The custom conditionStr is added to the rendered tree with " and (...)", or used
            // alone when the tree renders empty.
            if (this.validateConditionTree(conditionTrees)) {
                treeCondition = this.parseConditionTree(conditionTrees);
                // 自定义条件
                if(StringUtils.isNotEmpty(conditionTrees.getConditionStr())) {
                    if (StringUtils.isNotEmpty(treeCondition)) {
                        treeCondition.append(" and ").append("(").append(conditionTrees.getConditionStr()).append(")");
                    } else {
                        treeCondition.append(conditionTrees.getConditionStr());
                    }
                }
            }
            if (StringUtils.isNotEmpty(treeCondition)) {
                selectBuilder.append(statType).append("(");
                // 计算distinct count
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                // Example: a sum whose condition renders as "status = 1" gives "<flag>(case when
                // status = 1 then amount*1 else null end)".
                selectBuilder.append("case when ").append(treeCondition).append(" then ").append(fieldText);
                // avg 计算
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name())) {
                    selectBuilder.append("*1");
                }
                selectBuilder.append(" else").append(" null").append(" end");
                selectBuilder.append(")");
            } else {
                String databaseId = StringUtils.isNotEmpty(dataBaseId) ? dataBaseId : DatabaseUtil.getDatabaseId();
                String pointSize = getPointSize(fieldId);
                selectBuilder.append(statType).append("(");
                // 计算distinct count
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    selectBuilder.append("distinct ");
                }
                // COUNT skips NULL, so wrapping the column in ifnull with an empty or one-space
                // string makes null rows count too. ClickHouse uses toString; other ids except
                // mysql cast to varchar(4000).
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.COUNT.name()) || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.DISTINCTCOUNT.name())) {
                    if ("clickhouse".equalsIgnoreCase(databaseId)) {
                        selectBuilder.append("ifnull(").append("toString(").append("t1").append(".").append(fieldText).append(")").append(",' ')");
                    } else {
                        if (!"mysql".equalsIgnoreCase(databaseId)) {
                            selectBuilder.append("ifnull(").append("CAST(").append("t1").append(".").append(fieldText).append(" as varchar(4000))").append(",' ')");
                        } else {
                            selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",'')");
                        }
                    }
                }
                // avg 计算
                else if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())) {
                    // Avg becomes toFloat64 on clickhouse. Elsewhere nulls count as 0 through
                    // ifnull, and on sqlServer and postgresql a numeric field with a point size is
                    // cast to decimal(38,p).
                    if ("clickhouse".equalsIgnoreCase(databaseId)) {
                        selectBuilder.append("toFloat64(").append("t1").append(".").append(fieldText).append(")");
                    } else {
                        if (checkFielIdType(fieldId)) {
                            if (("sqlServer".equalsIgnoreCase(databaseId) || "postgresql".equalsIgnoreCase(databaseId)) && StringUtils.isNotEmpty(pointSize)) {
                                selectBuilder.append("ifnull(cast(").append("t1").append(".").append(fieldText).append(" as decimal(38,").append(Integer.parseInt(pointSize)).append(")),0)");
                            } else {
                                selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",0)");
                            }
                        } else {
                            selectBuilder.append("ifnull(").append("t1").append(".").append(fieldText).append(",0)");
                        }
                    }
                } else {
                    // Sum, max, min and other aggregators ask needConvertStat whether to use
                    // toFloat64; it receives the field text in the id slot.
                    StatFieldDto statFieldDto = new StatFieldDto();
                    statFieldDto.setFieldId(fieldText);
                    statFieldDto.setAggregator(fieldDto.getAggregator());
                    Boolean needConvert = this.needConvertStat(statFieldDto);
                    if (needConvert) {
                        selectBuilder.append("toFloat64(").append("t1").append(".").append(fieldText).append(")");
                    } else {
                        if (checkFielIdType(fieldId) && StringUtils.isNotEmpty(pointSize) && (StringUtils.equalsIgnoreCase("sqlServer", databaseId) || StringUtils.equalsIgnoreCase("postgresql", databaseId))) {
                            selectBuilder.append("cast(").append("t1").append(".").append(fieldText).append(" as decimal(38,").append(Integer.parseInt(pointSize)).append("))");
                        } else {
                            selectBuilder.append("t1").append(".").append(fieldText);
                        }
                    }
                }
                if (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name()) ||
                        StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name()) ) {
                    // Numeric fields get "*1" after the expression for avg, sum, max and min.
                    Boolean fileType = checkFielIdType(fieldDto.getFieldId());
                    if (fileType) {
                        selectBuilder.append("*1");
                    }
                }
                // 末尾括号
                selectBuilder.append(")");
            }

            // The alias wins; otherwise the label is s_<short>_<field>, built with
            // getResultFieldText.
            if (StringUtils.isNotEmpty(fieldAlias)) {
                selectBuilder.append(" as ").append(fieldAlias).append(" ").append(",");
            } else {
                selectBuilder.append(" as ").append("s_").append(statShowName).append("_").append(getResultFieldText(fieldId, fieldName, fieldAlias)).append(" ").append(",");
            }
        }
        // Drops the comma after the last item.
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * Builds " select" followed by each group field labelled with its alias or g_<field>. Date
     * fields go through buildDateGroupBy; others become t1.<field>.
     */
    public StringBuilder generateGroupFields(List<GroupFieldsDto> groupFields) {
        logger.info("DataSourceLog => 开始构建select中的分组条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        if (CollectionUtils.isNotEmpty(groupFields)) {
            for (GroupFieldsDto fieldDto : groupFields) {
                String fieldId = fieldDto.getFieldId();
                String fieldName = fieldDto.getFieldName();
                String fieldType = fieldDto.getFieldType();
                String fieldText = getFieldText(fieldId, fieldName);
                String fieldAlias = fieldDto.getFieldAlias();
                com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldText);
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

                } else {
                    selectBuilder.append("t1").append(".").append(fieldText).append(" as ");
                    if (StringUtils.isNotEmpty(fieldAlias)){
                        selectBuilder.append(fieldAlias);
                    }else{
                        selectBuilder.append("g_").append(fieldText);
                    }
                    selectBuilder.append(" ").append(",");
                }
            }
        }

        // With no fields this removes the trailing space of " select ", leaving " select", which
        // generateGroupAndGroupStatFields checks for.
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        logger.info("DataSourceLog => GroupStatField:{}", selectBuilder);
        return selectBuilder;
    }


    /**
     * 获取 in 条件，按每999个值切割
     *
     * @param conditionId
     * @param ins
     * @param in
     * @return
     */
    public static String generateInCondition(String conditionId, List<Object> ins, FieldType fieldType, Boolean in) {
        // Splits the values into chunks of 999 and writes one IN per chunk joined by or, or one
        // NOT IN per chunk joined by and. Example: 1500 ids give "(col in (...999 values...) or
        // col in (...501 values...))". The list must be non-empty: an empty one leaves only "(",
        // and removing four characters from it throws StringIndexOutOfBoundsException.
        String conditionModel = (in != null && in) ? " in (%s)" : " not  in (%s)";
        String connectionSymbol = (in != null && in) ? " or " : " and ";
        // NUMBER fields put spaces around each value; every other type uses single quotes.
        String symbol = fieldType == FieldType.NUMBER ? " " : "'";
        StringBuilder whereSql = new StringBuilder();
        List<List<Object>> partition = Lists.partition(ins, 999);
        whereSql.append("(");
        for (List<Object> valus : partition) {
            StringBuilder inBuilder = new StringBuilder();
            for (Object value : valus) {
                inBuilder.append(symbol).append(value).append(symbol).append(",");
            }
            inBuilder.deleteCharAt(inBuilder.length() - 1);
            String conditions = inBuilder.toString();
            whereSql.append(conditionId).append(String.format(conditionModel, conditions)).append(connectionSymbol);
        }

        whereSql.replace(whereSql.length() - 4, whereSql.length(), "").append(")");
        return whereSql.toString();
    }

    /**
     * Rebuilds a QueryDto from the JSON stored under "queryDto", so each call yields a separate
     * object and changes to it are not shared. A missing map gives a new empty QueryDto.
     */
    public static QueryDto getQueryDtoFromThreadCache() {
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isEmpty(threadMap)) {
            return new QueryDto();
        } else {
            String queryInfo = Util.null2String(threadMap.get("queryDto"));
            return JSONObject.parseObject(queryInfo, QueryDto.class);
        }
    }

    /**
     * 获取postcondition中的所有信息
     *
     * @param groupConditionDtoPost
     * @return
     */
    public static Map<String, String> getConditionPostFieldsMap(ConditionTreeDto groupConditionDtoPost, Map<String, String> conditionMap) {
        // Maps each post-group condition leaf's fieldAlias to its fieldName, or to its conditionId
        // when the name is null, recursing through parents. Leaves without an alias are skipped,
        // and a null or invalid tree leaves the map as it was. validateConditionTree is reached
        // through a new LogicMySqlSqlGenerateUtil because this method is static.
        if (Objects.isNull(groupConditionDtoPost) || !new LogicMySqlSqlGenerateUtil().validateConditionTree(groupConditionDtoPost)) {
            return conditionMap;
        }
        List<ConditionTreeDto> conditionList = groupConditionDtoPost.getConditionList();
        if (CollectionUtils.isNotEmpty(conditionList) && groupConditionDtoPost.getIsParent()) {
            if (CollectionUtils.isNotEmpty(conditionList)) {
                for (ConditionTreeDto condition : conditionList) {
                    conditionMap = getConditionPostFieldsMap(condition, conditionMap);
                }
            }
        } else {
            String fieldName = groupConditionDtoPost.getFieldName() == null ? groupConditionDtoPost.getConditionId() : groupConditionDtoPost.getFieldName();
            String fieldAlias = groupConditionDtoPost.getFieldAlias();
            if (StringUtils.isEmpty(fieldAlias)) {
                return conditionMap;
            }
            if (StringUtils.isNotEmpty(fieldName)) {
                conditionMap.put(fieldAlias, fieldName);
            }
        }
        return conditionMap;
    }

    /**
     * Builds " select" followed by "<alias>.<text> as <text>" for each field, where text is the
     * field's alias, else name, else id. functionSql is appended after a comma when it is not
     * blank. Identical fragments appear once.
     */
    public StringBuilder generateJoinQueryField(List<QueryFieldDto> list, String mainTableAlisa, String functionSql) {
        logger.info("DataSourceLog => 开始构建select条件");
        StringBuilder selectBuilder = new StringBuilder(" select ");
        // 生成queryfileds
        String fieldAlias = list.stream().map(field -> {
            String fieldText = getFieldText(field.getFieldId(), field.getFieldName(), field.getFieldAlisa());
            if (StringUtils.equalsIgnoreCase(fieldText, "id")) {
                fieldText = fieldText.toLowerCase();
                com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(fieldText);
            }
            StringBuilder sb = new StringBuilder();
            // Example: table alias m and a field named "amount" with alias "total" give " m.total
            // as total ".
            sb.append(" ").append(mainTableAlisa).append(".").append(getFieldText(field.getFieldId(), field.getFieldName(), field.getFieldAlisa())).append(" ").append("as").append(" ").append(fieldText).append(" ").append(",");
            return sb;

        }).map(StringBuilder::toString).distinct().collect(Collectors.joining());
        selectBuilder.append(fieldAlias);
        selectBuilder.deleteCharAt(selectBuilder.length() - 1);
        if (StringUtils.isNotBlank(functionSql)) {
            selectBuilder.append(",").append(functionSql);
        }
        logger.info("DataSourceLog => select-queryField:{}", selectBuilder);
        return selectBuilder;
    }

    /**
     * 分组后where条件字符串构建
     *
     * @param queryDto
     * @return whereBuilder
     */
    public StringBuilder generateWhereSqlGroupPost(QueryDto queryDto) {
        // Renders the post-group filter. rebuildConditionTreeDto adjusts the tree first; a valid
        // tree then becomes "where <condition>", and otherwise the builder stays empty.
        logger.info("DataSourceLog => 开始构建分组后的where条件");
        this.rebuildConditionTreeDto(queryDto);
        // 处理条件
        StringBuilder whereSql = new StringBuilder();
        ConditionTreeDto conditionTrees = queryDto.getGroupConditionDtoPost();
        if (conditionTrees != null && this.validateConditionTree(conditionTrees)) {
            StringBuilder treeCondition = this.parseConditionTree(conditionTrees);
            if (StringUtils.isNotEmpty(treeCondition)) {
                whereSql.append("where ").append(treeCondition);
            }
        }
        logger.info("DataSourceLog => 分组后的where条件:{}", whereSql);
        return whereSql;
    }

    /**
     * oracle 多选like '%%' 类似findinset 类型转换
     *
     * @param conditionId
     * @param conditionValue 'value1,value2' 判断是 value in ('1,2,2,1')
     * @param likeMark       是否是like
     * @return
     */
    public static StringBuilder getMultiSelectLikeConditionStr(String conditionId, String conditionValue, boolean likeMark) {
        // Turns a multi-value match into find_in_set tests. One surrounding pair of % signs is
        // removed, then the values are split on commas and inserted without quotes. With likeMark,
        // "1,2" on col gives "(find_in_set(1,col) != 0  or find_in_set(2,col) != 0 )". An empty id
        // or value gives an empty builder.
        if (conditionValue.startsWith("%") && conditionValue.endsWith("%")) {
            conditionValue = conditionValue.substring(1);
            conditionValue = conditionValue.substring(0, conditionValue.length() - 1);
        }
        StringBuilder whereSql = new StringBuilder();
        if (StringUtils.isEmpty(conditionId) || StringUtils.isEmpty(conditionValue)) {
            return whereSql;
        }
        String condition = " and ";
        String symbol = " = 0 ";
        if (likeMark) {
            condition = " or ";
            symbol = " != 0 ";
        }
        whereSql.append("(");
        String[] split = conditionValue.split(",");
        for (int i = 0; i < split.length; i++) {
            whereSql.append("find_in_set(").append(split[i]).append(",").append(conditionId).append(")").append(symbol);
            if (i != split.length - 1) {
                whereSql.append(condition);
            }
        }
        if (!likeMark) {
            // Without likeMark the tests use "= 0" joined by and, then " or col is null " is
            // added; SQL binds and tighter than or, so this reads (every value absent) or column
            // null.
            whereSql.append(" or ").append(conditionId).append(" is null ");
        }
        whereSql.append(")");
        return whereSql;
    }

    /**
     * 自定义条件
     *
     * @param conditionId
     * @param conditionValue
     */
    public static StringBuilder generateCustomWhereSql(String conditionId, String conditionValue, String compareType) {
        // Asks the group's LogicSqlSegmentService for custom where SQL, using the table and group
        // ids of the thread-cached query. The Spring bean "sqlGenerateUtil" gives static code
        // access to getBean. An empty builder comes back when either id is missing or the service
        // returns nothing.
        StringBuilder whereBuilder = new StringBuilder();
        SqlGenerateUtil sqlGenerateUtil = DataSourceSpringContext.getApplicationContext().getBean("sqlGenerateUtil", SqlGenerateUtil.class);
        QueryDto queryDto = getQueryDtoFromThreadCache();
        String tableId = queryDto.getTableId();
        String groupId = queryDto.getGroupId();
        if (StringUtils.isNotEmpty(tableId) && StringUtils.isNotEmpty(groupId)) {
            LogicSqlSegmentService sqlSegmentService = (LogicSqlSegmentService) sqlGenerateUtil.getBean(groupId, tableId, "LogicSqlSegmentService");
            String customWhereSql = sqlSegmentService.generateWhereSql(conditionId, conditionValue, compareType);
            logger.info("LogicSqlSegmentService.generateWhereSql:{}", customWhereSql);
            if (StringUtils.isNotEmpty(customWhereSql)) {
                whereBuilder.append(customWhereSql);
            }
        }
        return whereBuilder;
    }

    /**
     * 人员、部门、分部 数据权限限制
     */
    public static String buildEmDepartCondition(String conditionId, String conditionValue, String compareType, String fieldType, String tableAlias) {
        // Role and permission-set compare types go through the "sqlGenerateUtil" bean to
        // getAuthRolePermissionWhereSql and are wrapped in " ( ... ) "; every other compare type
        // uses the four-argument organisation lookup.
        if (checkAuthRoleCompareType(compareType)) {
            SqlGenerateUtil sqlGenerateUtil = (SqlGenerateUtil) DataSourceSpringContext.getApplicationContext().getBean("sqlGenerateUtil");
            return " ( " + sqlGenerateUtil.getAuthRolePermissionWhereSql(tableAlias, conditionId, conditionValue, compareType, fieldType) + " ) ";
        }
        return buildEmDepartCondition(conditionId, conditionValue, compareType, fieldType);

    }

    /**
     * 人员、部门、分部 数据权限限制
     */
    public static String buildEmDepartCondition(String conditionId, String conditionValue, String compareType, String fieldType) {
        // Filters a column by organisation relation using SQL from the HRM link builders. The
        // result is "(col in (<sql>) ) ", or " ( col not in (<sql>) or col is null ) " when
        // negated. Field types other than employee, department and subcompany throw DSException.
        String databaseId = DatabaseUtil.getDatabaseId();
        String tenantKey = TenantRpcContext.getTenantKey();
        boolean nonReleation = false;
        // A "not" prefix is stripped and turns the result into NOT IN that also keeps nulls;
        // "notsub" becomes "sub".
        if (compareType.startsWith("not")) {
            nonReleation = true;
            compareType = compareType.substring(3);
        }
        FieldType fieldTypeByValue = FieldType.getFieldTypeByValue(fieldType);
        // The comma-separated value must hold only long numbers, or Long.parseLong throws
        // NumberFormatException.
        List<Long> ids = Arrays.stream(conditionValue.split(",")).map(Long::parseLong).collect(Collectors.toList());
        LogicField fieldInfo = getFieldInfo(conditionId);
        // A column not stored as a number is cast to text: "as char" on mysql and "as
        // varchar(1000)" elsewhere.
        boolean needConvert = !DBUtil.isNumber(fieldInfo.getDbFieldType());
        String whereSql;
        if (FieldType.EMPLOYEE == fieldTypeByValue) {
            HrmComEmpRelCondition employeeCondition = new HrmComEmpRelCondition();
            employeeCondition.setIds(ids);
            employeeCondition.setNeedSelectFieldCast(needConvert);
            HrmEmpRelationType hrmEmpRelationType = convertEmCompareType(compareType);
            employeeCondition.setQueryType(hrmEmpRelationType);
            if (needConvert) {
                if (!databaseId.equals("mysql")) {
                    employeeCondition.setFieldCastFunction(s -> String.format("cast(%s as varchar(1000))", s));
                } else {
                    employeeCondition.setFieldCastFunction(s -> String.format("cast(%s as char)", s));
                }
            }
            if (logger.isInfoEnabled()) {
                logger.info("Datasource.HrmEmpLinkSqlBuilderUtil.buildOrgRelationSql:{}", JSONObject.toJSONString(employeeCondition));
            }
            whereSql = HrmEmpLinkSqlBuilderUtil.buildOrgRelationSql(employeeCondition, tenantKey);
            logger.info("Datasource.HrmEmpLinkSqlBuilderUtil.buildOrgRelationSql:result:{}", whereSql);
        } else if (FieldType.DEPARTMENT == fieldTypeByValue || FieldType.SUBCOMPANY == fieldTypeByValue) {
            HrmComDeptRelCondition departCondition = new HrmComDeptRelCondition();
            departCondition.setIds(ids);
            departCondition.setNeedSelectFieldCast(needConvert);
            if (needConvert) {
                if (!databaseId.equals("mysql")) {
                    departCondition.setFieldCastFunction(s -> String.format("cast(%s as varchar(1000))", s));
                } else {
                    departCondition.setFieldCastFunction(s -> String.format("cast(%s as char)", s));
                }
            }
            Map<HrmOrgRelationQueryType, Boolean> hrmOrgRelationQueryTypeBooleanMap = convertDepartCompareType(compareType, fieldTypeByValue);
            // convertDepartCompareType returns at most one entry, so this loop takes that entry's
            // query type and containSelf flag and stops.
            for (HrmOrgRelationQueryType hrmOrgRelationQueryType : hrmOrgRelationQueryTypeBooleanMap.keySet()) {
                departCondition.setQueryType(hrmOrgRelationQueryType);
                //是否包含自己
                departCondition.setContainSelf(hrmOrgRelationQueryTypeBooleanMap.get(hrmOrgRelationQueryType));
                break;
            }
            if (logger.isInfoEnabled()) {
                logger.info("Datasource.HrmDepartLinkSqlBuilderUtil.buildOrgRelationSql:{}", JSONObject.toJSONString(departCondition));
            }
            whereSql = HrmDepartLinkSqlBuilderUtil.buildOrgRelationSql(departCondition, tenantKey);
            logger.info("Datasource.HrmDepartLinkSqlBuilderUtil.buildOrgRelationSql:result:{}", whereSql);
        } else {
            throw new DSException("不支持的类型字段.");
        }
        return nonReleation ? " ( " + conditionId + " not in (" + whereSql + ") or " + conditionId + " is null ) " : "(" + conditionId + " in (" + whereSql + ") ) ";
    }


    /**
     * 是否是人员数据权限
     *
     * @param compareType
     * @return
     */
    public static boolean checkAuthRoleCompareType(String compareType) {
        // Exact, case-sensitive match on the four role and permission-set compare types.
        return StringUtils.isNotEmpty(compareType) && (
                StringUtils.equals("roleorgper", compareType) || StringUtils.equals("notroleorgper", compareType) ||
                        StringUtils.equals("authorgper", compareType) || StringUtils.equals("notauthorgper", compareType));
    }

    /**
     * 人员权限或者角色权限 进行sql条件过滤
     *
     * @param tableAlias     表别名
     * @param fieldName
     * @param conditionValue
     * @param fieldType      字段浏览框类型
     * @return
     */
    public String getAuthRolePermissionWhereSql(String tableAlias, String fieldName, String conditionValue, String compareType, String fieldType) {
        // Builds a role or permission-set filter through authDetachManager for the current tenant
        // and employee. The comma-separated values are parsed as longs. They are sent as role ids
        // for "roleorgper" and "notroleorgper", and as permission set ids for "authorgper" and
        // "notauthorgper".
        String tenantKey = TenantRpcContext.getCurrentTenantKey();
        Long employeeId = TenantRpcContext.getEmployeeIdLong();
        String[] conditionValueArray = conditionValue.split(",");
        List<Long> roleIdOrPermissionSetId = Arrays.stream(conditionValueArray).map(Long::parseLong).collect(Collectors.toList());
        // 是否包含该权限
        boolean inOrNotMark = !compareType.startsWith("not");
        // A "not" prefix sets inOrNot to false.
        AuthDetachByRoleCondition condition = new AuthDetachByRoleCondition();
        condition.setFieldName(fieldName);
        condition.setTenantKey(tenantKey);
        condition.setEmployeeId(employeeId);
        condition.setAlias(tableAlias);
        condition.setInOrNot(inOrNotMark);
        HrmBrowserTypeEnums hrmBrowserTypeEnums = getHrmBrowserTypeEnums(fieldType);
        if (hrmBrowserTypeEnums == null) {
            throw new DsBaseException("can't support this type " + fieldType + " use " + compareType);
        }
        condition.setBrowserType(hrmBrowserTypeEnums);
        if (StringUtils.equals(compareType, "roleorgper") || StringUtils.equals(compareType, "notroleorgper")) {
            condition.setRoleId(roleIdOrPermissionSetId);
        }
        if (StringUtils.equals(compareType, "authorgper") || StringUtils.equals(compareType, "notauthorgper")) {
            condition.setPermissionSetId(roleIdOrPermissionSetId);
        }
        String roleWhere = authDetachManager.getDetachSqlWhere4Browser(condition);
        logger.info("tableAlias:{},fieldName:{},compareType:{},roleWhere:{}", tableAlias, fieldName, compareType, roleWhere);
        return roleWhere;
    }

    /**
     * 转换成查询类型
     *
     * @param compareType
     * @return
     */
    public static HrmEmpRelationType convertEmCompareType(String compareType) {
        // Matches ignore case: "sub", "immediateSup" and "directSub" map to relation types, and
        // anything else throws DsBaseException. Any "not" prefix must already be removed.
        if (StringUtils.equalsIgnoreCase(compareType, "sub")) {
            return HrmEmpRelationType.all_subordinates;
        } else if (StringUtils.equalsIgnoreCase(compareType, "immediateSup")) {
            return HrmEmpRelationType.direct_superior;
        } else if (StringUtils.equalsIgnoreCase(compareType, "directSub")) {
            return HrmEmpRelationType.direct_subordinates;
        } else {
            throw new DsBaseException("人员类型字段不支持改类型条件:" + compareType);
        }
    }

    /**
     * 转换部门类型查询
     *
     * @param compareType
     * @param fieldType
     * @return
     */
    public static Map<HrmOrgRelationQueryType, Boolean> convertDepartCompareType(String compareType, FieldType fieldType) {
        // Maps a compare type to one query type plus a containSelf flag; a "Self" suffix sets the
        // flag true, e.g. "subSelf" gives all child departments with the flag set. Unsupported
        // compare types throw DsBaseException. Field types other than department and subcompany
        // get an empty map.
        Map<HrmOrgRelationQueryType, Boolean> hrmOrgRelationQueryTypeBooleanHashMap = new HashMap<>();
        //部门的类型转换
        if (FieldType.DEPARTMENT == fieldType) {
            if (StringUtils.equalsIgnoreCase(compareType, "sub")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_all_child_department, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "subSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_all_child_department, true);
            } else if (StringUtils.equalsIgnoreCase(compareType, "directSub")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_child_department, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "directSubSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_child_department, true);
            } else if (StringUtils.equalsIgnoreCase(compareType, "sup")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_allSuper_department, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "supSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_allSuper_department, true);
            } else if (StringUtils.equalsIgnoreCase(compareType, "immediateSup")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_department, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "immediateSupSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_department, true);
            } else {
                throw new DsBaseException("部门类型字段不支持该类型条件:" + compareType);
            }
        }
        //分部的类型转换
        if (FieldType.SUBCOMPANY == fieldType) {
            if (StringUtils.equalsIgnoreCase(compareType, "sub")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_all_child_subcompany, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "subSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_all_child_subcompany, true);
            } else if (StringUtils.equalsIgnoreCase(compareType, "directSub")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_child_sucompany, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "directSubSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_child_sucompany, true);
            } else if (StringUtils.equalsIgnoreCase(compareType, "sup")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_allSuper_subcompany, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "supSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_allSuper_subcompany, true);
            } else if (StringUtils.equalsIgnoreCase(compareType, "immediateSup")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_subcompany, false);
            } else if (StringUtils.equalsIgnoreCase(compareType, "immediateSupSelf")) {
                hrmOrgRelationQueryTypeBooleanHashMap.put(HrmOrgRelationQueryType.org_direct_subcompany, true);
            } else {
                throw new DsBaseException("分部类型字段不支持该类型条件:" + compareType);
            }
        }
        return hrmOrgRelationQueryTypeBooleanHashMap;
    }


    /**
     * 转换 浏览框类型
     *
     * @param fieldType
     * @return
     */
    public static HrmBrowserTypeEnums getHrmBrowserTypeEnums(String fieldType) {
        // Empty or non-HRM types give null, which getAuthRolePermissionWhereSql turns into an
        // exception.
        if (StringUtils.isEmpty(fieldType)) {
            return null;
        }
        FieldType fieldTypeByValue = FieldType.getFieldTypeByValue(fieldType);
        if (fieldTypeByValue == FieldType.EMPLOYEE) {
            return HrmBrowserTypeEnums.RESOURCE;
        } else if (fieldTypeByValue == FieldType.DEPARTMENT) {
            return HrmBrowserTypeEnums.DEPARTMENT;
        } else if (fieldTypeByValue == FieldType.SUBCOMPANY) {
            return HrmBrowserTypeEnums.SUBCOMPANY;
        }
        return null;
    }


    /**
     * 是否去掉内条件
     *
     * @return
     */
    public static Boolean getInnerConditionMark() {
        // Reads the flag that generateLogicTable stored; a missing map or entry gives false.
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isEmpty(threadMap)) {
            return false;
        }
        Object innerConditionMark = threadMap.get("innerConditionMark");
        return Boolean.parseBoolean(Util.null2String(innerConditionMark));
    }

    /**
     * Puts the where text into one {SQLWHERE...} placeholder of the table SQL and sets every other
     * placeholder to " 1 = 1 ". Fields that have an innerGroup and appear in the condition tree
     * pick the numbered placeholder. Example: a is in group 1 and b in group 2; conditions on a
     * fill {SQLWHERE1} and blank {SQLWHERE} and {SQLWHERE2}, while conditions on a and b fill
     * {SQLWHERE}. queryDto's condition tree must be non-null.
     */
    public String getInnerConditionTable(QueryDto queryDto,String tableSql, String innerWhereSql) {
        if(StringUtils.isBlank(innerWhereSql)) {
            innerWhereSql = " 1=1 ";
        }else{
            // Blank input becomes " 1=1 "; otherwise the first "where" is removed, ignoring case,
            // so " where a = 1" becomes " a = 1".
            innerWhereSql = StringUtils.replaceOnceIgnoreCase(innerWhereSql.trim(), "where", "");
        }
        List<LogicField> fields = getFieldsFromThread();
        Map<String, Boolean> conditionFieldMap = parseConditionTree(queryDto.getConditionTrees(),new HashMap<>());
        List<String> conditionLowerFields = conditionFieldMap.keySet().stream().map(String::toLowerCase).collect(Collectors.toList());
        int innerGroup = 0;
        Set<Integer> innerGroupSet = new HashSet<>();
        boolean tijiMark = false;
        for (LogicField field : fields) {
            String fieldNameL = field.getField().toLowerCase();
            Integer fieldInnerGroup = field.getInnerGroup();
            if(fieldInnerGroup == null) {
                continue;
            }
            innerGroupSet.add(fieldInnerGroup);
            if(tijiMark) {
                continue;
            }
            if(conditionLowerFields.contains(fieldNameL)) {
                // A second condition field from a different group sets the mark; after that, later
                // fields only record their groups.
                tijiMark = innerGroup != 0 && innerGroup != fieldInnerGroup;
                innerGroup = fieldInnerGroup;
            }
            if(tijiMark) {
                innerGroup = 0;
            }
        }
        // Group 0 means the generic placeholder; innerGroup 2, for example, picks "{SQLWHERE2}".
        String placeHolderCondition = innerGroup == 0? "{SQLWHERE}" : "{SQLWHERE"+innerGroup+"}";
        String replace = tableSql.replace(placeHolderCondition, innerWhereSql);
        if(innerGroup != 0) {
            replace = replace.replace("{SQLWHERE}", " 1 = 1 ");
        }
        // The chosen group is taken out of the set, so the loop blanks only the other numbered
        // placeholders.
        innerGroupSet.remove(innerGroup);
        for (Integer e : innerGroupSet) {
            replace = replace.replace("{SQLWHERE" + e + "}", " 1 = 1 ");
        }

        return replace;
    }

    /**
     * When the inner-condition flag is set, the whole where clause moves into the table's
     * placeholders, logicTable's table text is changed, and the outer query gets " where 1=1 ".
     * Without the flag the subclass where clause is returned unchanged.
     */
    public StringBuilder delInnerCondition(LogicTable logicTable, QueryDto queryDto) {
        StringBuilder whereSql = generateWhereSql(queryDto);
        StringBuilder innerWhereSql = new StringBuilder();
        if(getInnerConditionMark()) {
            innerWhereSql = innerWhereSql.append(whereSql.toString());
            whereSql = new StringBuilder(" where 1=1 ");
            String innerConditionTable = getInnerConditionTable(queryDto,logicTable.getTable(), innerWhereSql.toString());
            logicTable.setTable(innerConditionTable);
        }
        return whereSql;
    }

    /**
     * True only on a clickhouse source, for a known field whose stored type is not numeric but
     * whose field type converts to "Number", under avg, sum, max or min. generateGroupStatFields
     * then wraps the column in toFloat64. The thread map must be present.
     */
    public Boolean needConvertStat(StatFieldDto fieldDto) {
        String fieldId = fieldDto.getFieldId();
        String fieldName = fieldDto.getFieldName();
        String fieldText = getFieldText(fieldId, fieldName);
        LogicField fieldInfo = getFieldInfo(fieldText);
        Map<String, Object> dataSourceIdMap = LogicBaseCache.datasourceThreadLocal.get();
        String datasourceId = Util.null2String(dataSourceIdMap.get("dataSourceId"));
        String dbFieldType = fieldInfo.getDbFieldType();
        return StringUtils.isNotEmpty(fieldInfo.getField()) && "clickhouse".equalsIgnoreCase(datasourceId) && !DBUtil.isNumber(dbFieldType) &&
                StringUtils.equals(FieldTypeUtil.convertFieldType(fieldInfo.getFieldType().value()), "Number") &&
                (StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.AVG.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.SUM.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MAX.name())
                        || StringUtils.equals(fieldDto.getAggregator().name(), AggregatorType.MIN.name()))
                ;
    }

    /**
     * Returns the i18n condition id recorded for conditionId in the live query's condition tree,
     * or "" when the tree is invalid or has no such leaf.
     */
    public static String needI18nCondition(String conditionId) {
        QueryDto queryDto = getQueryDtoFormThread();
        ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
        LogicMySqlSqlGenerateUtil logicMySqlSqlGenerateUtil = new LogicMySqlSqlGenerateUtil();
        if (logicMySqlSqlGenerateUtil.validateConditionTree(conditionTrees)) {
            Map<String, String> mark = getConditionIdI18nMark(new HashMap<>(), conditionTrees);
            return Util.null2String(mark.get(conditionId));
        }
        return "";
    }

    /**
     * Collects each leaf's conditionId mapped to its i18nConditionId into resultMap, recursing
     * through parents that have children.
     */
    public static Map<String, String> getConditionIdI18nMark(Map<String, String> resultMap, ConditionTreeDto conditionTree) {
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            childNodes.forEach((e) -> {
                resultMap.putAll(getConditionIdI18nMark(resultMap, e));
            });
            return resultMap;
        }
        resultMap.put(conditionTree.getConditionId(), conditionTree.getI18nConditionId());
        return resultMap;
    }

    /**
     * Builds "<col> in (select distinct indexid from {$publicdb}.i18n_cuslabel where ...)",
     * selecting custom labels that match conditionValue with LIKE, in the user's language, for the
     * current tenant. NOT IN is used when inOrNotIn is false or null. Any failure is logged and ""
     * is returned. The {$publicdb} token stays in the text as written.
     */
    public static String getI18nConditionSql(String conditionId, String conditionValue, Boolean inOrNotIn) {
        try {
            String tenantKey = TenantRpcContext.getTenantKey();
            String inCondition = (inOrNotIn != null && inOrNotIn) ? " in " : " not in ";
            Long currentUserId = UserContext.getCurrentUserId() == null ? TenantRpcContext.getEmployeeIdLong() : UserContext.getCurrentUserId();
            // The user comes from UserContext, else TenantRpcContext; when there is no user,
            // langId stays at 7.
            int langId = 7;
            if (currentUserId != null) {
                langId = I18nLanguageUtil.getLangId(currentUserId);
            }
            return conditionId + inCondition + "(select distinct indexid from {$publicdb}.i18n_cuslabel where languageid" + "=" + langId + " and tenant_key='" + tenantKey + "'" + "and labelname like '" + com.zalmevel.common.security.util.SecurityUtil.ecodeForSql(conditionValue) + "')";
        } catch (Exception e) {
            logger.error("getI18nConditionSqlError:", e);
        }
        return "";
    }

    /**
     * Returns the live QueryDto stored under "queryDtoObj", unlike the copy from
     * getQueryDtoFromThreadCache, so changes affect other readers. A missing entry gives an empty
     * QueryDto. The thread map must be present.
     */
    public static QueryDto getQueryDtoFormThread() {
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        Object queryDto = threadMap.get("queryDtoObj");
        if (queryDto instanceof QueryDto) {
            return (QueryDto) queryDto;
        }
        return new QueryDto();
    }

    /**
     * Adds every leaf whose conditionId equals the given id, ignoring case, to the passed list,
     * walking parents that have children. A null tree adds nothing.
     */
    public static List<ConditionTreeDto> getConditionTreeByConditionId(ConditionTreeDto conditionTree, String conditionId, List<ConditionTreeDto> conditionTreeDtoList) {
        if (conditionTree == null) {
            return conditionTreeDtoList;
        }
        List<ConditionTreeDto> childNodes = conditionTree.getConditionList();
        if (conditionTree.getIsParent() && CollectionUtils.isNotEmpty(childNodes)) {
            childNodes.forEach((e) -> {
                getConditionTreeByConditionId(e, conditionId, conditionTreeDtoList);
            });
        } else if ((conditionTree.getConditionId() != null && conditionTree.getConditionId().equalsIgnoreCase(conditionId))) {
            conditionTreeDtoList.add(conditionTree);
        }
        return conditionTreeDtoList;
    }

    /**
     * 判断是否需要匹配大小写
     * true --- 不区分大小写进行匹配
     * false --- 区分大小写进行匹配
     *
     * @return
     */
    public static Boolean checkNeedIgnoreCase(String conditionId) {
        // Any failure, including a missing thread map, gives false.
        try {
            QueryDto queryDto = getQueryDtoFormThread();
            ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
            //取出该conditionId对应的条件
            List<ConditionTreeDto> conditionTreeDtos = getConditionTreeByConditionId(conditionTrees, conditionId, new ArrayList<>());
            if (CollectionUtils.isEmpty(conditionTreeDtos)) {
                return false;
            }
            //以第一个匹配条件判断是否忽略大小写
            ConditionTreeDto conditionTreeDto = conditionTreeDtos.get(0);
            // The first matching leaf decides, even when several leaves share the id.
            return conditionTreeDto.getIgnoreCaseMark();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取级联的sql where条件
     *
     * @param value
     * @return
     */
    public static String getCascadeWhereSql(String value, String column, boolean containsValue) {
        // oracle建模sql或hana时字段用双引号包裹
        Map<String, Object> eteamsThreadMap = LogicBaseCache.datasourceThreadLocal.get();
        // Tests whether a comma- or semicolon-separated column holds the value as a whole item. On
        // every database except mysql, the SQL is stored in the thread map under
        // "CascadeWhereSql<id>" and that key is returned for replacePlaceHolder to swap back.
        if (eteamsThreadMap == null) {
            eteamsThreadMap = new HashMap<>();
        }
        String dataSourceId = Util.null2String(eteamsThreadMap.get("dataSourceId"));
        String eteamsSqlType = Util.null2String(eteamsThreadMap.get("eteamsSqlType"));
        if ("oracle".equalsIgnoreCase(dataSourceId) && "modelSql".equalsIgnoreCase(eteamsSqlType) || "hana".equalsIgnoreCase(dataSourceId)) {
            column = "\"" + column.replaceAll("\"", "") + "\"";
        }
        String dataBaseId = StringUtils.isNotEmpty(dataSourceId) ? dataSourceId : DatabaseUtil.getDatabaseId();
        value = value.replace("'", "");
        StringBuilder result = new StringBuilder("(");
        // The boundaries (,|;|^) and (,|;|$) make "12" match "3,12;7" but not "112". Single quotes
        // were stripped from the value just above.
        String regexpLeft = "(,|;|^)";
        String regexpRight = "(,|;|$)";
        // MySQL uses regexp, negated with not(...). Oracle uses REGEXP_LIKE, postgresql uses ~ or
        // !~, and unlisted databases use a plain LIKE.
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            if (!containsValue) {
                result.append(" not(");
            }
            result.append(column);
            result.append(" regexp ").append("'").append(regexpLeft).append(value).append(regexpRight).append("' ");
            if (!containsValue) {
                result.append(")");
            }
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            if (!containsValue) {
                result.append(" not ");
            }
            result.append(" REGEXP_LIKE(").append(column).append(",").append("'").append(regexpLeft).append(value).append(regexpRight).append("'").append(")");
        } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            result.append(column).append(" ");
            if (!containsValue) {
                result.append("!");
            }
            result.append("~ '").append(regexpLeft).append(value).append(regexpRight).append("' ");
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // SQL Server has no regex here, so four LIKE patterns cover the value in the middle,
            // at the start, at the end, and as the whole text.
            String type = containsValue ? " like " : " not like ";
            String connector = containsValue ? " or " : " and ";
            result.append("(");
            result.append(column).append(type).append("'%[;,]").append(value).append("[;,]%'").append(connector);
            result.append(column).append(type).append("'").append(value).append("[;,]%'").append(connector);
            result.append(column).append(type).append("'%[;,]").append(value).append("'").append(connector);
            result.append(column).append(type).append("'").append(value).append("'");
            result.append(")");
        } else {
            result.append(column);
            if (!containsValue) {
                result.append(" not ");
            }
            result.append(" like '%").append(value).append("%' ");
        }
        result.append(")");
        Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
        if (MapUtils.isEmpty(threadMap)) {
            threadMap = new HashMap<>();
        }
        //除mysql以外数据源放入线程中
        if (!"mysql".equalsIgnoreCase(dataBaseId)) {
            // Each call generates a fresh id, so several cascade conditions get distinct keys.
            long generate = IdGenerator.generate();
            threadMap.put("CascadeWhereSql" + generate, result.toString());
            LogicBaseCache.datasourceThreadLocal.set(threadMap);
            return "CascadeWhereSql" + generate;
        }
        return result.toString();
    }

    /**
     * Swaps placeholder keys for their stored SQL in a finished query. Both the week keys and the
     * cascade keys are replaced only when at least one group field has a date range.
     */
    public String replacePlaceHolder(String finalSql, QueryDto queryDto) {
        List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
        if (CollectionUtils.isEmpty(groupFields)) {
            return finalSql;
        }
        List<String> placeHolderKeys = new ArrayList<>();
        String databaseId = DatabaseUtil.getDatabaseId();
        for (GroupFieldsDto groupField : groupFields) {
            String dateRange = groupField.getDateRange();
            String fieldId = groupField.getFieldId();
            String fieldName = groupField.getFieldName();
            String fieldText = getFieldText(fieldId, fieldName);
            if (StringUtils.isNotEmpty(dateRange)) {
                // The key is rebuilt as field text + date range + DatabaseUtil's database id, the
                // same form storeWeekGroupSql uses, e.g. "createdweekmysql".
                placeHolderKeys.add(fieldText + dateRange + databaseId);
            }
        }
        if (CollectionUtils.isNotEmpty(placeHolderKeys)) {
            Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();
            for (String placeHolderKey : placeHolderKeys) {
                String groupStrForDiffDataBase = Util.null2String(threadMap.get(placeHolderKey));
                finalSql = finalSql.replace(placeHolderKey, groupStrForDiffDataBase);
            }
            //替换级联条件占位符
            Set<String> keys = threadMap.keySet();
            // Every thread-map key starting with "CascadeWhereSql" is replaced by its stored SQL.
            for (String key : keys) {
                if (key.startsWith("CascadeWhereSql")) {
                    finalSql = finalSql.replace(key, Util.null2String(threadMap.get(key)));

                }
            }

        }
        return finalSql;
    }

    /**
     * 判断是否是级联类型字段
     * @param fieldType
     * @return
     */
    public static boolean checkCascadeType(FieldType fieldType) {
        // Compares by value(): cascader, province, city, district and source-country types count,
        // and null gives false.
        if (fieldType == null) {
            return false;
        }
        return Arrays.asList(FieldType.CASCADER.value(), FieldType.PROVINCE.value(),
                FieldType.CITY.value(), FieldType.DISTRICT.value(),
                FieldType.SOURCECOUNTRY.value()).contains(fieldType.value());
    }

    public void getSqlBuilderForRank(QueryDto queryDto,StringBuilder selectBuilder, StringBuilder fromBuilder, StringBuilder whereBuilder, StringBuilder groupFieldBuilder, StringBuilder orderBuilder, StringBuilder groupConditionWhereSql, StringBuilder sqlBuilder, String mainId) {
        boolean mysqlAndLt8 = this.isMysqlAndLt8();
        if (StringUtils.isEmpty(Util.null2String(mainId))) {
            mainId = "";
        }
        Boolean containDetailTable = queryDto.getContainDetailTable();
        int pageNo = queryDto.getPageNo();
        int pageSize = queryDto.getPageSize();
        // Detail-table queries page by subPageNo and subPageSize instead of the main paging
        // values.
        if (containDetailTable != null && containDetailTable) {
            pageNo = queryDto.getSubPageNo();
            pageSize = queryDto.getSubPageSize();
        }
        // Long arithmetic keeps large page numbers from overflowing int. Page 3 of size 20 gives
        // startNum 40 and endNum 61, which keeps rank_id 41 to 60.
        long startNum = (long) (pageNo - 1) * pageSize;
        long endNum = (long) pageNo * pageSize + 1L;
        StringBuilder rankSqlBuilder = new StringBuilder();
        rankSqlBuilder.append(selectBuilder).append(fromBuilder).append(whereBuilder).append(groupFieldBuilder);
        if (mysqlAndLt8) {
            rankSqlBuilder.append(orderBuilder);
            // Cross-joining the one-row "select @all_rank := 0" subquery resets the counter before
            // each row adds one to it.
            sqlBuilder.append("select r.* from (select @all_rank := @all_rank + 1 as rank_id, gp.* from(").append(rankSqlBuilder).append(") gp,(select @all_rank := 0) ar) r ");
        } else {
            sqlBuilder.append("select r.* from(select ROW_NUMBER() over(");
            if (containDetailTable != null && containDetailTable) {
                // In detail-table mode, numbering restarts for each value of the mainId column.
                sqlBuilder.append(" PARTITION by gp.").append(mainId);
            }
            sqlBuilder.append(" ").append(orderBuilder).append(") as rank_id, gp.* from(").append(rankSqlBuilder).append(") gp) r ");
        }
        // Page 1 keeps rank_id below endNum. When a group-condition where is given, it is kept and
        // " or r.rank_id < <endNum>" is appended to it.
        if (pageNo == 1) {
            if (StringUtils.isNotEmpty(groupConditionWhereSql.toString())) {
                sqlBuilder.append(groupConditionWhereSql).append(" or r.rank_id < ").append(endNum);
            } else {
                sqlBuilder.append(" where r.rank_id < ").append(endNum);
            }
        } else {
            sqlBuilder.append(" where r.rank_id < ").append(endNum).append(" and r.rank_id > ").append(startNum);
        }
    }

    /**
     * True for mysql when the first dotted part of the version is below 8; first part 5 gives true
     * and 8 gives false. A blank version counts as below 8, and any other database id gives false.
     */
    private boolean isMysqlAndLt8() {
        if (!"mysql".equalsIgnoreCase(DatabaseUtil.getDatabaseId())) {
            return false;
        }
        String dbVersion = this.dataSourceDaoMapper.dbVersion();
        if (StringUtils.isBlank(dbVersion)) {
            return true;
        }
        String[] split = StringUtils.split(dbVersion, ".");
        // A non-numeric first part falls back to comparing the whole version string with "8".
        if (NumberUtil.isInteger(split[0])) {
            return NumberUtil.parseInt(split[0]) < 8;
        } else {
            return StringUtils.compare(dbVersion, "8") < 0;
        }
    }
}

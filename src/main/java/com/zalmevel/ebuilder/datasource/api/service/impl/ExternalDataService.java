/*
 * Serves external data-source requests in two ways: it calls remote data-warehouse endpoints to
 * manage connections and to list types, tables and fields, and it builds and runs dialect-specific
 * SQL for chart, list, statistic and count queries. Each query method finds the connection's short
 * type key through getDsById, picks a SQL builder for that key, Base64-encodes the built SQL and
 * passes it to executeSql. executeSql routes it: empty SQL goes to the data-search path, call
 * statements to runProducer, unlinked sources to executeSqlByDS or the data-search endpoint, and
 * linked sources to their application service with the SQL encrypted. Most public entry points
 * first check the service mark and return an empty result when it is off. All instances share two
 * static maps: dbTypeRelationMap maps short keys to platform type names, and dbConnectionMap
 * caches connection JSON by id.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.PageUtil;

import com.alibaba.csp.sentinel.util.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.datasource.utils.enums.ServiceEnum;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.configration.PreConfiguration;
import com.zalmevel.ebuilder.datasource.api.dto.DbType;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.dto.StatFieldResult;
import com.zalmevel.ebuilder.datasource.api.dto.StatResult;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlResult;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;
import com.zalmevel.ebuilder.datasource.api.ex.DwRunSqlException;
import com.zalmevel.ebuilder.datasource.api.producer.DataSourceProducer;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.AggregatorType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDSService;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceResUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.ebuilder.datasource.api.util.MysqlSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.OracleSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.PostgreSqlBuilder;
import com.zalmevel.ebuilder.datasource.api.util.SqlParserUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.sqlparser.application.service.impl.ParserService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * ESB数据源service
 */
@Component
public class ExternalDataService extends DataServiceParentImpl implements ExternalDSService {

    private static final Logger logger = LoggerFactory.getLogger(ExternalDataService.class);

    /**
     * Issues the remote calls in this class. Connection, type, table and field metadata mostly go
     * through postForDataModelConnectWithClient, while permission and cache lookups use
     * postForFormWithClient.
     */
    @Autowired
    private CommonRestService commonRestService;

    /**
     * Builds the select and count SQL for the oracle, dm, oscar and st keys. Each query method
     * reads the builder's output map under the keys sql and count.
     */
    @Autowired
    private OracleSqlBuilder oracleSqlBuilder;

    /**
     * Builds SQL for the mysql key and also for sqlserver. For sqlserver the output is then
     * rewritten by parseSql before it runs.
     */
    @Autowired
    private MysqlSqlBuilder mysqlSqlBuilder;

    /**
     * Builds SQL for the postgresql key, and that SQL runs as built.
     */
    @Autowired
    private PostgreSqlBuilder postgreSqlBuilder;

    /**
     * Publishes the raw connection row fetched in getESBDBById as a JSON message.
     */
    @Autowired
    private DataSourceProducer producer;

    /**
     * Resolves a service name to its group service name and reports whether the deployment is
     * all-in-one. Both answers feed the routing in executeSql and checkTargetService.
     */
    @Autowired
    private WeaverConfigUtils weaverConfigUtils;

    /**
     * Holds the service-mark check, the mapping from data-source id to application and route, and
     * the table permission cache under the DATASOURCE prefix. It also holds the Redis store whose
     * key is sent with every remote SQL execution.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;

    /**
     * Converts statistic fields from a result row and fixes the case of result keys for the
     * oracle-family types. Its static delCommonField removes common columns from result rows.
     */
    @Autowired
    private FieldConvertUtil fieldConvertUtil;
    @Autowired
    private ExternalDataSourceServiceImpl externalDataSourceService;
    /**
     * Used only by parseSql, to rewrite SQL that the mysql builder generated for the sqlserver
     * key.
     */
    @Autowired
    private ParserService parserService;
    /**
     * Name of the running application. checkTargetService compares it with group service names to
     * decide whether SQL runs in this process.
     */
    @Value("${spring.application.name}")
    private String currentService;

    /**
     * Read by both listDbTypes and listTypeVersions. The first returns deduplicated short keys;
     * the second returns one entry per returned code and keeps the raw code as the id.
     */
    private static final String listDbTypeUrl = "/sapi/dw/datasource/conn/getConnType";

    /**
     * Called by runProducer when the call statement's data source has no linked application.
     */
    private final String runProcedureUrl = "/sapi/dw/datasource/conn/runProcedure";
    /**
     * Endpoint used when SQL must run in another service. executeSql reads its data as a result
     * map with records, while executeSqlByDataSearch reads its records as a list of SqlResult.
     */
    private static final String EXECUTE_SQL_URL = "/sapi/datasearch/external/data/executeSql";

    /**
     * Resolved to a group service name in checkTargetService. When that name equals
     * currentService, this process runs the SQL itself.
     */
    private static final String dataSearchServiceName = "weaver-data-search-service";
    /**
     * Passed to checkServiceMark. When the mark is off, most public methods return an empty list,
     * map or object instead of calling out.
     */
    private static final String SERVICE_MARK = "datasearch";

    /**
     * 配置数据库类型
     */
    public static final Map<String, String> dbTypeRelationMap = new HashMap<>(32);

    /**
     * 数据库连接信息
     */
    public static final Map<String, String> dbConnectionMap = new ConcurrentHashMap<>();

    /**
     * Supplies the switch that disables external sources in getGroups and getTablesByPage. It also
     * supplies the delete-function setting passed to checkExecuteTypeWithDelete.
     */
    @Qualifier("preConfiguration")
    @Autowired
    private PreConfiguration preConfiguration;

    static {
        // Keys are the short type names used by this class and its query dispatch. Values are the
        // type names that getRealDb matches against and that testConnect sends.
        dbTypeRelationMap.put("mysql", "mysql");
        dbTypeRelationMap.put("oracle", "oracle");
        dbTypeRelationMap.put("db2", "db2");
        dbTypeRelationMap.put("gaussdb", "gaussdb");
        dbTypeRelationMap.put("opengauss", "opengauss");
        dbTypeRelationMap.put("gbase", "gbase");
        // Key and value are spelled differently here, and getRealDb turns a reported informix back
        // into this key.
        dbTypeRelationMap.put("infomix", "informix");
        dbTypeRelationMap.put("kingbase", "kingbase");
        // getRealDb lowercases values before comparing, so the capitals only matter where the
        // value is sent as written, as in testConnect.
        dbTypeRelationMap.put("postgresql", "PostgreSQL");
        dbTypeRelationMap.put("sqlserver", "sqlserver");
        // The two-way containment test in getRealDb maps both hana and sap hana to the key hana.
        dbTypeRelationMap.put("hana", "sap hana");
        // The short keys st and dm are also tested by name in the query dispatch, where they take
        // the oracle SQL builder.
        dbTypeRelationMap.put("st", "shentong");
        dbTypeRelationMap.put("dm", "dameng");
        dbTypeRelationMap.put("sysbase", "sybase");
        dbTypeRelationMap.put("highgodb", "highgo db");
    }

    /**
     * Returns the connection for an id, from dbConnectionMap when present and otherwise from the
     * warehouse connection endpoint. The first returned row is mapped and also published as a
     * message. A non-200 reply or an empty list throws WeaException, and any exception is logged
     * and rethrown. With the service mark off, a new, unfilled ExternalDataSource comes back.
     */
    @Override
    public ExternalDataSource getESBDBById(Long id) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ExternalDataSource();
            }
            // 三方数据源缓存
            ExternalDataSource dbConnectionById = getDbConnectionById(id);
            if (!Objects.isNull(dbConnectionById)) {
                return dbConnectionById;
            }
            // The endpoint takes a JSON set of ids, so a one-element set asks for a single
            // connection.
            Set<Object> param = new HashSet<>();
            param.add(id);
            WeaResult<List<Map<String, Object>>> result = commonRestService.postForObject("/sapi/dw/connSetting/getConnById", MediaType.APPLICATION_JSON, WeaResult.class, param);
            if (!Objects.equals(200, result.getCode())) {
                throw new WeaException(String.format("调用数仓获取数据连接详情失败:{%s}", DsJSONUtil.stringify(result)));
            }
            List<Map<String, Object>> resultList = result.getData();
            if (CollectionUtils.isEmpty(resultList)) {
                throw new WeaException(String.format("根据数据连接Id:{%s},没查询到任何的数据库连接信息.", id));
            }
            // Only the first row is used, even if several come back.
            Map<String, Object> resultData = resultList.get(0);
            ExternalDataSource dataSource = buildExternalDataSource(resultData);
            try {
                // The inner catch keeps a failed publish from failing the lookup, so the mapped
                // connection is still returned.
                producer.sendExternalDataConnMessage(JSONObject.toJSONString(resultData));
            } catch (Exception e) {
                logger.error("send ExternalDataConnectionInfo MQ error:", e);
            }
            return dataSource;
        } catch (Exception e) {
            logger.error("getESBDBByIdError:", e);
            throw e;
        }
    }

    /**
     * 数仓返回的实体 ==> ExternalDataSource
     */
    public static ExternalDataSource buildExternalDataSource(Map<String, Object> resultData) {
        // Copies a warehouse connection row into an ExternalDataSource. The raw dbType goes into
        // dbTypeVersion, while dbType and externalDBType get the short key from getRealDb. For
        // example, a reported MySQL gives dbType mysql and dbTypeVersion MySQL. The row id fills
        // both id and dataSourceId, and the row name fills both name and externalDBName.
        ExternalDataSource dataSource = new ExternalDataSource();
        dataSource.setId(Util.null2String(resultData.get("id")));
        dataSource.setTenantKey(Util.null2String(resultData.get("tenantKey")));
        dataSource.setName(Util.null2String(resultData.get("name")));
        dataSource.setDbName(Util.null2String(resultData.get("dbName")));
        dataSource.setRemoteHost(Util.null2String(resultData.get("dbHost")));
        dataSource.setRemotePort(Util.null2String(resultData.get("dbPort")));
        dataSource.setDbUsername(Util.null2String(resultData.get("dbUsername")));
        dataSource.setDbPassword(Util.null2String(resultData.get("dbPassword")));
        dataSource.setEncoding(Util.null2String(resultData.get("dbEncode")));
        dataSource.setDbType(getRealDb(Util.null2String(resultData.get("dbType"))));
        dataSource.setDbTypeVersion(Util.null2String(resultData.get("dbType")));
        dataSource.setExternalDBType(getRealDb(Util.null2String(resultData.get("dbType"))));
        dataSource.setDataSourceId(Util.null2String(resultData.get("id")));
        dataSource.setExternalDBName(Util.null2String(resultData.get("name")));
        dataSource.setClassPath(Util.null2String(resultData.get("dbDriver")));
        dataSource.setTenantKey(Util.null2String(resultData.get("tenantKey")));
        dataSource.setCreateTime(Util.null2String(resultData.get("createTime")));
        dataSource.setUpdateTime(Util.null2String(resultData.get("updateTime")));
        // deleteType must be present and must be an integer. Otherwise Integer.parseInt throws
        // NumberFormatException and the whole conversion fails.
        dataSource.setDeleteType(Integer.parseInt(Util.null2String(resultData.get("deleteType"))));
        dataSource.setDbSchema(Util.null2String(resultData.get("currentSchema")));
        return dataSource;
    }

    /**
     * 获取第三方数据库版本
     *
     * @return java.util.List<java.util.Map>
     */
    @Override
    public List<Map> getDBVersion() {
        return null;
    }

    /**
     * 获取数据源id
     *
     * @param datasourceid
     * @return java.lang.Long
     */
    @Override
    public Long getDBID(String datasourceid) {
        // Looks the connection up by its numeric id and returns its dataSourceId parsed back to a
        // Long. Both parses throw NumberFormatException on non-numeric text.
        ExternalDataSource esbdbById = getESBDBById(Long.parseLong(datasourceid));
        return Long.parseLong(esbdbById.getDataSourceId());
    }

    /**
     * 获取数据源工作台id
     *
     * @param id
     * @return java.lang.String
     */
    @Override
    public String getDatasourceidByID(Long id) {
        // Returns the id field of the connection found by getESBDBById. For a freshly fetched row,
        // buildExternalDataSource fills id from the same value as dataSourceId.
        ExternalDataSource esbdbById = getESBDBById(id);
        return esbdbById.getId();
    }

    /**
     * Lists this tenant's connections whose name contains the given text, ignoring case; an empty
     * name keeps all of them. The tenant key comes from the current user, or from the RPC context
     * when there is no user. Each entry gets its short type key from getRealDb and the fixed
     * module value relation. Remote failures are logged and rethrown.
     */
    @Override
    public List<ExternalDataSource> listDataSources(String name, String module) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            User currentUser = UserContext.getCurrentUser();
            String tenantKey;
            if (!Objects.isNull(currentUser)) {
                tenantKey = currentUser.getTenantKey();
            } else {
                tenantKey = TenantRpcContext.getTenantKey();
            }
            String listDataSourceUrl = "/sapi/dw/datasource/conn/getConnList";
            // The endpoint is called with no filters, so the tenant and name filtering both happen
            // in the loop below.
            WeaResult<List<Map<String, Object>>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(listDataSourceUrl, WeaResult.class, new HashMap<>(), MediaType.MULTIPART_FORM_DATA);
            List<Map<String, Object>> data = result.getData();
            List<ExternalDataSource> externalDataSources = new ArrayList<>();
            for (Map<String, Object> datasource : data) {
                // Tenant keys are compared ignoring case, and connections of other tenants are
                // skipped.
                if (!Util.null2String(datasource.get("tenantKey")).equalsIgnoreCase(tenantKey)) {
                    continue;
                }
                if (StringUtils.isEmpty(name) ||
                        (StringUtils.isNotEmpty(name) && StringUtils.containsIgnoreCase(Util.null2String(datasource.get("name")), name))) {
                    ExternalDataSource externalDataSource = new ExternalDataSource();
                    externalDataSource.setDataSourceId(Util.null2String(datasource.get("id")));
                    // dbType holds the short key, which getDatasources compares against its own
                    // dbType filter.
                    externalDataSource.setDbType(getRealDb(Util.null2String(datasource.get("dbType"))));
                    // Unlike buildExternalDataSource, externalDBName here takes the database name,
                    // not the connection name.
                    externalDataSource.setExternalDBName(Util.null2String(datasource.get("dbName")));
                    externalDataSource.setName(Util.null2String(datasource.get("name")));
                    externalDataSource.setModule("relation");
                    externalDataSource.setTenantKey(Util.null2String(datasource.get("tenantKey")));
                    externalDataSource.setDbSchema(Util.null2String(datasource.get("currentSchema")));
                    externalDataSources.add(externalDataSource);
                }
            }
            return externalDataSources;
        } catch (Exception e) {
            logger.error("listDataSourcesError:", e);
            throw e;
        }
    }

    /**
     * Returns one DbType per distinct short key among the types the warehouse reports, in
     * first-seen order. Each code is lowercased and mapped through getRealDb before deduplication,
     * so the codes MySQL and mysql give a single mysql entry. The name comes from
     * dbTypeRelationMap and is null for a code that getRealDb returns unmapped. Remote failures
     * are logged and rethrown.
     */
    @Override
    public List<DbType> listDbTypes() {
        List<DbType> dbTypes;
        List<String> idList;
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            WeaResult<List<Map<String, Object>>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(listDbTypeUrl, WeaResult.class, new HashMap<>(), MediaType.MULTIPART_FORM_DATA);
            List<Map<String, Object>> data = result.getData();
            dbTypes = new ArrayList<>();
            if (org.apache.commons.collections4.CollectionUtils.isEmpty(data)) {
                return dbTypes;
            }
            // 去重
            idList = new ArrayList<>();
            for (Map<String, Object> dbType : data) {
                DbType dt = new DbType();
                String code = getRealDb(Util.null2String(dbType.get("code")).toLowerCase());
                if (!idList.contains(code)) {
                    idList.add(code);
                    dt.setId(code);
                    dt.setName(dbTypeRelationMap.get(code));
                    dbTypes.add(dt);
                }
            }
        } catch (Exception e) {
            logger.error("listDbTypesError:", e);
            throw e;
        }
        idList = null;
        return dbTypes;
    }

    /**
     * 获取可以切换的数据库类型
     *
     * @param dbType 需排除的数据库类型
     * @return 列表
     */
    @Override
    public List<DbType> listTypeVersions(String dbType) {
        // Returns one DbType per code the warehouse reports, without deduplication. The id keeps
        // the raw code and the name holds its short key from getRealDb. When dbType is given,
        // every entry whose short key equals it is removed, case-sensitively. For example, passing
        // oracle drops all codes that map to oracle.
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            logger.info("externalDataLog-listTypeVersions:dbType:{}", dbType);
            WeaResult<List<Map<String, Obj>>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(listDbTypeUrl, WeaResult.class, new HashMap<>(2), MediaType.MULTIPART_FORM_DATA);
            List<DbType> dbTypes = new ArrayList<>();
            List<Map<String, Obj>> resultData = result.getData();
            if (org.apache.commons.collections4.CollectionUtils.isEmpty(resultData)) {
                return dbTypes;
            }
            for (Map<String, Obj> type : resultData) {
                DbType dt = new DbType();
                String lCode = Util.null2String(type.get("code")).toLowerCase();
                String realDbType = getRealDb(lCode);
                dt.setId(Util.null2String(type.get("code")));
                dt.setName(realDbType);
                dbTypes.add(dt);
            }
            if (StringUtils.isNotEmpty(dbType)) {
                dbTypes.removeIf(e -> dbType.equals(e.getName()));
            }
            return dbTypes;
        } catch (Exception e) {
            logger.error("listTypeVersionsError:", e);
            throw e;
        }
    }

    /**
     * Creates or updates a connection on the warehouse and writes the returned id back into the
     * argument. It saves when the argument has no id or its sync mark is set, and updates
     * otherwise. A non-200 reply throws WeaException carrying the serialized reply.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveOrUpdateDataSource(ExternalDataSource externalDataSource) {
        if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
            return;
        }
        if (logger.isInfoEnabled()) {
            // 日志中不输出数据库密码
            SimplePropertyPreFilter passwordFilter = new SimplePropertyPreFilter();
            passwordFilter.getExcludes().add("dbPassword");
            logger.info("ExternalDataSourceLog--saveOrUpdateDataSource:externalDataSource:{}", JSONObject.toJSONString(externalDataSource, passwordFilter));
        }
        HashMap<String, Object> params = new HashMap<>();
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        String url;
        if (StringUtils.isEmpty(externalDataSource.getId()) || externalDataSource.getSyncMark()) {
            url = "/sapi/dw/datasource/conn/saveConn";
        } else {
            url = "/sapi/dw/datasource/conn/updateConn";
            // The update branch reads tenant, employee and department from the current user, so it
            // must run inside a user context.
            params.put("tenantKey", currentUser.getTenantKey());
            params.put("dbDriver", externalDataSource.getDriverUrl());
            params.put("deleteType", 0);
            params.put("creator", currentUser.getEmployeeId());
            params.put("updateTime", new Date());
            params.put("departmentId", currentUser.getDepartmentId());
            params.put("departmentName", currentUser.getDepartment().getName());
        }
        // An existing id is sent in both branches, including a save chosen because of the sync
        // mark.
        if (StringUtils.isNotEmpty(externalDataSource.getId())) {
            params.put("id", externalDataSource.getId());
        }
        // This can only apply in the save branch, because a set sync mark always selects it. There
        // it supplies the tenant key, which the save call does not otherwise send.
        if (externalDataSource.getSyncMark() && StringUtils.isNotEmpty(externalDataSource.getTenantKey())) {
            params.put("tenantKey", externalDataSource.getTenantKey());
        }
        params.put("name", externalDataSource.getName());
        // The raw platform type from dbTypeVersion is sent rather than the short key, so a value
        // read by buildExternalDataSource goes back unchanged.
        params.put("dbType", externalDataSource.getDbTypeVersion());
        params.put("dbName", externalDataSource.getDbName());
        params.put("dbHost", externalDataSource.getRemoteHost());
        params.put("dbPort", externalDataSource.getRemotePort());
        params.put("dbPassword", externalDataSource.getDbPassword());
        params.put("dbUsername", externalDataSource.getDbUsername());
        params.put("dbEncode", externalDataSource.getEncoding());
        WeaResult<Map<String, Object>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(url, WeaResult.class, params, MediaType.APPLICATION_JSON);
        if (200 == result.getCode()) {
            Map<String, Object> data = result.getData();
            // String.valueOf keeps the id usable whether the reply gives it as a number or as
            // text.
            externalDataSource.setId(String.valueOf(data.get("id")));
        } else {
            throw new WeaException(DsJSONUtil.stringify(result));
        }
    }

    /**
     * Deletes a connection by id on the warehouse. Any reply code other than 200 throws
     * WeaException.
     */
    @Override
    public void delDataSource(Long id) {
        if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>(2);
        param.put("id", id);
        String url = "/sapi/dw/datasource/conn/delConn";
        WeaResult result = (WeaResult) commonRestService.postForDataModelConnectWithClient(url, WeaResult.class, param, MediaType.MULTIPART_FORM_DATA);
        if (200 != result.getCode()) {
            throw new WeaException("删除连接失败");
        }
    }

    /**
     * Wraps the arguments in an ExecuteSqlEntity, storing the id as tableId, and hands it to
     * executeSql(ExecuteSqlEntity).
     */
    @Override
    public Map<String, Object> executeSql(String datasourceId, String sql, Boolean format, List<SqlParamEntity> params) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setTableId(datasourceId);
        executeSqlEntity.setSql(sql);
        executeSqlEntity.setFormat(format);
        executeSqlEntity.setParams(params);
        return executeSql(executeSqlEntity);
    }

    /**
     * Asks the warehouse to test a connection built from the given details plus the current user's
     * tenant, employee and department. Any reply other than 200 throws WeaException. Unlike
     * saveOrUpdateDataSource, it sends the platform name looked up from the short key: postgresql
     * is sent as PostgreSQL, and a key missing from dbTypeRelationMap sends null. Timestamps are
     * sent as epoch milliseconds.
     */
    @Override
    public void testConnect(ExternalDataSource datasource) {
        if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
            return;
        }
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", datasource.getName());
        params.put("dbType", dbTypeRelationMap.get(datasource.getDbType()));
        params.put("dbName", datasource.getDbName());
        params.put("dbHost", datasource.getRemoteHost());
        params.put("dbPort", datasource.getRemotePort());
        params.put("dbPassword", datasource.getDbPassword());
        params.put("dbUsername", datasource.getDbUsername());
        params.put("dbEncode", datasource.getEncoding());
        params.put("tenantKey", currentUser.getTenantKey());
        params.put("deleteType", 0);
        params.put("isDefalutConn", 0);
        params.put("creator", currentUser.getEmployeeId());
        params.put("createTime", System.currentTimeMillis());
        params.put("updateTime", System.currentTimeMillis());
        params.put("departmentId", currentUser.getDepartmentId());
        String testConnectUrl = "/sapi/dw/datasource/conn/testConn";
        WeaResult<Map<String, Object>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(testConnectUrl, WeaResult.class, params, MediaType.APPLICATION_JSON);
        if (200 != result.getCode()) {
            throw new WeaException("测试连接失败.");
        }
    }

    /**
     * Builds a FieldQuery with the data-source id as groupId and the table name as sourceId, then
     * returns getFields for it.
     */
    @Override
    public List<Map<String, Object>> getFieldsByTable(String datasourceId, String tableName) {
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setGroupId(datasourceId);
        fieldQuery.setSourceId(tableName);
        return getFields(fieldQuery);
    }

    /**
     * 以表单形式向指定服务的 /sapi/{route}/external/local/ 接口发送请求
     *
     * @param params 参数
     */
    private <T> T sendpostRequest(Map<String, Object> params,
                                  Class<T> clazz, String route, String serviceName, String path) {
        // Prefixes the path with the route's external local base and posts the parameters as a
        // form to the service resolved from serviceName. For example, route xyz and path
        // executeSql post to /sapi/xyz/external/local/executeSql.
        path = String.format("/sapi/%s/external/local/", route) + path;
        return commonRestService.postForForm(commonRestService.getServiceName(serviceName), path, clazz, params);
    }

    /**
     * 数据源平台dbType与前台沟通的类型的映射
     *
     * @param dbType 传输的dbType
     * @return 数据库类型内容
     */
    public static String getRealDb(String dbType) {
        // Maps a reported type name to its short key and takes the first dbTypeRelationMap entry
        // that matches. An entry matches when its lowercased value contains the lowercased input,
        // or the input contains the value. For example, mysql8 contains mysql and gives mysql, and
        // informix gives infomix. With no match, the input comes back unchanged in its own case,
        // so oscar stays oscar. Map order is unspecified, so an input such as gauss, which two
        // values contain, may map to either key.
        String realDbType = "";
        String ldb = dbType.toLowerCase();
        // Any casing of kingbase returns here, before the empty check and the map scan.
        if (ldb.equalsIgnoreCase("Kingbase")) {
            return "kingbase";
        }
        // An empty input gives an empty string.
        if (StringUtils.isEmpty(dbType)) {
            return realDbType;
        }
        Set<String> keySet = dbTypeRelationMap.keySet();
        for (String key : keySet) {
            String lType = dbTypeRelationMap.get(key).toLowerCase();
            if (lType.contains(ldb) || ldb.contains(lType)) {
                realDbType = key;
                break;
            }
        }
        return StringUtils.isNotEmpty(realDbType) ? realDbType : dbType;
    }

    /**
     * 返回有关特定数据源的相关信息
     *
     * @param datasourceId 数据源id
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    private Map<String, Object> getDsById(String datasourceId) {
        // Reduces the connection found by getESBDBById to the three values the query methods need.
        // dbType holds the short key that decides which builder they use. datasourceId must parse
        // as a Long.
        Map<String, Object> map = new HashMap<>();
        map.put("datasourceId", datasourceId);
        ExternalDataSource dataSource = getESBDBById(Long.parseLong(datasourceId));
        Map<String, Object> dsMap = new HashMap<>();
        dsMap.put("dbType", dataSource.getExternalDBType());
        dsMap.put("dataSourceId", dataSource.getDataSourceId());
        dsMap.put("externalDBName", dataSource.getExternalDBName());
        return dsMap;
    }

    /**
     * 将统计字段转换为map
     *
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    private List<Map<String, Object>> convertStatFields(List<StatFieldDto> statFields, Map<String, Object> result) {
        List<Map<String, Object>> statFieldResults = new ArrayList<>();
        statFields.forEach(statField -> {
            StatFieldResult statFieldResult = new StatFieldResult();
            String fieldId = statField.getFieldId();
            statFieldResult.setField(fieldId);
            AggregatorType aggregator = statField.getAggregator();
            String s = result.get("agg").toString();
            switch (aggregator) {
                case AVG:
                    statFieldResult.setAvg(s);
                    break;
                case MAX:
                    statFieldResult.setMax(s);
                    break;
                case MIN:
                    statFieldResult.setMin(s);
                    break;
                case SUM:
                    statFieldResult.setSum(s);
                    break;
                case COUNT:
                    statFieldResult.setCount(s);
                    break;
                case DISTINCTCOUNT:
                    statFieldResult.setDistinctCount(s);
                    break;
                default:
                    break;
            }
            Map<String, Object> statFieldResultMap = DsJSONUtil.convertBeanToMap(statFieldResult);
            statFieldResults.add(statFieldResultMap);
        });
        return statFieldResults;
    }

    /**
     * Runs SQL on the group. Like all SQL passed to executeSql, the SQL must be Base64-encoded.
     * The entity's third constructor value is 0 here but null in executeForQuery.
     */
    @Override
    public Map<String, Object> executeSql(String groupId, String sql) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity(groupId, sql, "0");
        return executeSql(entity);
    }

    /**
     * Updates take the same path as queries, because executeSql tells them apart by parsing the
     * decoded SQL.
     */
    @Override
    public Map<String, Object> executeForUpdate(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    /**
     * 得到第三方数据分组
     *
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    @Override
    public List<Map<String, Object>> getGroups() {
        // Lists this tenant's connections as groups carrying id, name and the raw platform dbType.
        // It returns an empty list when the service mark is off or external sources are disabled.
        // A reply that is null or not 200 gives a one-element list holding DataSourceResUtil's
        // error result instead of an exception. Tenant resolution and filtering match
        // listDataSources.
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            if (preConfiguration.getDisableExternalDataSource() != null && preConfiguration.getDisableExternalDataSource()) {
                return new ArrayList<>();
            }
            User currentUser = UserContext.getCurrentUser();
            String tenantKey;
            if (!Objects.isNull(currentUser)) {
                tenantKey = currentUser.getTenantKey();
            } else {
                tenantKey = TenantRpcContext.getTenantKey();
            }
            String finalUrl = "/sapi/dw/datasource/conn/getConnList";
            Map<String, Object> param = new HashMap<>();
            WeaResult<List<Map<String, Object>>> weaResult = (WeaResult) commonRestService.postForDataModelConnectWithClient(finalUrl, WeaResult.class, param, MediaType.MULTIPART_FORM_DATA);
            if (weaResult != null && weaResult.getCode() == 200) {
                List<Map<String, Object>> groups = weaResult.getData();
                List<Map<String, Object>> newGroups = new ArrayList<>();
                for (Map<String, Object> group : groups) {
                    if (!Util.null2String(group.get("tenantKey")).equalsIgnoreCase(tenantKey)) {
                        continue;
                    }
                    Map<String, Object> newGroup = new HashMap<>();
                    String externalDBName = Util.null2String(group.get("name"));
                    String dataSourceId = Util.null2String(group.get("id"));
                    String dbType = Util.null2String(group.get("dbType"));
                    newGroup.put("id", dataSourceId);
                    newGroup.put("name", externalDBName);
                    newGroup.put("dbType", dbType);
                    newGroups.add(newGroup);
                }
                return newGroups;
            } else {
                List<Map<String, Object>> resultList = new ArrayList<>();
                resultList.add(DataSourceResUtil.getErrorResult());
                return resultList;
            }
        } catch (Exception e) {
            logger.error("external:getGroupsError:", e);
            throw e;
        }
    }

    /**
     * Fetches one page of table objects for a connection, filters and permission-checks them
     * locally, and returns records, size, current and total. Each record's table id is the second
     * &-separated part of its keyString, so a keyString of a&b gives b. total is the remote count,
     * so it can exceed the records left after local filtering. size and current echo the query as
     * given, even when null.
     */
    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            // With external sources disabled, an empty page comes back without any remote call,
            // echoing the requested size and page.
            if (preConfiguration.getDisableExternalDataSource() != null && preConfiguration.getDisableExternalDataSource()) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("records", new ArrayList<>());
                resultMap.put("size", tableQuery.getPageSize());
                resultMap.put("current", tableQuery.getPageNo());
                resultMap.put("total", 0);
                return resultMap;
            }
            String queryType = tableQuery.getQueryType();
            String name = tableQuery.getName();
            String url = "/sapi/dw/datasource/conn/getObjListByPage";
            Map<String, Object> params = new HashMap<>();
            params.put("dataSetConnId", tableQuery.getGroupId());
            // The group id is sent as both the connection id and the key.
            params.put("key", tableQuery.getGroupId());
            params.put("keywords", name);
            String tableId = tableQuery.getTableId();
            Integer pageNo = tableQuery.getPageNo() == null ? 1 : tableQuery.getPageNo();
            // A missing page size asks for 49999999 rows, which fetches the whole list in one
            // page.
            Integer pageSize = tableQuery.getPageSize() == null ? 49999999 : tableQuery.getPageSize();
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            WeaResult<Map<String, Object>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(url, WeaResult.class, params, MediaType.APPLICATION_JSON);
            if (result.getCode() != 200) {
                throw new WeaException("调用数仓接口获取数据失败:" + result.getMsg());
            }
            Map<String, Object> resultData = result.getData();
            List<Map<String, Object>> records = (List<Map<String, Object>>) resultData.get("records");
            // Any query whose type is not browser also calls syncExternalTableList with the
            // fetched records, before any filtering.
            if (!StringUtils.equalsIgnoreCase("browser", queryType)) {
                this.syncExternalTableList(records, tableQuery.getGroupId());
            }
            Integer count = (Integer) resultData.get("total");
            if (StringUtils.isNotEmpty(tableId)) {
                // A requested tableId keeps only the records whose id matches it, ignoring case.
                // Every keyString must contain at least two &-separated parts, or the index-1
                // lookup throws.
                records.removeIf(e -> !StringUtils.equalsIgnoreCase(StringUtils.split(Util.null2String(e.get("keyString")), "&")[1], tableId));
            }
            if (StringUtils.isNotEmpty(name)) {
                // The name was already sent as keywords, and titles are filtered again here,
                // ignoring case.
                records.removeIf(e -> !StringUtils.containsIgnoreCase(Util.null2String(e.get("title")), name));
            }
            // 是否需要获取逻辑资源目录/逻辑资源的权限信息
            if (tableQuery.getNeedPermission()) {
                // assembleRecords writes permissionId into each record in place, so its return
                // value is not needed.
                assembleRecords(records, tableQuery.getGroupId());
            }
            // 过滤掉无权限的记录
            if (tableQuery.getNeedPermission() && CollectionUtils.isNotEmpty(records)) {
                // Records without a permissionId are dropped, and the rest are checked in one
                // call. A record survives only if its id maps to true in the reply; an id missing
                // from the reply counts as false. Each permissionId must parse as a Long.
                records.removeIf(e -> StringUtils.isEmpty(Util.null2String(e.get("permissionId"))));
                List<Long> permissionIdList = records.stream().map(e -> Long.parseLong(Util.null2String(e.get("permissionId")))).collect(Collectors.toList());
                Map<String, Object> permissionParams = new HashMap<>();
                permissionParams.put("permissionIdList", JSONObject.toJSONString(permissionIdList));
                WeaResult<Map<Long, Boolean>> weaResult = commonRestService.postForFormWithClient("/sapi/datasource/external/checkTablePermission", WeaResult.class, permissionParams);
                Map<String, Object> data = DsMapUtils.conversionMap((Map) weaResult.getData());
                records.removeIf(e -> !Boolean.parseBoolean(Util.null2String(data.get(Util.null2String(e.get("permissionId"))))));
            }
            Map<String, List<String>> tableIdMap = new HashMap<>();
            List<String> tablIdList = records.stream().map(e -> StringUtils.split(Util.null2String(e.get("keyString")), "&")[1]).collect(Collectors.toList());
            tableIdMap.put(tableQuery.getGroupId(), tablIdList);
            List<Map<String, Object>> data = new ArrayList<>();
            for (Map<String, Object> resultDatum : records) {
                HashMap<String, Object> map = new HashMap<>();
                // Records flagged disable true are left out of the page but still count in total.
                if (!Boolean.parseBoolean(Util.null2String(resultDatum.get("disable")))) {
                    map.put("table_name", Util.null2String(resultDatum.get("title")));
                    map.put("table_type", "TABLE");
                    map.put("id", StringUtils.split(Util.null2String(resultDatum.get("keyString")), "&")[1]);
                    map.put("table", Util.null2String(resultDatum.get("title")));
                    map.put("name", Util.null2String(resultDatum.get("title")));
                    map.put("tableType", 0);
                    map.put("tableText", Util.null2String(resultDatum.get("title")));
                    map.put("showSqlFilter", false);
                    map.put("isPhysical", false);
                    map.put("permissionId", Util.null2String(resultDatum.get("permissionId")));
                    data.add(map);
                }
            }
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("records", data);
            resultMap.put("size", tableQuery.getPageSize());
            resultMap.put("current", tableQuery.getPageNo());
            resultMap.put("total", count);
            return resultMap;
        } catch (Exception e) {
            logger.error("external:getTablesByPage调用异常:Exception:", e);
            throw e;
        }
    }

    /**
     * 从已获取的全量数据中截取一页数据
     *
     * @param records  数据集
     * @param pageNo   网页编号
     * @param pageSize 分页面大小
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    private List<Map<String, Object>> pageResult(List<Map<String, Object>> records, int pageNo, int pageSize) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(records)) {
            int begin = (pageNo - 1) * pageSize;
            int end = pageNo * pageSize;
            for (int i = 0; i < records.size(); i++) {
                if (i >= begin && i < end) {
                    list.add(records.get(i));
                }
            }
        }
        return list;
    }

    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            Integer pageNo = tableQuery.getPageNo();
            Integer pageSize = tableQuery.getPageSize();
            String name = tableQuery.getName();
            if (Objects.isNull(pageNo) || pageNo <= 0) {
                tableQuery.setPageNo(1);
            }
            if (Objects.isNull(pageSize) || pageSize <= 0) {
                // no page asked for: getTablesByPage sends the size that takes the whole list
                tableQuery.setPageSize(null);
            }
            Map<String, Object> tablesByPage = getTablesByPage(tableQuery);
            List<Map<String, Object>> data = (List<Map<String, Object>>) tablesByPage.get("records");
            // getTablesByPage already filtered on title, and table_name holds the same title, so
            // this pass keeps the same rows.
            if (StringUtils.isNotEmpty(name)) {
                data.removeIf(e -> !StringUtils.containsIgnoreCase(Util.null2String(e.get("table_name")), name));
            }
            return data;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getTables调用异常:参数为:{},Exception:", JSONObject.toJSONString(tableQuery), e);
            }
            throw e;
        }
    }

    /**
     * Returns a table's columns in the shape rebuildFieldsData builds. When the group's relation
     * resolves to an application, that application is asked for the columns through its
     * getFieldsByTable route; otherwise the warehouse field list is read in full. A non-200 reply
     * throws WeaException, which is logged with the query and rethrown. Other exceptions pass
     * through unlogged.
     */
    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            String sourceId = fieldQuery.getGroupId();
            // Takes two lookups: the group id gives a relation, and that relation's application
            // name is resolved again by getRealGroupId. Only the second relation's application and
            // route are used.
            DsMarkServiceRelation markServerWithId = logicBaseCache.getMarkServerWithId(sourceId);
            DsMarkServiceRelation realGroupId = logicBaseCache.getRealGroupId(markServerWithId.getApplication());
            if (StringUtils.isNotEmpty(realGroupId.getApplication())) {
                String route = realGroupId.getRoute();
                String service = realGroupId.getApplication();

                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("tableName", fieldQuery.getSourceId());
                // The application's own name is sent as groupId, and a schema from the custom
                // parameters is added only when it is non-empty.
                paramMap.put("groupId", service);
                // 自定义参数中带有schema时一并传入
                Map<String, Object> customParam = fieldQuery.getCustomParam();
                if (MapUtils.isNotEmpty(customParam) && StringUtils.isNotEmpty(Util.null2String(customParam.get("schema")))) {
                    paramMap.put("schema", customParam.get("schema"));
                }
                WeaResult<List<Map<String, Object>>> result = commonRestService.sendpostRequest(paramMap, WeaResult.class, route, commonRestService.getServiceName(service), "getFieldsByTable");
                if (result.getCode() == 200) {
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    List<Map<String, Object>> data = result.getData();

                    for (Map<String, Object> datum : data) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("column_name", Util.null2String(datum.get("column_name")));
                        resultMap.put("type", datum.get("type"));
                        // This path has no title, so rebuildFieldsData falls back to the column
                        // name for the display name.
                        resultMap.put("title", "");
                        resultList.add(resultMap);
                    }
                    return rebuildFieldsData(resultList, fieldQuery);
                } else {
                    throw new WeaException("返回结果异常:" + JSONObject.toJSONString(result));
                }
            } else {
                String url = "/sapi/dw/datasource/conn/getFiledList";
                HashMap<String, Object> params = new HashMap<>();
                params.put("pageNo", 1);
                // A page size of 49999999 fetches all fields in one page.
                params.put("pageSize", 49999999);
                params.put("dataSetConnId", fieldQuery.getGroupId());
                params.put("key", fieldQuery.getSourceId());
                WeaResult<Map<String, List<Map<String, Object>>>> result = (WeaResult) commonRestService.postForDataModelConnectWithClient(url, WeaResult.class, params, MediaType.APPLICATION_JSON);
                if (result.getCode() != 200) {
                    throw new WeaException("返回结果异常:" + JSONObject.toJSONString(result));
                }
                List<Map<String, Object>> resultList = new ArrayList<>();
                Map<String, List<Map<String, Object>>> data = result.getData();
                List<Map<String, Object>> list = data.get("records");
                for (Map<String, Object> datum : list) {
                    Map<String, Object> resultMap = new HashMap<>();
                    // The column name is the third part of keyString, taken by rebuildFieldName.
                    resultMap.put("column_name", rebuildFieldName(Util.null2String(datum.get("keyString"))));
                    resultMap.put("type", datum.get("nodeType"));
                    resultMap.put("title", datum.get("title"));
                    resultMap.put("mainPrimaryKey", datum.get("mainPrimaryKey"));
                    resultList.add(resultMap);
                }
                return rebuildFieldsData(resultList, fieldQuery);
            }
        } catch (WeaException e) {
            if (logger.isInfoEnabled()) {
                logger.info("external:getFields调用异常:参数为:{},Exception:{}", JSONObject.toJSONString(fieldQuery), e);
            }
            throw e;
        }
    }

    /**
     * 重建字段数据
     *
     * @param fieldMaps  字段信息列表
     * @param fieldQuery 字段查询条件
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    private List<Map<String, Object>> rebuildFieldsData(List<Map<String, Object>> fieldMaps, FieldQuery fieldQuery) {
        // Turns raw column maps into one of two field shapes. When needParse is false, each field
        // gets table-style keys: tableId, table, field and fieldText. When it is null or true,
        // each field gets object-style keys: objId, objShowName, fieldId and fieldName, plus
        // mainPrimaryKey. Both shapes use the column name as id and mark every field as a main
        // field. A non-empty fieldId then keeps only maps whose fieldId contains it, ignoring
        // case.
        List<Map<String, Object>> newFieldMaps = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(fieldMaps)) {
            String tableName = fieldQuery.getSourceId();
            for (Map<String, Object> fieldMap : fieldMaps) {
                HashMap<String, Object> newFieldMap = new HashMap<>();
                // String.valueOf turns a missing value into the text null, so a missing title
                // still reaches the parse below and falls back.
                String name = String.valueOf(fieldMap.get("column_name"));
                String type = String.valueOf(fieldMap.get("type"));
                String title = String.valueOf(fieldMap.get("title"));
                String fieldName;
                try {
                    // The display name is read from the title between the first ( and the first
                    // comma. For a title of Order No (order_no,varchar) this gives order_no. A
                    // title lacking the parenthesis or comma in that order throws inside the try,
                    // which logs an error and falls back to the column name.
                    String titleInfo = title.substring(title.indexOf("("), title.indexOf(")"));
                    fieldName = titleInfo.substring(titleInfo.indexOf("(") + 1, titleInfo.indexOf(","));
                } catch (Exception e) {
                    logger.error("getFields:获取字段名失败,使用默认值,字段信息:" + title, e);
                    fieldName = name;
                }
                // 是否需要逻辑格式解析
                Boolean needParse = fieldQuery.getNeedParse();
                if (needParse != null && !needParse) {
                    newFieldMap.put("tableId", tableName);
                    newFieldMap.put("table", tableName);
                    newFieldMap.put("id", name);
                    newFieldMap.put("field", name);
                    // An empty parse result also falls back to the column name.
                    newFieldMap.put("fieldText", StringUtils.isNotEmpty(fieldName) ? fieldName : name);
                    newFieldMap.put("fieldType", type);
                    newFieldMap.put("dbFieldType", type);
                    newFieldMap.put("mainField", true);
                    newFieldMaps.add(newFieldMap);
                } else {
                    newFieldMap.put("objId", tableName);
                    newFieldMap.put("objShowName", tableName);
                    newFieldMap.put("id", name);
                    newFieldMap.put("fieldId", name);
                    newFieldMap.put("fieldName", StringUtils.isNotEmpty(fieldName) ? fieldName : name);
                    newFieldMap.put("fieldType", type);
                    newFieldMap.put("dbFieldType", type);
                    newFieldMap.put("mainField", true);
                    newFieldMap.put("mainPrimaryKey", fieldMap.get("mainPrimaryKey"));
                    newFieldMaps.add(newFieldMap);
                }
            }
        }
        String fieldId = fieldQuery.getFieldId();
        if (StringUtils.isNotEmpty(fieldId)) {
            newFieldMaps.removeIf(e -> !StringUtils.containsIgnoreCase(Util.null2String(e.get("fieldId")), fieldId));
        }
        return newFieldMaps;
    }

    /**
     * Builds a chart query from request JSON, generates SQL for the connection's short type key,
     * runs it and returns at most pageSize rows. The oracle, dm, oscar and st keys use the oracle
     * builder and mysql uses the mysql builder. sqlserver uses the mysql builder and then parseSql
     * on the select. postgresql uses its own builder, and any other key gets no SQL. Unlike the
     * QueryDto overload, it neither removes common fields nor adjusts key case.
     */
    @Override
    public List<Map<String, Object>> getChartData(JSONObject param) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            QueryDto queryDto = DwQueryBuilder.build(param, true); // 参数转为sql等信息
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlAndCount = new HashMap<>();
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getChartData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getChartData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getChartData");
                // Charts run only the select statement, so only that one is rewritten.
                sqlAndCount.compute("sql", (k, selectSql) -> parseSql(selectSql, "sqlserver", "getChartData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlAndCount = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getChartData");
            }
            // The SQL is Base64-encoded because executeSql decodes it before classifying it.
            Map<String, Object> map = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => getChartData查询参数为：{}, getChartData数据查询sql为{}，getChartData数据查询结果{} ", JSONObject.toJSONString(queryDto), sqlAndCount.get("sql"), JSONObject.toJSONString(map));
            }
            List<Map<String, Object>> list = null;
            // An empty result map leaves list null, which limitChartCount turns into an empty
            // list.
            if (MapUtils.isNotEmpty(map)) {
                list = (List<Map<String, Object>>) map.get("records");
            }
            return limitChartCount(queryDto.getPageSize(), list);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getChartData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(param), e);
            }
            throw e;
        }
    }

    /**
     * Runs the page SQL and the count SQL separately and returns count, list, size and current, in
     * that insertion order. The count is read from the first count row under the exact key count.
     * With no count rows, the count key is left out.
     */
    @Override
    public Map<String, Object> getListData(JSONObject param) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            QueryDto queryDto = DwQueryBuilder.build4DataList(param, true); // 参数转为sql等信息
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlAndCount = new HashMap<>();
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getListData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getListData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getListData");
                String selectSql = sqlAndCount.get("sql");
                String countSql = sqlAndCount.get("count");
                sqlAndCount.put("sql", parseSql(selectSql, "sqlserver", "getListData"));
                // Both statements are rewritten for sqlserver, because both are run.
                sqlAndCount.put("count", parseSql(countSql, "sqlserver", "getListData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlAndCount = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getListData");
            }
            Map<String, Object> sqlResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
            Map<String, Object> countResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("count")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => getListData查询参数为：{}， getListData数据查询sql为{}，getListData计数sql为{} ,getListData数据查询结果{} ，getListData计数结果为：{}", JSONObject.toJSONString(queryDto), sqlAndCount.get("sql"), sqlAndCount.get("count"), JSONObject.toJSONString(sqlResult), JSONObject.toJSONString(countResult));
            }
            Map<String, Object> resultMap = new LinkedHashMap<>();
            ArrayList<Object> arr = (ArrayList<Object>) countResult.get("records");
            if (CollectionUtils.isNotEmpty(arr)) {
                HashMap<?, ?> hashMap = (HashMap<?, ?>) arr.get(0);
                resultMap.put("count", hashMap.get("count"));
            }
            resultMap.put("list", sqlResult.get("records"));
            resultMap.put("size", queryDto.getPageSize());
            resultMap.put("current", queryDto.getPageNo());
            return resultMap;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getListData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(param), e);
            }
            throw e;
        }
    }

    /**
     * Runs one statistic query and returns a StatResult converted to a map. The page size is
     * forced to 0 before the SQL is generated. With statistic fields, count is 0 and the fields
     * come from the first result row through fieldConvertUtil. Without them, count is the first
     * row's value under the exact key count, so that row must exist.
     */
    @Override
    public Map<String, Object> getStatData(JSONObject param) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            StatResult statResult = new StatResult();
            QueryDto queryDto = DwQueryBuilder.build4DataList(param, true); // 参数转为sql等信息
            queryDto.setPageSize(0);
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlMap = new HashMap<>();
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                sqlMap = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getStatData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlMap = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getStatData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlMap = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getStatData");
                // Statistic queries run only the select statement, so only that one is rewritten.
                sqlMap.compute("sql", (k, selectSql) -> parseSql(selectSql, "sqlserver", "getStatData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlMap = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getStatData");
            }
            Map<String, Object> sqlResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlMap.get("sql")));
            ArrayList<Object> arr = (ArrayList<Object>) sqlResult.get("records");
            Map<String, Object> result = null;
            if (CollectionUtils.isNotEmpty(arr)) {
                // Only the first row is read, and with no rows result stays null.
                result = (HashMap<String, Object>) arr.get(0);
            }
            List<StatFieldDto> statFields = queryDto.getStatFields();
            if (CollectionUtils.isNotEmpty(statFields)) {
                // When statistic fields are requested, their values travel in fields and count is
                // fixed at 0.
                statResult.setCount(0L);
                List<Map<String, Object>> fields = fieldConvertUtil.convertStatFields(statFields, result);
                statResult.setFields(fields);
            } else {
                statResult.setCount(Long.valueOf(result.get("count").toString()));
                statResult.setFields(new ArrayList<>());
            }
            return DsJSONUtil.convertBeanToMap(statResult);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getStatData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(param), e);
            }
            throw e;
        }
    }

    /**
     * Uses the same dispatch as the JSON overload but post-processes the rows. Common fields are
     * removed, and for the oracle-family keys the rows also pass through
     * delResultListForUpLowCase, whose returned list replaces the one read.
     */
    @Override
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new ArrayList<>();
            }
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlAndCount = new HashMap<>();
            // Set only for the oracle, dm, oscar and st keys, the ones that use the oracle
            // builder.
            boolean needConvert = false;
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                needConvert = true;
                sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getChartData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getChartData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getChartData");
                sqlAndCount.compute("sql", (k, selectSql) -> parseSql(selectSql, "sqlserver", "getChartData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlAndCount = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getChartData");
            }
            Map<String, Object> map = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog =>getChartData查询参数为：{} getChartData数据查询sql为{}，getChartData数据查询结果{} ", JSONObject.toJSONString(queryDto), sqlAndCount.get("sql"), JSONObject.toJSONString(map));
            }
            List<Map<String, Object>> list = null;
            if (MapUtils.isNotEmpty(map)) {
                list = (List<Map<String, Object>>) map.get("records");
                FieldConvertUtil.delCommonField(list);
                if (needConvert) {
                    list = fieldConvertUtil.delResultListForUpLowCase(list);
                }
            }
            return this.limitChartCount(queryDto.getPageSize(), list);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getChartData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * Normalizes paging, runs the page and count SQL, and returns count, message, status, list,
     * size and current. Message and status come from the page query's result. A page query that
     * executeSql turned into a failure map therefore still reports its message here.
     */
    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            Map<String, Object> sqlResult;
            Map<String, Object> countResult;
            // Paging is clamped before SQL generation, so the builders never see a page number
            // below 1.
            rebuildQueryDtoPage(queryDto);
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlAndCount = new HashMap<>();
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getListData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getListData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getListData");
                String selectSql = sqlAndCount.get("sql");
                String countSql = sqlAndCount.get("count");
                sqlAndCount.put("sql", parseSql(selectSql, "sqlserver", "getListData"));
                sqlAndCount.put("count", parseSql(countSql, "sqlserver", "getListData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlAndCount = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getListData");
            }
            sqlResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
            countResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("count")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => getListData查询参数为：{},getListData数据查询sql为{}，getListData计数sql为{} ,getListData数据查询结果{} ，getListData计数结果为：{}", JSONObject.toJSONString(queryDto), sqlAndCount.get("sql"), sqlAndCount.get("count"), JSONObject.toJSONString(sqlResult), JSONObject.toJSONString(countResult));
            }
            Map<String, Object> resultMap = new LinkedHashMap<>();
            List<Object> arr = (ArrayList<Object>) countResult.get("records");
            if (CollectionUtils.isNotEmpty(arr)) {
                Map<?, ?> hashMap = (HashMap<?, ?>) arr.get(0);
                // The count is read through getValueByIgnoreCaseKey rather than a plain get,
                // unlike the JSON overload.
                resultMap.put("count", DsMapUtils.getValueByIgnoreCaseKey(hashMap, "count"));
            }
            List<Map<String, Object>> listData = (List<Map<String, Object>>) sqlResult.get("records");
            // Common fields are removed from the list rows, as in getChartData(QueryDto).
            FieldConvertUtil.delCommonField(listData);
            resultMap.put("message", sqlResult.get("message"));
            resultMap.put("status", sqlResult.get("status"));
            resultMap.put("list", listData);
            resultMap.put("size", queryDto.getPageSize());
            resultMap.put("current", queryDto.getPageNo());
            return resultMap;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getListData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * 规范查询条件中的分页信息
     *
     * @param queryDto 查询dto
     */
    private void rebuildQueryDtoPage(QueryDto queryDto) {
        // Clamps paging in place: a page number below 1 becomes 1, and a non-positive page size
        // becomes 0. For example, page 0 with size -5 gives page 1 with size 0. Both values are
        // read as int, so both must be set.
        int pageNo = queryDto.getPageNo();
        int pageSize = queryDto.getPageSize();
        if (pageNo < 1) {
            queryDto.setPageNo(1);
        }
        if (pageSize <= 0) {
            queryDto.setPageSize(0);
        }
    }

    /**
     * 获取数据统计数据
     *
     * @param queryDto {@link QueryDto}
     * @return {@link Map}<{@link String}, {@link Object}>
     */
    @Override
    public Map<String, Object> getStatData(QueryDto queryDto) {
        // Works like the JSON overload, with two differences. Paging is clamped first, with
        // non-positive page size and page number both becoming 1. Without statistic fields, count
        // is read through DsMapUtils.getValueByIgnoreCaseKey, and the first row must exist.
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            StatResult statResult = new StatResult();
            // Here a non-positive page size becomes 1, whereas rebuildQueryDtoPage would set it to
            // 0.
            if (queryDto.getPageSize() <= 0) {
                queryDto.setPageSize(1);
            }
            if (queryDto.getPageNo() <= 0) {
                queryDto.setPageNo(1);
            }
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlMap = new HashMap<>();
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                sqlMap = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getStatData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlMap = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getStatData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlMap = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getStatData");
                sqlMap.compute("sql", (k, selectSql) -> parseSql(selectSql, "sqlserver", "getStatData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlMap = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getStatData");
            }
            Map<String, Object> sqlResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlMap.get("sql")));
            ArrayList<Object> arr = (ArrayList<Object>) sqlResult.get("records");
            Map<String, Object> result = null;
            if (CollectionUtils.isNotEmpty(arr)) {
                result = (HashMap<String, Object>) arr.get(0);
            }
            List<StatFieldDto> statFields = queryDto.getStatFields();
            if (CollectionUtils.isNotEmpty(statFields)) {
                statResult.setCount(0L);
                List<Map<String, Object>> fields = fieldConvertUtil.convertStatFields(statFields, result);
                statResult.setFields(fields);
            } else {
                statResult.setCount(Long.valueOf(DsMapUtils.getValueByIgnoreCaseKey(result, "count").toString()));
                statResult.setFields(new ArrayList<>());
            }
            return DsJSONUtil.convertBeanToMap(statResult);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getStatData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * Runs only the count SQL and returns totalCount, pageSize, totalPage, chartCount and tableId.
     * totalPage comes from hutool PageUtil.totalPage on the count and the page size: 45 rows at 20
     * per page give 3 pages. A missing count counts as 0.
     */
    @Override
    public Map<String, Object> getCountData(QueryDto queryDto) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlAndCount = new HashMap<>();
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getListData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getListData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getListData");
                String countSql = sqlAndCount.get("count");
                // The select SQL is never run here, so only the count statement is rewritten for
                // sqlserver.
                sqlAndCount.put("count", parseSql(countSql, "sqlserver", "getListData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlAndCount = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getListData");
            }
            Map<String, Object> countResult = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("count")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => getCountData查询参数为：{},getCountData数据查询sql为{}，getCountData计数sql为{}，getCountData计数结果为：{}", JSONObject.toJSONString(queryDto), sqlAndCount.get("sql"), sqlAndCount.get("count"), JSONObject.toJSONString(countResult));
            }
            Map<String, Object> resultMap = new LinkedHashMap<>();
            List<Object> arr = (ArrayList<Object>) countResult.get("records");
            if (CollectionUtils.isNotEmpty(arr)) {
                Map<?, ?> hashMap = (HashMap<?, ?>) arr.get(0);
                resultMap.put("totalCount", DsMapUtils.getValueByIgnoreCaseKey(hashMap, "count"));
            }
            resultMap.put("pageSize", queryDto.getPageSize());
            String totalCount = Util.null2String(resultMap.get("totalCount"));
            // Integer.parseInt then requires the count to be an integer value.
            totalCount = StringUtil.isEmpty(totalCount) ? "0" : totalCount;
            resultMap.put("totalPage", PageUtil.totalPage(Integer.parseInt(totalCount), queryDto.getPageSize()));
            // chartCount is looked up on the whole result map rather than on its first row.
            resultMap.put("chartCount", DsMapUtils.getValueByIgnoreCaseKey(countResult, "count"));
            resultMap.put("tableId", queryDto.getTableId());
            return resultMap;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getCountData调用异常:参数为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * Runs Base64-encoded SQL for the query methods with interceptMark set to false.
     * executeForQuery leaves that flag at the entity's default.
     */
    public Map<String, Object> executeForLogicExternalQuery(String groupId, String sql) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity(groupId, sql, null);
        entity.setInterceptMark(false);
        return executeSql(entity);
    }

    @Override
    public Map<String, Object> executeForQuery(String groupId, String sql) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity(groupId, sql, null);
        return executeSql(entity);
    }

    /**
     * An empty key returns null. Otherwise the key must contain the %_% separator and split into
     * exactly two non-blank parts, table name then column name, as in orders%_%status; anything
     * else throws WeaException.
     */
    @Override
    public List<Map<String, Object>> findGroupAddclounm(String key) {
        List<Map<String, Object>> resultData = new ArrayList<>();
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        if (!key.contains("%_%")) {
            throw new WeaException("参数异常，请检查参数！");
        }
        // The separator has no regular-expression meaning, so split cuts on the literal text. A
        // key such as orders%_% yields one part and is rejected below.
        String[] split = key.split("%_%");
        if (split.length == 2 && !StringUtil.isBlank(split[0]) && !StringUtil.isBlank(split[1])) {
            String tableName = split[0];
            String columnName = split[1];
            List<Map<String, Object>> datasetByTableNameAndColumnName = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(datasetByTableNameAndColumnName)) {
                StringBuffer str = new StringBuffer("select DISTINCT ");
                str.append(columnName).append(" from (");
                datasetByTableNameAndColumnName.forEach(map -> {
                    if (map.containsKey("TABLE_SCHEMA") && map.containsKey("TABLE_NAME") && map.containsKey("COLUMN_NAME")) {
                        str.append(" select ").append(map.get("COLUMN_NAME").toString()).append(" from ")
                                .append(map.get("TABLE_SCHEMA")).append(".").append(map.get("TABLE_NAME")).append(" union all ");
                    }
                });
                // 最后一个union all 去掉
                if (str.indexOf("union all ") != -1) {
                    str.delete(str.lastIndexOf("union all "), str.length());
                    str.append(")").append(" AS result");
                }
                logger.info("findGroupAddclounm sql is {}", str);
                List<Map<String, Object>> sqlResult = new ArrayList<>();
                sqlResult.forEach(map -> {
                    Map<String, Object> addGroup = new HashMap<>();
                    addGroup.put("key", map.get(columnName).toString());
                    addGroup.put("value", map.get(columnName).toString());
                    resultData.add(addGroup);
                });
                return resultData;
            } else {
                throw new WeaException("当前库不存在该表或者字段！");
            }
        } else {
            throw new WeaException("参数异常，请检查参数！");
        }
    }

    @Override
    public Map<String, Object> executeForQuery(ExecuteSqlEntity entity) {
        return executeSql(entity);
    }

    /**
     * Unlike executeSql(datasourceId, sql, format, params), this overload stores the id as
     * groupId, which executeSql uses for routing.
     */
    @Override
    public Map<String, Object> execute(String groupId, String sql, Boolean format) {
        ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
        executeSqlEntity.setGroupId(groupId);
        executeSqlEntity.setSql(sql);
        executeSqlEntity.setFormat(format);
        return executeSql(executeSqlEntity);
    }

    /**
     * Copies at most pageSize leading rows into a new list; for 25 rows and pageSize 10 it returns
     * the first 10. A null or empty list gives an empty list, and a pageSize of 0 keeps nothing.
     * pageSize is unboxed for each comparison, so it must be set whenever the list has rows.
     */
    private List<Map<String, Object>> limitChartCount(Integer pageSize, List<Map<String, Object>> list) {
        List<Map<String, Object>> limitedList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (i < pageSize) {
                    limitedList.add(list.get(i));
                }
            }
        }
        return limitedList;
    }


    /**
     * Returns the chart rows, limited to pageSize, under data and a row count under count. The
     * count is the number of rows the count SQL returns, not a value read from them. The count SQL
     * runs only when the chart query returned a non-empty map; otherwise count stays 0. Unlike
     * getChartData(QueryDto), it does not remove common fields.
     */
    @Override
    public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
        try {
            if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                return new HashMap<>();
            }
            Map<String, Object> datasource = getDsById(queryDto.getGroupId());
            String dbType = Util.null2String(datasource.get("dbType"));
            Map<String, String> sqlAndCount = new HashMap<>();
            boolean needConvert = false;
            if ("oracle".equalsIgnoreCase(dbType) || "dm".equalsIgnoreCase(dbType) || "oscar".equalsIgnoreCase(dbType) || "st".equalsIgnoreCase(dbType)) {
                needConvert = true;
                sqlAndCount = oracleSqlBuilder.generateSqlByExternalOracleData(queryDto, "getChartData");
            } else if ("mysql".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getChartData");
            } else if ("sqlserver".equalsIgnoreCase(dbType)) {
                sqlAndCount = mysqlSqlBuilder.generateSqlByExternalMysqlData(queryDto, "getChartData");
                sqlAndCount.compute("sql", (k, selectSql) -> parseSql(selectSql, "sqlserver", "getChartData"));
            } else if ("postgresql".equalsIgnoreCase(dbType)) {
                sqlAndCount = postgreSqlBuilder.generateSqlByExternalPostgreSqlData(queryDto, "getChartData");
            }
            Map<String, Object> map = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog =>getChartData查询参数为：{} getChartData数据查询sql为{}，getChartData数据查询结果{} ", JSONObject.toJSONString(queryDto), sqlAndCount.get("sql"), JSONObject.toJSONString(map));
            }
            List<Map<String, Object>> list = null;
            int countData = 0;
            if (MapUtils.isNotEmpty(map)) {
                list = (List<Map<String, Object>>) map.get("records");
                if (needConvert) {
                    list = fieldConvertUtil.delResultListForUpLowCase(list);
                }
                Map<String, Object> countMap = executeForLogicExternalQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("count")));
                if (MapUtils.isNotEmpty(countMap)) {
                    List<Object> countList = (List<Object>) countMap.get("records");
                    countData = countList.size();
                }
            }
            List<Map<String, Object>> limitedList = this.limitChartCount(queryDto.getPageSize(), list);

            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("data", limitedList);
            resultMap.put("count", countData);
            return resultMap;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("getCharDatasWithCount调用异常:参数为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * Dispatcher that the query methods and execute wrappers call, with the SQL Base64-encoded.
     * The SQL is classified before the try, so a failure during classification propagates to the
     * caller. Inside the try, any exception becomes a map with code 500, status FAIL, sqlType
     * query and the exception message.
     */
    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        if (logger.isInfoEnabled()) {
            logger.info("DatasourcecLog--EXTERNAL--executeSql(ExecuteSqlEntity entity):param{}", JSONObject.toJSONString(entity));
        }
        String serviceName = entity.getServiceName();
        String dataSourceId = entity.getGroupId();
        // The SQL is decoded only to classify it; the entity keeps its Base64 value for the
        // branches below.
        String sqlStr = Base64.decodeStr(entity.getSql());
        Map<String, Object> resultMap = new LinkedHashMap<>();
        String executeType = SqlParserUtil.checkExecuteTypeWithDelete(sqlStr, preConfiguration.getDeleteFunction());

        try {
            // sql为空时交由数据搜索服务执行
            if (StringUtils.isEmpty(entity.getSql())) {
                // Results are collected in order until the first one whose code is not 200. That
                // result's code, status, message and SQL then describe the whole reply, and the
                // earlier successful results stay in records as bean maps.
                int code = 200;
                String status = "OK";
                String msg = "";
                String errorSql = "";
                Map<String, Object> resultDataMap = new HashMap<>();
                List<SqlResult> sqlResults = this.executeSqlByDataSearch(entity);
                List<Map<String, Object>> records = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(sqlResults)) {
                    for (SqlResult sqlResult : sqlResults) {
                        if (sqlResult.getCode() != 200) {
                            code = sqlResult.getCode();
                            status = sqlResult.getStatus();
                            msg = sqlResult.getMsg();
                            errorSql = sqlResult.getSql();
                            break;
                        }
                        records.add(BeanUtil.beanToMap(sqlResult));
                    }
                }
                resultDataMap.put("code", code);
                resultDataMap.put("status", status);
                resultDataMap.put("records", records);
                resultDataMap.put("message", msg);
                if (StringUtils.isNotEmpty(errorSql)) {
                    resultDataMap.put("errorSql", errorSql);
                }
                return resultDataMap;
            }
            // Call statements skip the relation routing below and go to runProducer.
            if (executeType.equalsIgnoreCase("call")) {
                return runProducer(entity);
            }
            // Only the direct relation of the data-source id is used here, not the second
            // getRealGroupId step that getFields and runProducer take.
            DsMarkServiceRelation realGroupId = logicBaseCache.getMarkServerWithId(dataSourceId);
            // 未关联应用服务的第三方数据源
            if (StringUtils.isNotEmpty(dataSourceId) && StringUtils.isEmpty(realGroupId.getApplication())) {
                // The service mark is checked only on this branch of executeSql.
                if (!logicBaseCache.checkServiceMark(SERVICE_MARK)) {
                    return new HashMap<>();
                }

                // When this process executes SQL itself, the entity goes straight to
                // executeSqlByDS, which decodes the SQL on its own.
                if (checkTargetService()) {
                    return executeSqlByDS(entity);
                }
                // Otherwise the whole entity is sent as JSON to the data-search endpoint, stored
                // in Redis as well with its key sent alongside. parseWeaResult then converts the
                // reply.
                HashMap<String, Object> params = new HashMap<>();
                params.put("params", JSONObject.toJSONString(entity));
                String paramsRedisKey = logicBaseCache.paramsStoreWithRedis(entity);
                params.put("paramsRedisKey", paramsRedisKey);
                WeaResult<Map<String, Object>> result = (WeaResult<Map<String, Object>>) commonRestService.postForForm("", EXECUTE_SQL_URL, WeaResult.class, params);
                return parseWeaResult(result);
            } else {
                String service;
                String route;
                // A linked application supplies the service and route. Without one, the
                // data-source id must be empty here, so the service name is looked up in
                // ServiceEnum. An unknown name throws, and the catch turns that into a 500 map.
                if (StringUtils.isNotEmpty(realGroupId.getApplication())) {
                    service = realGroupId.getApplication();
                    route = realGroupId.getRoute();
                } else {
                    ServiceEnum serviceEnum = ServiceEnum.getServiceEnumWithString(serviceName);
                    if (Objects.isNull(serviceEnum)) {
                        throw new WeaException("DataSourceLogException--EXTERNAL:不支持该服务进行连接默认数据库执行sql.serviceName" + serviceName);
                    }
                    route = serviceEnum.getRoute();
                    service = serviceEnum.getServiceName();
                }
                String groupServiceName = weaverConfigUtils.getGroupServiceName(service);
                Map<String, Object> sqlExecuteparams = new HashMap<>();
                // 对SQL进行加密
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                // The entity's SQL is encrypted as received, still Base64-encoded, using SM4 from
                // the symmetric algorithm manager.
                String encSql = encryptionAlgorithm.encrypt(entity.getSql());
                sqlExecuteparams.put("sql", encSql);
                sqlExecuteparams.put("format", entity.getFormat());
                // The groupId sent to the service is the service's own name, not the data-source
                // id.
                sqlExecuteparams.put("groupId", service);
                sqlExecuteparams.put("unnecessaryTenantKey", entity.getUnnecessaryTenantKey());
                String paramsRedisKey = logicBaseCache.paramsStoreWithRedis(entity);
                sqlExecuteparams.put("paramsRedisKey", paramsRedisKey);
                WeaResult<Map<String, Object>> result = sendpostRequest(sqlExecuteparams, WeaResult.class, route, groupServiceName, "executeSql");
                if (result.getCode() == 200) {
                    // A 200 reply returns the service's data map as is. Any other reply yields
                    // error and message holding the reply message, with no code key.
                    return result.getData();
                } else {
                    resultMap.put("error", result.getMsg());
                    resultMap.put("message", result.getMsg());
                    return resultMap;
                }
            }
        } catch (Exception e) {
            logger.error("external:executeSqlException:", e);
            resultMap.put("code", 500);
            resultMap.put("sqlType", "query");
            resultMap.put("status", "FAIL");
            resultMap.put("message", e.getMessage());
            return resultMap;
        }
    }

    /**
     * Runs a call statement. With a linked application, found through the same two-step lookup as
     * getFields, the encrypted SQL is posted to that application's executeSql route. The inner
     * data must report code 200 and status OK to succeed, and a reply that is null or not 200
     * throws WeaException. Without a linked application, the warehouse runProcedure endpoint runs
     * it for the RPC context's tenant and employee. Both success paths return code 200, sqlType
     * call, status OK and a localized success message.
     */
    private Map<String, Object> runProducer(ExecuteSqlEntity entity) {
        // 获取连接id
        String sourceId = entity.getGroupId();
        DsMarkServiceRelation markServerWithId = logicBaseCache.getMarkServerWithId(sourceId);
        DsMarkServiceRelation realGroupId = logicBaseCache.getRealGroupId(markServerWithId.getApplication());
        HashMap<String, Object> resultMap = new HashMap<>();
        WeaResult<Map<String, Object>> result = null;
        if (StringUtils.isNotEmpty(realGroupId.getApplication())) {
            String route = realGroupId.getRoute();
            String service = realGroupId.getApplication();
            // sql加密传输
            Map<String, Object> paramMap = new HashMap<>();
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            String encSql = encryptionAlgorithm.encrypt(entity.getSql());
            paramMap.put("sql", encSql);
            String paramsRedisKey = logicBaseCache.paramsStoreWithRedis(entity);
            paramMap.put("paramsRedisKey", paramsRedisKey);
            result = (WeaResult<Map<String, Object>>) commonRestService.sendpostRequest(paramMap, WeaResult.class, route, commonRestService.getServiceName(service), "executeSql");
            if (result != null && result.getCode() == 200) {
                Map<String, Object> data = result.getData();
                // The inner code is cast to Integer, so the service must return it as a number.
                if (((Integer) data.get("code")).intValue() == 200 && StringUtils.equalsIgnoreCase(Util.null2String(data.get("status")), "OK")) {
                    resultMap.put("code", 200);
                    // records->List
                    resultMap.put("records", data.get("records"));
                    resultMap.put("sqlType", "call");
                    resultMap.put("status", "OK");
                    resultMap.put("message", SystemEnv.getHtmlLabelName(192537L, "查询成功"));
                    return resultMap;
                } else {
                    resultMap.put("code", 500);
                    resultMap.put("sqlType", "call");
                    resultMap.put("status", "FAIL");
                    resultMap.put("message", data.get("message"));
                    return resultMap;
                }
            } else {
                throw new WeaException("返回结果异常:" + JSONObject.toJSONString(result));
            }
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("connId", sourceId);
            param.put("tenantKey", TenantRpcContext.getTenantKey());
            param.put("employeeId", TenantRpcContext.getCurrentEmployeeId());
            // The entity's sql value is sent unchanged as procedureName.
            param.put("procedureName", entity.getSql());
            result = (WeaResult<Map<String, Object>>) commonRestService.postForDataModelConnectWithClient(runProcedureUrl, WeaResult.class, param, MediaType.APPLICATION_JSON);
            if (result != null && result.getCode() == 200) {
                resultMap.put("code", 200);
                // records->List
                Map<String, Object> data = result.getData();
                // The procedure's rows arrive under data and are returned as records.
                resultMap.put("records", data.get("data"));
                resultMap.put("sqlType", "call");
                resultMap.put("status", "OK");
                resultMap.put("message", SystemEnv.getHtmlLabelName(192537L, "查询成功"));
                return resultMap;
            } else {
                resultMap.put("code", 500);
                resultMap.put("sqlType", "query");
                resultMap.put("status", "FAIL");
                resultMap.put("message", result.getMsg());
                return resultMap;
            }
        }
    }

    /**
     * 从keyString中解析出字段名称
     *
     * @param fieldName keyString
     * @return 字段名称
     */
    private String rebuildFieldName(String fieldName) {
        // Returns the third &-separated part of a keyString, so a&b&order_no gives order_no. An
        // empty input comes back as is, and any other number of parts throws WeaException.
        if (StringUtils.isEmpty(fieldName)) {
            return fieldName;
        }
        if (fieldName.split("&").length == 3) {
            return fieldName.split("&")[2];
        } else {
            throw new WeaException("字段名称解析报错,请查看字段名称是否正确");
        }
    }

    /**
     * 外部数据源自定义条件查询
     *
     * @param dbType    数据库类型
     * @param name      模糊匹配的数据源名称
     * @param module    模块
     * @param tenantKey 租户key
     * @return {@link List}<{@link ExternalDataSource}>
     */
    @Override
    public List<ExternalDataSource> getDatasources(String dbType, String name, String module,
                                                   String tenantKey) {
        // Filters listDataSources by name, short type key and tenant key, each ignoring case and
        // each skipped when empty. dbType must be a short key such as mysql, because getDbType
        // holds the output of getRealDb. The tenant filter can only narrow the list further, since
        // listDataSources already keeps only the caller's tenant.
        List<ExternalDataSource> externalDataSources = this.listDataSources(name, module);
        if (StringUtils.isNotEmpty(name)) {
            externalDataSources.removeIf(e -> !StringUtils.containsIgnoreCase(e.getName(), name));
        }
        if (StringUtils.isNotEmpty(dbType)) {
            externalDataSources.removeIf(e -> !e.getDbType().equalsIgnoreCase(dbType));
        }
        if (StringUtils.isNotEmpty(tenantKey)) {
            externalDataSources.removeIf(e -> !e.getTenantKey().equalsIgnoreCase(tenantKey));
        }
        return externalDataSources;
    }


    /**
     * Reads a connection from dbConnectionMap, which maps the id as text to connection JSON. On a
     * miss, it fetches the connection from the external getConnById endpoint and caches the reply
     * text. It returns null when the reply is not 200 or is empty. This class never removes
     * entries, so a cached connection keeps being served from the map.
     */
    public ExternalDataSource getDbConnectionById(Long id) {
        String connectionInfo = dbConnectionMap.get(String.valueOf(id));
        if (StringUtils.isNotEmpty(connectionInfo)) {
            return JSONObject.parseObject(connectionInfo, ExternalDataSource.class);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("id", String.valueOf(id));
            WeaResult weaResult = commonRestService.postForFormWithClient("/sapi/datasource/external/getConnById", WeaResult.class, params);
            if (weaResult.getCode() == 200) {
                String connectionResult = String.valueOf(weaResult.getData());
                if (StringUtils.isNotEmpty(connectionResult)) {
                    dbConnectionMap.put(id.toString(), connectionResult);
                    return JSONObject.parseObject(connectionResult, ExternalDataSource.class);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 同步外部表格列表
     * 此方法将同步对表的权限
     *
     * @param records 表数据
     * @param groupId 数据源等信息
     */
    private void syncExternalTableList(List<Map<String, Object>> records, String groupId) {
        // Records the fetched table ids in the group's DATASOURCE cache entry with a time-to-live
        // of 600 and asks the syncTablePermission endpoint to sync that group. With no cache
        // entry, all ids are stored and the sync runs. With an entry, ids already present as keys
        // of the cached map are removed, and the sync runs only if some remain, overwriting the
        // entry with them. Any exception is logged and swallowed so that listing still succeeds.
        try {
            Map<String, Object> messageMap = new HashMap<>();
            // Every keyString must have at least two &-separated parts, or the exception is caught
            // below and no sync happens.
            List<String> tableIds = records.stream().map(e -> StringUtils.split(Util.null2String(e.get("keyString")), "&")[1]).collect(Collectors.toList());
            String tablePermissionInfo = Util.null2String(logicBaseCache.getBaseCache("DATASOURCE", groupId));
            if (StringUtils.isEmpty(tablePermissionInfo)) {
                messageMap.put(groupId, tableIds);
                logicBaseCache.setBaseCache("DATASOURCE", groupId, JSONObject.toJSONString(messageMap), 600);
                Map<String, Object> params = new HashMap<>();
                params.put("groupId", groupId);
                commonRestService.postForFormWithClient("/sapi/datasource/external/syncTablePermission", WeaResult.class, params, "");
            } else {
                Map map = JSONObject.parseObject(tablePermissionInfo, Map.class);
                Map<String, Object> tablePermissionCache = DsJSONUtil.convertBeanToMap(map);
                Set<String> cacheTableIds = tablePermissionCache.keySet();
                tableIds.removeIf(e -> cacheTableIds.contains(e));
                if (CollectionUtils.isNotEmpty(tableIds)) {
                    messageMap.put(groupId, tableIds);
                    logicBaseCache.setBaseCache("DATASOURCE", groupId, JSONObject.toJSONString(messageMap), 600);
                    Map<String, Object> params = new HashMap<>();
                    params.put("groupId", groupId);
                    commonRestService.postForFormWithClient("/sapi/datasource/external/syncTablePermission", WeaResult.class, params, "");
                }
                logger.info("there has sync tableInfo for the groupId:" + groupId);
            }
        } catch (Exception e) {
            logger.error("sync externalTable error:", e);
        }
    }

    /**
     * 组装逻辑资源目录等逻辑资源权限
     *
     * @param records 表数据
     * @param groupId 数据源
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    private List<Map<String, Object>> assembleRecords(List<Map<String, Object>> records, String groupId) {
        // Writes a permissionId into each record, keyed by the table id from its keyString. A
        // cached DATASOURCE entry for the group is read as a map from table id to permission id.
        // Without one, the getTablePermissionRelation endpoint is asked for all ids in one call. A
        // non-200 reply leaves the records without permissionId, so the caller's permission filter
        // then drops them all.
        if (CollectionUtils.isEmpty(records) || StringUtils.isEmpty(groupId)) return records;
        String tablePermissionCache = Util.null2String(logicBaseCache.getBaseCache("DATASOURCE", groupId));
        // 直接缓存取得
        if (StringUtils.isNotEmpty(tablePermissionCache)) {
            Map map = JSONObject.parseObject(tablePermissionCache, Map.class);
            Map<String, Object> reletionMap = DsMapUtils.conversionMap(map);
            for (Map<String, Object> record : records) {
                String tableId = StringUtils.split(Util.null2String(record.get("keyString")), "&")[1];
                record.put("permissionId", reletionMap.get(tableId));
            }
        }
        // 不存在缓存的话进行远程调用
        else {
            List<String> tableIds = records.stream().map(e -> StringUtils.split(Util.null2String(e.get("keyString")), "&")[1]).collect(Collectors.toList());
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("tableIds", JSONObject.toJSONString(tableIds));
            WeaResult<Map<String, Object>> weaResult = (WeaResult<Map<String, Object>>) commonRestService.postForFormWithClient("/sapi/datasource/external/getTablePermissionRelation", WeaResult.class, params);
            if (weaResult.getCode() != 200) {
                return records;
            }
            Map<String, Object> data = weaResult.getData();
            for (Map<String, Object> record : records) {
                String tableId = StringUtils.split(Util.null2String(record.get("keyString")), "&")[1];
                record.put("permissionId", data.get(tableId));
            }
        }
        return records;
    }

    /**
     * Looks up the outDataSourceLogicService bean by name on every call rather than injecting it.
     */
    private static LogicCommonService getLogicCommonService() {
        return DataSourceSpringContext.getApplicationContext().getBean("outDataSourceLogicService", LogicCommonService.class);
    }

    // 判断是否由当前服务直接执行
    private Boolean checkTargetService() {
        // Returns true when this application is the data-search service's group, or when the
        // deployment is all-in-one and this application is not the second configured service's
        // group. A true result makes executeSql and executeSqlByDataSearch run SQL in this process
        // instead of posting it to the data-search endpoint.
        String serviceName = weaverConfigUtils.getGroupServiceName(dataSearchServiceName);
        String groupServiceName = weaverConfigUtils.getGroupServiceName("weaver-secondev-service");
        logger.info("currentService：{}，groupServiceName：{}", currentService, groupServiceName);
        return (serviceName).equals(currentService) || (weaverConfigUtils.isAllinone() && !(currentService.equalsIgnoreCase(groupServiceName)));
    }

    /**
     * Prepares an entity for local execution and changes it in place. When only serviceName is
     * set, groupId is filled from ServiceEnum. The Base64 SQL is replaced by its decoded text
     * after DatabaseUtil.sqlRepalce. The SQL is plain text afterwards, so an entity must pass
     * through here only once; a second pass would try to Base64-decode plain SQL.
     */
    private void handleExecuteSqlEntity(ExecuteSqlEntity executeSqlEntity) {
        String serviceName = executeSqlEntity.getServiceName();
        if (StringUtils.isNotEmpty(serviceName) && StringUtils.isEmpty(executeSqlEntity.getGroupId())) {
            ServiceEnum serviceEnum = ServiceEnum.getServiceEnumWithString(serviceName);
            if (serviceEnum != null) {
                executeSqlEntity.setGroupId(serviceEnum.getServiceName());
            }
        }
        String sql = executeSqlEntity.getSql();
        if (StringUtils.isNotEmpty(sql)) {
            sql = DatabaseUtil.sqlRepalce(Base64.decodeStr(sql));
            executeSqlEntity.setSql(sql);
        }
    }

    /**
     * @param executeSqlEntity  查询条件
     * @return 结果
     */
    @Override
    public Map<String, Object> executeSqlByDS(ExecuteSqlEntity executeSqlEntity) {
        // Runs an entity through the outDataSourceLogicService bean and shapes the reply by SQL
        // type. An unsupported type returns a 500 FAIL map without running anything. A select
        // returns its first result set as ordered maps with the set's size as count, and an update
        // returns only a success message. Any other type, such as call, returns all result sets
        // under records.
        if (logger.isInfoEnabled()) {
            logger.info("executeSql by dataSearch :{}", JSONObject.toJSONString(executeSqlEntity));
        }
        LogicCommonService logicCommonService = getLogicCommonService();
        // This must run before the type check, because the check needs the decoded SQL.
        handleExecuteSqlEntity(executeSqlEntity);
        String sql = executeSqlEntity.getSql();
        String sqlType = SqlParserUtil.checkExecuteTypeWithDelete(sql, preConfiguration.getDeleteFunction());
        HashMap<String, Object> resultMap = new HashMap<>();
        if (StringUtils.equalsIgnoreCase("unsupport", sqlType)) {
            resultMap.put("sqlType", sqlType);
            resultMap.put("status", "FAIL");
            resultMap.put("code", 500);
            resultMap.put("message", SystemEnv.getHtmlLabelName(184376L, "不支持的sql类型"));
            return resultMap;
        }
        List<List<Map<String, Object>>> resultList;
        try {
            Map<String, Object> result = logicCommonService.executeSql(executeSqlEntity);
            resultList = (List<List<Map<String, Object>>>) result.get("dataList");
        } catch (DwRunSqlException dwRunSqlException) {
            // DwRunSqlException also reports the statement that failed, as errorSql.
            resultMap.put("code", 500);
            resultMap.put("sqlType", sqlType);
            resultMap.put("status", "FAIL");
            resultMap.put("errorSql", dwRunSqlException.getErrorSql());
            resultMap.put("message", dwRunSqlException.getMessage());
            return resultMap;
        } catch (Exception e) {
            logger.error("DataSourceLogError--executeSqlByDS(ExecuteSqlEntity entity):", e);
            resultMap.put("code", 500);
            resultMap.put("sqlType", sqlType);
            resultMap.put("status", "FAIL");
            resultMap.put("message", e.getMessage());
            return resultMap;
        }

        if (StringUtils.equalsIgnoreCase(sqlType, "select")) {
            List<Map<String, Object>> records = resultList.get(0);
            records = getLinkedHashMapList(records);
            resultMap.put("code", 200);
            resultMap.put("sqlType", sqlType);
            resultMap.put("status", "OK");
            resultMap.put("records", records);
            resultMap.put("count", records.size());
            return resultMap;
        } else if (StringUtils.equalsIgnoreCase(sqlType, "update")) {
            resultMap.put("sqlType", sqlType);
            resultMap.put("status", "OK");
            resultMap.put("code", 200);
            resultMap.put("message", SystemEnv.getHtmlLabelName(184359L, "执行成功"));
            return resultMap;
        } else {
            resultMap.put("code", 200);
            // records->List
            resultMap.put("records", resultList);
            resultMap.put("sqlType", sqlType);
            resultMap.put("status", "OK");
            resultMap.put("message", SystemEnv.getHtmlLabelName(192537L, "查询成功"));
            return resultMap;
        }
    }

    /**
     * Turns a remote reply into a result map. A null reply gives code 500, and a non-200 reply
     * gives its own code; both carry status FAIL and a message. A 200 reply returns its data with
     * records rebuilt as ordered maps.
     */
    private static Map<String, Object> parseWeaResult(WeaResult<Map<String, Object>> weaResult) {
        if (weaResult == null || weaResult.getCode() != 200) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("code", weaResult == null ? 500 : weaResult.getCode());
            resultMap.put("status", "FAIL");
            resultMap.put("message", weaResult == null ? "weaResult is null" : weaResult.getMsg());
            return resultMap;
        }
        return getLinkedHashMap(weaResult);
    }

    /**
     * Changes the reply's data map in place, replacing records with LinkedHashMap copies; missing
     * records become an empty list. The data map must not be null.
     */
    private static Map<String, Object> getLinkedHashMap(WeaResult<Map<String, Object>> weaResult) {
        Map<String, Object> data = weaResult.getData();
        Object records = data.get("records");
        List<Map<String, Object>> linkedHashMapList = new ArrayList<>();
        if (!Objects.isNull(records)) {
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) records;
            linkedHashMapList = getLinkedHashMapList(resultList);
        }
        data.put("records", linkedHashMapList);
        return data;
    }

    /**
     * 哈希表列表获取
     *
     * @param resultList 源数据表
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    public static List<Map<String, Object>> getLinkedHashMapList(List<Map<String, Object>> resultList) {
        // Copies each row into a LinkedHashMap and turns a null row into an empty map, so later
        // changes and serialization follow one fixed key order. The copy keeps each source map's
        // current iteration order and does not reorder columns. The list itself must not be null.
        List<Map<String, Object>> linkedHashMaps = new ArrayList<>();
        for (Map<String, Object> resultMap : resultList) {
            if (resultMap == null) {
                resultMap = new HashMap<>();
            }
            // 将hashMap转化为linkedHashMap
            LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>(resultMap);
            linkedHashMaps.add(dataMap);
        }
        return linkedHashMaps;
    }

    /**
     * Runs the entity's SQL and returns one SqlResult per statement. When this process executes
     * SQL itself, it uses the outSqlToolLogicService bean, and local failures come back as a
     * single failure result rather than an exception. Otherwise it posts to the data-search
     * endpoint, and an inner code of 500 becomes a single failure result. Other returned records
     * are converted to SqlResult objects by a JSON round trip, and a non-200 reply throws
     * DSException.
     */
    @Override
    public List<SqlResult> executeSqlByDataSearch(ExecuteSqlEntity entity) {
        if (logger.isInfoEnabled()) {
            logger.info("executeSql by dataSearch :{}", JSONObject.toJSONString(entity));
        }
        if (checkTargetService()) {
            LogicCommonService logicCommonService = DataSourceSpringContext.getApplicationContext().getBean("outSqlToolLogicService", LogicCommonService.class);
            handleExecuteSqlEntity(entity);
            String sql = entity.getSql();
            String sqlType = SqlParserUtil.checkExecuteTypeWithDelete(sql, preConfiguration.getDeleteFunction());
            // An unsupported type is rejected only when SQL is present, so an empty SQL still
            // reaches the logic service.
            if (StringUtils.equalsIgnoreCase("unsupport", sqlType) && StringUtils.isNotEmpty(sql)) {
                SqlResult sqlResult = SqlResult.getFailsResult(SystemEnv.getHtmlLabelName(184376L, "不支持的sql类型"));
                return Collections.singletonList(sqlResult);
            }
            try {
                Map<String, Object> result = logicCommonService.executeSql(entity);
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) result.get("dataList");
                if (CollectionUtils.isEmpty(dataList)) {
                    return new ArrayList<>();
                }
                List<SqlResult> resultList = new ArrayList<>();
                for (Map<String, Object> sqlData : dataList) {
                    SqlResult successResult = SqlResult.getSuccessResult();
                    String sqlStr = Util.null2String(sqlData.get("sql"));
                    List<List<Map<String, Object>>> sqlResultList = (List<List<Map<String, Object>>>) sqlData.get("resultData");

                    // 判断sql类型
                    String sqlTypeDsReturn = Util.null2String(sqlData.get("sqlType"));
                    // 重新判别sql类型：call类型赋值recordsList，否则赋值records及count
                    if (StringUtils.equalsIgnoreCase("call", SqlParserUtil.checkExecuteType(sqlStr))) {
                        successResult.setRecordsList(sqlResultList);
                    } else {
                        successResult.setRecords(sqlResultList.get(0));
                        successResult.setCount(sqlResultList.get(0).size());
                    }
                    successResult.setSql(sqlStr);
                    successResult.setRuntime(Util.null2String(sqlData.get("runTime")));
                    // The reported sqlType is the one the logic service returned, not the one
                    // re-derived above.
                    successResult.setSqlType(sqlTypeDsReturn);
                    // affectedRows不为空时设置影响行数
                    String affectedRows = Util.null2String(sqlData.get("affectedRows"));
                    // affectedRows must be an integer whenever it is present.
                    if (StringUtils.isNotEmpty(affectedRows)) {
                        successResult.setAffectedRows(Integer.parseInt(affectedRows));
                    }
                    resultList.add(successResult);
                }
                return resultList;
            } catch (DwRunSqlException dwRunSqlException) {
                SqlResult failSqlResult = SqlResult.getFailsResult(dwRunSqlException);
                failSqlResult.setSql(dwRunSqlException.getErrorSql());
                return Collections.singletonList(failSqlResult);
            } catch (Exception e) {
                logger.error("DataSourceLogError--executeSqlByDS(ExecuteSqlEntity entity):", e);
                SqlResult failSqlResult = SqlResult.getFailsResult(e);
                return Collections.singletonList(failSqlResult);
            }
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("params", JSONObject.toJSONString(entity));
            String paramsRedisKey = logicBaseCache.paramsStoreWithRedis(entity);
            params.put("paramsRedisKey", paramsRedisKey);
            WeaResult<Map<String, Object>> result = (WeaResult<Map<String, Object>>) commonRestService.postForForm("", EXECUTE_SQL_URL, WeaResult.class, params);
            // 远程调用
            if (result.getCode() == 200) {
                Map<String, Object> data = result.getData();
                // The inner code is compared as text, so a numeric 500 and the text 500 both count
                // as failure.
                if (Util.null2String(data.get("code")).equals("500")) {
                    SqlResult sqlResult = SqlResult.getFailsResult(Util.null2String(data.get("message")));
                    sqlResult.setSql(Util.null2String(data.get("errorSql")));
                    return Collections.singletonList(sqlResult);
                }
                Object records = data.get("records");
                // json list转化
                return JSONObject.parseArray(JSONObject.toJSONString(records), SqlResult.class);
            }
            throw new DSException(result.getMsg());
        }
    }

    /**
     * Rewrites SQL through the parser service for the given database id, tagged with the external
     * dataset source type and the calling operation's name. On any exception the SQL is returned
     * unchanged, so a failed rewrite still runs the SQL the builder generated.
     */
    private String parseSql(String sql, String databaseId, String url) {
        try {
            return parserService.parseAndRecord(sql, databaseId, url, SourceType.EXTERNALDATASET.getFace());
        } catch (Exception e) {
            return sql;
        }
    }

}

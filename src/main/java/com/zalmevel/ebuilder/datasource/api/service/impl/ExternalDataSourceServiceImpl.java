/*
 * Runs Base64-encoded SQL against a configured external data source after a tenant check, stores
 * data source records with a Base64-encoded password, and records which permission id belongs to
 * each table of a data source group. executeSql looks up the data source through
 * ExternalDataService, compares tenants, then drives a RecordSetDataSource and packs the outcome
 * into a map of code, status and message. updateConnectionInfo reads the stored record with
 * getConnById, refreshes the shared ExternalDataService.dbConnectionMap, inserts or updates the
 * row, and then drops the pooled connections for that id. updateTablePermissionInfo either adds
 * missing relations and rebuilds the relation cache in this service or passes the first group to a
 * REST sync endpoint. checkTablePermission and getTablePermissionRelation read those relations
 * back.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.conn.ConnectionPool;
import com.zalmevel.ebuilder.datasource.api.conn.DBConnectionPool;
import com.zalmevel.ebuilder.datasource.api.conn.RecordSetDataSource;
import com.zalmevel.ebuilder.datasource.api.dao.DsTablePermissionRelationMapper;
import com.zalmevel.ebuilder.datasource.api.dao.ExternalDataSourceMapper;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.entity.DataRightType;
import com.zalmevel.ebuilder.datasource.api.entity.DsTablePermissionRelation;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.ColumnTypeNameEnum;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDataSourceService;
import com.zalmevel.ebuilder.datasource.api.util.SqlParserUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExternalDataSourceServiceImpl implements ExternalDataSourceService {

    private static final Logger logger = LoggerFactory.getLogger(ExternalDataSourceServiceImpl.class);

    /**
     * Supplies data source lookups by id and owns the static dbConnectionMap that
     * updateConnectionInfo keeps in step with saved records.
     */
    @Autowired
    private ExternalDataService externalDataService;

    @Autowired
    private ExternalDataSourceMapper externalDataSourceMapper;

    /**
     * Decides whether table permissions are handled locally, and holds the per-group cache of
     * table id to permission id as JSON.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;

    @Autowired
    private DsTablePermissionRelationMapper dsTablePermissionRelationMapper;

    @Autowired
    private PermissionShareService permissionShareService;

    @Autowired
    private CommonRestService commonRestService;

    /**
     * Decoding the SQL and classifying it run before the try block, so failures there reach the
     * caller. Anything thrown later becomes a map with code 500 and the exception message instead
     * of an exception.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog-->ExecuteSqlEntity:{}", JSONObject.toJSONString(entity));
        }
        Map<String, Object> resultMap = new HashMap<>();
        // The request carries the SQL text Base64-encoded, so it is decoded before it is
        // classified or run.
        String sqlStr = Base64.decodeStr(entity.getSql());
        String dataSourceId = entity.getGroupId();
        List<SqlParamEntity> params = entity.getParams();
        Boolean format = entity.getFormat();
        //检查执行的类型，仅支持select insert update delete 四种，其他不支持执行，直接返回错误信息
        String executeType = SqlParserUtil.checkExecuteType(sqlStr);
        try {
            // The group id doubles as the data source id, so a non-numeric value throws
            // NumberFormatException here and ends in the 500 response.
            ExternalDataSource dataSource = externalDataService.getESBDBById(Long.valueOf(dataSourceId));
            String targerTenantKey = dataSource.getTenantKey();
            // 优先使用当前上下文的租户，上下文租户为空时使用请求中的TenantKey
            String contextTenantKey = TenantRpcContext.getTenantKey();
            // Example: an empty context tenant with a request tenant of T1 gives T1. A non-empty
            // context tenant always wins over the request.
            String currentTenantKey = StringUtils.isNotEmpty(contextTenantKey) ? contextTenantKey : entity.getTenantKey();
            logger.info("DataSourceLog--executeForQuery--currentTenantKey:{}--targerTenantKey:{}",currentTenantKey,targerTenantKey);
            // The comparison ignores case, so T1 and t1 count as the same tenant. A mismatch
            // returns 403 before any statement reaches the database.
            if (!StringUtils.equalsIgnoreCase(currentTenantKey, targerTenantKey)) {
                resultMap.put("code", 403);
                resultMap.put("status", "NOPERMISSION");
                resultMap.put("message", SystemEnv.getHtmlLabelName(192541L, "当前租户无数据库权限"));
                return resultMap;
            }

            // Built from the same id string that was used for the lookup, so the statement runs
            // against the data source whose tenant was just checked.
            RecordSetDataSource recordSetDataSource = new RecordSetDataSource(dataSourceId);
            if (StringUtils.equals(executeType, "select")) {
                if (CollectionUtils.isNotEmpty(params)) {
                    // The single parameter list becomes a one-element batch, so the parameterised
                    // path binds and runs the statement exactly once.
                    List<List<SqlParamEntity>> objects = new ArrayList<>(Collections.singleton(params));
                    recordSetDataSource.executeBatchSqlWithParams(sqlStr, objects,"select");
                } else {
                    recordSetDataSource.executeSqlQuery(sqlStr);
                }
                List records = recordSetDataSource.getArray();
                List<Map<String, Object>> recordList = new ArrayList<>();
                String[] columnName = recordSetDataSource.getColumnName();
                String[] columnTypeName = recordSetDataSource.getColumnTypeName();
                // A missing format flag is treated as false, which leaves the raw column values
                // untouched.
                if (format == null) {
                    format = false;
                }
                for (Object record : records) {
                    // LinkedHashMap keeps the keys in the column order reported by the result set.
                    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                    for (int i = 0; i < columnName.length; i++) {
                        String column = columnName[i];
                        // Each record is an Object array whose index i lines up with columnName[i]
                        // and columnTypeName[i].
                        Object value = ((Object[]) record)[i];
                        if (format) {
                            // With format on, every value passes through Util.null2String before
                            // it is stored, so the row holds that converted form rather than the
                            // driver's object.
                            value = Util.null2String(value);
                        }
                        // Only DATETIME columns with a non-null value longer than 19 characters
                        // are cut. A 23-character value keeps its first 19 characters, and shorter
                        // values pass through unchanged.
                        if (ColumnTypeNameEnum.DATETIME.name().equals(columnTypeName[i]) && !Objects.isNull(value) && value.toString().length() > 19) {
                            //时间值超过19位时截取为 yyyy-MM-dd HH:mm:ss
                            map.put(column, value.toString().substring(0, 19));
                        } else {
                            map.put(column, value);
                        }
                    }
                    recordList.add(map);
                }
                resultMap.put("code", 200);
                resultMap.put("records", recordList);
                // count is the number of rows mapped, which equals the size of the records list.
                resultMap.put("count", recordList.size());
                resultMap.put("sqlType", executeType);
                resultMap.put("status", "OK");
                resultMap.put("message", SystemEnv.getHtmlLabelName(192537L, "查询成功"));
                if (logger.isInfoEnabled()) {
                    logger.info("查询查询成功:result:{}", JSON.toJSONString(resultMap));
                }
                return resultMap;
            } else if (StringUtils.equals(executeType, "insert") || StringUtils.equals(executeType, "update") || StringUtils.equals(executeType, "delete")) {
                if (CollectionUtils.isNotEmpty(params)) {
                    List<List<SqlParamEntity>> objects = new ArrayList<>(Collections.singleton(params));
                    // The batch is tagged update for insert and delete too, so all three write
                    // types share one execution path.
                    recordSetDataSource.executeBatchSqlWithParams(sqlStr, objects,"update");
                } else {
                    recordSetDataSource.executeSqlUpdate(sqlStr);
                }
                resultMap.put("code", 200);
                resultMap.put("sqlType", executeType);
                resultMap.put("status", "OK");
                resultMap.put("message", SystemEnv.getHtmlLabelName(192504L, "执行成功"));
                return resultMap;
            } else {
                // Any type the parser reports other than the four handled above is refused with
                // 400, and nothing is sent to the database.
                resultMap.put("code", 400);
                resultMap.put("sqlType", executeType);
                resultMap.put("status", "FAIL");
                resultMap.put("message", SystemEnv.getHtmlLabelName(192521L, "不支持的sql类型"));
                return resultMap;
            }
        } catch (Exception e) {
            logger.error("DataSourceLogError--executeSql(ExecuteSqlEntity entity):", e);
            resultMap.put("code", 500);
            // The failure response always reports sqlType as query, whatever statement type was
            // requested.
            resultMap.put("sqlType", "query");
            resultMap.put("status", "FAIL");
            resultMap.put("message", e.getMessage());
            return resultMap;
        }
    }

    /**
     * 根据id查询数据
     */
    @Override
    public ExternalDataSource getConnById(String id) {
        // An empty id returns null without touching the mapper. Mapper exceptions are logged and
        // rethrown, so callers must handle them.
        try {
            if (StringUtils.isEmpty(id)) {
                return null;
            }
            // The lookup goes through getDataByIdWithDelete, and its result decides whether
            // updateConnectionInfo inserts or updates.
            ExternalDataSource externalDataSource = externalDataSourceMapper.getDataByIdWithDelete(Long.parseLong(id));
            // The password is decoded only when encodeMark is true. Records saved without a
            // password keep the stored value as is.
            if (externalDataSource != null && externalDataSource.getEncodeMark() != null && externalDataSource.getEncodeMark()) {
                externalDataSource.setDbPassword(Base64.decodeStr(externalDataSource.getDbPassword()));
            }
            return externalDataSource;
        } catch (Exception e) {
            logger.error("ExternalDataSourceError:getConnById", e);
            throw e;
        }
    }

    /**
     * 维护连接池
     */
    @Override
    public Boolean updateConnectionInfo(ExternalDataSource externalDataSource) {
        // The existing record is read first because its absence, together with deleteType, decides
        // between insert and update.
        try {
            ExternalDataSource dataSource = getConnById(Util.null2String(externalDataSource.getId()));
            // A deleteType of 0 keeps the source in the shared map, and any other value removes
            // it. The entry is serialised before saveData or upDateData encode the password, so it
            // holds the password as passed in.
            if (externalDataSource.getDeleteType() == 0) {
                ExternalDataService.dbConnectionMap.put(externalDataSource.getId(), JSONObject.toJSONString(externalDataSource));
            } else {
                ExternalDataService.dbConnectionMap.remove(externalDataSource.getId());
            }
            // A new row is inserted only when none exists and deleteType is 0. Every other case
            // goes through upDateData, including marking an existing source as deleted.
            if (dataSource == null && externalDataSource.getDeleteType() == 0) {
                saveData(externalDataSource);
            } else {
                upDateData(externalDataSource);
            }
            //更新后，需要清理老连接池，用于重新创建新连接池
            DBConnectionPool remove = ConnectionPool.poolMap.remove(externalDataSource.getId());
            if (remove != null) {
                remove.destroy();
            }
        } catch (Exception e) {
            logger.error("updateConnectionInfoError:", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean updateTablePermissionInfo(Map<String, List<String>> tableIdMap) {
        //在数据源服务内直接处理，否则通过http调用同步权限接口
        if (logicBaseCache.checkTargetService("weaver-datasource-service")) {
            if (MapUtils.isEmpty(tableIdMap)) {
                return true;
            }
            tableIdMap.forEach((groupId, tableIdList) -> {
                boolean needUpdateCache = false;
                List<DsTablePermissionRelation> dsTablePermissionRelations = new ArrayList<>();
                // The cached value for a group is a JSON map from table id to permission relation
                // id.
                String tablePermissionInfo = Util.null2String(logicBaseCache.getTablePermissionRelationCache(groupId));
                if (StringUtils.isNotEmpty(tablePermissionInfo)) {
                    Map<String, Object> cacheMap = DsMapUtils.conversionMap(JSONObject.parseObject(tablePermissionInfo, Map.class));
                    Set<String> cacheTableIds = cacheMap.keySet();
                    // Removes the cached ids from the caller's own list in place, leaving only ids
                    // the cache does not know about.
                    tableIdList.removeIf(cacheTableIds::contains);
                    if (!CollectionUtils.isEmpty(tableIdList)) {
                        //有差的目前走数据库判断是否存在
                        needUpdateCache = true;
                        // Keeps only the ids that also have no row in the database. These are the
                        // ids that get new relation records.
                        List<String> notExistTableIds = checkTableIdExist(tableIdList, groupId);
                        //不存在的话，组装数据并更新
                        if (!CollectionUtils.isEmpty(notExistTableIds)) {
                            logger.info("Hit cache");
                            dsTablePermissionRelations = assembleTablePermissionRelation(groupId, notExistTableIds);
                        }
                    }
                } else {
                    needUpdateCache = true;
                    List<String> notExistTableIds = checkTableIdExist(tableIdList, groupId);
                    //不存在的话，组装数据并更新
                    if (!CollectionUtils.isEmpty(notExistTableIds)) {
                        logger.info("Miss cache");
                        dsTablePermissionRelations = assembleTablePermissionRelation(groupId, notExistTableIds);
                    }
                }
                // Inserts in one batch call. The list stays empty when every id was already cached
                // or stored.
                if (!CollectionUtils.isEmpty(dsTablePermissionRelations)) {
                    logger.info("Table data needs to be updated");
                    dsTablePermissionRelationMapper.insertTablePermissionRelationBache(dsTablePermissionRelations);
                }
                // The cache is rebuilt from the database whenever any id was missing from the
                // cache, even if nothing new was inserted.
                if (needUpdateCache) {
                    Map<String, Long> tableIdAndPermissionIdMap = new HashMap<>();
                    Long countNumber = dsTablePermissionRelationMapper.getCountByGroupIdAndSourceType(SourceType.EXTERNAL, groupId);
                    // Above 1000 rows the relations are read in pages of 999, and the page count
                    // is an integer division. For example, 2500 rows gives 2500 / 999 = 2
                    // iterations.
                    if (countNumber != null && countNumber > 1000) {
                        //按999条分页查询
                        //计算分几次
                        long pageSize = countNumber / 999;
                        for (long i = 0; i < pageSize; i++) {
                            Page<List<DsTablePermissionRelation>> page = new Page<>(999, i, false);
                            //分页查询所有信息
                            Page<DsTablePermissionRelation> infoByGroupIdAndSourceType = dsTablePermissionRelationMapper.getInfoByGroupIdAndSourceType(page, SourceType.EXTERNAL, groupId);
                            List<DsTablePermissionRelation> records = infoByGroupIdAndSourceType.getRecords();
                            if (!CollectionUtils.isEmpty(records)) {
                                tableIdAndPermissionIdMap.putAll(records.stream().collect(Collectors.toMap(DsTablePermissionRelation::getTableId, DsTablePermissionRelation::getId)));
                            }
                        }
                    } else {
                        // For 1000 rows or fewer, the query runs with an empty table id list. If
                        // it returns nothing, the relations just assembled fill the cache instead.
                        List<DsTablePermissionRelation> infoByGroupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(SourceType.EXTERNAL, groupId, new ArrayList<>());
                        //如果需要更新权限信息，数据库已存在表权限信息，直接获取，否则就取创建的
                        if (CollectionUtils.isEmpty(infoByGroupIdAndTableIds)) {
                            infoByGroupIdAndTableIds = dsTablePermissionRelations;
                        }
                        // Collectors.toMap throws IllegalStateException if two relations share a
                        // table id, which aborts this group and the rest of forEach.
                        tableIdAndPermissionIdMap = infoByGroupIdAndTableIds.stream().collect(Collectors.toMap(DsTablePermissionRelation::getTableId, DsTablePermissionRelation::getId));
                    }
                    // Replaces the whole cached map for the group with the freshly read table id
                    // to permission id pairs.
                    logicBaseCache.setTablePermissionRelationCache(groupId, JSONObject.toJSONString(tableIdAndPermissionIdMap));
                }
            });
            return true;
        } else {
            //一个数据源对应多个表，目前只支持一组数据源的表入缓存，这里取第一个数据源进行操作
            Set<String> groupIdSet = tableIdMap.keySet();
            String groupId = "";
            List<String> tableIds = new ArrayList<>();
            Iterator<String> iterator = groupIdSet.iterator();
            if (iterator.hasNext()) {
                String groupIdData = iterator.next();
                groupId = groupIdData;
                tableIds = tableIdMap.get(groupIdData);
            }
            //先存储到缓存里，再调用同步接口
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put(groupId, tableIds);
            // The table ids are handed over through this DATASOURCE cache entry, keyed by group id
            // with a lifetime argument of 10 * 60. The request below carries only the group id.
            logicBaseCache.setBaseCache("DATASOURCE",groupId,JSONObject.toJSONString(messageMap),10 * 60);
            Map<String, Object> params = new HashMap<>();
            params.put("groupId", groupId);
            // The method returns the Boolean data of the remote WeaResult, so the caller sees the
            // remote service's answer.
            WeaResult<Boolean> result = (WeaResult<Boolean>) commonRestService.postForFormWithClient("/sapi/datasource/external/syncTablePermission", WeaResult.class, params, "");
            return result.getData();
        }
    }

    /**
     * Returns the same list it was given, with ids that already have a relation row removed. An
     * empty or null input gives a new empty list.
     */
    private List<String> checkTableIdExist(List<String> tableIdList, String groupId) {
        List<String> notExistTableIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(tableIdList)) {
            return notExistTableIds;
        }
        List<DsTablePermissionRelation> infoByGroupIdAndTableIds = new ArrayList<>();
        List<String> existTableIds = new ArrayList<>();
        //暂时只支持1000条数据，大于1000，分割多次操作
        if (tableIdList.size() > 1000) {
            List<List<String>> partition = Lists.partition(tableIdList, 999);
            for (List<String> list : partition) {
                List<DsTablePermissionRelation> groupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(SourceType.EXTERNAL, groupId, list);
                existTableIds.addAll(groupIdAndTableIds.stream().map(DsTablePermissionRelation::getTableId).collect(Collectors.toList()));
            }
        } else {
            infoByGroupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(SourceType.EXTERNAL, groupId, tableIdList);
            existTableIds = infoByGroupIdAndTableIds.stream().map(DsTablePermissionRelation::getTableId).collect(Collectors.toList());
        }

        // Filtering happens on the input list itself, so updateTablePermissionInfo's tableIdList
        // is reduced as well.
        tableIdList.removeIf(existTableIds::contains);
        return tableIdList;
    }

    /**
     * Each table id gets a new record with an id from IdGenerator, creation and update times set
     * to now, source type EXTERNAL, and the given group. Nothing is saved here.
     */
    private List<DsTablePermissionRelation> assembleTablePermissionRelation(String groupId, List<String> tableIds) {
        List<DsTablePermissionRelation> dsTablePermissionRelations = new ArrayList<>();
        if (CollectionUtils.isEmpty(tableIds)) {
            return dsTablePermissionRelations;
        }
        for (String notExistTableId : tableIds) {
            DsTablePermissionRelation dsTablePermissionRelation = new DsTablePermissionRelation();
            dsTablePermissionRelation.setTableId(notExistTableId);
            dsTablePermissionRelation.setId(IdGenerator.generate());
            dsTablePermissionRelation.setUpdateTime(new Date());
            dsTablePermissionRelation.setCreateTime(new Date());
            dsTablePermissionRelation.setSourceType(SourceType.EXTERNAL);
            dsTablePermissionRelation.setGroupId(groupId);
            dsTablePermissionRelations.add(dsTablePermissionRelation);
        }
        return dsTablePermissionRelations;
    }


    @Override
    public Map<Long, Boolean> checkTablePermission(List<Long> permissionIdsList) {
        // An empty or null list returns an empty map without calling the permission service.
        if (CollectionUtils.isEmpty(permissionIdsList)) {
            return new HashMap<>();
        }
        // Asks the share service for VIEW permission on each relation id, with module ds and fixed
        // argument 1. The result maps each id to its answer.
        return permissionShareService.hasPermission(DataRightType.VIEW.getPermissionId(), permissionIdsList, "ds", "1", null, null, null);
    }

    /**
     * Maps table id to permission relation id for the group's EXTERNAL relations. Ids with no
     * relation row are simply absent from the result.
     */
    @Override
    public Map<String, Object> getTablePermissionRelation(String groupId, List<String> tableIds) {
        Map<String, Object> resultData = new HashMap<>();
        //超过1000，需要分割多次
        if (tableIds.size() > 1000) {
            List<List<String>> partition = Lists.partition(tableIds, 999);
            for (List<String> list : partition) {
                List<DsTablePermissionRelation> groupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(SourceType.EXTERNAL, groupId, list);
                resultData.putAll(groupIdAndTableIds.stream().collect(Collectors.toMap(DsTablePermissionRelation::getTableId, DsTablePermissionRelation::getId)));
            }
            return resultData;
        }
        List<DsTablePermissionRelation> infoByGroupIdAndTableIds = dsTablePermissionRelationMapper.getInfoByGroupIdAndTableIds(SourceType.EXTERNAL, groupId, tableIds);
        // Collectors.toMap throws IllegalStateException if the query returns two relations for the
        // same table id.
        return infoByGroupIdAndTableIds.stream().collect(Collectors.toMap(DsTablePermissionRelation::getTableId, DsTablePermissionRelation::getId));
    }

    @Override
    public void saveData(ExternalDataSource externalDataSource) {
        // The password on the passed object is replaced by its Base64 form, and encodeMark is set
        // so getConnById knows to decode it. An empty password is stored as it is.
        String dbPassword = externalDataSource.getDbPassword();
        if (StringUtils.isNotEmpty(dbPassword)) {
            externalDataSource.setDbPassword(Base64.encode(dbPassword));
            externalDataSource.setEncodeMark(true);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date create = new Date(System.currentTimeMillis());
        // On insert, updateTime is cleared and createTime is set to the current time as text in
        // the pattern below.
        externalDataSource.setUpdateTime(null);
        externalDataSource.setCreateTime(format.format(create));
        externalDataSourceMapper.saveData(externalDataSource);
    }

    @Override
    public void upDateData(ExternalDataSource externalDataSource) {
        // Encodes the given password the same way as saveData, so callers pass the decoded
        // password, as getConnById returns it.
        String dbPassword = externalDataSource.getDbPassword();
        if (StringUtils.isNotEmpty(dbPassword)) {
            externalDataSource.setDbPassword(Base64.encode(dbPassword));
            externalDataSource.setEncodeMark(true);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date update = new Date(System.currentTimeMillis());
        // On update, only updateTime gets the current time, and createTime is cleared on the
        // object before the mapper call.
        externalDataSource.setUpdateTime(format.format(update));
        externalDataSource.setCreateTime(null);
        externalDataSourceMapper.updateData(externalDataSource);
    }

}

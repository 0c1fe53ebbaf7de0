/*
 * Serves data-source requests for one integration group, either inside this program or over HTTP
 * to the integration service. Each data method asks LogicBaseCache whether this program is the
 * target for the group. If it is, the method fetches the group's data-set bean, LogicCommonService
 * or LogicDataService and calls it directly. Otherwise it serialises its argument to JSON
 * (SM4-encrypting it for the query calls), posts it as a form to the group's integration route
 * through sendpostReq, and unwraps the WeaResult. On the remote path, any reply code other than
 * 200 becomes a WeaException, and the calls wrapped in try blocks log any exception and rethrow
 * it.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemCropInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemInterfaceInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemQuery;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Overrides the DataServiceParentImpl data calls and adds public cache, SQL-check and permission
 * calls that follow the same local-or-remote split.
 */
@AopClass
@Service
public class IntegrationDataService extends DataServiceParentImpl {

    private static final Logger logger = LoggerFactory.getLogger(IntegrationDataService.class);

    /**
     * Answers the routing questions: the real application mapped from a group, whether this
     * program is the target, and the route and service name. It also holds the DATASOURCE cache
     * entries that the clear methods remove.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;

    /**
     * Looks up the group's beans by group, an id (empty, source id or table id) and a bean name;
     * the callers cast the result to DataServiceParentImpl or LogicCommonService.
     */
    @Autowired
    private DataSourceBeanUtil dataSourceBeanUtil;

    /**
     * Sends the form posts built in sendpostReq and maps the cached service name to the one that
     * is actually called.
     */
    @Autowired
    private CommonRestService commonRestService;

    @Autowired
    private FieldUtils fieldUtils;

    /**
     * Fills system information into a QueryDto before the stat and count queries are routed.
     */
    @Autowired
    private FieldConvertUtil fieldConvertUtil;

    /**
     * Group id used for every routing check, bean lookup and remote post in this class; no call
     * routes on the group id carried by the incoming query.
     */
    private static final String GROUP_ID = "weaver-ebuilder-component-manager-service";

    /**
     * Posts params as a form to the group's integration endpoint and parses the reply into clazz.
     * The route and real service name come from the cache for groupId; for example, route "r" and
     * path "getGroups" give "/sapi/r/logic/data/integration/getGroups". Callers therefore pass
     * only the last path segment.
     */
    public <T> T sendpostReq(Map<String, Object>  params, String groupId, Class<T> clazz, String path) {
        Map<String, String> map = logicBaseCache.getRouteAndServiceName(groupId);
        path = String.format("/sapi/%s/logic/data/integration/", map.get("route")) + path;
        return commonRestService.postForForm(commonRestService.getServiceName(map.get("realServiceName")), path, clazz, params);
    }

    @Override
    public List<Map<String, Object>> getGroups(GroupQuery groupQuery) {
        if (logger.isInfoEnabled()) {
            logger.info("IntegrationDataService:getGroups:param:{}", JSON.toJSONString(groupQuery));
        }
        try {
            // Here the target check is made on the application of the real group mapped from
            // GROUP_ID, not on GROUP_ID itself as in getListData, getChartData and executeSql.
            DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(GROUP_ID);
            String realGroupId = serviceRelation.getApplication();
            if (logicBaseCache.checkTargetService(realGroupId)) {
                // Local path: the data-set bean looked up with an empty id does the work through
                // its own getGroups.
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, "", "DataSetServiceImpl");
                return dataSetServiceImpl.getGroups(groupQuery);
            }
            Map<String, Object> map = new HashMap<>();
            // The remote route reads the query from the form key "groupQuery" as plain JSON,
            // without encryption.
            map.put("groupQuery", JSONObject.toJSONString(groupQuery));
            WeaResult<List<Map<String, Object>>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getGroups");
            // A null reply or any code other than 200 becomes a WeaException carrying both the
            // reply and the query.
            if (weaResult == null || weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService--getGroups is error:" + JSONObject.toJSONString(weaResult) + ", params is :" + DsJSONUtil.stringify(groupQuery));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        if (logger.isInfoEnabled()) {
            logger.info("IntegrationDataService:getTablesByPage:param:{}", JSON.toJSONString(tableQuery));
        }
        try {
            DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(GROUP_ID);
            String realGroupId = serviceRelation.getApplication();
            // Local path: tables come from LogicCommonService.allTables and are reshaped into the
            // same map form that the remote route returns.
            if (logicBaseCache.checkTargetService(realGroupId)) {
                HashMap<String, Object> resultMap = new HashMap<>();
                LogicCommonService logicCommonService = (LogicCommonService) dataSourceBeanUtil.getBean(GROUP_ID, "", "LogicCommonService");
                Page<LogicTable> logicTablePage = logicCommonService.allTables(tableQuery);
                List<LogicTable> records =  logicTablePage.getRecords();
                // The size and current values echo the requested page size and page number, not
                // values read from the returned page; only total comes from the page.
                List<Map<String, Object>> mapResult = delRecords(records, tableQuery.getGroupId());
                resultMap.put("records",  mapResult);
                resultMap.put("size", tableQuery.getPageSize());
                resultMap.put("current", tableQuery.getPageNo());
                resultMap.put("total", logicTablePage.getTotal());
                return resultMap;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("tableQuery", JSONObject.toJSONString(tableQuery));
            // The remote route is named getAllTables, not getTablesByPage, and it reads the query
            // from "tableQuery" as plain JSON.
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getAllTables");
            if (weaResult == null || weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService--getTablesByPage is error:" + JSONObject.toJSONString(weaResult) + ", params is :" + DsJSONUtil.stringify(tableQuery));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    /**
     * Turns each table into a map of its bean properties plus three keys: name from the table
     * text, isPhysical from showSqlFilter, and the given groupId. The order of the records is
     * kept, and a null or empty list gives a new empty list.
     */
    private List<Map<String, Object>> delRecords(List<LogicTable> records, String groupId) {
        if (CollectionUtils.isEmpty(records)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (LogicTable record : records) {
            Map<String, Object> logicTableMap = BeanUtil.beanToMap(record);
            logicTableMap.put("name", record.getTableText());
            logicTableMap.put("isPhysical", record.getShowSqlFilter());
            logicTableMap.put("groupId", groupId);
            result.add(logicTableMap);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog => fieldQuery:{},", JSONObject.toJSONString(fieldQuery));
        }
        fieldQuery.getSourceId();
        try {
            DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(GROUP_ID);
            String realGroupId = serviceRelation.getApplication();
            // The local data-set bean is looked up with the query's source id, not a table id.
            if (logicBaseCache.checkTargetService(realGroupId)) {
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, fieldQuery.getSourceId(), "DataSetServiceImpl");
                return  dataSetServiceImpl.getFields(fieldQuery);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("fieldQuery", JSONObject.toJSONString(fieldQuery));
            // The remote route is getAllField, and the whole reply is logged before its code is
            // checked.
            WeaResult<List<Map<String, Object>>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getAllField");
            if (logger.isInfoEnabled()) {
                logger.info("IntegrationDataService-fieldsResult:{}", DsJSONUtil.stringify(weaResult));
            }
            if (weaResult == null || weaResult.getCode() != 200) {
                // Unlike the other calls, the message carries only the reply's msg, or the text
                // "weaResult is null" when there is no reply.
                throw new WeaException("IntegrationDataService getFields interface is error:" + DsJSONUtil.stringify(weaResult == null ? "weaResult is null" : weaResult.getMsg()));
            }

            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        queryDto.getGroupId();
        try {
            // Here the check is made on GROUP_ID directly, not on the application mapped from it.
            if (logicBaseCache.checkTargetService(GROUP_ID)) {
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, queryDto.getTableId(), "DataSetServiceImpl");
                return dataSetServiceImpl.getListData(queryDto);
            }
            // The whole query is serialised to JSON and then SM4-encrypted with the symmetric
            // algorithm from the manager; the route reads the ciphertext from "queryDto".
            String query = JSONObject.toJSONString(queryDto);
            Map<String, Object> map = new HashMap<>();
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            map.put("queryDto", query);
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, GROUP_ID , WeaResult.class, "getListData");
            // Any code other than 200 is rethrown as a WeaException carrying the reply and the
            // unencrypted query.
            if (weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService getListData is error:" + DsJSONUtil.stringify(weaResult) + ", params is :" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(GROUP_ID)) {
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, queryDto.getTableId(), "DataSetServiceImpl");
                return dataSetServiceImpl.getChartData(queryDto);
            }
            // Same encryption as getListData: the JSON of the whole query is SM4-encrypted before
            // it is posted.
            String query = JSONObject.toJSONString(queryDto);
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            // Capacity 2 holds the single "queryDto" entry without resizing.
            Map<String, Object> map = new HashMap<>(2);
            map.put("queryDto", query);
            WeaResult<List<Map<String, Object>>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getChartData");
            if (weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService getChartData interface is error:" + DsJSONUtil.stringify(weaResult) + ", params is:" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getStatData(QueryDto queryDto) {
        try {
            // System information is filled in before the group id is read and before either path
            // is taken, so both the local bean and the remote route receive it.
            fieldConvertUtil.buildSystemInfo(queryDto);
            String groupId = queryDto.getGroupId();
            DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(GROUP_ID);
            String realGroupId = serviceRelation.getApplication();
            if (logicBaseCache.checkTargetService(realGroupId)) {
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, queryDto.getTableId(), "DataSetServiceImpl");
                return  dataSetServiceImpl.getStatData(queryDto);
            }
            String query = JSONObject.toJSONString(queryDto);
            // The group id read above is written back only after the JSON was taken, so it reaches
            // the caller's object and the error message but not the encrypted request.
            queryDto.setGroupId(groupId);
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            Map<String, Object> map = new HashMap<>();
            map.put("queryDto", query);
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getStatData");
            if (weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService getStatData is error:" + DsJSONUtil.stringify(weaResult) + ", params is :" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getCountData(QueryDto queryDto) {
        try {
            // As in getStatData, system information is filled in before routing and reaches both
            // paths.
            fieldConvertUtil.buildSystemInfo(queryDto);
            String groupId = queryDto.getGroupId();
            DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(GROUP_ID);
            String realGroupId = serviceRelation.getApplication();
            if (logicBaseCache.checkTargetService(realGroupId)) {
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, queryDto.getTableId(), "DataSetServiceImpl");
                return  dataSetServiceImpl.getCountData(queryDto);
            }
            String query = JSONObject.toJSONString(queryDto);
            // As in getStatData, this write-back follows serialisation and so leaves the encrypted
            // request as already built.
            queryDto.setGroupId(groupId);
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            Map<String, Object> map = new HashMap<>();
            map.put("queryDto", query);
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getCountData");
            if (weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService getCountData is error:" + DsJSONUtil.stringify(weaResult) + ", params is :" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        try {
            DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(GROUP_ID);
            String realGroupId = serviceRelation.getApplication();
            if (logicBaseCache.checkTargetService(realGroupId)) {
                // The local bean is looked up with the option query's table id.
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl)  dataSourceBeanUtil.getBean(
                        GROUP_ID, fieldOptionQueryDto.getTableId(), "DataSetServiceImpl");
                return  dataSetServiceImpl.getFieldOptions(fieldOptionQueryDto);
            }
            String query = JSONObject.toJSONString(fieldOptionQueryDto);
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            Map<String, Object> map = new HashMap<>();
            // The remote route reads the encrypted option query from the key "fieldOptionQuery",
            // not "queryDto".
            map.put("fieldOptionQuery", query);
            WeaResult<List<Map<String, Object>>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getFieldOptions");
            if (weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService getFieldOptions is error:" + DsJSONUtil.stringify(weaResult) + ", params is :" + DsJSONUtil.stringify(fieldOptionQueryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    @Override
    public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
        try {
            // Local path: the result is combined from this class's own getChartData and
            // getCountData, and each of them repeats its own routing check.
            if (logicBaseCache.checkTargetService(GROUP_ID)) {
                Map<String, Object> resultMap = new HashMap<>();
                List<Map<String, Object>> chartData = getChartData(queryDto);
                // A null count result becomes an empty map, so count and totalPage are then null
                // instead of raising an exception.
                Map<String, Object> countData = Optional.ofNullable(getCountData(queryDto)).orElse(new HashMap<>());
                resultMap.put("data", chartData);
                // The count service's "totalCount" is exposed as "count", and "totalPage" keeps
                // its name.
                resultMap.put("count", countData.get("totalCount"));
                resultMap.put("totalPage", countData.get("totalPage"));
                return resultMap;
            }
            String query = JSONObject.toJSONString(queryDto);
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            Map<String, Object> map = new HashMap<>(2);
            map.put("queryDto", query);
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "getCharDatasWithCount");
            if (weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService getChartDataWithCount interface is error:" + DsJSONUtil.stringify(weaResult) + ", params is:" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }


    /**
     * Runs the entity's statement on the integration group: where this program is the integration service's target,
     * through the group's data service (as the data calls above); otherwise through the integration route "executeSql",
     * which reads the statement SM4-encrypted and the parameters as JSON.
     */
    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        try {
            if (logicBaseCache.checkTargetService(GROUP_ID)) {
                DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl) dataSourceBeanUtil.getBean(
                        GROUP_ID, entity.getTableId(), "DataSetServiceImpl");
                return dataSetServiceImpl.executeSql(entity);
            }
            // Only the statement itself is encrypted; groupId and connectionType are sent as they
            // are.
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            Map<String, Object> map = new HashMap<>();
            map.put("groupId", entity.getGroupId());
            map.put("sql", encryptionAlgorithm.encrypt(entity.getSql()));
            map.put("connectionType", entity.getConnectionType());
            // Parameters are sent only when the list has entries, so a null or empty list adds no
            // "sqlParams" key to the form.
            if (CollectionUtils.isNotEmpty(entity.getParams())) {
                map.put("sqlParams", JSONObject.toJSONString(entity.getParams()));
            }
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, "executeSql");
            // A null reply or a non-200 code raises a WeaException that names the group instead of
            // dumping the entity.
            if (weaResult == null || weaResult.getCode() != 200) {
                throw new WeaException("IntegrationDataService executeSql is error:" + DsJSONUtil.stringify(weaResult) + ", groupId is :" + entity.getGroupId());
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("Exception", e);
            throw e;
        }
    }

    /**
     * The statement that the query would run, from the group's data service where this program is the integration
     * service's target, otherwise from the integration route "getFinalSql".
     */
    @Override
    public String getFinalSql(QueryDto queryDto) {
        // This call has no try block, so failures are neither logged nor wrapped here.
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            // Sends the query as plain JSON under "queryDto" and reads the reply data back as a
            // String.
            return integrationCall("getFinalSql", "queryDto", queryDto, String.class);
        }
        DataServiceParentImpl dataSetServiceImpl = (DataServiceParentImpl) dataSourceBeanUtil.getBean(
                GROUP_ID, queryDto.getTableId(), "DataSetServiceImpl");
        return dataSetServiceImpl.getFinalSql(queryDto);
    }

    /**
     * The calls below: where this program is the integration service's target (as for the data calls above), the cache
     * calls clear the field cache of the query's table (key "groupId:tableId", every index) or the given key, and the
     * other calls are the logic data service's; otherwise each goes to the integration route of the same name with the
     * form key that route reads (a non-200 answer is refused).
     */
    private <T> T integrationCall(String path, String key, Object value, Class<T> clazz) {
        // Capacity 2 holds the single form entry without resizing.
        Map<String, Object> map = new HashMap<>(2);
        // A String value, such as a cache key, is sent as it is; any other value is sent as its
        // JSON.
        map.put(key, value instanceof String ? value : JSONObject.toJSONString(value));
        WeaResult<Object> weaResult = sendpostReq(map, GROUP_ID, WeaResult.class, path);
        if (weaResult == null || weaResult.getCode() != 200) {
            throw new WeaException("IntegrationDataService " + path + " is error:" + DsJSONUtil.stringify(weaResult) + ", params is:" + DsJSONUtil.stringify(value));
        }
        // The reply data arrives already parsed into generic JSON types, so it is written back to
        // JSON and read into clazz; for example, a reply map for dataPermissionCheck becomes a
        // DataItemQuery.
        return JSONObject.parseObject(JSONObject.toJSONString(weaResult.getData()), clazz);
    }

    private LogicDataService logicDataService() {
        // LogicDataService is fetched from the Spring context on each call, not injected as a
        // field.
        return DataSourceSpringContext.getApplicationContext().getBean(LogicDataService.class);
    }

    public Boolean clearDataLogicCache(QueryDto queryDto) {
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            return integrationCall("clearDataLogicCache", "queryDto", queryDto, Boolean.class);
        }
        // The cache key joins the group and table with a colon; for example, group "g1" and table
        // "t9" give "g1:t9".
        String key = queryDto.getGroupId() + ":" + queryDto.getTableId();
        // Each indexed entry under the key is deleted first, then the base entry under the same
        // key.
        for (String index : logicBaseCache.getAllIndex("DATASOURCE", key)) {
            logicBaseCache.deleteBaseCacheWithIndex("DATASOURCE", key, index);
        }
        logicBaseCache.deleteBaseCache("DATASOURCE", key);
        // Returns true whether or not any entries existed.
        return true;
    }

    public Boolean clearDataLogicCacheByKey(String cacheKey) {
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            return integrationCall("clearDataLogicCacheByKey", "cacheKey", cacheKey, Boolean.class);
        }
        // Only the base entry for the key is deleted; indexed entries under it are left alone.
        logicBaseCache.deleteBaseCache("DATASOURCE", cacheKey);
        return true;
    }

    public Map<String, Object> sqlExecuteTimeCheck(ExecuteSqlEntity executeSqlEntity) {
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            // The remote route receives only the entity's QueryDto under "queryDto", while the
            // local service receives the whole entity.
            return integrationCall("sqlExecuteTimeCheck", "queryDto", executeSqlEntity.getQueryDto(), Map.class);
        }
        return logicDataService().sqlExecuteTimeCheck(executeSqlEntity);
    }

    public DataItemQuery dataPermissionCheck(DataItemQuery query) {
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            // The remote route reads the query from the key "dataPermission".
            return integrationCall("dataPermissionCheck", "dataPermission", query, DataItemQuery.class);
        }
        return logicDataService().dataPermissionCheck(query);
    }

    public DataItemCropInfo dataFrontCorpInfo(DataItemQuery query) {
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            // The route called is "dataItemCorpInfo", which differs from this method's name, and
            // the query goes under "dataItemQuery".
            return integrationCall("dataItemCorpInfo", "dataItemQuery", query, DataItemCropInfo.class);
        }
        return logicDataService().dataFrontCorpInfo(query);
    }

    public DataItemInterfaceInfo dataBackInterfaceInfo(DataItemQuery query) {
        if (!logicBaseCache.checkTargetService(GROUP_ID)) {
            // The route called is "dataItemBackInterfaceInfo", again not the method's name, and
            // the query goes under "dataItemQuery".
            return integrationCall("dataItemBackInterfaceInfo", "dataItemQuery", query, DataItemInterfaceInfo.class);
        }
        return logicDataService().dataBackInterfaceInfo(query);
    }
}

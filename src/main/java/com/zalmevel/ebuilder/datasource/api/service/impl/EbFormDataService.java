/*
 * Routes data-source operations for form-backed tables, fields, charts, lists, trees, calendars,
 * kanban boards, search history, permissions and mind maps to one of two backends. Most public
 * methods first ask logicBaseCache.checkTargetService whether targetService applies to the
 * request's app id. When it does, the work is done in-process by the EbFormDatasetService bean,
 * looked up by name. Otherwise the method builds a parameter map and posts it through
 * commonRestService to an operation name appended to ebFormUri, or to getRealUrl's per-app variant
 * of that path. Remote replies arrive as WeaResult, and any code other than 200 becomes a
 * WeaException carrying the reply's message; the catch blocks log and rethrow what they catch.
 * Query-style calls encode a QueryDto as URL-safe Base64 JSON for the local path, and several
 * remote paths send JSON encrypted with a symmetric algorithm.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.EbFormDatasetService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.MoyoUtil;
import com.zalmevel.ebuilder.form.client.entity.field.FieldQueryDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

/**
 * Spring component extending DataServiceParentImpl. Almost every overridden method below has the
 * same shape: branch on logicBaseCache.checkTargetService, then either call the dataset service or
 * post to the form endpoint, and turn a non-200 WeaResult into a WeaException. The logger,
 * targetService and ebFormUri are static constants. The three injected beans are the only
 * per-instance state, and no method writes to them.
 */
@Component
public class EbFormDataService extends DataServiceParentImpl {
    private static final Logger logger = LoggerFactory.getLogger(EbFormDataService.class);
    
    /**
     * Service name passed, together with the request's app id, to every checkTargetService call
     * below. The answer is the only switch between the in-process dataset service and the remote
     * form endpoint.
     */
    private static final String targetService = "weaver-ebuilder-form-service";
    
    /**
     * Carries all outgoing HTTP calls. getGroups uses getForObject; every remote branch uses
     * postForFormWithClient, and its result is cast to the raw WeaResult type.
     */
    @Autowired
    private CommonRestService commonRestService;

    /**
     * Consulted at the start of each branching method. Its checkTargetService result alone decides
     * whether a call stays local or is posted remotely.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;

    /**
     * Read only by getRealUrl, which fetches the publish configuration on each call to get the
     * list of app ids that have their own published runtime.
     */
    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;
    
    /**
     * Base path for all remote operations. Each method appends an operation name such as getTables
     * or getFieldOptions, either directly (sqlPermissionCheck) or to the variant returned by
     * getRealUrl. The trailing slash lets names be appended without adding a separator.
     */
    private static final String ebFormUri = "/sapi/ebuilder/form/ebform/data/";

    /**
     * Lists apps as groups by calling the app list endpoint with an empty parameter map and
     * keeping only the id and name of each entry. Unlike the other methods, it has no local branch
     * and no WeaResult code check; it reads the reply's data key directly. A reply without that
     * key leaves appList null, so the stream call throws, and the catch logs the exception and
     * rethrows it.
     */
    @Override
    public List<Map<String, Object>> getGroups() {
        try {
            String baseUrl = "/sapi/ebuilder/app/list";
            Map<String, Object> result = commonRestService.getForObject(baseUrl, new HashMap<>(), MediaType.APPLICATION_JSON, Map.class);
            logger.debug("单体测试转换异常:result:{}", result);
            List<Map<String, Object>> appList = (List<Map<String, Object>>) result.get("data");
            return appList.stream().map(app -> {
                Map<String, Object> item = new HashMap<>();
                // Both values pass through Util.null2String, so each returned item holds exactly
                // two String entries whatever types the reply used.
                item.put("id", Util.null2String(app.get("id")));
                item.put("name", Util.null2String(app.get("name")));
                return item;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            // The exception is logged and rethrown unchanged, so callers see the original
            // exception type. Every catch block below follows the same pattern.
            logger.error("EbFormDataServiceError-getGroups:", e);
            throw e;
        }
    }
    
    /**
     * Fetches the dataset service from the application context by the bean name
     * ebFormDataSetServiceImpl on every call instead of injecting it. Each local branch goes
     * through this lookup, so a missing or differently named bean shows up only when a local
     * branch runs, not at startup.
     */
    public EbFormDatasetService getDatasetService() {
        return (EbFormDatasetService) DataSourceSpringContext.getApplicationContext().getBean("ebFormDataSetServiceImpl");
    }
    
    /**
     * Returns one page of tables as a map with the keys records, size, current and total. The
     * local branch reshapes the Page returned by getPageTables. The remote branch posts the
     * TableQuery as a flattened map to getAllTables and returns the reply's data without that
     * reshaping.
     */
    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        try {
            if (logicBaseCache.checkTargetService(targetService, tableQuery.getAppId())) {
                HashMap<String, Object> resultMap = new HashMap<>();
                // getPageTables returns a MyBatis-Plus Page; only its records, size, current and
                // total are carried into the result.
                Page<Map<String, Object>> pageTables = getDatasetService().getPageTables(tableQuery);
                List<Map<String, Object>> objList = pageTables.getRecords();
                List<Object> resultList = new ArrayList<>();

                objList.forEach(e -> {
                    // Keys are compared without regard to case. An otherParams entry named ID or
                    // NAME therefore overwrites the id or name value put above instead of sitting
                    // beside it, and because putAll runs last, otherParams wins. Example:
                    // otherParams {"NAME":"alias"} changes the value under name to alias, while
                    // tableText keeps the original name.
                    Map<String, Object> records = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    records.put("id", e.get("id"));
                    records.put("name", e.get("name"));
                    // tableText holds the same name value under a second key, so callers reading
                    // either key get the table name.
                    records.put("tableText", e.get("name"));
                    records.put("isPhysical", e.get("isPhysical"));
                    Object otherParamsObj = e.get("otherParams");
                    if(otherParamsObj != null) {
                        // otherParams can be any object. Serializing it to JSON and parsing the
                        // text back as a Map turns it into a plain map before the merge.
                        Map map = JSONObject.parseObject(JSONObject.toJSONString(otherParamsObj),Map.class);
                        records.putAll(map);
                    }
                    resultList.add(records);
                });

                // size and current come straight from the Page, so they reflect the paging the
                // dataset service applied, not the number of records built in this loop.
                resultMap.put("records",resultList);
                resultMap.put("size",pageTables.getSize());
                resultMap.put("current",pageTables.getCurrent());
                resultMap.put("total",pageTables.getTotal());
                return resultMap;
            } else {
                // DsJSONUtil.convertBeanToMap turns the TableQuery into the form parameters of the
                // remote request.
                Map<String, Object> params = DsJSONUtil.convertBeanToMap(tableQuery);
                String appId= tableQuery.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getAllTables", WeaResult.class, params);
                // Any WeaResult code other than 200 counts as failure. The whole reply is logged
                // as JSON, and its msg becomes the WeaException message, which the catch below
                // logs again before rethrowing. Every remote branch in this class runs the same
                // check.
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetTablesByPageException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                // The reply's data is returned through a raw Map cast; no records, size, current
                // or total keys are added here.
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("EbFormDataServiceError-getTablesByPage:", e);
            throw e;
        }
    }

    /**
     * Convenience overload. It wraps groupId in a fresh TableQuery and delegates, setting no other
     * property, so routing in getTables(TableQuery) uses whatever app id a new TableQuery holds.
     */
    @Override
    public List<Map<String, Object>> getTables(String groupId) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setGroupId(groupId);
            return getTables(tableQuery);
        } catch (Exception e) {
            // Logs only groupId, then rethrows. An exception from the delegate has already been
            // logged once by the overload.
            logger.error("getTables请求参数: {}, Exception:{}", groupId, e);
            throw e;
        }

    }

    /**
     * Lists tables without paging. The local branch returns the dataset service's list untouched.
     * The remote branch posts the query and then merges each row's otherParams into the row
     * itself; the local branch does no such merge here.
     */
    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        try {
            if (logicBaseCache.checkTargetService(targetService, tableQuery.getAppId())) {
                List<Map<String, Object>> tables =  getDatasetService().getTables(tableQuery);
                return tables;
            } else {
                Map<String, Object> params = DsJSONUtil.convertBeanToMap(tableQuery);
                // The query is sent twice: flattened into individual parameters by
                // convertBeanToMap, and as one JSON string under the tableQuery key.
                params.put("tableQuery", JSONObject.toJSONString(tableQuery));
                String appId= tableQuery.getAppId();
                WeaResult<List<Map<String, Object>>> weaResult =
                        commonRestService.postForFormWithClient(getRealUrl(appId) + "getTables", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetTablesException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                List<Map<String, Object>> resultData = (List) weaResult.getData();
                for (Map<String, Object> data : resultData) {
                    Object otherParamsObj = data.get("otherParams");
                    // Rows are changed in place in the reply's list. Because putAll runs after the
                    // row was built, each otherParams entry overwrites any row key of the same
                    // name. A row without otherParams is left as received.
                    if (otherParamsObj != null) {
                        data.putAll(JSONObject.parseObject(JSONObject.toJSONString(otherParamsObj),Map.class));
                    }
                }
                return resultData;
            }
        } catch (Exception e) {
            // The stringified TableQuery is logged only when info logging is enabled, although the
            // entry itself is written at error level.
            if (logger.isInfoEnabled()) {
                logger.error("getTables请求参数: {}, Exception:{}", DsJSONUtil.stringify(tableQuery), e);
            }
            throw e;
        }
    }

    /**
     * Loads field metadata for source mainId in group groupId. The local branch builds a
     * FieldQuery with only groupId and sourceId set. The remote branch sends groupId, sourceId and
     * appId as form parameters to getFields, and returns the reply's data list.
     */
    @Override
    public List<Map<String, Object>> getFields(String mainId, String groupId, String appId) {
        try {
            if (logicBaseCache.checkTargetService(targetService, appId)) {
                FieldQuery fieldQuery = new FieldQuery();
                fieldQuery.setGroupId(groupId);
                fieldQuery.setSourceId(mainId);
                List<Map<String, Object>> fields = getDatasetService().getFields(fieldQuery);
                return fields;
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("groupId", groupId);
                params.put("sourceId", mainId);
                params.put("appId", appId);
                WeaResult<List<Map<String, Object>>> weaResult =
                        commonRestService.postForFormWithClient(getRealUrl(appId)+"getFields", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetFieldsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            // mainId is the only argument written to the log; groupId and appId are not.
            logger.error("getFields请求参数:{}, Exception:{}", mainId, e);
            Map<String, Object> params = new HashMap<>(4);
            params.put("mainId", mainId);
            params.put("groupId", groupId);
            throw e;
        }
    }

    /**
     * Field lookup driven by a FieldQuery. The local branch passes the query object unchanged. The
     * remote branch builds a new parameter map in which groupId is always the literal custom_ds,
     * whatever group the query names, and needChild is the combined flag computed above the try.
     */
    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        String mainId = fieldQuery.getSourceId();
        String formatType = fieldQuery.getFormatType();
        // True when getNeedChild or getDetailGroup is Boolean.TRUE; a null counts as false.
        // Example: needChild null and detailGroup true gives true; both null, or both false, gives
        // false. Only the remote branch reads this value.
        Boolean needChild = (Objects.nonNull(fieldQuery.getNeedChild()) && fieldQuery.getNeedChild()) ||
                (Objects.nonNull(fieldQuery.getDetailGroup()) && fieldQuery.getDetailGroup());
        try {
            if (logicBaseCache.checkTargetService(targetService, fieldQuery.getAppId())) {
                return getDatasetService().getFields(fieldQuery);
            } else {
                Map<String, Object> params = new HashMap<>();
                String appId = fieldQuery.getAppId();
                params.put("groupId", "custom_ds");
                params.put("sourceId", mainId);
                params.put("formatType", formatType);
                params.put("appId", appId);
                params.put("needChild", needChild);
                // customParam is added only when the map is non-null and non-empty, and then as a
                // JSON string. Otherwise the key is left out of the request entirely.
                if (MapUtils.isNotEmpty(fieldQuery.getCustomParam())){
                    params.put("customParam",  JSONObject.toJSONString(fieldQuery.getCustomParam()));
                }
                WeaResult<List<Map<String, Object>>> weaResult =
                        commonRestService.postForFormWithClient(getRealUrl(appId)+"getFields", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetFieldsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("getFields请求参数:{}, Exception:{}", mainId, e);
            throw e;
        }
    }

    /**
     * Fetches the selectable options of one field. The remote branch names the field by fieldId,
     * falling back to fieldName when Util.isEmpty reports the id empty, and sends the table under
     * the key objId. The local branch passes the DTO unchanged, so the fieldName fallback applies
     * only to remote calls.
     */
    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        String fieldId = Util.isEmpty(fieldOptionQueryDto.getFieldId()) ? fieldOptionQueryDto.getFieldName() : fieldOptionQueryDto.getFieldId();
        String objId = fieldOptionQueryDto.getTableId();
        try {
            if (logicBaseCache.checkTargetService(targetService, fieldOptionQueryDto.getAppId())) {
                return getDatasetService().getFieldOptions(fieldOptionQueryDto);
            } else {
                Map<String, Object> params = new HashMap<>();
                String appId = fieldOptionQueryDto.getAppId();
                params.put("objId", objId);
                params.put("fieldId", fieldId);
                params.put("appId",appId);
                WeaResult<List<Map<String, Object>>> weaResult =
                        commonRestService.postForFormWithClient(getRealUrl(appId)+"getFieldOptions", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetFieldOptionsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("getFieldOptions请求参数: {} , Exception:{}", "objId:" + objId + "fieldId:" + fieldId, e);
            throw e;
        }
    }

    /**
     * Builds a QueryDto from raw JSON with DwQueryBuilder.build and returns grouped chart rows.
     * The local branch requests group statistics for the DTO's table id, may apply the yomo
     * handling of MoyoUtil, and flattens groupDatas into String-keyed maps. The remote branch
     * sends the original JSON, encrypted, to getChartDataJSON and returns the reply's list.
     */
    @Override
    public List<Map<String, Object>> getChartData(JSONObject param) {
        QueryDto queryDto = DwQueryBuilder.build(param, true);
        Map<String, Object> yomoParam = queryDto.getYomoMap();
        // The QueryDto is serialized to JSON bytes with no serializer features, then encoded with
        // the URL-safe Base64 alphabet, which uses - and _ in place of + and / and keeps =
        // padding. It is built before the try so the catch can log it.
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                // new Long parses the DTO's table id as a decimal number. A non-numeric id throws
                // NumberFormatException, which the catch logs and rethrows.
                Map<String, Object> statGroupResult = getDatasetService().getDatasGroupStat(new Long(queryDto.getTableId()), query);
                // groupDatas is round-tripped through JSON into a list of plain maps, whatever
                // object type the dataset service stored under that key.
                List<Map> maps = JSONObject.parseArray(JSONObject.toJSONString(statGroupResult.get("groupDatas")), Map.class);
                // The yomo handling runs only when MoyoUtil.isYomo accepts the yomo map and at
                // least one group row exists. It works on statGroupResult; the maps list used for
                // the result was parsed before it ran.
                if (MoyoUtil.isYomo(yomoParam) && CollectionUtils.isNotEmpty(maps)) {
                    MoyoUtil.handleMomAndYoyNew(queryDto, statGroupResult, yomoParam);
                }
                if (logger.isInfoEnabled()) {
                    logger.debug("getChartData原始参数: {},  请求参数: {},  返回结果: {}", DsJSONUtil.stringify(queryDto), query, DsJSONUtil.stringify(statGroupResult));
                }
                // Each row is copied into a new HashMap whose keys pass through Util.null2String.
                // Callers therefore get String keys even when the parsed map holds keys of another
                // type.
                List<Map<String, Object>> result = new ArrayList<>();
                for (Map map : maps) {
                    Map<String, Object> resultMap = new HashMap<>();
                    Set<Map.Entry> set = map.entrySet();
                    for (Map.Entry entry : set) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        resultMap.put(Util.null2String(key), value);
                    }
                    result.add(resultMap);
                }
                return result;
            } else {
                Map<String, Object> params = new HashMap<>();
                // The remote payload is the original request JSON, not the built QueryDto. It is
                // encrypted with the algorithm EncryptionAlgorithmManager returns for the names
                // symmetric and SM4, so the receiving side needs the matching algorithm to read
                // it.
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSONObject.toJSONString(param));
                // Sent under the key params. The other encrypted calls in this class use param or
                // queryDto instead.
                params.put("params", encData);
                String appId = queryDto.getAppId();
                WeaResult<List<Map<String, Object>>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getChartDataJSON", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetChartDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getChartData原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Returns row data for a raw JSON request, using the QueryDto built by
     * DwQueryBuilder.build4DataList. The local branch reads the table id from the raw mainId key,
     * not from the DTO, and passes it with the literal obj_data, the Base64 query and the
     * otherParm string. The remote branch encrypts the raw JSON and posts it under param to
     * getDatasJson.
     */
    @Override
    public Map<String, Object> getListData(JSONObject param) {
        QueryDto queryDto = DwQueryBuilder.build4DataList(param, true);
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                // getLong returns null when mainId is absent, and getString returns null for a
                // missing otherParm; both are handed to getDatas as they are.
                return getDatasetService().getDatas(param.getLong("mainId"), "obj_data", query, param.getString("otherParm"));
            } else {
                Map<String, Object> params = new HashMap<>();
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                // The raw request JSON, not the QueryDto, is encrypted here with the same
                // symmetric algorithm lookup as in getChartData.
                String encData = encryptionAlgorithm.encrypt(param.toJSONString());
                params.put("param", encData);
                String appId = queryDto.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getDatasJson", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetListDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getListData原始参数: {}, 请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Statistics counterpart of getListData(JSONObject). It builds the same QueryDto and Base64
     * query; the local branch calls getDatasStat keyed by the raw mainId, and the remote branch
     * posts the encrypted raw JSON under param to getStatData.
     */
    @Override
    public Map<String, Object> getStatData(JSONObject param) {
        QueryDto queryDto = DwQueryBuilder.build4DataList(param, true);
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                return getDatasetService().getDatasStat(param.getLong("mainId"), query);
            } else {
                Map<String, Object> params = new HashMap<>();
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(param.toJSONString());
                params.put("param", encData);
                String appId = queryDto.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getStatData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetStatDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getStatData原始参数: {}, 请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Computes paging totals for a query. The local branch calls getDatasStat with the Base64
     * query and derives totalPage from the count entry and the DTO's page size. The remote branch
     * posts the encrypted QueryDto under queryDto to getCountData and returns the reply's map as
     * received.
     */
    @Override
    public Map<String, Object> getCountData(QueryDto queryDto) {
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                HashMap<String, Object> countInfo = new HashMap<>();
                // Sets statCount on the caller's QueryDto object, and only on the local branch;
                // the flag stays set after this method returns.
                queryDto.setStatCount(true);
                Map<String, Object> datasStat = getDatasetService().getDatasStat(Long.parseLong(queryDto.getTableId()), query);

                countInfo.put("tableId", queryDto.getTableId());
                int pageSize = queryDto.getPageSize();
                // count is read through its string form, so an Integer, Long or numeric String all
                // parse. parseLong throws NumberFormatException for text that is not a whole
                // number, for example 12.0, and the catch logs and rethrows it.
                Long count = Long.parseLong(Util.null2String(datasStat.get("count")));
                // Ceiling division in double arithmetic. Count 45 with page size 20 gives 2.25,
                // which rounds up to 3 pages; count 40 gives exactly 2. With page size 0 the
                // quotient is Infinity, or NaN when count is also 0, and the int cast turns these
                // into Integer.MAX_VALUE or 0.
                Integer totalPage = (int)Math.ceil((double)count / pageSize);
                countInfo.put("totalPage", totalPage);
                countInfo.put("pageSize", pageSize);
                // totalCount is the parsed Long, so it is numeric even when the stat map held the
                // count as text.
                countInfo.put("totalCount", count);

                return countInfo;
            } else {
                Map<String, Object> params = new HashMap<>();
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSONObject.toJSONString(queryDto));
                params.put("queryDto", encData);
                String appId = queryDto.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getCountData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetStatDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getStatData原始参数: {}, 请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Loads the first level of a tree component. The local branch forwards only pageId, compId,
     * treeConfig, extParam, hrmNodeType and customHrmCommonParam in a fresh map, so any other
     * request keys are dropped. The remote branch sends the whole request as one unencrypted JSON
     * string under param to getInitTreeDatas.
     */
    @Override
    public List<WeaTreeNode> getInitTreeDatas(JSONObject param) {
        try {
            // The app id is read through Util.null2String, so a missing appId reaches
            // checkTargetService as a String value rather than a raw object.
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                HashMap<String, Object> params = new HashMap<>();
                String pageId = Util.null2String(param.get("pageId"));
                String compId = Util.null2String(param.getString("compId"));
                String hrmNodeType = Util.null2String(param.getString("hrmNodeType"));
                String customHrmCommonParam = Util.null2String(param.getString("customHrmCommonParam"));
                // treeConfig is round-tripped through JSON, so it reaches the dataset service as a
                // fastjson map whatever type it arrived as.
                Map<String, Object> treeConfig = JSONObject.parseObject(JSONObject.toJSONString(param.get("treeConfig")));
                String extParam = Util.null2String(param.getString("extParam"));
                params.put("pageId", pageId);
                params.put("compId", compId);
                params.put("treeConfig", treeConfig);
                params.put("extParam", extParam);
                params.put("hrmNodeType", hrmNodeType);
                params.put("customHrmCommonParam", customHrmCommonParam);
                List<WeaTreeNode> initTreeDatas = getDatasetService().getInitTreeDatas(params);
                return initTreeDatas;
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<List<WeaTreeNode>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getInitTreeDatas", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetStatDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("getInitTreeDatasError:", e);
            throw e;
        }
    }

    /**
     * Searches a tree by text. The local map carries search in place of extParam, which this
     * method does not forward. The remote branch sends the full request as JSON to
     * quickSearchTree.
     */
    @Override
    public List<WeaTreeNode> quickSearchTree(JSONObject param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                HashMap<String, Object> params = new HashMap<>();
                String pageId = Util.null2String(param.get("pageId"));
                String compId = Util.null2String(param.getString("compId"));
                String search = Util.null2String(param.getString("search"));
                String hrmNodeType = Util.null2String(param.getString("hrmNodeType"));
                String customHrmCommonParam = Util.null2String(param.getString("customHrmCommonParam"));
                Map<String, Object> treeConfig = JSONObject.parseObject(JSONObject.toJSONString(param.get("treeConfig")));
                params.put("pageId", pageId);
                params.put("compId", compId);
                params.put("treeConfig", treeConfig);
                params.put("hrmNodeType", hrmNodeType);
                params.put("customHrmCommonParam", customHrmCommonParam);
                params.put("search", search);
                List<WeaTreeNode> initTreeDatas = getDatasetService().quickSearchTree(params);
                return initTreeDatas;
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<List<WeaTreeNode>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "quickSearchTree", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromQuickSearchTreeException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("quickSearchTreeError:", e);
            throw e;
        }
    }

    /**
     * Loads the children of tree node pid. It forwards the same keys as getInitTreeDatas plus pid,
     * and uses the same unencrypted JSON forwarding on the remote branch to getTreeData.
     */
    @Override
    public List<WeaTreeNode> getTreeData(JSONObject param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                HashMap<String, Object> params = new HashMap<>();
                String pageId = Util.null2String(param.get("pageId"));
                String compId = Util.null2String(param.getString("compId"));
                String pid = Util.null2String(param.getString("pid"));
                String hrmNodeType = Util.null2String(param.getString("hrmNodeType"));
                String customHrmCommonParam = Util.null2String(param.getString("customHrmCommonParam"));
                Map<String, Object> treeConfig = JSONObject.parseObject(JSONObject.toJSONString(param.get("treeConfig")));
                String extParam = Util.null2String(param.getString("extParam"));
                params.put("pageId", pageId);
                params.put("compId", compId);
                params.put("treeConfig", treeConfig);
                params.put("extParam", extParam);
                params.put("hrmNodeType", hrmNodeType);
                params.put("customHrmCommonParam", customHrmCommonParam);
                params.put("pid", pid);
                List<WeaTreeNode> initTreeDatas = getDatasetService().getTreeData(params);
                return initTreeDatas;
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<List<WeaTreeNode>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getTreeData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetStatDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("getTreeDataError:", e);
            throw e;
        }
    }

    /**
     * Deletes one search-history entry for a page component. dataId is read with getLong, so it is
     * null when the key is absent and must be numeric otherwise. It is passed to the dataset
     * service separately from the pageId and compId map.
     */
    @Override
    public Boolean deleteSearchHistory(JSONObject param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                HashMap<String, Object> params = new HashMap<>();
                String pageId = Util.null2String(param.get("pageId"));
                String compId = Util.null2String(param.getString("compId"));
                Long dataId = param.getLong("dataId");
                params.put("pageId", pageId);
                params.put("compId", compId);
                return getDatasetService().deleteSearchHistory(params, dataId);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Boolean> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "deleteSearchHistory", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromDeleteSearchHistoryException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("deleteSearchHistoryError:", e);
            throw e;
        }
    }

    /**
     * Reads the search history of a page component. The local branch passes only compId and
     * pageId; the remote branch posts the full request JSON to querySearchHistoryMap and returns
     * the reply's list.
     */
    @Override
    public List<Map<String, Object>> querySearchHistoryMap(JSONObject param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                String pageId = Util.null2String(param.get("pageId"));
                String compId = Util.null2String(param.getString("compId"));
                Map<String, Object> entity = new HashMap<>();
                entity.put("compId", compId);
                entity.put("pageId", pageId);
                return getDatasetService().querySearchHistory(entity);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<List<Map<String, Object>>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "querySearchHistoryMap", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromQuerySearchHistoryMapException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("querySearchHistoryError:", e);
            throw e;
        }
    }

    /**
     * Records a search term for a page component. The local branch passes compId, pageId and
     * search as strings in a fresh map. The remote branch posts the whole request JSON to
     * addSearchHistory and returns the reply's Boolean data.
     */
    @Override
    public Boolean addSearchHistory(JSONObject param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                String pageId = Util.null2String(param.get("pageId"));
                String compId = Util.null2String(param.getString("compId"));
                String search = Util.null2String(param.get("search"));

                Map<String, Object> entity = new HashMap<>();
                entity.put("compId", compId);
                entity.put("pageId", pageId);
                entity.put("search", search);
                return getDatasetService().addSearchHistory(entity);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Boolean> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "addSearchHistory", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromAddSearchHistoryMapException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("addSearchHistoryError:", e);
            throw e;
        }
    }

    /**
     * Calendar data for a view. The config entry is extracted before the try so the catch can log
     * it. The local branch receives only that config map, while the remote branch receives the
     * entire request, config included, as JSON under param.
     */
    @Override
    public Map<String, Object> getCalendarData(Map<String, Object> param) {
        // Round-tripping config through JSON hands on whatever object the caller stored under
        // config as a plain Map.
        Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(param.get("config")), Map.class);
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getCalendarData(config);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getCalendarData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetCalendarDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getCalendarData原始参数: {} , Exception:{}", DsJSONUtil.stringify(config) , e);
            }
            throw e;
        }
    }

    /**
     * Same shape as getCalendarData: only config is forwarded on the local path, the full request
     * goes to the remote getCalendarFilters endpoint, and config is what the catch logs.
     */
    @Override
    public Map<String, Object> getCalendarFilters(Map<String, Object> param) {
        Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(param.get("config")), Map.class);
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getCalendarFilters(config);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getCalendarFilters", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetCalendarFiltersException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getCalendarFilters原始参数: {} , Exception:{}", DsJSONUtil.stringify(config) , e);
            }
            throw e;
        }
    }

    /**
     * Same shape as getCalendarData for the resource usage view. The local branch gets the config
     * map, and the remote branch gets the full request under param.
     */
    @Override
    public Map<String, Object> getResourceUsageView(Map<String, Object> param) {
        Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(param.get("config")), Map.class);
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getResourceUsageView(config);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getResourceUsageView", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetResourceUsageViewException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getResourceUsageView原始参数: {} , Exception:{}", DsJSONUtil.stringify(config) , e);
            }
            throw e;
        }
    }

    /**
     * Returns a WeaTable. Locally it is served by the dataset service's getListDatas with the
     * config map, while the remote endpoint is named getOccupyBottomList and receives the full
     * request under param.
     */
    @Override
    public WeaTable getOccupyBottomList(Map<String, Object> param) {
        Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(param.get("config")), Map.class);
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getListDatas(config);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<WeaTable> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getOccupyBottomList", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetListDatasException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getOccupyBottomList原始参数: {} ,Exception:{}", DsJSONUtil.stringify(config) , e);
            }
            throw e;
        }
    }

    /**
     * Same shape as getCalendarData for the view designer's filters. The local branch gets config,
     * and the remote branch posts the full request to getViewDesignerFilters.
     */
    @Override
    public Map<String, Object> getViewDesignerFilters(Map<String, Object> param) {
        Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(param.get("config")), Map.class);
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getViewDesignerFilters(config);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getViewDesignerFilters", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetViewDesignerFiltersException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getViewDesignerFilters原始参数: {} , Exception:{}", DsJSONUtil.stringify(config) , e);
            }
            throw e;
        }
    }

    /**
     * Chart rows for a QueryDto the caller has already built. Compared with the JSON overload, the
     * yomo handling is skipped for a single-month year-on-year request, groupDatas is parsed again
     * after that handling, and the remote branch encrypts the QueryDto under queryDto and posts it
     * to getChartData.
     */
    @Override
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        Map<String, Object> yomoParam = queryDto.getYomoMap();
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                Map<String, Object> statGroupResult = getDatasetService().getDatasGroupStat(new Long(queryDto.getTableId()), query);
                List<Map> maps = JSONObject.parseArray(JSONObject.toJSONString(statGroupResult.get("groupDatas")), Map.class);
                if (MoyoUtil.isYomo(yomoParam) && CollectionUtils.isNotEmpty(maps)) {
                    // Needs at least one group field, because getGroupFields().get(0) is read
                    // whenever yomo applies and rows exist. Example: yoy true with a date range of
                    // SINGLEMONTH, compared ignoring case, sets singleMonth and skips the handler;
                    // yoy false always runs it.
                    String dateRange = queryDto.getGroupFields().get(0).getDateRange();
                    // yoy is parsed from the string form of the yomo map's yoy value. Boolean true
                    // and the text true in any case both count; a missing value becomes the text
                    // null and reads as false.
                    boolean yoy = Boolean.parseBoolean(String.valueOf(yomoParam.get("yoy")));
                    Boolean singleMonth = yoy && StringUtils.equalsIgnoreCase("singleMonth", dateRange);
                    if (!singleMonth) {
                        MoyoUtil.handleMomAndYoyNew(queryDto, statGroupResult, yomoParam);
                    }
                }
                if (logger.isInfoEnabled()) {
                    logger.debug("getChartData原始参数: {},  请求参数: {},  返回结果: {}", DsJSONUtil.stringify(queryDto), query, DsJSONUtil.stringify(statGroupResult));
                }
                // Parsed again from statGroupResult, so the returned rows reflect groupDatas as it
                // stands after handleMomAndYoyNew rather than the copy taken before it ran.
                maps = JSONObject.parseArray(JSONObject.toJSONString(statGroupResult.get("groupDatas")), Map.class);
                List<Map<String, Object>> result = new ArrayList<>();
                for (Map map : maps) {
                    Map<String, Object> resultMap = new HashMap<>();
                    Set<Map.Entry> set = map.entrySet();
                    for (Map.Entry entry : set) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        resultMap.put(Util.null2String(key), value);
                    }
                    result.add(resultMap);
                }
                return result;
            } else {
                Map<String, Object> params = new HashMap<>();
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSONObject.toJSONString(queryDto));
                params.put("queryDto", encData);
                String appId = queryDto.getAppId();
                WeaResult<List<Map<String, Object>>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getChartData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetChartDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getChartData原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Row data for a built QueryDto. The local branch calls getDatas with the table id parsed from
     * the DTO, the literal obj_data, the Base64 query and the DTO's extraParam. The remote branch
     * posts the encrypted DTO under queryDto to getDatas.
     */
    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                return getDatasetService().getDatas(new Long(queryDto.getTableId()), "obj_data", query, queryDto.getExtraParam());
            } else {
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSONObject.toJSONString(queryDto));
                Map<String, Object> params = new HashMap<>();
                params.put("queryDto", encData);
                String appId = queryDto.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getDatas", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetDatasException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getListData原始参数: {}, 请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Statistics for a built QueryDto: the local branch calls getDatasStat with the parsed table
     * id, and the remote branch posts the encrypted DTO to getDatasStat. JSON.toJSONString is the
     * same static method the other calls reach as JSONObject.toJSONString, since JSONObject
     * extends JSON.
     */
    @Override
    public Map<String, Object> getStatData(QueryDto queryDto) {
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                return getDatasetService().getDatasStat(new Long(queryDto.getTableId()), query);
            } else {
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSON.toJSONString(queryDto));
                Map<String, Object> params = new HashMap<>();
                params.put("queryDto", encData);
                String appId = queryDto.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getDatasStat", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetStatDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getStatData原始参数: {}, 请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Approval list data. The config map is parsed only for the error log. Both branches receive
     * the full request: locally as the map itself, remotely encrypted under param to
     * getApprovalListData.
     */
    @Override
    public Map<String, Object> getApprovalListData(Map<String, Object> param) {
        Map<String, Object> config = JSONObject.parseObject(JSONObject.toJSONString(param.get("config")), Map.class);
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getApprovalListData(param);
            } else {
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSON.toJSONString(param));
                Map<String, Object> params = new HashMap<>();
                params.put("param", encData);
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getApprovalListData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetApprovalListDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getApprovalListData原始参数: {} , Exception:{}", DsJSONUtil.stringify(config), e);
            }
            throw e;
        }
    }

    /**
     * Kanban board data. Unlike the kanban editing methods below, its remote request is encrypted
     * before being posted under param.
     */
    @Override
    public Map<String, Object> getKanbanData(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getKanbanData(param);
            } else {
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                String encData = encryptionAlgorithm.encrypt(JSON.toJSONString(param));
                Map<String, Object> params = new HashMap<>();
                params.put("param", encData);
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getKanbanData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetKanbanDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getKanbanData原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Adds a kanban group. Like each map-based method from here to getExtraCardInfo, it passes the
     * request map unchanged to a dataset service method, or posts it unencrypted as JSON under
     * param to the remote endpoint, and returns the reply's data through a raw Map cast.
     */
    @Override
    public Map<String, Object> addGroup(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().addGroup(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "addGroup", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromAddGroupException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("addGroup原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Updates a kanban group. The request map goes unchanged to updateGroup locally, or as JSON to
     * the updateGroup endpoint.
     */
    @Override
    public Map<String, Object> updateGroup(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().updateGroup(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "updateGroup", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromUpdateGroupException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("updateGroup原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Deletes a kanban group. The request is forwarded to deleteGroup locally or remotely, with
     * the reply's data map returned.
     */
    @Override
    public Map<String, Object> deleteGroup(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().deleteGroup(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "deleteGroup", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromDeleteGroupException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("deleteGroup原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Both the dataset method and the remote endpoint are named getKanbanButtons, not getButtons,
     * so a search by this method's name alone does not find the target.
     */
    @Override
    public Map<String, Object> getButtons(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getKanbanButtons(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getKanbanButtons", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetKanbanButtonsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getButtons原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Option data for a board. The request is forwarded unchanged to getOptions locally, or as
     * JSON to the getOptions endpoint.
     */
    @Override
    public Map<String, Object> getOptions(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getOptions(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getOptions", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetOptionsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getOptions原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Quick-search configuration. The request is forwarded to getQuickSearch; the remote log key
     * is spelled EbFromQetQuickSearchException.
     */
    @Override
    public Map<String, Object> getQuickSearch(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getQuickSearch(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getQuickSearch", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromQetQuickSearchException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getQuickSearch原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Search configuration. The request is forwarded unchanged to getSearch locally or remotely.
     */
    @Override
    public Map<String, Object> getSearch(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getSearch(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getSearch", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetSearchException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getSearch原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Sort-order configuration. The request is forwarded unchanged to getOrders locally or
     * remotely.
     */
    @Override
    public Map<String, Object> getOrders(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getOrders(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getOrders", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetOrdersException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getOrders原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Adds a card. The request map is passed as is to addCard locally, or posted as JSON under
     * param to the addCard endpoint.
     */
    @Override
    public Map<String, Object> addCard(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().addCard(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "addCard", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromAddCardException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("addCard原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Deletes cards. The request is forwarded to deleteCards locally or remotely, and the reply's
     * data map is returned.
     */
    @Override
    public Map<String, Object> deleteCards(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().deleteCards(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "deleteCards", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromDeleteCardsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("addCard原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Moves a card within the board. The request is forwarded unchanged to dragCard locally or
     * remotely.
     */
    @Override
    public Map<String, Object> dragCard(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().dragCard(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "dragCard", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromDragCardException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("dragCard原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Moves a card between groups. The request is forwarded unchanged to transferGroupCard locally
     * or remotely.
     */
    @Override
    public Map<String, Object> transferGroupCard(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().transferGroupCard(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "transferGroupCard", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromTransferGroupCardException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("transferGroupCard原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Saves board options. The request is forwarded unchanged to saveKanbanOption locally or
     * remotely.
     */
    @Override
    public Map<String, Object> saveKanbanOption(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().saveKanbanOption(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "saveKanbanOption", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromSaveKanbanOptionException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("saveKanbanOption原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Select-type fields for the board. The request is forwarded unchanged to getSelectFields
     * locally or remotely.
     */
    @Override
    public Map<String, Object> getSelectFields(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getSelectFields(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getSelectFields", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetSelectFieldsException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getSelectFields原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Reorders an option. The request is forwarded unchanged to dragOption locally or remotely.
     */
    @Override
    public Map<String, Object> dragOption(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().dragOption(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "dragOption", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromDragOptionException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("dragOption原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Board menu data. The request is forwarded unchanged to getKanbanMenu locally or remotely.
     */
    @Override
    public Map<String, Object> getKanbanMenu(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getKanbanMenu(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getKanbanMenu", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetKanbanMenuException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getKanbanMenu原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Option menu data. The request is forwarded unchanged to getOptionMenu locally or remotely.
     */
    @Override
    public Map<String, Object> getOptionMenu(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getOptionMenu(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getOptionMenu", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetOptionMenuException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getOptionMenu原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Third getListData overload. Its remote endpoint is getListDataMap, distinct from
     * getDatasJson and getDatas used by the JSONObject and QueryDto overloads, and its request
     * travels unencrypted.
     */
    @Override
    public Map<String, Object> getListData(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getListData(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getListDataMap", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromAddCardException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getListData原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Extra card details. The request is forwarded unchanged to getExtraCardInfo locally or
     * remotely.
     */
    @Override
    public Map<String, Object> getExtraCardInfo(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(param.get("appId")))) {
                return getDatasetService().getExtraCardInfo(param);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("param", JSONObject.toJSONString(param));
                String appId = Util.null2String(param.get("appId"));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getExtraCardInfo", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetExtraCardInfoException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getExtraCardInfo原始参数: {} , Exception:{}", DsJSONUtil.stringify(param), e);
            }
            throw e;
        }
    }

    /**
     * Like getChartData(QueryDto), but it also returns the dataset service's count. The local
     * result is a map with data, the flattened rows, and count, taken from statGroupResult
     * unchanged. The remote branch posts the encrypted DTO to getCharDatasWithCount and returns
     * the reply's map.
     */
    @Override
    public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
        Map<String, Object> yomoParam = queryDto.getYomoMap();
        String query = Base64.getUrlEncoder().encodeToString(JSON.toJSONBytes(queryDto, new SerializerFeature[0]));
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDto.getAppId())) {
                Map<String, Object> statGroupResult = getDatasetService().getDatasGroupStat(new Long(queryDto.getTableId()), query);
                List<Map> groupDatas = JSONObject.parseArray(JSONObject.toJSONString(statGroupResult.get("groupDatas")), Map.class);
                if (MoyoUtil.isYomo(yomoParam) && CollectionUtils.isNotEmpty(groupDatas)) {
                    // Same single-month year-on-year exception as getChartData(QueryDto); the
                    // first group field must exist whenever yomo applies and rows are present.
                    String dateRange = queryDto.getGroupFields().get(0).getDateRange();
                    boolean yoy = Boolean.parseBoolean(String.valueOf(yomoParam.get("yoy")));
                    Boolean singleMonth = yoy && StringUtils.equalsIgnoreCase("singleMonth", dateRange);
                    if (!singleMonth) {
                        MoyoUtil.handleMomAndYoyNew(queryDto, statGroupResult, yomoParam);
                    }
                }
                if (logger.isInfoEnabled()) {
                    logger.debug("getChartDataWithCount原始参数: {},  请求参数: {},  返回结果: {}", DsJSONUtil.stringify(queryDto), query, DsJSONUtil.stringify(statGroupResult));
                }
                // Re-parsed so that the rows reflect statGroupResult after the yomo handling.
                groupDatas = JSONObject.parseArray(JSONObject.toJSONString(statGroupResult.get("groupDatas")), Map.class);
                List<Map<String, Object>> result = new ArrayList<>();
                for (Map map : groupDatas) {
                    Map<String, Object> resultMap = new HashMap<>();
                    Set<Map.Entry> set = map.entrySet();
                    for (Map.Entry entry : set) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        resultMap.put(Util.null2String(key), value);
                    }
                    result.add(resultMap);
                }
                HashMap<String, Object> resultMap = new HashMap<>(4);
                resultMap.put("data", result);
                // count is copied as whatever object statGroupResult holds, or null when the key
                // is absent.
                resultMap.put("count", statGroupResult.get("count"));
                return resultMap;
            } else {
                Map<String, Object> params = new HashMap<>();
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                // query is reassigned to the ciphertext, so on a remote failure the catch logs the
                // encrypted text rather than the Base64 query.
                query = encryptionAlgorithm.encrypt(JSONObject.toJSONString(queryDto));
                params.put("queryDto", query);
                String appId = queryDto.getAppId();
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getCharDatasWithCount", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetCharDatasWithCountException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getChartData原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Translates option display names into option ids for each FieldInfoDto. The local branch
     * loads the options of every distinct target field once, then sets each DTO's
     * targetFieldOptionId from the names in fieldOptionName, changing the DTOs in place and
     * returning the same list. The remote branch sends the whole FieldInfoDtos as JSON under
     * fieldInfo.
     */
    @Override
    public List<FieldInfoDto> fieldMapConvert(FieldInfoDtos fieldInfoDtos) {
        // query is never assigned in this method, so the catch logs null in its place.
        String query = null;
        try {
            if (logicBaseCache.checkTargetService(targetService, fieldInfoDtos.getAppId())) {
                List<FieldInfoDto> fieldInfoDtoList = fieldInfoDtos.getFieldInfoDtoList();
                // Collectors.toMap throws IllegalStateException when two DTOs share a target field
                // id, even with the same table id, and NullPointerException when a target table id
                // is null. On success, each field id maps to exactly one table id.
                Map<String, String> fieldTableIdMap = fieldInfoDtoList.stream().collect(Collectors.toMap(FieldInfoDto::getTargetFieldId, FieldInfoDto::getTargetTableId));
                Set<String> fieldIdSet = fieldTableIdMap.keySet();
                HashMap<String, List<Map<String, Object>>> resultMap = new HashMap<>(fieldIdSet.size());
                for (String fieldId : fieldIdSet) {
                    FieldOptionQueryDto fieldOptionQueryDto = new FieldOptionQueryDto();
                    fieldOptionQueryDto.setFieldId(fieldId);
                    fieldOptionQueryDto.setTableId(fieldTableIdMap.get(fieldId));
                    // One getFieldOptions call per distinct field. The query DTO carries only
                    // fieldId and tableId and no app id.
                    resultMap.put(fieldId, getDatasetService().getFieldOptions(fieldOptionQueryDto));
                }
                if (logger.isInfoEnabled()) {
                    logger.debug("DatasourceLog--ebFormService--fieldMapConvert:options:{}", JSONObject.toJSONString(resultMap));
                }
                for (FieldInfoDto fieldInfoDto : fieldInfoDtoList) {
                    String fieldOptionName = fieldInfoDto.getFieldOptionName();
                    List<Map<String, Object>> fieldOptions = resultMap.get(fieldInfoDto.getTargetFieldId());
                    // DTOs with no option name, or whose field returned no options, keep whatever
                    // targetFieldOptionId they already had.
                    if (StringUtils.isEmpty(fieldOptionName) || CollectionUtils.isEmpty(fieldOptions)) {
                        continue;
                    } else if (fieldOptionName.contains(",")) {
                        String[] fieldOptionNameArr = fieldOptionName.split(",");
                        StringBuilder ids = new StringBuilder();
                        for (String singleFieldName : fieldOptionNameArr) {
                            for (Map<String, Object> fieldOption : fieldOptions) {
                                if (singleFieldName.equals(DsMapUtils.getString(fieldOption, "name"))) {
                                    ids.append(fieldOption.get("id")).append(",");
                                    break;
                                }
                            }
                        }
                        // Removes the single trailing comma the loop leaves behind. If no name
                        // matched, the id becomes the empty string rather than staying unchanged.
                        ids = new StringBuilder(ids.toString().endsWith(",") ? ids.substring(0, ids.length() - 1) : ids.toString());
                        fieldInfoDto.setTargetFieldOptionId(ids.toString());
                    } else {
                        // A single name takes the id of the first option whose name equals it.
                        // With no match, the DTO is left as it was.
                        for (Map<String, Object> fieldOption : fieldOptions) {
                            if (fieldOptionName.equals(DsMapUtils.getString(fieldOption, "name"))) {
                                fieldInfoDto.setTargetFieldOptionId(Util.null2String(fieldOption.get("id")));
                                break;
                            }
                        }
                    }

                }
                if (logger.isInfoEnabled()) {
                    logger.debug("DataSourceLog-->fieldMapConvert--result:{}", JSONObject.toJSONString(fieldInfoDtos));
                }
                // Returns the same list object held by fieldInfoDtos, now carrying the filled-in
                // option ids.
                return fieldInfoDtos.getFieldInfoDtoList();
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("fieldInfo", JSONObject.toJSONString(fieldInfoDtos));
                String appId = fieldInfoDtos.getAppId();
                WeaResult<List<FieldInfoDto>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "fieldMapConvert", WeaResult.class, params);
                // The reply data is turned into typed FieldInfoDto objects through a JSON round
                // trip, using the raw data the reply holds.
                List<FieldInfoDto> result = JSONObject.parseArray(JSONObject.toJSONString(weaResult.getData()), FieldInfoDto.class);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromFieldMapConvertException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return result;
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getChartData原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(fieldInfoDtos), query, e);
            }
            throw e;
        }
    }

    /**
     * Fetches options for several fields in one call, keyed by field id. Routing uses the app id
     * of the first query DTO, so the list must hold at least one element. The local branch sends
     * all field ids plus the tenant key to getFieldsOptionList; the remote branch posts the whole
     * FieldOptionQueryListDto as JSON under fieldOptionQueryList.
     */
    @Override
    public Map<String, List<Map<String, Object>>> getFieldOptionsList(FieldOptionQueryListDto queryListDto) {
        // The tenant key comes from the logged-in user when there is one, otherwise from the RPC
        // tenant context. Only the local branch uses it.
        User currentUser = UserContext.getCurrentUser();
        String tenantKey;
        if (Objects.isNull(currentUser)) {
            tenantKey = TenantRpcContext.getTenantKey();
        } else {
            tenantKey = currentUser.getTenantKey();
        }
        List<FieldOptionQueryDto> queryDtos = queryListDto.getFieldOptionList();
        String query = null;
        try {
            if (logicBaseCache.checkTargetService(targetService, queryDtos.get(0).getAppId())) {
                if(CollectionUtils.isNotEmpty(queryDtos)){
                    // Field ids are collected exactly as given. Unlike getFieldOptions, there is
                    // no fallback to fieldName, so a DTO without an id contributes null.
                    List<String> fieldIdList = queryDtos.stream().map(FieldOptionQueryDto::getFieldId).collect(Collectors.toList());
                    FieldQueryDto fieldQueryDto = new FieldQueryDto();
                    fieldQueryDto.setFieldIds(fieldIdList);
                    fieldQueryDto.setTenantKey(tenantKey);
                    // BeanUtil.beanToMap turns the FieldQueryDto into a property map, the form the
                    // dataset service method accepts.
                    Map<String, Object> fieldsOptionList = getDatasetService().getFieldsOptionList(BeanUtil.beanToMap(fieldQueryDto));
                    Set<String> fieldSet = fieldsOptionList.keySet();
                    Map<String, List<Map<String, Object>>> resultMap = new HashMap<>();
                    // Each value is cast to a list of option maps and copied into a new map under
                    // the same field id.
                    for(String fieldId : fieldSet){
                        List<Map<String,Object>> simpleOptions = (List<Map<String, Object>>) fieldsOptionList.get(fieldId);
                        resultMap.put(fieldId,simpleOptions);
                    }
                    if (logger.isInfoEnabled()) {
                        logger.debug("DataSourceLog--getFieldOptionsList--params:{}--result--{}",
                                DsJSONUtil.stringify(queryListDto), DsJSONUtil.stringify(resultMap));
                    }
                    return resultMap;
                }else{
                    throw new WeaException("参数为空,不能进行选择框的选项查询");
                }
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("fieldOptionQueryList", JSONObject.toJSONString(queryListDto));
                String appId = queryDtos.get(0).getAppId();
                WeaResult<Map<String, List<Map<String, Object>>>> weaResult = commonRestService.postForFormWithClient(getRealUrl(appId) + "getFieldOptionsList", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetFieldOptionsListException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (WeaException e) {
            if (logger.isInfoEnabled()) {
                logger.error("getFieldOptionsList原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(queryListDto), query, e);
            }
            throw e;
        }
    }

    /**
     * Checks a SQL permission entity. Its remote URL is ebFormUri plus sqlPermissionCheck, built
     * without getRealUrl, so apps listed as published runtimes are not given a per-app path. The
     * entity travels as JSON under sqlPermission.
     */
    @Override
    public Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity) {
        try {
            if (logicBaseCache.checkTargetService(targetService, sqlPermissionEntity.getAppId())) {
                return getDatasetService().sqlPermissionCheck(sqlPermissionEntity);
            } else {
                Map<String, Object> params = new HashMap<>();
                String uri = ebFormUri + "sqlPermissionCheck";
                params.put("sqlPermission", JSONObject.toJSONString(sqlPermissionEntity));
                WeaResult<Boolean> weaResult = commonRestService.postForFormWithClient(uri, WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromSqlPermissionCheckException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("sqlPermissionCheck原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(sqlPermissionEntity), null, e);
            }
            throw e;
        }
    }

    /**
     * Same request shape as sqlPermissionCheck, but the URL goes through getRealUrl with the
     * entity's app id, and the result is a map.
     */
    @Override
    public Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity) {
        try {
            if (logicBaseCache.checkTargetService(targetService, sqlPermissionEntity.getAppId())) {
                return getDatasetService().checkPermissionData(sqlPermissionEntity);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("sqlPermission", JSONObject.toJSONString(sqlPermissionEntity));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(sqlPermissionEntity.getAppId()) + "checkPermissionData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromCheckPermissionDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("checkPermissionData原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(sqlPermissionEntity), null, e);
            }
            throw e;
        }
    }

    /**
     * Runs a data operation described by the entity. Routing and request shape match
     * checkPermissionData, with the endpoint operateData.
     */
    @Override
    public Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity) {
        try {
            if (logicBaseCache.checkTargetService(targetService, sqlPermissionEntity.getAppId())) {
                return getDatasetService().operateData(sqlPermissionEntity);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("sqlPermission", JSONObject.toJSONString(sqlPermissionEntity));

                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(sqlPermissionEntity.getAppId())+"operateData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromOperateDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("operateData原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(sqlPermissionEntity), null, e);
            }
            throw e;
        }
    }

    /**
     * Validates a condition string against a data source. The local branch passes conditionStr and
     * the datasource id, under the key objId, to checkCondtition. The remote branch sends the DTO
     * as JSON under dsCondition; the app id passes through Util.null2String before reaching
     * getRealUrl.
     */
    @Override
    public Map<String, Object> conditionCheck(DSConditionCheckDto dsConditionCheckDto) {
        try {
            if (logicBaseCache.checkTargetService(targetService, dsConditionCheckDto.getAppId())) {
                Map<String, Object> params = new HashMap<>();
                params.put("conditionStr",dsConditionCheckDto.getConditionStr());
                params.put("objId",dsConditionCheckDto.getDatasourceId());
                return getDatasetService().checkCondtition(params);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("dsCondition", JSONObject.toJSONString(dsConditionCheckDto));
                WeaResult<Map<String, Object>> weaResult = commonRestService.postForFormWithClient(getRealUrl(Util.null2String(dsConditionCheckDto.getAppId()))+"conditionCheck", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromConditionCheckException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (Map) weaResult.getData();
            }
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("getFieldOptionsList原始参数: {},  请求参数: {} , Exception:{}", DsJSONUtil.stringify(dsConditionCheckDto), null, e);
            }
            throw e;
        }
    }

    /**
     * Loads the root level of a mind map. The request map is logged at info level before routing,
     * then passed unchanged to the dataset service, or sent as JSON under params to
     * getInitMindMapData.
     */
    @Override
    public List<Map<String, Object>> getInitMindMapData(Map<String, Object> mindMapDto) {
        if (logger.isInfoEnabled()) {
            logger.info("getInitMindMapData params:{}", JSONObject.toJSONString(mindMapDto));
        }
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(mindMapDto.get("appId")))) {
                return getDatasetService().getInitMindMapData(mindMapDto);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("params", JSONObject.toJSONString(mindMapDto));
                WeaResult<List<Map<String, Object>>> weaResult = commonRestService.postForFormWithClient(getRealUrl(Util.null2String(mindMapDto.get("appId")))+"getInitMindMapData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetInitMindMapDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("getInitMindMapDataErr:", e);
            throw e;
        }
    }

    /**
     * Loads the next mind-map level. It uses the same logging and routing as getInitMindMapData,
     * with the endpoint getNextMindMapData.
     */
    @Override
    public List<Map<String, Object>> getNextMindMapData(Map<String, Object> mindMapDto) {
        if (logger.isInfoEnabled()) {
            logger.info("getNextMindMapData params:{}", JSONObject.toJSONString(mindMapDto));
        }
        try {
            if (logicBaseCache.checkTargetService(targetService, Util.null2String(mindMapDto.get("appId")))) {
                return getDatasetService().getNextMindMapData(mindMapDto);
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("params", JSONObject.toJSONString(mindMapDto));
                WeaResult<List<Map<String, Object>>> weaResult = commonRestService.postForFormWithClient(getRealUrl(Util.null2String(mindMapDto.get("appId")))+"getNextMindMapData", WeaResult.class, params);
                if (weaResult.getCode() != 200) {
                    if (logger.isInfoEnabled()) {
                        logger.info("EbFromGetNextMindMapDataException: {}", JSONObject.toJSONString(weaResult));
                    }
                    throw new WeaException(weaResult.getMsg());
                }
                return (List) weaResult.getData();
            }
        } catch (Exception e) {
            logger.error("getNextMindMapDataErr:", e);
            throw e;
        }
    }

    // Apps published to their own runtime get the app id appended to the "ebuilder" path segment
    private String getRealUrl(String appId){
        // Starts from the shared base path. Example: with app id 42 on the runtime list,
        // /sapi/ebuilder/form/ebform/data/ becomes /sapi/ebuilder42/form/ebform/data/.
        String requestUrl = ebFormUri;
        // The list of runtime app ids is read from the publish configuration on every call.
        List<String> runtimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
        // The app id is blanked when the list is null or empty, or does not contain it. Any
        // unlisted id, including null, therefore yields the unchanged base path.
        if(!CollectionUtils.isNotEmpty(runtimeAppIds) || !runtimeAppIds.contains(appId)){
            appId = "";
        }
        if(StringUtils.isNotEmpty(appId)){
            // String.replace substitutes every occurrence of ebuilder; the base path contains
            // exactly one, so only that segment changes.
            requestUrl = ebFormUri.replace("ebuilder", "ebuilder" + appId);
        }
        // Every resolved URL is logged at info level, including the unchanged base path.
        logger.info("FORM datasource request url is {}",requestUrl);
        return requestUrl;
    }
}

/*
 * Looks up a stored API definition by id from the internal datasource service and calls the
 * endpoint it describes, then returns that endpoint's response map. callApi, getListData,
 * getCountData and getFields first load the definition through getApiInfoById, which posts to a
 * named method under /sapi/datasource/innerapi/ and returns a case-insensitive map. They then
 * build the URL from the stored service and callUrl, fill in paging defaults with buildParamsPage,
 * and choose GET, JSON POST or plain POST from the stored apiMethod and mediaType. getGroups,
 * getTablesByPage and getTables ask the same internal service for group and API listings. Each
 * public method logs the exception and rethrows it.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.PageUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.entity.ApiQueryEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ApiQueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.framework.utils.WeaverConfigUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * @Description: 内部接口服务类
 */
@Component
public class InnerApiDataService extends DataServiceParentImpl {

    private static final Logger logger = LoggerFactory.getLogger(InnerApiDataService.class);

    /**
     * Carries every HTTP call in this class; its getServiceName result is the prefix that the
     * stored callUrl is appended to.
     */
    @Autowired
    private CommonRestService commonRestService;

    /**
     * Used only by sendPostReqForApi, to map a service name to its group service name before the
     * name is resolved.
     */
    @Autowired
    private WeaverConfigUtils weaverConfigUtils;

    /**
     * 发送内部接口get方法
     *
     * @param params
     * @param clazz
     * @param url
     * @param <T>
     * @return
     */
    private <T> T sendReq(Map<String, Object> params, Class<T> clazz, String url) {
        return commonRestService.getForObject(url, params, MediaType.APPLICATION_JSON, clazz);
    }

    /**
     * 发送内部接口post方法
     *
     * @param params
     * @param clazz
     * @param url
     * @param <T>
     * @return
     */
    private <T> T sendPostReq(Map<String, Object> params, Class<T> clazz, String url) {
        // Receives every call whose apiMethod is not GET, unless it is POST with mediaType
        // application/json. An empty or unknown apiMethod also ends up here.
        return commonRestService.postForForm(url, clazz, params);
    }

    /**
     * 发送接口post方法 （采用json参数模式）
     *
     * @param clazz
     * @param paramsObj
     * @param <T>
     * @return
     */
    private <T> T sendPostReqByJson(String url, MediaType mediaType, Class<T> clazz, Object paramsObj) {
        // Always asks for Map.class and casts the result to T, so clazz has no effect on
        // conversion; every caller passes Map.class.
        return (T) commonRestService.postForObject(url, mediaType, Map.class, paramsObj);
    }

    /**
     * 调用接口服务获取接口信息
     * @param params
     * @param serviceName
     * @param clazz
     * @param method
     * @param <T>
     * @return
     */
    private <T> T sendPostReqForApi(Map<String, Object> params, String serviceName, Class<T> clazz, String method){
        String groupServiceName = weaverConfigUtils.getGroupServiceName(serviceName);
        // The path is the fixed prefix plus the remote method name, e.g. method "getGroupList"
        // gives "/sapi/datasource/innerapi/getGroupList".
        String path = "/sapi/datasource/innerapi/"+method;
        return commonRestService.postForForm(commonRestService.getServiceName(groupServiceName), path, clazz, params);
    }

    /**
     * 构建接口查询参数
     *
     * @param params   接口参数
     * @param queryDto 其他参数
     */
    private void buildParamsPage(Map<String, Object> params, QueryDto queryDto) {
        // A null or empty params map gets no paging keys at all. A non-empty map is changed in
        // place, so the caller's ApiQueryDto sees the added keys.
        if (MapUtil.isNotEmpty(params)) {
            if (!params.containsKey("pageSize")) {
                // 若params中不含pageSize字段，则将queryDto中的pageSize赋值给params
                if (queryDto.getPageSize() == 0) {
                    params.put("pageSize", 10);
                } else {
                    params.put("pageSize", queryDto.getPageSize());
                }
            }
            if (!params.containsKey("pageNo")) {
                // 若params中不含pageNo字段，则将queryDto中的pageNo赋值给params
                if (queryDto.getPageNo() == 0) {
                    params.put("pageNo", 1);
                } else {
                    params.put("pageNo", queryDto.getPageNo());
                }
            }
        }
    }


    /**
     * 通用接口
     *
     * @param queryDto 详细请看QueryDto实体类，此接口通常不用
     * @return Map<String, Object>
     * @description 通用接口，返回Map  key为String   value为object
     */
    @Override
    public Map<String, Object> callApi(QueryDto queryDto)
            throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // Two timed tasks, setup and call, are printed together after the call; when an
            // exception is thrown, nothing is printed.
            StopWatch stopWatch = new StopWatch();
            stopWatch.start("内部接口前期解析工作");
            // tableId must be a decimal long string. Anything else throws NumberFormatException,
            // which is logged below and rethrown.
            Map<String, Object> apiInfo = getApiInfoById(Long.valueOf(queryDto.getTableId()));
            // Because getApiInfoById returns a case-insensitive map, "service", "callUrl",
            // "apiMethod" and "mediaType" match stored keys of any case. A missing key becomes an
            // empty string.
            String url = commonRestService
                    .getServiceName(Util.null2String(apiInfo.get("service"))) + Util.null2String(apiInfo.get("callUrl"));
            String method = Util.null2String(apiInfo.get("apiMethod"));
            String contentType = Util.null2String(apiInfo.get("mediaType"));

            ApiQueryDto apiQueryDto = queryDto.getApiQuery();
            Map<String, Object> params = apiQueryDto.getParams();
            this.buildParamsPage(params, queryDto);
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => callUrl:{}, params:{}", url, JSONObject.toJSONString(params));
            }
            stopWatch.stop();
            stopWatch.start("内部接口调用");

            logger.info("DataSourceLog => method:{}",method);
            Map<String, Object> map;
            // Dispatch ignores case. For example, apiMethod "GET" goes to sendReq. apiMethod
            // "post" with mediaType "Application/JSON" sends a JSON body. apiMethod "post" with an
            // empty mediaType goes to sendPostReq.
            if (StringUtils.equalsIgnoreCase(method, "get")) {
                map = this.sendReq(params, Map.class, url);
            } else if (StringUtils.equalsIgnoreCase(method, "post") && StringUtils.equalsIgnoreCase(contentType, MediaType.APPLICATION_JSON_VALUE)) {
                // The stored string is parsed as given; the case-insensitive check above lets
                // mixed-case values reach here.
                map = this.sendPostReqByJson(url, MediaType.valueOf(contentType), Map.class, params);
            } else {
                map = this.sendPostReq(params, Map.class, url);
            }
            stopWatch.stop();
            logger.info("DataSourceLog-->内部接口调用时间分析:{}", stopWatch.prettyPrint());
            return map;

        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLof--callApi:调用异常,参数:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * 取得接口详细信息
     *
     * @param sourceId 接口id,前端用的字段是sourceId本质是接口id
     * @return Map<String, Object>
     * @description 取得接口信息
     */
    @Override
    public Map<String, Object> getApiInfo(String sourceId) {
        try {
            // The definition stores params and results as JSON text. They are parsed into arrays
            // and put back under the same keys, and the case-insensitive map replaces the existing
            // entries whatever their case.
            Map<String, Object> apiInfo = getApiInfoById(Long.valueOf(sourceId));
            String param = Util.null2String(apiInfo.get("params"));
            String results = Util.null2String(apiInfo.get("results"));

            JSONArray paramList = JSONArray.parseArray(param);
            JSONArray resultList = JSONArray.parseArray(results);
            apiInfo.put("params", paramList);
            apiInfo.put("results", resultList);
            return apiInfo;
        } catch (Exception e) {
            logger.error("DataSourceLof--getApiInfo:调用异常,参数: {},Exception: ", sourceId, e);
            throw e;
        }
    }


    /**
     * 获得接口列表
     *
     * @return List<Map<String, Object>>
     * @description 获得所有接口分组
     */
    @Override
    public List<Map<String, Object>> getGroups() {
        try {
            // The remote call takes an empty parameter map. Each group is reduced to string id and
            // name; a group missing either field throws NullPointerException, which is logged and
            // rethrown.
            WeaResult<List<Map<String, Object>>> result = sendPostReqForApi(new HashMap<>(2),"weaver-datasource-service", WeaResult.class,"getGroupList");
            List<Map<String, Object>> groupList = result.getData();
            List<Map<String, Object>> newGroupList = new ArrayList<>();
            groupList.forEach(x -> {
                Map<String, Object> dsMap = new HashMap<>();
                dsMap.put("id", x.get("id").toString());
                dsMap.put("name", x.get("name").toString());
                newGroupList.add(dsMap);
            });

            return newGroupList;
        } catch (Exception e) {
            logger.error("DataSourceLof--getGroups:调用异常,Exception: ", e);
            throw e;
        }
    }

    /**
     * 根据接口分组id,分页查询接口列表
     *
     * @param tableQuery 详细请看QueryDto实体类，此接口通常不用
     * @return Map<String, Object>
     * @description 根据接口分组id,分页查询接口列表
     */
    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        try {
            Map<String, Object> result = new LinkedHashMap<>();
            String groupId = tableQuery.getGroupId();
            Integer pageNo = tableQuery.getPageNo();
            Integer pageSize = tableQuery.getPageSize();
            String name = tableQuery.getName();
            Long gId = Util.getLongValue(groupId);
            // pageNo and pageSize must be non-null here, since intValue on a null Integer throws.
            Page page = new Page(pageNo.intValue(), pageSize.intValue(), true);
            // The group id, page and name filter travel as one JSON string under "apiQueryEntity",
            // and the remote getApisByPage method does the paging.
            ApiQueryEntity apiQueryEntity = new ApiQueryEntity(gId, pageNo, pageSize, name);
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("apiQueryEntity", JSONObject.toJSONString(apiQueryEntity));
            WeaResult<Map<String, Object>> resp = sendPostReqForApi(paramMap,"weaver-datasource-service", WeaResult.class,"getApisByPage");
            // The remote data map is returned as it is, replacing the empty map created above.
            result = resp.getData();
            return result;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLof--getApiInfo:调用异常,参数:{},Exception: ", JSONObject.toJSONString(tableQuery), e);
            }
            throw e;
        }

    }


    /**
     * 根据分组id查询接口列表
     *
     * @param tableQuery 详细请看QueryDto实体类，此接口通常不用
     * @return List<Map<String, Object>>
     * @description 根据分组id查询接口列表
     */
    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        try {
            String groupId = tableQuery.getGroupId();
            Long gId = Util.getLongValue(groupId);
            // Only the group id is set, so the remote getAllApis filter uses the entity's defaults
            // for every other field.
            ApiQueryEntity apiQueryEntity = new ApiQueryEntity();
            apiQueryEntity.setGroupId(gId);

            Map<String, Object> paramsMap = new HashMap<>(2);
            paramsMap.put("apiQueryEntity", JSONObject.toJSONString(apiQueryEntity));
            WeaResult<List<Map<String, Object>>> resp = sendPostReqForApi(paramsMap,   commonRestService.getServiceName("weaver-datasource-service"), WeaResult.class, "getAllApis");
            List<Map<String, Object>> allApis = resp.getData();
            // Each API's params JSON text is replaced in place by a parsed array, and the same
            // list objects are returned.
            allApis.forEach(x -> {
                String param = Util.null2String(x.get("params"));
                JSONArray paramList = JSONArray.parseArray(param);
                x.put("params", paramList);
            });
            return allApis;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLof--getTables:调用异常,参数:{},Exception: ", JSONObject.toJSONString(tableQuery), e);
            }
            throw e;
        }
    }


    /**
     * 通过前端传入的查询参数取得数据行数
     *
     * @param queryDto 详细请看QueryDto实体类，此接口通常不用
     * @return Map<String, Object>
     * @description 返回前端传的id对应的数据行数
     */
    @Override
    public Map<String, Object> getCountData(QueryDto queryDto) {
        try {
            // The lookup, URL building and dispatch are the same as in callApi; only the handling
            // of the response differs.
            Map<String, Object> apiInfo = getApiInfoById(Long.valueOf(queryDto.getTableId()));
            String url = commonRestService
                    .getServiceName(Util.null2String(apiInfo.get("service"))) + Util.null2String(apiInfo.get("callUrl"));
            String method = Util.null2String(apiInfo.get("apiMethod"));
            String contentType = Util.null2String(apiInfo.get("mediaType"));
            ApiQueryDto apiQueryDto = queryDto.getApiQuery();

            Map<String, Object> params = apiQueryDto.getParams();
            // The paging defaults also shape the remote query, so pageNo 0 and pageSize 0 ask the
            // endpoint for page 1 of 10 rows.
            this.buildParamsPage(params, queryDto);

            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => callUrl:{}, params:{}", url, JSONObject.toJSONString(params));
            }

            Map<String, Object> map;
            if (StringUtils.equalsIgnoreCase(method, "get")) {
                logger.info("DataSourceLog => method:{}",method);
                map = this.sendReq(params, Map.class, url);
            } else if (StringUtils.equalsIgnoreCase(method, "post") && StringUtils.equalsIgnoreCase(contentType, MediaType.APPLICATION_JSON_VALUE)) {
                map = this.sendPostReqByJson(url, MediaType.valueOf(contentType), Map.class, params);
            } else {
                map = this.sendPostReq(params, Map.class, url);
            }
            if (logger.isInfoEnabled()) {
                logger.info("getCountData-> map:{}", JSONObject.toJSONString(map));
            }

            // Only a response with a "list" key is reshaped; any other response is returned
            // unchanged. For example, {list, count:"25", size:10, current:1} becomes {totalPage:3,
            // tableId, pageSize:10, totalCount:25}, with the rows dropped.
            if (map.containsKey("list")) {
                map.remove("list");
                // 自定义接口返回的条数可能为字符串
                String countString = Util.null2String(map.get("count"));
                // Count and size may arrive as numbers or text, and both are read through their
                // string form. A missing value counts as 0, and non-integer text such as "25.0"
                // throws NumberFormatException.
                int count = StringUtils.isEmpty(countString)?0:Integer.parseInt(countString);
                String sizeString = Util.null2String(map.get("size"));
                int size = StringUtils.isEmpty(sizeString)?0:Integer.parseInt(sizeString);
                int totalPage = PageUtil.totalPage(count, size);

                map.put("totalPage", totalPage);
                map.put("tableId", queryDto.getTableId());
                map.put("pageSize", size);
                map.put("totalCount", count);
                map.remove("count");
                map.remove("size");
                map.remove("current");
            }
            return map;

        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLof--getCountData:调用异常,参数:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        try {
            if(logger.isInfoEnabled()){
                logger.info("DatasourceLog--InnerApiDataService--getFields:param{}",JSON.toJSONString(fieldQuery));
            }
            String sourceId = fieldQuery.getSourceId();
            // Only null is checked here. An empty or non-numeric sourceId reaches Long.valueOf
            // below and throws. The null case returns a one-entry list with an errorMessage
            // instead of throwing.
            if(Objects.isNull(sourceId)){
                logger.info("DatasourceLog--InnerApiDataService--getFields:errorMessage:{}","sourceId为空,无法确定需要调用的接口");
                Map<String,Object> map = new HashMap<>(2);
                map.put("errorMessage","sourceId is empty");
                List<Map<String,Object>> list = new ArrayList();
                list.add(map);
                return list;
            }
            Long tableId = Long.valueOf(sourceId);
            Map<String, Object> apiInfo = getApiInfoById(tableId);
            // A flag that does not read "true" in any case stops here with a one-entry error list.
            // A missing flag becomes "null", parses as false and stops here too.
            if(!Boolean.parseBoolean(String.valueOf(apiInfo.get("field_interface")))) {
                logger.info("DatasourceLog--InnerApiDataService--getFields:errorMessage{}",sourceId+":对应的接口,不是获取字段的接口");
                Map<String,Object> map = new HashMap<>(2);
                map.put("errorMessage",sourceId+":"+ SystemEnv.getHtmlLabelName(192531L,"对应的接口,不是获取字段的接口"));
                List<Map<String,Object>> list = new ArrayList();
                list.add(map);
                return list;
            }

            QueryDto queryDto = new QueryDto();
            ApiQueryDto apiQueryDto = new ApiQueryDto();

            // A fresh request asks for page 1 with Integer.MAX_VALUE rows, so all fields come back
            // in one page. Both keys are present, so buildParamsPage leaves them untouched.
            Map<String, Object> params = new HashMap<>();
            params.put("pageNo", 1);
            params.put("pageSize", Integer.MAX_VALUE);
            apiQueryDto.setParams(params);
            queryDto.setApiQuery(apiQueryDto);
            queryDto.setTableId(sourceId);
            // getListData loads the same definition again by sourceId, so the definition is
            // requested twice per call.
            Map<String,Object> result = getListData(queryDto);
            if(logger.isInfoEnabled()){
                logger.info("DatasourceLog--InnerApiDataService--getFields:result:{}", JSON.toJSONString(result));
            }
            // The response's "list" value is cast without a check; a response with no "list" key
            // yields null.
            return (List<Map<String, Object>>) result.get("list");
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLof--getFields:调用异常,参数:{},Exception: ", JSONObject.toJSONString(fieldQuery), e);
            }
            throw e;
        }
    }

    /**
     * 通过前端传入的查询参数取得列表数据
     * @description 通过前端传入的查询参数取得列表数据
     * @param queryDto 详细请看QueryDto实体类，此接口通常不用
     * @return
     */
    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        try {
            // The lookup and dispatch match callApi, but the raw response map is returned without
            // timing or reshaping.
            Map<String, Object> apiInfo = getApiInfoById(Long.valueOf(queryDto.getTableId()));
            String url = commonRestService
                    .getServiceName(Util.null2String(apiInfo.get("service"))) + Util.null2String(apiInfo.get("callUrl"));
            String method = Util.null2String(apiInfo.get("apiMethod"));
            String contentType = Util.null2String(apiInfo.get("mediaType"));

            ApiQueryDto apiQueryDto = queryDto.getApiQuery();
            Map<String, Object> params = apiQueryDto.getParams();
            // Params are logged before buildParamsPage runs, so the logged values do not show the
            // default paging keys.
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog => callUrl:{}, params:{}", url, JSONObject.toJSONString(params));
            }
            this.buildParamsPage(params, queryDto);

            Map<String, Object> map;
            if (StringUtils.equalsIgnoreCase(method, "get")) {
                logger.info("DataSourceLog => method:{}",method);

                map = this.sendReq(params, Map.class, url);
            } else if (StringUtils.equalsIgnoreCase(method, "post") && StringUtils.equalsIgnoreCase(contentType, MediaType.APPLICATION_JSON_VALUE)) {
                map = this.sendPostReqByJson(url, MediaType.valueOf(contentType), Map.class, params);
            } else {
                map = this.sendPostReq(params, Map.class, url);
            }
            return map;
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLof--getListData:调用异常,参数:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    /**
     * 根据tableId取得接口信息
     * @param tableId
     * @return
     */
    private Map<String,Object> getApiInfoById(Long tableId){
        // The entity carries only the id and is sent as one JSON string under "apiQueryEntity",
        // the same shape the listing calls use.
        Map<String, Object> apiParams = new HashMap<>(2);
        ApiQueryEntity apiQueryEntity = new ApiQueryEntity();
        apiQueryEntity.setId(tableId);
        apiParams.put("apiQueryEntity", JSONObject.toJSONString(apiQueryEntity));
        WeaResult<Map<String, Object>> result = sendPostReqForApi(apiParams, "weaver-datasource-service", WeaResult.class, "getApiInfoById");
        Map<String, Object> data = result.getData();
        // A TreeMap with CASE_INSENSITIVE_ORDER lets callers read "callUrl" whether the service
        // returns "callUrl", "callurl" or "CALLURL". Keys that differ only in case collapse to one
        // entry holding the last value copied. If getData returns null, putAll throws
        // NullPointerException.
        Map<String, Object> resultMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        resultMap.putAll(data);
        return resultMap;
    }

}

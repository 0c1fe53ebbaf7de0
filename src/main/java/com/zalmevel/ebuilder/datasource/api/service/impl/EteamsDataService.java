/*
 * Implements the data-service operations for the ETEAMS source type by passing each request on to
 * a data-search backend. Most methods first ask logicBaseCache whether the data-search service is
 * the target. If it is, they fetch a data-search bean from the Spring context and call it in
 * process. If not, they serialize their arguments to JSON form fields, post them through
 * sendPostReq and unwrap the data of a WeaResult whose code is 200. The JSONObject overloads build
 * a QueryDto with DwQueryBuilder and hand it to the matching QueryDto overload.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.configration.FieldThreadCache;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupTree;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DataService;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as "eteamsDataService". validResponse and unsupported are inherited
 * through DataServiceParentImpl, since this class does not define them.
 */
@AopClass
@Service("eteamsDataService")
public class EteamsDataService extends DataServiceParentImpl {

    private static final Logger logger = LoggerFactory.getLogger(EteamsDataService.class);

    /**
     * Carries the form POST used on the remote path of every method except executeSql.
     */
    @Autowired
    private CommonRestService commonRestService;

    /**
     * Consulted at the start of each delegating call, so one instance may switch between
     * in-process and remote paths from call to call depending on what checkTargetService answers.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;


    /**
     * 数据服务的serviceName
     */
    private static final String DATA_SEARCH_SERVICE_NAME = "weaver-data-search-service";
    /**
     * Route segment placed into every remote path, giving the prefix
     * /sapi/datasearch/data/search/.
     */
    private static final String DATA_SEARCH_SERVICE_ROUTE = "datasearch";
    /**
     * Bean name looked up in the application context for in-process delegation; it must resolve to
     * a DataService.
     */
    private static final String DATA_SEARCH_BEAN_NAME = "datasearchDataService";

    /**
     * Appends the endpoint name to the fixed prefix, so "groups" becomes
     * "/sapi/datasearch/data/search/groups", and posts params as a form. Callers pass the raw
     * WeaResult.class and assign the result to a parameterized WeaResult, so the element types of
     * its data are not checked at this point.
     */
    private <T> T sendPostReq(Map<String, Object> params, Class<T> clazz, String path) {
        path = String.format("/sapi/%s/data/search/", DATA_SEARCH_SERVICE_ROUTE) + path;
        return commonRestService.postForForm("", path, clazz, params);
    }

    /**
     * Posts an empty form to the "groups" endpoint. Any failure, including the WeaException for a
     * non-200 code, is logged and rethrown wrapped in a RuntimeException, so callers see the
     * original error only as the cause.
     */
    @Override
    public List<Map<String, Object>> getGroups() {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getGroups();
            }
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(new HashMap<>(), WeaResult.class, "groups");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getGroupsError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the no-argument overload, this one delegates to the "dataSearchLogicCommonService"
     * bean rather than the data-search DataService. Exceptions are rethrown as caught, not
     * wrapped.
     */
    @Override
    public List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext
                        .getApplicationContext().getBean("dataSearchLogicCommonService");
                List<GroupTree> groups = logicCommonService.groups(groupQuery);
                // Converts each GroupTree into a map with BeanUtil.beanToMap, so both paths return
                // the same list-of-maps shape.
                return groups.stream().map(BeanUtil::beanToMap).collect(Collectors.toList());
            }
            Map<String, Object> params = new HashMap<>();
            // The whole query object travels as one JSON string field, which the remote side reads
            // under the name groupQuery.
            params.put("groupQuery", JSONObject.toJSONString(groupQuery));
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "getGroups");
            if (result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EtDwDataService--getGroupsTreeException:", e);
            throw e;
        }
    }

    /**
     * Pages tables through the "getAllTables" endpoint. Exceptions are rethrown as caught.
     */
    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getTablesByPage(tableQuery);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("tableQuery", JSONObject.toJSONString(tableQuery));
            // dsLimitParam is the source type name joined to the group id, so group id 12 gives
            // "ETEAMS:12". The field-level calls below add a third segment.
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + tableQuery.getGroupId());
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getAllTables");
            if (result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EtDwDataService--getGroupsTreeException:", e);
            throw e;
        }
    }

    /**
     * Fetches fields through "getAllField" with a three-part dsLimitParam, for example
     * "ETEAMS:12:34" for group 12 and source 34. Only the remote result goes through
     * detailFieldList; the in-process result is returned exactly as the delegate gives it.
     */
    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getFields(fieldQuery);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("fieldQuery", JSONObject.toJSONString(fieldQuery));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + fieldQuery.getGroupId() + ":" + fieldQuery.getSourceId());
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "getAllField");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            List<Map<String, Object>> fieldList = result.getData();
            //处理一下,明细字段
            this.detailFieldList(fieldList, fieldQuery.getDetailGroup());
            return fieldList;
        } catch (Exception e) {
            logger.error("EteamsDataService:getFieldsError:", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Gives each field map a mainField flag: false when its subFieldGroup value, rendered through
     * Util.null2String, is non-empty, and true otherwise. Detail fields are then removed only when
     * detailGroup is exactly false; null or true keeps them all. Example: three fields, one with a
     * non-empty subFieldGroup. With detailGroup false the list shrinks to two; with null it stays
     * at three.
     */
    private void detailFieldList(List<Map<String, Object>> fieldList, Boolean detailGroup) {
        // A null or empty list is left as it is, and the method returns at once.
        if (CollectionUtils.isEmpty(fieldList)) {
            return;
        }
        for (Map<String, Object> fieldMap : fieldList) {
            // Any non-empty subFieldGroup marks the field as a detail field, whatever its value.
            if (StringUtils.isNotEmpty(Util.null2String(fieldMap.get("subFieldGroup")))) {
                fieldMap.put("mainField", false);
                continue;
            }
            fieldMap.put("mainField", true);
        }
        //如果明细字段的分组为false则说明不需要明细字段,主表就行
        fieldList.removeIf(e -> !Objects.isNull(detailGroup)
                && !detailGroup
                && !Boolean.parseBoolean(Util.null2String(e.get("mainField"))));
    }

    /**
     * Fetches field options through "getFieldOptions". The third dsLimitParam segment here is the
     * table id, not a source id.
     */
    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getFieldOptions(fieldOptionQueryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("fieldOptionQuery", JSONObject.toJSONString(fieldOptionQueryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + fieldOptionQueryDto.getGroupId() + ":" + fieldOptionQueryDto.getTableId());
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "getFieldOptions");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getFieldOptionsError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The whole param map goes out as one JSON string, and no dsLimitParam is added on this path.
     */
    @Override
    public List<Map<String, Object>> getSqlData(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getSqlData(param);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("param", JSONObject.toJSONString(param));
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "getSqlData");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getSqlDataError:", e);
            throw new RuntimeException(e);
        }

    }


    /**
     * Converts raw chart JSON into a QueryDto, passing false as the builder's second argument, and
     * then runs the QueryDto overload, which chooses in-process or remote.
     */
    @Override
    public List<Map<String, Object>> getChartData(JSONObject param) {
        QueryDto queryDto = DwQueryBuilder.build(param, false);
        return this.getChartData(queryDto);
    }

    /**
     * Same JSON-to-QueryDto conversion as getChartData, ending in the list-data overload.
     */
    @Override
    public Map<String, Object> getListData(JSONObject param) {
        QueryDto queryDto = DwQueryBuilder.build(param, false);
        return this.getListData(queryDto);
    }

    /**
     * Same conversion, ending in the stat-data overload.
     */
    @Override
    public Map<String, Object> getStatData(JSONObject param) {
        QueryDto queryDto = DwQueryBuilder.build(param, false);
        return this.getStatData(queryDto);
    }


    /**
     * Sends mainId twice: as the datasestId form field and as the suffix of dsLimitParam, so id 7
     * gives "ETEAMS:7".
     */
    @Override
    public List<Map<String, Object>> getDataSetPermission(String mainId) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getDataSetPermission(mainId);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("datasestId", mainId);
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + mainId);
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "getDataSetPermission");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getDataSetPermissionError:", e);
            throw new RuntimeException(e);
        }

    }


    /**
     * The two paths return differently shaped maps. In process, the delegate returns a wrapper
     * that must pass validResponse; its "data" map is cut down to id and name, with name read from
     * dataset_name. On the remote path, the data of the WeaResult is returned unchanged. A failed
     * validation throws a WeaException carrying the stringified response, which the outer catch
     * wraps.
     */
    @Override
    public Map<String, Object> getDataSourceName(String sourceId) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                Map<String, Object> dataSourceName = dataService.getDataSourceName(sourceId);
                if (this.validResponse(dataSourceName)) {
                    Map<String, Object> data = (Map<String, Object>) dataSourceName.get("data");
                    // A LinkedHashMap keeps id ahead of name when the map is iterated or
                    // serialized.
                    Map<String, Object> result = new LinkedHashMap<>();
                    result.put("id", data.get("id"));
                    result.put("name", data.get("dataset_name"));
                    return result;
                } else {
                    throw new WeaException("接口调用异常:结果为:{" + DsJSONUtil.stringify(dataSourceName));
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("objId", sourceId);
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + sourceId);
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getDataSourceName");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getDataSourceNameError:", e);
            throw new RuntimeException(e);
        }

    }


    /**
     * A statement on the data-search server's logic tables, run by its data service in process; the
     * data-search routes (see EteamsLogicAction) take none from another service.
     */
    @Override
    public Map<String, Object> executeSql(ExecuteSqlEntity entity) {
        // Has no remote fallback and no try/catch, so the delegate's exceptions and the one from
        // unsupported reach the caller unwrapped.
        if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
            DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
            return dataService.executeSql(entity);
        }
        throw unsupported("executeSql");
    }


    /**
     * Carries the FieldThreadCache annotation for ETEAMS, as do the other QueryDto reads below.
     * dsLimitParam joins group id and table id, for example "ETEAMS:12:34".
     */
    @Override
    @FieldThreadCache(sourceType = SourceType.ETEAMS)
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getChartData(queryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("queryDto", JSONObject.toJSONString(queryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + queryDto.getGroupId() + ":" + queryDto.getTableId());
            WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "getChartData");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getChartDataError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as getChartData but against "getListData"; exceptions are rethrown as caught
     * rather than wrapped.
     */
    @Override
    @FieldThreadCache(sourceType = SourceType.ETEAMS)
    public Map<String, Object> getListData(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getListData(queryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("queryDto", JSONObject.toJSONString(queryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + queryDto.getGroupId() + ":" + queryDto.getTableId());
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getListData");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getChartDataError:", e);
            throw e;
        }
    }

    /**
     * Same flow against "getStatData"; failures are wrapped in RuntimeException.
     */
    @Override
    @FieldThreadCache(sourceType = SourceType.ETEAMS)
    public Map<String, Object> getStatData(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getStatData(queryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("queryDto", JSONObject.toJSONString(queryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + queryDto.getGroupId() + ":" + queryDto.getTableId());
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getStatData");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getChartDataError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * In process, the delegate returns a wrapper map. Only its "data" entry is returned, and only
     * after validResponse accepts it. Otherwise the thrown message includes both the response and
     * the input param for diagnosis. The remote path posts the param map as one JSON field.
     */
    @Override
    public Map<String, Object> getSqlDataForList(Map<String, Object> param) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                Map<String, Object> resMap = dataService.getSqlDataForList(param);
                if (this.validResponse(resMap)) {
                    return (Map<String, Object>) resMap.get("data");
                }
                throw new WeaException("接口调用异常:结果为:{" + DsJSONUtil.stringify(resMap) + "}---入参为:{" + DsJSONUtil.stringify(param) + "}");

            }
            Map<String, Object> params = new HashMap<>();
            params.put("param", JSONObject.toJSONString(param));
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getSqlDataForList");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getSqlDataForListError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Chart rows together with a count come from "getCharDatasWithCount", addressed by group and
     * table like the other QueryDto reads.
     */
    @Override
    @FieldThreadCache(sourceType = SourceType.ETEAMS)
    public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getCharDatasWithCount(queryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("queryDto", JSONObject.toJSONString(queryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + queryDto.getGroupId() + ":" + queryDto.getTableId());
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getCharDatasWithCount");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getCharDatasWithCountError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches the count alone through "getCountData", with the same group:table dsLimitParam.
     */
    @Override
    @FieldThreadCache(sourceType = SourceType.ETEAMS)
    public Map<String, Object> getCountData(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getCountData(queryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("queryDto", JSONObject.toJSONString(queryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + queryDto.getGroupId() + ":" + queryDto.getTableId());
            WeaResult<Map<String, Object>> result = this.sendPostReq(params, WeaResult.class, "getCountData");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getCountDataError:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the SQL text produced for the query rather than rows. On the remote path it is the
     * String data of the WeaResult from "getFinalSql".
     */
    @Override
    @FieldThreadCache(sourceType = SourceType.ETEAMS)
    public String getFinalSql(QueryDto queryDto) {
        try {
            if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
                DataService dataService = DataSourceSpringContext.getApplicationContext().getBean(DATA_SEARCH_BEAN_NAME, DataService.class);
                return dataService.getFinalSql(queryDto);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("queryDto", JSONObject.toJSONString(queryDto));
            params.put("dsLimitParam", SourceType.ETEAMS.name() + ":" + queryDto.getGroupId() + ":" + queryDto.getTableId());
            WeaResult<String> result = this.sendPostReq(params, WeaResult.class, "getFinalSql");
            if (result == null || result.getCode() != 200) {
                throw new WeaException(result.getMsg());
            }
            return result.getData();
        } catch (Exception e) {
            logger.error("EteamsDataService:getFinalSqlError:", e);
            throw new RuntimeException(e);
        }
    }

}

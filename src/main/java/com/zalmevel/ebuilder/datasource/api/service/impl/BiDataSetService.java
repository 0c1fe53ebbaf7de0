/*
 * Answers BI data-source requests for groups, tables, fields, row counts, list rows, chart rows
 * and statistics. Each method first asks logicBaseCache.checkTargetService whether the analysis
 * service is served here. If it is, the method works in-process: the count, chart, list and stat
 * paths first call checkDataSet, which may hand the query to another source type's service.
 * Otherwise they generate logic SQL, run it through datasourceDaoMapper and post-process the rows.
 * If it is not, the method posts its parameters to the remote service through sendpostReq (the
 * count, chart, list and stat paths send the QueryDto as SM4-encrypted JSON) and unwraps the
 * WeaResult, failing on any code other than 200.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.configration.FieldThreadCache;
import com.zalmevel.ebuilder.datasource.api.dao.DatasourceDaoMapper;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.StatResult;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DsBaseException;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;
import com.zalmevel.ebuilder.datasource.api.util.MoyoUtil;
import com.zalmevel.ebuilder.datasource.api.util.QueryDtoUtil;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.LogicMySqlSqlGenerateUtil;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.LogicMySqlSqlTemporaryGenerateUtil;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class BiDataSetService extends DataServiceParentImpl {

    private static final Logger logger = LoggerFactory.getLogger(BiDataSetService.class);


    /**
     * Used three ways: as the service name checked by checkTargetService, as the groupId that
     * sendpostReq resolves a route for, and as the groupId written onto queries on the local path.
     */
    private static final String targetService = "weaver-analyze-service";
    /**
     * Only getGroups reads this constant; the other methods look up the same bean name as a
     * literal string.
     */
    private static final String LOGIC_COMMON_SERVICE_BEAN_NAME="analyzeLogicCommonService";

    @Autowired
    private LogicBaseCache logicBaseCache;

    @Autowired
    private DatasourceDaoMapper datasourceDaoMapper;

    @Autowired
    private CommonRestService commonRestService;

    @Autowired
    private LogicMySqlSqlGenerateUtil sqlGenerateUtil;

    @Autowired
    private FieldUtils fieldUtils;
    /**
     * Generates SQL for the chart and stat paths, while sqlGenerateUtil handles the count and list
     * paths.
     */
    @Qualifier("logicMySqlSqlTemporaryGenerateUtil")
    @Autowired
    private LogicMySqlSqlTemporaryGenerateUtil temporaryGenerateUtil;

    @Autowired
    private QueryDtoUtil queryDtoUtil;
    @Autowired
    private FieldConvertUtil fieldConvertUtil;
    @Autowired
    private DataSourceBeanUtil dataSourceBeanUtil;

    /**
     * Resolves the route and real service name cached for groupId, then posts params as a form to
     * "/sapi/<route>/bi/data/" plus path. For example, route "bi" and path "getListData" give
     * "/sapi/bi/bi/data/getListData". Callers pass the raw WeaResult.class, so the generic type of
     * the returned data is unchecked.
     */
    public  <T> T sendpostReq(Map<String, Object> params, String groupId, Class<T> clazz, String path) {
        Map<String, String> map = logicBaseCache.getRouteAndServiceName(groupId);
        path =String.format("/sapi/%s/bi/data/",map.get("route") )+ path;
        return commonRestService.postForForm(commonRestService.getServiceName(map.get("realServiceName")), path, clazz, params);
    }


    /**
     * 检测是否是数据集,如果是数据集，切换服务
     * @param queryDto
     * @return
     */
    private SourceType checkDataSet(QueryDto queryDto) {
        // Looks up the table by id, asking for page 1 with size 1, so only the first match is
        // read; no match raises DsBaseException.
        TableQuery tableQuery = new TableQuery();
        tableQuery.setPageNo(1);
        tableQuery.setPageSize(1);
        tableQuery.setTableId(queryDto.getTableId());
        Map<String, Object> tablesByPage = this.getTablesByPage(tableQuery);
        // Only the local paths call this method, so the records come from allTables as LogicTable
        // objects.
        List<LogicTable> logicTableList = (List<LogicTable>) tablesByPage.get("records");
        if (CollectionUtils.isEmpty(logicTableList)) {
            throw new DsBaseException("there no table found by tableId:" + queryDto.getTableId());
        }
        LogicTable logicTable = logicTableList.get(0);
        // tableInfo is JSON holding sourceType, tableId and groupId. These overwrite the caller's
        // QueryDto so that the query runs against the underlying table. A null table or empty
        // tableInfo leaves the QueryDto untouched and is treated as BIDS.
        if (logicTable != null && StringUtils.isNotEmpty(logicTable.getTableInfo())) {
            String table = logicTable.getTableInfo();
            Map map = JSONObject.parseObject(table, Map.class);
            String sourceType = Util.null2String(map.get("sourceType"));
            String tableId = Util.null2String(map.get("tableId"));
            String groupId = Util.null2String(map.get("groupId"));
            queryDto.setGroupId(groupId);
            queryDto.setTableId(tableId);
            return SourceType.getSourceTypeByValue(sourceType);
        }
        return SourceType.BIDS;
    }


    /**
     * Wraps the three ids into a FieldQuery and delegates to the FieldQuery overload.
     */
    @Override
    public List<Map<String, Object>> getFields(String mainId, String groupId,String appId) {
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceId(mainId);
        fieldQuery.setAppId(appId);
        return this.getFields(fieldQuery);
    }

    @Override
    @FieldThreadCache(sourceType = SourceType.BIDS)
    public Map<String, Object> getCountData(QueryDto queryDto) {
        try {
            // Local path; the else branch below forwards the query to the remote service.
            if(logicBaseCache.checkTargetService(targetService)){
                SourceType sourceType = this.checkDataSet(queryDto);
                // A dataset backed by another source type is answered entirely by that type's
                // service, using the rewritten tableId and groupId.
                if(sourceType != SourceType.BIDS){
                    return dataSourceBeanUtil.getService(sourceType).getCountData(queryDto);
                }
                // Set after checkDataSet, so any groupId read from tableInfo is replaced by the
                // service name before SQL generation.
                queryDto.setGroupId(targetService);
                // Ordering cannot change a row count, so order fields are cleared before the count
                // SQL is built.
                queryDto.setOrderFields(new ArrayList<>());
                Map<String,Object> countInfo = new LinkedHashMap<>();
                String logicSql = sqlGenerateUtil.generateSql(queryDto, "getCountData");
                Integer count = this.datasourceDaoMapper.getCountData(logicSql);
                int pageSize = queryDto.getPageSize();
                // Rounds up so that a partial last page still counts; for example, 45 rows with
                // pageSize 10 give 5 pages.
                Integer totalPage = (int) Math.ceil((double) count / pageSize);
                countInfo.put("tableId",queryDto.getTableId());
                countInfo.put("totalPage",totalPage);
                countInfo.put("pageSize",pageSize);
                countInfo.put("totalCount",count);
                return countInfo;
            }else {
                // The whole QueryDto is serialized to JSON, encrypted with symmetric SM4 and sent
                // as the single form field "queryDto".
                String query = JSONObject.toJSONString(queryDto);
                EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
                query = encryptionAlgorithm.encrypt(query);
                Map<String,Object> map = new HashMap<>(2);
                map.put("queryDto",query);
                WeaResult<Map<String, Object>> weaResult = sendpostReq(map, targetService, WeaResult.class, "getCountData");
                if (weaResult.getCode() != 200) {
                    throw new WeaException("BIDS getCountData is error:" + DsJSONUtil.stringify(weaResult));
                }
                return weaResult.getData();
            }


        } catch (WeaException e) {
            logger.error("DataSourceBiGetCountDataException:", e);
            throw e;
        }

    }


    @Override
    public List<Map<String, Object>> getGroups() {

        try {
            if (logicBaseCache.checkTargetService(targetService)) {
                // Locally, the groups come straight from the analyzeLogicCommonService bean.
                LogicCommonService logicCommonService =(LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean(LOGIC_COMMON_SERVICE_BEAN_NAME);
                return logicCommonService.groups();
            }
            // The thread-local map may carry the caller's permissionType; it is forwarded only
            // when the map is non-empty.
            Map<String, Object> threadMap = LogicBaseCache.datasourceThreadLocal.get();

            Map<String, Object> params = new HashMap<>();
            if (MapUtils.isNotEmpty(threadMap)) {
                // 透传当前线程的权限类型
                params.put("permissionType", threadMap.get("permissionType"));
            }

            WeaResult<List<Map<String, Object>>> weaResult =sendpostReq(params, targetService, WeaResult.class, "getGroups");
                if (weaResult.getCode() != 200) {
                    throw new WeaException("BI getGroups is error:" + JSONObject.toJSONString(weaResult));
                }
                return weaResult.getData();
        } catch (Exception e) {
            logger.error("DataSourceBiGetGroupsException:", e);
            throw new RuntimeException(e);
        }

    }


    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        try {

            // Locally, the Page is flattened into a map under the keys records, size, current and
            // total.
            if (logicBaseCache.checkTargetService(targetService)) {
                LogicCommonService logicCommonService =(LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("analyzeLogicCommonService");
                Page<LogicTable> logicTablePage = logicCommonService.allTables(tableQuery);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("records", logicTablePage.getRecords());
                resultMap.put("size", logicTablePage.getSize());
                resultMap.put("current", logicTablePage.getCurrent());
                resultMap.put("total", logicTablePage.getTotal());
                return resultMap;
            }

            Map<String, Object> map = new HashMap<>();
            map.put("groupId", tableQuery.getGroupId());
            map.put("pageNo", tableQuery.getPageNo());
            map.put("pageSize", tableQuery.getPageSize());
            map.put("name", tableQuery.getName());
            map.put("tableId", tableQuery.getTableId());
            map.put("queryType", tableQuery.getQueryType());
            map.put("needPermission", tableQuery.getNeedPermission());
            // dataUsage is sent as a JSON string, and only when the collection is non-empty.
            if(CollectionUtils.isNotEmpty(tableQuery.getDataUsage())) {
                map.put("dataUsage", JSONObject.toJSONString(tableQuery.getDataUsage()));
            }
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, targetService, WeaResult.class, "getAllTables");

            // A null response is also treated as a failure here and raises WeaException.
            if (weaResult == null || weaResult.getCode() != 200) {
                throw new WeaException("getTablesByPage is error:" + JSONObject.toJSONString(weaResult) + ", params is :" + DsJSONUtil.stringify(tableQuery));
            }
            return weaResult.getData();


        } catch (Exception e) {
            logger.error("DataSourceBiException+:getTablesByPage:",e);
            throw e;
        }

    }




    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        // Keeps only the records list and drops the paging fields.
        Map<String, Object> tablesByPage = this.getTablesByPage(tableQuery);
        List<Map<String, Object>> records = (List<Map<String, Object>>) tablesByPage.get("records");
        return records;
    }


    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {

        try {
            if (logicBaseCache.checkTargetService(targetService)) {

                QueryDto queryDto = new QueryDto();
                queryDto.setTableId(fieldQuery.getSourceId());
                queryDto.setGroupId(fieldQuery.getGroupId());
                // checkDataSet rewrites queryDto. When the source type differs, the rewritten ids
                // are copied into fieldQuery before delegating.
                SourceType sourceType =this.checkDataSet(queryDto);
                if(sourceType != SourceType.BIDS){
                    fieldQuery.setSourceId(queryDto.getTableId());
                    fieldQuery.setGroupId(queryDto.getGroupId());
                    return dataSourceBeanUtil.getService(sourceType).getFields(fieldQuery);
                }
                LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("analyzeLogicCommonService");
                List<LogicField> fields = logicCommonService.getFields(fieldQuery.getSourceId());
                // parseField turns the raw LogicField list into maps, using fieldQuery and the
                // service name.
                return fieldUtils.parseField(fields, fieldQuery, targetService);


            }

            // The remote call sends only the table id; groupId and appId are not forwarded.
            Map<String, Object> params = new HashMap<>();
            params.put("tableId", fieldQuery.getSourceId());
            WeaResult<List<Map<String, Object>>> weaResult = sendpostReq(params, targetService, WeaResult.class, "getAllField");
            if (weaResult.getCode() != 200) {
                throw new WeaException(JSONObject.toJSONString(weaResult));
            }
            return weaResult.getData();


        } catch (Exception e) {
            logger.error("the getField interface is error:", e);
            throw e;
        }

    }
    @Override
    public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
        // Defers to the parent implementation without change.
        return super.getFieldOptions(fieldOptionQueryDto);
    }

    @Override
    @FieldThreadCache(sourceType = SourceType.BIDS)
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {

        try {
            if (logicBaseCache.checkTargetService(targetService)) {
                SourceType sourceType = this.checkDataSet(queryDto);
                if(sourceType != SourceType.BIDS){
                    return dataSourceBeanUtil.getService(sourceType).getChartData(queryDto);
                }
                // The groupId must be set before rebuildQueryDto and SQL generation, which run
                // against the analysis service's fields.
                queryDto.setGroupId(targetService);
                LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("analyzeLogicCommonService");
                List<LogicField> fields = logicCommonService.getFields(queryDto.getTableId());
                // Rebuilds the query from the table's field definitions before the SQL is
                // generated from it.
                queryDtoUtil.rebuildQueryDto(queryDto, fields);

                String logicSql = temporaryGenerateUtil.generateSql(queryDto, "getChartData");
                Page<Map<String, Object>> page = new Page<>();
                // Non-positive paging values fall back to page 1 and a page size of 500. For
                // example, pageNo 0 and pageSize -1 read page 1 of 500 rows.
                int pageNo = queryDto.getPageNo() <= 0 ? 1 : queryDto.getPageNo();
                int pageSize = queryDto.getPageSize() <= 0 ? 500 : queryDto.getPageSize();
                page.setCurrent(pageNo);
                page.setSize(pageSize);
                Page<Map<String, Object>> chartData = this.datasourceDaoMapper.getChartData(page, logicSql);
                // Row keys produced by aggregate columns are normalized by the parent's
                // parseAggFieldKey before formatting.
                List<Map<String, Object>> limitedList = this.parseAggFieldKey(chartData.getRecords());

                // Group fields are matched by name here, while getListData matches them by field
                // id.
                Set<String> groupFields = queryDto.getGroupFields().stream().map(GroupFieldsDto::getFieldName).collect(Collectors.toSet());
                // Rows are formatted only when needFormat is true; otherwise they are returned as
                // the mapper produced them.
                limitedList = queryDto.getNeedFormat()?fieldConvertUtil.formatDatas(limitedList, fields, targetService, queryDto.getTableId(),groupFields,queryDto):limitedList;
                //获取同比字段
                Map<String,Object> yomoParam  = queryDto.getYomoMap();
                // The yomo step runs only when MoyoUtil.isYomo accepts the yomo map and there is
                // at least one row. A date map built from the group fields and rows is passed to
                // handleMomAndYoy, whose result replaces the list.
                if(MoyoUtil.isYomo(yomoParam)  && CollectionUtils.isNotEmpty(limitedList)){
                    Map<String, List<String>> dateMap = queryDtoUtil.buildDateMap(queryDto.getGroupFields(), limitedList);
                    limitedList = MoyoUtil.handleMomAndYoy(queryDto,limitedList,dateMap,yomoParam);
                }
                return limitedList;
            }
            String query = JSONObject.toJSONString(queryDto);
            Map<String,Object> map = new HashMap<>();
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            map.put("queryDto",query);
            WeaResult<List<Map<String, Object>>> weaResult = sendpostReq(map, targetService, WeaResult.class, "getChartData");

            if (weaResult.getCode() != 200) {
                throw new WeaException("BIDS getChartData is error:" + DsJSONUtil.stringify(weaResult));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("DataSourceBiGetChartDataException:", e);
            throw e;
        }

    }


    @Override
    @FieldThreadCache(sourceType = SourceType.BIDS)
    public Map<String, Object> getListData(QueryDto queryDto) {

        try {
            if (logicBaseCache.checkTargetService(targetService)) {
                SourceType sourceType = this.checkDataSet(queryDto);
                if(sourceType != SourceType.BIDS){
                   return dataSourceBeanUtil.getService(sourceType).getListData(queryDto);
                }
                // Paging is normalized to page 1 or later with a default size of 10. The values
                // are written back into queryDto so that the generated SQL and the result map
                // agree.
                int pageNo = Math.max(queryDto.getPageNo(), 1);
                int pageSize = queryDto.getPageSize() > 0 ? queryDto.getPageSize() : 10;
                queryDto.setPageNo(pageNo);
                queryDto.setPageSize(pageSize);
                queryDto.setGroupId(targetService);
                String logicSql = sqlGenerateUtil.generateSql(queryDto, "getListData");
                // The queryCount flag from the request is passed to the Page along with the paging
                // values.
                Page<Map<String, Object>> page = new Page<>(pageNo,pageSize,queryDto.isQueryCount());
                Page<Map<String, Object>> listData = this.datasourceDaoMapper.getListData(page, logicSql);
                List<Map<String, Object>> list =listData.getRecords();
                list = this.parseAggFieldKey(list);
                FieldQuery fieldQuery = new FieldQuery();
                fieldQuery.setSourceId(queryDto.getTableId());
                LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("analyzeLogicCommonService");
                // Adapts the rows to the table's field definitions, honouring the request's
                // restField flag.
                list = this.handlelAdaptation(list, logicCommonService.getFields(queryDto.getTableId()), queryDto.isRestField());
                List<GroupFieldsDto> groupFields = queryDto.getGroupFields();
                Set<String> groupFieldSet =new HashSet<>();
                // Group fields are collected by field id; with no group fields the set stays
                // empty.
                if(CollectionUtils.isNotEmpty(groupFields)){
                    groupFieldSet =groupFields.stream().map(GroupFieldsDto::getFieldId).collect(Collectors.toSet());
                }
                // Fields are read again through logicBaseCache and split into categories, and only
                // the common-field map is used to convert the list rows.
                List<LogicField> fields = logicBaseCache.getFields(queryDto.getTableId(), targetService);
                Map<String, Map<String, LogicField>> categoriedField = FieldUtils.categoryField(fields);
                Map<String, LogicField> commonFieldMap = categoriedField.get("commonFieldMap");
                fieldConvertUtil.handleCommonField(list,groupFieldSet,commonFieldMap);
                // The result holds list, count (the Page total), size and current.
                Map<String, Object> resultMap = new LinkedHashMap<>(8);
                resultMap.put("list", list);
                resultMap.put("count", listData.getTotal());
                resultMap.put("size", pageSize);
                resultMap.put("current", pageNo);
                return resultMap;


            }
            String query = JSONObject.toJSONString(queryDto);
            Map<String,Object> map = new HashMap<>();
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            map.put("queryDto",query);
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, targetService, WeaResult.class, "getListData");
            if (weaResult.getCode() != 200) {
                throw new WeaException("getListData is error:" + DsJSONUtil.stringify(weaResult) + ", params is :" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();
        } catch (Exception e) {
            logger.error("DataSourceBiGetListDataException",e);
            throw e;
        }

    }
    @Override
    @FieldThreadCache(sourceType = SourceType.BIDS)
    public Map<String, Object> getStatData(QueryDto queryDto) {

        try {
            // 构建系统变量信息
            fieldConvertUtil.buildSystemInfo(queryDto);
            if (logicBaseCache.checkTargetService(targetService)) {
                SourceType sourceType = this.checkDataSet(queryDto);
                if(sourceType != SourceType.BIDS){
                    return dataSourceBeanUtil.getService(sourceType).getStatData(queryDto);
                }
                queryDto.setGroupId(targetService);
                LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("analyzeLogicCommonService");
                List<LogicField> fields = logicCommonService.getFields(queryDto.getTableId());
                queryDtoUtil.rebuildQueryDto(queryDto, fields);

                StatResult statResult = new StatResult();
                String logicSql = temporaryGenerateUtil.generateSql(queryDto, "getStatData");
                Map<String, Object> result = this.datasourceDaoMapper.getStatData(logicSql);
                // The single result row is wrapped in a list so that parseAggFieldKey can be
                // reused, then taken back out.
                List<Map<String, Object>> delList = new ArrayList<>();
                delList.add(result);
                List<Map<String, Object>> resultList = this.parseAggFieldKey(delList);
                result = resultList.get(0);
                List<StatFieldDto> statFields = queryDto.getStatFields();
                // With stat fields, count is fixed at 0 and each field's value comes from
                // convertStatFields. Without them, count is parsed from the "agg" column; for
                // example, "42" gives 42.
                if (CollectionUtils.isNotEmpty(statFields)) {
                    statResult.setCount(0L);
                    List<Map<String, Object>> fieldResult = fieldConvertUtil.convertStatFields(statFields, result);
                    statResult.setFields(fieldResult);
                } else {
                    statResult.setCount(Long.valueOf(result.get("agg").toString()));
                    statResult.setFields(new ArrayList<>());
                }

                // The StatResult bean is returned as a map, matching the map type the remote path
                // returns.
                return DsJSONUtil.convertBeanToMap(statResult);
            }
            String query = JSONObject.toJSONString(queryDto);
            Map<String,Object> map = new HashMap<>();
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            query = encryptionAlgorithm.encrypt(query);
            map.put("queryDto",query);
            WeaResult<Map<String, Object>> weaResult = sendpostReq(map, targetService, WeaResult.class, "getStatData");
            if (weaResult.getCode() != 200) {
                throw new WeaException("getStatData is error:" + DsJSONUtil.stringify(weaResult) + ", params is :" + DsJSONUtil.stringify(queryDto));
            }
            return weaResult.getData();

        } catch (Exception e) {
            logger.error("DataSourceBiGetStatDataException",e);
             throw e;
        }

    }


}

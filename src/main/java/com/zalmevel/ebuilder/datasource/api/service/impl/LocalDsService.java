/*
 * Serves the built-in dataset as a data source by posting requests to a remote endpoint through
 * LocalDsUtils.comSendPostReq, choosing the remote action by name, such as "getTablesByPage",
 * "getFields", "getTableName" or "executeForQuery". The query paths share one order of steps.
 * getTableInfoById swaps the QueryDto's table id for the resolved table name, CommonDataService
 * builds mysql "sql" and "count" statements, and each statement is Base64-encoded and run through
 * executeForQuery, which SM4-encrypts it before posting. Responses are maps whose "records" entry
 * holds the rows. JSONObject entry points build a QueryDto with DwQueryBuilder and turn any
 * exception into an empty result, while QueryDto entry points log and rethrow.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.PageUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.ebuilder.datasource.api.dto.StatResult;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.CommonDataService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceResUtil;
import com.zalmevel.ebuilder.datasource.api.util.LocalDsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 内置数据集
 *
 **/
@Component
public class LocalDsService extends DataServiceParentImpl {


    private static final Logger logger = LoggerFactory.getLogger(LocalDsService.class);

    /**
     * Builds the SQL text for every query path from a QueryDto, a database type and an operation
     * name.
     */
    @Autowired
    private CommonDataService commonDataService;

    /**
     * Always returns a list with exactly one group, and that group's map is empty, so callers see
     * a single group with no attributes.
     */
    @Override
    public List<Map<String, Object>> getGroups() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        list.add(map);
        return list;
    }

    @Override
    public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", tableQuery.getPageNo());
        map.put("pageSize", tableQuery.getPageSize());
        map.put("name", tableQuery.getName());

        WeaResult<Map<String, Object>> weaResult = LocalDsUtils.comSendPostReq(map, WeaResult.class, "getTablesByPage");

        if (logger.isInfoEnabled()) {
            logger.info("DataSetLog => getDataSetByPage=> result:{}", JSONObject.toJSONString(weaResult));
        }
        // Only a non-null response with code 200 yields data, and its data map, including its
        // "records" list, is what gets returned. A null or non-200 response falls back to the
        // shared error result from DataSourceResUtil.
        if (weaResult != null && weaResult.getCode() == 200) {
            Map<String, Object> mapResult = weaResult.getData();

            List<Map<String, Object>> dateSetList = (List<Map<String, Object>>) mapResult.get("records");
            if (CollectionUtils.isNotEmpty(dateSetList)) {
                mapResult.put("records", dateSetList);
            }
            return mapResult;
        }

        return DataSourceResUtil.getErrorResult();
    }

    @Override
    public List<Map<String, Object>> getTables(TableQuery tableQuery) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("dataSet_name","内置数据集");
        map.put("dataSet_type","sql");
        list.add(map);

        return list;
    }

    @Override
    public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
        if (logger.isInfoEnabled()) {
            logger.info("fieldQuery:{}", JSONObject.toJSONString(fieldQuery));
        }

        List<Map<String, Object>> formatData = new ArrayList<Map<String, Object>>();

        String groupId = fieldQuery.getGroupId();
        String sourceId = fieldQuery.getSourceId();

        Map<String, Object> map = new HashMap<>();
        // The remote field request identifies the table by the source id under the key "mainId",
        // next to the group id.
        map.put("mainId", sourceId);
        map.put("groupId", groupId);
        WeaResult<List<Map<String, Object>>> weaResult = LocalDsUtils.comSendPostReq(map, WeaResult.class, "getFields");
        // The table lookup runs before the response status is checked, so it happens even when the
        // field request fails.
        Map<String, Object> res = getTableInfoById(sourceId);

        if (logger.isInfoEnabled()) {
            logger.info("DataSetLog => getFields=> result:{}", JSONObject.toJSONString(weaResult));
        }
        // If the response is null or not 200, formatData stays the empty list created above, so
        // callers get an empty list rather than null.
        if (weaResult != null && weaResult.getCode() == 200) {
            List<Map<String, Object>> data = weaResult.getData();
            formatData = LocalDsUtils.rebuildFieldsData(data, res);
        }
        return formatData;
    }

    /**
     * 根据id获取表名和表标题
     *
     * @param sourceId 表id
     * @return Map<String, Object>
     */
    private Map<String, Object> getTableInfoById(String sourceId) {
        // Empty-string defaults mean the returned map always has tableTitle and tableName keys,
        // even when "getTableName" fails or returns no data.
        String tableTitle = "";
        String tableName = "";
        Map<String, Object> hashMap = new HashMap<>();
        // The same map first serves as the request body, holding only the id, and is then filled
        // in and returned as the result.
        hashMap.put("id", sourceId);

            WeaResult<Map<String, Object>> result = LocalDsUtils.comSendPostReq(hashMap, WeaResult.class, "getTableName");

            if (result != null && result.getCode() == 200 && result.getData() != null) {
                Map<String, Object> data = result.getData();
                tableTitle = Util.null2String(data.get("tableTitle"));
                tableName = Util.null2String(data.get("tableName"));
            }
            hashMap.put("tableTitle", tableTitle);
            hashMap.put("tableName", tableName);
            hashMap.put("id", sourceId);
        return hashMap;
    }


    @Override
    public Map<String, Object> getListData(Map<String, Object> param) {
        return null;
    }

    @Override
    public Map<String, Object> getListData(QueryDto queryDto) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog--getListData(queryDto,queryDto),param:{}", JSONObject.toJSONString(queryDto));
        }
        try {
            // The SQL dialect is fixed to mysql regardless of the group or table.
            String dbType = "mysql";
            //通用查询换表名
            Map<String, Object> tableInfoById = getTableInfoById(queryDto.getTableId());
            // Mutates the caller's dto, so the table id is replaced by the resolved table name for
            // SQL generation and keeps that name after this call returns.
            queryDto.setTableId(Util.null2String(tableInfoById.get("tableName")));
            Map<String, String> sqlAndCount = commonDataService.getSqlAndCount(queryDto, dbType, "getListData");
            return getListData(queryDto, sqlAndCount);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.error("DataSourceLog--getListData:请求异常,入参为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            // The exception is logged and rethrown unchanged. The JSONObject overload is the one
            // that converts failures into an empty map.
            throw e;
        }
    }

    /**
     * Runs two remote queries in sequence, first the data SQL and then the count SQL,
     * Base64-encoding each before executeForQuery encrypts it.
     */
    private Map<String, Object> getListData(QueryDto queryDto, Map<String, String> sqlAndCount) {
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog--getListData(queryDto,queryDto Map<String, String> sqlAndCount),queryDto:{},sqlAndCount:{}", JSONObject.toJSONString(queryDto), JSONObject.toJSONString(sqlAndCount));
        }
        Map<String, Object> sqlResult = this.executeForQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) sqlResult.get("records");
        // Pads the fetched rows in place so each row carries every column seen in any row before
        // the list is returned.
        dealWithSqlResult(resultList);
        Map<String, Object> countResult = this.executeForQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("count")));
        Map<String, Object> resultMap = new LinkedHashMap<>();
        ArrayList<Object> arr = (ArrayList<Object>) countResult.get("records");
        // The total is read from the "count" column of the first count row. If the count query
        // returns no rows, the result simply has no "count" key.
        if (CollectionUtils.isNotEmpty(arr)) {
            HashMap<?, ?> hashMap = (HashMap<?, ?>) arr.get(0);
            resultMap.put("count", hashMap.get("count"));
        }
        resultMap.put("list", resultList);
        resultMap.put("size", queryDto.getPageNo());
        resultMap.put("current", queryDto.getPageSize());
        return resultMap;
    }

    /**
     * 处理sql查询后的记录，使所有列都有值
     *
     * @param records
     */
    private void dealWithSqlResult(List<Map<String, Object>> records) {
        if (CollectionUtils.isEmpty(records)) {
            records = new ArrayList<>();
            records.add(new HashMap<>());
        } else {
            // Collects the union of column names across all non-empty rows. For example, rows
            // {a:1} and {b:2} give the key set {a, b}.
            final Set<String> keySet = new HashSet<>();
            for (Map<String, Object> row : records) {
                if (MapUtils.isNotEmpty(row)) {
                    keySet.addAll(row.keySet());
                }
            }

            if (CollectionUtils.isNotEmpty(keySet)) {
                for (int i = 0; i < records.size(); i++) {
                    Map<String, Object> row = records.get(i);
                    if (MapUtils.isNotEmpty(row)) {
                        for (final String key : keySet) {
                            // Both absent keys and null values become empty strings. Continuing
                            // the example, the rows end up as {a:1, b:""} and {a:"", b:2}.
                            if (!row.containsKey(key) || Objects.isNull(row.get(key))) {
                                row.put(key, "");
                            }
                        }
                    } else {
                        // An empty or null row is replaced by a new map holding every key as "",
                        // and writing it back with set makes the change visible in the caller's
                        // list.
                        row = new HashMap<String, Object>(keySet.size() * 2);
                        for (final String key : keySet) {
                            row.put(key, "");
                        }
                        records.set(i, row);
                    }
                }
            }
        }
    }

    /**
     * Runs only the count SQL and derives paging totals from the first count row.
     */
    private Map<String, Object> getCountData(QueryDto queryDto, Map<String, String> sqlAndCount) {
        Map<String, Object> countResult = this.executeForQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("count")));
        Map<String, Object> resultMap = new LinkedHashMap<>();
        ArrayList<Object> arr = (ArrayList<Object>) countResult.get("records");

        if (CollectionUtils.isNotEmpty(arr)) {
            HashMap<?, ?> hashMap = (HashMap<?, ?>) arr.get(0);
            // The count is parsed as int text, and PageUtil.totalPage rounds up. For example, a
            // count of 45 with a page size of 10 gives 5 pages.
            int totalPage = PageUtil.totalPage(Integer.parseInt(hashMap.get("count").toString()), queryDto.getPageSize());
            resultMap.put("totalCount", hashMap.get("count"));
            resultMap.put("totalPage", totalPage);
        }
        resultMap.put("pageSize", queryDto.getPageSize());
        resultMap.put("tableId", queryDto.getTableId());
        // localCount comes from the top-level "count" of the response map, not from the rows.
        // getCharDatasWithCount reports this value.
        resultMap.put("localCount", countResult.get("count"));
        return resultMap;
    }

    @Override
    public List<Map<String, Object>> getChartData(JSONObject param) {
        try {
            QueryDto queryDto = DwQueryBuilder.build(param, true);
            return this.getChartData(queryDto);
        } catch (Exception e) {
            logger.error("Exception", e);
            return new ArrayList<>();
        }
    }
    @Override
    public List<Map<String, Object>> getChartData(QueryDto queryDto) {
        try {
            Map<String, Object> tableInfoById = getTableInfoById(queryDto.getTableId());
            queryDto.setTableId(Util.null2String(tableInfoById.get("tableName")));
            String dbType = "mysql";
            Map<String, String> sqlAndCount = commonDataService.getSqlAndCount(queryDto, dbType, "getChartData");
            Map<String, Object> map = this.executeForQuery(queryDto.getGroupId(), Base64.encode(sqlAndCount.get("sql")));
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog =>getChartData查询参数为：{} getChartData数据查询sql为{}，" +
                                "getChartData数据查询结果{} ",
                        JSONObject.toJSONString(queryDto),
                        sqlAndCount.get("sql"),
                        JSONObject.toJSONString(map));
            }
            // list stays null when the response map is empty, and that null is passed to
            // limitChartCount as is.
            List<Map<String, Object>> list = null;
            if (MapUtils.isNotEmpty(map)) {
                list = (List<Map<String, Object>>) map.get("records");
            }
            return LocalDsUtils.limitChartCount(queryDto.getPageSize(), list);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--getChartData:请求异常,入参为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    @Override
    public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
        HashMap<String, Object> resultMap = new HashMap<>();
        List<Map<String, Object>> limitedList = this.getChartData(queryDto);
        Map<String, Object> countData = this.getCountData(queryDto);
        resultMap.put("data", limitedList);
        resultMap.put("count", countData.get("localCount"));
        if (logger.isInfoEnabled()) {
            logger.info("DataSourceLog--local--getCharDatasWithCount(QueryDto queryDto):result:{}", JSONObject.toJSON(resultMap));
        }
        return resultMap;
    }

    @Override
    public Map<String, Object> getListData(JSONObject param) {
        try {
            QueryDto queryDto = DwQueryBuilder.build4DataList(param, true);
            return this.getListData(queryDto);
        } catch (Exception e) {
            logger.error("Exception", e);
            return new HashMap<>();
        }
    }

    @Override
    public Map<String, Object> getStatData(JSONObject param) {
        try {
            QueryDto queryDto = DwQueryBuilder.build4DataList(param, true);
            return getStatData(queryDto);
        } catch (Exception e) {
            logger.error("Exception", e);
            return new HashMap<>();
        }
    }

    @Override
    public Map<String, Object> getCountData(QueryDto queryDto) {
        try {
            String dbType = "mysql";
            //通用查询换表名
            Map<String, Object> tableInfoById = getTableInfoById(queryDto.getTableId());
            queryDto.setTableId(Util.null2String(tableInfoById.get("tableName")));
            Map<String, String> sqlAndCount = commonDataService.getSqlAndCount(queryDto, dbType, "getListData");
            return getCountData(queryDto, sqlAndCount);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--getCountData:请求异常,入参为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }

    @Override
    public Map<String, Object> getStatData(QueryDto queryDto) {

        try {
            StatResult statResult = new StatResult();
            // Sets the page size on the caller's dto to 0 before the SQL is built, and that change
            // persists after the call.
            queryDto.setPageSize(0);
            String dbType = "mysql";
            Map<String, Object> tableInfo = getTableInfoById(queryDto.getTableId());
            queryDto.setTableId(Util.null2String(tableInfo.get("tableName")));
            Map<String, String> sqlMap = commonDataService.getSqlAndCount(queryDto, dbType, "getStatData");
            Map<String, Object> sqlResult = this.executeForQuery(queryDto.getGroupId(), Base64.encode(sqlMap.get("sql")));
            ArrayList<Object> arr = (ArrayList<Object>) sqlResult.get("records");
            Map<String, Object> result = null;
            // Only the first returned row is read. Any further rows are ignored.
            if (CollectionUtils.isNotEmpty(arr)) {
                result = (HashMap<String, Object>) arr.get(0);
            }
            List<StatFieldDto> statFields = queryDto.getStatFields();
            // With stat fields, the count is forced to 0 and each field's value is taken from the
            // first row by convertStatFields. Without them, the count comes from that row's
            // "count" column.
            if (CollectionUtils.isNotEmpty(statFields)) {
                statResult.setCount(0L);
                List<Map<String, Object>> fields = LocalDsUtils.convertStatFields(statFields, result);
                statResult.setFields(fields);
            } else {
                statResult.setCount(Long.valueOf(result.get("count").toString()));
                statResult.setFields(new ArrayList<>());
            }
            return DsJSONUtil.convertBeanToMap(statResult);
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--getStatData:请求异常,入参为:{},Exception: ", JSONObject.toJSONString(queryDto), e);
            }
            throw e;
        }
    }


    @Override
    public Map<String, Object> executeForQuery(String groupId, String sql) {
        Map<String, Object> map = new HashMap<>();
        map.put("datasourceId", groupId);
        EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
        sql = encryptionAlgorithm.encrypt(sql);
        map.put("sql", sql);
        try {
            WeaResult<Map<String, Object>> weaResult = LocalDsUtils.comSendPostReq(map, WeaResult.class, "executeForQuery");

            // A 200 response returns its data map, which holds "records" and possibly a top-level
            // "count". Any other non-exceptional outcome returns the shared error result.
            if (weaResult != null && weaResult.getCode() == 200) {
                return weaResult.getData();
            }
            return DataSourceResUtil.getErrorResult();
        } catch (Exception e) {
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--executeForQuery:请求异常,入参为:{},Exception: ", JSONObject.toJSONString(map), e);
            }
            map.put("sql",Base64.decodeStr(String.valueOf(map.get("sql"))));
            throw e;
        }

    }

}

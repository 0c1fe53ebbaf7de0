/*
 * Serves HTTP endpoints under /sapi/datasource for browsing external data sources and running SQL
 * on one of them. The two source lookups call ExternalDataService. The table, field and SQL
 * handlers build a TableQuery, FieldQuery or ExecuteSqlEntity marked SourceType.EXTERNAL, use the
 * datasource id as the group id, and hand it to DataSetService. Every handler catches any
 * exception and logs it. It then answers with a status-500 WeaResult holding the exception message
 * and an empty list or map matching the declared data type, instead of throwing.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.datasource.api.service.impl.ExternalDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 外部数据源控制层
 */
@RequestMapping("/sapi/datasource")
@RestController
public class ExternalDataController {
    private static final Logger logger = LoggerFactory.getLogger(ExternalDataController.class);

    /**
     * Supplies the data-source records for the two lookup endpoints; every other endpoint goes
     * through dataSetService.
     */
    @Autowired
    private ExternalDataService externalDSService;

    @Autowired
    private DataSetService dataSetService;


    /**
     * All four filters are optional and are passed on unchanged, so ExternalDataService decides
     * how filtering works, including what a null filter means.
     */
    @RequestMapping("/getDatasources")
    public WeaResult<List<Map<String, Object>>> getDatasources(@RequestParam(required = false) String dbType,
                                                               @RequestParam(required = false) String name,
                                                               @RequestParam(required = false) String module,
                                                               @RequestParam(required = false) String tenantKey
    ){
        try {
            List<ExternalDataSource> list = externalDSService.getDatasources(dbType,name,module,tenantKey);
            // Each source is cut down to three keys, dbType, dataSourceId and externalDBName, so
            // no other field of ExternalDataSource reaches the caller; an empty source list gives
            // an empty, successful list.
            List<Map<String, Object>> groupList = list.stream()
                    .map(dataSource -> {
                        Map<String, Object> item = new HashMap<>();
                        item.put("dbType", dataSource.getDbType());
                        item.put("dataSourceId", dataSource.getDataSourceId());
                        item.put("externalDBName", dataSource.getExternalDBName());
                        return item;
                    }).collect(Collectors.toList());

            return WeaResult.success(groupList);
        }catch (Exception e){
            logger.error("DatasoruceLogEDError:getApiInfo:" , e);
            return new WeaResult(500, e.getMessage(), new ArrayList<>(), false,true);
        }
    }
    /**
     * Shares the list handler's method name but is mapped to a different path, and returns one
     * source as a single map with the same three keys.
     */
    @RequestMapping("/getDatasourceById")
    public WeaResult<Map<String, Object>> getDatasources(@RequestParam(required = false) String datasourceId){
        try {
            // Long.valueOf throws NumberFormatException for a missing or non-numeric id such as
            // "abc", and the catch below turns that into the 500 result.
            ExternalDataSource dataSource = externalDSService.getESBDBById(Long.valueOf(datasourceId));
            Map<String, Object> dsMap = new HashMap<>();
            // Here the dbType value comes from getExternalDBType, whereas the list endpoint fills
            // the same key from getDbType.
            dsMap.put("dbType", dataSource.getExternalDBType());
            dsMap.put("dataSourceId", dataSource.getDataSourceId());
            dsMap.put("externalDBName", dataSource.getExternalDBName());
            return WeaResult.success(dsMap);
        }catch (Exception e){
            logger.error("DatasoruceLogEDError:getDatasources:" , e);
            return new WeaResult(500, e.getMessage(), new HashMap<>(), false,true);
        }
    }

    /**
     * 通过数据源id获取数据源下的 表
     * @param datasourceId
     * @param name 表名称
     * @return
     * @throws Exception
     */
    @RequestMapping("/getTables")
    public WeaResult<List<Map<String, Object>>> getTables(@RequestParam String datasourceId,
                                                          @RequestParam(value = "name", required = false) String name) throws Exception {
        // Returns every table of the source as one flat list by asking for page 1 with a very
        // large page size, so the whole result fits on the first page.
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setPageNo(1);
            tableQuery.setPageSize(49999999);
            tableQuery.setGroupId(datasourceId);
            tableQuery.setName(name);
            tableQuery.setSourceType(SourceType.EXTERNAL);
            Map<String, Object> tablesByPage = dataSetService.getDataSetsByPage(tableQuery);
            // Only the "records" entry of the paged result is returned, and the paging totals in
            // the same map are dropped; the unchecked cast expects the service to store a list of
            // maps under that key.
            List<Map<String, Object>> tableByPage = (List<Map<String, Object>>) tablesByPage.get("records");
            return WeaResult.success(tableByPage);
        } catch (Exception exception) {
            logger.error("DatasoruceLogEDError:getTables:", exception);
            return new WeaResult(500, exception.getMessage(), new ArrayList<>(), false,true);
        }
    }
    /**
     * Has the same name as the handler above but is mapped to /getTableByPage and returns the
     * whole paged map; pageNo and pageSize default to 1 and 10, so a request carrying only
     * datasourceId gets the first ten tables.
     */
    @RequestMapping("/getTableByPage")
    public WeaResult<Map<String, Object>> getTables(@RequestParam String datasourceId,
                                                          @RequestParam(required = false,defaultValue = "1") Integer pageNo,
                                                          @RequestParam(required = false,defaultValue = "10") Integer pageSize,
                                                          @RequestParam(required = false) String name) throws Exception {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.setPageNo(pageNo);
            tableQuery.setPageSize(pageSize);
            tableQuery.setGroupId(datasourceId);
            tableQuery.setName(name);
            tableQuery.setSourceType(SourceType.EXTERNAL);
            Map<String, Object> tablesByPage = dataSetService.getDataSetsByPage(tableQuery);
            return WeaResult.success(tablesByPage);
        } catch (Exception exception) {
            logger.error("DatasoruceLogEDError:getTables:", exception);
            return new WeaResult(500, exception.getMessage(), new HashMap<>(), false,true);
        }
    }

    /**
     * 获取表下的字段信息
     * @param datasourceId 数据源 id
     * @param tableName 表名 名称即id
     * @return
     * @throws Exception
     */
    @RequestMapping("/getFieldsByTable")
    public WeaResult<List<Map<String, Object>>> getFieldsByTable(@RequestParam String datasourceId,
                                                                 @RequestParam String tableName) throws Exception {
        try {
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setGroupId(datasourceId);
            fieldQuery.setSourceType(SourceType.EXTERNAL);
            // The table name is used as the source id of the field query.
            fieldQuery.setSourceId(tableName);
            List<Map<String, Object>> fields = dataSetService.getFields(fieldQuery);
            // Runs before the success wrap, so each field map already carries column_name when it
            // is serialised.
            rebuildFields(fields);
            return WeaResult.success(fields);
        } catch (Exception exception) {
            logger.error("DatasoruceLogEDError:getFieldsByTable:", exception);
            return new WeaResult(500, exception.getMessage(), new ArrayList<>(), false,true);
        }
    }

    /**
     * Copies each field's fieldId into a column_name key, changing the maps in place rather than
     * building new ones; a null or empty list is left as it is. For example, {fieldId: "ID"}
     * becomes {fieldId: "ID", column_name: "ID"}, and a field without fieldId gets column_name set
     * to null.
     */
    private void rebuildFields(List<Map<String, Object>> fields) {
        if (!CollectionUtils.isEmpty(fields)) {
            for (Map<String, Object> field : fields) {
                field.put("column_name", field.get("fieldId"));
            }
        }
    }

    @RequestMapping("/executeSql")
    public WeaResult<Map<String, Object>> executeSql(@RequestParam String datasourceId,
                                                     @RequestParam String sql,
                                                     @RequestParam(required = false) Boolean format,
                                                     @RequestParam(required = false,value = "values") String values) throws Exception {
        // Every space is replaced, including any the caller sent on purpose, so text arriving as
        // "a b" reaches the service as "a+b"; executeForQuery and executeForUpdate do the same.
        try {
            //参数中的+号会被解码成空格,这里将所有空格统一还原为+
            sql = StringUtils.replace(sql, " ", "+");

            // values is optional; when sent, it is a JSON array of SqlParamEntity objects that
            // becomes the statement's parameter list, and malformed JSON throws into the 500
            // result.
            List<SqlParamEntity> params = JSONObject.parseArray(values, SqlParamEntity.class);
            ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
            executeSqlEntity.setSql(sql);
            executeSqlEntity.setParams(params);
            executeSqlEntity.setSourceType(SourceType.EXTERNAL);
            executeSqlEntity.setGroupId(datasourceId);
            // This is the only SQL handler that passes a parameter list; dataSetService decides
            // how the statement is run.
            Map<String, Object> result = dataSetService.executeSql(executeSqlEntity);
            return WeaResult.success(result);
        } catch (Exception exception) {
            logger.error("DatasoruceLogEDError:executeSql:", exception);
            return new WeaResult(500, exception.getMessage(), new HashMap<>(), false,true);
        }
    }

    /**
     * Works like executeSql but sends no parameter list, and the entity goes to
     * dataSetService.executeForQuery.
     */
    @RequestMapping("/executeForQuery")
    public WeaResult<Map<String, Object>> executeForQuery(@RequestParam String datasourceId,
                                                          @RequestParam String sql) throws Exception {
        try {
            //参数中的+号会被解码成空格,这里将所有空格统一还原为+
            sql = StringUtils.replace(sql, " ", "+");
            // Only sql, source type and group id are set; params stay unset.
            ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
            executeSqlEntity.setSql(sql);
            executeSqlEntity.setSourceType(SourceType.EXTERNAL);
            executeSqlEntity.setGroupId(datasourceId);
            Map<String, Object> result = dataSetService.executeForQuery(executeSqlEntity);
            return WeaResult.success(result);
        } catch (Exception exception) {
            logger.error("DatasoruceLogEDError:executeForQuery:",exception);
            return new WeaResult(500, exception.getMessage(), new HashMap<>(), false,true);
        }
    }

    @RequestMapping("/executeForUpdate")
    public WeaResult<Map<String, Object>> executeForUpdate(@RequestParam String datasourceId,
                                                           @RequestParam String sql) {
        try {
            //参数中的+号会被解码成空格,这里将所有空格统一还原为+
            sql = StringUtils.replace(sql, " ", "+");
            // The three-argument constructor takes source type, group id and sql in that order,
            // builds the same entity the setters build elsewhere, and carries no parameters.
            ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity(SourceType.EXTERNAL, datasourceId, sql);
            Map<String, Object> result = dataSetService.executeForUpdate(executeSqlEntity);
            return WeaResult.success(result);
        } catch (Exception exception) {
            logger.error("DatasoruceLogEDError:executeForUpdate:" , exception);
            return new WeaResult(500, exception.getMessage(), new HashMap<>(), false,true);
        }
    }

}

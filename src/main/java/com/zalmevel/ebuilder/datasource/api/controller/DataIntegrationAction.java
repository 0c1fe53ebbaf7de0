/*
 * Exposes the data-integration HTTP endpoints under two path patterns. Each handler turns request
 * parameters into a query DTO, an ExecuteSqlEntity or a raw value and passes it to the single
 * injected IntegrationDataService. Most query and SQL endpoints first decrypt their payload with
 * the SM4 symmetric algorithm and then parse it with fastjson. The table, group, field, cache and
 * data-item endpoints parse plain JSON or pass values through unchanged. Each handler wraps its
 * service call in a try block. Most of them answer a failure with a WeaResult carrying code 500,
 * the exception message and an empty or neutral data value, often after handing that result to
 * ControllerErrHandlerUtil.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.errorcode.utils.ControllerErrHandlerUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemCropInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemInterfaceInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemQuery;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.impl.IntegrationDataService;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 多数据源树 前端控制器
 */
@RestController
@RequestMapping({"/sapi/{module}/logic/data/integration", "/sapi/{module}/{submodule}/logic/data/integration"})
public class DataIntegrationAction{

    // Shared by the handlers. Error lines are tagged with a prefix and the handler name, for
    // example "DatasoruceLogError:getListData:", so a logged stack trace can be matched to its
    // endpoint.
    private static final Logger logger = LoggerFactory.getLogger(DataIntegrationAction.class);

    // The only collaborator. Every endpoint delegates its real work to this service and only
    // adapts the input and output around the call.
    @Autowired
    private IntegrationDataService integrationDataService;

    /**
     * 获取表的列表
     *
     * @param groupId
     * @return
     */
    @RequestMapping("/getTables")
    public WeaResult<List<Map<String, Object>>> getTables(@RequestParam("groupId") String groupId) {

        try {
            // groupId goes to the service as received. No decryption or JSON step comes before the
            // call.
            return WeaResult.success(integrationDataService.getTables(groupId));
        } catch (Exception e) {
            logger.error("DataSourceError--getTables:", e);
            // A failure gives code 500, the exception message and an empty list. Unlike most
            // handlers here, this result is not passed to ControllerErrHandlerUtil.
            return new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
        }
    }

    /**
     * 获取表的分类
     *
     * @param groupQuery
     * @return
     */
    @RequestMapping("/getGroups")
    public WeaResult<List<Map<String, Object>>> getGroups(@RequestParam("groupQuery") String groupQuery) {

        try {
            // groupQuery arrives as a JSON string in a request parameter, not in the body.
            // Malformed JSON throws inside the try and ends in the 500 result below.
            GroupQuery params = JSONObject.parseObject(groupQuery, GroupQuery.class);
            return WeaResult.success(integrationDataService.getGroups(params));
        } catch (Exception e) {
            logger.error("DataSourceError--getGroups:", e);
            // The failure shape is the same as in getTables: an empty list and no call to the
            // shared error handler.
            return new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
        }
    }

    /**
     * 获取表的列表
     *
     * @param tableQuery
     * @return
     */
    @RequestMapping("/getAllTables")
    public WeaResult<Map<String, Object>> getAllTables(@RequestParam("tableQuery") String tableQuery) {

        try {
            // The parsed TableQuery goes to getTablesByPage. That method returns a map, which is
            // why the fallback below is an empty HashMap rather than a list.
            TableQuery params = JSONObject.parseObject(tableQuery, TableQuery.class);
            return WeaResult.success(integrationDataService.getTablesByPage(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getAllTables:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            // The prepared 500 result and the exception are handed to the shared error handler
            // before the result is returned. Anything the handler changes on that object reaches
            // the caller.
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 获取字段列表
     *
     * @param fieldQuery
     * @return
     */
    @RequestMapping(value = "/getAllField",produces = "application/json")
    public WeaResult<List<Map<String, Object>>> getAllField(@RequestParam("fieldQuery") String fieldQuery) {

        try {
            // This mapping is declared to produce application/json. The parsed FieldQuery goes
            // straight to getFields, and its list comes back wrapped in a success envelope.
            FieldQuery params = JSONObject.parseObject(fieldQuery, FieldQuery.class);
            return WeaResult.success(integrationDataService.getFields(params));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getAllField:", e);
            WeaResult<List<Map<String, Object>>> failResult = new WeaResult(500, e.getMessage(),new ArrayList(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 获取字段选项集合
     *
     * @param fieldOptionQuery
     * @return
     */
    @RequestMapping("/getFieldOptions")
    public WeaResult<List<Map<String, Object>>> getFieldOptions(@RequestParam("fieldOptionQuery") String fieldOptionQuery) {

        try {
            // fieldOptionQuery must arrive as SM4 ciphertext. The algorithm instance is looked up
            // on every request, and decryption must succeed before JSON parsing can start;
            // otherwise the request ends in the 500 path.
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            // Reassigning the parameter replaces the ciphertext with the plaintext, so only the
            // decrypted JSON is used from here on.
            fieldOptionQuery = encryptionAlgorithm.decrypt(fieldOptionQuery);
            // The decrypted text must be JSON shaped like FieldOptionQueryDto. A parse failure is
            // caught below like a decryption failure.
            FieldOptionQueryDto query = JSONObject.parseObject(fieldOptionQuery, FieldOptionQueryDto.class);
            return WeaResult.success(integrationDataService.getFieldOptions(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getFieldOptions:", e);
            WeaResult<List<Map<String, Object>>> failResult = new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 根据查询字段列表等信息，返回对应的数据结果
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getListData")
    public WeaResult<Map<String, Object>> getListData(@RequestParam("queryDto") String queryDto) {

        try {
            // The order is the same as in getFieldOptions: first SM4-decrypt queryDto, then parse
            // the plaintext into a QueryDto. The query and chart handlers that follow repeat these
            // two steps.
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The service map is wrapped with WeaResult.success, and the fallback below is an
            // empty HashMap to match that payload type.
            return WeaResult.success(integrationDataService.getListData(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getListData:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 图表数据
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getChartData")
    public WeaResult<List<Map<String, Object>>> getChartData(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // getChartData returns a list, so the failure path below uses an empty ArrayList
            // instead of a map.
            return WeaResult.success(integrationDataService.getChartData(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getChartData:", e);
            WeaResult<List<Map<String, Object>>> failResult = new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 图表及数量数据
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getCharDatasWithCount")
    public WeaResult<Map<String, Object>> getCharDatasWithCount(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The service's map is returned inside a success envelope, and the failure data is an
            // empty HashMap.
            return WeaResult.success(integrationDataService.getCharDatasWithCount(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getCharDatasWithCount:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 分组统计数据
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getStatData")
    public WeaResult<Map<String, Object>> getStatData(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The grouped statistics map from the service is wrapped as is. Decryption and parse
            // errors share the same 500 path.
            return WeaResult.success(integrationDataService.getStatData(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getStatData:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 根据查询列表等信息，返回对应的权限数据结果
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getListDataWithPermission")
    public WeaResult<Map<String, Object>> getListDataWithPermission(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // Unlike getListData, the service already returns a WeaResult here, so it is passed
            // back without WeaResult.success. Any code or message the service sets reaches the
            // caller unchanged.
            return integrationDataService.getListDatasWithPermission(query);
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getListDataWithPermission:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 图表权限数据
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getChartDataWithPermission")
    public WeaResult<List<Map<String, Object>>> getChartDataWithPermission(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // As in getListDataWithPermission, the service's own WeaResult is returned directly
            // rather than wrapped.
            return integrationDataService.getChartDataWithPermission(query);
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getChartDataWithPermission:", e);
            WeaResult<List<Map<String, Object>>> failResult = new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 分组统计权限数据
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getStatDataWithPermission")
    public WeaResult<Map<String, Object>> getStatDataWithPermission(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The service's WeaResult is again returned unwrapped. Only exceptions become the 500
            // result below.
            return integrationDataService.getStatDatasWithPermission(query);
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getStatDataWithPermission:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 获取查询数据总条数
     *
     * @param queryDto
     * @return
     */
    @RequestMapping("/getCountData")
    public WeaResult<Map<String, Object>> getCountData(@RequestParam("queryDto") String queryDto) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            queryDto = encryptionAlgorithm.decrypt(queryDto);
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            // The count map from the service is wrapped in a success envelope, and a failure falls
            // back to an empty HashMap.
            return WeaResult.success(integrationDataService.getCountData(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getCountData:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * sql执行接口，sql需加密后传入，此处解密后执行；执行异常不记录日志
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping(value = "/executeSql",produces = "application/json")
    public WeaResult<Map<String, Object>> executeSql(@RequestParam("groupId") String groupId,
                                                     @RequestParam("sql") String sql,
                                                     @RequestParam(value = "connectionType",required = false) String connectionType,
                                                     @RequestParam(value = "sqlParams",required = false) String sqlParams) {

        try {
            // The entity is filled in order: groupId, the decrypted sql, the optional
            // connectionType, and then the optional parameter list.
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setGroupId(groupId);
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            // Only sql is decrypted here. groupId, connectionType and sqlParams are taken as plain
            // text.
            sql = encryptionAlgorithm.decrypt(sql);
            entity.setSql(sql);
            // connectionType is optional and may be null. It is stored as received, and the
            // service decides what it means.
            entity.setConnectionType(connectionType);
            // sqlParams is parsed only when it is non-empty. A null or empty value leaves the
            // entity's params unset, so the service gets no parameter list.
            if (StringUtils.isNotEmpty(sqlParams)) {
                // DsJSONUtil turns the JSON array into SqlParamEntity objects. Malformed JSON
                // throws and ends in the 500 result below.
                entity.setParams(DsJSONUtil.parseToList(sqlParams, SqlParamEntity.class));
            }
            return WeaResult.success(integrationDataService.executeSql(entity));
        } catch (Exception e) {
            // This catch writes nothing to the log. The exception is reported back only through
            // the 500 result and the shared error handler.
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * sql执行接口，该处不对sql进行解密
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping(value = "/executeLargeSql",produces = "application/json")
    public WeaResult<Map<String, Object>> executeLargeSql(@RequestParam("groupId") String groupId,
                                                     @RequestParam("sql") String sql,
                                                     @RequestParam(value = "connectionType",required = false) String connectionType) {

        try {
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setGroupId(groupId);
            // sql is stored exactly as received, with no decryption, unlike executeSql.
            // connectionType may be null.
            entity.setSql(sql);
            entity.setConnectionType(connectionType);
            return WeaResult.success(integrationDataService.executeLargeSql(entity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeLargeSql:", e);
            // Failures are reported inside the data map, not in the envelope. The method still
            // returns WeaResult.success, so callers must read status, code and message from the
            // map. For example, a service exception with message "timeout" gives a success result
            // whose data is {status: FAIL, code: 500, message: timeout}.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", "FAIL");
            resultMap.put("code", 500);
            resultMap.put("message", e.getMessage());
            return WeaResult.success(resultMap);
        }
    }

    /**
     * sql执行接口
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping("/executeForQuery")
    public WeaResult<Map<String, Object>> executeForQuery(@RequestParam("groupId") String groupId,
                                                     @RequestParam("sql") String sql) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            // The decrypted sql and groupId go to executeForQuery as two arguments; no
            // ExecuteSqlEntity is built on this path.
            sql = encryptionAlgorithm.decrypt(sql);
            return WeaResult.success(integrationDataService.executeForQuery(groupId, sql));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeForQuery:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * sql执行接口
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping("/executeQuery")
    public WeaResult<List<Map<String, Object>>> executeQuery(@RequestParam("groupId") String groupId,
                                                        @RequestParam("sql") String sql) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            sql = encryptionAlgorithm.decrypt(sql);
            // Unlike executeForQuery, this path wraps sql and groupId in an ExecuteSqlEntity.
            // connectionType and params stay unset.
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setSql(sql);
            entity.setGroupId(groupId);
            return WeaResult.success(integrationDataService.executeQuery(entity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeQuery:", e);
            WeaResult<List<Map<String, Object>>> failResult = new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * sql执行接口
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping("/executeSqlWithMyBatis")
    public WeaResult<Map<String, Object>> executeSqlWithMyBatis(@RequestParam("groupId") String groupId,
                                                       @RequestParam("sql") String sql) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            sql = encryptionAlgorithm.decrypt(sql);
            // The decrypted sql is passed with groupId as plain arguments, and the service's map
            // is wrapped in a success envelope.
            return WeaResult.success(integrationDataService.executeSqlWithMyBatis(groupId, sql));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeSqlWithMyBatis:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 执行更新语句
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping("/executeUpdate")
    public WeaResult<Integer> executeUpdate(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            sql = encryptionAlgorithm.decrypt(sql);
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setSql(sql);
            entity.setGroupId(groupId);
            // The Integer from the service is wrapped unchanged in the success envelope.
            return WeaResult.success(integrationDataService.executeUpdate(entity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeUpdate:", e);
            // On failure the data is 0 rather than an empty collection, because the declared
            // payload type is Integer.
            WeaResult<Integer> failResult = new WeaResult(500, e.getMessage(), 0,false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * sql执行接口
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping("/executeForUpdate")
    public WeaResult<Map<String, Object>> executeForUpdate(@RequestParam("groupId") String groupId,
                                                       @RequestParam("sql") String sql) {

        try {
            EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
            sql = encryptionAlgorithm.decrypt(sql);
            // The decrypted sql and groupId go straight to executeForUpdate. Its map result is
            // wrapped, and failures fall back to an empty HashMap.
            return WeaResult.success(integrationDataService.executeForUpdate(groupId, sql));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeForUpdate:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 查询表字段
     *
     * @param groupId 数据源id
     * @param table   带库名的表名
     * @return
     */
    @RequestMapping("/queryForField")
    public WeaResult<Map<String, Object>> queryForField(@RequestParam("groupId") String groupId,
                                                           @RequestParam("table") String table) {

        try {
            // table is passed as one string, database name included, and it is not split or
            // validated here.
            return WeaResult.success(integrationDataService.queryForField(groupId, table));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:queryForField:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    /**
     * 按数据类型查询表字段
     *
     * @param fieldQuery 字段请求体
     * @return
     */
    @RequestMapping("/queryForFieldByDataType")
    public WeaResult<Map<String, Object>> queryForFieldByDataType(@RequestBody FieldQueryEntity fieldQuery) {

        try {
            // Spring binds FieldQueryEntity from the JSON request body, while the other field
            // endpoints take a JSON string parameter. A body that cannot be bound fails before
            // this method runs and never reaches this catch.
            return WeaResult.success(integrationDataService.queryForFieldByDataType(fieldQuery));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:queryForFieldByDataType:", e);
            WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }

    // fieldInfo is parsed into FieldInfoDtos before the try. A parse error therefore propagates
    // out of the handler instead of becoming the 500 result below; only the service call is
    // guarded.
    @RequestMapping("/fieldConvert")
    @ApiModelProperty("字段与字段之间的映射关系获取")
    public WeaResult<List<FieldInfoDto>> fieldMapConvert(@RequestParam("fieldInfo") String fieldInfo) {
        FieldInfoDtos fieldInfoDtos = JSONObject.parseObject(fieldInfo, FieldInfoDtos.class);

        try {
            // The mapping list from the service is returned wrapped, and a failure falls back to
            // an empty ArrayList.
            List<FieldInfoDto> result = integrationDataService.fieldMapConvert(fieldInfoDtos);
            return WeaResult.success(result);
        } catch (Exception e) {
            logger.error("DatasoruceLogError:fieldMapConvert:", e);
            WeaResult<List<FieldInfoDto>> failResult = new WeaResult(500, e.getMessage(), new ArrayList(),false,true);
            ControllerErrHandlerUtil.handleError(e, failResult);
            return failResult;
        }
    }
    
    /**
     * SQL语句权限校验接口
     * @param sqlPermission 权限校验参数
     * @return
     */
    @RequestMapping("/sqlPermissionCheck")
    @ApiOperation("sql执行权限校验方法.")
    public WeaResult<Boolean> sqlPermissionCheck(@Param("sqlPermission") String sqlPermission) {
		try {
			// The outcome depends only on whether sqlPermissionCheck throws. Nothing the service
			// returns is used.
			SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission, SqlPermissionEntity.class);
			integrationDataService.sqlPermissionCheck(sqlPermissionEntity);
			// true means the check completed without an exception.
			return WeaResult.success(true);
		} catch (Exception e) {
			logger.error("DatasoruceLogError:sqlPermissionCheck:", e);
			// A failed or rejected check gives code 500 with data false, so the data value alone
			// separates the two outcomes.
			WeaResult<Boolean> failResult = new WeaResult(500, e.getMessage(), false,false,true);
			ControllerErrHandlerUtil.handleError(e, failResult);
			return failResult;
		}
    }
    
    /**
     * 数据源数据权限校验接口
     * @param sqlPermission
     * @return
     */
    @RequestMapping("/checkPermissionData")
    @ApiOperation("sql执行权限校验方法.")
    public WeaResult<Map<String, Object>> checkPermissionData(@Param("sqlPermission") String sqlPermission) {
		try {
			SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission, SqlPermissionEntity.class);
			// The service's permission map is wrapped in a success envelope. Parse and service
			// errors share the 500 path.
			return WeaResult.success(integrationDataService.checkPermissionData(sqlPermissionEntity));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:checkPermissionData:", e);
			WeaResult<Map<String, Object>> failResult = new WeaResult(500, e.getMessage(), new HashMap(),false,true);
			ControllerErrHandlerUtil.handleError(e, failResult);
			return failResult;
		}
    }

    // The outcome is reported inside the data map, and the envelope is always a success; callers
    // read isSuccess and message. The JSON is parsed before the try, so a parse error is not
    // caught here.
    @RequestMapping("/conditionCheck")
    @ApiOperation("sql执行权限校验方法.")
    public WeaResult<Map<String, Object>> conditionCheck(@Param("sqlPermission") String dsConditionCheckDto)  {
        Map<String,Object> data = new HashMap<>();
        DSConditionCheckDto dsConditionCheckDto1 = JSONObject.parseObject(dsConditionCheckDto, DSConditionCheckDto.class);
        try {
            // The service signals a failing condition by throwing. A normal return means the check
            // passed.
            integrationDataService.conditionCheck(dsConditionCheckDto1);
            data.put("isSuccess",true);
            // The message text comes from SystemEnv.getHtmlLabelName, which is called with a
            // numeric label id and Chinese text.
            data.put("message", SystemEnv.getHtmlLabelName(175489L,"条件检测通过"));
        }catch (Exception e){
               logger.error("DatasoruceLogError:conditionCheck:", e);
               data.put("isSuccess",false);
               // The failure message joins the label text, the condition string and the exception
               // message. For a condition "a>1" and an exception "bad column", it ends with
               // ":a>1(bad column)" after the label text.
               data.put("message",SystemEnv.getHtmlLabelName(175490L,"条件检测不通过")+":"+dsConditionCheckDto1.getConditionStr()+"("+e.getMessage()+")");
        }

        // Both branches return through WeaResult.success; only isSuccess and message differ.
        return WeaResult.success(data);
    }


    /**
     * sql执行接口，该处不对sql进行解密
     *
     * @param groupId
     * @param sql
     * @return
     */
    @RequestMapping(value = "/executeBatchLargeSql",produces = "application/json")
    public WeaResult<Map<String, Object>> executeBatchLargeSql(@RequestParam("groupId") String groupId,
                                                          @RequestParam("sqlList") String sql,
                                                          @RequestParam(value = "connectionType",required = false) String connectionType) {

        try {
            ExecuteSqlEntity entity = new ExecuteSqlEntity();
            entity.setGroupId(groupId);
            // The whole sqlList parameter goes into the entity's sql field as one string, without
            // decryption. Any handling of several statements happens in the service.
            entity.setSql(sql);
            entity.setConnectionType(connectionType);
            return WeaResult.success(integrationDataService.executeBatchLargeSql(entity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:executeBatchLargeSql:", e);
            // Failures are reported the same way as in executeLargeSql: a success envelope whose
            // map carries status FAIL, code 500 and the message.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", "FAIL");
            resultMap.put("code", 500);
            resultMap.put("message", e.getMessage());
            return WeaResult.success(resultMap);
        }
    }

    // queryDto is parsed as plain JSON, with no decryption step unlike getListData, and the
    // service's SQL string is returned. On failure the data is an empty string and
    // ControllerErrHandlerUtil is not called.
    @RequestMapping("/getFinalSql")
    @ApiOperation("获取数据列表")
    public WeaResult<String> getFinalSql(@ApiParam("查询结构体")  @RequestParam("queryDto") String queryDto) {
        try {
        	QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
        	return WeaResult.success(integrationDataService.getFinalSql(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:getFinalSql:", e);
            WeaResult<String> weaResult = new WeaResult<>(500, e.getMessage(), "",false,true);
            return weaResult;
        }
    }

    // queryDto is parsed as plain JSON and the service's boolean is returned. A failure gives code
    // 500 with data false, without the shared error handler.
    @RequestMapping("/clearDataLogicCache")
    @ApiOperation("清除缓存")
    public WeaResult<Boolean> clearDataLogicCache(@ApiParam("查询结构体")  @RequestParam("queryDto") String queryDto) {
        try {
            QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
            return WeaResult.success(integrationDataService.clearDataLogicCache(query));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:clearDataLogicCache:", e);
            WeaResult<Boolean> weaResult = new WeaResult<>(500, e.getMessage(), false,false,true);
            return weaResult;
        }
    }

    // cacheKey is passed straight through to the service, and failures take the same shape as in
    // clearDataLogicCache.
    @ApiOperation("清除缓存")
    @RequestMapping("/clearDataLogicCacheByKey")
    public WeaResult<Boolean> clearDataLogicCacheByKey(@RequestParam("cacheKey") String cacheKey) {
        try {
            return WeaResult.success(integrationDataService.clearDataLogicCacheByKey(cacheKey));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:clearDataLogicCacheByKey:", e);
            WeaResult<Boolean> weaResult = new WeaResult<>(500, e.getMessage(),false,false,true);
            return weaResult;
        }
    }

    // QueryDto is read from the request body and set as the only field of a new ExecuteSqlEntity,
    // so this handler gives the service no groupId or sql.
    @ApiOperation("清除缓存")
    @RequestMapping(value = "/sqlExecuteTimeCheck",produces = "application/json")
    public WeaResult<Map<String, Object>> sqlExecuteTimeCheck(@RequestBody QueryDto queryDto) {
        try {
            ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
            executeSqlEntity.setQueryDto(queryDto);
            return WeaResult.success(integrationDataService.sqlExecuteTimeCheck(executeSqlEntity));
        } catch (Exception e) {
            logger.error("DatasoruceLogError:clearDataLogicCacheByKey:", e);
            // The failure data is an empty HashMap, and the shared error handler is not called.
            return new WeaResult<>(500, e.getMessage(), new HashMap(), false, true);
        }
    }

    // dataPermission is parsed as plain JSON into a DataItemQuery. The catch neither logs nor
    // calls the shared handler; it returns code 500 with null data.
    @RequestMapping("/dataPermissionCheck")
    @ApiOperation("数据鉴权功能")
    public WeaResult<DataItemQuery> dataPermissionCheck(@ApiParam("查询结构体")  @RequestParam("dataPermission") String dataPermission) {
        try {
            DataItemQuery query = JSONObject.parseObject(dataPermission, DataItemQuery.class);
            return WeaResult.success(integrationDataService.dataPermissionCheck(query));
        }catch (Exception e){
            return new WeaResult<>(500, e.getMessage(),null, false, true);
        }
    }

    // The route is dataItemCorpInfo, while the method is named dataFrontCorpInfo. Parsing and
    // failure handling match dataPermissionCheck, including null data on error.
    @RequestMapping("/dataItemCorpInfo")
    @ApiOperation("数据前端组件信息获取功能")
    public WeaResult<DataItemCropInfo> dataFrontCorpInfo(@ApiParam("查询结构体")  @RequestParam("dataItemQuery") String dataItemQuery) {
        try {
            DataItemQuery query = JSONObject.parseObject(dataItemQuery, DataItemQuery.class);
            return WeaResult.success(integrationDataService.dataFrontCorpInfo(query));
        }catch (Exception e){
            return new WeaResult<>(500, e.getMessage(),null, false, true);
        }
    }

    // The parsed DataItemQuery goes to dataBackInterfaceInfo. A failure is not logged and returns
    // code 500 with null data.
    @RequestMapping("/dataItemBackInterfaceInfo")
    @ApiOperation("数据后端接口信息获取")
    public WeaResult<DataItemInterfaceInfo> dataItemBackInterfaceInfo(@ApiParam("查询结构体")  @RequestParam("dataItemQuery") String dataItemQuery) {
        try {
            DataItemQuery query = JSONObject.parseObject(dataItemQuery, DataItemQuery.class);
            return WeaResult.success(integrationDataService.dataBackInterfaceInfo(query));
        }catch (Exception e){
            return new WeaResult<>(500, e.getMessage(),null, false, true);
        }
    }

    // The parsed DataItemQuery goes to dataBackInterfaceInfo, and its result is returned as an
    // Object payload. Failures return null data with code 500.
    @RequestMapping("/dataChange")
    @ApiOperation("数据操作接口信息")
    public WeaResult<Object> dataChange(@ApiParam("查询结构体")  @RequestParam("dataItemQuery") String dataItemQuery) {
        try {
            DataItemQuery query = JSONObject.parseObject(dataItemQuery, DataItemQuery.class);
            return WeaResult.success(integrationDataService.dataBackInterfaceInfo(query));
        }catch (Exception e){
            return new WeaResult<>(500, e.getMessage(),null,false,true);
        }
    }

}

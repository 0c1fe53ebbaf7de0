/*
 * Exposes data-source operations over HTTP for tables, fields, field options, list, chart and
 * statistics queries, raw SQL execution, permission and condition checks, and saving stored
 * configuration records. Each handler builds or parses a request object, often after
 * SM4-decrypting a string parameter, and hands it to LogicDataService, or to
 * DsConfigRecordsService for records. The result is wrapped in a WeaResult. Several SQL endpoints
 * also accept paramsRedisKey; when it is present, the prepared payload comes from LogicBaseCache
 * instead of the other request parameters. On failure most handlers log the exception and return a
 * failed WeaResult carrying an empty payload of the endpoint's type.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.encryption.EncryptionAlgorithm;
import com.zalmevel.common.security.util.EncryptionAlgorithmManager;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemCropInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemInterfaceInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DataItemQuery;
import com.zalmevel.ebuilder.datasource.api.entity.DsConfigRecords;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FuncParamsEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.DsConfigRecordsService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicDataService;
import com.zalmevel.ebuilder.datasource.api.util.ErrorUtil;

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
 * The three path templates let every handler answer whether the caller's prefix has one, two or
 * three segments before logic/data, for example /sapi/a/logic/data/getTables and
 * /sapi/a/b/c/logic/data/getTables. None of the path variables are bound to a handler parameter.
 */
@RestController
@RequestMapping(value = {"/sapi/{module}/logic/data","/sapi/{module}/{submodule}/logic/data","/sapi/{parentmodule}/{module}/{submodule}/logic/data"})
public class DataLogicAction {

	private static final Logger logger = LoggerFactory.getLogger(DataLogicAction.class);

	// Does the work for nearly every endpoint; the handlers only shape its input and wrap its
	// output.
	@Autowired
	private LogicDataService logicDataService;

	@Autowired
	private DsConfigRecordsService dsConfigRecordsService;

	// Supplies payloads staged under a key, read through getAndDeleteCache by the SQL endpoints
	// and through getBaseCache by saveOrUpdateRecords.
	@Autowired
	private LogicBaseCache logicBaseCache;

	// Returns the tables of one data-source group as a list of maps.
	@RequestMapping(value = "/getTables", produces = "application/json;charset=UTF-8")
	public WeaResult<List<Map<String, Object>>> getTables(@RequestParam("groupId") String groupId){
		try {
			return WeaResult.success(logicDataService.getTables(groupId));
		} catch (Exception e) {
			logger.error("DataSourceError--getTables:", e);
			// The failure code is fixed at 500 here rather than taken from getCode, so a
			// DSException also reports 500, with an empty list as data.
			return new WeaResult<>(500, e.getMessage(), new ArrayList<>(), false, true);
		}
	}

	/**
	 * 数据源组件对外接口 - 数据模型对外方法
	 */
	@RequestMapping(value = "/getAllTables", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String, Object>> getAllTables(@RequestParam("groupId") String groupId, @RequestParam(value = "name") String name,
									   @RequestParam("pageNo") Integer pageNo, @RequestParam("pageSize") Integer pageSize,
									   @RequestParam(value = "tableId",required = false) String tableId,
									   @RequestParam(value = "dataUsage",required = false) String dataUsage,
									   @RequestParam(value = "queryType",required = false) String queryType,
									   @RequestParam(value = "needPermission",required = false) Boolean needPermission,
									   @RequestParam(value = "appId",required = false) String appId,
									   @ApiParam("组件名称")@RequestParam(required = false) String comName,
									   @ApiParam("组件名称")@RequestParam(required = false) String otherParams,
									   @RequestParam(value = "tableIds",required = false) String tableIds) {
		// Copies the request parameters into a TableQuery so that getTablesByPage receives a
		// single object.
		try {
			TableQuery tableQuery = new TableQuery();
			tableQuery.setGroupId(groupId);
			tableQuery.setName(name);
			tableQuery.setPageNo(pageNo);
			tableQuery.setPageSize(pageSize);
			tableQuery.setTableId(tableId);
			// dataUsage is expected as JSON array text such as ["a","b"], which is turned into a
			// list of strings.
			tableQuery.setDataUsage(JSONObject.parseArray(dataUsage, String.class));
			tableQuery.setQueryType(queryType);
			tableQuery.setNeedPermission(needPermission);
			tableQuery.setAppId(appId);
			tableQuery.setComName(comName);
			//根据id列表集合进行查询
			if(StringUtils.isNotEmpty(tableIds)){
				tableQuery.setTableIds(JSONObject.parseArray(tableIds, String.class));
			}
			// otherParams must be JSON object text. It is parsed only when non-empty, and a
			// malformed value throws into the catch below.
			if(StringUtils.isNotEmpty(otherParams)){
				JSONObject otherParamJson = JSONObject.parseObject(otherParams);
				tableQuery.setOtherParams(otherParamJson);
			}
			return WeaResult.success(logicDataService.getTablesByPage(tableQuery));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getAllTables:",e);
			// ErrorUtil builds the failure result, with an empty map as its data.
			return ErrorUtil.getFailWeaResult(e,new HashMap<>());
		}
	}

	/**
	 * 数据源组件对外接口 - 通过Id获取数据源对象
	 */
	@RequestMapping(value = "/getTableById", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String, Object>> getTableById(@RequestParam("groupId") String groupId,
								   @RequestParam("tableId") String tableId) {
		try {
			// The third argument is passed as an empty string on this endpoint.
			return WeaResult.success(logicDataService.getTableById(groupId, tableId, ""));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getTableById:",e);
			return ErrorUtil.getFailWeaResult(e,new HashMap<>());
		}
	}

	/**
	 * 数据集成对外接口 - 通过数据源获取字段
	 */
	@RequestMapping(value = "/getAllField", produces = "application/json")
	public WeaResult<List<Map<String, Object>>> getAllField(@RequestParam("groupId") String groupId, @RequestParam("tableId") String tableId,
								   @RequestParam(required = false) String formatType,@RequestParam(required = false) Boolean detailFieldsGroup,@RequestParam(required = false) Boolean filter,
																 @RequestParam(required = false) Boolean enableMerge, @RequestParam(required = false) String dynamicParamDto
			,@RequestParam(required = false) Boolean needParse,@RequestParam(required = false)String customParam) {
		try {
			// Builds a FieldQuery in which the request's tableId becomes the source id.
			FieldQuery fieldQuery=new FieldQuery();
			fieldQuery.setGroupId(groupId);
			fieldQuery.setSourceId(tableId);
			fieldQuery.setFormatType(formatType);
			// Absent flags get fixed defaults: enableMerge false, filter false, detailFieldsGroup
			// true.
			fieldQuery.setEnableMerge(enableMerge != null ? enableMerge : false);
			fieldQuery.setFilter(filter != null ? filter : false );
			fieldQuery.setDetailGroup(detailFieldsGroup != null ? detailFieldsGroup:true);
			// dynamicParamDto arrives as JSON text and is mapped onto DynamicParamDto.
			fieldQuery.setDynamicParamDto(JSONObject.parseObject(dynamicParamDto,DynamicParamDto.class));
			// needParse defaults to true, and only an explicit false turns it off: null gives
			// true, true gives true, false gives false.
			fieldQuery.setNeedParse(needParse == null || needParse);
			if (StringUtils.isNotEmpty(customParam)){
				// customParam is read into a plain String-to-Object map through a TypeReference,
				// with no extra parser features.
				fieldQuery.setCustomParam(JSON.parseObject(customParam, new TypeReference<Map<String, Object>>() {},
						new Feature[0]));
			}
			return WeaResult.success(logicDataService.getFields(fieldQuery));

		} catch (Exception e) {
			logger.error("DatasoruceLogError:getAllField:",e);
			// Failure data is an empty list, matching the success type.
			return ErrorUtil.getFailWeaResult(e, new ArrayList<>());
		}
	}

	/**
	 * 数据集成对外接口 - 通过数据源获取字段选项
	 */
	@RequestMapping(value = "/getFieldOptions", produces = "application/json;charset=UTF-8")
	public WeaResult<List<Map<String, Object>>> getFieldOptions(@RequestParam("groupId") String groupId, @RequestParam("tableId") String tableId, @RequestParam("fieldName") String fieldName) {
		try {
			FieldOptionQueryDto fieldOptionQuery = new FieldOptionQueryDto();
			fieldOptionQuery.setFieldName(fieldName);
			// The same fieldName value fills both the name and the id of the option query.
			fieldOptionQuery.setFieldId(fieldName);
			fieldOptionQuery.setGroupId(groupId);
			fieldOptionQuery.setTableId(tableId);
			return WeaResult.success(logicDataService.getFieldOptions(fieldOptionQuery));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getFieldOptions:", e);
			// getCode decides the error code, so a DSException reports 50 and any other exception
			// reports 500.
			return new WeaResult<>(getCode(e), e.getMessage(), new ArrayList<>(), false, true);
		}
	}

	@RequestMapping("/getFieldOptionsList")
	public WeaResult<Map<String, List<Map<String, Object>>>> getFieldOptionsList(@RequestParam("queryListDto") String queryListDto) {
		try {
			// The whole batch of option queries arrives as one JSON string in queryListDto.
			FieldOptionQueryListDto fieldOptionQueryListDto = JSONObject.parseObject(queryListDto, FieldOptionQueryListDto.class);
			return WeaResult.success(logicDataService.getFieldOptionsList(fieldOptionQueryListDto));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getFieldOptionsList:", e);
			// On failure the data is an empty map instead of the map of option lists.
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap<>(), false, true);
		}
	}

	/**
	 * 数据集成对外接口 - 查询列表数据
	 */
	@RequestMapping(value = "/getListData", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String,Object>> getListData(@RequestParam("queryDto") String queryDto) {
		try {
			// The queryDto parameter arrives SM4-encrypted. It is decrypted with the symmetric SM4
			// algorithm before it is parsed, so plain JSON sent here fails in decrypt or in
			// parsing and ends in the catch.
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			// The decrypted text must be JSON for a QueryDto.
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			return WeaResult.success(logicDataService.getListData(query));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getListData:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}
	}

	/**
	 * 数据集成对外接口 - 查询图形数据
	 */
	@RequestMapping(value = "/getChartData", produces = "application/json;charset=UTF-8")
	public WeaResult<List<Map<String,Object>>> getChartData(@RequestParam("queryDto")String queryDto) {
		try {
			// Decrypts and parses the query in the same way as getListData; only the service call
			// and the list-shaped result differ.
			EncryptionAlgorithm encryptionAlgorithm =  EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			return WeaResult.success(logicDataService.getChartData(query));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getChartData:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new ArrayList<>(), false, true);
		}
	}

	/**
	 * 数据集成对外接口 - 查询图形数据及数量
	 */
	@RequestMapping("/getCharDatasWithCount")
	public WeaResult<Map<String,Object>> getCharDatasWithCount(@RequestParam("queryDto") String queryDto) {
		try {
			// Same decrypt-then-parse sequence; the service returns the chart rows together with
			// their count in one map.
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			return WeaResult.success(logicDataService.getCharDatasWithCount(query));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getCharDatasWithCount:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap<>(), false, true);
		}
	}

	/**
	 * 数据集成对外接口 - 查询统计数据
	 */
	@RequestMapping(value = "/getStatData", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String,Object>> getStatData(@RequestParam("queryDto") String queryDto) {
		try {
			// Same decrypt-then-parse sequence, delegated to the statistics query.
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			return WeaResult.success(logicDataService.getStatData(query));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getStatData:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap<>(), false, true);
		}
	}

	/**
	 * 支持数据权限的获取查询内置数据
	 * 数据集成对外接口 - 查询列表数据
	 */
	@RequestMapping(value = "/getListDataWithPermission", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String,Object>> getListDataWithPermission(@RequestParam("queryDto") String queryDto) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			// The service builds the WeaResult itself, so it is returned as is and its code,
			// message and data are decided there.
			return logicDataService.getListDatasWithPermission(query);
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getListDataWithPermission:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap<>(), false, true);
		}

	}

	/**
	 * 支持数据权限的获取查询内置数据
	 * 数据集成对外接口 - 查询图形数据
	 */
	@RequestMapping(value = "/getChartDataWithPermission", produces = "application/json;charset=UTF-8")
	public WeaResult<List<Map<String,Object>>> getChartDataWithPermission(@RequestParam("queryDto") String queryDto) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			// Same as getListDataWithPermission, but the service's WeaResult carries chart rows as
			// a list.
			return logicDataService.getChartDataWithPermission(query);
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getChartDataWithPermission:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new ArrayList<>(), false, true);
		}

	}

	/**
	 * 支持数据权限的获取查询内置数据
	 * 数据集成对外接口 - 查询统计数据
	 */
	@RequestMapping(value = "/getStatDataWithPermission", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String,Object>> getStatDataWithPermission(@RequestParam("queryDto") String queryDto) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			// The service's own WeaResult for statistics is returned unchanged.
			return logicDataService.getStatDatasWithPermission(query);
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getStatDataWithPermission:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap<>(), false, true);
		}

	}

	/**
	 * 数据集成对外接口 - 获取内置查询数据的数量
	 */
	@RequestMapping(value = "/getCountData", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String,Object>> getCountData(@RequestParam("queryDto") String queryDto) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			queryDto = encryptionAlgorithm.decrypt(queryDto);
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			// Same decrypt-then-parse sequence, returning only the count data of the query.
			return WeaResult.success(logicDataService.getCountData(query));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getCountData:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap<>(), false, true);
		}

	}

	/**
	 * 服务集成对外接口 - 执行Sql脚本(客户端)
	 */
	@RequestMapping(value = "/executeSql", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String,Object>> executeSql(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql, @RequestParam(value = "connectionType",required = false) String connectionType
			, @RequestParam(value = "sqlParams",required = false) String sqlParams, @RequestParam(value="unnecessaryTenantKey",required = false) Boolean unnecessaryTenantKey,
					 @RequestParam(value="allDs",required = false) Boolean allDs,@RequestParam(value="pageNo",required = false,defaultValue = "0") int pageNo,
					 @RequestParam(value="pageSize",required = false,defaultValue = "0") int pageSize,@RequestParam(value="appId",required = false) String appId,
					 @RequestParam(value="paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			// With a cache key, the whole ExecuteSqlEntity comes from the cache, and groupId, sql
			// and every other request parameter are ignored.
			if (StringUtils.isNotEmpty(paramsRedisKey)) {
				ExecuteSqlEntity entity = (ExecuteSqlEntity) logicBaseCache.getAndDeleteCache(paramsRedisKey);
				return WeaResult.success(logicDataService.executeSql(entity));
			} else {
				// Without a key, the entity is assembled field by field from the request.
				ExecuteSqlEntity entity = new ExecuteSqlEntity();
				//设置数据源
				entity.setGroupId(groupId);
				//对SQL进行解密
				EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
				// The sql parameter is SM4-encrypted on this path and is decrypted before it is
				// stored.
				sql = encryptionAlgorithm.decrypt(sql);
				entity.setSql(sql);
				entity.setConnectionType(connectionType);
				entity.setUnnecessaryTenantKey(unnecessaryTenantKey);
				//需要设置参数
				if (StringUtils.isNotEmpty(sqlParams)) {
					// sqlParams is a JSON array parsed into SqlParamEntity items, and it is set
					// only when non-empty.
					entity.setParams(DsJSONUtil.parseToList(sqlParams, SqlParamEntity.class));
				}
				entity.setAllDs(allDs);
				// pageNo and pageSize fall back to 0 through their defaultValue when they are
				// absent.
				entity.setPageSize(pageSize);
				entity.setPageNo(pageNo);
				// appId is set only when non-empty, which leaves the entity's own value in place
				// otherwise.
				if (StringUtils.isNotEmpty(appId)) {
					entity.setAppId(appId);
				}
				return WeaResult.success(logicDataService.executeSql(entity));
			}
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeSql:", e);
			// Failure data is an empty map, with the code taken from getCode.
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}
	}

	/**
	 * 服务集成对外接口 - 执行Sql脚本(客户端)
	 */
	@RequestMapping(value = "/executeLargeSql", produces = "application/json")
	public WeaResult<Map<String, Object>> executeLargeSql(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql,
			@RequestParam(value = "connectionType",required = false) String connectionType,
			 @RequestParam(value="appId",required = false) String appId,
														  @RequestParam(value="paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			ExecuteSqlEntity entity;
			if (StringUtils.isNotEmpty(paramsRedisKey)) {
				// The cached entity is executed directly and the remaining request parameters are
				// not used.
				entity = (ExecuteSqlEntity) logicBaseCache.getAndDeleteCache(paramsRedisKey);
				return WeaResult.success(logicDataService.executeLargeSql(entity));
			}
			entity = new ExecuteSqlEntity();
			//设置数据源
			entity.setGroupId(groupId);
			// On this path the sql string goes into the entity exactly as received, with no
			// decryption step.
			entity.setSql(sql);
			entity.setConnectionType(connectionType);
			if (StringUtils.isNotEmpty(appId)){
				entity.setAppId(appId);
			}
			return WeaResult.success(logicDataService.executeLargeSql(entity));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeLargeSql:", e);
			// Failure is reported inside a successful WeaResult. The map holds status FAIL, the
			// getCode value and the exception message; a DSException, for example, gives status
			// FAIL with code 50. Callers must therefore read the map's status, not the result's
			// success flag.
			HashMap<String,Object> resultMap = new HashMap<>();
			resultMap.put("status", "FAIL");
			resultMap.put("code", getCode(e));
			resultMap.put("message", e.getMessage());
			return WeaResult.success(resultMap);
		}
	}

	/**
	 * 服务集成对外接口 - 执行Sql语句查询数据(服务器端,多数据源)
	 */
	@RequestMapping(value = "/executeForQuery", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String, Object>> executeForQuery(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql, @RequestParam(value = "paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			if (StringUtils.isNotEmpty(paramsRedisKey)) {
				ExecuteSqlEntity entity = (ExecuteSqlEntity) logicBaseCache.getAndDeleteCache(paramsRedisKey);
				// The cached path uses the entity overload of executeForQuery.
				return WeaResult.success(logicDataService.executeForQuery(entity));
			} else {
				EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
				sql = encryptionAlgorithm.decrypt(sql);
				// The direct path decrypts the SQL and uses the overload that takes groupId and
				// the SQL text.
				return WeaResult.success(logicDataService.executeForQuery(groupId, sql));
			}
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeForQuery:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}
	}

	/**
	 * 服务集成对外接口 - 执行Sql语句查询数据(服务器端)
	 */
	@RequestMapping("/executeQuery")
	public WeaResult<List<Map<String, Object>>> executeQuery(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql, @RequestParam(value = "paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			if (StringUtils.isNotEmpty(paramsRedisKey)) {
				ExecuteSqlEntity entity = (ExecuteSqlEntity) logicBaseCache.getAndDeleteCache(paramsRedisKey);
				// A cached entity is executed as stored.
				return WeaResult.success(logicDataService.executeQuery(entity));
			} else {
				EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
				sql = encryptionAlgorithm.decrypt(sql);
				// The direct path builds an entity that carries only the decrypted SQL and the
				// groupId.
				ExecuteSqlEntity entity = new ExecuteSqlEntity();
				entity.setSql(sql);
				entity.setGroupId(groupId);
				return WeaResult.success(logicDataService.executeQuery(entity));
			}
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeQuery:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new ArrayList<>(), false, true);
		}
	}

	/**
	 * 服务集成对外接口 - 执行Sql脚本(服务器端,支持MyBaits语法)
	 */
	@RequestMapping("/executeSqlWithMyBatis")
	public WeaResult<Map<String, Object>> executeSqlWithMyBatis(@RequestParam("groupId") String groupId,
			@RequestParam("sql") String sql, @RequestParam(value = "paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			if (StringUtils.isNotEmpty(paramsRedisKey)) {
				// Here the cache holds the SQL text itself rather than an ExecuteSqlEntity, and it
				// is converted through Util.null2String.
				sql = Util.null2String(logicBaseCache.getAndDeleteCache(paramsRedisKey));
			} else {
				EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
				sql = encryptionAlgorithm.decrypt(sql);
			}
			// groupId always comes from the request, whichever path supplied the SQL.
			return WeaResult.success(logicDataService.executeSqlWithMyBatis(groupId, sql));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeSqlWithMyBatis:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}
	}

	/**
	 * 服务集成对外接口 - 执行Sql语句更新数据(服务器端)
	 */
	@RequestMapping("/executeUpdate")
	public WeaResult<Integer> executeUpdate(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql, @RequestParam(value = "paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			if (StringUtils.isNotEmpty(paramsRedisKey)) {
				ExecuteSqlEntity entity = (ExecuteSqlEntity) logicBaseCache.getAndDeleteCache(paramsRedisKey);
				// The cached entity path mirrors executeQuery, but the result is an update count.
				return WeaResult.success(logicDataService.executeUpdate(entity));
			} else {
				EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
				sql = encryptionAlgorithm.decrypt(sql);
				// The entity carries only the decrypted SQL and the groupId.
				ExecuteSqlEntity entity = new ExecuteSqlEntity();
				entity.setSql(sql);
				entity.setGroupId(groupId);
				return WeaResult.success(logicDataService.executeUpdate(entity));
			}
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeUpdate:", e);
			// On failure the data is 0, since the result type is an Integer count.
			return new WeaResult<>(getCode(e), e.getMessage(), 0, false, true);
		}
	}

	/**
	 * 服务集成对外接口 - 执行Sql语句(服务器端)
	 */
	@Deprecated
	@RequestMapping("/executeForUpdate")
	public WeaResult<Map<String, Object>> executeForUpdate(@RequestParam("groupId") String groupId, @RequestParam("sql") String sql) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			// There is only the encrypted-SQL path here; no cache key is accepted.
			sql = encryptionAlgorithm.decrypt(sql);
			return WeaResult.success(logicDataService.executeForUpdate(groupId, sql));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeForUpdate:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}

	}


	/**
	 * 服务集成对外接口 - 获取表的元数据
	 */
	@RequestMapping(value = "/queryForField", produces = "application/json;charset=UTF-8")
	public WeaResult<Map<String, Object>> queryForField(@RequestParam("groupId") String groupId, @RequestParam("table") String table) {
		try {
			// The table name is passed through unchanged together with groupId.
			return WeaResult.success(logicDataService.queryForField(groupId, table));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:queryForField:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}
	}

	/**
	 * 服务集成对外接口 - 按数据类型获取字段信息
	 */
	@RequestMapping("/queryForFieldByDataType")
	public WeaResult<Map<String, Object>> queryForFieldByDataType(@RequestBody FieldQueryEntity fieldQuery) {
		// The FieldQueryEntity is bound from the JSON request body, not from a query parameter.
		try {
			return WeaResult.success(logicDataService.queryForFieldByDataType(fieldQuery));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:queryForFieldByDataType:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new HashMap(), false, true);
		}
	}

	/**
	 * 字段映射关系转换获取
	 */
	@RequestMapping("/fieldConvert")
	@ApiModelProperty("字段与字段之间的映射关系获取")
	public WeaResult<List<FieldInfoDto>> fieldMapConvert(@RequestParam("fieldInfo") String fieldInfo){
		// Parsing runs before the try block, so an exception while parsing fieldInfo leaves the
		// method instead of becoming the failure result below.
		FieldInfoDtos fieldInfoDtos = JSONObject.parseObject(fieldInfo, FieldInfoDtos.class);
		try {
			// The service maps the parsed field descriptions to a list of FieldInfoDto.
			List<FieldInfoDto> result = logicDataService.fieldMapConvert(fieldInfoDtos);
			return WeaResult.success(result);
		} catch (Exception e){
			logger.error("DatasoruceLogError:fieldMapConvert:", e);
			return new WeaResult<>(getCode(e), e.getMessage(), new ArrayList<>(), false, true);
		}

	}


	@RequestMapping("/getEmployeeInfo")
	@ApiModelProperty("字段与字段之间的映射关系获取")
	public WeaResult<String> getEmployeeInfo(@RequestParam(value = "employeeId") String employeeId ){
		try {
			// The employee details come back from the service as one string.
			String userInfo = logicDataService.getEmployeeInfo(employeeId);
			return WeaResult.success(userInfo);
		} catch (Exception e){
			logger.error("DatasoruceLogError:getEmployeeInfo:", e);
			// An empty string is the failure payload.
			return ErrorUtil.getFailWeaResult(e,"");
		}
	}

	@RequestMapping("/checkFunction")
	@ApiOperation("校验函数公式")
	public WeaResult<String> checkFunction(@Param("function") String functionSql, @Param("tableId") String tableId, @Param("groupId") String groupId){
		try {
			// The entity is built from the table id, the function text and the group id, in that
			// order.
			FuncParamsEntity funcParamsEntity = new FuncParamsEntity(tableId,functionSql,groupId);
			// Only the absence of an exception matters here; the check's outcome is signalled by
			// throwing.
			logicDataService.checkFunction(funcParamsEntity);
			// The success text is a localized label, with the given Chinese text as the fallback.
			return WeaResult.success(SystemEnv.getHtmlLabelName(202985L,"校验成功"));
		} catch (Exception e){
			logger.error("DatasoruceLogError:checkFunction:", e);
			// The failure payload appends the checked function text to the localized failure
			// label, so the caller sees which expression failed.
			return ErrorUtil.getFailWeaResult(e,SystemEnv.getHtmlLabelName(202984L,"校验失败,请检查sql函数是否正确")+":+{"+functionSql+"}");
		}
	}

	@RequestMapping("/sqlPermissionCheck")
	@ApiOperation("sql执行权限校验方法.")
	public WeaResult<Boolean> sqlPermissionCheck(@Param("sqlPermission") String sqlPermission){
		try {
			// The permission request arrives as JSON text for a SqlPermissionEntity.
			SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission,SqlPermissionEntity.class);
			// The check returns nothing used here. Reaching the next line means it passed, and any
			// exception means it failed.
			logicDataService.sqlPermissionCheck(sqlPermissionEntity);
			return WeaResult.success(true);
		} catch (Exception e){
			logger.error("DatasoruceLogError:sqlPermissionCheck:", e);
			// A failed check yields Boolean.FALSE as the data.
			return ErrorUtil.getFailWeaResult(e,Boolean.FALSE);
		}
	}

	@RequestMapping("/checkPermissionData")
	@ApiOperation("sql执行权限校验方法.")
	public WeaResult<Map<String,Object>> checkPermissionData(@Param("sqlPermission") String sqlPermission){
		try {
			SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission,SqlPermissionEntity.class);
			// Unlike sqlPermissionCheck, this returns whatever map the service produces for the
			// permission request.
			return WeaResult.success(logicDataService.checkPermissionData(sqlPermissionEntity));
		} catch (Exception e){
			logger.error("DatasoruceLogError:checkPermissionData:", e);
			return ErrorUtil.getFailWeaResult(e,new HashMap<>());
		}
	}

	/**
	 * 处理数据 更新或者新增数据
	 */
	@RequestMapping("/operateData")
	@ApiOperation("sql执行权限校验方法.")
	public WeaResult<Map<String,Object>> operateData(@Param("sqlPermission") String sqlPermission){
		try {
			SqlPermissionEntity sqlPermissionEntity = JSONObject.parseObject(sqlPermission,SqlPermissionEntity.class);
			// The same SqlPermissionEntity shape drives the insert-or-update operation in the
			// service.
			return WeaResult.success(logicDataService.operateData(sqlPermissionEntity));
		} catch (Exception e){
			logger.error("DatasoruceLogError:operateData:", e);
			return ErrorUtil.getFailWeaResult(e,new HashMap<>());
		}
	}

	@RequestMapping("/conditionCheck")
	@ApiOperation("sql执行权限校验方法.")
	public WeaResult<Map<String,Object>> conditionCheck(@Param("sqlPermission") String dsConditionCheckDto){
		// The outcome is carried in this map rather than in the WeaResult, which is returned as a
		// success either way.
		Map<String,Object> data = new HashMap<>();
		// Parsing happens before the try block, so a malformed request is not turned into
		// isSuccess false.
		DSConditionCheckDto dsConditionCheckDto1 = JSONObject.parseObject(dsConditionCheckDto,DSConditionCheckDto.class);
		try {
			logicDataService.conditionCheck(dsConditionCheckDto1);
			// Passing means the service returned without throwing; isSuccess is then true with a
			// localized pass message.
			data.put("isSuccess",true);
			data.put("message",SystemEnv.getHtmlLabelName(175489L,"条件检测通过"));
		} catch (Exception e){
			logger.error("DatasoruceLogError:conditionCheck:", e);
			data.put("isSuccess",false);
			// The message is taken from the exception's cause, not from the exception itself.
			data.put("message",e.getCause().getMessage());
		}
		return WeaResult.success(data);
	}

	/**
	 * 服务集成对外接口 - 执行Sql脚本(客户端)
	 */
	@RequestMapping(value = "/executeBatchLargeSql", produces = "application/json")
	public WeaResult<Map<String, Object>> executeBatchLargeSql(@RequestParam("groupId") String groupId, @RequestParam("sqlList") String sqlList,
			@RequestParam(value = "connectionType",required = false) String connectionType, @RequestParam(value = "appId",required = false) String appId) {
		try {
			ExecuteSqlEntity entity;
			entity = new ExecuteSqlEntity();
			//设置数据源
			entity.setGroupId(groupId);
			// The whole sqlList string is stored as the entity's sql, and any splitting into
			// statements is left to executeBatchLargeSql.
			entity.setSql(sqlList);
			entity.setConnectionType(connectionType);
			if (StringUtils.isNotEmpty(appId)) {
				entity.setAppId(appId);
			}
			return WeaResult.success(logicDataService.executeBatchLargeSql(entity));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:executeBatchLargeSql:", e);
			HashMap<String,Object> resultMap = new HashMap<>();
			// Failure uses the same status FAIL map inside a success result as executeLargeSql
			// does.
			resultMap.put("status", "FAIL");
			resultMap.put("code", getCode(e));
			resultMap.put("message", e.getMessage());
			return WeaResult.success(resultMap);
		}
	}

	@RequestMapping("/getFinalSql")
	@ApiOperation("获取数据列表")
	public WeaResult<String> getFinalSql(@ApiParam("查询结构体") @RequestParam("queryDto") String queryDto){
		try {
			// Unlike the list and chart endpoints, this queryDto is parsed as plain JSON with no
			// decryption step.
			QueryDto query = JSONObject.parseObject(queryDto, QueryDto.class);
			// The service returns the SQL text built for the query instead of running it.
			return WeaResult.success(logicDataService.getFinalSql(query));
		} catch (Exception e) {
			logger.error("DatasoruceLogError:getFinalSql:", e);
			return ErrorUtil.getFailWeaResult(e, "");
		}
	}

	@RequestMapping(value = "/sqlExecuteTimeCheck", produces = "application/json")
	@ApiOperation("清除缓存")
	public WeaResult<Map<String, Object>> sqlExecuteTimeCheck(@RequestBody QueryDto queryDto){
		try {
			ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
			// The QueryDto comes from the JSON body and is wrapped in an entity that has only
			// queryDto set.
			executeSqlEntity.setQueryDto(queryDto);
			return WeaResult.success(logicDataService.sqlExecuteTimeCheck(executeSqlEntity));
		} catch (Exception e){
			logger.error("DatasoruceLogError:clearDataLogicCacheByKey:", e);
			return ErrorUtil.getFailWeaResult(e, new HashMap<>());
		}
	}

	@RequestMapping("/dataPermissionCheck")
	@ApiOperation("数据鉴权功能")
	public WeaResult<DataItemQuery> dataPermissionCheck(@ApiParam("查询结构体") @RequestParam("dataPermission") String dataPermission){
		try {
			// dataPermission is JSON for a DataItemQuery, and the service returns a DataItemQuery
			// as well.
			DataItemQuery query = JSONObject.parseObject(dataPermission, DataItemQuery.class);
			return WeaResult.success(logicDataService.dataPermissionCheck(query));
		} catch (Exception e){
			// This handler and the following data-item handlers return failures without logging
			// them.
			return ErrorUtil.getFailWeaResult(e, new DataItemQuery());
		}
	}

	@RequestMapping("/dataItemCorpInfo")
	@ApiOperation("数据前端组件信息获取功能")
	public WeaResult<DataItemCropInfo> dataFrontCorpInfo(@ApiParam("查询结构体") @RequestParam("dataItemQuery") String dataItemQuery) {
		try {
			// The mapped path is dataItemCorpInfo, while the service method is dataFrontCorpInfo.
			DataItemQuery query = JSONObject.parseObject(dataItemQuery, DataItemQuery.class);
			return WeaResult.success(logicDataService.dataFrontCorpInfo(query));
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new DataItemCropInfo());
		}
	}

	@RequestMapping("/dataItemBackInterfaceInfo")
	@ApiOperation("数据后端接口信息获取")
	public WeaResult<DataItemInterfaceInfo> dataItemBackInterfaceInfo(@ApiParam("查询结构体") @RequestParam("dataItemQuery") String dataItemQuery) {
		try {
			DataItemQuery query = JSONObject.parseObject(dataItemQuery, DataItemQuery.class);
			// Returns the back-end interface details the service resolves for the query.
			return WeaResult.success(logicDataService.dataBackInterfaceInfo(query));
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new DataItemInterfaceInfo());
		}
	}

	@RequestMapping("/dataChange")
	@ApiOperation("数据操作接口信息")
	public WeaResult<Object> dataChange(@ApiParam("查询结构体") @RequestParam("dataItemQuery") String dataItemQuery) {
		try {
			DataItemQuery query = JSONObject.parseObject(dataItemQuery, DataItemQuery.class);
			return WeaResult.success(logicDataService.dataBackInterfaceInfo(query));
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new Object());
		}
	}

	@RequestMapping(value = "/executeSqlWithTransaction", produces = "application/json")
	public WeaResult<Map<String,Object>> executeSqlWithTransaction(@RequestParam("entity") String entity, @RequestParam(value = "paramsRedisKey",required = false) String paramsRedisKey) {
		try {
			// With a cache key, the cached ExecuteSqlEntity is run and the entity parameter is not
			// read.
			if (StringUtils.isNotEmpty(paramsRedisKey)){
				ExecuteSqlEntity executeSqlEntity = (ExecuteSqlEntity)logicBaseCache.getAndDeleteCache(paramsRedisKey);
				return WeaResult.success(logicDataService.executeSqlWithTransaction(executeSqlEntity));
			}
			//对请求实体进行解密
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			// Otherwise the whole entity arrives SM4-encrypted, is decrypted, and is then parsed
			// as JSON into an ExecuteSqlEntity.
			String decryptEntity = encryptionAlgorithm.decrypt(entity);
			ExecuteSqlEntity executeSqlEntity = JSONObject.parseObject(decryptEntity, ExecuteSqlEntity.class);
			return WeaResult.success(logicDataService.executeSqlWithTransaction(executeSqlEntity));
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new HashMap<>());
		}
	}

	@RequestMapping(value = "/getPhysicalTables", produces = "application/json")
	public WeaResult<Map<String,Object>> getPhysicalTables(@RequestParam("entity") String entity) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			// The TableQuery arrives SM4-encrypted and is decrypted before it is parsed.
			String decryptEntity = encryptionAlgorithm.decrypt(entity);
			TableQuery tableQuery = JSONObject.parseObject(decryptEntity, TableQuery.class);
			return WeaResult.success(logicDataService.getPhysicalTables(tableQuery));
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new HashMap<>());
		}
	}

	@RequestMapping(value = "/getDataSourceConfiguration", produces = "application/json")
	public WeaResult<Map<String,Object>> getDataSourceConfiguration(@RequestParam("entity") String entity) {
		try {
			EncryptionAlgorithm encryptionAlgorithm = EncryptionAlgorithmManager.getInstance("symmetric", "SM4");
			// Same decrypt-then-parse handling as getPhysicalTables, delegated to the
			// configuration lookup.
			String decryptEntity = encryptionAlgorithm.decrypt(entity);
			TableQuery tableQuery = JSONObject.parseObject(decryptEntity, TableQuery.class);
			return WeaResult.success(logicDataService.getDataSourceConfiguration(tableQuery));
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new HashMap<>());
		}
	}

	@RequestMapping(value = "/saveOrUpdateRecords", produces = "application/json")
	@ApiOperation("数据后端接口信息获取")
	public WeaResult<Map<String, Object>> saveOrUpdateRecords(@ApiParam("查询结构体") @RequestParam("redisKey") String redisKey){
		try {
			// The records are read from a fixed cache namespace under the given key through
			// getBaseCache and turned into a string.
			String records = Util.null2String(logicBaseCache.getBaseCache("WEAVER_DATA_SOURCE",redisKey));
			if (StringUtils.isNotEmpty(records)) {
				// The cached text must be a JSON array of DsConfigRecords.
				List<DsConfigRecords> dsConfigRecords = JSONObject.parseArray(records, DsConfigRecords.class);
				Map<String, Object> stringObjectMap = dsConfigRecordsService.saveOrUpdateRecords(dsConfigRecords);
				return WeaResult.success(stringObjectMap);
			}
			// An empty string from the cache, for a missing or empty entry, ends in a failure
			// result whose message names the key.
			return WeaResult.fail("there noting fund by ths redisKey："+ redisKey,false);
		} catch (Exception e) {
			return ErrorUtil.getFailWeaResult(e, new HashMap<>());
		}
	}

	/**
	 * 返回错误码
	 */
	private int getCode(Exception e) {
		// Maps exceptions to the codes used by the handlers above: a DSException gives 50 and
		// every other exception gives 500, so an IllegalArgumentException, for example, reports
		// 500.
		if(e instanceof DSException){
			return 50;
		}
		return 500;
	}


}

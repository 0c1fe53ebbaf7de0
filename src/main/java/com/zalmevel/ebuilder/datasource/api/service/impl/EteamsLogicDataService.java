/*
 * Serves table, field and data queries for one kind of logical data source by delegating to
 * LogicCommonService and LogicFieldService beans that it looks up by name in the Spring context.
 * Most query methods follow the same path: sync the query's record settings, load fields through
 * LogicBaseCache, rebuild the QueryDto, collect SQL params from the condition trees, generate SQL,
 * run it through executeSql, then normalize and optionally format the rows. getGroups calls the
 * service in-process when checkTargetService allows and otherwise posts over REST.
 * Permission-controlled table listing fetches every table, filters them through a remote
 * permission check, and then pages the result in memory.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.common.DsJSONUtil;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.dao.DatasourceDaoMapper;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.StatResult;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldOption;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupTree;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTable;
import com.zalmevel.ebuilder.datasource.api.entity.LogicTableQuery;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.service.LogicFieldService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.ebuilder.datasource.api.util.FieldTypeUtil;
import com.zalmevel.ebuilder.datasource.api.util.MoyoUtil;
import com.zalmevel.ebuilder.datasource.api.util.QueryDtoUtil;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.EteamsSqlGenerateUtil;
import com.zalmevel.ebuilder.datasource.api.util.logicUtil.LogicMySqlSqlGenerateUtil;
import com.zalmevel.framework.utils.WeaverConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * em多表服务 - weaver-data-search-service
 *
 */
@Service
public class EteamsLogicDataService extends DataServiceParentImpl {

	private final static Logger logger = LoggerFactory.getLogger(EteamsLogicDataService.class);

	@Autowired
	private WeaverConfigUtils weaverConfigUtils;

	@Autowired
	private CommonRestService commonRestService;

	@Autowired
	private LogicBaseCache logicBaseCache;

	@Autowired
	private QueryDtoUtil queryDtoUtil;
	@Autowired
	private EteamsSqlGenerateUtil sqlGenerateUtil;
	@Autowired
	private FieldConvertUtil fieldConvertUtil;
	@Autowired
	private LogicMySqlSqlGenerateUtil logicMySqlSqlGenerateUtil;

	@Autowired
	private DatasourceDaoMapper datasourceDaoMapper;

	/**
	 * Name passed to checkTargetService to choose between calling the data search beans in-process
	 * and calling them over REST.
	 */
	private static final String DATA_SEARCH_SERVICE_NAME = "weaver-data-search-service";

	/**
	 * Route segment placed into the REST path built by sendPostReq.
	 */
	private static final String DATA_SEARCH_SERVICE_ROUTE = "dataSearch";

	private static final String DATA_SEARCH_BEAN_NAME = "datasearchDataService";

	/**
	 * Prefixes the relative endpoint with the data search route and posts the params as a form;
	 * for example, "groupTree" becomes "/sapi/dataSearch/dw/data/groupTree".
	 */
	private <T> T sendPostReq(Map<String, Object> params, Class<T> clazz, String path) {
		path = String.format("/sapi/%s/dw/data/", DATA_SEARCH_SERVICE_ROUTE) + path;
		return commonRestService.postForForm("", path, clazz, params);
	}

	/**
	 * 获取分组目录树
	 */
	@Override
	public List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery) {
		// The in-process branch and the REST branch both return the group tree as a list of maps,
		// so callers cannot tell which one ran.
		try {
			if (logicBaseCache.checkTargetService(DATA_SEARCH_SERVICE_NAME)) {
				LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
				List<GroupTree> groups = logicCommonService.groups(groupQuery);
				// Each GroupTree bean is turned into a map so the result has the same shape as the
				// REST payload.
				return groups.stream()
						.map(BeanUtil::beanToMap)
						.collect(Collectors.toList());
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
			// The whole query object goes in one form field as a JSON string.
			params.put("groupQuery", JSONObject.toJSONString(groupQuery));
			
			// WeaResult is read as a raw type, so the data is whatever shape the JSON response
			// holds.
			WeaResult<List<Map<String, Object>>> result = this.sendPostReq(params, WeaResult.class, "groupTree");
			// Any code other than 200 becomes a WeaException carrying the server message; the
			// catch below logs it and rethrows it.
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
	 * 获取表
	 */
	@Override
	public Map<String, Object> getTablesByPage(TableQuery tableQuery) {
		if (logger.isInfoEnabled()) {
			logger.info("DataSourceLogDw-->getTablesByPage:params:{}", JSONObject.toJSONString(tableQuery));
		}
		try {
			
			// The requested page values are captured before either branch runs, because the
			// permission branch queries a copy that has different paging.
			Integer pageNo = tableQuery.getPageNo();
			Integer pageSize = tableQuery.getPageSize();
			
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
			
			//如果需要进行数据级权限的控制 则要查询出所有数据 后进行数据过滤分页 不需要权限控制则进行常规分页查询
			if(tableQuery.getNeedPermission()){
				// The query is deep copied so that overriding its paging leaves tableQuery intact;
				// pageResult reads the requested page from tableQuery later.
				TableQuery copyTableQuery = (TableQuery) Util.deepCopyObjectWithKryo(tableQuery);
				copyTableQuery.setPageNo(1);
				// A very large page size with page 1 makes allTables return every table in one
				// page, so permission filtering sees the full set.
				copyTableQuery.setPageSize(49999999);
				Page<LogicTable> logicTables = logicCommonService.allTables(copyTableQuery);
				List<LogicTable> records = logicTables.getRecords();
				//获取过滤后表数据
				List<Map> preData = JSONObject.parseArray(JSONObject.toJSONString(records), Map.class);
				List<Map<String, Object>> convertData = preData.stream().map(e -> DsMapUtils.conversionMap(e)).collect(Collectors.toList());
				// The surviving maps are parsed back into LogicTable so both branches can share
				// rebuildLogicTable.
				records = JSONObject.parseArray(JSONObject.toJSONString(filterPermissionData(convertData)), LogicTable.class);

				List<Map<String, Object>> tableMap = rebuildLogicTable(records);
				tableMap = pageResult(tableQuery, tableMap);
				// The total counts the permitted tables, not the page. For example, with 23
				// permitted tables, pageNo 2 and pageSize 10, the page holds items 11 to 20 and
				// the total is 23.
				int total = records.size();
				return buildResulMap(tableMap,pageSize,pageNo,total);
			}else{
				// Without permission control, paging is left to allTables and the total comes from
				// its Page.
				Page<LogicTable> logicTables = logicCommonService.allTables(tableQuery);
				List<LogicTable> records = logicTables.getRecords();
				List<Map<String, Object>> tableMap = rebuildLogicTable(records);
				int total = Integer.parseInt(Util.null2String(logicTables.getTotal()));
				return buildResulMap(tableMap,pageSize,pageNo,total);
			}
			
		} catch (Exception e) {
			logger.error("EtDwDataService--getGroupsTreeException:", e);
			throw e;
		}
	}

	@Override
	public List<Map<String, Object>> getFields(FieldQuery fieldQuery) {
		try {
			// The sourceId is used as the logical table id for both the field lookup and the table
			// lookup.
			String mainId = fieldQuery.getSourceId();
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");

			List<LogicField> fields = logicCommonService.getFields(mainId);
			LogicTableQuery logicTableQuery = new LogicTableQuery(mainId, null, null);
			// 获取表 拿到表名称
			LogicTable table = logicCommonService.getTableById(logicTableQuery);
			// An unknown table yields an empty list, even though the fields were already loaded.
			if (table == null) {
				return new ArrayList<>();
			}
			// The display name prefers the table text and falls back to the alias when the text is
			// empty.
			String tableName = StringUtils.isEmpty(table.getTableText()) ? table.getTableAlias() : table.getTableText();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// Sub-table grouping is on when the flag is null or true; only an explicit false turns
			// it off.
			boolean detailGroup = Objects.isNull(fieldQuery.getDetailGroup()) || (fieldQuery.getDetailGroup() != null && fieldQuery.getDetailGroup());

			// 如果配置的是不需要解析字段，则返回原始数据
			if (fieldQuery.getNeedParse() != null && !fieldQuery.getNeedParse()) {
				return fields.stream().map(e -> DsMapUtils.conversionMap(JSONObject.parseObject(JSONObject.toJSONString(e), Map.class))).collect(Collectors.toList());
			}

			for (LogicField field : fields) {
				String fieldId = field.getField();
				HashMap<String, Object> fieldMap = new HashMap<>();
				// A field code wrapped in dollar signs, such as "$startDate$", is a placeholder.
				// Its usage is forced to "query" and it is flagged with a Placeholder component
				// key instead of its own usage.
				if (fieldId.startsWith("$") && fieldId.endsWith("$")) {
					fieldMap.put("usage", "query");
					fieldMap.put("placeholderMark", true);
					fieldMap.put("componentKeyc", "Placeholder");
				} else {
					fieldMap.put("usage", field.getUsage());
				}

				fieldMap.put("fieldName", StringUtils.isEmpty(field.getFieldText()) ? fieldId : field.getFieldText());
				fieldMap.put("fieldId", fieldId);
				fieldMap.put("componentKey", field.getFieldType().value());
				// When a field has no id, its field code stands in for it.
				fieldMap.put("id", field.getId() != null ? field.getId() : fieldId);
				fieldMap.put("deleteType", false);
				fieldMap.put("mainPrimaryKey", field.getMainPrimaryKey());
				fieldMap.put("module", field.getModule());
				fieldMap.put("subTableId", field.getSubTableId());
				fieldMap.put("mainField", field.getMainField());
				fieldMap.put("status", "0");
				fieldMap.put("dbFieldType", field.getDbFieldType());
				fieldMap.put("describe", field.getDescribe());
				String fieldConfigStr = field.getFieldConfig();
				// The stored config is a JSON string and is parsed into a map for the client.
				Map<String, Object> fieldConfig = JSONObject.parseObject(fieldConfigStr, Map.class);
				fieldMap.put("config", fieldConfig);

				if (field.getFieldType() != null) {
					fieldMap.put("fieldType", FieldTypeUtil.convertFieldType(field.getFieldType().value()));
				}

				fieldMap.put("objId", table.getId());
				fieldMap.put("objShowName", tableName);
				// Browser params come from moduleType when that map is non-empty, and otherwise
				// from the field's own browserParams.
				fieldMap.put("browserParams", MapUtils.isEmpty(field.getModuleType()) ? field.getBrowserParams() : field.getModuleType());

				if (MapUtils.isNotEmpty(field.getModuleType())) {
					// A non-empty moduleType also overrides the module value put a few lines
					// above.
					fieldMap.put("module", field.getModuleType().get("module"));
					fieldMap.put("type", field.getModuleType().get("type"));
				}

				// Sub-table fields get a group key and a sub-table name only when grouping is on.
				if (detailGroup && StringUtils.isNotEmpty(field.getSubTableId())) {
					fieldMap.put("subFieldGroup", field.getSubTableId());
					fieldMap.put("subTableName", field.getSubTableText());
				}

	 			// 如果字段类型是多选复选框，修改解析这个字段类型的属性
				if (FieldType.CHECKBOX.equals(field.getFieldType())) {
					fieldMap.put("multiSelect", true);
				} else {
					fieldMap.put("multiSelect", field.getMultiSelect());
				}

				result.add(fieldMap);
			}
			logger.info("DataSourceLogDw-->查询到的字段为:{}", JSONObject.toJSONString(result));
			return result;
		} catch (BeansException e) {
			logger.error("ETEAMS getFields Exception：", e);
			return new ArrayList<>();
		}
	}

	@Override
	public List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto) {
		try {
			// The field service is fetched by bean name on every call.
			LogicFieldService logicFieldService = (LogicFieldService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicFieldService");
			List<Map<String, Object>> optionList = new ArrayList<>();
			List<FieldOption> fieldOptions;
			/**
			 * 传过来的是逗号分隔的多个字段名称时,仅取第一个字段获取下拉选项
			 */
			if(StringUtils.contains(fieldOptionQueryDto.getFieldName(), ",")) {
				String[] fieldNames = fieldOptionQueryDto.getFieldName().split(",");
				fieldOptionQueryDto.setFieldName(fieldNames[0]);
				if(logger.isInfoEnabled()) {
					logger.info("DataSourceLogDw => 下拉字段查询参数,fieldOptionQueryDto:{}",JSONObject.toJSONString(fieldOptionQueryDto));
				}
				fieldOptions = logicFieldService.getFieldOption(fieldOptionQueryDto);
				if(logger.isInfoEnabled()) {
					logger.info("DataSourceLogDw => 获取到字段选项,fieldOptions:{}",JSONObject.toJSONString(fieldOptions));
				}
			}else {
				if(logger.isInfoEnabled()) {
					logger.info("DataSourceLog => 下拉字段查询参数,fieldOptionQueryDto:{}",JSONObject.toJSONString(fieldOptionQueryDto));
				}
				fieldOptions = logicFieldService.getFieldOption(fieldOptionQueryDto);
				if(logger.isInfoEnabled()) {
					logger.info("DataSourceLog => 获取到字段选项,fieldOptions:{}",JSONObject.toJSONString(fieldOptions));
				}
			}
			// A null or empty option list gives an empty result; each option is otherwise
			// converted to a map in order.
			if (CollectionUtils.isNotEmpty(fieldOptions)) {
				// 将集合数据转为map
				for (FieldOption fieldOption : fieldOptions) {
					Map<String, Object> optionMap = DsJSONUtil.convertBeanToMap(fieldOption);
					optionList.add(optionMap);
				}
			}

			return optionList;
		} catch (Exception e) {
			logger.error("EtDwDataService--getFieldOptionsException:", e);
			throw e;
		}
	}

	@Override
	public List<Map<String, Object>> getChartData(QueryDto queryDto) {
		if (logger.isInfoEnabled()) {
			logger.info("DatasourceLogDw--getCharData-->params:{}", JSONObject.toJSONString(queryDto));
		}
		String groupId = queryDto.getGroupId();
		try {
			// 复制去重设置
			syncDsRecords(queryDto, SourceType.ETEAMS);
			// 去查询对应的字段，后续需要这些字段的信息做校验
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
			// Fields come from LogicBaseCache keyed by table id and group id. rebuildQueryDto and
			// formatDatas both need them.
			List<LogicField> fields = logicBaseCache.getEteamsFields(queryDto.getTableId(), groupId, logicCommonService);
			// 重建查询数据
			queryDtoUtil.rebuildQueryDto(queryDto, fields);
			// The SQL params start with those from the main condition tree. Each group-stat field
			// then appends the params of its own condition tree, so one param list covers all of
			// them.
			List<SqlParamEntity> sqlParamEntities = queryDtoUtil.rebuildConditionTreeDto(queryDto.getConditionTrees());

			for (GroupStatFieldDto groupStatField : queryDto.getGroupStatFields()) {
				ConditionTreeDto conditionTrees = groupStatField.getConditionTrees();
				List<SqlParamEntity> list = queryDtoUtil.rebuildConditionTreeDto(conditionTrees);
				sqlParamEntities.addAll(list);
			}

			// The params are stored on the query before generateSql is called with that same query
			// object.
			queryDto.getDynamicParams().setSqlParamList(sqlParamEntities);
			// 根据参数生成对应的sqL
			String logicSql = sqlGenerateUtil.generateSql(queryDto, "getChartData");
			ExecuteSqlEntity entity = new ExecuteSqlEntity();
			// The generated SQL goes through DatabaseUtil.sqlRepalce before execution. A page
			// number of 0 becomes 1 and a page size of 0 becomes 10.
			entity.setSql(DatabaseUtil.sqlRepalce(logicSql));
			entity.setGroupId(queryDto.getGroupId());
			entity.setTableId(queryDto.getTableId());
			entity.setPageNo(queryDto.getPageNo() == 0 ? 1 : queryDto.getPageNo());
			entity.setPageSize(queryDto.getPageSize() == 0 ? 10 : queryDto.getPageSize());
			entity.setQueryDto(queryDto);
			Map<String, Object> resultMap = logicCommonService.executeSql(entity);
			// dataList is re-serialized through JSON so it can be read as a plain map whatever its
			// concrete type is; its "records" entry holds the rows.
			Object dataList = resultMap.get("dataList");
			Map<String, Object> dataListMap = JSONObject.parseObject(JSONObject.toJSONString(dataList), Map.class);

			Object records = dataListMap.get("records");
			List<Map> list = JSONObject.parseArray(JSONObject.toJSONString(records), Map.class);
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			// The raw rows are copied into maps with String keys, then parseAggFieldKey and the
			// case normalization run on them.
			resultList = changResult(list, resultList);
			resultList = parseAggFieldKey(resultList);

			// The names of the group fields are passed to the formatter.
			Set<String> groupFields = queryDto.getGroupFields().stream().map(GroupFieldsDto::getFieldName).collect(Collectors.toSet());

			resultList = fieldConvertUtil.delResultListForUpLowCase(resultList);
			// 数据处理
			List<Map<String, Object>> result = queryDto.getNeedFormat() ? fieldConvertUtil.formatDatas(resultList, fields, queryDto.getGroupId(), queryDto.getTableId(), groupFields, queryDto, SourceType.ETEAMS)
					: resultList;

			// When formatting is skipped, delCommonField is applied to the raw rows instead.
			if (!queryDto.getNeedFormat()) {
				FieldConvertUtil.delCommonField(result);
			}

			Map<String, Object> yomoParam = queryDto.getYomoMap();

			// Period-over-period handling runs only when the yomo map enables it and the
			// unformatted rows are non-empty. It builds a date map from the group fields and the
			// formatted rows.
			if (MoyoUtil.isYomo(yomoParam) && CollectionUtils.isNotEmpty(resultList)) {
				// 构建日期结构Map结构 处理同环比数据
				Map<String, List<String>> dateMap = queryDtoUtil.buildDateMap(queryDto.getGroupFields(), result);
				result = MoyoUtil.handleMomAndYoy(queryDto, result, dateMap, yomoParam);
			}

			// 恢复去重设置
			queryDto = replyQueryDto(queryDto);
			return result;
		} catch (Exception e) {
			logger.error("getChartData请求地址:Exception:", e);
			throw e;
		}
	}

	/**
	 * 获取数据列表
	 */
	@Override
	public Map<String, Object> getListData(QueryDto queryDto) {
		if (logger.isInfoEnabled()) {
			logger.info("DataSourceLogDw--getListData--queryDto{}", JSONObject.toJSONString(queryDto));
		}
		String groupId = queryDto.getGroupId();
		try {

			QueryDto copyqueryDto;
			// In all-in-one mode the query is deep copied so the changes made below do not reach
			// the caller's object; otherwise the caller's object is changed directly.
			if (weaverConfigUtils.isAllinone()) {
				copyqueryDto = (QueryDto) Util.deepCopyObject(queryDto, new QueryDto());
			} else {
				copyqueryDto = queryDto;
			}

			// 复制去重设置
			syncDsRecords(copyqueryDto, SourceType.ETEAMS);
			// 构建系统字段信息
			queryDtoUtil.buildSystemInfo(copyqueryDto);
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
			// 去查询对应的字段，后续需要这些字段的信息做校验
			List<LogicField> fields = logicBaseCache.getEteamsFields(copyqueryDto.getTableId(), groupId, logicCommonService);
			// 构建字段信息
			queryDtoUtil.rebuildQueryDto(copyqueryDto, fields);

			Boolean containDetailTable = copyqueryDto.getContainDetailTable();

			// In this method a page size of 0 defaults to 1, not 10, for both the main and the sub
			// pages. These defaults are written back into the query only in the detail-table
			// branch.
			int pageNo = copyqueryDto.getPageNo() == 0 ? 1 : copyqueryDto.getPageNo();
			int subPageNo = copyqueryDto.getSubPageNo() == 0 ? 1 : copyqueryDto.getSubPageNo();
			int pageSize = copyqueryDto.getPageSize() == 0 ? 1 : copyqueryDto.getPageSize();
			int subPageSize = copyqueryDto.getSubPageSize() == 0 ? 1 : copyqueryDto.getSubPageSize();

			// The detail-table branch generates SQL with the MySQL generator and runs it through
			// the mapper without server paging. It skips the condition-tree params and the
			// unique_key step.
			if (!Objects.isNull(containDetailTable) && containDetailTable) {
				copyqueryDto.setPageNo(pageNo);
				copyqueryDto.setPageSize(pageSize);
				copyqueryDto.setSubPageNo(subPageNo);
				copyqueryDto.setSubPageSize(subPageSize);
				// 根据参数生成对应的sqL
				String logicSql = logicMySqlSqlGenerateUtil.generateSql(copyqueryDto, "getListData");

				List<Map<String, Object>> resultList = datasourceDaoMapper.getListDataWithoutPage(logicSql);
				
				resultList = parseAggFieldKey(resultList);

				resultList = copyqueryDto.getNeedFormat() ? fieldConvertUtil.formatDatas(resultList, fields, copyqueryDto.getGroupId(), copyqueryDto.getTableId(), null, copyqueryDto, SourceType.ETEAMS)
						: resultList;

				// The count is 0 for no rows or a missing maincountnum, and otherwise the first
				// row's maincountnum; for example, "57" gives 57.
				Long count = CollectionUtils.isEmpty(resultList) ? 0L : Objects.isNull(resultList.get(0).get("maincountnum")) ? 0L : Long.parseLong(String.valueOf(resultList.get(0).get("maincountnum")));

				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("list", resultList);
				result.put("count", count);
				result.put("size", pageSize);
				result.put("current", pageNo);
				result.put("subPageNo", subPageNo);
				result.put("subPageSize", subPageSize);
				return result;
			}

			// The non-detail branch puts the condition-tree params both on the query's dynamic
			// params and on the execution entity.
			List<SqlParamEntity> placeHolderField = queryDtoUtil.rebuildConditionTreeDto(copyqueryDto.getConditionTrees());
			copyqueryDto.getDynamicParams().setSqlParamList(placeHolderField);
			// 根据参数生成对应的sqL
			String logicSql = sqlGenerateUtil.generateSql(copyqueryDto, "getListData");
			ExecuteSqlEntity entity = new ExecuteSqlEntity();
			entity.setSql(DatabaseUtil.sqlRepalce(logicSql));
			entity.setGroupId(copyqueryDto.getGroupId());
			entity.setTableId(copyqueryDto.getTableId());
			entity.setPageNo(copyqueryDto.getPageNo() == 0 ? 1 : copyqueryDto.getPageNo());

			entity.setPageSize(copyqueryDto.getPageSize() == 0 ? 10 : copyqueryDto.getPageSize());
			entity.setParams(placeHolderField);
			entity.setQueryDto(copyqueryDto);
			Map<String, Object> resultMap = logicCommonService.executeSql(entity);
			Object dataList = resultMap.get("dataList");
			Map<String, Object> dataListMap = JSONObject.parseObject(JSONObject.toJSONString(dataList), Map.class);

			Object records = dataListMap.get("records");
			List<Map> list = JSONObject.parseArray(JSONObject.toJSONString(records), Map.class);
			// The total, size and pages values come from the paged dataList map as strings and are
			// parsed as ints.
			Integer total = Integer.parseInt(Util.null2String(dataListMap.get("total")));
			Integer size = Integer.parseInt(Util.null2String(dataListMap.get("size")));
			Integer pages = Integer.parseInt(Util.null2String(dataListMap.get("pages")));
			// 需要对数据进行形列转换
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			resultList = changResult(list, resultList);
			// dealResultList normalizes key case and adds unique_key before the aggregate keys are
			// parsed.
			resultList = dealResultList(resultList, fields);
			resultList = parseAggFieldKey(resultList);

			if (copyqueryDto.getNeedFormat()) {
				Map<String, String> queryTypeMap = new HashMap<>(2);
				queryTypeMap.put("queryType", "getListData");
				// A thread-local marks this formatting as a list query; it is set just before
				// formatDatas reads from it.
				FieldConvertUtil.fieldConvertUtilLocal.set(queryTypeMap);
				resultList = fieldConvertUtil.formatDatas(resultList, fields, copyqueryDto.getGroupId(), copyqueryDto.getTableId(), null, copyqueryDto, SourceType.ETEAMS);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("list", resultList);
			result.put("count", total);
			result.put("size", size);
			result.put("current", pages);

			// 恢复去重设置
			queryDto = replyQueryDto(queryDto);

			return result;
		} catch (Exception e) {
			logger.error("getDataList请求地址:Exception:", e);
			throw e;
		}
	}

	/**
	 * Normalizes key case, then gives each row a unique_key taken from the primary key field's
	 * value.
	 */
	private List<Map<String, Object>> dealResultList(List<Map<String, Object>> resultList, List<LogicField> fields) {
		// A null or empty list is returned as is, with no unique keys.
		if (CollectionUtils.isEmpty(resultList)) {
			return resultList;
		}
		List<Map<String, Object>> result = fieldConvertUtil.delResultListForUpLowCase(resultList);
		// 添加uniqueKey
		if (CollectionUtils.isNotEmpty(fields)) {
			// If several fields are flagged as the main primary key, the last one in the list
			// wins.
			String fieldName = "";
			for (LogicField field : fields) {
				if (field.getMainPrimaryKey()) {
					fieldName = field.getField();
				}
			}
			for (int i = 0;i < result.size();i++) {
				Map<String, Object> map = result.get(i);
				Object value = map.get(fieldName);
				// A row with no key value gets a freshly generated id as a string; otherwise its
				// key value becomes a string, so 1024 becomes "1024".
				if (Objects.isNull(value)) {
					map.put("unique_key", String.valueOf(IdGenerator.generate()));
				} else {
					map.put("unique_key", Util.null2String(value));
				}

			}
		}
		return result;
	}

	/**
	 * 获取统计数据数据
	 * 
	 * @param queryDto
	 * @return
	 */
	@Override
	public Map<String, Object> getStatData(QueryDto queryDto) {
		String groupId = queryDto.getGroupId();
		try {
			// 复制去重设置
			syncDsRecords(queryDto, SourceType.ETEAMS);
			// 构建系统字段信息
			queryDtoUtil.buildSystemInfo(queryDto);
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");

			// 获取表字段信息 后续需要处理对应的值
			List<LogicField> fields = logicBaseCache.getEteamsFields(queryDto.getTableId(), groupId, logicCommonService);

			queryDtoUtil.rebuildQueryDto(queryDto, fields);

			StatResult statResult = new StatResult();

			// Unlike getChartData, only the main condition tree supplies params here; group-stat
			// conditions are not added.
			queryDto.getDynamicParams().setSqlParamList(queryDtoUtil.rebuildConditionTreeDto(queryDto.getConditionTrees()));
			// 根据参数生成对应的sql
			String logicSql = sqlGenerateUtil.generateSql(queryDto, "getStatData");
			ExecuteSqlEntity entity = new ExecuteSqlEntity();
			entity.setSql(DatabaseUtil.sqlRepalce(logicSql));
			entity.setGroupId(queryDto.getGroupId());
			entity.setTableId(queryDto.getTableId());
			entity.setPageNo(queryDto.getPageNo() == 0 ? 1 : queryDto.getPageNo());
			entity.setPageSize(queryDto.getPageSize() == 0 ? 10 : queryDto.getPageSize());
			entity.setQueryDto(queryDto);
			Map<String, Object> result = logicCommonService.executeSql(entity);
			// dataList is cast straight to IPage here instead of going through a JSON round trip.
			IPage<Map<String, Object>> dataListMap = (IPage<Map<String, Object>>) result.get("dataList");

			List<Map<String, Object>> resultList = dataListMap.getRecords();
			// 数据为空的时候，直接返回初始对象
			if (CollectionUtils.isEmpty(resultList)) {
				return DsJSONUtil.convertBeanToMap(statResult);
			}
			// Only the first row is used. It is wrapped in a list so the list-based helpers can
			// parse its aggregate keys and normalize its case.
			Map<String, Object> resultMap = resultList.get(0);
			List<Map<String, Object>> mapList = new ArrayList<>();
			mapList.add(resultMap);
			mapList = parseAggFieldKey(mapList);
			mapList = fieldConvertUtil.delResultListForUpLowCase(mapList);
			resultMap = mapList.get(0);
			List<StatFieldDto> statFields = queryDto.getStatFields();
			// When stat fields are given, count is set to 0 and each field's value comes from
			// convertStatFields. Otherwise the count is read from the single aggregate column.
			if (CollectionUtils.isNotEmpty(statFields)) {
				statResult.setCount(0l);
				List<Map<String, Object>> fieldResult = fieldConvertUtil.convertStatFields(statFields, resultMap);
				statResult.setFields(fieldResult);
			} else {
				// The aggregate column is looked up as "agg" and then as "AGG"; for example, a row
				// {"AGG": 42} gives count 42.
				Object agg = Objects.isNull(resultMap.get("agg")) ? resultMap.get("AGG") : resultMap.get("agg");
				statResult.setCount(Long.valueOf(agg.toString()));
				statResult.setFields(new ArrayList<>());
			}
			// 恢复去重设置
			queryDto = replyQueryDto(queryDto);
			return DsJSONUtil.convertBeanToMap(statResult);
		} catch (Exception e) {
			logger.error("getStatData:Exception:", e);
			throw e;
		}
	}

	/**
	 * 获取图表分页数据
	 * 
	 * @param queryDto
	 * @return
	 */
	@Override
	public Map<String, Object> getCharDatasWithCount(QueryDto queryDto) {
		String groupId = queryDto.getGroupId();
		try {
			// 复制去重设置
			syncDsRecords(queryDto, SourceType.ETEAMS);
			// 构建系统字段信息
			fieldConvertUtil.buildSystemInfo(queryDto);
			// 当sql数据源时，给一个默认配置
			Map<String, Object> yomoParam = queryDto.getYomoMap();
			// A group id of "sqlNew" is rewritten to "sql" on the query. The local groupId keeps
			// the original value, and that value is used for the field cache lookup below.
			if ("sqlNew".equalsIgnoreCase(queryDto.getGroupId())) {
				queryDto.setGroupId("sql");
			}
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
			// 去查询对应的字段，后续需要这些字段的信息做校验
			List<LogicField> fields = logicBaseCache.getEteamsFields(queryDto.getTableId(), groupId, logicCommonService);

			queryDtoUtil.rebuildQueryDto(queryDto, fields);

			queryDto.getDynamicParams().setSqlParamList(queryDtoUtil.rebuildConditionTreeDto(queryDto.getConditionTrees()));
			// 根据参数生成对应的sqL
			String logicSql = sqlGenerateUtil.generateSql(queryDto, "getChartData");
			ExecuteSqlEntity entity = new ExecuteSqlEntity();
			entity.setSql(DatabaseUtil.sqlRepalce(logicSql));
			entity.setGroupId(queryDto.getGroupId());
			entity.setTableId(queryDto.getTableId());
			entity.setPageNo(queryDto.getPageNo() == 0 ? 1 : queryDto.getPageNo());
			entity.setPageSize(queryDto.getPageSize() == 0 ? 10 : queryDto.getPageSize());
			entity.setQueryDto(queryDto);
			Map<String, Object> resultMap = logicCommonService.executeSql(entity);
			Object dataList = resultMap.get("dataList");
			Map<String, Object> dataListMap = JSONObject.parseObject(JSONObject.toJSONString(dataList), Map.class);
			Object records = dataListMap.get("records");
			List<Map> list = JSONObject.parseArray(JSONObject.toJSONString(records), Map.class);
			Map<String, Object> result = new HashMap<>();
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			resultList = changResult(list, resultList);
			resultList = parseAggFieldKey(resultList);
			resultList = fieldConvertUtil.delResultListForUpLowCase(resultList);
			// 处理时间字段显示格式
			Set<String> groupFields = queryDto.getGroupFields().stream().map(GroupFieldsDto::getFieldName).collect(Collectors.toSet());

			// 数据处理 进行格式化
			List<Map<String, Object>> fianlResult = queryDto.getNeedFormat() ? fieldConvertUtil.formatDatas(resultList, fields, queryDto.getGroupId(), queryDto.getTableId(), groupFields, queryDto, SourceType.ETEAMS)
					: resultList;

			// Period-over-period handling is gated on the unformatted rows and applied to the
			// formatted ones.
			if (MoyoUtil.isYomo(yomoParam) && CollectionUtils.isNotEmpty(resultList)) {
				// 构建日期结构Map结构 处理同环比数据
				Map<String, List<String>> dateMap = queryDtoUtil.buildDateMap(queryDto.getGroupFields(), fianlResult);
				fianlResult = MoyoUtil.handleMomAndYoy(queryDto, fianlResult, dateMap, yomoParam);
			}

			result.put("data", fianlResult);
			// The count is the raw "total" of the paged result and is returned alongside the
			// page's rows.
			result.put("count", dataListMap.get("total"));
			// 恢复去重设置
			queryDto = replyQueryDto(queryDto);
			return result;
		} catch (Exception e) {
			logger.error("getChartData:Exception:", e);
			throw e;
		}
	}

	/**
	 * Copies each raw map into a new HashMap whose keys are String.valueOf of the originals, so
	 * the integer key 1 becomes "1". It appends to the list it is given and returns that same
	 * list.
	 */
	private List<Map<String, Object>> changResult(List<Map> list, List<Map<String, Object>> resultList) {
		for (Map map : list) {
			Map<String, Object> resultMap = new HashMap<>();
			Set keySet = map.keySet();
			for (Object o : keySet) {
				resultMap.put(String.valueOf(o), map.get(o));
			}
			resultList.add(resultMap);
		}
		return resultList;
	}

	@Override
	public Map<String, Object> getCountData(QueryDto queryDto) {
		// There is no try block here, so the order fields and group id are put back only when
		// every step succeeds.
		syncDsRecords(queryDto, SourceType.ETEAMS);
		String groupId = queryDto.getGroupId();
		// 构建系统字段信息
		queryDtoUtil.buildSystemInfo(queryDto);
		// 保存排序信息 稍后恢复
		List<OrderFieldDto> orderFields = queryDto.getOrderFields();
		queryDto.setOrderFields(new ArrayList<OrderFieldDto>());
		queryDto.setGroupId("sql");
		LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
		// 去查询对应的字段，后续需要这些字段的信息做校验
		List<LogicField> fields = logicBaseCache.getEteamsFields(queryDto.getTableId(), groupId, logicCommonService);
		// 重建查询数据
		queryDtoUtil.rebuildQueryDto(queryDto, fields);

		List<SqlParamEntity> placeHolderField = queryDtoUtil.rebuildConditionTreeDto(queryDto.getConditionTrees());
		queryDto.getDynamicParams().setSqlParamList(placeHolderField);
		// 根据参数生成对应的sqL
		String logicSql = sqlGenerateUtil.generateSql(queryDto, "getCountData");
		ExecuteSqlEntity entity = new ExecuteSqlEntity();
		entity.setSql(DatabaseUtil.sqlRepalce(logicSql));
		entity.setGroupId(queryDto.getGroupId());
		entity.setTableId(queryDto.getTableId());
		// Page 0 and size 0 are passed because the count query reads a single aggregate row.
		entity.setPageNo(0);
		entity.setPageSize(0);
		entity.setParams(placeHolderField);
		entity.setQueryDto(queryDto);
		Map<String, Object> resultMap = logicCommonService.executeSql(entity);
		Object dataList = resultMap.get("dataList");
		Map<String, Object> dataListMap = JSONObject.parseObject(JSONObject.toJSONString(dataList), Map.class);
		Object records = dataListMap.get("records");
		List<Map> list = JSONObject.parseArray(JSONObject.toJSONString(records), Map.class);
		Map map = Objects.isNull(list.get(0)) ? new HashMap() : list.get(0);
		// A case-insensitive TreeMap lets the count column match whether the database returns
		// "count" or "COUNT".
		Map<String, Object> temporaryMap = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		temporaryMap.putAll(map);
		Object countNum = temporaryMap.get("count");
		int count = Objects.isNull(countNum) ? 0 : Integer.parseInt(Util.null2String(countNum));
		int pageSize = queryDto.getPageSize();
		// The total pages are the ceiling of count over pageSize; for example, 25 rows at pageSize
		// 10 give 3 pages.
		Integer totalPage = (int) Math.ceil((double) count / pageSize);

		Map<String, Object> countInfo = new HashMap<>();
		countInfo.put("tableId", queryDto.getTableId());
		countInfo.put("totalPage", totalPage);
		countInfo.put("pageSize", pageSize);
		countInfo.put("totalCount", count);
		// 恢复排序信息及groupId
		queryDto.setOrderFields(orderFields);
		queryDto.setGroupId(groupId);
		return countInfo;
	}

	/**
	 * 获取当前的sql执行语句
	 * 
	 * @return
	 */
	@Override
	public String getFinalSql(QueryDto queryDto) {
		String groupId = queryDto.getGroupId();
		try {
			// This method only builds SQL text. It neither syncs record settings nor executes
			// anything.
			queryDtoUtil.buildSystemInfo(queryDto);
			LogicCommonService logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
			// 去查询对应的字段，后续需要这些字段的信息做校验
			List<LogicField> fields = logicBaseCache.getEteamsFields(queryDto.getTableId(), groupId, logicCommonService);
			// 构建字段信息
			queryDtoUtil.rebuildQueryDto(queryDto, fields);

			Boolean containDetailTable = queryDto.getContainDetailTable();

			int pageNo = queryDto.getPageNo() == 0 ? 1 : queryDto.getPageNo();
			int subPageNo = queryDto.getSubPageNo() == 0 ? 1 : queryDto.getSubPageNo();
			int pageSize = queryDto.getPageSize() == 0 ? 1 : queryDto.getPageSize();
			int subPageSize = queryDto.getSubPageSize() == 0 ? 1 : queryDto.getSubPageSize();

			// Detail-table queries use the MySQL generator with the query's own queryType and skip
			// the condition-tree params.
			if (!Objects.isNull(containDetailTable) && containDetailTable) {
				queryDto.setPageNo(pageNo);
				queryDto.setPageSize(pageSize);
				queryDto.setSubPageNo(subPageNo);
				queryDto.setSubPageSize(subPageSize);
				// 根据参数生成对应的sqL
				return logicMySqlSqlGenerateUtil.generateSql(queryDto, queryDto.getQueryType());
			}
			// 当sql数据源的时候将重新赋值groupid
			if ("sqlNew".equalsIgnoreCase(groupId)) {
				queryDto.setGroupId("sql");
			}
			List<SqlParamEntity> placeHolderField = queryDtoUtil.rebuildConditionTreeDto(queryDto.getConditionTrees());
			queryDto.getDynamicParams().setSqlParamList(placeHolderField);
			return sqlGenerateUtil.generateSql(queryDto, queryDto.getQueryType());
		} catch (Exception e) {
			logger.error("EtDwDataSetService:getFinalSql:Exception:", e);
			throw e;
		}
	}

	/**
	 * Maps each LogicTable into the list-row shape with type "sqlNew", its table as "sql", and the
	 * text or alias as "tableText".
	 */
	public List<Map<String, Object>> rebuildLogicTable(List<LogicTable> records) {
		List<Map<String, Object>> resultMap = new ArrayList<Map<String, Object>>();
		for (LogicTable record : records) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("id", record.getId());
			map.put("name", record.getTableAlias());
			map.put("type", "sqlNew");
			map.put("sql", record.getTable());
			map.put("deleted", 0);
			map.put("isPhysical", record.getShowSqlFilter());
			map.put("tableText", StringUtils.isEmpty(record.getTableText()) ? record.getTableAlias() : record.getTableText());
			Map<String, Object> otherParams = record.getOtherParams();
			if (MapUtils.isNotEmpty(otherParams)) {
				// otherParams are merged last, so their keys override any same-named entries set
				// above, such as "id" or "name". sourceId is then written back as a string when
				// non-empty.
				map.putAll(otherParams);
				String sourceId = Util.null2String(otherParams.get("sourceId"));
				if (StringUtils.isNotEmpty(sourceId)) {
					map.put("sourceId", sourceId);
				}
			}
			resultMap.add(map);
		}
		return resultMap;
	}

	/**
	 * 数据分页处理
	 * 
	 * @param tableQuery
	 * @param tableMap
	 * @return
	 */
	private List<Map<String, Object>> pageResult(TableQuery tableQuery, List<Map<String, Object>> tableMap) {
		
		// The page is sliced from the full list; for example, pageNo 3 and pageSize 10 take
		// indices 20 to 29. The slice stops at the end of the list, and a page past the end is
		// empty.
		Integer pageNo = tableQuery.getPageNo();
		Integer pageSize = tableQuery.getPageSize();
		// 计算起始和结束索引
		int startIndex = (pageNo - 1) * pageSize;
		int endIndex = startIndex + pageSize;

		List<Map<String, Object>> resultMap = new ArrayList<Map<String, Object>>();

		for (int i = startIndex; i < endIndex; i++) {
			if (i >= tableMap.size()) {
				break;
			}
			Map<String, Object> map = tableMap.get(i);
			resultMap.add(map);
		}

		return resultMap;
	}

	@SuppressWarnings("rawtypes")
	private List<Map<String, Object>> filterPermissionData(List<Map<String, Object>> dataRecords) {
		// Every record id is parsed as a Long, so a non-numeric id throws NumberFormatException.
		List<Long> permissionIdList = dataRecords.stream().map(e -> Long.parseLong(Util.null2String(e.get("id")))).collect(Collectors.toList());

		Map<String, Object> permissionParams = new HashMap<>();
		permissionParams.put("permissionIdList", JSONObject.toJSONString(permissionIdList));

		// All ids are sent in one request as a JSON array, and the response maps each id to a
		// permission flag.
		WeaResult<Map<Long, Boolean>> weaResult = commonRestService.postForFormWithClient("/sapi/datasource/external/checkTablePermission", WeaResult.class, permissionParams);
		Map<String, Object> permissionResult = DsMapUtils.conversionMap((Map) weaResult.getData());

		// Records are removed in place unless their id maps to "true"; an id missing from the
		// response is removed as well.
		dataRecords.removeIf(e -> !Boolean.parseBoolean(Util.null2String(permissionResult.get(Util.null2String(e.get("id"))))));

		return dataRecords;

	}

	/**
	 * Builds the paging envelope; "result" and "records" hold the same list.
	 */
	private Map<String, Object> buildResulMap(List<Map<String, Object>> dataRecords, int pageSize, int pageNo, int total) {

		Map<String, Object> resultMap = new HashMap<>();

		resultMap.put("result", dataRecords);
		resultMap.put("records", dataRecords);
		resultMap.put("pageSize", pageSize);
		resultMap.put("pageNo", pageNo);
		resultMap.put("totalCount", total);
		// For example, with total 23, pageSize 10 and pageNo 2, first is 11. 23/10 equals pageNo
		// and 23%10 is greater than 0, so hasNext is true, and totalPages is 3.
		resultMap.put("first", (pageNo - 1) * pageSize + 1);
		resultMap.put("hasNext", total / pageSize > pageNo || (total / pageSize == pageNo && total % pageSize > 0));
		resultMap.put("hasPre", pageNo == 1 ? false : true);
		resultMap.put("prePage", pageNo);
		resultMap.put("totalPages", total % pageSize > 0 ? total / pageSize + 1 : total / pageSize);

		return resultMap;
	}
	
}

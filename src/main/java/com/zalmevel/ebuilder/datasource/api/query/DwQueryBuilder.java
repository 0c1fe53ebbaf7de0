/*
 * Turns front-end request JSON into QueryDto objects and their condition, field and sort DTOs, and
 * turns formula text into SQL aggregate expressions. The three build entry points read the same
 * JSONObject keys and pass one orderBy list to the field and condition parsers, each of which
 * appends sort entries as it meets orderType settings, so the list's order follows the order the
 * parsers are called. Filter trees are parsed recursively into ConditionTreeDto nodes, and
 * convertQueryDto flattens such a tree back into a map for an ESB search request. The
 * parseSqlFunction overloads split a formula at arithmetic operators and rewrite each piece's
 * IF-style and plain aggregates as CASE WHEN or aggregate calls. generateFunctionSql runs that
 * over many SqlFunctionDto entries while collecting the columns each table alias needs.
 */
package com.zalmevel.ebuilder.datasource.api.query;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.EtFieldType;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.BaseTablePageDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeExtendDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DataPermissionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryConditionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.SqlFunctionDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import com.zalmevel.ebuilder.datasource.api.util.MoyoUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询dto构建
 * 
 */
public class DwQueryBuilder extends BaseQueryBuilder {
	
	/**
	 * All three build methods log the finished QueryDto as JSON at info level, and every
	 * parseSqlFunction call logs the expression it generated.
	 */
	private static final Logger log = LoggerFactory.getLogger(DwQueryBuilder.class);

	/**
	 * 根据参数构建查询dto
	 * @param jo
	 * @return
	 */
	public static QueryDto build(JSONObject jo, boolean isETform) {
		// Builder for grouped and statistical queries. orderBy is created before any parser runs
		// because orderField, both condition parsers and the dimension and measure parsers all
		// append to it; it is attached to the DTO only after all of them have run.
		String mainId = jo.getString("mainId");
		QueryDto queryDto = new QueryDto();

		List<OrderFieldDto> orderBy = new ArrayList<OrderFieldDto>();
		// Explicit sort settings are read first, so they sit at the head of the list, ahead of
		// sort hints found later on filters, dimensions or measures.
		orderField(jo.getJSONArray("orderFields"), orderBy);
		// Flat filters; each entry may also add a sort through its own orderType.
		queryDto.setConditions(conditions(jo.getJSONArray("filterFields"), mainId, orderBy));

		// Custom report filters are appended to the flat filters instead of replacing them, unlike
		// build4DataList where the two are exclusive. The key must be present as text and parse to
		// a non-empty array.
		if(Util.isNotEmpty(jo.getString("filterReportFieldsName")) && jo.getJSONArray("filterReportFieldsName").size() != 0){//过滤器---自定义

			// The single-argument overload only casts elements, so this array must already hold
			// QueryConditionDto instances.
			List<QueryConditionDto> dtoList = DwQueryBuilder.conditions(jo.getJSONArray("filterReportFieldsName"));
			List<QueryConditionDto> tmpList = null;
			// Appends to the list already on the DTO when it has entries, otherwise starts a new
			// one; either way flat filters come before report filters.
			if(CollectionUtils.isEmpty(queryDto.getConditions())){
				tmpList = new ArrayList<>();
			} else {
				tmpList = queryDto.getConditions();
			}
			tmpList.addAll(dtoList);
			queryDto.setConditions(tmpList);
		}

		// The tree is parsed first; rebuildConditionTree then swaps in a raw condition string only
		// when the tree's type is 'sql_where'.
		ConditionTreeDto conditions = conditions(jo.getJSONObject("filterTree"),orderBy);
		ConditionTreeDto conditionTreeDto = rebuildConditionTree(conditions, jo.getJSONObject("filterTree"));
		queryDto.setConditionTrees(conditionTreeDto);
		queryDto.setGroupFields(groupFields(jo.getJSONArray("dimensionFields"), mainId, orderBy));
		queryDto.setGroupStatFields(groupStatFields(jo.getJSONArray("measureFields"), mainId, orderBy));
		// Must run after the measure fields and the condition tree are set, because buildYomoMap
		// is given both from the DTO.
		Map<String, Object> yomoMap = MoyoUtil.buildYomoMap(queryDto.getGroupStatFields(), queryDto.getConditionTrees());
		queryDto.setYomoMap(yomoMap);
		// The cast assumes statsMap, when present, is a Map; handleQueryYoyMom runs only when that
		// map has entries.
		Map<String, Object> statsMap = (Map<String, Object>) yomoMap.get("statsMap");
		if (statsMap != null && statsMap.size() > 0) {
			MoyoUtil.handleQueryYoyMom(queryDto, yomoMap);
		}
		// Permission entries without an objId fall back to mainId, see getPermissions.
		queryDto.setDataPermissions(getPermissions(mainId,jo.get("dataPermissions")));
		queryDto.setOrderFields(orderBy);
		// ebuilderDataConfig is cast directly to a Map, so it must be a JSON object or absent.
		Map<String, Object> ebuilderDataConfig = (Map<String, Object>) jo.get("ebuilderDataConfig");
		queryDto.setEbuilderDataConfig(ebuilderDataConfig);
		// Page number is given 1 and page size 100000 as the fallback values passed to
		// Util.getIntValue.
		queryDto.setPageNo(Util.getIntValue(jo.getString("pageNo"), 1));
		queryDto.setPageSize(Util.getIntValue(jo.getString("pageSize"), 100000));
		queryDto.setGroupId(Util.null2String(jo.getString("groupId")));
		queryDto.setNeedBaseTablePage(jo.getBoolean("needBaseTablePage"));
		queryDto.setBaseTablePageDto(baseTablePageDtoBuilder(jo.getJSONObject("baseTablePage")));
		queryDto.setTableId(mainId);
		queryDto.setStat();
		// statCount is true when the key is missing or empty, and otherwise only when the text
		// parses as true; e.g. 'false' or 'no' gives false.
		queryDto.setStatCount(StringUtils.isEmpty(Util.null2String(jo.getString("statCount")))||Boolean.parseBoolean(Util.null2String(jo.getString("statCount"))));
		// 获取是否包含明细表
		queryDto.setContainDetailTable(Boolean.valueOf(jo.getString("containDetailTable")));
		// 获取明细分页
		queryDto.setSubPageNo(Integer.parseInt(jo.getString("subPageNo") == null ? "1" : jo.getString("subPageNo")));
		// Like the sub-page number above, the sub-page size has a default only when the key is
		// absent (10 here, 1 above); present but non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		queryDto.setSubPageSize(Integer.parseInt(jo.getString("subPageSize") == null ? "10" : jo.getString("subPageSize")));
		queryDto.setEsbCondition(jo.getString("esbCondition"));
		// Parsed with the same tree parser but without rebuildConditionTree, so a 'sql_where' type
		// here is not turned into a condition string.
		ConditionTreeDto statQueryConditionDto = conditions(jo.getJSONObject("groupConditionDtoPost"), orderBy);
		queryDto.setGroupConditionDtoPost(statQueryConditionDto);
		Boolean needRank = jo.getBoolean("needRank");
		// A missing needRank gives false instead of unboxing null.
		queryDto.setNeedRank(needRank != null && needRank);
		queryDto.setAppId(jo.getString("appId"));
		queryDto.setTableUid(jo.getString("tableuid"));
		queryDto.setCompId(Util.null2String(jo.getString("compId")));
		queryDto.setCompName(Util.null2String(jo.getString("compName")));
		queryDto.setCallerServiceName(Util.null2String(jo.getString("callerServiceName")));
		// Every query gets a link key: a supplied linkRedisKey is kept, otherwise a fresh
		// IdGenerator id is used, converted with String.valueOf.
		String linkRedisKey = Util.null2String(jo.getString("linkRedisKey"));
		if(StringUtils.isEmpty(linkRedisKey)){
			linkRedisKey = String.valueOf(IdGenerator.generate());
		}
		queryDto.setLinkRedisKey(linkRedisKey);
		if(log.isInfoEnabled()){
			log.info(JSON.toJSONString(queryDto));
		}
		return queryDto;
	}
	
	
	/**
	 * 根据参数构建查询dto
	 * @param jo
	 * @return
	 */
	public static QueryDto build4DataStat(JSONObject jo, boolean isEtForm) {
		// Builder for data statistics: flat filters, stat fields, the parsed filter tree, paging
		// and permissions. No explicit orderFields are read and rebuildConditionTree is not
		// applied, so a 'sql_where' filter tree stays as parsed.
		QueryDto queryDto = new QueryDto();
		String mainId = jo.getString("mainId");

		List<OrderFieldDto> orderBy = new ArrayList<OrderFieldDto>();
		queryDto.setConditions(conditions(jo.getJSONArray("filterFields"), mainId, orderBy));
		queryDto.setStatFields(listStatFields(jo.getJSONArray("statFields"), mainId, orderBy));
		queryDto.setConditionTrees(conditions(jo.getJSONObject("filterTree"),orderBy));
		queryDto.setPageNo(Util.getIntValue(jo.getString("pageNo"), 1));
		queryDto.setPageSize(Util.getIntValue(jo.getString("pageSize"), 100000));
		queryDto.setDataPermissions(getPermissions(mainId,jo.get("dataPermissions")));
		queryDto.setDataList();
		if(log.isInfoEnabled()){
			log.info(JSON.toJSONString(queryDto));
		}
		return queryDto;
	}

	/**
	 * 数据权限 资源
	 * @param defaultId
	 * @param permissions
	 * @return
	 */
	public static List<DataPermissionDto> getPermissions(String defaultId,Object permissions){
		// A non-empty permissions value is cast to a list of maps without conversion. Each entry
		// yields one DataPermissionDto in input order; e.g. {type: 'all_data', containSub: 'true'}
		// gives contain false, and an entry with no objId gets defaultId.
		List<DataPermissionDto> dataPermissions = new ArrayList<>();
		if(Util.isNotEmpty(permissions)){
			List<Map<String,Object>> dataPermissionList = (List<Map<String,Object>>)permissions;
			for(Map<String,Object> dataPermission:dataPermissionList){
				String  objId =  Util.null2String(dataPermission.get("objId"));
				String  type = Util.null2String(dataPermission.get("type"));
				String  containSub = Util.null2String(dataPermission.get("containSub"));
				List<String> shareTypes = null;
				// all_data entries have their containSub forced to false; only spec_permission
				// entries read shareTypes, all other types pass null.
				if("all_data".equals(type)){//所有数据 没有containSub字段
					containSub= "false";
				}else if("spec_permission".equals(type)){
					shareTypes = (List<String>)dataPermission.get("shareTypes");
				}
				if(Util.isEmpty(objId)){//没有配置表资源的 【关联流程】和【关联会议】
					objId = defaultId;
				}
				// Only the exact text 'true' sets contain.
				boolean contain = "true".equals(containSub);
				DataPermissionDto dataPermissionDto  = new DataPermissionDto(objId,type,contain,shareTypes);
				dataPermissions.add(dataPermissionDto);
			}
		}

		return dataPermissions;
	}
	

	/**
	 * Writes fixed values into the given request JSON in place, overwriting any existing ones:
	 * queryCount and statCount on, sourceDataId set to null.
	 */
	private static void defSetting4DataList(JSONObject query){
		query.put("queryCount",true);
		query.put("sourceDataId",null);
		query.put("statCount",true);
	}
	
	/**
	 * 默认查询参数设置
	 * @param query
	 */
	private static void defSetting(JSONObject query){
		//默认设置传参
		query.put("queryCount",true);
		// Together with queryCount, written just above, switches group counts and stat counts on
		// and group-count percentages off, overwriting the caller's values for these keys.
		query.put("statGroupCount",true);
		query.put("statGroupCountPercent",false);
		query.put("statCount",true);
	}
	
	/**
	 * 根据参数构建查询dto
	 * @param jo
	 * @return
	 */
	public static QueryDto build4DataList(JSONObject jo, boolean isEtForm) {
		// List-view builder. Unlike build, custom report filters replace the drill-down
		// filterFields instead of being appended. It also reads queryFields, statFields,
		// sqlFunction and otherParm, and collects sort hints in the same shared list.
		QueryDto queryDto = new QueryDto();
		String mainId = jo.getString("mainId");
		//自定义其他参数
		String extraParam = jo.getString("otherParm");
		List<OrderFieldDto> orderBy = new ArrayList<OrderFieldDto>();
		orderField(jo.getJSONArray("orderFields"), orderBy);

		// Report filters win outright when present; filterFields are then not parsed, so their
		// orderType sort hints are not collected either.
		if(Util.isNotEmpty(jo.getString("filterReportFieldsName")) && jo.getJSONArray("filterReportFieldsName").size() != 0){//过滤器---自定义
			queryDto.setConditions(conditions(jo.getJSONArray("filterReportFieldsName")));
		}else{//下钻
			queryDto.setConditions(conditions(jo.getJSONArray("filterFields"), mainId, orderBy));
		}

		ConditionTreeDto conditions = conditions(jo.getJSONObject("filterTree"), orderBy);
		ConditionTreeDto conditionTreeDto = rebuildConditionTree(conditions, jo.getJSONObject("filterTree"));
		queryDto.setConditionTrees(conditionTreeDto);
		// Query fields may add sort entries; the stat fields parsed next never do.
		queryDto.setQueryFields(queryFields(jo.getJSONArray("queryFields"), mainId, orderBy));
		queryDto.setStatFields(listStatFields(jo.getJSONArray("statFields"), mainId, orderBy));
		queryDto.setOrderFields(orderBy);
		queryDto.setDataPermissions(getPermissions(mainId,jo.get("dataPermissions")));
		queryDto.setPageNo(Util.getIntValue(jo.getString("pageNo"), 1));
		queryDto.setPageSize(Util.getIntValue(jo.getString("pageSize"), 100000));
		queryDto.setGroupId(Util.null2String(jo.getString("groupId")));
		queryDto.setNeedBaseTablePage(jo.getBoolean("needBaseTablePage"));
		queryDto.setBaseTablePageDto(baseTablePageDtoBuilder(jo.getJSONObject("baseTablePage")));
		queryDto.setTableId(mainId);
		queryDto.setDataList();
		queryDto.setExtraParam(extraParam);
		Map<String, Object> ebuilderDataConfig = (Map<String, Object>) jo.get("ebuilderDataConfig");
		queryDto.setEbuilderDataConfig(ebuilderDataConfig);
		queryDto.setContainDetailTable(Boolean.valueOf(jo.getString("containDetailTable")));
		queryDto.setSubPageNo(Integer.parseInt(jo.getString("subPageNo") == null ? "1" : jo.getString("subPageNo")));
		queryDto.setSubPageSize(Integer.parseInt(jo.getString("subPageSize") == null ? "10" : jo.getString("subPageSize")));
		queryDto.setGroupFields(groupFields(jo.getJSONArray("dimensionFields"), mainId, orderBy));
		queryDto.setGroupStatFields(groupStatFields(jo.getJSONArray("measureFields"), mainId, orderBy));
		queryDto.setGroupConditionDtoPost(conditions(jo.getJSONObject("groupConditionDtoPost"), orderBy));
		// Formula definitions are only wrapped into SqlFunctionDto here; generateFunctionSql is
		// the method in this class that turns such entries into SQL.
		queryDto.setSqlFunctionList(sqlFunction(jo.getJSONArray("sqlFunction")));
		queryDto.setEsbCondition(jo.getString("esbCondition"));
		queryDto.setAppId(jo.getString("appId"));
		queryDto.setTableUid(jo.getString("tableuid"));
		queryDto.setCompId(Util.null2String(jo.getString("compId")));
		queryDto.setCompName(Util.null2String(jo.getString("compName")));
		queryDto.setCallerServiceName(Util.null2String(jo.getString("callerServiceName")));
		String linkRedisKey = Util.null2String(jo.getString("linkRedisKey"));
		if(StringUtils.isEmpty(linkRedisKey)){
			linkRedisKey = String.valueOf(IdGenerator.generate());
		}
		queryDto.setLinkRedisKey(linkRedisKey);
		if(log.isInfoEnabled()){
			log.info(JSON.toJSONString(queryDto));
		}
		return queryDto;
	}

	/**
	 * Returns the parsed tree unchanged unless filterTree has type 'sql_where' with non-null data.
	 * In that case the data's condition text becomes the tree's condition string and the filter
	 * type is set to -1, the same value groupStatFields sets for a raw conditionStr. The same DTO
	 * is changed in place and returned.
	 */
	private static ConditionTreeDto rebuildConditionTree(ConditionTreeDto conditions, JSONObject filterTree) {
		if(!Objects.isNull(filterTree)){
			String type = filterTree.getString("type");
			if("sql_where".equals(type)){
				// Serialising and re-parsing yields a JSONObject from whatever object is stored
				// under data.
				JSONObject data = JSONObject.parseObject(JSONObject.toJSONString(filterTree.get("data")));
				if(JSONUtil.isNull(data)){
					return conditions;
				}
				conditions.setConditionStr(Util.null2String(data.getString("condition")));
				conditions.setFilterConditionType(-1);
			}
		}
		return conditions;
	}

	/**
	 * Rewrites formula text in two passes. First every [name] loses its brackets; then MAXIF,
	 * COUNTIF and COUNTA calls, matched case-sensitively in upper case, become CASE WHEN or COUNT
	 * expressions. E.g. 'COUNTIF([a],1)' becomes 'COUNTIF(a,1)' and then 'COUNT(CASE WHEN a = 1
	 * THEN 1 ELSE NULL END)'.
	 */
	public static String convertToSQL(String str) {
		//定义映射关系
		Map<String, String> functionMappings = new HashMap<>();
		// Arguments are captured with [^,] and [^)], so an argument containing a comma or a
		// closing parenthesis ends the match early. MAXIF(a,b,c) becomes MAX(CASE WHEN a = b THEN
		// (c) ELSE NULL END).
		functionMappings.put("MAXIF\\s*\\(([^,]*),([^,]*),([^)]*)\\)", "MAX(CASE WHEN $1 = $2 THEN ($3) ELSE NULL END)");
		functionMappings.put("COUNTIF\\s*\\(([^,]*),([^)]*)\\)", "COUNT(CASE WHEN $1 = $2 THEN 1 ELSE NULL END)");
		functionMappings.put("COUNTA\\s*\\(([^)]*)\\)", "COUNT($1)");

		//移除列名中的方括号
		String pattern = "\\[([^\\]]+)\\]";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(str);
		// The matcher scans the original text while str is rewritten. replaceFirst with the quoted
		// name strips one bracket pair per match, so repeated names such as [x]+[x] are each
		// stripped in turn.
		while (m.find()) {
			String columnName = m.group(1);
			str = str.replaceFirst("\\[" + Pattern.quote(columnName) + "\\]", columnName);
		}

		//转换函数
		for (Map.Entry<String, String> entry : functionMappings.entrySet()) {
			str = str.replaceAll(entry.getKey(), entry.getValue());
		}

		return str;
	}
	
	/**
	 * Copies the array into a typed list by plain casts. Each element must already be a
	 * QueryConditionDto, and a null array throws.
	 */
	private static List<QueryConditionDto> conditions(JSONArray conditions) {
		List<QueryConditionDto> list = new ArrayList<>();
		int size = conditions.size();
		for (int i = 0; i < size; ++i) {
			list.add((QueryConditionDto) conditions.get(i));
		}
		return list;
	}

	
	/**
	 * 将前端传入的条件转化为查询dto
	 * @param conditionJo
	 * @param orderBy 排序字段集合
	 * @return
	 */
	private static List<QueryConditionDto> conditions(JSONArray conditionJo, String mainId1,List<OrderFieldDto> orderBy) {
		// Each non-null entry is read once. Its orderType may add a sort; then type 'condition'
		// yields filter DTOs, type 'null' yields an isNull or isNotNull DTO, and any other type
		// contributes only its sort. A null or empty array gives an empty list.
		List<QueryConditionDto> conditions = new ArrayList<QueryConditionDto>();
		if(conditionJo != null && conditionJo.size() > 0){
			int size = conditionJo.size();
			for (int i = 0; i < size; i++) {
				JSONObject jo = conditionJo.getJSONObject(i);

				if(jo != null){
					String type = jo.getString("type");
					String fieldName = jo.getString("fieldName");
					String fieldtype = jo.getString("fieldType");
					String objId = jo.getString("objId");
					// mainField is true unless the text is exactly 'false'; a missing key becomes
					// the string 'null' and so counts as true.
					boolean mainField = !"false".equals(String.valueOf(jo.getString("mainField")));
					String groupId = jo.getString("groupId");
					boolean isDate = "Date".equalsIgnoreCase(fieldtype);
					
					String orderType = jo.getString("orderType");
					// Only ASC and DESC, in any case, add a sort entry; other values are ignored.
					if(orderType != null){
						if("ASC".equalsIgnoreCase(orderType)){
							orderBy.add(new OrderFieldDto(objId, fieldName, true));
						}else if("DESC".equalsIgnoreCase(orderType)){
							orderBy.add(new OrderFieldDto(objId, fieldName, false));
						}
					}
					
					if("condition".equalsIgnoreCase(type)){
						JSONArray conditionArray = jo.getJSONArray("conditions");
						// A 'condition' entry must carry a conditions array; an empty array adds
						// nothing.
						int conditionSize = conditionArray.size();
						if(conditionSize > 0){
							//日期类型---需要处理日期范围
							if(isDate){
								// Date fields always collapse into one DTO, however many
								// sub-conditions they have.
								QueryConditionDto queryConditionDto = new QueryConditionDto();
								queryConditionDto.setObjId(objId);
								queryConditionDto.setGroupId(groupId);
								queryConditionDto.setConditionId(fieldName);
								queryConditionDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype), fieldtype));
								queryConditionDto.setMainField(mainField);
								// With two or more sub-conditions the compare type is fixed to
								// 'range' and the value comes from the inherited getRangeValue.
								if(conditionSize > 1){//下钻等，会有相同的日期字段，进行筛选
									queryConditionDto.setCompareType("range");
									queryConditionDto.setConditionValue(getRangeValue(conditionArray));
								} else {
									JSONObject obj = conditionArray.getJSONObject(0);
									String func = Util.null2String(obj.getString("func"));
									String value = Util.null2String(obj.getString("value"));
									
									// A single date bound is written as an open range. A func
									// containing 'lt' gives '*~X', one containing 'gt' gives 'X~*'
									// (e.g. func 'gt', value 'X' gives 'X~*'), and any other func
									// keeps the bare value; 'lte' also contains 'lt'.
									value = func.contains("lt") ? "*~" + value : (func.contains("gt") ? value+"~*" : value);
									// func is looked up in the inherited conditionMap, with the
									// raw func passed as fallback.
									queryConditionDto.setCompareType(Util.null2String(conditionMap.get(func), func));
									queryConditionDto.setConditionValue(value);
								}
								conditions.add(queryConditionDto);
							} else {
								for (int j = 0; j < conditionSize; ++j) {
									JSONObject cj = conditionArray.getJSONObject(j);
									if(cj != null){
										String func = Util.null2String(cj.getString("func"));
										String value = Util.null2String(cj.getString("value"));
										//func 转换为比较类型
										String compareType = Util.null2String(conditionMap.get(func), func);
										boolean exist = false;
										// Merging applies only for objId '101' with a select-type
										// field. A later entry whose compare type and field name
										// equal an existing DTO's appends its value with a comma,
										// so values 1 and 2 give one DTO with '1,2'.
										if("101".equals(objId) && EtFieldType.SELECT.value().equalsIgnoreCase(fieldtype)){
											//合并重复的字段，in 多个值
											for(QueryConditionDto condition:conditions){
												// The search covers every DTO built so far,
												// including ones from earlier filter entries, and
												// stops at the first match.
												if(condition.getCompareType().equalsIgnoreCase(compareType) && condition.getConditionId().equalsIgnoreCase(fieldName)){
													condition.setConditionValue(condition.getConditionValue() + "," + value);
													exist = true;
													break;
												}
											}
										}
										if(!exist){
											QueryConditionDto queryConditionDto = new QueryConditionDto();
											queryConditionDto.setObjId(objId);
											queryConditionDto.setConditionId(fieldName);
											queryConditionDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype), fieldtype));
											queryConditionDto.setCompareType(compareType);
											queryConditionDto.setConditionValue(value);
											queryConditionDto.setGroupId(groupId);
											queryConditionDto.setMainField(mainField);
											conditions.add(queryConditionDto);
										}
									}
								}
							}
						}
					} else if("null".equals(type)){
						// isNull is unboxed, so a 'null'-type entry must carry it. true gives
						// compareType isNull, false gives isNotNull, and the value is always
						// empty.
						boolean isNull = jo.getBoolean("isNull");//是否为空
						QueryConditionDto queryConditionDto = new QueryConditionDto();
						queryConditionDto.setObjId(objId);
						queryConditionDto.setConditionId(fieldName);
						queryConditionDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype), fieldtype));
						queryConditionDto.setCompareType(isNull ? "isNull" : "isNotNull");
						queryConditionDto.setConditionValue("");
						queryConditionDto.setGroupId(groupId);
						queryConditionDto.setMainField(mainField);
						conditions.add(queryConditionDto);
					}
				}
			}
		}
		
		return conditions;
	}


	/**
	 * 多表自定义函数解析
	 * @param sqlFunction
	 * @return
	 */
	public static List<SqlFunctionDto> sqlFunction(JSONArray sqlFunction){
		// A null array gives an empty list; otherwise there is one SqlFunctionDto per entry. Each
		// holds the formula text from 'field', its alias, and a needParse flag that is true only
		// for text equal to 'true' in any case.
		List<SqlFunctionDto> sqlFunctionDtos = new ArrayList<>();
		if(Objects.isNull(sqlFunction)) return sqlFunctionDtos;
		for(int i=0;i<sqlFunction.size();i++){
			JSONObject jsonObject = sqlFunction.getJSONObject(i);
			SqlFunctionDto sqlFunctionDto = new SqlFunctionDto();
			sqlFunctionDto.setSqlFunction(Util.null2String(jsonObject.get("field")));
			sqlFunctionDto.setNeedParse(Boolean.parseBoolean(Util.null2String(jsonObject.get("needParse"))));
			sqlFunctionDto.setFieldAlias(Util.null2String(jsonObject.get("fieldAlias")));
			sqlFunctionDtos.add(sqlFunctionDto);
		}
		return sqlFunctionDtos;
	}

	/**
	 * Recursively converts one filter-tree JSON node. A node is a group only if isParent is the
	 * text 'true' and datas is non-empty; any other node is read as a leaf, even one marked as a
	 * parent. A null node returns an empty DTO rather than null. Sort hints on leaves are appended
	 * to orderBy in depth-first order.
	 */
	public static ConditionTreeDto conditions(JSONObject filterTree,List<OrderFieldDto> orderBy){
		ConditionTreeDto conditionTreeDto =  new ConditionTreeDto();
		if(filterTree!=null){
			String key = filterTree.getString("key");
			Boolean isParent = "true".equals(filterTree.getString("isParent"));
			String parentNode = filterTree.getString("parentNode");
			conditionTreeDto.setKey(key);
			conditionTreeDto.setIsParent(isParent);
			conditionTreeDto.setParentNode(parentNode);
			if(Util.isNotEmpty(filterTree.get("datas")) && "true".equals(filterTree.getString("isParent"))){
				String relationship = filterTree.getString("relationship");
				conditionTreeDto.setRelationship(relationship);
				List<ConditionTreeDto> conditionTreeDtos = new ArrayList<>();
				JSONArray list = filterTree.getJSONArray("datas");
				for(int i=0;i<list.size();i++){
					JSONObject jsonObject = list.getJSONObject(i);
					ConditionTreeDto node = conditions(jsonObject,orderBy);
					if(node != null){
						// Child groups that end up with no conditions are dropped, so empty groups
						// vanish bottom-up. E.g. a group whose only child is an empty group
						// becomes empty itself and is dropped by its own parent.
						boolean isEmpGroup = (node.getIsParent() && (node.getConditionList() == null || node.getConditionList().size() == 0));
						if(!isEmpGroup){//跳过没有条件的空分组
							conditionTreeDtos.add(node);
						}
					}
				}
				conditionTreeDto.setConditionList(conditionTreeDtos);
			}else{
				String objId = filterTree.getString("objId");
				String type = filterTree.getString("type");
				String fieldName = filterTree.getString("fieldName");
				String fieldType = filterTree.getString("fieldType");
				boolean isDate = "Date".equalsIgnoreCase(fieldType);
				String orderType = filterTree.getString("orderType");
				if(orderType != null){
					if("ASC".equalsIgnoreCase(orderType)){
						orderBy.add(new OrderFieldDto(objId, fieldName, true));
					}else if("DESC".equalsIgnoreCase(orderType)){
						orderBy.add(new OrderFieldDto(objId, fieldName, false));
					}
				}
				if("condition".equalsIgnoreCase(type)){
					// On tree leaves, conditions is a single object, not an array as in the flat
					// filters. A leaf without it keeps only its key, parent fields and any sort it
					// added.
					JSONObject condition = filterTree.getJSONObject("conditions");
					if(condition != null){
						conditionTreeDto.setObjId(objId);
						conditionTreeDto.setConditionId(fieldName);
						conditionTreeDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldType), fieldType));
						String func = Util.null2String(condition.getString("func"));
						String value = Util.null2String(condition.getString("value"));
						String fieldValue = Util.null2String(condition.getString("fieldValue"));
						conditionTreeDto.setFieldValue(fieldValue);
						// func 转换为比较类型
						conditionTreeDto.setCompareType(Util.null2String(conditionMap.get(func), func));
						// Two mainField flags are kept: the node's own one, and the one inside
						// conditions stored as tableFieldMainField. Each is true unless the text
						// is exactly 'false'.
						conditionTreeDto.setMainField(!"false".equals(filterTree.getString("mainField")));
						conditionTreeDto.setTableFieldMainField(!"false".equals(String.valueOf(condition.getString("mainField"))));
						// Date values get the same open-range encoding as flat date filters;
						// non-date values are kept as sent.
						value = isDate ? (func.contains("lt") ? "*~" + value : (func.contains("gt") ? value+"~*" : value)) : value;
						conditionTreeDto.setFieldAlias(Util.null2String(filterTree.getString("fieldAlias")));
						conditionTreeDto.setFieldValueAlias(Util.null2String(condition.getString("fieldValueAlias")));
						conditionTreeDto.setConditionValue(value);
						conditionTreeDto.setConditionStr(Util.null2String(condition.getString("condition")));
						// Structured 'condition' leaves get filter type 2, while raw condition
						// strings set by rebuildConditionTree and groupStatFields get -1.
						conditionTreeDto.setFilterConditionType(2);
					}
				} else if("null".equals(type)){
					// As in the flat parser, isNull must be present because it is unboxed.
					boolean isNull = filterTree.getBoolean("isNull");//是否为空
					conditionTreeDto.setObjId(objId);
					conditionTreeDto.setConditionId(fieldName);
					conditionTreeDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldType), fieldType));
					conditionTreeDto.setCompareType(isNull ? "isNull" : "isNotNull");
					conditionTreeDto.setMainField(!"false".equals(String.valueOf(filterTree.getString("mainField"))));
					conditionTreeDto.setConditionValue("");
					conditionTreeDto.setFieldAlias(Util.null2String(filterTree.getString("fieldAlias")));
					conditionTreeDto.setFieldValueAlias(Util.null2String(filterTree.getString("fieldValueAlias")));
				}
			}
		}
		return conditionTreeDto;
	}

	/**
	 * 将前端传入的要查询的字段转化为查询dto
	 * @param fieldsJo
	 * @param orderBy 排序字段集合
	 * @return
	 */
	@SuppressWarnings("null")
	private static List<QueryFieldDto> queryFields(JSONArray fieldsJo, String mainId1, List<OrderFieldDto> orderBy) {
		// Builds one QueryFieldDto per non-null entry, in input order. fieldName falls back to
		// fieldId when empty. Number fields use the constructor that also takes -1, all others the
		// two-argument one. The sort hint is added after the field.
		List<QueryFieldDto> queryFields = new ArrayList<QueryFieldDto>();
		if(fieldsJo != null){
			int size = fieldsJo.size();
			for (int i = 0; i < size; i++) {
				JSONObject jo = fieldsJo.getJSONObject(i);
				if(jo != null){

					String objId = jo.getString("objId");
					String fieldName = jo.getString("fieldName");
					String fieldId = jo.getString("fieldId");
					// mainPrimaryKey is true only for the text 'true' in any case; a missing key
					// becomes 'null' and so gives false.
					boolean mainPrimaryKey = Boolean.parseBoolean(String.valueOf(jo.getString("mainPrimaryKey")));
					if(StringUtils.isEmpty(fieldName)) fieldName = fieldId;
					String orderType = jo.getString("orderType");
					String fieldType = jo.getString("fieldType");
					if(EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)){
						QueryFieldDto queryFieldDto = new QueryFieldDto(objId, fieldName, Integer.valueOf(-1));
						queryFieldDto.setMainPrimaryKey(mainPrimaryKey);
						queryFieldDto.setMainField(!"false".equals(String.valueOf(jo.getString("mainField"))));
						queryFields.add(queryFieldDto);
					} else {
						QueryFieldDto queryFieldDto = new QueryFieldDto(objId, fieldName);
						queryFieldDto.setMainPrimaryKey(mainPrimaryKey);
						queryFieldDto.setMainField(!"false".equals(String.valueOf(jo.getString("mainField"))));
						queryFields.add(queryFieldDto);
					}

					if(orderType != null){
						if("ASC".equalsIgnoreCase(orderType)){
							orderBy.add(new OrderFieldDto(objId, fieldName, true));
						}else if("DESC".equalsIgnoreCase(orderType)){
							orderBy.add(new OrderFieldDto(objId, fieldName, false));
						}
					}
				}
			}
		}
		return queryFields;
	}

	/**
	 * 将前端传入的维度字段转化为查询dto
	 * @param fieldsJo
	 * @param orderBy 排序字段集合
	 * @return
	 */
	private static List<GroupFieldsDto> groupFields(JSONArray fieldsJo, String mainId1, List<OrderFieldDto> orderBy) {
		// Builds one GroupFieldsDto per dimension entry. fieldId, fieldName and objShowName are
		// all set from fieldName, showType is fixed to 'y' and multiSelect to false, and statAll
		// is true only when dataShowWay is 'byAll'. Optional flags are applied only when present,
		// so absent ones leave the DTO's own defaults.
		List<GroupFieldsDto> groupFields = new ArrayList<GroupFieldsDto>();
		if(fieldsJo != null){
			int size = fieldsJo.size();
			for (int i = 0; i < size; i++) {
				JSONObject jo = fieldsJo.getJSONObject(i);
				if(jo != null){

					String objId = jo.getString("objId");
					String fieldName = jo.getString("fieldName");
					String orderType = jo.getString("orderType");
					String fieldType = jo.getString("fieldType");
					String dateRange = jo.getString("dateRange");
					String dataShowWay = jo.getString("dataShowWay");
					String fieldAlias = jo.getString("fieldAlias");
					Boolean yearGroup = jo.getBoolean("yearGroup");
					Boolean statChildren = jo.getBoolean("statChildren");
					String mapGroupFieldId = jo.getString("mapGroupFieldId");
					GroupFieldsDto groupField =  new GroupFieldsDto();
					groupField.setFieldId(fieldName);
					groupField.setFieldName(fieldName);
					groupField.setObjShowName(fieldName);
					groupField.setObjId(objId);
					groupField.setMultiSelect(false);
					groupField.setFieldType(fieldType);
					groupField.setShowType("y");
					groupField.setStatAll(false);
					groupField.setFieldAlias(fieldAlias);
					groupField.setMainField(!"false".equals(String.valueOf(jo.getString("mainField"))));
					if(yearGroup != null) groupField.setYearGroup(yearGroup);
					if(statChildren != null) groupField.setStatChildren(statChildren);
					if(mapGroupFieldId != null) groupField.setMapGroupFieldId(mapGroupFieldId);
					if(Util.isNotEmpty(dateRange)) groupField.setDateRange(dateRange);

					if("byAll".equals(dataShowWay)) groupField.setStatAll(true);
					groupFields.add(groupField);
					
					if(orderType != null){
						if("ASC".equalsIgnoreCase(orderType)){
							OrderFieldDto orderFieldDto = new OrderFieldDto(objId, fieldName, true);
							// Dimension sorts carry the field alias when one is given.
							if(Util.isNotEmpty(fieldAlias)) orderFieldDto.setFieldAlias(fieldAlias);
							orderBy.add(orderFieldDto);
						}else if("DESC".equalsIgnoreCase(orderType)){
							OrderFieldDto orderFieldDto = new OrderFieldDto(objId, fieldName, false);
							if(Util.isNotEmpty(fieldAlias)) orderFieldDto.setFieldAlias(fieldAlias);
							orderBy.add(orderFieldDto);
						}
					}
				}
			}
		}
		return groupFields;
	}
	
	/**
	 * 将前端传入的度量字段转化为查询dto
	 * @param statJo
	 * @param orderBy 排序字段集合
	 * @return
	 */
	private static List<GroupStatFieldDto> groupStatFields(JSONArray statJo, String mainId1, List<OrderFieldDto> orderBy) {
		// Builds one GroupStatFieldDto per measure entry, with optional per-measure filters and
		// YOY/MOM flags. A measure's own sort is added to the shared list before any sorts found
		// inside its filters.
		List<GroupStatFieldDto> groupStatFields = new ArrayList<GroupStatFieldDto>();
		if(statJo != null){
			int size = statJo.size();
			for (int i = 0; i < size; i++) {
				JSONObject jo = statJo.getJSONObject(i);
				if(jo != null){

					GroupStatFieldDto statField =  new GroupStatFieldDto();
					String objId = jo.getString("objId");
					String fieldName = jo.getString("fieldName");
					String fieldAlias = jo.getString("fieldAlias");
					String aggregator = jo.getString("aggregator");
					String orderType = jo.getString("orderType");
					String fieldType = jo.getString("fieldType");
					Boolean group = jo.getBoolean("group");
					JSONArray calculates =  jo.getJSONArray("calculationFields");
					statField.setObjId(objId);
					statField.setFieldId(fieldName);
					statField.setFieldAlias(fieldAlias);
					if(group != null) statField.setGroup(group);
					if(orderType != null){
						// COUNT (any case) sorts by the literal name 'count'; DISTINCTCOUNT and
						// every other aggregator sort by the field name. E.g. aggregator 'Count'
						// on field f gives 'count'.
						String orderFieldName = fieldName;
						//COUNT 聚合按 count 排序，其余按原字段名
						if("COUNT".equalsIgnoreCase(aggregator)) orderFieldName="count";
						if("DISTINCTCOUNT".equalsIgnoreCase(aggregator)) orderFieldName=fieldName;
						
						if("ASC".equalsIgnoreCase(orderType)){
							OrderFieldDto orderFieldDto = new OrderFieldDto(objId, orderFieldName, true);
							// For Number fields with any other non-empty aggregator, the
							// lower-cased aggregator is passed as statType, e.g. 'SUM' gives
							// 'sum'. COUNT and DISTINCTCOUNT never set it.
							if("Number".equalsIgnoreCase(fieldType) && !"COUNT".equalsIgnoreCase(aggregator) && !"DISTINCTCOUNT".equalsIgnoreCase(aggregator) && Util.isNotEmpty(aggregator)) {
								orderFieldDto.setStatType(aggregator.toLowerCase());
							}
							if(Util.isNotEmpty(fieldAlias)) orderFieldDto.setFieldAlias(fieldAlias);
							orderBy.add(orderFieldDto);
						}else if("DESC".equalsIgnoreCase(orderType)){
							OrderFieldDto orderFieldDto = new OrderFieldDto(objId, orderFieldName, false);
							if("Number".equalsIgnoreCase(fieldType) && !"COUNT".equalsIgnoreCase(aggregator) && !"DISTINCTCOUNT".equalsIgnoreCase(aggregator) && Util.isNotEmpty(aggregator)) {
								orderFieldDto.setStatType(aggregator.toLowerCase());
							}
							if(Util.isNotEmpty(fieldAlias)) orderFieldDto.setFieldAlias(fieldAlias);
							orderBy.add(orderFieldDto);
						}
					}
					
					// Filters nested in a measure use the same parsers, so their sort hints also
					// go into the shared list.
					if(jo.containsKey("filterFields")) statField.setConditions(conditions(jo.getJSONArray("filterFields"), mainId1, orderBy));
					if(jo.containsKey("filterTree")) statField.setConditionTrees(conditions(jo.getJSONObject("filterTree"),orderBy));
					// conditionStr is applied after filterTree, so when both are present it is
					// written onto the parsed tree, and otherwise onto a new empty tree. Either
					// way the tree's filter type becomes -1.
					if(jo.containsKey("conditionStr")) {
						ConditionTreeDto conditionTree = Optional.ofNullable(statField.getConditionTrees()).orElse(new ConditionTreeDto());
						conditionTree.setConditionStr(jo.getString("conditionStr"));
						conditionTree.setFilterConditionType(-1);
						statField.setConditionTrees(conditionTree);
					}
					if(EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) statField.setDecimalLength(-1);
					statField.setAggregator(aggregator);
					statField.setMainField(!"false".equals(String.valueOf(jo.getString("mainField"))));
					//处理同比(YOY)和环比(MOM)标记
					if(CollectionUtils.isNotEmpty(calculates)){
						for(int j=0;j<calculates.size();j++){
							JSONObject jsonObject = calculates.getJSONObject(j);
							String calculateType = jsonObject.getString("countType");
							if(StringUtils.equals(calculateType,"MOM")){
								statField.setMom(true);
							}
							if(StringUtils.equals(calculateType,"YOY")){
								statField.setYoy(true);
							}
						}
					}
					groupStatFields.add(statField);

				}
			}
		}
		return groupStatFields;
	}
	
	/**
	 * 将前端传入的统计字段转化为查询dto
	 * @param statJo
	 * @param orderBy 排序字段集合
	 * @return
	 */
	private static List<StatFieldDto> listStatFields(JSONArray statJo, String mainId1, List<OrderFieldDto> orderBy) {
		// Builds one StatFieldDto per entry, with fieldName falling back to fieldId. These stat
		// fields never add sort entries.
		List<StatFieldDto> listStatFields = new ArrayList<StatFieldDto>();
		if(statJo != null){
			int size = statJo.size();
			for (int i = 0; i < size; i++) {
				JSONObject jo = statJo.getJSONObject(i);
				if(jo != null){

					StatFieldDto statField =  new StatFieldDto();
					String fieldName = jo.getString("fieldName");
					String fieldId = jo.getString("fieldId");
					if(StringUtils.isEmpty(fieldName)) fieldName = fieldId;
					String aggregator = jo.getString("aggregator");
					String objId = jo.getString("objId");
					String fieldType = jo.getString("fieldType");
					statField.setObjId(objId);
					statField.setFieldId(fieldName);
					statField.setAggregator(aggregator);
					statField.setMainField(!"false".equals(String.valueOf(jo.getString("mainField"))));
					// decimalLength is read for Number fields, or when the raw element is already
					// a StatFieldDto instance; otherwise the DTO keeps its default.
					if(EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType) || (statJo.get(i) instanceof StatFieldDto))
						statField.setDecimalLength(Util.getIntValue(jo.getString("decimalLength")));
					listStatFields.add(statField);

				}
			}
		}
		return listStatFields;
	}
	
	/**
	 * 将前端传入的排序参数转化为查询dto
	 * @param orderJo
	 * @param orderBy 排序字段集合
	 */
	private static void orderField(JSONArray orderJo, List<OrderFieldDto> orderBy) {
		// Entries without a fieldName key, or with an orderType other than ASC or DESC, are
		// skipped. The fieldType text goes through FieldType.getFieldTypeByValue; when that gives
		// null, the constructor without a field type is used, so unknown types still produce a
		// sort entry.
		if(orderJo != null && !orderJo.isEmpty()){
			for (int i = 0; i < orderJo.size(); i++) {
				JSONObject jo = orderJo.getJSONObject(i);
				if(jo != null && jo.containsKey("fieldName")){
					String objId = jo.getString("objId");
					String fieldName = jo.getString("fieldName");
					String orderType = jo.getString("orderType");
					String statType = jo.getString("statType");
					String fieldAlias = jo.getString("fieldAlias");
					// 传递fieldType
					String fieldTypeValue = jo.getString("fieldType");
					FieldType fieldType = FieldType.getFieldTypeByValue(fieldTypeValue);

					if(orderType != null){
						if("ASC".equalsIgnoreCase(orderType)){
							if (fieldType == null) {
								orderBy.add(new OrderFieldDto(objId, fieldName, statType, true, fieldAlias));
							} else {
								orderBy.add(new OrderFieldDto(objId, fieldName, statType, fieldType, true, fieldAlias));
							}
						}else if("DESC".equalsIgnoreCase(orderType)){
							if (fieldType == null) {
								orderBy.add(new OrderFieldDto(objId, fieldName, statType, false, fieldAlias));
							} else {
								orderBy.add(new OrderFieldDto(objId, fieldName, statType, fieldType, false, fieldAlias));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Produces a plain JSON sort list instead of DTOs. Each entry that has fieldName and an
	 * orderType other than 'DEFAULT' gives {fieldId, objId, isAsc, statType}. isAsc is true only
	 * for ASC, so an entry with no orderType is kept with isAsc false; statType is lower-cased
	 * when present.
	 */
	private static JSONArray orderFields(JSONArray orderJo, String mainId1) {
		JSONArray orderField = new JSONArray();
		if(orderJo != null && !orderJo.isEmpty()){
			for (int i = 0; i < orderJo.size(); i++) {
				JSONObject jo = orderJo.getJSONObject(i);
				if(jo != null && jo.containsKey("fieldName")){
					String orderType = jo.getString("orderType");
					if(!"DEFAULT".equals(orderType)){//过滤默认排序
						JSONObject j = new JSONObject();
						j.put("fieldId", jo.getString("fieldName"));
						String objId = jo.getString("objId");
						j.put("objId", objId);
						j.put("isAsc", "ASC".equalsIgnoreCase(orderType));
						String statType = jo.getString("statType");
						if (Util.isNotEmpty(statType))
							j.put("statType", statType.toLowerCase());
						orderField.add(j);
					}
				}
			}
		}
		return orderField;
	}
	
	/**
	 * Variant of the tree parser that returns ConditionTreeExtendDto. At leaves, the value is the
	 * JSON text of conditions.value, so a string a becomes "a" with quotes and a list stays a JSON
	 * array text. conditions.type is kept as the value write type, and mainField is read from the
	 * conditions object. No fieldAlias, raw condition string or filter type is set.
	 */
	public static ConditionTreeExtendDto conditionsForNormal(JSONObject filterTree,List<OrderFieldDto> orderBy){
		ConditionTreeExtendDto conditionTreeDto =  new ConditionTreeExtendDto();
		if(filterTree!=null){
			String key = filterTree.getString("key");
			Boolean isParent = "true".equals(filterTree.getString("isParent"));
			String parentNode = filterTree.getString("parentNode");
			conditionTreeDto.setKey(key);
			conditionTreeDto.setIsParent(isParent);
			conditionTreeDto.setParentNode(parentNode);
			if(Util.isNotEmpty(filterTree.get("datas")) && "true".equals(filterTree.getString("isParent"))){
				String relationship = filterTree.getString("relationship");
				conditionTreeDto.setRelationship(relationship);
				List<ConditionTreeDto> conditionTreeDtos = new ArrayList<>();
				JSONArray list = filterTree.getJSONArray("datas");
				for(int i=0;i<list.size();i++){
					JSONObject jsonObject = list.getJSONObject(i);
					// Children are built by this same method, so every node is a
					// ConditionTreeExtendDto even though the list is typed by the base class.
					ConditionTreeDto node = conditionsForNormal(jsonObject,orderBy);
					if(node != null){
						boolean isEmpGroup = (node.getIsParent() && (node.getConditionList() == null || node.getConditionList().size() == 0));
						if(!isEmpGroup){//跳过没有条件的空分组
							conditionTreeDtos.add(node);
						}
					}
				}
				conditionTreeDto.setConditionList(conditionTreeDtos);
			}else{
				String objId = filterTree.getString("objId");
				String type = filterTree.getString("type");
				String fieldName = filterTree.getString("fieldName");
				String fieldType = filterTree.getString("fieldType");

				boolean isDate = "Date".equalsIgnoreCase(fieldType);
				String orderType = filterTree.getString("orderType");
				if(orderType != null){
					if("ASC".equalsIgnoreCase(orderType)){
						orderBy.add(new OrderFieldDto(objId, fieldName, true));
					}else if("DESC".equalsIgnoreCase(orderType)){
						orderBy.add(new OrderFieldDto(objId, fieldName, false));
					}
				}
				if("condition".equalsIgnoreCase(type)){
					JSONObject condition = filterTree.getJSONObject("conditions");
					if(condition != null){
						conditionTreeDto.setObjId(objId);
						conditionTreeDto.setConditionId(fieldName);
						String conditionValueWriteType = Util.null2String(condition.getString("type"));

						conditionTreeDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldType), fieldType));
						String func = Util.null2String(condition.getString("func"));
						String value = Util.null2String(JSONObject.toJSONString(condition.get("value")));
						String fieldValue = Util.null2String(condition.getString("fieldValue"));
						conditionTreeDto.setFieldValue(fieldValue);
						// func 转换为比较类型
						conditionTreeDto.setCompareType(Util.null2String(conditionMap.get(func), func));
						conditionTreeDto.setMainField(!"false".equals(String.valueOf(condition.getString("mainField"))));
						conditionTreeDto.setConditionValueWriteType(conditionValueWriteType);
						value = isDate ? (func.contains("lt") ? "*~" + value : (func.contains("gt") ? value+"~*" : value)) : value;
						conditionTreeDto.setConditionValue(value);
					}
				} else if("null".equals(type)){
					boolean isNull = filterTree.getBoolean("isNull");//是否为空
					conditionTreeDto.setObjId(objId);
					conditionTreeDto.setConditionId(fieldName);
					conditionTreeDto.setConditionType(Util.null2String(fieldTypeMap.get(fieldType), fieldType));
					conditionTreeDto.setCompareType(isNull ? "isNull" : "isNotNull");
					conditionTreeDto.setMainField(!"false".equals(String.valueOf(filterTree.getString("mainField"))));
					conditionTreeDto.setConditionValue("");
				}
			}
		}
		return conditionTreeDto;
	}

	/**
	 * 解析sql函数字符串
	 * @param functionSql
	 * @return
	 */
	public static String parseSqlFunction(String functionSql){
		// Lower-cases the formula, maps ×, ÷ and ≠ to SQL operators, then cuts it at the positions
		// from operatorPositions. Each piece is rewritten on its own and rejoined with the
		// operator that followed the previous piece. E.g. 'SUM([t.a])+COUNT([t.b])' splits into
		// 'sum([t.a])' and 'count([t.b])', which give 'sum([ta])' and 'count([tb])'; the final
		// bracket strip yields 'sum(ta)+count(tb)'.
		functionSql = functionSql.trim().toLowerCase();
		functionSql = functionSql.replace("×", "*").replace("÷","/").replace("≠"," != ");
		//key:运算符位置，value:运算符
		LinkedHashMap<Integer,Character> arr = operatorPositions(functionSql.toCharArray());
		List<Integer> symbolIndexList = new ArrayList<>();
		// The map keeps positions in ascending scan order, so this list gives the cut points from
		// left to right.
		arr.forEach((k,v) -> symbolIndexList.add(k));
		int next = 0;
		List<String> strings = new ArrayList<>();
		for(Integer integer : symbolIndexList){
			// Each cut drops the operator character, which is put back when the pieces are
			// rejoined; text after the last operator becomes the final piece.
			String substring = StringUtils.substring(functionSql, next, integer);
			strings.add(substring);
			next = integer+1;
		}
		if(next < functionSql.length()) {
			strings.add(StringUtils.substring(functionSql,next,functionSql.length()));
		}
		StringBuilder sqlString = new StringBuilder();
		for(int i=0;i<strings.size();i++){
			//拼接上一段之后的运算符
			if(i > 0){
				sqlString.append(arr.get(symbolIndexList.get(i - 1)));
			}
			//解析单个字符串函数
			if(StringUtils.containsIgnoreCase(strings.get(i),"minif")){
				String[] split = parseSingleFunction(strings.get(i), "minif");
				// minif(cond,x) becomes 'min(case when cond then x else null end)'.
				sqlString.append("min(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"countblank")){
				String[] split = parseSingleFunction(strings.get(i), "countblank");
				sqlString.append("count(case when ").append(split[0]).append(" is null then 1 else null end)");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"countif")){
				String[] split = parseSingleFunction(strings.get(i), "countif");
				// With a second argument, countif uses it as the THEN value; with one argument it
				// counts with 1. E.g. 'countif([t.a]=1)' gives 'count(case when [ta]=1 then 1 else
				// null end)'.
				if(split.length==2){
					sqlString.append("count(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				}else{
					sqlString.append("count(case when ").append(split[0]).append(" then ").append(1).append(" else null end)");
				}
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"sumif")){
				String[] split = parseSingleFunction(strings.get(i), "sumif");
				sqlString.append("sum(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"maxif")){
				String[] split = parseSingleFunction(strings.get(i), "maxif");
				sqlString.append("max(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				continue;
			}
			// counta is handled here too, since parseSingleFunction only reads inside the
			// parentheses, so 'counta(x)' becomes 'count(x)'.
			if(StringUtils.containsIgnoreCase(strings.get(i),"count") || StringUtils.containsIgnoreCase(strings.get(i),"counta")){ // 兼容counta
				String[] split = parseSingleFunction(strings.get(i), "count");
				sqlString.append("count(").append(split[0]).append(")");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"avg")){
				String[] split = parseSingleFunction(strings.get(i), "avg");
				sqlString.append("avg(").append(split[0]).append(")");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"max")){
				String[] split = parseSingleFunction(strings.get(i), "maxif");
				sqlString.append("max(").append(split[0]).append(")");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"max")){
				String[] split = parseSingleFunction(strings.get(i), "max");
				sqlString.append("max(").append(split[0]).append(")");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"sum")){
				String[] split = parseSingleFunction(strings.get(i), "sum");
				sqlString.append("sum(").append(split[0]).append(")");
				continue;
			}
			// ∈ and ∉ pieces become FIND_IN_SET calls, with the symbol turned into the argument
			// comma and dots kept. E.g. '[t.a]∈[t.b]' gives 'FIND_IN_SET([t.a],[t.b])', and after
			// bracket removal 'FIND_IN_SET(t.a,t.b)'; ∉ adds a leading '! '.
			if(StringUtils.containsIgnoreCase(strings.get(i),"∈")){//是否包含
				String split = parseSingleSpecialFunction(strings.get(i), "FIND_IN_SET");//FIND_IN_SET(?,b.body)
				sqlString.append("FIND_IN_SET(").append(split).append(")");
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"∉")){//是否不包含
				String split = parseSingleSpecialFunction(strings.get(i), "FIND_IN_SET");//FIND_IN_SET(?,b.body)
				sqlString.append("! FIND_IN_SET(").append(split).append(")");
				continue;
			}
			// Pieces with no recognised function, such as a numeric constant after an operator,
			// are copied unchanged.
			sqlString.append(strings.get(i));
		}
		String parseSql = sqlString.toString();
		// Brackets are stripped only after all pieces are joined, and any remaining 'counta' text
		// becomes 'count'.
		String finalFunction = parseSql.replace("[","")
									   .replace("]", "")
			.replace("counta","count");// 兼容,counta过滤

		log.info(finalFunction);
		return finalFunction;

	}

	/**
	 * 解析sql函数字符串
	 * @param functionSql
	 * @return
	 */
	public static String parseSqlFunction(String functionSql,boolean existTeantKey){
		// Delegates with existFeild false, so dots inside field references are removed.
		return parseSqlFunction(functionSql,existTeantKey,false);
	}

	/**
	 * 解析sql函数字符串
	 * @param functionSql
	 * @return
	 */
	public static String parseSqlFunction(String functionSql,boolean existTeantKey,boolean existFeild){
		// Same splitting and rewriting as the one-argument version, without the ∈/∉ cases, but
		// every recognised aggregate is followed by an OVER clause from concatTeantKey, making it
		// a window function. With existFeild true the alias dot is kept: 'SUM([t.a])' becomes
		// 'sum(t.a) OVER ( PARTITION BY  tenant_key)' when existTeantKey is true, and 'sum(t.a)
		// OVER ()' when it is false.
		functionSql = functionSql.trim().toLowerCase();
		functionSql = functionSql.replace("×", "*").replace("÷","/").replace("≠"," != ");
		//key:运算符位置，value:运算符
		LinkedHashMap<Integer,Character> arr = operatorPositions(functionSql.toCharArray());
		List<Integer> symbolIndexList = new ArrayList<>();
		arr.forEach((k,v) -> symbolIndexList.add(k));
		int next = 0;
		List<String> strings = new ArrayList<>();
		for(Integer integer : symbolIndexList){
			String substring = StringUtils.substring(functionSql, next, integer);
			strings.add(substring);
			next = integer+1;
		}
		if(next < functionSql.length()) {
			strings.add(StringUtils.substring(functionSql,next,functionSql.length()));
		}
		StringBuilder sqlString = new StringBuilder();
		for(int i=0;i<strings.size();i++){
			//拼接上一段之后的运算符
			if(i > 0){
				sqlString.append(arr.get(symbolIndexList.get(i - 1)));
			}
			//解析单个字符串函数
			if(StringUtils.containsIgnoreCase(strings.get(i),"minif")){
				String[] split = parseSingleFunction(strings.get(i), "minif",existFeild);
				sqlString.append("min(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"countblank")){
				String[] split = parseSingleFunction(strings.get(i), "countblank",existFeild);
				sqlString.append("count(case when ").append(split[0]).append(" is null then 1 else null end)");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"countif")){
				String[] split = parseSingleFunction(strings.get(i), "countif",existFeild);
				if(split.length==2){
					sqlString.append("count(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				}else{
					sqlString.append("count(case when ").append(split[0]).append(" then ").append(1).append(" else null end)");
				}
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"sumif")){
				String[] split = parseSingleFunction(strings.get(i), "sumif",existFeild);
				sqlString.append("sum(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"maxif")){
				String[] split = parseSingleFunction(strings.get(i), "maxif",existFeild);
				sqlString.append("max(case when ").append(split[0]).append(" then ").append(split[1]).append(" else null end)");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"count") || StringUtils.containsIgnoreCase(strings.get(i),"counta")){ // 兼容counta
				String[] split = parseSingleFunction(strings.get(i), "count",existFeild);
				sqlString.append("count(").append(split[0]).append(")");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"avg")){
				String[] split = parseSingleFunction(strings.get(i), "avg",existFeild);
				sqlString.append("avg(").append(split[0]).append(")");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"max")){
				String[] split = parseSingleFunction(strings.get(i), "maxif",existFeild);
				sqlString.append("max(").append(split[0]).append(")");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"max")){
				String[] split = parseSingleFunction(strings.get(i), "max",existFeild);
				sqlString.append("max(").append(split[0]).append(")");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			if(StringUtils.containsIgnoreCase(strings.get(i),"sum")){
				String[] split = parseSingleFunction(strings.get(i), "sum",existFeild);
				sqlString.append("sum(").append(split[0]).append(")");
				concatTeantKey(sqlString,existTeantKey);
				continue;
			}
			// Unrecognised pieces get no OVER clause.
			sqlString.append(strings.get(i));
		}
		String parseSql = sqlString.toString();
		String finalFunction = parseSql.replace("[","")
				.replace("]", "")
				.replace("counta","count");// 兼容,counta过滤

		log.info(finalFunction);
		return finalFunction;

	}

	/**
	 * Maps each position of +, -, * or / to its character, in ascending order. It skips an
	 * operator followed by '[', and one followed by a digit or '-' unless a ')' comes right before
	 * it. E.g. in 'a-1' the '-' stays inside the piece, while in 'sum(x)*2' the '*' follows ')'
	 * and becomes a cut point.
	 */
	private static LinkedHashMap<Integer,Character> operatorPositions(char[] chars){
		LinkedHashMap<Integer,Character> arr = new LinkedHashMap<>();
		List<Character> arr1 = new ArrayList<>();
		arr1.add('+');
		arr1.add('-');
		arr1.add('*');
		arr1.add('/');
		for(int i=0;i<chars.length;i++){
			if(!arr1.contains(chars[i])){
			}else if(chars[i+1]=='['){
			}else if(String.valueOf(chars[i+1]).matches("(^[\\-0-9][0-9]*(.[0-9]+)?)$") && (i == 0 || chars[i-1] != ')')){
			}else {
				arr.put(i,chars[i]);
			}
		}
		return arr;
	}

	/**
	 * Appends to the same builder and returns it: ' OVER ( PARTITION BY  tenant_key)' when the
	 * flag is true, ' OVER ()' otherwise. generateFunctionSql depends on the literal text
	 * 'PARTITION BY' to insert a table alias. The Boolean is unboxed, so it must not be null.
	 */
	public static StringBuilder concatTeantKey(StringBuilder stringBuilder,Boolean exitTeantKey){
		if(exitTeantKey){
			stringBuilder.append(" OVER (")
					.append(" PARTITION BY  ")
					.append("tenant_key")
					.append(")");
		}else{
			stringBuilder.append(" OVER (")
					.append(")");
		}

		return stringBuilder;
	}

	/**
	 * 将∈/∉替换为逗号，作为FIND_IN_SET的参数
	 * @return
	 */
	private static String parseSingleSpecialFunction(String singleFunction,String find_in_set) {
		singleFunction = singleFunction.replace("∈", ",").replace("∉", ",");
		return singleFunction;
	}

	/**
	 * Delegates with existFeild false, so dots are stripped from the arguments.
	 */
	public static String[] parseSingleFunction(String singleFunction,String functionType){
		return parseSingleFunction(singleFunction,functionType,false);
	}

	/**
	 * Extracts comma-separated arguments from one function-call piece. It pairs the latest '('
	 * past index 0 with the next ')', joins the text between each pair, removes parentheses, the
	 * function name and (unless existFeild) dots, then splits on commas. E.g.
	 * 'countif([t.a]=1,[t.b])' gives '[ta]=1' and '[tb]'.
	 */
	public static String[] parseSingleFunction(String singleFunction,String functionType,boolean existFeild){
		int i = singleFunction.indexOf(functionType);
		StringBuilder rightString = new StringBuilder();
		if(i >= 0){
			for(int i1=0;i1<i;i1++){
				rightString.append("(");
			}
		}
		//key:左括号下标，value:右括号下标
		LinkedHashMap<Integer,Integer> indexMap = new LinkedHashMap<>();
		char[] chars = singleFunction.toCharArray();
		int preIndex = 0;
		int nextIndex = 0;
		for(int i1=0;i1<chars.length;i1++){
			if(chars[i1] == '('){
				preIndex = i1;
			}
			if(chars[i1] == ')'){
				nextIndex = i1;
			}
			if(preIndex>0 && nextIndex>0){
				indexMap.put(preIndex,nextIndex);
				preIndex = 0;
				nextIndex = 0;
			}
		}
		Set<Integer> integers = indexMap.keySet();
		StringBuilder stringBuilder = new StringBuilder();
		for(Integer integer:integers){
			String substring = singleFunction.substring(integer, indexMap.get(integer));
			stringBuilder.append(substring);
		}
		//existFeild 时保留字段中的点号
		if(existFeild){
			String[] split = stringBuilder.toString().replace("(", "").replace(")", "").replace(functionType,"").split(",");
			return split;
		}
		String[] split = stringBuilder.toString().replace("(", "").replace(")", "").replace(".","").replace(functionType,"").split(",");
		return split;
	}

	/**
	 * A null input gives an empty BaseTablePageDto rather than null. page and size are copied as
	 * Integers and are null when absent.
	 */
	private static BaseTablePageDto baseTablePageDtoBuilder(JSONObject baseTablePageJson) {
		BaseTablePageDto baseTablePageDto = new BaseTablePageDto();
		if(Objects.isNull(baseTablePageJson)) {
			log.info("baseTablePageDtoBuilder param is null");
			return baseTablePageDto;
		}
		Integer page = baseTablePageJson.getInteger("page");
		Integer size = baseTablePageJson.getInteger("size");
		baseTablePageDto.setPage(page);
		baseTablePageDto.setSize(size);
		log.info("baseTablePageDtoBuilder--{}", baseTablePageDto);
		return baseTablePageDto;
	}

	/**
	 * 将queryDto转成 esb要的类型
	 * @param queryDto
	 * @return
	 */
	public static String convertQueryDto(QueryDto queryDto){
		// Builds the JSON body of an ESB search request from a finished QueryDto. The condition
		// tree goes under searchCondition.MUST[0].nestingCondition.SHOULD and the table id under
		// filterCondition, followed by sort, paging and fixed flags. tableId and dynamicParams
		// must be set, as both are dereferenced.
		Map<String,Object> result = new HashMap<>();
		ConditionTreeDto conditionTrees = queryDto.getConditionTrees();
		Map<String,Object> searchCondition = new HashMap<>();
		List<Map<String,Object>> must = new ArrayList<>();
		searchCondition.put("MUST",must);
		Map<String,Object> nestingMap = new HashMap<>();
		Map<String,Object> nestingCondition = new HashMap<>();
		nestingMap.put("nestingCondition",nestingCondition);
		must.add(nestingMap);
		List<Map<String,Object>> SHOULD = new ArrayList<>();
		// The tree is flattened only when validateConditionTree accepts it; otherwise SHOULD stays
		// an empty list.
		if(validateConditionTree(conditionTrees)){
			SHOULD = parseConditionTreeToMap(conditionTrees, SHOULD);
		}
		nestingCondition.put("SHOULD",SHOULD);
		result.put("searchCondition",searchCondition);

		Map<String,Object> filterCondition = new HashMap<>();
		List<Map<String,Object>> MUST = new ArrayList<>();
		Map<String,Object> conditionMap = new HashMap<>();
		conditionMap.put("opertor","EQ");
		conditionMap.put("searchFieldName","objId");
		List<String> objIds = new ArrayList<>();
		// 去掉tableId的EBRIGHT_前缀
		objIds.add(queryDto.getTableId().replace("EBRIGHT_", ""));
		conditionMap.put("searchFieldValue",objIds);
		MUST.add(conditionMap);
		filterCondition.put("MUST",MUST);
		result.put("filterCondition",filterCondition);

		Map<String,Object> orderByFileds = new HashMap<>();
		List<OrderFieldDto> orderFields = queryDto.getOrderFields();
		if(CollectionUtils.isNotEmpty(orderFields)){
			for(OrderFieldDto orderField : orderFields){
				// Each sort maps fieldName, or fieldId when the name is empty, to ASC or DESC; a
				// later sort on the same name replaces an earlier one.
				orderByFileds.put(StringUtils.isEmpty(orderField.getFieldName()) ? orderField.getFieldId() : orderField.getFieldName(), orderField.getIsAsc() ? "ASC" : "DESC");
			}
		}else{
			// Without explicit sorts, _score and createTime are both sent as DESC.
			orderByFileds.put("_score","DESC");
			orderByFileds.put("createTime","DESC");
		}
		result.put("orderByFileds",orderByFileds);
		result.put("pageNo",queryDto.getPageNo());
		result.put("pageSize",queryDto.getPageSize());
		result.put("log",false);
		result.put("useSecurity",false);
		result.put("type",0);
		result.put("source",true);
		result.put("searchModule","EBDATA");
		result.put("lastPageNo",-1);
		result.put("fromApp",false);

		DynamicParamDto dynamicParams = queryDto.getDynamicParams();
		String tenantKey = dynamicParams.getTenantKey();
		// A tenantKey on the dynamic params wins; otherwise the one from TenantRpcContext is used.
		result.put("tenantKey",StringUtils.isNotEmpty(tenantKey) ?  tenantKey :TenantRpcContext.getTenantKey());

		return JSONObject.toJSONString(result);
	}

	/**
	 * Flattens a condition tree depth-first into the given list and returns it. Group nodes with
	 * children only recurse, and every other node becomes one map with opertor, searchFieldName
	 * and searchFieldValue. All leaves end up side by side in one list, whatever their group
	 * relationship.
	 */
	public static List<Map<String,Object>> parseConditionTreeToMap(ConditionTreeDto conditionTreeDto, List<Map<String,Object>> conditionMapLst){

		List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
		if(CollectionUtils.isNotEmpty(conditionList) && conditionTreeDto.getIsParent()){
			if(CollectionUtils.isNotEmpty(conditionList)){
				for(ConditionTreeDto condition : conditionList){
					conditionMapLst = parseConditionTreeToMap(condition, conditionMapLst);
				}
			}
		}else{
			// 优先取fieldName，没有时用conditionId
			String fieldName = conditionTreeDto.getFieldName() == null ? conditionTreeDto.getConditionId() : conditionTreeDto.getFieldName();
			Map<String,Object> conditionMap = new HashMap<>();
			// LIKE in any case is sent as MATCH; any other compare type is sent upper-cased, e.g.
			// 'isNull' becomes 'ISNULL'.
			String opertor = "LIKE".equalsIgnoreCase(conditionTreeDto.getCompareType().toUpperCase()) ? "MATCH" : conditionTreeDto.getCompareType().toUpperCase();
			conditionMap.put("opertor", opertor);
			if(StringUtils.isNotEmpty(fieldName))
			conditionMap.put("searchFieldName", fieldName);
			// searchFieldName is left out when empty. A non-empty value is wrapped in a
			// one-element list without splitting on commas.
			if(StringUtils.isNotEmpty(conditionTreeDto.getConditionValue())){
				List<String> conditionValues = new ArrayList<>();
				conditionValues.add(conditionTreeDto.getConditionValue());
				conditionMap.put("searchFieldValue", conditionValues);
			}
			conditionMapLst.add(conditionMap);
		}
		return conditionMapLst;
	}


	/**
	 * Decides whether convertQueryDto sends the tree. A leaf passes when it has a non-empty
	 * conditionId and its value, if any, is not made only of commas; e.g. ',,' splits to an empty
	 * array and fails. A group is judged by its first child alone. A group with no children, a
	 * null tree or a null isParent fails.
	 */
	public static Boolean validateConditionTree(ConditionTreeDto conditionTree) {
		if (conditionTree == null) {
			return false;
		}

		// 检查父节点
		Boolean isParent = conditionTree.getIsParent();
		if (isParent == null) {
			return false;
		}

		// 如果是非父节点，必须要有条件id
		if (!isParent) {
			if(Objects.nonNull(conditionTree.getConditionValue()) && conditionTree.getConditionValue().split(",").length==0){
				return false;
			}
			String conditionId = conditionTree.getConditionId();
			return StringUtils.isNotEmpty(conditionId);
		}
		List<ConditionTreeDto> childList = conditionTree.getConditionList();
		if (CollectionUtils.isNotEmpty(childList)) {
			// 一组中只有第一个子节点做校验
			for (ConditionTreeDto child : childList) {
				return validateConditionTree(child);
			}
		}
		return false;
	}

	/**
	 * 生成多表sql函数
	 * @param sqlFunctionDtos
	 * @param existTenantKey
	 * @param existFeild
	 * @return
	 */
	public static Map<String,List<String>> generateFunctionSql(List<SqlFunctionDto> sqlFunctionDtos,boolean existTenantKey,boolean existFeild){
		// Turns each SqlFunctionDto into 'expression as alias' using the three-argument
		// parseSqlFunction. For each table alias found in [alias.field] references, it collects
		// the fields that alias needs, plus tenant_key when existTenantKey is true. The result
		// maps each alias to its field list, and the key 'function' to the expressions in input
		// order.
		Map<String,List<String>> fieldTableMap = new HashMap<>();
		Map<String,Set<String>> fieldSetTableMap = new HashMap<>();
		List<String> sqlFunctionList = new ArrayList<>();
		for(SqlFunctionDto dto : sqlFunctionDtos){
			StringBuilder functionBuilder = new StringBuilder();
			String sqlFunction = dto.getSqlFunction();
			// The lazy groups split each bracket at its first dot, e.g. '[t1.amount]' gives alias
			// t1 and field amount. Aliases come from the raw text and keep their case, while the
			// parsed expression is lower-cased.
			Pattern pattern = Pattern.compile("\\[(.*?)\\.(.*?)\\]");
			Matcher matcher = pattern.matcher(sqlFunction);
			String mainTableAlias = null;
			while (matcher.find()) {
				Set<String> fields = new HashSet<>();
				String tableAlias = matcher.group(1);
				// The first alias found in each formula is used as that formula's main table
				// alias.
				if(Objects.isNull(mainTableAlias)) mainTableAlias = tableAlias;
				String fieldName = matcher.group(2);
				String uniqueField = tableAlias + "." +fieldName;
				// 解析table 顺便带上tenantkey
				fields.add(fieldName);
				if(existTenantKey)
					fields.add("tenant_key");
				// fieldSetTableMap lives across the whole loop, so an alias's fields accumulate
				// over every formula.
				if(CollectionUtils.isEmpty(fieldSetTableMap.get(tableAlias))){
					fieldSetTableMap.put(tableAlias,fields);
				}else {
					fieldSetTableMap.get(tableAlias).addAll(fields);
				}
			}
			String parseSqlFunction = parseSqlFunction(dto.getSqlFunction(),existTenantKey, existFeild);
			// 多表时 PARTITION BY 的租户key加上主表别名
			if(fieldSetTableMap.keySet().size()>1 && existTenantKey){
				parseSqlFunction = parseSqlFunction.replace("PARTITION BY","PARTITION BY "+mainTableAlias+".");
			}
			functionBuilder.append(parseSqlFunction).append(" ").append("as ").append(dto.getFieldAlias());
			sqlFunctionList.add(functionBuilder.toString());

		}
		// Each field set becomes a list here, so the order of fields within a list is not defined.
		fieldSetTableMap.forEach((k,v) ->{
			List<String> list = new ArrayList<>(v);
			fieldTableMap.put(k,list);
		});
		fieldTableMap.put("function",sqlFunctionList);
		return fieldTableMap;
	}

}

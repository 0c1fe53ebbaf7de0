package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 树相关工具类
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    
    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);
	private String tenantKey;
	private String compId;
	private String extParam;
	private Long employeeId;
	
    @Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	@Autowired
 	private PhysicalTableUtil physicalTableUtil;
    @Autowired
	private RemoteQueryForTreeUtil remoteQueryUtil;
	@Autowired 
	private EbuilderConditionBuilder ebuilderConditionBuilder;
	@Autowired 
	private com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder phyEbuilderConditionBuilder;
	@Autowired
	ObjDao objDao;
	@Autowired
	private TreeDataSourceUtil treeDataSourceUtil;
	
    /**
     * 按下拉字段的选项生成树节点，替换 tlist 中原有的节点
     */
	private void executeSelectFieldData(List<WeaTreeNode> tlist,Map<String,Object> selectFieldMap,Obj obj,String nodeId,List<Map<String,Object>> actions,List<Map<String,Object>> fieldOptions,Map<String,List<WeaTreeNode>> optionToDataIdMap,String iconPath,Map<String,Object> pageInfo, boolean isShowMapEmpty,int defaultExpandedLevel,Map<String,Object> iconStyle,Map<String,List<List<Map<String,Object>>>> selectEventGroup,List<String> selectClickActionIds){
		// The caller's list is emptied first; from here on it holds only option nodes, so any
		// nodes passed in are dropped.
		tlist.clear();
		// The "id" and "optionName" lookups below rely on the option maps coming back from this
		// case-insensitive conversion.
		fieldOptions=EbuilderDBUtil.getCaseInsensitiveMapList(fieldOptions);
		String selectCompId=Util.isNotEmpty(selectFieldMap.get("compId"))?Util.null2String(selectFieldMap.get("compId")):compId;
		String eventGroupJson=JSONObject.toJSONString(selectEventGroup);
		
		for (Map<String, Object> optionMap : fieldOptions) {
			String optionId=Util.null2String(optionMap.get("id"));
			String optionName=Util.null2String(optionMap.get("optionName"));
			List<WeaTreeNode> tempChildrenList=optionToDataIdMap.get(optionId);
			// Options with no mapped data are skipped unless empty options are to be shown.
			if( !Util.isNotEmpty(tempChildrenList) && !isShowMapEmpty){
				continue;
			}
			// When empty options are shown, option "-1" is still left out.
			if(isShowMapEmpty && "-1".equals(optionId)){
				continue;
			}
			
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			// Node ids stay unique per option, e.g. nodeId "n1" and option "5" give
			// "n1_5_selectField".
			weaTreeNode.setId(nodeId+"_"+optionId+"_selectField");
		
			//处理图标
			iconPath= treeDataSourceUtil.getIconJson(true,iconPath,iconStyle);
			weaTreeNode.setIcon(iconPath);
			weaTreeNode.setTitle(optionName);
			weaTreeNode.setContent(optionName);
			Map<String,Object> customParameters = new HashMap<>();
			
			// Each option parses the event group from the same JSON text, so every node gets its
			// own map instance and a change made for one option cannot reach another option's
			// parameters.
			Map<String, List<List<Map<String, Object>>>> newEventGroupMap = (Map<String, List<List<Map<String, Object>>>>) JSONObject.parse(eventGroupJson);
			customParameters.put("selectCompId", selectCompId);
			customParameters=relaceSelectFieldParamsValue(customParameters, actions, optionMap, newEventGroupMap, selectClickActionIds);
			if(Util.isNotEmpty(pageInfo)){
				customParameters.put("childPageInfo", pageInfo);
			}
			weaTreeNode.setCustomParameters(customParameters);
			if(Util.isNotEmpty(tempChildrenList)){
				// Children are attached only when at least one level is expanded by default. The
				// node is still marked non-leaf so it can be expanded later.
				if(defaultExpandedLevel>0) {
					weaTreeNode.setChildren(tempChildrenList);
				} 
				weaTreeNode.setIsLeaf(false);
			}else{
				weaTreeNode.setIsLeaf(true);
			}

			
			tlist.add(weaTreeNode);
		}
		
	}
	
	/**
	 * 获取数据源配置的基础参数
	 * @param field
	 * @return
	 */
	public JSONObject getBaseParams(Map<String, Object> field) {
		// The field must carry a "dataset" map, otherwise the id lookup below fails on null.
		JSONObject baseParams = new JSONObject();
		Map<String, Object> dataset=(Map<String, Object>) field.get("dataset");
		String mainId = Util.null2String(dataset.get("id"));
		String nodeId = Util.null2String(field.get("id"));
		baseParams.put("mainId", mainId);
		baseParams.put("nodeId", nodeId);
		return baseParams;
	}
	
	public String formatDate(String date, String key) {
		if (Util.isEmpty(date))
			return "";
		// Only numeric strings of 13 or more digits are taken as epoch milliseconds, e.g.
		// "1700000000000". Shorter numbers and formatted dates are returned unchanged.
		if (NumberUtil.isNumber(date) && date.length() >= 13) {
			return DateUtil.formatDate(Long.valueOf(date), key);
		}
		return date;
	}
	
	/**
	 * 获取子级sql
	 * @param objId
	 * @param primary
	 * @param showField
	 * @param selectFieldMap
	 * @return
	 */
	public String getSelectSql(String objId,Map<String,Object> primary, Map<String,Object> showField,Map<String,Object> selectFieldMap) {
		// These columns are always selected. The primary and show field columns are appended after
		// them under the aliases primaryKey and content.
		String selectSql="select form_data_id as formDataId,creator,updater,name,create_time,update_time,id,is_flow,flow_status";
		String primaryType=Util.null2String(primary.get("componentKey"));
		String primaryId=Util.null2String(primary.get("fieldId"));
		// Multi-select values live in formdata_option, so they are aggregated by subquery, once as
		// text and once as option ids.
		if(ComponentKeyUtil.isDoMultiSelect(primaryType)) {
			selectSql+=",(select "+ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", primaryId,false)+" ) primaryKey,(select "+ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", primaryId,false)+" ) primaryKey_id";
		}else {
			String fieldName=getFieldName(objId, primaryId, primaryType)+" primaryKey";
			selectSql+=","+fieldName;
		}
		String showFieldType=Util.null2String(showField.get("componentKey"));
		String showFieldId=Util.null2String(showField.get("fieldId"));
		if(ComponentKeyUtil.isDoMultiSelect(showFieldType)) {
			selectSql+=",(select "+ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", showFieldId,false)+" ) content";
		}else {
			String fieldName="";
			// On PostgreSQL the alias is quoted so the result column is named exactly "content".
			if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
				fieldName=getFieldName(objId, showFieldId, showFieldType)+" \"content\"";
			}else {
				fieldName=getFieldName(objId, showFieldId, showFieldType)+" content";
			}
			selectSql+=","+fieldName;
		}

		//查询点击节点选中的字段
		if(Util.isNotEmpty(selectFieldMap)){
			String selectComponentKey=Util.null2String(selectFieldMap.get("componentKey"));
			String selectFieldId=Util.null2String(selectFieldMap.get("fieldId"));
			if(ComponentKeyUtil.isDoMultiSelect(selectComponentKey)) {
				selectSql+=",(select "+ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", selectFieldId,false)+" ) select_field";
			}

		}

		return selectSql;
	}
	
	/**
	 * 获取查询条件sql
	 * @param objId
	 * @param configMap
	 * @param refreshTreeDTO
	 * @return
	 */
	public String getSqlWhere(String objId,Map<String,Object> configMap,RefreshTreeDTO refreshTreeDTO) {
		StringBuffer conditionsSql = new StringBuffer();
		// When the refresh request overrides the filter, the configured filter below is skipped
		// and only the refresh conditions apply.
		boolean isOverrideFilter=false;
		if(Util.isNotEmpty(refreshTreeDTO)) {
			isOverrideFilter=refreshTreeDTO.getIsOverrideFilter();
			//单树高级筛选
			if(Util.isNotEmpty(refreshTreeDTO.getConditionMap())) {
				String refreshSql=getConditionSqlNew(objId, refreshTreeDTO.getConditionMap(),null);
				conditionsSql.append(refreshSql);
			}
		}
		//配置的高级筛选
		if(!isOverrideFilter && configMap.containsKey("filter")) {
			Object filter = configMap.get("filter");
			// A Map filter is the new condition format. Any other value is read as the old list
			// format.
			if(filter instanceof Map) {
				Map<String,Object> extParamMap = new HashMap<>();
    			if(StringUtils.isNotBlank(extParam)){
    				extParamMap = JSONUtil.parse(extParam, Map.class);
    			}
    			Map<String,Object> condition = Util.isEmpty(configMap.get("filter")) ? new HashMap<>() : (Map<String,Object>)configMap.get("filter");
			    String sql = getConditionSqlNew(objId, condition,extParamMap);
				conditionsSql.append(sql);
			}else {
		        String sql = getConditionSqlOld(objId, configMap);
				conditionsSql.append(sql);
			}
		}
		return conditionsSql.toString();
	}
	
	/**
	 * 获取高级筛选sql
	 * @param objId
	 * @param condition
	 * @param params
	 * @return
	 */
	public String getConditionSqlNew(String objId,Map<String,Object> condition,Map<String,Object> params) {
		// Unless an exception is thrown, this default is replaced by a data_status clause. If
		// building fails, the exception is logged and whatever was built so far is returned.
		String conditionsSql = "  ";
		Map<String,String> paramsStrMap = new HashMap<>();
		if(params != null){
			for(Map.Entry<String,Object> entry : params.entrySet()){
				// Null and empty parameter values are left out before the condition tree is built.
				String valueStr = entry.getValue() != null ? entry.getValue().toString() : null;
				if(Util.isNotEmpty(valueStr)){
					paramsStrMap.put(entry.getKey(), valueStr);
				}
			}
		}
		com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto conditionDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(condition, paramsStrMap);
		String tempSql = "";
		String tableName = "";
		try {
			//判断是否是物理表
			if(physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId))) {
				Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId),tenantKey);
				tableName = obj.getTableName();
				SimpleEmployee user = new SimpleEmployee();
				user.setUserId(employeeId);
	        	user.setTenantKey(tenantKey);
	        	// Physical tables filter on form_table_data, other objects on EBDF_DATA. Only rows
	        	// with data_status 1 are kept.
	        	conditionsSql=" and form_table_data.data_status =1 ";
				ConcurrentHashMap<String,String> fieldDbNameMap = new ConcurrentHashMap<>();
				fieldDbNameMap.putAll(physicalTableUtil.getFieldsIdToNameMap(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()),user));
				tempSql = phyEbuilderConditionBuilder.getConditionSql(user, com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(objId), conditionDto);
			}else {
				conditionsSql=" and EBDF_DATA.data_status =1 ";
				Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", Long.parseLong(objId));
				tempSql = ebuilderConditionBuilder.getConditionSql(tenantKey, null, "", com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(objId), objInfosMap, conditionDto);
			}
			if(!Util.isEmpty(tempSql)){
			    if(params != null){
			    	Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator(); 
			    	while (iterator.hasNext()) {  
			    		Map.Entry<String, Object> entry = iterator.next();  
			    		String key = entry.getKey();
			    		// Placeholders "{key}" in the built condition are replaced with escaped
			    		// parameter values. For example, key "name" with value O'Neil becomes
			    		// 'O''Neil' inside a quoted literal.
			    		if(tempSql.indexOf("{"+key+"}") > -1){
			    			tempSql = tempSql.replace("{"+key+"}", escapeSqlValue(Util.null2String(entry.getValue())));
			    		}
			    	}  
			    }
			    conditionsSql += " and " + tempSql;
		    }
		}catch(Exception e) {
			log.error("error",e);
		}
		
		return conditionsSql;
	}
	
	/**
	 * 转义写入条件文本中的参数值
	 * @param value
	 * @return
	 */
	private String escapeSqlValue(String value) {
		String escaped = value;
		// MySQL treats backslash as an escape in string literals by default, so it is doubled
		// before quotes are doubled.
		if (DbType.MYSQL.getDb().equals(DatabaseUtil.getDatabaseId())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
	
	/**
	 * 获取高级筛选sql（老方式）
	 * @param objId
	 * @param configMap
	 * @return
	 */
	public String getConditionSqlOld(String objId,Map<String,Object> configMap) {
		List<Map<String, Object>> filter = (List<Map<String, Object>>) configMap.get("filter");
		String conditionsSql = "";
		//判断是否是物理表
		if(physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId))) {
			// For physical tables the old-format filter adds only the data_status clause.
			conditionsSql=" and form_table_data.data_status =1 ";
		}else {
			conditionsSql=" and EBDF_DATA.data_status =1 ";
			if (filter != null && filter.size() > 0) {
				// The employee id is read from the RPC context, not from the employeeId field.
				Long employeeId =Util.getLongValue(TenantRpcContext.getEmployeeId());
				List<Map<String, Object>> filterFields = new ArrayList<>();
				filterFields.addAll(getConfigFilterFields(filter));
				Map<String, Object> objInfosMap =  remoteQueryUtil.getObjInfosMap(tenantKey,"obj_data",Util.getLongValue(objId));
				List<Condition> conditions = conditions(JSONArray.parseArray(JSON.toJSONString(filterFields)));
				conditionsSql += remoteQueryUtil.generateConditionsSql(tenantKey,employeeId,"obj_data", Util.getLongValue(objId), objInfosMap, null, conditions, false);
			}
	    }
		
		return conditionsSql;
	}
	
	/**
	 * 配置 -- 筛选条件
	 * 
	 * @param filterList
	 * @return
	 */
	public static List<Map<String, Object>> getConfigFilterFields(List<Map<String, Object>> filterList) {
		List<Map<String, Object>> result = new ArrayList<>();
		if(filterList == null) {
			return result;
		}
		for (Map<String, Object> filtersMap : filterList) {
			try {
    			String fieldType = Util.null2String(filtersMap.get("fieldType"));
    			String objId = Util.null2String(filtersMap.get("objId"));
    			String fieldName = Util.null2String(filtersMap.get("fieldName"));
    			String compType = Util.null2String(filtersMap.get("compType"));
    			String formatType = Util.null2String(filtersMap.get("formatType"));
    			// Employee, Department and Ebuilder-component fields carry a list of {id} objects
    			// as their value. Select and business-data fields carry option ids.
    			boolean isBrowser = "Employee".equalsIgnoreCase(fieldType) || "Department".equalsIgnoreCase(fieldType) || "Ebuilder".equalsIgnoreCase(compType);
    			boolean isSelect = EtFieldType.SELECT.value().equalsIgnoreCase(fieldType) || EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType);
    			// "conditions" may be a single map or a list of maps. Any other value adds
    			// nothing.
    			if (filtersMap.get("conditions") instanceof Map) {
    				setCondition(result, fieldType, objId, fieldName, formatType, isBrowser, isSelect, (Map<String, Object>) filtersMap.get("conditions"));
    			} else if (filtersMap.get("conditions") instanceof List) {
    				List<Map<String, Object>> conditions = (List<Map<String, Object>>) filtersMap.get("conditions");
    				for (Map<String, Object> condition : conditions) {
    					setCondition(result, fieldType, objId, fieldName, formatType, isBrowser, isSelect, condition);
    				}
    			}
			}catch(Exception e) {
				log.error("error",e);
			}
		}
		return result;
	}

	private static void setCondition(List<Map<String, Object>> result, String fieldType, String objId, String fieldName, String formatType,
			boolean isBrowser, boolean isSelect, Map<String, Object> condition) {

		String funcName = Util.null2String(condition.get("func"));
		String groupId = Util.null2String(condition.get("groupId"));

		String type = Util.null2String(condition.get("type"));
		String value = handleValue(condition, VariableParserBiz.parse(Util.null2String(condition.get("value")), funcName), fieldType, isBrowser, formatType, funcName);

		// 当没值，自定义搜索， 浏览按钮，下拉框的，改为传空值
		if ( Util.isEmpty(value)  && ("custombyhander".equalsIgnoreCase(type) && isBrowser || "custom".equalsIgnoreCase(type) && isSelect)) {
			funcName = FuncType.EMPTY.value();
		}
		
		if (FuncType.EMPTY.value().equalsIgnoreCase(funcName) || FuncType.NEMPTY.value().equalsIgnoreCase(funcName)) {
			result.add(convertFieldNullCondition(objId, fieldName, fieldType, funcName, groupId));
		} else {
			// 对日期不等于的处理，取区间之外
			if (EtFieldType.DATE.value().equalsIgnoreCase(fieldType) && FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                // A date "not equal" expects a range "a,b" and becomes <= a and >= b under one
                // group. A single value throws here, and the entry is dropped by the caller's
                // catch.
                String[] valueArr = value.split(",");
                if (Util.isEmpty(groupId)) {
                    // A time-based group id makes the split conditions share one group.
                    groupId = System.currentTimeMillis() + "";
                }
				// 设置为小于等于前者、大于等于后者
				result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.LTE.value(), valueArr[0], groupId));
				result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.GTE.value(), valueArr[1], groupId));
			} else if ((isSelect || isBrowser) && (FuncType.AGGREGATE.value().equalsIgnoreCase(funcName) || FuncType.UNAGGREGATE.value().equalsIgnoreCase(funcName))) {
                // 浏览框或下拉框的多选，需要多个条件去构建
                String[] valueArr = value.split(",");
                // AGGREGATE adds one EQ condition per value in a shared group. UNAGGREGATE adds
                // one NEQ per value under the incoming groupId.
                if(FuncType.AGGREGATE.value().equalsIgnoreCase(funcName)) {
                    if (Util.isEmpty(groupId)) {
                        groupId = System.currentTimeMillis() + "";
                    }
                    for (String arrItem : valueArr) {
                        result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.EQ.value(), arrItem, groupId));
                    }
                }else{
                    for (String arrItem : valueArr) {
                        result.add(convertFieldValueCondition(objId, fieldName, fieldType, FuncType.NEQ.value(), arrItem, groupId));
                    }
                }
                    
            }else {
                result.add(convertFieldValueCondition(objId, fieldName, fieldType, funcName, value, groupId));
            }
		}
	}

	/**
	 * 
	 * 变量转换
	 * 
	 * @param condition
	 * @param value
	 * @param fieldType
	 * @param isBrowser
	 * @param formatType
	 * @param funcName
	 * @return
	 * 
	 */
	private static String handleValue(Map<String, Object> condition, String value, String fieldType, boolean isBrowser, String formatType, String funcName) {
		String conditionType = Util.null2String(condition.get("type"));
		String selectId = Util.null2String(condition.get("selectId"));
		if (isBrowser) {
            try {
                // If the value is not a list, the ClassCastException leaves the parsed string
                // value in place. Otherwise the ids are joined with commas, e.g. [{id:1},{id:2}]
                // gives "1,2".
                List<Map<String, Object>> array = (List<Map<String, Object>>) condition.get("value");
    			value = "";
    			for (Map<String, Object> item : array) {
    				value += Util.null2String(item.get("id")) + ",";
                }
    			if(value.length() > 0) {
    			    value = value.substring(0, value.length() - 1);
    			}
            }catch (ClassCastException e){
            }
		}

		if ((EtFieldType.SELECT.value().equalsIgnoreCase(fieldType)
				|| EtFieldType.BUSINESSDATA.value().equalsIgnoreCase(fieldType)) 
				&& "custom".equalsIgnoreCase(conditionType)) {
			// For custom select conditions a non-empty selectId replaces the value, and a
			// non-numeric value becomes "-1".
			if (Util.isNotEmpty(selectId)) {
				value = selectId;
			}
			if (Util.isNotEmpty(value)) {
				if(!NumberUtil.isNumber(value)) {
					//非数字的值改为-1
					value="-1";
				}
			}

		}
		
		// 日期按格式类型截取到年或年月
		if ("Date".equalsIgnoreCase(fieldType) && Util.isNotEmpty(value)
				&& ("eq".equalsIgnoreCase(funcName) || "neq".equalsIgnoreCase(funcName))) {
			
			value = handleDateValue(value, fieldType, formatType);
		}
		return value;

	}
	
	/**
	 * formatType "1" keeps the year and "2" keeps year and month, e.g. "2024-05-01" gives "2024"
	 * or "2024-05". A range "a,b" is cut on both sides. Values shorter than 4 or 7 characters
	 * throw.
	 */
	private static String handleDateValue(String value, String fieldType, String formatType) {
		if ("Date".equalsIgnoreCase(fieldType) && Util.isNotEmpty(value)) {
			String[] dates = value.split(",");
			if (dates.length == 1) {
				if ("1".equals(formatType)) {
					value = dates[0].substring(0, 4);
				} else if ("2".equals(formatType)) {
					value = dates[0].substring(0, 7);
				}
			} else if (dates.length == 2) {
				if ("1".equals(formatType)) {
					value = dates[0].substring(0, 4) + "," + dates[1].substring(0, 4);
				} else if ("2".equals(formatType)) {
					value = dates[0].substring(0, 7) + "," + dates[1].substring(0, 7);
				}
			}
		}
		return value;
	}

	/**
	 * 
	 * 转成高级搜索一样的结构
	 * 
	 * @param objId     模块ID
	 * @param fieldName 字段名称
	 * @param fieldType 字段类型
	 * @param funcType  搜索类型，如eq
	 * @param value     条件值
	 * @param groupId   同一组块
	 * @return
	 */
	private static Map<String, Object> convertFieldValueCondition(String objId, String fieldName, String fieldType, String funcType, String value, String groupId) {
		Map<String, Object> convertedItem = new HashMap<>();
		List<Map<String, String>> conditions = new ArrayList<>();
		// A date EQ with a range "a,b" becomes >= a and <= b. Other comparisons pass the value
		// through. Operators that are not comparisons treat the field as a string.
		if (EtFieldType.DATE.value().equalsIgnoreCase(fieldType)) {
			if (FuncType.EQ.value().equalsIgnoreCase(funcType) || FuncType.NEQ.value().equalsIgnoreCase(funcType) || FuncType.GT.value().equalsIgnoreCase(funcType) || FuncType.GTE.value().equalsIgnoreCase(funcType) || FuncType.LT.value().equalsIgnoreCase(funcType) || FuncType.LTE.value().equalsIgnoreCase(funcType)) {
				// 取等且为区间时，改为大于等于前者，小于等于后者
				String[] valueArr = value.split(",");
				if (valueArr.length > 1) {
					if (FuncType.EQ.value().equalsIgnoreCase(funcType)) {
						conditions.add(getCondition(FuncType.GTE.value(), valueArr[0]));
						conditions.add(getCondition(FuncType.LTE.value(), valueArr[1]));
					} else {
						conditions.add(getCondition(funcType, value));
					}
				} else {
					conditions.add(getCondition(funcType, value));
				}
			} else {
				fieldType = EtFieldType.STRING.value();
				conditions.add(getCondition(funcType, value));
			}

		} else if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType)) {
			// A numeric EQ range becomes >= a and <= b. A NEQ range becomes < a or > b under a new
			// time-based group. Other operators on a range add no condition.
			String[] valueArr = value.split(",");
			if (valueArr.length > 1) {
				if (FuncType.EQ.value().equalsIgnoreCase(funcType)) {
					conditions.add(getCondition(FuncType.GTE.value(), valueArr[0]));
					conditions.add(getCondition(FuncType.LTE.value(), valueArr[1]));
				} else if (FuncType.NEQ.value().equalsIgnoreCase(funcType)) {
                    groupId = System.currentTimeMillis() + "";
					conditions.add(getCondition(FuncType.LT.value(), valueArr[0]));
					conditions.add(getCondition(FuncType.GT.value(), valueArr[1]));
				}
			} else {
				conditions.add(getCondition(funcType, value));
			}

		} else if (EtFieldType.SELECT.value().equalsIgnoreCase(fieldType)) {
			// Select fields keep their type only for EQ and NEQ. Any other operator is matched as
			// a string.
			if (!FuncType.EQ.value().equalsIgnoreCase(funcType) && !FuncType.NEQ.value().equalsIgnoreCase(funcType)) {
				fieldType = EtFieldType.STRING.value();
			}
			conditions.add(getCondition(funcType, value));
		} else {
			conditions.add(getCondition(funcType, value));
		}
		// objId and groupId are added only when non-empty, so consumers must allow them to be
		// absent.
		if (Util.isNotEmpty(objId)) {
			convertedItem.put("objId", objId);
		}
		if (Util.isNotEmpty(groupId)) {
			convertedItem.put("groupId", groupId);
		}
		convertedItem.put("fieldName", fieldName);
		convertedItem.put("fieldType", fieldType);
		convertedItem.put("type", "condition");
		convertedItem.put("conditions", conditions);
		return convertedItem;
	}
	
}

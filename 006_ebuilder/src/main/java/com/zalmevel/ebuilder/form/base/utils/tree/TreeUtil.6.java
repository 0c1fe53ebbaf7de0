package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.ebuilder.teams.etform.base.query.OrderField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 用于构造树时的SQL等
 *
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService{

    /**
     * 匹配符与比较类型的对应关系
     */
    public static Map<String, String> conditionMap = new HashMap<String, String>();

    /**
     * 储存类型
     */
    public static Map<String, String> fieldTypeMap = new HashMap<String, String>();

    private String isinit = "";
    private List<Map<String, Object>> nodes;
    private String tenantKey;
    private Long   employeeId;

    private List<String> orderFieldList = new ArrayList<String>();

    //用于判定是否进行过滤刷新，在调用树接口的时候初始化
    public ThreadLocal<Map<String,RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;

    @Autowired
    private FormTableFieldDao formTableFieldDao;

    @Autowired
    ObjDao objDao;

    /**
     * 把匹配符转换为对应的sql匹配条件
     * @param funcName
     * @param value
     * @return
     */
    private static Map<String,String> getCondition(String funcName, String value){
        // Wraps a function name and a value into a map with the keys "func" and "value".
        Map<String,String> condition = new HashMap<String, String>();
        condition.put("func", funcName);
        condition.put("value", value);
        return condition;
    }

    /**
     * 转换isnull和isnotnull
     * @param objId
     * @param fieldName
     * @param funcType
     * @param groupId
     * @return
     */
    private static Map<String,Object> convertFieldNullCondition(String objId, String fieldName, String fieldType, String funcType, String groupId){
        // Builds a null-check item of type "null". isNull is the string "true" only when funcType
        // equals FuncType.EMPTY ignoring case, otherwise "false". objId and groupId are added only
        // when they are non-empty.
        Map<String,Object> convertedItem = new HashMap<String, Object>();
        if(Util.isNotEmpty(objId)){
            convertedItem.put("objId", objId);
        }
        convertedItem.put("fieldName", fieldName);
        convertedItem.put("fieldType", fieldType);
        convertedItem.put("type", "null");
        convertedItem.put("isNull", String.valueOf(FuncType.EMPTY.value().equalsIgnoreCase(funcType)));
        if(Util.isNotEmpty(groupId)){
            convertedItem.put("groupId", groupId);
        }
        return convertedItem;
    }

    /**
     * 登记sql高级筛选
     * @param conditionJo
     * @return
     */
    public static List<Condition> conditions(JSONArray conditionJo){
        // Builds query conditions from the filter JSON. Entries of type "condition" become value
        // comparisons, and entries of type "null" become isNull or isNotNull checks. A null or
        // empty array gives an empty list, and null items in the array are skipped.
        List<Condition> conditions = new ArrayList<Condition>();
        if(conditionJo!=null && conditionJo.size()>0){
            int size = conditionJo.size();
            for (int i=0;i<size;i++){
                JSONObject jo = conditionJo.getJSONObject(i);
                if(jo!=null){
                    String type = jo.getString("type");
                    String fieldName = jo.getString("fieldName");
                    String fieldtype = jo.getString("fieldType");
                    String objId = jo.getString("objId");
                    String groupId = jo.getString("groupId");

                    boolean isDate = "Date".equalsIgnoreCase(fieldtype);
                    if("condition".equalsIgnoreCase(type)){
                        JSONArray conditionArray = jo.getJSONArray("conditions");
                        int conditionSize = conditionArray.size();
                        if(conditionSize>0){
                            //日期特殊处理，两个值的情况就转换为range参数
                            if(isDate){
                                Condition condition = new Condition();
                                condition.setObjId(Util.getLongValue(objId));
                                if(StringUtils.isNotEmpty(Util.null2String(groupId))){
                                    condition.setGroupId(Util.getLongValue(groupId));
                                }
                                condition.setConditionId(fieldName);
                                condition.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype),fieldtype));
                                // With two or more date values the condition becomes a "range"
                                // built from the first two values only. Any further entries are
                                // not read.
                                if(conditionSize>1){
                                    condition.setCompareType("range");
                                    condition.setConditionValue(getRangeValue(conditionArray));

                                }else{
                                    JSONObject obj = conditionArray.getJSONObject(0);
                                    String func = Util.null2String(obj.getString("func"));
                                    String value = Util.null2String(obj.getString("value"));
                                    // A single date bound becomes an open range: a "lt" function
                                    // with value x gives "*~x", and a "gt" function gives "x~*".
                                    // Any other function keeps the value as it is and maps it
                                    // through conditionMap.
                                    value = func.contains("lt") ? "*~" + value : (func.contains("gt") ? value + "~*" : value);
                                    condition.setCompareType(Util.null2String(conditionMap.get(func),func));
                                    condition.setConditionValue(value);
                                }
                                conditions.add(condition);
                                continue;
                            }
                            //如果字段名称和匹配符都相同，那么是多选的情况，合并到同一个条件中
                            for (int j=0;j<conditionSize;j++){
                                JSONObject cj = conditionArray.getJSONObject(j);
                                if(cj!=null){
                                    String func = Util.null2String(cj.getString("func"));
                                    String value = Util.null2String(cj.getString("value"));

                                    String compareType = Util.null2String(conditionMap.get(func),func);
                                    boolean exist = false;

                                    //针对has这种情况，需要把多个has整合到一个has中
                                    if("101".equals(objId) && EtFieldType.SELECT.value().equalsIgnoreCase(fieldtype)){ //多选
                                        for(Condition condit:conditions){
                                            // The search runs over every condition collected so
                                            // far in this call. Matching compares the compare type
                                            // and field id case-insensitively.
                                            if(condit.getCompareType().equalsIgnoreCase(compareType) && condit.getConditionId().equalsIgnoreCase(fieldName)){
                                                condit.setConditionValue(condit.getConditionValue() + "," + value);
                                                exist = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Date fields never reach this point because of the continue
                                    // above. Every non-merged entry produces its own Condition.
                                    if(!exist){
                                        Condition condition = new Condition();
                                        condition.setObjId(Util.getLongValue(objId));
                                        condition.setConditionId(fieldName);
                                        condition.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype),fieldtype));
                                        condition.setCompareType(compareType);
                                        condition.setConditionValue(value);
                                        if(StringUtils.isNotEmpty(Util.null2String(groupId))){
                                            condition.setGroupId(Util.getLongValue(groupId));
                                        }
                                        conditions.add(condition);
                                    }
                                }

                            }


                        }

                    }else if("null".equals(type)){
                        boolean isNull = jo.getBoolean("isNull");
                        Condition condition = new Condition();
                        condition.setObjId(Util.getLongValue(objId));
                        condition.setConditionId(fieldName);
                        condition.setConditionType(Util.null2String(fieldTypeMap.get(fieldtype),fieldtype));
                        condition.setCompareType(isNull ? "isNull" : "isNotNull");
                        condition.setConditionValue("");
                        if(StringUtils.isNotEmpty(Util.null2String(groupId))){
                            condition.setGroupId(Util.getLongValue(groupId));
                        }
                        conditions.add(condition);
                    }

                }

            }
        }
        return conditions;
    }

    /**
     * 获取范围参数的sql参数
     * @param array
     * @return
     */
    public static String getRangeValue(JSONArray array){
        // Joins the first two entries' values as "a~b". The array must hold at least two entries.
        // A null entry contributes an empty side, so a missing first value gives "~b".
        String value1 = "";
        String value2 = "";
        JSONObject obj = array.getJSONObject(0);
        if(obj!=null){
            value1 = Util.null2String(obj.getString("value"));
        }
        obj = array.getJSONObject(1);
        if(obj!=null){
            value2 = Util.null2String(obj.getString("value"));
        }
        return value1 + "~" + value2;
    }

    /**
     * Builds the ORDER BY clause for the object mainId. It also refills orderFieldList with the
     * columns of the non-system sort fields, which the caller appends to its select list. The
     * field metadata comes from the physical table when there is one, otherwise from the shared
     * obj_data store.
     */
    public StringBuilder getOrderBy(Long mainId, List<Map<String, Object>> orders){
    	
    	Map<String, Object> objInfosMap=new HashMap<String, Object>();
    	
    	// orderFieldList is instance state, so it must be cleared on each call. Otherwise columns
    	// from an earlier node would leak into this node's select list.
    	orderFieldList.clear();
		if (physicalTableUtil.checkIsPhysicalTableByObjId(mainId)) {
			SimpleEmployee user=new SimpleEmployee();
			user.setTenantKey(tenantKey);
			user.setId(employeeId);
			ConcurrentHashMap<String, String> fieldDbNameMap =new ConcurrentHashMap<String, String>();
			Obj obj=objDao.selectByPrimaryKey(mainId, tenantKey);
			fieldDbNameMap.putAll(physicalTableUtil.getFieldsIdToNameMap(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()),user));
			objInfosMap=remoteQueryUtil.getPhysicalInfosMap(user, obj, fieldDbNameMap);
		}else{
			objInfosMap=remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data",mainId);
		}


       List<Map<String, String>> orderFields = new ArrayList<Map<String, String>>();
       List<String> removeSysFid=new ArrayList<>();
        if(orders!=null && orders.size()>0){
        	//过滤掉排序加密字段
        	List<Long> ordrFieldIds = orders.stream().map(n-> Util.getLongValue(Util.null2String(n.get("id")))).collect(Collectors.toList());
        	List<Long> encryptOrderFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, ordrFieldIds);
        	if(Util.isNotEmpty(encryptOrderFieldIds)){
        		orders = orders.stream().filter(n-> !encryptOrderFieldIds.contains(Util.getLongValue(Util.null2String(n.get("id"))))).collect(Collectors.toList());
        	}
            for (Map<String, Object> order : orders) {
                Map<String, String> orderField = new HashMap<String, String>();
                orderField.put("objId", Util.null2String(order.get("objId")));
                orderField.put("fieldName", Util.null2String(order.get("name")));
                orderField.put("orderType", Util.null2String(order.get("orderType")));
                orderFields.add(orderField);
                
                String fid=Util.null2String(order.get("id"));
                // Non-system fields are remembered here. Their columns must later be added to the
                // select list so they can appear in ORDER BY.
                if(!ListComponentKeyUtil.isSysField(fid)){
                	removeSysFid.add(fid);
                }

            }
        }
        List<OrderField> orderBy =new ArrayList<>();
        orderField(JSONArray.parseArray(JSON.toJSONString(orderFields)),orderBy);

        StringBuilder sql = new StringBuilder();
        List<String> oFields = new ArrayList();
        List<String> oTypes = new ArrayList();
        if(orderBy!=null){
        	for(OrderField orderField : orderBy){
        		String orderFieldId = orderField.getFieldId();
        		if(orderFieldId==null || orderFieldId.trim().isEmpty()) continue;
    
        		Long objId = orderField.getObjId();
        		// A sort field with no objId is looked up on the main object.
        		if(objId==null) objId = mainId;//默认为主对象
        		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>)objInfosMap.get("objIdFieldIdFieldMap");
        		ModuleField moduleField = objIdFieldIdFieldMap.get(objId).get(orderFieldId);
        		String oField = moduleField.getFieldColumn();
        		if(removeSysFid.contains(orderFieldId)){
        			orderFieldList.add(oField);
        		}
        		// Number fields get "+0" to force numeric ordering. For example, 10 then sorts
        		// after 9 rather than before 2. PostgreSQL and SQL Server are excluded and keep
        		// the bare column.
        		if("Number".equals(moduleField.getFieldType()) && !ebuilderDBUtil.isPostgre() && !ebuilderDBUtil.isSqlserver()){
        			oField = oField + "+0";//转换成数字类型排序
        		}
        		oFields.add(oField);
        		// A null isAsc, which comes from an orderType other than ASC or DESC, sorts
        		// descending.
        		if(orderField.getIsAsc()!=null && orderField.getIsAsc()){
        			oTypes.add(" ASC");
        		}else{
        			oTypes.add(" DESC");
        		}
      
        	}
        }

        // When no usable sort field remains, the order falls back to newest first, with ID as the
        // tie-breaker.
        if (oFields.size()<=0){
        	oFields.add("CREATE_TIME");
        	oTypes.add(" DESC");
        	
        	oFields.add("ID");
        	oTypes.add(" DESC");
        }
        // 拼接排序语句
        if (oFields.size()>0 && oFields.size() == oTypes.size()){
            sql.append(" ORDER BY ");
            for (int i = 0; i<oFields.size(); i++){
                if(i != 0) sql.append(",");
                sql.append(oFields.get(i));
                sql.append(oTypes.get(i));
            }

        }
        return sql;
    }
    
    
    /**
     * Turns JSON order entries into OrderField objects. Entries without fieldName or orderType are
     * skipped.
     */
    private static void orderField(JSONArray orderJo, List<OrderField> orderBy){
        if(orderJo!=null && !orderJo.isEmpty()){
            for(int i=0;i<orderJo.size();i++){
                JSONObject jo = orderJo.getJSONObject(i);
                if(jo!=null && jo.containsKey("fieldName")){
                    String objId = jo.getString("objId");
                    String fieldName = jo.getString("fieldName");
                    String orderType = jo.getString("orderType");
                    if(orderType!=null){
                        OrderField orderField = new OrderField();
                        orderField.setFieldId(objId);
                        orderField.setFieldId(fieldName);
                        if("ASC".equalsIgnoreCase(orderType)){
                            orderField.setIsAsc(true);
                        }else if("DESC".equalsIgnoreCase(orderType)){
                            orderField.setIsAsc(false);
                        }
                        orderBy.add(orderField);
                    }
                }
            }
        }
    }

    /**
     * 主要是为了处理多选的组合字段的显示
     * @param objId
     * @param fieldId
     * @param fieldType
     * @return
     */
    public String getFieldName(String objId,String fieldId, String fieldType){
        String fieldName="";
        if("".equals(objId) || "".equals(fieldId)){
            return fieldName;
        }
        if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
            fieldName = "(select " + ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", fieldId, false) + " )";
        }else{
            fieldName = getSystemKey(fieldId);
            if(Util.isEmpty(fieldName)){
               Map<String,Object> keyField = fieldPublicDao.getFieldByIdMap(Util.getLongValue(fieldId),tenantKey);
                fieldName = "field_"+keyField.get("number");
            }
        }
        return fieldName;
    }
    
    
    /**
     * A system key is used directly. Otherwise the column name is read from the physical form
     * table definition of the field.
     */
    public String getPhysicalFieldName(Obj obj,String fieldId, String fieldType){
        String fieldName="";
        obj.getTableName();
        if(Util.isEmpty(obj.getId()) || Util.isEmpty(fieldId)){
            return fieldName;
        }

        fieldName = getSystemKey(fieldId);
        if(Util.isEmpty(fieldName)){//用组件key取固定的字段名称；否则就要组件id取实际的字段名称
        	FormTableField searchField = new FormTableField();
        	FormField formField=new FormField();
        	formField.setId(Util.getLongValue(fieldId));
        	searchField.setFormField(formField);
        	searchField.setTenantKey(tenantKey);
        	FormTableField keyField=formTableFieldDao.getByFieldId(searchField);
            fieldName = keyField.getColumnName();
        }
        
        return fieldName;
    }

    /**
     * Returns true when no data row or child node is found under the node, meaning the node is a
     * leaf.
     */
    public boolean checkHaveChildrenForCurrentNode(String detailid, String supid) {
        boolean isLeaf = true;
        List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
        tlist = checkCurrentNodeDataHaveChildren(detailid, supid);
        if (tlist.size()>0){
            isLeaf = false;
        }
        return isLeaf;
    }
    
    
    /**
     * 查找当前节点下的数据，并且判断子节点是否会有数据，
     * 如果下一层节点有数据则继续向下查找，
     * 否则说明当前节点是叶子节点
     *
     * @param detailid    当前层级节点
     * @param supid       上结点id值
     * @return
     */
    public List<WeaTreeNode> checkCurrentNodeDataHaveChildren(String detailid, String supid) {
        List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
        //需要在内存中搜索到上级节点
        Map<String, Object> currentNode = new HashMap<String, Object>();
        for (Map<String, Object> node : nodes) {
            if (detailid.equals(node.get("id"))) {
            	currentNode.putAll(node);
                break;
            }
        }

        String objId = "";
        Map<String, Object> primaryKey = null;
        
        // The root ids "" and "0" have no data of their own, so the query is skipped and only the
        // child configs below are checked.
        if(!"".equals(detailid) && !"0".equals(detailid)) {
        	JSONObject params = getBaseParams(currentNode);
        	objId = Util.null2String(params.getString("mainId"));
        	
        	primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("primaryKey"))), tenantKey);
			 Map<String,Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("showField"))),tenantKey);
			 List<Map<String, Object>> orders = (List<Map<String, Object>>)currentNode.get("orderFields");
			 Map<String, Object> icon = (Map<String, Object>)currentNode.get("icon");
			 String iconPath = "";
			 if(!Util.isEmpty(icon)){
				 iconPath = Util.null2String(icon.get("path")); 
			 }
			 
			 
            String selectSql = "";
            Obj obj=objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
            boolean isPhysical=physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
            String sqlFrom = "";
            //查询是否走权限配置
            Map<String, Object> dataSet =  (Map<String, Object>)currentNode.get("dataset");//数据集
            // The dataset decides whether the FROM clause applies the user's data permissions.
            boolean noRightLimit = isNoRightLimit(dataSet);
            if(isPhysical){
            	String backFields=getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<String, Object>(), new HashMap<String, Object>(), null);
            	sqlFrom=getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                
                selectSql = backFields;
            }else{
            	selectSql = getSelectSql(objId, primaryKey, showfield, null);
            	sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
            }
 
            
			 
			RefreshTreeDTO filterDTO = null;
			//刷新树
			if(Util.isNotEmpty(refreshFilter.get())){
				Map<String,RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
				filterDTO = refreshTreeDTOMap.get(Util.null2String(currentNode.get("id")));
			}
            String sqlWhere ="";
    		sqlWhere += getSqlWhere(objId, currentNode,filterDTO);
            StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);
            //按字段排序要追加额外字段
            if(Util.isNotEmpty(orderFieldList)){
            	selectSql=(selectSql + "," + String.join(",", orderFieldList));
            }

            // 上依指针
            Map<String,Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("prevPointer"))),tenantKey);
            String tableSup = "";
            String tableSupType = "";
            if(prevPointer!=null){
            	tableSup = Util.null2String(prevPointer.get("fieldId"));
            	tableSupType = Util.null2String(prevPointer.get("componentKey"));
			 }
            
			if(prevPointer!=null && prevPointer.size()>0) { // 上级指针
				String fieldName = "";
				if(isPhysical){
					fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
				}else{
					fieldName = getFieldName(objId, tableSup, tableSupType);
				}
				
				// && binds before ||. The parent filter applies whenever supid is a real id, or
				// whenever the tree is not in init mode. Otherwise only top-level rows are taken,
				// whose parent pointer is '0', null or empty.
				if (!supid.equals("") && !supid.equals("0") || !isinit.equals("true")) {
					// supid is escaped before it is placed inside the quoted literal.
					sqlWhere = sqlWhere + " and (" + fieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "') ";
				}
				else
					sqlWhere = sqlWhere + " and ("+ fieldName +" = '0' or "+fieldName+" is null or "+fieldName+" = '') ";
			}else{
				// Without a parent pointer, no rows can belong under a specific parent. "1=2"
				// returns nothing, except for the initial root load.
				if (!supid.equals("") && !supid.equals("0") || !isinit.equals("true"))
					sqlWhere = sqlWhere + " and 1=2 ";
			}
			
			selectSql = selectSql + " " + sqlFrom + "  " + sqlWhere + " " + orderBy;
            List<Map<String, Object>> datas = fieldDao.executeSelectSql(selectSql);
            for (Map<String, Object> data : datas) {
                Map<String, Object> customParameters = new HashMap<String, Object>();
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String primary_id = Util.null2String(data.get("primaryKey"));
                if(data.containsKey("primary_id")){
                	primary_id = Util.null2String(data.get("primaryKey_id"));
                }
                // Child ids are prefixed with the node config id, as in "nodeA_123", so ids stay
                // distinct across node levels.
                weaTreeNode.setId(detailid + "_" + primary_id);
                weaTreeNode.setContent(Util.null2String(data.get("content")));
                weaTreeNode.setTitle(Util.null2String(data.get("content")));
                weaTreeNode.setIcon(iconPath);
                weaTreeNode.setCustomParameters(customParameters);
                tlist.add(weaTreeNode);
                // One row is enough to know that the node has children.
                break;//只需要查到一条数据就可以了
            }
            

        }
        
        // When the node's own data yields nothing, the next level of node configs is checked. For
        // the root "0", the next level is the configs whose parentNode is "".
        if(tlist.size() == 0){
            List<Map<String, Object>> nextLevelNodes = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> node : nodes) {
                if("0".equals(detailid)){
                    if("".equals(node.get("parentNode"))){
                    	Map<String, Object> nextLevelNode = new HashMap<String, Object>();
                    	nextLevelNode.putAll(node);
                    	nextLevelNodes.add(nextLevelNode);
                    }
                }else{
                    if(detailid.equals(node.get("parentNode"))){
                    	Map<String, Object> nextLevelNode = new HashMap<String, Object>();
                    	nextLevelNode.putAll(node);
                    	nextLevelNodes.add(nextLevelNode);
                    }
                }

            }
            String supPrimaryKey = "";
            String supPrimaryKeyType = "";
            if (primaryKey != null && primaryKey.containsKey("fieldId")){
            	supPrimaryKey = Util.null2String(primaryKey.get("fieldId"));
            	supPrimaryKeyType = Util.null2String(primaryKey.get("componentKey"));
            }
            //解析数据集合
			Map<String, Object> dataSet = Optional.ofNullable((Map<String, Object>)currentNode.get("dataset")).orElse(new HashMap<String, Object>());
			String tableId = Util.null2String(dataSet.get("id"));
			String groupId = Util.null2String(dataSet.get("groupId"));
			String sourceType = Util.null2String(dataSet.get("type"));
			Long appId = EbRuntimeHelper.extractAppIdFromDataSet(dataSet);
            DataSource dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
            tlist = checkNextLevelDataHaveChildren(tlist,nextLevelNodes,detailid,supid,supPrimaryKey,supPrimaryKeyType,objId, dataSource);
        }
 
        return tlist;
    }

}

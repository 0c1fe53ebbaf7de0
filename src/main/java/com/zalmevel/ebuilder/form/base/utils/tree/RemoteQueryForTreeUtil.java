/*
 * Builds the SQL filter text that a remote tree query appends after its own WHERE clause, from the
 * field metadata of a form object. getObjInfosMap first assembles a shared objInfosMap: per-object
 * maps of fields keyed by lowercased field id and by column name, plus a map from object id to
 * physical table. generateConditionsSql then reads that map while turning a list of Condition
 * objects into " AND ..." fragments. Conditions with an existsId become EXISTS subqueries,
 * conditions sharing a groupId are ORed inside one parenthesised group, and the rest are ANDed.
 * getPhysicalInfosMap builds the two field maps for a physical table from a field-to-column-name
 * map.
 */
package com.zalmevel.ebuilder.form.base.utils.tree;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldDao;
import com.zalmevel.common.security.rpc.SecurityUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.teams.etform.base.query.Condition;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.ebuilder.teams.etform.base.query.Query;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton bean whose fields hold only injected collaborators and one static list, so no
 * per-query state is kept between calls.
 */
@Component
public class RemoteQueryForTreeUtil {
	private static Logger logger = LoggerFactory.getLogger(RemoteQueryForTreeUtil.class);


	@Autowired
	private FormService         formService;
	
	@Autowired
	private FieldDao fieldDao;

	@Autowired
	private FormFieldDao					formFieldDao;
	
	
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;

	@Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
	
	@Autowired
	private FieldPublicDao fieldPublicDao;
	
	/**
	 * Lowercased field ids that are dropped when the field maps are built, so they never get a
	 * column entry; generateCondition recognises them by condition id instead.
	 */
	public static List<String> noShowFields = new ArrayList<String>();
	
	static {
		noShowFields.add("approval_filter");     //审批状态
		noShowFields.add("filter");   	//快捷的自定义条件例如:我关注
	}

	
	/**
	 * 获取 模块相关对象信息
	 */
	public Map<String, Object> getObjInfosMap(String tenantKey, String module, Long mainId) {
		// Keys put here ("objIdFieldIdFieldMap", "objIdFieldColumnFieldMap", "objIdObjMap",
		// "joinTables") are looked up by these exact strings in generateCondition,
		// getFullFieldColumn, getTable and generateConditionsSql.
		Map<String, Object> objInfosMap = new HashMap<String, Object>();
		
		
		// Yields "0,<mainId>", for example "0,1001"; the 0 entry collects public fields that are
		// later merged into each real object.
		String objIds = getObjIds(tenantKey, module, mainId);
		Map<String, Map<Long, Map<String, ModuleField>>>  result = getObjIdFieldIdOrColumnFieldMap(tenantKey, objIds, mainId);
		
		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = result.get("objIdFieldIdFieldMap");
		Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = result.get("objIdFieldColumnFieldMap");
		
		objInfosMap.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
		objInfosMap.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);

		
		// ListOrderedMap keeps insertion order, so the main object stays the first entry.
		Map<Long, Map<String, Object>> objIdObjMap = new ListOrderedMap<>();
		List<Map<String,Object>> joinTables = new ArrayList<Map<String,Object>>();
		
		// The entry's "objId" equals its map key, which is what getTable compares before returning
		// "table".
		Map<String, Object> table = new HashMap<>(1);
		table.put("objId", mainId);
		table.put("table", "EBDF_DATA");
		objIdObjMap.put(mainId, table);

		
		// When the id list has more than three entries, the third and fourth ids (indices 2 and 3)
		// are taken as source and target objects and mapped to the same data table.
		if("obj_rel".equals(module) && objIds.split(",").length > 3) {
			String[] objIdArr = objIds.split(",");
			
			Long sourceObjId = Long.parseLong(objIdArr[2]);
			Long targetObjId = Long.parseLong(objIdArr[3]);

			table = new HashMap<>(1);
			table.put("objId", sourceObjId);
			table.put("table", "EBDF_DATA");
			objIdObjMap.put(sourceObjId, table);

			table = new HashMap<>(1);
			table.put("objId", targetObjId);
			table.put("table", "EBDF_DATA");
			objIdObjMap.put(targetObjId, table);
		}
		
		objInfosMap.put("objIdObjMap", objIdObjMap);
		
		// Left empty here; it is only carried in the map for callers that read "joinTables".
		objInfosMap.put("joinTables", joinTables);

		return objInfosMap;
	}
	
	/**
	 * Returns "0," followed by mainId; tenantKey and module are not read, so for mainId 42 the
	 * result is "0,42" regardless of module.
	 */
	public String getObjIds(String tenantKey, String module, Long mainId) {
		StringBuilder temp = new StringBuilder("0,");//公共字段
		temp.append(mainId);
		
		return temp.toString();
	}

	/**
	 * 获取 表单字段Map objIdFieldIdFieldMap,objIdFieldColumnFieldMap
	 */
	private Map<String, Map<Long, Map<String, ModuleField>>> getObjIdFieldIdOrColumnFieldMap(String tenantKey, String objIds, Long mainId) {
		// Both maps are keyed by objId and hold the same ModuleField instances, which this loop
		// mutates by setting componentKey and fieldColumn.
		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = new HashMap<>();
		Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = new HashMap<>();
		
		List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = fieldPublicDao.getFields(mainId, tenantKey);
		// Keyed by the form field id as a string, so a field picks up a componentKey only when its
		// lowercased fieldId equals that id text.
		Map<String, FormField> formFieldInfo = getFormFieldInfo(tenantKey, mainId);//表单字段配置
		for (ModuleField field : fields) {
			String fieldId = field.getFieldId().toLowerCase();
			if(noShowFields.indexOf(fieldId)>-1){
				continue;
			}
			if(formFieldInfo.containsKey(fieldId)){
				FormField formField= formFieldInfo.get(fieldId);
                field.setComponentKey(formField.getComponentKey());
			}
			
			// Number 0 means the column is the field id itself; any other number gives
			// "field_<number>", for example number 7 gives column "field_7".
			Integer number = field.getNumber();
			
			String fieldColumn = null;
			if(number==0) {
				fieldColumn = fieldId;
			}else {
				StringBuilder temp = new StringBuilder();
				temp.append("field_");
				temp.append(number);
				fieldColumn = temp.toString();
			}
			
			field.setFieldColumn(fieldColumn);
			
			Long objId = field.getObjId();
			// Inner maps are created lazily the first time an objId is seen.
			Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(objId);
			if(fieldIdFieldMap==null) {
				fieldIdFieldMap = new HashMap<>();
				objIdFieldIdFieldMap.put(objId, fieldIdFieldMap);
			}
			// A second field with the same lowercased id under the same objId replaces the first.
			fieldIdFieldMap.put(fieldId, field);
			
			
			Map<String, ModuleField> fieldColumnFieldsMap = objIdFieldColumnFieldMap.get(objId);
			if(fieldColumnFieldsMap==null) {
				fieldColumnFieldsMap = new HashMap<>();
				objIdFieldColumnFieldMap.put(objId, fieldColumnFieldsMap);
			}
			fieldColumnFieldsMap.put(fieldColumn, field);
		}
		
		
		// Guarantees every non-zero id from objIds has (possibly empty) entries, so
		// getFullFieldColumn finds a map for it instead of throwing.
		for(String objIdStr : objIds.split(",")) {
			if(objIdStr.equals("0")) {
				continue;
			}
			Long objId = Long.parseLong(objIdStr);
			
			if(!objIdFieldIdFieldMap.containsKey(objId)) {
				objIdFieldIdFieldMap.put(objId, new HashMap<>());
			}
			if(!objIdFieldColumnFieldMap.containsKey(objId)) {
				objIdFieldColumnFieldMap.put(objId, new HashMap<>());
			}
		}
		
		//公共字段
		Map<String, ModuleField> commonFieldIdFieldMap = objIdFieldIdFieldMap.get(0L);
		// Public fields stored under objId 0 are copied into each other object and key 0 is then
		// removed, so no lookup by objId 0 succeeds afterwards; putAll overwrites, so a public
		// field replaces an object's own field with the same id, e.g. both having "name" keeps the
		// public one.
		if(commonFieldIdFieldMap!=null) {
			for(Entry<Long, Map<String, ModuleField>> entry : objIdFieldIdFieldMap.entrySet()) {
				if(entry.getKey().longValue()!=0) {
					entry.getValue().putAll(commonFieldIdFieldMap);
				}
			}
			
			objIdFieldIdFieldMap.remove(0L);
			
			for(Entry<Long, Map<String, ModuleField>> entry : objIdFieldColumnFieldMap.entrySet()) {
				if(entry.getKey().longValue()!=0) {
					// The column map has a 0 entry whenever the id map does, because both are
					// filled in the same loop iteration.
					entry.getValue().putAll(objIdFieldColumnFieldMap.get(0L));
				}
			}
			
			objIdFieldColumnFieldMap.remove(0L);
		}
		
		Map<String, Map<Long, Map<String, ModuleField>>> result = new HashMap<>();
		
		result.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
		result.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);
		
		
		return result;
	}
	
	
	
	/**
	 * 获取表单字段配置
	 */
	public Map<String,FormField> getFormFieldInfo(String tenantKey, Long mainId) {
		// A missing form yields a null formId that is still passed to getByForm; a null field list
		// gives an empty map.
		Form form = formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, mainId, tenantKey);
		Long formId = form == null ? null : form.getId();
		List<FormField> formFields = formFieldDao.getByForm(formId, tenantKey);
		
		Map<String, FormField> result = new HashMap<>();
		
		if(formFields!=null) {
			for(FormField item : formFields) {
				result.put(item.getId()+"", item);
			}
		}
		
		return result;
	}


	/**
	 * 构造远程查询的 筛选条件 sql
	 */
	public String generateConditionsSql(String tenantKey, Long employeeId, String module, 
			Long mainId, Map<String, Object> objInfosMap, Query query) {
		// Passes the query's own condition list, which the overload below modifies by removing
		// conditions that carry an existsId.
		return generateConditionsSql(tenantKey, employeeId, module, mainId, objInfosMap, query, query.getConditions(), false);
	}
	
	
	/**
	 * 构造远程查询的 筛选条件 sql
	 */
	@SuppressWarnings("unchecked")
	public String generateConditionsSql(String tenantKey, Long employeeId, String module,
			Long mainId, Map<String, Object> objInfosMap, Query query, List<Condition> conditions, boolean ignoreStatus) {
		
		// The result is either empty or starts with " AND", so it can be appended directly after
		// an existing WHERE clause.
		StringBuilder sql = new StringBuilder();
		
		
		Boolean hasStatus = false;
		
		if (conditions != null && !conditions.isEmpty()) {
			//1.处理主从表或者子表表达式
			Map<Long, List<Condition>> existsIdConditionsMap = null;
			
			// Iterates backwards so remove(i) never shifts an element not yet visited; each
			// existsId list therefore holds its conditions in reverse of their original order.
			for (int i=conditions.size()-1;i>-1;i--) {
				Condition condition = conditions.get(i);
				Long existsId = condition.getExistsId();
				
				if(existsId!=null) {
					if(existsIdConditionsMap==null) {
						existsIdConditionsMap = new HashMap<>();
					}
					
					List<Condition> tempList = existsIdConditionsMap.get(existsId);
					if(tempList==null) {
						tempList = new ArrayList<>();
						existsIdConditionsMap.put(existsId, tempList);
					}
					
					tempList.add(condition);
					conditions.remove(i);
				}
			}
			
			//2.处理主表部分
			if(!conditions.isEmpty()) {
				// Only conditions without an existsId remain in the list at this point and are
				// applied to the main rows.
				String subSql = _generateConditionsSql(tenantKey, employeeId, mainId, objInfosMap, conditions, hasStatus);
				sql.append(subSql);
			}
			
			//3.处理子表部分
			if(existsIdConditionsMap!=null) {
				// The EXISTS clauses follow HashMap iteration order, not the order of the input
				// conditions.
				for(List<Condition> eixstsConditions : existsIdConditionsMap.values()) {
					String subSql = _generateConditionsSql(tenantKey, employeeId, mainId, objInfosMap, eixstsConditions, hasStatus);
					if(subSql.length()>0) {
						StringBuilder existsSql = new StringBuilder(" AND EXISTS ( SELECT 1 FROM ");
						
						// The table is chosen from the first condition in the group, which,
						// because of the backward scan, is the last one with that existsId in the
						// original list.
						Long objId = eixstsConditions.get(0).getObjId(); 
						
						Map<Long, Map<String, Object>> objIdObjMap = (Map<Long, Map<String, Object>>)objInfosMap.get("objIdObjMap");
						// Conditions on an object not in the map were built on the main object's fields.
						Map<String, Object> obj = objIdObjMap.getOrDefault(objId, objIdObjMap.get(mainId));
						// mainTable comes from the entry's "table" value; the fragment is scoped
						// to the tenant through the TENANT_KEY filter.
						String mainTable = (String)obj.get("table");
						
						existsSql.append(mainTable);
						existsSql.append(" WHERE ");
						existsSql.append(mainTable);
						existsSql.append(".TENANT_KEY='");
						// The tenant key goes through SecurityUtil.ecodeForSql before being placed
						// in quotes; subSql begins with " AND", so it chains after the tenant
						// filter, e.g. " AND EXISTS ( SELECT 1 FROM EBDF_DATA WHERE
						// EBDF_DATA.TENANT_KEY='t1' AND x=1 LIMIT 1 )".
						existsSql.append(SecurityUtil.ecodeForSql(tenantKey));
						existsSql.append("'"); 
						existsSql.append( subSql);
						existsSql.append( " LIMIT 1 )");
						
						sql.append(existsSql);
					}
				}
			}
		}

		return sql.toString(); 
	}
	
	
	/**
	 * 构造远程查询的 筛选条件 sql
	 * 
	 * @param hasStatus 是否已经存在 data_status 字段
	 */
	private String _generateConditionsSql(String tenantKey,Long employeeId, Long mainId,Map<String, Object> objInfosMap, List<Condition> conditions,Boolean hasStatus) {
		
		// Ungrouped conditions each add " AND <cond>", grouped ones are ORed inside " AND ( ...
		// )"; for a ungrouped and b, c in group 5 the output is " AND a AND ( b OR c )". Null or
		// empty fragments are skipped, and a group whose fragments are all empty adds nothing.
		StringBuilder sql = new StringBuilder();
		
		if (conditions != null && !conditions.isEmpty()) {
			List<Condition> andConditions = new ArrayList<>();
			Map<Long, List<Condition>> groupIdConditionsMap = null;
			for (Condition condition: conditions) {
				Long groupId = condition.getGroupId();
				
				if(groupId!=null) {
					if(groupIdConditionsMap==null) {
						groupIdConditionsMap = new HashMap<>();
					}
					
					List<Condition> tempList = groupIdConditionsMap.get(groupId);
					if(tempList==null) {
						tempList = new ArrayList<>();
						groupIdConditionsMap.put(groupId, tempList);
					}
					
					tempList.add(condition);
					continue;
				}
				
				andConditions.add(condition);
			}
			
			//1.先处理非分组
			for(Condition condition : andConditions) {
				String subSql = generateCondition(tenantKey, employeeId, mainId, objInfosMap, condition, hasStatus);
				
				if(subSql!=null && !subSql.isEmpty()) {
					sql.append(" AND");
					sql.append(subSql);
				}
			}
			
			//2.再处理分组
			if(groupIdConditionsMap!=null) {
				// Groups are emitted in HashMap iteration order.
				for(List<Condition> groupConditions : groupIdConditionsMap.values()) {
					
					StringBuilder groupSql = new StringBuilder();
					
					for(int i=0;i<groupConditions.size();i++) {
						Condition condition = groupConditions.get(i);
						
						String subSql = generateCondition(tenantKey, employeeId, mainId, objInfosMap, condition, hasStatus);
						
						if(subSql!=null && !subSql.isEmpty()){
							if(groupSql.length()>0) {
								groupSql.append(" OR");
							}
							groupSql.append(subSql);
						}
					}
					
					if(groupSql.length()>0) {
						sql.append(" AND (");
						sql.append(groupSql);
						sql.append(" )");
					}
				}
			} 
		}
		
		return sql.toString();
		
	}

  /**
   * Returns a fragment that starts with a space, null for a blank condition id, or "" when nothing
   * applies; the checks run in a fixed order: the filter pseudo field, field lookup, TextArea
   * exclusion, null checks, then special ids (data_status, approval_filter, creator/updater,
   * flow_status) before the type-based branches.
   */
  @SuppressWarnings("unchecked")
  private String generateCondition(String tenantKey, Long employeeId, Long mainId,Map<String, Object> objInfosMap,
      Condition condition, Boolean hasStatus) {
    StringBuilder sql = new StringBuilder();

    String conditionId = condition.getConditionId();

    if (conditionId == null || conditionId.trim().isEmpty()) {
      return null;
    }

    boolean isMoreValues = false;

    String conditionValue = condition.getConditionValue();
    List<Object> conditionValues = condition.getConditionValues();

    // A non-empty value list switches the string branches from single-value to multi-value SQL.
    if (conditionValues != null && !conditionValues.isEmpty()) {
      isMoreValues = true;
    }

    //1.处理 自定义条件
    if ("filter".equals(conditionId)) {
      if ("watched".equals(conditionValue)) {
        sql.append(" ID IN (");
        sql.append(" SELECT BELONG_ID FROM WATCH WHERE EMPLOYEE_ID=");
        sql.append(employeeId);
        sql.append(" AND OBJ_ID=");
        sql.append(mainId);
        sql.append(" )");
      }

      return sql.toString();
    }

    // A condition without an objId is resolved against the main object.
    Long objId = condition.getObjId();
    if (objId == null){
      objId = mainId;
    }

    Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>) objInfosMap
        .get("objIdFieldIdFieldMap");
    Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(objId);
    ModuleField field = null;
      // With no field map for the objId, the method falls through to the final return of "".
      if (fieldIdFieldMap != null) {
          field = fieldIdFieldMap.get(conditionId.toLowerCase());

        // TextArea fields never produce a condition.
        if (field != null && "TextArea".equals(field.getComponentKey())){
          return "";
        }

        // A stand-alone "id" condition gets a field built here so the typed branches can run;
        // since it is not in the map, getFullFieldColumn falls back to the column name "id".
        if (field == null && "id".equals(conditionId)) {
          field = new ModuleField();
          field.setNumber(0);
          field.setFieldName("id");
          field.setObjId(0L);
          field.setId(9L);
          field.setFieldType("String");
          field.setFieldId("id");
          field.setMultiSelect(false);
        }

        // Typically a table-qualified, backtick-quoted column such as "EBDF_DATA.`field_7`"; a
        // field id absent from the map is used as the column name.
        String fullFieldColumn = getFullFieldColumn(objInfosMap, objId, conditionId.toLowerCase());

        String conditionType = condition.getConditionType();
        String compareType = condition.getCompareType();

        if ("isNull".equals(compareType) || "isNotNull".equals(compareType)) {

          // Multi-select values are checked through formdata_option rows joined to formdata_detail
          // and correlated with ebdf_data.form_data_id, rather than through the data column.
          if(field != null && (field.getMultiSelect()
              || ComponentKeyUtil.isDoMultiSelect(field.getComponentKey()))){
            String sqlWhere = "";
            if("isNull".equals(compareType)){
              sqlWhere = " not exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=ebdf_data.form_data_id and d.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and o.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"'  and d.field_id="+field.getFieldId()+") ";
            }else{
              sqlWhere = "  exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=ebdf_data.form_data_id and d.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and o.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and d.field_id="+field.getFieldId()+") ";
            }
            sql.append(sqlWhere);
          }else{
            sql.append(" ");
            sql.append(fullFieldColumn);
            sql.append("isNull".equals(compareType) ? " IS NULL" : " IS NOT NULL");
          }
          return sql.toString();
        } else {

          // With neither a value nor a non-empty list, nothing is appended and the method returns
          // "".
          if (conditionValue != null || (conditionValues != null && !conditionValues.isEmpty())) {
            conditionValue = conditionValue == null ? null : conditionValue.trim();

            // The value is emitted as a plain number, so a non-numeric status makes toSqlNumber
            // throw NumberFormatException.
            if ("data_status".equals(conditionId)) {
              sql.append(" ");
              sql.append(fullFieldColumn);
              sql.append("=");
              sql.append(toSqlNumber(conditionValue));

              hasStatus = true;

              return sql.toString();
            }

            // Passes mainId as the object id for the approval lookup.
            if ("approval_filter".equals(conditionId)) {
              addApprovalCondition(sql, tenantKey, employeeId, mainId, conditionValue);

              return sql.toString();
            }

            //创建人/更新人字段，currentData 替换为当前人员
            if ("creator".equals(conditionId) || "updater".equals(conditionId)) {
              if (conditionValue == null) {
                // A list value is joined with commas, e.g. [9, 15] becomes "9,15".
                conditionValue = conditionValues.stream().map(String::valueOf).collect(Collectors.joining(","));
              }
              sql.append(" ");
              sql.append(fullFieldColumn);
              // "eq" yields IN and any other compare type yields NOT IN.
              sql.append("eq".equals(compareType) ? " IN (" : " NOT IN (");
              sql.append("'");
                // "currentData" is replaced by the current employee id before escaping, and commas
                // become "','" to form a quoted list, e.g. "currentData,15" with employee 9 gives
                // IN ('9','15').
                if(conditionValue.contains("currentData")){
                    sql.append(SecurityUtil.ecodeForSql(conditionValue.replace("currentData", employeeId.toString())).replace(",","','"));
                }else {
                    sql.append(SecurityUtil.ecodeForSql(conditionValue).replace(",","','"));
                }
              sql.append("'");
              sql.append(")");
              return sql.toString();
            }

            //审批公共字段
            if ("flow_status".equals(conditionId)) {
              sql.append(" ");
              sql.append(fullFieldColumn);
              // Each comma-separated value is escaped and quoted separately, e.g. "1,3" with "eq"
              // gives " IN ( '1','3' )".
              String[] valueArr = conditionValue.split(",");
              sql.append("eq".equals(compareType) ? " IN ( " : " NOT IN ( ");
              for (int i = 0; i < valueArr.length; i++) {
                if (i > 0) {
                  sql.append(",");
                }
                sql.append("'");
                sql.append(SecurityUtil.ecodeForSql(valueArr[i]));
                sql.append("'");
              }
              sql.append(" )");
              return sql.toString();
            }

            // The remaining branches need field metadata, so an unknown field contributes nothing.
            if (field == null) {
              return "";
            }

            sql.append(" ");

            // 判断是否多选字段
            boolean relatedField = false;
            // An empty value becomes "-1" so the option subquery matches no option; eq, like,
            // startWith and endWith test for a matching option, every other compare type tests for
            // its absence.
            if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(field.getComponentKey())) {
              relatedField = true;
              String sqlWhere = "";
              if(StringUtil.isEmpty(conditionValue)){//当值为空的时候,匹配不到数据
                conditionValue="-1";
              }
              conditionValue= Util.converString(SecurityUtil.ecodeForSql(conditionValue));
              if("eq".equals(compareType)||"like".equals(compareType)||"startWith".equals(compareType)||"endWith".equals(compareType)){
                  sqlWhere = "  exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=ebdf_data.form_data_id and d.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and o.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and o.option_id in ("+conditionValue+") and d.field_id="+ field.getFieldId()+") ";
              }else{
                  sqlWhere = " not exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=ebdf_data.form_data_id and d.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and o.tenant_key='"+SecurityUtil.ecodeForSql(tenantKey)+"' and o.option_id in ("+conditionValue+") and d.field_id="+ field.getFieldId()+") ";
              }
                sql.append(sqlWhere);
            }

            StringBuffer fieldcolumn = new StringBuffer();
            fieldcolumn.append(fullFieldColumn);

            // Text-like condition types use the column directly, except for Ebuilder components
            // and multi-select fields already handled above.
            if (!"Ebuilder".equals(field.getComponentKey())
                && ("String".equals(conditionType)
                || "LocationCountry".equals(conditionType)
                || "LocationProvince".equals(conditionType)
                || "LocationCity".equals(conditionType)
                || "LocationDistrict".equals(conditionType))
                && !relatedField) {
              sql.append(fieldcolumn.toString());

              if ("like".equalsIgnoreCase(compareType) || "notlike".equalsIgnoreCase(compareType)) {
                if(!isMoreValues) {
                  // The value is prefixed with the declared escape character '/', e.g. "ab" gives
                  // LIKE CONCAT('%','/ab','%' ) escape '/'.
                  sql.append("like".equals(compareType)?" LIKE CONCAT('%','":" NOT LIKE CONCAT('%','" );
                  sql.append("/" + SecurityUtil.ecodeForSql(conditionValue));
                  sql.append("','%' ) escape '/' ");
                }else {
                  // Several values become one OR chain, e.g. ["a","b"] with like gives " IS NOT
                  // NULL AND ( col LIKE '%a%' OR col LIKE '%b%' )"; notlike wraps the chain in
                  // NOT.
                  sql.append("like".equals(compareType)?" IS NOT NULL AND ( " : " IS NOT NULL AND NOT ( " );

                  for(int i=0;i<conditionValues.size();i++) {
                    if(i>0) {
                      sql.append(" OR ");
                    }
                    sql.append(fieldcolumn.toString());
                    sql.append(" LIKE '%");
                    sql.append(SecurityUtil.ecodeForSql(String.valueOf(conditionValues.get(i))));
                    sql.append("%'");
                  }

                  sql.append(" )");
                }
              } else if ("startWith".equals(compareType) || "endWith".equals(compareType)) {
                  if(!isMoreValues) {
                      // startWith puts the wildcard only after the value and endWith only before
                      // it, e.g. startWith "ab" gives LIKE CONCAT('','/ab','%')  escape '/'.
                      sql.append("startWith".equals(compareType)?" LIKE CONCAT('','":"  LIKE CONCAT('%','");
                      sql.append("/" + SecurityUtil.ecodeForSql(conditionValue));
                      sql.append("startWith".equals(compareType)?"','%') ":"','') ");
                      sql.append(" escape '/'");
                  }else {

                      sql.append(" IS NOT NULL AND ( " );

                      for(int i=0;i<conditionValues.size();i++) {
                        if(i>0) {
                          sql.append(" OR ");
                        }
                        sql.append(fieldcolumn.toString());
                        sql.append("startWith".equals(compareType)?" LIKE '":" LIKE '%");
                        sql.append(SecurityUtil.ecodeForSql(String.valueOf(conditionValues.get(i))));
                        sql.append("startWith".equals(compareType)?"%'":"'");
                      }

                      sql.append(" )");
                  }

              } else if ("eq".equals(compareType) || "neq".equals(compareType)) {

                if(!isMoreValues) {

                  // A single value is compared through CONCAT, e.g. eq "x" gives "=CONCAT('x')".
                  sql.append("eq".equals(compareType) ? "=CONCAT('" : "!=CONCAT('");

                  sql.append(SecurityUtil.ecodeForSql(conditionValue));
                  sql.append("')");
                }else {
                  sql.append("eq".equals(compareType)?" IN ( " : " NOT IN ( " );

                  for(int i=0;i<conditionValues.size();i++) {
                    if(i>0) {
                      sql.append(",");
                    }
                    sql.append("'");
                    sql.append(SecurityUtil.ecodeForSql(String.valueOf(conditionValues.get(i))));
                    sql.append("'");
                  }

                  sql.append(" )");
                }
              }

            } else if ("Number".equals(conditionType)) {
              // The column is wrapped by ebuilderDBUtil.nullString before the numeric operator is
              // appended.
              sql.append(ebuilderDBUtil.nullString(fieldcolumn.toString(), ""));

              if ("range".equals(compareType)) {

                // A range value has the form "begin~end" with "*" for an open end: "10~*" gives
                // ">=10", "*~20" gives "<=20", "10~20" gives " BETWEEN 10 AND 20".
                String[] values = conditionValue.split("~");

                String beginValue = values[0];
                String endValue = values[1];
                boolean hasBegin = false;
                boolean hasEnd = false;

                if (!beginValue.equals("*")) {
                  hasBegin = true;
                }

                if (!endValue.equals("*")) {
                  hasEnd = true;
                }

                if (hasBegin && !hasEnd) {
                  sql.append(">=");
                  sql.append(toSqlNumber(beginValue));
                } else if (!hasBegin && hasEnd) {
                  sql.append("<=");
                  sql.append(toSqlNumber(endValue));
                } else if (hasBegin && hasEnd) {
                  sql.append(" BETWEEN ");
                  sql.append(toSqlNumber(beginValue));
                  sql.append(" AND ");
                  sql.append(toSqlNumber(endValue));
                }
              } else {
                if ("eq".equals(compareType)) {
                  sql.append("=");
                } else if ("neq".equals(compareType)) {
                  sql.append("!=");
                } else if ("gt".equals(compareType)) {
                  sql.append(">");
                } else if ("gtAndEq".equals(compareType)) {
                  sql.append(">=");
                } else if ("lt".equals(compareType)) {
                  sql.append("<");
                } else if ("ltAndEq".equals(compareType)) {
                  sql.append("<=");
                } else if ("range".equals(compareType)) {
                  sql.append("<=");
                }

                // The number is normalised by toSqlNumber, so "5.0" stays "5.0" and "1E+2" becomes
                // "100".
                sql.append(toSqlNumber(conditionValue));
              }

            } else if ("Employee".equals(conditionType) || "Department".equals(conditionType)) {
              // 人员、部门条件不生成 sql
            } else if ("Date".equals(conditionType)) {
              // System date fields use the ymdhms format; other fields take the format from their
              // configString, and CommonConditionHandler builds the comparison text.
              String dateFieldFormat = SystemFieldEnum.checkSystemDate(field.getFieldId()) ? DateformatEnum.ymdhms.getFormat() : DataTransUtils.getDateFieldFormat(field.getConfigString());
              DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dateFieldFormat);
              sql.append(CommonConditionHandler.generateDateConditon(fieldcolumn.toString(), condition.getCompareType(), condition.getConditionValue(), dateformatEnum));
            } else if ("Select".equals(conditionType)) {
              conditionValue.split(",");

            }
          }
        }
         // A fragment of only whitespace is reported as "" so callers skip it.
         return sql.toString().trim().isEmpty() ? "" : sql.toString();
      }
      return "";
  }

    /**
     * Falls back to the field id when the field has no map entry, prefixes the table from getTable
     * with the column in backticks, and returns the bare column when no table is known; e.g. objId
     * 42, field "name" with column field_3 gives "EBDF_DATA.`field_3`". Throws AppException when
     * the objId has no field map at all.
     */
    @SuppressWarnings("unchecked")
    public String getFullFieldColumn(Map<String, Object> objInfosMap, Long objId, String fieldId) {
		String fieldColumn = fieldId;

		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>)objInfosMap.get("objIdFieldIdFieldMap");
		Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(objId);

		if (fieldIdFieldMap != null) {
			ModuleField field = fieldIdFieldMap.get(fieldId);
			if(field!=null) {
				fieldColumn = field.getFieldColumn();
			}

			String table = getTable(objInfosMap, objId);

			if(table==null) {
				return fieldColumn;
			}

			StringBuilder fullFieldColumn = new StringBuilder(table);

			fullFieldColumn.append(".");

			fullFieldColumn.append("`");
			fullFieldColumn.append(fieldColumn);
			fullFieldColumn.append("`");

			return fullFieldColumn.toString();
		}

		// The log line keeps objId and fieldId before the exception, which carries only a fixed
		// message.
		logger.info("getFullFieldColumn：未获取到ModuleField，objId:"+objId+",fieldId:"+fieldId);

		throw new AppException("字段不在数据源中");
	}

	/**
	 * 构造 审批相关条件
	 */
	public void addApprovalCondition(StringBuilder sql, String tenantKey, Long employeeId, Long objId, String conditionValue) {
		// Selects data ids from T_DATA_ORG rows matching tenant, object, SUB_TYPE equal to the
		// escaped condition value and ORG_ID equal to the employee id; tenant and value are
		// quoted, the numeric ids are not.
		sql.append(" ID IN (");
		
		sql.append(" SELECT DATA_ID FROM T_DATA_ORG WHERE TENANT_KEY='");
		sql.append(SecurityUtil.ecodeForSql(tenantKey));
		sql.append("' AND OBJ_ID=");
		sql.append(objId);
		sql.append(" AND SUB_TYPE='");
		sql.append(SecurityUtil.ecodeForSql(conditionValue));
		sql.append("' AND ORG_ID=");
		sql.append(employeeId);
		  
		sql.append(" )");
	}

	/**
	 * 数值条件值转为 sql 数字文本
	 */
	private static String toSqlNumber(String value) {
		// BigDecimal rejects non-numeric text with NumberFormatException and toPlainString avoids
		// exponent notation, e.g. " 1E+3 " becomes "1000".
		return new BigDecimal(value.trim()).toPlainString();
	}
	

	/**
	 * 获取 物理表
	 */
	@SuppressWarnings("unchecked")
	public String getTable(Map<String, Object> objInfosMap, Long objId) {
		// Returns "table" when the entry's objId equals the requested id, otherwise "joinTable"
		// when its joinObjId does, and null when the object has no entry; entries built by
		// getObjInfosMap always match on objId.
		String table = null;
		Map<Long, Map<String, Object>> objIdObjMap = (Map<Long, Map<String, Object>>)objInfosMap.get("objIdObjMap");
		Map<String, Object> tb = objIdObjMap.get(objId);
		if(tb!=null) {
			if(objId.longValue() == ((Long)tb.get("objId")).longValue()) {
				table = (String)tb.get("table");
			}else if(objId.longValue() == ((Long)tb.get("joinObjId")).longValue()) {
				table = (String)tb.get("joinTable");
			}
		}

		return table;
	}

	/**
	 * Produces only the two field maps; unlike getObjInfosMap it adds no "objIdObjMap" or
	 * "joinTables" entries.
	 */
	public Map<String, Object> getPhysicalInfosMap(SimpleEmployee user,Obj obj, Map<String, String> fieldDbNameMap) {
		Map<String, Object> objInfosMap = new HashMap<String, Object>();

		Map<String, Map<Long, Map<String, ModuleField>>>  result = getPhysicalObjIdFieldInfoMap(user, obj,fieldDbNameMap);

		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = result.get("objIdFieldIdFieldMap");
		Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = result.get("objIdFieldColumnFieldMap");

		objInfosMap.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
		objInfosMap.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);

		return objInfosMap;
	}

	/**
	 * All fields go under obj.getId(); column names come from fieldDbNameMap looked up by the
	 * field id as text, Location fields get the address column name from buildAddrFieldName, the
	 * two pseudo fields are skipped case-insensitively, and no public-field merge takes place.
	 */
	private Map<String, Map<Long, Map<String, ModuleField>>> getPhysicalObjIdFieldInfoMap(SimpleEmployee user,Obj obj,Map<String, String> fieldDbNameMap) {
		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = new HashMap<>();
		Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = new HashMap<>();

		List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = fieldPublicDao.getFields(obj.getId(), user.getTenantKey());
		for (ModuleField field : fields) {
			String fieldId = field.getFieldId().toLowerCase();
			if("approval_filter".equalsIgnoreCase(fieldId)||"filter".equalsIgnoreCase(fieldId)){
				continue;
			}
			String fieldColumn = physicalTableFieldsUtil.getFieldDbName(fieldDbNameMap, Util.null2String(field.getId()));
			if("Location".equals(field.getFieldType())){//位置字段 返回地址字段名称
                fieldColumn = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldColumn);
			}
			field.setFieldColumn(fieldColumn);
			Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(obj.getId());
			if(fieldIdFieldMap==null) {
				fieldIdFieldMap = new HashMap<>();
				objIdFieldIdFieldMap.put(obj.getId(), fieldIdFieldMap);
			}
			fieldIdFieldMap.put(fieldId, field);

			Map<String, ModuleField> fieldColumnFieldsMap = objIdFieldColumnFieldMap.get(obj.getId());
			if(fieldColumnFieldsMap==null) {
				fieldColumnFieldsMap = new HashMap<>();
				objIdFieldColumnFieldMap.put(obj.getId(), fieldColumnFieldsMap);
			}
			fieldColumnFieldsMap.put(fieldColumn, field);
		}

		Map<String, Map<Long, Map<String, ModuleField>>> result = new HashMap<>();

		result.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
		result.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);

		return result;
	}
}

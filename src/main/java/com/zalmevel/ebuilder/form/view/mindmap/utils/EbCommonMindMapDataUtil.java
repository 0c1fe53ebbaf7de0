/*
 * Builds SQL text and action payloads for a mind-map view over form data, in two storage modes:
 * rows in the shared ebdf_data table with values spread over detail, text and option tables, and
 * rows in a per-object physical table aliased form_table_data. getQueryField turns a node's
 * configuration into QueryField entries, sortActions gathers field ids that action parameters
 * need, and buildParamField2Query appends those fields. generateSelectSql or
 * generatePhysicalTableSelectSql then builds the select list and FROM/WHERE, and
 * getConditionSqlNew or its physical twin plus getOrderBy add filters and ordering. After rows are
 * read, replaceParamsValue fills action parameters per row and getEmployeeName resolves creator
 * and updater names. Most methods share one lookup in objInfosMap under "objIdFieldIdFieldMap",
 * keyed by object id and then field id.
 */
package com.zalmevel.ebuilder.form.view.mindmap.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableObjUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.OrderField;
import com.zalmevel.ebuilder.teams.etform.base.query.QueryField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean, so the collaborators below are injected and the instance is shared by all callers;
 * it keeps no per-request state of its own.
 */
@Component
public class EbCommonMindMapDataUtil extends EbCommonMindMapDataCache{
	private static final Logger logger = LoggerFactory.getLogger(EbCommonMindMapDataUtil.class);
	@Autowired
	private  EbuilderConditionBuilder ebuilderConditionBuilder;
	/**
	 * Condition builder for physical tables; it has the same simple name as the field above but
	 * comes from the physicaltable.condition package, hence the qualified type.
	 */
	@Autowired
	private  com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder physicaltableEbuilderConditionBuilder;
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	@Autowired
	private ComplexFieldHelper complexFieldHelper;

	@Autowired
	private PhysicalTableObjUtil physicalTableObjUtil;
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	@Autowired
	private ClassficationHelper classficationHelper;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private TreeCommonUtils treeCommonUtils;
	@Autowired
	private EbBaseSelectService ebBaseSelectService;

	/**
	 * 获取字段名称
	 */
	public String getFieldName(String objId,String fieldId,String fieldType,String tenantKey,Boolean isPhysical,Map<String, Object> fieldMap){
		String fieldName = "";
		// Only with both ids present is a name derived; otherwise the method returns the empty
		// string it started with.
		if(!"".equals(objId) && !"".equals(fieldId)){
			// A multi-select field has no single column holding its value, so the name becomes a
			// subquery that concatenates this field's OPTION_ID rows from formdata_option.
			if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
				fieldName = "(select "
						+ ebuilderDBUtil.Group_Concat(
						"OPTION_ID",
						"formdata_option",
						"OPTION_ID",
						fieldId, isPhysical) + " ) ";
			}else{
				// System field ids map to fixed column names, for example "2" to "creator"; any
				// other id yields "" and the name is taken from the "fieldName" entry of fieldMap.
				fieldName = getSystemKey(fieldId);
				if(Util.isEmpty(fieldName)){
					fieldName = Util.null2String(fieldMap.get("fieldName"));
				}
			}
			return fieldName;
		}
		return fieldName;
	}
	
	/**
	 * 转换成json字符串
	 */
	public static String toJSONString(Object value) {
		// Strings go back unchanged, so text that already holds JSON is not stringified a second
		// time; every other value is serialized.
		if (value instanceof String) {
			return (String) value;
		} else {
			return JSONUtil.stringify(value);
		}
	}
	/**
	 * 根据节点配置获取查询字段
	 */
    public List<QueryField> getQueryField(Map nodeConfig,String tenantKey,Long objId) {
		List<QueryField> queryFields = new LinkedList<>();
		Map<String, Object> showFieldInfos = new HashMap<>();
		// showFields may arrive as a Map or as a JSON string; casting a string throws
		// ClassCastException, and the catch then parses it instead.
		try {
			showFieldInfos = Objects.nonNull(nodeConfig.get("showFields"))?(Map)nodeConfig.get("showFields"):new HashMap<>();
		} catch (Exception e) {
			showFieldInfos = Objects.nonNull(nodeConfig.get("showFields"))?JSONUtil.parse((String)nodeConfig.get("showFields"),Map.class):new HashMap<>();
		}
		// Without a "field" list the result is empty, so the node selects only the fixed columns.
		List<Map<String, Object>> showFields = Objects.nonNull(showFieldInfos.get("field"))?(List)showFieldInfos.get("field"):new ArrayList<>();
		//处理组合框类型的字段
		List<ModuleField> moduleFields = getModuleFields(tenantKey, objId);
		List<Field> allFields = getAllComplexFields(tenantKey, objId);
		for(Map<String, Object> field:showFields) {
			// A valid combo-select field is replaced by its child fields, each with its own objId;
			// the child's fieldId is used as both id and name.
			if(complexFieldHelper.checkValidComboSelect(field.get("fieldConfig"))){//多选组合框
				Map<String, Object> fieldConfig = complexFieldHelper.getFieldConfig(field,
						Util.getLongValue(Util.null2String(field.get("id"))), objId, moduleFields, allFields, tenantKey);
				List<Map<String, Object>> childrenFields = (List) fieldConfig.get("childrenFields");
				for (Map<String, Object> childFieldMap : childrenFields) {
					QueryField childQueryField = new QueryField();
					childQueryField.setObjId(Util.getLongValue(Util.null2String(childFieldMap.get("objId"))));
					childQueryField.setFieldId(Util.null2String(childFieldMap.get("fieldId")));
					childQueryField.setFieldName(Util.null2String(childFieldMap.get("fieldId")));
					childQueryField.setFieldType(Util.null2String(childFieldMap.get("fieldType")));
					queryFields.add(childQueryField);
				}
			}else {
				// Plain fields belong to the object passed in; system field ids are swapped for
				// their column names before they are stored.
				QueryField o = new QueryField();
				o.setObjId(objId);
				String fieldId = Util.null2String(field.get("id"));
				if (SystemFieldEnum.checkSystemField(fieldId)) {
					fieldId = SystemFieldEnum.getFieldNameById(fieldId);
				}
				o.setFieldId(fieldId);
				o.setFieldName(Util.null2String(field.get("name")));
				o.setFieldType(Util.null2String(field.get("type")));
				queryFields.add(o);
			}
		}
		return queryFields;
	}

    /**
	 * 生成查询数据的sql
	 */
    public String generateSelectSql(Long userId, String tenantKey, String parentSqlStr,
                                     Long mainObjId, Map<String, Object> objInfosMap,
                                     List<QueryField> queryFields, List<OrderField> orderFields,boolean noRight) {
        String sqlFrom = "";
        // noRight reads ebdf_data with no permission filter; otherwise getUserSqlFrom supplies a
        // FROM clause scoped to the user's rights on the main object.
        if (noRight) {
            sqlFrom = " from ebdf_data ";
        }else{
            sqlFrom = getUserSqlFrom(mainObjId, tenantKey, userId);
        }
        StringBuilder sql = null;
        // These columns are always selected, and parentSqlStr follows a trailing comma, so the
        // caller must supply at least one column expression there.
        sql = new StringBuilder("SELECT EBDF_DATA.id,EBDF_DATA.obj_id,form_data_id"
				+ ",EBDF_DATA.creator,EBDF_DATA.name,EBDF_DATA.updater");
        sql.append(addClassificationIfNecessary(queryFields));
        sql.append(",EBDF_DATA.data_status,EBDF_DATA.create_time,EBDF_DATA.update_time,").append(
                parentSqlStr);
        // Tracks lowercased column names already in the select list, so a column requested by
        // several fields or orderings appears once.
        Set<String> distinctFieldSet = Sets.newHashSet("id", "obj_id", "form_data_id", "creator",
                "data_status", "update_time", "name", "updater");
        // Maps object id to field id to field metadata; every field lookup in the loops below goes
        // through it.
        Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map) objInfosMap.get(
                "objIdFieldIdFieldMap");
        if (queryFields != null && !queryFields.isEmpty()) {
            for (QueryField field : queryFields) {
                Long objId = field.getObjId();
                // A field without an object id belongs to the main object.
                if (objId == null) objId = mainObjId;
                String fieldId = field.getFieldId();
                // System columns are already in the fixed part of the select list, so they are
                // skipped here.
                if ("id".equalsIgnoreCase(fieldId) || "obj_id".equalsIgnoreCase(fieldId) || "form_data_id".equalsIgnoreCase(fieldId) || "creator".equalsIgnoreCase(fieldId) ||
                        "data_status".equalsIgnoreCase(fieldId) ||"create_time".equalsIgnoreCase(fieldId) || "update_time".equalsIgnoreCase(fieldId) ||
                        "name".equalsIgnoreCase(fieldId) ||"updater".equalsIgnoreCase(fieldId)) {
                } else {
					Map<String, ModuleField> moduleFieldMap = objIdFieldIdFieldMap.get(objId);
					ModuleField moduleField = null;
					if (moduleFieldMap != null) {
						moduleField = moduleFieldMap.get(fieldId);
					}
					// Fields missing from the metadata are skipped without error, so stale ids in
					// a node configuration simply drop out.
					if (moduleField == null) {
						continue;
					}
					// 子表字段不在主表内查询
					String subFormId = Util.null2String(moduleField.getSubFormId());
					if (Util.isNotEmpty(subFormId)) {
						continue;
					}
					// Lowercased before the duplicate check, so "FIELD_3" and "field_3" count as
					// the same column.
					String fieldColumn = moduleField.getFieldColumn().toLowerCase();
					if (distinctFieldSet.contains(fieldColumn))
						continue;
					distinctFieldSet.add(fieldColumn);
					sql.append(",");
					// Every value is aliased to the quoted field id, so result rows are keyed by
					// field id; for example field 123 stored in column field_5 becomes ,field_5
					// "123".
					if ("Date".equals(moduleField.getFieldType())) {
						sql.append(fieldColumn).append(" \"").append(fieldId).append("\" ");
					} else if ("TextArea".equals(moduleField.getComponentKey())) {// formdata_text
						sql.append(getTextGroupSqlForRich(fieldId));
						sql.append(" \"").append(fieldId).append("\" ");
					} else if ("PositionComponent".equals(moduleField.getComponentKey())) {
						sql.append(getLocaltionSql(fieldId, "", false));
					} else if ("Select".equals(moduleField.getFieldType())) {
						if (moduleField.getMultiSelect()) {
							sql.append(getMultSelectGroupSql(fieldId, "OPTION_ID", false));
							sql.append(" \"").append(fieldId).append("\" ");
							sql.append(",");
							sql.append(getMultSelectGroupSql(fieldId, "CONTENT", false));
							sql.append(" \"").append(fieldId).append("_CONTENT").append("\" ");
						} else {
							sql.append(fieldColumn).append(" \"").append(fieldId).append("\" ");
							sql.append(",");
							sql.append(getMultSelectGroupSql(fieldId, "CONTENT", false));
							sql.append(" \"").append(fieldId).append("_CONTENT").append("\" ");
						}
					} else if (ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
						// 多选字段
						sql.append(getMultSelectGroupSql(fieldId, "OPTION_ID", false)).append(" \"")
								.append(fieldId).append("\" ");
						sql.append(",");
						if ("ImageRadioBox".equals(moduleField.getComponentKey())
								|| "ImageCheckBox".equals(moduleField.getComponentKey())) {
							String imageSql = "(select " + ebuilderDBUtil.Group_Concat("fo.name",
									"formdata_option do left join field_option fo on fo.id = do.option_id ",
									"CONTENT", fieldId, false) + " ) ";
							sql.append(imageSql).append(" \"").append(fieldId).append("_CONTENT").append("\" ");
						} else if (ComponentKeyAndDesc.isHrmMultiSelect(moduleField.getComponentKey())) {
							sql.append(getMultSelectGroupSql(fieldId, "type", false)).append(" \"").append(fieldId)
									.append("_TYPE").append("\" ");
							sql.append(",");
							sql.append(getMultSelectGroupSql(fieldId, "CONTENT", false)).append(" \"").append(fieldId)
									.append("_CONTENT").append("\" ");
						} else {
							sql.append(getMultSelectGroupSql(fieldId, "CONTENT", false)).append(" \"").append(fieldId)
									.append("_CONTENT").append("\" ");
						}
					} else {
						sql.append(fieldColumn).append(" \"").append(fieldId).append("\" ");
					}
                }
            }
        }
        // Ordering fields are also added to the select list when missing, using a shorter set of
        // cases: no location or content columns.
        if (orderFields != null) {
            for (OrderField orderField : orderFields) {
                String orderFieldId = orderField.getFieldId();
                if (StringUtils.isNotBlank(orderFieldId)) {
					Long curObjId = orderField.getObjId();
					if (curObjId == null)
						curObjId = mainObjId;
					String fieldId = orderField.getFieldId();
					Map<String, ModuleField> moduleFieldMap = objIdFieldIdFieldMap.get(curObjId);
					ModuleField moduleField = null;
					if (moduleFieldMap != null) {
						moduleField = moduleFieldMap.get(fieldId);
					}
					if (moduleField == null)
						continue;
					String fieldColumn = moduleField.getFieldColumn().toLowerCase();
					if (distinctFieldSet.contains(fieldColumn))
						continue;
					distinctFieldSet.add(fieldColumn);
					sql.append(",");
					if ("Date".equals(moduleField.getFieldType())) {
						sql.append(fieldColumn).append(" \"").append(fieldId).append("\" ");
					} else if ("TextArea".equals(moduleField.getComponentKey())) {// formdata_text
						sql.append(getTextGroupSqlForRich(fieldId));
						sql.append(" \"").append(fieldId).append("\" ");
					} else if ("Select".equals(moduleField.getFieldType())) {
						if (moduleField.getMultiSelect()) {
							sql.append(getMultSelectGroupSql(fieldId, "OPTION_ID", false));
							sql.append(" \"").append(fieldId).append("\" ");
						} else {
							sql.append(fieldColumn).append(" \"").append(fieldId).append("\" ");
						}
					} else {
						sql.append(fieldColumn).append(" \"").append(fieldId).append("\" ");
                    }
                }
            }
        }
        // Rows are limited to the tenant, the main object and delete_type 0; tenantKey is placed
        // in the text as a quoted literal.
        sql.append(sqlFrom);
        sql.append(" WHERE ");
        sql.append("ebdf_data");
        sql.append(".TENANT_KEY=");
        sql.append("'");
        sql.append(tenantKey);
        sql.append("'");
        sql.append(" AND OBJ_ID=");
        sql.append(mainObjId);
        sql.append(" AND delete_type=0");
        //数据分类过滤
		boolean openClassfication = classficationHelper.openClassfication(mainObjId, tenantKey);
		if (openClassfication) {
			sql.append(appendClassificationSqlWhere(mainObjId));
		}

        return sql.toString();
    }

    /**
	 * 生成查询数据的sql, 物理表数据查询
	 */
    public String generatePhysicalTableSelectSql(Long userId, String tenantKey, String parentSqlStr,
            Obj obj, Map<String, Object> objInfosMap,
            List<QueryField> queryFields, List<OrderField> orderFields,boolean noRight) {
		String mainTable = obj.getTableName();
        Long mainObjId = obj.getId();
        String sqlFrom = "";
        if (noRight) {
        	// noRight reads the object's own table directly; in both branches the FROM text must
        	// define the alias form_table_data, because the select list refers to it.
        	sqlFrom = " from "+mainTable+" form_table_data ";
        }else{
            sqlFrom = physicalTableObjUtil.getSqlFrom(mainObjId, tenantKey, userId);
        }
        StringBuilder sql = null;
        String tableAli = "form_table_data";
        // Unlike the ebdf_data query, obj_id is not selected here.
        sql = new StringBuilder("SELECT " + tableAli + ".id," + tableAli + ".form_data_id"
				+ "," + tableAli + ".creator");
        sql.append(addPhyicalClassificationIfNecessary(queryFields));
        sql.append(",form_table_data.data_status,form_table_data.create_time,form_table_data.update_time,form_table_data.name,form_table_data.updater,").append(
                parentSqlStr);
        Set<String> distinctFieldSet = Sets.newHashSet("id", "obj_id", "form_data_id", "creator",
                "data_status", "update_time", "name", "updater");
        Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map) objInfosMap.get(
                "objIdFieldIdFieldMap");
        if (queryFields != null && !queryFields.isEmpty()) {
            for (QueryField field : queryFields) {
                Long objId = field.getObjId();
                if (objId == null) objId = mainObjId;
                String fieldId = field.getFieldId();
                if ("id".equalsIgnoreCase(fieldId) || "obj_id".equalsIgnoreCase(fieldId) || "form_data_id".equalsIgnoreCase(fieldId) || "creator".equalsIgnoreCase(fieldId) ||
                        "data_status".equalsIgnoreCase(fieldId) ||"create_time".equalsIgnoreCase(fieldId) || "update_time".equalsIgnoreCase(fieldId) ||
                        "name".equalsIgnoreCase(fieldId) ||"updater".equalsIgnoreCase(fieldId)) {
                } else {
					Map<String, ModuleField> moduleFieldMap = objIdFieldIdFieldMap.get(objId);
					ModuleField moduleField = null;
					if (moduleFieldMap != null) {
						moduleField = moduleFieldMap.get(fieldId);
					}
					if (moduleField == null) {
						continue;
					}
					// 子表字段不在主表内查询
					String subFormId = Util.null2String(moduleField.getSubFormId());
					if (Util.isNotEmpty(subFormId)) {
						continue;
					}
					String fieldColumn = moduleField.getFieldColumn().toLowerCase();
					if (distinctFieldSet.contains(fieldColumn)) continue;
					distinctFieldSet.add(fieldColumn);
					sql.append(",");
					// Values are selected under their column names, not under field ids as in
					// generateSelectSql, so callers read these rows by column.
					sql.append(tableAli).append(".").append(fieldColumn);
					// Select and multi-select fields add option text from
					// form_table_data_redundancy as columnName_CONTENT, for example field_7 and
					// field_7_CONTENT; on Oracle the concatenated name is first passed through
					// getJoinCharName.
					if ("select".equalsIgnoreCase(moduleField.getFieldType())
							|| ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
						String fieldName = "CONTENT";
						if(ebuilderDBUtil.isOracle()){
							fieldName = ConditionBaseParser.getJoinCharName("", fieldName, true);
						}
						sql.append(",( select  ").append(ebuilderDBUtil.Group_Concat(fieldName,
								"form_table_data_redundancy", "CONTENT", fieldId, true)).append(
								" ) ").append(fieldColumn).append("_CONTENT");
						// Staff-type selectors also select the companion type column whose name
						// buildTypeField derives from the field column.
						if (ComponentKeyAndDesc.isHrmMultiSelect(moduleField.getComponentKey())) {
							sql.append(",").append(tableAli).append(".").append(
									AbsHrmComboSelectFieldService.buildTypeField(fieldColumn));
						}
					} else if (ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())) {
						sql.append(",").append(tableAli).append(".").append(
								PositionComponentFieldServiceImpl.buildLongItudeFieldName(
										fieldColumn));
						sql.append(",").append(tableAli).append(".").append(
								PositionComponentFieldServiceImpl.buildLatitudeFieldName(
										fieldColumn));
                    }
                }
            }
        }
        // Ordering fields only need their raw column present, and only when it is not already
        // selected.
        if (orderFields != null) {
            for (OrderField orderField : orderFields) {
                String orderFieldId = orderField.getFieldId();
                if (StringUtils.isNotBlank(orderFieldId)) {
					Long curObjId = orderField.getObjId();
					if (curObjId == null)
						curObjId = mainObjId;
					String fieldId = orderField.getFieldId();
					Map<String, ModuleField> moduleFieldMap = objIdFieldIdFieldMap.get(curObjId);
					ModuleField moduleField = null;
					if (moduleFieldMap != null) {
						moduleField = moduleFieldMap.get(fieldId);
					}
					if (moduleField == null)
						continue;
					String fieldColumn = moduleField.getFieldColumn().toLowerCase();
					if (distinctFieldSet.contains(fieldColumn))
						continue;
					distinctFieldSet.add(fieldColumn);
					sql.append(",");
					sql.append("form_table_data").append(".").append(fieldColumn);
                }
            }
        }
        sql.append(sqlFrom);
        // 1=1 lets every later condition start with AND; there is no tenant or delete filter here,
        // and the classification filter is always added, empty when the user has no levels.
        sql.append(" WHERE 1=1 ");
        sql.append(appendPhyicalClassificationSqlWhere(obj.getId()));
        // Writes the finished SQL to the log at error level.
        logger.error("RemoteQuert==endQuerySql:{}",sql.toString());
        return sql.toString();
    }
	/**
	 * 构造参数字段
	 */
    public List<QueryField> buildParamField2Query(Long objId,Collection<String> paramFields,List<QueryField> queryFields,Map<String, Object> objInfosMap){
		// 附加参数字段
		queryFields = Util.emptyOr(queryFields,new ArrayList<>(1));
		// Ids already queried, used to avoid adding a parameter field twice.
		Set<String> queryFieldSet = Util.emptyOr(queryFields.stream().map(QueryField::getFieldId).collect(Collectors.toSet()), new HashSet<String>(1));
		Object objIdFieldIdFieldObj = objInfosMap.get("objIdFieldIdFieldMap");
		Map<String, Map<String, Object>> mouduleFields = new HashMap<>();
		if(Objects.nonNull(objIdFieldIdFieldObj) && objIdFieldIdFieldObj instanceof Map) {
			// The JSON round trip turns field metadata into plain maps and the Long object-id keys
			// into strings, which is why the lookup below uses StringUtils.toString(objId).
			Map<String, Object> objFieldsMap = Util.emptyOr(JSONUtil.parse(JSONUtil.stringify(objIdFieldIdFieldObj),Map.class),new HashMap<>());
			Object moduleFieldsObj = Util.emptyOr(objFieldsMap.get(StringUtils.toString(objId)), new HashMap());
			if(Objects.nonNull(moduleFieldsObj)) {
				mouduleFields = Util.emptyOr(JSONUtil.parse(JSONUtil.stringify(moduleFieldsObj),Map.class),new HashMap<>());
			}
		}
		// lambda 中使用的字段映射与查询字段列表
		Map<String, Map<String, Object>> finalmouduleFields = mouduleFields;
		List<QueryField> finalQueryFields = queryFields;
		if(Util.isNotEmpty(paramFields)) {
			paramFields.forEach(e->{
				String fieldId = e;
				// Ids of five characters or fewer are treated as system ids and mapped through
				// getSystemKey, so "2" becomes "creator" and an unmapped short id becomes "".
				if(isSystemField(e)){
					fieldId = getSystemKey(e);
				}
				if(!queryFieldSet.contains(fieldId)) {
					Map<String, Object> field = finalmouduleFields.get(fieldId);
					// Parameter fields without metadata on this object are ignored.
					if(Objects.isNull(field)) {
						return;
					}
					QueryField queryField=new QueryField();
					queryField.setObjId(objId);
					queryField.setFieldId(Util.null2String(field.get("fieldId")));
					queryField.setFieldName(Util.null2String(field.get("fieldName")));
					queryField.setFieldType(Util.null2String(field.get("fieldType")));
					// Marks the field as added for action parameters rather than chosen for
					// display.
					queryField.setType("paramField");
					finalQueryFields.add(queryField);
				}
			});
		}
		return queryFields;
	}

	/**
	 * 基于新的字段定义sql
	 */
    public String getConditionSqlNew(String objId,Map<String, Object> configMap,String tenantKey,Map<String, Object> objInfosMap,Map<String, Object> params){
		// Only rows with data_status 1 are kept, whatever the configured condition.
		String tablePrefix="ebdf_data.";
		String conditionsSql=" and " + tablePrefix + "data_status =1 ";
		try {
			// The stored filter configuration becomes a condition tree, and the builder renders it
			// against columns prefixed with ebdf_data.
			ConditionTreeDto conditionDto=EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(configMap);
			String tempSql=ebuilderConditionBuilder.getConditionSql(tenantKey, null, "",Util.getLongValue(objId), objInfosMap, conditionDto,tablePrefix);
			if(!Util.isEmpty(tempSql)){
				if(params!=null){
					// Placeholders of the form {key} are replaced by the escaped param value; for
					// example {deptId} with 12 becomes 12, and O'Brien becomes O''Brien.
					Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();  
					while (iterator.hasNext()) {  
						Map.Entry<String, Object> entry = iterator.next(); 
						String key=entry.getKey();
						if(tempSql.indexOf("{"+key+"}")>-1){
							tempSql=tempSql.replace("{"+key+"}", escapeSqlLiteral(entry.getValue()));
						}
					}  
				}
				conditionsSql+=" and "+tempSql;
			}
		} catch (Exception e) {
			logger.error("error" , e);
			conditionsSql += " and 1=2 ";
		}

		return conditionsSql;
	}

	/**
	 * 基于新的字段定义sql, 物理表数据查询
	 */
    public String getPhysicalTableConditionSqlNew(String objId, Map<String, Object> configMap, SimpleEmployee user, Map<String, Object> objInfosMap, Map<String, Object> params, Obj obj) {
		String conditionsSql = "";
		try {
			ConditionTreeDto conditionDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(configMap);
			// The physical builder takes the user directly rather than tenant and metadata.
			String tempSql = physicaltableEbuilderConditionBuilder.getConditionSql(user, Util.getLongValue(objId), conditionDto);
			if (!Util.isEmpty(tempSql)) {
				if (params != null) {
					Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Object> entry = iterator.next();
						String key = entry.getKey();
						if (tempSql.indexOf("{" + key + "}") > -1) {
							tempSql = tempSql.replace("{" + key + "}", escapeSqlLiteral(entry.getValue()));
						}
					}
				}
				conditionsSql = tempSql;
			}
		} catch (Exception e) {
			logger.error("error" , e);
			// On failure 1=2 becomes the condition, and the EXISTS wrapper below carries it, so no
			// rows match.
			conditionsSql = " 1=2 ";
		}
		if(Util.isNotEmpty(conditionsSql)) {
			// The condition is evaluated on a second alias, form_table_data1, and tied to the
			// outer form_table_data row by id.
			conditionsSql = " and exists(select id from " + obj.getTableName() + " form_table_data1 where " + conditionsSql + " and form_table_data.id = form_table_data1.id  ) ";
		}
		//删除的不展示
		conditionsSql += " and form_table_data.data_status not in (100,101) ";
		return conditionsSql;
	}

	/**
	 * Makes a value fit inside a quoted SQL string: single quotes are doubled on every database,
	 * and backslashes are doubled too except on Oracle, PostgreSQL and SQL Server; for example
	 * a\b'c becomes a\\b''c on the other databases.
	 */
	private String escapeSqlLiteral(Object value) {
		String text = Util.null2String(value);
		if (!ebuilderDBUtil.isOracle() && !ebuilderDBUtil.isPostgre() && !ebuilderDBUtil.isSqlserver()) {
			text = text.replace("\\", "\\\\");
		}
		return text.replace("'", "''");
	}

	/**
	 * Builds an ORDER BY clause for the main object from the configured orders, falling back to
	 * CREATE_TIME DESC, ID DESC when no configured order survives.
	 */
	public StringBuilder getOrderBy(Long mainId, List<Map<String, Object>> orders, Map<String, Object> objInfosMap) {
		Object objIdFieldIdFieldObj = objInfosMap.get("objIdFieldIdFieldMap");
		Map<String, Map<String, Object>> mouduleFields = new HashMap<>();
		if(Objects.nonNull(objIdFieldIdFieldObj) && objIdFieldIdFieldObj instanceof Map) {
			// The same JSON round trip as in buildParamField2Query, giving maps keyed by string
			// object id and then field id.
			Map<String, Object> objFieldsMap = Util.emptyOr(JSONUtil.parse(JSONUtil.stringify(objIdFieldIdFieldObj),Map.class),new HashMap<>());
			Object moduleFieldsObj = Util.emptyOr(objFieldsMap.get(StringUtils.toString(mainId)), new HashMap());
			if(Objects.nonNull(moduleFieldsObj)) {
				mouduleFields = Util.emptyOr(JSONUtil.parse(JSONUtil.stringify(moduleFieldsObj),Map.class),new HashMap<>());
			}
		}
		List<Map<String, String>> orderFields = new ArrayList<>();
		if(orders!=null && orders.size()>0){
			for(Map<String, Object> order:orders){
				Map<String, String> orderField = new HashMap<>();
				// System ids become column-style names before the metadata lookup; orders on
				// unknown fields are dropped.
				String fieldId = Util.null2String(order.get("fieldId"));
				if (SystemFieldEnum.checkSystemField(fieldId)) {
					fieldId = SystemFieldEnum.getFieldNameById(fieldId);
				}
				Map<String, Object> field =  mouduleFields.get(fieldId);
				if(Objects.isNull(field)) {
					continue;
				}
				orderField.put("fieldName",fieldId);
				orderField.put("objId",StringUtils.toString(mainId));
				orderField.put("orderType",Util.null2String(order.get("orderType")));
				orderFields.add(orderField);
			}
		}
		List<OrderField> orderBy = new ArrayList<>();
		// The entries go to JSON and back so that orderField can read them; it fills only the
		// field id and direction, so objId stays null and falls back to mainId below.
		orderField(JSONArray.parseArray(JSON.toJSONString(orderFields)),orderBy);
		StringBuilder sql = new StringBuilder();
		List<String> oFields = new ArrayList<String>();
		List<String> oTypes = new ArrayList<String>();
		if (orderBy != null) {
			for (OrderField orderField : orderBy) {
				String orderFieldId = orderField.getFieldId();
				if (orderFieldId == null || orderFieldId.trim().isEmpty()) {
					continue;
				}
				Long objId = orderField.getObjId();
				if (objId == null) objId = mainId;
				@SuppressWarnings("unchecked")
				Map<Long, Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField>> objIdFieldIdFieldMap = (Map) objInfosMap.get("objIdFieldIdFieldMap");
				// This lookup uses the original map with Long keys, and it relies on every
				// surviving order field having metadata, which the filter above checked.
				com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField = objIdFieldIdFieldMap.get(objId).get(orderFieldId);
				String oField = moduleField.getFieldColumn();
				// On databases other than PostgreSQL and SQL Server, Number columns get "+0" so
				// they sort by numeric value; for example field_9 becomes field_9+0.
				if ("Number".equals(moduleField.getFieldType()) && ! ebuilderDBUtil.isPostgre() && !ebuilderDBUtil.isSqlserver()) {
					oField = oField + "+0";
				}
				oFields.add(oField);
				// Only an explicit ascending flag gives ASC; a missing flag, from an orderType
				// that was neither ASC nor DESC, sorts descending.
				if (orderField.getIsAsc() != null && orderField.getIsAsc()) {
					oTypes.add(" ASC");
				} else {
					oTypes.add(" DESC");
				}
			}
		}
		// No usable ordering: newest first, with id as a tie-breaker.
		if (oFields.size() <= 0) {
			oFields.add("CREATE_TIME");
			oTypes.add(" DESC");

			oFields.add("ID");
			oTypes.add(" DESC");
		}
		if(oFields.size()>0 && oFields.size() == oTypes.size()){
			sql.append(" ORDER BY ");
			for(int i=0;i<oFields.size();i++){
				if(i!=0){
					sql.append(",");
				}
				sql.append(oFields.get(i));
				sql.append(oTypes.get(i));
			}
		}
		return sql;
	}
	/**
	 * Converts JSON order entries into OrderField objects; an entry needs a fieldName key and a
	 * non-null orderType, otherwise it is skipped.
	 */
	private static void orderField(JSONArray orderJo,List<OrderField> orderBy){
		if (orderJo != null&&!orderJo.isEmpty()) {//有排序过,获取当前列表的排序值
			for (int i = 0; i < orderJo.size(); i++) {
				JSONObject jo = orderJo.getJSONObject(i);
				if (jo != null && jo.containsKey("fieldName")) {
					String objId = jo.getString("objId");
					String fieldName = jo.getString("fieldName");
					String orderType = jo.getString("orderType");
					if(orderType!=null){
						OrderField orderField = new OrderField();
						orderField.setFieldId(objId);
						orderField.setFieldId(fieldName);
						if ("ASC".equalsIgnoreCase(orderType)) {
							orderField.setIsAsc(true);
						} else if ("DESC".equalsIgnoreCase(orderType)) {
							orderField.setIsAsc(false);
						}
						orderBy.add(orderField);
					}
				}
			}
		}
	}

	/**
	 * Returns a correlated subquery for a TextArea value; the outer query must expose
	 * EBDF_DATA.form_data_id, and the caller appends the alias.
	 */
	public String getTextGroupSqlForRich(String fieldId) {
		StringBuilder sql = new StringBuilder();
		// MAX reduces the matching text rows to one value; on Oracle and SQL Server the content is
		// cast to a bounded character type first, 2000 and 1000 characters respectively.
		String queryText = "( select max(rich_content) ";
		if(ebuilderDBUtil.isOracle()){
			queryText = "( select max( cast(rich_content as varchar2(2000)) )";
		}
		else if (ebuilderDBUtil.isSqlserver()) {
			queryText = "( select MAX(CONVERT(NVARCHAR(1000), rich_content)) AS rich_content ";
		}
		sql.append(queryText);
		sql.append(" from  formdata_text  where data_details in(select id from formdata_detail where form_data =EBDF_DATA.form_data_id and field_id=" + fieldId + ")");
		sql.append(")");
		return sql.toString();
	}


	/**
	 * Wraps Group_Concat over formdata_option for one field; fieldName serves both as the
	 * concatenated column and as the third Group_Concat argument.
	 */
	private String getMultSelectGroupSql(String fieldId, String fieldName, boolean isPhysical) {
		StringBuffer sql = new StringBuffer();
		sql.append("(select ")
				.append(ebuilderDBUtil.Group_Concat(fieldName, "formdata_option", fieldName, fieldId, isPhysical))
				.append(" ) ");
		return sql.toString();
	}


	/**
	 * Selects a location field as three aliased values: the text under the field id, then
	 * fieldId_longitude and fieldId_latitude.
	 */
	private String getLocaltionSql(String fieldId, String fieldName, boolean isPhysical) {
		StringBuffer sql = new StringBuffer();

		sql.append(getOneLocaltionSql(fieldId, "CONTENT"));
		sql.append(",");
		sql.append(getOneLocaltionSql(fieldId, "longitude"));
		sql.append(",");
		sql.append(getOneLocaltionSql(fieldId, "latitude"));

		return sql.toString();
	}

	/**
	 * For field 88 and "longitude" this yields (select longitude from formdata_detail where
	 * formdata_detail.FORM_DATA = EBDF_DATA.form_data_id and FIELD_ID = 88) "88_longitude";
	 * CONTENT keeps the bare field id as its alias.
	 */
	private String getOneLocaltionSql(String fieldId, String fieldName) {
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(fieldName)) {
			fieldName = "CONTENT";
		}
		sql.append("(select ").append(fieldName)
				.append(" from formdata_detail where formdata_detail.FORM_DATA = EBDF_DATA.form_data_id and FIELD_ID = ");
		sql.append(fieldId).append(") ").append("\"").append(fieldId);
		if (!"CONTENT".equalsIgnoreCase(fieldName)) {
			sql.append("_").append(fieldName);
		}
		sql.append("\"");

		return sql.toString();
	}

    /**
	 * 处理按钮
	 */
    public List<Map<String, Object>> sortActions(String tenantKey,List<Map<String, Object>> actions,Set<String> paramFields,
			String pageId,String compId,String nodeId) {
		// An empty action list is returned unchanged; otherwise every action is copied through
		// JSON into a new JSONObject.
		if(Util.isNotEmpty(actions)) {
			List<Map<String, Object>> newActions = new ArrayList<>();
			for(Object curAction:actions) {
				JSONObject action = JSONObject.parseObject(JSONObject.toJSONString(curAction));
				String actionId = Util.null2String(action.get("id"));
				// Parameters of the record action are rebuilt from scratch, and only parameters
				// that carry a "type" key are kept.
				Map<String,Object> record = JSONUtil.parse(StringUtils.toJSONString(action.get("record")), Map.class);
				if(Util.isNotEmpty(record)){
					List<Map<String, Object>> params = JSONUtil.parse(StringUtils.toJSONString(record.get("params")), List.class);
					List<Map<String, Object>> newParamsMap = new ArrayList<>();
					if(Util.isNotEmpty(params)){
						boolean addParams = false;
						for (Map<String, Object> param :params) {
							// A FORMFIELDS nameType parameter is dropped itself and only switches
							// on the three extra parameters appended below.
							if("FORMFIELDS".equalsIgnoreCase(Util.null2String(param.get("nameType")))) {
								addParams = true;
								continue;
							}
							if (param.containsKey("type")) {
								String value = toJSONString(param.get("value"));
								// A FORMFIELDS type parameter refers to a form field: its id is
								// kept as tempField for replaceParamsValue and added to the
								// caller's paramFields set, which buildParamField2Query uses
								// later.
								if ("FORMFIELDS".equalsIgnoreCase(Util.null2String(param.get("type")))) {
									Map valueParse = JSONUtil.parse(value,Map.class);
									String fieldId = Util.null2String(valueParse.get("id"));
									param.put("tempField", fieldId);
									paramFields.add(fieldId);
								}else {
									// Any other value has its system variables resolved once, at
									// configuration time.
									value = SystemVariableParser.parse(value);
									param.put("value",value);
								}
								newParamsMap.add(param);
								// "type" is removed after the parameter is kept, so a second pass
								// would drop it as untyped.
								param.remove("type");
							}
						}
						// openSourceId is left empty for replaceParamsValue to fill with each
						// row's id; targetConditionId joins page, component, node and action ids,
						// for example p1_c2_n3_a4.
						if(addParams) {
							Map<String,Object> openSource = new HashMap<String,Object>();
							openSource.put("name", "openSource");
							openSource.put("value", "mindMap");
							Map<String,Object> openSourceId = new HashMap<String,Object>();
							openSourceId.put("name", "openSourceId");
							openSourceId.put("value", "");
							Map<String,Object> targetConditionId = new HashMap<String,Object>();
							targetConditionId.put("name", "targetConditionId");
							targetConditionId.put("value", pageId+"_"+compId+"_"+nodeId+"_"+actionId);
							newParamsMap.add(openSource);
							newParamsMap.add(openSourceId);
							newParamsMap.add(targetConditionId);
						}
						record.put("params", newParamsMap);
					}
					action.put("record", record);
				}
				Object url = action.get("url");
				// The url action gets the same parameter rewriting as the record action.
				if(!StringUtils.isEmpty(url)) {
					Map<String,Object> urlAction = JSONUtil.parse(toJSONString(action.get("url")), Map.class);
					if(Util.isNotEmpty(urlAction)){
						List<Map<String, Object>> params = JSONUtil.parse(StringUtils.toJSONString(urlAction.get("params")), List.class);
						List<Map<String, Object>> newParamsMap = new ArrayList<>();
						if(Util.isNotEmpty(params)){
							boolean addParams = false;
							for (Map<String, Object> param :params) {
								if("FORMFIELDS".equalsIgnoreCase(Util.null2String(param.get("nameType")))) {
									addParams = true;
									continue;
								}
								if (param.containsKey("type")) {
									String value = toJSONString(param.get("value"));
									if ("FORMFIELDS".equalsIgnoreCase(Util.null2String(param.get("type")))) {
										Map valueParse = JSONUtil.parse(value,Map.class);
										String fieldId = Util.null2String(valueParse.get("id"));
										param.put("tempField", fieldId);
										paramFields.add(fieldId);
									}else {
										//如果包含系统变量进行解析
										value = SystemVariableParser.parse(value);
										param.put("value",value);
									}
									newParamsMap.add(param);
									param.remove("type");
								}
							}
							if(addParams) {
								Map<String,Object> openSource = new HashMap<String,Object>();
								openSource.put("name", "openSource");
								openSource.put("value", "mindMap");
								Map<String,Object> openSourceId = new HashMap<String,Object>();
								openSourceId.put("name", "openSourceId");
								openSourceId.put("value", "");
								Map<String,Object> targetConditionId = new HashMap<String,Object>();
								targetConditionId.put("name", "targetConditionId");
								targetConditionId.put("value", pageId+"_"+compId+"_"+nodeId+"_"+actionId);
								newParamsMap.add(openSource);
								newParamsMap.add(openSourceId);
								newParamsMap.add(targetConditionId);
							}
							urlAction.put("params", newParamsMap);
						}
					}
					action.put("url", urlAction);
				}
				newActions.add(action);
			}
			return newActions;
		}
		return actions;
	}

    /**
	 * 根据数据处理行为按钮的动态值
	 */
    public Map<String, Object> replaceParamsValue(Map<String, Object> customParameters,List<Map<String, Object>> actions,Map<String, Object> data) {
		// Convenience form with no events and no field-to-column mapping, so "actions" receives
		// the per-row action list.
		return replaceParamsValue(customParameters, actions, data, new HashMap<>(), new ArrayList<>(), new HashMap<>());
	}


	/**
	 * 根据数据处理行为按钮、事件的动态值
	 * @param fieldDbNameMap 字段与数据库字段映射
	 */
	public Map<String, Object> replaceParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data,
												  Map<String, List<List<Map<String, Object>>>> eventGroupMap, List<String> clickActionIdList,
												  Map<String, String> fieldDbNameMap) {
		// Works on a JSON copy of the actions, so the same action templates can be reused for
		// every row without carrying values from earlier rows.
		if(Util.isNotEmpty(actions)) {
			List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
			List<Map<String,Object>> curTempActions = JSONUtil.parse(JSONUtil.stringify(actions), List.class);
			for (Map<String,Object> action:curTempActions) {
				Map<String,Object> record = JSONUtil.parse(StringUtils.toJSONString(action.get("record")), Map.class);
				if(Util.isNotEmpty(record)){
					List<Map<String, Object>> paramsMap = JSONUtil.parse(StringUtils.toJSONString(record.get("params")), List.class);
					List<Map<String, Object>> newParamsMap = new ArrayList<>();
					if(Util.isNotEmpty(paramsMap)) {
						for (Map<String, Object> param : paramsMap) {
							if ("FORMFIELDS".equalsIgnoreCase(Util.null2String(param.get("nameType")))) {
								continue;
							}
							// Fixed and dataId parameters that carry a tempField take their value
							// from the row; system ids are mapped first, for example "2" to
							// "creator".
							if ("fixed".equalsIgnoreCase(Util.null2String(param.get("nameType")))
									|| "dataId".equalsIgnoreCase(Util.null2String(param.get("nameType")))) {
								String tempField = Util.null2String(param.get("tempField"));
								if(!StringUtils.isEmpty(tempField)){
									if(SystemFieldEnum.checkSystemField(tempField)){
										tempField = SystemFieldEnum.getFieldNameById(tempField);
									}
									// With a field-to-column map, the field id is first translated
									// to its column name and then looked up in the row; both
									// lookups ignore case.
									if(Util.isNotEmpty(fieldDbNameMap)){
										param.put("value", Util.null2String(MapUtil.getObjectIgnoreCase(data,
                                                Util.null2String(MapUtil.getObjectIgnoreCase(fieldDbNameMap, tempField)))));
									} else {
										param.put("value", Util.null2String(MapUtil.getObjectIgnoreCase(data, tempField)));
									}
									param.remove("tempField");
								}
							}else if("".equals(Util.null2String(param.get("nameType")))&&
									"openSourceId".equals(Util.null2String(param.get("name")))) {
								param.put("value", Util.null2String(MapUtil.getObjectIgnoreCase(data, "id")));
							}
							newParamsMap.add(param);
						}
						record.put("params", newParamsMap);
					}
					action.put("record", record);
				}
				Object url = action.get("url");
				if(!StringUtils.isEmpty(url)) {
					Map<String,Object> urlAction = JSONUtil.parse(toJSONString(action.get("url")), Map.class);
					if(Util.isNotEmpty(urlAction)){
						List<Map<String, Object>> params = JSONUtil.parse(StringUtils.toJSONString(urlAction.get("params")), List.class);
						List<Map<String, Object>> newParamsMap = new ArrayList<>();
						if(Util.isNotEmpty(params)){
							for (Map<String, Object> param :params) {
								if("FORMFIELDS".equalsIgnoreCase(Util.null2String(param.get("nameType")))) {
									continue;
								}
								if("fixed".equalsIgnoreCase(Util.null2String(param.get("nameType")))
										|| "dataId".equalsIgnoreCase(Util.null2String(param.get("nameType")))){
									String tempField = Util.null2String(param.get("tempField"));
									if(!StringUtils.isEmpty(tempField)){
										if(SystemFieldEnum.checkSystemField(tempField)){
											tempField = SystemFieldEnum.getFieldNameById(tempField);
										}
										if(Util.isNotEmpty(fieldDbNameMap)){
											param.put("value", Util.null2String(MapUtil.getObjectIgnoreCase(data,
                                                    Util.null2String(MapUtil.getObjectIgnoreCase(fieldDbNameMap, tempField)))));
										} else {
											param.put("value", Util.null2String(MapUtil.getObjectIgnoreCase(data, tempField)));
										}
										param.remove("tempField");
									}
								}else if("".equals(Util.null2String(param.get("nameType")))&&
										"openSourceId".equals(Util.null2String(param.get("name")))) {
									param.put("value", Util.null2String(MapUtil.getObjectIgnoreCase(data, "id")));
								}
								newParamsMap.add(param);
							}
							urlAction.put("params", newParamsMap);
						}
					}
					action.put("url", urlAction);
				}
				newActions.add(action);
			}
			// With events, handleEventToAction2 merges the actions into the event groups and the
			// groups are stored under "actions" instead of the action list.
			if (Util.isNotEmpty(eventGroupMap)) {
				treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
				customParameters.put("actions", eventGroupMap);
			} else {
				customParameters.put("actions", newActions);
			}
		}else if (Util.isNotEmpty(eventGroupMap)) {
			customParameters.put("actions", eventGroupMap);
		}
		return customParameters;
	}


	/**
	 * Resolves names only when some query field is a system employee field; the creator and
	 * updater ids of all rows are collected and looked up together.
	 */
	public Map<String, String> getEmployeeName(List<QueryField> queryFields, List<Map<String, Object>> datas,String tenantKey){
		Map<String, String> empIdNameMap = Maps.newHashMapWithExpectedSize(datas.size());
		List<QueryField> queryCreatorList = Optional.ofNullable(queryFields.stream()
				.filter(queryField-> SystemFieldEnum.checkSystemEmp(queryField.getFieldId()))
				.collect(Collectors.toList())).orElse(new ArrayList<>());
		if(!Util.isEmpty(queryCreatorList)) {
			Set<Long> creator = datas.stream().map(e->Util.getLongValue(Util.null2String(e.get("creator")))).collect(Collectors.toSet());
			creator.addAll(datas.stream().map(e->Util.getLongValue(Util.null2String(e.get("updater")))).collect(Collectors.toSet()));
			empIdNameMap = getEmployeeName(creator,tenantKey);
		}
		return empIdNameMap;
	}

	/**
	 * Keys are employee ids as strings and values are names; a null result from the service gives
	 * an empty map.
	 */
	public Map<String, String> getEmployeeName(Collection<Long> empIds,String tenantKey) {
		return Optional.ofNullable(hrmCommonEmployeeService.getEmployeeByIds(new ArrayList<>(empIds), tenantKey))
				.orElse(new ArrayList<>())
				.stream()
				.collect(Collectors.toMap(e-> StringUtils.toString(e.getId()), SimpleEmployee::getName));
	}

	/**
	 * 判断是否是系统字段
	 */
	public static boolean isSystemField(String id){
		// Only the length decides: "16" counts as a system id and "123456" does not; a null id
		// throws NullPointerException at trim.
		boolean flag = false;
		if(id.trim().length()<=5){
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取系统字段映射表单字段
	 */
	public static String getSystemKey(String id){
		// Maps eleven numeric system ids to column names; any other id, for example "7", gives "".
		String res = "";
		if("1".equals(id.trim())){
			res = "name";
		}else if("2".equals(id.trim())){
			res = "creator";
		} else if("3".equals(id.trim())){
			res = "create_time";
		} else if("4".equals(id.trim())){
			res = "update_time";
		} else if("5".equals(id.trim())){
			res = "id";
		} else if("6".equals(id.trim())){
			res = "updater";
		} else if("8".equals(id.trim())){
			res = "data_status";
		} else if("9".equals(id.trim())){
			res = "flow_status";
		} else if("10".equals(id.trim())){
			res = "current_step";
		} else if("15".equals(id.trim())){
			res = "classification";
		} else if("16".equals(id.trim())){
			res = "flow_system_number";
		}
		return res;
	}

	/**
	 * 获取字段在查询中使用的数据库列表达式
	 */
	public String getDbColumnName(String fieldName, String componentKey) {
		// Without a name or component key the name is returned as is.
		if(Util.isEmpty(fieldName) || Util.isEmpty(componentKey)) {
			return fieldName;
		}
		String dbColumnName = fieldName;
		// Multi-select and TextArea values are wrapped by castFunction with a length of 1000.
		if (ComponentKeyAndDesc.isMultiSelect(componentKey) ||
				ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
			dbColumnName = ebuilderDBUtil.castFunction(fieldName,"1000");
		}
		return dbColumnName;
	}

	/**
	 * "15" is the classification system id (see getSystemKey); when it is queried, the
	 * classification and expiry columns are selected.
	 */
	private String addClassificationIfNecessary(List<QueryField> queryFields) {
		if (!CollectionUtils.isEmpty(queryFields)) {
			boolean anyMatch = queryFields.stream().anyMatch(
					queryField -> "15".equals(queryField.getFieldId()));
			if (anyMatch) {
				return ",EBDF_DATA.classification_expire, EBDF_DATA.classification";
			}
		}
		return "";
	}

	/**
	 * Limits rows to the classification levels allowed for the current employee, for example
	 * [1,2,3] gives " AND EBDF_DATA.classification IN (1,2,3) "; with no levels it returns "" and
	 * adds no filter.
	 */
	public String appendClassificationSqlWhere(Long objId) {
		List<Integer> userResClassifications = classficationHelper.getUserResClassifications(
				UserUtils.getCurrentEmp());
		String secLevels = Joiner.on(",").join(userResClassifications);
		if (StringUtils.isNotBlank(secLevels)) {
			return " AND EBDF_DATA.classification IN (" + secLevels + ") ";
		}
		return "";
	}

	/**
	 * Same filter as appendClassificationSqlWhere, aimed at the form_table_data alias of physical
	 * queries.
	 */
	public String appendPhyicalClassificationSqlWhere(Long objId) {
		List<Integer> userResClassifications = classficationHelper.getUserResClassifications(
				UserUtils.getCurrentEmp());
		String secLevels = Joiner.on(",").join(userResClassifications);
		if (StringUtils.isNotBlank(secLevels)) {
			return " AND form_table_data.classification IN (" + secLevels + ") ";
		}
		return "";
	}

	/**
	 * Physical counterpart of addClassificationIfNecessary, using the form_table_data alias.
	 */
	private String addPhyicalClassificationIfNecessary(List<QueryField> queryFields) {
		if (!CollectionUtils.isEmpty(queryFields)) {
			boolean anyMatch = queryFields.stream().anyMatch(
					queryField -> "15".equals(queryField.getFieldId()));
			if (anyMatch) {
				return ",form_table_data.classification_expire, form_table_data.classification";
			}
		}
		return "";
	}

	/**
	 * 生成查询上级节点字段值的sql
	 * @param objId 表单对象ID
	 * @param supnodefieldName 字段数据库字段名称
	 */
	public String getSupNodeSql(Long objId, String supnodefieldName, String tenantKey,String dataIdStr, Long fieldId, String componentKey) {
		StringBuffer sql = new StringBuffer();
		// An object that is not found becomes an empty Obj, whose blank table type leads to the
		// ebdf_data branch.
		Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(objId,tenantKey)).orElse(new Obj());
		String tableType = Util.null2String(obj.getTableType());
		if("physical".equalsIgnoreCase(tableType)) {
			// On physical tables, system field columns are qualified with the t2 alias.
			if (FieldsUtil.isSystemField(fieldId)) {
				supnodefieldName = "t2." + supnodefieldName;
			}
			String tableName = Util.null2String(obj.getTableName());
			// dataIdStr is placed as is inside IN (...), so it must be a non-empty comma-separated
			// list of ids.
			sql.append("select ").append(supnodefieldName).append(" from ").append(tableName).append(" t2 ")
					.append(" where t2.delete_type = 0 and t2.tenant_key = '").append(tenantKey).append("'")
					.append(" and t2.id in (").append(dataIdStr).append(") ");
		} else if(ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
			// For TextArea the parent column holds a formdata_text id, so the text is joined in;
			// this branch does not filter by dataIdStr.
			sql.append("select t2.content from ebdf_data t1,formdata_text t2 where t1.tenant_key = '").append(tenantKey)
					.append("' and delete_type = 0 and t1.obj_id = ").append(objId)
					.append(" and t1.").append(supnodefieldName).append(" = t2.id");
		}else{
			sql.append("select ").append(supnodefieldName).append(" from ebdf_data")
					.append(" where delete_type = 0 and tenant_key = '").append(tenantKey).append("'")
					.append(" and obj_id = ").append(objId)
					.append(" and id in (").append(dataIdStr).append(")");
		}
		return sql.toString();
	}

	/**
	 * 获取上级节点字段对应的数据key和节点数据id的映射
	 * @return Map<key,id>
	 */
	public Map<String,Object> getSupNodeFieldToDataIdDatas(Long objId, String fieldName, SimpleEmployee user,String dataIdStr, Long fieldId, String componentKey) {
		// Returns parent-field value mapped to node id, so a child node's value can be matched to
		// its parent; if two rows share a value, the later row wins.
		Map<String,Object> result = new HashMap<>();
		try {
			String tenantKey = user.getTenantKey();
			StringBuffer sql = new StringBuffer();
			Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(objId,tenantKey)).orElse(new Obj());
			String tableType = Util.null2String(obj.getTableType());
			if("physical".equalsIgnoreCase(tableType)) {
				// For system fields, field id 5, the row id, is read from the physical table t2,
				// and other system fields from ebdf_physical_data t1.
				if (FieldsUtil.isSystemField(fieldId)) {
					if("5".equalsIgnoreCase(Util.null2String(fieldId))) {
						fieldName = "t2." + fieldName;
					}else {
						fieldName = "t1." + fieldName;
					}
				}
				String tableName = Util.null2String(obj.getTableName());
				// Number, money, monitor, rating and progress values are cast to a 1000-character
				// type via castFunction, so pre_val is read back as text.
				if(ComponentKeyAndDesc.NumberComponent.getComponentKey().equals(componentKey)
						|| ComponentKeyAndDesc.Money.getComponentKey().equals(componentKey)
						|| ComponentKeyAndDesc.Monitor.getComponentKey().equals(componentKey)
						|| "Raty".equals(componentKey)
						|| ComponentKeyAndDesc.ProgressBar.getComponentKey().equals(componentKey)){
					fieldName = ebuilderDBUtil.castFunction(fieldName,"1000");
				}
				sql.append("select ").append(fieldName).append(" as pre_val,t2.id as pre_id from ebdf_physical_data t1")
						.append(" inner join ").append(tableName).append(" t2 on t1.form_table_id = t2.id ")
						.append(" where t1.delete_type = 0 and t1.tenant_key = '").append(tenantKey).append("'")
						.append(" and t1.obj_id=").append(objId)
						.append(" and t2.id in (").append(dataIdStr).append(") ");
			} else if(ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
				sql.append("select t2.content as pre_val,t1.id as pre_id from ebdf_data t1,formdata_text t2 where t1.tenant_key = '").append(tenantKey)
						.append("' and delete_type = 0 and t1.obj_id = ").append(objId)
						.append(" and t1.").append(fieldName).append(" = t2.id");
			}else{
				sql.append("select ").append(fieldName).append(" as pre_val,id as pre_id from ebdf_data")
						.append(" where delete_type = 0 and tenant_key = '").append(tenantKey).append("'")
						.append(" and obj_id = ").append(objId)
						.append(" and id in (").append(dataIdStr).append(")");
			}
			List<Map<String, Object>> datas = ebBaseSelectService.executeSelectSql(sql.toString(), new ArrayList<>(), obj, user);
			if(Util.isNotEmpty(datas)) {
				for(Map<String, Object> data:datas) {
					String preVal = Util.null2String(data.get("pre_val"));
					String preId = Util.null2String(data.get("pre_id"));
					// Rows whose parent value is empty are not mapped.
					if(Util.isNotEmpty(preVal)) {
						result.put(preVal,preId);
					}
				}
			}
		}catch (Exception e) {
			// Only the exception message is logged, and the map built so far, often empty, is
			// returned.
			logger.error("getSupNodeFieldToDataIdDatas Error:{}", e.getMessage());
		}
		return result;
	}
}

/*
 * Turns a stored condition tree in JSON into a SQL WHERE fragment plus a readable text. Group
 * nodes carry isParent and datas, and leaf nodes carry field, operator and value. generateSql
 * walks the tree through the recursive getSql. checkAndUpdateSqlBeforeUse first runs check over
 * the same tree against the object's current fields. check rewrites leaves whose
 * single/multi-select setting has changed and sets refreshedSql, and only then is the SQL
 * regenerated and the ConditionEditor saved. tenantKey, excludeFieldIds and refreshedSql are
 * instance state shared by these calls, and the static key tests pick which leaves use
 * option-table subqueries.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class SqlUtil {
	
	/**
	 * Looked up from the bean context when the object is built; used only to save a condition
	 * editor whose tree check has rewritten.
	 */
	private ConditionEditorDao conditionalEditorDao = I18nContextUtil.getBean(ConditionEditorDao.class);

	/**
	 * Spliced as a quoted literal into every option subquery that getSql builds for multi-select
	 * leaves.
	 */
	private String tenantKey;
	
	/**
	 * Set by check once any leaf is rewritten and cleared only through setRefreshedSql, so after
	 * one rewrite every later checkAndUpdateSqlBeforeUse call on this instance regenerates and
	 * updates its editor.
	 */
	private boolean refreshedSql = false;
	
	/**
	 * 字段的数据
	 */
	private Map<String, Object> fieldsValue;
	
	/**
	 * 需要排除的字段的ID
	 */
	private List<Long> excludeFieldIds;
	
	/**
	 * Leaves fieldsValue and excludeFieldIds unset; getSql tests excludeFieldIds with
	 * Util.isNotEmpty before using it.
	 */
	public SqlUtil(String tenantKey){
		this.tenantKey = tenantKey;
	}
	
	/**
	 * Field initializers run before any constructor body, so objDao is already set when the
	 * two-argument constructor calls getFieldDataByDataId.
	 */
	private EbuilderDBUtil ebuilderDBUtil = I18nContextUtil.getBean(EbuilderDBUtil.class);
	private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
	
	/**
	 * 初始化，获取字段的数据
	 * 
	 * @param dataId
	 * @param tenantKey
	 */
	public SqlUtil(String tenantKey, Long dataId){
		this.tenantKey = tenantKey;
		// Loads the field values eagerly, once, for this data id.
		this.fieldsValue = getFieldDataByDataId(dataId,tenantKey);
	}
	
	/**
	 * 获取formData
	 * 
	 * @param dataId
	 * @param tenantKey
	 * @return
	 */
	public Map<String, Object> getFieldDataByDataId(Long dataId, String tenantKey){
		// The data row supplies form_data_id, used in the option query, and obj_id.
		Map<String,Object> allFieldInfo = objDao.getDataByDataId(tenantKey, dataId);
		
		String formDataId = StringUtils.toString(allFieldInfo.get("form_data_id"));
		String objId = StringUtils.toString(allFieldInfo.get("obj_id"));
		
		// Result map keyed by field name, with multi-select values held as comma-joined option
		// ids.
		Map<String,Object> fieldValues = new HashMap<String,Object>();
		
		//多选控件的字段的ID
		String multiFieldIds= "";
		//多选控件的ID和名字的映射关系
		Map<String, String> fieldIdToFieldName = new HashMap<String, String>();
		
		//去掉末尾的逗号
		if(multiFieldIds.endsWith(",")){
			// Drops a trailing comma so the id list is a valid SQL IN list.
			multiFieldIds = multiFieldIds.substring(0, multiFieldIds.length()-1);
		}
		if(!StringUtils.isEmpty(multiFieldIds)){
			// The id list is passed through Util.converString before being spliced into the IN
			// clause.
			multiFieldIds = Util.converString(multiFieldIds);
			//查询出formdata_option的数据
			List<Map<String, Object>> multiDatas = objDao.executeSelectSql("select fo.option_id,fd.field_id from formdata_option fo left join formdata_detail fd on fo.DATA_DETAILS =fd.ID where fd.FIELD_ID  in ("+multiFieldIds+") and fo.TENANT_KEY='"+tenantKey+"' and fd.FORM_DATA ="+formDataId);
			// Each row appends its option id to the value of its field; rows (11, f1) and (12, f1)
			// give f1 -> "11,12". The field name comes from fieldIdToFieldName, so an id missing
			// from that map is stored under a null key.
			for(Map<String, Object> data : multiDatas){
				String optionId = StringUtils.toString(data.get("option_id"));
				String fieldId = StringUtils.toString(data.get("field_id"));
				String fieldName = fieldIdToFieldName.get(fieldId);
				String fieldValue = StringUtils.toString(fieldValues.get(fieldName));
				if(StringUtils.isEmpty(fieldValue)){
					fieldValue =  optionId;
				}else{
					fieldValue = fieldValue + "," + optionId;
				}
				fieldValues.put(fieldName,fieldValue);
			}
		}
		return fieldValues;
	}
	
	/**
	 * 重新生成sql，并且返回
	 * @param rootData
	 * @return
	 */
	public SqlAndText generateSql(String rootData){
		JSONObject rootDataJson = JSONObject.parseObject(rootData);
		String sql = "";
		String sqlText = "";
		// Only a root with a non-empty "key" is translated; otherwise both sql and text come back
		// as empty strings.
		if (rootDataJson.containsKey("key") && !StringUtils.isEmpty(rootDataJson.get("key"))) {
			SqlAndText sqlAndText = getSql(rootDataJson, "", "");
			sql = sqlAndText.getSql();
			sqlText = sqlAndText.getSqlText();
		}
		return new SqlAndText(sql,sqlText);
	}
	
	/**
	 * Component keys whose leaves getSql compiles against the formdata_option rows or as raw id
	 * lists; check also repairs a changed multiSelect flag only for these keys. A null key gives
	 * false.
	 */
	public static boolean isDoMultiSelect(String componentKey) {
		if ("Employee".equals(componentKey) || "Department".equals(componentKey) || "Select".equals(componentKey)
				|| "CheckBox".equals(componentKey) || "RadioBox".equals(componentKey)
				|| "SelectMultiple".equals(componentKey) || "FileComponent".equals(componentKey)
				|| "ImageComponent".equals(componentKey) || "Mainline".equals(componentKey)
				|| "Task".equals(componentKey) || "Document".equals(componentKey)
				|| "Workflow".equals(componentKey) || "AgendaComponent".equals(componentKey)
				|| "FormComponent".equals(componentKey) || "CustomerComponent".equals(componentKey)
				|| "ClueComponent".equals(componentKey) || "OrderComponent".equals(componentKey)
				|| "ContactComponent".equals(componentKey) || "ChanceComponent".equals(componentKey)
				|| "ProductionComponent".equals(componentKey) || "ContractComponent".equals(componentKey)
				|| "ActivityComponent".equals(componentKey) || "WorkreportComponent".equals(componentKey)
				|| "CompetitorComponent".equals(componentKey) || "KpiFlowComponent".equals(componentKey)
				|| "QuoteComponent".equals(componentKey) || "AttendComponent".equals(componentKey)
				|| "AbnormalAttend".equals(componentKey) || "DataSource".equals(componentKey) 
				|| "Ebuilder".equals(componentKey)) {
			return true;
		} else
			return false;
	}

	/**
	 * Covers the isDoMultiSelect keys except Employee, Department, Select, CheckBox, RadioBox and
	 * SelectMultiple, and adds EinvoiceComponent and RelateODoc.
	 */
	public static boolean isBrowser(String componentKey) {
		if ("FileComponent".equals(componentKey) || "ImageComponent".equals(componentKey)
				|| "Mainline".equals(componentKey) || "Task".equals(componentKey)
				|| "Document".equals(componentKey) || "Workflow".equals(componentKey)
				|| "AgendaComponent".equals(componentKey) || "FormComponent".equals(componentKey)
				|| "CustomerComponent".equals(componentKey) || "ClueComponent".equals(componentKey)
				|| "OrderComponent".equals(componentKey) || "ContactComponent".equals(componentKey)
				|| "ChanceComponent".equals(componentKey) || "ProductionComponent".equals(componentKey)
				|| "ContractComponent".equals(componentKey) || "ActivityComponent".equals(componentKey)
				|| "WorkreportComponent".equals(componentKey) || "CompetitorComponent".equals(componentKey)
				|| "KpiFlowComponent".equals(componentKey) || "QuoteComponent".equals(componentKey)
				|| "AttendComponent".equals(componentKey) || "AbnormalAttend".equals(componentKey)
				|| "DataSource".equals(componentKey) || "Ebuilder".equals(componentKey)
				|| "EinvoiceComponent".equals(componentKey) || "RelateODoc".equals(componentKey)) {
			return true;
		} else
			return false;
	}

	/**
	 * True for exactly the eleven keys listed; any other key, null included, gives false.
	 */
	public static boolean unDealShowNameField(String componentKey) {
		if ("FileComponent".equals(componentKey) || "ImageComponent".equals(componentKey)
				|| "ImageRadioBox".equals(componentKey) || "ImageCheckBox".equals(componentKey)
				|| "TreeSelect".equals(componentKey) || "DataSource".equals(componentKey)
				|| "Monitor".equals(componentKey) || "Raty".equals(componentKey)
				|| "SignatureComponent".equals(componentKey) || "ProgressBar".equals(componentKey)
				|| "TextArea".equals(componentKey)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns an empty string whatever its arguments.
	 */
	public static String getNewSqlText(String conditionData, String sqlText) {
		return "";
	}

	/**
	 * 获取一个条件对应的sql
	 * 
	 * @param dataJson
	 * @return
	 */
	private SqlAndText getSql(JSONObject dataJson, String sql, String sqlText) {
		/**
		 * 是否父对象
		 */
		boolean isParent = dataJson.containsKey("isParent")?dataJson.getBoolean("isParent"):false;
		/**
		 * true:明线字段和页面控件字段查询时需加条件（根据字段ID区分）
		 * false:普通字段不需要
		 */
		boolean hasDetailField = false;

		// A group node: each child is compiled with fresh empty accumulators, and the non-empty
		// results are joined with the group's connector.
		if (isParent) {
			JSONArray datas = dataJson.containsKey("datas")?dataJson.getJSONArray("datas"):new JSONArray();
			/**
			 * 获取条件之间的关系
			 */
			String relationship = dataJson.containsKey("relationship")?dataJson.getString("relationship"):"";
			/**
			 * 设置条件之间的关系
			 */
			String relation = " AND ";
			// A relationship of "0" means OR; any other value, or none at all, means AND.
			if ("0".equals(relationship)) {
				relation = " OR ";
			}
			for (int i = 0; i < datas.size(); i++) {
				SqlAndText sqlAndText = getSql(datas.getJSONObject(i), "", "");
				// Children that give empty SQL, such as excluded fields, are skipped so they leave
				// no dangling connector.
				if (!Util.isEmpty(sqlAndText.getSql())) {
					sql += relation + sqlAndText.getSql();
					sqlText += relation + sqlAndText.getSqlText();
				}
				// Finishing happens only at the last index, so an empty datas array returns the
				// accumulators unchanged and unwrapped.
				if (i == datas.size() - 1) {
					// Removes the leading connector; children a and b under AND build " AND a AND
					// b", which becomes "a AND b" and then "(a AND b)".
					if (sql.startsWith(relation)) {
						sql = sql.substring(relation.length());
						sqlText = sqlText.substring(relation.length());
					}
					// Wraps only when the group has more than one child; the count includes
					// skipped children, so a group of two with one excluded still gets
					// parentheses.
					if (datas.size() > 1 && !Util.isEmpty(sql)) {
						sql = "(" + sql + ")";
						sqlText = "(" + sqlText + ")";
					}
				}
			}

		} else {
			// A leaf node: sqlTemp holds its predicate, and sqlText gets its readable form.
			String sqlTemp = "";
			/**
			 * 字段ID
			 */
			String fieldId = dataJson.containsKey("fieldId")?dataJson.getString("fieldId"):"";
			/**
			 * 字段名字
			 */
			String fieldName = dataJson.containsKey("fieldName")?dataJson.getString("fieldName"):"";
			/**
			 * 表的别名
			 */
			String tableAlias = dataJson.containsKey("tableAlias")?dataJson.getString("tableAlias"):"ebdf_data";
			
			boolean isDetailField = false;
			// Every content_ column of the detail table maps to the single content column; the
			// leaf is flagged so a field_id filter is added at the end.
			if ("formdata_detail".equalsIgnoreCase(tableAlias)) {
				if (fieldName.startsWith("content_")) {
					fieldName = "content";
					hasDetailField = true;
					isDetailField = true;
				}
			}
			
			/**
			 * 排除字段ID
			 */
			if(Util.isNotEmpty(excludeFieldIds) && excludeFieldIds.contains(Util.getLongValue(fieldId))){
				return new SqlAndText();
			}
			
			/**
			 * 字段名字
			 */
			fieldName = tableAlias + "." + fieldName;
			/**
			 * 前端控件
			 */
			String componentKey = dataJson.containsKey("componentKey")?dataJson.getString("componentKey"):"";
			/**
			 * 字段类型
			 */
			String fieldType = dataJson.containsKey("fieldType")?dataJson.getString("fieldType"):"";
			/**
			 * 是否多选
			 */
			boolean multiSelect = dataJson.containsKey("multiSelect")?dataJson.getBoolean("multiSelect"):false;
			/**
			 * 字段描述
			 */
			String fieldShowName = dataJson.containsKey("fieldShowName")?dataJson.getString("fieldShowName"):"";
			/**
			 * 字段text
			 */
			String fieldText = dataJson.containsKey("fieldText")?dataJson.getString("fieldText"):"";
			/**
			 * 字段值
			 */
			String fieldValue = dataJson.containsKey("fieldValue")?dataJson.getString("fieldValue"):"";
			// With no display text, the raw value is shown instead.
			if (Util.isEmpty(fieldText)) {
				fieldText = fieldValue;
			}
			
			/**
			 * 条件
			 */
			String compareOpion = dataJson.containsKey("compareOpion")?dataJson.getString("compareOpion"):"";
			/**
			 * sql中比较的关键字
			 */
			String compareoptionStr = "";
			/**
			 * 文本中代表比较的关键字
			 */
			String comparetext = "";
			/**
			 * 类型：sb设置权限时所选
			 */
			String conditiontype4SB = dataJson.containsKey("conditiontype4SB")?dataJson.getString("conditiontype4SB"):"";

			// For these two columns, equals (4) and not equals (5) become contains (6) and does
			// not contain (7) before the switch, so both the SQL and the label follow the like
			// path.
			if (fieldName.endsWith(".create_time") || fieldName.endsWith(".update_time")) {
				if ("4".equals(compareOpion)) {
					compareOpion = "6";
				} else if ("5".equals(compareOpion)) {
					compareOpion = "7";
				}
			}

			/** 为true时字段为空的数据也满足条件 */
			boolean containNull = false;
			// Maps operator codes 0 to 9 to a SQL operator and a localized label; an unknown code
			// leaves both empty. The negations 5, 7 and 9 set containNull, so branches that check
			// it also accept rows where the field is null.
			switch (compareOpion) {
				case "0":
					/**
					 * 大于
					 */
					compareoptionStr = ">";
					comparetext = SystemEnv.getHtmlLabelName(190326, "大于");
					break;
				case "1":
					/**
					 * 大于等于
					 */
					compareoptionStr = ">=";
					comparetext = SystemEnv.getHtmlLabelName(190327, "大于或等于");
					break;
				case "2":
					/**
					 * 小于
					 */
					compareoptionStr = "<";
					comparetext = SystemEnv.getHtmlLabelName(190328, "小于");
					break;
				case "3":
					/**
					 * 小于等于
					 */
					compareoptionStr = "<=";
					comparetext = SystemEnv.getHtmlLabelName(190329, "小于或等于");
					break;
				case "4":
					/**
					 * 等于
					 */
					compareoptionStr = "=";
					comparetext = SystemEnv.getHtmlLabelName(190330, "等于");
					break;
				case "5":
					/**
					 * 不等于
					 */
					compareoptionStr = "!=";
					comparetext = SystemEnv.getHtmlLabelName(190331, "不等于");
					containNull = true;
					break;
				case "6":
					/**
					 * 包含
					 */
					compareoptionStr = " like ";
					comparetext = SystemEnv.getHtmlLabelName(190332, "包含");
					break;
				case "7":
					/**
					 * 不包含
					 */
					compareoptionStr = " not like ";
					comparetext = SystemEnv.getHtmlLabelName(190333, "不包含");
					containNull = true;
					break;
				case "8":
					/**
					 * 属于
					 */
					compareoptionStr = " in ";
					comparetext = SystemEnv.getHtmlLabelName(190334, "属于");
					break;
				case "9":
					/**
					 * 不属于
					 */
					compareoptionStr = " not in ";
					comparetext = SystemEnv.getHtmlLabelName(190335, "不属于");
					containNull = true;
					break;
				default:
					break;
			}
			// An empty value with = or != tests for emptiness and takes precedence over every
			// component branch: "=" gives (f is null or f = '') and "!=" gives (f is not null and
			// f != '').
			if ("".equals(StringUtils.toString(fieldValue))
					&& ("4".equals(compareOpion) || "5".equals(compareOpion))) {
				if ("4".equals(compareOpion)) {
					sqlTemp += "(" + fieldName + " is null or " + fieldName + compareoptionStr + "'')";
				} else if ("5".equals(compareOpion)) {
					sqlTemp += "(" + fieldName + " is not null and " + fieldName + compareoptionStr + "'')";
				}
				sqlText += fieldShowName + " " + comparetext + " '" + fieldText + "'";
			} else if (!isDoMultiSelect(componentKey)) {
				// The quote test is true whenever fieldType is Number, so Number values are
				// spliced unquoted and Date values are quoted; Number, code 0, value 5 gives
				// "ebdf_data.f > 5".
				if ("Number".equals(fieldType) || "Date".equals(fieldType)) {
					String quotes = "";
					if ("Number".equals(fieldType)
							&& (fieldValue.indexOf("PARM(") == -1 || "Number".equals(fieldType))) {
					} else {
						quotes = "'";
					}
					String end = "";
					// Like operators get a trailing % only, so this branch matches by prefix.
					if ("6".equals(compareOpion) || "7".equals(compareOpion)) {
						end = "%";
					}
					// Number, code 5, value 3 gives "(ebdf_data.f != 3 or ebdf_data.f is null) ".
					if (containNull == true) {
						sqlTemp += "(" + fieldName + " " + compareoptionStr + " " + quotes + fieldValue + end + quotes
								+ " or " + fieldName + " is null) ";
					} else {
						sqlTemp += fieldName + " " + compareoptionStr + " " + quotes + fieldValue + end + quotes;
					}
					sqlText += fieldShowName + " " + comparetext + " " + quotes + fieldText + quotes;
				} else if ("TimeComponent".equals(componentKey)) {
					String dateFormat = "";
					String start = "'";
					String end = "'";
					// The time pattern depends on the database id: a MySQL pattern, SQL Server
					// style code 108, or otherwise an hh24 pattern. The column is converted with
					// ebuilderDBUtil.StringToDate and compared to the quoted value.
					String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
					if (dataBaseId.equalsIgnoreCase("mysql")) {
						dateFormat = "%H:%i:%s";
					}else if(dataBaseId.equalsIgnoreCase("sqlserver")){
						dateFormat = "108";
					}else {
						dateFormat = "hh24:mi:ss";
					}
					if (containNull) {
						sqlTemp += " (" + ebuilderDBUtil.StringToDate(fieldName, dateFormat) + compareoptionStr
								+ " " + start + fieldValue + end + " or " + fieldName
								+ " is null) ";
					} else {
						sqlTemp += ebuilderDBUtil.StringToDate(fieldName, dateFormat) + compareoptionStr + " " + start
								+ fieldValue + end;
					}
					sqlText += fieldShowName + " " + comparetext + " '" + fieldText + "'";
				} else {
					// Text fields have single quotes in the value doubled, and the column wrapped
					// by ebuilderDBUtil.nullString with an empty default; code 6 with value a'b
					// gives "... like '%a''b%'".
					String start = "'";
					String end = "'";

					if ("6".equals(compareOpion) || "7".equals(compareOpion)) {
						start = "'%";
						end = "%'";
					}
					sqlTemp += ebuilderDBUtil.nullString(fieldName, "") + compareoptionStr + " " + start + fieldValue.replace("'", "''")
							+ end;
					sqlText += fieldShowName + " " + comparetext + " '" + fieldText + "'";
				}
			} else {
				// Multi-select components have no like form, so contains and does not contain are
				// reduced to = and !=.
				if ("6".equals(compareOpion)) {
					compareoptionStr = "=";
				} else if ("7".equals(compareOpion)) {
					compareoptionStr = "!=";
				}
				
				// The value, a comma list of ids, is passed through Util.converString before being
				// spliced in.
				fieldValue = Util.converString(fieldValue);
				
				// Multi-select values are stored as formdata_option rows, so each test counts or
				// probes those rows for the current form data and field id.
				if (multiSelect) {
					/**
					 * 说明有多个值被选中，用逗号拼接
					 */
					if (fieldValue.contains(",")) {
						// With several ids, contains means at least one selected option is in the
						// list (count >= 1); any other code means none is (count = 0).
						if ("6".equals(compareOpion)) {
							sqlTemp += " (" + "select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=form_data_id and d.tenant_key='"
									+ tenantKey + "' and o.tenant_key='" + tenantKey + "' and o.option_id in ("
									+ fieldValue + ") and d.field_id=" + fieldId + ")>=1";
						} else {
							sqlTemp += " (" + "select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where d.form_data=form_data_id and d.tenant_key='"
									+ tenantKey + "' and o.tenant_key='" + tenantKey + "' and o.option_id in ("
									+ fieldValue + ") and d.field_id=" + fieldId + ")=0 ";
						}
					} else {
						// With an empty value, contains means the field has no options selected,
						// and any other code means it has at least one. A single id becomes an
						// exists test for contains or a not exists test otherwise.
						if (StringUtils.isEmpty(fieldValue)) {
							if ("6".equals(compareOpion)) {
								sqlTemp += " (" + "select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where " + tableAlias
										+ ".form_data_id=d.form_data and d.tenant_key='" + tenantKey + "' and o.tenant_key='"
										+ tenantKey + "'  and d.field_id=" + fieldId + ")=0 ";
							} else {
								sqlTemp += " (" + "select count(1) from formdata_option o left join formdata_detail d on d.id=o.data_details where " + tableAlias
										+ ".form_data_id=d.form_data and d.tenant_key='" + tenantKey + "' and o.tenant_key='"
										+ tenantKey + "'  and d.field_id=" + fieldId + ")>0 ";
							}
						} else {
							/**
							 * 单选或只有一个值被选中
							 */
							sqlTemp += ("6".equals(compareOpion) ? "exists" : "not exists") +
									"(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details where " + tableAlias +
									".form_data_id=d.form_data and d.tenant_key='" + tenantKey + "' and o.tenant_key='" + tenantKey +
									"' and o.option_id=" + fieldValue + "  and d.field_id=" + fieldId + ") ";
						}
					}
					// Multi-select text has no quotes around the value.
					sqlText += fieldShowName + " " + comparetext + " " + fieldText;
				} else {
					// Single-select "in": a comma list becomes IN (...), an empty value matches ''
					// or null, and a single id becomes a plain equality.
					if ("8".equals(compareOpion)) {
						if (fieldValue.contains(",")) {
							sqlTemp += fieldName + " in (" + fieldValue + ")";
						} else {
							if (StringUtils.isEmpty(fieldValue))
								sqlTemp += " (" + fieldName + " = '' or " + fieldName + " is  null) ";
							else
								sqlTemp += fieldName + " = " + fieldValue;
						}
						sqlText += fieldShowName + " " + comparetext + " " + fieldText;
					} else if ("9".equals(compareOpion)) {
						// Single-select "not in" also accepts null rows; an empty value instead
						// requires a value that is neither '' nor null.
						if (fieldValue.contains(",")) {
							sqlTemp += " (" + fieldName + " not in (" + fieldValue + ") or " + fieldName
									+ " is null) ";
						} else {
							if (StringUtils.isEmpty(fieldValue))
								sqlTemp += " (" + fieldName + " != '' and " + fieldName + " is not null) ";
							else
								sqlTemp += " (" + fieldName + " != " + fieldValue + " or " + fieldName
										+ " is null) ";
						}
						sqlText += fieldShowName + " " + comparetext + " " + fieldText;
					} else {
						// Other codes compare the id unquoted; code 5 with value 7 gives " (f != 7
						// or f is null) ".
						if (containNull) {
							sqlTemp += " (" + fieldName + " " + compareoptionStr + " " + fieldValue + " or "
									+ fieldName + " is null) ";
						} else {
							sqlTemp += fieldName + " " + compareoptionStr + " " + fieldValue;
						}

						sqlText += fieldShowName + " " + comparetext + " " + fieldText;
					}
				}
			}
			// Restricts the shared content column to this field's detail rows, e.g.
			// "(formdata_detail.content = 'x' and formdata_detail.field_id=12) ".
			if (isDetailField) {
				sql += "(" + sqlTemp + " and " + tableAlias + ".field_id=" + fieldId + ") ";
			} else {
				sql += sqlTemp;
			}
		}

		// hasDetailField is true only on a leaf's own result; a group returns false even when its
		// children set it.
		return new SqlAndText(sql, sqlText, hasDetailField);
	}

	/**
	 * An empty stored tree is left alone. check throws AppException for a missing field before
	 * anything is written; otherwise, when a leaf was rewritten, the mutated tree, its new SQL and
	 * its text are stored together and saved.
	 */
	public void checkAndUpdateSqlBeforeUse(ConditionEditor conditionEditor,Map<String, ? extends IField> objFieldsMap,FieldDao fieldDao) {
		JSONObject rootDataJson = JSONObject.parseObject(conditionEditor.getRootdata());
		if(rootDataJson.size() > 0){
			check(objFieldsMap,rootDataJson,fieldDao);
			// This reads the instance flag, which may still be true from an earlier call.
			if(refreshedSql){
				SqlAndText sqlAndText = generateSql(rootDataJson.toJSONString());
				conditionEditor.setRootdata(rootDataJson.toJSONString());
				conditionEditor.setConditionsql(sqlAndText.getSql());
				conditionEditor.setConditiontext(sqlAndText.getSqlText());
				
				conditionalEditorDao.update(conditionEditor);
			}
		}
	}
	
	/**
	 * Walks the tree the same way getSql does, changing leaf JSON in place so that the later
	 * generateSql sees the changes.
	 */
	private void check(Map<String, ? extends IField> objFieldsMap,JSONObject dataJson,FieldDao fieldDao){
		/**
		 * 是否父对象
		 */
		boolean isParent = dataJson.containsKey("isParent")?dataJson.getBoolean("isParent"):false;

		if (isParent) {
			JSONArray datas = dataJson.containsKey("datas")?dataJson.getJSONArray("datas"):new JSONArray();
			for (int i = 0; i < datas.size(); i++) {
				check(objFieldsMap,datas.getJSONObject(i),fieldDao);
			}
		}else{
			/**
			 * 字段ID
			 */
			String fieldId = dataJson.containsKey("fieldId")?dataJson.getString("fieldId"):"";
			/**
			 * 是否多选
			 */
			boolean multiSelect = dataJson.containsKey("multiSelect")?dataJson.getBoolean("multiSelect"):false;
			/**
			 * 前端控件
			 */
			String componentKey = dataJson.containsKey("componentKey")?dataJson.getString("componentKey"):"";
			/**
			 * 检验字段是否存在
			 */
			if(!objFieldsMap.containsKey(fieldId)){
				// An id that does not parse is looked up as -1, and the message shows whatever
				// display name the DAO returns.
				String showName = Util.null2String(fieldDao.getShowNameById(Util.getLongValue(fieldId,-1L)));
				throw new AppException("条件存在错误，字段【"+showName+"】不存在");
			}
			
			/**
			 * 检查多选、单选是否被被更改
			 */
			boolean fieldMultiSelect = Boolean.parseBoolean(StringUtils.toString(objFieldsMap.get(fieldId).getMultiSelect()));
			// Only for multi-select components; the stored flag is flipped to match the field's
			// current setting.
			if(multiSelect!=fieldMultiSelect && isDoMultiSelect(componentKey)){
				dataJson.put("multiSelect", !multiSelect);
				// Multi to single keeps only the first id and text ("3,5" becomes "3"). Contains
				// becomes equals, and any other code becomes not equals, with the label updated to
				// match.
				if(multiSelect && !fieldMultiSelect){
					dataJson.put("fieldValue", dataJson.getString("fieldValue").split(",")[0]);
					dataJson.put("fieldText", dataJson.getString("fieldText").split(",")[0]);
					if("6".equals(dataJson.getString("compareOpion"))){
						dataJson.put("compareOpion", "4");
						dataJson.put("compareOpionlabel",SystemEnv.getHtmlLabelName(190330, "等于"));
					}else{
						dataJson.put("compareOpion", "5");
						dataJson.put("compareOpionlabel",SystemEnv.getHtmlLabelName(190331, "不等于"));
					}
				}else if("4".equals(dataJson.getString("compareOpion")) || "8".equals(dataJson.getString("compareOpion"))){
					dataJson.put("compareOpion", "6");
					dataJson.put("compareOpionlabel",SystemEnv.getHtmlLabelName(190332, "包含"));
				}else{
					dataJson.put("compareOpion", "7");
					dataJson.put("compareOpionlabel",SystemEnv.getHtmlLabelName(190333, "不包含"));
				}
				// Marks the tree so that checkAndUpdateSqlBeforeUse regenerates and saves it.
				this.refreshedSql = true;
			}
		}
	}

	/**
	 * Leaves whose fieldId parses to one of these ids are left out of the generated SQL and text.
	 */
	public void setExcludeFieldIds(List<Long> excludeFieldIds) {
		this.excludeFieldIds = excludeFieldIds;
	}

	/**
	 * Lets a caller clear the flag before reusing this instance for another editor.
	 */
	public void setRefreshedSql(boolean refreshedSql) {
		this.refreshedSql = refreshedSql;
	}
	
}

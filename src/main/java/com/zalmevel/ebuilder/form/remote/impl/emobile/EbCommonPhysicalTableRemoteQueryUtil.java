/*
 * Builds a SELECT statement over form data stored in a physical table, with every column prefixed
 * by the alias form_table_data. It begins with fixed system columns, then adds one column per
 * query field and then one per order field. Each field is resolved through the
 * objIdFieldIdFieldMap entry of objInfosMap, and unknown fields, subform fields and columns
 * already selected are skipped. Along the way it collects backFields and textAreaFields, which go
 * with the where text and flags to PhysicalTableObjUtil.getSqlFrom; that call supplies the FROM
 * part. The statement ends with WHERE 1=1, so further conditions can be appended with AND. The
 * shorter overloads default sqlWhere to an empty string and otherParams to an empty map.
 */
package com.zalmevel.ebuilder.form.remote.impl.emobile;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.zalmevel.common.form.component.base.ComponentConfig;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableObjUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.OrderField;
import com.zalmevel.ebuilder.teams.etform.base.query.QueryField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonPhysicalTableRemoteQueryUtil {

	private static Logger logger = LoggerFactory.getLogger(EbCommonPhysicalTableRemoteQueryUtil.class);

	@Autowired
	private PhysicalTableObjUtil physicalTableObjUtil;

	@Autowired
	private BatchTagUtil tagUtil;

	public String generateSelectSql(Long userId, String tenantKey, Map<String, Object> objInfosMap, Obj obj,
			List<QueryField> queryFields, List<OrderField> orderFields, boolean noRight) {

		return generateSelectSql(userId, tenantKey, objInfosMap, obj, queryFields, orderFields, noRight, "");
	}

	public String generateSelectSql(Long userId, String tenantKey, Map<String, Object> objInfosMap, Obj obj,
			List<QueryField> queryFields, List<OrderField> orderFields, boolean noRight, String sqlWhere) {

		return generateSelectSql(userId, tenantKey, objInfosMap, obj, queryFields, orderFields, noRight, sqlWhere,
				new HashMap(1));
	}

	/**
	 * 生成查询SQL需调动公用代码
	 */
	public String generateSelectSql(Long userId, String tenantKey, Map<String, Object> objInfosMap, Obj obj,
			List<QueryField> queryFields, List<OrderField> orderFields, boolean noRight, String sqlWhere,
			Map<String, Object> otherParams) {
		obj.getTableName();
		Long mainObjId = obj.getId();
		// The alias prefixes every selected column and is also passed to getSqlFrom; several
		// appends below hard-code the same text, so both spellings have to change together.
		String tableAli = "form_table_data";
		StringBuilder sql = null;
		sql = new StringBuilder(
				"SELECT " + tableAli + ".id," + tableAli + ".obj_id," + tableAli + ".form_data_id," + tableAli + ".creator," + tableAli + ".updater");

		sql.append(",form_table_data.data_status,form_table_data.create_time,form_table_data.update_time");
		// Seeded with the columns already in the SELECT, so a field that maps to one of them is
		// not selected twice (a field whose column is create_time, for example, is skipped).
		Set<String> distinctFieldSet = Sets.newHashSet("id", "obj_id", "form_data_id", "creator", "data_status",
				"create_time", "update_time", "updater");
		// objInfosMap must hold this map, keyed by obj id and then field id; without it the
		// lookups below throw NullPointerException as soon as a non-system query or order field is
		// processed.
		Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>) objInfosMap
				.get("objIdFieldIdFieldMap");
		/**
		 * 当前返回的字段
		 */
		Set<String> backFields = Sets.newHashSetWithExpectedSize(queryFields == null ? 0 : queryFields.size());
		/**
		 * 当前返回的字段属性中长文本字段
		 */
		Set<String> textAreaFields = Sets.newHashSetWithExpectedSize(queryFields == null ? 0 : queryFields.size());
		// These columns, plus PhysicalTableUtil's system back fields, go to getSqlFrom whatever
		// fields were requested.
		backFields.add("id");
		backFields.add("form_data_id");
		backFields.add("create_time");
		backFields.add("update_time");
		backFields.add("tenant_key");
		backFields.addAll(PhysicalTableUtil.getSystemBackFields());
		if (queryFields != null && !queryFields.isEmpty()) {
			for (QueryField field : queryFields) {
				// A field without an obj id belongs to the main object.
				Long objId = field.getObjId();
				if (objId == null) {
					objId = mainObjId;
				}
				String fieldId = field.getFieldId();

				// Fields whose id is one of the system ids (compared case-insensitively), and tag
				// fields, add nothing to the SELECT or to the back and text-area sets here.
				boolean isTagField = tagUtil.checkIsTagField(fieldId);
				if (!("id".equalsIgnoreCase(fieldId) || "obj_id".equalsIgnoreCase(fieldId)
						|| "form_data_id".equalsIgnoreCase(fieldId) || "creator".equalsIgnoreCase(fieldId)
						|| "data_status".equalsIgnoreCase(fieldId) || "updater".equalsIgnoreCase(fieldId)
						|| "create_time".equalsIgnoreCase(fieldId) || "UPDATE_TIME".equalsIgnoreCase(fieldId)
						|| isTagField)) {
					/**
					 * 取对应数据的模块字段
					 */
					com.zalmevel.ebuilder.form.client.entity.field.ModuleField moduleField;
					Map<String, com.zalmevel.ebuilder.form.client.entity.field.ModuleField> moduleFieldMap = objIdFieldIdFieldMap
							.get(objId);
					if (moduleFieldMap != null) {
						moduleField = moduleFieldMap.get(fieldId);
						// If the id is a system field id with no entry under that key, the lookup
						// is retried under the field name SystemFieldEnum maps it to.
						if (moduleField == null && SystemFieldEnum.checkSystemField(fieldId)) {
							String fieldNameById = SystemFieldEnum.getFieldNameById(fieldId);
							moduleField = moduleFieldMap.get(fieldNameById);
						}
					} else {
						moduleField = null;
					}
					if (moduleField == null) {
						continue;
					}

					String subFormId = Util.null2String(moduleField.getSubFormId());

					// Fields that carry a subform id are skipped, so subform columns are never
					// selected from this table.
					if (Util.isNotEmpty(subFormId)) {
						continue;
					}

					// Lowercasing keeps the duplicate check and the back-field names consistent
					// whatever case the column is stored in.
					String fieldColumn = moduleField.getFieldColumn().toLowerCase();
					JSONObject otherProperties = moduleField.getOtherProperties();
					boolean richEditor = false;
					if (Util.isNotEmpty(otherProperties)) {
						richEditor = Util
								.getBooleanValue(Util.null2String(otherProperties.get("richEditor")));
					}
					if (distinctFieldSet.contains(fieldColumn)) {
						continue;
					}
					// 不需要返回到UI前端去
					if (!SystemFieldEnum.checkSystemField(fieldColumn) || "mxid".equalsIgnoreCase(fieldColumn)) {
						backFields.add(fieldColumn);
						// Text-area and multi-select columns are also recorded in textAreaFields,
						// which is passed to getSqlFrom alongside backFields.
						if (ComponentConfig.isTextAreaComponent(moduleField.getComponentKey())
								|| ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
							textAreaFields.add(fieldColumn);
						}
						// Position fields bring their latitude and longitude columns, HRM
						// multi-selects their type column, and money fields their _cur currency
						// column.
						if (ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())) {
							backFields.add(PositionComponentFieldServiceImpl.buildLatitudeFieldName(fieldColumn));
							backFields.add(PositionComponentFieldServiceImpl.buildLongItudeFieldName(fieldColumn));
						} else if (ComponentKeyAndDesc.isHrmMultiSelect(moduleField.getComponentKey())) {
							backFields.add(AbsHrmComboSelectFieldService.buildTypeField(fieldColumn));
						} else if (ComponentKeyAndDesc.Money.getComponentKey()
								.equalsIgnoreCase(moduleField.getComponentKey())) {
							backFields.add(fieldColumn + "_cur");
						}
					}

					// The column is marked as selected only after the back-field step, so its
					// later duplicates in the order fields are skipped.
					distinctFieldSet.add(fieldColumn);
					// A rich-editor column is appended on its own, and the position, HRM or money
					// companion columns below are not added to the SELECT for it.
					if (richEditor) {
						sql.append(",");
						sql.append("form_table_data." + fieldColumn);
						continue;
					}
					String table = tableAli;
					sql.append(",");
					sql.append(table);
					sql.append(".");
					sql.append(fieldColumn);
					// Position companions are aliased as longitude_ and latitude_ followed by the
					// field id, not the column name.
					if (ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())) {
						sql.append(",").append(tableAli).append(".")
								.append(PositionComponentFieldServiceImpl.buildLongItudeFieldName(fieldColumn))
								.append(" ").append("longitude_").append(fieldId);
						sql.append(",").append(tableAli).append(".")
								.append(PositionComponentFieldServiceImpl.buildLatitudeFieldName(fieldColumn))
								.append(" ").append("latitude_").append(fieldId);
					} else if (ComponentKeyAndDesc.isHrmMultiSelect(moduleField.getComponentKey())) {
						// The HRM type column is aliased to its own name.
						sql.append(",").append(tableAli).append(".")
								.append(AbsHrmComboSelectFieldService.buildTypeField(fieldColumn)).append(" ")
								.append(AbsHrmComboSelectFieldService.buildTypeField(fieldColumn));
					} else if (ComponentKeyAndDesc.Money.getComponentKey()
							.equalsIgnoreCase(moduleField.getComponentKey())) {
						// The money currency column is aliased as the column name plus _cur.
						sql.append(",").append(tableAli).append(".").append(fieldColumn).append("_cur").append(" ")
								.append(fieldColumn).append("_cur");
					}
				}
			}
		}
		// Order fields are resolved like query fields, but without the system-id fallback, the tag
		// check, the subform or rich-editor handling, or the money _cur back field. Only their
		// base column is added to the SELECT.
		if (orderFields != null) {
			for (OrderField orderField : orderFields) {
				String orderFieldId = orderField.getFieldId();
				if (StringUtils.isNotBlank(orderFieldId)) {
					Long curObjId = orderField.getObjId();
					if (curObjId == null) {
						curObjId = mainObjId;
					}
					String fieldId = orderField.getFieldId();
					ModuleField moduleField;
					Map<String, ModuleField> moduleFieldMap = objIdFieldIdFieldMap
							.get(curObjId);
					if (moduleFieldMap != null) {
						moduleField = moduleFieldMap.get(fieldId);
					} else {
						moduleField = null;
					}
					if (moduleField == null) {
						continue;
					}
					String fieldColumn = moduleField.getFieldColumn().toLowerCase();

					// A column already selected by a query field or an earlier order field is not
					// added again.
					if (distinctFieldSet.contains(fieldColumn)) {
						continue;
					}
					distinctFieldSet.add(fieldColumn);
					// Here every system column, mxid included, is left out of backFields.
					if (!SystemFieldEnum.checkSystemField(fieldColumn)) {
						backFields.add(fieldColumn);
						if (ComponentConfig.isTextAreaComponent(moduleField.getComponentKey())
								|| ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
							textAreaFields.add(fieldColumn);
						}
						if (ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())) {
							backFields.add(PositionComponentFieldServiceImpl.buildLongItudeFieldName(fieldColumn));
							backFields.add(PositionComponentFieldServiceImpl.buildLatitudeFieldName(fieldColumn));
						} else if (ComponentKeyAndDesc.isHrmMultiSelect(moduleField.getComponentKey())) {
							backFields.add(AbsHrmComboSelectFieldService.buildTypeField(fieldColumn));
						}
					}

					String table = tableAli;
					// Both branches leave the prefix as form_table_data. When noRight is true,
					// getNumber must not be null, or the intValue call throws.
					if (noRight) {
						if (moduleField.getNumber().intValue() > 0) {
							table = "form_table_data";
						}
					} else {
						table = tableAli;
					}

					sql.append(",");
					sql.append(table);
					sql.append(".");
					sql.append(fieldColumn);
				}
			}
		}
		// The returned text is appended straight after the last column with no separator added
		// here. The same alias and the collected field sets go into it.
		String sqlFrom = physicalTableObjUtil.getSqlFrom(obj, tenantKey, userId, sqlWhere, noRight, false, otherParams,
				null, tableAli, false, backFields, textAreaFields);
		// The always-true condition lets callers append their own filters beginning with AND.
		String whereStr = " WHERE 1=1 ";
		sql.append(sqlFrom);
		sql.append(whereStr);
		// The whole generated statement is logged at info level on each call.
		logger.info("RemoteQuert==endQuerySql:{}", sql.toString());
		return sql.toString();
	}

}

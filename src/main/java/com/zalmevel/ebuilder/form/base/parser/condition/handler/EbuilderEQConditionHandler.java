/*
 * Builds SQL WHERE fragments for equal and not-equal filter conditions over form records in
 * ebdf_data. Multi-select options live in formdata_detail/formdata_option and long text in
 * formdata_text. getCondition checks whether the condition names a second field in fieldValue: if
 * so it compares two fields, otherwise it compares the field with the literal conditionValue.
 * getEbFormConditionForDifferentForm compares fields of two forms. It wraps both fields in an
 * EbConditionModule and picks a builder by field kind (multi-select, TextArea or plain column).
 * Each such builder returns one predicate and stores a second form_data_id-in variant on the
 * module, which the caller copies to the permission module. Missing fields raise AppException.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.entity.plugin.condition.EbConditionModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionForDatasourceRelatedUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 解析 过滤条件中的 值=值的sql 例如：原表单·部门 = 当前表单 · 部门
 *
 */
@Component
public class EbuilderEQConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

	/**
	 * Each "field not in data source" exception is preceded by an info log naming the field id
	 * that failed to resolve.
	 */
	private static final Logger logger = LoggerFactory.getLogger(EbuilderEQConditionHandler.class);

	/**
	 * Supplies the employee ids that getEbFormConditionByCreatorRelated turns into a creator
	 * filter.
	 */
	@Autowired
	private PermissionForDatasourceRelatedUtils permissionForDatasourceRelatedUtils;

    @Override
	public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey) {
		// An empty table prefix leaves column names unqualified here. Only the static option
		// builders substitute ebdf_data. when they receive an empty prefix.
		return getCondition(conditionDto, fieldIdFieldMap, tenantKey, "");
	}

	@Override
	public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
        // The literal comparison is chosen when fieldValue is null or empty. Otherwise fieldValue
        // holds the id of a second field, which is looked up in the same fieldIdFieldMap and
        // compared column to column.
        String fieldValue = Util.null2String(conditionDto.getFieldValue());
        boolean compareFieldValue = !StringUtils.isEmpty(fieldValue);
		// 与另一字段比较
		if (compareFieldValue) {
			return generateCompareFieldValue(conditionDto, fieldIdFieldMap, tenantKey,tablePrefix);
        } else {
        	return genetateConditionValue(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
		}
	}

    /**
     * The condition field must be present in fieldIdFieldMap; a null map or an unknown id both
     * throw AppException after logging. The branches are tried in this order: blank EQ/NEQ,
     * multi-select, TextArea, system employee field, then every other column. The Switch component
     * and not-equal get extra NULL handling in the last branch.
     */
    private String genetateConditionValue(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
		StringBuilder conditionSB = new StringBuilder();
		String fieldId = Util.null2String(conditionDto.getConditionId());
		String fieldName = fieldId;
		ModuleField field = null;
		if (fieldIdFieldMap != null) {
			field = fieldIdFieldMap.get(fieldId);
			if (field != null) {
				fieldName = field.getFieldColumn();
			} else {
				logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
				throw new AppException("字段不在数据源中");
			}
			// conditionType is the value type ("Number" allows an unquoted comparison).
			// compareType is the operator, EQ or any other value, which is treated as not-equal.
			String conditionType = Util.null2String(conditionDto.getConditionType());
			String componentKey = Util.null2String(field.getComponentKey());
			// 比较类型
			String compareType = Util.null2String(conditionDto.getCompareType());
			// 条件值
			String conditionValue = Util.null2String(conditionDto.getConditionValue());
			// The literal is passed through escapeCondition before any branch uses it, so every
			// later insertion into the SQL gets the processed text.
			conditionValue = ConditionBaseParser.escapeCondition(conditionValue);

			// An empty value with EQ means "is blank" and with NEQ "is not blank"; NULL and the
			// empty string both count as blank. For example, prefix t. and column f_1 with EQ give
			// (t.f_1 is null or t.f_1 = ''). Other operators with an empty value fall through to
			// the typed branches below.
			if(Util.isEmpty(conditionValue) && (compareType.equals(ConditionTypeEnum.EQ.value()) || compareType.equals(ConditionTypeEnum.NEQ.value()))){
				if(compareType.equals(ConditionTypeEnum.EQ.value())){
					conditionSB.append("(").append(tablePrefix).append(fieldName).append(" is null or ").append(tablePrefix).append(fieldName).append(" = '')");
				} else if(compareType.equals(ConditionTypeEnum.NEQ.value())){
					conditionSB.append("(").append(tablePrefix).append(fieldName).append(" is not null and ").append(tablePrefix).append(fieldName).append(" != '')");
				}
			} else {
				// 字段值 是否多选
				if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
					// 多选字段
					conditionSB.append(getMultiFieldCondition(fieldId,
							field.getObjId(), conditionValue, compareType.equals(ConditionTypeEnum.EQ.value()), tenantKey, ComponentKeyAndDesc.valueOf(componentKey)));

				} else if ("TextArea".equals(componentKey)) {
					// 文本值
					String textCondition = "(select CONTENT from formdata_text where DATA_DETAILS in (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
							+ field.getFieldId() + "))";
					// TextArea content is stored in formdata_text, keyed through formdata_detail.
					// The subquery therefore looks it up by field id and the outer row's
					// ebdf_data.form_data_id, so the outer query must expose its table under the
					// name ebdf_data, whatever tablePrefix is.
					conditionSB.append(" ( ").append(textCondition);
					if (compareType.equals(ConditionTypeEnum.EQ.value())) {
						conditionSB.append(" = ").append("'").append(conditionValue).append("')");
					} else {
						// For not-equal, a record with no text row or with empty text also
						// matches. A plain != comparison is never true when the subquery yields
						// NULL.
						conditionSB.append(" != ").append("'").append(conditionValue).append("'")
								.append(" or ").append(textCondition)
								.append(" is null ").append(" or ")
								.append(textCondition)
								.append(" = '' ) ");
					}
				} else if (SystemFieldEnum.checkSystemEmp(fieldId)) {
					// 系统人员字段，按 in 拼接
					if (Util.isNotEmpty(conditionValue)) {
						// Only a non-empty value is reshaped by converString before it is placed
						// inside the IN parentheses. An empty value is inserted unchanged.
						conditionValue = Util.converString(conditionValue);
					}
					String start = " ( ";
					String end = " ) ";
					// getJoinCharName builds the qualified column expression from prefix and
					// column. Here it gets false, while the field-to-field path passes true only
					// for the id system field.
					fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
					// EQ yields column IN (ids). Any other operator yields ( column NOT IN (ids)
					// or column is null ), so records with no employee set still satisfy the
					// not-equal condition.
					if (compareType.equals(ConditionTypeEnum.EQ.value())) {
						conditionSB.append(fieldName)
								   .append(ConditionTypeEnum.IN.getCompareType())
								   .append(" ( ")
								   .append(conditionValue)
								   .append(" ) ");
					} else {
						conditionSB.append(start)
								   .append(fieldName)
								   .append(" not ")
								   .append(ConditionTypeEnum.IN.getCompareType())
								   .append(" ( ")
								   .append(conditionValue)
								   .append(" ) ")
								   .append(" or ")
								   .append(fieldName)
								   .append(" is null ")
								   .append(end);
					}
				} else {
					// 其他
					String quotes = "";
					// The prefix is applied once here. The Number case may then wrap the
					// already-qualified name through converDbFieldColumn.
					fieldName = tablePrefix + fieldName;
					// A Number-typed condition compares without quotes only when the value parses
					// as a number. For example, value 12 is inserted bare, while value abc, or any
					// non-Number type, is wrapped in single quotes.
					if ("Number".equals(conditionType) && NumberUtil.isNumber(conditionValue)) {
						// 数值比较，不加引号
						fieldName = ConditionBaseParser.converDbFieldColumn(fieldName, conditionType);
					} else {
						quotes = "'";
					}

					// Switch uses the operator strings of the physicaltable ConditionTypeEnum
					// rather than this package's enum. A "false" match (EQ with 0, or NEQ with 1)
					// also accepts NULL, so an unset switch counts as false. NEQ with 0
					// additionally requires a non-null value. Every other combination, such as EQ
					// with 1, is a single plain comparison.
					if ("Switch".equalsIgnoreCase(componentKey)){
						String compareTypeStr = compareType.equals(ConditionTypeEnum.EQ.value())?com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum.EQ.getCompareType():com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum.NEQ.getCompareType();
						if ((compareType.equals(ConditionTypeEnum.EQ.value()) && Util.equals(conditionValue, "0")) || (compareType.equals(ConditionTypeEnum.NEQ.value()) && Util.equals(conditionValue, "1"))){//值为假  用 "字段 is null or 字段=0" 替换
							conditionSB
									.append("(")
									.append(fieldName)
									.append(compareTypeStr)
									.append(quotes)
									.append(conditionValue)
									.append(quotes)
									.append(" or ")
									.append(fieldName)
									.append(" is null").append(")");
						}else if(compareType.equals(ConditionTypeEnum.NEQ.value()) && Util.equals(conditionValue, "0")){//!=0  用 "字段 is not null and 字段 != 0" 替换
							conditionSB
									.append("(")
									.append(fieldName)
									.append(compareTypeStr)
									.append(quotes)
									.append(conditionValue)
									.append(quotes)
									.append(" and ")
									.append(fieldName)
									.append(" is not null").append(")");
						}else{
							conditionSB
									.append(fieldName)
									.append(compareTypeStr)
									.append(quotes)
									.append(conditionValue)
									.append(quotes);
						}
					}else if (compareType.equals(ConditionTypeEnum.EQ.value())) {
						// Plain equality. A NULL column never matches, which is the intended EQ
						// result.
						conditionSB
								.append(fieldName)
								.append(ConditionTypeEnum.EQ.getCompareType())
								.append(quotes)
								.append(conditionValue)
								.append(quotes);
					}else {
						// Not-equal also matches NULL. The parenthesis opened here stays open
						// until one of the two branches below appends the closing part.
						conditionSB.append("(")
								.append(fieldName)
								.append(ConditionTypeEnum.NEQ.getCompareType())
								.append(quotes)
								.append(conditionValue)
								.append(quotes)
								.append(" or ")
								.append(fieldName)
								.append(" is null ");

                        // System fields are looked up by field id. A Select-type system field
                        // closes the group right after the NULL check. Any other system field, and
                        // every non-system field, also match the empty string. For example,
                        // non-system column f_2 with value x matches rows where f_2 differs from
                        // 'x', is NULL or is ''.
                        SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldId);
                        if(systemField != null){
                        	ComponentType componentType = systemField.getComponentType();
							if(ComponentType.Select == componentType){
                                conditionSB.append(" ) ");
                            }else{
                                conditionSB.append(" or ")
                                        .append(fieldName)
                                        .append(" = '' ) ");
							}
						}else{
                            conditionSB.append(" or ")
                                    .append(fieldName)
                                    .append(" = '' ) ");
                        }
					}
				}
			}
		} else {
			// A null map is reported exactly like an unknown field id.
			logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
			throw new AppException("字段不在数据源中");
		}
		return conditionSB.toString();
	}

	/**
     * 条件字段与另一字段比较的sql
     * @param conditionDto
     * @param fieldIdFieldMap
     * @return
     */
	private String generateCompareFieldValue(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
		// The SQL depends on the kinds of the two fields. When both are multi-select their option
		// rows are joined. When only one is multi-select, its options are matched against the
		// other's column. TextArea sides use the formdata_text subquery, and all other cases
		// compare the two columns directly.
		StringBuilder conditionSB = new StringBuilder();
		String fieldId = Util.null2String(conditionDto.getConditionId());
		String fieldName = fieldId;
		ModuleField field = null;
		if (fieldIdFieldMap != null) {
			field = fieldIdFieldMap.get(fieldId);
			if (field != null) {
				fieldName = field.getFieldColumn();
			}
			String componentKey = Util.null2String(field.getComponentKey());
			// 比较类型
			String compareType = Util.null2String(conditionDto.getCompareType());
			// 比较字段
			String fieldValue = Util.null2String(conditionDto.getFieldValue());
			String compareFieldName = null;
			ModuleField comparefield = null;
			if (fieldIdFieldMap != null) {
				comparefield = fieldIdFieldMap.get(fieldValue);
				if (comparefield != null) {
					compareFieldName = comparefield.getFieldColumn();
				}
				// The compare field named by fieldValue must resolve to a non-empty column name,
				// otherwise AppException is thrown before any SQL is built.
				if (StringUtils.isEmpty(compareFieldName)) {
					logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
					throw new AppException("字段不在数据源中");
				} else {
					// comparefield is non-null at this point, because a missing compare field
					// leaves compareFieldName empty and throws.
					String comparefieldComponentKey = comparefield.getComponentKey();
					// 字段值 是否多选
					if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
						// 两个都是多选
						if (comparefield.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
							// Both sides are multi-select, so both field ids are passed. The
							// condition field's objId scopes the outer records in the tenant and
							// obj_id filters appended by the builder.
							conditionSB.append(getCompareMultiFieldsCondition(tablePrefix, compareType, field.getFieldId(), fieldValue,
									field.getObjId(), tenantKey));
						} else {
							// 次表与单多选
							conditionSB.append(getCompareSysWithMultiFieldCondition(tablePrefix, compareType, compareFieldName, fieldId,
									field.getObjId(), tenantKey));
						}
					} else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(componentKey)) {
						// 文本值是否相等
						conditionSB.append(" (select CONTENT from formdata_text where DATA_DETAILS in (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
								+ field.getFieldId() + ")) ");
						// The left side is always the condition field's text subquery. EQ gives =,
						// and any other operator gives !=.
						if (compareType.equals(ConditionTypeEnum.EQ.value())) {
							conditionSB.append(" = ");
						} else {
							conditionSB.append(" != ");
						}
						// The right side is the compare field's own text subquery when it is also
						// TextArea (its id is fieldValue). Otherwise it is its plain column with
						// the prefix.
						if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(comparefieldComponentKey)) {
							conditionSB.append(
									" (select CONTENT from formdata_text where DATA_DETAILS in (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
											+ fieldValue + ")) ");
						}else {
							conditionSB.append(tablePrefix).append(compareFieldName);
						}
						
					} else {
						// The compare field takes the option-join route only when both conditions
						// hold: the multi-select flag and a multi-select component key. A null
						// flag counts as false through emptyOr.
						boolean comparefieldMultiSelect = Util.emptyOr(comparefield.getMultiSelect(), false);
						if (comparefieldMultiSelect && ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
							// 次表与单多选
							conditionSB.append(getCompareSysWithMultiFieldCondition(tablePrefix, compareType, fieldName, fieldValue,
									comparefield.getObjId(), tenantKey));
						} else if ( ComponentKeyAndDesc.TextArea.getComponentKey().equals(comparefieldComponentKey)) {
							// Plain condition column on the left, compare field's text subquery on
							// the right. The operator is EQ's string for EQ and NEQ's string
							// otherwise.
							conditionSB.append(tablePrefix).append(fieldName)
									   .append(compareType.equals(ConditionTypeEnum.EQ.value())
							                   ? ConditionTypeEnum.EQ.getCompareType()
							                   : ConditionTypeEnum.NEQ.getCompareType())
									   .append(
									" (select CONTENT from formdata_text where DATA_DETAILS in (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
											+ fieldValue + ")) ");
						} else {
							// System fields are looked up by column name here. getJoinCharName
							// gets true only for the id system field, decided independently for
							// each side.
							SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldName);
							fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, systemField != null && systemField == SystemFieldEnum.id);
							SystemFieldEnum compareystemField = SystemFieldEnum.getFieldByIdOrName(compareFieldName);
							compareFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, compareFieldName, compareystemField != null && compareystemField == SystemFieldEnum.id);
							// EQ is plain column equality. Otherwise the NEQ comparison is ORed
							// with "left has a value and right is NULL", because a != test alone
							// is not true when the right side is NULL.
							if (compareType.equals(ConditionTypeEnum.EQ.value())) {
								conditionSB.append(fieldName).append(ConditionTypeEnum.EQ.getCompareType()).append(compareFieldName);
							} else {
								conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.NEQ.getCompareType())
										   .append(compareFieldName)
										   .append(" or (").append(fieldName)
										   .append(" is not null and ").append(compareFieldName).append(" is null ))");
							}
						}
					}
				}
			} else {
				logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
				throw new AppException("字段不在数据源中");
			}
		} else {
			logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
			throw new AppException("字段不在数据源中");
		}
		return conditionSB.toString();
	}

	/**
	 * 次表字段与单多选字段对比
	 *
	 * @param tablePrefix
	 * @param compareType
	 * @param sysFieldName
	 * @param multiFieldId
	 * @param objId
	 * @param tenantKey
	 * @return
	 */
	public static String getCompareSysWithMultiFieldCondition(String tablePrefix, String compareType, String sysFieldName,
			String multiFieldId, Long objId, String tenantKey) {
		// An empty prefix defaults to ebdf_data., so the outer form_data_id, TENANT_KEY and obj_id
		// references name a real table.
		if (Util.isEmpty(tablePrefix)) {
			tablePrefix = "ebdf_data.";
		}
		// The single-value column is qualified with the t0 alias of the inner derived table, so
		// the join below can match it against t1.OPTION_ID.
		String castFieldName = ConditionBaseParser.getJoinCharName("t0.", sysFieldName, true);
		// EQ, AGGREGATE and IN keep a positive IN; any other operator, NEQ for example, produces
		// "not in". The name orNullSql notwithstanding, it carries only that keyword.
		String orNullSql = ConditionTypeEnum.EQ.value().equals(compareType) || ConditionTypeEnum.AGGREGATE.value().equals(compareType)
				|| ConditionTypeEnum.IN.value().equals(compareType) ? "" : "not";
		StringBuilder insideCondition = new StringBuilder();
		// Outer record id [not] in: the ids of tenant records of objId whose single-value column
		// equals one of the options selected in the multi-select field of the same record.
		insideCondition.append(" ").append(tablePrefix).append("form_data_id ").append(orNullSql)
					   .append(" in (select form_data_id from (select form_data_id,").append(sysFieldName)
					   .append(" from ebdf_data where TENANT_KEY = ").append("'").append(tenantKey).append("'")
					   .append(" and obj_id = ").append(objId).append(") t0");
		// formdata_option rows belong to a record through formdata_detail.data_details. The inner
		// join keeps a record only when one of its option ids equals the t0 column.
		insideCondition.append(
						" inner join ( select FORMDATA_DETAIL.FORM_DATA, option_id from formdata_detail inner join formdata_option on formdata_detail.id = formdata_option.data_details ");
		insideCondition.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
		insideCondition.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
		insideCondition.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
		insideCondition.append(") t1 on t0.form_data_id = t1.FORM_DATA and t1.OPTION_ID = ").append(castFieldName);
		// The parenthesis closes the IN subquery. The tenant and obj_id filters then restrict the
		// outer rows, so a "not in" result is limited to records of this object and tenant.
		insideCondition.append(") and ").append(tablePrefix).append("TENANT_KEY = ").append("'").append(tenantKey).append("'");
		insideCondition.append(" and ").append(tablePrefix).append("obj_id = ").append(objId).append(" ");
        return insideCondition.toString();
    }

    /**
     * 次表字段与单多选字段对比
     * @return
     */
    private String getCompareSysWithMultiFieldConditionForEbForm(EbConditionModule ebConditionModule,
                                                        String tablePrefix, String compareType, String sysFieldName,
                                                        String multiFieldId, Long objId, String tenantKey) {
        // Two variants are built from one shared middle part. The returned variant is an exists
        // subquery; the other, a form_data_id-in predicate, is stored on ebConditionModule through
        // setTableFieldSql. With EQ the option id must equal the t0 column; otherwise the join
        // uses !=.
        String orNullSql = isNotOrNull(compareType) ? "" : "not";
        String conditionType = isNotOrNull(compareType) ? "=" : "!=";
        StringBuilder insideCondition = new StringBuilder();
        StringBuilder tableFieldSql = new StringBuilder();
        StringBuilder commonSql = new StringBuilder();
        insideCondition.append(" exists (select 1 from (select form_data_id,").append(sysFieldName)
                .append(" from ebdf_data where TENANT_KEY = ");
        tableFieldSql.append(" form_data_id ").append("in ( select form_data from ( ");
        tableFieldSql.append(" (select form_data_id,").append(sysFieldName)
                .append(" from ebdf_data where TENANT_KEY = ");
        // The shared part carries the tenant filter, delete_type = 0 and valueRelatedSql, so both
        // variants filter t0 the same way. valueRelatedSql is appended directly after the obj_id
        // value, so it must begin with its own connector, such as " and ...".
        commonSql.append("'").append(tenantKey).append("'")
                .append(" and delete_type = 0 and obj_id = ").append(objId);
        if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
            commonSql.append(ebConditionModule.getValueRelatedSql());
        }
        commonSql.append(" ) t0 inner join ( select option_id,formdata_detail.form_data from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
        commonSql.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
        commonSql.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        commonSql.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        // Both variants end with the same join on t1.OPTION_ID; only their openings and closing
        // parentheses differ.
        insideCondition.append(commonSql)
                .append(") t1 on t1.OPTION_ID ").append(conditionType).append(" t0.").append(sysFieldName);
        tableFieldSql.append(commonSql)
                .append(") t1 on t1.OPTION_ID ").append(conditionType).append(" t0.").append(sysFieldName);
        insideCondition.append("  ) ");
        tableFieldSql.append(" ) )");
        ebConditionModule.setTableFieldSql(tableFieldSql.toString());
        return insideCondition.toString();
    }

    /**
     * 次表字段与单多选字段对比
     * @return
     */
    private String getCompareSysWithMultiFieldConditionForEbForm(EbConditionModule ebConditionModule,
                                                        String tablePrefix, String compareType, String sysFieldName,
                                                        String multiFieldId, Long objId, Long orgObjId, String tenantKey) {
        // This overload takes both object ids. orgObjId scopes the single-value side t0, and objId
        // scopes the multi-select side's records through the joined ebdf_data. EQ joins with =,
        // and any other operator joins with !=.
        String orNullSql = isNotOrNull(compareType) ? "" : "not";
		String conditionType = isNotOrNull(compareType) ? "=" : "!=";
		String sysFieldNameAlais = "t0." + sysFieldName;
		// When the single-value column is id, in any letter case, it is wrapped in a cast to char,
		// so the join compares it with OPTION_ID as a character value.
		if (Util.equalsIgnoreCase("id", sysFieldName)) {
			sysFieldNameAlais = "cast(" + sysFieldNameAlais + " as char)";
		}
        StringBuilder insideCondition = new StringBuilder();
        StringBuilder tableFieldSql = new StringBuilder();
        StringBuilder commonSql = new StringBuilder();
        // The returned variant selects form_data from the joined rows, while the stored variant
        // selects form_data_id. Both wrap the same derived tables t0 and t1.
        insideCondition.append(" form_data_id ").append(" in (select form_data from (select form_data_id,").append(sysFieldName)
                .append(" from ebdf_data where TENANT_KEY = ");
        tableFieldSql.append(" form_data_id ").append(" in ( select form_data_id from ( ");
        tableFieldSql.append(" (select form_data_id,").append(sysFieldName)
                .append(" from ebdf_data where TENANT_KEY = ");
        commonSql.append("'").append(tenantKey).append("'")
                .append(" and delete_type = 0 and obj_id = ").append(orgObjId);
        commonSql.append(" ) t0 inner join ( select option_id,formdata_detail.form_data from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
        // Joining ebdf_data on the multi-select side lets deleted records and records of other
        // objects be excluded from t1.
        commonSql.append(" left join ebdf_data ebdf_data on formdata_detail.form_data  = ebdf_data.form_data_id  ");
        commonSql.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
        commonSql.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        commonSql.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
        commonSql.append(" and ebdf_data.delete_type = 0 and ebdf_data.obj_id = ").append(objId).append(" ");
        if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
            // Here valueRelatedSql filters the multi-select side (inside t1), not t0 as in the
            // other overload.
            commonSql.append(ebConditionModule.getValueRelatedSql());
        }
        insideCondition.append(commonSql)
                .append(") t1 on t1.OPTION_ID ").append(conditionType).append(sysFieldNameAlais);
        tableFieldSql.append(commonSql)
                .append(") t1 on t1.OPTION_ID ").append(conditionType).append(sysFieldNameAlais);
        insideCondition.append(" ) ");
        tableFieldSql.append(" ) )");
        ebConditionModule.setTableFieldSql(tableFieldSql.toString());
        return insideCondition.toString();
    }

	/**
	 * 两个多选与单多选字段对比
	 *
	 * @param tablePrefix
	 * @param compareType
	 * @param fieldId
	 * @param multiFieldId
	 * @param objId
	 * @param tenantKey
	 * @return
	 */
	public static String getCompareMultiFieldsCondition(String tablePrefix, String compareType, String fieldId,
			String multiFieldId, Long objId, String tenantKey) {
		// An empty prefix defaults to ebdf_data. for the outer references.
		if (Util.isEmpty(tablePrefix)) {
			tablePrefix = "ebdf_data.";
		}
		// Same rule as the single-value builder: EQ, AGGREGATE and IN give "in", and every other
		// operator gives "not in".
		String orNullSql = ConditionTypeEnum.EQ.value().equals(compareType) || ConditionTypeEnum.AGGREGATE.value().equals(compareType)
				|| ConditionTypeEnum.IN.value().equals(compareType) ? "" : "not";

		StringBuilder insideCondition = new StringBuilder();
		// t0 holds (record, option) pairs of fieldId, and t1 the pairs of multiFieldId. Joining on
		// both record and option keeps a record when the two fields of that same record share at
		// least one selected option. With "not in", a record matches only when they share none.
		insideCondition.append(" ").append(tablePrefix).append("form_data_id ").append(orNullSql).append("  in (select FORM_DATA from (  ");
		insideCondition
				.append(" select formdata_detail.FORM_DATA, formdata_option.OPTION_ID from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
		insideCondition.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(fieldId);
		insideCondition.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
		insideCondition.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
		insideCondition.append(") t0 inner join (").append(" select formdata_detail.FORM_DATA FORM_DATA_t1, formdata_option.OPTION_ID OPTION_ID_t1 ");
		insideCondition.append(" from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
		insideCondition.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
		insideCondition.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
		insideCondition.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
		insideCondition.append(" ) t1").append(" on t0.FORM_DATA = t1.FORM_DATA_t1 and t0.OPTION_ID = t1.OPTION_ID_t1 ");
		// The closing parenthesis ends the IN subquery. The tenant and obj_id filters then
		// restrict the outer records.
		insideCondition.append(") and ").append(tablePrefix).append("TENANT_KEY = ").append("'").append(tenantKey).append("'");
		insideCondition.append(" and ").append(tablePrefix).append("obj_id = ").append(objId).append(" ");
		return insideCondition.toString();
	}

	/**
	 * 多对多查询，获取两个多选字段的sql
	 *
	 * @param ebConditionModule
	 * @return
	 */
	private String getCompareMultiFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
		// The condition side t0 uses the module's field id and objId; the compare side t1 uses
		// compareField's. Both sides join ebdf_data, so only live records (delete_type = 0) of the
		// right object contribute option rows.
		String compareType = ebConditionModule.getCompareType();
		String fieldId = Util.null2String(ebConditionModule.getField().getId());
		String multiFieldId = Util.null2String(ebConditionModule.getCompareField().getId());
		String tenantKey = ebConditionModule.getTenantKey();

		// The two variants differ in how they express not-equal. The exists variant joins option
		// ids with != for any operator except EQ. The stored variant always joins with = and
		// negates the outer test with "not in", selecting the t1 record ids.
		String orNullSql = isNotOrNull(compareType) ? "" : "not";
		String conditionType = isNotOrNull(compareType) ? "=" : "!=";

		StringBuilder insideCondition = new StringBuilder();
		StringBuilder tableFieldSql = new StringBuilder();
		StringBuilder commonSql = new StringBuilder();
		StringBuilder endCommonSql = new StringBuilder();

		insideCondition.append(" exists (select 1 from ( ");
		tableFieldSql.append(" form_data_id ").append(orNullSql).append(" in ( select FORM_DATA_t1 from ( ");

		commonSql.append(" SELECT formdata_detail.FORM_DATA,formdata_option.OPTION_ID ");
		commonSql.append(" FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details  ");
		commonSql.append(" LEFT JOIN ebdf_data ebdf_data on ebdf_data.form_data_id = formdata_detail.FORM_DATA  ");
		commonSql.append(" WHERE FORMDATA_DETAIL.FIELD_ID = ").append(fieldId)
				 .append(" AND formdata_option.TENANT_KEY = '").append(tenantKey).append("' ")
				 .append(" AND formdata_detail.TENANT_KEY = '").append(tenantKey).append("' ")
				 .append(" and ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ").append(ebConditionModule.getField().getObjId());

		endCommonSql.append(" ) t0 INNER JOIN ( ");
		endCommonSql.append(" SELECT formdata_detail.FORM_DATA FORM_DATA_t1,formdata_option.OPTION_ID OPTION_ID_t1 ");
		endCommonSql.append(" FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details  ");
		endCommonSql.append(" LEFT JOIN ebdf_data ebdf_data on ebdf_data.form_data_id = formdata_detail.FORM_DATA  ");
		endCommonSql.append(" WHERE FORMDATA_DETAIL.FIELD_ID = ").append(multiFieldId)
					.append(" AND formdata_option.TENANT_KEY = '").append(tenantKey).append("' ")
					.append(" AND formdata_detail.TENANT_KEY = '").append(tenantKey).append("' ")
					.append(" AND ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ").append(ebConditionModule.getCompareField().getObjId());

		// The returned exists variant has no valueRelatedSql. The stored variant inserts it right
		// after t0's obj_id filter.
		insideCondition.append(commonSql)
					   .append(endCommonSql)
					   .append(" ) t1 ON t0.OPTION_ID ").append(conditionType).append(" t1.OPTION_ID_t1 ");

		tableFieldSql.append(commonSql)
					  .append(ebConditionModule.getValueRelatedSql())
					  .append(endCommonSql)
					  .append(" ) t1 ON t0.OPTION_ID = t1.OPTION_ID_t1 ");

		insideCondition.append(" ) ");
		tableFieldSql.append(" ) ");
		ebConditionModule.setTableFieldSql(tableFieldSql.toString());
		return insideCondition.toString();
	}

	@Override
	public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap,
											  String tablePrefix, String tenantKey) {
            StringBuilder conditionSB = new StringBuilder();
            // conditionId must be numeric; Long.parseLong throws NumberFormatException otherwise.
            // This parse happens before the check for a missing matrix value.
            Long conditionFieldId = Long.parseLong(conditionDto.getConditionId());
            EbuilderFieldValue matrixField = idAndValueMap.get(conditionFieldId);
            String conditionValue = conditionDto.getConditionValue();
            // The value to compare with is read from the "id" property of conditionValue. A
            // missing property becomes an empty string through null2String.
            String configFieldId = Util.null2String(conditionBaseParser.getConditionValueProperty(conditionValue, "id"));
            // A null or empty write type is treated as "custom".
            String conditionValueWriteType = Util.isEmpty(conditionDto.getConditionValueWriteType()) ? "custom" : conditionDto.getConditionValueWriteType(); // 值填写的方式
            // No value for this field in idAndValueMap yields an empty string, so no condition is
            // produced.
            if (Util.isEmpty(matrixField)) {
                return "";
            }
            String compareType = Util.null2String(conditionDto.getCompareType());//获取 compareType 比较类型
            if (Util.equals(conditionValueWriteType, "custom")) {
                String customCondition = generateCustomCondition(matrixField, configFieldId, compareType);
                conditionSB.append(customCondition);
            } else if (Util.equals(conditionValueWriteType, "custombyhander")) {
                // For "custombyhander", double quotes are removed from the id before comparing.
                // Any unrecognized write type uses the same handler builder, but keeps its quotes.
                configFieldId = configFieldId.replace("\"", "");
                String customCondition = generateHandlerCustomCondition(matrixField, configFieldId, compareType);
                conditionSB.append(customCondition);
            } else if (Util.equals(conditionValueWriteType, "formField")) {
                // "formField" compares the matrix value with a field of the current form, which
                // needs the table prefix and tenant.
                String formFieldCondition = generateFormFieldCondition(matrixField, conditionDto, compareType, tablePrefix, tenantKey);
                conditionSB.append(formFieldCondition);
            } else {
                String customCondition = generateHandlerCustomCondition(matrixField, configFieldId, compareType);
                conditionSB.append(customCondition);
            }
            return conditionSB.toString();
    }

    @Override
    public String getEbFormConditionForDifferentForm(
            PermissionForDatasourceModule permissionForDatasourceModule) {
        // Creator-related conditions bypass the field comparison entirely.
        if (permissionForDatasourceModule.isCreatorRelated()) {
            return getEbFormConditionByCreatorRelated(permissionForDatasourceModule);
        }
        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForShare();
        ModuleField moduleField = permissionForDatasourceModule.getModuleField();
        String tenantKey = permissionForDatasourceModule.getTenantKey();
        permissionForDatasourceModule.getObj();
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        String fieldName = fieldId;
        ModuleField field = null;
        if (fieldIdFieldMap != null) {
            field = fieldIdFieldMap.get(fieldId);
            if (field != null) {
                fieldName = field.getFieldColumn();
            }
            String componentKey = Util.null2String(field.getComponentKey());
            // 比较类型
            String compareType = Util.null2String(conditionDto.getCompareType());
            // 比较字段
            String fieldValue = Util.null2String(conditionDto.getFieldValue());
            String compareFieldName = null;
            if (fieldIdFieldMap != null) {
                // The compare column comes from moduleField, not from fieldValue. A number of 0
                // uses the field id as the column name; otherwise the column is field_ followed by
                // the number, so number 7 gives field_7.
                if (moduleField != null) {
                    Integer number = moduleField.getNumber();
                    if (number == 0) {
                        compareFieldName = Util.null2String(moduleField.getFieldId());
                    } else {
                        StringBuilder temp = new StringBuilder();
                        temp.append("field_");
                        temp.append(number);
                        compareFieldName = temp.toString();
                    }
                }
                // Without moduleField no column name exists, and AppException is thrown.
                if (StringUtils.isEmpty(compareFieldName)) {
                    logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
                    throw new AppException("字段不在数据源中");
                } else {
                    // Both fields are copied into client ModuleField objects so the module gets
                    // separate instances. field1 takes the permission module's objId and
                    // compareField its orgObjId; the builders use these to scope each side's
                    // ebdf_data rows.
                    com.zalmevel.ebuilder.form.client.entity.field.ModuleField compareField = new com.zalmevel.ebuilder.form.client.entity.field.ModuleField();
                    BeanUtils.copyProperties(moduleField, compareField);
                    com.zalmevel.ebuilder.form.client.entity.field.ModuleField field1 = new com.zalmevel.ebuilder.form.client.entity.field.ModuleField();
                    BeanUtils.copyProperties(field, field1);

                    field1.setObjId(permissionForDatasourceModule.getObjId());
                    compareField.setObjId(permissionForDatasourceModule.getOrgObjId());

                    // Every builder reached from here reads the prefix, names, fields, tenant and
                    // compare type from this module rather than from separate arguments.
                    EbConditionModule ebConditionModule = new EbConditionModule(compareType, field1, compareField, fieldValue,
                            " ebdf_data.", fieldName, compareFieldName, conditionDto, tenantKey);
                    // valueRelatedSql flows into the builders' SQL, mostly into the stored
                    // variant.
                    ebConditionModule.setValueRelatedSql(permissionForDatasourceModule.getValueRelatedSql());
                    String comparefieldComponentKey = moduleField.getComponentKey();
                    // 字段值 是否多选
                    if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                        // 两个都是多选
                        if (moduleField.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
                            // Each branch copies the SQL stored by the builder back onto the
                            // permission module. That copy must follow the builder call, since the
                            // builder is what sets it.
                            conditionSB.append(getCompareMultiFieldsConditionForEbForm(ebConditionModule));
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        } else {
                            // 次表与单多选
                            conditionSB.append(getCompareSysWithMultiFieldConditionForEbForm(ebConditionModule, " ebdf_data.", compareType, compareFieldName, fieldId,
                                    field1.getObjId(), compareField.getObjId(), tenantKey));
                            // In the preceding call the condition field is the multi-select side
                            // (fieldId, objId of field1). The moduleField column is the
                            // single-value side, scoped by the org object id.
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        }
                    } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(componentKey)) {
                        // 文本值是否相等
                        if ( ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(comparefieldComponentKey)) {
                            // Both sides are TextArea, so records are matched by equal text
                            // content.
                            conditionSB.append(getCompareTextAreaFieldsConditionForEbForm(ebConditionModule));
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        } else {
                            // The condition field is TextArea and the compare field a plain
                            // column; text content is compared with that column.
                            conditionSB.append(getTextFieldsConditionForEbForm(ebConditionModule));
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        }

                    } else {
                        boolean comparefieldMultiSelect = Util.emptyOr(moduleField.getMultiSelect(), false);
                        if (comparefieldMultiSelect && ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
                            // 次表与单多选
                            conditionSB.append(getCompareSysWithMultiFieldConditionForEbForm(ebConditionModule,
                                    " ebdf_data.", compareType, fieldName, fieldValue,
                                    field1.getObjId(), tenantKey));
                            // The compare field is multi-select. The condition column fieldName is
                            // the single-value side, and fieldValue is passed as the multi-select
                            // field id.
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(comparefieldComponentKey)) {
                            // The compare field is TextArea and the condition field a plain
                            // column.
                            conditionSB.append(getCompareTextFieldsConditionForEbForm(ebConditionModule));
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        } else {
                            // Two plain columns are compared through the shared multi-field
                            // comparison helper.
                            conditionSB.append(generateCompareFieldValueForEbForm(ebConditionModule));
                            permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                        }
                    }
                }
            } else {
                logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
                throw new AppException("字段不在数据源中");
            }
        } else {
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
            throw new AppException("字段不在数据源中");
        }
        return conditionSB.toString();
    }


    private String generateFormFieldCondition(EbuilderFieldValue matrixField, ConditionTreeDto conditionDto, String compareType, String tablePrefix, String tenantKey) {
        StringBuilder conditionSB = new StringBuilder("");
        String format = " %s %s '%s' ";
        // The matrix value is resolved once; each branch below compares against it.
        String targetValue = conditionBaseParser.getMatixFieldValue(matrixField);
        String fieldId = conditionBaseParser.getFieldId(conditionDto);
        boolean isCreatorSystemField = conditionBaseParser.isCreatorSystemField(fieldId);
        // A creator system field is turned into a list of employee ids and delegated to the
        // creator SQL builder. Any operator other than EQ negates it.
        if (isCreatorSystemField) { // 创建人系统字段处理
            List<String> employeeIds = conditionBaseParser.getEmployeeIds(matrixField, fieldId, false, tenantKey);
            String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);
            boolean haveNot = !compareType.equals(ConditionTypeEnum.EQ.value());
            return conditionBaseParser.getCreatorSystemFieldConditionSql(tablePrefix, conditionIdListStr, tenantKey, haveNot);
        }

        ModuleField formField = conditionBaseParser.getFormField(conditionDto, tenantKey);
        String fieldType = formField.getComponentKey();
        // A field whose component key is exactly "TEXT" compares its column with the escaped value
        // in quotes. For example, value abc with EQ gives the column expression, then =, then
        // 'abc'. Every other type is delegated to the option SQL builder.
        if (Util.equals(fieldType, "TEXT")) { // 文本类型的字段处理
            String fieldCompleteName = ConditionBaseParser.getJoinCharName(tablePrefix, formField.getFieldColumn(),true);
            String textValue = ConditionBaseParser.escapeCondition(Util.null2String(targetValue));
            if (compareType.equals(ConditionTypeEnum.EQ.value())) {
                String result = String.format(format, fieldCompleteName, "=", textValue);
                conditionSB.append(result);
            } else {
                String result = String.format(format, fieldCompleteName, "!=", textValue);
                conditionSB.append(result);
            }
        } else { // 非文本类型的字段处理
            String result = conditionBaseParser.getOptionFieldSql(tablePrefix, compareType, formField.getFieldId(), targetValue, tenantKey);
            conditionSB.append(result);
        }

        return conditionSB.toString();
    }

    private String generateCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId, String compareType) {
        StringBuilder conditionSB = new StringBuilder("");
        String format = " '%s' %s '%s' ";
        // Both sides are literals, so the result is constant for the whole query. For example,
        // matrix value 5, configured id 5 and EQ give " '5' = '5' ", which is always true, while
        // NEQ gives " '5' != '5' ", always false.
        String valueId = ConditionBaseParser.escapeCondition(Util.null2String(conditionBaseParser.getMatixFieldValue(matrixField)));
        conditionFieldId = ConditionBaseParser.escapeCondition(Util.null2String(conditionFieldId));
        if (compareType.equals(ConditionTypeEnum.EQ.value())) {
            String result = String.format(format, valueId, "=", conditionFieldId);
            conditionSB.append(result);
        } else {
            String result = String.format(format, valueId, "!=", conditionFieldId);
            conditionSB.append(result);
        }

        return conditionSB.toString();
    }

    private String generateHandlerCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId, String compareType) {
        StringBuilder conditionSB = new StringBuilder("");
        String format = " '%s' %s '%s' ";
        // Same literal comparison as generateCustomCondition. It serves "custombyhander" and any
        // unrecognized write type.
        String valueId = ConditionBaseParser.escapeCondition(Util.null2String(conditionBaseParser.getMatixFieldValue(matrixField)));
        conditionFieldId = ConditionBaseParser.escapeCondition(Util.null2String(conditionFieldId));
        if (compareType.equals(ConditionTypeEnum.EQ.value())) {
            String result = String.format(format, valueId, "=", conditionFieldId);
            conditionSB.append(result);
        } else {
            String result = String.format(format, valueId, "!=", conditionFieldId);
            conditionSB.append(result);
        }

        return conditionSB.toString();
    }

    private String generateCompareFieldValueForEbForm(EbConditionModule ebConditionModule) {
		String compareType = ebConditionModule.getCompareType();
		ModuleField field = ebConditionModule.getField();
		ModuleField comparefield = ebConditionModule.getCompareField();
		String tenantKey = ebConditionModule.getTenantKey();

		StringBuilder sql = new StringBuilder();
		StringBuilder tableFieldSql = new StringBuilder();
		StringBuilder commonSql = new StringBuilder();
		StringBuilder sqlWhere = new StringBuilder();

		String fieldName = ebConditionModule.getFieldName();
		// t1 is the condition field's derived table and t0 the compare field's. Only the compare
		// side is cast for id matching, because getJoinCharName gets true there.
		String castFieldName = ConditionBaseParser.getJoinCharName("t1.", fieldName, false);

		String compareFieldName = ebConditionModule.getCompareFieldName();
		String castCompareFieldName = ConditionBaseParser.getJoinCharName("t0.", compareFieldName, true);

		// containValue is true only for EQ. Any other operator asks the helper for the
		// not-contained form.
		boolean containValue = compareType.equals(ConditionTypeEnum.EQ.value()) ? true : false;
		String compareSql = CommonConditionHandler.getMultiFieldConditionForEbForm(castFieldName, castCompareFieldName,
				ebConditionModule.getConditionValue(), containValue, "", true);

		sql.append(" exists( select 1 from ");
		tableFieldSql.append(" form_data_id in ( select form_data_id from ");
		// t0 lists live records of the compare object with the compare column, aliased column1.
		// They are left-joined to live records of the condition object on the helper's comparison.
		commonSql.append(" ( SELECT t0.form_data_id, t0.").append(compareFieldName).append(" as column1 ,t1.").append(fieldName);
		commonSql.append(" from ( SELECT form_data_id, ").append(compareFieldName).append(" FROM ebdf_data ");
		commonSql.append(" WHERE obj_id = '").append(comparefield.getObjId()).append("' and delete_type = 0 AND tenant_key = '")
				 .append(tenantKey).append("') t0 ");
		commonSql.append(" LEFT JOIN ");
		commonSql.append(" ( SELECT form_data_id, ").append(fieldName).append(" FROM ebdf_data ");
		commonSql.append(" WHERE obj_id = '").append(field.getObjId()).append("' and delete_type = 0 AND tenant_key = '").append(tenantKey)
				 .append("' ");

		sqlWhere.append(" ) t1 ON ").append(compareSql);
		// The outer WHERE keeps only joined rows where t1's column is not NULL, so a t0 record
		// without a matching t1 value does not count. Both variants end with this clause.
		sqlWhere.append(" ) t WHERE t.").append(fieldName).append(" IS NOT NULL )");

		sql.append(commonSql).append(sqlWhere);

		tableFieldSql.append(commonSql);
		// The stored variant inserts valueRelatedSql inside t1's WHERE, before its closing
		// parenthesis, so it filters the condition side's records.
		if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
			tableFieldSql.append(ebConditionModule.getValueRelatedSql()).append(sqlWhere);
		} else {
			tableFieldSql.append(sqlWhere);
		}

		ebConditionModule.setTableFieldSql(tableFieldSql.toString());
		return sql.toString();
	}

    private String getCompareTextAreaFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
        String compareType = ebConditionModule.getCompareType();

        ModuleField field = ebConditionModule.getField();
        ModuleField moduleField = ebConditionModule.getCompareField();
        String tenantKey = ebConditionModule.getTenantKey();

        // For any operator except EQ, both variants become "not in".
        String orNotSql = isNotOrNull(compareType) ? "" : " not ";
        StringBuilder insideCondition = new StringBuilder();
        StringBuilder tableFieldSql = new StringBuilder();
        StringBuilder commonSql = new StringBuilder();

        // The returned variant selects t0 records, those of the condition field; the stored
        // variant selects t1 records, those of the compare field. Both share the same join.
        insideCondition.append(" ebdf_data.form_data_id ").append(orNotSql).append(" in ( ");
        insideCondition.append(" select t0.form_data from ( ");

        tableFieldSql.append(" ebdf_data.form_data_id ").append(orNotSql).append(" in ( ");
        tableFieldSql.append(" select t1.form_data from ( ");

        // t0 holds text rows of the condition field that belong to live tenant records of its
        // object. valueRelatedSql is appended inside that EXISTS test.
        commonSql.append(" SELECT fd.form_data,ft.content FROM formdata_detail fd LEFT JOIN formdata_text ft ON fd.id = ft.DATA_DETAILS ");
        commonSql.append(" WHERE fd.field_id = ").append(field.getId());
        commonSql.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data ");
        commonSql.append(" WHERE ebdf_data.obj_id = '").append(field.getObjId()).append("' ")
                .append(" and ebdf_data.delete_type = 0 AND ebdf_data.tenant_key = '").append(tenantKey).append("' ")
                .append(" AND ebdf_data.form_data_id = fd.form_data ");
        if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
            commonSql.append(ebConditionModule.getValueRelatedSql());
        }
        commonSql.append(" ) ) t0 INNER JOIN ( ");
        commonSql.append(" SELECT fd.form_data,ft.content FROM formdata_detail fd LEFT JOIN formdata_text ft ON fd.id = ft.DATA_DETAILS ");
        commonSql.append(" WHERE fd.field_id = ").append(moduleField.getId());
        commonSql.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data  ");
        commonSql.append(" WHERE ebdf_data.obj_id = '").append(moduleField.getObjId()).append("' ")
                .append(" and ebdf_data.delete_type = 0 AND ebdf_data.tenant_key = '").append(tenantKey).append("' ")
                .append(" AND ebdf_data.form_data_id = fd.form_data ");

        // Records are paired on equal text content. NULL content never pairs, because the join
        // uses =.
        commonSql.append(" ) ) t1 ON t0.content = t1.content )");

        insideCondition.append(commonSql);

        tableFieldSql.append(commonSql);

        ebConditionModule.setTableFieldSql(tableFieldSql.toString());

        return insideCondition.toString();
    }

	private String getCompareTextFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
		String compareType = ebConditionModule.getCompareType();
		String fieldName = ebConditionModule.getFieldName();
		ModuleField field = ebConditionModule.getField();
		ModuleField moduleField = ebConditionModule.getCompareField();
	    String tenantKey = ebConditionModule.getTenantKey();

        // Despite its name, orNullSql holds the operator itself: = for EQ and != otherwise.
        String orNullSql = isNotOrNull(compareType) ? " = " : " != ";
        StringBuilder insideCondition = new StringBuilder();
        StringBuilder tableFieldSql = new StringBuilder();
        StringBuilder commonSql = new StringBuilder();

        insideCondition.append(" exists (select 1 from ");
        tableFieldSql.append(" form_data_id in ( select fd.form_data from ");

        // Text rows of the compare field are limited to live tenant records of the compare object.
        // They are then matched against the condition column of some live record of the condition
        // object.
        commonSql.append(" formdata_text ft LEFT JOIN formdata_detail fd ON ft.DATA_DETAILS = fd.id WHERE fd.form_data ");
		commonSql.append(" in (select form_data_id from ebdf_data where obj_id = ").append(moduleField.getObjId())
				 .append(" and delete_type = 0 and TENANT_KEY = '").append(tenantKey).append("' ) ");
		commonSql.append(" and fd.field_id = ").append(moduleField.getId());
        commonSql.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data WHERE ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ");
        commonSql.append(field.getObjId()).append( " and delete_type = 0 and TENANT_KEY = '").append(tenantKey).append("' ");
        commonSql.append(" AND ft.content ");
        commonSql.append(orNullSql);
        commonSql.append(" ebdf_data.").append(fieldName);

        insideCondition.append(commonSql).append(" ))");

        tableFieldSql.append(commonSql);
        // Only the stored variant gets valueRelatedSql, placed inside the inner EXISTS before it
        // closes.
        if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
        	tableFieldSql.append(ebConditionModule.getValueRelatedSql()).append(" ))");
		} else {
			tableFieldSql.append(" ))");
		}

        ebConditionModule.setTableFieldSql(tableFieldSql.toString());
        return insideCondition.toString();
	}

    private String getTextFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
		String compareType = ebConditionModule.getCompareType();
		String compareFieldName = ebConditionModule.getCompareFieldName();
		ModuleField field = ebConditionModule.getField();
		ModuleField moduleField = ebConditionModule.getCompareField();
	    String tenantKey = ebConditionModule.getTenantKey();

        // The returned variant uses = or != inside its EXISTS. The stored variant always uses =
        // and negates with "not in".
        String orNullSql = isNotOrNull(compareType) ? "" : " not ";
		String conditionType = isNotOrNull(compareType) ? " = " : " != ";
        StringBuilder insideCondition = new StringBuilder();
        StringBuilder tableFieldSql = new StringBuilder();
        StringBuilder commonSql = new StringBuilder();

        insideCondition.append(" exists (select 1 from ");
		tableFieldSql.append(" form_data_id ").append(orNullSql).append(" in ( select d.form_data_id from ");

        commonSql.append(" formdata_text ft LEFT JOIN formdata_detail fd ON ft.DATA_DETAILS = fd.id ");
        // Text rows are joined to ebdf_data rows d whose compare column equals the text content,
        // and restricted to live tenant records of the condition object.
        commonSql.append(" LEFT JOIN ebdf_data d on d.").append(compareFieldName).append(" = ft.content WHERE fd.form_data ");
        insideCondition.append(commonSql);
        insideCondition.append(" in (select form_data_id from ebdf_data where obj_id = ").append(field.getObjId())
        			   .append(" and delete_type = 0 and TENANT_KEY = '").append(tenantKey).append("' ) ");
        insideCondition.append(" and fd.field_id = ").append(field.getId());
        insideCondition.append(" and d.obj_id = ").append(moduleField.getObjId());
        insideCondition.append(" and d.TENANT_KEY = '").append(tenantKey).append("' ");
        insideCondition.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data WHERE ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ");
        insideCondition.append(moduleField.getObjId()).append(" and TENANT_KEY = '").append(tenantKey).append("' ");
        insideCondition.append(" AND ft.content ");
        insideCondition.append(conditionType);
        insideCondition.append(" ebdf_data.").append(compareFieldName).append(" )");
        insideCondition.append(" )");

        tableFieldSql.append(commonSql);
        tableFieldSql.append(" in (select form_data_id from ebdf_data where obj_id = ").append(field.getObjId())
					 .append(" and delete_type = 0 and TENANT_KEY = '").append(tenantKey).append("' ");
        // valueRelatedSql is appended inside the subquery that restricts the condition object's
        // records. It is appended whether or not it is empty.
        tableFieldSql.append(ebConditionModule.getValueRelatedSql()).append(" ) ");
        tableFieldSql.append(" and fd.field_id = ").append(field.getId());
        tableFieldSql.append(" and d.obj_id = ").append(moduleField.getObjId());
        tableFieldSql.append(" and d.TENANT_KEY = '").append(tenantKey).append("' ");
        tableFieldSql.append(" AND ft.content = ");
        tableFieldSql.append(" ebdf_data.").append(compareFieldName).append( " )");

		ebConditionModule.setTableFieldSql(tableFieldSql.toString());
        return insideCondition.toString();
	}

    private static boolean isNotOrNull(String compareType) {
	    // True only for the EQ value. Every builder treats all other operators as the negated
	    // form.
	    return compareType.equals(ConditionTypeEnum.EQ.value());
    }

    public String getEbFormConditionByCreatorRelated(PermissionForDatasourceModule permissionForDatasourceModule){
        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        String tenantKey = permissionForDatasourceModule.getTenantKey();
        String tablePrefix = "ebdf_data.";
        String compareType = Util.null2String(conditionDto.getCompareType());

        // These are the employee ids that the creator filter matches.
        List<String> employeeIds = permissionForDatasourceRelatedUtils.getCreatorRelatedValue(permissionForDatasourceModule);
        if(Util.isEmpty(employeeIds)){
            // No employees: the stored SQL is cleared and a constant false predicate is returned,
            // so no record matches.
            permissionForDatasourceModule.setTableFieldSql("");
            return " 'CreatorRelated' != 'CreatorRelated' ";
        }

        String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);
        // haveNot uses the EQ value of the physicaltable ConditionTypeEnum; any other operator
        // negates the creator filter.
        boolean haveNot = !compareType.equals(com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum.EQ.value());

        String creatorRelatedSql = conditionBaseParser.getCreatorSystemFieldConditionSql(tablePrefix, conditionIdListStr, tenantKey, haveNot);
        // The real creator filter goes into the stored SQL.
        permissionForDatasourceModule.setTableFieldSql(creatorRelatedSql);

        // The returned predicate is always true, so all filtering comes from the stored SQL.
        return " 'CreatorRelated' = 'CreatorRelated' ";
    }
}

/*
 * Builds SQL condition fragments for "contains / does not contain" (AGGREGATE, UNAGGREGATE) and IN
 * / NOT IN comparisons on physical-table fields. getCondition turns a ConditionTreeDto into SQL in
 * one of several ways: batch tag fields go to batchTagUtil, a comparison against another field
 * goes to getContainCompareFieldCondition, select, cascade and multi-select fields go to
 * getMultiFieldCondition, and other single-value fields get an inline IN list built here.
 * getOuterDataSourceCondition tests a matrix value against custom values or a form field.
 * getEbFormConditionForDifferentForm builds two mirrored EbConditionModule objects and has
 * ebConditionBuildService turn both into SQL; it returns one result and writes the other back onto
 * the permission module, and creator-related modules take their own route through
 * getEbFormConditionByCreatorRelated.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.google.common.collect.Lists;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.entity.plugin.condition.EbConditionModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionParseBrowserDto;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.service.impl.plugin.condition.physical.PhysicalEbConditionBuildServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionForDatasourceRelatedUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description:物理表的 in条件处理器
 */
@Component
public class EbuilderINConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

	private static final Logger logger = LoggerFactory.getLogger(EbuilderINConditionHandler.class);

	/**
	 * Supplies the employee ids for creator-related permission conditions.
	 */
	@Autowired
	private PermissionForDatasourceRelatedUtils permissionForDatasourceRelatedUtils;

	/**
	 * Builds the condition for the batch personal and public tag system fields.
	 */
	@Autowired
	private BatchTagUtil batchTagUtil;

	/**
	 * Builds the condition value SQL and the multi-field conditions for cross-form permission
	 * checks.
	 */
	@Autowired
	private PhysicalEbConditionBuildServiceImpl ebConditionBuildService;

	/**
	 * 获取条件
	 */
	@Override
	public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {

		//存储拼接条件的sb
		StringBuilder conditionSB = new StringBuilder();
		//条件字段id
		String fieldId = Util.null2String(conditionDto.getConditionId());
		// All later steps read the column, component key and multi-select flag from this resolved
		// field.
		ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
		//条件字段名
		String fieldName = field.getFieldColumn();
		// The caller's prefix is kept because a compared field's prefix must be worked out from
		// it, not from the prefix of the condition field.
		String inputTablePrefix = tablePrefix;
		tablePrefix = getTablePrefix(field, tablePrefix);
		//条件库类型
		Util.null2String(conditionDto.getConditionType());
		//条件值
		String conditionValue = Util.null2String(conditionDto.getConditionValue());
		//过滤特殊条件示例 '与/或'
		conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
		//比较类型 like,nolike,包含,不包含,为空,不为空
		String compareType = Util.null2String(conditionDto.getCompareType());
		//字段值 编辑字段ID与字段值两者之间默认只存在一个
		String fieldValue = Util.null2String(conditionDto.getFieldValue());
		// Looked up by the condition id; a system field whose component type is Select is sent
		// down the multi-value path further on.
		SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(fieldId);
		boolean seleteSystemField = fieldByIdOrName != null && fieldByIdOrName.getComponentType() == ComponentType.Select;

		if (Util.equals(field.getFieldId(), SystemFieldEnum.batchmytags.getFieldName()) || Util.equals(field.getFieldId(), SystemFieldEnum.batchpubtags.getFieldName())) {

			// The current employee is passed so that personal tags can be matched for that user.
			SimpleEmployee user = UserUtils.getCurrentEmp();
			//privacy = 0 公共标签，privacy = 1 个人标签
			int privacy = Util.equals(field.getFieldId(), SystemFieldEnum.batchpubtags.getFieldName()) ? 0 : 1;

			// batchTagUtil produces the whole condition for tag fields, and no other branch runs.
			conditionSB.append(batchTagUtil.getDataIdNoTag(tablePrefix, privacy, compareType, conditionValue, user));
		} else {

			// Contains and does-not-contain are handled here; IN and NOT IN are handled in the
			// else-if branch below.
			if (compareType.equals(ConditionTypeEnum.AGGREGATE.value()) || compareType.equals(ConditionTypeEnum.UNAGGREGATE.value())) {

				// A non-empty field value means the condition compares two columns instead of
				// comparing against literal values.
				if (Util.isNotEmpty(fieldValue)) {

					ModuleField compareField = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldValue);
					// The compared field may sit in another table, so its prefix comes from the
					// saved caller prefix.
					String compareTablePrefix = getTablePrefix(compareField, inputTablePrefix);
					String compareFieldName = Util.null2String(compareField.getFieldColumn());
					SystemFieldEnum compareystemField = SystemFieldEnum.getFieldByIdOrName(compareFieldName);
					// The last argument is getJoinCharName's cast flag, the same flag that
					// fieldNeedCast fills below; here it is true only when the column is the
					// system id field.
					compareFieldName = ConditionBaseParser.getJoinCharName(compareTablePrefix, compareFieldName, compareystemField != null && compareystemField == SystemFieldEnum.id);

					SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldName);
					fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, systemField != null && systemField == SystemFieldEnum.id);
					// Here the condition column comes first and the compared column second, and
					// the boolean is true for contains. The IN branch passes the two columns in
					// the reverse order.
					String compareCondition = getContainCompareFieldCondition(fieldName, compareFieldName, ConditionTypeEnum.AGGREGATE.value().equals(compareType), false);
					return compareCondition;
				}

				boolean fieldMultiSelect = Util.emptyOr(field.getMultiSelect(), true);
				String componentKey = field.getComponentKey();
				/**
				 * 有三种情况使用in many方法
				 * 1 系统单选
				 * 2 自定义勾选
				 * 3 自定义多选
				 */
				if (seleteSystemField || ComponentKeyAndDesc.isCascadeField(componentKey) || (ComponentKeyUtil.isDoMultiSelect(componentKey) && fieldMultiSelect)) {

					// Unlike the IN branch, this call also passes the component key.
					conditionSB.append(getMultiFieldCondition(fieldName, conditionValue, ConditionTypeEnum.AGGREGATE.value().equals(compareType), tablePrefix, field.getComponentKey()));
				} else {
					/**
					 * 只有一种情况使用respent方法
					 * 自定单选
					 */
					String quotes = "'";
					String sign = "%";
					String start = " ( ";
					String end = " ) ";

					if (ConditionTypeEnum.AGGREGATE.value().equals(compareType) || ConditionTypeEnum.UNAGGREGATE.value().equals(compareType)) {

						// Parses the raw condition value into a list of SQL-ready values plus a
						// flag that says whether the column needs a cast.
						ConditionParseBrowserDto conditionParseBrowserDto = ConditionBaseParser.convertStringGetValueType(field, conditionValue);

						// If nothing usable was parsed, the condition becomes an is-null test on
						// the column and returns at once.
						if (Util.isEmpty(conditionParseBrowserDto) || Util.isEmpty(conditionParseBrowserDto.getConditionValue())) {

							String tempFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
							conditionSB.append(tempFieldName).append(ConditionTypeEnum.NULL.getCompareType());
							return conditionSB.toString();
						}
						boolean fieldNeedCast = conditionParseBrowserDto.getFieldNeedCast();
						List<String> reBuildConditionValue = conditionParseBrowserDto.getConditionValue();

						fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, fieldNeedCast);
						// Chunk clauses are joined with " or " for contains, so a match in any
						// chunk is enough. For does-not-contain they are joined with " and ", so
						// the value must be missing from every chunk.
						StringJoiner tempConditionSJ = new StringJoiner(compareType.equals(ConditionTypeEnum.AGGREGATE.value()) ? " or " : " and ", "(", ")");

						// Each chunk holds at most 990 values, so every generated list stays under
						// 1000 entries. For example, 2000 values give chunks of 990, 990 and 20,
						// which become three clauses.
						for (List<String> strings : Lists.partition(reBuildConditionValue, 990)) {

							String tempValue = String.join(",", strings);

							if (compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {

								String tempCondition = fieldName + " " + ConditionTypeEnum.AGGREGATE.getCompareType() + start + tempValue + end;
								tempConditionSJ.add(tempCondition);
							} else {

								String tempCondition = fieldName + ConditionTypeEnum.UNAGGREGATE.getCompareType() + start + tempValue + end;
								tempConditionSJ.add(tempCondition);
							}
						}

						if (compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {
							conditionSB.append(tempConditionSJ.toString());
						} else {
							// The negative form adds "or column is null", so rows with no value
							// also count as not containing the values.
							conditionSB.append(start).append(tempConditionSJ.toString()).append(" or ").append(fieldName).append(" is null ").append(end);
						}
					} else if (ConditionTypeEnum.LIKE.value().equals(compareType) || ConditionTypeEnum.UNLIKE.value().equals(compareType)) {

						boolean systemDate = SystemFieldEnum.checkSystemDate(fieldName);
						if (systemDate) {
							fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
						} else {
							fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName);
						}
						conditionValue = Util.converString(conditionValue);

						if (compareType.equals(ConditionTypeEnum.LIKE.value())) {
							conditionSB.append(fieldName).append(ConditionTypeEnum.LIKE.getCompareType()).append(quotes).append(sign).append(conditionValue).append(sign).append(quotes);
						} else {
							conditionSB.append(start).append(fieldName).append(ConditionTypeEnum.UNLIKE.getCompareType()).append(quotes).append(sign).append(conditionValue).append(sign).append(quotes).append(" or ").append(fieldName).append(" is null ").append(end);
						}
					}
				}
			} else if (ConditionTypeEnum.IN.value().equals(compareType) || ConditionTypeEnum.NOTIN.value().equals(compareType)) {
				if (Util.isNotEmpty(fieldValue)) {
					ModuleField compareField = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldValue);
					String compareTablePrefix = getTablePrefix(compareField, inputTablePrefix);
					String compareFieldName = Util.null2String(compareField.getFieldColumn());
					SystemFieldEnum compareystemField = SystemFieldEnum.getFieldByIdOrName(compareFieldName);
					compareFieldName = ConditionBaseParser.getJoinCharName(compareTablePrefix, compareFieldName, compareystemField != null && compareystemField == SystemFieldEnum.id);

					SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldName);
					fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, systemField != null && systemField == SystemFieldEnum.id);
					String compareCondition = getContainCompareFieldCondition(compareFieldName, fieldName, ConditionTypeEnum.IN.value().equals(compareType), false);
					return compareCondition;
				}

				boolean fieldMultiSelect = Util.emptyOr(field.getMultiSelect(), true);
				String componentKey = field.getComponentKey();
				/**
				 * 有三种情况使用in many方法
				 * 1 系统单选
				 * 2 自定义勾选
				 * 3 自定义多选
				 */
				if (seleteSystemField || ComponentKeyAndDesc.isCascadeField(componentKey) || (ComponentKeyUtil.isDoMultiSelect(componentKey) && fieldMultiSelect)) {

					// The boolean is true only for IN, which selects the positive form.
					conditionSB.append(getMultiFieldCondition(fieldName, conditionValue, compareType.equals(ConditionTypeEnum.IN.value()), tablePrefix));
				} else {
					/**
					 * 只有一种情况使用respent方法
					 * 自定单选
					 */
					String end = " ) ";
					String start = " ( ";
					// The same parse, empty-value fallback and 990-value chunking as the contains
					// branch follow, this time with the IN and NOT IN compare types.
					ConditionParseBrowserDto conditionParseBrowserDto = ConditionBaseParser.convertStringGetValueType(field, conditionValue);

					if (Util.isEmpty(conditionParseBrowserDto) || Util.isEmpty(conditionParseBrowserDto.getConditionValue())) {

						String tempFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
						conditionSB.append(tempFieldName).append(ConditionTypeEnum.NULL.getCompareType());
						return conditionSB.toString();
					}
					boolean fieldNeedCast = conditionParseBrowserDto.getFieldNeedCast();
					List<String> reBuildConditionValue = conditionParseBrowserDto.getConditionValue();

					fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, fieldNeedCast);
					// IN chunks are joined with " or " and NOT IN chunks with " and ". This keeps
					// the meaning of a single list when the values span several chunks.
					StringJoiner tempConditionSJ = new StringJoiner(compareType.equals(ConditionTypeEnum.IN.value()) ? " or " : " and ", "(", ")");

					for (List<String> strings : Lists.partition(reBuildConditionValue, 990)) {
						String tempValue = String.join(",", strings);

						if (compareType.equals(ConditionTypeEnum.IN.value())) {
							String tempCondition = fieldName + " " + ConditionTypeEnum.IN.getCompareType() + start + tempValue + end;
							tempConditionSJ.add(tempCondition);
						} else {
							String tempCondition = fieldName + ConditionTypeEnum.NOTIN.getCompareType() + start + tempValue + end;
							tempConditionSJ.add(tempCondition);
						}
					}
					if (compareType.equals(ConditionTypeEnum.IN.value())) {
						conditionSB.append(tempConditionSJ.toString());
					} else {
						// As with does-not-contain, null columns are kept in the NOT IN result.
						conditionSB.append(start).append(tempConditionSJ.toString()).append(" or ").append(fieldName).append(" is null ").append(end);
					}
				}
			}
		}
		return conditionSB.toString();
	}

	/**
	 * Long.parseLong throws a NumberFormatException when the condition id is null or not numeric,
	 * so the id must be a numeric field id.
	 */
	@Override
	public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {

		//存储拼接条件的sb
		StringBuilder conditionSB = new StringBuilder();
		//条件字段id
		Long conditionFieldId = Long.parseLong(conditionDto.getConditionId());
		//条件值
		EbuilderFieldValue matrixField = idAndValueMap.get(conditionFieldId);
		//条件值
		String conditionValue = conditionDto.getConditionValue();
		//配置字段的id
		String configFieldId = Util.null2String(conditionBaseParser.getConditionValueProperty(conditionValue, "id"));
		//设置取值类型，默认为 自定义值
		String conditionValueFiledType = Util.isEmpty(conditionDto.getConditionValueWriteType()) ? "custom" : conditionDto.getConditionValueWriteType();

		// When the map holds no value for the field, no condition is produced and an empty string
		// is returned.
		if (Util.isEmpty(matrixField)) {
			return "";
		}
		//比较类型 like,nolike,包含,不包含,为空,不为空
		String compareType = Util.null2String(conditionDto.getCompareType());

		// configFieldId is turned into SQL list form here. The final else branch below uses the
		// raw configFieldId instead.
		String conditionFieldIds = conditionBaseParser.listToSql(configFieldId);

		//兼容自定义取值和字段取值类型
		if (Util.equals(conditionValueFiledType, "custom")) {

			//兼容多个输入展示的情况
			conditionFieldIds = conditionFieldIds.replace("\"", "");
			//拼接自定义条件
			String customCondition = generateCustomCondition(matrixField, conditionFieldIds, compareType);

			// Custom values have their double quotes removed, and a comma-separated list is split
			// into separate literals.
			conditionSB.append(customCondition);
		} else if (Util.equals(conditionValueFiledType, "custombyhander")) {

			//兼容多个输入展示的情况
			conditionFieldIds = conditionFieldIds.replace("\"", "");
			//拼接自定义条件
			String customCondition = generateHandlerCustomCondition(matrixField, conditionFieldIds, compareType);

			// Values typed in by hand lose their double quotes but are not split on commas.
			conditionSB.append(customCondition);
		} else if (Util.equals(conditionValueFiledType, "formField")) {

			//拼接表单字段条件
			String formFieldCondition = generateFormFieldCondition(matrixField, conditionDto, compareType, tablePrefix, tenantKey);

			// The matrix value is compared against a column of the form rather than against
			// literals.
			conditionSB.append(formFieldCondition);
		} else {

			// Any other write type is treated like a hand-typed value, but it uses the unconverted
			// configFieldId.
			String customCondition = generateHandlerCustomCondition(matrixField, configFieldId, compareType);
			conditionSB.append(customCondition);
		}
		return conditionSB.toString();
	}

	@Override
	public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {

		// Creator-related permissions return here and do not use the two-module build below.
		if (permissionForDatasourceModule.isCreatorRelated()) {

			return getEbFormConditionByCreatorRelated(permissionForDatasourceModule);
		}

		ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
		Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
		com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField = permissionForDatasourceModule.getModuleField();
		permissionForDatasourceModule.getTenantKey();
		Obj obj = permissionForDatasourceModule.getOrgObj();
		//存储拼接条件的sb
		StringBuilder conditionSB = new StringBuilder();
		//条件字段id
		String fieldId = Util.null2String(conditionDto.getConditionId());
		ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
		//条件字段名
		String fieldName = field.getFieldColumn();
		// A table alias, when set, becomes the prefix with a trailing dot; otherwise the prefix
		// comes from the field.
		String tablePrefix = Util.isEmpty(permissionForDatasourceModule.getTableAlias()) ? getTablePrefix(field) : permissionForDatasourceModule.getTableAlias() + ".";
		//条件库类型
		String conditionType = Util.null2String(conditionDto.getConditionType());
		//条件值
		String conditionValue = Util.null2String(conditionDto.getFieldValue());
		// The field value takes precedence, and the condition value is used only when the field
		// value is empty.
		if (Util.isEmpty(conditionValue)) {
			conditionValue = Util.null2String(conditionDto.getConditionValue());
		}
		//比较类型 like,nolike,包含,不包含,为空,不为空
		String compareType = Util.null2String(conditionDto.getCompareType());
		//获取组件的key
		String componentKey = Util.null2String(field.getComponentKey());
		SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(fieldId);
		boolean seleteSystemField = fieldByIdOrName != null && fieldByIdOrName.getComponentType() == ComponentType.Select;

		boolean multiSelectSystemField = false;
		if (Util.isNotEmpty(fieldByIdOrName)) {
			// Only system fields are checked here; the result later replaces the component key on
			// both modules.
			multiSelectSystemField = ComponentKeyUtil.isDoMultiSelect(fieldByIdOrName.getComponentType().name());
		}

		String compareFieldName = moduleField.getFieldColumn();
		boolean compareFieldFromPhysicalForm = false;
		if (Util.isNotEmpty(obj)) {
			// Only the table type "physical" counts as a physical form, and a null obj is treated
			// as not physical.
			compareFieldFromPhysicalForm = "physical".equals(obj.getTableType());
		}

		if (compareFieldFromPhysicalForm) {

			//物理表优先使用dataKey，缺省为字段列名
			compareFieldName = moduleField.getDataKey() == null ? moduleField.getFieldColumn() : moduleField.getDataKey();
		} else {

			//查看是否是系统字段
			boolean isSystemField = SystemFieldEnum.checkSystemField(Util.null2String(moduleField.getId()));
			// For non-physical forms, system fields use the column name from the enum, and other
			// fields map to "field_" plus the field number, for example number 12 gives field_12.
			if (isSystemField) {
				//如果是系统字段，则数据库字段为枚举里面的名称
				compareFieldName = SystemFieldEnum.getFieldNameById(Util.null2String(moduleField.getId()));
			} else {
				compareFieldName = "field_" + moduleField.getNumber();
			}
		}

		// This module tests the condition column against the compared column, and its IN flag is
		// true only for the IN compare type. The second module swaps the two column names and is
		// used for the permission table's own condition.
		EbConditionModule ebConditionModule = new EbConditionModule(fieldName, compareFieldName, conditionValue, conditionType, compareType.equals(ConditionTypeEnum.IN.value()), tablePrefix, "'", false, componentKey, compareFieldFromPhysicalForm, obj == null ? null : obj.getTableName());
		EbConditionModule compareEbConditionModule = new EbConditionModule(compareFieldName, fieldName, conditionValue, conditionType, compareType.equals(ConditionTypeEnum.IN.value()), tablePrefix, "'", false, componentKey, compareFieldFromPhysicalForm, permissionForDatasourceModule.getTableName());
		String valueRelatedSql = Util.null2String(permissionForDatasourceModule.getValueRelatedSql());
		// Every occurrence of the prefix is rewritten to "t.". For example, with prefix "a." the
		// text "a.status = 1" becomes "t.status = 1".
		valueRelatedSql = valueRelatedSql.replace(tablePrefix, "t.");
		compareEbConditionModule.setValueRelatedSql(valueRelatedSql);
		ebConditionModule.setTableName(permissionForDatasourceModule.getTableName());
		compareEbConditionModule.setTableName(obj == null ? null : obj.getTableName());
		ebConditionModule.setField(field);
		compareEbConditionModule.setField(field);
		ModuleField compareField = new ModuleField();
		// Copies the matching properties of the query-side field into a client-side ModuleField,
		// because the modules hold the client type.
		BeanUtils.copyProperties(moduleField, compareField);
		ebConditionModule.setCompareField(compareField);
		ebConditionModule.setCompareType(compareType);
		compareEbConditionModule.setCompareField(compareField);
		compareEbConditionModule.setCompareType(compareType);
		ebConditionModule.setTableAlias(permissionForDatasourceModule.getTableAlias());
		compareEbConditionModule.setTableAlias(permissionForDatasourceModule.getTableAlias());
		ebConditionModule.setObj(obj);
		compareEbConditionModule.setObj(permissionForDatasourceModule.getObj());
		//自身表的条件
		compareEbConditionModule.setSelfObjCondition(true);
		// All setters above must run before this call so that the service sees the table names,
		// objects, compared field and compare type.
		String conditionValueSql = ebConditionBuildService.getConditionValueSql(ebConditionModule);
		String compareConditionSql = ebConditionBuildService.getConditionValueSql(compareEbConditionModule);
		ebConditionModule.setConditionValueSql(conditionValueSql);
		// The component key is set after the value SQL has been built, and for multi-select system
		// fields it is then replaced with the enum's component type name.
		ebConditionModule.setComponentKey(field.getComponentKey());
		compareEbConditionModule.setConditionValueSql(compareConditionSql);
		compareEbConditionModule.setComponentKey(field.getComponentKey());

		if (multiSelectSystemField) {

			ebConditionModule.setComponentKey(fieldByIdOrName.getComponentType().name());
			compareEbConditionModule.setComponentKey(fieldByIdOrName.getComponentType().name());
		}

		// The first module's SQL is returned to the caller, and the mirrored module's SQL is
		// stored on the permission module as its table-field SQL.
		conditionSB.append(ebConditionBuildService.getMultiFieldCondition(ebConditionModule));
		permissionForDatasourceModule.setTableFieldSql(ebConditionBuildService.getMultiFieldCondition(compareEbConditionModule));
		return conditionSB.toString();
	}

	private String generateFormFieldCondition(EbuilderFieldValue matrixField, ConditionTreeDto conditionDto, String compareType, String tablePrefix, String tenantKey) {

		StringBuilder conditionSB = new StringBuilder("");

		// A creator system field skips the column logic and is filtered through the employee ids
		// taken from the matrix value.
		String fieldId = conditionBaseParser.getFieldId(conditionDto);
		boolean isCreatorSystemField = conditionBaseParser.isCreatorSystemField(fieldId);

		// AGGREGATE and IN both count as the positive form; every other compare type becomes the
		// negated form.
		boolean isIn = compareType.equals(ConditionTypeEnum.AGGREGATE.value()) || compareType.equals(ConditionTypeEnum.IN.value());
		if (isCreatorSystemField) {

			List<String> employeeIds = conditionBaseParser.getEmployeeIds(matrixField, fieldId, false, tenantKey);
			String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);
			Obj obj = conditionBaseParser.getObj(conditionDto);
			boolean haveNot = !isIn;
			return getCreatorSystemFieldConditionSql(tablePrefix, conditionIdListStr, obj, haveNot);
		}

		String fieldName = getTableFieldNameFormCondition(conditionDto);
		//获取矩阵中被取值人员的值
		String targetValue = conditionBaseParser.getMatixFieldValue(matrixField);
		// An empty value id with non-empty text is treated as a multi-select custom value.
		boolean isMultiSelectCustomField = Util.isEmpty(matrixField.getValueId()) && Util.isNotEmpty(matrixField.getValueText());
		String fieldCompleteName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
		String format = " %s %s ('%s') ";

		boolean multiSelectField = isMultiSelectField(conditionDto, tenantKey);
		// Multi-select fields go to getMultiFieldCondition, and multi-select custom values in the
		// positive form use its extended overload.
		if (multiSelectField) {

			//多选自定义人员列表类型，需要特殊处理
			if (isMultiSelectCustomField && isIn) {

				return getMultiFieldCondition(fieldName, targetValue, isIn, tablePrefix, true, null, false);
			}

			return getMultiFieldCondition(fieldName, targetValue, isIn, tablePrefix);
		}

		// The single value is escaped before it is formatted. For example, target "7" with IN
		// gives " column in ('7') ", where column is the full name built with the cast flag set.
		String quotedTargetValue = escapeSqlLiteral(targetValue);
		if (compareType.equals(ConditionTypeEnum.IN.value()) || compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {

			String result = String.format(format, fieldCompleteName, "in", quotedTargetValue);
			conditionSB.append(result);
		} else {

			String result = String.format(format, fieldCompleteName, "not in", quotedTargetValue);
			conditionSB.append(result);
		}
		return conditionSB.toString();
	}

	/**
	 * Produces a literal-against-literals test. For example, value 7 and ids "1,2" with IN give "
	 * '7' in ('1','2') ".
	 */
	private String generateCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId, String compareType) {
		StringBuilder conditionSB = new StringBuilder("");
		String format = " '%s' %s ('%s') ";
		String valueId = escapeSqlLiteral(conditionBaseParser.getMatixFieldValue(matrixField));
		// Escaping must happen before the comma rewrite, or the quotes added by the rewrite would
		// be doubled as well.
		conditionFieldId = escapeSqlLiteral(conditionFieldId);

		//兼容多值
		if (conditionFieldId.split(",").length > 1) {
			// A multi-value id list is split into separate quoted literals by turning each comma
			// into ','.
			conditionFieldId = conditionFieldId.replace(",", "','");
		}

		if (compareType.equals(ConditionTypeEnum.IN.value()) || compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {
			String result = String.format(format, valueId, "in", conditionFieldId);
			conditionSB.append(result);
		} else {

			String result = String.format(format, valueId, "not in", conditionFieldId);
			conditionSB.append(result);
		}
		return conditionSB.toString();
	}

	/**
	 * Works like generateCustomCondition but does not split on commas, so "1,2" stays a single
	 * literal: ('1,2').
	 */
	private String generateHandlerCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId, String compareType) {
		StringBuilder conditionSB = new StringBuilder("");
		String format = " '%s' %s ('%s') ";
		String valueId = escapeSqlLiteral(conditionBaseParser.getMatixFieldValue(matrixField));
		conditionFieldId = escapeSqlLiteral(conditionFieldId);

		if (compareType.equals(ConditionTypeEnum.IN.value()) || compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {
			String result = String.format(format, valueId, "in", conditionFieldId);
			conditionSB.append(result);
		} else {

			String result = String.format(format, valueId, "not in", conditionFieldId);
			conditionSB.append(result);
		}
		return conditionSB.toString();
	}


	/**
	 * Returns only a constant true or false predicate; the real creator filter is stored on the
	 * module as its table-field SQL.
	 */
	public String getEbFormConditionByCreatorRelated(PermissionForDatasourceModule permissionForDatasourceModule) {

		ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
		Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
		permissionForDatasourceModule.getModuleField();
		String tenantKey = permissionForDatasourceModule.getTenantKey();
		//条件字段id
		String fieldId = Util.null2String(conditionDto.getConditionId());
		ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
		//表前缀
		String tablePrefix = getTablePrefix(field);
		//比较类型 like,nolike,包含,不包含,为空,不为空
		String compareType = Util.null2String(conditionDto.getCompareType());
		List<String> employeeIds = permissionForDatasourceRelatedUtils.getCreatorRelatedValue(permissionForDatasourceModule);
		// With no related employees, the table-field SQL is cleared and a predicate that is never
		// true is returned, so no row matches.
		if (Util.isEmpty(employeeIds)) {

			permissionForDatasourceModule.setTableFieldSql("");
			return " 'CreatorRelated' != 'CreatorRelated' ";
		}
		String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);
		// AGGREGATE and IN keep the positive form, and every other compare type sets haveNot.
		boolean haveNot = !(compareType.equals(ConditionTypeEnum.AGGREGATE.value()) || compareType.equals(ConditionTypeEnum.IN.value()));
		String creatorRelatedSql = conditionBaseParser.getCreatorSystemFieldConditionSql(tablePrefix, conditionIdListStr, tenantKey, haveNot);

		permissionForDatasourceModule.setTableFieldSql(creatorRelatedSql);
		// A predicate that is always true is returned, so filtering depends only on the stored
		// creator SQL.
		return " 'CreatorRelated' = 'CreatorRelated' ";
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil. A null value is returned as null.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

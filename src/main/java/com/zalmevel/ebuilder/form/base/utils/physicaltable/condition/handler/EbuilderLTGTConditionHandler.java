/*
 * Builds SQL condition fragments for the ordering comparisons <, >, <= and >= on form fields.
 * getCondition routes each condition by its fieldValue. A non-empty fieldValue means a
 * field-to-field comparison, which goes to the inherited getFieldCompareCondition. Otherwise the
 * table prefix is adjusted and genetateConditionValue compares the column with a fixed value,
 * giving date and time components to inherited helpers. getEbFormConditionForDifferentForm builds
 * two mirrored EbConditionModule objects for a comparison across forms, turns each into SQL
 * through the injected build service, and returns one side while storing the other on the module
 * it was given.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.entity.plugin.condition.EbConditionModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.service.impl.plugin.condition.physical.PhysicalEbConditionBuildServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 比较类型>=,<=,>,<处理
 */
@Component
public class EbuilderLTGTConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {
    /**
    * 获取logger
    */
    private static final Logger logger = LoggerFactory.getLogger(EbuilderLTGTConditionHandler.class);

    /**
     * Used only by getEbFormConditionForDifferentForm, which calls its getConditionValueSql once
     * for each side of a cross-form comparison.
     */
    @Autowired
    private PhysicalEbConditionBuildServiceImpl ebConditionBuildService;

    /**
     * Entry point for a single ordering condition; the returned fragment is empty when the compare
     * type is not one of the four ordering types.
     */
    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,
        String tenantKey, String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        //判断fieldValue是否为空
        String fieldValue = Util.null2String(conditionDto.getFieldValue());
        // A field id in fieldValue, for example "123", selects the field-to-field branch; null or
        // "" becomes "" through null2String and selects the fixed-value branch.
        boolean compareFieldValue = Util.isNotEmpty(fieldValue);
        if (compareFieldValue) {
            return generateCompareFieldValue(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
        }
        // Only the fixed-value branch rewrites the prefix from the field; the field-to-field
        // branch receives the caller's prefix unchanged.
        tablePrefix = getTablePrefix(field, tablePrefix);
        return genetateConditionValue(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
    }

    /**
     * 生成固定值条件
     *
     * @param conditionDto
     * @param fieldIdFieldMap
     * @param tenantKey
     * @param tablePrefix
     * @return
     */
    public String genetateConditionValue(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,
        String tenantKey, String tablePrefix) {
        // The field must resolve from the map, since its column and component key are read below
        // without a null check.
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        //字段名称
        String fieldName = field.getFieldColumn();
        //比较类型
        String compareType = Util.null2String(conditionDto.getCompareType());
        //字段设置类型
        String conditionType = Util.null2String(conditionDto.getConditionType());
        //字段设定值
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        //特殊符号转义
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        //字段组件key
        String componentKey = Util.null2String(field.getComponentKey());
        //处理>,<,<=,>=
        if (compareType.equals(ConditionTypeEnum.LT.value()) || compareType.equals(ConditionTypeEnum.GT.value())
            || compareType.equals(ConditionTypeEnum.LTE.value()) || compareType.equals(ConditionTypeEnum.GTE.value())) {
            //日期类型处理
            if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(componentKey)
                || SystemFieldEnum.checkSystemDate(fieldId)) {
                // Date components and system date field ids both go to the inherited date builder
                // with the escaped value; the last argument is passed as null here.
                String dateFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                String condition = generateDateConditon(dateFieldName, compareType, conditionValue, null);
                conditionSB.append(condition);

            } else {
                //非日期时间类型处理
                if (ComponentKeyAndDesc.TimeComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                    // Time components are matched case-insensitively and delegated whole, so no
                    // quoting or numeric conversion below applies to them.
                    conditionSB.append(getTimeFieldCondition(tablePrefix, fieldName, compareType, conditionValue, null));
                } else {
                    //值引号
                    String quotes = "";
                    //文本特殊处理
                    if (ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
                        // Only TextArea columns call getJoinCharName with its flag set to true;
                        // every other non-date, non-time column passes false, as the date branch
                        // does.
                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
                    } else {
                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                    }
                    // Both tests must pass to drop the quotes. With conditionType "Number" and
                    // value "12.5", the column is converted by converDbFieldColumn and the output
                    // is the column, the operator and 12.5 unquoted. With "Number" and "abc", or
                    // any other type, the column is left as is and the output is the column, the
                    // operator and 'abc'.
                    if ("Number".equals(conditionType) && NumberUtil.isNumber(conditionValue)) {
                        //按数值类型转换字段
                        fieldName = ConditionBaseParser.converDbFieldColumn(fieldName, conditionType);
                    } else {
                        //纯数字不需要引号，其余加引号
                        quotes = "'";
                    }
                    // The outer check guarantees that exactly one of these branches runs. They
                    // differ only in the operator text taken from the enum.
                    if (compareType.equals(ConditionTypeEnum.LT.value())) {
                        conditionSB.append(fieldName).append(ConditionTypeEnum.LT.getCompareType()).append(quotes).append(conditionValue).append(quotes);
                    } else if (compareType.equals(ConditionTypeEnum.GT.value())) {
                        conditionSB.append(fieldName).append(ConditionTypeEnum.GT.getCompareType()).append(quotes).append(conditionValue).append(quotes);
                    } else if (compareType.equals(ConditionTypeEnum.LTE.value())) {
                        conditionSB.append(fieldName).append(ConditionTypeEnum.LTE.getCompareType()).append(quotes).append(conditionValue).append(quotes);
                    } else if (compareType.equals(ConditionTypeEnum.GTE.value())) {
                        conditionSB.append(fieldName).append(ConditionTypeEnum.GTE.getCompareType()).append(quotes).append(conditionValue).append(quotes);
                    }
                }
            }
        }
        // An empty result signals that the compare type was not an ordering type, for example an
        // equality type sent to this handler.
        return conditionSB.toString();
    }

    /**
     * 生成字段值比较条件
     *
     * @param conditionDto
     * @param fieldIdFieldMap
     * @param tenantKey
     * @param tablePrefix
     * @return
     */
    public String generateCompareFieldValue(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,
        String tenantKey, String tablePrefix) {
        // tenantKey is accepted but not read; the whole fragment comes from
        // getFieldCompareCondition, using the prefix as received.
        StringBuilder conditionSB = new StringBuilder();
        //比较类型
        String compareType = Util.null2String(conditionDto.getCompareType());
        //处理>,<,<=,>=
        if (compareType.equals(ConditionTypeEnum.LT.value()) || compareType.equals(ConditionTypeEnum.GT.value())
            || compareType.equals(ConditionTypeEnum.LTE.value()) || compareType.equals(ConditionTypeEnum.GTE.value())) {
            // Reached only for the four ordering types; any other type yields an empty string.
            conditionSB.append(getFieldCompareCondition(tablePrefix, conditionDto, fieldIdFieldMap));
        }
        return conditionSB.toString();
    }

    /**
     * 生成两个字段之间的比较条件
     *
     * @param compareType
     * @return
     */
    private String getDateFieldCompareCondition(String tablePrefix, String compareType, String fieldName,
        String fieldValue, Map<String, ModuleField> fieldIdFieldMap) {
        // Treats fieldValue as the id of a second field and compares both columns under the same
        // tablePrefix.
        StringBuilder dataFieldCondition = new StringBuilder();
        String compareFieldName = null;
        ModuleField comparefield = null;
        if (fieldIdFieldMap != null) {
            comparefield = fieldIdFieldMap.get(fieldValue);
            if (null != comparefield) {
                compareFieldName = comparefield.getFieldColumn();
            }
            // An id missing from the map, or a field whose column is empty, stops the build with
            // AppException instead of emitting a half-built comparison.
            if (StringUtils.isEmpty(compareFieldName)) {
                logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
                throw new AppException("字段不在数据源中");
            }
            // For example, tablePrefix "t.", fieldName "field_3", GTE and compare column "field_7"
            // give "t.field_3>=t.field_7".
            dataFieldCondition.append(tablePrefix).append(fieldName);
            ConditionTypeEnum conditionTypeEnum = ConditionTypeEnum.getEnumByStr(compareType);
            switch (conditionTypeEnum) {
                case GT:
                    dataFieldCondition.append(">");
                    break;
                case GTE:
                    dataFieldCondition.append(">=");
                    break;
                case LT:
                    dataFieldCondition.append("<");
                    break;
                case LTE:
                    dataFieldCondition.append("<=");
                    break;
                case EQ:
                    dataFieldCondition.append("=");
                    break;
                case NEQ:
                    dataFieldCondition.append("!=");
                    break;
                // Any enum value outside the six listed falls back to equality.
                default:
                    dataFieldCondition.append("=");
            }
            dataFieldCondition.append(tablePrefix).append(compareFieldName);
        } else {
            // A null map is reported with the same exception as a missing field.
            logger.info("getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
            throw new AppException("字段不在数据源中");
        }
        return dataFieldCondition.toString();
    }

    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix,
        String tenantKey) {
        // Outer data sources get no ordering condition from this handler, so the returned fragment
        // is always empty.
        return "";
    }

    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        // Every input, including the target-form field, the organisation object and the table
        // alias, is read from the permission module.
        ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
        Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForPhysical();
        com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField = permissionForDatasourceModule.getModuleField();
        String tenantKey = permissionForDatasourceModule.getTenantKey();
        Obj obj = permissionForDatasourceModule.getOrgObj();
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        String fieldName = field.getFieldColumn();
        // 表别名
        String tablePrefix = Util.isEmpty(permissionForDatasourceModule.getTableAlias()) ? getTablePrefix(field) : permissionForDatasourceModule.getTableAlias() + ".";
        //字段设置类型
        String conditionType = Util.null2String(conditionDto.getConditionType());
        // fieldValue takes precedence; conditionValue is used only when fieldValue is empty.
        String conditionValue = Util.null2String(conditionDto.getFieldValue());
        if (Util.isEmpty(conditionValue)) {
            conditionValue = Util.null2String(conditionDto.getConditionValue());
        }
        //比较类型
        String compareType = Util.null2String(conditionDto.getCompareType());
        //字段组件key
        String componentKey = Util.null2String(field.getComponentKey());
        // 判断是否是流程等的固定字段
        SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(fieldId);
        boolean seleteSystemField = fieldByIdOrName != null && fieldByIdOrName.getComponentType() == ComponentType.Select;
        // 流程等固定的多选字段
        boolean multiSelectSystemField = false;
        // The flag is computed only for a recognised system field and later replaces the component
        // key on both modules.
        if (Util.isNotEmpty(fieldByIdOrName)) {
            multiSelectSystemField = ComponentKeyUtil.isDoMultiSelect(fieldByIdOrName.getComponentType().name());
        }
        // 构造目标表的条件组合
        String compareFieldName = moduleField.getFieldColumn();
        boolean compareFieldFromPhysicalForm = false;
        if (Util.isNotEmpty(obj)) {
            compareFieldFromPhysicalForm = "physical".equals(obj.getTableType());
        }
        // 如果是物理表单的时候
        if (compareFieldFromPhysicalForm) {
            compareFieldName = moduleField.getDataKey() == null ? moduleField.getFieldColumn() : moduleField.getDataKey();
        } else {
            // 判断如果是系统字段的话，要将其转换成字段名称
            boolean isSystemField = SystemFieldEnum.checkSystemField(Util.null2String(moduleField.getId()));
            if (isSystemField) {
                compareFieldName = SystemFieldEnum.getFieldNameById(Util.null2String(moduleField.getId()));
            } else {
                compareFieldName = "field_" + moduleField.getNumber();
            }
        }

        // The first module compares this form's column with the other form's column. The second
        // module has the two columns swapped so the same relation can be expressed from the other
        // form's side.
        EbConditionModule ebConditionModule = new EbConditionModule(fieldName, compareFieldName, conditionValue,
            conditionType, false, tablePrefix, "'", false, componentKey,
            compareFieldFromPhysicalForm, obj == null ? null : obj.getTableName());
        ebConditionModule.setIgnoreCast(true);
        EbConditionModule compareEbConditionModule = new EbConditionModule(compareFieldName, fieldName, conditionValue,
            conditionType, false, tablePrefix, "'", false, componentKey,
            compareFieldFromPhysicalForm,permissionForDatasourceModule.getTableName());
        compareEbConditionModule.setIgnoreCast(true);
        String valueRelatedSql = Util.null2String(permissionForDatasourceModule.getValueRelatedSql());
        // Plain text substitution: every occurrence of the prefix is replaced, so with prefix "a."
        // the text "a.field_2" becomes "t.field_2".
        valueRelatedSql = valueRelatedSql.replace(tablePrefix, "t.");
        compareEbConditionModule.setValueRelatedSql(valueRelatedSql);
        // These calls replace the table names given to the constructors, so the first module ends
        // with the permission module's table and the mirrored one with the object's table.
        ebConditionModule.setTableName(permissionForDatasourceModule.getTableName());
        compareEbConditionModule.setTableName(obj == null ? null : obj.getTableName());

        ebConditionModule.setField(field);
        compareEbConditionModule.setField(field);
        // Both modules share one copy of the other form's field. copyProperties fills it from the
        // query-side ModuleField by matching property names.
        ModuleField compareField = new ModuleField();
        BeanUtils.copyProperties(moduleField, compareField);
        ebConditionModule.setCompareField(compareField);

        ebConditionModule.setCompareType(compareType);
        compareEbConditionModule.setCompareField(compareField);
        // The mirrored module needs the reversed operator. "x > y" read from the other side
        // becomes "y < x", so GT turns into LT, and so on.
        compareEbConditionModule.setCompareType(transLTGTType(compareType));

        ebConditionModule.setTableAlias(permissionForDatasourceModule.getTableAlias());
        compareEbConditionModule.setTableAlias(permissionForDatasourceModule.getTableAlias());

        ebConditionModule.setObj(obj);
        compareEbConditionModule.setObj(permissionForDatasourceModule.getObj());
        // Only the mirrored module is flagged as a condition on its own object and gets the
        // permission module's getObj rather than getOrgObj.
        compareEbConditionModule.setSelfObjCondition(true);
        // SQL for both sides is generated here, before the component keys are set below, so those
        // later setters do not change these strings.
        String conditionValueSql = ebConditionBuildService.getConditionValueSql(ebConditionModule);

        String compareConditionSql = ebConditionBuildService.getConditionValueSql(compareEbConditionModule);
        ebConditionModule.setConditionValueSql(conditionValueSql);
        ebConditionModule.setComponentKey(field.getComponentKey());
        compareEbConditionModule.setConditionValueSql(compareConditionSql);
        compareEbConditionModule.setComponentKey(field.getComponentKey());
        if (multiSelectSystemField) {
            ebConditionModule.setComponentKey(fieldByIdOrName.getComponentType().name());
            compareEbConditionModule.setComponentKey(fieldByIdOrName.getComponentType().name());
        }
        // 目标表
        conditionSB.append(ebConditionModule.getConditionValueSql());
        // The reverse-side SQL is handed back through the permission module as a side effect,
        // while the caller receives only the target-side SQL.
        permissionForDatasourceModule.setTableFieldSql(compareEbConditionModule.getConditionValueSql());
        return conditionSB.toString();
    }

    @Nullable
    private static String transLTGTType(String conditionType) {
        if (Util.equals(conditionType, ConditionTypeEnum.GT.value())) return ConditionTypeEnum.LT.value();
        if (Util.equals(conditionType, ConditionTypeEnum.LT.value())) return ConditionTypeEnum.GT.value();
        if (Util.equals(conditionType, ConditionTypeEnum.GTE.value())) return ConditionTypeEnum.LTE.value();
        if (Util.equals(conditionType, ConditionTypeEnum.LTE.value())) return ConditionTypeEnum.GTE.value();
        return conditionType;
    }
}

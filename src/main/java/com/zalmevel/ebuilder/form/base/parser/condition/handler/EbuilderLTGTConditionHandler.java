/*
 * Builds SQL fragments for less-than, greater-than and their or-equal forms on one field.
 * getCondition chooses a path by whether the condition carries a non-empty fieldValue. If it does,
 * the field is compared with another field whose id is that fieldValue. Otherwise it is compared
 * with a literal value: Date conditions go to generateDateConditon, numeric values are emitted
 * unquoted against a converted column, and everything else is compared as a quoted string. Unlike
 * the text handler, an unsupported compare type yields an empty string instead of an exception.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @program: form-atom->EbuilderLTGTConditionHandler
 * @description: 大于小于-handler
 **/
@Component
public class EbuilderLTGTConditionHandler extends CommonConditionHandler  implements EbuilderConditionHandler {
    private static final Logger logger = LoggerFactory.getLogger(EbuilderLTGTConditionHandler.class);
    /**
     * @param conditionDto:
     * @param fieldIdFieldMap:  fieldId-ModuleField（只包含数字型）
     * @param tenantKey:
     * @return java.lang.String
     * 生成条件语句
     */
    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey) {
        // An empty prefix leaves column names unqualified.
        return getCondition(conditionDto,fieldIdFieldMap,tenantKey,"");
    }


    /**
     * @param conditionDto:
     * @param fieldIdFieldMap: fieldId-ModuleField（只包含数字型）
     * @param tenantKey:
     * @param tablePrefix: 表别名
     * @return java.lang.String
     * 生成条件语句
     */
    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap,String tenantKey,String tablePrefix) {
        final StringBuilder conditionSB = new StringBuilder();
        String fieldValue = Util.null2String(conditionDto.getFieldValue());
        // 与字段对比的情况
        boolean compareFieldValue = Util.isNotEmpty(fieldValue);
        // A non-empty fieldValue is read as another field's id rather than as a literal, so this
        // path never looks at conditionValue.
        if(compareFieldValue){
            return generateCompareFieldValue(conditionDto,fieldIdFieldMap,tenantKey,tablePrefix);
        }else{
            return genetateConditionValue(conditionDto,fieldIdFieldMap,tenantKey,tablePrefix);
        }
    }

    /**
     * Returns an empty string when compareType is not one of LT, GT, LTE or GTE.
     */
    public String generateCompareFieldValue(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap,String tenantKey,String tablePrefix) {
        final StringBuilder conditionSB = new StringBuilder();
        String compareType = Util.null2String(conditionDto.getCompareType());
        String conditionValue = Util.null2String(conditionDto.getFieldValue());
        if (compareType.equals(ConditionTypeEnum.LT.value()) ||
            compareType.equals(ConditionTypeEnum.GT.value()) ||
            compareType.equals(ConditionTypeEnum.LTE.value()) ||
            compareType.equals(ConditionTypeEnum.GTE.value())) {
            conditionSB.append(getFieldCompareCondition(tablePrefix, compareType, conditionDto, fieldIdFieldMap));
        }
        return conditionSB.toString();
    }

    /**
     * Resolves the column through getFieldName, escapes the literal, and returns an empty string
     * for any compare type other than the four handled ones.
     */
    public String genetateConditionValue(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap,String tenantKey,String tablePrefix) {
        final StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        String fieldName = getFieldName(fieldId, fieldIdFieldMap);
        String compareType = Util.null2String(conditionDto.getCompareType());
        String conditionType = Util.null2String(conditionDto.getConditionType());
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        // Escaping runs before the Number check below, so isNumber sees the escaped text.
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        if (compareType.equals(ConditionTypeEnum.LT.value()) ||
            compareType.equals(ConditionTypeEnum.GT.value()) ||
            compareType.equals(ConditionTypeEnum.LTE.value()) ||
            compareType.equals(ConditionTypeEnum.GTE.value())) {
            /**
             * 日期
             */
            if ("Date".equals(conditionType)) {
                // Date conditions ignore the quoting logic below; the prefixed column, compare
                // type and value go to generateDateConditon.
                String condition = generateDateConditon(tablePrefix+fieldName, compareType, conditionValue);
                conditionSB.append(condition);
            }else{
                String quotes = "";
                fieldName = tablePrefix+fieldName;
                // The value is emitted unquoted only when the condition is typed Number and the
                // value parses as a number; then the column is converted by converDbFieldColumn.
                // With Number and 12.5, LT gives the converted column, the LT operator and 12.5.
                // With Number and abc, it gives t.col, the operator and 'abc'.
                if ("Number".equals(conditionType) && NumberUtil.isNumber(conditionValue)) {
                    fieldName = ConditionBaseParser.converDbFieldColumn(fieldName,conditionType);
                } else {
                    quotes = "'";
                }
                /**
                 * 小于
                 */
                if (compareType.equals(ConditionTypeEnum.LT.value())) {
                    // The operator text comes from the enum's getCompareType, so the spacing
                    // around it is defined there.
                    conditionSB.append(fieldName)
                            .append(ConditionTypeEnum.LT.getCompareType())
                            .append(quotes)
                            .append(conditionValue)
                            .append(quotes);
                }

                /**
                 * 大于
                 */
                else if (compareType.equals(ConditionTypeEnum.GT.value())) {
                    conditionSB.append(fieldName)
                            .append(ConditionTypeEnum.GT.getCompareType())
                            .append(quotes)
                            .append(conditionValue)
                            .append(quotes);
                }
                /**
                 * 小于等于
                 */
                else if (compareType.equals(ConditionTypeEnum.LTE.value())) {
                    conditionSB.append(fieldName)
                            .append(ConditionTypeEnum.LTE.getCompareType())
                            .append(quotes)
                            .append(conditionValue)
                            .append(quotes);
                }
                /**
                 * 大于等于
                 */
                else if (compareType.equals(ConditionTypeEnum.GTE.value())) {
                    conditionSB.append(fieldName)
                            .append(ConditionTypeEnum.GTE.getCompareType())
                            .append(quotes)
                            .append(conditionValue)
                            .append(quotes);
                }
            }

        }
        // Empty when compareType matched none of the four types.
        return conditionSB.toString();
    }


    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        // No outer data-source condition is produced; callers get an empty string.
        return "";
    }

    /**
     * 创建数据源——获取其他应用单据过滤条件
     */
    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        // No filter for other forms' data is produced; callers get an empty string.
        return "";
    }

    /**
     * 获取T1.field1 大于 T1.filed2 的SQL字符串
     */
    private String getFieldCompareCondition(String tablePrefix, String compareType, ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap) {
        // Builds "left operator right" with no spaces, for example "t1.a>t1.b" for GT with prefix
        // t1.
        final StringBuilder fieldCondition = new StringBuilder();
        // T1.field1
        String fieldId = Util.null2String(conditionDto.getConditionId());
        String fieldName = getFieldName(fieldId, fieldIdFieldMap);
        // A missing entry falls back to an empty component key, as the compared field does.
        ModuleField field = fieldIdFieldMap.get(fieldId);
        // The field can be null here, and fieldStr2Number below then receives that null field if
        // isNumberField accepts the empty key.
        String componentKey= field == null ? "" : Util.null2String(field.getComponentKey()) ;
        fieldName =  tablePrefix+fieldName;
        // Only columns of number components are wrapped by fieldStr2Number, so a number field
        // compared with a text field mixes a converted and a raw column.
        fieldName = ComponentKeyAndDesc.isNumberField(componentKey) ? ConditionBaseParser.fieldStr2Number(fieldName, field) : fieldName;
        // T1.field2
        String compareFieldId = Util.null2String(conditionDto.getFieldValue());
        String compareFieldName = getFieldName(compareFieldId, fieldIdFieldMap);
        ModuleField compareField = fieldIdFieldMap.get(compareFieldId);
        String compareComponentKey = compareField == null ? "" : Util.null2String(compareField.getComponentKey()) ;
        compareFieldName = tablePrefix+compareFieldName;
        compareFieldName = ComponentKeyAndDesc.isNumberField(compareComponentKey) ? ConditionBaseParser.fieldStr2Number(compareFieldName, compareField) : compareFieldName;
        fieldCondition.append(fieldName);
        // A null result from getEnumByStr would make the switch throw NullPointerException. The
        // only caller checks for the four types first. EQ, NEQ and the default branch are not
        // reached from this class.
        ConditionTypeEnum conditionTypeEnum = ConditionTypeEnum.getEnumByStr(compareType);
        switch (conditionTypeEnum) {
            case GT:
                fieldCondition.append(">");
                break;
            case GTE:
                fieldCondition.append(">=");
                break;
            case LT:
                fieldCondition.append("<");
                break;
            case LTE:
                fieldCondition.append("<=");
                break;
            case EQ:
                fieldCondition.append("=");
                break;
            case NEQ:
                fieldCondition.append("!=");
                break;
            default:
                fieldCondition.append("=");
                break;
        }
        fieldCondition.append(compareFieldName);
        return fieldCondition.toString();
    }
}

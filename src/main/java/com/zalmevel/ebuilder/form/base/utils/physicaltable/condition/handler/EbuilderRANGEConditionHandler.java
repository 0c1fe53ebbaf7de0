/*
 * Builds the SQL condition fragment for a range comparison on one form field. getCondition looks
 * up the field's column, lets the inherited getTablePrefix settle the prefix, and escapes the raw
 * value. It then takes one of two paths. A Number condition splits the value into bounds and
 * writes a comparison on the column. A date field is handed to the inherited generateDateConditon.
 * A compare type other than RANGE is logged and raised as an AppException. The outer-data-source
 * and cross-form methods both return an empty string.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;

import java.math.BigDecimal;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbuilderRANGEConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderRANGEConditionHandler.class);

    @Autowired
    EbuilderDBUtil ebuilderDBUtil;

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();
        //字段id
        String fieldId = Util.null2String(conditionDto.getConditionId());
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap,fieldId);
        String fieldName = field.getFieldColumn();
        // The caller's prefix is replaced by whatever the parent's getTablePrefix derives from
        // this field, and every later column reference uses that result.
        tablePrefix = getTablePrefix(field,tablePrefix);
        //判断类型
        String compareType = Util.null2String(conditionDto.getCompareType());
        String conditionType = Util.null2String(conditionDto.getConditionType());
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        //特殊字符处理
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        if (compareType.equals(ConditionTypeEnum.RANGE.value())) {
            if ("Number".equals(conditionType)) {
                // The column expression goes in first, and the operator and bounds are appended
                // straight after it.
                conditionSB.append(ConditionBaseParser.converDbFieldColumn(tablePrefix+fieldName, conditionType));
                // The value is expected as "begin~end", e.g. "10~20" gives ["10","20"]. Text with
                // no "~", or with an empty end such as "10~", yields a single element because
                // split drops trailing empty strings, so reading values[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] values = conditionValue.split("~");
                String beginValue = values[0];
                String endValue = values[1];
                // "*" marks an open bound and is kept as is; any other text must parse as a
                // number.
                if (!beginValue.equals("*")) {
                    beginValue = toNumberLiteral(beginValue);
                }
                if (!endValue.equals("*")) {
                    endValue = toNumberLiteral(endValue);
                }
                boolean hasBegin = false;
                boolean hasEnd = false;
                if (!beginValue.equals("*")) {
                    hasBegin = true;
                }
                if (!endValue.equals("*")) {
                    hasEnd = true;
                }
                // Worked cases: "5~*" gives column>=5, "*~7.50" gives column<=7.50, and "1e2~300"
                // gives column BETWEEN 100 AND 300.
                if (hasBegin && !hasEnd) {
                    conditionSB.append(">=");
                    conditionSB.append(beginValue);
                } else if (!hasBegin && hasEnd) {
                    conditionSB.append("<=");
                    conditionSB.append(endValue);
                } else if (hasBegin && hasEnd) {
                    conditionSB.append(" BETWEEN ");
                    conditionSB.append(beginValue);
                    conditionSB.append(" AND ");
                    conditionSB.append(endValue);
                } else {
                    // Both bounds are open, so the range places no restriction on the column.
                    conditionSB.setLength(0);
                    // The column text appended earlier is cleared first, so the fragment is
                    // exactly 1=1 and not the column followed by it.
                    conditionSB.append("1=1");
                }
            } else if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(field.getComponentKey()) || SystemFieldEnum.checkSystemDate(fieldId)) {
                String dateFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                // The null last argument goes to the parent's date builder, which receives the
                // escaped range value unsplit.
                String condition = generateDateConditon(dateFieldName, compareType, conditionValue, null);
                conditionSB.append(condition);
            }
            // A RANGE condition that is neither Number nor a date field falls through both
            // branches and returns an empty string.
            return conditionSB.toString();
        } else {
            logger.error("不支持的类型解析fieldId:{}.compareType:{}.conditionValue:{}.conditionType:{}.",fieldId, compareType, conditionValue, conditionType);
            throw new AppException("不支持的类型解析:"+compareType);
        }
    }

    /**
     * Trims and parses through BigDecimal, then emits toPlainString, which writes no exponent. For
     * example, " 2.5E+3 " becomes "2500", so only digits, a sign and a point reach the SQL. An
     * empty or non-numeric bound becomes an AppException carrying the text.
     */
    private static String toNumberLiteral(String value) {
        try {
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            throw new AppException("不支持的类型解析:" + value);
        }
    }

    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        // Contributes no restriction for outer data sources; the caller receives an empty
        // fragment.
        return "";
    }

    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        return "";
    }
}

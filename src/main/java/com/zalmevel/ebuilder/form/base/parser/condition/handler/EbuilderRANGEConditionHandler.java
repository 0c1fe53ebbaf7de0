/*
 * Turns a range condition from one condition-tree node into a SQL WHERE fragment for a single
 * field. The overload without a prefix passes an empty table prefix to the full overload. The full
 * overload resolves the column through getFieldName and escapes the value. It then builds a
 * numeric comparison, or hands dates and the create_time/update_time fields to
 * generateDateConditon. Any compare type other than RANGE is logged and rejected with
 * AppException, while the outer-datasource and cross-form variants contribute an empty string.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.math.BigDecimal;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 范围条件处理
 */
@Component
public class EbuilderRANGEConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderRANGEConditionHandler.class);

    @Autowired
    EbuilderDBUtil ebuilderDBUtil;

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey) {
        // An empty prefix means the column name is emitted without a table qualifier.
        return getCondition(conditionDto,fieldIdFieldMap,tenantKey,"");
    }

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey,String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        String fieldName = getFieldName(fieldId, fieldIdFieldMap);
        String compareType = Util.null2String(conditionDto.getCompareType());
        String conditionType = Util.null2String(conditionDto.getConditionType());
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        // Escaping happens before the split, so the bounds parsed below are taken from the escaped
        // text.
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        if(compareType.equals(ConditionTypeEnum.RANGE.value())){
            // Only the date branch assigns this. A conditionType that is neither Number nor Date,
            // on a field other than create_time/update_time, leaves the builder empty, so the
            // method returns "".
            String conditon = "";
            if ("Number".equals(conditionType)) {
                // The column expression is appended first, and the operator and literal are
                // appended after it.
                conditionSB.append(ConditionBaseParser.converDbFieldColumn(tablePrefix + fieldName, conditionType));
                // 值格式为 开始~结束，* 表示不限
                String[] values = conditionValue.split("~");
                String beginValue = values[0];
                String endValue = values[1];
                boolean hasBegin = false, hasEnd = false;
                if (!beginValue.equals("*")) {
                    hasBegin = true;
                }
                if (!endValue.equals("*")) {
                    hasEnd = true;
                }
                // With 10 and 20 as bounds, "10~*" yields column>=10, "*~20" yields column<=20,
                // and "10~20" yields column BETWEEN 10 AND 20, which includes both ends.
                if (hasBegin && !hasEnd) {
                    conditionSB.append(">=");
                    conditionSB.append(toNumberLiteral(beginValue));
                } else if (!hasBegin && hasEnd) {
                    conditionSB.append("<=");
                    conditionSB.append(toNumberLiteral(endValue));
                } else if (hasBegin && hasEnd) {
                    conditionSB.append(" BETWEEN ");
                    conditionSB.append(toNumberLiteral(beginValue));
                    conditionSB.append(" AND ");
                    conditionSB.append(toNumberLiteral(endValue));
                } else {
                    // Both bounds are "*", so the column appended above is discarded and the
                    // always-true 1=1 is emitted instead.
                    conditionSB.setLength(0);
                    conditionSB.append("1=1");
                }
            }
            // 处理日期类型值
            else if ("Date".equals(conditionType) || "create_time".equals(fieldId) || "update_time".equals(fieldId)) {
                conditon = generateDateConditon(tablePrefix + fieldName, compareType, conditionValue);
                conditionSB.append(conditon);
            }
        }else{
            logger.error("不支持的类型解析fieldId:{}.compareType:{}.conditionValue:{}.conditionType:{}.",fieldId,compareType,conditionValue,conditionType);
            throw new AppException("不支持的类型解析:"+compareType);
        }
        return conditionSB.toString();
    }


    /**
     * Validates a bound by parsing it as BigDecimal, so only numeric text is placed in the SQL. "
     * 3.5 " returns "3.5", and "1e3" passes and is returned as written. Non-numeric text throws
     * AppException carrying the untrimmed value.
     */
    private static String toNumberLiteral(String value) {
        String trimmed = value.trim();
        try {
            new BigDecimal(trimmed);
        } catch (NumberFormatException e) {
            throw new AppException("不支持的数值:" + value);
        }
        return trimmed;
    }

    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        // Returns an empty string, so this handler adds no condition for outer data sources.
        return "";
    }

    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        return "";
    }
}

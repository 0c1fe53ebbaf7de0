/*
 * Builds SQL fragments for "is empty" and "is not empty" filter conditions. getCondition looks up
 * the condition's field and rejects every compare type except NULL and NOTNULL. It then picks one
 * of four shapes: batch tag fields go to tagUtil, switch components compare against '0' or '1',
 * VARCHAR columns on MySQL, SQL Server or PostgreSQL also treat '' as empty, and all other columns
 * use plain IS NULL or IS NOT NULL. getOuterDataSourceCondition tests a resolved value literal
 * rather than a column, and getEbFormConditionForDifferentForm adds no condition.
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
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * NULL,NOTNULL条件拼接
 */
@Component
public class EbuilderNULLConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    /**
     * 获取logger
     */
    private static final Logger logger = LoggerFactory.getLogger(EbuilderNULLConditionHandler.class);

    /**
     * Used only for the two batch tag system fields.
     */
    @Autowired
    private BatchTagUtil tagUtil;

    /**
     * Reports the current database dialect, which decides whether a VARCHAR empty check also
     * matches ''.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;


    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        // The result is dereferenced on the next line, so a null lookup result throws
        // NullPointerException there.
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        String fieldName = field.getFieldColumn();
        // The adjusted prefix is placed directly before the column name in the fragments below.
        tablePrefix = getTablePrefix(field, tablePrefix);
        String componentKey = Util.null2String(field.getComponentKey());
        String compareType = Util.null2String(conditionDto.getCompareType());
        // Any other value, for example an equality type, is logged and rejected with AppException
        // before any SQL is built.
        if (!compareType.equals(ConditionTypeEnum.NULL.value()) && !compareType.equals(ConditionTypeEnum.NOTNULL.value())) {
            logger.info("不支持的类型解析fieldId:{}.compareType:{}.", fieldId, compareType);
            throw new AppException("不支持的类型解析:" + compareType);
        }
        // 处理批量打标
        if (Util.equals(field.getFieldId(), SystemFieldEnum.batchmytags.getFieldName()) ||
            Util.equals(field.getFieldId(), SystemFieldEnum.batchpubtags.getFieldName()) ) {
            // The public tags field maps to privacy 0 and the personal tags field maps to 1. The
            // tag utility builds the whole fragment from the prefix, privacy, compare type and
            // current employee, and it is returned without any column logic.
            int privacy = Util.equals(field.getFieldId(), SystemFieldEnum.batchpubtags.getFieldName()) ? 0 : 1;
            SimpleEmployee user = UserUtils.getCurrentEmp();
            conditionSB.append(tagUtil.getDataIdNoTag(tablePrefix, privacy, compareType, "", user));
            return conditionSB.toString();
        }

        // 开关特殊处理
        if (ComponentKeyAndDesc.Switch.getComponentKey().equalsIgnoreCase(componentKey)) {
            //值引号
            String quotes = "'";
            fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
            if (compareType.equals(ConditionTypeEnum.NULL.value())) {
                // For a switch, "empty" means off or unset. With column c this gives "(c" + EQ
                // operator + "'0' or c" + NULL operator + ")".
                conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.EQ.getCompareType()).append(quotes).append("0").append(quotes).append(" or ").append(fieldName).append(ConditionTypeEnum.NULL.getCompareType()).append(")");
            } else {
                // "Not empty" for a switch matches only the on value '1', so a null switch never
                // satisfies it.
                conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.EQ.getCompareType()).append(quotes).append("1").append(quotes).append(")");
            }
        } else { // VARCHAR列的空值条件同时匹配null和空字符串
            String columnType = field.getColumnType();
            // The type check ignores case. Non-VARCHAR types, and dialects other than these three,
            // fall through to the plain null test.
            if (Util.isNotEmpty(columnType)
                && ("VARCHAR".equalsIgnoreCase(columnType))
                && (ebuilderDBUtil.isMysql() || ebuilderDBUtil.isSqlserver() || ebuilderDBUtil.isPostgre())) {
                if (compareType.equals(ConditionTypeEnum.NULL.value())) {
                    // With prefix "t." and column name this yields " (t.name is null or t.name =
                    // '') ".
                    conditionSB.append(" (").append(tablePrefix).append(fieldName).append(" is null or ").append(tablePrefix).append(fieldName).append(" = '') ");
                } else if (compareType.equals(ConditionTypeEnum.NOTNULL.value())) {
                    conditionSB.append(" (").append(tablePrefix).append(fieldName).append(" is not null and ").append(tablePrefix).append(fieldName).append(" != '') ");
                }
            } else {
                // Leading and trailing spaces keep the fragment apart from whatever the caller
                // concatenates around it.
                conditionSB.append(" ");
                conditionSB.append(tablePrefix).append(fieldName);
                conditionSB.append(compareType.equals(ConditionTypeEnum.NULL.value()) ? " IS NULL " : " IS NOT NULL ");
            }
        }
        return conditionSB.toString();
    }

    /**
     * 外部数据源处理值条件语句
     *
     * @param conditionDto
     * @param matrixValueMap
     * @param tablePrefix
     * @param tenantKey
     * @return
     */
    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> matrixValueMap, String tablePrefix, String tenantKey) {
        StringBuilder conditionSB = new StringBuilder();
        // A condition id that is not numeric throws NumberFormatException here.
        Long conditionFieldId = Long.parseLong(conditionDto.getConditionId());
        EbuilderFieldValue matrixFieldValue = matrixValueMap.get(conditionFieldId);
        String compareType = Util.null2String(conditionDto.getCompareType());
        ConditionTypeEnum conditionType = ConditionTypeEnum.getEnumByStr(compareType);
        String valueId = conditionBaseParser.getMatixFieldValue(matrixFieldValue);
        // 单引号转义，避免拼接进SQL的值破坏语句
        String fieldId = Util.isEmpty(valueId) ? " NULL " : " '" + valueId.replace("'", "''") + "' ";
        // Every condition type other than NULL, including NOTNULL, produces the NOTNULL operator.
        if (Util.equals(ConditionTypeEnum.NULL, conditionType)) {
            conditionSB.append(fieldId).append(ConditionTypeEnum.NULL.getCompareType());
        } else {
            conditionSB.append(fieldId).append(ConditionTypeEnum.NOTNULL.getCompareType());
        }

        return conditionSB.toString();
    }

    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        // An empty string means this handler adds no condition for cross-form permission
        // filtering.
        return "";
    }

}

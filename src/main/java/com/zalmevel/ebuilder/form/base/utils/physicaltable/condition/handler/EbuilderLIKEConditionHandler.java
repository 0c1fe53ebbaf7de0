/*
 * Builds SQL LIKE-style fragments for startWith, endWith, contains, containedWith and like, and
 * for their negated forms. getCondition rejects any other compare type with an AppException, then
 * picks one path. Multi-select fields go to the inherited getMultiFieldCondition, system date
 * fields to generateDateConditon, and prefix or suffix matches to a parenthesised LIKE.
 * containedWith goes to ConditionBaseParser.buildContainedWith, and the rest to a LIKE '%value%'
 * test. Values with special characters are escaped with '/' and get an escape clause. Negated
 * forms also accept null columns, since NOT LIKE on NULL is not true in SQL.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component; the factory loads it by the class name stored on the
 * LIKE-family constants of ConditionTypeEnum.
 */
@Component
public class EbuilderLIKEConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderLIKEConditionHandler.class);
    /**
     * Escape character passed to SqlEscapeUtil.likeEscape and repeated in every escape clause, so
     * the two always agree.
     */
    private final char ESCAPE_CHAR = '/';

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey,
                               String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        String fieldName = field.getFieldColumn();
        tablePrefix = getTablePrefix(field, tablePrefix);
        String conditionType = Util.null2String(conditionDto.getConditionType());
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        // The value goes through ConditionBaseParser.escapeCondition first, before any LIKE
        // escaping below.
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        String compareType = Util.null2String(conditionDto.getCompareType());

        String componentKey = Util.null2String(field.getComponentKey());

        //条件" like,not like and 开头 结尾 包含 / 不包含",处理为这个方法里
        if (!(compareType.equals(ConditionTypeEnum.CONTAINS.value()) ||
                ConditionTypeEnum.CONTAINEDWITH.value().equals(compareType) ||
                ConditionTypeEnum.UNSTARTWITH.value().equals(compareType) ||
                ConditionTypeEnum.UNENDWITH.value().equals(compareType) ||
                compareType.equals(ConditionTypeEnum.UNCONTAINS.value()) ||
                compareType.equals(ConditionTypeEnum.LIKE.value()) ||
                compareType.equals(ConditionTypeEnum.UNLIKE.value()) ||
                compareType.equals(ConditionTypeEnum.STARTWITH.value()) ||
                compareType.equals(ConditionTypeEnum.ENDWITH.value()))) {

            // Any compare type outside the nine listed is logged with its field and value, then
            // rejected.
            logger.info("不支持的类型解析fieldId:{}.compareType:{}.conditionValue:{}.conditionType:{}.", fieldId, compareType, conditionValue, conditionType);
            throw new AppException("不支持的类型解析:" + compareType);
        }
        // Multi-select fields return early; the boolean passed is true only for startWith, like
        // and contains, and false for the six other types.
        if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
            conditionSB.append(getMultiFieldCondition(fieldName, conditionValue, compareType.equals(ConditionTypeEnum.STARTWITH.value()) || compareType.equals(ConditionTypeEnum.LIKE.value()) || compareType.equals(ConditionTypeEnum.CONTAINS.value()), tablePrefix));
            return conditionSB.toString();
        }
        // System date fields are matched through the inherited date builder, always using the
        // ymdhms format.
        if (SystemFieldEnum.checkSystemDate(fieldId)) {
            String dateFieldFormat = DateformatEnum.ymdhms.getFormat();
            String dateFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
            DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dateFieldFormat);
            String condition = generateDateConditon(dateFieldName, compareType, conditionValue, dateformatEnum);
            conditionSB.append(condition);
        } else if (ConditionTypeEnum.STARTWITH.value().equals(compareType) ||
                ConditionTypeEnum.ENDWITH.value().equals(compareType) ||
                ConditionTypeEnum.UNSTARTWITH.value().equals(compareType) ||
                ConditionTypeEnum.UNENDWITH.value().equals(compareType)) {


            // The third argument is true only for the system id column.
            fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName));
            String start = " ( ";
            String end = " ) ";
            //STARTWITH (conditionValue like str%)
            //ENDWITH (conditionValue like %str)

            boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(conditionValue);
            // When SqlEscapeUtil reports special characters, the value is escaped with '/' and an
            // escape clause follows the pattern so the database uses the same character.
            if (containsSpecialChar) {
                conditionValue = SqlEscapeUtil.likeEscape(conditionValue, ESCAPE_CHAR);
            }
            if (ConditionTypeEnum.STARTWITH.value().equals(compareType) ||
                    ConditionTypeEnum.UNSTARTWITH.value().equals(compareType)) {
                // containsCondition is true for startWith and false for unStartWith; for value
                // "ab" and joined column col, startWith yields " ( col LIKE 'ab%' ) " and
                // unStartWith yields " ( col not LIKE 'ab%' or col is null or col = '' ) ".
                boolean containsCondition = ConditionTypeEnum.STARTWITH.value().equals(compareType);
                conditionSB.append(start)
                        .append(fieldName)
                        .append(containsCondition ? "" : " not ")
                        .append(" LIKE '")
                        .append(conditionValue)
                        .append("%'");
                if (containsSpecialChar) {
                    conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                }
                // Negated forms also count null and empty-string columns as not starting with the
                // value.
                if (!containsCondition) {
                    conditionSB.append(" or ")
                            .append(fieldName)
                            .append(" is null or ")
                            .append(fieldName)
                            .append(" = '' ");
                }
                conditionSB.append(end);
            } else {
                // Same shape as the prefix branch with the wildcard in front, so endWith "ab"
                // yields " ( col LIKE '%ab' ) ".
                boolean containsCondition = ConditionTypeEnum.ENDWITH.value().equals(compareType);
                conditionSB.append(start)
                        .append(fieldName)
                        .append(containsCondition ? "" : " not ")
                        .append(" LIKE '%")
                        .append(conditionValue)
                        .append("'");
                if (containsSpecialChar) {
                    conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                }
                if (!containsCondition) {
                    conditionSB.append(" or ")
                            .append(fieldName)
                            .append(" is null or ")
                            .append(fieldName)
                            .append(" = '' ");
                }
                conditionSB.append(end);
            }
        } else {
            // containedWith skips the LIKE escaping and leaves the whole fragment to
            // buildContainedWith.
            if (ConditionTypeEnum.CONTAINEDWITH.value().equals(compareType)) {
                fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                conditionSB.append(ConditionBaseParser.buildContainedWith(fieldName, conditionValue));
            } else {
                boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(conditionValue);
                if (containsSpecialChar) {
                    conditionValue = SqlEscapeUtil.likeEscape(conditionValue, ESCAPE_CHAR);
                }
                boolean systemDate = SystemFieldEnum.checkSystemDate(fieldName);
                boolean systemID = SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName);
                // The third argument is true for system date and system id columns.
                fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, systemDate || systemID);
                // contains and like produce the same fragment; value "ab" gives "col LIKE '%ab%'"
                // with no surrounding parentheses.
                if (compareType.equals(ConditionTypeEnum.CONTAINS.value()) || compareType.equals(ConditionTypeEnum.LIKE.value())) {
                    conditionSB.append(fieldName)
                            .append(" LIKE '%")
                            .append(conditionValue)
                            .append("%'");
                    if (containsSpecialChar) {
                        conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                    }
                } else {
                    // For uncontains and notLike, value "ab" gives " ( col NOT LIKE '%ab%' or col
                    // is null )"; the parentheses keep the or from mixing with surrounding
                    // conditions.
                    conditionSB.append(" ( ")
                            .append(fieldName)
                            //UNLIKE  --null也返回
                            .append(" NOT LIKE '%")
                            .append(conditionValue)
                            .append("%'");
                    if (containsSpecialChar) {
                        conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                    }
                    conditionSB.append(" or ")
                            .append(fieldName)
                            .append(" is null )");
                }
            }
        }
        return conditionSB.toString();
    }

    /**
     * This handler yields no fragment for external data source conditions.
     */
    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto condition, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String rtx) {
        return "";
    }

    /**
     * No fragment is produced for cross-form permission conditions either.
     */
    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule){
        return "";
    }
}

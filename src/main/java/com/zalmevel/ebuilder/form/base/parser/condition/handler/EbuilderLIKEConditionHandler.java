/*
 * Builds one SQL WHERE fragment for a text-matching condition (contains, like, starts or ends
 * with, their negations, or contained-with) on one form field. The condition id is looked up in
 * the field map, and the value is passed through escapeCondition. The branch then depends on the
 * kind of field. Multi-select fields go to getMultiFieldCondition, and Date conditions go to
 * generateDateConditon. TextArea fields are matched against a correlated subquery on
 * formdata_text, and every other field is matched against its column directly. Negated forms also
 * accept null or empty values, and a missing field or unsupported compare type throws
 * AppException.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @program: form-atom->EbuilderLIKEConditionHandler
 * @description: 包含与不包含-handler
 **/
@Component
public class EbuilderLIKEConditionHandler extends CommonConditionHandler  implements EbuilderConditionHandler {
    private static final Logger logger = LoggerFactory.getLogger(EbuilderLIKEConditionHandler.class);
    /**
     * 特殊字符转义方式(LIKE ... escape '/')
     */
    private final char ESCAPE_CHAR = '/';
    /**
     * @param conditionDto:
     * @param fieldIdFieldMap:  fieldId-ModuleField（只包含文本型-单行|多行|长文本）
     * @param tenantKey:
     * @return java.lang.String
     * 生成条件语句
     */
    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey) {
        // An empty prefix makes every emitted column reference unqualified.
        return getCondition(conditionDto, fieldIdFieldMap, tenantKey, "");
    }

    /**
     * @param conditionDto:
     * @param fieldIdFieldMap: fieldId-ModuleField（只包含文本型-单行|多行|长文本）
     * @param tenantKey:
     * @param tablePrefix: 表别名
     * @return java.lang.String
     * 生成条件语句
     */
    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
        // Not final, because the TextArea CONTAINEDWITH branch replaces it wholesale instead of
        // appending to it.
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        // The id is only a placeholder: if the field is not found the method throws, so only the
        // real column from getFieldColumn is ever emitted.
        String fieldName = fieldId;
        ModuleField field = null;
        if(fieldIdFieldMap != null){
            field = fieldIdFieldMap.get(fieldId);
            if(field != null){
                fieldName = field.getFieldColumn();
                String conditionType = Util.null2String(conditionDto.getConditionType());
                String conditionValue = Util.null2String(conditionDto.getConditionValue());
                // This escaping runs first, and likeEscape later works on its output, so the order
                // of the two steps must stay as it is.
                conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
                String compareType = Util.null2String(conditionDto.getCompareType());
                String componentKey = Util.null2String(field.getComponentKey());
                // Only these nine compare types reach a branch; any other value, including an
                // empty one, goes to the else branch that logs and throws.
                if (compareType.equals(ConditionTypeEnum.CONTAINS.value())||ConditionTypeEnum.CONTAINEDWITH.value().equals(compareType)
                        ||ConditionTypeEnum.UNSTARTWITH.value().equals(compareType)
                        ||ConditionTypeEnum.UNENDWITH.value().equals(compareType)
                        || compareType.equals(ConditionTypeEnum.UNCONTAINS.value())
                        || compareType.equals(ConditionTypeEnum.LIKE.value())
                        || compareType.equals(ConditionTypeEnum.UNLIKE.value())
                        || compareType.equals(ConditionTypeEnum.STARTWITH.value())
                        || compareType.equals(ConditionTypeEnum.ENDWITH.value())) {
                    /*
                     *  多选下拉框 、多选浏览按钮、多选值单行文本框
                     */
                    if(field.getMultiSelect()||ComponentKeyUtil.isDoMultiSelect(componentKey)){
                        // Multi-select fields take priority over the Date and TextArea checks. The
                        // boolean is true only for STARTWITH, LIKE and CONTAINS and false for the
                        // other six types. No table prefix is passed on this path.
                        conditionSB.append(getMultiFieldCondition(fieldId, field.getObjId(), conditionValue, (compareType.equals(ConditionTypeEnum.STARTWITH.value()) || compareType.equals(ConditionTypeEnum.LIKE.value()) || compareType.equals(ConditionTypeEnum.CONTAINS.value())), tenantKey, ComponentKeyAndDesc.valueOf(componentKey)));
                    }else if ("Date".equals(conditionType)){
                        // Date conditions skip the LIKE escaping and wildcard handling entirely;
                        // the prefixed column and raw compare type go to generateDateConditon.
                        String conditon = generateDateConditon(tablePrefix+fieldName, compareType, conditionValue);
                        conditionSB.append(conditon);
                    }else if("TextArea".equals(componentKey)){

                        // An ESCAPE clause is appended to the LIKE only when the value had special
                        // characters and was rewritten; plain values produce no ESCAPE clause.
                        boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(conditionValue);
                        if(containsSpecialChar){
                            conditionValue=  SqlEscapeUtil.likeEscape(conditionValue,ESCAPE_CHAR);
                        }

                        // Correlated subquery that reads this field's stored text through
                        // formdata_detail. It depends on the outer query exposing an alias
                        // ebdf_data with a form_data_id column, and it ignores tablePrefix. The
                        // field id is concatenated without quotes.
                        String textCondition = " (select CONTENT from formdata_text where DATA_DETAILS in (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "+field.getFieldId()+")) ";
                        // This opening parenthesis is closed by each compare-type branch below,
                        // either with ") " or with the trailing " )" after the null or empty
                        // alternatives.
                        conditionSB.append(" ( ").append(textCondition);
                        if (compareType.equals(ConditionTypeEnum.STARTWITH.value())) {
                            // 开始以为文本，（固定格式不动）
                            conditionSB.append(" like ").append("'").append(conditionValue).append("%' ");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                            conditionSB.append(") ");
                        } else if (ConditionTypeEnum.UNSTARTWITH.value().equals(compareType))  {
                            // 不开始为
                            conditionSB.append(" not like ").append("'").append(conditionValue).append("%' ");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                            // NOT LIKE on a NULL content yields unknown, so null and empty text
                            // are OR-ed in to count as not starting with the value. For value ab
                            // this gives ( subquery not like 'ab%' or subquery is null or subquery
                            // = '' ).
                            conditionSB.append(" or ").append(textCondition).append(" is null or ").append(textCondition).append(" = '' )");
                        } else if (compareType.equals(ConditionTypeEnum.ENDWITH.value())) {
                            // 以为文本结束。（固定格式不动）
                            conditionSB.append(" like ").append("'%").append(conditionValue).append("' ");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "'");
                            }
                            conditionSB.append(") ");
                        } else if (ConditionTypeEnum.UNENDWITH.value().equals(compareType)){
                            // 不结束为
                            conditionSB.append(" not like ").append("'%").append(conditionValue).append("'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "'");
                            }
                            // Same null and empty alternatives as the not-start case, so records
                            // with no text also count as not ending with the value.
                            conditionSB.append(" or ").append(textCondition).append(" is null or ").append(textCondition).append(" = '' )");
                        }else if (compareType.equals(ConditionTypeEnum.CONTAINS.value()) || compareType.equals(ConditionTypeEnum.LIKE.value())) {
                            // 包含文本
                            conditionSB.append(" LIKE ").append("'%").append(conditionValue).append("%'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "'");
                            }
                            conditionSB.append(") ");
                        }else if (compareType.equals(ConditionTypeEnum.UNCONTAINS.value()) || compareType.equals(ConditionTypeEnum.UNLIKE.value())){
                            // 不包含文本
                            conditionSB.append(" NOT LIKE ").append("'%").append(conditionValue).append("%'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                            // Same null and empty handling, so an empty text area counts as not
                            // containing the value.
                            conditionSB.append(" or ").append(textCondition).append(" is null or ").append(textCondition).append(" = '' )");
                        } else if (ConditionTypeEnum.CONTAINEDWITH.value().equals(compareType)) {
                            // Discards the " ( " and subquery already appended, so the result is
                            // only what buildContainedWith returns. This branch receives the value
                            // after likeEscape may have rewritten it.
                            conditionSB = new StringBuilder(ConditionBaseParser
                                    .buildContainedWith(textCondition, conditionValue));
                        }
                    } else if(ConditionTypeEnum.STARTWITH.value().equals(compareType) || ConditionTypeEnum.ENDWITH.value().equals(compareType) || ConditionTypeEnum.UNSTARTWITH.value().equals(compareType)|| ConditionTypeEnum.UNENDWITH.value().equals(compareType)){

                        // Passes true to getJoinCharName here and in the contains branch, but
                        // false in the contained-with branch, so the column expression can differ
                        // between them.
                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
                        String start = " ( ";
                        String end = " ) ";

                        boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(conditionValue);
                        if(containsSpecialChar){
                            conditionValue=  SqlEscapeUtil.likeEscape(conditionValue,ESCAPE_CHAR);
                        }

                        if(ConditionTypeEnum.STARTWITH.value().equals(compareType)||ConditionTypeEnum.UNSTARTWITH.value().equals(compareType)){
                            // For a positive match only the LIKE is emitted; the negated form
                            // inserts " not " and adds the null and empty alternatives. STARTWITH
                            // ab gives " ( col LIKE 'ab%' ) ", and UNSTARTWITH ab gives " ( col
                            // not  LIKE 'ab%' or col is null or col = ''  ) ".
                            boolean containsCondition =  ConditionTypeEnum.STARTWITH.value().equals(compareType);
                            conditionSB.append(start)
                                    .append(fieldName)
                                    .append(containsCondition?"":" not ")
                                    .append(" LIKE '")
                                    .append(conditionValue)
                                    .append("%'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                            if(!containsCondition){
                                conditionSB.append(" or ")
                                        .append(fieldName)
                                        .append(" is null or ")
                                        .append(fieldName)
                                        .append(" = '' ");
                            }
                            conditionSB.append(end);
                        }else{
                            // Mirrors the start case with the wildcard before the value. ENDWITH
                            // ab gives " ( col LIKE '%ab' ) ".
                            boolean containsCondition = ConditionTypeEnum.ENDWITH.value().equals(compareType);
                            conditionSB.append(start)
                                    .append(fieldName)
                                    .append(containsCondition?"":" not ")
                                    .append(" LIKE '%")
                                    .append(conditionValue)
                                    .append("'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                            if(!containsCondition){
                                conditionSB.append(" or ")
                                        .append(fieldName)
                                        .append(" is null or ")
                                        .append(fieldName)
                                        .append(" = '' ");
                            }
                            conditionSB.append(end);
                        }
                    }
                    // 包含于
                    else if (ConditionTypeEnum.CONTAINEDWITH.value().equals(compareType)) {
                        // Contained-with applies no LIKE escaping and no null or empty
                        // alternatives; the whole fragment comes from buildContainedWith.
                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
                        conditionSB.append(ConditionBaseParser
                                .buildContainedWith(fieldName, conditionValue));
                    } else {
                        // Only CONTAINS, LIKE, UNCONTAINS and UNLIKE reach here, because the other
                        // types were caught by the branches above.
                        boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(conditionValue);
                        if(containsSpecialChar){
                            conditionValue=  SqlEscapeUtil.likeEscape(conditionValue,ESCAPE_CHAR);
                        }
                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, true);
                        if (compareType.equals(ConditionTypeEnum.CONTAINS.value()) || compareType.equals(ConditionTypeEnum.LIKE.value())) {
                            // The positive form is not wrapped in parentheses, while the negated
                            // form is, because its OR alternatives must stay grouped when the
                            // caller joins fragments with AND.
                            conditionSB.append(fieldName)
                                    .append(" LIKE '" + "%")
                                    .append(conditionValue)
                                    .append("%'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                        }else{
                            // For UNCONTAINS ab this gives " ( col NOT LIKE '%ab%' or col is null
                            // or col = '' )".
                            conditionSB.append(" ( ")
                                    .append(fieldName)
                                    .append(" NOT LIKE '" + "%")
                                    .append(conditionValue)
                                    .append("%'");
                            if (containsSpecialChar) {
                                conditionSB.append(" escape '" + ESCAPE_CHAR + "' ");
                            }
                            conditionSB.append(" or ")
                                    .append(fieldName)
                                    .append(" is null or ")
                                    .append(fieldName)
                                    .append(" = '' )");
                        }
                    }
                }else{
                    // Logs the raw values before failing, so the unsupported compare type can be
                    // traced.
                    logger.info("不支持的类型解析fieldId:{}.compareType:{}.conditionValue:{}.conditionType:{}.",fieldId, compareType, conditionValue, conditionType);
                    throw new AppException("不支持的类型解析:"+compareType);
                }
            }else{
                // The map exists but has no entry for this id.
                logger.info("getFullFieldColumn：未获取到ModuleField fieldId:"+fieldId);
                throw new AppException("字段不在数据源中");
            }
        }else{
            // The map itself is null, which is reported with the same message as a missing field.
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:"+fieldId);
            throw new AppException("字段不在数据源中");
        }
        return conditionSB.toString();
    }

    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
        // This handler builds no condition for outer data sources; callers receive an empty
        // string.
        return "";
    }

    /**
     * 创建数据源——获取其他应用单据过滤条件
     */
    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        // No filter is produced for other forms' data; callers receive an empty string.
        return "";
    }
}

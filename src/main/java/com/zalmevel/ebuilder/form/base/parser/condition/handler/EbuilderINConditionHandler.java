/*
 * Turns one "in / not in / contains / not contains" filter condition into a SQL text fragment for
 * form-builder data queries. getCondition either matches a column against a literal value list or
 * compares two fields of the same data source, then branches on the field's kind: batch tags,
 * multi-select options, text-area content kept in formdata_text, or a plain ebdf_data column.
 * getOuterDataSourceCondition serves conditions whose value comes from another data source,
 * choosing a builder by how the value is written. getEbFormConditionForDifferentForm relates a
 * field of one form to a field of another for permissions; each ForEbForm helper returns an inside
 * condition and also stores a second, form_data_id-based fragment on an EbConditionModule, which
 * the caller copies onto the PermissionForDatasourceModule. Compare types outside the handled set
 * produce an empty string.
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
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Every method builds its SQL in local StringBuilders; apart from the returned strings, the only
 * outputs are the tableFieldSql values set on the module objects passed in.
 */
@Component
public class EbuilderINConditionHandler
                extends com.zalmevel.ebuilder.form.base.parser.condition.handler.CommonConditionHandler
                implements EbuilderConditionHandler {
        /**
         * Logs only field-lookup misses, each just before the matching AppException is thrown.
         */
        private static final Logger logger = LoggerFactory
                        .getLogger(EbuilderINConditionHandler.class);

        /**
         * Resolves the employee ids behind a creator-related permission condition; used only by
         * getEbFormConditionByCreatorRelated.
         */
        @Autowired
        private PermissionForDatasourceRelatedUtils permissionForDatasourceRelatedUtils;

        /**
         * Produces the complete record-id condition for the two batch tag system fields in the
         * literal-value path.
         */
        @Autowired
        private BatchTagUtil tagUtil;


        /**
         * Delegates with an empty tablePrefix, so the plain-column branch emits column names
         * without a table qualifier.
         */
        @Override
        public String getCondition(ConditionTreeDto conditionDto, Map<String,
                        ModuleField> fieldIdFieldMap, String tenantKey) {
                return getCondition(conditionDto, fieldIdFieldMap, tenantKey, "");
        }

        /**
         * A non-empty fieldValue is the id of another field in fieldIdFieldMap, so the right-hand
         * side is that field's column and the field-to-field builder runs; otherwise the literal
         * conditionValue drives the SQL.
         */
        @Override
        public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey,
                String tablePrefix) {

                String fieldValue = Util.null2String(conditionDto.getFieldValue());
                boolean compareFieldValue = !StringUtils.isEmpty(fieldValue);
                if (compareFieldValue) {
                        //比较值为字段则以此生成语句
                        return generateCompareFieldValue(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
                } else {
                        return genetateConditionValue(conditionDto, fieldIdFieldMap, tenantKey, tablePrefix);
                }
        }


        /**
         * Handles a condition whose right side is a literal value list. The field is resolved
         * first, and a null map or an id that is not a key ends in AppException, so every later
         * use of field works on a found entry. The value is escaped once up front and then shaped
         * per field kind; for compare types other than IN, NOTIN, AGGREGATE and UNAGGREGATE the
         * builder stays empty and "" is returned.
         */
        private String genetateConditionValue(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
                StringBuilder conditionSB = new StringBuilder();

                String fieldId = Util.null2String(conditionDto.getConditionId());
                // fieldName starts as the id but is always replaced by the column, because a
                // failed lookup throws instead of falling through.
                String fieldName = fieldId;
                ModuleField field = null;
                if (fieldIdFieldMap != null) {
                        field = fieldIdFieldMap.get(fieldId);
                        if (field != null) {
                                fieldName = field.getFieldColumn();
                        } else {
                                logger.info(
                                                "getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
                                throw new AppException("字段不在数据源中");
                        }
                }
                else {
                        logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
                        throw new AppException("字段不在数据源中");
                }

                //条件类型
                String conditionType = Util.null2String(conditionDto.getConditionType());
                //字段值
                String conditionValue = Util.null2String(conditionDto.getConditionValue());
                // Escaping runs before the branching, so every strategy below, including the tag
                // and multi-select helpers, receives the same already-escaped value.
                conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
                //比较方式
                String compareType = Util.null2String(conditionDto.getCompareType());
                //in和not in 和包含和不包含
                if (ConditionTypeEnum.IN.value().equals(compareType)
                        || ConditionTypeEnum.NOTIN.value().equals(compareType)
                        || ConditionTypeEnum.AGGREGATE.value().equals(compareType)
                        || ConditionTypeEnum.UNAGGREGATE.value().equals(compareType)
                ) {
                        //批量标签、多选、多行文本分别处理
                        if (fieldId.equalsIgnoreCase("batchmytags")
                                || fieldId.equalsIgnoreCase("batchpubtags")) {
                                //批量标签
                                int privacy = Util.equals(field.getFieldId(),
                                                SystemFieldEnum.batchpubtags.getFieldName()) ? 0 : 1;
                                // The privacy flag just above is 0 when the field's id equals the
                                // public batch tag field name and 1 otherwise; tagUtil receives it
                                // with the prefix, compare type, escaped value and current
                                // employee and returns the whole fragment, so no column name is
                                // added here.
                                SimpleEmployee user = UserUtils.getCurrentEmp();
                                conditionSB.append(
                                                tagUtil.getDataIdNoTag(tablePrefix, privacy, compareType,
                                                                conditionValue, user));
                        }else if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(field.getComponentKey())) {
                                // Multi-select values are not compared through the column; the
                                // helper builds the SQL from the field id and object id, and its
                                // boolean is true for AGGREGATE and IN and false for the two
                                // negated types. The component key is mapped to a
                                // ComponentKeyAndDesc constant with valueOf.
                                conditionSB.append(getMultiFieldCondition(fieldId, field.getObjId(),
                                                conditionValue,
                                                compareType.equals(ConditionTypeEnum.AGGREGATE.value())
                                                                || compareType.equals(ConditionTypeEnum.IN.value()),
                                                tenantKey, ComponentKeyAndDesc
                                                                .valueOf(field.getComponentKey())));
                        } else if (ComponentKeyAndDesc.TextArea.getComponentKey()
                                        .equalsIgnoreCase(field.getComponentKey())) {
                                // Text-area content is reached through the field and object ids
                                // rather than a column name; the contain flag follows the same
                                // IN/AGGREGATE rule, and tablePrefix itself is not forwarded to
                                // this helper.
                                String textFieldCondition = getTextFieldConditionStr(fieldId, field.getObjId(),
                                                conditionValue,
                                                ConditionTypeEnum.IN.value().equals(compareType)
                                                                || ConditionTypeEnum.AGGREGATE.value()
                                                                                .equals(compareType),
                                                true, tenantKey, "");
                                conditionSB.append(textFieldCondition);
                        } else {
                                String quotes = "";
                                String start = " ( ";
                                String end = " ) ";
                                // Only this plain-column branch qualifies the column with
                                // tablePrefix, e.g. prefix ebdf_data. and column field_5 give
                                // ebdf_data.field_5. A Number condition whose value parses as a
                                // number has that column passed through converDbFieldColumn; every
                                // other case keeps the qualified column as is.
                                fieldName = tablePrefix + fieldName;
                                // 数字不考虑字符
                                if ("Number".equals(conditionType) && NumberUtil.isNumber(conditionValue)) {
                                        // 格式化原始位数
                                        fieldName = ConditionBaseParser.converDbFieldColumn(fieldName, conditionType);
                                }
                                else {
                                        quotes = "'";
                                }
                                // converString runs after the column is settled and before either
                                // the positive or the negated form is built, so both forms place
                                // the same converted value between the parentheses.
                                conditionValue = ConditionBaseParser.converString(conditionValue);
                                if (compareType.equals(ConditionTypeEnum.AGGREGATE.value())
                                                || compareType.equals(ConditionTypeEnum.IN.value())) {
                                        // IN and AGGREGATE share the AGGREGATE operator text,
                                        // giving "column<operator> ( value ) " with no null
                                        // handling.
                                        conditionSB.append(fieldName)
                                                        .append(ConditionTypeEnum.AGGREGATE.getCompareType())
                                                        .append(start).append(conditionValue)
                                                        .append(end);
                                } else {
                                        // NOTIN and UNAGGREGATE share the UNAGGREGATE operator. A
                                        // NULL column never satisfies a SQL NOT IN test, so " or
                                        // column is null " is added to keep such rows, all inside
                                        // an opening " ( " that the branches below close.
                                        conditionSB.append(" ( ").append(fieldName).append(ConditionTypeEnum.UNAGGREGATE.getCompareType())
                                                .append(start)
                                                .append(conditionValue).append(end).append(" or ")
                                                .append(fieldName).append(" is null ");
                                        // 补充下不包含为空字符串的情况
                                        SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldId);
                                        // 是系统字段
                                        if(systemField != null) {
                                                // A Select-type system field only gets its
                                                // parenthesis closed. Every other field, system or
                                                // not, also matches the empty string, e.g. column c
                                                // and value v give " ( c<operator> ( v ) or c is
                                                // null or c = '' ) ".
                                                ComponentType componentType = systemField.getComponentType();
                                                // 判断这个系统字段是不是数据库中Col是text类型的
                                                if(ComponentType.Select == componentType) {
                                                        // 是数据库中Col是text类型的  不用补充
                                                        conditionSB.append(" ) ");
                                                }else {
                                                        // 是数据库中Col是varchar类型的  要补充
                                                        conditionSB.append(" or ").append(fieldName).append(" = '' ) ");
                                                }
                                        }else {
                                                //  补充下不包含为空字符串的情况
                                                conditionSB.append(" or ").append(fieldName).append(" = '' ) ");
                                        }

                                }
                        }
                }
                // Empty when the compare type was none of the four handled types.
                return conditionSB.toString();
        }

        /**
         * Handles a condition whose right side is another field of the same data source:
         * conditionId names the left field and fieldValue the right one, and both are resolved to
         * columns through fieldIdFieldMap. A null map, or a right field with no column, ends in
         * AppException. The branch is chosen first by the left field's kind and then by the right
         * field's kind, and each leaf appends exactly one fragment; other compare types give "".
         */
        private String generateCompareFieldValue(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tablePrefix) {
                StringBuilder conditionSB = new StringBuilder();

                String fieldId = Util.null2String(conditionDto.getConditionId());
                String fieldName = fieldId;
                ModuleField field = null;
                if (fieldIdFieldMap != null) {
                        field = fieldIdFieldMap.get(fieldId);
                        if (field != null) {
                                //获取字段列名
                                fieldName = field.getFieldColumn();
                        }
                } else {
                        logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
                        throw new AppException("字段不在数据源中");
                }

                // The left field's component key steers the top-level branch, while the right
                // field's key, read below, steers the inner choices.
                String componentKey = Util.null2String(field.getComponentKey());

                //比较方式
                String compareType = Util.null2String(conditionDto.getCompareType());

                String fieldValue = Util.null2String(conditionDto.getFieldValue());
                String compareFieldName = null;
                ModuleField comparefield = null;

                // This second lookup uses fieldValue, the right field's id, as the key; a found
                // entry whose column is empty counts as missing.
                if (fieldIdFieldMap != null) {
                        comparefield = fieldIdFieldMap.get(fieldValue);
                        if (comparefield != null) {
                                //获取比较字段列名
                                compareFieldName = comparefield.getFieldColumn();
                        }
                        if (StringUtils.isEmpty(compareFieldName)) {
                                logger.info(
                                                "getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
                                throw new AppException("字段不在数据源中");
                        }
                }

                String comparefieldComponentKey = comparefield.getComponentKey();

                //in和not in 和包含和不包含
                if (ConditionTypeEnum.IN.value().equals(compareType)
                        || ConditionTypeEnum.NOTIN.value().equals(compareType)
                        || ConditionTypeEnum.AGGREGATE.value().equals(compareType)
                        || ConditionTypeEnum.UNAGGREGATE.value().equals(compareType)
                ) {

                        // Left side multi-select. When the right side is neither flagged
                        // multi-select nor a multi-select component, its column is matched against
                        // the left field's options by the EQ handler's system-versus-multi helper;
                        // when both are multi-select, the two option sets are compared by field
                        // ids. Here either check alone marks the left field as multi-select.
                        if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                                if (!comparefield.getMultiSelect() && !ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
                                        conditionSB.append(EbuilderEQConditionHandler.getCompareSysWithMultiFieldCondition(tablePrefix, compareType,
                                                        compareFieldName, fieldId, field.getObjId(), tenantKey));
                                } else {
                                        conditionSB.append(EbuilderEQConditionHandler.getCompareMultiFieldsCondition(tablePrefix, compareType,
                                                        field.getFieldId(), fieldValue, field.getObjId(), tenantKey));
                                }
                                /** 除了多选情况，其他都特殊处理 */
                        } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(componentKey)) {
                                // Text-area content sits in formdata_text, reached through
                                // formdata_detail for the current record's form_data_id and the
                                // field id, so a scalar subquery stands in for the column. It
                                // refers to ebdf_data.form_data_id by that exact name whatever
                                // tablePrefix holds, so the outer query must expose ebdf_data
                                // under that alias.
                                fieldName = " (select CONTENT from formdata_text where DATA_DETAILS in"
                                                + " (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
                                                + field.getFieldId() + ")) ";
                                // When both sides are text areas, both become subqueries and go to
                                // the physical-table CommonConditionHandler's contain helper,
                                // whose boolean is true for AGGREGATE or IN and whose last
                                // argument is false in every call in this method.
                                if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(comparefieldComponentKey)) {
                                        String compareTextFieldName = " (select CONTENT from formdata_text where DATA_DETAILS in"
                                                        + " (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
                                                        + fieldValue + ")) ";
                                        String compareCondition = com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler
                                                        .getContainCompareFieldCondition(
                                                                        fieldName, compareTextFieldName, ConditionTypeEnum.AGGREGATE.value()
                                                                                        .equals(compareType)
                                                                                        || ConditionTypeEnum.IN.value()
                                                                                                        .equals(compareType),
                                                                        false);
                                        conditionSB.append(compareCondition);
                                } else {
                                        // A plain right column is qualified with tablePrefix
                                        // before the comparison; the left text-area subquery stays
                                        // unqualified.
                                        compareFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, compareFieldName);
                                        String compareCondition = com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler
                                                        .getContainCompareFieldCondition(
                                                                        fieldName, compareFieldName, ConditionTypeEnum.AGGREGATE.value()
                                                                                        .equals(compareType)
                                                                                        || ConditionTypeEnum.IN.value()
                                                                                                        .equals(compareType),
                                                                        false);
                                        conditionSB.append(compareCondition);
                                }
                        } else {
                                //另外一边是多选字段则按照多选字段处理
                                boolean comparefieldMultiSelect = Util.emptyOr(comparefield.getMultiSelect(), false);

                                // Unlike the left-side test, the right field counts as
                                // multi-select only when its flag is set and its component key is
                                // a multi-select kind. The roles are swapped in the call: the left
                                // column is the plain side, while the right field's id and object
                                // id identify the options.
                                if (comparefieldMultiSelect && ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
                                        conditionSB.append(EbuilderEQConditionHandler
                                                        .getCompareSysWithMultiFieldCondition(tablePrefix, compareType, fieldName, fieldValue,
                                                                        comparefield.getObjId(), tenantKey));
                                        /** 除了多选情况，其他都特殊处理 */
                                } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(comparefieldComponentKey)) {
                                        // Left plain, right text area: the right side becomes the
                                        // same formdata_text subquery keyed by fieldValue, and
                                        // only the left column takes the prefix.
                                        String compareTextFieldName = " (select CONTENT from formdata_text where DATA_DETAILS in"
                                                        + " (select id from formdata_detail where form_data = ebdf_data.form_data_id and field_id = "
                                                        + fieldValue + ")) ";
                                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName);
                                        String compareCondition = com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler
                                                        .getContainCompareFieldCondition(
                                                                        fieldName, compareTextFieldName, ConditionTypeEnum.AGGREGATE.value()
                                                                                        .equals(compareType)
                                                                                        || ConditionTypeEnum.IN.value()
                                                                                                        .equals(compareType),
                                                                        false);
                                        conditionSB.append(compareCondition);
                                } else {
                                        // Both sides plain. Each column name is looked up as a
                                        // system field, and getJoinCharName's third argument is
                                        // true only when it resolves to the id system field; both
                                        // qualified names then go to the contain helper.
                                        SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(fieldName);
                                        // 暂时只考虑id情况
                                        fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, systemField != null
                                                        && systemField == SystemFieldEnum.id);
                                        SystemFieldEnum compareystemField = SystemFieldEnum.getFieldByIdOrName(compareFieldName);
                                        compareFieldName = ConditionBaseParser.getJoinCharName(tablePrefix, compareFieldName, compareystemField != null
                                                        && compareystemField == SystemFieldEnum.id);

                                        String compareCondition = com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler
                                                        .getContainCompareFieldCondition(
                                                                        fieldName, compareFieldName, ConditionTypeEnum.AGGREGATE.value()
                                                                                        .equals(compareType)
                                                                                        || ConditionTypeEnum.IN.value()
                                                                                                        .equals(compareType),
                                                                        false);
                                        conditionSB.append(compareCondition);
                                }
                        }
                }
                return conditionSB.toString();

        }

        /**
         * Builds the condition for a field whose value is supplied from another data source.
         * conditionId must parse as a long, otherwise Long.parseLong throws NumberFormatException;
         * the id picks the supplied value from idAndValueMap, and when there is none "" is
         * returned without building anything. The write type defaults to custom when empty and
         * selects one of three builders, and any unrecognised type falls back to the handler
         * builder.
         */
        @Override
        public String getOuterDataSourceCondition(ConditionTreeDto conditionDto,
                        Map<Long, EbuilderFieldValue> idAndValueMap, String tablePrefix, String tenantKey) {
                StringBuilder conditionSB = new StringBuilder();
                //条件的字段Id
                Long conditionFieldId = Long.parseLong(conditionDto.getConditionId());
                EbuilderFieldValue matrixField = idAndValueMap.get(conditionFieldId);
                //筛选值
                String conditionValue = conditionDto.getConditionValue();
                //跨数据源传递字段的id
                String configFieldId = Util.null2String(conditionBaseParser.getConditionValueProperty(conditionValue,
                                "id"));
                //值的获取方式 handler--自定义处理器
                String conditionValueFiledType = Util.isEmpty(conditionDto.getConditionValueWriteType())
                                ? "custom"
                                : conditionDto.getConditionValueWriteType();
                if (Util.isEmpty(matrixField)) {
                        return "";
                }

                //比较方式
                String compareType = Util.null2String(conditionDto.getCompareType());

                // The ids from the condition value's id property are turned into one list string
                // that every branch except formField uses.
                String conditionFieldIds = conditionBaseParser.listToSql(configFieldId);
                if (Util.equals(conditionValueFiledType, "custom")) {
                        // Double quotes are stripped for custom and custombyhander because the
                        // builder wraps the list in single quotes; the fallback branch passes the
                        // list unchanged.
                        conditionFieldIds = conditionFieldIds.replace("\"", "");
                        String customCondition = generateCustomCondition(matrixField, conditionFieldIds,
                                        compareType);
                        conditionSB.append(customCondition);

                } else if (Util.equals(conditionValueFiledType, "custombyhander")) {
                        conditionFieldIds = conditionFieldIds.replace("\"", "");
                        String customCondition = generateHandlerCustomCondition(matrixField, conditionFieldIds,
                                        compareType);
                        conditionSB.append(customCondition);

                } else if (Util.equals(conditionValueFiledType, "formField")) {
                        // formField compares with a field of the current form instead of a fixed
                        // id list, so it takes the condition itself, the prefix and the tenant
                        // rather than the id list.
                        String formFieldCondition = generateFormFieldCondition(matrixField, conditionDto,
                                        compareType, tablePrefix,
                                        tenantKey);
                        conditionSB.append(formFieldCondition);
                } else {
                        //自定义处理器
                        String customCondition = generateHandlerCustomCondition(matrixField, conditionFieldIds,
                                        compareType);
                        conditionSB.append(customCondition);
                }
                return conditionSB.toString();
        }


        /**
         * Builds a permission condition relating a data-source field (conditionId) to a field of
         * another form (the module's moduleField). Creator-related permissions take their own
         * path. Otherwise column names, object ids and valueRelatedSql are packed into an
         * EbConditionModule; the chosen helper returns the inside condition and leaves a
         * form_data_id-based variant on that module, which is copied onto the permission module
         * right after each call.
         */
        @Override
        public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
                // Creator-related permissions skip the field comparison entirely and return early.
                if (permissionForDatasourceModule.isCreatorRelated()) {
                        return getEbFormConditionByCreatorRelated(permissionForDatasourceModule);
                }
                ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
                Map<String, ModuleField> fieldIdFieldMap = permissionForDatasourceModule.getFieldIdFieldMapForShare();
                ModuleField moduleField = permissionForDatasourceModule.getModuleField();
                String tenantKey = permissionForDatasourceModule.getTenantKey();
                StringBuilder conditionSB = new StringBuilder();
                String fieldId = Util.null2String(conditionDto.getConditionId());
                String fieldName = fieldId;
                String compareType = Util.null2String(conditionDto.getCompareType());

                String fieldValue = Util.null2String(conditionDto.getFieldValue());
                ModuleField field = null;
                // The data-source field must be present; a null map or a missing id throws
                // AppException before anything else is built.
                if (fieldIdFieldMap != null) {
                        field = fieldIdFieldMap.get(fieldId);
                        if (Util.isEmpty(field)) {
                                logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
                                throw new AppException("字段不在数据源中");
                        }
                        fieldName = field.getFieldColumn();
                } else {
                        logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
                        throw new AppException("字段不在数据源中");
                }

                String compareFieldName = null;


                // The other form's column name comes from moduleField's number: 0 means the field
                // id itself is used as the column, and any other value n gives "field_" + n, e.g.
                // 7 gives field_7.
                if (fieldIdFieldMap != null) {
                        if (moduleField != null) {
                                Integer number = moduleField.getNumber();
                                if (number.intValue() == 0) {
                                        compareFieldName = Util.null2String(moduleField.getFieldId());
                                } else {
                                        StringBuilder temp = new StringBuilder();
                                        temp.append("field_");
                                        temp.append(number);
                                        compareFieldName = temp.toString();
                                }
                        }
                } else {
                        logger.info(
                                        "getFullFieldColumn：未获取到ModuleField fieldValue:" + fieldValue);
                        throw new AppException("字段不在数据源中");
                }

                SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(fieldId);
                boolean multiSelectSystemField = false;
                if (Util.isNotEmpty(fieldByIdOrName)) {
                        multiSelectSystemField = ComponentKeyUtil.isDoMultiSelect(fieldByIdOrName.getComponentType().name());
                }

                String componentKey = Util.null2String(field.getComponentKey());
                // The helpers work on the client-side ModuleField type, so both fields are copied
                // into new instances with Spring BeanUtils, which copies readable properties onto
                // matching writable ones; the object ids are then overwritten on the copies,
                // leaving moduleField and field unchanged.
                com.zalmevel.ebuilder.form.client.entity.field.ModuleField compareField = new com.zalmevel.ebuilder.form.client.entity.field.ModuleField();
                BeanUtils.copyProperties(moduleField, compareField);

                com.zalmevel.ebuilder.form.client.entity.field.ModuleField field1 = new com.zalmevel.ebuilder.form.client.entity.field.ModuleField();
                BeanUtils.copyProperties(field, field1);

                //多群用数据源的objid
                field1.setObjId(permissionForDatasourceModule.getObjId());
                //单群使用表单的objid
                compareField.setObjId(permissionForDatasourceModule.getOrgObjId());

                // The prefix " ebdf_data." starts with a space. valueRelatedSql is set right after
                // construction so the helpers can splice it into their table-field SQL.
                EbConditionModule ebConditionModule = new EbConditionModule(compareType, field1, compareField, fieldValue,
                                " ebdf_data.", fieldName, compareFieldName, conditionDto, tenantKey);
                ebConditionModule.setValueRelatedSql(permissionForDatasourceModule.getValueRelatedSql());

                // Only IN, AGGREGATE and UNAGGREGATE reach a helper here; for NOTIN or any other
                // type nothing is appended and the permission module's tableFieldSql is not
                // touched.
                String comparefieldComponentKey = moduleField.getComponentKey();
                if (compareType.equals(ConditionTypeEnum.IN.value())
                                || compareType.equals(ConditionTypeEnum.AGGREGATE.value())
                                || compareType.equals(ConditionTypeEnum.UNAGGREGATE.value())) {

                        // Each helper call is followed by copying the module's tableFieldSql, and
                        // that order is required because the helper is what sets it. Both
                        // multi-select: option ids are compared. Left multi-select, right plain:
                        // the eight-argument overload matches the other form's column against the
                        // left field's options, using the data-source object id for the options
                        // and the form object id for the column.
                        if (field.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                                if (moduleField.getMultiSelect() || ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
                                        conditionSB.append(getCompareMultiFieldsConditionForEbForm(ebConditionModule));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                }else {
                                        conditionSB.append(
                                                        getCompareSysWithMultiFieldConditionForEbForm(ebConditionModule, " ebdf_data.", compareType, compareFieldName,
                                                                        fieldId, field1.getObjId(), compareField.getObjId(), tenantKey));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                }
                                /** 除了多选情况，其他都特殊处理 */
                        } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(componentKey)) {
                                // A case-insensitive key match here decides between text-to-text
                                // and text-to-column.
                                if (ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(comparefieldComponentKey)) {
                                        conditionSB.append(getCompareTextAreaFieldsConditionForEbForm(ebConditionModule));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                }else {
                                        conditionSB.append(getTextFieldsConditionForEbForm(ebConditionModule));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                }
                        } else {
                                //另外一边是多选字段则按照多选字段处理
                                boolean comparefieldMultiSelect = Util.emptyOr(moduleField.getMultiSelect(), false);

                                if (comparefieldMultiSelect && ComponentKeyUtil.isDoMultiSelect(comparefieldComponentKey)) {
                                        conditionSB.append(
                                                        getCompareSysWithMultiFieldConditionForEbForm(ebConditionModule, " ebdf_data.", compareType, fieldName,
                                                                        fieldValue, field1.getObjId(), tenantKey));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                        /** 除了多选情况，其他都特殊处理 */
                                } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equals(comparefieldComponentKey)) {
                                        // Left plain, right text area: the other form's text
                                        // content is compared with the left column.
                                        conditionSB.append(getCompareTextFieldsConditionForEbForm(ebConditionModule));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                } else {
                                        // Both plain: rows of the two forms are joined on their
                                        // columns.
                                        conditionSB.append(generateCompareFieldValueForEbForm(ebConditionModule));
                                        permissionForDatasourceModule.setTableFieldSql(ebConditionModule.getTableFieldSql());
                                }
                        }
                }
                return conditionSB.toString();

        }

        /**
         * Compares the value of matrixField with a field of the current form; isIn is true for IN
         * and AGGREGATE. A creator system field is compared through employee ids. Otherwise a TEXT
         * field compares its column with the value as a quoted literal, and every other component
         * key goes to getOptionFieldSql with the field id and compare type.
         */
        private String generateFormFieldCondition(EbuilderFieldValue matrixField, ConditionTreeDto conditionDto,
                        String compareType, String tablePrefix, String tenantKey) {
                StringBuilder conditionSB = new StringBuilder("");
                String fieldId = conditionBaseParser.getFieldId(conditionDto);

                boolean isCreatorSystemField = conditionBaseParser.isCreatorSystemField(fieldId);

                boolean isIn = compareType.equals(ConditionTypeEnum.IN.value())
                                || compareType.equals(ConditionTypeEnum.AGGREGATE.value());

                // 判断是否是系统字段
                if (isCreatorSystemField) {
                        // The matrix value is resolved to employee ids and turned into a SQL list,
                        // and the creator SQL is negated whenever isIn is false.
                        List<String> employeeIds = conditionBaseParser.getEmployeeIds(matrixField, fieldId,
                                        false, tenantKey);

                        String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);

                        boolean haveNot = !isIn;

                        return conditionBaseParser.getCreatorSystemFieldConditionSql(
                                        tablePrefix, conditionIdListStr, tenantKey, haveNot);
                }

                // 1.判断字段类型 文本 还是 选择字段(单选多选)
                ModuleField formField = conditionBaseParser.getFormField(conditionDto, tenantKey);
                String fieldType = formField.getComponentKey();
                // targetValue is read before the type check because both the TEXT and the option
                // branch need it.
                String targetValue = conditionBaseParser.getMatixFieldValue(matrixField);

                // For TEXT the column is qualified with getJoinCharName's third argument set to
                // true, and quoteLiteral doubles single quotes so the value stays one literal;
                // value O'Neil on column c gives " c in ('O''Neil') ", or not in for the negated
                // types.
                if (Util.equals(fieldType, "TEXT")) {
                        // 文本类型
                        String fieldCompleteName = ConditionBaseParser.getJoinCharName(tablePrefix,
                                        formField.getFieldColumn(), true);
                        String format = " %s %s ('%s') ";
                        if (isIn) {
                                String result = String.format(format, fieldCompleteName, "in",
                                                quoteLiteral(targetValue));
                                conditionSB.append(result);
                        } else {
                                String result = String.format(format, fieldCompleteName, "not in",
                                                quoteLiteral(targetValue));
                                conditionSB.append(result);
                        }
                } else {
                        // 选择类型
                        String result = conditionBaseParser.getOptionFieldSql(
                                        tablePrefix, compareType, formField.getFieldId(), targetValue, tenantKey);
                        conditionSB.append(result);
                }

                return conditionSB.toString();
        }

        /**
         * Doubles each single quote for use inside a SQL string literal; null comes back as null,
         * which String.format then prints as the text null. Example: it's becomes it''s.
         */
        private static String quoteLiteral(String value) {
                return value == null ? null : value.replace("'", "''");
        }

        /**
         * Puts the quoted matrix value on the left and the id list on the right, each wrapped in
         * single quotes; any compare type other than IN or AGGREGATE yields not in. Example: value
         * a and list L give " 'a' in ('L') ". Only the value passes through quoteLiteral; the list
         * is inserted as given.
         */
        private String generateCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId,
                        String compareType) {
                StringBuilder conditionSB = new StringBuilder("");
                String format = " '%s' %s ('%s') ";
                String valueId = quoteLiteral(conditionBaseParser.getMatixFieldValue(matrixField));

                if (!compareType.equals(ConditionTypeEnum.IN.value())
                                && !compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {
                        String result = String.format(format, valueId, "not in", conditionFieldId);
                        conditionSB.append(result);
                } else {
                        String result = String.format(format, valueId, "in", conditionFieldId);
                        conditionSB.append(result);
                }
                return conditionSB.toString();
        }

        /**
         * Produces the same text as generateCustomCondition for the same arguments; it is reached
         * from the custombyhander and fallback write types.
         */
        private String generateHandlerCustomCondition(EbuilderFieldValue matrixField, String conditionFieldId,
                        String compareType) {
                StringBuilder conditionSB = new StringBuilder("");
                String format = " '%s' %s ('%s') ";
                String valueId = quoteLiteral(conditionBaseParser.getMatixFieldValue(matrixField));

                if (!compareType.equals(ConditionTypeEnum.IN.value())
                                && !compareType.equals(ConditionTypeEnum.AGGREGATE.value())) {
                        String result = String.format(format, valueId, "not in", conditionFieldId);
                        conditionSB.append(result);
                } else {
                        String result = String.format(format, valueId, "in", conditionFieldId);
                        conditionSB.append(result);
                }

                return conditionSB.toString();
        }

        private String getCompareMultiFieldsConditionForEbForm(String compareType, String fieldId, String multiFieldId, String tenantKey) {

                String orNullSql = isNotOrNull(compareType) ? "" : "not";
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                insideCondition.append(" ").append(orNullSql).append("  exists (select 1 from (  ");
                tableFieldSql.append(" form_data_id ").append(orNullSql).append( " in ( select FORM_DATA_t1 from ( ");
                commonSql.append(" select formdata_detail.FORM_DATA, formdata_option.OPTION_ID from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
                commonSql.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(fieldId);
                commonSql.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(") t0 inner join ( select formdata_detail.FORM_DATA FORM_DATA_t1, formdata_option.OPTION_ID OPTION_ID_t1 ");
                commonSql.append(" from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
                commonSql.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
                commonSql.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(" ) t1 on ");
                String multiSql = CommonConditionHandler
                                .getMultiFieldConditionForEbForm("t0.OPTION_ID", "t1.OPTION_ID_t1", "",
                                                true, "", false);
                commonSql.append(multiSql);
                commonSql.append(" and (t0.FORM_DATA = ebdf_data.form_data_id or t1.FORM_DATA_t1 = ebdf_data.form_data_id) ) ");
                insideCondition.append(commonSql);
                tableFieldSql.append(commonSql);
                return insideCondition.toString();
        }

        /**
         * Left text area, right plain column of another form. The inside condition is an EXISTS
         * over formdata_text joined to formdata_detail and to ebdf_data rows whose compare column
         * equals the content, limited to the left form's records, the left field, the compare
         * form's object id and the tenant; a nested EXISTS then tests the content with = for
         * IN/AGGREGATE and != otherwise. The table-field variant selects d.form_data_id with in or
         * not in, always uses =, and puts valueRelatedSql inside the left-form record subquery.
         */
        private String getTextFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
                String compareType = ebConditionModule.getCompareType();
                String compareFieldName = ebConditionModule.getCompareFieldName();
                ModuleField field = ebConditionModule.getField();
                ModuleField moduleField = ebConditionModule.getCompareField();
                String tenantKey = ebConditionModule.getTenantKey();

                // orNullSql feeds only the table-field variant and conditionType only the inside
                // condition, so the two express negation in different places.
                String orNullSql = isNotOrNull(compareType) ? "" : " not ";
                String conditionType = isNotOrNull(compareType) ? " = " : " != ";
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                insideCondition.append(" exists (select 1 from ");
                tableFieldSql.append(" form_data_id ").append(orNullSql).append(" in ( select d.form_data_id from ");
                commonSql.append(" formdata_text ft LEFT JOIN formdata_detail fd ON ft.DATA_DETAILS = fd.id ");
                // compareFieldName is inserted as a bare column on alias d and again on ebdf_data,
                // so it has to name a real ebdf_data column.
                commonSql.append(" LEFT JOIN ebdf_data d on d.").append(compareFieldName).append(" = ft.content WHERE fd.form_data ");
                insideCondition.append(commonSql);
                insideCondition.append(" in (select form_data_id from ebdf_data where obj_id = ").append(field.getObjId()).append(
                                " and delete_type = 0 and TENANT_KEY = '").append(tenantKey).append("' ) ");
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
                tableFieldSql.append(" in (select form_data_id from ebdf_data where  delete_type = 0 and obj_id = ").append(field.getObjId()).append(
                        " and TENANT_KEY = '").append(tenantKey).append("' ");
                tableFieldSql.append(ebConditionModule.getValueRelatedSql()).append(" ) ");
                tableFieldSql.append(" and fd.field_id = ").append(field.getId());
                tableFieldSql.append(" and d.obj_id = ").append(moduleField.getObjId());
                tableFieldSql.append(" and d.TENANT_KEY = '").append(tenantKey).append("' ");
                tableFieldSql.append(" AND ft.content = ");
                tableFieldSql.append(" ebdf_data.").append(compareFieldName).append(" )");
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());
                return insideCondition.toString();
        }

        /**
         * True for IN and AGGREGATE and false for everything else; callers use it to choose
         * between the positive form and the not / != form. For example UNAGGREGATE gives false, so
         * callers pick "not" and "!=".
         */
        private static boolean isNotOrNull(String compareType) {
                return compareType.equals(ConditionTypeEnum.IN.value())
                                || compareType.equals(ConditionTypeEnum.AGGREGATE.value());
        }

        /**
         * Both sides plain columns of two forms. t0 holds the compare form's rows with the compare
         * column exposed as column1, t1 the data-source form's rows with the left column; they are
         * left-joined on the condition from getMultiFieldConditionForEbForm, which receives the
         * IN/AGGREGATE flag, so negation happens inside the join. The outer WHERE keeps rows whose
         * t1 column is not null, dropping t0 rows that found no partner. valueRelatedSql goes only
         * into the table-field variant.
         */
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
                // The left column is qualified with t1. and the right with t0., and only the right
                // one has getJoinCharName's third argument set to true.
                String castFieldName = ConditionBaseParser.getJoinCharName("t1.", fieldName, false);
                String compareFieldName = ebConditionModule.getCompareFieldName();
                String castCompareFieldName = ConditionBaseParser.getJoinCharName("t0.", compareFieldName, true);

                boolean containValue = isNotOrNull(compareType);
                String compareSql = CommonConditionHandler
                                .getMultiFieldConditionForEbForm(castFieldName, castCompareFieldName, ebConditionModule.getConditionValue(),
                                                containValue, "", true);
                sql.append(" exists( select 1 from ");
                tableFieldSql.append(" form_data_id in ( select form_data_id from ");
                commonSql.append(" ( SELECT t0.form_data_id, t0.").append(compareFieldName).append(" as column1 ,t1.").append(fieldName);
                commonSql.append(" from ( SELECT form_data_id, ").append(compareFieldName).append(" FROM ebdf_data ");
                // obj_id is compared as a quoted string here, while several other helpers append
                // it unquoted.
                commonSql.append(" WHERE obj_id = '").append(
                                comparefield.getObjId()).append("' and delete_type = 0 AND tenant_key = '")
                                .append(tenantKey).append("') t0 ");
                commonSql.append(" LEFT JOIN ");
                commonSql.append(" ( SELECT form_data_id, ").append(fieldName).append(" FROM ebdf_data ");
                commonSql.append(" WHERE obj_id = '").append(
                                field.getObjId()).append("' and delete_type = 0 AND tenant_key = '")
                                .append(tenantKey).append("' ");
                // sqlWhere is built apart from commonSql so the table-field variant can insert
                // valueRelatedSql inside t1's WHERE before t1 is closed.
                sqlWhere.append(" ) t1 ON ").append(compareSql);
                sqlWhere.append(" ) t WHERE t.").append(fieldName).append(" IS NOT NULL )");
                sql.append(commonSql).append(sqlWhere);
                tableFieldSql.append(commonSql);

                if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
                        tableFieldSql.append(ebConditionModule.getValueRelatedSql()).append(sqlWhere);
                }else {
                        tableFieldSql.append(sqlWhere);
                }
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());
                return sql.toString();
        }

        /**
         * Both fields multi-select. t0 lists the option ids of the data-source field for records
         * with delete_type 0 under that field's object id, t1 those of the compare field under the
         * other form's object id. The inside condition is EXISTS over the join on t0.OPTION_ID =
         * or != t1.OPTION_ID_t1; the table-field variant always joins with = and negates with not
         * in, and gets valueRelatedSql right after t0's WHERE. UNAGGREGATE therefore gives "!=" in
         * the join and "form_data_id not in" in the variant.
         */
        private String getCompareMultiFieldsConditionForEbForm(EbConditionModule ebConditionModule) {

                String compareType = ebConditionModule.getCompareType();
                // Field ids come from getId, not getFieldId, and are inserted unquoted into the
                // SQL.
                String fieldId = Util.null2String(ebConditionModule.getField().getId());
                String multiFieldId = Util.null2String(ebConditionModule.getCompareField().getId());
                String tenantKey = ebConditionModule.getTenantKey();
                String orNullSql = isNotOrNull(compareType) ? "" : "not";
                String conditionType = isNotOrNull(compareType) ? "=" : "!=";
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                StringBuilder endCommonSql = new StringBuilder();
                insideCondition.append(" exists (select 1 from ( ");
                tableFieldSql.append(" form_data_id ").append(orNullSql).append( " in ( select FORM_DATA_t1 from ( ");
                commonSql.append(" SELECT formdata_detail.FORM_DATA,formdata_option.OPTION_ID ");
                commonSql.append(" FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details  ");
                commonSql.append(" LEFT JOIN ebdf_data ebdf_data on ebdf_data.form_data_id = formdata_detail.FORM_DATA  ");
                commonSql.append(" WHERE FORMDATA_DETAIL.FIELD_ID = ").append(
                                fieldId).append(" AND formdata_option.TENANT_KEY = '").append(
                                tenantKey).append("' ").append(" AND formdata_detail.TENANT_KEY = '").append(
                                tenantKey).append("' ").append( " and ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ").append(ebConditionModule.getField().getObjId());
                endCommonSql.append(" ) t0 INNER JOIN ( ");
                endCommonSql.append(" SELECT formdata_detail.FORM_DATA FORM_DATA_t1,formdata_option.OPTION_ID OPTION_ID_t1 ");
                endCommonSql.append(" FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details  ");
                endCommonSql.append(" LEFT JOIN ebdf_data ebdf_data on ebdf_data.form_data_id = formdata_detail.FORM_DATA  ");
                endCommonSql.append(" WHERE FORMDATA_DETAIL.FIELD_ID = ").append(
                                multiFieldId).append(" AND formdata_option.TENANT_KEY = '").append(
                                tenantKey).append("' ").append(" AND formdata_detail.TENANT_KEY = '").append(
                                tenantKey).append("' ").append(" and ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ").append(ebConditionModule.getCompareField().getObjId());
                insideCondition.append(commonSql).append(endCommonSql)
                                .append(" ) t1 ON t0.OPTION_ID ").append(conditionType).append(" t1.OPTION_ID_t1 ");

                tableFieldSql.append(commonSql).append(ebConditionModule.getValueRelatedSql())
                        .append(endCommonSql)
                        .append(" ) t1 ON t0.OPTION_ID = t1.OPTION_ID_t1 ");
                insideCondition.append(" ) ");
                tableFieldSql.append(" ) ");
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());

                return insideCondition.toString();

        }

        /**
         * Left multi-select, right plain column of the other form. t0 reads form_data_id and the
         * column from records under orgObjId, t1 reads option ids of the multi-select field for
         * records under objId plus valueRelatedSql, and they are joined where the option id equals
         * the column. Both results are form_data_id in or not in lists; the inside one selects
         * t1's form_data, the table-field one t0's form_data_id.
         */
        private String getCompareSysWithMultiFieldConditionForEbForm(EbConditionModule ebConditionModule,
                        String tablePrefix, String compareType, String sysFieldName, String multiFieldId,
                        Long objId, Long orgObjId, String tenantKey) {
                String orNullSql = isNotOrNull(compareType) ? "" : "not";
                String sysFieldNameAlais = "t0." + sysFieldName;

                // A column named id, in any letter case, is cast to char so it is compared with
                // OPTION_ID as a character value, e.g. id becomes cast(t0.id as char).
                if (Util.equalsIgnoreCase("id", sysFieldName)) {
                        sysFieldNameAlais = "cast(" + sysFieldNameAlais + " as char)";
                }
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                insideCondition.append( " form_data_id ").append(orNullSql).append(" in (select form_data from (select form_data_id,").append(sysFieldName).append(
                                " from ebdf_data where TENANT_KEY = ");
                tableFieldSql.append(" form_data_id ").append(orNullSql).append(" in ( select form_data_id from ( ");
                tableFieldSql.append(" (select form_data_id,").append(sysFieldName).append(
                        " from ebdf_data where TENANT_KEY = ");
                // commonSql begins with the tenant literal that completes the TENANT_KEY = left
                // open by both prefixes above, so it must be appended directly after them.
                commonSql.append("'").append(tenantKey).append("'").append(" and delete_type = 0 and obj_id = ")
                        .append(orgObjId);
                commonSql.append(" ) t0 inner join ( select option_id,formdata_detail.form_data from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
                commonSql.append(" left join ebdf_data ebdf_data on formdata_detail.form_data  = ebdf_data.form_data_id  ");
                commonSql.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
                commonSql.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(" and ebdf_data.delete_type = 0 and ebdf_data.obj_id = ").append(objId).append( " ");
                if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
                        commonSql.append(ebConditionModule.getValueRelatedSql());
                }
                insideCondition.append(commonSql).append(") t1 on t1.OPTION_ID = ").append(sysFieldNameAlais);
                tableFieldSql.append(commonSql).append(") t1 on t1.OPTION_ID = ").append(sysFieldNameAlais);
                insideCondition.append(" ) ");
                tableFieldSql.append(" ) )");
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());
                return insideCondition.toString();
        }

        /**
         * Left plain column, right multi-select. t0 holds the left form's records under objId with
         * valueRelatedSql in its WHERE, t1 the option rows of multiFieldId for the tenant with no
         * object filter. The inside condition is EXISTS with t1.OPTION_ID = or != the column; the
         * table-field variant always uses = and expresses negation with in or not in. Unlike the
         * eight-argument overload, an id column is not cast here.
         */
        private String getCompareSysWithMultiFieldConditionForEbForm(EbConditionModule ebConditionModule,
                        String tablePrefix, String compareType,  String sysFieldName, String multiFieldId ,
                        Long objId, String tenantKey) {
                String orNullSql = isNotOrNull(compareType) ? "" : "not";
                String conditionType = isNotOrNull(compareType) ? "=" : "!=";
                String conditionTypeIN = isNotOrNull(compareType) ? "in" : "not in";
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                insideCondition.append(" exists (select 1 from (select form_data_id,").append(sysFieldName).append(
                                " from ebdf_data where TENANT_KEY = ");
                tableFieldSql.append(" form_data_id ").append(conditionTypeIN).append( " ( select form_data from ( ");
                tableFieldSql.append(" (select form_data_id,").append(sysFieldName).append(
                        " from ebdf_data where TENANT_KEY = ");
                // As in the other overload, this tenant literal closes the TENANT_KEY = opened by
                // both prefixes, and valueRelatedSql joins t0's WHERE before t0 is closed.
                commonSql.append("'").append(tenantKey).append("'").append(" and delete_type = 0 and obj_id = ")
                        .append(objId);
                if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
                        commonSql.append(ebConditionModule.getValueRelatedSql());
                }
                commonSql.append(" ) t0 inner join ( select option_id,formdata_detail.form_data from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details ");
                commonSql.append(" where FORMDATA_DETAIL.FIELD_ID =  ").append(multiFieldId);
                commonSql.append(" and formdata_option.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                commonSql.append(" and formdata_detail.TENANT_KEY =  ").append("'").append(tenantKey).append("'");
                insideCondition.append(commonSql).append(") t1 on t1.OPTION_ID ").append(conditionType).append(
                                " t0.").append(sysFieldName);

                tableFieldSql.append(commonSql).append(") t1 on t1.OPTION_ID ").append("=").append(
                        " t0.").append(sysFieldName);

                insideCondition.append("  ) ");
                tableFieldSql.append(" ) )");
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());
                return insideCondition.toString();
        }

        /**
         * Both text areas. t0 holds content of the data-source field for its form's records,
         * restricted further by valueRelatedSql, t1 content of the compare field for the other
         * form's records, and the two are inner-joined on equal content. Negation comes only from
         * not in; the inside condition selects t0.form_data while the table-field variant selects
         * t1.form_data.
         */
        private String getCompareTextAreaFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
                String compareType = ebConditionModule.getCompareType();
                ModuleField field = ebConditionModule.getField();
                ModuleField moduleField = ebConditionModule.getCompareField();
                String tenantKey = ebConditionModule.getTenantKey();

                String orNotSql = isNotOrNull(compareType) ? "" : " not ";
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                insideCondition.append(" ebdf_data.form_data_id ").append(orNotSql).append(" in ( ");
                insideCondition.append(" select t0.form_data from ( ");
                tableFieldSql.append(" ebdf_data.form_data_id ").append(orNotSql).append(" in ( ");
                tableFieldSql.append(" select t1.form_data from ( ");
                commonSql.append(" SELECT fd.form_data,ft.content FROM formdata_detail fd LEFT JOIN formdata_text ft ON fd.id = ft.DATA_DETAILS ");
                commonSql.append(" WHERE fd.field_id = ").append(field.getId());
                commonSql.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data ");
                // obj_id is compared as a quoted string in both halves of this join.
                commonSql.append(" WHERE ebdf_data.obj_id = '").append(
                                field.getObjId()).append("' ").append(" and ebdf_data.delete_type = 0 AND ebdf_data.tenant_key = '")
                                .append(tenantKey).append("' ").append(" AND ebdf_data.form_data_id = fd.form_data ");
                if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
                        commonSql.append(ebConditionModule.getValueRelatedSql());
                }
                commonSql.append(" ) ) t0 INNER JOIN ( ");
                commonSql.append(" SELECT fd.form_data,ft.content FROM formdata_detail fd LEFT JOIN formdata_text ft ON fd.id = ft.DATA_DETAILS ");
                commonSql.append(" WHERE fd.field_id = ").append(moduleField.getId());
                commonSql.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data  ");
                commonSql.append(" WHERE ebdf_data.obj_id = '").append(
                                moduleField.getObjId()).append("' ").append(" and ebdf_data.delete_type = 0 AND ebdf_data.tenant_key = '")
                                .append(tenantKey).append("' ").append(" AND ebdf_data.form_data_id = fd.form_data ");
                commonSql.append(" ) ) t1 ON t0.content = t1.content )");
                insideCondition.append(commonSql);
                tableFieldSql.append(commonSql);
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());
                return insideCondition.toString();
        }

        /**
         * Left plain column, right text area. It reads the compare field's formdata_text rows for
         * the other form's records and, per row, looks for a data-source record whose column is =
         * (IN/AGGREGATE) or != the content. The table-field variant always uses in and places
         * valueRelatedSql inside the innermost EXISTS before the closing parentheses; without it
         * the same closing is appended alone.
         */
        private String getCompareTextFieldsConditionForEbForm(EbConditionModule ebConditionModule) {
                String compareType = ebConditionModule.getCompareType();
                String fieldName = ebConditionModule.getFieldName();
                ModuleField field = ebConditionModule.getField();
                ModuleField moduleField = ebConditionModule.getCompareField();
                String tenantKey = ebConditionModule.getTenantKey();

                String orNullSql = isNotOrNull(compareType) ? " = " : " != ";
                StringBuilder insideCondition = new StringBuilder();
                StringBuilder tableFieldSql = new StringBuilder();
                StringBuilder commonSql = new StringBuilder();
                insideCondition.append(" exists (select 1 from ");
                tableFieldSql.append(" form_data_id in ( select fd.form_data from ");
                commonSql.append(" formdata_text ft LEFT JOIN formdata_detail fd ON ft.DATA_DETAILS = fd.id WHERE fd.form_data ");
                commonSql.append(" in (select form_data_id from ebdf_data where obj_id = ").append(moduleField.getObjId()).append(
                                " and delete_type = 0 and TENANT_KEY = '").append(tenantKey).append("' ) ");
                commonSql.append(" and fd.field_id = ").append(moduleField.getId());
                // This inner ebdf_data alias names the subquery's own table, so
                // ebdf_data.fieldName in the content test refers to that inner row rather than the
                // outer query.
                commonSql.append(" AND EXISTS ( SELECT 1 FROM ebdf_data ebdf_data WHERE ebdf_data.delete_type = 0 AND ebdf_data.obj_id = ");
                commonSql.append(field.getObjId()).append(" and TENANT_KEY = '").append(tenantKey).append("' ");
                commonSql.append(" AND ft.content ");
                commonSql.append(orNullSql);
                commonSql.append(" ebdf_data.").append(fieldName);
                insideCondition.append(commonSql).append(" ))");
                tableFieldSql.append(commonSql);
                if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
                        tableFieldSql.append(ebConditionModule.getValueRelatedSql()).append(" ))");
                }else {
                        tableFieldSql.append(" ))");
                }
                ebConditionModule.setTableFieldSql(tableFieldSql.toString());
                return insideCondition.toString();
        }

        /**
         * Creator-related permission. The matching employees come from the injected utility; with
         * none, tableFieldSql is cleared and a literal compared with itself by != is returned,
         * which is false for every row. Otherwise the creator SQL, negated for types other than IN
         * and AGGREGATE, goes to tableFieldSql and the returned predicate is always true, so the
         * actual filtering happens through tableFieldSql.
         */
        public String getEbFormConditionByCreatorRelated(PermissionForDatasourceModule permissionForDatasourceModule) {
                ConditionTreeDto conditionDto = permissionForDatasourceModule.getConditionDto();
                String tenantKey = permissionForDatasourceModule.getTenantKey();
                // This prefix has no leading space, unlike the " ebdf_data." handed to
                // EbConditionModule in the other permission path.
                String tablePrefix = "ebdf_data.";
                String compareType = Util.null2String(conditionDto.getCompareType());
                List<String> employeeIds = permissionForDatasourceRelatedUtils.getCreatorRelatedValue(permissionForDatasourceModule);
                if (Util.isEmpty(employeeIds)) {
                        permissionForDatasourceModule.setTableFieldSql("");
                        return " 'CreatorRelated' != 'CreatorRelated' ";
                }

                String conditionIdListStr = conditionBaseParser.listToSql(employeeIds);

                boolean haveNot = !isNotOrNull(compareType);
                String creatorRelatedSql = conditionBaseParser.getCreatorSystemFieldConditionSql(
                                tablePrefix, conditionIdListStr, tenantKey, haveNot);
                permissionForDatasourceModule.setTableFieldSql(creatorRelatedSql);
                return " 'CreatorRelated' = 'CreatorRelated' ";
        }


}

/*
 * Builds SQL WHERE fragments for "is empty" and "is not empty" conditions on data-model fields.
 * getCondition looks up the condition's field in the map and rejects any other compare type. It
 * then picks one of four SQL shapes: a tag lookup through BatchTagUtil, a switch compared with
 * '0'/'1', a single-value column tested with IS NULL, or an EXISTS / NOT EXISTS subquery over
 * option rows for multi-select fields. The shorter overload delegates with an empty table prefix.
 * getOuterDataSourceCondition instead tests a literal value taken from a matrix value map.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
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

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description  数据模型条件 NULL处理
 */
@Component
public class EbuilderNULLConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderNULLConditionHandler.class);

    @Autowired
    private BatchTagUtil tagUtil;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;


    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey) {
        // An empty prefix leaves column names unqualified in every branch that concatenates
        // tablePrefix directly.
        return getCondition(conditionDto,fieldIdFieldMap,tenantKey,"");
    }

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey,String tablePrefix) {
        StringBuilder conditionSB = new StringBuilder();
        String fieldId = Util.null2String(conditionDto.getConditionId());
        String fieldName = fieldId;
        ModuleField field = null;
        // A null map is tolerated here, but it leaves field null, so the call then fails just
        // below.
        if (Objects.nonNull(fieldIdFieldMap)){
            field = fieldIdFieldMap.get(fieldId);
        }
        // 找不到字段时直接结束
        if (Objects.nonNull(field)){
            fieldName = field.getFieldColumn();
        }else {
            logger.info("getFullFieldColumn：未获取到ModuleField fieldId:" + fieldId);
            // Thrown before anything is appended, so an unknown field never yields a partial
            // fragment.
            throw  new AppException("字段不在数据源中");
        }
        String compareType = Util.null2String(conditionDto.getCompareType());
        String componentKey = Util.null2String(field.getComponentKey());
        // Only NULL and NOTNULL get through; any other compare type, including an empty one,
        // raises an AppException.
        if(!compareType.equals(ConditionTypeEnum.NULL.value()) && !compareType.equals(ConditionTypeEnum.NOTNULL.value())){
            logger.info("不支持的类型解析fieldId:{}.compareType:{}.",fieldId,compareType);
            throw new AppException("不支持的类型解析:"+compareType);
        }
        // The condition id is matched case-insensitively, but privacy is taken from the mapped
        // field's own id. It is 0 when that id equals the batchpubtags name and 1 otherwise.
        if (fieldId.equalsIgnoreCase("batchmytags") || fieldId.equalsIgnoreCase("batchpubtags")) {
            int privacy = Util.equals(field.getFieldId(), SystemFieldEnum.batchpubtags.getFieldName()) ? 0 : 1;
            // The current employee is passed to the tag helper together with the prefix, privacy
            // and compare type, and its fragment is used unchanged.
            SimpleEmployee user = UserUtils.getCurrentEmp();
            conditionSB.append(tagUtil.getDataIdNoTag(tablePrefix, privacy, compareType, "", user));
        } else if (ComponentKeyAndDesc.Switch.getComponentKey().equalsIgnoreCase(componentKey)) {
            // 开关组件：为空即值为0或null，不为空即值为1
            String quotes = "'";
            // Unlike the other branches, the switch column is qualified through getJoinCharName
            // rather than by plain concatenation.
            fieldName = ConditionBaseParser.getJoinCharName(tablePrefix, fieldName, false);
            if(compareType.equals(ConditionTypeEnum.NULL.value())) {
                // "Empty" matches a stored '0' or a null column, wrapped in parentheses so an
                // outer AND cannot split the OR.
                conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.EQ.getCompareType())
                        .append(quotes).append("0").append(quotes).append(" or ")
                        .append(fieldName).append(com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum.NULL.getCompareType()).append(")");
            }else {
                // "Not empty" matches only the stored value '1', so a null switch never satisfies
                // it.
                conditionSB.append("(").append(fieldName).append(ConditionTypeEnum.EQ.getCompareType())
                        .append(quotes).append("1").append(quotes).append(")");
            }
        }else if (!field.getMultiSelect() && !ComponentKeyUtil.isDoMultiSelect(field.getComponentKey())) {
            // 单行文本 为空 或者 不为空的情况需要考各个数据库'' or cus_text = ''兼容。
            String fieldType = field.getFieldType();
            // On MySQL, SQL Server and PostgreSQL, a String column holding '' is also treated as
            // empty. Other databases and non-String types fall to the plain IS NULL test below.
            if(Util.isNotEmpty(fieldType) && "String".equalsIgnoreCase(fieldType)
                    && (ebuilderDBUtil.isMysql() || ebuilderDBUtil.isSqlserver() || ebuilderDBUtil.isPostgre())){
                //null 处理
                if (compareType.equals(ConditionTypeEnum.NULL.value())) {
                    conditionSB.append(" (").append(tablePrefix).append(fieldName).append(" is null or ").append(tablePrefix).append(fieldName).append(" = '') ");
                }else if (compareType.equals(ConditionTypeEnum.NOTNULL.value())) {
                    conditionSB.append(" (").append(tablePrefix).append(fieldName).append(" is not null and ").append(tablePrefix).append(fieldName).append(" != '') ");
                }
            }else{
                // Leading and trailing spaces let the fragment be concatenated into a larger
                // clause without extra separators.
                conditionSB.append(" ");
                conditionSB.append(tablePrefix).append(fieldName);
                conditionSB.append(compareType.equals(ConditionTypeEnum.NULL.value()) ? " IS NULL " : " IS NOT NULL ");
            }
        }else{
            String sqlWhere = "";
            // 多选框 单独的就只有 null 和 not null的判断不用去where拼
            if(compareType.equals(ConditionTypeEnum.NULL.value())){
                // A multi-select is empty when no option row joins to a detail row of this field
                // for the current record. The outer query must expose the alias ebdf_data, and
                // both tables are filtered by tenantKey.
                sqlWhere = " not exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details " +
                        "where d.form_data=ebdf_data.form_data_id and d.tenant_key='" + tenantKey + "' " +
                        "and o.tenant_key='" + tenantKey +"'  and d.field_id="+ field.getFieldId() +") ";
            }else{
                // Same subquery without "not": at least one selected option for this field makes
                // the record match.
                sqlWhere = "  exists(select 1 from formdata_option o left join formdata_detail d on d.id=o.data_details " +
                        "where d.form_data=ebdf_data.form_data_id and d.tenant_key='" + tenantKey  + "' " +
                        "and o.tenant_key='" + tenantKey +"' and d.field_id="+ field.getFieldId() +") ";
            }
            conditionSB.append(sqlWhere);
        }
        return conditionSB.toString();
    }

    @Override
    public String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> matrixValueMap, String tablePrefix, String tenantKey) {
        StringBuilder conditionSB = new StringBuilder();
        // The condition id must be numeric; parseLong throws for anything else, including null.
        Long conditionFieldId = Long.parseLong(conditionDto.getConditionId());
        EbuilderFieldValue matrixFieldValue = matrixValueMap.get(conditionFieldId);
        String compareType = Util.null2String(conditionDto.getCompareType());
        ConditionTypeEnum conditionType = ConditionTypeEnum.getEnumByStr(compareType);
        String valueId = conditionBaseParser.getMatixFieldValue(matrixFieldValue);
        // An empty value becomes the SQL literal NULL. Otherwise quotes are doubled and the value
        // is wrapped, e.g. ab'c becomes 'ab''c'.
        String fieldId = Util.isEmpty(valueId) ? " NULL " : " '" + valueId.replace("'", "''") + "' ";
        // Any type other than NULL, including one the enum cannot resolve, produces the not-null
        // test.
        if (Util.equals(ConditionTypeEnum.NULL,conditionType)){
            // The NULL comparison text comes from the physical-table enum, not from the enum used
            // elsewhere in this class.
            conditionSB.append(fieldId).append(com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum.NULL.getCompareType());
        }else{
            conditionSB.append(fieldId).append(ConditionTypeEnum.NOTNULL.getCompareType());
        }
        return conditionSB.toString();
    }

    @Override
    public String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        // Returns an empty string, adding no condition for permissions across different forms.
        return "";
    }

}

/*
 * Builds the SQL fragment for employee/department special conditions. It resolves the field,
 * escapes the value and passes field name, value, compare type, component key and prefix to
 * SqlGenerateUtil.buildEmDepartCondition. Whenever no fragment can be built it returns " 1 = 2 ",
 * which matches no rows.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler;

import com.zalmevel.ebuilder.datasource.api.util.SqlGenerateUtil;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EbuilderEmpDepConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey,
                               String tablePrefix) {
        String fieldId = Util.null2String(conditionDto.getConditionId());
        // Holds the generated SQL fragment; the similarly named conditionValue below holds the
        // escaped input value.
        String conitionValue = "";
        ModuleField field = FieldConfigUtils.getModuleFieldById(fieldIdFieldMap, fieldId);
        String fieldName = field.getFieldColumn();
        tablePrefix = getTablePrefix(field, tablePrefix);
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        String compareType = Util.null2String(conditionDto.getCompareType());
        String componentKey = Util.null2String(field.getComponentKey());
        // A field with no component key whose column is a system employee column takes the creator
        // field's component type, so it can still pass the isSimpleHrm check.
        if (Util.isEmpty(componentKey) && SystemFieldEnum.checkSystemEmp(fieldName)) {
            componentKey = SystemFieldEnum.creator.getComponentType().name();
        }
        if (ComponentKeyAndDesc.isSimpleHrm(componentKey)) {
            boolean multiSelect = Util.emptyOr(field.getMultiSelect(), false);
            fieldName = ConditionBaseParser.getJoinCharName("", fieldName, multiSelect);
            UserUtils.buildTenantInfo(tenantKey, null);
            // The prefix is passed on without its trailing dot, for example "t." becomes "t".
            tablePrefix = tablePrefix.trim().endsWith(".") ? tablePrefix.substring(0, tablePrefix.length() - 1) : tablePrefix;
            conitionValue = SqlGenerateUtil.buildEmDepartCondition(fieldName, conditionValue, compareType, componentKey, tablePrefix);
            if (Util.isEmpty(conitionValue)) {
                // An empty result becomes an always-false condition rather than removing the
                // restriction.
                conitionValue = " 1 = 2 ";
            }
        } else {
            // Fields that are not simple HRM components never match.
            conitionValue = " 1 = 2 ";
        }
        return conitionValue;
    }
}

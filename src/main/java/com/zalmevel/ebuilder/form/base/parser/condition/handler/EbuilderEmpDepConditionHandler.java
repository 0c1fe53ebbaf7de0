/*
 * Builds the SQL condition for person-type fields from the node's field id, compare type and
 * escaped value. A built-in person field with no component key is treated as a creator-type field.
 * Only simple HRM components produce a real condition, built by SqlGenerateUtil against the field
 * column or, for multi-select fields, the concatenated option ids. Every other path returns the
 * never-true condition 1 = 2.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.handler;

import com.zalmevel.ebuilder.datasource.api.util.SqlGenerateUtil;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.parser.condition.factory.EbuilderConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人员部门类型条件生成处理器
 */
@Service
public class EbuilderEmpDepConditionHandler extends CommonConditionHandler implements EbuilderConditionHandler {

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Override
    public String getCondition(ConditionTreeDto conditionDto, Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tableName) {
        String fieldId = Util.null2String(conditionDto.getConditionId());
        // Holds the SQL fragment that is returned, while conditionValue carries the escaped input
        // value.
        String conitionValue = "";
        String fieldName = getFieldName(fieldId, fieldIdFieldMap);
        ModuleField moduleField = fieldIdFieldMap.get(fieldId);
        String conditionValue = Util.null2String(conditionDto.getConditionValue());
        //转义条件值中需要特殊处理的内容
        conditionValue = ConditionBaseParser.escapeCondition(conditionValue);
        String compareType = Util.null2String(conditionDto.getCompareType());
        String componentKey = Util.null2String(moduleField.getComponentKey());
        //如果是模块自带人员字段，赋值为创建人字段的component类型
        if(Util.isEmpty(componentKey) && SystemFieldEnum.checkSystemEmp(fieldName)) {
            componentKey = SystemFieldEnum.creator.getComponentType().name();
        }
        if(ComponentKeyAndDesc.isSimpleHrm(componentKey)){
            UserUtils.buildTenantInfo(tenantKey,null);
            // A blank table name defaults to ebdf_data, and one trailing dot is removed, so
            // ebdf_data. becomes ebdf_data.
            tableName = Util.emptyOr(tableName,"ebdf_data");
            tableName = tableName.trim().endsWith(".") ? tableName.substring(0,tableName.length() - 1) : tableName;
            // A missing multiSelect flag counts as false, which selects the single-column branch.
            boolean multiSelect = (boolean) Util.emptyOr(moduleField.getMultiSelect(),false);
            if(multiSelect){
                // The compared expression is a subquery that concatenates this field's OPTION_ID
                // values from formdata_option, replacing the field column.
                String innerFieldName = "(select " + ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", fieldId, false) + " ) ";
                innerFieldName = ConditionBaseParser.getJoinCharName("", innerFieldName, true);
                conitionValue = SqlGenerateUtil.buildEmDepartCondition(innerFieldName, conditionValue, compareType, componentKey, tableName);
                // An empty builder result becomes 1 = 2, so the caller still gets a valid clause
                // that matches no rows.
                if(Util.isEmpty(conitionValue)){
                    conitionValue = " 1 = 2 ";
                }
            }else{
                conitionValue = SqlGenerateUtil.buildEmDepartCondition(fieldName, conditionValue, compareType, componentKey, tableName);
                if(Util.isEmpty(conitionValue)){
                    conitionValue = " 1 = 2 ";
                }
            }
        }else{
            conitionValue = " 1 = 2 ";
        }

        return conitionValue;
    }
}

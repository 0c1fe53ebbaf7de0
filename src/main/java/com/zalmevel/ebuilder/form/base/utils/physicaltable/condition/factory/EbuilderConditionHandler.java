/*
 * Contract shared by the condition handlers: getCondition builds the SQL fragment for one
 * condition node from the field map, tenant key and table prefix. The two default methods return
 * an empty string, so a handler that does not override them adds no condition for external data
 * sources or cross-form permission queries.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.factory;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;

import java.util.Map;

public interface EbuilderConditionHandler {

    /**
     * 构建单个条件的SQL片段
     */
    String getCondition(ConditionTreeDto condition, Map<String, ModuleField> fieldIdFieldMap, String rtx,String outerAsName);

    /**
     * @Description: 外部数据源构建条件
     */
    default String getOuterDataSourceCondition(ConditionTreeDto condition, Map<Long, EbuilderFieldValue> idAndValueMap,
                                               String outerColumnPrefix, String rtx) {
        return "";
    }


    default String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule){
        return "";
    }

}

/*
 * Defines how one condition tree node becomes an SQL condition string for a field type.
 * Implementations must supply only the four-argument getCondition. The three-argument form
 * delegates with an empty table name. The outer-datasource and per-form permission conditions
 * default to empty strings, which means no extra condition.
 */
package com.zalmevel.ebuilder.form.base.parser.condition.factory;

import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderFieldValue;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;

import java.util.Map;

/**
 * 各种字段类型条件生成处理器
 */
public interface EbuilderConditionHandler {

    /**
     * Delegates with an empty table name, so an implementation may substitute its own default, as
     * the person-field handler does with ebdf_data.
     */
    default String getCondition(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap, String tenantKey){
        return getCondition(conditionDto,fieldIdFieldMap,tenantKey,"");
    }

    /**
     * 获取字段查询条件
     * @param conditionDto  查询条件实体
     * @param fieldIdFieldMap  查询字段
     * @return  拼接后的sql
     */
    String getCondition(ConditionTreeDto conditionDto,Map<String, ModuleField> fieldIdFieldMap, String tenantKey, String tableName);

    /**
     * 获取外部数据的条件
     * @param conditionDto 当前条件
     * @param idAndValueMap 字段id与字段值
     * @param tableName 表前缀
     * @return 数据中心条件
     */
    default String getOuterDataSourceCondition(ConditionTreeDto conditionDto, Map<Long, EbuilderFieldValue> idAndValueMap, String tableName, String tenantKey) {
        return "";
    }

    /**
     * 获取针对不同表单的eb表单查询条件
     */
    default String getEbFormConditionForDifferentForm(PermissionForDatasourceModule permissionForDatasourceModule) {
        return "";
    }
}

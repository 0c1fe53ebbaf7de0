/*
 * Builds the SQL filter fragment that limits data to the conditions set on a permission module,
 * using physical-table field metadata or form field metadata. getEBFormCondition reads the
 * condition JSON and the user from the module. It writes the tenant key, the parsed config map,
 * the field maps and a table prefix back onto that same module, then passes the module to a
 * condition utility and puts " and " in front of the result. It also rewrites the module's
 * tableFieldReturnSql in place. getConditionTreeDto turns condition JSON into a tree DTO, and
 * getEbFormConditionField loads a field and fills a caller-supplied Obj with the form that owns
 * it.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeExtendDto;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceModule;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only fields are injected collaborators, so all per-call state is carried
 * by the PermissionForDatasourceModule argument.
 */
@Component
public class PermissionForDataSourceRelatedConditonHandler {

    /** 表单字段存储 */
    @Autowired
    private FieldDao fieldDao;


    /** 表单存储 */
    @Autowired
    private ObjDao objDao;

    /** 权限关联表关联筛选项赋值 */
    @Autowired
    private ConditionUtil conditionUtil;

    /** 实体表条件工具类 */
    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;


    /**
     * Supplies form metadata for non-physical forms: a map from object id to a map from field id
     * to field.
     */
    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;

    /** 实体表字段工具类 */
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    private static final Logger log = LoggerFactory.getLogger(PermissionForDataSourceRelatedConditonHandler.class);
    /**
     * 根据conditionData，获取ConditionTreeDto
     */
    public ConditionTreeDto getConditionTreeDto(String conditionData) {
        // Gson maps a JSON object onto a generic map, with nested objects as maps and numbers as
        // Double.
        Map<String, Object> map = new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
        }.getType());
        // Wraps the map as a fastjson JSONObject so the query builder can build the extended
        // condition tree from it.
        ConditionTreeExtendDto conditionTreeDto = DwQueryBuilder.conditionsForNormal(new JSONObject(map), new ArrayList<>());
        // Converts the extended tree into ConditionTreeDto by serialising it to JSON and parsing
        // the text back, instead of copying fields one by one.
        String json = JSONUtil.stringify(conditionTreeDto);
        return JSONUtil.parse(json, ConditionTreeDto.class);
    }

    /**
     * 表单限制字段过滤数据的条件
     * 1. obj 如果是实体表，则处理实体表字段
     * 2. obj 如果是已升级表单，则处理已升级表单字段
     *
     * @return 返回表单限制字段过滤数据的条件
     */
    public String getEBFormCondition(PermissionForDatasourceModule permissionForDatasourceModule) {
        // Starts empty; the non-physical branch returns this empty string, with no " and ", when a
        // field metadata map is missing.
        String conditionSql="";
        String conditionData = permissionForDatasourceModule.getConditionData();
        SimpleEmployee employee = permissionForDatasourceModule.getUser();
        // employee must be non-null because getTenantKey is called on it; null2String only guards
        // the tenant key itself.
        String tenantKey = Util.null2String(employee.getTenantKey());
        Long objId = permissionForDatasourceModule.getObjId();
        Long orgObjId = permissionForDatasourceModule.getOrgObjId();
        boolean isPhysicalTable = permissionForDatasourceModule.isPhysical();
        Map<String, Object> configMap = new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
        }.getType());

        // These setters fill the module that the condition utilities read, so they must run before
        // either getEbFormCondition call.
        permissionForDatasourceModule.setTenantKey(tenantKey);
        permissionForDatasourceModule.setConfigMap(configMap);
        if (isPhysicalTable) {
            Map<String, ModuleField> fieldIdFieldMap = physicalTableFieldsUtil.getModuleFieldByObjId(objId, employee);
            Map<String, ModuleField> orgFieldIdFieldMap = physicalTableFieldsUtil.getModuleFieldByObjId(orgObjId, employee);
            fieldIdFieldMap.forEach((id, moduleField) -> {
                // Fields whose fieldId is "3" or "4" get DateComponent as their component key
                // before the physical-table condition is built.
                if (Util.equals("3", moduleField.getFieldId()) || Util.equals("4", moduleField.getFieldId())) {
                    moduleField.setComponentKey(ComponentType.DateComponent.name());
                }
            });
            permissionForDatasourceModule.setFieldIdFieldMapForPhysical(fieldIdFieldMap);
            permissionForDatasourceModule.setOrgFieldIdFieldMapForPhysical(orgFieldIdFieldMap);
            conditionSql = physicalTableConditionUtil.getEbFormCondition(permissionForDatasourceModule);
            String tableFieldReturnSql = permissionForDatasourceModule.getTableFieldReturnSql();
            // Leaves tableFieldReturnSql either empty or starting with " and ", so it can be
            // appended directly; for example "a = 1" becomes " and a = 1".
            permissionForDatasourceModule.setTableFieldReturnSql(Util.isNotEmpty(tableFieldReturnSql) ? " and " + tableFieldReturnSql : "");
        } else {
            // Fetches metadata for the target form; the same lookup runs again below for orgObjId.
            Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", objId);
            // Unchecked cast; the nested map is keyed first by object id and then by field id.
            Map<Long, Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField>> objIdFieldIdFieldMap = (Map<Long, Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField>>) objInfosMap.get("objIdFieldIdFieldMap");
            if (Objects.isNull(objIdFieldIdFieldMap)) {
                return conditionSql;
            }
            // Looked up by objId and stored on the module as is, so it may be null if that key is
            // absent.
            Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(objId);
            Map<String, Object> orgObjInfosMap = remoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", orgObjId);
            Map<Long, Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField>> orgObjIdFieldIdFieldMap = (Map<Long, Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField>>) orgObjInfosMap.get("objIdFieldIdFieldMap");
            if(Objects.isNull(orgObjIdFieldIdFieldMap) ){
                return conditionSql;
            }
            Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> orgFieldIdFieldMap = orgObjIdFieldIdFieldMap.get(orgObjId);
            permissionForDatasourceModule.setFieldIdFieldMapForShare(fieldIdFieldMap);
            permissionForDatasourceModule.setOrgFieldIdFieldMapForShare(orgFieldIdFieldMap);
            // Table prefix read by the shared condition utility; the leading space is part of the
            // value.
            permissionForDatasourceModule.setTablePrefix(" ebdf_data.");
            conditionSql = conditionUtil.getEbFormCondition(permissionForDatasourceModule);
            String tableFieldReturnSql = permissionForDatasourceModule.getTableFieldReturnSql();
            permissionForDatasourceModule.setTableFieldReturnSql(Util.isNotEmpty(tableFieldReturnSql) ? " and " + tableFieldReturnSql : "");
        }
        // A result that reaches this line gets " and " in front; for example "x = 1" is returned
        // as " and x = 1".
        return " and " + conditionSql;
    }


    /** 获取eb表单对应的moduleField */

    public com.zalmevel.ebuilder.teams.etform.base.query.ModuleField getEbFormConditionField(String fieldId, String tenantKey, Obj obj) {
        // The field must exist, because its object id is read right away to load the form that
        // owns it.
        com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField = fieldDao.getModuleField(tenantKey, fieldId);
        Obj obj1 = objDao.selectByPrimaryKey(moduleField.getObjId(), tenantKey);
        // Spring BeanUtils copies the readable properties of the loaded form onto the caller's
        // obj, which acts as an output parameter and must be non-null.
        BeanUtils.copyProperties(obj1, obj);
        return moduleField;
    }
}

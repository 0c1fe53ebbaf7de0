/*
 * Carries, in one mutable object, what a permission filter over a data source module reads: the
 * permission, the querying user, object ids with their Obj values, condition data, field-id maps,
 * table naming and SQL fragments. Apart from accessors the class has no logic. Each of the two
 * filling constructors sets a different subset of fields. Every field a constructor leaves out
 * stays null or false until its setter runs, so code that builds one must set whatever later
 * readers need before handing it on.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;
import java.util.Objects;

/**
 * 权限过滤需要用到的东西
 */
public class PermissionForDatasourceModule {

    /**
     * Each filling constructor stores the caller's Permission reference as given, so later changes
     * made through that reference show up here.
     */
    private Permission permission;
    private boolean isPhysical;
    /**
     * objId and orgObjId pair with obj and orgObj and with the maps that carry the same org
     * prefix. Only the nine-argument constructor sets orgObjId, obj and orgObj.
     */
    private Long objId;
    private Long orgObjId;
    private SimpleEmployee user;
    private boolean isMatrixCondition;
    private String conditionData;
    private Map<String, Object> configMap;
    /**
     * Two map families are keyed by field id. The ...ForPhysical maps hold the ModuleField
     * imported from the client field package. The ...ForShare maps and moduleField hold the query
     * package's ModuleField, so values cannot move between the families without conversion. Only
     * the twelve-argument constructor fills the non-org maps, and the org maps are filled only by
     * setters.
     */
    private Map<String, ModuleField> fieldIdFieldMapForPhysical;
    private Map<String, ModuleField> orgFieldIdFieldMapForPhysical;
    private Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> fieldIdFieldMapForShare;
    private Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> orgFieldIdFieldMapForShare;
    private String tablePrefix;
    private String tenantKey;
    private ConditionTreeDto conditionDto;
    private Obj obj;
    private Obj orgObj;
    private boolean isSameForm;
    /**
     * tableFieldSql, tableFieldReturnSql and moduleField are set by no constructor, so each reads
     * null until setTableFieldSql, setTableFieldReturnSql or setModuleField runs.
     */
    private String tableFieldSql;
    private com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField;
    private String tableName;
    private String tableFieldReturnSql;
    // 模块是否为独立数据源
    private Boolean isExternal;
    // 数据权限的valueRelated式sql
    private String valueRelatedSql;
    // 是否为与创建人相关的条件
    private boolean isCreatorRelated;
    // 表别名
    private String tableAlias;


    /**
     * Sets the permission, the physical flag, both object ids, the user, condition data, table
     * name and both Obj values. The matrix flag and isSameForm start false, and every map, the
     * prefix, the tenant key and the condition tree start null.
     */
    public PermissionForDatasourceModule(Permission permission, boolean isPhysical, Long objId, Long orgObjId, SimpleEmployee user, String conditionData, String tableName, Obj obj, Obj orgObj) {
        this.permission = permission;
        this.isPhysical = isPhysical;
        this.objId = objId;
        this.orgObjId = orgObjId;
        this.user = user;
        this.conditionData = conditionData;
        this.tableName = tableName;
        this.obj = obj;
        this.orgObj = orgObj;
    }

    /**
     * Sets the permission, the physical flag, objId, the user, the matrix flag, condition data,
     * the config map, both non-org field maps, the table prefix, the tenant key and the condition
     * tree. orgObjId, obj, orgObj and tableName stay null.
     */
    public PermissionForDatasourceModule(Permission permission, boolean isPhysical, Long objId, SimpleEmployee user, boolean isMatrixCondition,
                                            String conditionData, Map<String, Object> configMap, Map<String, ModuleField> fieldIdFieldMapForPhysical,
                                            Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> fieldIdFieldMapForShare, String tablePrefix, String tenantKey , ConditionTreeDto conditionDto) {
        this.permission = permission;
        this.isPhysical = isPhysical;
        this.objId = objId;
        this.user = user;
        this.isMatrixCondition = isMatrixCondition;
        this.conditionData = conditionData;
        this.configMap = configMap;
        this.fieldIdFieldMapForPhysical = fieldIdFieldMapForPhysical;
        this.fieldIdFieldMapForShare = fieldIdFieldMapForShare;
        this.tablePrefix = tablePrefix;
        this.tenantKey = tenantKey;
        this.conditionDto = conditionDto;
    }

    /**
     * Leaves every reference field null and every boolean false, for callers that fill the object
     * through setters alone.
     */
    public PermissionForDatasourceModule() {
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    // 判断该权限是否和创建人相关
    public boolean isCreatorRelated() {
        // The primitive field is boxed for the null check, which never finds null, so the result
        // always equals the field: false unless setCreatorRelated(true) was called.
        return Objects.isNull(isCreatorRelated) ? false : isCreatorRelated;
    }

    public void setCreatorRelated(boolean creatorRelated) {
        isCreatorRelated = creatorRelated;
    }

    public String getValueRelatedSql() {
        return valueRelatedSql;
    }

    public void setValueRelatedSql(String valueRelatedSql) {
        this.valueRelatedSql = valueRelatedSql;
    }

    /**
     * isExternal is a Boolean, so this returns null when setExternal was never called, and
     * unboxing that result straight into a boolean would throw NullPointerException.
     */
    public Boolean getExternal() {
        return isExternal;
    }

    /**
     * Accepts null, which puts the flag back into its unset state, distinct from both true and
     * false.
     */
    public void setExternal(Boolean external) {
        isExternal = external;
    }

    public String getTableFieldReturnSql() {
        return tableFieldReturnSql;
    }

    public void setTableFieldReturnSql(String tableFieldReturnSql) {
        this.tableFieldReturnSql = tableFieldReturnSql;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public com.zalmevel.ebuilder.teams.etform.base.query.ModuleField getModuleField() {
        return moduleField;
    }

    public void setModuleField(com.zalmevel.ebuilder.teams.etform.base.query.ModuleField moduleField) {
        this.moduleField = moduleField;
    }

    public String getTableFieldSql() {
        return tableFieldSql;
    }

    public void setTableFieldSql(String tableFieldSql) {
        this.tableFieldSql = tableFieldSql;
    }

    public boolean isSameForm() {
        return isSameForm;
    }

    public void setSameForm(boolean sameForm) {
        isSameForm = sameForm;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    public Obj getOrgObj() {
        return orgObj;
    }

    public void setOrgObj(Obj orgObj) {
        this.orgObj = orgObj;
    }

    public ConditionTreeDto getConditionDto() {
        return conditionDto;
    }

    public void setConditionDto(ConditionTreeDto conditionDto) {
        this.conditionDto = conditionDto;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public Map<String, ModuleField> getOrgFieldIdFieldMapForPhysical() {
        return orgFieldIdFieldMapForPhysical;
    }

    public void setOrgFieldIdFieldMapForPhysical(Map<String, ModuleField> orgFieldIdFieldMapForPhysical) {
        this.orgFieldIdFieldMapForPhysical = orgFieldIdFieldMapForPhysical;
    }

    public Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> getOrgFieldIdFieldMapForShare() {
        return orgFieldIdFieldMapForShare;
    }

    public void setOrgFieldIdFieldMapForShare(Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> orgFieldIdFieldMapForShare) {
        this.orgFieldIdFieldMapForShare = orgFieldIdFieldMapForShare;
    }

    public Map<String, ModuleField> getFieldIdFieldMapForPhysical() {
        return fieldIdFieldMapForPhysical;
    }

    public void setFieldIdFieldMapForPhysical(Map<String, ModuleField> fieldIdFieldMapForPhysical) {
        this.fieldIdFieldMapForPhysical = fieldIdFieldMapForPhysical;
    }

    public Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> getFieldIdFieldMapForShare() {
        return fieldIdFieldMapForShare;
    }

    public void setFieldIdFieldMapForShare(Map<String, com.zalmevel.ebuilder.teams.etform.base.query.ModuleField> fieldIdFieldMapForShare) {
        this.fieldIdFieldMapForShare = fieldIdFieldMapForShare;
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;
    }

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    public boolean isMatrixCondition() {
        return isMatrixCondition;
    }

    public void setMatrixCondition(boolean matrixCondition) {
        isMatrixCondition = matrixCondition;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public Long getOrgObjId() {
        return orgObjId;
    }

    public void setOrgObjId(Long orgObjId) {
        this.orgObjId = orgObjId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public boolean isPhysical() {
        return isPhysical;
    }

    public void setPhysical(boolean physical) {
        isPhysical = physical;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}

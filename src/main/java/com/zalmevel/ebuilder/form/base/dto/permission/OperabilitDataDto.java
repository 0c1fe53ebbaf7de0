/*
 * Carries the inputs for a lookup of data rows a caller may act on: the table and its alias, the
 * permission and object ids, a comma-separated id list, the tenant, annotation parameters and two
 * flags. It is a plain mutable holder; nothing here validates, splits or copies the values, so the
 * code that reads it must handle nulls and parsing.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import java.util.Map;

/**
 * 可操作数据主键Dto
 */
public class OperabilitDataDto {

    /**
     * 数据库表名
     */
    private String tableName;

    /**
     * 表别名
     */
    private String tabeleAlias;

    /**
     * 权限id
     */
    private String permissionId;

    /**
     * 对象id
     */
    private Long objId;

    /**
     * 需要查询的数据id（多个使用半角逗号分割）
     */
    private String ids;

    /**
     * 租户标识
     */
    private String tenantKey;

    /**
     * 注解字段
     * key为注解参数名称，value为注解参数值
     */
    private Map<String,String> annotationValueMap;

    /**
     * 是否按PDM查询
     */
    private boolean isPhyscial;

    /**
     * 是否为流程
     */
    private boolean isFlow;

    public OperabilitDataDto() {
    }

    /**
     * Sets every field except isFlow, which stays false unless setFlow is called afterwards.
     */
    public OperabilitDataDto(String tableName, String tabeleAlias, String permissionId, Long objId, String ids, String tenantKey, Map<String, String> annotationValueMap,boolean isPhyscial) {
        this.tableName = tableName;
        this.tabeleAlias = tabeleAlias;
        this.permissionId = permissionId;
        this.objId = objId;
        this.ids = ids;
        this.tenantKey = tenantKey;
        // Keeps the caller's map itself, so later changes to that map show through this object.
        this.annotationValueMap = annotationValueMap;
        this.isPhyscial = isPhyscial;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTabeleAlias() {
        return tabeleAlias;
    }

    public void setTabeleAlias(String tabeleAlias) {
        this.tabeleAlias = tabeleAlias;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * Returned exactly as stored, for example "1,2,3", with no trimming or check that each part is
     * a number.
     */
    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Map<String, String> getAnnotationValueMap() {
        return annotationValueMap;
    }

    public void setAnnotationValueMap(Map<String, String> annotationValueMap) {
        this.annotationValueMap = annotationValueMap;
    }

    /**
     * Together with setPhyscial this forms the boolean property "physcial", which is false unless
     * set here or in the full constructor.
     */
    public boolean isPhyscial() {
        return isPhyscial;
    }

    public void setPhyscial(boolean physcial) {
        isPhyscial = physcial;
    }

    public boolean isFlow() {
        return isFlow;
    }

    /**
     * The only way to set isFlow, since neither constructor takes it.
     */
    public void setFlow(boolean flow) {
        isFlow = flow;
    }

}

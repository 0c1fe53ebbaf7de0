/*
 * Carries values for a dynamic query: tenant, user, department and language identifiers, a date
 * format, a permission type, a list of SQL parameters, a where-clause string, free-form custom
 * parameters and a view table id. Every accessor stores or returns the value as given, with no
 * defaults or checks, so any field may be null.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DynamicParamDto implements Serializable {

    private String tenantKey;

    /**
     * userId and departmentId are boxed Longs, so an unset value reads null and unboxing it would
     * throw.
     */
    private Long userId;

    private String eteamsId;

    private Long departmentId;

    private Integer langId;

    private String formatDate;

    private String permissionType;

    /**
     * The getter and setter share the list reference itself, so edits a caller makes after
     * setSqlParamList are seen here.
     */
    private List<SqlParamEntity> sqlParamList;

    private String sqlWhere;

    /**
     * Values are typed Object, so readers must cast each entry; like sqlParamList, the map is
     * stored and returned by reference.
     */
    private Map<String, Object> customParams;

    /**
     * 数据视图tableUid
     */
    private String tableUid;

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getEteamsId() {
        return eteamsId;
    }

    public void setEteamsId(String eteamsId) {
        this.eteamsId = eteamsId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Integer getLangId() {
        return langId;
    }

    public void setLangId(Integer langId) {
        this.langId = langId;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public List<SqlParamEntity> getSqlParamList() {
        return sqlParamList;
    }

    public void setSqlParamList(List<SqlParamEntity> sqlParamList) {
        this.sqlParamList = sqlParamList;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public String getTableUid() {
        return tableUid;
    }

    public void setTableUid(String tableUid) {
        this.tableUid = tableUid;
    }

    @Override
    public String toString() {
        // Prints all eleven fields, with tableUid placed before customParams rather than in
        // declaration order; sqlParamList and customParams are rendered through their own toString
        // methods.
        return "DynamicParamDto{" +
                "tenantKey='" + tenantKey + '\'' +
                ", userId=" + userId +
                ", eteamsId='" + eteamsId + '\'' +
                ", departmentId=" + departmentId +
                ", langId=" + langId +
                ", formatDate='" + formatDate + '\'' +
                ", permissionType='" + permissionType + '\'' +
                ", sqlParamList=" + sqlParamList +
                ", sqlWhere='" + sqlWhere + '\'' +
                ", tableUid='" + tableUid + '\'' +
                ", customParams=" + customParams +
                '}';
    }

}

/*
 * Carries the input for an extended permission lookup: a single-table record id, a main-table
 * record id, a permission group, the lookup type, the employee, free-form extra parameters and a
 * split-table field alias. Every field is set and read directly, and nothing is validated or
 * derived.
 */
package com.zalmevel.ebuilder.form.client.entity.permission;

import com.zalmevel.ebuilder.form.client.entity.permission.enums.PermissionExtendTypeEnum;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;

import java.io.Serializable;
import java.util.Map;

public class PermissionExtendDto implements Serializable {

    private String dataId;
    private String objId;
    private String permissionExtendGroup;
    /**
     * Defaults to singleData, so a DTO built with any constructor asks for a single-record lookup
     * unless setPermissionExtendType changes it.
     */
    private PermissionExtendTypeEnum permissionExtendType = PermissionExtendTypeEnum.singleData;
    private EBSimpleEmployee employee;
    /**
     * Stores and returns the same map reference the caller passed in, so later changes the caller
     * makes to that map show up here.
     */
    private Map<String,Object> extendParam;
    private String tableAlias; // 分表字段别名

    public PermissionExtendDto() {
        super();
    }

    /**
     * Leaves permissionExtendGroup, employee, extendParam and tableAlias null.
     */
    public PermissionExtendDto(String dataId, String objId) {
        this.dataId = dataId;
        this.objId = objId;
    }

    public PermissionExtendDto(String dataId, String objId, String permissionExtendGroup) {
        this.dataId = dataId;
        this.objId = objId;
        this.permissionExtendGroup = permissionExtendGroup;
    }

    /**
     * 单表记录id
     */
    public String getDataId() {
        return dataId;
    }

    /**
     * Assigns the same dataId field as setDataId further down, so the two setters have the same
     * effect.
     */
    public void setDataIds(String dataId) {
        this.dataId = dataId;
    }

    /**
     * 主表记录id
     * @return
     */
    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * 权限分组
     * @return
     */
    public String getPermissionExtendGroup() {
        return permissionExtendGroup;
    }

    public void setPermissionExtendGroup(String permissionExtendGroup) {
        this.permissionExtendGroup = permissionExtendGroup;
    }

    public EBSimpleEmployee getEmployee() {
        return employee;
    }

    public void setEmployee(EBSimpleEmployee employee) {
        this.employee = employee;
    }

    /**
     * 扩展参数
     * @return
     */
    public Map<String, Object> getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(Map<String, Object> extendParam) {
        this.extendParam = extendParam;
    }

    /**
     * 权限获取类型
     * @return
     */
    public PermissionExtendTypeEnum getPermissionExtendType() {
        return permissionExtendType;
    }

    public void setPermissionExtendType(PermissionExtendTypeEnum permissionExtendType) {
        this.permissionExtendType = permissionExtendType;
    }

    /**
     * Same effect as setDataIds above.
     */
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * 分表后字段别名
     * @return
     */
    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }
}

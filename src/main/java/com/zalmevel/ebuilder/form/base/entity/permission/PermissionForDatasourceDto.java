/*
 * Bundles the inputs for a data-source permission query: object and data ids, one permission or a
 * list of them, the employee, the data and file permission types, and a table alias. It is a plain
 * hand-written bean. The six-argument constructor fills the core fields, and the rest come only
 * through setters, with no validation or copying anywhere.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class PermissionForDatasourceDto {
    private Long objId;
    private Long dataId;
    private Permission permission;
    private SimpleEmployee employee;
    private DataPermissionTypeEnum dataPermissionTypeEnum;
    private FilePermissionType filePermissionType;
    /**
     * Kept apart from the single permission above, and nothing here keeps the two in step, so
     * either, both or neither may be set.
     */
    private List<Permission> permissionList;
    private String tableAlias;

    public PermissionForDatasourceDto() {
    }

    /**
     * Leaves permissionList and tableAlias null, so callers that need them must call their setters
     * afterwards.
     */
    public PermissionForDatasourceDto(Long objId, Long dataId, Permission permission, SimpleEmployee employee, DataPermissionTypeEnum dataPermissionTypeEnum, FilePermissionType filePermissionType) {
        this.objId = objId;
        this.dataId = dataId;
        this.permission = permission;
        this.employee = employee;
        this.dataPermissionTypeEnum = dataPermissionTypeEnum;
        this.filePermissionType = filePermissionType;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public SimpleEmployee getEmployee() {
        return employee;
    }

    public void setEmployee(SimpleEmployee employee) {
        this.employee = employee;
    }

    public DataPermissionTypeEnum getDataPermissionTypeEnum() {
        return dataPermissionTypeEnum;
    }

    public void setDataPermissionTypeEnum(DataPermissionTypeEnum dataPermissionTypeEnum) {
        this.dataPermissionTypeEnum = dataPermissionTypeEnum;
    }

    public FilePermissionType getFilePermissionType() {
        return filePermissionType;
    }

    public void setFilePermissionType(FilePermissionType filePermissionType) {
        this.filePermissionType = filePermissionType;
    }

    public List<Permission> getPermissionList() {
        return permissionList;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through this
     * object.
     */
    public void setPermissionList(List<Permission> permissionList) {
        this.permissionList = permissionList;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    /**
     * A null or empty alias is stored as given, since nothing here checks it.
     */
    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }
}

/*
 * Groups the inputs for a permission query: the data row ids, the data and flow permission types
 * as enum constants, the object, the user and the table alias. Unlike PermissionCheckDto, the
 * permission types have no defaults here, so each getter returns exactly what was set. That means
 * null when the setter was never called.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * 权限参数实体
 */
public class PermissionParamDto {

    /**
     * 数据id
     */
    private List<Long> dataIds;

    /**
     * 数据权限类型
     */
    private DataPermissionTypeEnum dataPermissionType;

    /**
     * 流程权限类型
     */
    private DataPermissionTypeEnum flowPermissionType;

    /**
     * 对象
     */
    private Obj obj;

    /**
     * 用户
     */
    private SimpleEmployee user;

    /**
     * 表别名
     */
    private String tabeleAlias;

    /**
     * Leaves every field null; dataIds is not set to an empty list, so readers must handle null.
     */
    public PermissionParamDto() {
    }

    public List<Long> getDataIds() {
        return dataIds;
    }

    /**
     * Stores the list reference itself, so the caller's later additions or removals are visible
     * here.
     */
    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public DataPermissionTypeEnum getDataPermissionType() {
        return dataPermissionType;
    }

    public void setDataPermissionType(DataPermissionTypeEnum dataPermissionType) {
        this.dataPermissionType = dataPermissionType;
    }

    /**
     * No fallback applies, so this may be null even when getDataPermissionType is not.
     */
    public DataPermissionTypeEnum getFlowPermissionType() {
        return flowPermissionType;
    }

    public void setFlowPermissionType(DataPermissionTypeEnum flowPermissionType) {
        this.flowPermissionType = flowPermissionType;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public String getTabeleAlias() {
        return tabeleAlias;
    }

    public void setTabeleAlias(String tabeleAlias) {
        this.tabeleAlias = tabeleAlias;
    }

}

package com.zalmevel.ebuilder.form.base.service.permission.specific;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendDto;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.client.entity.permission.enums.PermissionExtendTypeEnum;
import com.zalmevel.teams.security.user.User;

/**
 * @Description 权限扩展基础接口
 */
public interface PermissionExtendService {

    /**
     * 返回权限信息fileFieldName以及提出给部门内共享的部门id sql
     * @param regex
     * @param dataTableName
     * @param employee
     * @return
     */
    public PermissionExtendResult getPermissionExtend(String regex, Obj dataTableName, User employee);

    /**
     * Overload that takes no regex.
     */
    public PermissionExtendResult getPermissionExtend(Obj dataTableName, User employee);
    
    /**
     * 设计中心权限
     * @param dataTableName
     * @param type
     * @param employee
     * @return
     */
    public PermissionExtendResult  getPermissionExtend(Obj dataTableName, PermissionExtendTypeEnum type, User employee);
    
    /**
     * 设计中心权限
     * @param dto
     * @return
     */
    public PermissionExtendResult  getPermissionExtend(PermissionExtendDto dto);

}

/*
 * Pairs one permission with its synchronised copies; Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.zalmevel.ebuilder.form.base.request.permission;

import com.zalmevel.ebuilder.form.base.entity.permission.SyncPermissionEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import lombok.Data;

import java.util.List;

/**
 * @Description
 * 权限实体同步数据实体
 */
@Data
public class PermissionAndSyncList {

    private Permission permission;
    //副本数据权限是否改变
    private boolean sourceChanged = false;
    /**
     * This stays null until it is set, because no empty list is created.
     */
    private List<SyncPermissionEntity> syncPermissionList;

}

package com.zalmevel.ebuilder.coms.sdk.core.service;

import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;

/**
 * 自定义权限校验器
 */
public interface CustomPermissionService {
    /**
     * 检测员工是否有查看对应数据的自定义权限
     *
     * @param share             分享属性
     * @param employeeId        员工id
     * @return true 有权限，false 无权限
     */
    boolean hasRight(PermissionShareBean share, Long employeeId);
}

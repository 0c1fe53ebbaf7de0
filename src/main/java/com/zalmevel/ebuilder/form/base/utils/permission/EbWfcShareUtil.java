/*
 * Seeds the permission tables with the source and target types for the "share_eb" permission.
 * initEBWfcSharePermissionType builds one source row per SOURCETYPES entry and one target row per
 * TARGETTYPES entry, each marked not deleted and timestamped. It then writes each set through its
 * own service in a single batch call.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleSourceService;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleTargetService;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbWfcShareUtil {

    /**
     * 共享范围-授予者
     */
    public static final int[] SOURCETYPES = {1};
    /**
     * 共享范围-被授予者
     */
    public static final int[] TARGETTYPES = {1, 2, 5, 8, 9, 10, 11, 12, 13, 14, -1, 211, 1311, 3, 2002, 3002, 501,
            13111, 6, 1411};


    /**
     * EB 中共享组件权限id
     */
    public static final String EBWfcSharePermissionId = "share_eb";


    @Autowired
    private PermissionModuleSourceService permissionModuleSourceService;

    @Autowired
    private PermissionModuleTargetService permissionModuleTargetService;

    /**
     * 初始化 业务建模所属权限类型和应用范围
     */
    public void initEBWfcSharePermissionType() {
        // Nothing checks for rows already stored, so every call inserts the full set again: with
        // the current arrays, 1 source row and 20 target rows.
        List<PermissionModuleSourceBean> permissionModuleSourceBeans = new ArrayList<>();
        List<PermissionModuleTargetBean> permissionModuleTargetBeans = new ArrayList<>();
        for (int sourceType : SOURCETYPES) {
            PermissionModuleSourceBean permissionModuleSourceBean = new PermissionModuleSourceBean();

            // Each source row gets a fresh id from IdGenerator.
            permissionModuleSourceBean.setId(IdGenerator.generate());
            permissionModuleSourceBean.setPermissionId(EBWfcSharePermissionId);
            permissionModuleSourceBean.setSourceType(sourceType);
            // Create and update times come from two separate timestamp calls, so the two values
            // can differ slightly.
            permissionModuleSourceBean.setCreateTime(DateUtils.getCurrentTimestamp());
            permissionModuleSourceBean.setUpdateTime(DateUtils.getCurrentTimestamp());
            permissionModuleSourceBean.setDeleteType(0);
            permissionModuleSourceBeans.add(permissionModuleSourceBean);
        }
        // With an empty array the batch call is skipped instead of being sent an empty list.
        if (permissionModuleSourceBeans.size() > 0) {
            permissionModuleSourceService.addBySql(permissionModuleSourceBeans);
        }

        // Target rows share the same permission id, so together they form the full list of grantee
        // types for "share_eb".
        for (int targetType : TARGETTYPES) {
            PermissionModuleTargetBean permissionModuleTargetBean = new PermissionModuleTargetBean();

            permissionModuleTargetBean.setPermissionId(EBWfcSharePermissionId);
            permissionModuleTargetBean.setTargetType(targetType);
            permissionModuleTargetBean.setCreateTime(DateUtils.getCurrentTimestamp());
            permissionModuleTargetBean.setUpdateTime(DateUtils.getCurrentTimestamp());
            permissionModuleTargetBean.setDeleteType(0);
            permissionModuleTargetBeans.add(permissionModuleTargetBean);
        }

        if(permissionModuleTargetBeans.size() > 0) {
            permissionModuleTargetService.addBySql(permissionModuleTargetBeans);
        }
    }
}

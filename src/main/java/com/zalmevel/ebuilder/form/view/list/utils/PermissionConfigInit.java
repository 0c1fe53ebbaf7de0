/*
 * Registers an edit permission module for the list table once the application has started. run
 * first initialises permission data, then adds a source record and a target record for the
 * permission id, each with type 1. It then has the database service create the permission table
 * for that table name and records the id-to-table mapping in two static containers.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.zalmevel.common.component.permission.container.FrontDataContainer;
import com.zalmevel.common.mybatis.database.service.DatabaseService;
import com.zalmevel.common.mybatis.permission.config.PermissionConfig;
import com.zalmevel.common.mybatis.permission.container.PermissionDataContainer;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleSourceService;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleTargetService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PermissionConfigInit implements ApplicationRunner {

    @Autowired
    private PermissionConfig permissionConfig;
    @Autowired
    private PermissionModuleSourceService permissionModuleSourceService;
    @Autowired
    private PermissionModuleTargetService permissionModuleTargetService;
    @Autowired
    private DatabaseService databaseService;


    /**
     * Runs once after the Spring context is ready; an exception thrown here propagates and fails
     * startup.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        //初始化权限数据
        this.permissionConfig.initPermissionData();
        //添加编辑模块
        String permissionId="e_edit";
        String tableName="ebdf_list";
        //添加模块权限数据
        PermissionModuleSourceBean permissionModuleSourceBean=new PermissionModuleSourceBean();
        permissionModuleSourceBean.setPermissionId(permissionId);
        permissionModuleSourceBean.setSourceType(1);
        this.permissionModuleSourceService.addBySql(permissionModuleSourceBean);
        PermissionModuleTargetBean permissionModuleTargetBean=new PermissionModuleTargetBean();
        permissionModuleTargetBean.setPermissionId(permissionId);
        permissionModuleTargetBean.setTargetType(1);
        this.permissionModuleTargetService.addBySql(permissionModuleTargetBean);
        // The same id and table pair is then put into both containers, so lookups of e_edit in
        // either one resolve to ebdf_list.
        this.databaseService.createPermissionTable(tableName,permissionId);
        FrontDataContainer.permissionFrontDataMap.put(permissionId, tableName);
        PermissionDataContainer.permissionDataContainer.put(permissionId, tableName);
    }

}

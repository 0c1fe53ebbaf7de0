/*
 * At startup, once injection is done, prepares permission storage for every DataRightType unless
 * the system property scripts.disableLocalRun is "true". permissionConfig.initPermissionData runs
 * once first. Then, for each right type, initPermission hands one source record and one target
 * record per DataTargetType to the module services and maps the permission id to "ds" in two
 * static containers. After that, a table named from the "ds" prefix and the permission id is
 * created and six index statements are run on it.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.zalmevel.common.component.permission.container.FrontDataContainer;
import com.zalmevel.common.mybatis.database.service.DatabaseService;
import com.zalmevel.common.mybatis.permission.config.PermissionConfig;
import com.zalmevel.common.mybatis.permission.container.PermissionDataContainer;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleSourceService;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleTargetService;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.datasource.api.entity.DataRightType;
import com.zalmevel.ebuilder.datasource.api.entity.DataTargetType;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * @description: 权限数据初始化
 */
@Configuration
public class PermissionConfigInit {

    @Autowired
    private PermissionConfig permissionConfig;
    @Autowired
    private PermissionModuleSourceService permissionModuleSourceService;
    @Autowired
    private PermissionModuleTargetService permissionModuleTargetService;
    @Autowired
    private DatabaseService databaseService;
    @Autowired
    private PermissionShareService permissionShareService;

    @PostConstruct
    public void init() {
        // A missing or empty property means initialisation runs. Boolean.parseBoolean is true only
        // for "true" in any case, so a value such as "yes" or "1" still runs it.
        String disableLocalRun = System.getProperty("scripts.disableLocalRun");
        boolean needInit = StringUtils.isEmpty(disableLocalRun) || !Boolean.parseBoolean(disableLocalRun);
        if (needInit) {
            // Comma-separated list of table prefixes, split and trimmed below; each extra name
            // would get its own table and indexes for every right type.
            String rightTables = "ds";
            // Called once, before any per-right work.
            permissionConfig.initPermissionData();
            for (DataRightType rightType : DataRightType.values()) {
                // Module records and container entries for this permission id are set up before
                // its tables are created.
                initPermission(rightType.getPermissionId());
                for (String rightTable : rightTables.split(",")) {
                    rightTable = rightTable.trim();
                    //创建表
                    databaseService.createPermissionTableBySql(rightTable, rightType.getPermissionId());
                    // 创建索引
                    String dataRightTable = rightTable + "_ph_" + rightType.getPermissionId();
                    // For a permission id of 5 the table is ds_ph_5; the index names are fixed
                    // strings and do not include the permission id.
                    String[] sqlArr = {
                            "create index idx_ds_ph_sid on " + dataRightTable + "(source_id)"
                            , "create index idx_ds_ph_sub_sid on " + dataRightTable + "(source_sub_id)"
                            , "create index idx_ds_ph_tid on " + dataRightTable + "(target_id)"
                            , "create index idx_ds_ph_sub_tid on " + dataRightTable + "(target_sub_id)"
                            , "create index idx_ds_ph_tk on " + dataRightTable + "(tenant_key)"
                            , "create index idx_ds_ph_pc_id on " + dataRightTable + "(permission_config_id)"
                    };
                    for (String sql : sqlArr) {
                        // Each statement goes through the share service on its own, in array
                        // order.
                        permissionShareService.createPermissionIndexByJdbc(sql);
                    }
                }
            }
        }
    }

    /**
     * @description: 初始化权限信息
     */
    private void initPermission(String permissionId) {
        PermissionModuleSourceBean permissionModuleSourceBean = new PermissionModuleSourceBean();
        permissionModuleSourceBean.setPermissionId(permissionId);
        // Source type is always 1, so each permission id gets a single source record.
        permissionModuleSourceBean.setSourceType(1);
        permissionModuleSourceService.addBySql(permissionModuleSourceBean);

        DataTargetType[] targetTypes = DataTargetType.values();
        // One target record per DataTargetType value, keyed by that type's code.
        for (DataTargetType targetType : targetTypes) {
            PermissionModuleTargetBean permissionTarget = new PermissionModuleTargetBean();
            permissionTarget.setPermissionId(permissionId);
            permissionTarget.setTargetType(targetType.getCode());
            permissionModuleTargetService.addBySql(permissionTarget);
        }

        // Both static maps bind the permission id to the same "ds" prefix that init uses to name
        // the permission tables.
        FrontDataContainer.permissionFrontDataMap.put(permissionId, "ds");
        PermissionDataContainer.permissionDataContainer.put(permissionId, "ds");
    }
}

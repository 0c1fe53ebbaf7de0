/*
 * Adds a composite index on (tenant_key, permission_config_id, source_id) to each ebdf_data_ph_
 * table named by a key from objDao.getPKByObj. Keys are split into groups of 5000, and each group
 * runs as one task on the shared thread pool. There, createIndex issues one CREATE INDEX statement
 * per key through permissionShareService. run only queues the tasks and does not wait for them.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * 对象权限表增加组合索引
 */
public class Run202307060001 implements UpgradeRun {

    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private PermissionShareService permissionShareService = I18nContextUtil.getBean(PermissionShareService.class);

    @Override
    public void run() {
        // 查询所有的对象信息
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool();
        List<String> permissionKeys = objDao.getPKByObj();
        // 每5000条分一组
        List<List<String>> keyPart = Lists.partition(permissionKeys, 5000);
        // For 12000 keys this queues three tasks holding 5000, 5000 and 2000 keys, and run can
        // return before any index is created.
        for (List<String> keys : keyPart) {
            // 每5000条分一组异步创建索引
            executor.execute(() -> {
                this.createIndex(keys);
            });
        }
    }

    private void createIndex(List<String> keys) {
        for (String key : keys) {
            //创建索引
            StringBuilder  indexSql = new StringBuilder();
            // Example: key abc yields create index idx_combination_abc on ebdf_data_ph_abc
            // (tenant_key, permission_config_id, source_id).
            indexSql.append("create index idx_combination_")
                    .append(key)
                    .append(" on ebdf_data_ph_")
                    .append(key)
                    .append(" (tenant_key, permission_config_id, source_id)");
            // A failed statement for one key is ignored, so the remaining keys in the group are
            // still tried.
            try {
                permissionShareService.createPermissionIndex(indexSql.toString());
            } catch (Exception e) {
                // 忽略单个索引创建失败
            }

        }
    }
}

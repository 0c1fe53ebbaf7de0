/*
 * Adds a two-column index on (target_id, target_type) to each ebdf_data_ph_ table named by a key
 * from objDao.getPKByObj. The keys are cut into groups of 5000, and each group is handed to the
 * shared thread pool. There, createIndex builds and runs one CREATE INDEX statement per key
 * through permissionShareService. run returns as soon as every group is queued, not once the
 * indexes exist.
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
public class Run202306270001 implements UpgradeRun {

    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private PermissionShareService permissionShareService = I18nContextUtil.getBean(PermissionShareService.class);

    @Override
    public void run() {
        // 查询所有的对象信息
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool();
        List<String> permissionKeys = objDao.getPKByObj();
        // 每5000条分一组
        List<List<String>> keyPart = Lists.partition(permissionKeys, 5000);
        // For 12000 keys, Guava partition yields groups of 5000, 5000 and 2000, and each group
        // becomes one pool task.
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
            // The key goes into both names, so key abc gives index idx_target_id_type_abc on table
            // ebdf_data_ph_abc.
            indexSql.append("create index idx_target_id_type_").append(key).append(" on ebdf_data_ph_").append(key)
                    .append(" (target_id,target_type)");
            // A failed statement for one key is dropped, so the remaining keys in the group are
            // still tried.
            try {
                permissionShareService.createPermissionIndex(indexSql.toString());
            } catch (Exception e) {
                // 忽略单个索引创建失败
            }
        }
    }
}

/*
 * Creates an index on delete_type in each permission detail table ebdf_data_ph_<key>. The keys
 * come from objDao.getPKByObj. They are split into groups of 5000, and each group is handed to the
 * shared form thread pool. run returns once all groups are submitted, without waiting for the
 * index builds.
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

public class Run202405280001 implements UpgradeRun {

    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private PermissionShareService permissionShareService = I18nContextUtil.getBean(PermissionShareService.class);

    @Override
    public void run() {
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool();
        List<String> permissionKeys = objDao.getPKByObj();
        List<List<String>> keyPart = Lists.partition(permissionKeys, 5000);
        for (List<String> keys : keyPart) {
            executor.execute(() -> createIndex(keys));
        }
    }


    private void createIndex(List<String> keys) {
        for (String key : keys) {
            StringBuilder indexSql = new StringBuilder();
            // For a key k, this builds "create index idx_dt_k on ebdf_data_ph_k (delete_type)". An
            // exception on one key is dropped, and the next key is tried.
            indexSql.append("create index idx_dt_").append(key).append(" on ebdf_data_ph_").append(key).append(" (delete_type)");
            try {
                permissionShareService.createPermissionIndex(indexSql.toString());
            } catch (Exception e) {

            }
        }
    }
}

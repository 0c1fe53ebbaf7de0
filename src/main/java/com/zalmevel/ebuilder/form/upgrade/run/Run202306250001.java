/*
 * Creates an index on the target_type column of one ebdf_data_ph_ table for each permission key
 * that objDao.getPKByObj returns, naming it idx_target_type_ plus the key. Keys are split into
 * groups of 5000; for example, 12000 keys give groups of 5000, 5000 and 2000. Each group runs as
 * one task on the shared form thread pool. run returns once the tasks are submitted and does not
 * wait for them.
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

public class Run202306250001 implements UpgradeRun {

    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private PermissionShareService permissionShareService = I18nContextUtil.getBean(PermissionShareService.class);

    @Override
    public void run() {
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool();
        List<String> permissionKeys = objDao.getPKByObj();

        //每5000条用线程去执行
        List<List<String>> keyPart = Lists.partition(permissionKeys,5000);
        for (List<String> keys : keyPart) {
            executor.execute(() ->createIndex(keys));
        }
    }

    private void createIndex(List<String> keys) {
        for (String key : keys) {
            StringBuilder indexSql = new StringBuilder();
            indexSql.append("create index idx_target_type_").append(key)
                    .append(" on ebdf_data_ph_").append(key).append(" (target_type)");
            // A key whose index statement throws is passed over, and the task moves on to the next
            // key.
            try {
                permissionShareService.createPermissionIndex(indexSql.toString());
            } catch (Exception e) {
                continue;
            }
        }
    }
}

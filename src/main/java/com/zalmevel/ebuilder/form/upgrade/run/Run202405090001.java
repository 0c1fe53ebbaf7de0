/*
 * Upgrade step that syncs system fields on historical object data tables and then indexes them,
 * passing the table-to-field map from the first call to the second. Any failure is logged and
 * rethrown as a RuntimeException.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisObjFieldUtil;

import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务对象数据源刷系统字段，且添加索引
 */
public class Run202405090001 implements UpgradeRun {
    private SyncHisObjFieldUtil syncHisObjFieldUtil = I18nContextUtil.getBean(SyncHisObjFieldUtil.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202405090001.class);

    @Override
    public void run() {
        try {
            Map<String, List<String>> tableName2SystemFields = syncHisObjFieldUtil.syncHisObjSystemFields(false);
            syncHisObjFieldUtil.syncHisObjSystemFieldIndex(tableName2SystemFields);
        } catch (Exception e) {
            logger.error("Run202405090001------->e:{}", e);
            throw new RuntimeException("Run202405090001 ex");
        } finally {
            // Clearing the routing thread-local in finally keeps a data-source route set during
            // the sync from staying on this thread.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }

}

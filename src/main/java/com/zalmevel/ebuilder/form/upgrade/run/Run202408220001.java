/*
 * Clears the vform source type and id on every non-deleted physical object record, then syncs the
 * system fields of history tables and their indexes. All of this runs under the "allDS" route set
 * on the current thread. Any failure is logged and rethrown as a RuntimeException, and the route
 * is removed either way.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisObjFieldUtil;

import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202408220001 implements UpgradeRun {

    private SyncHisObjFieldUtil syncHisObjFieldUtil = I18nContextUtil.getBean(SyncHisObjFieldUtil.class);
    private ObjBaseService objBaseService = I18nContextUtil.getBean(ObjBaseService.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202408220001.class);

    @Override
    public void run() {
        try {
            // The route must be set before the update and sync calls so they run against the
            // "allDS" target.
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            UpdateWrapper<ObjPO> objUpdateWrapper = new UpdateWrapper<>();
            objUpdateWrapper.lambda()
                    .eq(ObjPO::getDeleteType,0)
                    .eq(ObjPO::getTableType,"physical")
                    .set(ObjPO::getVformSourceType,null)
                    .set(ObjPO::getVformSourceId,null);
            objBaseService.update(objUpdateWrapper);
            //同步历史表的系统字段及其索引
            Map<String, List<String>> tableName2SystemFields = syncHisObjFieldUtil.syncHisObjSystemFields(false);
            // The index step works from the table-to-fields map returned above, so these two calls
            // must stay in this order.
            syncHisObjFieldUtil.syncHisObjSystemFieldIndex(tableName2SystemFields);
        } catch (Exception e) {
            logger.error("Run202408220001------->e:{}",e);
            throw new RuntimeException("Run202408220001 ex");
        } finally {
            // Removing the value here keeps the route from outliving this run on a reused thread.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }
}

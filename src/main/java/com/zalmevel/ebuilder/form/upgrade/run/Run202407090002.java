/*
 * Sets the layout-is-system flag to 1 on every form the DAO reports as needing a system-layout
 * refresh, tenant by tenant across all data sources. run() routes to "allDS" and loads every
 * tenant key. For each tenant it asks DBIdEntityUtil for the form ids and sends them through
 * freshData in batches of up to 1000; any batch whose update throws has its entries added to a
 * shared failed list. After all tenants are done, freshDataByFailed retries each collected entry
 * on its own under that entry's tenant key, and entries that still fail end the run with a
 * RuntimeException. The route thread-local is cleared in finally whatever the outcome.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntityUtil;
import com.zalmevel.ebuilder.form.upgrade.util.ErrorLogUtil;
import com.zalmevel.ebuilder.form.upgrade.util.TenantKeyEntity;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202407090002 implements UpgradeRun {

    /**
     * Fetched from the application context when the object is built, so the context must be ready
     * before this class is instantiated.
     */
    private UpdateLoaclDataDao updateLoaclDataDao = I18nContextUtil.getBean(UpdateLoaclDataDao.class);

    private DBIdEntityUtil dbIdEntityUtil = I18nContextUtil.getBean(DBIdEntityUtil.class);

    protected static final Logger logger = LoggerFactory.getLogger(Run202407090002.class);

    /**
     * Arguments in order: phase ("start" or "end"), the tenant's 1-based position, the tenant
     * count, and the total reported by the tenant entity.
     */
    private final String msgTemplate="fresh systemLayout %s page:%s/%s objIds: %s";

    @Override
    public void run() {
        logger.info("系统字段刷数据开始");
        // Routing hint read by ShardingSphere so DAO calls reach all data sources; the finally
        // block removes it so the thread does not keep it afterwards.
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        List<TenantKeyEntity> tenantKeyEntities = updateLoaclDataDao.getAllTenantKey();
        int index = 0;
        // Shared sink: freshData appends every entry of a batch whose update throws, and the retry
        // pass reads it after all tenants.
        List<DBIdEntity> failedDatas = new ArrayList<>();
        List<DBIdEntity> allDatas = new ArrayList<>();
        for (TenantKeyEntity tenantKeyEntity : tenantKeyEntities) {
            index ++;
            String tenantKey = tenantKeyEntity.getTenantKey();
            List<DBIdEntity> idEntities = getNeedFreshSystemLayoutFormId(tenantKeyEntity);
            allDatas.addAll(idEntities);
            if (Util.isNotEmpty(idEntities)) {
                String msg = String.format(msgTemplate,"start",index,tenantKeyEntities.size(),tenantKeyEntity.getTotal());
                ErrorLogUtil.printTipLog(msg ,tenantKey,this.getClass());
                SimpleEmployee user = new SimpleEmployee();
                user.setTenantKey(tenantKey);
                // The queue copy lets drainTo cut the list into chunks, e.g. 2,500 ids give
                // batches of 1000, 1000 and 500.
                BlockingQueue<DBIdEntity> formIdQueue = new LinkedBlockingQueue<>(idEntities);
                while (!formIdQueue.isEmpty()){
                    List<DBIdEntity> batchIds = new ArrayList<>();
                    formIdQueue.drainTo(batchIds, 1000);
                    freshData(user,batchIds,failedDatas);
                }
                msg = String.format(msgTemplate,"end",index,tenantKeyEntities.size(),tenantKeyEntity.getTotal());
                ErrorLogUtil.printTipLog(msg +index,tenantKey,this.getClass());
            }
        }
        //错误集合，再用这个集合逐条刷一次
        List<DBIdEntity> realFailedDatas = freshDataByFailed(failedDatas);
        allDatas.removeAll(realFailedDatas);
        if (Util.isNotEmpty(realFailedDatas)){
            throw new RuntimeException("系统布局刷数据刷新失败：{}"+ JSONUtil.stringify(realFailedDatas));
        }
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }

    /**
     * Retries failed entries one at a time, resetting a single reused SimpleEmployee to each
     * entry's own tenant key so every update targets the right tenant. Entries that fail again are
     * collected and cause a RuntimeException, so when this method returns normally the list it
     * returns is empty.
     */
    private List<DBIdEntity> freshDataByFailed(List<DBIdEntity> failedDatas){
        List<DBIdEntity> realFailedDatas =  new ArrayList<>();
        if (Util.isNotEmpty(failedDatas)){
            SimpleEmployee user = new SimpleEmployee();
            for (DBIdEntity failedData : failedDatas) {
                user.setTenantKey(failedData.getTenantKey());
                freshData(user, Collections.singletonList(failedData),realFailedDatas);
            }
            if (Util.isNotEmpty(realFailedDatas)){
                throw new RuntimeException("系统字段刷数据刷新失败：{}"+ JSONUtil.stringify(realFailedDatas));
            }
        }
        return realFailedDatas;
    }


    /**
     * Exceptions are caught here: a failing update adds the whole batch to failedDatas and is
     * logged, so the caller moves on to the next batch. The trailing 1 is the flag value written
     * for every form id in the batch.
     */
    private void freshData(SimpleEmployee user,List<DBIdEntity> idEntities,List<DBIdEntity> failedDatas){

            try {
                List<Long> formIds = idEntities.stream().map(DBIdEntity::getBusinessId).collect(Collectors.toList());
                //启用系统布局
                updateLoaclDataDao.updateLayoutIsSys(formIds, user.getTenantKey(),1);
            }catch (Exception e){
                failedDatas.addAll(idEntities);
                logger.error("freshData systemLayout failed",e);
            }
    }


    /**
     * Wraps the DAO's paged query as a DBIdEntityFunction so DBIdEntityUtil can page through this
     * tenant's rows; when paging stops is decided by DBIdEntityUtil.
     */
    private List<DBIdEntity> getNeedFreshSystemLayoutFormId(TenantKeyEntity TenantKeyEntity) {
        DBIdEntityUtil.DBIdEntityFunction function = (page, tenantKey)-> updateLoaclDataDao.getNeedFreshSystemLayoutFormId(page, tenantKey);
        return dbIdEntityUtil.getDBIdEntity(function,TenantKeyEntity);
    }

}

/*
 * Sets the system-panel-field flag to 1 on every form the DAO reports as needing it. All candidate
 * entries are collected through DBIdEntityUtil, grouped by tenant key, and updated tenant by
 * tenant in batches of up to 300. A failing batch is logged and recorded without stopping the
 * loop. After every tenant has been processed, a false status produces one RuntimeException
 * listing each failed entry.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntityUtil;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202407090003 implements UpgradeRun {

    private UpdateLoaclDataDao updateLoaclDataDao = I18nContextUtil.getBean(UpdateLoaclDataDao.class);

    private DBIdEntityUtil dbIdEntityUtil = I18nContextUtil.getBean(DBIdEntityUtil.class);


    protected static final Logger logger = LoggerFactory.getLogger(Run202407090003.class);


    @Override
    public void run() {
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        List<DBIdEntity> idEntities = getNeedFreshSystemPanelFieldFormId();
        // An AtomicReference is used because the forEach lambda can only capture effectively final
        // variables; any failed batch sets it to false.
        AtomicReference<Boolean> status = new AtomicReference<>(true);
        List<DBIdEntity> failed = new ArrayList<>();
        if (Util.isNotEmpty(idEntities)) {
            logger.info("系统只读字段表刷数据开始--所有表单{}开始",getIds(idEntities));
            // groupingBy builds a HashMap here, so the order in which tenants are processed is
            // unspecified.
            Map<String, List<DBIdEntity>> map = idEntities.stream().collect(Collectors.groupingBy(DBIdEntity::getTenantKey));
            // One SimpleEmployee is reused; its tenant key is reset before each tenant's batches,
            // which is why tenants are handled one after another.
            SimpleEmployee user = new SimpleEmployee();
            map.forEach((tenantKey,entities)->{
                logger.info("系统只读字段刷数据--租户{}开始，表单数据{}",tenantKey,getIds(entities));
                user.setTenantKey(tenantKey);
                BlockingQueue<DBIdEntity> formIdQueue = new LinkedBlockingQueue<>(entities);
                while (!formIdQueue.isEmpty()){
                    List<DBIdEntity> batchIds = new ArrayList<>();
                    // Takes up to 300 entries per pass, e.g. 700 entries give batches of 300, 300
                    // and 100.
                    formIdQueue.drainTo(batchIds, 300);
                    try {
                        freshData(user,batchIds);
                    }catch (Exception e){
                        logger.error("系统只读字段刷数据失败：{}",batchIds, e);
                        status.set(false);
                        failed.addAll(batchIds);
                    }
                    logger.info("系统只读字段刷数据--租户{}结束，表单数据{}",tenantKey,getIds(entities));
                }
            });
            logger.info("系统只读字段刷数据结束");
            if (!status.get()) {
                throw new RuntimeException("系统只读字段刷数据刷新失败：{}"+JSONUtil.stringify(failed));
            }
        }

    }

    private List<Long> getIds(List<DBIdEntity> idEntities){
        return dbIdEntityUtil.getIds(idEntities);
    }

    /**
     * Skips the DAO call for an empty list; the trailing 1 is the flag value written for every
     * form id.
     */
    private void freshData(SimpleEmployee user,List<DBIdEntity> idEntities){
       if (Util.isNotEmpty(idEntities)) {
            List<Long> formIds = idEntities.stream().map(DBIdEntity::getBusinessId).collect(Collectors.toList());
            updateLoaclDataDao.updateSystemPanelField(formIds, user.getTenantKey(), 1);
       }
    }


    private List<DBIdEntity> getNeedFreshSystemPanelFieldFormId() {
        // This overload takes the DAO instead of a single TenantKeyEntity, and run() groups its
        // result by tenant key, so entries from several tenants can come back in one list.
        DBIdEntityUtil.DBIdEntityFunction function = (page, tenantKey)-> updateLoaclDataDao.getNeedFreshSystemPanelFieldFormId(page, tenantKey);
        return dbIdEntityUtil.getDBIdEntity(function,updateLoaclDataDao);
    }
}

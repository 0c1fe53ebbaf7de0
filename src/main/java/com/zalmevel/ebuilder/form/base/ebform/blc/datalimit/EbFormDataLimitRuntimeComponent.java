/*
 * Keeps a per-tenant record of how many form data rows each tenant has created in the current
 * year. The no-argument method runs on a pooled thread and walks every tenant key the object store
 * knows, in pages of 1000. For each tenant it looks up the limit and delegates to the two-argument
 * method, which counts the rows and then inserts or updates the tenant's runtime record. The
 * runtime-service flag and the app id list are kept in fields, so calls on this shared instance
 * see and overwrite each other's values.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.datalimit;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitRuntimePO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitRuntimeBaseService;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.util.RuntimeHelper;

import java.util.List;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormDataLimitRuntimeComponent {
    private static final Logger log = LoggerFactory.getLogger(EbFormDataLimitRuntimeComponent.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private AddDataLimitBaseService addDataLimitBaseService;
    @Autowired
    private AddDataLimitRuntimeBaseService addDataLimitRuntimeBaseService;
    @Autowired
    private RuntimeHelper runtimeHelper;
    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;
    /**
     * Overwritten on every per-tenant refresh and shared by all callers of this singleton.
     */
    private Boolean isRuntimeService;
    /**
     * Reloaded only when this is not the runtime service; otherwise it keeps whatever an earlier
     * call left, which is null if nothing ever loaded it.
     */
    private List<String> runtimeAppIds;

    public void refreshRuntimeDataCountByTenant(){
        EbuilderFormThreadPoolConfig.getThreadPool("refreshRuntimeDataCountByTenant").execute(new Runnable() {
            @Override
            public void run() {
                // The route is a thread local, so it is set inside the task, on the pool thread
                // that runs the queries.
                RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                Integer totalNum = objDao.getObjAllTenantKeyCount();
                int totalPage=1;
                int pageSize=1000;
                if(totalNum>0) {
                    // Same ceiling division as the reminder scan: 1001 tenant keys give
                    // 1000/1000+1 = 2 pages.
                    totalPage = (totalNum- 1) / pageSize + 1;
                    for (int k=1;k<=totalPage;k++){
                        Page<PhysicalData> page =new Page(k,pageSize);
                        // Set again before each page query so the key lookup keeps the "allDS"
                        // route whatever the per-tenant refreshes left on the thread.
                        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                        List<String> tenantKeys = objDao.getObjAllTenantKey(page);
                        for (String tenantKey:tenantKeys){
                            AddDataLimitPO addDataLimitPO = addDataLimitBaseService.getByTenantKey(tenantKey);
                            // A tenant with no limit record gets a null limit, which makes the
                            // refresh store a count of zero.
                            Long limitCount = null;
                            if(addDataLimitPO!=null){
                                limitCount = addDataLimitPO.getLimitCount();
                            }
                            refreshRuntimeDataCountByTenant(tenantKey,limitCount);
                        }

                    }

                }
            }
        });
    }

    public void refreshRuntimeDataCountByTenant(String tenantKey,Long limitCount){
        isRuntimeService = runtimeHelper.isRuntimeService();
        if(!isRuntimeService){
            // The app ids restrict the yearly count below, so a stale or null list changes which
            // rows are counted.
            runtimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
        }
        AddDataLimitRuntimePO addDataLimitRuntimePO = addDataLimitRuntimeBaseService.getByTenantKey(tenantKey);
        Long currentCount = 0L;
        // Rows are counted only for a positive limit; a null or non-positive limit stores 0 as the
        // current-year count.
        if(limitCount!=null && limitCount > 0){
            currentCount = addDataLimitBaseService.getCurrentYearDataCountByTenantKey(tenantKey,runtimeAppIds);
        }
        // Inserts on a tenant's first refresh; the create time is set only here, and later
        // refreshes change just the update time and the count.
        if(addDataLimitRuntimePO==null){
            addDataLimitRuntimePO = new AddDataLimitRuntimePO();
            addDataLimitRuntimePO.setId(IdGenerator.generate());
            addDataLimitRuntimePO.setCreateTime(DateUtil.getTimestamp());
            addDataLimitRuntimePO.setTenantKey(tenantKey);
            addDataLimitRuntimePO.setUpdateTime(DateUtil.getTimestamp());
            addDataLimitRuntimePO.setCurrentYearCount(currentCount);
            addDataLimitRuntimeBaseService.save(addDataLimitRuntimePO);
        }else{
            addDataLimitRuntimePO.setUpdateTime(DateUtil.getTimestamp());
            addDataLimitRuntimePO.setCurrentYearCount(currentCount);
            addDataLimitRuntimeBaseService.updateById(addDataLimitRuntimePO);
        }
    }
}

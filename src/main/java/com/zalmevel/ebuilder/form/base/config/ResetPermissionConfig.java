/*
 * On application start, clears reset-right cache entries, then resets log statuses. For each
 * tenant found in the reset log it deletes that tenant's entry, bulk-updates the reset status, and
 * always deletes the all-tenant entry. The right-transfer log status is reset last, in its own
 * guarded step.
 */
package com.zalmevel.ebuilder.form.base.config;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.form.base.dao.permission.ResetLogDao;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.permission.RightTransferLogBaseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ResetPermissionConfig implements ApplicationListener<ApplicationStartedEvent> {

    private static final Logger log = LoggerFactory.getLogger(ResetPermissionConfig.class);

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private ResetLogDao resetLogDao;

    @Autowired
    private RightTransferLogBaseService rightTransferLogBaseService;

    private static final String ALLCacheKey = "ALL_RESET";

    @Override
    public void onApplicationEvent(ApplicationStartedEvent applicationStartedEvent) {
        // Any exception here, from the query, a cache delete or the status update, is swallowed
        // without logging. The remaining tenants and the status update are then skipped.
        try {
            List<String> tenantKeys = resetLogDao.getResetLogTenantKey();

            for(String tenantKey : tenantKeys){
                // The key is lowercased, so tenant "ABC" and tenant "abc" both map to "abc_reset".
                String tenantCacheKey = Util.null2String(tenantKey).toLowerCase() + "_reset";
                baseCache.del("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey);
            }
            //全量更新重置状态
            resetLogDao.updateResetStatus();
        }catch (Exception e){
        }
        // Sits outside the try, so the all-tenant entry is cleared even when the per-tenant step
        // fails. An exception from this delete would skip the last step.
        baseCache.del("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey);

        // Has its own try, so its failures are logged and do not escape the listener.
        rightTransferInitLogStatus();
    }


    /**
     * 初始化权限转移日志状态
     */
    private void rightTransferInitLogStatus() {
        try {
            //初始化状态
            rightTransferLogBaseService.updateLogStatus();
        }catch (Exception e){
            log.error("rightTransferInitLogStatus error", e);
        }
    }
}

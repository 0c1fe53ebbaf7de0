/*
 * Exposes GET endpoints, under several tenant and app paths, that run per-tenant record-limit
 * upkeep: refreshing counts, checking limit status and sending limit messages. Each handler hands
 * the work to the limit component, the message-log component or the static AddDataLimitUtil and
 * wraps the outcome in WeaResult. tenantKey is a plain request parameter, and in check and
 * datalimitmsg an empty value takes a different path.
 */
package com.zalmevel.ebuilder.form.base.ebform.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.ebform.blc.datalimit.EbFormDataLimitComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.datalimit.EbFormDataLimitMsgLogComponent;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 限制创建和刷新：更新条数
 */
@RequestMapping({"/api/ebuilder/form/datalimit", "/papi/ebuilder/form/datalimit","/api/ebuilder{appId}/form/datalimit","/papi/ebuilder{appID}/form/datalimit"})
@RestController
public class EbFormDataLimitController {

    @Autowired
    private EbFormDataLimitComponent ebFormDataLimitComponent;

    @Autowired
    private EbFormDataLimitMsgLogComponent ebFormDataLimitMsgLogComponent;

    @Autowired
    private AddDataLimitBaseService addDataLimitBaseService;


    // Reads the tenant's stored limit record and passes its limit count to refreshAll, so the
    // stored limit drives the refresh; the reply is the fixed text success.
    @GetMapping("/refresh")
    public WeaResult refresh(String tenantKey) {
        AddDataLimitPO addDataLimitPO = addDataLimitBaseService.getByTenantKey(tenantKey);
        ebFormDataLimitComponent.refreshAll(tenantKey,addDataLimitPO.getLimitCount());
        return WeaResult.success("success");
    }

    // Takes no tenant parameter; which tenants are recounted is decided inside the component.
    @GetMapping("/refreshDataCountByTenant")
    public WeaResult refreshDataCountByTenant() {
        ebFormDataLimitComponent.refreshDataCountByTenant();
        return WeaResult.success("success");
    }

    @GetMapping("/check")
    public WeaResult check(String tenantKey) {
        // An empty or absent tenantKey falls back to the logged-in user's tenant, so callers can
        // check their own tenant without naming it.
        if (Util.isEmpty(tenantKey)) {
            tenantKey = UserContext.getCurrentUser().getTenantKey();
        }
        // Unlike the other handlers, the reply carries the StatusMsg from the static check rather
        // than a fixed string.
        StatusMsg statusMsg = AddDataLimitUtil.check(tenantKey);
        return WeaResult.success(statusMsg);
    }


    @GetMapping("/datalimitmsg")
    public WeaResult datalimitmsg(String tenantKey) {
        // An empty tenantKey selects the no-argument sendMsg overload; otherwise the
        // tenant-specific overload gets the given key.
        if (Util.isEmpty(tenantKey)) {
            ebFormDataLimitMsgLogComponent.sendMsg();
        }else{
            ebFormDataLimitMsgLogComponent.sendMsg(tenantKey);
        }

        return WeaResult.success("success");
    }

    @GetMapping("/getRemindConfig")
    public WeaResult getRemindConfig(String tenantKey) {
        // The reply is the fixed text success whatever the component does.
        ebFormDataLimitMsgLogComponent.getRemindConfig(tenantKey);
        return WeaResult.success("success");
    }
}

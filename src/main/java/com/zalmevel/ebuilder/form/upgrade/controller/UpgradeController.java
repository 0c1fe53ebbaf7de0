/*
 * Provides two administrative HTTP endpoints that need permission to call. The POST endpoint reads
 * objId, tenantKey and deal from the request body. When deal is true, it either syncs historical
 * data status for one object or starts a sync for all objects. When deal is false, it only reports
 * how many objects still need handling. The GET endpoint initializes all buttons and turns any
 * exception into a failure result.
 */
package com.zalmevel.ebuilder.form.upgrade.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.controller.bs.init.InitButtonUtil;
import com.zalmevel.ebuilder.form.upgrade.util.SyncHisDataStatusProcessor;

import java.util.Map;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = false)
@RequestMapping("/api/bs/ebuilder/form/upgrage")
@RestController
public class UpgradeController {
    @Autowired
    private SyncHisDataStatusProcessor syncHisDataStatusProcessor;
    @Autowired
    private InitButtonUtil initButtonUtil;

    private final static Logger logger = LoggerFactory.getLogger(UpgradeController.class);

    /**
     * @param params  "deal":true
     */
    @PostMapping("/syncHisDataStatus")
    public WeaResult addOrUpdateSource(@RequestBody Map<String, Object> params) {
        if (Util.isNotEmpty(params)) {
            String objId = Util.null2String(params.get("objId"));
            String tenantKey = Util.null2String(params.get("tenantKey"));
            boolean deal = Util.getBooleanValue(Util.null2String(params.get("deal")));
            String message;
            if (deal) {
                if(Util.isNotEmpty(objId)) {
                    // A single object is processed on the request thread, and the processor's
                    // returned text becomes the response message.
                    message = syncHisDataStatusProcessor.hisDataStatusHandle(objId, tenantKey);
                }else{
                    message = "start syncHisDataStatusProcessor";
                    // The full sync runs on the thread pool named syncHisDataStatus, so the
                    // response returns at once and only confirms that the job started.
                    EbuilderFormThreadPoolConfig.getThreadPool("syncHisDataStatus").execute(() -> syncHisDataStatusProcessor.hisDataStatusHandle());
                }
            } else {
                try {
                Long allNeedHandleObjCount = syncHisDataStatusProcessor.getAllNeedHandleObjCount();
                message = Util.null2String(allNeedHandleObjCount);
                } finally {
                    // Clearing the route thread-local in finally keeps any data-source routing
                    // left on this pooled request thread from carrying over to later requests,
                    // even if counting throws.
                    RouteDSThreadLocal.getRouteThreadLocal().remove();
                }
            }
            return WeaResult.success(message);
        } else {
            // An empty body still gets a success result, carrying a hint instead of an error.
            return WeaResult.success("need params");
        }
    }

    @GetMapping("/initButton")
    public WeaResult initButton(){
        try {
            initButtonUtil.initAllButton();
            return WeaResult.success("初始化按钮成功");
        } catch (Exception e) {
            // The failure is logged with its stack trace before it is returned to the caller.
            logger.error("initButton err", e);
            return WeaResult.fail("初始化按钮失败", e);
        }
    }



}

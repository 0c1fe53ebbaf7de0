/*
 * Wraps the app REST service for form code: it tests whether an app is a supervision app, lists
 * apps for a selector, checks a user's right on an app, and fetches one app for a user. checkRight
 * results are cached for four hours under a key built from the app id. The sync-queue listener
 * deletes the key built by the same expression whenever an app change message arrives, and it
 * passes a present app name on to the flow service. publish posts app change events on the app
 * module's event bus.
 */
package com.zalmevel.ebuilder.form.base.utils.app;

import com.alibaba.fastjson.JSONObject;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.common.async.consumer.container.AsyncContainer;
import com.zalmevel.common.async.consumer.dynamic.queue.AsyncDynamicQueue;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.AppEventBusMessage;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class AppUtil implements AsyncDynamicQueue {

    private static Logger logger = LoggerFactory.getLogger(AppUtil.class);

    @Autowired
    private AppRestRPCService appRest;
    @Autowired
    private EbCache cache;
    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /**
     * Returns true only when the call answers with code 200 and the app name contains the
     * localized label 190338 (the second argument is its fallback text); a null result, another
     * code, a null entity or a null name all give false.
     */
    public Boolean isSupervision(Long apId) { //  判断是否为督查督办
        WeaResult<AppEntity> result = appRest.getDataById(apId);
        if (result != null && result.getCode() == 200) {
            AppEntity entity = result.getData();
            if (entity != null && entity.getName() != null
                    && entity.getName().contains(SystemEnv.getHtmlLabelName(190338L, "督查督办"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Each app becomes a map with "id" and "name". If list() throws, the error is logged and an
     * empty list is returned, without the leading "all" entry.
     */
    public List<Map> getAppList() {
        List<Map> appList = new ArrayList<>();
        WeaResult<List<AppEntity>> obj = null;
        try {
            obj = appRest.list();
        } catch (Exception e) {
            logger.error("appRest.list()<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            return appList;
        }
        List<AppEntity> appEntities = obj.getData();
        for (AppEntity appEntity : appEntities) {
            Map map = new HashMap();
            map.put("id", appEntity.getId());
            map.put("name", appEntity.getName());
            appList.add(map);
        }
        // The "all" entry has an empty id and is inserted at index 0 after the loop; for example,
        // two apps give three entries with "all" first.
        appList.add(0, MapUtil.constructMap(new Object[]{"id", "", "name", SystemEnv.getHtmlLabelName(189890L, "全部")}));
        return appList;
    }

    /**
     * The cache key is scoped to the app id, while the index separates entries by method, app,
     * operation type and employee id (an empty string when the user or employee id is null).
     * Entries expire after 4 hours, and EBuilderAppSyncQueue deletes the key for a changed app.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).appRest.getKey(#appId)",
            index = "{'checkRight',#appId,#optType,#user?.employeeId?:''}",
            expireTime = 4,
            timeUnit = TimeUnit.HOURS,
            cacheModule = "EBUILDER_FORM",
            depict = "查询应用权限"
    )
    public Boolean checkRight(Long appId, OptType optType, SimpleEmployee user) {
        try {
            // Tenant and employee context is set on the current thread before the remote call; the
            // finally block removes it again so that it does not carry over to later work on the
            // same thread.
            UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());
            WeaResult<Boolean> checkRight = appRest.checkRight(appId, optType, user.getEmployeeId(), user.getTenantKey());
            // On a non-success code, an AppException is thrown and caught at once only to log the
            // inputs and the JSON result with a stack trace. The method itself does not throw, and
            // the result is still passed to checkWeaResult.
            if (checkRight != null && checkRight.getCode() != WeaResultCodeEnum.SUCCESS.getCode()) {
                try {
                    throw new AppException("获取权限信息异常");
                } catch (Exception e) {
                    logger.error("checkRight入参打印:appId:" + appId + ",optType:" + optType + ",user.getEmployeeId():" + user.getEmployeeId(), e);
                    logger.error("checkRight结果集打印:" + JSONObject.toJSONString(checkRight), e);
                }
            }
            return Util.checkWeaResult(checkRight);
        } finally {
            UserUtils.remoteTenantInfo(true, true, true);
        }
    }

    /**
     * 查询应用
     *
     * @param appId
     * @return
     */
    public AppEntity getAppEntity(Long appId, SimpleEmployee user) {
        // Returns the app's data, or null when either the response or its data is empty.
        WeaResult<AppEntity> info = appRest.info(appId, user.getEmployeeId(), user.getTenantKey());
        if (Util.isNotEmpty(info) && Util.isNotEmpty(info.getData())) {
            return info.getData();
        }
        return null;
    }

    /**
     * Runs once at bean initialization and registers the queue name with AsyncContainer. The name
     * must match the topic on EBuilderAppSyncQueue for that listener to receive messages.
     */
    @PostConstruct
    @Override
    public String initAsyncDynamicQueue() {
        AsyncContainer.setAsyncDynamicQueue("EBuilderAppInfoSyncQueue");
        return null;
    }

    /**
     * 应用同步消息队列
     *
     * @param message
     * @return
     */
    @AsyncListener(topic = "EBuilderAppInfoSyncQueue")
    public AsyncListenerResultBean EBuilderAppSyncQueue(AsyncBean<AppEntity> message) {
        AppEntity appEntity = message.getMessage();
        // An empty message is acknowledged with an empty result bean, and neither the cache nor
        // the flow service is touched.
        if (Util.isEmpty(appEntity)) {
            return new AsyncListenerResultBean();
        }
        Long id = appEntity.getId();
        // Drops the app's cache entry so that the next checkRight for this app calls the REST
        // service again.
        cache.del(CacheKeyPrefixEnum.appRest.getKey(id));
        // Only a non-empty name is pushed to the flow service, together with an employee built
        // from the message's employee id and tenant key.
        if (Util.isNotEmpty(appEntity.getName())) {
            ebuilderFlowForFormService.saveOrUpdateWfpTypeInfo(id, appEntity.getName(), UserUtils.getEmployee(Util.getLongValue(message.getEmployeeId()), message.getTenantKey()));
        }
        logger.info("EBuilderAppSyncQueue>>>updateWfpTypeInfo>>end");
        return new AsyncListenerResultBean();
    }

    /**
     * 消息推送
     * @param app
     * @param originApp
     * @param user
     * @param type
     */
    public static void publish(AppEntity app, AppEntity originApp, User user, EventBusMessageType type){
        // Static, so it can be called without the bean. The message carries both the new app and
        // the original app, along with the acting user and the event type.
        EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.app);
        AppEventBusMessage message = new AppEventBusMessage();
        message.setType(type);
        message.setUser(user);
        message.setApp(app);
        message.setOriginApp(originApp);
        instance.post(message);
    }

}

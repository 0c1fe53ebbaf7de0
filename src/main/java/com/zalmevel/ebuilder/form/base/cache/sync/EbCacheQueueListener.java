/*
 * Consumes cache-flush messages from the group's flush queue and deletes the named entry from
 * EbCache. Each message carries a prefix enum name and a data key, which the enum turns into the
 * full cache key.
 */
package com.zalmevel.ebuilder.form.base.cache.sync;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.entity.cache.CacheOperateEntity;
import com.zalmevel.framework.spring.annotation.AopClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 海创消息监听
 */
@Component
@AopClass
public class EbCacheQueueListener {

    private static final Logger log = LoggerFactory.getLogger(EbCacheQueueListener.class);

    @Autowired
    private EbCache ebCache;

    @AsyncListener(queues = {"EBUILDER_FORM_FLUSH_CACHE_QUEUE_${weaver.publishkit.group:0}"})
    public AsyncListenerResultBean receiveVersionMonitor(AsyncBean<CacheOperateEntity> asyncBean){
        // The status is set to true before any work and never changed, so a failed delete is still
        // reported as handled.
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        CacheOperateEntity cacheOperation = asyncBean.getMessage();
        // The message is read outside the try, so it must be non-null; an unknown or null prefix
        // makes valueOf throw inside the try, where it is only logged.
        String cacheKeyPrefix = cacheOperation.getCacheKeyPrefix();
        Object dataKey = cacheOperation.getDataKey();
        try{
            CacheKeyPrefixEnum cacheKeyPrefixEnum = CacheKeyPrefixEnum.valueOf(cacheKeyPrefix);
            ebCache.del(cacheKeyPrefixEnum.getKey(dataKey));
        } catch (Exception e){
            log.error("清除缓存失败",e);
        }
        return asyncListenerResultBean;
    }
}

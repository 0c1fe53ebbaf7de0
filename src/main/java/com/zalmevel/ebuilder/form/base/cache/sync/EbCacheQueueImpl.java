/*
 * Registers two dynamic async queue names with AsyncContainer once, when the bean is initialised
 * through @PostConstruct.
 */
package com.zalmevel.ebuilder.form.base.cache.sync;

import com.zalmevel.common.async.consumer.container.AsyncContainer;
import com.zalmevel.common.async.consumer.dynamic.queue.AsyncDynamicQueue;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.publishkit.api.config.PublishkitConfig;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 海创模块同步产品动态队列组
 */
@Component
public class EbCacheQueueImpl implements AsyncDynamicQueue {


    @Value("${weaver.publishkit.groupModule:}")
    private String groupModule;
    private static final Logger logger = LoggerFactory.getLogger(EbCacheQueueImpl.class);
    public final static String EBUILDER_BROWSER_LIST_QUOTE_SYNC_QUEUE = "EBuilderBrowserListQuoteSyncQueue";

    @PostConstruct
    @Override
    public String initAsyncDynamicQueue() {
        // The flush-cache queue is suffixed with the publishkit group key; the quote-sync queue is
        // suffixed with the groupModule property, which defaults to empty and then leaves the bare
        // name.
        String groupKey = StringUtils.toString(PublishkitConfig.publishKitGroupKey);
        //同步产品缓存队列
        AsyncContainer.setAsyncDynamicQueue("EBUILDER_FORM_FLUSH_CACHE_QUEUE_" + groupKey);
        //浏览按钮关联关系产品缓存队列
        AsyncContainer.setAsyncDynamicQueue(EBUILDER_BROWSER_LIST_QUOTE_SYNC_QUEUE + groupModule);
        // Returns null; the two registration calls are the method's only effect.
        return null;
    }
}

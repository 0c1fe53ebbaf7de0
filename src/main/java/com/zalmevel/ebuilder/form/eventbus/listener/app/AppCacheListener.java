/*
 * Clears an app's cache when an app event arrives whose type is anything other than add. The app
 * id, converted to a string, is the cache key passed to CacheOperateUtil.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.app;

import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.AppEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.AppEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class AppCacheListener implements AppEventBusListener {
    private static final Logger logger = LoggerFactory.getLogger(AppCacheListener.class);
    @Autowired
    private CacheOperateUtil cacheOperateUtil;
    @Override
    public void dealWithEvent(AppEventBusMessage message) {
        EventBusMessageType type = message.getType();
        if(type!= EventBusMessageType.add) {//新增不清缓存
            AppEntity app = message.getApp();
            // For every non-add event the message must carry an app, or this throws, and nothing
            // here catches it. The null and true arguments are passed to delCache unchanged.
            cacheOperateUtil.delCache(StringUtils.toString(app.getId()), null, true);
        }
    }
}

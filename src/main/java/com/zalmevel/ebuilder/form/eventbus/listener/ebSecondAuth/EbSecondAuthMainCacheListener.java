/*
 * Evicts the tenant-wide second-authorization cache entry whenever a main second-authorization
 * event arrives. The key is the secondAuthDao prefix with the tenant key, the same prefix the
 * detail listener combines with view or object ids.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.ebSecondAuth;

import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.listener.EbSecondAuthMainEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.EbSecondAuthMainEventBusMessage;
import com.zalmevel.ebuilder.form.datasecurity.secondauth.dao.EbSecondAuthDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 二次授权 缓存
 *
 **/
@Service
@Lazy(false)
public class EbSecondAuthMainCacheListener implements EbSecondAuthMainEventBusListener {
    private static final Logger logger = LoggerFactory.getLogger(EbSecondAuthMainCacheListener.class);
    @Autowired
    private EbCache cache;
    @Autowired
    private EbSecondAuthDao secondAuthDao;

    /**
     * No message type is filtered out, so every message, including an add, deletes the tenant
     * entry.
     */
    @Override
    public void dealWithEvent(EbSecondAuthMainEventBusMessage message) {
        // 清除 全局 缓存
        cache.del(CacheKeyPrefixEnum.secondAuthDao.getKey(message.getMainEntity().getTenantKey()));
    }

}

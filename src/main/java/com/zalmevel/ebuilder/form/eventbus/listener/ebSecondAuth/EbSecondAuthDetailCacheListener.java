/*
 * Evicts cached second-authorization data when a detail setting changes. Messages of any type
 * other than add that carry a detail entity delete exactly one cache entry under the secondAuthDao
 * prefix. The entry is keyed by the view id or by the object id, depending on the detail's target
 * type.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.ebSecondAuth;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.EbSecondAuthDetailEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.EbSecondAuthDetailEventBusMessage;
import com.zalmevel.ebuilder.form.datasecurity.secondauth.dao.EbSecondAuthDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 二次授权详细设置 缓存
 *
 **/
@Service
@Lazy(false)
public class EbSecondAuthDetailCacheListener implements EbSecondAuthDetailEventBusListener {
    private static final Logger logger = LoggerFactory.getLogger(EbSecondAuthDetailCacheListener.class);
    @Autowired
    private EbCache cache;
    @Autowired
    private EbSecondAuthDao secondAuthDao;

    @Override
    public void dealWithEvent(EbSecondAuthDetailEventBusMessage message) {
        EventBusMessageType type =  message.getType();
        // Add messages and messages without a detail entity return before any cache call, which
        // also keeps the getDetailEntity() dereferences below from running on an empty entity.
        if (type == EventBusMessageType.add || Util.isEmpty(message.getDetailEntity())) {
            return;
        }
        // 清除 单条 缓存
        int targetType = message.getDetailEntity().getTargetType();
        // Target type 0 keys the entry by view id; any other value, such as 1, keys it by object
        // id, both under the same prefix.
        if (targetType == 0) {
            cache.del(CacheKeyPrefixEnum.secondAuthDao.getKey(message.getDetailEntity().getViewId()));
        } else {
            cache.del(CacheKeyPrefixEnum.secondAuthDao.getKey(message.getDetailEntity().getObjId()));
        }
    }

}

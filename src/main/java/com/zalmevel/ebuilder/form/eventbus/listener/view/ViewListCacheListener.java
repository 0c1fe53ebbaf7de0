/*
 * Drops three cache entries for the view named in each view-list event: the view order, the
 * physical-table list and the personal custom sort, all keyed by the message's view id.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.view;

import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ViewListEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.ViewListEventBusMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/*
 * 功能描述：视图清理缓存监听类
 *
 */
@Service
@Lazy(false)
public class ViewListCacheListener implements ViewListEventBusListener {

    private static final Logger logger = LoggerFactory.getLogger(ViewListCacheListener.class);

    @Autowired
    private EbCache cache;


    @Override
    public void dealWithEvent(ViewListEventBusMessage message) {
        message.getType();
        Long viewId = message.getViewId();
        // Each key is built from the same view id under a different prefix, so events for other
        // views leave their entries in place.
        cache.del(CacheKeyPrefixEnum.getViewOrder.getKey(viewId));
        cache.del(CacheKeyPrefixEnum.physicalTableListDao.getKey(viewId));
        cache.del(CacheKeyPrefixEnum.PersonalCustomSort.getKey(viewId));
    }

}

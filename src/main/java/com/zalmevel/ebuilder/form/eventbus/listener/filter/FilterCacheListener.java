/*
 * Evicts list-view filter caches when a filter event carries a shared search filter. Entries for
 * the filter's list id lose their list, shown-filter, search-criteria, filter and personal-tab
 * data. The two object-scoped filter entries are keyed by the filter's object id.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.filter;

import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.eventbus.listener.FilterEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.FilterEventBusMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 视图高级筛选 缓存
 *
 **/
@Service
@Lazy(false)
public class FilterCacheListener implements FilterEventBusListener {
    private static final Logger logger = LoggerFactory.getLogger(FilterCacheListener.class);
    @Autowired
    private EbCache cache;

    @Override
    public void dealWithEvent(FilterEventBusMessage message) {
        SearchFilterEntity filter = message.getSearchFilter();
        // Messages without a shared search filter, such as those carrying only a personal filter,
        // or without a list id, leave the cache untouched.
        if (filter == null || filter.getListId() == null) {
            return;
        }
        // 清除缓存
        Long listId = filter.getListId();
        Long objId = filter.getObjId();
        cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
        cache.del(CacheKeyPrefixEnum.showFilters.getKey(listId));
        cache.del(CacheKeyPrefixEnum.getListSearchCriteriasUs.getKey(listId));
        cache.del(CacheKeyPrefixEnum.listFilterDao.getKey(listId));
        // The object id is not checked like the list id, so these two object-scoped keys are built
        // from whatever getObjId() returned.
        cache.del(CacheKeyPrefixEnum.listFilterSetDao.getKey(objId));
        cache.del(CacheKeyPrefixEnum.hasListPersonalTabs.getKey(listId));
        cache.del(CacheKeyPrefixEnum.listFilterDaoForObj.getKey(objId));
    }

}

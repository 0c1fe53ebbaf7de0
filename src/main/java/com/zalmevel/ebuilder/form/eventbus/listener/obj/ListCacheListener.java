/*
 * Clears cached entries about a list's object on every list event. Keys for the object use the
 * list's objId, and the field id-to-name map uses the form id that ObjDao finds for that object in
 * the event user's tenant. For every event type except add, it also clears the caches keyed by the
 * list's own id: search criteria, filters, fields, the list itself, physical table data, personal
 * tabs and view order. Nothing is rebuilt here.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.obj;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ListEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.ListEventBusMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class ListCacheListener implements ListEventBusListener {

    private final static Logger logger = LoggerFactory.getLogger(ListCacheListener.class);

    @Autowired
    private EbCache cache;

    @Autowired
    private ObjDao objDao;

    @Override
    public void dealWithEvent(ListEventBusMessage message) {
        EventBusMessageType type = message.getType();
        Long objId = message.getList().getObjId();
        // Looked up before any eviction; only the getFieldsIdToNameMap key below uses the form id.
        Long formId = objDao.getFormIdById(objId,message.getUser().getTenantKey());
        cache.del(CacheKeyPrefixEnum.objDao.getKey(objId));
        cache.del(CacheKeyPrefixEnum.objDao.getKey(objId));
        cache.del(CacheKeyPrefixEnum.dataTableUidForObj.getKey(objId));
        cache.del(CacheKeyPrefixEnum.listFilterSetDao.getKey(objId));
        cache.del(CacheKeyPrefixEnum.listFilterDaoForObj.getKey(objId));
        cache.del(CacheKeyPrefixEnum.getFieldsIdToNameMap.getKey(formId));
        // Add events clear only the object-level keys above; update, remove and any other type
        // also clear every per-list key in this block.
        if (type != EventBusMessageType.add) {
            Long listId = message.getList().getId();
            cache.del(CacheKeyPrefixEnum.getListSearchCriteriasUs.getKey(listId));
            cache.del(CacheKeyPrefixEnum.showFilters.getKey(listId));
            cache.del(CacheKeyPrefixEnum.listFieldDao.getKey(listId));
            cache.del(CacheKeyPrefixEnum.listFilterDao.getKey(listId));
            cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
            cache.del(CacheKeyPrefixEnum.physicalTableListDao.getKey(listId));
            cache.del(CacheKeyPrefixEnum.hasListPersonalTabs.getKey(listId));
            cache.del(CacheKeyPrefixEnum.getViewOrder.getKey(listId));
        }
    }
}

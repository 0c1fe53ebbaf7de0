/*
 * Clears cached data for an object on every object event except add. It first resolves a
 * SimpleEmployee, either the event user itself or one looked up by employee id and tenant, because
 * the list query and the config flush need one. It then evicts object, form, classification and
 * structure entries, plus the listDao entry of each list of the object. It also refreshes
 * NListUtil's general config cache for those lists. When both the new and the original object are
 * present and their classification differs, it builds a SyncFieldsEventBusMessage and calls
 * SyncFieldsListener.clearFieldCache directly.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.obj;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ObjEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;
import com.zalmevel.ebuilder.form.common.eventbus.message.SyncFieldsEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.eventbus.listener.field.SyncFieldsListener;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class ObjCacheListener implements ObjEventBusListener {

    private final static Logger logger = LoggerFactory.getLogger(ObjCacheListener.class);

    @Autowired
    private EbCache cache;

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private HrmCommonEmployeeService employeeService;

    @Autowired
    private NListUtil nListUtil;

    @Autowired
    private SyncFieldsListener syncFieldsListener;

    @Override
    public void dealWithEvent(ObjEventBusMessage message) {
        EventBusMessageType type = message.getType();
        // Add events do nothing in this listener.
        if (type != EventBusMessageType.add) {
            SimpleEmployee employee;
            // Uses the user object as it is when it is already a SimpleEmployee, which avoids a
            // lookup through HrmCommonEmployeeService.
            if (message.getUser() instanceof SimpleEmployee) {
                employee = (SimpleEmployee) message.getUser();
            } else {
                employee = employeeService.getEmployeeById(message.getUser().getEmployeeId(),message.getUser().getTenantKey());
            }
            // Object-scoped keys use the object id, and form-scoped keys such as formDao and
            // formBaseSetting use the object's formId.
            cache.del(CacheKeyPrefixEnum.objDao.getKey(message.getObj().getId()));
            cache.del(CacheKeyPrefixEnum.dataTableUidForObj.getKey(message.getObj().getId()));
            cache.del(CacheKeyPrefixEnum.formDao.getKey(message.getObj().getFormId()));

            // Queried once for this single object. The result feeds both the per-list listDao
            // evictions and the id list given to flushGeneralConfigCache.
            List<ListPO> allListByObjId = listBaseService.getALlListByObjIds(Collections.singletonList(message.getObj().getId()), null, true, employee);
            allListByObjId.forEach(e -> cache.del(CacheKeyPrefixEnum.listDao.getKey(e.getId())));
            // The virtualFormDao entry is cleared only for table type "virtual", compared without
            // regard to case.
            if ("virtual".equalsIgnoreCase(message.getObj().getTableType())) {
                cache.del(CacheKeyPrefixEnum.virtualFormDao.getKey(message.getObj().getId()));
            }
            cache.del(CacheKeyPrefixEnum.formBaseSetting.getKey(message.getObj().getFormId()));
            cache.del(CacheKeyPrefixEnum.classfication.getKey(message.getObj().getId()));
            cache.del(CacheKeyPrefixEnum.objStruct.getKey(message.getObj().getId()));
            List<Long> listIds = allListByObjId.stream().map(BaseEntity::getId).collect(Collectors.toList());
            nListUtil.flushGeneralConfigCache(listIds, employee);
            Obj obj = message.getObj();
            Obj originObj = message.getOriginObj();
            // Example: an update that moves the object from one classification to another clears
            // the field cache. If the classification is unchanged, or originObj is absent, nothing
            // happens here.
            if (Util.isNotEmpty(obj) && Util.isNotEmpty(originObj) && !Util.equals(obj.getClassification(), originObj.getClassification())){
                SyncFieldsEventBusMessage syncFieldsEventBusMessage = new SyncFieldsEventBusMessage();
                syncFieldsEventBusMessage.setObjId(message.getObj().getId());
                // Util.getLongValue converts the object's formId to the type the message field
                // takes.
                syncFieldsEventBusMessage.setFormId(Util.getLongValue(message.getObj().getFormId()));
                // Keeps the original event type and user, so the field listener clears caches in
                // the same context as this event.
                syncFieldsEventBusMessage.setType(type);
                syncFieldsEventBusMessage.setUser(message.getUser());
                syncFieldsListener.clearFieldCache(syncFieldsEventBusMessage);
            }
        }
    }
}

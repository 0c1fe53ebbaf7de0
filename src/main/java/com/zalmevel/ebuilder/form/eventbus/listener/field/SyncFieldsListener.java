/*
 * After an object's fields are synchronized, invalidates every cache built from that object's
 * field layout and then notifies downstream consumers. The handler loads the object and deletes
 * object-keyed entries in the local cache and in the DATASOURCE base cache. For physical-table
 * objects it repeats the view-level deletions for each other form table of the same form. It then
 * clears per-list entries for every list of the object, sends cache messages to two data-source
 * groups, and publishes a field-change event for the object as a logical source.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.field;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.ebuilder.common.event.FieldChangesProducer;
import com.zalmevel.ebuilder.common.event.dto.TableInfo;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.producer.DataSourceProducer;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.annotation.RemoteListener;
import com.zalmevel.ebuilder.form.common.eventbus.listener.SyncFieldsEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.SyncFieldsEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@RemoteListener
public class SyncFieldsListener implements SyncFieldsEventBusListener {
    private static final Logger logger = LoggerFactory.getLogger(SyncFieldsListener.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCache cache;
    @Autowired
    private LogicBaseCache cacheUtil;
    @Autowired
    private DataSourceProducer dataSourceProducer;
    @Autowired
    private FormTableDynamicService formTableDynamicService;

    @Override
    public void dealWithEvent(SyncFieldsEventBusMessage message) {
        //清除字段缓存
        clearFieldCache(message);
    }

    /**
     * 字段同步后清除相关缓存
     * @param message
     */
    public void clearFieldCache(SyncFieldsEventBusMessage message){
        logger.info("字段同步后清除缓存");
        Long objId=message.getObjId();
        User user=message.getUser();
        // The object is loaded first because its form id and app id feed later keys and the change
        // message; the later obj.getFormId() and obj.getAppId() calls need this lookup to find a
        // row.
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        // A fixed key with no object id in it, so a sync of any object clears it for all objects.
        cache.del("FILED_CONFIG");
        cache.del(CacheKeyPrefixEnum.objStruct.getKey(objId));
        cache.del(CacheKeyPrefixEnum.remoteGetFields.getKey(objId));
        // Base-cache keys are the group name, a colon and the id; object 42 gives
        // weaver-ebuilder-form-service:42. The same two group names receive sendCacheMessage
        // further down.
        cacheUtil.deleteBaseCache("DATASOURCE","weaver-ebuilder-form-service:"+objId);
        cacheUtil.deleteBaseCache("DATASOURCE","weaver-ebuilder-form-serviceebuilderformFlowReport:"+objId);
        //查询是否存在物理表 如果存在物理表需要将其下所有视图都清除缓存
        if(PhysicalTableUtil.checkIsPhysicalTableByObj(obj)){
            SimpleEmployee employee = EBSimpleEmployee.convert2EBSimpleEmployee(user).convert2SimpleEmployee();
            // Util.emptyOr substitutes an empty list when the table lookup yields nothing, so the
            // loop then simply does not run.
            List<FormTable> allTableName = Util.emptyOr(formTableDynamicService.findAllTableName(Util.getLongValue(obj.getFormId()), employee), Collections.emptyList());
            //查询该表单下所有的视图id
            for (FormTable formTable : allTableName) {
                // Tables lacking a form or form id are skipped instead of failing the whole
                // eviction.
                if (Util.isEmpty(formTable) || Util.isEmpty(formTable.getForm()) || Util.isEmpty(formTable.getForm().getId())){
                    continue;
                }
                Long formId = formTable.getForm().getId();
                //如果id表名id相同,则该条数据为表单本身的视图id,表单本身的视图id已经清除缓存了
                if(objId.equals(formId)){
                    continue;
                }
                // Other views of the physical table lose only their remote-field and data-source
                // entries; the struct and field-DAO keys below stay keyed by the synced object
                // alone.
                cache.del(CacheKeyPrefixEnum.remoteGetFields.getKey(formId));
                cacheUtil.deleteBaseCache("DATASOURCE","weaver-ebuilder-form-service:"+formId);
                cacheUtil.deleteBaseCache("DATASOURCE","weaver-ebuilder-form-serviceebuilderformFlowReport:"+formId);
            }
        }

        cache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(objId));
        cache.del(CacheKeyPrefixEnum.getDetailFieldsByObjId.getKey(objId));
        // This key uses the message's form id, unlike the object-id keys around it.
        cache.del(CacheKeyPrefixEnum.getFieldsIdToNameMap.getKey(message.getFormId()));
        cache.del(CacheKeyPrefixEnum.getOtherPropertiesByFieldId.getKey(objId));

        // 缓存失效
        cache.del(CacheKeyPrefixEnum.fieldDao.getKey(objId));
        cache.del(CacheKeyPrefixEnum.dataTableUidForObj.getKey(objId));
        // This key uses obj.getFormId() from the loaded object, whereas the id-to-name key above
        // uses the form id from the message.
        cache.del(CacheKeyPrefixEnum.fieldDaoWithFormId.getKey(obj.getFormId()));
        cache.del(CacheKeyPrefixEnum.listFilterSetDao.getKey(objId));
        cache.del(CacheKeyPrefixEnum.ebFormSDKGetFields.getKey(objId));
        cache.del(CacheKeyPrefixEnum.listFilterDaoForObj.getKey(objId));


        // Every list of the object in the tenant then loses its seven list-scoped entries; forEach
        // needs the DAO to return a list rather than null.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> allListByObjId = objDao.getAllListByObjId(objId,user.getTenantKey(),null);
        allListByObjId.forEach(e->{
            cache.del(CacheKeyPrefixEnum.getListSearchCriteriasUs.getKey(e.getId()));
            cache.del(CacheKeyPrefixEnum.showFilters.getKey(e.getId()));
            cache.del(CacheKeyPrefixEnum.listFieldDao.getKey(e.getId()));
            cache.del(CacheKeyPrefixEnum.listFilterDao.getKey(e.getId()));
            cache.del(CacheKeyPrefixEnum.hasListPersonalTabs.getKey(e.getId()));
            cache.del(CacheKeyPrefixEnum.getViewOrder.getKey(e.getId()));
            cache.del(CacheKeyPrefixEnum.physicalTableListDao.getKey(e.getId()));
        });

        // 通知数据源清除缓存
        String tableId = StringUtils.toString(message.getObjId());

        // The object id goes as a string to both data-source groups, matching the two base-cache
        // groups cleared above. The other views of a physical table received base-cache deletes
        // only, no messages.
        dataSourceProducer.sendCacheMessage("weaver-ebuilder-form-service", tableId);
        dataSourceProducer.sendCacheMessage("weaver-ebuilder-form-serviceebuilderformFlowReport", tableId);

        //发送字段变更消息
        TableInfo tableInfo = new TableInfo();
        // The change event names the object as a logical source in the form-service group;
        // null2String turns the object id and app id into strings.
        tableInfo.setSourceType(SourceType.LOGIC);
        tableInfo.setGroupId("weaver-ebuilder-form-service");
        tableInfo.setId(Util.null2String(objId));
        tableInfo.setAppId(Util.null2String(obj.getAppId()));
        FieldChangesProducer.fieldChanges(tableInfo);
    }
}

/*
 * Tells the full-text search service about an object change by sending an "ebright" message on the
 * "ebuilderform_right_fullsearch" queue. Nothing is sent when full search is off on the new object
 * and also off on an existing original. The event type gives an operate code: 0 for add, 1 for
 * remove, 2 for update. If full search was switched on or off, or its content changed while on,
 * the code becomes 0 or 1 to match the new state. A failed send is only logged, and for add events
 * custom import templates are still disabled afterwards.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.obj;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ObjEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingBaseService;
import com.zalmevel.ebuilder.form.rpc.ESearchDataMQMessageRPCService;
import com.zalmevel.esearch.data.api.entity.aysnc.ESearchDataMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class EB4ESObjListener implements ObjEventBusListener {

    private final static Logger logger = LoggerFactory.getLogger(EB4ESObjListener.class);

    @Autowired
    private ESearchDataMQMessageRPCService eSearchDataMQMessageRPCService;

    @Autowired
    private ImportExportSettingBaseService importExportSettingBaseService;

    @Override
    public void dealWithEvent(ObjEventBusMessage message) {
        Obj obj = message.getObj();
        Obj originObj = message.getOriginObj();
        // If there is no original object, an object with full search off is not skipped and still
        // sends.
        if (!obj.getEnableFullSearch() && Util.isNotEmpty(originObj) && !originObj.getEnableFullSearch()) {
            return;
        }
        Long objId = obj.getId();
        String tenantKey = obj.getTenantKey();
        // Stays null for any other message type, and is sent as null unless the full-search check
        // below overrides it.
        Integer operateType = null;
        switch (message.getType()) {
            case add:
                operateType = 0;
                break;
            case remove:
                operateType = 1;
                break;
            case update:
                operateType = 2;
                break;
            default:
        }
        if (Util.isNotEmpty(originObj)) {
            //全文检索开启或全文检索内容发生变化，进行同步
            boolean firstEnable = originObj.getEnableFullSearch() != obj.getEnableFullSearch() || (obj.getEnableFullSearch() && !obj.getFullSearch().equals(originObj.getFullSearch()));
            if (firstEnable) {
                if (obj.getEnableFullSearch()) {
                    operateType = 0;
                } else {
                    operateType = 1;
                }
            }
        }
        // Logged at error level on every send, so it shows up in error logs even when the send
        // succeeds.
        logger.error("sendRightNotification=startSend=objId:{}, tenant:{}, operate:{}", objId, tenantKey, operateType);
        ESearchDataMessage esMessage = new ESearchDataMessage("ebright", objId.toString(), tenantKey, operateType);
        try {
            eSearchDataMQMessageRPCService.sendMQ(esMessage, "ebuilderform_right_fullsearch");
        } catch (Exception e) {
            logger.error("sendRightNotification==objId:{}, tenant:{}, operate:{}, ex:{}", objId, tenantKey, operateType, e);
        }
        // Runs even when sendMQ threw, because the catch above only logs.
        if (message.getType() == EventBusMessageType.add) {
            //创建对象后初始化默认禁用自定义导入模板
            ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, message.getEmployee());
            setting.setAllowCustomImportTemplate(false);
            importExportSettingBaseService.saveOrUpdate(setting);
        }
    }

}

/*
 * Handles only object remove events and ignores every other type. When the removed object is
 * backed by a physical table, it gets the table name through EbFormSDKGetForm.getTableNameByObjId
 * with the event's employee. Both the object's own table name and that looked-up name then go to
 * ObjSystemFieldInitUtil, which drops the system field indexes. Any exception in this path,
 * including in the physical table check, is logged and not rethrown, so the method returns
 * normally.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.obj;

import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.ObjEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;
import com.zalmevel.ebuilder.form.rpc.SyncGroupObjRPCService;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisObjFieldUtil;
import com.zalmevel.ebuilder.form.sdk.form.EbFormSDKGetForm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class SyncObjForGroupListener implements ObjEventBusListener {

    private final static Logger logger = LoggerFactory.getLogger(SyncObjForGroupListener.class);

    @Autowired
    private SyncGroupObjRPCService syncGroupObjService;
    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitializeUtil;

    @Autowired
    private SyncHisObjFieldUtil syncHisObjFieldUtil;

    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;

    @Autowired
    private EbFormSDKGetForm ebFormSDKGetForm;

    @Override
    public void dealWithEvent(ObjEventBusMessage message) {
        // remove
        if (message.getType() == EventBusMessageType.remove) {
            try {
                // Objects that are not physical tables are skipped, so no index cleanup is
                // attempted for them.
                if (PhysicalTableUtil.checkIsPhysicalTableByObj(message.getObj())) {
                    String tableName = ebFormSDKGetForm.getTableNameByObjId(message.getObj().getId(), message.getEmployee());
                    // Two names are passed: the table name stored on the object and the one
                    // resolved by the SDK. How each one is used is decided inside
                    // deleteSystemFieldIndexByTableName.
                    objSystemFieldInitializeUtil.deleteSystemFieldIndexByTableName(message.getObj().getTableName(), tableName);
                }
            } catch (Exception e) {
                logger.error("删除物理表系统字段索引索引异常:", e);
            }
        }

    }
}

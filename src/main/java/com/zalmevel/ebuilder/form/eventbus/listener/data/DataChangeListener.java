/*
 * Handles data-change events for objects. It first logs the message with the MDC trace id and the
 * message's own trace id. For objects whose table type is neither "vform" nor "virtual", it sets
 * tenant info from the message user, triggers the ESB action flow unless the change came from
 * flow, and refreshes the cached flag for whether the employee has draft data when rows were
 * added. Events without an object id or a user are only logged.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.data;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.eventbus.annotation.RemoteListener;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.listener.DataChangeEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventWorkingService;
import com.zalmevel.teams.security.user.User;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
* @Description 监听数据变化监听器
*/
@Service
@Lazy(false)
@RemoteListener
public class DataChangeListener implements DataChangeEventBusListener {
    @Autowired
    private ObjService objService;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbCache cache;
    @Qualifier("ebuilderform_EbCommonEbuilderESBEventWorkingServiceImpl")
    @Autowired
    private EbCommonEbuilderESBEventWorkingService ebCommonebuilderESBEventWorkingService;
    private final static Logger logger = LoggerFactory.getLogger(DataChangeListener.class);
    private final static Executor EXECUTOR= EbuilderFormThreadPoolConfig.getThreadPool("dataChangeListener");

    @Override
    public void dealWithEvent(DataChangeEventBusMessage message) {
        // Both trace ids are logged together so a change can be matched to the ESB trace the
        // message carries; null values become strings.
        String traceId = Util.null2String(MDC.get("traceId"));
        String esbTraceId = Util.null2String(message.getTraceId());
        // Each part is null-checked separately, so a partly filled message can still be logged
        // without throwing.
        logger.info("goto DataChangeListener=objId:{}, empId:{}, tenantKey:{}, type:{}, addIds:{}, updateIds:{}, delIds:{}, trace:{}, esbTrace:{}.",
                message.getObjId(),
                message.getUser() == null ? null : message.getUser().getEmployeeId(),
                message.getUser() == null ? null : message.getUser().getTenantKey(),
                message.getType() == null ? null : message.getType().name(),
                message.getDataIdsAdd() == null ? null : JSONUtil.stringify(message.getDataIdsAdd()),
                message.getDataIdsUpdate() == null ? null : JSONUtil.stringify(message.getDataIdsUpdate()),
                message.getDataIdsDelete() == null ? null : JSONUtil.stringify(message.getDataIdsDelete()),
                traceId,
                esbTraceId
        );
        Long objId = message.getObjId();
        User user = message.getUser();
        if(Util.isNotEmpty(objId) && Util.isNotEmpty(user)) {
            Obj obj = objService.selectByPrimaryKey(objId, user.getTenantKey());
            // The object is read within the user's tenant. Table types "vform" and "virtual" are
            // excluded, as is a missing object.
            if(Util.isNotEmpty(obj) && !"vform".equals(obj.getTableType()) && !"virtual".equals(obj.getTableType())) {
                UserUtils.buildTenantInfo(user);
                // 非流程来源时触发esb动作流程
                if (!"flow".equalsIgnoreCase(message.getFrom())) {
                    ebCommonebuilderESBEventWorkingService.triggerActionFlow(message);
                }
                // 缓存草稿箱数据是否存在
                if (EventBusMessageType.add == message.getType() || Util.isNotEmpty(message.getDataIdsAdd())) {
                    boolean hasDraftData = this.dataUtil.checkObjHasDraftDataWithDb(obj, message.getEmployee());
                    // The key is built from the object id and the field is the employee id. The
                    // message must carry an employee, or this throws and the exception leaves the
                    // listener.
                    cache.set(CacheKeyPrefixEnum.checkObjHasDraftData.getKey(objId), Util.null2String(message.getEmployee().getId()), Boolean.valueOf(hasDraftData), 28800);
                }
            }
       }


    }
}

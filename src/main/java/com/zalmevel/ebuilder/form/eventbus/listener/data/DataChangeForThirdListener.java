/*
 * Runs the custom actions configured for a form when its data changes. The handler gets the form
 * id from the cached object, converts the added and updated id strings to Longs, and sets tenant
 * info from the message user. If the form has a cached dubbo action, it builds one DTO, calls that
 * action through ObjActionUtil and stops there. Otherwise it looks up the Java-code actions
 * registered for the message type and runs their before or after hook depending on exclocation,
 * skipping messages from "excelList". Every failure is logged and not rethrown, so the publisher
 * never sees an action's error.
 */
package com.zalmevel.ebuilder.form.eventbus.listener.data;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.ebuilder.form.base.comcache.EbuilderObjActionComInfo;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjActionUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.customjavacode.EbuilderActionJavaCode;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaCodeDto;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.DataActionMethodType;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.DataChangeTriggerMomentEnum;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.ObjActionTypeEnum;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.eventbus.listener.DataChangeForThirdEventBusListener;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
public class DataChangeForThirdListener implements DataChangeForThirdEventBusListener {
    private final static Logger logger = LoggerFactory.getLogger(DataChangeListener.class);
    @Autowired
    private ObjUtil objUtil;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private ObjActionUtil objActionUtil;

    @Override
    public void dealWithEvent(DataChangeEventBusMessage message) {
        try {
            // 主数据捕获执行动作
            Map<String, EbuilderActionJavaCode> objActionMap = new HashMap<>();
            // This list is reassigned below and ends up holding only the updated ids; the added
            // ids are kept in addFormDataIdList.
            List<Long> formDataIdList = new ArrayList<>();
            Long objId = message.getObjId();
            // If no cached object exists, getFormId throws; the outer catch logs it and no action
            // runs.
            EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
            Long formId = obj.getFormId();
            // Null id lists become empty lists, so the stream conversions below never fail on
            // missing lists.
            List<String> dataIdsAdd = Util.emptyOr(message.getDataIdsAdd(), new ArrayList<>());
            Long addBatchId = message.getAddBatchId();
            List<String> dataIdsUpdate = Util.emptyOr(message.getDataIdsUpdate(), new ArrayList<>());
            Long updateBatchId = message.getUpdateBatchId();
            // Each id string goes through Util.getLongValue, so ["12","15"] becomes [12, 15].
            List<Long> addFormDataIdList = dataIdsAdd.stream().map(Util::getLongValue).collect(Collectors.toList());
            formDataIdList = dataIdsUpdate.stream().map(Util::getLongValue).collect(Collectors.toList());
            User user = message.getUser();
            // Tenant info is set from the message user before any action is invoked, and before
            // getCurrentEmp is read below.
            UserUtils.buildTenantInfo(user);

            // Action settings are cached by form id, not by object id.
            EbuilderObjActionComInfo objActionComInfo = comInfoCache.getCacheById(EbuilderObjActionComInfo.class, formId);
            if (Util.isNotEmpty(objActionComInfo)) {
                String actionType = objActionComInfo.getActionType();
                // 执行数据动作触发的dubbo方法
                if (ObjActionTypeEnum.dubbo.name().equals(actionType)) {
                    // 动作触发只支持无返回值
                    if (DataActionMethodType.getMethodType(objActionComInfo.getMethodType()) != DataActionMethodType.NO_RETURN) {
                        return;
                    }
                    //组装参数
                    CustomJavaCodeDto customJavaDubboDto = new CustomJavaCodeDto();
                    customJavaDubboDto.setFormId(formId);
                    customJavaDubboDto.setObjId(objId);
                    customJavaDubboDto.setAddBatchId(addBatchId);
                    customJavaDubboDto.setUpdateBatchId(updateBatchId);
                    customJavaDubboDto.setFormDataIdList(formDataIdList);
                    customJavaDubboDto.setAddFormDataIdList(addFormDataIdList);
                    //获取传输的租户信息
                    SimpleEmployee currentEmp = UserUtils.getCurrentEmp();
                    // Without a current employee, the DTO is sent with no tenant key or employee
                    // id.
                    if(Util.isNotEmpty(currentEmp)){
                        customJavaDubboDto.setTenantKey(currentEmp.getTenantKey());
                        customJavaDubboDto.setEmployeeId(currentEmp.getEmployeeId());
                    }
                    customJavaDubboDto.setOperateType(message.getType().toString());
                    // The exclocation string from the message is mapped to the trigger-moment
                    // enum, so the dubbo action learns whether it runs before or after the change.
                    customJavaDubboDto.setDataChangeTriggerMomentEnum(DataChangeTriggerMomentEnum.getTriggerMomentByName(message.getExclocation()));
                    try {
                        //执行dubbo方法
                        objActionUtil.excuteObjDubboAction(customJavaDubboDto, objActionComInfo.getGroupName());
                    } catch (Exception e) {
                        logger.error("dubbo trigger====", e);
                    }
                    // The dubbo path always ends here, so Java-code actions registered for the
                    // same form are never run when a dubbo action is configured.
                    return;
                }
            }
            // Actions are looked up by form id and by the message type's string form; if none are
            // found, the handler returns.
            objActionMap = objUtil.getObjActionAdr(objActionMap, formId, message.getType().toString());

            if (Util.isEmpty(objActionMap)) {
                return;
            }
            // A null "from" becomes an empty string, so only the exact value "excelList" skips the
            // hooks.
            if(!Util.null2String(message.getFrom()).equals("excelList")) {
                // An exclocation that is neither "before" nor "after" runs no hooks.
                if ("before".equals(message.getExclocation())) {
                    // The before DTO carries only the form id, the batch ids and the updated ids,
                    // with no added ids and no form data.
                    CustomJavaCodeDto customJavaCodeDtoBefore = new CustomJavaCodeDto();
                    customJavaCodeDtoBefore.setFormId(formId);
                    customJavaCodeDtoBefore.setAddBatchId(addBatchId);
                    customJavaCodeDtoBefore.setUpdateBatchId(updateBatchId);
                    customJavaCodeDtoBefore.setFormDataIdList(formDataIdList);
                    for (Map.Entry<String, EbuilderActionJavaCode> entry : objActionMap.entrySet()) {
                        EbuilderActionJavaCode actionService = entry.getValue();
                        // Each action's exception is caught on its own, so a failing action does
                        // not stop the ones after it.
                        try {
                            actionService.before(customJavaCodeDtoBefore);
                        } catch (Exception e) {
                            logger.error("before====", e);
                        }
                    }
                } else if ("after".equals(message.getExclocation())) {
                    // The after DTO also carries the added ids and a new, empty form-data map.
                    CustomJavaCodeDto customJavaCodeDtoAfter = new CustomJavaCodeDto();
                    Map<String, Object> formData = new HashMap<>();
                    customJavaCodeDtoAfter.setFormData(formData);
                    customJavaCodeDtoAfter.setFormId(formId);
                    customJavaCodeDtoAfter.setAddBatchId(addBatchId);
                    customJavaCodeDtoAfter.setUpdateBatchId(updateBatchId);
                    customJavaCodeDtoAfter.setFormDataIdList(formDataIdList);
                    customJavaCodeDtoAfter.setAddFormDataIdList(addFormDataIdList);
                    for (Map.Entry<String, EbuilderActionJavaCode> entry : objActionMap.entrySet()) {
                        EbuilderActionJavaCode actionService = entry.getValue();
                        try {
                            actionService.after(customJavaCodeDtoAfter);
                        } catch (Exception e) {
                            logger.error("after====", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("DataChangeForThirdListener====", e);
        }
    }
}

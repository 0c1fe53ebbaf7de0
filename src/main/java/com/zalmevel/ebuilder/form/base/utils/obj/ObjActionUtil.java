/*
 * Sends form data add and update events to remote action handlers, which are found by group name
 * through rpcClientTool. monitorData4Third and monitorDatas4Third look up the object in the cache,
 * then the action configuration cached under the object's form id, and keep only actions whose
 * method type is RETURN_VALUE. They build a CustomJavaCodeDto from the event and call
 * executeAction for each group. executeAction turns a missing group, a failed call or a null reply
 * into an empty CustomJavaParam, so callers never receive null from it. excuteObjDubboAction calls
 * the handler's excute directly and does not catch errors from that call.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.ebuilder.form.base.comcache.EbuilderObjActionComInfo;
import com.zalmevel.ebuilder.form.client.customjavacode.rest.EbuilderObjActionRest;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaCodeDto;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.DataActionMethodType;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.DataChangeTriggerMomentEnum;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.ObjActionTypeEnum;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.RpcClientTool;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.security.user.User;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ObjActionUtil {

    @Autowired
    private RpcClientTool rpcClientTool;

    @Autowired
    private ComInfoCache comInfoCache;

    private final static Logger logger = LoggerFactory.getLogger(ObjActionUtil.class);

    public void excuteObjDubboAction(CustomJavaCodeDto customJavaCodeDto, String groupName) {
        EbuilderObjActionRest ebuilderObjActionRest = getEbuilderObjActionRest(groupName);
        // getEbuilderObjActionRest returns null when the group name is empty or the proxy cannot
        // be built; in that case only an error is logged.
        if (Util.isNotEmpty(ebuilderObjActionRest)) {
            ebuilderObjActionRest.excute(customJavaCodeDto);
        } else {
            logger.error("groupName is not found!!! groupName:{}", groupName);
        }
    }

    /**
     * 监控数据新增修改动作
     *
     * @param dataChangeEventBusMessage 数据变化触发消息体
     * @return 执行结果
     */
    public CustomJavaParam monitorData4Third(DataChangeEventBusMessage dataChangeEventBusMessage) {
        if (Util.isEmpty(dataChangeEventBusMessage)) {
            return null;
        }
        Long objId = dataChangeEventBusMessage.getObjId();
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (Util.isEmpty(obj)) {
            return null;
        }
        Long formId = obj.getFormId();
        // The action configuration is cached under the form id, not the object id, so the object
        // lookup above must come first.
        EbuilderObjActionComInfo objActionComInfo = comInfoCache.getCacheById(EbuilderObjActionComInfo.class, formId);
        if (Util.isEmpty(objActionComInfo) || !ObjActionTypeEnum.dubbo.name().equals(objActionComInfo.getActionType())) {
            return null;
        }
        //校验是否为不阻塞类型, 如果为不阻塞类型,则直接返回
        DataActionMethodType dataActionMethodType = DataActionMethodType.getMethodType(objActionComInfo.getMethodType());
        if (DataActionMethodType.RETURN_VALUE != dataActionMethodType || Util.isEmpty(objActionComInfo.getGroupName())) {
            return null;
        }
        // The DTO is null for event types other than add and update, and that case gives an empty
        // result rather than null.
        CustomJavaCodeDto customJavaCodeDto = buildCustomJavaCodeDtobyDataChangeEventMsg(dataChangeEventBusMessage, obj);
        if (Util.isEmpty(customJavaCodeDto)) {
            return new CustomJavaParam();
        }
        String groupName = objActionComInfo.getGroupName();
        CustomJavaParam customJavaParam = executeAction(customJavaCodeDto, groupName);
        return customJavaParam;
    }

    /**
     * 数据操作
     *
     * @param dataChangeEventBusMessage 数据事件消息
     * @return 组名 -> 结果
     */
    public Map<String, CustomJavaParam> monitorDatas4Third(DataChangeEventBusMessage dataChangeEventBusMessage) {
        if (Util.isEmpty(dataChangeEventBusMessage)) {
            return Collections.emptyMap();
        }
        Long objId = dataChangeEventBusMessage.getObjId();
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        CustomJavaCodeDto customJavaCodeDto = buildCustomJavaCodeDtobyDataChangeEventMsg(dataChangeEventBusMessage, obj);
        if (Util.isEmpty(customJavaCodeDto)) {
            return Collections.emptyMap();
        }
        Long formId = obj.getFormId();
        List<EbuilderObjActionComInfo> cacheList = comInfoCache.getCacheList(EbuilderObjActionComInfo.class, Collections.singletonList(formId));
        //过滤出有返回值的方法
        List<EbuilderObjActionComInfo> returnValueList = cacheList.stream().filter(e -> DataActionMethodType.RETURN_VALUE == DataActionMethodType.getMethodType(e.getMethodType())).collect(Collectors.toList());
        if (Util.isEmpty(returnValueList)) {
            return Collections.emptyMap();
        }
        Map<String, CustomJavaParam> groupCustomJavaParamMap = Maps.newHashMapWithExpectedSize(returnValueList.size());
        for (EbuilderObjActionComInfo ebuilderObjActionComInfo : returnValueList) {
            String groupName = ebuilderObjActionComInfo.getGroupName();
            if(Util.isEmpty(groupName)){
                continue;
            }
            CustomJavaParam customJavaParam = executeAction(customJavaCodeDto, groupName);
            // When two actions share a group name, both are called and the later reply replaces
            // the earlier one in the map.
            groupCustomJavaParamMap.put(groupName, customJavaParam);
        }
        return groupCustomJavaParamMap;
    }

    /**
     * 执行组件方法
     * @param customJavaCodeDto  参数
     * @param groupName 组件id
     * @return 调用结果
     */
    public CustomJavaParam executeAction(CustomJavaCodeDto customJavaCodeDto, String groupName) {
        if (Util.isEmpty(groupName)) {
            return new CustomJavaParam();
        }
        // The info level is read once so the JSON serialization of the DTO and the reply is
        // skipped entirely when info logging is off.
        boolean loggerInfoEnabled = logger.isInfoEnabled();
        if (loggerInfoEnabled) {
            logger.info("executeAction param:{}, groupName:{} ", JSON.toJSONString(customJavaCodeDto), groupName);
        }
        CustomJavaParam customJavaParam;
        try {
            EbuilderObjActionRest ebuilderObjActionRest = getEbuilderObjActionRest(groupName);
            // A null proxy from getEbuilderObjActionRest makes this call throw, and the catch
            // below turns that into an empty CustomJavaParam.
            customJavaParam = ebuilderObjActionRest.executeAction(customJavaCodeDto);
        } catch (Exception e) {
            logger.error("executeAction ex, groupName:{}, customJavaCodeDto:{}:", groupName, JSON.toJSONString(customJavaCodeDto), e);
            return new CustomJavaParam();
        }
        if (loggerInfoEnabled) {
            logger.info("executeAction result: groupName:{}, result:{}.", groupName, JSON.toJSONString(customJavaParam));
        }
        return customJavaParam == null ? new CustomJavaParam() : customJavaParam;
    }

    private EbuilderObjActionRest getEbuilderObjActionRest(String groupName) {
        if (Util.isEmpty(groupName)) {
            return null;
        }
        try {
            // Builds a client proxy for EbuilderObjActionRest addressed by the group name; an
            // exception is logged and reported as null.
            EbuilderObjActionRest ebuilderObjActionRest = rpcClientTool.doInvoke(EbuilderObjActionRest.class, groupName);
            return ebuilderObjActionRest;
        } catch (Exception e) {
            logger.error("ObjActionUtil build EbuilderObjActionRest error, groupName:{}", groupName, e);
            return null;
        }
    }

    public static CustomJavaCodeDto buildCustomJavaCodeDtobyDataChangeEventMsg(DataChangeEventBusMessage dataChangeEventBusMessage, EbuilderObjComInfo obj) {
        if (Util.isEmpty(dataChangeEventBusMessage) || Util.isEmpty(obj)) {
            return null;
        }
        EventBusMessageType type = dataChangeEventBusMessage.getType();
        // Only add and update events produce a DTO; any other type, or a missing type, gives null,
        // which callers treat as nothing to run.
        if (Util.isEmpty(type) || !(type == EventBusMessageType.add || type == EventBusMessageType.update)) {
            return null;
        }
        Long objId = dataChangeEventBusMessage.getObjId();
        if (Util.isEmpty(obj)) {
            return null;
        }
        // Ids from the add and update lists are converted with Util.getLongValue, and a missing
        // list becomes an empty one.
        List<Long> addDataIds = Util.emptyOr(dataChangeEventBusMessage.getDataIdsAdd(), Collections.emptyList()).stream().map(Util::getLongValue).collect(Collectors.toList());
        List<Long> editDataIds = Util.emptyOr(dataChangeEventBusMessage.getDataIdsUpdate(), Collections.emptyList()).stream().map(Util::getLongValue).collect(Collectors.toList());
        CustomJavaCodeDto customJavaCodeDto = new CustomJavaCodeDto();
        customJavaCodeDto.setObjId(objId);
        customJavaCodeDto.setFormId(obj.getFormId());
        customJavaCodeDto.setAddBatchId(dataChangeEventBusMessage.getAddBatchId());
        customJavaCodeDto.setAddFormDataIdList(addDataIds);
        customJavaCodeDto.setUpdateBatchId(dataChangeEventBusMessage.getUpdateBatchId());
        customJavaCodeDto.setFormDataIdList(editDataIds);
        User user = dataChangeEventBusMessage.getUser();
        // Without a user on the event, the tenant and employee are taken from the current user
        // context through UserUtils.
        String tenantKey = (user != null) ? user.getTenantKey() : UserUtils.getCurrentTenantKey();
        Long employeeId = (user != null) ? user.getEmployeeId() : UserUtils.getCurrentEmployeeIdLongValue();
        customJavaCodeDto.setTenantKey(tenantKey);
        customJavaCodeDto.setEmployeeId(employeeId);
        // The trigger moment is resolved from the event's exclocation name.
        customJavaCodeDto.setDataChangeTriggerMomentEnum(DataChangeTriggerMomentEnum.getTriggerMomentByName(dataChangeEventBusMessage.getExclocation()));
        // The type is known to be non-null here, because the check above already returned for a
        // missing type.
        customJavaCodeDto.setOperateType(dataChangeEventBusMessage.getType().toString());
        customJavaCodeDto.setCustomJavaParam(dataChangeEventBusMessage.getCustomJavaParam());
        return customJavaCodeDto;
    }

}

package com.zalmevel.ebuilder.common.packing.service;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.bean.send.AsyncSendResultBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.config.PackingSocketModeConfig;
import com.zalmevel.ebuilder.common.packing.common.enums.EbPackingErrorEnum;
import com.zalmevel.ebuilder.common.packing.common.exception.EbPackingException;
import com.zalmevel.ebuilder.common.packing.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.packing.dao.QueryDatasMapper;
import com.zalmevel.ebuilder.common.packing.dto.CallbackInterfaceDTO;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingBaseInfo;
import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPackingBaseContext;
import com.zalmevel.ebuilder.common.packing.interaction.rpc.PackingRpcService;
import com.zalmevel.ebuilder.common.packing.service.impl.*;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingUtil;
import com.zalmevel.ebuilder.common.packing.utils.Util;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Sends packing tasks, results, monitors and callbacks to the services of a task. Several sends
 * have ByRest and ByRpc variants.
 */
public interface PackingDynamicQueueService {
    /**
     * PackingRpcServiceImpl.packing calls this once per service, each time with the same task id.
     */
    void sendPackingTask(EbuilderPackingContext packingContext);

    void sendPackingTaskForApp(EbuilderPackingContext packingContext);

    void sendPackingResult(EbuilderPackingStatus packingStatus);

    void sendPackingResultForApp(EbuilderPackingStatus packingStatus);

    void sendHealthMonitor(String taskId, String serviceName);

    /**
     * Same monitor as the two-argument overload, with the publishkit group key as well.
     */
    void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey);

    void sendHealthSelfMonitor(String taskId);

    void sendVersionMonitor(String taskId, String serviceName);

    void sendPackingTaskByRest(EbuilderPackingContext packingContext);

    void sendPackingTaskByRpc(EbuilderPackingContext packingContext);

    void sendPackingResultByRest(EbuilderPackingStatus packingStatus);

    void sendPackingResultByRpc(EbuilderPackingStatus packingStatus);

    /**
     * Calls the listed callback interfaces for the task and group key in packingBaseInfo.
     */
    void sendCallbackMsg(PackingBaseInfo packingBaseInfo, List<CallbackInterfaceDTO> callList);

    /**
     * Answers the uri to call on the given service.
     */
    String getRealUriByService(String uri, String serviceName);

    void sendPackingFinalResult(PackingFinalResultContext finalResultContext);

    /**
     * Takes the task id and employee id as Long, unlike the String task id of sendHealthMonitor.
     */
    void sendFileHealthMonitor(Long taskId, String service, String publishkitGroupKey, Long employeeId, String tenantKey);

    <T extends EbPackingBaseContext> T sendPackingTriggerTaskByRest(String subTag, Set<String> triggerServiceSet, T context);
}

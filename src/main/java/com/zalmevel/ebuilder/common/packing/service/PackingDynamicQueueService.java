/*
 * Declares the outbound messaging of packing: packing tasks and results, by the default route or
 * explicitly by REST or RPC, the same for whole apps, health, version and file-health monitor
 * messages, callback messages, the final result, and trigger tasks for a set of services.
 * PackingRpcServiceImpl.packing calls sendPackingTask once per configured service name, each time
 * with a context it built for that service.
 */
package com.zalmevel.ebuilder.common.packing.service;

import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.dto.CallbackInterfaceDTO;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingBaseInfo;
import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPackingBaseContext;
import java.util.List;
import java.util.Set;

public interface PackingDynamicQueueService {
    /**
     * Receives from PackingRpcServiceImpl a fresh context per service, already holding the task
     * id, tenant, user, ietype "ebuilder" and either the app id or the export ids.
     */
    void sendPackingTask(EbuilderPackingContext packingContext);

    void sendPackingTaskForApp(EbuilderPackingContext packingContext);

    void sendPackingResult(EbuilderPackingStatus packingStatus);

    void sendPackingResultForApp(EbuilderPackingStatus packingStatus);

    void sendHealthMonitor(String taskId, String serviceName);

    /**
     * Overload that also takes a publishkit group key; PackingRpcServiceImpl sets that key to "0"
     * in each context it sends.
     */
    void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey);

    void sendHealthSelfMonitor(String taskId);

    void sendVersionMonitor(String taskId, String serviceName);

    void sendPackingTaskByRest(EbuilderPackingContext packingContext);

    void sendPackingTaskByRpc(EbuilderPackingContext packingContext);

    void sendPackingResultByRest(EbuilderPackingStatus packingStatus);

    void sendPackingResultByRpc(EbuilderPackingStatus packingStatus);

    void sendCallbackMsg(PackingBaseInfo packingBaseInfo, List<CallbackInterfaceDTO> callList);

    String getRealUriByService(String uri, String serviceName);

    void sendPackingFinalResult(PackingFinalResultContext finalResultContext);

    void sendFileHealthMonitor(Long taskId, String service, String publishkitGroupKey, Long employeeId, String tenantKey);

    <T extends EbPackingBaseContext> T sendPackingTriggerTaskByRest(String subTag, Set<String> triggerServiceSet, T context);
}

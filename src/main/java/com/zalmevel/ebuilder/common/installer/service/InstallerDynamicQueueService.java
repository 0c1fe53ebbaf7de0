/*
 * Declares how the installer sends its messages: import tasks, results, post-processing,
 * callbacks, health and version monitors, rollback tasks, data stores and extra-module messages.
 * Several sends come as a plain form plus ByRest and ByRpc variants with the same argument, so
 * each call site picks a variant. Every method returns nothing except getRealUriByService, which
 * returns a String, and sendInstallerTriggerTaskByRest, which returns a context of the type it was
 * given.
 */
package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleImportResultContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleMessageContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiMultiModulePostHandleContext;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.common.rollback.RollBackDataStoreContext;
import com.zalmevel.ebuilder.common.installer.dto.CallbackInterfaceDTO;
import com.zalmevel.ebuilder.common.installer.dto.DataFlowMessageDTO;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerExecuteSqlDto;
import com.zalmevel.ebuilder.common.installer.dto.InstallerBaseInfo;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.dto.TransAppCallBackContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbInstallerBaseContext;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InstallerDynamicQueueService {
    void sendInstallerTask(EbuilderInstallerContext installerContext);

    void sendInstallerTaskForApp(EbuilderInstallerContext installerContext);

    void sendInstallerResult(EbuilderInstallerStatus installerStatus);

    void sendInstallerResultForApp(EbuilderInstallerStatus installerStatus);

    void sendPostProcess(PostProcessContext postProcessContext);

    void sendCallBackInterface(PostProcessContext postProcessContext);

    void sendHealthMonitor(String taskId, String serviceName);

    void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey);

    /**
     * Each health monitor overload adds one more argument: first a publishkit group key, then a
     * nested map of extra boolean checks.
     */
    void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey, Map<String, Map<String, Boolean>> otherCheck);

    void sendVersionMonitor(String taskId, String serviceName);

    void sendHealthSelfMonitor(String taskId);

    /**
     * The ByRest and ByRpc pairs mirror sendInstallerTask, sendInstallerResult, sendPostProcess
     * and sendCallBackInterface, with the same arguments.
     */
    void sendInstallerTaskByRest(EbuilderInstallerContext installerContext);

    void sendInstallerTaskByRpc(EbuilderInstallerContext installerContext);

    void sendInstallerResultByRest(EbuilderInstallerStatus installerStatus);

    void sendInstallerResultByRpc(EbuilderInstallerStatus installerStatus);

    void sendPostProcessByRest(PostProcessContext postProcessContext);

    void sendPostProcessByRpc(PostProcessContext postProcessContext);

    void sendCallBackInterfaceByRest(PostProcessContext postProcessContext);

    void sendCallBackInterfaceByRpc(PostProcessContext postProcessContext);

    void sendCallbackMsg(InstallerBaseInfo baseInfo, List<CallbackInterfaceDTO> queueCall);

    /**
     * Both callback sends take a list of callback entries. They differ only in carrying installer
     * base info or a transfer-app callback context.
     */
    void sendTransAppCallbackMsg(TransAppCallBackContext context, List<CallbackInterfaceDTO> queueCall);

    void sendDataFlowMsg(DataFlowMessageDTO dataFlowMessageDTO);

    void sendLazyInstallerTask(EbuilderInstallerStatus installerStatus);

    /**
     * The only lookup in this interface: it returns a String for a uri and a service name and
     * sends nothing.
     */
    String getRealUriByService(String uri, String serviceName);

    void sendRollBackTask(InstallerRollBackContext rollBackContext);

    void sendInstallerFinalResult(InstallerFinalResultContext finalResultContext);

    void sendRollbackDataStore(RollBackDataStoreContext rollBackDataStoreContext);

    /**
     * Unlike the String-keyed health monitors, this one takes the task id as a Long and also
     * carries an employee id and a tenant key.
     */
    void sendFileHealthMonitor(Long taskId, String serviceName, String publishkitGroupKey, Long employeeId, String tenantKey);

    void sendMultiModulePostHandleMessage(SystemEiMultiModulePostHandleContext context, EbuilderInstallerStatus installerStatus);

    void sendExecuteSqlDataStore(EbuilderInstallerExecuteSqlDto executeSqlDto);

    void sendserviceJarMonitor(String taskId, String serviceName, String publishkitGroupKey);

    void sendExtraModuleMsg(ExtraModuleMessageContext extraModuleMessageContext);

    void sendExtraModulePostHandleMsg(ExtraModuleImportResultContext context);

    <T extends EbInstallerBaseContext> void sendInstallerTriggerTask(String triggerPhase, Set<String> triggerServiceSet, T context);

    <T extends EbInstallerBaseContext> T sendInstallerTriggerTaskByRest(String triggerPhase, Set<String> triggerServiceSet, T context);
}

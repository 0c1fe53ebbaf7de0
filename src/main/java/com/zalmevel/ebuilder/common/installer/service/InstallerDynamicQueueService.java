package com.zalmevel.ebuilder.common.installer.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.FileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.bean.send.AsyncSendResultBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.base.inherit.InheritThreadLocalContainer;
import com.zalmevel.common.batch.service.BatchFileUploadService;
import com.zalmevel.common.cas.context.WeaverCasInfoContext;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.TriggerConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleImportResultContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleMessageContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiMultiModulePostHandleContext;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.common.rollback.RollBackDataStoreContext;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.dto.CallbackInterfaceDTO;
import com.zalmevel.ebuilder.common.installer.dto.DataFlowMessageDTO;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerExecuteSqlDto;
import com.zalmevel.ebuilder.common.installer.dto.InstallerBaseInfo;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.dto.TransAppCallBackContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbInstallerBaseContext;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.InstallerFileUtil;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.eteams.file.client.constant.FileConstant;
import com.zalmevel.framework.log4j2.container.MainThreadTagContainer;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * The messages an install task sends. Four of them come in three forms that take the same
 * argument: plain, ByRest and ByRpc. These are task, result, post process and callback interface.
 */
public interface InstallerDynamicQueueService {
    /**
     * sendInstallerTask and sendInstallerTaskForApp take the same context type; the result pair
     * below likewise shares EbuilderInstallerStatus.
     */
    void sendInstallerTask(EbuilderInstallerContext installerContext);

    void sendInstallerTaskForApp(EbuilderInstallerContext installerContext);

    void sendInstallerResult(EbuilderInstallerStatus installerStatus);

    void sendInstallerResultForApp(EbuilderInstallerStatus installerStatus);

    /**
     * sendPostProcess and sendCallBackInterface both take a PostProcessContext, so the argument
     * alone does not tell the two apart at a call site.
     */
    void sendPostProcess(PostProcessContext postProcessContext);

    void sendCallBackInterface(PostProcessContext postProcessContext);

    /**
     * Each overload adds one argument: first the service only, then publishkitGroupKey, then
     * otherCheck, which is a map of maps of Boolean flags.
     */
    void sendHealthMonitor(String taskId, String serviceName);

    void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey);

    void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey, Map<String, Map<String, Boolean>> otherCheck);

    /**
     * As with the health monitors, the task id is passed as a String here.
     */
    void sendVersionMonitor(String taskId, String serviceName);

    void sendHealthSelfMonitor(String taskId);

    void sendInstallerTaskByRest(EbuilderInstallerContext installerContext);

    void sendInstallerTaskByRpc(EbuilderInstallerContext installerContext);

    void sendInstallerResultByRest(EbuilderInstallerStatus installerStatus);

    void sendInstallerResultByRpc(EbuilderInstallerStatus installerStatus);

    void sendPostProcessByRest(PostProcessContext postProcessContext);

    void sendPostProcessByRpc(PostProcessContext postProcessContext);

    void sendCallBackInterfaceByRest(PostProcessContext postProcessContext);

    void sendCallBackInterfaceByRpc(PostProcessContext postProcessContext);

    /**
     * Both callback messages carry a list of CallbackInterfaceDTO. The first goes with an
     * InstallerBaseInfo, the second with a TransAppCallBackContext.
     */
    void sendCallbackMsg(InstallerBaseInfo baseInfo, List<CallbackInterfaceDTO> queueCall);

    void sendTransAppCallbackMsg(TransAppCallBackContext context, List<CallbackInterfaceDTO> queueCall);

    void sendDataFlowMsg(DataFlowMessageDTO dataFlowMessageDTO);

    /**
     * This takes the status rather than the context, unlike sendInstallerTask.
     */
    void sendLazyInstallerTask(EbuilderInstallerStatus installerStatus);

    /**
     * Returns a String built from the uri and the service name. Apart from the trigger-by-rest
     * call, this is the only member here that returns a value.
     */
    String getRealUriByService(String uri, String serviceName);

    void sendRollBackTask(InstallerRollBackContext rollBackContext);

    void sendInstallerFinalResult(InstallerFinalResultContext finalResultContext);

    void sendRollbackDataStore(RollBackDataStoreContext rollBackDataStoreContext);

    /**
     * Unlike the other monitors, taskId is a Long here, and the employee id and tenant key are
     * passed in explicitly.
     */
    void sendFileHealthMonitor(Long taskId, String serviceName, String publishkitGroupKey, Long employeeId, String tenantKey);

    /**
     * Takes both the multi-module post-handle context and the installer status.
     */
    void sendMultiModulePostHandleMessage(SystemEiMultiModulePostHandleContext context, EbuilderInstallerStatus installerStatus);

    void sendExecuteSqlDataStore(EbuilderInstallerExecuteSqlDto executeSqlDto);

    /**
     * The name is spelled sendserviceJarMonitor, with a lower-case s, and callers must use it as
     * written. The arguments match the three-argument sendHealthMonitor.
     */
    void sendserviceJarMonitor(String taskId, String serviceName, String publishkitGroupKey);

    void sendExtraModuleMsg(ExtraModuleMessageContext extraModuleMessageContext);

    void sendExtraModulePostHandleMsg(ExtraModuleImportResultContext context);

    <T extends EbInstallerBaseContext> void sendInstallerTriggerTask(String triggerPhase, Set<String> triggerServiceSet, T context);

    <T extends EbInstallerBaseContext> T sendInstallerTriggerTaskByRest(String triggerPhase, Set<String> triggerServiceSet, T context);
}

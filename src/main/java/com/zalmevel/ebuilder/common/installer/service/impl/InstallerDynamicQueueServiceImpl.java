/*
 * Builds and dispatches the installer's messages between services: install tasks, status results,
 * post-process and callback requests, rollback and SQL store records, and several monitor pings.
 * Each is wrapped in an AsyncBean whose queue name is assembled from a prefix, the resolved
 * service name, a purpose tag and usually a group key. The four senders with a socket-mode switch
 * choose REST, RPC or, by default, the message queue from installer.socket.mode. Most queue sends
 * go through checkAsyncMessageAndSend, which measures the serialized bean and, when it is over
 * installer.mq.size, uploads the body as a JSON file and sends a same-class stub carrying only the
 * file id. The REST trigger path instead caches the full context, posts a slim copy to each target
 * with retries, and falls back to polling cache flags when a call fails after reaching the target.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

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
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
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
 * 任务发送队列实现类
 */
@Service
public class InstallerDynamicQueueServiceImpl implements InstallerDynamicQueueService {
    private static final Logger logger = LoggerFactory.getLogger(InstallerDynamicQueueServiceImpl.class);

    /**
     * Values of installer.socket.mode that select HTTP or RPC delivery; comparison ignores case,
     * and any other value, including the default mq, sends through the message queue.
     */
    private static final String SOCKET_MODE_REST = "rest";
    private static final String SOCKET_MODE_RPC = "rpc";


    /**
     * Upper bound on cache polls after a trigger call reached its target but reported an error;
     * with a 6-second sleep between misses, 50 polls mean at most 49 sleeps, about 294 seconds,
     * before a timeout is thrown.
     */
    private static final Integer TRIGGER_CACHE_RETRY_COUNT = 50;

    /**
     * 使用socket方式
     */
    @Value("${installer.socket.mode:mq}")
    private String installerSocketMode;

    /**
     * This service's own name; queue builders use it in place of a resolved name that equals it
     * ignoring case, and the upload log prefixes it.
     */
    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * Database type inserted only into the queue name of sendInstallerTaskForApp, giving names of
     * the form service-dbType-EbuildInstallerQueue.
     */
    @Value("${weaver.ebuilder.Installer.db-type}")
    protected String dbType;

    /**
     * 发布工具组件key
     */
    @Value("${weaver.publishkit.group:0}")
    private String publishkitGroupKey;

    /**
     * Size limit for a queued bean in units of 1000 bytes, matched against the integer division in
     * checkAsyncBean; with the default 1000 a serialized bean may reach 1,000,999 bytes before the
     * file fallback is used.
     */
    @Value("${installer.mq.size:1000}")
    private Integer installerMqSize;

    @Resource
    private AsyncClient asyncClient;

    @Resource
    private CommonRestService commonRestService;

    @Resource
    private GeneralUtil generalUtil;

    @Resource
    private ImportDatasMapper importDatasMapper;

    @Autowired
    private BatchFileUploadService batchFileUploadService;

    @Resource
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    /**
     * When true, the default, sendInstallerResult also saves each queued status directly through
     * installerRpcService after the queue send.
     */
    @Value("${weak.dependence.mq:true}")
    private Boolean weakDependenceMq;



    /**
     * RPC client used only by weakDependenceMqMethod; its calls time out after 60000 ms, one
     * minute.
     */
    @RpcReference(timeout = 60000)
    private InstallerRpcService installerRpcService;


    /**
     * Delivers an install task to the service named in the context over REST, RPC or the queue
     * according to installerSocketMode; the context is changed in place, so afterwards the
     * caller's object holds byteData instead of dataMap.
     */
    @Override
    public void sendInstallerTask(EbuilderInstallerContext installerContext) {
        String dataMap = installerContext.getDataMap();
        // A non-blank dataMap string is gzip-compressed into byteData and the string field is
        // nulled before any branch runs, so every mode carries the compressed bytes; a blank map
        // leaves both fields untouched.
        if(StringUtils.isNotBlank(dataMap)){
            byte[] byteData = CompressUtils.gzipToByte(dataMap);
            installerContext.setByteData(byteData);
            installerContext.setDataMap(null);
            dataMap=null;
        }

        if (SOCKET_MODE_REST.equalsIgnoreCase(installerSocketMode)) {
            sendInstallerTaskByRest(installerContext);
        } else if (SOCKET_MODE_RPC.equalsIgnoreCase(installerSocketMode)) {
            sendInstallerTaskByRpc(installerContext);
        } else {
            AsyncBean<EbuilderInstallerContext> asyncBean = new AsyncBean<>();
            asyncBean.setMessage(installerContext);
            StringBuilder queueName = new StringBuilder();
            queueName.append("Public").append("-");
            // Queue name is Public-<resolved service>-EbuildInstallerQueue<key>, where the key is
            // the context's group key only for services judgePublishKitServer accepts and
            // otherwise 0; a resolved name R with group key 2 gives
            // Public-R-EbuildInstallerQueue2, or Public-R-EbuildInstallerQueue0 for a service that
            // check rejects.
            String groupServiceName = generalUtil.getRealServiceName(installerContext.getServiceName(), installerContext.getPublishkitGroupKey());
            String publishKitGroupKey = ImportUtils.judgePublishKitServer(installerContext.getServiceName()) ? installerContext.getPublishkitGroupKey() : "0";
            queueName.append(groupServiceName).append("-").append("EbuildInstallerQueue").append(publishKitGroupKey);
            asyncBean.setQueue(queueName.toString());
            asyncBean.setTenantKey(installerContext.getTenantKey());
            EbuilderInstallerContext copyBean = new EbuilderInstallerContext();
            // The logged copy leaves out dataMap and idMap; only the log line is affected, the
            // queued message is the full context.
            BeanUtil.copyProperties(installerContext, copyBean, "dataMap", "idMap");
            logger.info("InstallerDynamicQueueService ==> sendInstallerTask, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(copyBean));
            // Every failure in this block, including an upload error or a false send status raised
            // by checkAsyncMessageAndSend, is logged and rethrown as MQ_SEND_EXCEPTION; the
            // exception log record is written only after a successful send.
            try {
                // Employee and task ids are stringified, so a null id becomes the text null, which
                // the upload path treats like a blank employee id.
                AsyncSendResultBean sendResult = checkAsyncMessageAndSend(asyncBean, installerContext.getServiceName(), String.valueOf(installerContext.getEmployeeId()),String.valueOf(installerContext.getTaskId()));
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
                EIReportUtil.importLog("~~~ newExportId: " + installerContext.getOnlyNewExportId() + " InstallerDynamicQueueService ==> sendInstallerTask, sendStatus: " + sendResult.isStatus() + ", queue: " + asyncBean.getQueue(), installerContext);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
            }
        }
    }

    /**
     * 发送应用开始创建执行数据
     *
     * @param installerContext
     */
    @Override
    public void sendInstallerTaskForApp(EbuilderInstallerContext installerContext) {
        // Unlike sendInstallerTask, this path neither compresses dataMap nor consults
        // installerSocketMode, and the queue name has no Public- prefix and no group key:
        // <resolved service>-<dbType>-EbuildInstallerQueue. Send failures propagate unwrapped from
        // checkAsyncMessageAndSend.
        AsyncBean<EbuilderInstallerContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(installerContext);
        StringBuilder queueName = new StringBuilder();
        String groupServiceName = generalUtil.getRealServiceName(installerContext.getServiceName());
        queueName.append(groupServiceName).append("-").append(dbType).append("-").append("EbuildInstallerQueue");
        asyncBean.setQueue(queueName.toString());
        asyncBean.setTenantKey(installerContext.getTenantKey());
        EbuilderInstallerContext copyBean = new EbuilderInstallerContext();
        BeanUtil.copyProperties(installerContext, copyBean, "dataMap", "idMap");
        logger.info("InstallerDynamicQueueService ==> sendInstallerTaskForApp, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(copyBean));
        checkAsyncMessageAndSend(asyncBean, installerContext.getServiceName(), String.valueOf(installerContext.getEmployeeId()),String.valueOf(installerContext.getTaskId()));
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerContext.getTaskId()), installerContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    /**
     * Reports a task status back to the installer center by the configured mode; in queue mode the
     * name is fixed and the status gets this node's IP before it is sent.
     */
    @Override
    public void sendInstallerResult(EbuilderInstallerStatus installerStatus) {
        if (SOCKET_MODE_REST.equalsIgnoreCase(installerSocketMode)) {
            sendInstallerResultByRest(installerStatus);
        } else if (SOCKET_MODE_RPC.equalsIgnoreCase(installerSocketMode)) {
            sendInstallerResultByRpc(installerStatus);
        } else {
            AsyncBean<EbuilderInstallerStatus> asyncBean = new AsyncBean<>();
            // The IP is set on the caller's status object itself, since the bean holds that same
            // instance.
            installerStatus.setServiceIp(ImportUtils.getCurrentIp());
            asyncBean.setMessage(installerStatus);
            // The queue always ends in 0, whatever group key the status carries.
            asyncBean.setQueue("Public-EbuilderInstallerCenterServiceQueue0");
            asyncBean.setTenantKey(installerStatus.getTenantKey());
            logger.info("InstallerDynamicQueueService ==> sendInstallerResult, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
            // These lines log the tenant and thread-local contexts in force on this thread at send
            // time, showing which tenant the outgoing message belongs to.
            logger.info("TenantRpcContext.getTenantKey():{},TenantRpcContext.getEmployeeId():{}", TenantRpcContext.getTenantKey(), TenantRpcContext.getEmployeeId());
            logger.info("TaskId:{},GeneralUtil method execute setTenantPpcUserContext method,query result is MainThreadTagContainer.jobKeyThreadContext.get():{},WeaverCasInfoContext.getTenantKey():{},InheritThreadLocalContainer.get():{}", installerStatus.getTaskId(),
                    MainThreadTagContainer.jobKeyThreadContext.get(), WeaverCasInfoContext.getTenantKey(), InheritThreadLocalContainer.get());
            // If the status is oversized, checkAsyncMessageAndSend replaces the bean's message
            // with a stub holding only the file id, task id and a new id, and that stub is what
            // weakDependenceMqMethod receives below.
            checkAsyncMessageAndSend(asyncBean, installerStatus.getServiceName(), installerStatus.getEmployeeId(),installerStatus.getTaskId());
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerStatus.getTaskId()), installerStatus.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
            // A failed queue send throws before this point, so the RPC save runs only after a
            // successful send.
            if (weakDependenceMq) {
                weakDependenceMqMethod(asyncBean);
            }
        }
    }

    /**
     * Saves the bean's current message through RPC with its details list replaced by an empty one;
     * because that message is the caller's own object unless it was swapped for a file stub, the
     * caller's details are cleared too. Any error is logged and swallowed, so the queue path's
     * outcome stands.
     */
    private void weakDependenceMqMethod(AsyncBean<EbuilderInstallerStatus> asyncBean) {
        try {
            EbuilderInstallerStatus ebuilderInstallerStatus = asyncBean.getMessage();
            ebuilderInstallerStatus.setDetails(new ArrayList<>());
            installerRpcService.saveInstallerStatus(ebuilderInstallerStatus);
        } catch (Exception e) {
            logger.error("weakDependenceMqMethod is error", e);
        }
    }

    /**
     * 通过发送消息体大小判断是否走文件
     * @param asyncBean
     * @param serviceName
     * @param employeeId
     * @param taskId
     */
    public void checkAsyncMessage(AsyncBean<EbuilderInstallerStatus> asyncBean, String serviceName, String employeeId, String taskId) {
        // Size fallback for status messages: an oversized bean has its message uploaded as
        // serviceName-taskId.json and replaced by a stub with the file id, the task id and a fresh
        // id. If the upload returns 0 the original message is kept and nothing is thrown.
        // employeeId must parse as a long, or Long.valueOf throws NumberFormatException.
        Boolean checkResult = checkAsyncBean(asyncBean);
        if (checkResult == false) {
            logger.info("消息体超过5M，改为文件方式传输！！！");
            String fileName = serviceName + "-" + taskId + ".json";
            Long fileID = uploadJsonData(JSONObject.toJSONString(asyncBean.getMessage()), fileName, Long.valueOf(employeeId));
            if (fileID > 0L) {
                EbuilderInstallerStatus ebuilderInstallerStatusBak = new EbuilderInstallerStatus();
                ebuilderInstallerStatusBak.setAsyncFileId(fileID);
                ebuilderInstallerStatusBak.setTaskId(taskId);
                ebuilderInstallerStatusBak.setId(IdGenerator.generate());
                asyncBean.setMessage(ebuilderInstallerStatusBak);
            }
        }
    }

    /**
     * 通过发送消息体大小判断是否走文件
     * @param asyncBean
     * @param serviceName
     * @param employeeId
     * @param taskId
     */
    public void checkAsyncMessageByPost(AsyncBean<PostProcessContext> asyncBean, String serviceName, String employeeId, String taskId) {
        // Same fallback for post-process messages, but the stub carries only the file id, with no
        // task id or id.
        Boolean checkResult = checkAsyncBean(asyncBean);
        if (checkResult == false) {
            logger.info("消息体超过5M，改为文件方式传输！！！");
            String fileName = serviceName + "-" + taskId + ".json";
            Long fileID = uploadJsonData(JSONObject.toJSONString(asyncBean.getMessage()), fileName, Long.valueOf(employeeId));
            if (fileID > 0L) {
                PostProcessContext postProcessContextBak = new PostProcessContext();
                postProcessContextBak.setAsyncFileId(fileID);
                asyncBean.setMessage(postProcessContextBak);
            }
        }
    }

    /**
     * 校验消息体大小
     *
     * @param asyncBean
     */
    public Boolean checkAsyncBean(AsyncBean asyncBean) {
        // Serializes the whole bean, queue name and other envelope fields included, counts its
        // UTF-8 bytes and integer-divides by 1000; with installerMqSize 1000, a 1,000,999-byte
        // bean gives 1000 and passes while 1,001,000 bytes gives 1001 and fails. Characters count
        // by encoded size, so most Chinese characters weigh three bytes each.
        int length = JSON.toJSON(asyncBean).toString().getBytes(StandardCharsets.UTF_8).length / 1000;
        boolean checkPass = length <= installerMqSize;
        return checkPass;
    }

    /**
     * 文件上传
     * @param jsonData
     * @param fileName
     * @param employeeId
     * @return
     */
    public Long uploadJsonData(String jsonData, String fileName, Long employeeId) {
        // Writes the JSON to a temp file named fileName, uploads it and returns the file id, or 0
        // when writing fails or every attempt throws or returns a non-positive id. The log records
        // only whether jsonData is empty, not its contents.
        logger.info("uploadJsonData入参.jsonData:{},fileName:{},employeeId:{}", StringUtils.isEmpty(jsonData), fileName, employeeId);
        byte[] dataArray = jsonData.getBytes(StandardCharsets.UTF_8);
        // All uploads share the system temp dir, so concurrent calls need distinct file names;
        // checkAsyncMessageAndSend prefixes a generated id for that.
        String dir = EbuilderInstallerConst.SYS_TMP_DIR;
        File file = InstallerFileUtil.newFile(dir, fileName);
        Long fileId = 0L;
        try {
            FileUtils.writeByteArrayToFile(file, dataArray);
            // 单线程重试
            boolean uploadSuccess = false;
            // tryCount starts at 1 and is advanced before each attempt, and the max is reread on
            // every pass; with TRY_COUNT_MAX 3 there are at most three attempts, and after a
            // success the next pass hits the break, or the condition ends the loop if the success
            // came on the last attempt.
            int tryCount = 1;
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName())) {
                if (!uploadSuccess) {
                    try {
                        tryCount++;
                        fileId = batchFileUploadService.remoteNewRpcUploadFile("ebuilder", employeeId, file);
                        if (fileId > 0L) {
                            uploadSuccess = true;
                            logger.info(applicationName + "服务后置消息通过文件传输,文件ID是:{}", fileId);
                        }
                    } catch (Exception e) {
                        // tryCount - 1 is the number of the attempt that just failed, because the
                        // counter was already advanced.
                        logger.error("第【{}】次json文件上传失败, 错误信息：{}", tryCount - 1, e.getMessage(), e);
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // Only a failed write of the temp file lands here, since upload errors are caught
            // inside the loop; the finally block still deletes the file.
            logger.error("PackingService ==> uploadDataToFile, upload file failed, message:{}", e.getMessage(), e);
            return fileId;
        } finally {
            // 清理临时文件
            FileUtil.del(file);
        }
        return fileId;
    }


    @Override
    public void sendInstallerResultForApp(EbuilderInstallerStatus installerStatus) {
        // Queues a status to the unprefixed EbuilderInstallerCenterServiceQueue without setting
        // the node IP, checking installerSocketMode or doing the RPC save of sendInstallerResult.
        AsyncBean<EbuilderInstallerStatus> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(installerStatus);
        asyncBean.setQueue("EbuilderInstallerCenterServiceQueue");
        asyncBean.setTenantKey(installerStatus.getTenantKey());
        logger.info("InstallerDynamicQueueService ==> sendInstallerResultForApp, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        checkAsyncMessageAndSend(asyncBean, installerStatus.getServiceName(), installerStatus.getEmployeeId(),installerStatus.getTaskId());
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerStatus.getTaskId()), installerStatus.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    /**
     * Post-process routing resolves the service and group key from the context's applicationName,
     * while the upload file name and the exception log use serverName; with serverName S the
     * upload file is named <generated id>-PostS-<taskId>.json.
     */
    @Override
    public void sendPostProcess(PostProcessContext postProcessContext) {
        if (SOCKET_MODE_REST.equalsIgnoreCase(installerSocketMode)) {
            sendPostProcessByRest(postProcessContext);
        } else if (SOCKET_MODE_RPC.equalsIgnoreCase(installerSocketMode)) {
            sendPostProcessByRpc(postProcessContext);
        } else {
            AsyncBean<PostProcessContext> asyncBean = new AsyncBean<>();
            asyncBean.setMessage(postProcessContext);
            StringBuilder queueName = new StringBuilder();
            queueName.append("Public").append("-");
            String groupServiceName = generalUtil.getRealServiceName(postProcessContext.getApplicationName(), postProcessContext.getPublishkitGroupKey());
            String publishKitGroupKey = (ImportUtils.judgePublishKitServer(postProcessContext.getApplicationName())) ? postProcessContext.getPublishkitGroupKey() : "0";
            // Queue: Public-<resolved service>-PostProcessQueue<key>, the key chosen as for
            // install tasks.
            queueName.append(groupServiceName).append("-").append("PostProcessQueue").append(publishKitGroupKey);

            asyncBean.setQueue(queueName.toString());
            asyncBean.setTenantKey(postProcessContext.getTenantKey());
            logger.info("InstallerDynamicQueueService ==> sendPostProcess, queue:{}, message: {}", asyncBean.getQueue(), postProcessContext);
            checkAsyncMessageAndSend(asyncBean, ("Post" + postProcessContext.getServerName()), String.valueOf(postProcessContext.getEmployeeId()),String.valueOf(postProcessContext.getTaskId()));
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(postProcessContext.getTaskId()), postProcessContext.getServerName(), "sendMessage", "", asyncBean.getQueue(), "", "");
        }
    }


    /**
     * In queue mode the name is postCallbackInterfaceQueue followed directly by the group key as
     * given, with no Public- prefix and no judgePublishKitServer check.
     */
    @Override
    public void sendCallBackInterface(PostProcessContext postProcessContext) {
        if (SOCKET_MODE_REST.equalsIgnoreCase(installerSocketMode)) {
            sendCallBackInterfaceByRest(postProcessContext);
        } else if (SOCKET_MODE_RPC.equalsIgnoreCase(installerSocketMode)) {
            sendCallBackInterfaceByRpc(postProcessContext);
        } else {
            AsyncBean<PostProcessContext> asyncBean = new AsyncBean<>();
            asyncBean.setMessage(postProcessContext);
            asyncBean.setQueue("postCallbackInterfaceQueue" + postProcessContext.getPublishkitGroupKey());
            asyncBean.setTenantKey(postProcessContext.getTenantKey());
            logger.info("InstallerDynamicQueueService ==> sendCallBackInterface, queue:{}, message: {}", asyncBean.getQueue(), postProcessContext);
            checkAsyncMessageAndSend(asyncBean, postProcessContext.getServerName(), String.valueOf(postProcessContext.getEmployeeId()),String.valueOf(postProcessContext.getTaskId()));
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(postProcessContext.getTaskId()), postProcessContext.getServerName(), "sendMessage", "", asyncBean.getQueue(), "", "");
        }
    }


    @Override
    public void sendHealthMonitor(String taskId, String serviceName) {
        // Uses this service's configured group key, weaver.publishkit.group, which defaults to 0.
        sendHealthMonitor(taskId, serviceName, publishkitGroupKey);
    }

    @Override
    public void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey) {
        sendHealthMonitor(taskId, serviceName, publishkitGroupKey, new HashMap<>());
    }

    /**
     * Sends a JSON map of taskId and serviceName to the target's installer-health-monitor queue.
     * The send goes straight to asyncClient, without the size fallback or a tenant key; the
     * exception log entry is written before the status check, so a failed send is still recorded
     * before MQ_SEND_EXCEPTION is thrown.
     */
    @Override
    public void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey, Map<String, Map<String, Boolean>> otherCheck) {
        AsyncBean<String> asyncBean = new AsyncBean<>();
        Map<String, String> map = new HashMap<>(2);
        map.put("taskId", taskId);
        map.put("serviceName", serviceName);
        asyncBean.setMessage(JSON.toJSONString(map));
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(serviceName, publishkitGroupKey);
        // When the resolved name equals this application's name ignoring case, the configured
        // spelling is used, so the queue name carries this application's own spelling of its name.
        if (StringUtils.equalsIgnoreCase(groupServiceName, applicationName)) {
            queueName.append(applicationName);
        } else {
            queueName.append(groupServiceName);
        }
        // The suffix is the passed group key only for services judgePublishKitServer accepts,
        // otherwise 0.
        queueName.append("-").append("installer-health-monitor").append(ImportUtils.judgePublishKitServer(serviceName) ? publishkitGroupKey : "0");
        asyncBean.setQueue(queueName.toString());
        logger.info("InstallerDynamicQueueService ==> sendHealthMonitor, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "sendMessage", "", asyncBean.getQueue(), "", "");
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送版本监控
     *
     * @param taskId
     * @param serviceName
     */
    @Override
    public void sendVersionMonitor(String taskId, String serviceName) {
        // Unlike the health monitor, name resolution takes no group key and the suffix is always
        // this service's configured key, with no judgePublishKitServer check.
        AsyncBean<String> asyncBean = new AsyncBean<>();
        Map<String, String> map = new HashMap<>(2);
        map.put("taskId", taskId);
        map.put("serviceName", serviceName);
        asyncBean.setMessage(JSON.toJSONString(map));
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(serviceName);
        queueName.append(groupServiceName).append("-").append("installer-version-monitor").append(publishkitGroupKey);
        asyncBean.setQueue(queueName.toString());
        logger.info("InstallerDynamicQueueService ==> sendVersionMonitor, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "sendMessage", "", asyncBean.getQueue(), "", "");
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    @Override
    public void sendHealthSelfMonitor(String taskId) {
        // The message is the bare task id string, sent to Public-installer-self-monitor plus this
        // service's group key without a tenant key.
        AsyncBean<String> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(taskId);
        asyncBean.setQueue("Public-installer-self-monitor" + publishkitGroupKey);
        logger.info("InstallerDynamicQueueService ==> sendHealthSelfMonitor, queue:{}, message: {}", asyncBean.getQueue(), asyncBean.getMessage());
        // The try also catches the status-check exception thrown inside it, so every failure,
        // including exceptions from asyncClient.send, surfaces as a fresh MQ_SEND_EXCEPTION.
        try {
            AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
            exceptionLoggingTemplate.insertExceptionMessage(taskId, "", "sendMessage", "", asyncBean.getQueue(), "", "");
            if (!sendResult.isStatus()) {
                logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
                throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    @Override
    public void sendInstallerTaskByRest(EbuilderInstallerContext installerContext) {
        // Posts the whole context, compressed data included, to the target's task receive endpoint
        // after filling the path's %s with the service route; the response body is discarded.
        commonRestService.postForObject(getRealUriByService("/sapi/%s/task/receive", installerContext.getServiceName()), MediaType.APPLICATION_JSON, Void.class, installerContext);
    }

    @Override
    public void sendInstallerTaskByRpc(EbuilderInstallerContext installerContext) {

    }

    @Override
    public void sendInstallerResultByRest(EbuilderInstallerStatus installerStatus) {
        // The path has no placeholder, so no route lookup is done; the same holds for the
        // post-process and callback posts below.
        commonRestService.postForObject("/sapi/installer/result/receive", MediaType.APPLICATION_JSON, Void.class, installerStatus);
    }

    @Override
    public void sendInstallerResultByRpc(EbuilderInstallerStatus installerStatus) {

    }

    @Override
    public void sendPostProcessByRest(PostProcessContext postProcessContext) {
        commonRestService.postForObject("/sapi/installer/postprocess/receive", MediaType.APPLICATION_JSON, Void.class, postProcessContext);
    }

    @Override
    public void sendPostProcessByRpc(PostProcessContext postProcessContext) {

    }

    @Override
    public void sendCallBackInterfaceByRest(PostProcessContext postProcessContext) {
        commonRestService.postForObject("/sapi/installer/callback/receive", MediaType.APPLICATION_JSON, Void.class, postProcessContext);
    }

    @Override
    public void sendCallBackInterfaceByRpc(PostProcessContext postProcessContext) {

    }

    /**
     * Sends the same base info to every configured callback queue; a null or empty list sends
     * nothing. Each queue name and isIndependent flag is trimmed, so both must be non-null, and a
     * flag of 1 appends the base info's group key. The one bean is reused across queues, so once a
     * send swaps the message for a file-id stub, later queues receive that stub.
     */
    @Override
    public void sendCallbackMsg(InstallerBaseInfo baseInfo, List<CallbackInterfaceDTO> queueCall) {
        AsyncBean<InstallerBaseInfo> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(baseInfo);
        if (CollectionUtils.isNotEmpty(queueCall)) {
            queueCall.forEach(queue -> {
                StringBuilder queueName = new StringBuilder();
                queueName.append(queue.getQueue().trim());
                if ("1".equalsIgnoreCase(queue.getIsIndependent().trim())) {
                    queueName.append(baseInfo.getPublishkitGroupKey());
                }
                asyncBean.setQueue(queueName.toString());
                checkAsyncMessageAndSend(asyncBean, "InstallercallBackMsg", String.valueOf(baseInfo.getEmployeeId()),String.valueOf(baseInfo.getTaskId()));
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(baseInfo.getTaskId()), "", "sendMessage", "", asyncBean.getQueue(), "", "");
            });
        }
    }

    /**
     * Same per-queue loop as sendCallbackMsg, but an independent queue always gets the suffix 0
     * rather than a group key, and the bean also carries the employee id and tenant key.
     */
    @Override
    public void sendTransAppCallbackMsg(TransAppCallBackContext context, List<CallbackInterfaceDTO> queueCall) {
        AsyncBean<TransAppCallBackContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(context);
        asyncBean.setEmployeeId(Util.null2String(context.getEmployeeId()));
        asyncBean.setTenantKey(context.getTenantKey());
        if (CollectionUtils.isNotEmpty(queueCall)) {
            queueCall.forEach(queue -> {
                StringBuilder queueName = new StringBuilder();
                queueName.append(queue.getQueue().trim());
                if ("1".equalsIgnoreCase(queue.getIsIndependent().trim())) {
                    queueName.append("0");
                }
                asyncBean.setQueue(queueName.toString());
                checkAsyncMessageAndSend(asyncBean, "InstallerTransAppCallbackMsg", String.valueOf(context.getEmployeeId()), String.valueOf(context.getTaskId()));
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(context.getTaskId()), "", "sendMessage", "", asyncBean.getQueue(), "", "");
            });
        }
    }

    @Override
    @Deprecated
    public void sendDataFlowMsg(DataFlowMessageDTO dataFlowMessageDTO) {
        // No size fallback, tenant key or exception log entry; the queue is
        // dataFlowMessageCenterQueue plus the message's group key.
        AsyncBean<DataFlowMessageDTO> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(dataFlowMessageDTO);
        StringBuilder queueName = new StringBuilder();
        queueName.append("dataFlowMessageCenterQueue").append(dataFlowMessageDTO.getPublishkitGroupKey());
        asyncBean.setQueue(String.valueOf(queueName));

        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    @Override
    public void sendLazyInstallerTask(EbuilderInstallerStatus installerStatus) {
        // Re-queues a status to the lazy queue, suffixed with the status's own group key without
        // the judgePublishKitServer check and sent without a tenant key.
        AsyncBean<EbuilderInstallerStatus> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(installerStatus);
        asyncBean.setQueue("Public-EbuilderInstallerCenterServiceLazyQueue" + installerStatus.getPublishkitGroupKey());
        logger.info("InstallerDynamicQueueService ==> sendLazyInstallerTask, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        checkAsyncMessageAndSend(asyncBean, installerStatus.getServiceName(), installerStatus.getEmployeeId(),installerStatus.getTaskId());
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(installerStatus.getTaskId()), installerStatus.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    /**
     * 通过MQ方式,向每个被触发的服务发送触发任务
     *
     * @param triggerPhase      触发阶段
     * @param triggerServiceSet 需要被触发的子服务
     * @param context           数据上下文
     * @param <T>
     */
    @Override
    public <T extends EbInstallerBaseContext> void sendInstallerTriggerTask(String triggerPhase, Set<String> triggerServiceSet, T context) {
        if (CollectionUtils.isEmpty(triggerServiceSet)) {
            return;
        }
        // The context is overwritten in place with each target's name before it is queued, so
        // every bean carries the same context object and the caller's context ends with the name
        // of the last target in the set's iteration order. Queue: Public-<resolved
        // target>-<triggerPhase><key>.
        for (String triggerService : triggerServiceSet) {
            context.setServiceName(triggerService);
            AsyncBean<T> asyncBean = new AsyncBean<>();
            asyncBean.setMessage(context);
            StringBuilder queueName = new StringBuilder();
            queueName.append("Public").append("-");
            String groupServiceName = generalUtil.getRealServiceName(context.getServiceName(), context.getPublishkitGroupKey());
            String publishKitGroupKey = (ImportUtils.judgePublishKitServer(context.getServiceName())) ? context.getPublishkitGroupKey() : "0";
            queueName.append(groupServiceName).append("-").append(triggerPhase).append(publishKitGroupKey);
            asyncBean.setQueue(queueName.toString());
            asyncBean.setTenantKey(context.getTenantKey());
            logger.info("InstallerDynamicQueueService ==> sendInstallerTriggerTask, queue:{}, subClassFlag: {}", asyncBean.getQueue(), context.getSubClassFlag());
            checkAsyncMessageAndSend(asyncBean, context.getServiceName(), String.valueOf(context.getEmployeeId()),String.valueOf(context.getTaskId()));
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(context.getTaskId()), triggerService, "sendMessage", "", asyncBean.getQueue(), "", "");
        }
    }

    /**
     * 通过http方式,发送服务间触发任务
     *
     * @param triggerPhase      触发的阶段
     * @param triggerServiceSet 被触发的服务
     * @param context           数据上下文
     * @param <T>
     * @return
     */
    @Override
    public <T extends EbInstallerBaseContext> T sendInstallerTriggerTaskByRest(String triggerPhase, Set<String> triggerServiceSet, T context) {
        // Returns the caller's context unchanged when there are no targets; otherwise each target
        // is called in turn, and the returned context may be a different object read back from the
        // cache after a call.
        if (CollectionUtils.isEmpty(triggerServiceSet)) {
            return context;
        }
        StopWatch stopWatch = new StopWatch("TaskId:" + context.getTaskId() + ",sendInstallerTriggerTaskByRest-->triggerPhase:" + triggerPhase + ",耗时统计:");
        // Original service name, kept because context.setServiceName is overwritten per target; it
        // becomes sourceServiceName and selects this service's otherCheck entry.
        String nowServiceName = context.getServiceName();
        // Collects the error raised after all targets are processed: the message of a target never
        // reached after the last retry, or a CODE 500 map reported back through the cache.
        Map<String, String> responseMap = new HashMap<>();
        for (String triggerService : triggerServiceSet) {
            // Effectively final copy for the lambda, since triggerService itself may be reassigned
            // to trueTriggerService.
            String finalTriggerService = triggerService;
            // Finds this target's export configs that carry a trigger config, matching the service
            // name ignoring case; each config's detail bean must be non-null, and only the first
            // match is used below.
            List<ExportConfig> triggerConfigs = Optional.ofNullable(context.getExportConfigs()).orElse(new ArrayList<>())
                    .stream()
                    .filter(t -> Objects.nonNull(t.getConfigDetailBean().getTriggerConfig()) && finalTriggerService.equalsIgnoreCase(t.getServiceName()))
                    .collect(Collectors.toList());

            // Rows held back from the target, one map per kind, merged into the context again
            // after the call; they stay empty when no trigger config matches, and then the full
            // maps are sent.
            Map<String, List<Map<String, Object>>> filterNoDataMap = new HashMap<>();
            Map<String, List<Map<String, Object>>> filterNoInsertDataMap = new HashMap<>();
            Map<String, List<Map<String, Object>>> filterNoUpdateDataMap = new HashMap<>();
            Map<String, List<Map<String, Object>>> filterNoDeleteDataMap = new HashMap<>();

            if (CollectionUtils.isNotEmpty(triggerConfigs)) {
                TriggerConfig triggerConfig = triggerConfigs.get(0).getConfigDetailBean().getTriggerConfig();

                List<String> serviceList = triggerConfig.getServiceList();
                List<String> tableList = triggerConfig.getTableList();
                List<String> trigger = triggerConfig.getTrigger();
                String trueTriggerService = triggerConfig.getTrueTriggerService();
                List<String> tableNames = new ArrayList<>();
                // A trigger config with no phase list applies to every phase; with a list, a phase
                // outside it skips this target with nothing sent or changed.
                if (CollectionUtils.isEmpty(trigger) || trigger.contains(triggerPhase)) {
                    // trueTriggerService, when set, redirects the call to that service instead of
                    // the one from the set.
                    if (StringUtils.isNotEmpty(trueTriggerService)) {
                        triggerService = trueTriggerService;
                    }

                    // Tables come from the export configs of the listed services plus the explicit
                    // tableList; duplicates are removed after both are added.
                    if (CollectionUtils.isNotEmpty(serviceList)) {
                        tableNames = Optional.ofNullable(context.getExportConfigs()).orElse(new ArrayList<>())
                                .stream()
                                .filter(t -> serviceList.contains(t.getServiceName()))
                                .map(ExportConfig::getTableName)
                                .collect(Collectors.toList());
                    }

                    if (CollectionUtils.isNotEmpty(tableList)) {
                        tableNames.addAll(tableList);
                    }
                    logger.info("taskid:{},triggerPhase:{}, filter Trigger tablenames:{}", context.getTaskId(), triggerPhase, tableNames);
                    // No tables means nothing to send, so the target is skipped before the
                    // context, the cache or the stopwatch is touched.
                    if (CollectionUtils.isEmpty(tableNames)) {
                        continue;
                    }

                    tableNames = tableNames.stream().distinct().collect(Collectors.toList());

                    // Each call narrows one map on the context to the listed tables and returns
                    // the rest; tables [A] and dataMap {A:[r1], B:[r2]} leave {A:[r1]} on the
                    // context and return {B:[r2]}.
                    filterNoDataMap = getNoDataMap(context, context.getDataMap(), tableNames, "");
                    filterNoInsertDataMap = getNoDataMap(context, context.getInsertMap(), tableNames, "insert");
                    filterNoUpdateDataMap = getNoDataMap(context, context.getUpdateMap(), tableNames, "update");
                    filterNoDeleteDataMap = getNoDataMap(context, context.getDeleteMap(), tableNames, "delete");
                } else {
                    continue;
                }
            }

            // From here the context names the called service, and every cache key below is built
            // with that name.
            context.setServiceName(triggerService);
            context.setSourceServiceName(nowServiceName);

            boolean invokeSuccess = false;
            int tryCount = 0;
            // Saved before the outgoing otherCheck is built, so it can be restored on the context
            // after the call.
            Map<String, Map<String, Boolean>> otherCheck = Optional.ofNullable(context.getOtherCheck()).orElse(new HashMap<>());

            stopWatch.start("存储上下文,triggerService:" + triggerService);
            // The full context is cached under
            // subClassFlag:tenantKey:taskId:newExportId:serviceName for the FIVE_MIN constant's
            // time, while the HTTP body carries only identifying fields; the entry is cleared
            // after the retry loop.
            String redisKey = context.getSubClassFlag() + ":" + context.getTenantKey() + ":" + context.getTaskId() + ":" + context.getNewExportId() + ":" + context.getServiceName();
            EiBaseCacheUtils.cacheValue("ebuilder-installer", redisKey, context, GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
            stopWatch.stop();

            stopWatch.start("复制上下文对象");
            // The request body holds copies of eight identifying fields and none of the data maps.
            EbInstallerBaseContext baseContext = buildeEbInstallerBaseContext(context);
            stopWatch.stop();

            stopWatch.start("nowServiceOtherCheck数据处理");

            // Only this service's otherCheck entry is forwarded, under the key source; the JSON
            // round trip gives a separate Map<String, Boolean>, and a missing entry sends an empty
            // map.
            Map<String, Boolean> nowServiceOtherCheck = Optional.ofNullable(Optional.ofNullable(context.getOtherCheck()).orElse(new HashMap<>()).get(nowServiceName)).orElse(new HashMap<>());
            Map<String, Map<String, Boolean>> subOtherCheck = new HashMap<>();
            subOtherCheck.put("source",JSON.parseObject(JSON.toJSONString(nowServiceOtherCheck),new TypeReference<Map<String, Boolean>>() {}, new Feature[0]));
            baseContext.setOtherCheck(subOtherCheck);
            stopWatch.stop();

            // Up to TRY_COUNT_MAX posts, stopping once a response with a subClassFlag has been
            // handled; a null body is turned into an exception and goes through the same catch.
            while (tryCount < GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !invokeSuccess) {
                tryCount++;
                EbInstallerBaseContext ebInstallerBaseContext = null;
                try {
                    logger.error("sendInstallerTriggerTaskLog,第{}次发送请求,目标服务:{}", tryCount, context.getServiceName());
                    // The response is read as the context's concrete class.
                    ebInstallerBaseContext = commonRestService.postForObject(getRealUriByService("/sapi/%s/task/triggerTask", context.getServiceName()),
                            MediaType.APPLICATION_JSON, context.getClass(), baseContext);
                    logger.error("sendInstallerTriggerTaskLog,第{}次发送请求结果返回:{}", tryCount,  JSON.toJSONString(ebInstallerBaseContext));
                    if (Objects.isNull(ebInstallerBaseContext)) {
                        throw new EbInstallerException(EbInstallerErrorEnum.INSTALLER_TRIGGER_ERROR);
                    }
                } catch (Exception e) {
                    logger.error("sendInstallerTriggerTaskLog,第{}次发送请求异常", tryCount);
                    // 查询当前到达被触发服务的请求标识的信息
                    String taskHandleRedisKey = context.getSubClassFlag() + ":" + context.getServiceName() + ":" + "ebuilder_installer_trigger_processing_key" + ":" + context.getTaskId()
                            + ":" + context.getNewExportId();
                    // A processing flag in the cache means the request reached the target even
                    // though this side saw an error, so instead of posting again it reads the
                    // target's failure and result keys.
                    String taskHandleFlag = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", taskHandleRedisKey));
                    if (!StringUtils.isEmpty(taskHandleFlag)) {
                        logger.error("sendInstallerTriggerTaskLog,第{}次发送请求已到达目标服务接口超时,进入兜底", tryCount);
                        String taskFailRedisKey = context.getSubClassFlag() + ":" + context.getServiceName() + ":" + "ebuilder_installer_trigger_fail_key" + ":" + context.getTaskId()
                                + ":" + context.getNewExportId();
                        String taskFailMsg = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", taskFailRedisKey));
                        // A recorded failure message ends the whole method with that message; this
                        // throw and the ones below leave both loops directly, skipping the restore
                        // and cache cleanup after the retry loop.
                        if (StringUtils.isNotEmpty(taskFailMsg)) {
                            logger.error("sendInstallerTriggerTaskLog,第{}次发送请求已到达目标服务,执行报错", tryCount);
                            throw new EbInstallerException(taskFailMsg);
                        }
                        String taskFinishedRedisKey = context.getSubClassFlag() + ":" + context.getServiceName() + ":" + "ebuilder_installer_trigger_handle_key" + ":" + context.getTaskId()
                                + ":" + context.getNewExportId();
                        // Polls the finished flag up to TRIGGER_CACHE_RETRY_COUNT times, sleeping
                        // 6 seconds after each miss; on the 50th miss it throws
                        // INSTALLER_TRIGGER_TIME_OUT instead of sleeping, so the longest wait is
                        // 49 sleeps, about 294 seconds.
                        int count = 0;
                        while (true) {
                            if (count >= TRIGGER_CACHE_RETRY_COUNT) {
                                break;
                            }
                            count++;
                            String taskFinishFlag = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", taskFinishedRedisKey));
                            logger.error("sendInstallerTriggerTaskLog,第{}次发送请求已到达目标服务,缓存等待,taskFinishFlag:{},已等待{}次,", tryCount, taskFinishFlag, count);
                            // Once finished, the failure key is read again, as it may have been
                            // written after the first check; otherwise the result JSON is parsed
                            // as the base context type, not the caller's subclass.
                            if (StringUtils.equals(taskFinishFlag, "finished")) {
                                taskFailMsg = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", taskFailRedisKey));
                                logger.error("sendInstallerTriggerTaskLog,第{}次发送请求已到达目标服务,缓存等待结束,是否失败:{}", tryCount,  taskFailMsg);
                                if (StringUtils.isNotEmpty(taskFailMsg)) {
                                    throw new EbInstallerException(taskFailMsg);
                                }
                                String taskResultRedisKey = context.getSubClassFlag() + ":" + context.getServiceName() + ":" + "ebuilder_installer_trigger_result_key" + ":" + context.getTaskId() + ":"
                                        + context.getNewExportId();
                                String resultStr = Util.null2String(EiBaseCacheUtils.getCacheValue("ebuilder-installer", taskResultRedisKey));
                                logger.error("sendInstallerTriggerTaskLog,第{}次发送请求已到达目标服务,缓存等待结束,结果返回:{}", tryCount,  resultStr);
                                ebInstallerBaseContext = JSON.parseObject(resultStr, EbInstallerBaseContext.class);
                                break;
                            } else {
                                try {
                                    if (count == TRIGGER_CACHE_RETRY_COUNT) {
                                        logger.error("sendInstallerTriggerTaskLog,第{}次发送请求已到达目标服务,已达到最大缓存等待时间,抛出异常", tryCount);
                                        throw new EbInstallerException(EbInstallerErrorEnum.INSTALLER_TRIGGER_TIME_OUT);
                                    }
                                    Thread.sleep(6000);
                                } catch (InterruptedException ex) {
                                    logger.error("sendInstallerTriggerTaskLog, {}  sleep error, abort current task:", context.getSubClassFlag(), e);
                                }
                            }
                        }
                    } else {
                        // Without a processing flag the request never reached the target, so the
                        // loop posts again; only after the last attempt is the error message kept
                        // for the final throw.
                        logger.error("sendInstallerTriggerTaskLog,第{}次发送请求未到达目标服务,需重发", tryCount);
                        if (tryCount >= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName())) {
                            responseMap.put("MESSAGE", e.getMessage());
                        }
                    }
                }

                // A response with a subClassFlag counts as success. The updated context is read
                // from an After key, which is deleted right after reading; when present it
                // replaces the context variable, so later targets and the merge below act on that
                // object.
                if (Objects.nonNull(ebInstallerBaseContext) && Objects.nonNull(ebInstallerBaseContext.getSubClassFlag())) {
                    String afterKey = context.getSubClassFlag() + ":After:" + context.getTenantKey() + ":" + context.getTaskId() + ":" + context.getNewExportId() + ":" + context.getServiceName();
                    Object cacheValue = EiBaseCacheUtils.getCacheValue("ebuilder-installer", afterKey);
                    //使用完毕后清空此缓存. 暂不处理可能也会等缓存key过期
                    EiBaseCacheUtils.clearCacheValue("ebuilder-installer",afterKey);
                    logger.info("TaskId:{},sendInstallerTriggerTaskByRest-->contextStr:{}",baseContext.getTaskId(),Objects.nonNull(cacheValue));
                    if (Objects.nonNull(cacheValue)) {
                        context = (T) cacheValue;
                        logger.info("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次触发调用结果成功获取", context.getTaskId(), context.getSubClassFlag(), tryCount);
                        // Only a CODE of 500 with a non-blank MESSAGE is copied into responseMap;
                        // other codes are ignored.
                        if (MapUtils.isNotEmpty(context.getResponseMap())) {
                            Map<String, String> msgMap = context.getResponseMap();
                            logger.info("TaskId:{},sendInstallerTriggerTaskByRest-->responseMap:{}",baseContext.getTaskId(),responseMap);
                            String code = msgMap.get("CODE");
                            String msg = msgMap.get("MESSAGE");
                            if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(msg)) {
                                if (StringUtils.equalsIgnoreCase(code, Util.null2String(500))) {
                                    logger.error("TaskId:{},sendInstallerTriggerTaskByRest-->triggerService is :{},msgMap is :{}", context.getTaskId(), triggerService, msgMap);
                                    responseMap.putAll(msgMap);
                                }
                            }
                        }
                    } else {
                        logger.error("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次触发调用结果获取失败", context.getTaskId(), triggerPhase, tryCount, new Exception());
                    }
                    // Success is recorded even when the After entry is missing, so no retry
                    // follows and the context stays as it was.
                    invokeSuccess = true;
                }
            }
            // Restores the saved otherCheck and merges the held-back rows into the maps of
            // whichever context object is now current, then drops this target's cached context.
            context.setOtherCheck(otherCheck);
            Optional.ofNullable(context.getDataMap()).orElse(new HashMap<>()).putAll(filterNoDataMap);
            Optional.ofNullable(context.getInsertMap()).orElse(new HashMap<>()).putAll(filterNoInsertDataMap);
            Optional.ofNullable(context.getUpdateMap()).orElse(new HashMap<>()).putAll(filterNoUpdateDataMap);
            Optional.ofNullable(context.getDeleteMap()).orElse(new HashMap<>()).putAll(filterNoDeleteDataMap);
            EiBaseCacheUtils.clearCacheValue("ebuilder-installer",redisKey);
        }
        // Errors are raised only after every target has been tried, as a plain RuntimeException
        // carrying the collected message.
        if (MapUtils.isNotEmpty(responseMap) && StringUtils.isNotBlank(responseMap.get("MESSAGE"))) {
            throw new RuntimeException(responseMap.get("MESSAGE"));
        }
        // Start and stop calls above are paired within each target, which StopWatch requires;
        // starting while a task runs would throw.
        logger.info(stopWatch.prettyPrint());
        return context;
    }

    /**
     * Splits one map by table name: entries whose table is listed and whose row list is non-empty
     * go to the context's map chosen by type (empty string for dataMap, else insert, update or
     * delete), and non-empty entries of other tables are returned. Null or empty row lists are
     * dropped from both halves, so a null map yields two empty maps; an unknown type sets nothing
     * on the context.
     */
    private static <T extends EbInstallerBaseContext> Map<String, List<Map<String, Object>>> getNoDataMap(T context, Map<String, List<Map<String, Object>>> dataMap, List<String> tableNames, String type) {
        Map<String, List<Map<String, Object>>> filterDataMap = Optional.ofNullable(dataMap).orElse(new HashMap<>()).entrySet().stream()
                .filter(key -> tableNames.contains(key.getKey()) && CollectionUtils.isNotEmpty(key.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        Map<String, List<Map<String, Object>>> filterNoDataMap = Optional.ofNullable(dataMap).orElse(new HashMap<>()).entrySet().stream()
                .filter(key -> !tableNames.contains(key.getKey()) && CollectionUtils.isNotEmpty(key.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (StringUtils.isEmpty(type)) {
            context.setDataMap(filterDataMap);
        } else if ("insert".equalsIgnoreCase(type)) {
            context.setInsertMap(filterDataMap);
        } else if ("update".equalsIgnoreCase(type)) {
            context.setUpdateMap(filterDataMap);
        } else if ("delete".equalsIgnoreCase(type)) {
            context.setDeleteMap(filterDataMap);
        }
        return filterNoDataMap;
    }

    /**
     * Fields not copied here, such as the data maps, stay at their defaults; otherCheck is set
     * separately by the caller.
     */
    private <T extends EbInstallerBaseContext> EbInstallerBaseContext buildeEbInstallerBaseContext(T context) {
        EbInstallerBaseContext ebInstallerBaseContext = new EbInstallerBaseContext();
        ebInstallerBaseContext.setTaskId(context.getTaskId());
        ebInstallerBaseContext.setServiceName(context.getServiceName());
        ebInstallerBaseContext.setIetype(context.getIetype());
        ebInstallerBaseContext.setNewExportId(context.getNewExportId());
        ebInstallerBaseContext.setOldExportId(context.getOldExportId());
        ebInstallerBaseContext.setImportType(context.getImportType());
        ebInstallerBaseContext.setSubClassFlag(context.getSubClassFlag());
        ebInstallerBaseContext.setTenantKey(context.getTenantKey());
        return ebInstallerBaseContext;
    }

    /**
     * 用服务的路由替换uri中的占位符
     *
     * @param uri
     * @param serviceName
     * @return
     */
    @Override
    public String getRealUriByService(String uri, String serviceName) {
        // Fills the single %s in uri with the route stored for the service, so
        // /sapi/%s/task/receive with route R becomes /sapi/R/task/receive; a blank uri or service,
        // or a missing route, returns the uri unchanged with its placeholder.
        if (StringUtils.isBlank(uri) || StringUtils.isBlank(serviceName)) {
            return uri;
        }
        String route = importDatasMapper.getRouteByService(serviceName);
        if (StringUtils.isBlank(route)) {
            logger.error("ds_mark_service_relation未配置【{}】服务的路由", serviceName, new Exception());
            return uri;
        }
        return String.format(uri, route);
    }

    /**
     * 发送回滚任务
     *
     * @param rollBackContext
     */
    @Override
    public void sendRollBackTask(InstallerRollBackContext rollBackContext) {
        // Queue: Public-<resolved service>-InstallerRollBackQueue<key>. Unlike most senders no
        // exception log entry is written, and any failure becomes MQ_SEND_EXCEPTION.
        AsyncBean<InstallerRollBackContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(rollBackContext);
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(rollBackContext.getServiceName(), rollBackContext.getPublishkitGroupKey());
        String publishKitGroupKey = ImportUtils.judgePublishKitServer(rollBackContext.getServiceName()) ? rollBackContext.getPublishkitGroupKey() : "0";
        queueName.append(groupServiceName).append("-").append("InstallerRollBackQueue").append(publishKitGroupKey);
        asyncBean.setQueue(queueName.toString());
        asyncBean.setTenantKey(rollBackContext.getTenantKey());
        logger.info("InstallerDynamicQueueService ==> sendRollBackTask, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(rollBackContext));
        try {
            checkAsyncMessageAndSend(asyncBean, rollBackContext.getServiceName(), String.valueOf(rollBackContext.getEmployeeId()),String.valueOf(rollBackContext.getTaskId()));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送安装最终结果
     *
     * @param finalResultContext
     */
    @Override
    public void sendInstallerFinalResult(InstallerFinalResultContext finalResultContext) {
        // Queue: Public-<resolved service>-installerFinalResultQueue<key>; the exception log entry
        // is written only after a successful send, inside the same try.
        AsyncBean<InstallerFinalResultContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(finalResultContext);
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(finalResultContext.getServiceName(), finalResultContext.getPublishkitGroupKey());
        String publishKitGroupKey = (ImportUtils.judgePublishKitServer(finalResultContext.getServiceName())) ? finalResultContext.getPublishkitGroupKey() : "0";
        queueName.append(groupServiceName).append("-").append("installerFinalResultQueue").append(publishKitGroupKey);
        asyncBean.setQueue(queueName.toString());
        asyncBean.setTenantKey(finalResultContext.getTenantKey());
        logger.info("InstallerDynamicQueueService ==> sendInstallerFinalResult, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(finalResultContext));
        try {
            checkAsyncMessageAndSend(asyncBean, finalResultContext.getServiceName(), String.valueOf(finalResultContext.getEmployeeId()),String.valueOf(finalResultContext.getTaskId()));
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(finalResultContext.getTaskId()), finalResultContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送回滚数据存储消息
     *
     * @param rollBackDataStoreContext
     */
    @Override
    public void sendRollbackDataStore(RollBackDataStoreContext rollBackDataStoreContext) {
        // Fixed queue; serviceName, employeeId and taskId are all empty, so an oversized record is
        // uploaded under the public source owner with a file name of the generated id followed by
        // --.json.
        AsyncBean<RollBackDataStoreContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(rollBackDataStoreContext);
        asyncBean.setQueue("Public-installerRollBackDataStoreQueue0");
        logger.info("InstallerDynamicQueueService ==> sendRollbackDataStore, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(rollBackDataStoreContext));
        try {
            checkAsyncMessageAndSend(asyncBean, "", "", "");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送文件健康监控
     *
     * @param taskId              任务ID
     * @param serviceName         服务名称
     * @param publishkitGroupKey  分组
     * @param employeeId          人员ID
     * @param tenantKey           租户key
     */
    @Override
    public void sendFileHealthMonitor(Long taskId, String serviceName, String publishkitGroupKey, Long employeeId, String tenantKey) {
        // The message holds serviceName, employeeId and tenantKey but not taskId, which only keys
        // the exception log; the group key is appended as given without judgePublishKitServer, and
        // no size fallback applies.
        AsyncBean<String> asyncBean = new AsyncBean<>();
        Map<String, Object> map = new HashMap<>(3);
        map.put("serviceName", serviceName);
        map.put("employeeId", employeeId);
        map.put("tenantKey", tenantKey);
        asyncBean.setMessage(JSON.toJSONString(map));
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(serviceName);
        queueName.append(groupServiceName).append("-").append("installer-file-monitor").append(publishkitGroupKey);
        asyncBean.setQueue(queueName.toString());
        logger.info("InstallerDynamicQueueService ==> sendFileHealthMonitor, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), serviceName, "sendMessage", "", asyncBean.getQueue(), "", "");
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送创表的后置任务
     *
     * @param context
     * @param installerStatus
     */
    @Override
    public void sendMultiModulePostHandleMessage(SystemEiMultiModulePostHandleContext context, EbuilderInstallerStatus installerStatus) {
        // Queue: Public-<resolved service>-MULTI_MODULE_POST_HANDLE_QUEUE, with no group key
        // suffix; the context's employee and task ids are passed as they are, and a non-numeric
        // employee id makes an oversized send fail inside the try.
        AsyncBean<SystemEiMultiModulePostHandleContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(context);
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(context.getServiceName());
        queueName.append(groupServiceName).append("-").append("MULTI_MODULE_POST_HANDLE_QUEUE");
        asyncBean.setQueue(queueName.toString());

        logger.info("InstallerDynamicQueueService ==> sendMultiModulePostHandleMessage, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(context));
        try {
            checkAsyncMessageAndSend(asyncBean, context.getServiceName(), context.getEmployeeId(),context.getTaskId());
            exceptionLoggingTemplate.insertExceptionMessage(context.getTaskId(), context.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }

    }

    /**
     * 发送执行SQL数据存储消息
     *
     * @param executeSqlDto
     */
    @Override
    public void sendExecuteSqlDataStore(EbuilderInstallerExecuteSqlDto executeSqlDto) {
        // The employee id is always empty here, so an oversized SQL record is uploaded under the
        // public source owner.
        AsyncBean<EbuilderInstallerExecuteSqlDto> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(executeSqlDto);
        asyncBean.setQueue("Public-installerExecuteSqlDataStoreQueue0");
        logger.info("InstallerDynamicQueueService ==> sendExecuteSqlDataStore, queue:{}, message: {}", asyncBean.getQueue());
        try {
            checkAsyncMessageAndSend(asyncBean, executeSqlDto.getServiceName(), "", String.valueOf(executeSqlDto.getTaskId()));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }


    /**
     * 发送jar包监控
     *
     * @param taskId
     * @param serviceName
     * @param publishkitGroupKey
     */
    @Override
    public void sendserviceJarMonitor(String taskId, String serviceName, String publishkitGroupKey) {
        // Same queue rules as sendHealthMonitor with the installer-jar-monitor tag, but nothing is
        // logged before sending.
        AsyncBean<String> asyncBean = new AsyncBean<>();
        Map<String, String> map = new HashMap<>(2);
        map.put("taskId", taskId);
        map.put("serviceName", serviceName);
        asyncBean.setMessage(JSON.toJSONString(map));
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(serviceName, publishkitGroupKey);
        if (StringUtils.equalsIgnoreCase(groupServiceName, applicationName)) {
            queueName.append(applicationName);
        } else {
            queueName.append(groupServiceName);
        }
        queueName.append("-").append("installer-jar-monitor").append(ImportUtils.judgePublishKitServer(serviceName) ? publishkitGroupKey : "0");
        asyncBean.setQueue(queueName.toString());
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "sendMessage", "", asyncBean.getQueue(), "", "");
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送额外模块动态处理消息
     *
     * @param extraModuleMessageContext
     */
    @Override
    public void sendExtraModuleMsg(ExtraModuleMessageContext extraModuleMessageContext) {
        // Resolves the target with this service's configured group key, but the queue name
        // Public-<name>-MULTI_MODULE_DYNAMIC_HANDLE_QUEUE has no key suffix; the exception log is
        // keyed by the main task id.
        String mainTaskId = extraModuleMessageContext.getMainTaskId();
        AsyncBean<ExtraModuleMessageContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(extraModuleMessageContext);
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(extraModuleMessageContext.getServiceName(), publishkitGroupKey);
        if (StringUtils.equalsIgnoreCase(groupServiceName, applicationName)) {
            queueName.append(applicationName);
        } else {
            queueName.append(groupServiceName);
        }
        queueName.append("-").append("MULTI_MODULE_DYNAMIC_HANDLE_QUEUE");
        asyncBean.setQueue(queueName.toString());
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        exceptionLoggingTemplate.insertExceptionMessage(mainTaskId, extraModuleMessageContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * 发送额外模块后置处理消息
     *
     * @param context
     */
    @Override
    public void sendExtraModulePostHandleMsg(ExtraModuleImportResultContext context) {
        // Fixed queue Public-SYSTEM_EI_CENTER_EXTRA_MODULE_HANDLE_QUEUE, sent directly without the
        // size fallback or a tenant key.
        String mainTaskId = context.getMainTaskId();
        AsyncBean<ExtraModuleImportResultContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(context);
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-").append("SYSTEM_EI_CENTER_EXTRA_MODULE_HANDLE_QUEUE");
        asyncBean.setQueue(queueName.toString());
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        exceptionLoggingTemplate.insertExceptionMessage(mainTaskId, context.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
    }


    /**
     * Central send with size fallback. An oversized bean has its message uploaded as <generated
     * id>-<serviceName>-<taskId>.json and replaced, on this same bean, by a new instance of the
     * message's class with only asyncFileId set, plus taskId and id for status messages. A failed
     * upload throws MQ_TRANS_FIELD_ERROR with nothing sent; a false send status throws
     * MQ_SEND_EXCEPTION.
     */
    public AsyncSendResultBean checkAsyncMessageAndSend(AsyncBean asyncBean, String serviceName, String employeeId,String taskId) {
        Boolean checkResult = checkAsyncBean(asyncBean);
        if (checkResult == false) {
            logger.info(taskId + ": Queue is " + asyncBean.getQueue() + ",消息体超过1M，改为文件方式传输！！！");
            String fileName = IdGenerator.generate() + "-" + serviceName + "-" + taskId + ".json";
            // Blank or the text null, which String.valueOf gives for a null id, falls back to the
            // public source owner; any other value must parse as a long or Long.valueOf throws
            // NumberFormatException.
            if (StringUtils.isEmpty(employeeId) || "null".equals(employeeId)) {
                employeeId = FileConstant.public_source.toString();
            }
            Long fileId = uploadJsonData(JSONObject.toJSONString(asyncBean.getMessage()), fileName, Long.valueOf(employeeId));
            // uploadJsonData returns 0 rather than null on failure, which takes the else branch.
            if (ObjectUtils.isNotEmpty(fileId) && fileId > 0L) {
                Object message = asyncBean.getMessage();
                try {
                    // 以只带文件ID的同类型空消息替换原消息体
                    Object newMessage = message.getClass().getDeclaredConstructor().newInstance();
                    // The message class needs a no-arg constructor this class can call and must
                    // itself declare asyncFileId with a type that accepts a Long, because
                    // getDeclaredField does not search superclasses; any reflection failure is
                    // rethrown as RuntimeException and nothing is sent.
                    Field asyncFileIdField = newMessage.getClass().getDeclaredField("asyncFileId");
                    asyncFileIdField.setAccessible(true);
                    asyncFileIdField.set(newMessage, fileId);
                    SpecialTreatment(taskId,newMessage);
                    asyncBean.setMessage(newMessage);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                throw new EbInstallerException(EbInstallerErrorEnum.MQ_TRANS_FIELD_ERROR);
            }
        }
        // Sends the possibly replaced message; the size is not checked again after the swap.
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbInstallerException(EbInstallerErrorEnum.MQ_SEND_EXCEPTION);
        }
        return sendResult;
    }

    /**
     * Only EbuilderInstallerStatus stubs are touched: their declared taskId field gets the given
     * task id string and id gets a newly generated id, as checkAsyncMessage also sets; other
     * message types keep just asyncFileId.
     */
    private static void SpecialTreatment(String taskId, Object newMessage) throws NoSuchFieldException, IllegalAccessException {
        if (newMessage instanceof EbuilderInstallerStatus) {
            Field taskIdField = newMessage.getClass().getDeclaredField("taskId");
            taskIdField.setAccessible(true);
            taskIdField.set(newMessage, taskId);
            Field idField = newMessage.getClass().getDeclaredField("id");
            idField.setAccessible(true);
            idField.set(newMessage, IdGenerator.generate());
        }
    }

}

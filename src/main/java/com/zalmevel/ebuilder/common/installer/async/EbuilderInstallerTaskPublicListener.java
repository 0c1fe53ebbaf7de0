/*
 * Consumes the installer's asynchronous queue messages: import tasks, post-processing, rollback,
 * final results, multi-module handling, and health, version, file-service and jar probes. Large
 * payloads may arrive as only an async file id, which processAsyncFile turns back into the full
 * context before any other step. Most consumers skip redelivered messages by checking for a "1"
 * flag in the "ebuilder-installer" cache region under a key built from service, queue, task and
 * export id, then writing that flag before doing the work. Import tasks run on a dedicated
 * executor alongside a daemon timer that keeps a per-service thread-state entry alive every 15
 * seconds and checks the entries of the other services in the same task. Failures are mostly
 * logged and recorded through exceptionLoggingTemplate rather than rethrown.
 */
package com.zalmevel.ebuilder.common.installer.async;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleImportResultContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleMessageContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiMultiModulePostHandleContext;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerGlobalIdUpdateHandle;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerPublicService;
import com.zalmevel.ebuilder.common.installer.service.business.extra.InstallerExtraModuleDataHandle;
import com.zalmevel.ebuilder.common.installer.service.business.extra.util.InstallerExtraModuleUtil;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.InstallerFileUtil;
import com.zalmevel.ebuilder.common.installer.utils.InstallerTokenUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 导入异步消息处理监听
 */
@Component
@AopClass
public class EbuilderInstallerTaskPublicListener {

    private static final Logger logger = LoggerFactory.getLogger(EbuilderInstallerTaskPublicListener.class);

    /**
     * Shared cache for dedup flags, thread heartbeats, start flags and probe results; keys embed
     * task id and export id so concurrent tasks do not collide.
     */
    @Resource
    private BaseCache baseCache;

    /**
     * Performs the real import, post-process and final-result callback work that the listeners
     * below hand off to.
     */
    @Resource
    private InstallerPublicService installerPublicService;
    @Resource
    private InstallerRollBackHandler rollBackHandler;

    /**
     * Resolves file-backed messages and provides the temp directory and upload/download calls used
     * by the file probe.
     */
    @Resource
    private InstallerFileUtil installerFileUtil;

    /**
     * Used only to mark the import start in the progress cache.
     */
    @Resource
    private InstallerCommonService installerCommonService;

    /**
     * Records execution steps and exceptions keyed by task id and service name, so failures
     * swallowed by the listeners remain traceable.
     */
    @Autowired
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    // 多模块数据交换
    @Autowired
    private InstallerExtraModuleUtil installerExtraModuleUtil;
    /**
     * Runs the cross-module global id replacement for multi-module post-handle messages.
     */
    @Autowired
    private EbInstallerGlobalIdUpdateHandle ebInstallerGlobalIdUpdateHandle;

    /**
     * Marks the task token finished when an import message fails before it reaches the executor.
     */
    @Resource
    private InstallerTokenUtil installerTokenUtil;

    /**
     * Sends the result of extra-module dynamic handling on to the next stage.
     */
    @Resource
    private InstallerDynamicQueueService dynamicQueueService;

    /**
     * Runs the import body so the listener thread returns without waiting for the whole import.
     */
    @Resource(name = "SystemEiImportDataPoolExecutor")
    private ExecutorService systemEiImportDataPoolExecutor;

    /**
     * 消费导入任务
     *
     * @param asyncBean
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-EbuildInstallerQueue${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receive(AsyncBean<EbuilderInstallerContext> asyncBean) {
        // Status is set to true up front and never changed, so the bean reports success even when
        // the catch block runs.
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        try {
            EbuilderInstallerContext installerContext = asyncBean.getMessage();
            // When only a file id was queued, the context loaded from that file replaces the queue
            // payload entirely.
            if (Objects.nonNull(installerContext.getAsyncFileId())) {
                installerContext = installerFileUtil.processAsyncFile(installerContext.getAsyncFileId(), EbuilderInstallerContext.class);
            }
            // The gzipped data map is expanded into dataMap and byteData cleared, so later copies
            // and logs do not carry the raw bytes.
            if (installerContext.getByteData() != null) {
                installerContext.setDataMap(CompressUtils.gunzipWithByte(installerContext.getByteData()));
                installerContext.setByteData(null);
            }

            // 导入初始化
            installerCommonService.updateProcessCache(installerContext, null, InstallerProcessI18nEnum.INSTALLER_START);
            String applicationModuleName = installerContext.getServiceName();
            // The app id wins over the export id: newAppId 1001 gives "1001"; with newAppId null
            // and newExportId "e7", "e7" is used.
            String newExportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
            // For service "form", task 42 and export "e7" the key is
            // "form:EbuildInstallerQueue:42:e7".
            String redisKey = applicationModuleName + ":" + "EbuildInstallerQueue" + ":" + installerContext.getTaskId() + ":" + newExportId;
            String taskHandleFlag = Util.null2String(baseCache.get("ebuilder-installer", redisKey));
            logger.info("TaskId:{}, isRetryEnable{}", installerContext.getTaskId(), installerContext.isRetryEnable());
            // A delivery whose flag is already "1" is skipped unless the context explicitly
            // enables retry, which lets a retried task run again under the same key.
            if (!"1".equals(taskHandleFlag) || installerContext.isRetryEnable()) {
                Long taskId = installerContext.getTaskId();
                // The flag is written before the async work starts, so a redelivery that arrives
                // while the import is still running sees "1" and is skipped.
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", redisKey, "1", "" + taskId);
                EbuilderInstallerContext copyBean = new EbuilderInstallerContext();
                // The copy excludes dataMap and byteData and is used only for logging, keeping the
                // payload out of the log line.
                BeanUtil.copyProperties(installerContext, copyBean, "dataMap", "byteData");
                logger.info("TaskId:{},导入任务执行: {} 服务收到新的导入任务,receive install task info:{}", copyBean.getTaskId(), applicationModuleName, JSON.toJSONString(copyBean));
                // installerContext is reassigned above and so cannot be captured by the lambda;
                // this final alias is captured instead.
                EbuilderInstallerContext finalInstallerContext = installerContext;
                AsyncUtil.async(
                        () -> {
                            logger.info("TaskId:{},导入任务执行: {} 异步执行:isDaemon: {}", copyBean.getTaskId(), applicationModuleName, Thread.currentThread().isDaemon());
                            // A daemon timer does not keep the JVM alive on its own; it is
                            // cancelled in the finally block once the import returns or fails.
                            Timer timer = new Timer("线程任务扫描线程--延时线程", true);
                            try {
                                // The timer writes into this reference when another started
                                // service loses its heartbeat; the same reference is registered
                                // with EIReportUtil as the interrupted-error holder for this
                                // thread.
                                AtomicReference<String> errorMessage = new AtomicReference<>();
                                EIReportUtil.setServiceUniqueKey(finalInstallerContext);
                                EIReportUtil.setWriteReportThreadLocal(finalInstallerContext.getIeFuncSwitch(FunctionEnum.EXPORT_REPORT_SWITCH.name()));
                                EIReportUtil.setInterruptedErrorMessageThreadLocal(errorMessage);
                                // The heartbeat timer must start before importData so the
                                // thread-state entry exists for the whole import and peers do not
                                // flag this service.
                                createTimerToScanThreadState(finalInstallerContext, newExportId, Thread.currentThread(), timer, errorMessage);
                                installerPublicService.importData(finalInstallerContext);
                                // Same key the timer refreshes with a 60 TTL; once the timer is
                                // cancelled it would lapse within a minute, so it is given an
                                // hour, keeping this service from being reported as failed by
                                // peers still importing.
                                String cacheThreadRedisKey = "service_thread_state:" + finalInstallerContext.getServiceName() + ":" + finalInstallerContext.getTaskId() + ":" + newExportId;
                                baseCache.expire("ebuilder-installer", cacheThreadRedisKey, 60 * 60);
                            } finally {
                                // Cancelling before endLog stops heartbeat refreshes even if
                                // importData threw.
                                timer.cancel();
                                EIReportUtil.endLog(finalInstallerContext.getTaskId().toString());
                            }
                        },
                        installerContext.getTenantKey(),
                        String.valueOf(installerContext.getEmployeeId()),
                        systemEiImportDataPoolExecutor
                );
            }
        } catch (Throwable e) {
            // Task id and service name come from the original queue message, not a file-loaded
            // context, since the failure may have happened during that load.
            Long taskId = asyncBean.getMessage().getTaskId();
            String serviceName = asyncBean.getMessage().getServiceName();
            installerTokenUtil.setTaskTokenFinishMark(taskId);
            logger.error("TaskId:{},服务名：{},{}消息处理异常:{},", taskId, serviceName, "EbuildInstallerQueue", e.getMessage(), e);
            exceptionLoggingTemplate.insertExceptionMessage(taskId.toString(), serviceName, e, "try_catch");
        }
        return asyncListenerResultBean;
    }


    /**
     * 消费后置任务
     *
     * @param asyncBean
     * @param <T>
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-PostProcessQueue${weaver.publishkit.group:0}")
    public <T> AsyncListenerResultBean receivePostProcess(AsyncBean<PostProcessContext> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        try {
            PostProcessContext postProcessContext = asyncBean.getMessage();
            // Same file-id resolution as the import listener; the loaded context replaces the
            // queued one.
            if (Objects.nonNull(postProcessContext.getAsyncFileId())) {
                postProcessContext = installerFileUtil.processAsyncFile(postProcessContext.getAsyncFileId(), PostProcessContext.class);
            }
            exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(postProcessContext.getTaskId()), postProcessContext.getServerName(), "后置处理开始消费mq消息");
            String applicationName = postProcessContext.getApplicationName();
            // Key mirrors the import listener with queue name "PostProcessQueue", for example
            // "crm:PostProcessQueue:42:e7", and the application name in place of the service name.
            String newExportId = postProcessContext.getNewAppId() == null ? postProcessContext.getNewExportId() : String.valueOf(postProcessContext.getNewAppId());
            String redisKey = applicationName + ":" + "PostProcessQueue" + ":" + postProcessContext.getTaskId() + ":" + newExportId;
            String messageStatus = Util.null2String(baseCache.get("ebuilder-installer", redisKey));
            // Unlike the import listener there is no retry override: once the flag is "1", every
            // later delivery for the same key is skipped, compared case-insensitively.
            if (!StringUtils.equalsIgnoreCase("1", messageStatus)) {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", redisKey, "1", "" + postProcessContext.getTaskId());
                logger.info("导入后置处理任务执行：" + applicationName + "服务收到新的后置处理任务,receive Content:{}", postProcessContext);
                // Post-processing runs synchronously on the listener thread.
                installerPublicService.handlePostProcess(postProcessContext);
            }
        } catch (Exception e) {
            // Details are read from the original message, as in the import listener.
            Long taskId = asyncBean.getMessage().getTaskId();
            String serverName = asyncBean.getMessage().getServerName();
            logger.error("{}消息处理异常:{}", "PostProcessQueue", e.getMessage(), e);
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), serverName, e, "try_catch");
        }
        return asyncListenerResultBean;
    }

    /**
     * 服务监控
     *
     * @param asyncBean
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-installer-health-monitor${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receiveHealthMonitor(AsyncBean<String> asyncBean) {
        // The message is a JSON string with taskId and serviceName; the current time is stored
        // under "service-monitor:<taskId>:<serviceName>" in the "ebuilder" region with a TTL of
        // 300, so the entry exists only while probes keep arriving.
        JSONObject map = JSON.parseObject(asyncBean.getMessage());
        baseCache.set("ebuilder", "service-monitor" + ":" + map.get("taskId") + ":" + map.get("serviceName"), System.currentTimeMillis(), 300);
        exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(map.get("taskId")), String.valueOf(map.get("serviceName")), "后置处理开始消费mq消息");
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        return asyncListenerResultBean;
    }

    /**
     * 服务版本监控
     *
     * @param asyncBean
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-installer-version-monitor${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receiveVersionMonitor(AsyncBean<String> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        JSONObject map = JSON.parseObject(asyncBean.getMessage());
        // Answers the version probe by storing a fixed version string under
        // "version-monitor:<taskId>:<serviceName>" with the ten-minute constant as TTL.
        baseCache.set("ebuilder-installer", "version-monitor" + ":" + map.get("taskId") + ":" + map.get("serviceName"), "2.1.2", GeneralUtil.getConstantValue(ConstantEnum.TEN_MIN.getName()));
        return asyncListenerResultBean;
    }

    /**
     * 消费回滚任务
     *
     * @param asyncBean
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-InstallerRollBackQueue${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receiveRollBackTask(AsyncBean<InstallerRollBackContext> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        try {
            InstallerRollBackContext rollBackContext = asyncBean.getMessage();
            // Same file-id resolution as the other task listeners.
            if (Objects.nonNull(rollBackContext.getAsyncFileId())) {
                rollBackContext = installerFileUtil.processAsyncFile(rollBackContext.getAsyncFileId(), InstallerRollBackContext.class);
            }
            exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(rollBackContext.getTaskId()), rollBackContext.getServiceName(), "回滚开始消费mq消息");
            logger.info("{}服务收到回滚任务:{}", rollBackContext.getServiceName(), JSON.toJSONString(rollBackContext));
            // No dedup flag is checked here, so each delivery of a rollback message runs
            // doRollBack again; failures are only logged, not recorded through
            // exceptionLoggingTemplate.
            rollBackHandler.doRollBack(rollBackContext);
        } catch (Exception e) {
            logger.error("{}消息处理异常:{}", "InstallerRollBackQueue", e.getMessage(), e);
        }
        return asyncListenerResultBean;
    }

    /**
     * 消费导入任务结果
     *
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-installerFinalResultQueue${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receiveInstallerResult(AsyncBean<InstallerFinalResultContext> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        try {
            InstallerFinalResultContext finalResultContext = asyncBean.getMessage();
            if (Objects.nonNull(finalResultContext.getAsyncFileId())) {
                finalResultContext = installerFileUtil.processAsyncFile(finalResultContext.getAsyncFileId(), InstallerFinalResultContext.class);
            }
            exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(finalResultContext.getTaskId()), finalResultContext.getServiceName(), "最终处理消费mq消息");
            // Key order differs from the other queues and uses newExportId only, never newAppId:
            // task 42, export "e7", service "form" give "InstallerFinalResult:42:e7:form".
            String cacheKey = "InstallerFinalResult" + ":" + finalResultContext.getTaskId() + ":" + finalResultContext.getNewExportId() + ":" + finalResultContext.getServiceName();
            String taskHandleFlag = Util.null2String(baseCache.get("ebuilder-installer", cacheKey));
            if (!"1".equals(taskHandleFlag)) {
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", cacheKey, "1", "" + finalResultContext.getTaskId());
                logger.info("{}服务收到导入最终结果信息:{}", finalResultContext.getServiceName(), JSON.toJSONString(finalResultContext));
                // Runs the final-result callback synchronously once per key.
                installerPublicService.installerFinalResultCallback(finalResultContext);
            }
        } catch (Exception e) {
            Long taskId = asyncBean.getMessage().getTaskId();
            String serviceName = asyncBean.getMessage().getServiceName();
            logger.error("{}消息处理异常:{}", "installerFinalResultQueue", e.getMessage(), e);
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(taskId), serviceName, e, "try_catch");

        }
        return asyncListenerResultBean;
    }

    @AsyncListener(queues = "Public-${spring.application.name}-installer-file-monitor${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receiveFileHealthMonitor(AsyncBean<String> asyncBean) {
        //由于文件检测涉及到切换租户信息 需要特殊处理
        logger.info("文件上传和下载检测队列，接收到参数：{}", asyncBean.getMessage());
        // Probe payload is JSON with serviceName, taskId, employeeId and tenantKey.
        JSONObject map = JSON.parseObject(asyncBean.getMessage());
        String serviceName = map.getString("serviceName");
        String taskid = map.getString("taskId");
        exceptionLoggingTemplate.inserExecutionProcess(taskid, serviceName, "检测文件服务消费mq消息");
        String employeeId = map.getString("employeeId");
        String tenantKey = map.getString("tenantKey");
        // Upload and download must run as the given tenant and employee, so both are set on
        // TenantRpcContext here and removed in the finally block after the round trip.
        TenantRpcContext.setTargetEmployeeId(employeeId);
        TenantRpcContext.setTargetTenantKey(tenantKey);
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        String str = "upload or download";
        // flag starts at "fail" and becomes "success" only after the downloaded text equals the
        // uploaded string.
        String flag = "fail";
        File tempDir = installerFileUtil.getTempDir();
        try {
            long startTime = System.currentTimeMillis();
            // Round trip: upload the probe string, download the returned file id into the temp
            // dir, read it with the default charset and compare.
            Long fileId = installerFileUtil.uploadData(str, Util.getLongValue(employeeId));
            File file = installerFileUtil.downloadFile(tempDir.getAbsolutePath(), fileId);
            String fileStr = FileUtil.readString(file, Charset.defaultCharset());
            // A mismatch is thrown so it takes the same error path as an upload or download
            // failure.
            if (!str.equals(fileStr)) {
                logger.error("迁入校验文件服务上传数据和下载数据不一致：上传值：{},下载值：{}", str, fileStr, new Exception("上传和下载数据不一致"));
                throw new EbInstallerException("file upload is :" + str + ",download：" + fileStr);
            }
            flag = "success";
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            logger.info("迁入校验文件服务 ,总耗时：{}", time);
        } catch (Exception e) {
            logger.error("上传或者下载文件失败：", e);
            // The error is cached twice for half an hour: under a per-service key with no colon
            // before the name, for example "file-monitorform:error", and under the shared
            // "file-monitor:error".
            baseCache.set("ebuilder-installer", "file-monitor" + serviceName + ":error", e.getMessage(), GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
            baseCache.set("ebuilder-installer", "file-monitor" + ":error", e.getMessage(), GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } finally {
            try {
                // The whole temp directory is removed; a delete failure is only logged so tenant
                // context is still cleared.
                FileUtils.forceDelete(tempDir);
            } catch (Exception e) {
                logger.error("删除迁入校验文件服务 上传下载文件失败：", e);
            }
            TenantRpcContext.removeTargetTenantKey();
            TenantRpcContext.removeTargetEmployeeId();
        }
        try {
            // The outcome is written after cleanup in its own try, so a cache failure here does
            // not escape the listener; for service "form" the key is "file-monitor:form".
            baseCache.set("ebuilder-installer", "file-monitor:" + serviceName, flag, GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
        } catch (Exception e) {
            logger.error("wuwenTest", e);
        }
        return asyncListenerResultBean;
    }

    /**
     * 多模块数据交换--后置处理
     *
     * @param asyncBean
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-MULTI_MODULE_POST_HANDLE_QUEUE")
    public AsyncListenerResultBean receiveMultiModulePostHandle(AsyncBean<SystemEiMultiModulePostHandleContext> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        SystemEiMultiModulePostHandleContext context = asyncBean.getMessage();
        // Same file-id resolution as the task listeners, done before logging so the log shows the
        // full context.
        if (Objects.nonNull(context.getAsyncFileId())) {
            context = installerFileUtil.processAsyncFile(context.getAsyncFileId(), SystemEiMultiModulePostHandleContext.class);
        }
        logger.info("TaskId:{},exportId:{}, 导入任开始执行跨模块替换:服务:{} 收到新的导入任务,receive install task info:{}", context.getTaskId(), context.getNewExportId(), context.getServiceName(), JSON.toJSONString(context));
        exceptionLoggingTemplate.inserExecutionProcess(context.getTaskId(), context.getServiceName(), "批量处理消费mq消息");
        if (Objects.nonNull(context)) {
            try {
                // Global id replacement failures are recorded and logged but not rethrown.
                ebInstallerGlobalIdUpdateHandle.multiModulePostHandle(context);
            } catch (Exception e) {
                exceptionLoggingTemplate.insertExceptionMessage(context.getTaskId(), context.getServiceName(), e, "try_catch");
                logger.error("TaskId:{},exportId:{} 服务:{}receiveMultiModulePostHandle-->{}", context.getTaskId(), context.getNewExportId(), context.getServiceName(), e);
            }
        } else {
            logger.info("TaskId:{},exportId:{} 服务:{},SystemEiMultiModulePostHandleContext is null", context.getTaskId(), context.getNewExportId(), context.getServiceName());
        }
        return asyncListenerResultBean;
    }

    /**
     * 获取当前服务jar包
     *
     * @param asyncBean
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-installer-jar-monitor${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receiveServiceJarMonitor(AsyncBean<String> asyncBean) {
        JSONObject map = JSON.parseObject(asyncBean.getMessage());
        String taskId = Util.null2String(map.get("taskId"));
        String serviceName = Util.null2String(map.get("serviceName"));
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        try {
            // Finds the web application's lib directory from the first classpath entry by cutting
            // at the first "bin" and appending webapps/ROOT/WEB-INF/lib; for
            // "/opt/tomcat/bin/bootstrap.jar" this gives "/opt/tomcat/webapps/ROOT/WEB-INF/lib",
            // and any earlier "bin" in the path would cut there instead.
            String property = System.getProperty("java.class.path");
            String[] split = property.split(File.pathSeparator);
            String dirStr = split[0];
            String[] split1 = dirStr.split("bin");
            String dir = split1[0] + "webapps" + File.separator + "ROOT" + File.separator + "WEB-INF" + File.separator + "lib";
            File directory = InstallerFileUtil.newFile(dir);
            File[] files = directory.listFiles();
            // A missing or empty directory returns without recording anything, logging the
            // classpath used for the lookup.
            if (Objects.isNull(files) || files.length == 0) {
                logger.info("获取路径为:" + property);
                return asyncListenerResultBean;
            }

            // Keeps file names containing any of the four library markers and records them
            // comma-joined under "jarVersion", for example "ei-common-x.jar,installer-api-y.jar".
            List<String> list = Arrays.stream(files).filter(file -> {
                return StringUtils.containsAny(file.getName(), "installer-api", "packing-api", "datasource-api", "ei-common");
            }).map(file -> {
                return file.getName().toString();
            }).collect(Collectors.toList());
            String jarStr = String.join(",", list);
            // The jar list goes through the exception-message store as a labelled entry, not as an
            // error.
            exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "jarVersion", StringUtils.EMPTY, jarStr, StringUtils.EMPTY, StringUtils.EMPTY);
        } catch (Exception e) {
            //pass
        }

        // Any failure above is ignored and the probe still reports status true.
        return asyncListenerResultBean;
    }

    /**
     * 多模块数据交换--动态处理
     *
     * @param asyncBean
     * @param <T>
     * @return
     */
    @AsyncListener(queues = "Public-${spring.application.name}-MULTI_MODULE_DYNAMIC_HANDLE_QUEUE")
    public <T> AsyncListenerResultBean receiveMultiLangHandleProcess(AsyncBean<ExtraModuleMessageContext> asyncBean) {
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        logger.info("receiveMultiLangHandleProcess-====----接收到消息");
        try {
            ExtraModuleMessageContext extraModuleMessageContext = asyncBean.getMessage();
            String taskId = extraModuleMessageContext.getMainTaskId();
            String applicationModuleName = extraModuleMessageContext.getServiceName();
            String exportId = extraModuleMessageContext.getExportId();
            logger.info("receiveMultiLangHandleProcess-====----extraModuleMessageContext:{}", extraModuleMessageContext);
            // Service name appears twice: "form", task "42", export "e7" give
            // "form:EbuildInstallerQueue:42:e7:formMULTI_MODULE_DYNAMIC_HANDLE_QUEUE", separate
            // from the import listener's key for the same task.
            String redisKey = applicationModuleName + ":" + "EbuildInstallerQueue" + ":" + taskId + ":" + exportId + ":" + applicationModuleName + "MULTI_MODULE_DYNAMIC_HANDLE_QUEUE";
            String taskHandleFlag = Util.null2String(baseCache.get("ebuilder-installer", redisKey));
            if (!StringUtils.equalsIgnoreCase("1", taskHandleFlag)) {
                exceptionLoggingTemplate.inserExecutionProcess(String.valueOf(taskId), extraModuleMessageContext.getServiceName(), "处理额外的模块消息");
                // Written with a plain half-hour TTL rather than through installerCacheAndManage,
                // so the flag lapses on its own and the same message can be handled again after
                // that.
                baseCache.set("ebuilder-installer", redisKey, "1", GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
                logger.info("TaskId:{},导入任务执行: {} 服务收到新的导入任务,receive install task info:{}", taskId, applicationModuleName, JSON.toJSONString(extraModuleMessageContext));
                // Created up front so the finally block always has a result to send, even when no
                // handler matches or the handler throws.
                ExtraModuleImportResultContext context = new ExtraModuleImportResultContext();
                long startTime = System.currentTimeMillis();
                try {
                    logger.info("receiveMultiLangHandleProcess-====----多线程任务执行");
                    // The handler is chosen by service name; when none matches, the empty context
                    // is still timed and sent.
                    InstallerExtraModuleDataHandle suitable = installerExtraModuleUtil.suitableByContext(extraModuleMessageContext.getServiceName());
                    if (suitable != null) {
                        context = suitable.extraModuleHandle(extraModuleMessageContext);
                    } else {
                        logger.error("suitable is null,service is :{}", extraModuleMessageContext.getServiceName());
                    }
                } catch (Exception e) {
                    // On failure the pre-created context is marked "fail"; the finally block sends
                    // it before the rethrow reaches the outer catch, which records the error.
                    context.setStatus("fail");
                    logger.error("receiveMultiLangHandleProcess==error:{}", e.getMessage(), e);
                    throw e;
                } finally {
                    long endTime = System.currentTimeMillis();
                    // Time is in whole seconds by integer division, for example 2500 ms gives 2.
                    if (context != null) {
                        context.setTimeConsuming((endTime - startTime) / 1000L);
                    }
                    dynamicQueueService.sendExtraModulePostHandleMsg(context);
                }
            }
        } catch (Exception e) {
            String taskId = asyncBean.getMessage().getMainTaskId();
            String serviceName = asyncBean.getMessage().getServiceName();
            logger.error("TaskId:{},服务名：{},{}消息处理异常:{},", taskId, serviceName, "EbuildInstallerQueue", e.getMessage(), e);
            exceptionLoggingTemplate.insertExceptionMessage(taskId.toString(), serviceName, e, "try_catch");
        }
        return asyncListenerResultBean;
    }

    /**
     * Writes this thread's initial heartbeat with a 60 TTL and this service's start flag, then
     * schedules a task that runs at once and every 15 seconds; it returns the same timer it was
     * given.
     */
    private Timer createTimerToScanThreadState(EbuilderInstallerContext installerContext, String newExportId, Thread thread, Timer timer, AtomicReference<String> errorMessage) {
        String cacheThreadRedisKey = "service_thread_state:" + installerContext.getServiceName() + ":" + installerContext.getTaskId() + ":" + newExportId;
        // Heartbeat value is "<threadId>:<state>", for example "87:RUNNABLE".
        String cacheValue = thread.getId() + ":" + thread.getState().name();
        baseCache.set("ebuilder-installer", cacheThreadRedisKey, cacheValue, 60);
        String startFlagRedisKey = "service_start_flag:" + installerContext.getServiceName() + ":" + installerContext.getTaskId() + ":" + newExportId;
        // Peers use this flag to tell a service that never started, which is ignored, from one
        // that started and lost its heartbeat, which is an error.
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", startFlagRedisKey, 1, "" + installerContext.getTaskId());
        // 每15s扫描一次：
        // 1.当前线程处于运行或等待状态时，刷新缓存中的线程状态
        // 2.已启动的服务若缓存中不存在线程状态，视为迁入线程异常，记录错误信息以终止迁入
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (ObjectUtil.isNotNull(thread)) {
                        logger.info("缓存key:{},线程ID:{},线程状态，{}", cacheThreadRedisKey, thread.getId(), thread.getState());
                    }
                    // NEW and TERMINATED are not in the list, so only a live thread refreshes its
                    // entry; with a 60 TTL and a 15-second period the entry survives about four
                    // missed ticks.
                    List<String> consideredNormalStates = Arrays.asList(Thread.State.TIMED_WAITING.name(), Thread.State.BLOCKED.name(), Thread.State.WAITING.name(), Thread.State.RUNNABLE.name());
                    if (ObjectUtil.isNotNull(thread) && consideredNormalStates.contains(thread.getState().name())) {
                        logger.info("缓存key:{},线程ID:{},线程活跃", cacheThreadRedisKey, thread.getId());
                        String value = thread.getId() + ":" + thread.getState().name();
                        baseCache.set("ebuilder-installer", cacheThreadRedisKey, value, 60);
                    }
                    // 服务线程判断
                    List<String> errorServiceList = new ArrayList<>();
                    // Each module in sendModules is checked, including this one: with modules form
                    // and crm both started and crm's heartbeat expired, errorServiceList becomes
                    // [crm].
                    for (String serviceName : installerContext.getSendModules()) {
                        boolean isStartTask = baseCache.containsKey("ebuilder-installer", "service_start_flag:" + serviceName + ":" + installerContext.getTaskId() + ":" + newExportId);
                        String cacheThreadRedisKey = "service_thread_state:" + serviceName + ":" + installerContext.getTaskId() + ":" + newExportId;
                        boolean threadState = baseCache.containsKey("ebuilder-installer", cacheThreadRedisKey);
                        if (ObjectUtils.isEmpty(isStartTask) || !isStartTask) {
                            // 服务未启动
                            continue;
                        }
                        if (!threadState) {
                            errorServiceList.add(serviceName);
                        }
                    }
                    // Services without a start flag never reach this list, so a task whose other
                    // services have not begun is not interrupted.
                    if (CollectionUtils.isNotEmpty(errorServiceList)) {
                        String errorServiceNameStr = String.join("、", errorServiceList);
                        logger.error("当前任务：{},当前服务：{},由于{}迁入线程异常,导致服务终止迁入", installerContext.getTaskId(), installerContext.getServiceName(), errorServiceNameStr, new Exception());
                        // With that example the message is " end import by crm, need all server
                        // form、crm", seen by the import thread through the reference registered in
                        // receive.
                        errorMessage.set(" end import by " + errorServiceNameStr + ", need all server " + String.join("、", installerContext.getSendModules()));
                        // Written under key "service_is_renew" with field "<taskId>:<exportId>"
                        // and value such as "crm:false", for half an hour.
                        baseCache.set(
                                "ebuilder-installer",
                                "service_is_renew",
                                installerContext.getTaskId() + ":" + newExportId,
                                errorServiceNameStr + ":" + false,
                                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName())
                        );
                    }
                } catch (Exception e) {
                    // Catching here matters because an uncaught exception in a java.util.Timer
                    // task kills the timer thread and stops all later heartbeats.
                    logger.error(e.getMessage(), e);
                }
            }
        }, 0, 15 * 1000L);
        return timer;
    }
}
